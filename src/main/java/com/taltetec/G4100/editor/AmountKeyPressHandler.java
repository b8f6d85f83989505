package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Enter handling and the boxes, units and quantity calculation for the line editor.
 */
class AmountKeyPressHandler extends KeyAdapter {
    final SalesLineEditor2 owner;

    AmountKeyPressHandler(SalesLineEditor2 owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
            // Ctrl+Enter, or Enter on any component in focusOrder, saves instead of moving on.
            if (keyEvent.isControlDown() || owner.focusOrder.contains(keyEvent.getSource())) {
                owner.canSave();
            } else {
                if (keyEvent.getSource().equals(owner.form.articleField.textField())) {
                    // Enter on an empty code field does nothing, so the user cannot skip past it.
                    if (owner.form.articleField.getText().length() > 0) {
                        owner.form.articleField.textField().transferFocus();
                    }
                } else if (keyEvent.getSource().equals(owner.form.quantityField.getInput().textField())) {
                    // The first matching flag decides where Enter on the quantity goes. Price or discount
                    // follow when their column mode is 3, and the second discount is the fallback.
                    if (owner.usesFinishes) {
                        owner.form.finishField.activate();
                    } else if (owner.usesLots) {
                        owner.form.lotField.activate();
                    } else if (owner.usesSerials) {
                        owner.form.serialField.activate();
                    } else if (owner.priceColumnMode == 3) {
                        owner.form.priceField.activate();
                    } else if (owner.discountColumnMode == 3) {
                        owner.form.extraFieldOne.focus();
                    } else {
                        owner.form.extraFieldTwo.focus();
                    }
                } else {
                    // && binds tighter than ||. So the boxes field always qualifies, while the
                    // units field qualifies only when intro_lineas_ventas_calc_unidades is on.
                    if (owner.lineLoaded && owner.currentArticleId != null && owner.currentArticleId.getLong() > 0 && (keyEvent.getSource().equals(owner.form.boxesField.getInput().textField()) || (Boolean) ValueCache.getByName("intro_lineas_ventas_calc_unidades").getValue() && keyEvent.getSource().equals(owner.form.unitsField.getInput().textField()))) {
                        Vector v = new Vector();
                        v.add(new FilterCondition(Articles.getInstance().getField(13)));
                        v.add(new FilterCondition(Articles.getInstance().getField(118)));

                        // The result is read by position: index 0 comes from field 13 and index 1
                        // from field 118. The two conditions must keep this order.
                        Vector values = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), v, owner.currentArticleId);
                        if (keyEvent.getSource().equals(owner.form.boxesField.getInput().textField())) {
                            // Units are boxes times the field-118 value, scaled by
                            // decimales_unidades.
                            Long out = FixedPointMath.multiplyRoundMicros(owner.form.boxesField.getDecimal().getAmount(), (Long) ((Value) values.get(1)).getValue());
                            owner.form.unitsField.setValue(FixedPointMath.fromMicros(out.longValue(), (Integer) ValueCache.getByName("decimales_unidades").getValue()));
                        }

                        // This runs after the units step, so the quantity uses the units just
                        // computed. A field-13 value of 0 leaves the quantity untouched.
                        if ((Boolean) ValueCache.getByName("intro_lineas_ventas_calc_unidades").getValue() && ((Long) ((Value) values.firstElement()).getValue()).longValue() != 0) {
                            Long out2 = FixedPointMath.multiplyRoundMicros(owner.form.unitsField.getDecimal().getAmount(), (Long) ((Value) values.firstElement()).getValue());
                            owner.form.quantityField.setValue(FixedPointMath.fromMicros(out2.longValue(), (Integer) ValueCache.getByName("decimales_cantidades_ventas").getValue()));
                            owner.currentReference = "";
                        }

                    }
                    ((JComponent) keyEvent.getSource()).transferFocus();
                }
            }
        }
    }


}
