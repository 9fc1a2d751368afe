/*
 * Shows a list of order-type filter options fetched from the server and lets the user pick one,
 * remembering the pick separately for each screen index. onCreate reads indexType from the
 * launching intent, then initView injects views and starts a GET request; a code-1 response is
 * parsed into items that feed ScreenAdapter. The adapter reads the saved key from a preferences
 * file chosen by indexType to highlight the matching row. A tap writes the chosen key and value to
 * that same file, returns them with result code 110 and closes the screen.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONObject;

public class KFWEScreeningOrderActivtiy extends Activity{
	@ViewInject(R.id.screen_list)
	private ListView screen_list;
	@ViewInject(R.id.home_order_sign)
	private ImageView home_order_sign;
	@ViewInject(R.id.home_screening)
	private LinearLayout home_screening;
	private ArrayList<KFWModel_popItem> array_screen = null;
	private ScreenAdapter adapter = null;
	private String positionid = "";
	private SharedPreferences settings = null;
	private int indexType = -1;
	private KFWHomeActivity activity = null;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screening);
		PushAgent.getInstance(this).onAppStart();
		// The launching intent must carry extras; if the key is absent, getInt returns 0, which
		// selects the first preferences file.
		indexType = getIntent().getExtras().getInt("indexType");
		initView();
	}
	private void initView(){
		// Injection must come first, because the listener below and the network callback use the
		// annotated view fields.
		ViewUtils.inject(this);
		// Tapping the surrounding container closes the screen without setting a result.
		home_screening.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		array_screen = new ArrayList<>();
		getScreenFromNetwork();
		activity = new KFWHomeActivity();
	}
	/**
	 * 获取订单类型
	 */
	public void getScreenFromNetwork(){
		// The dialog is shown before the connectivity check, so each branch must dismiss it
		// itself.
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "获取中，请稍候...");
		if (!KFWNetworkCenter.isConnected(this)) {
			proDialog.dismiss();
			ToastView_custom toast = new ToastView_custom(this);
			toast.showCustom(this,
					getResources().getDrawable(R.drawable.error),
					"连接失败,请重试或检查网络");
		} else {
			KFWNetworkCenter center = KFWNetworkCenter.getInstance();
			String string_url = KFWNetworkCenter.getInstance().getPopselectItem(this);
			HttpUtils http = center.getUtils();
			http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
				
				@Override
				public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
					try{
						proDialog.dismiss();
						// The body is expected to be a JSON object with code, msg and, on success,
						// a data array.
						JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
						String string_code = jsonObject.getString("code");
						jsonObject.getString("msg");
						// A non-numeric code throws here and is caught below; codes other than 1
						// and 11 leave the list untouched.
						switch(Integer.parseInt(string_code)){
							case 1:
								array_screen = KFWJsonToData.getPopitemWithJsonString(jsonObject.getJSONArray("data"));
								// A new adapter is built on each successful response and wraps the
								// freshly parsed list.
								adapter = new ScreenAdapter(KFWEScreeningOrderActivtiy.this, array_screen);
								screen_list.setAdapter(adapter);
								break;
							case 11:
								// 令牌失效，清除本地令牌
								KFWModel_user.getInstance().setString_token(KFWEScreeningOrderActivtiy.this, null);
								break;
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onLoading(long total ,long current,boolean isUploading) {
					
				}
				@Override
				public void onFailure(HttpException e, String s) {
					proDialog.dismiss();
				}
			});
		}
	}
	/**
	 * indexType 0 to 3 maps to files screenId1 to screenId4; for example, indexType 2 writes into
	 * screenId3. commit writes synchronously, so getView calls made afterwards read the new key.
	 */
	private void saveLastId(String position,String type){
		switch(indexType){
		case 0:
			settings = getSharedPreferences("screenId1", MODE_PRIVATE);
			break;
		case 1:
			settings = getSharedPreferences("screenId2", MODE_PRIVATE);
			break;
		case 2:
			settings = getSharedPreferences("screenId3", MODE_PRIVATE);
			break;
		case 3:
			settings = getSharedPreferences("screenId4", MODE_PRIVATE);
			break;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("position",position);
		editor.putString("type", type);
		editor.commit();
	}
	/**
	 * Inner class, so it shares the activity's indexType, settings and positionid fields.
	 */
	public class ScreenAdapter extends BaseAdapter{
		private ArrayList<KFWModel_popItem> list = null;
		private Context context = null;
		public ScreenAdapter(Context context, ArrayList<KFWModel_popItem> list){
			this.list = list;
			this.context = context;
		}
		
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mholder;
			// The saved key is reread on every row bind; with nothing saved it defaults to "0", so
			// an item whose key is "0" is highlighted.
			switch(indexType){
				case 0:
					settings = getSharedPreferences("screenId1",MODE_PRIVATE);
					positionid = settings.getString("position","0");
					break;
				case 1:
					settings = getSharedPreferences("screenId2",MODE_PRIVATE);
					positionid = settings.getString("position", "0");
					break;
				case 2:
					settings = getSharedPreferences("screenId3",MODE_PRIVATE);
					positionid = settings.getString("position", "0");
					break;
				case 3:
					settings = getSharedPreferences("screenId4",MODE_PRIVATE);
					positionid = settings.getString("position", "0");
					break;
			}
			// Recycled rows reuse their holder, which is why the highlight state is reset in both
			// branches below.
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.screen_list_item,null, false);
				mholder = new ViewHolder();
				mholder.screen_img_select = (ImageView) convertView.findViewById(R.id.screen_img_select);
				mholder.screen_text_type = (TextView) convertView.findViewById(R.id.screen_text_type);
				convertView.setTag(mholder);
			}else{
				mholder = (ViewHolder)convertView.getTag();
			}
			mholder.screen_text_type.setText(list.get(position).getString_value());
			// Matching is by the item's key string, not by its row position.
			if (positionid.equals(list.get(position).getString_key())){
				mholder.screen_img_select.setVisibility(View.VISIBLE);
				mholder.screen_text_type.setTextColor(getResources().getColor(R.color.new_theme_color));
			}else{
				mholder.screen_img_select.setVisibility(View.INVISIBLE);
				mholder.screen_text_type.setTextColor(getResources().getColor(R.color.new_text_color));
			}
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The key is saved before the refresh so rebound rows highlight the new
					// choice.
					saveLastId(list.get(position).getString_key(), list.get(position).getString_value());
					notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("orderId", list.get(position).getString_key());
					bundle.putString("orderType", list.get(position).getString_value());
					intent.putExtras(bundle);
					// The caller receives the picked key as orderId and its label as orderType
					// under result code 110.
					setResult(110,intent);
					finish();
				}
			});
			return convertView;
		}
		class ViewHolder {
			ImageView screen_img_select;
			TextView screen_text_type;
		}
	}
}
