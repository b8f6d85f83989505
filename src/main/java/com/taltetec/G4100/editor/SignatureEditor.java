/*
 * Adds a signature button to a line editor's list view. Its popup offers to verify or to replay
 * the signature of the first selected line. Verification reads the stored file reference, hashes,
 * signature data and certificate, then passes them with the fetched file to SignPadHelper. Replay
 * decrypts the stored biometric data with SigningKeys' private key and animates it in a new
 * desktop frame, where SignaturePlayListener replays it on each click. Errors in either action are
 * printed and otherwise ignored.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.signature.SignPadHelper;
import com.taltetec.G4100.signature.SignatureResult;
import com.taltetec.G4100.signature.SigningKeys;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Signatures;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import de.signotec.STPad.api.SigPadApi;
import de.signotec.STPad.control.SignatureJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;

public class SignatureEditor extends ListEditor {

    public SignatureEditor(ContextMenu p, Section sp, Field r,
                           ActionListener a) {
        // Wraps a plain field in a FilterCondition and delegates to the other constructor.
        this(p, sp, new FilterCondition(r), a);
    }

    public SignatureEditor(ContextMenu p, Section sp, FilterCondition r,
                           ActionListener a) {
        super(p, sp, r, a);

        ImageButton signatureButton =
                new ImageButton("comodin.png", ThemeManager.mediumSpacing);
        signatureButton.setText(Messages.get("firma"));
        // A new popup is built on each press and shown next to the button.
        signatureButton.addActionListener(paramEvent -> {
            PopupMenuPanel verificacion = new PopupMenuPanel();
            verificacion.addChild(new ActionMenuItem(null,
                    Messages.format("verificar1",
                            new String[]{Messages.get("firma")}), action -> saveSignatureFile()));
            verificacion.addChild(new ActionMenuItem(null,
                    Messages.format("mostrar1",
                            new String[]{Messages.get("firma")}), action -> showSignature()));

            verificacion.showAt(signatureButton, 10, 10);
        });
        listView.listView.addChild(signatureButton);
    }

    private void saveSignatureFile() {
        // Only the first selected id is used; an empty selection does nothing.
        Vector v = model.getSelectedIds();
        if (v.size() > 0)
            try {
                // The order of these columns fixes the indexes read below. Columns 0 and 5 come
                // through the Signatures list field and locate the file. Columns 1 and 2 are
                // Base64 hashes, 3 is the signature data and 4 is a Base64 X.509 certificate.
                Vector mylist1 = new Vector();
                FilterList lista2 = new FilterList((ListField) Signatures.getInstance().getItem(0), Boolean.TRUE);
                mylist1.add(new FilterCondition(DocumentEntity.getInstance().getItem(10),
                        lista2));
                mylist1.add(new FilterCondition(Signatures.getInstance().getItem(3)));
                mylist1.add(new FilterCondition(Signatures.getInstance().getItem(4)));
                mylist1.add(new FilterCondition(Signatures.getInstance().getItem(5)));
                mylist1.add(new FilterCondition(Signatures.getInstance().getItem(6)));
                mylist1.add(new FilterCondition(DocumentEntity.getInstance().getItem(11), lista2));
                Vector rdatos = DatabaseSession.getInstance()
                        .queryByAgent(ticket, mylist1, (LongValue) v.firstElement());
                File archivo = FileStorage.fetchFile(((Value) rdatos.elementAt(0)).asText(),
                        ((Value) rdatos.elementAt(5)).asText());
                SignatureResult firma = new SignatureResult();

                firma.signatureHash =
                        java.util.Base64.getDecoder().decode(((Value) rdatos.elementAt(1)).asText());
                firma.signedHash =
                        java.util.Base64.getDecoder().decode(((Value) rdatos.elementAt(2)).asText());
                firma.signatureData = ((Value) rdatos.elementAt(3)).asText();
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // A certificate that fails to parse is only printed, so verification still runs
                // with signingCertificate unset.
                try {
                    firma.signingCertificate =
                            (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.getDecoder()
                                    .decode(((Value) rdatos.elementAt(4)).asText())));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                SignPadHelper.verifySignature(archivo, firma);
            } catch (Exception e) {
                // Failures in the query, the file fetch or Base64 decoding end up here and are
                // only printed.
                e.printStackTrace();
            }
    }

    private void showSignature() {
        Vector v = model.getSelectedIds();
        if (v.size() > 0)
            try {
                // Only Signatures item 5, the data decrypted below, is fetched, keyed by the
                // selected id.
                Vector campos = new Vector();
                campos.add(new FilterCondition(Signatures.getInstance().getItem(5)));
                Vector rdatos = DatabaseSession.getInstance()
                        .queryByAgent(Signatures.getInstance(), campos, (LongValue) v.firstElement());

                SignatureJPanel firma = new SignatureJPanel();
                firma.setPenColor(Color.BLUE);
                WatermarkedPanel fondo = new WatermarkedPanel();
                fondo.setLayout(new BorderLayout());
                fondo.getPanel().add(firma, BorderLayout.CENTER);
                // The listener keeps the fetched row so that a click on the background replays the
                // signature.
                fondo.addMouseListener(new SignaturePlayListener(this, firma, rdatos));
                MainDesktopFrame.createFrame(fondo, Messages.get("firma"), null);

                // The first animation starts after the frame is created. The data is decrypted
                // with SigningKeys' private key, and only its biometric part is drawn.
                firma.animateSignature(SigPadApi.decryptSignatureData(((Value) rdatos.firstElement()).asText(),
                        SigningKeys.getPrivateKey()).getBiometric());

            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
