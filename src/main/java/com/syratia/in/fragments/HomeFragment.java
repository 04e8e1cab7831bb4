/*
 * Shows a paged list of files from a web API, either one category's files or global search
 * results, with a search panel that filters by text and file type. callApi builds the request from
 * offset, category_id and parameter. setResponse takes each returned page: it builds a fresh
 * adapter when the list is empty, or appends the page and notifies the inserted range, then
 * advances offset and re-enables paging. The adapter asks for the next page while binding the row
 * 20 from the end. The search, filter and refresh handlers reset offset and empty the list before
 * calling callApi, so the reply starts a new list.
 */
package com.syratia.in.fragments;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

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

public class HomeFragment extends Fragment implements View.OnClickListener{

	RecyclerViewCustom file_list;
	MyFileAdapter adpt;
	int ads_pos;
	GridLayoutManager gridLayoutManager;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ArrayList<FileDataContainer> arrayList_final = new ArrayList<FileDataContainer>();
	/**
	 * Page index sent as the "data" query value; it goes back to 0 on refresh or a new search and
	 * goes up by one after each non-empty page.
	 */
	int offset = 0;
	/**
	 * Stays false until the first non-empty page arrives, so the adapter cannot request more pages
	 * before then. It is cleared when a page is requested, so that page is asked for once.
	 */
	boolean loading = false;
	
	/**
	 * parameter is a query suffix appended after the base URL, such as "&search=a%20b&file=mp3";
	 * category_id is sent only when the fragment is not showing global search results.
	 */
	String parameter = "", category_id = "";
	RelativeLayout rel_search_view;
	EditText et_search;
	Spinner filetype;
	ImageView iv_search, iv_search_go, iv_refresh;
	/**
	 * Chooses the endpoint in callApi: global_search.php when true, files_data.php otherwise.
	 */
	boolean is_from_global = false;
	TextView text_message;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.home_fragment, container, false);
		
		// Removes the fragment found under the tag "HomeFragment" and then pops the back stack, so
		// this fragment must have been added under that tag.
		v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
				HomeFragment oldTestFragment = (HomeFragment)getFragmentManager().findFragmentByTag("HomeFragment");
				transaction.remove(oldTestFragment);
				transaction.commit();
				getFragmentManager().popBackStack();
			}
		});
		
			// Hides the keyboard and the search panel, drops any search suffix and hands the
			// request to the host activity, which must be a MyTabActivity for the cast to succeed.
			v.findViewById(R.id.iv_random).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				parameter = "";
				rel_search_view.setVisibility(View.GONE);
				((MyTabActivity)getActivity()).callRandomApi();
			}
		});
		// The shared loader is set up here, before any row can bind and call displayImage.
		imageLoader.init(GetOption.getConfig(getActivity()));
		Bundle bundle = getArguments();
		// Cleared before the arguments are read, so a recreated view does not keep an earlier
		// search; global arguments supply parameter, others supply category_id.
		parameter = "";
		if (bundle != null)
		{
			is_from_global = bundle.getBoolean("is_from_global", false);
			if (!is_from_global)
				category_id = bundle.getString("category_id");
			else
				parameter = bundle.getString("parameter");
		}
		file_list = (RecyclerViewCustom)v.findViewById(R.id.file_list);
		// Two columns on tablets, one on other devices.
		if (((MyTabActivity) getActivity()).isTablet(getActivity())) {

			gridLayoutManager = new GridLayoutManager(getActivity(), 2);
			file_list.setLayoutManager(gridLayoutManager);
			 file_list.setHasFixedSize(true);

		} else {

			gridLayoutManager = new GridLayoutManager(getActivity(), 1);
			file_list.setLayoutManager(gridLayoutManager);
			 file_list.setHasFixedSize(true);
		}
		rel_search_view = (RelativeLayout)v.findViewById(R.id.rel_search_view);
		// Position 0 means no type filter; the other entries are appended as their text, e.g.
		// "&file=mp4".
		ArrayList<String> spinneritem = new ArrayList<String>();
		spinneritem.add("All Types");
		spinneritem.add("mp3");
		spinneritem.add("mp4");


		ArrayAdapter<String> spin_adpt=new ArrayAdapter<String>(getActivity(), R.layout.simpledropdown, spinneritem);
		spin_adpt.setDropDownViewResource(R.layout.simpledropdown);
		filetype = (Spinner)v.findViewById(R.id.filetype);
		filetype.setAdapter(spin_adpt);
		iv_search = (ImageView)v.findViewById(R.id.iv_search);
		iv_search_go = (ImageView)v.findViewById(R.id.iv_search_go);
		et_search = (EditText)v.findViewById(R.id.et_search);
		iv_refresh = (ImageView)v.findViewById(R.id.iv_refresh);
		text_message = (TextView)v.findViewById(R.id.text_message);

		iv_search.setOnClickListener(this);
		iv_refresh.setOnClickListener(this);
		iv_search_go.setOnClickListener(this);
		// The first page is requested only after text_message and file_list are bound, because
		// setResponse uses both.
		callApi(true);

		// Get tracker.
		Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("Home Screen");
		// Send a screen view.
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return v;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_search:
			InputMethodManager keyboard = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

			keyboard.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			// The search button only toggles the panel; the request is sent from the go button.
			if (rel_search_view.getVisibility() == RelativeLayout.VISIBLE) {
				rel_search_view.setVisibility(RelativeLayout.GONE);

			}
			else {
				rel_search_view.setVisibility(RelativeLayout.VISIBLE);


			}

			break;
		case R.id.iv_refresh:
			InputMethodManager keyboard1 = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			keyboard1.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			offset = 0;
			parameter = "";
			rel_search_view.setVisibility(RelativeLayout.GONE);
			// The list must be emptied before the request so that setResponse treats the reply as
			// a first page and builds a fresh adapter. The shown adapter is told at once.
			arrayList_final.clear();
			if (adpt != null) adpt.notifyDataSetChanged();
			callApi(true);
			break;
		case R.id.iv_search_go:
			// Blank text filters by type alone: choosing mp4 gives "&file=mp4", while "All Types"
			// leaves parameter empty and reloads the unfiltered list.
			if(et_search.getText().toString().trim().equals("")) {
				parameter = "";
				if (filetype.getSelectedItemPosition() > 0) {
					parameter = "&file=" + filetype.getSelectedItem();
				}
				offset = 0;
				rel_search_view.setVisibility(RelativeLayout.GONE);
				arrayList_final.clear();
				if (adpt != null) adpt.notifyDataSetChanged();
				callApi(true);
			}
			else
			{
				InputMethodManager keyboard2 = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
				keyboard2.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				offset = 0;
				// Uri.encode keeps spaces and ampersands in the text from breaking the query, so
				// "a b" with mp3 chosen becomes "&search=a%20b&file=mp3".
				parameter = "&search=" + Uri.encode(et_search.getText().toString());
				if (filetype.getSelectedItemPosition() > 0) {
					parameter = "&search=" + Uri.encode(et_search.getText().toString()) + "&file=" + filetype.getSelectedItem();
				}
				rel_search_view.setVisibility(RelativeLayout.GONE);
				arrayList_final.clear();
				if (adpt != null) adpt.notifyDataSetChanged();
				callApi(true);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * An empty page shows the message only when nothing is listed yet. Because the loading flag
	 * was already cleared when that page was requested, an empty page also stops further paging.
	 */
	public void setResponse(int requestNumber, ArrayList<FileDataContainer> arrayList)
	{
		text_message.setVisibility(View.GONE);
		if (arrayList.size() > 0)
		{
			if (arrayList_final.size() == 0)
			{
				// A fresh adapter over a copy of the page replaces whatever the list showed
				// before.
				arrayList_final = new ArrayList<FileDataContainer>(arrayList);
				adpt = new MyFileAdapter();
				file_list.setAdapter(adpt);
			}
			else
			{
				// start is the row count before the append, so 30 shown rows plus a 30-row page
				// notifies 30 insertions starting at index 30.
				int start = adpt.getItemCount();
				arrayList_final.addAll(arrayList);
				adpt.notifyItemRangeInserted(start, arrayList.size());
			}
			offset++;
			loading = true;
		}
		else if (arrayList_final.size() == 0)
		{
			text_message.setVisibility(View.VISIBLE);
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView iv_file;
		TextView file_title, file_type;
		LinearLayout layout_video_list;

		View view;

		public ViewHolder(View v)
		{
			super(v);
			view = v;
			iv_file = (ImageView)v.findViewById(R.id.iv_file);
			file_title = (TextView)v.findViewById(R.id.file_title);
			file_type = (TextView)v.findViewById(R.id.file_type);
			layout_video_list = (LinearLayout)v.findViewById(R.id.layout_video_list);
		}
	}
	
	public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		int layoutResourceId;

		// Create new views (invoked by the layout manager)
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewtype) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.homefragment_row, parent, false);

			RecyclerView.ViewHolder vh = new ViewHolder(v);
			return vh;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder main_holder, final int position)
		{
			// Load the next page when the list nears its end
			if (position == getItemCount() -20 && loading)
			{
				loading = false;
				callApi(false);
			}

			final ViewHolder holder = (ViewHolder) main_holder;
			final FileDataContainer data = arrayList_final.get(position);
			holder.layout_video_list.setVisibility(View.VISIBLE);
			holder.file_title.setText(data.file_name);
			holder.file_type.setText("File type: " + data.extension);

			// Opens HomeDetailFragment over rel_container with the item in its arguments; the
			// back-stack entry makes Back return to this list.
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

			// Rows with a preview load it over a placeholder and fade it in over 450 ms; rows
			// without one show the no-preview image.
			if (GetOption.checkNotNull(data.preview))
				imageLoader.displayImage(data.preview, holder.iv_file, GetOption.getOption(), new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The placeholder replaces any image left from the row this
								// recycled holder showed before.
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
			else
				GetOption.showNoPreview(holder.iv_file);

		}

		@Override
		public int getItemCount() {
			return arrayList_final.size();
		}
	}
	/**
	 * Builds a relative path such as "files_data.php?data=2&category=7&file=mp3" for offset 2,
	 * category 7 and an mp3 filter.
	 */
	public void callApi(boolean is_loading)
	{
		WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadFile, HomeFragment.this, is_loading);
		if(is_from_global == true) {
			webhelper.callRequest("global_search.php?data=" + offset + parameter);
		} else {
			webhelper.callRequest("files_data.php?data=" + offset + "&category=" + category_id + parameter);
		}
	}
}
