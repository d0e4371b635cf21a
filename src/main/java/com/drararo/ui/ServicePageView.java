/*
 * Shows a remote web page inside the shared payment frame, with a spinner over it while loading.
 * buildView runs from the constructor; it puts a JavaScript-enabled WebView in a ScrollView and
 * stacks a centred ProgressBar layer on top. No payment data comes from this page.
 */
package com.drararo.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;

public class ServicePageView extends BasePayView {

    private Activity pageActivity;

    public ServicePageView(Activity ac) {
        super(ac);
        this.pageActivity = ac;
        buildView();
    }

    public void buildView() {
        super.init(pageActivity);
        RelativeLayout wl = new RelativeLayout(pageActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        contentLayout.addView(wl, lp);

        WebView wv = new WebView(pageActivity);
        wv.getSettings().setJavaScriptEnabled(true);
        ScrollView sv = new ScrollView(pageActivity);
        sv.addView(wv, -1, -1);
        ProgressBar bar = new ProgressBar(pageActivity);
        bar.setInterpolator(pageActivity, android.R.anim.linear_interpolator);
        bar.setVisibility(View.VISIBLE);
        LinearLayout ll = new LinearLayout(pageActivity);
        ll.setGravity(Gravity.CENTER);
        ll.addView(bar);
        wl.addView(sv, -1, -1);
        // Added after sv, so this spinner layer is drawn above the page.
        wl.addView(ll, -1, -1);
        // LoadingWebViewClient gets the spinner layer, so page-load events can act on it.
        wv.setWebViewClient(new LoadingWebViewClient(this, ll));
        wv.loadUrl("https://game.example/service.html");
    }

    @Override
    public PayItem getPayInfo() {
        // Returns null: this page carries no payment item.
        return null;
    }

    @Override
    public ExtraInfo getDetail() {
        return null;
    }
}
