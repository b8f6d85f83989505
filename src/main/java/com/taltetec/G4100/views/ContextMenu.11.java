package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.app.EmissionDialog;
import com.taltetec.G4100.app.FileDialogs;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.FileStorage;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.callbacks.CloseGuard;
import com.taltetec.G4100.app.callbacks.DataSource;
import com.taltetec.G4100.app.compile.AccountChooser;
import com.taltetec.G4100.app.mail.EmailTemplates;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.TextValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.model.element.ElementSpec;
import com.taltetec.G4100.model.expression.FilterNode;
import com.taltetec.G4100.model.field.ListField;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.filter.FilterList;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.DocumentEntity;
import com.taltetec.G4100.model.tables.EmailModels;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.tables.StoredFormats;
import com.taltetec.G4100.model.tables.UnionDocumentos;
import com.taltetec.G4100.model.util.CalculationResult;
import com.taltetec.G4100.model.util.FileEntry;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Offers sign, print, e-mail and delete actions for a record's signed certificate, and
 * batch-generates certificate PDFs. Mode 1 acts on the first element of selection; mode 3 acts on
 * every row of selection2. Any other mode leaves nothing to act on.
 */
public class ContextMenu implements DataSource, CloseGuard {
    
 AttachmentBaseTable source; 
 Vector selection;
 public SortableTable selection2;

 AccountChooser controller = null; 

 public int mode = 0;

 LongValue primaryCertificate; 
 LongValue endKey; 
 LongValue current; 
 Vector certificateEntries; 

 public void showSignDialog()
   {
      Vector selection = new Vector();
      if (this.mode == 1)
      {
         selection.add((LongValue)this.selection.elementAt(0));
      }
      else if (this.mode == 3)
      {
         selection.addAll(this.selection2.getAllRows());
      }

      // The dialog opens only when exactly one record is targeted. With zero or several records
      // the method does nothing.
      if (selection.size() == 1)
      {
         LongValue record = (LongValue) this.selection.get(0);
         
         LongValue signedCertificateCode = null;
         String entityName = null;
      	 String value = null;
      	 String endDate = null;
         
         UnionDocumentos unionTable = UnionDocumentos.forTable(this.source);
         
      	 // The same join is reused by every document-side condition below. All of them are reached
      	 // through union field 0.
      	 FilterList double0 = new FilterList((ListField)unionTable.getField(0), Boolean.TRUE);
         
      	 Vector connections = new Vector();
      	 // The order of these columns fixes the row layout read back below. Index 0 is the union
      	 // key, then field 13, field 14 and the title. Reordering this list breaks the casts that
      	 // read the row.
      	 connections.add(new FilterCondition(unionTable.getIdField()));	
         connections.add(new FilterCondition(DocumentEntity.getInstance().getField(13), double0)); 
         connections.add(new FilterCondition(DocumentEntity.getInstance().getField(14), double0)); 
         connections.add(new FilterCondition(DocumentEntity.getInstance().getTitleField(), double0)); 
      
      	 Vector filterRaw = new Vector();
      	 filterRaw.add(new FilterNode(new FilterCondition(unionTable.getField(1)), record));
      	 // This group holds one condition on field 15 per configured format. The end format is
      	 // added only when endKey is set.
      	 filterRaw.add(new FilterNode(6));
      	 ((FilterNode)filterRaw.lastElement()).children.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(15), double0), this.primaryCertificate));
      	 if (!this.endKey.isNull()) {
      	     ((FilterNode)filterRaw.lastElement()).children.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(15), double0), this.endKey)); 
      	 } 
      	 filterRaw.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getField(13), double0), new TextValue(""), 1)); 
                            
      
         // A limit of 1 means that if several stored signatures match, only the first returned is
         // offered.
         Vector existingRecords = DatabaseSession.getInstance().select(unionTable, connections, filterRaw, 1, null, null, false);
         	
      	 if (!existingRecords.isEmpty()) 
      	 {
             signedCertificateCode = (LongValue)((Vector)existingRecords.firstElement()).get(0);
             entityName = ((Value)((Vector)existingRecords.firstElement()).get(1)).asString();
      		   value = ((Value)((Vector)existingRecords.firstElement()).get(2)).asString();
             endDate = ((Value)((Vector)existingRecords.firstElement()).get(3)).asString();
           }   
      
         // The format choice is offered only when both formats are configured. Otherwise the first
         // radio stays selected, so signing always uses primaryCertificate.
         boolean showMultiplePDFs = !this.primaryCertificate.isNull() && !this.endKey.isNull(); 

         // The lambdas below need effectively final copies, because the originals are reassigned
         // after the query.
         LongValue signedCertificateCode0 = signedCertificateCode;
         String entityName0 = entityName;
         String value0 = value;
         String endDate0 = endDate; 
         
   	   WatermarkedPanel actionsPanel = new WatermarkedPanel();
         actionsPanel.setLayout2(new GridBagLayout());
  
         RadioButtonField firstRadio = new RadioButtonField("F1");
         RadioButtonField secondRadio = new RadioButtonField("F2");
  
         ButtonGroup group = new ButtonGroup();
         group.add(firstRadio.getButton());
         group.add(secondRadio.getButton());
     
         firstRadio.setSelected(true);
         if (showMultiplePDFs) {
            firstRadio.getButton().setText(DatabaseSession.getInstance().load(StoredFormats.getInstance(), this.primaryCertificate).getName().asString());
            secondRadio.getButton().setText(DatabaseSession.getInstance().load(StoredFormats.getInstance(), this.endKey).getName().asString());
         }

   	   ImageButton signButton = new ImageButton("firmar.png", ThemeManager.ICON_SIZE);
         // The panel is closed before signing. The callback reopens this dialog so it shows the
         // new signed state.
         signButton.addActionListener(ev -> {
            MenuActions.closeDialog(actionsPanel);
      
            if (firstRadio.isSelected()) {
               signWithFormat(e -> showSignDialog(), this.primaryCertificate);
            } else {
               signWithFormat(e -> showSignDialog(), this.endKey);
            }
         });
      
   	   ImageButton printButton = new ImageButton("imprimir.png", ThemeManager.ICON_SIZE);
  
         printButton.addActionListener(ev -> {
            File file = FileStorage.fetchFile(entityName0, value0);
            // If no file comes back, the dialog stays open and nothing is printed.
            if (file != null) {
               ReportBuilder.print(file);
               MenuActions.closeDialog(actionsPanel);
            }
         }); 
   	
   	 ImageButton emailButton = new ImageButton("email.png", ThemeManager.ICON_SIZE);
     emailButton.addActionListener(ev -> {
         File theFile = FileStorage.fetchFile(entityName0, value0);
      	 if (theFile != null)
      	 {
            Vector personaTables = this.source.findRelations(false, PersonaTable.getPersonaTable());
            
            // The table's own e-mail relation takes precedence. Only without it is the user asked
            // to choose one. A null choice (for example, cancelling) sends nothing.
            FilterCondition initialEnvoyDialog;
            if (this.source.getEmailRelation() != null) {
         	    initialEnvoyDialog = this.source.getEmailRelation();
            } else { 
         	    initialEnvoyDialog = EmissionDialog.chooseRelation(personaTables);
            }  
         
            if (initialEnvoyDialog != null)
            {
         	    FilterList envoyTable = initialEnvoyDialog.join.copy();
         	    envoyTable.add((ListField)initialEnvoyDialog.field, Boolean.TRUE);
         	    Vector cases = new Vector();
         	    cases.add(new FilterCondition(PersonaTable.getPersonaTable().getField(11), envoyTable));
            
         	    // Reads the recipient address for this record through the persona join. The first
         	    // value is assumed to be a TextValue.
         	    Vector email = DatabaseSession.getInstance().readValues(this.source, cases, record);    
         	
            // The subject defaults to the stored document's title column.
            String disposalEmailTemplate1 = endDate0;
                // Use the table's e-mail template when one is defined
                Vector templateFilter = new Vector();
                templateFilter.add(new FilterNode(new FilterCondition(EmailModels.getInstance().getField(3)), new LongValue(this.source.tableId)));
                Vector templates = DatabaseSession.getInstance().selectKeys(EmailModels.getInstance(), templateFilter, 1);
                String emailBody;
                // With a template defined for this table id, its rendered subject replaces the
                // default only when it is not blank. Its body is always used, even if empty.
                if (!templates.isEmpty()) {
                    CalculationResult rendered = EmailTemplates.render((LongValue)templates.get(0), record);
                    if (!((String)rendered.getFirst()).trim().isEmpty()) {
                        disposalEmailTemplate1 = (String)rendered.getFirst();
                    }
                    emailBody = (String)rendered.getSecond();
                } else {
                    // Without a template, the cached default text is wrapped as HTML.
                    emailBody = "<html><body>" + ValueCache.getByName("texto_email_emitir").asString() + "</body></html>";
                }
         	    MenuActions.sendEmail((TextValue)email.get(0), disposalEmailTemplate1, emailBody, new FileEntry(theFile, value0));
         	    MenuActions.closeDialog(actionsPanel);
             }
         } 
       
      });
   	
   	 ImageButton filesButton = new ImageButton("codigo-barras.png", ThemeManager.ICON_SIZE);
     filesButton.addActionListener(ev -> {});
   	

   	   ImageButton dropButton = new ImageButton("borrar.png", ThemeManager.ICON_SIZE);
  
         dropButton.addActionListener(ev -> {
            // Deletes only the union link found by the query. The dialog is then rebuilt, so it
            // shows the unsigned state with signing enabled.
            DatabaseSession.getInstance().delete(unionTable, signedCertificateCode0);
            MenuActions.closeDialog(actionsPanel);
            showSignDialog();
         }); 
         
         if (showMultiplePDFs) {   
            // The radios take rows 0 and 1 and span both columns. Buttons sit in column 0 from row
            // 2 on, and labels in column 1. The labels carry weightx 1 so they absorb extra width.
            actionsPanel.addComponent(firstRadio, new GridBagConstraints(0, 0, 2, 1, 0., 0., GridBagConstraints.WEST, 
                  GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
  
            actionsPanel.addComponent(secondRadio, new GridBagConstraints(0, 1, 2, 1, 0., 0., GridBagConstraints.WEST, 
                  GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         }
   
         actionsPanel.addComponent(signButton, new GridBagConstraints(0, 2, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));

         actionsPanel.addComponent(new HelpLabel("(1) " + Messages.get("firmar")), new GridBagConstraints(1, 2, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
  
         // Input map 2 is WHEN_IN_FOCUSED_WINDOW. The digit works while any control in the dialog
         // has focus. The main row and the keypad digit map to the same action name.
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("1"), "1");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD1"), "1");
         actionsPanel.getPanel().getActionMap().put("1", new ToolbarClickAction(this, signButton));
   	  
         actionsPanel.addComponent(printButton, new GridBagConstraints(0, 3, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
   		 
         actionsPanel.addComponent(new HelpLabel("(2) " + Messages.get("imprimir")), new GridBagConstraints(1, 3, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("2"), "2");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD2"), "2");
         actionsPanel.getPanel().getActionMap().put("2", new MenuClickAction(this, printButton));
   		
         actionsPanel.addComponent(emailButton, new GridBagConstraints(0, 4, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
   			
         actionsPanel.addComponent(new HelpLabel("(3) " + Messages.get("enviarEmail")), new GridBagConstraints(1, 4, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("3"), "3");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD3"), "3");
         actionsPanel.getPanel().getActionMap().put("3", new ShortcutClickAction(this, emailButton));
   		
         actionsPanel.addComponent(filesButton, new GridBagConstraints(0, 5, 1, 1, 0., 0., GridBagConstraints.WEST, 
            GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         
         actionsPanel.addComponent(new HelpLabel("(4) QR"), new GridBagConstraints(1, 5, 1, 1, 1., 0., 
                  GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("4"), "4");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD4"), "4");
         actionsPanel.getPanel().getActionMap().put("4", new ToolClickAction(this, filesButton));
   
         actionsPanel.addComponent(dropButton, new GridBagConstraints(0, 6, 1, 1, 0., 0., GridBagConstraints.WEST, 
               GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));

         actionsPanel.addComponent(new HelpLabel("(5) " + Messages.format("borrar1", new String[] {Messages.get("firma")})), new 
                  GridBagConstraints(1, 6, 1, 1, 1., 0., 
                     GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("5"), "5");
         actionsPanel.getPanel().getInputMap(2).put(KeyStroke.getKeyStroke("NUMPAD5"), "5");
         actionsPanel.getPanel().getActionMap().put("5", new ButtonClickAction(this, dropButton));
               

         // With no stored signature, only signing is possible. Once signed, signing and the format
         // choice are locked, and print, e-mail and delete become available.
         if (signedCertificateCode == null) {
             printButton.setEnabled(false);
             emailButton.setEnabled(false);
             dropButton.setEnabled(false);
         } else {
             signButton.setEnabled(false);
            
             firstRadio.setEnabled(false);
             secondRadio.setEnabled(false);
         }  
         filesButton.setEnabled(false);
              
         Dialogs.show(actionsPanel, Messages.get("firmar"));
     }
   }
   
   
//******************************************************************************
// Génération des certificats 
//******************************************************************************
 public void generateCertificates()
   {
      // Targets follow the same mode rules as showSignDialog, but any number of records is
      // processed.
      Vector toGenerate = new Vector();
      if (this.mode == 1)
      {
         toGenerate.add((LongValue)this.selection.elementAt(0));
      }
      else if (this.mode == 3)
      {
         toGenerate.addAll(this.selection2.getAllRows());
      }
   	
   	Vector createdValues = new Vector();
   	Vector firstOutputs = new Vector();	
   	// These fields are filled positionally from the stored vector below. In order they take the
   	// display name, the random file name, the download name and the encoded PDF.
   	firstOutputs.add(DocumentEntity.getInstance().getField(0)); 
   	firstOutputs.add(DocumentEntity.getInstance().getField(16));
      firstOutputs.add(DocumentEntity.getInstance().getField(11)); 
      firstOutputs.add(DocumentEntity.getInstance().getField(10)); 
   	
   	UnionDocumentos unionTable = UnionDocumentos.forTable(this.source);
      Vector common = new Vector();
      // The union link is written as (document key, record key) in this order.
      common.add(unionTable.getField(0));
      common.add(unionTable.getField(1));
   	
   	for (LongValue theValue : (Vector<LongValue>) toGenerate) 
      {   	  
   	  ElementSpec entry = null;
   		// The template entry is chosen by current, not by the record. It is the same for every
   		// record in the loop. If no entry matches, no document is created for any record.
   		for (ElementSpec ce : (Vector<ElementSpec>) certificateEntries) 
         {
   	  	 if (ce.value.equals(this.current)){ 
   	  	   	entry = ce; 
                        break; }
   	  }
   		
   	  if (entry != null) 
         {
   			 Vector fields = new Vector();
   			 
   			 fields.add(new FilterCondition(this.source.getDescriptionField()));
             Vector first = DatabaseSession.getInstance().readValues(this.source, fields, theValue);
      
             
             String clientSuffix = "";
             // If the description cannot be read, the suffix stays empty. The names then carry an
             // empty description segment.
             if (first != null) {
                clientSuffix = ((Value)first.get(0)).asString();
             } 
             
             // This random 20-character name is both the last path segment of the document URL and
             // the value stored in field 16. The two must stay identical.
             String fileName = TextUtils.randomString(20); 
             
   			 Vector forCreation = new Vector();
   			 forCreation.add(theValue);
   			 	
   			 File file = FileDialogs.createTempFile("imp", ".pdf");  
             
             String documentsURL = ValueCache.getByName("url_documentos").asString();
             String fullDocumentsURL;
             if (!documentsURL.isEmpty()) {
                // A configured base without a trailing slash gets one. For example, "base" becomes
                // "base/" followed by the random name.
                if (!documentsURL.endsWith("/")) {
                    documentsURL += "/";
                }
                fullDocumentsURL = documentsURL + fileName;
             } else {
                fullDocumentsURL = "https://" + Aplicacion.userName + "/SP/" + Aplicacion.lastActivityTime + "/doc/" + fileName;
             }
      
             // The URL is passed in before the document row exists. The generated PDF can
             // therefore reference the address under which it will be stored.
             ReportBuilder.generate(DatabaseSession.getInstance(), this.source, entry.getTemplate(), forCreation, null, file, null, null, fullDocumentsURL); 
      	     String encoded = FileStorage.encode(file);
      	      
      	     Vector stored = new Vector();
      	     stored.add(new TextValue(this.source.getTitle(1) + " " + clientSuffix + " (" + Messages.get("certificado") + ")")); 
             stored.add(new TextValue(fileName)); 
      	     // The download name is "<title>_<description>_<label in lower case>.pdf". The display
      	     // name above is "<title> <description> (<label>)".
      	     stored.add(new TextValue(this.source.getTitle(1) + "_" + clientSuffix + "_" + Messages.get("certificado").toLowerCase() + ".pdf"));
      	     stored.add(new TextValue(encoded)); 
      	       
      	     // The returned key is collected for the summary and used straight away for the union
      	     // link.
      	     createdValues.add(DatabaseSession.getInstance().insert(DocumentEntity.getInstance(), firstOutputs, stored, true));
      	     
              Vector values = new Vector();
                   values.add((Value)createdValues.lastElement());
                   values.add(theValue);
                   DatabaseSession.getInstance().insert(unionTable, common, values, false);
          } 
      } 
      
      
      // The prompt appears only if at least one document was created. Its message states the
      // count.
      if (createdValues.size() > 0) 
      {
         if (Dialogs.confirm(Messages.format("seHanGenerado12", new String[]{String.valueOf(createdValues.size()), Messages.get("documentos")}) + "\n" + 
      	    Messages.get("deseasAbrirLosDocumentosGenerados")) == JOptionPane.YES_OPTION)
      	 {
             // One document opens directly. Several are opened as one list filtered to the created
             // keys.
             if (createdValues.size() == 1)
             {					
                MenuActions.openRecord(DocumentEntity.getInstance(), (LongValue)createdValues.firstElement());
             }
             else
             {
                Vector cases = new Vector();
                cases.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getIdField()), createdValues));
                    
                MenuActions.openRecords((Section)DocumentEntity.getInstance(), cases);
             }
         }
      } 
   }   
   
}
