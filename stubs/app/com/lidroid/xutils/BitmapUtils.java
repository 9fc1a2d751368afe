/*
 * xUtils 2 的替身（本项目自写）：先显示“加载中”图片，再交给 Universal Image Loader 加载网络图片；
 * ImageView 显示为图片，其他 View 设为背景；失败时显示“加载失败”图片。
 * Stand-in for xUtils 2 written for this project.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

    private final Context context;
    private int loadingImage = 0;
    private int loadFailedImage = 0;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public void configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
    }

    public void display(final View container, String uri) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Unlike xUtils 2, whose BitmapUtils loads and caches bitmaps itself, this stub hands
        // loading to the Universal Image Loader singleton and gives it the default configuration
        // on first display if it is not yet initialized.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (loadingImage != 0) {
            builder.showImageOnLoading(loadingImage);
        }
        if (loadFailedImage != 0) {
            builder.showImageOnFail(loadFailedImage);
            builder.showImageForEmptyUri(loadFailedImage); // 空地址按失败处理
        }
        DisplayImageOptions options = builder.build();

        if (container instanceof ImageView) {
            ImageView imageView = (ImageView) container;
            if (loadingImage != 0) {
                imageView.setImageResource(loadingImage);
            }
            imageLoader.displayImage(uri, imageView, options);
        } else {
            if (loadingImage != 0) {
                container.setBackgroundResource(loadingImage);
            }
            final int failedImage = loadFailedImage;
            imageLoader.loadImage(uri, options, new SimpleImageLoadingListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage == null) { // 空地址
                        onLoadingFailed(imageUri, view, null);
                        return;
                    }
                    container.setBackgroundDrawable(
                            new BitmapDrawable(context.getResources(), loadedImage));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (failedImage != 0) {
                        container.setBackgroundResource(failedImage);
                    }
                }
            });
        }
    }
}
