/*
 * Fetches recommended apps off the main thread. Back on the main thread, it either shows them in
 * the page's list or switches the loading view to a retry prompt.
 */
package com.drararo.ui;

import android.os.AsyncTask;
import android.view.View;

import com.drararo.sdk.adapter.RecommendAdapter;
import com.drararo.sdk.entity.PaymentRequest;
import com.drararo.sdk.entity.RecommendApp;
import com.drararo.sdk.util.RequestManager;

class RecommendLoadTask extends AsyncTask<Void, Void, RecommendApp[]>{
	RecommendPage page;
	
	RecommendLoadTask(RecommendPage page){
		this.page = page;
	}

	@Override
	protected RecommendApp[] doInBackground(Void... params) {
		PaymentRequest requestData = new PaymentRequest();
		requestData.type = RequestManager.TYPE_RECOMMEND_APPS;
		return RequestManager.getInstance(page.hostActivity).getRecommendApps(requestData);
	}
	

	@Override
	protected void onPostExecute(RecommendApp[] result){
		// A null result and an empty result both count as failure. A retry needs a new task,
		// because one AsyncTask instance runs only once.
		if(result != null && result.length > 0){
			page.loadingView.setVisibility(View.GONE);
			page.adapter = new RecommendAdapter(page.hostActivity, result);
			page.listView.setAdapter(page.adapter);
		}else{
			page.loadingView.showRetry(new RetryClickListener(this));
		}
	}
	
}
