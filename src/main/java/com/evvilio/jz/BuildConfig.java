package com.evvilio.jz;

public final class BuildConfig {
	public final static boolean DEBUG = true;

}
