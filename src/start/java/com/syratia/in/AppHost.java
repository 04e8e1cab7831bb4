package com.syratia.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.syratia.in.datacontainer.SecurePreferences;
import com.syratia.in.downloadmanager.DownLoadServiceKK;
import com.syratia.in.main.MyTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Does Android's part for the start and the tests, and no more: starts the stub API server on 127.0.0.1 and points
 * the app's base-URL setting at it, launches MyTabActivity from the launcher intent (Robolectric has already created
 * VFWApplication), creates, starts and binds the services the app asks for, and runs the main looper while answers
 * arrive from other threads.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final ApiServer server;
	public final File uploads;
	public MyTabActivity activity;
	public ActivityController<MyTabActivity> controller;
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	/** Starts the server; version is what getversion.php answers. */
	public AppHost(int version) throws Exception {
		uploads = Files.createTempDirectory("uploads").toFile();
		server = ApiServer.start(0, version, new File("stubs/server/catalog.tsv"), uploads);
		SecurePreferences.setPreference("BasicUrl", "http://127.0.0.1:" + server.getPort() + "/", app);
	}

	/** The server answers the app's own version: no update. */
	public AppHost() throws Exception {
		this(app().getPackageManager().getPackageInfo("com.syratia.in", 0).versionCode);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app as the launcher does, then lets its first answers arrive. */
	public MyTabActivity launch() {
		// bindService with BIND_AUTO_CREATE creates the service; Robolectric hands out the binder registered here.
		Service service = service(DownLoadServiceKK.class, null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadServiceKK.class),
				service.onBind(new Intent(app, DownLoadServiceKK.class)));
		Robolectric.buildContentProvider(MediaStandIn.class).create("media");
		// Unpaused, Robolectric moves the clock 15 ms for each frame, so the downloads screen's 5 ms refresh is always
		// due again and the looper never drains (idle and stop hung). Paused, frames come as idle() moves the clock.
		ShadowChoreographer.setPaused(true);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(MyTabActivity.class, launcher).setup();
		activity = controller.get();
		idle(3000);
		return activity;
	}

	/**
	 * Android's media provider, as far as "Set as ringtone" needs it (Robolectric's own refuses the app): rows kept in
	 * memory; insert gives content://media/.../id, delete matches "_data=?", query and getType read a row by id, and
	 * openFile opens the row's _data file (RingtoneManager.setActualDefaultRingtoneUri reads the ringtone through it).
	 */
	public static class MediaStandIn extends ContentProvider {
		final Map<Long, ContentValues> rows = new HashMap<>();
		long last;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public synchronized Uri insert(Uri uri, ContentValues values) {
			rows.put(++last, new ContentValues(values));
			return ContentUris.withAppendedId(uri, last);
		}

		@Override
		public synchronized int delete(Uri uri, String selection, String[] args) {
			int before = rows.size();
			rows.values().removeIf(v -> args != null && args[0].equals(v.getAsString(MediaStore.MediaColumns.DATA)));
			return before - rows.size();
		}

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			ContentValues v = rows.get(ContentUris.parseId(uri));
			MatrixCursor c = new MatrixCursor(v == null ? new String[0] : v.keySet().toArray(new String[0]));
			if (v != null) c.addRow(v.valueSet().stream().map(Map.Entry::getValue).toArray());
			return c;
		}

		@Override
		public synchronized String getType(Uri uri) {
			ContentValues v = rows.get(ContentUris.parseId(uri));
			return v == null ? null : v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override
		public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			ContentValues v = rows.get(ContentUris.parseId(uri));
			if (v == null || v.getAsString(MediaStore.MediaColumns.DATA) == null) throw new FileNotFoundException(uri.toString());
			return ParcelFileDescriptor.open(new File(v.getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The service of that class, created on first use; a non-null intent is delivered as a start command. */
	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls, Intent start) {
		ServiceController<T> c = (ServiceController<T>) services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, start).create();
			services.put(cls, c);
		}
		if (start != null) {
			c.withIntent(start).startCommand(0, services.size());
		}
		return c.get();
	}

	/** Delivers the service starts the app asked for since the last call. */
	@SuppressWarnings("unchecked")
	public void deliverServiceStarts() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent() == null) {
				continue;
			}
			try {
				service((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Runs the main looper for about that many milliseconds of real time, delivering service starts. */
	public void idle(long millis) {
		waitFor(() -> false, millis);
	}

	/** Runs the main looper until the condition holds or the time is over; tells whether it holds. */
	public boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			deliverServiceStarts();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Closes the activity, destroys the services and stops the server, so no work outlives the run. */
	public void stop() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		server.stop();
	}
}
