package com.lannedor.billpay.encryption;

import java.math.BigInteger;

/**
 * The key pair that Encryptor raises a message with: the modulus (getPublicKey) and the
 * exponent (getPrivateKey), as Encryptor.encrypt reads them. The project holds no key values;
 * whoever encrypts hands them in.
 */
public class Keys {

    private final BigInteger publicKey;
    private final BigInteger privateKey;

    public Keys(BigInteger publicKey, BigInteger privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public BigInteger getPublicKey() {
        return publicKey;
    }

    public BigInteger getPrivateKey() {
        return privateKey;
    }
}
