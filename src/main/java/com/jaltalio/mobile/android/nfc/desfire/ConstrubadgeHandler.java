package com.jaltalio.mobile.android.nfc.desfire;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Reads a construction worker's badge (Construbadge), a MIFARE DESFire card, through IsoDep:
 * the badge application holds the worker's record as text, its fields separated by '|'
 * (company number|first name|last name|birth date|card number).
 */
public class ConstrubadgeHandler {

	/** The Construbadge application on the card. */
	public static final byte[] CONSTRUBADGE_AID = { (byte) 0x42, (byte) 0x43, (byte) 0x01 };
	/** The file of the application that holds the worker's record. */
	public static final byte WORKER_FILE = 0x01;
	/** The number of fields of a worker's record. */
	private static final int RECORD_FIELDS = 5;

	private static final byte SELECT_APPLICATION = (byte) 0x5A;
	private static final byte READ_DATA = (byte) 0xBD;
	private static final byte ADDITIONAL_FRAME = (byte) 0xAF;
	private static final byte OPERATION_OK = 0x00;

	/** The worker's record of a Construbadge, or null for another card. */
	public static String isConstrubadge(Tag tag) {
		IsoDep isoDep = IsoDep.get(tag);
		if (isoDep == null)
			return null;
		try {
			isoDep.connect();
			if (transceive(isoDep, SELECT_APPLICATION, CONSTRUBADGE_AID) == null)
				return null;
			// read the whole file: offset 0, length 0
			byte[] data = transceive(isoDep, READ_DATA, new byte[] { WORKER_FILE, 0, 0, 0, 0, 0, 0 });
			if (data == null)
				return null;
			int length = 0;
			while (length < data.length && data[length] != 0)
				length++;
			String record = new String(data, 0, length, Charset.forName("UTF-8")).trim();
			if (record.split("\\|", -1).length < RECORD_FIELDS) {
				Log.d("ConstrubadgeHandler", "Not a worker record: " + record);
				return null;
			}
			return record;
		} catch (Exception e) {
			Log.d("ConstrubadgeHandler", "Not a Construbadge: " + e.getMessage());
			return null;
		} finally {
			try {
				isoDep.close();
			} catch (Exception e) {
				// already closed
			}
		}
	}

	/**
	 * Sends a DESFire native command wrapped in an ISO 7816 APDU, and gathers the additional frames.
	 * Returns the data, or null when the card refuses the command.
	 */
	private static byte[] transceive(IsoDep isoDep, byte command, byte[] parameters) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] response = isoDep.transceive(wrap(command, parameters));
		while (true) {
			if (response == null || response.length < 2 || response[response.length - 2] != (byte) 0x91)
				return null;
			out.write(response, 0, response.length - 2);
			byte status = response[response.length - 1];
			if (status == OPERATION_OK)
				return out.toByteArray();
			if (status != ADDITIONAL_FRAME)
				return null;
			response = isoDep.transceive(wrap(ADDITIONAL_FRAME, new byte[0]));
		}
	}

	private static byte[] wrap(byte command, byte[] parameters) {
		ByteArrayOutputStream apdu = new ByteArrayOutputStream();
		apdu.write(0x90);
		apdu.write(command);
		apdu.write(0x00);
		apdu.write(0x00);
		if (parameters.length > 0) {
			apdu.write(parameters.length);
			apdu.write(parameters, 0, parameters.length);
		}
		apdu.write(0x00);
		return apdu.toByteArray();
	}
}
