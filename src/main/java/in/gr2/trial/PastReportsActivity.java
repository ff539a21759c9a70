/*
 * Lists the finished tests of one category. The category name and whether to draw it in the app's
 * typeface come from the intent extras. Its reports are read through DBAdapter.getReports by name
 * and root category and joined into one text block, with a fallback sentence when there are none.
 */
package in.gr2.trial;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import in.gr2.trial.utility.DBAdapter;
import in.gr2.trial.utility.Util;

import java.io.IOException;

/** Date, time and score of each finished test of a category, newest first. */
public class PastReportsActivity extends Util {
	private DBAdapter db_adapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.pastreports);

		Bundle extras = getIntent().getExtras();
		TextView tv_catname = (TextView) findViewById(R.id.tv_catname);
		if(extras.getString("catfont").equals("0")) {
			tv_catname.setTypeface(tf);
		}
		tv_catname.setText(extras.getString("catname"));
		try {
			db_adapter = new DBAdapter(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		String reports = "";
		// The rootcat extra must equal the root stored with each report, which QuestionActivity
		// takes from the header's text before its first colon.
		Cursor c = db_adapter.getReports(extras.getString("catname"), extras.getString("rootcat"));
		while(c.moveToNext()) {
			// One line a report, in the date and time formats of Util's getCurrentDate and
			// getCurrentTime, then the score over the total, e.g. "Score: 2 / 3".
			reports += c.getString(0) + " " + c.getString(1) + "    Score: " + c.getInt(2) + " / " + c.getInt(3) + "\n";
		}
		c.close();
		((TextView) findViewById(R.id.tv_reports)).setText(reports.equals("") ? "No test of this category has been finished yet." : reports);
	}
}
