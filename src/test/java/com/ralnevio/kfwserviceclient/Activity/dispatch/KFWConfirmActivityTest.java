package com.ralnevio.kfwserviceclient.Activity.dispatch;

import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.app;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.confirmByPush;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.push;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.queue;
import static com.ralnevio.kfwserviceclient.Activity.dispatch.ClueTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Base.KFWConstant;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 线索破窗：受理、呼叫客户、拒绝、下一条线索 */
@RunWith(RobolectricTestRunner.class)
public class KFWConfirmActivityTest {

    @Before
    public void setUp() {
        ClueTestSupport.loggedInOnHome();
    }

    @Test
    public void acceptThenCallOpensDialerThenDetail() {
        ActivityController<KFWConfirmActivity> controller = confirmByPush("7001", "张女士");
        KFWConfirmActivity confirm = controller.get();
        View refuse = confirm.findViewById(R.id.dis_refuseBtn);
        assertEquals(View.VISIBLE, refuse.getVisibility());

        confirm.findViewById(R.id.down_Progress).performClick();
        ClueTestSupport.confirmDialog();
        KFWTestSupport.waitFor("accepted", () -> refuse.getVisibility() == View.GONE);
        assertEquals("受理成功", KFWTestSupport.lastToast());

        confirm.findViewById(R.id.down_Progress).performClick();
        TextView number = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg);
        assertEquals("13912345678", number.getText().toString());
        ClueTestSupport.confirmDialog();
        KFWTestSupport.waitFor("dialer", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent dial = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912345678", dial.getDataString());

        // 打完电话回到本页：线索已在待跟进，转到线索详情
        controller.pause().resume();
        KFWTestSupport.waitFor("detail", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        KFWClueDetailActivity detail = KFWTestSupport.startedFrom(confirm, KFWClueDetailActivity.class);
        assertTrue(confirm.isFinishing());
        assertTrue(queue().isEmpty());
        shows(detail, R.id.tv_cd_realName, "张女士");
        assertEquals("13912345678", ((TextView) detail.findViewById(R.id.tv_cd_phone)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_cd_btns).getVisibility());
    }

    @Test
    public void refuseWithReasonMovesToNextClue() throws Exception {
        ActivityController<KFWConfirmActivity> controller = confirmByPush("7001", "张女士");
        KFWConfirmActivity confirm = controller.get();
        push(KFWConstant.MSG_ID, "7002", false);

        confirm.findViewById(R.id.dis_refuseBtn).performClick();
        Intent asked = shadowOf(confirm).getNextStartedActivity();
        controller.pause();
        KFWClueRefuseActivity refuse = Robolectric.buildActivity(KFWClueRefuseActivity.class, asked).setup().get();
        shows(refuse, R.id.dis_refuse_radio1, "客户区域不在服务范围");
        assertEquals("拒接或超时：2次", ((TextView) refuse.findViewById(R.id.tv_cf_tips)).getText().toString());
        assertEquals(View.GONE, refuse.findViewById(R.id.dis_refuse_radio3).getVisibility());

        ((RadioButton) refuse.findViewById(R.id.dis_refuse_radio1)).setChecked(true);
        ClueTestSupport.shortRefusedThenSent(refuse, R.id.popu_add, R.id.pop_btn_sure,
                "路太远", "请详细描述拒绝原因，不能少于10个字！", "水电&燃气的维修都不在服务范围内");
        assertEquals(200, shadowOf(refuse).getResultCode());

        shadowOf(confirm).receiveResult(asked, 200, shadowOf(refuse).getResultIntent());
        controller.resume();
        shows(confirm, R.id.tv_confirm_name, "李先生");
        assertEquals(Arrays.asList("7002"), queue());
        String refused = ClueTestSupport.fetch(KFWNetworkCenter.getInstance().getCuleDetailData(app(), "7001"));
        assertTrue(refused, refused.contains("\"code\":\"4\""));
    }

    @Test
    public void clueHandledElsewhereSkipsToNext() throws Exception {
        ClueTestSupport.fetch(KFWNetworkCenter.getInstance().getRefuseOperation(app(), 1, "7001", 1, "客户已由其他服务站接走了"));
        app().saveClueIds("7001", 1);
        app().saveClueIds("7002", 1);
        Intent intent = new Intent(app(), KFWConfirmActivity.class).putExtra("workordersid", "7001");
        KFWConfirmActivity confirm = Robolectric.buildActivity(KFWConfirmActivity.class, intent).setup().get();
        shows(confirm, R.id.tv_confirm_name, "李先生");
        assertEquals(Arrays.asList("7002"), queue());
    }
}
