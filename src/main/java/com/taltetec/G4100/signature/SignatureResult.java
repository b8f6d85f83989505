package com.taltetec.G4100.signature;

import com.taltetec.G4100.datetime.ImageValue;

import java.security.cert.X509Certificate;

/**
 * helper class to bundle everything returned from a signature collection operation
 */
public class SignatureResult {
    /**
     * All fields stay null when no signature was captured or a pad call failed.
     */
    public byte[] signatureHash;
    public String signatureData;
    public X509Certificate signingCertificate;
    public byte[] signedHash;
    public ImageValue image;
}
