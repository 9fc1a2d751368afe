package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;

/**
 * 占位（photos 分支）：KFWPictureSelectActivity 编译需要此类；合并时由订单详情区域的同名类替换。
 */
public class KFWSendMessageActivity extends Activity {
}
