/*
 * Shows one file's detail screen: a header row with preview, favorite toggle, like and dislike
 * counts, star rating, share and download-or-play actions, followed by a paged list of similar
 * files mixed with Native Express ad views. All rows come from arr_list_final_object, whose index
 * 0 is a null placeholder for the header, and the inner MyFileDetail adapter picks each row's view
 * type from the class of its entry. The first header bind calls callApi; each non-empty batch
 * passed to setResponse is appended, gets ads inserted every ADD_NATIVE_AT positions, and starts a
 * chained ad load, while binding the row 20 from the end asks for the next page. Like, dislike and
 * rating taps update the local counters at once and send the new state to the server through
 * WebAPIHelper, and setRating writes server state back into the header. Tapping a similar row
 * stacks a new instance of this fragment that carries the tapped file.
 */
package com.syratia.in.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syratia.in.AdsNetwork.AdmobInterstitialAds;
import com.syratia.in.R;
import com.syratia.in.custom.DataBaseHandler;
import com.syratia.in.custom.RecyclerViewCustom;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.downloadmanager.DownLoadServiceKK;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.webapihelper.Constant;
import com.syratia.in.webapihelper.GetOption;
import com.syratia.in.webapihelper.WebAPIHelper;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

public class HomeDetailFragment extends Fragment {

    /**
     * The file whose details fill the header; onCreateView sets it from the "data" argument and
     * ReloadFragment replaces it.
     */
    FileDataContainer data_final;
    RecyclerViewCustom file_detail_list;

    int ads_pos;

    /**
     * Shared ImageLoader instance; onCreateView configures it before the adapter's image listeners
     * use it for the header thumbnail and row icons.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    ArrayList<FileDataContainer> arr_list_final = new ArrayList();
    /**
     * Backing list for the adapter: index 0 holds null as the header placeholder, and later
     * indices hold FileDataContainer rows or NativeExpressAdView ads, which getItemViewType tells
     * apart by class.
     */
    ArrayList<Object> arr_list_final_object = new ArrayList<>();
    private List<Integer> integerList = new ArrayList<>();
    /**
     * Page number sent to similar_data.php. setResponse increments it after each non-empty batch
     * and ReloadFragment sets it back to 0. addNativeExpressAds also reads it to tell the first
     * batch (0) from a later one.
     */
    int offset = 0;
    MyFileDetail adpt;
    /**
     * Cleared when a page is requested and set again by setResponse, so the paging check in
     * onBindViewHolder fires at most once per batch; it starts false, so only the header's first
     * bind asks for the first page.
     */
    boolean loading = false;

    /**
     * Device identifier read from Settings.Secure in onCreateView and sent as device_id or
     * token_id with each like, like-status and rating request in this file.
     */
    String android_id = "";
    /**
     * 0 means neither liked nor disliked, 1 liked and 2 disliked, as the header's icon choice
     * reads it.
     */
    int like_status = 0;
    /**
     * Kept on twice the RatingBar's star scale: the header shows ratingStar / 2 and the listener
     * stores stars * 2, so 3.5 stars is kept as 7. Zero means this device has not rated the file
     * yet.
     */
    float ratingStar = 0;
    int total_like = 0, total_unlike = 0;

    /**
     * Local database behind the header's favorite toggle, queried with isFile and changed with
     * addFile and deleteFile.
     */
    DataBaseHandler db;
    TextView text_title;
    ImageView i_download_btn;
    InterstitialAd mInterstitialAd;
    public static final int ITEMS_PER_AD = 3;
    GridLayoutManager gridLayoutManager;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.home_detail_fragment, container, false);
        db = new DataBaseHandler(getActivity());
        // Configures the shared ImageLoader from GetOption before any row asks it for an image.
        imageLoader.init(GetOption.getConfig(getActivity()));
        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        file_detail_list = (RecyclerViewCustom) v.findViewById(R.id.file_detail_list);

        // Check if we are using tablet or mobile
        if (((MyTabActivity) getActivity()).isTablet(getActivity())) {
            gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            file_detail_list.setLayoutManager(gridLayoutManager);
            // Tells RecyclerView that adapter changes do not change the list's own size, so the
            // many item insertions from paging do not force a relayout of its parent.
            file_detail_list.setHasFixedSize(true);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // On tablets the header and each ad span both columns, and each file row takes one.
                    int viewType = adpt.getItemViewType(position);
                    // The default case covers view type 2, the NativeExpressAdView entries.
                    switch (viewType) {
                        case 0:
                            return 2;
                        case 1:
                            return 1;
                        default:
                            return 2;
                    }
                }
            });
        }
        else {
            // Phones use a single column, so every row is full width and no span lookup is needed.
            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            file_detail_list.setLayoutManager(gridLayoutManager);
            file_detail_list.setHasFixedSize(true);
        }

        text_title = (TextView) v.findViewById(R.id.text_title);
        i_download_btn = (ImageView) v.findViewById(R.id.i_download_btn);
        // The floating download indicator starts hidden; DownloadFile makes it visible and bounces
        // it in, and it hides again after 4.5 s or when tapped.
        i_download_btn.setVisibility(View.GONE);

        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the fragment registered under "HomeDetailFragment", the tag the row
                // click adds each new detail with, using the reverse slide animations, then pops
                // the back stack.
                FragmentTransaction transaction = getFragmentManager()
                        .beginTransaction();
                transaction.setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out);
                HomeDetailFragment oldTestFragment = (HomeDetailFragment) getFragmentManager()
                        .findFragmentByTag("HomeDetailFragment");
                transaction.remove(oldTestFragment);
                transaction.commit();
                getFragmentManager().popBackStack();
            }
        });

        i_download_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the indicator, then calls leftDrawerClick(1) on the host; the cast
                // requires the host activity to be a MyTabActivity.
                i_download_btn.setVisibility(View.GONE);

                ((MyTabActivity) getActivity()).leftDrawerClick(1);
            }
        });

        // Without arguments no adapter is created, so the list stays empty and no request is sent.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "data" entry must be a FileDataContainer, the same key the row click fills for
            // the next detail, or the cast fails.
            data_final = (FileDataContainer) getArguments().getSerializable("data");
            adpt = new MyFileDetail();

            // Reserves position 0 for the header, so getItemCount is 1 and the header binds, which
            // sends the first similar-files request through the isCall guard.
            arr_list_final_object.add(0, null);

            file_detail_list.setAdapter(adpt);

            WebAPIHelper webhelper_rating = new WebAPIHelper(Constant.GetRating, HomeDetailFragment.this, false);
            // Asks the server for this device's like status and the file's counts; setRating
            // stores such a result and rebinds only position 0.
            webhelper_rating.callRequest("like_get.php?file_id=" + data_final.id + "&device_id=" + android_id);
        }

        // Reports a screen view to Google Analytics through the application's shared Tracker.
        Tracker t = ((VFWApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Home Screen Detail");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        return v;
    }

    /**
     * Sends a default AdRequest to mInterstitialAd, which has to be non-null before this runs or
     * loadAd is called on null.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //call api

    public void callApi() {
        // Sends the current offset as the page and data_final.id as the file. Because offset only
        // advances in setResponse, two calls before a response would ask for the same page, so
        // callers gate this with isCall or loading.
        WebAPIHelper webhelper = new WebAPIHelper(Constant.SimilarFile, HomeDetailFragment.this, false);
        webhelper.callRequest("similar_data.php?data=" + offset + "&file_id=" + data_final.id);
    }

    /**
     * Opens the file's URL in the library's full-screen player, titled with the file name; any
     * exception from that call becomes a toast instead of a crash.
     */
    public void PlayOnline(PopupWindow popup) {

        try {
            JCFullScreenActivity.toActivity(getActivity(), data_final.url, JCVideoPlayerStandard.class, data_final.file_name);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "No App Found ", Toast.LENGTH_LONG).show();

        }

        // Marks the popup state as closed for MyTabActivity and dismisses the popup when one was
        // passed; callers without a popup pass null.
        MyTabActivity.is_popup = true;
        if (popup != null) {
            popup.dismiss();
        }
    }

    String filetodownload = "", filename = "", fileicon = "";

    public void DownloadFile(PopupWindow popup) {  //starts downloading the current file and animates the download button

        try {
            filetodownload = data_final.url;
            // The saved name is file_name, a dot and the extension, so "clip" and "mp4" give
            // "clip.mp4". Any exception during the start or the animation ends in a toast instead
            // of a crash.
            filename = data_final.file_name + "." + data_final.extension;
            fileicon = data_final.preview;
            // Hands the URL, the file name and the preview image to the download service held by
            // the application instance.
            VFWApplication.getInstance().downLoadServiceKK.startDownload(filetodownload, filename, fileicon);
            if (popup != null) {
                popup.dismiss();
            }

            // Moves the indicator down by the R.dimen.sixzero offset with a bounce over 1.5 s,
            // always starting from 0f, so repeated downloads replay the same drop;
            // onAnimationStart makes it visible.
            ObjectAnimator animY = ObjectAnimator.ofFloat(i_download_btn, "translationY", 0f, getResources().getDimensionPixelSize(R.dimen.sixzero));
            animY.setDuration(1500);
            animY.setInterpolator(new BounceInterpolator());
            animY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    i_download_btn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animY.start();

            // Hides the indicator 4.5 s after the download starts, that is 3 s after the 1.5 s
            // bounce ends.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (i_download_btn != null)
                        i_download_btn.setVisibility(View.GONE);
                }
            }, 4500);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Something went wrong please try again later", Toast.LENGTH_LONG).show();
        }
    }

    private void startDownloadService() {

        // Starts DownLoadServiceKK with an explicit Intent created against the hosting activity.
        Intent intent = new Intent();
        intent.setClass(getActivity(), DownLoadServiceKK.class);
        getActivity().startService(intent);

    }

    /**
     * An empty batch changes nothing. offset stays put and loading stays cleared, so no further page
     * is asked for.
     */
    public void setResponse(int requestNumber, ArrayList<FileDataContainer> arrayList) {
        if (arrayList.size() > 0) {
            // Both statics record this batch's length: addNativeExpressAds uses responsSize to
            // find where the batch starts, and setUpAndLoadNativeExpressAds reads oldSize.
            Constant.oldSize = arrayList.size();
            Constant.responsSize = arrayList.size();

            // Runs only when the list lacks even its header placeholder; it rebuilds the list from
            // the batch and puts null back at index 0 before placing ads.
            if (arr_list_final_object.size() == 0) {
                arr_list_final_object = new ArrayList<>(arrayList);
                arr_list_final_object.add(0, null);
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
                adpt.notifyItemRangeInserted(1, arrayList.size());

            } else if (arr_list_final_object.size() > 0) {
                // start is the first index the batch takes: with 13 entries already present and 10
                // arriving, start is 13 and the new rows fill indices 13 to 22 before ads are
                // added.
                int start = arr_list_final_object.size();
                arr_list_final_object.addAll(arrayList);

                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();

                // The ads go in at or after start, so the rows and ads all count as inserted there.
                adpt.notifyItemRangeInserted(start, arr_list_final_object.size() - start);

            } else {
                adpt.getItemCount();
            }
            // Moves to the next page and re-arms the paging check in onBindViewHolder; an empty
            // batch skips both, as the method's comment says.
            offset++;
            loading = true;
        }
    }

    /**
     * Adds Native Express ads to the items list.
     */
    private void addNativeExpressAds() {

        // Loop through the items array and place a new Native Express ad
        // every 5 items.
        int start = Constant.ADD_NATIVE_AT;
        // On the first batch offset is still 0 here, since setResponse increments it only after
        // this call, so ads begin at index ADD_NATIVE_AT.
        if (offset > 0) {
            // Later batches start at the batch's first index rounded up to a multiple of
            // ADD_NATIVE_AT. Taking it as 5: 23 entries after adding 10 gives 13, rounded to 15,
            // and ads go in at 15, 20 and 25, the last one at the very end.
            start = arr_list_final_object.size() - Constant.responsSize;

            while (start % Constant.ADD_NATIVE_AT != 0) {
                start++;
            }
        }

        // The bound is re-read on every pass and each inserted ad lengthens the list, while i <=
        // size allows an ad at the end. Taking ADD_NATIVE_AT as 5, header plus 10 rows (size 11)
        // gets ads at 5 and 10, size becomes 13 and i = 15 stops; rows then sit at 1-4, 6-9 and
        // 11-12.
        for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
            // Each ad is a fresh view of 320 x 150 dp with the app's native unit id; it is only
            // requested later by loadNativeExpressAd.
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
        // Runs once the RecyclerView has been laid out, then starts loading the ads from index 5.
        file_detail_list.post(new Runnable() {
            @Override
            public void run() {
                // Back may have taken the detail away between the page's arrival and this run.
                if (!isAdded()) return;
                final float scale = getActivity().getResources().getDisplayMetrics().density;

                int start = Constant.ADD_NATIVE_AT;
                if (offset > 0) {
                    start = Constant.oldSize;
                    while (start % Constant.ADD_NATIVE_AT != 0) {
                        start++;
                    }
                }

                for (int i = start; i <= arr_list_final_object.size(); i += Constant.ADD_NATIVE_AT) {
                    NativeExpressAdView adView =
                            ( NativeExpressAdView ) arr_list_final_object.get(i);
                }
                // The chain always restarts at index ADD_NATIVE_AT, so each page arrival requests
                // the ads of earlier pages again, one after another, before reaching the new ones.
                loadNativeExpressAd(Constant.ADD_NATIVE_AT);
            }
        });
    }

    /**
     * Loads the Native Express ads in the items lists.
     */
    private void loadNativeExpressAd(final int index) {

        // The chain ends at the first index past the end or the first entry that is not an ad, so
        // ads have to sit exactly every ADD_NATIVE_AT positions for all of them to be requested.
        if (index < arr_list_final_object.size()) {
            Object item = arr_list_final_object.get(index);
            if (item instanceof NativeExpressAdView) {

                // Each ad is requested only after the previous one reports loaded or failed, so a
                // single chain keeps at most one ad request pending at a time.
                final NativeExpressAdView adView = ( NativeExpressAdView ) item;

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

                // Load the Native Express ad.
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * This resets the like counts, the similar rows and the paging offset for the new file, then
     * asks again for its like status.
     */
    public void ReloadFragment(Object fileDataContainer) {
        like_status = 0;
        total_like = 0;
        total_unlike = 0;
        offset = 0;
        data_final = ( FileDataContainer ) fileDataContainer;
        // Keeps only the header placeholder at index 0; the list must hold at least that entry, or
        // subList(1, 0) throws.
        arr_list_final_object.subList(1, arr_list_final_object.size()).clear();
        if (adpt != null) {
            // Clearing isCall lets the header bind caused by notifyDataSetChanged send the first
            // similar-files request for the new file, with offset already back at 0.
            adpt.isCall = false;
            adpt.notifyDataSetChanged();
        }
        // Fetches the new file's like status and counts, which come back into the header through
        // setRating.
        WebAPIHelper webhelper_rating = new WebAPIHelper(Constant.GetRating, HomeDetailFragment.this, false);
        webhelper_rating.callRequest("like_get.php?file_id=" + data_final.id + "&device_id=" + android_id);
    }

    /**
     * Stores the server's like state and rating, then rebinds only the header.
     */
    public void setRating(int status, int total_like, int total_unlike, int ratingStar) {

        like_status = status;
        this.total_like = total_like;
        this.total_unlike = total_unlike;
        // The server's value is kept on the doubled scale that the header halves for the
        // RatingBar.
        this.ratingStar = ratingStar;

        if (adpt != null) {
            adpt.notifyItemChanged(0);
        }
    }

    /**
     * Ignores its argument and only rebinds the header with the fields as they stand.
     */
    public void setRating(String data) {

        if (adpt != null) {
            adpt.notifyItemChanged(0);
        }
    }


    /**
     * Holds the header row's views, looked up once when onCreateViewHolder inflates
     * home_detail_header, so binds do no view lookups.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        ImageView iv_favorite;
        ImageView iv_like;
        ImageView iv_dislike;
        ImageView iv_thumbnail;
        TextView text_title, text_like_count, text_dislike_count;
        ImageView iv_btn_download, iv_share;
        TextView text_category;
        TextView text_hits;
        TextView text_sizeof;
        RatingBar ratingbar;
        AdView mAdView;

        // Admob Ads
        TextView native_ad_title_df, native_ad_desc_df;
        ImageView native_ad_icon_image_df;
        LinearLayout ll_like, ll_dislike;
        RelativeLayout native_ads_top_layout;

        public ViewHolderHeader(View v) {
            super(v);

            iv_favorite = ( ImageView ) v.findViewById(R.id.iv_favorite);
            iv_like = ( ImageView ) v.findViewById(R.id.iv_like);
            mAdView = (AdView)v.findViewById(R.id.ad_view);
            iv_dislike = ( ImageView ) v.findViewById(R.id.iv_dislike);
            ll_like = ( LinearLayout ) v.findViewById(R.id.ll_like);
            ll_dislike = ( LinearLayout ) v.findViewById(R.id.ll_dislike);
            iv_thumbnail = ( ImageView ) v.findViewById(R.id.iv_thumbnail);
            text_title = ( TextView ) v.findViewById(R.id.text_title);
            iv_btn_download = ( ImageView ) v.findViewById(R.id.iv_btn_download);
            iv_share = ( ImageView ) v.findViewById(R.id.iv_share);
            text_sizeof = ( TextView ) v.findViewById(R.id.text_sizeof);
            text_hits = ( TextView ) v.findViewById(R.id.text_hits);
            text_category = ( TextView ) v.findViewById(R.id.text_category);
            text_like_count = ( TextView ) v.findViewById(R.id.text_like_count);
            text_dislike_count = ( TextView ) v.findViewById(R.id.text_dislike_count);
            ratingbar = ( RatingBar ) v.findViewById(R.id.ratingbar);
        }
    }

    /**
     * Holds a similar-file row's views from homefragment_row; that layout also carries an ads
     * area, which onBindViewHolder hides on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_file, img_arrow;
        TextView file_title, file_type, ads_description, ads_title, ads_view_top;
        LinearLayout layout_video_list;
        View view;
        RelativeLayout layout_ads_list;

        public ViewHolder(View v) {
            super(v);

            view = v;
            iv_file = ( ImageView ) v.findViewById(R.id.iv_file);
            img_arrow = ( ImageView ) v.findViewById(R.id.img_arrow);
            file_title = ( TextView ) v.findViewById(R.id.file_title);
            file_type = ( TextView ) v.findViewById(R.id.file_type);
            ads_view_top = ( TextView ) v.findViewById(R.id.ads_view_top);
            ads_description = ( TextView ) v.findViewById(R.id.ads_description);
            ads_title = ( TextView ) v.findViewById(R.id.ads_title);
            layout_video_list = ( LinearLayout ) v.findViewById(R.id.layout_video_list);
            layout_ads_list = ( RelativeLayout ) v.findViewById(R.id.layout_ads_list);
        }

    }

    /**
     * Adapter over arr_list_final_object without a copy of it, so each add or remove on that list
     * must be followed by the matching notify call, as setResponse and ReloadFragment do.
     */
    public class MyFileDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The {@link NativeExpressAdView} type.
         */
        private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
        /**
         * 0 is the header and 1 a file row; onCreateViewHolder and the tablet span lookup in
         * onCreateView both rely on these numbers.
         */
        private final int VIEW_TYPE_ITEM = 0, VIEW_TYPE_LIST = 1;
        boolean isCall = false;

        @Override
        public int getItemCount() {
            return arr_list_final_object.size();
        }

        @Override
        public int getItemViewType(int position) {
            Log.e("jddd**", "getItemViewType Count : position " + position + " Array list size" + arr_list_final_object.size());
            // Position 0 is the header whatever it holds; any other position is an ad when its
            // entry is a NativeExpressAdView and a file row otherwise.
            return (position == 0) ? VIEW_TYPE_ITEM
                    : (arr_list_final_object.get(position) instanceof NativeExpressAdView)
                    ? NATIVE_EXPRESS_AD_VIEW_TYPE : VIEW_TYPE_LIST;
        }

        /**
         * A bare holder: the ad view itself is attached to its container at bind time, because one
         * ad view can move between recycled holders.
         */
        public class NativeExpressAdViewHolder extends RecyclerView.ViewHolder {
            NativeExpressAdViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder main_holder, final int position) {

            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_ITEM) {
                Log.e("jddd**", "Position : " + position + " -- Video first Item");
                // Only the first bind of position 0 sends the first similar-data request; later
                // binds (notifyItemChanged(0) from setRating, scrolling back) would ask for a page
                // twice. ReloadFragment clears isCall for the new file.
                if (!isCall) {
                    isCall = true;
                    callApi();
                }
                final ViewHolderHeader holder = ( ViewHolderHeader ) main_holder;

                // A fresh banner request goes out on every header bind, including each
                // notifyItemChanged(0) from setRating.
                AdRequest adRequest = new AdRequest.Builder().build();
                holder.mAdView.loadAd(adRequest);

                // The thumbnail, the favorite icon and the favorite click listener are all set
                // only when the preview passes GetOption.checkNotNull.
                if (GetOption.checkNotNull(data_final.preview)) {
                    imageLoader.displayImage(data_final.preview, holder.iv_thumbnail, GetOption.getFullOption(getResources().getDimensionPixelSize(R.dimen.six)), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The launcher icon fills the thumbnail while loading and after a
                            // failure; a successful load fades the image in over 450 ms.
                            holder.iv_thumbnail.setImageResource(R.drawable.ic_launcher);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            holder.iv_thumbnail.setImageResource(R.drawable.ic_launcher);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
                            fadeImage.setDuration(450);
                            fadeImage.setInterpolator(new DecelerateInterpolator());
                            holder.iv_thumbnail.startAnimation(fadeImage);
                            if (getActivity() != null) {
                            }
                        }
                    });

                    // The icon reflects whether the file id is already stored in the local
                    // database.
                    if (db.isFile(data_final.id))
                        holder.iv_favorite.setImageResource(R.drawable.like);
                    else
                        holder.iv_favorite.setImageResource(R.drawable.unlike);

                    holder.iv_favorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap flips membership: a stored file is deleted and shows the
                            // empty icon, an absent one is added and shows the filled icon.
                            if (db.isFile(data_final.id)) {
                                db.deleteFile(data_final);
                                holder.iv_favorite.setImageResource(R.drawable.unlike);
                                Toast.makeText(getActivity(), "Removed from favorite list", Toast.LENGTH_LONG).show();
                            } else {
                                db.addFile(data_final);
                                holder.iv_favorite.setImageResource(R.drawable.like);
                                Toast.makeText(getActivity(), "Added to favorite list", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }

                // 1 fills the like icon, 2 fills the dislike icon, and any other value, including
                // 0, shows both empty.
                if (like_status == 1) {
                    holder.iv_like.setImageResource(R.drawable.liked_icon);
                    holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                } else if (like_status == 2) {
                    holder.iv_like.setImageResource(R.drawable.delike_icon);
                    holder.iv_dislike.setImageResource(R.drawable.unlike_icon);
                } else {
                    holder.iv_like.setImageResource(R.drawable.delike_icon);
                    holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                }

                holder.text_like_count.setText(String.valueOf(total_like));
                holder.text_dislike_count.setText(String.valueOf(total_unlike));

                holder.ll_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Liking an already liked file clears it; otherwise any dislike is
                        // withdrawn first. Example: status 2 with 4 likes and 3 dislikes becomes
                        // status 1 with 5 likes and 2 dislikes.
                        if (like_status == 1) {
                            like_status = 0;
                            total_like--;
                        } else {
                            if (like_status == 2)
                                total_unlike--;
                            like_status = 1;
                            total_like++;
                        }

                        if (like_status == 1) {
                            holder.iv_like.setImageResource(R.drawable.liked_icon);
                            holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                        } else if (like_status == 2) {
                            holder.iv_like.setImageResource(R.drawable.delike_icon);
                            holder.iv_dislike.setImageResource(R.drawable.unlike_icon);
                        } else {
                            holder.iv_like.setImageResource(R.drawable.delike_icon);
                            holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);

                            // When the like is withdrawn and a star rating exists, the rating is
                            // reset to 0 on the server and locally, so the bar accepts a new first
                            // rating.
                            if (ratingStar > 0) {
                                WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRatingStar, HomeDetailFragment.this, false);
                                webhelper.callRequest("user_rating.php?file_id=" + data_final.id + "&rating=" + 0
                                        + "&token_id=" + android_id);
                                ratingStar = 0;
                            }
                        }

                        holder.text_like_count.setText(String.valueOf(total_like));
                        holder.text_dislike_count.setText(String.valueOf(total_unlike));
                        // Sends the new status, 0, 1 or 2, for this device after the counts are
                        // already on screen.
                        WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRating, HomeDetailFragment.this, false);
                        webhelper.callRequest("like.php?file_id=" + data_final.id + "&device_id=" + android_id + "&status=" + like_status);
                    }
                });

                holder.ll_dislike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirror of the like rule: status 1 with 5 likes and 2 dislikes becomes
                        // status 2 with 4 and 3, and a second tap returns to status 0 with 2
                        // dislikes.
                        if (like_status == 2) {
                            like_status = 0;
                            total_unlike--;
                        } else {
                            if (like_status == 1)
                                total_like--;
                            total_unlike++;
                            like_status = 2;
                        }

                        if (like_status == 1) {
                            holder.iv_like.setImageResource(R.drawable.liked_icon);
                            holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                        } else if (like_status == 2) {
                            holder.iv_like.setImageResource(R.drawable.delike_icon);
                            holder.iv_dislike.setImageResource(R.drawable.unlike_icon);

                            // On this side the star rating is reset when the dislike is set, not
                            // when it is withdrawn.
                            if (ratingStar > 0) {
                                WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRatingStar, HomeDetailFragment.this, false);
                                webhelper.callRequest("user_rating.php?file_id=" + data_final.id + "&rating=" + 0
                                        + "&token_id=" + android_id);
                                ratingStar = 0;
                            }
                        } else {
                            holder.iv_like.setImageResource(R.drawable.delike_icon);
                            holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                        }

                        holder.text_like_count.setText(String.valueOf(total_like));
                        holder.text_dislike_count.setText(String.valueOf(total_unlike));
                        WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRating, HomeDetailFragment.this, false);
                        webhelper.callRequest("like.php?file_id=" + data_final.id + "&device_id=" + android_id + "&status=" + like_status);
                    }
                });

                // Labels are rebuilt from data_final on each bind, so a file swapped in by
                // ReloadFragment shows after notifyDataSetChanged.
                holder.text_category.setText("Category : " + data_final.category_name);
                holder.text_hits.setText("Hits : " + data_final.download);
                holder.text_sizeof.setText("Size of file : " + data_final.size);

                // Also sets the title in the fragment's own top bar, which is outside the list.
                text_title.setText(data_final.file_name);  //set file title
                holder.text_title.setText(data_final.file_name);

                holder.iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // pos is at least 0 after the increment, so the text after the last slash,
                        // or the whole URL when there is none, goes through Uri.encode while the
                        // prefix is kept: "dir/my clip.mp4" becomes "dir/my%20clip.mp4".
                        int pos = data_final.url.lastIndexOf('/');
                        pos++;

                        String share_link;
                        if (pos != ( -1 ))
                            share_link = data_final.url.substring(0, pos) + Uri.encode(data_final.url.substring(pos));
                        else
                            share_link = data_final.url.replaceAll(" ", "%20");

                        // Shares the link and the app name as plain text through the system
                        // chooser.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String shareBody = "Share Using " + getString(R.string.app_name) + "\n" + share_link;
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(intent, "Share With"));
                    }
                });

                holder.iv_btn_download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The choice saved under "New_Task" decides: download at once, play at
                        // once, or, for any other value including the default, ask through a
                        // popup.
                        String get_task = SecurePreferences.getPreference("New_Task", getString(R.string.always_ask), getActivity());
                        if (get_task.equals(getString(R.string.download_directly))) {
                            DownloadFile(null);
                        } else if (get_task.equals(getString(R.string.play_directly))) {
                            PlayOnline(null);
                        } else {

                            LayoutInflater layoutInflater
                                    = ( LayoutInflater ) getActivity()
                                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                            View popupView = layoutInflater.inflate(R.layout.confirm_popup, null);
                            // Full-screen popup from confirm_popup with its own banner; its three
                            // buttons download, play or cancel.
                            final PopupWindow popupWindow = new PopupWindow(
                                    popupView,
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            AdView mAdView = (AdView) popupView.findViewById(R.id.ad_view);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                            TextView btnDismiss = ( TextView ) popupView.findViewById(R.id.txt_download);
                            btnDismiss.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Download starts first, then the interstitial is shown
                                    // through AdmobInterstitialAds.
                                    DownloadFile(popupWindow);
                                    AdmobInterstitialAds.showInterstitialAds(getActivity(), true);
                                }
                            });

                            TextView btnPlay = ( TextView ) popupView.findViewById(R.id.txt_play);
                            btnPlay.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    PlayOnline(popupWindow);
                                }
                            });

                            TextView btn_cancel = ( TextView ) popupView.findViewById(R.id.text_cancel);
                            btn_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    MyTabActivity.is_popup = true;
                                    popupWindow.dismiss();
                                }
                            });

                            // is_popup is false while the popup shows; Cancel and PlayOnline set
                            // it back to true.
                            MyTabActivity.is_popup = false;
                            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

                        }
                    }
                });

                // Bar stars are half the stored value. When a later bind sets the bar, the value
                // reported back doubles to ratingStar again, which the check below ignores.
                holder.ratingbar.setRating(ratingStar / 2);
                holder.ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float ratingstar, boolean fromUser) {
                        // Back to the doubled scale: 4 stars give 8.
                        float rating = ratingstar * 2;
                        if (ratingStar != rating) {

                            // Only a first rating is accepted; once ratingStar is non-zero, any
                            // change just shows the already-voted toast.
                            if (ratingStar == 0) {
                                // A doubled rating of 5 or more, 2.5 stars and up, also sets a
                                // like; anything lower sets a dislike, with counts moved as in the
                                // like and dislike taps.
                                if (rating >= 5) {
                                    if (like_status != 1) {
                                        if (like_status == 2)
                                            total_unlike--;
                                        like_status = 1;
                                        total_like++;
                                    }
                                    if (like_status == 1) {
                                        holder.iv_like.setImageResource(R.drawable.liked_icon);
                                        holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                                    } else if (like_status == 2) {
                                        holder.iv_like.setImageResource(R.drawable.delike_icon);
                                        holder.iv_dislike.setImageResource(R.drawable.unlike_icon);
                                    } else {
                                        holder.iv_like.setImageResource(R.drawable.delike_icon);
                                        holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                                    }

                                    WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRating, HomeDetailFragment.this, false);
                                    webhelper.callRequest("like.php?file_id=" + data_final.id + "&device_id=" + android_id + "&status=" + like_status);
                                } else {
                                    if (like_status != 2) {
                                        if (like_status == 1)
                                            total_like--;
                                        total_unlike++;
                                        like_status = 2;
                                    }
                                    if (like_status == 1) {
                                        holder.iv_like.setImageResource(R.drawable.liked_icon);
                                        holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                                    } else if (like_status == 2) {
                                        holder.iv_like.setImageResource(R.drawable.delike_icon);
                                        holder.iv_dislike.setImageResource(R.drawable.unlike_icon);
                                    } else {
                                        holder.iv_like.setImageResource(R.drawable.delike_icon);
                                        holder.iv_dislike.setImageResource(R.drawable.deunlike_icon);
                                    }

                                    WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRating, HomeDetailFragment.this, false);
                                    webhelper.callRequest("like.php?file_id=" + data_final.id + "&device_id=" + android_id + "&status=" + like_status);
                                }

                                // Stored before the request, so a second change on this bind falls
                                // into the already-voted branch.
                                ratingStar = rating;
                                WebAPIHelper webhelper = new WebAPIHelper(Constant.SetRatingStar, HomeDetailFragment.this, false);
                                webhelper.callRequest("user_rating.php?file_id=" + data_final.id + "&rating=" + rating
                                        + "&token_id=" + android_id);
                                Toast.makeText(getActivity(), "Thank you for Rating.", Toast.LENGTH_SHORT).show();
                            } else
                                Toast.makeText(getActivity(), " You have already voted.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else if (NATIVE_EXPRESS_AD_VIEW_TYPE == viewType) {
                Log.e("jddd**", "Position : " + position + " -- Native Ads");

                // Show Native Express ad.
                NativeExpressAdViewHolder nativeExpressHolder = (NativeExpressAdViewHolder) main_holder;
                NativeExpressAdView adView = (NativeExpressAdView) arr_list_final_object.get(position);

                // The NativeExpressAdViewHolder recycled by the RecyclerView may be a different
                // instance than the one used previously for this position. Clear the
                // NativeExpressAdViewHolder of any subviews in case it has a different
                // NativeExpressAdView associated with it, and make sure the
                // NativeExpressAdView for this position doesn't already have a parent
                // NativeExpressAdViewHolder.
                ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // Add the Native Express ad to the native express ad view.
                adCardView.addView(adView);
            } else if (viewType == VIEW_TYPE_LIST) {
                Log.e("jddd**", "Position : " + position + " -- Video List Ittem ");
                final FileDataContainer data;

                // Positions map straight into the list, header and ads included, so a row's data
                // is the FileDataContainer at that same index.
                data = (FileDataContainer) arr_list_final_object.get(position);

                // Paging fires only when the row exactly 20 from the end is bound and the batch last
                // asked for has arrived. Example: with 26 entries that is position 6.
                if ((position == (getItemCount() - 20)) && loading) {
                     loading = false;
                     callApi();
                }

                final ViewHolder holder = ( ViewHolder ) main_holder;

                // A recycled row may have shown the ads area, so every bind sets all visibilities
                // back to the file-row state.
                holder.layout_ads_list.setVisibility(View.GONE);
                holder.layout_video_list.setVisibility(View.VISIBLE);
                holder.file_type.setVisibility(View.VISIBLE);
                holder.img_arrow.setVisibility(View.VISIBLE);
                holder.ads_view_top.setVisibility(View.GONE);

                holder.file_title.setText(data.file_name);
                holder.file_type.setText("File type: " + data.extension);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This resets this fragment's like fields and offset, for its own file, before a
                        // new HomeDetailFragment for the tapped row is added on top. The "data" key is
                        // the one onCreateView reads.
                        ReloadFragment(data_final);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();

                        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);

                        HomeDetailFragment newFragment = new HomeDetailFragment();
                        bundle.putSerializable("data", data);
                        newFragment.setArguments(bundle);

                        // Added on top of rel_container rather than replacing this fragment, and
                        // recorded on the back stack under the tag the back button looks up.
                        ft.add(R.id.rel_container, newFragment, "HomeDetailFragment");
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                });

                // Same launcher placeholder and 450 ms fade as the header thumbnail.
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

                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

            // Stays null for a type other than 0, 1 or 2; getItemViewType yields only those three.
            RecyclerView.ViewHolder holder = null;

            if (viewtype == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_detail_header, parent, false);
                holder = new ViewHolderHeader(v);
            } else if (NATIVE_EXPRESS_AD_VIEW_TYPE == viewtype) {
                // The ad container's root has to be a ViewGroup, since onBindViewHolder casts
                // itemView to one and adds the ad view to it.
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.native_express_ad_container, parent, false);
                return new NativeExpressAdViewHolder(view);
            } else if (viewtype == VIEW_TYPE_LIST) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.homefragment_row, parent, false);
                holder = new ViewHolder(v);
            }
            return holder;
        }
    }

}
