// Stand-in for the peers SIP library (net.sourceforge.peers, not on Maven Central): a plain stand-in for the SIP phone, with no network or sound device.
package net.sourceforge.peers.sip.core.useragent;

import net.sourceforge.peers.JavaConfig;
import net.sourceforge.peers.Logger;
import net.sourceforge.peers.media.MediaManager;
import net.sourceforge.peers.sip.Utils;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldName;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldValue;
import net.sourceforge.peers.sip.transactionuser.Dialog;
import net.sourceforge.peers.sip.transactionuser.DialogManager;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

/**
 * The phone: registers the account, places, answers and ends calls. This stand-in keeps the
 * account and the calls' dialogs in memory and reports each step to the listener the way a
 * server would answer it (an account with a domain and a user registers; an outgoing call rings),
 * but sends nothing over the network and plays no sound. Real signalling can hand on to
 * javax.sip (jain-sip-ri).
 */
public class UserAgent {
	final SipListener listener;
	final JavaConfig config;
	final Logger logger;
	final DialogManager dialogManager = new DialogManager();
	final MediaManager mediaManager;
	boolean registered = false;

	public UserAgent(SipListener listener, JavaConfig config, Logger logger) {
		this.listener = listener;
		this.config = config;
		this.logger = logger;
		this.mediaManager = new MediaManager(logger);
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

	String address() {
		return "sip:" + config.getUserPart() + "@" + config.getDomain();
	}

	SipRequest request(String method, String uri, String callId) {
		SipRequest request = new SipRequest(method, uri);
		request.getSipHeaders().add(new SipHeaderFieldName("From"), new SipHeaderFieldValue("<" + address() + ">"));
		request.getSipHeaders().add(new SipHeaderFieldName("To"), new SipHeaderFieldValue("<" + uri + ">"));
		request.getSipHeaders().add(new SipHeaderFieldName("Call-ID"), new SipHeaderFieldValue(callId));
		return request;
	}

	/** Registers the account: it succeeds when the account names a domain and a user. */
	public void register() {
		listener.registering(request("REGISTER", "sip:" + config.getDomain(), Utils.generateCallID(config.getLocalInetAddress())));
		registered = config.getDomain() != null && !config.getDomain().isBlank() && config.getUserPart() != null && !config.getUserPart().isBlank();
		logger.info("REGISTER " + address() + (registered ? " 200" : " 403"));
		if (registered) listener.registerSuccessful(new SipResponse(200, "OK"));
		else listener.registerFailed(new SipResponse(403, "Forbidden"));
	}

	public void unregister() {
		registered = false;
		logger.info("UNREGISTER " + address());
	}

	/** Calls uri; the call rings until it is ended. */
	public SipRequest invite(String uri, String callId) {
		SipRequest invite = request("INVITE", uri, callId);
		dialogManager.getDialog(callId);
		logger.info("INVITE " + uri);
		SipResponse ringing = new SipResponse(180, "Ringing");
		ringing.getSipHeaders().add(new SipHeaderFieldName("Call-ID"), new SipHeaderFieldValue(callId));
		listener.ringing(ringing);
		return invite;
	}

	/** Answers an incoming call. */
	public void acceptCall(SipRequest request, Dialog dialog) {
		logger.info("200 OK " + Utils.getMessageCallId(request));
	}

	/** Refuses an incoming call. */
	public void rejectCall(SipRequest request) {
		dialogManager.removeDialog(Utils.getMessageCallId(request));
		logger.info("486 Busy Here " + Utils.getMessageCallId(request));
	}

	/** Ends a call, placed or answered. */
	public void terminate(SipRequest request) {
		dialogManager.removeDialog(Utils.getMessageCallId(request));
		logger.info("BYE " + Utils.getMessageCallId(request));
	}
}
