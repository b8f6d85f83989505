/*
 * Builds an HTML e-mail template editor for the record identified by source, loads its stored HTML
 * and subject, and saves them back. The constructor reads the record's section, stored HTML file
 * name and subject, chooses an editor, and calls loadDraft. The reload button repeats loadDraft
 * and the save button runs prepareEmail. Saving stores local images and the HTML through
 * FileStorage, writes the new file name and subject to the record, and only then deletes the files
 * the previous version used. htmlFileName and subject carry the stored state between these
 * operations.
 */
package com.taltetec.G4100.mail;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableCatalog;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HtmlEditor;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RichTextEditor;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.TinyMceEditor;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EmailEditorPanel implements CloseGuard {

    /**
     * Key of the e-mail record; used to query it and to update it on save.
     */
    LongValue source;
    HtmlEditor editor;
    TextFieldPanel subjectField;
    WatermarkedPanel root;
    /**
     * Stays null when the record query returns null, which keeps loadDraft away from the editor
     * and subject field that were never built.
     */
    String htmlFileName = null;
    String subject = null;

    public EmailEditorPanel(LongValue source) {
        this.source = source;
        ToolBarPanel tools = new ToolBarPanel(0);
        ImageButton source1 = new ImageButton("recargar.png", ThemeManager.largeSpacing);
        source1.addActionListener3(event -> loadDraft());
        ImageButton source2 = new ImageButton("guardar.png", ThemeManager.largeSpacing);
        source2.addActionListener3(event -> prepareEmail());
        tools.addChild(source1);
        tools.addChild(source2);
        this.root = new WatermarkedPanel();
        this.root.setLayout2(new BorderLayout());
        this.root.addChild(tools, BorderLayout.NORTH);
        Vector keys = new Vector();
        keys.add(new FilterCondition(EmailModels.getInstance().getField(3)));
        keys.add(new FilterCondition(EmailModels.getInstance().getField(2)));
        keys.add(new FilterCondition(EmailModels.getInstance().getField(1)));
        // The values follow the order of keys: element 0 is a ReferenceValue whose key locates the
        // Section, element 1 the HTML file name (field 2) and element 2 the subject (field 1).
        Vector values = DatabaseSession.getInstance().queryByAgent(EmailModels.getInstance(), keys, source);
        if (values != null) {
            Section section = TableCatalog.findRecord(((ReferenceValue) values.firstElement()).getKey(), DatabaseSession.getInstance());
            // A configured value of 2 picks RichTextEditor; any other value gives TinyMceEditor.
            if (((Long) ValueCache.getByName("envio_email_editor_html").getValue()).intValue() == 2) {
                this.editor = new RichTextEditor(section);
            } else {
                this.editor = new TinyMceEditor(section);
            }
            this.subjectField = new TextFieldPanel(200);
            // The picker lists the section's fields for the placeholder button below.
            PickerField dictionary = new PickerField(section, false, false, false);
            ToolBarPanel tb = new ToolBarPanel(0);
            ImageButton image = new ImageButton("comodin.png", ThemeManager.mediumSpacing);
            image.setTooltip(Messages.get("variable"));
            // Inserts the chosen field as a {{placeholder}} at the caret
            image.addActionListener3(event -> {
                if (Dialogs.confirmMessageIn(dictionary.getContainer(), Messages.get("variable")) == JOptionPane.YES_OPTION) {
                    this.subjectField.textField().replaceSelection("{{" + dictionary.getSelected().column.getName() + "}}");
                }
            });
            tb.addChild(image);
            WatermarkedPanel top = new WatermarkedPanel();
            top.setLayout2(new BorderLayout());
            top.addChild(tb, BorderLayout.NORTH);
            top.addChild(this.subjectField, BorderLayout.SOUTH);

            WatermarkedPanel center = new WatermarkedPanel();
            center.setLayout2(new BorderLayout());
            center.addChild(top, BorderLayout.NORTH);
            center.addChild((ComponentPanel) this.editor, BorderLayout.CENTER);
            this.root.addChild(center, BorderLayout.CENTER);
            this.htmlFileName = ((Value) values.elementAt(1)).asText();
            this.subject = ((Value) values.elementAt(2)).asText();
            // Needs editor and subjectField, so it is called only after both exist.
            loadDraft();
        }
    }

    private void loadDraft() {
        if (this.htmlFileName != null) {
            if (!(this.htmlFileName.isEmpty())) {
                // The stored name doubles as the file's key and, with .html added, its local name.
                File file = FileStorage.fetchFile(this.htmlFileName, this.htmlFileName + ".html");
                if (file != null) {
                    String text = FileDialogs.readTextDefault(file);
                    if (text != null) {
                        // Images pass through EmailComposer.embedImages before the HTML reaches
                        // the editor.
                        this.editor.setHtml(EmailComposer.embedImages(text, null));
                    }
                }
            }
            // Runs even when the file name is empty or the file is missing or unreadable, so the
            // subject is restored whenever a record was found.
            this.subjectField.setText7(this.subject);
        }
    }

    private void prepareEmail() {
        // Without a record there is no editor, so nothing can be saved.
        if (this.editor == null) {
            return;
        }
        // Collect the previously stored HTML and the einube images it referenced, to delete once
        // the new version is stored
        Vector<String> obsolete = new Vector<String>();
        if ((this.htmlFileName != null) && (!(this.htmlFileName.isEmpty()))) {
            File file = FileStorage.fetchFile(this.htmlFileName, this.htmlFileName + ".html");
            if (file != null) {
                String text = FileDialogs.readTextDefault(file);
                if (text != null) {
                    try {
                        DOMParser parser = new DOMParser();
                        parser.parse(new InputSource(new StringReader(text)));
                        NodeList images = parser.getDocument().getElementsByTagName("img");
                        // Only the last src attribute of each img is kept; for an einube URI its
                        // authority is the stored image name written by the rewrite below.
                        for (int i = 0; i < images.getLength(); i++) {
                            NamedNodeMap atts = images.item(i).getAttributes();
                            String source2 = null;
                            Node target = null;
                            for (int j = 0; j < atts.getLength(); j++) {
                                Node att = atts.item(j);
                                if (att.getNodeName().equals("src")) {
                                    source2 = att.getNodeValue();
                                    target = att;
                                }
                            }
                            if ((source2 != null) && (target != null)) {
                                // Backslashes become slashes so Windows-style paths parse as URIs.
                                URI uri = new URI(source2.replace("\\", "/"));
                                if (uri.getScheme() != null) {
                                    if (uri.getScheme().equals("einube")) {
                                        String z = uri.getAuthority();
                                        obsolete.add(z);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even if parsing failed above, so the old HTML file is queued for removal
                    // in either case.
                    obsolete.add(this.htmlFileName);
                }
            }
        }
        this.editor.setHtml(EmailComposer.embedImages(this.editor.getHtml(), null));
        try {
            String z = this.editor.getHtml();
            // The lowercase copy allows case-insensitive search for tags and attributes while
            // substrings are cut from z; it is recomputed after each rewrite so that positions in
            // both keep matching.
            String source2 = z.toLowerCase();
            // Store local image files and point their src at einube:// references
            for (int i = source2.indexOf("<img"); i > -1; i = source2.indexOf("<img", i + 4)) {
                int j = source2.indexOf(">", i);
                int f = source2.indexOf(" src=", i);
                // The attribute counts only when it starts inside this tag, before the tag's
                // closing '>'.
                if (f > -1 && f < j) {
                    int spos = f + 5;
                    // spos points at the opening quote, and the value ends at the next occurrence
                    // of that same character. Example: in <img src="a.png">, f is 4, spos is 9 on
                    // the quote, epos is 15, and src is a.png.
                    int epos = z.indexOf(z.charAt(spos), spos + 1);
                    String src = z.substring(spos + 1, epos);
                    URI uri = new URI(src.replace("\\", "/"));
                    File file = null;
                    try {
                        // Only sources that resolve to an existing local file are stored; anything
                        // else, including a URI whose path cannot make a File, is left as it is.
                        file = new File(uri.getPath());
                        if (!(file.exists())) {
                            file = null;
                        }
                    } catch (Exception e) { }
                    if (file != null) {
                        String relativeName = FileStorage.readFileText(file);
                        z = z.substring(0, spos + 1) + "einube://" + relativeName + z.substring(epos);
                        source2 = z.toLowerCase();
                    }
                }
            }
            TextValue source0 = new TextValue(z);
            // The finished HTML goes to a temporary .html file, which FileStorage then stores; the
            // name it returns becomes the new htmlFileName.
            File tmp = FileDialogs.createTempExportable("email_", ".html", source0);
            this.htmlFileName = FileStorage.readFileText(tmp);
            Vector fields = new Vector();
            fields.add(EmailModels.getInstance().getField(2));
            fields.add(EmailModels.getInstance().getField(1));
            Vector values = new Vector();
            values.add(new TextValue(this.htmlFileName));
            values.add(new TextValue(this.subjectField.getText5()));
            // Field 2 gets the HTML file name and field 1 the subject, matching the order read in
            // the constructor.
            DatabaseSession.getInstance().updateLinks(EmailModels.getInstance(), this.source, fields, values);
            // Old files are deleted only after the record points at the new HTML, so a failure
            // above leaves the previous version's files in place.
            for (String name : obsolete) {
                FileStorage.deleteFile(name);
            }
            Dialogs.showInfo(Messages.get("completadoConExito"));
        } catch (Exception e) {
            // Any failure is printed and shown in an error dialog, and the obsolete files are then
            // kept.
            e.printStackTrace();
            Dialogs.showError(String.valueOf(e));
        }
    }

    public WatermarkedPanel getRoot() {
        return this.root;
    }

    @Override
    public boolean permitirCerrar(boolean muted) {
        // Closing is never blocked, even with unsaved edits.
        return true;
    }
}
