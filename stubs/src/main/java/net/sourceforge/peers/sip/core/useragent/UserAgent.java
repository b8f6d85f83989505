// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): the SIP phone, doing SIP signalling over UDP (RFC 3261, digest authentication); the sound side is a plain stand-in.
package net.sourceforge.peers.sip.core.useragent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.peers.JavaConfig;
import net.sourceforge.peers.Logger;
import net.sourceforge.peers.media.MediaManager;
import net.sourceforge.peers.sip.Utils;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldName;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldValue;
import net.sourceforge.peers.sip.transactionuser.Dialog;
import net.sourceforge.peers.sip.transactionuser.DialogManager;
import net.sourceforge.peers.sip.transport.SipMessage;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

/**
 * The phone: registers the account at its domain ("host" or "host:port", port 5060 by default),
 * places, answers, refuses and ends calls, over UDP from a port of its own, and reports each step
 * to the listener. A challenge (401/407) is answered once with the account's password (MD5
 * digest). Calls carry a plain SDP offer; no sound is sent or played.
 */
public class UserAgent {
	static final String[] HEADERS = { "Via", "Max-Forwards", "From", "To", "Call-ID", "CSeq", "Contact", "Expires",
			"Authorization", "Proxy-Authorization", "WWW-Authenticate", "Proxy-Authenticate", "Content-Type" };

	final SipListener listener;
	final JavaConfig config;
	final Logger logger;
	final DialogManager dialogManager = new DialogManager();
	final MediaManager mediaManager;
	final DatagramSocket socket;
	final String tag = UUID.randomUUID().toString().substring(0, 8);
	final String registerCallId;
	final LinkedBlockingQueue<SipResponse> registerAnswers = new LinkedBlockingQueue<>();
	/** The calls by Call-ID. */
	final Map<String, Call> calls = new ConcurrentHashMap<>();
	int cseq = 1;
	boolean registered = false;

	/** One call: where its peer is, its From and To as this side sends them, and its state. */
	static class Call {
		InetSocketAddress remote;
		String from, to, uri;
		SipRequest invite;
		boolean outgoing, established;
	}

	public UserAgent(SipListener listener, JavaConfig config, Logger logger) throws SocketException {
		this.listener = listener;
		this.config = config;
		this.logger = logger;
		this.mediaManager = new MediaManager(logger);
		socket = new DatagramSocket();
		registerCallId = Utils.generateCallID(config.getLocalInetAddress());
		Thread receiver = new Thread(this::receive, "SIP " + socket.getLocalPort());
		receiver.setDaemon(true);
		receiver.start();
	}

	public JavaConfig getConfig() {
		return config;
	}

	public DialogManager getDialogManager() {
		return dialogManager;
	}

	public MediaManager getMediaManager() {
		return mediaManager;
	}

	public boolean isRegistered() {
		return registered;
	}

	String host() {
		InetAddress address = config.getLocalInetAddress();
		return (address == null ? InetAddress.getLoopbackAddress() : address).getHostAddress() + ":" + socket.getLocalPort();
	}

	String address() {
		return "sip:" + config.getUserPart() + "@" + config.getDomain();
	}

	InetSocketAddress server() {
		String[] parts = config.getDomain().split(":");
		return new InetSocketAddress(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : 5060);
	}

	static void set(SipMessage message, String name, String value) {
		message.getSipHeaders().add(new SipHeaderFieldName(name), new SipHeaderFieldValue(value));
	}

	static String get(SipMessage message, String name) {
		SipHeaderFieldValue value = message.getSipHeaders().get(new SipHeaderFieldName(name));
		return value == null ? null : value.getValue();
	}

	SipRequest request(String method, String uri, String callId, String from, String to) {
		SipRequest request = new SipRequest(method, uri);
		set(request, "Via", "SIP/2.0/UDP " + host() + ";branch=z9hG4bK" + UUID.randomUUID().toString().substring(0, 12) + ";rport");
		set(request, "Max-Forwards", "70");
		set(request, "From", from);
		set(request, "To", to);
		set(request, "Call-ID", callId);
		synchronized (this) {
			set(request, "CSeq", (cseq++) + " " + method);
		}
		set(request, "Contact", "<sip:" + config.getUserPart() + "@" + host() + ">");
		return request;
	}

	void send(String startLine, SipMessage message, String body, InetSocketAddress to) {
		StringBuilder text = new StringBuilder(startLine).append("\r\n");
		for (String name : HEADERS)
			if (get(message, name) != null)
				text.append(name).append(": ").append(get(message, name)).append("\r\n");
		text.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body);
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		try {
			socket.send(new DatagramPacket(bytes, bytes.length, to));
			logger.traceNetwork(text.toString(), "SENT");
		} catch (Exception e) {
			logger.error("SIP send to " + to, e);
		}
	}

	void send(SipRequest request, String body, InetSocketAddress to) {
		send(request.getMethod() + " " + request.getRequestUri() + " SIP/2.0", request, body, to);
	}

	/** Answers request with code, to where it came from. */
	void respond(SipRequest request, int code, String reason, InetSocketAddress to, String body) {
		SipResponse response = new SipResponse(code, reason);
		for (String name : new String[] { "Via", "From", "To", "Call-ID", "CSeq" })
			set(response, name, get(request, name));
		if (code > 100 && !get(request, "To").contains(";tag="))
			set(response, "To", get(request, "To") + ";tag=" + tag);
		set(response, "Contact", "<sip:" + config.getUserPart() + "@" + host() + ">");
		if (!body.isEmpty())
			set(response, "Content-Type", "application/sdp");
		send("SIP/2.0 " + code + " " + reason, response, body, to);
	}

	String sdp() {
		String ip = host().split(":")[0];
		// The SDP offer names the socket's port plus two as the audio port, but this stub opens no
		// socket there and never reads the configured media mode, so no RTP flows in any mode; the
		// peers library runs a real media session for captureAndPlayback and echo.
		return "v=0\r\no=- 0 0 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\nm=audio " + (socket.getLocalPort() + 2) + " RTP/AVP 0 8 101\r\n"
				+ "a=rtpmap:101 telephone-event/8000\r\n";
	}

	/** Reads one datagram as a request or a response. */
	static SipMessage parse(String text) {
		String[] lines = text.split("\r\n\r\n", 2)[0].split("\r?\n");
		String[] start = lines[0].split(" ", 3);
		SipMessage message = start[0].equals("SIP/2.0") ? new SipResponse(Integer.parseInt(start[1]), start.length > 2 ? start[2] : "")
				: new SipRequest(start[0], start[1]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon < 1)
				continue;
			String name = lines[i].substring(0, colon).trim();
			name = switch (name.toLowerCase()) {
			case "v" -> "Via"; case "f" -> "From"; case "t" -> "To"; case "i" -> "Call-ID"; case "m" -> "Contact"; default -> name;
			};
			if (get(message, name) == null)
				set(message, name, lines[i].substring(colon + 1).trim());
		}
		return message;
	}

	void receive() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				logger.traceNetwork(text, "RECEIVED");
				SipMessage message = parse(text);
				InetSocketAddress source = (InetSocketAddress) packet.getSocketAddress();
				if (message instanceof SipResponse response)
					handle(response);
				else
					handle((SipRequest) message, source);
			} catch (Exception e) {
				if (!socket.isClosed())
					logger.error("SIP receive", e);
			}
		}
	}

	void handle(SipResponse response) {
		String callId = Utils.getMessageCallId(response);
		String method = get(response, "CSeq").split(" ")[1];
		int code = response.getStatusCode();
		if (code < 200 && !method.equals("INVITE"))
			return;
		Call call = calls.get(callId);
		if ((code == 401 || code == 407) && (method.equals("REGISTER") || call != null) && authenticate(response, method, call))
			return;
		if (method.equals("REGISTER")) {
			registerAnswers.add(response);
		} else if (method.equals("INVITE") && call != null) {
			if (code == 180 || code == 183) {
				listener.ringing(response);
			} else if (code >= 200) {
				call.to = get(response, "To");
				SipRequest ack = request("ACK", call.uri, callId, call.from, call.to);
				set(ack, "CSeq", get(response, "CSeq").split(" ")[0] + " ACK");
				send(ack, "", call.remote);
				if (code < 300) {
					call.established = true;
					listener.calleePickup(response);
				} else {
					calls.remove(callId);
					dialogManager.removeDialog(callId);
					listener.error(response);
				}
			}
		}
	}

	/** Sends the challenged request again with the digest of the account's password; false when already tried. */
	boolean authenticate(SipResponse challenge, String method, Call call) {
		SipRequest sent = method.equals("REGISTER") ? lastRegister : call.invite;
		if (sent == null || get(sent, "Authorization") != null || get(sent, "Proxy-Authorization") != null)
			return false;
		String header = get(challenge, challenge.getStatusCode() == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
		if (header == null)
			return false;
		String realm = param(header, "realm"), nonce = param(header, "nonce"), qop = param(header, "qop"), opaque = param(header, "opaque");
		String uri = sent.getRequestUri();
		String ha1 = md5(config.getUserPart() + ":" + realm + ":" + config.getPassword());
		String ha2 = md5(method + ":" + uri);
		String cnonce = UUID.randomUUID().toString().substring(0, 8);
		String digest = qop == null ? md5(ha1 + ":" + nonce + ":" + ha2) : md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2);
		String authorization = "Digest username=\"" + config.getUserPart() + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri
				+ "\", response=\"" + digest + "\", algorithm=MD5" + (qop == null ? "" : ", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\"")
				+ (opaque == null ? "" : ", opaque=\"" + opaque + "\"");
		SipRequest again = request(method, uri, Utils.getMessageCallId(sent), get(sent, "From"), get(sent, "To"));
		if (get(sent, "Expires") != null)
			set(again, "Expires", get(sent, "Expires"));
		if (method.equals("INVITE"))
			set(again, "Content-Type", "application/sdp");
		set(again, challenge.getStatusCode() == 401 ? "Authorization" : "Proxy-Authorization", authorization);
		if (method.equals("REGISTER"))
			lastRegister = again;
		else
			call.invite = again;
		send(again, method.equals("INVITE") ? sdp() : "", method.equals("REGISTER") ? server() : call.remote);
		return true;
	}

	static String param(String header, String name) {
		Matcher matcher = Pattern.compile(name + "=\"?([^\",]*)\"?").matcher(header);
		return matcher.find() ? matcher.group(1) : null;
	}

	static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void handle(SipRequest request, InetSocketAddress source) {
		String callId = Utils.getMessageCallId(request);
		switch (request.getMethod()) {
		case "INVITE" -> {
			if (calls.containsKey(callId)) {
				respond(request, 200, "OK", source, sdp());
				return;
			}
			Call call = new Call();
			call.remote = source;
			call.invite = request;
			call.uri = get(request, "Contact") == null ? get(request, "From") : get(request, "Contact");
			call.uri = call.uri.replaceAll(".*<|>.*", "");
			call.from = get(request, "To") + ";tag=" + tag;
			call.to = get(request, "From");
			calls.put(callId, call);
			dialogManager.getDialog(callId);
			// The listener gets a fresh 180 response with no headers, not the one respond sends
			// with its To tag and Contact, unlike peers, which passes on the provisional response
			// it actually sent.
			SipResponse ringing = new SipResponse(180, "Ringing");
			respond(request, 180, "Ringing", source, "");
			listener.incomingCall(request, ringing);
		}
		case "ACK" -> {
		}
		case "BYE", "CANCEL" -> {
			respond(request, 200, "OK", source, "");
			Call call = calls.remove(callId);
			dialogManager.removeDialog(callId);
			if (call != null && request.getMethod().equals("CANCEL") && !call.outgoing)
				respond(call.invite, 487, "Request Terminated", call.remote, "");
			if (call != null)
				listener.remoteHangup(call.invite);
		}
		default -> respond(request, 200, "OK", source, "");
		}
	}

	SipRequest lastRegister;

	SipResponse register(String expires, long wait) throws InterruptedException {
		registerAnswers.clear();
		lastRegister = request("REGISTER", "sip:" + config.getDomain(), registerCallId, "<" + address() + ">;tag=" + tag, "<" + address() + ">");
		set(lastRegister, "Expires", expires);
		if (!expires.equals("0"))
			listener.registering(lastRegister);
		send(lastRegister, "", server());
		return registerAnswers.poll(wait, TimeUnit.SECONDS);
	}

	/** Registers the account and waits for the server's answer (10 seconds at most). */
	public void register() throws InterruptedException {
		SipResponse answer = register("3600", 10);
		registered = answer != null && answer.getStatusCode() < 300;
		logger.info("REGISTER " + address() + " " + (answer == null ? "timeout" : answer.getStatusCode()));
		if (registered)
			listener.registerSuccessful(answer);
		else
			listener.registerFailed(answer == null ? new SipResponse(408, "Request Timeout") : answer);
	}

	/** Ends the registration (Expires 0) without waiting for the answer. */
	public void unregister() throws InterruptedException {
		registered = false;
		register("0", 0);
		logger.info("UNREGISTER " + address());
	}

	/** Calls uri through the account's server; the listener hears it ring and be answered. */
	public SipRequest invite(String uri, String callId) {
		Call call = new Call();
		call.remote = server();
		call.uri = uri;
		call.outgoing = true;
		call.from = "<" + address() + ">;tag=" + tag;
		call.to = "<" + uri + ">";
		call.invite = request("INVITE", uri, callId, call.from, call.to);
		set(call.invite, "Content-Type", "application/sdp");
		calls.put(callId, call);
		dialogManager.getDialog(callId);
		send(call.invite, sdp(), call.remote);
		return call.invite;
	}

	/** Answers an incoming call. */
	public void acceptCall(SipRequest request, Dialog dialog) {
		// The Dialog argument is ignored in this stub: the call is found by the request's Call-ID
		// alone.
		Call call = calls.get(Utils.getMessageCallId(request));
		if (call != null) {
			call.established = true;
			respond(call.invite, 200, "OK", call.remote, sdp());
		}
	}

	/** Refuses an incoming call. */
	public void rejectCall(SipRequest request) {
		Call call = calls.remove(Utils.getMessageCallId(request));
		dialogManager.removeDialog(Utils.getMessageCallId(request));
		if (call != null)
			respond(call.invite, 486, "Busy Here", call.remote, "");
	}

	/** Ends a call, placed or answered: BYE once answered, CANCEL while an outgoing call rings. */
	public void terminate(SipRequest request) {
		String callId = Utils.getMessageCallId(request);
		Call call = calls.remove(callId);
		dialogManager.removeDialog(callId);
		if (call == null)
			return;
		if (call.established) {
			send(request("BYE", call.uri, callId, call.from, call.to), "", call.remote);
		} else if (call.outgoing) {
			SipRequest cancel = request("CANCEL", call.uri, callId, call.from, call.to);
			set(cancel, "Via", get(call.invite, "Via"));
			set(cancel, "CSeq", get(call.invite, "CSeq").split(" ")[0] + " CANCEL");
			send(cancel, "", call.remote);
		} else {
			respond(call.invite, 486, "Busy Here", call.remote, "");
		}
	}
}
