/*
 * Tests the send button of PhotoPreviewActivity when it is opened in photo-taking state 1 for
 * order 9002. sendingPreview logs in, sets that shared state in KFWActivityCenter and builds the
 * preview with a list of PhotoModel; results are checked in the order's stored files on the server
 * via OrderFilesApi. One test sends two images and checks names, cleanup and the result code; the
 * other makes the first save fail and checks that sending again stores one file.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.R;

import java.util.ArrayList;
import java.util.List;

import kfwstub.OrderFilesApi;
import kfwstub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 图片预览中的“发送”：拍照发送时（拍照状态 1）压缩、逐张上传并保存到订单 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

    @After
    public void tearDown() {
        // KFWActivityCenter's instance outlives each test, so state 1 is cleared to keep it out of
        // later tests.
        KFWActivityCenter.getInstance().setTakephoto_state(0);
    }

    @Test
    public void sendFromPreviewCompressesUploadsAndSaves() throws Exception {
        StubServer server = KFWTestSupport.server();
        String c = PhotoTestDevice.putImage("c.jpg", Color.GREEN);
        String d = PhotoTestDevice.putImage("d.jpg", Color.YELLOW);
        PhotoPreviewActivity preview = sendingPreview(server, c, d);

        View send = preview.findViewById(R.id.btn_send_app);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The success toast is the sign that all uploads and the save are done.
        KFWTestSupport.waitFor("saved", () -> "发送成功".equals(KFWTestSupport.lastToast()));
        List<String> names = new ArrayList<>();
        for (OrderFilesApi.StoredFile file : OrderFilesApi.of(server).filesOf("9002")) {
            names.add(file.filename);
        }
        // Files are stored in image order, named with indexes 0 and 1.
        assertEquals(List.of(PhotoTestDevice.compressedName(0, c), PhotoTestDevice.compressedName(1, d)), names);
        // The compressed copies are removed once sending ends.
        assertFalse("compressed copies deleted", PhotoTestDevice.compressedFolder().exists());
        KFWTestSupport.waitFor("preview closed", preview::isFinishing);
        // The preview closes with result code 100 for its caller.
        assertEquals(100, shadowOf(preview).getResultCode());
    }

    @Test
    public void saveFailingOnTheNetworkIsShownAndSendAgainSaves() throws Exception {
        StubServer server = KFWTestSupport.server();
        // Only the save step fails, and only once; uploads are not affected.
        KFWTestSupport.failNextRequest(server, "api/orders/saveUploadFile");
        PhotoPreviewActivity preview = sendingPreview(server, PhotoTestDevice.putImage("c.jpg", Color.GREEN));

        View send = preview.findViewById(R.id.btn_send_app);
        send.performClick();
        KFWTestSupport.waitFor("save failed", () -> "网络不稳定，请稍后重试".equals(KFWTestSupport.lastToast()));
        send.performClick();
        KFWTestSupport.waitFor("saved", () -> "发送成功".equals(KFWTestSupport.lastToast()));
        // One entry: the failed save stored nothing and the resend saved once.
        assertEquals(1, OrderFilesApi.of(server).filesOf("9002").size());
    }

    /** 登录后像拍照发送那样打开预览（订单 9002） */
    private static PhotoPreviewActivity sendingPreview(StubServer server, String... images) {
        KFWTestSupport.loggedIn(server);
        // 拍照状态 1 和订单 id 由 KFWSendMessageActivity 在打开预览前设置，这里照它设置
        KFWActivityCenter.getInstance().setTakephoto_state(1);
        KFWActivityCenter.getInstance().setOrder_id("9002");
        ArrayList<PhotoModel> photos = new ArrayList<>();
        for (String image : images) {
            photos.add(new PhotoModel(image));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("photos", photos);
        return Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
    }
}
