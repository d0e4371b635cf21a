/*
 * Checks three things about WebPageView. It loads the URL into its WebView with the given
 * JavascriptInterface registered as androidJSInterface. It hides its loading view once the page
 * finishes. And the interface's close finishes the host activity.
 */
package com.drararo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drararo.sdk.js.JavascriptInterface;
import com.drararo.start.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageViewTest {

	@Test
	public void loadsTheUrlWithTheGamesInterface() {
		Start.HostActivity host = Robolectric.buildActivity(Start.HostActivity.class).setup().get();
		WebPageView page = new WebPageView(host);
		JavascriptInterface js = new JavascriptInterface(host);
		page.addJsInterface(js);
		page.loadUrl("http://game.example/pages/help.html");
		host.setContentView(page);

		// The WebView is the first child of a FrameLayout at child 2 of the page's first child.
		// Any change to that layout breaks this path.
		FrameLayout frame = (FrameLayout) ((android.view.ViewGroup) page.getChildAt(0)).getChildAt(2);
		WebView web = (WebView) frame.getChildAt(0);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("http://game.example/pages/help.html", shadow.getLastLoadedUrl());
		assertSame(js, shadow.getJavascriptInterface("androidJSInterface"));
		// Robolectric's shadow WebView does not run page loads, so the client is called directly.
		// Finishing the page hides the first child of the frame's second child.
		shadow.getWebViewClient().onPageFinished(web, "http://game.example/pages/help.html");
		assertEquals(View.GONE, ((android.view.ViewGroup) frame.getChildAt(1)).getChildAt(0).getVisibility());

		js.close();
		// Runs whatever close posted to the main thread before the host's finishing is checked.
		AdDialogViewTest.idle();
		assertTrue(host.isFinishing());
	}
}
