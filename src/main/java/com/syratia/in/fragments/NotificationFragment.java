/*
 * Shows file entries read from the local database through DataBaseHandler in a one- or two-column
 * RecyclerView, with a banner ad, a back button, a menu button and a clear-all action.
 * onCreateView wires the buttons, loads the stored rows once into MyFileAdapter and logs a screen
 * view. The adapter binds each row's title, type and preview image, and shows or hides the empty
 * message whenever its count is read. Tapping a row pushes a HomeDetailFragment carrying that
 * row's data onto the back stack, so Back returns here.
 */
package com.syratia.in.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syratia.in.R;
import com.syratia.in.custom.DataBaseHandler;
import com.syratia.in.custom.RecyclerViewCustom;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.webapihelper.GetOption;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {

	RecyclerViewCustom file_list;
	MyFileAdapter adpt;
	GridLayoutManager gridLayoutManager;
	TextView text_message;
	/**
	 * One shared ImageLoader instance, configured through GetOption each time the view is created.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DataBaseHandler db;

	//ads
	private AdView mAdView;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.notification_fragment, container, false);

		//ADs
		mAdView = (AdView) v.findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Created before the clear button can be tapped and kept for the fragment's lifetime; both
		// the initial load and the clear action use it.
		db = new DataBaseHandler(getActivity());
		v.findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
				// The cast and the removal depend on this fragment having been added under the tag
				// "NotificationFragment"; the pop afterwards unwinds the transaction that showed
				// it.
				NotificationFragment oldTestFragment = (NotificationFragment) getFragmentManager().findFragmentByTag("NotificationFragment");
				transaction.remove(oldTestFragment);
				transaction.commit();
				getFragmentManager().popBackStack();
			}
		});
		v.findViewById(R.id.iv_menu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyTabActivity) getActivity()).callRightSide();
			}
		});
		v.findViewById(R.id.txtclearnotification).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rows are deleted from the database first, then the adapter is dropped,
				// because the adapter still holds the list it was built from. With no adapter
				// to count the rows, the empty message is shown here.
				db.deleteNotificationAllFile();
				if(file_list.getAdapter()!=null) file_list.setAdapter(null);
				text_message.setVisibility(View.VISIBLE);
			}
		});
		imageLoader.init(GetOption.getConfig(getActivity()));
		file_list = (RecyclerViewCustom)v.findViewById(R.id.file_list);
		text_message = (TextView)v.findViewById(R.id.text_message);

		// Tablets get two columns and phones one; the rest of the setup is the same in both
		// branches.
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
		// The rows are read once, when the view is created, and the adapter keeps that list; later
		// database changes are not picked up until the view is created again.
		file_list.setAdapter(new MyFileAdapter(db.getAllNotificationFiles()));

		// Google Analytics
		Tracker t = ((VFWApplication) getActivity().getApplication())
				.getTracker();
		// Set screen name.
		t.setScreenName("Notification Screen");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());

		return v;
	}

	@Override
	public void onDestroyView() {
		// The ad view is released before the fragment's view hierarchy is torn down.
		mAdView.destroy();
		super.onDestroyView();
	}


	/**
	 * Binds rows of FileDataContainer data to the homefragment_row layout, one view type for every
	 * position.
	 */
	public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		ArrayList<FileDataContainer> data_list;
		public MyFileAdapter(ArrayList<FileDataContainer> data_list) {
			this.data_list = data_list;
		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewtype) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_row, parent,false);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}
		@Override
		public int getItemCount() {
			// Visibility of the empty message is set as a side effect of the count, so it follows
			// the list every time RecyclerView asks how many rows there are.
			if(data_list.size()==0)text_message.setVisibility(View.VISIBLE);
			else text_message.setVisibility(View.GONE);
			return data_list.size();
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder main_holder, int position) {
			final ViewHolder holder = (ViewHolder)main_holder;
			final FileDataContainer data = data_list.get(position);
			holder.file_title.setText(data.file_name);
			holder.file_type.setText("File type: "+ data.extension );
			// The listener captures this position's data, so a recycled holder gets a new listener
			// on every bind.
			holder.view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Bundle bundle = new Bundle();
					ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
					HomeDetailFragment newFragment = new HomeDetailFragment();
					// The whole row object travels to the detail screen, serialized under the key
					// "data".
					bundle.putSerializable("data", data);
					newFragment.setArguments(bundle);
					ft.add(R.id.rel_container, newFragment,"HomeDetailFragment");
					ft.addToBackStack(null);
					ft.commit();

				}
			});
			// Without a usable preview no load starts, and a recycled row gets the launcher icon
			// instead of whatever image it showed before.
			if(GetOption.checkNotNull(data.preview))
				imageLoader.displayImage(data.preview, holder.iv_file, GetOption.getFullOption(getResources().getDimensionPixelSize(R.dimen.six)), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The launcher icon stands in while the image loads, and stays if loading
						// fails.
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
						// A 450 ms fade from transparent to opaque, slowing toward the end.
						AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
						fadeImage.setDuration(450);
						fadeImage.setInterpolator(new DecelerateInterpolator());
						holder.iv_file.startAnimation(fadeImage);
					}
				});
			else
				GetOption.showNoPreview(holder.iv_file);
		}
	}

	/**
	 * Looks up the row's image and two text views once, so binding does not search the layout
	 * again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder{

		public ImageView iv_file;
		public TextView file_title,file_type;
		View view;

		public ViewHolder(View v) {
			super(v);
			view = v;
			iv_file= (ImageView)v.findViewById(R.id.iv_file);
			file_title= (TextView)v.findViewById(R.id.file_title);
			file_type= (TextView)v.findViewById(R.id.file_type);
		}
	}
}
