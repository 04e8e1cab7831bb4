/*
 * Lists the files returned by DataBaseHandler.getAllFiles, with a banner ad above them.
 * onCreateView reads the rows once and hands them to MyFileAdapter. The adapter shows each as a
 * file row that opens HomeDetailFragment when tapped. The back view removes this fragment by its
 * tag and pops the back stack, and the menu view asks MyTabActivity to open its right side. The
 * banner is destroyed when the view is torn down.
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

public class MyFavoriteFragment extends Fragment {
	
	RecyclerViewCustom file_list;
	GridLayoutManager gridLayoutManager;
	TextView text_message;
	MyFileAdapter adpt;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	private AdView mAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.my_favorite_fragment, container, false);
		
		// The banner is requested each time the view is created and is paired with destroy in
		// onDestroyView.
		mAdView = (AdView) v.findViewById(R.id.ad_view);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentTransaction transaction = getFragmentManager().beginTransaction();

				transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);

				// The fragment is looked up by the tag "MyFavoriteFragment", so it must have been
				// added under that tag for the remove to find it.
				MyFavoriteFragment oldTestFragment =  (MyFavoriteFragment) getFragmentManager().findFragmentByTag("MyFavoriteFragment");

				transaction.remove(oldTestFragment);
				transaction.commit();
				// After the removal is committed, the top back-stack entry is popped as well.
				getFragmentManager().popBackStack();
			}
		});
		v.findViewById(R.id.iv_menu).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
                ((MyTabActivity)getActivity()).callRightSide();				
				
			}
		});
		imageLoader.init(GetOption.getConfig(getActivity()));
		
		file_list = (RecyclerViewCustom)v.findViewById(R.id.file_list);
		text_message = (TextView)v.findViewById(R.id.text_message);
		
		//Grid Manager
		if(((MyTabActivity)getActivity()).isTablet(getActivity())){
			gridLayoutManager = new GridLayoutManager(getActivity(),2);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		}else{
			gridLayoutManager = new GridLayoutManager(getActivity(),1);
			file_list.setLayoutManager(gridLayoutManager);
			file_list.setHasFixedSize(true);
		}
		
		// The list is read once here; the adapter keeps it and is not refreshed anywhere in this
		// class.
		DataBaseHandler db = new DataBaseHandler(getActivity());
		
		file_list.setAdapter(new MyFileAdapter(db.getAllFiles()));
		
		//Google Analytics Code for screen
		Tracker t = ((VFWApplication)getActivity().getApplication()).getTracker();
		t.setScreenName("Favorite Video Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// The banner is destroyed before the base class tears the view down.
		mAdView.destroy();
		super.onDestroyView();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		View view;
		ImageView iv_file;
		TextView file_title,file_type;

		public ViewHolder(View v) {
			super(v);
			view = v;
			iv_file = (ImageView) v.findViewById(R.id.iv_file);
			file_title = (TextView) v.findViewById(R.id.file_title);
			file_type = (TextView) v.findViewById(R.id.file_type);
		}
	}

	public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		ArrayList<FileDataContainer> data_list;

		/**
		 * Keeps the given list as is; its size drives both the row count and the empty message.
		 */
		public MyFileAdapter(ArrayList<FileDataContainer> data_list) {
			this.data_list = data_list;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewtype) {
			// Create a new view.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_row, parent, false);
			RecyclerView.ViewHolder	vh = new ViewHolder(v);

			return vh;
		}

		@Override
		public int getItemCount() {

			// Counting also toggles the empty message, so the message follows the list each time
			// the RecyclerView asks for the count.
			if( data_list.size()==0){
				text_message.setVisibility(View.VISIBLE);
			}else{
				text_message.setVisibility(View.GONE);
			}

			return data_list.size();			
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder main_holder, int position) {
			// Bind a file data to a new view. 
			final ViewHolder holder = (ViewHolder) main_holder;			
			// Each position is a stored file; tapping it opens HomeDetailFragment with the file as
			// the "data" argument, on the back stack.
			final FileDataContainer data =  data_list.get(position);

			holder.file_title.setText(data.file_name);
			holder.file_type.setText("File type: "+data.extension);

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
			

			// A placeholder shows while the image loads and on failure, and the image fades in
			// over 450 ms on success. Items without a preview URL get the no-preview image.
			if(GetOption.checkNotNull(data.preview)){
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
			}else{
				GetOption.showNoPreview(holder.iv_file);
			}
		}
	}
}
