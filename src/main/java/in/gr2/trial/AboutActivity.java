package in.gr2.trial;

import android.os.Bundle;

import in.gr2.trial.utility.Util;

/** The about text; back returns to the menu. */
public class AboutActivity extends Util {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		removeTitleBar();
		setContentView(R.layout.about);
	}
}
