/*
 * Compile-time switches for debug output, extraction and expansion-file use.
 */
package com.ea.monopolymillionaire_exp;

public class ExpansionConstants
{
	public static final boolean USE_DEBUG_OUT = true;
	public static final boolean USE_EXTRACTOR = false;
	public static final boolean USE_EXPANSION = false;
}
