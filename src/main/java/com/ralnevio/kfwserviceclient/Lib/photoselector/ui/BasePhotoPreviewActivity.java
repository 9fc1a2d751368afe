/*
 * Shows a list of PhotoModel items in a swipeable pager. The user can delete pages or return the
 * remaining list, and, when the take-photo state is 1, can compress the photos and upload them one
 * at a time to an order. Sending runs as a chain: compressedPicshow compresses on a worker thread
 * and posts message 1, and the handler then calls upLoadPic for index picid. Each successful
 * upload stores the server's temporary path and name and posts message 2. After the last upload,
 * the local compressed folder is removed and sendPic saves all paths against the order. The fields
 * photos and current are shared by the pager adapter, the percent label and the upload chain.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BasePhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Zero-based index of the page on screen; bindData opens the pager at it and onPageSelected
     * updates it.
     */
    protected int current;
    /**
     * Items shown by the pager and uploaded in order; deleting removes entries and compression
     * replaces them in place, so its size is always the page count.
     */
    protected List<PhotoModel> photos;

    protected boolean isUp;

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh PhotoPreview that loads the photo at this position; destroyItem
            // removes it again when the pager drops it.
            PhotoPreview photoPreview = new PhotoPreview(getApplicationContext());
            ((ViewPager) container).addView(photoPreview);

            photoPreview.loadImage(photos.get(position));
            photoPreview.setOnClickListener(photoItemClickListener);

            return photoPreview;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing before photos is set.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so after a delete the pages are rebuilt from the shortened list
        // rather than keeping views for shifted indexes.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private TextView tvPercent;
    private View.OnClickListener photoItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isUp) {
            }
        }

    };
    private RelativeLayout layoutTop;
    private ImageButton btnDelete;
    private TextView complete_Button;
    private LinearLayout back_pre_pic;
    /**
     * Parallel lists filled by each successful upload: entry i of both holds the server's
     * temporary path and name for one photo, and sendPic sends both together.
     */
    ArrayList<String> filepath;
    ArrayList<String> filename;
    Activity activity_this;
    /**
     * Snapshot built by getScanlist for the result Intent.
     */
    private ArrayList<PhotoModel> scanPhotos = null;
    private ProgressDialog progressDialogshow = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         activity_this=BasePhotoPreviewActivity.this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_photopreview);

        layoutTop = (RelativeLayout) findViewById(R.id.layout_top_app);
        complete_Button = (TextView) findViewById(R.id.complete_Button);
        btnDelete = (ImageButton) findViewById(R.id.btn_delete_app);
        tvPercent = (TextView) findViewById(R.id.tv_percent_app);

        mViewPager = (ViewPager) findViewById(R.id.vp_base_app);
        back_pre_pic = (LinearLayout) findViewById(R.id.back_pre_pic);
        complete_Button.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        back_pre_pic.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);

        filepath = new ArrayList<String>();
        filename = new ArrayList<String>();
        // Sending is offered only when the shared take-photo state is 1; otherwise the screen only
        // previews, deletes and returns photos.
        if(KFWActivityCenter.getInstance().getTakephoto_state()==1){
            Button btn_send = (Button) findViewById(R.id.btn_send_app);
            btn_send.setVisibility(View.VISIBLE);
            btn_send.setOnClickListener(new View.OnClickListener() {  //发送已压缩的图片
                @Override
                public void onClick(View v) {
                    compressedPicshow();
                }
            });
        }

        // Fades this activity in; 0 gives the outgoing activity no animation.
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);
    }


    public void compressedPicshow() {  //显示当前正在进行压缩
        progressDialogshow = new ProgressDialog(BasePhotoPreviewActivity.this);
        progressDialogshow.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialogshow.setTitle("图片正在处理中");
        progressDialogshow.setMessage("请稍后。。。");
        progressDialogshow.setCanceledOnTouchOutside(false);// 触摸页面不能当前Dialog消失
        progressDialogshow.show();// 显示
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Replaces each photo in place with its compressed copy, keeping the same
                    // index and count. The loop runs on a worker thread while photos is also the
                    // adapter's list, so the pager should not be changed until message 1 arrives.
                    for (int i = 0; i < photos.size(); i++) {
                        PhotoModel pathModel = photos.get(i);
                        // A null result keeps the existing model, so a photo that is not
                        // compressed is uploaded from its current path.
                        PhotoModel pm = PhotoSelectorActivity.compressedPic(pathModel.getOriginalPath(), i);
                        if (pm != null) {
                            photos.set(i, pm);
                        }
                    }

                    // Posting to the main-thread handler lets dialogs and the upload start from
                    // the UI thread rather than this worker.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        thread.start();
    }

    /**
     * Attaches the adapter and jumps to current, so photos and current need to be set first for
     * the pager to open on the right page.
     */
    protected void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(current);
    }

    /**
     * Copies references into a fresh ArrayList, the Serializable type Bundle.putSerializable
     * takes; a null or empty photos gives an empty list.
     */
    public void getScanlist() {
        scanPhotos = new ArrayList<PhotoModel>();
        if (photos != null && photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                scanPhotos.add(photos.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_pre_pic:
                finish();
                break;
            case R.id.complete_Button:
                getScanlist();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("scanphotos", scanPhotos);
                intent.putExtras(bundle);
                // Result 110 carries the remaining photos under scanphotos; deleting every photo
                // returns 70 and a completed save returns 100.
                setResult(110, intent);
                finish();
                break;

            case R.id.btn_delete_app:
                // This removes the page currently showing. The message below uses current, which
                // onPageSelected keeps in step with the pager.
                photos.remove(mViewPager.getCurrentItem());
                mPagerAdapter.notifyDataSetChanged();
                tvPercent.setText("(" + (current + 1) + "/" + photos.size() + ")");
                // 全部删除后返回 70
                if (photos.size() == 0) {
                    setResult(70);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps current in step with the pager so the label and the delete message refer to the
        // visible page.
        current = position;
        updatePercent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected void updatePercent() {
        // The label is one-based: current 1 with 5 photos shows (2/5).
        tvPercent.setText("(" + (current + 1) + "/" + photos.size() + ")");
    }


    /**
     * Uploads photos[id] to the temporary upload endpoint behind a horizontal progress dialog.
     * Only a response whose code is "1" advances the chain. Any other code, an unparsable body or
     * a network failure stops it with picid unchanged, so the next send resumes from this photo.
     */
    public void upLoadPic(final int id) {
        final ProgressDialog dialog = new ProgressDialog(BasePhotoPreviewActivity.this);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle("第" + (id + 1) + "张正在发送");

        dialog.setProgress(0);
        dialog.show();
        KFWNetworkCenter networkCenter = KFWNetworkCenter.getInstance();
        PhotoModel pm = photos.get(id);

        RequestParams param = KFWNetworkCenter.getInstance().uploadPic(
                "0", KFWActivityCenter.getInstance().getOrder_id(),
                pm.getOriginalPath(), activity_this);

        HttpUtils utils = networkCenter.getUtils();
        utils.configCurrentHttpCacheExpiry(0);
        utils.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST + "api/orders/uploadFileToTmp", param, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");

                    if (string_code.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");  //取返回值 进行正式发送
                        filepath.add(data.getString("filepath"));
                        filename.add(data.getString("filename"));
                        // Message 2 reads picid to choose the next photo, so it depends on this
                        // increment having been made by the time it is handled.
                        handler.sendEmptyMessage(2);
                        picid++;
                    } else {
                        ToastView_custom toast = new ToastView_custom(activity_this);
                        toast.showCustom(activity_this, getResources().getDrawable(R.drawable.error), string_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Byte counts drive the bar; total and current here are the callback's parameters,
                // which shadow the activity's current field.
                dialog.setMax((int) total);
                dialog.setProgress((int) current);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastView_custom toast = new ToastView_custom(activity_this);
                toast.showCustom(activity_this, getResources().getDrawable(R.drawable.error), "网络不稳定，请稍后重试");
                dialog.dismiss();
            }
        });
    }

    /**
     * Saves all uploaded temporary files against the order in one request. On code "1" the
     * activity ends with result 100 after a one-second Timer delay while the success toast shows.
     * On any other outcome the lists and picid stay as they are, so the next send reaches message
     * 1 with picid equal to the photo count and calls this again.
     */
    public void sendPic() {
        KFWNetworkCenter networkCenter = KFWNetworkCenter.getInstance();

        String orderId = KFWActivityCenter.getInstance().getOrder_id();

        RequestParams param = KFWNetworkCenter.getInstance().saveUppic(orderId, filename, filepath, activity_this);

        HttpUtils utils = networkCenter.getUtils();
        utils.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST + "api/orders/saveUploadFile", param, new RequestCallBack<Object>() {

            @Override
            public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
                    String string_code = jsonObject.getString("code");
                    String string_msg = jsonObject.getString("msg");

                    if (string_code.equals("1")) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's own background thread, not the main thread.
                                setResult(100);
                                finish();
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, 1000);

                        ToastView_custom toast = new ToastView_custom(activity_this);
                        toast.showCustom(activity_this, getResources().getDrawable(R.drawable.success), string_msg);
                    } else {
                        ToastView_custom toast = new ToastView_custom(activity_this);
                        toast.showCustom(activity_this, getResources().getDrawable(R.drawable.error), string_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastView_custom toast = new ToastView_custom(activity_this);
                toast.showCustom(activity_this, getResources().getDrawable(R.drawable.error), "网络不稳定，请稍后重试");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }
        });
    }

    /**
     * Deletes MediaStore image rows whose DATA column equals the folder path /sdcard/Image_kuai
     * (getPath drops the trailing slash), then asks the media scanner to rescan the public DCIM
     * directory.
     */
    public void deleteCompressPhoto() {   //删除压缩图片
        File first = new File("/sdcard/Image_kuai/");

        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{first.getPath()});

        MediaScannerConnection.scanFile(this, new String[]{
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM).getPath()
                },
                null,
                null);
    }

    /**
     * Works depth-first: children go first because File.delete removes a directory only when it is
     * empty. A null from listFiles is treated like an empty directory, and a path that is neither
     * a file nor a directory, such as a missing one, is left alone.
     */
    public static void recursionDeleteFile(File file) {// 递归删除文件夹

        if (file.isFile()) {
            file.delete();
            return;
        }

        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * Index of the next photo to upload; it only grows, on successful uploads. With 3 photos,
     * uploads 0, 1 and 2 raise it to 3, and message 2 then moves on to the save.
     */
    private int picid = 0;

    /**
     * Runs on the main thread so the background compression and network callbacks can touch
     * dialogs. What 1 means: compression finished, start at picid (or save again once every photo
     * is uploaded). What 2 means: one upload
     * succeeded, continue or finish.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progressDialogshow.dismiss();
                    if (picid < photos.size()) {
                        upLoadPic(picid);
                    } else { //全部已上传，只是保存失败：再保存
                        sendPic();
                    }
                    break;
                case 2:
                    if (picid < photos.size()) { //当识图张数不完成的时候，在发送
                        upLoadPic(picid);
                    } else {  //状态完成发送之后，最后在进行正式提单
                        // After the last upload, the local compressed folder is removed and DCIM
                        // is rescanned; sendPic then works only from the server paths already
                        // collected in filepath and filename.
                        File first = new File(Environment.getExternalStorageDirectory(), "Image_kuai");
                        recursionDeleteFile(first);
                        MediaScannerConnection.scanFile(activity_this, new String[]{
                                        Environment.getExternalStoragePublicDirectory(
                                                Environment.DIRECTORY_DCIM).getPath()
                                },
                                null,
                                null);

                        sendPic();
                    }
                    break;
            }
        }

    };





}
