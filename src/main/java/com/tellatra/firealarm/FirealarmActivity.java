/*
 * Fire alarm plugin screen: getLayoutBody puts a full-size LightView on a white RelativeLayout
 * with a sound toggle icon in the top-left corner. Each resume builds a looping MediaPlayer from
 * the plugin's mp3 file in host mode, or from the packaged raw resource otherwise, and prepares it
 * asynchronously; each pause stops and releases it. isOpenSound is shared by the toggle listener,
 * the prepared callback and pluginOnPause, so the prepared callback starts playback when the
 * toggle was turned on first.
 */
package com.tellatra.firealarm;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tellatra.firealarm.view.LightView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FirealarmActivity extends BaseActivity {
	private RelativeLayout layout;
	private LightView lightView;
	private ImageView soundImg;
	private MediaPlayer mPlayer;
	/**
	 * Both arrays follow the six-entry order that BaseActivity reads by index; entry 4 is the
	 * share text and entry 5 is opened as the feedback URI.
	 */
	private static String[] MYSTRING_CN ={"火警警灯","打开软件便会出现火警警灯图案，并伴有真实的火警铃音声","一款完全模拟火警警灯声效和造型的小软件，在需要用到火警的时刻打开他。可以对其进行音量的调节。","安卓应用分享",
			    "一款完全模拟火警警灯声效和造型的小软件，在需要用到火警的时刻打开他。可以对其进行音量的调节。点击下载：http://cn.appstore.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_firealarm","http://cn.appstore.example/feedback?stype1=feedback_20&stype2=plugin_firealarm"};
	private static String[] MYSTRING_EN = {"FireAlarm","Start the tool and touch the siren to start the fire alarm, with real lights and sounds.",
			"A detailed software version of a fire alarm, with real alarm sound and flickering lights. Turn up the volume to warn everyone in case of a fire.","APP Share",
			                "Simulates the sound effect of a fire warning light and the shape of small software, need fire moments opened it. Download:http://en.appstore.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_firealarm",
			                "http://en.appstore.example/feedback?stype1=feedback_20&stype2=plugin_firealarm"};
	/**
	 * Serves both as the plugin directory name and as the name of the mp3 file and raw resource.
	 */
	private static String CURR_APK_NAME = "firealarm";
	
	private boolean isOpenSound = false;
	
	/**
	 * Ids of the body views; clickListener acts on ID_SOUNDIMG.
	 */
	static final int ID_LIGHTVIEW = 4096 + 1;
	static final int ID_SOUNDIMG = 4096 + 2;
	
	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_SOUNDIMG:
				// Each click flips isOpenSound and swaps the icon; mPlayer is null only before the
				// first pluginOnResume.
				if (!isOpenSound) {
					isOpenSound = true;
					soundImg.setImageDrawable(decodeBitmap(
		    				mHostActivity, mStartFromToolbox,
		    				"sound_on.png"));	
    	    	if(mPlayer!=null){
    	    	mPlayer.start();    	        	      
    	    	}
				} else {
					isOpenSound = false;
					soundImg.setImageDrawable(decodeBitmap(
		    				mHostActivity, mStartFromToolbox,
		    				"sound_off.png"));
       	    	
    	    	if(mPlayer!=null){
    	    	mPlayer.pause();      	    	        	      
    	    	}
				}
				break;

			default:
				break;
			}
		}
		
	};
	
	OnPreparedListener onPreparedListener=new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
	    	//准备完成时若正在播放则暂停，等待用户打开声音
	    	if(mPlayer.isPlaying()){   
	    	mPlayer.pause();    		      
	    	}
	    	// If the user turned sound on while the player was still preparing, start it now.
	    	if(isOpenSound){
	    	mPlayer.start();
	    	}
		}
	};
	
	@Override
	public View getLayoutBody() {
		int screenHeight;
    	int screenWidth;
		if (mStartFromToolbox) {
			screenHeight = mHostActivity.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = mHostActivity.getWindowManager().getDefaultDisplay().getWidth();
		} else {
			screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		}
		layout = new RelativeLayout(mHostActivity);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundColor(Color.WHITE);
		lightView = new LightView(mHostActivity);
		lightView.setId(ID_LIGHTVIEW);
		lightView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams bgLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The RelativeLayout params passed here replace the ones set on lightView just above.
		layout.addView(lightView, bgLp);
		
		soundImg = new ImageView(mHostActivity);
	    soundImg.setId(ID_SOUNDIMG);
    	soundImg.setOnClickListener(clickListener);
	    
	    // Starts with the off icon, matching isOpenSound being false.
	    soundImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox,
	    		"sound_off.png"));
	    soundImg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    // A square 6% of the screen height per side with top and left margins of 4% of the width:
	    // 96 and 36 pixels on a display 900 wide and 1600 high, truncated by the int casts.
	    RelativeLayout.LayoutParams soundImgLp = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 0.06),
				(int) (screenHeight * 0.06));
	    soundImgLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	    soundImgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    soundImgLp.topMargin = (int) (screenWidth * 0.04);
	    soundImgLp.leftMargin = (int) (screenWidth * 0.04);
	    layout.addView(soundImg, soundImgLp);
	    
		return layout;
	}
	@Override
	public void pluginOnResume() {
		// In host mode the sound is read from <host files dir>/firealarm/res/raw/firealarm.mp3.
		String pluginAbsolutePath = mHostActivity.getFilesDir().getAbsolutePath();
		//插件raw资源所在目录
		String soundPluginPathStr = pluginAbsolutePath + "/" + getPluginApkname() + "/res/raw/";
		// A new player is built on every resume. pluginOnPause releases the previous one.
		mPlayer=new MediaPlayer();
		mPlayer.setLooping(true);
    	try {
    	if (mStartFromToolbox) {
    		String mp3FilePath = soundPluginPathStr + CURR_APK_NAME + ".mp3";
			// The stream closes once setDataSource returns; MediaPlayer allows closing the
			// descriptor after that call.
			try (FileInputStream mp3Stream = new FileInputStream(new File(mp3FilePath))) {
				mPlayer.setDataSource(mp3Stream.getFD());
			}
    	}else{
			// Standalone: an android.resource URI naming this package's raw resource id.
			Uri uri = Uri.parse("android.resource://"
					+ mHostActivity.getPackageName() + "/"
					+ ResourceIdHelper.getResourceId(mHostActivity, "raw",CURR_APK_NAME));
    		mPlayer.setDataSource(mHostActivity,uri);
    	}
    		// Preparation finishes asynchronously; on any caught exception the error is only
    		// logged and the player stays unprepared.
    		mPlayer.prepareAsync();
    			mPlayer.setOnPreparedListener(onPreparedListener); 
    	} catch (IllegalArgumentException e) {    		
    		e.printStackTrace();
    		Log.e("e1", e.toString());
    	} catch (IllegalStateException e) {
    		e.printStackTrace();
    		Log.e("e2", e.toString());
    	} catch (IOException e) {
    		e.printStackTrace();
    		Log.e("e3", e.toString());
    	}
	}
	@Override
	public void pluginOnPause() {
		// When playing, the flag and icon are reset to off before the player is stopped. The
		// player is released either way.
		if(mPlayer.isPlaying()){
			isOpenSound = false;
			soundImg.setImageDrawable(decodeBitmap(
				mHostActivity, mStartFromToolbox,
				"sound_off.png"));
			mPlayer.stop();
		}
		mPlayer.release();
	}
	@Override
	public void pluginOnCreate() {
	}
	@Override
	public String[] getStringArray() {
		// mIsLangChinese is set in onCreate; before that it is false and the English array is
		// returned.
		if (mIsLangChinese) {
			return MYSTRING_CN;
		} else {
			return MYSTRING_EN;
		}
	}
	@Override
	public String getPluginApkname() {
		return CURR_APK_NAME;
	}

}
