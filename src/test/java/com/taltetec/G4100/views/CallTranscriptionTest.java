/*
 * Drives the incident window's transcription menu item against a local HTTP server that serves
 * both the recording download and the transcription service. transcribe starts that server on a
 * free port and points both server properties at it. It then writes the recording under the
 * settings' recordings folder, creates an incident whose recording path names the file, opens it,
 * and hands the window and menu item to a Check. The two tests differ only in the bytes written
 * and in what their Check expects: a note giving the recording's length, or an error dialog and no
 * note.
 */
package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.taltetec.G4100.TestDatabase;
import com.taltetec.G4100.TestDesktop;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.desktop.ChildWindow;
import com.taltetec.G4100.tables.IncidentModule;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.SignInServer;

/** Incidencias: "Transcribir grabacion" fetches the call's recording from the drive (its stand-in, serving the WAV written to its folder) and adds the AI service's transcription. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CallTranscriptionTest {

	/** Opens the incident of a call whose recording the drive serves with these bytes, then clicks "Transcribir grabacion"; check runs while the stand-in answers. */
	static void transcribe(String name, byte[] recording, Check check) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		// Port 0 lets the server take any free port, which is read back from its address below.
		settings.setProperty("port", "0");
		HttpServer server = new SignInServer(settings).start();
		// The current values are kept so that finally can put them back.
		String apiServer = System.getProperty("g4100.apiServer"), recordingServer = System.getProperty("g4100.recordingServer");
		System.setProperty("g4100.apiServer", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("g4100.recordingServer", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			TestDatabase.setSetting("netelip_usuario_drive", new TextValue("centralita"));
			TestDatabase.setSetting("netelip_clave_drive", new TextValue("clave"));
			Path file = Path.of(settings.getProperty("recordings"), "grabaciones", name);
			Files.createDirectories(file.getParent());
			Files.write(file, recording);
			// The stored path starts at grabaciones, the folder created under the recordings
			// directory above.
			LongValue incident = TestDatabase.insert(IncidentModule.getInstance(), 2, new TextValue("Llamada de un cliente"), 27, new TextValue("/grabaciones/" + name));
			ChildWindow frame = TestDesktop.open(1601);
			ContextMenu window = (ContextMenu) frame.desktop;
			// openRecord runs on the event thread, and find then searches the open record's cell
			// editor for the menu item.
			SwingUtilities.invokeAndWait(() -> window.openRecord(incident));
			JMenuItem transcribe = TestDesktop.find(window.getPanelLayout().cellEditor.getComponent2(), JMenuItem.class, item -> "Transcribir grabacion".equals(item.getText()));
			check.run(frame, transcribe);
			// an unsaved note would hold the window's close guard
			SwingUtilities.invokeAndWait(frame::dispose);
		} finally {
			server.stop(0);
			System.setProperty("g4100.apiServer", apiServer);
			System.setProperty("g4100.recordingServer", recordingServer);
		}
	}

	/**
	 * Lets each test run its steps and assertions inside transcribe, before the window is disposed
	 * and the server stopped.
	 */
	interface Check {
		void run(ChildWindow frame, JMenuItem transcribe) throws Exception;
	}

	@Test
	void anIncidentsCallRecordingIsTranscribed() throws Exception {
		// the drive's recording: a three-second 440 Hz tone, 8 kHz 16-bit mono WAV
		byte[] samples = new byte[2 * 3 * 8000];
		// There are 24,000 frames of two bytes each, and 24,000 / 8,000 Hz gives the 3.0 seconds
		// the note expects.
		for (int i = 0; i < samples.length / 2; i++) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
			// The low byte comes first, matching the little-endian signed format given to
			// AudioFormat.
			samples[2 * i] = (byte) sample;
			samples[2 * i + 1] = (byte) (sample >> 8);
		}
		ByteArrayOutputStream wav = new ByteArrayOutputStream();
		// The stream length is counted in frames, samples.length / 2, and AudioSystem adds the WAV
		// header.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 16, 1, true, false), samples.length / 2), AudioFileFormat.Type.WAVE, wav);
		transcribe("llamada-7.wav", wav.toByteArray(), (frame, transcribe) -> {
			SwingUtilities.invokeAndWait(transcribe::doClick);
			// the internal notes' editor, open under the incident, takes the transcription
			JTextComponent note = TestDesktop.find(frame, JTextComponent.class, t -> t.getText().contains("Transcribir grabacion"));
			assertEquals("Transcribir grabacion:\n[Grabación de 3.0 segundos]", note.getText().trim());
		});
	}

	@Test
	void aRecordingThatCantBeTranscribedShowsTheErrorAndAddsNoNote() throws Exception {
		transcribe("llamada-8.wav", "no es audio".getBytes(), (frame, transcribe) -> {
			JDialog error = TestDesktop.awaitDialog(transcribe::doClick, dialog -> true, 20);
			// Bytes that are not audio end in this connection error message.
			assertNotNull(TestDesktop.find(error, JLabel.class, label -> label.getText() != null && label.getText().contains("No se puede conectar con el servidor")));
			SwingUtilities.invokeAndWait(error::dispose);
			// No text component holding the heading means no note was added.
			assertNull(TestDesktop.find(frame, JTextComponent.class, t -> t.getText().contains("Transcribir grabacion")));
		});
	}
}
