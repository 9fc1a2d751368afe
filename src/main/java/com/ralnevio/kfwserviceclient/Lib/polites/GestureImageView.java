package com.ralnevio.kfwserviceclient.Lib.polites;

import android.content.Context;
import android.widget.ImageView;

/**
 * 预览大图的图片控件（polites 动画类以它为参数类型）；图片按比例居中显示。
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
		// FIT_CENTER scales the whole image to fit and keeps its aspect ratio, so nothing is
		// cropped.
		setScaleType(ScaleType.FIT_CENTER);
	}
}
