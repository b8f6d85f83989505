package com.taltetec.G4100.sip;

/**
 * What the phone ({@link SipPhoneControl}) tells the screen that shows it: registration, the
 * call being placed, an incoming call, the other side ringing or answering, and the line going
 * idle again.
 */
public interface SipPhoneListener {
	/** The account registered (true) or unregistered (false). */
	void onRegistered(boolean registered);

	/** Registration was refused; reason is the server's phrase, or null. */
	void onRegistrationFailed(String reason);

	/** A call to number is being placed. */
	void onCalling(String number);

	/** The called side rings. */
	void onRinging();

	/** The called side answered. */
	void onCalleePickup();

	/** A call is waiting to be answered; from is its From header. */
	void onIncomingCall(String from);

	/** The call failed. */
	void onCallError();

	/** No call is in progress any more. */
	void onIdle();
}
