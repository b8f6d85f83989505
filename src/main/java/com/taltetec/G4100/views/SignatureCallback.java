/*
 * Saves what the signing pad returns for one row. It writes the signature image, the
 * Base64-encoded hashes, the signature data and the certificate to Signatures items 2 to 6. A
 * positive row key updates that record; otherwise the fields go to firstRecord with item 0 set to
 * the thread's first certificates element. Last, it clears the owning thread's signing flag, which
 * releases that thread's wait loop.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.signature.SignatureResult;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Signatures;

import java.awt.Point;
import java.util.Base64;
import java.util.Vector;

class SignatureCallback extends PointHandler
{
    final DocumentSigningThread owner;
    final Vector row;

    SignatureCallback(DocumentSigningThread owner, Vector row)
    {
        this.owner = owner;

        this.row = row;
    }

    @Override
    public void handle(Object data, Point point)
    {
        // Null data skips saving but still clears signing, so the waiting thread moves on to the
        // next row.
        if (data != null)
        {
            try
            {
                SignatureResult result = (SignatureResult)data;

                Vector fields = new Vector();

                fields.add(Signatures.getInstance().getItem(2));
                fields.add(Signatures.getInstance().getItem(3));
                fields.add(Signatures.getInstance().getItem(4));
                fields.add(Signatures.getInstance().getItem(5));
                fields.add(Signatures.getInstance().getItem(6));

                Vector values = new Vector();

                // The five values match the five fields above by position. Both hashes and the
                // certificate's encoded bytes are stored as Base64 text.
                values.add(ImageResizer.createImageRecord(DatabaseSession.getInstance(), result.image));
                values.add(new TextValue(Base64.getEncoder().encodeToString(result.signatureHash)));
                values.add(new TextValue(Base64.getEncoder().encodeToString(result.signedHash)));
                values.add(new TextValue(result.signatureData));
                values.add(new TextValue(Base64.getEncoder().encodeToString(result.signingCertificate.getEncoded())));

                // The row's first value is the key checked here; a key above zero goes to
                // updateLinks for that key.
                if ((Long)((Value)row.firstElement()).getValue() > 0L)
                {
                    DatabaseSession.getInstance().updateLinks(Signatures.getInstance(), (LongValue)row.firstElement(), fields, values);
                }
                else
                {
                    fields.add(Signatures.getInstance().getItem(0));

                    values.add((Value)owner.certificates.firstElement());

                    DatabaseSession.getInstance().firstRecord(Signatures.getInstance(), fields, values, false);
                }
            }
            catch (Exception e)
            {
                // Any Exception is only printed. signing is still cleared below, so a failed save
                // does not stall the signing thread.
                e.printStackTrace();
            }
        }

        owner.signing = false;
    }

}
