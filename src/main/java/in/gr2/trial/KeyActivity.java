/*
 * Activates the app with a key code. onClick checks that the entry is not empty and that a
 * connection exists, then getKeyCode posts the code and device id in the background. A reply of
 * "1" or "3" makes getDeviceInfo fetch the key's category id and the full category list, store
 * them with the code in the "keycode" preferences, send the device details through mobileInfo and
 * open MenuActivity. Any other reply shows an error message and shakes the input.
 */
package in.gr2.trial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.gr2.trial.utility.Util;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class KeyActivity extends Util implements View.OnClickListener {
	private TextView txtAlertMsg;
	private ConnectivityManager cm;
	private EditText edtKeyCode;
	private ImageButton btnKeyCodeLogin;
	private String strCode = "";
	/**
	 * Assigned only after a successful reply, so a failed request returns the previous value; on
	 * the first failure that is "", which leads to keycode_error1.
	 */
	private String status_val = "";
	private SharedPreferences.Editor editor;
	private ProgressBar progress;
	/**
	 * These device details go to the server; strScreen stays "" for any density other than the
	 * three that are mapped.
	 */
	private String strIMEI = "", strDevice = "", strManufacture = "", strOS = "", strScreen = "" , val = "";
	private String url = "http://www.quizserver.example/tnpsctamil/mobile_api/apixml.php?action=getCode";
	private String keyurl = "http://www.quizserver.example/tnpsctamil/mobile_api/apixml.php?action=getKeyInfo";
	private String mobileurl = "http://www.quizserver.example/tnpsctamil/mobile_api/apixml.php?action=putMobileInfo";
	private String allcategory = "http://www.quizserver.example/tnpsctamil/mobile_api/apixml.php?action=getAllCategory";
	/**
	 * KEYCODE names the preferences file; getDeviceInfo fills keycatid and categories.
	 */
	private String KEYCODE = "keycode",keycatid = "",categories = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.key);
		
		cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		editor = getApplicationContext().getSharedPreferences(KEYCODE,MODE_PRIVATE).edit();

		txtAlertMsg = (TextView) findViewById(R.id.txt_AckMsg);
		edtKeyCode = (EditText) findViewById(R.id.edt_KeyCode);
		progress = (ProgressBar) findViewById(R.id.progress);
		btnKeyCodeLogin = (ImageButton) findViewById(R.id.btn_KeyCodeLogin);
		btnKeyCodeLogin.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screen = dm.densityDpi;
		// Maps density buckets to labels: low to QVGA, medium to HVGA and high to WVGA.
		switch (screen) {
		case DisplayMetrics.DENSITY_LOW:
			strScreen = "QVGA";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			strScreen = "HVGA";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			strScreen = "WVGA";
			break;
		}
		
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
			// getDeviceId can throw without the phone permission, and a null result throws on
			// toString; both cases land in the catch.
			strIMEI = telephonyManager.getDeviceId().toString();
		} catch (Exception e) {
			// Fall back to the Android id when the device id is unavailable
			strIMEI = Settings.Secure.getString(getBaseContext()
					.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}

	
	}

	public void onClick(View v) {
		strCode = edtKeyCode.getText().toString();
		// An empty entry only shows a toast and sends no request.
		if (strCode.equals("")) {
			Toast.makeText(this, R.string.blank_fields, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The network must be active, connected and available; otherwise the inherited
			// showAlert is shown.
			if (cm.getActiveNetworkInfo() != null
					&& cm.getActiveNetworkInfo().isConnected()
					&& cm.getActiveNetworkInfo().isAvailable()) {
				// doInBackground posts to the url field directly, and the argument passed here is
				// the same string.
				new getKeyCode().execute(url);
			} else {
				showAlert(this);
			}
		}
	}

	private void shakeAnimation() {
		edtKeyCode.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loginshake));
	}

	public class getKeyCode extends AsyncTask<String, Void, String> {

		/**
		 * Hides the button while the check runs, so the code cannot be submitted a second time
		 * until onPostExecute restores it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			btnKeyCodeLogin.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}

		protected String doInBackground(String... urls) {
				try {
	                HttpClient httpclient = new DefaultHttpClient();
	                HttpPost httppost = new HttpPost(url);
	                ArrayList<NameValuePair> myList = new ArrayList<NameValuePair>();
	                myList.add(new BasicNameValuePair("keycode", strCode.trim()));
	                myList.add(new BasicNameValuePair("keycode_mobile_imei", strIMEI.trim()));
	                
	                httppost.setEntity(new UrlEncodedFormEntity(myList));
	                HttpResponse responsetext = httpclient.execute(httppost);
	                BasicResponseHandler myHandler = new BasicResponseHandler();
	                // BasicResponseHandler returns the body as a string and throws for status
	                // codes of 300 and above; the catch then leaves status_val unchanged.
	                status_val = myHandler.handleResponse(responsetext);
	            } catch (Exception e) {
	                System.out.print("Exception" + e);
	            }
			return status_val;
		}

		protected void onPostExecute(String status) {
			progress.setVisibility(View.GONE);
			btnKeyCodeLogin.setVisibility(View.VISIBLE);
			// The reply is trimmed before comparison, so a trailing newline still matches; "1" and
			// "3" both proceed, "2" shows keycode_error2, and anything else, "" included, shows
			// keycode_error1.
			if (status.trim().equals("1")) {
				
				getDeviceInfo();
				
			}
			else if(status.trim().equals("3"))
			{
				
				getDeviceInfo();
				
			}
			else if(status.trim().equals("2"))
			{
				txtAlertMsg.setText(R.string.keycode_error2);
				shakeAnimation();
			}
			 else {
				
				txtAlertMsg.setText(R.string.keycode_error1);
				shakeAnimation();
			}

		}

		/**
		 * Makes two independent requests; if either one fails, its field keeps its earlier value,
		 * which is "" at first.
		 */
		private void getDeviceInfo() {
			try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(keyurl);
                ArrayList<NameValuePair> myList = new ArrayList<NameValuePair>();
                myList.add(new BasicNameValuePair("keycode", strCode.trim()));
                
                httppost.setEntity(new UrlEncodedFormEntity(myList));
                HttpResponse responsetext = httpclient.execute(httppost);
                BasicResponseHandler myHandler = new BasicResponseHandler();
                keycatid = myHandler.handleResponse(responsetext);
            } catch (Exception e) {
                System.out.print("Exception" + e);
            }
			try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(allcategory);
                ArrayList<NameValuePair> myList = new ArrayList<NameValuePair>();
                myList.add(new BasicNameValuePair("keycode_mobile_imei", strIMEI.trim()));
                
                httppost.setEntity(new UrlEncodedFormEntity(myList));
                HttpResponse responsetext = httpclient.execute(httppost);
                BasicResponseHandler myHandler = new BasicResponseHandler();
                categories = myHandler.handleResponse(responsetext);
            } catch (Exception e) {
                System.out.print("Exception" + e);
            }
			// keycatid is stored only when it is not blank; "-1" sets download to "0", and any
			// other id, such as "7", sets it to "1".
			if((keycatid != null) && (!keycatid.trim().equals("")))
            {
                editor.putString("keycatid",keycatid);
                if(!keycatid.trim().equals("-1"))
                {
                	 editor.putString("download","1");
                }
                else
                {
                	 editor.putString("download","0");
                }
            }

            // The key code and the category list are written even if the category request failed,
            // in which case categories is stored as ""; a single commit saves all the entries.
            editor.putString("keycode",strCode);

            editor.putString("allcategories",categories);
			editor.commit();
			
			strDevice = Build.DEVICE;
			strManufacture = Build.MANUFACTURER;
			strOS = Build.ID;
			// mobileInfo swallows every exception, so navigation goes ahead whether or not the
			// report succeeded.
			mobileInfo(strCode, strDevice, strManufacture, strOS, strScreen,
					strIMEI);

			Intent intent = new Intent(KeyActivity.this, MenuActivity.class);
			// CLEAR_TOP removes anything above an existing MenuActivity, and finish() removes this
			// screen, so back from the menu does not return to key entry.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);

		}


		/**
		 * Posts the six device fields as a form; the response body is read into val, and any error
		 * is ignored.
		 */
		private void mobileInfo(String strCode, String strDevice,
				String strManufacture, String strOS,String strScreen, String strIMEI) {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("keycode", strCode
						.trim()));
				nameValuePairs.add(new BasicNameValuePair("keycode_device_info",
						strDevice.trim()));

				nameValuePairs.add(new BasicNameValuePair(
						"keycode_manufacture_info", strManufacture.trim()));
				nameValuePairs.add(new BasicNameValuePair("keycode_OS_info",
						strOS.trim()));
				nameValuePairs.add(new BasicNameValuePair(
						"keycode_screen_info", strScreen.trim()));
				nameValuePairs.add(new BasicNameValuePair(
						"keycode_mobile_imei", strIMEI.trim()));
				HttpPost httppost = new HttpPost(mobileurl);
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);

				val = EntityUtils.toString(response.getEntity());
			}

			catch (Exception e) {
			}

		}

	}
}
