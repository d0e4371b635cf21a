/*
 * Shows the given amounts in a list dialog, each labelled with 元 appended; a tap writes the bare
 * amount into the EditText, moves the cursor to its end and closes the dialog.
 */
package com.drararo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a channel's amounts; the one picked is written into the page's amount field.
 */
public class AmountPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

	private List items;
	private EditText editText;

	public AmountPickerDialog(Activity activity, List items, EditText editText) {
		super(activity);
		this.items = items;
		this.editText = editText;
		setTitle("请选择充值金额");
		// Labels keep the order of items, so a tapped position indexes both lists.
		List labels = new ArrayList();
		for (int i = 0; i < items.size(); i++)
			labels.add(items.get(i) + "元");
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// String.valueOf turns whatever object the untyped list holds into text.
		editText.setText(String.valueOf(items.get(position)));
		editText.setSelection(editText.length());
		dismiss();
	}
}
