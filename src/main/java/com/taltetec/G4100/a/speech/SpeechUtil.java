/*
 * Plays bundled sound clips, speaks text aloud and records microphone audio to a WAV file. The
 * static muted flag silences playClip and speak but not recordAudio. speak uses the local
 * SpeechEngine when it loads, and otherwise downloads an MP3 from a remote text-to-speech service
 * and plays it with JavaFX. recordAudio shows a dialog and captures audio on a background thread.
 * The dialog's buttons and the AcceptAction, AcceptEnterAction and CancelAction key bindings share
 * the static micLine and accepted fields with that thread. They stop the line to end the capture
 * and set accepted to decide whether the file is kept.
 */
package com.taltetec.G4100.a.speech;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;

import javafx.embed.swing.JFXPanel;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;

import javax.net.ssl.HttpsURLConnection;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import com.taltetec.speech.SpeechEngine;

public class SpeechUtil {

    /**
     * Checked at the start of playClip and speak; when true, both return without sound, and
     * playClip returns null.
     */
    public static boolean muted = false;

    /** Same as playSound, under the name the phone panel calls it by. */
    public static void play(String fileName) {
        playSound(fileName);
    }

    public static void playSound(String fileName) {
        playClip(fileName, 1);
    }

    /**
     * Loads the named file from the bundled sounds resource folder. It plays once when repitiones
     * is 1; otherwise repitiones goes to Clip.loop, which repeats playback that many extra times,
     * so 3 gives four plays. Returns the clip so callers can stop it, or null when muted or when
     * loading fails.
     */
    public static Clip playClip(String fileName, int repitiones) {
        if(muted)
            return null;
        try {
            Clip clip = AudioSystem.getClip();
            // Closing on STOP frees the audio line once playback ends or is stopped, so callers
            // need not close the returned clip.
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    clip.close();
                }
            });
            AudioInputStream inputStream = AudioSystem.getAudioInputStream(SpeechUtil.class.getResource("/com/estudioinformatica/G4100/datos/sonidos/" + fileName));
            clip.open(inputStream);
            if(repitiones != 1) {
                clip.loop(repitiones);
            }
            else {
                clip.start();
            }
            return clip;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void speak(String texto) {
        if(muted || texto == null)
            return;

        // Angle brackets are replaced before either engine sees the text.
        texto = TextUtils.replaceAngleBrackets(texto);

        // The local engine is preferred, using the voice name cached under voz_defecto_tts; the
        // HTTP path below runs only when the engine fails to load.
        if(SpeechEngine.load()) {
            SpeechEngine.speak(texto, ValueCache.getByName("voz_defecto_tts").asText());
        }
        else {
            try {
                // inicializa JavaFX para poder usar MediaPlayer
                new JFXPanel();
                // The request carries the text URL-encoded as UTF-8, its length in chars as
                // textlen, and tl=es, which asks for Spanish speech.
                HttpsURLConnection conn = (HttpsURLConnection)new URL("https://translate.google.com/translate_tts" + "?ie=UTF-8&total=1&idx=0&textlen="
                        + texto.length() + "&client=tw-ob&q="
                        + URLEncoder.encode(texto, StandardCharsets.UTF_8)
                        + "&tl=es"). openConnection();

                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)" + " AppleWebKit/537.36 (KHTML, like Gecko)" + " Chrome/65.0.3325.181" + " Safari/537.36");


                ReadableByteChannel rbc = Channels.newChannel(conn.getInputStream());
                File file = FileDialogs.createTempFile("sonido", ".mp3");
                // Try-with-resources closes both the channel and the file stream, and the finally
                // block disconnects even if the copy throws; Long.MAX_VALUE is only the upper
                // bound on bytes copied.
                try (rbc; FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                } finally {
                    conn.disconnect();
                }

                // JavaFX Media takes a URI string, so the temp file's path is converted with
                // toURI.
                Media sound = new Media(file.toURI().toString());
                MediaPlayer mediaPlayer = new MediaPlayer(sound);
                mediaPlayer.play();

                // The file is only marked for deletion at exit because MediaPlayer.play returns at
                // once while playback still reads the file.
                file.deleteOnExit();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Shared with the three action classes and the button handlers, which stop and close it to end
     * the capture in recordAudio's thread; it is null until that thread opens a line.
     */
    static TargetDataLine micLine;
    /**
     * Read by the recording thread once capture ends: true keeps the file and runs the callback,
     * false deletes the file.
     */
    static boolean accepted = false;

    /**
     * Records from the microphone into file while a dialog is shown, and calls action with a null
     * event only if the user accepts; otherwise the file is deleted. Returns immediately, because
     * the capture runs on its own thread.
     */
    public static void recordAudio(File file, ActionListener action) {
        ImageButton aceptar = new ImageButton(Messages.get("aceptar"));
        ImageButton cancelar = new ImageButton(Messages.get("cancelar"));

        WatermarkedPanel panel = new WatermarkedPanel();
        panel.setLayout2(new GridBagLayout());
        panel.addChild(new HelpLabel(Messages.get("escuchando") + " . . . "), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(20), ThemeManager.scale(20), ThemeManager.scale(10), ThemeManager.scale(20)), 0, 0));
        panel.addChild(aceptar, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(10), ThemeManager.scale(30), ThemeManager.scale(20), ThemeManager.scale(5)), 0, 0));
        panel.addChild(cancelar, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(10), ThemeManager.scale(5), ThemeManager.scale(20), ThemeManager.scale(30)), 0, 0));
        final BaseDialog dialog = new BaseDialog();
        dialog.setTitle(Messages.get("escuchando"));
        dialog.add(panel.getPanel());
        // With the window close button disabled, only accept, cancel, Shift+F1, Enter and Escape
        // end the recording, and each of them stops the line.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        aceptar.addActionListener3(e -> {
            accepted = true;
            micLine.stop();
            micLine.close();
        });

        cancelar.addActionListener3(e -> {
            accepted = false;
            micLine.stop();
            micLine.close();
        });

        // Bindings under WHEN_IN_FOCUSED_WINDOW fire anywhere in the dialog; each key string also
        // serves as its ActionMap key.
        AcceptAction accept = new AcceptAction();
        String acceptID = "shift F1";
        KeyStroke mapping = KeyStroke.getKeyStroke(acceptID);
        panel.getPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(mapping, acceptID);
        panel.getPanel().getActionMap().put(acceptID, accept);

        AcceptEnterAction acceptEnter = new AcceptEnterAction();
        String acceptIDE = "ENTER";
        KeyStroke mappingE = KeyStroke.getKeyStroke(acceptIDE);
        panel.getPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(mappingE, acceptIDE);
        panel.getPanel().getActionMap().put(acceptIDE, acceptEnter);

        CancelAction cancel = new CancelAction();
        String cancelID = "ESCAPE";
        KeyStroke mappingV = KeyStroke.getKeyStroke(cancelID);
        panel.getPanel().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(mappingV, cancelID);
        panel.getPanel().getActionMap().put(cancelID, cancel);

        // Reset before each recording so that an accept from a previous recording does not carry
        // over.
        accepted = false;
        dialog.showLater();
        // The thread blocks in AudioSystem.write until the line is stopped and closed, so the
        // dialog stays responsive meanwhile.
        new Thread(() -> {
            // write the file
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(file);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            try {
                // 8000 Hz, 8-bit, mono, signed, big-endian PCM.
                AudioFormat format = new AudioFormat(8000, 8, 1, true, true);
                DataLine.Info micInfo = new DataLine.Info(TargetDataLine.class, format);
                // With no supported microphone format, the dialog closes and neither the callback
                // nor the delete runs.
                if (!AudioSystem.isLineSupported(micInfo)) {
                    dialog.close();
                    return;
                }
                micLine = (TargetDataLine) AudioSystem.getLine(micInfo);
                micLine.open(format);
                micLine.start();
                // Written as WAVE straight to file; the call returns once stopping and closing
                // micLine ends the stream.
                AudioSystem.write(new AudioInputStream(micLine), AudioFileFormat.Type.WAVE, file);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                fos.close();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            // accepted was set by whichever control stopped the line, so it is read only after the
            // write has returned.
            if(accepted) {
            	action.actionPerformed(null);
            }
            else {
            	file.delete();
            }
            dialog.close();
        }).start();
    }
}
