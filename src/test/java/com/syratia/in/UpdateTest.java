/*
 * Robolectric tests drive the app's self-update against AppHost's local server, through the app's
 * own download manager provider. Each test builds an AppHost and launches it. It then watches the
 * apk row by title through CheckApkquery, or plants rows before launch. It reads the drawer's
 * "Check Update" popup, and relaunches the activity to see whether the install popup appears. The
 * helpers close every cursor they open, and setStatus rewrites rows straight through the
 * provider's all_downloads URI.
 */
package com.syratia.in;

import static com.syratia.in.Views.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syratia.in.providers.downloads.DownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 15: the self-update through the app's own download manager (providers.downloads). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * setStatus updates rows through this URI, matching them by title alone.
	 */
	static final Uri ROWS = Uri.parse("content://com.syratia.in.downloads/all_downloads");
	AppHost host;

	@After
	public void tearDown() {
		// host stays null if the test failed before assigning it, so there is nothing to stop.
		if (host != null) {
			host.stop();
		}
	}

	/** Launch with server version 2: the apk is fetched, "Check Update" says so, the next start offers the install. */
	@Test
	public void newerServerVersionDownloadsApkAndOffersInstall() throws Exception {
		host = new AppHost(2);
		host.launch();
		DownloadManager dm = new DownloadManager(host.app.getContentResolver(), host.app.getPackageName());
		// The apk row's title is the app name plus "_2"; status and CheckApkquery find the row by
		// this title.
		String title = host.app.getString(R.string.app_name) + "_2";
		// status gives -1 until the row exists, so the wait keeps polling until the row reads 8,
		// which the message calls finished.
		assertTrue("the apk download finishes", host.waitFor(() -> status(dm, title) == 8, 30000));
		assertNull("no install offer before the apk is there", shadowOf(host.app).getLatestPopupWindow());

		Cursor c = dm.CheckApkquery(new DownloadManager.Query(), title);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		c.close();
		File apk = new File(Uri.parse(localUri).getPath());
		assertEquals("update-2.apk", apk.getName());
		assertEquals(".SyratiaUpdate", apk.getParentFile().getName());
		byte[] served;
		// The same apk is fetched from the server, so the stored file can be compared byte for
		// byte.
		try (InputStream in = new URL(base() + "apk/update-2.apk").openStream()) {
			served = in.readAllBytes();
		}
		assertEquals(20000, served.length);
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		assertEquals("New Version Found", checkUpdate());

		// This popup is kept so the wait after relaunch can tell the new install popup from it.
		PopupWindow checkPopup = shadowOf(host.app).getLatestPopupWindow();
		relaunch();
		assertTrue(host.waitFor(() -> shadowOf(host.app).getLatestPopupWindow() != checkPopup, 10000));
		PopupWindow update = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(update.isShowing());
		assertEquals("Install", text(update.getContentView(), R.id.text_exit));
		update.getContentView().findViewById(R.id.text_exit).performClick();
		Intent chooser = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent install = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse(localUri), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(!update.isShowing());
		// The relaunch must reuse the finished row rather than enqueue a second one.
		assertEquals("still one apk row", 1, count(dm.query(new DownloadManager.Query())));
	}

	/** The server answers the app's own version: nothing is enqueued and "Check Update" says there is none. */
	@Test
	public void equalVersionEnqueuesNothing() throws Exception {
		host = new AppHost();
		host.launch();
		assertNull(shadowOf(host.app).getLatestPopupWindow());
		// This polls because the first answer may come before the version check has completed.
		assertTrue(host.waitFor(() -> "No new update found".equals(checkUpdate()), 10000));
		DownloadManager dm = new DownloadManager(host.app.getContentResolver(), host.app.getPackageName());
		dm.setAccessAllDownloads(true);
		assertEquals(0, count(dm.query(new DownloadManager.Query())));
	}

	/**
	 * An unfinished apk row is neither offered nor fetched again; Downloadquery returns only finished rows; once the
	 * row is finished the next start offers it.
	 */
	@Test
	public void onlyFinishedApkDownloadIsOffered() throws Exception {
		host = new AppHost(2);
		// The manager is built before launch, so both rows below already exist when the app
		// starts.
		DownloadManager dm = new DownloadManager(host.app.getContentResolver(), host.app.getPackageName());
		String title = host.app.getString(R.string.app_name) + "_2";
		enqueue(dm, base() + "apk/update-2.apk", title);
		enqueue(dm, base() + "files/101.mp4", "other");
		host.launch();
		// One second of idling gives the start-up check time to act on the pending row.
		host.idle(1000);
		assertNull("pending apk row: no install offer", shadowOf(host.app).getLatestPopupWindow());
		assertEquals("no second apk row", 1, count(dm.CheckApkquery(new DownloadManager.Query(), title)));
		// Status 1 shows that the row is still as it was enqueued: the app neither restarted nor
		// finished it.
		assertEquals(1, status(dm, title));
		assertEquals(2, count(dm.query(new DownloadManager.Query())));
		// Neither row is finished, so Downloadquery returns none, while query above returns both.
		assertEquals(0, count(dm.Downloadquery(new DownloadManager.Query())));

		// A 20000-byte file is written here, and the row is pointed at it and marked finished by
		// hand, with no transfer.
		File apk = new File(host.app.getFilesDir(), "update-2.apk");
		Files.write(apk.toPath(), new byte[20000]);
		setStatus(title, 8, Uri.fromFile(apk).toString());
		Cursor done = dm.Downloadquery(new DownloadManager.Query());
		assertEquals(1, done.getCount());
		done.moveToFirst();
		assertEquals(title, done.getString(done.getColumnIndex(DownloadManager.COLUMN_TITLE)));
		done.close();
		relaunch();
		assertTrue("finished apk row: install offered",
				host.waitFor(() -> shadowOf(host.app).getLatestPopupWindow() != null, 10000));
		PopupWindow update = shadowOf(host.app).getLatestPopupWindow();
		assertEquals("Install", text(update.getContentView(), R.id.text_exit));
	}

	String base() {
		return "http://127.0.0.1:" + host.server.getPort() + "/";
	}

	/**
	 * This returns -1 when no row carries the title; otherwise it returns the status column of the
	 * first match.
	 */
	static int status(DownloadManager dm, String title) {
		Cursor c = dm.CheckApkquery(new DownloadManager.Query(), title);
		try {
			return c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
		} finally {
			c.close();
		}
	}

	/**
	 * This closes the cursor after counting, so callers can pass a query result straight in.
	 */
	static int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	static void enqueue(DownloadManager dm, String url, String title) {
		DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));
		r.setTitle(title);
		dm.enqueue(r);
	}

	void setStatus(String title, int status, String localUri) {
		ContentValues v = new ContentValues();
		v.put(DownloadManager.COLUMN_STATUS, status);
		v.put(DownloadManager.COLUMN_LOCAL_URI, localUri);
		// Exactly one row must match the title, or the test fails here.
		assertEquals(1, host.app.getContentResolver().update(ROWS, v, "title=?", new String[]{title}));
	}

	/** The activity is started anew from the launcher, as after the app's next start. */
	void relaunch() {
		// The full pause, stop and destroy sequence runs before launch, so the new activity goes
		// through its start path from scratch.
		host.controller.pause().stop().destroy();
		host.launch();
	}

	/** Taps the drawer's "Check Update" item; the title its popup shows. */
	String checkUpdate() {
		RecyclerView nav = host.activity.findViewById(R.id.left_drawer);
		PopupWindow before = shadowOf(host.app).getLatestPopupWindow();
		View item = null;
		// Every drawer row is scanned; if two rows were titled "Check Update", the last one would
		// be clicked.
		for (int i = 0; i < nav.getChildCount(); i++) {
			TextView t = nav.getChildAt(i).findViewById(R.id.drawer_title);
			if (t != null && "Check Update".contentEquals(t.getText())) {
				item = nav.getChildAt(i);
			}
		}
		assertNotNull("drawer item Check Update", item);
		item.performClick();
		host.idle(100);
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		// The latest popup must differ from the one before the click, which proves this click
		// opened it.
		assertTrue(popup != before && popup.isShowing());
		return text(popup.getContentView(), R.id.text_title);
	}

}
