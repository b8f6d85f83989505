/*
 * Replays a stored signature in its panel each time the surrounding panel is clicked.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.signature.SigningKeys;
import com.taltetec.G4100.datetime.Value;

import de.signotec.STPad.api.SigPadApi;
import de.signotec.STPad.api.exceptions.SigPadApiException;
import de.signotec.STPad.control.SignatureJPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class SignaturePlayListener extends MouseAdapter {
    final Vector signatureData;
    final SignatureJPanel panel;
    final SignatureEditor editor;

    SignaturePlayListener(SignatureEditor editor, SignatureJPanel p, Vector sd) {
        this.editor = editor;
        panel = p;
        signatureData = sd;
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        try {
            // The data is decrypted again from the first element of the stored row on every click.
            // A SigPadApiException is printed and the panel is left as it was.
            panel.animateSignature(SigPadApi.decryptSignatureData(((Value) signatureData
                            .firstElement()).asText(),
                    SigningKeys.getPrivateKey()).getBiometric());
        } catch (SigPadApiException e1) {
            e1.printStackTrace();
        }
    }
}
