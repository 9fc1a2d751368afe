/*
 * Shared constants: push builder ids checked by the application's push handlers, fully qualified
 * activity names compared with the top running activity, and Handler message codes sent to
 * screens.
 */
package com.ralnevio.kfwserviceclient.Base;

/*
项目需要加载的字符串的常量
 */
public final class KFWConstant {

    public static final int MSG_ID = 2;
    public static final int MSG_ID_CF = 3;
    public static String CLUEACTIVITYNAME = "com.ralnevio.kfwserviceclient.Activity.dispatch.KFWConfirmActivity";
    public static String CLUEACTIVITYDETAIL = "com.ralnevio.kfwserviceclient.Activity.dispatch.KFWClueDetailActivity";
    public static String CLUEACTIVITYREFUSE = "com.ralnevio.kfwserviceclient.Activity.dispatch.KFWClueRefuseActivity";
    public static String LOGINPAGE = "com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity";
    public static int PUSH_MAIN_CLUEACTIVITY = 1001;
    public static int DOWN_PROGRESS_FINISH = 1002;

}
