/*
 * Holds the application's update state in static fields and acts on it. loadRemoteVersions fills
 * in the server's base and beta jar names with their hashes and the library list. It then reads
 * the installed version from Isbue.cfg and lists the local jars and libraries. hasBaseUpdate,
 * getBetaUpdate and getLibsToDownload compare the two sides, so their answers depend on that load.
 * applyUpdate downloads what is missing through downloadFile, rewrites Isbue.cfg to point at the
 * chosen jar and libraries, and deletes old files.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.util.CalculationResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

public class VersionManager {
	/**
	 * Installed jar name read from Isbue.cfg, such as Isbue_12030405.jar; it is not set when the
	 * file has no Isbue_ entry or in the Maven project.
	 */
	public static String currentVersion;
	/**
	 * Parallel with libHashes: entry i of one belongs to entry i of the other.
	 */
	public static Vector libNames = new Vector();
	/**
	 * Jar names already in the local lib folder; libraries listed here are not downloaded again.
	 */
	public static Vector localLibNames = new Vector();
	/**
	 * Isbue*.jar names in the app directory, in ascending name order from the sorted listing;
	 * applyUpdate relies on this order when pruning.
	 */
	public static Vector localJarNames = new Vector();
	public static Vector libHashes = new Vector();
	public static String baseVersion;
	public static String betaVersion;
	public static String baseHash;
	public static String betaHash;

	/**
	 * Returns false when the server gives no reader or any step throws, and true otherwise. A
	 * failure leaves the fields filled only as far as reading got.
	 */
	public static boolean loadRemoteVersions() {
		try {
			BufferedReader b = HttpConnector.getReader(System.getProperty("g4100.updateServer", "https://updates.example") + "/version01.php?os=" + DeviceUtils.platformName(), 8000);
			// component picks the section being read, and valueIndex flips between name (0) and
			// hash (1). valueIndex is not reset at a header, so each section must hold whole name
			// and hash pairs for the pairing to stay aligned.
			short component = 0;
			int valueIndex = 0;
			if (b == null) {
				return false;
			}

			// Sections are marked by headers; each entry is a name line followed by a hash line
			String line;
			while((line = b.readLine()) != null) {
				switch (line) {
					case "%BASE%":
						component = 0;
						break;
					case "%BETA%":
						component = 1;
						break;
					case "%CFG%":
						component = 2;
						break;
					case "%LIB%":
						component = 3;
						break;
					default:
						// Lines under %CFG% (component 2) match no case, so they are skipped and
						// do not flip valueIndex.
						switch (component) {
							case 0:
								if (valueIndex != 0) {
									baseHash = line;
								} else {
									baseVersion = line;
								}

								valueIndex = valueIndex == 0 ? 1 : 0;
								break;
							case 1:
								if (valueIndex != 0) {
									betaHash = line;
								} else {
									betaVersion = line;
								}

								valueIndex = valueIndex == 0 ? 1 : 0;
								break;
							case 3:
								if (valueIndex != 0) {
									libHashes.add(line);
								} else {
									libNames.add(line);
								}

								valueIndex = valueIndex == 0 ? 1 : 0;
						}
				}
			}

			if (!Aplicacion.inMavenProject) {
				String base = DeviceUtils.appDirectory();
				String cfg = FileDialogs.readTextFile(new File(DeviceUtils.appDirectory() + "Isbue.cfg"), "UTF-8");
				int index = cfg.indexOf("Isbue_");
				if (index > -1) {
					// Takes 18 characters from the marker, the length of a name like
					// Isbue_12030405.jar (6 + 8 + 4).
					currentVersion = cfg.substring(index, index + 18);
				}

				File[] list = new File(base).listFiles();
				// Sorting by path puts localJarNames in ascending name order, so with fixed-width
				// version digits the oldest jars come first.
				Arrays.sort(list);

				for(int i = 0; i < list.length; ++i) {
					if (list[i].getName().startsWith("Isbue") && list[i].getName().endsWith(".jar")) {
						localJarNames.add(list[i].getName());
					}
				}

				File l = new File(base + "/lib");
				// Creates lib on first use so that listFiles returns an array rather than null.
				if (!l.exists()) {
					l.mkdir();
				}

				File[] files = l.listFiles();

				for(int i = 0; i < files.length; ++i) {
					if (files[i].getName().endsWith(".jar")) {
						localLibNames.add(files[i].getName());
					}
				}
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Feeds the file through an MD5 digest in 1 KB chunks; a read of 0 bytes adds nothing, and the
	 * loop ends only at end of stream (-1).
	 */
	private static byte[] computeMd5(String filePath) throws IOException, NoSuchAlgorithmException {
		InputStream is = new FileInputStream(filePath);
		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance("MD5");

		int n;
		do {
			n = is.read(buffer);
			if (n > 0) {
				complete.update(buffer, 0, n);
			}
		} while(n != -1);

		is.close();
		return complete.digest();
	}

	private static String computeMd5Hex(String absolutePath) throws IOException, NoSuchAlgorithmException {
		byte[] b = computeMd5(absolutePath);
		StringBuilder result = new StringBuilder();

		for(byte aB : b) {
			// Adding 256 forces three hex digits, so substring(1) keeps a zero-padded pair: byte
			// 0x0F gives 271, then "10f", then "0f".
			result.append(Integer.toString((aB & 255) + 256, 16).substring(1));
		}

		return result.toString();
	}

	/**
	 * Uses plain string order, so Isbue_12030405.jar sorts before Isbue_12030501.jar and reports
	 * an update. Returns false when no installed name is known.
	 */
	public static boolean hasBaseUpdate() {
		if (currentVersion == null) {
			return false;
		} else {
			return currentVersion.compareTo(baseVersion) < 0;
		}
	}

	/**
	 * Returns the beta name when the server offers one and it sorts after the installed name, or
	 * when no installed name is known; otherwise returns null.
	 */
	public static String getBetaUpdate() {
		if (betaVersion == null) {
			return null;
		} else if (currentVersion == null) {
			return betaVersion;
		} else {
			return currentVersion.compareTo(betaVersion) < 0 ? betaVersion : null;
		}
	}

	public static Vector getLibsToDownload() {
		Vector toDownload = new Vector();

		for(int i = 0; i < libNames.size(); ++i) {
			if (!localLibNames.contains(libNames.get(i))) {
				toDownload.add(new CalculationResult((String)libNames.get(i), (String)libHashes.get(i)));
			}
		}

		return toDownload;
	}

	/**
	 * Libraries are fetched first, then the chosen jar only if it is not already on disk. Only
	 * after that is Isbue.cfg rewritten to reference them.
	 */
	public static void applyUpdate(boolean isBeta) {
		String group = null;
		Vector toDownload = getLibsToDownload();

		int i;
		for(i = 0; i < toDownload.size(); ++i) {
			downloadFile((String)((CalculationResult)toDownload.get(i)).getFirst(), (String)((CalculationResult)toDownload.get(i)).getSecond(), 2);
		}

		if (isBeta) {
			if (!localJarNames.contains(betaVersion)) {
				downloadFile(betaVersion, betaHash, 1);
			}

			group = betaVersion;
		} else {
			if (!localJarNames.contains(baseVersion)) {
				downloadFile(baseVersion, baseHash, 0);
			}

			group = baseVersion;
		}

		if (group != null) {
			String format = "\r\n";
			String archPath = "\\";
			// OS type 1 gets CRLF endings and backslash paths; every other type gets LF and
			// forward slashes.
			if (DeviceUtils.detectOsType() != 1) {
				format = "\n";
				archPath = "/";
			}

			StringBuilder cfgContent = new StringBuilder();
			cfgContent.append("[Application]").append(format);
			// The application jar comes first on the classpath, followed by each library in the
			// remote list.
			cfgContent.append("app.classpath=$APPDIR").append(archPath).append(group).append(format);
			cfgContent.append("app.mainclass=com.taltetec.G4100.Aplicacion").append(format);

			for(i = 0; i < libNames.size(); ++i) {
				cfgContent.append("app.classpath=$APPDIR").append(archPath).append("lib").append(archPath).append((String)libNames.get(i)).append(format);
			}

			cfgContent.append("\n");
			cfgContent.append("[JavaOptions]").append(format);
			cfgContent.append("java-options=-Djpackage.app-version=1.0").append(format);
			File cfgFile = new File(DeviceUtils.appDirectory() + "Isbue.cfg");
			// On OS type 1, an unwritable cfg file leads to restartAndExitWith before any write is
			// attempted.
			if (!cfgFile.canWrite() && DeviceUtils.detectOsType() == 1) {
				MenuActions.restartAndExitWith(true);
			}

			FileDialogs.writeTextWithCharset(cfgFile, cfgContent.toString(), StandardCharsets.UTF_8);
		}

		String base = DeviceUtils.appDirectory();

		// Keep only the six most recent application jars
		while(localJarNames.size() > 6) {
			(new File(base + (String)localJarNames.elementAt(0))).delete();
			localJarNames.removeElementAt(0);
		}

		// Deletes local libraries the server no longer lists, matching the classpath just written.
		for(i = 0; i < localLibNames.size(); ++i) {
			if (!libNames.contains(localLibNames.elementAt(i))) {
				(new File(base + "lib/" + (String)localLibNames.elementAt(i))).delete();
			}
		}

	}

	/**
	 * tipo selects the remote folder and the local target: 0 is the base jar, 1 the beta jar, and
	 * 2 a platform library saved into lib/. The file is written under a tmp. name and its MD5 hex
	 * compared with hash; only on a match does it replace the real name. Failures call
	 * restartAndExitWith, and all but a FileNotFoundException raised before writing on OS type 1
	 * show the download error first.
	 */
	public static void downloadFile(String fileName, String hash, int tipo) {
		try {
			int n = 0;
			String path = DeviceUtils.appDirectory();
			String remoteFolder = "";
			String fp = "";
			switch (tipo) {
				case 0:
					remoteFolder = "base";
					fp = path;
					break;
				case 1:
					remoteFolder = "beta";
					fp = path;
					break;
				case 2:
					remoteFolder = DeviceUtils.platformName() + "/lib";
					fp = path + "lib/";
			}

			URL url = new URL(System.getProperty("g4100.updateServer", "https://updates.example") + "/" + remoteFolder + "/" + fileName);
			File tempFile = new File(fp + "tmp." + fileName);
			File newFile = new File(fp + fileName);
			File folder = new File(fp);
			// Rejects names that resolve outside the target folder, such as ../x.jar, before any
			// connection is opened.
			if (!isInsideFolder(folder, tempFile) || !isInsideFolder(folder, newFile)) {
				throw new IOException("Invalid file name: " + fileName);
			}

			URLConnection ucon = url.openConnection();
			if (tempFile.exists()) {
				tempFile.delete();
			}

			InputStream is = ucon.getInputStream();
			FileOutputStream fos = new FileOutputStream(tempFile);

			try {
				byte[] buffer = new byte[1048576];

				for(n = is.read(buffer); n != -1; n = is.read(buffer)) {
					fos.write(buffer, 0, n);
				}

				fos.close();
				is.close();
				String md5Downloaded = computeMd5Hex(tempFile.getAbsolutePath());
				// A mismatch falls into the catch below, which deletes the temp file so no
				// unverified file takes the real name.
				if (!md5Downloaded.equals(hash)) {
					throw new RuntimeException(Messages.get("errorEnLaDescarga"));
				}

				if (newFile.exists()) {
					newFile.delete();
				}

				tempFile.renameTo(newFile);
			} catch (Exception e) {
				e.printStackTrace();
				fos.close();
				if (tempFile.exists()) {
					tempFile.delete();
				}

				Dialogs.showError(Messages.get("errorEnLaDescarga"));
				MenuActions.restartAndExitWith(true);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (DeviceUtils.detectOsType() == 1) {
				MenuActions.restartAndExitWith(true);
			} else {
				Dialogs.showError(Messages.get("errorEnLaDescarga"));
				MenuActions.restartAndExitWith(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Dialogs.showError(Messages.get("errorEnLaDescarga"));
			MenuActions.restartAndExitWith(true);
		}

	}

	/**
	 * Compares canonical paths; the added trailing separator stops a sibling such as /app/lib2/x
	 * from matching the folder /app/lib.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}

		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Isbue_12030405 gives 12.03.04 plus a minor letter, where 05 becomes 'a' + 4 = 'e', so the
	 * result is 12.03.04e. parseInt drops a leading zero (02 gives 2), a minor of 00 adds no
	 * letter, and for the current beta name the second dot becomes Beta.
	 */
	public static String formatVersion(String full) {
		if (full == null) {
			return "";
		} else {
			String version = full;
			if (full.startsWith("G4100_") || full.startsWith("Isbue_")) {
				version = full.substring(6);
			}

			String formatted = Integer.parseInt(version.substring(0, 2)) + "." + version.substring(2, 4);
			formatted = betaVersion != null && betaVersion.equals(full) ? formatted + "Beta" : formatted + ".";
			formatted = formatted + version.substring(4, 6);
			int minorUpdate = Integer.parseInt(version.substring(6, 8));
			char c = (char)(97 + minorUpdate - 1);
			if (minorUpdate != 0) {
				formatted = formatted + c;
			}

			return formatted;
		}
	}
}
