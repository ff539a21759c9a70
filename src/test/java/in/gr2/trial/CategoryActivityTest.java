/*
 * Exercises CategoryActivity end to end through the QuizTestSupport helpers, with data served by
 * QuizServer. The tests cover the tree fetched and cached in the "category_response" preference
 * and climbing into folders and back. They also cover downloading a category with its images and a
 * failed download tried again. The refusals for no questions, too little space and not free are
 * tested, and so is the info screen. Two tests force failures by stopping the server or hiding one
 * of its files. They restore both in finally blocks so later tests still see the full data.
 */
package in.gr2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import in.gr2.trial.utility.DBAdapter;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quizserver.QuizServer;

public class CategoryActivityTest extends QuizTestSupport {

	@Test
	public void theTreeIsDownloadedCachedAndSyncedAgain() {
		CategoryActivity list = categories();
		assertEquals(3, list(list).getCount());
		assertEquals("General Knowledge", text(row(list, 0), R.id.tv_bm_text));
		assertTrue(text(list, R.id.tv_datetime).startsWith("Last Synced on:"));

		// An empty cached tree is shown as is, with no fetch, until btn_fetch asks the server
		// again and brings back all 3 entries.
		list.SavePref("category_response", "[]");
		list = categories();
		assertEquals(0, list(list).getCount());
		click(list, R.id.btn_fetch);
		assertEquals(3, list(list).getCount());

		list.SavePref("category_response", null);
		// With no cache and no active network, opening the list must show the no-network alert
		// rather than fetch.
		shadowOf((ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		categories();
		assertEquals("No network connection", dialogTitle());
	}

	@Test
	public void foldersOpenAndTheParentButtonClimbsBack() {
		CategoryActivity top = categories();
		CategoryActivity knowledge = open(top, 0);
		assertNull(shadowOf(top).getNextStartedActivity());
		assertEquals("General Knowledge", text(knowledge, R.id.tv_title));
		assertEquals(3, list(knowledge).getCount());

		CategoryActivity science = open(knowledge, 2);
		assertEquals("Science", text(science, R.id.tv_title));
		assertEquals("Physics", text(row(science, 0), R.id.tv_bm_text));

		// The parent button on Science leads to a new General Knowledge list with its 3 entries,
		// and from there to the top list, where the button is INVISIBLE.
		click(science, R.id.btn_foldername);
		knowledge = next(science, CategoryActivity.class);
		assertEquals("General Knowledge", text(knowledge, R.id.tv_title));
		assertEquals(3, list(knowledge).getCount());

		click(knowledge, R.id.btn_foldername);
		top = next(knowledge, CategoryActivity.class);
		assertEquals(3, list(top).getCount());
		assertEquals(View.INVISIBLE, top.findViewById(R.id.btn_foldername).getVisibility());

		top.onBackPressed();
		assertEquals(MenuActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

		// a folder whose parent was not found climbs to the top list
		science = Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("text", "Science").putExtra("children", "[]")).setup().get();
		click(science, R.id.btn_foldername);
		assertEquals(3, list(next(science, CategoryActivity.class)).getCount());
	}

	@Test
	public void theFirstCategoryIsDownloadedWithItsImages() throws Exception {
		CategoryActivity list = downloadCapitals();
		assertEquals("Download complete", dialogTitle());
		assertTrue(new DBAdapter(list).checkQuestion("11"));
		// Both image files must exist under folderPath with a non-zero length, showing their bytes
		// were written and not just the files created.
		assertTrue(new File(list.folderPath, "q102.png").length() > 0);
		assertTrue(new File(list.folderPath, "c103.png").length() > 0);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.taketest).getVisibility());
	}

	@Test
	public void aFailedDownloadStoresNothingAndCanBeTriedAgain() throws Exception {
		CategoryActivity list = open(categories(), 0);
		View capitals = row(list, 0);
		// With the server down the click must fail and leave the download button visible for a
		// retry.
		QuizServer.stop();
		try {
			click(capitals, R.id.catdownload);
		} finally {
			QuizServer.start();
		}
		assertEquals(View.VISIBLE, capitals.findViewById(R.id.catdownload).getVisibility());

		// Hiding one image on the server makes the download fail partway; the later count of 3
		// questions, not 6, shows that neither failed attempt kept any rows.
		File image = new File("stubs/server/data/question_images/q102.png"), aside = new File(image + ".aside");
		assertTrue(image.renameTo(aside));
		try {
			click(capitals, R.id.catdownload);
		} finally {
			aside.renameTo(image);
		}
		assertEquals(View.VISIBLE, capitals.findViewById(R.id.catdownload).getVisibility());

		click(capitals, R.id.catdownload);
		assertEquals("Download complete", dialogTitle());
		assertEquals(3, new DBAdapter(list).getQuestions("11").size());
	}

	@Test
	public void noQuestionsTooLittleSpaceAndNotFree() {
		// Letters' one question has four choices, not five, so none is stored
		CategoryActivity grammar = open(categories(), 1);
		click(row(grammar, 0), R.id.catdownload);
		assertEquals("The selected category do not have questions added to it", ShadowToast.getTextOfLatestToast());

		CategoryActivity knowledge = open(categories(), 0);
		// storage(0) makes even the free first category fail the space check.
		storage(0);
		click(row(knowledge, 0), R.id.catdownload);
		assertEquals("Not enough space", dialogTitle());

		// The second category is not free, and the dialog's positive button must open KeyActivity.
		click(row(knowledge, 1), R.id.catdownload);
		assertEquals("Full version", dialogTitle());
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(KeyActivity.class.getName(), shadowOf(knowledge).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoShowsTheDownloadedCategorysText() {
		CategoryActivity list = downloadCapitals();
		click(row(list, 0), R.id.catinfo);
		CategoryInfoActivity info = next(list, CategoryInfoActivity.class);
		assertEquals("Capitals of the countries of the world.", text(info, R.id.catinfo));
	}
}
