/*
 * Queries MediaStore for image file paths, newest first, and shows them in a grid where each tap
 * toggles a selection, up to maxNumber, which is 6 minus the count passed in "imgNumber". On OK
 * each selected photo goes through compressedPic, and the copies, or the originals where
 * compressing failed, are returned under "photos" with RESULT_OK. array_selected holds the same
 * PhotoModel instances as array_photos, and both the tap toggle and the grid's check marks rely on
 * that.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 相册选图：列出手机相册（MediaStore）中的图片，点选后确定，返回所选图片的压缩副本（extra "photos"）。
 * extra "imgNumber"：已选张数（-1 为首次选择），总数不超过 6 张。
 */
public class PhotoSelectorActivity extends Activity implements OnClickListener, AdapterView.OnItemClickListener {

	// 最多可发送的照片张数
	private static final int MAX_PHOTOS = 6;
	// 压缩图片的长边上限（像素）
	private static final int MAX_SIDE = 1280;

	@ViewInject(R.id.back_photoselector)
	private LinearLayout back_photoselector;
	@ViewInject(R.id.button_photo_ok)
	private TextView button_photo_ok;
	@ViewInject(R.id.gridView_photos)
	private GridView gridView_photos;
	@ViewInject(R.id.textView_nophoto)
	private TextView textView_nophoto;

	private Activity activity_self;
	// 相册全部图片和已选图片
	private ArrayList<PhotoModel> array_photos = new ArrayList<PhotoModel>();
	private ArrayList<PhotoModel> array_selected = new ArrayList<PhotoModel>();
	// 已选张数和本次最多可选张数
	private int imgNumber;
	private int maxNumber;
	private PhotoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		ViewUtils.inject(this);
		activity_self = this;
		initImageLoader(this);
		// A missing extra reads as 0, and negative values such as -1 become 0. Example: imgNumber
		// 2 gives maxNumber 4.
		imgNumber = Math.max(getIntent().getExtras().getInt("imgNumber"), 0);
		maxNumber = MAX_PHOTOS - imgNumber;

		back_photoselector.setOnClickListener(this);
		button_photo_ok.setOnClickListener(this);
		loadPhotos();
		adapter = new PhotoAdapter();
		gridView_photos.setAdapter(adapter);
		gridView_photos.setEmptyView(textView_nophoto);
		gridView_photos.setOnItemClickListener(this);
		updateOkButton();
	}

	// Universal Image Loader 在第一次加载图片前初始化一次
	static void initImageLoader(Context context) {
		// Only the first call initialises the shared loader, so this activity and PhotoPreview can
		// both call it before loading; the application context keeps the loader from holding on to
		// an activity.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	// 读取相册图片，新的在前
	private void loadPhotos() {
		// The projection holds only DATA, so column 0 below is each image's file path.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty, and the grid then shows textView_nophoto.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			array_photos.add(new PhotoModel(cursor.getString(0)));
		}
		cursor.close();
	}

	private void updateOkButton() {
		button_photo_ok.setText("确定(" + array_selected.size() + "/" + maxNumber + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoModel model = array_photos.get(position);
		// PhotoModel does not override equals, so contains and remove match by identity; this
		// works because selections are the very instances taken from array_photos.
		if (array_selected.contains(model)) {
			array_selected.remove(model);
		} else if (array_selected.size() >= maxNumber) {
			ToastView_custom toast = new ToastView_custom(activity_self);
			toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "最多还能选择" + maxNumber + "张照片");
			return;
		} else {
			array_selected.add(model);
		}
		updateOkButton();
		// Redraws the grid so the check marks follow the selection.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_photoselector:
			finish();
			break;
		case R.id.button_photo_ok:
			if (array_selected.size() == 0) {
				ToastView_custom toast = new ToastView_custom(activity_self);
				toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "请选择照片");
				break;
			}
			// 返回压缩副本，压缩失败的用原图
			ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
			for (int i = 0; i < array_selected.size(); i++) {
				// The index continues after the count already chosen, so with imgNumber 2 the
				// first file is prefixed 2_ and the next 3_.
				PhotoModel pm = compressedPic(array_selected.get(i).getOriginalPath(), imgNumber + i);
				// compressedPic returns null on failure; the original model is sent instead so no
				// selected photo is dropped.
				photos.add(pm != null ? pm : array_selected.get(i));
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("photos", photos);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	/**
	 * 压缩一张图片：长边缩到 1280 像素以内，存为 JPEG 到外部存储的 Image_kuai 文件夹
	 * （上传后由调用者删除该文件夹）；index 区分同一批图片。失败返回 null。
	 */
	public static PhotoModel compressedPic(String originalPath, int index) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass fills only outWidth and outHeight; decoding returns null and no
			// pixels are loaded.
			options.inJustDecodeBounds = true;
			decode(originalPath, options);
			int sample = 1;
			// Doubles the sample size until the longer side divided by it is at most 1280.
			// Example: 4000 by 3000 tries 4000, 2000, then 1000, so sample is 4 and the decoded
			// bitmap is about 1000 by 750. If no size could be read, the loop stops at 1 and the
			// second decode decides.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = decode(originalPath, options);
			if (bitmap == null) {
				return null;
			}
			File folder = new File(Environment.getExternalStorageDirectory(), "Image_kuai");
			folder.mkdirs();
			// Example: a path ending in IMG_1.png with index 2 becomes Image_kuai/2_IMG_1.jpg; a
			// name whose only dot is at position 0 is kept whole.
			String name = new File(originalPath).getName();
			if (name.lastIndexOf('.') > 0) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
			File file = new File(folder, index + "_" + name + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 80. The stream is closed and the bitmap recycled only after the
			// write; any exception, including a folder that could not be created surfacing at
			// FileOutputStream, ends in null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			bitmap.recycle();
			return new PhotoModel(file.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The finally block closes the stream whether decoding succeeds, returns null or throws.
	 */
	private static Bitmap decode(String path, BitmapFactory.Options options) throws Exception {
		FileInputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	// 相册网格：图片和选中标记
	private class PhotoAdapter extends BaseAdapter {

		/**
		 * Thumbnails are kept in memory, so scrolling back does not decode them again.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_picture_loadfailed).cacheInMemory(true).build();

		@Override
		public int getCount() {
			return array_photos.size();
		}

		@Override
		public Object getItem(int position) {
			return array_photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; each reuse reloads the image and sets the check mark
			// again, so nothing carries over from the row's previous position.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_photoselector, parent, false);
			}
			PhotoModel model = array_photos.get(position);
			ImageView imageView_photo = (ImageView) convertView.findViewById(R.id.imageView_photo);
			ImageLoader.getInstance().displayImage("file://" + model.getOriginalPath(), imageView_photo, options);
			convertView.findViewById(R.id.imageView_checked)
					.setVisibility(array_selected.contains(model) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
