package com.renmelor.download;

public class Constants {

	/**
	 *	Default buffer size for stream buffering 
	 */
	public static final int DEFAULT_BUFFER_SIZE			= 8 * 1024;

	/**
	 *	SDK version 
	 */
	public static final String ADC_BUILD_VERSION	= "1.1.10";
	public static final String ADC_BUILD_TIME 		= "06/20/2012 01:49 PM";
	/**
	 * Kept as a string, so compare its text rather than treating it as a boolean.
	 */
	public static final String ADC_BUILD_LOCAL		= "false";
}
