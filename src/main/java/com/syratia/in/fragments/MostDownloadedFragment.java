/*
 * Shows a paged list of most-downloaded files with native ads placed among them. onResume clears
 * the state and asks WebAPIHelper for page 0. setResponse receives each page, appends it to
 * arr_list_final_object, inserts NativeExpressAdView objects at a fixed spacing and starts loading
 * those ads one after another. The adapter draws each entry either as a file row or as an ad
 * container. While binding the row 20 from the end, it requests the next page if the last page was
 * non-empty. The list, offset and loading are shared by these steps, and Constant.oldSize and
 * Constant.responsSize carry the last page size to the ad helpers.
 */
package com.syratia.in.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syratia.in.R;
import com.syratia.in.custom.RecyclerViewCustom;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.webapihelper.Constant;
import com.syratia.in.webapihelper.GetOption;
import com.syratia.in.webapihelper.WebAPIHelper;

import java.util.ArrayList;

public class MostDownloadedFragment extends Fragment {

	RecyclerViewCustom file_list;
	GridLayoutManager gridLayoutManager;
	TextView text_message;
	MyFileAdapter adpt;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	/**
	 * Holds FileDataContainer rows and NativeExpressAdView ads in display order. The adapter reads
	 * this list directly, so any change must be followed by a matching notify call or a new
	 * adapter.
	 */
	ArrayList<Object> arr_list_final_object = new ArrayList<Object>();

	/**
	 * Page index sent to the server. It rises by one after each non-empty page and returns to 0 on
	 * resume. The ad helpers also check it to tell the first page from later ones.
	 */
	int offset = 0;
	/**
	 * True once a non-empty page has arrived and no request is pending; it gates the next-page
	 * request made from onBindViewHolder.
	 */
	boolean loading = false;

	String category_id = "";
	int ads_pos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.popular_fragment, container, false);

		// The shared ImageLoader is set up with the app's configuration before any row binds an
		// image.
		imageLoader.init(GetOption.getConfig(getActivity()));

		file_list = (RecyclerViewCustom)v.findViewById(R.id.file_list);
		text_message = (TextView)v.findViewById(R.id.text_message);

		//Grid Manager
		if(((MyTabActivity)getActivity()).isTablet(getActivity())){
			// Tablets get two columns and other devices one; both keep the fixed-size setting.
			gridLayoutManager = new GridLayoutManager(getActivity(),2);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		}else{
			gridLayoutManager = new GridLayoutManager(getActivity(),1);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		}

		//Google Analytics Code for screen
		Tracker t = ((VFWApplication)getActivity().getApplication()).getTracker();
		t.setScreenName("Most Download Vidio Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		return v;
	}

	/**
	 * Handles one page of results; arrayList must not be null. An empty page shows the empty
	 * message only when nothing is held yet. It also leaves loading false, so scrolling requests
	 * no further page.
	 */
	public void setResponse(int requestNumber, ArrayList<FileDataContainer> arrayList) {

		text_message.setVisibility(View.GONE);
		
		if (arrayList.size()>0) {

			// Both values record the new page's length; addNativeExpressAds and the posted ad
			// setup use them to find where this page begins in the list.
			Constant.oldSize = arrayList.size();
			Constant.responsSize = arrayList.size();

			// First page: the list is built fresh and a new adapter is attached, which also
			// replaces the null adapter set in onResume.
			if(arr_list_final_object.size()==0) {
				arr_list_final_object = new ArrayList<Object>(arrayList);

				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();

				adpt = new MyFileAdapter();
				file_list.setAdapter(adpt);
			}else {
				// Later page: start is the first new position, and the insert notice covers both
				// the page and the ads added to it. With a spacing of 5, 12 held items plus 10 new
				// ones plus 2 ads gives positions 12 to 23.
				int start = arr_list_final_object.size();
				arr_list_final_object.addAll(arrayList);
				
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
				
				adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
			}

			// Only a non-empty page advances the page index and allows the next request.
			offset++;
			loading = true;			
		}else {
			if(arr_list_final_object.size()==0){
				text_message.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Inserts a new ad object every ADD_NATIVE_AT positions, starting at index ADD_NATIVE_AT on
	 * the first page. With a spacing of 5 and 10 items, it inserts at 5 (size 11), then at 10
	 * (size 12), and stops at 15. Each insert shifts later items, and the bound is read again on
	 * each pass.
	 */
	private void addNativeExpressAds() {
		int start = Constant.ADD_NATIVE_AT;
		
		// On later pages the start moves up from where the new page begins. With 22 items after a
		// 10-item page it goes from 12 to 15, so ads land at 15 and 20.
		if(offset>0) {
			// first multiple of 5 at or after the start of the newly added page
			for (start = arr_list_final_object.size()-Constant.responsSize; start % Constant.ADD_NATIVE_AT != 0; start++) {
			}
		}

		for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
			final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
			// Each ad gets a fixed 320 by 150 size and the ad unit id from resources before it is
			// stored in the list.
			AdSize adSize = new AdSize(320, 150);
			adView.setAdSize(adSize);
			adView.setAdUnitId(getActivity().getResources().getString(R.string.admob_native_unit_id));
			arr_list_final_object.add(i, adView);
		}
	}

	/**
	 * Defers ad loading to a later pass of the UI thread via post, after setResponse has set or
	 * notified the adapter; getActivity() is read inside the runnable.
	 */
	private void setUpAndLoadNativeExpressAds() {
		file_list.post(new Runnable() {
			@Override
			public void run() {

			    final float scale = getActivity().getResources().getDisplayMetrics().density;
				int start = Constant.ADD_NATIVE_AT;
				
				if(offset>0) {
					for (start = Constant.oldSize; start % Constant.ADD_NATIVE_AT != 0; start++) {
					}
				}
				
				for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
					final NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(i);
				}

				// The load chain starts again at index ADD_NATIVE_AT and walks the whole list, not
				// just the newly added page.
				loadNativeExpressAd(Constant.ADD_NATIVE_AT);
			}
		});
	}

	/**
	 * Loads the ad at index, then its listener moves on to index plus ADD_NATIVE_AT whether the ad
	 * loaded or failed. Only one ad request is outstanding at a time, and the chain ends once
	 * index reaches the list size. Every visited index must hold a NativeExpressAdView, or a
	 * ClassCastException is thrown.
	 */
	private void loadNativeExpressAd(final int index) {

		if (index < arr_list_final_object.size()) {
			Object item = arr_list_final_object.get(index);
			if (!(item instanceof NativeExpressAdView)) {
				throw new ClassCastException("Expected item at index " + index + " to be a Native Express ad."); 
			}

			final NativeExpressAdView adView = (NativeExpressAdView) item; 

			// Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad to finish loading before loading the next ad in the items list.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.e("jdd**", "onAdLoaded Native ads");
					// The previous Native Express ad loaded successfully, call this method again to load the next Native Express ad in the items list.
					loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// The previous Native Express ad failed to load. Call this method again to load the next ad in the items list.
					Log.e("jdd**", "The previous Native Express ad failed to load. Attempting to load the next Native E  xpress ad in the items list.");
					loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
				}
				
			});

			// Load the Native Express ad.
			adView.loadAd(new AdRequest.Builder().build());
		}
	}
	//End Native Ads

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume discards the held list and starts over from page 0. The adapter is detached
		// so the RecyclerView does not keep one over the cleared list. setResponse attaches a new
		// adapter when page 0 arrives.
		arr_list_final_object.clear();		
		offset = 0;		
		file_list.setAdapter(null);		
		callApi(false);
		
	}

	/**
	 * Requests the page at offset; the reply comes back through setResponse, and is_loading is
	 * passed to WebAPIHelper unchanged.
	 */
	public void callApi(boolean is_loading) {

		// No further page is asked for until this one arrives and setResponse sets loading again.
		loading = false;
		WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadMostDownload,MostDownloadedFragment.this, is_loading);
		// The page index goes out as the data query parameter, e.g.
		// most_downloaded_videos.php?data=0 for the first page.
		webhelper.callRequest("most_downloaded_videos.php?data="+offset);
	}

	// Provide a reference to the views for each file data item
	public class ViewHolder extends RecyclerView.ViewHolder {
		View view;
		ImageView iv_file;
		TextView file_title,ads_description,ads_title,ads_view_top,file_type;
		ImageView img_arrow;
		LinearLayout layout_video_list;
		RelativeLayout layout_ads_list;

		/**
		 * Looks up both the file-row views and the ad views of the row layout; the adapter shows
		 * one group and hides the other.
		 */
		public ViewHolder(View v) {
			super(v);
			view = v;
			iv_file = (ImageView) v.findViewById(R.id.iv_file);
			file_title = (TextView) v.findViewById(R.id.file_title);
			file_type = (TextView) v.findViewById(R.id.file_type);
			img_arrow = (ImageView) v.findViewById(R.id.img_arrow);
			ads_view_top = (TextView) v.findViewById(R.id.ads_view_top);
			ads_description = (TextView) v.findViewById(R.id.ads_description);
			ads_title = (TextView) v.findViewById(R.id.ads_title);
			layout_video_list = (LinearLayout) v.findViewById(R.id.layout_video_list);
			layout_ads_list = (RelativeLayout) v.findViewById(R.id.layout_ads_list);
		}
	}

	/**
	 * Maps arr_list_final_object to two view types: FileDataContainer entries become file rows,
	 * and NativeExpressAdView entries become ad containers.
	 */
	public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
		private final int VIEW_TYPE_LIST = 1;
	    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
		int layoutResourceId;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			// Create a new view.
			RecyclerView.ViewHolder	holder = null;
			// Any view type other than these two leaves holder null.
			if(viewtype == VIEW_TYPE_LIST){

				View v = LayoutInflater.from(parent.getContext()).inflate(
	                    R.layout.homefragment_row, parent, false);
				holder = new ViewHolder(v);
			}else if(viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE){
		        View view = LayoutInflater.from(getActivity())
		                .inflate(R.layout.native_express_ad_container, parent,
		                        false);
		        holder = new NativeExpressAdViewHolder(view);
		    }

			return holder;
		}

		public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
		    NativeExpressAdViewHolder(View view) {
		        super(view);
		    }
		}

		@Override
		public int getItemCount() {		
			return arr_list_final_object.size();
		}

		@Override
		public int getItemViewType(int position) {
			Log.e("jddd**", "getItemViewType Count : position "+position+" Array list size"+arr_list_final_object.size());
			return arr_list_final_object.get(position) instanceof NativeExpressAdView ? NATIVE_EXPRESS_AD_VIEW_TYPE : VIEW_TYPE_LIST;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder main_holder, int position) {
			// Bind a file data to a new view. 
			int v = getItemViewType(position);
	
			// Binding the item 20 from the end asks for the next page, but only while loading is
			// true. callApi clears loading, so the same page is not requested twice while its
			// reply is pending. A list shorter than 20 items never reaches this position.
			if (position == getItemCount() - 20 && loading) {
				callApi(false);
			}
			
			if(v == VIEW_TYPE_LIST){
				
				final ViewHolder holder = (ViewHolder) main_holder;			
				final FileDataContainer data =  (FileDataContainer)arr_list_final_object.get(position);

				// Rows are reused, so the ad parts of the shared layout are hidden and the file
				// parts shown on every bind.
				holder.layout_video_list.setVisibility(View.VISIBLE);
				holder.layout_ads_list.setVisibility(View.GONE);
				holder.file_type.setVisibility(View.VISIBLE);
				holder.img_arrow.setVisibility(View.VISIBLE);
				holder.ads_view_top.setVisibility(View.GONE);
				
				holder.file_title.setText(data.file_name);
				holder.file_type.setText("File type: "+data.extension);

				// Tapping adds HomeDetailFragment over rel_container with the item as the
				// Serializable "data" argument; the back-stack entry lets Back return to this
				// list.
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Bundle bundle=new Bundle();
	
						ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
						HomeDetailFragment newFragment = new HomeDetailFragment();
						bundle.putSerializable("data", data);
						newFragment.setArguments(bundle);
						ft.add(R.id.rel_container, newFragment, "HomeDetailFragment");
						ft.addToBackStack(null);
						ft.commit();
					}
	
				});
	
				// A placeholder shows while the image loads and on failure, and the finished image
				// fades in over 450 ms. Items without a preview get the no-preview image instead.
				if(GetOption.checkNotNull(data.preview)) {
					imageLoader.displayImage(data.preview, holder.iv_file,GetOption.getFullOption(getResources().getDimensionPixelSize(R.dimen.six)),new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.iv_file.setImageResource(R.drawable.ic_launcher);
						}
	
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.iv_file.setImageResource(R.drawable.ic_launcher);
						}
	
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	
							AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
							fadeImage.setDuration(450);
							fadeImage.setInterpolator(new DecelerateInterpolator());
							holder.iv_file.startAnimation(fadeImage);
						}
					});			
				} else {
					GetOption.showNoPreview(holder.iv_file);
				}
			} else if(NATIVE_EXPRESS_AD_VIEW_TYPE == v) {
		    	Log.e("jddd**", "Position : "+position + " -- Native Ads");
				final NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) main_holder;
		        final NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);
		        final ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
		        
		        // The ad object is one View reused across binds, and a View may have only one
		        // parent. So the container is emptied and the ad is detached from any earlier
		        // container before addView.
		        if (adCardView.getChildCount() > 0) {
		            adCardView.removeAllViews();
		        }
		        if (adView.getParent() != null) {
		            ((ViewGroup) adView.getParent()).removeView(adView);
		        }

		        adCardView.addView(adView);
		    }
		}
	}
}
