/*
 * Shows the about screen with a back button and the app's installed version. onCreate inflates the
 * layout, reports the app start to the push agent and injects the annotated views. It then makes
 * the back button finish the activity and fills the build label from the package manager's version
 * name.
 */
package com.ralnevio.kfwserviceclient.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.kfwserviceclient.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;

/**
 * 关于快服务界面
 */
public class KFWAboutusActivity extends Activity {
	
	@ViewInject(R.id.back_aboutus)
	private LinearLayout back_aboutus;//返回按钮
	@ViewInject(R.id.aboutus_build)
	private TextView textView_build;//当前版本号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		
		PushAgent.getInstance(this).onAppStart();//友盟推送
		// Injection has to follow setContentView, because the annotated fields stay null until
		// then and are used right after.
		ViewUtils.inject(this);
		back_aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KFWAboutusActivity.this.finish();
			}
		});
		
		//获取当前版本号
		try{
			// A versionName of "1.2" yields "v1.2 for Android". Any exception from the package
			// lookup leaves the label empty instead.
			textView_build.setText("v"+getVersionName()+" for Android");
		}catch(Exception e){
			textView_build.setText("");
		}
	}
	
	/**
	 * 获取当前版本号
	 * @return
	 * @throws Exception
	 */
	private  String getVersionName() throws Exception{
		//获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		//getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		// versionName is the value the package manager reports for this app's own installed
		// package.
		String version = packInfo.versionName;
		return version;
	}
	
}
