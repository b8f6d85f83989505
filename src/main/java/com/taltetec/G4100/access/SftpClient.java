/*
 * Performs SFTP operations through JSch: connect opens a password-authenticated session and an
 * sftp channel that every other method uses, so it must succeed first. Failures print a stack
 * trace and return false or null.
 */
package com.taltetec.G4100.access;

import com.taltetec.G4100.report.FileDialogs;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.Vector;

public class SftpClient {
	JSch jsch = new JSch();
	Session session;
	ChannelSftp channel;

	public boolean connect(String host, int port, String user, String pass) {
		try {
			// Host keys come from ~/.ssh/known_hosts when that file exists; with strict checking
			// set to yes, connecting fails for any host not listed there.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile()) {
				jsch.setKnownHosts(knownHosts.getPath());
			}
			session = jsch.getSession(user, host, port);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.setPassword(pass);
			session.setTimeout(20000);
			session.connect();
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean changeDirectory(String path) {
		try {
			channel.cd(path);
			return true;
		}
		catch (SftpException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean uploadFile(File source, String target) {
		try {
			FileInputStream input = new FileInputStream(source);
			channel.put(input, target);
			input.close();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public File downloadFile(String source) {
		try {
			// The local temp name ends with "_" plus the source name; any exception during the
			// transfer yields null.
			File file = FileDialogs.createTempFile("ftp_", "_" + source);
			FileOutputStream output = new FileOutputStream(file);
			channel.get(source, output);
			output.close();
			return file;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean deleteFile(String filepath) {
		try {
			channel.rm(filepath);
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public Vector listFiles(String directory) {
		try {
			// Returns the listing vector JSch produces, of its ls entries; null marks a failure.
			return channel.ls(directory);
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void disconnect() {
		// The channel is closed before the session that carries it.
		channel.exit();
		session.disconnect();
	}
}
