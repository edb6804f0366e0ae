package com.handmark.mpp.crypto;

import java.math.BigInteger;

/**
 * RSA key (modulus, exponent); Bouncy Castle does the work.
 */
public class RSAKeyParameters extends org.bouncycastle.crypto.params.RSAKeyParameters {
	public RSAKeyParameters(boolean isPrivate, BigInteger modulus, BigInteger exponent) {
		super(isPrivate, modulus, exponent);
	}
}
