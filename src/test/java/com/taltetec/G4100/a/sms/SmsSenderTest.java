/*
 * Tests the SMS send form against a local HTTP server standing in for the gateway. The server
 * records each JSON request and answers "ok" unless the text is empty; the gateway address is set
 * through the g4100.smsServer system property and put back afterwards. The test sends to two
 * numbers, then sends an empty text, then sends with the server stopped, and counts the events
 * written for the first number after each step. Only the accepted send may leave an event.
 */
package com.taltetec.G4100.a.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.ui.panels.SendMessagePanel;

import java.awt.GraphicsEnvironment;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Sending an SMS from its form (menu 1605, the send button) to the SMS gateway, played by the test
 * on 127.0.0.1: every number gets the message and, once the gateway answers "ok", an incident and an event.
 */
class SmsSenderTest {

	/** The events whose text is the one the form writes for this number (no persona has it). */
	static int events(String number) {
		// Matches events whose field 2 equals the formatted "smsEnviadoA1" text for this number,
		// and counts the matches, reading only that field.
		Vector conditions = new Vector();
		conditions.add(new FilterNode(new FilterCondition(EventTable.getEventTable().getField(2)), new TextValue(Messages.format("smsEnviadoA1", new String[] { number + ": " }))));
		Vector columns = new Vector();
		columns.add(new FilterCondition(EventTable.getEventTable().getField(2)));
		return DatabaseSession.getInstance().queryFromStart(EventTable.getEventTable(), columns, conditions).size();
	}

	@Test
	void theFormSendsToEveryNumberAndRecordsEachOnlyWhenTheGatewayAccepts() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		List<JSONObject> received = new CopyOnWriteArrayList<>();
		// Port 0 lets the system pick a free port on the loopback address; the real port is read
		// back when the property is set.
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Records every request, then answers status 200 in all cases, with the body "texto vacio"
		// when the text is empty and "ok" otherwise, so a refusal has to be read from the body.
		gateway.createContext("/enviar", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				JSONObject message = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				received.add(message);
				byte[] answer = (message.getString("texto").isEmpty() ? "texto vacio" : "ok").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, answer.length);
				exchange.getResponseBody().write(answer);
			}
			exchange.close();
		});
		gateway.start();
		// Kept so the finally block can restore it, or clear it when it was unset.
		String previous = System.getProperty("g4100.smsServer");
		System.setProperty("g4100.smsServer", "http://127.0.0.1:" + gateway.getAddress().getPort());
		ChildWindow window = TestDesktop.open(1605);
		try {
			SendMessagePanel form = (SendMessagePanel) window.content;
			// Number unique to this run, so events from earlier runs do not count toward events.
			String number = "6" + (System.nanoTime() % 100000000 + 100000000);
			form.fromField.setText("EMPRESA");
			// Two recipients separated by ";", which must reach the gateway as a JSON array in the
			// same order.
			form.recipientsField.setText(number + ";600333444");
			form.bodyField.setText("Su pedido esta listo");
			AbstractButton send = TestDesktop.find(form.getPanel(), AbstractButton.class, button -> Messages.get("enviar").equals(button.getText()));
			// The click must end in the information dialog, and the request must be recorded by
			// the time it shows.
			assertEquals(Messages.get("informacion"), TestDesktop.question(send::doClick));
			JSONObject message = received.get(0);
			assertEquals("EMPRESA", message.getString("remitente"));
			assertEquals("[\"" + number + "\",\"600333444\"]", message.getJSONArray("destinatarios").toString());
			assertEquals("Su pedido esta listo", message.getString("texto"));
			// Exactly one event, written only after the gateway answered "ok".
			assertEquals(1, events(number));

			form.recipientsField.setText(number);
			form.bodyField.setText("");
			// An empty text makes the server reply "texto vacio", which the form has to report as
			// an error.
			assertEquals(Messages.get("error"), TestDesktop.question(send::doClick), "gateway refuses");
			// With the server stopped the request cannot connect, which also has to surface as an
			// error.
			gateway.stop(0);
			form.bodyField.setText("x");
			assertEquals(Messages.get("error"), TestDesktop.question(send::doClick), "gateway down");
			// Still one: neither the refused send nor the failed one wrote an event.
			assertEquals(1, events(number));
		} finally {
			// Stops the server again even after the earlier stop, so it is also shut down when an
			// assertion fails before that point.
			gateway.stop(0);
			window.dispose();
			if (previous == null) System.clearProperty("g4100.smsServer"); else System.setProperty("g4100.smsServer", previous);
		}
	}
}
