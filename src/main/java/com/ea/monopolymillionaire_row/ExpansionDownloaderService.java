/*
 * Supplies the expansion downloader base with its license key, salt and alarm receiver class name,
 * each taken from this class.
 */
package com.ea.monopolymillionaire_row;

import com.ea.monopolymillionaire_exp.ExpansionDownloaderServiceBase;

public class ExpansionDownloaderService extends ExpansionDownloaderServiceBase {
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * The same array is handed out as is by getSALT here and in MonopolyMillionaire.
	 */
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	
    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ConnectionAlarmReceiver.class.getName();
    }
}
