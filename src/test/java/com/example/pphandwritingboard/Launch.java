/*
 * Finds the launcher intent through the package manager and builds the named activity under
 * Robolectric with that intent. It then draws the activity's decor view into an ARGB_8888 bitmap,
 * writes it as a PNG, and prints the activity's class and the file's absolute path.
 */
package com.example.pphandwritingboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (mvn test -Dtest=Launch): launches the package's launcher
 * activity as a phone's launcher would and saves a picture of its screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class Launch {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is looked up from the intent's component, so the test follows whichever
		// activity the manifest marks as the launcher; asSubclass throws if that class is not an
		// Activity.
		Class<? extends Activity> board = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(board, intent).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The decor view has its size only after setup's layout pass; a zero width or height would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The relative path resolves against the working directory, and FileOutputStream throws if
		// target/ does not exist there.
		File file = new File("target/launch.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + "; screen saved to " + file.getAbsolutePath());
	}
}
