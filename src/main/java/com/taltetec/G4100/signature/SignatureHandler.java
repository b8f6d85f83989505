/*
 * Reacts to hotspot presses on a signotec signature pad and reports the outcome through the
 * PointHandler callback. Hotspot 0 cancels and reports a null result, and 1 restarts capture.
 * Hotspot 2 confirms, then gathers the signature image, the signature data and two pad-made
 * signatures into a SignatureResult and hands it over. Hotspots 0 and 2 both end by closing the
 * device and finalizing the API. The encryption certificate comes from SigningKeys.
 */
package com.taltetec.G4100.signature;

import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.support.callbacks.PointHandler;

import de.signotec.STPad.api.SigPadApi;
import de.signotec.STPad.api.SigPadFacade;
import de.signotec.STPad.api.events.HotspotListener;
import de.signotec.STPad.api.exceptions.SigPadApiException;
import de.signotec.STPad.enums.HashType;
import de.signotec.STPad.enums.RSAScheme;

import java.io.File;

import javax.swing.ImageIcon;

class SignatureHandler implements HotspotListener {
    final SigPadApi device;
    final File file;
    final SigPadFacade facade;
    final PointHandler callback;

    SignatureHandler(SigPadApi device, File file, SigPadFacade facade, PointHandler callback) {
        this.device = device;
        this.file = file;
        this.facade = facade;
        this.callback = callback;
    }

    @Override
    public void pressHotSpot(int number, boolean isKeyboard) {
        // Presses flagged as keyboard input are ignored, as are hotspot numbers other than 0, 1
        // and 2.
        if (isKeyboard) return;
        if (number == 0) {
            try {
                device.cancelSignature();
            } catch (SigPadApiException exception) {exception.printStackTrace();}
            // Passing null skips the stack trace; the callback gets a null result and the device
            // is then closed.
            handleError(null);
        } else if (number == 1) {
            try {
                // Retry neither closes the device nor calls the callback.
                device.retrySignature();
            } catch (SigPadApiException exception) {exception.printStackTrace();}
        } else if (number == 2) {
            SignatureResult result = new SignatureResult();
            try {
                device.confirmSignature();
                // With no signature captured, the result keeps all fields null but is still passed
                // to the callback.
                if (device.getSignatureCount() > 0) {
                    // Calling getCertificate2 may load or generate the RSA keys first.
                    device.setEncryptionCert(SigningKeys.getCertificate2(), (char[]) null);
                    result.image = new ImageValue(new ImageIcon(device.saveSignatureAsStream(300, 0, false, 1)));
                    result.signatureHash = device.signHash(HashType.COMBINATION, RSAScheme.PSS);
                    result.signatureData = device.getSignatureData(true);
                    // Joins the hash bytes and then the signature data's bytes in the platform
                    // default charset; e.g. a 256-byte hash and 1000-byte data give a 1256-byte
                    // array with the data starting at offset 256.
                    byte[] temp = new byte[result.signatureHash.length + result.signatureData.getBytes().length];
                    System.arraycopy(result.signatureHash, 0, temp, 0, result.signatureHash.length);
                    System.arraycopy(result.signatureData.getBytes(), 0, temp, result.signatureHash.length, result.signatureData.getBytes().length);
                    temp = FileDialogs.sha256Digest(file, temp);
                    // The bytes returned by sha256Digest for the file and the joined array are
                    // what the pad signs, with PKCS#1 padding.
                    result.signedHash = device.signHash(temp, RSAScheme.PKCS1);
                    result.signingCertificate = device.getSigningCert();
                }
            } catch (SigPadApiException exception) {exception.printStackTrace();}
            finally {
                // Cleanup runs whether or not signing failed; the nested finally makes finalizeApi
                // run even when closeDevice throws.
                try {device.closeDevice();}
                catch (SigPadApiException exception) {exception.printStackTrace();}
                finally {
                    try {facade.finalizeApi();}
                    catch (SigPadApiException exception) {exception.printStackTrace();}
                }
            }
            // After a SigPadApiException the result holds only the fields set before the failing
            // call.
            callback.handle(result, null);
        }
    }

    /**
     * Reports failure to the callback before releasing the pad, so the callback runs while the
     * device is still open; cleanup errors are printed, not thrown.
     */
    public void handleError(SigPadApiException exception) {
        if (exception != null) exception.printStackTrace();
        callback.handle(null, null);
        try {device.closeDevice();}
        catch (SigPadApiException exception2) {exception2.printStackTrace();}
        finally {
            try {facade.finalizeApi();}
            catch (SigPadApiException exception2) {exception2.printStackTrace();}
        }
    }
}
