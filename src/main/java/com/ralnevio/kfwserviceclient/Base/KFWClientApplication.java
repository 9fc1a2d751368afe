/*
 * Sets up app-wide push handling and keeps a queue of pending clue ids, stored as one
 * comma-separated string in the "clueIdList" preferences. onCreate registers with the Umeng
 * PushAgent, installs message and click handlers, stores itself for getInstance, and after 1.5 s
 * starts KFWClueBellService and opens the confirm screen for the oldest queued clue or the home
 * screen. A clue push is queued through saveClueIds. It opens the confirm screen directly only
 * when no clue screen is on top and the queue was empty; otherwise, with the confirm or detail
 * screen on top, the Handler given to setPushMainHandler gets the queue size.
 */
package com.ralnevio.kfwserviceclient.Base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.dispatch.KFWConfirmActivity;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.service.KFWClueBellService;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class KFWClientApplication extends Application {

    private static KFWClientApplication application;
    public List<Activity> activityList = null; //活动集合
    public static PushAgent mPushAgent = null;
    private Handler pushHandler;
    /**
     * Starts at 1 and is incremented once per incoming clue push; setClueMsgNum only acts when the
     * count is above 1.
     */
    public static int ClueMsgNum = 1;

    private Handler handler=new Handler(){

        public void handleMessage(Message msg){
            super.handleMessage(msg);

            switch (msg.what){


            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        activityList=new ArrayList<Activity>();
        // Registration finishes asynchronously; on success the token is handed to KFWModel_user
        // with the application context, and a failure is ignored.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new  IUmengRegisterCallback(){
            @Override
            public void onSuccess(String deviceToken) {
                KFWModel_user.getInstance().setString_deviceToken(getApplicationContext(),deviceToken);
                System.out.println(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        pushHandle();
        // application is assigned before judgeClue, so getInstance is non-null when the delayed
        // task calls getClueIds.
        application = this;
        judgeClue();
    }

    private void pushHandle(){

        //自定义接收消息处理方式
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context, UMessage msg) {

                // Only pushes whose builder_id equals MSG_ID get clue handling, and a MSG_ID push
                // without a workordersid extra gets none; every push, clue or not, still returns
                // the default notification from super.
                switch (msg.builder_id){
                    case KFWConstant.MSG_ID:

                        String clueId = msg.extra.get("workordersid");//获取线索id
                        if(clueId != null) {
                            // ClueMsgNum is raised before any branch, so the first clue push makes
                            // it 2 and setClueMsgNum's "above 1" check passes from then on.
                            ClueMsgNum++;
                            // With a confirm, detail or refuse screen on top, the id is only
                            // queued; setClueMsgNum then notifies the screen only if it is the
                            // confirm or detail one, not refuse.
                            if (getRunningActivityName().equals(KFWConstant.CLUEACTIVITYNAME)
                                    || getRunningActivityName().equals(KFWConstant.CLUEACTIVITYDETAIL) || getRunningActivityName().equals(KFWConstant.CLUEACTIVITYREFUSE)) {
                                saveClueIds(clueId,1);
                                setClueMsgNum(ClueMsgNum);
                            } else {
                                // Another screen is on top: if clues are already queued the new id
                                // goes to the end of the queue. Only when the queue was empty does
                                // the confirm screen open at once, with NEW_TASK because it is
                                // started from the application context.
                                List<String> clueids = getInstance().getClueIds();
                                if (clueids != null && clueids.size() > 0) {
                                    saveClueIds(clueId,1);
                                    setClueMsgNum(ClueMsgNum);
                                } else {
                                    saveClueIds(clueId,1);
                                    Intent intent = new Intent(getApplicationContext(), KFWConfirmActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("workordersid", clueId);
                                    startActivity(intent);
                                }
                            }
                        }

                        break;
                }

                return super.getNotification(context, msg);
            }
        };


        mPushAgent.setMessageHandler(messageHandler);

        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Only clicks with builder_id MSG_ID_CF are handled; they open the home screen
                // with fragmentType 2 and xiaoXiType 1 in its extras, and other custom actions do
                // nothing.
                switch (msg.builder_id){
                    case KFWConstant.MSG_ID_CF:
                        Intent intent = new Intent(KFWClientApplication.this.getApplicationContext(),KFWHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        bundle.putInt("fragmentType",2);
                        bundle.putInt("xiaoXiType",1);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                }
            }

        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);

    }

    /**
     * The service started here is the one onTerminate stops.
     */
    public void playMusic(){
        Intent intent = new Intent(this,KFWClueBellService.class);
        startService(intent);
    }

    private void judgeClue() {
        // The Handler is created on the thread running onCreate, the main thread, so the task runs
        // there. It starts the bell service every time, then opens the confirm screen for queue
        // index 0, the oldest id, or the home screen when the queue is null or empty.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                playMusic();
                List<String> clueids = getInstance().getClueIds();
                if (clueids != null && clueids.size() > 0) {
                    Intent intent = new Intent(KFWClientApplication.this.getApplicationContext(),KFWConfirmActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("workordersid", clueids.get(0));
                    startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(KFWClientApplication.this.getApplicationContext(),KFWHomeActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                }
            }

        }, 1500); // 1.5秒后根据已保存的线索跳转
    }

    /**
     *
     *
     * 保存线索id
     *
     * **/
    public void saveClueIds(String clueId,int typeId){
        // typeId 1 appends: stored "a,b" plus "c" gives "a,b,c". typeId 2 overwrites the whole
        // value with clueId as given, which may itself be a comma-joined list. Any other typeId
        // stores an empty value, which getClueIds reports as null.
        String clueStr = "";
        String savedIds = "";
        switch (typeId){
            case 1:

                List<String> clueids = getInstance().getClueIds();
                if(clueids !=null && clueids.size() > 0){
                    savedIds = TextUtils.join(",", clueids);
                    clueStr = savedIds+","+clueId;
                }else{
                    clueStr = clueId;
                }

                break;
            case 2:
                clueStr = clueId;
                break;
        }


        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("clueIdList", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // commit() writes synchronously, so a getClueIds call right after sees the new value.
        editor.putString("clueIds",clueStr);
        editor.commit();
    }

    /**
     *
     *
     * 读取线索id
     *
     * **/
    public List<String> getClueIds(){

        // Returns null, not an empty list, when nothing is stored; otherwise the value split on
        // commas in stored order, oldest first, so "a,b" gives [a, b].
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("clueIdList", Context.MODE_PRIVATE);
        String clueids = sharedPreferences.getString("clueIds","");
        List<String> clueList = null;

        if(clueids.equals("")){
            clueList = null;
        }else{
            clueList = new ArrayList<String>();
            String[] newClueids = clueids.split(",");
            for(String clueid : newClueids){
                clueList.add(clueid);
            }
        }

        return clueList;
    }

    public void setPushMainHandler(Handler pushHandler){
       // Must be called before either pushMainHandler overload, because both send to this Handler
       // without a null check.
       this.pushHandler = pushHandler;
    }

    /**
     *
     *线索抢单通知更新
     *
     * **/
    public void pushMainHandler(int typeId){
        // The count is boxed as an Integer in obj under PUSH_MAIN_CLUEACTIVITY.
        Message message = Message.obtain();
        message.what = KFWConstant.PUSH_MAIN_CLUEACTIVITY;
        message.obj = typeId;
        pushHandler.sendMessage(message);
    }

    /**
     *
     *删除线索通知更新主页
     *
     * **/
    public void pushMainHandler(List<String> clueids){
        // DownProgress calls this when a countdown runs out while clues are still queued, passing
        // the current queue.
        Message message = Message.obtain();
        message.obj = clueids;
        message.what = KFWConstant.DOWN_PROGRESS_FINISH;
        pushHandler.sendMessage(message);
    }

    /**
     *获取Application
     *
     *
     * ***/
    public static KFWClientApplication getInstance(){

        // Null until onCreate has reached the assignment to application.
        return application;
    }

    /**
     *获取推送代理
     *
     *
     * ***/

    public static PushAgent getmPushAgent() {
        return mPushAgent;
    }

    public static void setmPushAgent(PushAgent mPushAgent) {
        KFWClientApplication.mPushAgent = mPushAgent;
    }

    /**
     *获取抢单线索数目
     *
     *
     * ***/
    public static int getClueMsgNum() {
        return ClueMsgNum;
    }

    /**
     *设置抢单线索数目
     *
     *
     * ***/
    public void setClueMsgNum(int clueMsgNum) {

        // The argument only acts as a gate and is not stored. Both shown callers queue an id just
        // before calling, so getClueIds is non-null here, and only the confirm or detail screen on
        // top is sent the queue size.
        if(clueMsgNum >1){
            if(getRunningActivityName().equals(KFWConstant.CLUEACTIVITYNAME)
                    || getRunningActivityName().equals(KFWConstant.CLUEACTIVITYDETAIL)){
                List<String> list = getInstance().getClueIds();
                pushMainHandler(list.size());
            }
        }
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        // Stops the service started by playMusic, then ends the whole process with System.exit.
        Intent intent = new Intent(this,KFWClueBellService.class);
        stopService(intent);
        System.exit(0);
    }
    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }
    @Override
    public void onTrimMemory(int level) {
        //程序在内存清理的时候执行

        super.onTrimMemory(level);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    private String getRunningActivityName(){
        ActivityManager activityManager=(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the top activity of the first running task; with no running task (all screens
        // finished) it returns "", so no clue screen counts as on top.
        List<ActivityManager.RunningTaskInfo> tasks=activityManager.getRunningTasks(1);
        String runningActivity=tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
        return runningActivity;
    }
}
