package com.hg.framework;

import android.content.Intent;

/**
 * Receives the activity results whose request code it registered with PluginRegistry.
 */
public interface IActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
