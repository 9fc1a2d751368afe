/*
 * Tests the form for one workflow step, opened by clicking the hub's step_text_two on order 5023
 * at step "上门服务". It checks that a required field and a preview of the outgoing SMS are shown,
 * that an empty required field blocks sending, and that the photo field opens the photo picker.
 * Before the picker opens, the photo field stores the order in KFWActivityCenter.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 流程一步的表单：必填项、短信、拍摄照片 */
@RunWith(RobolectricTestRunner.class)
public class KFWSendMessageActivityTest {

    @Before
    public void setUp() {
        KFWTestSupport.loggedIn(KFWTestSupport.server());
    }

    /** 订单 5023 当前一步“上门服务”的第一个按钮“服务完成” */
    private KFWSendMessageActivity openServiceDone() {
        OrderDetailnewActivity hub = OrderDetailnewActivityTest.open("5023", "上门服务").get();
        // step_text_two is the current step's first button, which starts the form.
        hub.findViewById(R.id.step_text_two).performClick();
        return KFWTestSupport.startedFrom(hub, KFWSendMessageActivity.class);
    }

    @Test
    public void requiredFieldLeftEmptyIsRefused() {
        KFWSendMessageActivity form = openServiceDone();
        // Collects every visible text in the window so field labels and the SMS preview can be
        // checked together.
        String texts = KFWTestSupport.texts(form.getWindow().getDecorView());
        assertTrue(texts, texts.contains("服务内容\n必填\n"));
        assertTrue(texts, texts.contains("接收人：陈静 13900000023\n本次服务已完成，感谢您的支持。"));

        // Sending with the required field empty is refused with a toast, and the form stays open.
        form.findViewById(R.id.button_send).performClick();
        assertEquals("请填写服务内容", KFWTestSupport.lastToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void photoFieldTakesPhotosForThisOrder() {
        KFWSendMessageActivity form = openServiceDone();
        LinearLayout content = (LinearLayout) form.findViewById(R.id.linear_sendContent);
        // Child 1 of the form's content is the photo field.
        content.getChildAt(1).findViewById(R.id.textView_takePhoto).performClick();
        // The launch is checked only by the class name of the next started intent.
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals("com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoSelectorActivity",
                picker.getComponent().getClassName());
        // The shared singleton holds state 1 and the order id for the picker to use.
        assertEquals(1, KFWActivityCenter.getInstance().getTakephoto_state());
        assertEquals("5023", KFWActivityCenter.getInstance().getOrder_id());
    }
}
