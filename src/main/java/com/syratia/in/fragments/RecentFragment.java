/*
 * Shows a paged list of recent files, with Native Express ads placed among the rows. onResume
 * clears the list and calls callApi, and WebAPIHelper hands each page back to setResponse.
 * setResponse appends the page, inserts ad views at multiples of Constant.ADD_NATIVE_AT, and
 * starts loading those ads one after another. The adapter asks for the next page when a row 20
 * from the end is bound. Paging only happens while loading is true, and the page number is offset.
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

/**
 * Tablets get two grid columns; other devices get one.
 */
public class RecentFragment extends Fragment {
	ImageLoader imageLoader = ImageLoader.getInstance();
	RecyclerViewCustom file_list;
	MyFileAdapter adpt;
	GridLayoutManager gridLayoutManager;
	TextView text_message;
	/**
	 * Holds FileDataContainer rows and NativeExpressAdView items mixed in display order; the
	 * adapter reads it directly, so a position here is a position in the list.
	 */
	ArrayList<Object> arr_list_final_object = new ArrayList<>();
	int ads_pos;
	int offset = 0;
	/**
	 * Set to true by a non-empty response and cleared by callApi. onBindViewHolder asks for further
	 * pages only while this is true.
	 */
	boolean loading = false;
	String category_id = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.popular_fragment, container, false);
		text_message = (TextView) v.findViewById(R.id.text_message);
		imageLoader.init(GetOption.getConfig(getActivity()));
		file_list = (RecyclerViewCustom) v.findViewById(R.id.file_list);
		if (((MyTabActivity) getActivity()).isTablet(getActivity())) {
			gridLayoutManager = new GridLayoutManager(getActivity(), 2);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		} else {
			gridLayoutManager = new GridLayoutManager(getActivity(), 1);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);

		}

		// Report this screen view to analytics.
		Tracker t = ((VFWApplication) getActivity().getApplication())
				.getTracker();
		t.setScreenName("Recent Vidio Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return v;
	}

	/**
	 * Shared Constant.oldSize and Constant.responsSize are both set to the new page's size, and
	 * the ad placement code reads them afterwards. An empty page hides nothing already shown,
	 * leaves loading false so no further page is asked for, and shows the empty message only when
	 * nothing was ever loaded.
	 */
	public void setResponse(int requestNumber, ArrayList<FileDataContainer> arrayList) {
		text_message.setVisibility(View.GONE);
		if (arrayList.size() > 0) {
			Constant.oldSize=arrayList.size();
			Constant.responsSize=arrayList.size();
			// An empty list means the first page since onResume, so a new adapter is built;
			// onResume has already detached the old one.
			if(arr_list_final_object.size() == 0){
				arr_list_final_object = new ArrayList<>(arrayList);
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
				adpt = new MyFileAdapter();
				file_list.setAdapter(adpt);
			}else{
				// The inserted range runs from the old end to the new end, so it covers the new
				// rows and any ads placed among them.
				int start = arr_list_final_object.size();
				arr_list_final_object.addAll(arrayList);
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
				adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
			}

			// offset counts pages received and becomes the next request's data parameter.
			offset++;
			loading = true;
		} else {
			if (arr_list_final_object.size() == 0) {
				text_message.setVisibility(View.VISIBLE);
			}
		}

	}
	
	
	
	/**
	 * On the first page, ads start at index ADD_NATIVE_AT. For later pages, start is the list size
	 * before this page (the size minus responsSize), rounded up to the next multiple of
	 * ADD_NATIVE_AT, so new ads stay on the same spacing. The loop bound is read after each
	 * insert, so the list grows as it runs. Example with a step of 5: a first page of 12 gets ads
	 * at 5 (size 13) and 10 (size 14), then i=15 ends the loop. A second page of 12 gives size 26
	 * and start 14→15, with ads at 15, 20 and 25.
	 */
	private void addNativeExpressAds() {

		// Loop through the items array and place a new Native Express ad in
		// every fifth position in the items List.
		int start=Constant.ADD_NATIVE_AT;
		if(offset>0) {
			start=arr_list_final_object.size()-Constant.responsSize;
			while(start%Constant.ADD_NATIVE_AT!=0) {
				start++;
			}
		}
		for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
			final NativeExpressAdView adView = new NativeExpressAdView(getActivity());            
			AdSize adSize = new AdSize(320, 150);
			adView.setAdSize(adSize);
			 adView.setAdUnitId(getActivity().getResources().getString(R.string.admob_native_unit_id));
			// When i equals the size, add appends the ad at the end.
			arr_list_final_object.add(i, adView);
		}
	}

	/**
	 * Sets up and loads the Native Express ads.
	 */
	private void setUpAndLoadNativeExpressAds() {
		// Use a Runnable to ensure that the RecyclerView has been laid out
		// before touching the Native Express ads.
		file_list.post(new Runnable() {
			@Override
			public void run() {
				// This runs after layout, when setResponse has already incremented offset. The ad
				// chain always restarts at index ADD_NATIVE_AT, so every page starts loading again
				// from the first ad.
				final float density = getActivity().getResources()
						.getDisplayMetrics().density;
				int start=Constant.ADD_NATIVE_AT;
				if(offset>0) {
					start=Constant.oldSize;
					while(start%Constant.ADD_NATIVE_AT!=0) {
						start++;
					}
				}
				for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
					final NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object
							.get(i);
				}
				// Load the first Native Express ad in the items list.
				loadNativeExpressAd(Constant.ADD_NATIVE_AT);
			}
		});
	}

	/**
	 * Loads the Native Express ads in the items list.
	 */
	private void loadNativeExpressAd(final int index) {

		// Walks the ads one at a time. Each ad's listener starts the next ad, ADD_NATIVE_AT
		// positions on, whether the load succeeded or failed, so only one request runs at a time.
		// The chain stops at the list end or at the first item at that step that is not an ad
		// view.
		if (index >= arr_list_final_object.size()) {
			return;
		}
		Object item = arr_list_final_object.get(index);
		if (!(item instanceof NativeExpressAdView)) {
			return;
		}
		final NativeExpressAdView adView = (NativeExpressAdView) item;
		// Set an AdListener on the NativeExpressAdView to wait for the previous
		// Native Express ad to finish loading before loading the next ad in the
		// items list.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("jdd**", "onAdLoaded Native ads");
				// The previous Native Express ad loaded successfully, call this
				// method again to load the next ad in the items list.
				loadNativeExpressAd(index+Constant.ADD_NATIVE_AT);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The previous Native Express ad failed to load. Call this
				// method again to load the next ad in the items list.
				loadNativeExpressAd(index+Constant.ADD_NATIVE_AT);
			}
		});

		// Load the Native Express ad.
		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each resume discards the list and reloads from page 0; the adapter is removed so setResponse
	 * builds a new one.
	 */
	@Override
	public void onResume() {
		super.onResume();
		arr_list_final_object.clear();
		offset = 0;
		file_list.setAdapter(null);
		// The flag passed to WebAPIHelper is true only when no fragment sits on the back stack.
		if (getFragmentManager().getBackStackEntryCount()>0) {
			callApi(false);
		} else {
			callApi(true);
		}
	}

	/**
	 * Clearing loading here means a row 20 from the end triggers at most one request per page.
	 */
	public void callApi(boolean is_loading) {
		// No further page is asked for until this one arrives and setResponse sets loading again.
		loading = false;
		WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadRecentFile, this, is_loading);
		webhelper.callRequest("recent_videos.php?data=" + offset);
	}

	/**
	 * Row type is decided by what the list holds at a position: an ad view gives the ad type,
	 * anything else the file row.
	 */
	public class MyFileAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		
		private final int VIEW_TYPE_LIST = 1;
		private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;  
		int layoutResourceId;

		
		@Override
		public int getItemCount() {
			return arr_list_final_object.size();
		}

		@Override
		public int getItemViewType(int position) {
			Log.e("jddd**", "getItemViewType Count : position "+position+" Array list size"+arr_list_final_object.size());
			return (arr_list_final_object.get(position) instanceof NativeExpressAdView) ? NATIVE_EXPRESS_AD_VIEW_TYPE : VIEW_TYPE_LIST;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder main_holder,
				final int position) {
			int v = getItemViewType(position);
			// The check matches only when the position is exactly 20 from the end, so a list of
			// fewer than 20 items never asks for another page.
			if(position == getItemCount()-20 && loading){
				callApi(false);
			}
			if(v==VIEW_TYPE_LIST) {
				// setup Detail Adpt
				final ViewHolder holder = (ViewHolder) main_holder;
				final FileDataContainer data = (FileDataContainer) arr_list_final_object
						.get(position);
				// The row layout also holds ad parts; file rows hide them.
				holder.layout_video_list.setVisibility(View.VISIBLE);
				holder.layout_ads_list.setVisibility(View.GONE);
				holder.file_type.setVisibility(View.VISIBLE);
				holder.img_arrow.setVisibility(View.VISIBLE);
				holder.ads_view_top.setVisibility(View.GONE);

				holder.file_title.setText(data.file_name);
				holder.file_type.setText("File type: " + data.extension);
				// The detail fragment is added over rel_container and pushed on the back stack, so
				// Back returns to this list.
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						Bundle bundle = new Bundle();
						ft.setCustomAnimations(R.anim.slide_in,
								R.anim.slide_out);
						HomeDetailFragment newFragment = new HomeDetailFragment();
						bundle.putSerializable("data", data);
						newFragment.setArguments(bundle);
						ft.add(R.id.rel_container, newFragment,
								"HomeDetailFragment");
						ft.addToBackStack(null);
						ft.commit();
					}
				});
				if (GetOption.checkNotNull(data.preview)) {
					imageLoader
							.displayImage(
									data.preview,
									holder.iv_file,
									GetOption
											.getFullOption(getResources()
													.getDimensionPixelSize(
															R.dimen.six)),
									new SimpleImageLoadingListener() {
										// The launcher icon stands in while loading and after a
										// failure; a finished image fades in over 450 ms.
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											holder.iv_file
													.setImageResource(R.drawable.ic_launcher);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											holder.iv_file
													.setImageResource(R.drawable.ic_launcher);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											AlphaAnimation fadeImage = new AlphaAnimation(
													0, 1);
											fadeImage.setDuration(450);
											fadeImage
													.setInterpolator(new DecelerateInterpolator());
											holder.iv_file
													.startAnimation(fadeImage);
										}
									});
				} else {
					GetOption.showNoPreview(holder.iv_file);
				}
			}else if (NATIVE_EXPRESS_AD_VIEW_TYPE == v) {
				Log.e("jddd**", "Position : "+position+" -- Native Ads");
				NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) main_holder;
				NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object
				.get(position);
				// A view can have only one parent, so the recycled container is emptied and the ad
				// is detached from any earlier container before it is added.
				ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
				if (adCardView.getChildCount() > 0) {
					adCardView.removeAllViews();
				}
				if (adView.getParent() != null) {
					((ViewGroup) adView.getParent()).removeView(adView);
				}
				// Add the Native Express ad to the native express ad view.
				adCardView.addView(adView);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewtype) {
			// create new views
			RecyclerView.ViewHolder holder = null;
			// Any other view type leaves holder null.
			if(viewtype == VIEW_TYPE_LIST){
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.homefragment_row, parent, false);
				holder = new ViewHolder(v);
			}else if(viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE){
				View nativeExpressLayoutView = LayoutInflater.from(getActivity())
						.inflate(R.layout.native_express_ad_container, parent, false);
				holder =  new NativeExpressAdViewHolder(nativeExpressLayoutView);
			}
			
			return holder;

		}
		
		public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

			NativeExpressAdViewHolder(View view) {
				super(view);
			}
		}
	}

	/**
	 * Used for file rows only; it looks up all views of homefragment_row once so binding avoids
	 * repeated lookups.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView iv_file, img_arrow;
		TextView file_title, file_type, ads_view_top, ads_title,
				ads_description;
		View view;
		LinearLayout layout_video_list;
		RelativeLayout layout_ads_list;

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
			layout_video_list = (LinearLayout) v
					.findViewById(R.id.layout_video_list);
			layout_ads_list = (RelativeLayout) v
					.findViewById(R.id.layout_ads_list);
		}
	}

}
