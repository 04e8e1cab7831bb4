/*
 * Shows a paged list of yesterday's top files from a web API in a RecyclerView, with Native
 * Express ad views mixed into the same list at a fixed spacing. Each resume clears the list and
 * asks for page zero through callApi. setResponse appends each page, inserts ad views after the
 * new items and then starts loading the ads one at a time. The adapter renders straight from the
 * shared arr_list_final_object, picks a row or an ad container by element type, and asks for the
 * next page when binding reaches twenty items from the end. Tapping a row opens a detail fragment
 * on top.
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

public class YesterdayTopFragment extends Fragment {
    RecyclerViewCustom file_list;
    GridLayoutManager gridLayoutManager;
    ImageLoader imageLoader = ImageLoader.getInstance();
    MyFileAdapter adpt;
    /**
     * Mixed list of FileDataContainer items and NativeExpressAdView objects; the adapter reads
     * this field directly, so every insert here must be followed by a matching notify or a new
     * adapter.
     */
    ArrayList<Object> arr_list_final_object = new ArrayList<>();
    /**
     * Number of non-empty pages received so far; sent to the server as the page parameter and used
     * by the ad code to tell the first page from later ones.
     */
    int offset = 0;
    /**
     * True only between a page arriving and the next request being sent; onBindViewHolder checks
     * it so each page triggers at most one further request.
     */
    boolean loading = false;
    String category_id = "";TextView text_message;
    int ads_pos;
    /**
     * Inflates the list layout, uses a two-column grid on tablets and one column otherwise, and
     * reports a screen view to the analytics tracker each time the view is created.
     */
    @Override
     public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.popular_fragment,container,false);
        text_message=(TextView)v.findViewById(R.id.text_message);
        imageLoader.init(GetOption.getConfig(getActivity()));
        file_list=(RecyclerViewCustom)v.findViewById(R.id.file_list);
        if(((MyTabActivity)getActivity()).isTablet(getActivity())){
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            file_list.setLayoutManager(gridLayoutManager);
            file_list.setHasFixedSize(true);
        }
        else{
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            file_list.setLayoutManager(gridLayoutManager);
            file_list.setHasFixedSize(true);
        }

        Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Yesterday Vidio Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());

      return v;
    }
    /**
     * A non-empty first page (list empty) builds a new adapter; later pages append and notify only
     * the inserted range. An empty page shows the message only when nothing is listed yet, so an
     * empty later page just leaves the list as it is and stops paging, because loading stays
     * false.
     */
    public void setResponse(int requestNumber,ArrayList<FileDataContainer> arrayList){
        text_message.setVisibility(View.GONE);
        if(arrayList.size()>0){
            // Both constants get the size of this page, not of the whole list; the two ad methods
            // read them to find where the new items begin.
            Constant.oldSize=arrayList.size();
            Constant.responsSize=arrayList.size();
            if(arr_list_final_object.size()==0){
                arr_list_final_object=new ArrayList<Object>(arrayList);
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
                adpt=new MyFileAdapter();
                file_list.setAdapter(adpt);
            }else{
                // The ads for this page are inserted at or after this index, so one range
                // notification from here to the new end covers both the files and their ads.
                int start = arr_list_final_object.size();
                arr_list_final_object.addAll(arrayList);
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
                adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);
            }
            offset++;
            loading=true;
        }else if(arr_list_final_object.size()==0){
            text_message.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Inserts an ad view at every multiple of ADD_NATIVE_AT from the start point while the index
     * is still within the list, which grows by one with each insert. For example, with a spacing
     * of 5 and a first page of 12, ads go in at 5 (size 13) and 10 (size 14), and the loop stops
     * at 15.
     */
    private void addNativeExpressAds() {

        int start = Constant.ADD_NATIVE_AT;
        if (offset > 0) {
            // On later pages this is the size before the new page was appended, rounded up to the
            // next multiple so earlier ad slots are skipped. With an old size of 14 and 12 new
            // items, the start is 15, and ads go in at 15, 20 and 25.
            start = arr_list_final_object.size() - Constant.responsSize;
            while (start % Constant.ADD_NATIVE_AT != 0) {
                start++;
            }
        }
        for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
            final NativeExpressAdView adView = new NativeExpressAdView(getActivity());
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
        // Use a Runnable so that this runs after the RecyclerView has been laid out.
        file_list.post(new Runnable() {
            @Override
            public void run() {
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                int start = Constant.ADD_NATIVE_AT;
                if (offset > 0) {

                    start = Constant.oldSize;
                    while (start % Constant.ADD_NATIVE_AT != 0) {
                        start++;
                    }

                }
                for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
                    final NativeExpressAdView adView =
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
                        // The previous Native Express ad loaded successfully, call this method again to
                        // load the next ad in the items list.
                        Log.e("jdd**", "onAdLoaded Native ads");

                        loadNativeExpressAd(index + Constant.ADD_NATIVE_AT);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // The previous Native Expres ad failed to load. Call this method again to load
                        // the next ad in the items list.
                        Log.e("jdd**", "The previous Native Express ad failed to load. Attempting to"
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

        arr_list_final_object.clear();

        offset = 0;


        file_list.setAdapter(null);
        callApi(false);
    }
    /**
     * The is_loading flag is passed through to WebAPIHelper, and offset travels as the data query
     * parameter.
     */
    public void callApi(boolean is_loading){
        // The request number 63 is passed to WebAPIHelper along with this fragment.
        // No further page is asked for until this one arrives and setResponse sets loading again.
        loading=false;
        WebAPIHelper webhelper=new WebAPIHelper(Constant.LoadYesterdayFile,this,is_loading);
        webhelper.callRequest("yesterday_top.php" + "?data=" + offset);
    }
    /**
     * One holder type serves file rows; it holds both the file widgets and the ad widgets of
     * homefragment_row, so binding must set every visibility each time a recycled holder is
     * reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView iv_file;
        TextView file_title,file_type;
        ImageView img_arrow;
        TextView ads_view_top,ads_description,ads_title;
        LinearLayout layout_video_list;
        RelativeLayout layout_ads_list;
        public ViewHolder(View v) {
            super(v);
            view=v;
            iv_file=(ImageView)v.findViewById(R.id.iv_file);
            file_title=(TextView)v.findViewById(R.id.file_title);
            file_type=(TextView)v.findViewById(R.id.file_type);
            img_arrow=(ImageView)v.findViewById(R.id.img_arrow);
            ads_view_top=(TextView)v.findViewById(R.id.ads_view_top);
            ads_description=(TextView)v.findViewById(R.id.ads_description);
            ads_title=(TextView)v.findViewById(R.id.ads_title);
            layout_video_list=(LinearLayout)v.findViewById(R.id.layout_video_list);
            layout_ads_list=(RelativeLayout)v.findViewById(R.id.layout_ads_list);
        }
    }
    public class MyFileAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_LIST=1;
        private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
        int layoutResourceId;

        @Override
        public int getItemCount() {
            return arr_list_final_object.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Type is decided by the element's class, so ad slots need no separate index
            // bookkeeping.
            Log.e("jddd**", "getItemViewType Count : position " + position + " Array list size" + arr_list_final_object.size());
            return (arr_list_final_object.get(position) instanceof NativeExpressAdView) ? NATIVE_EXPRESS_AD_VIEW_TYPE
                    : VIEW_TYPE_LIST;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder main_holder, int position) {
            int v=getItemViewType(position);
            // Request the next page when nearing the end of the list
            if (position == getItemCount() - 20) {
                if (loading) {
                    callApi(false);
                }
            }
            if(v==VIEW_TYPE_LIST){
                final ViewHolder holder=(ViewHolder)main_holder;
                final FileDataContainer data=(FileDataContainer)arr_list_final_object.get(position);
                // Visibilities are reset on every bind because the holder may have been used for a
                // different item before.
                holder.layout_video_list.setVisibility(View.VISIBLE);
                holder.layout_ads_list.setVisibility(View.GONE);
                holder.file_type.setVisibility(View.VISIBLE);
                holder.img_arrow.setVisibility(View.VISIBLE);
                holder.ads_view_top.setVisibility(View.GONE);
                holder.file_title.setText(data.file_name);
                holder.file_type.setText("File type: " + data.extension);
                // Adds the detail fragment over this one in rel_container rather than replacing
                // it, with the item passed serialized under "data"; back navigation pops it and
                // shows this list again.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();

                        ft.setCustomAnimations(R.anim.slide_in,R.anim.slide_out);
                        HomeDetailFragment newFragment = new HomeDetailFragment();
                        bundle.putSerializable("data",data);
                        newFragment.setArguments(bundle);
                        ft.add(R.id.rel_container, newFragment, "HomeDetailFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });
                // Rows without a preview get the no-preview image; otherwise the launcher icon
                // shows while loading and after a failure, and a 450 ms fade-in plays when the
                // image arrives.
                if(GetOption.checkNotNull(data.preview)) {

                    imageLoader.displayImage(data.preview, holder.iv_file, GetOption.getFullOption(getResources().getDimensionPixelSize(R.dimen.six)), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // A placeholder shows while loading and after a failure.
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
            }else if(NATIVE_EXPRESS_AD_VIEW_TYPE==v){
                Log.e("jddd**", "Position : " + position + " -- Native Ads");
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder)main_holder;
                NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);
                // The ad container is recycled across positions, so its old ad is removed first.
                // The ad view itself must also be detached from any earlier container, because
                // Android will not add a view that already has a parent.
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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            // Only the two types from getItemViewType are ever requested, so the null fallback is
            // never returned for list data.
            RecyclerView.ViewHolder holder=null;
            if(viewtype==VIEW_TYPE_LIST) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_row, parent, false);
                holder = new ViewHolder(v);
            }else if(viewtype == NATIVE_EXPRESS_AD_VIEW_TYPE) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.native_express_ad_container, parent, false);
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
}
