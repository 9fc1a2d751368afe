/*
 * Builds the signed request data that the app sends to its service back end, as ready-to-call GET
 * URLs or as xUtils RequestParams bodies for POST. Almost every builder follows the same path:
 * read the provider id and token through KFWModel_user, put them in a list with the call's own
 * values and the fixed platform and version strings, and pass that list to sortArray for a
 * signature. The URL or body then carries the same values plus that signature. The base addresses
 * are static fields set once when the class loads, and one shared HttpUtils is handed out through
 * getUtils. Nothing here sends a request; callers do that with the returned URL or params.
 */
package com.ralnevio.kfwserviceclient.KFWNetwork;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.ralnevio.kfwserviceclient.Model.KFWModelClients;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Eager singleton with no instance fields; every shared value is static, so getInstance only gives
 * callers a receiver for the builder methods.
 */
public class KFWNetworkCenter {


    /**
     * Only isConnected writes and reads this field; it is overwritten with the context's service
     * on each call and keeps the last one.
     */
    private static ConnectivityManager manager;//判断联网状态

    /**
     * Appended after the sorted values in sortArray before hashing; it is never sent as a request
     * parameter, so client and server must hold the same value for signatures to match.
     */
    private static String KFWSecret_key = "YOUR_SIGN_KEY"; // sign key
    /**
     * Sent as "version" on every signed call and included in every signature list, so changing it
     * changes every signature.
     */
    private static String Version = "1.7.0"; // 版本
    /**
     * Sent under the parameter name "platform", not "model", and signed like Version.
     */
    private static String Model = "1"; // 标识
    /**
     * Page size sent as "perpage" (or "perPage" in getClueListData). It is also signed, so the
     * signed value and the sent value stay the same string.
     */
    private static String PageCount = "15"; // 每页15个
    /**
     * Created when the class loads; the private constructor means this is the only instance.
     */
    private static KFWNetworkCenter ourInstance = new KFWNetworkCenter();
    /**
     * One HttpUtils is shared by every caller of getUtils, so a setting changed on it by one
     * caller is seen by all.
     */
    private static HttpUtils httpInstance = new HttpUtils(10000); // 网络请求

  /************************* 1.服务网站接口     kfwBaseUrl   *****************************************************/
    private static String KFWBaseUrl_GET = getUrl(1);

    /**
     * Static fields start in textual order, so getUrl runs while the class loads and reads the
     * kfw.server property once; setting that property later has no effect on these bases. Every
     * path appended below assumes the base ends in a slash.
     */
    public static String KFWBaseUrl_POST = getUrl(1);

    /**
     * Prefix for getWebUrl; the page name and query are appended after "api/customer/".
     */
    public static String KFWWebUrl = getUrl(1) + "api/customer/"; // 客户网页链接

  /*************************  1.1 加入服务网站接口     Join_ServiceUrl   *****************************************************/
    public static String Join_ServiceUrl = getUrl(2) + "help/appjoining.html";



    /**
     * type 1:服务网站接口
     *      2:加入服务网站
     */
    private static String getUrl(int urlType) {

        // 设置 kfw.server 时两个地址都指向它（本机的替身服务器）
        String server = System.getProperty("kfw.server");
        // A non-empty kfw.server property replaces both URL types with the same value, returned as
        // given, so it needs its own trailing slash for paths like "api/..." to join correctly.
        if (server != null && server.length() > 0) {
            return server;
        }
        // With the flag fixed at true, only the first address of each pair below is ever chosen.
        String stringUrl = "";
        // 是否为线上链接
        boolean is_use_online = true;

        // Types 1 and 2 give different hosts; any other number falls to default and gets the type
        // 1 address.
        switch (urlType) {
            case 1:
                stringUrl = is_use_online? "http://f.provider.example/" : "http://f.k.provider.example/";
                break;
            case 2:
                stringUrl = is_use_online ? "http://www.provider.example/" : "http://www.k.provider.example/";
                break;
            default:
                stringUrl = is_use_online? "http://f.provider.example/" : "http://f.k.provider.example/";
                break;
        }
        return stringUrl;
    }


    /**
     * Returns the instance created at class load; there is no lazy path and no locking.
     */
    public static KFWNetworkCenter getInstance() {
        return ourInstance;
    }

    private KFWNetworkCenter() {
    }

    /**
     * Resets the current cache expiry to zero each time before returning the shared instance, so
     * the value is zero at the moment each caller receives it, even if a caller changed it
     * earlier.
     */
    public HttpUtils getUtils() {
        httpInstance.configCurrentHttpCacheExpiry(0);
        return httpInstance;
    }


    /**
     * MD5方法
     *
     * @param sSecret  需要MD5加密的字符串
     * @return 加密后的MD5字符串
     */
    public static String getMd5Value(String sSecret) {
        // Stays empty if MD5 is not available, so callers get "" instead of an exception.
        String string_md5 = "";
        try {
            // A new digest is made per call, so concurrent calls do not share digest state.
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset (UTF-8 on Android), so non-ASCII values
            // hash the same way only if the server uses that charset too. A null argument throws
            // NullPointerException here.
            bmd5.update(sSecret.getBytes());
            StringBuffer buf = new StringBuffer();
            byte[] b = bmd5.digest();
            int i;

            // Turns each of the 16 digest bytes into two lowercase hex digits, giving a
            // 32-character string.
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so digest byte 0xFF arrives here as -1.
                i = b[offset];
                // Maps the range -128..-1 to 128..255; for example -1 becomes 255, which is then
                // written as "ff".
                if (i < 0)
                    i += 256;
                // Pads with a leading zero so every byte gives two characters; byte 10 gives "a"
                // from toHexString, so a "0" goes in front to make "0a".
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));

            }
            string_md5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // The stack trace is printed and the method still returns, with the empty string set
            // above.
            e.printStackTrace();
        }

        return string_md5;
    }


    /**
     * 升序排列后拼接签名密钥，返回签名
     *
     * @param list_data 需要处理的集合
     * @return  md5
     */
    private String sortArray(ArrayList<String> list_data) {

        // Plain String.compareTo order, which compares UTF-16 code units: digits sort before
        // uppercase letters, uppercase before lowercase, and "10" sorts before "2". A null element
        // makes compareTo throw NullPointerException, which is why most builders swap a null uid
        // or token for "" first.
        Comparator<String> itemComparator = new Comparator<String>() {
            @Override
            public int compare(String string_one, String string_two) {
                return string_one.compareTo(string_two);
            }
        };

        // Sorts the caller's list in place, so after this call the list no longer keeps the order
        // it was filled in. Because of the sort, the signature depends only on which values are
        // present, not on which parameter holds them or the order of the add calls.
        Collections.sort(list_data, itemComparator); // 升序

        StringBuffer result = new StringBuffer();
        // Joins the values with no separator. For example ["b", "a", "10", "2"] sorts to "10",
        // "2", "a", "b" and joins to "102ab". An empty string adds no characters but still counts
        // as a list entry.
        for (int i = 0; i < list_data.size(); i++) {
            result = result.append(list_data.get(i));
        }

        // The secret key goes last, after all sorted values, and the result is hashed with
        // getMd5Value; continuing the example, "102ab" followed by the key is hashed to 32 hex
        // characters.
        String string_md5 = getMd5Value(result.append(KFWSecret_key).toString());
        return string_md5;
    }



    /*    ----------------------  接口部分         -------------------    */

    /***********************************************************************
     *                               登录Api
     ************************************************************************/

    /**
     * 明文登陆
     *
     * @param phone 账号
     * @param mm    密码
     * @return 提交参数（POST 到 api/signup/login）
     */
    public RequestParams getLogin(String phone, String mm,Activity activity_save) {
        // A null device token becomes "" so sorting does not fail and the body carries an empty
        // devicetoken.
        String udid = KFWModel_user.getInstance().getString_deviceToken(activity_save);
        if (udid == null) {
            udid = "";
        }

        // The five signed values are exactly the five body values below other than the signature,
        // so the server can check them one for one.
        ArrayList<String> array_sort = new ArrayList<>();
        array_sort.add(phone);
        array_sort.add(mm);
        array_sort.add(udid);
        array_sort.add(Model);
        array_sort.add(Version);

        // The signature is computed before the params object exists, and the list is sorted in
        // place by this call, so only the original variables are used for the body.
        String stringing_sign = this.sortArray(array_sort);
        // Returned without a URL; the caller supplies the POST address and sends the body.
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("password", mm);
        params.addBodyParameter("devicetoken", udid);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("signature", stringing_sign);

        return params;
    }


    /**
     * 登陆获取参数
     *
     * @param phone
     * @param password
     * @return
     */
    public RequestParams getParams(String phone, String password,Activity activity_save) {

        // Reads the device token, though the local variable is called uid; a null value becomes
        // "".
        String uid =  KFWModel_user.getInstance().getString_deviceToken(activity_save);
        if (uid == null) {
            uid = "";
        }

        // lastip is always sent empty. Because "" adds no characters when the sorted values are
        // joined, the signature is the same as it would be without it.
        String ip = "";
        System.out.println("uid=uid=====" + uid);
        // Signs six values: the five from getLogin plus the empty lastip.
        ArrayList<String> array_sort = new ArrayList<>();
        array_sort.add(phone);
        array_sort.add(password);
        array_sort.add(uid);
        array_sort.add(ip);
        array_sort.add(Model);
        array_sort.add(Version);

        String string_sign = this.sortArray(array_sort);

        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("devicetoken", uid);
        params.addBodyParameter("lastip", ip);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;
    }


    /***********************************************************************
     *                               找回密码Api
     ************************************************************************/


    /**
     * 获取验证码信息
     *
     * @param phone 电话
     * @return Url
     */
    public String getMessage(String phone,Activity activity_save) {


        // Password recovery starts before login, so only the phone, platform and version are
        // signed; no uid or token is read here.
        ArrayList<String> array_sort = new ArrayList<>();
        array_sort.add(phone);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // The phone goes into the query as given, with no URL encoding, and the signature covers
        // that same raw value.
        String string_url = KFWBaseUrl_GET + "api/signup/findpasssms?mobile=" + phone + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 验证验证码
     *
     * @param code 验证码
     * @return    Url
     */
    public String verifyCode(String code,Activity activity_save) {


        // A null provider id becomes "" before it is signed and sent; the Activity is used only
        // for this lookup.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (uid == null) {
            uid = "";
        }
        // Signing order differs from the query order below; since sortArray sorts first, the order
        // here does not matter.
        array_sort.add(uid);
        array_sort.add(code);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // The code goes into the query and the signature as the same raw string.
        String string_url = KFWBaseUrl_GET + "api/signup/findpassauth?providerid=" + uid + "&code=" + code + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 重置密码
     *
     * @param password 新密码
     * @return   提交参数（POST 到 api/signup/findpasschange）
     */
    public RequestParams resetPassword(String password,Activity activity_save) {


        // The provider id is used as returned, with no null replacement before it goes into the
        // sorted list.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);


        // Four values are signed, matching the four non-signature body fields below.
        ArrayList<String> array_sort = new ArrayList<>();
        array_sort.add(uid);
        array_sort.add(password);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        params.addBodyParameter("password", password);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("signature", stringing_sign);

        return params;
    }


    /**
     * 更换电话信息发送
     *
     * @param phone 更换的新电话
     * @return  Url
     */
    public String getChangePhoneMessage(String phone,Activity activity_save) {


        // Both uid and token are used as returned; neither has a null replacement here.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        array_sort.add(uid);
        array_sort.add(phone);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        // The new phone number is part of the signature, so the server can tell if it was changed
        // after signing.
        String stringing_sign = this.sortArray(array_sort);
        String string_url = KFWBaseUrl_GET + "api/provider/sendMobileSms?providerid=" + uid + "&mobile=" + phone + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 更换电话
     *
     * @param code 验证码
     * @param phone 要更换的电话
     * @return   Url
     */
    public String changePhone(String code, String phone,Activity activity_save) {



        // Reads the provider id and token for the signed phone change; both get null replacements
        // below.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        if (token == null) {
            token = "";
        }

        if (uid == null) {
            uid = "";
        }

        // Six signed values: uid, new phone, code, token and the two fixed strings.
        array_sort.add(uid);
        array_sort.add(phone);
        array_sort.add(code);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // Same set of values as the signature, in query form; the code and phone go in unencoded.
        String string_url = KFWBaseUrl_GET + "api/provider/editMobile?providerid=" + uid + "&mobile=" + phone + "&code="
                + code + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }


    /***********************************************************************
     *                               首页订单Api
     ************************************************************************/
    /**
     * 获取订单列表
     *
     * @param cate 订单类别
     * @param page 页数
     * @param pid  二级分类标识
     * @return  Url
     */
    public String getNeworderList(String cate,String page,String pid,Activity activity_save) {


        // Order list request: category, sub-category id and page come from the caller, and the
        // page size is the shared constant.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }

        if (uid == null) {
            uid = "";
        }

        // PageCount is signed along with page, so the server checks the same "15" that is sent as
        // perpage.
        array_sort.add(uid);
        array_sort.add(cate);
        array_sort.add(pid);
        array_sort.add(page);
        array_sort.add(PageCount);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // All eight signed values appear in the query with the signature appended last.
        String string_url = KFWBaseUrl_GET + "api/orders/orderList?providerid=" + uid + "&cate=" + cate + "&pid=" + pid + "&page=" + page + "&perpage=" + PageCount
                + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }

    /***********************************************************************
     *                               筛选订单
     ************************************************************************/
    /**
     * 获取筛选信息
     * @return    Url
     */
    public String getPopselectItem(Activity activity_save) {


        // Filter options need only identity: uid, token and the two fixed strings are signed.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        if (token == null) {
            token = "";
        }

        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // Returns a GET URL for the filter data; nothing specific to an order is sent.
        String string_url = KFWBaseUrl_GET + "api/orders/getOrdersFilter?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;
        return string_url;
    }


    /***********************************************************************
     *                               订单Api
     ************************************************************************/
    /**
     * 获取进入接口下订单的字段信息
     *
     * @param ordersid 当前服务Id
     * @return    Url
     */
    public String startOrderInfo(String ordersid,Activity activity_save) {


        // Builds the info URL for starting an order; it shares its parameters with startOrder and
        // differs only in the endpoint path.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }

        if (uid == null) {
            uid = "";
        }

        // Signs uid, ordersid, token, platform and version; the same five values are used by most
        // per-order calls below.
        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // The order id is appended raw under the name "ordersid".
        String string_url = KFWBaseUrl_GET + "api/orders/startServiceInfo?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }

    /**
     * 进入服务
     *
     * @param ordersid 当前服务Id
     * @return   Url
     */
    public String startOrder(String ordersid,Activity activity_save) {


        // Same signed set as startOrderInfo; the two URLs differ only in the endpoint path.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        if (token == null) {
            token = "";
        }

        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // The query carries all signed values so the server can rebuild the same sorted string.
        String string_url = KFWBaseUrl_GET + "api/orders/startService?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 返回处理中状态有关信息
     *
     * @param ordersid 当前服务Id
     * @return  Url
     */
    public String getorderDetailState(String ordersid,Activity activity_save) {
        // State lookup for an order in progress; uses the same five-value signature as the other
        // per-order calls.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint getOrderStateInfo, with the standard per-order query.
        String string_url = KFWBaseUrl_GET + "api/orders/getOrderStateInfo?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 日志
     *
     * @param ordersid 当前服务Id
     * @return   Url
     */
    public String getorderLog(String ordersid,Activity activity_save) {
        // Order log request; null uid and token are replaced before signing, as in the other
        // per-order calls.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint orderLog with the standard per-order query.
        String string_url = KFWBaseUrl_GET + "api/orders/orderLog?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 订单详情
     *
     * @param ordersid 当前订单服务Id
     * @return   Url
     */
    public String getorderInfo(String ordersid,Activity activity_save) {
        // Order detail request, signed over uid, order id, token and the fixed strings.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint orderInfo with the same query shape.
        String string_url = KFWBaseUrl_GET + "api/orders/orderInfo?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 短信记录
     *
     * @param ordersid  当前服务Id
     * @return  Url
     */
    public String getorderSmsLog(String ordersid,Activity activity_save) {
        // SMS record request for one order, signed the same way.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint orderSmsLog.
        String string_url = KFWBaseUrl_GET + "api/orders/orderSmsLog?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 获取已上传文件记录
     *
     * @param ordersid 当前服务Id 或 订单详情Id
     * @return   Url
     */
    public String getorderFileLog(String ordersid,Activity activity_save) {
        // File record request; per its doc, the id may be a service id or an order detail id, and
        // either is sent as "ordersid".
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint orderFileLog.
        String string_url = KFWBaseUrl_GET + "api/orders/orderFileLog?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 获取收入记录
     *
     * @param ordersid 当前服务Id
     * @return  Url
     */
    public String getorderIncomLog(String ordersid,Activity activity_save) {
        // Income record request; uid and token are used as returned, with no null replacement
        // before signing.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint incomeLog with the standard per-order query.
        String string_url = KFWBaseUrl_GET + "api/orders/incomeLog?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;
        return string_url;
    }


    /***********************************************************************
     *                             个人信息
     ************************************************************************/

    /**
     * 获取个人信息
     *
     * @return   Url
     */
    public String getPersonInfo(Activity activity_save) {
        // Profile request signed over identity values only.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint getProviderInfo under the provider API group.
        String string_url = KFWBaseUrl_GET + "api/provider/getProviderInfo?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 获取个人评分
     *
     * @param page 页数
     * @return Url
     */
    public String getPingFen(String page,Activity activity_save) {
        // Paged rating list: both the caller's page and the fixed page size are signed.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(page);
        array_sort.add(PageCount);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint getEvaluationList, sending page and perpage.
        String string_url = KFWBaseUrl_GET + "api/provider/getEvaluationList?providerid=" + uid + "&page=" + page + "&perpage=" + PageCount
                + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 查阅评价
     *
     * @param ordersid 当前服务Id
     * @return  Url
     */
    public String getReadEva(String ordersid,Activity activity_save) {
        // Review lookup for one order, signed over uid, order id, token and the fixed strings.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint getEvaluationInfo.
        String string_url = KFWBaseUrl_GET + "api/orders/getEvaluationInfo?providerid=" + uid + "&ordersid=" + ordersid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 更改密码
     *
     * @param password 新密码
     * @return  Url
     */
    public String getChangeMM(String password,Activity activity_save) {
        // Password change by GET: the new password is both signed and placed in the query string.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(password);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        // Five values are signed: uid, password, token, platform and version.
        String stringing_sign = this.sortArray(array_sort);
        // The query also carries perpage, which is not among the signed values.
        String string_url = KFWBaseUrl_GET + "api/provider/editPass?providerid=" + uid + "&password=" + password + "&perpage=" + PageCount
                + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;
        return string_url;
    }


    /**
     * 更改状态
     *
     * @param canordersstate 1表示可以接受订单，0表示不可以接受订单。
     * @return    Url
     */
    public String getChangeServiceState(String canordersstate,Activity activity_save) {
        // Availability switch; per its doc, "1" accepts orders and "0" does not. It builds the
        // same URL as updateState but takes an Activity.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(canordersstate);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint updateCanOrdersState; the state value is signed and sent as given.
        String string_url = KFWBaseUrl_GET + "api/provider/updateCanOrdersState?providerid=" + uid + "&canordersstate=" + canordersstate + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;
        return string_url;
    }


    /**
     * 退出登录
     *
     * @return    Url
     */
    public String getloginOut(Activity activity_save) {
        // Logout request signed over identity values only.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint logout under the signup group.
        String string_url = KFWBaseUrl_GET + "api/signup/logout?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;
        return string_url;
    }


    /***********************************************************************
     *                         订单消息 -------- 推送
     ************************************************************************/
    /**
     * 获取订单消息
     *
     * @param page  页数
     * @param state 0未读，1已读, 2全部
     * @return   Url
     */
    public String getOrderNotification(String page, String state,Activity activity_save) {
        // Order notice list; per its doc, state is 0 unread, 1 read, 2 all. The seven signed
        // values include both page and page size.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(page);
        array_sort.add(PageCount);
        array_sort.add(state);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Same endpoint and parameters as getOrderNtOne; the two methods differ only in null
        // handling of uid and token.
        String string_url = KFWBaseUrl_GET + "api/notice/getOrdersNoticeList?providerid=" + uid + "&page=" + page + "&perpage=" + PageCount + "&state=" + state + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /***********************************************************************
     *                   个人中心  --------   设置界面
     ************************************************************************/

    /**
     * 编辑个人资料
     *
     * @param name
     * @param company
     * @param portrait
     * @return 修改参数
     */
    public RequestParams getEditInfo(String name, String company, String portrait,Activity activity_save) {

        // Profile edit sent as a POST body; a null name or company becomes "" before signing.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        if (name == null) {
            name = "";
        }

        if (company == null) {
            company = "";
        }

        // The avatar file is not among the signed values, so only the text fields and identity are
        // covered by the signature.
        array_sort.add(uid);
        array_sort.add(name);
        array_sort.add(company);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String string_sign = this.sortArray(array_sort);

        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        params.addBodyParameter("realname", name);
        params.addBodyParameter("company", company);
        // The avatar part is added only when a path is given; without it the request still carries
        // the signed text fields.
        if (portrait != null) {
            // The path is wrapped in a File, which makes the body a multipart upload for this
            // part.
            params.addBodyParameter("avatar", new File(portrait));
        }
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;
    }


    /**
     * 设置头像
     *
     * @param portrait 头像
     * @return 设置头像
     */
    public RequestParams getAvatar(String portrait,Activity activity_save) {

        // Avatar-only update; only identity values are signed.
        String uid =  KFWModel_user.getInstance().getString_uid(activity_save);
        String token =  KFWModel_user.getInstance().getString_token(activity_save);


        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        // The signature covers four values; the picture itself is not included.
        String string_sign = this.sortArray(array_sort);

        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        // With a null path the body has no avatar part and carries only the signed identity
        // fields.
        if (portrait != null) {
            params.addBodyParameter("avatar", new File(portrait));
        }
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;
    }


    /**
     * 意见反馈
     *
     * @param content 反馈内容
     * @return 提交参数
     */
    public RequestParams getFeedBack(String content,Activity activity_save) {

        // Feedback body; the content text is signed along with identity.
        String uid =  KFWModel_user.getInstance().getString_uid(activity_save);
        String token =  KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        // A null content value would make the sort in sortArray throw, since no null replacement
        // is made here.
        array_sort.add(uid);
        array_sort.add(content);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String string_sign = this.sortArray(array_sort);

        // Body fields match the five signed values plus the signature.
        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        params.addBodyParameter("content", content);
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;
    }


    /**
     * 上传图片
     *
     * @param flowstepid
     * @param ordersid
     * @param pic
     * @return  上传参数
     */
    public RequestParams uploadPic(String flowstepid, String ordersid, String pic,Activity activity_save) {
        // Picture upload for one step of an order, as a POST body.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);


        ArrayList<String> array_sort = new ArrayList<>();

        // The step id and order id are signed; the picture file is not.
        array_sort.add(uid);
        array_sort.add(flowstepid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String string_sign = this.sortArray(array_sort);

        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        params.addBodyParameter("flowstepid", flowstepid);
        params.addBodyParameter("ordersid", ordersid);
        // The path is always wrapped in a File; unlike getAvatar, there is no null check before
        // this.
        params.addBodyParameter("pic", new File(pic));
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;
    }


    /**
     * 上传步骤信息
     *
     * @param flowstepid
     * @param ordersid
     * @param keys
     * @param values
     * @param filePath
     * @param fileName
     * @return  上传参数
     */
    public RequestParams sendState(String flowstepid, String ordersid, ArrayList<String> keys,
                                   ArrayList<String> values, ArrayList<String> filePath,
                                   ArrayList<String> fileName,Activity activity_save) {

        // Body for saving one flow step; only identity, step id and order id are signed.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);


        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(flowstepid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        // The key, value and file lists joined below are not part of the signature.
        String string_sign = this.sortArray(array_sort);
        // Joins the list with "@#@#" before every element, so the result starts with the
        // separator; ["a", "b"] becomes "@#@#a@#@#b".
        String string_key = new String();
        if (keys != null && keys.size() != 0) {
            for (int t = 0; t < keys.size(); t++) {

                string_key = string_key + "@#@#" + keys.get(t);

            }
        } else {
            // A null or empty list gives "", so the field is still sent, just empty.
            string_key = "";
        }


        // Values use the same joining rule as keys, so the nth key and nth value sit in the same
        // position after splitting.
        String string_value = new String();
        if (values != null && values.size() != 0) {
            for (int f = 0; f < values.size(); f++) {

                string_value = string_value + "@#@#" + values.get(f);

            }
        } else {
            string_value = "";
        }

        // File titles are joined the same way, in the same order as the paths below.
        String string_filename = new String();
        if (fileName != null && fileName.size() != 0) {
            for (int x = 0; x < fileName.size(); x++) {

                string_filename = string_filename + "@#@#" + fileName.get(x);

            }
        } else {
            string_filename = "";
        }


        // File paths are sent as joined text, not as file parts; no File objects are attached in
        // this method.
        String string_filepath = new String();
        if (filePath != null && filePath.size() != 0) {
            for (int x = 0; x < filePath.size(); x++) {

                string_filepath = string_filepath + "@#@#" + filePath.get(x);

            }
        } else {
            string_filepath = "";
        }

        // All four joined strings are sent as plain body fields next to the signed identity
        // fields.
        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        params.addBodyParameter("flowstepid", flowstepid);
        params.addBodyParameter("ordersid", ordersid);
        params.addBodyParameter("keys", string_key);
        params.addBodyParameter("values", string_value);
        params.addBodyParameter("filetitles", string_filename);
        params.addBodyParameter("filepaths", string_filepath);
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;
    }

    /**
     * 上传步骤信息的地址（POST，参数见 sendState）
     *
     * @return   Url
     */
    public String sendStateUrl() {
        // POST address for the body built by sendState; it uses the POST base, which has the same
        // value as the GET base unless changed elsewhere.
        return KFWBaseUrl_POST + "api/orders/saveOrderState";
    }
    /**
     * 拒绝该订单
     *
     * @param orderid
     * @param type
     * @return   Url
     */
    public String rejectOrder(String orderid, String type,Activity activity_save) {
        // Refusal of an order; null uid and token become "" before signing.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        ArrayList<String> array_sort = new ArrayList<>();

        // Order id and refusal type are signed with identity.
        array_sort.add(uid);
        array_sort.add(orderid);
        array_sort.add(type);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // The order id goes in the query as "ordersid" and the type as "refusedtype".
        String string_url = KFWBaseUrl_GET + "api/orders/refuseService?providerid=" + uid + "&ordersid=" + orderid + "&refusedtype=" + type + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }

    /**
     * 更改服务状态
     *
     * @param canordersstate
     * @return   Url
     */
    public String updateState(String canordersstate,Context activity_save) {
        // Same URL and signing as getChangeServiceState, but it takes a Context and replaces null
        // uid and token with "".
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(canordersstate);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint updateCanOrdersState, the same endpoint getChangeServiceState uses.
        String string_url = KFWBaseUrl_GET + "api/provider/updateCanOrdersState?providerid=" + uid + "&canordersstate=" + canordersstate + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }


    /***********************************************************************
     *                   消息中心
     ************************************************************************/



    /**
     * 消息中心获取红点接口
     *
     * @return    Url
     */
    public String getUnreadCount( Activity activity_save) {
        // Unread-count request signed over identity only.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint selectUnreadCount under the provider group.
        String string_url = KFWBaseUrl_GET + "api/provider/selectUnreadCount?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return string_url;
    }

    /**
     * 获取订单推送列表
     *
     * @param page
     * @param state
     * @return    Url
     */
    public String getOrderNtOne(String page, String state,Activity activity_save) {
        // Order push list; the same endpoint and signed set as getOrderNotification.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(page);
        array_sort.add(PageCount);
        array_sort.add(state);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Sends page, perpage and state along with identity.
        String string_url = KFWBaseUrl_GET + "api/notice/getOrdersNoticeList?providerid=" + uid + "&page=" + page + "&perpage=" + PageCount + "&state=" + state
                + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return string_url;
    }


    /**
     * 获取订单消息列表
     *
     * @param page
     * @param state
     * @param fromid
     * @param fromtype
     * @return    Url
     */
    public String getOrderNtTwo(String page, String state, String fromid, String fromtype,Activity activity_save) {
        // Message list for one sender; uid and token are used as returned, with no null
        // replacement.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();


        // Nine signed values, including the sender id and sender type.
        array_sort.add(uid);
        array_sort.add(page);
        array_sort.add(PageCount);
        array_sort.add(fromid);
        array_sort.add(fromtype);
        array_sort.add(state);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // The query lists state before fromid, unlike the add order above; since the signature
        // sorts its input, this makes no difference.
        String string_url = KFWBaseUrl_GET + "api/notice/getOrdersPmList?providerid=" + uid + "&page=" + page + "&perpage=" + PageCount + "&state=" + state + "&fromid=" + fromid + "&fromtype=" + fromtype
                + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;


        return string_url;
    }

    /**
     * 获取系统消息列表
     *
     * @param page
     * @param state
     * @return  Url
     */
    public String getSystemNtOne(String page, String state,Activity activity_save) {
        // System notice list; signed like the order notice list.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(page);
        array_sort.add(PageCount);
        array_sort.add(state);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint getSystemNoticeList.
        String string_url = KFWBaseUrl_GET + "api/notice/getSystemNoticeList?providerid=" + uid + "&page=" + page + "&perpage=" + PageCount + "&state=" + state
                + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 获取消息类型未读状态
     *
     * @return   Url
     */
    public String getMessageType(Activity activity_save) {
        // Unread state per message type, signed over identity.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint selectUnreadType.
        String string_url = KFWBaseUrl_GET + "api/notice/selectUnreadType?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 标记单条消息已读
     *
     * @param id
     * @return   Url
     */
    public String getChangeRead(String id,Context activity_save) {
        // Marks one message read; it takes a Context and has no null replacement for uid or token.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);


        ArrayList<String> array_sort = new ArrayList<>();

        // The message id is signed and sent under the name "id".
        array_sort.add(uid);
        array_sort.add(id);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        String string_url = KFWBaseUrl_GET + "api/notice/markRead?providerid=" + uid + "&id=" + id + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 一键全部已读
     *
     * @param type
     * @return   Url
     */
    public String getallChangeRead(String type,Activity activity_save) {
        // Marks all messages of one type read, signed over uid, type, token and the fixed strings.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);


        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(type);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint markAllRead.
        String string_url = KFWBaseUrl_GET + "api/notice/markAllRead?providerid=" + uid + "&type=" + type + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 判断消息类型是否有未读消息
     *
     * @return  Url
     */
    public String getUnReadNumber(Activity activity_save) {
        // Checks whether each message type has unread items.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint selectUnreadTypeCount.
        String string_url = KFWBaseUrl_GET + "api/notice/selectUnreadTypeCount?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;


        return string_url;
    }


    /***********************************************************************
     *                   提交订单过程中的附加信息
     ************************************************************************/
    /**
     * 订单处理中提交备注信息
     *
     * @param ordersid
     * @param description
     * @param noticeuser
     * @param noticekfw
     * @return   Url
     */
    public String saveDescription(String ordersid, String description, String noticeuser, String noticekfw,Activity activity_save) {
        // Note submission during order handling, sent as GET.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        // The description is signed as raw text; only the URL below encodes it.
        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(description);
        array_sort.add(noticeuser);
        array_sort.add(noticekfw);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);


        String stringing_sign = this.sortArray(array_sort);
        // Only the description goes through Uri.encode, so spaces and non-ASCII text survive the
        // query. The notice flags are appended as given.
        String string_url = KFWBaseUrl_GET + "api/orders/saveAddNote?providerid=" + uid + "&ordersid=" + ordersid + "&description=" + Uri.encode(description) + "&noticeuser="
                + noticeuser + "&noticekfw=" + noticekfw + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;


        return string_url;
    }


    /**
     * 订单处理中提交附件信息
     *
     * @param ordersid
     * @param fileName
     * @param filePath
     * @return   上传参数
     */
    public RequestParams saveUppic(String ordersid, ArrayList<String> fileName, ArrayList<String> filePath,Activity activity_save) {

        // Attachment body for an order; only identity and the order id are signed.
        String uid = KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        ArrayList<String> array_sort = new ArrayList<>();

        array_sort.add(uid);
        array_sort.add(ordersid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String string_sign = this.sortArray(array_sort);

        // Titles are joined with a leading "@#@#" before each, the same scheme sendState uses; a
        // null or empty list gives "".
        String string_filename = new String();
        if (fileName != null && fileName.size() != 0) {
            for (int x = 0; x < fileName.size(); x++) {

                string_filename = string_filename + "@#@#" + fileName.get(x);

            }
        } else {
            string_filename = "";
        }


        // Paths are joined the same way and sent as text, in the same order as the titles.
        String string_filepath = new String();
        if (filePath != null && filePath.size() != 0) {
            for (int x = 0; x < filePath.size(); x++) {

                string_filepath = string_filepath + "@#@#" + filePath.get(x);

            }
        } else {
            string_filepath = "";
        }

        // The body has no file parts; it carries the joined strings and the signed fields.
        RequestParams params = new RequestParams();
        params.addBodyParameter("providerid", uid);
        params.addBodyParameter("ordersid", ordersid);
        params.addBodyParameter("filepaths", string_filepath);
        params.addBodyParameter("filetitles", string_filename);
        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);

        return params;

    }

    /**
     * 判断网络连接状态(连接为true)
     *
     * @param context
     * @return true 联网， false 未联网
     */
    public static boolean isConnected(Context context) {
        // Stays false when the context is null or there is no active network.
        boolean flag = false;
        if (context != null) {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is called twice; the second result is the one whose
            // availability is returned.
            if (manager.getActiveNetworkInfo() != null) {
                flag = manager.getActiveNetworkInfo().isAvailable();
            }
        }
        return flag;
    }


    // 网页链接
    public String getWebUrl(Context activity_save, String prestr, String orderId) {

        // Builds a link to a customer web page with no signature; the token is read but not placed
        // in the URL.
        String uid =  KFWModel_user.getInstance().getString_uid(activity_save);
        String token = KFWModel_user.getInstance().getString_token(activity_save);

        // A null uid becomes "", giving "providerid=" with an empty value.
        if(uid == null) {
            uid = "";
        }
        String url = KFWWebUrl + prestr + "?providerid=" + uid;
        // "-2" means no order, and the link then carries only providerid; any other value adds
        // orderid. A null orderId throws here.
        if (!orderId.equals("-2")) {
            url = KFWWebUrl + prestr + "?providerid=" + uid + "&orderid=" + orderId;
        }


        return url;
    }


    // 户外推广的意向/成交产品
    public String getMindUrl(Context context,int tab){


        // Product list for outdoor promotion, chosen by tab.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        // The signature covers identity only; tab is not sent.
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        String url = "";
        // Tab 1 selects consultProduct; every other tab, including 0, selects intentionProduct.
        if (tab != 1) {
            url = KFWBaseUrl_GET + "api/consult/intentionProduct?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                    + "&signature=" + stringing_sign;

        } else {

            url = KFWBaseUrl_GET + "api/consult/consultProduct?providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                    + "&signature=" + stringing_sign;
        }

        return url ;
    }


    // 客户列表
    public String getConsultUrl(Context context,String type,int stype,String keyword,int sharetype,String relateproductid,int page){

        // Customer list with filter, search, share type, product and page.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }


        // Integers are turned into strings with "" + n, so stype 3 is signed as "3", the same text
        // as in the query.
        array_sort.add(type);
        array_sort.add("" + stype);
        array_sort.add("" + sharetype);
        // The keyword is signed raw; a null keyword would make sorting throw.
        array_sort.add(keyword);
        array_sort.add(relateproductid);
        array_sort.add("" + page);
        array_sort.add(PageCount);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // Only the keyword is URL-encoded in the query; the signature was made over its raw form.
        String url = KFWBaseUrl_GET + "api/consult/workorders?providerid=" + uid + "&type=" + type + "&stype=" + stype + "&keyword="
                + Uri.encode(keyword) + "&sharetype=" + sharetype + "&relateproductid=" + relateproductid + "&page="
                + page + "&perpage=" + PageCount + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return url;

    }

    //获取新来电
    public String getConsulPhoneUrl(Context context, int stype, String keyword, int state, int stateobjecttype, String productid, int page) {
        // New call list; signed like getConHistoryUrl, with the same filter parameters.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Eleven values are signed, four of them converted from int.
        array_sort.add("" + stype);
        array_sort.add(keyword);
        array_sort.add("" + state);
        array_sort.add("" + stateobjecttype);
        array_sort.add(productid);
        array_sort.add("" + page);
        array_sort.add(PageCount);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // Unlike getConsultUrl, the keyword is appended here without encoding.
        String url = KFWBaseUrl_GET + "api/consult/newcall?providerid=" + uid + "&stype=" + stype + "&keyword=" + keyword + "&state=" + state + "&stateobjecttype=" + stateobjecttype + "&productid=" + productid + "&page=" + page + "&perpage=" + PageCount + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return url;
    }

    //咨询客户信息
    public String getConsulMsgUrl(Context context, int userid) {
        // Customer info lookup by customer id.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // The customer id is signed as its decimal text.
        array_sort.add("" + userid);
        array_sort.add(uid);

        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // Endpoint getUserInfo with userid and identity.
        String url = KFWBaseUrl_GET + "api/user/getUserInfo?providerid=" + uid + "&userid=" + userid  + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return url;
    }

    //保存修改资料参数
    public RequestParams setEditConsulMsgParams(Context context, KFWModelClients client) {
        // Body for saving a customer's details; uid and token are not replaced when null.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        // Six customer fields are signed; a null field from the client object would make sorting
        // throw.
        array_sort.add(""+client.getUserId());
        array_sort.add(client.getRealName());
        array_sort.add(client.getQq());
        array_sort.add(client.getWeixin());
        array_sort.add(client.getEmail());
        array_sort.add(client.getCompany());
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String string_sign = this.sortArray(array_sort);

        // Each signed customer field is sent under a lowercase name, with the user id as decimal
        // text.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", "" +client.getUserId());
        params.addBodyParameter("realname", client.getRealName());

        params.addBodyParameter("qq", client.getQq());
        params.addBodyParameter("weixin", client.getWeixin());
        params.addBodyParameter("email", client.getEmail());
        params.addBodyParameter("company", client.getCompany());

        params.addBodyParameter("providerid", uid);

        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);
        return params;
    }
    // 获取客户联系记录
    public String getadviceListOneUrl(Context context,int userid,int page,int tab) {
        // Contact or follow history for one customer; tab picks the endpoint and is not signed.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // The seven signed values are the same for both tabs.
        array_sort.add("" + userid);
        array_sort.add("" + page);
        array_sort.add(PageCount);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        String url = "";

        // Tab 0 selects usercall; any other value selects userFollow.
        if (tab == 0){
            //联系
            url = KFWBaseUrl_GET + "api/user/usercall?providerid=" + uid + "&userid=" + userid +  "&page=" + page + "&perpage=" + PageCount + "&token=" + token + "&platform=" + Model + "&version=" + Version
                    + "&signature=" + stringing_sign;
        }else {
            //关注
           url = KFWBaseUrl_GET + "api/user/userFollow?providerid=" + uid + "&userid=" + userid +  "&page=" + page + "&perpage=" + PageCount + "&token=" + token + "&platform=" + Model + "&version=" + Version
                    + "&signature=" + stringing_sign;
        }
        return url;
    }

    // 获取客户订单列表
    public String getadviceListTwoUrl(Context context,int userid,int page,int tab){
        // Order list for one customer; here tab is signed and sent as "paytype".
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Tab is signed as text, so the server sees the same value as the paytype parameter.
        array_sort.add("" + userid);
        array_sort.add("" + tab);
        array_sort.add("" + page);
        array_sort.add(PageCount);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint userOrders with paytype, paging and identity.
        String url = KFWBaseUrl_GET + "api/user/userOrders?providerid=" + uid + "&userid=" + userid + "&paytype="+tab + "&page=" + page + "&perpage=" + PageCount + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;


        return url;
    }

    // 获取联系记录
    public String getConHistoryUrl(Context context,int stype,String keyword,int state,int stateobjecttype,String productid,int page){
        // Contact history with the same filter set as getConsulPhoneUrl.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Eleven signed values; keyword and productid are signed as given.
        array_sort.add("" + stype);
        array_sort.add(keyword);
        array_sort.add(""+state);
        array_sort.add(""+stateobjecttype);
        array_sort.add(productid);
        array_sort.add("" + page);
        array_sort.add(PageCount);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Keyword and product id go into the query unencoded.
        String url = KFWBaseUrl_GET + "api/consult/history?providerid=" + uid + "&stype=" + stype+"&keyword="+keyword +  "&state=" + state  + "&stateobjecttype=" + stateobjecttype+"&productid="+productid +"&page=" + page + "&perpage=" + PageCount + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;


        return url;
    }

    // 联系客户--添加备注--产品信息
    public String getProductUrl(Context context){
        // Product list for the add-note screen, signed over identity.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint noteProduct.
        String url = KFWBaseUrl_GET + "api/consult/noteProduct?providerid=" + uid  + "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;

        return url;
    }

    // 编辑二--需要后台拿数据给前台
    public String getEditProductUrl(Context context,int workid,String tid){
        // Selected products for one work item; the work id is signed as text.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Signed values: work id, tid and identity.
        array_sort.add("" + workid);
        array_sort.add(tid);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);
        // Endpoint selectedProduct with workid and tid.
        String url = KFWBaseUrl_GET + "api/consult/selectedProduct?providerid=" + uid + "&workid=" + workid + "&tid=" + tid  +   "&token=" + token + "&platform=" + Model + "&version=" + Version + "&signature=" + stringing_sign;


        return url;
    }

    // 联系客户--添加备注提交参数
    public RequestParams getEditDataParams(Context context,int userid,int workid,String tid,int isfollow,String noticetime,String relateproduct,String note,int sendsms,String mobile){

        // Body for the contact note form; uid and token are replaced when null.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Thirteen signed values: nine form fields, with int fields converted by "" + n, plus
        // identity.
        array_sort.add("" + userid);
        array_sort.add(""+workid);
        array_sort.add(tid);
        array_sort.add(""+isfollow);
        array_sort.add(noticetime);
        array_sort.add(relateproduct);
        array_sort.add(note);
        array_sort.add(""+sendsms);
        array_sort.add(mobile);
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        // The body repeats every signed form field under its lowercase name, with ints sent as
        // decimal text.
        String string_sign = this.sortArray(array_sort);
        RequestParams params = new RequestParams();
        params.addBodyParameter("userid", ""+userid);
        params.addBodyParameter("workid", ""+workid);
        params.addBodyParameter("tid", tid);
        params.addBodyParameter("isfollow", ""+isfollow);
        params.addBodyParameter("noticetime", noticetime);
        params.addBodyParameter("relateproduct", relateproduct);

        params.addBodyParameter("note", note);
        params.addBodyParameter("sendsms", ""+sendsms);
        params.addBodyParameter("mobile", mobile);

        params.addBodyParameter("providerid", uid);

        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);
        return params;
    }

    //提交资料地址
    public String setEditConsulMsgUrl(int urlType) {
        // Returns the POST address for a given form: 1 saves customer info, 2 posts a follow-up
        // note, and any other number returns the bare POST base.
        String stringUrl = "";

        switch (urlType) {
            case 1:
                stringUrl = KFWBaseUrl_POST + "api/user/saveUserInfo";
                break;
            case 2:
                stringUrl = KFWBaseUrl_POST +"api/consult/noteFollow";
                break;
            default:
                stringUrl = KFWBaseUrl_POST;
                break;
        }

        return stringUrl;
    }

    //工单列表
    public String getClueListData(Context context, int tbIndex, int page) {
        // Work order list by tab and page.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Signed values: uid, tab, page, page size and the rest of the identity set.
        array_sort.add(uid);

        array_sort.add(""+tbIndex);
        array_sort.add(""+page);
        array_sort.add(PageCount);

        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // Uses "tab", "currentPage" and "perPage" as query names, unlike the "page" and "perpage"
        // used elsewhere.
        String url = KFWBaseUrl_GET + "api/consult/getWorkOrdersList?providerid=" + uid + "&tab=" + tbIndex + "&currentPage=" + page + "&perPage=" + PageCount +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return url;
    }

    //工单详情
    public  String getClueDetailData(Context context, String workId){
        // Work order detail by id.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Only the work order id is added to the identity values for signing.
        array_sort.add(workId);
        array_sort.add(uid);

        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // The id is sent as "workordersid".
        String url = KFWBaseUrl_GET + "api/consult/workOrdersDetail?workordersid=" + workId + "&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return url;
    }

    //============================================================Follow================================================
    //工单-新接入操作：1接受，2联系客户，3跟进，4不跟进
    public String getFollowOperation(Context context, int operationType, String workId) {

        // Action on a new work order; per the doc, 1 accepts, 2 contacts the customer, 3 follows
        // up, 4 declines to follow up.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // The signature does not include the operation, so all four endpoints get the same
        // signature for the same work order.
        array_sort.add(workId);
        array_sort.add(uid);

        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        String url = "";
        // Each case changes only the endpoint path; an operation outside 1 to 4 returns "".
        switch (operationType) {
            case 1:
                url = KFWBaseUrl_GET + "api/consult/acceptance?workordersid=" + workId + "&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                        + "&signature=" + stringing_sign;
                break;
            case 2:
                url = KFWBaseUrl_GET + "api/consult/callUser?workordersid=" + workId + "&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                        + "&signature=" + stringing_sign;
                break;
            case 3:
                url = KFWBaseUrl_GET + "api/consult/confirmFollow?workordersid=" + workId + "&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                        + "&signature=" + stringing_sign;
                break;
            case 4:
                url = KFWBaseUrl_GET + "api/consult/notFollow?workordersid=" + workId + "&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                        + "&signature=" + stringing_sign;
                break;
        }
        return url;
    }

    //工单--拒绝--/退回：1拒绝，2退回
    public String getRefuseOperation(Context context,int operationType, String workId,int reasonId,String reasonContent) {

        // Refuse (1) or return (2) a work order with a reason id and text.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }

        // The reason text is signed raw and the reason id as decimal text.
        array_sort.add(workId);
        array_sort.add("" + reasonId);
        array_sort.add(reasonContent);
        array_sort.add(uid);

        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        String url = "";
        // Both cases send the same parameters, with the reason text URL-encoded; any other
        // operation returns "".
        switch (operationType) {
            case 1:
                url = KFWBaseUrl_GET + "api/consult/refuse?workordersid=" + workId + "&reasonId=" + reasonId  + "&reasonContent="+Uri.encode(reasonContent) +"&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                        + "&signature=" + stringing_sign;
                break;
            case 2:
                url = KFWBaseUrl_GET + "api/consult/returnWorkorder?workordersid=" + workId + "&reasonId=" + reasonId  + "&reasonContent="+Uri.encode(reasonContent) +"&providerid=" + uid  +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                        + "&signature=" + stringing_sign;

                break;
        }
        return url;
    }

    //工单拒绝/退回详情界面
    public String getRefuseReasons(Context context){
        // List of reasons for refusing or returning, signed over identity.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);

        // The path is followed by "?&" before providerid.
        String url = KFWBaseUrl_GET + "api/consult/returnReason?&providerid=" + uid   +  "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return url;

    }

    //工单拒绝/退回详情--选择理由
    public String getRefuseDetail(Context context){
        // Reason details for the refuse and return screen, signed over identity.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);
        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        array_sort.add(uid);

        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        String stringing_sign = this.sortArray(array_sort);


        // Endpoint refuseDetail, with the same query shape as returnReason.
        String url = KFWBaseUrl_GET + "api/consult/refuseDetail?&providerid=" + uid + "&token=" + token + "&platform=" + Model + "&version=" + Version
                + "&signature=" + stringing_sign;

        return url;

    }

    //工单跟进备注提交参数
    public  RequestParams postClueAddNoteParams(Context context, String workId, String note, String sms){

        // Body for a follow-up note on a work order; smsed carries the sms flag as a string.
        String uid =  KFWModel_user.getInstance().getString_uid(context);
        String token = KFWModel_user.getInstance().getString_token(context);

        ArrayList<String> array_sort = new ArrayList<>();
        if (token == null) {
            token = "";
        }
        if (uid == null) {
            uid = "";
        }
        // Note, work id and sms flag are signed with identity; a null note would make sorting
        // throw.
        array_sort.add(note);
        array_sort.add(workId);
        array_sort.add(sms);

        array_sort.add(uid);
        array_sort.add(token);
        array_sort.add(Model);
        array_sort.add(Version);

        // Body names differ from the argument names: workId is sent as "workordersid" and sms as
        // "smsed".
        String string_sign = this.sortArray(array_sort);
        RequestParams params = new RequestParams();
        params.addBodyParameter("note", note);
        params.addBodyParameter("workordersid", workId);
        params.addBodyParameter("smsed", sms);

        params.addBodyParameter("providerid", uid);

        params.addBodyParameter("token", token);
        params.addBodyParameter("version", Version);
        params.addBodyParameter("platform", Model);
        params.addBodyParameter("signature", string_sign);
        return params;
    }

    //工单详情--跟进记录--添加备注接口
    public String postClueAddNoteUrl() {

        // Address to POST the body from postClueAddNoteParams; the path is appended to the GET
        // base.
        String newUrl = KFWBaseUrl_GET +  "/api/consult/remarks";
        return newUrl;
    }

}
