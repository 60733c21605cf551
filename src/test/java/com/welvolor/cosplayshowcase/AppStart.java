/*
 * Runs under Robolectric. It resolves the launcher activity through the package manager, starts
 * it, and lets the main looper run five seconds of posted work. It then starts the activity that
 * the first one requested and draws that window's decor view into a bitmap. The first activity
 * must request another within those five seconds, or next is null and the test fails.
 */
package com.welvolor.cosplayshowcase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would: the launcher activity from the manifest, its hand-over to the
 * main screen, and a PNG of the main screen's window in target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity opening = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// idleFor advances Robolectric's clock, so runnables posted with delays up to five seconds
		// run without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(opening).getNextStartedActivity();
		System.out.println("opening " + opening.getClass().getSimpleName() + " started " + next.getComponent().getClassName() + ", finished " + opening.isFinishing());
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View root = main.getWindow().getDecorView();
		// The decor view must already be laid out by setup and idling, since createBitmap throws
		// on a zero width or height.
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen saved to target/main.png");
	}
}
