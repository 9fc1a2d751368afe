/*
 * Opens PhotoSelectorActivity as if five photos were already chosen and checks that only one more
 * can be picked. Two images are tapped: the second is refused with a toast, the OK button shows
 * 1/1, and the result intent holds one PhotoModel whose original path is a compressed copy named
 * with index 5, the same value as imgNumber.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.R;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 相册选图：总数不超过 6 张 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectorActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void withFiveChosenOnlyOneMoreCanBePicked() throws Exception {
        String e = PhotoTestDevice.putImage("e.jpg", Color.RED);
        String f = PhotoTestDevice.putImage("f.jpg", Color.BLUE);
        // “添加”格带上已选张数打开
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class)
                .putExtra("imgNumber", 5);
        // Built through resume so the image grid is ready to be tapped.
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup().get();

        PhotoTestDevice.tap(picker, e);
        // This second tap goes over the limit and only shows the toast.
        PhotoTestDevice.tap(picker, f);
        assertEquals("最多还能选择1张照片", KFWTestSupport.lastToast());
        TextView ok = (TextView) picker.findViewById(R.id.button_photo_ok);
        assertEquals("确定(1/1)", ok.getText().toString());

        ok.performClick();
        // The OK tap set the result intent, which is read back here.
        ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) shadowOf(picker).getResultIntent()
                .getSerializableExtra("photos");
        assertEquals(1, photos.size());
        // The original path points into the compressed folder, not at the tapped file.
        assertEquals(new File(PhotoTestDevice.compressedFolder(), PhotoTestDevice.compressedName(5, e)).getPath(), photos.get(0).getOriginalPath());
    }
}
