/*
 * Runs a SIP softphone on the peers `UserAgent` and reports its progress to a `SipPhoneListener`.
 * `login` reads the domain, user and password from the agent table, builds the user agent with
 * this object as its `SipListener`, and registers on a background thread. Incoming requests wait
 * in `pendingCalls`, and the head of that queue is the call offered to the listener. `currentCall`
 * holds the call in progress, whether placed or accepted. Library callbacks and most actions run
 * on the Swing event thread, but `login` and `makeCall` do not. The listener is used without null
 * checks, so it must be set first.
 */
package com.taltetec.G4100.sip;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;

import java.util.Vector;

import javax.swing.SwingUtilities;

import net.sourceforge.peers.JavaConfig;
import net.sourceforge.peers.media.MediaMode;
import net.sourceforge.peers.rtp.RFC4733.DTMFEvent;
import net.sourceforge.peers.sip.Utils;
import net.sourceforge.peers.sip.core.useragent.SipListener;
import net.sourceforge.peers.sip.core.useragent.UserAgent;
import net.sourceforge.peers.sip.syntaxencoding.SipHeaderFieldName;
import net.sourceforge.peers.sip.transactionuser.Dialog;
import net.sourceforge.peers.sip.transport.SipMessage;
import net.sourceforge.peers.sip.transport.SipRequest;
import net.sourceforge.peers.sip.transport.SipResponse;

public class SipCallController implements SipPhoneControl, SipListener  {
	UserAgent userAgent;
	private boolean registered=false;
	private SipPhoneListener listener;
	/**
	 * Incoming INVITE requests in arrival order. An accepted call stays at the head until a
	 * hang-up or error removes it by call ID.
	 */
	private Vector pendingCalls=new Vector();
	/**
	 * Non-null while a call is active, and `makeCall` does nothing while it is set.
	 */
	private SipRequest currentCall=null;
	private String domain;

	public void login() {
		try {
			// A previous agent is unregistered before it is replaced by a new one.
			if (userAgent!=null)
				unregister();
			// Read SIP parameters from the database
			Vector filterConditions=new Vector();
			filterConditions.add(new FilterCondition(AgentTable.getInstance().getField(33)));
			filterConditions.add(new FilterCondition(AgentTable.getInstance().getField(31)));
			filterConditions.add(new FilterCondition(AgentTable.getInstance().getField(32)));
			Vector values=DatabaseSession.getInstance().readValues(AgentTable.getInstance(),filterConditions,
												Aplicacion.connectionState.getKey());
			// Values come back in filter order: index 0 is the domain (field 33), 1 is the user
			// (field 31), and 2 is the password (field 32). An empty password skips SIP setup
			// entirely.
			if (values==null || ((Value)values.get(2)).getString().trim().isEmpty())
				return;
			// The flag records that credentials were loaded, not that the server accepted the
			// registration. `isRegistered` returns this flag.
			registered=true;
			domain=((Value)values.get(0)).getString();
			JavaConfig config=new JavaConfig();
			config.setDomain(((Value)values.get(0)).getString());
			config.setUserPart(((Value)values.get(1)).getString());
			config.setPassword(((Value)values.get(2)).getString());
			config.setLocalInetAddress(DeviceUtils.getLocalAddress());
			config.setMediaMode(MediaMode.captureAndPlayback);
			NullSipLogger log=new NullSipLogger(this);
			userAgent=new UserAgent(this, config, log);
			Thread t = new RegisterThread(this, "LoginSIP");
			t.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}		
	}
	@Override
	public void sendDtmf2(char c) {
		SwingUtilities.invokeLater(() -> {
			userAgent.getMediaManager().sendDtmf(c);
		});
	}
	
	@Override
	public void setListener(SipPhoneListener listener) {
		this.listener=listener;
	}
	@Override
	public SipPhoneListener getListener() {
		return listener;
	}
	
	@Override
	public void unregister() {
		try {
			if (userAgent.isRegistered())
				userAgent.unregister();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void makeCall(String phoneNumber) {
		try {
			if (currentCall==null) {
				// For example, `1001` becomes `sip:1001@` plus the login domain, `bob@host`
				// becomes `sip:bob@host`, and `sip:bob@host` is used unchanged.
				String string = phoneNumber.contains("@") ? 
									(phoneNumber.startsWith("sip:") ? phoneNumber : "sip:"+phoneNumber) : 
									("sip:"+phoneNumber+"@"+domain);
				String string2 = Utils.generateCallID(userAgent.getConfig().getLocalInetAddress());
				currentCall=userAgent.invite(string, string2);
				listener.onCalling(phoneNumber);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void hangUp() {
		SwingUtilities.invokeLater(() -> {
			try {
				userAgent.terminate(currentCall);
					// Process call queue
				String callId=Utils.getMessageCallId(currentCall);
				boolean ok=false;
				for (int i=0; i<pendingCalls.size(); i++) {
					SipMessage call=(SipMessage)pendingCalls.get(i);
					if (Utils.getMessageCallId(call).equals(callId)) {
						ok=true;
						pendingCalls.removeElementAt(i);
						if (i==0) {
							if (pendingCalls.size()>0)
								listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
							else
								listener.onIdle();
						}
						break;
					}
				}
				// The ended call was not queued, for example an outgoing call. The listener is
				// then offered the current queue head, or told the phone is idle.
				if (!ok) {
					if (pendingCalls.size()>0)
						listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
					else
						listener.onIdle();
				}							
				currentCall=null;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	@Override
	public boolean isRegistered() {
		return registered;
	}
	
	/** Implementation of the SipListener interface **/
	@Override
	public void registering(SipRequest arg0) {}
	@Override
	public void registerSuccessful(SipResponse arg0) {
		// This reports the user agent's own registration state, not the local `registered` flag.
		SwingUtilities.invokeLater(() -> listener.onRegistered(userAgent.isRegistered()));
	}
	@Override
	public void registerFailed(SipResponse arg0) {
		SwingUtilities.invokeLater(() -> listener.onRegistrationFailed(arg0==null ? null : arg0.getReasonPhrase()));
	}
	@Override
	public void incomingCall(SipRequest arg0, SipResponse arg1) {
		SwingUtilities.invokeLater(() -> {
			pendingCalls.add(arg0);
			// The listener hears of a new caller only when no call is active and this caller is
			// alone in the queue. Otherwise the caller waits until earlier calls leave.
			if (currentCall==null && pendingCalls.size()==1)				
				listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
		});
	}
	@Override
	public void acceptCall() {
		SwingUtilities.invokeLater(() -> {
			if (pendingCalls.size()>0) {
				try {
					String callId=Utils.getMessageCallId((SipMessage)pendingCalls.firstElement());
					Dialog dialog=userAgent.getDialogManager().getDialog(callId);
					userAgent.acceptCall((SipRequest)pendingCalls.firstElement(), dialog);							
					// The accepted request stays at the head of `pendingCalls`, so a later
					// hang-up, remote hang-up or error removes it by matching its call ID.
					currentCall=(SipRequest)pendingCalls.firstElement();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void rejectCall() {
		SwingUtilities.invokeLater(() -> {
			if (pendingCalls.size()>0) {
				try {
					userAgent.rejectCall((SipRequest)pendingCalls.firstElement());
					// The rejected head is dropped at once and the next queued caller, if any, is
					// offered.
					pendingCalls.removeElementAt(0);
					if (pendingCalls.size()>0)
						listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
					else
						listener.onIdle();
				}
				catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	}
	@Override
	public void remoteHangup(SipRequest arg0) {
		SwingUtilities.invokeLater(() -> {
			// Process call queue
			String callId=Utils.getMessageCallId(arg0);
			boolean ok=false;
			for (int i=0; i<pendingCalls.size(); i++) {
				SipMessage call=(SipMessage)pendingCalls.get(i);
				if (Utils.getMessageCallId(call).equals(callId)) {
					ok=true;
					pendingCalls.removeElementAt(i);
					// Removing a caller that is not the head, or one that hung up while another
					// call is active, causes no listener notification.
					if (i==0 && (currentCall==null || Utils.getMessageCallId(currentCall).equals(callId))) {
						if (pendingCalls.size()>0)
							listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
						else
							listener.onIdle();
					}
					break;
				}
			}
			// The remote side ended the active call. If that call was never queued, as with an
			// outgoing call, the next queued caller is offered or the phone goes idle.
			if (currentCall!=null && Utils.getMessageCallId(currentCall).equals(callId)) {
				currentCall=null;
				if (!ok) {
					if (pendingCalls.size()>0)
						listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
					else
						listener.onIdle();
				}							
			}
		});
	}
	@Override
	public void ringing(SipResponse arg0) {
		SwingUtilities.invokeLater(() -> listener.onRinging());
	}
	@Override
	public void calleePickup(SipResponse arg0) {
		SwingUtilities.invokeLater(() -> listener.onCalleePickup());
	}
	@Override
	public void dtmfEvent(DTMFEvent arg0, int arg1) {}
	@Override
	public void error(SipResponse arg0) {
		SwingUtilities.invokeLater(() -> {
			// The error is reported first. The failed call is then cleared from the queue and from
			// `currentCall` in the same way as a remote hang-up.
			listener.onCallError();
			// Process call queue
			String callId=Utils.getMessageCallId(arg0);
			boolean found=false;
			for (int i=0; i<pendingCalls.size(); i++) {
				SipMessage call=(SipMessage)pendingCalls.get(i);
				if (Utils.getMessageCallId(call).equals(callId)) {
					found=true;
					pendingCalls.removeElementAt(i);
					if (i==0) {
						if (pendingCalls.size()>0)
							listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
						else
							listener.onIdle();
					}
					break;
				}
			}
			if (currentCall!=null && Utils.getMessageCallId(currentCall).equals(callId)) {
				currentCall=null;
				if (!found) {
					if (pendingCalls.size()>0)
						listener.onIncomingCall(((SipRequest)pendingCalls.firstElement()).getSipHeaders().get(new SipHeaderFieldName("From")).getValue());
					else
						listener.onIdle();
				}							
			}
		});
	}

}
