package in.gr2.trial.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The test in progress, kept in the given preferences file: its category, how many questions were
 * reached (last_qno) of how many (total), the answers given by question index (hmap), the question
 * ids in test order, the score and the header. catid is "" when there is none.
 */
public class Session {
	public SharedPreferences.Editor editor;
	public String catid, catname, catfont, question_header;
	public int last_qno, total, num_correct;
	public HashMap<String, String> hmap = new HashMap<String, String>();
	public ArrayList<String> questionids_list = new ArrayList<String>();

	public Session(Context context, String filename) {
		SharedPreferences pref = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		editor = pref.edit();
		catid = pref.getString("catid", "");
		catname = pref.getString("catname", "");
		catfont = pref.getString("catfont", "");
		question_header = pref.getString("question_header", "");
		last_qno = pref.getInt("last_qno", 0);
		total = pref.getInt("total", 0);
		num_correct = pref.getInt("num_correct", 0);
		try {
			JSONObject answers = new JSONObject(pref.getString("hmap", "{}"));
			for(Iterator<String> keys = answers.keys(); keys.hasNext();) {
				String key = keys.next();
				hmap.put(key, answers.getString(key));
			}
			JSONArray ids = new JSONArray(pref.getString("questionids_list", "[]"));
			for(int i=0; i<ids.length(); i++) {
				questionids_list.add(ids.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void saveSession() {
		editor.putString("catid", catid)
		.putString("catname", catname)
		.putString("catfont", catfont)
		.putString("question_header", question_header)
		.putInt("last_qno", last_qno)
		.putInt("total", total)
		.putInt("num_correct", num_correct)
		.putString("hmap", new JSONObject(hmap).toString())
		.putString("questionids_list", new JSONArray(questionids_list).toString())
		.commit();
	}

	public void clearSession() {
		catid = "";
		catname = "";
		catfont = "";
		question_header = "";
		last_qno = 0;
		total = 0;
		num_correct = 0;
		hmap = new HashMap<String, String>();
		questionids_list = new ArrayList<String>();
	}
}
