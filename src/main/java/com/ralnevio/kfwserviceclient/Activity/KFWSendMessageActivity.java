/*
 * Handles one step of an order's flow, described by the serialized "sms" button model together
 * with the "info" client model. onCreate builds one input row per content item, keeping array_edit
 * index-aligned with getArray_content. It also shows the SMS template and its recipient when the
 * template is non-empty. Photo rows open the photo selector and then the preview page, where the
 * photos are sent. sendState checks required text fields, then posts keys and values with empty
 * attachment lists. Code 1 sets RESULT_OK and finishes so the caller can reload; code 11 goes to
 * KFWTools.tokenInvalid.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWTools;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoPreviewActivity;
import com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoSelectorActivity;
import com.ralnevio.kfwserviceclient.Model.KFWModel_clientInfo;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderDealButton;
import com.ralnevio.kfwserviceclient.Model.KFWModel_orderDealContent;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWViewUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 订单流程一步的处理：按钮要求填写的内容、发给客户的短信、拍摄照片，提交后完成这一步
 */
public class KFWSendMessageActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.back_sendmessage)
    private LinearLayout back_sendmessage;       //返回
    @ViewInject(R.id.textView_sendTitle)
    private TextView textView_sendTitle;         //按钮title
    @ViewInject(R.id.linear_sendContent)
    private LinearLayout linear_sendContent;     //需填写的内容
    @ViewInject(R.id.linear_sms)
    private LinearLayout linear_sms;             //短信部分
    @ViewInject(R.id.textView_smsName)
    private TextView textView_smsName;           //短信接收人
    @ViewInject(R.id.textView_smsContent)
    private TextView textView_smsContent;        //短信内容
    @ViewInject(R.id.button_send)
    private Button button_send;                  //提交

    /**
     * Kept so the anonymous HTTP callback can reach this activity for toasts and token handling.
     */
    private KFWSendMessageActivity activity_self;
    private KFWModel_orderDealButton dealButton;
    private KFWModel_clientInfo clientInfo;
    /**
     * Index i matches the i-th content item; photo rows hold null so the indexes stay aligned.
     */
    private ArrayList<EditText> array_edit;      //每项内容的输入框（照片项为null）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        PushAgent.getInstance(this).onAppStart();
        ViewUtils.inject(this);
        activity_self = this;

        // Both extras are used below without checks, so callers must supply them.
        dealButton = (KFWModel_orderDealButton) getIntent().getSerializableExtra("sms");
        clientInfo = (KFWModel_clientInfo) getIntent().getSerializableExtra("info");

        textView_sendTitle.setText(dealButton.getOperationtext());
        back_sendmessage.setOnClickListener(this);
        button_send.setOnClickListener(this);

        //按类型添加每项内容
        array_edit = new ArrayList<>();
        for (KFWModel_orderDealContent content : dealButton.getArray_content()) {
            // The row is inflated against the container with attachToRoot false, so its layout
            // params apply; it is added at the end of the loop.
            View row = getLayoutInflater().inflate(R.layout.item_send_content, linear_sendContent, false);
            ((TextView) row.findViewById(R.id.textView_contentTitle)).setText(content.getTitle());
            // isShowBitian on the canempty flag decides both this required marker and the empty
            // check in sendState.
            if (KFWViewUtils.isShowBitian(content.getCanempty())) {
                ((LinearLayout) row.findViewById(R.id.linear_contentTitle)).addView(KFWViewUtils.createMustView(this));
            }
            EditText edit = (EditText) row.findViewById(R.id.editText_content);
            TextView photo = (TextView) row.findViewById(R.id.textView_takePhoto);
            // Type "3" is a photo item and "2" is multi-line text; any other type stays a
            // single-line input.
            if (content.getType().equals("3")) {
                //照片
                edit.setVisibility(View.GONE);
                photo.setOnClickListener(this);
                // Setting edit to null stores a placeholder in array_edit, which sendState skips.
                edit = null;
            } else {
                photo.setVisibility(View.GONE);
                edit.setHint("请输入" + content.getTitle());
                if (content.getType().equals("2")) {
                    //多行文字
                    edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    edit.setMinLines(3);
                }
            }
            array_edit.add(edit);
            linear_sendContent.addView(row);
        }

        //短信模板
        if (dealButton.getSmstpl() == null || dealButton.getSmstpl().equals("")) {
            linear_sms.setVisibility(View.GONE);
        } else {
            textView_smsName.setText("接收人：" + clientInfo.getRealname() + " " + clientInfo.getMobile());
            textView_smsContent.setText(dealButton.getSmstpl());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_sendmessage:
                finish();
                break;
            case R.id.textView_takePhoto:
                //拍摄照片：预览页的发送按钮只在状态1时出现，照片发到本订单
                KFWActivityCenter.getInstance().setTakephoto_state(1);
                KFWActivityCenter.getInstance().setOrder_id(dealButton.getOrdersid());
                Intent intent = new Intent();
                intent.setClass(this, PhotoSelectorActivity.class);
                intent.putExtra("imgNumber", -1);
                // Request code 100 is matched in onActivityResult. The preview is started with
                // 300, which this class does not check.
                startActivityForResult(intent, 100);
                break;
            case R.id.button_send:
                sendState();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选好的照片进入预览，在预览页发送
        if (requestCode == 100 && data != null && data.getSerializableExtra("photos") != null) {
            Intent intent = new Intent();
            intent.setClass(this, PhotoPreviewActivity.class);
            intent.putExtra("photos", data.getSerializableExtra("photos"));
            startActivityForResult(intent, 300);
        }
    }

    /**
     * 提交这一步：必填项不能为空
     */
    private void sendState() {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Walks array_edit and getArray_content in step. The first empty required field shows a
        // toast naming it and stops, so nothing is sent.
        for (int i = 0; i < array_edit.size(); i++) {
            KFWModel_orderDealContent content = dealButton.getArray_content().get(i);
            if (array_edit.get(i) == null) {
                continue;
            }
            String value = array_edit.get(i).getText().toString().trim();
            if (value.equals("") && KFWViewUtils.isShowBitian(content.getCanempty())) {
                ToastView_custom toast = new ToastView_custom(this);
                toast.showCustom(this, getResources().getDrawable(R.drawable.error), "请填写" + content.getTitle());
                return;
            }
            // Optional fields are still sent as empty strings, keeping keys and values paired by
            // index. For example, contents [name required, photo, note optional] with the note
            // blank give keys [name, note] and values ["abc", ""].
            keys.add(content.getKey());
            values.add(value);
        }

        // Checked before the progress dialog appears, so an offline tap only shows a toast.
        if (!KFWNetworkCenter.isConnected(this)) {
            ToastView_custom toast = new ToastView_custom(this);
            toast.showCustom(this, getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
            return;
        }
        // The dialog is dismissed first in both onSuccess and onFailure, so it closes whatever the
        // outcome.
        final ProgressDialog proDialog = ProgressDialog.show(this, "", "发送中，请稍候...");
        KFWNetworkCenter center = KFWNetworkCenter.getInstance();
        //照片已在预览页发到订单档案，这里不带附件
        RequestParams params = center.sendState(dealButton.getFlowstepid(), dealButton.getOrdersid(),
                keys, values, new ArrayList<String>(), new ArrayList<String>(), this);
        HttpUtils http = center.getUtils();
        http.send(HttpRequest.HttpMethod.POST, center.sendStateUrl(), params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                proDialog.dismiss();
                try {
                    // code and msg are read as strings and code is parsed to an int; a non-numeric
                    // code or a missing field lands in the catch, which only prints the trace.
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");
                    switch (Integer.parseInt(string_code)) {
                        case 1:
                            //完成，返回详情页重新获取流程
                            ToastView_custom toast = new ToastView_custom(activity_self);
                            toast.showCustom(activity_self, getResources().getDrawable(R.drawable.success), string_msg);
                            // RESULT_OK tells the calling page to fetch the flow again.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        case 11:
                            // Code 11 is handed to KFWTools.tokenInvalid; any other code shows the
                            // server's msg as an error toast.
                            KFWTools.tokenInvalid(activity_self);
                            break;
                        default:
                            ToastView_custom toast_error = new ToastView_custom(activity_self);
                            toast_error.showCustom(activity_self, getResources().getDrawable(R.drawable.error), string_msg);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                proDialog.dismiss();
                ToastView_custom toast = new ToastView_custom(activity_self);
                toast.showCustom(activity_self, getResources().getDrawable(R.drawable.error), "发送失败");
            }
        });
    }
}
