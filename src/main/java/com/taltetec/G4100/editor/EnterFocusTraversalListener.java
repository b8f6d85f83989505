/*
 * Drives Enter-key navigation in the line editor. Ctrl+Enter, or Enter in a visible column, saves
 * the line. Enter in the code or quantity field moves focus forward by fixed rules. Enter anywhere
 * else may first recompute units or quantity before passing focus on: two article values fetched
 * through queryByAgent serve as multipliers, and results are rounded to the decimal counts
 * configured in ValueCache.
 */
package com.taltetec.G4100.editor;

import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.Articles;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;

class EnterFocusTraversalListener extends KeyAdapter {

	final PurchaseLineEditor owner;

	EnterFocusTraversalListener(final PurchaseLineEditor ownerArg) {
		super();
		owner = ownerArg;
	}

	public void keyPressed(final KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			// The event source itself is looked up in visibleColumns, so any component in that
			// list saves the line instead of advancing.
			if (keyEvent.isControlDown() || owner.visibleColumns.contains(keyEvent.getSource())) {
				owner.canSave();
			} else {
				if (keyEvent.getSource().equals(owner.formPanel.codeField.textField())) {
					// With an empty code, focus stays in the code field.
					if (owner.formPanel.codeField.getText5().length() > 0) {
						owner.formPanel.codeField.textField().transferFocus();
					}
				} else if (keyEvent.getSource().equals(owner.formPanel.quantityField.getInput().textField())) {
					// Focus goes to the first of finish, lot and serial that the editor uses. If
					// it uses none, priceLineCount and then discountLineCount choose the price or
					// discount field, and discount2 is the fallback.
					if (owner.usesFinishes) {
						owner.formPanel.finishField.focus();
					} else if (owner.usesLots) {
						owner.formPanel.lotField.focus();
					} else if (owner.usesSerials) {
						owner.formPanel.serialField.focus();
					} else if (owner.priceLineCount == 3) {
						owner.formPanel.priceField.activate();
					} else if (owner.discountLineCount == 3) {
						owner.formPanel.discountField.activate();
					} else {
						owner.formPanel.discount2Field.activate();
					}
				} else {
					// In Java, && binds tighter than ||. Recalculation therefore needs a loaded
					// article with a positive id, plus either the unit price field as source or,
					// when intro_lineas_compras_calc_unidades is on, the units field as source.
					if (owner.articleLoaded && owner.currentArticleId != null
							&& owner.currentArticleId.getValue5() > 0
							&& (keyEvent.getSource().equals(owner.formPanel.unitPriceField.getInput().textField())
									|| (Boolean) ValueCache.getByName("intro_lineas_compras_calc_unidades")
											.getValue()
											&& keyEvent.getSource()
													.equals(owner.formPanel.unitsField.getInput().textField()))) {
						final Vector vector = new Vector();
						vector.add(new FilterCondition(Articles.getInstance().getColumn(13)));
						vector.add(new FilterCondition(Articles.getInstance().getColumn(118)));
						// Fetches the two requested article columns for the current article.
						// Element 1 of the result scales the unit price, and the first element
						// scales the units.
						final Vector vector2 = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(),
								vector, owner.currentArticleId);
						// The units value is fromMicros(multiplyRoundMicros(unit price, element
						// 1)), using decimales_unidades decimals.
						if (keyEvent.getSource().equals(owner.formPanel.unitPriceField.getInput().textField())) {
							owner.formPanel.unitsField
									.setValue2(
											FixedPointMath
													.fromMicros(
															FixedPointMath.multiplyRoundMicros(
																	owner.formPanel.unitPriceField
																			.commitValue().getAmount(),
																	(Long) ((Value) vector2.get(1)).getValue())
																	.longValue(),
															((Integer) ValueCache.getByName(
																	"decimales_unidades")
																			.getValue())
																	.intValue()));
						}
						// Runs after the units update, so units are read after that update. A zero
						// first element leaves the quantity unchanged.
						if ((Boolean) ValueCache.getByName("intro_lineas_compras_calc_unidades").getValue()
								&& ((Long) ((Value) vector2.firstElement()).getValue()).longValue() != 0) {
							owner.formPanel.quantityField
									.setValue2(
											FixedPointMath.fromMicros(
													FixedPointMath.multiplyRoundMicros(
															owner.formPanel.unitsField.commitValue().getAmount(),
															(Long) ((Value) vector2.firstElement()).getValue())
															.longValue(),
													((Integer) ValueCache.getByName(
															"decimales_cantidades_compras").getValue())
															.intValue()));
						}
					}
					((JComponent) keyEvent.getSource()).transferFocus();
				}
			}
		}
	}

}
