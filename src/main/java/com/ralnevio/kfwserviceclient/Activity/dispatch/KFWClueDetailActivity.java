/*
 * Shows one dispatched clue fetched from the server by its work id on every resume: a countdown to
 * its expiry, the customer's contact and intention fields, and a list of audio recordings built at
 * run time that play one at a time through a single shared MediaPlayer. The main Handler drives
 * the countdown by reposting message 103 to itself and also runs the per-row Runnables that move a
 * row's seek bar and time labels while its audio plays. Follow and not-follow go through a confirm
 * dialog and then a server call that opens the follow screen on success, while return opens the
 * refuse screen for a result. Leaving the page goes to the confirm screen for the next pending
 * clue id held by the application, or back to the home screen when none is pending.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Base.KFWClientApplication;
import com.ralnevio.kfwserviceclient.CustomView.CustomDialog;
import com.ralnevio.kfwserviceclient.CustomView.CustomSeekBar;
import com.ralnevio.kfwserviceclient.CustomView.refusePopupWindow;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.beancule.KFWDisClueBean;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWDateTimeUtils;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**客户服务-分配线索-线索详情
 * */
public class KFWClueDetailActivity extends Activity implements View.OnClickListener
{
    /**
     * These view fields are assigned from their annotations by ViewUtils.inject(this) in initView,
     * so they are null until onCreate has called it.
     */
    @ViewInject(R.id.back_cluedetail) private LinearLayout back_cluedetail;
    @ViewInject(R.id.cluedetails_phone) private LinearLayout cluedetails_phone;
    @ViewInject(R.id.sv_cd_content) private ScrollView sv_cd_content;
    @ViewInject(R.id.tv_cd_return)private TextView tv_cd_return;
    @ViewInject(R.id.tv_cd_follow) private TextView tv_cd_follow;
    @ViewInject(R.id.tv_cd_noFollow) private TextView tv_cd_noFollow;
    @ViewInject(R.id.tv_cd_timeout) private TextView tv_cd_timeout;
    @ViewInject(R.id.tv_cd_realName) private TextView tv_cd_realName;
    @ViewInject(R.id.tv_cd_phone) private TextView tv_cd_phone;
    @ViewInject(R.id.tv_cd_subExt) private TextView tv_cd_subExt;
    @ViewInject(R.id.tv_cd_phone_t) private TextView tv_cd_phone_t;
    @ViewInject(R.id.tv_cd_area) private TextView tv_cd_area;
    @ViewInject(R.id.tv_cd_product) private TextView tv_cd_product;
    @ViewInject(R.id.tv_cd_supplement) private TextView tv_cd_supplement;
    @ViewInject(R.id.ly_cd_records) private LinearLayout ly_cd_records;
    @ViewInject(R.id.tv_cd_notes) private TextView tv_cd_notes;
    @ViewInject(R.id.iv_cd_isSales) private ImageView iv_cd_isSales;
    @ViewInject(R.id.ly_cd_btns) private LinearLayout ly_cd_btns;
    @ViewInject(R.id.tv_cd_backNum) private TextView tv_cd_backNum;
    @ViewInject(R.id.ly_cd_progress) private LinearLayout ly_cd_progress;
    @ViewInject(R.id.iv_cd_addNote) private ImageView iv_cd_addNote;

    private ToastView_custom clueToast = null;
    private CustomDialog dialog = null;
    private refusePopupWindow menuWindow = null;
    /**
     * Read from the "tableIndex" extra: 0 shows the action buttons and any other value hides them;
     * it is also sent back to the home screen as "clueType".
     */
    private int detailsType = 0;
    /**
     * Read from the "workId" extra and used for the detail request and every operation; leavePage
     * overwrites it with the next pending id.
     */
    private String clueWorkId = "";
    /**
     * Replaced on each detail response; the countdown handler and the dial button read it, so they
     * depend on a load having finished.
     */
    private  KFWDisClueBean detailBean = null;

    /**
     * The one player shared by all rows; rows that open it only to read a duration release it at
     * once, so at most one player is live.
     */
    private MediaPlayer mediaPlayer = null;
    private KFWDateTimeUtils timeUtils = null;
    private SimpleDateFormat formatter = null;
    /**
     * Absolute expiry time in epoch milliseconds, set only when the bean's countdown is 2; it
     * stays 0 otherwise.
     */
    private long stopCallTime = 0;

    /**
     * Progress Runnables currently posted to handler; each switch of row or end of playback
     * removes and clears them.
     */
    private List<Runnable> listRbs = new ArrayList<>();
    /**
     * One entry per built row, and recordList only ever adds 0; the play listener loads a row's
     * audio only while its entry is 0.
     */
    private List<Integer> listRdStates = new ArrayList<>();
    private List<Map<String, String>> audioList = new ArrayList<>();
    /**
     * These four lists run parallel to the rows, so the same index picks a row's elapsed label,
     * remaining label, seek bar and play button.
     */
    private List<TextView> listRecordTv1 = new ArrayList<>();
    private List<TextView> listRecordTv2 = new ArrayList<>();
    private List<SeekBar> listRecordSeek = new ArrayList<>();
    private List<ToggleButton> listRecordbtn = new ArrayList<>();
    /**
     * Index of the row whose audio is loaded in mediaPlayer, or -1 when none is.
     */
    private int recordState = -1;
    /**
     * Passed as the previous row to setRecordState from setRecordYuyin and reset to -1 when that
     * playback completes.
     */
    private int recordSeekState = -1;
    /**
     * Duration of the loaded row, formatted with a leading "-", kept so the row's remaining label
     * can be restored when playback ends.
     */
    private  String singleAllTime;

    /**推送消息主线程*/
    private Handler pushHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1001:
                {
                    int num = (int) msg.obj;
                    tv_cd_backNum.setText("平台线索"+"("+num+")");
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Message 103 is the countdown tick: each tick rewrites the expiry label and decides whether
     * to schedule the next one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 103:
                {
                    // Only states 12 and 17 count down; any other state shows the server's failure
                    // time text as it is.
                    if(detailBean.getState()==12||detailBean.getState()==17){
                        Date curDate = new Date(System.currentTimeMillis());// 当前系统时间
                        long cur = curDate.getTime();
                        // t is the time left in milliseconds, e.g. a deadline 10 minutes away
                        // gives t = 600000.
                        long t = stopCallTime - cur;
                        String timeText = downTime(stopCallTime)+"后失效";
                        tv_cd_timeout.setText(timeText);

                        // The tick repeats only while the local hour is 9 through 17; outside
                        // those hours the label shows the paused text and no tick is posted, so
                        // counting resumes only when initDetailsView posts 103 again on a later
                        // load.
                        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        if(hour>=9&&hour<18){
                            if(t > 0){
                                // A 100 ms period keeps the hundredths field produced by downTime
                                // moving.
                                handler.sendEmptyMessageDelayed(103, 100);
                            }else{
                                // Once t is 0 or less no further tick is posted, so the label
                                // keeps the text set here.
                                if(detailBean.getState()==12||detailBean.getState()==17){
                                    tv_cd_timeout.setText("倒计时已结束");
                                }else{
                                    tv_cd_timeout.setText(detailBean.getFailureTime());
                                }
                            }
                        }else{
                            tv_cd_timeout.setText("倒计时已暂停");
                        }
                    }else{
                        tv_cd_timeout.setText(detailBean.getFailureTime());
                    }
                }
                break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluedetail);
        // Umeng push SDK's app-start call, made each time this activity is created.
        PushAgent.getInstance(this).onAppStart();

        // Extras may be absent; the defaults then leave detailsType at 0 and clueWorkId empty.
        Bundle bundle =  this.getIntent().getExtras();
        if(bundle!=null && bundle.containsKey("tableIndex"))
            detailsType = bundle.getInt("tableIndex");
        if(bundle!=null && bundle.containsKey("workId"))
            clueWorkId  = bundle.getString("workId");
        initView();
    }

    /**初始化控件*/
    private void initView()
    {
        // Injection has to come first because the listener calls below use the injected fields.
        ViewUtils.inject(this);
        clueToast = new ToastView_custom(this);
        back_cluedetail.setOnClickListener(this);
        tv_cd_follow.setOnClickListener(this);
        tv_cd_noFollow.setOnClickListener(this);
        tv_cd_return.setOnClickListener(this);
        cluedetails_phone.setOnClickListener(this);
        iv_cd_addNote.setOnClickListener(this);
        if(detailsType!=0)
            ly_cd_btns.setVisibility(View.GONE);
        else
            ly_cd_btns.setVisibility(View.VISIBLE);

        timeUtils = new KFWDateTimeUtils();
        // Single formatter shared by every duration passed to timeUtils.getFormat in the recording
        // rows.
        formatter = new SimpleDateFormat("mm:ss");

        // Lets the application post message 1001 to this screen to update the pending clue count.
        KFWClientApplication.getInstance().setPushMainHandler(pushHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume means returning from the add-note or dial screen rebuilds the
        // page, and recordList stops any playback before rebuilding the rows.
        getClueDetailData(clueWorkId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the return screen started from tv_cd_return; a result code of 200
        // counts as a finished return, so the buttons are hidden and the page is left.
        switch (requestCode) {
            case 1:
                if (resultCode == 200){
                    ly_cd_btns.setVisibility(View.GONE);
                    leavePage();
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_cluedetail://返回
            {
                // leavePage picks the next screen and finishes this one.
                leavePage();
                KFWClueDetailActivity.this.finish();
            }
            break;
            case R.id.cluedetails_phone://拨打电话
            {

                //执行拨打电话动作
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Uri data = Uri.parse("tel:" + detailBean.getMobile());
                intent.setData(data);
                startActivity(intent);
            }
            break;
            case R.id.iv_cd_addNote:
            {
                // The note screen gets the work id under "clueWorkId"; on return onResume fetches
                // the details again.
                Intent intent_record = new Intent(this, KFWClueAddNoteActivity.class);
                Bundle bundle_record = new Bundle();
                bundle_record.putString("clueWorkId",clueWorkId);
                intent_record.putExtras(bundle_record);
                startActivity(intent_record);
            }
            break;

            case R.id.tv_cd_noFollow://不跟进
            {
                // btnType 1 leads to follow operation 4 and btnType 0 to operation 3 in
                // setShowDialog.
                int btnType = 1;
                setShowDialog("暂不跟进","再想想","确认暂不跟进该客户的线索吗？",btnType);
            }
            break;
            case R.id.tv_cd_follow://跟进
            {
                int btnType = 0;
                setShowDialog("确认跟进","再想想","确认跟进该客户的线索吗？",btnType);
            }
            break;
            case R.id.tv_cd_return://退回
            {
                Intent intent_return = new Intent(this, KFWClueRefuseActivity.class);
                Bundle bundle_return = new Bundle();
                // refType 2 together with the work id, started for result with request code 1 so
                // onActivityResult can react.
                bundle_return.putInt("refType",2);
                bundle_return.putString("clueWorkId",clueWorkId);
                intent_return.putExtras(bundle_return);
                startActivityForResult(intent_return,1);

            }

        }

    }




    /**获取线索详细服务器返回*/
    private void getClueDetailData(String id)
    {
        KFWNetworkCenter.getInstance();
        // The result comes back through the HandleResult callbacks: returnData(JSONObject) carries
        // the detail object and returnCode hides the progress view.
        String string_url = KFWNetworkCenter.getInstance().getClueDetailData(this, id);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject mapJSObj) {
                // The bean is stored before the view is built because the countdown handler and
                // the dial button read detailBean later.
                detailBean = KFWJsonToData.getClueDetailBean(mapJSObj);
                initDetailsView(detailBean);//初始化线索详情页面
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray mapJSArr) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObj) {
                // Hiding the progress view is wrapped so an exception from it is only printed.
                try{
                    ly_cd_progress.setVisibility(View.GONE);
                }catch (Exception e){e.printStackTrace();}

                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }

    /**线索详情页*/
    private void initDetailsView(KFWDisClueBean bean)
    {
        String failureTime = bean.getFailureTime();
        if(bean.getCountdown() == 2){//countdown 为 2 时按失效分钟数计算截止时间
            // Integer.parseInt throws NumberFormatException when the failure time is not a whole
            // number of minutes.
            stopCallTime = Integer.parseInt(failureTime)*60;// 设置大于当前系统时间的时间,分钟单位
            Date curDate = new Date(System.currentTimeMillis());// 当前系统时间
            long cur = curDate.getTime();
            // Worked case: a failure time of "30" gives 1800 s, then 1800000 ms is added to now,
            // so the deadline is 30 minutes ahead.
            stopCallTime = (stopCallTime*1000) +cur;//以毫秒为单位
        }
        // Starts the countdown ticks; when countdown is not 2, stopCallTime keeps its earlier
        // value, which is 0 on the first load.
        handler.sendEmptyMessageDelayed(103, 100);//用于实时显示倒计时时间变化

        tv_cd_realName.setText(bean.getCustomerName());
        tv_cd_phone.setText(bean.getMobile());
        // A phoneShow of 1 marks a virtual number, so its extension is shown with the "转" prefix
        // and the type label changes to match.
        if(bean.getPhoneShow() == 1){
            tv_cd_subExt.setText("转"+bean.getSubExt());
            tv_cd_subExt.setVisibility(View.VISIBLE);
            tv_cd_phone_t.setText("虚拟电话");
        }else{
            tv_cd_subExt.setVisibility(View.GONE);
            tv_cd_phone_t.setText("手机号码");
        }

        tv_cd_area.setText(bean.getIntentionArea());
        tv_cd_product.setText(bean.getIntentionProduct());
        tv_cd_supplement.setText(bean.getIntentionSupplement());

        if(bean.getIsSales() == 1){
            iv_cd_isSales.setVisibility(View.VISIBLE);
        }else{
            iv_cd_isSales.setVisibility(View.GONE);
        }
        tv_cd_notes.setText(bean.getNoteStr());
        if(bean.getAudioServiceList() == null && bean.getAudioList() != null){
        }
        sv_cd_content.setVisibility(View.VISIBLE);

        recordList(bean);

        ly_cd_progress.setVisibility(View.GONE);
        // The header shows how many pending platform clue ids the application holds; when there
        // are none the label keeps its current text.
        List<String> clueids = KFWClientApplication.getInstance().getClueIds();
        if(clueids!=null&&clueids.size()>0)
            tv_cd_backNum.setText("平台线索"+"("+clueids.size()+")");
    }


    /**根据时间差换算成时分秒*/
    public String downTime(long stopTime)
    {
        Date curDate = new Date(System.currentTimeMillis());// 当前系统时间
        long cur = curDate.getTime();

        // Time left in milliseconds; zero or less gives the ended text.
        long t = stopTime - cur;

        String s;

        if (t <= 0) {
            s="倒计时已结束";
        }else{
            long hour=t / 1000 / 60 / 60;
            long min=t / 1000 / 60;
            long miao=t / 1000 % 60;
            long haomiao=t % 1000 / 10;

            // min is total minutes and is not wrapped at 60, e.g. t = 125340 ms gives min 2, miao
            // 5 and haomiao 34, shown as "2:05:34", and t = 3725000 ms gives 62 minutes.
            s= min + ":" + String.format("%02d", miao) + ":" + String.format("%02d", haomiao);
        }
        return s;

    }


    /**动态生成记录列表*/
    private void recordList(KFWDisClueBean bean)
    {
        // Rows are rebuilt from scratch on every load, so the old player and its updater are
        // stopped and the per-row lists (seek bars, buttons, time labels, states) and the row
        // state are cleared first; their indexes then start at the new rows.
        for(int i = 0;i<listRbs.size();i++){
            handler.removeCallbacks(listRbs.get(i));
        }
        listRbs.clear();
        if (mediaPlayer != null) {
            mediaPlayer.release();// release 也停止播放
            mediaPlayer = null;
        }
        listRdStates.clear();
        listRecordSeek.clear();
        listRecordbtn.clear();
        listRecordTv1.clear();
        listRecordTv2.clear();
        recordState = -1;
        ly_cd_records.removeAllViews();

        // Service recordings go in first and clue recordings after them, so with a non-empty
        // service list row 0 is a service recording.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        if(bean.getAudioServiceList() != null)
            list.addAll(bean.getAudioServiceList());
        if(bean.getAudioList() != null)
            list.addAll(bean.getAudioList());
        // Kept so the play listener can look up a row's url by its position.
        audioList = list;
        for(int i = 0; i<list.size();i++){

            final int position = i;

            LinearLayout ly = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ly.setLayoutParams(lp);
            // Padding is converted from dp so it scales with screen density, while the other
            // margins and the 60 row height are raw pixels.
            int pdp = KFWViewUtils.dip2px(this,10);
            ly.setPadding(pdp, pdp, pdp, pdp);
            ly.setOrientation(LinearLayout.HORIZONTAL);

            TextView tv1 = new TextView(this);
            // Only row 0 gets the service label, even when the service list holds several entries.
            if(bean.getAudioServiceList() != null&&bean.getAudioServiceList().size()>0&&i==0){
                tv1.setText("客服录音");
            }else{
                tv1.setText("线索录音");
            }

            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp2.setMargins(KFWViewUtils.dip2px(this,15), 0, 0, 0);
            tv1.setLayoutParams(lp2);
            tv1.setTextSize(15);
            ly.addView(tv1);

            LinearLayout ly2 = new LinearLayout(this);
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp3.setMargins(20, 0, 0, 0);
            ly2.setLayoutParams(lp3);
            ly2.setOrientation(LinearLayout.VERTICAL);

            TextView tv2 = new TextView(this);
            tv2.setText(list.get(i).get("starttime"));
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp4.setMargins(15, 0, 0, 0);
            tv2.setLayoutParams(lp4);
            tv2.setTextSize(15);
            ly2.addView(tv2);

            View viewRecord = View.inflate(this, R.layout.record_black, null);
            LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 60);
            viewRecord.setLayoutParams(lp5);

            TextView tvTime1 = (TextView) viewRecord.findViewById(R.id.tv_cd_time1);
            TextView tvTime2 = (TextView) viewRecord.findViewById(R.id.tv_cd_time2);
            CustomSeekBar seekBar_Btn = (CustomSeekBar) viewRecord.findViewById(R.id.skb_cd_progress);
            ToggleButton tlbtn = (ToggleButton) viewRecord.findViewById(R.id.btn_cd_bo);
            // Each row creates a MediaPlayer just to read the duration and releases it right away.
            // If create returns null (the recording cannot be loaded) the row shows a length of 0
            // but still gets its list entries, so the per-row lists keep lining up with the rows.
            try {
                Uri uri = Uri.parse(list.get(i).get("url"));
                mediaPlayer = MediaPlayer.create(this, uri);
                int allTime = 0;
                if (mediaPlayer != null) {
                    allTime = mediaPlayer.getDuration();
                    mediaPlayer.release();// 只为读时长，读完即释放
                    mediaPlayer = null;
                }
                // The remaining label starts at the full length with a leading "-", and the seek
                // bar's maximum is in milliseconds so player positions can be set as progress
                // directly.
                String text = "-"+timeUtils.getFormat(allTime,formatter);
                tvTime2.setText(text);
                seekBar_Btn.setMax(allTime);

                // 0 marks the row as not yet loaded for the play listener.
                listRdStates.add(0);

                // The row's index and length are bound into its listener here, before the row's
                // views are added to the lists at the same index.
                setonBoClick(tlbtn,seekBar_Btn,position,allTime);

                listRecordSeek.add(seekBar_Btn);
                listRecordbtn.add(tlbtn);
                listRecordTv1.add(tvTime1);
                listRecordTv2.add(tvTime2);

            }catch (Exception e){e.printStackTrace();}


            ly2.addView(viewRecord);

            ly.addView(ly2);

            ly_cd_records.addView(ly);
        }

    }

    /**恢复上一次操作状态动画*/
    private void setRecordState(int position, int curRecord,int btnType)
    {
        // Every row except the one being started has its seek bar reset and its play button
        // unchecked.
        for(int i  = 0;i<listRecordSeek.size();i++){
            if(i!=position){
                listRecordSeek.get(i).setProgress(0);
            }
        }

        for(int i = 0;i<listRecordbtn.size();i++){
            if(i!=position){
                listRecordbtn.get(i).setChecked(false);
            }
        }

        if(curRecord>0){
            // singleAllTime still holds the earlier row's length here, because the new row's
            // length is stored only after its player is created.
            listRecordTv2.get(curRecord).setText(singleAllTime);
            listRecordTv1.get(curRecord).setText("00:00");
        }

    }

    /**
     * Sets each row's play button listener; position1 and allSingTime are captured for the life of
     * that row.
     */
    private void setonBoClick(ToggleButton tlBtn,SeekBar seekBar,int position,int alltime){

        final int allSingTime = alltime;
        final int position1 = position;
        tlBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A tap on a row other than the loaded one stops the earlier updater, resets the
                // other rows and loads this row's audio; a tap on the loaded row takes the else
                // branch and only pauses or resumes.
                if (position1 != recordState) {

                    if (listRbs.size() > 0) {
                        handler.removeCallbacks(listRbs.get(0));
                        setRecordState(position1, recordState, 1);
                        listRbs.clear();
                    }

                    // Each run copies the player position into the row's seek bar and labels, then
                    // posts itself again 1000 ms later until it is removed.
                    final Runnable updateThread = new Runnable() {
                        public void run() {
                            listRecordSeek.get(position1).setProgress(mediaPlayer.getCurrentPosition());
                            setRecordTime(listRecordTv1.get(position1),listRecordTv2.get(position1),mediaPlayer.getCurrentPosition(),allSingTime);
                            Message msg = Message.obtain();
                            handler.postDelayed(this, 1000);
                        }
                    };

                    listRbs.add(updateThread);

                    try {
                        // recordList stores 0 for every row, so this check passes for any row that
                        // was built.
                        if (listRdStates.get(position1) == 0) {

                            Uri uri = Uri.parse(audioList.get(position1).get("url"));
                            if (mediaPlayer != null) {
                                mediaPlayer.release();// 换一行播放：先释放上一行的播放器
                            }
                            mediaPlayer = MediaPlayer.create(KFWClueDetailActivity.this, uri);
                            if (mediaPlayer == null) {// 录音取不到（地址无效或连不上）：不播放，也不记为当前行
                                listRbs.clear();
                                recordState = -1;
                                return;
                            }
                            // Stored before playback so the completion listener and setRecordState
                            // can restore this row's full-length label.
                            singleAllTime = "-"+timeUtils.getFormat(mediaPlayer.getDuration(),formatter);

                            if (!mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }

                            // post runs the first update at once; later updates come from the
                            // Runnable's own postDelayed.
                            handler.post(updateThread);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs on the player just created for this row; a failed creation has
                    // returned above.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {

                            // On completion the row's bar, button and labels go back to the start,
                            // the player is released, and recordState returns to -1 so the next
                            // tap reloads the audio.
                            listRecordSeek.get(position1).setProgress(0);
                            listRecordbtn.get(position1).setChecked(false);
                            listRecordTv2.get(position1).setText(singleAllTime);
                            listRecordTv1.get(position1).setText("00:00");
                            mp.release();

                            recordState = -1;
                            for(int i =0;i<listRbs.size();i++){
                                handler.removeCallbacks(listRbs.get(i));
                            }
                            listRbs.clear();
                        }
                    });

                } else {

                    // Same row again: checked resumes and unchecked pauses, and the player keeps
                    // its position between them.
                    if (isChecked) {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        }
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();

                        }
                    }
                }
                // Recorded as the loaded row so the next tap on it takes the pause or resume
                // branch.
                recordState = position1;
            }
        });

    }




    /**播放录音*/
    private void setRecordYuyin(int position,int alltime,int btnType) {

        // Stops the earlier row's updater and resets the other rows before starting this one.
        if (listRbs.size() > 0) {
            for(int i = 0;i<listRbs.size();i++)
            handler.removeCallbacks(listRbs.get(i));
            setRecordState(position, recordSeekState, 2);
            listRbs.clear();
        }
        final int allSingTime = alltime;
        final Runnable updateThread = new Runnable() {
            public void run() {
                listRecordSeek.get(position).setProgress(mediaPlayer.getCurrentPosition());
                setRecordTime(listRecordTv1.get(position),listRecordTv2.get(position),mediaPlayer.getCurrentPosition(),allSingTime);
                Message msg = Message.obtain();
                handler.postDelayed(this, 1000);


            }
        };

        listRbs.add(updateThread);
        // A playing player is released first so only one plays at a time.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.release();
            mediaPlayer = null;
            handler.removeCallbacks(updateThread);
        }

        Uri uri = Uri.parse(audioList.get(position).get("url"));
        mediaPlayer = MediaPlayer.create(this, uri);
        singleAllTime = "-"+timeUtils.getFormat(mediaPlayer.getDuration(),formatter);

        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        // btnType 2 marks the row as playing and seeks to where its seek bar stands, so playback
        // continues from that point.
        if(btnType==2){
            listRecordbtn.get(position).setChecked(true);
            mediaPlayer.seekTo(listRecordSeek.get(position).getProgress());//更改播放的进度
        }

        handler.post(updateThread);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // Completion clears both row markers and the updaters, then resets this row's
                // controls and labels.
                recordState = -1;
                recordSeekState = -1;

                for(int i =0;i<listRbs.size();i++){
                    handler.removeCallbacks(listRbs.get(i));
                }
                listRbs.clear();
                listRecordSeek.get(position).setProgress(0);
                listRecordbtn.get(position).setChecked(false);
                listRecordTv2.get(position).setText(singleAllTime);
                listRecordTv1.get(position).setText("00:00");

            }
        });
    }

    /**设置录音播放计时*/
    private void setRecordTime(TextView textView1,TextView textView2,int progress,int allSingTime){

        // Worked case: progress 65000 of 200000 ms shows the elapsed time of 65000 on the left and
        // "-" plus the remaining 135000 on the right.
        String singLongL = timeUtils.getFormat(progress,formatter);
        textView1.setText(singLongL);

        String singLong2 = timeUtils.getFormat(allSingTime-progress,formatter);
        String text = "-"+singLong2;
        textView2.setText(text);
    }


    /**
     * type 0 sends follow operation 3 and any other type sends operation 4; both use the current
     * clueWorkId.
     */
    private void setShowDialog(String yStr,String nStr , String mStr ,final int type){
        dialog = new CustomDialog(this);
        dialog.setMessage(mStr);
        dialog.setYesOnclickListener(yStr,
                new CustomDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        if(type==0){
                            followOperation(3,clueWorkId);
                        }else{
                            followOperation(4,clueWorkId);
                        }
                        // The dialog closes right after the request is sent; its outcome is
                        // handled later in followOperation's callbacks.
                        dialog.dismiss();
                    }
                });
        dialog.setNoOnclickListener(nStr, new CustomDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }


    /**跟进，暂不跟进 成功返回*/
    private void followOperation(int operationType,String workid)
    {
        KFWNetworkCenter.getInstance();
        // Both follow and not-follow use this request; only operationType differs.
        String string_url = KFWNetworkCenter.getInstance().getFollowOperation(this, operationType, workid);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject mapJSObj) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray mapJSArr) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObj) {
                try {
                    // getString throws JSONException when "msg" or "code" is missing, which the
                    // catch below prints.
                    String string_msg = jsonObj.getString("msg");

                    // Only code "1" counts as success: the buttons hide, the server message is
                    // shown, and the follow screen opens with the work id and operation type;
                    // other codes change nothing on screen.
                    if (jsonObj.getString("code").equals("1")) {
                        ly_cd_btns.setVisibility(View.GONE);
                        clueToast.showCustom(KFWClueDetailActivity.this, string_msg);
                        Intent intent = new Intent(KFWClueDetailActivity.this, KFWClueFollowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("workId",workid);
                        bundle.putInt("successType",operationType);
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }
                }
                catch (Exception e){e.printStackTrace();}

                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a finger down outside the focused EditText the soft keyboard is hidden before the
        // touch is dispatched as usual.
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
        // Other actions go to the window first and then to onTouchEvent, the same order Activity
        // uses by default.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch falls outside its bounds in window
     * coordinates.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict, e.g. a 300x50 field at left 0 and top 200 keeps the keyboard for
            // a touch at (150,220) and hides it for one at (150,260) or exactly on an edge.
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


    /**显示退回原因界面*/
    private void setShowRefuse(){
        // The popup is shown at the bottom centre of the window that holds the back button view.
        menuWindow = new refusePopupWindow(this, itemsOnClick,"请选择退回原因");
        //显示窗口
        menuWindow.showAtLocation((View) this.findViewById(R.id.back_cluedetail), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){
        // Both the cancel and the confirm button only dismiss the popup.
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.pop_btn_cancel:
                {
                    menuWindow.dismiss();
                }
                break;
                case R.id.pop_btn_sure:
                {
                    menuWindow.dismiss();
                }
                break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Removes the pending progress updaters so none runs after the activity is gone.
            for(int i = 0;i<listRbs.size();i++){
                handler.removeCallbacks(listRbs.get(i));
            }

            // Playback is stopped before release; the try keeps a failing player call from
            // escaping onDestroy.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();// 停止播放
                }
                mediaPlayer.release();
            }
        }catch (Exception e){e.printStackTrace();}
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so leavePage chooses the next screen instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leavePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**确认页面;再次确认页面;*/
    private void leavePage(){
        // With no pending clue ids the page returns home with fragmentType 1 and the current
        // clueType; otherwise it opens the confirm screen for the first pending id, and both paths
        // finish this activity.
        List<String>clueids = KFWClientApplication.getInstance().getClueIds();
        if(clueids == null||clueids.size() == 0){
            Intent intent = new Intent(this, KFWHomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fragmentType", 1);
            bundle.putInt("clueType", detailsType);
            intent.putExtras(bundle);
            startActivity(intent);
            this.finish();
        }else{
            // The first pending id is taken and trimmed of surrounding whitespace before being
            // sent as "workordersid".
            clueWorkId = clueids.get(0);
            clueWorkId = clueWorkId.trim();
            Intent intent = new Intent(this, KFWConfirmActivity.class);
            intent.putExtra("workordersid", clueWorkId);
            startActivity(intent);
            this.finish();
        }
    }

}
