/*
 * Feeds an array of payment channels into a grid, one row view per channel. Each row shows an icon
 * chosen by the channel's numeric type and the channel's name as its label. Row views are built
 * against the owning page and recycled through convertView.
 */
package com.drararo.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drararo.sdk.entity.ChannelMessage;
import com.drararo.sdk.util.ResourceUtil;

class PayChannelAdapter extends BaseAdapter {
	
	PayChannelPage page;

	/**
	 * Holds the array by reference. The page supplies the host activity for the row views and the
	 * asset loader.
	 */
	public PayChannelAdapter(PayChannelPage page, ChannelMessage[] channels) {
		super();
		this.page = page;
		this.channels = channels;
	}
	
	private ChannelMessage[] channels;

	@Override
	public int getCount() {
		return channels.length;
	}

	@Override
	public Object getItem(int position) {
		return channels[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they stay stable only while the array is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are cast directly, so every convertView handed back must be a
		// PayChannelItemView made by this adapter. A fresh one is built only when none is offered.
		PayChannelItemView cv = (PayChannelItemView) convertView;
		if (cv == null) {
			cv = new PayChannelItemView(page, page.hostActivity);
		}
		
		// Each listed type code maps to one asset image, which is set as the icon background.
		// Several codes share an image, and a code matching no branch leaves the icon background
		// as it was.
		if(channels[position].type == 3){
			//移动
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/yidong.png"));
		}else if(channels[position].type == 6){
			//联通
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/liangtong.png"));
		}else if(channels[position].type == 12){
			//电信
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/dianxin.png"));
		}else if(channels[position].type == 13){
			//支付宝
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/zhifubao.png"));
		}else if(channels[position].type == 14){
			//财付通
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/caifutong.png"));
		}else if(channels[position].type == 15){
			//银联
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/yinlian.png"));
		}else if(channels[position].type == 23){
			//银联
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/yinlian.png"));
		}else if(channels[position].type == 17){
			//话费
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/huafei.png"));
		}else if(channels[position].type == 20){
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/kuai.png"));
		}else if(channels[position].type == 21){
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/kuai.png"));
		}else if(channels[position].type == 24){
			//银联
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/yinlian.png"));
		}else if(channels[position].type == 25){
			cv.icon.setBackgroundDrawable(ResourceUtil.getAssetDrawable(page.hostActivity, "drararo_res/huafei.png"));
		}
		// The label is set for every row, whatever its type.
		cv.label.setText(channels[position].name);
		
		return cv;
	}

}
