/*
 * Runs the password recovery screen: the user enters a phone number, requests a verification code,
 * then submits that code to the server. Taps on send and next are checked locally before either
 * request goes out through KFWNetworkCenter's shared HttpUtils, and each request shows a progress
 * dialog that every outcome dismisses. A successful code request stores the returned provider id
 * in KFWModel_user and starts a one-second Handler countdown that keeps the send button disabled.
 * A successful check opens KFWResetMMActivity with request code 301, and when that screen returns
 * result 20, this one returns result 100 to its caller and closes.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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

import org.json.JSONObject;

public class KFWFindMMActivity extends Activity implements View.OnClickListener{
    @ViewInject(R.id.back_findmm)
    private LinearLayout back_findmm;
    @ViewInject(R.id.findMM_next)
    private TextView button_next;
    @ViewInject(R.id.findMM_send)
    private Button button_send;
    @ViewInject(R.id.findMM_phone)
    private AutoCompleteTextView atextView_phone;
    @ViewInject(R.id.findMM_yanzhengma)
    private AutoCompleteTextView atextView_yanzhengma;
    @ViewInject(R.id.find_title)
    private TextView find_title;

    /**
     * Holds this activity for the request callbacks, where this refers to the anonymous callback
     * instead; it is set in onCreate, before any tap can start a request.
     */
    Activity activity_self;
    /**
     * Launch mode read from the intent extras; only the value forget changes anything, by
     * retitling the screen.
     */
    private String index = "";
    /**
     * Seconds left in the resend countdown: it starts at 60, drops by one per tick, and goes back
     * to 60 when the button is re-enabled, so each countdown begins from the same value.
     */
    private int       recLen = 60;
    /**
     * Created on the thread that builds the activity, so the countdown's ticks run on that thread
     * and can update the views.
     */
    Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen's resume to the analytics agent; onPause below makes the matching
        // pause call.
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_findmm);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();	//推送

        // Fills the @ViewInject fields; this must run before initFindMMView, which uses them to
        // attach listeners.
        ViewUtils.inject(this);
        initFindMMView();
        activity_self = this;

        Bundle bundle = this.getIntent().getExtras();
        // Without extras, or with any index other than forget, the title from the layout is kept.
        if(bundle != null){
            index = bundle.getString("index");
            if(index.equals("forget")){
                find_title.setText("忘记密码");
            }
        }
    }

    private void initFindMMView() {
        back_findmm.setOnClickListener(this);
        button_next.setOnClickListener(this);
        button_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes taps on the three views registered in initFindMMView; any other id is ignored.
        switch (v.getId()) {
            case R.id.back_findmm:
                finish();
                break;
            case R.id.findMM_send:
                receiveCode();
                break;
            case R.id.findMM_next:
                verifyCode();
                break;
            default:
                break;
        }
    }

    /**
     * Checks only the phone field: an empty value and a failed format check set different errors,
     * and either one moves focus to the field and stops before any request is made. A valid number
     * goes on to getCodeFromNetwork.
     */
    public void receiveCode(){
        // 重置错误
        atextView_phone.setError(null);
        // 存储值在变量
        String phone = atextView_phone.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(phone)) {
            atextView_phone.setError(getString(R.string.error_field_phone));
            focusView = atextView_phone;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            atextView_phone.setError("手机号或密码不正确");
            focusView = atextView_phone;
            cancel = true;
        }
        if (cancel) {
            // 有错误时聚焦到出错的输入框
            focusView.requestFocus();
        } else {
            getCodeFromNetwork(phone);
        }
    }

    /**
     * Checks the phone first and the code only when the phone passes, so at most one field shows
     * an error per tap. The phone is validated here, but only the code is passed to
     * verifyCodeFromNetwork.
     */
    public void verifyCode(){
        // 重置错误
        atextView_phone.setError(null);
        // 存储值在变量
        String phone = atextView_phone.getText().toString();
        String code = atextView_yanzhengma.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(phone)) {
            atextView_phone.setError("手机号码或密码不正确");
            focusView = atextView_phone;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            atextView_phone.setError("手机号或密码不正确");
            focusView = atextView_phone;
            cancel = true;
        } else if (TextUtils.isEmpty(code)) {
            atextView_yanzhengma.setError(getString(R.string.error_field_code));
            focusView = atextView_yanzhengma;
            cancel = true;
        }
        if (cancel) {
            // 有错误时聚焦到出错的输入框
            focusView.requestFocus();
        } else {
            verifyCodeFromNetwork(code);
        }
    }

    /**
     * Starts the countdown: the first tick runs one second later, and the send button is greyed
     * and disabled so no further tap can start a second chain while this one runs.
     */
    private void beginToTimerTask(){
        handler.postDelayed(runnable,1000);
        button_send.setBackgroundColor(getResources().getColor(R.color.black_no));
        button_send.setEnabled(false);
    }

    /**
     * Each tick either counts down and reposts itself one second later, or at zero re-enables the
     * send button and stops. Starting from 60, this gives 60 ticks showing 59 down to 0, then a
     * 61st tick that restores the button, about 61 seconds after the code was sent.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (recLen == 0){
                button_send.setText("重新发送验证码");
                button_send.setBackgroundColor(getResources().getColor(R.color.new_theme_color));
                button_send.setEnabled(true);
                recLen = 60;
            }else {
                recLen--;
                button_send.setText(recLen + "秒后重新发送");
                handler.postDelayed(this, 1000);
            }
        }
    };

    private boolean isPhoneValid(String phone) {
        // Accepts exactly 11 digits starting with 1 followed by 3 to 9, e.g. 13812345678 or
        // 17012345678.
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(phone)) return false;
        else
            return phone.matches(telRegex);
    }

    /**
     * The dialog is shown before the connectivity check, so every branch below ends by dismissing
     * it: offline, success, parse error and HTTP failure.
     */
    private void getCodeFromNetwork(String string_phone){
        final ProgressDialog proDialog =ProgressDialog.show(KFWFindMMActivity.this, "", "发送中，请稍候...");
        if (!KFWNetworkCenter.isConnected(this)){
            proDialog.dismiss();
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "网络连接错误!请检查网络");
        }else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            // KFWNetworkCenter builds the request URL from the phone number; this method only
            // sends it as a GET.
            String string_url = center.getInstance().getMessage(string_phone, this);
            HttpUtils http = center.getUtils();
            http.send(HttpRequest.HttpMethod.GET,
                    string_url,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                            proDialog.dismiss();
                            try {
                                // The body is read as a JSON object whose code field holds a
                                // number as a string and whose msg field is the text shown to the
                                // user; a missing field or a non-numeric code goes to the catch
                                // below.
                                JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                                String string_code = jsonObject.getString("code");
                                String string_msg = jsonObject.getString("msg");
                                switch (Integer.parseInt(string_code)){
                                    // Code 1 means the code was sent: the response's
                                    // data.providerid is saved through KFWModel_user before the
                                    // countdown starts.
                                    case 1:
                                        String string_uid = jsonObject.getJSONObject("data").getString("providerid");
                                        KFWModel_user.getInstance().setString_uid(activity_self, string_uid);
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
                                        beginToTimerTask();
                                        break;
                                    // Code 11 is handed to KFWTools.tokenInvalid; any other code
                                    // only shows the server's msg with the error icon.
                                    case 11:
                                        KFWTools.tokenInvalid(activity_self);
                                        break;
                                    default:
                                        ToastView_custom toast1 = new ToastView_custom(activity_self);
                                        toast1.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                proDialog.dismiss();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            proDialog.dismiss();
                            ToastView_custom toast = new ToastView_custom(activity_self);
                            toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
                        }
                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                    });
        }
    }

    private void verifyCodeFromNetwork(String string_code){
        // Works like getCodeFromNetwork: the dialog is dismissed on every path, and
        // KFWNetworkCenter builds the URL from the entered code alone.
        final ProgressDialog proDialog =ProgressDialog.show(KFWFindMMActivity.this, "", "验证中，请稍候...");
        if (!KFWNetworkCenter.isConnected(this)){
            proDialog.dismiss();
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "连接失败，请重试或检查网络");
        }else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            String string_url = center.getInstance().verifyCode(string_code, this);
            HttpUtils http = center.getUtils();
            http.send(HttpRequest.HttpMethod.GET,
                    string_url,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                            proDialog.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                                String string_code = jsonObject.getString("code");
                                String string_msg = jsonObject.getString("msg");
                                switch (Integer.parseInt(string_code)){
                                    // Code 1 starts the reset screen for a result, so
                                    // onActivityResult can close this screen after the password is
                                    // changed.
                                    case 1:
                                        //验证码通过，进入重置密码界面
                                        Intent intent = new Intent();
                                        intent.setClass(KFWFindMMActivity.this, KFWResetMMActivity.class);
                                        startActivityForResult(intent, 301);
                                        break;
                                    // Code 1105 shows msg just as the default case does, and also
                                    // ends the countdown early.
                                    case 1105:
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                        // Setting recLen to 0 makes the next runnable tick restore
                                        // the send button immediately. A running countdown's tick
                                        // is removed first, so only one chain runs.
                                        recLen = 0;
                                        handler.removeCallbacks(runnable);
                                        handler.postDelayed(runnable, 1000);
                                        break;
                                    case 11:
                                        KFWTools.tokenInvalid(activity_self);
                                        break;
                                    default:
                                        ToastView_custom toast1 = new ToastView_custom(activity_self);
                                        toast1.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                proDialog.dismiss();
                            }

                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            proDialog.dismiss();
                            ToastView_custom toast = new ToastView_custom(activity_self);
                            toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败,请稍后。");
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 301, from the reset screen, is handled; any other request code has no
        // effect.
        switch (requestCode) {
            case 301:
                // Result 20 from the reset screen becomes result 100 here for the caller of this
                // screen; any other result keeps the user on this screen.
                if (resultCode == 20) {
                    //重置密码成功后，关闭当前页面
                    setResult(100);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
