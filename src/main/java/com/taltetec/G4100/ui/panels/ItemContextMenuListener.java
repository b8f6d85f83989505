/*
 * Right-clicking a menu entry builds a context popup for that item and shows it at offset (10, 10)
 * on the anchor panel. The popup can run the item and notify the owner's item listener, show help
 * for the item's code, write a "false" flag row for the current user and rebuild the menus, call
 * addToMyMenu, toggle the runOnEnter flag and run the item's secondary action. Per-user settings
 * are ConfigTable rows keyed by entry key (column 0) and user (column 2), with column 1 holding
 * "true" or "false". Each right-click rebuilds the popup and rereads the runOnEnter row.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.settings2.AutoMenuEntry;
import com.taltetec.G4100.settings2.MenuEntry;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.app.text.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

class ItemContextMenuListener extends MouseAdapter
{
    /**
     * The item the popup acts on; anchor is both where the popup is placed and the source of the
     * event sent to the owner's item listener.
     */
    MenuItem item;
    ComponentPanel anchor;
    final VerticalMenuPanel owner;

    public ItemContextMenuListener(VerticalMenuPanel owner, MenuItem item,
            ComponentPanel anchor)
    {
        super();
        this.owner = owner;
        this.item = item;
        this.anchor = anchor;
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        if (e.getButton() == MouseEvent.BUTTON3)
        {
            PopupMenuPanel p = new PopupMenuPanel();

            // Runs the item's own action when it has one, then always notifies the owner's item
            // listener, with the anchor's Swing component as the event source, id 0 and an empty
            // command.
            ActionMenuItem mi = new ActionMenuItem(null, Messages.get("abrir"),
                    ee ->
                    {
                        if (item.action != null)
                        {
                            item.action.actionPerformed(ee);
                        }

                        owner.itemListener.actionPerformed(new ActionEvent(
                                anchor.getComponent2(), 0, ""));
                    });
            // Help is requested by the item's code with "m." in front, so a code X is looked up as
            // "m.X".
            ActionMenuItem help = new ActionMenuItem(null,
                    Messages.get("ayuda"),
                    ee -> MenuActions.showHelpForText("m." + item.code));
            ActionMenuItem deactivate = new ActionMenuItem(null,
                    Messages.get("desactivarPunto"),
                    ee ->
                    {
                        // Only a logged-in user with a positive id gets a per-user row; for anyone
                        // else this item does nothing.
                        if ((Aplicacion.connectionState.getCurrentUser() != null) &&
                                (Aplicacion.connectionState.getCurrentUser()
                                                  .getId() > 0))
                        {
                            MenuEntry e2 = ValueCache.getViewFor(item);
                            Vector v = new Vector();
                            // Filters on this entry's key in column 0 and the current user in
                            // column 2, so the delete touches only this user's rows for this
                            // entry.
                            v.add(new FilterNode(new FilterCondition(
                                        ConfigTable.getInstance().getColumn(0)),
                                    new TextValue(e2.key)));
                            v.add(new FilterNode(new FilterCondition(
                                        ConfigTable.getInstance().getColumn(2)),
                                    Aplicacion.connectionState.getCurrentUser()));
                            DatabaseSession.getInstance()
                                           .removeRecords(ConfigTable.getInstance(),
                                    v);

                            // Deleting first and then writing one row leaves a single row for this
                            // key and user. k and d are filled in the same order, so columns 0, 2,
                            // 3 and 1 pair by position with key, user, 0 and "false".
                            Vector k = new Vector();
                            Vector d = new Vector();
                            k.add(ConfigTable.getInstance().getColumn(0));
                            k.add(ConfigTable.getInstance().getColumn(2));
                            k.add(ConfigTable.getInstance().getColumn(3));
                            k.add(ConfigTable.getInstance().getColumn(1));
                            d.add(new TextValue(e2.key));
                            d.add(Aplicacion.connectionState.getCurrentUser());
                            d.add(new LongValue(0L));
                            d.add(new TextValue("false"));
                            DatabaseSession.getInstance()
                                           .firstRecord(ConfigTable.getInstance(),
                                    k, d, false);
                            DatabaseSession.getInstance()
                                           .config.releaseRecord(e2);
                            // The menu cache is cleared before the refresh, so the rebuilt default
                            // menu does not reuse cache entries made before this change.
                            MenuBuilder.clearMenuCache();
                            MainDesktopFrame.getInstance().refreshDefaultMenu();
                        }
                    });
            CheckMenuItem runOnEnter = new CheckMenuItem(Messages.get(
                        "ejecutarAlEntrar"), null);
            // Supplies the key that the runOnEnter listener and the lookup query below both use.
            AutoMenuEntry e2 = ValueCache.getPrinterFor(item);
            runOnEnter.addListener(ee ->
                {
                    if ((Aplicacion.connectionState.getCurrentUser() != null) &&
                            (Aplicacion.connectionState.getCurrentUser()
                                              .getId() > 0))
                    {
                        // existingRecord is the row key, found by the query below or returned by
                        // an earlier insert in this popup; when it is set, only column 1 is
                        // rewritten with the new check state.
                        if (runOnEnter.existingRecord != null)
                        {
                            Vector k = new Vector();
                            Vector d = new Vector();
                            k.add(ConfigTable.getInstance().getColumn(1));
                            d.add(new TextValue(runOnEnter.isSelected()
                                    ? "true" : "false"));
                            DatabaseSession.getInstance().updateLinks(ConfigTable.getInstance(),
                                (LongValue) runOnEnter.existingRecord, k, d);
                        }
                        else
                        {
                            Vector k = new Vector();
                            Vector d = new Vector();
                            k.add(ConfigTable.getInstance().getColumn(0));
                            k.add(ConfigTable.getInstance().getColumn(2));
                            k.add(ConfigTable.getInstance().getColumn(3));
                            k.add(ConfigTable.getInstance().getColumn(1));
                            d.add(new TextValue(e2.key));
                            d.add(Aplicacion.connectionState.getCurrentUser());
                            d.add(new LongValue(0L));
                            d.add(new TextValue("true"));
                            // Keeping the returned key means a second toggle in the same popup
                            // updates that row instead of inserting another.
                            runOnEnter.existingRecord = DatabaseSession.getInstance()
                                                                       .firstRecord(ConfigTable.getInstance(),
                                    k, d, true);
                        }

                        // Runs after either branch, so the entry is released whether the row was
                        // updated or created.
                        DatabaseSession.getInstance().config.releaseRecord(e2);
                    }
                });

            // Before the popup is shown, looks up this user's row for the entry and selects the
            // key column and the column 1 flag.
            Vector v = new Vector();
            v.add(new FilterNode(new FilterCondition(
                        ConfigTable.getInstance().getColumn(0)),
                    new TextValue(e2.key)));
            v.add(new FilterNode(new FilterCondition(
                        ConfigTable.getInstance().getColumn(2)),
                    Aplicacion.connectionState.getCurrentUser()));

            Vector s = new Vector();
            s.add(new FilterCondition(ConfigTable.getInstance().getKeyColumn()));
            s.add(new FilterCondition(ConfigTable.getInstance().getColumn(1)));

            Vector l = DatabaseSession.getInstance()
                                      .queryFromStart(ConfigTable.getInstance(),
                    s, v);

            // Each result row is a Vector of the selected values in order: index 0 is the row key
            // and index 1 the flag. Only the first row is used, and any text other than "true"
            // leaves the box unchecked.
            if (!l.isEmpty())
            {
                runOnEnter.existingRecord = ((Vector) l.get(0)).get(0);
                runOnEnter.setSelected((((Value) ((Vector) l.get(0)).get(1))).asText().equals(
                        "true"));
            }

            ActionMenuItem myMenu = new ActionMenuItem(null,
                    Messages.get("llevarAMiMenu"),
                    ee -> MainDesktopFrame.getInstance().desktopHolder.addToMyMenu(item));
            // The lambda reads secondaryAction when clicked; the guard further down adds this item
            // only when that action is non-null.
            ActionMenuItem config = new ActionMenuItem(null,
                    Messages.get("configuracion"),
                    ee -> item.secondaryAction.actionPerformed(ee));
            // Open, help and deactivate always appear, in that order; addToMyMenu and runOnEnter
            // need an item action, and the configuration item needs a secondary action.
            p.addChild(mi);
            p.addChild(help);
            p.addChild(deactivate);

            if (item.action != null)
            {
                p.addChild(myMenu);
                p.addChild(runOnEnter);
            }

            if (item.secondaryAction != null)
            {
                p.addChild(config);
            }

            p.showAt(anchor, 10, 10);
        }
    }
}
