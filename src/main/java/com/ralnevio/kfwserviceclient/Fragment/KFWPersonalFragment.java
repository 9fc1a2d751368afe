/*
 * Shows the profile page with order counts, rating, income, balance and avatar, and routes taps to
 * the profile editor and the settings screen. onCreateView injects the views, keeps the host
 * activity and binds a list adapter to array_list. Each onResume calls getInfoFromNetwork, whose
 * GET reply is handled by its code: code 1 stores model_serviceInfo and reloadInfo draws it with
 * animated numbers. The avatar tap is decided by the loaded authentication code, and a result from
 * the settings screen can log the user out and return to login. Hint dialogs close themselves
 * after a delay through AutoCloseDialog.
 */
package com.ralnevio.kfwserviceclient.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.Activity.KFWEditInfoActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWLoginActivity;
import com.ralnevio.kfwserviceclient.Activity.KFWSystemSetActivity;
import com.ralnevio.kfwserviceclient.Adapter.KFWAdapter_pcList;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.CircularImage;
import com.ralnevio.kfwserviceclient.Lib.KFWJsonToData;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.RiseNumberTextView;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_serviceInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_user;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 功能：个人主页
 */
public class KFWPersonalFragment extends Fragment implements View.OnClickListener
{
	@ViewInject(R.id.pc_back)
	private ImageView pc_back;//返回按钮
	
	// 活动上下文
	private KFWHomeActivity activity_self;
	
	@ViewInject(R.id.pc_jiedannum)
	private RiseNumberTextView pc_jiedannum;//总接单数量
	@ViewInject(R.id.pc_serviceNum)
	private RiseNumberTextView pc_serviceNum;//服务中数量
	@ViewInject(R.id.pc_leiji)
	private RiseNumberTextView tx_leiji;//累计收入
	@ViewInject(R.id.pc_tixian)
	private RiseNumberTextView tx_tixian;//可提现金额
	@ViewInject(R.id.pc_haoping)
	private RiseNumberTextView tx_hp;//好评率
	@ViewInject(R.id.pic_Auditing)
    private TextView pic_Auditing;//头像审核状态提示
	
	@ViewInject(R.id.person_setting_button)
	private ImageButton person_setting_button;
	@ViewInject(R.id.pc_set)
	private ImageView pc_set;
	@ViewInject(R.id.person_name)
	private TextView tx_name;//姓名
	@ViewInject(R.id.pc_ordernumber)
	private TextView tx_onumber;//订单数量
	@ViewInject(R.id.pc_rate)
	private RatingBar rt_rate;//评价星级
	@ViewInject(R.id.pc_service)
	private TextView tx_os;//服务中数量
	@ViewInject(R.id.pc_header)
	private CircularImage pc_header;//头像点击
	
	

	@ViewInject(R.id.person_list)
	private ListView person_list;
	
	/**
	 * After a successful load it holds exactly one entry, the same model as model_serviceInfo,
	 * which the avatar tap sends to the editor.
	 */
	private ArrayList<KFWModel_serviceInfo> array_list;
	private KFWAdapter_pcList adapter_pcList;
	
	@ViewInject(R.id.person_edit_line)
	private LinearLayout person_edit_line;
	
	//模型，数据获取保存
	private KFWModel_serviceInfo model_serviceInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.personal_fragment, container, false);
        ViewUtils.inject(this, rootView);
        // A fragment restored with its screen (e.g. after a rotation) was never handed the
        // activity, so it takes its host.
        if (activity_self == null) {
            activity_self = (KFWHomeActivity) getActivity();
        }

        array_list = new ArrayList<>();
        // The adapter is backed by the same array_list, so replacing its contents in
        // getInfoFromNetwork changes what the list shows.
        adapter_pcList = new KFWAdapter_pcList(getActivity(), R.layout.personal_fragment, array_list);
        person_list.setAdapter(adapter_pcList);

        // 初始化控件
        initView();
        return rootView;
    }

    /**
     * set HostActivity
     */
    public void setActivityContext(KFWHomeActivity activity)
    {
        // A value set here before onCreateView is kept, because onCreateView fills activity_self
        // only while it is still null.
        activity_self = activity;
    }

    /**
     * initview
     */
    private void initView()
    {
        pc_header.setOnClickListener(this);
        person_setting_button.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.pc_header:
                // Connectivity is checked first, so with no network the tap only shows the error
                // toast, even when a profile is loaded.
                if(!KFWNetworkCenter.isConnected(getActivity()))
                {
                    ToastView_custom toast = new ToastView_custom(getActivity());
                    toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error ), "连接失败,请重试或检查网络");
                }
                else if (model_serviceInfo != null)
                {
                    // The authentication codes are handled as follows: "1" opens the profile
                    // editor, "2" means other data is under review, and "3" means the avatar is
                    // under review. Any other value does nothing. model_serviceInfo is set only by
                    // a successful load; before one, the tap does nothing.
                    if (model_serviceInfo.getAuthentication().equals("1"))// 去完善资料
                    {
                        Intent intent = new Intent();
                        intent.setClass(activity_self, KFWEditInfoActivity.class);
                        Bundle bundle = new Bundle();
                        if(array_list.size() != 0)
                        {
                            bundle.putSerializable("user", array_list.get(0));
                        }
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else if (model_serviceInfo.getAuthentication().equals("2"))
                    {
                        showHintDialog("有资料正在审核中，暂时无法修改头像，请等待审核结果出来之后再修改");
                    }
                    else if (model_serviceInfo.getAuthentication().equals("3"))
                    {
                    	showHintDialog("头像正在审核中，请等待审核结果");
                    }
                }
                break;
            case R.id.person_setting_button:
            	Intent intent = new Intent();
                intent.setClass(getActivity(), KFWSystemSetActivity.class);
                // Request code 990 is matched in onActivityResult below.
                startActivityForResult(intent, 990);
            	break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 设置页返回 100（退出登录、修改密码、更换手机号）：清除保存的用户，重新登录
        if (requestCode == 990 && resultCode == 100)
        {
            // Any other request or result code is ignored.
            KFWModel_user.getInstance().loginOut(getActivity());
            startActivity(new Intent(getActivity(), KFWLoginActivity.class));
            getActivity().finish();
        }
    }

    /**
     * 提示对话框
     */
    private void showHintDialog(String msg)
    {
        // The dialog has a title and message but no buttons; AutoCloseDialog shows it and closes
        // it after 2500 ms.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage(msg).create();
        new AutoCloseDialog(dialog).show(2500);
    }

    /**
     * 从网络获取用户信息
     */
    public void getInfoFromNetwork()
    {
        // Without a connection only the toast is shown; no request is made and the page keeps its
        // previous values.
        if(!KFWNetworkCenter.isConnected(getActivity()))
        {
            ToastView_custom toast = new ToastView_custom(getActivity());
            toast.showCustom(getActivity(), getResources().getDrawable(R.drawable.error ), "连接失败,请重试或检查网络");
        }
        else
        {
            // 进度条对话框
            final ProgressDialog proDialog = ProgressDialog.show(activity_self, "", "获取中，请稍候...");
            // 生成请求的url地址
            KFWNetworkCenter manager = KFWNetworkCenter.getInstance();
            String string_url = KFWNetworkCenter.getInstance().getPersonInfo(activity_self);
            System.out.println(string_url);
            HttpUtils http = manager.getUtils();
            http.send(HttpRequest.HttpMethod.GET, string_url, new RequestCallBack<Object>()
            {
                @Override
                public void onLoading(long total, long current, boolean isUploading)
                {

                }

                @Override
                public void onSuccess(ResponseInfo<Object> objectResponseInfo)
                {
                    try
                    {
                        proDialog.dismiss();
                        // The body must be a JSON object with "code" and "msg"; a missing key, a
                        // non-numeric code or any exception thrown inside reloadInfo lands in the
                        // catch below, which only prints it. For example, "1" loads the data, "11"
                        // goes to the token-expiry handling, and "0" shows msg in a toast.
                        JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                        String string_code = jsonObject.getString("code");
                        String string_msg = jsonObject.getString("msg");
                        switch (Integer.parseInt(string_code))
                        {
                            case 1:
                                model_serviceInfo = KFWJsonToData.getServiceInfoWithJsonString(jsonObject.getJSONObject("data"));
                                // Clearing before adding keeps the list at one entry however many
                                // times the page resumes.
                                array_list.clear();
                                array_list.add(model_serviceInfo);
                                reloadInfo();
                                break;
                            case 11://token过期
                            	KFWTools.tokenInvalid(activity_self);
                                break;
                            default:
                                ToastView_custom toast = new ToastView_custom(activity_self);
                                toast.showCustom(activity_self, activity_self.getResources().getDrawable(R.drawable.error ), string_msg);
                                break;
                        }

                    }catch(Exception e)
                    {
                        proDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s)
                {
                    proDialog.dismiss();
                    ToastView_custom toast = new ToastView_custom(activity_self);
                    // The reply may come after the fragment has left its activity, so the
                    // resources are read from the activity.
                    toast.showCustom(activity_self, activity_self.getResources().getDrawable(R.drawable.error ), "连接失败,请重试或检查网络");
                }
            });
        }
    }

    // 更新数据
    private void reloadInfo()
    {
        // Several model strings are parsed as numbers below, so a non-numeric value throws there
        // and stops the update, leaving the views set before it updated.
        tx_name.setText(model_serviceInfo.getRealname());
        tx_onumber.setText(model_serviceInfo.getOrdersnum());
        tx_os.setText(model_serviceInfo.getInserviceordersnum());
        // For example, an assesslevel of "4.5" becomes a 4.5-star rating.
        rt_rate.setRating(Float.valueOf(model_serviceInfo.getAssesslevel()));
        // 处理头像问题
        BitmapUtils bitmapUtils = new BitmapUtils(activity_self);
        bitmapUtils.configDefaultLoadingImage(R.drawable.ed_portrait);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ed_portrait);
        bitmapUtils.display(pc_header, model_serviceInfo.getAvatar());
        // 接单总数
        addTextNum(pc_jiedannum, Integer.parseInt(model_serviceInfo.getOrdersnum()));
        // 服务中数量
        addTextNum(pc_serviceNum, Integer.parseInt(model_serviceInfo.getInserviceordersnum()));
        //累计收入、可提现金额
        String income = model_serviceInfo.getIncome();
        String balance = model_serviceInfo.getBalance();
        // For example, an income of "1234.50" parses to 1234.5f and is animated as a float;
        // balance is handled the same way.
        float incomeValue = Float.parseFloat(income);
        float balanceValue = Float.parseFloat(balance);   
        addTextNumFloat(tx_leiji,incomeValue);
        addTextNumFloat(tx_tixian,balanceValue);
        // 好评率
        addTextNum(tx_hp, Integer.parseInt(model_serviceInfo.getGoodrate()));
        // 审核
        if(model_serviceInfo.getAuthentication().equals("3"))
        {
        	pic_Auditing.setText("头像审核中......");
        }
        else
        {
        	pic_Auditing.setText("");
        }
    }
    /**
     * 设置数字增长，整数
     */
    private void addTextNum(RiseNumberTextView v_num, int integer)
    {
        // Sets the target and a 2000 ms duration, then starts; the end listener registered after
        // start does nothing.
        v_num.withNumber(integer);
        v_num.setDuration(2000);
        v_num.start();
        v_num.setOnEnd(new RiseNumberTextView.EndListener() {
            @Override
            public void onEndFinish()
            {

            }
        });
    }
    
    /**
     * 设置数字增长，小数
     */
    private void addTextNumFloat(RiseNumberTextView v_num, Float number)
    {
    	// Same steps as addTextNum, with the float unboxed for a decimal target.
    	v_num.withNumber(number.floatValue());
        v_num.setDuration(2000);
        v_num.start();
        v_num.setOnEnd(new RiseNumberTextView.EndListener() {
            @Override
            public void onEndFinish()
            {
            }
        });
    }
    

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including the return from the editor or settings, so the page
        // reloads each time it comes back.
        getInfoFromNetwork();
    }

    // 定时dialog
    public class AutoCloseDialog {
        /**
         * Each AutoCloseDialog creates its own single-thread executor, so every hint dialog gets a
         * separate scheduler thread.
         */
        private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        private AlertDialog dialog;

        public AutoCloseDialog(AlertDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * The dismissal is scheduled duration ms ahead before the dialog is shown, and it runs on
         * the executor's thread, not the UI thread; show(2500) closes the hint about 2.5 seconds
         * after it appears.
         */
        public void show(long duration) {
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };

            executor.schedule(runner, duration, TimeUnit.MILLISECONDS);
            dialog.show();
        }
    }
}
