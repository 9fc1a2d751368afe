/*
 * Test helpers that fake a phone gallery under Robolectric. putImage adds a photo row to
 * MediaStore, reads back the file path the provider gave it, and writes a small one-color JPEG
 * there. pick and tap drive PhotoSelectorActivity: each photo's grid cell is found by its original
 * path and clicked, OK is pressed, and the picker's result is handed back to the launching
 * activity. compressedFolder and compressedName build the folder and file name of a compressed
 * copy for tests to check.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.RuntimeEnvironment;

/** 测试用的手机相册：DCIM 里的照片文件和 MediaStore（Robolectric 的 FakeMediaProvider）中的行；在选图页点选 */
public final class PhotoTestDevice {

    private PhotoTestDevice() {
    }

    /** 压缩副本所在的文件夹（每个测试的外部存储不同） */
    public static File compressedFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Image_kuai");
    }

    /** 在 MediaStore 登记一张相册（DCIM）照片，在它的路径（DATA 列）写入 JPEG，返回该路径 */
    public static String putImage(String name, int color) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        // The returned content URI is queried again for its DATA column, so the JPEG is written at
        // the path the provider assigned instead of one chosen here.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // Creates the folders of the reported path so FileOutputStream can open the file; mkdirs
        // just returns false when they already exist.
        file.getParentFile().mkdirs();
        // A 64×48 bitmap filled with the one color, so each photo's pixels depend only on color.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream is closed by try-with-resources before the path is returned, so the file
            // is complete when a caller reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getPath();
    }

    /** 照片 path 的第 index 号压缩副本的文件名 */
    public static String compressedName(int index, String path) {
        String name = new File(path).getName();
        // Drops only the last extension and adds the index prefix: index 2 with
        // ".../DCIM/cat.photo.jpeg" gives "2_cat.photo.jpg". A name without '.' makes lastIndexOf
        // return -1 and substring throw.
        return index + "_" + name.substring(0, name.lastIndexOf('.')) + ".jpg";
    }

    /** 在 from 刚打开的选图页里点选 paths、确定，把结果交回 from */
    public static void pick(Activity from, String... paths) {
        PhotoSelectorActivity picker = KFWTestSupport.startedFrom(from, PhotoSelectorActivity.class);
        for (String path : paths) {
            tap(picker, path);
        }
        // OK is clicked only after every path has been tapped; the result code and intent are then
        // read from the picker's Robolectric shadow.
        picker.findViewById(R.id.button_photo_ok).performClick();
        // receiveResult matches the picker's start intent to the request from used to launch it
        // and calls from's onActivityResult with the picker's result.
        shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    /** 点相册网格中 path 那一格 */
    public static void tap(PhotoSelectorActivity picker, String path) {
        GridView grid = (GridView) picker.findViewById(R.id.gridView_photos);
        // Walks the adapter items in order and clicks only the first whose original path matches,
        // so later duplicates are never reached.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (path.equals(((PhotoModel) grid.getAdapter().getItem(i)).getOriginalPath())) {
                // The view passed is null and both position and id are i; performItemClick only
                // reaches the grid's item-click listener, and does nothing if none is set.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // fail throws AssertionError, so a path missing from the adapter ends the test here
        // instead of silently selecting nothing.
        fail("not in the gallery: " + path);
    }
}
