/*
 * Shows one level of a category tree, taken from the "Data" and "Title" arguments, with a banner
 * ad and a header. The list is sorted by name, ignoring case. Tapping a category that has children
 * pushes another instance of this fragment holding the child list. Tapping a leaf opens
 * HomeFragment for that category's id. Every push is added over rel_container and kept on the back
 * stack.
 */
package com.syratia.in.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syratia.in.R;
import com.syratia.in.custom.RecyclerViewCustom;
import com.syratia.in.datacontainer.CategoryDataContainer;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.webapihelper.GetOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SubChooseCategoryFragment extends Fragment {

	ImageLoader imageLoader = ImageLoader.getInstance();
	RecyclerViewCustom choose_category_list;
	private AdView mAdView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.choose_category, container, false);
		// Gets the ad view defined in the layout.
	    mAdView = (AdView) v.findViewById(R.id.ad_view);
	    // The banner starts loading as the view is built; onDestroyView destroys it.
	    AdRequest adRequest = new AdRequest.Builder()
	    .build();
	    // Start loading the ad in the background.
	    mAdView.loadAd(adRequest);
		imageLoader.init(GetOption.getConfig(getActivity()));
		choose_category_list = (RecyclerViewCustom) v
				.findViewById(R.id.choose_category_list);

		// The header is hidden by default in this layout and shown here.
		v.findViewById(R.id.rel_header).setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.text_category)).setText(getArguments()
				.getString("Title"));
		v.findViewById(R.id.iv_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MyTabActivity) getActivity()).callRightSide();
					}
				});
		
		v.findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes the fragment found under the shared tag, then pops the back
						// stack, using the reverse slide animations.
						FragmentTransaction transaction = getFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
						SubChooseCategoryFragment oldTestFragment = (SubChooseCategoryFragment) getFragmentManager().findFragmentByTag("SubChooseCategoryFragment");
						transaction.remove(oldTestFragment);
						transaction.commit();
						getFragmentManager().popBackStack();
					}
				});

		// The argument list is handed to the adapter, which sorts it before rows are bound.
		LinearLayoutManager layoutmanger = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.VERTICAL, false);
		choose_category_list.setLayoutManager(layoutmanger);
		choose_category_list.setHasFixedSize(true);
		choose_category_list.setAdapter(new CategoryAdapter(
				(ArrayList<CategoryDataContainer>) getArguments()
						.getSerializable("Data")));

		// Report this screen view to analytics.
		Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
		t.setScreenName("Choose Catogary Screen");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// The banner goes with the view, so its loading stops here.
		mAdView.destroy();
		super.onDestroyView();
	}

	public class CategoryAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		ArrayList<CategoryDataContainer> arr_list;

		/**
		 * Sorts the given list in place by category_name, ignoring case; a null list skips the
		 * sort.
		 */
		public CategoryAdapter(ArrayList<CategoryDataContainer> arr_list) {
			if (arr_list != null) {
				Collections.sort(arr_list,
						new Comparator<CategoryDataContainer>() {
							@Override
							public int compare(CategoryDataContainer s1,
									CategoryDataContainer s2) {
								return s1.category_name
										.compareToIgnoreCase(s2.category_name);
							}
						});
			}
			this.arr_list = arr_list;
		}

		@Override
		public int getItemCount() {
			return arr_list.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder main_holder,
				final int position) {
			final ViewHolder holder = (ViewHolder) main_holder;
			final CategoryDataContainer data = arr_list.get(position);
			holder.text_category_name.setText(data.category_name);
			// The file count is shown in square brackets, for example "[12]".
			holder.text_file_count.setText("[" + data.files + "]");
			if (GetOption.checkNotNull(data.preview)) {
				imageLoader.displayImage(data.preview, holder.rel_cat_iv,
						GetOption.getOption(),
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								holder.rel_cat_iv
										.setImageResource(R.drawable.ic_launcher);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.rel_cat_iv
										.setImageResource(R.drawable.ic_launcher);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								AlphaAnimation fadeImage = new AlphaAnimation(
										0, 1);
								fadeImage.setDuration(450);
								fadeImage
										.setInterpolator(new DecelerateInterpolator());
								holder.rel_cat_iv.startAnimation(fadeImage);
							}
						});
			} else {
				GetOption.showNoPreview(holder.rel_cat_iv);
			}
			holder.rel_root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A non-empty child_list opens a deeper level under the same tag, with the
					// category's name as its title; an empty one goes to call.
					if (data.child_list.size() > 0) {
						FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						SubChooseCategoryFragment newFragment = new SubChooseCategoryFragment();
						ft.setCustomAnimations(R.anim.slide_in,
								R.anim.slide_out);
						Bundle bundle = new Bundle();
						bundle.putSerializable("Data", data.child_list);
						bundle.putString("Title", data.category_name);
						newFragment.setArguments(bundle);
						ft.add(R.id.rel_container, newFragment,
								"SubChooseCategoryFragment");
						ft.addToBackStack(null);
						ft.commit();
					} else {
						call(data);
					}
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewtype) {
			// create new views
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.choose_category_row, parent, false);

			RecyclerView.ViewHolder vh = new ViewHolder(v);
			return vh;

		}
	}

	/**
	 * Looks up the views of choose_category_row once, so binding only sets text, image and click
	 * handling.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rel_root;
		TextView text_category_name;
		TextView text_file_count;
		ImageView rel_cat_iv;

		public ViewHolder(View v) {
			super(v);
			rel_root = (LinearLayout) v.findViewById(R.id.rel_root);
			text_category_name = (TextView) v
					.findViewById(R.id.text_category_name);
			text_file_count = (TextView) v.findViewById(R.id.text_file_count);
			rel_cat_iv = (ImageView) v.findViewById(R.id.rel_cat_iv);
		}
	}

	/**
	 * Opens HomeFragment for a leaf category, passing only its id under "category_id"; Back
	 * returns to this list.
	 */
	public void call(CategoryDataContainer data) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
		HomeFragment newFragment = new HomeFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category_id", data.id);
		newFragment.setArguments(bundle);
		ft.add(R.id.rel_container, newFragment, "HomeFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
