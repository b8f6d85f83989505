// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): the account settings.
package net.sourceforge.peers;

import net.sourceforge.peers.media.MediaMode;

import java.net.InetAddress;

/** The SIP account and the local address a user agent uses. */
public class JavaConfig {
	String domain;
	String userPart;
	String password;
	InetAddress localInetAddress;
	MediaMode mediaMode = MediaMode.none;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}

	public void setUserPart(String userPart) {
		this.userPart = userPart;
	}

	public String getUserPart() {
		return userPart;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setLocalInetAddress(InetAddress address) {
		this.localInetAddress = address;
	}

	public InetAddress getLocalInetAddress() {
		return localInetAddress;
	}

	public void setMediaMode(MediaMode mediaMode) {
		this.mediaMode = mediaMode;
	}

	public MediaMode getMediaMode() {
		return mediaMode;
	}
}
