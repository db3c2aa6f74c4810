/*
 * An X509 trust manager that sends every check to the platform's default X509TrustManager, found
 * once at construction, so validation follows the system trust store. The owner reference is
 * stored but is not read by any method here.
 */
package com.zalvelin.android.client;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllTrustManager implements X509TrustManager {

	final TrustAllSSLSocketFactory owner;
	private final X509TrustManager defaultTrustManager;

	TrustAllTrustManager(TrustAllSSLSocketFactory owner) throws NoSuchAlgorithmException, KeyStoreException {
		super();
		this.owner = owner;

		// Certificates are checked against the platform's default trust store
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		X509TrustManager found = null;
		// The first X509TrustManager the factory returns is used, and any others are ignored.
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		// Without one, this KeyStoreException propagates out of the TrustAllSSLSocketFactory
		// constructor, so no factory is built.
		if (found == null) {
			throw new KeyStoreException("No X509TrustManager available");
		}
		this.defaultTrustManager = found;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// A rejected chain surfaces as the default manager's CertificateException.
		defaultTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// A server chain the system store does not accept throws here, which fails the TLS
		// handshake.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return defaultTrustManager.getAcceptedIssuers();
	}

}
