/*
 * Lets the user pick a set of sources from a fetched list, plus one intent option from a radio
 * group, and returns both to the caller. onCreate runs initView, which reads the incoming type,
 * option index and comma-separated preselected ids, then getMindList fetches the list. On success
 * setSelSource marks the preselected items, installs the adapter and only then wires item clicks.
 * Item clicks and the select-all toggle both edit the isSelect flags of listSource and the shared
 * counters, and the adapter redraws from those flags. Saving packs the option index and the
 * selected ids under the keys it was given and finishes with result code 100.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModelSource;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFWConsultAllActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.select_all)private ToggleButton select_all;//全部
	@ViewInject(R.id.source_list)private ListView source_list;//数据源
	@ViewInject(R.id.con_group_fix)private RadioGroup con_group_fix;//对应状态数据
	@ViewInject(R.id.con_save)private TextView con_save;//确认
	@ViewInject(R.id.con_cancel)private TextView con_cancel;//取消
	@ViewInject(R.id.back_source)private LinearLayout back_source;//返回
	@ViewInject(R.id.all_source_title)private TextView all_source_title;
	@ViewInject(R.id.all_source_linear)private LinearLayout all_source_linear;//区域
	private List<KFWModelSource> listSource=null;
	private SourceAdapter adapter=null;
	/**
	 * selectCount and notCount are running tallies kept in step with the isSelect flags; the
	 * select-all toggle is checked exactly when selectCount equals the list size.
	 */
	private int selectCount=0;//选中个数
	private int notCount=0;//未选中个数
	private int pageType=0;//页面类型
	private static ProgressDialog proDialog=null;;
	private int groupCount=0;//意向总数
	private int groupSelectIndex=0;//被选中意向位置
	private String mindUrl="";
	/**
	 * Preselected ids from the "source" extra; this stays null when that extra is empty, and
	 * setSelSource then selects every fetched item.
	 */
	private String[] selectids=null;
		@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultall);
		PushAgent.getInstance(this).onAppStart();//统计用户数
		initView();
	}
	/**
	 * 初始化
	 */
	private void initView(){
		ViewUtils.inject(this);
		// Counted before pageType hides any buttons, so the checked-change listener scans every
		// child, the hidden ones included.
		groupCount=con_group_fix.getChildCount();
		Intent intent=getIntent();
		if(intent!=null){
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				pageType=bundle.getInt("type");
				// The "mind" index chooses which radio child gets checked, so it must be a valid
				// child position of con_group_fix.
				groupSelectIndex=bundle.getInt("mind");
				String sel=bundle.getString("source");
				// The "source" extra must be present: an empty string leaves selectids null, while
				// "3,7" splits into {"3","7"}.
				if(!sel.equals("")){
					selectids=sel.split(",");
				}
				((RadioButton)con_group_fix.getChildAt(groupSelectIndex)).setChecked(true);
			}
		}
		// Type 1 gives the first three buttons other drawables, hides the last two and retitles
		// the screen; other types keep the layout as inflated.
		if(pageType==1){
			con_group_fix.getChildAt(0).setBackgroundResource(R.drawable.con_sour_radiosix);
			con_group_fix.getChildAt(1).setBackgroundResource(R.drawable.con_sour_radioseven);
			con_group_fix.getChildAt(2).setBackgroundResource(R.drawable.con_sour_radioeight);
			con_group_fix.getChildAt(3).setVisibility(View.INVISIBLE);
			con_group_fix.getChildAt(4).setVisibility(View.INVISIBLE);
			all_source_title.setText("咨询产品");
		}
		select_all.setOnClickListener(this);
		back_source.setOnClickListener(this);
		con_cancel.setOnClickListener(this);
		con_save.setOnClickListener(this);
		con_group_fix.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked view id back to its child position, so save returns an index
				// rather than a view id.
				for(int i=0;i<groupCount;i++){
					if(checkedId==con_group_fix.getChildAt(i).getId()){
						groupSelectIndex=i;
					}
				}
			}
		});
		// Placeholder until the fetch finishes (or for good when it fails); select-all and save
		// before then act on this empty list through an adapter of its own.
		listSource=new ArrayList<KFWModelSource>();
		adapter=new SourceAdapter(this, listSource);
		getMindList();//获取意向列表
	}
	//监听事件
	private void setControlListener(){
		// Installed only from setSelSource, so taps on the list do nothing until the fetch
		// succeeds.
		source_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap flips one flag and moves both counters by one in opposite directions;
				// with 5 items and 4 selected, tapping the unselected one makes selectCount 5 and
				// checks select-all.
				if(listSource.get(position).isSelect()){
					listSource.get(position).setSelect(false);
					notCount++;
					selectCount--;
				}else{
					listSource.get(position).setSelect(true);
					selectCount++;
					notCount--;
				}
				if(selectCount==listSource.size()){
					select_all.setChecked(true);
				}else{
					select_all.setChecked(false);
				}
				adapter.refresh(listSource);
			}
		});
	}
	/**
	 * 选择
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_source:
			finish();
			break;
		case R.id.select_all:
			// The toggle has already changed state when the click arrives, so checked means select
			// every item and set the counters to size and 0.
			if(select_all.isChecked()){
				for(int i=0;i<listSource.size();i++){
					listSource.get(i).setSelect(true);
				}
				selectCount=listSource.size();
				notCount=0;
			}else{
				for(int i=0;i<listSource.size();i++){
					listSource.get(i).setSelect(false);
				}
				selectCount=0;
				notCount=listSource.size();
			}
			adapter.refresh(listSource);
			break;
		case R.id.con_cancel:
			finish();
			break;
		case R.id.con_save:
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("mind", groupSelectIndex);
			// Output keys match the keys read in initView, so the caller can pass them straight
			// back on the next launch.
			bundle.putString("source", getSelectIds(listSource));
			intent.putExtras(bundle);
			setResult(100, intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * 获取被选择Id
	 * @param list
	 * @return
	 */
	private String getSelectIds(List<KFWModelSource> list){
		// Joins the ids of selected items with a trailing comma and then drops it: selected ids 3
		// and 7 build "3,7," and return "3,7". A null or empty list, or no selection, returns an
		// empty string.
		String ids="";
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				if(list.get(i).isSelect()){
					ids+=list.get(i).getId()+",";
				}
			}
			if(ids.length()>1){
				ids=ids.substring(0,ids.length()-1);
			}
		}
		return ids;
	}
	
	
	
	//设置listview高度
	private void setListViewHeight(ListView listView) {
		// Sums the measured height of every row plus the dividers between rows; 3 rows of 40px
		// with a 1px divider give 40*3 + 1*2 = 122.
		ListAdapter listAdapter = listView.getAdapter(); // 得到listView对应的adapter
		if (listAdapter != null) {
			int len = listAdapter.getCount();
			int totalHeight = 0;
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + listView.getDividerHeight() * (len - 1);
			listView.setLayoutParams(params);
		}
	}
	/**
	 * 适配器
	 */
	private class SourceAdapter extends BaseAdapter{
		private Context context=null;
		private List<KFWModelSource> list=null;
		public SourceAdapter(Context context,List<KFWModelSource> list){
			this.context=context;
			this.list=list;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		//刷新视图
		public void refresh(List<KFWModelSource> newlist){
			// Swaps in the given list reference before notifying, so later getView calls read that
			// list.
			this.list=newlist;
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view=convertView;
			// Each call inflates a new row from item_list_source and fills a new holder; the
			// holder is not stored as the row's tag.
			if(true){//每次都重新创建视图
				viewHolder=new ViewHolder();
				view=getLayoutInflater().inflate(R.layout.item_list_source, null,false);
				viewHolder.textView=(TextView) view.findViewById(R.id.item_title);
				viewHolder.button=(ToggleButton) view.findViewById(R.id.item_select);
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			viewHolder.textView.setText(list.get(position).getTitle());
			// The row toggle only mirrors isSelect; selection changes go through the list's item
			// click listener.
			viewHolder.button.setChecked(list.get(position).isSelect());
			return view;
		}
		class ViewHolder{
			private TextView textView;
			private ToggleButton button;
		}
	}
	//获取客户意向列表
	private void getMindList(){
		// Kept in a static field so onResume can attach a cancel listener; the dialog is
		// cancellable, and each callback below dismisses it.
		proDialog=ProgressDialog.show(this, "", "正在获取中，请稍后...");
		proDialog.setCancelable(true);
		KFWNetworkCenter center=KFWNetworkCenter.getInstance();
		mindUrl=center.getMindUrl(this, pageType);
		KFWGetDataUtils.methodGet(mindUrl, this, this, new KFWGetDataUtils.HandleResult() {
			@Override
			public JSONObject returnData(JSONArray array) {
				proDialog.dismiss();
				all_source_linear.setVisibility(View.VISIBLE);
				// Replaces the empty placeholder list, so the placeholder's adapter no longer sees
				// the live data.
				listSource=KFWJsonToData.getConsulAll(array);
				setSelSource(listSource);
				return null;
			}
			//错误信息
			@Override
			public JSONObject returnCode(JSONObject result) {
				proDialog.dismiss();
				// Any error code hides the list area, but only code "1206" shows a message, worded
				// by pageType; a failure reading code or msg is printed and otherwise ignored.
				all_source_linear.setVisibility(View.GONE);
				try {
					String string_code=result.getString("code");
					String string_msg=result.getString("msg");
					ToastView_custom toast=new ToastView_custom(KFWConsultAllActivity.this);
					if(string_code.equals("1206")){
						if(pageType==1){
							toast.showCustom(KFWConsultAllActivity.this, "没有咨询产品哦！");
						}else{
							toast.showCustom(KFWConsultAllActivity.this, "没有意向产品哦！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			//网络问题
			@Override
			public JSONObject returnNoConnected() {
				// With no connection the dialog closes and the list area keeps its current
				// visibility.
				proDialog.dismiss();
				return null;
			}
			@Override
			public JSONObject returnData(JSONObject result) {
				proDialog.dismiss();
				return null;
			}
		});
	}
	//设置选择的内容
	private void setSelSource(List<KFWModelSource> list){
		// Runs once per successful fetch; selectCount starts from whatever initView left, which is
		// 0 on a fresh screen.
		if(selectids==null){
			selectCount=list.size();
			for(int i=0;i<list.size();i++){
				list.get(i).setSelect(true);
			}
		}else{
			for(int i=0;i<list.size();i++){
				for(int j=0;j<selectids.length;j++){
					// Each preselected string is parsed as an int and compared with the item id;
					// ids absent from the list are skipped. With selectids {"3","7"} over items 3,
					// 5 and 7, two are selected, selectCount is 2 and select-all stays unchecked.
					if(list.get(i).getId()==Integer.parseInt(selectids[j])){
						list.get(i).setSelect(true);
						selectCount++;
					}
				}
			}
		}
		if(selectCount==list.size()){
			select_all.setChecked(true);
		}else{
			select_all.setChecked(false);
		}
		// The adapter for the fetched list is created here, after the data arrives.
		adapter=new SourceAdapter(this, list);
		source_list.setAdapter(adapter);
		setControlListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(proDialog!=null){
			// Cancelling the dialog calls getUtils on the network center; the listener is attached
			// here, after onCreate has already started the fetch.
			proDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					KFWNetworkCenter center=KFWNetworkCenter.getInstance();
					center.getUtils();
				}
			});
		}
	}
}
