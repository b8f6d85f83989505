/*
 * Starts the phone call service and sends it one UDP datagram carrying a phone number, framed as
 * the phone system frames it. The test then checks the reply and the incident the service files.
 * message builds the 264-byte frame. The reply is read with the same layout, the incident key is
 * taken from before the '$', and that incident's field 2 is read back.
 */
package com.taltetec.G4100.worker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.IncidentModule;

import java.awt.GraphicsEnvironment;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The server console's call control: the phone system reports a call over UDP, the service files it. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PhoneCallServiceTest {

	@BeforeAll
	static void logIn() {
		// Headless runs are skipped before logging in.
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
	}

	/** A message as the phone system frames it: its length at byte 4, the text from byte 8. */
	static DatagramPacket message(String text) throws Exception {
		// 8 header bytes followed by room for the text; 600111222 puts 9 at byte 4 and its digits
		// at bytes 8 to 16.
		byte[] buffer = new byte[2 * 128 + 8];
		buffer[4] = (byte) text.length();
		System.arraycopy(text.getBytes(), 0, buffer, 8, text.length());
		// Addressed to port 20020 on loopback, where the started service is expected to listen.
		return new DatagramPacket(buffer, buffer.length, InetAddress.getLoopbackAddress(), 20020);
	}

	@Test
	void aCallBecomesAnIncidentAndItsNumberIsAnswered() throws Exception {
		PhoneCallService service = new PhoneCallService();
		service.start();
		try (DatagramSocket phone = new DatagramSocket()) {
			// receive gives up after 5 s instead of hanging when no reply comes.
			phone.setSoTimeout(5000);
			// Gives the service time to open its socket; a datagram sent earlier would be dropped.
			Thread.sleep(700);
			phone.send(message("600111222"));
			DatagramPacket answer = new DatagramPacket(new byte[264], 264);
			phone.receive(answer);
			// The reply uses the same framing, with the length at byte 4 and the text from byte 8;
			// the incident number is what precedes '$'.
			String text = new String(answer.getData(), 8, answer.getData()[4]);
			long incident = Long.parseLong(text.substring(0, text.indexOf('$')));
			assertTrue(incident > 0, text);
			Vector columns = new Vector();
			columns.add(new FilterCondition(IncidentModule.getInstance().getField(2)));
			Vector row = DatabaseSession.getInstance().fetchValues(IncidentModule.getInstance(), columns, new LongValue(incident));
			assertEquals(Messages.format("llamadaRecibidaDesde1", new String[] {"600111222: "}), ((Value) row.firstElement()).asText());
		} finally {
			// Stopped in finally so the service does not outlive a failed assertion.
			service.stop();
		}
	}
}
