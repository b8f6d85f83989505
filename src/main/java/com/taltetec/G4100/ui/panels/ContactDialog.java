/*
 * Implements a support chat view: the upper part of a split pane holds a header and the message
 * history, and the lower part holds an attachment preview, a text area and action buttons. Sending
 * passes the attachment content and the trimmed text to the PointHandler controller through
 * submit, and the close, finish and closing-prompt buttons pass numbered commands to its
 * handleCommand. showEntry rebuilds the history from an ArticleRecord on each call, turning
 * entries that start with a marker such as "##img##" or "##conf##" into buttons, labels and image
 * placeholders, then hands the placeholders to an ImageLoaderThread. agentMode, fixed at
 * construction, chooses the attachment options, the header fields, the closing prompt and which
 * side's messages get the pastel green tint. menuRoot is filled once in the constructor, and both
 * the configuration picker and the "##conf##" decoding in showEntry search it, so they see the
 * same codes.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.a.contacts.ContactsPanel;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.access.HttpConnector;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.a.contacts.AttachmentPreview;
import com.taltetec.G4100.search.ItemPicker;
import com.taltetec.G4100.tasks.ContactManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.IncidentSituations;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import jakarta.activation.MimetypesFileTypeMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

public class ContactDialog extends SplitPanel {
    /**
     * Grid of message panels; showEntry clears it and adds one panel per history entry, row by
     * row, followed by an optional closing panel and a filler row.
     */
    ChatWindow messageList;
    WatermarkedPanel mainPanel;
    WatermarkedPanel rootPanel;
    WatermarkedPanel headerPanel;
    /**
     * Receives submit calls for outgoing messages and handleCommand codes: 0 from the close
     * button, 1 and 2 from the closing prompt, 3 from the finish button.
     */
    PointHandler controller;
    public TextAreaPanel messageInput;
    ImageButton sendButton;
    ImageButton closeButton;
    ImageButton attachButton;
    ImageButton finishButton;
    public ScrollPanel scrollView;
    /**
     * Set once in the constructor; it decides the popup options, the header contents, the closing
     * prompt and the bubble colours.
     */
    boolean agentMode;
    /**
     * Holds the pending attachment; send and confirmDiscard read it with getContent and treat null
     * as no attachment.
     */
    public AttachmentPreview attachments;
    /**
     * Root with code 0 for the configuration tree; its children are added in the constructor and
     * found again by MenuItem.findByCode when a "##conf##" entry is shown.
     */
    MenuItem menuRoot = new MenuItem(0, Messages.get("configuracion"), null, null, null, null, null);

    public ContactDialog(boolean agentMode, PointHandler controller) {
        super(0);
        // Escape runs ConfirmAction; the key string serves both as the input map binding and as
        // the action map key, which is how the two maps are linked.
        ConfirmAction escapeAction = new ConfirmAction(this, controller);
        String escapeKey = "ESCAPE";
        KeyStroke escapeStroke = KeyStroke.getKeyStroke(escapeKey);
        // Input map condition 1 is JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape fires
        // while focus is anywhere inside the split pane, including the text area.
        this.splitPane().getInputMap(1).put(escapeStroke, escapeKey);
        this.splitPane().getActionMap().put(escapeKey, escapeAction);
        this.controller = controller;
        this.agentMode = agentMode;
        this.attachments = new AttachmentPreview(this);
        this.messageList = new ChatWindow();
        this.scrollView = new ScrollPanel(this.messageList);
        this.messageList.setLayout2(new GridBagLayout());
        this.messageInput = new TextAreaPanel();
        this.messageInput.addKeyListener6(new CtrlEnterKeyListener(this));
        this.sendButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
        this.sendButton.setTooltip(Messages.get("enviar"));
        this.sendButton.addActionListener3(e -> this.send());
        this.closeButton = new ImageButton("cerrar.png", ThemeManager.largeSpacing);
        this.closeButton.setTooltip(Messages.get("cerrar"));
        // Close goes ahead only when confirmDiscard returns true, that is when nothing was pending
        // or the pending message was just sent; clearing again here is harmless because
        // confirmDiscard may already have cleared both.
        this.closeButton.addActionListener3(e -> {
            if (this.confirmDiscard()) {
                controller.handleCommand(0, null);
                this.messageInput.clear();
                this.attachments.clear();
            }
        });
        this.attachButton = new ImageButton("gestion-documental.png", ThemeManager.largeSpacing);
        this.attachButton.setTooltip(Messages.get("adjuntar"));
        this.attachButton.addActionListener3(e -> {
            // The popup is built anew on each click, so its options follow agentMode and the
            // current menuRoot.
            PopupMenuPanel popup = new PopupMenuPanel();
            if(agentMode) {
                // Agent-only options: attach the contact capture after a preview, or attach
                // Aplicacion.configFile after a confirmation.
                popup.addChild(new ActionMenuItem(null, Messages.get("incluirCaptura"), actionEvent -> this.includeCapture()));
                popup.addChild(new ActionMenuItem(null,
                        Messages.format("enviar1", new String[]{Messages.get("consola")}),
                        (actionEvent) -> {
                            // Dialogs.confirmMessage returning 0 is taken as acceptance; any other
                            // result leaves the attachment unchanged.
                            if(Dialogs.confirmMessage(Messages.format("enviar1", new String[]{Messages.get("consola")})) == 0) {
                                this.attachments.setContent(Aplicacion.configFile);
                            }
                        }));
            }
            popup.addChild(new ActionMenuItem(null, Messages.get("fichero"), (actionEvent) -> {
                // A null result from the file picker ends the action with nothing attached.
                File selectedFile = FileDialogs.pickOpenFileAt(0);
                if(selectedFile == null) {
                    return;
                }

                // attachments are limited to 5 MB
                if(selectedFile.length() > 5242880L) {
                    // 5242880 bytes is 5 × 1024 × 1024, so a file of exactly 5242880 bytes passes
                    // and one byte more shows the error.
                    Dialogs.showError(Messages.format("tamanoMaximo1", new String[]{"5MB"}));
                } else if(new MimetypesFileTypeMap().getContentType(selectedFile).split("/")[0].equals("image")) {
                    this.attachments.setContent(FileDialogs.parseDocument(selectedFile));
                } else {
                    this.attachments.setContent(selectedFile);
                }
            }));
            // Options for the non-agent side; each stores content that showEntry later decodes,
            // and the menu, configuration and help ones build the marker strings themselves.
            if(!agentMode) {
                popup.addChild(new ActionMenuItem(null, "CIEI", (actionEvent) -> {
                    TranslatableTextField referenceField = new TranslatableTextField(50);
                    // The text is stored only when the dialog returns 0; it is stored exactly as
                    // typed, with no marker prefix added here.
                    if(Dialogs.confirmMessageIn(referenceField.getInput(), "CIEI") == 0) {
                        this.attachments.setContent(referenceField.getValue2());
                    }

                }));
                popup.addChild(new ActionMenuItem(null, Messages.get("menu"), (actionEvent) -> {
                    ReferenceValue picked = ItemPicker.pick(MenuBuilder.mainMenuPlus(), Messages.get("menu"));
                    if(picked != null) {
                        // The marker carries the picked item's id, so an item with id 42 is stored
                        // as "##menu##42", which showEntry parses back to 42 and looks up in
                        // MenuBuilder.mainMenuPlus().
                        this.attachments.setContent("##menu##" + picked.getKey().getId());
                    }

                }));
                popup.addChild(new ActionMenuItem(null, Messages.get("configuracion"), (actionEvent) -> {
                    // Picks from menuRoot, so the chosen id is one of the SettingsGroup ids added
                    // in the constructor and findByCode on menuRoot can find it again.
                    ReferenceValue picked = ItemPicker.pick(this.menuRoot, Messages.get("menu"));
                    if(picked != null) {
                        this.attachments.setContent("##conf##" + picked.getKey().getId());
                    }

                }));
                popup.addChild(new ActionMenuItem(null, Messages.get("ayuda"), (actionEvent) -> {
                    IntegerField topicField = new IntegerField(9);
                    if(Dialogs.confirmMessageIn(topicField.getInput(), Messages.get("ayuda")) == 0) {
                        // The number's text follows the marker, so topic 12 is stored as
                        // "##ayud##12"; showEntry turns it back into the int 12 with
                        // Integer.parseInt.
                        this.attachments.setContent("##ayud##" + topicField.readNumber().getText());
                    }

                }));
            }

            // The popup opens 10 pixels right and down from the attach button's origin.
            popup.showAt(this.attachButton, 10, 10);
        });
        this.mainPanel = new WatermarkedPanel();
        this.mainPanel.setLayout2(new GridBagLayout());
        // Column 0 holds the attachment preview and column 1 the text area, each spanning rows 0
        // to 2; only the text area has weightx 1.0, so it takes the extra width, while column 2
        // stacks the buttons.
        this.mainPanel.addChild(this.attachments.getPanel(), new GridBagConstraints(0, 0, 1, 3, 0.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        this.mainPanel.addChild(this.messageInput, new GridBagConstraints(1, 0, 1, 3, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, ThemeManager.smallInsets, 0, 0));
        // The finish button occupies row 0 of column 2 only in agent mode; otherwise that cell
        // stays empty and attach and send keep rows 1 and 2.
        if(agentMode) {
            this.finishButton = new ImageButton("finalizarIncidencia.png", ThemeManager.largeSpacing);
            this.finishButton.setTooltip(Messages.format("finalizar1", new String[]{Messages.get("contacto")}));
            this.finishButton.addActionListener3((e) -> {
                // Command 3 is sent straight away, with no check for unsent text.
                controller.handleCommand(3, null);
            });
            this.mainPanel.addChild(this.finishButton, new GridBagConstraints(2, 0, 1, 1, 0.0D, 1.0D, GridBagConstraints.SOUTH, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }

        this.mainPanel.addChild(this.attachButton, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.SOUTH, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        this.mainPanel.addChild(this.sendButton, new GridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.SOUTH, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // rootPanel puts the header at North and the scrollable history at Center; it becomes the
        // split pane's top and mainPanel its bottom.
        this.rootPanel = new WatermarkedPanel();
        this.rootPanel.setLayout2(new BorderLayout());
        this.headerPanel = new WatermarkedPanel();
        this.headerPanel.setLayout2(new GridBagLayout());
        this.headerPanel.getPanel().setBackground(ThemeManager.tabBackgroundColor);
        this.headerPanel.setBorder2(new StyledTitledBorder(""));
        this.rootPanel.addChild(this.headerPanel, "North");
        this.rootPanel.addChild(this.scrollView, "Center");
        this.setTopComponent2(this.rootPanel);
        this.setBottomComponent2(this.mainPanel);
        // A resize weight of 1.0 gives all extra height to the top component, so the input area
        // keeps its size when the window grows.
        this.splitPane().setResizeWeight(1.0D);

        // configuration entries that can be attached with "##conf##"
        for(SettingsGroup group : SettingsGroup.getAll()) {
            // Each group becomes a child with its id and name and an empty action; the item only
            // supplies a code and title, because showEntry opens the configuration through
            // MenuActions.showConfigurationFor rather than through the item's action.
            MenuItem item = new MenuItem(group.id, group.name, this.menuRoot, null, null, event -> {
            }, null);
            this.menuRoot.children.add(item);
        }

        // The five SettingsGroup lists are appended in order under the same root, so all their
        // entries appear in one flat list in the picker.
        for(SettingsGroup group : SettingsGroup.getTableItems()) {
            MenuItem item = new MenuItem(group.id, group.name, this.menuRoot, null, null, event -> {
            }, null);
            this.menuRoot.children.add(item);
        }

        for(SettingsGroup group : SettingsGroup.getDetailItems()) {
            MenuItem item = new MenuItem(group.id, group.name, this.menuRoot, null, null, event -> {
            }, null);
            this.menuRoot.children.add(item);
        }

        for(SettingsGroup group : SettingsGroup.getIndexItems()) {
            MenuItem item = new MenuItem(group.id, group.name, this.menuRoot, null, null, event -> {
            }, null);
            this.menuRoot.children.add(item);
        }

        for(SettingsGroup group : SettingsGroup.getLinkItems()) {
            MenuItem item = new MenuItem(group.id, group.name, this.menuRoot, null, null, event -> {
            }, null);
            this.menuRoot.children.add(item);
        }

    }

    /**
     * Point serves as an out-parameter: the controller's submit can write a status into result.x;
     * with x left at 0 the text and attachment are cleared, and with any other value they stay so
     * the user can send again.
     */
    public void send() {
        Point result = new Point(0, 0);
        // The text is trimmed before sending; the attachment may be null when none was chosen.
        this.controller.submit(new CalculationResult(this.attachments.getContent(), this.messageInput.getText4().trim()), result);
        if(result.x == 0) {
            this.messageInput.clear();
            this.attachments.clear();
        }

    }

    /**
     * Returns true when nothing is pending (blank text after trim and no attachment); otherwise it
     * asks, and choice 0 sends then clears and returns true, choice 1 clears without sending and
     * returns false, and any other choice keeps everything and returns false. Callers continue
     * only on true.
     */
    final boolean confirmDiscard() {
        if(!this.messageInput.getText4().trim().isEmpty() || this.attachments.getContent() != null) {
            int choice = Dialogs.confirmText(Messages.get("hayTextoSinEnviarDeseasEnviarloAhora"), Messages.get("confirmacion"));
            if(choice == 0 || choice == 1) {
                if(choice == 0) {
                    // A null Point is passed here, so no status is read back and the input is
                    // cleared below whatever the outcome.
                    this.controller.submit(new CalculationResult(this.attachments.getContent(), this.messageInput.getText4().trim()), null);
                }

                this.messageInput.clear();
                this.attachments.clear();
                return choice == 0;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the current contact's image at a width of 900, keeping its aspect ratio, and attaches
     * the contact object when the dialog returns 0.
     */
    public void includeCapture() {
        ImagePanel preview = new ImagePanel(ContactManager.getContact());
        // The division is done in double before the int cast, so a 1920×1080 image gets a height
        // of 900 / 1920 × 1080 = 506.25, cast to 506.
        preview.setImageSize(900, (int) (900.0 / ContactManager.getContact().image.getIconWidth() * ContactManager.getContact().image.getIconHeight()));
        if(Dialogs.confirmMessageIn(preview, Messages.get("incluirCaptura")) == 0) {
            this.attachments.setContent(ContactManager.getContact());
        }

    }

    /**
     * Rebuilds the header and the whole history from record on each call. The input area shows
     * only when record.details (the exit date) is empty and readOnly is false.
     */
    public void showEntry(ArticleRecord record, boolean readOnly) {
        // Both containers are emptied first, so each call replaces the previous history and header
        // instead of appending to them.
        this.messageList.removeAllChildren();
        this.headerPanel.removeAllChildren();
        // Visibility is read before it changes, so resetToPreferredSizes runs only when the input
        // area goes from hidden to shown and the divider returns to the layout's preferred
        // position.
        boolean wasVisible = this.mainPanel.isVisible2();
        this.mainPanel.setVisible2(record.details.isEmpty2() && !readOnly);
        if(!wasVisible && this.mainPanel.isVisible2()) {
            this.splitPane().resetToPreferredSizes();
        }

        // The header is filled only in agent mode; otherwise it keeps just its titled border.
        if(this.agentMode) {
            this.headerPanel.addChild(new HelpLabel(Messages.get("fechaEntrada") + ": " + record.summary.getText()), new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            this.headerPanel.addChild(new HelpLabel(Messages.get("contacto") + " [" + record.key + "]: " + record.text), new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            // The status row appears only for open records, those with empty details.
            if(record.details.isEmpty2()) {
                ImagePanel statusIcon;
                // Revision 5 shows a yellow dot, 6 a green one and any other value a red one;
                // revision 6 also triggers the closing prompt further down.
                switch((int)record.revision) {
                    case 5:
                        statusIcon = new ImagePanel(IconLoader.load("rbSeleccionado.png", ThemeManager.toolbarHeight, ThemeManager.toolbarHeight, false, Color.YELLOW));
                        break;
                    case 6:
                        statusIcon = new ImagePanel(IconLoader.load("rbSeleccionado.png", ThemeManager.toolbarHeight, ThemeManager.toolbarHeight, false, Color.GREEN));
                        break;
                    default:
                        statusIcon = new ImagePanel(IconLoader.load("rbSeleccionado.png", ThemeManager.toolbarHeight, ThemeManager.toolbarHeight, false, Color.RED));
                        break;
                }

                this.headerPanel.addChild(statusIcon, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                this.headerPanel.addChild(new HelpLabel(Messages.get("situacion") + ": " + IncidentSituations.getSituationName(record.revision)), new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            }

            // The close button spans header rows 0 to 2 in column 2; weightx 1.0 with EAST
            // anchoring pushes it to the right edge, 15 pixels in from the border.
            this.headerPanel.addChild(this.closeButton, new GridBagConstraints(2, 0, 1, 3, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 0, 0, 15), 0, 0));
        }

        // items holds ArticleAttribute entries; images collects the image placeholders created
        // below for the loader thread started at the end.
        Vector items = record.items;
        Vector images = new Vector<>();

        // The loop index doubles as the grid row, so entries appear in the same order as in
        // record.items.
        for(int row = 0; row < items.size(); ++row) {
            WatermarkedPanel entryPanel = new WatermarkedPanel();
            entryPanel.setLayout2(new GridBagLayout());
            ArticleAttribute entry = (ArticleAttribute)items.elementAt(row);
            // an id of 0 marks a message written on this side
            String header;
            // For the other side the header shows a fixed support label in agent mode or the
            // sender's escaped name otherwise; own messages get a right-aligned header without a
            // name. Every branch leaves the div and the bold tag open for the label text added
            // below.
            if(entry.input.getId().longValue() != 0L) {
                if(this.agentMode) {
                    header = "<div><b>" + Messages.get("soporte") + "&nbsp;&nbsp;&nbsp;";
                } else {
                    header = "<div><b>" + escapeHtml(entry.input.getText()) + "&nbsp;&nbsp;&nbsp;";
                }
            } else {
                header = "<div align='right'><b>";
            }

            // attachments are sent as a marker prefix, optionally followed by "@@" and a caption
            HtmlPane textPane;
            // Text without any of the six markers is shown as a plain message; a leading "@@" is
            // dropped, so "@@hello" shows as "hello".
            if(!entry.value.startsWith("##img##") && !entry.value.startsWith("##fic##") && !entry.value.startsWith("##ciei##") && !entry.value.startsWith("##menu##") && !entry.value.startsWith("##conf##") && !entry.value.startsWith("##ayud##")) {
                String messageText = entry.value;
                if(messageText.startsWith("@@")) {
                    messageText = messageText.substring(2);
                }

                // The text is escaped before TextUtils.linkify runs, so the tags linkify adds are
                // not escaped themselves.
                textPane = new HtmlPane(header + escapeHtml(entry.label.getText()) + "</b></div>" + "<div>" + TextUtils.linkify(escapeHtml(messageText)) + "</div>", true);
                // Plain messages get 15 pixels of bottom inset; attachment entries below use 0
                // there, since their caption and attachment rows add their own bottom inset.
                entryPanel.addChild(textPane, new GridBagConstraints(0, 0, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.scaleInsets(15, 15, 15, 15), 0, 0));
            } else {
                textPane = new HtmlPane(header + escapeHtml(entry.label.getText()) + "</b></div>", true);
                entryPanel.addChild(textPane, new GridBagConstraints(0, 0, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.scaleInsets(15, 15, 0, 15), 0, 0));
            }

            // This client property makes the HTML editor use the component's font and foreground
            // colour instead of the HTML defaults.
            textPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
            textPane.getEditor().setForeground(ThemeManager.foregroundColor);
            // Green is used when agentMode is true and the id is 0, or when agentMode is false and
            // the id is non-zero; the other two cases get the tab background. Each caption below
            // repeats the same test so it matches its entry.
            if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                textPane.getEditor().setBackground(ThemeManager.pastelGreen);
                entryPanel.getPanel().setBackground(ThemeManager.pastelGreen);
            } else {
                textPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                entryPanel.getPanel().setBackground(ThemeManager.tabBackgroundColor);
            }

            // "##img##" is 7 characters; anything after the first "@@" is the caption, shown in
            // row 1 above the image row.
            if(entry.value.startsWith("##img##")) {
                try {
                    String body = entry.value.substring(7);
                    String caption = "";
                    int captionIndex = body.indexOf("@@");
                    if(captionIndex > -1) {
                        caption = escapeHtml(body.substring(captionIndex + 2));
                    }

                    // A loading animation scaled to 200×200 stands in for the image; the
                    // placeholder is collected in images, and ImageLoaderThread receives it
                    // together with items.
                    ImageValue loadingImage = new ImageValue(new ImageIcon(IconLoader.class.getResource("/com/taltetec/G4100/datos/imagenes/iconos/cargando.gif")));
                    ImagePanel imagePanel = new ImagePanel(loadingImage, false);
                    imagePanel.setImageSize(ThemeManager.scale(200), ThemeManager.scale(200));
                    entryPanel.addChild(imagePanel, new GridBagConstraints(0, 2, 10, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                    if(!caption.isEmpty()) {
                        HtmlPane captionPane = new HtmlPane("<div>" + TextUtils.linkify(caption) + "</div>", true);
                        captionPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                        captionPane.getEditor().setForeground(ThemeManager.foregroundColor);
                        if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                            captionPane.getEditor().setBackground(ThemeManager.pastelGreen);
                        } else {
                            captionPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                        }

                        entryPanel.addChild(captionPane, new GridBagConstraints(0, 1, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                    }

                    images.add(imagePanel);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else if(entry.value.startsWith("##fic##")) {
                try {
                    String body = entry.value.substring(7);
                    String fileName = body.substring(0, body.indexOf("##"));
                    String caption = "";
                    int captionIndex = body.indexOf("@@");

                    String extension;
                    try {
                        // With no dot, lastIndexOf returns -1 and substring(-1) throws, so the
                        // catch keeps the whole name and uses an empty extension.
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    } catch (Exception noExtension) {
                        extension = "";
                    }

                    if(captionIndex > -1) {
                        caption = escapeHtml(body.substring(captionIndex + 2));
                    }

                    // Copies into variables that are never reassigned, as the lambda below
                    // requires, since fileName and extension are assigned more than once.
                    String baseName = fileName;
                    String fileExtension = extension;
                    ImageButton fileButton = new ImageButton("ficheros.png", ThemeManager.scale(60));
                    // The file is fetched only on click: the id between the first "##" and "@@"
                    // (or the end) is posted as {"id": ...} to verFichero.php under
                    // ContactsPanel.service(), the response is copied into a temp file named from
                    // the base name and extension, and the file is then opened.
                    fileButton.addActionListener3((e) -> {
                        String fileId;
                        if(captionIndex > -1) {
                            fileId = body.substring(body.indexOf("##") + 2, captionIndex);
                        } else {
                            fileId = body.substring(body.indexOf("##") + 2);
                        }

                        JSONObject request = new JSONObject();
                        request.put("id", fileId);
                        InputStream input = HttpConnector.postSignedStream(ContactsPanel.service() + "/verFichero.php", request);
                        File downloaded = FileDialogs.createTempFile(baseName, fileExtension);

                        try {
                            FileOutputStream output = new FileOutputStream(downloaded);
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];

                            int read;
                            while((read = input.read(buffer, 0, 1024)) != -1) {
                                output.write(buffer, 0, read);
                            }

                            // Both streams are closed before DeviceUtils.openFile, so the temp
                            // file is fully written when it is opened.
                            output.close();
                            input.close();
                            DeviceUtils.openFile(downloaded);
                        } catch (IOException ioException) {
                            ioException.printStackTrace();
                        }

                    });
                    // The button sits in column 0 of row 2 and the file label in column 1, which
                    // has weightx 1.0 and so takes the rest of the width.
                    entryPanel.addChild(fileButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 5), 0, 0));
                    entryPanel.addChild(new HelpLabel(Messages.get("fichero") + ": " + fileName + extension), new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 0, 15, 15), 0, 0));
                    if(!caption.isEmpty()) {
                        HtmlPane captionPane = new HtmlPane("<div>" + TextUtils.linkify(caption) + "</div>", true);
                        captionPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                        captionPane.getEditor().setForeground(ThemeManager.foregroundColor);
                        if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                            captionPane.getEditor().setBackground(ThemeManager.pastelGreen);
                        } else {
                            captionPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                        }

                        entryPanel.addChild(captionPane, new GridBagConstraints(0, 1, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else if(entry.value.startsWith("##ciei##")) {
                // "##ciei##" is 8 characters; unlike the image and file cases, the reference is
                // cut off before "@@", so the caption is not passed on.
                String reference = entry.value.substring(8);
                int captionIndex = reference.indexOf("@@");
                String caption = "";
                if(captionIndex > -1) {
                    caption = escapeHtml(reference.substring(captionIndex + 2));
                    reference = reference.substring(0, captionIndex);
                }

                // The label shows the code that MenuActions.parseReferenceCode extracts, in lower
                // case, while the button receives the full reference.
                String referenceCode = MenuActions.parseReferenceCode(reference);
                referenceCode = referenceCode.toLowerCase();
                // Only agent mode gets a clickable link; the other side sees just the label, moved
                // to column 0.
                if(this.agentMode) {
                    try {
                        ImageButton linkButton = new ImageButton("enlace.png", ThemeManager.scale(60));
                        // A final copy is needed because reference is reassigned above, and the
                        // lambda can only capture effectively final variables.
                        final String linkReference = reference;
                        linkButton.addActionListener3((e) -> {
                            MenuActions.openCieiEntity(linkReference, true);
                        });
                        entryPanel.addChild(linkButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 5), 0, 0));
                        entryPanel.addChild(new HelpLabel(Messages.get("enlace") + " " + referenceCode), new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 0, 15, 15), 0, 0));
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                } else {
                    entryPanel.addChild(new HelpLabel(Messages.get("enlace") + " " + referenceCode), new GridBagConstraints(0, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                }

                if(!caption.isEmpty()) {
                    HtmlPane captionPane = new HtmlPane("<div>" + TextUtils.linkify(caption) + "</div>", true);
                    captionPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                    captionPane.getEditor().setForeground(ThemeManager.foregroundColor);
                    if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                        captionPane.getEditor().setBackground(ThemeManager.pastelGreen);
                    } else {
                        captionPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                    }

                    entryPanel.addChild(captionPane, new GridBagConstraints(0, 1, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                }
            } else if(entry.value.startsWith("##menu##")) {
                try {
                    // A body that is not an integer makes parseInt throw; the catch then leaves
                    // only the header. An unknown code returns null from findByCode, and neither
                    // button nor caption is added.
                    String body = entry.value.substring(8);
                    int captionIndex = body.indexOf("@@");
                    String caption = "";
                    if(captionIndex > -1) {
                        caption = escapeHtml(body.substring(captionIndex + 2));
                        body = body.substring(0, captionIndex);
                    }

                    int menuCode = Integer.parseInt(body);
                    MenuItem menuItem = MenuItem.findByCode(MenuBuilder.mainMenuPlus(), menuCode);
                    if(menuItem != null) {
                        ImageButton menuButton = new ImageButton("hamburguesa.png", ThemeManager.scale(60));
                        menuButton.addActionListener3((e) -> {
                            // The menu item's own action runs with a null event, so the same
                            // action as the main menu is reached.
                            menuItem.action.actionPerformed(null);
                        });
                        entryPanel.addChild(menuButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 5), 0, 0));
                        entryPanel.addChild(new HelpLabel(Messages.get("menu") + ": " + menuItem.title), new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 0, 15, 15), 0, 0));
                        if(!caption.isEmpty()) {
                            HtmlPane captionPane = new HtmlPane("<div>" + TextUtils.linkify(caption) + "</div>", true);
                            captionPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                            captionPane.getEditor().setForeground(ThemeManager.foregroundColor);
                            if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                                captionPane.getEditor().setBackground(ThemeManager.pastelGreen);
                            } else {
                                captionPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                            }

                            entryPanel.addChild(captionPane, new GridBagConstraints(0, 1, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(entry.value.startsWith("##conf##")) {
                try {
                    // Parsed the same way as "##menu##", but the code is looked up in menuRoot, so
                    // only SettingsGroup ids added in the constructor resolve.
                    String body = entry.value.substring(8);
                    int captionIndex = body.indexOf("@@");
                    String caption = "";
                    if(captionIndex > -1) {
                        caption = escapeHtml(body.substring(captionIndex + 2));
                        body = body.substring(0, captionIndex);
                    }

                    int configCode = Integer.parseInt(body);
                    MenuItem configItem = MenuItem.findByCode(this.menuRoot, configCode);
                    if(configItem != null) {
                        ImageButton configButton = new ImageButton("configuracion.png", ThemeManager.scale(60));
                        configButton.addActionListener3((e) -> {
                            // The click resolves the group again by its code through
                            // SettingsGroup.findById and opens its configuration.
                            MenuActions.showConfigurationFor(SettingsGroup.findById(configItem.code));
                        });
                        entryPanel.addChild(configButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 5), 0, 0));
                        entryPanel.addChild(new HelpLabel(Messages.get("configuracion") + ": " + configItem.title), new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 0, 15, 15), 0, 0));
                        if(!caption.isEmpty()) {
                            HtmlPane captionPane = new HtmlPane("<div>" + TextUtils.linkify(caption) + "</div>", true);
                            captionPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                            captionPane.getEditor().setForeground(ThemeManager.foregroundColor);
                            if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                                captionPane.getEditor().setBackground(ThemeManager.pastelGreen);
                            } else {
                                captionPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                            }

                            entryPanel.addChild(captionPane, new GridBagConstraints(0, 1, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(entry.value.startsWith("##ayud##")) {
                try {
                    // Help entries need no lookup: any integer topic gets a button, and only a
                    // parse failure leaves the header alone.
                    String body = entry.value.substring(8);
                    int captionIndex = body.indexOf("@@");
                    String caption = "";
                    if(captionIndex > -1) {
                        caption = escapeHtml(body.substring(captionIndex + 2));
                        body = body.substring(0, captionIndex);
                    }

                    int helpTopic = Integer.parseInt(body);
                    ImageButton helpButton = new ImageButton("ayuda.png", ThemeManager.scale(60));
                    helpButton.addActionListener3((e) -> {
                        MenuActions.showHelpForTopic(helpTopic);
                    });
                    entryPanel.addChild(helpButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 15, 15, 5), 0, 0));
                    entryPanel.addChild(new HelpLabel(Messages.get("ayuda")), new GridBagConstraints(1, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(0, 0, 15, 15), 0, 0));
                    if(!caption.isEmpty()) {
                        HtmlPane captionPane = new HtmlPane("<div>" + TextUtils.linkify(caption) + "</div>", true);
                        captionPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                        captionPane.getEditor().setForeground(ThemeManager.foregroundColor);
                        if(this.agentMode == (entry.input.getId().longValue() == 0L)) {
                            captionPane.getEditor().setBackground(ThemeManager.pastelGreen);
                        } else {
                            captionPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
                        }

                        entryPanel.addChild(captionPane, new GridBagConstraints(0, 1, 10, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Own messages (id 0) use anchor 13 (EAST) with a 300-pixel left inset; others use
            // anchor 17 (WEST) with a 300-pixel right inset, so the two sides sit on opposite
            // edges.
            this.messageList.addChild(entryPanel, new GridBagConstraints(0, row, 1, 1, 0.0D, 0.0D, entry.input.getId().longValue() == 0L ? 13 : 17, GridBagConstraints.BOTH, ThemeManager.scaleInsets(5, entry.input.getId().longValue() == 0L ? 300 : 5, 5, entry.input.getId().longValue() == 0L ? 5 : 300), 0, 0));
        }

        // The closing prompt appears only in agent mode, for an open record with revision 6, and
        // takes row items.size(), right after the last message.
        if(this.agentMode && record.revision == 6L && record.details.isEmpty2()) {
            WatermarkedPanel closingPanel = new WatermarkedPanel();
            closingPanel.setLayout2(new GridBagLayout());
            closingPanel.getPanel().setBackground(ThemeManager.tabBackgroundColor);
            // Spaces become &nbsp; so the sentence stays on one line.
            HtmlPane closingPane = new HtmlPane("<div><b>" + Messages.get("soporte") + "</b></div>" + "<div>" + Messages.get("contactoCompletadoConExito").replace(" ", "&nbsp;") + "</div>", true);
            closingPane.getEditor().putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
            closingPane.getEditor().setForeground(ThemeManager.foregroundColor);
            closingPane.getEditor().setBackground(ThemeManager.tabBackgroundColor);
            ImageButton yesButton = new ImageButton(Messages.get("si"));
            yesButton.getButton().setFont(ThemeManager.headingFont34);
            yesButton.setButtonSize(new Dimension(ThemeManager.scale(80), ThemeManager.scale(60)));
            // Yes checks for unsent text first and sends command 1 only when confirmDiscard
            // returns true; No sends command 2 without that check.
            yesButton.addActionListener3((e) -> {
                if(this.confirmDiscard()) {
                    this.controller.handleCommand(1, null);
                    this.messageInput.clear();
                    this.attachments.clear();
                }

            });
            ImageButton noButton = new ImageButton(Messages.get("no"));
            noButton.getButton().setFont(ThemeManager.headingFont34);
            noButton.setButtonSize(new Dimension(ThemeManager.scale(80), ThemeManager.scale(60)));
            noButton.addActionListener3((e) -> {
                this.controller.handleCommand(2, null);
            });
            WatermarkedPanel buttonPanel = new WatermarkedPanel();
            buttonPanel.getPanel().setBackground(ThemeManager.tabBackgroundColor);
            buttonPanel.addChild(yesButton);
            buttonPanel.addChild(noButton);
            closingPanel.addChild(closingPane, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.scaleInsets(15, 15, 0, 15), 0, 0));
            closingPanel.addChild(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.scaleInsets(0, 15, 15, 15), 0, 0));
            this.messageList.addChild(closingPanel, new GridBagConstraints(0, items.size(), 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.scaleInsets(5, 5, 5, 300), 0, 0));
        }

        // The empty label in row items.size() + 1 has both weights 1.0, so it absorbs the spare
        // space and keeps the entries packed at the top; the row is the same whether or not the
        // closing panel took row items.size().
        this.messageList.addChild(new HelpLabel(""), new GridBagConstraints(0, items.size() + 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Focus is requested through invokeLater, so it runs after the current event and the
        // rebuild above are done.
        SwingUtilities.invokeLater(() -> {
            this.messageInput.focus();
        });
        // Started last, once the placeholders are in the panels; each showEntry call starts a new
        // thread with that call's items and images.
        new ImageLoaderThread(this, "CargadorImagenes", items, images).start();
    }

    /**
     * Applied to every record text before it goes into the HTML panes; a null input returns null.
     */
    private static String escapeHtml(String text) {
        if(text == null) {
            return null;
        }

        // "&" is replaced first, so the "&" inside the entities made for "<" and ">" is not
        // escaped a second time. For example, "a<b & c" becomes "a&lt;b &amp; c". Quotes are left
        // untouched, so the result is only placed in element text.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
