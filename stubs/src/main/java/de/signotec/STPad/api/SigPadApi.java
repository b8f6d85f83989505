// Plain stand-in for the signotec signature-pad SDK (de.signotec.STPad, vendor SDK with a native USB driver, not served): it answers as if no pad is connected.
package de.signotec.STPad.api;

import de.signotec.STPad.api.events.DisconnectListener;
import de.signotec.STPad.api.events.HotspotListener;
import de.signotec.STPad.api.exceptions.SigPadApiException;
import de.signotec.STPad.enums.HashType;
import de.signotec.STPad.enums.RSAScheme;
import de.signotec.STPad.enums.ScrollDirection;
import de.signotec.STPad.enums.SigPadAlign;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.imageio.ImageIO;

/**
 * One pad: its display, hotspots and signature capture. Every call reaches the device through the
 * native driver, which is not present: opening the device fails as for an unplugged pad, and so
 * does every call that needs an opened device.
 */
public class SigPadApi {
	private final SigPadDevice device;

	public SigPadApi(SigPadDevice device) {
		this.device = device;
	}

	/** Opens the pad. With no driver and no pad connected, this always fails. */
	public void openDevice(DisconnectListener listener) throws SigPadApiException {
		throw new SigPadApiException("No signature pad is connected (" + device + ")");
	}

	/** Closes the pad; a pad that was never opened has nothing to close. */
	public void closeDevice() throws SigPadApiException {
		if (device == null) {
			throw new SigPadApiException("No signature pad was given");
		}
	}

	/** The model and sizes of the opened pad. */
	public PadInfo getPad() throws SigPadApiException {
		throw noPad("getPad");
	}

	/** Reads a PNG or other image for the pad's display. */
	public static BufferedImage readImage(InputStream in) throws SigPadApiException {
		try (InputStream stream = in) {
			return ImageIO.read(stream);
		} catch (IOException | IllegalArgumentException e) {
			throw new SigPadApiException("The image cannot be read", e);
		}
	}

	/** Decrypts signature data that a pad produced; only the vendor's native library reads that format. */
	public static SignatureData decryptSignatureData(String data, PrivateKey key) throws SigPadApiException {
		throw new SigPadApiException("Signature data can only be decrypted with the signotec native library");
	}

	/** Verifies signature data that a pad produced; only the vendor's native library reads that format. */
	public static boolean verifySignatureData(String data, byte[] signatureHash, RSAPublicKey key, byte[] documentHash,
			String hashAlgorithm, HashType type, RSAScheme scheme) throws SigPadApiException {
		throw new SigPadApiException("Signature data can only be verified with the signotec native library");
	}

	/** The failure of a call that needs an opened pad: the stand-in never has one. */
	private static SigPadApiException noPad(String call) {
		return new SigPadApiException("No signature pad is connected: " + call + " needs an opened pad");
	}

	public void setStandbyImage(BufferedImage image) throws SigPadApiException {
		throw noPad("setStandbyImage");
	}

	public void eraseDisplay() throws SigPadApiException {
		throw noPad("eraseDisplay");
	}

	public void clearSignRect() throws SigPadApiException {
		throw noPad("clearSignRect");
	}

	public void clearHotSpots() throws SigPadApiException {
		throw noPad("clearHotSpots");
	}

	public void setFont(Font font) throws SigPadApiException {
		throw noPad("setFont");
	}

	public int setTextWrapped(int x, int y, int width, SigPadAlign align, String text, ImageMemory memory) throws SigPadApiException {
		throw noPad("setTextWrapped");
	}

	public void setImage(int x, int y, BufferedImage image, ImageMemory memory) throws SigPadApiException {
		throw noPad("setImage");
	}

	public void setOverlayArea(Rectangle area, ImageMemory memory) throws SigPadApiException {
		throw noPad("setOverlayArea");
	}

	public void setImageFromStore(ImageMemory source) throws SigPadApiException {
		throw noPad("setImageFromStore");
	}

	public void setImageFromStore(ImageMemory source, ImageMemory copy) throws SigPadApiException {
		throw noPad("setImageFromStore");
	}

	public void addHotSpot(SigPadRectangle area) throws SigPadApiException {
		throw noPad("addHotSpot");
	}

	public void addScrollHotSpot(SigPadRectangle area, ScrollDirection direction) throws SigPadApiException {
		throw noPad("addScrollHotSpot");
	}

	public void setScrollSpeed(int speed) throws SigPadApiException {
		throw noPad("setScrollSpeed");
	}

	public void setScrollArea(Rectangle area) throws SigPadApiException {
		throw noPad("setScrollArea");
	}

	public void setPenScrollEnabled(boolean enabled) throws SigPadApiException {
		throw noPad("setPenScrollEnabled");
	}

	public void setHotSpotEventHandler(HotspotListener listener) throws SigPadApiException {
		throw noPad("setHotSpotEventHandler");
	}

	public void setSignRect(SigPadRectangle area) throws SigPadApiException {
		throw noPad("setSignRect");
	}

	public void startSignature(byte[] documentHash, String hashAlgorithm) throws SigPadApiException {
		throw noPad("startSignature");
	}

	public void cancelSignature() throws SigPadApiException {
		throw noPad("cancelSignature");
	}

	public void retrySignature() throws SigPadApiException {
		throw noPad("retrySignature");
	}

	public void confirmSignature() throws SigPadApiException {
		throw noPad("confirmSignature");
	}

	public int getSignatureCount() throws SigPadApiException {
		throw noPad("getSignatureCount");
	}

	public void setEncryptionCert(X509Certificate certificate, char[] password) throws SigPadApiException {
		throw noPad("setEncryptionCert");
	}

	public byte[] saveSignatureAsStream(int resolution, int width, boolean transparent, int penWidth) throws SigPadApiException {
		throw noPad("saveSignatureAsStream");
	}

	public byte[] signHash(HashType type, RSAScheme scheme) throws SigPadApiException {
		throw noPad("signHash");
	}

	public byte[] signHash(byte[] hash, RSAScheme scheme) throws SigPadApiException {
		throw noPad("signHash");
	}

	public String getSignatureData(boolean encrypted) throws SigPadApiException {
		throw noPad("getSignatureData");
	}

	public X509Certificate getSigningCert() throws SigPadApiException {
		throw noPad("getSigningCert");
	}
}
