/*
 * Subclass of SecretBoxActivity that adds no behavior of its own.
 */
package com.mivavan.secretbox;

public class WrappedSecretBoxActivity extends SecretBoxActivity {
	
}
