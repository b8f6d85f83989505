/*
 * Builds a record panel for records backed by stored HTML files. It replaces the inherited toolbar
 * with a single edit button and adds row panels for the first, fourth and fifth source items.
 * Deletion is overridden: after a page-size check it either deletes a multi-selection on a worker
 * thread behind a progress dialog, or handles one record by restoring it when already deleted or
 * removing it after confirmation. Before a record is removed, its HTML file and the images that
 * file references are deleted from file storage.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.TextFieldRow;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.Vector;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RecordEditorPanel extends ContextMenu {

    public RecordEditorPanel(AttachmentBaseTable table) {
        super(table);
        ImageButton editButton = new ImageButton("gestor-formatos.png", ThemeManager.largeSpacing);
        editButton.setTooltip(Messages.get("editar"));
        editButton.addActionListener3(e -> {
            // The button does nothing outside mode 1; there the first element of selection is the
            // record key passed to the editor.
            if (mode != 1) {
                return;
            }
            MenuActions.showEmailTemplateEditor((LongValue) selection.elementAt(0));
        });
        // Clearing first drops every inherited control, so the edit button is the only one;
        // updateUI refreshes the controls container so the change shows at once.
        getPanelLayout().clear();
        getPanelLayout().add(editButton);
        getPanelLayout().getControls().updateUI();
    }

    @Override
    protected void collectRowValues(Vector rows, Vector aux0, Vector aux1, Vector aux2) {
        if (!source.getItem(0).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));
        }
        if (!source.getItem(3).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(3))));
        }
        if (!source.getItem(4).isEmpty()) {
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(4))));
        }
    }

    @Override
    public void deleteSelected() {
        // Any page size below 4 blocks both deletion paths: a size of 3, for example, plays the
        // error sound, shows the error with its help reference and returns.
        if (source.getPageSize() < 4) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }

        // Mode 3 works on the multi-selection held in selection2; an empty selection ends the
        // call.
        if (mode == 3) {
            Vector items = selection2.getSelectedItems();
            if (items.size() == 0) {
                return;
            }
            if (confirmDelete(items)) {
                ProgressDialog progress = new ProgressDialog(Messages.get("borrar"), false, true);
                progress.setProgress(items.size());
                progress.showDialog();
                // File cleanup runs off the calling thread. The progress is reset after each
                // record, and the loop stops early when the user cancels, which leaves the files
                // of the remaining records in place.
                new Thread(() -> {
                    for (int i = 0; i < items.size(); i++) {
                        saveFavorite((LongValue) items.elementAt(i));
                        progress.reset();
                        if (progress.isCancelled()) {
                            break;
                        }
                    }

                    // After the loop the whole items vector is passed to queryFlag with false, and
                    // its result is what onItemsRemoved receives before the dialog closes and edit
                    // mode is restored.
                    progress.setProgress(0);
                    onItemsRemoved(DatabaseSession.getInstance().queryFlag(source, items, false));
                    progress.close();
                    setEditMode(true);
                }).start();
            }
        } else if (mode == 1) {
            // Mode 1 acts on the single record whose key is the first element of selection; a null
            // selection ends the call.
            if (selection == null) {
                return;
            }
            // A record already marked deleted is offered for recovery instead: answer 0 from the
            // confirmation re-attaches it to the section and reopens it.
            if (deleted) {
                if (Dialogs.confirmMessage(Messages.get("deseasRecuperarLaFichaSeleccionada")) == 0) {
                    DatabaseSession.getInstance().attachAgent((Section) source, (LongValue) selection.elementAt(0));
                    openRecord((LongValue) selection.elementAt(0));
                }
            } else {
                // The single key is wrapped in a vector so that confirmDelete takes the same input
                // as the multi-record path.
                Vector items = new Vector();
                items.add((LongValue) selection.elementAt(0));
                if (confirmDelete(items)) {
                    saveFavorite((LongValue) items.elementAt(0));
                    // The files are removed before isLinked is checked; only a true result updates
                    // the list, resets mode to 0 and calls cancel2.
                    if (DatabaseSession.getInstance().isLinked(source, (LongValue) items.elementAt(0))) {
                        onItemsRemoved(items);
                        mode = 0;
                        cancel2();
                    }
                }
            }
        }
    }

    // Removes the stored HTML file of the record and the "einube" images it references.
    private void saveFavorite(LongValue agent) {
        // Asks EmailModels for field 2 of the given agent. The text of the first returned value
        // names the stored file, which is fetched under that name plus .html.
        Vector fields = new Vector();
        fields.add(new FilterCondition(EmailModels.getInstance().getField(2)));
        Vector result = DatabaseSession.getInstance().queryByAgent(EmailModels.getInstance(), fields, agent);
        if (result != null) {
            String file = ((Value) result.elementAt(0)).asText();
            File fileHTML = FileStorage.fetchFile(file, file + ".html");
            if (fileHTML != null) {
                String html = FileDialogs.readTextDefault(fileHTML);
                if (html != null) {
                    try {
                        // The HTML is parsed into a DOM so every img element can be visited; each
                        // element's attributes are scanned for src, and the last matching
                        // attribute wins.
                        DOMParser parser = new DOMParser();
                        parser.parse(new InputSource(new StringReader(html)));
                        NodeList nodes = parser.getDocument().getElementsByTagName("img");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            NamedNodeMap map = nodes.item(i).getAttributes();
                            String value = null;
                            Node node = null;
                            for (int j = 0; j < map.getLength(); j++) {
                                Node n = map.item(j);
                                if (n.getNodeName().equals("src")) {
                                    value = n.getNodeValue();
                                    node = n;
                                }
                            }
                            if ((value != null) && (node != null)) {
                                URI uri = new URI(value.replace("\\", "/"));
                                if ((uri.getScheme() != null) && uri.getScheme().equals("einube")) {
                                    FileStorage.deleteFile(uri.getAuthority());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse or URI error is printed and ends the image scan, but control
                        // still reaches the deletion of the HTML file below.
                        e.printStackTrace();
                    }
                    // The HTML file is deleted only when it was both fetched and read; a null from
                    // readTextDefault leaves it in storage.
                    FileStorage.deleteFile(file);
                }
            }
        }
    }
}
