/*
 * Collects free-text feedback and posts it. onClick sends the back button to finish and the send
 * button to sendFeedBack. sendFeedBack rejects content that is empty after trimming with a toast,
 * and otherwise posts it to api/provider/feedback through KFWGetDataUtils.methodPost. The page
 * closes only from the JSON object callback; the other three callbacks do nothing.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意见反馈：输入内容后提交，成功后关闭
 */
public class KFWFeedBackActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.back_feedback)
    private LinearLayout back_feedback;//返回按钮
    @ViewInject(R.id.feedback_content)
    private EditText editText_content;//反馈内容
    @ViewInject(R.id.feedback_send)
    private TextView button_send;//提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        PushAgent.getInstance(this).onAppStart();
        // Must follow setContentView so the injected fields exist before the listeners are set on
        // them.
        ViewUtils.inject(this);
        back_feedback.setOnClickListener(this);
        button_send.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_feedback:
                finish();
                break;
            case R.id.feedback_send:
                sendFeedBack();
                break;
            default:
                break;
        }
    }

    //提交反馈
    private void sendFeedBack() {
        String content = editText_content.getText().toString().trim();
        // Trimming first means spaces or blank lines alone show the error toast and send nothing.
        if (TextUtils.isEmpty(content)) {
            new ToastView_custom(this).showCustom(this, getResources().getDrawable(R.drawable.error), "请输入反馈内容");
            return;
        }
        String string_url = KFWNetworkCenter.KFWBaseUrl_POST + "api/provider/feedback";
        // The request params come from KFWNetworkCenter.getFeedBack with the trimmed text; this
        // activity is passed for both arguments after them.
        KFWGetDataUtils.methodPost(string_url, KFWNetworkCenter.getInstance().getFeedBack(content, this), this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jb) {
                // A JSON object reply ends the page. Array, code or no-connection replies leave
                // the text in place for another try.
                finish();
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jb) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jb) {
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }
}
