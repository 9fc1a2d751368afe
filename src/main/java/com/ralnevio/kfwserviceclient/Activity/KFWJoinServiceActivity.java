/*
 * Opens a full-screen WebView whose title and address depend on the type extra. join loads
 * KFWNetworkCenter.Join_ServiceUrl, and info builds a customer info address on KFWBaseUrl_POST,
 * using the providerid and ordersid extras as query parameters. Links tapped in the page load in
 * the same WebView, and the back bar closes the activity.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.R;
import com.umeng.message.PushAgent;

public class KFWJoinServiceActivity extends Activity {
    private TextView text_web_title;
    private String type = "";
    private String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_service);

        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();	//推送

        text_web_title = (TextView) findViewById(R.id.text_web_title);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras and type must be present; a type other than join or info leaves the title and
        // url at their initial values.
        type = bundle.getString("type");

        KFWNetworkCenter.getInstance();
        if (type.equals("join")){
            text_web_title.setText("服务者加盟");
            url = KFWNetworkCenter.Join_ServiceUrl;
        }else if (type.equals("info")) {
            text_web_title.setText("客户信息");
            url = KFWNetworkCenter.KFWBaseUrl_POST + "api/customer/customerinfo?";
            String ordersid = bundle.getString("ordersid");
            String providerid = bundle.getString("providerid");
            url += "providerid="+providerid+"&ordersid="+ordersid;
        }
        WebView web = (WebView) findViewById(R.id.join_web);
        web.loadUrl(url);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient(){  //优先使用webView打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        LinearLayout back = (LinearLayout) findViewById(R.id.back_join);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
