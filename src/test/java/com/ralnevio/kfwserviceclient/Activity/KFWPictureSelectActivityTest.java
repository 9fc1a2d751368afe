/*
 * Tests sending photos for order 9001 with NATIVE graphics, so images are really decoded and
 * compressed. setUp makes two solid-colour images through PhotoTestDevice and opens the screen
 * with the order id. Each test picks images with pickFromGallery, can delete some on the screen or
 * in PhotoPreviewActivity, and then sends. Sending uploads each photo and then saves the set to
 * the order. sendAndWait waits for the success toast, and savedNames reads back what the server
 * stored for the order. refuseCall makes one numbered call to an endpoint fail so partial sends
 * can be driven.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoPreviewActivity;
import com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoTestDevice;
import com.ralnevio.kfwserviceclient.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kfwstub.OrderFilesApi;
import kfwstub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 发送照片：从相册选图、预览删除、压缩上传并保存到订单 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KFWPictureSelectActivityTest {

    /**
     * Passed to the screen as "orderId" and used again to look up the files the server saved.
     */
    private static final String ORDER = "9001";

    private StubServer server;
    private KFWPictureSelectActivity screen;
    private String imageA;
    private String imageB;

    @Before
    public void setUp() throws Exception {
        server = KFWTestSupport.server();
        KFWTestSupport.loggedIn(server);
        // Two different source images, red and blue, put on the device for the gallery to offer.
        imageA = PhotoTestDevice.putImage("a.jpg", Color.RED);
        imageB = PhotoTestDevice.putImage("b.jpg", Color.BLUE);
        // 订单详情的第 4 格带订单 id 打开此页
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KFWPictureSelectActivity.class)
                .putExtra("orderId", ORDER);
        screen = Robolectric.buildActivity(KFWPictureSelectActivity.class, intent).setup().get();
    }

    /** 点“从手机相册选择”，选图确定，等缩略图排好 */
    private void pickFromGallery(String... paths) {
        screen.findViewById(R.id.select_send_pic_phone).performClick();
        PhotoTestDevice.pick(screen, paths);
        // Advancing the main looper by 600 ms lets delayed thumbnail work run before the layout is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void sendAndWait() {
        screen.findViewById(R.id.send_select_pic).performClick();
        // The "发送成功" toast appears only after the save, so waiting for it covers both upload and
        // save.
        KFWTestSupport.waitFor("saved", () -> "发送成功".equals(KFWTestSupport.lastToast()));
    }

    private List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (OrderFilesApi.StoredFile file : OrderFilesApi.of(server).filesOf(ORDER)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker; the length check keeps the indexing in
            // bounds.
            assertTrue("a JPEG", file.bytes.length > 2 && file.bytes[0] == (byte) 0xFF && file.bytes[1] == (byte) 0xD8);
            names.add(file.filename);
        }
        return names;
    }

    @Test
    public void pickTwoAndSendThem() {
        pickFromGallery(imageA, imageB);
        // 2 chosen plus 4 remaining makes 6; the one-photo case below gives 1 plus 5, the same
        // total.
        assertEquals("已选2张，还可上传4张",
                ((TextView) screen.findViewById(R.id.send_select_pic_textnum)).getText().toString());
        // 两张缩略图和“添加”格
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.send_line_contain_img)).getChildCount());

        sendAndWait();
        // compressedName takes the pick index and source path, and saved names follow pick order.
        assertEquals(List.of(PhotoTestDevice.compressedName(0, imageA), PhotoTestDevice.compressedName(1, imageB)), savedNames());
        // The folder of compressed copies is removed once sending is done.
        assertFalse("compressed copies deleted", PhotoTestDevice.compressedFolder().exists());
        KFWTestSupport.waitFor("screen closed", screen::isFinishing);
        // The screen finishes with result code 100 for its caller.
        assertEquals(100, shadowOf(screen).getResultCode());
    }

    @Test
    public void deleteOneInPreviewAndOnlyTheOtherIsSent() {
        pickFromGallery(imageA, imageB);
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.send_line_contain_img);
        row.getChildAt(0).findViewById(R.id.image_bg).performClick();
        PhotoPreviewActivity preview = KFWTestSupport.startedFrom(screen, PhotoPreviewActivity.class);
        // 翻到第二张，删除它（最后一张），完成
        ((ViewPager) preview.findViewById(R.id.vp_base_app)).setCurrentItem(1);
        // Idling lets the page change settle before delete acts on item 1.
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.btn_delete_app).performClick();
        // With one photo still left the preview stays open; deleting every photo instead returns
        // code 70.
        assertFalse("one photo left, preview stays", preview.isFinishing());
        preview.findViewById(R.id.complete_Button).performClick();
        // Robolectric does not route results between activities, so the preview's code and intent
        // are handed to the screen by hand.
        shadowOf(screen).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("已选1张，还可上传5张",
                ((TextView) screen.findViewById(R.id.send_select_pic_textnum)).getText().toString());

        sendAndWait();
        assertEquals(List.of(PhotoTestDevice.compressedName(0, imageA)), savedNames());
    }

    /** 接口 path 的第 n 次请求答 code 2 和 msg，其余照常 */
    private void refuseCall(String path, int n, String msg) {
        // The current handler is kept so every call except the chosen one still reaches it.
        StubServer.Handler real = server.handler(path);
        AtomicInteger calls = new AtomicInteger();
        // The counter rises on every call, and only the call that equals n gets code 2; with n=2
        // the first upload (A) succeeds and the second (B) is refused.
        server.route(path, req -> calls.incrementAndGet() == n ? StubServer.fail(2, msg) : real.handle(req));
    }

    /** 选 A、B 发送：A 上传了，B 被拒 */
    private void pickTwoAndUploadOnlyTheFirst() {
        refuseCall("api/orders/uploadFileToTmp", 2, "上传失败");
        pickFromGallery(imageA, imageB);
        screen.findViewById(R.id.send_select_pic).performClick();
        KFWTestSupport.waitFor("second refused", () -> "上传失败".equals(KFWTestSupport.lastToast()));
    }

    @Test
    public void saveRefusedThenSendAgainSavesBoth() {
        // The first save is refused, and the second send must then save both photos under their
        // original pick indexes.
        refuseCall("api/orders/saveUploadFile", 1, "保存失败");
        pickFromGallery(imageA, imageB);
        screen.findViewById(R.id.send_select_pic).performClick();
        KFWTestSupport.waitFor("save refused", () -> "保存失败".equals(KFWTestSupport.lastToast()));
        sendAndWait();
        assertEquals(List.of(PhotoTestDevice.compressedName(0, imageA), PhotoTestDevice.compressedName(1, imageB)), savedNames());
    }

    @Test
    public void deletingTheUploadedPhotoSendsOnlyTheOther() {
        pickTwoAndUploadOnlyTheFirst();
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.send_line_contain_img);
        // Removes A, the photo already uploaded, from the screen's row.
        row.getChildAt(0).findViewById(R.id.image_delet_button).performClick();
        // The wait is 700 ms here to let the removal finish before sending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        sendAndWait();
        // B keeps index 1 from its pick even though it is now the only photo.
        assertEquals(List.of(PhotoTestDevice.compressedName(1, imageB)), savedNames());
    }

    @Test
    public void allDeletedInPreviewThenNewPickIsSent() {
        pickTwoAndUploadOnlyTheFirst();
        ((ViewGroup) screen.findViewById(R.id.send_line_contain_img)).getChildAt(0).findViewById(R.id.image_bg).performClick();
        PhotoPreviewActivity preview = KFWTestSupport.startedFrom(screen, PhotoPreviewActivity.class);
        preview.findViewById(R.id.btn_delete_app).performClick();
        // The second delete empties the preview, which then gives result 70 with no intent.
        preview.findViewById(R.id.btn_delete_app).performClick();
        assertEquals(70, shadowOf(preview).getResultCode());
        shadowOf(screen).receiveResult(preview.getIntent(), 70, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        pickFromGallery(imageB);
        sendAndWait();
        // After every photo was removed, a new pick numbers from 0 again.
        assertEquals(List.of(PhotoTestDevice.compressedName(0, imageB)), savedNames());
    }

    @Test
    public void sendWithoutPhotosIsRefused() {
        screen.findViewById(R.id.send_select_pic).performClick();
        // With nothing picked, the refusal toast is already present right after the click, and no
        // file reaches the order.
        assertEquals("资料未上传，请检查", KFWTestSupport.lastToast());
        assertTrue(OrderFilesApi.of(server).filesOf(ORDER).isEmpty());
    }
}
