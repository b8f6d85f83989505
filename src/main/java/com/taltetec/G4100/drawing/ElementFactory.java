/*
 * Builds a Swing panel for each filter condition or setting record by testing the runtime type of
 * the condition's column, or the record's numeric type, and picking a panel class. A few cases are
 * split further by width, source table size, max length or mode. There are three families:
 * createElement gives themed, sized panels and disables the controls of non-editable columns;
 * createElementSimple uses only single-argument constructors; createReadOnlyElement, which
 * createElementsSimple uses, maps columns to a separate set of filter panels. The list methods
 * keep input order and drop conditions for which no panel is made.
 */
package com.taltetec.G4100.drawing;

import com.taltetec.G4100.support.callbacks.DataSource;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ReadableTextFilter;
import com.taltetec.G4100.forms.panels.NavigablePanel;
import com.taltetec.G4100.forms.panels.NumberRangeFilter;
import com.taltetec.G4100.forms.panels.ValueRangeFilter;
import com.taltetec.G4100.forms.panels.QueryFilter;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.forms.panels.OptionRangeFilter;
import com.taltetec.G4100.forms.panels.SelectRangeFilter;
import com.taltetec.G4100.forms.panels.DateRangeFilter;
import com.taltetec.G4100.forms.panels.PagedFilter;
import com.taltetec.G4100.forms.panels.TextFilter;
import com.taltetec.G4100.forms.panels.SimpleFilter;
import com.taltetec.G4100.forms.panels.SelectFilter;
import com.taltetec.G4100.forms.panels.ReadableSelectFilter;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.MapPanel;
import com.taltetec.G4100.forms.panels.ReadAddressPanel;
import com.taltetec.G4100.forms.panels.SimplePanel;
import com.taltetec.G4100.forms.panels.LocationPanel;
import com.taltetec.G4100.forms.panels.ItemPanel;
import com.taltetec.G4100.forms.panels.FontPanel;
import com.taltetec.G4100.forms.panels.SmsPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.SimpleFieldRow;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.forms.panels.ViewRow;
import com.taltetec.G4100.forms.panels.FontLabelRow;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.LabeledFieldPanel;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.EmptyLabelPanel;
import com.taltetec.G4100.forms.panels.EmailFormPanel;
import com.taltetec.G4100.forms.panels.ReadablePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.SliderPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.OptionPanel;
import com.taltetec.G4100.forms.panels.CheckPanel;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.Place;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;
import java.util.Vector;

public class ElementFactory {

	/**
	 * Uses ThemeManager.bodyFont for both the label and value fonts, ThemeManager.borderWidth as
	 * the label width and ThemeManager.toolbarHeight as the field width, with no point handler.
	 */
	public static Vector createElements(Vector conditions, DataSource source) {
		return createElements(conditions, source, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, ThemeManager.bodyFont, null);
	}
	
	/**
	 * Uses the same theme defaults as the two-argument form but passes the point handler through;
	 * it reaches only the ActionRow built for a multiple LookupField.
	 */
	public static Vector createElements(Vector conditions, DataSource source, PointHandler pointHandler) {
		return createElements(conditions, source, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, ThemeManager.bodyFont, pointHandler);
	}
	
	/**
	 * Takes caller-chosen fonts and widths, with a null point handler.
	 */
	public static Vector createElements(Vector conditions, DataSource source, Font labelFont, int labelWidth, int fieldWidth, Font valueFont) {
		return createElements(conditions, source, labelFont, labelWidth, fieldWidth, valueFont, null);
	}
	
	/**
	 * Each element of conditions must be a FilterCondition, or the cast throws ClassCastException.
	 * Conditions for which createElement returns null are skipped, so the result can be shorter
	 * than the input and its indices need not match the input's; an empty vector gives an empty
	 * result.
	 */
	public static Vector createElements(Vector conditions, DataSource source, Font labelFont, int labelWidth, int fieldWidth, Font valueFont, PointHandler pointHandler) {
		BasePanel e;
		Vector elements = new Vector();
		for(int i=0; i < conditions.size(); i++) {
			// Passes every layout argument and the point handler unchanged to createElement.
			e = createElement ((FilterCondition) conditions.elementAt(i), source, labelFont, labelWidth, fieldWidth, valueFont, pointHandler);
			if( e != null ) {
				elements.add( e );
			}
		}
		return elements;
	}
	
	/**
	 * Handles a single condition with the same theme defaults as createElements(conditions,
	 * source) and no point handler.
	 */
	public static BasePanel createElement(FilterCondition condition, DataSource source) {
		return createElement(condition, source, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, ThemeManager.bodyFont, null);
	}
	
	/**
	 * The instanceof tests run top to bottom and the first match wins. A column of none of these
	 * types, including a null column, leaves searcher null, and null is returned. For a
	 * LookupField, getWidth() values 1 to 10 each pick a fixed panel; any other value, for example
	 * 0 or 11, builds an ActionRow.
	 */
	public static BasePanel createElement(FilterCondition condition, DataSource source, Font labelFont, int labelWidth, int fieldWidth, Font valueFont, PointHandler pointHandler) {
		BasePanel searcher = null;
		if(condition.column instanceof LookupField) {
			if( ((LookupField) condition.column).getWidth() == 1 ) {
				searcher = new LinkedTextRow(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((LookupField) condition.column).getWidth() == 2 ) {
				searcher = new ReadableSelectFilter(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((LookupField) condition.column).getWidth() == 3 ) {
				searcher = new ReadAddressPanel(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((LookupField) condition.column).getWidth() == 4 ) {
				searcher = new StyledRow(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((LookupField) condition.column).getWidth() == 5 ) {
				searcher = new EmailFormPanel(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((LookupField) condition.column).getWidth() == 6 ) {
				searcher = new SmsPanel(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((LookupField) condition.column).getWidth() == 7 ) {
				searcher = new FontPanel(condition, labelFont);
			} else if( ((LookupField) condition.column).getWidth() == 8 ) {
				searcher = new ViewRow(condition);
			} else if( ((LookupField) condition.column).getWidth() == 9 ) {
				searcher = new FontLabelRow(condition, labelFont);
			} else if( ((LookupField) condition.column).getWidth() == 10 ) {
				searcher = new ReadableRow(condition);
			} else {
				// Only a multiple LookupField gets the point handler; in both variants a primary
				// column calls reset() on the new ActionRow.
				if( ((LookupField) condition.column).multiple ) {
					searcher = new ActionRow(condition, labelFont, labelWidth, fieldWidth, valueFont, pointHandler);
					if( condition.column.isPrimary() ) {
						((ActionRow) searcher).reset();
					}
				} else {
					searcher = new ActionRow(condition, labelFont, labelWidth, fieldWidth, valueFont);
					if( condition.column.isPrimary() ) {
						((ActionRow) searcher).reset();
					}
				}
			}
		} else if(condition.column instanceof ListField) {
			// A TablaBase source with size2() below 6, for example 5, gets ReadPanelWithFont. A
			// TablaBase with 6 or more goes on to the Images and Place tests and otherwise ends at
			// ReadPanelWithCodeSearch.
			if( ((ListField) condition.column).getSource() instanceof TablaBase && ((TablaBase) ((ListField) condition.column).getSource()).size2() < 6) {
				searcher = new ReadPanelWithFont(condition, labelFont, labelWidth, fieldWidth);
			} else if( ((ListField) condition.column).getSource() instanceof Images ) {
				searcher = new SelectorPanel(condition, source, labelFont, labelWidth, fieldWidth);
			} else if( ((ListField) condition.column).getSource() instanceof Place ) {
				searcher = new MapPanel(condition, labelFont, labelWidth, fieldWidth);
			} else {
				searcher = new ReadPanelWithCodeSearch(condition, labelFont, labelWidth, fieldWidth);
			}
		} else if(condition.column instanceof ImageField) {
			searcher = new ComboPanel(condition, labelFont, labelWidth, fieldWidth);
		} else if(condition.column instanceof TextField) {
			// A maxLength of exactly 2 selects SimpleFilter; any other length, e.g. 1 or 50, gets
			// FormPanel.
			if( ((TextField) condition.column).maxLength == 2 ) {
				searcher = new SimpleFilter(condition);				
			} else {
				searcher = new FormPanel(condition, labelFont, labelWidth, fieldWidth, valueFont);
			}
		} else if(condition.column instanceof RelationField) {
			// Mode 1 gives ReadablePanel; every other mode gives ButtonPanel.
			if( ((RelationField) condition.column).getMode() == 1 ) {
				searcher = new ReadablePanel(condition);
			} else {
				searcher = new ButtonPanel(condition, labelFont, labelWidth, fieldWidth);
			}
		} else if(condition.column instanceof DecimalField) {
			// DecimalField and JoinField both map to a ComboBoxPanel built with false as its last
			// argument.
			searcher = new ComboBoxPanel(condition, labelFont, labelWidth, fieldWidth, false);
		} else if(condition.column instanceof NumberField) {
			searcher = new FontFieldPanel(condition, labelFont, labelWidth, fieldWidth);
		} else if(condition.column instanceof ReferenceField) {
			searcher = new TextFieldRow(condition, labelFont, labelWidth, fieldWidth);
		} else if(condition.column instanceof CheckField) {
			searcher = new ListPanel(condition, labelFont, labelWidth, fieldWidth);
		} else if(condition.column instanceof DateField) {
			searcher = new SelectFilter(condition, labelFont, labelWidth, fieldWidth);
		} else if(condition.column instanceof CodeField) {
			// CodeField gets LabeledFieldPanel with false and a null final argument.
			searcher = new LabeledFieldPanel(condition, labelFont, labelWidth, fieldWidth, false, null);
		} else if(condition.column instanceof JoinField) {
			searcher = new ComboBoxPanel(condition, labelFont, labelWidth, fieldWidth, false);
		}
		// Runs only when a panel was made. For a column that is not editable, every entry in
		// getControls() must be a BaseField, or the cast throws, and each one gets
		// setEnabled3(false).
		if(searcher != null && !condition.column.isEditable()) {
			for(int i=0; i < searcher.getControls().size(); i++) {
				((BaseField) searcher.getControls().elementAt(i)).setEnabled3(false);
			}
		}
		return searcher;
	}
	
	/**
	 * Uses the same type dispatch as createElement but with single-argument constructors, no theme
	 * sizing and no editable check; CodeField has no case here and returns null.
	 */
	public static BasePanel createElementSimple(FilterCondition condition) {
		if(condition.column instanceof LookupField) {
			// Widths 1 to 7 pick fixed panels, with 5 and 6 both giving EmailFormPanel; widths 8,
			// 9 and 10 and any other value fall through to an ActionRow.
			if( ((LookupField) condition.column).getWidth() == 1 ) {
				return new LinkedTextRow(condition);
			} else if( ((LookupField) condition.column).getWidth() == 2 ) {
				return new ReadableSelectFilter(condition);				
			} else if( ((LookupField) condition.column).getWidth() == 3 ) {
				return new ReadAddressPanel(condition);
			} else if( ((LookupField) condition.column).getWidth() == 4 ) {
				return new StyledRow(condition);
			} else if( ((LookupField) condition.column).getWidth() == 5 ) {
				return new EmailFormPanel(condition);
			} else if( ((LookupField) condition.column).getWidth() == 6 ) {
				return new EmailFormPanel(condition);
			} else if( ((LookupField) condition.column).getWidth() == 7 ) {
				return new FontPanel(condition);				
			}
			// A primary column has reset() called before the ActionRow is returned.
			ActionRow ap = new ActionRow(condition);
			if( condition.column.isPrimary() ) {
				ap.reset();
			}
			return ap;
		} else if(condition.column instanceof ListField) {
			// Only an Images source is tested here, so every other list source, TablaBase and
			// Place included, gets ReadPanelWithCodeSearch.
			if( ((ListField) condition.column).getSource() instanceof Images ) {
				return new SelectorPanel(condition, null);				
			}
			return new ReadPanelWithCodeSearch(condition);
		} else if(condition.column instanceof ImageField) {
			return new ComboPanel(condition);
		} else if(condition.column instanceof TextField) {
			// TextField has no maxLength test here, so every TextField gets FormPanel.
			return new FormPanel(condition);
		} else if(condition.column instanceof RelationField) {
			// RelationField always gets ButtonPanel here, whatever its mode.
			return new ButtonPanel(condition);
		} else if(condition.column instanceof DecimalField) {
			return new ComboBoxPanel(condition);
		} else if(condition.column instanceof NumberField) {
			return new FontFieldPanel(condition);
		} else if(condition.column instanceof ReferenceField) {
			return new TextFieldRow(condition);
		} else if(condition.column instanceof CheckField) {
			return new ListPanel(condition);
		} else if(condition.column instanceof DateField) {
			return new SelectFilter(condition);
		} else if(condition.column instanceof JoinField) {
			return new ComboBoxPanel(condition);
		}
		return null;
	}
	
	/**
	 * Builds its panels with createReadOnlyElement, not createElementSimple. Entries that are not
	 * FilterCondition throw ClassCastException, and null results are dropped while order is kept.
	 */
	public static Vector createElementsSimple(Vector conditions) {
		BasePanel e;
		Vector elements = new Vector();
		for(int i=0; i < conditions.size(); i++) {
			e = createReadOnlyElement ((FilterCondition) conditions.elementAt(i));
			if( e != null ) {
				elements.add( e );
			}
		}
		return elements;
	}
	
	/**
	 * Maps each column type to a read-only filter panel. Every branch returns at once, and a
	 * column of no listed type, or a null column, gives null.
	 */
	public static BasePanel createReadOnlyElement(FilterCondition condition) {
		if(condition.column instanceof LookupField) {
			return new ReadableTextFilter(condition);
		} else if(condition.column instanceof ListField) {
			// The Images test comes before the size check, so an Images source gets QueryFilter
			// even if it were also a TablaBase.
			if( ((ListField) condition.column).getSource() instanceof Images ) {
				return new QueryFilter(condition);
			}
			// The size cutoff here is below 5, one lower than in createElement: a TablaBase with
			// size2() of 5 gets PagedFilter here but ReadPanelWithFont there.
			if( ((ListField) condition.column).getSource() instanceof TablaBase && ((TablaBase) ((ListField) condition.column).getSource()).size2() < 5 ) {
				return new CheckPanel(condition);
			}
			return new PagedFilter(condition);
		} else if(condition.column instanceof ImageField) {
			return new ListRangeFilter(condition);
		} else if(condition.column instanceof CheckField) {
			return new OptionRangeFilter(condition);
		} else if(condition.column instanceof TextField) {
			return new TextFilter(condition);
		} else if(condition.column instanceof RelationField) {
			return new ValueRangeFilter(condition);
		} else if(condition.column instanceof DecimalField) {
			// DecimalField and JoinField both yield NumberRangeFilter.
			return new NumberRangeFilter(condition);
		} else if(condition.column instanceof NumberField) {
			return new DateRangeFilter(condition);
		} else if(condition.column instanceof ReferenceField) {
			return new OptionPanel(condition);
		} else if(condition.column instanceof DateField) {
			return new SelectRangeFilter(condition);
		} else if(condition.column instanceof CodeField) {
			return new NavigablePanel(condition);
		} else if(condition.column instanceof JoinField) {
			return new NumberRangeFilter(condition);
		}
		return null;
	}
	
	/**
	 * Chooses a panel from record.type; values 0 to 16 each have a case, and any other value
	 * returns null.
	 */
	public static BasePanel createElementFromRecord(Setting record) {
		switch(record.type) {
			case 0:				
				return new TextFieldRow(record);
			case 1:
				// A list setting whose panel is a TablaBase with size2() below 6 gets
				// ReadPanelWithFont; any other list setting gets ReadPanelWithCodeSearch.
				if( record instanceof AbstractListSetting ) {
					if( ((AbstractListSetting) record).panel instanceof TablaBase && ((TablaBase) ((AbstractListSetting) record).panel).size2() < 6) {
						return new ReadPanelWithFont((AbstractListSetting) record);
					}
					return new ReadPanelWithCodeSearch((AbstractListSetting) record);
				}
				// records that are not list settings are handled like type 2
			case 2:
				// A minimum above 0 selects SliderPanel; zero or negative gets ButtonPanel.
				if( record.minimum > 0 ) {
					return new SliderPanel(record);
				}
				return new ButtonPanel(record);				
			case 3:
				return new EmptyLabelPanel(record);
			case 4:
				return new ActionRow(record);
			case 5:
				return new LabeledFieldPanel(record);
			case 6:
				return new ComboBoxPanel(record);
			case 7:
				return new LocationPanel(record);
			case 8:
				return new FontFieldPanel(record);
			case 9:
				return new ComboPanel(record);
			case 10:
				return new FormPanel(record);
			case 11:
				return new ListPanel(record);
			case 12:
				return new SimplePanel(record);
			case 13:
				return new SimpleFieldRow(record);
			case 14:
				return new ReadableRow(record);
			case 15:
				return new ReadablePanel(record);
			case 16:
				return new ItemPanel(record);				
		}
		return null;
	}
	
}
