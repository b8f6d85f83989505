/*
 * Finds resources matching a filter and shows one rental record per resource in a sortable table,
 * narrowed by a yes/no choice in entryModel. refresh() fetches the keys of resources that match
 * queryBuilder's current filter and works through them in batches of up to 1000. For each batch it
 * reads the rental records, sorted in descending order, and keeps the first row it sees for each
 * resource. It then loads the ids it collected into resultTable. resultTable's click handler acts
 * according to the kind of field in the clicked column: it opens a record editor, exports an image
 * to a temporary file, or opens a link.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.OptionPanel;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.ResourceRental;
import com.taltetec.G4100.tables.ResourceTable;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.ChartToolBar;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SortOrder;

public class SearchResultsPanel extends RefreshablePanel {
	
	/**
	 * Edits a filter over ResourceTable; refresh() reads its current filter each time it runs.
	 */
	FilterPanel queryBuilder = new FilterPanel(ResourceTable.getInstance());
	
	/**
	 * The handler's second argument indexes the column list, so it picks the clicked column. Each
	 * branch queries only that column, keyed by the first key of the current page.
	 */
	SortableTable resultTable = new SortableTable(ResourceRental.fromRegistry(), false, (key, row) -> {
		
		this.resultTable.refreshColumns();

		// Works on a copy of the column list taken after the columns are refreshed.
		Vector<FilterCondition> columns = (Vector<FilterCondition>) this.resultTable.getColumns().clone();
		
		Field columnReference = columns.get(row).column;
		
		// An attachment column opens the editor for the record that the returned key points to.
		if (columnReference instanceof ListField && ((ListField)columnReference).getSource() instanceof AttachmentBaseTable) {
			
			Vector<FilterCondition> criteria = new Vector<>();
			criteria.add(columns.get(row));
		
			DatabaseSession session = DatabaseSession.getInstance();
			
			Vector<ReferenceValue> results = session.queryByAgent(ResourceRental.fromRegistry(), criteria, (LongValue) this.resultTable.getCurrentPageKeys().get(0));
			
			MenuActions.showRecordEditorFor((AttachmentBaseTable) ((ListField)columnReference).getSource(), results.get(0).getKey());
		}
		else if (columnReference instanceof ListField && ((ListField)columnReference).getSource() instanceof Images) {
			Vector<FilterCondition> criteria = new Vector<>();
			criteria.add(columns.get(row));

			DatabaseSession session = DatabaseSession.getInstance();
			
			Vector<LabelValue> results = session.queryByAgent(ResourceRental.fromRegistry(), criteria, (LongValue) this.resultTable.getCurrentPageKeys().get(0));
			
			LabelValue image = results.get(0);
			
			File f = FileDialogs.createTempExportable("temp", ".png", image.data);
			
			if (f != null) {
				DeviceUtils.openFile(f);
			}
		}
		else if (columnReference instanceof LookupField && ((LookupField)columnReference).getWidth() == 1) {
			Vector<FilterCondition> criteria = new Vector<>();
			criteria.add(columns.get(row));

			DatabaseSession session = DatabaseSession.getInstance();
			
			Vector<TextValue> results = session.queryByAgent(ResourceRental.fromRegistry(), criteria, (LongValue) this.resultTable.getCurrentPageKeys().get(0));
			
			TextValue link = results.get(0);
			
			if (!link.getText().trim().isEmpty()) {
				DeviceUtils.openUrl(link.getText());
			}
		}
			
	}, false);
	
	WatermarkedPanel mainPanel;
	
	WatermarkedPanel buttonPanel;
	
	OptionPanel entryModel;

	public SearchResultsPanel() {
		super(104);
	
		owner = new ChartToolBar(this);
		
		entryModel = new OptionPanel(Messages.get("entrante"));
		
		buttonPanel = new WatermarkedPanel();
		
		buttonPanel.setLayout2(new FlowLayout(FlowLayout.LEFT));
		
		buttonPanel.setBorder2(new StyledTitledBorder(Messages.get("opciones")));
		
		// Puts only the first label and the first editor of entryModel into the options row.
		buttonPanel.addChild((ComponentPanel) entryModel.getLabels().get(0));
		buttonPanel.addChild((ComponentPanel) entryModel.getComponents().get(0));
		
		WatermarkedPanel headerPanel = new WatermarkedPanel();
		
		headerPanel.setLayout2(new BorderLayout());
		
		headerPanel.addChild(owner, BorderLayout.NORTH);
		headerPanel.addChild(queryBuilder.getFilterView(), BorderLayout.CENTER);
		headerPanel.addChild(buttonPanel, BorderLayout.SOUTH);
		
		mainPanel = new WatermarkedPanel();
		
		mainPanel.setLayout2(new BorderLayout());
		
		mainPanel.addChild(headerPanel, BorderLayout.NORTH);
		mainPanel.addChild(resultTable.getPanel(), BorderLayout.CENTER);
		
		registerF5();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh() {
		
		DatabaseSession session = DatabaseSession.getInstance();
		
		// The loop consumes this list: each resource that gets a rental row is removed, so the
		// loop ends when the list is empty or when a batch returns no rows.
		Vector<LongValue> resources = session.queryUnsorted(ResourceTable.getInstance(), queryBuilder.getCurrentFilter());
	
		Vector<LongValue> none = new Vector<>();
		
		while (!resources.isEmpty()) {
			
			final int batchSize = 1000;
			
			Vector<LongValue> batch = resources;
			
			// For example, with 2500 keys the first pass queries the first partition of 1000.
			// Removing the resources it finds shrinks the list before the next pass.
			if (batch.size() > batchSize) {
				batch = (Vector<LongValue>) DatabaseSession.partition(resources, batchSize).get(0);
			}

			// Column positions matter later: index 0 is the rental id, 1 is the resource reference
			// (field 0) and 2 is the boolean in field 3.
			Vector<FilterCondition> display = new Vector<>();
			
			display.add(new FilterCondition(ResourceRental.fromRegistry().getIdField()));
			display.add(new FilterCondition(ResourceRental.fromRegistry().getField(0)));
			display.add(new FilterCondition(ResourceRental.fromRegistry().getField(3)));
			
			Vector<FilterNode> criteria = new Vector<>();
			
			// Limits the rental rows to those whose field 0 is one of this batch's resources.
			criteria.add(new FilterNode(new FilterCondition(ResourceRental.fromRegistry().getField(0)), batch));
			
			FilterList EXCLUDE_VOIDED_ALBARANES = new FilterList((ListField)ResourceRental.fromRegistry().getField(1), true);
			
			Vector<FilterCondition> sortCriteria = new Vector<>();
			Vector<SortOrder> sortDirections = new Vector<>();
			
			// Each of the first three sort keys carries the same list filter, and all four keys
			// sort in descending order.
			sortCriteria.add(new FilterCondition(AlbaranView.getAlbaran().getField(1), EXCLUDE_VOIDED_ALBARANES));
			sortDirections.add(SortOrder.DESCENDING);

			sortCriteria.add(new FilterCondition(AlbaranView.getAlbaran().getSortField(), EXCLUDE_VOIDED_ALBARANES));
			sortDirections.add(SortOrder.DESCENDING);
			
			sortCriteria.add(new FilterCondition(AlbaranView.getAlbaran().getIdField(), EXCLUDE_VOIDED_ALBARANES));
			sortDirections.add(SortOrder.DESCENDING);
			
			sortCriteria.add(new FilterCondition(ResourceRental.fromRegistry().getField(5)));
			sortDirections.add(SortOrder.DESCENDING);
			
			// The row limit equals the batch size.
			Vector<Vector<Value>> records = session.queryWithLists(ResourceRental.fromRegistry(), display, criteria, batch.size(), sortCriteria, sortDirections, false, false);
			
			if (records.isEmpty()) {
				break;
			}
			
			// Because rows come back sorted, the first row for a resource decides whether it is
			// kept. Later rows for that resource are skipped, and the resource is removed even if
			// the yes/no check then rejects it.
			HashSet<Long> ids = new HashSet<>();

			for (Vector<Value> record : records) {
				
				LongValue reference = (LongValue) record.get(1);
				
				if (!ids.contains(reference.getValue5())) {
					ids.add(reference.getValue5());
					
					resources.remove(reference);
				}
				else {
					continue;
				}
				
				// A null choice keeps every first row. True keeps only rows whose column 2 is
				// true, and false keeps only rows whose column 2 is false.
				BooleanValue state = (BooleanValue) ((BaseField)entryModel.getFields().get(0)).getValue();
				
				if (state == null) {
					// no preference
				}
				else {
					if (state.getBoolean()) {
						if (!((Boolean)record.get(2).getValue()).booleanValue()) {
							continue;
						}
					}
					else {
						if (((Boolean)record.get(2).getValue()).booleanValue()) {
							continue;
						}
					}
				}
				
				LongValue id = (LongValue) record.get(0);
				
				none.add(id);
			}
		}
		
		// The table is loaded by matching rental ids against the ids collected across all batches.
		Vector<FilterNode> criteria = new Vector<>();

		criteria.add(new FilterNode(new FilterCondition(ResourceRental.fromRegistry().getIdField()), none));
		
		resultTable.loadRecords(criteria);
	}

	@Override
	public void setDirty(boolean state) {

	}
	
	@Override
	public void setIndex(int keyIndex) {
		
	}

	@Override
	public void updateState() {
		// The filter editor is shown only when the panel is both unlocked and active, while the
		// options row depends only on the lock.
		queryBuilder.getFilterView().setVisible2(!locked && active);
		
		buttonPanel.setVisible2(!locked);
	}

	@Override
	public WatermarkedPanel getContentPanel() {
		return this.mainPanel;
	}

}
