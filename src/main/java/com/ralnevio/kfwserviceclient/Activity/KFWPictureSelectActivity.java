/*
 * Lets the user pick photos for the order passed in the launching Intent, shows them in a
 * horizontal preview row with delete buttons and an add slot, then uploads them and saves the
 * result on the server. The preview rebuilds from allpic_path whenever photos are added, replaced
 * or removed, and the Handler message codes sequence the animations. Uploading runs as a chain:
 * upLoadPic posts the photo at pic_id, and each success records the server's filepath and filename
 * and sends message 5. Message 5 uploads the next photo or, once pic_id reaches the list size,
 * calls sendPic with both lists. pic_id therefore counts the photos already uploaded, and filename
 * and filepath hold one entry for each of them, in list order.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.KFWNetwork.KFWNetworkCenter;
import com.ralnevio.kfwserviceclient.Lib.KFWActivityCenter;
import com.ralnevio.kfwserviceclient.Lib.ToastView_custom;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;
import com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoPreviewActivity;
import com.ralnevio.kfwserviceclient.Lib.photoselector.ui.PhotoSelectorActivity;
import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Handles clicks on the back, album and send controls; the photo, add and delete slots get their
 * own anonymous listeners in setPreviewImg and deleteImgAnimator.
 */
public class KFWPictureSelectActivity extends Activity implements OnClickListener {
	// 头部返回键
	@ViewInject(R.id.back_sendPic)
	private LinearLayout back_sendPic;
	
	// 控件初始化
	// 初始化手机相册控件
	@ViewInject(R.id.select_send_pic_phone)
	private TextView select_send_pic_phone;
	// 顶部显示图片view控件
	@ViewInject(R.id.sendpic_h_scroView)
	private HorizontalScrollView sendpic_h_scroView;
	/**
	 * Row inside the horizontal scroll view that setPreviewImg empties and refills with one slot
	 * per photo plus the add slot.
	 */
	@ViewInject(R.id.send_line_contain_img)
	private LinearLayout send_line_contain_img;
	// 确认上传控件
	@ViewInject(R.id.send_select_pic)
	private LinearLayout send_select_pic;
	@ViewInject(R.id.send_select_pic_text)
	private TextView send_select_pic_text;
	/**
	 * Shows the running count, e.g. "已选4张，还可上传2张" for four photos.
	 */
	@ViewInject(R.id.send_select_pic_textnum)
	private TextView send_select_pic_textnum;
	/**
	 * Preview area, made visible once photos are chosen and hidden again when the list becomes
	 * empty.
	 */
	@ViewInject(R.id.sms_photo_xianshi)
	private LinearLayout sms_photo_xianshi;

	// 接受orderid和界面activity
	private String orderId = "";
	/**
	 * Set to this in initView and passed as the context for slot listeners and toasts.
	 */
	private KFWPictureSelectActivity activity;
	
	// 数据源和空间集合
	private ArrayList<PhotoModel> array_path = null;
	/**
	 * Batch returned by the add slot (request 500); allpic_path is the accumulated list that the
	 * preview and uploads use.
	 */
	private ArrayList<PhotoModel> array_addpath = null;
	private ArrayList<PhotoModel> allpic_path = null;
	/**
	 * Parallel to filepath: entry k is the server data for allpic_path.get(k) for every k below
	 * pic_id, and both lists are sent together by sendPic.
	 */
	private ArrayList<String> filename;
	private ArrayList<String> filepath;
	// 预览照片新建各个集合
	private ArrayList<ImageView> delete_array; //存储照片删除按钮
	/**
	 * Rebuilt by each setPreviewImg call and holds every inflated slot, including the add slot
	 * when present, so its last element is that slot.
	 */
	private ArrayList<View> image_array; //存储每张照片
	private ArrayList<View> dissimage_array; //存储已删除的图片

	private KFWSendMessageActivity sendMessageActivity = null;

	// 上传图片ID
	private int pic_id = 0;
	// 获得窗口高度和宽度（宽度减去100像素，高度减去70像素）
	private int windowHeight = -1;
	/**
	 * Slots measure windowWidth/3 by windowHeight/4; for example, a 1080x1920 screen gives 980 and
	 * 1850, so each slot is 326x462 px.
	 */
	private int windowWidth = -1;
	
	// 标记对图片进行移动还是显示（true 移动）
	private boolean isMoveText = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_select);
		PushAgent.getInstance(this).onAppStart();
		Intent intent = getIntent();
		// The orderId extra is required: it is stored in KFWActivityCenter before picking and sent
		// with every upload and save request.
		orderId = intent.getExtras().getString("orderId");// 获取传过来的订单ID
		initView();
	}

	private void initView() {
		// Must run before the listeners are set, because the @ViewInject fields stay null until
		// ViewUtils fills them.
		ViewUtils.inject(this);
		sendMessageActivity = new KFWSendMessageActivity();
		back_sendPic.setOnClickListener(this);
		send_select_pic.setOnClickListener(this);
		select_send_pic_phone.setOnClickListener(this);
		filename = new ArrayList<String>();
		filepath = new ArrayList<String>();
		delete_array = new ArrayList<ImageView>();
		image_array = new ArrayList<View>();
		dissimage_array = new ArrayList<View>();
		allpic_path = new ArrayList<PhotoModel>();
		
		// 获取手机屏幕宽度和高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowHeight = dm.heightPixels - 70;
		windowWidth = dm.widthPixels - 100;
		activity = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击返回上一层
		case R.id.back_sendPic:
			this.finish();
			break;
		case R.id.select_send_pic_phone:
			// 设置拍照状态，执行相应的回调
			KFWActivityCenter.getInstance().setTakephoto_state(2);
			KFWActivityCenter.getInstance().setOrder_id(orderId);
			Intent intent = new Intent();
			intent.setClass(this, PhotoSelectorActivity.class);
			Bundle bundle = new Bundle();
			// The first pick passes -1 here, while the add slot passes the current photo count.
			bundle.putInt("imgNumber", -1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			break;
		// 上传按钮
		case R.id.send_select_pic:
			// Pressing send resumes at pic_id, so photos already uploaded are not sent again; if
			// every photo is uploaded, only the save call is repeated.
			if (allpic_path != null && allpic_path.size() > 0) {
				// 全部已上传（只是保存失败）时直接再保存
				if (pic_id < allpic_path.size()) {
					upLoadPic(pic_id);
				} else {
					sendPic();
				}
			} else {
				ToastView_custom toast = new ToastView_custom(activity);
				toast.showCustom(activity, getResources().getDrawable(R.drawable.error), "资料未上传，请检查");
			}
			break;
		}

	}

	// startActivityForResult保存之后返回触发的事件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 当从手机相册选择完成后
		case 100:
			try {
				// If the selector returns no Intent, this throws and the catch leaves the screen
				// unchanged.
				array_path = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
				sms_photo_xianshi.setVisibility(View.VISIBLE);
				// Appended rather than replaced, so earlier picks stay in the row.
				allpic_path.addAll(array_path);
				// 开启动画
				select_send_pic_phone.setVisibility(View.GONE);
				send_select_pic_text.setVisibility(View.GONE);
				if (!isMoveText) {
					moveView(send_select_pic_text, "translationY", -10, 1);
				}
				alphaView(send_select_pic_text, "translationY", -windowHeight / 6, 1);
				alphaView(select_send_pic_phone, "translationY", -windowHeight / 6, 1);
				// The 500 ms delay matches the fade animations before the row is rebuilt.
				handler.sendEmptyMessageDelayed(2, 500);
				// Below six the remaining count is shown, e.g. 2 photos gives "还可上传4张"; six or
				// more shows a fixed text.
				if (allpic_path.size() < 6) {
					send_select_pic_textnum.setVisibility(View.VISIBLE);
					send_select_pic_textnum.setText("已选" + allpic_path.size() + "张，还可上传" + (6 - allpic_path.size())
							+ "张");
				} else {
					send_select_pic_textnum.setText("已选6张");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
	    // 从预览界面返回
		case 300:
			// Result 70 from the preview means every photo was removed, so the screen goes back to
			// its empty state and any filenames from earlier uploads, with their count, are dropped.
			if(resultCode == 70 ) {
				allpic_path.clear();
				select_send_pic_phone.setVisibility(View.VISIBLE);
				send_select_pic_text.setVisibility(View.VISIBLE);
				sms_photo_xianshi.setVisibility(View.GONE);
				isMoveText = false;
				// Message 4 fades the album prompt back in after 300 ms.
				handler.sendEmptyMessageDelayed(4, 300);
				filename.clear();
				filepath.clear();
				pic_id = 0;
			}
			if (resultCode == 110) {
				allpic_path.clear();	
				try {
					// Result 110 replaces the whole list with the set kept in the preview screen,
					// rather than merging it, so earlier uploads no longer match it and are sent again.
					allpic_path = (ArrayList<PhotoModel>) data.getSerializableExtra("scanphotos");
					filename.clear();
					filepath.clear();
					pic_id = 0;
					if (allpic_path.size() < 6) {
						send_select_pic_textnum.setVisibility(View.VISIBLE);
						send_select_pic_textnum.setText("已选" + allpic_path.size() + "张，还可上传" + (6 - allpic_path.size())
								+ "张");
					} else {
						send_select_pic_textnum.setText("已选6张");
					}
					handler.sendEmptyMessageDelayed(2, 500);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		    break;
		// 点击添加按钮选择照片后返回
		case 500:
			try {
				// Photos picked through the add slot are appended to the current list, as in
				// request 100.
				array_addpath = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
				allpic_path.addAll(array_addpath);
				if (allpic_path.size() < 6) {
					send_select_pic_textnum.setVisibility(View.VISIBLE);
					send_select_pic_textnum.setText("已选" + allpic_path.size() + "张，还可上传" + (6 - allpic_path.size())
							+ "张");
				} else {
					send_select_pic_textnum.setText("已选6张");
				}
				handler.sendEmptyMessageDelayed(2, 500);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;		
		default:
			break;
		}
	}

	/**
	 * Runs the screen's steps as message codes: 1 removes a deleted photo, 2 rebuilds the preview,
	 * 3 resets to the empty state, 4 fades the prompts in and 5 advances the upload chain.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 删除图片动画
			case 1:
				// The deleted slot's view, recorded in dissimage_array after the removal.
				View view = (View) msg.obj;
				// msg.arg1 is the slot index captured when the delete buttons were last wired, and
				// setPreviewImg rebuilds and rewires all slots after each removal, so the index
				// matches the current list as long as only one delete is pending within the 600 ms
				// delay.
				allpic_path.remove(msg.arg1);
				// 删除的是已上传的照片：去掉它上传的文件，后面的照片前移一位
				if (msg.arg1 < pic_id) {
					filename.remove(msg.arg1);
					filepath.remove(msg.arg1);
					pic_id -= 1;
				}
				// For example, with pic_id 3 and slot 1 deleted, the filename entries for old
				// photos 0 and 2 now sit at indexes 0 and 1, matching the shortened list, and
				// pic_id becomes 2.
				if (allpic_path.size() == 0) {
					isMoveText = false;
					// When the last photo goes, the remaining view (the add slot) and the count
					// text slide away, and message 3 restores the empty layout after the 500 ms
					// animation.
					moveView(image_array.get(image_array.size() - 1), "translationY", windowHeight / 4, 1);
					moveView(send_select_pic_textnum, "translationY", windowHeight / 4, 1);
					handler.sendEmptyMessageDelayed(3, 600);
				} else {
					setPreviewImg(allpic_path, sendpic_h_scroView, send_line_contain_img, activity, windowWidth,
							windowHeight);
				}
				dissimage_array.add(view);
				break;
			case 2:
				setPreviewImg(allpic_path, sendpic_h_scroView, send_line_contain_img, activity, windowWidth, windowHeight);
				break;
			// 重置初始状态
			case 3:
				select_send_pic_phone.setVisibility(View.VISIBLE);
				send_select_pic_text.setVisibility(View.VISIBLE);
				sms_photo_xianshi.setVisibility(View.GONE);
				isMoveText = false;
				handler.sendEmptyMessageDelayed(4, 300);
				break;
			// 文字进行渐显
			case 4:
				// Type 2 moves each prompt to translationY -10 while fading alpha from 0 to 1.
				alphaView(select_send_pic_phone, "translationY", 10, 2);
				alphaView(send_select_pic_text, "translationY", 10, 2);
				break;
			// 进行上传图片循环操作
			case 5:
				// Sent after each successful upload; pic_id has already been advanced, so this
				// picks the next photo or finishes the chain.
				if (pic_id < allpic_path.size()) {
					upLoadPic(pic_id);
				} else {

					// 删除图片缓存的文件
					File file = new File(Environment.getExternalStorageDirectory(), "Image_kuai");
					recursionDeleteFile(file);
					MediaScannerConnection.scanFile(KFWPictureSelectActivity.this, new String[] { Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() }, null, null);
					sendPic();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 配置预览图片
	 * 
	 * @param imgArray
	 * @param hView
	 *            主滚动视图
	 * @param linearLayout
	 * @param context
	 *            界面的上下文
	 * @param windowWidth
	 * @param windowHeight
	 */
	private void setPreviewImg(final ArrayList<PhotoModel> imgArray, HorizontalScrollView hView,
			LinearLayout linearLayout, final Activity context, int windowWidth, int windowHeight) {
		// Each call rebuilds the row from scratch, so slot tags, delete_array and image_array
		// always describe the current imgArray.
		delete_array.clear();
		image_array.clear();
		linearLayout.removeAllViews();
		// 配置动态图片预览
		// 遍历数据源
		for (int i = 0; i <= imgArray.size(); i++) {
			// 加载自定义预览图片布局
			View view = getLayoutInflater().inflate(R.layout.select_imagelayout, null);
			// The loop runs up to imgArray.size() inclusive: indexes below the size become photo
			// slots, and the index equal to the size becomes the add slot unless it is 6.
			final LinearLayout pre_relayout = (LinearLayout) view.findViewById(R.id.pre_relayout);
			pre_relayout.setBackgroundResource(R.color.background);
			final ImageView imageView = (ImageView) view.findViewById(R.id.image_bg);
			final ImageView deleteimg = (ImageView) view.findViewById(R.id.image_delet_button);
			delete_array.add(deleteimg); // 添加对象进行集合保存
			// 设置子布局的宽高和边距
			LinearLayout.LayoutParams params_t = new LinearLayout.LayoutParams(windowWidth / 3, windowHeight / 4);
			// 子布局的右边距
			params_t.rightMargin = 30;
			// With a single photo the row is shifted right by a quarter of the usable width; for
			// example, a 1080 px wide screen gives windowWidth 980 and a left margin of 245 px.
			if (imgArray.size() == 1) {
				params_t.leftMargin = windowWidth / 4;
			}
			// 配置每个视图的标记
			view.setTag(Integer.valueOf(i));

			// 第一个控件添加左边距显示
			if (i == 0 && imgArray.size() != 1) {
				// Only the first slot gets a 20 px left margin; a single photo keeps the
				// quarter-width offset instead.
				params_t.leftMargin = 20;
			}

			if (i != imgArray.size()) {
				// 赋值预览图片数据
				String path = "file://" + imgArray.get(i).getOriginalPath();
				ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
						super.onLoadingComplete(s, view, loadedImage);
						imageView.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_picture_loadfailed));
					}
				});

				linearLayout.addView(view, params_t);
				// Tapping any photo opens the preview with the whole list; its result returns as
				// request 300.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 点击打开图片预览
						Bundle bundle = new Bundle();
						bundle.putSerializable("photos", imgArray);
						Intent intent = new Intent(context, PhotoPreviewActivity.class);
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						context.startActivityForResult(intent, 300);
					}
				});
			} else if (i == imgArray.size() && i != 6) {
				// 最后一个控件进行添加图片用于添加照片
				params_t.leftMargin = 0;
				// The add slot shows the add button on a different background and opens the
				// selector for request 500.
				imageView.setBackgroundResource(R.drawable.add_img_button);
				pre_relayout.setBackgroundResource(R.color.color_alphawite);
				linearLayout.addView(view, params_t);
				deleteimg.setVisibility(View.GONE);
				// The add slot has no delete button, so removing it here keeps delete_array indices
				// lined up with the photo slots in image_array.
				delete_array.remove(deleteimg);
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 设置拍照状态，执行相应的回调
						KFWActivityCenter.getInstance().setTakephoto_state(2);

						Intent intent = new Intent();
						intent.setClass(context, PhotoSelectorActivity.class);
						Bundle bundle = new Bundle();
						// The current count goes to the selector as imgNumber.
						bundle.putInt("imgNumber", imgArray.size());
						intent.putExtras(bundle);
						context.startActivityForResult(intent, 500);
					}
				});

			}
			// Added on every iteration, so each slot's tag equals its index in image_array.
			image_array.add(view);
		}
		// 删除动画
		deleteImgAnimator(allpic_path);
		// Scrolls the row so the newest slot and the add slot are in view.
		scrollToBottom(hView, linearLayout, imgArray);
	}

	private void scrollToBottom(final View scroll, final View inner, ArrayList<PhotoModel> arrayListImage) {
		Handler mHandler = new Handler();
		// Posting defers the width read to a later message instead of reading it while the row is
		// being rebuilt.
		mHandler.post(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				// Scrolls to the far end; for example, a row 1200 px wide in a 1080 px view
				// scrolls to 120, and a shorter row stays at 0.
				int offset = inner.getMeasuredWidth() - scroll.getWidth();
				if (offset < 0) {
					offset = 0;
				}
				scroll.scrollTo(offset, 0);
			}
		});
	}

	/*
	 * 添加图片预览一些移动动画
	 */
	private void moveView(View view, String xy, int movedistance, int type) {
		// Both types animate the property from its current value to -movedistance over 500 ms, so
		// a positive distance moves the view up or left.
		if (type == 1) {
			ObjectAnimator.ofFloat(view, xy, -movedistance).setDuration(500).start();
		} else if (type == 2) {
			ObjectAnimator.ofFloat(view, xy, -movedistance).setDuration(500).start();
		}
	}

	/**
	 * Type 1 moves and fades out; type 2 moves and fades in. Both take 500 ms.
	 */
	private void alphaView(View view, String xy, int movedistance, int type) {
		if (type == 1) {
			ObjectAnimator.ofFloat(view, xy, -movedistance).setDuration(500).start();
			ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(500).start();
		} else if (type == 2) {
			ObjectAnimator.ofFloat(view, xy, -movedistance).setDuration(500).start();
			ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(500).start();
		}
	}

	/*
	 * 配置图片删除效果
	 */
	private void deleteImgAnimator(final ArrayList<PhotoModel> arrayImage) {
		for (int i = 0; i < delete_array.size(); i++) {
			ImageView deleteImg = delete_array.get(i);
			// id is captured per button and later sent as msg.arg1 to say which photo to remove.
			final int id = i;
			final View view = image_array.get(i);
			deleteImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
							// The deleted slot slides up. With three or more photos, later slots
							// (including the add slot) shift left by one slot width. With fewer,
							// later slots shift left and earlier ones shift right by a sixth of
							// the width, so the shorter row stays centred.
							moveView(view, "translationY", windowHeight / 4, 1);
							for (int i = 0; i < image_array.size(); i++) {
								int tag = (Integer) image_array.get(i).getTag();
								int tagid = (Integer) view.getTag();
								if (tag > tagid) {
									if (arrayImage.size() >= 3) {
										moveView(image_array.get(i), "translationX", windowWidth / 3, 1);
									} else {
										moveView(image_array.get(i), "translationX", windowWidth / 6, 1);
									}
								} else if (tag < tagid) {
									if (arrayImage.size() < 3) {
										moveView(image_array.get(i), "translationX", -windowWidth / 6, 1);
									}
								}
							}
							// The count is lowered at once. For example, with 4 photos it reads
							// "已选3张，还可上传3张", although the list itself shrinks only when message 1
							// runs.
							send_select_pic_textnum
									.setText("已选" + (allpic_path.size() - 1) + "张，还可上传" + (6 - (allpic_path.size() - 1))
											+ "张");
							Message msg = handler.obtainMessage();
							msg.obj = view;
							msg.arg1 = id;
							msg.what = 1;
							// The 600 ms delay lets the 500 ms slide finish before message 1
							// removes the photo and rebuilds the row.
							handler.sendMessageDelayed(msg, 600);
				}
			});
		}
	}

	// 上传图片服务器
	public void upLoadPic(final int picId) {
		// Without a connection only a toast is shown and pic_id is unchanged, so the next send
		// press retries this photo.
		if (!KFWNetworkCenter.isConnected(this)) {
			ToastView_custom toast = new ToastView_custom(this);
			toast.showCustom(this, getResources().getDrawable(R.drawable.error), "连接失败,请重试或检查网络");
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The title shows a 1-based position, e.g. picId 0 reads "第1张正在发送".
			progressDialog.setTitle("第" + (picId + 1) + "张正在发送");
			progressDialog.setProgress(0);
			progressDialog.show();

			KFWNetworkCenter center = KFWNetworkCenter.getInstance();
			PhotoModel model = allpic_path.get(picId);
			RequestParams params = KFWNetworkCenter.getInstance().uploadPic("0", orderId, model.getOriginalPath(), this);
			HttpUtils http = center.getUtils();
			http.configCurrentHttpCacheExpiry(0);

			http.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST + "api/orders/uploadFileToTmp",
					params, new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
								String string_code = jsonObject.getString("code");
								String string_msg = jsonObject.getString("msg");
								// Only code "1" counts as success; any other code shows the
								// server's msg and stops the chain at this photo.
								if (string_code.equals("1")) {
									JSONObject data = jsonObject.getJSONObject("data");
									// Recording both values and then advancing pic_id keeps the
									// lists aligned with the uploaded photos; message 5 continues
									// with the photo at the new pic_id.
									filepath.add(data.getString("filepath"));
									filename.add(data.getString("filename"));
									handler.sendEmptyMessage(5);
									pic_id += 1;
								} else {
									ToastView_custom toast = new ToastView_custom(KFWPictureSelectActivity.this);
									toast.showCustom(KFWPictureSelectActivity.this, getResources().getDrawable(
											R.drawable.error), string_msg);
								}
							} catch (Exception e) {
								// A malformed response stops the chain without advancing pic_id,
								// so this photo is uploaded again on the next attempt.
								e.printStackTrace();
								progressDialog.dismiss();
							}

						}

						@Override
						public void onFailure(HttpException e, String s) {
							ToastView_custom toast = new ToastView_custom(KFWPictureSelectActivity.this);
							toast.showCustom(KFWPictureSelectActivity.this,
									getResources().getDrawable(R.drawable.error), "网络不稳定，请稍后重试");
							progressDialog.dismiss();
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
							// The progress maximum follows the byte total reported by the upload.
							progressDialog.setMax((int) total);
							progressDialog.setProgress((int) current);
						}
					});
		}
	}

	// 把数据保存后台
	public void sendPic() {
		if (!KFWNetworkCenter.isConnected(this)) {
			ToastView_custom toast = new ToastView_custom(this);
			toast.showCustom(this, getResources().getDrawable(R.drawable.error), "网络连接错误!请检查网络");
		} else {

			KFWNetworkCenter center = KFWNetworkCenter.getInstance();
			// The filename and filepath pairs from the upload step tell the server which temporary
			// files belong to the order.
			RequestParams params = KFWNetworkCenter.getInstance().saveUppic(orderId, filename, filepath, this);

			HttpUtils http = center.getUtils();
			http.send(HttpRequest.HttpMethod.POST, KFWNetworkCenter.KFWBaseUrl_POST + "api/orders/saveUploadFile",
					params, new RequestCallBack<Object>() {

						@Override
						public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
							try {
								JSONObject jsonObject = new JSONObject(objectResponseInfo.result.toString());
								String string_code = jsonObject.getString("code");
								String string_msg = jsonObject.getString("msg");
								if (string_code.equals("1")) {
									// On success the toast is shown first; one second later a
									// Timer task sets result code 100 and closes the screen.
									TimerTask task = new TimerTask() {
										@Override
										public void run() {
											setResult(100);
											KFWPictureSelectActivity.this.finish();
										}
									};
									Timer timer = new Timer();
									timer.schedule(task, 1000);
									ToastView_custom toast = new ToastView_custom(KFWPictureSelectActivity.this);
									toast.showCustom(KFWPictureSelectActivity.this, getResources().getDrawable(
											R.drawable.success), string_msg);
								} else {
									ToastView_custom toast = new ToastView_custom(KFWPictureSelectActivity.this);
									toast.showCustom(KFWPictureSelectActivity.this, getResources().getDrawable(
											R.drawable.error), string_msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							// On failure nothing is cleared, so pressing send again repeats only
							// this save call.
							System.out.println(s);
							ToastView_custom toast = new ToastView_custom(KFWPictureSelectActivity.this);
							toast.showCustom(KFWPictureSelectActivity.this,
									getResources().getDrawable(R.drawable.error), "网络不稳定，请稍后重试");
						}

						@Override
						public void onLoading(long total, long current, boolean isUploading) {
						}
					});
		}
	}

	/**
	 * 递归删除文件/文件夹
	 * 
	 * @param file
	 */
	private static void recursionDeleteFile(File file) {
		// Plain files are deleted directly; anything that is neither a file nor a directory, such
		// as a missing path, is left alone.
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			// A null listing is treated like an empty directory, so the folder itself is still
			// deleted.
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {
				recursionDeleteFile(f);
			}
			// Children are removed first because File.delete does not remove a directory that
			// still has entries.
			file.delete();
		}
	}

	@Override
	public void onResume() {
		super.onResume(); // 友盟数据添加
		// Paired with onPause so that Umeng analytics records the time spent on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
