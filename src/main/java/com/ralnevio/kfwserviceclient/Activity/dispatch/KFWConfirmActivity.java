package com.ralnevio.kfwserviceclient.Activity.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Base.KFWClientApplication;
import com.ralnevio.kfwserviceclient.CustomView.CustomDialog;
import com.ralnevio.kfwserviceclient.CustomView.DownProgress;
import com.ralnevio.kfwserviceclient.CustomView.refusePopupWindow;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.BadgeView;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.beancule.KFWDisClueBean;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWDateTimeUtils;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 线索破窗类
 */
public class KFWConfirmActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.down_Progress)
    private DownProgress down_Progress;
    @ViewInject(R.id.dis_refuseBtn)
    private TextView dis_refuseBtn;
    @ViewInject(R.id.scrollOut)
    private ScrollView scrollOut;
    @ViewInject(R.id.scrollInner)
    private ScrollView scrollInner;
    @ViewInject(R.id.dis_conrecord_btn)
    private ToggleButton dis_conrecord_btn;
    @ViewInject(R.id.dis_conrecord_seek)
    private SeekBar dis_conrecord_seek;
    @ViewInject(R.id.dis_conrecord_time1)
    private TextView dis_conrecord_time1;
    @ViewInject(R.id.dis_conrecord_time2)
    private TextView dis_conrecord_time2;


    @ViewInject(R.id.tv_confirm_name)
    private TextView tv_confirm_name;
    @ViewInject(R.id.tv_confirm_area)
    private TextView tv_confirm_area;
    @ViewInject(R.id.tv_confirm_product)
    private TextView tv_confirm_product;
    @ViewInject(R.id.tv_confirm_supplement)
    private TextView tv_confirm_supplement;
    @ViewInject(R.id.tv_confirm_note)
    private TextView tv_confirm_note;
    @ViewInject(R.id.ly_confirm_records)
    private LinearLayout ly_confirm_records;
    @ViewInject(R.id.dis_confirm_name)
    private LinearLayout dis_confirm_name;
    @ViewInject(R.id.dis_confirm_msg)
    private LinearLayout dis_confirm_msg;


    private ToastView_custom disConfirmToast = null;
    private CustomDialog dialog = null;
    private refusePopupWindow menuWindow = null;
    private long countDownTime = 0;
    private int millTime = 100;
    private String singLong2 = "";
    private long allSingTime = 0;
    private MediaPlayer mediaPlayer = null;
    private KFWDateTimeUtils timeUtils = null;
    private SimpleDateFormat formatter = null;
    private String hms = null;
    private int dialogType = 0;
    private KFWDisClueBean detailBean = null;
    private String clueId = "";
    private boolean isFirstBo = true;
    private boolean isPlayMusic = false;
    private Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    int num = (int) msg.obj;
                    //根据接收到的消息数量在相应的tab上显示红点
                    setRedBadge(num);
                    break;
                case 1002:
                    List<String> arrays = (List<String>)msg.obj;
                    //线索被处理
                    dealWithClue(arrays);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra("workordersid") != null) {
            this.clueId = intent.getStringExtra("workordersid");//线索ID
        } else {
            List<String> list = KFWClientApplication.getInstance().getClueIds();
            if(list != null && list.size()> 0){
                clueId = list.get(0);
            }
        }
        initView();
        KFWClientApplication.getInstance().activityList.add(this);
    }

    private void initView() {
        ViewUtils.inject(this);
        this.disConfirmToast = new ToastView_custom(this);

        down_Progress.setOnClickListener(this);
        dis_refuseBtn.setOnClickListener(this);
        this.timeUtils = new KFWDateTimeUtils();
        formatter = new SimpleDateFormat("mm:ss");
        scrollOut.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollInner.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }

        });
        scrollInner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        KFWClientApplication.getInstance().setPushMainHandler(pushHandler);
    }

    public void setRedBadge(int clueNum){

        BadgeView badgeView = new BadgeView(this);
        badgeView.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
        badgeView.setTextSize(16);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTypeface(Typeface.DEFAULT);
        badgeView.setBadgeMargin(0,5,5,0);
        badgeView.setBackground(16,getResources().getColor(R.color.red));
        //设置目标控件
        badgeView.setTargetView(dis_confirm_msg);
        //设置显示数量
        badgeView.setBadgeCount(clueNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.down_Progress:
                isFirstBo = false;
                isPlayMusic = true;
                dealWithClueMusic();
                dialogShow(dialogType);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    dis_conrecord_btn.setChecked(false);
                    dis_conrecord_seek.setProgress(0);
                    handler.removeCallbacks(updateThread);
                    dis_conrecord_time1.setText("00:00");
                    singLong2 = timeUtils.getFormat(allSingTime, formatter);
                    String text = "-" + singLong2;
                    dis_conrecord_time2.setText(text);
                    firstbofang = 0;
                }
                break;
            case R.id.dis_refuseBtn:
                isPlayMusic = true;
                dealWithClueMusic();
                Intent intent = new Intent(this, KFWClueRefuseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("refType", 1);
                bundle.putString("clueWorkId", clueId);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    private void dealWithClueMusic(){
        Intent intent = new Intent();//表明意图
        intent.setAction("com.ralnevio.kfwserviceclient.receiver.confirm");//设置Action
        intent.putExtra("isHandle", isPlayMusic);
        sendBroadcast(intent);
    }


    private void getClueDetailData(String id) {
        KFWNetworkCenter.getInstance();
        final String string_url = KFWNetworkCenter.getInstance().getClueDetailData(this,id);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                detailBean = KFWJsonToData.getClueDetailBean(jsonObject);
                initDetailsView(detailBean);
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {
                try {
                    jsonObject.getString("msg");
                    String code = jsonObject.getString("code");
                    switch (code) {
                        case "1":
                            break;
                        case "4":
                            List<String> list = KFWClientApplication.getInstance().getClueIds();
                            if(list != null && list.size() > 0){
                                dealWithClue(list);
                            }
                            break;
                        case "2":
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }

    private void initDetailsView(KFWDisClueBean detailBean) {
        //timeout
        countDownTime = detailBean.getTimeOut() * 1000;
        Date curDate = new Date(System.currentTimeMillis());
        long cur = curDate.getTime();
        long sctime = 0;
        if (detailBean.getCountdown() == 2) {
            sctime = cur + Integer.parseInt(detailBean.getFailureTime()) * 60 * 1000;
        }
        if (detailBean.getState() == 5) {
            dealWithClueMusic();
            dialogType = 0;
            down_Progress.setData(sctime, countDownTime, this);
            if(detailBean.getIsDownTime().equals("1")) {
                down_Progress.setDownTime(false);
            }
            down_Progress.setTitle("确认受理");
            dis_refuseBtn.setVisibility(View.VISIBLE);
        } else {
            if (detailBean.getState() == 11) {
                dealWithClueMusic();
                down_Progress.setTitle("呼叫用户");
                down_Progress.setData(sctime, countDownTime, this);
                dis_refuseBtn.setVisibility(View.GONE);
                dialogType = 1;
                if(detailBean.getIsDownTime().equals("1")) {
                    down_Progress.setDownTime(false);
                }
            } else if(detailBean.getState() == 12){
                isPlayMusic = true;
                dealWithClueMusic();
                List<String> clueLists = KFWClientApplication.getInstance().getClueIds();
                if(clueLists != null && clueLists.size() > 0){
                    clueLists.remove(0);
                    String ids = clueLists.toString().substring(1, clueLists.toString().length() - 1);
                    KFWClientApplication.getInstance().saveClueIds(ids, 2);
                }
                Intent intent = new Intent(this, KFWClueDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("workId", clueId);
                bundle.putInt("tableIndex", 0);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                return;
            }else {
                isPlayMusic = true;
                dealWithClueMusic();
                List<String> list = KFWClientApplication.getInstance().getClueIds();
                if(list != null && list.size() > 0){
                    dealWithClue(list);
                }
                return;
            }
        }
        //销售到家
        if (detailBean.getIsSales() == 1) {
            final BadgeView badgeView2 = new BadgeView(KFWConfirmActivity.this);
            badgeView2.setTargetView(dis_confirm_name);
            badgeView2.setBadgeText("销售到家");
            badgeView2.setBadgeGravity(Gravity.RIGHT);
            //字体大小
            badgeView2.setTextSize(12);
            //设置gravity属性才能居中
            badgeView2.setGravity(Gravity.CENTER);
            //显示的字体
            badgeView2.setTypeface(Typeface.DEFAULT);
            badgeView2.setBadgeMargin(0, 0, 5, 0);
            badgeView2.setBackground(16, getResources().getColor(R.color.kfw_color_r));
        }
        tv_confirm_name.setText(detailBean.getCustomerName());
        tv_confirm_area.setText(detailBean.getIntentionArea());
        tv_confirm_product.setText(detailBean.getIntentionProduct());
        tv_confirm_supplement.setText(detailBean.getIntentionSupplement());
        tv_confirm_note.setText(detailBean.getNoteStr());
        if (mediaPlayer != null) {//重新载入：停下进度更新，释放上一次的播放器
            handler.removeCallbacks(updateThread);
            mediaPlayer.release();
            mediaPlayer = null;
            firstbofang = 0;
        }
        if (detailBean.getAudioServiceList() != null && detailBean.getAudioServiceList().size() > 0) {
            ly_confirm_records.setVisibility(View.VISIBLE);
            String rStr = detailBean.getAudioServiceList().get(0).get("url");
            Uri uri = Uri.parse(rStr);
            mediaPlayer = MediaPlayer.create(this, uri);
            if (mediaPlayer == null) {//录音取不到（地址无效或连不上）：不显示播放条
                ly_confirm_records.setVisibility(View.GONE);
            } else {
                allSingTime = mediaPlayer.getDuration();
                dis_conrecord_seek.setMax((int) allSingTime);
                singLong2 = timeUtils.getFormat(allSingTime, formatter);
                String text = "-" + singLong2;
                dis_conrecord_time2.setText(text);
                recordSetting();
            }
        } else {
            ly_confirm_records.setVisibility(View.GONE);
        }
        List<String> listclue = KFWClientApplication.getInstance().getClueIds();
        if(listclue != null && listclue.size() > 0){
            setRedBadge(listclue.size());
        } else {
            KFWClientApplication.getInstance().pushMainHandler(0);
        }
    }

    public void dealWithClue(List<String> arrays){
        List<String> clueIds = KFWClientApplication.getInstance().getClueIds();
        if(clueIds != null && clueIds.size() > 0){
            clueIds.remove(0);
            String ids = clueIds.toString().substring(1, clueIds.toString().length() - 1);
            KFWClientApplication.getInstance().saveClueIds(ids, 2);
            if(clueIds.size() > 0){
                clueId = clueIds.get(0).trim();
                clueId = clueId.trim();
                getClueDetailData(clueId);
            } else {
                isPlayMusic = true;
                dealWithClueMusic();
                Intent intent = new Intent(this, KFWHomeActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fragmentType", 1);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        clueId = clueId.trim();
        getClueDetailData(clueId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == 200) {
                    List<String> clueids = KFWClientApplication.getInstance().getClueIds();
                    if(clueids != null && clueids.size() > 0){
                        clueids.remove(0);
                        String ids = clueids.toString().substring(1, clueids.toString().length() - 1);
                        KFWClientApplication.getInstance().saveClueIds(ids, 2);
                        if(clueids.size() > 0){
                            clueId = clueids.get(0).trim();
                            clueId = clueId.trim();
                        } else {
                            //跳转前台
                            Intent intent = new Intent(this, KFWHomeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("fragmentType", 1);
                            bundle.putInt("clueType", 0);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                break;
        }

    }

    private void dialogShow(final int type) {
        if (type == 0) {
            setShowDialog("确认受理", "再想想", "确认受理该客户的线索吗？", type);
        } else {
            if (this.detailBean != null && this.detailBean.getMobile() != null) {
                if(detailBean.getPhoneShow() == 1) {
                    setShowDialog("呼叫", "取消", detailBean.getMobile()+"\n根据提示拨打分机号"+detailBean.getSubExt(), type);
                }else {
                    setShowDialog("呼叫", "取消", detailBean.getMobile(), type);
                }
            } else {
                disConfirmToast.showCustom(KFWConfirmActivity.this, "正在获取数据，请稍后..." );
            }
        }
    }

    private void setShowDialog(String yStr, String nStr, String mStr, final int type) {
        dialog = new CustomDialog(KFWConfirmActivity.this);
        dialog.setMessage(mStr);
        dialog.setYesOnclickListener(yStr, new CustomDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                if (type == 0) {
                    KFWConfirmActivity.this.followOperation(1, clueId);
                } else {
                    KFWConfirmActivity.this.followOperation(2, clueId);
                }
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

    private void followOperation(final int operationType, final String workid) {
        KFWNetworkCenter.getInstance();
        final String string_url = KFWNetworkCenter.getInstance().getFollowOperation(this, operationType, workid);
        KFWGetDataUtils.methodGet(string_url, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jsonObject) {
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jsonArray) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jsonObject) {
                try {
                    String code = jsonObject.getString("code");
                    switch (operationType) {
                        case 1:
                            if (code.equals("1")) {
                                disConfirmToast.showCustom(KFWConfirmActivity.this, "受理成功");
                                dialogType = 1;
                                getClueDetailData(workid);
                            } else if(code.equals("4")){
                                List<String> clueids = KFWClientApplication.getInstance().getClueIds();
                                dealWithClue(clueids);
                            }
                            break;
                        case 2:
                            if (code.equals("2")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + detailBean.getMobile());
                                intent.setData(data);
                                startActivity(intent);
                            } else if (code.equals("1")) {
                                if(detailBean.getPhoneShow() == 2) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + detailBean.getMobile());
                                    intent.setData(data);
                                    startActivity(intent);
                                } else {
                                    List<String> clueLists = KFWClientApplication.getInstance().getClueIds();
                                    if(clueLists != null && clueLists.size() > 0){
                                        clueLists.remove(0);
                                        String ids = clueLists.toString().substring(1, clueLists.toString().length() - 1);
                                        KFWClientApplication.getInstance().saveClueIds(ids, 2);
                                    }
                                    Intent intent = new Intent(KFWConfirmActivity.this, KFWClueDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("workId", workid);
                                    bundle.putInt("tableIndex", 0);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if(code.equals("4")){
                                List<String> clueids = KFWClientApplication.getInstance().getClueIds();
                                dealWithClue(clueids);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }


    private int firstbofang = 0;
    private Runnable updateThread = new Runnable() {
        public void run() {
            //获得歌曲现在播放位置并设置成播放条主键的进度
            dis_conrecord_seek.setProgress(mediaPlayer.getCurrentPosition());
            setRecordTime(mediaPlayer.getCurrentPosition());
            handler.postDelayed(updateThread, 1000);
        }
    };
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            millTime--;
            down_Progress.setCurProgress2(millTime + "");
            if (countDownTime > 0) {
                if (millTime == 0) {
                    millTime = 100;
                }
                handler.postDelayed(this, 10);
            } else {
                down_Progress.setCurProgress2("00");
            }
        }

    };
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            countDownTime = countDownTime - 1000;
            countDownTime();
            if (countDownTime > 0) {
                handler.postDelayed(this, 1000);
            } else {
                finish();
            }
        }

    };

    private void recordSetting() {
        dis_conrecord_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isPlayMusic == false){
                    isPlayMusic = true;
                    dealWithClueMusic();
                }
                if (firstbofang == 0) {
                    handler.post(updateThread);
                }
                firstbofang = 1;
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
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //停止线程
                handler.removeCallbacks(updateThread);
                //把进度调到0
                dis_conrecord_seek.setProgress(0);
                dis_conrecord_btn.setChecked(false);
                dis_conrecord_time1.setText("00:00");
                singLong2 = timeUtils.getFormat(allSingTime, formatter);
                String text = "-" + singLong2;
                dis_conrecord_time2.setText(text);
            }
        });
    }

    private void setRecordTime(int progress) {
        String singLongL = timeUtils.getFormat(progress, formatter);
        dis_conrecord_time1.setText(singLongL);
        singLong2 = timeUtils.getFormat((allSingTime - progress), formatter);
        String text = "-" + singLong2;
        dis_conrecord_time2.setText(text);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(updateThread);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        KFWClientApplication.getInstance().activityList.remove(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //点击EditText以外的区域时隐藏软键盘
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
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

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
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

    private long lastBackTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackTime < 1000) {
                disConfirmToast.showCustom(this, "请及时处理线索！");
            } else {
                lastBackTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    private void countDownTime() {
        hms = formatter.format(countDownTime);

    }
}
