/*
 * An Apache HttpClient socket factory whose createSocket overrides build sockets from its own TLS
 * SSLContext, not the parent's. That context uses a TrustAllTrustManager, which checks client and
 * server chains against the platform's default trust store. The truststore argument is passed only
 * to the superclass constructor.
 */
package com.zalvelin.android.client;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSSLSocketFactory extends SSLSocketFactory {
	SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustAllSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		TrustAllTrustManager tm = new TrustAllTrustManager(this);

		// Null key managers mean no client certificate is offered, and a null SecureRandom selects
		// the default source.
		sslContext.init(null, new TrustManager[] {tm}, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// This layered form wraps an already connected plain socket in TLS for the given host and
		// port.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
