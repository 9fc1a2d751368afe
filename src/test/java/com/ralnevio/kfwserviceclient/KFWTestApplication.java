/*
 * Replaces onTerminate so it only stops KFWClueBellService, without calling the superclass
 * version.
 */
package com.ralnevio.kfwserviceclient;

import com.ralnevio.kfwserviceclient.Base.KFWClientApplication;

/**
 * 测试与启动用的应用：就是 KFWClientApplication，只是 Robolectric 在每个测试结束时调用的
 * onTerminate 不结束进程（它在设备上从不运行，这里会调用 System.exit 结束测试进程）。
 */
public class KFWTestApplication extends KFWClientApplication {

    @Override
    public void onTerminate() {
        stopService(new android.content.Intent(this, com.ralnevio.kfwserviceclient.service.KFWClueBellService.class));
    }
}
