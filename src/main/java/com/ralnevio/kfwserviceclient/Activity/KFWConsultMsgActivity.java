/*
 * Hosts a two-tab screen for one user: the left title swaps a basic-info fragment into conmsg_fra
 * and the right title swaps in a remarks fragment, each built anew with the userid from the
 * launching intent. The add button opens the remarks activity in add mode for that user. Touch
 * dispatch hides the soft keyboard when a press lands outside the focused EditText.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Fragment.KFWConadviceFragment;
import com.ralnevio.kfwserviceclient.Fragment.KFWConbasicFragment;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

public class KFWConsultMsgActivity extends FragmentActivity implements View.OnClickListener{
	@ViewInject(R.id.back_conmsg)private LinearLayout back_conmsg;//返回
	@ViewInject(R.id.title_conmsgl)private TextView title_conmsgl;
	@ViewInject(R.id.title_conmsgr)private TextView title_conmsgr;
	/**
	 * Public so the remarks fragment can reach the add button through its host activity.
	 */
	@ViewInject(R.id.msg_add)public LinearLayout msg_add;
	private KFWConadviceFragment adviceFragment=null;//备注
	private KFWConbasicFragment basicFragment=null;//基本信息
	private FragmentManager manager=null;
	private FragmentTransaction ftransaction=null;
	private int currentTab=0;//默认
	private int userId=0;//用户id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultmsg);
		PushAgent.getInstance(this).onAppStart();//统计用户数
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView(){
		ViewUtils.inject(this);
		back_conmsg.setOnClickListener(this);
		title_conmsgl.setOnClickListener(this);
		title_conmsgr.setOnClickListener(this);
		msg_add.setOnClickListener(this);
		// The launching intent must carry extras with "userid"; the same id is handed to every
		// fragment and to the add screen.
		userId=getIntent().getExtras().getInt("userid");
		Bundle bundle=new Bundle();
		bundle.putInt("userid", userId);
		manager=getSupportFragmentManager();
		ftransaction=manager.beginTransaction();
		basicFragment=new KFWConbasicFragment();
		basicFragment.setArguments(bundle);
		// Starts on the basic-info tab without calling settitleBg, so the initial title look comes
		// from the layout.
		ftransaction.replace(R.id.conmsg_fra, basicFragment);
		ftransaction.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_conmsg:
			finish();
			break;
		case R.id.title_conmsgl:
			currentTab=0;
			if(currentTab==0){
				// A committed FragmentTransaction cannot be reused, so every tab switch begins a
				// new one.
				ftransaction=manager.beginTransaction();
				settitleBg(0);
				adviceFragment=null;
				basicFragment=new KFWConbasicFragment();
				Bundle bundle=new Bundle();
				bundle.putInt("userid", userId);
				basicFragment.setArguments(bundle);
				ftransaction.replace(R.id.conmsg_fra, basicFragment);
				ftransaction.commit();
			}
			// The add button is hidden on the basic tab; switching to the remarks tab leaves its
			// visibility unchanged here.
			msg_add.setVisibility(View.INVISIBLE);
			break;
		case R.id.title_conmsgr:
			currentTab=1;
			if(currentTab==1){
				ftransaction=manager.beginTransaction();
				settitleBg(1);
				adviceFragment=new KFWConadviceFragment();
				basicFragment=null;
				Bundle bundle=new Bundle();
				bundle.putInt("userid", userId);
				adviceFragment.setArguments(bundle);
				ftransaction.replace(R.id.conmsg_fra, adviceFragment);
				ftransaction.commit();
			}
			break;
		case R.id.msg_add:
			Intent intent=new Intent(KFWConsultMsgActivity.this,KFWConsultRemarksActivity.class);
			Bundle bundle=new Bundle();
			// Type 3 opens the remarks activity in add mode, with tid "0" and workid 0 alongside
			// the user id.
			bundle.putInt("type", 3);//添加
			bundle.putInt("userid", userId);
			bundle.putString("tid", "0");
			bundle.putInt("workid", 0);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置点击背景
	 * @param index
	 */
	private void settitleBg(int index){
		// Index 0 styles the left title as active and the right as inactive; any other index does
		// the reverse.
		if(index==0){
			title_conmsgl.setBackgroundResource(R.drawable.con_mgstitle_radius_lw);
			title_conmsgr.setBackgroundResource(R.drawable.con_mgstitle_radius_rb);
			title_conmsgl.setTextColor(this.getResources().getColor(R.color.new_theme_color));
			title_conmsgr.setTextColor(this.getResources().getColor(R.color.color_white));
		}else{
			title_conmsgl.setBackgroundResource(R.drawable.con_mgstitle_radius_lb);
			title_conmsgr.setBackgroundResource(R.drawable.con_mgstitle_radius_rw);
			title_conmsgr.setTextColor(this.getResources().getColor(R.color.new_theme_color));
			title_conmsgl.setTextColor(this.getResources().getColor(R.color.color_white));
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean resultBoolean=false;
		// Only press-down events check the keyboard, and they still dispatch normally afterwards.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			View view=this.getCurrentFocus();
			if(isShouldHideInput(view,ev)){
				InputMethodManager in = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				if(in!=null){
					in.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			resultBoolean=super.dispatchTouchEvent(ev);
		}else{
			// Other events go to the window first and fall back to onTouchEvent when it does not
			// consume them.
			if(this.getWindow().superDispatchTouchEvent(ev)){
				resultBoolean=true;
			}else{
				resultBoolean=onTouchEvent(ev);
			}
		}
		return resultBoolean;
	}
	//判断隐藏键盘
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// For an EditText at (20,100) sized 200x50, a touch at (250,120) lies outside 20..220 by
		// 100..150 and returns true; a touch on the exact edge also counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
}
