/*
 * Builds a settings window: a searchable menu of settings groups on one side, and for the chosen
 * group either a ready-made form view or a tabbed editor with one tab per level (local, agent,
 * company, global and read-only defaults). Choosing a menu entry runs the builder in addNodes,
 * which fills levelGroups, levelSizes and the per-agent and per-company lists. loadValues then
 * reads stored values through one SettingResolver per field into lineStates and checks the tabs
 * that hold stored values. confirmChanges compares the fields with lineStates before leaving a
 * group, save writes the checked levels and a change log and then reloads, and all of them rely on
 * lineStates following the field order of the defaults slot. When RolePermissions.guestMode is
 * set, the agent and local levels become nested tabs, one per agent and one per company.
 */
package com.taltetec.G4100.cache;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.data.ServerApiClient;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.FormToolBar;
import com.taltetec.G4100.ui.panels.HelpPanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.TabbedPanel;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.settings2.SettingResolver;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ConfigChangeLog;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

/**
 * Settings window controller; permitirCerrar is the CloseGuard hook that decides whether the
 * window may close, asking about unsaved edits when forced.
 */
public class ConfigurationPanel implements CloseGuard {
    /**
     * Menu of settings groups built from the MenuItem tree; setHtml searches it and permitirCerrar
     * stops it when the window closes.
     */
    VerticalMenuPanel model;
    /**
     * Window that hosts the menu, the toolbar and the content area; the keyboard bindings and
     * every help, loading or editor page are placed in its content panel.
     */
    HelpPanel view;
    /**
     * Toolbar built with this panel; it is put in edit mode for the tabbed editor and out of it
     * for form views.
     */
    FormToolBar controller;
    /**
     * Five slots in fixed order: 0 local, 1 agent, 2 company, 3 global, 4 defaults. Each slot
     * holds one Vector of BasePanels, left empty when the level is absent or is split per agent or
     * per company. A null value means no tabbed editor is open, and loadValues, save, refresh and
     * clear then do nothing.
     */
    Vector levelGroups = null;
    /**
     * Holds a single inner Vector with the multiValued flag of each key, in key order; the same
     * object is given to every grid of the open group.
     */
    Vector levelSizes = null;
    /**
     * View created for a group that has its own form; while it is non-null, confirmChanges hands
     * the unsaved-changes question to its permitirCerrar.
     */
    ContextMenu dialog = null;
    /**
     * Outer tabs of the editor, indexed as the optional local, agent and company tabs in that
     * order, followed by global and defaults.
     */
    TabbedPanel levelTabs;
    /**
     * Filled only in guest mode with ReferenceValues of the agents whose disabled column is false,
     * ordered by code. When non-null, the agent level is split into one tab per agent inside
     * agentGroup, and loadValues, confirmChanges and save take their per-agent branches.
     */
    Vector agents = null;
    /**
     * Filled only in guest mode with the texts of ConfigTable column 4, plus
     * Aplicacion.reportPath. When non-null, the local tab holds companyGroup with one tab per
     * entry.
     */
    Vector companies = null;
    /**
     * Nested tabs inside the agent tab, one per element of agents, same index.
     */
    TabbedPanel agentGroup;
    /**
     * Nested tabs inside the local tab, one per element of companies, same index.
     */
    TabbedPanel companyGroup;
    /**
     * Parallel to agents: entry i holds one Vector of panels for agents[i], shown in tab i of
     * agentGroup.
     */
    Vector agentLevels = null;
    /**
     * Parallel to companies: entry i holds one Vector of panels for companies[i], shown in tab i
     * of companyGroup.
     */
    Vector companyLevels = null;
    /**
     * One SettingResolver per field of the defaults slot, in panel-then-control order. Every loop
     * that walks index or index2 reads this vector by position, so it must keep the field order in
     * which loadValues built it.
     */
    Vector lineStates = null;
    /**
     * Group shown in the tabbed editor. save stamps its id on each change-log row and checks its
     * readOnly flag, and showHistory opens its history. The form branch of the builder does not
     * change it.
     */
    SettingsGroup selected = null;

    /**
     * Opens the window for a table or default-table filter without fixing one group.
     */
    public ConfigurationPanel (AttachmentBaseTable model, int defaultTableIndex) {
        this(model, defaultTableIndex, null);
    }

    /**
     * model limits the menu to groups whose children contain that table; null turns this filter
     * off. defaultTableIndex limits it to groups whose defaultIds contain that index; any value of
     * -1 or below turns it off. showId limits it to the group with that id and opens it at once
     * when it is the only match.
     */
    public ConfigurationPanel (AttachmentBaseTable model, int defaultTableIndex, SettingsGroup showId) {
        // In guest mode the agent and company lists are loaded once here. They stay for the life
        // of the window, so agents and companies added later only show after the window is
        // reopened.
        if (RolePermissions.guestMode) {
            agents = new Vector();
            Vector v = new Vector();

            // Columns are fetched in the order id, code, name, because the loop below reads row
            // positions 0, 1 and 2 as LongValue, NumericValue and TextValue.
            v.add(new FilterCondition(AgentTable.getInstance().getIdColumn()));
            v.add(new FilterCondition(AgentTable.getInstance().getCodeColumn()));
            v.add(new FilterCondition(AgentTable.getInstance().getNameColumn()));

            Vector expressions = new Vector();
            // Single condition that keeps only rows whose disabled column is false.
            expressions.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getDisabledColumn()), new BooleanValue(false)));

            // Results are sorted ascending by the code column, which sets the tab order in
            // agentGroup and the index that ties agents to agentLevels and agentValues.
            for (Vector row : (Vector<Vector>) DatabaseSession.getInstance ().queryOrderedFull(AgentTable.getInstance(), v, expressions, 0, new FilterCondition(AgentTable.getInstance().getCodeColumn()), SortOrder.ASCENDING, false)) {
                // The ReferenceValue's asText labels the agent's tab, and its getKey is the id
                // passed to the resolver and to the change log.
                agents.add(new ReferenceValue ((LongValue) row.elementAt(0), (NumericValue) row.elementAt(1), (TextValue) row.elementAt(2)));
            }

            companies = new Vector();
            v = new Vector();

            // Only ConfigTable column 4 is fetched; its text becomes a company tab name and the
            // key used with getLocalValue and hasLocalValue.
            v.add(new FilterCondition(ConfigTable.getInstance().getColumn(4)));

            expressions = new Vector();
            expressions.add(new FilterNode(new FilterCondition(ConfigTable.getInstance().getColumn(4)), new TextValue (""), 1));

            // Each row's single value is added as text, in the order the query returns it.
            for (Vector row : (Vector<Vector>) DatabaseSession.getInstance ().queryBasic(ConfigTable.getInstance(), v, expressions)) {
                companies.add(((Value) row.get(0)).asText());
            }

            // Makes sure the current reportPath has a tab even when no stored row names it, so the
            // builder can preselect it and loadValues can read its local values.
            if(!companies.contains(Aplicacion.reportPath)) {
                companies.add(Aplicacion.reportPath);
            }
        }

        // Root of the menu tree, with id 0; the group entries are added as its children, directly
        // or under heading nodes.
        MenuItem root = new MenuItem(0, Messages.get("configuracion"), null, null, null, null, null);

        // Groups from getAll always sit directly under the root, whichever filters are in effect.
        addNodes(model, SettingsGroup.getAll(), defaultTableIndex, showId, root);

        // With no filter at all, the table, detail, index and link groups go under four heading
        // nodes with ids 2000, 4000, 6000 and 8000, each labelled with "*" in its message. With
        // any filter they are added flat to the root, so a showId match leaves exactly one child
        // for the check further down.
        if (defaultTableIndex == -1 && model == null && showId == null) {
            MenuItem menuItem = new MenuItem(2000, Messages.get("formatosPorDefectoDe1", new String[]{"*"}), root, null, null, null, null);

            root.addChild(menuItem);

            addNodes(model, SettingsGroup.getTableItems(), defaultTableIndex, showId, menuItem);

            MenuItem opt1 = new MenuItem(4000, Messages.get("vistasDe1", new String[]{"*"}), root, null, null, null, null);

            root.addChild(opt1);

            addNodes(model, SettingsGroup.getDetailItems(), defaultTableIndex, showId, opt1);

            MenuItem filter2 = new MenuItem(6000, Messages.get("campo1en2", new String[]{Messages.get("busqueda"), "*"}), root, null, null, null, null);

            root.addChild(filter2);

            addNodes(model, SettingsGroup.getIndexItems(), defaultTableIndex, showId, filter2);

            MenuItem filter3 = new MenuItem(8000, Messages.get("contadorDe1", new String[]{"*"}), root, null, null, null, null);

            root.addChild(filter3);

            addNodes(model, SettingsGroup.getLinkItems(), defaultTableIndex, showId, filter3);
        }
        else {
            // Filtered case: every list is added flat to the root.
            addNodes(model, SettingsGroup.getTableItems(), defaultTableIndex, showId, root);
            addNodes(model, SettingsGroup.getDetailItems(), defaultTableIndex, showId, root);
            addNodes(model, SettingsGroup.getIndexItems(), defaultTableIndex, showId, root);
            addNodes(model, SettingsGroup.getLinkItems(), defaultTableIndex, showId, root);
        }

        // Menu panel sized to ThemeManager.dialogMaxWidth and filled from the finished tree, so
        // every addNodes call must be done before populate.
        this.model = new VerticalMenuPanel(ThemeManager.dialogMaxWidth, null);

        this.model.populate (root, false);

        // The toolbar receives this panel, so its buttons call back into the public methods below.
        controller = new FormToolBar (this);
        // The window shows the menu and the toolbar; content pages are swapped into it later by
        // showPage and showContent.
        view = new HelpPanel (this.model, controller);

        // The same string serves as the input-map key and the action-map key, which is what links
        // the keystroke to its action.
        String escapeMaybe = "ESCAPE";

        // Escape runs a RefreshAction bound to this panel.
        Action action2 = new RefreshAction(this);

        KeyStroke keyStroke = KeyStroke.getKeyStroke(escapeMaybe);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire while focus is anywhere inside
        // the content panel, not only on the panel itself.
        view.getContentPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, escapeMaybe);
        view.getContentPanel().getActionMap().put(escapeMaybe, action2);

        String s = "F5";

        // F5 runs a ResetAction bound to this panel.
        Action action4 = new ResetAction(this);

        KeyStroke keyStroke2 = KeyStroke.getKeyStroke(s);

        view.getContentPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke2, s);
        view.getContentPanel().getActionMap().put(s, action4);


        s = "F6";

        // F6 runs a SaveAction bound to this panel.
        Action action5 = new SaveAction(this);

        keyStroke2 = KeyStroke.getKeyStroke(s);

        view.getContentPanel().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke2, s);
        view.getContentPanel().getActionMap().put(s, action5);


        // When showId passed the filters and is the only root child, its menu action runs at once
        // so the editor opens without a click. The action ignores its event, so null is accepted.
        // Its confirmChanges call returns true here because nothing is loaded yet.
        if (showId != null && root.children.size() == 1) {
            ((MenuItem) root.children.firstElement()).action.actionPerformed(null);
        }

        // Help text is fetched by a fixed code before any group is chosen; on a null reply the
        // content area keeps whatever it already showed.
        JSONObject dialog = ServerApiClient.getHelpByCode(4580, false);

        if (dialog != null) {
            // Any error in the reply's shape, such as a missing data array or missing keys, is
            // swallowed and the page is left as it was.
            try {
                JSONObject opt1 = dialog.getJSONArray("data").getJSONObject(0);

                // The help is shown as HTML: the name in an h1 heading, then the short text
                // appended as it came.
                view.showPage("<h1>" + opt1.getString("nombre") + "</h1>" + opt1.getString("texto_corto"));
            }
            catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds one menu entry to menuItem for each group in settings that passes the table,
     * default-index and group filters. Each entry's action builds that group's view when clicked.
     */
    private void addNodes (AttachmentBaseTable table, Vector settings, int defaultTableIndex, SettingsGroup selectedGroup, MenuItem menuItem) {
        for (int index = 0; index < settings.size (); index++) {
            SettingsGroup item = (SettingsGroup) settings.elementAt (index);

            // All three tests must pass, and each is off when its argument is null or
            // defaultTableIndex is -1 or below. For example, with table null, defaultTableIndex 3
            // and selectedGroup null, only groups whose defaultIds contain 3 are added.
            if ((table == null || ((SettingsGroup) settings.elementAt (index)).children.contains (table)) && (defaultTableIndex <= -1 || ((SettingsGroup) settings.elementAt (index)).defaultIds.contains(defaultTableIndex)) && (selectedGroup == null || selectedGroup.id == item.id)) {
                // Extra text for the entry is the id in parentheses followed by every key's label;
                // a group 12 with keys labelled Width and Height gives "(12) Width Height".
                StringBuilder stringBuilder = new StringBuilder("(" + item.id + ")");

                Iterator<Setting> iterator = item.keys.iterator ();

                while (iterator.hasNext ()) {
                    Setting row = iterator.next ();

                    stringBuilder.append(" ");
                    stringBuilder.append(row.label);
                }

                // Menu entry whose action opens the group; it runs again on each click and
                // rebuilds every structure from scratch.
                menuItem.addChild(new MenuItem(item.id, item.name, menuItem, null, stringBuilder.toString (), e -> {
                    // The open group is checked for unsaved edits first; if the user cancels, the
                    // current editor stays and nothing is rebuilt.
                    if (confirmChanges ()) {
                        // The loading page is shown first, and invokeLater queues the build as a
                        // later event on the Swing event thread so that page gets a chance to
                        // paint.
                        view.showPage ("<h1>" + Messages.get ("cargando") + "</h1>");
                        SwingUtilities.invokeLater (() -> {
                            // init runs before item.form and item.keys are read, on every opening.
                            item.init();

                            // A group with a form gets a ready-made view instead of the level
                            // tabs.
                            if (item.form != null) {
                                dialog = MenuActions.createViewFor (item.form);
                                // showContent returns a description that is stored back into the
                                // group and passed in again on the next opening.
                                item.description = view.showContent (item.name + " (" + item.id + ")", dialog.getPanel (), item.dialogs, item.description, item.id);
                                // Clearing levelGroups turns off loadValues, save, refresh and
                                // clear for this view, and sends confirmChanges to the dialog
                                // path.
                                levelGroups = null;
                                controller.setEditMode(false);
                                view.getContentPanel ().updateUI ();
                            }
                            else {
                                // Tabs in order: local, agent and company (each only when the setting has it), global and defaults
                                int tabIndex = 0;

                                // dialog must be null so confirmChanges compares the tab fields
                                // instead of asking a form.
                                dialog = null;
                                // Every container is new, so nothing carries over from the
                                // previously shown group.
                                levelTabs = new TabbedPanel ();
                                agentGroup = new TabbedPanel ();

                                companyGroup = new TabbedPanel ();
                                levelGroups = new Vector ();
                                agentLevels = new Vector ();
                                companyLevels = new Vector ();
                                levelSizes = new Vector ();

                                // One inner Vector of multiValued flags, one per key; every grid
                                // below shares it.
                                levelSizes.add(new Vector ());

                                for (int loop = 0; loop < item.keys.size (); loop++) {
                                    ((Vector) levelSizes.lastElement ()).add (((Setting) item.keys.elementAt (loop)).multiValued);
                                }

                                // Slot 0 is always added, even without a local tab, so the agent,
                                // company, global and defaults slots stay at indices 1 to 4.
                                levelGroups.add (new Vector ());

                                // Which tabs exist is decided by the first key's voice, hidden and
                                // required flags only; confirmChanges and save still test each
                                // key's own flags when reading and writing.
                                if (((Setting) item.keys.firstElement ()).voice) {
                                    // Without a company list, the local level is a single grid
                                    // held in slot 0.
                                    if (companies == null) {
                                        ((Vector) levelGroups.lastElement ()).add (new Vector ());

                                        for (int loop = 0; loop < item.keys.size (); loop++) {
                                            ((Vector) ((Vector) levelGroups.lastElement ()).lastElement ()).add (ElementFactory.createElementFromRecord ((Setting) item.keys.elementAt (loop)));
                                        }

                                        // Grid shown in the tab, built from slot 0's list of
                                        // panels and the shared flag list.
                                        ResultGridPanel records = new ResultGridPanel ((Vector) levelGroups.lastElement (), levelSizes);

                                        // The tab's check listener makes every control in slot 0
                                        // active when tab 0 is checked and inactive otherwise; the
                                        // local tab is always at index 0 when it exists.
                                        levelTabs.addTabWithListener (Messages.get ("local"), records, e1 -> {
                                            for (Object obj : (Vector) levelGroups.elementAt (0)) {
                                                for (Iterator<BasePanel> it = ((Vector) obj).iterator(); it.hasNext();) {
                                                    for (Iterator<BaseField>it2 = it.next().getControls().iterator(); it2.hasNext();) {
                                                        it2.next().setActive(levelTabs.isTabChecked(0));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // Guest mode: the local tab holds companyGroup, and the
                                        // fields live in companyLevels, one entry per company,
                                        // while slot 0 stays empty.
                                        levelTabs.addTab(Messages.get("local"), companyGroup);

                                        int loop2 = 0;

                                        for (String company : (Vector<String>) companies) {
                                            // Entry added at the same position as the company in
                                            // companies, so index i ties the tab, the panels and
                                            // companyValues together.
                                            companyLevels.add (new Vector ());
                                            ((Vector) companyLevels.lastElement ()).add (new Vector ());

                                            for (int loop = 0; loop < item.keys.size(); loop++) {
                                                ((Vector) ((Vector) companyLevels.lastElement ()).lastElement()).add(ElementFactory.createElementFromRecord((Setting) item.keys.elementAt(loop)));
                                            }

                                            ResultGridPanel search = new ResultGridPanel((Vector) companyLevels.lastElement(), levelSizes);
                                            // Copy of loop2 for the lambda, which can only capture
                                            // effectively final variables while loop2 keeps
                                            // changing.
                                            int finalLoop = loop2;

                                            // Checking or unchecking one company tab turns on or
                                            // off only that company's controls.
                                            companyGroup.addTabWithListener(company, search, e1 -> {
                                                for (Object obj : (Vector) companyLevels.elementAt(finalLoop)) {
                                                    for (Iterator<BasePanel> it = ((Vector) obj).iterator(); it.hasNext();) {
                                                        for (Iterator<BaseField> it2 = it.next().getControls().iterator(); it2.hasNext();) {
                                                            it2.next().setActive(companyGroup.isTabChecked(finalLoop));
                                                        }
                                                    }
                                                }
                                            });

                                            // The tab of the current reportPath is preselected.
                                            if (Aplicacion.reportPath.equals(company)) {
                                                companyGroup.selectTab(loop2);
                                            }

                                            loop2++;
                                        }
                                    }

                                    // Counts the tabs added so far, giving the index of the next
                                    // tab in levelTabs.
                                    tabIndex++;
                                }

                                // Slot 1 is always added.
                                levelGroups.add (new Vector ());

                                // The hidden flag gives the agent level.
                                if (((Setting) item.keys.firstElement ()).hidden) {
                                    if (agents == null) {
                                        ((Vector) levelGroups.lastElement ()).add (new Vector ());

                                        for (int loop = 0; loop < item.keys.size (); loop++) {
                                            ((Vector) ((Vector) levelGroups.lastElement ()).lastElement ()).add (ElementFactory.createElementFromRecord ((Setting) item.keys.elementAt (loop)));
                                        }

                                        ResultGridPanel agentGrid = new ResultGridPanel ((Vector) levelGroups.lastElement (), levelSizes);
                                        // Agent tab index captured for the listener: 1 when a
                                        // local tab was added before it, otherwise 0.
                                        int tab = tabIndex;

                                        levelTabs.addTabWithListener (Messages.get ("agente"), agentGrid, e1 -> {
                                            // Always slot 1, wherever the agent tab sits among the
                                            // tabs.
                                            for (Object obj : (Vector) levelGroups.elementAt (1)) {
                                                for (Iterator<BasePanel> it = ((Vector) obj).iterator(); it.hasNext();) {
                                                    for (Iterator<BaseField>it2 = it.next().getControls().iterator(); it2.hasNext();) {
                                                        it2.next().setActive (levelTabs.isTabChecked (tab));
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    else {
                                        // Guest mode: one nested tab per agent, with fields in
                                        // agentLevels and slot 1 left empty.
                                        levelTabs.addTab(Messages.get("agente"), agentGroup);

                                        int loop2 = 0;

                                        for (ReferenceValue agent : (Vector<ReferenceValue>) agents) {
                                            agentLevels.add (new Vector ());
                                            ((Vector) agentLevels.lastElement ()).add (new Vector ());

                                            for (int loop = 0; loop < item.keys.size (); loop++) {
                                                ((Vector) ((Vector) agentLevels.lastElement ()).lastElement ()).add (ElementFactory.createElementFromRecord ((Setting) item.keys.elementAt(loop)));
                                            }

                                            ResultGridPanel search = new ResultGridPanel ((Vector) agentLevels.lastElement (), levelSizes);
                                            int finalLoop = loop2;

                                            agentGroup.addTabWithListener (agent.asText (), search, e1 -> {
                                                for (Object obj : (Vector) agentLevels.elementAt (finalLoop)) {
                                                    for (Iterator<BasePanel> it = ((Vector) obj).iterator(); it.hasNext();) {
                                                        for (Iterator<BaseField> it2 = it.next().getControls().iterator(); it2.hasNext();) {
                                                            it2.next().setActive (agentGroup.isTabChecked (finalLoop));
                                                        }
                                                    }
                                                }
                                            });

                                            // Ids are compared as long values, and the connected
                                            // agent's tab is preselected.
                                            if (Aplicacion.connectionState.getAgentId().asLong().longValue() == agent.getKey().asLong().longValue()) {
                                                agentGroup.selectTab(loop2);
                                            }

                                            loop2++;
                                        }
                                    }

                                    tabIndex++;
                                }

                                // Slot 2 is always added.
                                levelGroups.add(new Vector());

                                // The required flag gives the company level, which has one grid in
                                // every mode, labelled with the "empresa" message.
                                if (((Setting) item.keys.firstElement ()).required) {
                                    ((Vector) levelGroups.lastElement ()).add (new Vector ());

                                    for (int loop = 0; loop < item.keys.size (); loop++) {
                                        ((Vector) ((Vector) levelGroups.lastElement ()).lastElement()).add(ElementFactory.createElementFromRecord((Setting) item.keys.elementAt(loop)));
                                    }

                                    ResultGridPanel companyGrid = new ResultGridPanel ((Vector) levelGroups.lastElement (), levelSizes);
                                    // Company tab index: the number of local and agent tabs before
                                    // it; with both present it is 2.
                                    int tab = tabIndex;

                                    levelTabs.addTabWithListener(Messages.get("empresa"), companyGrid, e1 -> {
                                        for (Object obj : (Vector) levelGroups.elementAt(2)) {
                                            for (Iterator<BasePanel> it = ((Vector) obj).iterator(); it.hasNext();) {
                                                for (Iterator<BaseField> it2 = it.next().getControls().iterator(); it2.hasNext();) {
                                                    it2.next().setActive(levelTabs.isTabChecked(tab));
                                                }
                                            }
                                        }
                                    });

                                    tabIndex++;
                                }

                                // Slot 3, global, always exists.
                                levelGroups.add(new Vector());
                                ((Vector) levelGroups.lastElement ()).add (new Vector ());

                                for (int loop = 0; loop < item.keys.size (); loop++) {
                                    ((Vector) ((Vector) levelGroups.lastElement ()).lastElement ()).add(ElementFactory.createElementFromRecord((Setting) item.keys.elementAt(loop)));
                                }

                                ResultGridPanel globalGrid = new ResultGridPanel ((Vector) levelGroups.lastElement (), levelSizes);
                                // Global tab index equals the number of optional tabs before it,
                                // from 0 to 3; loadValues recomputes the same number from the
                                // first field's flags.
                                int tab = tabIndex;

                                levelTabs.addTabWithListener(Messages.get("global"), globalGrid, e1 -> {
                                    for (Object obj : (Vector) levelGroups.elementAt(3)) {
                                        for (Iterator<BasePanel> it = ((Vector) obj).iterator(); it.hasNext();) {
                                            for (Iterator<BaseField> it2 = it.next().getControls().iterator(); it2.hasNext();) {
                                                it2.next().setActive(levelTabs.isTabChecked(tab));
                                            }
                                        }
                                    }
                                });

                                // Slot 4, defaults, always exists and is the last slot;
                                // loadValues, confirmChanges and save walk its panels to enumerate
                                // every field.
                                levelGroups.add(new Vector());
                                ((Vector) levelGroups.lastElement()).add(new Vector());

                                // Each new panel's controls are made inactive at once, and the
                                // defaults tab gets no check listener, so its values are for
                                // display only.
                                for (int loop = 0; loop < item.keys.size(); loop++) {
                                    ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).add(ElementFactory.createElementFromRecord((Setting) item.keys.elementAt(loop)));

                                    // lastElement is the panel just created for this key.
                                    Vector controls = ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).lastElement()).getControls();

                                    for (int loop2 = 0; loop2 < controls.size(); loop2++) {
                                        ((BaseField) controls.elementAt(loop2)).setActive(false);
                                    }
                                }

                                ResultGridPanel resultPanel = new ResultGridPanel((Vector) levelGroups.lastElement(), levelSizes);

                                levelTabs.addTab(Messages.get("porDefecto"), resultPanel);

                                // The description that showContent returns is stored back on the
                                // group, as in the form branch.
                                item.description = view.showContent(item.name + " (" + item.id + ")", levelTabs, item.dialogs, item.description, item.id);

                                // Edit mode stays on for the tabbed editor.
                                controller.setEditMode(true);
                                view.getContentPanel().updateUI();
                                // loadValues must come after every slot is built, since it takes
                                // its templates from slot 4 and writes into slots 0 to 3 and the
                                // per-agent and per-company lists.
                                loadValues();

                                // selected is set last; save and showHistory read it.
                                selected = item;
                            }
                        });
                    }
                }, null));
            }
        }
    }

    /**
     * Reads stored values for every field of the open group, fills each level's controls, and sets
     * each level's tab check to whether any stored value exists there. It also runs after save and
     * refresh, so it always resets the editor to what is stored.
     */
    private void loadValues () {
        // Does nothing while a form view is shown or after clear.
        if (levelGroups != null) {
            Vector templates = new Vector();

            // Templates are collected from slot 4 in panel-then-control order; that order fixes
            // the positions in lineStates that every later loop uses.
            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                    templates.add(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getTemplate());
                }
            }

            // One SettingResolver per template, read back by the same position.
            lineStates = DatabaseSession.getInstance().filterVector(templates);

            boolean local = false;
            int index = 0;
            boolean global = false;
            boolean company = false;
            boolean agent = false;
            // One flag per agent recording whether any field has a stored value for that agent; it
            // later sets that agent's tab check.
            Vector agentValues = new Vector();

            if (agents != null) {
                for (int loop = 0; loop < agents.size(); loop++) {
                    agentValues.add(false);
                }
            }

            Vector companyValues = new Vector();

            if (companies != null) {
                for (int loop = 0; loop < companies.size(); loop++) {
                    companyValues.add(false);
                }
            }

            // Walks the same order as the template loop, so index and the resolver position move
            // together, one step per field.
            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                    Setting setting = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getTemplate();
                    Value defaultValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getTemplate().defaultValue;

                    ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(4)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(defaultValue);

                    // A stored global value overwrites the global field; when the resolver returns
                    // null, the field keeps its current content.
                    Value state = ((SettingResolver) lineStates.elementAt(index)).getGlobalValue();

                    if (state != null) {
                        ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(state);
                    }

                    // One field with a stored global value is enough to check the whole global
                    // tab.
                    boolean value3 = ((SettingResolver) lineStates.elementAt(index)).hasGlobalValue();

                    if (value3) {
                        global = true;
                    }

                    // Company values are read only for required settings, the same flag that
                    // created the company tab.
                    if (setting.required) {
                        state = ((SettingResolver) lineStates.elementAt(index)).getCompanyValue();

                        if (state != null) {
                            ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(2)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(state);
                        }

                        if (((SettingResolver) lineStates.elementAt(index)).hasCompanyValue()) {
                            company = true;
                        }
                    }

                    // Agent values come from the connected agent's id without an agent list, or
                    // from each listed agent's key into agentLevels[loop3] in guest mode.
                    if (setting.hidden) {
                        if (agents == null) {
                            state = ((SettingResolver) lineStates.elementAt(index)).getAgentValue(Aplicacion.connectionState.getAgentId());

                            if (state != null) {
                                ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(1)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(state);
                            }

                            if (((SettingResolver) lineStates.elementAt(index)).hasAgentValue(Aplicacion.connectionState.getAgentId())) {
                                agent = true;
                            }
                        }
                        else {
                            for (int loop3 = 0; loop3 < agents.size(); loop3++) {
                                state = ((SettingResolver) lineStates.elementAt(index)).getAgentValue(((ReferenceValue) agents.elementAt(loop3)).getKey());

                                if (state != null) {
                                    ((BaseField) ((BasePanel) ((Vector) ((Vector) agentLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(state);
                                }

                                if (((SettingResolver) lineStates.elementAt(index)).hasAgentValue(((ReferenceValue) agents.elementAt(loop3)).getKey())) {
                                    agentValues.setElementAt(true, loop3);
                                }
                            }
                        }
                    }

                    // Local values are keyed by reportPath, or by each company string in guest
                    // mode.
                    if (setting.voice) {
                        if (companies == null) {
                            state = ((SettingResolver) lineStates.elementAt(index)).getLocalValue(Aplicacion.reportPath);

                            if (state != null) {
                                ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(0)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(state);
                            }

                            if (((SettingResolver) lineStates.elementAt(index)).hasLocalValue(Aplicacion.reportPath)) {
                                local = true;
                            }
                        }
                        else {
                            for (int loop3 = 0; loop3 < companies.size(); loop3++) {
                                state = ((SettingResolver) lineStates.elementAt(index)).getLocalValue((String) companies.elementAt (loop3));

                                if (state != null) {
                                    ((BaseField) ((BasePanel) ((Vector) ((Vector) companyLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).setValue(state);
                                }

                                if (((SettingResolver) lineStates.elementAt(index)).hasLocalValue((String) companies.elementAt (loop3))) {
                                    companyValues.setElementAt(true, loop3);
                                }
                            }
                        }
                    }

                    index++;
                }
            }

            // The first field's flags give the tab layout, matching the builder, which used the
            // first key.
            Setting setting = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(0)).getControls().elementAt(0)).getTemplate();
            // Index of the global tab: it follows the optional local, agent and company tabs
            int value = (setting.voice ? 1 : 0) + (setting.hidden ? 1 : 0) + (setting.required ? 1 : 0);

            // The check mark shows whether any stored value exists at that level, and the level's
            // controls are made active only when it is set.
            levelTabs.setTabChecked (value, global);

            Iterator<BasePanel> iterator2 = ((Vector) ((Vector) levelGroups.elementAt(3)).lastElement()).iterator();

            while (iterator2.hasNext ()) {
                Vector innerControls = iterator2.next ().getControls ();

                for (int loop2 = 0; loop2 < innerControls.size (); loop2++) {
                    ((BaseField) innerControls.elementAt(loop2)).setActive (global);
                }
            }

            // Tabs are selected in the order global, company, agent, local, and each later call
            // wins, so the most specific level holding stored values ends up shown. With both
            // global and agent values stored, the agent tab ends selected.
            if (global) {
                levelTabs.selectTab (value);
            }

            if (setting.required) {
                // The company tab sits just before the global tab, at value - 1.
                levelTabs.setTabChecked(value - 1, company);

                Iterator<BasePanel> iterator3 = ((Vector) ((Vector) levelGroups.elementAt(2)).lastElement()).iterator();

                while (iterator3.hasNext ()) {
                    Vector innerControls = iterator3.next ().getControls ();

                    for (int loop2 = 0; loop2 < innerControls.size (); loop2++) {
                        ((BaseField) innerControls.elementAt(loop2)).setActive (company);
                    }
                }

                if (company) {
                    levelTabs.selectTab(value - 1);
                }
            }

            if (setting.hidden) {
                if (agents == null) {
                    // The agent tab is at 1 when a local tab precedes it, otherwise at 0.
                    levelTabs.setTabChecked (setting.voice ? 1 : 0, agent);

                    Iterator<BasePanel> iterator4 = ((Vector) ((Vector) levelGroups.elementAt(1)).lastElement()).iterator ();

                    while (iterator4.hasNext ()) {
                        Vector innerControls = iterator4.next ().getControls ();

                        for (int loop2 = 0; loop2 < innerControls.size (); loop2++) {
                            ((BaseField) innerControls.elementAt(loop2)).setActive (agent);
                        }
                    }

                    if (agent) {
                        levelTabs.selectTab (setting.voice ? 1 : 0);
                    }
                }
                else {
                    // Guest mode sets only the nested agent tabs, one per agent; the outer agent
                    // tab in levelTabs is neither checked nor selected here.
                    for (int loop = 0; loop < agents.size(); loop++) {
                        agentGroup.setTabChecked (loop, (Boolean) agentValues.elementAt (loop));

                        Iterator<BasePanel> iterator5 = ((Vector) ((Vector) agentLevels.elementAt(loop)).lastElement()).iterator();

                        while (iterator5.hasNext ()) {
                            Vector innerControls = iterator5.next().getControls();

                            for (int loop2 = 0; loop2 < innerControls.size (); loop2++) {
                                ((BaseField) innerControls.elementAt(loop2)).setActive((Boolean) agentValues.elementAt(loop));
                            }
                        }
                    }
                }
            }

            if (setting.voice) {
                if (companies == null) {
                    levelTabs.setTabChecked(0, local);

                    Iterator<BasePanel> iterator6 = ((Vector) ((Vector) levelGroups.elementAt(0)).lastElement()).iterator();

                    while (iterator6.hasNext ()) {
                        Vector innerControls = iterator6.next ().getControls();

                        for (int loop2 = 0; loop2 < innerControls.size (); loop2++) {
                            ((BaseField) innerControls.elementAt(loop2)).setActive (local);
                        }
                    }

                    if (local) {
                        levelTabs.selectTab(0);
                    }
                }
                else {
                    // Guest mode sets only the nested company tabs; the outer local tab is neither
                    // checked nor selected here.
                    for (int loop = 0; loop < companies.size(); loop++) {
                        companyGroup.setTabChecked(loop, (Boolean) companyValues.elementAt(loop));

                        Iterator<BasePanel> iterator6 = ((Vector) ((Vector) companyLevels.elementAt(loop)).lastElement()).iterator();

                        while (iterator6.hasNext ()) {
                            Vector innerControls = iterator6.next ().getControls();

                            for (int loop2 = 0; loop2 < innerControls.size (); loop2++) {
                                ((BaseField) innerControls.elementAt(loop2)).setActive((Boolean) companyValues.elementAt(loop));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the caller may go on, and false when the user cancelled. It asks through
     * askSaveChanges on the first difference found between the editor and lineStates.
     */
    private boolean confirmChanges () {
        if (dialog != null) {
            // A form view answers for itself, with its own force flag set.
            return dialog.permitirCerrar(true);
        }
        else if (lineStates != null && levelGroups != null) {
            boolean local = false;
            boolean existsLocal = false;
            boolean existsHidden = false;
            boolean existsAgent = false;
            boolean global = false;
            boolean company = false;
            boolean existsCompany = false;
            // Position in lineStates, one step per field in the slot 4 order.
            int index = 0;
            Vector agentChecks = new Vector();

            if (agents != null) {
                for (int loop = 0; loop < agents.size(); loop++) {
                    agentChecks.add(false);
                }
            }

            Vector companyChecks = new Vector();

            if (companies != null) {
                for (int loop = 0; loop < companies.size(); loop++) {
                    companyChecks.add(false);
                }
            }

            // Same field walk as loadValues.
            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size (); loop++) {
                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                    // Tab index of the level being examined for this field, raised after each
                    // level the field has; with voice and required it gives local 0, company 1,
                    // global 2.
                    int value = 0;
                    Setting setting = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getTemplate();

                    if (setting.voice) {
                        existsLocal = true;

                        if (companies == null) {
                            Value state = ((SettingResolver) lineStates.elementAt(index)).getLocalValue(Aplicacion.reportPath);

                            // Only checked levels are compared, since unchecked ones are not
                            // written. A null stored value counts as a difference unless the
                            // field's value equals null.
                            if (levelTabs.isTabChecked (value) && !(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (0)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (state)) {
                                // The first difference stops the scan and the user's answer
                                // decides the result.
                                return askSaveChanges();
                            }

                            if (((SettingResolver) lineStates.elementAt (index)).hasLocalValue (Aplicacion.reportPath)) {
                                local = true;
                            }
                        }
                        else {
                            for (int loop3 = 0; loop3 < companies.size(); loop3++) {
                                Value state = ((SettingResolver) lineStates.elementAt(index)).getLocalValue((String) companies.elementAt (loop3));

                                // Each checked company tab is compared with that company's stored
                                // local value.
                                if (companyGroup.isTabChecked(loop3) && !((BaseField) ((BasePanel) ((Vector) ((Vector) companyLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().equals(state)) {
                                    return askSaveChanges();
                                }

                                if (((SettingResolver) lineStates.elementAt(index)).hasLocalValue((String) companies.elementAt (loop3))) {
                                    companyChecks.setElementAt(true, loop3);
                                }
                            }
                        }

                        value++;
                    }

                    if (setting.hidden) {
                        existsHidden = true;

                        if (agents == null) {
                            Value state = ((SettingResolver) lineStates.elementAt(index)).getAgentValue(Aplicacion.connectionState.getAgentId());

                            if (levelTabs.isTabChecked (value) && !(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (1)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (state)) {
                                return askSaveChanges();
                            }

                            if (((SettingResolver) lineStates.elementAt (index)).hasAgentValue (Aplicacion.connectionState.getAgentId())) {
                                existsAgent = true;
                            }
                        }
                        else {
                            for (int loop3 = 0; loop3 < agents.size(); loop3++) {
                                Value state = ((SettingResolver) lineStates.elementAt(index)).getAgentValue(((ReferenceValue) agents.elementAt(loop3)).getKey());

                                if (agentGroup.isTabChecked(loop3) && !((BaseField) ((BasePanel) ((Vector) ((Vector) agentLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().equals(state)) {
                                    return askSaveChanges();
                                }

                                if (((SettingResolver) lineStates.elementAt(index)).hasAgentValue(((ReferenceValue) agents.elementAt(loop3)).getKey())) {
                                    agentChecks.setElementAt(true, loop3);
                                }
                            }
                        }

                        value++;
                    }

                    if (setting.required) {
                        existsCompany = true;

                        Value state = ((SettingResolver) lineStates.elementAt(index)).getCompanyValue();

                        if (levelTabs.isTabChecked (value) && !(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (2)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (state)) {
                            return askSaveChanges();
                        }

                        if (((SettingResolver) lineStates.elementAt(index)).hasCompanyValue()) {
                            company = true;
                        }

                        value++;
                    }

                    Value state = ((SettingResolver) lineStates.elementAt (index)).getGlobalValue();

                    if (levelTabs.isTabChecked (value) && !(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (3)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (state)) {
                        return askSaveChanges();
                    }

                    if (((SettingResolver) lineStates.elementAt(index)).hasGlobalValue()) {
                        global = true;
                    }

                    index++;
                }
            }

            // Second pass: `checked == !stored` is true when a tab's check mark differs from
            // whether a stored value existed. A checked tab with nothing stored is a new override,
            // and an unchecked tab over stored values is one being removed.
            if (existsLocal) {
                if (companies == null) {
                    if (levelTabs.isTabChecked(0) == !local) {
                        return askSaveChanges();
                    }
                }
                else {
                    for (int loop = 0; loop < companies.size(); loop++) {
                        if (companyGroup.isTabChecked(loop) == !(Boolean) companyChecks.elementAt (loop)) {
                            return askSaveChanges();
                        }
                    }
                }
            }

            if (existsHidden) {
                if (agents == null) {
                    // The agent tab is at 1 when a local level exists, otherwise at 0.
                    if (levelTabs.isTabChecked (existsLocal ? 1 : 0) == !existsAgent) {
                        return askSaveChanges();
                    }
                }
                else {
                    for (int loop = 0; loop < agents.size(); loop++) {
                        if (agentGroup.isTabChecked(loop) == !(Boolean) agentChecks.elementAt(loop)) {
                            return askSaveChanges();
                        }
                    }
                }
            }

            if (existsCompany) {
                // The company tab follows the local and agent tabs that exist.
                if (levelTabs.isTabChecked ((existsLocal ? 1 : 0) + (existsHidden ? 1 : 0)) == !company) {
                    return askSaveChanges();
                }
            }

            // The global tab comes after every optional tab that exists.
            if (levelTabs.isTabChecked ((existsLocal ? 1 : 0) + (existsHidden ? 1 : 0) + (existsCompany ? 1 : 0)) == !global) {
                return askSaveChanges();
            }
        }

        // Reached when nothing is loaded or nothing differs.
        return true;
    }

    /**
     * Asks whether to save before continuing. A result of 2 or -1 stops the pending action, 0
     * saves and then continues, and any other value continues without saving.
     */
    private boolean askSaveChanges () {
        int result = Dialogs.confirmText (Messages.get ("hayCambiosSinGuardarDeseaGuardarAntesDeContinuar"), Messages.get ("configuracion"));

        if (result == 2 || result == -1) {
            return false;
        }
        else {
            if (result == 0) {
                // save runs before the caller goes on, so the new group or the closing window
                // starts from stored data.
                save();
            }

            return true;
        }
    }

    /**
     * Window that holds the menu, toolbar and content.
     */
    public HelpPanel getView () {
        return view;
    }

    /** getView() under the name the menu actions open the configuration window with. */
    public HelpPanel getPanel () {
        return getView();
    }

    /**
     * Closes the open tabbed editor after the unsaved-changes check; if the user cancels, nothing
     * is cleared. dialog is left unchanged.
     */
    public void clear () {
        if (levelGroups != null && confirmChanges ()) {
            levelGroups = null;
            lineStates = null;
            view.clearContent();
            selected = null;
        }
    }

    /**
     * Reloads stored values after the check, which may save first; edits the user chose not to
     * save are overwritten.
     */
    public void refresh () {
        if (levelGroups != null && confirmChanges ()) {
            loadValues();
        }
    }

    /**
     * Reports success or failure of ServerApiClient.clearCache with an info or error dialog; it
     * does not touch the open editor.
     */
    public void showResult () {
        if (ServerApiClient.clearCache()) {
            Dialogs.showInfo(Messages.get("completadoConExito"));
        }
        else {
            Dialogs.showError(Messages.get("error"));
        }
    }

    /**
     * Writes every checked level of the open group, logs each change as a row, writes the rows,
     * offers a restart for readOnly groups, and reloads.
     */
    public void save () {
        // Each row starts as label, company text, agent key, company key, old text and new text;
        // the group id and the connected agent id are added before writing.
        Vector changelog = new Vector ();

        // Form views and the state after clear skip the whole method, including the reload and the
        // sound.
        if (levelGroups != null) {
            // hidden, required and existsOtherEvent record that some field has that level;
            // existsHiddens, existsRequired, local and globalLocal record that a stored value
            // existed there before this save.
            boolean hidden = false;
            boolean existsHiddens = false;
            boolean existsOtherEvent = false;
            boolean globalLocal = false;
            boolean local = false;
            boolean required = false;
            boolean existsRequired = false;

            // One flag per agent for a stored value, used by the toggle logging further down.
            Vector agentChecks = new Vector();

            if (agents != null) {
                for (int loop = 0; loop < agents.size(); loop++) {
                    agentChecks.add(false);
                }
            }

            Vector companyChecks = new Vector();

            if (companies != null) {
                for (int loop = 0; loop < companies.size(); loop++) {
                    companyChecks.add(false);
                }
            }

            int index = 0;

            // Same slot 4 field walk as loadValues; index keeps the resolver position.
            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                    // Tab index of the level being examined, computed as in confirmChanges.
                    int offset = 0;
                    Setting setting = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getTemplate();
                    // Four positions in fixed order: local, agent, company, global. Each holds the
                    // new value or null when the level is absent, unchecked, or written elsewhere.
                    Vector values = new Vector();

                    // The local value is written here only without a company list; in guest mode,
                    // companies are handled in the block further down.
                    if (setting.voice && levelTabs.isTabChecked(offset) && companies == null) {
                        Value newLocalValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(0)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue();

                        // Reference values are stored by their key only.
                        if (newLocalValue instanceof ReferenceValue) {
                            newLocalValue = ((ReferenceValue) newLocalValue).getKey();
                        }

                        values.add(newLocalValue);

                        Value oldLocalValue = ((SettingResolver) lineStates.elementAt (index)).getLocalValue (Aplicacion.reportPath);

                        // A row is logged only when the field differs from the stored value; a
                        // missing old value is logged as "---". Local rows carry reportPath as
                        // their company text and 0 for both keys.
                        if (!(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (0)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (oldLocalValue)) {
                            changelog.add (new Vector ());
                            ((Vector) changelog.lastElement ()).add (new TextValue (setting.label));
                            ((Vector) changelog.lastElement ()).add (new TextValue (Aplicacion.reportPath));
                            ((Vector) changelog.lastElement ()).add (new LongValue (0));
                            ((Vector) changelog.lastElement ()).add (new LongValue (0));
                            ((Vector) changelog.lastElement ()).add (new TextValue (oldLocalValue == null ? "---" : oldLocalValue.asText ()));
                            ((Vector) changelog.lastElement ()).add (new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (0)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ().asText ())));
                        }
                    }
                    else {
                        // The null keeps the later positions in place.
                        values.add(null);
                    }

                    // The offset moves past the local tab whenever the field has a local level,
                    // whether or not it is checked.
                    if (setting.voice) {
                        offset++;
                        existsOtherEvent = true;

                        if (((SettingResolver) lineStates.elementAt(index)).hasLocalValue(Aplicacion.reportPath)) {
                            local = true;
                        }
                    }

                    // The agent value is written only for the connected agent and only when that
                    // id is not empty; guest mode handles agents further down.
                    if (setting.hidden && levelTabs.isTabChecked(offset) && agents == null && !Aplicacion.connectionState.getAgentId().isEmpty()) {
                        Value newAgentValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(1)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue();

                        if (newAgentValue instanceof ReferenceValue) {
                            newAgentValue = ((ReferenceValue) newAgentValue).getKey();
                        }

                        values.add(newAgentValue);

                        Value oldAgentValue = ((SettingResolver) lineStates.elementAt (index)).getAgentValue (Aplicacion.connectionState.getAgentId());

                        if (!(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (1)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (oldAgentValue)) {
                            changelog.add (new Vector ());
                            ((Vector) changelog.lastElement ()).add (new TextValue (setting.label));
                            ((Vector) changelog.lastElement ()).add (new TextValue (""));
                            ((Vector) changelog.lastElement ()).add (Aplicacion.connectionState.getAgentId());
                            ((Vector) changelog.lastElement ()).add (new LongValue (0));
                            ((Vector) changelog.lastElement ()).add (new TextValue (oldAgentValue.asText ()));
                            ((Vector) changelog.lastElement ()).add (new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (1)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ().asText ())));
                        }
                    }
                    else {
                        values.add(null);
                    }

                    if (setting.hidden) {
                        offset++;
                        hidden = true;

                        if (((SettingResolver) lineStates.elementAt(index)).hasAgentValue(Aplicacion.connectionState.getAgentId())) {
                            existsHiddens = true;
                        }
                    }

                    // The company value is written only while CompanySelector.getGlobalCompany is
                    // not empty, and its row carries that company key.
                    if (setting.required && levelTabs.isTabChecked (offset) && !CompanySelector.getGlobalCompany ().isEmpty ()) {
                        Value newCompanyValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(2)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue();

                        if (newCompanyValue instanceof ReferenceValue) {
                            newCompanyValue = ((ReferenceValue) newCompanyValue).getKey();
                        }

                        values.add(newCompanyValue);

                        Value oldCompanyValue = ((SettingResolver) lineStates.elementAt (index)).getCompanyValue();

                        if (!(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (2)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (oldCompanyValue)) {
                            changelog.add (new Vector ());
                            ((Vector) changelog.lastElement ()).add (new TextValue (setting.label));
                            ((Vector) changelog.lastElement ()).add (new TextValue (""));
                            ((Vector) changelog.lastElement ()).add (new LongValue (0));
                            ((Vector) changelog.lastElement ()).add (CompanySelector.getGlobalCompany ());
                            ((Vector) changelog.lastElement ()).add (new TextValue (oldCompanyValue.asText ()));
                            ((Vector) changelog.lastElement ()).add (new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (2)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ().asText ())));
                        }
                    }
                    else {
                        values.add(null);
                    }

                    if (setting.required) {
                        offset++;
                        required = true;

                        if (((SettingResolver) lineStates.elementAt(index)).hasCompanyValue()) {
                            existsRequired = true;
                        }
                    }

                    // After skipping the optional tabs, offset is the global tab.
                    if (levelTabs.isTabChecked (offset)) {
                        Value newGlobalValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue();

                        if (newGlobalValue instanceof ReferenceValue) {
                            newGlobalValue = ((ReferenceValue) newGlobalValue).getKey();
                        }

                        values.add(newGlobalValue);

                        Value oldGlobalValue = ((SettingResolver) lineStates.elementAt (index)).getGlobalValue();

                        if (!(((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (3)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ()).equals (oldGlobalValue)) {
                            changelog.add (new Vector ());
                            ((Vector) changelog.lastElement ()).add (new TextValue (setting.label));
                            ((Vector) changelog.lastElement ()).add (new TextValue (""));
                            ((Vector) changelog.lastElement ()).add (new LongValue (0));
                            ((Vector) changelog.lastElement ()).add (new LongValue (0));
                            ((Vector) changelog.lastElement ()).add (new TextValue (oldGlobalValue.asText ()));
                            ((Vector) changelog.lastElement ()).add (new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt (3)).lastElement ()).elementAt (loop)).getControls ().elementAt (loop2)).getValue ().asText ())));
                        }
                    }
                    else {
                        values.add(null);
                    }

                    if (((SettingResolver) lineStates.elementAt(index)).hasGlobalValue()) {
                        globalLocal = true;
                    }

                    // Each field is written on its own with its four-position list, then the
                    // config cache entry for that setting is refreshed.
                    DatabaseSession.getInstance().applyLookupDefault(setting, values);
                    DatabaseSession.getInstance().config.refresh(setting);

                    index++;
                }
            }

            // Guest mode company block. companyLevels is empty when the first key had no voice
            // flag and no company tabs were built, and the size test skips that case.
            if (companies != null && companyLevels.size() > 0) {
                // Names of the checked companies, in tab order; records below lists values for the
                // same companies in the same order.
                Vector values = new Vector();

                for (int loop3 = 0; loop3 < companies.size(); loop3++) {
                    if (companyGroup.isTabChecked(loop3)) {
                        values.add((String) companies.elementAt (loop3));
                    }
                }

                int index2 = 0;

                for (int loop = 0; loop < ((Vector) ((Vector) companyLevels.lastElement()).lastElement()).size(); loop++) {
                    for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) companyLevels.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                        // The setting comes from the resolver's owner, which relies on
                        // companyLevels being built from the same keys in the same order as slot
                        // 4.
                        Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                        // Only fields with a local level are written per company.
                        if (setting.voice) {
                            Vector records = new Vector();

                            for (int loop3 = 0; loop3 < companies.size(); loop3++) {
                                if (companyGroup.isTabChecked(loop3)) {
                                    Value newLocalValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) companyLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue();

                                    if (newLocalValue instanceof ReferenceValue) {
                                        newLocalValue = ((ReferenceValue) newLocalValue).getKey();
                                    }

                                    records.add(newLocalValue);

                                    Value oldLocalValue = ((SettingResolver) lineStates.elementAt(index2)).getLocalValue ((String) companies.elementAt (loop3));

                                    if (!((BaseField) ((BasePanel) ((Vector) ((Vector) companyLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().equals(oldLocalValue)) {
                                        changelog.add (new Vector ());
                                        ((Vector) changelog.lastElement ()).add (new TextValue (setting.label));
                                        ((Vector) changelog.lastElement ()).add (new TextValue ((String) companies.elementAt (loop3)));
                                        ((Vector) changelog.lastElement ()).add (new LongValue (0));
                                        ((Vector) changelog.lastElement ()).add (new LongValue (0));
                                        ((Vector) changelog.lastElement ()).add (new TextValue(oldLocalValue.asText ()));
                                        ((Vector) changelog.lastElement ()).add (new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) companyLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls ().elementAt (loop2)).getValue ().asText ())));
                                    }
                                }

                                // Records for each company whether any stored value existed, for
                                // the toggle logging below.
                                if (((SettingResolver) lineStates.elementAt(index2)).hasLocalValue((String) companies.elementAt (loop3))) {
                                    companyChecks.setElementAt(true, loop3);
                                }
                            }

                            // One call per field with the checked company names and their matching
                            // values.
                            DatabaseSession.getInstance().applyLookupPair(setting, values, records);
                            DatabaseSession.getInstance().config.refresh(setting);
                        }

                        index2++;
                    }
                }
            }

            // Guest mode agent block, matching the company block: values holds the keys of the
            // checked agents in tab order.
            if (agents != null && agentLevels.size() > 0) {
                Vector values = new Vector();

                for (int loop = 0; loop < agents.size(); loop++) {
                    if (agentGroup.isTabChecked(loop)) {
                        values.add(((ReferenceValue) agents.elementAt(loop)).getKey());
                    }
                }

                int index2 = 0;

                for (int loop = 0; loop < ((Vector) ((Vector) agentLevels.lastElement()).lastElement()).size(); loop++) {
                    for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) agentLevels.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                        Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                        if (setting.hidden) {
                            Vector records = new Vector();

                            for (int loop3 = 0; loop3 < agents.size(); loop3++) {
                                if (agentGroup.isTabChecked(loop3)) {
                                    Value newAgentValue = ((BaseField) ((BasePanel) ((Vector) ((Vector) agentLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue();

                                    if (newAgentValue instanceof ReferenceValue) {
                                        newAgentValue = ((ReferenceValue) newAgentValue).getKey();
                                    }

                                    records.add(newAgentValue);

                                    Value oldAgentValue = ((SettingResolver) lineStates.elementAt(index2)).getAgentValue(((ReferenceValue) agents.elementAt(loop3)).getKey());

                                    if (!((BaseField) ((BasePanel) ((Vector) ((Vector) agentLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().equals(oldAgentValue)) {
                                        changelog.add (new Vector ());
                                        ((Vector) changelog.lastElement()).add (new TextValue(setting.label));
                                        ((Vector) changelog.lastElement()).add (new TextValue(""));
                                        ((Vector) changelog.lastElement()).add (((ReferenceValue) agents.elementAt (loop3)).getKey());
                                        ((Vector) changelog.lastElement()).add (new LongValue (0));
                                        ((Vector) changelog.lastElement()).add (new TextValue (oldAgentValue.asText ()));
                                        ((Vector) changelog.lastElement()).add (new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) agentLevels.elementAt(loop3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().asText())));
                                    }
                                }

                                if (((SettingResolver) lineStates.elementAt(index2)).hasAgentValue(((ReferenceValue) agents.elementAt(loop3)).getKey())) {
                                    agentChecks.setElementAt(true, loop3);
                                }
                            }

                            // One call per field with the checked agent keys and their matching
                            // values.
                            DatabaseSession.getInstance().applyLookupWith(setting, values, records);
                            DatabaseSession.getInstance().config.refresh(setting);
                        }

                        index2++;
                    }
                }
            }

            // Tab index in levelTabs of the level now being examined. It goes up by one after
            // each level that exists, and ends at the global tab.
            int leveIndex = 0;

            // Toggle logging: a level whose check mark changed gets one row per field even when no
            // field value changed.
            if (existsOtherEvent) {
                if (companies == null) {
                    // True when the tab check differs from whether local values were stored.
                    if (levelTabs.isTabChecked(leveIndex) == !local) {
                        // Stored before but now unchecked: each field logs its old local value
                        // with "---" as the new text.
                        if (local) {
                            int index2 = 0;

                            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                                    Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;
                                    Value oldValue = ((SettingResolver) lineStates.elementAt(index2)).getLocalValue(Aplicacion.reportPath);

                                    changelog.add(new Vector());
                                    ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                    ((Vector) changelog.lastElement()).add(new TextValue(Aplicacion.reportPath));
                                    ((Vector) changelog.lastElement()).add(new LongValue(0));
                                    ((Vector) changelog.lastElement()).add(new LongValue(0));
                                    ((Vector) changelog.lastElement()).add(new TextValue(oldValue.asText()));
                                    ((Vector) changelog.lastElement()).add(new TextValue("---"));

                                    index2++;
                                }
                            }
                        }
                        else {
                            // Newly checked: each field logs "---" as the old text and its current
                            // local value as the new.
                            int index2 = 0;

                            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                                    Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                                    changelog.add(new Vector());
                                    ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                    ((Vector) changelog.lastElement()).add(new TextValue(Aplicacion.reportPath));
                                    ((Vector) changelog.lastElement()).add(new LongValue(0));
                                    ((Vector) changelog.lastElement()).add(new LongValue(0));
                                    ((Vector) changelog.lastElement()).add(new TextValue("---"));
                                    ((Vector) changelog.lastElement()).add(new TextValue((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(0)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().asText())));

                                    index2++;
                                }
                            }
                        }
                    }
                }
                else {
                    // Guest mode: the same test and rows per company, using that company's name
                    // and its own panels.
                    for (int loop = 0; loop < companies.size(); loop++) {
                        if (companyGroup.isTabChecked(loop) == !(Boolean) companyChecks.elementAt(loop)) {
                            if ((Boolean) companyChecks.elementAt(loop)) {
                                int index2 = 0;

                                for (int loop3 = 0; loop3 < ((Vector) ((Vector) companyLevels.lastElement()).lastElement()).size(); loop3++) {
                                    for (int loop4 = 0; loop4 < ((BasePanel) ((Vector) ((Vector) companyLevels.lastElement()).lastElement()).elementAt(loop3)).getControls().size(); loop4++) {
                                        Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;
                                        Value oldValue = ((SettingResolver) lineStates.elementAt(index2)).getLocalValue((String) companies.elementAt (loop));

                                        changelog.add (new Vector ());
                                        ((Vector) changelog.lastElement()).add (new TextValue (setting.label));
                                        ((Vector) changelog.lastElement()).add (new TextValue ((String) companies.get (loop)));
                                        ((Vector) changelog.lastElement()).add (new LongValue (0));
                                        ((Vector) changelog.lastElement()).add (new LongValue (0));
                                        ((Vector) changelog.lastElement()).add (new TextValue(oldValue.asText ()));
                                        ((Vector) changelog.lastElement()).add (new TextValue ("---"));

                                        index2++;
                                    }
                                }
                            }
                            else {
                                int index2 = 0;

                                for (int loop3 = 0; loop3 < ((Vector) ((Vector) companyLevels.lastElement()).lastElement()).size(); loop3++) {
                                    for (int loop4 = 0; loop4 < ((BasePanel) ((Vector) ((Vector) companyLevels.lastElement()).lastElement()).elementAt(loop3)).getControls().size(); loop4++) {
                                        Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                                        changelog.add(new Vector ());
                                        ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                        ((Vector) changelog.lastElement()).add(new TextValue ((String) companies.get (loop)));
                                        ((Vector) changelog.lastElement()).add(new LongValue (0));
                                        ((Vector) changelog.lastElement()).add(new LongValue (0));
                                        ((Vector) changelog.lastElement()).add(new TextValue ("---"));
                                        ((Vector) changelog.lastElement()).add(new TextValue ((((BaseField) ((BasePanel) ((Vector) ((Vector) companyLevels.elementAt(loop)).lastElement()).elementAt(loop3)).getControls().elementAt(loop4)).getValue().asText())));

                                        index2++;
                                    }
                                }
                            }
                        }
                    }
                }

                // Moves to the next tab index only because a local level exists.
                leveIndex++;
            }

            if (hidden) {
                if (agents == null) {
                    // The non-empty agent id test matches the condition under which the agent
                    // value was written.
                    if (levelTabs.isTabChecked (leveIndex) == !existsHiddens && !Aplicacion.connectionState.getAgentId().isEmpty()) {
                        if (existsHiddens) {
                            int index2 = 0;

                            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                                    Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;
                                    Value oldValue = ((SettingResolver) lineStates.elementAt(index2)).getAgentValue (Aplicacion.connectionState.getAgentId());

                                    changelog.add(new Vector());
                                    ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                    ((Vector) changelog.lastElement()).add(new TextValue (""));
                                    ((Vector) changelog.lastElement()).add(Aplicacion.connectionState.getAgentId());
                                    ((Vector) changelog.lastElement()).add(new LongValue(0));
                                    ((Vector) changelog.lastElement()).add(new TextValue(oldValue.asText ()));
                                    ((Vector) changelog.lastElement()).add(new TextValue ("---"));

                                    index2++;
                                }
                            }
                        }
                        else {
                            int index2 = 0;

                            for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                                for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                                    Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                                    changelog.add(new Vector());
                                    ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                    ((Vector) changelog.lastElement()).add(new TextValue(""));
                                    ((Vector) changelog.lastElement()).add(Aplicacion.connectionState.getAgentId());
                                    ((Vector) changelog.lastElement()).add(new LongValue(0));
                                    ((Vector) changelog.lastElement()).add(new TextValue("---"));
                                    ((Vector) changelog.lastElement()).add(new TextValue((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(1)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().asText())));

                                    index2++;
                                }
                            }
                        }
                    }
                }
                else {
                    // Guest mode: the same test and rows per agent, with that agent's key in the
                    // agent position.
                    for (int loop = 0; loop < agents.size(); loop++) {
                        if (agentGroup.isTabChecked(loop) == !(Boolean) agentChecks.elementAt(loop)) {
                            if ((Boolean) agentChecks.elementAt(loop)) {
                                int index2 = 0;

                                for (int loop3 = 0; loop3 < ((Vector) ((Vector) agentLevels.lastElement()).lastElement()).size(); loop3++) {
                                    for (int loop4 = 0; loop4 < ((BasePanel) ((Vector) ((Vector) agentLevels.lastElement()).lastElement()).elementAt(loop3)).getControls().size(); loop4++) {
                                        Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;
                                        Value oldValue = ((SettingResolver) lineStates.elementAt(index2)).getAgentValue(((ReferenceValue) agents.elementAt(loop)).getKey());

                                        changelog.add(new Vector());
                                        ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                        ((Vector) changelog.lastElement()).add(new TextValue (""));
                                        ((Vector) changelog.lastElement()).add(((ReferenceValue) agents.elementAt(loop)).getKey());
                                        ((Vector) changelog.lastElement()).add(new LongValue(0));
                                        ((Vector) changelog.lastElement()).add(new TextValue(oldValue.asText ()));
                                        ((Vector) changelog.lastElement()).add(new TextValue ("---"));

                                        index2++;
                                    }
                                }
                            }
                            else {
                                int index2 = 0;

                                for (int loop3 = 0; loop3 < ((Vector) ((Vector) agentLevels.lastElement()).lastElement()).size(); loop3++) {
                                    for (int loop4 = 0; loop4 < ((BasePanel) ((Vector) ((Vector) agentLevels.lastElement()).lastElement()).elementAt(loop3)).getControls().size(); loop4++) {
                                        Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                                        changelog.add(new Vector());
                                        ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                        ((Vector) changelog.lastElement()).add(new TextValue(""));
                                        ((Vector) changelog.lastElement()).add(((ReferenceValue) agents.elementAt(loop)).getKey());
                                        ((Vector) changelog.lastElement()).add(new LongValue(0));
                                        ((Vector) changelog.lastElement()).add(new TextValue("---"));
                                        ((Vector) changelog.lastElement()).add(new TextValue((((BaseField) ((BasePanel) ((Vector) ((Vector) agentLevels.elementAt(loop)).lastElement()).elementAt(loop3)).getControls().elementAt(loop4)).getValue().asText())));

                                        index2++;
                                    }
                                }
                            }
                        }
                    }
                }

                leveIndex++;
            }

            if (required) {
                // The non-empty company test matches the condition under which the company value
                // was written.
                if (levelTabs.isTabChecked(leveIndex) == !existsRequired && !CompanySelector.getGlobalCompany ().isEmpty ()) {
                    if (existsRequired) {
                        int index2 = 0;

                        for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                            for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                                Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;
                                Value oldValue = ((SettingResolver) lineStates.elementAt(index2)).getCompanyValue();

                                changelog.add(new Vector());
                                ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                ((Vector) changelog.lastElement()).add(new TextValue(""));
                                ((Vector) changelog.lastElement()).add(new LongValue(0));
                                ((Vector) changelog.lastElement()).add (CompanySelector.getGlobalCompany ());
                                ((Vector) changelog.lastElement()).add(new TextValue(oldValue.asText ()));
                                ((Vector) changelog.lastElement()).add(new TextValue ("---"));

                                index2++;
                            }
                        }
                    }
                    else {
                        int index2 = 0;

                        for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                            for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                                Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                                changelog.add(new Vector());
                                ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                                ((Vector) changelog.lastElement()).add(new TextValue(""));
                                ((Vector) changelog.lastElement()).add(new LongValue(0));
                                ((Vector) changelog.lastElement()).add (CompanySelector.getGlobalCompany ());
                                ((Vector) changelog.lastElement()).add(new TextValue ("---"));
                                ((Vector) changelog.lastElement()).add(new TextValue((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(2)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().asText())));

                                index2++;
                            }
                        }
                    }
                }

                leveIndex++;
            }

            // The global level always exists, so its toggle is always checked.
            if (levelTabs.isTabChecked(leveIndex) == !globalLocal) {
                if (globalLocal) {
                    int index2 = 0;

                    for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                        for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                            Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;
                            Value oldValue = ((SettingResolver) lineStates.elementAt(index2)).getGlobalValue();

                            changelog.add(new Vector());
                            ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                            ((Vector) changelog.lastElement()).add(new TextValue (""));
                            ((Vector) changelog.lastElement()).add(new LongValue(0));
                            ((Vector) changelog.lastElement()).add(new LongValue(0));
                            ((Vector) changelog.lastElement()).add(new TextValue(oldValue.asText ()));
                            ((Vector) changelog.lastElement()).add(new TextValue ("---"));

                            index2++;
                        }
                    }
                }
                else {
                    int index2 = 0;

                    for (int loop = 0; loop < ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).size(); loop++) {
                        for (int loop2 = 0; loop2 < ((BasePanel) ((Vector) ((Vector) levelGroups.lastElement()).lastElement()).elementAt(loop)).getControls().size(); loop2++) {
                            Setting setting = ((SettingResolver) lineStates.elementAt(index2)).owner;

                            changelog.add(new Vector());
                            ((Vector) changelog.lastElement()).add(new TextValue(setting.label));
                            ((Vector) changelog.lastElement()).add(new TextValue ("") );
                            ((Vector) changelog.lastElement()).add(new LongValue(0));
                            ((Vector) changelog.lastElement()).add(new LongValue(0));
                            ((Vector) changelog.lastElement()).add(new TextValue("---"));
                            ((Vector) changelog.lastElement()).add(new TextValue((((BaseField) ((BasePanel) ((Vector) ((Vector) levelGroups.elementAt(3)).lastElement()).elementAt(loop)).getControls().elementAt(loop2)).getValue().asText())));

                            index2++;
                        }
                    }
                }
            }

            // Rows are written only when something changed or a level was toggled.
            if (changelog.size() > 0) {
                Iterator<Vector> iterator = changelog.iterator();

                while (iterator.hasNext()) {
                    Vector values = iterator.next();

                    // Adds the group id and the connected agent id, giving eight values per row.
                    values.add(new LongValue(selected.id));
                    values.add(Aplicacion.connectionState.getAgentId());
                }

                Vector dest = new Vector();

                // Columns listed in the row's value order: label to 1, company text to 2, agent to
                // 3, company to 4, old to 5, new to 6, group id to 0, connected agent to 7.
                dest.add(ConfigChangeLog.getInstance().getColumn(1));
                dest.add(ConfigChangeLog.getInstance().getColumn(2));
                dest.add(ConfigChangeLog.getInstance().getColumn(3));
                dest.add(ConfigChangeLog.getInstance().getColumn(4));
                dest.add(ConfigChangeLog.getInstance().getColumn(5));
                dest.add(ConfigChangeLog.getInstance().getColumn(6));
                dest.add(ConfigChangeLog.getInstance().getColumn(0));
                dest.add(ConfigChangeLog.getInstance().getColumn(7));

                // All rows are written in one call.
                DatabaseSession.getInstance().queryAll(ConfigChangeLog.getInstance(), dest, changelog, false);
            }

            // readOnly groups offer a restart; answering 0 restarts the application before the
            // reload below.
            if (selected.readOnly && Dialogs.confirmMessage (Messages.get ("seRequiereReiniciar")) == 0) {
                MenuActions.restartAndExit();
            }

            // Reloading makes lineStates match what was just written, so confirmChanges finds
            // nothing pending right after a save.
            loadValues();

            // Plays the confirmation sound after the reload.
            SpeechUtil.playSound ("ok.wav");
        }
    }

    /**
     * Opens the change history of the open group, or the general history when no group is
     * selected.
     */
    public void showHistory () {
        if (selected != null) {
            MenuActions.showChangeHistoryFor(new LongValue(selected.id));
        }
        else {
            MenuActions.showChangeHistoryGeneral();
        }
    }

    /** showHistory() under the name the form toolbar's history button calls. */
    public void openSelected () {
        showHistory ();
    }

    /** setHtml(String) under the name the menu opens the settings with a search text by. */
    public void select (String text) {
        setHtml (text);
    }

    /**
     * Runs a search of the menu with the given text; the text is not shown as HTML here.
     */
    public void setHtml (String html) {
        model.search (html);
    }

    /**
     * With force set, unsaved edits are checked first and a cancel keeps the window open; without
     * force it closes without asking.
     */
    @Override
    public boolean permitirCerrar (boolean force) {
        boolean allow = true;

        if (force) {
            allow = confirmChanges ();
        }

        if (allow) {
            // The view is closed, then the menu panel is stopped.
            getView().close();
            model.stop();
        }

        return allow;
    }
}
