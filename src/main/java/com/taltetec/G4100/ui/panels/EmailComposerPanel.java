/*
 * Builds the email composition screen and hands its actions to the EmailComposer passed to the
 * constructor. The constructor lays out three regions. A collapsible header form at the top holds
 * a combo filled from the given vector, To, Cc, Bcc and subject rows, and option toggles. A
 * swappable body editor fills the centre. A south area has three mutually exclusive toggles that
 * show the attachments list, the incident options or the task scheduler. editorMode picks which
 * editor implementation updateEditor installs, and the body text is carried across each switch.
 * The toolbar and add buttons only delegate to the composer or to MenuActions.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.KeyStroke;

public class EmailComposerPanel
  extends WatermarkedPanel
{
  /**
   * Holds the send, preview, load, save, settings, mode and AI buttons, and sits above the header
   * form at the North of mainPanel.
   */
  ToolBarPanel toolbar = new ToolBarPanel(0);
  
  /**
   * Filled from the constructor's vector and placed in row 1 of the header grid, next to
   * fromLabel.
   */
  public ComboField recipientsField = new ComboField();
  
  public ImageButton goButton = new ImageButton("ver.png", ThemeManager.toolbarHeight - 3);
  
  public ImageButton addToButton = new ImageButton("nuevo.png", ThemeManager.toolbarHeight - 3);
  
  public ImageButton addCcButton = new ImageButton("nuevo.png", ThemeManager.toolbarHeight - 3);
  
  public ImageButton addBccButton = new ImageButton("nuevo.png", ThemeManager.toolbarHeight - 3);
  
  public CheckBoxPanel separateSendToggle = new CheckBoxPanel(Messages.get("envioSeparado"));
  
  public CheckBoxPanel sendCopyToggle = new CheckBoxPanel(Messages.get("enviarCopia"));
  
  public CheckBoxPanel trackingToggle = new CheckBoxPanel(Messages.get("seguimiento"));
  
  public TextFieldPanel toField = new TextFieldPanel(100);
  
  public TextFieldPanel ccField = new TextFieldPanel(100);
  
  public TextFieldPanel bccField = new TextFieldPanel(100);
  
  public TextFieldPanel subjectField = new TextFieldPanel(100);
  
  public CheckBoxPanel createIncidentButton = new CheckBoxPanel(Messages.format("crear1", new String[] { Messages.get("incidencia") }));
  
  /**
   * Bound to a filter on column 2 of IncidentModule, and preset in the constructor with a fixed
   * message followed by ": ".
   */
  public TranslatableTextField descriptionEditor = new TranslatableTextField(new FilterCondition(IncidentModule.getInstance().getColumn(2)));
  
  public CodeSearchPanel typeSelector = new CodeSearchPanel(new FilterCondition(IncidentModule.getInstance().getColumn(4)));
  
  /**
   * Shown in the south area only while incidentOption is selected; the constructor gives it a
   * titled border and its own grid.
   */
  WatermarkedPanel incidentPanel = new WatermarkedPanel();
  
  HelpLabel fromLabel = new HelpLabel(Messages.get("desde"));
  
  HelpLabel toLabel = new HelpLabel(Messages.get("destinatario_s"));
  
  HelpLabel subjectLabel = new HelpLabel(Messages.get("asunto"));
  
  ImageButton previewButton = new ImageButton("ver.png", ThemeManager.largeSpacing);
  
  ImageButton sendButton = new ImageButton("email.png", ThemeManager.largeSpacing);
  
  ImageButton settingsButton = new ImageButton("configuracion.png", ThemeManager.largeSpacing);
  
  public ImageButton saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
  
  public ImageButton loadButton = new ImageButton("cargar.png", ThemeManager.largeSpacing);
  
  /**
   * Null until the constructor's first updateEditor call and replaced on each mode change, so
   * focus, setContent and getContent must not run before that call.
   */
  HtmlEditor editor = null;
  
  public AttachmentPanel attachmentList = new AttachmentPanel(Messages.get("ficherosAdjuntos"));
  
  public HelpLabel ccLabel = new HelpLabel(Messages.get("cc"));
  
  public HelpLabel bccLabel = new HelpLabel(Messages.get("cco"));
  
  public TaskSchedulePanel taskPanel = new TaskSchedulePanel(false, false, true);
  
  ImageButton modeButton = new ImageButton("modo.png", ThemeManager.largeSpacing);
  
  ImageButton aiButton = new ImageButton("varita.png", ThemeManager.largeSpacing);
  
  /**
   * Created in the constructor. Its tag holds a Boolean that is true while the header form is
   * visible.
   */
  FlatButton collapseButton;
  
  /**
   * documentsOption, incidentOption and taskOption act as one group, because each listener
   * unselects the other two.
   */
  ToggleButtonPanel documentsOption = new ToggleButtonPanel("gestion-documental.png", ThemeManager.largeSpacing);
  
  ToggleButtonPanel incidentOption = new ToggleButtonPanel("incidencias.png", ThemeManager.largeSpacing);
  
  ToggleButtonPanel taskOption = new ToggleButtonPanel("tarea.png", ThemeManager.largeSpacing);
  
  /**
   * Holds the option toolbar at North and at most one of attachmentList, incidentPanel or
   * taskPanel at Center.
   */
  WatermarkedPanel contentPanel = new WatermarkedPanel();
  
  /**
   * 1 installs TinyMceEditor, 2 installs RichTextEditor and 3 installs HtmlEditorPanel; the first
   * value comes from a cached setting.
   */
  int editorMode;
  
  public EmailComposerPanel(final EmailComposer composer, Vector recipients)
  {
    // Final so the collapse lambda can capture it.
    final WatermarkedPanel formPanel = new WatermarkedPanel();
    
    collapseButton = new FlatButton("flecha_arriba.png", ThemeManager.padding, ThemeManager.scrollColors);
    collapseButton.tag = true;
    

    // Shows or hides the header form and flips the arrow icon
    ActionListener collapseListener = (ActionEvent e) -> {
      // The tag is read as the current visibility, so anything other than a Boolean in it would
      // fail this cast.
      if (((Boolean)this.collapseButton.tag).booleanValue()) {
        formPanel.setVisible2(false);
        this.collapseButton.tag = false;
        this.collapseButton.setIcon2("flecha_abajo.png", ThemeManager.padding);
      } else {
        formPanel.setVisible2(true);
        this.collapseButton.tag = true;
        this.collapseButton.setIcon2("flecha_arriba.png", ThemeManager.padding);
      }
      // Invalidating and then refreshing the form makes the layout take the visibility change into
      // account.
      formPanel.getPanel().invalidate();
      formPanel.getPanel().updateUI();
    };
    
    collapseButton.addActionListener3(collapseListener);
    
    recipientsField.addItems(recipients);
    goButton.setTooltip(Messages.get("irA"));
    goButton.addActionListener3((ActionEvent e) -> {
      // Opens a listing of the EmailServers table, passing an empty vector.
      MenuActions.showListing(EmailServers.getInstance(), new Vector());
    });
    
    separateSendToggle.setChecked(true);
    

    descriptionEditor.setValue2(new TextValue(Messages.get("emailEnviado") + ": "));
    

    // Row 0 is unused. Row 1 holds the label, combo, go button and both toggles. Rows 2 to 5 hold
    // To, Cc, Bcc and subject.
    formPanel.setLayout2(new GridBagLayout());
    WatermarkedPanel mainPanel = new WatermarkedPanel();
    mainPanel.setLayout2(new BorderLayout());
    mainPanel.addChild(toolbar, "North");
    
    formPanel.addChild(fromLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(recipientsField, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(goButton, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    
    formPanel.addChild(separateSendToggle, new GridBagConstraints(3, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    // Column weights in GridBagLayout take the largest weight in each column, so column 4 gets
    // 0.01 here and column 5 gets 1.0 from the add buttons. With 101 px of spare width, column 4
    // receives about 1 px and column 5 about 100 px.
    formPanel.addChild(sendCopyToggle, new GridBagConstraints(4, 1, 1, 1, 0.01D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(toLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    // Spans columns 1 to 4, so the field lines up under the combo, go button and both toggles of
    // row 1.
    formPanel.addChild(toField, new GridBagConstraints(1, 2, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    // A weightx of 1.0 lets column 5 take nearly all spare width, which keeps the fields packed to
    // the left.
    formPanel.addChild(addToButton, new GridBagConstraints(5, 2, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(ccLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(ccField, new GridBagConstraints(1, 3, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(addCcButton, new GridBagConstraints(5, 3, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(bccLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(bccField, new GridBagConstraints(1, 4, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(addBccButton, new GridBagConstraints(5, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    formPanel.addChild(subjectLabel, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    // Spans columns 1 to 5 because the subject row has no add button.
    formPanel.addChild(subjectField, new GridBagConstraints(1, 5, 5, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    mainPanel.addChild(formPanel, "Center");
    
    WatermarkedPanel footerPanel = new WatermarkedPanel();
    footerPanel.setLayout2(new GridBagLayout());
    // The arrow takes the footer's width and stays at its west edge.
    footerPanel.addChild(collapseButton, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    

    mainPanel.addChild(footerPanel, "South");
    
    contentPanel.setLayout2(new BorderLayout());
    ToolBarPanel menuToolbar = new ToolBarPanel(0);
    
    documentsOption.setToolTipText2(Messages.get("ficherosAdjuntos"));
    

    // All three swappable panels get the same preferred height (170 scaled by the theme), so the
    // south area keeps its size when the option changes.
    attachmentList.getPanel().setPreferredSize(new Dimension(100, ThemeManager.scale(170)));
    incidentPanel.getPanel().setPreferredSize(new Dimension(100, ThemeManager.scale(170)));
    taskPanel.getPanel().setPreferredSize(new Dimension(100, ThemeManager.scale(170)));
    
    // Removes all three panels, so at most one is ever present, and unselects the other two
    // options. It then adds attachmentList only if this toggle ends up selected, so clicking an
    // already selected toggle leaves the area empty.
    documentsOption.addActionListener5((ActionEvent e) -> {
      this.contentPanel.removeChild(this.attachmentList);
      this.contentPanel.removeChild(this.incidentPanel);
      this.contentPanel.removeChild(this.taskPanel);
      this.incidentOption.setSelected3(false);
      this.taskOption.setSelected3(false);
      if (this.documentsOption.isSelected3()) {
        this.contentPanel.addChild(this.attachmentList, "Center");
      }
      this.contentPanel.getPanel().updateUI();
    });
    

    incidentOption.setToolTipText2(Messages.get("incidencia"));
    

    // Same pattern as the documents option, applied to incidentPanel.
    incidentOption.addActionListener5((ActionEvent e) -> {
      this.contentPanel.removeChild(this.attachmentList);
      this.contentPanel.removeChild(this.incidentPanel);
      this.contentPanel.removeChild(this.taskPanel);
      this.documentsOption.setSelected3(false);
      this.taskOption.setSelected3(false);
      if (this.incidentOption.isSelected3()) {
        this.contentPanel.addChild(this.incidentPanel, "Center");
      }
      this.contentPanel.getPanel().updateUI();
    });
    

    taskOption.setToolTipText2(Messages.get("tareaProgramada"));
    

    // Same pattern again, applied to taskPanel.
    taskOption.addActionListener5((ActionEvent e) -> {
      this.contentPanel.removeChild(this.attachmentList);
      this.contentPanel.removeChild(this.incidentPanel);
      this.contentPanel.removeChild(this.taskPanel);
      this.documentsOption.setSelected3(false);
      this.incidentOption.setSelected3(false);
      if (this.taskOption.isSelected3()) {
        this.contentPanel.addChild(this.taskPanel, "Center");
      }
      this.contentPanel.getPanel().updateUI();
    });
    

    menuToolbar.addButton(documentsOption);
    menuToolbar.addButton(incidentOption);
    menuToolbar.addButton(taskOption);
    contentPanel.addChild(menuToolbar, "North");
    

    incidentPanel.setLayout2(new GridBagLayout());
    incidentPanel.setBorder2(new StyledTitledBorder(Messages.get("incidencia")));
    
    // Spans columns 0 and 1 of row 0. trackingToggle fills column 2 of the same row near the end
    // of the constructor, and row 1 stays empty.
    incidentPanel.addChild(createIncidentButton, new GridBagConstraints(0, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    incidentPanel.addChild(new HelpLabel(Messages.get("descripcion")), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    // Adds the widget returned by getInput rather than the field wrapper; the type row below does
    // the same with getComponent.
    incidentPanel.addChild(descriptionEditor.getInput(), new GridBagConstraints(1, 2, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    incidentPanel.addChild(new HelpLabel(Messages.get("tipo")), new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    incidentPanel.addChild(typeSelector.getComponent(), new GridBagConstraints(1, 3, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    setLayout2(new BorderLayout());
    // mainPanel takes North, updateEditor puts the editor at Center, and contentPanel takes South.
    addChild(mainPanel, "North");
    
    // The cached setting must hold a Long; its int value selects the first editor.
    editorMode = ((Long)ValueCache.getByName("envio_email_editor_html").getValue()).intValue();
    
    // Must run after editorMode is set. On this first call editor is still null, so no text is
    // carried over.
    updateEditor();
    
    addChild(contentPanel, "South");
    
    toolbar.addButton(sendButton);
    toolbar.addButton(previewButton);
    toolbar.addSeparator();
    toolbar.addButton(loadButton);
    toolbar.addButton(saveButton);
    toolbar.addSeparator();
    toolbar.addButton(settingsButton);
    

    toolbar.addSeparator();
    toolbar.addButton(modeButton);
    
    toolbar.addSeparator();
    toolbar.addButton(aiButton);
    
    // Each item sets editorMode and rebuilds the editor, and updateEditor keeps the current HTML
    // across the switch.
    final PopupMenuPanel editorMenu = new PopupMenuPanel();
    
    editorMenu.addChild(new ActionMenuItem(null, "TinyMCE", (ActionEvent e) -> {
      editorMode = 1;
      updateEditor();
    }));
    

    editorMenu.addChild(new ActionMenuItem(null, "Java", (ActionEvent e) -> {
      editorMode = 2;
      updateEditor();
    }));
    

    editorMenu.addChild(new ActionMenuItem(null, "JavaFX", (ActionEvent e) -> {
      editorMode = 3;
      updateEditor();
    }));
    

    modeButton.addActionListener3((ActionEvent e) -> {
      // The menu opens offset by 10 px right and 10 px down from the button.
      editorMenu.showAt(modeButton, 10, 10);
    });
    

    modeButton.setTooltip(Messages.get("modo"));
    

    final PopupMenuPanel aiMenu = new PopupMenuPanel();
    
    aiMenu.addChild(new ActionMenuItem(null, Messages.get("mejorarRedaccionIA"), (ActionEvent e) -> {
      composer.improveWriting();
    }));
    

    aiButton.addActionListener3((ActionEvent e) -> {
      aiMenu.showAt(aiButton, 10, 10);
    });
    

    aiButton.setTooltip(Messages.get("generarConIA"));
    


    sendButton.setTooltip(Messages.get("enviar"));
    sendButton.addActionListener3((ActionEvent e) -> {
      composer.send();
    });
    

    previewButton.setTooltip(Messages.get("previsualizar"));
    previewButton.addActionListener3((ActionEvent e) -> {
      composer.preview();
    });
    

    loadButton.setTooltip(Messages.get("cargar"));
    loadButton.addActionListener3((ActionEvent e) -> {
      composer.loadTemplate();
    });
    

    saveButton.setTooltip(Messages.get("guardar"));
    saveButton.addActionListener3((ActionEvent e) -> {
      composer.saveTemplate();
    });
    

    settingsButton.setTooltip(Messages.get("configuracion"));
    settingsButton.addActionListener3((ActionEvent e) -> {
      // Opens the configuration for the text "E-MAIL".
      MenuActions.showConfigurationWithText("E-MAIL");
    });
    

    addToButton.setTooltip(Messages.get("agregar"));
    addToButton.addActionListener3((ActionEvent e) -> {
      composer.addToRecipient();
    });
    // Besides its click action, the To add button gets a mouse listener built with this panel and
    // the composer.
    addToButton.addMouseListener2(new ContextMenuAdapter(this, composer));
    

    addCcButton.setTooltip(Messages.get("agregar"));
    
    addCcButton.addActionListener3((ActionEvent e) -> composer.addCcRecipient());
    

    addBccButton.setTooltip(Messages.get("agregar"));
    
    addBccButton.addActionListener3((ActionEvent e) -> composer.addBccRecipient());
    
    // The Cc and Bcc rows and their add buttons start hidden, so only the To row shows at first.
    ccLabel.setVisible2(false);
    ccField.setVisible2(false);
    addCcButton.setVisible2(false);
    bccLabel.setVisible2(false);
    bccField.setVisible2(false);
    addBccButton.setVisible2(false);
    
    // Both the create-incident toggle and the tracking toggle start checked.
    createIncidentButton.setChecked(true);
    
    String userName = Aplicacion.userName;
    
    // Has a weightx of 1.0, so column 2 of the incident panel takes its spare width.
    incidentPanel.addChild(trackingToggle, new GridBagConstraints(2, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    
    trackingToggle.setChecked(true);
    
    // Wraps the same listener the arrow button uses, so both paths keep the tag and icon in step.
    ListenerAction toggleAction = new ListenerAction(this, collapseListener);
    

    // Alt+F7 runs the same collapse toggle as the arrow button
    String key = "alt F7";
    KeyStroke ks = KeyStroke.getKeyStroke(key);
    // Input map 1 is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcut works while focus is
    // anywhere inside this panel. The key string also serves as the action map key.
    getPanel().getInputMap(1).put(ks, key);
    getPanel().getActionMap().put(key, toggleAction);
  }
  
  @Override
  public void focus()
  {
    // Delegates to whichever editor is installed.
    editor.focus();
  }
  
  public void setContent(String content)
  {
    // Passes the HTML straight to the installed editor.
    editor.setHtml(content);
  }
  
  public String getContent()
  {
    // Returns the installed editor's HTML.
    return editor.getHtml();
  }
  
  /**
   * Opens the attachments panel and selects its toggle whatever was shown before, unlike the
   * toggle listeners, which depend on the button state.
   */
  public void showAttachments()
  {
    contentPanel.removeChild(attachmentList);
    contentPanel.removeChild(incidentPanel);
    contentPanel.removeChild(taskPanel);
    
    documentsOption.setSelected3(true);
    incidentOption.setSelected3(false);
    taskOption.setSelected3(false);
    
    contentPanel.addChild(attachmentList, "Center");
    contentPanel.getPanel().updateUI();
  }
  
  // Replaces the body editor according to editorMode, carrying over the current text
  private void updateEditor()
  {
    // Stays null when there is no previous editor, so the first build starts empty.
    String content = null;
    
    if (editor != null) {
      content = editor.getHtml();
      // Removing the old editor before adding the new one keeps a single editor at Center.
      removeChild((ComponentPanel)editor);
    }
    switch (editorMode) {
    case 1: 
      editor = new TinyMceEditor();
      addChild((ComponentPanel)editor, "Center");
      editor.focus();
      break;
    case 2: 
      editor = new RichTextEditor();
      addChild((ComponentPanel)editor, "Center");
      editor.focus();
      break;
    case 3: 
      editor = new HtmlEditorPanel();
      addChild((ComponentPanel)editor, "Center");
      editor.focus();
      break;
    }
    
    // Copies the saved text into the new editor. For example, switching from mode 1 to mode 2
    // moves the TinyMCE HTML into the RichTextEditor.
    if (content != null) {
      editor.setHtml(content);
    }
    getPanel().updateUI();
  }
}
