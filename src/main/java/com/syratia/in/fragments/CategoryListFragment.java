/*
 * Shows the top-level video categories in a vertical list and starts a WebAPIHelper request for
 * the same list. The list is built from a JSON array cached in SecurePreferences under the request
 * number. setResponse keeps entries whose files count is positive, builds at most three levels
 * from their parents ids, and hands the top level to CategoryAdapter, which orders it by ord from
 * high to low. Tapping a row with children pushes SubChooseCategoryFragment with those children;
 * tapping a leaf pushes HomeFragment with its id. Both are added onto rel_container and the back
 * stack, so Back returns here.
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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syratia.in.R;
import com.syratia.in.custom.RecyclerViewCustom;
import com.syratia.in.datacontainer.CategoryDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.webapihelper.Constant;
import com.syratia.in.webapihelper.GetOption;
import com.syratia.in.webapihelper.WebAPIHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListFragment extends Fragment {
	/**
	 * setResponse and onPause dereference this, so neither may run before onCreateView has set it.
	 */
	RecyclerViewCustom choose_category_list;
	/**
	 * Shared image loader; onCreateView initialises it with GetOption's configuration before any
	 * row is bound.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	public void onPause() {
		super.onPause();
		// Dropping the adapter empties the list while paused; in this class only a later
		// setResponse call attaches a new one.
		choose_category_list.setAdapter(null);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.category_list_fragment, container, false);
		imageLoader.init(GetOption.getConfig(getActivity()));
		choose_category_list = (RecyclerViewCustom)v.findViewById(R.id.choose_category_list);
		LinearLayoutManager layoutmanger = new LinearLayoutManager(getActivity(), 
				LinearLayoutManager.VERTICAL, 
				false);
		choose_category_list.setLayoutManager(layoutmanger);      
		choose_category_list.setHasFixedSize(true);
		// Fills the list from the cached copy before the request below is even started.
		setResponse(Constant.Choosecategory);
		// setResponse always ends by setting an adapter, even when parsing fails, so getAdapter()
		// is non-null here. The helper's third argument is false when cached rows exist and true
		// when the list came out empty.
		if(choose_category_list.getAdapter().getItemCount() > 0)
		{
			WebAPIHelper webhelper = new WebAPIHelper(Constant.Choosecategory, this, false);
			webhelper.callRequest("category_list_1.php?token="+Constant.device_id);
		}
		else
		{
			WebAPIHelper webhelper = new WebAPIHelper(Constant.Choosecategory, this, true);
			webhelper.callRequest("category_list_1.php?token="+Constant.device_id);
		}
		//googale analatics 
		Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
		// Reports one screen view to the application's analytics tracker each time the view is
		// created.
		t.setScreenName("Choose Catogary Vidio");
		t.send(new HitBuilders.ScreenViewBuilder().build());
		return v;
	}
	/**
	 * Rebuilds the category tree from the text stored under requestNumber and replaces the adapter
	 * with a new one on each call.
	 */
	public void setResponse(int requestNumber) {
		// Top-level entries (parents "0"), then the entries still to be placed, then those that
		// matched no top-level id.
		ArrayList<CategoryDataContainer> final_list = new ArrayList<CategoryDataContainer> ();
		ArrayList<CategoryDataContainer> temp = new ArrayList<CategoryDataContainer> ();
		ArrayList<CategoryDataContainer> arr_list = new ArrayList<CategoryDataContainer> ();
		try{
			// If the stored text is not a JSON array, or an entry lacks a getString key, the outer
			// catch ends parsing and keeps the entries already sorted into the lists.
			JSONArray jArray = new JSONArray (SecurePreferences.getPreference(""+requestNumber, "", getActivity ()));
			for (int i = 0; i < jArray.length (); i ++) {
				CategoryDataContainer data = new CategoryDataContainer ();
				JSONObject Jobj = jArray.getJSONObject(i);
				data.id = Jobj.getString ("id");
				data.category_name = Jobj.getString ("category_name");
				data.parents = Jobj.getString ("parents");
				data.preview = Jobj.getString ("preview");
				data.files = Jobj.getString ("files");
				// optInt yields 0 when ord is absent, where the getString calls above would throw
				// instead.
				data.ord = Jobj.optInt ("ord");
				try{
				// Entries with a files value that is zero, negative or not an integer are skipped
				// without notice; for example "3" keeps the entry, while "0" or "abc" drop it.
				if (Integer.parseInt(data.files) > 0 ) {
					if(data.parents.equals ("0")) {
						final_list.add (data);
					} else {
						temp.add (data);
					}
				}
				}catch(Exception ex) {}
			}
		}catch(Exception ex) {
			System.out.println ("Exception ....="+ex.toString ());
		}
		// Attach second-level categories to their top-level parent; the rest go one level deeper below
		for (int i = 0; i < temp.size (); i ++) {
			// With no top-level entries this loop body never runs, so every non-top entry is
			// dropped.
			for (int j = 0; j < final_list.size (); j ++) {
				if (final_list.get (j).id.equals (temp.get (i).parents)) {
					final_list.get (j).child_list.add (temp.get (i));
					break;
				} else if (j == final_list.size () - 1) {
					// Reached only after the last top-level id has failed to match, so the entry
					// waits for the third-level pass.
					arr_list.add (temp.get (i));
					break;
				}
			}
		}
		// Third level: an entry joins the second-level entry whose id equals its parents. If none
		// matches it is dropped, so nothing deeper than three levels is shown.
		for (int  i =0 ;i<arr_list.size (); i ++) {
			for (int  j = 0; j < final_list.size (); j ++) {
				for (int k = 0; k < final_list.get (j).child_list.size (); k ++) {
					if (final_list.get (j).child_list.get (k).id.equals (arr_list.get (i).parents)) {
						final_list.get (j).child_list.get (k).child_list.add (arr_list.get (i));
						break;
					}
				}
			}
		}
		// Only the top level is sorted by the adapter; child lists keep their JSON order.
		CategoryAdapter adpt = new CategoryAdapter(final_list);
		choose_category_list.setAdapter(adpt);
	}
	/**
	 * Binds top-level categories to rightside_row rows, using the outer fragment's imageLoader and
	 * fragment manager.
	 */
	public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		ArrayList<CategoryDataContainer> arr_list;
		public CategoryAdapter(ArrayList<CategoryDataContainer> arr_list) {
			if (arr_list != null) {
				// Sorts the given list in place, so final_list itself is reordered.
				Collections.sort (arr_list,  new Comparator<CategoryDataContainer>() {
					public int compare(CategoryDataContainer s1, CategoryDataContainer s2) {
						// Descending by ord: for ords 2, 9 and 5 the rows show 9, 5, 2. Equal ords
						// return 0, and the stable sort keeps them in JSON order.
						return (s1.ord==s2.ord)?0:(s1.ord>s2.ord)?-1:1;
					}
				});
			}
			this.arr_list = arr_list;
		}
		@Override
		public int getItemCount() {
			// setResponse always passes a list, so this never reads null on that path.
			return arr_list.size();
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder main_holder, int position) {
			final ViewHolder holder = (ViewHolder) main_holder;
			final CategoryDataContainer data = arr_list.get(position);
			holder.text_category_name.setText(data.category_name);
			// Shows the count in brackets; for example, files "12" becomes [12].
			holder.text_file_count.setText("["+data.files+"]");
			// Loads the preview only when GetOption.checkNotNull accepts it. The launcher icon
			// fills the slot while loading and on failure, and a loaded image fades in over 450
			// ms.
			if(GetOption.checkNotNull(data.preview)){

				imageLoader.displayImage(data.preview, holder.rel_cat_iv, GetOption.getOption(),
						new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.rel_cat_iv.setImageResource(R.drawable.ic_launcher);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.rel_cat_iv.setImageResource(R.drawable.ic_launcher);
					}

					@Override
					public void onLoadingComplete (String imageUri, View view, Bitmap loadedImage) {
						{
							AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
							fadeImage.setDuration(450);
							fadeImage.setInterpolator(new DecelerateInterpolator());
							holder.rel_cat_iv.startAnimation(fadeImage); 
						}
					}

				});
			}else {
				GetOption.showNoPreview(holder.rel_cat_iv);
			}
			holder.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A category with children opens a further level; one without opens
					// HomeFragment through call.
					if (data.child_list.size () > 0) {
						FragmentTransaction ft = getFragmentManager().beginTransaction();
						SubChooseCategoryFragment newFragment = new SubChooseCategoryFragment ();
						ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
						Bundle bundle=new Bundle();
						// Passes the child list as a serializable argument under Data, with this
						// row's name under Title.
						bundle.putSerializable ("Data", data.child_list);
						bundle.putString("Title", data.category_name);
						newFragment.setArguments(bundle);
						// add keeps this fragment in rel_container beneath the new one, and the
						// back-stack entry lets Back remove the new one again.
						ft.add (R.id.rel_container, newFragment,"SubChooseCategoryFragment");
						ft.addToBackStack(null);
						ft.commit();
					}else {
						call (data);
					}
				}
			});
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewtype) {
			// Every item uses the same row layout; viewtype is not consulted.
			View v = LayoutInflater.from (parent.getContext())
					.inflate (R.layout.rightside_row, parent, false);
			ViewHolder vh = new ViewHolder (v);
			return vh;
		}

	}
	/**
	 * Caches the row's views once per created row; view keeps the whole row so that the click
	 * listener covers all of it.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView text_category_name, text_file_count;
		ImageView rel_cat_iv;
		View view;
		public ViewHolder(View v) {
			super(v);
			text_category_name=(TextView)v.findViewById(R.id.drawer_title);
			text_file_count=(TextView)v.findViewById(R.id.file_count);
			rel_cat_iv=(ImageView)v.findViewById(R.id.iv_drawer_icon);
			view = v;
		}
	}
	/**
	 * Opens HomeFragment for a category with no children, passing its id as category_id, and adds
	 * it to the back stack like the sub-category screen.
	 */
	public void call (CategoryDataContainer data) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);
		HomeFragment newFragment = new HomeFragment ();
		Bundle bundle=new Bundle();
		bundle.putString("category_id", data.id);
		newFragment.setArguments(bundle);
		ft.add(R.id.rel_container, newFragment, "HomeFragment");
		ft.addToBackStack(null);
		ft.commit();
	}
}
