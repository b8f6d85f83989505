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

import java.net.InetAddress;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import standin.SipServer;

/**
 * Two agents' softphones, as the main window builds them from each agent's SIP account, registered
 * at the phone system's stand-in: one calls the other, who answers, and hangs up; then it calls
 * the phone system's own number, which answers and hangs up itself.
 */
class PhoneSystemTest {

	/** What an agent's call panel is told. */
	static class Panel implements SipPhoneListener {
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
		public void onRegistered(boolean registered) { events.add("registered " + registered); }
		public void onRegistrationFailed(String reason) { events.add("refused " + reason); }
		public void onCalling(String number) { events.add("calling " + number); }
		public void onRinging() { events.add("ringing"); }
		public void onCalleePickup() { events.add("answered"); }
		public void onIncomingCall(String from) { events.add("incoming " + from.replaceAll(";tag=.*", "")); }
		public void onCallError() { events.add("error"); }
		public void onIdle() { events.add("idle"); }

		String next() throws InterruptedException {
			return events.poll(10, TimeUnit.SECONDS);
		}
	}

	/** The softphone of a new agent with this SIP account at the phone system, and its panel. */
	static Panel agent(String user, String password, int port, SipCallController[] phone) throws Exception {
		MysqlDatabase database = TestDatabase.open();
		Vector columns = new Vector();
		Vector values = new Vector();
		columns.add(AgentTable.getInstance().getField(31)); values.add(new TextValue(user));
		columns.add(AgentTable.getInstance().getField(32)); values.add(new TextValue(password));
		columns.add(AgentTable.getInstance().getField(33)); values.add(new TextValue("127.0.0.1:" + port));
		LongValue id = database.insert(AgentTable.getInstance(), columns, values, false);
		Aplicacion.connectionState = new ReferenceValue(id, new NumericValue(0L), new TextValue(""));
		Panel panel = new Panel();
		phone[0] = new SipCallController();
		phone[0].setListener(panel);
		phone[0].login();
		return panel;
	}

	@Test
	void twoAgentsCallEachOtherAndThePhoneSystemsOwnNumber() throws Exception {
		java.lang.reflect.Field local = DeviceUtils.class.getDeclaredField("cachedLocalAddress");
		local.setAccessible(true);
		local.set(null, InetAddress.getLoopbackAddress());
		Properties settings = TestDatabase.settings();
		settings.setProperty("sip.port", "0");
		settings.setProperty("sip.number.seconds", "1");
		SipServer server = new SipServer(settings);
		SipCallController[] first = new SipCallController[1], second = new SipCallController[1], intruder = new SipCallController[1];
		Panel ana = agent("101", "clave101", server.port(), first), luis = agent("102", "clave102", server.port(), second);
		assertEquals("registered true", ana.next());
		assertEquals("registered true", luis.next());
		Panel wrong = agent("102", "otra clave", server.port(), intruder);
		assertEquals("refused Forbidden", wrong.next());

		first[0].makeCall("102");
		assertEquals("calling 102", ana.next());
		assertEquals("incoming <sip:101@127.0.0.1:" + server.port() + ">", luis.next());
		assertEquals("ringing", ana.next());
		second[0].acceptCall();
		assertEquals("answered", ana.next());
		first[0].hangUp();
		assertEquals("idle", ana.next());
		assertEquals("idle", luis.next());

		first[0].makeCall("100");
		// the phone system rings at once, and its answer may be read before makeCall tells of the call
		assertEquals(Set.of("calling 100", "ringing"), Set.of(ana.next(), ana.next()));
		assertEquals("answered", ana.next());
		assertEquals("idle", ana.next());
		assertTrue(luis.events.isEmpty(), luis.events.toString());
	}
}
