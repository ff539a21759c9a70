/*
 * Runs one test over a category's questions. The extras fill the Session, and the session's id
 * list fixes the question order. That order rebuilds question_answer_arr, and any answers already
 * given are replayed into arr_useranswer. showQuestion draws the question at last_qno with up to
 * five choice buttons. onClick scores the choice, records it by index, advances last_qno and
 * commits the session, then either shows the next question or, after the last, stores a report and
 * moves to AnswerActivity. Both lists are public static, so they outlive this activity.
 */
package in.gr2.trial;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.gr2.trial.utility.DBAdapter;
import in.gr2.trial.utility.Session;
import in.gr2.trial.utility.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A test: the category's questions one at a time. Each answer is saved in the Session as it is
 * given, so that a test left unfinished resumes at the next question; the last one stores a report
 * and opens AnswerActivity.
 */
public class QuestionActivity extends Util implements View.OnClickListener {
	/**
	 * Questions in test order, rebuilt in every onCreate from session_val.questionids_list.
	 */
	public static ArrayList<HashMap<String, String>> question_answer_arr = new ArrayList<HashMap<String, String>>();
	/**
	 * One map for each question reached, holding the key "useranswer" with the choice's text or
	 * "Nil"; entry i belongs to question i of question_answer_arr.
	 */
	public static ArrayList<HashMap<String, String>> arr_useranswer = new ArrayList<HashMap<String, String>>();
	private Session session_val;
	private DBAdapter db_adapter;
	private TextView tv_qno, tv_question;
	private ImageView iv_question;
	private LinearLayout ll_choices;

	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.question);

		session_val = new Session(this, getResources().getText(R.string.sharedfilename).toString());
		tv_qno = (TextView) findViewById(R.id.tv_qno);
		tv_question = (TextView) findViewById(R.id.tv_question);
		iv_question = (ImageView) findViewById(R.id.iv_question);
		ll_choices = (LinearLayout) findViewById(R.id.ll_choices);
		findViewById(R.id.btn_skip).setOnClickListener(this);
		try {
			db_adapter = new DBAdapter(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The session is this test's from here on: a resumed one comes back from the extras.
		Bundle extras = getIntent().getExtras();
		// This resets only the fields, so nothing of an earlier test leaks in; the stored
		// preferences keep the old test until the first saveSession in onClick overwrites them.
		session_val.clearSession();
		session_val.catid = extras.getString("catid");
		session_val.catname = extras.getString("catname");
		session_val.catfont = extras.getString("catfont");
		// The "rootcat" extra wins, then "question_header", then "".
		session_val.question_header = extras.getString("rootcat", extras.getString("question_header", ""));
		if(extras.getBoolean("restoresession")) {
			session_val.last_qno = extras.getInt("lastquestionindex");
			// getSerializable returns a plain Serializable, hence the unchecked casts, which the
			// annotation on onCreate silences; the extras must hold the HashMap and ArrayList of a
			// saved session.
			session_val.hmap = (HashMap<String, String>) extras.getSerializable("answered_arr");
			session_val.questionids_list = (ArrayList<String>) extras.getSerializable("questionids_list");
			session_val.num_correct = extras.getInt("correct_answer");
		}
		((TextView) findViewById(R.id.tv_header)).setText(session_val.question_header);

		ArrayList<HashMap<String, String>> questions = db_adapter.getQuestions(session_val.catid);
		// A new test takes the ids in the database's download order, while a resumed one keeps its
		// stored order so that answers by index still match their questions.
		if(session_val.questionids_list.isEmpty()) {
			for(HashMap<String, String> question : questions) {
				session_val.questionids_list.add(question.get("questionid"));
			}
		}
		question_answer_arr = new ArrayList<HashMap<String, String>>();
		// An id with no matching question adds nothing, so total counts only the questions found.
		for(String id : session_val.questionids_list) {
			for(HashMap<String, String> question : questions) {
				if(question.get("questionid").equals(id)) {
					question_answer_arr.add(question);
				}
			}
		}
		session_val.total = question_answer_arr.size();
		arr_useranswer = new ArrayList<HashMap<String, String>>();
		// Replays the hmap keys "0" to last_qno-1 so that arr_useranswer lines up with the
		// questions; e.g. last_qno 2 replays keys "0" and "1".
		for(int i=0; i<session_val.last_qno; i++) {
			addUserAnswer(session_val.hmap.get(String.valueOf(i)));
		}
		// showQuestion reads entry last_qno, so last_qno must be below the number of questions
		// found.
		showQuestion();
	}

	private void showQuestion() {
		HashMap<String, String> question = question_answer_arr.get(session_val.last_qno);
		// A questionfont of "0" selects the app's typeface; null restores the default for the
		// views reused from the previous question.
		Typeface face = question.get("questionfont").equals("0") ? tf : null;
		tv_qno.setText("Question " + (session_val.last_qno + 1) + " of " + session_val.total + "    Score: " + session_val.num_correct);
		tv_question.setTypeface(face);
		tv_question.setText(question.get("question"));
		String image = question.get("questionimage");
		// An empty name means no image; the null bitmap also clears the previous question's
		// picture.
		iv_question.setImageBitmap(image.equals("") ? null : BitmapFactory.decodeFile(folderPath + "/" + image));

		// Blank choices have no key and are left out.
		ll_choices.removeAllViews();
		// Choices 0 to 4 map to the keys choice0..choice4 and choice_image0..choice_image4; a
		// choice with only an image gets a button with null text.
		for(int k=0; k<5; k++) {
			String choice = question.get("choice" + k), choice_image = question.get("choice_image" + k);
			if(choice == null && choice_image == null) {
				continue;
			}
			Button btn_choice = new Button(this);
			btn_choice.setTypeface(face);
			btn_choice.setText(choice);
			if(choice_image != null) {
				btn_choice.setCompoundDrawablesWithIntrinsicBounds(null,
						new BitmapDrawable(getResources(), BitmapFactory.decodeFile(folderPath + "/" + choice_image)), null, null);
			}
			// The tag is the choice index as a string, which onClick compares with the question's
			// "answer"; e.g. tag "2" scores when answer is "2".
			btn_choice.setTag(String.valueOf(k));
			btn_choice.setOnClickListener(this);
			ll_choices.addView(btn_choice);
		}
	}

	/** A choice, or the skip button ("Nil"). */
	public void onClick(View v) {
		String useranswer = "Nil";
		if(v.getId() != R.id.btn_skip) {
			useranswer = ((Button) v).getText().toString();
			if(v.getTag().equals(question_answer_arr.get(session_val.last_qno).get("answer"))) {
				session_val.num_correct++;
			}
		}
		addUserAnswer(useranswer);
		// Keyed by the question index as a string, the keys that onCreate's replay reads back.
		session_val.hmap.put(String.valueOf(session_val.last_qno), useranswer);
		session_val.last_qno++;
		// Committed after every answer, so a test left now resumes with this answer and score
		// included.
		session_val.saveSession();
		if(session_val.last_qno < session_val.total) {
			showQuestion();
			return;
		}
		// The root stored is the header up to its first ":", e.g. "A:B" gives "A"; a header
		// without a colon is stored whole.
		db_adapter.insertReport(session_val.catname, session_val.question_header.split(":")[0], getCurrentDate(), getCurrentTime(),
				session_val.num_correct, session_val.total);
		// The session is left with last_qno equal to total, which MenuActivityTest shows the menu
		// treating as no unfinished test.
		startActivity(new Intent(this, AnswerActivity.class));
		finish();
	}

	private void addUserAnswer(String useranswer) {
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("useranswer", useranswer);
		arr_useranswer.add(answer);
	}
}
