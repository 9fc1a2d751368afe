/*
 * Robolectric tests for the follow-up and remark screen, reached either from the consult home's
 * add button or from a row's add action. `opened` waits for the product catalog. `pick` sets wheel
 * positions on the latest picker popup and confirms. `saveAndShowFollowList` saves, waits for the
 * screen to finish, pauses and resumes the home activity, then reloads the "待跟进" tab. The tests
 * check the list rows and the stored `ConsultApi.Work` record, including product ids and the
 * reminder time.
 */
package com.ralnevio.kfwserviceclient.Activity;

import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.reload;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.rows;
import static com.ralnevio.kfwserviceclient.KFWConsultTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.CustomView.Roller.CharacterPickerWindow;
import com.ralnevio.kfwserviceclient.KFWConsultTestSupport;
import com.ralnevio.kfwserviceclient.KFWTestSupport;
import com.ralnevio.kfwserviceclient.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kfwstub.ConsultApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** 新建跟进事项（带产品和提醒）、给客户添加备注 */
@RunWith(RobolectricTestRunner.class)
public class KFWConsultRemarksActivityTest {

    /**
     * The controller is kept so that `saveAndShowFollowList` can pause and resume the home screen
     * after the remarks screen closes.
     */
    private ActivityController<KFWHomeActivity> controller;
    private KFWHomeActivity home;
    private KFWConsultRemarksActivity remarks;

    @Before
    public void setUp() {
        controller = KFWConsultTestSupport.openConsult(KFWTestSupport.server());
        home = controller.get();
    }

    /** 打开页面，等产品目录（和已关联的产品）到达 */
    private void opened() {
        remarks = KFWTestSupport.startedFrom(home, KFWConsultRemarksActivity.class);
        // The product catalog arrives behind a progress dialog; the screen is ready once the
        // latest dialog has closed.
        KFWTestSupport.waitFor("products", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private void type(int id, String text) {
        ((TextView) remarks.findViewById(id)).setText(text);
    }

    /**
     * Reads all text in the product layout, meaning the chosen product tags followed by the "添加产品"
     * button.
     */
    private String tags() {
        return text(remarks.findViewById(R.id.add_productLayout));
    }

    /** 在弹出的滚轮上选好后点“确定” */
    private void pick(int... options) {
        CharacterPickerWindow picker = KFWConsultTestSupport.popup();
        // Three wheels are used for product and date pickers, two for the time picker.
        if (options.length == 3) {
            picker.setSelectOptions(options[0], options[1], options[2]);
        } else {
            picker.setSelectOptions(options[0], options[1]);
        }
        picker.getContentView().findViewById(R.id.picker_confirm).performClick();
    }

    /** 保存，等页面关闭，回到咨询页的“待跟进” */
    private List<String> saveAndShowFollowList() {
        remarks.findViewById(R.id.remarks_page_save).performClick();
        KFWTestSupport.waitFor("saved", () -> remarks.isFinishing());
        // The test cycles the home activity through pause and resume before reloading the list.
        controller.pause().resume();
        return rows(reload(home, () -> home.findViewById(R.id.consult_tab_three).performClick()));
    }

    @Test
    public void newFollowUpWithProductAndReminderAppearsInFollowList() throws Exception {
        home.findViewById(R.id.consult_add).performClick();
        opened();
        assertEquals("新建跟进事项", text(remarks.findViewById(R.id.conremarks_top_title)));
        // The reminder date starts as tomorrow, so a later check expects tomorrow's date.
        assertEquals("明天", text(remarks.findViewById(R.id.date_weektext)));
        type(R.id.remark_phone, "13900000009");
        // 产品：知识产权 / 商标 / 商标注册（目录的最后一类）
        ((ViewGroup) remarks.findViewById(R.id.add_productLayout)).getChildAt(0).performClick();
        pick(2, 0, 0);
        assertEquals("商标注册 添加产品", tags());
        remarks.findViewById(R.id.remarks_time).performClick();
        // Wheel positions 9 and 30 give the time 09:30.
        pick(9, 30);
        assertEquals("09:30", text(remarks.findViewById(R.id.time_text)));
        type(R.id.remarks_input, "想注册两个商标");

        List<String> rows = saveAndShowFollowList();
        assertTrue(rows.get(0), rows.get(0).startsWith("13900000009 待跟进 意向产品： 商标注册 来源： 自己新建"));
        assertTrue(rows.get(0), rows.get(0).endsWith("想注册两个商标"));
        ConsultApi.Work work = ConsultApi.works.get(ConsultApi.works.size() - 1);
        // The chosen catalog product is stored on the follow-up as id 301.
        assertEquals(Arrays.asList(301), work.products);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String reminder = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:30";
        // `noticetime` is stored in seconds and multiplied by 1000 for `Date` milliseconds; the
        // expected value is tomorrow's date at 09:30.
        assertEquals(reminder, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(work.noticetime * 1000));
    }

    @Test
    public void followUpWithoutPhoneOrProductOrWithPastDateIsRefused() {
        home.findViewById(R.id.consult_add).performClick();
        opened();
        type(R.id.remarks_input, "备注");
        // With no phone number, saving is refused first.
        remarks.findViewById(R.id.remarks_page_save).performClick();
        assertEquals("手机号不能为空", KFWTestSupport.lastToast());
        type(R.id.remark_phone, "13900000009");
        remarks.findViewById(R.id.remarks_page_save).performClick();
        // The product check comes after the phone check, and the screen stays open.
        assertEquals("请添加意向产品", KFWTestSupport.lastToast());
        assertFalse(remarks.isFinishing());

        String date = text(remarks.findViewById(R.id.date_text));
        remarks.findViewById(R.id.remarks_date).performClick();
        // Picking the first entry on every date wheel gives a date before today, which is refused
        // without changing the shown date.
        pick(0, 0, 0);
        assertEquals("请选择今天以及以后的日期哦！", KFWTestSupport.lastToast());
        assertEquals(date, text(remarks.findViewById(R.id.date_text)));
    }

    @Test
    public void remarkIsAddedToCustomer() {
        // This adds a remark to the first customer in the home's default list, not a new
        // follow-up.
        KFWConsultTestSupport.clickAction(KFWConsultTestSupport.shownList(home), 0, R.id.btn_add);
        opened();
        // The customer's linked product is loaded after the catalog, so the test waits for its tag
        // separately.
        KFWTestSupport.waitFor("linked product", () -> tags().equals("有限公司注册 添加产品"));
        type(R.id.remarks_input, "客户下周来签约");

        List<String> rows = saveAndShowFollowList();
        assertTrue(rows.get(0), rows.get(0).startsWith("张伟 13500000001 待跟进 意向产品： 有限公司注册"));
        assertTrue(rows.get(0), rows.get(0).endsWith("客户下周来签约"));
    }
}
