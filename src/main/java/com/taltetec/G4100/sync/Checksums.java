package com.taltetec.G4100.sync;

import java.nio.charset.StandardCharsets;

/**
 * Check characters of the TicketBAI identifiers: the identifier of an invoice ends in a checksum
 * of the text before it, and the QR link carries one of the whole link in its "cr" parameter.
 */
public class Checksums {

	/**
	 * CRC-8 (polynomial x^8 + x^2 + x + 1, initial value 0) of the text's UTF-8 bytes, written as
	 * three decimal digits, "000" to "255".
	 */
	public static String compute(String text) {
		int crc = 0;
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			crc ^= b & 0xFF;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return String.format("%03d", crc);
	}
}
