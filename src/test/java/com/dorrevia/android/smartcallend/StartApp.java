/*
 * Launches the app's launcher activity under Robolectric, prints its preference tree and saves a
 * PNG of the screen. The phone providers are registered first. The launch intent then supplies the
 * activity class, which is built through setup(). The preference screen is printed with nested
 * groups indented, and the decor view is drawn into a bitmap.
 */
package com.dorrevia.android.smartcallend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import phone.PhoneProviders;

/**
 * Starts the app as the launcher does (mvn -q test -Dtest=StartApp): prints the main screen's
 * entries and writes target/screens/main.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The providers are registered before the activity is built, so any query the app makes on
		// start has tables to read.
		PhoneProviders.register();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The main class comes from the package's launch intent rather than a fixed name.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		System.out.println(activity.getTitle());
		print(((PreferenceActivity) activity).getPreferenceScreen(), "");

		View screen = activity.getWindow().getDecorView();
		// The bitmap uses the decor view's laid-out size, which is known only after setup() has
		// run.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screens/main.png");
		// mkdirs creates target/screens when it is missing, so the stream can open the file.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getPath());
	}

	private static void print(PreferenceGroup group, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			System.out.println(indent + pref.getTitle() + (pref.getSummary() == null ? "" : "  (" + pref.getSummary() + ")"));
			if (pref instanceof PreferenceGroup) {
				// Nested groups are printed by recursion, each level indented four more spaces.
				print((PreferenceGroup) pref, indent + "    ");
			}
		}
	}
}
