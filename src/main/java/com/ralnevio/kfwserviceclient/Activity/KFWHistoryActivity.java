/*
 * Shows the provider's consultation history one page at a time. getHistory builds the URL for the
 * current pageData through KFWNetworkCenter and passes it to KFWGetDataUtils.methodGet. Its
 * callback either gives a parsed page to handResult, gives an empty page when the response carries
 * a non-success code, or, when offline, only stops the spinners. onRefresh and onLoad only set
 * pageData before calling getHistory, and handResult reads pageData afterwards to decide whether
 * to replace the list or append to it.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noOrder;
import com.ralnevio.kfwserviceclient.Adapter.KFWHistoryAdapter;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModelConsult;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged consultation history list with pull-down refresh and pull-up load. pageData 1 replaces the
 * list and any higher page appends to it, unless no page has built the adapter yet.
 */
public class KFWHistoryActivity extends Activity implements View.OnClickListener, KFWSwipeRefreshLayout.OnRefreshListener,
        KFWSwipeRefreshLayout.OnLoadListener{

    @ViewInject(R.id.back_history)
    private LinearLayout back_history;
    @ViewInject(R.id.history_refresh)
    private KFWSwipeRefreshLayout history_refresh;
    @ViewInject(R.id.history_list)
    private ListView history_list;
    /**
     * Created only when a replacing page has rows; it stays null until then, and handResult uses
     * that to treat later pages as first pages.
     */
    private KFWHistoryAdapter adapter = null;
    private KFWAdapter_noOrder nodataAdapter = null;
    /**
     * Number of the page being requested and then answered: a refresh resets it to 1, and each
     * load request raises it by one first.
     */
    private int pageData = 1;
    private List<KFWModelConsult> list;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so notifyDataSetChanged on the existing adapter picks up the appended rows.
     */
    private List<KFWModelConsult> listAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();	//推送

        initView();
    }

    private void initView(){
        ViewUtils.inject(this);
        back_history.setOnClickListener(this);

        history_refresh.setOnRefreshListener(this);
        history_refresh.setOnLoadListener(this);
        history_refresh.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light,android.R.color.holo_red_light);
        history_refresh.setMode(KFWSwipeRefreshLayout.Mode.BOTH);  //设置上下都可以刷新
        history_refresh.setLoadNoFull(false);
        // The first load is started directly by initView rather than by a pull, so the spinner has
        // to be turned on here.
        history_refresh.setRefreshing(true);    //设置刷新图标显示
        // Must exist before getHistory below, because handResult clears and fills it.
        listAll = new ArrayList<KFWModelConsult>();
        nodataAdapter = new KFWAdapter_noOrder(this,2);
        getHistory();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_history:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        pageData = 1;
        getHistory();
    }

    @Override
    public void onLoad() {
        // Asks for the next page; if that page comes back empty, nothing is appended and the rows
        // already shown stay.
        pageData ++;
        getHistory();
    }

    private void getHistory() {
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        String url = center.getConHistoryUrl(this, 0, "", 0, 0, "", pageData);
        KFWGetDataUtils.methodGet(url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {

                list = KFWJsonToData.getConHistoryList(jsonArray);
                handResult(list);
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {

                // A non-success response is shown as an empty page: on page 1 that swaps in
                // nodataAdapter, and on a later page it appends nothing.
                history_refresh.setRefreshing(false);
                history_refresh.setLoading(false);
                List<KFWModelConsult> emptyList = new ArrayList<KFWModelConsult>();
                handResult(emptyList);
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                // Without a connection the list is left unchanged; only the refresh and load
                // indicators stop.
                history_refresh.setRefreshing(false);
                history_refresh.setLoading(false);
                return null;
            }
        });
    }

    //处理结果
    private void handResult(List<KFWModelConsult> list){
        // A later page that arrives while there is no adapter yet (page 1 was empty or failed)
        // is shown like a first page.
        if (pageData == 1 || adapter == null) {
            // Example: page 1 with 10 rows creates the adapter over 10 entries; loading page 2
            // with 10 more takes the else branch, giving 20 rows in the same adapter.
            listAll.clear();
            listAll.addAll(list);
            if (listAll.size()>0) {
                adapter = new KFWHistoryAdapter(this, listAll);
                history_list.setAdapter(adapter);
            }else {
                history_list.setAdapter(nodataAdapter);
            }
        }else {
            listAll.addAll(list);
            adapter.notifyDataSetChanged();
        }
        history_refresh.setRefreshing(false);
        history_refresh.setLoading(false);
    }
}
