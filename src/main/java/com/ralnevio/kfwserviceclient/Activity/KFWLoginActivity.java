/*
 * Collects a phone number and password, checks them locally, then posts them to the login
 * endpoint. On code 1 it stores the returned token, id and phone in the KFWModel_user singleton,
 * then opens KFWHomeActivity after 500 ms and finishes. onClick routes the four buttons to a
 * password-visibility toggle, attemptLogin, or the find-password and join screens. attemptLogin
 * runs the field checks and saves the push registration id, then checks connectivity and the '&'
 * rule before it calls getLoginFromNetwork2. onKeyDown exits only on a second back press within
 * 1000 ms, finishing every activity in the application's activityList, to which onCreate adds this
 * one.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralnevio.kfwserviceclient.Base.KFWClientApplication;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.service.KFWClueBellService;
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

public class KFWLoginActivity extends Activity implements View.OnClickListener{

    /**
     * Set to this in onCreate, so the anonymous callbacks and the timer task can pass the activity
     * as a Context.
     */
    private KFWLoginActivity activity_self;
    @ViewInject(R.id.login_phone)
    private AutoCompleteTextView atextView_phone;

    @ViewInject(R.id.login_password)
    private AutoCompleteTextView atextView_password;

    @ViewInject(R.id.login_in_button)
    private Button button_loginIn;

    @ViewInject(R.id.button_wangjimima)
    private Button button_wangjimima;

    @ViewInject(R.id.login_show)
    private ImageButton button_show;

    @ViewInject(R.id.login_join_button)
    private ImageButton button_join;

    /**
     * True while the password is shown as plain text. Each tap on login_show switches the input
     * type and icon, then flips this flag.
     */
    private Boolean bool_isShow =false;
    private long firstTime=0;              //  记录用户按下回退键时的时间。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        PushAgent.getInstance(this).onAppStart();
        // The @ViewInject fields stay null until this runs, so it must follow setContentView and
        // come before initView, which calls methods on them.
        ViewUtils.inject(this);
        activity_self =this;
        initView();

        // Registering here lets the double-back exit in onKeyDown finish this screen along with
        // every other activity in the list.
        KFWClientApplication.getInstance().activityList.add(this);

    }

    private void initView(){
        button_wangjimima.setOnClickListener(this);
        button_show.setOnClickListener(this);
        button_loginIn.setOnClickListener(this);
        button_join.setOnClickListener(this);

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
        switch (v.getId()){
            case R.id.login_show:
                // Both branches pass TYPE_CLASS_TEXT, because a text variation such as PASSWORD or
                // NORMAL only applies together with the text class.
                if (bool_isShow){
                    button_show.setImageDrawable(this.getResources().getDrawable(R.drawable.new_login_hidden));
                    //隐藏密码
                    atextView_password.setInputType(
                            InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    button_show.setImageDrawable(this.getResources().getDrawable(R.drawable.new_login_hidden_b));
                    //显示密码
                    atextView_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                }
                // Flipped only after the input type has changed, so the next tap takes the other
                // branch.
                bool_isShow =bool_isShow?false:true;
                break;
            case R.id.login_in_button:
                attemptLogin();
                break;
            case R.id.button_wangjimima:
                // The find-password screen gets two markers: the extra name "findMM", and index
                // "forget" from the bundle, which putExtras merges into the same extras.
                Intent intent = new Intent();
                intent.putExtra("name","findMM");
                intent.setClass(KFWLoginActivity.this,KFWFindMMActivity.class);
                Bundle myBundle = new Bundle();
                myBundle.putString("index", "forget");
                intent.putExtras(myBundle);
                this.startActivity(intent);
                break;
            case R.id.login_join_button:
                // The join screen is told which flow to run through the type extra "join".
                Intent intent1 = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("type", "join");
                intent1.putExtras(bundle);
                intent1.setClass(KFWLoginActivity.this,KFWJoinServiceActivity.class);
                this.startActivity(intent1);
                break;
        }
    }

    //  验证登陆
    public void attemptLogin() {
        // Clearing both errors first stops a message from a previous attempt lingering on a field
        // that is now valid.
        atextView_phone.setError(null);
        atextView_password.setError(null);

        String phone = atextView_phone.getText().toString();
        String password = atextView_password.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // The checks form an else-if chain, so only the first problem is reported, in this order:
        // empty phone, empty password, then phone format.
        if ( TextUtils.isEmpty(phone)) {
            atextView_phone.setError(getString(R.string.error_field_phone));
            focusView = atextView_phone;
            cancel = true;

        }else if ( TextUtils.isEmpty(password)) {
            atextView_password.setError(getString(R.string.error_field_password));
            focusView = atextView_password;
            cancel = true;

        }else if(!isPhoneValid(phone)){
            // An 11-character number that fails the pattern (for example 12012345678) only gets a
            // toast. cancel stays false, so the code still goes on to the network step below. Any
            // other length marks the phone field and stops.
            if (phone.length()==11){
                ToastView_custom toast = new ToastView_custom(activity_self);
                toast.showCustom(activity_self,this.getResources().getDrawable(R.drawable.error),"手机号或密码不正确");
            }else {
                atextView_phone.setError("手机号或密码不正确");
                focusView = atextView_phone;
                cancel = true;
            }

        }

        // Each branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            focusView.requestFocus();

        } else {
            //保存推送设备标识
            String device_token = KFWClientApplication.getmPushAgent().getRegistrationId();
            // The registration id is stored before the connectivity check, so it is saved even
            // when no request is sent. A null id leaves the stored value unchanged.
            if (device_token != null ) KFWModel_user.getInstance().setString_deviceToken(activity_self, device_token);

            if (KFWNetworkCenter.isConnected(KFWLoginActivity.this)){
                // A password containing '&' is refused with a toast and is never sent.
                if(password.contains("&")){
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self,this.getResources().getDrawable(R.drawable.error),"密码不能包含符号");
                }else {
                    getLoginFromNetwork2(phone,password);
                }
            }else{
                ToastView_custom toast = new ToastView_custom(activity_self);
                toast.showCustom(activity_self,this.getResources().getDrawable(R.drawable.error),"连接失败，请重试或检查网络");
            }

        }
    }

    /**
     * 判断手机号码格式
     * @param phone
     * @return
     */
    private boolean isPhoneValid(String phone) {
        // Exactly 11 digits: '1', then 3 to 9, then 9 more digits. matches() requires the whole
        // string to fit. For example, 13812345678 and 17012345678 pass, 12012345678 fails.
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(phone)) return false;
        else return phone.matches(telRegex);
    }


    //  从网络获取登陆信息,并初始化对应的信息等。
    public void getLoginFromNetwork(String string_phone, String string_password){
        //显示登录进度条
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "登录中，请稍候...");
        // Unlike getLoginFromNetwork2, this version builds its body with getLogin and stores only
        // the token and id. It also shows no toast when the request fails.
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        // The phone and password go in the POST body built by getLogin, not in the URL.
        RequestParams params = KFWNetworkCenter.getInstance().getLogin(string_phone, string_password, activity_self);

        HttpUtils http = center.getUtils();
        http.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST + "api/signup/login", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                //返回登录信息
                proDialog.dismiss();
                try {
                    // The body must be JSON with string "code" and "msg". A missing key or a
                    // non-numeric code throws, and the catch below handles it with no toast.
                    JSONObject jsonObject =new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");
                    switch (Integer.parseInt(string_code)) {
                        // Code 1 means success, with data.token and data.id. Both are read before
                        // anything is stored, so a missing key stores nothing.
                        case 1:
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String string_token = jsonData.getString("token");
                            String string_uid = jsonData.getString("id");
                            //登录成功，初始化登录信息
                            KFWModel_user.getInstance().setString_token(activity_self,string_token);
                            KFWModel_user.getInstance().setString_uid(activity_self,string_uid);

                            ToastView_custom toast = new ToastView_custom(activity_self);
                            toast.showCustom(activity_self,KFWLoginActivity.this.getResources().getDrawable(R.drawable.success),string_msg);
                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            if ( imm.hideSoftInputFromWindow(atextView_phone.getWindowToken(), 0)) {
                                imm.showSoftInput(atextView_phone, 0);
                            }
                            if ( imm.hideSoftInputFromWindow(atextView_password.getWindowToken(), 0)) {
                                imm.showSoftInput(atextView_password, 0);
                            }

                            //设置0.5 也可以直接跳转
                            TimerTask task = new TimerTask(){
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(activity_self, KFWHomeActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                            };
                            Timer timer = new Timer();
                            // The task runs on the Timer's own thread 500 ms later, which gives
                            // the success toast time to appear before the home screen replaces
                            // this one. finish() removes login from the back stack.
                            timer.schedule(task, 500);
                            //0.5 秒后执行


                            break;
                        // Any other code shows the server's msg as an error toast; the progress
                        // dialog was already dismissed above.
                        default:
                            ToastView_custom toast1 = new ToastView_custom(activity_self);
                            toast1.showCustom(activity_self,KFWLoginActivity.this.getResources().getDrawable(R.drawable.error),string_msg);
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                proDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Example: firstTime starts at 0, and a press at 5000 ms gives 5000 > 1000, so it
            // toasts and sets firstTime to 5000. A press at 5600 gives 600, which exits. A press
            // at 6200 instead gives 1200, which toasts again.
            if ((System.currentTimeMillis() - firstTime) > 1000) {// 如果两次按键时间间隔大于1000毫秒，则不退出

                firstTime = System.currentTimeMillis();// 更新firstTime
                ToastView_custom toast = new ToastView_custom(activity_self);
                toast.showCustom(activity_self,KFWLoginActivity.this.getResources().getDrawable(R.drawable.success),"再按一次将退出程序");
            }else{
                Intent intent = new Intent(this,KFWClueBellService.class);
                // The bell service is stopped before the activities close, so it does not outlive
                // the exit.
                stopService(intent);

                if (KFWClientApplication.getInstance().activityList.size()>0){
                    // This list includes this activity, since onCreate added it. The size is
                    // re-read on each pass.
                    for (int i=0; i<KFWClientApplication.getInstance().activityList.size(); i++) {
                        KFWClientApplication.getInstance().activityList.get(i).finish();
                    }
                }
                finish();
            }

            // Returning true consumes both the first and the second press, so the default back
            // handling never runs for them.
            return true;

        }

        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }


    //  从网络获取登陆信息,并初始化对应的信息等。
    public void getLoginFromNetwork2(String string_phone, String string_password){
        //显示登录进度条
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "登录中，请稍候...");

        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        // getParams builds this request's POST body from the phone and password.
        RequestParams params = KFWNetworkCenter.getInstance().getParams(string_phone, string_password, activity_self);
        HttpUtils http = center.getUtils();
        http.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST+"api/signup/login", params, new RequestCallBack<Object>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                // Prints the raw response info to standard output before parsing.
                System.out.println(objectResponseInfo);
                //返回登录信息
                proDialog.dismiss();
                try {
                    JSONObject jsonObject =new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");

                    switch (Integer.parseInt(string_code)) {
                        case 1:
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String string_token = jsonData.getString("token");
                            String string_uid = jsonData.getString("id");
                            // data.mobile is required here as well. Because all three reads come
                            // before the setters, a missing key stores nothing and ends in the
                            // catch.
                            String mobile = jsonData.getString("mobile");
                            //登录成功，初始化登录信息
                            KFWModel_user.getInstance().setString_token(activity_self,string_token);
                            KFWModel_user.getInstance().setString_uid(activity_self,string_uid);
                            KFWModel_user.getInstance().setString_userPhone(activity_self,mobile);
                            ToastView_custom toast = new ToastView_custom(activity_self);
                            toast.showCustom(activity_self,KFWLoginActivity.this.getResources().getDrawable(R.drawable.success),string_msg);
                            //隐藏键盘
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            if ( imm.hideSoftInputFromWindow(atextView_phone.getWindowToken(), 0)) {
                                imm.showSoftInput(atextView_phone, 0);
                            }
                            if ( imm.hideSoftInputFromWindow(atextView_password.getWindowToken(), 0)) {
                                imm.showSoftInput(atextView_password, 0);
                            }

                            //设置0.5 也可以直接跳转
                            TimerTask task = new TimerTask(){
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(activity_self, KFWHomeActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 500);
                            //0.5 秒后执行


                            break;
                        default:
                            ToastView_custom toast1 = new ToastView_custom(activity_self);
                            toast1.showCustom(activity_self,KFWLoginActivity.this.getResources().getDrawable(R.drawable.error),string_msg);
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows a short toast, then closes the progress dialog.
                ToastView_custom toast = new ToastView_custom(activity_self);
                toast.showCustom(activity_self,KFWLoginActivity.this.getResources().getDrawable(R.drawable.error),"失败");
                proDialog.dismiss();
            }
        });

    }
}
