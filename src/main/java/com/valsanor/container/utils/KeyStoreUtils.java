package com.valsanor.container.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * KeyStore files of the JDK's default type, with entries protected by the keystore password.
 */
public class KeyStoreUtils {

	/**
	 * One year of 365 days, 31,536,000,000 ms; the 365L keeps the product in long, since it
	 * overflows int.
	 */
	private static final long VALIDITY_MILLIS = 365L * 24 * 60 * 60 * 1000;

	/**
	 * Writes a new keystore holding one private key entry under alias: a fresh RSA key pair with a
	 * self-signed certificate whose subject is dn, e.g. "cn=shop".
	 */
	public static void createKeyStore(File keyStoreFile, String password, String alias, String dn) throws Exception {
		KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
		keyPairGenerator.initialize(2048);
		KeyPair keyPair = keyPairGenerator.generateKeyPair();

		X500Name subject = new X500Name(dn);
		long now = System.currentTimeMillis();
		// The serial number is the creation time in milliseconds, so two keystores made in the
		// same millisecond get equal serials. Issuer and subject are the same name, which makes
		// the certificate self-signed.
		JcaX509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
				new Date(now), new Date(now + VALIDITY_MILLIS), subject, keyPair.getPublic());
		Certificate certificate = new JcaX509CertificateConverter().getCertificate(
				certificateBuilder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())));

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading a null stream initialises an empty keystore; setKeyEntry and store throw on one
		// never loaded.
		keyStore.load(null, null);
		// The entry password equals the store password, which is what getEntry and the requisite
		// checks pass back.
		keyStore.setKeyEntry(alias, keyPair.getPrivate(), password.toCharArray(), new Certificate[] { certificate });
		// An existing file at this path is overwritten.
		try (FileOutputStream out = new FileOutputStream(keyStoreFile)) {
			keyStore.store(out, password.toCharArray());
		}
	}

	/**
	 * Throws when the file cannot be read or the password is wrong.
	 */
	public static KeyStore loadFile(String path, String password) throws Exception {
		KeyStore retValue = KeyStore.getInstance(KeyStore.getDefaultType());
		try (FileInputStream in = new FileInputStream(path)) {
			retValue.load(in, password.toCharArray());
		}
		return retValue;
	}

	/**
	 * Returns null when there is no entry under alias.
	 */
	public static KeyStore.Entry getEntry(KeyStore keyStore, String alias, String password) throws Exception {
		return keyStore.getEntry(alias, new KeyStore.PasswordProtection(password.toCharArray()));
	}
}
