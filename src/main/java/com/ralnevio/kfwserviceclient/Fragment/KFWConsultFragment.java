/*
 * Shows two kinds of records on one screen, using one strip of four tabs and a sliding cursor.
 * Consult mode has four pages of expandable lists loaded from the consult endpoints, and clue mode
 * has four pages of plain lists loaded from the clue endpoint. A tab tap or swipe runs the active
 * pager's page listener, which sets tabIndex, resets dataPage to 1 and calls getListData or
 * getClueData. Each request's callback is bound to the tab that made it and passes parsed rows to
 * setAdapterToList or handleClueList, or a status code to getResultcode or handleClueListCode.
 * Pull-to-refresh, pull-up loading and onResume request the current tab again from shared fields:
 * isClue picks the mode, tabIndex the page, dataPage the page number, and the per-tab mind and
 * source fields the filter. Views must be injected before initView runs, because every listener is
 * attached to an injected field.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWConSearchActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWConsultAllActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWConsultRemarksActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWHistoryActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.dispatch.KFWClueDetailActivity;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_main;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_noorder_Expand;
import com.ralnevio.kfwserviceclient.Adapter.KFWConsultOneAdapter;
import com.ralnevio.kfwserviceclient.Adapter.disclue.KFWAdapterFollow;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.AnimatedExpandableListView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.swipe.KFWSwipeRefreshLayout;
import com.ralnevio.kfwserviceclient.Model.KFWModelConsult;
import com.ralnevio.kfwserviceclient.Model.beancule.KFWDisClueBean;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KFWConsultFragment extends Fragment implements View.OnClickListener, KFWSwipeRefreshLayout.OnRefreshListener,KFWSwipeRefreshLayout.OnLoadListener{
    private KFWHomeActivity activity_self=null;
    @ViewInject(R.id.tabLinearLayout)
    private LinearLayout tabLinearLayout;
    @ViewInject(R.id.consult_tab_one)
    private TextView consult_tab_one;
    @ViewInject(R.id.consult_tab_two)
    private TextView consult_tab_two;
    @ViewInject(R.id.consult_tab_three)
    private TextView consult_tab_three;
    @ViewInject(R.id.consult_tab_four)
    private TextView consult_tab_four;
    @ViewInject(R.id.consult_title_text)
    private TextView consult_title_text;

    @ViewInject(R.id.consult_viewpager)
    private ViewPager consult_viewpager;
    @ViewInject(R.id.consult_cursor)
    private ImageView  cursor;
    @ViewInject(R.id.consult_add)
    private ImageButton consult_add;
    /**
     * Index, 0 to 3, of the visible page in whichever pager is active; both modes share it.
     * onLoad, onRefresh, onResume, the filter and search buttons and the clue item click all read
     * it. When the fragment is opened in clue mode, it starts from the "clueType" argument.
     */
    private int tabIndex=0;

    @ViewInject(R.id.consult_all)
    private LinearLayout consult_all;

    @ViewInject(R.id.consult_search)
    private ImageButton consult_search;
    /**
     * Width of one tab in pixels, a quarter of the screen width. The cursor animation moves by
     * whole multiples of it: on a 1080-pixel-wide screen it is 270, so going from tab 1 to tab 3
     * slides the cursor from 270 to 810.
     */
    private int moveLength=0;
    private List<View> listPages=null;
    /**
     * Backing lists for the four consult pages. Each adapter is built on one of these same list
     * objects, so clear or addAll followed by notifyDataSetChanged updates the visible list
     * without creating a new adapter.
     */
    private List<KFWModelConsult> oneList=null,twoList=null,thrList=null,fourList=null;

    /**
     * The four consult page views. Each is a separate inflation of the same layout, so
     * findViewById on each finds its own list and refresh layout.
     */
    private View consultOne=null,consultTwo=null,consultThree=null,consultFour=null;
    /**
     * Each adapter stays null until its tab first receives at least one row. setAdapterToList
     * treats a null adapter as a reason to rebuild the tab, even when dataPage is above 1.
     */
    private KFWConsultOneAdapter adapterOne=null,adapterTwo=null,adapterThr=null,adapterFour=null;
    private KFWSwipeRefreshLayout consult_refresh_one,consult_refresh_two,consult_refresh_three,consult_refresh_four;
    private AnimatedExpandableListView consult_Onelist,consult_Twolist,consult_Thrlist,consult_Fourlist;
    /**
     * Position of the group last expanded. One value is shared by all four consult lists, and
     * every consult or clue page change resets it to 0.
     */
    private int groupId=0;
    private LayoutInflater mInflater=null;
    /**
     * Query type for the consult URL. The consult page listener sets it to "newc" for pages 0 and
     * 1, "going" for page 2 and "end" for page 3. Tab 1 builds the phone URL instead and never
     * passes it on.
     */
    private String dataType="newc";
    //条件筛选的值
    private int mind1=0,mind2=0,mind3=0,mind4=0;
    //关键字
    private String source1="",source2="",source3="",source4="";
    /**
     * Filter chosen on the filter screen, held here until setCondition copies it into the current
     * tab's mind and source fields.
     */
    private int mind=0;
    private String source="";
    /**
     * Used only by tab 1's phone URL and derived in setCondition. A filter of 0 gives state 2 and
     * type 0; any other value v gives state 1 and type v, so a filter of 3 gives state 1 and type
     * 3. Both stay 0 until a filter is applied on tab 1.
     */
    private int phoneState=0,phoneType=0;
    /**
     * A single empty-state adapter. Tabs 1 to 3 set this same instance on their lists when a first
     * page has no rows.
     */
    private KFWAdapter_noorder_Expand nodataAdapter_expand=null;

    /**
     * True while the clue pager is shown. Every tab, refresh, load and resume path checks it to
     * choose between the consult and clue request.
     */
    private boolean isClue=false;


    @ViewInject(R.id.consult_self)
    private TextView consult_self;
    @ViewInject(R.id.consult_clue)
    private TextView consult_clue;

    @ViewInject(R.id.consult_clue_viewpager)
    private ViewPager consult_clue_viewpager;
    private View clueViewOne=null,clueViewTwo=null,clueViewThr=null,clueViewFour=null;

    /**
     * The clue bean lists stay null until the first response for their tab; handleClueList uses
     * that null to decide whether to create the list and its adapter.
     */
    private ListView clueListOne,clueListTwo,clueListThr,clueListFour;
    private KFWSwipeRefreshLayout clueRefreshOne,clueRefreshTwo,clueRefreshThree,clueRefreshFour;
    private List<View> listCluePages=null;
    private List<KFWDisClueBean> clueBeanListOne=null,clueBeanListTwo=null,clueBeanListThr=null,clueBeanListFour=null;
    /**
     * Tab labels for consult mode (tabListOne) and clue mode (tabListTwo). setTabText writes one
     * entry into each child of the tab strip, so each array needs at least as many entries as the
     * strip has children.
     */
    private String[] tabListOne={"新分配","新咨询","待跟进","跟进结束"};
    private String[] tabListTwo={"待跟进","确认跟进","暂不跟进","已退回"};
    private KFWAdapterFollow adapterFollow1=null,adapterFollow2=null,adapterFollow3=null,adapterFollow4=null;
    private List<KFWDisClueBean> list=new ArrayList<>();

    private  String listUrl="";
    /**
     * Page number for the next request, shared by every tab and both modes. Page changes, refresh,
     * resume, mode switches and a filter result reset it to 1, and onLoad increments it. Response
     * handlers read it when the response arrives, not the value it had when the request was sent.
     */
    private int dataPage=1;
    /**
     * Footer on tab 1's list. The old footer is removed before a new one is added, so only one is
     * attached at a time.
     */
    private View historyBtn;
    /**
     * Last parsed response for each mode; each is handed on to its handler as soon as it is
     * assigned.
     */
    private List<KFWModelConsult> getList=null;
    private Animation shake=null;
    private List<KFWDisClueBean> clueHttpList=null;
    /**
     * Line shown and hidden together with the filter button by settitleBg.
     */
    private @ViewInject(R.id.home_line_consult) LinearLayout home_line_consult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setActivityContext(KFWHomeActivity activity){
        activity_self=activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.consult_fragment, container, false);
        // Injection has to come before initView, because initView attaches listeners to the
        // injected fields; without it they would still be null.
        ViewUtils.inject(KFWConsultFragment.this, rootView);
        Bundle bundle=getArguments();
        // getBoolean and getInt return false and 0 for a missing key, so without arguments, or
        // with missing keys, the fragment opens in consult mode on tab 0.
        if(bundle!=null){
            isClue=bundle.getBoolean("isClue");
            tabIndex=bundle.getInt("clueType");
        }
        initView();
        return rootView;
    }

    private void initView(){
        consult_add.setOnClickListener(this);
        consult_tab_one.setOnClickListener(this);
        consult_tab_two.setOnClickListener(this);
        consult_tab_three.setOnClickListener(this);
        consult_tab_four.setOnClickListener(this);
        consult_all.setOnClickListener(this);
        consult_search.setOnClickListener(this);
        consult_self.setOnClickListener(this);
        consult_clue.setOnClickListener(this);
        // Builds both pagers, attaches listeners and sizes the cursor. It fetches nothing in
        // consult mode: onResume follows onCreateView and its onRefresh call loads the first
        // consult page.
        mInflater=getActivity().getLayoutInflater();
        listPages=new ArrayList<View>();
        consultOne=mInflater.inflate(R.layout.consult_oneview,null);
        consultTwo=mInflater.inflate(R.layout.consult_oneview,null);
        consultThree=mInflater.inflate(R.layout.consult_oneview,null);
        consultFour=mInflater.inflate(R.layout.consult_oneview,null);

        listPages.add(consultOne);
        listPages.add(consultTwo);
        listPages.add(consultThree);
        listPages.add(consultFour);
        // The page views are passed in the order they are added, so pager item i is always
        // consultOne to consultFour in that order, matching tabIndex 0 to 3.
        consult_viewpager.setAdapter(new KFWAdapter_main(listPages));
        consult_viewpager.setOnPageChangeListener(new consultViewpageClick());
        oneList=new ArrayList<>();
        twoList=new ArrayList<>();
        thrList=new ArrayList<>();
        fourList=new ArrayList<>();
        initListId();
        // Zero is the field's initial value, so the screen width is measured once for each
        // fragment instance and kept afterwards.
        if(moveLength==0){
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            moveLength = dm.widthPixels / 4;
        }
        // A translation of zero places the cursor image at its origin, under the first tab, before
        // any page animation moves it.
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        cursor.setImageMatrix(matrix);
        nodataAdapter_expand=new KFWAdapter_noorder_Expand(getActivity(),2);
        // The clue pager is built in both modes, so a later switch between modes only toggles
        // visibility and does not inflate anything.
        setClueViewPage();
        // In clue mode the first tab's clues are requested here straight away, with the title and
        // tab styling set to match.
        if(isClue){
            dataPage=1;
            consult_clue_viewpager.setVisibility(View.VISIBLE);
            consult_viewpager.setVisibility(View.GONE);
            consult_clue_viewpager.setCurrentItem(tabIndex);
            setTabText(tabListTwo);
            settitleBg(1);
            getClueData(tabIndex);
        }
    }

    /**
     * Builds the four clue pages from one layout, gives them to the clue pager with
     * ClueViewpageClick as its listener, then wires their lists in initClueListId.
     */
    private void setClueViewPage(){
        listCluePages=new ArrayList<View>();
        clueViewOne=View.inflate(getActivity(), R.layout.conmsg_addetview,null);
        clueViewTwo=View.inflate(getActivity(), R.layout.conmsg_addetview,null);
        clueViewThr=View.inflate(getActivity(), R.layout.conmsg_addetview,null);
        clueViewFour=View.inflate(getActivity(), R.layout.conmsg_addetview,null);
        listCluePages.add(clueViewOne);
        listCluePages.add(clueViewTwo);
        listCluePages.add(clueViewThr);
        listCluePages.add(clueViewFour);
        consult_clue_viewpager.setAdapter(new KFWAdapter_main(listCluePages));
        consult_clue_viewpager.setOnPageChangeListener(new ClueViewpageClick());
        initClueListId();

    }


    /**
     * Wires the four consult pages the same way. Each refresh layout reports both pull-down
     * refresh and pull-up load to this fragment, and each list gets the one-group-open click
     * handler.
     */
    private void initListId() {
        consult_Onelist=(AnimatedExpandableListView) consultOne.findViewById(R.id.consult_one_list);
        consult_Onelist.setGroupIndicator(null);
        consult_refresh_one=(KFWSwipeRefreshLayout) consultOne.findViewById(R.id.consult_one_refresh);
        consult_refresh_one.setOnRefreshListener(this);
        consult_refresh_one.setOnLoadListener(this);
        consult_refresh_one.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        consult_refresh_one.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        consult_refresh_one.setLoadNoFull(false);
        // Only page 0 starts with its spinner showing, because it is the page visible first; the
        // other pages turn theirs on when they are selected.
        consult_refresh_one.setRefreshing(true);
        groupId=0;
        setListonClick(consult_Onelist);

        consult_Twolist=(AnimatedExpandableListView) consultTwo.findViewById(R.id.consult_one_list);
        consult_Twolist.setGroupIndicator(null);
        consult_refresh_two=(KFWSwipeRefreshLayout) consultTwo.findViewById(R.id.consult_one_refresh);
        consult_refresh_two.setOnRefreshListener(this);
        consult_refresh_two.setOnLoadListener(this);
        consult_refresh_two.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        consult_refresh_two.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        consult_refresh_two.setLoadNoFull(false);
        consult_refresh_two.setRefreshing(false);
        groupId=0;
        setListonClick(consult_Twolist);

        consult_Thrlist=(AnimatedExpandableListView) consultThree.findViewById(R.id.consult_one_list);
        consult_Thrlist.setGroupIndicator(null);
        consult_refresh_three=(KFWSwipeRefreshLayout) consultThree.findViewById(R.id.consult_one_refresh);
        consult_refresh_three.setOnRefreshListener(this);
        consult_refresh_three.setOnLoadListener(this);
        consult_refresh_three.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        consult_refresh_three.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        consult_refresh_three.setLoadNoFull(false);
        consult_refresh_three.setRefreshing(false);
        groupId=0;
        setListonClick(consult_Thrlist);

        consult_Fourlist=(AnimatedExpandableListView) consultFour.findViewById(R.id.consult_one_list);
        consult_Fourlist.setGroupIndicator(null);
        consult_refresh_four=(KFWSwipeRefreshLayout) consultFour.findViewById(R.id.consult_one_refresh);
        consult_refresh_four.setOnRefreshListener(this);
        consult_refresh_four.setOnLoadListener(this);
        consult_refresh_four.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        consult_refresh_four.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        consult_refresh_four.setLoadNoFull(false);
        consult_refresh_four.setRefreshing(false);
        groupId=0;
        setListonClick(consult_Fourlist);
    }

    @Override
    public void onClick(View v) {
        // The four tab buttons only move the active pager. The data request comes from that
        // pager's onPageSelected, not from here.
        switch (v.getId()){
            case R.id.consult_tab_one:
                if(isClue){
                    consult_clue_viewpager.setCurrentItem(0);
                }else {
                    consult_viewpager.setCurrentItem(0);
                }
                break;
            case R.id.consult_tab_two:
                if(isClue){
                    consult_clue_viewpager.setCurrentItem(1);
                }else {
                    consult_viewpager.setCurrentItem(1);
                }
                break;
            case R.id.consult_tab_three:
                if(isClue){
                    consult_clue_viewpager.setCurrentItem(2);
                }else {
                    consult_viewpager.setCurrentItem(2);
                }
                break;
            case R.id.consult_tab_four:
                if(isClue){
                    consult_clue_viewpager.setCurrentItem(3);
                }else {
                    consult_viewpager.setCurrentItem(3);
                }
                break;
            // Opens the remarks screen with the fixed values type 2, userid 0, tid "0" and workid
            // 0.
            case R.id.consult_add:
                Intent intents=new Intent(getActivity(),KFWConsultRemarksActivity.class);
                Bundle bundles=new Bundle();
                bundles.putInt("type",2);
                bundles.putInt("userid",0);
                bundles.putString("tid","0");
                bundles.putInt("workid",0);
                intents.putExtras(bundles);
                getActivity().startActivity(intents);
                break;
            // Opens the filter screen with the current tab and that tab's saved filter, so it can
            // start from them; its result is read in onActivityResult under request code 100.
            case R.id.consult_all:
                Intent intent=new Intent(getActivity(),KFWConsultAllActivity.class);
                Bundle bundle=new Bundle();
                bundle.putInt("type",tabIndex);
                // A tabIndex outside 0 to 3 sends only "type", without "mind" or "source".
                if(tabIndex==0){
                    bundle.putInt("mind",mind1);
                    bundle.putString("source",source1);
                }else if(tabIndex==1){
                    bundle.putInt("mind",mind2);
                    bundle.putString("source",source2);
                }else if(tabIndex==2){
                    bundle.putInt("mind",mind3);
                    bundle.putString("source",source3);
                }else if(tabIndex==3){
                    bundle.putInt("mind",mind4);
                    bundle.putString("source",source4);
                }
                intent.putExtras(bundle);
                getActivity().startActivityForResult(intent,100);
                break;
            // The search screen receives only the current tab index.
            case R.id.consult_search:
                Intent intents2=new Intent(getActivity(),KFWConSearchActivity.class);
                Bundle bundles2=new Bundle();
                bundles2.putInt("tab",tabIndex);
                intents2.putExtras(bundles2);
                getActivity().startActivity(intents2);
                break;
            case R.id.consult_self:
                // Switching to consult mode resets to tab 0, page 1. Both pagers are set to item 0
                // so the cursor and page listeners start from a known tab. The first tab's list is
                // fetched directly, because setCurrentItem(0) may not fire a page change if the
                // consult pager is already on 0.
                dataPage=1;
                tabIndex=0;
                isClue=false;
                consult_viewpager.setVisibility(View.VISIBLE);
                consult_clue_viewpager.setVisibility(View.GONE);
                consult_viewpager.setCurrentItem(0);
                consult_clue_viewpager.setCurrentItem(0);
                setTabText(tabListOne);
                settitleBg(0);
                getListData(dataType,tabIndex,mind1,source1,dataPage);
                break;
            // Same pattern as the consult switch, mirrored for clue mode. Tab 0's clues are
            // fetched directly, as that reset leaves both pagers on item 0.
            case R.id.consult_clue:
                dataPage=1;
                tabIndex=0;
                isClue=true;
                consult_clue_viewpager.setVisibility(View.VISIBLE);
                consult_viewpager.setVisibility(View.GONE);
                consult_viewpager.setCurrentItem(0);
                consult_clue_viewpager.setCurrentItem(0);
                setTabText(tabListTwo);
                settitleBg(1);
                getClueData(tabIndex);
                break;
        }
    }

    /**
     * Assumes every child of the tab strip is a TextView; an array shorter than the child count
     * throws ArrayIndexOutOfBoundsException.
     */
    private void setTabText(String tabList[]){
        int childCount=tabLinearLayout.getChildCount();
        for(int i=0;i<childCount;i++){
            TextView textView=(TextView)tabLinearLayout.getChildAt(i);
            textView.setText(tabList[i]);
        }
    }

    /**
     * The tab at selectedIndex gets the selected colour and every other child gets the normal colour,
     * so exactly one tab is highlighted.
     */
    private void setTabTextColor(int selectedIndex){
        int childCount=tabLinearLayout.getChildCount();
        for(int i=0;i<childCount;i++){
            TextView textView=(TextView)tabLinearLayout.getChildAt(i);
            if(selectedIndex==i){
                textView.setTextColor(getResources().getColor(R.color.tabtext_select_color));
            }else {
                textView.setTextColor(getResources().getColor(R.color.tabtext_color));
            }
        }
    }

    /**
     * Keeps at most one group open in each list, expanding and collapsing with animation. For
     * example, with group 2 open, tapping group 5 expands 5, collapses 2 and stores 5 in groupId;
     * tapping 5 again collapses it and groupId stays 5.
     */
    private void setListonClick(AnimatedExpandableListView listview) {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        final int groupPosition, long id) {
                if(listview.isGroupExpanded(groupPosition)){
                    listview.collapseGroupWithAnimation(groupPosition);
                }else{
                    listview.expandGroupWithAnimation(groupPosition);
                    if(groupId!=groupPosition){
                        listview.collapseGroupWithAnimation(groupId);
                    }
                    groupId=groupPosition;
                }
                // Returning true consumes the click, so the default expand or collapse does not
                // also run on top of the animated one.
                return true;
            }
        });
    }

    /**
     * Pull-up loading increments the shared page and requests it for the current tab with that
     * tab's filter. For example, on consult tab 2 at page 1, this calls getListData(dataType, 2,
     * mind3, source3, 2). In clue mode, getClueData reads the new dataPage itself.
     */
    @Override
    public void onLoad() {
        dataPage++;
        switch (tabIndex){
            case 0:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind1,source1,dataPage);
                }
                break;
            case 1:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind2,source2,dataPage);
                }
                break;
            case 2:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind3,source3,dataPage);
                }
                break;
            case 3:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind4,source4,dataPage);
                }
                break;
        }

    }

    /**
     * Pull-to-refresh repeats the current tab's request from page 1. The response replaces the
     * list instead of appending to it, because setAdapterToList and handleClueList check dataPage
     * == 1.
     */
    @Override
    public void onRefresh() {
        dataPage=1;
        switch (tabIndex){
            case 0:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind1,source1,dataPage);
                }

                break;
            case 1:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind2,source2,dataPage);
                }

                break;
            case 2:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind3,source3,dataPage);
                }

                break;
            case 3:
                if(isClue){
                    getClueData(tabIndex);
                }else {
                    getListData(dataType,tabIndex,mind4,source4,dataPage);
                }

                break;
        }
    }

    /**
     * Tab 1 builds the phone URL from phoneState and phoneType and ignores type and mindid; the
     * other tabs build the consult URL from type and mindid. Both builders also get the fixed
     * values 0 and "", along with sourcestring and page.
     */
    private void getListData(String type,final int tab,int mindid,String sourcestring,int page){
        KFWNetworkCenter center=KFWNetworkCenter.getInstance();
        if(tab!=1){
            listUrl=center.getConsultUrl(getActivity(),type,0,"",mindid,sourcestring,page);
        }else{
            listUrl=center.getConsulPhoneUrl(getActivity(),0,"",phoneState,phoneType,sourcestring,page);
        }


        // Every callback returns null; results take effect only through handData and
        // getResultcode. A JSONObject data response is ignored, and only an array is parsed.
        KFWGetDataUtils.methodGet(listUrl, getActivity(), getActivity(), new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jo) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jo) {
                // The parser is chosen the same way as the URL: tabs 0, 2 and 3 share the consult
                // parser, which also receives the tab, and tab 1 uses the phone parser.
                if(tab!=1){
                    getList=KFWJsonToData.getConsulList(jo,tab);
                }else {
                    getList=KFWJsonToData.getConsulPhoneList(jo);
                }
                // Like the URL and parser choice above, this routes by tab, so a response that
                // arrives after a page switch fills the list of the tab that asked for it.
                handData(tab,getList);
                return null;
            }
            @Override
            public JSONObject returnCode(JSONObject codeobject) {
                try {
                    // getString throws JSONException when "code" or "msg" is missing; the catch
                    // then skips getResultcode.
                    String string_code=codeobject.getString("code");
                    String string_msg=codeobject.getString("msg");
                    getResultcode(string_code,tab);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                // "-1" matches none of the codes that getResultcode checks, so an unconnected
                // request only stops the requesting tab's spinners and leaves its rows as they
                // were.
                getResultcode("-1",tab);
                return null;
            }
        });
    }

    /**
     * dataPage decides whether the data replaces the list or is appended to it. On page 1, the
     * tab's backing list is cleared and refilled, and a new adapter is set, or the no-data adapter
     * when the list is empty. On later pages, rows are appended to the existing adapter; a later
     * page that finds no adapter for its tab yet (page 1 failed or was empty) is shown like page 1.
     * Both spinners are stopped at the end in every case.
     */
    private void setAdapterToList(int type, List<KFWModelConsult> consultList, AnimatedExpandableListView listView, KFWSwipeRefreshLayout refresh){
        switch (type){
            case 0:
                if(dataPage==1||adapterOne==null){
                    oneList.clear();
                    oneList.addAll(consultList);
                    if(oneList.size()>0){
                        // A new adapter is built on the same oneList object each time, so later
                        // pages can append to oneList and only need notifyDataSetChanged.
                        adapterOne=new KFWConsultOneAdapter(getActivity(),oneList,type);
                        listView.setAdapter(adapterOne);
                    }else{
                        // Tab 0 replaces the shared empty-state adapter with a new instance, which
                        // the other tabs then reuse from the field.
                        nodataAdapter_expand=new KFWAdapter_noorder_Expand(getActivity(),2);
                        listView.setAdapter(nodataAdapter_expand);
                    }
                }else {
                    oneList.addAll(consultList);
                    adapterOne.notifyDataSetChanged();
                }
                break;
            case 1:
                if(dataPage==1||adapterTwo==null){
                    twoList.clear();
                    twoList.addAll(consultList);
                    if(twoList.size()>0){
                        adapterTwo=new KFWConsultOneAdapter(getActivity(),twoList,type);
                        listView.setAdapter(adapterTwo);
                    }else {
                        listView.setAdapter(nodataAdapter_expand);
                    }
                    // Only tab 1's first page handles a footer. A result with fewer than 15 rows,
                    // for example 8, gets a new history footer that opens the history screen; a
                    // result of 15 or more adds none.
                    if(twoList.size()<15){
                        if(historyBtn!=null){
                            // consult_Twolist is the same list that handData passes in as listView
                            // for type 1.
                            consult_Twolist.removeFooterView(historyBtn);
                        }
                        historyBtn=mInflater.inflate(R.layout.look_history_view, null);
                        historyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(getActivity(),KFWHistoryActivity.class);
                                getActivity().startActivity(intent);
                            }
                        });
                        consult_Twolist.addFooterView(historyBtn);
                    }
                    // Notifies whichever adapter the list is now showing, so it redraws after the
                    // footer change.
                    if(twoList.size()>0){
                        adapterTwo.notifyDataSetChanged();
                    }else {
                        nodataAdapter_expand.notifyDataSetChanged();
                    }
                }else {
                    // Later pages on tab 1 only append rows; the footer is left as it is.
                    twoList.addAll(consultList);
                    adapterTwo.notifyDataSetChanged();
                }
                break;
            case 2:
                if(dataPage==1||adapterThr==null){
                    thrList.clear();
                    thrList.addAll(consultList);
                    if(thrList.size()>0){
                        adapterThr=new KFWConsultOneAdapter(getActivity(),thrList,type);
                        listView.setAdapter(adapterThr);
                    }else{
                        listView.setAdapter(nodataAdapter_expand);
                    }
                }else {
                    thrList.addAll(consultList);
                    adapterThr.notifyDataSetChanged();
                }
                break;
            case 3:
                if(dataPage==1||adapterFour==null){
                    fourList.clear();
                    fourList.addAll(consultList);
                    if(fourList.size()>0){
                        adapterFour=new KFWConsultOneAdapter(getActivity(),fourList,type);
                        listView.setAdapter(adapterFour);
                    }else {
                        listView.setAdapter(nodataAdapter_expand);
                    }
                }else {
                    fourList.addAll(consultList);
                    adapterFour.notifyDataSetChanged();
                }
                break;
        }
        // Both spinners are stopped whichever path ran, so one page-1 or later-page response ends
        // both the pull-down and the pull-up indicator.
        refresh.setRefreshing(false);
        refresh.setLoading(false);
    }

    /**
     * Maps a tab index to that tab's list and refresh layout. An index outside 0 to 3 does
     * nothing, and its spinners are not stopped.
     */
    private void handData(int index,List<KFWModelConsult> list){
        switch (index){
            case 0:
                setAdapterToList(0,list,consult_Onelist,consult_refresh_one);
                break;
            case 1:
                setAdapterToList(1,list,consult_Twolist,consult_refresh_two);
                break;
            case 2:
                setAdapterToList(2,list,consult_Thrlist,consult_refresh_three);
                break;
            case 3:
                setAdapterToList(3,list,consult_Fourlist,consult_refresh_four);
                break;
        }
    }

    /**
     * Both spinners on the requesting tab are always stopped first, so a failed request never
     * leaves the page spinning. Code 1206 then replaces that tab's data with an empty list.
     * For tab 1 only, code 1207 re-adds the history footer.
     */
    private void getResultcode(String code,int curtab){
        // An empty list sent through handData empties the tab only on page 1, or while the tab has
        // no adapter yet. For example, at dataPage 3 with adapterOne set, code 1206 adds nothing,
        // and the rows already loaded stay.
        List<KFWModelConsult> list=new ArrayList<>();
        switch (curtab){
            case 0:
                consult_refresh_one.setRefreshing(false);
                consult_refresh_one.setLoading(false);
                if(code.equals("1206")){
                    handData(curtab,list);
                }
                break;
            case 1:
                consult_refresh_two.setRefreshing(false);
                consult_refresh_two.setLoading(false);
                if(code.equals("1207")){
                    // The footer is re-added only if tab 1 is still showing. adapterTwo exists only
                    // once tab 1 has had rows, so an empty tab 1 notifies the no-data adapter.
                    if(tabIndex==1){
                        if(historyBtn!=null){
                            consult_Twolist.removeFooterView(historyBtn);
                        }
                        historyBtn=mInflater.inflate(R.layout.look_history_view, null);
                        historyBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(getActivity(),KFWHistoryActivity.class);
                                getActivity().startActivity(intent);
                            }
                        });
                        consult_Twolist.addFooterView(historyBtn);
                        if(twoList.size()>0){
                            adapterTwo.notifyDataSetChanged();
                        }else {
                            nodataAdapter_expand.notifyDataSetChanged();
                        }
                    }
                }else if(code.equals("1206")){
                    handData(curtab,list);
                }
                break;
            case 2:
                consult_refresh_three.setRefreshing(false);
                consult_refresh_three.setLoading(false);
                if(code.equals("1206")){
                    handData(curtab,list);
                }
                break;
            case 3:
                consult_refresh_four.setRefreshing(false);
                consult_refresh_four.setLoading(false);
                if(code.equals("1206")){
                    handData(curtab,list);
                }
                break;
        }
    }



    /**
     * Only request code 100 with result code 100 is handled; data.getExtras() must then be
     * non-null. No request is sent here: the stored filter takes effect on the next refresh, load,
     * page selection or resume, all of which read the per-tab fields, and dataPage is already back
     * at 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            //筛选完成后
            case 100:
                if(resultCode==100){
                    mind=data.getExtras().getInt("mind");
                    source=data.getExtras().getString("source");
                    dataPage=1;
                    setCondition(mind,source);
                    setScreenTitle(mind);
                }
                break;
        }
    }

    /**
     * Stores the filter under the current tab; a tabIndex outside 0 to 3 falls through to tab 0's
     * fields.
     */
    private void setCondition(int mindid,String sourceString){
        switch (tabIndex){
            case 0:
                mind1=mindid;
                source1=sourceString;
                break;
            case 1:
                // Tab 1 also turns the filter into the phone URL's two parameters. For example,
                // mind 0 gives phoneState 2 and phoneType 0, and mind 4 gives phoneState 1 and
                // phoneType 4.
                if(mindid==0){
                    phoneState=2;
                    phoneType=0;
                }else {
                    phoneType=mindid;
                    phoneState=1;
                }
                mind2=mindid;
                source2=sourceString;
                break;
            case 2:
                mind3=mindid;
                source3=sourceString;
                break;
            case 3:
                mind4=mindid;
                source4=sourceString;
                break;
            default:
                mind1=mindid;
                source1=sourceString;
                break;
        }
    }

    /**
     * Sets the header text for filter values 0 to 4; any other value gets the same text as 0.
     */
    private void setScreenTitle(int mindid){
        switch (mindid){
            case 0:
                consult_title_text.setText("全部产品");
                break;
            case 1:
                consult_title_text.setText("电话咨询");
                break;
            case 2:
                consult_title_text.setText("星桥分配");
                break;
            case 3:
                consult_title_text.setText("未付款订单");
                break;
            case 4:
                consult_title_text.setText("自己新建");
                break;
            default:
                consult_title_text.setText("全部产品");
                break;
        }
    }

    /**
     * Same wiring as initListId, applied to the four clue pages. Only the first clue page starts
     * with its spinner showing.
     */
    private void initClueListId(){
        clueListOne=(ListView) clueViewOne.findViewById(R.id.conmsg_list);
        clueRefreshOne=(KFWSwipeRefreshLayout) clueViewOne.findViewById(R.id.conmsg_one_refresh);
        clueRefreshOne.setOnRefreshListener(this);
        clueRefreshOne.setOnLoadListener(this);
        clueRefreshOne.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        clueRefreshOne.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        clueRefreshOne.setLoadNoFull(false);
        clueRefreshOne.setRefreshing(true);
        setClueListonClick(clueListOne);

        clueListTwo=(ListView) clueViewTwo.findViewById(R.id.conmsg_list);
        clueRefreshTwo=(KFWSwipeRefreshLayout) clueViewTwo.findViewById(R.id.conmsg_one_refresh);
        clueRefreshTwo.setOnRefreshListener(this);
        clueRefreshTwo.setOnLoadListener(this);
        clueRefreshTwo.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        clueRefreshTwo.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        clueRefreshTwo.setLoadNoFull(false);
        clueRefreshTwo.setRefreshing(false);
        setClueListonClick(clueListTwo);

        clueListThr=(ListView) clueViewThr.findViewById(R.id.conmsg_list);
        clueRefreshThree=(KFWSwipeRefreshLayout) clueViewThr.findViewById(R.id.conmsg_one_refresh);
        clueRefreshThree.setOnRefreshListener(this);
        clueRefreshThree.setOnLoadListener(this);
        clueRefreshThree.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        clueRefreshThree.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        clueRefreshThree.setLoadNoFull(false);
        clueRefreshThree.setRefreshing(false);
        setClueListonClick(clueListThr);

        clueListFour=(ListView) clueViewFour.findViewById(R.id.conmsg_list);
        clueRefreshFour=(KFWSwipeRefreshLayout) clueViewFour.findViewById(R.id.conmsg_one_refresh);
        clueRefreshFour.setOnRefreshListener(this);
        clueRefreshFour.setOnLoadListener(this);
        clueRefreshFour.setColor(R.color.new_theme_color,android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        clueRefreshFour.setMode(KFWSwipeRefreshLayout.Mode.BOTH);
        clueRefreshFour.setLoadNoFull(false);
        clueRefreshFour.setRefreshing(false);
        setClueListonClick(clueListFour);
    }

    /**
     * A tap opens the clue detail screen with the current tab index under "tableIndex" and the
     * clue's id under "workId", except on tab 3.
     */
    private void setClueListonClick(ListView listview){
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires the list's adapter to return KFWDisClueBean items, as the
                // follow adapters set in handleClueList are given lists of them.
                KFWDisClueBean clueBean=(KFWDisClueBean)parent.getItemAtPosition(position);
                if(tabIndex!=3){
                    Intent intentJ=new Intent(getActivity(),KFWClueDetailActivity.class);
                    Bundle bundleJ=new Bundle();
                    bundleJ.putInt("tableIndex", tabIndex);
                    bundleJ.putString("workId",clueBean.getClueId());
                    intentJ.putExtras(bundleJ);
                    startActivity(intentJ);
                }else{
                    //已退回的线索不能打开，只抖动一下
                    shake= AnimationUtils.loadAnimation(getActivity(), R.anim.myorder_shake);
                    adapterFollow4.getView(position, view, parent).setAnimation(shake);
                }

            }
        });
    }


    /**
     * Consult pager listener. Selecting a page moves the cursor, recolours the tabs, sets the
     * header from that tab's filter and requests page 1 with that tab's filter.
     */
    private class consultViewpageClick implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            groupId=0;
            // The animation is built before tabIndex changes, so it starts at the old tab's
            // position. With moveLength 270, going from tab 0 to tab 2 slides the cursor from 0 to
            // 540.
            Animation animation = new TranslateAnimation(moveLength * tabIndex, moveLength * position, 0, 0);
            // From here on, tabIndex names the visible page. onLoad/onRefresh pick their list from
            // it, so it must be updated before getListData runs.
            tabIndex=position;
            switch (position){
                case 0:
                    consult_refresh_one.setRefreshing(true);
                    // The add button is shown only on pages 0 and 2.
                    consult_add.setVisibility(View.VISIBLE);
                    dataType="newc";
                    dataPage=1;
                    getListData(dataType,tabIndex,mind1,source1,dataPage);
                    setScreenTitle(mind1);
                    break;
                case 1:
                    consult_refresh_two.setRefreshing(true);
                    consult_add.setVisibility(View.GONE);
                    dataType="newc";
                    dataPage=1;
                    getListData(dataType,tabIndex,mind2,source2,dataPage);
                    setScreenTitle(mind2);
                    break;
                case 2:
                    consult_refresh_three.setRefreshing(true);
                    consult_add.setVisibility(View.VISIBLE);
                    dataType="going";
                    dataPage=1;
                    getListData(dataType,tabIndex,mind3,source3,dataPage);
                    setScreenTitle(mind3);
                    break;
                case 3:
                    consult_refresh_four.setRefreshing(true);
                    consult_add.setVisibility(View.GONE);
                    dataType="end";
                    dataPage=1;
                    getListData(dataType,tabIndex,mind4,source4,dataPage);
                    setScreenTitle(mind4);
                    break;
            }
            setTabTextColor(position);
            // setFillAfter keeps the cursor at the new tab after the 300 ms slide; without it, the
            // image would snap back to its matrix position.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Clue pager listener. Like the consult one, it moves the cursor and recolours the tabs, but
     * it leaves the header and the add button unchanged.
     */
    private class ClueViewpageClick implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            groupId=0;
            Animation animation = new TranslateAnimation(moveLength * tabIndex, moveLength * position, 0, 0);
            // tabIndex names the visible page from here on; onLoad/onRefresh pick their list from
            // it.
            tabIndex=position;
            switch (position){
                case 0:
                    clueRefreshOne.setRefreshing(true);
                    // This clears the consult list that shares this page index, not the clue list,
                    // and tells its adapter, which the hidden consult list still holds. The clue
                    // list is replaced when the response arrives with dataPage set to 1.
                    if(oneList!=null){
                        oneList.clear();
                        if(adapterOne!=null){
                            adapterOne.notifyDataSetChanged();
                        }
                    }
                    dataPage=1;
                    getClueData(tabIndex);
                    break;
                case 1:
                    clueRefreshTwo.setRefreshing(true);
                    dataPage=1;
                    if(twoList!=null){
                        twoList.clear();
                        if(adapterTwo!=null){
                            adapterTwo.notifyDataSetChanged();
                        }
                    }
                    getClueData(tabIndex);
                    break;
                case 2:
                    clueRefreshThree.setRefreshing(true);
                    dataPage=1;
                    if(thrList!=null){
                        thrList.clear();
                        if(adapterThr!=null){
                            adapterThr.notifyDataSetChanged();
                        }
                    }
                    getClueData(tabIndex);
                    break;
                case 3:
                    clueRefreshFour.setRefreshing(true);
                    dataPage=1;
                    if(fourList!=null){
                        fourList.clear();
                        if(adapterFour!=null){
                            adapterFour.notifyDataSetChanged();
                        }
                    }
                    getClueData(tabIndex);
                    break;
            }
            setTabTextColor(position);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Index 0 styles the switch for consult mode and shows the filter button and its line. Any
     * other index styles it for clue mode and hides both, keeping their space because they are set
     * INVISIBLE rather than GONE.
     */
    private void settitleBg(int index){
        if(index==0){
            consult_self.setBackgroundResource(R.drawable.con_mgstitle_radius_lw);
            consult_clue.setBackgroundResource(R.drawable.con_mgstitle_radius_rb);
            consult_self.setTextColor(getResources().getColor(R.color.new_theme_color));
            consult_clue.setTextColor(getResources().getColor(R.color.color_white));
            consult_all.setVisibility(View.VISIBLE);
            home_line_consult.setVisibility(View.VISIBLE);
        }else {
            consult_self.setBackgroundResource(R.drawable.con_mgstitle_radius_lb);
            consult_clue.setBackgroundResource(R.drawable.con_mgstitle_radius_rw);
            consult_clue.setTextColor(getResources().getColor(R.color.new_theme_color));
            consult_self.setTextColor(getResources().getColor(R.color.color_white));
            consult_all.setVisibility(View.INVISIBLE);
            home_line_consult.setVisibility(View.INVISIBLE);
        }
    }

    private void getClueData(){
        if(list.size()>0){
            list.clear();
        }
        for(int i=0;i<=20;i++){
            KFWDisClueBean clueBean=new KFWDisClueBean();
            clueBean.setCustomerName("姓名"+i);
            clueBean.setIntentionArea("朝阳区"+i);
            clueBean.setIntentionProduct("注册公司"+i);
            clueBean.setIntentionSupplement("文化娱乐"+i);
            clueBean.setDistributionTime("2017-04-06 14:0"+i);
            clueBean.setFailureTime("90:14分钟失效"+i);
            if(i<=6){
                clueBean.setClueState("1");
            }else if(i>6&&i<=12){
                clueBean.setClueState("2");
            }else {
                clueBean.setClueState("3");
            }
            list.add(clueBean);
        }
        switch (tabIndex){
            case 0:
                if(clueBeanListOne==null){
                    clueBeanListOne=new ArrayList<>();
                    clueBeanListOne.addAll(list);
                    adapterFollow1=new KFWAdapterFollow(getActivity(),clueBeanListOne,0);
                    clueListOne.setAdapter(adapterFollow1);
                    clueRefreshOne.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListOne.clear();
                        clueRefreshOne.setRefreshing(false);
                    }else {
                        clueRefreshOne.setLoading(false);
                    }
                    clueBeanListOne.addAll(list);
                    adapterFollow1.notifyDataSetChanged();
                }
                break;
            case 1:
                if(clueBeanListTwo==null){
                    clueBeanListTwo=new ArrayList<>();
                    clueBeanListTwo.addAll(list);
                    adapterFollow2=new KFWAdapterFollow(getActivity(),clueBeanListTwo,1);
                    clueListTwo.setAdapter(adapterFollow2);
                    clueRefreshTwo.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListTwo.clear();
                        clueRefreshTwo.setRefreshing(false);
                    }else {
                        clueRefreshTwo.setLoading(false);
                    }
                    clueBeanListTwo.addAll(list);
                    adapterFollow2.notifyDataSetChanged();
                }
                break;
            case 2:
                if(clueBeanListThr==null){
                    clueBeanListThr=new ArrayList<>();
                    clueBeanListThr.addAll(list);
                    adapterFollow3=new KFWAdapterFollow(getActivity(),clueBeanListThr,2);
                    clueListThr.setAdapter(adapterFollow3);
                    clueRefreshThree.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListThr.clear();
                        clueRefreshThree.setRefreshing(false);
                    }else {
                        clueRefreshThree.setLoading(false);
                    }
                    clueBeanListThr.addAll(list);
                    adapterFollow3.notifyDataSetChanged();
                }
                break;
            case 3:
                if(clueBeanListFour==null){
                    clueBeanListFour=new ArrayList<>();
                    clueBeanListFour.addAll(list);
                    adapterFollow4=new KFWAdapterFollow(getActivity(),clueBeanListFour,3);
                    clueListFour.setAdapter(adapterFollow4);
                    clueRefreshFour.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListFour.clear();
                        clueRefreshFour.setRefreshing(false);
                    }else {
                        clueRefreshFour.setLoading(false);
                    }
                    clueBeanListFour.addAll(list);
                    adapterFollow4.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * The tab picks the status value passed to the clue URL: tab 0 passes 12, tab 1 passes 1, tab
     * 2 passes 13 and tab 3 passes 14. The page is the dataPage current at call time.
     */
    private void getClueData(final int tbIndex){
        KFWNetworkCenter.getInstance();
        // This first URL is kept for any tbIndex outside 0 to 3, so such a call requests the same
        // list as tab 0.
        String string_url=KFWNetworkCenter.getInstance().getClueListData(getActivity(),12,dataPage);
        switch (tbIndex){
            case 0:
                string_url=KFWNetworkCenter.getInstance().getClueListData(getActivity(),12,dataPage);
                break;
            case 1:
                string_url=KFWNetworkCenter.getInstance().getClueListData(getActivity(),1,dataPage);
                break;
            case 2:
                string_url=KFWNetworkCenter.getInstance().getClueListData(getActivity(),13,dataPage);
                break;
            case 3:
                string_url=KFWNetworkCenter.getInstance().getClueListData(getActivity(),14,dataPage);
                break;
        }
        KFWGetDataUtils.methodGet(string_url, getActivity(), getActivity(), new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jo) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jo) {
                // Only an array response is parsed; a JSONObject data response is ignored.
                clueHttpList=KFWJsonToData.getClueBeanList(jo);
                // The result is routed by tbIndex, so rows that arrive after the user switched
                // pages land in the list of the tab that asked for them.
                handleClueList(tbIndex,clueHttpList);
                return null;
            }
            @Override
            public JSONObject returnCode(JSONObject codeobject) {
                // If "code" or "msg" is missing, getString throws and handleClueListCode is not
                // called.
                try {
                    String string_code=codeobject.getString("code");
                    String string_msg=codeobject.getString("msg");
                    handleClueListCode(tbIndex,string_code,string_msg);
                }catch (Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                // 没有网络或请求失败：停下发请求的那个标签的刷新和加载
                KFWSwipeRefreshLayout[] clueRefresh={clueRefreshOne,clueRefreshTwo,clueRefreshThree,clueRefreshFour};
                // The array order must match the tab order. A tbIndex outside 0 to 3 throws
                // ArrayIndexOutOfBoundsException here.
                clueRefresh[tbIndex].setRefreshing(false);
                clueRefresh[tbIndex].setLoading(false);
                return null;
            }
        });
    }

    /**
     * The first response for a tab always creates its list and adapter, whatever dataPage is.
     * After that, page 1 clears the list and stops the refresh spinner, and later pages append and
     * stop the loading spinner. For example, tab 1 receives 10 rows on refresh, then 10 more on a
     * pull-up at page 2, and ends with 20 rows.
     */
    private void handleClueList(int index,List<KFWDisClueBean> clueList){
        switch (index){
            case 0:
                if(clueBeanListOne==null){
                    clueBeanListOne=new ArrayList<>();
                    clueBeanListOne.addAll(clueList);
                    adapterFollow1=new KFWAdapterFollow(getActivity(),clueBeanListOne,0);
                    clueListOne.setAdapter(adapterFollow1);
                    clueRefreshOne.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListOne.clear();
                        clueRefreshOne.setRefreshing(false);
                    }else {
                        clueRefreshOne.setLoading(false);
                    }
                    clueBeanListOne.addAll(clueList);
                    adapterFollow1.notifyDataSetChanged();
                }
                break;
            case 1:
                if(clueBeanListTwo==null){
                    clueBeanListTwo=new ArrayList<>();
                    clueBeanListTwo.addAll(clueList);
                    adapterFollow2=new KFWAdapterFollow(getActivity(),clueBeanListTwo,1);
                    clueListTwo.setAdapter(adapterFollow2);
                    clueRefreshTwo.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListTwo.clear();
                        clueRefreshTwo.setRefreshing(false);
                    }else {
                        clueRefreshTwo.setLoading(false);
                    }
                    clueBeanListTwo.addAll(clueList);
                    adapterFollow2.notifyDataSetChanged();
                }
                break;
            case 2:
                if(clueBeanListThr==null){
                    clueBeanListThr=new ArrayList<>();
                    clueBeanListThr.addAll(clueList);
                    adapterFollow3=new KFWAdapterFollow(getActivity(),clueBeanListThr,2);
                    clueListThr.setAdapter(adapterFollow3);
                    clueRefreshThree.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListThr.clear();
                        clueRefreshThree.setRefreshing(false);
                    }else {
                        clueRefreshThree.setLoading(false);
                    }
                    clueBeanListThr.addAll(clueList);
                    adapterFollow3.notifyDataSetChanged();
                }
                break;
            case 3:
                if(clueBeanListFour==null){
                    clueBeanListFour=new ArrayList<>();
                    clueBeanListFour.addAll(clueList);
                    adapterFollow4=new KFWAdapterFollow(getActivity(),clueBeanListFour,3);
                    clueListFour.setAdapter(adapterFollow4);
                    clueRefreshFour.setRefreshing(false);
                }else {
                    if(dataPage==1){
                        clueBeanListFour.clear();
                        clueRefreshFour.setRefreshing(false);
                    }else {
                        clueRefreshFour.setLoading(false);
                    }
                    clueBeanListFour.addAll(clueList);
                    adapterFollow4.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Code 1206 shows a no-data toast, stops the refresh spinner and empties the tab's list if it
     * has rows. Code 1207 only stops the loading spinner. Any other code, or an index outside 0 to
     * 3, changes nothing.
     */
    private void handleClueListCode(int index,String code,String msg){
        switch (index){
            case 0:
                if(code.equals("1206")){
                    ToastView_custom toastCustom=new ToastView_custom(getActivity());
                    toastCustom.showCustom(getActivity(),"没有数据");
                    clueRefreshOne.setRefreshing(false);
                    // A list exists only together with its adapter, because handleClueList creates
                    // both at once; the null checks cover a tab that has never received rows.
                    if(clueBeanListOne!=null&&clueBeanListOne.size()>0){
                        clueBeanListOne.clear();
                        if(adapterFollow1!=null){
                            adapterFollow1.notifyDataSetChanged();
                        }
                    }
                }else if(code.equals("1207")){
                    clueRefreshOne.setLoading(false);
                }
                break;
            case 1:
                if(code.equals("1206")){
                    ToastView_custom toastCustom=new ToastView_custom(getActivity());
                    toastCustom.showCustom(getActivity(),"没有数据");
                    clueRefreshTwo.setRefreshing(false);
                    if(clueBeanListTwo!=null&&clueBeanListTwo.size()>0){
                        clueBeanListTwo.clear();
                        if(adapterFollow2!=null){
                            adapterFollow2.notifyDataSetChanged();
                        }
                    }
                }else if(code.equals("1207")){
                    clueRefreshTwo.setLoading(false);
                }
                break;
            case 2:
                if(code.equals("1206")){
                    ToastView_custom toastCustom=new ToastView_custom(getActivity());
                    toastCustom.showCustom(getActivity(),"没有数据");
                    clueRefreshThree.setRefreshing(false);
                    if(clueBeanListThr!=null&&clueBeanListThr.size()>0){
                        clueBeanListThr.clear();
                        if(adapterFollow3!=null){
                            adapterFollow3.notifyDataSetChanged();
                        }
                    }
                }else if(code.equals("1207")){
                    clueRefreshThree.setLoading(false);
                }
                break;
            case 3:
                if(code.equals("1206")){
                    ToastView_custom toastCustom=new ToastView_custom(getActivity());
                    toastCustom.showCustom(getActivity(),"没有数据");
                    clueRefreshFour.setRefreshing(false);
                    if(clueBeanListFour!=null&&clueBeanListFour.size()>0){
                        clueBeanListFour.clear();
                        if(adapterFollow4!=null){
                            adapterFollow4.notifyDataSetChanged();
                        }
                    }
                }else if(code.equals("1207")){
                    clueRefreshFour.setLoading(false);
                }
                break;
        }
    }

    /**
     * Every resume restarts the active tab at page 1 and shows the spinner of the page that
     * belongs to the current mode. The following onRefresh sends the request, so a result that
     * comes back later stops that same spinner.
     */
    @Override
    public void onResume() {
        super.onResume();
        dataPage=1;
        switch (tabIndex){
            case 0:
                if(isClue){
                    clueRefreshOne.setRefreshing(true);
                }else {
                    consult_refresh_one.setRefreshing(true);
                }
                break;
            case 1:
                if(isClue){
                    clueRefreshTwo.setRefreshing(true);
                }else {
                    consult_refresh_two.setRefreshing(true);
                }
                break;
            case 2:
                if(isClue){
                    clueRefreshThree.setRefreshing(true);
                }else {
                    consult_refresh_three.setRefreshing(true);
                }
                break;
            case 3:
                if(isClue){
                    clueRefreshFour.setRefreshing(true);
                }else {
                    consult_refresh_four.setRefreshing(true);
                }
                break;
        }
        // 按当前标签自己的筛选条件重新加载（同下拉刷新）
        onRefresh();
    }
}
