/*
 * Plays a SIP server on a loopback UDP socket against a SipCallController whose account comes from
 * an agent row inserted before each test. Each test drives the phone through its public calls,
 * reads each datagram it sends with receive, answers with messages built by reply, and checks what
 * the phone reports through the events queue that the inner Events listener fills. receive must
 * run before send, because it records the address send replies to. register performs the
 * digest-challenged login the first two tests start from.
 */
package com.taltetec.G4100.sip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.tables.AgentTable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The softphone as the main window builds it (SipCallController with the agent's SIP account,
 * its listener the call panel), against a SIP server played by the test on 127.0.0.1 over UDP.
 */
class SipPhoneTest {

	/**
	 * The fake server's socket, opened in agentWithSipAccount and closed after each test by close.
	 */
	DatagramSocket server;
	/**
	 * Address of the last datagram received; every send goes there, so it stays null until the
	 * first receive.
	 */
	SocketAddress phone;
	/**
	 * Filled by Events, which as an inner class writes into its enclosing test instance's queue.
	 */
	final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
	SipCallController controller;

	/** What the call panel would be told. */
	class Events implements SipPhoneListener {
		public void onRegistered(boolean registered) { events.add("registered " + registered); }
		public void onRegistrationFailed(String reason) { events.add("refused " + reason); }
		public void onCalling(String number) { events.add("calling " + number); }
		public void onRinging() { events.add("ringing"); }
		public void onCalleePickup() { events.add("answered"); }
		public void onIncomingCall(String from) { events.add("incoming " + from); }
		public void onCallError() { events.add("error"); }
		public void onIdle() { events.add("idle"); }
	}

	@BeforeEach
	void agentWithSipAccount() throws Exception {
		MysqlDatabase database = TestDatabase.open();
		// Sets DeviceUtils's private static cachedLocalAddress to the loopback address for
		// whatever reads that cache during the test.
		java.lang.reflect.Field local = DeviceUtils.class.getDeclaredField("cachedLocalAddress");
		local.setAccessible(true);
		local.set(null, InetAddress.getLoopbackAddress());
		// Port 0 lets the system pick a free port, read back with getLocalPort wherever the test
		// needs it.
		server = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// With a five-second timeout, a message the phone never sends makes receive throw instead
		// of blocking the test.
		server.setSoTimeout(5000);
		Vector columns = new Vector();
		Vector values = new Vector();
		columns.add(AgentTable.getInstance().getField(31)); values.add(new TextValue("201"));
		columns.add(AgentTable.getInstance().getField(32)); values.add(new TextValue("sip secret"));
		// The account's user, password and server address, the last pointing at this socket so the
		// phone's requests arrive here.
		columns.add(AgentTable.getInstance().getField(33)); values.add(new TextValue("127.0.0.1:" + server.getLocalPort()));
		LongValue agent = database.insert(AgentTable.getInstance(), columns, values, false);
		// login takes the current agent from connectionState, as register's checks on user 201 and
		// on this port in the REGISTER line show.
		Aplicacion.connectionState = new ReferenceValue(agent, new NumericValue(0L), new TextValue(""));
	}

	@AfterEach
	void close() {
		server.close();
	}

	String receive() throws Exception {
		// 65535 bytes is the largest UDP payload, so no message is cut short.
		DatagramPacket packet = new DatagramPacket(new byte[65535], 65535);
		server.receive(packet);
		phone = packet.getSocketAddress();
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
	}

	void send(String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		server.send(new DatagramPacket(bytes, bytes.length, phone));
	}

	static String header(String message, String name) {
		// Multiline and case-insensitive, the pattern matches the first line starting with the
		// header name; the lazy group before an optional CR drops the carriage return, so "CSeq: 1
		// INVITE\r\n" gives "1 INVITE". The name goes into the pattern unescaped, and an absent
		// header gives null.
		Matcher matcher = Pattern.compile("(?mi)^" + name + ":\\s*(.*?)\\r?$").matcher(message);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Copies the request's Via, From, To, Call-ID and CSeq so the phone can match the response to
	 * its request, and adds ";tag=srv" to a To without a tag. extra must end in CRLF, and a
	 * request with no To header throws at to.contains.
	 */
	static String reply(String request, int code, String reason, String extra) {
		String to = header(request, "To");
		return "SIP/2.0 " + code + " " + reason + "\r\nVia: " + header(request, "Via") + "\r\nFrom: " + header(request, "From") + "\r\nTo: " + to
				+ (to.contains("tag=") ? "" : ";tag=srv") + "\r\nCall-ID: " + header(request, "Call-ID") + "\r\nCSeq: " + header(request, "CSeq") + "\r\n" + extra
				+ "Content-Length: 0\r\n\r\n";
	}

	static String md5(String text) throws Exception {
		// Lowercase hex of the MD5 of the UTF-8 text, the form the digest response is compared in.
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * poll returns null after five seconds, so a missing event fails the assertion rather than
	 * blocking.
	 */
	String event() throws InterruptedException {
		return events.poll(5, TimeUnit.SECONDS);
	}

	void register() throws Exception {
		controller = new SipCallController();
		controller.setListener(new Events());
		controller.login();
		String first = receive();
		assertTrue(first.startsWith("REGISTER sip:127.0.0.1:" + server.getLocalPort() + " SIP/2.0"), first);
		// The first REGISTER is challenged with realm test and nonce n0nce, which the second
		// REGISTER must answer.
		send(reply(first, 401, "Unauthorized", "WWW-Authenticate: Digest realm=\"test\", nonce=\"n0nce\"\r\n"));
		String second = receive();
		String authorization = header(second, "Authorization");
		// Digest without qop: md5 of user:realm:password, then the nonce, then md5 of method:uri,
		// joined by colons and hashed again; the URI is the server address from the REGISTER line.
		String expected = md5(md5("201:test:sip secret") + ":n0nce:" + md5("REGISTER:sip:127.0.0.1:" + server.getLocalPort()));
		assertTrue(authorization.contains("username=\"201\"") && authorization.contains("response=\"" + expected + "\""), authorization);
		send(reply(second, 200, "OK", ""));
		assertEquals("registered true", event());
		assertTrue(controller.isRegistered());
	}

	@Test
	void registersWithTheDigestOfItsPasswordPlacesAndEndsACallThenUnregisters() throws Exception {
		register();
		controller.makeCall("100");
		String invite = receive();
		assertTrue(invite.startsWith("INVITE sip:100@127.0.0.1:" + server.getLocalPort() + " SIP/2.0"), invite);
		assertTrue(invite.contains("m=audio"), invite);
		assertEquals("calling 100", event());
		send(reply(invite, 180, "Ringing", ""));
		assertEquals("ringing", event());
		send(reply(invite, 200, "OK", ""));
		assertEquals("answered", event());
		// Once the 200 is sent, the next datagram must be the phone's ACK to the INVITE.
		assertTrue(receive().startsWith("ACK "));
		controller.hangUp();
		String bye = receive();
		// The BYE must belong to the call just answered, checked through its Call-ID.
		assertTrue(bye.startsWith("BYE ") && header(bye, "Call-ID").equals(header(invite, "Call-ID")), bye);
		assertEquals("idle", event());
		controller.unregister();
		String unregister = receive();
		// Unregistering is a REGISTER whose Expires header is 0.
		assertTrue(unregister.startsWith("REGISTER ") && "0".equals(header(unregister, "Expires")), unregister);
	}

	@Test
	void incomingCallsAreOfferedAnsweredOrRefusedAndEndWhenTheCallerHangsUp() throws Exception {
		register();
		// The caller's Via names this socket's port so the phone's responses come back here; send
		// still targets the address recorded by register's last receive.
		String invite = "INVITE sip:201@127.0.0.1 SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + server.getLocalPort() + ";branch=z9hG4bKa\r\n"
				+ "From: <sip:600123123@127.0.0.1>;tag=c1\r\nTo: <sip:201@127.0.0.1>\r\nCall-ID: call-1\r\nCSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n";
		send(invite);
		assertTrue(receive().startsWith("SIP/2.0 180 Ringing"));
		assertEquals("incoming <sip:600123123@127.0.0.1>;tag=c1", event());
		controller.acceptCall();
		String ok = receive();
		assertTrue(ok.startsWith("SIP/2.0 200 OK") && header(ok, "Call-ID").equals("call-1"), ok);
		// The caller's BYE reuses the INVITE with CSeq 2 BYE and the To header the phone's 200
		// returned, so it names the call as the phone answered it.
		send(invite.replace("INVITE sip", "BYE sip").replace("1 INVITE", "2 BYE").replace("To: <sip:201@127.0.0.1>", "To: " + header(ok, "To")));
		assertTrue(receive().startsWith("SIP/2.0 200 OK"));
		assertEquals("idle", event());

		// A second INVITE with a new Call-ID, after the first call ended, checks the refusal path.
		send(invite.replace("call-1", "call-2"));
		assertTrue(receive().startsWith("SIP/2.0 180 Ringing"));
		assertTrue(event().startsWith("incoming "));
		controller.rejectCall();
		String busy = receive();
		// rejectCall answers the pending INVITE with 486 Busy Here on the same Call-ID.
		assertTrue(busy.startsWith("SIP/2.0 486 Busy Here") && header(busy, "Call-ID").equals("call-2"), busy);
	}

	@Test
	void aRefusedRegistrationIsReported() throws Exception {
		controller = new SipCallController();
		controller.setListener(new Events());
		controller.login();
		// With no 401 challenge, a 403 to the first REGISTER reaches onRegistrationFailed with its
		// reason phrase.
		send(reply(receive(), 403, "Forbidden", ""));
		assertEquals("refused Forbidden", event());
	}
}
