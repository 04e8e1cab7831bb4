package com.syratia.in;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syratia.in.main.VFWApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 9, swipe part: the swipe menu of the downloads screen (expandablelistview + DownloadOnGoingFragment). */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuTest {
	static final String MP4 = "Cat plays piano.mp4", MP3 = "Morning melody.mp3"; // catalog 101 (32 kB), 117 (51 kB)
	AppHost host;
	ExpandableListView list;
	int iw;

	@Before
	public void setUp() throws Exception {
		// Frames then come as host.idle advances the clock; unpaused, each frame moves the clock and the downloads
		// screen's 5 ms refresh keeps the looper from ever draining.
		ShadowChoreographer.setPaused(true);
		host = new AppHost();
		host.launch();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Job 9: a swipe opens a downloaded row on five items; "share" sends that file; "ringtone" refuses a video. */
	@Test
	public void swipeOpensMenuSharesFileAndRefusesVideoRingtone() {
		openDownloaded();
		assertEquals(32000, file(MP4).length());
		ViewGroup r = swipe(1, 0);
		assertEquals(5 * iw, r.getScrollX());
		assertEquals(5, ((ViewGroup) r.getChildAt(1)).getChildCount());
		tapItem(0, 2);
		Intent share = chosen();
		assertNull(share.getPackage());
		assertEquals("video/*", share.getType());
		assertEquals(file(MP4), new File(share.getData().getPath()));
		assertEquals(share.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(0, row(1, 0).getScrollX());

		swipe(1, 0);
		tapItem(0, 4);
		assertEquals("Set only audio file as ringtone", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	/**
	 * Rules: a tap on a closed row is a plain click (plays the file); a tap beside an open menu only closes it;
	 * the row and index passed match the tap (item 0 nothing, 1 WhatsApp share, 3 delete dialog whose OK with
	 * "Also Delete File" removes row and file); a running row (group 0) does not swipe.
	 */
	@Test
	public void closedRowClicksIndexesMatchRunningRowsDoNotSwipe() {
		openDownloaded();
		ViewGroup r = row(1, 0);
		tap(r, r.getWidth() / 2);
		Intent play = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(file(MP4), new File(play.getData().getPath()));

		swipe(1, 1);
		tap(row(1, 1), (row(1, 1).getWidth() - 5 * iw) / 2); // on the part of the content still showing
		assertEquals(0, row(1, 1).getScrollX());
		assertNull(shadowOf(host.app).getNextStartedActivity());

		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		swipe(1, 1);
		tapItem(1, 0);
		assertNull(shadowOf(host.app).getNextStartedActivity());
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		swipe(1, 1);
		tapItem(1, 1);
		Intent wa = chosen();
		assertEquals("com.whatsapp", wa.getPackage());
		assertEquals("audio/x-wav", wa.getType());
		assertEquals(file(MP3), new File(wa.getData().getPath()));

		swipe(1, 1);
		tapItem(1, 3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Download", shadowOf(d).getTitle());
		shadowOf(d).clickOnItem(0);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 1, 10000));
		assertFalse(file(MP3).exists());
		assertTrue(file(MP4).exists());

		host.server.fileChunkDelay = 1000; // 33 s for 102: it stays running
		download(102, "Sleepy kitten.mp4");
		assertTrue(host.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1, 10000));
		host.idle(50);
		r = swipe(0, 0);
		assertEquals(0, r.getScrollX());
		assertEquals(0, ((ViewGroup) r.getChildAt(1)).getChildCount());
		host.idle(50);
		assertEquals(0, row(0, 0).getScrollX());
		row(0, 0).findViewById(R.id.ivPlayPause).performClick(); // pause it: no transfer outlives the test
		host.idle(800);
	}

	/** Fetches two files through the service as the detail screen does, opens drawer "Downloads", expands group 1. */
	void openDownloaded() {
		download(101, MP4);
		download(117, MP3);
		drawer("Downloads");
		list = host.activity.getSupportFragmentManager().findFragmentByTag("DownlaodFragment").getView()
				.findViewById(R.id.download_list);
		assertTrue(host.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 2, 20000));
		list.expandGroup(1);
		host.idle(50);
		iw = host.app.getResources().getDimensionPixelSize(R.dimen.fivezero);
		while (shadowOf(host.app).getNextStartedActivity() != null) {
		}
	}

	void download(int id, String name) {
		String b = "http://127.0.0.1:" + host.server.getPort() + "/";
		VFWApplication.getInstance().downLoadServiceKK.startDownload(
				b + "files/" + id + name.substring(name.lastIndexOf('.')), name, b + "preview/" + id + ".png");
	}

	void drawer(String title) {
		RecyclerView nav = host.activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < nav.getChildCount(); i++) {
			TextView t = nav.getChildAt(i).findViewById(R.id.drawer_title);
			if (t != null && title.contentEquals(t.getText())) {
				nav.getChildAt(i).performClick();
				host.idle(500);
				return;
			}
		}
		fail("no drawer row " + title);
	}

	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "whatsappvideos/" + name);
	}

	/** The row view now showing child c of group g (rows are made anew on every refresh). */
	ViewGroup row(int g, int c) {
		long p = ExpandableListView.getPackedPositionForChild(g, c);
		return (ViewGroup) list.getChildAt(list.getFlatListPosition(p) - list.getFirstVisiblePosition());
	}

	void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A leftward swipe over the menu's width, starting near the right edge of the row. */
	ViewGroup swipe(int g, int c) {
		ViewGroup r = row(g, c);
		int w = r.getWidth(), y = r.getTop() + r.getHeight() / 2, mw = 5 * iw;
		touch(MotionEvent.ACTION_DOWN, w - 10, y);
		touch(MotionEvent.ACTION_MOVE, w - 40, y);
		touch(MotionEvent.ACTION_MOVE, w - 10 - mw, y);
		touch(MotionEvent.ACTION_UP, w - 10 - mw, y);
		return r;
	}

	void tap(ViewGroup r, int x) {
		int y = r.getTop() + r.getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		host.idle(100);
	}

	/** Taps item i of the open menu of downloaded row c. */
	void tapItem(int c, int i) {
		ViewGroup r = row(1, c);
		tap(r, r.getWidth() - 5 * iw + i * iw + iw / 2);
	}

	/** The intent inside the chooser the app started last. */
	Intent chosen() {
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent in = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, in.getAction());
		return in;
	}
}
