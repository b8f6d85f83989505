package com.taltetec.G4100.signature;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ComponentPanel;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.swing.JComboBox;

/**
 * The user's client certificates: they sign e-invoices (AutoFirma, the FACe WS-Security handler)
 * and authenticate the calls to the tax agencies (SII, VERI*FACTU, TicketBAI). They come from the
 * Windows personal store ("Windows-MY", as WsSecuritySigningHandler reads it) or, on other
 * systems, from the PKCS#12 file named by the system property g4100.certificados, with its
 * password in g4100.certificados.clave. The certificate the user picks is kept until the company
 * changes (load).
 */
public final class Certificates {

	private static KeyStore store;
	private static char[] password;
	private static String selected;

	private Certificates() {
	}

	/** Forgets the store and the chosen certificate; called when the company changes. */
	public static synchronized void load() {
		store = null;
		selected = null;
	}

	/** The store, opened on first use. */
	private static synchronized KeyStore store() throws Exception {
		if (store == null) {
			String file = System.getProperty("g4100.certificados");
			if (file == null || file.isEmpty()) {
				password = null;
				store = KeyStore.getInstance("Windows-MY");
				store.load(null, null);
			} else {
				password = System.getProperty("g4100.certificados.clave", "").toCharArray();
				store = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					store.load(in, password);
				}
			}
		}
		return store;
	}

	/** Aliases of the certificates that have a private key; empty when the store can't be opened. */
	public static Vector<String> aliases() {
		Vector<String> result = new Vector<>();
		try {
			KeyStore ks = store();
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					result.add(alias);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The certificate to use without asking: the one chosen before, else the only one in the store;
	 * null when there is none or several to choose from.
	 */
	public static String getDefaultAlias() {
		if (selected != null) {
			return selected;
		}
		Vector<String> aliases = aliases();
		return aliases.size() == 1 ? aliases.firstElement() : null;
	}

	/** getDefaultAlias under the name HttpConnector uses. */
	public static String currentAlias() {
		return getDefaultAlias();
	}

	/**
	 * Lets the user pick a certificate (the list starts at the one chosen before) and keeps it;
	 * null when the store holds none or the dialog is cancelled.
	 */
	public static String selectAlias() {
		Vector<String> aliases = aliases();
		if (aliases.isEmpty()) {
			Dialogs.showError(Messages.get("certificados") + ": 0");
			return null;
		}
		JComboBox<String> list = new JComboBox<>(aliases);
		if (selected != null && aliases.contains(selected)) {
			list.setSelectedItem(selected);
		}
		ComponentPanel panel = new ComponentPanel();
		panel.setComponent(list);
		if (Dialogs.confirmPanel(panel, Messages.get("certificado")) != 0) {
			return null;
		}
		selected = (String) list.getSelectedItem();
		return selected;
	}

	/** selectAlias under the name VerifactuService uses. */
	public static String selectCertificateAlias() {
		return selectAlias();
	}

	/** The certificate chosen for this company, asking the user when none is chosen yet. */
	public static String getAlias() {
		String alias = getDefaultAlias();
		return alias != null ? alias : selectAlias();
	}

	/** A TLS context that presents the given certificate as the client's. */
	public static SSLContext getSslContext(String alias) throws Exception {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store(), password);
		KeyManager[] managers = factory.getKeyManagers();
		for (int i = 0; i < managers.length; i++) {
			if (managers[i] instanceof X509ExtendedKeyManager) {
				managers[i] = new FixedAliasKeyManager((X509ExtendedKeyManager) managers[i], alias);
			}
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers, null, null);
		return context;
	}

	/** getSslContext under the name VerifactuService uses. */
	public static SSLContext createSslContext(String alias) throws Exception {
		return getSslContext(alias);
	}

	/** Key manager that always offers the chosen certificate, whatever the server asks for. */
	private static final class FixedAliasKeyManager extends X509ExtendedKeyManager {
		private final X509ExtendedKeyManager base;
		private final String alias;

		FixedAliasKeyManager(X509ExtendedKeyManager base, String alias) {
			this.base = base;
			this.alias = alias;
		}

		@Override
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
			return alias;
		}

		@Override
		public String chooseEngineClientAlias(String[] keyType, Principal[] issuers, SSLEngine engine) {
			return alias;
		}

		@Override
		public String[] getClientAliases(String keyType, Principal[] issuers) {
			return new String[] { alias };
		}

		@Override
		public String[] getServerAliases(String keyType, Principal[] issuers) {
			return base.getServerAliases(keyType, issuers);
		}

		@Override
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
			return base.chooseServerAlias(keyType, issuers, socket);
		}

		@Override
		public X509Certificate[] getCertificateChain(String name) {
			return base.getCertificateChain(name);
		}

		@Override
		public PrivateKey getPrivateKey(String name) {
			return base.getPrivateKey(name);
		}
	}
}
