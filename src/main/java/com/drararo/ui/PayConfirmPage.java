/*
 * Builds the confirmation step for a payment. It shows an optional line naming the chosen channel,
 * then a scrolling area with a message and confirm and cancel buttons. When a channel and both
 * customer-service strings are present, it also adds an agreement link and a tips box with the
 * channel's tip, a service phone number and service text. setContent fills the message after
 * construction, and setClickListener hands one listener to every clickable element, which can tell
 * them apart by view id.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;

public class PayConfirmPage extends BasePayView {

	private TextView contentText;

	private TextView confirmButton;

	private TextView cancelButton;
	
	private TextView agreementLink;
	
	/**
	 * May be null; null drops the chosen-channel line, the agreement link and the tips box.
	 */
	private ChannelMessage channel;
	
	public PayConfirmPage(Activity activity, ChannelMessage channel) {
		super(activity);
		// Set before init, which reads it several times.
		this.channel = channel;
		init(activity);
	}

	@Override
	protected void init(Activity activity) {
		// The base setup runs first, and everything below hangs off its contentLayout.
		super.init(activity);
		// content layout
		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rlp.setMargins(DensityUtil.dip2px(activity, 5), 0,
				DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, rlp);
		
		LinearLayout.LayoutParams tipLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//添加ChooseTipView
		if(channel != null){
			ChooseTipView tipView = new ChooseTipView(this, activity);
			// The channel name is quoted and coloured orange through an HTML font tag inside a
			// fixed sentence.
			tipView.tipText.setText(Html.fromHtml("您已选择 <font color='#f97b00'>" + "\"" + channel.name + "\"</font> 支付"));
			
			tipLp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tipLp.topMargin = DensityUtil.dip2px(activity, 10);
			tipLp.setMargins(DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 30), 
					DensityUtil.dip2px(activity, 10));
			// Added above the scroll view, so it stays in place while the content below scrolls.
			mainLayout.addView(tipView, tipLp);
		}
		
		ScrollView scrollview = new ScrollView(activity);
		rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(scrollview, rlp);

		LinearLayout contentArea = new LinearLayout(activity);
		rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		rlp.setMargins(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 10));
		int paddingLeft = DensityUtil.dip2px(activity, 30);
		int paddingBottom = DensityUtil.dip2px(activity, 10);
		int paddingTop = 0;
		int paddingRight = DensityUtil.dip2px(activity, 30);
		contentArea.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
		contentArea.setOrientation(LinearLayout.VERTICAL);
		
		
		scrollview.addView(contentArea, rlp);

		contentText = new TextView(activity);
		contentText.setTextSize(18);
		contentText.setTextColor(0xFF92ACBC);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Without the chosen-channel line above, a 30dp top margin keeps the message off the top
		// edge.
		if(channel == null){
			lp.topMargin = DensityUtil.dip2px(activity, 30);
		}
		lp.leftMargin = DensityUtil.dip2px(activity, 30);
		lp.rightMargin = DensityUtil.dip2px(activity, 30);
		contentArea.addView(contentText, lp);

		LinearLayout buttonLayout = new LinearLayout(activity);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dip2px(activity, 30);
		contentArea.addView(buttonLayout, lp);

		confirmButton = new TextView(activity);
		// The ids let a shared click listener tell confirm, cancel and the agreement link apart.
		confirmButton.setId(80001);
		confirmButton.setText("  确   定  ");
		confirmButton.setTextSize(20);
		confirmButton.setTextColor(Color.WHITE);
		paddingTop = paddingRight = paddingLeft = DensityUtil.dip2px(activity, 10);
		paddingBottom = DensityUtil.dip2px(activity, 5);
		// paddingBottom is passed for both top and bottom, giving 5dp vertically and 10dp on each
		// side. The paddingTop value assigned above is not read.
		confirmButton.setPadding(paddingLeft, paddingBottom, paddingRight,
				paddingBottom);

		confirmButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity,
				0xFF006DE4, 0xFF0061CB, 7));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// This 20dp right margin and the 20dp left margin on cancel put 40dp between the buttons,
		// which are centred as a pair.
		lp.rightMargin = DensityUtil.dip2px(activity, 20);
		buttonLayout.addView(confirmButton, lp);

		cancelButton = new TextView(activity);
		cancelButton.setId(40002);
		cancelButton.setText("  取   消  ");
		cancelButton.setTextSize(20);
		cancelButton.setTextColor(Color.WHITE);
		paddingTop = paddingRight = paddingLeft = DensityUtil.dip2px(activity, 10);
		paddingBottom = DensityUtil.dip2px(activity, 5);
		cancelButton.setPadding(paddingLeft, paddingBottom, paddingRight,
				paddingBottom);
		cancelButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity,
				0xFFBEBEBE, 0xFF969696, 7));
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = DensityUtil.dip2px(activity, 20);
		buttonLayout.addView(cancelButton, lp);
		
		
		// 仅在有客服信息且已选择通道时显示协议和温馨提示
		if (DrararoAppService.servicePhone != null &&  DrararoAppService.serviceInfo != null
				&& channel != null) {
			
			// This block runs under the same condition that setClickListener checks, because
			// agreementLink is created only here and stays null otherwise.
			LinearLayout zhifuTiyanLl = new LinearLayout(activity);
			zhifuTiyanLl.setOrientation(LinearLayout.HORIZONTAL);
			ImageView checkImageView = new ImageView(activity);
			// A fixed checked-box image, not a toggle; nothing here tracks its state.
			checkImageView.setImageDrawable(ResourceUtil.getAssetDrawable(activity, "drararo_res/login_check_pressed.png"));
			zhifuTiyanLl.addView(checkImageView);

			agreementLink = new TextView(activity);
			agreementLink.setId(7);
			agreementLink.setPadding(DensityUtil.dip2px(context, 5), 0, 0, 0);
			agreementLink.setText("乐游游戏用户协议");
			agreementLink.setTextSize(14);
			agreementLink.setTextColor(Color.RED);
			// These params are used for the row holding the checkbox and the link, not for the
			// link itself, which is added with default params.
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DensityUtil.dip2px(context, 10);
			zhifuTiyanLl.addView(agreementLink);

			contentArea.addView(zhifuTiyanLl, lp);

			// A RelativeLayout lets the heading overlap the top of the tips box, since neither
			// child has placement rules and both sit at the top-left.
			RelativeLayout tipContainer = new RelativeLayout(context);
			LinearLayout.LayoutParams tipslp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tipslp.topMargin = DensityUtil.dip2px(context, 10);
			contentArea.addView(tipContainer, tipslp);

			LinearLayout tips = new LinearLayout(context);
			tips.setOrientation(LinearLayout.VERTICAL);
			tips.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(activity, "chargebackgrd.9.png"));
			tips.setPadding(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 5),
					DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 5));
			tipContainer.addView(tips, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

			TextView warning = new TextView(activity);
			warning.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams warningLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			warningLp.leftMargin = DensityUtil.dip2px(activity, 5);
			warning.setPadding(DensityUtil.dip2px(context, 10),
					DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 8),
					DensityUtil.dip2px(context, 5));
			warning.setTextSize(16);
			warning.setText("温馨提示");
			warning.setTextColor(0xFF272727);
			// Added after the box, so the heading draws on top of it.
			tipContainer.addView(warning, warningLp);

			TextView tistText = new TextView(activity);
			tipslp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 18dp top margin pushes the tip text below the overlapping heading.
			tipslp.topMargin = DensityUtil.dip2px(activity, 18);
			tipslp.leftMargin = DensityUtil.dip2px(activity, 10);
			tistText.setText(channel.tip);
			tistText.setTextColor(0xFF272727);
			tistText.setTextSize(14);
			tips.addView(tistText, tipslp);

			LinearLayout tipLinearLayout = new LinearLayout(activity);
			tipLinearLayout.setOrientation(LinearLayout.VERTICAL);
			tipslp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			tipslp.leftMargin = DensityUtil.dip2px(activity, 10);
			tips.addView(tipLinearLayout, tipslp);

			TextView tistTextPhone = new TextView(activity);
			// Phone numbers in the text become tappable links, coloured the same as the rest of
			// the text.
			tistTextPhone.setAutoLinkMask(Linkify.PHONE_NUMBERS);
			tistTextPhone.setLinkTextColor(0xFF272727);
			tistTextPhone.setText(DrararoAppService.servicePhone);
			tistTextPhone.setTextColor(0xFF272727);
			tistTextPhone.setTextSize(14);
			tipLinearLayout.addView(tistTextPhone, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			TextView tistTextService = new TextView(activity);
			tistTextService.setText(DrararoAppService.serviceInfo);
			tistTextService.setTextColor(0xFF272727);
			tistTextService.setTextSize(14);
			// Adds 5dp of extra space between lines, converted to pixels.
			tistTextService.setLineSpacing(DensityUtil.dip2px(activity, 5), 1f);
			tipLinearLayout.addView(tistTextService, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void setClickListener(final View.OnClickListener l) {
		// The base class gets the listener first, then both buttons share it.
		super.setClickListener(l);
		confirmButton.setOnClickListener(l);
		cancelButton.setOnClickListener(l);
		// Repeats init's condition, since agreementLink exists only when that condition held.
		if (DrararoAppService.servicePhone != null 
				&& DrararoAppService.serviceInfo != null && channel != null) {
			agreementLink.setOnClickListener(l);
		}
	}

	public void setContent(String content) {
		// Null or empty content is ignored, and any earlier text stays.
		if (content == null || "".equals(content)) {
			return;
		}
		// The auto-link mask is set before setText because links are found when text is set.
		// Swapping the order would leave phone numbers plain.
		contentText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		contentText.setLinkTextColor(0xFFFFEA00);
		contentText.setText(Html.fromHtml(content));
	}

	@Override
	public PayItem getPayInfo() {
		return null;
	}

	@Override
	public ExtraInfo getDetail() {
		return null;
	}

}
