/*
 * Runs the first start-up step on its own thread. It installs a default SSL socket factory and
 * sets Aplicacion.loggedIn from VersionManager.loadRemoteVersions. When a base update is pending
 * outside the Maven project, it applies the update and calls restartAndExit. Otherwise it takes
 * any pending company change, reads g4100.login and fills the startup panel. It logs in
 * automatically when the saved password belongs to this machine and the mode or a company change
 * asks for it.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.crypto.AesCipher;
import com.taltetec.G4100.datetime.TextValue;

import java.io.File;
import java.security.SecureRandom;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

class StartupThread extends Thread {

	final SessionManager owner;

	StartupThread(SessionManager owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void run() {

		try {
			// Null managers make the context use the platform defaults. Its factory then becomes
			// the default for every HttpsURLConnection.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// In SessionManager.login this flag decides whether the offline path is taken.
		Aplicacion.loggedIn = VersionManager.loadRemoteVersions();

		if (Aplicacion.inMavenProject || !VersionManager.hasBaseUpdate()) {

			File loginFile1 = new File(System.getProperty("user.home") + "/g4100/g4100.cambioEmpresa");
			if (loginFile1.exists()) {
				// The change file is deleted once read, so a company change applies to this start
				// only.
				owner.pendingCompany = FileDialogs.readTextDefault(loginFile1);
				loginFile1.delete();
			}

			// printerName identifies the machine by OS name, OS version and user. login stores it
			// next to a saved password.
			Aplicacion.printerName = System.getProperty("os.name") + System.getProperty("os.version") + System.getProperty("user.name");
			File directory = new File(System.getProperty("user.home") + "/g4100");
			if (!directory.exists()) {
				directory.mkdir();
			}

			Vector readTest = FileDialogs.readObjectVector(new File(System.getProperty("user.home") + "/g4100/g4100.login"));
			String notice = HttpConnector.getText(System.getProperty("g4100.noticeServer", "https://common.gestora.example") + "/aviso.html", 2000);
			// Entry 0 of g4100.login is the user name. Entry 1, when present, is the encrypted
			// password::@@::machine string.
			if (readTest != null && readTest.size() != 0) {
				if (readTest.size() > 1) {
					// The saved password is only used on the machine that stored it
					String[] splitted = AesCipher.decrypt((String) readTest.elementAt(1)).split("::@@::");
					if (splitted.length == 2) {
						if (splitted[1].equals(Aplicacion.printerName)) {
							owner.view.showReady(VersionManager.getBetaUpdate(), new TextValue((String) readTest.elementAt(0)),
																	new TextValue(splitted[0]), notice);
							// Automatic login happens only in server or super server mode, with
							// auto-login enabled, or with a company change pending.
							if (Aplicacion.isServerMode || Aplicacion.isSuperServerMode
																	|| Aplicacion.isAutoLoginEnabled
																	|| owner.pendingCompany != null) {
								owner.login(new TextValue((String) readTest.elementAt(0)), new TextValue(splitted[0]), true);
							}
						} else {
							// The password was saved on another machine, so only the user name is
							// filled in.
							owner.view.showReady(VersionManager.getBetaUpdate(), new TextValue((String) readTest.elementAt(0)), null, notice);
						}
					} else {
						// A decrypted value that does not split into exactly two parts is ignored
						// apart from the user name.
						owner.view.showReady(VersionManager.getBetaUpdate(), new TextValue((String) readTest.elementAt(0)), null, notice);
					}
				} else {
					owner.view.showReady(VersionManager.getBetaUpdate(), new TextValue((String) readTest.elementAt(0)), null, notice);
				}
			} else {
				owner.view.showReady(VersionManager.getBetaUpdate(), null, null, notice);
			}
		} else {
			owner.view.showUpdateAvailable(VersionManager.baseVersion);
			VersionManager.applyUpdate(false);
			MenuActions.restartAndExit();
		}
	}
}
