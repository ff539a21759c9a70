/*
 * Builds the alert dialogs of the category list. The two YES paths that start a test go through
 * startTest, which packs the category into a QuestionActivity intent. The full-version dialog can
 * open KeyActivity. The remaining notices share showMessage, which shows a title, a message and a
 * dismissing OK.
 */
package in.gr2.trial.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import in.gr2.trial.KeyActivity;
import in.gr2.trial.QuestionActivity;

/** The dialogs of the category list. */
public class displayDialog {

	/** Another category's test is unfinished: drop it and start this category's test, or keep it. */
	public void CreateDialog(final Context context, final String filename, final String catid, final String catname, final String catfont, final String rootcat) {
		new AlertDialog.Builder(context)
		.setTitle("Test in progress")
		.setMessage("The test of another category is not finished. Drop it and start " + catname + "?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// clear() removes every key of the preferences file named by filename, not only
				// the session's keys, and commit writes that at once, before the new test starts.
				new Session(context, filename).editor.clear().commit();
				startTest(context, catid, catname, catfont, rootcat);
			}
		})
		.setNegativeButton("NO", null)
		.show();
	}

	/** Offers the test of the category just downloaded. */
	public void CreateTestDialog(final Context context, final String catid, final String catname, final String catfont, final String rootcat) {
		new AlertDialog.Builder(context)
		.setTitle("Download complete")
		.setMessage(catname + " is downloaded. Do you want to take the test now?")
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// No clearing here: the QuestionActivity started resets its session fields from
				// the extras and overwrites the stored ones at the first answer.
				startTest(context, catid, catname, catfont, rootcat);
			}
		})
		.setNegativeButton("NO", null)
		.show();
	}

	public void createWebDialog(Context context, String catid, String catname, String catfont, String rootcat) {
		showMessage(context, "Not enough space", "There is not enough free space on this device to download " + catname + ".");
	}

	public void createWebSyncDialog(Context context) {
		showMessage(context, "Not enough space", "There is not enough free space on this device to sync this category.");
	}

	public void CreateNoDownloadDialog(Context context) {
		showMessage(context, "Download", "This category can't be downloaded.");
	}

	/** Only the first category of a list is free; the key code screen unlocks the rest. */
	public void createFullVersionDialog(final Context context) {
		new AlertDialog.Builder(context)
		.setTitle("Full version")
		.setMessage("Only the first category of each list is free. Enter a key code to get the full version?")
		.setPositiveButton("Enter key code", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(context, KeyActivity.class));
			}
		})
		.setNegativeButton("Cancel", null)
		.show();
	}

	private void startTest(Context context, String catid, String catname, String catfont, String rootcat) {
		// Without a "restoresession" extra, getBoolean returns false, so QuestionActivity starts
		// at question 0 in download order.
		Intent intent = new Intent(context, QuestionActivity.class);
		intent.putExtra("catid", catid);
		intent.putExtra("catname", catname);
		intent.putExtra("catfont", catfont);
		// In the top list the breadcrumb is null and the category is its own root.
		intent.putExtra("rootcat", rootcat != null ? rootcat : catname);
		context.startActivity(intent);
	}

	/**
	 * A null listener on OK simply dismisses the dialog.
	 */
	private void showMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
}
