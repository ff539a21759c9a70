/*
 * Shows every stored question of the category named by the "catid" extra together with the text
 * and image of its right choice, hiding the user-answer field of the shared row layout. Rows come
 * from an anonymous ArrayAdapter over DBAdapter.getQuestions. The list opens scrolled to
 * "lastquestionindex", or 0 without it.
 */
package in.gr2.trial;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import in.gr2.trial.utility.DBAdapter;
import in.gr2.trial.utility.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** The questions of a downloaded category, each with its right answer. */
public class ReadAnswer extends Util {
	private DBAdapter db_adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.answer);

		try {
			db_adapter = new DBAdapter(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		final ArrayList<HashMap<String, String>> questions = db_adapter.getQuestions(getIntent().getExtras().getString("catid"));
		ListView lv_answers = (ListView) findViewById(R.id.lv_answers);
		lv_answers.setAdapter(new ArrayAdapter<HashMap<String, String>>(this, R.layout.answeritem, questions) {
			@Override
			public View getView(int pos, View convertView, ViewGroup parent) {
				// A fresh row for every position, ignoring convertView, so images that showImage
				// turned VISIBLE never show up on a row without one.
				View row = getLayoutInflater().inflate(R.layout.answeritem, null);
				HashMap<String, String> question = questions.get(pos);
				String answer = question.get("answer");
				TextView tv_question = (TextView) row.findViewById(R.id.tv_question_text);
				TextView tv_answer = (TextView) row.findViewById(R.id.tv_answer_text);
				if(question.get("questionfont").equals("0")) {
					tv_question.setTypeface(tf);
					tv_answer.setTypeface(tf);
				}
				((TextView) row.findViewById(R.id.tv_questionno)).setText(question.get("questionindex") + ".");
				tv_question.setText(question.get("question"));
				// answer holds the right choice's index, so "choice" + answer names its key, e.g.
				// answer "1" reads choice1; an image-only right choice gives null text.
				tv_answer.setText(question.get("choice" + answer));
				showImage((ImageView) row.findViewById(R.id.iv_question_text), question.get("questionimage"));
				showImage((ImageView) row.findViewById(R.id.iv_answer_text), question.get("choice_image" + answer));
				row.findViewById(R.id.tv_useranswer_text).setVisibility(View.GONE);
				return row;
			}
		});
		lv_answers.setSelection(getIntent().getIntExtra("lastquestionindex", 0));
	}

	private void showImage(ImageView iv, String image) {
		// null covers an absent image key and "" an empty one; either leaves the view as the
		// layout inflated it.
		if(image != null && !image.equals("")) {
			iv.setImageBitmap(BitmapFactory.decodeFile(folderPath + "/" + image));
			iv.setVisibility(View.VISIBLE);
		}
	}

	/** The category list finished itself when it opened this screen. */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, CategoryActivity.class));
		finish();
	}
}
