/*
 * Shows one field order in five swipeable pages: a log list, a web info page, an SMS notice list,
 * a file list and a bill list with a summary header. The order id and optional index, income and
 * indexid values come from the launching intent's extras, and index decides whether the pager
 * opens on the first or the bill page. Selecting a page moves the cursor image by move pixels per
 * tab, recolours the tab labels, scrolls the tab strip and, for every page except the web page,
 * starts a GET request through KFWNetworkCenter behind a progress dialog. Every request handles
 * the reply the same way: code 1 parses data into that page's array field and pushes it to the
 * adapter through reloadDataWithTag, code 11 goes to KFWTools.tokenInvalid, and any other code
 * shows the server's msg. onCreate injects the annotated views before InitViewPager, which must
 * build the lists and adapters before the first getOrderLog reply can be shown.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_main;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_orderFive;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_orderFour;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_orderOne;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_orderThree;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_orderTwo;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderDealButton;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderFileLog;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderIncom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderLog;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderSmsLog;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWUrlUtils;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外勤单信息界面
 */
public class KFWOrderDetailActivity extends Activity implements View.OnClickListener{

    @ViewInject(R.id.back_order_record)
    private LinearLayout back_order_record;   //返回键

    /**
     * Image under the tab strip. onPageSelected slides it horizontally by a multiple of move, so
     * its resting x offset is move times the selected page index.
     */
    @ViewInject(R.id.order_cursor)
    private ImageView cursor; //页卡条

    /**
     * Holds the tab labels. Page changes scroll it by fixed pixel steps so the selected label
     * stays in view.
     */
    @ViewInject(R.id.scrollView_order)
    private HorizontalScrollView scrollView_order; //水平滑动条

    @ViewInject(R.id.order_tab_one)
    private TextView textView_one;   //详情

    @ViewInject(R.id.order_tab_two)
    private TextView textView_two;  //信息

    @ViewInject(R.id.order_tab_three)
    private TextView textView_three;  //短信

    @ViewInject(R.id.order_tab_four)
    private TextView textView_four;  // 档案

    @ViewInject(R.id.order_tab_five)
    private TextView order_tab_five;  // 账单

    /**
     * Its five pages come from listViews, in the same order as the tab labels and the tags of
     * reloadDataWithTag.
     */
    @ViewInject(R.id.order_viewpager)
    private ViewPager pagerView_order; //滑动界面

    /**
     * Fills the second page. showWeb loads it once during setup, and selecting that page sends no
     * request.
     */
    private WebView order_Msgweb; //信息页面的webView

    /**
     * Summary header for the bill list. getOrderIncomLog attaches it and fills the four TextViews
     * found in it.
     */
    private View headView;

    private TextView head_titlecontent;

    private TextView textView_pre_income;  //预约金

    private TextView textView_sevice_step;   //服务次数

    private TextView textView_complete_num; //完成全数

    private TextView textView_real_income;// 实际收入

    /**
     * Same object as this. The anonymous request callbacks use it as their Context, because inside
     * them this is the callback.
     */
    KFWOrderDetailActivity activity_self;

    private ListView list_orderLog; //外勤日志
    private ListView list_orderSms; //短信通知
    private ListView list_orderFile; //外勤档案
    private ListView list_orderIncom; //外勤账单

    /**
     * adapter_one, three, four and five are created in InitViewPager around the array fields, and
     * reloadDataWithTag hands each one its list again after a fetch.
     */
    KFWAdapter_orderOne adapter_one;   //各个页卡对应的Adapter
    KFWAdapter_orderTwo adapter_two;
    KFWAdapter_orderThree adapter_three;
    KFWAdapter_orderFour adapter_four;
    KFWAdapter_orderFive adapter_five;

    /**
     * Each request replaces one of these fields with a new list on success, so the adapters only
     * see the new data through reloadDataWithTag.
     */
    private ArrayList<KFWModel_orderLog> array_one;    //外勤日志
    private ArrayList<KFWModel_orderInfo> array_two;   //外勤信息
    private ArrayList<KFWModel_orderSmsLog> array_three; //短信
    private ArrayList<KFWModel_orderFileLog> array_four; //外勤档案-已上传的图片
    private ArrayList<KFWModel_orderIncom> array_five; //外勤账单详情

    /**
     * Index order is page order: 0 log, 1 web info, 2 SMS, 3 files, 4 bill.
     */
    private List<View> listViews;     // Tab页面列表
    private int int_scrollWidth;    //水平滑动条的宽度
    /**
     * Pixel distance between tab positions for the cursor. It is computed once in InitViewPager
     * while still 0 and copied into the page listener when that listener is built.
     */
    private int move=0; //条宽长度
    /**
     * Page the cursor currently rests on. It is the start x (times move) of the next slide
     * animation.
     */
    private int currIndex = 0;//当前页卡编号
    private final Handler mHandler = new Handler();
    private int int_position = 0;
    private int int_position_true = 0;
    /**
     * Latest cursor animation. onPageSelected stores it here so that duration and fill-after can
     * be set before the second start.
     */
    private Animation animation;
    /**
     * True once headView is attached to the bill list. It lets a repeated bill fetch remove the
     * old header before adding it again.
     */
    private boolean isHaveHead = false;    //账单是否有头布局
    /**
     * Read from the intent and passed to every URL builder and to showWeb. Every page's data is
     * scoped to this id.
     */
    private String orderId;     //传递过来的订单ID
    Boolean bool_reload = false;

    /**
     * -1 unless the intent supplies it. The value 5, set when indexid is 2, opens the bill page.
     * The value 4 inflates the header views in InitViewPager. Selecting the bill page resets it to
     * -1.
     */
    private int index=-1; //状态
    /**
     * Comes from the intent together with index, and only with it. It is shown in detail_incom
     * when index is 4.
     */
    private String income="";//本单收入

    private TextView detail_incom; //详情页面的本单收入

    /**
     * Header view for the file list. It is inflated in InitViewPager and added before that list's
     * adapter is set.
     */
    View viewfile = null;

    // 外勤档案部分
    private List<PhotoModel> select = null;
    /**
     * filepath and filename are created as empty lists in initView, which runs after
     * InitViewPager.
     */
    private ArrayList<String> filepath = null;
    private ArrayList<String> filename = null;
    KFWModel_orderDealButton dealButton;

    /**
     * Bar of order action buttons. onPageSelected slides it back and shows it again when ismoved
     * is set.
     */
    @ViewInject(R.id.od_deal_liner)
    private LinearLayout od_deal_liner;  //外勤操作按钮
    /**
     * Tells onPageSelected that the action bar has been moved away and must be restored. The shown
     * code only ever resets it to false.
     */
    private boolean ismoved=false;
    /**
     * Target translationY for the restore animation of the action bar. Its initial value 0 is the
     * bar's layout position.
     */
    private float oldy =0;

    /**
     * windowWidth and windowHeight are filled from the display metrics only on the pass that
     * computes move.
     */
    private int windowWidth=0;
    private int windowHeight=0;

    /**
     * Last URL built by showWeb for the info page.
     */
    private String url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order: content and view injection first, so the @ViewInject
        // fields are set before they are used, then the intent values, then pager setup, then the
        // first log fetch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        PushAgent.getInstance(this).onAppStart();
        ViewUtils.inject(this);  //初始化注解快捷加载
        activity_self = this;
        // This code expects the intent to carry extras. getBundle is dereferenced without a null
        // check.
        Bundle getBundle = this.getIntent().getExtras();
        orderId = (String) this.getIntent().getSerializableExtra("orderId");

        // Both keys must be present. A lone index or a lone income leaves index at -1 and income
        // empty.
        if (getBundle.containsKey("index")&&getBundle.containsKey("income")) {
            index=getBundle.getInt("index");
            income=getBundle.getString("income");
        }

        // indexid 2 overrides any index read above and selects the bill page in InitViewPager.
        if(getBundle.containsKey("indexid") && getBundle.getInt("indexid")==2){
            index=5;
        }


        back_order_record.setOnClickListener(this);
        // Builds the pages and selects the start page. It must run before getOrderLog, which
        // refreshes adapter_one, created here.
        InitViewPager();
        // Fetches page 0's data once on entry, whichever page was selected above.
        getOrderLog(); //此处每次进入界面后初始化时默认为进入详情页
        initView();
    }

    private void initView(){


        if(index==4){
        }

        // These lists start empty on every creation, replacing the initial nulls.
        filename=new ArrayList<String>();
        filepath=new ArrayList<String>();
    }

    /**
     * Reports the page resume to the analytics agent. It pairs with onPause below for session
     * timing.
     */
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
     * Only the back button is registered with this listener. The tab labels use MyOnClickListener
     * instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_order_record:  //返回键
                this.finish();
                break;

            default:
                break;
        }
    }

    /**
     * 初始化Viewpager
     * 处理页面切换监听事件
     */
    private void InitViewPager() {
        // The guard keeps move from being recomputed if setup runs again.
        if(move==0){
            DisplayMetrics dm  = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            windowHeight=dm.heightPixels;
            windowWidth=dm.widthPixels;
            int xdpi= (int) dm.xdpi;
            if(windowWidth==720 && xdpi==247){
                // Integer division happens before the multiply. With 720 and xdpi 247: 720/7 =
                // 102, 102*1.8 = 183.6, plus 14 = 197.6, which truncates to 197.
                move=(int) ((windowWidth/7*1.8)+14);
            }else{
                // For a 1080 pixel wide display: 1080/7 = 154, times 2 = 308, plus 2 = 310, so
                // each tab step moves the cursor 310 pixels.
                move=(windowWidth/7*2)+2;
            }
        }
        // Resets the cursor image to offset 0 before any page animation runs.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置

        // Each label switches the pager to its own page index. The page listener then does all the
        // recolouring and fetching.
        textView_one.setOnClickListener(new MyOnClickListener(0));
        textView_two.setOnClickListener(new MyOnClickListener(1));
        textView_three.setOnClickListener(new MyOnClickListener(2));
        textView_four.setOnClickListener(new MyOnClickListener(3));
        order_tab_five.setOnClickListener(new MyOnClickListener(4));

        // 将要分页显示的View装入数组中
        listViews = new ArrayList<View>();
        // Pages are inflated without a parent, because KFWAdapter_main adds them to the pager
        // later.
        LayoutInflater mInflater = getLayoutInflater();

        //获取各个子布局，并且获取listView
        View view_one = mInflater.inflate(R.layout.pageview_order_one, null);
        View view_two = mInflater.inflate(R.layout.pageview_order_two, null);
        View view_three = mInflater.inflate(R.layout.pageview_order_three, null);
        View view_four = mInflater.inflate(R.layout.pageview_order_four, null);
        View view_five = mInflater.inflate(R.layout.pageview_order_five, null);
        viewfile= mInflater.inflate(R.layout.record_three_headview,null);

        // The add order fixes each page's position in the pager.
        listViews.add(view_one);
        listViews.add(view_two);
        listViews.add(view_three);
        listViews.add(view_four);
        listViews.add(view_five);

        // The arrays are created empty before the adapters, so each adapter starts from an empty
        // list.
        array_one = new ArrayList<KFWModel_orderLog>();
        array_two = new ArrayList<KFWModel_orderInfo>();
        array_three = new ArrayList<KFWModel_orderSmsLog>();
        array_four = new ArrayList<KFWModel_orderFileLog>();
        array_five = new ArrayList<KFWModel_orderIncom>();

        list_orderLog = (ListView) view_one.findViewById(R.id.listView_order_one);
        // The adapters are built but attached to their lists only further down, after the optional
        // header work.
        adapter_one = new KFWAdapter_orderOne(KFWOrderDetailActivity.this,R.layout.pageview_order_one,array_one);

        order_Msgweb = (WebView) view_two.findViewById(R.id.order_Msgweb);
        // Needs order_Msgweb, found just above, and orderId, already read in onCreate.
        showWeb();


        list_orderSms = (ListView) view_three.findViewById(R.id.listView_order_three);
        adapter_three = new KFWAdapter_orderThree(KFWOrderDetailActivity.this,R.layout.pageview_order_three,array_three);

        list_orderFile = (ListView) view_four.findViewById(R.id.listView_order_four);
        adapter_four = new KFWAdapter_orderFour(KFWOrderDetailActivity.this,R.layout.pageview_order_four,array_four);

        list_orderIncom = (ListView) view_five.findViewById(R.id.listView_order_five);
        adapter_five = new KFWAdapter_orderFive(KFWOrderDetailActivity.this,R.layout.pageview_order_five,array_five);

        // The listener is attached before setCurrentItem below. That way selecting a page other
        // than the current one runs its onPageSelected branch, including its fetch.
        pagerView_order.setAdapter(new KFWAdapter_main(listViews));
        pagerView_order.setOnPageChangeListener(new MyOnPageChangeListener());  //页面监听

        // Opens on the bill page when index is 5 and on page 0 otherwise.
        if(index==5){

            pagerView_order.setCurrentItem(4);

            // Posting delays the scroll until the strip has been laid out. Before that it has no
            // content width to scroll across, and the scroll would stay at 0.
            scrollView_order.post(new Runnable() {
                public void run() {
                    scrollView_order.scrollBy(420, 0);//X方向右移420
                }
            });

        }else{
            pagerView_order.setCurrentItem(0);
        }

        // Four header layouts are inflated when index is 4. Only the first is read here, to show
        // the income from the intent.
        if(index==4){
            View view_odlogo= mInflater.inflate(R.layout.view_odlogo_header, null);
           View view_dx= mInflater.inflate(R.layout.view_dx_header, null);
            View view_file = mInflater.inflate(R.layout.view_file_header, null);
            View viewInfo= mInflater.inflate(R.layout.view_info_header, null);

            detail_incom=(TextView) view_odlogo.findViewById(R.id.detail_incom);
            detail_incom.setText("本单收入"+income+"元");
        }

        // The log and SMS lists get their adapters directly. The bill list's adapter is set in
        // getOrderIncomLog, after its header.
        list_orderLog.setAdapter(adapter_one);
        list_orderSms.setAdapter(adapter_three);

        // The header is added before setAdapter. Older ListView versions reject addHeaderView
        // after an adapter is set.
        list_orderFile.addHeaderView(viewfile);
        list_orderFile.setAdapter(adapter_four);

        //账单头布局,初始化各个模块
        activity_self.getLayoutInflater();
        // The bill header is inflated and its TextViews are found here. The bill reply only
        // arrives through an asynchronous callback after this method returns, so these fields are
        // set by the time getOrderIncomLog writes to them, even when page 4 was selected above.
        headView=LayoutInflater.from(activity_self).inflate(R.layout.item_orderincomhead, null);

        // 账单头布局 从后台获取相关的详情数据显示
        head_titlecontent=(TextView) headView.findViewById(R.id.head_titlecontent);
        textView_pre_income=(TextView)headView.findViewById(R.id.textView_pre_income);
        textView_sevice_step=(TextView)headView.findViewById(R.id.textView_sevice_step);
        textView_complete_num=(TextView)headView.findViewById(R.id.textView_complete_num);
        textView_real_income=(TextView)headView.findViewById(R.id.textView_real_income);
    }

    //根据标签设置数据
    private void reloadDataWithTag(int tag){
        // Tags follow page order. Each branch hands the current array field to its adapter,
        // because a fetch replaces the field with a new list that the adapter does not hold, and
        // then notifies the list. Tags outside 0 to 4 do nothing.
        switch (tag){
            case 0:
                adapter_one.reloadData(array_one);
                adapter_one.notifyDataSetChanged();
                break;
            case 1:
                adapter_two.reloadData(array_two);
                adapter_two.notifyDataSetChanged();
                break;
            case 2:
                adapter_three.reloadData(array_three);
                adapter_three.notifyDataSetChanged();
                break;
            case 3:
                adapter_four.reloadData(array_four);
                adapter_four.notifyDataSetChanged();
                break;
            case 4:
                adapter_five.reloadData(array_five);
                adapter_five.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }


    //页卡的监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Copied from move when the listener is built. InitViewPager computes move before creating
         * this listener, so the copy holds the final width.
         */
        int one = move ;// 页卡1 -> 页卡2 偏移量

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides from the old tab to the new one. With move 310, going from page 0 to page 3
            // animates x from 0 to 930.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * position, 0, 0);
            KFWOrderDetailActivity.this.animation = animation;
            cursor.startAnimation(animation);
            // Each branch marks its own label with the theme colour and the other four with the
            // normal tab colour. Each also restores the action bar if it was moved.
            switch (position) {
                case 0: //选中第一个目录
                    textView_one.setTextColor(getResources().getColor(
                            R.color.new_theme_color));
                    textView_two.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    order_tab_five.setTextColor(getResources().getColor(
                            R.color.tabtext_color));

                    // Because ismoved is still true during this call, moveDealView skips its
                    // delayed hide. The bar slides from 400 to oldy and stays visible.
                    if(ismoved) {  //外勤操作还原
                        moveDealView(od_deal_liner,400,oldy);
                            od_deal_liner.setVisibility(View.VISIBLE);
                        ismoved=false;
                    }

                    // Pages 0 and 1 scroll the strip 210 pixels left and pages 3 and 4 scroll it
                    // 210 right, while page 2 leaves it alone. The scroll view keeps the result
                    // within its own range.
                    scrollView_order.scrollBy(-210, 0);

                    // The log is fetched again on every visit to page 0, in addition to the fetch
                    // from onCreate.
                    getOrderLog(); //获取外勤日志列表
                    break;
                case 1:
                    textView_one.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(
                            R.color.new_theme_color));
                    textView_three.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    order_tab_five.setTextColor(getResources().getColor(
                            R.color.tabtext_color));

                    if(ismoved) {  //外勤操作还原
                        moveDealView(od_deal_liner,400,oldy);
                        od_deal_liner.setVisibility(View.VISIBLE);
                        ismoved=false;
                    }


                    scrollView_order.scrollBy(-210, 0);


                    break;
                case 2:

                    textView_one.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(
                            R.color.new_theme_color));
                    textView_four.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    order_tab_five.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    // The SMS list is fetched on every visit to page 2, before the action bar is
                    // restored.
                    getOrderSmsLog(); //获取短信

                    if(ismoved) {  //外勤操作还原
                        moveDealView(od_deal_liner,400,oldy);
                        od_deal_liner.setVisibility(View.VISIBLE);
                        ismoved=false;
                    }


                    break;
                case 3:

                    textView_one.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    order_tab_five.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(
                            R.color.new_theme_color));
                    getOrderFileLog(); //获取外勤档案

                    if(ismoved) {  //外勤操作还原
                        moveDealView(od_deal_liner,400,oldy);
                        od_deal_liner.setVisibility(View.VISIBLE);
                        ismoved=false;
                    }

                    // Page 3 fetches the file list each time it is selected.
                    scrollView_order.scrollBy(210, 0);

                    break;


                case 4:

                    textView_one.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(
                            R.color.tabtext_color));
                    order_tab_five.setTextColor(getResources().getColor(
                            R.color.new_theme_color));

                    // The bill page fetches both the summary header values and the detail list in
                    // one request.
                    getOrderIncomLog();

                    if(ismoved) {  //外勤操作还原
                        moveDealView(od_deal_liner,400,oldy);
                        od_deal_liner.setVisibility(View.VISIBLE);
                        ismoved=false;
                    }

                    scrollView_order.scrollBy(210, 0);
                    // Clears the open-on-bill mode once the bill page has been shown.
                    index=-1;
                    break;
            }
            // Stored after the animation was built, so the next selection starts from this page's
            // offset.
            currIndex = position;
            // The animation was already started above. It is started again here with fill-after
            // and a 300 ms duration, so the cursor stays at the new tab.
            KFWOrderDetailActivity.this.animation.setFillAfter(true);// true;设置动画在动画结束后保持结束的状态
            KFWOrderDetailActivity.this.animation.setDuration(300);
            cursor.startAnimation(KFWOrderDetailActivity.this.animation);
        }

    }

    /**
     * Binds a tab label to a pager page. Its own index field is the page number and is separate
     * from the activity's index.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        public void onClick(View v) {
            // Changing the page triggers MyOnPageChangeListener. Choosing the page already shown
            // leaves everything as it is.
            pagerView_order.setCurrentItem(index);
        }
    }


    /**
     * Fills the info page. Unlike the other pages, it is loaded once during setup rather than on
     * each selection.
     */
    private void showWeb(){
        // The URL comes from KFWUrlUtils with the argument 2 and the order id.
        url = KFWUrlUtils.getWebUrl(this, 2, orderId);
        order_Msgweb.loadUrl(url);
        order_Msgweb.getSettings().setJavaScriptEnabled(true);
        // Loading each followed link in the same view and returning true keeps navigation inside
        // the page instead of handing it to another app.
        order_Msgweb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }


    /**
     * Fetches the log for page 0. Without a connection it only shows an error toast and leaves the
     * current list as it is. The other fetch methods below follow the same steps and differ only
     * in URL, parser and tag.
     */
    public void getOrderLog(){
        if(!KFWNetworkCenter.isConnected(this)){
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, this.getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
        }else {

            final ProgressDialog proDialog;

            // The dialog is dismissed in both onSuccess and onFailure, so it stays up until the
            // request finishes one way or the other.
            proDialog = ProgressDialog.show(KFWOrderDetailActivity.this, "", "获取中，请稍候...");

            KFWNetworkCenter center = KFWNetworkCenter.getInstance();

            // The URL builder gets the order id and the activity.
            String string_url= KFWNetworkCenter.getInstance().getorderLog(orderId,activity_self);
            HttpUtils http=center.getUtils();
            // The request is asynchronous. The callbacks run later on the UI thread, where they
            // may touch views directly.
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>(){
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {

                    try {
                        // Dismissed first, so a reply that fails to parse still closes the dialog.
                        proDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        // The code field arrives as a string. A value that is not numeric throws,
                        // and the catch below swallows it, leaving the page unchanged.
                        switch (Integer.parseInt(string_code)) {
                            //统一处理错误返回
                            case 1:
                                JSONArray jsonArray_log = jsonObject.getJSONArray("data");
                                // Replaces the field with the parsed list, which
                                // reloadDataWithTag(0) then hands to adapter_one.
                                array_one = KFWJsonToData.getOrderLogWithJsonArray(jsonArray_log);
                                reloadDataWithTag(0);

                                break;
                            case 11:
                                // Code 11 is passed on to KFWTools.tokenInvalid with this
                                // activity, and no toast is shown.
                                KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }

                    } catch (Exception e) {
                        // Any parse or missing-key error only prints the stack trace. No message
                        // is shown to the user.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // A transport failure shows a fixed message instead of the server's msg.
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }
    }

    /**
     * Same request flow as getOrderLog, but for order info. Its reply data is one JSON object
     * rather than an array.
     */
    public void getOrderInfo(){
        if(!KFWNetworkCenter.isConnected(this)){
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, this.getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
        }else {

            final ProgressDialog proDialog;

            proDialog = ProgressDialog.show(KFWOrderDetailActivity.this, "", "获取中，请稍候...");

            KFWNetworkCenter center = KFWNetworkCenter.getInstance();

            String string_url= KFWNetworkCenter.getInstance().getorderInfo(orderId,activity_self);
            HttpUtils http=center.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>(){
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    try {
                        proDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        switch (Integer.parseInt(string_code)) {
                            //统一处理错误返回
                            case 1:
                                // data is read as an object and converted into a list, which is
                                // then pushed to the page 1 adapter.
                                JSONObject jsonArray_Info = jsonObject.getJSONObject("data");
                                array_two=KFWJsonToData.getOrderInfoWithJsonString(jsonArray_Info);
                                reloadDataWithTag(1);
                                break;
                            case 11:
                                KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }
    }


    /**
     * Fetches the SMS notices for page 2, using the same flow as getOrderLog.
     */
    public void getOrderSmsLog(){
        if(!KFWNetworkCenter.isConnected(this)){
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, this.getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
        }else {

            final ProgressDialog proDialog;

            proDialog = ProgressDialog.show(KFWOrderDetailActivity.this, "", "获取中，请稍候...");

            KFWNetworkCenter center = KFWNetworkCenter.getInstance();

            String string_url= KFWNetworkCenter.getInstance().getorderSmsLog(orderId,activity_self);
            HttpUtils http=center.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>(){
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    try {
                        proDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        switch (Integer.parseInt(string_code)) {
                            //统一处理错误返回
                            case 1:
                                // The data array is converted into SMS log entries and pushed to
                                // adapter_three through tag 2.
                                JSONArray jsonArray_Info = jsonObject.getJSONArray("data");
                                array_three=KFWJsonToData.getOrderSmsLogWithJsonArray(jsonArray_Info);
                                reloadDataWithTag(2);
                                break;
                            case 11:
                                KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }
    }

    /**
     * Fetches the uploaded files for page 3, using the same flow as getOrderLog.
     */
    public void getOrderFileLog(){
        if(!KFWNetworkCenter.isConnected(this)){
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, this.getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
        }else {

            final ProgressDialog proDialog;
            proDialog = ProgressDialog.show(KFWOrderDetailActivity.this, "", "获取中，请稍候...");
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();

            String string_url= KFWNetworkCenter.getInstance().getorderFileLog(orderId,activity_self);
            HttpUtils http=center.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>(){
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    try {
                        proDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        switch (Integer.parseInt(string_code)) {
                            //统一处理错误返回
                            case 1:
                                JSONArray jsonArray_Info = jsonObject.getJSONArray("data");
                                // The parsed files replace array_four and are pushed to
                                // adapter_four, which sits below the viewfile header.
                                array_four=KFWJsonToData.getOrderFileLogWithJsonArray(jsonArray_Info);
                                reloadDataWithTag(3);
                                break;
                            case 11:
                                KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }
    }



    /**
     * Fetches the bill for page 4: one data object holds the totals for the header and an
     * incomeinfo array for the list rows.
     */
    public void getOrderIncomLog(){
        if(!KFWNetworkCenter.isConnected(this)){
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, this.getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
        }else {

            final ProgressDialog proDialog;
            proDialog = ProgressDialog.show(KFWOrderDetailActivity.this, "", "获取中，请稍候...");
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            String string_url= KFWNetworkCenter.getInstance().getorderIncomLog(orderId,activity_self);
            HttpUtils http=center.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>(){
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    // The dialog is dismissed before the try here, so it closes even if parsing
                    // throws.
                    proDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");

                        JSONObject jsonObject_data=null;
                        JSONArray jsonArray=null;
                        KFWModel_orderIncom model_orderincom=null;
                        switch (Integer.parseInt(string_code)) {
                            //统一处理错误返回
                            case 1:
                                // The totals and the rows come from the same data object. A
                                // missing incomeinfo key throws before any header text is set.
                                jsonObject_data = jsonObject.getJSONObject("data");
                                model_orderincom=KFWJsonToData.getOrderIncomTotal(jsonObject_data);   //汇总相关内容

                                // The rows are parsed into array_five, which reloadDataWithTag(4)
                                // later hands to adapter_five.
                                jsonArray = jsonObject_data.getJSONArray("incomeinfo");//详情列表详情
                                array_five=KFWJsonToData.getOrderIncomLogWithJsonArray(jsonArray);

                                // Header texts are set before the header is attached. The attached
                                // view then shows the new values.
                                textView_pre_income.setText(model_orderincom.getTotalpreincome()+"元");
                                textView_sevice_step.setText(model_orderincom.getTotalbalancenum()+"次完成");
                                textView_complete_num.setText(model_orderincom.getBalacednum()+"次服务");
                                textView_real_income.setText(model_orderincom.getIncome()+"元");

                                // The header is removed before it is added again, so repeated
                                // visits to the bill page never stack duplicate headers. It is
                                // added as non-selectable, and the adapter is set after it, as
                                // ListView needs.
                                if (isHaveHead == true){
                                    list_orderIncom.removeHeaderView(headView);
                                }
                                //账单详情的头布局
                                list_orderIncom.addHeaderView(headView, null, false);
                                list_orderIncom.setAdapter(adapter_five);

                                // Set only after a successful attach, so the next bill fetch knows
                                // there is a header to remove.
                                isHaveHead=true;
                                // Runs after setAdapter, so the refresh reaches the adapter that
                                // is now attached.
                                reloadDataWithTag(4);
                                break;
                            case 11:
                                KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException e, String s) {
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                }
            });
        }
    }


    /**
     * Hides the action bar when a delayed message arrives from moveDealView.
     */
    private Handler showhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what is overwritten to 1 before the switch, so any message sent to this handler
            // hides the action bar, whatever code it was sent with.
            msg.what=1;
            switch (msg.what){
                case 1:
                    od_deal_liner.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * 布局纵向滑动动画
     * @param view
     */
    private void  moveDealView(View view,float fromY,float toY){
        // Animates translationY from fromY to toY over 300 ms. The values are offsets from the
        // view's layout position, not absolute positions.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view,"translationY", fromY,toY);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        // Hides the bar 200 ms later, before the 300 ms slide ends, but only when ismoved is false
        // at call time. Callers that restore the bar call this while ismoved is still true, so the
        // bar stays visible.
        if(!ismoved){
            showhandler.sendEmptyMessageDelayed(1,200);//延时隐藏外勤操作按钮
        }
    }


}
