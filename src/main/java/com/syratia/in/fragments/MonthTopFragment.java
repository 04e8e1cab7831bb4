/*
 * Shows a paged list of monthly top files and places Native Express ad views in it every
 * Constant.ADD_NATIVE_AT slots. Files and ad views share one ArrayList<Object>, and the adapter
 * picks a row or an ad layout by the element's runtime type. onResume empties the list and
 * requests the first page. setResponse appends each page and inserts ad slots into it, then a
 * posted task loads the ads one after another through chained listeners. The static fields
 * Constant.oldSize and Constant.responsSize carry the page length from setResponse to the
 * insertion and loading steps.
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

public class MonthTopFragment extends Fragment{

	RecyclerViewCustom file_list;
	MyFileAdapter adpt;
	GridLayoutManager gridLayoutManager;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ArrayList<Object> arr_list_final_object = new ArrayList<Object>();
	int offset = 0, ads_pos;
	boolean loading = false;
	String category_id = "";
	TextView text_message;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.popular_fragment, container, false);
		text_message = (TextView)v.findViewById(R.id.text_message);
		imageLoader.init(GetOption.getConfig(getActivity()));
		file_list = (RecyclerViewCustom)v.findViewById(R.id.file_list);
		if (((MyTabActivity) getActivity()).isTablet(getActivity())) {

			gridLayoutManager = new GridLayoutManager(getActivity(), 2);
			file_list.setLayoutManager(gridLayoutManager);
			 file_list.setHasFixedSize(true);

		} else {

			gridLayoutManager = new GridLayoutManager(getActivity(), 1);
			file_list.setLayoutManager(gridLayoutManager);
			 file_list.setHasFixedSize(true);
		}
		// Get tracker.
		Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("MonthTop Vidio Screen");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return v;
	}

	public void setResponse(int requestNumber, ArrayList<FileDataContainer> arrayList)
	{
		text_message.setVisibility(View.GONE);
		if (arrayList.size() > 0)
		{
			// Both shared fields hold this page's length; addNativeExpressAds uses responsSize to
			// find where the page begins in the combined list.
			Constant.oldSize = arrayList.size();
			Constant.responsSize = arrayList.size();
			if (arr_list_final_object.size() == 0)
			{
				// Ads are inserted before the adapter is created, so the first layout already
				// includes them.
				arr_list_final_object = new ArrayList<Object>(arrayList);
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();

				adpt = new MyFileAdapter();
				file_list.setAdapter(adpt);
			}
			else
			{
				// start is taken before the append, and the notified count includes the inserted
				// ads: 14 slots plus a 12-item page and 3 ads notifies 15 insertions at index 14.
				int start = arr_list_final_object.size();
				arr_list_final_object.addAll(arrayList);
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
				adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
			}
			// offset rises only after ads are placed, so addNativeExpressAds sees 0 for the first
			// page and uses the fixed first slot.
			offset++;
			loading = true;
		}
		else if (arr_list_final_object.size() == 0)
		{
			text_message.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Inserts ad views into the newly added part of the list. The loop re-reads the size, so the
	 * list grows as ads are added. With ADD_NATIVE_AT at 5, a first page of 12 items gets ads at 5
	 * and 10 (14 slots). A following 12-item page starts at 14, which rounds up to 15, and gets
	 * ads at 15, 20 and 25.
	 */
	private void addNativeExpressAds() {

		int i;
		// Loop through the items array and place a new Native Express ad in every fifth position in
		// the items List.
		if(offset>0) {
			i= arr_list_final_object.size()-Constant.responsSize;
			// Round up to the next multiple of 5
			while (i % Constant.ADD_NATIVE_AT != 0)
				i++;
		}
		else
			i= Constant.ADD_NATIVE_AT;

		for (; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
			final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
			// Each ad is requested at 320 by 150 dp.
			AdSize adSize = new AdSize(320, 150);
			adView.setAdSize(adSize);
			adView.setAdUnitId(getActivity().getResources().getString(R.string.admob_native_unit_id));
			// add(i, …) shifts the later items up by one, which keeps the ads exactly
			// ADD_NATIVE_AT apart in the shifted list.
			arr_list_final_object.add(i, adView);
		}
	}
	/**
	 * Sets up and loads the Native Express ads.
	 */
	private void setUpAndLoadNativeExpressAds() {
		// Runs once the RecyclerView has been laid out.
		file_list.post(new Runnable() {
			@Override
			public void run() {
				final float scale = getActivity().getResources().getDisplayMetrics().density;
				int i;
				if(offset>0) {
					i= Constant.oldSize;
					// Round up to the next multiple of 5
					while (i % Constant.ADD_NATIVE_AT != 0)
						i++;
				}
				else
					i= Constant.ADD_NATIVE_AT;

				for (; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
					final NativeExpressAdView adView =	(NativeExpressAdView) arr_list_final_object.get(i);
				}

				// Load the first Native Express ad in the items list.
				loadNativeExpressAd(Constant.ADD_NATIVE_AT);
			}
		});
	}
	/**
	 * Loads one ad and chains the next load from its listener, so ads load one at a time. For
	 * example, indexes 5, 10 and 15 load in turn until the index reaches the list size.
	 */
	private void loadNativeExpressAd(final int index) {

		if (index >= arr_list_final_object.size()) {
			return;
		}

		Object item = arr_list_final_object.get(index);
		// Each slot the chain visits must hold an ad view; anything else throws
		// ClassCastException.
		if (!(item instanceof NativeExpressAdView)) {
			throw new ClassCastException("Expected item at index " + index + " to be a Native"
					+ " Express ad.");
		}

		final NativeExpressAdView adView = (NativeExpressAdView) item;

		// Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
		// to finish loading before loading the next ad in the items list.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("jdd**", "onAdLoaded Native ads");
				// The previous Native Express ad loaded successfully, call this method again to
				// load the next ad in the items list.
				loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The previous Native Express ad failed to load. Call this method again to load
				// the next ad in the items list.
				Log.e("jdd**", "The previous Native Express ad failed to load. Attempting to"
						+ " load the next Native E  xpress ad in the items list.");
				loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
			}
		});

		// Load the adView.
		adView.loadAd(new AdRequest.Builder().build());
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume discards the list and the adapter and refetches from page 0. The adapter is
		// detached so that the emptied list is not bound, and setResponse then sees an empty list
		// and builds a new adapter.
		arr_list_final_object.clear();
		offset = 0;
		file_list.setAdapter(null);
		callApi(false);
	}

	/**
	 * The shared row layout holds both file and ad sections; the bind code shows the file section
	 * and hides the ad parts.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView iv_file,img_arrow;
		TextView file_title, file_type,ads_title,ads_description,ads_view_top;
		LinearLayout layout_video_list;
		RelativeLayout layout_ads_list;

		View view;

		public ViewHolder(View v)
		{
			super(v);
			view = v;
			iv_file = (ImageView)v.findViewById(R.id.iv_file);
			file_title = (TextView)v.findViewById(R.id.file_title);
			file_type = (TextView)v.findViewById(R.id.file_type);
			img_arrow = (ImageView)v.findViewById(R.id.img_arrow);
			ads_view_top = (TextView)v.findViewById(R.id.ads_view_top);
			ads_description = (TextView)v.findViewById(R.id.ads_description);
			ads_title = (TextView)v.findViewById(R.id.ads_title);
			layout_video_list = (LinearLayout)v.findViewById(R.id.layout_video_list);
			layout_ads_list = (RelativeLayout)v.findViewById(R.id.layout_ads_list);
		}
	}

	public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final int VIEW_TYPE_LIST = 1;
		private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
		int layoutResourceId;

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewtype) {
			RecyclerView.ViewHolder holder = null;
			// The holder stays null for any other type, but getItemViewType returns only these
			// two.
			if (viewtype == VIEW_TYPE_LIST) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.homefragment_row, parent, false);

				holder = new ViewHolder(v);

			} else if (viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.native_express_ad_container, parent, false);
				holder = new NativeExpressAdViewHolder(view);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder main_holder, final int position)
		{
			int v = getItemViewType(position);

			// Load the next page when the list nears its end
			if (position == getItemCount() -20 && loading)
			{
				// The loading flag is cleared inside callApi. Positions here count ad slots as
				// well, so the threshold is 20 slots from the end, ads included.
				callApi(false);
			}
			if (v == VIEW_TYPE_LIST) {
				final ViewHolder holder = (ViewHolder) main_holder;
				final FileDataContainer data = (FileDataContainer) arr_list_final_object.get(position);
				holder.layout_video_list.setVisibility(View.VISIBLE);
				// The ad section and its top label are hidden, and the file fields are shown,
				// because a recycled holder may carry an earlier state.
				holder.layout_ads_list.setVisibility(View.GONE);

				holder.file_type.setVisibility(View.VISIBLE);
				holder.img_arrow.setVisibility(View.VISIBLE);
				holder.ads_view_top.setVisibility(View.GONE);
				holder.file_title.setText(data.file_name);
				holder.file_type.setText("File type: " + data.extension);

				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						Bundle bundle = new Bundle();
						ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
						HomeDetailFragment newFragment = new HomeDetailFragment();
						bundle.putSerializable("data", data);
						newFragment.setArguments(bundle);
						ft.add(R.id.rel_container, newFragment, "HomeDetailFragment");
						ft.addToBackStack(null);
						ft.commit();

					}
				});

				if (GetOption.checkNotNull(data.preview))
					imageLoader.displayImage(data.preview, holder.iv_file, GetOption.getFullOption(getResources().getDimensionPixelSize(R.dimen.six)), new SimpleImageLoadingListener() {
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
							}
					);
				else {
					GetOption.showNoPreview(holder.iv_file);
				}

			}else if (NATIVE_EXPRESS_AD_VIEW_TYPE == v) {
				Log.e("jddd**", "Position : "+position+" -- Native Ads");
				NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder)main_holder;
				NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);
				ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;

				// A View may have only one parent, so the container is emptied and the ad is
				// detached from any earlier container before addView; otherwise addView throws
				// IllegalStateException.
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
		public int getItemCount() {
			return arr_list_final_object.size();
		}

		@Override
		public int getItemViewType(int position) {
			Log.e("jddd**", "getItemViewType Count : position "+ position + " Array list size" +arr_list_final_object.size());
			// The view type follows the element's class, so inserting ad views into the list is
			// enough to create ad rows.
			return (arr_list_final_object.get(position) instanceof NativeExpressAdView)?NATIVE_EXPRESS_AD_VIEW_TYPE:VIEW_TYPE_LIST;
		}

		/**
		 * The {@link RecyclerView.ViewHolder} for {@link NativeExpressAdView} instances.
		 */
		public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

			NativeExpressAdViewHolder(View view) {
				super(view);
			}

		}

	}
	public void callApi(boolean is_loading)
	{
		// No further page is asked for until this one arrives and setResponse sets loading again.
		loading = false;
		WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadMonthFile, MonthTopFragment.this, is_loading);
			// For example, offset 3 requests "months_top.php?data=3".
			webhelper.callRequest("months_top.php?data="+offset);

	}
}
