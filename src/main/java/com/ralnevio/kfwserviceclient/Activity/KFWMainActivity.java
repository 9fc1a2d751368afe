/*
 * Drives the main order screen: four pages in a ViewPager, each a list inside a
 * KFWSwipeRefreshLayout, filled by paged GET requests. Every list request goes through
 * getListFromNetwork. It reads the shared fields string_tab, page_count, pop_count and currIndex,
 * and turns them into a tab index: 0–3 replaces a list, 4–7 appends to it. The same index picks
 * the adapter in reloadDataWithTag and the spinner that MyHandler stops. The header also holds a
 * business-state switch, a filter pop menu and shortcuts to the person and message centers.
 * InitViewPager must run before any list request, because it creates the arrays, adapters and
 * layouts that the callbacks touch.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_main;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainFour;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainOne;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainThree;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainTwo;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.PopMenu;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
import com.ralnevio.kfwserviceclient.Model.KFWModel_serviceInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single instance is the click listener for the header buttons and the refresh/load listener for
 * all four swipe layouts. Because of that, onRefresh and onLoad cannot tell which page fired and
 * rely on currIndex instead.
 */
public class KFWMainActivity extends Activity implements View.OnClickListener, KFWSwipeRefreshLayout.OnRefreshListener, KFWSwipeRefreshLayout.OnLoadListener {
    /**
     * Kept so the anonymous request callbacks below can reach the activity, since inside them
     * `this` is the callback object.
     */
    Activity activity_self;

	@ViewInject(R.id.main_personCenter)
	private ImageButton main_personCenter;
	@ViewInject(R.id.main_messageCenter)
	private ImageButton button_messageCenter;
	@ViewInject(R.id.main_homepop)
	private ImageButton button_pop;
	@ViewInject(R.id.main_homepop_zhu)
	private Button button_homepop_zhu;
	@ViewInject(R.id.switch_background)
	private ImageButton button_switch_back;
	@ViewInject(R.id.switch_button)
	private ImageButton button_switch;
	
	@ViewInject(R.id.textView_state)
	private TextView textView_state;
	
	/**
	 * Local copy of the business state: true means the knob is drawn in the "on" position.
	 * getUnreadCount aligns it with the server value, and changeState flips it only after the
	 * server accepts the change.
	 */
	private Boolean switch_on = true;		//营业状态开关
	/**
	 * Passed to PopMenu so the previously chosen row is marked when the menu is opened again.
	 */
	private int popselect_item = 0;			//pop选择的行标记
	/**
	 * Key of the chosen filter item, sent with every list request. It stays "0" until the user
	 * picks an item from the pop menu.
	 */
	private String pop_count = "0";			//pop选择的内容
	
	//viewpager相关
	private ArrayList<KFWModel_popItem> array_pop;
	@ViewInject(R.id.main_viewpager)
	private ViewPager pagerView_main;
	@ViewInject(R.id.main_tab_one)
	private TextView textView_one;
	@ViewInject(R.id.main_tab_two)
	private TextView textView_two;
	@ViewInject(R.id.main_tab_three)
	private TextView textView_three;
	@ViewInject(R.id.main_tab_four)
	private TextView textView_four;
	@ViewInject(R.id.main_cursor)
	private ImageView cursor;
	/**
	 * Pixel width of one tab and the cursor's step size. It is a quarter of the screen width, so a
	 * 1080px screen gives 270.
	 */
	private int move = 0;
	/**
	 * Index (0–3) of the page now shown. The cursor start position and the tab index of list
	 * requests are both derived from it.
	 */
	private int currIndex = 0;
	private List<View> listViews;//各页面
	
	private KFWAdapter_mainOne adapter_one; //listview适配器
	private KFWAdapter_mainTwo adapter_two;
	private KFWAdapter_mainThree adapter_three;
	private KFWAdapter_mainFour adapter_four;
	private ArrayList<KFWModel_order> array_one;	//新单
	private ArrayList<KFWModel_order> array_two;	//待处理
	private ArrayList<KFWModel_order> array_three;	//待上门
	private ArrayList<KFWModel_order> array_four;	//已中止
	private KFWSwipeRefreshLayout swipeRefreshLayout_one;
	private KFWSwipeRefreshLayout swipeRefreshLayout_two;
	private KFWSwipeRefreshLayout swipeRefreshLayout_three;
	private KFWSwipeRefreshLayout swipeRefreshLayout_four;
	/**
	 * One-based page number of the list request. It is reset to 1 on tab change, refresh and
	 * filter change, and increased only by onLoad.
	 */
	private int page_count = 1;
	/**
	 * Server tab key, kept in step with currIndex by onPageSelected: "assign", "doing", "service",
	 * "unusual" for pages 0–3. It starts as "assign" to match page 0.
	 */
	private String string_tab = "assign";
	
	
	/**
	 * Filled only by getPersondata, from the "data" object of its response.
	 */
	private KFWModel_serviceInfo model_serviceInfo = null;
	/**
	 * Unread message type from getMessageType, handed to the message center when it is opened.
	 */
	private int unType = 0;
	/**
	 * Created when the activity is constructed, so the setRefreshing/setLoading calls it makes run
	 * on the main thread.
	 */
	private MyHandler handler = new MyHandler();		//结束刷新/加载状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must follow setContentView so the annotated fields can find their views, and must
		// precede the listener setup below, which would otherwise hit null fields.
		ViewUtils.inject(this);
		activity_self = this;
		
		button_pop.setOnClickListener(this);
		main_personCenter.setOnClickListener(this);
		button_messageCenter.setOnClickListener(this);
		button_switch.setOnClickListener(this);
		button_switch_back.setOnClickListener(this);
		button_homepop_zhu.setOnClickListener(this);
		KFWTools.getFixSize(this);
		
		String token = KFWModel_user.getInstance().getString_token(this);
		// Without a stored token the login screen is opened and this activity finishes. The pager
		// is never built in that case, so the order lists and adapters stay null.
		if (token == null) {
			Intent intent = new Intent();
			intent.setClass(this, KFWLoginActivity.class);
			startActivityForResult(intent, 300);
			finish();
		}else {
            InitViewPager();		//初始化页面
		}
	}
	
    /**
     * Runs on every return to the foreground, so switch state, unread indicator and message type
     * reflect changes made on other screens.
     */
    public void onResume() {
    	super.onResume();
        MobclickAgent.onResume(this);
        getUnreadCount();						//未读消息
        getMessageType();						//未读消息类型
    }
    public void onPause() {
    	super.onPause();
        MobclickAgent.onPause(this);
    }
    /////////////////////////////////////////////////数据加载/////////////////////////////////////////////////////////////////
    private void getPersondata() {
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String string_url = KFWNetworkCenter.getInstance().getPersonInfo(activity_self);
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
							String string_code = jsonObject.getString("code");
							String string_msg = jsonObject.getString("msg");
							// Response protocol shared by every request in this class: code 1 is
							// success, 11 is an invalid token handed to KFWTools.tokenInvalid, and
							// anything else shows the server's msg. A non-numeric code makes
							// parseInt throw, which lands in the catch below.
							switch (Integer.parseInt(string_code)) {
								case 1:{
                                    model_serviceInfo = KFWJsonToData.getServiceInfoWithJsonString(jsonObject.getJSONObject("data"));
									BitmapUtils bitmapUtils = new BitmapUtils(KFWMainActivity.this);
									bitmapUtils.configDefaultLoadingImage(R.drawable.pc_touxiang);
									bitmapUtils.configDefaultLoadFailedImage(R.drawable.pc_touxiang);
			                        bitmapUtils.display(main_personCenter, model_serviceInfo.getAvatar());
									break;
								}
								case 11:{
									KFWTools.tokenInvalid(activity_self);
									break;
								}
								default:{
									ToastView_custom toast = new ToastView_custom(activity_self);
									toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastView_custom toast = new ToastView_custom(activity_self);
						toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
					}
				});
	}
    
    ////////////////////////////////////////////////////页面响应/////////////////////////////////////////////////////////////////////
    /*
     * 消息中心返回回调函数
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){  
        super.onActivityResult(requestCode, resultCode, data);  
        switch(requestCode)  
        {  
            case 400:{  
                if(resultCode == 30){
                	currIndex = 0;
                	pagerView_main.setCurrentItem(currIndex);
                }  
                break;  
            }  
            default: break;
        }  
    }

    /*
     * 点击事件
     */
	@Override
	public void onClick(View v) {
		// Both the main_homepop_zhu label and the main_homepop icon open the same filter menu.
		switch (v.getId()) {
			case R.id.main_homepop_zhu:{					//pop
				getPopcountFromNetwork();
				break;
			}
			case R.id.main_personCenter: {					//个人中心（主页的个人标签）
				Intent intent = new Intent();
				intent.setClass(this, KFWHomeActivity.class);
				// The person center gets fragmentType 3 as a plain extra. The message center below
				// gets fragmentType 2 plus unType in a Bundle and is started for a result with
				// code 400.
				intent.putExtra("fragmentType", 3);
				startActivity(intent);
				break;
			}
			case R.id.main_messageCenter:{					//消息中心（主页的消息标签）
				Intent intent_message = new Intent();
				intent_message.setClass(this, KFWHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("fragmentType", 2);
				bundle.putInt("xiaoXiType", unType);
				intent_message.putExtras(bundle);
				startActivityForResult(intent_message, 400);
				break;
			}
			case R.id.main_homepop:{						//pop
				getPopcountFromNetwork();
				break;
			}
			// Tapping either the knob or its background requests the opposite business state.
			case R.id.switch_button:
			case R.id.switch_background:{					//更新营业状态
                changeState();
                break;
			}
            default: break;
		}
	}
	
	/*
	 * 工作状态转换
	 */
    public void moveView(View view_move, float fromX, float toX) {
    	TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0, 0);
    	translateAnimation.setInterpolator(new LinearInterpolator());
    	translateAnimation.setDuration(100);
    	translateAnimation.setFillAfter(true);
    	view_move.startAnimation(translateAnimation);
    	// The listener is attached after startAnimation, yet it still receives the end event,
    	// because the animation runs on later frames.
    	translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (switch_on) {
					button_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_on_btn));
					textView_state.setText(getResources().getString(R.string.person_state_on));
					ToastView_custom toast = new ToastView_custom(activity_self);
					toast.showCustom(activity_self, getResources().getDrawable(R.drawable.state_on), getResources().getString(R.string.state_on));
				}else {
					button_switch.setImageDrawable(getResources().getDrawable(R.drawable.switch_off_btn));
					textView_state.setText(getResources().getString(R.string.person_state_off));
					ToastView_custom toast = new ToastView_custom(activity_self);
					toast.showCustom(activity_self, getResources().getDrawable(R.drawable.state_off), getResources().getString(R.string.state_off));
				}
			}
		});
	}
    
    ///////////////////////////////////////滑动条/////////////////////////////////////////////////////////////////////////////////
    /*
     * 初始化滑动条
     */
	private void InitViewPager() {
		// The tab width is computed only once. Example: a 720px wide screen gives move = 180, and
		// the cursor matrix is reset to the left edge.
		if (move == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			move = (dm.widthPixels / 4);
		}
		
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor.setImageMatrix(matrix);
		// A tab label only switches the page. Colors, cursor and data loading are all handled in
		// onPageSelected.
		textView_one.setOnClickListener(new MyOnClickListener(0));
		textView_two.setOnClickListener(new MyOnClickListener(1));
		textView_three.setOnClickListener(new MyOnClickListener(2));
		textView_four.setOnClickListener(new MyOnClickListener(3));
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Each page layout is inflated without a parent. Every layout holds a ListView inside a
		// KFWSwipeRefreshLayout, which are looked up below.
		View view_one = mInflater.inflate(R.layout.pageview_main_one_list, null);	//新单页用普通列表
		View view_two = mInflater.inflate(R.layout.pageview_main_two, null);
		View view_three = mInflater.inflate(R.layout.pageview_main_three, null);
		View view_four = mInflater.inflate(R.layout.pageview_main_four, null);
		
		// The lists must exist before the adapters are built. Page-1 responses later replace these
		// field references with new lists, which is why reloadDataWithTag hands the current list
		// back to the adapter.
		array_one = new ArrayList<KFWModel_order>();
		array_two = new ArrayList<KFWModel_order>();
		array_three = new ArrayList<KFWModel_order>();
		array_four = new ArrayList<KFWModel_order>();
		//新单
		ListView list_neworder = (ListView) view_one.findViewById(R.id.listView_newOrder);
		// Only the new-order adapter also receives the message-center button.
		adapter_one = new KFWAdapter_mainOne(this, R.layout.pageview_main_one, array_one,button_messageCenter);
		list_neworder.setAdapter(adapter_one);
		swipeRefreshLayout_one = (KFWSwipeRefreshLayout) view_one.findViewById(R.id.main_refresh_one);
		swipeRefreshLayout_one.setOnRefreshListener(this);
		swipeRefreshLayout_one.setOnLoadListener(this);
		swipeRefreshLayout_one.setColor(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// BOTH turns on pull-to-refresh as well as load-more, so each layout calls onRefresh and
		// onLoad on this activity.
		swipeRefreshLayout_one.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout_one.setLoadNoFull(false);
		//待处理
		ListView list_dealorder = (ListView) view_two.findViewById(R.id.listView_dealOrder);
		adapter_two = new KFWAdapter_mainTwo(this, R.layout.pageview_main_two, array_two);
		list_dealorder.setAdapter(adapter_two);
		swipeRefreshLayout_two = (KFWSwipeRefreshLayout) view_two.findViewById(R.id.main_refresh_two);
		swipeRefreshLayout_two.setOnRefreshListener(this);
		swipeRefreshLayout_two.setOnLoadListener(this);
		swipeRefreshLayout_two.setColor(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout_two.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout_two.setLoadNoFull(false);
		//待上门
		ListView list_nextorder = (ListView) view_three.findViewById(R.id.listView_nextOrder);
		adapter_three = new KFWAdapter_mainThree(this, R.layout.pageview_main_three, array_three);
		list_nextorder.setAdapter(adapter_three);
		swipeRefreshLayout_three = (KFWSwipeRefreshLayout) view_three.findViewById(R.id.main_refresh_three);
		swipeRefreshLayout_three.setOnRefreshListener(this);
		swipeRefreshLayout_three.setOnLoadListener(this);
		swipeRefreshLayout_three.setColor(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout_three.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout_three.setLoadNoFull(false);
		//已中止
		ListView list_finishorder = (ListView) view_four.findViewById(R.id.listView_finishOrder);
		adapter_four = new KFWAdapter_mainFour(this, R.layout.pageview_main_four, array_four);
		list_finishorder.setAdapter(adapter_four);
		swipeRefreshLayout_four = (KFWSwipeRefreshLayout) view_four.findViewById(R.id.main_refresh_four);
		swipeRefreshLayout_four.setOnRefreshListener(this);
		swipeRefreshLayout_four.setOnLoadListener(this);
		swipeRefreshLayout_four.setColor(android.R.color.holo_blue_light, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout_four.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
		swipeRefreshLayout_four.setLoadNoFull(false);
		
		// The order in which pages are added fixes indices 0–3. The tab listeners, string_tab
		// values, arrays, adapters and handler message codes all assume this order.
		listViews.add(view_one);
		listViews.add(view_two);
		listViews.add(view_three);
		listViews.add(view_four);
		
		// The current item is set before the change listener is attached, so no onPageSelected
		// fires at startup. The first list, page 1 of "assign", is fetched directly instead.
		pagerView_main.setAdapter(new KFWAdapter_main(listViews));
		pagerView_main.setCurrentItem(0);
		pagerView_main.setOnPageChangeListener(new MyOnPageChangeListener());
		getListFromNetwork();
	}
	
	/**
	 * `one` copies move when the listener is constructed, which works because InitViewPager sets
	 * move first. The cursor slides from one*currIndex to one*position. Example: with move 270,
	 * going from page 1 to page 3 animates from 270 to 810.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = move;
		@Override
		public void onPageSelected(int position) {
			Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
			cursor.startAnimation(animation);
			switch (position) {
				case 0:{			//新单
					// Shows the new page's spinner at once. MyHandler closes it when the request
					// answers with a message equal to this page index.
					swipeRefreshLayout_one.setRefreshing(true);
					string_tab = "assign";
					textView_one.setTextColor(getResources().getColor(R.color.color_white));
					textView_two.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_three.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_four.setTextColor(getResources().getColor(R.color.theme_select_color));
					break;
				}
				case 1:{			//待处理
					swipeRefreshLayout_two.setRefreshing(true);
					string_tab = "doing";
					textView_one.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_two.setTextColor(getResources().getColor(R.color.color_white));
					textView_three.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_four.setTextColor(getResources().getColor(R.color.theme_select_color));
					break;
				}
				case 2:{			//待上门
					swipeRefreshLayout_three.setRefreshing(true);
					string_tab = "service";
					textView_one.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_two.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_three.setTextColor(getResources().getColor(R.color.color_white));
					textView_four.setTextColor(getResources().getColor(R.color.theme_select_color));
					break;
				}
				case 3:{			//已终止
					swipeRefreshLayout_four.setRefreshing(true);
					string_tab = "unusual";
					textView_one.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_two.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_three.setTextColor(getResources().getColor(R.color.theme_select_color));
					textView_four.setTextColor(getResources().getColor(R.color.color_white));
					break;
				}
                default: break;
			}
			// currIndex must change before getListFromNetwork, because that method derives the tab
			// index from it. It stays old only while the animation above is built.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
            page_count = 1;
			getListFromNetwork();
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override
		public void onPageScrollStateChanged(int state) {}
	}
	
	/**
	 * Holds the page index a tab label switches to.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
			pagerView_main.setCurrentItem(index);
		}
	};
	
	/**
	 * After a one-second delay this reloads page 1 of whichever page currIndex names, since the
	 * listener is shared by all four layouts.
	 */
	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                page_count = 1;
				getListFromNetwork();
			}
		}, 1000);
	}
	
	@Override
	public void onLoad() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                page_count++;
				getListFromNetwork();
			}
		}, 1000);
	}
	
	/*
	 * 刷新列表推荐数据
	 */
	private void reloadDataWithTag(int tag) {
		switch (tag) {
			case 0:{			//新单
				adapter_one.reloadData(array_one);
				adapter_one.notifyDataSetChanged();
				break;
			}
			case 1:{			//待处理
				adapter_two.reloadData(array_two);
				adapter_two.notifyDataSetChanged();
				break;
			}
			case 2:{			//待上门
				adapter_three.reloadData(array_three);
				adapter_three.notifyDataSetChanged();
				break;
			}
			case 3:{			//已中止
				adapter_four.reloadData(array_four);
				adapter_four.notifyDataSetChanged();
				break;
			}
			case 4:{			//新单加载更多
				adapter_one.reloadData(array_one);
				adapter_one.notifyDataSetChanged();
				break;
			}
			case 5:{			//待处理加载更多
				adapter_two.reloadData(array_two);
				adapter_two.notifyDataSetChanged();
				break;
			}
			case 6:{			//待上门加载更多
				adapter_three.reloadData(array_three);
				adapter_three.notifyDataSetChanged();
				break;
			}
			case 7:{			//已终止加载更多
				adapter_four.reloadData(array_four);
				adapter_four.notifyDataSetChanged();
				break;
			}
            default: break;
		}
	}
	
	/**
	 * msg.what follows the tag scheme of getListFromNetwork: 0–3 ends a pull-to-refresh, 4–7 ends
	 * a load-more on the same page. Any other value is ignored.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:{
					swipeRefreshLayout_one.setRefreshing(false);
					break;
				}
				case 1:{
					swipeRefreshLayout_two.setRefreshing(false);
					break;
				}
				case 2:{
					swipeRefreshLayout_three.setRefreshing(false);
					break;
				}
				case 3:{
					swipeRefreshLayout_four.setRefreshing(false);
					break;
				}
				case 4:{
					swipeRefreshLayout_one.setLoading(false);
					break;
				}
				case 5:{
					swipeRefreshLayout_two.setLoading(false);
					break;
				}
				case 6:{
					swipeRefreshLayout_three.setLoading(false);
					break;
				}
				case 7:{
					swipeRefreshLayout_four.setLoading(false);
					break;
				}
                default: break;
			}
		}
	};
	
	 /*
     * 获取推荐列表信息
     */
	public void getListFromNetwork() {
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String string_url = KFWNetworkCenter.getInstance().getNeworderList(string_tab, String.valueOf(page_count), pop_count, activity_self);
		int currentIndex = 0;
		if (page_count == 1) {
			currentIndex = currIndex;
		}else {
			currentIndex = currIndex + 4;
		}
        final int tabIndex = currentIndex;
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
					String string_code = jsonObject.getString("code");
					String string_msg = jsonObject.getString("msg");
					switch (Integer.parseInt(string_code)) {
						case 1:{
							// An empty result clears the list only for indices 0–3. For 4–7 the
							// list is left as it was, since there is nothing to append.
							if (jsonObject.getString("datacount").equals("0")) {
								switch (tabIndex) {
                                    case 0:
                                        array_one.clear();
                                        break;
                                    case 1:
                                        array_two.clear();
                                        break;
									case 2:
										array_three.clear();
										break;
									case 3:
										array_four.clear();
										break;
                                    default: break;
								}
							}else {
                                switch (tabIndex) {
                                    case 0: {
                                        // Page 1 replaces the whole list reference with the parsed
                                        // orders.
                                        array_one = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    }
                                    case 1: {
                                        array_two = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    }
                                    case 2: {
                                        array_three = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    }
                                    case 3: {
                                        array_four = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    }
                                    case 4: {
                                        // Later pages append the parsed orders to the existing
                                        // list.
                                        ArrayList<KFWModel_order> tmp = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        array_one.addAll(tmp);
                                        break;
                                    }
                                    case 5: {
                                        ArrayList<KFWModel_order> tmp = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        array_two.addAll(tmp);
                                        break;
                                    }
                                    case 6: {
                                        ArrayList<KFWModel_order> tmp = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        array_three.addAll(tmp);
                                        break;
                                    }
                                    case 7: {
                                        ArrayList<KFWModel_order> tmp = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        array_four.addAll(tmp);
                                        break;
                                    }
                                    default: break;
                                }
							}
							// Every path below, including errors and exceptions, sends the tab
							// index to the handler, so the spinner or loading footer is always
							// stopped.
							reloadDataWithTag(tabIndex);
							handler.sendEmptyMessage(tabIndex);
							break;
						}
						case 11:{
							handler.sendEmptyMessage(tabIndex);
							// The spinner is stopped before the token handling runs.
							KFWTools.tokenInvalid(activity_self);
							break;
						}
						default:{
							ToastView_custom toast = new ToastView_custom(activity_self);
							toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
							handler.sendEmptyMessage(tabIndex);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(tabIndex);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastView_custom toast = new ToastView_custom(activity_self);
				toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "请求失败");
				handler.sendEmptyMessage(tabIndex);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}
		});
	}
	
	/*
     * 获取pop数据
     */
	public void getPopcountFromNetwork() {
		final ProgressDialog proDialog = ProgressDialog.show(this, "", "获取中，请稍候...");
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String string_url = KFWNetworkCenter.getInstance().getPopselectItem(activity_self);
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {

			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
				try {
					proDialog.dismiss();
					JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
					String string_code = jsonObject.getString("code");
					String string_msg = jsonObject.getString("msg");
					switch (Integer.parseInt(string_code)) {
						case 1:{
							array_pop = KFWJsonToData.getPopitemWithJsonString(jsonObject.getJSONArray("data"));
							final PopMenu popMenu = new PopMenu(activity_self, popselect_item,button_pop);
							popMenu.addItems(array_pop);
							popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
								@Override
								public void onItemClick(int index) {
									// Stores the chosen row, sends its key as the filter and shows
									// its label. Row 0 shows the myOrder string instead. Page 1 of
									// the current tab is then fetched with the new filter.
									popselect_item = index;
									KFWModel_popItem model_popItem = array_pop.get(index);
									pop_count = model_popItem.getString_key();
									button_homepop_zhu.setText(model_popItem.getString_value());
									if (index == 0) {
										button_homepop_zhu.setText(activity_self.getResources().getString(R.string.myOrder));
									}
									page_count = 1;
									getListFromNetwork();
								}
							});
							popMenu.showAsDropDown(textView_two);
							button_pop.setImageDrawable(getResources().getDrawable(R.drawable.main_page_select));
							break;
						}
						case 11:{
							KFWTools.tokenInvalid(activity_self);
							break;
						}
						default:{
							ToastView_custom toast = new ToastView_custom(activity_self);
							toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				proDialog.dismiss();
				ToastView_custom toast = new ToastView_custom(activity_self);
				toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "请求失败");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {}
		});
	}
	
	/**
	 * Asks the server to start the given order. On success it reloads the current tab with the
	 * current page_count and opens the order detail, passing orderId as a serializable extra.
	 */
	public void startOrder(final String orderid) {
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String string_url = KFWNetworkCenter.getInstance().startOrder(orderid, activity_self);
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
							String string_code = jsonObject.getString("code");
							String string_msg = jsonObject.getString("msg");
							switch (Integer.parseInt(string_code)) {
								case 1:{
									getListFromNetwork();
					        		Bundle bundle = new Bundle();
					        		bundle.putSerializable("orderId", orderid);
									Intent intent_start = new Intent();
									intent_start.putExtras(bundle);
									intent_start.setClass(activity_self, KFWOrderDetailActivity.class);
									startActivity(intent_start);
									break;
								}
								case 11:{
									KFWTools.tokenInvalid(activity_self);
									break;
								}
								default:{
									ToastView_custom toast = new ToastView_custom(activity_self);
									toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastView_custom toast = new ToastView_custom(activity_self);
						toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "请求失败");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {}
				});
	}
	
	/**
	 * Reads both the business state and the unread count in one request. Code 11 is handled, but
	 * other non-1 codes are dropped without a toast.
	 */
	public void getUnreadCount() {
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String string_url = KFWNetworkCenter.getInstance().getUnreadCount(activity_self);
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
							String string_code = jsonObject.getString("code");
							// The value is not used. Still, getString throws when "msg" is
							// missing, so such a response ends in the catch block.
							jsonObject.getString("msg");
							switch (Integer.parseInt(string_code)) {
								case 1:{
									JSONObject data = jsonObject.getJSONObject("data");
									// canordersstate "1" means off. The knob is animated only when
									// the local state differs, so repeated resumes do not replay
									// the animation and toast.
									if (data.getString("canordersstate").equals("1")) {
										if (switch_on) {
											moveView(button_switch, 0, -72);
											switch_on = false;
										}
									}else {
										if (!switch_on) {
											moveView(button_switch, -72, 0);
											switch_on = true;
										}
									}
									// Any count other than "0" switches to the notification icon
									// with the unread mark.
									if (data.getString("unreadcount").equals("0")) {
										button_messageCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_notify));
									}else {
										button_messageCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_notify_message));
									}
									break;
								}
								case 11:{
									KFWTools.tokenInvalid(activity_self);
									break;
								}
                                default: break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastView_custom toast = new ToastView_custom(activity_self);
						toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "请求失败");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {}
				});
		
	}
	
	/**
	 * Sends the state to switch to. While on it sends "1", the same value getUnreadCount reads as
	 * off; while off it sends "2". The knob moves and switch_on flips only on code 1, so a failed
	 * request leaves the switch as it was.
	 */
	public void changeState() {
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String state;
		if (switch_on) {
			state = "1";
		}else {
			state = "2";
		}
		String string_url = KFWNetworkCenter.getInstance().updateState(state, activity_self);
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
							String string_code = jsonObject.getString("code");
							String string_msg = jsonObject.getString("msg");
							switch (Integer.parseInt(string_code)) {
								case 1:{
									if (switch_on) {
										moveView(button_switch, 0, -72);
									}else {
										moveView(button_switch, -72, 0);
									}
									switch_on = !switch_on;
									break;
								}
								case 11:{
									KFWTools.tokenInvalid(activity_self);
									break;
								}
								default:{
									ToastView_custom toast = new ToastView_custom(activity_self);
									toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastView_custom toast = new ToastView_custom(activity_self);
						toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "请求失败");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {}
				});
	}
	
	/**
	 * Stores the unread type as an int in unType, for the next message-center launch. A
	 * non-numeric value throws in parseInt and leaves unType unchanged.
	 */
	public void getMessageType() {
		KFWNetworkCenter network = KFWNetworkCenter.getInstance();
		String string_url = KFWNetworkCenter.getInstance().getMessageType(activity_self);
		HttpUtils http = network.getUtils();
		http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
							String string_code = jsonObject.getString("code");
							String string_msg = jsonObject.getString("msg");
							switch (Integer.parseInt(string_code)) {
								case 1:{
									unType = Integer.parseInt(jsonObject.getString("unreadtype"));
									break;
								}
								case 11:{
									KFWTools.tokenInvalid(activity_self);
									break;
								}
								default:{
									ToastView_custom toast = new ToastView_custom(activity_self);
									// This branch shows the server msg with the success icon
									// instead of the error icon.
									toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						ToastView_custom toast = new ToastView_custom(activity_self);
						toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {}
				});
	}
	
	
	/**
	 * Time of the last back press that showed the exit hint. The starting 0 makes the first press
	 * always show the hint.
	 */
	private long firstTime = 0;
	/**
	 * Double back press to exit: a second press within 1000 ms finishes the activity. Example: a
	 * press at t=5000 sets firstTime; a press at 5600 is 600 ms later and finishes; a press at
	 * 6200 is 1200 ms later and shows the hint again. Back is always consumed, and other keys go
	 * to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - firstTime > 1000) {
				firstTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			}else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
