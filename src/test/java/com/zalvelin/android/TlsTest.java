/*
 * Checks that sockets from TrustAllSSLSocketFactory verify the server's certificate against the
 * platform default trust store. A self-signed key pair made with the JDK's keytool backs a
 * loopback TLS server on a daemon thread. The handshake must fail at first. It must then succeed
 * once a PKCS12 trust store holding that certificate is named in the javax.net.ssl system
 * properties, which are cleared afterwards.
 */
package com.zalvelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalvelin.android.client.TrustAllSSLSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J22: TrustAllSSLSocketFactory's sockets against a loopback TLS server with a self-signed
 * certificate made here, before and after the platform's default trust store holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class TlsTest {

	/**
	 * Used for both the keytool keystore and the trust store written later, so it must match the
	 * storepass given to keytool.
	 */
	private static final char[] PASSWORD = "secret".toCharArray();

	@Test
	public void handshakeNeedsTheCertificateInTheDefaultTrustStore() throws Exception {
		File dir = Files.createTempDirectory("tls").toFile();
		File keys = new File(dir, "server.p12");
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", "secret")
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start().waitFor());
		KeyStore server = load(keys);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(server, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and random source take the defaults; the server only presents its
		// key and does not check clients.
		tls.init(keyManagers.getKeyManagers(), null, null);

		try (SSLServerSocket listener = (SSLServerSocket) tls.getServerSocketFactory()
				.createServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			Thread serve = new Thread(() -> {
				// Accepts and handshakes each client in turn; failed handshakes and the closing of
				// the listener both surface as IOException and are ignored, and the loop ends once
				// the try block closes the listener.
				while (!listener.isClosed()) {
					try (Socket peer = listener.accept()) {
						((SSLSocket) peer).startHandshake();
					} catch (IOException refusedOrClosed) {
					}
				}
			});
			// Daemon, so a thread blocked in accept cannot keep the JVM alive.
			serve.setDaemon(true);
			serve.start();

			assertFalse(handshake(listener.getLocalPort()));

			// A trust store holding only the server's certificate as a trusted entry.
			KeyStore anchors = KeyStore.getInstance("PKCS12");
			anchors.load(null, null);
			anchors.setCertificateEntry("server", server.getCertificate("server"));
			File trust = new File(dir, "trust.p12");
			try (FileOutputStream out = new FileOutputStream(trust)) {
				anchors.store(out, PASSWORD);
			}
			System.setProperty("javax.net.ssl.trustStore", trust.getPath());
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			System.setProperty("javax.net.ssl.trustStorePassword", "secret");
			try {
				assertTrue(handshake(listener.getLocalPort()));
			} finally {
				// Cleared in finally, so later tests run with the platform defaults again.
				System.clearProperty("javax.net.ssl.trustStore");
				System.clearProperty("javax.net.ssl.trustStoreType");
				System.clearProperty("javax.net.ssl.trustStorePassword");
			}
		}
	}

	private static KeyStore load(File file) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			store.load(in, PASSWORD);
		}
		return store;
	}

	/** A socket from a factory built with an empty KeyStore, connected to the server. */
	private static boolean handshake(int port) throws Exception {
		// The empty key store means the client offers no certificate of its own.
		KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
		empty.load(null, null);
		try (SSLSocket socket = (SSLSocket) new TrustAllSSLSocketFactory(empty).createSocket()) {
			// Timeouts of 10 s make a stalled server fail the test instead of hanging it.
			socket.setSoTimeout(10000);
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10000);
			socket.startHandshake();
			return true;
		} catch (SSLHandshakeException refused) {
			return false;
		}
	}
}
