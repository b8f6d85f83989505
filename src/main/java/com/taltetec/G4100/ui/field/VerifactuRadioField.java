/*
 * Specialises RadioField by treating button ids 1, 2 and 3 as states, asking for confirmation
 * before each change and reporting accepted changes to a PointHandler. After the parent builds the
 * buttons, the constructor drops every ActionListener on each radio component and installs one
 * transition handler per button. selectedValue holds the current state. setValue2 and clear2 also
 * forward to pointHandler, so the handler hears about programmatic changes as well as confirmed
 * ones.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.RadioButtonField;

import java.util.Vector;

import javax.swing.JOptionPane;

public class VerifactuRadioField extends RadioField {

	PointHandler pointHandler;

	public VerifactuRadioField(com.taltetec.G4100.filter.FilterCondition condition, com.taltetec.G4100.support.callbacks.PointHandler pointHandler) {
		super(condition, com.taltetec.G4100.theme.ThemeManager.bodyFont, com.taltetec.G4100.theme.ThemeManager.borderWidth, com.taltetec.G4100.theme.ThemeManager.toolbarHeight);
		this.pointHandler = pointHandler;

		// HACK OF DEATH where we replace existing ActionListeners with own :)
		for (RadioButtonField rbf : (Vector<RadioButtonField>) rows) {
			// getActionListeners returns a new array, so removing listeners while looping over it
			// is allowed.
			for (java.awt.event.ActionListener l : rbf.getRadioButton().getActionListeners()) {
				rbf.getRadioButton().removeActionListener(l);
			}

			rbf.addActionListener4(
					(e) 
					-> {
						// Example: from state 2, clicking button 3 shows the
						// advertenciaApagarSiVerifactu text formatted with
						// CalendarDate(true).endOfYear(). A yes answer calls pointHandler with
						// LongValue(3) and the point (2, 2), then stores 3.
						int estadoAnterior = (int) selectedValue;
						int estadoDestino = ((com.taltetec.G4100.datetime.LongValue) rbf.value).getValue5().intValue();

						// Only changes between distinct states 1, 2 and 3 ask anything. A click on
						// the current state, or any click while selectedValue is 0, falls through
						// with no dialog and no handler call, and selectedValue stays unchanged.
						switch (estadoAnterior) {

						case 1: {
							String mensaje = null;
							switch (estadoDestino) {
							case 2:
								mensaje = "- " + Messages.format("advertenciaEncenderSiVerifactu", new String[] { new com.taltetec.G4100.datetime.CalendarDate(true).endOfYear().asText() }) + "\n- " + Messages.get("advertenciaEncenderVerifactu");
								break;
							case 3:
								mensaje = "- " + Messages.get("advertenciaEncenderVerifactu");
								break;
							}
							if (mensaje != null) {
								int resp = com.taltetec.G4100.dialog.Dialogs.confirmMessage(mensaje);
								// Declining calls this class's buildItems to check the previous
								// state's button again, because the clicked button is already
								// checked by the time the action fires.
								if (resp != JOptionPane.YES_OPTION) {
									buildItems();
									return;
								} else {
									pointHandler.handle(new com.taltetec.G4100.datetime.LongValue(estadoDestino), null);
									selectedValue = estadoDestino;
								}
							}
							break;
						}

						case 2: {
							String mensaje = null;
							switch (estadoDestino) {
							case 1:
								mensaje = "- " + Messages.get("advertenciaApagarVerifactu");
								break;
							case 3:
								mensaje = "- " + Messages.format("advertenciaApagarSiVerifactu", new String[] { new com.taltetec.G4100.datetime.CalendarDate(true).endOfYear().asText() });
								break;
							}
							if (mensaje != null) {
								int resp = com.taltetec.G4100.dialog.Dialogs.confirmMessage(mensaje);
								if (resp != JOptionPane.YES_OPTION) {
									buildItems();
									return;
								} else {
									// Only transitions out of state 2 pass a Point; the others
									// pass null.
									pointHandler.handle(new com.taltetec.G4100.datetime.LongValue(estadoDestino), new java.awt.Point(2, 2));
									selectedValue = estadoDestino;
								}
							}
							break;
						}

						case 3: {
							String mensaje = null;
							switch (estadoDestino) {
							case 1:
								mensaje = "- " + Messages.get("advertenciaApagarVerifactu");
								break;
							case 2:
								mensaje = "- " + Messages.format("advertenciaEncenderSiVerifactu", new String[] { new com.taltetec.G4100.datetime.CalendarDate(true).endOfYear().asText() });
								break;
							}
							if (mensaje != null) {
								int resp = com.taltetec.G4100.dialog.Dialogs.confirmMessage(mensaje);
								if (resp != JOptionPane.YES_OPTION) {
									buildItems();
									return;
								} else {
									pointHandler.handle(new com.taltetec.G4100.datetime.LongValue(estadoDestino), null);
									selectedValue = estadoDestino;
								}
							}
							break;
						}

						}

					});

		}

	}

	@Override
	public void setValue2(Value value) {
		super.setValue2(value);
		// The handler receives the value as passed, even when the parent found no matching id and
		// cleared. In that case the overridden clear2 has already sent it null first.
		pointHandler.handle(value, null);
	}

	@Override
	public void clear2() {
		super.clear2();
		pointHandler.handle(null, null);
	}

	// reselects the radio button of the current state
	private void buildItems() {

		// This private method does not override RadioField's private buildItems, and the parent
		// constructor still runs its own version.
		for (RadioButtonField rbf : (Vector<RadioButtonField>) rows) {
			if (((LongValue) rbf.value).getValue5().longValue() == selectedValue) {
				rbf.setSelected2(true);
			}
		}
	}
}
