/*
 * Shows one client's basic details and lets the user edit and save a few of them. onCreateView
 * injects the views and calls initView, which reads the "userid" argument and starts getMsgData. A
 * successful reply is parsed into curClients and written to the views by setUiData, which also
 * leaves the form read-only. The edit button switches between read-only and editing through
 * setEditState and the isReadOnly flag. A click while editing builds newClients from the views
 * with getUiData and, if it differs from curClients, posts it with setEditData, whose success
 * copies the edited fields back into curClients.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.CustomView.WrapsControlView;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModelClients;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：客户基本信息界面
 */
public class KFWConbasicFragment extends Fragment implements View.OnClickListener
{
	@ViewInject(R.id.basic_name)
	private TextView basic_name;
	@ViewInject(R.id.basic_phone_state)
	private TextView basic_phone_state;
	@ViewInject(R.id.basic_qq)
	private TextView basic_qq;
	@ViewInject(R.id.basic_weixin)
	private TextView basic_weixin;
	@ViewInject(R.id.basic_email)
	private TextView basic_email;
	@ViewInject(R.id.basic_state)
	private TextView basic_state;
	//产品
	@ViewInject(R.id.pro_tab)
	private WrapsControlView pro_tab;
	@ViewInject(R.id.pro_display_tab)
	private ViewGroup container = null;
	//手机
	@ViewInject(R.id.basic_phone)
	private TextView basic_phone;
	@ViewInject(R.id.basic_company)
	private TextView basic_company;
	@ViewInject(R.id.basic_source)
	private TextView basic_source;
	@ViewInject(R.id.basic_noticetime)
	private TextView basic_noticetime;
	@ViewInject(R.id.basic_updatetime)
	private TextView basic_updatetime;
	@ViewInject(R.id.msg_edit_btn)
	private TextView msg_edit_btn;
	/**
	 * msgCall and msg_call are injected from the same view id, so they refer to one button:
	 * msgCall gets the click listener and msg_call has its visibility switched in setEditState.
	 */
	@ViewInject(R.id.msg_call)
	private ImageView msgCall;
	@ViewInject(R.id.msg_call)
	private ImageView msg_call;

	
	/**
	 * Static, so it is shared by every instance of this fragment; each request puts a new dialog
	 * here, and the callbacks dismiss whichever dialog the field holds when they run.
	 */
	private static ProgressDialog proDialog = null;//网络请求进度条

	/**
	 * Stays 0 when the fragment has no arguments, and that 0 is then passed to the URL builder.
	 */
	private int userId = 0;
	/**
	 * Set from the loaded mobile number in setUiData; before a load succeeds the dial intent gets
	 * "tel:" with no number.
	 */
	private String userPhone = "";
	private List<String> addLists = null;
	private boolean isReadOnly = true;//判断是否可编辑
	/**
	 * Rebuilt from the views by getUiData on every save click; setEditData copies its editable
	 * fields into curClients when the post succeeds.
	 */
	private KFWModelClients newClients = null;//编辑后的客户信息
	/**
	 * Null until the first load succeeds; getUiData reads from it, so it must be set before a
	 * save.
	 */
	private KFWModelClients curClients = null;//当前的客户信息
	
	/**
	 * Reused by both requests: it holds the GET URL after getMsgData and the POST URL after
	 * setEditData.
	 */
	private String urlData = "";//网络请求数据

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.view_con_basicmsg, container, false);
		ViewUtils.inject(this, rootView);
		msgCall.setOnClickListener(this);
		
		initView();
		return rootView;
	}
	
	private void initView()
	{
		// 获取当前用户id
		Bundle bundle = getArguments();
		if (bundle != null) {
			userId = bundle.getInt("userid");
		}
		
		msg_edit_btn.setOnClickListener(this);
		
		// The views are injected before this call, so the reply callback can fill them.
		getMsgData();
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.msg_edit_btn:
				// 客户资料还没有取到（请求失败或未返回）时不能编辑
				if (curClients == null) {
					break;
				}
				// isReadOnly is true while the form is read-only and the button shows 编辑, and
				// false while editing is on and the button shows 保存. So a click while it is false
				// is a save.
				if (isReadOnly == false) {
					getUiData();//获取输入框中的数据
					// The result depends on KFWModelClients.equals; when it reports equal, only
					// the toast is shown and nothing is sent.
					if (curClients.equals(newClients)) {
						ToastView_custom toast = new ToastView_custom(getActivity());//判断数据没有修改，不能提交无效数据
		    		    toast.showCustom(getActivity(), "您没有做任何更改哦！");
		    		}
		    		else {
		    			
		    			// The post runs asynchronously; the next line returns the form to
		    			// read-only without waiting for the reply.
		    			setEditData(newClients);//将修改的数据传输到服务器
		    		}
				}
				// Passing the flag switches the mode: true (read-only) calls setEditState(true)
				// and enables editing, while false (a save click) calls setEditState(false) and
				// locks the form again.
				setEditState(isReadOnly);
				break;
			case R.id.msg_call:
				Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Uri data = Uri.parse("tel:" + userPhone); 
                intent.setData(data);
                getActivity().startActivity(intent);
				break;
		}
	}
	
	//获取图片大小
	private int getTextHeight()
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills the size fields in opts and allocates no pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.con_remarks_close, opts);
		opts.inSampleSize = 1;
		opts.inJustDecodeBounds = false;
		// The second pass decodes the full bitmap at sample size 1, and the height it leaves in
		// opts becomes the height of every product tag.
		BitmapFactory.decodeResource(getResources(), R.drawable.con_remarks_close, opts);
		int outWidth = opts.outWidth;
		int height = opts.outHeight;
		
		return height;
	}
	
	//设置产品标签
	private void setAddView(List<String> list)
	{
		int textHeight = getTextHeight();
		// One TextView per string, appended to pro_tab in list order; existing children stay in
		// place.
		for (int i = 0; i < list.size(); i ++) {
			TextView childView = new TextView(getActivity());
			childView.setText(list.get(i));
			childView.setHeight(textHeight);
			childView.setTextSize(13);
			childView.setGravity(Gravity.CENTER);
			childView.setTextColor(getResources().getColor(R.color.kfw_color_a));
			childView.setBackgroundResource(R.drawable.text_border_line2);
			
			pro_tab.addView(childView);
		}
	}
	
	//获取客户信息
	private void getMsgData()
	{
		//显示进度条dialog
		proDialog = ProgressDialog.show(getActivity(), "", "正在获取数据，请稍候...");
		proDialog.setCancelable(true);
		
		KFWNetworkCenter netCenter = KFWNetworkCenter.getInstance();
		urlData = netCenter.getConsulMsgUrl(getActivity(),userId);
		
		KFWGetDataUtils.methodGet(urlData, getActivity(), getActivity(), new KFWGetDataUtils.HandleResult() {
			@Override
			public JSONObject returnData(JSONObject jObj) {
				proDialog.dismiss();
				curClients = KFWJsonToData.getConsulList(jObj);
				
				setUiData(curClients);
				return null;
			}

			@Override
			public JSONObject returnData(JSONArray jArr) {
				// Array replies, error codes and lost connections only close the dialog, leaving
				// curClients null and the views unfilled.
				proDialog.dismiss();
				return null;
			}

			@Override
			public JSONObject returnCode(JSONObject jObj) {
				proDialog.dismiss();
				return null;
			}

			@Override
			public JSONObject returnNoConnected() {
				proDialog.dismiss();
				return null;
			}
		});
	}
	
	//初始化ui界面
	private void setUiData(KFWModelClients clients)
	{
		// Tags are built only when the product list has entries; a null or empty list leaves
		// pro_tab as inflated.
		if (clients.getListprod() != null && clients.getListprod().size() > 0) {
			setAddView(clients.getListprod());//显示产品标签
		}
		
		basic_name.setText(clients.getRealName());
		basic_phone.setText(clients.getMobile());
		
		// Type 1 is shown as registered; any other value, including 0, shows unregistered.
		if (clients.getType() == 1) {
			basic_phone_state.setText("已注册");//用户是否注册
		}
		else {
			basic_phone_state.setText("未注册");
		}
		basic_qq.setText(clients.getQq());
		basic_weixin.setText(clients.getWeixin());
		basic_email.setText(clients.getEmail());
		basic_company.setText(clients.getCompany());
		basic_source.setText(clients.getSharetype());//分享类型
		basic_noticetime.setText(clients.getNoticetime());//通知时间
		basic_updatetime.setText(clients.getUpdatetime());
		basic_state.setText(clients.getStatetitle());
		
		userPhone = clients.getMobile();
		// Ends in read-only mode, which sets isReadOnly true and shows the call button.
		setEditState(false);//设置不可编辑
	}
	
	//从Ui界面中读取数据生成客户信息
	private KFWModelClients getUiData()
	{
		newClients = new KFWModelClients();
		// Only these six values come from the views; setEditState never makes basic_phone
		// focusable, so its text is the loaded number.
		newClients.setRealName(basic_name.getText().toString());
		newClients.setMobile(basic_phone.getText().toString());
		newClients.setQq(basic_qq.getText().toString());
		newClients.setWeixin(basic_weixin.getText().toString());
		newClients.setEmail(basic_email.getText().toString());
		newClients.setCompany(basic_company.getText().toString());
		
		// The remaining fields are copied from curClients, so only the six view values can make
		// the two models differ.
		newClients.setUserId(curClients.getUserId());
		newClients.setType(curClients.getType());
		newClients.setSharetype(curClients.getSharetype());
		newClients.setStatetitle(curClients.getStatetitle());
		newClients.setState(curClients.getState());
		newClients.setUpdatetime(curClients.getUpdatetime());
		newClients.setNoticetime(curClients.getNoticetime());
		newClients.setListprod(curClients.getListprod());
		
		return newClients;
	}
	
	//设置界面是否处于可编辑状态
	private void setEditState(boolean isEdit)
	{
		// Only name, QQ, WeChat, email and company are toggled; phone and the other labels stay
		// fixed in both modes.
		basic_name.setFocusable(isEdit);
		basic_qq.setFocusable(isEdit);
		basic_weixin.setFocusable(isEdit);
		basic_email.setFocusable(isEdit);
		basic_company.setFocusable(isEdit);
		basic_name.setFocusableInTouchMode(isEdit);
		basic_qq.setFocusableInTouchMode(isEdit);
		basic_weixin.setFocusableInTouchMode(isEdit);
		basic_email.setFocusableInTouchMode(isEdit);
		basic_company.setFocusableInTouchMode(isEdit);
		// isReadOnly is always set to the inverse of isEdit here, which is what lets onClick pass
		// it straight back to toggle.
		if (isEdit == true) {
			msg_call.setVisibility(View.GONE);
			msg_edit_btn.setText("保存");
			isReadOnly = false;
		}
		else {
			msg_call.setVisibility(View.VISIBLE);
			msg_edit_btn.setText("编辑");
			isReadOnly = true;
		}
	}
	
	//调用客户信息修改接口
	private void setEditData(KFWModelClients clients)
	{
		//显示进度条dialog
		proDialog = ProgressDialog.show(getActivity(), "", "正在提交，请稍候...");
		proDialog.setCancelable(true);
		
		KFWNetworkCenter netCenter = KFWNetworkCenter.getInstance();
		RequestParams params = netCenter.setEditConsulMsgParams(getActivity(), clients);
		
		urlData = netCenter.setEditConsulMsgUrl(1);
		KFWGetDataUtils.methodPost(urlData, params, getActivity(), getActivity(), new KFWGetDataUtils.HandleResult() {
			@Override
			public JSONObject returnData(JSONObject jObj) {
				proDialog.dismiss();

				// Only the six edited fields are copied back, so the next save is compared against
				// what was posted; the other outcomes below leave curClients unchanged even though
				// the views keep the edited text.
				curClients.setRealName(newClients.getRealName());
				curClients.setMobile(newClients.getMobile());
				curClients.setQq(newClients.getQq());
				curClients.setWeixin(newClients.getWeixin());
				curClients.setEmail(newClients.getEmail());
				curClients.setCompany(newClients.getCompany());
				
				return null;
			}

			@Override
			public JSONObject returnData(JSONArray jArr) {
				proDialog.dismiss();
				return null;
			}

			@Override
			public JSONObject returnCode(JSONObject jObj) {
				proDialog.dismiss();
				return null;
			}

			@Override
			public JSONObject returnNoConnected() {
				proDialog.dismiss();
				return null;
			}
		});
	}

}
