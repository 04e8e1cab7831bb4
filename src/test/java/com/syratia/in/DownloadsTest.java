/*
 * Tests downloads end to end against the stub API server. Before each test, setUp starts an
 * AppHost, which launches the app, and opens the app's download database; tearDown stops
 * everything afterwards. Downloads are started through the UI or straight through the bound
 * DownLoadServiceKK. Results are checked in the download table, the posted notifications, the
 * files on disk and the bytes the server serves. The server's fileChunkDelay sets how fast a
 * transfer runs, which keeps one unfinished long enough to pause, queue or cancel it. Every click
 * and network change idles the main looper afterwards so the app's reaction has landed before the
 * next check.
 */
package com.syratia.in;

import static com.syratia.in.Views.popup;
import static com.syratia.in.Views.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.downloadmanager.Constant;
import com.syratia.in.downloadmanager.DBHelper;
import com.syratia.in.downloadmanager.DownLoadServiceKK;
import com.syratia.in.fragments.RecentFragment;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 8 (download), 9 (downloads screen), 10 (files by type), 21 (network change) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/** Milliseconds per 1,000 bytes served while a transfer must stay unfinished (a 60 kB file takes 18 s). */
	static final int SLOW = 300;
	/**
	 * File names the downloads are saved under; in these tests NIGHT comes from 142.mp4, BALLOON
	 * from 113.avi and SONG from 137.avi.
	 */
	static final String NIGHT = "Good night status.mp4", BALLOON = "Balloon prank.avi", SONG = "Song from movie.avi";
	/**
	 * A fresh host per test, so no server, activity or service state carries over from one test to
	 * the next.
	 */
	AppHost host;
	/**
	 * Used only for reads here (db, count, states); the rows themselves are written by the app's
	 * service.
	 */
	DBHelper downloads;

	@Before
	public void setUp() throws Exception {
		// A static flag, so it must be set before launch creates the activity, and it stays set
		// for later tests in the same JVM.
		MyTabActivity.is_popup = true;
		host = new AppHost();
		host.launch();
		downloads = new DBHelper(host.app);
	}

	@After
	public void tearDown() {
		// Stops the activity, the services and the server, so no transfer from this test keeps
		// writing during the next one.
		host.stop();
	}

	@Test
	public void job8DownloadFromDetail() throws Exception {
		host.server.fileChunkDelay = 150; // 34 kB in about 5 s
		// The header of the first detail row, reached from the first row of the Recent list; its
		// download button is used three times below.
		View header = openLatestRow0();
		// The app's background tasks run later on the main looper, so none overtakes the code that started it.
		ShadowPausedAsyncTask.overrideExecutor(r -> new Handler(Looper.getMainLooper()).post(r));
		click(header.findViewById(R.id.iv_btn_download));
		// The download button only opens a popup; the download starts from this popup option.
		click(popup().findViewById(R.id.txt_download));
		// The row's download id is also the id the progress notification is posted under, which
		// notice(id) relies on.
		int id = Integer.parseInt(db(NIGHT, DBHelper.FILE_DOWNLOAD_ID));
		// One or two digits means 0 to 99 percent, so the check passes only while the transfer is
		// still running (about 5 s at this delay).
		assertTrue(host.waitFor(() -> String.valueOf(notice(id).extras.get(Notification.EXTRA_TEXT)).matches("Download in progress [0-9]{1,2}%"), 10000));
		assertEquals(NIGHT, notice(id).extras.getString(Notification.EXTRA_TITLE));

		click(header.findViewById(R.id.iv_btn_download)); // again while it runs
		click(popup().findViewById(R.id.txt_download));
		// The second request is refused while the first row is unfinished, and no second row is
		// added.
		assertEquals("Already downloading this file..", ShadowToast.getTextOfLatestToast());

		File file = new File(Constant.getFullPath(host.app), NIGHT);
		// A row counts as done once its download-manager id column reads "0" (see done).
		assertTrue(host.waitFor(() -> done(NIGHT), 20000));
		// Gives the service time to leave the foreground after the completion, before that is
		// checked.
		host.idle(500);
		assertTrue(shadowOf(service()).isForegroundStopped()); // the last running download is done
		// served() drops the delay to 0 and fetches the same file directly, so the saved file must
		// match it byte for byte.
		assertArrayEquals(served("142.mp4"), Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), db(NIGHT, DBHelper.FILE_LOCATION));
		// The completion notice took the progress notice's place; its tap views the file.
		Intent view = shadowOf(notice(id).contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		View complete = popup();
		assertEquals(NIGHT + " Download Complete", text(complete, R.id.tvTitleDownloaded));
		click(complete.findViewById(R.id.tvPlayDownloaded));
		assertViews(shadowOf(host.app).getNextStartedActivity(), file, "video/*");

		// The file exists now: the service asks before fetching it again.
		click(header.findViewById(R.id.iv_btn_download));
		click(popup().findViewById(R.id.txt_download));
		// The file now exists, so this time the service asks with a dialog before fetching again.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Already Exists!!", shadowOf(ask).getTitle().toString());
		// The positive button downloads the file again over the existing one.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle(300);
		// Waits until no row has a nonzero download-manager id, which means the repeated download
		// has also finished.
		assertTrue(host.waitFor(() -> count(DBHelper.FILE_DOWNLOADMANAGER_ID + "!=?", "0") == 0, 20000));
		assertArrayEquals(served("142.mp4"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void job9DownloadsScreenFromNotification() throws Exception {
		// At 300 ms per 1,000 bytes the 60 kB avi takes about 18 s, so it is still running for the
		// whole screen check.
		host.server.fileChunkDelay = SLOW;
		start("113.avi", BALLOON);
		int id = Integer.parseInt(db(BALLOON, DBHelper.FILE_DOWNLOAD_ID));
		// The notification's tap intent is handed to the running activity as the system would, and
		// it must carry "click" so the app opens the downloads screen.
		Intent tap = shadowOf(notice(id).contentIntent).getSavedIntent();
		assertEquals("click", tap.getStringExtra(Constant.FROM_WHERE_INTENT));
		host.controller.newIntent(tap);
		host.idle(300);
		View screen = ((Fragment) host.activity.getSupportFragmentManager().findFragmentByTag("DownlaodFragment")).getView();
		// The current-downloads section is shown first; the two radio buttons switch between it
		// and the downloaded section.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_currentdownload).getVisibility());
		screen.findViewById(R.id.radio_downloaded).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_downloaed).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rel_currentdownload).getVisibility());
		screen.findViewById(R.id.radio_download).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rel_currentdownload).getVisibility());

		File file = new File(Constant.getFullPath(host.app), BALLOON);
		// Waits for the first bytes, so the pause below stops a transfer that has really begun.
		assertTrue(host.waitFor(() -> file.length() > 0, 10000));
		pauseAndCheckStopped(BALLOON, file);
		// 20 ms per kB lets the resumed 60 kB finish in about 1.2 s.
		host.server.fileChunkDelay = 20;
		// The row must read "Paused" before its button is pressed; on a paused row that button
		// resumes.
		click(listRow(BALLOON, R.id.ivPlayPause, "Paused").findViewById(R.id.ivPlayPause));
		assertEquals("0", db(BALLOON, DBHelper.FILE_IS_IN_PAUSE));
		assertTrue(host.waitFor(() -> done(BALLOON), 20000));
		// The resumed file must equal the server's bytes, so resuming added neither gaps nor
		// duplicated data.
		assertArrayEquals(served("113.avi"), Files.readAllBytes(file.toPath()));

		// The downloaded row: play, share, delete with the file.
		((ExpandableListView) screen.findViewById(R.id.download_list)).expandGroup(1);
		// Play, share and delete come from the downloaded row's "more" popup; see fileOption.
		fileOption(BALLOON, R.id.tvFilePlay);
		assertViews(shadowOf(host.app).getNextStartedActivity(), file, "video/*");
		fileOption(BALLOON, R.id.tvFileShare);
		Intent send = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		fileOption(BALLOON, R.id.tvFileDelete);
		// Ticks "Also Delete File", so both the row and the file on disk must go.
		deleteDialog(true);
		assertGone(BALLOON);
		assertFalse(file.exists());
	}

	@Test
	public void job10TilesListFolderFilesByTypeWithRowMenu() throws Exception {
		File dir = new File(host.app.getExternalFilesDir(null), "My clips"); // a folder chosen in the settings
		// The folder setting sends new downloads into dir, and the file tiles list this folder.
		SecurePreferences.savePreferences(host.app, Constant.DEFAULT_PATH, dir.getAbsolutePath());
		start("142.mp4", NIGHT);
		start("117.mp3", "Morning melody.mp3");
		// Both downloads must finish before the folder is listed, or the partial files would be
		// counted.
		assertTrue(host.waitFor(() -> done(NIGHT) && done("Morning melody.mp3"), 20000));
		assertTrue(new File(dir, NIGHT).exists());
		for (String other : new String[]{"photo.jpg", "pack.zip", "app.apk", "notes.txt", "readme.pdf", "data.bin"})
			Files.write(new File(dir, other).toPath(), other.getBytes());
		drawer("Downloads");
		screenView().findViewById(R.id.radio_downloaded).performClick();
		// tiles, heads and want line up by index; the last tile, Others, lists all eight files of
		// the folder.
		int[] tiles = {R.id.ll_video, R.id.ll_image, R.id.ll_music, R.id.ll_archives, R.id.ll_apk, R.id.ll_documents, R.id.ll_other};
		String[] heads = {"Videos", "Images", "Music", "Archives", "Apk", "Documents", "Others"};
		String[] want = {"[Good night status.mp4]", "[photo.jpg]", "[Morning melody.mp3]", "[pack.zip]", "[app.apk]",
				"[notes.txt, readme.pdf]", "[Good night status.mp4, Morning melody.mp3, app.apk, data.bin, notes.txt, pack.zip, photo.jpg, readme.pdf]"};
		// Each holder is created and bound directly from the adapter, so positions that are off
		// screen are checked too.
		for (int t = 0; t < tiles.length; t++) {
			click(screenView().findViewById(tiles[t]));
			View list = fileList();
			assertEquals(heads[t], text(list, R.id.text_file));
			List<String> names = new ArrayList<>();
			RecyclerView.Adapter a = ((RecyclerView) list.findViewById(R.id.file_list)).getAdapter();
			for (int i = 0; i < a.getItemCount(); i++) {
				RecyclerView.ViewHolder vh = a.createViewHolder((ViewGroup) list.findViewById(R.id.file_list), 0);
				a.bindViewHolder(vh, i);
				names.add(text(vh.itemView, R.id.download_title));
				// The size column must show the file's length in bytes on disk, as plain digits.
				assertEquals(new File(dir, names.get(i)).length() + "", text(vh.itemView, R.id.download_size));
			}
			// Sorted, because only which files appear is checked, not their order.
			names.sort(null);
			assertEquals(want[t], names.toString());
			// Goes back after each tile except the last; the Others list is closed by the line
			// after the loop.
			if (t < 6) click(list.findViewById(R.id.iv_back));
		}
		click(fileList().findViewById(R.id.iv_back));

		// Row menu on the music file: play, share, set as ringtone, delete with the file.
		click(screenView().findViewById(R.id.ll_music));
		File mp3 = new File(dir, "Morning melody.mp3");
		rowMenu("Play");
		// Play on the mp3 opens it with type audio/x-wav, which is what the app sends for this
		// music file.
		assertViews(shadowOf(host.app).getNextStartedActivity(), mp3, "audio/x-wav");
		rowMenu("Share");
		Intent send = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(mp3), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// Sets the ringtone through the media provider, which in these tests is the host's
		// in-memory one.
		rowMenu("Set as ringtone");
		// The ringtone setting must hold a media URI whose row's _data column is the mp3's path.
		Uri tone = Uri.parse(Settings.System.getString(host.app.getContentResolver(), Settings.System.RINGTONE));
		assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE));
		try (Cursor c = host.app.getContentResolver().query(tone, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(mp3.getPath(), c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
		}
		rowMenu("Delete");
		deleteDialog(true);
		// The Music list held only the mp3, so after the delete it is empty and the file is gone
		// from disk.
		assertEquals(0, ((RecyclerView) fileList().findViewById(R.id.file_list)).getAdapter().getItemCount());
		assertFalse(mp3.exists());
		click(fileList().findViewById(R.id.iv_back));
		click(screenView().findViewById(R.id.ll_video));
		// The same menu item on a video must be refused with a toast.
		rowMenu("Set as ringtone");
		assertEquals("Set only audio file as ringtone", ShadowToast.getTextOfLatestToast());

		// An archive opens and is shared as an archive.
		click(fileList().findViewById(R.id.iv_back));
		click(screenView().findViewById(R.id.ll_archives));
		File zip = new File(dir, "pack.zip");
		rowMenu("Play");
		assertViews(shadowOf(host.app).getNextStartedActivity(), zip, "application/zip");
		rowMenu("Share");
		send = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share intent of an archive carries the zip type, not a generic one.
		assertEquals("application/zip", send.getType());
		// Two deletes at the top: the second removes the row that moved up (bound one place lower).
		click(fileList().findViewById(R.id.iv_back));
		click(screenView().findViewById(R.id.ll_documents));
		RecyclerView.Adapter docs = ((RecyclerView) fileList().findViewById(R.id.file_list)).getAdapter();
		// Deletes are done without ticking the box, so both files must remain on disk at the end.
		rowMenu("Delete");
		deleteDialog(false);
		// The second delete acts on the row that moved up to position 0; if rows were bound one
		// place off, the count would not reach 0.
		assertEquals(1, docs.getItemCount());
		rowMenu("Delete");
		deleteDialog(false);
		assertEquals(0, docs.getItemCount());
		assertTrue(new File(dir, "notes.txt").exists() && new File(dir, "readme.pdf").exists());
	}

	/** Max_Count 2: two run, the rest wait as "2" ("Qued"); each completion promotes exactly one waiting row. */
	@Test
	public void queueKeepsMaxCountAndPromotesOnePerCompletion() throws Exception {
		// Queue count 2 allows two transfers at once; the others wait.
		SecurePreferences.setPreferenceInt(SecurePreferences.SETTING_QUE_COUNT, 2, host.app);
		// At 200 ms per kB the 21 kB files take about 4.2 s and the 60 kB files about 12 s, so
		// wishes finishes first.
		host.server.fileChunkDelay = 200;
		String wishes = "Festival wishes.mp4", frisbee = "Dog grabs frisbee.mp4"; // 21 kB each; the avi files 60 kB
		start("145.mp4", wishes);
		start("113.avi", BALLOON);
		start("137.avi", SONG);
		start("110.mp4", frisbee);
		// "0" is running and "2" is queued, in order of start: the first two run and the last two
		// wait.
		assertEquals("[0, 0, 2, 2]", states(wishes, BALLOON, SONG, frisbee));
		drawer("Downloads");
		listRow(SONG, R.id.ivPlayPause, "Qued");
		assertTrue(host.waitFor(() -> done(wishes), 20000));
		// When wishes finishes, exactly SONG, the earlier queued row, moves up to "0", while
		// frisbee keeps waiting.
		assertEquals("[0, 0, 2]", states(BALLOON, SONG, frisbee));
		assertTrue(host.waitFor(() -> done(BALLOON) && done(SONG) && done(frisbee), 30000));
		File dir = new File(Constant.getFullPath(host.app));
		// Every file must be complete: 21000 + 60000 + 60000 + 21000 = 162000 bytes in all.
		assertEquals(21000 + 60000 + 60000 + 21000, new File(dir, wishes).length() + new File(dir, BALLOON).length()
				+ new File(dir, SONG).length() + new File(dir, frisbee).length());
	}

	/**
	 * A name with an unfinished row (running, queued or paused) is refused; pause stops the transfer; a queued row's
	 * button starts it; cancel stops it and drops its row and part file; resume continues to the server's bytes and
	 * the finished row is no duplicate.
	 */
	@Test
	public void pauseResumeCancelAndDuplicateRules() throws Exception {
		// With a queue count of 1, the second download must wait as "2".
		SecurePreferences.setPreferenceInt(SecurePreferences.SETTING_QUE_COUNT, 1, host.app);
		host.server.fileChunkDelay = SLOW;
		File dir = new File(Constant.getFullPath(host.app)), balloon = new File(dir, BALLOON), song = new File(dir, SONG);
		start("113.avi", BALLOON);
		start("137.avi", SONG);
		assertEquals("[0, 2]", states(BALLOON, SONG));
		for (String name : new String[]{BALLOON, SONG}) {
			ShadowToast.reset();
			start(name.equals(BALLOON) ? "113.avi" : "137.avi", name);
			// A running row (BALLOON) and a queued row (SONG) both refuse a repeated start of the
			// same name.
			assertEquals("Already downloading this file..", ShadowToast.getTextOfLatestToast());
		}
		// The refused starts left no extra rows; where is null, so all rows are counted.
		assertEquals(2, count(null));
		drawer("Downloads");
		assertTrue(host.waitFor(() -> balloon.length() > 0, 10000));
		pauseAndCheckStopped(BALLOON, balloon);
		ShadowToast.reset();
		start("113.avi", BALLOON);
		// A paused row is unfinished too, so starting its name again is refused as well.
		assertEquals("Already downloading this file..", ShadowToast.getTextOfLatestToast());

		click(listRow(SONG, R.id.ivPlayPause, "Qued").findViewById(R.id.ivPlayPause)); // queued: starts
		assertEquals("0", db(SONG, DBHelper.FILE_IS_IN_PAUSE));
		// Waits until the started row has its location set, which the test takes as the sign that
		// SONG's transfer is under way.
		assertTrue(host.waitFor(() -> song.getPath().equals(db(SONG, DBHelper.FILE_LOCATION)), 10000));
		// " KB/s" ends the status only while the row is transferring, so cancel is pressed on a
		// running download.
		click(listRow(SONG, R.id.ivcancel, " KB/s").findViewById(R.id.ivcancel));
		assertGone(SONG);
		// Gives the service time to remove the part file after the row has gone.
		host.idle(500);
		assertFalse(song.exists());

		host.server.fileChunkDelay = 20;
		click(listRow(BALLOON, R.id.ivPlayPause, "Paused").findViewById(R.id.ivPlayPause)); // paused: resumes
		assertTrue(host.waitFor(() -> done(BALLOON), 20000));
		assertArrayEquals(served("113.avi"), Files.readAllBytes(balloon.toPath()));
		// The finished row keeps the saved path, which is why the next start finds the file.
		assertEquals(balloon.getPath(), db(BALLOON, DBHelper.FILE_LOCATION));
		ShadowAlertDialog.reset();
		start("113.avi", BALLOON);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Already Exists!!", shadowOf(ask).getTitle().toString());
		// The negative answer keeps the existing file and adds no second row for the name.
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(1, count(null));
	}

	@Test
	public void job21DisconnectPausesReconnectResumesWithAutoReConnect() throws Exception {
		host.server.fileChunkDelay = SLOW;
		File dir = new File(Constant.getFullPath(host.app));
		start("113.avi", BALLOON);
		start("137.avi", SONG);
		assertTrue(host.waitFor(() -> new File(dir, BALLOON).length() > 0 && new File(dir, SONG).length() > 0, 10000));
		ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
		NetworkInfo up = cm.getActiveNetworkInfo();
		// A null network info with the broadcast is how a disconnect reaches the app.
		network(cm, null);
		// Both running downloads must become paused ("1") on their own.
		assertTrue(host.waitFor(() -> states(BALLOON, SONG).equals("[1, 1]"), 10000));
		// The sizes at the disconnect are kept to show, at the end, that the files were only part
		// done.
		long[] sizes = stoppedSizes(new File(dir, BALLOON), new File(dir, SONG));
		host.server.fileChunkDelay = 20;
		network(cm, up);
		// With AutoReConnect on by default, the reconnect moves both rows back to running ("0").
		assertTrue(host.waitFor(() -> states(BALLOON, SONG).equals("[0, 0]"), 10000));
		assertTrue(host.waitFor(() -> done(BALLOON) && done(SONG), 20000));
		assertArrayEquals(served("113.avi"), Files.readAllBytes(new File(dir, BALLOON).toPath()));
		assertArrayEquals(served("137.avi"), Files.readAllBytes(new File(dir, SONG).toPath()));
		// Both files were short of 60 kB when paused, so the full content reached after resuming
		// was fetched after the reconnect.
		assertTrue(sizes[0] < 60000 && sizes[1] < 60000);

		// AutoReConnect off: a disconnect still pauses, the reconnect leaves it paused.
		SecurePreferences.setPreferenceBoolean(SecurePreferences.SETTING_AUTORECONNECT_ON, false, host.app);
		host.server.fileChunkDelay = SLOW;
		String tune = "Guitar ringtone.mp3";
		// A new download after the setting changed, so the check covers the behaviour with
		// AutoReConnect off.
		start("127.mp3", tune);
		assertTrue(host.waitFor(() -> new File(dir, tune).length() > 0, 10000));
		network(cm, null);
		assertTrue(host.waitFor(() -> "1".equals(db(tune, DBHelper.FILE_IS_IN_PAUSE)), 10000));
		long paused = stoppedSizes(new File(dir, tune))[0];
		network(cm, up);
		// Waits long enough for a resume to have started, then checks that the row stayed paused
		// and the file kept its size.
		host.idle(1500);
		assertEquals("1", db(tune, DBHelper.FILE_IS_IN_PAUSE));
		assertEquals(paused, new File(dir, tune).length());
	}

	// ---- helpers ----

	DownLoadServiceKK service() {
		// The service instance the app itself bound and stored on its application, so the test and
		// the UI act on the same queue.
		return VFWApplication.getInstance().downLoadServiceKK;
	}

	void start(String file, String name) {
		// The URL uses the stub server's base; the third argument is passed empty.
		service().startDownload(base() + "files/" + file, name, "");
		// A short idle so the new row and its queue state are in the table before the caller
		// checks them.
		host.idle(100);
	}

	void network(ConnectivityManager cm, NetworkInfo info) {
		// The shadow changes what getActiveNetworkInfo returns; the broadcast then tells the app's
		// receivers to look again.
		shadowOf(cm).setActiveNetworkInfo(info);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.idle(300);
	}

	/** Pauses through the row's button: the row says "Paused" and the file stops growing short of its size. */
	void pauseAndCheckStopped(String name, File file) {
		// " KB/s" selects the row while it transfers, so the button pauses it rather than
		// resuming.
		click(listRow(name, R.id.ivPlayPause, " KB/s").findViewById(R.id.ivPlayPause));
		assertEquals("1", db(name, DBHelper.FILE_IS_IN_PAUSE));
		listRow(name, R.id.ivPlayPause, "Paused");
		// 60000 is the size of the avi files this is called with; a stopped size below it means
		// the pause came before the end.
		assertTrue(stoppedSizes(file)[0] < 60000); // short of the 60 kB avi files used here
	}

	/** Waits past the service's delayed pause (500 ms on the app's clock), then checks that the files no longer grow. */
	long[] stoppedSizes(File... files) {
		// uptimeMillis is Robolectric's clock, which moves forward as waitFor idles the looper, so
		// this waits 600 ms of app time, past the 500 ms pause delay.
		long end = SystemClock.uptimeMillis() + 600;
		assertTrue(host.waitFor(() -> SystemClock.uptimeMillis() >= end, 60000));
		long[] sizes = new long[files.length];
		for (int i = 0; i < files.length; i++) sizes[i] = files[i].length();
		// One more second of real time; any file that still grows fails the check below.
		host.idle(1000);
		for (int i = 0; i < files.length; i++) assertEquals(sizes[i], files[i].length());
		return sizes;
	}

	View openLatestRow0() {
		RecyclerView list = ((Fragment) find(RecentFragment.class)).getView().findViewById(R.id.file_list);
		// The Recent list fills from a server answer, so this waits for its first row to be bound.
		assertTrue(host.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null, 15000));
		click(list.findViewHolderForAdapterPosition(0).itemView);
		RecyclerView detail = ((Fragment) host.activity.getSupportFragmentManager().findFragmentByTag("HomeDetailFragment"))
				.getView().findViewById(R.id.file_detail_list);
		assertTrue(host.waitFor(() -> detail.findViewHolderForAdapterPosition(0) != null, 5000));
		return detail.findViewHolderForAdapterPosition(0).itemView;
	}

	Object find(Class<?> cls) {
		// Returns the first fragment of that class, and fails when none is attached.
		for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
		throw new AssertionError("no " + cls);
	}

	void drawer(String title) {
		RecyclerView nav = host.activity.findViewById(R.id.left_drawer);
		// Only the drawer rows attached as child views are searched.
		for (int i = 0; i < nav.getChildCount(); i++) {
			TextView t = nav.getChildAt(i).findViewById(R.id.drawer_title);
			if (t != null && title.equals(t.getText().toString())) {
				click(nav.getChildAt(i));
				return;
			}
		}
		fail("no drawer row " + title);
	}

	View screenView() {
		return ((Fragment) host.activity.getSupportFragmentManager().findFragmentByTag("DownlaodFragment")).getView();
	}

	View fileList() {
		return ((Fragment) host.activity.getSupportFragmentManager().findFragmentByTag("FileFragment")).getView();
	}

	/**
	 * The downloads screen's row titled name that holds the view id and (if not null) ends its status with status,
	 * once the list shows it: rows are rebound on every refresh, so a row shows what its buttons act on.
	 */
	View listRow(String name, int id, String status) {
		View[] hit = {null};
		// The one-element array lets the lambda keep the row it found; the result of waitFor
		// itself is not used.
		host.waitFor(() -> (hit[0] = findRow(name, id, status)) != null, 10000);
		assertTrue("no row " + name + " " + status, hit[0] != null);
		return hit[0];
	}

	View findRow(String name, int id, String status) {
		// Scans only the rows attached to the list, which is what the user sees.
		ViewGroup list = screenView().findViewById(R.id.download_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			TextView t = r.findViewById(R.id.download_title);
			if (t != null && name.equals(t.getText().toString()) && r.findViewById(id) != null
					&& (status == null || text(r, R.id.status_text).endsWith(status))) return r;
		}
		return null;
	}

	void assertGone(String name) {
		// The row must vanish from the screen and also from the table.
		assertTrue(host.waitFor(() -> findRow(name, R.id.download_title, null) == null, 10000));
		assertNull(db(name, DBHelper.FILE_NAME));
	}

	/** The downloaded row's "more" popup, then the option. */
	void fileOption(String name, int option) {
		click(listRow(name, R.id.ivMore, null).findViewById(R.id.ivMore));
		click(ShadowDialog.getLatestDialog().findViewById(option));
	}

	/** Ticks "Also Delete File" (or not) in the delete dialog and presses OK. */
	void deleteDialog(boolean alsoFile) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Download", shadowOf(d).getTitle().toString());
		// Clicking list item 0 ticks the dialog's "Also Delete File" box before OK is pressed.
		if (alsoFile) d.getListView().performItemClick(null, 0, 0);
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Taps the first file row, then the item with that title in its popup menu. */
	void rowMenu(String title) {
		RecyclerView files = fileList().findViewById(R.id.file_list);
		// The folder list is read from disk, so this waits briefly for its first row to be bound.
		assertTrue(host.waitFor(() -> files.findViewHolderForAdapterPosition(0) != null, 2000));
		click(files.findViewHolderForAdapterPosition(0).itemView);
		// Views.menu picks the popup item with that title.
		Views.menu(host, title);
	}

	void assertViews(Intent intent, File file, String type) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(file), intent.getData());
		assertEquals(type, intent.getType());
	}

	Notification notice(int id) {
		// The notification now posted under that id; a later notice under the same id takes its
		// place.
		return shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/** A column of the download table's row for that file name, or null. */
	String db(String name, String column) {
		try (Cursor c = downloads.getReadableDatabase().query(DBHelper.DOWNLOAD_TABLE, new String[]{column},
				DBHelper.FILE_NAME + "=?", new String[]{name}, null, null, null)) {
			// With several rows of the same name, the first one returned is used; with none, null.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	int count(String where, String... args) {
		try (Cursor c = downloads.getReadableDatabase().query(DBHelper.DOWNLOAD_TABLE, null, where, args, null, null, null)) {
			return c.getCount();
		}
	}

	String states(String... names) {
		List<String> out = new ArrayList<>();
		// A missing row shows as "null" in the list, so a removed download fails the comparison.
		for (String n : names) out.add(db(n, DBHelper.FILE_IS_IN_PAUSE));
		return out.toString();
	}

	boolean done(String name) {
		// The service sets this column to "0" when a download completes; a missing row is not
		// done.
		return "0".equals(db(name, DBHelper.FILE_DOWNLOADMANAGER_ID));
	}

	byte[] served(String file) throws Exception {
		// Sets the delay to 0 and leaves it there, so any transfer still running in the same test
		// speeds up from here on.
		host.server.fileChunkDelay = 0;
		try (InputStream in = new URL(base() + "files/" + file).openStream()) {
			return in.readAllBytes();
		}
	}

	String base() {
		// The same base URL AppHost stored in the app's "BasicUrl" setting.
		return "http://127.0.0.1:" + host.server.getPort() + "/";
	}

	void click(View v) {
		// performClick returns true only when a click listener handled it, so a dead button fails
		// here.
		assertTrue(v.performClick());
		host.idle(300);
	}

}
