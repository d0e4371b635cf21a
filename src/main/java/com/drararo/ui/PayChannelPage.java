/*
 * Shows the payment channels the user can pick from, with a tips box under the grid and an
 * alternate message for when no channels are available. The constructor records the host activity
 * and then builds the whole view tree in init. setChannels later fills the grid by wrapping the
 * array in a new adapter, and setOnItemClickListener passes selection events straight to the grid.
 * setEmptyState switches between the scrolling list and the empty message.
 */
package com.drararo.ui;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.ResourceUtil;

public class PayChannelPage extends BasePayView {

	protected ChannelGridView channelGrid;
	
	Activity hostActivity;
	
	private LinearLayout scrollContent;
	
	private TextView tipText;
	
	private TextView tipsTitleText;
	
	private ScrollView scrollView;
	
	private TextView emptyView;
	
	public PayChannelPage(Activity activity) {
		super(activity);
		// Must come before init, which reads hostActivity for the orientation check and several
		// child views; the row views read it too.
		hostActivity = activity;
		init(activity);
	}
	
	// 全角字符转半角
	public String toHalfWidth(String s) {
		// Null in gives null out, which init relies on to leave the tip text empty.
		if (null == s) {
			return null;
		}

		char[] dest = s.toCharArray();
		for (int i = 0; i < dest.length; i++) {
			// Ideographic space U+3000 becomes an ASCII space, and full-width forms U+FF01 to
			// U+FF5E shift down by 0xFEE0. For example, U+FF21 minus 0xFEE0 gives 0x41, 'A'. All
			// other characters are kept as they are.
			if (dest[i] == 0x3000) {
				dest[i] = 0x0020;
			} else if (dest[i] > 0xff00 && dest[i] < 0xff5f) {
				dest[i] -= 0xfee0;
			}
		}

		return new String(dest);
	}
	
	// VISIBLE 显示通道列表，GONE 显示无可用通道提示
	public void setEmptyState(int status) {
		// The argument acts as a flag, not as the visibility of one view. VISIBLE shows the list
		// and hides the message, GONE does the reverse, and any other value changes nothing.
		switch(status) {
		case View.VISIBLE:
			scrollView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			break;
		case View.GONE:
			scrollView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			break;
		}
		
	}

	@Override
	protected void init(Activity activity) {
		// The base setup runs first, because the layouts built below attach to its contentLayout.
		super.init(activity);
		// content layout
		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rlp.setMargins(DensityUtil.dip2px(activity, 5),0,
				DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, rlp);
		
		scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams svp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(scrollView, svp);

		scrollContent = new LinearLayout(activity);
		int paddingLeft = DensityUtil.dip2px(activity, 30);
		int paddingBottom = DensityUtil.dip2px(activity, 10);
		int paddingTop = DensityUtil.dip2px(activity, 15);
		int paddingRight = DensityUtil.dip2px(activity, 30);
		scrollContent.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);

		scrollContent.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(scrollContent);

		channelGrid = new ChannelGridView(this, activity);
		
		// Landscape fits three channels per row and portrait one; the spacing is the same in both.
		if(AppUtils.isLandscape(hostActivity)){
			channelGrid.setHorizontalSpacing(DensityUtil.dip2px(activity, 15));
			channelGrid.setVerticalSpacing(DensityUtil.dip2px(activity, 10));
			channelGrid.setNumColumns(3);
		}else{
			channelGrid.setHorizontalSpacing(DensityUtil.dip2px(activity, 15));
			channelGrid.setVerticalSpacing(DensityUtil.dip2px(activity, 10));
			channelGrid.setNumColumns(1);
		}
		
		channelGrid.setBackgroundDrawable(null);
		// A transparent selector removes the grid's own highlight.
		channelGrid.setSelector(android.R.color.transparent);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollContent.addView(channelGrid, lp);
		final RelativeLayout tipsContainer = new RelativeLayout(hostActivity);
		tipsContainer.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(activity, "chargebackgrd.9.png"));
		LinearLayout.LayoutParams tipsContainerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipsContainerParams.topMargin = DensityUtil.dip2px(hostActivity, 20);
		scrollContent.addView(tipsContainer, tipsContainerParams);

		
		tipText = new TextView(activity);
		tipText.setTextSize(14);
		// The 30dp top padding leaves room for the title, which sits at the same top-left corner
		// of the RelativeLayout because neither child has placement rules.
		tipText.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 30) , DensityUtil.dip2px(hostActivity, 10),
				DensityUtil.dip2px(hostActivity, 20));
		
		// Full-width characters are folded to ASCII before the HTML is parsed. The title below
		// gets no such folding.
		String tips = toHalfWidth(DrararoAppService.payTips);
		Logger.d("tips" + tips);
		tipText.setText(tips 
				== null ? null : Html.fromHtml(tips));
		RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipsContainer.addView(tipText, tipTextParams);
		
		  
		tipsTitleText = new TextView(activity);
		RelativeLayout.LayoutParams tipsTitleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipsTitleText.setPadding(DensityUtil.dip2px(hostActivity, 15), DensityUtil.dip2px(hostActivity, 3) , DensityUtil.dip2px(hostActivity, 10),
				DensityUtil.dip2px(hostActivity, 5));
		tipsTitleText.setTextSize(16);
		tipsTitleText.setText(DrararoAppService.payTipsTitle == null ? null : Html.fromHtml(DrararoAppService.payTipsTitle));
		tipsTitleText.setTextColor(0xFF5A5A5A);
		// Added last, so the title draws over the top of the tip text.
		tipsContainer.addView(tipsTitleText, tipsTitleParams);
		
		emptyView = new TextView(hostActivity);
		LinearLayout.LayoutParams elp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		elp.gravity = Gravity.CENTER;
		emptyView.setText("很抱歉！未能获取到可用的支付通道。");
		emptyView.setTextColor(0xFFFDC581);
		emptyView.setTextSize(16);
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		// The empty message shares mainLayout with the scroll view and starts hidden;
		// setEmptyState swaps the two.
		mainLayout.addView(emptyView, elp);
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		channelGrid.setOnItemClickListener(listener);
	}

	@Override
	public PayItem getPayInfo() {
		// Both getters return null; this page only lists channels.
		return null;
	}

	@Override
	public ExtraInfo getDetail() {
		return null;
	}

	public void setChannels(ChannelMessage[] mes) {
		// A new adapter is made on each call, so calling again replaces the whole list.
		channelGrid.setAdapter(new PayChannelAdapter(this, mes));
	}

}
