/*
 * Application class that adds nothing to MultiDexApplication's own startup.
 */
package com.galnebex.cs.pump.m4399;

import android.support.multidex.MultiDexApplication;

public class UnityApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
