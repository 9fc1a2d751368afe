/*
 * Shows one of the web pages selected by the integer "urlId" extra, which defaults to 0 when
 * absent. The title comes from KFWViewUtils.showTitle and the URL from KFWUrlUtils.getWebUrl, both
 * keyed by the same id.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWUrlUtils;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;
import com.umeng.message.PushAgent;

/**
 * 网页：我的资料（urlId 0）、我的服务能力（urlId 1）
 */
public class KFWMyFinanceActivity extends Activity {

    @ViewInject(R.id.back_join)
    private LinearLayout back_finance;//返回按钮
    @ViewInject(R.id.text_web_title)
    private TextView textView_title;//标题
    @ViewInject(R.id.join_web)
    private WebView web_finance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_service);
        PushAgent.getInstance(this).onAppStart();//友盟推送
        ViewUtils.inject(this);

        int urlId = getIntent().getIntExtra("urlId", 0);
        textView_title.setText(KFWViewUtils.showTitle(urlId));
        // JavaScript is turned on before the first loadUrl so the page's scripts run from the
        // start.
        web_finance.getSettings().setJavaScriptEnabled(true);
        web_finance.setWebViewClient(new WebViewClient() {  //优先使用webView打开链接
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps every navigation
                // inside this WebView instead of handing it to an outside browser.
                view.loadUrl(url);
                return true;
            }
        });
        web_finance.loadUrl(KFWUrlUtils.getWebUrl(this, urlId, "-2"));   // "-2"：没有订单号

        back_finance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
