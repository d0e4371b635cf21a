/*
 * Builds the credit card payment form, checks its input and hands the values to the payment flow.
 * The constructor stores the channel data, the charge and the mode, then runs buildView. buildView
 * lays out the card number, expiry, CVV, phone and amount fields, a pay button, an agreement link
 * and a tips panel inside the inherited content layout. A caller attaches one click listener
 * through setClickListener, runs validate, and reads the amount through getPayInfo and the encoded
 * card fields through getDetail. CardNumberWatcher groups the card number, and the two icon
 * listeners read this view's fields.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drararo.sdk.DrararoAppService;
import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.Logger;
import com.drararo.sdk.util.ResourceUtil;
import com.drararo.utils.Encrypt1;

import java.util.ArrayList;
import java.util.List;

public class CardPayView extends BasePayView{
	public  LinearLayout payButton;
	/**
	 * The channel name fills the header and its tip fills the tips panel. AmountPickerListener2
	 * loads the selectable amounts from this object.
	 */
	ChannelMessage payInfo;
	/**
	 * The charge that getPayInfo returns. Each call overwrites its amount from the amount field.
	 */
	private PayItem charge;
	/**
	 * Created by the first getDetail call and reused, so later calls refill the same object.
	 */
	private ExtraInfo cardData;
	public  EditText cardNumberEdit,expiryEdit,cvvEdit,amountEdit,phoneEdit;
	private TextView  agreementText;
	/**
	 * In mode 2 with a positive charge amount, the amount is fixed and cannot be typed or picked.
	 */
	private int mode;
	Activity  hostActivity;
	/**
	 * Replaced by AmountPickerListener2 on each tap of the picker icon. It stays empty until the
	 * first tap.
	 */
	List amounts = new ArrayList();

	public CardPayView(Activity activity, ChannelMessage channelsData, PayItem charge, int mode)
	{
		super(activity);
		this.payInfo = channelsData;
		this.charge = charge;
		this.hostActivity = activity;
		this.mode = mode;
		buildView();
	}
	/**
	 * Field initializers run after super(activity) returns and before the constructor body. So
	 * this listener and bankListClickListener below already exist when buildView attaches them to
	 * their icons.
	 */
	private View.OnClickListener amountClickListener = new AmountPickerListener2(this);
	private String getCardNumber()
	{
		// Removes the spaces CardNumberWatcher inserts, so 6222 0000 becomes 62220000 for
		// validation and encoding.
		return cardNumberEdit.getText().toString().replace(" ", "");
	}

	private String getExpiry()
	{
		return expiryEdit.getText().toString();
	}

	private String getCvv()
	{
		return  cvvEdit.getText().toString();
	}

	private String getPhone()
	{
		return phoneEdit.getText().toString();
	}
	
	private String getAmount()
	{
		return amountEdit.getText().toString();
	}

	public void buildView()
	{	
		super.init(hostActivity);
		mainLayout = new LinearLayout(hostActivity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LayoutParams cardParams_Fill = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT
		);
		cardParams_Fill.setMargins(DensityUtil.dip2px(this.hostActivity, 5), 0, DensityUtil.dip2px(this.hostActivity, 5), DensityUtil.dip2px(this.hostActivity, 3));

		contentLayout.addView(mainLayout,cardParams_Fill);
		
		LayoutParams  cardParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		
		ChooseTipView tipView = new ChooseTipView(this, hostActivity);
		// Html.fromHtml renders the channel name in double quotes inside a colored font tag.
		tipView.tipText.setText(Html.fromHtml("您已选择 <font color='#f97b00'>" + '"'
				+ this.payInfo.name + '"' + "</font> 支付"));
		LayoutParams tipViewParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		tipViewParams.topMargin = DensityUtil.dip2px(this.hostActivity, 10);
		tipViewParams.setMargins(DensityUtil.dip2px(this.hostActivity, 40),
				DensityUtil.dip2px(this.hostActivity, 10),
				DensityUtil.dip2px(this.hostActivity, 40),
				DensityUtil.dip2px(this.hostActivity, 10));
		mainLayout.addView(tipView, tipViewParams);
		
		// The form sits in a ScrollView so every row stays reachable when the screen is shorter
		// than the form.
		ScrollView formScrollView = new ScrollView(hostActivity);
		LinearLayout.LayoutParams vipLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		mainLayout.addView(formScrollView,vipLayoutParams);	
		
		LinearLayout formLayout = new LinearLayout(hostActivity);
		LayoutParams params_Parent = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		params_Parent.setMargins(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10));
		formLayout.setPadding(DensityUtil.dip2px(hostActivity, 10), 0, DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10));
		formLayout.setOrientation(LinearLayout.VERTICAL);
		formScrollView.addView(formLayout,params_Parent);
		
		// One params object is shared by the card, expiry, CVV, phone and amount rows. Each row
		// gets the same top margin and 100 dp side margins.
		LinearLayout.LayoutParams params_Child = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params_Child.topMargin = DensityUtil.dip2px(hostActivity, 10);
		params_Child.rightMargin = DensityUtil.dip2px(this.hostActivity, 100);
		params_Child.leftMargin = DensityUtil.dip2px(this.hostActivity, 100);

		//卡号
		RelativeLayout  cardRel = new RelativeLayout(hostActivity);
		cardRel.setGravity(Gravity.CENTER_VERTICAL);
		
		cardRel.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		
		cardNumberEdit = new EditText(hostActivity);
		cardNumberEdit.setHint("请输入信用卡卡号");
		// This text is set before CardNumberWatcher is attached, so the initial value appears
		// without spaces until the user edits the field.
		cardNumberEdit.setText("6222000000000000");
		// The limit counts the spaces the watcher inserts, so a grouped 19-digit number uses 23 of
		// the 24 characters.
		cardNumberEdit.setFilters(new InputFilter[]{new LengthFilter(24)});
		cardNumberEdit.addTextChangedListener(new CardNumberWatcher(this));
		cardNumberEdit.setSingleLine();
		cardNumberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		cardNumberEdit.setPadding(DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 5));
		cardNumberEdit.setTextSize(18);	
		RelativeLayout.LayoutParams cardNumberParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);		
		cardNumberEdit.setBackgroundDrawable(null);		
		cardNumberParams.addRule(RelativeLayout.ALIGN_LEFT);
		cardNumberParams.rightMargin = DensityUtil.dip2px(hostActivity, 25);
		cardRel.addView(cardNumberEdit,cardNumberParams);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);		
		ImageView bankListImage=new ImageView(hostActivity);
		// Tapping the bank icon opens the bank-list web dialog through BankListListener.
		bankListImage.setOnClickListener(bankListClickListener);
		
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,91);
		layoutParams.topMargin = DensityUtil.dip2px(hostActivity, 9);
		layoutParams.rightMargin = DensityUtil.dip2px(hostActivity, 5);
		bankListImage.setImageDrawable(ResourceUtil.getAssetDrawable(hostActivity, "drararo_res/ibank.png"));
		cardRel.addView(bankListImage, layoutParams);
		
		formLayout.addView(cardRel,params_Child);
		//有效期
		expiryEdit = new EditText(hostActivity);
		expiryEdit.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		expiryEdit.setHint("有效期(如：09/2015输入0915)");
		expiryEdit.setPadding(DensityUtil.dip2px(hostActivity, 10), 
				DensityUtil.dip2px(hostActivity, 10), 0, DensityUtil.dip2px(hostActivity, 10));
		
		expiryEdit.setTextSize(18);
		expiryEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		expiryEdit.setSingleLine();
		// Four digits in MMYY form, as validate requires: for 09/2015 the user types 0915.
		expiryEdit.setFilters(new InputFilter[]{new LengthFilter(4)});		
		formLayout.addView(expiryEdit, params_Child);
		//cvv
		cvvEdit=new EditText(hostActivity);
		cvvEdit.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		cvvEdit.setHint("卡背后三位数");
		cvvEdit.setPadding(DensityUtil.dip2px(hostActivity, 10), 
				DensityUtil.dip2px(hostActivity, 10), 0, DensityUtil.dip2px(hostActivity, 10));
		cvvEdit.setTextSize(18);
		cvvEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		cvvEdit.setSingleLine();
		cvvEdit.setFilters(new InputFilter[]{new LengthFilter(3)});		
		formLayout.addView(cvvEdit, params_Child);
		
		phoneEdit = new EditText(hostActivity);
		phoneEdit.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		phoneEdit.setHint("银行预留手机号");
		phoneEdit.setPadding(DensityUtil.dip2px(hostActivity, 10), 
				DensityUtil.dip2px(hostActivity, 10), 0, DensityUtil.dip2px(hostActivity, 10));
		phoneEdit.setTextSize(18);		
		phoneEdit.setSingleLine();
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.setFilters(new InputFilter[]{new LengthFilter(11)});		
		formLayout.addView(phoneEdit, params_Child);
		
		//充值选择
		RelativeLayout  amountRel = new RelativeLayout(hostActivity);
		amountRel.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams  amountRelParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		amountRelParams.topMargin=DensityUtil.dip2px(hostActivity, 5);
		amountRelParams.rightMargin=DensityUtil.dip2px(hostActivity, 20);
		amountEdit = new EditText(hostActivity);

		amountRel.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		amountEdit.setHint("请选择充值金额");
		amountEdit.setPadding(DensityUtil.dip2px(hostActivity, 5), DensityUtil.dip2px(hostActivity, 5), 
				0, DensityUtil.dip2px(hostActivity, 5));
		amountEdit.setTextSize(18);
		amountEdit.setText("50");
		amountEdit.setSingleLine();
		// Four digits cap a typed amount at 9999, the top of the range that validate's toast
		// names.
		amountEdit.setFilters(new InputFilter[]{new LengthFilter(4)});
	    amountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
	    amountEdit.setBackgroundDrawable(null);
	    ImageView chargerImg = new ImageView(hostActivity);
	    chargerImg.setId(0x4e20);
	    // Tapping the icon loads the channel's amounts into the amounts list and opens the picker
	    // for amountEdit.
	    chargerImg.setOnClickListener(amountClickListener);
	    chargerImg.setImageDrawable(ResourceUtil.getAssetDrawable(hostActivity, "drararo_res/charge_money.png"));
	  
	    amountRel.addView(amountEdit, amountRelParams);
	    RelativeLayout.LayoutParams chargerImgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    chargerImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    chargerImgParams.topMargin = DensityUtil.dip2px(hostActivity, 4);
	    amountRel.addView(chargerImg, chargerImgParams);
	    formLayout.addView(amountRel,params_Child);
	    // With mode 2 and a preset positive amount, the field shows that amount and is disabled,
	    // and the icon loses its listener. Neither typing nor picking can change the amount.
	    if ((this.mode == 2) && (this.charge.amount > 0))
	      {
	        this.amountEdit.setText(String.valueOf(this.charge.amount));
	        this.amountEdit.setEnabled(false);
	        chargerImg.setOnClickListener(null);
	      }
	    // The pay button is a LinearLayout that wraps a TextView. Its click listener is attached
	    // later through setClickListener.
	    payButton=new LinearLayout(hostActivity);
	    payButton.setId(20001);
		LinearLayout.LayoutParams  params_Child_Pay=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params_Child_Pay.topMargin = DensityUtil.dip2px(hostActivity, 10);
		params_Child_Pay.bottomMargin = DensityUtil.dip2px(hostActivity, 10);
		params_Child_Pay.rightMargin = DensityUtil.dip2px(this.hostActivity, 100);
		params_Child_Pay.leftMargin = DensityUtil.dip2px(this.hostActivity, 100);
		payButton.setGravity(Gravity.CENTER);
		TextView pay = new TextView(hostActivity);
		pay.setPadding(DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10),
		DensityUtil.dip2px(hostActivity, 10), DensityUtil.dip2px(hostActivity, 10));
		pay.setText("确认支付");
		pay.setTextColor(Color.WHITE);
		pay.setTextSize(22);
		payButton.setBackgroundDrawable(AppUtils.createButtonBackground(this.hostActivity, 
		-33280, -1937408, 7));
		payButton.addView(pay);
		formLayout.addView(payButton, params_Child_Pay);
		
		LinearLayout  agreeLayout=new LinearLayout(hostActivity);
		agreeLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView  isAgreeImg = new ImageView(hostActivity);
		isAgreeImg.setImageDrawable(ResourceUtil.getAssetDrawable(hostActivity, "drararo_res/login_check_pressed.png"));
		agreeLayout.addView(isAgreeImg);
		
		// The agreement text gets its click listener through setClickListener, together with the
		// pay button.
		agreementText = new TextView(hostActivity);
		agreementText.setId(0x7);
		agreementText.setPadding(DensityUtil.dip2px(hostActivity, 5), 0, 0, 0);
		agreementText.setText("示例用户协议");
		agreementText.setTextSize(14);
	    agreementText.setTextColor(Color.RED);	
	    LinearLayout.LayoutParams  agreetextParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	    agreetextParams.topMargin=DensityUtil.dip2px(hostActivity, 10);
	    agreetextParams.bottomMargin=DensityUtil.dip2px(hostActivity, 10);	    
	    agreetextParams.leftMargin=DensityUtil.dip2px(hostActivity, 30);
	    agreeLayout.addView(agreementText);
	    formLayout.addView(agreeLayout,agreetextParams);
	    
		LinearLayout tipsLayout=new LinearLayout(hostActivity);
		tipsLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams tipsParams=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tipsParams.leftMargin=DensityUtil.dip2px(hostActivity, 30);
		tipsParams.rightMargin=DensityUtil.dip2px(hostActivity, 30);
		tipsLayout.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(hostActivity, "chargebackgrd.9.png"));
		
		// 添加温馨提示
		TextView textView = new TextView(hostActivity);
		textView.setText("温馨提示");
		// These paddings are raw pixels, unlike the dp-converted margins and paddings used
		// elsewhere in the form.
		textView.setPadding(10, 8, 50, 0);// 左，上，右，下
		textView.setTextSize(16);
		textView.setTextColor(Color.BLACK);
		tipsLayout.addView(textView);
		
		 // 充值描述
	    textView = new TextView(this.hostActivity);
	    textView.setText(this.payInfo.tip);
	    textView.setPadding(10, 3, 50, 0);
	    textView.setTextSize(14.0F);
	    textView.setTextColor(Color.BLACK);
	    tipsLayout.addView(textView);  
	    
	    // 添加电话
	    textView = new TextView(this.hostActivity);
	    // Linkify.ALL makes phone numbers, web addresses and emails in the service text tappable.
	    // A null servicePhone shows as an empty line.
	    textView.setAutoLinkMask(Linkify.ALL);
	    textView.setText(DrararoAppService.servicePhone == null ? "" : DrararoAppService.servicePhone);
	    textView.setPadding(10, 3, 50, 0);
	    textView.setTextSize(14.0F);
	    textView.setLinkTextColor(Color.rgb(39, 39, 39));
	    textView.setTextColor(Color.rgb(39, 39, 39));
	    tipsLayout.addView(textView);

	    // 添加帮助热线
	    textView = new TextView(this.hostActivity);
	    // A null serviceInfo also shows as an empty line, so the tips panel always has the same
	    // number of rows.
	    textView.setText(DrararoAppService.serviceInfo == null ? "" : DrararoAppService.serviceInfo);
	    textView.setPadding(10, 3, 50, 5);
	    textView.setTextSize(14.0F);
	    textView.setTextColor(Color.rgb(39, 39, 39));
	    tipsLayout.addView(textView);
		formLayout.addView(tipsLayout,tipsParams);
		
	}
	
	/**
	 * payButton and agreementText are created in buildView, which the constructor runs, so they
	 * exist for any constructed view. The base class, the pay button and the agreement text all
	 * receive the same listener.
	 */
	@Override
	public  void setClickListener(View.OnClickListener listener)
	{
	     super.setClickListener(listener);
	     payButton.setOnClickListener(listener);
	     agreementText.setOnClickListener(listener);
	     
	}
	
	/**
	 * Parses the amount field into the charge, truncating toward zero: 50 gives 50 and 50.9 gives
	 * 50. An empty field gives 0. The same charge object is returned each time.
	 */
	@Override
	public PayItem getPayInfo()
	{
		if (TextUtils.isEmpty(getAmount()))
	    {
	      this.charge.amount = 0;
	    }
	    else
	    {
	      this.charge.amount = (int) Double.parseDouble(getAmount());
	    }
	    return this.charge;
	}
	
	/**
	 * Encodes each card field with Encrypt1.encode and the same second argument before storing it.
	 * The card number is encoded without its group spaces.
	 */
	@Override
	public ExtraInfo getDetail()
	{
	    if (this.cardData == null)
	      this.cardData = new ExtraInfo();
	    try
	    {
	      this.cardData.cardNumber = Encrypt1.encode(getCardNumber(), "4");
	      this.cardData.expiry = Encrypt1.encode(getExpiry(), "4");
	      this.cardData.cvv = Encrypt1.encode(getCvv(), "4");
	      this.cardData.phone = Encrypt1.encode(getPhone(), "4");
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    return this.cardData;
	}
	
    private View.OnClickListener bankListClickListener = new BankListListener(this);
	/**
	 * Checks the fields in screen order and stops at the first failure with a toast and false. It
	 * returns true only when every check passes.
	 */
	public boolean validate()
	{
	    if (TextUtils.isEmpty(getCardNumber()))
	    {
	      AppUtils.showToast(this.hostActivity, "信用卡号不能为空!");
	      return false;
	    }
	    if (TextUtils.isEmpty(getExpiry()))
	    {
	      AppUtils.showToast(this.hostActivity, "卡有效期不能为空!");
	      return false;
	    }
	    // The expiry must be exactly four characters before its month is read, so the substring
	    // below always has two characters to take.
	    if (getExpiry().toString().length() != 4)
	    {
	      AppUtils.showToast(this.hostActivity, "请输入4位日期!");
	      return false;
	    }
	    // The first two digits are the month: 0915 gives 9 and passes, while 1315 gives 13 and
	    // falls through to the format-error toast in the else branch.
	    String monthstr = getExpiry().toString().substring(0, 2);
	    int monthInt = Integer.parseInt(monthstr);
	    Logger.d("获取的月份数字-------------" + monthInt);
	    if ((monthInt <= 12) && (monthInt >= 1))
	    {
	      if (TextUtils.isEmpty(getCvv()))
	      {
	        AppUtils.showToast(this.hostActivity, "信用卡背后数不能为空!");
	        return false;
	      }
	      // Only the length of the CVV is checked here. The field's input type and length filter
	      // limit what can be typed.
	      if (getCvv().toString().length() != 3)
	      {
	        AppUtils.showToast(this.hostActivity, "请输入信用卡背后3位数");
	        return false;
	      }
	      if (TextUtils.isEmpty(getPhone()))
	      {
	        AppUtils.showToast(this.hostActivity, "手机号不能为空!");
	        return false;
	      }
	      if (getPhone().toString().length() != 11)
	      {
	        AppUtils.showToast(this.hostActivity, "请输入11位手机号!");
	        return false;
	      }String header = getPhone().toString().substring(0, 1);
	      if (!header.equals("1"))
	      {
	        AppUtils.showToast(this.hostActivity, "请输入正确手机号!");
	        return false;
	      }
	      if (TextUtils.isEmpty(getAmount()))
	      {
	        AppUtils.showToast(this.hostActivity, "充值金额不能为空");
	        return false;
	      }
	      // AppUtils.isValidAmount performs the range check. The toast tells the user the range is
	      // 1 to 9999.
	      if (!AppUtils.isValidAmount(getAmount()))
	      {
	        AppUtils.showToast(this.hostActivity, "充值金额不正确，请输入1-9999范围内的金额");
	        return false;
	      }
	    }
	    else
	    {
	      AppUtils.showToast(this.hostActivity, "信用卡有效日期格式错误!");
	      return false;
	    }
	    return true;
	}
}
