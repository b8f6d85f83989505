/*
 * Turns composer events into messages for the owner's current incident. An Integer 0 cancels
 * through the host. A CalculationResult pair of attachment and text becomes one of four things: an
 * image or a file posted as JSON to the contacts service, a code that must pass a checksum and
 * match the incident, or plain text. Codes and plain text are stored as IncidentContactTable rows.
 * Message bodies join a prefixed attachment and the optional text with "@@". After a message is
 * sent or stored, the owner's current line is passed to canMove.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.a.contacts.ContactsPanel;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.tables.IncidentContactTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.views.ContextMenu;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.json.JSONObject;

class MessageSendHandler extends PointHandler {
    final ContextMenu host;
    final MessageComposerPanel owner;
    
    MessageSendHandler(MessageComposerPanel owner, ContextMenu host) {
        this.owner = owner;
        this.host = host;
    }
    
    @Override
    public void handle(Object value, Point point) {
        // Without a current incident every event is ignored.
        if (owner.currentLine != null) {
            if (value instanceof Integer) {
                // Only 0 is acted on; other Integers fall through and are ignored because they are
                // not CalculationResults.
                switch((Integer) value) {
                case 0:
                    this.host.cancel2();
                    return;
                }
            }

            if (value instanceof CalculationResult) {
                Object attachment = ((CalculationResult) value).getFirst();
                String text = ((String) ((CalculationResult) value).getSecond()).trim();
                // Typed attachments take this branch. A String attachment, or a null attachment
                // with text, goes to the plain-text branch below. A null attachment with empty
                // text enters here but matches none of the types, so nothing is sent.
                if (!(attachment instanceof String) && (attachment != null || text.isEmpty())) {
                    if (attachment instanceof ImageValue) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();

                        try {
                            // The image is encoded as webp into memory for Base64 transport.
                            ImageIO.write(((ImageValue) attachment).toBufferedImage(), "webp", stream);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The JSON carries the incident id, the value of
                        // Aplicacion.connectionState under "agente", and the message body under
                        // "texto".
                        JSONObject json = new JSONObject();
                        json.put("id", owner.currentLine.getValue5());
                        json.put("agente", Aplicacion.connectionState.getValue5());
                        // For example, an image with the text "hello" gives "##img##" + Base64 +
                        // "@@hello".
                        String message = "##img##" + Base64.getEncoder().encodeToString(stream.toByteArray());
                        if (!text.isEmpty()) {
                            message = message + "@@" + text;
                        }

                        json.put("texto", message);
                        // Image and file messages are posted over HTTP with postSigned instead of
                        // being inserted through DatabaseSession.
                        HttpConnector.postSigned(ContactsPanel.service() + "/agregarMensaje.php", json);
                        this.owner.canMove(this.owner.currentLine);
                    } else if (attachment instanceof File) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("id", this.owner.currentLine.getValue5());
                            json.put("agente", Aplicacion.connectionState.getValue5());
                            // The whole file is read and Base64-encoded after "##fic##", its name
                            // and "##". A read failure is caught below, so nothing is posted and
                            // the owner is not refreshed.
                            String message = "##fic##" + ((File) attachment).getName() + "##" + Base64.getEncoder().encodeToString(Files.readAllBytes(((File) attachment).toPath()));
                            if (!text.isEmpty()) {
                                message = message + "@@" + text;
                            }

                            json.put("texto", message);
                            HttpConnector.postSigned(ContactsPanel.service() + "/agregarMensaje.php", json);
                            this.owner.canMove(this.owner.currentLine);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (attachment instanceof TextValue) {
                        try {
                            String code = ((TextValue) attachment).asText();
                            // The last two characters are a check code for the rest
                            String body = code.substring(0, code.length() - 2);
                            String checkCode = code.substring(code.length() - 2);
                            if (CodeGenerator.checksum(body).equals(checkCode)) {
                                // The number is taken from index 1 of the body up to the first
                                // "F"; a body of "X123F9" gives 123.
                                long codeNumber = Long.parseLong(body.substring(1, body.indexOf("F")));
                                Vector fields = new Vector();
                                fields.add(new FilterCondition(IncidentModule.getInstance().getItem(25)));
                                // The number must equal the key held in the incident's item 25; if
                                // that lookup fails, the expected number stays 0.
                                Vector result = DatabaseSession.getInstance().queryByAgent(IncidentModule.getInstance(), fields, this.owner.currentLine);
                                long expectedNumber = 0L;

                                try {
                                    expectedNumber = ((ReferenceValue) result.firstElement()).getKeyValue().longValue();
                                } catch (Exception e) {
                                }

                                if (codeNumber == expectedNumber) {
                                    Vector columns = new Vector();
                                    columns.add(IncidentContactTable.getInstance().getItem(0));
                                    columns.add(IncidentContactTable.getInstance().getItem(1));
                                    columns.add(IncidentContactTable.getInstance().getItem(2));
                                    columns.add(IncidentContactTable.getInstance().getItem(3));
                                    Vector values = new Vector();
                                    values.add(this.owner.currentLine);
                                    // The row holds the incident, a timestamp from the owner's
                                    // dateFormat, the current connection state and the body.
                                    values.add(new TextValue(this.owner.dateFormat.format(new Date())));
                                    values.add(Aplicacion.connectionState);
                                    String message = "##ciei##" + code;
                                    if (!text.isEmpty()) {
                                        message = message + "@@" + text;
                                    }

                                    values.add(new TextValue(message));
                                    DatabaseSession.getInstance().firstRecord(IncidentContactTable.getInstance(), columns, values, false);
                                    this.owner.canMove(this.owner.currentLine);
                                } else {
                                    Dialogs.showError(Messages.get("codigoNoValido"));
                                }
                            } else {
                                Dialogs.showError(Messages.get("codigoNoValido"));
                            }
                        } catch (Throwable e) {
                            Dialogs.showError(Messages.get("codigoNoValido"));
                        }
                    }
                } else {
                    // The attachment's string form comes first and "@@" plus the text is added
                    // when there is text: a null attachment with "hi" gives "@@hi", and an
                    // attachment "a" with no text gives "a".
                    String message = "";
                    if (attachment != null) {
                        message = message + attachment;
                    }

                    if (!text.isEmpty()) {
                        message = message + "@@" + text;
                    }

                    // Blank messages are not stored; the stored body is trimmed.
                    if (!message.trim().isEmpty()) {
                        Vector columns = new Vector();
                        columns.add(IncidentContactTable.getInstance().getItem(0));
                        columns.add(IncidentContactTable.getInstance().getItem(1));
                        columns.add(IncidentContactTable.getInstance().getItem(2));
                        columns.add(IncidentContactTable.getInstance().getItem(3));
                        Vector values = new Vector();
                        values.add(this.owner.currentLine);
                        values.add(new TextValue(this.owner.dateFormat.format(new Date())));
                        values.add(Aplicacion.connectionState);
                        values.add(new TextValue(message.trim()));
                        DatabaseSession.getInstance().firstRecord(IncidentContactTable.getInstance(), columns, values, false);
                        this.owner.canMove(this.owner.currentLine);
                    }
                }
            }
        }
    }
}
