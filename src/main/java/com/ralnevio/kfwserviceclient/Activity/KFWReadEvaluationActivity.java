/*
 * Shows the rating summary and the list of evaluations for one order. onCreate reads the orderId
 * extra and initView injects the views and measures the screen. Every onResume, refresh or load
 * then calls getDataFromService, whose GET callback parses the reply into readRate and newlist
 * and, on page 1, copies the rows into alllist before posting message 1. The handler then either
 * shows a placeholder image or, on the first fill, builds the header through setHeadView and
 * attaches the adapter. setHeadView sizes the label rows with judgeNumber, draws them through a
 * KFWUserEvaluationActivity instance, and starts setRateCircle, whose worker thread posts message
 * 4 steps to animate the arc.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_read_uevlt;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.CustomDrawArcView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModel_readRate;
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
 * 查看评价界面
 *
 */
public class KFWReadEvaluationActivity extends Activity implements View.OnClickListener, KFWSwipeRefreshLayout.OnRefreshListener, KFWSwipeRefreshLayout.OnLoadListener{
    /**
     * Stays null until ViewUtils.inject runs in initView, so the click listener can only be
     * attached after injection.
     */
    @ViewInject(R.id.back_readuevl)
    private LinearLayout back_readuevl;
    /**
     * Receives the placeholder image when a load returns no evaluations.
     */
    @ViewInject(R.id.lineae_add_nullview)
    private LinearLayout lineae_add_nullview;

    private KFWReadEvaluationActivity activity_self;
    /**
     * newlist holds only the latest response's rows, while alllist is the list the adapter wraps.
     * alllist is cleared and refilled in place rather than replaced, so the adapter's reference
     * stays valid.
     */
    private List<Map<String, Object>> newlist, alllist;
    /**
     * Null until the first non-empty result; the handler uses its null state to decide between
     * building the header and only notifying.
     */
    private KFWAdapter_read_uevlt adapter;
    /**
     * Last parsed response, read by setHeadView. Message 1 reaches setHeadView only when alllist
     * is non-empty, and that needs a nonzero datacount, which is what assigns this field.
     */
    private KFWModel_readRate readRate;
    private TextView head_percent;
    private RatingBar service_rate, specialty_rate, response_rate;
    private CustomDrawArcView roundProgressBar2;
    private LinearLayout linear_add_newtextview;
    /**
     * Inflated once in initView. It is added as the list header only on the branch that runs while
     * adapter is still null, so it is added once.
     */
    private View addview;
    private String orderId;
    /**
     * Created with new only to use its index field and getLabelsId2 for drawing the label rows.
     */
    private KFWUserEvaluationActivity userActivity = null;
    private int windowHeight = -1;
    public int windowWidth = -1;
    private DisplayMetrics dm = null;
    public float density = 0.0f;

    /**
     * Runs on the main thread. Message 1 refreshes the list after a page-1 load, and message 4
     * carries one Integer progress step from setRateCircle's worker thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // With no rows, the list is hidden and a placeholder image is shown instead of
                    // the header.
                    if (alllist.size() == 0){
                        ImageView image_no = new ImageView(KFWReadEvaluationActivity.this);
                        image_no.setBackgroundResource(R.drawable.no_pingjia);
                        listView_read_eval.setVisibility(View.GONE);
                        lineae_add_nullview.addView(image_no);
                        break;
                    }
                    // On the first fill, addHeaderView is called before setAdapter, the order that
                    // older ListView versions require.
                    if (alllist.size() >= 0 && adapter == null) {
                        listView_read_eval.setVisibility(View.VISIBLE);
                        //评分汇总作为表头
                        setHeadView(readRate.getModel_info());
                        listView_read_eval.addHeaderView(addview);
                        adapter = new KFWAdapter_read_uevlt(alllist, activity_self);
                        listView_read_eval.setAdapter(adapter);
                    }else{
                        // Later loads reuse the adapter; because alllist was changed in place,
                        // notifying is enough.
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    // msg.obj is the boxed Integer that setRateCircle puts into each message.
                    int progress = (Integer) msg.obj;
                    roundProgressBar2.setProgress(progress);
                    if (progress == maxRate) {

                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_evaluation);
        PushAgent.getInstance(this).onAppStart();

        Intent intent = getIntent();
        // The launching intent must carry an "orderId" extra, because it is the only input to the
        // read request.
        orderId = (String) intent.getExtras().get("orderId");

        initView();
    }

    @ViewInject(R.id.listView_read_eval)
    private ListView listView_read_eval;

    private void initView() {
        activity_self = this;
        // Must run before the listener below, since it fills every @ViewInject field, including
        // listView_read_eval.
        ViewUtils.inject(this);
        back_readuevl.setOnClickListener(this);
        alllist = new ArrayList<Map<String, Object>>();//显示的数组
        addview = View.inflate(this, R.layout.uevl_addview_layout, null);
        userActivity = new KFWUserEvaluationActivity();

        dm = new DisplayMetrics();
        // The pixel width picks the margin in setHeadView and sets the row width in judgeNumber.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowHeight = dm.heightPixels;
        windowWidth = dm.widthPixels;
        density = dm.density;

    }

    /**
     * Each level string must hold an integer after trimming, or parseInt throws here on the main
     * thread, outside any try.
     */
    private void setHeadView(KFWModel_userevalution uvalu) {
        linear_add_newtextview = (LinearLayout) addview.findViewById(R.id.linear_add_newtextview);
        roundProgressBar2 = (CustomDrawArcView) addview.findViewById(R.id.roundProgressBar2);
        head_percent = (TextView) addview.findViewById(R.id.head_percent);
        response_rate = (RatingBar) addview.findViewById(R.id.response_rate);
        service_rate = (RatingBar) addview.findViewById(R.id.service_rate);
        specialty_rate = (RatingBar) addview.findViewById(R.id.specialty_rate);
        head_percent.setText(uvalu.getGoodrate() + "%");
        response_rate.setRating(Integer.parseInt(uvalu.getItem1level().toString().trim()));
        service_rate.setRating(Integer.parseInt(uvalu.getItem2level().toString().trim()));
        specialty_rate.setRating(Integer.parseInt(uvalu.getItem3level().toString().trim()));
        // Only a width of exactly 480 px uses a margin of 20; every other width, listed or not,
        // uses 15.
        switch (windowWidth) {
            case 480:
                judgeNumber(uvalu.getLabelsIds(), windowWidth, 20);
                break;
            case 540:
                judgeNumber(uvalu.getLabelsIds(), windowWidth, 15);
                break;
            case 720:
                judgeNumber(uvalu.getLabelsIds(), windowWidth, 15);
                break;
            case 1080:
                judgeNumber(uvalu.getLabelsIds(), windowWidth, 15);
                break;
            default:
                judgeNumber(uvalu.getLabelsIds(), windowWidth, 15);
                break;
        }

        // Resets the helper's index before a new series of getLabelsId2 calls.
        userActivity.index = 0;
        // Clears rows left over from an earlier build of the header before new rows are added.
        if ((linear_add_newtextview != null) & (linear_add_newtextview.getChildCount() > 0)) {
            linear_add_newtextview.removeAllViews();
        }

        // Makes one getLabelsId2 call per row size in list, and a size of zero is passed as 1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == 0) {
                userActivity.getLabelsId2(uvalu.getLabelsIds(), linear_add_newtextview, this, 1, windowWidth);
            } else {
                userActivity.getLabelsId2(uvalu.getLabelsIds(), linear_add_newtextview, this, list.get(i), windowWidth);
            }
        }

        // goodrate must parse as an int, because it becomes both the arc's target and the number
        // of animation steps.
        setRateCircle(Integer.parseInt(uvalu.getGoodrate()));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reloads on every resume, including the first one after onCreate, using the current
        // getDataPage.
        getDataFromService();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 加载更多,从第2页开始
     * 刷新从第一页开始
     */
    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, the only page whose result onSuccess copies into alllist.
        getDataPage = 1;
        getDataFromService();

    }

    @Override
    public void onLoad() {
        getDataPage++;
        getDataFromService();

    }

    private int getDataPage =1;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_readuevl:
                finish();
                break;
        }
    }

    private void getDataFromService() {
        // The dialog is shown before the connectivity check, so both branches have to dismiss it.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019...");
        if (!KFWNetworkCenter.isConnected(this)) {
            proDialog.dismiss();
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u8bd5\u6216\u68c0\u67e5\u7f51\u7edc");
        } else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();
            String string_url = KFWNetworkCenter.getInstance().getReadEva(orderId,this);
            HttpUtils http = center.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                    proDialog.dismiss();
                    try {

                        // The body must be JSON with "code" and "msg". Any parse error is caught
                        // below and only printed, so alllist stays unchanged and no message is
                        // posted.
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");

                        // Code 1 loads the data, 11 hands off to tokenInvalid, and any other code
                        // shows the server's msg in a toast.
                        switch (Integer.parseInt(string_code)) {
                            case 1:
                                int datacount = jsonObject.getInt("datacount");
                                // A datacount of 0 gives an empty newlist, so page 1 clears
                                // alllist and message 1 shows the placeholder.
                                if (datacount != 0) {

                                JSONObject jsonObject_data = jsonObject.getJSONObject("data");

                                readRate = KFWJsonToData.getReadEvaluAll(jsonObject_data);
                                    newlist = readRate.getReadEvaluations();
                                }else{
                                    newlist = new ArrayList<Map<String, Object>>();
                                }

                                // Only page 1 replaces alllist and posts message 1.
                                if (getDataPage == 1) {
                                    if (alllist.size() != 0) {
                                        alllist.clear();
                                    }
                                    alllist.addAll(newlist);
                                    handler.sendEmptyMessage(1);
                                }

                            break;

                            case 11:
                                KFWTools.tokenInvalid(activity_self);

                                break;
                            default:
                                handler.sendEmptyMessage(3);
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, getResources().
                                        getDrawable(R.drawable.success),string_msg);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    proDialog.dismiss();
                    handler.sendEmptyMessage(3);
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    toast.showCustom(activity_self, getResources().
                            getDrawable(R.drawable.error), "\u83b7\u53d6\u5931\u8d25");

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }
            });
        }

    }

    private int maxRate = 0;

    /**
     * Counts from 0 to max in steps of 1, one every 10 ms, on a background thread. For example,
     * max 85 sends 86 messages over about 0.86 s.
     */
    private void setRateCircle(int max) {
        maxRate = max;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= max; i++) {
                    // The views are touched only in the handler, because this worker thread cannot
                    // update them.
                    Message msg = handler.obtainMessage();
                    msg.obj = i;
                    msg.what = 4;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }


    //不同尺寸的屏幕计算填充方式
    private List<Integer> list = null;
    int lastnum = 0;

    /**
     * Splits the labels into rows and appends each row's count to list. It sums text widths
     * measured at size 12 and starts a new row once the sum reaches two-thirds of the screen width
     * in dp, minus len. For example, with wid 1080, density 3 and len 15: 1080 / 3 / 3 * 2 = 240,
     * and 240 - 15 = 225.
     */
    private void judgeNumber(List<String> labelsIds, int wid, int len) {
        Paint paint = new Paint();
        paint.setTextSize(12);
        list = new ArrayList<Integer>();
        float length = 0;
        for (int k = 0; k < labelsIds.size(); k++) {
            length += paint.measureText(labelsIds.get(k));
            float width = wid / density / 3.0F * 2.0F;

            //当本轮的长度总和达到可用宽度时（本轮至少已有一个）
            if (length >= width - len && k > lastnum) {
                //吧本轮的没加进去的数量,存到list中
                list.add(k - lastnum);
                //记录本轮的结束位置
                lastnum = k;
                //记录新一轮的第一个的宽度
                length = paint.measureText(labelsIds.get(k));
            }
            //剩余不足一行的部分也需要存进去
            if (k == labelsIds.size() - 1) {
                // At the last label, counts the labels already placed and adds the rest as a final
                // row. For example, with 5 labels and list [2], a 3 is appended.
                int num = 0;
                for (int i = 0; i < list.size(); i++) {
                    num += list.get(i);
                }
                //已统计的数量小于总数时,才需要添加剩余部分
                if (num < labelsIds.size()) {
                    list.add(labelsIds.size() - num);
                }
            }

        }

    }
}
