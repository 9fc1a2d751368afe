/*
 * Static helpers for session expiry, device state and screen size. tokenInvalid shows an error
 * toast, clears the stored token and, one second later on a Timer thread, opens the login
 * activity, finishes the caller and logs the user out; it does nothing if the login page is
 * already on top. getSimState and getSDCard report whether the SIM is ready and whether external
 * storage is mounted, and getFixSize returns the screen width in dp.
 */
package com.ralnevio.kfwserviceclient.Lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;
import com.ralnevio.kfwserviceclient.Base.KFWConstant;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KFWTools {


    public static void tokenInvalid(final Activity activity_self) {
        // Checking the top activity keeps an invalid token seen on the login page itself from
        // reopening the login page.
        if(!getRunningActivityName(activity_self).equals(KFWConstant.LOGINPAGE)){
            ToastView_custom  toast= new ToastView_custom(activity_self);
            toast.showCustom(activity_self,activity_self.getResources().getDrawable(R.drawable.error),activity_self.getResources().getString(R.string.tokenInvalid));
            // The token is cleared at once, before the delayed navigation, so later requests in
            // the next second no longer see the old token.
            KFWModel_user.getInstance().setString_token(activity_self,null);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(activity_self, KFWLoginActivity.class);
                    // Started with request code 300, then the current activity is finished so the
                    // user cannot return to it with back.
                    activity_self.startActivityForResult(intent, 300);
                    activity_self.finish();
                    KFWModel_user.getInstance().loginOut(activity_self);
                }
            };
            Timer timer = new Timer();
            // Runs once after 1000 ms on the Timer's own thread, not the UI thread, so the toast
            // is visible before the screen changes.
            timer.schedule(task, 1000);
        }


    }

    public static Boolean getSimState(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Only SIM_STATE_READY counts as usable; absent, locked and unknown states all return
        // false.
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            return false;
        }
        return false;
    }
    public static boolean getSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {

            return false;
        }
    }
    public static float getFixSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = activity.getResources().getDisplayMetrics();
        // Width in density-independent pixels, for example 1080 px at density 3.0 gives 360.
        return (float) dm.widthPixels / dm.density;
    }

    /**
     * 获得当前app运行的ActivityName
     */
    private static String getRunningActivityName(Context context){
        // Takes the top activity of the most recent task. getRunningTasks is restricted on newer
        // Android versions and may return only the app's own tasks; with no running task it
        // returns "".
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        String runningActivity = tasks.isEmpty() ? "" : tasks.get(0).topActivity.getClassName();
        return runningActivity;
    }
}
