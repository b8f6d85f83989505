/*
 * Pad hotspot presses and pad errors meet here: cancel reuses the error path, which reports an
 * empty result to the callback and shuts the pad down, while accept passes the same facade,
 * device, file and callback on to SignPadHelper.startSignature.
 */
package com.taltetec.G4100.signature;

import com.taltetec.G4100.support.callbacks.PointHandler;

import de.signotec.STPad.api.SigPadApi;
import de.signotec.STPad.api.SigPadFacade;
import de.signotec.STPad.api.events.HotspotListener;
import de.signotec.STPad.api.exceptions.SigPadApiException;

import java.io.File;

/**
 * Listens for hotspot presses on the document screen of the pad: hotspot 0 cancels, 1 accepts the
 * document and switches the pad into signing mode.
 */
class HotSpotHandler implements HotspotListener {
    final SigPadFacade facade;
    final SigPadApi device;
    final File file;
    final PointHandler callback;

    HotSpotHandler(SigPadFacade facade, SigPadApi device, File file, PointHandler callback) {
        this.facade = facade;
        this.device = device;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void pressHotSpot(int number, boolean isKeyboard) {
        // Keyboard presses are ignored, as are hotspot numbers other than 0 and 1.
        if (isKeyboard) return;
        if (number == 0) {
            handleError(null);
        } else if (number == 1) {
            SignPadHelper.startSignature(facade, device, file, callback);
        }
    }

    @Override
    public void handleError(SigPadApiException exception) {
        if (exception != null) exception.printStackTrace();
        // The callback hears null, null before the pad is closed, so the caller is told even if
        // closing throws.
        callback.handle(null, null);
        try {device.closeDevice();}
        catch (SigPadApiException exception2) {exception2.printStackTrace();}
        finally {
            // This sits in finally so the API is finalized even when closeDevice fails.
            try {facade.finalizeApi();}
            catch (SigPadApiException exception2) {exception2.printStackTrace();}
        }
    }
}
