/*
 * Opens a gross/tare weighing dialog when F12 is pressed in the purchase line editor, then writes
 * the resulting net weight back into the line's quantity field. It reads unit and decimal settings
 * for articles and vehicles from ValueCache and converts the current quantity into vehicle units.
 * It adds the tare fetched through DatabaseSession and lays out a WeightPanel whose gross and tare
 * fields share one NetWeightKeyListener. On confirmation it may store a changed tare on the
 * vehicle record, then converts net and gross back to article units and stores them on the form.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.Vehicle;
import com.taltetec.G4100.tables.WeightUnit;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

class UnitSwitchKeyListener extends KeyAdapter
{
    UnitSwitchKeyListener(PurchaseLineEditor e)
    {
        form = e;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Both start at zero, so a unit difference outside -2..2 sets neither, and no scaling is
        // applied anywhere below.
        long revfactor = 0, factor = 0;

        // Only a bare F12 opens the dialog; with Alt, Shift or Control held the key is ignored.
        if (e.getKeyCode() == KeyEvent.VK_F12
            && !e.isAltDown() && !e.isShiftDown() && !e.isControlDown())
        {
            // The casts need the cache to hold a Long for each unit setting and an Integer for
            // each decimals setting; any other type throws ClassCastException.
            int w_articulos_unidades =
                ((Long) ValueCache.getByName("peso_articulos_unidades").getValue()).intValue();
            int w_articulos_decimales =
                ((Integer) ValueCache.getByName("peso_articulos_decimales").getValue()).intValue();
            int w_vehiculos_unidades =
                ((Long) ValueCache.getByName("peso_vehiculos_unidades").getValue()).intValue();
            int w_vehiculos_decimales =
                ((Integer) ValueCache.getByName("peso_vehiculos_decimales").getValue()).intValue();

            // factor scales article units to vehicle units, revfactor the other way
            switch (w_articulos_unidades - w_vehiculos_unidades)
            {
            // With a difference of 2 an article quantity is multiplied by 1000000 to express it in
            // vehicle units, so a scaled 3 becomes 3000000.
            case 2:
                factor = 1000000;
                break;
            case 1:
                factor = 1000;
                break;
            // Equal units set both to 1, so every conversion multiplies or divides by 1, and
            // NetWeightKeyListener skips its second label.
            case 0:
                revfactor = factor = 1;
                break;
            // Negative differences set only revfactor, so the article quantity is divided instead;
            // with 1000 a scaled 5000 becomes 5.
            case -1:
                revfactor = 1000;
                break;
            case -2:
                revfactor = 1000000;
            }

            long kilos, tara;

            kilos = form.formPanel.quantityField.getAmount().getScaled();;

            // Converting the current quantity into vehicle units lets it be summed with the tare,
            // which the dialog shows with vehicle decimals.
            if (revfactor>0)
                kilos/=revfactor;
            else if (factor>0)
                kilos*=factor;

            // Both conditions are built from header field 42 of the line's header. The casts need
            // form.ticket to be a PurchaseDeliveryNoteLineTable and that field to be a ListField.
            Vector conds=new Vector();

            conds.add(new FilterCondition(
                Vehicle.getInstance().getField(7),
                new FilterList((ListField)((PurchaseDeliveryNoteLineTable)form.ticket).getHeader().getField(42),
                true)));
            conds.add(new FilterCondition(
                Vehicle.getInstance().getKeyField(),
                new FilterList((ListField)((PurchaseDeliveryNoteLineTable)form.ticket).getHeader().getField(42),
                true)));

            // The code below relies on at least two results: the first a Value wrapping the tare
            // as a Long, the second the matched row as a LongValue. Fewer elements or other types
            // throw at the casts.
            Vector values=DatabaseSession.getInstance().findLinked(
                ((PurchaseDeliveryNoteLineTable)form.ticket).getHeader(),
                conds,
                form.currentLine);

            LongValue row=(LongValue)values.elementAt(1);
            tara=((Long)((Value)values.firstElement()).getValue()).longValue();
            // Gross starts as converted quantity plus tare; quantity 5000 and tare 2000 in scaled
            // vehicle units give a gross of 7000.
            kilos+=tara;

            // Both entry fields use vehicle decimals, so gross and tare are entered in vehicle
            // units.
            final DecimalEntryField value = new DecimalEntryField(w_vehiculos_decimales);
            value.setValue2(FixedPointMath.fromMicros(kilos, w_vehiculos_decimales));

            final DecimalEntryField tare = new DecimalEntryField(w_vehiculos_decimales);
            tare.setValue2(FixedPointMath.fromMicros(tara, w_vehiculos_decimales));

            // label2 shows the net weight in vehicle units. label4 shows it in article units and
            // is placed on the panel only when the units differ.
            final HelpLabel label2 = new HelpLabel(""), label4=new HelpLabel("");

            // WeightPanel resets and activates the gross field when the panel is asked to focus.
            WatermarkedPanel pnl=new WeightPanel(this, value);

            pnl.setLayout2(new GridBagLayout());
            pnl.addChild(new HelpLabel(Messages.get("pesoBruto")), new GridBagConstraints(0, 0,
                1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(value.getInput(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(new HelpLabel(WeightUnit.create().find(
                new LongValue(w_vehiculos_unidades)).getDescription()), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(new HelpLabel(Messages.get("tara")), new GridBagConstraints(0, 1,
                1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(tare.getInput(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(new HelpLabel(WeightUnit.create().find(
                new LongValue(w_vehiculos_unidades)).getDescription()), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(new HelpLabel(Messages.get("pesoNeto")), new GridBagConstraints(0, 2,
                1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(label2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            pnl.addChild(new HelpLabel(WeightUnit.create().find(
                new LongValue(w_vehiculos_unidades)).getDescription()), new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                ThemeManager.smallInsets, 0, 0));
            // A fourth row repeats the net weight converted to article units, with the article
            // unit description beside it.
            if (w_articulos_unidades != w_vehiculos_unidades)
            {
                pnl.addChild(label4, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    ThemeManager.smallInsets, 0, 0));
                pnl.addChild(new HelpLabel(WeightUnit.create().find(
                    new LongValue(w_articulos_unidades)).getDescription()), new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    ThemeManager.smallInsets, 0, 0));
            }

            // One listener instance serves both fields, so editing either gross or tare recomputes
            // the net labels from both current values.
            NetWeightKeyListener netListener=new NetWeightKeyListener(this,
                value, tare, label2, w_vehiculos_decimales,
                factor, revfactor, label4, w_articulos_decimales);

            value.addKeyListener2(netListener);
            tare.addKeyListener2(netListener);
            // Nothing is changed unless the dialog is confirmed with YES.
            if (Dialogs.confirmPanel(
                pnl,
                Messages.get("cantidad"))==javax.swing.JOptionPane.YES_OPTION)
            {
                // Saving a changed tare is offered only when row, judged by isEmpty2, is not
                // empty.
                if (tare.currentValue().getScaled().longValue()!=tara
                    &&!row.isEmpty2())
                {
                    int ret=Dialogs.confirmText(
                        Messages.format("actualizar1",
                        new String[]{
                            Messages.format("campo1en2",
                            new String[]
                            {
                                Messages.get("tara"),
                                Messages.get("vehiculo")
                            })
                        }),
                        Messages.get("tara"));

                    // Cancelling or closing the tare question abandons the whole edit and leaves
                    // the quantity unchanged. Answering NO keeps the vehicle record as is but
                    // still applies the new weight.
                    if (ret==javax.swing.JOptionPane.CANCEL_OPTION
                        ||ret==javax.swing.JOptionPane.CLOSED_OPTION)
                        return;
                    else if (ret==javax.swing.JOptionPane.YES_OPTION)
                    {
                        // updateLinks takes parallel lists of fields and values; here field 7 of
                        // Vehicle is paired with the edited tare.
                        Vector f1=new Vector();

                        f1.add(Vehicle.getInstance().getField(7));

                        Vector v1=new Vector();

                        v1.add(tare.currentValue());

                        DatabaseSession.getInstance().updateLinks(
                            Vehicle.getInstance(),
                            row,
                            f1,
                            v1);
                    }
                }

                // Net is recomputed from the fields' final values rather than read from the
                // labels.
                kilos=value.currentValue().getScaled().longValue()
                    -tare.currentValue().getScaled().longValue();

                // This inverse of the earlier conversion turns vehicle units back into article
                // units; factor 1000 turns a net of 5000 into 5.
                if (revfactor>0)
                    kilos*=revfactor;
                else if (factor>0)
                    kilos/=factor;

                // setValue2 places the new amount and commitValue then commits it, as
                // FocusRefreshListener also does on focus.
                form.formPanel.quantityField.setValue2(
                    FixedPointMath.fromMicros(kilos, w_articulos_decimales));
                form.formPanel.quantityField.commitValue();

                // Gross goes through the same conversion as net, so both pending values share
                // article units and decimals.
                long gross=value.currentValue().getScaled().longValue();
                if (revfactor>0)
                    gross*=revfactor;
                else if (factor>0)
                    gross/=factor;

                // pendingQuantity receives the converted gross weight and pendingTotal the
                // converted net weight.
                form.pendingQuantity = FixedPointMath.fromMicros(gross, w_articulos_decimales);
                form.pendingTotal = FixedPointMath.fromMicros(kilos, w_articulos_decimales);
            }
        }
    }

    final PurchaseLineEditor form;
}
