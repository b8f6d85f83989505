/*
 * Operations the UI drives on a SIP phone: login and registration, placing, accepting, rejecting
 * and ending calls, sending DTMF tones, and setting the listener.
 */
package com.taltetec.G4100.sip;

public interface SipPhoneControl {
	public void login();
	public void sendDtmf2(char c);
	public void setListener(SipPhoneListener t);
	public SipPhoneListener getListener();
	public void unregister();
	public void makeCall(String string);
	public void hangUp();
	public boolean isRegistered();
	public void acceptCall();
	public void rejectCall();
}
