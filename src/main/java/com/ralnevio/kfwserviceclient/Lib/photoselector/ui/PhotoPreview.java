/*
 * One page of the preview: a GestureImageView that fills this frame, into which loadImage puts a
 * local image file through Universal Image Loader.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.Lib.polites.GestureImageView;
import com.ralnevio.kfwserviceclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 预览翻页中的一页：整页显示一张照片
 */
public class PhotoPreview extends FrameLayout {

	private GestureImageView imageView_photo;

	public PhotoPreview(Context context) {
		super(context);
		imageView_photo = new GestureImageView(context);
		addView(imageView_photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 加载本地图片，失败时显示“加载失败”图
	public void loadImage(PhotoModel photoModel) {
		// Initialising here lets the preview work even when the shared loader has not yet been set
		// up by the selector screen.
		PhotoSelectorActivity.initImageLoader(getContext());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_picture_loadfailed).build();
		ImageLoader.getInstance().displayImage("file://" + photoModel.getOriginalPath(), imageView_photo, options);
	}
}
