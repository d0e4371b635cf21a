/*
 * Builds a username registration form on top of BasePayView: title, divider, and a scrolling form
 * with username and password fields, a show-password checkbox, a register button and a
 * service-agreement row. Registering, showing the agreement and switching to login are left to
 * listeners that callers set; onClick routes taps by view id to those listeners or handles the two
 * checkboxes itself. Both checkbox states live in the "SaveSetting" shared preferences and default
 * to true, so they persist across panels and launches. init reads them when building the form, and
 * each checkbox tap flips the stored value and redraws. getUsername and getPassword expose the
 * typed text for the register listener.
 */
package com.drararo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drararo.sdk.entity.ExtraInfo;
import com.drararo.sdk.entity.PayItem;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;
import com.drararo.sdk.util.ResourceUtil;

public class RegisterPanel extends BasePayView implements View.OnClickListener {

	private EditText usernameField;
	private EditText passwordField;
	private ImageView passwordToggle;
	private ImageView readToggle;
	private TextView showPasswordLabel;
	private TextView agreementLink;
	private View.OnClickListener registerListener;
	private View.OnClickListener agreementListener;
	private View.OnClickListener loginListener;
	/**
	 * The "SaveSetting" preferences opened in init; every toggle tap reads its state back from
	 * here rather than from showPassword or readWord.
	 */
	public SharedPreferences prefs;
	/**
	 * A single editor is created in init and reused for every toggle commit.
	 */
	private SharedPreferences.Editor prefsEditor;

	public Activity hostActivity;
	/**
	 * Mirror of the stored "isShowPassword" value, refreshed in init and on each toggle tap; true
	 * means the password is shown as plain text.
	 */
	public boolean showPassword;
	/**
	 * Mirror of the stored "isReadWord" agreement checkbox; onClick passes a register tap on
	 * whatever its value, so a register listener that needs it must read it.
	 */
	public boolean readWord;

	public RegisterPanel(Activity activity) {
		super(activity);
		this.hostActivity = activity;
		// init builds the whole view tree, so the fields and the stored toggle states are in place
		// once the constructor returns.
		init(activity);
	}

	public String getUsername() {
		// Trimmed, so spaces around the account name are dropped; an empty field gives "".
		return usernameField.getText().toString().trim();
	}

	public String getPassword() {
		// Left untrimmed, so leading and trailing spaces count as part of the password.
		return passwordField.getText().toString();
	}

	@Override
	public void init(Activity activity) {
		// Runs first, before anything is added to the contentLayout inherited from BasePayView.
		super.init(activity);

		TextView title = new TextView(activity);
		title.setPadding(DensityUtil.dip2px(activity, 10), 0, 0, 0);
		title.setText("用户名注册");
		title.setTextColor(0xFF009CFF);
		title.setTextSize(20);
		LinearLayout.LayoutParams ti = new LinearLayout.LayoutParams(-2, -2);
		ti.gravity = Gravity.CENTER;
		ti.topMargin = DensityUtil.dip2px(activity, 7);
		contentLayout.addView(title, ti);

		ImageView gapLine = new ImageView(activity);
		gapLine.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,"drararo_res/gap_line.9.png"));
		LinearLayout.LayoutParams gi = new LinearLayout.LayoutParams(-1, -2);
		gi.topMargin = DensityUtil.dip2px(activity, 7);
		contentLayout.addView(gapLine, gi);

        // The form sits in a ScrollView so its rows stay reachable when less height is available
        // than they need.
        ScrollView scrollView = new ScrollView(activity);
		LinearLayout.LayoutParams scroll = new LinearLayout.LayoutParams(-1, -1);
		scroll.gravity = Gravity.CENTER;;
        contentLayout.addView(scrollView, scroll);

        mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams mainL = new LinearLayout.LayoutParams(screenSize, -1);
		mainL.gravity = Gravity.CENTER_HORIZONTAL;
        mainL.setMargins(DensityUtil.dip2px(activity, 5), 0, DensityUtil.dip2px(activity, 5), DensityUtil.dip2px(activity, 3));
        scrollView.addView(mainLayout);

		 
        
        LinearLayout login_form = new LinearLayout(activity);
        // Orientation 1 is LinearLayout.VERTICAL, stacking the account row, password row, checkbox
        // row, button and agreement row top to bottom.
        login_form.setOrientation(1);
        login_form.setPadding(DensityUtil.dip2px(activity, 25), DensityUtil.dip2px(activity, 15), DensityUtil.dip2px(activity, 25), 0);
        LinearLayout.LayoutParams login_formL = new LinearLayout.LayoutParams(screenSize , -1);
        login_formL.gravity = Gravity.CENTER_HORIZONTAL;
        mainLayout.addView(login_form, login_formL);
        

        LinearLayout account_view = new LinearLayout(activity);
        account_view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        // Uses the inherited context field rather than the activity parameter to load the
        // nine-patch; the password row below does the same.
        account_view.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(context, "chargebackgrd.9.png"));
        account_view.setOrientation(LinearLayout.HORIZONTAL);
        account_view.setGravity(Gravity.CENTER_VERTICAL);
        account_view.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams account_viewL = new LinearLayout.LayoutParams(-2, -2);
        account_viewL.leftMargin = DensityUtil.dip2px(activity, 10);
        ImageView idImg = new ImageView(activity);
		idImg.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,"drararo_res/login_user.png"));
        account_view.addView(idImg, account_viewL);
        this.usernameField = new EditText(activity);
        usernameField.setSingleLine();
        usernameField.setBackgroundDrawable(null);
        usernameField.setId(1);
        usernameField.setHint("帐号必须以字母开头，不能包含中文");
        usernameField.setTextSize(14);
        LinearLayout.LayoutParams usernameFieldL = new LinearLayout.LayoutParams(-1, -2);
        // MATCH_PARENT with weight 1 lets the field fill the row after its icon; this same params
        // object is reused for passwordField.
        usernameFieldL.weight = 1;
        account_view.addView(this.usernameField, usernameFieldL);
        LinearLayout.LayoutParams account_viewL2 = new LinearLayout.LayoutParams(-1, -2);
        account_viewL2.bottomMargin = DensityUtil.dip2px(activity, 10);
        account_viewL2.topMargin = DensityUtil.dip2px(activity, 8);
        account_viewL2.gravity=Gravity.CENTER_HORIZONTAL;
        login_form.addView(account_view, account_viewL2);
        
        LinearLayout password_view = new LinearLayout(activity);
        password_view.setId(7);
        password_view.setGravity(Gravity.CENTER_VERTICAL);
        password_view.setBackgroundDrawable(ResourceUtil.getNinePatchDrawable(context, "chargebackgrd.9.png"));
        password_view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        password_view.setOrientation(LinearLayout.HORIZONTAL);
        login_form.addView(password_view, new LinearLayout.LayoutParams(-1, -2));
        
		ImageView passwordIcon = new ImageView(activity);
		passwordIcon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(activity,"drararo_res/login_key.png"));
		LinearLayout.LayoutParams passwordIconL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		passwordIconL.leftMargin = DensityUtil.dip2px(activity, 10);
		password_view.addView(passwordIcon, passwordIconL);
		this.passwordField = new EditText(activity);
		passwordField.setId(3);
		passwordField.setSingleLine();
		passwordField.setBackgroundDrawable(null);
		passwordField.setHint("密码不能包含中文");
		passwordField.setTextSize(14);
		passwordField.setId(4);
		password_view.addView(passwordField, usernameFieldL);
        
        
        
        // Right-aligned under the password row, holding the checkbox image and its label side by
        // side.
        LinearLayout showPasswordRow = new LinearLayout(context);
        showPasswordRow.setPadding(DensityUtil.dip2px(activity, 10), 0, 0, 0);
        LinearLayout.LayoutParams showPasswordRowL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        showPasswordRowL.gravity = Gravity.RIGHT;
        showPasswordRowL.topMargin = DensityUtil.dip2px(activity, 10);
        showPasswordRow.setGravity(Gravity.CENTER);
        login_form.addView(showPasswordRow, showPasswordRowL);
		this.passwordToggle = new ImageView(context);
		// The image and its label both carry id 3, so a tap on either reaches the show-password
		// branch of onClick.
		passwordToggle.setId(3);
		passwordToggle.setOnClickListener(this);
		showPasswordRow.addView(this.passwordToggle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.showPasswordLabel = new TextView(context);
		showPasswordLabel.setText("显示密码");
		showPasswordLabel.setId(3);
		showPasswordLabel.setOnClickListener(this);
		showPasswordLabel.setTextColor(0xFF5C5C5C);
		showPasswordLabel.setTextSize(14);
		LinearLayout.LayoutParams showPasswordLabelL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		showPasswordLabelL.leftMargin = DensityUtil.dip2px(context,5);
		showPasswordRow.addView(showPasswordLabel, showPasswordLabelL);
		showPasswordRow.setGravity(Gravity.CENTER);
		
		LinearLayout btn = new LinearLayout(activity);
		btn.setOrientation(LinearLayout.HORIZONTAL);
		btn.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams btnL= new LinearLayout.LayoutParams(-1, -2);
		btnL.topMargin = DensityUtil.dip2px(activity, 10);
		login_form.addView(btn, btnL);
		
		LinearLayout btnLayout = new LinearLayout(activity);
        btnLayout.setGravity(Gravity.CENTER);
		btn.addView(btnLayout, new LinearLayout.LayoutParams(-1, -2));
		Button registerBtn = new Button(activity);
		registerBtn.setBackgroundDrawable(AppUtils.createButtonBackground(activity, 0xFF2CBF00, 0xFF249C00, 7));
		registerBtn.setGravity(Gravity.CENTER);
		registerBtn.setText(" 立 即 注 册 ");
		registerBtn.setTextColor(0xFFFFFFFF);
		registerBtn.setTextSize(20);
		 
		registerBtn.setSingleLine();
		// Id 5 sends a tap to registerListener in onClick.
		registerBtn.setId(5);
		registerBtn.setOnClickListener(this);
		 
		btnLayout.addView(registerBtn, new LinearLayout.LayoutParams(-1, -2));
		
        // Centred under the register button with a bottom margin that keeps it off the edge of the
        // scrolling area.
        LinearLayout agreementRow = new LinearLayout(context);
        agreementRow.setPadding(DensityUtil.dip2px(activity, 10), 0, 0, 0);
        LinearLayout.LayoutParams agreementRowL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        agreementRowL.topMargin = DensityUtil.dip2px(activity, 10);
        agreementRowL.bottomMargin =  DensityUtil.dip2px(activity, 15);
        agreementRowL.gravity =  Gravity.CENTER_HORIZONTAL;
        login_form.addView(agreementRow, agreementRowL);
		readToggle = new ImageView(context);
		// Id 4 selects the agreement-checkbox branch of onClick.
		readToggle.setId(4);
		readToggle.setOnClickListener(this);
		LinearLayout.LayoutParams readToggleL = new LinearLayout.LayoutParams(-2, -2);
		readToggleL.gravity = Gravity.CENTER;
		agreementRow.addView(readToggle, readToggleL);
		this.agreementLink = new TextView(context);
		agreementLink.setText("示例平台用户服务协议");
		// Id 7 sends a tap to agreementListener.
		agreementLink.setId(7);
		agreementLink.setOnClickListener(this);
		agreementLink.setTextColor(0xff0096ff);
		agreementLink.setTextSize(14);
		LinearLayout.LayoutParams agreementLinkL = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		agreementLinkL.leftMargin = DensityUtil.dip2px(context, 5);
		agreementLinkL.gravity = Gravity.CENTER;
        agreementRow.addView(agreementLink, agreementLinkL);
		
		// Both keys default to true when absent, so on first use the password is shown in plain
		// text and the agreement box is ticked.
		prefs = context.getSharedPreferences("SaveSetting", Context.MODE_PRIVATE);
		showPassword = prefs.getBoolean("isShowPassword", true);
		readWord = prefs.getBoolean("isReadWord", true);
		prefsEditor = prefs.edit();
		if (showPassword) {
			passwordToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check_pressed.png"));
			// 144 is InputType TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
			// (1 | 0x90), which shows the text; 129 below combines TYPE_CLASS_TEXT with
			// TYPE_TEXT_VARIATION_PASSWORD (1 | 0x80), which masks it.
			passwordField.setInputType(144);
		} else {
			passwordToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check.png"));
			passwordField.setInputType(129);
		}
		if (readWord) {
			readToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check_pressed.png"));
		} else {
			readToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check.png"));
		}

	}

	@Override
	public PayItem getPayInfo() {
		return null;
	}

	/**
	 * Any listener may stay unset; onClick checks each for null, so a tap on an unwired control
	 * does nothing.
	 */
	public void setLoginListener(View.OnClickListener loginListener) {
		this.loginListener = loginListener;
	}

	@Override
	public ExtraInfo getDetail() {
		return null;
	}

	public void setRegisterListener(View.OnClickListener registerListener) {
		this.registerListener = registerListener;
	}

	public void setAgreementListener(View.OnClickListener agreementListener) {
		this.agreementListener = agreementListener;
	}

	@Override
	public void onClick(View v) {
        // Dispatches on the tapped view's id; ids not listed here are ignored.
        switch (v.getId()) {
            case 5:{
                if (registerListener != null) {
                    registerListener.onClick(v);

                }
                break;
            }
            case 7:{
                if (agreementListener != null) {
                    agreementListener.onClick(v);
                }
                break;
            }
            // Ids 40001 and 6 both go to loginListener; none of the views created in this class's
            // init carries either id.
            case 40001:
            case 6:{
                if(loginListener!=null){
                    loginListener.onClick(v);
                }
                break;
            }
            case 3:{
                // Reads the stored value rather than the field, so preference and display always
                // flip together. Example: stored true becomes false, the unticked image is shown
                // and the password is masked with input type 129.
                showPassword = prefs.getBoolean("isShowPassword", true);
                if (showPassword) {
                    prefsEditor.putBoolean("isShowPassword", false);
                    // commit writes synchronously before the redraw, so the next tap reads the new
                    // value back.
                    prefsEditor.commit();
                    passwordToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check.png"));
                    passwordField.setInputType(129);
                } else {
                    prefsEditor.putBoolean("isShowPassword", true);
                    prefsEditor.commit();
                    passwordToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check_pressed.png"));
                    passwordField.setInputType(144);
                }
                break;
            }
            case 4:{
                // Same flip as the password toggle, but only the checkbox image changes: stored
                // true becomes false and login_check.png is shown.
                readWord = prefs.getBoolean("isReadWord", true);
                if (readWord) {
                    prefsEditor.putBoolean("isReadWord", false);
                    prefsEditor.commit();
                    readToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check.png"));
                } else {
                    prefsEditor.putBoolean("isReadWord", true);
                    prefsEditor.commit();
                    readToggle.setBackgroundDrawable(ResourceUtil.getAssetDrawable(context,"drararo_res/login_check_pressed.png"));
                }
                break;
            }
        }
	}

}
