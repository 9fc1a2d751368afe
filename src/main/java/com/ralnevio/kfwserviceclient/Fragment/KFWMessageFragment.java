package com.ralnevio.kfwserviceclient.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_main;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_messagePerson;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_messageSystem;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.PopMenu;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messagePerson;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息Fragment，展示动态消息和系统通知
 */
public class KFWMessageFragment extends Fragment implements KFWSwipeRefreshLayout.OnRefreshListener,KFWSwipeRefreshLayout.OnLoadListener{

    /**
     * Views marked with ViewInject are filled by ViewUtils.inject in onCreateView, so they are
     * null before that call.
     */
    @ViewInject(R.id.message_selectbutton) private ImageButton message_selectbutton;
    @ViewInject(R.id.message_tab_dongtai) private RelativeLayout message_tab_dongtai;
    @ViewInject(R.id.message_tab_xitong) private RelativeLayout message_tab_xitong;
    @ViewInject(R.id.message_tab_viewpager) private ViewPager message_tab_viewpager;
    @ViewInject(R.id.mc_cursor) private ImageView cursor;
    @ViewInject(R.id.msg_text_dongtai)private TextView msg_text_dongtai;
    @ViewInject(R.id.msg_text_tongzhi)private TextView msg_text_tongzhi;
    @ViewInject(R.id.unstate_dongtai) private ImageView unstate_dongtai;
    @ViewInject(R.id.unstate_mc_xitong) public ImageView unstate_mc_xitong;
    /**
     * Index of the visible tab: 0 is the dynamic (person) list and 1 is the system list. The fetch
     * methods and the handler both read it to pick which refresh layout to update.
     */
    public int currIndex = 0;// 当前页卡编号
    private List<View> listViews;// Tab页面列表
    private ListView listView_person,listView_system;//系统、个人listview
    private ImageView null_perdata,null_sysdata;//空数据显示
    private KFWSwipeRefreshLayout swipeRefreshLayout_person,swipeRefreshLayout_system,nulldata_refreshperson,nulldata_refreshsystem;//个人、系统刷新

    /**
     * Holds only the latest page returned by the server. allarray_person accumulates every page
     * and is the list the adapter displays.
     */
    private ArrayList<KFWModel_messagePerson> array_person;
    private ArrayList<KFWModel_messagePerson> allarray_person = null;
    private ArrayList<KFWModel_messageSystem> allarray_system = null;
    private ArrayList<KFWModel_messageSystem> array_system;
    private KFWAdapter_messagePerson adapter_person;//个人消息列表适配器
    private KFWAdapter_messageSystem adapter_system;//系统消息列表适配器

    /**
     * Nothing in this class reads or writes tabpage.
     */
    private int tabpage = 1;
    /**
     * Half the screen width in pixels, one tab's width, used to slide the cursor. On a
     * 1080-pixel-wide display this is 540, so moving from tab 0 to tab 1 translates the cursor
     * from 0 to 540.
     */
    int halfScreenWidth;
    /**
     * Static, so the value is shared by every instance of this fragment and survives the fragment
     * being recreated. Each refresh path resets it to 1 before fetching, onLoad increments it, and
     * a failed request steps it back.
     */
    public static int page = 1;    //加载第几页数据
    private int xiaoXiType =0;//初始显示的消息页卡

    private KFWHomeActivity activity;
    /**
     * Loaded from the "msgstate" preferences in initMCView, defaulting to "0" (unread only) when
     * nothing is saved.
     */
    public String read_state = new String();// 动态消息筛选状态(0->未读、1->全部)
    private String read_state2 = "";// 系统消息筛选状态(0->未读、1->全部)
    /**
     * After the first successful unread-count response, getMessageType sets this to 0. Later
     * responses then leave the current tab alone instead of jumping again.
     */
    private int unreadtype = -1;//是否已按未读消息切换过页卡(-1->未切换)
    /**
     * Set to 1 or 2 just before markDataReaded sends it, and set back to -1 once the server
     * accepts the request.
     */
    public int type = -1;    //修改消息未读状态不传或1->动态、2->系统
    /**
     * Created during field initialisation, which happens on the main thread, so handleMessage runs
     * there. Network callbacks post message codes here instead of touching views directly.
     */
    private MyHandler handler = new MyHandler();

    /**
     * Unread counts from the last getMessageType response. They stay 0 until that response
     * arrives, so the checks in InitViewPager see 0 on first creation.
     */
    private int unDongType = 0;//动态未读消息
    private int unSysType = 0;//系统未读消息

    /**
     * Optional. onCreateView falls back to the hosting KFWHomeActivity if this was never called
     * (a fragment restored with its screen).
     */
    public void setActivityContext(KFWHomeActivity myactivity){
        activity = myactivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.message_fragment,container,false);
        ViewUtils.inject(this,root);

        Bundle bundle =getArguments();
        // The "xiaoXiType" argument picks the starting tab. Without it, the tab defaults to 0.
        if(bundle != null && bundle.containsKey("xiaoXiType")){
            xiaoXiType = bundle.getInt("xiaoXiType");
            unreadtype = 0;// 已指定页卡，不再按未读切换
        }
        System.out.println("+++++++++++++++ fragment"+ xiaoXiType);
        currIndex = xiaoXiType;

        // The network URL builders and toasts use this reference, so it must not be null when a
        // request is sent.
        if (activity==null){
            activity = (KFWHomeActivity) getActivity();
        }

        initMCView();
        return root;
    }
    //init data
    private void initMCView(){
        //读取保存的阅读状态
        SharedPreferences pref = this.getActivity().getSharedPreferences("msgstate", Context.MODE_PRIVATE);
        // Each tab keeps its own filter state: state1 for dynamic, state2 for system. Both are
        // written together, so changing one tab's filter rewrites the saved value of the other
        // unchanged.
        read_state = pref.getString("state1", "0");
        read_state2 = pref.getString("state2", "0");
        message_selectbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未读消息的显示控件
                PopMenu popMenu = new PopMenu(KFWMessageFragment.this.getActivity(),1);
                popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
                    @Override
                    public void onItemClick(int tag) {
                        // Menu tags: 0 marks everything read on the current tab, 1 shows all
                        // messages, and 2 shows unread only. Each one restarts from page 1.
                        switch (tag){
                            case 0://将所有未读消息标记为已读
                                page = 1;
                                if (currIndex == 0){
                                    // type tells the server which category to mark: 1 is dynamic
                                    // and 2 is system. It must be set before markDataReaded builds
                                    // its URL.
                                    type = 1;
                                    swipeRefreshLayout_person.setRefreshing(true);
                                    markDataReaded();
                                }else if(currIndex == 1){
                                    type = 2;
                                    swipeRefreshLayout_system.setRefreshing(true);
                                    markDataReaded();
                                }
                                break;
                            case 1://全部消息
                                page = 1;
                                if (currIndex ==0){
                                    swipeRefreshLayout_person.setRefreshing(true);
                                    read_state = "1";
                                    getDongTaiMessage();
                                }else if (currIndex == 1){
                                    swipeRefreshLayout_system.setRefreshing(true);
                                    read_state2 ="1";
                                    getSystemMessage();
                                }
                                // The filter choice is saved so the next initMCView restores it.
                                SharedPreferences pref = KFWMessageFragment.this.getActivity().getSharedPreferences("msgstate", Context.MODE_PRIVATE);
                                SharedPreferences.Editor setting = pref.edit();
                                setting.putString("state1",read_state);
                                setting.putString("state2",read_state2);
                                setting.commit();
                                break;
                            case 2://未读消息
                                page = 1;
                                if (currIndex ==0){
                                    swipeRefreshLayout_person.setRefreshing(true);
                                    read_state = "0";
                                    getDongTaiMessage();
                                }else if (currIndex == 1){
                                    swipeRefreshLayout_system.setRefreshing(true);
                                    read_state2 = "0";
                                    getSystemMessage();
                                }
                                SharedPreferences pref2 = KFWMessageFragment.this.getActivity().getSharedPreferences("msgstate", Context.MODE_PRIVATE);
                                SharedPreferences.Editor setting2 = pref2.edit();
                                setting2.putString("state1",read_state);
                                setting2.putString("state2",read_state2);
                                setting2.commit();
                                break;
                        }
                    }
                });
                popMenu.showAsDropDown(v,1);
            }
        });
        InitViewPager();
    }

    // init viewpager
    private void InitViewPager() {

        // Starts the cursor at x = 0, under the first tab. onPageSelected animates it from there.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置

        // Only takes effect if the unread counts are already non-zero. When the fragment is first
        // built they are still 0.
        if (unDongType>0){
            currIndex =0;
        }else if (unSysType>0){
            currIndex =1;
        }
        message_tab_dongtai.setOnClickListener(new MyOnClickListener(0));
        message_tab_xitong.setOnClickListener(new MyOnClickListener(1));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The cursor offset assumes exactly two tabs of equal width.
        halfScreenWidth = dm.widthPixels / 2;

        // 将要分页显示的View装入数组中
        listViews = new ArrayList<>();
        View view_person = View.inflate(getActivity(), R.layout.pageview_message_person, null);//动态消息
        View view_system = View.inflate(getActivity(), R.layout.pageview_message_system, null);//系统消息
        allarray_person =new ArrayList<>();
        allarray_system =new ArrayList<>();

        //个人消息
        nulldata_refreshperson = (KFWSwipeRefreshLayout) view_person.findViewById(R.id.nulldata_refreshperson);
        // The placeholder layout shown when a list is empty is also a refresh layout, so the user
        // can still pull it to reload.
        nulldata_refreshperson.setColor(R.color.new_theme_color,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        nulldata_refreshperson.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        nulldata_refreshperson.setLoadNoFull(false);
        nulldata_refreshperson.setOnRefreshListener(this);
        nulldata_refreshperson.setOnLoadListener(this);
        // The spinner is shown immediately. It is cleared when the handler processes message 3 or
        // 5, or when the connectivity check fails.
        nulldata_refreshperson.setRefreshing(true);

        listView_person = (ListView)view_person.findViewById(R.id.listView_person);
        null_perdata = (ImageView)view_person.findViewById(R.id.null_perdata);

        swipeRefreshLayout_person = (KFWSwipeRefreshLayout)view_person.findViewById(R.id.person_refresh);
        swipeRefreshLayout_person.setColor(R.color.new_theme_color,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout_person.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout_person.setLoadNoFull(false);
        swipeRefreshLayout_person.setOnRefreshListener(this);
        swipeRefreshLayout_person.setOnLoadListener(this);
        swipeRefreshLayout_person.setRefreshing(true);

        //系统消息
        nulldata_refreshsystem = (KFWSwipeRefreshLayout) view_system.findViewById(R.id.nulldata_refreshsystem);
        nulldata_refreshsystem.setColor(R.color.new_theme_color,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        nulldata_refreshsystem.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        nulldata_refreshsystem.setLoadNoFull(false);
        nulldata_refreshsystem.setOnRefreshListener(this);
        nulldata_refreshsystem.setOnLoadListener(this);

        null_sysdata = (ImageView)view_system.findViewById(R.id.null_sysdata);
        listView_system = (ListView)view_system.findViewById(R.id.listView_system);
        swipeRefreshLayout_system = (KFWSwipeRefreshLayout)view_system.findViewById(R.id.system_refresh);
        swipeRefreshLayout_system.setColor(R.color.new_theme_color,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout_system.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout_system.setLoadNoFull(false);
        swipeRefreshLayout_system.setOnRefreshListener(this);
        swipeRefreshLayout_system.setOnLoadListener(this);

        listViews.add(view_person);
        listViews.add(view_system);
        // Page order must match the tab indices: view_person is 0 and view_system is 1.
        message_tab_viewpager.setAdapter(new KFWAdapter_main(listViews));
        message_tab_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
        message_tab_viewpager.setCurrentItem(currIndex);
    }

    //刷新数据
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page of the visible tab and refreshes the unread badges.
        page = 1;
        if (currIndex ==0){
            swipeRefreshLayout_person.setRefreshing(true);
            getDongTaiMessage();
        }else if (currIndex==1){
            swipeRefreshLayout_system.setRefreshing(true);
            getSystemMessage();
        }
        getMessageType();

    }

    // 1、动态消息获取
    public void getDongTaiMessage(){

        // When offline, no request is sent; the current tab ends as after a failed request.
        if (!KFWNetworkCenter.isConnected(getActivity())){
            ToastView_custom toast = new ToastView_custom(getActivity());
            toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");// 初始化弹出图片和文字
            // 与请求失败一样：停下当前标签的刷新与加载，没有发出的这一页下次上拉仍取它
            handler.sendEmptyMessage(currIndex);
        }else {

            KFWNetworkCenter netWork = KFWNetworkCenter.getInstance();
            // The page and filter values are read when the URL is built. Changing them later does
            // not affect a request that is already in flight.
            String string_url = KFWNetworkCenter.getInstance().getOrderNtOne(""+page,read_state,activity);
            HttpUtils httpUtils = netWork.getUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    try {
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        // Code 1 means success and 11 means the token is invalid. Any other code
                        // only stops the load-more spinner through message 2.
                        switch (Integer.parseInt(string_code)){
                            case 1:
                                int data_count = jsonObject.getInt("datacount");
                                // A zero "datacount" means the "data" array is not read at all,
                                // and an empty page is used.
                                if (data_count != 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    array_person = KFWJsonToData.getPersonMessageWithJsonString(jsonArray);
                                } else {
                                    array_person = new ArrayList<>();

                                }
                                // Page 1 replaces the whole list (message 3). Later pages are
                                // appended (message 4).
                                if (page == 1) {
                                    if (allarray_person.size() != 0) {
                                        allarray_person.clear();
                                    }
                                    allarray_person.addAll(array_person);
                                    handler.sendEmptyMessage(3);
                                } else {
                                    allarray_person.addAll(array_person);
                                    handler.sendEmptyMessage(4);
                                }

                                break;
                            case 11:
                                // The message code sent here is the tab index, 0 or 1: the handler
                                // stops that tab's spinners.
                                handler.sendEmptyMessage(currIndex);
                                KFWTools.tokenInvalid(activity);
                                break;
                            default:
                                handler.sendEmptyMessage(2);
                                break;
                        }

                    }catch (Exception e){
                        handler.sendEmptyMessage(currIndex);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handler.sendEmptyMessage(currIndex);
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }

    }

    // 2、系统消息获取
    public void getSystemMessage(){

        if (!KFWNetworkCenter.isConnected(getActivity())){
            ToastView_custom toast = new ToastView_custom(getActivity());
            toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");// 初始化弹出图片和文字
            // 与请求失败一样：停下当前标签的刷新与加载，没有发出的这一页下次上拉仍取它
            handler.sendEmptyMessage(currIndex);
        }else {

            KFWNetworkCenter netWork = KFWNetworkCenter.getInstance();
            // The system list uses read_state2 and the current activity, while the dynamic list
            // uses read_state and the stored activity.
            String string_url = KFWNetworkCenter.getInstance().getSystemNtOne("" + page, read_state2,getActivity());
            HttpUtils httpUtils = netWork.getUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    try {
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        switch (Integer.parseInt(string_code)){
                            case 1:
                                int data_count = jsonObject.getInt("datacount");
                                if (data_count != 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    array_system = KFWJsonToData.getSystemMessageWithJsonString(jsonArray);

                                } else {
                                    array_system = new ArrayList<>();
                                }
                                // Same rule as the dynamic list: page 1 replaces the list (message
                                // 5) and later pages append (message 6).
                                if (page == 1) {
                                    if (allarray_system.size() != 0) {
                                        allarray_system.clear();
                                    }
                                    allarray_system.addAll(array_system);
                                    handler.sendEmptyMessage(5);
                                } else {
                                    allarray_system.addAll(array_system);
                                    handler.sendEmptyMessage(6);
                                }
                                break;
                            case 11:
                                handler.sendEmptyMessage(currIndex);
                                KFWTools.tokenInvalid(activity);
                                break;
                            default:
                                handler.sendEmptyMessage(2);
                                ToastView_custom toast = new ToastView_custom(activity);
                                toast.showCustom(activity, getResources().getDrawable(R.drawable.success), string_msg);
                                break;
                        }

                    }catch (Exception e){
                        handler.sendEmptyMessage(currIndex);
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(HttpException e, String s) {
                    handler.sendEmptyMessage(currIndex);
                    ToastView_custom toast = new ToastView_custom(activity);
                    toast.showCustom(activity, getResources().getDrawable(R.drawable.error), "获取失败");// 初始化弹出图片和文字
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }

    }

    // 刷新
    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at the first page of the visible tab.
        page=1;
        if (currIndex == 0){
            getDongTaiMessage();
        }else if (currIndex ==1){
            getSystemMessage();
        }
    }

    // 加载
    @Override
    public void onLoad() {
        // page is incremented before the request is sent, so the fetch asks for the next page.
        page++;
        if (currIndex == 0) {
            getDongTaiMessage();
        }else if (currIndex == 1){
            getSystemMessage();
        }
    }

    /**
     * Tag 0 hands array_person to the person adapter and tag 1 hands array_system to the system
     * adapter. Both arrays hold only the latest page, not the accumulated list.
     */
    private void reloadMCDataWithTag(int aTag){
        switch (aTag){
            case 0:{
                adapter_person.reloadData(array_person);
            }break;
            case 1:{
                adapter_system.reloadData(array_system);
            }break;
            default: break;
        }
    }



    /**
     * ViewPager切换监听方法
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The cursor slides from the old tab to the new one. currIndex still holds the old
            // index here and is updated only after the switch.
            Animation animation = new TranslateAnimation(halfScreenWidth * currIndex, halfScreenWidth
                * position, 0, 0);
            cursor.startAnimation(animation);
            switch (position) {
                case 0//个人评论;
                        : {
                    // Any fetch started inside this switch reads currIndex when its response
                    // arrives. By then currIndex has already been set to position.
                    page = 1;
                    swipeRefreshLayout_person.setRefreshing(true);
                    getDongTaiMessage();
                    msg_text_dongtai.setTextColor(getResources().getColor(R.color.new_theme_color));
                    msg_text_tongzhi.setTextColor(getResources().getColor(R.color.new_text_color));
                } break;
                case 1//系统消息;
                        : {
                    page = 1;
                    swipeRefreshLayout_system.setRefreshing(true);
                    getSystemMessage();
                    msg_text_tongzhi.setTextColor(getResources().getColor(R.color.new_theme_color));
                    msg_text_dongtai.setTextColor(getResources().getColor(R.color.new_text_color));
                } break;
            }
            currIndex = position;
            // Without fillAfter, the cursor would snap back to x = 0 when the animation ends.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }

    /**
     * 头标点击监听
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int tabIndex) {
            index = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // setCurrentItem triggers onPageSelected only when the index actually changes. Tapping
            // the current tab therefore does not reload it.
            message_tab_viewpager.setCurrentItem(index);
        }
    };

    //标记所有未读为已读
    private void markDataReaded(){

        KFWNetworkCenter netWork = KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getallChangeRead(""+type,activity);
        HttpUtils httpUtils = netWork.getUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");
                    switch (Integer.parseInt(string_code)){
                        case 1:
                            // Resetting type lets the next mark-read request set it again. The
                            // list is then reloaded from page 1 and the badge is hidden.
                            type=-1;
                            // Only the person spinner is stopped here, even when the system tab is
                            // current.
                            swipeRefreshLayout_person.setRefreshing(false);
                            page = 1;
                            if (currIndex == 1) {
                                unstate_mc_xitong.setVisibility(View.GONE);
                                getSystemMessage();
                            } else if (currIndex == 0){
                                unstate_dongtai.setVisibility(View.GONE);
                                getDongTaiMessage();
                            }
                            break;
                        case 11:
                            KFWTools.tokenInvalid(activity);
                            break;
                        default:
                            break;
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                swipeRefreshLayout_person.setRefreshing(false);
            }
        });
    }

    //未读消息数的获取
    private void getMessageType(){
        if (KFWNetworkCenter.isConnected(getActivity())){
            KFWNetworkCenter netWork = KFWNetworkCenter.getInstance();
            String string_url = KFWNetworkCenter.getInstance().getUnReadNumber(activity);
            HttpUtils httpUtils = netWork.getUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        // "data" is read before the code is checked. A response without it goes to
                        // the catch block, and no badge is changed.
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        switch (Integer.parseInt(string_code)) {
                            case 1:
                                // The server sends the counts as strings, so they are parsed. A
                                // non-numeric value also goes to the catch block.
                                unDongType= Integer.parseInt(jsonObject_data.getString("ordercount"));
                                unSysType = Integer.parseInt(jsonObject_data.getString("systemcount"));

                                if (unDongType > 0) {
                                    unstate_dongtai.setVisibility(View.VISIBLE);
                                } else {
                                    unstate_dongtai.setVisibility(View.GONE);
                                }
                                if (unSysType > 0) {
                                    unstate_mc_xitong.setVisibility(View.VISIBLE);
                                } else {
                                    unstate_mc_xitong.setVisibility(View.GONE);
                                }
                                // The app jumps to the tab that has unread messages only on the
                                // first response, preferring dynamic over system.
                                if (unreadtype == -1) {
                                    if (unDongType >0){
                                        message_tab_viewpager.setCurrentItem(0);
                                    }else if (unSysType>0){
                                        message_tab_viewpager.setCurrentItem(1);
                                    }else {
                                        message_tab_viewpager.setCurrentItem(0);
                                    }
                                    unreadtype = 0;
                                }
                                // The activity-wide badge is only ever hidden here, never shown.
                                if (unSysType+ unDongType==0){
                                    KFWHomeActivity.unread_imageView.setVisibility(View.GONE);
                                }

                                break;
                            case 11:
                                // An invalid token here clears the stored token instead of calling
                                // KFWTools.tokenInvalid.
                                KFWModel_user.getInstance().setString_token(getActivity(),null);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity);
                                toast.showCustom(activity, getResources().getDrawable(R.drawable.success), string_msg);
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastView_custom toast = new ToastView_custom(activity);
                    toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");// 初始化弹出图片和文字
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }
    }

    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {

            // Message codes: 3 and 5 show a refreshed first page, 4 and 6 show appended pages, 2
            // ends a load-more, and 0 and 1 (the tab index) end a failed request on that tab.
            switch (msg.what){
                //请求失败：停止刷新与加载，下次上拉仍取这一页
                case 0:
                    swipeRefreshLayout_person.setRefreshing(false);
                    swipeRefreshLayout_person.setLoading(false);
                    nulldata_refreshperson.setRefreshing(false);
                    if (page > 1) page--;
                    break;
                case 1:
                    swipeRefreshLayout_system.setRefreshing(false);
                    swipeRefreshLayout_system.setLoading(false);
                    nulldata_refreshsystem.setRefreshing(false);
                    if (page > 1) page--;
                    break;
                //个人消息列表初始化
                case 3:{

                    swipeRefreshLayout_person.setRefreshing(false);
                    // An empty result swaps in the placeholder refresh layout. A result with items
                    // restores the list.
                    if (allarray_person.size() == 0) {
                        nulldata_refreshperson.setVisibility(View.VISIBLE);
                        swipeRefreshLayout_person.setVisibility(View.GONE);
                        nulldata_refreshperson.setRefreshing(false);
                    } else if (allarray_person.size() > 0 && adapter_person == null) {
                        nulldata_refreshperson.setVisibility(View.GONE);
                        swipeRefreshLayout_person.setVisibility(View.VISIBLE);
                        adapter_person = new KFWAdapter_messagePerson(getActivity(), R.layout.pageview_message_person, allarray_person);
                        listView_person.setAdapter(adapter_person);
                    } else {
                        swipeRefreshLayout_person.setVisibility(View.VISIBLE);
                        nulldata_refreshperson.setVisibility(View.GONE);
                        reloadMCDataWithTag(0);
                        adapter_person.notifyDataSetChanged();
                    }
                }break;
                //个人消息更多
                case 4:{

                    swipeRefreshLayout_person.setLoading(false);
                    // Assumes adapter_person already exists, which only happens after a non-empty
                    // first page has been shown.
                    adapter_person.notifyDataSetChanged();
                }break;
                //系统消息初始化
                case 5:{
                    swipeRefreshLayout_system.setRefreshing(false);
                    if (getActivity() != null) {
                        ImageView tongzhi_nogress = new ImageView(getActivity());
                        tongzhi_nogress.setBackgroundResource(R.drawable.no_tongzhi);
                    }
                    if (allarray_system.size() == 0) {
                        swipeRefreshLayout_system.setVisibility(View.GONE);
                        nulldata_refreshsystem.setVisibility(View.VISIBLE);
                        nulldata_refreshsystem.setRefreshing(false);
                    } else if (allarray_system.size() > 0 && adapter_system == null) {
                        swipeRefreshLayout_system.setVisibility(View.VISIBLE);
                        nulldata_refreshsystem.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            // The adapter receives this fragment as well as the list.
                            adapter_system = new KFWAdapter_messageSystem(getActivity(),R.layout.pageview_message_system, allarray_system, 1, KFWMessageFragment.this);
                        }
                        listView_system.setAdapter(adapter_system);
                    } else {
                        swipeRefreshLayout_system.setVisibility(View.VISIBLE);
                        nulldata_refreshsystem.setVisibility(View.GONE);
                        adapter_system.notifyDataSetChanged();
                        reloadMCDataWithTag(1);

                    }
                }break;
                //系统消息更多
                case 6:{
                    swipeRefreshLayout_system.setLoading(false);
                    adapter_system.notifyDataSetChanged();
                }break;

                case 2://上拉加载更多标记为加载完成
                    if (currIndex ==0){
                        swipeRefreshLayout_person.setLoading(false);
                    }else if (currIndex ==1){
                        swipeRefreshLayout_system.setLoading(false);
                    }
                    break;
            }
        }
    }
}
