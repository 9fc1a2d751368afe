/*
 * Shows a confirmation after a clue has been followed up or deferred, and offers a jump to that
 * clue's detail screen. The "successType" extra decides both the message and which tab the detail
 * screen opens on: 3 gives the follow-up case, any other value the deferred case. The "workId"
 * extra is passed through to the detail screen unchanged.
 */
package com.ralnevio.kfwserviceclient.Activity.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

public class KFWClueFollowActivity extends Activity implements View.OnClickListener {
    private String workId = "";
    /**
     * Bundle.getInt returns 0 when the extra is absent, so a missing value takes the non-3 branch
     * in both initView and onClick.
     */
    private int successType = 0;
    @ViewInject(R.id.back_clueFollow)
    private LinearLayout back_clueFollow;
    @ViewInject(R.id.dis_followLook)
    private TextView dis_followLook;
    @ViewInject(R.id.tv_cfollw_text)
    private TextView tv_cfollw_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cluefollow);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        workId = bundle.getString("workId");
        successType = bundle.getInt("successType");
        initView();
    }

    private void initView() {
        ViewUtils.inject(this);
        back_clueFollow.setOnClickListener(this);
        dis_followLook.setOnClickListener(this);
        if (successType == 3) {
            tv_cfollw_text.setText("跟进成功");
        } else {
            tv_cfollw_text.setText("暂不跟进成功");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_clueFollow:
                finish();
                break;
            case R.id.dis_followLook:
                Intent intent = new Intent(KFWClueFollowActivity.this, KFWClueDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("workId", workId);
                // Tab index 1 goes with successType 3 and 2 with anything else; for example,
                // successType 0 opens tab 2.
                if (successType == 3) {
                    bundle.putInt("tableIndex", 1);
                } else {
                    bundle.putInt("tableIndex", 2);
                }
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing right after starting the detail screen keeps this confirmation out of
                // the back stack, so pressing Back on the detail screen skips it.
                finish();
                break;
        }
    }
}
