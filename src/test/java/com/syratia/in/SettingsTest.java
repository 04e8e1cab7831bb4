/*
 * Robolectric tests that drive the launched app through its navigation drawer, as a user would, to
 * check favourites, the invite and feedback choosers, the download settings and the code that
 * reads them, shake-to-open, cache clearing, the About screen and exit. Each test gets a fresh
 * AppHost from setUp, which first sets the static popup flag and registers an accelerometer, and
 * tearDown stops the host. The helpers chain together: drawer clicks a row and idles, openNewest
 * goes Home and clicks the first Latest Update row, and detailHeader waits for the detail fragment
 * and returns its first row. The last two tests call the storage classes directly instead of going
 * through the screens.
 */
package com.syratia.in;

import static com.syratia.in.Views.popup;
import static com.syratia.in.Views.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syratia.in.custom.DataBaseHandler;
import com.syratia.in.datacontainer.FileDataContainer;
import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.downloadmanager.Constant;
import com.syratia.in.downloadmanager.DBHelper;
import com.syratia.in.fragments.RecentFragment;
import com.syratia.in.fragments.dialogs.DirectoryChooserFragment;
import com.syratia.in.main.ExitActivity;
import com.syratia.in.main.MyTabActivity;
import com.syratia.in.main.VFWApplication;
import com.syratia.in.providers.downloads.Constants;
import com.syratia.in.providers.downloads.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;
import java.nio.file.Files;

/** Jobs 11 (favourites), 16 (invite, feedback), 17 (settings), 18 (clear cache), 19 (about), 20 (exit). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Gives the tests the launched activity, the application, the stub server's port and the idle
	 * and wait calls every helper uses; a new one is built in each setUp.
	 */
	AppHost host;

	@Before
	public void setUp() throws Exception {
		MyTabActivity.is_popup = true; // a static the app keeps between runs in one JVM
		// Added before launch, so getDefaultSensor finds an accelerometer from the start; the
		// shake test sends its events through this same sensor.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)); // the phone's accelerometer
		host = new AppHost();
		host.launch();
	}

	@After
	public void tearDown() {
		// Runs after each test, pass or fail, so the next setUp starts from a fresh launch.
		host.stop();
	}

	/** Clicks the drawer row with that title, as a user does. */
	void drawer(String title) {
		RecyclerView nav = (RecyclerView) host.activity.findViewById(R.id.left_drawer);
		// Two passes: only laid-out rows are children, so if the title is not found the list is
		// scrolled to its last item and searched once more; a row still missing fails the test.
		for (int tries = 0; tries < 2; tries++) {
			for (int i = 0; i < nav.getChildCount(); i++) {
				TextView t = (TextView) nav.getChildAt(i).findViewById(R.id.drawer_title);
				// Children without a drawer_title view are skipped.
				if (t != null && title.equals(t.getText().toString())) {
					nav.getChildAt(i).performClick();
					// Idles 500 ms so work posted by the click, such as a fragment change, runs
					// before the caller reads the screen.
					host.idle(500);
					return;
				}
			}
			nav.scrollToPosition(nav.getAdapter().getItemCount() - 1);
			host.idle(200);
		}
		fail("no drawer row " + title);
	}

	/**
	 * Null until a fragment with that tag is added, which the shake test relies on.
	 */
	Fragment frag(String tag) {
		return host.activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Opens the first row of the "Latest Update" tab (newest file: 142 "Good night status") and gives its header. */
	View openNewest() {
		drawer("Home");
		host.idle(1500);
		// If several RecentFragments are attached, the last one in the list is used.
		RecentFragment recent = null;
		for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof RecentFragment) {
				recent = (RecentFragment) f;
			}
		}
		RecyclerView list = (RecyclerView) recent.getView().findViewById(R.id.file_list);
		// Waits up to 10 s for the first rows from the stub server before clicking the top one.
		assertTrue(host.waitFor(() -> list.getChildCount() > 0, 10000));
		list.getChildAt(0).performClick();
		return detailHeader("Good night status");
	}

	/**
	 * Waits for HomeDetailFragment and then for its list to bind position 0, checks the screen
	 * title, and returns that first row, which holds the favourite and download buttons the tests
	 * click.
	 */
	View detailHeader(String title) {
		assertTrue(host.waitFor(() -> frag("HomeDetailFragment") != null, 5000));
		View v = frag("HomeDetailFragment").getView();
		RecyclerView dl = (RecyclerView) v.findViewById(R.id.file_detail_list);
		assertTrue(host.waitFor(() -> dl.findViewHolderForAdapterPosition(0) != null, 5000));
		assertEquals(title, ((TextView) v.findViewById(R.id.text_title)).getText().toString());
		return dl.findViewHolderForAdapterPosition(0).itemView;
	}

	String base() {
		// Root URL of the stub server on the loopback address; the download checks compare intent
		// URLs against it.
		return "http://127.0.0.1:" + host.server.getPort() + "/";
	}

	/** Job 11: the heart on the detail screen puts the file into "My favorite"; its row opens the detail. */
	@Test
	public void favouriteIsListedAndOpensDetail() {
		openNewest().findViewById(R.id.iv_favorite).performClick();
		// The heart click shows a toast; ShadowToast keeps the latest one for this check.
		assertEquals("Added to favorite list", ShadowToast.getTextOfLatestToast());
		drawer("My favorite");
		RecyclerView list = (RecyclerView) frag("MyFavoriteFragment").getView().findViewById(R.id.file_list);
		// Exactly one row is expected, so the favourite list must start empty in each test.
		assertTrue(host.waitFor(() -> list.getChildCount() == 1, 3000));
		assertEquals("Good night status", text(list.getChildAt(0), R.id.file_title));
		assertEquals("File type: mp4", text(list.getChildAt(0), R.id.file_type));
		// The favourite row must open the same detail screen the Home list did.
		list.getChildAt(0).performClick();
		detailHeader("Good night status");
	}

	/** Job 16: "Invite friends" shares the Play link with the package name; "Feedback" a mailto chooser. */
	@Test
	public void inviteAndFeedbackOpenChoosers() {
		drawer("Invite friends");
		// getNextStartedActivity consumes the recorded intent, so the later call below sees the
		// Feedback chooser rather than this one.
		Intent chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real SEND intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only the end of the shared text is checked, so the lead-in message may change freely.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.syratia.in"));
		drawer("Feedback");
		chooser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
	}

	/** Job 17: each setting is stored from the Setting screen and used by the code that reads it. */
	@Test
	public void settingsAreStoredAndUsedByTheirReaders() throws Exception {
		// The folder must exist before the chooser can list it; mkdirs gives false if it already
		// exists, which fails the test.
		File chosen = new File(Environment.getExternalStorageDirectory(), "MyVideos");
		assertTrue(chosen.mkdirs());
		drawer("Setting");
		View s = frag("DownloadSettingFragment").getView();
		ToggleButton auto = (ToggleButton) s.findViewById(R.id.toogle_auto_reconnect);
		ToggleButton note = (ToggleButton) s.findViewById(R.id.toogle_notification);
		ToggleButton shake = (ToggleButton) s.findViewById(R.id.toogle_shake);
		// Defaults on a fresh install: auto reconnect and notification on, shake off.
		assertTrue(auto.isChecked() && note.isChecked() && !shake.isChecked());
		// Untouched, the service reads what the screen shows.
		assertTrue(SecurePreferences.getBooleanPreference(host.app, SecurePreferences.SETTING_NOTIFICATION_ON));
		assertTrue(SecurePreferences.getBooleanPreferenceTrueDefault(host.app, SecurePreferences.SETTING_AUTORECONNECT_ON));
		// Each toggle click flips its setting; the reopened screen below shows that both were
		// stored.
		auto.performClick();
		note.performClick();
		s.findViewById(R.id.rel_maxdownload).performClick();
		// Views.menu picks the entry with that label; the choice shows on screen and also sets the
		// static Constants.MAX_COUNT.
		Views.menu(host, "1");
		assertEquals("1", text(s, R.id.current_max_count));
		assertEquals(1, Constants.MAX_COUNT);
		s.findViewById(R.id.rel_newtask).performClick();
		Views.menu(host, "Play directly");
		assertEquals("Play directly", text(s, R.id.current_newtask));
		s.findViewById(R.id.rel_defaultpath).performClick();
		host.idle(300);
		// The chooser is found by its type among the attached fragments, since no tag is used for
		// it here.
		DirectoryChooserFragment chooser = null;
		for (Fragment f : host.activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof DirectoryChooserFragment) {
				chooser = (DirectoryChooserFragment) f;
			}
		}
		// The dialog's root view holds the folder list, the path label and the select button.
		View c = chooser.getDialog().findViewById(R.id.list_chooser_folders).getRootView();
		ListView folders = (ListView) c.findViewById(R.id.list_chooser_folders);
		// Keeps the last index whose entry equals MyVideos; it stays -1 if none matches.
		int at = -1;
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			at = "MyVideos".equals(folders.getAdapter().getItem(i)) ? i : at;
		}
		// Clicking the folder moves the chooser into it, so the path label shows the full path of
		// MyVideos.
		folders.performItemClick(null, at, at);
		assertEquals(chosen.getAbsolutePath(), text(c, R.id.txt_chooser_path));
		c.findViewById(R.id.btn_chooser_select).performClick();
		// Idles so the dialog closes and the setting screen shows the new path.
		host.idle(300);
		assertEquals(chosen.getAbsolutePath(), text(s, R.id.current_path));

		// Reopened, the screen shows what was stored.
		drawer("Setting");
		s = frag("DownloadSettingFragment").getView();
		assertFalse(((ToggleButton) s.findViewById(R.id.toogle_auto_reconnect)).isChecked());
		assertFalse(((ToggleButton) s.findViewById(R.id.toogle_notification)).isChecked());
		assertEquals("1", text(s, R.id.current_max_count));
		assertEquals("Play directly", text(s, R.id.current_newtask));
		assertEquals(chosen.getAbsolutePath(), text(s, R.id.current_path));
		// The service's readers of the same keys.
		assertFalse(SecurePreferences.getBooleanPreferenceTrueDefault(host.app, SecurePreferences.SETTING_AUTORECONNECT_ON));
		assertFalse(SecurePreferences.getBooleanPreference(host.app, SecurePreferences.SETTING_NOTIFICATION_ON));
		// getFullPath returns an absolute stored path as it is, matching the last path test.
		assertEquals(chosen.getAbsolutePath(), Constant.getFullPath(host.app));

		// Play directly: the detail's download button opens the player.
		openNewest().findViewById(R.id.iv_btn_download).performClick();
		// With Play directly, the download button starts the library's full-screen player with the
		// stream URL and title as extras, and no download.
		Intent play = shadowOf(host.app).getNextStartedActivity();
		assertEquals("fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity", play.getComponent().getClassName());
		assertEquals(base() + "files/142.mp4", play.getStringExtra("url"));
		assertEquals("Good night status", play.getStringExtra("title"));

		// Always ask: the confirm popup.
		setNewTask("Always ask");
		openNewest().findViewById(R.id.iv_btn_download).performClick();
		host.idle(200);
		// Both choices must be offered; cancel closes the popup so the next step starts from a
		// clean screen.
		assertNotNull(popup().findViewById(R.id.txt_play));
		assertNotNull(popup().findViewById(R.id.txt_download));
		popup().findViewById(R.id.text_cancel).performClick();

		// Download directly: the service fetches into the chosen folder; with Max_Count 1 a second one queues;
		// with Notification off no completion notice.
		setNewTask("Download directly");
		openNewest().findViewById(R.id.iv_btn_download).performClick();
		// A second download is started straight through the application's service, so two tasks
		// meet the max count of 1.
		VFWApplication.getInstance().downLoadServiceKK.startDownload(base() + "files/106.mp4", "Dog learns skateboard.mp4", "");
		// Queued behind the first because only one may run; its pause column reads 2.
		assertEquals("2", row("Dog learns skateboard.mp4", DBHelper.FILE_IS_IN_PAUSE));
		// Waits up to 20 s for the first row's download-manager id column to read 0, then expects
		// the whole 34000-byte file in the chosen folder.
		assertTrue(host.waitFor(() -> "0".equals(row("Good night status.mp4", DBHelper.FILE_DOWNLOADMANAGER_ID)), 20000));
		assertEquals(34000, new File(chosen, "Good night status.mp4").length());
		// The queued file must then run on its own and reach 20000 bytes.
		assertTrue(host.waitFor(() -> new File(chosen, "Dog learns skateboard.mp4").length() == 20000, 20000));
	}

	/**
	 * Picks that label in the new-task menu of a freshly opened Setting screen; the stored choice
	 * decides what the next download-button click does.
	 */
	void setNewTask(String label) {
		drawer("Setting");
		frag("DownloadSettingFragment").getView().findViewById(R.id.rel_newtask).performClick();
		Views.menu(host, label);
	}

	/** A column of the download service's row for that file name, or null. */
	String row(String name, String column) {
		// A new DBHelper on each call reads the rows the service wrote; only the first matching
		// row is read.
		Cursor c = new DBHelper(host.app).getReadableDatabase().query(DBHelper.DOWNLOAD_TABLE, new String[]{column},
				DBHelper.FILE_NAME + "=?", new String[]{name}, null, null, null);
		String v = c.moveToFirst() ? c.getString(0) : null;
		// Closed before returning, since waitFor may call this many times.
		c.close();
		return v;
	}

	/** Job 17: a shake opens a random file only with "Shake" on, and the closed app stops listening. */
	@Test
	public void shakeFollowsShakeSetting() throws Exception {
		SensorManager sm = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
		// One shake: an accelerometer event with values of 30 on all three axes sent to every
		// listener, then 2 s of idle for the app to react.
		Runnable shake = () -> {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[]{30, 30, 30})
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
			host.idle(2000);
		};
		shake.run();
		// Shake is off by default, so the event must not open a detail screen.
		assertNull(frag("HomeDetailFragment"));
		drawer("Setting");
		((ToggleButton) frag("DownloadSettingFragment").getView().findViewById(R.id.toogle_shake)).performClick();
		shake.run();
		assertNotNull(frag("HomeDetailFragment"));
		String title = text(frag("HomeDetailFragment").getView(), R.id.text_title);
		// The random file must be one of the stub catalog's F lines, whose last tab-separated
		// field is the title.
		assertTrue(Files.readAllLines(new File("stubs/server/catalog.tsv").toPath()).stream()
				.anyMatch(l -> l.startsWith("F\t") && l.endsWith("\t" + title)));
		// Pausing, stopping and destroying the activity must unregister it from the SensorManager.
		host.controller.pause().stop().destroy();
		assertFalse(shadowOf(sm).hasListener(host.activity));
	}

	/** Job 18: Clear Cache deletes downloads.db and FileDB; the favourite list is empty afterwards. */
	@Test
	public void clearCacheDeletesDatabases() {
		// Favouriting a file makes FileDB exist before the clear.
		openNewest().findViewById(R.id.iv_favorite).performClick();
		// A query through the download manager, its cursor closed at once, makes downloads.db
		// exist as well.
		new DownloadManager(host.app.getContentResolver(), host.app.getPackageName()).query(new DownloadManager.Query()).close();
		assertTrue(host.app.getDatabasePath("FileDB").exists());
		assertTrue(host.app.getDatabasePath("downloads.db").exists());
		drawer("Clear Cache");
		// text_exit is the popup's confirm button; clearing runs only after it.
		popup().findViewById(R.id.text_exit).performClick();
		host.idle(200);
		assertFalse(host.app.getDatabasePath("FileDB").exists());
		assertFalse(host.app.getDatabasePath("downloads.db").exists());
		drawer("My favorite");
		View f = frag("MyFavoriteFragment").getView();
		// After clearing, the favourite list has no items and shows its empty message.
		assertEquals(0, ((RecyclerView) f.findViewById(R.id.file_list)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, f.findViewById(R.id.text_message).getVisibility());
	}

	/** Job 19: About shows the app's name and its version from the package. */
	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		drawer("About");
		View v = frag("AboutAppFragment").getView();
		assertEquals("Syratia", text(v, R.id.txt_about_app_name));
		android.content.pm.PackageInfo p = host.app.getPackageManager().getPackageInfo("com.syratia.in", 0);
		// The expected text is built from the installed package's versionName and versionCode as
		// "Version name (code)".
		assertEquals("Version " + p.versionName + " (" + p.versionCode + ")", text(v, R.id.txt_about_version));
	}

	/** Job 20: Back at the root and drawer "Exit" ask; "Exit" finishes and starts ExitActivity, which closes. */
	@Test
	public void exitFromBackAndFromDrawer() {
		// Back at the root screen shows the confirm popup instead of leaving at once.
		host.activity.onBackPressed();
		host.idle(200);
		popup().findViewById(R.id.text_exit).performClick();
		assertTrue(host.activity.isFinishing());
		Intent exit = shadowOf(host.app).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		// CLEAR_TASK ends every earlier activity in the task when ExitActivity starts.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// ExitActivity finishes itself during onCreate.
		assertTrue(Robolectric.buildActivity(ExitActivity.class, exit).create().get().isFinishing());
		// The drawer route must show the same popup and start ExitActivity again.
		drawer("Exit");
		popup().findViewById(R.id.text_exit).performClick();
		assertEquals(ExitActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
	}

	/** getFullPath: a bare folder name (what the service stores first) lies under external storage; a path stays. */
	@Test
	public void fullPathForBareNameAndAbsolutePath() {
		// A fresh install stores the bare name whatsappvideos under the PATH key.
		assertEquals("whatsappvideos", SecurePreferences.getPreference("PATH", "", host.app));
		File bare = new File(Environment.getExternalStorageDirectory(), "whatsappvideos");
		// A bare name is resolved under external storage, and the folder is created, as
		// isDirectory shows.
		assertEquals(bare.getAbsolutePath(), Constant.getFullPath(host.app));
		assertTrue(bare.isDirectory());
		File abs = new File(Environment.getExternalStorageDirectory(), "a/b");
		// An absolute path is returned unchanged and created too, nested folders included.
		SecurePreferences.setPreference("PATH", abs.getAbsolutePath(), host.app);
		assertEquals(abs.getAbsolutePath(), Constant.getFullPath(host.app));
		assertTrue(abs.isDirectory());
	}

	/** DataBaseHandler.addFile toggles: added once it is listed with its fields, added again it is gone. */
	@Test
	public void favouriteToggle() {
		DataBaseHandler db = new DataBaseHandler(host.app);
		FileDataContainer f = new FileDataContainer();
		f.id = "7";
		f.file_name = "Seven";
		f.extension = "mp3";
		f.size = "9 kB";
		// addFile acts as a toggle keyed on id.
		db.addFile(f);
		assertTrue(db.isFile("7"));
		assertEquals(1, db.getAllFiles().size());
		assertEquals("Seven", db.getAllFiles().get(0).file_name);
		assertEquals("9 kB", db.getAllFiles().get(0).size);
		// Adding the same file again removes it and leaves the table empty.
		db.addFile(f);
		assertFalse(db.isFile("7"));
		assertEquals(0, db.getAllFiles().size());
	}
}
