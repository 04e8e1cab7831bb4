/*
 * Shows a paged list of this week's top files from the weeks_top.php endpoint, with Native Express
 * ad views mixed into the same list. Each resume clears the list and asks for page 0. Each
 * non-empty page is appended to arr_list_final_object, ad views are inserted at every
 * ADD_NATIVE_AT-th index, and the adapter is either created or told about the new range. The ads
 * then load one after another through a listener chain that starts at the first ad slot. Binding
 * the row 20 places from the end asks for the next page, and the loading flag stops
 * onBindViewHolder from asking again until a page has come back.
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

import com.bumptech.glide.Glide;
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
 * Its list holds FileDataContainer rows and NativeExpressAdView items together in one Object list,
 * and the adapter tells them apart with instanceof.
 */
public class WeekTopFragment extends Fragment {

	RecyclerViewCustom file_list;
	MyFileAdapter adpt;
	TextView text_message;
	/**
	 * The shared Universal Image Loader instance, initialised in onCreateView before any row is
	 * bound.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	GridLayoutManager gridLayoutManager;
	/**
	 * Holds both file entries and ad views, and its indexes are the adapter positions, so each
	 * inserted ad shifts the index of every entry after it.
	 */
	ArrayList<Object> arr_list_final_object = new ArrayList<>();
	/**
	 * Page number sent as the data parameter. It is advanced only after a non-empty page, so the
	 * next request asks for the following page.
	 */
	int offset = 0;
	/**
	 * True while onBindViewHolder may ask for another page. callApi clears it and setResponse sets
	 * it only after a non-empty page, so an empty page stops further paging.
	 */
	boolean loading = false;
	String category_id = "";
	int ads_pos;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.popular_fragment, container, false);
		text_message = (TextView)v.findViewById(R.id.text_message);
		imageLoader.init(GetOption.getConfig(getActivity()));	
		 file_list = (RecyclerViewCustom) v.findViewById(R.id.file_list);
		 // Tablets get two columns and other devices one. Both branches use a grid manager, so the
		 // rest of the code handles them the same way.
		 if(((MyTabActivity)getActivity()).isTablet(getActivity())){
			 gridLayoutManager = new GridLayoutManager(getActivity(), 2);
			 file_list.setLayoutManager(gridLayoutManager);
			 file_list.setHasFixedSize(true);
		 }else{
			 gridLayoutManager = new GridLayoutManager(getActivity(), 1);
			 file_list.setLayoutManager(gridLayoutManager);
			 file_list.setHasFixedSize(true);
		 }
		
		 
		 // Sends a Google Analytics screen view each time the view is created.
		 Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
		    t.setScreenName("WeekTop Vidio Screen");
		    t.send(new HitBuilders.ScreenViewBuilder().build());
		  
	
		 
		return v;
	}
		
	 
	
	
	// ***********************     Set Response in Array list ********************************//
	
		public void setResponse(int requestNumber, ArrayList<FileDataContainer> arrayList) {
			 
		   // Takes one page of results. The message is hidden first and shown again only when both
		   // this page and the whole list are empty.
		   text_message.setVisibility(View.GONE);	

	        if (arrayList.size() > 0) {
	        	
	        	// Both static counters hold this page's size. addNativeExpressAds and the posted
	        	// ad setup read them to find where the new page begins, so they are set before
	        	// either runs.
	        	Constant.oldSize = arrayList.size();

	        	Constant.responsSize = arrayList.size();
	        	
	        	 // An empty list means this is the first page since the last resume. The page is
	        	 // copied, ads are inserted and a new adapter is attached, which replaces the null
	        	 // adapter set in onResume.
	        	 if (arr_list_final_object.size() == 0) {
	        		 arr_list_final_object  = new ArrayList<>(arrayList);
						
						addNativeExpressAds();
						setUpAndLoadNativeExpressAds();
						
		                adpt = new MyFileAdapter();
		                file_list.setAdapter(adpt);
		                
		            } else {

		            	// start is taken before appending, so the inserted range covers both the
		            	// new items and the ads placed among them. For example, 14 entries plus 12
		            	// new items and 3 ads gives notifyItemRangeInserted(14, 15).
		            	int start = arr_list_final_object.size();
		            	arr_list_final_object.addAll(arrayList);
		            	
						addNativeExpressAds();
						setUpAndLoadNativeExpressAds();	

						adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
		               
		            }
	                offset++;
	                loading = true;
	        }else if (arr_list_final_object.size() == 0){
	            text_message.setVisibility(View.VISIBLE);
	        }
	    }
		
		
		
		// ******************************** Native Small Ads *********************************//
		

		private void addNativeExpressAds() {

		    // Loop through the items array and place a new Native Express ad in every fifth position in
		    // the items List.
		   int position = Constant.ADD_NATIVE_AT;
		   
		   // After the first page, the scan starts where the new page begins (list size minus page
		   // size), rounded up to the next multiple of ADD_NATIVE_AT. With a spacing of 5, a list
		   // of 26 after a page of 12 starts at 14 and rounds up to 15.
		   if(offset>0){
		    	position = (arr_list_final_object.size()-Constant.responsSize);
		    	
		    	while(position%Constant.ADD_NATIVE_AT!=0){
		    		position++;
		    	}
		    }

		    // Each insert grows the list, so the bound moves with it, and i may equal the size,
		    // which appends an ad at the end. With a spacing of 5 and a first page of 12 items,
		    // ads go in at 5 and 10; i then reaches 15 while the size is 14, and the loop stops.
		    for (int i = position; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
		        // Each ad view gets a fixed 320 by 150 dp size and the unit id from resources. It
		        // is only created here and loaded later.
		        final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
		        AdSize adSize = new AdSize(320, 150);
		        adView.setAdSize(adSize);
		        adView.setAdUnitId(getActivity().getResources().getString(R.string. admob_native_unit_id));
		        arr_list_final_object.add(i, adView);
		    }
		}

		/**
		 * Sets up and loads the Native Express ads.
		 */
		private void setUpAndLoadNativeExpressAds() {
		    // Runs once the RecyclerView has been laid out.
				
		    file_list.post(new Runnable() {
		        // Posted to the list so it runs on the main thread after the layout pass already
		        // queued. The load chain always starts at the first ad slot, so each new page
		        // restarts loading from the top of the list.
		        @Override
		        public void run() {
		        	 final float density = getActivity().getResources().getDisplayMetrics().density;
		        	 
		        	 int position = Constant.ADD_NATIVE_AT;
		        	 
		        	 if(offset>0){
		        	    	position = Constant.oldSize;
		        	    	
		        	    	while(position%Constant.ADD_NATIVE_AT!=0){
		        	    		position++;
		        	    	}
		        	    }
		        	
		            for (int i = position; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
		            NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(i);
		            }

		            // Load the first Native Express ad in the items list.
		            loadNativeExpressAd(Constant.ADD_NATIVE_AT);
		        }
		    });
		}

		private void loadNativeExpressAd(final int index) {

		    // An index past the end stops the chain; this is the only exit from the recursion.
		    if (index >= arr_list_final_object.size()) {
		        return;
		    }

		    Object item = arr_list_final_object.get(index);
		    if (!(item instanceof NativeExpressAdView)) {
		    }

		    final NativeExpressAdView adView = (NativeExpressAdView) item;

		    // Set an AdListener on the NativeExpressAdView to wait for the previous Native Express ad
		    // to finish loading before loading the next ad in the items list.
		    adView.setAdListener(new AdListener() {
		        @Override
		        public void onAdLoaded() {
		            super.onAdLoaded();
		            // Each ad asks for the next one only after it has finished, so ads
		            // ADD_NATIVE_AT apart load one at a time rather than all at once.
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
		            // A failure moves on just as a success does, so one failing ad does not stop
		            // the ads after it.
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

			// Every resume, including the first, drops the list and restarts from page 0.
			// Detaching the adapter stops the list from binding positions of the cleared data, and
			// setResponse attaches a new adapter when the first page arrives.
			arr_list_final_object.clear();
			offset = 0;
			file_list.setAdapter(null);
			callApi(false);
		}
		
		public void callApi(boolean is_loading) {
			// No further page is asked for until this one arrives and setResponse sets loading again.
			loading = false;
			// The request path is built from the current offset, so offset must already point at
			// the wanted page.
			WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadWeekFile,
					this, is_loading);
			webhelper.callRequest("weeks_top.php?" + "data=" + offset);
		}
	 
			 
			 
			 // ******************   Instance View Holder   ***************************//
			 public class ViewHolder extends RecyclerView.ViewHolder {
				 View view;
				 ImageView iv_file;
				 /**
				  * One row layout serves both plain files and server-supplied ad items, and
				  * onBindViewHolder switches between layout_video_list and layout_ads_list by
				  * visibility.
				  */
				 TextView file_title, file_type, ads_view_top,
				 ads_description, ads_title;
				 ImageView img_arrow;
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
	                  ads_title =(TextView) v. findViewById(R.id.ads_title); 
	                  layout_video_list = (LinearLayout) v.findViewById(R.id.layout_video_list);
	                  layout_ads_list = (RelativeLayout) v.findViewById(R.id.layout_ads_list);
				} 
				 
				
			}
			    
			 
			 
			 
			 // *************************  RecyclerView Adapter **********************//
			    public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
			    	
			    
			 	int layoutResourceId;
			 	
				/**
				 * The two view types match the two kinds of object held in arr_list_final_object.
				 */
				private final int VIEW_TYPE_LIST = 1;
			    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
			               
			                
			    
				@Override
				public int getItemCount() {
					 
					// The count includes ad views as well as files.
					return arr_list_final_object.size();
					 
			}
				
				 
				@Override
				 public int  getItemViewType(int position) {
					
					Log.e("jddd**", "getItemViewType Count : position " + position + " Array list size" + arr_list_final_object.size() + "" ); 
					
					// The type is chosen from the runtime type of the entry, so an ad view in the
					// list always gets the ad container layout.
					return (arr_list_final_object.get(position) instanceof NativeExpressAdView) ? NATIVE_EXPRESS_AD_VIEW_TYPE
				                : VIEW_TYPE_LIST;		
				 }
				 
				
				@Override
				public void onBindViewHolder(final RecyclerView.ViewHolder main_holder, final int position) {
					
					
					int v = getItemViewType(position);
					
					// Only the row exactly 20 from the end triggers paging, and only while loading
					// is true. A list with fewer than 21 entries never reaches it; with 45
					// entries, binding position 25 asks for the next page.
					if (position == getItemCount() - 20 && loading) {
	                    callApi(false);
	                }
					
				if ( v == VIEW_TYPE_LIST){	
					 
					final ViewHolder holder = (ViewHolder) main_holder;
					
					final FileDataContainer data = (FileDataContainer) arr_list_final_object.get(position);
					
					// isAd marks a server item that is shown as an ad inside the normal row
					// layout. It is separate from the NativeExpressAdView entries.
					if(data.isAd){
						  
						holder.layout_video_list.setVisibility(View.GONE);
						holder.layout_ads_list.setVisibility(View.VISIBLE);
					   holder.file_type.setVisibility(View.GONE);
					   holder.img_arrow.setVisibility(View.GONE);
					   holder.ads_view_top.setVisibility(View.VISIBLE);
					   
					   holder.ads_title.setText(( data.file_name==null ? "" : data. file_name ));
					   holder.ads_description.setText(( data.file_name==null ? "" : data. description ));
					   
					   Log.e("jddd*** ", "ads detailes : " + (data.url==null ? "" : data. url)
							   + "  *** name ** " + (data.file_name==null ? "" : data. file_name));
					   
					   // Glide loads the image from data.url and shows the launcher icon until it
					   // arrives.
					   Glide.with(getActivity()).load(data.url)
	            			.centerCrop()
	            			.placeholder(R.drawable.ic_launcher)
	            			.crossFade()
	            			.into( holder.iv_file);  
					   
					   
					   holder.view.setOnClickListener(new View.OnClickListener() {
	                            
	                         @Override
	                         public void onClick(View view) {
	                            
	                         }
	                    });
					   
						 
					}else{
					   
					   // Every view toggled in the ad branch is reset here, because a recycled
					   // holder may still carry the ad state.
					   holder.layout_video_list.setVisibility(View.VISIBLE);
					   holder.layout_ads_list.setVisibility(View.GONE);
					   holder.file_type.setVisibility(View.VISIBLE);
					   holder.img_arrow.setVisibility(View.VISIBLE);
					   holder.ads_view_top.setVisibility(View.GONE);
					   
					   holder.file_title.setText(data.file_name);
					   holder.file_type.setText("File type: " + data.extension);			
					
					
					holder.view.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                        	
                        
                        	// Opens the detail screen over this one. The item is passed as the
                        	// serializable "data" argument, the fragment is added to rel_container
                        	// rather than replacing it, and the back stack entry lets Back return
                        	// to the list.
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
					
					
					
					  // Items with a preview go through Universal Image Loader, which shows the
					  // launcher icon on start and on failure and fades the image in over 450 ms
					  // on success. Items without a preview show the no-preview image.
					  if (GetOption.checkNotNull(data.preview)) {
		            	   imageLoader.displayImage(data.preview, holder.iv_file, GetOption.getFullOption(getResources().getDimensionPixelSize(R.dimen.six)),
		                    new SimpleImageLoadingListener() {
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
		                    AlphaAnimation fadeImage = new AlphaAnimation(0.0f, 1.0f);
		                    fadeImage.setDuration(450);
		                    fadeImage.setInterpolator(new DecelerateInterpolator());
		                    holder.iv_file.startAnimation(fadeImage);
		                    
		                }
		            });
		        } else {
		            GetOption.showNoPreview(holder.iv_file);
		        }
					
					}
				}else if( NATIVE_EXPRESS_AD_VIEW_TYPE == v){
					
					  Log.e("jddd**", "Position : " + position + " -- Native Ads" );
					
					  NativeExpressAdViewHolder  nativeExpressHolder = (NativeExpressAdViewHolder) main_holder;
					  NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);
						// After recycling, an ad view can be bound to a different holder. The
						// container is emptied and the ad detached from any old parent first,
						// because Android will not add a view that already has a parent.
						ViewGroup adCardView = (ViewGroup)nativeExpressHolder.itemView;
						if (adCardView.getChildCount() > 0) {
							adCardView.removeAllViews();
						}
						if (adView.getParent() != null) {
							((ViewGroup) adView.getParent()).removeView(adView);
						}

						adCardView.addView(adView);
					
				}
			}
		
						
			// Create new views (invoked by the layout manager)
		    @Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
		    	
		    	// Any other view type leaves the holder null; getItemViewType only returns the two
		    	// types handled here.
		    	RecyclerView.ViewHolder holder = null;
		    	
		    	if (viewtype == VIEW_TYPE_LIST){
		            View v = LayoutInflater.from(parent.getContext())
		                    .inflate(R.layout.homefragment_row, parent, false);
		            holder = new ViewHolder(v);

		        }else if (viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE){
		        	 
		        	 View view = LayoutInflater.from(getActivity())
	 	                     .inflate(R.layout.native_express_ad_container, parent, false);
                     holder = new NativeExpressAdViewHolder(view);
		        	
		        }
		    	
				return holder;
		        
		     	        }
		    /**
		     * Holds only the container inflated from native_express_ad_container; the ad view
		     * itself is added in onBindViewHolder.
		     */
		    public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

		        NativeExpressAdViewHolder( View view) {
		            super(view);
		        }
		    }

		   
			 }
	 
}
