// Stand-in for Google Play's License Verification Library (com.android.vending.licensing): the
// policy handed to LicenseChecker. The refusing server stand-in never consults it.
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {

	public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
	}
}
