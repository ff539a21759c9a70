package in.gr2.trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import quizserver.QuizServer;

/** Starts the server stand-in and drives the screens the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestSupport {

	@BeforeClass
	public static void startServer() throws IOException {
		QuizServer.start();
	}

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		storage(100000);
	}

	/** Registers the device's free blocks (the host's part). */
	static void storage(int blocks) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the screen that the given one started last, which must be of the given type. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	static CategoryActivity categories() {
		CategoryActivity list = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		idle();
		return list;
	}

	static ListView list(CategoryActivity list) {
		return (ListView) list.findViewById(R.id.lv_bookmarks);
	}

	/** Opens the folder at pos. */
	static CategoryActivity open(CategoryActivity list, int pos) {
		list(list).performItemClick(null, pos, 0);
		return next(list, CategoryActivity.class);
	}

	/** The row at pos as the list's adapter makes it now. */
	static View row(CategoryActivity list, int pos) {
		return list(list).getAdapter().getView(pos, null, list(list));
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Downloads World Capitals, the first category of General Knowledge; returns that list. */
	static CategoryActivity downloadCapitals() {
		CategoryActivity list = open(categories(), 0);
		click(row(list, 0), R.id.catdownload);
		return list;
	}

	/** Takes the test offered once World Capitals is downloaded, giving the answers listed. */
	static QuestionActivity takeCapitalsTest(CategoryActivity list, String... choices) {
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		QuestionActivity test = next(list, QuestionActivity.class);
		for(String choice : choices) {
			answer(test, choice);
		}
		return test;
	}

	/** Picks the choice with the given text, or "Skip". */
	static void answer(QuestionActivity test, String choice) {
		if(choice.equals("Skip")) {
			click(test, R.id.btn_skip);
			return;
		}
		LinearLayout choices = (LinearLayout) test.findViewById(R.id.ll_choices);
		for(int i=0; i<choices.getChildCount(); i++) {
			if(((Button) choices.getChildAt(i)).getText().toString().equals(choice)) {
				choices.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no choice " + choice);
	}
}
