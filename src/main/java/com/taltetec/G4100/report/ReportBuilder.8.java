package com.taltetec.G4100.report;

import com.taltetec.G4100.aggregate.Aggregate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.element.BarcodeElement;
import com.taltetec.G4100.element.ComputedElement;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.PrintDocument;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.Condition;
import com.taltetec.G4100.query.QueryColumn;
import com.taltetec.G4100.report.data.DataAccess;
import com.taltetec.G4100.ui.panels.CellPainter;
import java.util.Comparator;
import java.util.Vector;

public class ReportBuilder
{
	/**
	 * Builds one printed document for the record recordKey. Header values come from mainForm and
	 * detail rows from detailForm. Context values, aggregates and formulas are gathered as well,
	 * and everything is handed to the painter with the caller's page number and document.
	 */
	private static PrintDocument buildDocument(DataAccess dataAccess, PrintLayout layout, LongValue recordKey, String title,
			Vector linkedKeys, int pageNumber, PrintDocument document, Vector extraRows)
	{
		CellPainter painter = new CellPainter(layout);
		Vector headerValues = new Vector<>();
		Vector detailRows = new Vector<>();
		Vector contextValues = new Vector<>();
		Vector aggregates = new Vector<>();
		Vector formulas = new Vector<>();

		if (layout.mainForm != null)
		{
			Vector columns = new Vector<>();
			int titleOffset = 0;

			if (layout.titleColumn != null)
			{
				// The title column goes first so that values.firstElement() is the title.
				// titleOffset then makes the report header's slice start after it.
				columns.add(layout.titleColumn);
				titleOffset++;
			}

			// Sections are collected in a fixed order: report header, page header, page footer,
			// report footer, summary. Each start offset records where that section's values begin
			// in the single values vector. The collectCells passes and the appendRow calls below
			// must use the same order.
			collectColumns(columns, layout.reportHeader.elements, layout.version);
			int pageHeaderStart = columns.size();
			collectColumns(columns, layout.pageHeader.elements, layout.version);
			int pageFooterStart = columns.size();
			collectColumns(columns, layout.pageFooter.elements, layout.version);
			int reportFooterStart = columns.size();
			collectColumns(columns, layout.reportFooter.elements, layout.version);
			int summaryStart = columns.size();
			collectColumns(columns, layout.summary.elements, layout.version);

			Vector values = new Vector<>();

			// Without any columns the read is skipped and values stays empty.
			if (columns.size() > 0)
			{
				values = dataAccess.readValues(layout.mainForm, columns, recordKey);

				// Masked text fields print one asterisk per character.
				for (int index = 0; index < columns.size(); index++)
				{
					// Display mode 4 replaces the value with one asterisk per character, so "abc"
					// prints as "***" and the length stays visible.
					if (((QueryColumn) columns.elementAt(index)).source instanceof TextField
							&& ((TextField) ((QueryColumn) columns.elementAt(index)).source).getDisplayMode() == 4)
					{
						StringBuilder builder = new StringBuilder();

						for (int character = 0; character < ((Value) values.elementAt(index)).getText().length(); character++)
							builder.append("*");

						values.setElementAt(new TextValue(builder.toString()), index);
					}
				}
			}

			// titleColumn being set guarantees columns was non-empty, so values was read and holds
			// the title first.
			if (layout.titleColumn != null)
				headerValues.add((Value) values.firstElement());

			Vector cells = new Vector<>();

			collectCells(dataAccess, cells, layout.reportHeader.elements, layout.mainForm, recordKey);
			int pageHeaderCells = cells.size();
			collectCells(dataAccess, cells, layout.pageHeader.elements, layout.mainForm, recordKey);
			int pageFooterCells = cells.size();
			collectCells(dataAccess, cells, layout.pageFooter.elements, layout.mainForm, recordKey);
			int reportFooterCells = cells.size();
			collectCells(dataAccess, cells, layout.reportFooter.elements, layout.mainForm, recordKey);
			int summaryCells = cells.size();
			collectCells(dataAccess, cells, layout.summary.elements, layout.mainForm, recordKey);

			// Each call pairs a section's start offset in values with its start offset in cells.
			// The report header starts after the title in values but at 0 in cells.
			appendRow(dataAccess, headerValues, values, titleOffset, cells, 0, layout.reportHeader.elements, layout.version, 1, 1);
			appendRow(dataAccess, headerValues, values, pageHeaderStart, cells, pageHeaderCells, layout.pageHeader.elements, layout.version, 1, 1);
			appendRow(dataAccess, headerValues, values, pageFooterStart, cells, pageFooterCells, layout.pageFooter.elements, layout.version, 1, 1);
			appendRow(dataAccess, headerValues, values, reportFooterStart, cells, reportFooterCells, layout.reportFooter.elements, layout.version, 1, 1);
			appendRow(dataAccess, headerValues, values, summaryStart, cells, summaryCells, layout.summary.elements, layout.version, 1, 1);
		}

		if (layout.detailForm != null)
		{
			int ordered = 0;

			// Ordering applies only when the order field's owner is the same field the detail rows
			// are linked by.
			if (layout.detailForm.getOrderField() != null && layout.detailForm.getOrderOwner().equals(layout.linkField))
				ordered = 1;

			// Each detail row is laid out as optional order value, optional copies, key, then the
			// detail element columns. The row loop strips the leading columns in exactly this
			// order, so the two must change together.
			Vector columns = new Vector<>();

			if (ordered != 0)
				columns.add(new QueryColumn(layout.detailForm.getOrderField()));

			if (layout.copiesColumn != null)
				columns.add(layout.copiesColumn);

			columns.add(new QueryColumn(layout.detailForm.getKeyField()));
			collectColumns(columns, layout.detail.elements, layout.version);

			Vector filters = new Vector<>();

			// Detail rows are those whose link field equals recordKey. linkedKeys, when given,
			// further limits them to those keys.
			filters.add(new Condition(new QueryColumn(layout.linkField), recordKey));

			if (linkedKeys != null)
			{
				filters.add(new Condition(new QueryColumn(layout.detailForm.getKeyField()),
						linkedKeys));
			}

			Vector rows = new Vector<>();

			if (columns.size() > 0)
			{
				rows = dataAccess.readRows(layout.detailForm, columns, filters);

				// Masked text fields print one asterisk per character.
				for (int index = 0; index < columns.size(); index++)
				{
					if (((QueryColumn) columns.elementAt(index)).source instanceof TextField
							&& ((TextField) ((QueryColumn) columns.elementAt(index)).source).getDisplayMode() == 4)
					{
						for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
						{
							StringBuilder builder = new StringBuilder();

							for (int character = 0; character < ((Value) ((Vector) rows.elementAt(rowIndex))
									.elementAt(index)).getText().length(); character++)
								builder.append("*");

							((Vector) rows.elementAt(rowIndex))
									.setElementAt(new TextValue(builder.toString()), index);
						}
					}
				}
			}

			if (ordered != 0)
				rows.sort(Comparator.comparing(row -> (Comparable) ((Vector) row).get(0)));

			Vector rowCells = new Vector<>();
			int rowNumber = 1;

			for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
			{
				int copies = 1;

				if (ordered != 0)
					((Vector) rows.elementAt(rowIndex)).removeElementAt(0);

				if (layout.copiesColumn != null)
				{
					try
					{
						// The copies value is parsed as a double and truncated, so "2.7" gives 2
						// copies. If parsing fails, copies stays 1. A value of 0 or below prints
						// no line for the row.
						copies = (int) Double.parseDouble(((Value) ((Vector) rows.elementAt(rowIndex))
								.elementAt(0)).getText());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Counts above 1000 fall back to a single copy.
					if (copies > 1000)
						copies = 1;

					((Vector) rows.elementAt(rowIndex)).removeElementAt(0);
				}

				// rowCells runs parallel to rows, one cell vector per source row. All copies of a
				// row share it.
				rowCells.add(new Vector());
				// The key is read as a LongValue for the cells lookup and then removed. Detail
				// element values then start at index 0, the offset appendRow is given.
				collectCells(dataAccess, (Vector) rowCells.lastElement(), layout.detail.elements, layout.detailForm,
						(LongValue) ((Vector) rows.elementAt(rowIndex)).elementAt(0));
				((Vector) rows.elementAt(rowIndex)).removeElementAt(0);

				for (int copy = 0; copy < copies; copy++)
				{
					detailRows.add(new Vector());
					// copy + 1 is the 1-based copy number. rowNumber counts every printed line
					// across copies, so rows with 2 and 3 copies are numbered 1 to 5.
					appendRow(dataAccess, (Vector) detailRows.lastElement(), (Vector) rows.elementAt(rowIndex), 0,
							(Vector) rowCells.elementAt(rowIndex), 0, layout.detail.elements, layout.version, copy + 1, rowNumber++);
				}
			}

			// Walk the detail elements in column order; cumulative fields get their column accumulated.
			int columnIndex = 0;

			for (int position = 0; position < layout.detail.elements.size(); position++)
			{
				if (layout.detail.elements.elementAt(position) instanceof LabelElement)
				{
					if (((LabelElement) layout.detail.elements.elementAt(position)).source != null)
						columnIndex++;
				}
				else if (layout.detail.elements.elementAt(position) instanceof FieldElement)
				{
					if (((FieldElement) layout.detail.elements.elementAt(position)).content != null)
					{
						// Accumulation runs on detailRows after copies were expanded, so every
						// copy counts toward the column.
						if (((FieldElement) layout.detail.elements.elementAt(position)).cumulative)
							accumulateColumn(detailRows, columnIndex);

						columnIndex++;
					}
				}
				else if (layout.detail.elements.elementAt(position) instanceof ComputedElement)
				{
					if (((ComputedElement) layout.detail.elements.elementAt(position)).type >= 100)
						columnIndex++;
				}
				else if (layout.detail.elements.elementAt(position) instanceof BarcodeElement)
				{
					if (((BarcodeElement) layout.detail.elements.elementAt(position)).decimals != 1)
					{
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).source != null)
							columnIndex++;
					}
					else
					{
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).source != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).maxValue != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).prefix != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).suffix != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).condition != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).minValue != null)
							columnIndex++;
					}
				}
			}
		}

		// Computed elements of type 0 with a column are read in one query against the context
		// record, in section order.
		Vector fixedColumns = new Vector<>();

		for (int position = 0; position < layout.reportHeader.elements.size(); position++)
		{
			if (layout.reportHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).column != null)
				fixedColumns.add(((ComputedElement) layout.reportHeader.elements.elementAt(position)).column);
		}

		for (int position = 0; position < layout.pageHeader.elements.size(); position++)
		{
			if (layout.pageHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).column != null)
				fixedColumns.add(((ComputedElement) layout.pageHeader.elements.elementAt(position)).column);
		}

		for (int position = 0; position < layout.detail.elements.size(); position++)
		{
			if (layout.detail.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.detail.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.detail.elements.elementAt(position)).column != null)
				fixedColumns.add(((ComputedElement) layout.detail.elements.elementAt(position)).column);
		}

		for (int position = 0; position < layout.pageFooter.elements.size(); position++)
		{
			if (layout.pageFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).column != null)
				fixedColumns.add(((ComputedElement) layout.pageFooter.elements.elementAt(position)).column);
		}

		for (int position = 0; position < layout.reportFooter.elements.size(); position++)
		{
			if (layout.reportFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).column != null)
				fixedColumns.add(((ComputedElement) layout.reportFooter.elements.elementAt(position)).column);
		}

		for (int position = 0; position < layout.summary.elements.size(); position++)
		{
			if (layout.summary.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.summary.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.summary.elements.elementAt(position)).column != null)
				fixedColumns.add(((ComputedElement) layout.summary.elements.elementAt(position)).column);
		}

		// With no such elements, contextValues stays empty and no read is made.
		if (fixedColumns.size() > 0)
			contextValues = dataAccess.readValues(dataAccess.forms.getForm(86), fixedColumns, dataAccess.context.getKey());

		if (layout.detailForm != null)
		{
			// Each type 9 computed element with a column becomes one Aggregate over the detail
			// form. Aggregates are only built when there is a detail form.
			Vector aggregateList = new Vector<>();

			for (int position = 0; position < layout.reportHeader.elements.size(); position++)
			{
				if (layout.reportHeader.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).column != null)
				{
					aggregateList.add(new Aggregate(4));
					((Aggregate) aggregateList.lastElement()).column = ((ComputedElement) layout.reportHeader.elements.elementAt(position)).column;
				}
			}

			for (int position = 0; position < layout.pageHeader.elements.size(); position++)
			{
				if (layout.pageHeader.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).column != null)
				{
					aggregateList.add(new Aggregate(4));
					((Aggregate) aggregateList.lastElement()).column = ((ComputedElement) layout.pageHeader.elements.elementAt(position)).column;
				}
			}

			for (int position = 0; position < layout.detail.elements.size(); position++)
			{
				if (layout.detail.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.detail.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.detail.elements.elementAt(position)).column != null)
				{
					aggregateList.add(new Aggregate(4));
					((Aggregate) aggregateList.lastElement()).column = ((ComputedElement) layout.detail.elements.elementAt(position)).column;
				}
			}

			for (int position = 0; position < layout.pageFooter.elements.size(); position++)
			{
				if (layout.pageFooter.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).column != null)
				{
					aggregateList.add(new Aggregate(4));
					((Aggregate) aggregateList.lastElement()).column = ((ComputedElement) layout.pageFooter.elements.elementAt(position)).column;
				}
			}

			for (int position = 0; position < layout.reportFooter.elements.size(); position++)
			{
				if (layout.reportFooter.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).column != null)
				{
					aggregateList.add(new Aggregate(4));
					((Aggregate) aggregateList.lastElement()).column = ((ComputedElement) layout.reportFooter.elements.elementAt(position)).column;
				}
			}

			for (int position = 0; position < layout.summary.elements.size(); position++)
			{
				if (layout.summary.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.summary.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.summary.elements.elementAt(position)).column != null)
				{
					aggregateList.add(new Aggregate(4));
					((Aggregate) aggregateList.lastElement()).column = ((ComputedElement) layout.summary.elements.elementAt(position)).column;
				}
			}

			if (!aggregateList.isEmpty())
			{
				Vector filters = new Vector<>();

				// These filters match the detail query, so aggregates cover the same rows that are
				// printed.
				filters.add(new Condition(new QueryColumn(layout.linkField), recordKey));

				if (linkedKeys != null)
				{
					filters.add(new Condition(new QueryColumn(layout.detailForm.getKeyField()),
							linkedKeys));
				}

				Vector groupColumns = new Vector<>();

				// An empty group list is passed.
				aggregates = dataAccess.readAggregates(aggregateList, layout.detailForm, groupColumns, filters, false);
			}
		}

		new Vector<>().add(new QueryColumn(dataAccess.forms.getForm(270).getField(2)));

		// Type 6 formulas are evaluated in the same section order used elsewhere. The painter
		// receives them as one list in that order.
		for (int position = 0; position < layout.reportHeader.elements.size(); position++)
		{
			if (layout.reportHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).type == 6)
				formulas.add(evaluate(dataAccess, ((ComputedElement) layout.reportHeader.elements.elementAt(position)).value, layout.version));
		}

		for (int position = 0; position < layout.pageHeader.elements.size(); position++)
		{
			if (layout.pageHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).type == 6)
				formulas.add(evaluate(dataAccess, ((ComputedElement) layout.pageHeader.elements.elementAt(position)).value, layout.version));
		}

		for (int position = 0; position < layout.detail.elements.size(); position++)
		{
			if (layout.detail.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.detail.elements.elementAt(position)).type == 6)
				formulas.add(evaluate(dataAccess, ((ComputedElement) layout.detail.elements.elementAt(position)).value, layout.version));
		}

		for (int position = 0; position < layout.pageFooter.elements.size(); position++)
		{
			if (layout.pageFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).type == 6)
				formulas.add(evaluate(dataAccess, ((ComputedElement) layout.pageFooter.elements.elementAt(position)).value, layout.version));
		}

		for (int position = 0; position < layout.reportFooter.elements.size(); position++)
		{
			if (layout.reportFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).type == 6)
				formulas.add(evaluate(dataAccess, ((ComputedElement) layout.reportFooter.elements.elementAt(position)).value, layout.version));
		}

		for (int position = 0; position < layout.summary.elements.size(); position++)
		{
			if (layout.summary.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.summary.elements.elementAt(position)).type == 6)
				formulas.add(evaluate(dataAccess, ((ComputedElement) layout.summary.elements.elementAt(position)).value, layout.version));
		}

		return(painter.render(headerValues, detailRows, contextValues, formulas, extraRows, aggregates, 0, title, pageNumber, document));
	}
}
