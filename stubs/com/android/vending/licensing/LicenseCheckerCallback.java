// Stand-in for Google Play's License Verification Library (com.android.vending.licensing),
// which no registry serves: the callback the licence check answers through.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	void allow();

	void dontAllow();

	void applicationError(ApplicationErrorCode errorCode);

	enum ApplicationErrorCode {
		CHECK_IN_PROGRESS
	}
}
