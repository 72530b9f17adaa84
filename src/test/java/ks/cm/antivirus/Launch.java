/*
 * After the launch, the test idles the main looper so that posted work runs. It then prints the
 * class of the screen that is shown and every visible non-empty text in its view tree. Finally it
 * draws the decor view into target/screen.png and prints the file's absolute path.
 */
package ks.cm.antivirus;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import ks.cm.antivirus.main.SplashActivity;
import ks.cm.antivirus.neweng.service.ScanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, doing only the host's part: the application comes from
 * the manifest, the scan service is bound as the system would bind it, the launcher activity runs
 * and the activity it starts is shown. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A bind to ScanService returns the binder of a service that is built and created here, in
		// place of a system bind.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class),
				Robolectric.buildService(ScanService.class).create().get().onBind(null));
		Activity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		// The splash activity must have started the next screen. Its class name is loaded by
		// reflection so that any Activity subclass can be built with that same intent.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().visible().get();
		// Runs the tasks posted during setup, so the view tree is final before it is printed and
		// drawn.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("Screen: " + main.getClass().getName());
		View root = main.getWindow().getDecorView();
		printTexts(root);
		// Native graphics mode makes root.draw produce real pixels. The bitmap takes the decor
		// view's current size, which must be non-zero or createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE skips its whole subtree, so only text a user could see gets
		// printed.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
