package com.valrerel.android.wallet;

public final class BuildConfig {

	public static final boolean DEBUG = true;
	
}
