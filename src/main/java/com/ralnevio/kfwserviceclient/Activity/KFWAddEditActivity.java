/*
 * Lets the user write a note for one order and send it to the server, with two on/off flags for
 * notifying the user and the support side. The order id comes from the launching intent. The
 * toggles keep the flags as "1"/"0" strings, and the save button checks the text before
 * saveDescription sends a GET request built by KFWNetworkCenter. The reply's code decides the
 * outcome: 1 goes through the handler to close the screen, 11 goes to KFWTools.tokenInvalid, and
 * any other code shows the server's message.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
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

/**
 * 备注修改界面
 */
public class KFWAddEditActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	@ViewInject(R.id.back_addnote)
	private LinearLayout back_addnote;//返回按钮
	@ViewInject(R.id.add_edittext)
	private EditText add_edittext;//备注输入框
	@ViewInject(R.id.sendmsg_custom)
	private ToggleButton sendmsg_custom;//发送用户开关
	@ViewInject(R.id.sendmsg_service)
	private ToggleButton sendmsg_service;//发送客服开关
	@ViewInject(R.id.save_editbutton)
	private Button save_editbutton;//保存按钮

	private String ordersid;//订单id
	private String description;//备注内容
	private String noticeuser = "";//是否发送用户提醒
	private String noticekfw = "";//是否发送客服提醒
	private KFWAddEditActivity activity;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_edit);

		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		// The launcher must put a String extra "ordersid" in the intent. With no extras bundle
		// getExtras() returns null and this line throws.
		this.ordersid = (String) intent.getExtras().get("ordersid");//获取订单id值

		initView();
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
	 * 初始化视图函数
	 */
	private void initView(){
		// Views are injected before any listener is attached, since the fields are null until this
		// call.
		ViewUtils.inject(this);
		back_addnote.setOnClickListener(this);
		save_editbutton.setOnClickListener(this);
		sendmsg_custom.setOnCheckedChangeListener(this);
		sendmsg_service.setOnCheckedChangeListener(this);
		// Both flags start as "0" and change only when a toggle fires onCheckedChanged, so a
		// toggle the user never touches sends "0".
		noticeuser = "0";
		noticekfw = "0";
		// The activity reference is kept so the toast and token code inside anonymous callbacks
		// can receive it.
		activity = this;

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.back_addnote://返回按钮点击事件
				InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the input field's window token before finishing,
				// so it does not stay on screen over the previous activity.
				inputmanger.hideSoftInputFromWindow(add_edittext.getWindowToken(), 0);
				finish();
				break;

			case R.id.save_editbutton://保存按钮点击事件
				description = add_edittext.getText().toString();
				// Only an exactly empty string is rejected. Text made only of spaces still goes to
				// saveDescription.
				if(description.equals("") || description == null){
					ToastView_custom toast = new ToastView_custom(activity);
					toast.showCustom(activity,getResources().getDrawable(R.drawable.error),"备注内容不能为空");
				}else{
					saveDescription();
				}
				break;
		}
	}

	/**
	 * 开关按钮点击事件
	 * @param buttonView
	 * @param isChecked
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle writes only its own flag, "1" when checked and "0" when unchecked, and those
		// strings go straight into the request URL.
		switch(buttonView.getId()){
			case R.id.sendmsg_custom://发送用户提醒开关
				if(isChecked){
					noticeuser = "1";
				}else {
					noticeuser = "0";
				}
				break;
			case R.id.sendmsg_service://发送客服提醒开关
				if(isChecked){
					noticekfw = "1";
				}else {
					noticekfw = "0";
				}
				break;
		}
	}

	/**
	 * 保存备注的请求
	 */
	private void saveDescription(){
		//判断网络
		if(!KFWNetworkCenter.isConnected(KFWAddEditActivity.this)){
			// Without a connection no request is built and the progress dialog is never shown.
			ToastView_custom toast = new ToastView_custom(KFWAddEditActivity.this);
			toast.showCustom(KFWAddEditActivity.this,getResources().getDrawable(R.drawable.error), "连接失败，请重试或检查网络");
		}else {
			//保存时显示进度框
			final ProgressDialog proDialog = ProgressDialog.show(KFWAddEditActivity.this, "", "发送中，请稍候...");

			//获取网络请求单例对象
			KFWNetworkCenter center = KFWNetworkCenter.getInstance();
			//拼凑请求链接
			String string_url =  center.saveDescription(ordersid,description,noticeuser,noticekfw,KFWAddEditActivity.this);
			//异步请求数据
			HttpUtils http = center.getUtils();

			http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
				@Override
				public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
					proDialog.dismiss();
					try {
						// A missing "code" or "msg", bad JSON or a non-numeric code throws here or
						// in parseInt. That exception is caught below and only printed, so the
						// user sees no toast.
						JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
						String code = jsonObject.getString("code");
						String msg = jsonObject.getString("msg");
						//通过switch判断返回状态
						switch (Integer.parseInt(code)) {
							//保存成功
							case 1:
								// Success is routed through the handler, which finishes the
								// activity and then hides the keyboard.
								handler.sendEmptyMessage(1);
								break;
							case 11:
								//令牌失效
								KFWTools.tokenInvalid(activity);
								break;
							default:
								ToastView_custom toast = new ToastView_custom(KFWAddEditActivity.this);
								toast.showCustom(KFWAddEditActivity.this, getResources().getDrawable(R.drawable.error), msg);
								break;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(HttpException e, String s) {
					proDialog.dismiss();
					ToastView_custom toast = new ToastView_custom(KFWAddEditActivity.this);
					// A transport failure shows a fixed message, and the typed note stays in the
					// field for another try.
					toast.showCustom(KFWAddEditActivity.this, getResources().getDrawable(R.drawable.error), "保存失败");
				}
			});
		}
	}

	//处理保存成功后的消息
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		//获取消息
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 1 is acted on. Every other "what" value is ignored.
			switch(msg.what){
				//关闭界面并隐藏键盘
				case 1:
					finish();
					InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// hideSoftInputFromWindow runs right after finish(). The activity is not
					// destroyed until later, so the input field's window token can still be read.
					inputmanger.hideSoftInputFromWindow(add_edittext.getWindowToken(), 0);
					break;
				default:
					break;
			}
		}
	};


}
