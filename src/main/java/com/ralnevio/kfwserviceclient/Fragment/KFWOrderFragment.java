/*
 * Shows orders in four swipeable tabs, one ViewPager page per tab, each with a pull-to-refresh
 * layout and an animated cursor under the tab labels. Opening a tab, resuming, pulling down and
 * pulling up all end in getListFromNetwork. It sends a GET built from the tab key, the page
 * counter and that tab's filter id, then replaces or extends the tab's order list and adapter.
 * currIndex and page_count are shared state: together they pick the tab and decide whether a reply
 * replaces the list (page 1) or appends to it. That choice becomes a message code from 0 to 7,
 * which MyHandler turns back into hiding the matching spinner. The header toggle mirrors the host
 * activity's switch state and writes it back.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.kfwserviceclient.Activity.KFWEScreeningOrderActivtiy;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_Expand_one;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_main;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainFour;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainThree;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_mainTwo;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noOrder;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noorder_Expand;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_order;
import com.ralnevio.kfwserviceclient.Model.KFWModel_popItem;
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

import org.json.JSONObject;

/**
 * The fragment is the refresh, load and click listener for its own views, so every swipe layout
 * and both header controls call back into this one instance.
 */
public class KFWOrderFragment extends Fragment implements KFWSwipeRefreshLayout.OnRefreshListener, KFWSwipeRefreshLayout.OnLoadListener, View.OnClickListener {
    @ViewInject(R.id.main_tab_one)
    private TextView textView_one;
    @ViewInject(R.id.main_tab_two)
    private TextView textView_two;
    @ViewInject(R.id.main_tab_three)
    private TextView textView_three;
    @ViewInject(R.id.main_tab_four)
    private TextView textView_four;
    @ViewInject(R.id.main_viewpager)
    private ViewPager pagerView_main;
    private KFWSwipeRefreshLayout swipeRefreshLayout_one;
    private KFWSwipeRefreshLayout swipeRefreshLayout_two;
    private KFWSwipeRefreshLayout swipeRefreshLayout_three;
    private KFWSwipeRefreshLayout swipeRefreshLayout_four;
    /**
     * Being static, this holds whichever tab-one list was inflated last; every InitViewPager run
     * reassigns it.
     */
    public static AnimatedExpandableListView list_neworder;
    private ListView list_dealorder;
    private ListView list_nextorder;
    private ListView list_finishorder;
    /**
     * The per-tab order lists are kept in page order. A refresh replaces the list object and a
     * load appends to it. reloadDataWithTag then hands the current object to the adapter.
     */
    public ArrayList<KFWModel_order> array_one;
    private ArrayList<KFWModel_order> array_two;
    private ArrayList<KFWModel_order> array_three;
    private ArrayList<KFWModel_order> array_four;
    private ArrayList<KFWModel_popItem> array_pop;
    private KFWAdapter_Expand_one expand_array_one;
    private KFWAdapter_mainTwo adapter_two;
    private KFWAdapter_mainThree adapter_three;
    private KFWAdapter_mainFour adapter_four;
    @ViewInject(R.id.order_cursor)
    private ImageView cursor;
    /**
     * Width in pixels of one tab slot, a quarter of the screen; it stays 0 until InitViewPager
     * measures it.
     */
    private int move = 0;
    /**
     * Index of the visible page, 0 to 3. Every fetch, every handler code and the screening
     * screen's indexType are derived from it.
     */
    public int currIndex = 0;
    /**
     * Tab key sent with the list request. It starts as tab 0's key, and onPageSelected switches it
     * before each fetch.
     */
    private String string_tab = "assign";
    /**
     * Page requested next: 1 means a refresh that replaces the list, and anything higher means an
     * appended page.
     */
    private int page_count = 1;
    private List<View> list = null;
    private List<View> listViews;
    private KFWHomeActivity activity = null;
    /**
     * Placeholder adapters swapped into a list when the server reports no orders, and swapped back
     * out when orders arrive.
     */
    private KFWAdapter_noOrder nodataAdapter = null;
    private KFWAdapter_noorder_Expand nodataAdapter_expand = null;
    @ViewInject(R.id.order_top_all)
    private LinearLayout order_top_all;
    @ViewInject(R.id.main_messageCenter)
    private ImageButton button_messageCenter;
    @ViewInject(R.id.top_all_title)
    public TextView top_all_title;
    public boolean isFirstLoad = true;
    @ViewInject(R.id.order_switch_button)
    public ToggleButton order_switch_button;
    @ViewInject(R.id.order_swtich_text)
    public TextView order_swtich_text;
    private List<String> childArraylist;
    public List<Integer> listchild = null;
    private SharedPreferences settings = null;
    private String ordertype = "";
    private String pop_count = "0";
    /**
     * One filter id per tab, read from that tab's preference file in onResume and passed as the
     * last request argument; each defaults to "0".
     */
    private String pop_count1 = "0";
    private String pop_count2 = "0";
    private String pop_count3 = "0";
    private String pop_count4 = "0";
    /**
     * Created along with the fragment, so it posts to the looper of the thread that constructs it.
     * Its message codes follow the 0-7 scheme of getListFromNetwork.
     */
    private MyHandler handler = new MyHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called before onCreateView, which reads activity.switchState and builds the empty-list
     * adapters from activity; a fragment restored with its screen takes its host instead.
     */
    public void setActivityContext(KFWHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_fragment, container, false);

        // Binds the @ViewInject fields from rootView; everything below uses them, so this must
        // come first.
        ViewUtils.inject(this, rootView);
        list = new ArrayList<>();
        View view = new View(getActivity());
        list.add(view);
        // A fragment restored with its screen (e.g. after a rotation) was never handed the
        // activity, so it takes its host.
        if (activity == null) {
            activity = (KFWHomeActivity) getActivity();
        }
        // Both empty-list adapters are built anew from the host activity each time the view is
        // created.
        nodataAdapter = new KFWAdapter_noOrder(activity, 1);
        nodataAdapter_expand = new KFWAdapter_noorder_Expand(activity, 1);
        // The toggle mirrors the host's switch state: "2" shows it checked and any other value
        // unchecked. switchState must not be null at this point.
        if (activity.switchState.equals("2")) {
            order_switch_button.setChecked(true);
            order_swtich_text.setText("上班");
        } else {
            order_switch_button.setChecked(false);
            order_swtich_text.setText("下班");
        }
        // InitViewPager must run before initView and before onResume, because both use views and
        // adapters created there.
        InitViewPager();
        initView();
        return rootView;
    }

    /**
     * Builds the four pages with their lists, adapters and swipe layouts, and wires up the tab
     * labels and the pager. It creates fresh, empty order lists, so every tab is empty until a
     * fetch fills it.
     */
    private void InitViewPager() {
        childArraylist = new ArrayList<>();
        listchild = new ArrayList<>();
        childArraylist.add("nihao");

        // Measured only once per fragment instance. For example, a 1080-pixel-wide screen gives
        // move = 270, so tab 2's slot starts at x = 540.
        if (move == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            move = dm.widthPixels / 4;
        }
        // Resets the cursor image to no offset so it starts under tab 0; later moves come from
        // TranslateAnimation, not from this matrix.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);
        // Each label jumps the pager to its page; the fetch for that page then comes from
        // onPageSelected.
        textView_one.setOnClickListener(new MyTextOnClickListener(0));
        textView_two.setOnClickListener(new MyTextOnClickListener(1));
        textView_three.setOnClickListener(new MyTextOnClickListener(2));
        textView_four.setOnClickListener(new MyTextOnClickListener(3));
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        View view_one = mInflater.inflate(R.layout.pageview_main_one, null);
        View view_two = mInflater.inflate(R.layout.pageview_main_two, null);
        View view_three = mInflater.inflate(R.layout.pageview_main_three, null);
        View view_four = mInflater.inflate(R.layout.pageview_main_four, null);

        array_one = new ArrayList<>();
        array_two = new ArrayList<>();
        array_three = new ArrayList<>();
        array_four = new ArrayList<>();
        // Page 0 uses an animated expandable list, while pages 1-3 use plain ListViews with their
        // own adapters.
        list_neworder = (AnimatedExpandableListView) view_one.findViewById(R.id.listView_newOrder);
        expand_array_one = new KFWAdapter_Expand_one(activity, array_one, childArraylist, this);
        list_neworder.setAdapter(expand_array_one);
        list_neworder.setGroupIndicator(null);
        swipeRefreshLayout_one = (KFWSwipeRefreshLayout) view_one.findViewById(R.id.main_refresh_one);
        // With both listeners registered on each layout, a pull down calls onRefresh and a pull up
        // calls onLoad. Both act on currIndex, not on which layout fired.
        swipeRefreshLayout_one.setOnRefreshListener(this);
        swipeRefreshLayout_one.setOnLoadListener(this);
        swipeRefreshLayout_one.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_one.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout_one.setLoadNoFull(false);
        // Only tab 0's spinner starts on, since page 0 is shown first; onResume's fetch ends it
        // through handler code 0. The other pages get their spinners from onPageSelected.
        swipeRefreshLayout_one.setRefreshing(true);
        list_dealorder = (ListView) view_two.findViewById(R.id.listView_dealOrder);
        adapter_two = new KFWAdapter_mainTwo(getActivity(), R.layout.pageview_main_two, array_two);
        list_dealorder.setAdapter(adapter_two);
        swipeRefreshLayout_two = (KFWSwipeRefreshLayout) view_two.findViewById(R.id.main_refresh_two);
        swipeRefreshLayout_two.setOnRefreshListener(this);
        swipeRefreshLayout_two.setOnLoadListener(this);
        swipeRefreshLayout_two.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_two.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout_two.setLoadNoFull(false);
        list_nextorder = (ListView) view_three.findViewById(R.id.listView_nextOrder);
        adapter_three = new KFWAdapter_mainThree(getActivity(), R.layout.pageview_main_three, array_three);
        list_nextorder.setAdapter(adapter_three);
        swipeRefreshLayout_three = (KFWSwipeRefreshLayout) view_three.findViewById(R.id.main_refresh_three);
        swipeRefreshLayout_three.setOnRefreshListener(this);
        swipeRefreshLayout_three.setOnLoadListener(this);
        swipeRefreshLayout_three.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_three.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout_three.setLoadNoFull(false);
        list_finishorder = (ListView) view_four.findViewById(R.id.listView_finishOrder);
        adapter_four = new KFWAdapter_mainFour(getActivity(), R.layout.pageview_main_four, array_four);
        list_finishorder.setAdapter(adapter_four);
        swipeRefreshLayout_four = (KFWSwipeRefreshLayout) view_four.findViewById(R.id.main_refresh_four);
        swipeRefreshLayout_four.setOnRefreshListener(this);
        swipeRefreshLayout_four.setOnLoadListener(this);
        swipeRefreshLayout_four.setColor(R.color.new_theme_color, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout_four.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout_four.setLoadNoFull(false);
        // The page order here must match the 0-3 index used by currIndex, the tab keys, the
        // preference files and the handler codes.
        listViews.add(view_one);
        listViews.add(view_two);
        listViews.add(view_three);
        listViews.add(view_four);
        pagerView_main.setAdapter(new KFWAdapter_main(listViews));
        // Selecting item 0 before the listener is attached fires no onPageSelected, so no fetch
        // starts here; the first load comes from onResume.
        pagerView_main.setCurrentItem(0);
        pagerView_main.setOnPageChangeListener(new MyOnPageChangeListener());
        setListonClick();
    }

    /**
     * Only these two header views route to onClick below; the tab labels have their own listeners.
     */
    private void initView() {
        order_top_all.setOnClickListener(this);
        order_switch_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_top_all:
                // Opens the screening screen for the current tab (indexType = currIndex) with
                // request code 200. When that screen closes, onResume runs again, rereads this
                // tab's title and filter id, and refetches.
                Intent intent = new Intent(getActivity(), KFWEScreeningOrderActivtiy.class);
                Bundle bundle = new Bundle();
                bundle.putInt("indexType", currIndex);
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
                break;
            case R.id.order_switch_button:
                // The checked state after the tap sets the new value: checked stores "2" and
                // unchecked stores "1", matching how onCreateView reads it back. numselect is
                // reset to 0 either way before the host's changeState is called.
                if (order_switch_button.isChecked()) {
                    order_swtich_text.setText("上班");
                    activity.switchState = "2";
                    activity.numselect = 0;
                } else {
                    order_swtich_text.setText("下班");
                    activity.switchState = "1";
                    activity.numselect = 0;
                }
                activity.changeState();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes getListFromNetwork treat the reply as a replacement and use
        // message codes 0-3. Each tab refetches with its own filter id.
        page_count = 1;
        switch (currIndex) {
            case 0:
                getListFromNetwork(pop_count1);
                break;
            case 1:
                getListFromNetwork(pop_count2);
                break;
            case 2:
                getListFromNetwork(pop_count3);
                break;
            case 3:
                getListFromNetwork(pop_count4);
                break;
            default:
                break;
        }
    }

    /**
     * A pull-up load asks for the next page of the current tab. getListFromNetwork then treats the
     * request as an append because page_count is above 1.
     */
    @Override
    public void onLoad() {
        // For example, on tab 2 right after a refresh, page_count becomes 2 and the reply is
        // handled as code 6, appending to array_three.
        page_count++;
        switch (currIndex) {
            case 0:
                getListFromNetwork(pop_count1);
                break;
            case 1:
                getListFromNetwork(pop_count2);
                break;
            case 2:
                getListFromNetwork(pop_count3);
                break;
            case 3:
                getListFromNetwork(pop_count4);
                break;
            default:
                break;
        }
    }

    /**
     * Sends one GET for the current tab and page, and applies the reply when it arrives. Callers
     * must set currIndex, string_tab and page_count first, because all three are read here at call
     * time.
     */
    public void getListFromNetwork(final String pop_countid) {
        int currentIndex;

        // 0-3 mark a refresh of the tab, 4-7 a load of the next page
        if (page_count == 1) {
            currentIndex = currIndex;
        } else {
            currentIndex = currIndex + 4;
        }
        // Without a connection it shows an error toast and still sends the message code, so
        // whatever spinner started the call stops.
        if (!KFWNetworkCenter.isConnected(getActivity())) {
            ToastView_custom toast = new ToastView_custom(getActivity());
            toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error), "连接失败，请重试或检查网络");
            handler.sendEmptyMessage(currentIndex);
            return;
        }
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        String string_url = KFWNetworkCenter.getInstance().getNeworderList(string_tab, String.valueOf(page_count), pop_countid, activity);
        // Copied into a final local so the callback updates the tab that asked, even if currIndex
        // or page_count change first. A tab-0 request still fills array_one after the user swipes
        // to tab 1.
        final int tabIndex = currentIndex;
        HttpUtils http = center.getUtils();
        http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                try {
                    // The reply must be a JSON object with code and msg, and code must parse as an
                    // integer; otherwise the catch below only stops the spinner.
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");
                    switch (Integer.parseInt(string_code)) {
                        case 1:
                            // A datacount of "0" on a refresh (codes 0-3) empties that list and
                            // swaps in a placeholder adapter. On a load (codes 4-7) no case
                            // matches, so the list keeps its rows and only the indicator stops.
                            if (jsonObject.getString("datacount").equals("0")) {
                                switch (tabIndex) {
                                    case 0:
                                        array_one.clear();
                                        list_neworder.setAdapter(nodataAdapter_expand);
                                        break;
                                    case 1:
                                        array_two.clear();
                                        list_dealorder.setAdapter(nodataAdapter);
                                        break;
                                    case 2:
                                        array_three.clear();
                                        list_nextorder.setAdapter(nodataAdapter);
                                        break;
                                    case 3:
                                        array_four.clear();
                                        list_finishorder.setAdapter(nodataAdapter);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                switch (tabIndex) {
                                    case 0:
                                        // The real adapter goes back in first, since an earlier
                                        // empty reply may have left the placeholder attached. The
                                        // field is then replaced by a newly parsed list.
                                        list_neworder.setAdapter(expand_array_one);
                                        array_one = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        // listchild gets one entry of 1 appended for each order in
                                        // this reply.
                                        for (int i = 0; i < array_one.size(); i++) {
                                            listchild.add(1);
                                        }
                                        break;
                                    case 1:
                                        list_dealorder.setAdapter(adapter_two);
                                        array_two = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    case 2:
                                        list_nextorder.setAdapter(adapter_three);
                                        array_three = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    case 3:
                                        list_finishorder.setAdapter(adapter_four);
                                        array_four = KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data"));
                                        break;
                                    // Codes 4-7 append the parsed page to the existing list
                                    // object, so earlier pages stay.
                                    case 4:
                                        array_one.addAll(KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data")));
                                        break;
                                    case 5:
                                        array_two.addAll(KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data")));
                                        break;
                                    case 6:
                                        array_three.addAll(KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data")));
                                        break;
                                    case 7:
                                        array_four.addAll(KFWJsonToData.getOrderWithJsonString(jsonObject.getJSONArray("data")));
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Runs for both the empty and the non-empty branch, so the adapter
                            // receives the current list object before the spinner is stopped.
                            reloadDataWithTag(tabIndex);
                            handler.sendEmptyMessage(tabIndex);
                            break;
                        // Code 11 stops the spinner and hands off to KFWTools.tokenInvalid; any
                        // other code shows the server's msg text in a toast.
                        case 11:
                            handler.sendEmptyMessage(tabIndex);
                            KFWTools.tokenInvalid(getActivity());
                            break;
                        default:
                            ToastView_custom toast = new ToastView_custom(getActivity());
                            toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error), string_msg);
                            handler.sendEmptyMessage(tabIndex);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(tabIndex);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // A failure that arrives after the fragment has detached does nothing, leaving the
                // spinner as it is.
                if (getActivity() != null) {
                    ToastView_custom toast = new ToastView_custom(getActivity());
                    toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error), "请求失败");
                    handler.sendEmptyMessage(tabIndex);
                }
            }
        });
    }

    /**
     * Maps a message code to its tab's adapter. Codes 0-3 and 5-7 pass the list field through
     * reloadData because onSuccess may have replaced the field with a new list. Code 4 only
     * notifies expand_array_one.
     */
    private void reloadDataWithTag(int tag) {
        switch (tag) {
            case 0:
                expand_array_one.reloadData(array_one);
                expand_array_one.notifyDataSetChanged();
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
                expand_array_one.notifyDataSetChanged();
                break;
            case 5:
                adapter_two.reloadData(array_two);
                adapter_two.notifyDataSetChanged();
                break;
            case 6:
                adapter_three.reloadData(array_three);
                adapter_three.notifyDataSetChanged();
                break;
            case 7:
                adapter_four.reloadData(array_four);
                adapter_four.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume forces a page-1 refresh. It reads the current tab's preference file
        // (screenId1 for tab 0 up to screenId4 for tab 3): type becomes the header title and
        // position that tab's filter id. Only the current tab's id is updated here.
        page_count = 1;
        switch (currIndex) {
            case 0:
                settings = activity.getSharedPreferences("screenId1", Context.MODE_PRIVATE);
                ordertype = settings.getString("type", "全部订单");
                pop_count1 = settings.getString("position", "0");
                top_all_title.setText(ordertype);
                getListFromNetwork(pop_count1);
                break;
            case 1:
                settings = activity.getSharedPreferences("screenId2", Context.MODE_PRIVATE);
                ordertype = settings.getString("type", "全部订单");
                pop_count2 = settings.getString("position", "0");
                top_all_title.setText(ordertype);
                getListFromNetwork(pop_count2);
                break;
            case 2:
                settings = activity.getSharedPreferences("screenId3", Context.MODE_PRIVATE);
                ordertype = settings.getString("type", "全部订单");
                pop_count3 = settings.getString("position", "0");
                top_all_title.setText(ordertype);
                getListFromNetwork(pop_count3);
                break;
            case 3:
                settings = activity.getSharedPreferences("screenId4", Context.MODE_PRIVATE);
                ordertype = settings.getString("type", "全部订单");
                pop_count4 = settings.getString("position", "0");
                top_all_title.setText(ordertype);
                getListFromNetwork(pop_count4);
                break;
            default:
                break;
        }
    }

    private void setListonClick() {
        // Returning true below suppresses the list's own expand and collapse, so only the animated
        // calls here change group state.
        list_neworder.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (expand_array_one.childArray.size() == 0) {

                }
                // Tapping an open group closes it. Tapping a closed one opens it, and the loop
                // collapses every other group index below array_one.size().
                if (list_neworder.isGroupExpanded(groupPosition)) {
                    list_neworder.collapseGroupWithAnimation(groupPosition);
                } else {
                    list_neworder.expandGroupWithAnimation(groupPosition);
                    for (int i = 0; i < array_one.size(); i++) {
                        if (groupPosition != i) {
                            list_neworder.collapseGroupWithAnimation(i);
                        } else {
                            list_neworder.expandGroupWithAnimation(i);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Refetches with tab 0's filter id, taking tab and page from currIndex and page_count as they
     * stand; on tab 0 at page 1 it reloads tab 0's first page.
     */
    public void refreshData(int id) {
        getListFromNetwork(pop_count1);
    }

    /**
     * Turns a message code back into a UI reset: codes 0-3 end the pull-down spinner of tabs 0-3,
     * and codes 4-7 end the pull-up load indicator of tab code minus 4.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    swipeRefreshLayout_one.setRefreshing(false);
                    break;
                case 1:
                    swipeRefreshLayout_two.setRefreshing(false);
                    break;
                case 2:
                    swipeRefreshLayout_three.setRefreshing(false);
                    break;
                case 3:
                    swipeRefreshLayout_four.setRefreshing(false);
                    break;
                case 4:
                    swipeRefreshLayout_one.setLoading(false);
                    break;
                case 5:
                    swipeRefreshLayout_two.setLoading(false);
                    break;
                case 6:
                    swipeRefreshLayout_three.setLoading(false);
                    break;
                case 7:
                    swipeRefreshLayout_four.setLoading(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each label's listener keeps its fixed page index; moving the pager this way goes through
     * onPageSelected just as a swipe does.
     */
    public class MyTextOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyTextOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            pagerView_main.setCurrentItem(index);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Copied from move when InitViewPager builds the listener, after move is measured, so it
         * holds the quarter-width slot size.
         */
        int one = move;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Slides the cursor from the old slot to the new one. With one = 270, going from tab 1
            // to tab 3 moves it from x = 270 to x = 810. currIndex still holds the old page here,
            // so it must be read before the update below.
            Animation animation = new TranslateAnimation(one * currIndex, one
                    * position, 0, 0);

            cursor.startAnimation(animation);
            currIndex = position;
            // currIndex, page_count and string_tab are all set before getListFromNetwork, which
            // reads them to choose the tab key, the page and the message code.
            page_count = 1;
            switch (position) {
                case 0:
                    // The spinner turned on here is turned off by the handler message that the
                    // fetch sends back.
                    swipeRefreshLayout_one.setRefreshing(true);
                    string_tab = "assign";
                    textView_one.setTextColor(getResources().getColor(R.color.new_theme_color));
                    textView_two.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(R.color.tabtext_color));
                    // Uses the filter id last read in onResume; on a page change only the title is
                    // reread from preferences, further down.
                    getListFromNetwork(pop_count1);
                    break;
                case 1:
                    swipeRefreshLayout_two.setRefreshing(true);
                    string_tab = "doing";
                    textView_one.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(R.color.new_theme_color));
                    textView_three.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(R.color.tabtext_color));
                    getListFromNetwork(pop_count2);
                    break;
                case 2:
                    swipeRefreshLayout_three.setRefreshing(true);
                    string_tab = "service";
                    textView_one.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(R.color.new_theme_color));
                    textView_four.setTextColor(getResources().getColor(R.color.tabtext_color));
                    getListFromNetwork(pop_count3);
                    break;
                case 3:
                    swipeRefreshLayout_four.setRefreshing(true);
                    string_tab = "unusual";
                    textView_one.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_two.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_three.setTextColor(getResources().getColor(R.color.tabtext_color));
                    textView_four.setTextColor(getResources().getColor(R.color.new_theme_color));
                    getListFromNetwork(pop_count4);
                    break;
                default:
                    break;
            }


            // fillAfter keeps the cursor at the end position once the 300 ms slide finishes, since
            // a view animation does not move the view itself.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);

            // Shows the new tab's saved type as the header title, with the same fallback as
            // onResume when nothing is saved.
            switch (currIndex) {
                case 0:
                    settings = getActivity().getSharedPreferences("screenId1", Context.MODE_PRIVATE);
                    ordertype = settings.getString("type", "全部订单");
                    top_all_title.setText(ordertype);
                    break;
                case 1:
                    settings = getActivity().getSharedPreferences("screenId2", Context.MODE_PRIVATE);
                    ordertype = settings.getString("type", "全部订单");
                    top_all_title.setText(ordertype);
                    break;
                case 2:
                    settings = getActivity().getSharedPreferences("screenId3", Context.MODE_PRIVATE);
                    ordertype = settings.getString("type", "全部订单");
                    top_all_title.setText(ordertype);
                    break;
                case 3:
                    settings = getActivity().getSharedPreferences("screenId4", Context.MODE_PRIVATE);
                    ordertype = settings.getString("type", "全部订单");
                    top_all_title.setText(ordertype);
                    break;
                default:
                    break;
            }
        }
    }

}
