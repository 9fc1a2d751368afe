/*
 * Collects a reason and a written description for refusing a clue or, when the "refType" extra is
 * 2, returning it, and submits them to the server. initView fetches the reason list from one of
 * two endpoints depending on refType, and the reply fills listReason and the radio labels through
 * initRefuseData. The radio group listener stores the chosen position in reasonIndex. The confirm
 * button checks that a reason is chosen, that the list has arrived, that the text is long enough
 * and that no submit is pending before calling refuseOperation. A reply with code "1" toasts the
 * server message, sets result 200 and closes.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFWClueRefuseActivity extends Activity implements View.OnClickListener {
    private String workId = "";
    /**
     * The value 2 selects the return flow; any other value, including 0 when the extra is missing,
     * selects refusal.
     */
    private int refType;
    /**
     * Reason maps read through the "reasonId" and "content" keys. The whole list is replaced by
     * the network reply, so it stays the empty list from initView until that reply arrives.
     */
    private List<Map<String, String>> listReason = null;
    /**
     * Position of the checked radio within dis_refuse_radios, or -1 until the user picks one. It
     * is used directly as an index into listReason, so radio order has to match list order.
     */
    private int reasonIndex = -1;
    /**
     * Read from "failedNum" in the refusal-detail reply and shown in the tips line; it stays -1
     * until then and is never set on the return path.
     */
    private int failedNum = -1;

    @ViewInject(R.id.pop_refuse_close)
    private Button pop_refuse_close;
    @ViewInject(R.id.dis_refuse_title)
    private TextView dis_refuse_title;
    @ViewInject(R.id.dis_refuse_radio1)
    private RadioButton dis_refuse_radio1;
    @ViewInject(R.id.dis_refuse_radio2)
    private RadioButton dis_refuse_radio2;
    @ViewInject(R.id.dis_refuse_radio3)
    private RadioButton dis_refuse_radio3;
    @ViewInject(R.id.dis_refuse_radios)
    private RadioGroup dis_refuse_radios;
    @ViewInject(R.id.popu_add)
    private EditText popu_add;
    @ViewInject(R.id.pop_btn_cancel)
    private TextView pop_btn_cancel;
    @ViewInject(R.id.pop_btn_sure)
    private TextView pop_btn_sure;
    @ViewInject(R.id.tv_cf_tips)
    private TextView tv_cf_tips;
    @ViewInject(R.id.ly_refuse_tips)
    private LinearLayout ly_refuse_tips;
    /**
     * Guards against submitting twice: it is raised on send and reset to 1 when the reply arrives
     * or the request fails.
     */
    private int onclickTimes = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refuse);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        refType = bundle.getInt("refType");
        workId = bundle.getString("clueWorkId");
        initView();
    }


    private void initView() {
        ViewUtils.inject(this);
        pop_refuse_close.setOnClickListener(this);
        pop_btn_cancel.setOnClickListener(this);
        pop_btn_sure.setOnClickListener(this);
        listReason = new ArrayList<Map<String, String>>();
        // On the refusal path, the reasons and the failed count come as one object from the
        // refuse-detail endpoint. On the return path, the reasons come as an array from a separate
        // endpoint and the tips row is hidden.
        if (refType != 2) {
            getRefuseDetail();
            dis_refuse_title.setText("请选择拒绝理由");
            ly_refuse_tips.setVisibility(View.VISIBLE);
        } else {
            ly_refuse_tips.setVisibility(View.GONE);
            getReturnReason();
            dis_refuse_title.setText("请选择退回原因");
            pop_btn_sure.setText("确认退回");
            // The span sets the hint size to 15dp over the whole string; the true argument means
            // density-independent pixels. SpannedString makes an immutable copy for setHint.
            SpannableString ss = new SpannableString("请详细描述退回原因，不少于10个字");
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannedString ss2 = new SpannedString(ss);
            popu_add.setHint(ss2);
        }

        // 监听radio当前选中选项
        dis_refuse_radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // indexOfChild gives the radio's position among the group's children, not its view
                // id; for example, checking the second radio yields 1.
                reasonIndex = group.indexOfChild(group.findViewById(id));
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_refuse_close:
                finish();
                break;
            case R.id.pop_btn_cancel:
                this.finish();
                break;
            case R.id.pop_btn_sure:
                String strRemarks = popu_add.getText().toString();
                if (reasonIndex < 0) {
                    ToastView_custom custom = new ToastView_custom(KFWClueRefuseActivity.this);
                    if (refType != 2) {
                        custom.showCustom(this, "请选择拒绝原因");
                    } else {
                        custom.showCustom(this, "请选择退回原因");
                    }
                } else if (reasonIndex >= listReason.size()) {// 原因还没取到
                    new ToastView_custom(KFWClueRefuseActivity.this).showCustom(KFWClueRefuseActivity.this, "正在获取数据，请稍后...");
                } else {
                    // Text of nine characters fails and ten passes. The same toast also appears
                    // while onclickTimes is above 1, meaning a submit is still pending.
                    if (strRemarks.equals("") || strRemarks.length() < 10 || (onclickTimes > 1)) {
                        new ToastView_custom(KFWClueRefuseActivity.this).showCustom(KFWClueRefuseActivity.this, "请详细描述拒绝原因，不能少于10个字！");
                    } else {
                        // Throws if "reasonId" is not numeric.
                        int reasonId = Integer.parseInt(listReason.get(reasonIndex).get("reasonId"));
                        // Raised before the request goes out, so a second tap during the request
                        // hits the onclickTimes > 1 check above.
                        onclickTimes++;
                        // Any refType other than 2 is sent as operation type 1; refType 2 is sent
                        // as operation type 2.
                        if (refType != 2) {
                            refuseOperation(1, workId, reasonId, strRemarks);
                        } else {
                            refuseOperation(2, workId, reasonId, strRemarks);
                        }
                    }
                }
                break;
        }
    }

    private void getReturnReason() {
        KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getRefuseReasons(this);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {
                // Replaces the empty list and relabels the radios. initRefuseData needs at least
                // three entries here, because the return path shows all three radios.
                listReason = KFWJsonToData.getReturnReason(jsonArray);
                initRefuseData();
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }

    /**
     * 获取拒绝详情
     */
    private void getRefuseDetail() {
        KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getRefuseDetail(this);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                try {
                    // failedNum is read before the reason array, so a reply missing either key
                    // ends in the catch before listReason or the radio labels change.
                    failedNum = jsonObject.getInt("failedNum");
                    JSONArray jsonArray = jsonObject.getJSONArray("reason");
                    listReason = KFWJsonToData.getReturnReason(jsonArray);
                    initRefuseData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }

    /**
     * Needs listReason to hold at least two entries, or three on the return path, or get() throws
     * IndexOutOfBoundsException. On the refusal path the third radio is hidden, so reasonIndex can
     * only be 0 or 1 there.
     */
    private void initRefuseData() {
        // 拒绝radio 数据显示
        dis_refuse_radio1.setText(listReason.get(0).get("content"));
        dis_refuse_radio2.setText(listReason.get(1).get("content"));
        if (refType != 2) {
            // For example, failedNum 3 gives "拒接或超时：3次". This method runs only from the reply
            // callbacks, after failedNum has been parsed on this path.
            tv_cf_tips.setText("拒接或超时：" + failedNum + "次");
            dis_refuse_radio3.setVisibility(View.GONE);
        } else {
            dis_refuse_radio3.setText(listReason.get(2).get("content"));
        }
    }

    // 提交拒绝或退回操作
    private void refuseOperation(int operationType, String workid, int reasonId, String reasonContent) {
        KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getRefuseOperation(this, operationType, workid, reasonId, reasonContent);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                // Both data callbacks only clear the submit guard; the screen closes only through
                // returnCode with code "1".
                onclickTimes = 1;
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {
                onclickTimes = 1;
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {
                try {
                    String string_msg = jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    // For any code other than "1", the guard is cleared and the screen stays open
                    // without showing msg.
                    onclickTimes = 1;
                    if (code.equals("1")) {
                        ToastView_custom custom = new ToastView_custom(KFWClueRefuseActivity.this);
                        custom.showCustom(KFWClueRefuseActivity.this, string_msg);
                        Intent intent = getIntent();
                        // Hands back result code 200 with the launching intent as data; closing
                        // through the close or cancel buttons sets no result here.
                        setResult(200, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                onclickTimes = 1;
                return null;
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a tap outside the focused EditText hides the keyboard before normal
        // dispatch. Other actions go to the window first and fall back to onTouchEvent if the
        // window does not consume them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its window
     * bounds, with exact edges counted as outside. For example, with left 40 and width 600, x 300
     * keeps the keyboard, while x 700 or x 40 hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
