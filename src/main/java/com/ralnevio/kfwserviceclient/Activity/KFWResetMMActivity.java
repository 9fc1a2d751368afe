/*
 * Lets the user set a new password. onClick either toggles whether the field shows its text or, on
 * finish, calls resetMM, which checks the field isn't empty before resetMMFromNetwork POSTs it to
 * api/signup/findpasschange. On code 1 a success toast appears, and a Timer finishes the activity
 * with result code 20 after 500 ms. Code 11 goes to tokenInvalid, and any other code shows the
 * server's msg.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
 * 重置密码
 *
 */
public class KFWResetMMActivity extends Activity implements View.OnClickListener{
    @ViewInject(R.id.back_reset)
    private LinearLayout back_reset;
    @ViewInject(R.id.reset_mm)
    private AutoCompleteTextView atextView_mm;
    @ViewInject(R.id.reset_show)
    private ImageButton button_show;
    @ViewInject(R.id.reset_finish)
    private Button button_finish;

    /**
     * Lets the anonymous callbacks reach the activity, since inside them this refers to the
     * callback.
     */
    private Activity activity_self;
    /**
     * Whether the password is currently shown as plain text; it is flipped after each toggle.
     */
    private Boolean bool_isShow = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetmm);
        PushAgent.getInstance(this).onAppStart();
        // Must run before initResetView, which needs the injected fields to be non-null.
        ViewUtils.inject(this);
        activity_self = this;
        initResetView();

    }

    private void initResetView() {
        back_reset.setOnClickListener(this);
        button_show.setOnClickListener(this);
        button_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_reset:
                finish();
                break;
            case R.id.reset_show:
                // If the text is shown, this switches back to masked password input with the
                // hidden icon; otherwise it switches to plain text input.
                if (bool_isShow) {
                    button_show.setImageDrawable(getResources().getDrawable(R.drawable.new_login_hidden));
                    atextView_mm.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    atextView_mm.setTextSize(16);

                } else {
                    button_show.setImageDrawable(getResources().getDrawable(R.drawable.new_login_hidden_b));
                    atextView_mm.setInputType(InputType.TYPE_CLASS_TEXT);
                    atextView_mm.setTextSize(16);

                }
                // Flipped only after the branch has run, so the flag always matches what the field
                // shows now.
                bool_isShow = !bool_isShow;
                break;
            case R.id.reset_finish:
                resetMM();

                break;
        }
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

    /**
     * The only check is that the field is non-empty. On failure, focus moves to the field showing
     * the error and no request is sent.
     */
    public void resetMM() {
        // Reset errors.
        atextView_mm.setError(null);

        // Store values at the time of the reset attempt.
        String password = atextView_mm.getText().toString();

        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            atextView_mm.setError(getString(R.string.error_field_password));
            focusView = atextView_mm;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            resetMMFromNetwork(password);
        }
    }

    private void resetMMFromNetwork(String password) {
        // The dialog is shown before the connectivity check, so the offline branch has to dismiss
        // it too.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "\u91cd\u7f6e\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
        if (!KFWNetworkCenter.isConnected(this)) {

            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5\u6216\u68c0\u67e5\u7f51\u7edc");
            proDialog.dismiss();
        } else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            // The password travels in the RequestParams that resetPassword builds, not in the URL.
            RequestParams params = KFWNetworkCenter.getInstance().resetPassword(password, this);
            HttpUtils http = center.getUtils();
            http.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST + "api/signup/findpasschange", params, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    proDialog.dismiss();
                    String string_code;
                    String string_msg;
                    try {
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        string_code = jsonObject.getString("code");
                        string_msg = jsonObject.getString("msg");

                        switch (Integer.parseInt(string_code)) {
                            case 1://重置成功
                            ToastView_custom toast = new ToastView_custom(activity_self);
                            toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
                            // The 500 ms delay lets the success toast show before closing. The
                            // task runs on the Timer's thread and returns result code 20 with an
                            // empty intent.
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    setResult(20, intent);
                                    finish();
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 500);
                            break;

                            // Code 11 is handed to tokenInvalid, with no toast from this screen.
                            case 11:
                                KFWTools.tokenInvalid(activity_self);

                                break;

                            default:
                                ToastView_custom toast2 = new ToastView_custom(activity_self);
                                toast2.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }

                    } catch (Exception e) {
                        // A JSON or parse error is only printed; the dialog was already dismissed
                        // at the start of onSuccess.
                        e.printStackTrace();
                        proDialog.dismiss();

                    }


                }

                @Override
                public void onFailure(HttpException e, String s) {
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5\u6216\u68c0\u67e5\u7f51\u7edc");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }
            });
        }

    }
}
