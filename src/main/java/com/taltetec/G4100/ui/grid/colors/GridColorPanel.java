/*
 * Builds an editor for one owner's color rule: a chosen section, a foreground and background
 * color, and filter rows for that section. The constructor lays out a toolbar, a section selector
 * and the two color pickers, then calls loadData. loadData reads the rule from TableColorTable and
 * the filter rows from ColorFilterTable. saveData writes the rule back, deletes and re-adds the
 * owner's filter rows, appends a change-log entry, reloads ColorGroupRegistry and plays a sound.
 * The selector listener, loadData and saveData share colorSection, whose view is swapped in and
 * out of grid row 2 of panel.
 */
package com.taltetec.G4100.ui.grid.colors;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.ColorFilterTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableColorTable;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.ui.panels.ColorChooserField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.model.ColorGroupRegistry;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.SortOrder;
import javax.swing.SwingConstants;

public class GridColorPanel {
	/**
	 * Key used by every query, delete and write below; it must be set before loadData runs.
	 */
	LongValue owner;
	
	/**
	 * Grid rows: 0 toolbar, 1 section selector, 2 filter view (present only while a section is
	 * chosen), 3 color box.
	 */
	WatermarkedPanel panel = new WatermarkedPanel();
	ChoicePickerField selector;
	/**
	 * Null until a section is selected; its filter view is the component placed at grid row 2.
	 */
	FilterPanel colorSection;
	
	ToolBarPanel toolbar;
	ImageButton reloadButton;
	ImageButton saveButton;
	
	ColorChooserField foregroundPicker;
	ColorChooserField backgroundPicker;
	
	public GridColorPanel(final LongValue owner) {
		panel.setPanelLayout(new GridBagLayout());
		
		toolbar = new ToolBarPanel(SwingConstants.HORIZONTAL);
		reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
		reloadButton.setTooltip(Messages.get("recargar"));
		reloadButton.addClickListener(event -> loadData());
		
		saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
		saveButton.setTooltip(Messages.get("guardar"));
		saveButton.addClickListener(event -> saveData());
		
		toolbar.addChild(reloadButton);
		// The save button is added only at access level 4 or above; reload is always shown.
		if(TableColorTable.getInstance().getAccessLevel() >= 4) {
			toolbar.addChild(saveButton);
		}
		
		selector = new ChoicePickerField(true);
		selector.addListener(event -> {
            Section selected = selector.getSelected();
            // The old filter view is removed first, so row 2 never holds two views; a new section
            // starts with an empty FilterPanel, dropping rows entered for the previous one.
            if(colorSection != null) panel.removeChild(colorSection.getFilterView());
            if(selected != null) {
                colorSection = new FilterPanel(selected);
                panel.addChild(colorSection.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
            }
            // updateUI makes Swing redo the layout after children were added or removed.
            panel.getPanel().updateUI();
		});
		// loadData creates the filter panel only if the stored rule names a section.
		colorSection = null;
		
		foregroundPicker = new ColorChooserField();
		backgroundPicker = new ColorChooserField();
		
		WatermarkedPanel colorPanel = new WatermarkedPanel();
		colorPanel.setPanelBorder(new StyledTitledBorder(Messages.get("colores")));
		colorPanel.setPanelLayout(new GridBagLayout());
		
		colorPanel.addChild(new HelpLabel(Messages.get("frente")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0 ,0));
		colorPanel.addChild(foregroundPicker, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0 ,0));
		colorPanel.addChild(new HelpLabel(Messages.get("fondo")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0 ,0));
		colorPanel.addChild(backgroundPicker, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0 ,0));
		
		panel.addChild(toolbar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
		panel.addChild(selector.getContainer(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
		// The weighty of 1.0 with a NORTH anchor lets the color box take the spare height, keeping
		// the rows above packed at the top.
		panel.addChild(colorPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0 ,0));
		
		this.owner = owner;
		// owner was assigned just before this call because loadData queries by it.
		loadData();
	}
	
	private void loadData() {
		// Removing the current view first keeps a reload from stacking a second filter view at row
		// 2.
		if(colorSection != null) panel.removeChild(colorSection.getFilterView());
		
		Vector filter = new Vector();
		// Fields are requested in the order 3, 5, 4, and the result is read by position: 0 is the
		// section caption, 1 is the foreground, 2 is the background. saveData writes in the same
		// order.
		filter.add(new FilterCondition(TableColorTable.getInstance().getField(3)));
		filter.add(new FilterCondition(TableColorTable.getInstance().getField(5)));
		filter.add(new FilterCondition(TableColorTable.getInstance().getField(4)));
		
		Vector colors = DatabaseSession.getInstance().queryByAgent(TableColorTable.getInstance(), filter, owner);
		
		// An empty caption clears the selection. Otherwise the loop picks the section whose
		// caption is exactly equal; if none matches, the previous selection stays.
		if(((Value)colors.firstElement()).asText().length() == 0) selector.setSelected((Section)null);
		Vector tables = DatabaseSession.getInstance().sessionHelper.getSections();
		for(int i=0; i< tables.size(); i++) {
			Section s = (Section)tables.elementAt(i);
			if(s.getCaption().equals(((Value)colors.firstElement()).asText())) {
				selector.setSelected(s);
				break;
			}
		}
		// The stored int is a packed RGB. new Color(int) ignores the top byte and makes the color
		// opaque, so -65536 (0xFFFF0000) gives opaque red.
		foregroundPicker.setColor(new Color(((IntValue)colors.elementAt(1)).getInteger().intValue()));
		backgroundPicker.setColor(new Color(((IntValue)colors.elementAt(2)).getInteger().intValue()));

		// Filter rows exist only for a selected section, so nothing more is loaded without one.
		if(selector.getSelected() != null) {
			colorSection = new FilterPanel(selector.getSelected());
			panel.addChild(colorSection.getFilterView(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
			Vector sources = new Vector();
			sources.add(new FilterCondition(ColorFilterTable.getInstance().getField(1)));
			sources.add(new FilterCondition(ColorFilterTable.getInstance().getField(2)));
			sources.add(new FilterCondition(ColorFilterTable.getInstance().getField(3)));
			
			Vector testFilter = new Vector();
			testFilter.add(new FilterNode(new FilterCondition(ColorFilterTable.getInstance().getField(0)), owner));
			
			// Rows come back in ascending order of the table's sort field and are shown in that
			// order.
			Vector records = DatabaseSession.getInstance().queryFirstSorted(ColorFilterTable.getInstance(), sources, testFilter, 0, new FilterCondition(ColorFilterTable.getInstance().getSortField()), SortOrder.ASCENDING);
			colorSection.loadRows(records);
		}
		panel.getPanel().updateUI();
	}
	
	@SuppressWarnings("unchecked")
	private void saveData() {
		Vector filter = new Vector();
		Vector columns = new Vector();
		
		// Same field order as loadData, so position 0 is the caption, 1 is the foreground and 2 is
		// the background.
		filter.add(TableColorTable.getInstance().getField(3));
		filter.add(TableColorTable.getInstance().getField(5));
		filter.add(TableColorTable.getInstance().getField(4));
		
		// With no section, an empty caption is stored, which loadData reads back as no selection.
		if(selector.getSelected() == null) columns.add(new TextValue(""));
		else columns.add(new TextValue(selector.getSelected().getCaption()));
		columns.add(new IntValue(foregroundPicker.getColor().getRGB()));
		columns.add(new IntValue(backgroundPicker.getColor().getRGB()));
		
		DatabaseSession.getInstance().updateLinks(TableColorTable.getInstance(), owner, filter, columns);
		
		//borra los filtros de colores anteriores antes de volver a guardarlos
		Vector removeFilters = new Vector();
		// The delete runs even when no section is selected, so clearing the section also drops all
		// of the owner's filter rows.
		removeFilters.add(new FilterNode(new FilterCondition(ColorFilterTable.getInstance().getField(0)), owner));
		DatabaseSession.getInstance().removeRecords(ColorFilterTable.getInstance(), removeFilters);

		if(selector.getSelected() != null) {
			// Each collected row is a Vector whose first three values go to columns 1 to 3, with
			// the owner put in front for column 0; an empty result writes nothing.
			Vector filterColors = colorSection.collectFilterRows();
			Vector stored = new Vector();
			stored.add(ColorFilterTable.getInstance().getField(0));
			stored.add(ColorFilterTable.getInstance().getField(1));
			stored.add(ColorFilterTable.getInstance().getField(2));
			stored.add(ColorFilterTable.getInstance().getField(3));
			
			for(int i=0; i< filterColors.size(); i++) {
				Vector sources = new Vector();
				sources.add(owner);
				sources.add((Value)((Vector)filterColors.elementAt(i)).elementAt(0));
				sources.add((Value)((Vector)filterColors.elementAt(i)).elementAt(1));
				sources.add((Value)((Vector)filterColors.elementAt(i)).elementAt(2));
				DatabaseSession.getInstance().firstRecord(ColorFilterTable.getInstance(), stored, sources, false);
			}
		}
		// A failure while writing the log is printed and swallowed, so the registry reload and the
		// sound still happen after the data writes.
		try {
		    ChangeLog colorLog = new ChangeLog(TableColorTable.getInstance());
		    
			Vector fields = new Vector();
			Vector values = new Vector();
			// The log entry stores the owner in field 0, a fixed editor label in field 3 and the
			// current connection state in field 6.
			fields.add(colorLog.getField(0));
			values.add(owner);
			
			fields.add(colorLog.getField(3));
			values.add(new TextValue(Messages.get("editorColoresTabla")));
			
			fields.add(colorLog.getField(6));
			values.add(Aplicacion.connectionState);
	
			DatabaseSession.getInstance().firstRecord(colorLog, fields, values, false);
		} catch (Exception e) { e.printStackTrace(); }
		// Runs after all the writes above.
		ColorGroupRegistry.load();

		SpeechUtil.playSound("ok.wav");
	}
	
	/**
	 * Each call makes a new border-layout wrapper holding a ScrollPanel around the same shared
	 * panel.
	 */
	public WatermarkedPanel getPanel() {
		WatermarkedPanel result = new WatermarkedPanel();
		result.setPanelLayout(new BorderLayout());
		result.addChild(new ScrollPanel(panel), BorderLayout.CENTER);
		return result;
	}
}
