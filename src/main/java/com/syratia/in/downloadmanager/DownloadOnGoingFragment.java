/*
 * Shows the app's downloads as a two-group swipeable expandable list, with in-progress rows first
 * and finished rows second, and opens a per-category file browser over the download folder.
 * RefreshList reads every row of the local download table and splits the rows on whether the
 * stored download-manager id is the string "0". It then re-posts itself after 5 ms for as long as
 * the fragment has an activity, so the list polls the table rather than waiting for change events.
 * DownloadAdapter reads the two list fields on each call, so every rebuilt list shows after the
 * adapter is notified. Row buttons, swipe-menu items and popups pass pause, resume, delete, share,
 * play and ringtone actions to the application's download service, to Constant helpers, and to
 * platform intents and MediaStore.
 */
package com.syratia.in.downloadmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.syratia.in.R;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.expandablelistview.BaseSwipeMenuExpandableListAdapter;
import com.syratia.in.expandablelistview.ContentViewWrapper;
import com.syratia.in.expandablelistview.SwipeMenu;
import com.syratia.in.expandablelistview.SwipeMenuExpandableCreator;
import com.syratia.in.expandablelistview.SwipeMenuExpandableListView;
import com.syratia.in.expandablelistview.SwipeMenuItem;
import com.syratia.in.fragments.FileFragment;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.providers.downloads.DownloadManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The two row lists below are rebuilt on every refresh, while adpt is created once on the first
 * refresh and only notified after that.
 */
public class DownloadOnGoingFragment extends Fragment {
    /**
     * The first RefreshList call attaches the adapter and the menu listener to this list, so the
     * view must be found before that call runs.
     */
    SwipeMenuExpandableListView download_list;
    /**
     * Null until the first RefreshList pass. Once it is set, later passes only notify it and don't
     * install listeners again.
     */
    DownloadAdapter adpt;
    /**
     * Holds the "Also Delete File" choice for whichever delete dialog is open. Each dialog resets
     * it to false before it shows, the checkbox flips it, and OK hands it to the download service.
     */
    boolean is_source=false;
    /**
     * In-progress rows, shown as group 0. RefreshList clears this field and then assigns it a new
     * list; the adapter still sees that list because it reads the field on every call.
     */
    ArrayList<Downloading> Downloading_list=new ArrayList<Downloading>();
    /**
     * Finished rows, shown as group 1. They are cleared and refilled in place on every refresh.
     */
    ArrayList<Downloaded> Downloaded_list=new ArrayList<Downloaded>();
    DownloadManager mDownloadManager;
    private File file;
    private Cursor mDateSortedCursor;
    private Cursor mDownloadedcoursor;
    private int mStatusColumnId;
    private int mIdColumnId;
    private int mTitleColumnId;
    private int mCurrentBytesColumnId;
    private int mTotalBytesColumnId;
    private int mLocalUriColumnId;
    private int mReasonColumndId;
    private int transferrate;
    long DOUBLE_PRESS_INTERVAL = 500;
    long lastPressTime=0;
    int openPosition=-1;
    private LinearLayout imgFreeApp =null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    ImageView iv_tab1,iv_tab2,iv_back,imageViewMain,imageViewIcon,imageViewPrivacy;
    TextView textViewTitle, textViewDesc;
    LinearLayout rel_downloaed;
    RelativeLayout rel_currentdownload,native_ads_view_rel_layout;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


         View v = inflater.inflate(R.layout.download_fragment_kk, container, false);
        download_list = (SwipeMenuExpandableListView) v.findViewById(R.id.download_list);
        iv_tab1=v.findViewById(R.id.iv_tab1);
        iv_tab2=v.findViewById(R.id.iv_tab2);
        rel_downloaed=v.findViewById(R.id.rel_downloaed);
        // Swipe menus slide in from the right edge of a child row.
        download_list.setmMenuStickTo(SwipeMenuExpandableListView.STICK_TO_RIGHT);
        // Children use a transparent divider, so no line is drawn between rows.
        download_list.setChildDivider(getResources().getDrawable(android.R.color.transparent));
        imgFreeApp = (LinearLayout) v.findViewById(R.id.native_ads_layout);
        // Groups get no menu items, since isGroupSwipable is always false. Every child menu gets
        // five identical-looking items, and their order fixes the indexes 0 to 4 that
        // onMenuItemClick maps to: no action, package-restricted share, share, delete and set as
        // ringtone.
        SwipeMenuExpandableCreator creator = new SwipeMenuExpandableCreator() {
            @Override
            public void createGroup(SwipeMenu menu) {

            }
            @Override
            public void createChild(SwipeMenu menu) {
                SwipeMenuItem item1 = new SwipeMenuItem(getActivity());
                item1.setBackground(new ColorDrawable(getResources().getColor(R.color.color_373737)));
                item1.setWidth(getResources().getDimensionPixelSize(R.dimen.fivezero));
                item1.setIcon(R.drawable.pause_icon);
                menu.addMenuItem(item1);
                SwipeMenuItem item5 = new SwipeMenuItem(getActivity());
                item5.setBackground(new ColorDrawable(getResources().getColor(R.color.color_373737)));
                item5.setWidth(getResources().getDimensionPixelSize(R.dimen.fivezero));
                item5.setIcon(R.drawable.pause_icon);
                menu.addMenuItem(item5);
                SwipeMenuItem item2 = new SwipeMenuItem(getActivity());
                item2.setBackground(new ColorDrawable(getResources().getColor(R.color.color_373737)));
                item2.setWidth(getResources().getDimensionPixelSize(R.dimen.fivezero));
                item2.setIcon(R.drawable.pause_icon);
                menu.addMenuItem(item2);
                SwipeMenuItem item3 = new SwipeMenuItem(getActivity());
                item3.setBackground(new ColorDrawable(getResources().getColor(R.color.color_373737)));
                item3.setWidth(getResources().getDimensionPixelSize(R.dimen.fivezero));
                item3.setIcon(R.drawable.pause_icon);
                menu.addMenuItem(item3);
                SwipeMenuItem item4 = new SwipeMenuItem(getActivity());
                item4.setBackground(new ColorDrawable(getResources().getColor(R.color.color_373737)));
                item4.setWidth(getResources().getDimensionPixelSize(R.dimen.fivezero));
                item4.setIcon(R.drawable.pause_icon);
                menu.addMenuItem(item4);
            }
        };
        download_list.setMenuCreator(creator);
        // The seven category rows pass 0 to 6 to callFileList, in order: video, images, audio,
        // archives, APK, documents and all files. The number picks the extension filter there and
        // is also forwarded to FileFragment as "selection".
        v.findViewById(R.id.ll_video).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               callFileList(0);

            }
        });

        v.findViewById(R.id.ll_image).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                callFileList(1);


            }
        });
        v.findViewById(R.id.ll_music).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
               callFileList(2);

            }
        });
        v.findViewById(R.id.ll_archives).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callFileList(3);

            }
        });
        v.findViewById(R.id.ll_apk).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callFileList(4);

            }
        });
        v.findViewById(R.id.ll_documents).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callFileList(5);

            }
        });
        v.findViewById(R.id.ll_other).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                callFileList(6);
            }
        });
        rel_currentdownload =(RelativeLayout)v.findViewById(R.id.rel_currentdownload) ;
        RadioGroup rg = (RadioGroup)v.findViewById(R.id.radiogroup);
        // Any checked id other than radio_download shows the finished-downloads panel. The tab
        // indicators switch between VISIBLE and INVISIBLE, so each keeps its place in the layout.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.radio_download)
                {
                    rel_downloaed.setVisibility(View.GONE);
                    rel_currentdownload.setVisibility(View.VISIBLE);
                    iv_tab1.setVisibility(View.VISIBLE);
                    iv_tab2.setVisibility(View.INVISIBLE);
                }
                else
                {
                    rel_downloaed.setVisibility(View.VISIBLE);
                    rel_currentdownload.setVisibility(View.GONE);
                    iv_tab1.setVisibility(View.INVISIBLE);
                    iv_tab2.setVisibility(View.VISIBLE);

                }

            }
        });
        // This call must come after download_list is assigned, because the first pass sets the
        // adapter on it; the same call also starts the polling loop.
        RefreshList();
        return v;
    }
    private  int getDisplayHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void showDownloadList() {

        mDownloadManager = new DownloadManager(getActivity().getContentResolver(),
                getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        DownloadManager.Query baseQuery = new DownloadManager.Query()
                .orderBy(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP,DownloadManager.Query.ORDER_ASCENDING)
                .setOnlyIncludeVisibleInDownloadsUi(true);


        mDateSortedCursor = mDownloadManager.query(baseQuery);
        //==========For Download Query==========
        mDownloadedcoursor = mDownloadManager.Downloadquery(baseQuery);

        if (mDateSortedCursor != null) {
            getActivity().startManagingCursor(mDateSortedCursor);
            mStatusColumnId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            mIdColumnId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            mLocalUriColumnId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);

            mReasonColumndId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
            mTitleColumnId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
            mTotalBytesColumnId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            mCurrentBytesColumnId =
                    mDateSortedCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            transferrate =
                    mDateSortedCursor.getColumnIndexOrThrow("transfer_rate");
            RefreshList();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the percent of total_size received, truncated to an int. A total of 0 returns 1 and
     * a total of -1 returns 0, both before any division. Example: 512 of 2048 bytes gives 51200 /
     * 2048 = 25, and 2047 of 2048 gives 204700 / 2048 = 99, so the value reaches 100 only when
     * every byte is in.
     */
    public int getProgressValue(long total_size,long downloaded_data){
        int value = 0;
        if(total_size == 0){
            value = 1;
        }else if(total_size == -1){
            value = 0;
        }else{
            value = (int) ((downloaded_data *100)/ total_size);           }
        return value;
    }

    /**
     * Returns the bytes received so far as formatted text, or "" when the total is -1 or nothing
     * has arrived yet. Formatter picks the unit, so despite the method's name the text can be in
     * B, kB, MB or larger.
     */
    public String getProgressValueKB(long total_size,long downloaded_data){
        if(total_size == -1 || downloaded_data < 1){
            return "";
        }else{
            return Formatter.formatFileSize(getActivity(), downloaded_data);
        }
    }
    /**
     * Returns the formatted total size, or "" for any negative total such as -1. A total of 0 is
     * still formatted rather than left blank.
     */
    public String getSizeText(long total_size){
        String size_text = "";
        if(total_size < 0){
        }else{
            size_text = Formatter.formatFileSize(getActivity(), total_size);
        }
        return size_text;
    }
    /**
     * Rebuilds both lists from the download table, then schedules the next pass. Rows whose
     * download-manager id is the string "0" become Downloaded entries, and every other value
     * becomes a Downloading entry. On the first pass it also creates the adapter, expands the
     * in-progress group and installs the swipe-menu handler.
     */
    public void RefreshList()
    {
        // Emptying both lists first means a row deleted from the table disappears on this pass.
        Downloaded_list.clear();
        Downloading_list.clear();
        // Each pass opens a new helper and database handle and closes them once the cursor is
        // read, so nothing is held open between polls.
        final DBHelper dbHelper = new DBHelper(getActivity());
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads all columns of all rows with no filter or ORDER BY, so list order is whatever
        // order SQLite returns.
        Cursor c = db.query(DBHelper.DOWNLOAD_TABLE, null, null, null, null, null, null);
        Downloading_list = new ArrayList<Downloading>();
        // The count check protects moveToFirst and the do-while, which would otherwise try to read
        // a row from an empty cursor.
        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                // The test compares strings, so only exactly "0" marks a finished row; a value
                // such as "00" counts as in progress.
                if(!c.getString(c
                        .getColumnIndex(DBHelper.FILE_DOWNLOADMANAGER_ID)).equals("0")){
                    Downloading download = new Downloading();
                    download.title  = c.getString(c
                            .getColumnIndex(DBHelper.FILE_NAME));
                    // Progress fields are read only when the downloaded-bytes column is non-null,
                    // and then both that column and the total column must parse as longs. When the
                    // column is null, both byte counts stay 0 and speed, icon, source URL and path
                    // stay empty.
                    if(c.getString(c.
                            getColumnIndex(DBHelper.FILE_DOWNLODED_DATA))!=null){
                        download.currentBytes =
                                Long.parseLong(c.getString(c.
                                        getColumnIndex(DBHelper.FILE_DOWNLODED_DATA)));
                        download.totalBytes =
                                Long.parseLong(c.getString(c.
                                        getColumnIndex(DBHelper.FILE_TOTAL_DATA)));
                        download.speed = c.getString(c.
                                getColumnIndex(DBHelper.FILE_DOWNLOAD_SPEED));

                        download.icon_url=c.getString(c.
                                getColumnIndex(DBHelper.FILE_ICON));

                        download.fileToDownload=c.getString(c.
                                getColumnIndex(DBHelper.FILE_TO_DOWNLOAD));

                        download.mLocalUri=c.getString(c.
                                getColumnIndex(DBHelper.FILE_LOCATION));
                    }
                    // A null pause column leaves isPaused as "". The row view then shows "Paused",
                    // and a tap on the button calls pauseDownload.
                    if(c.getString(c.
                            getColumnIndex(DBHelper.FILE_IS_IN_PAUSE))!=null){
                        download.isPaused = c.getString(c.
                                getColumnIndex(DBHelper.FILE_IS_IN_PAUSE));
                    }
                    // id is the download-manager id, used for pause, resume and cancel. id_main is
                    // the table's own download id, used when a queued item is started.
                    download.id = Integer.parseInt(c.getString(c.
                            getColumnIndex(DBHelper.FILE_DOWNLOADMANAGER_ID)));
                    download.id_main = Integer.parseInt(c.getString(c.
                            getColumnIndex(DBHelper.FILE_DOWNLOAD_ID)));
                    Downloading_list.add(download);
                }else{
                    // For a finished row, size and icon are read under the same downloaded-bytes
                    // guard as in-progress rows, although the downloaded-bytes value itself is not
                    // stored.
                    Downloaded data = new Downloaded();
                    data.title  = c.getString(c
                            .getColumnIndex(DBHelper.FILE_NAME));
                    if (c.getString(c.getColumnIndex(DBHelper.FILE_DOWNLODED_DATA)) != null) {
                        data.totalBytes =
                                Long.parseLong(c.getString(c.
                                        getColumnIndex(DBHelper.FILE_TOTAL_DATA)));
                        data.icon_url=c.getString(c.
                                getColumnIndex(DBHelper.FILE_ICON));
                    }
                    // A finished row always has its path, also when no progress was ever stored.
                    data.mLocalUri=c.getString(c.
                            getColumnIndex(DBHelper.FILE_LOCATION));
                    // mData holds the same path as mLocalUri. The swipe-menu actions read mData,
                    // while the popup's share and delete read mLocalUri.
                    data.mData = data.mLocalUri;
                    data.id = Integer.parseInt(c.getString(c.
                            getColumnIndex(DBHelper.FILE_DOWNLOADMANAGER_ID)));
                    // An empty download-id string skips parseInt and leaves id_main at the
                    // object's default value.
                    if(!c.getString(c.
                            getColumnIndex(DBHelper.FILE_DOWNLOAD_ID)).equals("")){
                        data.id_main = Integer.parseInt(c.getString(c.
                                getColumnIndex(DBHelper.FILE_DOWNLOAD_ID)));
                    }
                    Downloaded_list.add(data);
                }
            } while (c.moveToNext());
        }
        // The cursor and database are closed before the adapter is touched; by then the lists hold
        // every value they need.
        c.close();
        db.close();

        // reload the table again shortly while the fragment is attached
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity check ends the loop once the fragment is detached. While it stays
                // attached, each pass posts the next one 5 ms later, so the table is read many
                // times per second.
                if(getActivity() != null){
                    RefreshList();
                }

            }
        }, 5);
        // On later passes the adapter redraws from the refilled lists. The boolean argument is
        // passed through to the list library's own notify method.
        if(adpt != null){
            adpt.notifyDataSetChanged(true);
        }else{
            // On the first pass the adapter, the expansion of group 0 and both listeners are all
            // set here, exactly once.
            adpt = new DownloadAdapter();
            download_list.setAdapter(adpt);
            // Only group 0 is expanded by code. Group 1 starts collapsed, and later passes leave
            // its expanded state to the user.
            download_list.expandGroup(0);
            download_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                    // Returning false leaves child clicks to the list's default handling; row
                    // actions are wired on the row views instead.
                    return false;
                }
            });
            // Menu indexes follow the order of items in the creator: 0 does nothing, 1 and 2
            // share, 3 opens the delete dialog and 4 sets a ringtone.
            download_list.setOnMenuItemClickListener(new SwipeMenuExpandableListView.OnMenuItemClickListenerForExpandable() {
                @Override
                public boolean onMenuItemClick(int groupPostion,int childPostion, SwipeMenu menu, int index) {
                    // Only finished rows have menus, since isChildSwipable allows group 1 only.
                    // The size check covers a position left over after a refresh has shrunk the
                    // list.
                    if(groupPostion == 1){
                        if(Downloaded_list.size() > childPostion){
                            Downloaded data = Downloaded_list.get(childPostion);
                            switch (index) {
                                case 0:
                                    break;
                                case 1://Share via WhatsApp
                                {
                                    // Uses the same MIME rules as the plain share, but the intent
                                    // is restricted to one package with setPackage. Any exception
                                    // while building or starting it prints the stack trace and
                                    // shows the install-hint toast.
                                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                    final String pathToSrc = data.mData;
                                    Uri mPPTSource = Uri.fromFile(new File(data.mData));
                                    try {
                                        share.setPackage("com.whatsapp");
                                        if(pathToSrc.toString().contains(".zip")) {
                                            share.setDataAndType(mPPTSource, "application/zip");
                                        }
                                        else if(pathToSrc.toString().contains(".rar")) {
                                            share.setDataAndType(mPPTSource, "application/x-rar-compressed");
                                        }
                                        else if(pathToSrc.toString().contains(".wav")||pathToSrc.toString().contains(".mp3")) {
                                            share.setDataAndType(mPPTSource, "audio/x-wav");
                                        }

                                        else if(pathToSrc.toString().contains(".gif")) {
                                            share.setDataAndType(mPPTSource, "image/gif");
                                        }
                                        else if(pathToSrc.toString().contains(".jpg")||pathToSrc.toString().contains(".jpeg")||pathToSrc.toString().contains(".png")) {
                                            share.setDataAndType(mPPTSource, "image/jpeg");
                                        }
                                        else if(pathToSrc.toString().contains(".txt")) {
                                            share.setDataAndType(mPPTSource, "text/plain");
                                        }
                                        else if(pathToSrc.toString().contains(".3gp")||pathToSrc.toString().contains(".mpg")||pathToSrc.toString().contains(".mpeg")||pathToSrc.toString().contains(".mpe")||pathToSrc.toString().contains(".mp4")||pathToSrc.toString().contains(".avi")) {
                                            share.setDataAndType(mPPTSource, "video/*");
                                        }
                                        else{
                                            share.setDataAndType(mPPTSource, "file/*");
                                        }
                                        // The file URI goes into both the intent data and
                                        // EXTRA_STREAM, and the chooser wraps the intent under the
                                        // title "Share With".
                                        share.putExtra(Intent.EXTRA_STREAM, mPPTSource);
                                        startActivity(Intent.createChooser(share, "Share With"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getActivity(), "Please install whatsapp and try again", Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                                case 2://Share

                                {
                                    // The plain share uses the same extension rules as above, with
                                    // no package restriction and no exception handling around
                                    // startActivity.
                                    final String pathToSrc = data.mData;
                                    Uri mPPTSource = Uri.fromFile(new File(data.mData));
                                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                    if(pathToSrc.toString().contains(".zip")) {
                                        share.setDataAndType(mPPTSource, "application/zip");
                                    }
                                    else if(pathToSrc.toString().contains(".rar")) {
                                        share.setDataAndType(mPPTSource, "application/x-rar-compressed");
                                    }
                                    else if(pathToSrc.toString().contains(".wav")||pathToSrc.toString().contains(".mp3")) {
                                        share.setDataAndType(mPPTSource, "audio/x-wav");
                                    }

                                    else if(pathToSrc.toString().contains(".gif")) {
                                        share.setDataAndType(mPPTSource, "image/gif");
                                    }
                                    else if(pathToSrc.toString().contains(".jpg")||pathToSrc.toString().contains(".jpeg")||pathToSrc.toString().contains(".png")) {
                                        share.setDataAndType(mPPTSource, "image/jpeg");
                                    }
                                    else if(pathToSrc.toString().contains(".txt")) {
                                        share.setDataAndType(mPPTSource, "text/plain");
                                    }
                                    else if(pathToSrc.toString().contains(".3gp")||pathToSrc.toString().contains(".mpg")||pathToSrc.toString().contains(".mpeg")||pathToSrc.toString().contains(".mpe")||pathToSrc.toString().contains(".mp4")||pathToSrc.toString().contains(".avi")) {
                                        share.setDataAndType(mPPTSource, "video/*");
                                    }
                                    else{
                                        share.setDataAndType(mPPTSource, "file/*");
                                    }
                                    share.putExtra(Intent.EXTRA_STREAM, mPPTSource);
                                    startActivity(Intent.createChooser(share, "Share With"));
                                }
                                break;
                                case 3://Delete dialog
                                    // The dialog's checkbox starts unchecked, so the flag is reset
                                    // here to match it before the dialog opens.
                                    is_source=false;

                                    final CharSequence[] items = {"Also Delete File"};
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Delete Download");
                                    // There is a single checkbox, so indexSelected isn't checked;
                                    // each toggle simply copies isChecked into is_source.
                                    builder.setMultiChoiceItems(items, null,new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int indexSelected,
                                                            boolean isChecked) {
                                            if (isChecked) {
                                                is_source=true;
                                            } else {
                                                is_source=false;
                                            }
                                        }
                                    }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Deletes by id_main, not by the download-manager id;
                                            // is_source tells the service whether to remove the
                                            // file at mLocalUri as well.
                                            VFWApplication.getInstance().downLoadServiceKK.
                                                    deleteDownloadDownloaded((int)data.id_main,is_source,data.mLocalUri);
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                    break;
                                case 4://Set as ringtone
                                    final String path = data.mData;
                                    boolean flag = false;
                                    // Only paths containing ".wav" or ".mp3" qualify. Any other
                                    // file gets a toast, and nothing in MediaStore or the settings
                                    // changes.
                                    if(path.toString().contains(".wav")||path.contains(".mp3")) {
                                        flag = true;
                                    }
                                    if(flag){
                                        // The new MediaStore row flags the file as a ringtone
                                        // only, with a fixed title and artist and a wildcard audio
                                        // MIME type.
                                        ContentValues values = new ContentValues();
                                        values.put(MediaStore.Audio.Media.DATA, path);
                                        values.put(MediaStore.Audio.Media.TITLE, "Music App");
                                        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                                        values.put(MediaStore.Audio.Media.ARTIST, "demoartist ");
                                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                                        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                                        // The content URI is chosen from the path. Any row already
                                        // holding the same DATA path is deleted first, so after
                                        // the insert only the new row refers to this file in that
                                        // table.
                                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                                        getActivity().getContentResolver().delete(
                                                uri,
                                                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                                        Uri newUri = getActivity().getContentResolver().insert(uri, values);
                                        // The default phone ringtone is then set to the URI
                                        // returned by the insert.
                                        RingtoneManager.setActualDefaultRingtoneUri(
                                                getActivity(),
                                                RingtoneManager.TYPE_RINGTONE,
                                                newUri
                                        );
                                    }else{
                                        Toast.makeText(getActivity(), "Set only audio file as ringtone", Toast.LENGTH_LONG).show();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Plain holder for one in-progress table row. For isPaused, the row view shows "0" as running,
     * "2" as queued and any other value as paused; a tap resumes the download only when the value
     * is "1".
     */
    public static class Downloading {
        public String title="";
        public long totalBytes=0;
        public long currentBytes=0;
        public String lastpercent="0";
        public int status=0;
        public int Reason=0;
        public long id=0;
        public long id_main=0;
        public String mLocalUri="";
        public String speed="";
        public String isPaused="";
        public String icon_url="";
        public String fileToDownload="";
        boolean isProgressInit;

    }

    /**
     * Adapter over two fixed groups. It reads Downloading_list and Downloaded_list through the
     * enclosing fragment on every call and keeps no copy of its own.
     */
    public class DownloadAdapter extends BaseSwipeMenuExpandableListAdapter {
        @Override
        public int getGroupCount() {

            // There are always two groups, and each header shows even when its list is empty.
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 maps to in-progress rows, and any other group position maps to finished
            // rows.
            if (groupPosition == 0) {
                return Downloading_list.size();
            }
            return Downloaded_list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition == 0) {
                return "Downloading";
            }
            return "Downloaded";
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return Downloading_list.get(childPosition);
            }
            return Downloaded_list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. With hasStableIds false, the list does not rely on them
            // across refreshes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean isGroupSwipable(int groupPosition) {
            return false;
        }

        @Override
        public boolean isChildSwipable(int groupPosition, int childPosition) {
            // Only finished rows open the swipe menu; in-progress rows use their own buttons
            // instead.
            return groupPosition == 1;
        }

        @Override
        public ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new header view is inflated on every call, and the passed convertView is ignored.
            String headerTitle = (String) getGroup(groupPosition);
            LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
            TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
            lblListHeader.setText(headerTitle);
            return new ContentViewWrapper(convertView, false);
        }
        /**
         * Both branches inflate a new layout on every call instead of reusing convertView, so each
         * refresh that reaches the list rebuilds the view of every visible row.
         */
        @Override
        public ContentViewWrapper getChildViewAndReUsable(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ContentViewWrapper contentViewWrapper = null;
            if (groupPosition == 0 ) {
                // Group 0 child: an in-progress row with its title, byte progress bar, sizes,
                // status text, and play/pause and cancel buttons.
                final Downloading data = (Downloading)getChild(groupPosition,childPosition);
                LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.download_list_item, null);
                TextView download_title = (TextView) convertView.findViewById(R.id.download_title);
                TextView current_size   = (TextView) convertView.findViewById(R.id.current_size);
                TextView size_text      = (TextView) convertView.findViewById(R.id.size_text);
                TextView status_text    = (TextView) convertView.findViewById(R.id.status_text);
                ImageView ivcancel    = (ImageView) convertView.findViewById(R.id.ivcancel);
                ImageView ivCategoryIcon    = (ImageView) convertView.findViewById(R.id.ivCategoryIcon);
                final ImageView ivPlayPause= (ImageView) convertView.findViewById(R.id.ivPlayPause);
                ProgressBar download_progress    = (ProgressBar) convertView.findViewById(R.id.download_progress);
                // An empty title is replaced on the row object itself; the next refresh builds a
                // new object from the table anyway.
                if(data.title.length() == 0){
                    data.title = "Missing Title";
                }
                download_title.setText(data.title);

                // The bar counts bytes, with max set to totalBytes and progress to currentBytes,
                // so 1000000 of 4000000 fills a quarter. totalBytes has to fit in an int here,
                // because parseInt throws for larger values, and currentBytes is cast to int.
                download_progress.setMax(Integer.parseInt(String.valueOf(data.totalBytes)));
                download_progress.setProgress((int)data.currentBytes);
                // Shows the received size, blank before the first byte, and the total size, blank
                // when it is negative.
                current_size.setText(getProgressValueKB(data.totalBytes,data.currentBytes));
                size_text.setText(getSizeText(data.totalBytes));
                // A tap branches on the isPaused value from the last refresh. "1" resumes by
                // download-manager id and path; "2" calls startActualDownload with the source URL,
                // title, icon and id_main; any other value, including "0" and "", pauses. The icon
                // changes at once, and the next refresh redraws it from the table.
                ivPlayPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(data.isPaused.equals("1")){
                            ivPlayPause.setImageResource(R.drawable.pause_icon);
                            try{
                                VFWApplication.getInstance().downLoadServiceKK.
                                        resumeDownload((int)data.id,data.title,data.fileToDownload,data.mLocalUri);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else if(data.isPaused.equals("2")){
                            ivPlayPause.setImageResource(R.drawable.pause_icon);
                            VFWApplication.getInstance().downLoadServiceKK.startActualDownload(data.fileToDownload,
                                    data.title,data.icon_url,Integer.parseInt(String.valueOf(data.id_main)),true);
                        }else{
                            ivPlayPause.setImageResource(R.drawable.download_icon);
                            try{
                                VFWApplication.getInstance().downLoadServiceKK.pauseDownload((int)data.id);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
                ivcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel goes straight to the service by download-manager id, passing true
                        // and the local path. Unlike deleting a finished row, there is no
                        // confirmation dialog.
                        VFWApplication.getInstance().downLoadServiceKK.deleteDownload((int)data.id,true,data.mLocalUri,data.title);
                        Constant.notifyMediaScannerService(getActivity(),data.mLocalUri);
                    }
                });

                ///============ PLAY PAUSE LOGIC FOR DOWNLOAD ========

                if(data.isPaused.equals("0")){
                    // "0" means running: the row shows the pause icon and the stored speed
                    // followed by " KB/s", for example "120 KB/s" when the speed column holds
                    // "120".
                    ivPlayPause.setImageResource(R.drawable.pause_icon);
                    status_text.setText(data.speed+" KB/s");
                }else{
                    // "2" shows as queued, and every other value, including "1" and "", shows as
                    // paused. Both cases use the download icon.
                    if(data.isPaused.equals("2")){
                        ivPlayPause.setImageResource(R.drawable.download_icon);
                        status_text.setText("Qued");
                    }else{
                        ivPlayPause.setImageResource(R.drawable.download_icon);
                        status_text.setText("Paused");
                    }
                }
                Drawable placeHolder = null;

                if(data.title.toLowerCase().contains("music") || data.title.toLowerCase().contains("ringtone") || data.title.toLowerCase().contains("mp3")){
                    placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.music_placeholder, null);
                }else if(data.title.toLowerCase().contains("video") || data.title.toLowerCase().contains("mp4") || data.title.toLowerCase().contains("3gp") || data.title.toLowerCase().contains("video song") || data.title.toLowerCase().contains("pc") || data.title.toLowerCase().contains("avi")){
                    placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.videos_placeholder, null);
                }else{
                    placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.mix_placeholder, null);
                }
                contentViewWrapper = new ContentViewWrapper(convertView, false);
            }else{
                final Downloaded data = (Downloaded) getChild(groupPosition,childPosition);
                LayoutInflater infalInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.downloaded_list_item_kk, null);
                ImageView ivDownloadedIcon    = (ImageView) convertView.findViewById(R.id.ivDownloadedIcon);

                Drawable placeHolder = null;
                // The placeholder is chosen from substrings of the lowercased title, with music
                // words tested first. "Party.MP3" gets the music image and "Trip Video" gets the
                // video image; so does any title containing "pc", such as "topcat".
                if(data.title.toLowerCase().contains("music") || data.title.toLowerCase().contains("ringtone") || data.title.toLowerCase().contains("mp3")){
                    placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.music_placeholder, null);
                }else if(data.title.toLowerCase().contains("video") || data.title.toLowerCase().contains("mp4") || data.title.toLowerCase().contains("3gp") || data.title.toLowerCase().contains("video song") || data.title.toLowerCase().contains("pc") || data.title.toLowerCase().contains("avi")){
                    placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.videos_placeholder, null);
                }else{
                    placeHolder = ResourcesCompat.getDrawable(getResources(), R.drawable.mix_placeholder, null);
                }

                // Glide shows the placeholder while icon_url loads, then center-crops the loaded
                // image into the row icon with a cross-fade.
                Glide.with(getActivity()).load(data.icon_url).centerCrop().crossFade().placeholder(placeHolder).into(ivDownloadedIcon);

                TextView download_title = (TextView) convertView.findViewById(R.id.download_title);
                TextView download_size   = (TextView) convertView.findViewById(R.id.download_size);
                ImageView ivMore = (ImageView) convertView.findViewById(R.id.ivMore);
                RelativeLayout relRootView = (RelativeLayout) convertView.findViewById(R.id.relRootView);

                // The more button and a long press on the row open the same popup, with play,
                // share and delete options.
                ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_file_option_kk);
                        TextView tvFilePlay = (TextView) dialog.findViewById(R.id.tvFilePlay);
                        TextView tvFileShare = (TextView) dialog.findViewById(R.id.tvFileShare);
                        TextView tvFileDelete = (TextView) dialog.findViewById(R.id.tvFileDelete);

                        tvFilePlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Play looks up the list by position at the moment of the tap,
                                // whereas share and delete use the row object captured when this
                                // view was built.
                                Constant.playFile(getActivity(),Downloaded_list.get(childPosition).mLocalUri);
                            }
                        });
                        tvFileShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Share from the popup uses mLocalUri, with the same MIME rules as
                                // the swipe-menu share.
                                final String pathToSrc = data.mLocalUri;

                                Uri mPPTSource = Uri.fromFile(new File(data.mLocalUri));
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                if(pathToSrc.toString().contains(".zip")) {
                                    share.setDataAndType(mPPTSource, "application/zip");
                                }
                                else if(pathToSrc.toString().contains(".rar")) {
                                    share.setDataAndType(mPPTSource, "application/x-rar-compressed");
                                }
                                else if(pathToSrc.toString().contains(".wav")||pathToSrc.toString().contains(".mp3")) {
                                    share.setDataAndType(mPPTSource, "audio/x-wav");
                                }

                                else if(pathToSrc.toString().contains(".gif")) {
                                    share.setDataAndType(mPPTSource, "image/gif");
                                }
                                else if(pathToSrc.toString().contains(".jpg")||pathToSrc.toString().contains(".jpeg")||pathToSrc.toString().contains(".png")) {
                                    share.setDataAndType(mPPTSource, "image/jpeg");
                                }
                                else if(pathToSrc.toString().contains(".txt")) {
                                    share.setDataAndType(mPPTSource, "text/plain");
                                }
                                else if(pathToSrc.toString().contains(".3gp")||pathToSrc.toString().contains(".mpg")||pathToSrc.toString().contains(".mpeg")||pathToSrc.toString().contains(".mpe")||pathToSrc.toString().contains(".mp4")||pathToSrc.toString().contains(".avi")) {
                                    share.setDataAndType(mPPTSource, "video/*");
                                }
                                else{
                                    share.setDataAndType(mPPTSource, "file/*");
                                }
                                share.putExtra(Intent.EXTRA_STREAM, mPPTSource);
                                startActivity(Intent.createChooser(share, "Share With"));
                            }
                        });
                        tvFileDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // This is the same delete flow as the swipe menu: the flag is
                                // reset, file removal is optional, and the service is called with
                                // id_main.
                                is_source=false;

                                final CharSequence[] items = {"Also Delete File"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Delete Download");
                                builder.setMultiChoiceItems(items, null,new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int indexSelected,
                                                        boolean isChecked) {
                                        if (isChecked) {
                                            is_source=true;
                                        } else {
                                            is_source=false;
                                        }
                                    }
                                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        VFWApplication.getInstance().downLoadServiceKK.
                                                deleteDownloadDownloaded((int)data.id_main,is_source,data.mLocalUri);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });

                        dialog.show();
                    }
                });

                relRootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A plain tap on a finished row plays it through Constant.playFile, using
                        // the path found at that position when the tap happens.
                        Constant.playFile(getActivity(),Downloaded_list.get(childPosition).mLocalUri);
                    }
                });

                // A long press builds the same popup as the more button. Returning false reports
                // the long press as not consumed.
                relRootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_file_option_kk);
                        TextView tvFilePlay = (TextView) dialog.findViewById(R.id.tvFilePlay);
                        TextView tvFileShare = (TextView) dialog.findViewById(R.id.tvFileShare);
                        TextView tvFileDelete = (TextView) dialog.findViewById(R.id.tvFileDelete);

                        tvFilePlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                  Constant.playFile(getActivity(),Downloaded_list.get(childPosition).mLocalUri);
                            }
                        });
                        tvFileShare.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                final String pathToSrc = data.mLocalUri;

                                Uri mPPTSource = Uri.fromFile(new File(data.mLocalUri));
                                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                if(pathToSrc.toString().contains(".zip")) {
                                    share.setDataAndType(mPPTSource, "application/zip");
                                }
                                else if(pathToSrc.toString().contains(".rar")) {
                                    share.setDataAndType(mPPTSource, "application/x-rar-compressed");
                                }
                                else if(pathToSrc.toString().contains(".wav")||pathToSrc.toString().contains(".mp3")) {
                                    share.setDataAndType(mPPTSource, "audio/x-wav");
                                }

                                else if(pathToSrc.toString().contains(".gif")) {
                                    share.setDataAndType(mPPTSource, "image/gif");
                                }
                                else if(pathToSrc.toString().contains(".jpg")||pathToSrc.toString().contains(".jpeg")||pathToSrc.toString().contains(".png")) {
                                    share.setDataAndType(mPPTSource, "image/jpeg");
                                }
                                else if(pathToSrc.toString().contains(".txt")) {
                                    share.setDataAndType(mPPTSource, "text/plain");
                                }
                                else if(pathToSrc.toString().contains(".3gp")||pathToSrc.toString().contains(".mpg")||pathToSrc.toString().contains(".mpeg")||pathToSrc.toString().contains(".mpe")||pathToSrc.toString().contains(".mp4")||pathToSrc.toString().contains(".avi")) {
                                    share.setDataAndType(mPPTSource, "video/*");
                                }
                                else{
                                    share.setDataAndType(mPPTSource, "file/*");
                                }
                                share.putExtra(Intent.EXTRA_STREAM, mPPTSource);
                                startActivity(Intent.createChooser(share, "Share With"));
                            }
                        });
                        tvFileDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                is_source=false;

                                final CharSequence[] items = {"Also Delete File"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle("Delete Download");
                                builder.setMultiChoiceItems(items, null,new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int indexSelected,
                                                        boolean isChecked) {
                                        if (isChecked) {
                                            is_source=true;
                                        } else {
                                            is_source=false;
                                        }
                                    }
                                }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        VFWApplication.getInstance().downLoadServiceKK.
                                                deleteDownloadDownloaded((int)data.id_main,is_source,data.mLocalUri);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });

                        dialog.show();
                        return false;
                    }
                });

                // Text for a finished row: the fallback title when it is empty, and the formatted
                // total size, which is blank when the size is negative.
                if(data.title.length() == 0){
                    data.title = "Missing Title";
                }
                download_title.setText(data.title);
                download_size.setText(getSizeText(data.totalBytes));
                contentViewWrapper = new ContentViewWrapper(convertView, false);

            }
            return contentViewWrapper;
        }
    }
    /**
     * Lists the download folder, keeps the files whose names match category i, and opens a
     * FileFragment on top of this fragment with that list.
     */
    public void callFileList(int i){
        ArrayList<FileDataContainer> file_list = new ArrayList<FileDataContainer>();
        ArrayList<FileDataContainer> arr1=GetFiles(Constant.getFullPath(getActivity()));
        mDownloadManager = new DownloadManager(getActivity().getContentResolver(),
                getActivity().getPackageName());
        mDownloadManager.setAccessAllDownloads(true);
        DownloadManager.Query baseQuery = new DownloadManager.Query()   .setOnlyIncludeVisibleInDownloadsUi(true);
        mDateSortedCursor = mDownloadManager.query(baseQuery);
        mDownloadedcoursor = mDownloadManager.Downloadquery(baseQuery);
        Log.e("jddd***","Cursor data ** "+mDownloadedcoursor.toString());
        mDateSortedCursor.close();
        mDownloadedcoursor.close();

        // The null check covers the null that GetFiles returns for a missing, unreadable or empty
        // folder; an empty list is then passed on.
        for(int j=0;arr1 != null && j<arr1.size();j++)
        {
            FileDataContainer data=new FileDataContainer();
            String pathToSrc=arr1.get(j).file_name;
            data.file_name=arr1.get(j).file_name;
               data.size=arr1.get(j).size;
               data.url=arr1.get(j).url;
               // Each branch needs both an extension substring and its own value of i, so only one
               // branch can add files for a given call, and i == 6 accepts every file. Example:
               // with i == 1, "clip.mp4" fails the video branch on i and every later test, while
               // "pic.jpeg" passes the image branch. Matching is case-sensitive and can hit
               // anywhere in the name.
               if((pathToSrc.toString().contains(".3gp")||pathToSrc.toString().contains(".mpg")||pathToSrc.toString().contains(".mpeg")||pathToSrc.toString().contains(".mpe")||pathToSrc.toString().contains(".mp4")||pathToSrc.toString().contains(".avi")) && i==0) {
                   file_list.add(data);
               }
               else if((pathToSrc.toString().contains(".gif")||pathToSrc.toString().contains(".jpg")||pathToSrc.toString().contains(".jpeg")||pathToSrc.toString().contains(".png")) && i==1) {
                   file_list.add(data);
               }
               else if((pathToSrc.toString().contains(".wav")||pathToSrc.toString().contains(".mp3")) && i==2) {
                   file_list.add(data);
               }
               else if((pathToSrc.toString().contains(".zip")||pathToSrc.toString().contains(".rar")) && i==3) {
                   file_list.add(data);
               }
               else if(pathToSrc.toString().contains(".apk") && i==4){
                   file_list.add(data);
               }
               else if((pathToSrc.toString().contains(".txt")||pathToSrc.toString().contains(".pdf")||pathToSrc.toString().contains(".ppt")||pathToSrc.toString().contains(".doc")) && i==5){
                   file_list.add(data);
               }
              else if(i==6) {
                   file_list.add(data);
               }

        }
        // The file list is added on top of rel_container rather than replacing it, and is put on
        // the back stack so Back removes it. The bundle carries the list as "data_list" and the
        // category number as "selection".
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        ft.setCustomAnimations(R.anim.slide_in, R.anim.slide_out);

        FileFragment newFragment = new FileFragment();
        bundle.putSerializable("data_list",file_list);
        bundle.putInt("selection", i);

        newFragment.setArguments(bundle);
        ft.add(R.id.rel_container, newFragment, "FileFragment");
        ft.addToBackStack(null);
        ft.commit();
    }
    /**
     * Returns one entry for each direct child of the folder, subfolders included, in listFiles
     * order. Each entry holds the name, its index in that array, the full path, and the length as
     * a decimal string.
     */
    private ArrayList<FileDataContainer> GetFiles(String DirectoryPath) {
        ArrayList<FileDataContainer> arr2 = new ArrayList<FileDataContainer>();
        File f = new File(DirectoryPath);
        File[] MyFiles = f.listFiles();
        // When listFiles returns null (missing or unreadable folder) or an empty array, the method
        // returns null rather than an empty list.
        if (MyFiles == null || MyFiles.length == 0) {
            arr2=null;

        }
        else {
            for (int i = 0; i < MyFiles.length; i++) {
                FileDataContainer data=new FileDataContainer();
                data.file_name=MyFiles[i].getName();
                data.position=i;
                data.url=MyFiles[i].getPath();
                data.size=String.valueOf(MyFiles[i].length());
                arr2.add(data);
            }
        }
        return arr2;
    }
}
