/*
 * Context menu for presence records that adds a map item and, when the table's access level is 4
 * or more, a presence adjustment button. The map item sends the single or multiple selection to
 * MapHtmlBuilder. The button asks for a margin in an AdjustmentAction panel and, once confirmed,
 * runs PresenceAdjuster on its own thread with a progress dialog it closes when done. Deleting is
 * refused while any chosen record is validated.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.map.MapHtmlBuilder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class ServiceAssignmentPanel extends ContextMenu
{
  
    public ServiceAssignmentPanel (AttachmentBaseTable t)
    {
        super(t);
        
        // Modo 1: un registro seleccionado; modo 3: varios registros seleccionados
        SmallActionMenuItem miVerMapaServicio = new SmallActionMenuItem(IconLoader.load("mapa.png",ThemeManager.largeSpacing,ThemeManager.largeSpacing),Messages.get("mapa"), new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        
                        Vector serviceList = null;
                        
                        // Mode 1 maps the one selected record and mode 3 every id from selection2;
                        // in any other mode serviceList stays null and no map is shown.
                        if(mode == 1)
                        {
                            serviceList = new Vector();
                            // Añadir registro actualmente seleccionado
                            serviceList.add(((LongValue)selection.elementAt(0)));
                        }
                        else if(mode == 3)
                        {
                            serviceList = selection2.getSelectedIds();
                        }

                        if(mode == 1 || mode == 3)
                            MapHtmlBuilder.showPresenceRecordMap(serviceList);
                    }
                });

        // The map item goes into the cell editor's menu, ahead of the separator.
        getPanelLayout().cellEditor.addItem(miVerMapaServicio);

        getPanelLayout().addSeparator();
        
        // The button only appears from access level 4, as it rewrites stored entry and exit times.
        if(t.getAccessLevel() >= 4)
        {
            ImageButton bAdjustPresence = new ImageButton("comodin.png",ThemeManager.largeSpacing);
            bAdjustPresence.setTooltip(Messages.get("ajustar"));
            bAdjustPresence.addClickListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent evt)
                {
                    // In mode 3 the vector becomes the one returned by getSelectedIds, which is
                    // then handed to the worker thread.
                    Vector employee = new Vector();
                    if(mode == 1)
                        employee.add((LongValue)selection.elementAt(0));
                    else if(mode == 3)
                        employee = selection2.getSelectedIds();
                    
                    // An empty selection, or a mode other than 1 or 3, opens no dialog.
                    if(!employee.isEmpty())
                    {
                        // The margin starts at 5 and PresenceAdjuster reads it as minutes: with a
                        // scheduled start of 09:00, an entry at 08:50 is earlier than 08:55 and is
                        // moved to a random time from 08:56 to 09:05.
                        IntegerField ifMargen = new IntegerField(3);
                        ifMargen.setValue(new IntValue(5));
                        ifMargen.onActivate();

                        WatermarkedPanel panelAdjust = new AdjustmentAction(
                            ServiceAssignmentPanel.this, ifMargen);
                        panelAdjust.addRow(new HelpLabel(Messages.get("margen")));
                        panelAdjust.addRow(ifMargen.getComponent());
                        // Only a result of 0 from confirmPanel starts the adjustment; any other
                        // result cancels.
                        if (Dialogs.confirmPanel(panelAdjust,Messages.get("ajustar")) == 0)
                        {
                            // The dialog is shown before the thread starts, so the worker can set
                            // progress on it and close it.
                            ProgressDialog lotProgress = new ProgressDialog(Messages.get("ajustar"),false,true);
                            lotProgress.showDialog();
                            // The adjustment runs on a thread named "Ajustar presencia", so this
                            // handler returns at once.
                            PresenceAdjuster lot = new PresenceAdjuster(ServiceAssignmentPanel.this, "Ajustar presencia", ifMargen, employee, lotProgress);
                            lot.start();

                        }                                    

                    }
                }
            });
            getPanelLayout().attachItem(bAdjustPresence);
        }
    }

    /**
     * Refuses deletion with a warning when any record in idList has column 14 (validada) set to
     * true; otherwise the usual confirmation decides.
     */
    @Override
    protected boolean confirmDelete(Vector idList) 
    {
        // The count uses both nodes, key in idList and column 14 true, so a single validated
        // record blocks the whole delete.
        Vector validationFilter = new Vector();
        validationFilter.add(new FilterNode(new FilterCondition(source.getKeyColumn()), idList));
        validationFilter.add(new FilterNode(new FilterCondition(source.getColumn(14) /* validada */), new BooleanValue(true)));

        if(DatabaseSession.getInstance().countFor(source, validationFilter) > 0)
        {
            Dialogs.showWarning(Messages.get("estaFichaNoSePuedeBorrarPor")+"\n"+Messages.get("fichaValidada"));
            return false;
        }
        else
            return super.confirmDelete(idList);
    }
}
