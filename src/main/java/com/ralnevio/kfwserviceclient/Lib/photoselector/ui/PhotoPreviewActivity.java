/*
 * Takes the Serializable "photos" list from the launching intent, starts at index 0, then calls
 * the base class's bindData before updatePercent.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import android.os.Bundle;

import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;

import java.util.List;

/**
 * 图片预览：从第一张开始翻看传入的照片（extra "photos"）
 */
public class PhotoPreviewActivity extends BasePhotoPreviewActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photos = (List<PhotoModel>) getIntent().getExtras().getSerializable("photos");
		current = 0;
		bindData();
		updatePercent();
	}
}
