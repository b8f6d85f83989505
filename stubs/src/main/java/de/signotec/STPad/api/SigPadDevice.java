// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JFrame;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * The one pad found on the machine (SigPadFacade.getSignatureDevices), a Sigma of 320 x 160
 * pixels. Its display is a window, shown from the first open: it paints what the opened SigPadApi
 * has put on the screen and hands it the mouse as the pen. Closing the window unplugs the pad. The
 * pad signs with an RSA key pair of its own, made at its first signature.
 */
public final class SigPadDevice {
	static final SigPadDevice SIGMA = new SigPadDevice("signotec Sigma", new PadInfo(PadInfo.Model.SIGMA, 320, 160, 320, 160, false));

	private final String name;
	final PadInfo info;
	/** What the display shows. */
	final BufferedImage screen;
	/** The opened API that the pen's events go to; null while the pad is closed. */
	volatile SigPadApi session;
	private JFrame window;
	private KeyPair keys;
	private X509Certificate certificate;

	SigPadDevice(String name, PadInfo info) {
		this.name = name;
		this.info = info;
		screen = new BufferedImage(info.getDisplayWidth(), info.getDisplayHeight(), BufferedImage.TYPE_INT_RGB);
		erase();
	}

	/** Fills the display white. */
	void erase() {
		Graphics g = screen.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
		g.dispose();
	}

	/** Shows the display's window for an opened API; the program's modal dialogs don't block it. */
	synchronized void open(SigPadApi api) {
		session = api;
		if (window == null) {
			JComponent display = new JComponent() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void paintComponent(Graphics g) {
					g.drawImage(screen, 0, 0, null);
					SigPadApi api = session;
					if (api != null) {
						api.paintPen(g);
					}
				}
			};
			display.setPreferredSize(new Dimension(info.getDisplayWidth(), info.getDisplayHeight()));
			MouseAdapter pen = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					SigPadApi api = session;
					if (api != null) {
						api.penDown(e.getPoint());
					}
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					SigPadApi api = session;
					if (api != null) {
						api.penMove(e.getPoint());
					}
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					SigPadApi api = session;
					if (api != null) {
						api.penUp();
					}
				}
			};
			display.addMouseListener(pen);
			display.addMouseMotionListener(pen);
			window = new JFrame(name);
			window.add(display);
			window.setResizable(false);
			window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
			window.pack();
			Rectangle desk = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			window.setLocation(desk.x + desk.width - window.getWidth(), desk.y);
			window.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					unplug();
				}
			});
		}
		window.setVisible(true);
	}

	/** The window closed: the pad is gone, and an opened API is told so. */
	private void unplug() {
		SigPadApi api;
		synchronized (this) {
			window.dispose();
			window = null;
			api = session;
			session = null;
		}
		if (api != null) {
			api.unplugged();
		}
	}

	void repaint() {
		JFrame shown = window;
		if (shown != null) {
			shown.repaint();
		}
	}

	/** The pad's certificate, self-signed for its key pair, both made at the first call. */
	synchronized X509Certificate certificate() throws Exception {
		if (certificate == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
			X500Name subject = new X500Name("CN=" + name);
			long now = System.currentTimeMillis();
			certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now),
					new Date(now - 60000L), new Date(now + 3650L * 86400000L), subject, keys.getPublic())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		}
		return certificate;
	}

	synchronized KeyPair keys() throws Exception {
		certificate();
		return keys;
	}

	@Override
	public String toString() {
		return name;
	}
}
