/*
 * Plays a media URL in a JavaFX MediaView hosted in a Swing panel; the overlay and the mouse
 * listeners all read and write this object's fields. startPlayback builds the media player on the
 * JavaFX thread. An embedded player is placed in a desktop frame and schedules that build itself.
 * For fullscreen, an embedded player moves its panel to a maximized undecorated frame and back. A
 * non-embedded player instead opens a new embedded player at its current position.
 */
package com.taltetec.G4100.a.player;

import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.GregorianCalendar;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class VideoPlayer {

	/**
	 * Pixel sizes shared by the overlay and the mouse listeners: the height of the control bar and
	 * the length of the volume track.
	 */
	final int controlsHeight = 40;
	final int barWidth = 80;

	Color progressColor = new Color(0.3f, 0.8f, 0.3f, 1f);
	Color trackColor = new Color(1f, 1f, 1f, 0.5f);
	Color shadowColor = new Color(0f, 0f, 0f, 0.7f);
	Color iconColor = new Color(0.9f, 0.9f, 0.9f, 1f);

	String url;

	MediaPlayer player;
	MediaView view;

	JFXPanel panel;

	Media media;
	/**
	 * Millisecond timestamp of the last user activity, compared by the overlay to hide the
	 * controls.
	 */
	long lastActivity;

	boolean hovering = false;
	Point hoverPoint = null;

	boolean draggingVolume = false;
	boolean draggingSeek = false;

	boolean stopped = false;

	boolean embedded;

	JFrame fullFrame = null;

	long startPosition;

	/**
	 * Limits the error handler to a single rebuild of the player for this instance.
	 */
	boolean retried = false;

	WatermarkedPanel dialogPanel;

	Thread animator;

	public static void play(String url, long startPosition) {
		new VideoPlayer(url, true, startPosition);
	}

	public VideoPlayer(String url, boolean embedded) {
		this(url, embedded, 0);
	}

	public VideoPlayer(String url, boolean embedded, long startPosition) {
		this.url = url;
		this.embedded = embedded;
		this.startPosition = startPosition;

		// While the player is stopped, schedules a repaint on the Swing thread every 50 ms; the
		// loop ends once stop or the frame's close callback sets stopped.
		animator = new Thread(() -> {

			while (!stopped) {

				if (player != null && player.getStatus().equals(MediaPlayer.Status.STOPPED)) {
					SwingUtilities.invokeLater(() -> {
						panel.repaint();
					});
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		});

		animator.start();

		lastActivity = new GregorianCalendar().getTimeInMillis();

		// A new ARGB image is fully transparent, so this cursor shows nothing.
		BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");

		panel = new VideoOverlay(this, blankCursor);

		// Mouse listeners for the controls.

		final PlayerMouseListener playerMouseListener = new PlayerMouseListener(this);

		final VideoMouseListener videoMouseListener = new VideoMouseListener(this);

		panel.addMouseMotionListener(videoMouseListener);
		panel.addMouseListener(playerMouseListener);

		// Mouse wheel changes volume.

		panel.addMouseWheelListener(e -> {

			lastActivity = new GregorianCalendar().getTimeInMillis();

			// Each wheel notch moves the volume by 0.1 and rolling down lowers it, e.g. 0.5 with
			// rotation 1 becomes 0.4, clamped to 0..1.
			double volume = player.getVolume() - e.getWheelRotation() * 0.1;

			if (volume < 0) {
				volume = 0;
			}

			if (volume > 1) {
				volume = 1;
			}

			player.setVolume(volume);

			panel.repaint();
		});

		// Check for changes in size.

		panel.addComponentListener(new VideoComponentListener(this));

		// Embedded video plays automatically on start.

		if (embedded) {

			dialogPanel = new WatermarkedPanel();
			dialogPanel.getPanel().setPreferredSize(new Dimension(800, 600));
			dialogPanel.setLayout(new BorderLayout());
			dialogPanel.getPanel().add(panel, BorderLayout.CENTER);

			// With a player, the close callback stops and disposes it and returns true; without
			// one it returns the negation of isExit. setImplicitExit(false) keeps the JavaFX
			// runtime alive after its windows close, so later players can still use
			// Platform.runLater.
			MainDesktopFrame.createFrame(dialogPanel, Messages.get("videoTutoriales"), "ayuda.png", (isExit) -> {
				if (player != null) {
					player.stop();
					player.dispose();
					Platform.setImplicitExit(false);
					stopped = true;
					return true;
				}
				return !isExit;
			});

			SwingUtilities.invokeLater(this::startPlayback);
		}
	}

	public JFXPanel getPanel() {
		return panel;
	}

	public void startPlayback() {
		// The media player and scene are built on the JavaFX application thread, hence runLater.
		Platform.runLater(this::initPlayer);
	}

	private void initPlayer() {

		Group root = new Group();

		media = new Media(url);

		player = new MediaPlayer(media);

		player.setOnReady(() -> {

			// Compares the media and panel aspect ratios to centre the view: 1920x1080 media
			// (1.78) in an 800x600 panel (1.33) keeps x 0 and sets y to (600 - 800 / 1.78) / 2,
			// about 75.
			double ratioX = (double) media.getWidth() / (double) media.getHeight();
			double ratioY = (double) panel.getWidth() / (double) panel.getHeight();

			// When video and panel have different ratios, adjust position so the video is
			// centered in panel.

			if (ratioX > ratioY) {
				view.setX(0);
				view.setY((panel.getHeight() - panel.getWidth() / ratioX) / 2);
			} else if (ratioX < ratioY) {
				view.setX((panel.getWidth() - panel.getHeight() * ratioX) / 2);
				view.setY(0);
			} else {
				view.setX(0);
				view.setY(0);
			}

			if (embedded) {

				// startPosition is in milliseconds, the unit Duration takes; a non-embedded player
				// neither seeks nor plays here.
				if (startPosition > 0) {
					player.seek(new Duration(startPosition));
				}

				player.play();
			}
		});

		// On a media error, rebuilds a fresh player for the same URL once.
		player.setOnError(() -> {
			player.dispose();
			if (!retried) {
				retried = true;
				// The rebuild replaces media, player and view; retried is never reset, so a second
				// error only disposes the player.
				initPlayer();
			}
		});

		Scene scene = new Scene(root, media.getWidth(), media.getHeight(), javafx.scene.paint.Color.BLACK);

		view = new MediaView(player);
		view.setPreserveRatio(true);

		((Group) scene.getRoot()).getChildren().add(view);

		panel.setScene(scene);
		panel.setVisible(true);

		view.setFitWidth(panel.getWidth());
		view.setFitHeight(panel.getHeight());

		player.setOnEndOfMedia(() -> {
			// Playback stops and rewinds to 0, leaving the player STOPPED so the animator keeps
			// repainting.
			player.stop();
			player.seek(new Duration(0));
		});
	}

	public void stop() {

		if (player != null) {
			player.stop();
			player.dispose();
			Platform.setImplicitExit(false);
			stopped = true;
		}
	}

	public void toggleFullscreen() {

		if (embedded) {

			if (fullFrame != null) {

				// Adding the panel to another container detaches it from its current one, so the
				// same panel moves between the dialog and the fullscreen frame.
				dialogPanel.getPanel().add(panel);

				dialogPanel.getPanel().updateUI();

				fullFrame.dispose();
				fullFrame = null;

			} else {

				fullFrame = new BaseFrame();

				WatermarkedPanel fullPanel = new WatermarkedPanel();
				fullPanel.setLayout(new BorderLayout());
				fullPanel.getPanel().add(panel);

				fullFrame.setContentPane(fullPanel.getPanel());
				fullFrame.setUndecorated(true);
				fullFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);

				fullFrame.addKeyListener(new VideoKeyListener(this));

				fullFrame.setFocusable(true);
				fullFrame.setVisible(true);
			}

		} else {

			player.pause();

			// A non-embedded player pauses and opens an embedded player at the current time in
			// milliseconds.
			play(url, (long) player.getCurrentTime().toMillis());
		}
	}
}
