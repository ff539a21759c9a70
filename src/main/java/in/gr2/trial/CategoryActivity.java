/*
 * Shows a quiz category tree one level at a time, and lets a leaf category's questions be
 * downloaded, then taken as a test or read as answers. Each level is a new instance of this
 * activity that finishes the one before it. A level is launched with the extras text, children,
 * parenttext and parentchild. With no extras it shows the top list, taken from the cached
 * category_response preference or downloaded with DownloadCategories. CategoryAdapter builds each
 * row and starts DownloadQuestions, which checks free space, fetches the questions, saves their
 * images and stores them through DBAdapter. Levels share state through preferences: the
 * "::"-joined categoryroot breadcrumb, rootfont and subrootfont, one "parent$children" link per
 * visited folder, and the resumable test held by Session.
 */
package in.gr2.trial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.gr2.trial.utility.DBAdapter;
import in.gr2.trial.utility.Session;
import in.gr2.trial.utility.Util;
import in.gr2.trial.utility.displayDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Util, which supplies the preference helpers LoadPref and SavePref, the typeface tf,
 * HttpCall, parseArray, showAlert and the date helpers used throughout.
 */
public class CategoryActivity extends Util {
	private ListView lv_bookmarks;
	private TextView tv_datetime, tv_title;
	/**
	 * Holds the parsed questions of the category being downloaded. DownloadQuestions clears it
	 * before refilling it and then hands it to insertQuestion.
	 */
	private ArrayList<HashMap<String, String>> questionarr = new ArrayList<HashMap<String,String>>();
	public Button btn_parent, btn_sync;
	/**
	 * questionurl ends in "cat_id=", so a category id is appended to form the request, for example
	 * "...&cat_id=12".
	 */
	private String url = "http://www.quizdata.example/tnpsctamil/mobile_api/categoryapi_freeapp.php", questionurl ="http://www.quizdata.example/tnpsctamil/mobile_api/questionapi.php?action=getQuestionByCategoryLimit&cat_id=",filesizeurl="http://www.quizdata.example/tnpsctamil/mobile_api/filesize.php";
	/**
	 * Holds the rows shown at this level. The click listener and the row buttons index it by list
	 * position, so it must be the same list the adapter shows; each place that sets an adapter
	 * assigns it first.
	 */
	private ArrayList<HashMap<String, String>> arrCategoryList = new ArrayList<HashMap<String, String>>(); 
	/**
	 * Gains one catid/catinfo entry each time getView builds a non-folder row.
	 * DownloadQuestions.onPostExecute passes the whole list to insertCategoryInfo.
	 */
	private ArrayList<HashMap<String, String>> bmInfoArray = new ArrayList<HashMap<String, String>>();
	private HashMap<String, String> hmap;
	/**
	 * text is the label of the folder shown here, and is "" at the top level; children is the
	 * serialized child list that parseArray turns into rows.
	 */
	private String text = "", children ="";
	/**
	 * The folder one level up and its serialized children. The parent button uses them to rebuild
	 * that level.
	 */
	private String parenttext = null, parentchild ="";
	private ProgressBar pb_loader;
    private Intent i;
	private SharedPreferences.Editor cateditor;
	private SharedPreferences pref_cat;
	private String filename = null;
	private Session session_val;
	/**
	 * Set from the "iscalled" extra. Only the parent button sends it, with "parent". While it is
	 * non-null, tapping a folder does not extend the categoryroot breadcrumb, because going back
	 * up would otherwise add the same names again.
	 */
	private String str_call=null;
	public String data, cat_data; 
	/**
	 * Each holds "0" or "1" as read from preferences. "0" selects the custom typeface tf and "1"
	 * the default typeface.
	 */
	private String rootFont = "", subRootFont ="";
	private displayDialog dialog;
	private String chkallcategories;
	public String catID;
	private DBAdapter db_adapter;
	private ConnectivityManager cm;
	InterstitialAd mInterstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		removeTitleBar();
		setContentView(R.layout.category);
		
		// The same preference file name is used for the editor below and for Session, so Session
		// reads from and clears that same file.
		filename = getResources().getText(R.string.sharedfilename).toString();
		pref_cat = this.getSharedPreferences(filename, MODE_PRIVATE);
		cateditor = pref_cat.edit();	
        session_val = new Session(this, filename);
        
		lv_bookmarks = (ListView)findViewById(R.id.lv_bookmarks);
        
		tv_datetime = (TextView)findViewById(R.id.tv_datetime);
		tv_title = (TextView)findViewById(R.id.tv_title);
		
		btn_parent = (Button) findViewById(R.id.btn_foldername);
		btn_sync = (Button) findViewById(R.id.btn_fetch);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
	    
	    requestNewInterstitial();
	    cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // If the DBAdapter constructor throws IOException, the stack trace is printed and
	    // db_adapter stays null.
	    try {
			db_adapter = new DBAdapter(getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
	    dialog = new displayDialog();
	    // Restores the "Last Synced on" label saved by DownloadCategories.
	    if(LoadPref("syncdate")!=null) {
	    	tv_datetime.setText(LoadPref("syncdate"));
	    }
	    // Extras mean a sub-level is being shown. Syncing only applies to the top list, so the
	    // sync button and date are hidden here.
	    if(getIntent()!=null && getIntent().getExtras()!=null) {
	    	tv_datetime.setVisibility(View.GONE);
	    	btn_sync.setVisibility(View.GONE);
	    	text = getIntent().getExtras().getString("text");
	    	children = getIntent().getExtras().getString("children");
	    	parenttext = getIntent().getExtras().getString("parenttext");
	    	parentchild = getIntent().getExtras().getString("parentchild");
	    	
	    	rootFont = LoadPref("rootfont");
	    	subRootFont = LoadPref("subrootfont");
	    	
    	    if (getIntent().getExtras().containsKey("iscalled")) {
   		    	str_call = getIntent().getExtras().getString("iscalled");
    	    }
	    	    	
	    	// The title is cut to 20 characters plus "...". A 26-character name shows its first 20
	    	// characters and then "...".
	    	String display_title = text;
	    	if(text.length()>0) {
		    	if(text.length() > 20) {
		    		display_title = text.substring(0, 20) +"...";
		    	} 
		    	tv_title.setTypeface(null);
		    	// rootFont picks the title typeface. A non-empty subRootFont, saved when the
		    	// folder was tapped from a sub-level, overrides it and is then cleared so it is
		    	// not reused. The local subRootFont still holds the value for the parent button
		    	// below.
		    	if(rootFont.trim().equals("1")) {
	      	      		      	    	
		    		tv_title.setTypeface(null);
		    		tv_title.setText(display_title);
		    		if (!subRootFont.trim().equals("")) {
	    				if(subRootFont.trim().equals("1")) {
	    					tv_title.setTypeface(null);
	    					tv_title.setText(display_title);
	    				}
	    				if(subRootFont.trim().equals("0")) {
	    					tv_title.setTypeface(tf);
	    					tv_title.setText(display_title);
	    				}
	    				if(subRootFont.trim().equals("")) {
	    					tv_title.setText(display_title);
	    				}
	    				SavePref("subrootfont", "");
	    			} 
		    	}
		    	if(rootFont.trim().equals("0")) {
		    		
		    		tv_title.setTypeface(tf);
		    		tv_title.setText(display_title);
		    		if (!subRootFont.trim().equals("")) {
	    				if(subRootFont.trim().equals("1")) {
	    					tv_title.setTypeface(null);
	    					tv_title.setText(display_title);
	    				}
	    				if(subRootFont.trim().equals("0")) {
	    					tv_title.setTypeface(tf);
	    					tv_title.setText(display_title);
	    				}
	    				if(subRootFont.trim().equals("")) {
	    					tv_title.setText(display_title);
	    				}
	    				SavePref("subrootfont", "");
	    			} 
		    	}
	    	}
	    	
	    	// The parent label is cut to 15 characters and kept as the button's tag. The click
	    	// handler checks the tag only for "Home" and otherwise uses the full parenttext.
	    	String display_parent = parenttext;
	    	try {
		    	// When parenttext is null, this call throws NullPointerException. The catch below
		    	// then skips the rest of this block, including the saved parent link.
		    	if(!parenttext.equals(null)) {
			    	if(parenttext.length()>15) {
			    		display_parent = parenttext.substring(0, 15)+"...";
			    	}
			    	// The custom typeface goes on the parent button only when subRootFont is "0"
			    	// and the parent is not Home.
			    	if(subRootFont.trim().equals("0")) {
			    		if(!parenttext.equals("Home")) {
			    			btn_parent.setTypeface(tf);
			    			btn_parent.setTag(display_parent);
			    		}
			    		else {
			    			btn_parent.setTag(display_parent);
			    		}
			    	}
			    	else {
			    		btn_parent.setTag(display_parent);
			    	}
		    	}
		    	
		    	if(parenttext.equals("") || parenttext.equals(null)) {
		    		SavePref("categoryroot", null);
		    	}
		    	// Saves the parent link under this folder's name so a deeper level can climb back
		    	// through it. On "Maths" (parent Home) it stores Maths → "Home$<top list>". On
		    	// "Algebra" it stores Algebra → "Maths$<Maths children>". Pressing the parent
		    	// button on Algebra then opens Maths with parent Home.
		    	SavePref(text, parenttext + "$"+parentchild);
	    	} catch (NullPointerException e) {
	    		e.printStackTrace();
	    	}
	    	btn_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Home", or no known parent, means go back to the top list. That relaunch
					// carries no extras, so it reads the cached category_response.
					if(btn_parent.getTag() == null || btn_parent.getTag().equals("Home")) {
						Intent i = new Intent(CategoryActivity.this, CategoryActivity.class);
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						finish();
					}
					else {
						Intent i = new Intent(CategoryActivity.this, CategoryActivity.class);
						i.putExtra("text", parenttext);
						i.putExtra("children", parentchild);
						i.putExtra("iscalled", "parent");
						// The saved value is split at the first "$", so the text before it is the
						// grandparent name and everything after it is that grandparent's
						// serialized children.
						String arrvalue = LoadPref(parenttext);
						String root_text, root_children;
						try {
							root_text = arrvalue.substring(0, arrvalue.indexOf("$"));
							root_children = arrvalue.substring(arrvalue.indexOf("$")+1);
							i.putExtra("parenttext", root_text);
							i.putExtra("parentchild", root_children);
						} catch (Exception e) {
						}
						startActivity(i);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						finish();
					}
				}
			});
	    	
	    	// Builds this level's rows from the serialized child list passed by the previous
	    	// level.
	    	arrCategoryList = parseArray(children);
	    	
	    	lv_bookmarks.setAdapter(new CategoryAdapter(this, arrCategoryList));
	    	lv_bookmarks.setOnItemClickListener(mClickListener);
	    } 
	    else {
	    	
	    	// Uses the top list cached by an earlier download without touching the network. The
	    	// breadcrumb is reset because this is the root.
	    	if (LoadPref("category_response") != null) {
	    		btn_parent.setVisibility(View.INVISIBLE);
	    		SavePref("categoryroot", null);
        		
	    		String response = LoadPref("category_response");
	    		ArrayList<HashMap<String, String>> arr = parseArray(response);
	    		arrCategoryList = arr;
	    		lv_bookmarks.setAdapter(new CategoryAdapter(this, arr));
	    		lv_bookmarks.setOnItemClickListener(mClickListener);
	    	} else {
	    		
	    		// A download is attempted only when an active network exists and reports itself
	    		// both connected and available; otherwise showAlert is shown.
	    		if(cm.getActiveNetworkInfo()!=null && 
					cm.getActiveNetworkInfo().isConnected() &&
					cm.getActiveNetworkInfo().isAvailable()) {
	    			SavePref("categoryroot", null);
	    			btn_parent.setVisibility(View.INVISIBLE);
	    			new DownloadCategories().execute(url);
				} else {
					showAlert(CategoryActivity.this);
				}
	    	}
	    }
	    // A manual sync always refetches the top list. DownloadCategories overwrites the cached
	    // category_response with the new response.
	    btn_sync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cm.getActiveNetworkInfo()!=null && 
						cm.getActiveNetworkInfo().isConnected() &&
						cm.getActiveNetworkInfo().isAvailable()) {
					new DownloadCategories().execute(url);
				} else {
					showAlert(CategoryActivity.this);
				}
			}
		});
	}
	
	/**
	 * Loads a new interstitial. The AdListener set in getView calls this again after each ad is
	 * closed, so an ad can be ready for the next download tap.
	 */
	private void requestNewInterstitial() {
	    AdRequest adRequest = new AdRequest.Builder()
	        .addTestDevice("YOUR_DEVICE_HASH")
	        .build();

	    mInterstitialAd.loadAd(adRequest);
	  }
	 	
	/**
	 * Only folder rows respond; taps on leaf rows do nothing, since their buttons handle them. A
	 * folder tap starts a new level for that folder and finishes this one.
	 */
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if(arrCategoryList.get(pos).get("type").equals("folder")) {
				i = new Intent(CategoryActivity.this, CategoryActivity.class);
				i.putExtra("text", arrCategoryList.get(pos).get("text"));
				i.putExtra("children", arrCategoryList.get(pos).get("children"));
				// While moving down, the folder name is added to the breadcrumb. "Maths" becomes
				// "Maths::Algebra". An empty breadcrumb starts with the tapped name, and that
				// top-level item's font becomes rootfont.
				if(str_call==null) {
					String rootcat = LoadPref("categoryroot");
	    			if(rootcat !=null) {
	    				 rootcat += "::"+arrCategoryList.get(pos).get("text");
	    				SavePref("categoryroot", rootcat);
	    			} else {
	    				SavePref("categoryroot", arrCategoryList.get(pos).get("text"));
	    				SavePref("rootfont", arrCategoryList.get(pos).get("font"));
	    				SavePref("subrootfont", "");
	    			}
    				i.putExtra("font", arrCategoryList.get(pos).get("font"));
				}
				// From the top level the new screen's parent is "Home", and its children are the
				// cached top list. From deeper levels the parent is this folder, and the tapped
				// item's font is saved as subrootfont for the next title.
				if(text.equals("")) {
					i.putExtra("parenttext", "Home");
					i.putExtra("parentchild", LoadPref("category_response"));
					i.putExtra("font", arrCategoryList.get(pos).get("font"));
				} else {
					i.putExtra("parenttext", text);
					i.putExtra("parentchild", children);
					SavePref("subrootfont", arrCategoryList.get(pos).get("font"));	
				}
				i.putExtra("font", arrCategoryList.get(pos).get("font"));
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				// Finishing here keeps only one CategoryActivity on the back stack. Going up is
				// done with the parent button rather than Back.
				finish();
			}
		}
	};

	/**
	 * Back leaves the category tree altogether and returns to MenuActivity, clearing activities
	 * above it if it is already on the stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * getItem returns null and getItemId returns 0. Callers work from the list position instead.
	 */
	public class CategoryAdapter extends BaseAdapter {
	    private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, String>> arr_category;
	    
		public CategoryAdapter(Context c, ArrayList<HashMap<String, String>> arr_category) {
	        mContext = c;
	        this.arr_category = arr_category;
	        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }

	    @Override
		public int getCount() {
	        return arr_category.size();
	    }
	    @Override
		public Object getItem(int position) {
	        return null;
	    }

	    @Override
		public long getItemId(int position) {
	        return 0;
	    }

	    @Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
	    	// Each call inflates a new row, so the visibility and listeners set below are applied
	    	// fresh each time a row is shown.
	    	View inflater = mInflater.inflate(R.layout.categoryitem, null);
			final String bm_text = arr_category.get(pos).get("text");
			final String bm_font = arr_category.get(pos).get("font");
			final TextView tv_text = (TextView)inflater.findViewById(R.id.tv_bm_text);
			final Button btn_catdownload = (Button)inflater.findViewById(R.id.catdownload);
			final Button btn_catdelete = (Button) inflater.findViewById(R.id.catdelete);
			final Button btn_catsync = (Button) inflater.findViewById(R.id.catsync);
			final Button btn_catinfo = (Button) inflater.findViewById(R.id.catinfo);
			Button btn_view_reports = (Button) inflater.findViewById(R.id.btnForViewPastReports);
			Button btn_view_Answers = (Button) inflater.findViewById(R.id.btnForViewAnswer);
			final Button tv_test = (Button) inflater.findViewById(R.id.taketest);
			final ProgressBar pb_sync = (ProgressBar) inflater.findViewById(R.id.pbsync);
			final String categoryid = arr_category.get(pos).get("id");
			final String parentcategoryid = arr_category.get(pos).get("parent_id");
			final String categoryname = arr_category.get(pos).get("text");
			final String categoryfont = arr_category.get(pos).get("font");
			final String categoryinfo = arr_category.get(pos).get("info");
			
			// A leaf row records its info for insertCategoryInfo and asks the local database
			// whether its questions are stored. If they are, download, sync and delete are hidden
			// and the test, info, report and answer buttons are shown. Folder rows only hide the
			// download button.
			if(!arrCategoryList.get(pos).get("type").equals("folder")) {
				hmap = new HashMap<String, String>();
				hmap.put("catid", categoryid);
				hmap.put("catinfo", categoryinfo);
				bmInfoArray.add(hmap);
				boolean is_local;
				is_local = db_adapter.checkQuestion(categoryid);
			    	if(is_local) {
			    		btn_catdownload.setVisibility(View.GONE);
			    		btn_catsync.setVisibility(View.GONE);
			    		btn_catinfo.setVisibility(View.VISIBLE);
				    	tv_test.setVisibility(View.VISIBLE);
				    	btn_catdelete.setVisibility(View.GONE);
				    	btn_view_reports.setVisibility(View.VISIBLE);
				    	btn_view_Answers.setVisibility(View.VISIBLE);
				    }
			}
			else {
				btn_catdownload.setVisibility(View.GONE);
			}
			
			// The interstitial is shown if one is loaded, and the download rules are then checked
			// whether or not it appeared.
			btn_catdownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInterstitialAd.isLoaded()) {
				      mInterstitialAd.show();
				    }
					// only the first category can be downloaded in the free version
					if (pos == 0) {
						if(cm.getActiveNetworkInfo()!=null && 
								cm.getActiveNetworkInfo().isConnected() &&
								cm.getActiveNetworkInfo().isAvailable()) {
								btn_catdownload.setVisibility(View.GONE);
								pb_sync.setVisibility(View.VISIBLE);
								// The row's own buttons and progress bar go to the task, so the
								// result updates this row. The action is "download".
								new DownloadQuestions(btn_catdownload,pb_sync,btn_catsync,tv_test, categoryid,categoryname, categoryfont,"download", btn_catdelete, btn_catinfo, parentcategoryid, chkallcategories).execute(categoryid);
			    		} else {
							showAlert(CategoryActivity.this);
						}
					} else {
						dialog.createFullVersionDialog(CategoryActivity.this);
					}
				}
			});
			
			// Setting the listener again for each row replaces the previous one. Every listener
			// does the same reload, so whichever is set last takes effect.
			mInterstitialAd.setAdListener(new AdListener() {
		        @Override
		        public void onAdClosed() {
		          requestNewInterstitial();
		        }
			});
			
	    	// A row font of "0" selects the custom typeface; any other value keeps the default.
	    	if(bm_font.equals("0")) {
	    		tv_text.setTypeface(tf);
	    	}
	    	
	    	// Row labels are cut to 25 characters plus "...". A 30-character name shows 25
	    	// characters and then "...".
	    	String trim_text = bm_text;
	    	if(bm_text.length() > 25) {
	    		
	    		trim_text = bm_text.substring(0, 25) + "...";
	    	} 
	    	
	    	tv_text.setText(trim_text);
	    	
	    	btn_catinfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(CategoryActivity.this, CategoryInfoActivity.class);
					i.putExtra("catid", arrCategoryList.get(pos).get("id"));
					startActivity(i);
				}
	    	});
	    	
	    	btn_view_reports.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String rootcat = LoadPref("categoryroot");
					Log.i("rootcat as category Activity",""+rootcat);
					// Only the root segment is passed on. "Maths::Algebra".split(":") gives
					// ["Maths", "", "Algebra"], and element 0 is "Maths". In the top list the
					// breadcrumb is null and the category is its own root.
					String rootSep = (rootcat != null ? rootcat : bm_text).split(":")[0];
					
					Intent intentToReports = new Intent(CategoryActivity.this, PastReportsActivity.class);
					intentToReports.putExtra("catfont", bm_font);
					intentToReports.putExtra("catname", bm_text);
					intentToReports.putExtra("rootcat",rootSep);
					
					startActivity(intentToReports);
				}
			});

	    	// The breadcrumb preference is extended with this category before launching. If it was
	    	// empty, it becomes just the category name, and the local rootcat stays null for the
	    	// dialog call.
	    	btn_view_Answers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String rootcat = LoadPref("categoryroot");
	    			if(rootcat!=null) {
	    				rootcat += "::"+arrCategoryList.get(pos).get("text");
	    				SavePref("categoryroot", rootcat);
	    			}
	    			else {
	    				SavePref("categoryroot", arrCategoryList.get(pos).get("text"));
	    			}
					Intent i = new Intent(CategoryActivity.this, ReadAnswer.class);
					i.putExtra("catid", arrCategoryList.get(pos).get("id"));
					i.putExtra("catname", arrCategoryList.get(pos).get("text"));
					i.putExtra("catfont", arrCategoryList.get(pos).get("font"));
					i.putExtra("rootcat", LoadPref("categoryroot"));
					
					// A stored session for the same category is resumed by passing its saved
					// question index, answers, question ids and correct count. A session for
					// another category goes to CreateDialog. With no session, the session
					// preferences and fields are cleared and ReadAnswer starts fresh.
					if(session_val.catid!= null && !session_val.catid.equals("")) {
						if(session_val.catid.equals(arrCategoryList.get(pos).get("id"))) {
							i.putExtra("lastquestionindex", session_val.last_qno);
							i.putExtra("answered_arr", session_val.hmap);
							i.putExtra("questionids_list", session_val.questionids_list);
							i.putExtra("correct_answer", session_val.num_correct);
							i.putExtra("restoresession", true);
							startActivity(i);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							finish();
						} else {
							dialog.CreateDialog(CategoryActivity.this, filename, arrCategoryList.get(pos).get("id"), arrCategoryList.get(pos).get("text"), arrCategoryList.get(pos).get("font"), rootcat);
						}
	    			} else {
	    				session_val.editor.clear().commit(); 			
		    		    session_val.clearSession();
	    				startActivity(i);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						finish();
	    			}
				}
			});
			
	    	// Follows the same breadcrumb and session steps as the answers button, but opens
	    	// QuestionActivity.
	    	tv_test.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String rootcat = LoadPref("categoryroot");
	    			if(rootcat!=null) {
	    				rootcat += "::"+arrCategoryList.get(pos).get("text");
	    				SavePref("categoryroot", rootcat);
	    			}
	    			else {
	    				SavePref("categoryroot", arrCategoryList.get(pos).get("text"));
	    			}
					Intent i = new Intent(CategoryActivity.this, QuestionActivity.class);
					i.putExtra("catid", arrCategoryList.get(pos).get("id"));
					i.putExtra("catname", arrCategoryList.get(pos).get("text"));
					i.putExtra("catfont", arrCategoryList.get(pos).get("font"));
					i.putExtra("rootcat", LoadPref("categoryroot"));
					
					if(session_val.catid!= null && !session_val.catid.equals("")) {
						if(session_val.catid.equals(arrCategoryList.get(pos).get("id"))) {
							i.putExtra("lastquestionindex", session_val.last_qno);
							i.putExtra("answered_arr", session_val.hmap);
							i.putExtra("questionids_list", session_val.questionids_list);
							i.putExtra("correct_answer", session_val.num_correct);
							i.putExtra("restoresession", true);
							startActivity(i);
							overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
							finish();
						} else {
							dialog.CreateDialog(CategoryActivity.this, filename, arrCategoryList.get(pos).get("id"), arrCategoryList.get(pos).get("text") , arrCategoryList.get(pos).get("font"), rootcat);
						}
	    			} else {
	    				session_val.editor.clear().commit(); 			
		    		    session_val.clearSession();
	    				startActivity(i);
						overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
						finish();
	    			}
				}
			});
	    	
	        return inflater;
	    }

	}
	
	 /**
	  * Fetches the top-level category list. The progress bar replaces the sync button while the
	  * task runs.
	  */
	 public class DownloadCategories extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

	    	@Override
			protected void onPreExecute() {
	    		super.onPreExecute();
	    		btn_sync.setVisibility(View.GONE);
	    		pb_loader.setVisibility(View.VISIBLE);
	    		tv_datetime.setText("Downloading Category List..");
			}

	    	@Override
			protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
				String url = params[0];
				String response;
				ArrayList<HashMap<String, String>> arrlist = new ArrayList<HashMap<String, String>>();
				response = HttpCall(url);
				
				// The raw response is cached before parsing, so it is stored even when parsing
				// then fails. A parse exception is swallowed and an empty list is returned.
				SavePref("category_response", response);
				
				try {
					arrlist = parseArray(response);
				} catch (Exception e) {
				} 
				return arrlist;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> arr) {
				// Both the shown list and the adapter get the new list, which keeps position
				// lookups in the click listener aligned with the rows.
				arrCategoryList = arr;
				pb_loader.setVisibility(View.GONE);
				btn_sync.setVisibility(View.VISIBLE);
				SavePref("syncdate", "Last Synced on:  "+getCurrentDate()+" "+getCurrentTime());
				tv_datetime.setText("Last Synced on:  "+getCurrentDate()+" "+getCurrentTime());
				
				lv_bookmarks.setAdapter(new CategoryAdapter(CategoryActivity.this, arr));
				lv_bookmarks.setOnItemClickListener(mClickListener);
			}

		}
		
		/**
		 * The result codes are -2 for too little free space, -1 for an unsupported action, and
		 * otherwise the number of questions stored, where 0 means none.
		 */
		public class DownloadQuestions extends AsyncTask<String, String, Integer> {
			/**
			 * btn_sync here is the row's sync button and hides the activity field of the same name
			 * inside this class.
			 */
			Button btn_download,btn_sync,btn_delete, btn_test, btn_info;
			ProgressBar pb_sync;
			String categoryid, categoryname, categoryfont, categoryroot, isdownload, parentid, allcatid;
			ArrayList<NameValuePair> myList;
			HttpClient httpclient;
			HttpPost post;
			HttpResponse response;
			StatFs statFs;			
			String strmemory; 
			
			protected DownloadQuestions(Button btn, ProgressBar pb, Button sync, Button btntest, String catid, String catname, String catfont,String downloadtext, Button btn_catdelete, Button btn_catinfo, String parentcategoryid, String chkallcategories) {
				this.btn_download = btn;
				this.btn_sync = sync;
				this.pb_sync = pb;
				this.btn_test = btntest;
				this.btn_delete = btn_catdelete;
				this.btn_info=btn_catinfo;
				this.categoryid = catid;
				this.categoryname = catname;
				this.categoryfont = catfont;
				// The breadcrumb is read when the task is created. The result dialogs read the
				// preference again later.
				this.categoryroot = LoadPref("categoryroot");
				this.isdownload = downloadtext;
				this.httpclient = new DefaultHttpClient();
				this.myList = new ArrayList<NameValuePair>();
				this.parentid = parentcategoryid;
				this.allcatid = chkallcategories;
			}

			@Override
			protected void onPreExecute() {
 			}  		
			 
			@Override
			protected void onProgressUpdate(String... progress) {
			} 						
			
			@Override
			protected Integer doInBackground(String... params) {
				String categoryid = params[0];
				String question_url = questionurl + categoryid;
				Log.i("question_url :",""+question_url);
				String res;
				JSONObject jObj = null;
                // Only "download" and "sync" go ahead, and any other action returns -1. Only the
                // first comparison trims the action string.
                if(isdownload.trim().equals("download") || isdownload.equals("sync")) {
                	
                	// A sync first lets DBAdapter.syncQuestion handle the existing questions, then
                	// appends the id to the comma-separated "syncedcat" list: "12" becomes
                	// "12,15".
                	if(isdownload.equals("sync")) {
                		db_adapter.syncQuestion(categoryid);
                		if(LoadPref("syncedcat")!=null) {
                			SavePref("syncedcat", LoadPref("syncedcat")+ "," +categoryid);
                		} else {
                			SavePref("syncedcat", categoryid);
                		}
                	}
                	
                	
                	statFs = new StatFs(Environment.getDataDirectory().getPath());
        			// Free space is counted in whole megabytes. 25600 available blocks of 4096
        			// bytes give 104857600 bytes, which is 100 MB. Casting to long before
        			// multiplying keeps large values from overflowing an int.
        			long InternalFree = (((long)statFs.getAvailableBlocks()*(long)statFs.getBlockSize())/1048576); 
        			
        			Double lngInternal=0.0;
        	        Double lngExternal=0.0;
        	       
        	        statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        	        
        			long SDCardFree = (((long)statFs.getAvailableBlocks()*(long)statFs.getBlockSize())/1048576);
        	       
        	        // Asks the server how much space this category needs by posting its cat_id.
        	        post = new HttpPost(filesizeurl);
        	        myList.add(new BasicNameValuePair("cat_id", categoryid));
        	        
        	        try {
        				post.setEntity(new UrlEncodedFormEntity(myList));
        				response = httpclient.execute(post);
        		        strmemory = EntityUtils.toString(response.getEntity());
        			} catch (UnsupportedEncodingException e1) {
        				e1.printStackTrace();
        			} catch (ClientProtocolException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			}
        	        
        	        // required space comes back as "internal@external"
        	        if(strmemory!=null && !strmemory.equals("")) {
        	        	String[] arrmemory = strmemory.split("@");
        	        	try {
               	        lngInternal = Double.parseDouble(arrmemory[0]);
               	        lngExternal = Double.parseDouble(arrmemory[1]);  
        	        	} catch (RuntimeException e) {
        	        		e.printStackTrace();
        	        	}
            	        Log.i("Internal",""+lngInternal);
           				Log.i("External",""+lngExternal);
           				Log.i("InternalFree",""+InternalFree);
           				Log.i("SDCardFree",""+SDCardFree);
        	        }
        	        
        	        // The questions are fetched only if both internal and external free space
        	        // cover the reported needs; otherwise the result is -2.
        	        if(InternalFree >= lngInternal && SDCardFree >= lngExternal) {
        	        	res = HttpCall(question_url);				 
        				int totalquestions = 0;
        				if(res != null) 
        				{
        					try {
        						// If the body is not valid JSON, jObj stays null. getJSONArray
        						// then throws NullPointerException, which is caught and gives 0
        						// questions.
        						jObj = new JSONObject(res);
        					} catch (JSONException e1) {
        						e1.printStackTrace();
        					}
        					try{				
        						// Each element of the "root" array becomes one map. questionindex
        						// is 1-based, so the third element gets "3".
        						JSONArray jarr = jObj.getJSONArray("root");
        						totalquestions = jarr.length();
        						if(totalquestions > 0 ) {
    								questionarr.clear();
    								for(int i=0; i<jarr.length(); i++) {
    									
    									JSONObject obj = jarr.getJSONObject(i);
    									HashMap<String, String> hmap = new HashMap<String, String>();
    									
    									int rowcount = i+1;
    									String value = obj.optString("question");
    	    							String id = obj.optString("question_id");
    	    							String qfont = obj.optString("question_font");
    	    							String qimage = obj.optString("question_image");
    	    							String qlimit = obj.optString("question_limit");
    	    							String qrootcat = obj.optString("root_category");
    	    							
    	    							hmap.put("question", value);
    	    							hmap.put("questionid", id);
    									hmap.put("questionfont", qfont);
    	    							hmap.put("questionimage", qimage);
    									hmap.put("questionlimit", qlimit);
    	    							hmap.put("root_category", qrootcat);
    	    							hmap.put("questionindex", String.valueOf(rowcount));
    					                
    					                if(qimage.trim() != null && !qimage.trim().equals("")) {
    					                	// Question images are downloaded and saved under their
    					                	// given name. An IOException here is caught below and
    					                	// makes the whole category count as 0 questions.
    					                	Bitmap bmp = downloadbitmapfromweb(qimage, 0);
    									    SaveToSDCard(bmp, qimage);
    					                }
    	    							
    	    							// choices is itself a JSON string holding an array of
    	    							// arrays. A later inner array overwrites the choice keys
    	    							// written by an earlier one.
    	    							String choices = obj.optString("choices");
    	    							JSONArray choicearr = new JSONArray(choices);
    	    							for(int j=0; j<choicearr.length(); j++) {
    	    								// Exactly five choices are read from each inner array,
    	    								// giving keys choice0 to choice4. A shorter array
    	    								// throws, and the JSONException catch then skips
    	    								// insertQuestion for the whole category, which then
    	    								// counts as having no questions.
    	    								for(int loopvar=0; loopvar<5; loopvar++) {
    	    									String strchoice = choicearr.getJSONArray(j).get(loopvar).toString();
    	    									JSONObject strObj = new JSONObject(strchoice);
    	    									String choice = strObj.optString("choice_text");
    	    									String choice_image = strObj.optString("choice_image");
    	    									if(choice.trim() != null && !choice.trim().equals("")) {
    	    										hmap.put("choice"+loopvar,choice);
    	    									}
    	    									
    	    									if(choice_image.trim() != null && !choice_image.trim().equals("")) {
    	    										hmap.put("choice_image"+loopvar,choice_image);
    	    										Bitmap bmp = downloadbitmapfromweb(choice_image, 1);
    	    									    SaveToSDCard(bmp, choice_image);
    	    									}

    	    									// answer holds the index of the choice marked "1".
    	    									// If the third choice is marked, answer is "2"; if
    	    									// several are marked, the last one wins.
    	    									String ans = strObj.optString("is_answer");
    	    									if(ans.equals("1")) {
    	    										hmap.put("answer",String.valueOf(loopvar));
    	    									}
    	    								}
    	    							}
    	    							questionarr.add(hmap);	
    								}
    								// The questions are stored only when at least one was parsed.
    								// An exception before this point stores nothing.
    								db_adapter.insertQuestion(categoryid, questionarr);   							
        						}
          					} catch (JSONException e) { 
        						totalquestions = 0;
        					} catch (NullPointerException e) {
        						totalquestions = 0;
        					} catch (IOException e) {
								e.printStackTrace();
								totalquestions = 0;
							}
    						return totalquestions;
    	        		} else { 
    	        			return 0; // server error
    	        		}
        	        }	
        	        else {
    	        		return -2; // not enough free space
    	        	}
                }
				return -1; // unsupported action
				
			}
			
			/**
			 * type 1 selects the choice-image folder and any other type the question-image folder.
			 * The image name is appended as given. decodeStream returns null when the data is not
			 * a decodable image.
			 */
			public Bitmap downloadbitmapfromweb(String url, int type) throws MalformedURLException, IOException {
				String newurl;
				if(type==1) {
					newurl = "http://www.quizdata.example/tnpsctamil/choices_images/"+url;
				}
				else {
					newurl = "http://www.quizdata.example/tnpsctamil/question_images/"+url;
				}
				Log.i("images url:",""+newurl);
				 URL imageurl = new URL(newurl);
				 URLConnection con = imageurl.openConnection();
				 InputStream in1 = con.getInputStream();
				 Bitmap bmp = BitmapFactory.decodeStream(in1,null,null);
				 in1.close();
				 return bmp;
			}
			
			@Override
			protected void onPostExecute(Integer totalquestions) {
				// The category info gathered by getView is written on every result. The result is
				// then tested in order: -2, -1, any sync, more than 0, and otherwise none, so a
				// sync with 0 questions still counts as a success.
				super.onPostExecute(totalquestions);
				Log.i("totalquestions", ""+totalquestions);
				
				db_adapter.insertCategoryInfo(bmInfoArray);
				
				// For a sync, the test and info buttons stay available while the space dialog is
				// shown. For a download, the row returns to its download state and createWebDialog
				// is shown.
				if(totalquestions == -2) { // Space Issue
					pb_sync.setVisibility(View.GONE);
					if(isdownload.equals("sync")) {
						 btn_download.setVisibility(View.GONE);
						 btn_delete.setVisibility(View.GONE);
						 btn_sync.setVisibility(View.GONE);
						 btn_test.setVisibility(View.VISIBLE);
						 btn_info.setVisibility(View.VISIBLE);
						dialog.createWebSyncDialog(CategoryActivity.this);
					}else{
						 String rootcat = LoadPref("categoryroot");
						 btn_download.setVisibility(View.VISIBLE);
						 btn_delete.setVisibility(View.GONE);
						 btn_test.setVisibility(View.GONE);
						 btn_sync.setVisibility(View.GONE);
						 btn_info.setVisibility(View.GONE);
						
						dialog.createWebDialog(CategoryActivity.this, categoryid, categoryname, categoryfont, rootcat);	
					}
 				}
				else if(totalquestions == -1) // unsupported action
				{
					pb_sync.setVisibility(View.GONE);
					btn_download.setVisibility(View.VISIBLE);
					dialog.CreateNoDownloadDialog(CategoryActivity.this);
				}
				else if(isdownload.equals("sync")) {
					 // A successful sync clears every key in the preference file named by
					 // sharedfilename, including the cached list and the breadcrumb, and also
					 // clears the Session state.
					 cateditor.clear().commit();
					 session_val.clearSession();
					 btn_download.setVisibility(View.GONE);
					 pb_sync.setVisibility(View.GONE);
					 btn_delete.setVisibility(View.GONE);
					 btn_sync.setVisibility(View.GONE);
					 btn_test.setVisibility(View.VISIBLE);
					 btn_info.setVisibility(View.VISIBLE);
					 
					 Toast.makeText(CategoryActivity.this, "Category synced successfully", Toast.LENGTH_SHORT).show();
				}
				else if(totalquestions>0) { // Success
					String rootcat = LoadPref("categoryroot");
					 pb_sync.setVisibility(View.GONE);
					 btn_download.setVisibility(View.GONE);
					 btn_delete.setVisibility(View.GONE);
					 btn_sync.setVisibility(View.GONE);
					 btn_test.setVisibility(View.VISIBLE);
					 btn_info.setVisibility(View.VISIBLE);
					 
					 dialog.CreateTestDialog(CategoryActivity.this, categoryid, categoryname, categoryfont, rootcat);
					 
				}
				else { // No Questions
					 // Zero questions, a server error or a parse failure all end here. The row is
					 // reset so the download can be tried again.
					 pb_sync.setVisibility(View.GONE);
					 btn_download.setVisibility(View.VISIBLE);
					 btn_delete.setVisibility(View.GONE);
					 btn_test.setVisibility(View.GONE);
					 btn_sync.setVisibility(View.GONE);
					 btn_info.setVisibility(View.GONE);
					 
				     Toast.makeText(CategoryActivity.this, "The selected category do not have questions added to it", Toast.LENGTH_SHORT).show();
				}
			}
		}
}
