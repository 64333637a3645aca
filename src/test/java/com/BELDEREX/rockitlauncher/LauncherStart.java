package com.BELDEREX.rockitlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher under Robolectric as the home screen and saves what the screen
 * shows to target/screen-home.png (and target/screen-help.png when the help tour opens). Run it
 * with: mvn -B test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
	@Test
	public void start() throws Exception {
		LauncherHost.contacts();
		MainActivity activity = LauncherHost.start().get();
		save(activity, "screen-home.png");
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null
				&& next.getComponent().getClassName().equals(HelpActivity.class.getName())) {
			save(Robolectric.buildActivity(HelpActivity.class, next).setup().get(),
					"screen-help.png");
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen is in " + file.getAbsolutePath());
	}
}
