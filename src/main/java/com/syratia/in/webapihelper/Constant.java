/*
 * Application-wide constants: a base URL for web service calls, integer codes that identify
 * request kinds, and a few mutable static fields shared across the process.
 */
package com.syratia.in.webapihelper;

import android.widget.PopupWindow;

public class Constant {

   public static final String BasicUrl = "http://www.videoserver.example/music_app/services/";

   public static final int call_Random = 56;

    public static final int check_version = 57;

    /**
     * Request codes 51 to 66 are all distinct, so a code identifies exactly one request kind.
     */
    public static final int LoadMostDownload=58;
    public static final int GetRating=59;
    public static final int SetRating=60;
    public static final int SetRatingStar=61;
    public static final int LoadTodayFile=62;
    public static final int LoadYesterdayFile=63;
    public static final int LoadWeekFile=64;
    public static final int LoadMonthFile=65;
    public static final int LoadFile=51;
    public static final int ADD_NATIVE_AT=5;
    public static final int Choosecategory=52;

    public static final int LoadRecentFile=54;
    public static final int LoadPopularFile=55;
    public static final int SimilarFile=53;
    /**
     * Non-final statics are shared mutable state that keeps its value until the process ends.
     */
    public static int VIEW_PAGER_CURRENT_POSITION=1;
    public static String device_id="";
    public static final int uploadvideo=66;
    /**
     * Both start at -1, a value that differs from any real count, including zero.
     */
    public static int responsSize = -1;
    public static int oldSize = -1;
    public static PopupWindow popupWindow_retry= null;

}
