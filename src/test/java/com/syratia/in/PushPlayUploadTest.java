/*
 * Drives the app end to end under Robolectric through an AppHost. It covers a GCM push broadcast
 * and the notification it posts, the tap that opens the video detail, the notifications list and
 * its clear button, the play button on a detail row, the video upload chooser, and
 * FilePathhelper's URI-to-path mapping. setUp registers a receiver that records each
 * NOT_TEXT_UPDATED broadcast's "count" extra in counts. push and the assertions read counts to
 * tell how many broadcasts arrived. row fetches the expected file data from the server at the
 * BasicUrl preference, so the tests compare the UI with what that server serves rather than with
 * fixed values.
 */
package com.syratia.in;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syratia.in.custom.DataBaseHandler;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.fragments.HomeDetailFragment;
import com.syratia.in.fragments.NotificationFragment;
import com.syratia.in.fragments.RecentFragment;
import com.syratia.in.option.FilePathhelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class PushPlayUploadTest {
	/**
	 * Created and launched fresh for each test in setUp and stopped in tearDown, so no state
	 * carries over between tests.
	 */
	AppHost host;
	/**
	 * One entry per NOT_TEXT_UPDATED broadcast, in arrival order; push compares its size before
	 * and after sending to tell whether a new broadcast arrived.
	 */
	final List<String> counts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		host.launch();
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				// Stores the extra as sent, so a test can assert both the number of broadcasts and
				// their values, e.g. List.of("4", "5").
				counts.add(i.getStringExtra("count"));
			}
		}, new IntentFilter("NOT_TEXT_UPDATED"));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Row i of a server list, as the server sends it. */
	JSONObject row(String path, int i) throws Exception {
		// Reads the whole JSON array that the server returns for path and hands back element i; an
		// index past the array's end throws JSONException and fails the test.
		try (InputStream in = new URL(SecurePreferences.getPreference("BasicUrl", "", host.app) + path).openStream()) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(i);
		}
	}

	/** Sends a GCM message as Android does and lets GcmIntentService finish with it. */
	void push(String type, String message, String count, String json) {
		// Built with the action and category of a GCM delivery; message_type is only set when
		// given, so a null type exercises the default message path that the tests expect to be
		// handled.
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.syratia.in");
		if (type != null) i.putExtra("message_type", type);
		i.putExtra("message", message).putExtra("message_count", count).putExtra("0", json);
		// Snapshots the broadcast count and the current notification before sending, so the wait
		// below reacts only to a new broadcast and a newly posted notification object.
		int n = counts.size();
		Notification before = posted();
		host.app.sendOrderedBroadcast(i, null);
		// The notification is posted last; a message not handled waits out the bound.
		host.waitFor(() -> counts.size() > n && posted() != before, 5000);
	}

	Notification posted() {
		// Returns the notification posted under id 101, or null when none has been posted yet,
		// which pushRules relies on.
		return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
	}

	List<FileDataContainer> stored() {
		// Reads every notification file row stored in the app's local database, letting the tests
		// check what a push persisted.
		return new DataBaseHandler(host.app).getAllNotificationFiles();
	}

	HomeDetailFragment detail() {
		// Returns null when no detail screen is showing, which the tap test uses to prove that the
		// tap opened it.
		return (HomeDetailFragment) host.activity.getSupportFragmentManager().findFragmentByTag("HomeDetailFragment");
	}

	void assertDetailOf(JSONObject f) throws Exception {
		assertNotNull(detail());
		assertEquals(f.getString("file_name"), ((TextView) detail().getView().findViewById(R.id.text_title)).getText().toString());
	}

	/**
	 * Matches only rows that are currently laid out in the drawer; if none matches, the test fails
	 * with the title in the message.
	 */
	void drawer(String title) {
		RecyclerView nav = host.activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < nav.getChildCount(); i++) {
			TextView t = nav.getChildAt(i).findViewById(R.id.drawer_title);
			if (t != null && title.equals(t.getText().toString())) {
				nav.getChildAt(i).performClick();
				host.idle(300);
				return;
			}
		}
		fail("no drawer row " + title);
	}

	View rowView(RecyclerView list, int pos) {
		// Waits up to 10 seconds for the row at pos to be bound, because list data arrives from
		// the server asynchronously.
		host.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 10000);
		return list.findViewHolderForAdapterPosition(pos).itemView;
	}

	@Test
	public void pushMessageBroadcastsStoresAndNotifiesAndItsTapOpensTheDetail() throws Exception {
		JSONObject f = row("recent_videos.php?data=0", 0);
		push(null, "Hello <b>new</b> video", "3", f.toString());
		assertEquals(List.of("3"), counts);
		List<FileDataContainer> s = stored();
		assertEquals(1, s.size());
		assertEquals(f.getString("id"), s.get(0).id);
		assertEquals(f.getString("url"), s.get(0).url);
		Notification n = posted();
		assertEquals("Hello <b>new</b> video", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The summary is the message with its markup removed: "Hello <b>new</b> video" becomes
		// "Hello new video", while EXTRA_TEXT keeps the tags.
		assertEquals("Hello new video", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
		// Takes the intent that the notification's PendingIntent wraps and later delivers it with
		// newIntent, the same way a tap on the notification would reach the running activity.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertNull(detail());
		host.controller.newIntent(tap);
		host.idle(500);
		assertDetailOf(f);
	}

	@Test
	public void notificationsScreenListsOpensAndClears() throws Exception {
		JSONObject f = row("recent_videos.php?data=0", 1);
		// A single push leaves exactly one stored file, so the Notifications screen is expected to
		// show one row.
		push(null, "m", "1", f.toString());
		drawer("Notifications");
		NotificationFragment nf = (NotificationFragment) host.activity.getSupportFragmentManager().findFragmentByTag("NotificationFragment");
		RecyclerView list = nf.getView().findViewById(R.id.file_list);
		assertEquals(1, list.getAdapter().getItemCount());
		View r = rowView(list, 0);
		assertEquals(f.getString("file_name"), ((TextView) r.findViewById(R.id.file_title)).getText().toString());
		r.performClick();
		host.idle(500);
		assertDetailOf(f);
		// Clearing must empty both the database and the list; the adapter may either be removed or
		// emptied.
		nf.getView().findViewById(R.id.txtclearnotification).performClick();
		host.idle(300);
		assertEquals(0, stored().size());
		assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void playOnDetailOpensThePlayerWithUrlAndTitle() throws Exception {
		JSONObject f = row("recent_videos.php?data=0", 0);
		RecentFragment recent = null;
		// Keeps the last RecentFragment among the attached fragments.
		for (Fragment fr : host.activity.getSupportFragmentManager().getFragments())
			if (fr instanceof RecentFragment) recent = (RecentFragment) fr;
		rowView(recent.getView().findViewById(R.id.file_list), 0).performClick();
		host.idle(500);
		assertDetailOf(f);
		// The download button on the first detail row opens a window; the newest window in the
		// window manager is expected to hold the play button.
		rowView(detail().getView().findViewById(R.id.file_detail_list), 0).findViewById(R.id.iv_btn_download).performClick();
		host.idle(300);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.activity.getWindowManager())).getViews();
		View play = windows.get(windows.size() - 1).findViewById(R.id.txt_play);
		while (shadowOf(host.app).getNextStartedActivity() != null) ;
		play.performClick();
		Intent started = shadowOf(host.app).getNextStartedActivity();
		assertEquals(JCFullScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(f.getString("url"), started.getStringExtra("url"));
		assertEquals(f.getString("file_name"), started.getStringExtra("title"));
	}

	@Test
	public void uploadVideoPostsThePickedFileToTheServer() throws Exception {
		drawer("Upload video");
		org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals(150, chooser.requestCode);
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		byte[] bytes = new byte[5000];
		// Fills the buffer with a pattern from i * 31 + 7 cut to a byte (i = 0 gives 7, i = 9
		// gives 286, kept as 30), so a truncated or shifted copy fails the byte comparison.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31 + 7);
		File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		Files.write(video.toPath(), bytes);
		// Returns the file URI as the chooser result, just as a user picking clip.mp4 would.
		shadowOf(host.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		// Done when exactly one file sits in host.uploads and the latest toast reports the upload;
		// the stored bytes must equal those written.
		assertTrue(host.waitFor(() -> host.uploads.list().length == 1
				&& String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Video uploaded"), 10000));
		File kept = host.uploads.listFiles()[0];
		assertArrayEquals(bytes, Files.readAllBytes(kept.toPath()));
		assertEquals("Video uploaded: " + kept.getName(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushRules() throws Exception {
		// Uses the third server row, so this test's file differs from the other push tests' files.
		JSONObject f = row("recent_videos.php?data=0", 2);
		// Another message type: not handled at all.
		push("deleted_messages", "gone", "9", f.toString());
		assertTrue(counts.isEmpty());
		assertNull(posted());
		assertEquals(0, stored().size());
		// A file JSON without "download": nothing stored, the broadcast and notification still happen.
		JSONObject broken = new JSONObject(f.toString());
		broken.remove("download");
		push(null, "m", "4", broken.toString());
		assertEquals(List.of("4"), counts);
		assertEquals(0, stored().size());
		assertEquals("m", posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// "Notification" off: no message text, but the file is still stored.
		SecurePreferences.setPreferenceBoolean("Notification", false, host.app);
		push(null, "secret", "5", f.toString());
		assertEquals(List.of("4", "5"), counts);
		assertEquals(1, stored().size());
		CharSequence text = posted().extras.getCharSequence(Notification.EXTRA_TEXT);
		assertTrue(text == null || text.length() == 0);
	}

	/**
	 * Test content provider that answers every query with one "_data" row built from the URI path,
	 * plus "?" and the selection with each "?" replaced by the first argument when arguments are
	 * given. For example, selection "_id=?" with argument "42" yields
	 * "/sd/external/video/media?_id=42".
	 */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {"/sd" + uri.getPath() + (args == null ? "" : "?" + sel.replace("?", args[0]))});
			return c;
		}

		/**
		 * Only query matters to FilePathhelper; the other operations do nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void filePathHelperForContentAndFileUris() {
		Robolectric.buildContentProvider(Media.class).create("media");
		Context c = host.app;
		// A file URI maps to its own path without any query.
		assertEquals("/sd/a/b.mp4", FilePathhelper.getPath(c, Uri.fromFile(new File("/sd/a/b.mp4"))));
		assertEquals("/sd/external/video/media/9", FilePathhelper.getPath(c, Uri.parse("content://media/external/video/media/9")));
		// The documents URI "video:42" is expected to become a query on external/video/media for
		// _id 42, which Media echoes back.
		assertEquals("/sd/external/video/media?_id=42",
				FilePathhelper.getPath(c, Uri.parse("content://com.android.providers.media.documents/document/video%3A42")));
		// A "primary:" document resolves against the external storage directory, with the rest of
		// the id used as the relative path.
		assertEquals(Environment.getExternalStorageDirectory() + "/Movies/x.mp4",
				FilePathhelper.getPath(c, Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMovies%2Fx.mp4")));
		// A URI that is neither a file nor a known content URI yields null.
		assertNull(FilePathhelper.getPath(c, Uri.parse("http://127.0.0.1/x.mp4")));
	}
}
