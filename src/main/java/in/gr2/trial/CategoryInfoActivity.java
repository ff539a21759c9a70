/*
 * Shows the description of the category whose id arrives in the "catid" extra, looked up through
 * DBAdapter.viewCategoryInfo. The close button finishes the screen.
 */
package in.gr2.trial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import in.gr2.trial.utility.DBAdapter;
import in.gr2.trial.utility.Util;

public class CategoryInfoActivity extends Util{

	private ImageButton btn_close;
	private TextView tv_info;
	private String catid;
	private DBAdapter db_adapter;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		removeTitleBar();
		setContentView(R.layout.categoryinfo);
		
		tv_info = (TextView) findViewById(R.id.catinfo);
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		
		// The "catid" extra must be present, because getString's result is trimmed directly.
		catid = getIntent().getExtras().getString("catid").trim();
	
		try
		{
		     db_adapter = new DBAdapter(getApplicationContext());

		} catch (Exception e)
		{
		      e.printStackTrace();
		}
	
		String info = db_adapter.viewCategoryInfo(catid);
		
		tv_info.setText(info);
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	}
}
