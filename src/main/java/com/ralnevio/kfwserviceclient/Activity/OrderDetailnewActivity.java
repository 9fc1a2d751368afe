/*
 * Shows one order's workflow as a horizontally centred strip of step titles and status icons, with
 * action buttons for the centred step and a six-entry grid of shortcuts to related screens. Each
 * onResume fetches the order state from the server unless the last fetched state is "30" or "100".
 * The fetch parses the client info and the step list, and sets int_position and int_position_true
 * to one past the last finished step. On the first load initState builds the strip views and
 * records them in array_change, index-aligned with array_button; a posted scrollInFirst then
 * scrolls both strips, and reloadButtonState recolours them and fills the centre title,
 * description and buttons. The arrow buttons post scrollToHou or scrollToQian to move int_position
 * by one, and the step buttons open a message screen for the centred step's action.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_grid_detail;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_changeState;
import com.ralnevio.kfwserviceclient.Model.KFWModel_clientInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderDealButton;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderState;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单详情页里面的流程UI处理
 */
public class OrderDetailnewActivity extends Activity implements View.OnClickListener{

    /**
     * Index of the step shown in the centre. Each fetch sets it to one past the last finished
     * step, and the arrow buttons move it by one. Every scroll offset is this value times
     * int_scrollWidth.
     */
    private int int_position = 0;
    /**
     * When true, a fetch that finds every step finished closes the activity. Otherwise the strip
     * views built earlier are reused instead of being rebuilt by initState.
     */
    Boolean bool_reload = false; //第一次进详情页面都会进行网络请求，如果订单已经完成，进行重绘。

    /**
     * Created when the activity is instantiated on the UI thread, so posted runnables run on the
     * main thread where the views may be changed.
     */
    private final Handler mHandler = new Handler();

    /**
     * One past the index of the last step whose finish flag is "1"; for example, flags 1,1,0,0
     * give 2. It equals the step count when the last step is finished. Unlike int_position it
     * changes only when a fetch succeeds.
     */
    private int int_position_true = 0;
    private String orderId;
    /**
     * Pixel distance between neighbouring steps, set by initState as icon width plus connector
     * width. It is zero until initState has run.
     */
    private int int_scrollWidth ;//滚动单元

    private KFWAdapter_grid_detail gridAdapter = null; //操作列表适配器
    @ViewInject(R.id.grid_detail_sign)
    private GridView grid_detail_sign; //流水步骤和订单详情
    /**
     * Six placeholder labels "0" to "5", one per grid entry; the click handler acts on the
     * position, not on these strings.
     */
    private List<String> list;

    /**
     * Parsed from the response's "data" array. It is null until the first successful fetch, which
     * is why the click handlers check it before use.
     */
    ArrayList<KFWModel_orderState> array_button;      //订单流程按钮
    /**
     * Views for each step, at the same index as that step in array_button. Entry 0 holds only a
     * title and an icon; later entries also hold the connector line drawn before the icon.
     */
    ArrayList<KFWModel_changeState> array_change;     //动态变化的UI集合

    /**
     * Holds the icon row; it is always scrolled to the same offset as scrollView_od, which holds
     * the titles.
     */
    @ViewInject(R.id.od_scroll_two)
    private HorizontalScrollView scrollView_image;

    @ViewInject(R.id.od_scroll)
    private HorizontalScrollView scrollView_od;

    /**
     * Null until initState first runs; once it is set, initState clears the old titles before
     * rebuilding.
     */
    private LinearLayout layout_text = null;

    private LinearLayout layout_image;
    @ViewInject(R.id.step_backward)
    private ImageButton step_backward;

    @ViewInject(R.id.step_forward)
    private ImageButton step_forward;
    @ViewInject(R.id.step_text_one)
    private TextView step_text_one;
    @ViewInject(R.id.step_text_three)
    private TextView step_text_three;
    @ViewInject(R.id.step_text_two)
    private TextView step_text_two;
    @ViewInject(R.id.od_title)
    private TextView textView_mainTitle;

    @ViewInject(R.id.od_description)
    private TextView textView_description;

    @ViewInject(R.id.od_center)
    private ImageView imageView_center;                //中心UI状态

    @ViewInject(R.id.back_neworder_detail)
    private LinearLayout back_neworder_detail;         //返回按钮


    /**
     * Stays -1 unless the launch carries the "index" extra, or "indexid" equal to 2, which forces
     * it to 5. A value of 4 hides the action buttons in reloadButtonState.
     */
    private int index = -1;
    private String income = "";

    /**
     * Built from the response's "userinfo" object. While it is null, onResume always fetches and
     * the contact grid entry passes placeholder text.
     */
    KFWModel_clientInfo model_clientInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_order_new_detail);
        PushAgent.getInstance(this).onAppStart();

        Bundle getBundle = getIntent().getExtras();
        // The order id is read as a serializable extra and cast to String. It goes into the state
        // request URL and into the interest grid entry.
        orderId = (String) getIntent().getSerializableExtra("orderId");

        // Both keys must be present; a launch with only one of them keeps index at -1 and income
        // empty.
        if (getBundle.containsKey("index")&&getBundle.containsKey("income")) {
            index=getBundle.getInt("index");
            income=getBundle.getString("income");
        }
        // Checked after the pair above, so indexid 2 overrides any index extra with 5.
        if (getBundle.containsKey("indexid")&&(getBundle.getInt("indexid")==2)) {
            index=5;
        }
        // Views are wired here, but the strip stays empty until the fetch started by onResume
        // succeeds.
        initView();

    }
    private void initView(){

        // Fills every @ViewInject field, so it must run before any of those fields is used,
        // including the listener wiring below.
        ViewUtils.inject(this);

        list = new ArrayList<String>();
        for (int i = 0; i < 6; i++) {
            list.add(i+"");
        }

        // Not injected but looked up directly; this row receives the step icons and connectors.
        layout_image = (LinearLayout) findViewById(R.id.od_scroll_image);

        gridAdapter = new KFWAdapter_grid_detail(this, list);
        grid_detail_sign.setAdapter(gridAdapter);

        // All six views share this activity's onClick, which dispatches on the view id.
        step_forward.setOnClickListener(this);
        step_backward.setOnClickListener(this);
        step_text_one.setOnClickListener(this);
        step_text_two.setOnClickListener(this);
        step_text_three.setOnClickListener(this);
        back_neworder_detail.setOnClickListener(this);

        grid_detail_sign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position opens another screen. Entries 0, 3, 4 and 5 take the order id from
                // the first deal button of step 0, and send "-1" when no steps have been loaded
                // yet.
                switch (position) {
                    case 0:
                        //查看原始订单
                        Intent intent0 = new Intent();
                        intent0.setClass(OrderDetailnewActivity.this, KFWOrderDetailActivity.class);
                        Bundle bundle0 = new Bundle();
                        if (array_button != null && array_button.size() > 0) {
                            bundle0.putString("orderId", array_button.get(0).getArray_button().get(0).getOrdersid());
                        } else {
                            bundle0.putString("orderId", "-1");
                        }
                        intent0.putExtras(bundle0);
                        startActivity(intent0);
                        break;
                    case 1:
                        //感兴趣
                        Intent intent1 = new Intent();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("type", "info");
                        // Entry 1 instead uses orderId from the launching intent, together with
                        // the current user's uid.
                        String uid = KFWModel_user.getInstance().getString_uid(OrderDetailnewActivity.this);
                        bundle1.putString("providerid", uid);
                        bundle1.putString("ordersid", orderId);
                        intent1.putExtras(bundle1);
                        intent1.setClass(OrderDetailnewActivity.this, KFWJoinServiceActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        //联系客户
                        Intent intent2 = new Intent();
                        intent2.setClass(OrderDetailnewActivity.this,KFWCustomServiceActivity.class);
                        Bundle bundle2 = new Bundle();
                        // Before a successful fetch model_clientInfo is null, so the contact
                        // screen receives "暂无" in all three fields.
                        if (model_clientInfo!=null) {
                            bundle2.putString("customPhone",model_clientInfo.getAdminmobile());
                            bundle2.putString("customName",model_clientInfo.getAdminname());
                            bundle2.putString("customVatar",model_clientInfo.getAdminvatar());
                        } else {
                            bundle2.putString("customPhone","暂无");
                            bundle2.putString("customName","暂无");
                            bundle2.putString("customVatar","暂无");
                        }
                        intent2.putExtras(bundle2);
                        startActivity(intent2);
                        break;
                    case 3:
                        //添加留言
                        Intent intent3 = new Intent();
                        intent3.setClass(OrderDetailnewActivity.this, KFWAddEditActivity.class);
                        Bundle bundle3 = new Bundle();
                        if (array_button != null && array_button.size() > 0) {
                            bundle3.putString("ordersid", array_button.get(0).getArray_button().get(0).getOrdersid());
                        } else {
                            bundle3.putString("ordersid", "-1");
                        }
                        intent3.putExtras(bundle3);
                        startActivity(intent3);
                        break;
                    case 4:
                        //瞬间
                        Intent intent4 = new Intent();
                        intent4.setClass(OrderDetailnewActivity.this, KFWPictureSelectActivity.class);
                        Bundle bundle4 = new Bundle();
                        if (array_button != null && array_button.size() > 0) {
                            bundle4.putString("orderId", array_button.get(0).getArray_button().get(0).getOrdersid());
                        } else {
                            bundle4.putString("orderId", "-1");
                        }
                        intent4.putExtras(bundle4);
                        startActivity(intent4);
                        break;
                    case 5:
                        //查看评价
                        Intent intent5 = new Intent();
                        intent5.setClass(OrderDetailnewActivity.this, KFWReadEvaluationActivity.class);
                        Bundle bundle5 = new Bundle();
                        if (array_button != null && array_button.size() > 0) {
                            bundle5.putString("orderId", array_button.get(0).getArray_button().get(0).getOrdersid());
                        } else {
                            bundle5.putString("orderId", "-1");
                        }
                        intent5.putExtras(bundle5);
                        startActivity(intent5);
                        break;
                }
            }
        });
    }
    /**
     * Builds both strips from array_button: a centred title and icon for step 0, then, for each
     * later step, a spacer title plus a connector line and an icon. It records each step's views
     * in array_change. It needs array_button to be non-empty and int_position_true to be computed
     * already, since the later icons are coloured from it here.
     */
    private void initState(){

        //如果已经构造过，则删除重新构造
        if (layout_text!=null) {
            layout_text.removeAllViews();
        }

        // Replaced rather than cleared, so its entries always match the freshly added views.
        array_change = new ArrayList<>();

        //屏蔽滑动项的手动滑动
        scrollView_od.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops the user from dragging the strip. Only the
                // smoothScrollTo calls in the runnables move the strips, which keeps titles and
                // icons aligned.
                return true;
            }
        });
        scrollView_image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        DisplayMetrics dm = new DisplayMetrics(); //获取屏幕尺寸
        // The screen width in pixels drives every width and margin below; a 1080 px screen gives
        // titles 180 px wide and 90 px gaps.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        //主要是获取图片的宽，以及将要设定的宽
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        opts.inJustDecodeBounds = false;
        // Decoding the pending-step icon fills opts.outWidth. That width is used for every step
        // icon and for sizing the connectors.
        BitmapFactory.decodeResource(getResources(), R.drawable.od_pr_will, opts);
        int image_width = opts.outWidth;

        int text_width = (dm.widthPixels)/6;

        // Four icons plus four connectors fill one screen width. With a 60 px icon on a 1080 px
        // screen, each connector is (1080 − 240) / 4 = 210 px.
        int line_width = (dm.widthPixels-image_width*4)/4;
        int t_kong_width = (dm.widthPixels)/12;//动态计算文字的空出宽度

        //添加文字部分
        layout_text=(LinearLayout)findViewById(R.id.od_scroll_text);

        //文字添加第一步
        LinearLayout.LayoutParams params_t_first = new LinearLayout.LayoutParams(text_width,LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView text_first = new TextView(this);
        text_first.setGravity(Gravity.CENTER);
        text_first.setText(array_button.get(0).getTitle());
        //计算出页面的位置，不管什么尺寸都要居中
        params_t_first.leftMargin = (dm.widthPixels)/2 - text_width/2;
        layout_text.addView(text_first, params_t_first);

        if (layout_image!=null) {
            layout_image.removeAllViews();
        }

        LinearLayout.LayoutParams params_i_first = new LinearLayout.LayoutParams(image_width,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Step 0's icon follows its own finish flag, where "0" means pending. Later icons follow
        // int_position_true instead.
        ImageView image_first_t = new ImageView(this);
        //calculate the position
        params_i_first.leftMargin = (dm.widthPixels)/2 - image_width/2;

        //set the image main
        if (array_button.get(0).getFinish().equals("0")) {
            image_first_t.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will));
        } else {
            image_first_t.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish));
        }

        layout_image.addView(image_first_t, params_i_first);

        //添加第一个改变项
        KFWModel_changeState model_changeState = new KFWModel_changeState();
        model_changeState.setTextTitle(text_first);//左上端文字状态
        model_changeState.setImageView_main(image_first_t);//主图部分
        array_change.add(model_changeState);

        // Starts at 1 because step 0 was added above without a connector. Each pass adds one entry
        // to array_change, so it ends with one entry per step.
        for (int i = 1; i < array_button.size(); i++) {
            // Titles after the first are text_width + 8 wide and 150 px tall, each preceded by a
            // t_kong_width gap. Their text is set later by reloadButtonState.
            LinearLayout.LayoutParams params_t_more = new LinearLayout.LayoutParams(text_width+8,150);
            TextView textView_more = new TextView(this);
            textView_more.setGravity(Gravity.CENTER);
            params_t_more.leftMargin = t_kong_width;
            layout_text.addView(textView_more,params_t_more);

            //线部分
            LinearLayout.LayoutParams params_i_more_l = new LinearLayout.LayoutParams(line_width,LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams params_i_more_t= new LinearLayout.LayoutParams(image_width,LinearLayout.LayoutParams.WRAP_CONTENT);//主图部分
            params_i_more_l.topMargin = 10;
            ImageView image_more_line = new ImageView(this);
            ImageView image_more_t = new ImageView(this);
            // The last icon gets a right margin of half the screen minus half an icon (510 px in
            // the example above), so the row is wide enough to scroll that icon to the centre.
            if (i==array_button.size()-1) {
                //最后一个，需要由限制距离
                params_i_more_t.rightMargin = (dm.widthPixels)/2 - image_width/2;
            }

            //判断几个状态
            //  完成
            if (i<int_position_true) {
                // Steps before int_position_true are done. The step at int_position_true is
                // pending, with an in-progress connector leading to it, and the rest are plain
                // pending. With int_position_true 2 and four steps, step 1 is done, step 2 gets
                // the in-progress line and step 3 is pending.
                image_more_t.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish));
                image_more_line.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish_l));
            } else if ((i==int_position_true)&&(int_position_true!=0)){
                image_more_t.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will));
                image_more_line.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_deal_l));
            } else {
                image_more_t.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will));
                image_more_line.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will_l));
            }

            // FIT_XY stretches the connector drawable to fill line_width.
            image_more_line.setScaleType(ImageView.ScaleType.FIT_XY);
            image_more_t.setScaleType(ImageView.ScaleType.FIT_XY);

            // The line is added before its icon, so each connector sits to the left of the step it
            // leads to.
            layout_image.addView(image_more_line,params_i_more_l);//线部分
            layout_image.addView(image_more_t, params_i_more_t);//主图部分

            //将此项灌入 set class:文字进行改变的类
            KFWModel_changeState model_tmp = new KFWModel_changeState();
            model_tmp.setTextTitle(textView_more);
            model_tmp.setImageView_main(image_more_t);
            model_tmp.setImageView_line(image_more_line);
            array_change.add(model_tmp);
        }

        //尾部留白
        LinearLayout.LayoutParams params_t_more = new LinearLayout.LayoutParams(text_width*2 + t_kong_width*2,70);
        TextView textView_more = new TextView(this);
        layout_text.addView(textView_more, params_t_more);

        //滚动单位
        int_scrollWidth = image_width + line_width;
        // The centre title gets the same width as one strip title.
        textView_mainTitle.setWidth(text_width);

    }

    /**
     * Fetches this order's step list and client info, recomputes both positions, builds or reuses
     * the strip and posts scrollInFirst. A failed request or a response code other than 1 leaves
     * the views as they are. It is called from onResume.
     */
    public void getOrderStateFromNetwork() {
        // The dialog is dismissed in the offline branch and in both callbacks. In onSuccess it is
        // dismissed before parsing, so a parse error still closes it.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "发送中，请稍候...");
        if (!KFWNetworkCenter.isConnected(this)) {
            proDialog.dismiss();
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
        } else {
            KFWNetworkCenter center = KFWNetworkCenter.getInstance();

            String string_url = KFWNetworkCenter.getInstance().getorderDetailState(orderId,this);

            HttpUtils http = center.getUtils();
            //禁止取缓存
            http.configCurrentHttpCacheExpiry(0L);
            http.send(HttpRequest.HttpMethod.GET, string_url,
                    new RequestCallBack<Object>() {
                        @Override
                        public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                            try {
                                proDialog.dismiss();
                                // Any exception here, such as a missing key or a non-numeric code
                                // or order state, is caught below and only printed.
                                JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                                String string_code = jsonObject.getString("code");
                                // The value is unused, but org.json's getString throws when "msg"
                                // is absent, so such a response ends in the catch.
                                jsonObject.getString("msg");
                                // Code 1 is handled as success and 11 as an expired token. Any
                                // other code does nothing beyond closing the dialog.
                                switch (Integer.parseInt(string_code)) {
                                    case 1:

                                        JSONObject jsonObject_info = jsonObject.getJSONObject("userinfo");
                                        JSONArray jsonArray_button = jsonObject.getJSONArray("data");

                                        model_clientInfo = KFWJsonToData.getOrderclientInfoWithJsonString(jsonObject_info);
                                        array_button = KFWJsonToData.getOrderStateWithJsonString(jsonArray_button);

                                        int int_orderState = Integer.parseInt(model_clientInfo.getOrderstate());
                                        // Order state 10 hides all action buttons here, and the
                                        // posted reloadButtonState keeps them hidden.
                                        if (int_orderState==10) {
                                            step_text_one.setVisibility(View.GONE);
                                            step_text_three.setVisibility(View.GONE);
                                            step_text_two.setVisibility(View.GONE);
                                        }

                                        // Both positions are reset only once the fresh step list
                                        // has arrived, so a failed request leaves them on the step
                                        // the view still shows.
                                        int_position_true=0;
                                        int_position=0;
                                        // Both positions come from the last step flagged "1", not
                                        // from a count: flags 1,0,1,0 give 3.
                                        for (int g=0;g<array_button.size();g++) {
                                            KFWModel_orderState model_state = array_button.get(g);
                                            if (model_state.getFinish().equals("1")) {
                                                //已经完成了这一步，开始下一步
                                                int_position=g+1;
                                                int_position_true=g+1;
                                            }
                                        }

                                        // On a reload, only an order with every step finished
                                        // closes the activity, and break skips posting
                                        // scrollInFirst. Otherwise the existing strip is kept, so
                                        // reloadButtonState needs array_button to have at least as
                                        // many steps as array_change.
                                        if (bool_reload) {
                                            //重新加载
                                            if (int_position_true==array_button.size()) {
                                                //全部结束
                                                finish();
                                                break;
                                            }
                                        } else {
                                            //第一次进来
                                            initState();
                                        }

                                        // Posted to the main handler, so scrolling and recolouring
                                        // run on a later turn of the main loop, after this
                                        // callback and initState have returned.
                                        mHandler.post(scrollInFirst);

                                        break;

                                    case 11:
                                        //token失效
                                        KFWTools.tokenInvalid(OrderDetailnewActivity.this);
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A failed request only closes the dialog; there is no message and no
                            // state change.
                            proDialog.dismiss();
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }
                    });
        }
    }
    /**
     * Recolours every step from int_position and int_position_true and sets the step titles. It
     * then fills the centre title, description, icon and action buttons for the step at
     * int_position. It requires initState to have filled array_change, and array_button to hold an
     * entry for each index of array_change.
     */
    private void reloadButtonState(){

        //左侧第一项
        KFWModel_changeState model_changeState = array_change.get(0);
        KFWModel_orderState model_orderState = array_button.get(0);
        TextView textView_one = model_changeState.getTextTitle();
        ImageView image_main_one = model_changeState.getImageView_main();

        // Step 0's icon keeps the colour of its own finish flag. Its title turns transparent
        // whenever step 0 is centred, because the centre title then shows it.
        if (model_orderState.getFinish().equals("0")) {
            if (int_position==0) {
                //透明状态
                textView_one.setTextColor(getResources().getColor(R.color.color_alpha0_0));
            } else {
                //没有完成的状态
                textView_one.setTextColor(getResources().getColor(R.color.orderDetail_will));
                image_main_one.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will));
            }
        } else {
            if (int_position==0) {
                //透明
                textView_one.setTextColor(getResources().getColor(R.color.color_alpha0_0));
                image_main_one.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish));
            } else {
                //完成的状态
                textView_one.setTextColor(getResources().getColor(R.color.orderDetail_finish));
                image_main_one.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish));
            }
        }

        textView_one.setText(model_orderState.getTitle());

        // Steps after 0 are coloured by int_position_true alone. Then the centred step's title is
        // hidden, and the connector leading to the first unfinished step gets the in-progress
        // drawable. For example, with int_position 1 and int_position_true 2, step 1 is done with
        // a hidden title and step 2's line is in progress.
        for (int i = 1;i < array_change.size();i++) {
            KFWModel_changeState model_changeState_more = array_change.get(i);
            KFWModel_orderState model_orderState_more = array_button.get(i);
            TextView textView_title = model_changeState_more.getTextTitle();
            ImageView image_main_other = model_changeState_more.getImageView_main();
            ImageView image_line_other = model_changeState_more.getImageView_line();

            //完成的状态
            if (i<int_position_true) {

                //完成
                textView_title.setTextColor(getResources().getColor(R.color.orderDetail_finish));
                image_main_other.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish));
                image_line_other.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_finish_l));
            } else {
                //没有完成的状态
                textView_title.setTextColor(getResources().getColor(R.color.orderDetail_will));
                image_main_other.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will));
                image_line_other.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_will_l));
            }

            if (i==int_position) {
                //透明状态
                textView_title.setTextColor(getResources().getColor(R.color.color_alpha0_0));
            }
            if (int_position_true==i) {
                image_line_other.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_deal_l));
            }

            textView_title.setText(model_orderState_more.getTitle());
        }

        // When every step is finished, the last step's buttons are shown but disabled and greyed,
        // the centre shows the done icon, and both arrows are disabled so int_position stays put.
        if (array_button.size()==int_position_true) {
            //全部结束,current state is last one.
            KFWModel_orderState model_finish = array_button.get(int_position - 1);
            ArrayList<KFWModel_orderDealButton> array_deal = array_button.get(int_position - 1).getArray_button();

            // A single deal button goes to step_text_one. Otherwise the first two buttons go to
            // step_text_two and step_text_three.
            if (array_deal.size() == 1) {
                //只有一个按钮
                KFWModel_orderDealButton button = array_deal.get(0);

                step_text_one.setVisibility(View.VISIBLE);
                step_text_one.setText(button.getOperationtext());

                step_text_two.setVisibility(View.GONE);
                step_text_three.setVisibility(View.GONE);

                //设置禁用
                step_text_one.setEnabled(false);
                step_text_one.setBackgroundResource(R.drawable.order_step_button_gr);

            } else {
                step_text_one.setVisibility(View.GONE);
                step_text_two.setVisibility(View.VISIBLE);
                step_text_three.setVisibility(View.VISIBLE);

                KFWModel_orderDealButton model_yes = array_deal.get(0);
                KFWModel_orderDealButton model_no = array_deal.get(1);
                step_text_two.setText(model_yes.getOperationtext());
                step_text_three.setText(model_no.getOperationtext());
                //设置禁用
                step_text_two.setEnabled(false);
                step_text_two.setBackgroundResource(R.drawable.order_step_button_gr);
                step_text_three.setEnabled(false);
                step_text_three.setBackgroundResource(R.drawable.order_step_button_gr);
            }

            textView_description.setText(model_finish.getDescription());
            imageView_center.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_deal_finish));
            textView_mainTitle.setTextColor(getResources().getColor(R.color.orderDetail_finish));
            textView_mainTitle.setText(model_finish.getTitle());

            step_forward.setEnabled(false);
            step_backward.setEnabled(false);

            // The loop's check i == int_position cannot match when int_position equals the step
            // count, so the last step's title is hidden here instead.
            KFWModel_changeState model_changeState_more = array_change.get(int_position-1);
            TextView textView_title = model_changeState_more.getTextTitle();
            textView_title.setTextColor(getResources().getColor(R.color.color_alpha0_0));

        } else {
            //未结束，正常处理
            KFWModel_orderState model_finish = array_button.get(int_position);
            ArrayList<KFWModel_orderDealButton> array_deal = array_button.get(int_position).getArray_button();
            if (array_deal.size() == 1) {
                //只有一个按钮
                KFWModel_orderDealButton button = array_deal.get(0);

                step_text_one.setVisibility(View.VISIBLE);
                step_text_one.setText(button.getOperationtext());

                step_text_two.setVisibility(View.GONE);
                step_text_three.setVisibility(View.GONE);

            } else {
                step_text_one.setVisibility(View.GONE);
                step_text_two.setVisibility(View.VISIBLE);
                step_text_three.setVisibility(View.VISIBLE);

                KFWModel_orderDealButton model_yes = array_deal.get(0);
                KFWModel_orderDealButton model_no = array_deal.get(1);
                step_text_two.setText(model_yes.getOperationtext());
                step_text_three.setText(model_no.getOperationtext());

            }

            // When index is 4, which can only come from the launching extras, or the order state is
            // 10, all action buttons are hidden.
            if (index==4 || model_clientInfo.getOrderstate().equals("10")) {
                step_text_one.setVisibility(View.GONE);
                step_text_three.setVisibility(View.GONE);
                step_text_two.setVisibility(View.GONE);
            }
            textView_description.setText(model_finish.getDescription());
            // A finished step the user moved back to shows the done icon and colour. The first
            // unfinished step shows the in-progress icon.
            if (int_position<int_position_true) {
                //已完成
                imageView_center.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_deal_finish));
                textView_mainTitle.setTextColor(getResources().getColor(R.color.orderDetail_finish));
            } else {
                //正在处理=未完成
                imageView_center.setImageDrawable(getResources().getDrawable(R.drawable.od_pr_deal));
                textView_mainTitle.setTextColor(getResources().getColor(R.color.orderDetail_content));
            }

            textView_mainTitle.setText(model_finish.getTitle());
        }
    }

    /**
     * 下一步
     */
    private Runnable scrollToHou = new Runnable() {
        @Override
        public void run() {
                // The range is guarded in onClick, which posts this only while int_position is not
                // the last index.
                int_position=int_position+1;
                // Moves both strips to the new step's offset. Each step is one icon plus one
                // connector wide (int_scrollWidth), so step 3 on a 1080 px screen with 60 px icons
                // sits at 3 × (60 + 210) = 810 px.
                scrollView_od.smoothScrollTo(int_scrollWidth*int_position, 0);
                scrollView_image.smoothScrollTo(int_scrollWidth*int_position, 0);
                reloadButtonState();  //重绘动态变化
        }
    };

    /**
     * 上一步
     */
    private Runnable scrollToQian = new Runnable() {
        @Override
        public void run() {
            // onClick posts this only while int_position is not 0, so the position never goes
            // below 0.
            int_position=int_position-1;
            scrollView_od.smoothScrollTo(int_scrollWidth*int_position, 0);
            scrollView_image.smoothScrollTo(int_scrollWidth*int_position, 0);
            reloadButtonState();  //重绘动态变化

        }
    };

    /**
     * 首次进入
     */
    private Runnable scrollInFirst = new Runnable() {
        @Override
        public void run() {
            // Jumps to the position set by the fetch. Both strips use the same offset, so titles
            // stay over their icons.
            scrollView_image.smoothScrollTo(int_scrollWidth*int_position,0);
            scrollView_od.smoothScrollTo(int_scrollWidth*int_position, 0);
            reloadButtonState();

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_neworder_detail:
                //返回
                finish();
                break;
            // step_forward moves one step back through scrollToQian, and step_backward further
            // down moves forward through scrollToHou. The null check ignores taps that come before
            // the first successful fetch.
            case R.id.step_forward:
                //上一步
                if (array_button != null) {
                    if (int_position!=0) {
                        //有上一步
                        mHandler.post(scrollToQian);
                    }
                }
                break;
            // step_text_one and step_text_two both send the centred step's first deal button, and
            // step_text_three sends its second, together with the client info, to the message
            // screen under request code 600. Any exception, such as no steps loaded or too few
            // buttons, is swallowed, so the tap does nothing.
            case R.id.step_text_one:
                try {
                    KFWModel_orderState model_state = array_button.get(int_position);
                    KFWModel_orderDealButton dealButton = model_state.getArray_button().get(0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sms",dealButton);
                    bundle.putSerializable("info",model_clientInfo);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(this, KFWSendMessageActivity.class);
                    startActivityForResult(intent,600);
                }catch (Exception e){
                    //Do nothing
                }
                break;
            case R.id.step_text_two:
                try {
                    KFWModel_orderState model_state = array_button.get(int_position);
                    KFWModel_orderDealButton dealButton = model_state.getArray_button().get(0);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sms",dealButton);
                    bundle.putSerializable("info",model_clientInfo);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(this, KFWSendMessageActivity.class);
                    startActivityForResult(intent,600);
                }catch (Exception e){
                    //Do nothing
                }
                break;
            case R.id.step_text_three:
                try {
                    KFWModel_orderState model_state = array_button.get(int_position);
                    KFWModel_orderDealButton dealButton = model_state.getArray_button().get(1);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("sms",dealButton);
                    bundle.putSerializable("info",model_clientInfo);

                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(this, KFWSendMessageActivity.class);
                    startActivityForResult(intent,600);
                }catch (Exception e){
                    //Do nothing
                }
                break;
            case R.id.step_backward:
                //下一步
                if (array_button != null) {
                    // Stops at the last index, so scrollToHou never moves past the final step.
                    if (int_position!=array_button.size()-1) {
                        //有下一步
                        mHandler.post(scrollToHou);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // && binds tighter than ||, so this fetches when no info has been loaded yet, or when the
        // order state is neither "30" nor "100". Once a fetch returns either of those states,
        // later resumes skip the request.
        if(model_clientInfo==null||(!model_clientInfo.getOrderstate().equals("30"))
                &&(!model_clientInfo.getOrderstate().equals("100"))) {

            getOrderStateFromNetwork();

        }
    }
}
