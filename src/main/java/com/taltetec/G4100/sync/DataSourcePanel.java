/*
 * Builds a Swing panel for choosing an import source and reads that source's rows into nested
 * Vectors. Sources are Excel, Access, MySQL, CSV, DBF, fixed-width text, Firebird, SQL Server, or
 * an application table section. The selected index of sourceTypeCombo drives every method. The
 * combo's listener shows the sub-panels that type needs, getState and setState turn the settings
 * into an "@@"-separated string and back, and getData reads the rows. The fields are shared state
 * across these methods, and changeListener, when set, is told when the source type or the chosen
 * section changes.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ConnectionPanel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.PasswordField;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.FilePicker;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.access.AccessDatabase;
import com.taltetec.G4100.access.FirebirdDatabase;
import com.taltetec.G4100.access.SqlServerDatabase;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.crypto.AesCipher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * Owns a tree of sub-panels under mainPanel. Callers embed getPanel(), restore or save settings
 * with setState and getState, and call getData to pull the rows.
 */
public class DataSourcePanel
{
     WatermarkedPanel mainPanel;
     WatermarkedPanel optionsPanel;
     WatermarkedPanel filePanel;
     WatermarkedPanel credentialsPanel;
     WatermarkedPanel previewPanel;
     FilePicker fileChooser;
     ComboField tableCombo;
     ComboField sourceTypeCombo;
     ConnectionPanel dbSelector;
     WatermarkedPanel separatorPanel;
     WatermarkedPanel columnsPanel;
     WatermarkedPanel encodingPanel;

     /**
      * Extension lists handed to fileChooser.setFilters for the file-based source types. They are
      * filled in the constructor before the FilePicker is created with the Excel list.
      */
     Vector excelExtensions=new Vector();
     Vector accessExtensions=new Vector();
     Vector csvExtensions=new Vector();
     Vector dbfExtensions=new Vector();
     Vector firebirdExtensions=new Vector();
     /**
      * Created at field initialisation rather than in the constructor. It holds the offset and
      * limit inputs that the MySQL, Firebird and table sources use.
      */
     WatermarkedPanel limitPanel=new WatermarkedPanel();
     TextFieldPanel separatorField;
     TextFieldPanel quoteField;
     TextFieldPanel columnsField;
     TextFieldPanel userField;
     PasswordField passwordField;
     /**
      * Rows to skip and the maximum number of rows to read. MySQL and Firebird add a clause only
      * when the value is above zero. The table source passes both to queryPaged as they are.
      */
     IntegerField offsetField=new IntegerField(10);
     IntegerField limitField=new IntegerField(10);
     ChoicePickerField sourcePanel;
     FilterPanel previewTable;
     ComboField encodingCombo;
     /**
      * Stays null until setChangeListener is called. While it is null, source type and section
      * changes only update this panel.
      */
     ActionListener changeListener=null;
     public DataSourcePanel()
     {
         mainPanel=new WatermarkedPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(new StyledTitledBorder(Messages.get("origen")));
        // Keeps the bordered panel from shrinking below 500 by 300 so the option rows stay usable.
        mainPanel.getPanel().setMinimumSize(new Dimension(500,300));
        optionsPanel=new WatermarkedPanel();
        optionsPanel.setLayout(new GridBagLayout());
        // Options sit in a scroll pane, so shown sub-panels can exceed the visible height.
        ScrollPanel popupScroll=new ScrollPanel(optionsPanel);
        mainPanel.add(popupScroll,"Center");
        sourceTypeCombo=new ComboField();
        // The order of these items fixes the indexes 0 to 8 that every switch in this class uses.
        // Inserting or reordering an item shifts the meaning of each case and of saved state
        // strings.
        Vector sourceItems=new Vector();
        sourceItems.add("Excel");
        sourceItems.add("Access");
        sourceItems.add("MySQL");
        sourceItems.add("CSV");
        sourceItems.add("DBF");
        sourceItems.add(Messages.get("anchoFijo"));
        sourceItems.add("Firebird");
        sourceItems.add("MicrosoftSQL");
        sourceItems.add(Messages.get("tabla"));
        sourceTypeCombo.addItems(sourceItems);
        // The lambda reads filePanel, credentialsPanel and the other sub-panels, which are created
        // later in this constructor. That is fine because it only runs on a selection event, after
        // construction. Outside listeners are notified before visibility changes.
        sourceTypeCombo.addActionListener(ev ->
        {
            if(changeListener!=null)
                changeListener.actionPerformed(ev);
            switch (sourceTypeCombo.getSelectedIndex())
            {
                case 0:
                    filePanel.setVisible(true);
                    credentialsPanel.setVisible(false);
                    fileChooser.setFilters(excelExtensions);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(false);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(false);
                    break;
                case 1:
                    filePanel.setVisible(true);
                    credentialsPanel.setVisible(false);
                    fileChooser.setFilters(accessExtensions);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(false);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(false);
                    break;
                case 2:
                case 7:
                    // MySQL (2) and SQL Server (7) share one ConnectionPanel. The flag is true
                    // only for index 7.
                    dbSelector.setAltDriver(sourceTypeCombo.getSelectedIndex()==7);
                    filePanel.setVisible(false);
                    credentialsPanel.setVisible(false);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(true);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(true);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(false);
                    break;
                case 3:
                    filePanel.setVisible(true);
                    credentialsPanel.setVisible(false);
                    fileChooser.setFilters(csvExtensions);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(true);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(false);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(true);
                    break;
                case 4:
                    filePanel.setVisible(true);
                    credentialsPanel.setVisible(false);
                    fileChooser.setFilters(dbfExtensions);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(false);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(false);
                    break;
                case 5:
                    filePanel.setVisible(true);
                    credentialsPanel.setVisible(false);
                    // Fixed-width text has no extension list, so the picker gets null filters.
                    fileChooser.setFilters((Vector)null);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(true);
                    limitPanel.setVisible(false);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(true);
                    break;
                case 6:
                    filePanel.setVisible(true);
                    credentialsPanel.setVisible(true);
                    fileChooser.setFilters(firebirdExtensions);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(true);
                    previewPanel.setVisible(false);
                    encodingPanel.setVisible(false);
                    break;
                case 8:
                    // The table source has no file or connection. It shows the section picker and
                    // filter preview instead.
                    filePanel.setVisible(false);
                    credentialsPanel.setVisible(false);
                    tableCombo.setVisible(false);
                    dbSelector.setVisible(false);
                    separatorPanel.setVisible(false);
                    columnsPanel.setVisible(false);
                    limitPanel.setVisible(true);
                    previewPanel.setVisible(true);
                    encodingPanel.setVisible(false);
                    break;
            }
        });
        encodingCombo=new ComboField();
        // This order is the index mapping used by getData (0 ISO-8859-1, 1 UTF-8, 2 UTF-16, 3
        // US-ASCII) and the index that getState saves.
        Vector encs=new Vector();
        encs.add(StandardCharsets.ISO_8859_1.displayName());
        encs.add(StandardCharsets.UTF_8.displayName());
        encs.add(StandardCharsets.UTF_16.displayName());
        encs.add(StandardCharsets.US_ASCII.displayName());
        encodingCombo.addItems(encs);
        encodingPanel=new WatermarkedPanel();
        encodingPanel.add(new HelpLabel(Messages.get("codificacion")));
        encodingPanel.add(encodingCombo);
        sourcePanel=new ChoicePickerField(false,false,true,false,true);
        // When a different section is picked, the preview filter is rebuilt for that section. The
        // listener is then notified, and the tree is re-laid out so the new view shows.
        sourcePanel.addListener(ev ->{
           // The old view is removed first, so grid row 1 of previewPanel holds a single filter
           // view.
           previewPanel.remove(previewTable.getFilterView());
           previewTable=new FilterPanel(sourcePanel.getSelected());
           previewPanel.add(previewTable.getFilterView(),new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
           if(changeListener!=null)
                changeListener.actionPerformed(ev);
            getPanel().getPanel().updateUI();
        });
        previewPanel=new WatermarkedPanel();
        previewPanel.setLayout(new GridBagLayout());
        previewPanel.add(sourcePanel.getContainer(),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        // The initial preview is built for whichever section the picker holds at construction.
        previewTable=new FilterPanel(sourcePanel.getSelected());
        previewPanel.add(previewTable.getFilterView(),new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        optionsPanel.add(sourceTypeCombo,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        filePanel=new WatermarkedPanel();
        excelExtensions.add(".xls");
        excelExtensions.add(".xlsx");
        accessExtensions.add(".mdb");
        accessExtensions.add(".accdb");
        csvExtensions.add(".csv");
        dbfExtensions.add(".dbf");
        firebirdExtensions.add(".fdb");
        firebirdExtensions.add(".gdb");
        fileChooser=new FilePicker(excelExtensions);
        fileChooser.addChangeListener(ev ->
        {
            // Picking a file fills the table combo, but only for Access (1) and Firebird (6).
            // Other types ignore file changes here.
            if(sourceTypeCombo.getSelectedIndex()==1)
            {
                AccessDatabase myAccess=new AccessDatabase(fileChooser.getFile());
                Vector tables=myAccess.listTables();
                // With no tables the combo is hidden, so the user sees no empty table choice.
                if(tables.size()>0)
                {
                    tableCombo.removeAllItems();
                    tableCombo.addItems(tables);
                    tableCombo.setVisible(true);
                } else
                    tableCombo.setVisible(false);
                // The Access handle is reset once its table list is read.
                myAccess.reset();
            } else if(sourceTypeCombo.getSelectedIndex()==6)
            {
                // Firebird is reached through a local server on port 3050, with the file's
                // absolute path as the database part of the URL. The user and password fields must
                // be filled before the file is picked.
                FirebirdDatabase myFirebird=new FirebirdDatabase("jdbc:firebirdsql://localhost:3050/"+fileChooser.getFile().getAbsolutePath(),userField.getText(),passwordField.getText());
                Vector tables=myFirebird.listTables();
                // The reset happens right after listing, since only the returned Vector is used
                // afterwards.
                myFirebird.reset();
                if(tables.size()>0)
                {
                    Vector positiveTables=new Vector();
                    for(CalculationResult r:(Vector<CalculationResult>)tables)
                    {
                        // Each CalculationResult becomes "key (value)". For example, key CUSTOMERS
                        // with value 120 gives "CUSTOMERS (120)". getState, setState and getData
                        // later take the text before the first space as the table name.
                        positiveTables.add((String)r.getKey()+" ("+r.getValue()+")");
                    }
                    tableCombo.removeAllItems();
                    tableCombo.addItems(positiveTables);
                    tableCombo.setVisible(true);
                } else
                    tableCombo.setVisible(false);
            }
        });
        filePanel.add(fileChooser);
        optionsPanel.add(filePanel,new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        userField=new TextFieldPanel(40);
        // Preset credentials are filled in so a Firebird file can be listed without typing them.
        // getState saves whatever these fields hold.
        userField.setText("sysdba");
        passwordField=new PasswordField(40);
        passwordField.setText2("masterkey");
        credentialsPanel=new WatermarkedPanel();
        credentialsPanel.setLayout(new GridBagLayout());
        credentialsPanel.add(new HelpLabel(Messages.get("usuario")),new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        credentialsPanel.add(userField,new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        credentialsPanel.add(new HelpLabel(Messages.get("clave")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        credentialsPanel.add(passwordField,new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        limitPanel.add(new HelpLabel(Messages.get("limite")));
        limitPanel.add(offsetField.getInput());
        limitPanel.add(limitField.getInput());
        optionsPanel.add(credentialsPanel,new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        dbSelector=new ConnectionPanel(true);
        optionsPanel.add(dbSelector,new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        tableCombo=new ComboField();
        optionsPanel.add(tableCombo,new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        separatorPanel=new WatermarkedPanel();
        separatorField=new TextFieldPanel(2);
        // The separator and quote inputs accept one character each. getSeparatorChar and
        // getQuoteChar read only that first character.
        separatorField.setDocument(DocumentFactory.createLimitedDocument(1));
        separatorPanel.add(new HelpLabel(Messages.get("separador")));
        separatorPanel.add(separatorField);
        quoteField=new TextFieldPanel(2);
        quoteField.setDocument(DocumentFactory.createLimitedDocument(1));
        separatorPanel.add(new HelpLabel(Messages.get("comillas")));
        separatorPanel.add(quoteField);
        optionsPanel.add(separatorPanel,new GridBagConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        columnsField=new TextFieldPanel(40);
        columnsPanel=new WatermarkedPanel();
        columnsPanel.add(new HelpLabel(Messages.get("columnas")));
        columnsPanel.add(columnsField);
        optionsPanel.add(columnsPanel,new GridBagConstraints(0,6,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        optionsPanel.add(previewPanel,new GridBagConstraints(0,7,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        optionsPanel.add(limitPanel,new GridBagConstraints(0,8,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        optionsPanel.add(encodingPanel,new GridBagConstraints(0,9,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        // An empty label with vertical weight 1 takes the spare height, keeping the option rows
        // packed at the top.
        optionsPanel.add(new HelpLabel(""),new GridBagConstraints(0,10,1,1,0,1,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        // Start-up visibility: the file picker is shown and every other sub-panel is hidden. This
        // is the same layout the listener sets for Excel.
        tableCombo.setVisible(false);
        credentialsPanel.setVisible(false);
        dbSelector.setVisible(false);
        separatorPanel.setVisible(false);
        columnsPanel.setVisible(false);
        limitPanel.setVisible(false);
        encodingPanel.setVisible(false);
        // CSV defaults. They are also the fallbacks that getSeparatorChar and getQuoteChar return
        // when a field is emptied.
        separatorField.setText(";");
        quoteField.setText("\"");
        previewPanel.setVisible(false);
    }
    // Restores the panel from a string built by getState: values separated by "@@", the first one being the source type.
    public void setState(String s)
    {
        // Each type expects a fixed number of parts, for example "3@@path@@;@@\"@@1" for CSV. A
        // string with too few parts throws ArrayIndexOutOfBoundsException, and a non-numeric index
        // or number throws NumberFormatException.
        String[] p=s.split("@@");
        int index=Integer.parseInt(p[0]);
        // The type is selected before the values are filled in, so that any listener reaction to
        // the selection happens first.
        sourceTypeCombo.setSelectedIndex(index);
        switch(index)
        {
            case 0:

                fileChooser.setPath(p[1]);
                break;
            case 1:
                fileChooser.setPath(p[1]);
                // The saved table can only be matched if the combo already holds the listed
                // tables, which the file chooser's change listener supplies. On a match the method
                // returns at once.
                for(int i=0;i<tableCombo.getComboBox().getItemCount();i++)
                {
                    if(((String)tableCombo.getComboBox().getItemAt(i)).equals(p[2]))
                    {
                        tableCombo.setSelectedIndex(i);
                        return;
                    }
                }
                break;
            case 2:
                dbSelector.parseUrl(p[1]);
                dbSelector.setTableName(p[2]);
                // Offset and limit are saved as plain integers and wrapped in IntValue for the
                // integer fields.
                offsetField.setValue(new IntValue(Integer.parseInt(p[3])));
                limitField.setValue(new IntValue(Integer.parseInt(p[4])));
                break;
            case 3:
                fileChooser.setPath(p[1]);
                separatorField.setText(p[2]);
                quoteField.setText(p[3]);
                // The saved number is an encoding combo index, not a charset name.
                encodingCombo.setSelectedIndex(Integer.parseInt(p[4]));
                break;
            case 4:
                fileChooser.setPath(p[1]);
                break;
            case 5:
                fileChooser.setPath(p[1]);
                columnsField.setText(p[2]);
                encodingCombo.setSelectedIndex(Integer.parseInt(p[3]));
                break;
            case 6:
                fileChooser.setPath(p[1]);
                userField.setText(p[2]);
                passwordField.setText2(p[3]);
                // The match compares only the text before the first space of each "name (count)"
                // item. With no match the previous selection stays.
                for(int i=0;i<tableCombo.getComboBox().getItemCount();i++)
                {
                    // combo items read "name (count)", the state keeps only the name
                    if(((String)tableCombo.getComboBox().getItemAt(i)).split(" ")[0].equals(p[4]))
                    {
                        tableCombo.setSelectedIndex(i);
                        break;
                    }
                }
                offsetField.setValue(new IntValue(Integer.parseInt(p[5])));
                limitField.setValue(new IntValue(Integer.parseInt(p[6])));
                break;
            case 7:
                // SQL Server state holds a JDBC URL and a table, with no offset or limit.
                dbSelector.parseJdbcUrl(p[1]);
                dbSelector.setTableName(p[2]);
                break;
            case 8:
                // After selecting the section, the preview filter is rebuilt here directly. This
                // mirrors the section listener's rebuild, then re-lays out the panel.
                sourcePanel.setSelectedByCode(p[1]);
                offsetField.setValue(new IntValue(Integer.parseInt(p[2])));
                limitField.setValue(new IntValue(Integer.parseInt(p[3])));
                previewPanel.remove(previewTable.getFilterView());
                previewTable=new FilterPanel(sourcePanel.getSelected());
                previewPanel.add(previewTable.getFilterView(),new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
                getPanel().getPanel().updateUI();
                break;
        }
    }
    /**
     * Returns the outer bordered panel that callers add to their own layout.
     */
    public WatermarkedPanel getPanel()
    {
        return mainPanel;
    }
    public String getState()
    {
        StringBuilder res=new StringBuilder();
        switch (sourceTypeCombo.getSelectedIndex())
        {
            case 0:
                // File types save the absolute path of the picked file.
                res.append("0@@").append(fileChooser.getFile().getAbsolutePath());
                break;
            case 1:
                res.append("1@@").append(fileChooser.getFile().getAbsolutePath()).append("@@").append(tableCombo.getSelectedItem());
                break;
            case 2:
                res.append("2@@").append(dbSelector.getConnectionUrl()).append("@@").append(dbSelector.getSelectedTable()).append("@@").append(offsetField.readNumber().getInteger()).append("@@")
                        .append(limitField.readNumber().getInteger());
                break;
            case 3:
                res.append("3@@").append(fileChooser.getFile().getAbsolutePath()).append("@@").append(getSeparatorChar()).append("@@")
                        .append(getQuoteChar()).append("@@").append(encodingCombo.getSelectedIndex());
                break;
            case 4:
                res.append("4@@").append(fileChooser.getFile().getAbsolutePath());
                break;
            case 5:
                res.append("5@@").append(fileChooser.getFile().getAbsolutePath()).append("@@").append(columnsField.getText()).append("@@")
                        .append(encodingCombo.getSelectedIndex());
                break;
            case 6:
                res.append("6@@").append(fileChooser.getFile().getAbsolutePath()).append("@@").append(userField.getText()).append("@@")
                        .append(passwordField.getText()).append("@@").append(tableCombo.getSelectedItem().split(" ")[0])
                        .append("@@").append(offsetField.readNumber().getInteger()).append("@@").append(limitField.readNumber().getInteger());
                break;
            case 7:
                res.append("7@@").append(dbSelector.getJdbcUrl()).append("@@").append(dbSelector.getSelectedTable());
                break;
            case 8:
                // The table source saves the section caption, with offset and limit.
                res.append("8@@").append(sourcePanel.getSelected().getCaption()).append("@@").append(offsetField.readNumber().getInteger()).append("@@").append(limitField.readNumber().getInteger());
                break;
        }
        return res.toString();
    }
    /**
     * An empty field falls back to ';'. Otherwise the first character is used.
     */
    private char getSeparatorChar()
    {
        if(separatorField.getText().length()==0)
            return ';';
        return separatorField.getText().charAt(0);
    }
    /**
     * An empty field falls back to a double quote. Otherwise the first character is used.
     */
    private char getQuoteChar()
    {
        if(quoteField.getText().length()==0)
            return '"';
        return quoteField.getText().charAt(0);
    }
    /**
     * Returns rows as a Vector of Vectors of cells. Access, Firebird and the table source put a
     * row of column names first, while MySQL and SQL Server return data rows only. The result is
     * null when no case matches, or when MySQL or SQL Server fail before res is created.
     */
    public Vector getData()
    {
        Vector res=null;
        switch (sourceTypeCombo.getSelectedIndex())
        {
            case 0:
                res=FileDialogs.readSpreadsheet(fileChooser.getFile());
                break;
            case 1:
                // res is created before the query runs, so a failure partway through returns the
                // header and the rows read so far.
                AccessDatabase myAccess=new AccessDatabase(fileChooser.getFile());
                try{
                    res=new  Vector();
                    res.add(new Vector());
                    Vector columns=myAccess.listColumns(tableCombo.getSelectedItem());
                    for(String s:(Vector<String>)columns)
                    {
                        ((Vector)res.lastElement()).add(new TextValue(s));
                    }
                    // JDBC columns are 1-based, hence getString(i+1) for loop index i.
                    ResultSet result=myAccess.query("SELECT * FROM "+tableCombo.getSelectedItem());
                    int numcol=result.getMetaData().getColumnCount();
                    while(result.next())
                    {
                        res.add(new Vector());
                        for(int i=0;i<numcol;i++)
                        {
                            ((Vector)res.lastElement()).add(new TextValue(result.getString(i+1)));
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The lock release and reset come after the catch, so they run whether or not
                // reading failed.
                myAccess.lock.release();
                myAccess.reset();
                break;
            case 2:
                MysqlDatabase myMysql=new MysqlDatabase(dbSelector.getConnectionUrl());
                try {
                    // The MySQL LIMIT clause is added only for a positive limit. For example,
                    // offset 10 and limit 20 give " LIMIT 10, 20", and limit 20 alone gives "
                    // LIMIT 20". With limit 0 the offset is ignored as well.
                    String suffix="";
                    if(limitField.readNumber().getInteger()>0)
                    {
                        suffix=" LIMIT ";
                        if(offsetField.readNumber().getInteger()>0)
                            suffix+=offsetField.readNumber().getInteger()+", ";
                        suffix+=limitField.readNumber().getInteger();
                    }
                    ResultSet result = myMysql.query("SELECT * FROM " + dbSelector.getSelectedTable()+suffix);
                    res = new Vector();
                    int numcol = result.getMetaData().getColumnCount();
                    while (result.next()) {
                        res.add(new Vector());
                        for (int i = 0; i < numcol; i++) {
                            // A cell that fails to read becomes an empty string, so every row
                            // keeps numcol cells.
                            try {
                                ((Vector)res.lastElement()).add(new TextValue(result.getString(i + 1)));
                            } catch (Exception e) {
                                ((Vector)res.lastElement()).add(new TextValue(""));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The lock release and reset run after the catch, so they run whether or not the
                // query failed.
                myMysql.lock.release();
                myMysql.reset();
                break;
            case 3:
                Charset enc;
                // The encoding index maps as in the combo's list. Index 0, and anything unmatched
                // such as -1, falls to ISO-8859-1.
                switch (encodingCombo.getSelectedIndex())
                {
                    case 1:
                        enc= StandardCharsets.UTF_8;
                        break;
                    case 2:
                        enc= StandardCharsets.UTF_16;
                        break;
                    case 3:
                        enc= StandardCharsets.US_ASCII;
                        break;
                    default:
                        enc= StandardCharsets.ISO_8859_1;
                }
                res=FileDialogs.readCsvFileCharset(fileChooser.getFile(),getSeparatorChar(),getQuoteChar(),enc);
                break;
            case 4:
                // The DBF type is read through FileDialogs.readAccessFile.
                res=FileDialogs.readAccessFile(fileChooser.getFile());
                break;
            case 5:
                Charset encod;
                switch (encodingCombo.getSelectedIndex())
                {
                    case 1:
                        encod= StandardCharsets.UTF_8;
                        break;
                    case 2:
                        encod= StandardCharsets.UTF_16;
                        break;
                    case 3:
                        encod= StandardCharsets.US_ASCII;
                        break;
                    default:
                        encod= StandardCharsets.ISO_8859_1;
                }
                // The fixed-width reader loads the whole file as text in the chosen charset.
                String data=FileDialogs.readTextFile(fileChooser.getFile(),encod.name());
                // Carriage returns are removed so CRLF files split on "\n" alone. String.split
                // also drops trailing empty strings, so a final newline adds no empty record.
                data=data.replace("\r","");
                String[] rows=data.split("\n");
                // Widths may be separated by ';' or ','. For example, "3;x,-2,5" becomes the
                // widths [3,5]: "x" fails to parse and is skipped, and -2 is not above zero.
                String[] fields=columnsField.getText().replace(";",",").split(",");
                Vector cols=new Vector();
                for(String s:fields)
                {
                    try{
                        int size=Integer.parseInt(s);
                        if(size>0)
                            cols.add(size);
                    }catch (Exception e)
                    {

                    }
                }
                res=new Vector();
                for(String s:rows)
                {
                    Vector record=new Vector();
                    int pos=0;
                    // Each width takes the next slice of the line. With widths [3,5], "abcdefg"
                    // gives "abc" and "defg" (a short tail is kept), and "ab" gives "ab" and ""
                    // (past the end yields an empty cell). Every record therefore has one cell per
                    // width.
                    for(int i=0;i<cols.size();i++){
                        if(s.length()>=(pos+(Integer)cols.elementAt(i)))
                            record.add(new TextValue(s.substring(pos,pos+(Integer)cols.elementAt(i))));
                        else if(s.length()>pos)
                            record.add(new TextValue(s.substring(pos)));
                        else
                            record.add(new TextValue(""));
                        pos+=(Integer)cols.elementAt(i);
                    }
                    res.add(record);
                }
                break;
            case 6:
                // The connection uses the same local URL form and current credentials as the table
                // listing in the file chooser listener.
                FirebirdDatabase myFirebird=new FirebirdDatabase("jdbc:firebirdsql://localhost:3050/"+fileChooser.getFile().getAbsolutePath(),userField.getText(),passwordField.getText());
                try{
                    res=new  Vector();
                    res.add(new Vector());
                    // The table name is the combo text before the first space, dropping the
                    // "(count)" part.
                    Vector columns=myFirebird.getColumnNames(tableCombo.getSelectedItem().split(" ")[0]);
                    for(String s:(Vector<String>)columns)
                    {
                        ((Vector)res.lastElement()).add(new TextValue(s));
                    }
                    // Firebird paging goes right after "select". Limit 20 and offset 10 give
                    // "select first 20 skip 10 * from T". Each clause is added on its own when its
                    // value is positive.
                    String suffix="";
                    if(limitField.readNumber().getInteger()>0)
                        suffix+=" first "+limitField.readNumber().getInteger();
                    if(offsetField.readNumber().getInteger()>0)
                        suffix+=" skip "+offsetField.readNumber().getInteger();
                    ResultSet result=myFirebird.query("select"+suffix+" * from "+tableCombo.getSelectedItem().split(" ")[0]);
                    int numcol=result.getMetaData().getColumnCount();
                    while(result.next())
                    {
                        res.add(new Vector());
                        for(int i=0;i<numcol;i++)
                        {
                            try{
                                ((Vector)res.lastElement()).add(new TextValue(result.getString(i+1)));
                            }
                            catch (Exception e)
                            {
                                ((Vector)res.lastElement()).add(new TextValue(""));
                            }

                        }
                    }
                    result.close();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                // The lock release and reset come after the catch, so they run on success and on
                // failure alike.
                myFirebird.lock.release();
                myFirebird.reset();
                break;
            case 7:
                SqlServerDatabase mySql=new SqlServerDatabase(dbSelector.getJdbcUrl());
                try {
                    // SQL Server reads the whole table with no paging, and it adds no header row.
                    ResultSet result = mySql.query("SELECT * FROM " + dbSelector.getSelectedTable());
                    res = new Vector();
                    int numcol = result.getMetaData().getColumnCount();
                    while (result.next()) {
                        res.add(new Vector());
                        for (int i = 0; i < numcol; i++) {
                            try {
                                ((Vector)res.lastElement()).add(new TextValue(result.getString(i + 1)));
                            } catch (Exception e) {
                                ((Vector)res.lastElement()).add(new TextValue(""));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mySql.lock.release();
                mySql.reset();
                break;
            case 8:
                {
                    // The columns are built in a fixed order: the section's helper field first,
                    // then the auxiliary field for an AttachmentBaseTable, then each item field.
                    // This order gives both the caption row and the column positions that the
                    // decryption loop below relies on.
                    Section sec=sourcePanel.getSelected();
                    Vector<FilterCondition> conditions=new Vector<>();
                    conditions.add(new FilterCondition(sec.getHelper()));
                    if(sec instanceof AttachmentBaseTable)
                    {
                        conditions.add(new FilterCondition(((AttachmentBaseTable)sec).getAuxiliaryField()));
                    }
                    for(Field f:sec.getItems())
                    {
                        conditions.add(new FilterCondition(f));
                    }
                    res=new Vector<>();
                    Vector<Value> captions=new Vector<>();
                    for(FilterCondition cond:conditions)
                    {
                        captions.add(new TextValue(cond.column.getDisplayName()));
                    }
                    res.add(captions);
                    // Rows come from the section through the preview's current filter, paged by
                    // offset and limit.
                    Vector temp=DatabaseSession.getInstance().queryPaged(sec,conditions,previewTable.getCurrentFilter(),offsetField.readNumber().getInteger(),limitField.readNumber().getInteger(),new Vector<>(),new Vector<>(),false,false,false);
                    // Condition index i is also the cell index in each row. For a LookupField
                    // whose getWidth() returns 4, that cell's text is replaced in every row by its
                    // AesCipher.decrypt result.
                    for(int i=0;i<conditions.size();i++)
                    {
                        if(conditions.get(i).column instanceof LookupField)
                        {
                            if(((LookupField)conditions.get(i).column).getWidth()==4)
                            {
                                for(Vector<Value> v:(Vector<Vector<Value>>)temp)
                                {
                                    v.setElementAt(new TextValue(AesCipher.decrypt(v.get(i).asText())),i);
                                }
                            }
                        }
                    }
                    // Data rows are appended after the caption row, so row 0 always holds the
                    // display names.
                    res.addAll(temp);
                }
                break;
        }
        return res;
    }

    public void setChangeListener(ActionListener changeListener)
    {
        this.changeListener = changeListener;
    }
    /**
     * Returns the picked section only for the table source (index 8), and null for every other
     * type.
     */
    public Section getSource()
    {
        if(sourceTypeCombo.getSelectedIndex()==8)
            return sourcePanel.getSelected();
        return null;
    }
    /**
     * Returns the preview's current filter rows only for the table source, and null otherwise.
     */
    public Vector getPreviewData()
    {
        if(sourceTypeCombo.getSelectedIndex()==8)
            return previewTable.getCurrentFilter();
        return null;
    }
    /**
     * Applies the given rows to the current preview filter whatever the source type. A later
     * section change replaces the preview and drops them.
     */
    public void setPreviewData(Vector v)
    {
        previewTable.applyFilterRows(v);
    }
}
