/*
 * Plain holder pairing a key with a value and a count; it has no behaviour of its own.
 */
package com.beltevex.koudaizhuan;

class DownloadInfo {
	String key;
	String value;
	int count;
}
