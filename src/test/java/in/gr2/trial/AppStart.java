/*
 * Runs as a JUnit method under Robolectric. It starts QuizServer, resolves the launcher activity
 * from the package manager's launch intent and builds it through setup(). It then prints a
 * depth-first walk of the first screen's view tree.
 */
package in.gr2.trial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quizserver.QuizServer;

/**
 * The start command (README): starts the server stand-in, launches the manifest's launcher activity
 * in the app's host, Robolectric, and prints what its first screen shows. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		QuizServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name is read from the manifest at run time; asSubclass throws at once if that
		// class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Started " + launcher.getSimpleName() + "; the screen shows:");
		print(screen.getWindow().getDecorView());
	}

	/**
	 * A non-visible view prunes its whole subtree. TextViews, Buttons included, print their text,
	 * and ImageViews print their content description under the label "button".
	 */
	private static void print(View view) {
		if(view.getVisibility() != View.VISIBLE) {
			return;
		}
		if(view instanceof TextView) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if(view instanceof ImageView) {
			System.out.println("  button: " + view.getContentDescription());
		}
		// instanceof is tested before the cast on every pass, so a leaf view ends the loop without
		// being cast.
		for(int i=0; view instanceof ViewGroup && i<((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
