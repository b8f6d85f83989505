/*
 * Lazily supplies the RSA private key and X.509 certificate used with the signature pad, keeping
 * them in static fields. The first getter call that finds its field null runs loadKeys, which
 * decodes Base64 text from two ValueCache entries. If either field is still null afterwards,
 * generateKeys creates a new 2048-bit pair and a self-signed certificate through Bouncy Castle. If
 * generation also fails, the exception is printed and the getters can return null.
 */
package com.taltetec.G4100.signature;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SigningKeys {
    private static PrivateKey privateKey = null;
    private static X509Certificate certificate = null;

    /**
     * gets the private key used for signing, loading or generating the keys first if needed  <br>
     */
    public static PrivateKey getPrivateKey() {
        // Each getter checks only its own field, so a call here reloads both values even when the
        // certificate is already set.
        if (privateKey == null) loadKeys();
        return privateKey;
    }

    /**
     * gets the certificate holding the public key, loading or generating the keys first if needed  <br>
     */
    public static X509Certificate getCertificate2() {
        if (certificate == null) loadKeys();
        return certificate;
    }

    /**
     * attempts to load the stored certificate and private key, otherwise launches key generation  <br>
     */
    private static void loadKeys() {
        // Any exception from lookup, Base64 decoding or parsing is printed instead of thrown; the
        // null check below then decides whether to generate.
        try {
            Value value = ValueCache.getByName("rsa_certificate");
            certificate = (X509Certificate)CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(Base64.getDecoder().decode(value.asText())));
            value = ValueCache.getByName("rsa_private");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The stored text is read as Base64 of a PKCS#8 encoding, the same form getEncoded
            // produces for the generated private key.
            privateKey = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(value.asText())));
        } catch (Exception exception) {exception.printStackTrace();}
        // Generation replaces both values, even when only one of them failed to load.
        if ((certificate == null) || (privateKey == null)) generateKeys();
    }

    /**
     * generates an entirely new RSA key pair and a self-signed X509 certificate (CN=ROOT) for it  <br>
     * and stores both the certificate and the private key as Base64 text  <br>
     */
    private static void generateKeys() {
        try {
            // Registers Bouncy Castle so the "BC" provider name below resolves; addProvider leaves
            // the list unchanged if a provider of that name is already installed.
            Security.addProvider(new BouncyCastleProvider());
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", "BC");
            keyPairGenerator.initialize(2048, new SecureRandom());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            // Subject and issuer are both CN=ROOT, with a random long serial. Validity starts
            // 10000 ms before now so the certificate is valid at once. It ends 3153600000000 ms
            // later, which is 100 × 365 days of 86400000 ms.
            X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=ROOT"), BigInteger.valueOf(
                    new SecureRandom().nextLong()), new Date(System.currentTimeMillis() - 10000L),
                    new Date(System.currentTimeMillis() + 3153600000000L), new X500Name("CN=ROOT"),
                    SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()));
            // Signing with the new pair's own private key makes the certificate self-signed.
            ContentSigner signer = new JcaContentSignerBuilder("SHA1withRSA").setProvider("BC").build(keyPair.getPrivate());
            X509CertificateHolder certificateHolder = builder.build(signer);
            certificate = new JcaX509CertificateConverter().setProvider("BC").getCertificate(certificateHolder);
            // Each list holds three null entries followed by the Base64 text as its fourth entry,
            // and goes to removeRecords with the descriptor for the matching cache name.
            Vector<Value> tempList = new Vector<>();
            for (int index = 0; index < 3; index++) tempList.add(null);
            tempList.add(new TextValue(Base64.getEncoder().encodeToString(certificate.getEncoded())));
            DatabaseSession.getInstance().removeRecords(ValueCache.findDescriptor("rsa_certificate"), tempList);
            // privateKey is assigned only after the certificate call returns, so if that call
            // throws, privateKey keeps its earlier value.
            privateKey = keyPair.getPrivate();
            tempList.clear();
            for (int index = 0; index < 3; index++) tempList.add(null);
            tempList.add(new TextValue(Base64.getEncoder().encodeToString(privateKey.getEncoded())));
            DatabaseSession.getInstance().removeRecords(ValueCache.findDescriptor("rsa_private"), tempList);
        } catch (Exception exception) {exception.printStackTrace();}
    }
}
