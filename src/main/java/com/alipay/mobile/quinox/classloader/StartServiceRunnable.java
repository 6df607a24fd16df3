/*
 * Runnable that starts the service named by its stored intent through the application instance;
 * the owner is only kept in a field.
 */
package com.alipay.mobile.quinox.classloader;

import android.content.Intent;

import com.alipay.mobile.quinox.LauncherApplication;

final class StartServiceRunnable implements Runnable {
	
	final BundleClassLoader owner;

	final Intent intent;

	StartServiceRunnable(BundleClassLoader owner, Intent intent) {
		this.owner = owner;
		this.intent = intent;
	}

	@Override
	public final void run() {
		LauncherApplication.getInstance().startService(intent);
	}
}
