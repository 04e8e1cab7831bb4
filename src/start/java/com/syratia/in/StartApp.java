package com.syratia.in;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not a test; the README's start command runs it): launches the app in Robolectric, its host here,
 * against the stub API server, runs it for a while, prints the log and writes a screenshot of the window to
 * target/screen.png (or -Dscreen=FILE). -Dstart.seconds sets how long it runs (default 8).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppHost host = new AppHost();
		try {
			host.launch();
			host.idle(Long.getLong("start.seconds", 8) * 1000);
			View root = host.activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File(System.getProperty("screen", "target/screen.png"));
			try (FileOutputStream stream = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("Screenshot: " + out.getAbsolutePath());
		} finally {
			host.stop();
		}
	}
}
