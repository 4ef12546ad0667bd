/*
 * Converts bytes to standard Base64 text and back. encode packs each 3 input bytes into a 24-bit
 * value and emits four 6-bit alphabet characters, pads a final partial group with '=', and inserts
 * a space after every 15 groups. decode runs decodeTo against an in-memory stream; decodeTo skips
 * whitespace before each four-character group and stops at the first padding character.
 */
package com.beltevex.koudaizhuan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class Base64Codec {
	
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	/**
	 * Maps one Base64 character to its 6-bit value: 'A'..'Z' give 0..25, 'a'..'z' give 26..51 (so
	 * 'c' gives 26+2 = 28), and '0'..'9' give 52..61. '=' gives 0 so a padded group still
	 * combines, and any other character throws.
	 */
	private static int decodeChar(char code) {
		if ((code >= 'A') && (code <= 'Z')) {
			return (code - 'A');
		}
		if ((code >= 'a') && (code <= 'z')) {
			return ((26 + code) - 'a');
		}
		if ((code >= '0') && (code <= '9')) {
			return (((26 + 26) + code) - '0');
		}
		switch (code) {
		case '+':
			return 62;
		case '/':
			return 63;
		case '=':
			return 0;
		}
		throw new RuntimeException("unexpected code: " + code);
	}
	

	/**
	 * Encodes binary data into Base64, adding a space after every 15 groups.
	 * 
	 * @param binaryData
	 *            Array containing binary data to encode.
	 * @return Base64-encoded data.
	 */
	public static String encode(byte[] binaryData) {
	
	    int binaryDataLength = binaryData.length;
	    // Capacity is only a starting size; output is about 4/3 of the input plus spaces, so the
	    // buffer grows as needed.
	    StringBuffer buffer = new StringBuffer(binaryData.length*3/2);
	
	    int i = 0;
	    int groupCount = 0;
	    // The loop runs while at least 3 bytes remain, leaving i on the 0, 1 or 2 leftover bytes.
	    // For 5 bytes, one group runs at i=0 and i ends at 3, which equals 5-2.
	    for (i=0; i <= binaryDataLength - 3; i += 3) {
	
	        int num = ((binaryData[i] & 0xFF) << 16 |
	                   (binaryData[i+1] & 0xFF) << 8 |
	                   binaryData[i+2] & 0xFF);
	
	        buffer.append(ALPHABET[(num >> 18) & 0x3F]);
	        buffer.append(ALPHABET[(num >> 12) & 0x3F]);
	        buffer.append(ALPHABET[(num >>  6) & 0x3F]);
	        buffer.append(ALPHABET[(num      ) & 0x3F]);
	        // The post-increment means the 15th group sees 14, so a space follows every 60
	        // characters. For an input whose length is a multiple of 45, the result ends with that
	        // space.
	        if (groupCount++ >= 14) {
	            buffer.append( ' ' );
	            groupCount = 0;
	        }
	    }
	
	    // Two leftover bytes give 16 bits. Three characters carry them, the third holding the last
	    // 4 bits plus two zero bits, and one '=' pads.
	    if (i == binaryDataLength - 2) {
	        int num = (binaryData[i] & 0xFF) << 16 | (binaryData[i+1] & 0xFF) << 8;
	        buffer.append(ALPHABET[(num >> 18) & 0x3F]);
	        buffer.append(ALPHABET[(num >> 12) & 0x3F]);
	        buffer.append(ALPHABET[(num >>  6) & 0x3F]);
	        buffer.append('=');
	    }
	    else if (i == binaryDataLength - 1) {
	        // One leftover byte gives 8 bits. Two characters carry them plus 4 zero bits, followed
	        // by '=='.
	        int num = (binaryData[i] & 0xFF) << 16;
	        buffer.append(ALPHABET[(num >> 18) & 0x3F]);
	        buffer.append(ALPHABET[(num >> 12) & 0x3F]);
	        buffer.append('=');
	        buffer.append('=');
	    }
	    return buffer.toString();
	}


	/**
	 * Decodes the given Base64 string and writes to the output stream,
	 * skipping whitespace between groups.
	 * 
	 * @param s
	 *            Base64 string to decode.
	 * @throws IOException
	 */
	private static void decodeTo(String s, OutputStream out) throws IOException {
		int buffer, i = 0, len = s.length();
		while (true) {
			// Every character at or below ' ' counts as whitespace here, including newlines and
			// tabs.
			while (i < len && (s.charAt(i) <= ' ')) {
				i++;
			}
			if (i == len) {
				return;
			}
			// Expects a complete four-character group; a string that ends mid-group throws
			// StringIndexOutOfBoundsException from charAt.
			buffer = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
					+ (decodeChar(s.charAt(i + 2)) << 6) + decodeChar(s.charAt(i + 3));
			out.write((buffer >> 16) & 0xFF);
			// Padding ends decoding, so anything after a padded group is ignored.
			if (s.charAt(i + 2) == '=') {
				return;
			}
			out.write((buffer >> 8) & 0xFF);
			if (s.charAt(i + 3) == '=') {
				return;
			}
			out.write(buffer & 0xFF);
			i += 4;
		}
	}

	/**
	 * Converts BASE64 string representation to raw data.
	 * 
	 * @param s
	 *            BASE64 data.
	 */
	public static byte[] decode(String s) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			decodeTo(s, bos);
		} catch (IOException e) {
			// ByteArrayOutputStream does not throw on write, so this catch only satisfies the
			// checked signature of decodeTo.
			throw new RuntimeException();
		}
		byte[] decodedBytes = bos.toByteArray();
		try {
			bos.close();
		} catch (IOException ex) {
			System.err.println("Error while decoding BASE64: " + ex.toString());
		}
		return decodedBytes;
	}
}
