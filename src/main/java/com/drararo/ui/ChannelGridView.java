package com.drararo.ui;

import android.app.Activity;
import android.widget.GridView;

/**
 * A grid that shows all its rows at once, for use inside a page's ScrollView.
 */
public class ChannelGridView extends GridView {

	public ChannelGridView(BasePayView page, Activity activity) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. AT_MOST with it lets
		// the grid take the height of all its rows, so the ScrollView does the scrolling.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
