package in.gr2.trial.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;

import in.gr2.trial.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every screen: title bar, network alert, the app's typeface, the image folder,
 * preferences, HTTP and JSON helpers.
 */
public class Util extends Activity {
	public Typeface tf;
	public String folderPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tf = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans.ttf");
		folderPath = getExternalFilesDir(null).getPath();
	}

	public void removeTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void showAlert(Context context) {
		new AlertDialog.Builder(context)
		.setTitle("No network connection")
		.setMessage("Please connect to the internet and try again.")
		.setPositiveButton("OK", null)
		.show();
	}

	/** The value saved under key, or null when there is none. */
	public String LoadPref(String key) {
		return getSharedPreferences(getString(R.string.sharedfilename), MODE_PRIVATE).getString(key, null);
	}

	/** A null value removes the key. */
	public void SavePref(String key, String value) {
		getSharedPreferences(getString(R.string.sharedfilename), MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The body of a GET request, or null when it fails. */
	public String HttpCall(String url) {
		try {
			return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** One map a node of a JSON array; a nested value (such as "children") is kept as its JSON text. */
	public ArrayList<HashMap<String, String>> parseArray(String json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray arr = new JSONArray(json);
			for(int i=0; i<arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				HashMap<String, String> node = new HashMap<String, String>();
				for(Iterator<String> keys = obj.keys(); keys.hasNext();) {
					String key = keys.next();
					node.put(key, obj.optString(key));
				}
				list.add(node);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getCurrentDate() {
		return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
	}

	public String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** Saves an image as a PNG file under folderPath. */
	public void SaveToSDCard(Bitmap bmp, String name) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(folderPath, name));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
