package com.bravabex.mirror;

public final class BuildConfig {
	
public final static boolean DEBUG=false;	

}
