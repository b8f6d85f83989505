/*
 * Wraps an Apache Commons Net FTPClient to connect, log in and move, list, size and transfer
 * remote files, mostly reporting failures by printing the stack trace and returning false, null or
 * zero. The static helpers split an ftp URL into server, port and path, then connect, log in,
 * change directory, download into a temp file and disconnect, in that order.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.report.FixedPointMath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.time.Duration;
import java.util.Collections;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class FtpClient {
	/**
	 * Shared by every method; connect and then login must succeed before transfers work.
	 */
	FTPClient client = null;
	
	/**
	 * The connect and login results are not reported, so a failure here leaves an unusable object
	 * without any exception.
	 */
	public FtpClient(String host, int port, String user, String pass) {
		this();
		if(connect(host, port)) {
			login(user, pass);
		}	
	}
	
	public FtpClient() {
			client = new FTPClient();
			client.setConnectTimeout(20000);
			client.setDataTimeout(Duration.ofSeconds(20));
	}

	public boolean connect(String host, int port) {
		try {
			client.connect(host, port);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean login(String username, String password) {
		try {
			boolean success = client.login(username, password);
			if (success) {
				// Binary type keeps file bytes untranslated and passive mode has the client open
				// data connections; both are set only after a successful login.
				client.setFileType(FTP.BINARY_FILE_TYPE);
				client.enterLocalPassiveMode();
			}
			return success;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean deleteRemoteFile(String filepath) {
		try {
			return client.deleteFile(filepath);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean uploadFile(File source, String target) {
		try {
			InputStream input = new FileInputStream(source);
			boolean success = storeStream(input, target);
			input.close();
			return success;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean storeStream(InputStream input, String target) {
		try {
			return client.storeFile(target, input);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public File downloadFile(String source) {
		return downloadToTempFile(source, source);
	}
	
	public File downloadToTempFile(String source, String filename) {
		try {
			// For "report.csv" the name looks like ftp_<random digits>_report.csv; a failed
			// transfer deletes it and yields null.
			File file = File.createTempFile("ftp_", "_" + filename);
			OutputStream output = new FileOutputStream(file);
			boolean success = client.retrieveFile(source, output);
			output.close();
			if (!success) {
				file.delete();
				return null;
			}
			return file;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void retrieveFile(String source, OutputStream output) {
		try {
			// A false result becomes an IOException carrying the server reply text, rethrown
			// wrapped in a RuntimeException.
			if (!client.retrieveFile(source, output)) throw new IOException(client.getReplyString());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public Vector listFiles(String directory) {
		try {
			Vector v = new Vector();
			Collections.addAll(v, client.listFiles(directory));
			return v;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Null, not an empty vector, signals a failed listing.
			return null;
		}
	}

	public long getTotalSize() {
		long totalSize = 0;
		try {
			FTPFile[] files = client.listFiles("");
			for (FTPFile file : files) {
				totalSize += file.getSize();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return totalSize;
	}

	/**
	 * Adds the listed entries' sizes without recursing; a failed listing returns 0.
	 */
	public long getDirectorySize(String directory) {
		long directorySize = 0;
		try {
			FTPFile[] files = client.listFiles(directory);
			for (FTPFile file : files) {
				directorySize += file.getSize();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return directorySize;
	}

	public boolean changeDirectory(String directory) {
		try {
			return client.changeWorkingDirectory(directory);
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void disconnect() {
		try {
			client.disconnect();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Descompone una URL del tipo ftp://servidor[:puerto]/ruta/fichero
	public static File downloadFromUrl(String url, String username, String password) throws ConnectException {
		int startUser = url.indexOf("://") + 2;
		int startPass = url.indexOf(":", startUser + 1);
		int endPass = url.indexOf("/", startUser + 1);
		String user = null;
		String path = null;
		int port = 21;
		if(endPass > -1) {
			path = url.substring(endPass);
			url = url.substring(0, endPass);
		}
		if(startPass > -1) {
			port = FixedPointMath.parseCount(url.substring(startPass + 1)).intValue();
			url = url.substring(0, startPass);
		}
		if(startUser > -1) {
			user = url.substring(startUser + 1);
		}		
		// Without a path after the server, or with a non-positive port, null is returned without
		// connecting.
		if(user != null && path != null && port > 0) {
			return downloadFromServer(user, port, username, password, path);
		}
		return null;
	}	
	
	public static File downloadFromServer(String server, int port, String username, String password, String url) throws ConnectException {
		File temp = null;
		FtpClient ftp = new FtpClient();
		if(ftp.connect(server, port)) {
			if(ftp.login(username, password)) {
				// For "/dir/file.txt" the client changes into "/dir" and downloads "file.txt"; a
				// failed transfer returns null.
				String filename = url.substring(url.lastIndexOf("/") + 1);
				ftp.changeDirectory(url.substring(0, url.lastIndexOf("/")));
				temp = ftp.downloadFile(filename);
				ftp.disconnect();
				return temp;
			}
			else {
				// Login and connect failures surface as ConnectException, unlike a failed
				// download, which returns null.
				throw new ConnectException("Error de acceso con el usuario " + username);
			}
		} else {
			throw new ConnectException("Error al conectar el servidor " + server + ":" + port);
		}
	}	

}
