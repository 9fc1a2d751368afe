/*
 * Lets the user edit their name and company and change their avatar. onCreate fills the fields
 * from an optional serialized "user" extra and routes all three clickable views to onClick.
 * Tapping the avatar opens the gallery picker. onActivityResult copies the chosen image into a
 * fixed cache file, shows it, and posts it at once. Saving checks the trimmed name and then posts
 * name and company. Both uploads go through postInfo, which differs only in whether the page
 * closes when the JSON object callback fires.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.CircularImage;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Model.KFWModel_serviceInfo;
import com.ralnevio.kfwserviceclient.R;
import com.ralnevio.kfwserviceclient.Utils.KFWGetDataUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑资料：姓名、公司（保存时提交），点头像从相册选图并立即上传
 */
public class KFWEditInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognise the gallery result.
     */
    private static final int PICK_AVATAR = 1;//相册选图

    @ViewInject(R.id.back_editinfo)
    private LinearLayout back_editinfo;//返回按钮
    @ViewInject(R.id.editinfo_save)
    private TextView button_save;//保存
    @ViewInject(R.id.editinfo_header)
    private CircularImage imageView_header;//头像
    @ViewInject(R.id.editinfo_name)
    private EditText editText_name;//姓名
    @ViewInject(R.id.editinfo_company)
    private EditText editText_company;//公司

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);
        PushAgent.getInstance(this).onAppStart();
        // Injection must run after setContentView so the @ViewInject fields resolve against this
        // layout; the listener calls below would otherwise hit null fields.
        ViewUtils.inject(this);
        back_editinfo.setOnClickListener(this);
        button_save.setOnClickListener(this);
        imageView_header.setOnClickListener(this);

        // 个人主页传来的资料（未加载成功时没有）
        KFWModel_serviceInfo user = (KFWModel_serviceInfo) getIntent().getSerializableExtra("user");
        if (user != null) {
            editText_name.setText(user.getRealname());
            editText_company.setText(user.getCompany());
            // The placeholder portrait is used both while loading and when the avatar URL fails,
            // so the header is never left blank.
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            bitmapUtils.configDefaultLoadingImage(R.drawable.ed_portrait);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.ed_portrait);
            bitmapUtils.display(imageView_header, user.getAvatar());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_editinfo:
                finish();
                break;
            case R.id.editinfo_header: {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_AVATAR);
            }
            break;
            case R.id.editinfo_save:
                saveInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the picker gives a non-OK result or null data, and then nothing is copied or
        // uploaded.
        if (requestCode == PICK_AVATAR && resultCode == RESULT_OK && data != null) {
            // 选中的图片复制到缓存文件后上传
            File file = new File(getCacheDir(), "avatar.jpg");
            // The gallery returns a content URI rather than a file path, so its bytes are copied
            // into a cache file that the upload params can read by path.
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                // Copies in 8 KB chunks. read returns -1 at end of stream, and only n bytes of
                // each read are written, since the last chunk is usually shorter than the buffer.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On any copy error the method returns before the partly written file is shown or
                // uploaded.
                return;
            }
            // The header is decoded from the cached copy, so it shows exactly the file being sent.
            imageView_header.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            // Passing false keeps the page open after the avatar upload, so the user can still
            // edit and save the text fields.
            postInfo(KFWNetworkCenter.getInstance().getAvatar(file.getPath(), this), "api/provider/editAvatar", false);
        }
    }

    //保存姓名和公司
    private void saveInfo() {
        String name = editText_name.getText().toString().trim();
        String company = editText_company.getText().toString().trim();
        // The name is checked after trimming, so input of only spaces counts as empty; company may
        // be empty.
        if (TextUtils.isEmpty(name)) {
            new ToastView_custom(this).showCustom(this, getResources().getDrawable(R.drawable.error), "请输入姓名");
            return;
        }
        // Passing true closes the page once the JSON object reply arrives.
        postInfo(KFWNetworkCenter.getInstance().getEditInfo(name, company, null, this), "api/provider/editInfo", true);
    }

    //提交资料（close：保存成功后关闭本页，个人主页 onResume 时重新获取）
    private void postInfo(RequestParams params, String path, final boolean close) {
        // path is appended to KFWBaseUrl_POST, for example "api/provider/editInfo". Only the JSON
        // object callback acts; the array, code and no-connection callbacks return null and do
        // nothing here.
        KFWGetDataUtils.methodPost(KFWNetworkCenter.KFWBaseUrl_POST + path, params, this, this, new KFWGetDataUtils.HandleResult() {
            @Override
            public JSONObject returnData(JSONObject jb) {
                if (close) {
                    finish();
                }
                return null;
            }

            @Override
            public JSONObject returnData(JSONArray jb) {
                return null;
            }

            @Override
            public JSONObject returnCode(JSONObject jb) {
                return null;
            }

            @Override
            public JSONObject returnNoConnected() {
                return null;
            }
        });
    }
}
