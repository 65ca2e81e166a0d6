/*
 * Builds the shared screen for a plugin activity that either runs as a normal activity or is
 * driven by a host activity it does not own. onCreate decides the mode, picks the window owner
 * (mHostActivity) and calls getContentView, which stacks a generated title bar over the subclass's
 * getLayoutBody. Title bar clicks go through one listener to back, share, feedback and help
 * actions, which act through mHostActivity and read their texts from getStringArray by index.
 * Images come from the app's drawables or from a per-plugin directory under the host's files
 * directory, chosen by mStartFromToolbox.
 */
package com.tellatra.firealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * toolbox插件activity的基类。
 * 插件既可以独立启动，也可以由toolbox宿主启动（资源从宿主files目录下的插件目录读取）。
 * 提供一个通用标准界面：一个标准的titlebar + 一个插件自定义的body。
 */
public abstract class BaseActivity extends Activity {
	/**
	 * The activity that owns the window: it receives setContentView, finish, startActivity and
	 * sendBroadcast. In standalone mode onCreate sets it to this; in host mode it must be supplied
	 * through setActivity before onCreate.
	 */
	protected Activity mHostActivity;	
	/**
	 * Key read from the Bundle passed to onCreate; a true value there selects host mode.
	 */
	static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
	/**
	 * True in host mode; then the super lifecycle calls are skipped and images and sound are read
	 * from files instead of packaged resources.
	 */
	protected boolean mStartFromToolbox = false;
	//titlebar中各控件的id
	static final int ID_BTN_BACK = 4096 + 1;
	static final int ID_BTN_SHARE = 4096 + 2;
	static final int ID_BTN_FEEDBACK = 4096 + 3;
	static final int ID_IMG_HELP = 4096 + 4;	
	static final int ID_BTN_HELP = 4096 + 5;
	static final int TITLEBAR_ITEM_MARGIN = 10;

	//这是背景颜色
	static final int SCREEN_BACKGROUND = 0xFF292929;
	//这是titlebar的背景颜色
	static final int TITLEBAR_BACKGROUND = 0xFF1E1E1E;
		
	//这是返回图片
	static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
	//这是关于帮助图片
	static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
	//这是分享图片
	static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
	//这是反馈图片
	static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
		
	static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
	static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xFF6B6B6B;
	static final int TITLEBAR_TEXT_COLOR = 0xFF0099FF;
	static final int TITLEBAR_TEXT_SIZE = 24;
	
	//标准界面被整体放这个控件里,插件只需要填充body即可
	protected LinearLayout mContainer;
	
	/**
	 * One listener serves the whole title bar and dispatches on the clicked view's id, so each
	 * clickable title bar view needs one of the ID_BTN_ ids; an id with no case, such as
	 * ID_IMG_HELP, does nothing.
	 */
	private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_BTN_BACK:
				onGoBack();
				break;
			case ID_BTN_HELP:
				jumpHelp();				
				break; //跳转到TOOLBOX的帮助页面
			case ID_BTN_FEEDBACK: //跳转到线上的反馈页面
				jumpFeedBack();
				break;
			case ID_BTN_SHARE: //进行分享操作
				jumpShare();
				break;		
			}
		}
	};


    
    //返回图片资源
    protected final Drawable decodeBitmap(Context context, boolean startFromToolbox, String imgName){
    	// When startFromToolbox is false, the image comes from this package's drawables, looked up
    	// by the file name without its extension. imgName must contain a dot, or substring throws.
    	Drawable bitmapDrawable = null;
    	if (!startFromToolbox) {			
			    		
    		String name = imgName.substring(0, imgName.lastIndexOf("."));    		
    		int resId = ResourceIdHelper.getResourceId(context, "drawable", name);
	        bitmapDrawable = context.getResources().getDrawable(resId);	               	        
		} else {
			DisplayMetrics displayMetrics = new DisplayMetrics();			   
			WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        manager.getDefaultDisplay().getMetrics(displayMetrics);	     
	        //获得当前屏幕的dpi值
	        int density = displayMetrics.densityDpi;
	    
	        // In host mode the image is read from <files dir of context>/<plugin apk
	        // name>/res/drawable-xhdpi/<imgName>; that file must exist, because the decoded
	        // bitmap's density is read right after.
	        String path = context.getFilesDir().getAbsolutePath(); 
		  		         
	        //从插件目录获得图片资源
			BitmapDrawable fileDrawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(
	        		path+"/" + getPluginApkname()+"/res/drawable-xhdpi/"+imgName));
			bitmapDrawable = fileDrawable;
			//根据当前屏幕的dpi值修正各图片的真实大小
			int scaleDensity = fileDrawable.getBitmap().getDensity() * density / DisplayMetrics.DENSITY_HIGH;
			// A target density of bitmapDensity * dpi / 240 makes the drawable draw at dpi/240
			// times its pixel size whatever the bitmap's own density: on a 480-dpi screen a
			// 40-pixel-wide image draws 80 pixels wide, and on a 240-dpi screen at its pixel size.
			fileDrawable.setTargetDensity(scaleDensity);
		}
    	return bitmapDrawable;	    
    
    }
    
    /*
     * 由toolbox启动时，宿主通过此方法传入承载插件界面的activity
     */
    public void setActivity(Activity activity) {    
    	// In host mode this must run before onCreate, because onCreate then calls setContentView
    	// on this field without assigning it.
    	mHostActivity = activity;
    }
    
    //继承此类必须实现此方法获取apk的名字.用于读取插件的res资源
    public abstract String getPluginApkname();
    /**
     * pluginOnCreate runs at the end of onCreate, after the views exist; pluginOnResume and
     * pluginOnPause run first in onResume and onPause, before any super call.
     */
    public abstract void pluginOnCreate();
    public abstract void pluginOnResume();
    public abstract void pluginOnPause();
    //返回本插件的字符串数组，顺序为：
    //0名称，1帮助文字，2描述，3分享主题，4分享内容，5反馈地址
    public abstract String[] getStringArray();
    //返回插件的具体界面
    public abstract View getLayoutBody();
        
    /**
     * Finishes the window owner, which in standalone mode is this activity.
     */
    public final void onGoBack() {
		mHostActivity.finish();
	}
    
    /**
     * Opens entry 5 of getStringArray as a URI with ACTION_VIEW, started from the window owner.
     */
    public final void jumpFeedBack() {
		mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(getStringArray()[5])));
	}

	public final void jumpShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[3]);
		intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[4]);	

		mHostActivity.startActivity(intent);
	}
	
	/**
	 * Broadcasts a help request carrying entries 1, 0 and 2 plus the display size in pixels, taken
	 * from the host's window manager in host mode and from this activity's otherwise.
	 */
	public final void jumpHelp() {
		int screenHeight;
    	int screenWidth;
		if (mStartFromToolbox) {
			screenHeight = mHostActivity.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = mHostActivity.getWindowManager().getDefaultDisplay().getWidth();
		} else {
			screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		}
		
		Intent intent=new Intent();
		intent.setAction("tooxbox.action.JUMP_HELP");
		intent.putExtra("helpText", getStringArray()[1]);//注意索引值对应的内容
		intent.putExtra("appName", getStringArray()[0]);
		intent.putExtra("appDescribe", getStringArray()[2]);
		intent.putExtra("width", screenWidth);
		intent.putExtra("height", screenHeight);
		mHostActivity.sendBroadcast(intent);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The mode comes only from this Bundle; with a null Bundle the field keeps false and the
		// activity runs standalone.
		if (savedInstanceState != null) {
    		mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX, false);
    	}
		
		//先获得语言设置，后面才能取到对应语言的字符串
		String language = Locale.getDefault().getLanguage();
    	// Only the language code "zh" counts, so every Chinese locale gets the Chinese strings and
    	// every other locale the other set.
    	mIsLangChinese = language.equals("zh");

    	// Standalone: the activity is its own window owner and goes through the normal
    	// super.onCreate; in host mode neither happens, so mHostActivity must already be set.
    	if (!mStartFromToolbox) {
    		mHostActivity = this;
    		super.onCreate(savedInstanceState);
    	}        
        // The whole screen, body included, is built before pluginOnCreate runs.
        mHostActivity.setContentView(getContentView());
        pluginOnCreate();           
    }                
	protected boolean mIsLangChinese;
    /**
     * @return 返回标准界面
     */
    protected View getContentView() {
    	
    	//创建根view
    	if (mContainer == null) {
    		// The container is created once but never cleared, so each call appends another title
    		// bar and body to it.
    		mContainer = new LinearLayout(mHostActivity);
    	}
    	mContainer.setLayoutParams(new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	mContainer.setBackgroundColor(SCREEN_BACKGROUND);

    	mContainer.setOrientation(LinearLayout.VERTICAL);
    	
    	// Vertical order: title bar on top, subclass body below.
    	mContainer.addView(getLayoutTitleBar());
    	mContainer.addView(getLayoutBody());						
    	return mContainer;
    }
    
    /**
     * Sizes are fractions of the display in pixels, heights out of 800 and widths out of 450,
     * truncated by integer division. On a display 900 wide and 1600 high the bar is 1600*65/800 =
     * 130 pixels high and each 12/450 margin is 24 pixels.
     */
    protected View getLayoutTitleBar() {
    	int screenHeight;
    	int screenWidth;
    	RelativeLayout.LayoutParams lp;
		ViewGroup.LayoutParams rootParam;
		if (mStartFromToolbox) {
			screenHeight = mHostActivity.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = mHostActivity.getWindowManager().getDefaultDisplay().getWidth();
		} else {
			screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
			screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		}
		//title高度按屏幕高度比例计算
		rootParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 65 / 800);
    	// The back image, first separator and title text are placed from the left by
    	// RelativeLayout rules; a full-size row with right gravity holds the second separator and
    	// the share, feedback and help images; a transparent button sits at the right edge.
    	RelativeLayout titleBar = new RelativeLayout(mHostActivity);
    	titleBar.setLayoutParams(rootParam);
    	
	    titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);
	    	        
		//左侧后退
	    ImageView img_back = new ImageView(mHostActivity);				
	    img_back.setId(ID_BTN_BACK);				
		img_back.setOnClickListener(mTitleBarOnClickListener);
		//获得该图片
		img_back.setBackgroundDrawable(decodeBitmap(
				mHostActivity, mStartFromToolbox,
					TITLEBAR_IMG_BACK));
				    	
    	// The back image is 50/450 of the width by 38/800 of the height, 100 by 76 pixels on the
    	// 900x1600 example, centred vertically.
    	rootParam = new ViewGroup.LayoutParams(screenWidth * 50 / 450, screenHeight * 38 / 800);
    	lp = new RelativeLayout.LayoutParams(rootParam);
    	lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	lp.leftMargin = screenWidth * 12 / 450;
    	img_back.setLayoutParams(lp);
    	//分隔线1
    	ImageView imgLineSeparator1 = new ImageView(mHostActivity);
    	imgLineSeparator1.setId(ID_BTN_HELP);
    	imgLineSeparator1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
    	RelativeLayout.LayoutParams lpImgLine1 = new RelativeLayout.LayoutParams(
    						new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH, screenHeight * 45 / 800));
    	lpImgLine1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    	// Positioned by the back image's id, so img_back must keep ID_BTN_BACK.
    	lpImgLine1.addRule(RelativeLayout.RIGHT_OF, ID_BTN_BACK);
    	lpImgLine1.leftMargin = screenWidth * 12 / 450;
    	lpImgLine1.rightMargin = screenWidth * 12 / 450;
    	imgLineSeparator1.setLayoutParams(lpImgLine1);
		    	    	
    	//文字
    	TextView titleBarText = new TextView(mHostActivity);
    	titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);    	
    	// The title shows entry 0 of getStringArray.
    	titleBarText.setText(getStringArray()[0]);
    	
    	// Unlike the other sizes, the text size is a fixed 24 scaled pixels (TextView's default
    	// unit), not a fraction of the screen.
    	titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
    	RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
    										RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);    	
    	lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_BTN_HELP);
    	    	    	
    	ImageView imgLineSeparator2 = new ImageView(mHostActivity);
    	imgLineSeparator2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);    	
    	imgLineSeparator2.setLayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH, screenHeight * 45 / 800));

    	
    	// The help image gets no click listener; help clicks arrive only through helpBt.
    	ImageView img_help = new ImageView(mHostActivity);				
	    img_help.setId(ID_IMG_HELP);
	    img_help.setBackgroundDrawable(decodeBitmap(
	    		mHostActivity, mStartFromToolbox,
	    		TITLEBAR_IMG_HELP));	



    	// Right-hand images: help 18/450 wide, share and feedback 26/450 wide, all 26/800 high,
    	// each with 12/450 margins on both sides.
    	LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(
    										screenWidth * 18 / 450, screenHeight * 26 / 800);     	
    	lpBtnHelp.leftMargin = screenWidth * 12 / 450;
    	lpBtnHelp.rightMargin = screenWidth * 12 / 450;    	
	    img_help.setLayoutParams(lpBtnHelp);	    

	    ImageView img_share = new ImageView(mHostActivity);				
	    img_share.setId(ID_BTN_SHARE);
	    img_share.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox,
	    		TITLEBAR_IMG_SHARE));
		
    	
    	LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(
    			screenWidth * 26 / 450, screenHeight * 26 / 800);    	
    	lpBtnShare.leftMargin = screenWidth * 12 / 450;
    	lpBtnShare.rightMargin = screenWidth * 12 / 450;    	
	    img_share.setLayoutParams(lpBtnShare);	    
	    img_share.setOnClickListener(mTitleBarOnClickListener);
	    
	    
	    ImageView img_feedback = new ImageView(mHostActivity);				
	    img_feedback.setId(ID_BTN_FEEDBACK);	    
	    img_feedback.setBackgroundDrawable(decodeBitmap(
	    		mHostActivity, mStartFromToolbox,
	    		TITLEBAR_IMG_FEEDBACK));	    

    	LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(
    			screenWidth * 26 / 450, screenHeight * 26 / 800);    	
    	lpBtnFeedback.leftMargin = screenWidth * 12 / 450;
    	lpBtnFeedback.rightMargin = screenWidth * 12 / 450;    	
	    img_feedback.setLayoutParams(lpBtnFeedback);	    
	    img_feedback.setOnClickListener(mTitleBarOnClickListener);
	    
	    //透明按钮，靠右覆盖帮助图标，作为帮助的点击区域
	    Button helpBt = new Button(mHostActivity);
	    helpBt.setId(ID_BTN_HELP);
	    // Alpha 0 hides the button's default background while it still takes clicks.
	    helpBt.getBackground().setAlpha(0);  
	    RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
	    		screenWidth * 45 / 450, screenHeight * 55 / 800);
	    // 45/450 by 55/800 at the right edge, 90 by 110 pixels on the 900x1600 example, over the
	    // end of the row where the help image sits.
	    helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    
	    helpBt.setLayoutParams(helpBtLp);
	    helpBt.setOnClickListener(mTitleBarOnClickListener);
	    
	    
	    LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    
	    LinearLayout btnContainer = new LinearLayout(mHostActivity);	    	    
	    btnContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    btnContainer.setLayoutParams(lpBtnContainer);
	    btnContainer.setOrientation(LinearLayout.HORIZONTAL);	    
	    btnContainer.addView(imgLineSeparator2);
	    btnContainer.addView(img_share);
	    btnContainer.addView(img_feedback);
	    btnContainer.addView(img_help);	    
	    // helpBt is added first, so the views added after it are drawn over it.
	    titleBar.addView(helpBt);	    
	    titleBar.addView(img_back);
	    titleBar.addView(imgLineSeparator1);
	    // titleBarText never got its own layout params, so its rules are passed here.
	    titleBar.addView(titleBarText, lpTitleBarText);
	    titleBar.addView(btnContainer);
	    	    
    	
    	return titleBar;
    }         	     	        
	@Override
	public void onResume(){
		// The plugin hook runs before super.onResume, which is called only in standalone mode.
		pluginOnResume();
		// 由toolbox启动时不调用 super.onResume()
		if (!mStartFromToolbox) {
			super.onResume();
		}		
	}

	@Override
	public void onPause(){
		// pluginOnPause runs before super.onPause; in host mode the host's own lifecycle is left
		// alone.
		pluginOnPause();
		// 由toolbox启动时不调用 super.onPause()
		if (!mStartFromToolbox) {
			super.onPause();
		}
	}
}
