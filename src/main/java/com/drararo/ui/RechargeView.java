/*
 * Builds a prepaid-card recharge form inside the content area supplied by BasePayView, then
 * validates what the user typed and copies it into the PayItem given to the constructor. The
 * constructor stores the order and item, and init chooses one of two builders by screen
 * orientation. Either builder creates the same card, password and amount fields, the confirm,
 * cancel and agreement controls, and a notice box, so the later methods work with whichever layout
 * was built. The card and password rules are keyed on payOrder.payPannelID in both the builders
 * and validate. validate reports the first problem as a toast and returns false, while getPayInfo
 * does no checks of its own.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the three input fields and the buttons created by whichever builder ran. setClickListener,
 * validate and getPayInfo read these fields, so they depend on init having finished, which the
 * constructor ensures.
 */
public class RechargeView extends BasePayView {
	private EditText cardNumberInput;
	private EditText passwordInput;
	EditText amountInput ;
	/**
	 * Package-private list created empty; no method shown here adds to it or reads it.
	 */
	List items = new ArrayList();

	/**
	 * Set in init before either builder runs, because both builders pass it to many view
	 * constructors and to DensityUtil.
	 */
	protected Activity hostActivity;

	private TextView agreementText;
	private TextView cancelButton;
	private TextView confirmButton;
	/**
	 * Field initialisers run after super(activity) returns but before the constructor body calls
	 * init, so this listener already exists when a builder attaches it to the amount picker image.
	 */
	private View.OnClickListener clickListener = new AmountListListener(this);
	/**
	 * Supplies the panel ID that selects the length rules, the name shown in the tip and the
	 * notice text. Package-private, so other classes in this package can reach it.
	 */
	ChannelMessage payOrder;
	/**
	 * The same PayItem instance the caller passed in. getPayInfo writes the form values into it
	 * and returns it, so the caller's object changes in place.
	 */
	private PayItem payParams;

	/**
	 * The order and item must be stored before init runs, because the builders read payOrder and
	 * payParams while creating the fields.
	 */
	public RechargeView(Activity activity, ChannelMessage payOrder,
			PayItem payInfo) {
		super(activity);
		this.payOrder = payOrder;
		payParams     = payInfo;
		init(activity);
	}

	/**
	 * Landscape arrangement. The form sits in a fixed-width centred column, each input is a fixed
	 * 250dp wide, and the phone and service texts share one row. It assigns every field that the
	 * rest of the class reads.
	 */
	private void buildWideLayout(Activity activity) {
		// mainLayout and contentLayout are shared with BasePayView. This replaces mainLayout and
		// hangs it inside the base class's container.
		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootParams.setMargins(
				DensityUtil.dip2px(activity, 5),
				0,
				DensityUtil.dip2px(activity, 5),
				DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, rootParams);

		ChooseTipView tipView = new ChooseTipView(this, activity);
		// payOrder.name is concatenated into HTML, so any markup characters in it are
		// interpreted rather than shown literally.
		tipView.tipText
				.setText(Html.fromHtml("您已选择 <font color='#f97b00'>\""
						+ payOrder.name + "\"</font> 支付"));
		// In landscape, the tip and the form column use the fixed screenSize width, centred with
		// horizontal gravity. In the portrait builder, they fill the width minus
		// margins instead.
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
				screenSize, LayoutParams.WRAP_CONTENT);
		tipParams.topMargin = DensityUtil.dip2px(activity, 10);
		tipParams.gravity = Gravity.CENTER_HORIZONTAL;
		mainLayout.addView(tipView, tipParams);

		// Everything below the tip scrolls, so on a short landscape screen the buttons and notice
		// stay reachable while the tip remains fixed.
		ScrollView scrollView = new ScrollView(hostActivity);
		mainLayout.addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The 30dp side padding applies to the whole scrolling column, which holds the form, the
		// agreement row and the notice box.
		LinearLayout contentColumn = new LinearLayout(hostActivity);
		contentColumn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentColumn.setPadding(
				DensityUtil.dip2px(activity, 30),
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 30),
				DensityUtil.dip2px(activity, 10));
		scrollView.addView(contentColumn, contentParams);

		// This extra column exists only in the wide builder. It gives the rows a width of
		// screenSize centred in the padded column; the narrow builder adds its rows directly to
		// contentColumn.
		LinearLayout formColumn = new LinearLayout(activity);
		formColumn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams formParams = new LinearLayout.LayoutParams(screenSize, LayoutParams.WRAP_CONTENT);
		formParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentColumn.addView(formColumn, formParams);

		LinearLayout cardRow = new LinearLayout(hostActivity);
		cardRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams cardRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cardRowParams.topMargin = DensityUtil.dip2px(activity, 10);
		formColumn.addView(cardRow, cardRowParams);

		TextView cardLabel = new TextView(hostActivity);
		cardLabel.setText("充值卡号：");
		cardLabel.setTextSize(18.0F);
		// Colours are packed ARGB ints.
		cardLabel.setTextColor(-10066330);
		// Fixed view IDs are set on labels, inputs and buttons. The same values are used in both
		// builders, so code that looks views up or tells clicks apart by ID works the same in
		// either orientation.
		cardLabel.setId(10002);
		LinearLayout.LayoutParams cardLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cardRow.addView(cardLabel, cardLabelParams);

		this.cardNumberInput = new EditText(hostActivity);
		this.cardNumberInput.setId(10003);
		this.cardNumberInput.setTextColor(-13421773);
		this.cardNumberInput.setTextSize(16.0F);
		// The numeric input class means the keyboard and field accept digits only. Both
		// the card and password rules count digits.
		this.cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cardNumberInput.setPadding(DensityUtil.dip2px(activity, 8), 0, 0, 0);
		// In landscape the input width is a fixed 250dp rather than stretching. The narrow builder
		// uses MATCH_PARENT here instead.
		LinearLayout.LayoutParams cardInputParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(hostActivity, 250),
				DensityUtil.dip2px(hostActivity, 40));
		// Single-line mode keeps the Enter key from adding newlines, so the text holds only what
		// the length checks count.
		this.cardNumberInput.setSingleLine();
		this.cardNumberInput.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		cardRow.addView(this.cardNumberInput, cardInputParams);

		LinearLayout passwordRow = new LinearLayout(hostActivity);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams passwordRowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		passwordRowParams.topMargin = DensityUtil.dip2px(activity, 10);
		formColumn.addView(passwordRow, passwordRowParams);

		TextView passwordLabel = new TextView(hostActivity);
		passwordLabel.setText("充值密码：");
		passwordLabel.setTextSize(18.0F);
		passwordLabel.setTextColor(-10066330);
		passwordLabel.setId(10004);
		LinearLayout.LayoutParams passwordLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordRow.addView(passwordLabel, passwordLabelParams);

		this.passwordInput = new EditText(hostActivity);
		this.passwordInput.setId(10005);
		this.passwordInput.setTextColor(-13421773);
		this.passwordInput.setTextSize(16.0F);
		this.passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.passwordInput.setPadding(DensityUtil.dip2px(activity, 8), 0, 0, 0);
		LinearLayout.LayoutParams passwordInputParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(hostActivity, 250),
				DensityUtil.dip2px(hostActivity, 40));
		this.passwordInput.setSingleLine();
		this.passwordInput.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		passwordRow.addView(this.passwordInput, passwordInputParams);

		// Sets the hint and hard length cap for each known panel. For example, on panel 6 the card
		// field stops accepting input after 15 characters and the password after 19. Any other
		// panel ID gets no hint and no cap, and validate also skips the length checks for such
		// IDs. These numbers must match the ones in validate.
		if (payOrder.payPannelID == 6) {
			this.cardNumberInput.setHint("请输入卡号（15位）");
			this.cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			this.passwordInput.setHint("请输入密码（19位）");
			this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
		} else if (payOrder.payPannelID == 3) {
			this.cardNumberInput.setHint("请输入卡号（17位）");
			this.cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(17) });
			this.passwordInput.setHint("请输入密码（18位）");
			this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		} else if (payOrder.payPannelID == 12) {
			this.cardNumberInput.setHint("请输入卡号（19位）");
			this.cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
			this.passwordInput.setHint("请输入密码（18位）");
			this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		}

		// Vertical centring lines up the label, the amount field and the picker image, whose
		// heights differ.
		LinearLayout amountRow = new LinearLayout(hostActivity);
		amountRow.setOrientation(LinearLayout.HORIZONTAL);
		amountRow.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams amountRowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		amountRowParams.topMargin = DensityUtil.dip2px(activity, 10);
		formColumn.addView(amountRow, amountRowParams);

		TextView amountLabel = new TextView(hostActivity);
		amountLabel.setText("充值金额：");
		amountLabel.setTextSize(18.0F);
		amountLabel.setTextColor(-10066330);
		amountLabel.setId(10006);
		LinearLayout.LayoutParams amountLabelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountRow.addView(amountLabel, amountLabelParams);

		LinearLayout amountBox = new LinearLayout(activity);
		amountBox.setOrientation(LinearLayout.HORIZONTAL);
		amountBox.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		amountBox.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams amountBoxParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		this.amountInput = new EditText(hostActivity);
		this.amountInput.setId(10007);
		this.amountInput.setTextColor(-13421773);
		// Pre-fills the amount. An item amount of 0 shows "50"; an amount of 100 shows "100". The
		// length filter is installed a few lines later, so it governs later edits rather than this
		// initial text.
		this.amountInput.setText(payParams.amount == 0 ? "50"
				+ "" : payParams.amount + "");
		this.amountInput.setTextSize(16.0F);
		this.amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.amountInput.setHint("请选择充值金额");
		// Four characters is the most the user can type here, so the largest amount that can be
		// entered by typing is 9999.
		this.amountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4)});
		this.amountInput.setGravity(Gravity.CENTER_VERTICAL);
		this.amountInput.setPadding(DensityUtil.dip2px(activity, 8), 0, 0, 0);
		this.amountInput.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		LinearLayout.LayoutParams amountInputParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(hostActivity, 250),
				DensityUtil.dip2px(hostActivity, 40));
		amountRow.addView(this.amountInput, amountInputParams);

		// Image beside the amount field that opens the amount choice through the internal
		// listener, not the listener passed to setClickListener.
		ImageView amountPicker = new ImageView(hostActivity);
		amountPicker.setId(10010);
		amountPicker.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,
				"drararo_res/charge_money.png"));
		LinearLayout.LayoutParams amountPickerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountPickerParams.leftMargin = DensityUtil.dip2px(activity, 5);
		amountPicker.setOnClickListener(this.clickListener);
		amountRow.addView(amountPicker, amountPickerParams);

		// The button row's 30dp left margin together with the mirrored inner margins (confirm
		// 30/20, cancel 20/30) keeps the pair centred in the form column.
		LinearLayout buttonRow = new LinearLayout(activity);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonRowParams.topMargin = DensityUtil.dip2px(activity, 20);
		buttonRowParams.leftMargin = DensityUtil.dip2px(activity, 30);
		formColumn.addView(buttonRow, buttonRowParams);

		this.confirmButton = new TextView(activity);
		this.confirmButton.setId(10009);
		this.confirmButton.setText("确 定");
		this.confirmButton.setGravity(Gravity.CENTER);
		this.confirmButton.setTextSize(18.0F);
		this.confirmButton.setTextColor(Color.WHITE);
		this.confirmButton.setPadding(
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5),
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5));
		this.confirmButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, -16752181,
				-16749084, 7));
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Both buttons use WRAP_CONTENT width with weight 1, so whatever space is left in the row
		// after their text and margins is split equally between them.
		confirmParams.weight = 1.0F;
		confirmParams.rightMargin = DensityUtil.dip2px(activity, 20);
		confirmParams.leftMargin = DensityUtil.dip2px(activity, 30);
		buttonRow.addView(this.confirmButton, confirmParams);

		this.cancelButton = new TextView(activity);
		// The cancel button's ID lies outside the 100xx range used by the other form views. It
		// keeps the same value in both builders.
		this.cancelButton.setId(40002);
		this.cancelButton.setText("取 消");
		this.cancelButton.setGravity(Gravity.CENTER);
		this.cancelButton.setTextSize(18.0F);
		this.cancelButton.setTextColor(Color.WHITE);
		this.cancelButton.setPadding(
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5),
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5));
		this.cancelButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, -4276546,
				-6908266, 7));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelParams.weight = 1.0F;
		cancelParams.rightMargin = DensityUtil.dip2px(activity, 30);
		cancelParams.leftMargin = DensityUtil.dip2px(activity, 20);
		buttonRow.addView(this.cancelButton, cancelParams);

		// Row with a fixed checked-box icon and the agreement label. The icon is a static image
		// with no listener, so it does not toggle.
		LinearLayout agreementRow = new LinearLayout(activity);
		agreementRow.setOrientation(LinearLayout.HORIZONTAL);
		ImageView checkIcon = new ImageView(activity);
		checkIcon.setImageDrawable(ResourceUtil.getAssetDrawable(activity,
				"drararo_res/login_check_pressed.png"));
		LinearLayout.LayoutParams checkIconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkIconParams.gravity = Gravity.CENTER_VERTICAL;
		agreementRow.addView(checkIcon, checkIconParams);

		this.agreementText = new TextView(activity);
		// The agreement text receives the external listener in setClickListener, so tapping it
		// goes to the same handler as the two buttons.
		this.agreementText.setId(7);
		this.agreementText.setPadding(DensityUtil.dip2px(hostActivity, 5), 0, 0, 0);
		this.agreementText.setText("谷果用户协议");
		this.agreementText.setTextSize(14.0F);
		this.agreementText.setTextColor(Color.RED);
		this.agreementText.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams agreementRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		agreementRowParams.topMargin = DensityUtil.dip2px(hostActivity, 10);
		// Added with default layout params, unlike the narrow builder, which centres the label
		// with explicit params.
		agreementRow.addView(this.agreementText);
		contentColumn.addView(agreementRow, agreementRowParams);

		// RelativeLayout with no positioning rules stacks its children at the top-left. The title
		// is added after the box, so it is drawn over the box's top edge, like a caption on a
		// border.
		RelativeLayout tipsFrame = new RelativeLayout(hostActivity);
		LinearLayout.LayoutParams tipsFrameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipsFrameParams.topMargin = DensityUtil.dip2px(hostActivity, 15);
		contentColumn.addView(tipsFrame, tipsFrameParams);

		LinearLayout tipsBox = new LinearLayout(hostActivity);
		tipsBox.setOrientation(LinearLayout.VERTICAL);
		tipsBox.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		tipsBox.setPadding(
				DensityUtil.dip2px(hostActivity, 5),
				DensityUtil.dip2px(hostActivity, 5),
				DensityUtil.dip2px(hostActivity, 10),
				DensityUtil.dip2px(hostActivity, 5));
		RelativeLayout.LayoutParams tipsBoxParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipsFrame.addView(tipsBox, tipsBoxParams);

		TextView tipsTitle = new TextView(activity);
		tipsTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams tipsTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsTitleParams.leftMargin = DensityUtil.dip2px(activity, 5);
		tipsTitle.setPadding(
				DensityUtil.dip2px(hostActivity, 10),
				DensityUtil.dip2px(hostActivity, 3),
				DensityUtil.dip2px(hostActivity, 8),
				DensityUtil.dip2px(hostActivity, 5));
		tipsTitle.setTextSize(16.0F);
		tipsTitle.setText("温馨提示");
		tipsTitle.setTextColor(-14211289);
		tipsFrame.addView(tipsTitle, tipsTitleParams);

		TextView noticeText = new TextView(activity);
		LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 18dp top margin moves the notice down below the overlaid title so the two do not
		// collide.
		noticeParams.topMargin = DensityUtil.dip2px(activity, 18);
		noticeParams.leftMargin = DensityUtil.dip2px(activity, 10);
		// The notice text comes straight from payOrder.tip and is shown as plain text, not as
		// HTML.
		noticeText.setText(payOrder.tip);
		noticeText.setTextColor(-14211289);
		noticeText.setTextSize(14.0F);
		tipsBox.addView(noticeText, noticeParams);

		// Horizontal in the wide builder, so the phone number and service info sit side by side.
		// The narrow builder stacks them vertically.
		LinearLayout linkLayout = new LinearLayout(activity);
		linkLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linkLay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		linkLay.leftMargin = DensityUtil.dip2px(activity, 10);
		tipsBox.addView(linkLayout, linkLay);

		TextView phoneText = new TextView(activity);
		// The auto-link mask must be set before setText, because TextView applies auto-linking
		// when text is set. Phone numbers in the text then become tappable links, drawn in the
		// same colour as the plain text.
		phoneText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		phoneText.setLinkTextColor(-14211289);
		phoneText.setText(DrararoAppService.servicePhone);
		phoneText.setTextColor(-14211289);
		phoneText.setTextSize(14);
		// Adds extra spacing between lines, converted to pixels, with the normal line height
		// multiplier of 1.0.
		phoneText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1.0F);
		LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linkLayout.addView(phoneText, phoneParams);

		TextView serviceInfoText = new TextView(activity);
		// The service info is a static value read when the view is built. A later change to it
		// does not update this TextView.
		serviceInfoText.setText(DrararoAppService.serviceInfo);
		serviceInfoText.setTextColor(-14211289);
		serviceInfoText.setTextSize(14);
		serviceInfoText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1.0F);
		LinearLayout.LayoutParams serviceInfoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		serviceInfoParams.leftMargin = DensityUtil.dip2px(activity, 10);
		linkLayout.addView(serviceInfoText,   serviceInfoParams  );
	}

	/**
	 * Portrait arrangement. It builds the same fields as buildWideLayout, but the rows stretch to
	 * the width of the padded column instead of using a fixed centred width. Inputs fill their
	 * row, the amount field uses weight to share its row with the picker, and the contact texts
	 * stack vertically.
	 */
	private void buildNarrowLayout(Activity activity) {
		mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootParams.setMargins(
				DensityUtil.dip2px(activity, 5),
				0,
				DensityUtil.dip2px(activity, 5),
				DensityUtil.dip2px(activity, 3));
		contentLayout.addView(mainLayout, rootParams);

		ChooseTipView tipView = new ChooseTipView(this, activity);

		tipView.tipText.setText(Html.fromHtml("您已选择 <font color='#f97b00'>\""
				+ payOrder.name + "\"</font> 支付"));
		// Only the portrait tip sets an explicit 16sp size; the landscape tip keeps
		// ChooseTipView's own size.
		tipView.tipText.setTextSize(16.0F);
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// With MATCH_PARENT width, the 30dp side margins line the tip up with the padded form
		// below it.
		tipParams.leftMargin = DensityUtil.dip2px(activity, 30);
		tipParams.rightMargin = DensityUtil.dip2px(activity, 30);
		tipParams.topMargin = DensityUtil.dip2px(activity, 10);
		mainLayout.addView(tipView, tipParams);

		ScrollView scrollView = new ScrollView(hostActivity);
		mainLayout.addView(scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LinearLayout contentColumn = new LinearLayout(hostActivity);
		contentColumn.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentColumn.setPadding(
				DensityUtil.dip2px(activity, 30),
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 30),
				DensityUtil.dip2px(activity, 10));
		scrollView.addView(contentColumn, contentParams);

		// Rows are added directly to the padded scroll column here, with no fixed-width centred
		// column between them.
		LinearLayout cardRow = new LinearLayout(hostActivity);
		cardRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams cardRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		cardRowParams.topMargin = DensityUtil.dip2px(activity, 10);
		contentColumn.addView(cardRow, cardRowParams);

		TextView cardLabel = new TextView(hostActivity);
		cardLabel.setText("充值卡号：");
		cardLabel.setTextSize(18.0F);
		cardLabel.setTextColor(-10066330);
		cardLabel.setId(10002);
		LinearLayout.LayoutParams cardLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cardRow.addView(cardLabel, cardLabelParams);

		this.cardNumberInput = new EditText(hostActivity);
		this.cardNumberInput.setId(10003);
		this.cardNumberInput.setTextColor(-13421773);
		this.cardNumberInput.setTextSize(16.0F);
		this.cardNumberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.cardNumberInput.setPadding(DensityUtil.dip2px(activity, 8), 0, 0, 0);
		// MATCH_PARENT width fills whatever the row leaves after the label, so the input grows and
		// shrinks with the screen width.
		LinearLayout.LayoutParams cardInputParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(hostActivity, 40));
		this.cardNumberInput.setSingleLine();
		this.cardNumberInput.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity,
				"chargebackgrd.9.png"));
		cardRow.addView(this.cardNumberInput, cardInputParams);

		LinearLayout passwordRow = new LinearLayout(hostActivity);
		passwordRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams passwordRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passwordRowParams.topMargin = DensityUtil.dip2px(activity, 10);

		contentColumn.addView(passwordRow, passwordRowParams);

		TextView passwordLabel = new TextView(hostActivity);
		passwordLabel.setText("充值密码：");
		passwordLabel.setTextSize(18.0F);
		passwordLabel.setTextColor(-10066330);
		passwordLabel.setId(10004);
		LinearLayout.LayoutParams passwordLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordRow.addView(passwordLabel, passwordLabelParams);

		this.passwordInput = new EditText(hostActivity);
		this.passwordInput.setId(10005);
		this.passwordInput.setTextColor(-13421773);
		this.passwordInput.setTextSize(16.0F);
		this.passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.passwordInput.setPadding(DensityUtil.dip2px(activity, 8), 0, 0, 0);
		LinearLayout.LayoutParams passwordInputParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DensityUtil.dip2px(hostActivity, 40));
		this.passwordInput.setSingleLine();
		this.passwordInput.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity,
				"chargebackgrd.9.png"));
		passwordRow.addView(this.passwordInput, passwordInputParams);

		// Same per-panel caps as in the wide builder; any change to one copy must be made in the
		// other and in validate.
		if (payOrder.payPannelID == 6) {
			this.cardNumberInput.setHint("请输入卡号（15位）");
			this.cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			this.passwordInput.setHint("请输入密码（19位）");
			this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
		} else if (payOrder.payPannelID == 3) {
			this.cardNumberInput.setHint("请输入卡号（17位）");
			this.cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(17) });
			this.passwordInput.setHint("请输入密码（18位）");
			this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		} else if (payOrder.payPannelID == 12) {
			this.cardNumberInput.setHint("请输入卡号（19位）");
			this.cardNumberInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
			this.passwordInput.setHint("请输入密码（18位）");
			this.passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		}

		LinearLayout amountRow = new LinearLayout(hostActivity);
		amountRow.setOrientation(LinearLayout.HORIZONTAL);
		amountRow.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams amountRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		amountRowParams.topMargin = DensityUtil.dip2px(activity, 10);
		contentColumn.addView(amountRow, amountRowParams);

		TextView amountLabel = new TextView(hostActivity);
		amountLabel.setText("充值金额：");
		amountLabel.setTextSize(18.0F);
		amountLabel.setTextColor(-10066330);
		amountLabel.setId(10006);
		LinearLayout.LayoutParams amountLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountRow.addView(amountLabel, amountLabelParams);

		LinearLayout amountBox = new LinearLayout(activity);
		amountBox.setOrientation(LinearLayout.HORIZONTAL);
		amountBox.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity,
				"chargebackgrd.9.png"));
		amountBox.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams amountBoxParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		this.amountInput = new EditText(hostActivity);
		this.amountInput.setId(10007);
		this.amountInput.setTextColor(-13421773);
		this.amountInput.setText(payParams.amount == 0 ? "50"
				+ "" : payParams.amount + "");
		this.amountInput.setTextSize(16.0F);
		this.amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.amountInput.setHint("请选择充值金额");
		this.amountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		this.amountInput.setGravity(Gravity.CENTER_VERTICAL);
		this.amountInput.setPadding(DensityUtil.dip2px(activity, 8), 0, 0, 0);
		this.amountInput.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity,
				"chargebackgrd.9.png"));
		LinearLayout.LayoutParams amountInputParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(hostActivity, 40));
		// WRAP_CONTENT width plus weight 1 makes the amount field take all the row space left
		// after the label and the picker image, so the picker stays visible on narrow screens.
		amountInputParams.weight = 1;
		amountRow.addView(this.amountInput, amountInputParams);

		ImageView amountPicker = new ImageView(hostActivity);
		amountPicker.setId(10010);
		amountPicker.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,
				"drararo_res/charge_money.png"));
		LinearLayout.LayoutParams amountPickerParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		amountPickerParams.leftMargin = DensityUtil.dip2px(activity, 5);
		amountPicker.setOnClickListener(this.clickListener);
		amountRow.addView(amountPicker, amountPickerParams);

		LinearLayout buttonRow = new LinearLayout(activity);
		buttonRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Narrower row margins than in the wide builder (15dp top, 20dp left) suit the full-width
		// portrait column.
		buttonRowParams.topMargin = DensityUtil.dip2px(activity, 15);
		buttonRowParams.leftMargin = DensityUtil.dip2px(activity, 20);
		contentColumn.addView(buttonRow, buttonRowParams);

		this.confirmButton = new TextView(activity);
		this.confirmButton.setId(10009);
		this.confirmButton.setText("确 定");
		this.confirmButton.setGravity(Gravity.CENTER);
		this.confirmButton.setTextSize(18.0F);
		this.confirmButton.setTextColor(Color.WHITE);
		this.confirmButton.setPadding(
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5),
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5));
		this.confirmButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, -16752181,
				-16749084, 7));
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		confirmParams.weight = 1.0F;
		confirmParams.rightMargin = DensityUtil.dip2px(activity, 20);
		buttonRow.addView(this.confirmButton, confirmParams);

		this.cancelButton = new TextView(activity);
		this.cancelButton.setId(40002);
		this.cancelButton.setText("取 消");
		this.cancelButton.setGravity(Gravity.CENTER);
		this.cancelButton.setTextSize(18.0F);
		this.cancelButton.setTextColor(Color.WHITE);
		this.cancelButton.setPadding(
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5),
				DensityUtil.dip2px(activity, 10),
				DensityUtil.dip2px(activity, 5));
		this.cancelButton.setBackgroundDrawable(AppUtils.createButtonBackground(activity, -4276546,
				-6908266, 7));
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cancelParams.weight = 1.0F;
		// Only the cancel button has a left margin here and only the confirm button a right
		// margin, giving 45dp between the two buttons with no extra padding at the outer edges.
		cancelParams.leftMargin = DensityUtil.dip2px(activity, 25);
		buttonRow.addView(this.cancelButton, cancelParams);

		LinearLayout agreementRow = new LinearLayout(activity);
		agreementRow.setOrientation(LinearLayout.HORIZONTAL);
		ImageView checkIcon = new ImageView(activity);
		checkIcon.setImageDrawable(ResourceUtil.getAssetDrawable(activity,
				"drararo_res/login_check_pressed.png"));
		LinearLayout.LayoutParams checkIconParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Gravity.CENTER centres the icon in both directions within its row slot.
		checkIconParams.gravity = Gravity.CENTER;
		agreementRow.addView(checkIcon, checkIconParams);

		this.agreementText = new TextView(activity);
		this.agreementText.setId(7);
		this.agreementText.setPadding(DensityUtil.dip2px(hostActivity, 5), 0, 0, 0);
		this.agreementText.setText("谷果用户协议");
		this.agreementText.setTextSize(14.0F);
		this.agreementText.setTextColor(Color.RED);
		LinearLayout.LayoutParams agreementTextParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Gravity set on the label's own params centres it vertically next to the icon.
		agreementTextParams.gravity = Gravity.CENTER;
		agreementRow.addView(this.agreementText, agreementTextParams);
		LinearLayout.LayoutParams agreementRowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		agreementRowParams.topMargin = DensityUtil.dip2px(hostActivity, 10);
		contentColumn.addView(agreementRow, agreementRowParams);

		RelativeLayout tipsFrame = new RelativeLayout(hostActivity);
		LinearLayout.LayoutParams tipsFrameParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipsFrameParams.topMargin = DensityUtil.dip2px(hostActivity, 15);
		contentColumn.addView(tipsFrame, tipsFrameParams);

		LinearLayout tipsBox = new LinearLayout(hostActivity);
		tipsBox.setOrientation(LinearLayout.VERTICAL);
		tipsBox.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity,
				"chargebackgrd.9.png"));
		tipsBox.setPadding(
				DensityUtil.dip2px(hostActivity, 5),
				DensityUtil.dip2px(hostActivity, 5),
				DensityUtil.dip2px(hostActivity, 10),
				DensityUtil.dip2px(hostActivity, 5));
		RelativeLayout.LayoutParams tipsBoxParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipsFrame.addView(tipsBox, tipsBoxParams);

		// Declared as null and assigned just below; it ends up the same as the title params in the
		// wide builder.
		RelativeLayout.LayoutParams tipsTitleParams = null;
		TextView tipsTitle = new TextView(activity);
		tipsTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		tipsTitleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tipsTitleParams.leftMargin = DensityUtil.dip2px(activity, 5);
		tipsTitle.setPadding(
				DensityUtil.dip2px(hostActivity, 10),
				DensityUtil.dip2px(hostActivity, 3),
				DensityUtil.dip2px(hostActivity, 8),
				DensityUtil.dip2px(hostActivity, 5));

		tipsTitle.setTextSize(16.0F);
		tipsTitle.setText("温馨提示");
		tipsTitle.setTextColor(-14211289);
		tipsFrame.addView(tipsTitle, tipsTitleParams);

		TextView noticeText = new TextView(activity);
		LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		noticeParams.topMargin = DensityUtil.dip2px(activity, 18);
		noticeParams.leftMargin = DensityUtil.dip2px(activity, 10);
		noticeText.setText(payOrder.tip);
		noticeText.setTextColor(-14211289);
		noticeText.setTextSize(14.0F);
		tipsBox.addView(noticeText, noticeParams);

		LinearLayout linkLayout = new LinearLayout(activity);
		// Vertical, so the phone number line sits above the service info instead of beside it as
		// in landscape. That suits the narrower width.
		linkLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linkLay = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linkLay.leftMargin = DensityUtil.dip2px(activity, 10);
		
		tipsBox.addView(linkLayout,linkLay);
		
		TextView phoneText = new TextView(activity);
		phoneText.setAutoLinkMask(Linkify.PHONE_NUMBERS);
		phoneText.setLinkTextColor(-14211289);
		phoneText.setText(DrararoAppService.servicePhone);
		phoneText.setTextColor(-14211289);
		phoneText.setTextSize(14);
		phoneText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1.0F);
		LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linkLayout.addView(phoneText, phoneParams);

		TextView serviceInfoText = new TextView(activity);
		serviceInfoText.setText(DrararoAppService.serviceInfo);
		serviceInfoText.setTextColor(-14211289);
		serviceInfoText.setTextSize(14);
		serviceInfoText.setLineSpacing(DensityUtil.dip2px(activity, 5), 1.0F);
		LinearLayout.LayoutParams serviceInfoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linkLayout.addView(serviceInfoText,   serviceInfoParams    );
	}

	/**
	 * Each getter returns the field's current text as a String, which is empty rather than null
	 * when nothing has been typed. These getters read whichever fields the last builder created.
	 */
	private String getCardNumber() {
		return this.cardNumberInput.getText().toString();
	}

	private String getPassword() {
		return this.passwordInput.getText().toString();
	}

	private String getAmount() {
		return this.amountInput.getText().toString();
	}

	/**
	 * The base class's init must run first, because the builders add views to contentLayout and
	 * use screenSize, which are fields of BasePayView. hostActivity is assigned before building
	 * because the builders use it throughout.
	 */
	@Override
	protected void init(Activity activity) {
		super.init(activity);
		this.hostActivity = activity;
		// Any orientation that AppUtils does not report as landscape gets the narrow layout.
		if (!AppUtils.isLandscape(activity)) {
			buildNarrowLayout(activity);
		} else {
			buildWideLayout(activity);
		}
	}

	/**
	 * Sets one listener on the cancel button, the confirm button and the agreement text. That
	 * listener gets the clicked View and can tell the three apart by their IDs (40002, 10009 and
	 * 7). It must be called after construction, because those views exist only once init has built
	 * them.
	 */
	@Override
	public void setClickListener(View.OnClickListener listener) {
		super.setClickListener(listener);
		this.cancelButton.setOnClickListener(listener);
		this.confirmButton.setOnClickListener(listener);
		this.agreementText.setOnClickListener(listener);
	}

	/**
	 * Checks the fields in a fixed order: card present, card length, password present, password
	 * length, amount present, amount accepted by AppUtils.isValidAmount. It stops at the first
	 * failure with a single toast and returns false; it returns true only if every check passes.
	 */
	public boolean validate() {
		boolean valid = false;

		if (TextUtils.isEmpty(getCardNumber())) {
			AppUtils.showToast(this.hostActivity, "充值帐号不能为空!");
		} else {
			// Length means the number of characters. Because the field accepts only digits, this
			// is the digit count. For example, on panel 3 a 16-digit card gives the 17-digit toast
			// and returns false, while exactly 17 digits continues to the password checks.
			int cardLength = getCardNumber().toString().length();
			// Returns early from inside the switch, with valid still false, so a length error
			// never falls through to the password checks.
			switch (payOrder.payPannelID) {
			case 3:
				if (cardLength != 17) {
					AppUtils.showToast(this.hostActivity, "请输入17位卡号!");
					return valid;
				}
				break;
			case 6:
				if (cardLength != 15) {
					AppUtils.showToast(this.hostActivity, "请输入15位卡号!");
					return valid;
				}
				break;
			case 12:
				if (cardLength != 19) {
					AppUtils.showToast(this.hostActivity, "请输入19位卡号!");
					return valid;
				}
				break;
			// Any panel other than 3, 6 and 12 has no card-length rule; a non-empty card is enough
			// to continue.
			default:
				break;
			}
			if (TextUtils.isEmpty(getPassword())) {
				AppUtils.showToast(this.hostActivity, "充值密码不能为空!");
			} else {
				// Panels 3 and 12 both require 18 password digits and panel 6 requires 19,
				// matching the caps set in the builders. Other panels need only a non-empty
				// password.
				int passwordLength = getPassword().toString().length();
				switch (payOrder.payPannelID) {
				case 3:
					if (passwordLength != 18) {
						AppUtils.showToast(this.hostActivity, "请输入18位密码!");
						return valid;
					}
					break;
				case 6:
					if (passwordLength != 19) {
						AppUtils.showToast(this.hostActivity, "请输入19位密码!");
						return valid;
					}
					break;
				case 12:
					if (passwordLength != 18) {
						AppUtils.showToast(this.hostActivity, "请输入18位密码!");
						return valid;
					}
					break;
				default:
					break;
				}
				// The amount is checked last and cannot end in an early return, so valid becomes
				// true only in the final else branch.
				if (TextUtils.isEmpty(getAmount())) {
					AppUtils.showToast(this.hostActivity, "充值金额不能为空");
				} else if (!AppUtils.isValidAmount(getAmount())) {
					AppUtils.showToast(this.hostActivity, "充值金额不正确，请输入1-9999范围内的金额");
				} else {
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * Copies the current form values into the PayItem the constructor received and returns that
	 * same object. It does not check lengths or the amount itself.
	 */
	@Override
	public PayItem getPayInfo() {
		payParams.cardNum = getCardNumber();
		payParams.cardPwd = getPassword();
		// An empty amount field is stored as 0 instead of being parsed, because parsing an empty
		// string would throw.
		if (TextUtils.isEmpty(getAmount())) {
			payParams.amount = 0;
		} else {
			// Parses the text as a double and truncates it to an int. For example, "50" becomes
			// 50.0 and then 50. The numeric input type and the four-character cap keep typed
			// values to at most four digits.
			payParams.amount = (int) Double.parseDouble(getAmount());
		}
		// Records the panel ID as the pay type, so the item carries the same ID that chose the
		// length rules.
		payParams.payType = this.payOrder.payPannelID;
		return payParams;
	}

	/**
	 * Returns null because this view supplies no ExtraInfo, so any caller must handle a null
	 * result.
	 */
	@Override
	public ExtraInfo getDetail() {
		return null;
	}

}
