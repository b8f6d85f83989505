/*
 * Recomputes the net weight shown in the weighing dialog on every key event from the gross or tare
 * field. Net is gross minus tare, in vehicle units, shown in one label. When the unit factor is
 * not 1, it is also converted to article units for a second label.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.ui.panels.HelpLabel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class NetWeightKeyListener extends KeyAdapter
{
    NetWeightKeyListener(
        UnitSwitchKeyListener p,
        DecimalEntryField v,
        DecimalEntryField vv,
        HelpLabel l,
        int dec,
        long factor,
        long revfactor,
        HelpLabel ll,
        int dd)
    {
        owner=p;
        value=v;
        value2=vv;
        label=l;
        decimals=dec;
        this.factor=factor;
        this.revfactor=revfactor;
        label2=ll;
        decimals2=dd;
    }

    @Override
    public void keyTyped(KeyEvent e)
    {
        calculate();
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        calculate();
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        calculate();
    }

    /**
     * Works on the scaled values of both fields. For example, gross 7000 minus tare 2000 gives a
     * net of 5000, formatted with vehicle decimals.
     */
    private void calculate()
    {
        long kilos = value.currentValue().getScaled()
            -value2.currentValue().getScaled();
        label.setText3(
            FixedPointMath.fromMicros(kilos, decimals).format());

        // With factor 1 the units match and the second label is left untouched. Otherwise
        // revfactor multiplies or factor divides, the inverse of the conversion applied before the
        // dialog opens.
        if (factor!=1)
        {
            if (revfactor>0)
                kilos*=revfactor;
            else if (factor>0)
                kilos/=factor;

            label2.setText3(
                FixedPointMath.fromMicros(kilos, decimals2).format());
        }
    }

    final HelpLabel label;
    final DecimalEntryField value, value2;
    final int decimals, decimals2;
    final long factor, revfactor;
    final HelpLabel label2;
    final UnitSwitchKeyListener owner;
}
