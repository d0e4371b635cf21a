/*
 * Builds a recharge form inside the base pay view: an amount field with a picker button, confirm
 * and cancel buttons, an agreement link, and a notice box with the service phone and info. The
 * constructor first stores the activity, channel order, pay item and pay type. It then sets the
 * static confirm-button id from the order's pay flag and calls init, which builds the landscape or
 * the portrait arrangement. After construction, setClickListener routes confirm, cancel and
 * agreement clicks to one caller-supplied listener. getPayInfo writes the typed amount and the
 * order's id back into the same pay item it was given and returns it.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;

/**
 * View fields such as amountEdit, confirmButton and agreementText stay null until init has run one
 * of the two build methods.
 */
public class ChargePanel extends BasePayView {
	
	/**
	 * Package-visible so AmountPickerListener can use it as the context for its dialog and toast.
	 */
	Activity hostActivity;

	/**
	 * Source of getAmountText, and handed to AmountPickerDialog by AmountPickerListener.
	 */
	EditText amountEdit;

	/**
	 * Supplies the name shown in the tip, the notice text, the pay flag for the confirm id, the id
	 * copied into the pay item, and the picker's amount list.
	 */
	com.drararo.sdk.entity.ChannelMessage order;

	/**
	 * Its amount seeds the input field; getPayInfo later overwrites amount and channelId on this
	 * same object.
	 */
	private com.drararo.sdk.entity.PayItem payInfo;
	
	/**
	 * Value 2 combined with a positive preset amount locks the amount field in both layouts.
	 */
	public int payType;

	/**
	 * Static, so it is shared by every ChargePanel. setConfirmId changes it only for flags 11, 2
	 * and 3, so any other flag leaves the id set by an earlier panel, or 0 if none has set it.
	 */
	protected static int confirmButtonId = 0;
	
	private TextView confirmButton, cancelButton, agreementText;
	
	private ImageButton pickerButton;

	/**
	 * Fields are assigned before init because both build methods read order, payInfo, payType and
	 * hostActivity. setConfirmId must also run before init, or the confirm button would take the
	 * previous static id. A null order fails here on payFlag.
	 */
	public ChargePanel(Activity activity, com.drararo.sdk.entity.ChannelMessage order, com.drararo.sdk.entity.PayItem payInfo, int payType) {
		super(activity);
		this.hostActivity = activity;
		this.order = order;
		this.payInfo = payInfo;
		this.payType = payType;
		// For example, payFlag 3 sets the id to 20007 before the button is created.
		setConfirmId(this.order.payFlag);
		init(activity);
	}

	/**
	 * Landscape arrangement: the tip and the input area use the base class's screenSize as their
	 * width and are centred. The input area is vertical, so the button row sits under the amount
	 * row, and the phone and service info share one row.
	 */
	private void buildWideLayout(Activity activity) {
		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayoutPrams.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, mainLayoutPrams);

		ChooseTipView tipView = new ChooseTipView(this, activity);
		// Wraps the order name in double quotes and colours it inside the tip sentence. Text is
		// built as HTML, so order.name is parsed as markup, not as plain text.
		tipView.tipText.setText(Html.fromHtml("您选择了 <font color='#f97b00'>" + '"' + order.name + '"' + "</font> 支付"));
		// Fixed width from screenSize here; the portrait variant uses MATCH_PARENT with 30 side
		// margins instead.
		LinearLayout.LayoutParams tipViewParams = new LinearLayout.LayoutParams(screenSize, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipViewParams.topMargin = DensityUtil.dip2px(activity, 10);
		tipViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.addView(tipView, tipViewParams);

		ScrollView scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams scrollViewPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(scrollView, scrollViewPrams);

		LinearLayout scrollLayout = new LinearLayout(activity);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollLayout.setPadding(DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 10));
		scrollView.addView(scrollLayout, scrollLayoutParams);

		// Vertical in this layout; it holds both the amount row and the button row.
		LinearLayout inputAreaLayout = new LinearLayout(activity);
		inputAreaLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams amountAreaLayoutParams = new LinearLayout.LayoutParams(screenSize, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountAreaLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		scrollLayout.addView(inputAreaLayout, amountAreaLayoutParams);

		LinearLayout amountLayout = new LinearLayout(activity);
		amountLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams amountLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountLayout.setGravity(Gravity.CENTER_VERTICAL);
		amountLayoutParams.topMargin = DensityUtil.dip2px(activity, 10);
		amountLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		inputAreaLayout.addView(amountLayout, amountLayoutParams);

		TextView amountTitle = new TextView(activity);
		amountTitle.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams amountTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountTitle.setText("充值金额: ");
		amountTitle.setTextColor(Color.parseColor("#666666"));
		amountTitle.setTextSize(18F);
		amountTitle.setId(20001);
		amountLayout.addView(amountTitle, amountTitleParams);

		amountEdit = new EditText(activity);
		amountEdit.setHint("请选择充值金额");
		amountEdit.setTextColor(Color.parseColor("#333333"));
		// A preset amount of 0 shows the default "50"; any other value, e.g. 120, is shown as
		// "120".
		amountEdit.setText(this.payInfo.amount == 0 ? 50 + "" : this.payInfo.amount + "");
		amountEdit.setTextSize(14F);
		amountEdit.setId(20002);
		// Caps typed input at six characters, e.g. "999999". isAmountValid separately rejects
		// values of 10000 or more.
		amountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		amountEdit.setGravity(Gravity.CENTER_VERTICAL);
		// A plain number class with no decimal or signed flags, so the keyboard offers digits
		// only.
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountEdit.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(activity, "chargebackgrd.9.png"));
		// Fixed width in landscape; the portrait variant instead gives the field weight 1 to fill
		// the row.
		LinearLayout.LayoutParams amountEditParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 240), DensityUtil.dip2px(activity, 40));
		amountEditParams.leftMargin = DensityUtil.dip2px(activity, 10);
		amountLayout.addView(amountEdit, amountEditParams);

		pickerButton = new ImageButton(activity);
		pickerButton.setId(20003);
		// Clicks fetch the order's amount list and open the picker bound to amountEdit.
		pickerButton.setOnClickListener(new AmountPickerListener(this));
		pickerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pickerButton.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity, "drararo_res/charge_money.png"));
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.leftMargin = DensityUtil.dip2px(activity, 5);
		amountLayout.addView(pickerButton, arrowParams);

		// For pay type 2 with a positive preset, e.g. 30, the field shows "30", is disabled, and
		// the picker stops responding, so the preset cannot change. A preset of 0 leaves the field
		// editable with "50".
		if (payType == 2) {
			if (this.payInfo.amount > 0) {
				amountEdit.setEnabled(false);
				amountEdit.setText(this.payInfo.amount + "");
				// Removing the listener is what stops the picker. The button itself stays visible.
				pickerButton.setOnClickListener(null);
			}
		}
		
		LinearLayout applyBttonsLayout = new LinearLayout(activity);
		applyBttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams applyBttonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		applyBttonsLayoutParams.topMargin = DensityUtil.dip2px(activity, 20);
		applyBttonsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		inputAreaLayout.addView(applyBttonsLayout, applyBttonsLayoutParams);
		
		confirmButton = new TextView(activity);
        // Takes the static id chosen by setConfirmId, so any listener that reads ids sees the
        // channel-specific value.
        confirmButton.setId(confirmButtonId);
        confirmButton.setText("确 定");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(20F);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5));
        confirmButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xff006de4, 0xff0061cb, 7));
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons use weight 1, so they split the row width left after their margins.
		confirmButtonParams.weight = 1;
        confirmButtonParams.rightMargin = DensityUtil.dip2px(activity, 30);
		confirmButtonParams.leftMargin = DensityUtil.dip2px(activity, 20);
        applyBttonsLayout.addView(confirmButton, confirmButtonParams);

        cancelButton = new TextView(activity);
        // Fixed id that separates cancel from confirm and the agreement text when one listener
        // handles all three.
        cancelButton.setId(40002);
        cancelButton.setText("取 消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(20F);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5));
        cancelButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xffbebebe, 0xff969696, 7));
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelButtonParams.weight = 1;
		cancelButtonParams.leftMargin = DensityUtil.dip2px(activity, 30);
		cancelButtonParams.rightMargin = DensityUtil.dip2px(activity, 30);
        applyBttonsLayout.addView(cancelButton, cancelButtonParams);
        
        // A static check image and the agreement text. No listener is set on the image here, so
        // only the text reacts to clicks, through setClickListener.
        LinearLayout  agreementLayout = new LinearLayout(activity);
        agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
		
        ImageView agreementImageView = new ImageView(activity);
		agreementImageView.setImageDrawable(ResourceUtil.getAssetDrawable(activity, "drararo_res/login_check_pressed.png"));
		LinearLayout.LayoutParams agreeImageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		agreeImageViewParams.gravity = Gravity.CENTER_VERTICAL;
		agreementLayout.addView(agreementImageView, agreeImageViewParams);
		
		agreementText = new TextView(activity);
		// Id 7 is the value a shared click listener would see for agreement taps.
		agreementText.setId(7);
		agreementText.setPadding(DensityUtil.dip2px(hostActivity, 5), 0, 0, 0);
		agreementText.setText("示例用户协议");
		agreementText.setTextSize(14);
		agreementText.setTextColor(Color.RED);
		agreementLayout.addView(agreementText);
		
		LinearLayout.LayoutParams agreementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		agreementLayoutParams.topMargin = DensityUtil.dip2px(hostActivity, 10);
		scrollLayout.addView(agreementLayout, agreementLayoutParams);
        
        // Both children of this RelativeLayout have no positioning rules, so both sit at its
        // top-left. The title tv is added after wrapper, so it is drawn over the top of the boxed
        // area.
        RelativeLayout noticeLayout = new RelativeLayout(hostActivity);
		LinearLayout.LayoutParams noticeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		noticeLayoutParams.topMargin = DensityUtil.dip2px(hostActivity, 15);
		scrollLayout.addView(noticeLayout, noticeLayoutParams);

		LinearLayout wrapper = new LinearLayout(hostActivity);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		// The padding and the notice text's 18 top margin leave room inside the box for the
		// overlaid title.
		wrapper.setPadding(DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 5));
		noticeLayout.addView(wrapper, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DensityUtil.dip2px(activity, 5);
		tv.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 3), DensityUtil.dip2px(hostActivity, 8), DensityUtil.dip2px(hostActivity, 5));
		tv.setTextSize(16);
		tv.setText("温馨提示");
		tv.setTextColor(Color.parseColor("#272727"));
		noticeLayout.addView(tv, layoutParams);

		TextView noticeText = new TextView(activity);
		// LinearLayout params are used because wrapper is a LinearLayout. The RelativeLayout
		// WRAP_CONTENT constants come from ViewGroup.LayoutParams and have the same value.
		LinearLayout.LayoutParams noticeTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		noticeTextParams.topMargin = DensityUtil.dip2px(activity, 18);
		noticeTextParams.leftMargin = DensityUtil.dip2px(activity, 10);
		// The notice body is the order's own tip text.
		noticeText.setText(order.tip);
		noticeText.setTextColor(Color.parseColor("#272727"));
		noticeText.setTextSize(14);
		wrapper.addView(noticeText, noticeTextParams);
		
		// Horizontal here, so the phone and service info sit side by side; portrait stacks them.
		LinearLayout linkListLayout = new LinearLayout(activity);
		linkListLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linkListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linkListLayoutParams.leftMargin = DensityUtil.dip2px(activity, 10);
		wrapper.addView(linkListLayout, linkListLayoutParams);

		TextView phoneText = new TextView(activity);
		// Auto-link turns phone numbers found in the text into tappable links. Their colour
		// matches the plain text.
		phoneText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		phoneText.setLinkTextColor(Color.parseColor("#272727"));
		// Reads static fields of DrararoAppService, so every panel shows the same contact text.
		phoneText.setText(DrararoAppService.servicePhone);
		phoneText.setTextColor(Color.parseColor("#272727"));
		phoneText.setTextSize(14);
		phoneText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1f);
		linkListLayout.addView(phoneText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView serviceInfoText = new TextView(activity);
		serviceInfoText.setText(DrararoAppService.serviceInfo);
		serviceInfoText.setTextColor(Color.parseColor("#272727"));
		serviceInfoText.setTextSize(14);
		serviceInfoText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1f);
		LinearLayout.LayoutParams serviceInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		serviceInfoParams.leftMargin = DensityUtil.dip2px(activity, 10);
		linkListLayout.addView(serviceInfoText, serviceInfoParams);
	}
	
	/**
	 * Portrait arrangement with the same views, ids and listeners as the landscape one. The tip
	 * spans the width with 30 side margins. The amount row is the input area itself, with the
	 * field weighted to fill it. The button row is added straight to the scroll layout, and the
	 * phone and service info are stacked.
	 */
	private void buildNarrowLayout(Activity activity) {
		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayoutPrams.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, mainLayoutPrams);
		
		ChooseTipView tipView = new ChooseTipView(this, activity);
		tipView.tipText.setText(Html.fromHtml("您选择了 <font color='#f97b00'>" + '"' + order.name + '"' + "</font> 支付"));
		LinearLayout.LayoutParams tipViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tipViewParams.leftMargin = DensityUtil.dip2px(activity, 30);
		tipViewParams.rightMargin = DensityUtil.dip2px(activity, 30);
		tipViewParams.topMargin = DensityUtil.dip2px(activity, 10);
		mainLayout.addView(tipView, tipViewParams);
		
		ScrollView scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams scrollViewPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mainLayout.addView(scrollView, scrollViewPrams);

		LinearLayout scrollLayout = new LinearLayout(activity);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollLayout.setPadding(DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 30), DensityUtil.dip2px(activity, 10));
		scrollView.addView(scrollLayout, scrollLayoutParams);

		LinearLayout inputAreaLayout = new LinearLayout(activity);
		// Horizontal in this layout: title, field and picker share one row.
		inputAreaLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams amountAreaLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputAreaLayout.setGravity(Gravity.CENTER_VERTICAL);
		amountAreaLayoutParams.topMargin = DensityUtil.dip2px(activity, 20);
		scrollLayout.addView(inputAreaLayout, amountAreaLayoutParams);

		TextView amountTitle = new TextView(activity);
		amountTitle.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams amountTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountTitle.setText("充值金额: ");
		amountTitle.setTextColor(Color.parseColor("#666666"));
		amountTitle.setTextSize(18F);
		amountTitle.setId(20001);
		inputAreaLayout.addView(amountTitle, amountTitleParams);

		amountEdit = new EditText(activity);
		amountEdit.setHint("请选择充值金额");
		amountEdit.setTextColor(Color.parseColor("#333333"));
		amountEdit.setText(this.payInfo.amount == 0 ? 50 + "" : this.payInfo.amount + "");
		amountEdit.setTextSize(14F);
		amountEdit.setId(20002);
		amountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		amountEdit.setGravity(Gravity.CENTER_VERTICAL);
		amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		amountEdit.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(activity, "chargebackgrd.9.png"));
		LinearLayout.LayoutParams amountEditParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(activity, 40));
		amountEditParams.leftMargin = DensityUtil.dip2px(activity, 10);
		// With weight 1 and WRAP_CONTENT width, the field grows into whatever width the title and
		// picker leave.
		amountEditParams.weight = 1;
		inputAreaLayout.addView(amountEdit, amountEditParams);

		pickerButton = new ImageButton(activity);
		pickerButton.setId(20003);
		pickerButton.setOnClickListener(new AmountPickerListener(this));
		pickerButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pickerButton.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity, "drararo_res/charge_money.png"));
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		arrowParams.leftMargin = DensityUtil.dip2px(activity, 5);
		inputAreaLayout.addView(pickerButton, arrowParams);

		// Same lock as the landscape layout: pay type 2 with a positive preset disables the field
		// and detaches the picker's listener.
		if (payType == 2) {
			if (this.payInfo.amount > 0) {
				amountEdit.setEnabled(false);
				amountEdit.setText(this.payInfo.amount + "");
				pickerButton.setOnClickListener(null);
			}
		}
		
		LinearLayout applyBttonsLayout = new LinearLayout(activity);
		applyBttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams applyBttonsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		applyBttonsLayoutParams.topMargin = DensityUtil.dip2px(activity, 30);
		applyBttonsLayoutParams.rightMargin = DensityUtil.dip2px(activity, 20);
		applyBttonsLayoutParams.leftMargin = DensityUtil.dip2px(activity, 20);
		// Added to scrollLayout, not to the input area, because here the input area is a
		// horizontal row.
		scrollLayout.addView(applyBttonsLayout, applyBttonsLayoutParams);
		
		confirmButton = new TextView(activity);
        confirmButton.setId(confirmButtonId);
        confirmButton.setText("确 定");
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(20F);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5));
        confirmButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xff006de4, 0xff0061cb, 7));
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		confirmButtonParams.weight = 1;
        // The confirm right margin and cancel left margin of 10 each leave a 20 gap between the
        // buttons.
        confirmButtonParams.rightMargin = DensityUtil.dip2px(activity, 10);
        applyBttonsLayout.addView(confirmButton, confirmButtonParams);

        cancelButton = new TextView(activity);
        cancelButton.setId(40002);
        cancelButton.setText("取 消");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(20F);
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setPadding(DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 10), DensityUtil.dip2px(activity, 5));
        cancelButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xffbebebe, 0xff969696, 7));
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelButtonParams.weight = 1;
		cancelButtonParams.leftMargin = DensityUtil.dip2px(activity, 10);
        applyBttonsLayout.addView(cancelButton, cancelButtonParams);
        
        LinearLayout  agreementLayout = new LinearLayout(activity);
        agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
		
        ImageView agreementImageView = new ImageView(activity);
		agreementImageView.setImageDrawable(ResourceUtil.getAssetDrawable(activity, "drararo_res/login_check_pressed.png"));
		LinearLayout.LayoutParams agreeImageViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centre gravity here, and the text below is centred too, so the image and text line up
		// vertically in the row.
		agreeImageViewParams.gravity = Gravity.CENTER;
		agreementLayout.addView(agreementImageView, agreeImageViewParams);
		
		agreementText = new TextView(activity);
		agreementText.setId(7);
		agreementText.setPadding(DensityUtil.dip2px(hostActivity, 5), 0, 0, 0);
		agreementText.setText("示例用户协议");
		agreementText.setTextSize(14);
		agreementText.setTextColor(Color.RED);
		LinearLayout.LayoutParams agreementTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		agreementTextParams.gravity = Gravity.CENTER;
		agreementLayout.addView(agreementText, agreementTextParams);
		
		LinearLayout.LayoutParams agreementLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		agreementLayoutParams.topMargin = DensityUtil.dip2px(hostActivity, 10);
		scrollLayout.addView(agreementLayout, agreementLayoutParams);

		RelativeLayout noticeLayout = new RelativeLayout(hostActivity);
		LinearLayout.LayoutParams noticeLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		noticeLayoutParams.topMargin = DensityUtil.dip2px(hostActivity, 15);
		scrollLayout.addView(noticeLayout, noticeLayoutParams);

		LinearLayout wrapper = new LinearLayout(hostActivity);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		wrapper.setPadding(DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 5));
		noticeLayout.addView(wrapper, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(activity);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = DensityUtil.dip2px(activity, 5);
		tv.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 3), DensityUtil.dip2px(hostActivity, 8), DensityUtil.dip2px(hostActivity, 5));
		tv.setTextSize(16);
		tv.setText("温馨提示");
		tv.setTextColor(Color.parseColor("#272727"));
		noticeLayout.addView(tv, layoutParams);

		TextView noticeText = new TextView(activity);
		LinearLayout.LayoutParams noticeTextParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		noticeTextParams.topMargin = DensityUtil.dip2px(activity, 18);
		noticeTextParams.leftMargin = DensityUtil.dip2px(activity, 10);
		noticeText.setText(order.tip);
		noticeText.setTextColor(Color.parseColor("#272727"));
		noticeText.setTextSize(14);
		wrapper.addView(noticeText, noticeTextParams);
		
		LinearLayout linkListLayout = new LinearLayout(activity);
		// Vertical here, so the service info appears under the phone line rather than beside it.
		linkListLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linkListLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linkListLayoutParams.leftMargin = DensityUtil.dip2px(activity, 10);
		wrapper.addView(linkListLayout, linkListLayoutParams);

		TextView phoneText = new TextView(activity);
		phoneText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		phoneText.setLinkTextColor(Color.parseColor("#272727"));
		phoneText.setText(DrararoAppService.servicePhone);
		phoneText.setTextColor(Color.parseColor("#272727"));
		phoneText.setTextSize(14);
		phoneText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1f);
		linkListLayout.addView(phoneText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView serviceInfoText = new TextView(activity);
		serviceInfoText.setText(DrararoAppService.serviceInfo);
		serviceInfoText.setTextColor(Color.parseColor("#272727"));
		serviceInfoText.setTextSize(14);
		serviceInfoText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1f);
		linkListLayout.addView(serviceInfoText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
	}

	// the confirm button id depends on the channel's pay flag
	public void setConfirmId(int payFlag) {
		// Maps 11 to 20010, 2 to 20006 and 3 to 20007. Calling this after init changes only the
		// static value for panels built later, not the button already created.
		switch (payFlag) {
			case 11:
				confirmButtonId = 20010;
				break;
			case 2:
				confirmButtonId = 20006;
				break;
			case 3:
				confirmButtonId = 20007;
				break;
			default:
				break;
		}
	}

	@Override
	protected void init(Activity activity) {
		// The base init runs before either build method, since both add to the base class's
		// contentLayout. Orientation is read once here; nothing in this class rebuilds the layout
		// later.
		super.init(activity);
		// Landscape picks buildWideLayout; any other orientation picks buildNarrowLayout.
		if (AppUtils.isLandscape(activity)) {
			buildWideLayout(activity);
		} else {
			buildNarrowLayout(activity);
		}
		
	}

	@Override
	public void setClickListener(View.OnClickListener clickListener) {
		// Valid only after init, which the constructor runs, because the three views are created
		// there. The picker button keeps its own listener and does not receive this one.
		super.setClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
		agreementText.setOnClickListener(clickListener);
	}

	/**
	 * 输入金额是否合法
	 */
	public boolean isAmountValid() {
		// The && short-circuits, so parseDouble runs only on text that AppUtils.isNumeric
		// accepted. "9999" passes, but "10000" fails, as does a six-digit "999999" that the length
		// filter allows.
		return AppUtils.isNumeric(getAmountText()) && Double.parseDouble(getAmountText()) < 10000;
	}

	@Override
	public com.drararo.sdk.entity.PayItem getPayInfo() {
		// Casting truncates toward zero, so "99.5" becomes 99. Empty or non-numeric text makes
		// parseDouble throw NumberFormatException, so the amount should pass isAmountValid first.
		// The returned object is the one given to the constructor, now with these fields changed.
		payInfo.amount = (int) Double.parseDouble(getAmountText());
		payInfo.channelId = order.id;
		return this.payInfo;
	}

	@Override
	public ExtraInfo getDetail() {
		// This panel has no extra detail, and callers get null.
		return null;
	}

	/**
	 * Trimming turns " 50 " into "50" before it is validated or parsed.
	 */
	public String getAmountText() {
		return amountEdit.getText().toString().trim();
	}

}
