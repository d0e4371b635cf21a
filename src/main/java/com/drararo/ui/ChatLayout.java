/*
 * Builds the chat screen in code as a vertical stack: title bar, a hint strip, the message list
 * with a status strip laid over its top, an input row and a hidden row of extra buttons. The
 * activity reaches the parts through the public fields and sets one listener on all six buttons
 * with setClickListener, telling them apart by id. The adapter reads the messages list passed in,
 * so items added to it show once the adapter is notified.
 */
package com.drararo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drararo.sdk.entity.ChatMessage;
import com.drararo.sdk.util.AppUtils;
import com.drararo.sdk.util.DensityUtil;

import java.util.List;

/**
 * The customer-service chat screen: a title bar with close and sound buttons, the conversation
 * under a sliding status panel, and the input bar with its extra panel. The ids are the ones
 * ServiceSystemActivity.onClick reads.
 */
public class ChatLayout extends LinearLayout {

	/**
	 * Shared with the caller, not copied; every item must be a ChatMessage, since getView casts
	 * it.
	 */
	public List messages;
	public BaseAdapter adapter;
	/**
	 * Same TextView as statusText; it starts shifted out of sight above the list.
	 */
	public View statusPanel;
	public TextView statusText;
	public EditText input;
	public ImageView hornButton;
	/**
	 * Starts GONE, taking no space until shown.
	 */
	public View extraPanel;
	public View inputBar;
	public View firstRunHint;

	private Activity activity;
	/**
	 * The six views setClickListener wires, in no required order; the input field is not among
	 * them.
	 */
	private View[] buttons;

	public ChatLayout(Activity activity, List messages) {
		super(activity);
		this.activity = activity;
		this.messages = messages;
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFF0F0F0);

		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		titleBar.setBackgroundColor(0xFF2D8CF0);
		// One 6-dip padding shared by the title bar, hint, status strip and bottom bars.
		int pad = dip(6);
		titleBar.setPadding(pad, pad, pad, pad);
		View closeButton = button("关闭", 15, 0xFF1F6FC0, 0xFF15508C);
		titleBar.addView(closeButton);
		TextView title = new TextView(activity);
		title.setText("在线客服");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		title.setGravity(Gravity.CENTER);
		// Zero width with weight 1 gives the title all the space between the close and horn
		// buttons.
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		hornButton = new ImageView(activity);
		hornButton.setId(17);
		titleBar.addView(hornButton, dip(40), dip(40));
		addView(titleBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		TextView hint = new TextView(activity);
		hint.setText("点击右上角的喇叭可以打开或关闭新消息提示音");
		hint.setTextColor(0xFF6B4E00);
		hint.setBackgroundColor(0xFFFFF3C0);
		hint.setPadding(pad, pad, pad, pad);
		firstRunHint = hint;
		addView(hint, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		FrameLayout body = new FrameLayout(activity);
		ListView listView = new ListView(activity);
		listView.setDivider(null);
		// The list scrolls to its last row whenever its data changes.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		body.addView(listView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		statusText = new TextView(activity);
		statusText.setTextColor(Color.WHITE);
		statusText.setGravity(Gravity.CENTER);
		statusText.setBackgroundColor(0xDD333333);
		statusText.setPadding(pad, pad, pad, pad);
		statusPanel = statusText;
		// Added after the list in the FrameLayout, so it is drawn over the list's top.
		body.addView(statusText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		// Out of sight above the list until the activity slides a status in
		TranslateAnimation hidden = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, -1.0F);
		// From and to are both one own height up, so the strip stays hidden; without fill-after it
		// would snap back into sight as soon as the zero-length animation ended.
		hidden.setFillAfter(true);
		statusPanel.startAnimation(hidden);
		// Zero height with weight 1 makes the body take the height the bars leave.
		addView(body, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bottomBar = new LinearLayout(activity);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.setBackgroundColor(0xFFE0E0E0);
		bottomBar.setPadding(pad, pad, pad, pad);
		View extraButton = button("更多", 33, 0xFF888888, 0xFF555555);
		bottomBar.addView(extraButton);
		// Input and send share an inner row so inputBar can be hidden or shown as one while the
		// extra button stays.
		LinearLayout bar = new LinearLayout(activity);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		input = new EditText(activity);
		input.setId(32);
		input.setHint("请输入内容");
		bar.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		View sendButton = button("发送", 31, 0xFF2D8CF0, 0xFF1F6FC0);
		bar.addView(sendButton);
		inputBar = bar;
		bottomBar.addView(bar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(bottomBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		LinearLayout panel = new LinearLayout(activity);
		panel.setBackgroundColor(0xFFE0E0E0);
		panel.setPadding(pad, 0, pad, pad);
		View imageButton = button("图片", 30, 0xFF888888, 0xFF555555);
		panel.addView(imageButton);
		View textButton = button("文字", 35, 0xFF888888, 0xFF555555);
		panel.addView(textButton);
		panel.setVisibility(View.GONE);
		extraPanel = panel;
		addView(panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		buttons = new View[] { closeButton, hornButton, extraButton, sendButton, imageButton, textButton };
	}

	public void setClickListener(View.OnClickListener listener) {
		for (int i = 0; i < buttons.length; i++)
			buttons[i].setOnClickListener(listener);
	}

	private int dip(float value) {
		return DensityUtil.dip2px(activity, value);
	}

	/** A word on a rounded background, darker when pressed. */
	private View button(String text, int id, int normalColor, int pressedColor) {
		TextView button = new TextView(activity);
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setPadding(dip(12), dip(6), dip(12), dip(6));
		// Corner radius 4 dip, converted inside createButtonBackground.
		button.setBackgroundDrawable(AppUtils.createButtonBackground(activity, normalColor, pressedColor, 4));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 3 dip on each side keeps neighbouring buttons apart.
		lp.setMargins(dip(3), 0, dip(3), 0);
		button.setLayoutParams(lp);
		return button;
	}

	/** Received messages on the left under the sender, sent ones on the right, each under its
	 * time when it has one; a failed one is marked. */
	private class MessageAdapter extends BaseAdapter {

		public int getCount() {
			return messages.size();
		}

		public Object getItem(int position) {
			return messages.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		/**
		 * Builds a new row on each call without using convertView, so each row reflects the
		 * message's current fields.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatMessage message = (ChatMessage) messages.get(position);
			// direction 1 is a message this user sent; any other value is shown as received.
			boolean sent = message.direction == 1;
			LinearLayout row = new LinearLayout(activity);
			row.setOrientation(VERTICAL);
			row.setPadding(dip(8), dip(4), dip(8), dip(4));
			// The time line is left out when the time is null or empty.
			if (message.time != null && message.time.length() > 0) {
				TextView time = new TextView(activity);
				time.setText(message.time);
				time.setTextColor(0xFF999999);
				time.setTextSize(12);
				time.setGravity(Gravity.CENTER);
				row.addView(time, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			TextView name = new TextView(activity);
			// A received message shows its id as the sender's name; a sent one shows 我.
			name.setText(sent ? "我" : message.id);
			name.setTextColor(0xFF666666);
			name.setTextSize(12);
			name.setGravity(sent ? Gravity.RIGHT : Gravity.LEFT);
			row.addView(name, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout line = new LinearLayout(activity);
			line.setGravity(sent ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// State 4 adds a red failure label before the bubble, on its left.
			if (message.state == 4) {
				TextView failed = new TextView(activity);
				failed.setText("发送失败");
				failed.setTextColor(0xFFD03030);
				failed.setPadding(0, 0, dip(6), 0);
				line.addView(failed);
			}
			TextView content = new TextView(activity);
			content.setText(message.content);
			content.setTextColor(0xFF222222);
			content.setPadding(dip(10), dip(6), dip(10), dip(6));
			// Green bubble for sent, white for received, corners 6 dip.
			content.setBackgroundDrawable(AppUtils.createRoundRect(sent ? 0xFFB5E88C : Color.WHITE, dip(6), 0));
			line.addView(content);
			row.addView(line, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			return row;
		}
	}
}
