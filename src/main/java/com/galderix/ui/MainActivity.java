/*
 * Hosts a two-page ViewPager, with search at page 0 and downloads at page 1, kept in step with
 * matching action bar tabs, and carries videos from search to download. A submitted query or a
 * "search_key" intent goes to the search fragment. Picking a result, or launching with a data URI,
 * opens VideoDetails with request code 1, and a VideoDownload returned in its "download" extra is
 * saved through DataHelper, handed to DownloadService and recorded in downloadQueue under its row
 * id. Download broadcasts, received only between onResume and onPause, update the matching row in
 * the downloads fragment. Both fragment fields are filled from outside through the setters or
 * commitFragments.
 */
package com.galderix.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.LibraryApplication;
import com.admin.musiclibrary.ThemeHelper;
import com.galderix.Connection;
import com.galderix.Video;
import com.galderix.VideoDownload;
import com.galderix.adapter.SearchGridAdapter;
import com.galderix.adapter.TabsPagerAdapter;
import com.galderix.database.DataHelper;
import com.galderix.services.DownloadService;
import com.galderix.utils.KeyboardDetectorRelativeLayout;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.video.demo.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener, SearchView.OnQueryTextListener {
	
	private ActionBar actionBar;
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	private Intent intent;
	private KeyboardDetectorRelativeLayout rootLayout;
	
	/**
	 * Set by SearchFragment.onAttach through setSearchFragment and null until then; the search,
	 * keyboard and offline paths below dereference it.
	 */
	private SearchFragment searchFragment;
	/**
	 * Assigned by setDownloadFragment or commitFragments; the broadcast receiver and
	 * addVideoDownload find download rows through it.
	 */
	private DownloadsFragment downloadFragment;

	public  SearchView mSearchView;
	private DataHelper  dataHelper;
	
	/**
	 * Started DownloadService intents keyed by the video's internal id as a string (id 7 gives
	 * "7"), so stopDownloadService and clearDownloadServices can stop the matching service later.
	 */
	private HashMap<String, Intent> downloadQueue;
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		// Stops every service still queued before the activity goes away, leaving downloadQueue
		// empty.
		clearDownloadServices();
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Registered here and unregistered in onPause, so download broadcasts only reach the UI
		// while the activity is in the foreground; these three actions are the ones the receiver
		// tells apart.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.galderix.download.PROGRESS");
        filter.addAction("com.galderix.download.FINISH");
        filter.addAction("com.galderix.download.NOT_FOUND");
        this.registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Intents without a "search_key" extra change nothing; with one, the pager jumps to the
		// search page and the query runs 500 ms later on the main thread. If no search fragment
		// has attached, the key is dropped.
		if(intent.hasExtra("search_key")){
			final String chartSearchKey = intent.getStringExtra("search_key");
			viewPager.setCurrentItem(0);
			if(searchFragment != null){
				new Handler().postDelayed(new Runnable() {
	                public void run() {
	                    searchFragment.runSearch(chartSearchKey);
	                }
	            }, 500);
			}
		}
	}
	
	
	//ADICIONA DOWNLOAD EM UMA FILA DE DOWNLOADS
	public void addDownloadService(String key, Intent intent){
		// A second put under the same key replaces the earlier intent.
		downloadQueue.put(key, intent);
	}
	
	//PEGA UMA DOWNLOADS DA FILA DE DOWNLOADS PELO ID
	public Intent getDownloadService(String key){
		// Returns null when nothing is stored under the key.
		Intent intent = null;
		try{
			 intent = downloadQueue.get(key);
		}catch(Exception e){}
		return intent;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(this.receiver);
    }
	
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
	    public void onReceive(Context context, Intent intent) {
	        // Each broadcast must carry the VideoDownload in its "video" extra; without it, or
	        // when the downloads list has no row for its internal id, the broadcast is ignored.
	        String action = intent.getAction();
	        VideoDownload video = (VideoDownload) intent.getSerializableExtra("video");
	        if(video != null){
		        View download = downloadFragment.getDownloadById(video.getInternalId());
		        if(download != null){
		        	if(action.equals("com.galderix.download.PROGRESS")) {
			            	ProgressBar progress = (ProgressBar) download.findViewById(R.id.videoDownloadProgress);
			            	progress.setProgress(video.getProgress());
			            	
			            	TextView status = (TextView) download.findViewById(R.id.videoStatus);
			            	status.setText(video.getStatusString());
		            }else if(action.equals("com.galderix.download.NOT_FOUND")){
		            	// A download the service could not find is hidden in the list, not removed
		            	// from it.
		            	download.setVisibility(View.GONE);
		            }else if(action.equals("com.galderix.download.FINISH")){
		            	downloadFragment.setVideoAsCompleted(video);
		            }
		        }
		        
	        }
	   }
	};
		

	
	public void  addAdView(){
		RelativeLayout.LayoutParams  p = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		viewPager.setLayoutParams(p);
	}
	
	private void showBannerAds(){
		LibraryApplication.getAdManager().init(this);
		LibraryApplication.getAdManager().showBannerAd(this, (ViewGroup) this.findViewById(R.id.Banner_Ad_Container));
	}
	
	/**
	 * Same value as the VideoDetails request code, but permission results arrive through a
	 * different callback.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	public static void verifyStoragePermissions(Activity activity) {
		
		// Only the write permission is checked; if it is missing, read and write are requested
		// together.
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		
		if (permission != PackageManager.PERMISSION_GRANTED) {
		    ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		ThemeHelper.setTheme(this, R.style.Theme_Example);
		setContentView(R.layout.activity_main);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
		
		setTitle("Browse Video");
		
		intent = getIntent();
		
		verifyStoragePermissions(this);
		
		Uri intentUri = null;
		
		String intentUrl = null;
		
		// getData() is null for a plain launch, so toString() throws and the catch leaves
		// intentUrl null; only a launch carrying a data URI sets it.
		try{
			intentUri = intent.getData();
			intentUrl = intentUri.toString();
		}catch(Exception e){}
		
        List<Fragment> fragments = new Vector<Fragment>();
        
        fragments.add(Fragment.instantiate(this, SearchFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, DownloadsFragment.class.getName()));
		
		// With two pages and a limit of one, the page not on screen stays created, so the
		// downloads list exists while the search tab is shown.
		viewPager.setOffscreenPageLimit(1);
		actionBar = getActionBar();
		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
 
		viewPager.setAdapter(mAdapter);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		String strSearch = getResources().getString(R.string.tab_search);
		String strDownloads = getResources().getString(R.string.tab_downloads);
		
		// Adding Tabs
		actionBar.addTab(actionBar.newTab().setText(strSearch)
				.setTabListener(this));
		 
		actionBar.addTab(actionBar.newTab().setText(strDownloads)
				.setTabListener(this));
		
		/**
	     * on swiping the viewpager make respective tab selected
	     * */
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        @Override
	        public void onPageSelected(int position) {
	            // on changing the page
	            // make respected tab selected
	            actionBar.setSelectedNavigationItem(position);
	        }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
	    });
	    
	    // Runs after both tabs exist, so setCurrentItem(1) can select the downloads page and the
	    // page listener moves the tab with it.
	    selectTabFromIntent();
	    
	    // dataHelper and downloadQueue are created only here, so addVideoDownload and the queue
	    // methods need onCreate to have finished.
	    dataHelper = new DataHelper(getApplicationContext());
	    
	    downloadQueue = new HashMap<String, Intent>();
	    
	    setKeyBoardListener();
	    
	    // DETECTA UMA URL DE UM VIDEO NO INTENT
	    if(intentUrl != null){
	    	showVideoDetailsByUrl(intentUrl);
	    }
	    
	}
	
	private void configureAllAds(){
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		getString(R.string.appodeal_key);
	}
	
	public String getIntentData(String name){
		return intent.getStringExtra(name);
	}
	
	public void selectTabFromIntent(){
		// Only the exact value "downloads" switches pages; a missing or different value leaves the
		// pager on page 0.
		String tab = getIntentData("select_tab");
		if(tab != null ){
			if(tab.equals("downloads")){
				viewPager.setCurrentItem(1);
			 }
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.searchview_in_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        
        // The SearchView exists only once the menu is inflated; SearchFragment's search button
        // reaches it through this public field.
        mSearchView = (SearchView)searchItem.getActionView();
        
        mSearchView.setFocusable(true);
        setupSearchView(searchItem);
        return true;
    }
 
    private void setupSearchView(MenuItem searchItem) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without a SearchManager the view gets no searchable configuration but still reports
        // queries to this activity.
        if (searchManager != null) {
            SearchableInfo info = searchManager.getSearchableInfo(this.getComponentName());
            mSearchView.setSearchableInfo(info);
        }
        mSearchView.setOnQueryTextListener(this);
    }

	@Override
	public boolean onQueryTextChange(String query) {
		// Typing does nothing; a search runs only on submit.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the query as handled, so the SearchView does not fire its own
		// search intent; the pager moves to page 0 first so results appear even when submitted
		// from the downloads tab.
		hideKeyboard();
		viewPager.setCurrentItem(0);
		searchFragment.runSearch(query);
		return true;
	}
	
	private void hideKeyboard(){
		 InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		 try{
		        // getCurrentFocus() is null when no view has focus; the exception is swallowed and
		        // the keyboard is left as it is.
		        inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		 }catch(Exception e){
			        
		 }
	}

	@Override
	public void onTabReselected(ActionBar.Tab arg0, FragmentTransaction arg1) {}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragt) {
		 // Tab position maps directly to pager page, the reverse of onPageSelected above.
		 viewPager.setCurrentItem(tab.getPosition());		
	 }

	@Override
	public void onTabUnselected(ActionBar.Tab arg0, FragmentTransaction arg1) {}
	
	//MOSTRA DETALHES E OPÇÕES DE UM VIDEO NA TELA DE RESULTADOS DE SEARCH
	public void showVideoDetails(SearchGridAdapter.ViewHolder view) {
		// Hands the grid cell's video to VideoDetails; request code 1 routes any returned download
		// to onActivityResult.
		Intent intent = new Intent(this, VideoDetails.class);
		intent.putExtra("video", view.video);
		startActivityForResult(intent, 1);
	}
	
	@Override
	public void onBackPressed(){
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	
	public void showFullscreen(){
	}
	
	//MOSTRA DETALHES DE UM VIDEO PEGANDO A URL DO MESMO
	public void showVideoDetailsByUrl(String url) {
		// The Video carries only the URL and is launched the same way as showVideoDetails.
		Video v = new Video();
		v.setUrl(url);
	
		Intent intent = new Intent(this, VideoDetails.class);
		intent.putExtra("video", v);
		startActivityForResult(intent, 1);
	}
	
	
	public void commitFragments(){
		FragmentManager fm = getSupportFragmentManager();
		// Replaces whatever is in the downloadsFragment container with a fresh fragment and adds
		// the change to the back stack, so Back undoes it.
		downloadFragment = new DownloadsFragment();
		fm.beginTransaction()
		.addToBackStack(null)
		.replace(R.id.downloadsFragment, downloadFragment)
		.commit();
	}
	
	//PEGA UM VIDEO PASSADO DO DIALOG "BAIXAR VIDEO" E ADICIONA NA LISTA DE DOWNLOADS
	public void addVideoDownload(VideoDownload v){	
		
		boolean internetConnected = true;
    	
    	// When offline, the search page shows its notice and nothing is saved or started.
    	if(!Connection.checkOnlineState(getApplicationContext())){
    		internetConnected = false;
    		searchFragment.showInternetNotification();
    	}
		
		//SE TIVER ONLINE
		if(internetConnected){	
			
			DownloadsFragment fragment = downloadFragment;
			if(fragment == null){
				Log.d("NULO", "FRAGMENTO");
			}
			
			long itemId = 0;
			try{
				// The database row id becomes the video's internal id; if saving fails, the
				// download is abandoned before any service starts.
				itemId = dataHelper.addVideo(v);
			}catch(Exception e){
				return;
			}
			// The long row id is narrowed to int; values beyond the int range wrap.
			int id = (int) itemId;
			
			//SETA O ID DO VIDEO NA LISTA DE BANCO DE DADOS
			v.setInternalId(id);
			
			try{
				//INICIA SERVICO PARA DOWNLOAD DO VIDEO
				Intent intent = new Intent(this, DownloadService.class);
				//ENVIA O VIDEO PRO SERVICO DE DOWNLOAD
				intent.putExtra("video", v);
				startService(intent);
				//ADICIONA SERVICO NA LISTA DE DOWNLOADS ATUAIS
				addDownloadService(String.valueOf(v.getInternalId()), intent);
				
				// The fragment captured here is the one current at call time; one second later the
				// pager moves to the downloads page and the row is added to it.
				final DownloadsFragment f = fragment;
				final VideoDownload download = v; 
				//FAZ A ADICAO DO VIDEO NA LISTA E NA TELA DE DOWNLOADS
				new Handler().postDelayed(new Runnable() {
	                public void run() {
	                	viewPager.setCurrentItem(1);
	                	f.addVideo(download);
	                }
	            }, 1 * 1000);
								
				hideKeyboard();
				
			}catch(Exception e){}
			hideKeyboard();
		}
	}
	
	
	public void clearDownloadServices(){
		Iterator<Map.Entry<String, Intent>> it = downloadQueue.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Intent> entry = it.next();
			Intent i = entry.getValue();
			
			stopService(i);
			
			// remove pelo iterador para nao lancar ConcurrentModificationException
			it.remove();
		}
	}
	
	//PARA DETERMINADO SERVICO DE DOWNLOAD E REMOVE O MESMO DA LISTA DE SERVICOS DE DOWNLOAD
	public void stopDownloadService(VideoDownload v){
		// Same key form as addVideoDownload; a video never queued, or already stopped, leaves
		// everything unchanged.
		String k = String.valueOf(v.getInternalId());
		Intent intent = this.getDownloadService(k);
		if(intent != null){
			stopService(intent);
			downloadQueue.remove(k);
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both detail launches use code 1; a result with no data throws on the null intent and
		// returns early, skipping hideKeyboard.
		if (requestCode == 1) {
			Serializable extra = null;
			
			try{
				extra = data.getSerializableExtra("download");
			}catch(Exception e){
				return;
			}
			
			
			if (extra != null) {
				// The value under "download" is read again and cast, so only VideoDownload objects
				// may be returned there.
				VideoDownload video = (VideoDownload) data.getSerializableExtra("download");
				addVideoDownload(video);
			}
				
		}
		hideKeyboard();
	}
	
	public void setKeyBoardListener(){
		rootLayout = (KeyboardDetectorRelativeLayout)findViewById(R.id.mainLayout);
	    // Keyboard show and hide events from the root layout go straight to the search fragment,
	    // which toggles its search button.
	    rootLayout.addKeyboardStateChangedListener(new KeyboardDetectorRelativeLayout.IKeyboardChanged() {      
	        public void onKeyboardShown() {
	        	searchFragment.onKeyboardShown();
	        }
	        
	        public void onKeyboardHidden() {
	        	searchFragment.onKeyboardHidden();
	        }
	    });
	}

	public Fragment getDownloadFragment() {
		return  downloadFragment;
	}

	public void setDownloadFragment(DownloadsFragment downloadFragment) {
		this.downloadFragment = downloadFragment;
	}

	public Fragment getSearchFragment() {
		return searchFragment;
	}

	public void setSearchFragment(SearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

}
