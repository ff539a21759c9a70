/*
 * Keeps everything in quiz.db at version 1, across three tables. The questions table holds one row
 * for each question, tagged with its catid and with one TEXT column for each COLUMNS entry. The
 * categoryinfo table holds one info row for each catid, and the reports table gains a row for
 * every finished test. A question map round-trips: insertQuestion writes every COLUMNS key, null
 * when absent, and getQuestions reads the rows in insert order and leaves the nulls out, so absent
 * keys stay absent. syncQuestion is meant to run before a category's questions are inserted again.
 */
package in.gr2.trial.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The downloaded questions (one row a question, one column a key of the question's map), each
 * category's info text and the reports of finished tests.
 */
public class DBAdapter extends SQLiteOpenHelper {
	/**
	 * The order matters: onCreate builds the columns from it and getQuestions reads cursor column
	 * i as COLUMNS[i].
	 */
	private static final String[] COLUMNS = {"questionid", "question", "questionfont", "questionimage",
		"questionlimit", "root_category", "questionindex", "answer", "choice0", "choice1", "choice2",
		"choice3", "choice4", "choice_image0", "choice_image1", "choice_image2", "choice_image3", "choice_image4"};

	public DBAdapter(Context context) throws IOException {
		super(context, "quiz.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// join puts " TEXT, " between the names, e.g. "questionid TEXT, question TEXT, …", and the
		// trailing " TEXT" types the last column, choice_image4.
		db.execSQL("CREATE TABLE questions (catid TEXT, " + TextUtils.join(" TEXT, ", COLUMNS) + " TEXT)");
		db.execSQL("CREATE TABLE categoryinfo (catid TEXT PRIMARY KEY, info TEXT)");
		db.execSQL("CREATE TABLE reports (catname TEXT, rootcat TEXT, date TEXT, time TEXT, score INTEGER, total INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean checkQuestion(String catid) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "questions", "catid = ?", new String[] {catid}) > 0;
	}

	public void insertQuestion(String catid, ArrayList<HashMap<String, String>> questions) {
		SQLiteDatabase db = getWritableDatabase();
		for(HashMap<String, String> question : questions) {
			ContentValues values = new ContentValues();
			values.put("catid", catid);
			for(String column : COLUMNS) {
				// A key missing from the map puts null, stored as SQL NULL, which getQuestions
				// drops again.
				values.put(column, question.get(column));
			}
			db.insert("questions", null, values);
		}
	}

	/** The category's questions in the order they were downloaded; a blank choice has no key. */
	public ArrayList<HashMap<String, String>> getQuestions(String catid) {
		ArrayList<HashMap<String, String>> questions = new ArrayList<HashMap<String, String>>();
		// rowid order is insert order, which is the order the questions were downloaded.
		Cursor c = getReadableDatabase().query("questions", COLUMNS, "catid = ?", new String[] {catid}, null, null, "rowid");
		while(c.moveToNext()) {
			HashMap<String, String> question = new HashMap<String, String>();
			for(int i=0; i<COLUMNS.length; i++) {
				if(!c.isNull(i)) {
					question.put(COLUMNS[i], c.getString(i));
				}
			}
			questions.add(question);
		}
		c.close();
		return questions;
	}

	/** Drops the category's questions before they are downloaded again. */
	public void syncQuestion(String catid) {
		getWritableDatabase().delete("questions", "catid = ?", new String[] {catid});
	}

	public void insertCategoryInfo(ArrayList<HashMap<String, String>> infos) {
		SQLiteDatabase db = getWritableDatabase();
		for(HashMap<String, String> info : infos) {
			ContentValues values = new ContentValues();
			values.put("catid", info.get("catid"));
			values.put("info", info.get("catinfo"));
			// replace first deletes any row with the same catid primary key, so each category
			// keeps only its latest info.
			db.replace("categoryinfo", null, values);
		}
	}

	public String viewCategoryInfo(String catid) {
		Cursor c = getReadableDatabase().rawQuery("SELECT info FROM categoryinfo WHERE catid = ?", new String[] {catid});
		// An unknown catid gives "".
		String info = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return info;
	}

	public void insertReport(String catname, String rootcat, String date, String time, int score, int total) {
		// The values are bound as arguments rather than pasted into the SQL text, so quotes in the
		// names are stored as typed.
		getWritableDatabase().execSQL("INSERT INTO reports (catname, rootcat, date, time, score, total) VALUES (?, ?, ?, ?, ?, ?)",
				new Object[] {catname, rootcat, date, time, score, total});
	}

	/** date, time, score and total of the category's finished tests, newest first. */
	public Cursor getReports(String catname, String rootcat) {
		// The caller must close the returned cursor; rowid DESC puts the latest insert first.
		return getReadableDatabase().rawQuery("SELECT date, time, score, total FROM reports WHERE catname = ? AND rootcat = ? ORDER BY rowid DESC",
				new String[] {catname, rootcat});
	}
}
