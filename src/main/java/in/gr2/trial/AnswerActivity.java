/*
 * Builds a review list for the current quiz session, with one row per question reached so far.
 * Each row shows the question number, the question text or image, the correct choice as text or
 * image, and the user's answer in red when it differs from the correct text and green when it
 * matches. The adapter reads the static lists QuestionActivity.question_answer_arr and
 * arr_useranswer, and Session.last_qno limits how many rows there are. Tapping an image shows it
 * in an overlay, and the close button restores the list. Leaving through stop or back clears the
 * stored session, and back also opens CategoryActivity.
 */
package in.gr2.trial;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gr2.trial.utility.Session;
import in.gr2.trial.utility.Util;
import in.gr2.trial.utility.displayDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AnswerActivity extends Util {

	private ListView lv_answerlist;
	private boolean is_local = false;
	private Session session_val;
	private ImageButton iv_close;
	/**
	 * Hold the most recently decoded question and choice bitmaps; each click listener captures its
	 * own final copy, so building later rows does not change what an earlier image zooms to.
	 */
	private Bitmap bmp,bmp1;
	private ImageView iv_zoom;
	private RelativeLayout relative;
	private LinearLayout linear;
	private Drawable d;
	private displayDialog dialog;
	
	public void onCreate(Bundle savedInstanceState)	{
		
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.answer);
		
		String filename = (String) getResources().getText(R.string.sharedfilename);
		session_val = new Session(AnswerActivity.this, filename);
		lv_answerlist = (ListView) findViewById(R.id.lv_answers);
		iv_close = (ImageButton) findViewById(R.id.btn_close);
		iv_zoom = (ImageView) findViewById(R.id.zoom);
		relative = (RelativeLayout) findViewById(R.id.relative);
		linear = (LinearLayout) findViewById(R.id.linear);
		
		dialog = new displayDialog();
		
		Answeradapter adapter = new Answeradapter(AnswerActivity.this);
		lv_answerlist.setAdapter(adapter);
	}

	/**
	 * Runs whenever the screen leaves the foreground: it first clears the preferences through the
	 * session's editor, then resets the Session object.
	 */
	public void onStop()
	{
		super.onStop();
		 this.session_val.editor.clear().commit();
		 this.session_val.clearSession();
	}
	
	/**
	 * Does not call super, so this activity is not finished here; it clears the session the same
	 * way as onStop and opens the category list instead.
	 */
	public void onBackPressed()
	{
		this.session_val.editor.clear().commit();
		this.session_val.clearSession();
		
		Intent intent = new Intent(AnswerActivity.this, CategoryActivity.class);
		startActivity(intent);
	}
	

	
	/**
	 * Rows pair position i of new_answerarr with position i of userarr, so both lists must
	 * describe the same question at the same index.
	 */
	private class Answeradapter extends BaseAdapter{

		private Context mContext;
		private ArrayList<HashMap<String,String>> answerarr ;
		private ArrayList<HashMap<String,String>> userarr ;
		private ArrayList<HashMap<String,String>> new_answerarr = new ArrayList<HashMap<String,String>>();
		private HashMap<String,String> hashmap,hmap;
		private LayoutInflater mInflater;
		private int counter = 1;
		public Answeradapter(Context c) {
			this.mContext = c;
			answerarr = QuestionActivity.question_answer_arr;
			userarr = QuestionActivity.arr_useranswer;
			
			// Only the questions reached so far are listed
			for(int i=0; i < session_val.last_qno; i++) {
				// Copies indices 0 to last_qno-1, so last_qno 5 gives five rows;
				// question_answer_arr must hold at least last_qno entries.
				new_answerarr.add(answerarr.get(i));
			}
			
			 mInflater = (LayoutInflater) AnswerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			
			return new_answerarr.size();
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
		public View getView(int position, View v, ViewGroup parent) {
			
			// A fresh row is inflated on every call and the recycled view v is ignored, so each
			// row's visibility starts from the layout defaults.
			View inflater = mInflater.inflate(R.layout.answeritem, null);
			
			hmap = new_answerarr.get(position);
			// userarr needs at least getCount() entries, or this get throws.
			hashmap = userarr.get(position);
			String choiceid = hmap.get("answer");
			
			// The correct choice is looked up through its id: answer "2" reads "choice2" for the
			// text and "choice_image2" for the image.
			String answertext = hmap.get("choice"+choiceid);
			String useranswer = hashmap.get("useranswer");
			String choiceimage = hmap.get("choice_image"+choiceid);
			
			TextView tv_questionno = (TextView) inflater.findViewById(R.id.tv_questionno);
			TextView tv_question = (TextView) inflater.findViewById(R.id.tv_question_text);
			TextView tv_answer = (TextView) inflater.findViewById(R.id.tv_answer_text);
			TextView tv_useranswer = (TextView) inflater.findViewById(R.id.tv_useranswer_text);
			
			tv_questionno.setText(hmap.get("questionindex")+".");
			
			final ImageView iv_question = (ImageView) inflater.findViewById(R.id.iv_question_text);
			final ImageView iv_answer = (ImageView) inflater.findViewById(R.id.iv_answer_text);
			// A questionfont of "0" applies the inherited typeface tf to all three text views; any
			// other value keeps the layout font; the key must be present because equals is called
			// on its value.
			if(hmap.get("questionfont").equals("0")){
				tv_question.setTypeface(tf);
				tv_answer.setTypeface(tf);
				tv_useranswer.setTypeface(tf);
			}
			
			// Null, the literal string "null" and an empty string all count as no question text,
			// and the view is hidden.
			if((hmap.get("question")!=null) && (!hmap.get("question").equals("null")) && (!hmap.get("question").equals("")))
			{
				tv_question.setVisibility(View.VISIBLE);
				tv_question.setText(hmap.get("question"));
			}
			else{
				tv_question.setText("");
				tv_question.setVisibility(View.GONE);
			}
			
	        // The image name is resolved under folderPath; the key must exist, because trim runs
	        // before the check.
	        String url = hmap.get("questionimage").trim();
	        if((url!=null) && !(url.equals("")))
	        {
			    iv_question.setVisibility(View.VISIBLE);
	        	// Clears the view's bitmap before the file is decoded.
	        	iv_question.setImageBitmap(null);
				File fileName = new File(folderPath+"/"+url);
				try {
					FileInputStream fis = new FileInputStream(fileName);
					bmp = BitmapFactory.decodeStream(fis);
					fis.close();
					final Bitmap zoom = bmp;
					iv_question.setImageBitmap(bmp);
					// Tapping shows the enlarged image, the close button and the overlay, and
					// hides the list layout.
					iv_question.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							iv_zoom.setImageBitmap(zoom);
							iv_zoom.setVisibility(View.VISIBLE);
							iv_close.setVisibility(View.VISIBLE);
							relative.setVisibility(View.VISIBLE);
							linear.setVisibility(View.GONE);
							
						}
					});
				} catch (IOException e) {
					// If the file cannot be read, the view stays visible but empty and gets no
					// zoom listener.
					e.printStackTrace();
				}
	        }
	        
	        // Shown only when the correct choice has an image name; otherwise the answer image
	        // view keeps its layout visibility.
	        if((choiceimage!=null) && !(choiceimage.equals("")))
	        {
			    iv_answer.setVisibility(View.VISIBLE);
	            File fileName = new File(folderPath+"/"+choiceimage);
				try {
					FileInputStream fis = new FileInputStream(fileName);
					bmp1 = BitmapFactory.decodeStream(fis);
					fis.close();
					final Bitmap zoom_choice = bmp1;
					iv_answer.setImageBitmap(bmp1);
					iv_answer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							iv_zoom.setImageBitmap(zoom_choice);
							iv_zoom.setVisibility(View.VISIBLE);
							iv_close.setVisibility(View.VISIBLE);
							relative.setVisibility(View.VISIBLE);
							linear.setVisibility(View.GONE);
							
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        
	        // Every row sets the same close behaviour on the shared button, so whichever row set
	        // it last has the identical effect.
	        iv_close.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					iv_zoom.setVisibility(View.GONE);
					iv_close.setVisibility(View.GONE);
					relative.setVisibility(View.GONE);
					linear.setVisibility(View.VISIBLE);
				}
			});
	        
			// The user's answer is compared with the correct choice text: a mismatch is red, and a
			// match is green rgb(0x33,0xCC,0x80).
			if (!hashmap.get("useranswer").equals(answertext)) {
				tv_useranswer.setTextColor(Color.RED);
			}
			else{
				tv_useranswer.setTextColor(Color.rgb(0x33, 0xCC, 0x80));
			}
			
			// "Nil" marks an unanswered question: it drops the custom typeface and, unless the
			// correct text is also "Nil", shows in red.
			if (useranswer.equals("Nil"))
                   {
                  	  tv_useranswer.setTypeface(null);
                  	  tv_useranswer.setText(useranswer);
                   }
                   else{
                   	tv_useranswer.setText(useranswer);
                   }        
                   tv_answer.setText(answertext);         
						
			this.counter++;
			
			return inflater;
		}
	
	}
}
