/*
 * Runs the mail fetch against a small POP3 server that the test starts on a loopback port. The
 * server thread serves one connection at a time from a mailbox map that the test fills and changes
 * between fetches, and it records each USER/PASS pair it receives. The test stores an account
 * record pointing at that server and fetches twice. The first fetch must store both messages and
 * log an incident for the new one. The second must keep the line still on the server, add the new
 * message and drop the line whose message left the server.
 */
package com.taltetec.G4100.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.access.FileStorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Fetching the accounts' new mail by POP3 (EmailComposer.fetchAndStoreMail, the "check mail"
 * action of the account records and the periodic job) from a POP3 server on 127.0.0.1.
 */
class EmailFetchTest {

	/** A minimal POP3 server holding a mailbox of messages by UID, one session at a time. */
	static class Pop3Server extends Thread {
		/**
		 * Closing this socket from stop ends the accept loop in run.
		 */
		final ServerSocket socket;
		/**
		 * Maps each UID to the full message text. The test thread writes this map while the server
		 * thread reads it, so it is a concurrent map.
		 */
		final Map<String, String> mailbox = new ConcurrentHashMap<>();
		/**
		 * Holds the user/password pairs, written by the server thread and read by the test.
		 */
		final List<String> logins = new CopyOnWriteArrayList<>();

		Pop3Server() throws Exception {
			// Port 0 lets the system choose a free port, which the test reads back through
			// getLocalPort. Binding to the loopback address keeps the server local, with a backlog
			// of 5 connections.
			socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			// As a daemon the thread does not keep the JVM alive after the tests end.
			setDaemon(true);
		}

		@Override
		public void run() {
			// Once the socket is closed, accept throws, the empty catch swallows it, and this
			// condition ends the loop.
			while (!socket.isClosed()) {
				try (Socket client = socket.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
						PrintWriter out = new PrintWriter(client.getOutputStream(), true)) {
					// The UIDs are sorted and fixed when the session starts, so message number n
					// is the n-th UID in order for the whole session. After the second round, for
					// example, uid-2 and uid-3 are messages 1 and 2.
					List<String> uids = new Vector<>(new java.util.TreeSet<>(mailbox.keySet()));
					out.print("+OK ready\r\n"); out.flush();
					// The USER name is kept until PASS arrives, and then the pair is recorded.
					String user = "", line;
					while ((line = in.readLine()) != null) {
						// The verb is split from the rest at the first space. Commands without
						// arguments leave only words[0].
						String[] words = line.split(" ", 2);
						String verb = words[0].toUpperCase();
						if (verb.equals("USER")) { user = words[1]; out.print("+OK\r\n"); }
						else if (verb.equals("PASS")) { logins.add(user + "/" + words[1]); out.print("+OK\r\n"); }
						else if (verb.equals("STAT")) out.print("+OK " + uids.size() + " " + uids.size() * 100 + "\r\n");
						else if ((verb.equals("LIST") || verb.equals("UIDL")) && words.length == 1) {
							// LIST reports each message's length as its size, and UIDL reports its
							// UID, both numbered from 1.
							out.print("+OK\r\n");
							for (int i = 0; i < uids.size(); i++)
								out.print((i + 1) + " " + (verb.equals("LIST") ? String.valueOf(mailbox.get(uids.get(i)).length()) : uids.get(i)) + "\r\n");
							out.print(".\r\n");
						} else if (verb.equals("UIDL")) out.print("+OK " + words[1] + " " + uids.get(Integer.parseInt(words[1]) - 1) + "\r\n");
						else if (verb.equals("TOP") || verb.equals("RETR")) {
							// The number is 1-based. Any further TOP argument after it is ignored.
							String message = mailbox.get(uids.get(Integer.parseInt(words[1].split(" ")[0]) - 1));
							// TOP returns the headers up to and including the blank line; the +4
							// keeps the two CRLF pairs.
							if (verb.equals("TOP")) message = message.substring(0, message.indexOf("\r\n\r\n") + 4);
							// The reply ends with a line holding only a dot.
							out.print("+OK\r\n" + message + "\r\n.\r\n");
						} else if (verb.equals("QUIT")) { out.print("+OK\r\n"); out.flush(); break; }
						else if (verb.equals("NOOP")) out.print("+OK\r\n");
						else out.print("-ERR\r\n");
						// PrintWriter's autoflush acts only on println, so each print-based reply
						// is flushed here.
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	static MysqlDatabase database;
	static Pop3Server pop3;

	@BeforeAll
	static void start() throws Exception {
		database = TestDatabase.open();
		pop3 = new Pop3Server();
		pop3.start();
	}

	@AfterAll
	static void stop() throws Exception {
		// Closing the listening socket ends the server thread's loop.
		pop3.socket.close();
	}

	/**
	 * Builds CRLF headers, a blank line and a body, so the server's TOP can cut the text at the
	 * blank line.
	 */
	static String message(String from, String subject) {
		return "From: " + from + "\r\nTo: buzon@test.example\r\nSubject: " + subject
				+ "\r\nDate: Mon, 14 Dec 2026 10:00:00 +0100\r\nContent-Type: text/plain\r\n\r\nTexto del mensaje\r\n";
	}

	/** The lines of the account's received-mail list (table 219): [UID, sender, subject]. */
	static Vector<Vector> lines(LongValue account) {
		// Columns 5, 3 and 4 are read from the received-mail table, filtered on column 0 equal to
		// the account key.
		Section lines = database.sessionHelper.getModelConnection(219);
		Vector columns = new Vector();
		columns.add(new FilterCondition(lines.getColumn(5)));
		columns.add(new FilterCondition(lines.getColumn(3)));
		columns.add(new FilterCondition(lines.getColumn(4)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(lines.getColumn(0)), account));
		return database.queryFromStart(lines, columns, filter);
	}

	static String text(Vector row, int i) {
		// Every cell in these rows is a Value, read here as text.
		return ((Value) row.elementAt(i)).asText();
	}

	@Test
	void newMessagesAreStoredOnceAndLinesOfMessagesGoneFromTheServerAreDropped() throws Exception {
		EmailServers servers = EmailServers.getInstance();
		Vector columns = new Vector();
		Vector values = new Vector();
		// Columns 7 to 10 receive the loopback host, the server's port, the user and the password;
		// columns 11 and 12 are set to false.
		columns.add(servers.getColumn(0)); values.add(new TextValue("buzon@test.example"));
		columns.add(servers.getColumn(7)); values.add(new TextValue("127.0.0.1"));
		columns.add(servers.getColumn(8)); values.add(new IntValue(pop3.socket.getLocalPort()));
		columns.add(servers.getColumn(9)); values.add(new TextValue("popuser"));
		columns.add(servers.getColumn(10)); values.add(new TextValue("pop secret"));
		columns.add(servers.getColumn(11)); values.add(new BooleanValue(false));
		columns.add(servers.getColumn(12)); values.add(new BooleanValue(false));
		LongValue account = database.insert(servers, columns, values, false);
		Vector only = new Vector();
		only.add(account);

		// The nanoTime subject makes the incident title unique to this run, so the incident search
		// can expect exactly one match.
		String subject = "Consulta precios " + System.nanoTime();
		pop3.mailbox.put("uid-1", message("Cliente Uno <uno@test.example>", subject));
		pop3.mailbox.put("uid-2", message("dos@test.example", "Pedido urgente"));
		// Only the new account is passed, so the fetch connects only to this server.
		EmailComposer.fetchAndStoreMail(database, new FileStorage(), null, null, only);
		assertTrue(pop3.logins.contains("popuser/pop secret"), pop3.logins.toString());
		Vector<Vector> stored = lines(account);
		assertEquals(2, stored.size());
		Vector first = stored.stream().filter(r -> text(r, 0).equals("uid-1")).findFirst().orElseThrow();
		assertEquals("uno@test.example", text(first, 1));
		assertEquals(subject, text(first, 2));
		Section incidents = database.sessionHelper.getModelConnection(84);
		Vector title = new Vector();
		title.add(new FilterCondition(incidents.getColumn(2)));
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(incidents.getColumn(2)),
				new TextValue(Messages.format("emailRecibidoDesde1", new String[] { "uno@test.example" }) + ": " + subject)));
		assertEquals(1, database.queryFromStart(incidents, title, filter).size(), "incident of the new message");

		// Second round: uid-1 leaves the server and uid-3 arrives.
		pop3.mailbox.remove("uid-1");
		pop3.mailbox.put("uid-3", message("tres@test.example", "Factura"));
		EmailComposer.fetchAndStoreMail(database, new FileStorage(), null, null, only);
		Vector<String> uids = new Vector<>();
		for (Vector row : lines(account))
			uids.add(text(row, 0));
		// The UIDs are sorted before comparing, because the query returns the lines in no fixed
		// order.
		uids.sort(null);
		assertEquals(List.of("uid-2", "uid-3"), uids);
	}
}
