package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the company's phone system (a SIP registrar and proxy over UDP), which the agents'
 * softphones reach at their SIP account's URL (an agent's "VoIP: url", e.g. 127.0.0.1, port 5060
 * by default). It registers the agents of its settings (sip.agents: user:password,...) with digest
 * authentication (realm g4100), each at the address its REGISTER came from; it connects a call to a
 * registered agent by passing every message of that call (by its Call-ID) between the two agents;
 * and it answers a call to a number of its own (sip.number) itself: ringing, answered two seconds
 * later, and hung up after sip.number.seconds (30 by default) unless the caller hangs up first. No
 * sound is sent. Other numbers: 404, agents not registered: 480. It listens on 127.0.0.1 at
 * sip.port.
 */
public class SipServer {

	static final String REALM = "g4100";

	final DatagramSocket socket;
	final Map<String, String> passwords = new HashMap<>();
	final String number;
	final int seconds;
	final SecureRandom random = new SecureRandom();
	/** Each registered agent's address. */
	final Map<String, SocketAddress> bindings = new ConcurrentHashMap<>();
	/** The calls between two agents, by Call-ID: the caller's and the callee's address. */
	final Map<String, SocketAddress[]> calls = new ConcurrentHashMap<>();
	/** The calls to its own number, by Call-ID: the next step (answer or hang-up) waiting. */
	final Map<String, ScheduledFuture<?>> ownCalls = new ConcurrentHashMap<>();
	final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	final String tag = Long.toHexString(new SecureRandom().nextLong());

	public SipServer(Properties settings) throws IOException {
		for (String agent : settings.getProperty("sip.agents", "").split(","))
			if (agent.contains(":"))
				passwords.put(agent.substring(0, agent.indexOf(':')).trim(), agent.substring(agent.indexOf(':') + 1));
		number = settings.getProperty("sip.number", "100");
		seconds = Integer.parseInt(settings.getProperty("sip.number.seconds", "30"));
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(settings.getProperty("sip.port", "0"))));
		Thread receiver = new Thread(this::receive, "SIP server");
		receiver.setDaemon(true);
		receiver.start();
	}

	public static void main(String[] args) throws Exception {
		SipServer server = new SipServer(SignInServer.settings(args));
		System.out.println("SIP stand-in listening on UDP port " + server.port() + ", agents " + server.passwords.keySet() + ", own number " + server.number);
		Thread.currentThread().join();
	}

	public int port() {
		return socket.getLocalPort();
	}

	void receive() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getSocketAddress());
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	static String header(String message, String name) {
		Matcher matcher = Pattern.compile("(?mi)^" + name + ":\\s*(.*?)\\r?$").matcher(message.split("\r\n\r\n", 2)[0]);
		return matcher.find() ? matcher.group(1) : null;
	}

	/** The user part of a SIP address (sip:101@host, <sip:101@host>;tag=x: 101). */
	static String user(String address) {
		Matcher matcher = Pattern.compile("sip:([^@>;]+)@").matcher(address);
		return matcher.find() ? matcher.group(1) : "";
	}

	static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String param(String header, String name) {
		Matcher matcher = Pattern.compile("\\b" + name + "=\"?([^\",]*)\"?").matcher(header);
		return matcher.find() ? matcher.group(1) : null;
	}

	void send(String text, SocketAddress to) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(bytes, bytes.length, to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Answers request with code; extra holds more header lines, body an SDP. */
	void respond(String request, int code, String reason, String extra, String body, SocketAddress to) {
		String toHeader = header(request, "To");
		send("SIP/2.0 " + code + " " + reason + "\r\nVia: " + header(request, "Via") + "\r\nFrom: " + header(request, "From") + "\r\nTo: " + toHeader
				+ (code > 100 && !toHeader.contains("tag=") ? ";tag=" + tag : "") + "\r\nCall-ID: " + header(request, "Call-ID") + "\r\nCSeq: "
				+ header(request, "CSeq") + "\r\n" + extra + (body.isEmpty() ? "" : "Content-Type: application/sdp\r\n") + "Content-Length: "
				+ body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, to);
	}

	void handle(String message, SocketAddress source) {
		String callId = header(message, "Call-ID"), method = message.substring(0, message.indexOf(' '));
		SocketAddress[] call = callId == null ? null : calls.get(callId);
		if (call != null) {
			// a message of a call between two agents goes to the other one
			send(message, source.equals(call[0]) ? call[1] : call[0]);
			String cseq = header(message, "CSeq");
			int code = method.equals("SIP/2.0") ? Integer.parseInt(message.split(" ")[1]) : 0;
			if (method.equals("BYE") || code >= 300 && cseq.endsWith("INVITE"))
				calls.remove(callId);
			return;
		}
		switch (method) {
		case "SIP/2.0", "ACK" -> {
		}
		case "REGISTER" -> register(message, source);
		case "INVITE" -> invite(message, source, callId);
		case "BYE", "CANCEL" -> {
			respond(message, 200, "OK", "", "", source);
			ScheduledFuture<?> next = ownCalls.remove(callId);
			if (next != null)
				next.cancel(false);
			System.out.println("SIP: " + method + " of call " + callId + " to " + number);
		}
		default -> respond(message, 200, "OK", "", "", source);
		}
	}

	/** Registers (or, with Expires 0, unregisters) an agent whose digest answers its challenge. */
	void register(String message, SocketAddress source) {
		String authorization = header(message, "Authorization");
		if (authorization == null) {
			respond(message, 401, "Unauthorized", "WWW-Authenticate: Digest realm=\"" + REALM + "\", nonce=\"" + Long.toHexString(random.nextLong()) + "\", algorithm=MD5\r\n", "", source);
			return;
		}
		String user = param(authorization, "username"), password = passwords.get(user);
		String ha1 = md5(user + ":" + REALM + ":" + password), ha2 = md5("REGISTER:" + param(authorization, "uri"));
		String qop = param(authorization, "qop");
		String expected = md5(ha1 + ":" + param(authorization, "nonce") + ":" + (qop == null ? "" : param(authorization, "nc") + ":" + param(authorization, "cnonce") + ":" + qop + ":") + ha2);
		if (password == null || !expected.equals(param(authorization, "response")) || !user.equals(user(header(message, "From")))) {
			System.out.println("SIP: registration of " + user + " refused");
			respond(message, 403, "Forbidden", "", "", source);
			return;
		}
		String expires = header(message, "Expires") == null ? "3600" : header(message, "Expires");
		if (expires.equals("0"))
			bindings.remove(user);
		else
			bindings.put(user, source);
		System.out.println("SIP: " + user + (expires.equals("0") ? " unregistered" : " registered at " + source));
		respond(message, 200, "OK", "Contact: " + header(message, "Contact") + ";expires=" + expires + "\r\nExpires: " + expires + "\r\n", "", source);
	}

	/** Connects a registered agent's call to another agent, or answers it at its own number. */
	void invite(String message, SocketAddress source, String callId) {
		String caller = user(header(message, "From")), callee = user(message.split("\r\n", 2)[0]);
		if (!source.equals(bindings.get(caller))) {
			respond(message, 403, "Forbidden", "", "", source);
		} else if (callee.equals(number)) {
			if (ownCalls.containsKey(callId))
				return;
			System.out.println("SIP: " + caller + " calls " + number);
			respond(message, 180, "Ringing", "", "", source);
			ownCalls.put(callId, timer.schedule(() -> answer(message, source, callId), 2, TimeUnit.SECONDS));
		} else if (bindings.containsKey(callee)) {
			System.out.println("SIP: " + caller + " calls " + callee);
			calls.put(callId, new SocketAddress[] { source, bindings.get(callee) });
			send(message, bindings.get(callee));
		} else {
			respond(message, passwords.containsKey(callee) ? 480 : 404, passwords.containsKey(callee) ? "Temporarily Unavailable" : "Not Found", "", "", source);
		}
	}

	/** Answers a call to its own number and hangs it up after the settings' seconds. */
	void answer(String invite, SocketAddress caller, String callId) {
		String ip = ((InetSocketAddress) socket.getLocalSocketAddress()).getAddress().getHostAddress();
		respond(invite, 200, "OK", "Contact: <sip:" + number + "@" + ip + ":" + port() + ">\r\n", "v=0\r\no=- 0 0 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip
				+ "\r\nt=0 0\r\nm=audio " + (port() + 2) + " RTP/AVP 0 8 101\r\na=rtpmap:101 telephone-event/8000\r\n", caller);
		ownCalls.put(callId, timer.schedule(() -> {
			ownCalls.remove(callId);
			String contact = header(invite, "Contact"), uri = contact == null ? "sip:" + user(header(invite, "From")) + "@" + ip : contact.replaceAll(".*<|>.*", "");
			send("BYE " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + ip + ":" + port() + ";branch=z9hG4bK" + Long.toHexString(random.nextLong()) + "\r\nFrom: "
					+ header(invite, "To") + ";tag=" + tag + "\r\nTo: " + header(invite, "From") + "\r\nCall-ID: " + callId + "\r\nCSeq: 1 BYE\r\nContent-Length: 0\r\n\r\n", caller);
			System.out.println("SIP: " + number + " hung up call " + callId);
		}, seconds, TimeUnit.SECONDS));
		System.out.println("SIP: " + number + " answered call " + callId);
	}
}
