// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): one pad, a Sigma whose display is a small window on the screen.
package de.signotec.STPad.api;

import de.signotec.STPad.api.events.DisconnectListener;
import de.signotec.STPad.api.events.HotspotListener;
import de.signotec.STPad.api.exceptions.SigPadApiException;
import de.signotec.STPad.enums.HashType;
import de.signotec.STPad.enums.RSAScheme;
import de.signotec.STPad.enums.ScrollDirection;
import de.signotec.STPad.enums.SigPadAlign;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.imageio.ImageIO;

/**
 * One opened pad: its display, hotspots and signature capture. What is set is drawn into the
 * pad's buffers and shown in its window (SigPadDevice); a click in a hotspot's rectangle presses
 * that hotspot, numbered in the order added; while a signature is captured, the strokes drawn with
 * the mouse in the sign rectangle are the signature. Its signature data is the pen track as text
 * ("x,y" points relative to the sign rectangle, ";" between points, an empty point between
 * strokes), encrypted for the certificate set with an AES key wrapped by RSA-OAEP. The pad signs
 * with its own key: the document hash followed by that data (COMBINATION), the document hash
 * (HASH1) or a given hash, with RSA-PSS or PKCS#1 v1.5 over the hash algorithm of the capture.
 */
public class SigPadApi {
	private final SigPadDevice device;
	private DisconnectListener disconnectListener;
	private HotspotListener hotSpotListener;
	private final List<SigPadRectangle> hotSpots = new ArrayList<>();
	private SigPadRectangle signRect;
	private BufferedImage standbyImage;
	private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	private byte[] documentHash;
	private String hashAlgorithm;
	private boolean capturing;
	private boolean penDown;
	/** The signature's points, relative to the sign rectangle, with null between strokes. */
	private final List<Point> points = new ArrayList<>();
	private X509Certificate encryptionCert;
	private String encryptedData;

	public SigPadApi(SigPadDevice device) {
		this.device = device;
	}

	/** Opens the pad: its window shows, and the listener is told when the window is closed. */
	public void openDevice(DisconnectListener listener) throws SigPadApiException {
		disconnectListener = listener;
		device.open(this);
	}

	/** Closes the pad: its display shows the standby image, and the pen no longer reaches this API. */
	public synchronized void closeDevice() throws SigPadApiException {
		if (device == null) {
			throw new SigPadApiException("No signature pad was given");
		}
		capturing = false;
		device.erase();
		Graphics g = device.screen.getGraphics();
		g.drawImage(standbyImage, 0, 0, null);
		g.dispose();
		if (device.session == this) {
			device.session = null;
		}
		device.repaint();
	}

	/** The model and sizes of the pad. */
	public PadInfo getPad() throws SigPadApiException {
		return device.info;
	}

	/** Reads a PNG or other image for the pad's display. */
	public static BufferedImage readImage(InputStream in) throws SigPadApiException {
		try (InputStream stream = in) {
			return ImageIO.read(stream);
		} catch (IOException | IllegalArgumentException e) {
			throw new SigPadApiException("The image cannot be read", e);
		}
	}

	/** The pen track of encrypted signature data, decrypted with the private key of its certificate. */
	public static SignatureData decryptSignatureData(String data, PrivateKey key) throws SigPadApiException {
		try {
			String[] parts = data.split("\\.");
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			rsa.init(Cipher.UNWRAP_MODE, key);
			Key aesKey = rsa.unwrap(Base64.getDecoder().decode(parts[0]), "AES", Cipher.SECRET_KEY);
			Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
			aes.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, Base64.getDecoder().decode(parts[1])));
			List<Point> track = new ArrayList<>();
			for (String point : new String(aes.doFinal(Base64.getDecoder().decode(parts[2])), StandardCharsets.UTF_8).split(";")) {
				String[] xy = point.split(",");
				track.add(point.isEmpty() ? null : new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
			}
			return new SignatureData(new BiometricData(track));
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new SigPadApiException("The signature data cannot be decrypted", e);
		}
	}

	/** Whether signatureHash is the pad's signature, made with this key, over the hash of this type. */
	public static boolean verifySignatureData(String data, byte[] signatureHash, RSAPublicKey key, byte[] documentHash,
			String hashAlgorithm, HashType type, RSAScheme scheme) throws SigPadApiException {
		try {
			Signature verifier = signature(hashAlgorithm, scheme);
			verifier.initVerify(key);
			verifier.update(signedBytes(type, documentHash, data));
			return verifier.verify(signatureHash);
		} catch (GeneralSecurityException e) {
			throw new SigPadApiException("The signature cannot be verified", e);
		}
	}

	/** What a hash of this type covers: the document hash, followed by the signature data for COMBINATION. */
	private static byte[] signedBytes(HashType type, byte[] documentHash, String data) {
		if (type == HashType.HASH1) {
			return documentHash;
		}
		byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
		byte[] combined = new byte[documentHash.length + bytes.length];
		System.arraycopy(documentHash, 0, combined, 0, documentHash.length);
		System.arraycopy(bytes, 0, combined, documentHash.length, bytes.length);
		return combined;
	}

	private static Signature signature(String hashAlgorithm, RSAScheme scheme) throws GeneralSecurityException {
		if (scheme == RSAScheme.PKCS1) {
			return Signature.getInstance(hashAlgorithm.replace("-", "") + "withRSA");
		}
		Signature pss = Signature.getInstance("RSASSA-PSS");
		pss.setParameter(new PSSParameterSpec(hashAlgorithm, "MGF1", new MGF1ParameterSpec(hashAlgorithm),
				MessageDigest.getInstance(hashAlgorithm).getDigestLength(), 1));
		return pss;
	}

	/** The failure of a call for what a Sigma pad doesn't have: an overlay strip and scrolling. */
	private static SigPadApiException unsupported(String call) {
		return new SigPadApiException("The Sigma pad does not support " + call);
	}

	/** The image the display shows once the pad is closed. */
	public synchronized void setStandbyImage(BufferedImage image) throws SigPadApiException {
		standbyImage = image;
	}

	public void eraseDisplay() throws SigPadApiException {
		device.erase();
		device.repaint();
	}

	public synchronized void clearSignRect() throws SigPadApiException {
		signRect = null;
	}

	public synchronized void clearHotSpots() throws SigPadApiException {
		hotSpots.clear();
	}

	public synchronized void setFont(Font font) throws SigPadApiException {
		this.font = font;
	}

	/** Draws the text in the buffer, wrapped at word breaks to the width; returns the height it takes. */
	public synchronized int setTextWrapped(int x, int y, int width, SigPadAlign align, String text, ImageMemory memory) throws SigPadApiException {
		Graphics2D g = memory.image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(Color.BLACK);
		FontMetrics metrics = g.getFontMetrics();
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : text.split(" ")) {
			if (!line.isEmpty() && metrics.stringWidth(line + " " + word) > width) {
				lines.add(line);
				line = word;
			} else {
				line = line.isEmpty() ? word : line + " " + word;
			}
		}
		lines.add(line);
		int top = y;
		for (String shown : lines) {
			int free = width - metrics.stringWidth(shown);
			g.drawString(shown, x + (align == SigPadAlign.LEFT ? 0 : align == SigPadAlign.CENTER ? free / 2 : free), top + metrics.getAscent());
			top += metrics.getHeight();
		}
		g.dispose();
		return top - y;
	}

	public void setImage(int x, int y, BufferedImage image, ImageMemory memory) throws SigPadApiException {
		Graphics g = memory.image.getGraphics();
		g.drawImage(image, x, y, null);
		g.dispose();
	}

	/** A Sigma has no overlay strip: it takes none (null). */
	public void setOverlayArea(Rectangle area, ImageMemory memory) throws SigPadApiException {
		if (area != null) {
			throw unsupported("an overlay area");
		}
	}

	/** Shows the buffer on the display. */
	public void setImageFromStore(ImageMemory source) throws SigPadApiException {
		Graphics g = device.screen.getGraphics();
		g.drawImage(source.image, 0, 0, null);
		g.dispose();
		device.repaint();
	}

	/** Shows the buffer on the display and copies it into another. */
	public void setImageFromStore(ImageMemory source, ImageMemory copy) throws SigPadApiException {
		setImageFromStore(source);
		setImage(0, 0, source.image, copy);
	}

	public synchronized void addHotSpot(SigPadRectangle area) throws SigPadApiException {
		hotSpots.add(area);
		device.repaint();
	}

	public void addScrollHotSpot(SigPadRectangle area, ScrollDirection direction) throws SigPadApiException {
		throw unsupported("scroll hotspots");
	}

	public void setScrollSpeed(int speed) throws SigPadApiException {
		throw unsupported("scrolling");
	}

	public void setScrollArea(Rectangle area) throws SigPadApiException {
		throw unsupported("scrolling");
	}

	public void setPenScrollEnabled(boolean enabled) throws SigPadApiException {
		throw unsupported("pen scrolling");
	}

	public synchronized void setHotSpotEventHandler(HotspotListener listener) throws SigPadApiException {
		hotSpotListener = listener;
	}

	public synchronized void setSignRect(SigPadRectangle area) throws SigPadApiException {
		signRect = area;
		device.repaint();
	}

	/** Begins capturing a signature over the document's hash, made with this algorithm. */
	public synchronized void startSignature(byte[] documentHash, String hashAlgorithm) throws SigPadApiException {
		this.documentHash = documentHash;
		this.hashAlgorithm = hashAlgorithm;
		points.clear();
		encryptedData = null;
		capturing = true;
		device.repaint();
	}

	public synchronized void cancelSignature() throws SigPadApiException {
		capturing = false;
		points.clear();
		device.repaint();
	}

	/** Wipes the strokes drawn so far; the capture goes on. */
	public synchronized void retrySignature() throws SigPadApiException {
		points.clear();
		device.repaint();
	}

	/** Ends the capture: the strokes drawn are the signature. */
	public synchronized void confirmSignature() throws SigPadApiException {
		capturing = false;
	}

	/** One when a confirmed signature has strokes, else none. */
	public synchronized int getSignatureCount() throws SigPadApiException {
		return !capturing && !points.isEmpty() ? 1 : 0;
	}

	/** The certificate whose public key the signature data is encrypted for; a password is not used. */
	public synchronized void setEncryptionCert(X509Certificate certificate, char[] password) throws SigPadApiException {
		encryptionCert = certificate;
		encryptedData = null;
	}

	/** The signature as a PNG, the sign rectangle's size or scaled to width (when not 0), its strokes penWidth pixels wide. */
	public synchronized byte[] saveSignatureAsStream(int resolution, int width, boolean transparent, int penWidth) throws SigPadApiException {
		double scale = width > 0 ? (double) width / signRect.width : 1;
		BufferedImage image = new BufferedImage((int) Math.round(signRect.width * scale), (int) Math.round(signRect.height * scale), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (!transparent) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
		}
		g.scale(scale, scale);
		drawStrokes(g, penWidth);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new SigPadApiException("The signature image cannot be written", e);
		}
		return png.toByteArray();
	}

	/** The pad's signature, with its key, over the document hash of this type. */
	public synchronized byte[] signHash(HashType type, RSAScheme scheme) throws SigPadApiException {
		return signHash(signedBytes(type, documentHash, encryptionCert != null ? encryptedData() : pointsText()), scheme);
	}

	/** The pad's signature, with its key, over this hash. */
	public synchronized byte[] signHash(byte[] hash, RSAScheme scheme) throws SigPadApiException {
		try {
			Signature signer = signature(hashAlgorithm, scheme);
			signer.initSign(device.keys().getPrivate());
			signer.update(hash);
			return signer.sign();
		} catch (Exception e) {
			throw new SigPadApiException("The pad cannot sign", e);
		}
	}

	/** The signature's pen track, encrypted for the certificate set (the same text on every call) or plain. */
	public synchronized String getSignatureData(boolean encrypted) throws SigPadApiException {
		return encrypted ? encryptedData() : pointsText();
	}

	private String pointsText() {
		StringBuilder text = new StringBuilder();
		for (Point point : points) {
			text.append(text.isEmpty() ? "" : ";").append(point == null ? "" : point.x + "," + point.y);
		}
		return text.toString();
	}

	private String encryptedData() throws SigPadApiException {
		if (encryptionCert == null) {
			throw new SigPadApiException("No encryption certificate is set");
		}
		if (encryptedData == null) {
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				SecretKey key = generator.generateKey();
				Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
				rsa.init(Cipher.WRAP_MODE, encryptionCert.getPublicKey());
				byte[] iv = new byte[12];
				new SecureRandom().nextBytes(iv);
				Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
				aes.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
				Base64.Encoder base64 = Base64.getEncoder();
				encryptedData = base64.encodeToString(rsa.wrap(key)) + "." + base64.encodeToString(iv) + "."
						+ base64.encodeToString(aes.doFinal(pointsText().getBytes(StandardCharsets.UTF_8)));
			} catch (GeneralSecurityException e) {
				throw new SigPadApiException("The signature data cannot be encrypted", e);
			}
		}
		return encryptedData;
	}

	/** The certificate of the pad's own key, which verifies what it signs. */
	public X509Certificate getSigningCert() throws SigPadApiException {
		try {
			return device.certificate();
		} catch (Exception e) {
			throw new SigPadApiException("The pad has no signing certificate", e);
		}
	}

	/** The pen touches the display: a hotspot's rectangle presses that hotspot, the sign rectangle begins a stroke. */
	void penDown(Point at) {
		HotspotListener listener = null;
		int number;
		synchronized (this) {
			if (capturing && signRect != null && signRect.contains(at)) {
				if (!points.isEmpty()) {
					points.add(null);
				}
				penDown = true;
				penMove(at);
				return;
			}
			for (number = hotSpots.size() - 1; number >= 0 && !hotSpots.get(number).contains(at); number--) {
			}
			if (number >= 0) {
				listener = hotSpotListener;
			}
		}
		if (listener != null) {
			listener.pressHotSpot(number, false);
		}
	}

	synchronized void penMove(Point at) {
		if (penDown && capturing && signRect.contains(at)) {
			points.add(new Point(at.x - signRect.x, at.y - signRect.y));
			device.repaint();
		}
	}

	synchronized void penUp() {
		penDown = false;
	}

	/** The window was closed: the pad is gone. */
	void unplugged() {
		DisconnectListener listener = disconnectListener;
		if (listener != null) {
			listener.disconnect();
		}
	}

	/** Paints over the display the hotspots' and the sign rectangle's outlines and the strokes drawn. */
	synchronized void paintPen(Graphics g) {
		g.setColor(Color.LIGHT_GRAY);
		for (Rectangle area : hotSpots) {
			g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
		}
		if (signRect != null) {
			g.drawRect(signRect.x, signRect.y, signRect.width - 1, signRect.height - 1);
			Graphics2D pen = (Graphics2D) g.create(signRect.x, signRect.y, signRect.width, signRect.height);
			drawStrokes(pen, 2);
			pen.dispose();
		}
	}

	private void drawStrokes(Graphics2D g, int penWidth) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.BLUE.darker());
		g.setStroke(new BasicStroke(penWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		for (int i = 1; i < points.size(); i++) {
			Point from = points.get(i - 1);
			Point to = points.get(i);
			if (from != null && to != null) {
				g.drawLine(from.x, from.y, to.x, to.y);
			}
		}
	}
}
