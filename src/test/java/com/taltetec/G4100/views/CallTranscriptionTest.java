package com.taltetec.G4100.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.SignInServer;

/** Incidencias: "Transcribir grabacion" fetches the call's recording from the drive (its stand-in, serving the WAV written to its folder) and adds the AI service's transcription. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class CallTranscriptionTest {

	@Test
	void anIncidentsCallRecordingIsTranscribed() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		TestDesktop.logIn();
		Properties settings = TestDatabase.settings();
		settings.setProperty("port", "0");
		HttpServer server = new SignInServer(settings).start();
		String apiServer = System.getProperty("g4100.apiServer"), recordingServer = System.getProperty("g4100.recordingServer");
		System.setProperty("g4100.apiServer", "http://127.0.0.1:" + server.getAddress().getPort());
		System.setProperty("g4100.recordingServer", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			TestDatabase.setSetting("netelip_usuario_drive", new TextValue("centralita"));
			TestDatabase.setSetting("netelip_clave_drive", new TextValue("clave"));
			// the drive's recording, in the stand-in's recordings folder: a three-second 440 Hz tone, 8 kHz 16-bit mono WAV
			byte[] samples = new byte[2 * 3 * 8000];
			for (int i = 0; i < samples.length / 2; i++) {
				short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000));
				samples[2 * i] = (byte) sample;
				samples[2 * i + 1] = (byte) (sample >> 8);
			}
			Path recording = Path.of(settings.getProperty("recordings"), "grabaciones", "llamada-7.wav");
			Files.createDirectories(recording.getParent());
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000, 16, 1, true, false), samples.length / 2), AudioFileFormat.Type.WAVE, recording.toFile());
			LongValue incident = TestDatabase.insert(IncidentModule.getInstance(), 2, new TextValue("Llamada de un cliente"), 27, new TextValue("/grabaciones/llamada-7.wav"));
			ChildWindow frame = TestDesktop.open(1601);
			ContextMenu window = (ContextMenu) frame.desktop;
			SwingUtilities.invokeAndWait(() -> window.openRecord(incident));
			JMenuItem transcribe = TestDesktop.find(window.getPanelLayout().cellEditor.getComponent2(), JMenuItem.class, item -> "Transcribir grabacion".equals(item.getText()));
			SwingUtilities.invokeAndWait(transcribe::doClick);
			// the internal notes' editor, open under the incident, takes the transcription
			JTextComponent note = TestDesktop.find(frame, JTextComponent.class, t -> t.getText().contains("Transcribir grabacion"));
			assertEquals("Transcribir grabacion:\n[Grabación de 3.0 segundos]", note.getText().trim());
			// its unsaved note would hold the window's close guard
			SwingUtilities.invokeAndWait(frame::dispose);
		} finally {
			server.stop(0);
			System.setProperty("g4100.apiServer", apiServer);
			System.setProperty("g4100.recordingServer", recordingServer);
		}
	}
}
