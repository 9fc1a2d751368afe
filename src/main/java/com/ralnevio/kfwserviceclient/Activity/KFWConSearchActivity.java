/*
 * Searches the consult lists in one of four categories by keyword and shows the results in an
 * expandable list with pull-down refresh and pull-up paging. The tab index from the intent, or a
 * later pick in the drop-down popup, sets index, searchType and the label. The search button,
 * onRefresh and onLoad all go through getSearchData. It builds the URL from index, searchType and
 * pageData, fetches it with KFWGetDataUtils, and passes the parsed list to handData, which either
 * rebinds or appends. Touches outside a focused EditText also hide the soft keyboard.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noorder_Expand;
import com.ralnevio.kfwserviceclient.Adapter.KFWConsultOneAdapter;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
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
 * 新资讯搜索界面
 */
public class KFWConSearchActivity extends Activity implements View.OnClickListener,KFWSwipeRefreshLayout.OnRefreshListener,KFWSwipeRefreshLayout.OnLoadListener {

    @ViewInject((R.id.search_type))
    private TextView search_type;//搜索类型选择
    @ViewInject(R.id.search_close)
    private ImageButton search_close;//关闭按钮
    @ViewInject(R.id.search_btn)
    private TextView search_btn;//查询按钮
    @ViewInject(R.id.search_input)
    private EditText search_input;//查询文字输入框
    @ViewInject(R.id.consult_search_refresh)
    private KFWSwipeRefreshLayout consult_search_refresh;//可滑动刷新控件
    @ViewInject(R.id.search_list)
    private AnimatedExpandableListView search_list;//可伸缩列表控件
    @ViewInject(R.id.search_linear)
    private LinearLayout search_linear;//搜索布局

    private PopupWindow popupWindow = null;//点出弹框对象
    private View pView;//弹出框布局
    private LinearLayout search_pvitems;//弹出框条目父布局

    /**
     * The dialog is held in a static field, and every call to getSearchData overwrites it with a
     * new one.
     */
    private static ProgressDialog proDialog = null;//弹出框对象
    /**
     * Set to null by each new search, which makes handData bind a new adapter for the first page
     * that comes back.
     */
    private KFWConsultOneAdapter adapter = null;//单个数据改变的适配器

    private String searchType = "";//搜索类型
    /**
     * Category 0 to 3. Category 1 is phone consults: it uses a different URL builder and parser
     * and leaves searchType empty.
     */
    private int index = 0;//类别索引值
    /**
     * The group last opened by a click. It starts at 0 and is used to close that group when
     * another one opens.
     */
    private int groupId = 0;//组索引值
    /**
     * A 1-based page number. It is reset to 1 by search and pull-down, and increased by 1 on each
     * pull-up.
     */
    private int pageData = 1;//分页数据值
    private String listUrl = "";//链接字符串
    /**
     * This one list instance is handed to every adapter, so clearing or appending to it in place
     * changes what the adapter shows.
     */
    private List<KFWModelConsult> resultList = null;//返回数据列表
    private List<KFWModelConsult> getList = null;//获取列表
    /**
     * A single instance, created once and bound again each time the server reports that nothing
     * was found.
     */
    private KFWAdapter_noorder_Expand nodataAdapter_expand = null;//可收缩无数据适配器列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consearch);
        PushAgent.getInstance(this).onAppStart();//友盟推送
        initView();
    }


    /**
     * 初始化视图界面
     */
    private void initView(){
        ViewUtils.inject(this);//依赖注入
        //获取搜索搜索类型值及索引值
        Intent intent = getIntent();
        // getInt returns 0 when "tab" is absent, but a missing extras bundle throws. For index 1,
        // and for any value outside 0 to 3, searchType keeps its initial "".
        index = intent.getExtras().getInt("tab");
        //判断搜索类型值
        if(index == 0){
            searchType = "newc";
            search_type.setText("新分配用户");
        }else if(index == 1){
            search_type.setText("新电话咨询");
        }else if(index == 2){
            searchType = "going";
            search_type.setText("待跟进");
        }else if(index == 3){
            searchType = "end";
            search_type.setText("跟进结束");
        }

        //添加按钮点击事件
        search_type.setOnClickListener(this);
        search_close.setOnClickListener(this);
        search_btn.setOnClickListener(this);

        //控制关闭按钮显示与否
        setEditTextWatch();
        //创建结果列表
        resultList = new ArrayList<KFWModelConsult>();
        //除去组指示器箭头
        search_list.setGroupIndicator(null);
        //可手动下拉刷新控件
        consult_search_refresh = (KFWSwipeRefreshLayout) findViewById(R.id.consult_search_refresh);

        //添加监听刷新加载监听
        consult_search_refresh.setOnRefreshListener(this);
        consult_search_refresh.setOnLoadListener(this);

        //设置遮罩颜色
        consult_search_refresh.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        //设置头部和底部都有圆圈
        consult_search_refresh.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        //设置上拉加载数据未铺满屏幕
        consult_search_refresh.setLoadNoFull(false);
        //设置手动不刷新
        consult_search_refresh.setRefreshing(false);

        //分组可点击添加
        search_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                //当本条目被点击并打开状态时继续点击，折叠该条目
                if (search_list.isGroupExpanded(groupPosition)) {
                    search_list.collapseGroupWithAnimation(groupPosition);
                } else {
                    //展开点击的条目
                    search_list.expandGroupWithAnimation(groupPosition);
                    //判断是否点击新条目
                    if (groupId != groupPosition) {
                        //折叠前一所点击的条目
                        search_list.collapseGroupWithAnimation(groupId);
                    }
                    //赋值新的条目位置
                    groupId = groupPosition;
                }
                // Returning true consumes the click, so the list's default toggle does not run on
                // top of the animated one.
                return true;
            }
        });

        //给默认适配器赋值
        nodataAdapter_expand = new KFWAdapter_noorder_Expand(this,3);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.search_type://弹出框显示
                showPopup();
                break;
            case R.id.search_close://关闭按钮
                search_input.setText("");
                break;
            case R.id.search_btn://关键搜索字查询
                // A new search starts at page 1 with no adapter, so handData replaces the list
                // rather than appending to it.
                pageData = 1;
                adapter = null;
                //判断搜索框是否为空
                if(search_input.getText().toString().equals("")){
                    new ToastView_custom(this).showCustom(this,"请输入搜索关键字");

                }else
                    getSearchData(index,search_input.getText().toString());
                break;
            // The four popup rows map to categories 0 to 3, in the same order as the intent's tab
            // values.
            case R.id.search_pvitem1://弹出列表第1项点击
                setEmptyData(0);
                break;
            case R.id.search_pvitem2://弹出列表第2项点击
                setEmptyData(1);
                break;
            case R.id.search_pvitem3://弹出列表第3项点击
                setEmptyData(2);
                break;
            case R.id.search_pvitem4://弹出列表第4项点击
                setEmptyData(3);
                break;
        }
    }

    /**
     * 重新加载默认数据刷新
     * @param indextab
     */
    private void setEmptyData(int indextab){
        // Only the popup rows lead here, and they exist only after showPopup has created
        // popupWindow, so the window is not null here.
        if(popupWindow.isShowing())
            popupWindow.dismiss();

        //根据点击条目修改
        switch (indextab){
            case 0:
                searchType = "newc";
                search_type.setText("新分配用户");
                index = indextab;
                break;
            case 1:
                // Phone consults need no search type, because their URL builder takes no
                // searchType argument.
                searchType = "";
                search_type.setText("新电话咨询");
                index = 1;
                break;
            case 2:
                searchType = "going";
                search_type.setText("待跟进");
                index = 2;
                break;
            case 3:
                searchType = "end";
                search_type.setText("跟进结束");
                index = 3;
                break;
        }
        //清空搜索内容并刷新视图
        search_input.setText("");
        resultList.clear();
        if(null!=adapter)
            adapter.notifyDataSetChanged();
    }
    /**
     * 展示弹出框
     */
    private void showPopup(){
        //判断是否已经创建且已经展开
        if ((null!=popupWindow) && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            //创建弹出框
            if(null==popupWindow){
                //加载popupwindow布局
                pView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_pview, null);
                popupWindow = new PopupWindow(pView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                //popupWindow 内部 布局
                search_pvitems = (LinearLayout) pView.findViewById(R.id.search_pvitems);
                int count = search_pvitems.getChildCount();
                //遍历popupwindow条目添加点击事件
                for (int i = 0 ; i < count ; i++){
                    search_pvitems.getChildAt(i).setOnClickListener(this);
                }
            }

            // 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
            popupWindow.setFocusable(true);

            // 需设置背景，点击控件以外区域时弹出框才能消失
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);

            // 设置Poppupwindow显示位置（相对于View的位置）
            popupWindow.showAsDropDown(search_type);
        }

    }


    /**
     * 控制输入框的关闭按钮关闭按钮显示与否
     */
    private void setEditTextWatch(){
        search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The close button is visible exactly while the input holds at least one
                // character.
                if (s.length() > 0)
                    search_close.setVisibility(View.VISIBLE);
                else
                    search_close.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 添加自定义的、点击editText其他地方隐藏键盘
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On a finger-down event the keyboard is hidden if the focused view is an EditText that
        // was not touched. The event is then dispatched as usual, so the touch still reaches its
        // target.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when an EditText has focus and the touch lies strictly outside its bounds
     * in window coordinates. For example, a field at (20,100) sized 300×50 keeps the keyboard for
     * a touch at (50,120) and hides it for one at (50,200). A touch exactly on an edge counts as
     * outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据条件获取输入内容后的列表数据
     * @param tabIndex
     * @param searchKey
     */
    private void getSearchData(final int tabIndex,String searchKey){
        //下载进度条弹出设置
        proDialog = ProgressDialog.show(KFWConSearchActivity.this,"","正在获取，请稍后...");
        proDialog.setCancelable(true);//支持取消

        //获取网络请求单例对象
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        //判断电话咨询链接和基本搜索链接
        if(tabIndex!=1){
            listUrl = center.getConsultUrl(KFWConSearchActivity.this,searchType,0,searchKey,0,"",pageData);
        }else{
            listUrl = center.getConsulPhoneUrl(KFWConSearchActivity.this,0,searchKey,0,0,"",pageData);
        }
        KFWGetDataUtils.methodGet(listUrl, this, KFWConSearchActivity.this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject returnStr) {
                // An object reply only closes the dialog. The list and the refresh indicators are
                // left as they were.
                proDialog.dismiss();
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray userlist) {
                proDialog.dismiss();
                //判断电话咨询链接和基本搜索链接数据
                if(tabIndex == 1){
                    getList = KFWJsonToData.getConsulPhoneList(userlist);
                }else{
                    getList = KFWJsonToData.getConsulList(userlist,tabIndex);
                }
                //数据获取成功
                handData(getList);
                //滑动控件取消
                consult_search_refresh.setRefreshing(false);
                // Both indicators are reset, because the same request serves pull-down refresh,
                // pull-up load and the button.
                consult_search_refresh.setLoading(false);
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject responseStr) {
                proDialog.dismiss();
                try{
                    //获取状态码和相应信息
                    String string_code = responseStr.getString("code");
                    String msg = responseStr.getString("msg");

                    //滑动控件取消
                    consult_search_refresh.setRefreshing(false);
                    consult_search_refresh.setLoading(false);
                    //没有搜到数据
                    if (string_code.equals("1206")) {
                        resultList.clear();
                        search_list.setAdapter(nodataAdapter_expand);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                // Without a connection the dialog and both indicators are cleared, and the list
                // stays as it was.
                proDialog.dismiss();
                //滑动控件取消
                consult_search_refresh.setRefreshing(false);
                consult_search_refresh.setLoading(false);
                return null;
            }
        });
    }

    /**
     * 处理数据，判断是否需要进行分页
     * @param consultList
     */
    private void handData(List<KFWModelConsult> consultList){

        //是否是第一页
        if(pageData ==1 || null==adapter){
            // Page 1, or the first page that arrives while there is no adapter yet (a pull-up
            // before any search or after one that found nothing), replaces the list and rebinds a
            // new adapter so that the current tab index is used.
            resultList.clear();
            // For example, 10 items on page 1 give a list of 10. A page 2 of 10 more makes it 20
            // through the else branch.
            resultList.addAll(consultList);
            adapter = new KFWConsultOneAdapter(KFWConSearchActivity.this,resultList,index);
            search_list.setAdapter(adapter);
        }else{
            //不是则分页
            resultList.addAll(consultList);
            // Later pages append to the current adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新模块加载更多
     */
    @Override
    public void onLoad() {
        // The page grows before the request, so after page 1 a pull-up asks for page 2 using
        // whatever text is in the input now.
        pageData +=1;
        getSearchData(index,search_input.getText().toString());
    }

    /**
     *刷新模块下拉刷新
     */
    @Override
    public void onRefresh() {
        // Going back to page 1 makes handData replace the list instead of appending to it.
        pageData = 1;
        getSearchData(index,search_input.getText().toString());
    }
}
