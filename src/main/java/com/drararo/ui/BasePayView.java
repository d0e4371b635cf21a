/*
 * Builds the shared frame of the payment pages: a dimmed full-screen vertical layout holding a
 * light content column, a title bar with a centred logo and a back button on the left, and a thin
 * blue divider. Subclasses call init from their own build method, then add their widgets to
 * contentLayout below the divider. init must run before setClickListener, since backButton is
 * created there. Subclasses supply the payment item and extra details through getPayInfo and
 * getDetail.
 */
package com.drararo.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.sdk.util.AppUtils;

/**
 * Base page: dimmed background, title bar with logo and back button.
 */
public abstract class BasePayView extends LinearLayout {

    protected Activity activity;
    /**
     * Set in the constructor, while activity is set only by init; in the subclasses shown both
     * receive the same Activity.
     */
    protected Activity context;

    protected int screenWidth;
    protected int screenHeight;
    protected int screenSize;
    protected LinearLayout contentLayout;
    protected LinearLayout mainLayout;
    protected ImageView backButton;

    public BasePayView(Activity activity) {
        super(activity);
        this.context = activity;
    }

    protected void init(Activity ac) {
        this.activity = ac;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // In landscape the shorter side plus dip2px of 60 is used, otherwise the width; e.g.
        // 1920x1080 pixels gives 1080 plus that margin, and 1080x1920 gives 1080.
        screenSize = screenWidth > screenHeight ? screenHeight + DensityUtil.dip2px(ac, 60) : screenWidth;
        setOrientation(VERTICAL);//相当于   android:orientation="vertical"
        // ARGB colour: alpha 0xa0 (160 of 255) over black gives a translucent dark backdrop.
        setBackgroundColor(0xa0000000);
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        contentLayout = new LinearLayout(ac);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xffefefef);
        addView(contentLayout, clp);

        RelativeLayout titleLayout = new RelativeLayout(ac);
        titleLayout.setId(2);
        titleLayout.setBackgroundColor(0xfffcfcfc);
        titleLayout.setPadding(0, DensityUtil.dip2px(ac, 10), 0, DensityUtil.dip2px(ac, 10));
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.addView(titleLayout, rp);

        LinearLayout containerLayout = new LinearLayout(ac);
        containerLayout.setGravity(Gravity.CENTER);
        containerLayout.setPadding(0, DensityUtil.dip2px(ac, 5), 0, DensityUtil.dip2px(ac, 5));

        LinearLayout logoLayout = new LinearLayout(ac);
        logoLayout.setGravity(Gravity.CENTER);
        ImageView logoImg = new ImageView(ac);
        logoImg.setBackgroundDrawable(ResourceUtil.getAssetDrawable(ac, "drararo_res/cmge_logo.png"));
        logoLayout.addView(logoImg, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        containerLayout.addView(logoLayout);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 使该布局居中
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(containerLayout, rlp);

        backButton = new ImageView(ac);
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backButton.setImageDrawable(AppUtils.createStateDrawable(ac, "fanhui2_03.png", "fanhui_03.png"));
        bp.addRule(RelativeLayout.CENTER_VERTICAL);
        bp.leftMargin = DensityUtil.dip2px(ac, 15);
        // The fixed id lets a shared click listener recognise the back button.
        backButton.setId(40001);
        // The Activity passed to init must implement View.OnClickListener, or this cast throws
        // ClassCastException; setClickListener can replace this listener later.
        backButton.setOnClickListener((View.OnClickListener) activity);
        titleLayout.addView(backButton, bp);

        TextView line = new TextView(ac);
        // Capping the height at one pixel turns the empty TextView into a divider line under the
        // title bar.
        line.setMaxHeight(1);
        line.setBackgroundColor(0xff007aff);
        contentLayout.addView(line);
    }

    /**
     * Works only after init has created backButton.
     */
    public void setClickListener(View.OnClickListener click) {
        backButton.setOnClickListener(click);
    }

    public abstract PayItem getPayInfo();

    public abstract ExtraInfo getDetail();
}
