/*
 * Main menu. It opens category selection or the about screen, or resumes an unfinished quiz stored
 * in Session. Continue is hidden when the session has no category, and also when last_qno equals
 * total, in which case the finished session is cleared. Resuming passes every session field to
 * QuestionActivity with restoresession set. Back shows an interstitial ad if one has loaded, then
 * asks for confirmation before exiting.
 */
package in.gr2.trial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.gr2.trial.utility.Session;
import in.gr2.trial.utility.Util;

public class MenuActivity extends Util implements View.OnClickListener{

	private Session session_val;
	private ConnectivityManager cm;
	/**
	 * Created in onCreate, and loaded again after each time it is closed.
	 */
	InterstitialAd mInterstitialAd;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.menu);
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		String filename = (String) getResources().getText(R.string.sharedfilename);
		session_val = new Session(MenuActivity.this, filename);
		
		ImageView btn_about  = (ImageView) findViewById(R.id.btn_about);
		btn_about.setOnClickListener(this);
		ImageView btn_skill  = (ImageView) findViewById(R.id.btn_skill);
		btn_skill.setOnClickListener(this);
		ImageView btn_continue = (ImageView) findViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(this);
		TextView tv_continue = (TextView) findViewById(R.id.tv_continue);
		mInterstitialAd= new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		requestNewInterstitial();
		// With no category in the session there is nothing to resume, so continue is hidden.
		if(session_val.catid == "") {
			btn_continue.setVisibility(View.GONE);
			tv_continue.setVisibility(View.GONE);
		}
		else if(session_val.last_qno == session_val.total)
		{
			btn_continue.setVisibility(View.GONE);
			tv_continue.setVisibility(View.GONE);
			session_val.editor.clear().commit();
			session_val.clearSession();
		}
		else
		{ 
			try
			{
			   if(session_val.last_qno != session_val.total)
			   {
			     btn_continue.setVisibility(View.VISIBLE);
			     tv_continue.setVisibility(View.VISIBLE);
			   }
			
			}catch(ArrayIndexOutOfBoundsException e)
			{
				
			}
		}
	}
	
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_skill: 
			Intent intent_skill = new Intent(this, CategoryActivity.class);
			startActivity(intent_skill);
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
			
			case R.id.btn_continue:
			// With no stored category, continue falls back to the category list.
			if(session_val.catid == "") {	
			  Intent intent_cat = new Intent(this, CategoryActivity.class);
			  startActivity(intent_cat);
			  overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			}
			else{
				Intent intent = new Intent(this, QuestionActivity.class);
				intent.putExtra("catid", session_val.catid);
				intent.putExtra("catname", session_val.catname);
				intent.putExtra("catfont", session_val.catfont);
				// These extras mirror the session, with restoresession true, so QuestionActivity
				// can rebuild the quiz at the saved question.
				intent.putExtra("lastquestionindex",session_val.last_qno);
				intent.putExtra("answered_arr", session_val.hmap);
				intent.putExtra("questionids_list", session_val.questionids_list);
				intent.putExtra("correct_answer", session_val.num_correct);
				intent.putExtra("question_header", session_val.question_header);
				intent.putExtra("restoresession",true);
				startActivity(intent);
			}
			break;
			
			case R.id.btn_about:
			Intent intent_about = new Intent(this, AboutActivity.class);
			startActivity(intent_about);
			overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
			break;
		}
		
	}

	@Override
	  public void onBackPressed() {
		backButtonHandler();
	  }
	
	public void backButtonHandler(){
		
		// Show the interstitial ad if one is loaded
		if(mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}

		// Set on every back press; the user closes the ad later, so each viewing is followed by a
		// fresh load request.
		mInterstitialAd.setAdListener(new AdListener(){
			public void onAdClosed(){
				requestNewInterstitial();
			}
		});
		// Confirmation popup-box on back pressed.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		alertDialog.setTitle("Leave application?");

		alertDialog.setMessage("Are you sure you want to leave the application?");

		// YES finishes the menu; NO only dismisses the dialog.
		alertDialog.setPositiveButton("YES",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				finish();
			}
		});

		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}
	
	/**
	 * Builds a request marked with a test device and loads it into the same InterstitialAd;
	 * isLoaded turns true only when the load completes.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("YOUR_DEVICE_HASH")
		.build();
	
		mInterstitialAd.loadAd(adRequest);
	}
}
