/*
 * Settings menu screen: each menu row and the back button share one ClickListener that dispatches
 * on the clicked view's id. Most rows just open another activity. The update row runs a manual
 * update check, and the clean row recursively deletes a sydalor folder on external storage. The
 * grade row shows a rating dialog, and the exit row logs the user out. The city row and its
 * separator are made visible only when the app uses cities, although its listener is attached
 * either way.
 */
package com.sydalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydalor.categoryId_1.R;
import com.sydalor.global.SydalorApp;
import com.sydalor.method.GradeEncourage;
import com.sydalor.method.UpData;
import com.sydalor.method.UserInfo;
import com.sydalor.utils.ActivityCollector;
import com.sydalor.utils.BaseActivity;

import java.io.File;

public class SettingActivity extends BaseActivity {
	
	private RelativeLayout infoLayout,alterlLayout, cityLayout,feedbackLayout,aboutlLayout,updatalLayout
							,cleanLayout,gradelLayout,exitLayout;
	private ImageButton ib_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);	
		initViews();
		initDatas();
		initClick();						
	}
	
	private void initViews(){
		infoLayout=(RelativeLayout)findViewById(R.id.layout_user_info);
		alterlLayout=(RelativeLayout)findViewById(R.id.layout_user_amend);
		cityLayout=(RelativeLayout) findViewById(R.id.layout_user_city);
		feedbackLayout=(RelativeLayout)findViewById(R.id.layout_user_feedback);
		aboutlLayout=(RelativeLayout)findViewById(R.id.layout_user_about);
		updatalLayout=(RelativeLayout)findViewById(R.id.layout_user_updata);
		cleanLayout=(RelativeLayout)findViewById(R.id.layout_user_clean);
		gradelLayout=(RelativeLayout)findViewById(R.id.layout_user_grade);
		exitLayout=(RelativeLayout)findViewById(R.id.layout_user_exit);
		ib_back = (ImageButton) findViewById(R.id.imageButton_personal_back);

		// Only the visible state is set here, so the city row keeps the visibility the layout
		// gives it whenever hasCity() is false.
		if(SydalorApp.hasCity()){//有地市时显示地市菜单
			cityLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_user_cityseparator).setVisibility(View.VISIBLE);
		}

	}
	
	private void initDatas(){				
	}
	/**
	 * 监听处理器
	 */
	public void initClick(){
		ClickListener clickListener=new ClickListener();
		infoLayout.setOnClickListener(clickListener);
		alterlLayout.setOnClickListener(clickListener);
		cityLayout.setOnClickListener(clickListener);
		feedbackLayout.setOnClickListener(clickListener);
		aboutlLayout.setOnClickListener(clickListener);
		updatalLayout.setOnClickListener(clickListener);
		cleanLayout.setOnClickListener(clickListener);
		gradelLayout.setOnClickListener(clickListener);
		exitLayout.setOnClickListener(clickListener);
		ib_back.setOnClickListener(clickListener);
	}
	
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.imageButton_personal_back:
				finish();
				break;
			case R.id.layout_user_info:
				intent = new Intent(SettingActivity.this, AccountActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_user_amend:
				intent = new Intent(SettingActivity.this, ChangePwdActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_user_city:
				Intent intentCity = new Intent(SettingActivity.this, CityActivity.class);
				// The "setting" extra with value 1 tells CityActivity it was opened from this
				// screen rather than from the startup flow.
				intentCity.putExtra("setting",1);
				startActivity(intentCity);
				break;
			case R.id.layout_user_feedback:
				intent = new Intent(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_user_about:
				intent = new Intent(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_user_updata:
				// The static show flag is set on UpData before initDatas runs on the new instance.
				UpData upData=new UpData(SettingActivity.this);
				UpData.setShow(true);
				upData.initDatas();
				break;
			case R.id.layout_user_clean:
				// createSDCardDir returns null when external storage is not mounted, which leads
				// to the storage warning. Otherwise the folder under the storage root is checked
				// and removed.
				if (createSDCardDir()!=null) {
					File file =new File(createSDCardDir()+"/sydalor/");
					if (file.exists()) {
						// The results of the deletes are not checked, so the "done" toast appears
						// as soon as the walk returns.
						deleteDir(file);
						Toast.makeText(SettingActivity.this, "缓存清理完成！", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(SettingActivity.this, "还没有缓存哟！", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(SettingActivity.this, "请检查你的SdDcard！", Toast.LENGTH_SHORT).show();
				}
				
				break;
			case R.id.layout_user_grade:
				GradeEncourage.GradeDialog(SettingActivity.this);
				break;
			case R.id.layout_user_exit:			
				//清除用户名和密码	
				UserInfo.saveLoginInfo(SettingActivity.this, "", "");
				intent = new Intent(SettingActivity.this, LoginActivity.class);
				startActivity(intent);
				// The login screen is started first, and then ActivityCollector.finishAll() is
				// called on the screens it tracks.
				ActivityCollector.finishAll();
				break;
			default:
				break;
			}
		}
	}
	
	//获取SD卡根目录
		private  String createSDCardDir() {		
			// The path is returned only when the state equals MEDIA_MOUNTED, so read-only or
			// removed storage also returns null.
			boolean  sdCardExist  =  Environment.getExternalStorageState().equals(  
	                Environment.MEDIA_MOUNTED );   //判断sd卡是否存在  
	        if  (sdCardExist)  {                                      
	             return Environment.getExternalStorageDirectory().toString();
	        }   
	        return null;
		}
		
		//删除文件夹及其中的全部文件
		private static void deleteDir(File file) {
			// listFiles returns null for a plain file, which ends the recursion there. For a
			// directory, every child is deleted before the directory itself, because File.delete
			// does not remove a non-empty directory.
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteDir(f);
				}
			}
			file.delete();
		}

		@Override
		public void onBackPressed() {
			finish();
			super.onBackPressed();
		}
		

}
