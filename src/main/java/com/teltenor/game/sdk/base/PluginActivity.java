package com.teltenor.game.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.teltenor.game.sdk.SdkRoot;

/**
 * The game's activity: it registers itself with SdkRoot, whose dialogs show in it.
 */
public class PluginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new instance replaces the one registered before, so SdkRoot uses the latest.
		SdkRoot.setPlugin(this);
	}
}
