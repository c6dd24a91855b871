// Stand-in for Google Play's License Verification Library (com.android.vending.licensing): the
// obfuscator handed to ServerManagedPolicy. The refusing server stand-in stores nothing with it.
package com.android.vending.licensing;

public class AESObfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
