package com.ralnevio.kfwserviceclient.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnevio.kfwserviceclient.Fragment.KFWConsultFragment;
import com.ralnevio.kfwserviceclient.Fragment.KFWMessageFragment;
import com.ralnevio.kfwserviceclient.Fragment.KFWOrderFragment;
import com.ralnevio.kfwserviceclient.Fragment.KFWPersonalFragment;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWReplyCallBack;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 主页：订单、咨询、消息、个人四个标签。
 * 没有保存的 token 时打开登录页并结束自己（与旧主页 KFWMainActivity 相同）。
 * 附加参数 fragmentType：1 咨询（isClue、clueType），2 消息（xiaoXiType），3 个人，无则订单。
 * 每次回到主页从服务器取上下班状态（订单页的开关跟随）与未读消息（消息标签的红点）。
 */
public class KFWHomeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * These indexes must match the order of tabs and fragments and the "tab" + index tags.
     * Reordering them breaks tab clicks and page restoring.
     */
    public static final int TAB_ORDER = 0;
    public static final int TAB_CONSULT = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_PERSONAL = 3;

    /** 消息标签上的未读红点 */
    public static ImageView unread_imageView;

    /** 上下班状态："2" 上班，"1" 下班；订单页的开关读写它，再调 changeState */
    public String switchState = "2";
    /** 订单页切换开关时置 0 */
    public int numselect;

    @ViewInject(R.id.home_tab_order)
    private TextView textView_order;
    @ViewInject(R.id.home_tab_consult)
    private TextView textView_consult;
    @ViewInject(R.id.home_tab_message)
    private TextView textView_message;
    @ViewInject(R.id.home_tab_personal)
    private TextView textView_personal;

    private TextView[] tabs;
    private Fragment[] fragments = new Fragment[4];
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = KFWModel_user.getInstance().getString_token(this);
        // Without a token, finish before setContentView. tabs then stays null, which onNewIntent
        // and onResume check to skip their work.
        if (token == null) {
            Intent intent = new Intent();
            intent.setClass(this, KFWLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        ViewUtils.inject(this);
        // Static, so it points at the view of the most recently created home page.
        unread_imageView = (ImageView) findViewById(R.id.home_unread);
        KFWActivityCenter.getInstance().setMain_activity(this);
        // Order must match TAB_ORDER to TAB_PERSONAL, because onClick uses the array index as the
        // tab index.
        tabs = new TextView[]{textView_order, textView_consult, textView_message, textView_personal};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // 重建时（如旋转屏幕）恢复的标签页面接着用，不再另建一份叠在上面
        for (int i = 0; i < fragments.length; i++) {
            // Returns null when nothing was restored, and showTab then creates the page.
            fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest extras.
        setIntent(intent);
        if (tabs != null) {
            readIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (tabs != null) {
            // Runs on every return to this page, so the on-duty switch and the unread dot follow
            // the server.
            getUnreadCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 咨询页的筛选由本页面打开（requestCode 100），结果交给咨询页
        if (requestCode == 100 && fragments[TAB_CONSULT] != null) {
            fragments[TAB_CONSULT].onActivityResult(requestCode, resultCode, data);
        }
    }

    /** 按附加参数打开对应标签 */
    private void readIntent(Intent intent) {
        // A missing fragmentType is 0 and falls to the default branch.
        int fragmentType = intent.getIntExtra("fragmentType", 0);
        Bundle args = new Bundle();
        switch (fragmentType) {
            case 1:
                // Non-null args force the consult page to be rebuilt even if it is showing, so new
                // clue extras reach it.
                args.putBoolean("isClue", true);
                args.putInt("clueType", intent.getIntExtra("clueType", 0));
                showTab(TAB_CONSULT, args);
                break;
            case 2:
                args.putInt("xiaoXiType", intent.getIntExtra("xiaoXiType", 0));
                showTab(TAB_MESSAGE, args);
                break;
            case 3:
                showTab(TAB_PERSONAL, null);
                break;
            default:
                // currentTab is -1 only before the first showTab. Later intents without a type
                // keep the current tab.
                showTab(currentTab < 0 ? TAB_ORDER : currentTab, null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i, null);
            }
        }
    }

    /** 显示第 index 个标签；带参数时重新建立该标签的页面 */
    private void showTab(int index, Bundle args) {
        // A repeated tap on the current tab stops here. Calls with args always continue.
        if (index == currentTab && args == null) {
            return;     // 已在显示
        }
        // 各标签页面建立后一直留在主页上（只隐藏），未回来的请求仍能交给它
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A replaced page is removed and its successor added in the same transaction, under the
        // same tag, so each tag has one page.
        if (fragments[index] == null || args != null) {
            if (fragments[index] != null) {
                transaction.remove(fragments[index]);
            }
            fragments[index] = createFragment(index, args);
            transaction.add(R.id.home_content, fragments[index], "tab" + index);
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
            if (fragments[i] != null) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        currentTab = index;
        // Allows commits after state is saved, for example from onNewIntent. Such a change may be
        // lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /** 建立标签页面，在显示之前交给它本页面 */
    private Fragment createFragment(int index, Bundle args) {
        // Only indexes 0 to 3 produce a page. Callers pass only the TAB_ constants.
        Fragment fragment = null;
        switch (index) {
            case TAB_ORDER:
                KFWOrderFragment order = new KFWOrderFragment();
                order.setActivityContext(this);
                fragment = order;
                break;
            case TAB_CONSULT:
                KFWConsultFragment consult = new KFWConsultFragment();
                consult.setActivityContext(this);
                fragment = consult;
                break;
            case TAB_MESSAGE:
                KFWMessageFragment messageFragment = new KFWMessageFragment();
                messageFragment.setActivityContext(this);
                fragment = messageFragment;
                break;
            case TAB_PERSONAL:
                KFWPersonalFragment personal = new KFWPersonalFragment();
                personal.setActivityContext(this);
                fragment = personal;
                break;
            default:
                break;
        }
        if (fragment != null && args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * 上下班状态与未读消息：canordersstate "1" 下班，其它上班；unreadcount 非 "0" 时显示红点
     */
    private void getUnreadCount() {
        String string_url = KFWNetworkCenter.getInstance().getUnreadCount(this);
        KFWNetworkCenter.getInstance().getUtils().send(HttpRequest.HttpMethod.GET, string_url, new KFWReplyCallBack(this) {
            @Override
            public void onOk(JSONObject jsonObject) throws Exception {
                JSONObject data = jsonObject.getJSONObject("data");
                // Any value other than "1", including unexpected ones, counts as on duty ("2").
                String state = data.getString("canordersstate").equals("1") ? "1" : "2";
                // showState runs only when the state changes, so returning to the page does not
                // repeat the toast.
                if (!state.equals(switchState)) {
                    switchState = state;
                    showState();
                }
                // Any value other than the string "0", such as "3", shows the dot.
                unread_imageView.setVisibility(data.getString("unreadcount").equals("0") ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * 把 switchState 发给服务器（订单页的开关已先改好它），成功后提示上下班
     */
    public void changeState() {
        // switchState has already been changed by the order page's switch. The toast appears only
        // in onOk.
        String string_url = KFWNetworkCenter.getInstance().updateState(switchState, this);
        KFWNetworkCenter.getInstance().getUtils().send(HttpRequest.HttpMethod.GET, string_url, new KFWReplyCallBack(this) {
            @Override
            public void onOk(JSONObject jsonObject) {
                showState();
            }
        });
    }

    /** 订单页的开关跟随 switchState，并提示上班或下班 */
    private void showState() {
        boolean on = switchState.equals("2");
        KFWOrderFragment order = (KFWOrderFragment) fragments[TAB_ORDER];
        // The order page or its views may not exist yet. In that case only the toast is shown, and
        // the switch picks up switchState when it is built.
        if (order != null && order.order_switch_button != null) {
            order.order_switch_button.setChecked(on);
            order.order_swtich_text.setText(on ? "上班" : "下班");
        }
        new ToastView_custom(this).showCustom(this, getResources().getDrawable(on ? R.drawable.state_on : R.drawable.state_off),
                getString(on ? R.string.state_on : R.string.state_off));
    }
}
