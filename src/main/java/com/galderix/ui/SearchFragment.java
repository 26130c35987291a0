/*
 * Runs the search page: a grid of results, a progress bar, a button that opens the activity's
 * SearchView, and a notice shown while offline. runSearch checks connectivity, shows the progress
 * bar and starts a Search whose SearchCallback later hands results to onSearchReturn, which either
 * fills the grid through a new SearchGridAdapter or brings back the search button. Each show or
 * hide helper plays a 500 ms animation, and hiding sets the view to GONE only when its animation
 * ends. onKeyboardHidden reads those visibilities to decide whether the button may reappear, and
 * the fragment registers itself with MainActivity on attach.
 */
package com.galderix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.admin.musiclibrary.ThemeHelper;
import com.galderix.Connection;
import com.galderix.Search;
import com.galderix.SearchCallback;
import com.galderix.Video;
import com.galderix.adapter.SearchGridAdapter;
import com.video.demo.R;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements
															AdapterView.OnItemClickListener {

	/**
	 * Inflated layout; every later view lookup goes through it, so onCreateView must have run
	 * first.
	 */
	View rootView;
	
	private ProgressBar searchProgress;

	//"NAVE" PRINCIPAL DA ACTIVITY
	private Activity mActivity;
	
	private GridView gridView;
	
	private Button searchButton;
	
	private RelativeLayout labelInternetDisconnected;
	
	//ADAPTADOR DOS ITENS DE VIDEOS NA TELA DE SEARCH
	private SearchGridAdapter mAdapter;
	
	//LISTA DE VIDEOS (RESULTADO DA BUSCA DE VIDEOS)
	private ArrayList<Video> videoList;
	
	/**
	 * Set once in onCreateView from the check made then; only onKeyboardHidden reads it, and later
	 * searches do not update it.
	 */
	private boolean internetConnected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		this.rootView = rootView;
		
		mActivity = getActivity();
		// Retaining the instance keeps this fragment, and the results held in its fields, across
		// configuration changes.
		setRetainInstance(true);
		
		searchButton = (Button) rootView.findViewById(R.id.searchButton);
		
		View.OnClickListener click = new View.OnClickListener(){
		 @Override
		 public void onClick(View v) {
		  // Uses the SearchView from MainActivity.onCreateOptionsMenu; expanding it and requesting
		  // focus lets the user type a query at once.
		  SearchView searchView = ((MainActivity) mActivity).mSearchView;
		  searchView.setIconified(false);
		  searchView.requestFocus();
		  searchView.requestFocusFromTouch();
		 }
		};

		searchButton.setOnClickListener(click);
		
		labelInternetDisconnected =  (RelativeLayout) rootView.findViewById(R.id.internetDisconnected);
		
		// ASSIM QUE INICIALIZAR O FRAGMENTO, JÁ VERIFICA SE O APP ESTA OFFLINE PARA PODER MOSTRAR A NOTIFICACAO DE OFFLINE
		
		internetConnected = false;
    	
    	// Offline at creation shows the notice; online only records the flag.
    	if(!Connection.checkOnlineState(getActivity())){
    		Log.d("INTERNET","NAO");
    		showInternetNotification();
    	}else{
    		internetConnected = true;
    		Log.d("INTERNET","SIM");
    	}
    	
    	return rootView;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ThemeHelper.setTheme(getActivity(), R.style.Charts);
		
		setRetainInstance(true);
		mActivity = getActivity();
	}
		
	//MOSTRA O LOADING DO RESULTADO DA BUSCA DE VIDEOS
	public void showProgressBar() {
		// Looked up again on every call; the bar is made visible before the animation so it is
		// drawn while sliding in.
		searchProgress = (ProgressBar) rootView.findViewById(R.id.searchProgress);
		if (searchProgress != null) {
			searchProgress.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);    
			// The fixed 500 ms replaces whatever duration the animation resource declares.
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					searchProgress.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation arg0) {}
				});
			searchProgress.startAnimation(animation);
		}
	}
	
	//ESCONDE O LOADING DO RESULTADO DA BUSCA DE VIDEOS
	public void hideProgressBar() {
		searchProgress = (ProgressBar) rootView.findViewById(R.id.searchProgress);
		if (searchProgress != null) {
			// The bar stays visible during the slide-out and becomes GONE only in onAnimationEnd.
			Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out); 
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {	
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					searchProgress.setVisibility(View.GONE);
				}
			});
			searchProgress.startAnimation(animation);
		}
	}
	
	//MOSTRA O BOTÃO DE PESQUISA
	public void showSearchButton() {
		// No visibility guard here, unlike hideSearchButton, so a call while the button is already
		// shown replays the zoom-in.
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom_in);    
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				searchButton.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		
		searchButton.startAnimation(animation);
	}
	
	public void hideSearchButton() {
		// An already GONE button is skipped so the zoom-out is not played on something invisible.
		if(searchButton.getVisibility() != View.GONE){
			Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom_out); 
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				searchButton.setVisibility(View.GONE);
			}
			});
			searchButton.startAnimation(animation);
		}
	}
	
	//MOSTRA A NOTIFICACAO DE DISPOSITIVO OFFLINE
	public void showInternetNotification(){
		// Clears the grid, progress bar and button first, so only the offline notice remains on
		// the page.
		gridView= (GridView) rootView.findViewById(R.id.searchResults);
		if(gridView != null){
			gridView.setVisibility(View.GONE);
		}
		hideProgressBar();
		hideSearchButton();
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom_in);    
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				labelInternetDisconnected.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation arg0) {}
		});
		labelInternetDisconnected.startAnimation(animation);
	}
	
	//ESCONDE A NOTIFICACAO DE DISPOSITIVO OFFLINE
	public void hideInternetNotification(){
		// Same guard as hideSearchButton: a notice that is already GONE is left alone.
		if(labelInternetDisconnected.getVisibility() != View.GONE){
			Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom_out); 
			animation.setDuration(500);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					labelInternetDisconnected.setVisibility(View.GONE);
				}
			});
			labelInternetDisconnected.startAnimation(animation);
		}
	}
	
	//FAZ A BUSCA PELOS VIDEOS,ESCONDE O RESULTADO ANTERIOR (CASO TENHA) E MOSTRA O LOADING
	public void runSearch(String query){
		
		// Connectivity is checked on every search, so the notice can appear or clear between
		// searches.
		if(!Connection.checkOnlineState(mActivity)){
			showInternetNotification();
		}else{
			hideInternetNotification();
			gridView= (GridView) rootView.findViewById(R.id.searchResults);
			showProgressBar();
			// Old results are hidden while the new query runs; the grid comes back in
			// onSearchReturn.
			gridView.setVisibility(View.GONE);
			hideSearchButton();
			SearchCallback callback = new SearchCallback(this);
			Search search = new Search(callback);
			search.execute(query);
		}
	}
	

	//ATACHAR ESSE FRAGMENT NA "NAVE" DA ACTIVITY
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		((MainActivity) mActivity).setSearchFragment(this);
		// mAdapter is null until the first results arrive, so the first attach throws here and the
		// error is ignored; a later attach of the retained fragment points the existing adapter at
		// the new activity.
		try{
			mAdapter.setActivity(activity);
		}catch(Exception e){}
	}
	
	//DESATACHAR ESSE FRAGMENT DA "NAVE" DA ACTIVITY
	@Override
    public void onDetach() {
		Log.d("DETACH",":(");
        super.onDetach();
        mActivity = null;
    }
	
	//METODO CHAMADO APÓS RESULTADO CHEGAR. REFERENTE AO CALLBACK DA CLASSE Search
	public void onSearchReturn(ArrayList<Video> collection) {
		// A fragment detached while the search ran has no screen left to show the result on.
		if (mActivity == null) {
			return;
		}
		gridView= (GridView) rootView.findViewById(R.id.searchResults);
		hideProgressBar();
		hideInternetNotification();
		// A null collection means the search failed: a toast appears, the grid stays hidden and
		// the search button returns. An empty list still gets an adapter and a visible grid.
		if (collection == null) {
			String searchFacilNotice = mActivity.getResources().getString(R.string.alert_search_fail);
			Toast.makeText(mActivity,searchFacilNotice ,Toast.LENGTH_LONG).show();
			gridView.setVisibility(View.GONE);	
			showSearchButton();		
		} else {
			videoList = collection;
			mAdapter = new SearchGridAdapter(mActivity, this, videoList);
			gridView.setAdapter(null);
			gridView.setAdapter(mAdapter);
			gridView.setVisibility(View.VISIBLE);
			gridView.setOnItemClickListener(this);
			hideSearchButton();		
		}
	}

	//CHAMA A TELA PARA BAIXAR O VIDEO E PASSA O OBJETO VIDEO COM ELE
	@Override
	public void onItemClick(AdapterView<?> gridview, View view, int position,long id) {
		
		// Each cell's tag must be a SearchGridAdapter.ViewHolder; MainActivity.showVideoDetails
		// opens VideoDetails with its video.
		SearchGridAdapter.ViewHolder holder = (SearchGridAdapter.ViewHolder) view.getTag();
		
		((MainActivity)mActivity).showVideoDetails(holder);
	}

	public void onKeyboardShown() {
		// The button is hidden while the keyboard is up.
		hideSearchButton();
	}

	public void onKeyboardHidden() {
		gridView= (GridView) rootView.findViewById(R.id.searchResults);
		searchProgress = (ProgressBar) rootView.findViewById(R.id.searchProgress);
		// The button returns only when the page is otherwise empty (no results grid, progress bar
		// or offline notice) and a connection was found when the view was created. A view still
		// playing its hide animation counts as VISIBLE, so the button stays hidden then.
		if(gridView.getVisibility() != View.VISIBLE &&
		   searchProgress.getVisibility() != View.VISIBLE &&
		   labelInternetDisconnected.getVisibility() != View.VISIBLE
		  ){
			
			if(internetConnected){
				Log.d("AIIII","OI");
				showSearchButton();
			}
		}
	}
}
