package com.ea.monopolymillionaire_row;

/**
 * Extra key under which C2DMReceiver stores the launch type that MonopolyMillionaire.onCreate
 * reads back.
 */
public class C2DMConstants {
	// Tag used when adding parameters in the C2DM extras.
	public static final String LAUNCH_TYPE_TAG = "app_launch";
}
