/*
 * Tests RecommendPage inside a Start.HostActivity against StandInServer. The page loads its app
 * list in the background, hides loadingView once the list shows three entries, and passes a tapped
 * row's RecommendApp to the listener it was given. With the server stopped, the loading view hides
 * its first child and shows its second, the retry view. A button in the retry view loads the list
 * again.
 */
package com.drararo.ui;

import static com.drararo.ui.AdDialogViewTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.drararo.sdk.entity.RecommendApp;
import com.drararo.start.Start;
import com.drararo.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendPageTest {

	/**
	 * Set by the listener built in open(), so a test can see which item a tap delivered.
	 */
	private RecommendApp tapped;

	/**
	 * The failure test stops the server; restarting it here leaves it up for later tests.
	 */
	@After
	public void serverBack() throws Exception {
		StandInServer.start();
	}

	private RecommendPage open() {
		Start.HostActivity host = Robolectric.buildActivity(Start.HostActivity.class).setup().get();
		// The listener reads the item through the adapter view, so tapped is the adapter's own
		// object, which assertSame checks.
		RecommendPage page = new RecommendPage(host, new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tapped = (RecommendApp) parent.getItemAtPosition(position);
			}
		});
		host.setContentView(page);
		return page;
	}

	@Test
	public void listsTheStandInsAppsAndHandsATapToTheGame() throws Exception {
		StandInServer.start();
		final RecommendPage page = open();
		assertTrue(waitFor(() -> page.listView.getCount() == 3));
		assertEquals(View.GONE, page.loadingView.getVisibility());
		assertEquals("开心消消", ((RecommendApp) page.adapter.getItem(2)).name);
		page.listView.performItemClick(null, 1, 1);
		assertSame(page.adapter.getItem(1), tapped);
		assertEquals("http://game.example/apps/sanguo.apk", tapped.url);
	}

	/** With the stand-in down the retry shows; its tap, once the server is back, loads the list. */
	@Test
	public void aFailedLoadOffersARetryThatLoadsAgain() throws Exception {
		StandInServer.stop();
		final RecommendPage page = open();
		// Child 1 of the loading view is the retry view, and child 0 is the loading indicator,
		// which is hidden while the retry view shows.
		final View retry = page.loadingView.getChildAt(1);
		assertTrue(waitFor(() -> retry.getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, page.loadingView.getVisibility());
		assertEquals(View.GONE, page.loadingView.getChildAt(0).getVisibility());
		assertEquals(0, page.listView.getCount());

		StandInServer.start();
		((android.view.ViewGroup) retry).getChildAt(1).performClick();
		// The retry tap brings child 0 back at once, before the reload is answered.
		assertEquals(View.VISIBLE, page.loadingView.getChildAt(0).getVisibility());
		assertTrue(waitFor(() -> page.listView.getCount() == 3));
		assertEquals(View.GONE, page.loadingView.getVisibility());
	}
}
