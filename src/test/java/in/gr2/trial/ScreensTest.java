/*
 * Checks the screens reached from a category row and the key code screen, driving them through the
 * QuizTestSupport helpers against the local quiz server. The reports test depends on order: two
 * tests are finished before the report list is read, and the newest one is listed first. The key
 * code test ends by taking the network away.
 */
package in.gr2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import in.gr2.trial.utility.DBAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Read answers, past reports and the key code screen. */
public class ScreensTest extends QuizTestSupport {

	@Test
	public void readAnswerShowsEachQuestionsRightChoice() {
		CategoryActivity list = downloadCapitals();
		// The right answers can be read straight after download, without taking a test.
		click(row(list, 0), R.id.btnForViewAnswer);
		ReadAnswer read = next(list, ReadAnswer.class);
		ListView answers = (ListView) read.findViewById(R.id.lv_answers);
		String[] right = {"Paris", "Japan", "Map B"};
		assertEquals(3, answers.getCount());
		for(int i=0; i<3; i++) {
			assertEquals(right[i], text(answers.getAdapter().getView(i, null, answers), R.id.tv_answer_text));
		}
	}

	@Test
	public void pastReportsListEachFinishedTest() throws Exception {
		CategoryActivity list = downloadCapitals();
		takeCapitalsTest(list, "Paris", "China", "Skip");
		// This second run gets all three right, so its report says 3 / 3.
		takeCapitalsTest(list, "Paris", "Japan", "Map B");

		click(row(list, 0), R.id.btnForViewPastReports);
		String[] reports = text(next(list, PastReportsActivity.class), R.id.tv_reports).split("\n");
		assertEquals(2, reports.length);
		// The latest finished test comes first in the list.
		assertTrue(reports[0].endsWith("Score: 3 / 3"));
		assertTrue(reports[1].endsWith("Score: 1 / 3"));

		// Current Affairs, a category of the top list, once it has questions
		CategoryActivity top = categories();
		// A single empty question is stored for category id 3, so that category has questions but
		// no finished test.
		new DBAdapter(top).insertQuestion("3", new ArrayList<HashMap<String, String>>(Arrays.asList(new HashMap<String, String>())));
		click(row(top, 2), R.id.btnForViewPastReports);
		assertEquals("No test of this category has been finished yet.", text(next(top, PastReportsActivity.class), R.id.tv_reports));
	}

	@Test
	public void everyKeyCodeIsRefused() {
		// the device's id, which the key code is sent with
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e81b04d17");
		KeyActivity key = Robolectric.buildActivity(KeyActivity.class).setup().get();
		click(key, R.id.btn_KeyCodeLogin);
		// Pressing login with the field empty only shows a toast and sends nothing.
		assertEquals(key.getString(R.string.blank_fields), ShadowToast.getTextOfLatestToast());

		for(String code : new String[] {"ABCD-1234", "full-version"}) {
			((EditText) key.findViewById(R.id.edt_KeyCode)).setText(code);
			click(key, R.id.btn_KeyCodeLogin);
			assertEquals(key.getString(R.string.keycode_error1), text(key, R.id.txt_AckMsg));
			assertNull(shadowOf(key).getNextStartedActivity());
			// Running the task's background step directly returns the server's reply, "0", which
			// is a refusal for every code.
			assertEquals("0", key.new getKeyCode().doInBackground());
		}

		// With no active network, the login press shows a dialog instead of contacting the server.
		shadowOf((ConnectivityManager) key.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(key, R.id.btn_KeyCodeLogin);
		assertEquals("No network connection", dialogTitle());
	}
}
