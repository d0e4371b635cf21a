/*
 * Builds the recharge screen for a chosen pay channel. A tip names the channel, and below it a
 * scroll area holds a prompt, a two-column grid of amounts filled by RechargeAmountAdapter, an
 * agreement row and, when service contact data exists, a notice box. The constructor stores the
 * channel, the amounts and the balance flag before it calls init, because init reads all three.
 * Callers then attach behaviour through setClickListener, which also reaches the agreement text,
 * and through setAmountClickListener, whose position is an index into amounts.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ChargeOption;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.AppUtils;

public class RechargeView2 extends BasePayView {
	public ChannelGridView amountGrid;
	/**
	 * Package-private so that RechargeAmountAdapter can read it directly. It must be non-null,
	 * because the adapter takes its length as the item count.
	 */
	ChargeOption[] amounts;
	private ChannelMessage order;
	private boolean balanceSufficient;
	private TextView agreementLink;
	public RechargeView2(Activity activity,ChannelMessage order,ChargeOption[] amounts,boolean balanceSufficient) {
		super(activity);
		this.balanceSufficient = balanceSufficient;
		this.order = order;
		this.amounts = amounts;
		init(activity);
	}
	
	@Override
	protected void init(Activity activity) {
		// The base setup runs first. contentLayout is used below, so it must exist once the base
		// init returns.
		super.init(activity);

		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The margins are 5dp on each side and 3dp at the bottom, with none on top, so the content
		// sits directly under whatever the base view placed above it.
		mainLayoutParams.setMargins(DensityUtil.dip2px(activity, 5),0,DensityUtil.dip2px(activity, 5),DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, mainLayoutParams);
		
		ChooseTipView chooseTip = new ChooseTipView(this,activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		// order.name is read here, so order must be non-null by this point. Html.fromHtml renders
		// the quoted name in orange inside the otherwise plain sentence.
		chooseTip.tipText.setText(Html.fromHtml("您已选择 <font color='#f97b00'>\"" + this.order.name + "\"</font> 支付"));
		params.leftMargin = DensityUtil.dip2px(activity, 30);
		params.rightMargin = DensityUtil.dip2px(activity, 30);
		params.topMargin = DensityUtil.dip2px(activity, 10);
		mainLayout.addView(chooseTip,params);
		
		
 		// A ScrollView takes a single child, so all later content goes into cmgeScrollLayout. The
 		// grid and the notice can then scroll together when they exceed the screen height.
 		ScrollView cmgeScroll = new ScrollView(activity);
 		LinearLayout.LayoutParams cmgeScrollParams = new LinearLayout.LayoutParams(-1, -1);
 		mainLayout.addView(cmgeScroll,cmgeScrollParams);

		LinearLayout cmgeScrollLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams cmgeScrollLayoutParams = new LinearLayout.LayoutParams(-1, -1);
		cmgeScrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		cmgeScrollLayout.setOrientation(1);
		cmgeScrollLayout.setPadding(DensityUtil.dip2px(activity, 30),DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 10));
		cmgeScroll.addView(cmgeScrollLayout,cmgeScrollLayoutParams);
		
		TextView titleText = new TextView(activity);
		// The prompt changes only in its wording: a sufficient balance adds a note saying so
		// before asking for an amount.
		if(balanceSufficient){
			titleText.setText("您的话费余额充足，请选择充值金额：");
		}else{
			titleText.setText("请选择充值金额：");
		}
		titleText.setTextColor(0xff666666); 
		titleText.setTextSize(20);
		LinearLayout.LayoutParams titleTextParams = new
				LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.gravity = Gravity.LEFT;
		titleTextParams.topMargin = DensityUtil.dip2px(activity, 10);
		titleTextParams.leftMargin = DensityUtil.dip2px(activity, 55);
		cmgeScrollLayout.addView(titleText,titleTextParams);
		
		
		LinearLayout amountsLayout = new LinearLayout(activity);
		amountsLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams amountsLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		amountsLayout.setGravity(Gravity.CENTER);
		// In landscape the amount block gets 100dp side margins instead of 10dp, which narrows the
		// two-column grid on the wider screen.
		if (AppUtils.isLandscape(activity)) {
			amountsLayoutParams.leftMargin = DensityUtil.dip2px(activity, 100);
			amountsLayoutParams.rightMargin = DensityUtil.dip2px(activity, 100);
		} else {
			amountsLayoutParams.leftMargin = DensityUtil.dip2px(activity, 10);
			amountsLayoutParams.rightMargin = DensityUtil.dip2px(activity, 10);
		}
		amountsLayout.setPadding(DensityUtil.dip2px(activity, 20), DensityUtil
				.dip2px(activity, 5), DensityUtil.dip2px(activity, 10), DensityUtil
				.dip2px(activity, 5));
		cmgeScrollLayout.addView(amountsLayout,amountsLayoutParams);
		

		// The grid is passed this view as its owner, and its adapter reads the amounts through the
		// same reference.
		amountGrid = new ChannelGridView(this,activity);
		amountGrid.setColumnWidth(DensityUtil
				.dip2px(activity, 50));
		amountGrid.setVerticalSpacing(DensityUtil
				.dip2px(activity, 10));
		amountGrid.setHorizontalSpacing(DensityUtil
				.dip2px(activity, 10));
		amountGrid.setNumColumns(2);
		amountGrid.setBackgroundDrawable(null);
		amountGrid.setAdapter(new RechargeAmountAdapter(this));
		// A transparent selector stops the grid from drawing its own highlight. The pressed and
		// selected looks come only from each cell's StateListDrawable in RechargeAmountAdapter.
		amountGrid.setSelector(android.R.color.transparent);
		LinearLayout.LayoutParams amountGridParams = new LinearLayout.LayoutParams(-1, -2);
		amountGridParams.topMargin = DensityUtil
				.dip2px(activity, 20);
		amountsLayout.addView(amountGrid,amountGridParams);
		
		
  		// The agreement row pairs a fixed checked-box image, always the pressed asset, with the
  		// agreement text. Nothing here toggles the image.
  		LinearLayout magicLayout = new LinearLayout(activity);
 		magicLayout.setOrientation(LinearLayout.HORIZONTAL);
  
 		ImageView agreeSelcted = new ImageView(activity);
 		agreeSelcted.setImageDrawable(ResourceUtil.getAssetDrawable(activity,"drararo_res/login_check_pressed.png"));
 		LinearLayout.LayoutParams agreeSelctedParams = new LinearLayout.LayoutParams(
 				-2, -2);
 		agreeSelctedParams.gravity = Gravity.CENTER_VERTICAL;
 		magicLayout.addView(agreeSelcted,agreeSelctedParams);
 		
 		agreementLink = new TextView(activity);
 		agreementLink.setId(7);
 		agreementLink.setPadding(
 				DensityUtil.dip2px(this.activity, 5), 0, 0, 0);
 		agreementLink.setText("示例用户协议");
 		agreementLink.setTextSize(14);
 		agreementLink.setTextColor(0xffff0000);
 		LinearLayout.LayoutParams agreementLinkParams = new LinearLayout.LayoutParams(
 				-1, -2);
 		// These params, with their 10dp top margin, are applied to the whole row at the next step.
 		// agreementLink itself is added with default params.
 		agreementLinkParams.topMargin = DensityUtil.dip2px(
 				this.activity, 10);
 		magicLayout.addView(agreementLink);
 		cmgeScrollLayout.addView(magicLayout,agreementLinkParams);
 		//公告
 		if(DrararoAppService.servicePhone != null && DrararoAppService.serviceInfo != null){
 		if(order != null){
 			// add channel message
			RelativeLayout ownerTipRel = new RelativeLayout(this.activity);
			LinearLayout.LayoutParams ownerTipRelParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			ownerTipRelParams.topMargin = DensityUtil
					.dip2px(this.activity, 10);
			cmgeScrollLayout.addView(ownerTipRel,ownerTipRelParams);

			LinearLayout sweetNoticeLayout = new LinearLayout(this.activity);
			sweetNoticeLayout.setOrientation(LinearLayout.VERTICAL);
	       	Drawable drawable = ResourceUtil.getNinePatchDrawable(activity,
  			"chargebackgrd.9.png");
 			sweetNoticeLayout.setBackgroundDrawable(drawable);
			sweetNoticeLayout.setPadding(DensityUtil.dip2px(
					this.activity, 5), DensityUtil.dip2px(this.activity,
					5), DensityUtil.dip2px(this.activity, 10),
					DensityUtil.dip2px(this.activity, 5));
			// A RelativeLayout stacks children without rules at its top-left. headerTip, added
			// after the box, is drawn over the box's top edge, and the 18dp top margin on tipMsg
			// keeps the message below that header.
			ownerTipRel.addView(sweetNoticeLayout, new RelativeLayout.LayoutParams(-1, -2));

			TextView headerTip = new TextView(activity);
			headerTip.setGravity(Gravity.CENTER_HORIZONTAL);
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.leftMargin = DensityUtil.dip2px(activity, 5);
			headerTip.setPadding(DensityUtil.dip2px(
					this.activity, 10), DensityUtil.dip2px(this.activity,
					3), DensityUtil.dip2px(this.activity, 8), DensityUtil
					.dip2px(this.activity, 5));
			headerTip.setTextSize(16);
			headerTip.setText("温馨提示");
			headerTip.setTextColor(0xff272727);
			ownerTipRel.addView(headerTip, titleParams);

			TextView tipMsg = new TextView(activity);
			LinearLayout.LayoutParams tip_MsgParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tip_MsgParams.topMargin = DensityUtil.dip2px(activity,
					18); 
			tip_MsgParams.leftMargin = DensityUtil.dip2px(activity,
					10);
			tipMsg.setText(order.tip);
			tipMsg.setTextColor(0xff272727);
			tipMsg.setTextSize(14);
			sweetNoticeLayout.addView(tipMsg, tip_MsgParams);

			LinearLayout ownerMsgLayout = new LinearLayout(activity);
			ownerMsgLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams ownerMsg_Params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ownerMsg_Params.leftMargin = DensityUtil.dip2px(activity,
					10);
			sweetNoticeLayout.addView(ownerMsgLayout, ownerMsg_Params);

			TextView ownerMsg = new TextView(activity);
			// 0x4 is Linkify's phone-number mask, so digits in the service phone become tappable
			// links. The link colour matches the plain text, so the links are not tinted.
			ownerMsg.setAutoLinkMask(0x4);
			ownerMsg.setLinkTextColor(0xff272727);
			ownerMsg.setText(DrararoAppService.servicePhone);
			ownerMsg.setTextColor(0xff272727);
			ownerMsg.setTextSize(14);
			ownerMsgLayout.addView(ownerMsg, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			TextView gouMsg = new TextView(activity);
			gouMsg.setText(DrararoAppService.serviceInfo);
			gouMsg.setTextColor(0xff272727);
			gouMsg.setTextSize(14);
			gouMsg.setLineSpacing(DensityUtil.dip2px(activity, 5),
					1.0F);
			ownerMsgLayout.addView(gouMsg, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
 		}
 		}
 		
  
	}

	@Override
	public void setClickListener(OnClickListener onClickListener) {
		super.setClickListener(onClickListener);
		agreementLink.setOnClickListener(onClickListener);
	}
	
	/**
	 * Positions map one to one onto amounts, so the listener can use amounts[position] to get the
	 * chosen option.
	 */
	public void setAmountClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		amountGrid.setOnItemClickListener(onItemClickListener);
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
