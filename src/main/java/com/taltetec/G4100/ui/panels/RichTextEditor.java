/*
 * Builds the toolbar as one GridBagLayout row, with buttons in columns up to 11 and a weighted
 * empty label at column 100 that takes the spare width. Most formatting actions follow the same
 * path: they write a style into the editor kit's input attributes, and then applyInputAttributes
 * merges those onto the current selection. Going the other way, a caret listener reads the
 * character run at the caret back into the toggles, colour fields, font label and alignment icon.
 * The button handlers use editorKit, document and undoManager, which are only assigned near the
 * end of the constructor, so they rely on construction having finished before any click.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.undo.UndoManager;

import org.apache.commons.lang3.ArrayUtils;

/**
 * HTML rich text editor composed of a formatting {@link ToolBarPanel} and an
 * editing area. The area has two views toggled by tabs: a WYSIWYG HTML editor
 * ({@link JEditorPane}) and a plain-text HTML source area. The two stay
 * synchronised: edits in the editor update the source, and edits in the source
 * re-render the editor (see {@link EditorToSourceListener} and
 * {@link SourceToEditorListener}).
 *
 * <p>The editor exposes undo/redo, font/size/style toggles, text and background
 * colour, paragraph alignment, image and link insertion, and — when a
 * {@link Section} is supplied — an editable-field (variable) insertion button.
 *
 * <p>All operations act on the current caret or selection of the editor.
 */
public class RichTextEditor extends WatermarkedPanel  implements HtmlEditor {
    ToolBarPanel toolBar = new ToolBarPanel(0);
    TabbedPanel tabs = new TabbedPanel();
    /**
     * The source pane is read and written directly by EditorToSourceListener and
     * SourceToEditorListener through package access.
     */
    TextAreaPanel sourcePane = new TextAreaPanel();
    JEditorPane editorPane;

    // Undo/redo
    UndoManager undoManager;

    // Toolbar buttons
    ImageButton undoButton;
    ImageButton redoButton;
    ToggleButtonPanel boldButton;
    ToggleButtonPanel italicButton;
    ToggleButtonPanel underlineButton;

    // Font
    ImageButton fontButton;
    ImageButton sizeButton;
    ImageButton alignButton;

    // Link Button
    ImageButton linkButton;

    // Editable field
    ImageButton variableButton;

    /**
     * Index into fontNames and cssFontNames of the family last chosen or found at the caret; it
     * stays at 0 or above, because a family that is not in the list falls back to 0.
     */
    int fontIndex = 0;
    // Color
    ColorChooserField textColorButton;
    ColorChooserField backgroundColorButton;

    /**
     * Display labels, parallel to cssFontNames: the same index gives the CSS family written into
     * the document. For example, index 3 shows "Ancho fijo" but stores "monospace".
     */
    String[] fontNames;
    String[] cssFontNames;

    /**
     * Point sizes offered by the size menu; index 1 (12) is also the size of the initial body.
     */
    int[] fontSizes;

    // HTML Document
    LockableHtmlDocument document;
    /**
     * The kit installed by setContentType("text/html"). Its input attributes hold the pending
     * style that toolbar actions write and applyInputAttributes applies; document is the pane's
     * document cast to LockableHtmlDocument.
     */
    HTMLEditorKit editorKit;

    // Default color
    Color defaultColor = new Color(2, 2, 2);

    /**
     * Creates a new rich text editor with no field-insertion support.
     */
    public RichTextEditor() {
        this(null);
    }

    /**
     * Creates a new rich text editor. When {@code section} is supplied a field
     * picker is shown in the toolbar allowing editable field variables to be
     * inserted as coloured {@code span} elements identified by their key.
     *
     * @param section optional section providing selectable editable fields, or
     *                {@code null} to omit the field picker
     */
    public RichTextEditor(Section section) {
        setPanelLayout(new BorderLayout());

        // Add toolbar to the top
        addChild(toolBar, BorderLayout.NORTH);

        // The toolbar's own row uses GridBagLayout so each button below can be placed by column
        // index.
        toolBar.getToolBar().setLayout(new GridBagLayout());

        undoButton = new ImageButton("undo.png", ThemeManager.mediumSpacing);
        undoButton.setTooltip(Messages.get("deshacer"));
        // UndoManager throws CannotUndoException when there is nothing to undo; that and any other
        // failure are dropped, so the click then does nothing.
        undoButton.addClickListener(e -> {
            try {
                undoManager.undo();
            } catch (Exception ex) {
                // Ignored;
            }
        });
        toolBar.addChild(undoButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        redoButton = new ImageButton("redo.png", ThemeManager.mediumSpacing);
        redoButton.setTooltip(Messages.get("rehacer"));
        // As with undo, CannotRedoException on an empty redo history is dropped.
        redoButton.addClickListener(e -> {
            try {
                undoManager.redo();
            } catch (Exception ex) {
                // Ignored
            }
        });
        toolBar.addChild(redoButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        fontButton = new ImageButton("");
        // Both arrays must keep the same length and order, because the menu and the caret listener
        // convert between them by index.
        fontNames = new String[]{"Sans Serif", "Verdana", "Tahoma", "Ancho fijo", "Georgia", "Comic Sans", "Arial",
                "Trebuchet MS", "Times New Roman"};
        cssFontNames = new String[]{"sans-serif", "verdana", "tahoma", "monospace", "georgia", "comic sans ms", "arial",
                "trebuchet ms", "times new roman"};
        fontButton.setLabel(fontNames[0]);
        fontButton.addClickListener(e -> {
            PopupMenuPanel menu = new PopupMenuPanel();
            // A fresh popup is built on every click, with one item per font; each item captures
            // its own copy of the index so its lambda sees the value for that row.
            for (int i = 0; i < fontNames.length; i++) {
                final int index = i;
                menu.addChild(new ActionMenuItem(null, fontNames[i],
                        (e1) -> {
                            fontIndex = index;
                            fontButton.setLabel(fontNames[fontIndex]);
                            // The CSS family, not the display label, is stored, so the caret
                            // listener can find it again with ArrayUtils.indexOf.
                            StyleConstants.setFontFamily(editorKit.getInputAttributes(), cssFontNames[fontIndex]);
                            applyInputAttributes();
                        }));
            }
            menu.showAt(fontButton, 10, 10);
        });
        toolBar.addChild(fontButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.00,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, ThemeManager.scale(10), 0, 0), 0, 0));

        sizeButton = new ImageButton("size.png", ThemeManager.mediumSpacing);
        fontSizes = new int[]{10, 12, 14, 18, 24, 32};
        sizeButton.addClickListener(e -> {
            PopupMenuPanel menu = new PopupMenuPanel();
            for (int i = 0; i < fontSizes.length; i++) {
                int index = i;
                menu.addChild(new ActionMenuItem(null, String.valueOf(fontSizes[index]),
                        (e1) -> {
                            // With no selection, applyInputAttributes changes nothing in the
                            // document; only the kit's input attributes carry the new size.
                            StyleConstants.setFontSize(editorKit.getInputAttributes(), fontSizes[index]);
                            applyInputAttributes();
                        }));
            }
            menu.showAt(sizeButton, 10, 10);
        });
        toolBar.addChild(sizeButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.00,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        boldButton = new ToggleButtonPanel("bold.png", ThemeManager.mediumSpacing);
        boldButton.setTooltip(Messages.get("negrita"));
        boldButton.addClickListener(e -> {
            // Bold follows the button's toggled state at click time rather than inverting the run,
            // so a mixed selection becomes uniformly bold or uniformly not bold.
            StyleConstants.setBold(editorKit.getInputAttributes(), boldButton.isToggled());
            applyInputAttributes();
        });
        toolBar.addChild(boldButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        italicButton = new ToggleButtonPanel("italic.png", ThemeManager.mediumSpacing);
        italicButton.setTooltip(Messages.get("cursiva"));
        italicButton.addClickListener(e -> {
            StyleConstants.setItalic(editorKit.getInputAttributes(), italicButton.isToggled());
            applyInputAttributes();
        });
        toolBar.addChild(italicButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        underlineButton = new ToggleButtonPanel("underline.png", ThemeManager.mediumSpacing);
        underlineButton.setTooltip(Messages.get("subrayado"));
        underlineButton.addClickListener(e -> {
            StyleConstants.setUnderline(editorKit.getInputAttributes(), underlineButton.isToggled());
            applyInputAttributes();
        });
        toolBar.addChild(underlineButton, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        // This colour field is not added to the toolbar; it goes into each colour popup built
        // below, and its listener applies the chosen colour as the foreground.
        textColorButton = new ColorChooserField(true, ThemeManager.largeSpacing + 10);
        textColorButton.setColor(defaultColor);
        textColorButton.setActionListener(e -> {
            StyleConstants.setForeground(editorKit.getInputAttributes(), textColorButton.getColor());
            applyInputAttributes();
        });
        backgroundColorButton = new ColorChooserField(true, ThemeManager.largeSpacing + 10);
        backgroundColorButton.setColor(Color.WHITE);
        backgroundColorButton.setActionListener(e -> {
            // Apply background color (using HTML)
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            // getRGB packs alpha into the top byte, so for an opaque colour toHexString gives
            // eight digits and substring(2) drops the alpha. For example, white 0xFFFFFFFF gives
            // "ffffffff" and then "ffffff".
            attrs.addAttribute(HTML.Attribute.STYLE, "background-color:#" + Integer.toHexString(backgroundColorButton.getColor().getRGB()).substring(2) + ";");
            // The BACKGROUND attribute on the span is what the caret listener later reads back
            // with Color.decode, for example "#ffffff".
            attrs.addAttribute(HTML.Attribute.BACKGROUND, "#" + Integer.toHexString(backgroundColorButton.getColor().getRGB()).substring(2));

            MutableAttributeSet spanAttributes = new SimpleAttributeSet();
            // Nesting the set under HTML.Tag.SPAN makes the HTML writer emit it as a span element
            // around the run.
            spanAttributes.addAttribute(HTML.Tag.SPAN, attrs);
            editorKit.getInputAttributes().addAttributes(spanAttributes);

            // The span attributes shape the HTML output, while StyleConstants.setBackground gives
            // the run its own background attribute; both reach the selection in one merge.
            StyleConstants.setBackground(editorKit.getInputAttributes(), backgroundColorButton.getColor());
            applyInputAttributes();
        });
        ImageButton colorButton = new ImageButton("color.png", ThemeManager.mediumSpacing);
        colorButton.setTooltip(Messages.get("colores"));
        // Each click builds a 2x2 grid popup: labelled items in row 0 open the colour pickers, and
        // the two shared colour fields sit under them in row 1.
        colorButton.addClickListener(e -> {
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.setPanelLayout(new GridBagLayout());
            menu.addChild(new ActionMenuItem(null, Messages.get("texto"),
                    (e1) -> {
                        textColorButton.pickColor();
                    }), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            menu.addChild(new ActionMenuItem(null, Messages.get("fondo"),
                    (e1) -> {
                        backgroundColorButton.pickColor();
                    }), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            menu.addChild(textColorButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            menu.addChild(backgroundColorButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            menu.showAt(colorButton, 10, 10);
        });
        toolBar.addChild(colorButton, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        alignButton = new ImageButton("ajustar_izquierda.png", ThemeManager.mediumSpacing);
        alignButton.setTooltip(Messages.get("alineacion"));
        alignButton.addClickListener(e -> {
            PopupMenuPanel menu = new PopupMenuPanel();
            menu.addChild(new ActionMenuItem(IconLoader.load("ajustar_izquierda.png", ThemeManager.mediumSpacing, ThemeManager.mediumSpacing), "",
                    (e1) -> {
                        // null removes ALIGN; the caret listener also shows a missing ALIGN with
                        // the left icon.
                        setParagraphAlign(null);
                        alignButton.setIconFile("ajustar_izquierda.png", ThemeManager.mediumSpacing);
                    }));
            menu.addChild(new ActionMenuItem(IconLoader.load("ajustar_centrado.png", ThemeManager.mediumSpacing, ThemeManager.mediumSpacing), "",
                    (e1) -> {
                        setParagraphAlign("center");
                        alignButton.setIconFile("ajustar_centrado.png", ThemeManager.mediumSpacing);
                    }));
            menu.addChild(new ActionMenuItem(IconLoader.load("ajustar_derecha.png", ThemeManager.mediumSpacing, ThemeManager.mediumSpacing), "",
                    (e1) -> {
                        setParagraphAlign("right");
                        alignButton.setIconFile("ajustar_derecha.png", ThemeManager.mediumSpacing);
                    }));
            menu.showAt(alignButton, 10, 10);
        });
        toolBar.addChild(alignButton, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        ImageButton imageButton = new ImageButton("imagen.png", ThemeManager.mediumSpacing);
        imageButton.setTooltip(Messages.get("imagen"));
        imageButton.addClickListener(e -> {
            File file = FileDialogs.pickOpenFileDefault();
            // Only an existing file is inserted, and the image source is its file URI, so the HTML
            // refers to the local path rather than holding the data.
            if (file != null && file.exists()) {
                insertHtml("<div><img src='" + file.toURI() + "'/></div>");
            }
        });
        toolBar.addChild(imageButton, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, ThemeManager.scale(10), 0, 0), 0, 0));

        linkButton = new ImageButton("enlace.png", ThemeManager.mediumSpacing);
        linkButton.setTooltip(Messages.get("enlace"));
        linkButton.addClickListener(e -> {
            // Check if there is a link
            AttributeSet linkAttrs = (AttributeSet) editorKit.getCharacterAttributeRun().getAttributes().getAttribute(HTML.Tag.A);
            String url = "";
            boolean seg = false;
            if (linkAttrs != null) {
                // If HREF is present but CLASS is not, the null toString throws after url is set,
                // which leaves url filled and seg false.
                try {
                    url = linkAttrs.getAttribute(HTML.Attribute.HREF).toString();
                    seg = linkAttrs.getAttribute(HTML.Attribute.CLASS).toString().equals("seg");
                } catch (Exception ex) {
                    // Ignored.
                }
            }

            WatermarkedPanel linkPanel = new WatermarkedPanel();
            linkPanel.setPanelLayout(new GridBagLayout());

            TranslatableTextField urlField = new TranslatableTextField(150);
            urlField.setValue(new TextValue(url));

            CheckBoxPanel segCheckBox = new CheckBoxPanel(Messages.get("seguimiento"));
            segCheckBox.setChecked(seg);

            linkPanel.addChild(new HelpLabel(Messages.get("url")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            linkPanel.addChild(urlField.getInput(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            linkPanel.addChild(segCheckBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            
            // Only OK applies the link; cancelling leaves the document untouched.
            if (Dialogs.confirmPanel(linkPanel, Messages.get("enlace")) == JOptionPane.OK_OPTION) {
                // A new set is built on each OK, so unchecking the box drops the "seg" class from
                // the applied link.
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                attrs.addAttribute(HTML.Attribute.HREF, urlField.getValue().asText());
                if (segCheckBox.isChecked()) {
                    attrs.addAttribute(HTML.Attribute.CLASS, "seg");
                }

                MutableAttributeSet spanAttributes = new SimpleAttributeSet();
                spanAttributes.addAttribute(HTML.Tag.A, attrs);
                // Adds the A tag to the input attributes and merges it onto the selection; with an
                // empty selection no existing text becomes a link.
                editorKit.getInputAttributes().addAttributes(spanAttributes);
                applyInputAttributes();
            }

        });
        toolBar.addChild(linkButton, new GridBagConstraints(10, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

        if (section != null) {
            // One picker is built when the editor is constructed, and that same instance is shown
            // in the dialog on every click.
            PickerField picker = new PickerField(section, false, false, false);

            variableButton = new ImageButton("comodin.png", ThemeManager.mediumSpacing);
            variableButton.setTooltip(Messages.get("variable"));
            variableButton.addClickListener(e -> {
                if (Dialogs.confirmPanel(picker.getContainer(), Messages.get("variable")) == JOptionPane.OK_OPTION) {
                    // Inserts the field at the caret as a span whose var attribute holds the key
                    // and whose text is the label, followed by a non-breaking space. For example,
                    // key K and label Name give <span var='K' ...>Name</span>&#160;.
                    insertHtml("<span var='" + picker.getSelected().getKey() + "' style='background-color:#FF9999;'>" + picker.getSelected().getLabel() + "</span>&#160;");
                }
            });
            toolBar.addChild(variableButton, new GridBagConstraints(11, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        }

        // This empty label with weightx 1.0 at column 100 absorbs spare width, keeping the buttons
        // packed to the left whether or not column 11 is used.
        toolBar.addChild(new HelpLabel(""), new GridBagConstraints(100, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, ThemeManager.scale(10), 0, 0), 0, 0));

        // Add panes
        addChild(tabs);

        editorPane = new JEditorPane();
        // The content type must be set before setDocument: setting it installs the HTML kit
        // together with that kit's default document, which would otherwise replace the lockable
        // document and break the cast below.
        editorPane.setContentType("text/html");
        LockableHtmlDocument lockableDocument = new LockableHtmlDocument(new StyleSheet());
        editorPane.setDocument(lockableDocument);

        editorPane.addCaretListener(e -> {
            // Deferred so the update runs after this caret event has reached all listeners,
            // including the kit's own tracking that getCharacterAttributeRun depends on.
            SwingUtilities.invokeLater(() -> {
                try {
                    boldButton.setToggled(StyleConstants.isBold(editorKit.getCharacterAttributeRun().getAttributes()));
                    italicButton.setToggled(StyleConstants.isItalic(editorKit.getCharacterAttributeRun().getAttributes()));
                    underlineButton.setToggled(StyleConstants.isUnderline(editorKit.getCharacterAttributeRun().getAttributes()));
                    // StyleConstants.getForeground returns black when the run carries no
                    // foreground attribute.
                    textColorButton.setColor(StyleConstants.getForeground(editorKit.getCharacterAttributeRun().getAttributes()));
                    // Maps the run's family back to a menu index; a family that is missing or
                    // outside cssFontNames gives -1 and falls back to 0. For example, "georgia"
                    // gives 4 and the label Georgia.
                    fontIndex = ArrayUtils.indexOf(cssFontNames, StyleConstants.getFontFamily(editorKit.getCharacterAttributeRun().getAttributes()));
                    if (fontIndex < 0) {
                        fontIndex = 0;
                    }
                    try {
                        // A run without a span, or a span without BACKGROUND, throws here, and the
                        // field resets to white.
                        String color = ((AttributeSet) editorKit.getCharacterAttributeRun().getAttributes().getAttribute(HTML.Tag.SPAN))
                                .getAttribute(HTML.Attribute.BACKGROUND).toString();
                        backgroundColorButton.setColor(Color.decode(color));
                    } catch (Exception ex) {
                        backgroundColorButton.setColor(Color.white);
                    }
                    fontButton.setLabel(fontNames[fontIndex]);

                    Element paragraph = findBlockElement(editorKit.getCharacterAttributeRun());
                    if (paragraph != null) {
                        try {
                            // A missing ALIGN attribute makes toString throw, which lands in the
                            // catch and shows the left icon, the same result as the default case.
                            switch (paragraph.getAttributes().getAttribute(HTML.Attribute.ALIGN).toString()) {
                                case "center":
                                    alignButton.setIconFile("ajustar_centrado.png", ThemeManager.mediumSpacing);
                                    break;
                                case "right":
                                    alignButton.setIconFile("ajustar_derecha.png", ThemeManager.mediumSpacing);
                                    break;
                                default:
                                    alignButton.setIconFile("ajustar_izquierda.png", ThemeManager.mediumSpacing);
                                    break;
                            }
                        } catch (Exception ex) {
                            alignButton.setIconFile("ajustar_izquierda.png", ThemeManager.mediumSpacing);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        });
        editorPane.addKeyListener(new EditorKeyListener(this));
        // Both reads come after setContentType and setDocument, so document is the lockable one
        // and editorKit is the HTML kit.
        document = (LockableHtmlDocument) editorPane.getDocument();
        editorKit = (HTMLEditorKit) editorPane.getEditorKit();

        undoManager = new UndoManager();
        // Every undoable edit of the document, whether from typing or from the toolbar, is
        // recorded here for the undo and redo buttons.
        document.addUndoableEditListener(undoManager);

        // The listeners are attached before the initial setText, so the starting markup also
        // passes through them to the source pane. With the defaults it is <body face='sans-serif'
        // size='12' color='#020202'><div></div></body>, whose empty div gives alignment a block to
        // find.
        document.addDocumentListener(new EditorToSourceListener(this));
        sourcePane.textArea().getDocument().addDocumentListener(new SourceToEditorListener(this));

        tabs.addPage(Messages.get("editar"), new ScrollPanel(editorPane));
        tabs.addPage("HTML", new ScrollPanel(sourcePane));

        // Initial document
        editorPane.setText("<body face='" + cssFontNames[0] + "' size='" + fontSizes[1] + "' color='#" + Integer.toHexString(defaultColor.getRGB()).substring(2) + "'><div></div></body>");
    }

    /**
     * Replaces the editor content with the supplied HTML. The value should be a
     * valid HTML fragment; HTML is not validated. The plain-text source pane is
     * updated through the document synchronisation listeners.
     *
     * @param html HTML content to load (a valid HTML fragment)
     */
    @Override
    public void setHtml(String html) {
        editorPane.setText(html);
    }

    /**
     * Returns the current editor content as HTML.
     *
     * @return the HTML representation of the editor content
     */
    @Override
    public String getHtml() {
        return editorPane.getText();
    }

    private void replaceSelection(String string) {
        try {
            // Dot and mark are ordered because a backward selection has its mark before the dot;
            // dot 8 and mark 3 give start 3 and length 5.
            int start = Math.min(editorPane.getCaret().getDot(), editorPane.getCaret().getMark());
            int end = Math.max(editorPane.getCaret().getDot(), editorPane.getCaret().getMark());
            // Replaces that range with the string using the current input attributes; errors are
            // only printed.
            document.replace(start, end - start, string, editorKit.getInputAttributes());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void insertHtml(String html) {
        try {
            ((HTMLEditorKit) editorPane.getEditorKit()).insertHTML(document, editorPane.getCaretPosition(), html, 0, 0, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared step for the formatting actions: it merges the input attributes onto the selected
     * range with replace false, so attributes not in the set are kept; an empty selection changes
     * nothing in the document.
     */
    private void applyInputAttributes() {
        int start = Math.min(editorPane.getCaret().getDot(), editorPane.getCaret().getMark());
        int end = Math.max(editorPane.getCaret().getDot(), editorPane.getCaret().getMark());
        if (end > start) {
            document.setCharacterAttributes(start, end - start, editorKit.getInputAttributes(), false);
        }
    }

    /**
     * Finds the div or td around the caret's character run and rewrites its ALIGN; nothing happens
     * when no such element exists.
     */
    private void setParagraphAlign(String align) {
        Element paragraph = findBlockElement(editorKit.getCharacterAttributeRun());
        if (paragraph != null) {
            try {
                // Unlocked in the finally block, so a failure between lock and unlock still
                // releases the lock.
                document.lockWrite();

                // The existing attributes are copied because setParagraphAttributes below uses
                // replace true, which would otherwise drop everything but ALIGN.
                MutableAttributeSet paAttr = new SimpleAttributeSet(paragraph.getAttributes());
                if (align == null) {
                    paAttr.removeAttribute(HTML.Attribute.ALIGN);
                } else {
                    paAttr.addAttribute(HTML.Attribute.ALIGN, align);
                }

                // A CHANGE event over the element's full range, handed to the document's fireEdit
                // before the attributes are set.
                javax.swing.text.AbstractDocument.DefaultDocumentEvent changes
                        = document.new DefaultDocumentEvent(paragraph.getStartOffset(), paragraph.getEndOffset() - paragraph.getStartOffset(), javax.swing.event.DocumentEvent.EventType.CHANGE);

                document.fireEdit(changes);
                // The length is one less than the element's, so the range ends on its last
                // character rather than at its end offset, which belongs to the next element.
                document.setParagraphAttributes(paragraph.getStartOffset(), paragraph.getEndOffset() - paragraph.getStartOffset() - 1, paAttr, true);
            } finally {
                document.unlockWrite();
            }
        }
    }

    /**
     * Requests keyboard focus on the editing area so the caret becomes active
     * for text entry.
     */
    @Override
    public void focus() {
        editorPane.requestFocus();
    }

    /**
     * Walks up the parents until it reaches a div or td, and returns null when the root is passed
     * without one. For example, text in a p inside a td returns the td.
     */
    private Element findBlockElement(Element element) {
        while (element != null && !element.getName().equals("div") && !element.getName().equals("td")) {
            element = element.getParentElement();
        }
        return element;
    }
}
