/*
 * Sends GET or POST requests through the HttpUtils obtained from KFWNetworkCenter, parses each
 * reply as a JSON object and dispatches it to a HandleResult callback according to the reply's
 * "code" string. Both methods first check connectivity and show a toast when offline, but only
 * methodGet then calls returnNoConnected. A body that is not JSON, or that lacks "code" or "msg",
 * lands in the catch block, which shows a toast and invokes no callback. The callback therefore
 * receives either the parsed "data", the whole reply or a no-connection signal, depending on the
 * method and the code.
 */
package com.ralnevio.kfwserviceclient.Utils;

import android.app.Activity;
import android.content.Context;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KFWGetDataUtils {

    /**
     * Shows a toast and calls returnNoConnected when offline; otherwise sends a GET and routes
     * the reply by its "code" string.
     */
    public static void methodGet(final String url, final Context context,
                                 final Activity activity, final HandleResult handleResult) {
        // The offline branch returns without sending, so a caller gets returnNoConnected right
        // away instead of waiting for a timeout.
        boolean isConnected = KFWNetworkCenter.isConnected(context);
        if (!isConnected) {
            new ToastView_custom(context).showCustom(activity, "连接失败,请重试或检查网络");
            handleResult.returnNoConnected();
        } else {
            KFWNetworkCenter instance = KFWNetworkCenter.getInstance();
            HttpUtils httpUtils = instance.getUtils();
            // The timeout is set on the HttpUtils object before the request is sent, and the value
            // is in milliseconds (10 seconds).
            httpUtils.configTimeout(10000);
            httpUtils.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            try {
                                // A null result would throw here; that exception is caught below
                                // like any parse error.
                                JSONObject jb = new JSONObject(responseInfo.result
                                        .toString());
                                // 返回状态码
                                String string_code = jb.getString("code");
                                // 返回信息
                                String string_msg = jb.getString("msg");
                                // Codes are compared as strings, so a numeric 1 in the JSON still
                                // matches "1" because getString converts it to text.
                                switch (string_code) {
                                    case ("1"): // 查询成功，有数据

                                        // getString turns a nested object or array back into JSON
                                        // text, and JSONTokener parses it again so both shapes
                                        // reach the right overload; if "data" is a plain string or
                                        // number, neither branch runs and no callback fires.
                                        Object json = new JSONTokener(
                                                jb.getString("data")).nextValue();
                                        if (json instanceof JSONObject) {
                                            JSONObject dataObject = (JSONObject) json;
                                            handleResult.returnData(dataObject);
                                        } else if (json instanceof JSONArray) {
                                            JSONArray dataArray = (JSONArray) json;
                                            // An empty array counts as no data and goes to
                                            // returnCode, the same path as code "2". For example,
                                            // {"code":"1","msg":"ok","data":[]} ends in returnCode
                                            // with the whole reply.
                                            if (dataArray != null && dataArray.length() > 0) {
                                                handleResult.returnData(dataArray);
                                            } else {
                                                handleResult.returnCode(jb);
                                            }
                                        }
                                        break;

                                    // Codes "2" and "1206" reach returnCode silently, while "1207"
                                    // and unknown codes first show the server's msg as a toast.
                                    case ("2"):
                                        handleResult.returnCode(jb);
                                        break;

                                    case ("11"): // 校验失败,token无效!必须重新登陆
                                        // For code "11" no HandleResult method is called;
                                        // KFWTools.tokenInvalid takes over.
                                        KFWTools.tokenInvalid(activity);
                                        break;

                                    case ("1206"):
                                        handleResult.returnCode(jb);
                                        break;

                                    case ("1207"):
                                        new ToastView_custom(activity).showCustom(activity, string_msg);
                                        handleResult.returnCode(jb);
                                        break;

                                    default:
                                        new ToastView_custom(activity).showCustom(activity, string_msg);
                                        handleResult.returnCode(jb);
                                }
                            } catch (Exception e) {
                                // No callback runs on this path, so a caller waiting on
                                // HandleResult hears nothing after a malformed reply.
                                e.printStackTrace();
                        new ToastView_custom(activity).showCustom(activity, "解析错误，请稍后");
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport failure is reported through returnNoConnected, so callers handle
                    // it the same way as being offline.
                    new ToastView_custom(activity).showCustom(activity, "获取失败");
                    try {
                        handleResult.returnNoConnected();
                        // setRate(1) is called after returnNoConnected inside the same try, so an
                        // exception from the callback skips it.
                        setRate(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * post 方法
     **/
    public static void methodPost(final String url, final RequestParams params,
                                  final Context context, final Activity activity,
                                  final HandleResult handleResult) {

        // Unlike methodGet, the offline branch below only shows a toast and never calls
        // handleResult.
        boolean isConnected = KFWNetworkCenter.isConnected(context);
        if(!isConnected){
            new ToastView_custom(context).showCustom(activity, "连接失败,请重试或检查网络");
        }else{
            // This toast object is created once per request and reused for the success message in
            // code "1".
            final ToastView_custom toast = new ToastView_custom(activity);
            KFWNetworkCenter instance = KFWNetworkCenter.getInstance();
            HttpUtils httpUtils = instance.getUtils();
            // The pool size is set to 1 on the HttpUtils object before this POST is sent.
            httpUtils.configRequestThreadPoolSize(1);// 并发数为1
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<Object>() {

                        @Override
                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                            try {
                                JSONObject jb = new JSONObject(responseInfo.result
                                        .toString());
                                // 返回状态码
                                String string_code = jb.getString("code");
                                // 返回信息
                                String string_msg = jb.getString("msg");
                                switch (string_code) {
                                    case ("1"): // 查询成功，有数据

                                        // On code "1", the server's msg is shown as a toast before
                                        // the data is dispatched.
                                        toast.showCustom(activity, string_msg);
                                        // optJSONObject returns non-null only when "data" is a
                                        // JSON object. An array or a missing "data" takes the else
                                        // branch, so {"code":"1","data":[...]} goes to returnData
                                        // with the whole reply, while
                                        // {"code":"1","data":{"id":"5"}} goes to returnData with
                                        // just {"id":"5"}.
                                        if ( jb.optJSONObject("data") != null ) {
                                            Object json = new JSONTokener(
                                                    jb.getString("data"))
                                                    .nextValue();
                                            if (json instanceof JSONObject) {
                                                JSONObject dataObject = (JSONObject) json;
                                                handleResult.returnData(dataObject);
                                            } else if (json instanceof JSONArray) {
                                                JSONArray dataArray = (JSONArray) json;
                                                handleResult.returnData(dataArray);
                                            }
                                        } else {
                                            handleResult.returnData(jb);
                                        }
                                        break;

                                    // Code "11" ends the request with no toast and no callback.
                                    case ("11"): // 校验失败,不提示信息
                                        break;

                                    default:
                                        new ToastView_custom(activity).showCustom(activity, string_msg);
                                        handleResult.returnCode(jb);// 默认处理逻辑
                                        break;
                                }
                            } catch (Exception e) {
                                // A parse failure shows a toast and calls no callback, the same as
                                // in methodGet.
                                e.printStackTrace();
                                new ToastView_custom(activity).showCustom(activity, "网络繁忙请稍后，请稍后");
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Unlike methodGet, a transport failure here only shows a toast;
                            // handleResult is not called.
                            new ToastView_custom(activity).showCustom(activity, "获取失败");
                        }
                    });
        }
    }


    /**
     * 结果handle
     *
     */
    public interface HandleResult {

        /**
         * The shown methods ignore the JSONObject returned by every callback.
         */
        JSONObject returnData(JSONObject jb);// 返回带有数据data的jb

        JSONObject returnCode(JSONObject jb);// 返回只有code && message；

        /**
         * Called by methodGet both when offline and on transport failure; methodPost never calls
         * it.
         */
        JSONObject returnNoConnected();// 返回无连接

        JSONObject returnData(JSONArray jb);// 返回带有数据data的ja

    }

}
