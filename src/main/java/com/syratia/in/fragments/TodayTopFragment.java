/*
 * Shows a paged list of files fetched from the todays_most endpoint in a RecyclerView, with Native
 * Express ad views mixed in at a fixed spacing. Each onResume clears the list and calls callApi
 * for page 0. Each reply comes back through setResponse, which appends the page to the shared
 * mixed list, inserts ad views at every multiple of Constant.ADD_NATIVE_AT and starts a chain that
 * loads the ads one after another. MyFileAdapter reads that list directly and picks a row or ad
 * layout for each item. Binding the item 20 from the end asks for the next page, and the offset
 * and loading fields keep those requests in order.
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
 * The adapter is only created inside setResponse, so no list is shown until the first non-empty
 * page arrives.
 */
public class TodayTopFragment extends Fragment {

    RecyclerViewCustom file_list;
    MyFileAdapter adpt;
    GridLayoutManager gridLayoutManager;
    TextView  text_message;
    int ads_pos;

    ImageLoader imageLoader = ImageLoader.getInstance();


    ArrayList<FileDataContainer> arrayList_final = new ArrayList<FileDataContainer>();
    /**
     * Mixed list of FileDataContainer rows and NativeExpressAdView items; the adapter counts and
     * binds straight from it, so every change must be followed by setAdapter or a notify call.
     */
    ArrayList<Object> arr_list_final_object = new ArrayList<Object>();
    /**
     * Number of non-empty pages received since the last resume; it is sent as the page number and
     * tells the ad placement code whether this is the first page.
     */
    int offset = 0;
    /**
     * True only between a page arriving and the next request, so a new page is asked for at most
     * once while one is in flight.
     */
    boolean loading = false;
    String category_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.popular_fragment,container,false);
        text_message = (TextView) v.findViewById(R.id.text_message);

        imageLoader.init(GetOption.getConfig(getActivity()));
        file_list = (RecyclerViewCustom) v.findViewById(R.id.file_list);

        // Two columns when the hosting MyTabActivity reports a tablet, one otherwise; the cast
        // requires that activity as host.
        if (((MyTabActivity)getActivity()).isTablet(getActivity()))
        {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            file_list.setLayoutManager(gridLayoutManager);
            file_list.setHasFixedSize(true);
        }else {
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            file_list.setLayoutManager(gridLayoutManager);
            file_list.setHasFixedSize(true);
        }

        // A screen view hit is sent each time the view is created, not only on the first display.
        Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();

        t.setScreenName("Today Top Vidio Screen");

        t.send(new HitBuilders.ScreenViewBuilder().build());

        return v;
    }






    public void setResponse(int requestNumber,ArrayList<FileDataContainer> arrayList)
    {
        text_message.setVisibility(View.GONE);

        if (arrayList.size() > 0) {


            // Both values record this page's size; addNativeExpressAds uses responsSize to find
            // where the page starts in the grown list.
            Constant.oldSize = arrayList.size();
            Constant.responsSize = arrayList.size();
            // First page: the list is copied, ads are placed, and a new adapter replaces the one
            // detached in onResume.
            if (arr_list_final_object.size() == 0)
            {
                arr_list_final_object = new ArrayList<Object>(arrayList);
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
                adpt = new MyFileAdapter();
                file_list.setAdapter(adpt);
            }else
            {
                int start = arr_list_final_object.size();
                arr_list_final_object.addAll(arrayList);
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
                // The range covers the new page and its ads, because ads for this page go only at
                // or after start. Example with a spacing of 5: 14 items plus a 12-item page gives
                // start 14, ads at 15, 20 and 25, so 15 items are reported.
                adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
            }
            // Set only after a non-empty page, so the next request asks for the following page.
            offset++;
            loading = true;
        }
        else {
            // An empty page leaves loading false, so no further pages are requested until the next
            // resume; the message only shows when nothing is listed.
            if (arr_list_final_object.size() == 0)
                text_message.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Example with a spacing of 5 and a first page of 12 items: ads go in at 5 (size 13), then 10
     * (size 14), and 15 is past the end, so rows 5 and 10 are ads.
     */
    private void addNativeExpressAds() {


        // Loop through the items array and place a new Native Express ad in every fifth position in
        // the items List.
        int i = Constant.ADD_NATIVE_AT;
        if (offset > 0)
        {
            // The new page's items were appended without ads yet, so size minus page size is where
            // the page starts; rounding up keeps the spacing unbroken from the earlier pages.
            i = arr_list_final_object.size() - Constant.responsSize;

            while (i % Constant.ADD_NATIVE_AT != 0) {
                i++;
            }
        }
        // The bound is <= so an ad can also be appended right at the end when a multiple equals
        // the current size.
        for (; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
            final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
            final AdSize adSize = new AdSize(320, 150);
            adView.setAdSize(adSize);
            adView.setAdUnitId(getActivity().getResources().getString(R.string.admob_native_unit_id));
            // Each insert shifts later items down by one, and because i is checked against the
            // grown size, every ad ends up exactly at a multiple of the spacing.
            arr_list_final_object.add(i, adView);
        }
    }



    private void setUpAndLoadNativeExpressAds() {
        // Use a Runnable so the ads start loading after the RecyclerView has been laid out.
        file_list.post(new Runnable() {
            @Override
            public void run() {
                final float scale = getActivity().getResources().getDisplayMetrics().density;

                int i = Constant.ADD_NATIVE_AT;
                if (offset > 0 )
                {
                    i = Constant.oldSize;
                    while (i % Constant.ADD_NATIVE_AT != 0)
                    {
                        i++;
                    }
                }
                for (; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {

                    final NativeExpressAdView adView =
                            (NativeExpressAdView) arr_list_final_object.get(i);
                }
                // The chain always starts at the first ad slot, so earlier ads get a new listener
                // and a new request along with those of the new page.
                loadNativeExpressAd(Constant.ADD_NATIVE_AT);
            }
        });
    }

    /**
     * Loads the Native Express ads in the items list.
     */
    private void loadNativeExpressAd(final int index) {

        // The chain ends when the index passes the end of the list or lands on an item that is not
        // an ad.
        if (index < arr_list_final_object.size()) {
            Object item = arr_list_final_object.get(index);
            if (item instanceof NativeExpressAdView) {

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

                            loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
                    }
                });

                // Load the Native Express ad.
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including returning from the detail screen, throws away the loaded pages
        // and ad views and starts again from page 0.
        arr_list_final_object.clear();
        offset = 0;
        file_list.setAdapter(null);
        callApi(false);
    }

    public void callApi(boolean is_loading)
    {
        // No further page is asked for until this one arrives and setResponse sets loading again.
        loading = false;
        WebAPIHelper webhelper = new WebAPIHelper(Constant.LoadTodayFile,this,is_loading);
        // Offset is the count of pages already received, so the first request sends 0, the next 1,
        // and so on.
        webhelper.callRequest("todays_most.php?data="+offset);
    }

    /**
     * A single row layout holds both a file section and an ad-text section; binding toggles which
     * one is visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        ImageView iv_file;
        TextView file_title;
        TextView file_type;
        ImageView img_arrow;
        LinearLayout layout_video_list;
        RelativeLayout layout_ads_list;

        TextView ads_view_top;
        TextView ads_title;
        TextView ads_description;

        View view;


        public ViewHolder(View v) {
            super(v);
            view = v;
            iv_file = (ImageView)v.findViewById(R.id.iv_file);
            file_title =(TextView)v.findViewById(R.id.file_title);
            file_type = (TextView)v.findViewById(R.id.file_type);
            img_arrow = (ImageView)v.findViewById(R.id.img_arrow);

            ads_view_top = (TextView)v.findViewById(R.id.ads_view_top);
            ads_description = (TextView)v.findViewById(R.id.ads_description);
            ads_title = (TextView)v.findViewById(R.id.ads_title);

            layout_video_list = (LinearLayout)v.findViewById(R.id.layout_video_list);
            layout_ads_list = (RelativeLayout)v.findViewById(R.id.layout_ads_list);
        }
    }

    /**
     * Reads the fragment's list field rather than its own copy, so it always sees the list
     * setResponse last built.
     */
    public class MyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int layoutResourceId;

        public MyFileAdapter() {

        }

        @Override
        public int getItemCount() {
            return arr_list_final_object.size();
        }

        private final int VIEW_TYPE_LIST = 1;
        private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;


        @Override
        public int getItemViewType(int position) {
            Log.e("jddd**","getItemViewType Count : position "+position+" Array list size"+arr_list_final_object.size());

            // Ad items are the NativeExpressAdView objects themselves, so their class alone marks
            // the ad view type.
            Object recyclerViewItem = arr_list_final_object.get(position);

            if (recyclerViewItem instanceof NativeExpressAdView) {
                return NATIVE_EXPRESS_AD_VIEW_TYPE;
            }else
            {
                return VIEW_TYPE_LIST;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder main_holder, final int position) {

            int v = getItemViewType(position);

            // Asks for the next page when the item exactly 20 from the end is bound and no request
            // is pending; with 29 items that is position 9, and a list shorter than 20 never
            // triggers it.
            if(position == getItemCount() -20 && loading){
                callApi(false);
            }


            if (v == VIEW_TYPE_LIST) {

            final ViewHolder holder = (ViewHolder) main_holder;
            final FileDataContainer data = (FileDataContainer) arr_list_final_object.get(position);


            // Holders are reused, so the file section is shown and the ad-text parts hidden on
            // every bind rather than left as a recycled row had them.
            holder.layout_video_list.setVisibility(View.VISIBLE);
            holder.layout_ads_list.setVisibility(View.GONE);

            holder.file_type.setVisibility(View.VISIBLE);
            holder.img_arrow.setVisibility(View.VISIBLE);
            holder.ads_view_top.setVisibility(View.GONE);


                holder.file_title.setText(data.file_name);
                holder.file_type.setText("File type: " + data.extension);
                // Tapping a row adds a HomeDetailFragment over rel_container with the row's data,
                // on the back stack so Back returns to this list.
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
                // Placeholder icon while loading or on failure; on success the image fades in over
                // 450 ms.
                if (GetOption.checkNotNull(data.preview)) {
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
                    });
                } else {
                    GetOption.showNoPreview(holder.iv_file);
                }

            }  else if (NATIVE_EXPRESS_AD_VIEW_TYPE == v) {
                Log.e("jddd**","Position : "+position+" -- Native Ads");
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) main_holder;
                NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);

                // A recycled container may still hold an earlier ad, and a View can have only one
                // parent, so the container is emptied and the ad detached from any old parent
                // before it is added.
                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;


                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                // Add the Native Express ad to the native express ad view.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            // Stays null only for an unknown view type; getItemViewType returns just the two types
            // handled here.
            RecyclerView.ViewHolder holder = null;

            if (viewtype == VIEW_TYPE_LIST) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_row, parent,
                        false);
                holder = new ViewHolder(v);
            } else if (viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.native_express_ad_container, parent, false);
                holder = new NativeExpressAdViewHolder(view);
            }
            return holder;
        }


        /**
         * Holds no fields; its itemView is used as the container the ad view is placed into when
         * bound.
         */
        public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {

            NativeExpressAdViewHolder(View view) {
                super(view);
            }
        }
    }
}
