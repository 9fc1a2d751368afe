/*
 * Singleton facade over the private SharedPreferences file userInfo. It stores the login token,
 * user id, device token and phone number as strings under fixed keys, and each getter returns null
 * when its key is absent. Setters for token, uid and phone take an Activity, while the device
 * token setter and three of the four getters accept any Context.
 */
package com.ralnevio.kfwserviceclient.Model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class KFWModel_user {
    /**
     * Created eagerly at class load; the class keeps no fields, so all state lives in the
     * preferences file.
     */
    private static KFWModel_user ourInstance = new KFWModel_user();

    public static KFWModel_user getInstance() {
        return ourInstance;
    }

    private KFWModel_user() {
    }

    public void setString_token(Activity activity_save,String string_token){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("token", string_token);
        // commit writes synchronously and blocks the calling thread until the file is saved; its
        // boolean result is ignored here.
        editor.commit();
    }

    public void setString_uid(Activity activity_save,String string_uid){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("uid", string_uid);
        editor.commit();
    }

    public void setString_deviceToken(Context activity_save,String string_token){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("deviceToken", string_token);
        editor.commit();
    }

    public String getString_token(Context activity_save){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Reads the same file name and mode the setters write; a different name would open
        // another, empty file and return null.
        return sharedPreferences.getString("token", null);
    }

    public String getString_deviceToken(Context activity_save){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("deviceToken",null);
    }

    public String getString_uid(Context activity_save){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("uid", null);
    }

    public void setString_userPhone(Activity activity_save,String string_userPhone){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("phone", string_userPhone);
        editor.commit();
    }

    public String getString_userPhone(Activity activity_save){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        return sharedPreferences.getString("phone", null);
    }

    public void loginOut(Activity activity_save){
        SharedPreferences sharedPreferences= activity_save.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        // Removes every key in the file, so all getters return null afterwards,
        // getString_deviceToken included.
        editor.clear().commit();
    }
}
