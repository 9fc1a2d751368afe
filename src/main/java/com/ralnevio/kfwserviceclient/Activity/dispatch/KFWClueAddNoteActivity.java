/*
 * Lets the user type a note for a clue and post it to the server, closing the screen once a JSON
 * object reply comes back. onCreate reads the clue id from the launching intent's extras, and
 * initView injects the views and wires the back and save targets. onClick either closes the screen
 * or checks the text and passes it to postAddNotes. The clue id is the only state carried from
 * launch to submit.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFWClueAddNoteActivity extends Activity implements View.OnClickListener {
    /**
     * Holds the "clueWorkId" extra read in onCreate; postAddNotes sends it as the id the note
     * belongs to.
     */
    private String clueId = "";

    @ViewInject(R.id.ly_cAddnote_back)
    private LinearLayout ly_cAddnote_back;
    @ViewInject(R.id.tv_cAddnote_save)
    private TextView tv_cAddnote_save;
    @ViewInject(R.id.et_cAddnote_info)
    private EditText et_cAddnote_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clueaddnote);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        clueId = bundle.getString("clueWorkId");
        initView();
    }

    private void initView() {
        // Injection has to run before the listeners are set, since the @ViewInject fields are null
        // until xUtils fills them.
        ViewUtils.inject(this);
        ly_cAddnote_back.setOnClickListener(this);
        tv_cAddnote_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ly_cAddnote_back:
                finish();
                break;
            case R.id.tv_cAddnote_save:
                String strInfo = et_cAddnote_info.getText().toString();
                // A note of four characters such as "abcd" gets the toast, and five such as
                // "abcde" is posted. The text is not trimmed, so spaces count toward the length.
                if (strInfo != null && strInfo.length() >= 5) {
                    // The sms argument is the fixed value "1" on every save; this screen offers no
                    // other choice.
                    postAddNotes(clueId, strInfo, "1");
                } else {
                    new ToastView_custom(this).showCustom(this, "备注不能少于5个字！");
                }
                break;
        }
    }

    private void postAddNotes(String id, String note, String sms) {
        KFWNetworkCenter.getInstance();
        RequestParams params = KFWNetworkCenter.getInstance().postClueAddNoteParams(this, id, note, sms);
        String string_url = KFWNetworkCenter.getInstance().postClueAddNoteUrl();
        // Only the JSON-object callback acts, by closing the screen; the array, code and
        // no-connection callbacks do nothing, so the screen stays open with the typed text intact.
        KFWGetDataUtils.methodPost(string_url, params, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                finish();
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
}
