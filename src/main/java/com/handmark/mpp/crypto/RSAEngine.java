package com.handmark.mpp.crypto;

/**
 * Raw RSA block cipher from Bouncy Castle; init with a public key encrypts, with a private key
 * decrypts.
 */
public class RSAEngine extends org.bouncycastle.crypto.engines.RSAEngine {
	public void init(RSAKeyParameters params) {
		init(!params.isPrivate(), params);
	}
}
