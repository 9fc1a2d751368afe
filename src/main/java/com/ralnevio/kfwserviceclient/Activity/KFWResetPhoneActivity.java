/*
 * Lets the user replace the account's phone number in two network steps: requesting an SMS code,
 * then confirming with that code and the new number. Clicks go through onClick to receiveCode or
 * changePhone, which check the input fields locally and only then call getCodeFromNetwork or
 * changePhoneFromNetwork. Both requests are GET calls whose URLs KFWNetworkCenter builds, and
 * their JSON replies carry a numeric "code" and a "msg" that is shown in a custom toast. A shared
 * recLen counter and one Handler-posted runnable drive the resend countdown on the send button,
 * and a successful change closes the screen with result code 100.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class KFWResetPhoneActivity extends Activity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous HTTP callbacks can pass it as a Context, since inside
     * them `this` refers to the callback object.
     */
    Activity activity_self;
    @ViewInject(R.id.back_resetphone)
    private LinearLayout back_resetphone;
    @ViewInject(R.id.resetphone_save)
    private TextView button_save;
    @ViewInject(R.id.resetphone_send)
    private Button button_send;
    @ViewInject(R.id.resetphone_phone)
    private AutoCompleteTextView atextView_phone;
    @ViewInject(R.id.resetphone_yanzhengma)
    private AutoCompleteTextView atextView_yanzhengma;
    @ViewInject(R.id.resetphone_tx)
    private TextView tx_phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetphone);
        PushAgent.getInstance(this).onAppStart();
        // Runs after setContentView so the annotated ids can be found in the inflated layout, and
        // before initResetPhoneView, which uses the injected fields.
        ViewUtils.inject(this);
        // Assigned before initResetPhoneView, which reads it to look up the stored phone.
        activity_self = this;
        initResetPhoneView();
    }

    private void initResetPhoneView() {
        back_resetphone.setOnClickListener(this);
        button_save.setOnClickListener(this);
        button_send.setOnClickListener(this);
        String phone = KFWModel_user.getInstance().getString_userPhone(activity_self);
        // The stored number is shown only when it is present; on null the label keeps its layout
        // text.
        if (phone != null) {
            tx_phone.setText("原手机号  " + phone);
        }
    }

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
            case R.id.back_resetphone:
                finish();
                break;
            case R.id.resetphone_send:
                receiveCode();
                break;
            case R.id.resetphone_save:
                changePhone();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the new-number field and, only if it passes, asks the server to send a code to that
     * number; otherwise the field shows an error and takes focus.
     */
    public void receiveCode() {
        // Clears any earlier error first, so a now-valid entry does not keep a stale message.
        atextView_phone.setError(null);
        String phone = atextView_phone.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // An empty entry gets the "required" message and a non-empty one that fails isPhoneValid
        // gets the "invalid" message; because this is an if/else chain, only one error is set.
        if (TextUtils.isEmpty(phone)) {
            atextView_phone.setError(getString(R.string.error_field_phone));
            focusView = atextView_phone;
            cancel = true;
        } else if (!isPhoneValid(phone)) {
            atextView_phone.setError(getString(R.string.error_invalid_phone));
            focusView = atextView_phone;
            cancel = true;
        }
        // focusView is non-null whenever cancel is true, because each branch that sets cancel also
        // sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            getCodeFromNetwork(phone);
        }
    }

    /**
     * Applies the same phone checks as receiveCode plus a non-empty check on the code field, then
     * submits the code and number together; nothing here requires receiveCode to have run first.
     */
    public void changePhone() {
        atextView_phone.setError(null);

        String phone = atextView_phone.getText().toString();
        String code = atextView_yanzhengma.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // The checks run phone first, then code, so when both fields are bad only the phone error
        // is shown and the code field is left unmarked.
        if (TextUtils.isEmpty(phone)) {
            atextView_phone.setError(getString(R.string.error_field_phone));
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
            focusView.requestFocus();
        } else {
            // The code is passed first and the phone second, matching changePhoneFromNetwork's
            // parameter order.
            changePhoneFromNetwork(code, phone);
        }
    }

    /**
     * Starts the resend countdown by greying and disabling the send button and scheduling the
     * first runnable tick. It is called only from the code-1 branch of getCodeFromNetwork, so a
     * failed send leaves the button usable.
     */
    private void beginToTimerTask() {
        //计时任务
        handler.postDelayed(runnable, 1000);
        // Disabling the button blocks a second request while the countdown runs; only the
        // runnable's recLen == 0 branch enables it again.
        button_send.setBackgroundColor(getResources().getColor(R.color.black_no));
        button_send.setEnabled(false);
    }

    /**
     * Accepts exactly 11 digits starting with 1 followed by 3 to 9, e.g. "13812345678"; leading
     * or trailing spaces make it fail because matches() requires the whole string to match.
     */
    private boolean isPhoneValid(String phone) {
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(phone)) return false;
        else return phone.matches(telRegex);
    }

    /**
     * Seconds left on the resend countdown. The runnable and the 1105 branch of
     * changePhoneFromNetwork both change it, and it goes back to 60 each time the countdown
     * finishes.
     */
    private int recLen = 60;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on
     * that thread and may update the views directly.
     */
    Handler handler = new Handler();
    /**
     * Each tick either decrements recLen and reposts itself one second later, or, at 0, restores
     * the button and stops reposting. Starting from 60, ticks one to sixty show 59 down to 0, and
     * the sixty-first tick re-enables the button, about 61 seconds after beginToTimerTask.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (recLen == 0) {
                button_send.setText("重新发送验证码");
                button_send.setBackgroundColor(getResources().getColor(R.color.new_theme_color));
                button_send.setEnabled(true);
                // Resets the counter so the next beginToTimerTask runs a full 60-second countdown.
                recLen = 60;
            } else {
                recLen--;
                button_send.setText(recLen + "秒后重新发送");
                handler.postDelayed(this, 1000);
            }
        }
    };

    //发送短信的网络业务
    private void getCodeFromNetwork(String string_phone) {
        // The dialog is shown before the connectivity check, so every branch below has to dismiss
        // it.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "发送中，请稍候...");
        if (!KFWNetworkCenter.isConnected(this)) {
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
            proDialog.dismiss();

        } else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            // KFWNetworkCenter builds the URL from the phone and this context, and the request
            // goes out through the HttpUtils that center returns.
            String string_url = KFWNetworkCenter.getInstance().getChangePhoneMessage(string_phone, this);
            HttpUtils http = center.getUtils();
            http.send(HttpRequest.HttpMethod.GET,
                    string_url,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                            proDialog.dismiss();
                            try {
                                // The reply must be a JSON object with "code" and "msg". A missing
                                // key, malformed JSON or a non-numeric code throws, and the catch
                                // below only prints the stack trace and dismisses the dialog.
                                JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                                String string_code = jsonObject.getString("code");
                                String string_msg = jsonObject.getString("msg");

                                switch (Integer.parseInt(string_code)) {
                                    case 1: {
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
                                        // The countdown starts only on code 1, after the toast;
                                        // any other code leaves the send button enabled.
                                        beginToTimerTask();
                                    }
                                    break;
                                    // Code 11 is handed to KFWTools.tokenInvalid, and no toast is
                                    // shown here.
                                    case 11:
                                        KFWTools.tokenInvalid(activity_self);
                                        break;
                                    default: {
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                    }
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                proDialog.dismiss();

                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Transport failures show a fixed connection message instead of a
                            // server msg and do not start the countdown.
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

    private void changePhoneFromNetwork(String string_code, final String phone) {
        // Follows the same steps as getCodeFromNetwork, but with a different request URL and an
        // extra 1105 branch.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "验证中，请稍候...");
        if (!KFWNetworkCenter.isConnected(this)) {
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
            proDialog.dismiss();
        } else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            // KFWNetworkCenter.changePhone builds the URL from the entered code and the new
            // number.
            String string_url = KFWNetworkCenter.getInstance().changePhone(string_code, phone, this);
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

                                switch (Integer.parseInt(string_code)) {
                                    case 1: {
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
                                        // On code 1 the toast is shown first; 500 ms later the
                                        // task sets result 100 and finishes.
                                        // KFWSystemSetActivity's onActivityResult then sees 100
                                        // for request 990 and closes as well.
                                        TimerTask task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                setResult(100);
                                                finish();
                                            }
                                        };
                                        Timer timer = new Timer();
                                        timer.schedule(task, 500);

                                    }
                                    break;
                                    case 1105:{
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                        // For 1105, recLen = 0 makes the next tick re-enable the
                                        // send button immediately instead of waiting out the
                                        // countdown; a running countdown's tick is removed first,
                                        // so only one tick is pending.
                                        recLen = 0;
                                        handler.removeCallbacks(runnable);
                                        handler.postDelayed(runnable, 1000);
                                    }
                                    break;
                                    case 11:
                                        KFWTools.tokenInvalid(activity_self);
                                        break;

                                    default: {
                                        ToastView_custom toast = new ToastView_custom(activity_self);
                                        toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                    }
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
}
