/*
 * Drives a World Capitals quiz through the screens the way a user would, using the QuizTestSupport
 * helpers. It checks the question screen, the saved report, resuming an unfinished test and the
 * coloured review. Each test downloads the category first and then accepts the offered test.
 * QuestionActivity.arr_useranswer is static, so answers given before leaving a test are still
 * there once it resumes.
 */
package in.gr2.trial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import in.gr2.trial.utility.DBAdapter;
import in.gr2.trial.utility.Session;

import org.junit.Test;
import org.robolectric.Robolectric;

public class QuestionActivityTest extends QuizTestSupport {

	@Test
	public void aTestIsTakenScoredAndReported() throws Exception {
		CategoryActivity list = downloadCapitals();
		QuestionActivity test = takeCapitalsTest(list);
		assertEquals("What is the capital of France?", text(test, R.id.tv_question));
		assertEquals(4, ((LinearLayout) test.findViewById(R.id.ll_choices)).getChildCount());
		answer(test, "Paris");
		// China is wrong for the second question, whose right answer is Japan, so only Paris
		// scores.
		answer(test, "China");
		answer(test, "Skip");

		// The third answer ends the test and starts AnswerActivity; the report is read only after
		// that screen is built.
		next(test, AnswerActivity.class);
		Cursor reports = new DBAdapter(test).getReports("World Capitals", "General Knowledge");
		reports.moveToFirst();
		// Columns 2 and 3 of the report row hold one right answer (Paris) out of three questions.
		assertEquals(1, reports.getInt(2));
		assertEquals(3, reports.getInt(3));
	}

	@Test
	public void anUnfinishedTestResumesAndBlocksAnotherCategorysTest() {
		CategoryActivity list = downloadCapitals();
		// Giving only one answer leaves the test unfinished at question 2.
		takeCapitalsTest(list, "Paris");

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_continue).getVisibility());
		click(menu, R.id.btn_continue);
		QuestionActivity resumed = next(menu, QuestionActivity.class);
		assertEquals("Which country has this flag?", text(resumed, R.id.tv_question));
		// The resumed screen keeps the first answer and the point it earned.
		assertEquals("Paris", QuestionActivity.arr_useranswer.get(0).get("useranswer"));
		assertEquals("Question 2 of 3    Score: 1", text(resumed, R.id.tv_qno));

		// Position 2 inside the first top folder is the science list; starting its test while
		// World Capitals is unfinished must raise a dialog instead.
		CategoryActivity science = open(open(categories(), 0), 2);
		click(row(science, 0), R.id.catdownload);
		click(row(science, 0), R.id.taketest);
		assertEquals("Test in progress", dialogTitle());
	}

	@Test
	public void theReviewColoursEachAnswerAndBackClearsTheSession() {
		QuestionActivity test = takeCapitalsTest(downloadCapitals(), "Paris", "China", "Skip");
		AnswerActivity review = next(test, AnswerActivity.class);
		ListView answers = (ListView) review.findViewById(R.id.lv_answers);
		assertEquals(3, answers.getCount());
		// Right answers are green, and wrong and skipped ones red; a skipped question shows Nil as
		// the given answer.
		int[] colours = {Color.rgb(0x33, 0xCC, 0x80), Color.RED, Color.RED};
		String[] given = {"Paris", "China", "Nil"};
		String[] right = {"Paris", "Japan", "Map B"};
		for(int i=0; i<3; i++) {
			View row = answers.getAdapter().getView(i, null, answers);
			TextView useranswer = (TextView) row.findViewById(R.id.tv_useranswer_text);
			assertEquals(given[i], useranswer.getText().toString());
			assertEquals(colours[i], useranswer.getCurrentTextColor());
			assertEquals(right[i], text(row, R.id.tv_answer_text));
		}

		review.onBackPressed();
		assertEquals(CategoryActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		// An empty catid in the quizprefs session means no test is in progress any more.
		assertEquals("", new Session(review, "quizprefs").catid);
	}
}
