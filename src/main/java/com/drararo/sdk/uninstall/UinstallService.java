/*
 * An Android service that cannot be bound, since onBind returns null; each creation calls
 * UninstallReporter.start with the service as its Context.
 */
package com.drararo.sdk.uninstall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drararo.sdk.util.Logger;

public class UinstallService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.d("UinstallService----> onCreate");
		UninstallReporter.start(this);
	}

	@Override
	public void onDestroy() {
		Logger.d("UinstallService----> onDestroy");
		super.onDestroy();
	}

}
