/*
 * Builds the bound-card payment page on top of BasePayView and turns its input into payment data.
 * The constructor stores the card, channel and payment objects and builds the layout at once: an
 * optional three-digit card-back field, an amount field with a picker arrow, confirm and unbind
 * buttons, an agreement line and a tips box. The host then passes one listener to
 * setClickListener, checks input with isInputValid, and reads results through getPayInfo and
 * encodeBindData, which both write into the objects given to the constructor and return them.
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
import com.drararo.sdk.entity.BindCardInfo;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.utils.Encrypt1;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment with a bound card: card-back digits, amount, confirm/unbind buttons and tips.
 */
public class PayCardView extends BasePayView {

    /**
     * Package-visible, like bindInfo, amounts and amountEdit, because AmountClickListener reads
     * them directly.
     */
    Activity hostActivity;
    ChannelMessage bindInfo;
    private PayItem payInfo;
    private BindCardInfo bindData;
    /**
     * 1 - the three card-back digits are asked for
     */
    private int mode;
    /**
     * 2 - use the fixed amount of payInfo when it is set
     */
    private int type;
    /**
     * Replaced with a fresh list by AmountClickListener on each click of the arrow.
     */
    List amounts = new ArrayList();

    private TextView confirmButton, unbindButton, agreementText;
    EditText amountEdit;
    private EditText cardEdit;
    /**
     * Field initializers run before the constructor body, so this listener exists when buildLayout
     * attaches it.
     */
    private View.OnClickListener amountClickListener = new AmountClickListener(this);

    public PayCardView(Activity ac, ChannelMessage bindInfo, PayItem payInfo, BindCardInfo bindData, int mode, int type) {
        super(ac);
        this.hostActivity = ac;
        this.bindInfo = bindInfo;
        this.payInfo = payInfo;
        this.bindData = bindData;
        this.mode = mode;
        this.type = type;
        // Builds the whole view here, so every widget exists once construction returns.
        buildLayout();
    }

    private String getCardBackDigits() {
        // cardEdit is only created when mode is 1, so this and the methods that call it need that
        // mode.
        return cardEdit.getText().toString();
    }

    private String getAmountText() {
        return amountEdit.getText().toString();
    }

    public void buildLayout() {
        // init must come first: it creates the title bar and the contentLayout field that
        // mainLayout is added to.
        super.init(hostActivity);

        mainLayout = new LinearLayout(hostActivity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainP = new LinearLayout.LayoutParams(-1, -1);
        mainP.setMargins(DensityUtil.dip2px(hostActivity, 5), 0, DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 3));
        this.contentLayout.addView(mainLayout, mainP);

        ChooseTipView ctv = new ChooseTipView(this, hostActivity);
        // The bound card number from bindData is shown in orange inside the tip text.
        ctv.tipText.setText(Html.fromHtml("您已绑定：<font color='#f97b00'>" + bindData.cardNo + "</font>"));
        LinearLayout.LayoutParams cdp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cdp.rightMargin = DensityUtil.dip2px(hostActivity, 10);
        cdp.leftMargin = DensityUtil.dip2px(hostActivity, 10);
        cdp.topMargin = DensityUtil.dip2px(hostActivity, 10);
        mainLayout.addView(ctv, cdp);

        ScrollView sl = new ScrollView(hostActivity);
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(-1, -1);
        mainLayout.addView(sl, slp);

        // This local shadows the contentLayout field; from here on, widgets go into the scrollable
        // column, not the base page's column.
        final LinearLayout contentLayout = new LinearLayout(hostActivity);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-1, -1);
        cp.setMargins(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10),
                DensityUtil.dip2px(hostActivity, 10));
        contentLayout.setPadding(DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5),
                DensityUtil.dip2px(hostActivity, 5));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Only the column inside sl scrolls; the bound-card tip above it stays fixed.
        sl.addView(contentLayout, cp);

        LinearLayout.LayoutParams ecp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Shared by the card-back field and the amount row, giving both 100dp side margins.
        ecp.setMargins(DensityUtil.dip2px(hostActivity, 100), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 100), DensityUtil.dip2px(hostActivity, 5));

        if (mode == 1) {
            cardEdit = new EditText(hostActivity);
            cardEdit.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
            cardEdit.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            cardEdit.setTextSize(18);
            // LengthFilter(3) stops input after three characters, and the number input type asks
            // for a digit keyboard.
            cardEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
            cardEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            cardEdit.setSingleLine();
            cardEdit.setHint("卡背后三位数");
            cardEdit.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 8), DensityUtil.dip2px(hostActivity, 5),
                    DensityUtil.dip2px(hostActivity, 8));
            contentLayout.addView(cardEdit, ecp);
        }

        RelativeLayout amontLayout = new RelativeLayout(hostActivity);
        amontLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams clayoutp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        clayoutp.topMargin = DensityUtil.dip2px(hostActivity, 5);
        // The 20dp right margin keeps the amount text from running to the right edge, where the
        // arrow image is aligned.
        clayoutp.rightMargin = DensityUtil.dip2px(hostActivity, 20);

        amountEdit = new EditText(hostActivity);
        amontLayout.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
        amountEdit.setHint("请选择充值金额");
        amountEdit.setPadding(DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5), 0, DensityUtil.dip2px(hostActivity, 5));
        amountEdit.setTextSize(18);
        // Default amount of 50, replaced below when type 2 supplies a fixed amount.
        amountEdit.setText("50");
        amountEdit.setSingleLine();
        // Four characters allow at most 9999, the top of the range named in isInputValid's
        // message.
        amountEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
        amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The frame is drawn by amontLayout, so the field and arrow share one bordered box.
        amountEdit.setBackgroundDrawable(null);

        ImageView arrowRightImg = new ImageView(hostActivity);
        arrowRightImg.setId(30000);
        // Clicks on the arrow go to AmountClickListener, not to the listener given to
        // setClickListener.
        arrowRightImg.setOnClickListener(amountClickListener);
        arrowRightImg.setImageDrawable(ResourceUtil.getAssetDrawable(hostActivity, "drararo_res/charge_money.png"));
        amontLayout.addView(amountEdit, clayoutp);
        RelativeLayout.LayoutParams rigp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rigp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rigp.topMargin = DensityUtil.dip2px(hostActivity, 4);
        amontLayout.addView(arrowRightImg, rigp);
        contentLayout.addView(amontLayout, ecp);

        if (type == 2) {
            // 有指定金额
            if (payInfo.amount > 0) {
                amountEdit.setText(String.valueOf(payInfo.amount));
                amountEdit.setEnabled(false);
                arrowRightImg.setOnClickListener(null);
            }
        }
        // 确认
        final LinearLayout payAuthButtonLayout = new LinearLayout(hostActivity);
        // The confirm and unbind buttons sit side by side in this centred row.
        payAuthButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        payAuthButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams scp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        scp.topMargin = DensityUtil.dip2px(hostActivity, 10);
        scp.bottomMargin = DensityUtil.dip2px(hostActivity, 10);
        contentLayout.addView(payAuthButtonLayout, scp);

        confirmButton = new TextView(hostActivity);
        // The ids 30001, 30002 and 7 let the single listener passed to setClickListener tell the
        // confirm, unbind and agreement clicks apart.
        confirmButton.setId(30001);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setText("确定支付");
        confirmButton.setTextSize(20);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 10),
                DensityUtil.dip2px(hostActivity, 5));
        confirmButton.setBackgroundDrawable(AppUtils.createButtonBackground(hostActivity, 0xffff7e00, 0xffe27000, 7));
        LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gp.leftMargin = DensityUtil.dip2px(hostActivity, 20);
        gp.rightMargin = DensityUtil.dip2px(hostActivity, 50);
        // 20dp left and 50dp right margins separate confirm from unbind.
        payAuthButtonLayout.addView(confirmButton, gp);

        unbindButton = new TextView(hostActivity);
        unbindButton.setId(30002);
        unbindButton.setGravity(Gravity.CENTER);
        unbindButton.setText("解除绑定");
        unbindButton.setTextSize(20);
        unbindButton.setTextColor(Color.WHITE);
        unbindButton.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 10),
                DensityUtil.dip2px(hostActivity, 5));
        unbindButton.setBackgroundDrawable(AppUtils.createButtonBackground(hostActivity, 0xffbebebe, 0xff969696, 7));
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sp.rightMargin = DensityUtil.dip2px(hostActivity, 20);
        payAuthButtonLayout.addView(unbindButton, sp);

        LinearLayout protocolLayout = new LinearLayout(hostActivity);
        protocolLayout.setOrientation(LinearLayout.HORIZONTAL);
        ImageView checkImg = new ImageView(hostActivity);
        // A fixed checked-box image with no listener of its own.
        checkImg.setImageDrawable(ResourceUtil.getAssetDrawable(hostActivity, "drararo_res/login_check_pressed.png"));
        protocolLayout.addView(checkImg);

        agreementText = new TextView(hostActivity);
        agreementText.setId(7);
        agreementText.setPadding(DensityUtil.dip2px(hostActivity, 5), 0, 0, 0);
        agreementText.setText("示例用户协议");
        agreementText.setTextSize(16);
        agreementText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.topMargin = DensityUtil.dip2px(hostActivity, 10);
        protocolLayout.addView(agreementText);
        contentLayout.addView(protocolLayout, llp);
        //温馨提示
        LinearLayout tipLayout = new LinearLayout(hostActivity);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams tipp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipp.topMargin = DensityUtil.dip2px(hostActivity, 50);
        tipp.leftMargin = DensityUtil.dip2px(hostActivity, 20);
        tipp.rightMargin = DensityUtil.dip2px(hostActivity, 20);
        tipLayout.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
        TextView titleTV = new TextView(hostActivity);
        titleTV.setText("温馨提示");
        // These paddings are raw pixels, not converted with dip2px like the rest of the page.
        titleTV.setPadding(10, 8, 50, 0);
        titleTV.setTextSize(16);
        titleTV.setTextColor(Color.BLACK);
        tipLayout.addView(titleTV);
        TextView tip = new TextView(hostActivity);
        tip.setText(bindInfo.tip);
        tip.setPadding(10, 5, 50, 0);
        tip.setTextSize(14);
        tip.setTextColor(0xff272727);
        tipLayout.addView(tip);
        TextView linkTV = new TextView(hostActivity);
        // Phone-number patterns in the text become tappable links; the link colour matches the
        // text colour.
        linkTV.setAutoLinkMask(Linkify.PHONE_NUMBERS);
        // A null service phone or service info shows as empty text.
        linkTV.setText(DrararoAppService.servicePhone == null ? "" : DrararoAppService.servicePhone);
        linkTV.setPadding(10, 5, 50, 0);
        linkTV.setTextSize(14);
        linkTV.setTextColor(0xff272727);
        linkTV.setLinkTextColor(0xff272727);
        tipLayout.addView(linkTV);
        TextView serviceTip = new TextView(hostActivity);
        serviceTip.setText(DrararoAppService.serviceInfo == null ? "" : DrararoAppService.serviceInfo);
        serviceTip.setPadding(10, 5, 50, 5);
        serviceTip.setTextSize(14);
        serviceTip.setTextColor(0xff272727);
        tipLayout.addView(serviceTip);
        // Last child of the scrollable column, 50dp below the agreement line.
        contentLayout.addView(tipLayout);
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        // The back button is switched to the same listener, replacing the Activity set by init.
        super.setClickListener(listener);
        confirmButton.setOnClickListener(listener);
        unbindButton.setOnClickListener(listener);
        agreementText.setOnClickListener(listener);
    }

    @Override
    public PayItem getPayInfo() {
        // Writes the amount into the payInfo object given to the constructor and returns it; empty
        // text stores 0.
        if (TextUtils.isEmpty(getAmountText())) {
            payInfo.amount = 0;
        } else {
            // Parsed as a double and truncated, so "50" gives 50 and "12.9" would give 12;
            // non-numeric text throws NumberFormatException.
            payInfo.amount = (int) Double.parseDouble(getAmountText());
        }
        return payInfo;
    }

    @Override
    public ExtraInfo getDetail() {
        // This page collects no extra details.
        return null;
    }

    public BindCardInfo encodeBindData() {
        try {
            // The card-back digits are encoded with Encrypt1 and stored on bindData, which is
            // returned.
            bindData.securityCode = Encrypt1.encode(getCardBackDigits(), "4");
        } catch (Exception e) {
            // On failure the trace is printed and bindData comes back with securityCode unchanged.
            e.printStackTrace();
        }
        return bindData;
    }

    /**
     * Checks run in order and stop at the first failure, which shows its own toast; e.g. card
     * digits "12" fail the length check and the amount is not examined.
     */
    public boolean isInputValid() {
        if (TextUtils.isEmpty(getCardBackDigits())) {
            AppUtils.showToast(hostActivity, "信用卡背后数不能为空!");
            return false;
        } else if (getCardBackDigits().length() != 3) {
            AppUtils.showToast(hostActivity, "请输入信用卡背后3位数");
            return false;
        } else if (TextUtils.isEmpty(getAmountText())) {
            AppUtils.showToast(hostActivity, "充值金额不能为空");
            return false;
        } else if (!AppUtils.isValidAmount(getAmountText())) {
            AppUtils.showToast(hostActivity, "充值金额不正确，请输入1-9999范围内的金额");
            return false;
        }
        return true;
    }
}
