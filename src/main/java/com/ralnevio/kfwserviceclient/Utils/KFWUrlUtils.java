/*
 * Maps a page index to a page key and asks KFWNetworkCenter for the matching web URL, passing
 * along the order id.
 */
package com.ralnevio.kfwserviceclient.Utils;

import android.content.Context;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;

/**
 * 设置接口的工具类
 */

public class KFWUrlUtils {

    /**
     * 网页类
     */
    public static String getWebUrl(Context context,int index,String orderId){
        KFWNetworkCenter instance = KFWNetworkCenter.getInstance();
        String url = "";
        // Only indexes 0, 1 and 2 choose a key; any other index matches no case and returns the
        // empty string set above.
        switch(index){
            case 0 :
                url = instance.getWebUrl(context, "myprofile",orderId);
                break;
            case 1 :
                url = instance.getWebUrl(context, "capability",orderId);
                break;
            case 2 :
                url = instance.getWebUrl(context, "orderinfo",orderId);
                break;
        }
        return url;
    }
}
