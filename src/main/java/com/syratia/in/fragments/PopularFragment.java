/*
 * Pages through a list fetched through WebAPIHelper and keeps Native Express ad views in the same
 * list as the file entries. onResume clears the list and asks for page zero through callApi. Each
 * non-empty page passed to setResponse is appended, gets ad views inserted at multiples of
 * Constant.ADD_NATIVE_AT, and is shown through MyFileAdapter; then offset advances and loading is
 * re-armed. Binding the item twenty from the end calls for the next page while loading is true,
 * and the ads load one after another through chained AdListener callbacks. The list, offset and
 * loading flag are shared by the adapter, the response handler and the ad helpers.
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
import android.view.View.OnClickListener;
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

public class PopularFragment extends Fragment {

	RecyclerViewCustom file_list;
	MyFileAdapter adpt;
	GridLayoutManager gridLayoutManager;
	TextView text_message;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds FileDataContainer entries and NativeExpressAdView objects mixed; the adapter tells
	 * them apart by type, not by position.
	 */
	ArrayList<Object> arr_list_final_object = new ArrayList<Object>();
	/**
	 * offset counts the pages received so far and is sent as the page number in the request.
	 */
	int offset = 0, ads_pos;
	/**
	 * Set to true after each non-empty page and to false when a request goes out, so only one page
	 * request is in flight from scrolling.
	 */
	boolean loading = false;
	String category_id = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.popular_fragment, container, false);


		// The same shared ImageLoader that other screens use, configured again here.
		imageLoader.init(GetOption.getConfig(getActivity()));
		file_list = (RecyclerViewCustom)v.findViewById(R.id.file_list);
		text_message = (TextView)v.findViewById(R.id.text_message);

		// Two columns on tablets and one on phones.
		if(((MyTabActivity)getActivity()).isTablet(getActivity()))
		{
			gridLayoutManager = new GridLayoutManager(getActivity(),2);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		}
		else
		{
			gridLayoutManager = new GridLayoutManager(getActivity(),1);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		}

		// Google Analytics
		Tracker t = ((VFWApplication) getActivity().getApplication())
				.getTracker();
		// Set screen name.
		t.setScreenName("Popular Video Screen");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return v;
	}

	public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		int layoutResourceId;

		private final int VIEW_TYPE_LIST = 1;
		private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;



		public MyFileAdapter() {
		}


		@Override
		public int getItemCount() {
			return arr_list_final_object.size();
		}

		@Override
		public int getItemViewType(int position) {

			Log.e("jddd**","getItemViewType Count : position "+position+" Array list size"+arr_list_final_object.size());
			// The view type follows what is stored at the position: an ad view gets the ad layout,
			// anything else is treated as a file entry.
			return arr_list_final_object.get(position) instanceof NativeExpressAdView ?
					NATIVE_EXPRESS_AD_VIEW_TYPE : VIEW_TYPE_LIST;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder main_holder, int position) {

			int v = getItemViewType(position);

			// With 50 items, binding position 30 asks for the next page. The check needs an exact
			// match, so the fetch fires only when that very position is bound.
			if(position==getItemCount()-20 && loading)
			{
				callApi(false);
			}

			if (v ==VIEW_TYPE_LIST) {

			final ViewHolder holder = (ViewHolder) main_holder;
			final FileDataContainer data = (FileDataContainer) arr_list_final_object.get(position);
				// The row layout holds both list and ad parts, and a recycled row may have shown
				// either, so every part's visibility is set on each bind.
				holder.layout_video_list.setVisibility(View.VISIBLE);
				holder.layout_ads_list.setVisibility(View.GONE);
				holder.file_type.setVisibility(View.VISIBLE);
				holder.img_arrow.setVisibility(View.VISIBLE);
				holder.ads_view_top.setVisibility(View.GONE);
				holder.file_title.setText(data.file_name);
				holder.file_type.setText("File type: " + data.extension);
				// Opens HomeDetailFragment over rel_container with this entry under "data", on the
				// back stack so Back returns to this list.
				holder.view.setOnClickListener(new OnClickListener() {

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
							// The launcher icon is the placeholder while loading and the fallback
							// when loading fails.
							holder.iv_file.setImageResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
													FailReason failReason) {
							holder.iv_file.setImageResource(R.drawable.ic_launcher);
						}

						@Override
						public void onLoadingComplete(String imageUri,
													  View view, Bitmap loadedImage) {
							// Fades the loaded image in over 450 ms, easing out.
							AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
							fadeImage.setDuration(450);
							fadeImage.setInterpolator(new DecelerateInterpolator());
							holder.iv_file.startAnimation(fadeImage);
						}
					});
				else {
					GetOption.showNoPreview(holder.iv_file);
				}
			}

			else if (NATIVE_EXPRESS_AD_VIEW_TYPE == v) {

			Log.e("jddd**","Position : "+position+" -- Native Ads");

			NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder)main_holder;
			NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);
			// A recycled ad container may still hold an earlier ad, so it is emptied first.
			ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
			if (adCardView.getChildCount() > 0) {
				adCardView.removeAllViews();
			}
			// An ad view may still be attached to another container from an earlier bind; a View
			// can have only one parent, and addView throws if it already has one.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}

			adCardView.addView(adView);

		}

	}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewtype) {

			RecyclerView.ViewHolder holder = null;

			// Ad positions get a bare container that onBindViewHolder fills with the ad view
			// itself.
			if (viewtype == VIEW_TYPE_LIST) {

				View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_row, parent,false);
				holder = new ViewHolder(v);

			} else if (viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE) {

				View view = LayoutInflater.from(getActivity())
						.inflate(R.layout.native_express_ad_container, parent, false);

				holder = new NativeExpressAdViewHolder(view);
			}

			return holder;
		}

		public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

			NativeExpressAdViewHolder(View view) {
				super(view);
			}
		}
	}

	public void setResponse(int requestNumber,ArrayList<FileDataContainer> arrayList)
	{
		// The message is hidden on every response and shown again only if both this page and the
		// whole list are empty.
		text_message.setVisibility(View.GONE);
		if(arrayList.size()>0)
		{
			// Both values record this page's size; addNativeExpressAds uses responsSize to find
			// where the new page begins.
			Constant.oldSize = arrayList.size();
			Constant.responsSize = arrayList.size();
			// On the first page the adapter is built and set. Later pages are appended and only
			// the inserted range is announced, so the rows already on screen keep their positions.
			if(arr_list_final_object.size()==0) {
				arr_list_final_object = new ArrayList<>(arrayList);
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
				adpt = new MyFileAdapter();
				file_list.setAdapter(adpt);
			}
			else
			{
				int start = arr_list_final_object.size();
				arr_list_final_object.addAll(arrayList);
				addNativeExpressAds();
				setUpAndLoadNativeExpressAds();
				adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
			}
			// offset is raised only after addNativeExpressAds has run, so the first page is
			// handled with offset 0.
			offset++;
			loading = true;
		}
		else
		{
			if(arr_list_final_object.size()==0) text_message.setVisibility(View.VISIBLE);
		}
	}

	private void addNativeExpressAds() {

		// On the first page, slots start at ADD_NATIVE_AT. On later pages they start where the new
		// page begins, rounded up to the next multiple, so slots stay on multiples across pages.
		int start = Constant.ADD_NATIVE_AT;
		if (offset>0) {
			start = arr_list_final_object.size() - Constant.responsSize;
			while (start % Constant.ADD_NATIVE_AT!=0)start++;
		}
		// The bound is read again after each insertion, because every ad grows the list. For
		// example, with a step of 5 and 12 entries, ads go in at 5 and 10; at i = 15 the size is
		// 14, so the loop stops. A second page of 12 brings the size to 26, and its slots start at
		// 14, rounded up to 15; ads go in at 15, 20 and 25.
		for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
			final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
			// Each ad view is built with a fixed 320 by 150 size and the unit id from resources;
			// none is loaded here.
			AdSize adSize = new AdSize(320, 150);
			adView.setAdSize(adSize);
			adView.setAdUnitId(getActivity().getResources().getString(R.string.admob_native_unit_id));
			arr_list_final_object.add(i, adView);
		}
	}



	/**
	 * Sets up and loads the Native Express ads.
	 */
	private void setUpAndLoadNativeExpressAds() {
		// Posted so that it runs after the RecyclerView has been laid out.
		file_list.post(new Runnable() {
			@Override
			public void run() {
				final float scale = getActivity().getResources().getDisplayMetrics().density;
				// Walk the Native Express ads in the items list.
				int start =Constant.ADD_NATIVE_AT;
				if (offset>0) {
					start = Constant.oldSize;
					while (start % Constant.ADD_NATIVE_AT!=0)start++;
				}
				for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
					NativeExpressAdView adView =
							(NativeExpressAdView) arr_list_final_object.get(i);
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

		// The chain ends once the next slot is past the end of the list.
		if (index >= arr_list_final_object.size()) {
			return;
		}

		Object item = arr_list_final_object.get(index);
		// The chain steps by ADD_NATIVE_AT, so every slot it visits must hold an ad view, which
		// holds as long as addNativeExpressAds placed ads on multiples of that step.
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
				Log.e("jdd**","onAdLoaded Native ads");
				// The previous Native Express ad loaded successfully, call this method again to
				// load the next ad in the items list.
				loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The previous Native Express ad failed to load. Call this method again to load
				// the next ad in the items list.
				Log.e("jdd**","The previous Native Express ad failed to load. Attempting to"
						+ " load the next Native E  xpress ad in the items list.");
				// A failure still moves the chain on, so one bad ad does not stop the later ones
				// from loading.
				loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
			}
		});

		// Load the Native Express ad.
		adView.loadAd(new AdRequest.Builder().build());
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume throws the list away and starts again from page zero, detaching the adapter
		// so no stale rows are bound while the request runs.
		arr_list_final_object.clear();
		offset = 0;
		file_list.setAdapter(null);
		callApi(false);
	}


	public void callApi(boolean is_loading)
	{
		// No further page is asked for until this one arrives and setResponse sets loading again.
		loading = false;
		WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadPopularFile, this, is_loading);
		// The page number is sent as the data query parameter; offset 0 asks for the first page.
		webhelper.callRequest("popular_videos.php?data="+offset);
	}

	/**
	 * Holds both the file-entry views and the ad-related views of the shared homefragment_row
	 * layout, looked up once per row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{

		public ImageView iv_file,img_arrow;
		public TextView file_title,file_type,ads_view_top,ads_title,ads_description;
		View view;
		LinearLayout layout_video_list;
		RelativeLayout layout_ads_list;

		public ViewHolder(View v) {
			super(v);
			view = v;
			iv_file= (ImageView)v.findViewById(R.id.iv_file);
			file_title= (TextView)v.findViewById(R.id.file_title);
			file_type= (TextView)v.findViewById(R.id.file_type);
			img_arrow= (ImageView)v.findViewById(R.id.img_arrow);
			ads_view_top= (TextView)v.findViewById(R.id.ads_view_top);
			ads_description= (TextView)v.findViewById(R.id.ads_description);
			ads_title= (TextView)v.findViewById(R.id.ads_title);
			layout_video_list= (LinearLayout)v.findViewById(R.id.layout_video_list);
			layout_ads_list= (RelativeLayout)v.findViewById(R.id.layout_ads_list);
		}
	}

}
