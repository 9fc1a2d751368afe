/*
 * Shows one sender's messages in a swipe list with pull-down refresh and pull-up paging. The
 * KFWModel_messagePerson passed under the "message" extra gives the header name and the fromid and
 * fromtype sent with every request. getDetailMessage fetches the current page with GET and appends
 * the results to allarray_system. It then posts a code to MyHandler, which stops the spinners and
 * updates the adapter on the main thread. Refresh and onResume set page to 1, and pull-up
 * increments it, before each fetch.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_messageSystem;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messagePerson;
import com.ralnevio.kfwserviceclient.Model.KFWModel_messageSystem;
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

import org.json.JSONObject;

public class KFWMessageDetailActivity extends Activity {

    /**
     * Set in onCreate and used as the Context inside the HTTP callbacks.
     */
    KFWMessageDetailActivity activity_self;

    private KFWModel_messagePerson model_messagePerson;
    private KFWAdapter_messageSystem adapter_system;
    /**
     * Holds every fetched item across pages, and is the list the adapter is built with.
     * array_system below holds only the latest page's parsed items.
     */
    private ArrayList<KFWModel_messageSystem> allarray_system;
    private ArrayList<KFWModel_messageSystem> array_system;

    @ViewInject(R.id.refresh_mc_detail)
    private KFWSwipeRefreshLayout sr_system;

    @ViewInject(R.id.mc_d_type)
    private TextView tx_type;

    @ViewInject(R.id.mc_d_name)
    private TextView tx_name;

    @ViewInject(R.id.listView_mc_detail)
    private ListView ls_detail;

    @ViewInject(R.id.mc_d_back)
    private LinearLayout linearBack;

    /**
     * Created during field initialisation, which happens on the main thread, so handleMessage runs
     * there even when a fetch was started from a worker thread.
     */
    private MyHandler handler = new MyHandler();
    /**
     * Pages are 1-based. Refresh resets page to 1, load increments it before fetching, and a
     * failed request steps it back.
     */
    private int page =1;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ViewUtils.inject(this);
        activity_self = this;
        PushAgent.getInstance(this).onAppStart();
        // The launching intent must carry a KFWModel_messagePerson under "message". initDetailView
        // and every request read fields from it.
        model_messagePerson =(KFWModel_messagePerson) getIntent().getSerializableExtra("message");
        initDetailView();
    }

    private void initDetailView(){

        tx_name.setText(model_messagePerson.getRealname());

        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sr_system.setColor(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);              //  旋转图标的颜色设置
        // BOTH lets the refresh and load listeners below fire.
        sr_system.setMode(KFWSwipeRefreshLayout.Mode.BOTH);                                     //  设置模式 ,上拉或下拉。
        sr_system.setLoadNoFull(false);
        sr_system.setRefreshing(true);                                                          //  开始时显示刷新状态。


        //  初始化数据
        allarray_system = new ArrayList<KFWModel_messageSystem>();
        //  下拉改变数据方法
        sr_system.setOnRefreshListener(new KFWSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page is reset before the thread starts, so the request below asks for page
                // 1.
                page =1;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            getDetailMessage();
                            Thread.sleep(1000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        //  上拉增加数据方法
        sr_system.setOnLoadListener(new KFWSwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Advanced before the fetch. If the fetch fails, handler case 0 steps it back so
                // the next pull asks for the same page.
                page++;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            getDetailMessage();
                            Thread.sleep(1000);
                        }catch(InterruptedException e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Every resume reloads from page 1, as refresh does; load goes on from there.
        page =1;
        getDetailMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }






    public void getDetailMessage(){

        // Every request sends the state value "0".
        String state ="0";
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();

        if (!KFWNetworkCenter.isConnected(KFWMessageDetailActivity.this)){
            // Code 0 stops both spinners and steps a page above 1 back, as a failed request does.
            handler.sendEmptyMessage(0);
            // 刷新、加载时在新线程里调用，提示交给主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastView_custom toast = new ToastView_custom(KFWMessageDetailActivity.this);
                    toast.showCustom(KFWMessageDetailActivity.this, KFWMessageDetailActivity.this.getResources().getDrawable(R.drawable.error),"连接失败,请重试或检查网络");
                }
            });
        }else {
            // The page goes in as a string; for example page 3 is sent as "3".
            String string_url = KFWNetworkCenter.getInstance().getOrderNtTwo(""+page, state,model_messagePerson.getFromid(),model_messagePerson.getFromtype(),activity_self);
            HttpUtils http = center.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    try {
                        JSONObject jsonObject =new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        switch (Integer.parseInt(string_code)) {
                            case 1:
                                array_system = KFWJsonToData.getSystemMessageWithJsonString(jsonObject.getJSONArray("data"));
                                // Items from every page, page 1 included, are added to the end of
                                // allarray_system.
                                allarray_system.addAll(array_system);
                                // For example, a refresh (page 1) sends 2, while a pull-up that
                                // moved page to 3 sends 4.
                                if (page ==1) handler.sendEmptyMessage(2);         //  刷新数据列表
                                else handler.sendEmptyMessage(4);                            //  添加数据列表

                                break;
                            // Code 11 stops the spinners and hands off to
                            // KFWTools.tokenInvalid.
                            case 11:
                                handler.sendEmptyMessage(0);
                                KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                // Other codes send 1, which stops only the load spinner and leaves
                                // page as it is, then shows the server's msg.
                                handler.sendEmptyMessage(1);
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, KFWMessageDetailActivity.this.getResources().getDrawable(R.drawable.error), string_msg);

                                break;
                        }
                    }
                    catch (Exception e) {
                        // A parse failure stops the spinners, as a failed request does.
                        handler.sendEmptyMessage(0);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    handler.sendEmptyMessage(0);
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, KFWMessageDetailActivity.this.getResources().getDrawable(R.drawable.error), "获取失败");
                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }
            });
        }
    }


    /**
     * Gives the adapter only the latest page's items through reloadData, then redraws the list.
     */
    private void reloadDetailDataWithTag(){
        adapter_system.reloadData(array_system);
        adapter_system.notifyDataSetChanged();
    }


    /**
     * Handel由于Handler处理机制，所以需要Message来封装需要发送的数据等信息。
     * Handler 处理消息机制，主要是为了修改ui更新UI所用。
     */
    class MyHandler extends Handler {
        /**
         * Runs on the main thread. Meanings of what: 0 a failed request (stops refresh and load,
         * and steps page back so the next load asks for the same page), 1 stops load, 2 means a
         * page-1 result, 3 means refresh done, 4 means a later page was appended.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                //  无数据
                case 0:
                    sr_system.setRefreshing(false);
                    sr_system.setLoading(false);
                    // For example, a failed load of page 3 leaves page at 2. Page 1 is never
                    // stepped back, so page stays at 1 or above.
                    if (page >1) page--;
                    break;
                case 1:
                    sr_system.setLoading(false);
                    break;
                //  有数据
                case 2:
                    sr_system.setRefreshing(false);

                    // The first page-1 result creates the adapter over allarray_system. Later
                    // page-1 results go through reloadDetailDataWithTag, which passes only
                    // array_system.
                    if (adapter_system ==null) {
                        adapter_system = new KFWAdapter_messageSystem(KFWMessageDetailActivity.this,R.layout.activity_message_detail, allarray_system,2);
                        ls_detail.setAdapter(adapter_system);
                    }else {
                        reloadDetailDataWithTag();
                        adapter_system.notifyDataSetChanged();
                    }
                    break;

                case 3:
                    sr_system.setRefreshing(false);
                    adapter_system.notifyDataSetChanged();
                    break;
                case 4:
                    sr_system.setLoading(false);
                    // Expects adapter_system to exist already; it is created by the first page-1
                    // result, case 2.
                    adapter_system.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    }
}
