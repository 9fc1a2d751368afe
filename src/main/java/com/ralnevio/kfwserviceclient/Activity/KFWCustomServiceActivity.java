/*
 * Shows the user's dedicated service contact and a fixed hotline, and places calls to either.
 * onCreate reads the phone, name and avatar extras before initView fills the views, substituting
 * placeholders when no name was passed. onClick then checks for a SIM card and for the placeholder
 * phone before starting a direct call. Analytics session timing is paired in onResume and onPause.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Lib.CircularImage;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class KFWCustomServiceActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.linear_call_service)private LinearLayout linear_call_service;//客服电话
	@ViewInject(R.id.linear_call_custom)private LinearLayout linear_call_custom;//专属客服电话
	@ViewInject(R.id.back_custom_service)private LinearLayout back_custom_service;//返回
	@ViewInject(R.id.textView_custom_phone)private TextView textView_custom_phone;//专属客服电话
	@ViewInject(R.id.textView_service_phone)private TextView textView_service_phone;//总部电话
	@ViewInject(R.id.textView_customName)private TextView textView_customName;//专属客服姓名
	@ViewInject(R.id.textView_customVatar)private CircularImage imageView_customAvatar;//专属客服头像
	private String customPhone="";//专属客服电话
	private String customName="";//专属客服名字
	private String customAvatar="";//专属客服头像
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customservice);
		PushAgent.getInstance(this).onAppStart();//统计用户数
		Intent intent=getIntent();
		// The launching intent must carry extras; they are read before initView because initView
		// displays them.
		Bundle bundle=intent.getExtras();
		customPhone=bundle.getString("customPhone");
		customName=bundle.getString("customName");
		customAvatar=bundle.getString("customVatar");
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView(){
		ViewUtils.inject(this);
		// A missing or empty name replaces both name and phone, and onClick later tests for this
		// exact "暂无" string.
		if(customName==null||customName.equals("")){
			customName="示例客服";
			customPhone="暂无";
		}
		textView_custom_phone.setText(customPhone);
		textView_customName.setText(customName);
		textView_service_phone.setText("400-0000-000");
		linear_call_custom.setOnClickListener(this);
		linear_call_service.setOnClickListener(this);
		back_custom_service.setOnClickListener(this);
		// The pc_custom_service drawable shows while the avatar loads and stays if loading fails.
		BitmapUtils bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.pc_custom_service);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.pc_custom_service);
		bitmapUtils.display(imageView_customAvatar, customAvatar);
	}
	/**
	 * 拨打电话
	 */
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.back_custom_service:
			finish();
			break;
		case R.id.linear_call_custom:
			// Calling is attempted only when getSimState returns true; otherwise an error toast is
			// shown.
			if(KFWTools.getSimState(KFWCustomServiceActivity.this)){//是否存在有效卡
				// Matches the placeholder set in initView, so a contact without a name produces a
				// toast instead of a call.
				if(customPhone.equals("暂无")){
					ToastView_custom toast=new ToastView_custom(KFWCustomServiceActivity.this);
					toast.showCustom(KFWCustomServiceActivity.this, this.getResources().getDrawable(R.drawable.error), "暂时没有客服电话");
				}else{
					// ACTION_CALL dials at once without the dialer's confirmation and needs the
					// CALL_PHONE permission.
					intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+customPhone));
					startActivity(intent);
				}
			}else{
				ToastView_custom toast=new ToastView_custom(KFWCustomServiceActivity.this);
				toast.showCustom(KFWCustomServiceActivity.this, this.getResources().getDrawable(R.drawable.error), "未找到sim卡，请检查");
			}
			break;
		case R.id.linear_call_service:
			if(KFWTools.getSimState(KFWCustomServiceActivity.this)){//是否存在有效卡
				// Dials the same fixed hotline number that initView displays.
				intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel://"+"400-0000-000"));
				startActivity(intent);
			}else{
				ToastView_custom toast=new ToastView_custom(KFWCustomServiceActivity.this);
				toast.showCustom(KFWCustomServiceActivity.this, this.getResources().getDrawable(R.drawable.error), "未找到sim卡，请检查");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Must be paired with MobclickAgent.onPause in onPause so the session time is measured.
	    MobclickAgent.onResume(this);       //统计时长
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
