/*
 * Base callback for xUtils requests whose reply is JSON with code and msg. A code of 1 hands the
 * whole object to the subclass's onOk, 11 goes to the tools class's token-invalid handler, and any
 * other code shows msg as an error toast. A network failure shows a generic failure toast. The
 * Activity given to the constructor supplies the context for toasts and resources.
 */
package com.ralnevio.kfwserviceclient.Utils;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.R;

import org.json.JSONObject;

/**
 * 应答 {code,msg,data} 的处理：1 交给 onOk，11 登录失效，其它提示 msg；请求失败提示“请求失败”
 */
public abstract class KFWReplyCallBack extends RequestCallBack<Object> {

    private Activity activity_self;

    public KFWReplyCallBack(Activity activity) {
        this.activity_self = activity;
    }

    /** code 1 时调用 */
    public abstract void onOk(JSONObject jsonObject) throws Exception;

    @Override
    public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
        // Any exception is caught and only printed, and no toast is shown. That covers unparsable
        // JSON, a missing code or msg key, a non-numeric code, and anything thrown by onOk.
        try {
            JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
            // getString throws if the key is missing, so msg must be present even when code is 1.
            String string_code = jsonObject.getString("code");
            String string_msg = jsonObject.getString("msg");
            switch (Integer.parseInt(string_code)) {
                case 1:
                    onOk(jsonObject);
                    break;
                case 11:
                    KFWTools.tokenInvalid(activity_self);
                    break;
                default:
                    new ToastView_custom(activity_self).showCustom(activity_self, activity_self.getResources().getDrawable(R.drawable.error), string_msg);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        // The HttpException and its message are not shown; the user sees only the fixed text.
        new ToastView_custom(activity_self).showCustom(activity_self, activity_self.getResources().getDrawable(R.drawable.error), "请求失败");
    }
}
