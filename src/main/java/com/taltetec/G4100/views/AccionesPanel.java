/*
 * Adds actions to a context menu over a table of people linked to agents, and builds that table's
 * edit form. The constructor puts a map item, an optional locations item and a communicate button
 * into the menu layout. The communicate button builds a fresh popup on each click, with email,
 * SMS, call and push items. Every action reads the inherited mode: mode 1 takes one record from
 * selection, and mode 3 takes many ids from selection2. The public methods open incident listings,
 * create incidents in bulk on a worker thread, and tell registered listeners when an open record
 * is closed.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.report.access.PushApiClient;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.ReadPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.tasks.CallManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

/**
 * Adds menu items and form layout to the inherited context menu, and relies on the inherited
 * fields source, mode, selection and selection2.
 */
public class AccionesPanel extends ContextMenu {
    /**
     * Registers every menu item at construction time, while permissions are checked once here. The
     * communicate popup instead reads its permission flags and the cached call setting on every
     * click.
     */
    public AccionesPanel(final AttachmentBaseTable source) {
        super(source);
        // Opens the map for one record in mode 1, taking the first element of selection as its id,
        // or for all ids selected in selection2 in mode 3. Any other mode does nothing.
        SmallActionMenuItem mapBtn = new SmallActionMenuItem(IconLoader.load("mapa.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("mapa"), (ActionEvent e) -> {
            if ((mode == 1) || (mode == 3)) {
                Vector<LongValue> plots = null;
                if (mode == 1) {
                    plots = new Vector<>();
                    plots.add((LongValue) selection.elementAt(0));
                } else {
                    plots = selection2.getSelectedIds();
                }
                MapHtmlBuilder.showAgentMap((Vector) plots);
            }
        });
        getPanelLayout().cellEditor.addItem(mapBtn);
        // Adds this item only when the role allows it; it acts only in mode 1, on the first
        // element of selection.
        if (RolePermissions.locationControl) {
            getPanelLayout().sortMode.addItem(new SmallActionMenuItem(IconLoader.load("control.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.format("controlDe1", new String[] { Messages.get("localizaciones") }), (ActionEvent e) -> {
                if (mode == 1) {
                    MenuActions.showLocationsControlFor((LongValue) selection.elementAt(0));
                }
            }));
        }
        ImageButton commBtn = new ImageButton("comunicar.png", ThemeManager.largeSpacing);
        commBtn.setTooltip(Messages.get("comunicar"));
        // Rebuilds the popup on every click, so permission changes and the cached call setting are
        // read each time it opens.
        commBtn.addClickListener((ActionEvent e) -> {
            // Links the source table to the person table through the list field at source item 1.
            // Each person-column filter below is resolved through this link.
            FilterList constraints = new FilterList();
            constraints.addCriterion((ListField) source.getItem(1), true);
            // Shows the menu only in modes 1 and 3. In any other mode the click has no effect.
            if ((mode == 1) || (mode == 3)) {
                PopupMenuPanel menu = new PopupMenuPanel();
                if (RolePermissions.emailSending) {
                    menu.addChild(new SmallActionMenuItem(IconLoader.load("email.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("email"), (ActionEvent ee) -> {
                        // Mode 1 asks the database for person item 11 of the one selected record
                        // and sends its first result. If nothing is selected or nothing is found,
                        // nothing is sent.
                        if (mode == 1) {
                            if ((selection != null) && (selection.size() > 0)) {
                                LongValue tuple = (LongValue) selection.firstElement();
                                Vector<FilterCondition> filters = new Vector<>();
                                filters.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(11), constraints));
                                Vector results = DatabaseSession.getInstance().queryByAgent(source, filters, tuple);
                                if ((results != null) && (results.size() > 0)) {
                                    MenuActions.sendEmailTo((TextValue) results.firstElement());
                                }
                            }
                        } else {
                            // Reached only in mode 3. It queries person item 11 for every id
                            // selected in selection2 and joins the trimmed, non-blank first
                            // columns with "; ". For example, rows "a@x", "" and " b@y " give
                            // "a@x; b@y; ", and the loop below turns that into "a@x; b@y". If no
                            // rows come back, an empty text is passed on.
                            Vector<FilterCondition> filters = new Vector<>();
                            filters.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(11), constraints));
                            Vector<FilterNode> tree = new Vector<>();
                            tree.add(new FilterNode(new FilterCondition(source.getIdColumn()), (Vector<LongValue>) selection2.getSelectedIds()));
                            Vector<Vector> results = DatabaseSession.getInstance().queryFromStart(source, filters, tree);
                            StringBuilder mails = new StringBuilder();
                            for (Vector<Value> row : results) {
                                if (row.firstElement().getValue().toString().trim().length() > 0) {
                                    mails.append(row.firstElement().getValue().toString().trim()).append("; ");
                                }
                            }
                            // drop the trailing separators
                            while (mails.toString().endsWith("; ")) {
                                // Cuts two characters per pass until the text no longer ends with
                                // the separator.
                                mails = new StringBuilder(mails.substring(0, mails.length() - 2));
                            }
                            MenuActions.sendEmailTo(new TextValue(mails.toString()));
                        }
                    }));
                }
                if (RolePermissions.smsSending) {
                    menu.addChild(new SmallActionMenuItem(IconLoader.load("sms.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("sms"), (ActionEvent ee) -> {
                        // Same flow as the email item, but it reads person item 9 and passes the
                        // result to the SMS action.
                        if (mode == 1) {
                            if ((selection != null) && (selection.size() > 0)) {
                                LongValue tuple = (LongValue) selection.firstElement();
                                Vector<FilterCondition> filters = new Vector<>();
                                filters.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(9), constraints));
                                Vector results = DatabaseSession.getInstance().queryByAgent(source, filters, tuple);
                                if ((results != null) && (results.size() > 0)) {
                                    MenuActions.sendSmsTo((TextValue) results.firstElement());
                                }
                            }
                        } else {
                            // In mode 3 it joins the item 9 values of every selected id in the
                            // same "; " format as the email list, with the trailing separator
                            // removed the same way.
                            Vector<FilterCondition> filters = new Vector<>();
                            filters.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(9), constraints));
                            Vector<FilterNode> tree = new Vector<>();
                            tree.add(new FilterNode(new FilterCondition(source.getIdColumn()), (Vector<LongValue>) selection2.getSelectedIds()));
                            Vector<Vector> results = DatabaseSession.getInstance().queryFromStart(source, filters, tree);
                            StringBuilder mails = new StringBuilder();
                            for (Vector<Value> row : results) {
                                if (row.firstElement().getValue().toString().trim().length() > 0) {
                                    mails.append(row.firstElement().getValue().toString().trim()).append("; ");
                                }
                            }
                            // drop the trailing separators
                            while (mails.toString().endsWith("; ")) {
                                mails = new StringBuilder(mails.substring(0, mails.length() - 2));
                            }
                            MenuActions.sendSmsTo(new TextValue(mails.toString()));
                        }
                    }));
                }
                // Works only in mode 1. It reads person item 56 and places the call only when the
                // trimmed text is not blank; mode 3 does nothing here.
                menu.addChild(new SmallActionMenuItem(IconLoader.load("llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "Skype", (ActionEvent ee) -> {
                    if (mode == 1) {
                        if ((selection != null) && (selection.size() > 0)) {
                            LongValue tuple = (LongValue) selection.firstElement();
                            Vector<FilterCondition> filters = new Vector<>();
                            filters.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(56), constraints));
                            Vector results = DatabaseSession.getInstance().queryByAgent(source, filters, tuple);
                            if ((results != null) && (results.size() > 0) && (((Value) results.firstElement()).asText().trim().length() > 0)) {
                                MenuActions.placeSkypeCall(((Value) results.firstElement()).asText().trim());
                            }
                        }
                    }
                }));
                // Shows this call item only when the cached boolean setting is true. The cast
                // assumes the cache holds a BooleanValue under that name.
                if (((BooleanValue) ValueCache.getByName("emitir_llamadas_sutil")).getBoolean()) {
                    menu.addChild(new SmallActionMenuItem(IconLoader.load("llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), "SUTIL", (ActionEvent ee) -> {
                        if (mode == 1) {
                            if ((selection != null) && (selection.size() > 0)) {
                                LongValue tuple = (LongValue) selection.firstElement();
                                Vector<FilterCondition> constraints1 = new Vector<>();
                                // Asks for two columns, person item 9 and the person id column.
                                // The first result is the number to dial, and the second, at index
                                // 1, is written into the incident.
                                constraints1.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(9), constraints));
                                constraints1.add(new FilterCondition(PersonaTable.getPersonaTable().getIdColumn(), constraints));
                                Vector results = DatabaseSession.getInstance().queryByAgent(source, constraints1, tuple);
                                if ((results != null) && (results.size() > 0) && (((Value) results.firstElement()).asText().trim().length() > 0)) {
                                    // Dials only when the call manager is idle; otherwise the user
                                    // sees an error and no incident is created.
                                    if (CallManager.isIdle()) {
                                        // register the outgoing call as an incident before dialing
                                        Vector columns = new Vector<>();
                                        // The column order here must match the data order below,
                                        // pair by pair: item 0 and item 3 get the connection
                                        // state, item 1 gets the second query value, item 5 gets
                                        // 2, item 6 gets false, and item 2 gets the formatted
                                        // message.
                                        columns.add(IncidentModule.getInstance().getItem(0));
                                        columns.add(IncidentModule.getInstance().getItem(1));
                                        columns.add(IncidentModule.getInstance().getItem(3));
                                        columns.add(IncidentModule.getInstance().getItem(5));
                                        columns.add(IncidentModule.getInstance().getItem(6));
                                        columns.add(IncidentModule.getInstance().getItem(2));
                                        Vector data = new Vector<>();
                                        data.add(Aplicacion.connectionState);
                                        data.add((Value) results.elementAt(1));
                                        data.add(Aplicacion.connectionState);
                                        data.add(new LongValue(2L));
                                        data.add(new BooleanValue(false));
                                        data.add(new TextValue(Messages.format("llamadaEnviadaA1", new String[] { ((Value) results.firstElement()).asText().trim() })));
                                        // The id of the inserted incident is passed to the call
                                        // manager together with the trimmed number, so the call is
                                        // tied to the incident just recorded.
                                        LongValue newTuple = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), columns, data, true);
                                        CallManager.tryBegin(((Value) results.firstElement()).asText().trim(), newTuple);
                                    } else {
                                        Dialogs.showError(Messages.get("llamadaEnCurso"));
                                    }
                                }
                            }
                        }
                    }));
                }
                // Mode 1 notifies the first selected record. Mode 3 uses the checked ids of
                // selection2, not its selected ids as the other items do.
                menu.addChild(new SmallActionMenuItem(IconLoader.load("llamar.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("notificarAgente"), (ActionEvent ee) -> {
                    Vector<LongValue> agents = null;
                    if (mode == 1) {
                        agents = new Vector<>();
                        agents.add((LongValue) selection.firstElement());
                    } else if (mode == 3) {
                        agents = selection2.getCheckedIds();
                    }
                    // Opens the message editor only when at least one agent was found. A confirm
                    // result of 0 sends one push per agent with the entered text, and then reports
                    // success.
                    if ((agents != null) && (!agents.isEmpty())) {
                        TextAreaPanel msgPnl = new TextAreaPanel();
                        if (Dialogs.confirmMessageIn(msgPnl, Messages.get("notificarAgente")) == 0) {
                            for (LongValue agent : agents) {
                                PushApiClient.sendPush(agent, "Mensaje desde Isbue", msgPnl.getText4(), "");
                            }
                            Dialogs.showInfo(Messages.get("completadoConExito"));
                        }
                    }
                }));
                // Opens the popup 10 pixels right of and below the button's corner.
                menu.showAt(commBtn, 10, 10);
            }
        });
        // Puts a separator before the communicate button so it stands apart from the earlier
        // items.
        getPanelLayout().addSeparator();
        getPanelLayout().addButton(commBtn);
    }

    /**
     * Fills the form layouts that the superclass passes in. tPnls and fctPltnPnls hold groups of
     * rows, and each row holds field panels. A field panel is added only when its source item
     * reports isFilterable() as false. Each titled section adds one title to tlts and one group to
     * fctPltnPnls, so the two lists stay in step by index.
     */
    @Override
    protected void collectRowValues(final Vector tPnls, final Vector rgsrtnPnls, final Vector tlts, final Vector fctPltnPnls) {
        // One person form controller is shared by the profile panel for item 1 and the blank panel
        // added below, so both show the same person.
        RecordFormController fPersona = new RecordFormController(PersonaTable.getPersonaTable(), Messages.get("persona"));
        // Adds these panels to the last row of the last group in tPnls; that group and row must
        // already exist. Their order on screen is the order here (0, 1, 2, 3, 4, 11, 29, 12), not
        // item order.
        if (!source.getItem(0).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));
        }
        if (!source.getItem(1).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(source.getItem(1)), fPersona));
        }
        if (!source.getItem(2).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(2))));
        }
        if (!source.getItem(3).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(3))));
        }
        if (!source.getItem(4).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getItem(4))));
        }
        if (!source.getItem(11).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(11))));
        }
        if (!source.getItem(29).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(29))));
        }
        if (!source.getItem(12).isFilterable()) {
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(12))));
        }
        // Opens a new row in the same group for the person panel, so it sits below the fields
        // above and does not share their row.
        if (!source.getItem(1).isFilterable()) {
            ((Vector) tPnls.lastElement()).add(new Vector());
            ((Vector) ((Vector) tPnls.lastElement()).lastElement()).add(new BlankPanel(fPersona));
        }
        // The notes section is the only one whose title and group are both skipped when its field
        // is filterable. This keeps tlts and fctPltnPnls the same length.
        if (!source.getItem(23).isFilterable()) {
            tlts.add(Messages.get("notas"));
            fctPltnPnls.add(new Vector());
            ((Vector) fctPltnPnls.lastElement()).add(new Vector());
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(23))));
        }
        // This section and the ones after it are always added with their titles, even when all of
        // their fields are filterable. In that case the group holds one empty row.
        tlts.add(Messages.get("RRHH"));
        fctPltnPnls.add(new Vector());
        ((Vector) fctPltnPnls.lastElement()).add(new Vector());
        // Each field from here to the next title goes into the single row just opened for this
        // section.
        if (!source.getItem(20).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(20))));
        }
        if (!source.getItem(21).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(21))));
        }
        if (!source.getItem(22).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(22))));
        }
        if (!source.getItem(7).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getItem(7))));
        }
        if (!source.getItem(8).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getItem(8))));
        }
        if (!source.getItem(30).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(30))));
        }
        // The control section follows the same pattern with items 13, 15, 28, 14 and 34, in that
        // order.
        tlts.add(Messages.get("control"));
        fctPltnPnls.add(new Vector());
        ((Vector) fctPltnPnls.lastElement()).add(new Vector());
        if (!source.getItem(13).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(13))));
        }
        if (!source.getItem(15).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getItem(15))));
        }
        if (!source.getItem(28).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(28))));
        }
        if (!source.getItem(14).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(14))));
        }
        if (!source.getItem(34).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new StyledRow(new FilterCondition(source.getItem(34))));
        }
        // The economic section adds items 6 and 5 first, then combo panels for items 9, 10, 24 to
        // 27 and 35 to 38, with a read-only panel for item 19 among them.
        tlts.add(Messages.get("controlEconomico"));
        fctPltnPnls.add(new Vector());
        ((Vector) fctPltnPnls.lastElement()).add(new Vector());
        if (!source.getItem(6).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getItem(6))));
        }
        if (!source.getItem(5).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(5))));
        }
        if (!source.getItem(9).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(9))));
        }
        if (!source.getItem(10).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(10))));
        }
        if (!source.getItem(19).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ReadPanel(new FilterCondition(source.getItem(19))));
        }
        if (!source.getItem(24).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(24))));
        }
        if (!source.getItem(25).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(25))));
        }
        if (!source.getItem(26).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(26))));
        }
        if (!source.getItem(27).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(27))));
        }
        if (!source.getItem(35).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(35))));
        }
        if (!source.getItem(36).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(36))));
        }
        if (!source.getItem(37).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(37))));
        }
        if (!source.getItem(38).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(38))));
        }
        // Holds item 16 as a list panel and items 17 and 18 as combo panels.
        tlts.add(Messages.get("localizacion"));
        fctPltnPnls.add(new Vector());
        ((Vector) fctPltnPnls.lastElement()).add(new Vector());
        if (!source.getItem(16).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ListPanel(new FilterCondition(source.getItem(16))));
        }
        if (!source.getItem(17).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(17))));
        }
        if (!source.getItem(18).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getItem(18))));
        }
        // The last section holds items 31, 32 and 33.
        tlts.add(Messages.get("clienteVoIP"));
        fctPltnPnls.add(new Vector());
        ((Vector) fctPltnPnls.lastElement()).add(new Vector());
        if (!source.getItem(31).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(31))));
        }
        if (!source.getItem(32).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new StyledRow(new FilterCondition(source.getItem(32))));
        }
        if (!source.getItem(33).isFilterable()) {
            ((Vector) ((Vector) fctPltnPnls.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(33))));
        }
    }

    /**
     * Opens the incident listing filtered on incident item 3 and adds a second filter node on
     * incident item 13, built with no value and the argument 12. Mode 1 matches the element at
     * index 1 of selection, while mode 3 matches every id selected in selection2. Any other mode
     * opens nothing.
     */
    public void buildTableButtons() {
        if (mode == 1) {
            Vector<FilterNode> tree = new Vector<>();
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(3)), (Value) selection.elementAt(1)));
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(13)), null, 12));
            MenuActions.showListing(IncidentModule.getInstance(), tree);
        } else if (mode == 3) {
            Vector<FilterNode> tree = new Vector<>();
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(3)), selection2.getSelectedIds()));
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(13)), null, 12));
            MenuActions.showListing(IncidentModule.getInstance(), tree);
        }
    }

    /**
     * Same listing as buildTableButtons but without the item 13 node, so only the item 3 match
     * limits the results.
     */
    public void refreshBindings() {
        if (mode == 1) {
            Vector<FilterNode> tree = new Vector<>();
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(3)), (Value) selection.elementAt(1)));
            MenuActions.showListing(IncidentModule.getInstance(), tree);
        } else if (mode == 3) {
            Vector<FilterNode> tree = new Vector<>();
            tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getItem(3)), selection2.getSelectedIds()));
            MenuActions.showListing(IncidentModule.getInstance(), tree);
        }
    }

    /**
     * Creates one incident per chosen agent, all sharing the two values entered in a confirm
     * dialog. Mode 3 uses the ids selected in selection2, and mode 1 uses the first element of
     * selection. With no agents, nothing is shown.
     */
    public void buildReferenceItems() {
        Vector pnls = null;
        Vector<LongValue> agntes = new Vector<>();
        if (mode == 3) {
            agntes = selection2.getSelectedIds();
        } else if (mode == 1) {
            agntes.add((LongValue) selection.firstElement());
        }
        if (agntes.size() > 0) {
            // Builds one row with two editors, incident item 1 first and item 2 second. The worker
            // thread reads them back by these positions.
            pnls = new Vector<>();
            pnls.add(new Vector());
            ((Vector) pnls.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getItem(1)), null));
            ((Vector) pnls.lastElement()).add(ElementFactory.createElement(new FilterCondition(IncidentModule.getInstance().getItem(2)), null));
            ResultGridPanel cptrListPnl = new ResultGridPanel(pnls);
            WatermarkedPanel dialogPnl = new GridFocusRunner(this, cptrListPnl);
            dialogPnl.applyLayout(new BorderLayout());
            dialogPnl.addChild(cptrListPnl, "North");
            // The help text states how many incidents will be created. For example, three selected
            // agents yield three inserts.
            dialogPnl.addChild(new HelpLabel(Messages.format("seGeneraran12", new String[] { String.valueOf(agntes.size()), Messages.get("incidencias") }) + " " + Messages.get("deseasContinuar")), "South");
            // A confirm result of 0 starts the work; any other answer creates nothing.
            if (Dialogs.confirmMessageIn(dialogPnl, Messages.get("crearNuevaIncidenciaAResponsble")) == 0) {
                final ProgressDialog dlg = new ProgressDialog(Messages.get("crearNuevaIncidenciaAResponsble"), false, false);
                // Sizes the progress dialog by the agent count, and the loop calls reset once per
                // incident created.
                dlg.setProgress(agntes.size());
                dlg.showDialog();
                // Copies into effectively final locals so the thread lambda can capture them.
                final Vector<LongValue> selection = agntes;
                final Vector lists = pnls;
                // Runs the inserts off the calling thread. The progress dialog was shown before
                // this, so the user sees progress while the records are written.
                Thread processor = new Thread(() -> {
                    Vector columns = null;
                    Vector data = null;
                    LongValue newTuple = null;
                    Vector<LongValue> results = new Vector<>();
                    columns = new Vector<>();
                    // Columns are item 2, item 1, item 3 and item 15. Item 2 gets the value from
                    // the last editor, item 1 from the first, and the agent id goes into both item
                    // 3 and item 15.
                    columns.add(IncidentModule.getInstance().getItem(2));
                    columns.add(IncidentModule.getInstance().getItem(1));
                    columns.add(IncidentModule.getInstance().getItem(3));
                    columns.add(IncidentModule.getInstance().getItem(15));
                    for (LongValue agente : selection) {
                        data = new Vector<>();
                        // Reads each editor's last control value on every pass. All incidents get
                        // the values that were in the dialog when it was confirmed.
                        data.add(((BaseField) ((BasePanel) ((Vector) lists.lastElement()).lastElement()).getControls().lastElement()).getValue());
                        data.add(((BaseField) ((BasePanel) ((Vector) lists.lastElement()).firstElement()).getControls().lastElement()).getValue());
                        data.add(agente);
                        data.add(agente);
                        // Collects each new incident id, so the listing offered afterwards shows
                        // exactly the records this run created.
                        newTuple = DatabaseSession.getInstance().firstRecord(IncidentModule.getInstance(), columns, data, true);
                        results.add(newTuple);
                        dlg.reset();
                    }
                    dlg.close();
                    // After closing the progress dialog, asks whether to open the new incidents. A
                    // result of 0 opens a listing filtered on their ids.
                    if (Dialogs.confirmMessage(Messages.get("deseasAbrirLaIncidenciaGenerada")) == 0) {
                        Vector<FilterNode> tree = new Vector<>();
                        tree.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getIdColumn()), results));
                        MenuActions.showListing(IncidentModule.getInstance(), tree);
                    }
                });
                processor.start();
            }
        }
    }

    /** Told when the record open in the editor is closed (the form emptied with no record). */
    Vector<java.awt.event.ActionListener> closeListeners = new Vector<>();

    /** Adds a listener told each time the open record is closed. */
    public void addCloseListener(java.awt.event.ActionListener listener) {
        closeListeners.add(listener);
    }

    /**
     * Closing a loaded or new record (mode 1 or 2) tells the close listeners once the form is
     * emptied; a close the user refuses tells nobody. They are told after the current event, and
     * only if the editor still holds no record, so starting a new record (which empties the form
     * first) is not a close.
     */
    @Override
    public boolean cancel2() {
        // Reads the mode before the superclass runs, because a successful cancel can change it;
        // whether a record was open must be known beforehand.
        boolean hadRecord = mode == 1 || mode == 2;
        boolean closed = super.cancel2();
        if (closed && hadRecord) {
            // Checks the mode again after pending events have run. If a new record was started in
            // the meantime, mode is no longer 0 and no listener is told.
            javax.swing.SwingUtilities.invokeLater(() -> {
                if (mode == 0) {
                    // Loops over a copy so a listener can add or remove listeners while being told
                    // without disturbing the loop. Each listener gets an event with this panel as
                    // source and the command "cerrar".
                    for (java.awt.event.ActionListener listener : new Vector<>(closeListeners)) {
                        listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "cerrar"));
                    }
                }
            });
        }
        return closed;
    }

    /** Closes the editor's window; the record was already closed, so nothing is asked. */
    public void closeEditor() {
        // Closes the window only when permitirCerrar(false) returns true; otherwise the editor
        // stays open.
        if (permitirCerrar(false)) {
            MenuActions.closeWindow(getPanel());
        }
    }
}
