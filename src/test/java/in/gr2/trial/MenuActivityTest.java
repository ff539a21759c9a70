/*
 * Tests MenuActivity under Robolectric. The continue button follows the session stored in the
 * "quizprefs" file. Back asks before leaving, and the about button opens the about text.
 */
package in.gr2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import in.gr2.trial.utility.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MenuActivityTest extends QuizTestSupport {

	/**
	 * Each call builds a new Session on the same file, so it reads whatever saveSession last
	 * committed.
	 */
	private Session session() {
		return new Session(RuntimeEnvironment.getApplication(), "quizprefs");
	}

	private int continueVisibility() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get().findViewById(R.id.btn_continue).getVisibility();
	}

	@Test
	public void continueIsShownOnlyWhileATestIsUnfinished() {
		assertEquals(View.GONE, continueVisibility());

		Session session = session();
		session.catid = "11";
		session.total = 3;
		session.last_qno = 1;
		session.saveSession();
		// A catid with last_qno 1 of total 3 is a test in progress, so continue shows.
		assertEquals(View.VISIBLE, continueVisibility());

		// last_qno reaching total ends the test: continue hides, and a fresh Session reading catid
		// as "" shows the menu has also cleared the stored session.
		session.last_qno = 3;
		session.saveSession();
		assertEquals(View.GONE, continueVisibility());
		assertEquals("", session().catid);
	}

	@Test
	public void backAsksBeforeLeaving() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.onBackPressed();
		assertEquals("Leave application?", dialogTitle());
		// NO must leave the menu running, while YES must finish it.
		dialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void aboutShowsTheAboutText() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		click(menu, R.id.btn_about);
		AboutActivity about = next(menu, AboutActivity.class);
		assertEquals(about.getString(R.string.about_text), text(about, R.id.tv_about));
	}
}
