/*
 * Handles the settings screen's clicks: back and logout are handled here, and the other entries
 * start KFWResetPhoneActivity, KFWFindMMActivity, KFWFeedBackActivity or KFWAboutusActivity. The
 * first two are started for a result under request code 990, and when either returns 100 this
 * screen also finishes with 100, which passes that result on to whatever started it. Logout sends
 * a GET built by KFWNetworkCenter and reads the JSON "code" and "msg". On code 1 it clears the
 * stored user through KFWModel_user after a one-second delay, then closes with result 100.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 设置页面
 */
public class KFWSystemSetActivity extends Activity implements View.OnClickListener {
    /**
     * Held so the anonymous HTTP callback can pass this activity as a Context, since inside it
     * `this` refers to the callback.
     */
    KFWSystemSetActivity activity_self;

    @ViewInject(R.id.back_system)
    private LinearLayout back_system;
    @ViewInject(R.id.sys_loginOut)
    private TextView tx_loginOut;
    @ViewInject(R.id.bt_xiugai)
    private TextView tx_xiugai;
    @ViewInject(R.id.bt_xiugai_phone)
    private TextView tx_xiugai_phone;
    @ViewInject(R.id.bt_feedback)
    private TextView tx_feedback;
    @ViewInject(R.id.bt_aboutus)
    private TextView bt_aboutus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);
        PushAgent.getInstance(this).onAppStart();
        activity_self = this;
        // Injection fills the annotated fields from the layout set above, so the listener
        // registrations must come after it or they would use null fields.
        ViewUtils.inject(this);

        back_system.setOnClickListener(this);
        tx_loginOut.setOnClickListener(this);
        tx_xiugai.setOnClickListener(this);
        tx_xiugai_phone.setOnClickListener(this);
        tx_feedback.setOnClickListener(this);
        bt_aboutus.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sys_loginOut:
                loginOut();
                break;
            case R.id.back_system:
                finish();
                break;
            // This entry and bt_xiugai share request code 990, so onActivityResult treats their
            // results the same way.
            case R.id.bt_xiugai_phone:{
                Intent intent = new Intent();
                intent.setClass(this, KFWResetPhoneActivity.class);
                startActivityForResult(intent,990);
            }
            break;
            case R.id.bt_xiugai: {
                Intent intent = new Intent();
                intent.setClass(this, KFWFindMMActivity.class);
                startActivityForResult(intent,990);
            }

            break;
            // KFWFeedBackActivity and KFWAboutusActivity are started without a request code, so
            // nothing they return reaches onActivityResult.
            case R.id.bt_feedback: {
                Intent intent = new Intent();
                intent.setClass(this, KFWFeedBackActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.bt_aboutus: {
                Intent intent = new Intent();
                intent.setClass(this, KFWAboutusActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    //注销
    public void loginOut() {
        // The dialog is shown before the request is sent, and each callback path dismisses it.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "退出中，请稍候...");
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getloginOut(activity_self);
        HttpUtils http = center.getUtils();
        http.send(HttpRequest.HttpMethod.GET,
                string_url,
                new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                        try {
                            // Dismissed inside the try before parsing, so the dialog closes even
                            // when the reply cannot be parsed.
                            proDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                            String string_code = jsonObject.getString("code");
                            String string_msg = jsonObject.getString("msg");

                            switch (Integer.parseInt(string_code)) {
                                case 1:
                                    ToastView_custom toast = new ToastView_custom(activity_self);
                                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
                                    // The stored user is cleared only inside this delayed task,
                                    // one second after the toast, and result 100 is set before
                                    // finish so that it reaches the caller.
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            KFWModel_user.getInstance().loginOut(activity_self);
                                            setResult(100);
                                            finish();
                                        }
                                    };
                                    Timer timer = new Timer();
                                    timer.schedule(task, 1000);
                                    break;
                                // Code 11 is passed to KFWTools.tokenInvalid, and no toast is
                                // shown here.
                                case 11:
                                    KFWTools.tokenInvalid(activity_self);
                                    break;
                                default: {
                                    ToastView_custom toast2 = new ToastView_custom(activity_self);
                                    toast2.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                }
                                break;
                            }
                        } catch (Exception e) {
                            proDialog.dismiss();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Transport failures show a fixed message and leave the stored user
                        // unchanged.
                        proDialog.dismiss();
                        ToastView_custom toast = new ToastView_custom(activity_self);
                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 990:{
                if (resultCode == 100) {
                    setResult(100);
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }
}
