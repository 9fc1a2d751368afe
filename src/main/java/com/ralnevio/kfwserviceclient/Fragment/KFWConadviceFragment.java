/*
 * Shows four tabs of consultation messages in a ViewPager, each page holding a swipe layout that
 * supports pull-down refresh and pull-up loading. A refresh, a load, a resume or a tab change sets
 * the page number and calls getListData for the selected tab. getListData builds that tab's URL
 * and sends a GET request. The callback hands the parsed rows to handResult, which either replaces
 * or appends that tab's list and then stops the tab's spinners. The selected tab index, the page
 * number and the expanded group index are single fields shared by all tabs, and a tab change
 * resets the page number to 1.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWConsultMsgActivity;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_main;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noOrder;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noorder_Expand;
import com.ralnevio.kfwserviceclient.Adapter.KFWConMsgAdapter;
import com.ralnevio.kfwserviceclient.Adapter.KFWConMsgExpandAdapter;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModelConMsg;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的咨询中-待回复和已回复
 */

public class KFWConadviceFragment extends Fragment implements KFWSwipeRefreshLayout.OnRefreshListener,KFWSwipeRefreshLayout.OnLoadListener,View.OnClickListener{

    /**
     * Indicator image under the tab strip; onPageSelected slides it one tab width per tab step.
     */
    @ViewInject(R.id.advice_cursor)
    private ImageView cursor;
    @ViewInject(R.id.advice_tabs)
    private LinearLayout linears;
    @ViewInject(R.id.conAdvice_tab_one) //待回复
    private TextView waitbackTv;
    @ViewInject(R.id.conAdvice_tab_two) //已回复
    private TextView backedTv;
    @ViewInject(R.id.conAdvice_tab_three) //最新服务-待回复
    private TextView newServwaitTv;
    @ViewInject(R.id.conAdvice_tab_four) //最新服务-已回复
    private TextView newServbackTv;
    /**
     * Holds the four pages built in initView; its selected position is mirrored in curIndex.
     */
    @ViewInject(R.id.advice_pages)
    private ViewPager childPages;
    //listview
    private AnimatedExpandableListView adviceOnelist;
    /**
     * The first two pages use expandable lists and the last two use plain lists, so handResult
     * treats the two pairs differently.
     */
    private AnimatedExpandableListView adviceTwolist;
    private ListView adviceThrlist;
    private ListView adviceFourlist;

    /**
     * Each tab has its own backing list and adapter; page 1 results replace the list and later
     * pages are added to it.
     */
    private List<KFWModelConMsg> listOne = null; //第一个集合数据
    private List<KFWModelConMsg> listTwo = null;
    private KFWConMsgExpandAdapter adapterOne = null;
    private KFWConMsgExpandAdapter adapterTwo = null;
    private List<KFWModelConMsg> listThr = null; //第三个集合数据
    private List<KFWModelConMsg> listFour = null; //第四个集合
    private KFWConMsgAdapter adapterThree = null;
    private KFWConMsgAdapter adapterFour = null;

    //四个view
    private View adPageOne = null;
    private View adPageTwo = null;
    private View adPageThr = null;
    private View adPageFour = null;
    private List<View> listadPages = null;
    private KFWSwipeRefreshLayout adviceRefresh_one;
    private KFWSwipeRefreshLayout adviceRefresh_two;
    private KFWSwipeRefreshLayout adviceRefresh_three;
    private KFWSwipeRefreshLayout adviceRefresh_four;
    private KFWViewUtils viewUtils = null;
    /**
     * Index 0 to 3 of the tab that getListData loads whenever a refresh, load or resume happens;
     * it changes only in onPageSelected.
     */
    private int curIndex = 0;
    /**
     * Pixel width of one tab, a quarter of the screen width; it stays 0 until initView measures
     * the display.
     */
    private int moveLength = 0;
    private int userId = 0; //登录用户ID
    /**
     * One page counter shared by all four tabs. onRefresh, onResume and onPageSelected set it to
     * 1, and onLoad increments it.
     */
    private int pageData = 1; //页码
    private KFWAdapter_noorder_Expand nodataAdapter_expand = null;
    private KFWAdapter_noOrder nodataAdapter = null;

    //参数
    private int groupId = 0;

    public KFWConadviceFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.view_con_advicedet, container, false);
        // Must run before initView, which dereferences the injected tab views, pager and cursor.
        ViewUtils.inject(KFWConadviceFragment.this,rootView);
        initView();
        return rootView;
    }

    private void initView() {
        viewUtils = new KFWViewUtils();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, userId stays 0 and is still sent in every list URL.
            userId = bundle.getInt("userid");
        }
        //标签
        waitbackTv.setOnClickListener(this);
        backedTv.setOnClickListener(this);
        newServwaitTv.setOnClickListener(this);
        newServbackTv.setOnClickListener(this);
        //数据源
        listOne = new ArrayList<KFWModelConMsg>();
        listTwo = new ArrayList<KFWModelConMsg>();
        listThr = new ArrayList<KFWModelConMsg>();
        listFour = new ArrayList<KFWModelConMsg>();
        listadPages = new ArrayList<View>();

        //view
        adPageOne = View.inflate(getActivity(), R.layout.consult_oneview , null); //传进来要找到对象是通过找到他的view ,并从它的view中找到内部对象
        // Pages one and two inflate the same layout, so the same ids are looked up separately
        // inside each inflated page.
        adPageTwo = View.inflate(getActivity(), R.layout.consult_oneview , null); //传进来要找到对象是通过找到他的view ,并从它的view中找到内部对象
        adPageThr = View.inflate(getActivity(), R.layout.conmsg_addetview , null); //传进来要找到对象是通过找到他的view ,并从它的view中找到内部对象
        adPageFour = View.inflate(getActivity(), R.layout.conmsg_addetview , null); //传进来要找到对象是通过找到他的view ,并从它的view中找到内部对象

        //-listview-
        initlist();
        //添加进viewpage
        listadPages.add(adPageOne);
        listadPages.add(adPageTwo);
        listadPages.add(adPageThr);
        listadPages.add(adPageFour);
        // The page order here fixes the indices 0 to 3 used by onClick, getListData, handResult
        // and setRefresh.
        childPages.setAdapter(new KFWAdapter_main(listadPages));
        childPages.setOnPageChangeListener(new OnconMsgChildPages());

        //初始化选择横线
        if (moveLength == 0) {
            // The display width is read only once. For example, a width of 1080 gives a moveLength
            // of 270, so tab 2 starts at x = 540.
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            moveLength = dm.widthPixels / 4;
        }
        Matrix matrix = new Matrix(); //这个东西是线的位置
        matrix.postTranslate(0, 0);
        // Places the indicator under tab 0, which matches the initial curIndex of 0.
        cursor.setImageMatrix(matrix);

        //加载适配器
        nodataAdapter_expand = new KFWAdapter_noorder_Expand(getActivity(),2);
        // Fallback adapters used by handResult when page 1 of a tab comes back empty; the
        // expandable one is for tabs 0 and 1, the plain one for tabs 2 and 3.
        nodataAdapter = new KFWAdapter_noOrder(getActivity(),2);
    }

    /**
     * Looks up each page's list and swipe layout and gives every swipe layout this fragment as its
     * refresh and load listener, so each callback acts on curIndex rather than on the page that
     * fired it.
     */
    private void initlist() {
        //- 第一页view
        adviceOnelist = (AnimatedExpandableListView) adPageOne.findViewById(R.id.consult_one_list);
        adviceOnelist.setGroupIndicator(null);
        //刷新控件
        adviceRefresh_one = (KFWSwipeRefreshLayout) adPageOne.findViewById(R.id.consult_one_refresh);
        adviceRefresh_one.setOnRefreshListener(this);
        adviceRefresh_one.setOnLoadListener(this);
        adviceRefresh_one.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        adviceRefresh_one.setMode(KFWSwipeRefreshLayout.Mode.BOTH); //下拉刷新和上啦加载
        adviceRefresh_one.setLoadNoFull(false); //不允许上啦自动加载
        // Only the first page starts with its spinner showing, because curIndex starts at 0 and
        // onResume loads tab 0.
        adviceRefresh_one.setRefreshing(true); //第一次进来刷新

        //- 第二页view
        adviceTwolist = (AnimatedExpandableListView) adPageTwo.findViewById(R.id.consult_one_list);
        adviceTwolist.setGroupIndicator(null);
        //刷新控件
        adviceRefresh_two = (KFWSwipeRefreshLayout) adPageTwo.findViewById(R.id.consult_one_refresh);
        adviceRefresh_two.setOnRefreshListener(this);
        adviceRefresh_two.setOnLoadListener(this);
        adviceRefresh_two.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        adviceRefresh_two.setMode(KFWSwipeRefreshLayout.Mode.BOTH); //下拉刷新和上啦加载
        adviceRefresh_two.setLoadNoFull(false); //不允许上啦自动加载
        adviceRefresh_two.setRefreshing(false);

        //- 第三页view
        adviceThrlist = (ListView) adPageThr.findViewById(R.id.conmsg_list);
        adviceRefresh_three = (KFWSwipeRefreshLayout) adPageThr.findViewById(R.id.conmsg_one_refresh);
        adviceRefresh_three.setOnRefreshListener(this);
        adviceRefresh_three.setOnLoadListener(this);
        adviceRefresh_three.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        adviceRefresh_three.setMode(KFWSwipeRefreshLayout.Mode.BOTH); //下拉刷新和上啦加载
        adviceRefresh_three.setLoadNoFull(false); //不允许上啦自动加载
        adviceRefresh_three.setRefreshing(false);

        //- 第四页view
        adviceFourlist = (ListView) adPageFour.findViewById(R.id.conmsg_list);
        adviceRefresh_four = (KFWSwipeRefreshLayout) adPageFour.findViewById(R.id.conmsg_one_refresh);
        adviceRefresh_four.setOnRefreshListener(this);
        adviceRefresh_four.setOnLoadListener(this);
        adviceRefresh_four.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        adviceRefresh_four.setMode(KFWSwipeRefreshLayout.Mode.BOTH); //下拉刷新和上啦加载
        adviceRefresh_four.setLoadNoFull(false); //不允许上啦自动加载
        adviceRefresh_four.setRefreshing(false);

        // Only the two expandable lists get the one-open-group behaviour; the plain lists on pages
        // three and four get no click handling here.
        setListonClick(adviceOnelist);
        setListonClick(adviceTwolist);
    }

    @Override
    public void onClick(View v) {
        //分页了
        switch (v.getId()) {
            // Loading is not done here. When the tab differs from the current page, ViewPager
            // calls onPageSelected, which loads the data. Tapping the tab that is already shown
            // loads nothing.
            case R.id.conAdvice_tab_one:
                childPages.setCurrentItem(0); //设置当前item
                break;
            case R.id.conAdvice_tab_two:
                childPages.setCurrentItem(1);
                break;
            case R.id.conAdvice_tab_three:
                childPages.setCurrentItem(2);
                break;
            case R.id.conAdvice_tab_four:
                childPages.setCurrentItem(3);
                break;
        }
    }

    /**
     * 设置点击事件
     * @param listview
     */
    private void setListonClick(final AnimatedExpandableListView listview){
        //设置点击
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Tapping an open group closes it and leaves groupId as it is.
                if (listview.isGroupExpanded(groupPosition)) {
                    listview.collapseGroupWithAnimation(groupPosition);
                } else {
                    listview.expandGroupWithAnimation(groupPosition);
                    // Keeps at most one group open: it closes the group that was opened before.
                    // For example, with group 2 open, tapping group 4 expands 4, collapses 2 and
                    // sets groupId to 4. groupId is one field shared by both expandable lists.
                    if (groupId != groupPosition) {
                        listview.collapseGroupWithAnimation(groupId);
                    }
                    groupId = groupPosition;
                }
                // Returning true consumes the click, so the list's own expand and collapse does
                // not run on top of the animated one.
                return true;
            }
        });
    }

    /**
     * listview
     * @param curTab  curTab =0 待回复 1 已回复 2 最新待回复 3最新已回复
     */
    private void getListData( final int curTab) {
        // Tabs 0 and 1 use one URL builder with a last argument of 0 or 1; tabs 2 and 3 use the
        // other builder with 1 or 2. Each URL carries userId and the shared pageData.
        KFWNetworkCenter mKFWNetworkCenter = KFWNetworkCenter.getInstance();
        String url = "";
        switch (curTab) {
            case 0:
                url = mKFWNetworkCenter.getadviceListOneUrl(getActivity(), userId, pageData, 0);
                break;
            case 1:
                url = mKFWNetworkCenter.getadviceListOneUrl(getActivity(), userId, pageData, 1);
                break;
            case 2:
                url = mKFWNetworkCenter.getadviceListTwoUrl(getActivity(), userId, pageData, 1);
                break;
            case 3:
                url = mKFWNetworkCenter.getadviceListTwoUrl(getActivity(), userId, pageData, 2);
                break;
        }
        // The callback captures curTab when the request is made, so a reply updates the tab that
        // asked for it even if the user has switched tabs since.
        KFWGetDataUtils.methodGet(url, getActivity(), getActivity(), new KFWGetDataUtils.HandleResult() {

            // Stays null until returnData(JSONArray) parses rows for this request; returnCode
            // passes whatever is stored here to handResult.
            List<KFWModelConMsg> list = null;
            @Override
            public JSONObject returnData(JSONArray json) {
                //code 1 有数据
                list = KFWJsonToData.getConMsgList(json, curTab);
                // The array form always counts as success, so "1" is passed as the code and
                // handResult takes its list branch.
                handResult(list, "1",curTab);
                return null;
            }

            @Override
            public JSONObject returnData(JSONObject json) {
                // Replies in the object form are ignored, so they neither update a list nor stop
                // the spinner.
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject json) {
                try {
                    String code = json.getString("code");
                    // A null list falls through to the "no data" branch of handResult, which
                    // swaps in the empty-state adapter only when the server code is "1206" for
                    // page 1; any other reply leaves the list as it was and just stops the spinner.
                    handResult(list, code, curTab);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                // With no connection, only the spinners of the requesting tab are cleared; its
                // list and adapter are left as they were.
                setRefresh(false,curTab);
                return null;
            }
        });
    }

    /**
     * Page 1 replaces the tab's list and builds a fresh adapter, while any later page appends to
     * the same list and notifies the adapter built for page 1; a later page that arrives while the
     * tab has no adapter yet (page 1 failed or was empty) is shown like page 1. The fourth argument
     * of each adapter (1 or 2) tells the two tabs that share an adapter class apart.
     */
    private void handResult(List<KFWModelConMsg> list, String code,int curTab) {
        // Every case ends with setRefresh(false, curTab), so the tab's pull-down and pull-up
        // spinners stop whether rows arrived or not.
        switch (curTab) {
            case 0: //第一个集合
                if (list != null) {
                    // For example, a first refresh with 10 rows builds adapterOne over those 10. A
                    // pull-up then loads page 2 with 10 more rows, so listOne holds 20 and only a
                    // notify is needed.
                    if (pageData == 1 || adapterOne == null) {
                        listOne.clear();
                        listOne.addAll(list);
                        adapterOne = new KFWConMsgExpandAdapter(getActivity(), listOne, 1);
                        adviceOnelist.setAdapter(adapterOne);
                    } else {
                        listOne.addAll(list);
                        adapterOne.notifyDataSetChanged();
                    }
                } else {
                    if (code.equals("1206") && pageData == 1) {
                        adviceOnelist.setAdapter(nodataAdapter_expand);
                    }
                }
                setRefresh(false, curTab);
                break;
            case 1:
                if (list != null) {//第二个集合
                    if (pageData == 1 || adapterTwo == null) {
                        listTwo.clear();
                        listTwo.addAll(list);
                        adapterTwo = new KFWConMsgExpandAdapter(getActivity(), listTwo , 2);
                        adviceTwolist.setAdapter(adapterTwo);
                    } else {
                        listTwo.addAll(list);
                        adapterTwo.notifyDataSetChanged();
                    }
                } else {
                    if (code.equals("1206") && pageData == 1) {
                        adviceTwolist.setAdapter(nodataAdapter_expand);
                    }
                }
                setRefresh(false, curTab);
                break;
            case 2:
                if (list != null) { //第三个集合  待回复
                    if (pageData == 1 || adapterThree == null) {
                        listThr.clear();
                        listThr.addAll(list);
                        adapterThree = new KFWConMsgAdapter(getActivity(), listThr,1);
                        adviceThrlist.setAdapter(adapterThree);
                    } else {
                        listThr.addAll(list);
                        adapterThree.notifyDataSetChanged();
                    }
                } else {
                    if (code.equals("1206") && pageData == 1) {
                        adviceThrlist.setAdapter(nodataAdapter);
                    }
                }
                setRefresh(false, curTab);
                break;
            case 3:
                if (list != null) {//第四个集合
                    if (pageData == 1 || adapterFour == null) {
                        listFour.clear();
                        listFour.addAll(list);
                        adapterFour = new KFWConMsgAdapter(getActivity(), listFour,2);
                        adviceFourlist.setAdapter(adapterFour);
                    } else {
                        listFour.addAll(list);
                        adapterFour.notifyDataSetChanged();
                    }
                } else {
                    if (code.equals("1206") && pageData == 1) {
                        adviceFourlist.setAdapter(nodataAdapter);
                    }
                }
                setRefresh(false, curTab);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull-down on any page reloads page 1 of the selected tab.
        pageData = 1;
        getListData(curIndex);
    }

    @Override
    public void onLoad() {
        // The counter moves on before the request. After page 1 is shown, the first pull-up asks
        // for page 2, the next for page 3, and so on, for the selected tab.
        pageData++;
        getListData(curIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, page 1 of the selected tab is fetched again. This is
        // also how tab 0 gets its first data.
        pageData = 1;
        getListData(curIndex);

    }

    /**
     * Clears both the refresh and the load indicator, because either gesture may have started the
     * request. Every call in this code passes false.
     */
    private void setRefresh(boolean isShow,int curTab) {
        switch (curTab) {
            case 0:
                adviceRefresh_one.setRefreshing(isShow);
                adviceRefresh_one.setLoading(isShow);
                break;
            case 1:
                adviceRefresh_two.setRefreshing(isShow);
                adviceRefresh_two.setLoading(isShow);
                break;
            case 2:
                adviceRefresh_three.setRefreshing(isShow);
                adviceRefresh_three.setLoading(isShow);
                break;
            case 3:
                adviceRefresh_four.setRefreshing(isShow);
                adviceRefresh_four.setLoading(isShow);
                break;
        }
    }

    /**
     * Only onPageSelected does any work; it moves the indicator, loads the new tab and sets the
     * host activity's add button.
     */
    private class OnconMsgChildPages implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The animation is built before curIndex is updated, so it starts from the old tab's
            // offset. For example, with a moveLength of 270, moving from tab 1 to tab 3 animates x
            // from 270 to 810.
            Animation animation = new TranslateAnimation(moveLength * curIndex, moveLength * position, 0, 0);
            viewUtils.setTabTextColor(position, linears,getActivity());
            // From here on, refresh and load callbacks from any page act on this tab.
            curIndex = position;
            switch (position) {
                case 0:
                    // Each tab change starts again at page 1 because pageData is shared. It also
                    // shows the tab's spinner, which handResult or the no-connection callback
                    // later clears.
                    pageData = 1;
                    adviceRefresh_one.setRefreshing(true);
                    getListData(curIndex);
                    // The add button on the host activity is hidden only on the first tab and
                    // shown on the other three. It is read through the host activity's field.
                    ((KFWConsultMsgActivity) getActivity()).msg_add.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    pageData = 1;
                    adviceRefresh_two.setRefreshing(true);
                    getListData(curIndex);
                    ((KFWConsultMsgActivity) getActivity()).msg_add.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    pageData = 1;
                    adviceRefresh_three.setRefreshing(true);
                    getListData(curIndex);
                    ((KFWConsultMsgActivity) getActivity()).msg_add.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    pageData = 1;
                    adviceRefresh_four.setRefreshing(true);
                    getListData(curIndex);
                    ((KFWConsultMsgActivity) getActivity()).msg_add.setVisibility(View.VISIBLE);
                    break;
            }
            // fillAfter keeps the indicator at its end offset after the 300 ms slide. Because the
            // image matrix is never changed, the next slide starts from the offset computed from
            // curIndex.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
    }
}
