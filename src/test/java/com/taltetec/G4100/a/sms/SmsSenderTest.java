package com.taltetec.G4100.a.sms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Sending an SMS (menu 1605, the send button of its form) to the SMS gateway, played by the test on 127.0.0.1. */
class SmsSenderTest {

	@Test
	void theMessageGoesToEveryNumberAndTheGatewaysAnswerComesBack() throws Exception {
		List<JSONObject> received = new CopyOnWriteArrayList<>();
		HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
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
		String previous = System.getProperty("g4100.smsServer");
		System.setProperty("g4100.smsServer", "http://127.0.0.1:" + gateway.getAddress().getPort());
		try {
			assertEquals("ok", SmsSender.submitSms("EMPRESA", "600111222;600333444", "Su pedido esta listo"));
			JSONObject message = received.get(0);
			assertEquals("EMPRESA", message.getString("remitente"));
			assertEquals("[\"600111222\",\"600333444\"]", message.getJSONArray("destinatarios").toString());
			assertEquals("Su pedido esta listo", message.getString("texto"));
			assertEquals("texto vacio", SmsSender.submitSms("EMPRESA", "600111222", ""));
		} finally {
			gateway.stop(0);
			if (previous == null) System.clearProperty("g4100.smsServer"); else System.setProperty("g4100.smsServer", previous);
		}
		System.setProperty("g4100.smsServer", "http://127.0.0.1:" + gateway.getAddress().getPort());
		try {
			assertNotEquals("ok", SmsSender.submitSms("EMPRESA", "600111222", "x"), "gateway down");
		} finally {
			if (previous == null) System.clearProperty("g4100.smsServer"); else System.setProperty("g4100.smsServer", previous);
		}
	}
}
