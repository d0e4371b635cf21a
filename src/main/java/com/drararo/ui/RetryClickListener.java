/*
 * Restarts a failed recommendation load: shows loading again and runs a fresh task for the same
 * page.
 */
package com.drararo.ui;

import android.view.View;

class RetryClickListener implements View.OnClickListener{
	
	RecommendLoadTask task;
	
	RetryClickListener(RecommendLoadTask task){
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		task.page.loadingView.showLoading();
		new RecommendLoadTask(task.page).execute();
	}

}
