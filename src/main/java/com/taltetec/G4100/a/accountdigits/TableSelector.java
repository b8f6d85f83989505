/*
 * Checks table data with a progress dialog, on a background thread. Tables come either from a
 * checkbox grid of expanded tables or, when a completion callback is given, from all expanded
 * tables with no prompt. processInBackground sizes the dialog and starts a thread that runs
 * processItems, closes the dialog and then fires the callback. processItems either pages through
 * each table's rows in sorted batches of 1000 or works on a caller-supplied id list, running 100
 * refresh passes per batch and stopping once the dialog reports cancellation.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

public class TableSelector {

	// Pantalla de comprobación con checkboxes

	public static void showSelector() {
		// Passing null selects the interactive checkbox path.
		showSelector(null);
	}

	public static void showSelector(
			final ActionListener endAction) {

		// A null callback means the user picks tables; a non-null callback skips the dialog and
		// checks every expanded table.
		if (endAction == null) {
			final WatermarkedPanel selectorPanel = new WatermarkedPanel();

			selectorPanel.setBorder2(new StyledTitledBorder(
					Messages.get("tablas")));
			selectorPanel.setLayout2(new GridBagLayout());

			final Vector<CheckBoxPanel> boxes = new Vector<CheckBoxPanel>();

			int count = 0;

			for (int index = 0; index < DatabaseSession.getInstance().sessionHelper.getTables()
					.size(); index++) {

				final Section table = (Section) DatabaseSession.getInstance().sessionHelper
						.getTables().elementAt(index);

				if (table != null && table.isExpanded()) {

					final CheckBoxPanel panel = new CheckBoxPanel(table
							.getTableName());

					// Boxes fill a five-column grid row by row; both the column and the row use
					// the value of count before the increment, so count 6 lands at column 1, row
					// 1.
					selectorPanel.addChild(
							panel,
							new GridBagConstraints(count % 5, count++ / 5, 1, 1,
									0.0d, 0.0d, GridBagConstraints.WEST,
									GridBagConstraints.NONE,
									ThemeManager.smallInsets, 0, 0));

					// The tag keeps the Section so checked boxes can be mapped back to tables
					// after the dialog closes.
					panel.tag = table;

					boxes.add(panel);
				}
			}

			final WatermarkedPanel panel = new WatermarkedPanel();

			panel.setLayout2(new BorderLayout());

			panel.addChild(selectorPanel, BorderLayout.CENTER);

			if (Dialogs.confirmPanel(panel, Messages.get("comprobarDatos")) == JOptionPane.OK_OPTION) {

				final Vector<Section> tables = new Vector<Section>();

				for (CheckBoxPanel box : boxes) {
					if (box.isChecked())
						tables.add((Section) box.tag);
				}

				// Null ids makes processItems scan whole tables rather than a given id list; no
				// callback is passed.
				process(tables, null);
			}
		}
		else {

			final Vector<Section> tables = new Vector<Section>();

			for (int index = 0; index < DatabaseSession.getInstance().sessionHelper.getTables()
					.size(); index++) {

				final Section table = (Section) DatabaseSession.getInstance().sessionHelper
						.getTables().elementAt(index);

				if (table != null && table.isExpanded()) {
					tables.add(table);
				}
			}

			processInBackground(tables, null, endAction);
		}
	}

	public static void process(Vector<Section> tables, Vector<Object> ids) {
		processInBackground(tables, ids, null);
	}

	public static void processInBackground(final Vector<Section> tables, final Vector<Object> ids,
			final ActionListener endAction) {

		final ProgressDialog dialog = new ProgressDialog(
				Messages.get("comprobandoDatos"), true, true);

		int count = 0;

		// Only expanded tables are counted, matching the tables processItems will actually work
		// on.
		for (Section table : tables) {
			if (table.isExpanded()) {
				++count;
			}
		}

		dialog.setProgress(count);

		// Showing, processing, closing and the callback run in this order on a new thread; the
		// callback still fires after a cancelled run, with a null event.
		new Thread(() -> {

								dialog.showDialog();

								TableSelector.processItems(dialog, tables, ids);

								dialog.close();

								if (endAction != null) {
									endAction.actionPerformed(null);
								}
							}).start();
	}

	public static void processItems(final ProgressDialog dialog,
			final Vector<Section> tables, final Vector<Object> ids) {

		for (int index = 0; index < tables.size(); index++) {

			if (tables.elementAt(index).isExpanded()) {

				dialog.setMessage(tables.elementAt(index).getTableName());

				if (ids == null) {

					// An empty filter list counts every row of the table.
					final long count = DatabaseSession.getInstance().countFor(
							tables.elementAt(index), new Vector<FilterNode>());

					// The advance amount is the row count times the section's getCount value.
					dialog.advance((int) count
							* tables.get(index).getCount());

					// next carries the last id of the previous batch into the next query's filter,
					// starting at 0.
					LongValue next = new LongValue(0L);

					// Recorre la tabla en bloques de 1000 registros ordenados
					for (int offset = 0; offset < count; offset += 1000) {

						final Vector<FilterNode> filters = new Vector<FilterNode>();

						filters.add(new FilterNode(new FilterCondition(
								tables.elementAt(index).getHelper()), next,
								8));

						final Vector<Object> tableIds = DatabaseSession
								.getInstance().querySortedAt(
										tables.elementAt(index), filters, 1000,
										new FilterCondition(tables.get(index)
												.getHelper()),
										SortOrder.ASCENDING);

						// An empty batch ends this table even if fewer than count rows were seen.
						if (!tableIds.isEmpty()) {

							// Cancellation is checked after each of the 100 passes, so a cancel
							// takes effect mid-batch.
							for (int pass = 0; pass < 100; pass++) {
								tables.elementAt(index).refreshWith(
										DatabaseSession.getInstance(),
										tableIds, pass, 4, null, dialog);
								if (dialog.isCancelled()) {
									return;
								}
							}

							// The cast requires the returned ids to be LongValue instances.
							next = (LongValue) tableIds.lastElement();

						} else {
							break;
						}
						if (dialog.isCancelled()) {
							return;
						}
					}
				} else {
					// In the id-list path, cancellation is only checked after all 100 passes
					// finish.
					dialog.advance((int) (long) ids
							.size()
							* tables.get(index).getCount());

					for (int i = 0; i < 100; i++) {
						tables.elementAt(index).refreshWith(
								DatabaseSession.getInstance(), ids, i, 4,
								null, dialog);
					}

					dialog.advance(0);
					dialog.reset();

					if (dialog.isCancelled()) {
						return;
					}
				}

				// Progress is reset after each table, and a cancel here skips all remaining
				// tables.
				dialog.advance(0);
				dialog.reset();

				if (dialog.isCancelled()) {
					return;
				}
			}
		}
	}
}
