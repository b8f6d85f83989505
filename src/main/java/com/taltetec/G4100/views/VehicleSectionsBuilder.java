/*
 * Fills the inherited form structures for a table with many fields. Filterable fields get no
 * panel; every other field is placed by index. The main section's current group takes fields 0 to
 * 6, 10, 18, 11, 12, 14 and 15, and field 19 opens a group of its own. An optional notes tab holds
 * field 16, followed by three tabs that are always added: fields 13 and 20 to 25, then 7, 8, 9 and
 * 17 with unit captions, then 26 to 31. tabTitles and tabPanels grow together, one title and one
 * single-group tab at a time.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.VolumeUnit;
import com.taltetec.G4100.tables.WeightUnit;
import com.taltetec.G4100.datetime.LongValue;

import java.util.Vector;

public class VehicleSectionsBuilder extends ContextMenu {
	public VehicleSectionsBuilder(AttachmentBaseTable source) {
		super(source);
	}

	/**
	 * panels must already hold a section with at least one group, since every main-section field
	 * goes into panels.lastElement().lastElement(). sections is not used here.
	 */
	@Override
	protected void collectRowValues(Vector panels, Vector sections, Vector tabTitles,
			Vector tabPanels) {
		if (!source.getField(0).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow( new FilterCondition(source.getField(0))));
		if (!source.getField(1).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow( new FilterCondition(source.getField(1))));
		if (!source.getField(2).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch( new FilterCondition(source.getField(2))));
		if (!source.getField(3).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(3))));
		if (!source.getField(4).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(4))));
		if (!source.getField(5).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ActionRow( new FilterCondition(source.getField(5))));
		if (!source.getField(6).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch( new FilterCondition(source.getField(6))));
		// Field 10 is added before 18, 11 and 12, so panel order follows this sequence rather than
		// field index.
		if (!source.getField(10).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithFont( new FilterCondition(source.getField(10))));
		if (!source.getField(18).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch( new FilterCondition(source.getField(18))));
		if (!source.getField(11).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch( new FilterCondition(source.getField(11))));
		if (!source.getField(12).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch( new FilterCondition(source.getField(12))));
		if (!source.getField(14).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getField(14))));
		if (!source.getField(15).isFilterable())
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getField(15))));
		// Field 19 starts a new group in the last section, placing it apart from the fields above.
		// No group is added when the field is filterable.
		if (!source.getField(19).isFilterable()) {
			((Vector) panels.lastElement()).add(new Vector());
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(19))));
		}
		// The notes tab exists only when field 16 is not filterable; otherwise every later tab
		// sits one position earlier.
		if (!source.getField(16).isFilterable()) {
			tabTitles.add(Messages.get("notas"));
			tabPanels.add(new Vector());
			((Vector) tabPanels.lastElement()).add(new Vector());
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getField(16))));
		}
		// This tab is added even when all of its fields are filterable, in which case it holds a
		// single empty group.
		tabTitles.add(Messages.get("datosTecnicos"));
		tabPanels.add(new Vector());
		((Vector) tabPanels.lastElement()).add(new Vector());
		if (!source.getField(13).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(13))));
		if (!source.getField(20).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(20))));
		if (!source.getField(21).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(21))));
		if (!source.getField(22).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(22))));
		// Field 23 uses a ButtonPanel labelled with the cv message.
		if (!source.getField(23).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(23)),Messages.get("cv")));
		if (!source.getField(24).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(24))));
		if (!source.getField(25).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(25))));
		tabTitles.add(Messages.get("carga"));
		tabPanels.add(new Vector());
		((Vector) tabPanels.lastElement()).add(new Vector());
		// Fields 7, 8 and 9 use as caption the text of the weight unit keyed by the cached
		// peso_vehiculos_unidades value, looked up again for each field.
		if (!source.getField(7).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(7)),
																		   WeightUnit.create().valueAt((LongValue)ValueCache.getByName("peso_vehiculos_unidades")).getText()));
		if (!source.getField(8).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(8)),
																		   WeightUnit.create().valueAt((LongValue)ValueCache.getByName("peso_vehiculos_unidades")).getText()));
		if (!source.getField(9).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(9)),
																		   WeightUnit.create().valueAt((LongValue)ValueCache.getByName("peso_vehiculos_unidades")).getText()));
		// Field 17 takes its caption from the volume unit with key 3.
		if (!source.getField(17).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(source.getField(17)),
																		   VolumeUnit.create().valueAt(new LongValue(3L)).getText()));
		// The last tab, added unconditionally like the two before it.
		tabTitles.add(Messages.get("seguro"));
		tabPanels.add(new Vector());
		((Vector) tabPanels.lastElement()).add(new Vector());
		if (!source.getField(26).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(26))));
		if (!source.getField(27).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(27))));
		if (!source.getField(28).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(28))));
		if (!source.getField(29).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(29))));
		if (!source.getField(30).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(30))));
		if (!source.getField(31).isFilterable())
			((Vector) ((Vector) tabPanels.lastElement()).lastElement()).add(addChangeListener( new FilterCondition(source.getField(31))));

	}
}
