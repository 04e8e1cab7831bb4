/*
 * Runs the app's main screen: an eight-tab pager of fragment lists, a left grid drawer of menu
 * actions, a right-side category panel, a search bar, and overlay fragments pushed onto the back
 * stack above the pager. onCreate wires the views, starts accelerometer shake detection, requests
 * the server version and looks up or fetches a push registration id that becomes
 * Constant.device_id. The public methods setResponse, setResponseCategory and setCheckVersion take
 * results and turn them into a detail fragment, a category tree or an update prompt. Extras on the
 * launching or a new intent can open a detail screen or the ongoing-downloads overlay. The static
 * activity and is_popup fields are exposed to other code, and is_popup decides whether Back is
 * handled at all.
 */
package com.syratia.in.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syratia.in.R;
import com.syratia.in.datacontainer.CategoryDataContainer;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.downloadmanager.DownLoadServiceKK;
import com.syratia.in.downloadmanager.DownloadOnGoingFragment;
import com.syratia.in.fragments.AboutAppFragment;
import com.syratia.in.fragments.CategoryListFragment;
import com.syratia.in.fragments.DownloadSettingFragment;
import com.syratia.in.fragments.HomeDetailFragment;
import com.syratia.in.fragments.HomeFragment;
import com.syratia.in.fragments.MonthTopFragment;
import com.syratia.in.fragments.MostDownloadedFragment;
import com.syratia.in.fragments.MyFavoriteFragment;
import com.syratia.in.fragments.NotificationFragment;
import com.syratia.in.fragments.PopularFragment;
import com.syratia.in.fragments.RecentFragment;
import com.syratia.in.fragments.SubChooseCategoryFragment;
import com.syratia.in.fragments.TodayTopFragment;
import com.syratia.in.fragments.WeekTopFragment;
import com.syratia.in.fragments.YesterdayTopFragment;
import com.syratia.in.option.FilePathhelper;
import com.syratia.in.providers.downloads.Constants;
import com.syratia.in.providers.downloads.DownloadManager;
import com.syratia.in.providers.downloads.DownloadService;
import com.syratia.in.webapihelper.Constant;
import com.syratia.in.webapihelper.GetOption;
import com.syratia.in.webapihelper.WebAPIHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides hosting the screen, the activity is its own click listener for the drawer icon and its
 * own accelerometer listener for the shake gesture.
 */
public class MyTabActivity extends FragmentActivity implements View.OnClickListener,SensorEventListener{
	 ViewPager mViewPager;
	 CustomPagerAdapter mCustomPagerAdapter;
	 ImageView iv_drawer,bounceBallImage;
	/**
	 * Set to the newest instance in onCreate and returned by getInstance.
	 */
	public static MyTabActivity activity;	
	SensorManager sensorMgr;
	 /**
	  * Smoothed shake score updated by onSensorChanged; it starts at zero.
	  */
	 private float mAccel; 
     /**
      * Magnitude of the latest accelerometer sample.
      */
     private float mAccelCurrent; 
     /**
      * Magnitude of the previous sample. Both magnitudes start at zero, so the first event adds
      * its whole magnitude (about 9.8 at rest) to the score, which stays under the firing
      * threshold.
      */
     private float mAccelLast; 
     PagerSlidingTabStrip tabs;
     Handler handlerBounce = new Handler();
     /**
      * Pending hide task from bounceAnimation, kept so that a new call can cancel the previous
      * one.
      */
     Runnable runnableBounce;
   //GCM registration==============================================
 	GoogleCloudMessaging gcm;
 	   /**
 	    * PROPERTY_REG_ID and PROPERTY_APP_VERSION are the keys under which the id and the app
 	    * version code are stored in the gcm preferences. PLAY_SERVICES_RESOLUTION_REQUEST is the
 	    * request code passed to the Play services error dialog.
 	    */
 	   String regid,PROPERTY_REG_ID="registration_id",PROPERTY_APP_VERSION="appVersion",SENDER_ID = "YOUR_GCM_SENDER_ID";int PLAY_SERVICES_RESOLUTION_REQUEST=9000;
 		/**
 		 * Application context, assigned in onCreate before checkPlayServices, the registration
 		 * task and the exit handlers use it.
 		 */
 		Context context;AtomicInteger msgId = new AtomicInteger();
 	//end GCM registration========================================
    DrawerLayout drawer;
    ListView lv_right_side;
    RelativeLayout rel_right_side;
    FrameLayout rel_container_downloder;
    RecyclerView navList;
    /**
     * Shared slot for the exit, update and clear-cache popups. Back and onDestroy dismiss whatever
     * it holds. The check-update popup in leftDrawerClick uses a local variable instead, so it
     * never lands here.
     */
    PopupWindow popupWindow;
	/**
	 * Returns null until the first onCreate has run.
	 */
	public static MyTabActivity getInstance(){
		return activity;
	}
	//addvertising==========================
	private AdView mAdView;
	 InterstitialAd mInterstitialAd;
	//end addvertising==========================
	boolean is_finish=false;
	/**
	 * Makes onResume bind the tab strip to the pager only once, while the adapter itself is
	 * reattached on every resume.
	 */
	boolean isAdapterset=false;
	/**
	 * Masks the size bits out of screenLayout and compares them with SCREENLAYOUT_SIZE_LARGE, so
	 * the large and xlarge size classes both count as tablets.
	 */
	public boolean isTablet(Context context) { 
    	  return (context.getResources().getConfiguration().screenLayout 
    	    & Configuration.SCREENLAYOUT_SIZE_MASK) 
    	    >= Configuration.SCREENLAYOUT_SIZE_LARGE; 
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The download intent lives on the application object. Binding and starting therefore
		// happen only while it is still null, and later starts of this or another activity skip
		// them.
		if(VFWApplication.getInstance().downloadIntent==null){ 
			VFWApplication.getInstance().downloadIntent = new Intent(this, DownLoadServiceKK.class); 
			// Binding hands the application's connection a handle to the service. Starting it as
			// well keeps it running apart from the binding.
			bindService(VFWApplication.getInstance().downloadIntent, VFWApplication.getInstance().downloadConnection, BIND_AUTO_CREATE); 
			startService(VFWApplication.getInstance().downloadIntent); 
		} 
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		// Reattaching the adapter on each resume rebuilds the pages. The tab is restored from
		// Constant.VIEW_PAGER_CURRENT_POSITION, which the page listener updates while scrolling.
		if(mViewPager!=null && mCustomPagerAdapter!=null){
			mViewPager.setAdapter(mCustomPagerAdapter);
			if(!isAdapterset){
				isAdapterset=true;
				tabs.setViewPager(mViewPager);
			}
			// A limit of 8 is at least the page count minus one, so all eight tabs stay alive once
			// they have been created.
			mViewPager.setOffscreenPageLimit(8);
			mViewPager.setCurrentItem(Constant.VIEW_PAGER_CURRENT_POSITION);
		}
	}
	/**
	 * Request code used by the Upload video menu item and matched in onActivityResult.
	 */
	int REQUEST_TAKE_GALLERY_VIDEO=150;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick with the upload request code goes on. A cancelled pick, or any
		// other request, does nothing here.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_TAKE_GALLERY_VIDEO) {
				Uri selectedImageUri = data.getData();
				// Resolves the content URI to a file system path. A null path cannot be uploaded
				// and is only printed.
				String selectedImagePath = FilePathhelper.getPath(MyTabActivity.this,selectedImageUri);
				if (selectedImagePath != null) {
					try {
				        // The file is streamed from disk while the request is sent, not read into memory here.
				        RequestParams requestParams = new RequestParams();
				        // The file is sent under the form field video, with no content type, and
				        // named test followed by the current millisecond count and .mp4.
				        requestParams.put("video", new File(selectedImagePath), null, "test"+System.currentTimeMillis()+".mp4");
				        new WebAPIHelper(Constant.uploadvideo, MyTabActivity.this,false).callPostRequest("video_mail_send.php", requestParams);
					} 
			        catch (Exception e) {
						e.printStackTrace();
						Log.d("VIDEO_UPLOAD_EXCEPTION","Video upload not start exception");
					}
				}else{
					System.out.println("Upload Video path="+selectedImagePath);
				}
			}
	    }
	}
	/**
	 * Sends the same random_data.php request that the shake handler sends; the random button calls
	 * it.
	 */
	public  void callRandomApi() {
		new WebAPIHelper(Constant.call_Random, MyTabActivity.this, true).callRequest("random_data.php");
	}
	/**
	 * Shared singleton loader. onCreate initialises it with GetOption's configuration before the
	 * right-side adapter displays category previews.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		callVideo(intent);
		callDownloadFragment(intent);
	}	
	/**
	 * Shake guard. A shake request clears it and setResponse sets it again, so a shake cannot
	 * start a second random request while one is pending.
	 */
	boolean loading=true;
	EditText et_search;
	RelativeLayout rel_search_view;
	ImageView iv_search,iv_search_go;
	Spinner filetype;
	/**
	 * Query suffix built by the search button. For example, the text cat video gives
	 * &search=cat%20video, and choosing mp3 in the spinner appends &file=mp3. The refresh and
	 * random buttons clear it.
	 */
	String parameter="";
	/**
	 * Reset to -1 when Back pops the last back-stack entry.
	 */
	int currenttab=-1;
	 @Override 
	  protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		activity=this;
	    setContentView(R.layout.activity_tabscreen);
	    // Starts on the Latest Update tab (index 1) rather than Category.
	    Constant.VIEW_PAGER_CURRENT_POSITION = 1;
	    // Records a screen view with the application's analytics tracker.
	    Tracker t = ((VFWApplication)getApplication()).getTracker();
		t.setScreenName("Video Detail Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	    mAdView = (AdView) findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build(); 
		mAdView.loadAd(adRequest);
	    imageLoader.init(GetOption.getConfig(MyTabActivity.this));
		drawer =(DrawerLayout)findViewById(R.id.drawer_layout);lv_right_side=(ListView)findViewById(R.id.lv_right_side);
		rel_right_side=(RelativeLayout)findViewById(R.id.rel_right_side);
		rel_container_downloder=(FrameLayout)findViewById(R.id.rel_container_downloder);
		// A transparent scrim leaves the content undimmed while the drawer is open.
		drawer.setScrimColor(Color.TRANSPARENT);
		sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE); 
        // Extras of the launching intent are handled early. Both calls only queue fragment
        // transactions, which run after onCreate.
        callVideo(getIntent());
        callDownloadFragment(getIntent());
        // The third argument of each entry is the action id that leftDrawerClick switches on, not
        // the entry's position. The grid shows the entries in list order after a header.
        ArrayList<Rightside> menu_list=new ArrayList<Rightside>();
        menu_list.add(new Rightside("Home", R.drawable.action_home,0));
        menu_list.add(new Rightside("Downloads", R.drawable.action_download,1));
        menu_list.add(new Rightside("My favorite", R.drawable.action_favourite,2));
        menu_list.add(new Rightside("Upload video", R.drawable.action_updates,12));
        menu_list.add(new Rightside("Notifications", R.drawable.notification_icon,11));
        menu_list.add(new Rightside("Check Update", R.drawable.action_updatesapp,3));
        menu_list.add(new Rightside("Invite friends", R.drawable.action_invitefriends,6));
        menu_list.add(new Rightside("Feedback", R.drawable.action_feedback,7));
        menu_list.add(new Rightside("Setting", R.drawable.action_setting,8));
        menu_list.add(new Rightside("Clear Cache", R.drawable.action_clearcache,9));
        menu_list.add(new Rightside("About", R.drawable.action_aboutapp,5));
        menu_list.add(new Rightside("Exit", R.drawable.action_exit,10));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MyTabActivity.this,3);
        navList = (RecyclerView) findViewById(R.id.left_drawer);
        navList.setHasFixedSize(true);
        // With 3 columns, the header (view type 0) spans a full row and each menu item takes one
        // cell, so the 12 entries fill four rows of three below the header.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // leftadapter is assigned a few lines below. The lookup only runs during layout,
                // by which time the adapter is set.
                switch(leftadapter.getItemViewType(position)){
                    case 0:
                        return 3;
                    case 1:
                        return 1;
                    default:
                        return -1;
                }
            }
        });
		navList.setLayoutManager(gridLayoutManager);
		leftadapter = new MyAdapterGrid(menu_list);
		navList.setAdapter(leftadapter);
        Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
        // Fastest sampling delivers a steady stream of events, and each one updates the shake
        // score. onDestroy unregisters the listener.
        sensorMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
     	// Copies the stored Max_Count preference into Constants.MAX_COUNT, using 6 when nothing is
     	// stored.
     	Constants.MAX_COUNT=SecurePreferences.getPreferenceInt("Max_Count", 6, MyTabActivity.this);
	    mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(),MyTabActivity.this);
	    mViewPager = (ViewPager) findViewById(R.id.pager);
	    // onPageScrolled reports the leftmost visible page. Storing it on every scroll lets
	    // onResume return to the tab last shown.
	    mViewPager.addOnPageChangeListener(new OnPageChangeListener() {
		 @Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			      Log.e("msg**", "onPageScrolled");
			      Constant.VIEW_PAGER_CURRENT_POSITION = position;
			 }
			@Override
			public void onPageSelected(int arg0) {
				 Log.e("msg**", "onPageSelected");
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				 Log.e("msg**", "onPageScrollStateChanged");
			}
	   });
	   
	   tabs=(PagerSlidingTabStrip) findViewById(R.id.tabs);
	   iv_drawer=(ImageView)findViewById(R.id.iv_drawer);
		context=getApplicationContext();
		// Registration runs only when Play services are available and a network is connected.
		// Otherwise no id is fetched and Constant.device_id is left as it was.
		if(checkPlayServices()){
			if(isOnline()){
				gcm = GoogleCloudMessaging.getInstance(context);
				// An empty string means either no stored id or an id stored under a different app
				// version. In both cases a fresh id is requested in the background.
				regid = getRegistrationId(context);
				Log.e("jdddddd",regid.equals("") ? "no registration id" : "registration id loaded");
				if(regid.equals("")){
					// gcm.register blocks on the network, so it runs on an AsyncTask worker thread
					// instead of the UI thread.
					Getid g=new Getid();g.execute("");
				}else{
					// A valid stored id is reused directly without contacting the server.
					sendRegistrationIdToBackend();
				}
			}
		} 
	    iv_drawer.setOnClickListener(this);
	    // Status bar colouring needs API 21. Older devices keep the theme's status bar.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        window.setStatusBarColor(getResources().getColor(R.color.background));
	    }
		// Any back-stack change turns Back handling on again and hides the soft keyboard, so a
		// fragment that closes with a field focused does not leave the keyboard open.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				is_popup=true;
				 View view = MyTabActivity.this.getCurrentFocus();
				 if (view != null) {
				     InputMethodManager imm = (InputMethodManager)MyTabActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				 }
			}
		});
		et_search=(EditText)findViewById(R.id.et_search);
		rel_search_view=(RelativeLayout)findViewById(R.id.rel_search_view);
		iv_search=(ImageView)findViewById(R.id.iv_search);
		iv_search_go=(ImageView)findViewById(R.id.iv_search_go);
		// Tapping the right panel's own background hides it.
		rel_right_side.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_right_side.setVisibility(View.GONE);
			}
		});
		// Toggles the search bar, first closing the right panel and the keyboard.
		iv_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rel_right_side.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(rel_search_view.getWindowToken(), 0); 
				if(rel_search_view.getVisibility()==View.VISIBLE){
					rel_search_view.setVisibility(View.GONE);
				}else{
					rel_search_view.setVisibility(View.VISIBLE);
				}
			}
		});
		iv_search_go.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input made only of whitespace is rejected with a toast. Non-empty text is
				// encoded as typed, without trimming.
				if(et_search.getText().toString().trim().equals("")){
					Toast.makeText(MyTabActivity.this, "search text must not empty", Toast.LENGTH_LONG).show();
				}else{
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
					// A file filter is appended only when the spinner is past All Types. For
					// example, index 2 adds &file=mp4.
					parameter="&search="+Uri.encode(et_search.getText().toString());
					if(filetype.getSelectedItemPosition()>0){
						parameter="&search="+Uri.encode(et_search.getText().toString())+"&file="+filetype.getSelectedItem();
					}
					rel_search_view.setVisibility(View.GONE);
					// Results are added over the pager as a HomeFragment flagged is_from_global.
					// They go on the back stack, so Back returns to the tabs.
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
					HomeFragment newFragment = new HomeFragment();
					Bundle bundle=new Bundle();
					bundle.putString("parameter", parameter);bundle.putBoolean("is_from_global", true);
					newFragment.setArguments(bundle);
					ft.add(R.id.rel_container, newFragment,"HomeFragment");ft.addToBackStack(null);
					ft.commit();
				}
			}
		});
		// Position 0 must stay the no-filter entry, because the search handler treats any position
		// above 0 as a file type.
		ArrayList<String> spinneritem = new ArrayList<String>();  
		spinneritem.add("All Types");spinneritem.add("mp3");spinneritem.add("mp4");
		ArrayAdapter<String> spin_adpt = new ArrayAdapter<String>(MyTabActivity.this,R.layout.simpledropdown, spinneritem);
		spin_adpt.setDropDownViewResource(R.layout.simpledropdown);
		filetype = (Spinner) findViewById(R.id.filetype);
		filetype.setAdapter(spin_adpt);
		// Refresh drops the search query and the search bar, then installs a new adapter. The
		// pager is set to null first so it detaches from the old adapter, and it returns to the
		// same tab afterwards.
		findViewById(R.id.iv_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
				parameter="";rel_search_view.setVisibility(View.GONE);
				int pos=mViewPager.getCurrentItem();
				mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(),MyTabActivity.this);
				mViewPager.setAdapter(null);
				mViewPager.setAdapter(mCustomPagerAdapter);
		        mViewPager.setOffscreenPageLimit(8);
		        mViewPager.setCurrentItem(pos);
			}
		});
		// Random drops the search query and requests one random item.
		findViewById(R.id.iv_random).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
				parameter="";rel_search_view.setVisibility(View.GONE);
				callRandomApi();
			}
		});
	    // Requests getversion.php for the update check as soon as the screen is built.
	    new WebAPIHelper(Constant.check_version, MyTabActivity.this, false).callRequest("getversion.php");
	    // Rotates the drawer icon to 90 degrees when the drawer starts opening and back to 0 when
	    // it starts closing, by comparing each slide offset with the last one. flag makes each
	    // rotation apply once per direction. For example, offsets 0.1 then 0.3 count as opening,
	    // and a following 0.2 counts as closing.
	    drawer.setDrawerListener(new DrawerListener() {
	    	   private float last = 0f;
	    	   boolean flag=true;
	    	  @Override
	    	  public void onDrawerStateChanged(int newState) {}

	    	  @Override
	    	  public void onDrawerSlide(View drawerView, float slideOffset) {
	    	   boolean opening = slideOffset > last;
	    	   boolean closing = slideOffset < last;
	    	   if(opening){
	    	    if (flag){iv_drawer.setRotation(90);flag=false;}
	    	   }else if(closing){
	    	    if (!flag){iv_drawer.setRotation(0);flag=true;}
	    	   } else {Log.i("Drawer", "doing nothing");}
	    	   last = slideOffset;
	    	  }

	    	  @Override
	    	  public void onDrawerOpened(View drawerView) {}

	    	  @Override
	    	  public void onDrawerClosed(View drawerView) {}
	    	 }); 
	}
	/**
	 * mInterstitialAd must already be assigned before this is called.
	 */
	private void requestNewInterstitial() { 
		AdRequest adRequest = new AdRequest.Builder().build(); 
		mInterstitialAd.loadAd(adRequest); 
	 } 
	/**
	 * Builds a category tree from the JSON stored in secure preferences under the request number
	 * as a string, then shows it in the right panel. Only categories with a positive numeric file
	 * count are kept, and a parents value of 0 marks a top-level category.
	 */
	public void setResponseCategory(int requestNumber){
		ArrayList<CategoryDataContainer> final_list=new ArrayList<CategoryDataContainer>();
		ArrayList<CategoryDataContainer> temp=new ArrayList<CategoryDataContainer>();
		ArrayList<CategoryDataContainer> arr_list=new ArrayList<CategoryDataContainer>();
		try {
			// A missing preference yields the empty string, which JSONArray rejects. The outer
			// catch then leaves every list empty, and the panel shows nothing.
			JSONArray jArray=new JSONArray(SecurePreferences.getPreference(String.valueOf(requestNumber), "", MyTabActivity.this));
			for(int i=0;i<jArray.length();i++){
				CategoryDataContainer data=new CategoryDataContainer();
				JSONObject Jobj=jArray.getJSONObject(i);
				data.id=Jobj.getString("id");
				data.category_name=Jobj.getString("category_name");
				data.parents=Jobj.getString("parents");
				data.preview=Jobj.getString("preview");
				data.files=Jobj.getString("files");
				// ord is optional and defaults to 0. The other fields are required: a missing one
				// ends parsing at that entry, and the entries already read are kept.
				data.ord=Jobj.optInt("ord");
				try {
					// A non-numeric files value throws, and only that category is skipped.
					if(Integer.parseInt(data.files)>0){
						if(data.parents.equals("0")){
							final_list.add(data);
						}else{
							temp.add(data);
						}
					}
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
		// attach sub categories to their top level parent, keep the rest for the next level
		for(int i=0;i<temp.size();i++){
			boolean found=false;
			for(int j=0;j<final_list.size();j++){
				if(final_list.get(j).id.equals(temp.get(i).parents)){
					final_list.get(j).child_list.add(temp.get(i));
					found=true;
					break;
				}
			}
			if(!found){
				arr_list.add(temp.get(i));
			}
		}
		// attach the remaining categories to a matching sub category
		for(int i=0;i<arr_list.size();i++){
			for(int j=0;j<final_list.size();j++){
				for(int k=0;k<final_list.get(j).child_list.size();k++){
					if(final_list.get(j).child_list.get(k).id.equals(arr_list.get(i).parents)){
						final_list.get(j).child_list.get(k).child_list.add(arr_list.get(i));
						break;
					}
				}
			}
		}
		// The adapter sorts final_list in place by ord before displaying it.
		lv_right_side.setAdapter(new RightSideAdapter(this, R.layout.rightside_row, final_list));
	}
	/**
	 * popBackStack is asynchronous, so the entries can still be read by index during the loop.
	 * Popping the first entry inclusively already removes every entry above it.
	 */
	public void clearBackStack(){ 
	      int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount(); 
	      if (backStackEntryCount > 0) { 
		       for(int i=0; i<backStackEntryCount; i++){ 
		        FragmentManager.BackStackEntry first = getSupportFragmentManager().getBackStackEntryAt(i); 
		        getSupportFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE); 
		       } 
	      } 
     } 
	 /**
	  * When false, Back is ignored entirely. leftDrawerClick clears it while its update popup
	  * shows, and that popup's OK button or any back-stack change sets it again.
	  */
	 public static boolean is_popup=true;
	 @Override
     public void onBackPressed() {
		 // Back closes the innermost layer first, in this order: right panel, shared popup,
		 // drawer. With an empty back stack it asks before exiting; otherwise it pops one
		 // fragment.
		 if(is_popup){
			 if(rel_right_side.getVisibility()==View.VISIBLE){
				 rel_right_side.setVisibility(View.GONE);
			 }else if(popupWindow!=null && popupWindow.isShowing()) {
					popupWindow.dismiss();
			}else if (drawer.isDrawerOpen(Gravity.START)) {
				drawer.closeDrawers(); 
			}else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService
					      (LAYOUT_INFLATER_SERVICE);
					    			
				// Inflate the custom layout/view 
					    View popupView = inflater.inflate(R.layout.exit_popup, null);
					    popupView.findViewById(R.id.text_exit).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
					ExitActivity.exitApplication(context);
				}
			});
			popupView.findViewById(R.id.text_cancel).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			// The full-screen exit popup is stored in popupWindow, so a second Back dismisses it
			// through the popup branch above.
			popupWindow = new PopupWindow(popupView , LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}else {
			// Popping the last entry returns to the tabs, so the tab marker is reset.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				currenttab=-1;
			}
			getSupportFragmentManager().popBackStack();
		}
		 }
     }
	 @Override
	 protected void onDestroy() {
	 	if (mAdView != null) {
			mAdView.destroy();
		}
		// Stops the shake callbacks that onCreate registered.
		sensorMgr.unregisterListener(this);
		super.onDestroy();
	 	// Dismisses a popup that is still showing, so its window is not left attached to the
	 	// destroyed activity.
	 	if(popupWindow!=null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	 //GCM registration==============================================
		private boolean checkPlayServices() { 
			// Returns true only when Play services are ready. A recoverable problem shows the
			// library's resolution dialog and still returns false, so registration is skipped for
			// this onCreate.
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context); 
			if (resultCode != ConnectionResult.SUCCESS) { 
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) { 
					GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show(); } return false; } return true; } 
//=============================================================================	
private void storeRegistrationId(Context context, String regId) {
	// The id is stored together with the current version code, so that getRegistrationId discards
	// it after the app is updated.
	final SharedPreferences prefs = getGcmPreferences(context);
	int appVersion = getAppVersion(context);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putString(PROPERTY_REG_ID, regId);
	editor.putInt(PROPERTY_APP_VERSION, appVersion);
	// commit writes synchronously. That is acceptable here because the registration task calls
	// this on its worker thread.
	editor.commit();
}
//=============Check from preferances if already registered =====================
private String getRegistrationId(Context context) {
	final SharedPreferences prefs = getGcmPreferences(context);
	
	String registrationId = prefs.getString(PROPERTY_REG_ID, "");
	
	if (registrationId.equals("")) {
	return "";
	}
	// Compares the stored version (Integer.MIN_VALUE when absent) with the installed version code.
	// A mismatch returns the empty string, which forces a new registration.
	int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
	int currentVersion = getAppVersion(context);
	if (registeredVersion != currentVersion) {
	return "";
	}
	return registrationId;
}
//============Get app version=================================================
private static int getAppVersion(Context context) {
	// If the package lookup fails, 0 is returned as the version code.
	try {
		PackageInfo packageInfo = context.getPackageManager()
		.getPackageInfo(context.getPackageName(), 0);
		return packageInfo.versionCode;
	} catch (PackageManager.NameNotFoundException e) {
		return 0;
	}
}
//===========asyntask for background process=================================================
public class Getid extends AsyncTask<String, String, String>{
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
		// Returns the empty string on success or the error text on IOException, and onPostExecute
		// ignores it. On failure, neither Constant.device_id nor the stored id changes.
		String msg = "";
		try {
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(context);
			}
			// Writes the regid field from the worker thread.
			regid = gcm.register(SENDER_ID);
			Log.e("jdddddd ","registration id received");
			sendRegistrationIdToBackend();//keep the id as the device id used by the web api
			storeRegistrationId(context, regid);//store in shared preferences
			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return msg;
	}
		@Override
		protected void onPostExecute(String msg) {
		}
	}
//==============================================================================	
		private SharedPreferences getGcmPreferences(Context context) {
			// The registration id and its version live in a private preferences file named gcm.
			return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		}
		private void sendRegistrationIdToBackend() {
			Constant.device_id=regid;
		}
		public boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Requires an active network that is actually connected, not merely connecting. A null
			// active network counts as offline.
			if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
				return true;
			
			return false;
		}
	//end GCM registration========================================
		@Override
		public void onClick(View v) {
			// The drawer icon is the view in this class wired to this listener. Other ids fall
			// through and do nothing.
			switch (v.getId()) {
				case R.id.iv_drawer:
					drawerToogle();
					break;
				default:
					break;
			}
		}
	    public void drawerToogle(){
	   		 // The check uses START and the open call uses LEFT. These name the same side in
	   		 // left-to-right layouts.
	   		 if(drawer.isDrawerOpen(Gravity.START)){
	   			 drawer.closeDrawers();
	   		 }else{
	   			 drawer.openDrawer(Gravity.LEFT);
	   		 }
	   	}
		 //for shake 
		@Override
		public void onSensorChanged(SensorEvent se) { 
		   float x = se.values[0]; 
		   float y = se.values[1]; 
		   float z = se.values[2]; 
		   mAccelLast = mAccelCurrent; 
		   mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);  //get the root of sum of square of x y z
		   float delta = mAccelCurrent - mAccelLast; 
		   // The score keeps 90% of its old value and adds the change in magnitude. At rest it
		   // settles near 0. A jolt from 9.8 to 25 adds 15.2, giving 0.9 times 0 plus 15.2, which
		   // is over 12 and fires.
		   mAccel = mAccel * 0.9f + delta; 
		   
		   // Fires only when the score is over 12, no random request is pending, and the Shake
		   // setting (off by default) is enabled.
		   if(mAccel>12 && loading && SecurePreferences.getPreferenceBoolean("Shake", false, MyTabActivity.this)) {
			   new WebAPIHelper(Constant.call_Random, MyTabActivity.this, true).callRequest("random_data.php");
			   loading=false;
		   }
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		/**
		 * An empty list only re-arms the shake guard. Otherwise the first item is shown: an
		 * existing detail fragment is reloaded in place, or a new one replaces the container
		 * content on the back stack.
		 */
		public void setResponse(int requestNumber,ArrayList<FileDataContainer> arr_list) {
			loading=true;
			if(arr_list.size()>0){
				HomeDetailFragment newFragment = (HomeDetailFragment) getSupportFragmentManager().findFragmentByTag("HomeDetailFragment");
				HomeFragment homefragment=(HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
				// If a search or category list is open, the back stack is cleared first.
				if(homefragment!=null){clearBackStack();}
				if(newFragment!=null){
					newFragment.ReloadFragment(arr_list.get(0));
				}else{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Bundle bundle=new Bundle();
					ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
			        newFragment = new HomeDetailFragment();
					bundle.putSerializable("data", arr_list.get(0));
					newFragment.setArguments(bundle);
					ft.replace(R.id.rel_container, newFragment,"HomeDetailFragment");ft.addToBackStack(null);
					ft.commit();
				}
			}
		}
		/**
		 * Latest version reported to setCheckVersion. The Check Update menu item reads it, and it
		 * is 0 until then.
		 */
		int currentversion=0;
		/**
		 * Compares the given version with the installed version code. When they differ, it looks
		 * up a download titled with the app name, an underscore and the version, so version 42
		 * uses the app name followed by _42. If there is no such download, one is started. A
		 * successful one offers an install popup. Any other state does nothing.
		 */
		public void setCheckVersion(int requestNumber,String path,int version) {
			try {
				currentversion=version;
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				if(pInfo.versionCode!=version){
					DownloadManager mDownloadManager = new DownloadManager(MyTabActivity.this.getContentResolver(), getPackageName());
					mDownloadManager.setAccessAllDownloads(true);
					DownloadManager.Query baseQuery = new DownloadManager.Query();
					String name=getString(R.string.app_name)+"_"+String.valueOf(version);
					final Cursor mDateSortedCursor = mDownloadManager.CheckApkquery(baseQuery,name );
					if(mDateSortedCursor==null || mDateSortedCursor.getCount()==0){
						DownloadFile(path, name);
					}else{
						mDateSortedCursor.moveToFirst();
						// The cursor is kept open for the install button, which reads the
						// download's local URI only when tapped.
						if (DownloadManager.STATUS_SUCCESSFUL == mDateSortedCursor.getInt(mDateSortedCursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
							try {
								LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
								View popupView = inflater.inflate(R.layout.update_popup, null);
								popupView.findViewById(R.id.text_exit).setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										Intent i = new Intent();
										i.setAction(Intent.ACTION_VIEW);
										Uri uri=Uri.parse(mDateSortedCursor.getString(mDateSortedCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
										i.setDataAndType(uri, "application/vnd.android.package-archive");
										Intent chooserIntent = Intent.createChooser(i, "Install Your New Update With");
										chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(chooserIntent);
										popupWindow.dismiss();
									}
								});
								popupView.findViewById(R.id.text_cancel).setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										popupWindow.dismiss();
									}
								});
								popupWindow = new PopupWindow(popupView , LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
								popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
							} catch (Exception e) {Toast.makeText(MyTabActivity.this, "No App Found", Toast.LENGTH_LONG).show();}
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Only the last path segment is encoded, so the slashes before it stay as they are. For
		 * example, a/b c.apk becomes a/b%20c.apk.
		 */
		public void DownloadFile(String url,String version){
			try {
				DownloadManager mDownloadManager = new DownloadManager(MyTabActivity.this.getContentResolver(), getPackageName());
				// Makes sure the download service is started before the request is queued.
				startDownloadService();
				Uri uri;
				int pos = url.lastIndexOf('/') + 1;
				if (pos != -1) {
					uri = Uri.parse(url.substring(0, pos) + Uri.encode(url.substring(pos)));
				} else {
					uri = Uri.parse(url.replaceAll(" ", "%20"));
				}
				DownloadManager.Request request = new DownloadManager.Request(uri);
				request.setVisibleInDownloadsUi(false);
				request.setShowRunningNotification(false);
				request.setMimeType("application/vnd.android.package-archive");
				// A hidden folder named after the app in the external storage root is created if
				// it is absent. Its name is then used as the public destination folder.
				String fullPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/."+getString(R.string.app_name)+"Update";
				File dir = new File(fullPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String dir_name=dir.getName();
				if(dir_name.equals("")){
					dir_name=".whatsappvideos";
				}
				request.setDestinationInExternalPublicDir("/"+dir_name, "/");
				// The title carries the app name and version, which setCheckVersion later uses to
				// find this download.
				request.setTitle(version);
				Constants.DEFAULT_DL_FILENAME="";
				mDownloadManager.enqueue(request);
			} catch (Exception e) {}
		}
		/**
		 * Dispatches on the action id of the drawer entry. Screens that open a fragment clear the
		 * back stack first, so only one overlay is open at a time. Downloads go into their own
		 * container, and the other fragments go over the pager in rel_container.
		 */
		public void leftDrawerClick(int id){
			switch (id) {
				case 0:
					clearBackStack();
					// Home rebuilds the pager from scratch and goes to the Latest Update tab.
					mCustomPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager(),MyTabActivity.this);
					mViewPager.setAdapter(null);
					mViewPager.setAdapter(mCustomPagerAdapter);
			        mViewPager.setOffscreenPageLimit(8);
					mViewPager.setCurrentItem(1);
					break;
				case 1:
					clearBackStack();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
					DownloadOnGoingFragment downloadOnGoingFragment = new DownloadOnGoingFragment();
					ft.add(R.id.rel_container_downloder, downloadOnGoingFragment,"DownlaodFragment");ft.addToBackStack(null);
					ft.commit();
					break;
				case 2:
					clearBackStack();
					FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
					ft1.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
					MyFavoriteFragment newFragment = new MyFavoriteFragment();
					ft1.add(R.id.rel_container, newFragment,"MyFavoriteFragment");ft1.addToBackStack(null);
					ft1.commit();
					break;
					
				case 3:
					try {
						LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View popupView = inflater.inflate(R.layout.popup_addtofavorite, null);
						final PopupWindow popupWindow = new PopupWindow(
								popupView , LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
						TextView text_title=(TextView)popupView.findViewById(R.id.text_title);
						TextView text_message=(TextView)popupView.findViewById(R.id.text_message);
						PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						// The installed code is compared with the version last given to
						// setCheckVersion. While currentversion is still 0, the new-version
						// message is shown.
						if(pInfo.versionCode==currentversion){
							text_title.setText("No new update found");text_message.setText("Application is alrady updated");
						}else{
							text_title.setText("New Version Found");text_message.setText("New update is downloading now.It auto update app");
						}
						popupView.findViewById(R.id.text_ok).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								is_popup=true;
								popupWindow.dismiss();
							}
						});
						// Back is turned off while this popup shows, and its OK button turns it on
						// again. The popup is held in a local variable, so Back's popup branch
						// cannot reach it.
						is_popup=false;
						popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
					} catch (Exception e) {}
					break;
				case 5:
					clearBackStack();
					FragmentTransaction ft5 = getSupportFragmentManager().beginTransaction();
					ft5.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
					AboutAppFragment newFragment6 = new AboutAppFragment();
					ft5.add(R.id.rel_container, newFragment6,"AboutAppFragment");ft5.addToBackStack(null);
					ft5.commit();
					break;
				case 6:
					// Invite builds a plain-text share message that includes the app's store page
					// address made from the package name.
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Try "+getString(R.string.app_name)+" for Android!");
					shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
						"I'm using "+getString(R.string.app_name)+" for Android and I recommend it. Click here: https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName());
					Intent chooserIntent = Intent.createChooser(shareIntent, "Share with");
					chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(chooserIntent);
					break;
				case 7:
					try {
					// ACTION_SENDTO with a mailto URI limits the choices to mail apps. The catch
					// shows a toast if the launch fails.
					Intent emailIntent = new Intent (Intent.ACTION_SENDTO, Uri.fromParts(
							"mailto","feedback@mail.example", null));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "FeedBack from Android App");
						startActivity(Intent.createChooser(emailIntent, "Send FeedBack Using..."));
						} catch (Exception e) {Toast.makeText(getApplicationContext(), "No Mailing App Found", Toast.LENGTH_LONG).show();}
						break;
				case 8:
					clearBackStack(); 
					FragmentTransaction ft6 = getSupportFragmentManager().beginTransaction();
					ft6.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
					DownloadSettingFragment downloadSettingFragment = new DownloadSettingFragment();
					ft6.add(R.id.rel_container, downloadSettingFragment,"DownloadSettingFragment");ft6.addToBackStack(null);
					ft6.commit();
					break;
				case 9:
					LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView2 = inflater2.inflate(R.layout.cleardata_popup, null);
					popupView2.findViewById(R.id.text_exit).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Clear Cache deletes the downloads.db and FileDB databases by name.
							deleteDatabase("downloads.db");deleteDatabase("FileDB");
							popupWindow.dismiss();}
					});
					popupView2.findViewById(R.id.text_cancel).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							popupWindow.dismiss();}
					});
					popupWindow = new PopupWindow(
							popupView2 , LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					popupWindow.showAtLocation(popupView2, Gravity.CENTER, 0, 0);
					break;
				case 10:
					LayoutInflater inflater3 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View popupView3= inflater3.inflate(R.layout.exit_popup, null);
					popupView3.findViewById(R.id.text_exit).setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
							finish();
							ExitActivity.exitApplication(context);}
					});
					popupView3.findViewById(R.id.text_cancel).setOnClickListener(new OnClickListener() {
			    		public void onClick(View v) {
							popupWindow.dismiss();}
					});
					popupWindow = new PopupWindow(popupView3 , LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					popupWindow.showAtLocation(popupView3, Gravity.CENTER, 0, 0);
					break;
				case 11:
					clearBackStack(); 
					FragmentTransaction notificationTransaction = getSupportFragmentManager().beginTransaction();
					notificationTransaction.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
					NotificationFragment notificationFragment = new NotificationFragment();
					notificationTransaction.add(R.id.rel_container, notificationFragment,"NotificationFragment");
					notificationTransaction.addToBackStack(null);
					notificationTransaction.commit();
					break;	
				// The picked video comes back in onActivityResult with REQUEST_TAKE_GALLERY_VIDEO.
				case 12:
					Intent intent1 = new Intent();
					intent1.setType("video/*");
					intent1.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent1,"Select Video"),REQUEST_TAKE_GALLERY_VIDEO);
					break;
				default:
					break;
			}
		} 
		/**
		 * Holder for the grid header, which has no data to bind.
		 */
		public class ViewHolderHeader extends RecyclerView.ViewHolder{
		    public ViewHolderHeader(View v) {
		        super(v);
		    }

		}
	    public class ViewHolder extends RecyclerView.ViewHolder{
	    	TextView drawer_title;
	    	ImageView iv_drawer_icon;
	    	View select_view;
	         public ViewHolder(View v) {
	            super(v); 
	            select_view=v;
	    		iv_drawer_icon=(ImageView)v.findViewById(R.id.iv_drawer_icon);
	    		drawer_title=(TextView)v.findViewById(R.id.drawer_title);
	        }
	    }
	    MyAdapterGrid leftadapter;
	    /**
	     * Position 0 is the header, so counts and indexes are shifted by one. The 12 entries make
	     * 13 rows, and position 5 shows menu_list entry 4.
	     */
	    public class MyAdapterGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	        ArrayList<Rightside> menu_list;
	        public MyAdapterGrid(ArrayList<Rightside> menu_list){this.menu_list=menu_list;}

	        @Override
	        public int getItemViewType(int position) {
	        	return position == 0 ? 0 : 1;
	        }

	        @Override 
	        public int getItemCount() {
	        	return menu_list.size()+1;
	        }

	        @Override
	        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	            if(holder instanceof ViewHolder) {
	                ViewHolder holder_list=(ViewHolder)holder;
	                // position-1 undoes the header offset. Header holders skip this block because
	                // they are not ViewHolder instances.
	                final Rightside data=menu_list.get(position-1);
	                holder_list.drawer_title.setText(data.title);holder_list.iv_drawer_icon.setImageResource(data.resources);
	                holder_list.select_view.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                        // Runs the action first and then closes the drawer.
	                        leftDrawerClick(data.id);
	                        drawer.closeDrawers();
	                    }
	                });
	            }
	        }

	        @Override
	        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
	        	View v;RecyclerView.ViewHolder holder = null;
	            if(viewtype==0){
	               	// Inflated without a parent, so the row takes its layout params from the
	               	// layout manager's defaults.
	               	v =((LayoutInflater)MyTabActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.leftside_drawer_header, null);
	               	holder=new ViewHolderHeader(v);
	            }else{
	               	v =((LayoutInflater)MyTabActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.drawer_list_row, null);
	            	holder=new ViewHolder(v);
	            }
	            return holder;
	        }
	    }
	    /**
	     * Shows or hides the category panel that setResponseCategory fills.
	     */
	    public void callRightSide(){
	    	if(rel_right_side.getVisibility()==View.VISIBLE){
	    		rel_right_side.setVisibility(View.GONE);
	    	}else{
	    		rel_right_side.setVisibility(View.VISIBLE);
	    	}
	    }

	    /**
	     * Menu entry made of a label, a drawable resource, and the action id that leftDrawerClick
	     * switches on.
	     */
	    public class Rightside{
	    	String title;int resources,id;
	    	public Rightside(String title,int resources,int id){
	    		this.title=title;this.resources=resources;this.id=id;
	    	}
	    }
	    /**
	     * Opens the files of one category: it clears the back stack and adds a HomeFragment with
	     * category_id over the pager.
	     */
	    public void call(CategoryDataContainer data){
			clearBackStack();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
			HomeFragment newFragment = new HomeFragment();
			Bundle bundle=new Bundle();
			bundle.putString("category_id", data.id);
			newFragment.setArguments(bundle);
			ft.add(R.id.rel_container, newFragment,"HomeFragment");ft.addToBackStack(null);
			ft.commit();
	    }
	    static class MyHolderRightSide {
			TextView drawer_title,file_count;
			ImageView iv_drawer_icon;
		}
	   public class RightSideAdapter extends ArrayAdapter<CategoryDataContainer>{
			int layoutResourceId;
			ArrayList<CategoryDataContainer> arr_list;
			public RightSideAdapter(Context context,int textViewResourceId,ArrayList<CategoryDataContainer> arr_list) {
				super(context,textViewResourceId,arr_list);
				layoutResourceId = textViewResourceId;
				if(arr_list!=null){
				// Sorts the caller's list in place by ord, highest first. For example, ords 1, 5,
				// 3 show as 5, 3, 1. Equal ords keep their input order because Collections.sort is
				// stable.
				Collections.sort(arr_list, new Comparator<CategoryDataContainer>() {
			        public int compare(CategoryDataContainer s1, CategoryDataContainer s2) {
			        	return s1.ord==s2.ord?0:s1.ord>s2.ord?-1:1;}
			    });
				}
				this.arr_list=arr_list;
			}
			@Override
			public View getView(int position, View convertView,final ViewGroup parent) {
				 View myView=convertView;
				 final MyHolderRightSide holder;
				 // Rows are recycled. The holder caches the three child views in the row's tag so
				 // each lookup happens once per inflated row.
				 if (convertView == null) {
					 holder = new MyHolderRightSide();
					 LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					 myView = inflater.inflate(layoutResourceId, parent, false);
					 holder.drawer_title=(TextView)myView.findViewById(R.id.drawer_title);holder.iv_drawer_icon=(ImageView)myView.findViewById(R.id.iv_drawer_icon);
					 holder.file_count=(TextView)myView.findViewById(R.id.file_count);
					 myView.setTag(holder);
				 }else {
				 	holder = (MyHolderRightSide) myView.getTag();
				 }
				 final CategoryDataContainer data=arr_list.get(position);
				 holder.drawer_title.setText(data.category_name);holder.file_count.setText(data.files);
				 // The launcher icon shows while the image loads or if loading fails. A loaded
				 // image fades in over 450 ms.
				 if(GetOption.checkNotNull(data.preview)){
					 imageLoader.displayImage(data.preview, holder.iv_drawer_icon, GetOption.getOption(),new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {holder.iv_drawer_icon.setImageResource(R.drawable.ic_launcher);}
				        @Override
				        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {holder.iv_drawer_icon.setImageResource(R.drawable.ic_launcher);}
				        @Override
				       	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				        	AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
				    		fadeImage.setDuration(450);
				    		fadeImage.setInterpolator(new DecelerateInterpolator());
				    		holder.iv_drawer_icon.startAnimation(fadeImage);
				        }
				    });
				 }
				 myView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A category with children opens a chooser of its sub categories, and
							// a leaf opens its files through call. In both cases the panel closes.
							if(data.child_list.size()>0){
								clearBackStack();
								FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								SubChooseCategoryFragment newFragment = new SubChooseCategoryFragment();
								ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
								Bundle bundle=new Bundle();
								bundle.putSerializable("Data", data.child_list);bundle.putString("Title", data.category_name);
								newFragment.setArguments(bundle);
								ft.add(R.id.rel_container, newFragment,"SubChooseCategoryFragment");ft.addToBackStack(null);
								ft.commit();
							}else{
								call(data);
							}
						 	rel_right_side.setVisibility(View.GONE);
						}
				});
				 return myView;
			}
	    }
		/**
		 * Eight fixed tabs. getItem builds a new fragment for each position, and every position
		 * above 6 gets MostDownloadedFragment. title must keep the same order and length as
		 * getCount.
		 */
		class CustomPagerAdapter extends FragmentPagerAdapter {
			String[] title = new String[] { "Category","Latest Update", "Today","Yesterday","Week","Month","Popular","Most Downloaded"};
			Context mContext;
			public CustomPagerAdapter(FragmentManager fm,Context context) {
				super(fm);
				mContext = context;	
			}
			@Override
			public Fragment getItem(int position) {
				Fragment fragment;
				if(position==0){fragment = new CategoryListFragment();	
				}else if(position==1){fragment = new RecentFragment();	
				}else if(position==2){fragment = new TodayTopFragment();	
				}else if(position==3){fragment = new YesterdayTopFragment();	
				}else if(position==4){fragment = new WeekTopFragment();}
				else if(position==5){fragment = new MonthTopFragment();}
				else if(position==6){fragment = new PopularFragment();}
				else{fragment = new MostDownloadedFragment();}
				return fragment;
			}
			@Override
			public int getCount() {
				return 8;
			}
			@Override
			public CharSequence getPageTitle(int position) {
				return title[position];
			}
		}
		private void callVideo(Intent intent){
			// When extras exist, parses the JSON in the value extra into a file record and adds a
			// detail fragment for it. An unparsable or incomplete value is only logged.
			if (intent.getExtras() != null) {//get some value from intent using Bundle
				try {
					FileDataContainer data = new FileDataContainer();
					JSONObject Jobj = new JSONObject(intent.getExtras().getString("value"));
					data.status=Jobj.getString("status");
					data.id=Jobj.getString("id");
					data.file_name=Jobj.getString("file_name");
					data.extension=Jobj.getString("extension");
					data.url=Jobj.getString("url");
					data.preview=Jobj.getString("preview");
					data.size=Jobj.getString("size");
					data.category_name=Jobj.getString("category_name");
					data.download=Jobj.getString("download");
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					Bundle bundle=new Bundle();
					ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
					HomeDetailFragment newFragment = new HomeDetailFragment();
					bundle.putSerializable("data", data);
					newFragment.setArguments(bundle);
					ft.add(R.id.rel_container, newFragment,"HomeDetailFragment");ft.addToBackStack(null);
					ft.commit();
					// Removing the extra after success keeps the same intent from reopening the
					// detail if it is handled again.
					intent.removeExtra("value");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		private void callDownloadFragment(Intent intent){
			try {
				// Opens the downloads overlay only when downloadnotification equals click. Missing
				// extras or a missing key throw inside the try and are ignored.
				if(intent!=null && intent.getExtras().getString("downloadnotification").equals("click")){
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out); 
					DownloadOnGoingFragment newFragment = new DownloadOnGoingFragment();
					ft.add(R.id.rel_container_downloder, newFragment,"DownlaodFragment");ft.addToBackStack(null);
					ft.commit();
				}
			} catch (Exception e) {}
		}
		private void startDownloadService() {
			// Starts DownloadService from the providers package, which is separate from the
			// DownLoadServiceKK bound in onStart.
			Intent intent = new Intent();
			intent.setClass(this, DownloadService.class);
			startService(intent);
		}
		public void bounceAnimation(){
			// Drops the ball from -100 to 300 px over 3 s with a bounce, and hides it 5 s after
			// the latest call. Each call cancels the pending hide, so rapid calls keep the ball
			// visible.
			if(runnableBounce!=null){handlerBounce.removeCallbacks(runnableBounce);}
			handlerBounce.postDelayed(runnableBounce=new Runnable() {
				@Override
				public void run() {
					bounceBallImage.setVisibility(View.GONE);
				}
			}, 5000);
			ObjectAnimator animY = ObjectAnimator.ofFloat(bounceBallImage, "translationY", -100f, 300f);
	        animY.setDuration(3000);
	        animY.setInterpolator(new BounceInterpolator());
	        animY.setRepeatCount(0);
	        animY.start();
		}
			
			public void playDownloaded(final String fileToPlay) {

				if (MyTabActivity.this != null) {
					// Chooses by substring of the whole path. Listed audio and video extensions
					// get a play popup, .apk goes straight to install, and anything else is
					// ignored. Media is tested first, so a path containing both kinds matches as
					// media.
					if (fileToPlay.contains(".3gp") || fileToPlay.contains(".mpg")|| fileToPlay.toString().contains(".mpeg")
							|| fileToPlay.contains(".mpe") || fileToPlay.contains(".mp4")	|| fileToPlay.contains(".avi") 
							|| fileToPlay.contains(".wav")||fileToPlay.contains(".mp3")) {

						View popupView = getLayoutInflater().inflate(R.layout.popup_play_downloaded, null);

						// A focusable popup with a background drawable, so touches outside it
						// dismiss it.
						final PopupWindow popwindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
						popwindow.setTouchable(true);
						popwindow.setOutsideTouchable(true);
						popwindow.setBackgroundDrawable(new BitmapDrawable());
						Animation animTranslate = AnimationUtils.loadAnimation(MyTabActivity.this, R.anim.anim_slide_up);
						popupView.startAnimation(animTranslate);
						animTranslate.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}

							@Override
							public void onAnimationRepeat(Animation animation) {}

							@Override
							public void onAnimationEnd(Animation animation) {}
						});
						popwindow.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						// The title shows only the file name. For example, /x/y/clip.mp4 reads
						// clip.mp4 Download Complete.
						String result = fileToPlay.substring(fileToPlay.lastIndexOf('/') + 1).trim();
						TextView tvTitleDownloaded = (TextView) popupView.findViewById(R.id.tvTitleDownloaded);
						tvTitleDownloaded.setText(result + " Download Complete");
						TextView tvPlayDownloaded = (TextView) popupView.findViewById(R.id.tvPlayDownloaded);
						TextView cancelToplay = (TextView) popupView.findViewById(R.id.cancelToplay);
						tvPlayDownloaded.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								popwindow.dismiss();
								com.syratia.in.downloadmanager.Constant.playFile(MyTabActivity.this, fileToPlay);
							}
						});
						cancelToplay.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								popwindow.dismiss();
							}
						});
					} else if (fileToPlay.contains(".apk")) {
						com.syratia.in.downloadmanager.Constant.installApplication(MyTabActivity.this,fileToPlay);
					}
				}
			}
			
}
