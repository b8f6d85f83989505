package com.taltetec.G4100.views;
import com.taltetec.G4100.app.MenuActions;
import com.taltetec.G4100.app.actions.AccountCodeChanger;
import com.taltetec.G4100.app.actions.RecordMerger;
import com.taltetec.G4100.app.actions.RecordProcessor;
import com.taltetec.G4100.app.db.DatabaseSession;
import com.taltetec.G4100.app.events.CloseGuard;
import com.taltetec.G4100.app.events.DataSource;
import com.taltetec.G4100.app.filters.AccountChooser;
import com.taltetec.G4100.app.filters.FilterPanel;
import com.taltetec.G4100.app.filters.SelectionPanel;
import com.taltetec.G4100.app.forms.fields.BaseField;
import com.taltetec.G4100.app.forms.fields.CodeSearchPanel;
import com.taltetec.G4100.app.forms.fields.EditableCell;
import com.taltetec.G4100.app.forms.fields.IntegerField;
import com.taltetec.G4100.app.forms.fields.RecordSearchPanel;
import com.taltetec.G4100.app.forms.panels.BasePanel;
import com.taltetec.G4100.app.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.search.AccountSearch;
import com.taltetec.G4100.app.sound.SpeechUtil;
import com.taltetec.G4100.app.tables.SortableTable;
import com.taltetec.G4100.app.tabs.CellEditor;
import com.taltetec.G4100.app.tabs.ConversationPanel;
import com.taltetec.G4100.app.tabs.TicketLinesBase;
import com.taltetec.G4100.core.conditions.FilterCondition;
import com.taltetec.G4100.core.fields.Field;
import com.taltetec.G4100.core.fields.ListField;
import com.taltetec.G4100.core.filters.FilterNode;
import com.taltetec.G4100.core.tables.AttachmentBaseTable;
import com.taltetec.G4100.core.tables.BaseTable;
import com.taltetec.G4100.core.values.IntValue;
import com.taltetec.G4100.core.values.LongValue;
import com.taltetec.G4100.core.values.NumericValue;
import com.taltetec.G4100.core.values.ReferenceValue;
import com.taltetec.G4100.core.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.ColorChooserField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ResultGridPanel;
import com.taltetec.G4100.ui.panels.TabbedListPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public class ContextMenu implements DataSource, CloseGuard {

	Vector buttons, pending = new Vector(), entries = new Vector();
	TabbedListPanel panel;

	AttachmentBaseTable source;
	Vector actions;
	protected Vector bindings;
	public SortableTable selection2;
	FilterPanel table;

	AccountChooser controller = null;

	public int mode = 0;
	Vector selection;
	boolean deleted = false;

	SelectionPanel extraSequence;
	LongValue lastRecord = null;

	Vector activeFilters = new Vector();

	LongValue current;

	Vector labels = new Vector();
	Vector hints = new Vector();
	Vector extraData = new Vector();

	public boolean active = false;

	public void fillGaps() {
		// A locked code field disables the gap search entirely.
		if (source.getAuxiliaryField().locked) return;
		Vector selection = new Vector();
		if (source instanceof BaseTable) {
			selection.addAll(controller.getExtra());
		}
		Vector ranges = new Vector();
		ranges.add(new FilterCondition(source.getAuxiliaryField()));
		Vector a = DatabaseSession.getInstance().getLowest(source, ranges, selection);
		// A null result from either bound query ends the action without a message.
		if (a == null) return;
		Vector b = DatabaseSession.getInstance().getHighest(source, ranges, selection);
		if (b == null) return;
		IntegerField from = new IntegerField(9), to = new IntegerField(9);
		// The lower bound defaults to the larger of the lowest code and the highest minus 10000.
		// Example: lowest 5 and highest 25000 give 15000 to 25000.
		from.setValue2(new IntValue((int)Math.max(((NumericValue)a.firstElement()).getNumber(), ((NumericValue)b.firstElement()).getNumber() - 10000)));
		to.setValue2(new IntValue((int)((NumericValue)b.firstElement()).getNumber()));
		WatermarkedPanel p = new WatermarkedPanel();
		p.setLayout2(new GridBagLayout());
		p.add2(new HelpLabel(Messages.get("desde")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		p.add2(from.getInput(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		p.add2(new HelpLabel(Messages.get("hasta")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		p.add2(to.getInput(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// A result of 0 means the user accepted the dialog.
		if (Dialogs.confirmMessageIn(p, Messages.get("huecos")) == 0) {
			if (!from.isEmpty()) selection.add(new FilterNode((FilterCondition)ranges.firstElement(), from.readNumber(), 3));
			if (!to.isEmpty()) selection.add(new FilterNode((FilterCondition)ranges.firstElement(), to.readNumber(), 4));
			Vector gaps = DatabaseSession.getInstance().query(source, ranges, selection, 0, new FilterCondition(source.getAuxiliaryField()), SortOrder.ASCENDING);
			Vector holes = new Vector();
			for (Vector i : (Vector<Vector>)gaps) {
				holes.add((NumericValue)i.firstElement());
			}
			// collect the unused codes lying between the used ones
			Vector numbers = new Vector();
			if (holes.size() > 0) {
				long current = 0;
				// With an empty lower bound the walk starts at 0, so codes from 1 up to the first
				// used code are also reported.
				if (!from.isEmpty()) current = from.readNumber().getInteger().intValue();
				for (int j = 0; j < holes.size(); j++) {
					long n = ((NumericValue)holes.elementAt(j)).getNumber();
					// The walk only moves upward, so it relies on the rows being sorted ascending.
					// Every value strictly between the previous used code and the next one is
					// collected. Example: start 3 with used codes 3, 4, 7 gives 5 and 6.
					while (current != n) {
						current++;
						if (current < n) numbers.add(new NumericValue(current));
					}
				}
			}
			// This local shadows the table field for the rest of the block.
			FilteredItemSource source = new FilteredItemSource(this, "", Messages.get("huecos"), numbers);
			if (numbers.size() > 0) {
				ReferenceValue ref = AccountSearch.find(source);
				if (ref != null) loadRecord(ref.getRange());
			}
		}
	}

	public void showRelated() {
		Vector filterNodes = table.getFilterRows();
		if (source instanceof BaseTable) filterNodes.addAll(controller.getExtra());
		MenuActions.showRelatedListing(source, filterNodes);
	}

	public void editSelected() {
		Vector sources = new Vector();
		sources.add(source);
		if (mode == 1) {
			Vector keys = new Vector();
			keys.add((LongValue)selection.elementAt(0));
			// In mode 1 only the loaded record is processed, in mode 3 the current page is
			// processed, and other modes do nothing.
			RecordProcessor.processInBackground(sources, keys, event -> refresh());
		} else if (mode == 3) {
			RecordProcessor.processInBackground(sources, selection2.getPageKeys(), event -> refresh());
		}
	}

	public void batchEdit() {
		if (mode == 3) {
			Vector keys = selection2.getPageKeys();
			// At least two records on the page are required.
			if (keys.size() > 1) {
				// The refresh is posted to the event thread because the callback may arrive from
				// elsewhere.
				RecordMerger.merge(source, keys, table.getDuplicates(), event -> SwingUtilities.invokeLater(() -> refresh()));
			} else {
				Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
			}
		} else {
			Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
		}
	}

	public void batchCopy() {
		if (mode == 3) {
			Vector keys = selection2.getPageKeys();
			if (keys.size() > 1) {
				AccountCodeChanger.changeAccountCodes(source, keys, event -> SwingUtilities.invokeLater(() -> refresh()));
			} else {
				Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
			}
		} else {
			Dialogs.showMessage(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
		}
	}

	public void changeCode2() {
		// Access levels below 4 may not change codes.
		if (source.getAccessLevel() < 4) {
			SpeechUtil.playSound("mal.wav");
			Dialogs.showMessage(Messages.get("sinPrivilegios"), 4308);
			return;
		}
		// Element 0 of the selection is the record key and element 1 is its current code.
		NumericValue V = (NumericValue)selection.elementAt(1);
		LabeledFieldPanel code = new LabeledFieldPanel(new FilterCondition(source.getAuxiliaryField()));
		Vector p = new Vector();
		p.add(new Vector());
		((Vector)p.lastElement()).add(code);
		ResultGridPanel dd = new ResultGridPanel(p);
		// The dialog keeps reappearing until a unique code is saved or the user declines.
		while(Dialogs.confirmMessageIn(dd, Messages.format("cambiar1", new String[] {Messages.get("codigo")})) == 0) {
			NumericValue newValue = (NumericValue)((BaseField)code.getControls().firstElement()).getValue();
			// A numeric code of zero is refused unless the value is text.
			if (newValue.isText || newValue.getNumber() != 0) {
				Vector filter = new Vector();
				filter.add(new FilterNode(new FilterCondition(source.getAuxiliaryField()), newValue));
				if (source instanceof BaseTable) filter.addAll(controller.getExtra());
				// The uniqueness check uses the same extra filters as the chooser whenever the
				// source is a BaseTable.
				if (DatabaseSession.getInstance().search(source, filter).size() > 0) {
					Dialogs.alert(Messages.format("elCodigoDe1YaEstaEnUsoEscogeUnoDiferente", new String[] {source.getNameByLevel(1)}));
				} else {
					Vector f = new Vector();
					f.add(source.getAuxiliaryField());
					Vector values = new Vector();
					values.add(newValue);
					DatabaseSession.getInstance().update(source, getHeader(), f, values);
					SpeechUtil.playSound("ok.wav");
					// The counter is adjusted with whichever of the old and new codes is larger,
					// and the flag is true only when the new code is the larger one.
					if (V.getNumber() < newValue.getNumber()) adjustCounter(newValue, controller != null ? controller.getSelectedRecord().getValue() : null, true);
					else adjustCounter(V, controller != null ? controller.getSelectedRecord().getValue() : null, false);
					refresh();
					break;
				}
			} else {
				SpeechUtil.playSound("mal.wav");
			}
		}
	}

	public void printRecord() {
		MenuActions.print(source);
	}

	protected void loadRecord(Vector record) {
		if (record == null) {
			cancel2();
		} else {
			if (mode == 3) {
				lastRecord = null;
				setEditMode(false);
			}
			// Each bound tab is enabled according to whether its binding accepts the record key.
			for (int i = 0; i < bindings.size(); i++) {
				panel.setTabEnabled(((TicketLinesBase)bindings.elementAt(i)).selectedIndex, ((TicketLinesBase)bindings.elementAt(i)).canMove((LongValue)record.elementAt(0)));
			}
			// The record holds its key at index 0, and field i-1 takes element i, so actions must
			// stay in record column order.
			for (int i = 1; i < record.size(); i++) {
				((BaseField)actions.elementAt(i - 1)).setValue2((Value)record.elementAt(i));
			}
			// tabs that hold data or pending changes get marked
			Vector dirty = new Vector();
			// A tab is marked when any field on any of its lines holds a value.
			for (ResultHolder j : (Vector<ResultHolder>)entries) {
				boolean empty = true;
				for (Vector k : (Vector<Vector>)j.lines) {
					for (BasePanel b : (Vector<BasePanel>)k) {
						for (BaseField f : (Vector<BaseField>)b.getControls()) {
							if (f.getValue().isNotEmpty()) {
								empty = false;
								break;
							}
						}
					}
				}
				if (!empty) dirty.add(j.index);
			}
			for (TicketLinesBase v : (Vector<TicketLinesBase>)bindings) {
				if (v instanceof CellEditor && ((CellEditor)v).hasPendingChanges() || v instanceof ConversationPanel && ((ConversationPanel)v).hasDirty()) dirty.add(v.selectedIndex);
			}
			panel.tabs.markDirty(dirty);
			// labels, extraData and buttons are parallel and indexed together.
			for (int i = 0; i < labels.size(); i++) {
				((FilterPanel)labels.elementAt(i)).loadRows((Vector)extraData.elementAt(i));
				// The filter rows are copied, so adding the key does not change the panel's own
				// list.
				Vector filterNodes = new Vector(((FilterPanel)labels.elementAt(i)).getFilterRows());
				filterNodes.add(new FilterNode(new FilterCondition(source.getKeyField()), (Value)record.elementAt(0)));
				Vector results = DatabaseSession.getInstance().search(source, filterNodes);
				((ColorChooserField)buttons.elementAt(i)).setActive(results.size() > 0);
			}
			mode = 1;
			// The second field is reset after all the values have been loaded.
			if (actions.size() > 1) ((BaseField)actions.elementAt(1)).reset();
			for (int i = 0; i < actions.size(); i++) {
				Field associatedField = ((BaseField)actions.elementAt(i)).getContext().name;
				if (associatedField instanceof ListField && ((ListField)associatedField).getKind() == 1) {
					if (actions.elementAt(i) instanceof CodeSearchPanel) {
						Vector f = new Vector();
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), (Value)record.elementAt(0)));
						((CodeSearchPanel)actions.elementAt(i)).applyFilter(f);
					} else if (actions.elementAt(i) instanceof RecordSearchPanel) {
						Vector f = new Vector();
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), (Value)record.elementAt(0)));
						((RecordSearchPanel)actions.elementAt(i)).addCriteria(f);
					}
				}
			}
			selection = record;
			refreshState();
		}
		// This runs for a null record as well, so the deleted state is always cleared.
		deleted = false;
		panel.setDeleted(false);
		for (int i = 0; i < buttons.size(); i++) {
			// The first enabled button with a non-blank hint wins. Its hue and brightness are kept
			// and its saturation is forced to 1.0.
			if (((ColorChooserField)buttons.elementAt(i)).isEnabled() && !((String)hints.elementAt(i)).trim().isEmpty()) {
				Color col = ((ColorChooserField)buttons.elementAt(i)).getColor();
				float[] hsb = new float[3];
				Color.RGBtoHSB(col.getRed(), col.getGreen(), col.getBlue(), hsb);
				panel.setHighlight(Color.getHSBColor(hsb[0], 1.0f, hsb[2]));
				panel.setMessage(((String)hints.elementAt(i)).trim());
				break;
			}
		}
	}

	public void setEditMode(boolean newMode) {
		applyEditMode(newMode, true);
	}

	public void applyEditMode(boolean newMode, boolean editing) {
		if (controller != null) {
			controller.setBusy(newMode);
		}
		activeFilters = new Vector();
		activeFilters.addAll(table.getFilterRows());
		if (controller != null) {
			activeFilters.addAll(controller.getExtra());
		}
		activeFilters.addAll(extraSequence.getSelection());
		if (newMode) {
			// Declining to discard changes returns here, but the busy flag and activeFilters have
			// already been updated.
			if ((mode == 1 || mode == 2) && !confirmDiscardChanges()) return;
			// The loaded record's key is remembered so that leaving table view can reopen it.
			if (mode == 1) lastRecord = (LongValue)selection.elementAt(0);
			if (mode == 0) lastRecord = null;
			mode = 3;
			selection = null;
			panel.setCompact(newMode);
			selection2.loadRecords(activeFilters);
			deleted = false;
			panel.setDeleted(false);
		} else {
			// The remembered record is reopened only when editing is true. Otherwise the form is
			// simply cleared.
			if (lastRecord != null && editing) {
				mode = 0;
				cancel2();
				panel.setCompact(newMode);
				openRecord(lastRecord);
			} else {
				mode = 0;
				cancel2();
				panel.setCompact(newMode);
			}
		}
		refreshState();
	}

	public void relinkRecords() {
		// Nothing is reset if cancel2 reports that the current edit could not be dropped.
		if (cancel2()) {
			Vector dd = table.getFilterRows();
			Vector keys = new Vector();
			Vector values = new Vector();
			collectEntries(keys, values, dd);
			for (int i = 1; i < actions.size(); i++) {
				if (((BaseField)actions.elementAt(i)).getContext().name.isVisible() && ((BaseField)actions.elementAt(i)).getContext().name instanceof ListField) {
					int ix = keys.indexOf(((BaseField)actions.elementAt(i)).getContext());
					if (ix > -1) {
						try {
							// The parse only tests whether the filter value is numeric. If it is
							// not, the field falls back to restoreValue.
							long val = Long.parseLong(((Value)values.elementAt(ix)).asText());
						} catch (Exception ex) {
							((BaseField)actions.elementAt(i)).restoreValue();
						}
					} else {
						((BaseField)actions.elementAt(i)).restoreValue();
					}
				} else {
					((BaseField)actions.elementAt(i)).restoreValue();
				}
				// The second field is reset right after its restore.
				if (i == 1) ((BaseField)actions.elementAt(i)).reset();
			}
			// A second pass fills visible list fields from numeric filter values, after the first
			// pass has restored all the others.
			for (int i = 1; i < actions.size(); i++) {
				if (((BaseField)actions.elementAt(i)).getContext().name.isVisible() && ((BaseField)actions.elementAt(i)).getContext().name instanceof ListField) {
					int ix = keys.indexOf(((BaseField)actions.elementAt(i)).getContext());
					if (ix > -1) {
						try {
							long val = Long.parseLong(((Value)values.elementAt(ix)).asText());
							((BaseField)actions.elementAt(i)).setValue2(new NumericValue(val));
						} catch (Exception ex) {
						}
					}
				}
			}
			((EditableCell)actions.firstElement()).showPlaceholder();
			// Mode 2 is set only after the fields are prepared. Mode 1 is a loaded record, and
			// mode 3 is the table view.
			mode = 2;
			for (int i = 0; i < actions.size(); i++) {
				Field associatedField = ((BaseField)actions.elementAt(i)).getContext().name;
				if (associatedField instanceof ListField && ((ListField)associatedField).getKind() == 1) {
					if (actions.elementAt(i) instanceof CodeSearchPanel) {
						Vector f = new Vector();
						// Kind-1 linked lists are filtered on key -1, because a new record has no
						// key yet.
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), new LongValue(-1)));
						((CodeSearchPanel)actions.elementAt(i)).applyFilter(f);
					} else if (actions.elementAt(i) instanceof RecordSearchPanel) {
						Vector f = new Vector();
						f.add(new FilterNode(new FilterCondition(((BaseTable)((ListField)associatedField).getSource()).getTablaColumn()), new LongValue(-1)));
						((RecordSearchPanel)actions.elementAt(i)).addCriteria(f);
					}
				}
			}
		}
	}
}
