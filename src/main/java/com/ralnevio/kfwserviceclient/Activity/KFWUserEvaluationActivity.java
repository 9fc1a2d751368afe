/*
 * Shows a paged list of user evaluations under a header that holds a good-rate percentage, three
 * star ratings, a set of labels wrapped into rows and an animated arc. onResume, pull-down and
 * pull-up set getDataPage and call getDataFromNetwork, which sends a GET for that page. Its
 * callback parses the reply, replaces or extends alluvaluList and posts message 1 or 3 to the
 * handler. The handler switches between the list layout and the empty-data layout, creates the
 * adapter and attaches the header when data first arrives, and afterwards refreshes them.
 * setHeadView fills the header from the parsed model: judgeNumber splits the labels into per-row
 * counts, getLabelsId2 draws one row per count while moving the shared index forward, and
 * setRateCircle posts message 4 from a worker thread to animate the arc.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_uevlt;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.CustomDrawArcView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_userevalution;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handles the back button and the pull-down refresh and pull-up load of both swipe layouts, which
 * share one page counter and one data list.
 */
public class KFWUserEvaluationActivity extends Activity implements View.OnClickListener, KFWSwipeRefreshLayout.OnRefreshListener, KFWSwipeRefreshLayout.OnLoadListener{
    //--------------------------------------------------整体数据部分、对象-----------------------------------------
    private Activity activity_self;  //当前运行的activity
    /**
     * Header model from the latest reply that had data; a reply with a zero count leaves it
     * unchanged, and setHeadView reads it.
     */
    private KFWModel_userevalution uvalu = null; //解析到的数据，表头部分
    /**
     * Rows of the latest reply only; an empty list when that reply's count is zero.
     */
    private List<Map<String,Object>> uvaluList = null;  //集合中的数据部分
    private int curPage = 1; //表示当前页
    /**
     * Rows shown so far; the adapter is built on this same list, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<Map<String,Object>> alluvaluList = null;  //用户评价界面的所有数据部分
    /**
     * Page sent with the next request: 1 for refresh and resume, raised by pull-up and lowered
     * again when that request fails.
     */
    private int getDataPage = 1; //表示当前从网络端获取最新数据分页数
    private int firstItem = -1; //listview滚动时的第一个可见item
    private boolean isScrollafter = false; //是否滚动了listview
    private ProgressDialog proDialog = null;  //显示进度的dialog
    private boolean isBottom; //listView是否滑动到底部
    private int windowHeight = -1;  //设备的高度
    /**
     * Screen width in pixels; setHeadView picks the row allowance from it and judgeNumber divides
     * it by density.
     */
    public int windowWidth  = -1; //设备的宽度
    private DisplayMetrics dm = null; // 屏幕显示信息
    public float density = 0; //密度

    //--------------------------------------------------头部数据部分、对象-----------------------------------------
    private View addview;//顶部view
    /**
     * Null until the first reply with data is shown; the handler uses this to choose between first
     * setup and a plain refresh.
     */
    private KFWAdapter_uevlt allAdapter; //列表适配器
    /**
     * Arc in the header that message 4 steps up to the good rate.
     */
    private CustomDrawArcView roundProgressBar2; //圆形进度条
    private TextView head_percent; //好评百分比
    private RatingBar response_rate;//响应速度
    private RatingBar service_rate;//回复质量
    private RatingBar specialty_rate;//专业程度
    /**
     * Container in the header that receives one horizontal row per entry of list.
     */
    private LinearLayout linear_add_newtextview;//动态添加的textview

    //--------------------------------------------------xml组件部分-----------------------------------------
    @ViewInject(R.id.listView_uevlt)
    private ListView listView_uevlt;    //中间内容listview
    @ViewInject(R.id.back_uevl)
    private LinearLayout back_uevl;  //退出
    /**
     * List layout, shown while there is data.
     */
    @ViewInject(R.id.swipeRefresh_userData)
    private KFWSwipeRefreshLayout swipeRefresh_userData;
    /**
     * Shown instead of the list when page 1 comes back empty; it gets the same listeners, so
     * pulling on it also reloads.
     */
    @ViewInject(R.id.nulldata_refreshuevlt)
    private KFWSwipeRefreshLayout nulldata_refreshuevlt; //当数据为空时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userevaluation_layout);//layout
        PushAgent.getInstance(this).onAppStart();  //友盟jar
        initView();//初始化view
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Fills the @ViewInject fields; every injected view used below is null until this runs.
        ViewUtils.inject(this);

        //退出操作
        back_uevl.setOnClickListener(this);

        //集合的创建
        alluvaluList = new ArrayList<Map<String,Object>>();

        //头部view
        addview = View.inflate(this, R.layout.uevl_addview_layout,null);

        //当前activity
        activity_self = this;

        //下拉刷新
        swipeRefresh_userData.setOnRefreshListener(this);
        swipeRefresh_userData.setOnLoadListener(this);
        swipeRefresh_userData.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // BOTH lets this layout call both onRefresh and onLoad.
        swipeRefresh_userData.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefresh_userData.setLoadNoFull(false);
        // The spinner shows at once and stays until a reply, a failure or the no-connection branch
        // turns it off.
        swipeRefresh_userData.setRefreshing(true);

        //当数据为空时的下拉刷新
        nulldata_refreshuevlt.setOnRefreshListener(this);
        nulldata_refreshuevlt.setOnLoadListener(this);
        nulldata_refreshuevlt.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        nulldata_refreshuevlt.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        nulldata_refreshuevlt.setLoadNoFull(false);

        //得到设备宽度信息
        dm = new DisplayMetrics();
        // Size and density are read once; judgeNumber and setHeadView depend on windowWidth and
        // density when the first reply is handled.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowHeight = dm.heightPixels;
        windowWidth = dm.widthPixels;
        density = dm.density;
    }

    /**
     * 下拉刷新操作（从网络端刷新获取最新数据）
     */
    @Override
    public void onRefresh() {
        // The page reset and the request are moved onto the main thread, whatever thread the
        // layout calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Page 1 makes the success path clear alluvaluList and post message 1 instead of
                // appending.
                getDataPage = 1;
                getDataFromNetwork(); //更新数据
            }
        });

    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page number is raised before the request is made, on the main thread, where
                // the toasts and indicators of getDataFromNetwork must run.
                getDataPage = getDataPage + 1; //获取数据页加1
                getDataFromNetwork(); //获取数据，增加页数
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener; any other id does nothing.
        switch (v.getId()){
            case R.id.back_uevl: //退出
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * 恢复
     */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, which replaces the rows, so pages loaded before
        // leaving are not appended once more.
        getDataPage = 1;
        getDataFromNetwork();
        // Pairs with MobclickAgent.onPause in onPause for Umeng session statistics.
        MobclickAgent.onResume(this);
    }

    /**
     * 暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 从网络端获取数据
     */
    private void getDataFromNetwork() {
        //判断网络是否连接
        if(!KFWNetworkCenter.isConnected(this)){
            // With no connection no request is sent, and every spinner on both layouts is stopped
            // so the user can pull again.
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this,getResources().getDrawable(R.drawable.error),"连接失败,请重试或检查网络");
            swipeRefresh_userData.setRefreshing(false);
            nulldata_refreshuevlt.setRefreshing(false);
            swipeRefresh_userData.setLoading(false);
            nulldata_refreshuevlt.setLoading(false);
        }else{
            //实例化网络管理中心
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            //请求地址
            String string_url = KFWNetworkCenter.getInstance().getPingFen(getDataPage+"".toString(),activity_self);
            //创建HttpUtils
            HttpUtils http = center.getUtils();
            //Get方式请求
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
                //返回成功
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    // The reply is JSON with its code as text; a missing key or non-numeric text
                    // throws here and is only printed by the catch below.
                    try {
                        //得到原始字符串
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        //响应state码
                        String string_code = jsonObject.getString("code");
                        // msg is read before the switch so the default branch can show it; a reply
                        // without msg fails here even when code is 1.
                        String string_msg = jsonObject.getString("msg");
                        // Code 1 carries data, code 2 changes nothing, code 11 goes to
                        // KFWTools.tokenInvalid, and any other code shows the server msg.
                        switch (Integer.parseInt(string_code)){
                            case 1:
                                //总条数
                                int count = Integer.parseInt(jsonObject.getString("datacount"));
                                // A datacount of zero skips parsing data and yields an empty page,
                                // so on page 1 the empty layout is shown.
                                if(count > 0){
                                    //数据解析成功
                                    uvalu = KFWJsonToData.getUserEvaluationWithJsonString(jsonObject.getJSONObject("data"));

                                    //添加数据
                                    uvaluList =  uvalu.getEvaluationList();//集合
                                }else{
                                    //为空
                                    uvaluList = new ArrayList<Map<String, Object>>();
                                }

                                // Example: a refresh returning 10 rows replaces all shown rows
                                // with those 10; page 3 returning 10 rows adds them after the 20
                                // already there, and message 3 shows them one second later.
                                if (getDataPage == 1) { //重新刷新数据
                                    if (alluvaluList.size() > 0) //如果集合不为空，清空集合
                                        alluvaluList.clear();

                                    //添加数据
                                    alluvaluList.addAll(uvaluList);
                                    // Message 1 chooses between the empty layout, first setup and
                                    // a refresh.
                                    handler.sendEmptyMessage(1);

                                } else { //加载更多数据
                                    //添加数据
                                    alluvaluList.addAll(uvaluList);//集合
                                    //更新界面
                                    handler.sendEmptyMessageDelayed(3,1000);
                                }
                                break;
                            case 2:
                                break;
                            case 11:
                                KFWTools.tokenInvalid(KFWUserEvaluationActivity.this);
                                break;
                            default:
                                // For other codes only the pull-up spinner is stopped; the server
                                // msg is shown as given.
                                swipeRefresh_userData.setLoading(false);
                                ToastView_custom toast = new ToastView_custom(KFWUserEvaluationActivity.this);
                                toast.showCustom(KFWUserEvaluationActivity.this, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    if (proDialog != null) {
                        proDialog.dismiss();
                    }
                    // Every spinner on both layouts is stopped, since either layout could have
                    // started this request.
                    swipeRefresh_userData.setRefreshing(false);
                    nulldata_refreshuevlt.setRefreshing(false);
                    swipeRefresh_userData.setLoading(false);
                    nulldata_refreshuevlt.setLoading(false);
                    // A failed pull-up undoes its increment, so page 3 failing sets the counter
                    // back to 2 and the next pull asks for 3 again; page 1 stays 1.
                    if (getDataPage > 1) { //加载更多失败，页数退回
                        getDataPage = getDataPage - 1;
                    }
                    ToastView_custom toast = new ToastView_custom(KFWUserEvaluationActivity.this);
                    toast.showCustom(KFWUserEvaluationActivity.this, getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }

            });
        }
    }

    /**
     * 系统控件 handler
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 1 follows a page-1 reply, and message 3 also forwards here before the
                // adapter exists.
                case 1:  //下拉刷新
                    //异步更新数据
                    if(alluvaluList.size() == 0) { //没有数据
                        // With no rows the list layout is hidden and the empty layout shown, where
                        // its own pull gestures can reload.
                        swipeRefresh_userData.setRefreshing(false);
                        nulldata_refreshuevlt.setRefreshing(false);
                        swipeRefresh_userData.setVisibility(View.GONE);
                        nulldata_refreshuevlt.setVisibility(View.VISIBLE);
                    }  else if(alluvaluList.size() >=0 && allAdapter == null){//有数据，第一次显示
                        // On first data the header is filled and attached before setAdapter, the
                        // order older ListView versions require, and the adapter wraps
                        // alluvaluList, so later changes only need notifyDataSetChanged.
                        swipeRefresh_userData.setVisibility(View.VISIBLE);
                        nulldata_refreshuevlt.setVisibility(View.GONE);
                        nulldata_refreshuevlt.setRefreshing(false);
                        //设置头部view
                        setHeadView(uvalu);
                        //相关适配器
                        allAdapter = new KFWAdapter_uevlt(KFWUserEvaluationActivity.this,alluvaluList);
                        //推荐头部
                        listView_uevlt.addHeaderView(addview);
                        listView_uevlt.setAdapter(allAdapter); //更新adapter
                        swipeRefresh_userData.setRefreshing(false);
                        isScrollafter=true;
                    }else {//有数据，不是第一次显示
                        swipeRefresh_userData.setVisibility(View.VISIBLE);
                        nulldata_refreshuevlt.setVisibility(View.GONE);
                        nulldata_refreshuevlt.setRefreshing(false);
                        swipeRefresh_userData.setRefreshing(false);
                        // The header is detached while setHeadView rebuilds its contents, then
                        // attached again, so the list still holds one header.
                        listView_uevlt.removeHeaderView(addview); //重新刷新顶部view
                        setHeadView(uvalu);
                        listView_uevlt.addHeaderView(addview);//更新头部view
                        allAdapter.notifyDataSetChanged(); //更新adapter

                    }
                    break;
                case 3: //上拉加载更多
                    // Both pull-up spinners stop whether or not the adapter exists yet.
                    swipeRefresh_userData.setLoading(false); //上拉加载更多停止
                    nulldata_refreshuevlt.setLoading(false);
                    // allAdapter is set only after a page-1 response with data has gone through
                    // case 1; a pull-up on the empty page before that is shown as case 1 shows it.
                    if (allAdapter == null) {
                        handler.sendEmptyMessage(1);
                        break;
                    }
                    // Unlike message 1 this does not call setHeadView, so the header keeps the
                    // values from the last page-1 reply.
                    listView_uevlt.removeHeaderView(addview); //更新头部view
                    listView_uevlt.addHeaderView(addview);
                    allAdapter.notifyDataSetChanged();  //更新适配器
                    break;

                // Sent by setRateCircle's worker thread; handled here, so the arc is changed on
                // the thread that owns this handler.
                case 4: //分数动画
                    // msg.obj is always an Integer here, because setRateCircle posts the values 0 to
                    // max one at a time.
                    int progress = (Integer) msg.obj;
                    roundProgressBar2.setProgress(progress);

                    if (progress == maxRate) {
                    }
                    break;
            }

        }
    };

    /**
     * 设置头部数据
     * @param uvalu
     */
    private void setHeadView(KFWModel_userevalution uvalu) {
        //一些初始化
        linear_add_newtextview =(LinearLayout)addview.findViewById(R.id.linear_add_newtextview);
        // The header views are looked up on every call; addview is the one inflated view, so the
        // same widgets are found each time.
        roundProgressBar2 = (CustomDrawArcView)addview.findViewById(R.id.roundProgressBar2);
        head_percent =(TextView)addview.findViewById(R.id.head_percent);

        response_rate = (RatingBar)addview.findViewById(R.id.response_rate);
        service_rate = (RatingBar)addview.findViewById(R.id.service_rate);
        specialty_rate = (RatingBar)addview.findViewById(R.id.specialty_rate);
        //一些头部基本信息
        head_percent.setText(uvalu.getGoodrate()+"%");
        // Each level must be integer text; it is trimmed, parsed and used as the number of stars.
        response_rate.setRating(Integer.parseInt(uvalu.getItem1level().toString().trim()));
        service_rate.setRating(Integer.parseInt(uvalu.getItem2level().toString().trim()));
        specialty_rate.setRating(Integer.parseInt(uvalu.getItem3level().toString().trim()));

        // index and lastnum are fields that carry over between calls, so both restart at 0 before
        // a new layout is computed.
        index = 0;
        lastnum =0;
        //不同分辨率应该分布不同个数的TextView，首先得到分布的list集合
        switch (windowWidth){
            // Only a 480-pixel width gets the larger allowance of 20; every other width, listed or
            // not, uses 15.
            case 480:
                judgeNumber(uvalu.getLabelsIds(),windowWidth,20);
                break;
            case 540:
                judgeNumber(uvalu.getLabelsIds(),windowWidth,15);
                break;

            case 720:
                judgeNumber(uvalu.getLabelsIds(),windowWidth,15);
                break;
            case 1080:
                judgeNumber(uvalu.getLabelsIds(),windowWidth,15);
                break;
            default:
                judgeNumber(uvalu.getLabelsIds(),windowWidth,15);
                break;
        }

        // Rows from the previous header fill are removed before the new ones are added.
        if(linear_add_newtextview != null && linear_add_newtextview.getChildCount() > 0) {
            linear_add_newtextview.removeAllViews();
        }
        // Example: list [2, 3] gives a row of labels 0 and 1, then a row of labels 2 to 4, and
        // index ends at 5.
        for(int i=0;i<list.size();i++) {
            // judgeNumber closes a row only once it holds a label, so no entry is zero; a zero
            // would draw one label. Each call moves index forward by the number it draws, so the
            // rows stay in label order.
            if (list.get(i) == 0) {
                getLabelsId2(uvalu.getLabelsIds(), linear_add_newtextview, this,1,windowWidth);
            } else {
                getLabelsId2(uvalu.getLabelsIds(), linear_add_newtextview, this,list.get(i),windowWidth);
            }
        }
        // goodrate must be integer text, since it becomes the end value of the arc animation.
        setRateCircle(Integer.parseInt(uvalu.getGoodrate()));
    }

    /**
     * 增加标签的函数
     * @param labelsIds 标签内容列表
     * @param layout //新的LinearLayout布局
     * @param context  //Context对象
     * @param factor  //每行显示的TextView个数
     * @param wid //屏幕宽度
     */
    public void getLabelsId(List<String> labelsIds,LinearLayout layout,Context context,int factor,int wid){
        // Lays labels out in fixed rows of factor each instead of by measured width; a factor of 0
        // throws ArithmeticException in the division below.
        if(layout.getChildCount() != 0)
            layout.removeAllViews();
        //首先计算labelsIds的长度，然后整除的到长度大小
        int labelCount = labelsIds.size();
        // Example: 7 labels with factor 3 give 2 full rows holding labels 0 to 5 and a last row
        // holding label 6.
        int rowCount = labelCount/factor;  //动态的行数
        int remainder = labelCount%factor; //最后一行的个数
        /**
         * 动态布局的思路
         * 首先创建多个（rowCount）LinearLayout布局，将它们都添加到总的之上
         * 然后new出factor个textview，将其添加到新的布局之中
         */
        for(int j=0;j<rowCount;j++){  //整除产生的新的行数
            //实例化一个新的LinearLayout布局
            LinearLayout linearLayout_w = new LinearLayout(context);
            linearLayout_w.setOrientation(LinearLayout.HORIZONTAL);
            for(int k = 0; k<factor;k++){  //每行factor个TextView
                LinearLayout.LayoutParams params_i_w = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params_i_w.leftMargin =5;
                params_i_w.topMargin = 10;
                // Only the last label of a full row gets a right margin of 10.
                if(k==factor-1) {
                    params_i_w.rightMargin = 10;
                }
                //实例化一个TextView组件
                TextView text_content = new TextView(context);
                // Padding depends on the exact pixel width; widths other than 480, 540 and 720
                // keep the TextView's default padding.
                switch (wid){
                    case 480:
                        //设置textView背景字体
                        text_content.setPadding(5,5,5,5);
                        break;
                    case 540:
                        //设置textView背景字体
                        text_content.setPadding(5,5,5,5);
                        break;
                    case 720:
                        //设置textView背景字体
                        text_content.setPadding(3,3,3,3);
                        break;
                }
                text_content.setMaxLines(1);
                text_content.setBackgroundColor(Color.rgb(255,247,223));
                text_content.setTextColor(Color.rgb(131, 99, 68));
                text_content.setGravity(Gravity.CENTER);
                text_content.setTextSize(12);
                // Row j, column k reads label j*factor+k, which stays below rowCount*factor and so
                // inside the list.
                text_content.setText(labelsIds.get(j*factor+k));
                //将其添加到新的布局上面
                linearLayout_w.addView(text_content,params_i_w);
            }
            //将新的布局添加到大的布局之中
            layout.addView(linearLayout_w);
        }

        //处理最后一行
        LinearLayout linearLayout_l = new LinearLayout(context);
        linearLayout_l.setOrientation(LinearLayout.HORIZONTAL);
        for(int k=0;k<remainder;k++){ //处理余数个TextView
            LinearLayout.LayoutParams params_i_l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params_i_l.leftMargin=5;
            params_i_l.topMargin=10;
            TextView text_content = new TextView(context);
            // In the last row 540 keeps the default padding, while 480 and every other width get
            // 1.
            switch (wid){
                case 480:
                    //设置textView背景字体
                    text_content.setPadding(1,1,1,1);
                    break;
                case 540:
                    break;
                default:
                    //设置textView背景字体
                    text_content.setPadding(1,1,1,1);
                    break;
            }
            text_content.setMaxLines(1);
            text_content.setBackgroundColor(Color.rgb(255,247,223));
            text_content.setTextColor(Color.rgb(131, 99, 68));
            text_content.setTextSize(12);

            // Last-row labels start right after the full rows, at rowCount*factor.
            text_content.setText(labelsIds.get(rowCount*factor+k));
            text_content.setGravity(Gravity.CENTER);
            linearLayout_l.addView(text_content,params_i_l);
        }
        // The last row is added even when remainder is 0, and then it is an empty layout.
        layout.addView(linearLayout_l);
    }

    /**
     * Position of the next label getLabelsId2 draws; it persists across calls and is reset only in
     * setHeadView.
     */
    public int index=0;
    /**
     * Draws one row of num labels starting at index; the counts passed in over a fill must not sum
     * past the label count, or get throws IndexOutOfBoundsException.
     */
    public void getLabelsId2(List<String> labelsIds,LinearLayout layout,Context context,int num,int wid){
        LinearLayout linearLayout_w = new LinearLayout(context);
        linearLayout_w.setOrientation(LinearLayout.HORIZONTAL);
        for(int k = 0; k<num;k++){  //每行num个TextView
            LinearLayout.LayoutParams params_i_w = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            params_i_w.leftMargin =5;
            params_i_w.topMargin = 10;
            // The last label in the row gets a right margin of 10, as in getLabelsId.
            if(k==num-1) {
                params_i_w.rightMargin = 10;
            }
            //实例化一个TextView组件
            TextView text_content = new TextView(context);
            // Same width-specific padding as the full rows of getLabelsId.
            switch (wid){
                case 480:
                    //设置textView背景字体
                    text_content.setPadding(5,5,5,5);
                    break;
                case 540:
                    //设置textView背景字体
                    text_content.setPadding(5,5,5,5);
                    break;
                case 720:
                    //设置textView背景字体
                    text_content.setPadding(3,3,3,3);
                    break;
            }
            text_content.setMaxLines(1);
            text_content.setBackgroundColor(Color.rgb(255,247,223));
            text_content.setTextColor(Color.rgb(131, 99, 68));
            text_content.setGravity(Gravity.CENTER);
            text_content.setTextSize(12);
            text_content.setText(labelsIds.get(index+k));
            linearLayout_w.addView(text_content,params_i_w);
        }
        layout.addView(linearLayout_w);
        // Moving index forward here lets successive calls draw consecutive slices of the labels.
        index +=num;
    }
    /**
     * 评价的动画
     * @param max  //最大分数
     */
    private  int maxRate = 0;
    /**
     * Animates the arc from 0 to max: a worker thread posts message 4 with each value in turn, 10
     * ms apart, so a good rate of 80 posts 81 messages over about 0.8 s.
     */
    private void setRateCircle(int max) {
        maxRate= max;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= max; i++) {
                    // obtainMessage takes a Message from the handler's pool; obj carries the boxed
                    // step value.
                    Message msg = handler.obtainMessage();
                    msg.obj = i;
                    msg.what = 4;
                    handler.sendMessage(msg);

                    try {
                        // An interrupted sleep is swallowed, and the loop moves on to the next
                        // value early.
                        Thread.sleep(10);
                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    //全局变量
    private List<Integer> list = null;

    /**
     * Index of the first label in the row judgeNumber is filling; setHeadView resets it before
     * each call.
     */
    private int lastnum = 0; //上次的选项
    /**
     * 为了合理的显示标签，根据字符长度得到一个分配方案list
     * @param labelIds
     * @param wid
     * @param len 依据padding调整相关
     */
    private void judgeNumber(List<String> labelIds,int wid,int len){
        //为某个TextView选定合适的长度，一般取为当前屏幕的宽度的2/3   为了测量每个TextView的长度
        Paint paint = new Paint();
        // The Paint measures at the same numeric size the labels use, and the widths are summed
        // per row.
        paint.setTextSize(12);//设置字体大小
        list = new ArrayList<Integer>();//每行显示的标签个数列表
        float length = 0; //每个文字count的长度
        // An empty label list skips the loop and leaves list empty, so setHeadView draws no rows.
        for(int k=0; k<labelIds.size();k++) {
            length+=paint.measureText(labelIds.get(k));
            /**
             * 根据不同的分辨率显示不同的TextView的个数
             *
             * 由于分辨率不同，相应的密度也不同，而我们测量的的paint也是以像素为单位的，而实际的需要2/3的屏幕宽度除以密度才为最终的包含的字的像素数目长度
             */

            float width = wid/density/3 *2;
            // Starts a new row once the summed label widths reach about two thirds of the screen
            // width in density-independent units minus len. The row takes labels lastnum through
            // k-1, and label k opens the next row; a first label that alone reaches the limit
            // stays on its row. Example: wid 1080, density 3, len 15 gives
            // 1080/3/3*2 = 240, so the limit is 225.
            if(length>=width -len && k>lastnum) { //当此TextView的加入计算标签长度的多余2/3的屏幕宽度时,就得加入一个新的元素到list中，用以记录合适的TextView的个数
                // The closed row holds the labels from lastnum up to, but not including, k.
                list.add(k-lastnum);
                lastnum = k; //针对上面list集合的add,把lastnum放到后面
                // The running width restarts with label k alone, since it opens the next row.
                length = paint.measureText(labelIds.get(k));  //当此list新添加后释放了，从新计算是从已添加的TextView后开始的
            }

            // After the last label, any labels not yet counted in a row become the final row; for
            // example, widths 100, 100, 50 and 80 with limit 225 close a row of 2 at k=2, and this
            // step adds 4-2=2, giving [2, 2].
            if(k == labelIds.size()-1){//处理最后list余下的所有数
                int num=0;
                for(int i=0;i<list.size();i++){
                    num+=list.get(i);
                }
                // A single label never closes a row above, because k>lastnum fails at k=0, so it
                // ends up here as list [1].
                if(num<labelIds.size())
                    list.add(labelIds.size()-num);
            }
        }
    }
}
