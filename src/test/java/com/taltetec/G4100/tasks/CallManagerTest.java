package com.taltetec.G4100.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.awt.GraphicsEnvironment;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * SUTIL click-to-call: with "place calls" on, the desktop starts the thread that answers the phone
 * system's polls on UDP port 20021 with the queued number; the phone system is played by the test.
 */
class CallManagerTest {

	/** A poll as the phone system frames it (length at byte 4, text from byte 8); returns the answer's text. */
	static String poll(DatagramSocket phone, String text) throws Exception {
		byte[] buffer = new byte[264];
		buffer[4] = (byte) text.length();
		System.arraycopy(text.getBytes(), 0, buffer, 8, text.length());
		phone.send(new DatagramPacket(buffer, buffer.length, InetAddress.getLoopbackAddress(), 20021));
		DatagramPacket answer = new DatagramPacket(new byte[264], 264);
		phone.receive(answer);
		return new String(answer.getData(), 8, answer.getData()[4]);
	}

	@Test
	void aQueuedNumberIsDialledOnThePollAndTheCallEndsOnFinOrIsHungUp() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDatabase.open();
		Setting setting = DatabaseSession.getInstance().config.lookupDescriptor("emitir_llamadas_sutil");
		Vector levels = new Vector();
		levels.add(null);
		levels.add(null);
		levels.add(null);
		levels.add(new BooleanValue(true));
		DatabaseSession.getInstance().applyLookupDefault(setting, levels);
		DatabaseSession.getInstance().config.refresh(setting);
		TestDesktop.logIn();
		if (CallManager.listener == null) // a desktop built earlier in this run, before the setting was on
			CallManager.start(new ImageButton(""));
		try (DatagramSocket phone = new DatagramSocket()) {
			phone.setSoTimeout(5000);
			Thread.sleep(300);
			poll(phone, "FIN"); // a number another window queued earlier in this run is dialled, then ended
			poll(phone, "FIN");
			assertEquals("", poll(phone, "LLAMAR"), "nothing queued");
			assertTrue(CallManager.tryBegin("600111222", new LongValue(42L)));
			assertFalse(CallManager.tryBegin("600333444", null), "one call at a time");
			assertEquals("600111222$42", poll(phone, "LLAMAR"));
			assertEquals(Messages.format("llamadaEnviadaA1", new String[] { "600111222" }), CallManager.listener.getButton().getText());
			assertFalse(CallManager.isIdle());
			assertEquals("", poll(phone, "FIN"));
			assertTrue(CallManager.isIdle());
			assertEquals("", CallManager.listener.getButton().getText());

			CallManager.tryBegin("600333444", null);
			assertEquals("600333444$", poll(phone, "LLAMAR"));
			CallManager.active = true; // the hang-up confirmed (CallManager.hangUpIfActive)
			assertEquals("COLGAR", poll(phone, "LLAMAR"));
			assertTrue(CallManager.isIdle());
		}
	}
}
