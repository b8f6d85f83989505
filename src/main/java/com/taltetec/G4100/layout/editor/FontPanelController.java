/*
 * Builds and drives a property panel for a report layout editor, filling its controls from the
 * selection in the owner's shared context and writing edited values back. rebuildLayout reloads
 * that context from the owner's model, clears the panel and adds control groups for one of four
 * cases: assign mode, page settings when nothing is selected, a single element chosen by its kind,
 * or a section. storeValues follows the same case split in reverse, writes into the context,
 * stores the context back to the model and asks the owner to redraw its layout and menu. Font
 * family names are collected once in the constructor, and families backed by a .ttf file are
 * tagged with a suffix that is stripped whenever a font is matched or built. applyFontMap opens
 * the translation editor for a selected label and refreshes the panel when the user confirms.
 */
package com.taltetec.G4100.layout.editor;

import com.taltetec.G4100.ui.picker.TranslationEditor;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ElementEditorPanel;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.BarcodeElement;
import com.taltetec.G4100.element.BoxElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.ComputedElement;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.filter.FilterCondition;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.fontbox.util.autodetect.FontFileFinder;

/**
 * Keeps no element state of its own: the public methods here read and write through
 * owner.AppContext, and rebuildLayout and storeValues reload that context from owner.model first.
 */
public class FontPanelController {

	/**
	 * Supplies the model, the shared AppContext, the view and the assignMode flag; it is set once
	 * in the constructor.
	 */
	public ReportEditor owner;
	
	/**
	 * Created in the constructor after fontFamilies is complete. rebuildLayout selects
	 * fontFamilyCombo entries by their position in fontFamilies, so the combo's entries must
	 * follow the same order as this array.
	 */
	ElementEditorPanel panel;
	
	/**
	 * Family names of the local graphics environment. A name gets " (TTF)" appended when a .ttf
	 * file of that family was found. Every comparison and every new Font strips the suffix with
	 * replace first, so a family "Sans" shown as "Sans (TTF)" is still matched and built as
	 * "Sans".
	 */
	public String[] fontFamilies;
	
	/**
	 * One instance is registered on both table selectors in the constructor, so changing either
	 * the parent or the child table notifies the same ReferenceListListener, which is built around
	 * this controller.
	 */
	ActionListener fontChangeListener = new ReferenceListListener(this);
	
	/**
	 * Steps run in order: collect and tag the font families, build the panel, attach the table
	 * listener, then fill the panel once with rebuildLayout so it shows the current selection from
	 * the start.
	 */
	public FontPanelController(ReportEditor dlg) {

        owner = dlg;

        // This array is changed in place by the loop below, so names that reach the font combo may
        // carry the " (TTF)" suffix.
        fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        FontFileFinder fontFinder = new FontFileFinder();

        // Lists the font files that fontbox's finder locates on the system. Only the .ttf files
        // among them are loaded below.
        List<URI> uris = fontFinder.find();

        // Mark the families that are also installed as TrueType files
        for (URI uri : uris){

            // Any failure with a single file is swallowed by the empty catch: a URI that is not a
            // file, an unreadable file or data that is not a valid TrueType font. That file then
            // adds no tag, and the loop moves on to the next URI.
            try {
                File file = new File(uri);

                // The extension test ignores case, so "FONT.TTF" passes. Other extensions, such as
                // .otf or .ttc, are skipped without being opened.
                if (!file.getName().toLowerCase().endsWith(".ttf"))
                    continue;

                // The whole file is parsed only to learn its family name, which is compared with
                // the installed names below.
                Font fuente = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(file));

                // A family with several .ttf files, such as a regular and a bold file, is tagged
                // only once. After the first match the entry reads "X (TTF)" and no longer equals
                // the bare family "X".
                for (int i = 0; i < fontFamilies.length; i++){
                    if (fuente.getFamily().equals(fontFamilies[i])){
                        fontFamilies[i] += " (TTF)";
                    }
                }

            }
            catch (Exception exc){
            }
        }

        // The panel receives this controller. Its table selectors are wired up right after it is
        // built.
        panel = new ElementEditorPanel(this);
        // Both selectors share fontChangeListener, so a change on either side goes through the
        // same handler.
        panel.parentTableField.addActionListener(fontChangeListener);
        panel.childTableField.addActionListener(fontChangeListener);

        // Initial fill, so the panel never shows before its controls have been loaded.
        rebuildLayout();
    }
	
	/**
	 * Rebuilds the controls, then calls updateUI on the owner's view component so the new set of
	 * children is laid out and painted again. rebuildLayout itself does not touch the view.
	 */
	public void refresh() {
		rebuildLayout();
		owner.view.getComponent().updateUI();
	}
	
	/**
	 * Chooses one of four layouts. With assignMode on, assign mode is used. With no section and no
	 * element selected, page settings are shown. With exactly one element, the controls depend on
	 * its class. Any other case goes to the section branch. Each branch adds its groups as
	 * GridBagLayout columns from 0 to the right.
	 */
	public void rebuildLayout() {
		// Holds the barcode type combo's listeners while they are detached. Only the barcode
		// branch uses it.
		ActionListener[] listeners;
		// Reloads the shared context so the controls reflect the current model. storeValues writes
		// the context back with store after editing.
		owner.AppContext.load(owner.model);
		
		// Children are removed on every call, so each branch only has to add the groups it needs.
		panel.removeAllChildren();
		
		// Width input is made editable again each time. Only the branch for sections other than
		// detail turns it read-only, and this reset keeps that from carrying into the next layout.
		panel.widthField.getInput().getTextField().setEditable(true);
		((StyledTitledBorder)panel.fieldGroup.getComponent().getBorder()).setTitle(Messages.get("campo"));
		
		// Assign mode: the three assign checks become active and unchecked, and the position and
		// size inputs are emptied, so values from the last selection are not shown.
		if (owner.assignMode == true) {
			panel.assignPositionCheck.setActive(true);
			panel.assignPositionCheck.setChecked(false);
			panel.assignSizeCheck.setActive(true);
			panel.assignSizeCheck.setChecked(false);
			panel.assignOptionsCheck.setActive(true);
			panel.assignOptionsCheck.setChecked(false);
			
			// Empty text, not a zero value: the inputs stay blank until the user types.
			panel.xField.getInput().setText("");
			panel.yField.getInput().setText("");
			panel.zField.getInput().setText("");
			panel.heightField.getInput().setText("");
			panel.widthField.getInput().setText("");
			
			// Groups go in columns 0 to 4. A message label in column 5 has weightx 1.0, so it
			// takes the spare width and keeps the groups packed to the left.
			panel.addChild(panel.positionGroup, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel.addChild(panel.sizeGroup, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			// Forced to true here, the same value used for any single element that is not a line.
			panel.resizeOptionEditor.setValue(true);
			panel.addChild(panel.printGroup, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel.addChild(panel.alignmentGroup, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			panel.addChild(panel.fontGroup, new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			// The message comes from the "asignar1" template filled with the "valores" text.
			// Ending a row with weightx 1.0 in its last column is the pattern every branch below
			// follows.
			panel.addChild(new ColoredLabel(Messages.format("asignar1",new String[] {Messages.get("valores")})), new GridBagConstraints(5,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		}
		else {
			// Outside assign mode the assign checks are inactive in every branch.
			panel.assignPositionCheck.setActive(false);
			panel.assignSizeCheck.setActive(false);
			panel.assignOptionsCheck.setActive(false);
			
			// Visibility is reset to true on every rebuild, so a hidden state left by an earlier
			// multiple selection does not persist.
			panel.setVisible2(true);
			// With more than one element selected, the panel is hidden. Neither the
			// nothing-selected branch nor the single-element branch applies then, so the final
			// size != 1 branch runs.
			if (owner.AppContext.selectedElements.size() > 1) {
				panel.setVisible2(false);
			}
			
			// Page settings case: no section and no element. The page size and the four margins
			// are copied into the inputs as IntValue.
			if (owner.AppContext.selectedSection == null && owner.AppContext.selectedElements.size() == 0) {
				panel.heightField.setValue(new IntValue(owner.AppContext.pageHeight));
				panel.widthField.setValue(new IntValue(owner.AppContext.pageWidth));
				panel.leftMarginField.setValue(new IntValue(owner.AppContext.leftMargin));
				panel.rightMarginField.setValue(new IntValue(owner.AppContext.rightMargin));
				panel.topMarginField.setValue(new IntValue(owner.AppContext.topMargin));
				panel.bottomMarginField.setValue(new IntValue(owner.AppContext.bottomMargin));
				
				// The table selectors show the current parent and child tables. storeValues later
				// compares their choice with the context to detect a change.
				panel.parentTableField.setTable(owner.AppContext.parentTable);
				panel.childTableField.setTable(owner.AppContext.childTable);
				
				// Index 0 is the "none" entry. Later entries name the ListFields of the child
				// table whose target table is the parent, in getFields order. Example: child
				// fields A (list to parent), B (text), C (list to parent), with linkField C, give
				// [none, A, C] and selected 2. storeValues maps the index back by counting the
				// same fields in the same order.
				Vector choices = new Vector();
				choices.add(Messages.get("ninguno"));
				int selected = 0;
				
				// Only when both tables are set. Otherwise the combo offers just "none" with index
				// 0 selected.
				if (panel.childTableField.getTable() != null && panel.parentTableField.getTable() != null) {
					Section child = panel.childTableField.getTable();
					Section parent = panel.parentTableField.getTable();
					
					Iterator i = child.getFields().iterator();
					while (i.hasNext()) {
						Field field = (Field)i.next();
						// Fields of other types, and ListFields that point to another table, are
						// skipped and do not count toward the index.
						if (field instanceof ListField && ((ListField)field).getTargetTable().equals(parent) == true) {
							choices.add(field.getName());
							// size() - 1 is the position of the entry just added, so selected
							// follows the combo's order.
							if (field.equals(owner.AppContext.linkField) == true) {
								selected = choices.size() - 1;
							}
						}
					}
				}
				
				// Shows the stored parent order field in its picker.
				panel.parentOrderPicker.setSelection(owner.AppContext.parentOrderField);
				
				// Emptied, refilled, then selected in this order, because the index refers to the
				// new item list.
				panel.linkCombo.clear();
				panel.linkCombo.setItems(choices);
				panel.linkCombo.setSelectedIndex(selected);
				
				
				// Page layout: size, margins and link groups in columns 0 to 2, and the parent
				// order row in column 3 with weightx 1.0.
				panel.addChild(panel.sizeGroup, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				panel.addChild(panel.marginsGroup, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				panel.addChild(panel.linkGroup, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				panel.addChild(panel.parentOrderPicker.getRow(), new GridBagConstraints(3,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			}
			else if (owner.AppContext.selectedElements.size() == 1) {
				// Single element: the geometry common to every Element2 is copied first, and
				// kind-specific controls follow.
				panel.xField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).x));
				panel.yField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).y));
				panel.zField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).zOrder));
				panel.heightField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).height));
				panel.widthField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).width));
				panel.foregroundColorEditor.setValue(((Element2)owner.AppContext.selectedElements.firstElement()).foreground);
				// The element's background value is loaded here, but the branch below then sets
				// resizeOptionEditor again: true for any element that is not a line, false for a
				// line.
				panel.resizeOptionEditor.setValue(((Element2)owner.AppContext.selectedElements.firstElement()).background);
				panel.addChild(panel.positionGroup, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				
				// A line gets no size group. Its width and height are edited in lineGroup further
				// down, and storeValues skips width, height and background for lines.
				if (!(owner.AppContext.selectedElements.firstElement() instanceof LineElement)) {
					panel.addChild(panel.sizeGroup, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.resizeOptionEditor.setValue(true);
				}
				else {
					panel.resizeOptionEditor.setValue(false);
				}
				
				panel.addChild(panel.printGroup, new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				
				// Label elements: the field group is retitled from "noImprimirSiVacio", and text,
				// alignment and font are loaded.
				if (owner.AppContext.selectedElements.firstElement() instanceof LabelElement) {
					((StyledTitledBorder)panel.fieldGroup.getComponent().getBorder()).setTitle(Messages.get("noImprimirSiVacio"));
					
					panel.textEditor.setValue(((LabelElement)owner.AppContext.selectedElements.firstElement()).text);
					// The stored alignment is used directly as the button index. storeValues
					// writes back the index of the first checked button among 0 to 8.
					panel.alignmentButtons[((LabelElement)owner.AppContext.selectedElements.firstElement()).alignment].setChecked(true);
					panel.fontSizeField.setValue(new IntValue(((LabelElement)owner.AppContext.selectedElements.firstElement()).font.getSize()));
					panel.boldCheck.setChecked(((LabelElement)owner.AppContext.selectedElements.firstElement()).font.isBold());
					panel.italicCheck.setChecked(((LabelElement)owner.AppContext.selectedElements.firstElement()).font.isItalic());
					// Section rule used by every picker pair here. Parent-side pickers apply
					// outside the detail section when a parent table exists. Child-side pickers
					// apply inside the detail section when a child table exists. The two tests
					// exclude each other, so at most one side is active; a detail element with no
					// child table gets neither.
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
						panel.parentConditionPicker.setSelection(((LabelElement)owner.AppContext.selectedElements.firstElement()).source);
						panel.parentConditionPicker.getRow().setActive(true);
					}
					else {
						panel.parentConditionPicker.getRow().setActive(false);
					}
					
					// A label has no field binding, so its field picker rows are off on both
					// sides.
					panel.parentFieldPicker.getRow().setActive(false);
					
					if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
						panel.childConditionPicker.setSelection(((LabelElement)owner.AppContext.selectedElements.firstElement()).source);
						panel.childConditionPicker.getRow().setActive(true);
					}
					else {
						panel.childConditionPicker.getRow().setActive(false);
					}
					// The suffix is stripped before the comparison, and the first match wins. If
					// no entry matches the element's family, the combo keeps the selection it
					// already had.
					for (int j = 0; j < fontFamilies.length; j++) {
						if (fontFamilies[j].replace(" (TTF)","").equals(((LabelElement)owner.AppContext.selectedElements.firstElement()).font.getFamily()) == true) {
							panel.fontFamilyCombo.setSelectedIndex(j);
							break;
						}
					}
					
					panel.childFieldPicker.getRow().setActive(false);

					// Label layout: text, field, alignment and font groups in columns 3 to 6.
					panel.addChild(panel.labelTextGroup, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.fieldGroup, new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.alignmentGroup, new GridBagConstraints(5,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.fontGroup, new GridBagConstraints(6,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof FieldElement) {
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
						// The cast makes the null reach the setSelection overload that takes a
						// FilterCondition. A non-null content is passed as it is.
						if (((FieldElement)owner.AppContext.selectedElements.firstElement()).content == null) {
							panel.parentFieldPicker.setSelection((FilterCondition)null);
						}
						else {
							panel.parentFieldPicker.setSelection(((FieldElement)owner.AppContext.selectedElements.firstElement()).content);
						}
						if (((FieldElement)owner.AppContext.selectedElements.firstElement()).fallback == null) {
							panel.parentConditionPicker.setSelection((FilterCondition)null);
						}
						else {
							panel.parentConditionPicker.setSelection(((FieldElement)owner.AppContext.selectedElements.firstElement()).fallback);
						}
												
						// Both parent rows are activated only after their selections have been
						// set.
						panel.parentFieldPicker.getRow().setActive(true);
						panel.parentConditionPicker.getRow().setActive(true);
					}
					else {
						panel.parentFieldPicker.getRow().setActive(false);
						panel.parentConditionPicker.getRow().setActive(false);
					}
					
					if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
						if (((FieldElement)owner.AppContext.selectedElements.firstElement()).content == null) {
							panel.childFieldPicker.setSelection((FilterCondition)null);
						}
						else {
							panel.childFieldPicker.setSelection(((FieldElement)owner.AppContext.selectedElements.firstElement()).content);
						}
						if (((FieldElement)owner.AppContext.selectedElements.firstElement()).fallback == null) {
							panel.childConditionPicker.setSelection((FilterCondition)null);
						}
						else {
							panel.childConditionPicker.setSelection(((FieldElement)owner.AppContext.selectedElements.firstElement()).fallback);
						}
						
						panel.childFieldPicker.getRow().setActive(true);
						panel.childConditionPicker.getRow().setActive(true);
					}
					else {
						panel.childFieldPicker.getRow().setActive(false);
						panel.childConditionPicker.getRow().setActive(false);
					}
					
					// Each check is paired with one element flag, and storeValues writes the same
					// pairs back, so a pairing changed in one method must change in the other. The
					// pairs are fixed by the code, not by the names: thousandsCheck holds italic
					// and hideZeroCheck holds bold.
					panel.underlineCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).underline));
					// The element's version is shown through a LongValue. storeValues reads it
					// back with getLongValue.
					panel.decimalsField.setValue((Value)new LongValue(((FieldElement)owner.AppContext.selectedElements.firstElement()).version));
					panel.thousandsCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).italic));
					panel.currencyCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).wrapped));
					panel.hideZeroCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).bold));
					panel.uppercaseCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).readOnly));
					panel.wrapCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).centered));
					panel.trimCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).hidden));
					panel.accumulateCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).required));
					// For field elements the alignment button index comes from decimals.
					// storeValues writes the checked index back into the same field.
					panel.alignmentButtons[((FieldElement)owner.AppContext.selectedElements.firstElement()).decimals].setChecked(true);
					panel.fontSizeField.setValue(new IntValue(((FieldElement)owner.AppContext.selectedElements.firstElement()).font.getSize()));
					panel.boldCheck.setChecked(((FieldElement)owner.AppContext.selectedElements.firstElement()).font.isBold());
					panel.italicCheck.setChecked(((FieldElement)owner.AppContext.selectedElements.firstElement()).font.isItalic());
					panel.borderCheck.setChecked((((FieldElement)owner.AppContext.selectedElements.firstElement()).selected));
					for (int j = 0; j < fontFamilies.length; j++) {
						if (fontFamilies[j].replace(" (TTF)","").equals(((FieldElement)owner.AppContext.selectedElements.firstElement()).font.getFamily()) == true) {
							panel.fontFamilyCombo.setSelectedIndex(j);
							break;
						}
					}
					
					// Field layout: field, alignment, font and format groups in columns 3 to 6,
					// with format taking the spare width.
					panel.addChild(panel.fieldGroup, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.alignmentGroup, new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.fontGroup, new GridBagConstraints(5,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.formatGroup, new GridBagConstraints(6,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof BoxElement) {
					// A box shows thickness in borderWidthField and dashStyle in
					// cornerRadiusField. storeValues reads them back in the same pairing.
					panel.borderWidthField.setValue(new IntValue(((BoxElement)owner.AppContext.selectedElements.firstElement()).thickness));
					panel.cornerRadiusField.setValue(new IntValue(((BoxElement)owner.AppContext.selectedElements.firstElement()).dashStyle));
					panel.addChild(panel.boxGroup, new GridBagConstraints(3,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof LineElement) {
					// Because lines have no size group, their width and height are edited here,
					// next to thickness.
					panel.lineWidthField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).width));
					panel.lineHeightField.setValue(new IntValue(((Element2)owner.AppContext.selectedElements.firstElement()).height));
					panel.thicknessField.setValue(new IntValue(((LineElement)owner.AppContext.selectedElements.firstElement()).thickness));
					panel.addChild(panel.lineGroup, new GridBagConstraints(3,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof ComputedElement) {
					// Operations from 100 upwards follow the first 12 entries of the combo
					if (((ComputedElement)owner.AppContext.selectedElements.firstElement()).type < 100) {
						// A type below 100 is used directly as the combo index.
						panel.operationCombo.setSelectedIndex(((ComputedElement)owner.AppContext.selectedElements.firstElement()).type);
					}
					else {
						// Worked mapping: type 100 gives index 12 and type 113 gives index 25.
						// storeValues reverses it by adding 88, so index 12 becomes 100.
						panel.operationCombo.setSelectedIndex(((ComputedElement)owner.AppContext.selectedElements.firstElement()).type - 100 + 12);
					}
					
					// Type 9 differs from the other types. Its parent operand rows stay off in
					// every section. Its child operand row turns on in any section when a child
					// table exists, while the child second operand row stays off. Example: type 9
					// in a header with both tables shows only the first child operand.
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection && ((ComputedElement)owner.AppContext.selectedElements.firstElement()).type != 9) {
						panel.parentOperandPicker.getRow().setActive(true);
						panel.parentSecondOperandPicker.getRow().setActive(true);
					}
					else {
						panel.parentOperandPicker.getRow().setActive(false);
						panel.parentSecondOperandPicker.getRow().setActive(false);
					}
					
					if (owner.AppContext.childTable != null && (((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection || ((ComputedElement)owner.AppContext.selectedElements.firstElement()).type == 9)) {
						panel.childOperandPicker.getRow().setActive(true);
						panel.childSecondOperandPicker.getRow().setActive(((ComputedElement)owner.AppContext.selectedElements.firstElement()).type != 9);
					}
					else {
						panel.childOperandPicker.getRow().setActive(false);
						panel.childSecondOperandPicker.getRow().setActive(false);
					}
										
					// All four operand selections are cleared first, so only the case below can
					// give them a value and the others stay null.
					panel.parentOperandPicker.setSelection((FilterCondition)null);
					panel.parentSecondOperandPicker.setSelection((FilterCondition)null);
					
					panel.childOperandPicker.setSelection((FilterCondition)null);
					panel.childSecondOperandPicker.setSelection((FilterCondition)null);
					
					// Decides which input subpanel is active. Type 0 uses the source picker, 3 and
					// 5 the parameter text, 6 the constant, and 9 and 100 to 113 the operand
					// panel. The remaining listed types turn all four off.
					switch (((ComputedElement)owner.AppContext.selectedElements.firstElement()).type) {
					case 0:
						panel.parameterField.setActive(false);
						panel.sourcePicker.getRow().setActive(true);
						panel.operandPanel.setActive(false);
						
						panel.sourcePicker.setSelection(((ComputedElement)owner.AppContext.selectedElements.firstElement()).source);
						
						panel.constantPanel.setActive(false);
						break;
					case 1:
					case 2:
					case 4:
					case 7:
					case 8:
					case 10:
					case 11:
						panel.parameterField.setActive(false);
						panel.sourcePicker.getRow().setActive(false);
						panel.operandPanel.setActive(false);
						
						panel.constantPanel.setActive(false);
						break;
					case 3:
					case 5:
						panel.parameterField.setActive(true);
						panel.sourcePicker.getRow().setActive(false);
						panel.operandPanel.setActive(false);
						
						// The pattern string is wrapped in a TextValue for the parameter input.
						panel.parameterField.setValue(new TextValue(((ComputedElement)owner.AppContext.selectedElements.firstElement()).pattern));
						
						panel.constantPanel.setActive(false);
						break;
					case 6:
						panel.parameterField.setActive(false);
						panel.sourcePicker.getRow().setActive(false);
						panel.operandPanel.setActive(false);
						
						panel.constantPanel.setActive(true);
						
						// value2 is cast to Value for the constant input. storeValues reads it
						// back with getNumericValue.
						panel.constantField.setValue((Value)((ComputedElement)owner.AppContext.selectedElements.firstElement()).value2);
						break;
					case 9:
						panel.parameterField.setActive(false);
						panel.sourcePicker.getRow().setActive(false);
						panel.operandPanel.setActive(true);
						
						panel.constantPanel.setActive(false);
						
						// Type 9 reads its single operand from source, and only onto the child
						// picker.
						if (owner.AppContext.childTable != null) {
							panel.childOperandPicker.setSelection(((ComputedElement)owner.AppContext.selectedElements.firstElement()).source);
						}
						
						break;
					case 100:
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
					case 106:
					case 107:
					case 108:
					case 109:
					case 110:
					case 111:
					case 112:
					case 113:
						panel.parameterField.setActive(false);
						panel.sourcePicker.getRow().setActive(false);
						panel.operandPanel.setActive(true);
						
						panel.constantPanel.setActive(false);
						
						// Operations 100 to 113 take two operands, source and secondSource, placed
						// on the parent or child side by the section rule.
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							panel.parentOperandPicker.setSelection((((ComputedElement)owner.AppContext.selectedElements.firstElement()).source));
							panel.parentSecondOperandPicker.setSelection((((ComputedElement)owner.AppContext.selectedElements.firstElement()).secondSource));
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							panel.childOperandPicker.setSelection((((ComputedElement)owner.AppContext.selectedElements.firstElement()).source));
							panel.childSecondOperandPicker.setSelection((((ComputedElement)owner.AppContext.selectedElements.firstElement()).secondSource));
						}
						
						break;
					}
					
					// Same check-to-flag pairs as for field elements, except that trimCheck and
					// accumulateCheck are not loaded for computed elements.
					panel.underlineCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).underline));
					panel.decimalsField.setValue((Value)new LongValue(((ComputedElement)owner.AppContext.selectedElements.firstElement()).version));
					panel.thousandsCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).italic));
					panel.currencyCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).wrapped));
					panel.hideZeroCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).bold));
					panel.uppercaseCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).readOnly));
					panel.wrapCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).centered));
					panel.boldCheck.setChecked(((ComputedElement)owner.AppContext.selectedElements.firstElement()).font.isBold());
					panel.italicCheck.setChecked(((ComputedElement)owner.AppContext.selectedElements.firstElement()).font.isItalic());
					// For computed elements the alignment button index comes from precision.
					panel.alignmentButtons[((ComputedElement)owner.AppContext.selectedElements.firstElement()).precision].setChecked(true);
					panel.fontSizeField.setValue(new IntValue(((ComputedElement)owner.AppContext.selectedElements.firstElement()).font.getSize()));
					panel.boldCheck.setChecked(((ComputedElement)owner.AppContext.selectedElements.firstElement()).font.isBold());
					panel.italicCheck.setChecked(((ComputedElement)owner.AppContext.selectedElements.firstElement()).font.isItalic());
					panel.borderCheck.setChecked((((ComputedElement)owner.AppContext.selectedElements.firstElement()).selected));
					for (int j = 0; j < fontFamilies.length; j++) {
						if (fontFamilies[j].replace(" (TTF)","").equals(((ComputedElement)owner.AppContext.selectedElements.firstElement()).font.getFamily()) == true) {
							panel.fontFamilyCombo.setSelectedIndex(j);
							break;
						}
					}
					
					// Computed layout: operation, alignment, font and format groups in columns 3
					// to 6.
					panel.addChild(panel.computedGroup, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.alignmentGroup, new GridBagConstraints(4,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.fontGroup, new GridBagConstraints(5,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.formatGroup, new GridBagConstraints(6,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof BarcodeElement) {
					// The first field picker of a barcode follows the section rule for every
					// barcode type.
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
						if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).source == null) {
							panel.parentFirstFieldPicker.setSelection((FilterCondition)null);
						}
						else {
							panel.parentFirstFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).source);
						}

						panel.parentFirstFieldPicker.getRow().setActive(true);
					}
					else {
						panel.parentFirstFieldPicker.getRow().setActive(false);
					}
					
					if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
						if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).source == null) {
							panel.childFirstFieldPicker.setSelection((FilterCondition)null);
						}
						else {
							panel.childFirstFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).source);
						}
						
						panel.childFirstFieldPicker.getRow().setActive(true);
					}
					else {
						panel.childFirstFieldPicker.getRow().setActive(false);
					}
					
					if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals != 1) {
						panel.parentSecondFieldPicker.getRow().setActive(false);
						panel.childSecondFieldPicker.getRow().setActive(false);
						panel.parentThirdFieldPicker.getRow().setActive(false);
						panel.childThirdFieldPicker.getRow().setActive(false);
						panel.parentFourthFieldPicker.getRow().setActive(false);
						panel.childFourthFieldPicker.getRow().setActive(false);
						panel.parentFifthFieldPicker.getRow().setActive(false);
						panel.childFifthFieldPicker.getRow().setActive(false);
						panel.parentSixthFieldPicker.getRow().setActive(false);
						panel.childSixthFieldPicker.getRow().setActive(false);
					}
					else {
						// Each of the five values below is placed on the parent or the child side
						// by the same section rule, with null passed through the FilterCondition
						// overload.
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).minValue == null) {
								panel.parentSecondFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.parentSecondFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).minValue);
							}
							
							panel.parentSecondFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentSecondFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).minValue == null) {
								panel.childSecondFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.childSecondFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).minValue);
							}
							
							panel.childSecondFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childSecondFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).maxValue == null) {
								panel.parentThirdFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.parentThirdFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).maxValue);
							}
							
							panel.parentThirdFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentThirdFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).maxValue == null) {
								panel.childThirdFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.childThirdFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).maxValue);
							}
							
							panel.childThirdFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childThirdFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).prefix == null) {
								panel.parentFourthFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.parentFourthFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).prefix);
							}
							
							panel.parentFourthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentFourthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).prefix == null) {
								panel.childFourthFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.childFourthFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).prefix);
							}
							
							panel.childFourthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childFourthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).suffix == null) {
								panel.parentFifthFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.parentFifthFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).suffix);
							}
							
							panel.parentFifthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentFifthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).suffix == null) {
								panel.childFifthFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.childFifthFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).suffix);
							}
							
							panel.childFifthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childFifthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).condition == null) {
								panel.parentSixthFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.parentSixthFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).condition);
							}
							
							panel.parentSixthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentSixthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).condition == null) {
								panel.childSixthFieldPicker.setSelection((FilterCondition)null);
							}
							else {
								panel.childSixthFieldPicker.setSelection(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).condition);
							}
							
							panel.childSixthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childSixthFieldPicker.getRow().setActive(false);
						}
					}
					
					// Type 5 uses the fixed number input and type 6 the fixed text input. A null
					// limit or mapping clears the input, so no value from the last element
					// remains.
					if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals != 5) {
						panel.fixedNumberField.getRow().setActive(false);
					}
					else {
						if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).limit == null) {
							panel.fixedNumberField.clear();
						}
						else {
							panel.fixedNumberField.setValue((Value)((BarcodeElement)owner.AppContext.selectedElements.firstElement()).limit);
						}
						panel.fixedNumberField.getRow().setActive(true);
					}

					if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals != 6) {
						panel.fixedTextField.getRow().setActive(false);
					}
					else {
						if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).mapping == null) {
							panel.fixedTextField.clear();
						}
						else {
							panel.fixedTextField.setValue(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).mapping);
						}
						panel.fixedTextField.getRow().setActive(true);
					}
					
					// Detach the listeners so that selecting the type does not fire them
					listeners = panel.barcodeTypeCombo.getComboBox().getActionListeners();
					// Removed from the Swing combo returned by getComboBox, the component whose
					// listeners were just read.
					for (ActionListener listener: listeners) {
						panel.barcodeTypeCombo.getComboBox().removeActionListener(listener);
						
					}
					
					// decimals is used directly as the index, so the stored type and the combo
					// order must match.
					panel.barcodeTypeCombo.setSelectedIndex(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals);
					
					// Reattached after the index is set, so a later choice by the user notifies
					// them again.
					for (ActionListener listener: listeners) {
						panel.barcodeTypeCombo.addActionListener(listener);
					}
					
					// Barcodes load only size, style and family, with no alignment or format
					// flags.
					panel.fontSizeField.setValue(new IntValue(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).font.getSize()));
					panel.boldCheck.setChecked(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).font.isBold());
					panel.italicCheck.setChecked(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).font.isItalic());
					for (int j = 0; j < fontFamilies.length; j++) {
						if (fontFamilies[j].replace(" (TTF)","").equals(((BarcodeElement)owner.AppContext.selectedElements.firstElement()).font.getFamily()) == true) {
							panel.fontFamilyCombo.setSelectedIndex(j);
							break;
						}
					}
					
					// Barcode layout: barcode group in column 3, and the font group in column 4
					// taking the spare width.
					panel.addChild(panel.barcodeGroup, new GridBagConstraints(3,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					panel.addChild(panel.fontGroup, new GridBagConstraints(4,0,1,1,1.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				}
			}
			else if (owner.AppContext.selectedElements.size() != 1) {
				// Section case. The detail section shows its own editable width from detailWidth.
				// Its order picker, in column 1, appears only with a child table, and detailGroup
				// sits in column 2 with weightx 10.0.
				if (owner.AppContext.detailSection.equals(owner.AppContext.selectedSection) == true) {
					panel.widthField.setValue(new IntValue(owner.AppContext.detailWidth));
					panel.widthField.getInput().getTextField().setEditable(true);
					
					if (owner.AppContext.childTable != null) {
						panel.detailOrderPicker.setSelection(owner.AppContext.detailOrderField);						
						panel.addChild(panel.detailOrderPicker.getRow(), new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					}
					
					panel.addChild(panel.detailGroup, new GridBagConstraints(2,0,1,1,10.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					// The two detail options are loaded after detailGroup has been added.
					panel.detailPrimaryEditor.setValue(owner.AppContext.detailPrimaryOption);
					panel.detailSecondaryEditor.setValue(owner.AppContext.detailSecondaryOption);
				}
				else {
					// Other sections show the printable width as read-only. Example: page width
					// 600 with margins 30 and 20 shows 550.
					panel.widthField.setValue(new IntValue(owner.AppContext.pageWidth - owner.AppContext.leftMargin - owner.AppContext.rightMargin));
					panel.widthField.getInput().getTextField().setEditable(false);
					
					// The group header has two stacked checks, in rows 0 and 1 of column 1. Group
					// footer and totals reuse sectionOptionCheck with their own flag, and the
					// footer uses footerOptionCheck. Any other section, such as the page header,
					// gets only the size group.
					if (owner.AppContext.groupHeaderSection.equals(owner.AppContext.selectedSection) == true) {
						panel.addChild(panel.sectionOptionCheck, new GridBagConstraints(1,0,1,1,0.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
						panel.sectionOptionCheck.setChecked((owner.AppContext.groupHeaderOption));
						
						panel.addChild(panel.sectionExtraOptionCheck, new GridBagConstraints(1,1,1,1,10.0,10.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
						panel.sectionExtraOptionCheck.setChecked((owner.AppContext.groupHeaderExtraOption));
					}
					else if (owner.AppContext.groupFooterSection.equals(owner.AppContext.selectedSection) == true) {
						panel.addChild(panel.sectionOptionCheck, new GridBagConstraints(1,0,1,1,10.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
						panel.sectionOptionCheck.setChecked((owner.AppContext.groupFooterOption));
					}
					else if (owner.AppContext.totalsSection.equals(owner.AppContext.selectedSection) == true) {
						panel.addChild(panel.sectionOptionCheck, new GridBagConstraints(1,0,1,1,10.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
						panel.sectionOptionCheck.setChecked((owner.AppContext.totalsOption));
					}
					else if (owner.AppContext.footerSection.equals(owner.AppContext.selectedSection) == true) {
						panel.addChild(panel.footerOptionCheck, new GridBagConstraints(1,0,1,1,10.0,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
						panel.footerOptionCheck.setChecked((owner.AppContext.footerOption));
					}
				}
										
				// A section's height is kept in its version field. storeValues writes it back
				// there.
				panel.heightField.setValue(new IntValue(owner.AppContext.selectedSection.version));
				
				// gridheight 2 lets the size group span both rows, beside the two stacked checks
				// of the group header.
				panel.addChild(panel.sizeGroup, new GridBagConstraints(0,0,1,2,0.01,0.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			}
		}
	}
	
	/**
	 * Returns the same panel for the controller's whole life. rebuildLayout changes its children,
	 * not the instance.
	 */
	public WatermarkedPanel getPanel() {
		return panel;
	}
	
	/**
	 * Reverse of rebuildLayout. It reloads the context, returns without writing in assign mode or
	 * with several elements selected, and otherwise writes the element, section or page values. It
	 * then stores the context back to the model and refreshes the owner's layout and menu.
	 * refreshTables only matters for page settings: table changes and the link field are applied
	 * only when it is true.
	 */
	public void storeValues(boolean refreshTables) {
		// Reloaded first so the edits land in a context that matches the model, which store then
		// writes back at the end.
		owner.AppContext.load(owner.model);
		if (owner.assignMode == true) {
			// The early returns also skip the store call and the owner refreshes, so nothing is
			// written in these cases.
			return;
		}
		
		if (owner.AppContext.selectedElements.size() > 1) {
			return;
		}
		
		// Same case split as rebuildLayout: an element or a section here, page settings in the
		// final else.
		if (owner.AppContext.selectedSection != null || owner.AppContext.selectedElements.size() != 0) {
			if (owner.AppContext.selectedElements.size() == 1) {
				((Element2)owner.AppContext.selectedElements.firstElement()).x = panel.xField.getValue().get();
				((Element2)owner.AppContext.selectedElements.firstElement()).y = panel.yField.getValue().get();
				((Element2)owner.AppContext.selectedElements.firstElement()).zOrder = panel.zField.getValue().get();
					
				// Lines skip height, width and background. Their size comes from the line inputs
				// below, and background keeps its stored value.
				if (!(owner.AppContext.selectedElements.firstElement() instanceof LineElement)) {
					((Element2)owner.AppContext.selectedElements.firstElement()).height = panel.heightField.getValue().get();
					((Element2)owner.AppContext.selectedElements.firstElement()).width = panel.widthField.getValue().get();
					((Element2)owner.AppContext.selectedElements.firstElement()).background = panel.resizeOptionEditor.getValue();
				}
					
				((Element2)owner.AppContext.selectedElements.firstElement()).foreground = panel.foregroundColorEditor.getValue();
				
				if (owner.AppContext.selectedElements.firstElement() instanceof LabelElement) {
					// Only buttons 0 to 8 are scanned, and the first checked one wins. If none is
					// checked, alignment keeps its old value.
					for (int j = 0; j < 9; j++) {
						if (panel.alignmentButtons[j].isChecked() == true) {
							((LabelElement)owner.AppContext.selectedElements.firstElement()).alignment = j;
							break;
						}
					}
		
					((LabelElement)owner.AppContext.selectedElements.firstElement()).text = panel.textEditor.getValue();
					// The style is built from the two checks: bold alone gives Font.BOLD (1),
					// italic alone gives Font.ITALIC (2), both give 3 and neither gives PLAIN (0).
					// The new Font uses the combo text with " (TTF)" removed, so the suffix never
					// reaches the element.
					int style = 0;
					if (panel.boldCheck.isChecked() == true) {
						style = Font.BOLD;
					}
					if (panel.italicCheck.isChecked() == true) {
						style |= Font.ITALIC;
					}
					((LabelElement)owner.AppContext.selectedElements.firstElement()).font = new Font(panel.fontFamilyCombo.getSelectedText().replace(" (TTF)",""), style, panel.fontSizeField.getValue().get().intValue());
					// At most one of the two assignments runs. If neither side applies, source
					// keeps its old value.
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
						((LabelElement)owner.AppContext.selectedElements.firstElement()).source = panel.parentConditionPicker.getSelection();
					}
					
					if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
						((LabelElement)owner.AppContext.selectedElements.firstElement()).source = panel.childConditionPicker.getSelection();
					}
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof FieldElement) {
					// content and fallback come from the picker pair of the side that the section
					// rule selects, matching how rebuildLayout loaded them.
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
						((FieldElement)owner.AppContext.selectedElements.firstElement()).content = panel.parentFieldPicker.getSelection();
						((FieldElement)owner.AppContext.selectedElements.firstElement()).fallback = panel.parentConditionPicker.getSelection();
					}
					
					if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
						((FieldElement)owner.AppContext.selectedElements.firstElement()).content = panel.childFieldPicker.getSelection();
						((FieldElement)owner.AppContext.selectedElements.firstElement()).fallback = panel.childConditionPicker.getSelection();
					}
					
					// The first checked button among 0 to 8 becomes decimals. If none is checked,
					// the value is unchanged.
					for (int j = 0; j < 9; j++) {
						if (panel.alignmentButtons[j].isChecked() == true) {
							((FieldElement)owner.AppContext.selectedElements.firstElement()).decimals = j;
							break;
						}
					}
					
					((FieldElement)owner.AppContext.selectedElements.firstElement()).underline = panel.underlineCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).version = panel.decimalsField.getInput().getLongValue();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).italic = panel.thousandsCheck.isChecked(); 
					((FieldElement)owner.AppContext.selectedElements.firstElement()).wrapped = panel.currencyCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).bold = panel.hideZeroCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).readOnly = panel.uppercaseCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).centered = panel.wrapCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).hidden = panel.trimCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).required = panel.accumulateCheck.isChecked();
					((FieldElement)owner.AppContext.selectedElements.firstElement()).selected = panel.borderCheck.isChecked();
					
					// Same style combination as for labels: 1 for bold, 2 for italic, 3 for both.
					int style = 0;
					if (panel.boldCheck.isChecked() == true) {
						style = Font.BOLD;
					}
					if (panel.italicCheck.isChecked() == true) {
						style |= Font.ITALIC;
					}
					((FieldElement)owner.AppContext.selectedElements.firstElement()).font = new Font(panel.fontFamilyCombo.getSelectedText().replace(" (TTF)",""), style, panel.fontSizeField.getValue().get().intValue());
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof BoxElement) {
					((BoxElement)owner.AppContext.selectedElements.firstElement()).thickness = panel.borderWidthField.getValue().get();
					((BoxElement)owner.AppContext.selectedElements.firstElement()).dashStyle = panel.cornerRadiusField.getValue().get();
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof LineElement) {
					((LineElement)owner.AppContext.selectedElements.firstElement()).width = panel.lineWidthField.getValue().get();
					((LineElement)owner.AppContext.selectedElements.firstElement()).height = panel.lineHeightField.getValue().get();
					((LineElement)owner.AppContext.selectedElements.firstElement()).thickness = panel.thicknessField.getValue().get();
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof ComputedElement) {
					// Combo entries after the first 12 map to operations 100 and up
					int op = panel.operationCombo.getSelectedIndex();
					// Indexes 0 to 11 are kept as they are. Index 12 becomes 100 and index 25
					// becomes 113, the reverse of rebuildLayout's offset.
					if (op > 11) {
						op += 88;
					}
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).type = op;
					
					// Only the inputs for the chosen operation are saved. Types 1, 2, 4, 7, 8, 10
					// and 11 save nothing besides the type, and values left by an earlier type
					// stay in the element.
					switch (op) {
					case 0:
						((ComputedElement)owner.AppContext.selectedElements.firstElement()).source = panel.sourcePicker.getSelection();
						break;
					case 3:
					case 5:
						((ComputedElement)owner.AppContext.selectedElements.firstElement()).pattern = panel.parameterField.getValue().getText();
						break;
					case 6:
						((ComputedElement)owner.AppContext.selectedElements.firstElement()).value2 = panel.constantField.getInput().getNumericValue();
						break;
					case 9:
						// Type 9 reads its operand only from the child picker. Without a child
						// table, source is left as it was.
						if (owner.AppContext.childTable != null) {
							((ComputedElement)owner.AppContext.selectedElements.firstElement()).source = panel.childOperandPicker.getSelection();
						}
						break;
					case 100:
					case 101:
					case 102:
					case 103:
					case 104:
					case 105:
					case 106:
					case 107:
					case 108:
					case 109:
					case 110:
					case 111:
					case 112:
					case 113:
						// Both operands come from one side, chosen by the section rule. If neither
						// side applies, source and secondSource are unchanged.
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							((ComputedElement)owner.AppContext.selectedElements.firstElement()).source = panel.parentOperandPicker.getSelection();
							((ComputedElement)owner.AppContext.selectedElements.firstElement()).secondSource = panel.parentSecondOperandPicker.getSelection();
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							((ComputedElement)owner.AppContext.selectedElements.firstElement()).source = panel.childOperandPicker.getSelection();
							((ComputedElement)owner.AppContext.selectedElements.firstElement()).secondSource = panel.childSecondOperandPicker.getSelection();
						}
						
						break;
					}
					
					// The checked alignment button becomes precision, mirroring how rebuildLayout
					// read it.
					for (int j = 0; j < 9; j++) {
						if (panel.alignmentButtons[j].isChecked() == true) {
							((ComputedElement)owner.AppContext.selectedElements.firstElement()).precision = j;
							break;
						}
					}
					
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).underline = panel.underlineCheck.isChecked();
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).version = panel.decimalsField.getInput().getLongValue();
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).italic = panel.thousandsCheck.isChecked(); 
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).wrapped = panel.currencyCheck.isChecked();
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).bold = panel.hideZeroCheck.isChecked();
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).readOnly = panel.uppercaseCheck.isChecked();
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).centered = panel.wrapCheck.isChecked();
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).selected = panel.borderCheck.isChecked();
					
					// Same style combination as above before the Font is rebuilt.
					int style = 0;
					if (panel.boldCheck.isChecked() == true) {
						style = Font.BOLD;
					}
					if (panel.italicCheck.isChecked() == true) {
						style |= Font.ITALIC;
					}
					((ComputedElement)owner.AppContext.selectedElements.firstElement()).font = new Font(panel.fontFamilyCombo.getSelectedText().replace(" (TTF)",""), style, panel.fontSizeField.getValue().get().intValue());
				}
				else if (owner.AppContext.selectedElements.firstElement() instanceof BarcodeElement) {
					((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals = panel.barcodeTypeCombo.getSelectedIndex();
					
					// The type is saved first because the tests below, and the row activation at
					// the end, read decimals or the combo index.
					if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
						((BarcodeElement)owner.AppContext.selectedElements.firstElement()).source = panel.parentFirstFieldPicker.getSelection();
					}
					
					if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
						((BarcodeElement)owner.AppContext.selectedElements.firstElement()).source = panel.childFirstFieldPicker.getSelection();
					}
					
					// Second to sixth values are saved only for type 1, the limit only for type 5
					// and the mapping only for type 6, the same rules rebuildLayout uses to show
					// them.
					if (panel.barcodeTypeCombo.getSelectedIndex() == 1) {
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).minValue = panel.parentSecondFieldPicker.getSelection();
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).minValue = panel.childSecondFieldPicker.getSelection();
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).maxValue = panel.parentThirdFieldPicker.getSelection();
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).maxValue = panel.childThirdFieldPicker.getSelection();
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).prefix = panel.parentFourthFieldPicker.getSelection();
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).prefix = panel.childFourthFieldPicker.getSelection();
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).suffix = panel.parentFifthFieldPicker.getSelection();
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).suffix = panel.childFifthFieldPicker.getSelection();
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).condition = panel.parentSixthFieldPicker.getSelection();
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							((BarcodeElement)owner.AppContext.selectedElements.firstElement()).condition = panel.childSixthFieldPicker.getSelection();
						}
					}
					
					if (panel.barcodeTypeCombo.getSelectedIndex() == 5) {
						((BarcodeElement)owner.AppContext.selectedElements.firstElement()).limit = panel.fixedNumberField.getInput().getNumericValue();
					}

					if (panel.barcodeTypeCombo.getSelectedIndex() == 6) {
						((BarcodeElement)owner.AppContext.selectedElements.firstElement()).mapping = panel.fixedTextField.getInput().getTextValue();
					}

					// Same style combination as for the other text elements.
					int style = 0;
					if (panel.boldCheck.isChecked() == true) {
						style = Font.BOLD;
					}
					if (panel.italicCheck.isChecked() == true) {
						style |= Font.ITALIC;
					}
					((BarcodeElement)owner.AppContext.selectedElements.firstElement()).font = new Font(panel.fontFamilyCombo.getSelectedText().replace(" (TTF)",""), style, panel.fontSizeField.getValue().get().intValue());
					
					// Row activation is recomputed from the saved type with the section rule, so
					// choosing another barcode type and storing updates which rows are on without
					// a full rebuild.
					if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals != 1) {
						panel.parentSecondFieldPicker.getRow().setActive(false);
						panel.childSecondFieldPicker.getRow().setActive(false);
						panel.parentThirdFieldPicker.getRow().setActive(false);
						panel.childThirdFieldPicker.getRow().setActive(false);
						panel.parentFourthFieldPicker.getRow().setActive(false);
						panel.childFourthFieldPicker.getRow().setActive(false);
						panel.parentFifthFieldPicker.getRow().setActive(false);
						panel.childFifthFieldPicker.getRow().setActive(false);
						panel.parentSixthFieldPicker.getRow().setActive(false);
						panel.childSixthFieldPicker.getRow().setActive(false);
					}
					else {
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							panel.parentSecondFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentSecondFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							panel.childSecondFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childSecondFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							panel.parentThirdFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentThirdFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							panel.childThirdFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childThirdFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							panel.parentFourthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentFourthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							panel.childFourthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childFourthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							panel.parentFifthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentFifthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							panel.childFifthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childFifthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.parentTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section != owner.AppContext.detailSection) {
							panel.parentSixthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.parentSixthFieldPicker.getRow().setActive(false);
						}
						
						if (owner.AppContext.childTable != null && ((Element2)owner.AppContext.selectedElements.firstElement()).section == owner.AppContext.detailSection) {
							panel.childSixthFieldPicker.getRow().setActive(true);
						}
						else {
							panel.childSixthFieldPicker.getRow().setActive(false);
						}						
					}

					// Fixed number and fixed text rows follow the saved type as in rebuildLayout,
					// but their values are not reloaded here.
					if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals != 5) {
						panel.fixedNumberField.getRow().setActive(false);
					}
					else {
						panel.fixedNumberField.getRow().setActive(true);
					}

					if (((BarcodeElement)owner.AppContext.selectedElements.firstElement()).decimals != 6) {
						panel.fixedTextField.getRow().setActive(false);
					}
					else {
						panel.fixedTextField.getRow().setActive(true);
					}

					// Redraws the view so the changed row activation shows at once.
					owner.getView().getComponent().updateUI();
				}
			}
			else {
				// Section case: the height input goes into the section's version, the same field
				// rebuildLayout read.
				owner.AppContext.selectedSection.version = panel.heightField.getValue().get();

				// The detail section saves its width and both options. The order field is saved
				// only with a child table, since only then was its picker shown.
				if (owner.AppContext.detailSection.equals(owner.AppContext.selectedSection) == true) {
					owner.AppContext.detailWidth = panel.widthField.getValue().get();
					
					if (owner.AppContext.childTable != null) {
						owner.AppContext.detailOrderField = panel.detailOrderPicker.getSelection();
					}
					
					owner.AppContext.detailSecondaryOption = panel.detailSecondaryEditor.getValue();
					owner.AppContext.detailPrimaryOption = panel.detailPrimaryEditor.getValue();
				}
				else if (owner.AppContext.groupHeaderSection.equals(owner.AppContext.selectedSection) == true) {
					owner.AppContext.groupHeaderOption = panel.sectionOptionCheck.isChecked();
					owner.AppContext.groupHeaderExtraOption = panel.sectionExtraOptionCheck.isChecked();
				}
				else if (owner.AppContext.groupFooterSection.equals(owner.AppContext.selectedSection) == true) {
					owner.AppContext.groupFooterOption = panel.sectionOptionCheck.isChecked();
				}
				else if (owner.AppContext.totalsSection.equals(owner.AppContext.selectedSection) == true) {
					owner.AppContext.totalsOption = panel.sectionOptionCheck.isChecked();
				}
				else if (owner.AppContext.footerSection.equals(owner.AppContext.selectedSection) == true) {
					owner.AppContext.footerOption = panel.footerOptionCheck.isChecked();
				}	
			}
		}
		else {
			// Page case: size and margins are always saved, whatever refreshTables is.
			owner.AppContext.pageWidth = panel.widthField.getValue().get();
			owner.AppContext.pageHeight = panel.heightField.getValue().get();
			owner.AppContext.leftMargin = panel.leftMarginField.getValue().get();
			owner.AppContext.rightMargin = panel.rightMarginField.getValue().get();
			owner.AppContext.topMargin = panel.topMarginField.getValue().get();
			owner.AppContext.bottomMargin = panel.bottomMarginField.getValue().get();
			
			owner.AppContext.parentOrderField = panel.parentOrderPicker.getSelection(); 
			
			// h is the printable width. Example: width 600, margins 30 and 20 give 550, so a
			// detailWidth of 580 becomes 550 and 500 is left unchanged.
			int h = owner.AppContext.pageWidth - owner.AppContext.leftMargin - owner.AppContext.rightMargin;
			if (owner.AppContext.detailWidth > h) {
				owner.AppContext.detailWidth = h;
			}
			
			// Table changes and the link field are applied only when the caller asks for them.
			if (refreshTables == true) {
				
				// Changing a table drops the field and barcode elements bound to the old one
				if (owner.AppContext.parentTable != panel.parentTableField.getTable()) {
					owner.AppContext.parentTable = panel.parentTableField.getTable();
						
					// Walks each list from the end so that removeElementAt does not shift entries
					// not yet visited. Going forward over [Field, Field] would remove index 0 and
					// then skip the entry moved into it. The parent table feeds header, footer,
					// group header, group footer and totals; the detail section is handled with
					// the child table.
					for (int i = owner.AppContext.headerSection.elements.size() - 1; i >= 0; i--) { 
						if (owner.AppContext.headerSection.elements.elementAt(i) instanceof FieldElement || owner.AppContext.headerSection.elements.elementAt(i) instanceof BarcodeElement) {
							owner.AppContext.headerSection.elements.removeElementAt(i);
						}
					}

					for (int i = owner.AppContext.footerSection.elements.size() - 1; i >= 0; i--) { 
						if (owner.AppContext.footerSection.elements.elementAt(i) instanceof FieldElement || owner.AppContext.footerSection.elements.elementAt(i) instanceof BarcodeElement) {
							owner.AppContext.footerSection.elements.removeElementAt(i);
						}
					}
					
					for (int i = owner.AppContext.groupHeaderSection.elements.size() - 1; i >= 0; i--) { 
						if (owner.AppContext.groupHeaderSection.elements.elementAt(i) instanceof FieldElement || owner.AppContext.groupHeaderSection.elements.elementAt(i) instanceof BarcodeElement) {
							owner.AppContext.groupHeaderSection.elements.removeElementAt(i);
						}
					}

					for (int i = owner.AppContext.groupFooterSection.elements.size() - 1; i >= 0; i--) { 
						if (owner.AppContext.groupFooterSection.elements.elementAt(i) instanceof FieldElement || owner.AppContext.groupFooterSection.elements.elementAt(i) instanceof BarcodeElement) {
							owner.AppContext.groupFooterSection.elements.removeElementAt(i);
						}
					}

					for (int i = owner.AppContext.totalsSection.elements.size() - 1; i >= 0; i--) { 
						if (owner.AppContext.totalsSection.elements.elementAt(i) instanceof FieldElement || owner.AppContext.totalsSection.elements.elementAt(i) instanceof BarcodeElement) {
							owner.AppContext.totalsSection.elements.removeElementAt(i);
						}
					}
						
					// Every parent-side picker is reloaded with the new table so its choices come
					// from it.
					panel.parentFieldPicker.loadTable(owner.AppContext.parentTable, true);					
					panel.parentConditionPicker.loadTable(owner.AppContext.parentTable, true);
						
					panel.parentOperandPicker.loadTable(owner.AppContext.parentTable, true);
					panel.parentSecondOperandPicker.loadTable(owner.AppContext.parentTable, true);

					panel.parentOrderPicker.loadTable(owner.AppContext.parentTable, true);
						
					panel.parentFirstFieldPicker.loadTable(owner.AppContext.parentTable, true);
					panel.parentSecondFieldPicker.loadTable(owner.AppContext.parentTable, true);
					panel.parentThirdFieldPicker.loadTable(owner.AppContext.parentTable, true);
					panel.parentFourthFieldPicker.loadTable(owner.AppContext.parentTable, true);
					panel.parentFifthFieldPicker.loadTable(owner.AppContext.parentTable, true);
					panel.parentSixthFieldPicker.loadTable(owner.AppContext.parentTable, true);
				}
	
				// Same reference test for the child table. Only the detail section's field and
				// barcode elements are dropped.
				if (owner.AppContext.childTable != panel.childTableField.getTable()) {
					owner.AppContext.childTable = panel.childTableField.getTable();
						
					for (int i = owner.AppContext.detailSection.elements.size() - 1; i >= 0; i--) { 
						if (owner.AppContext.detailSection.elements.elementAt(i) instanceof FieldElement || owner.AppContext.detailSection.elements.elementAt(i) instanceof BarcodeElement) {
							owner.AppContext.detailSection.elements.removeElementAt(i);
						}
					}
															
					// Every child-side picker, including detailOrderPicker, is reloaded with the
					// new child table.
					panel.childFieldPicker.loadTable(owner.AppContext.childTable, true);
					panel.childConditionPicker.loadTable(owner.AppContext.childTable, true);
						
					panel.childOperandPicker.loadTable(owner.AppContext.childTable, true);
					panel.childSecondOperandPicker.loadTable(owner.AppContext.childTable, true);

					panel.detailOrderPicker.loadTable(owner.AppContext.childTable, true);
						
					panel.childFirstFieldPicker.loadTable(owner.AppContext.childTable, true);
					panel.childSecondFieldPicker.loadTable(owner.AppContext.childTable, true);
					panel.childThirdFieldPicker.loadTable(owner.AppContext.childTable, true);
					panel.childFourthFieldPicker.loadTable(owner.AppContext.childTable, true);
					panel.childFifthFieldPicker.loadTable(owner.AppContext.childTable, true);
					panel.childSixthFieldPicker.loadTable(owner.AppContext.childTable, true);
				}
				
				// The combo lists, after "none", the child fields that point to the parent table
				if (owner.AppContext.parentTable != null && owner.AppContext.childTable != null && panel.linkCombo.getSelectedIndex() > 0) {				
					// counter is the position among matching fields. Example: combo index 2 gives
					// counter 1; the first matching field lowers it to 0 and the second to -1,
					// which picks the second match, C in the rebuildLayout example. With fewer
					// matches than needed, linkField keeps its old value.
					int counter = panel.linkCombo.getSelectedIndex() - 1;
					
					Iterator i = owner.AppContext.childTable.getFields().iterator();
					while (i.hasNext()) {
						Field field = (Field)i.next();
						
						// The test must match the one in rebuildLayout, or the index will point to
						// a different field.
						if (field instanceof ListField && ((ListField)field).getTargetTable().equals(owner.AppContext.parentTable) == true) {
							counter--;
							if (counter < 0) {
								owner.AppContext.linkField = (ListField)field; 
								break;
							}
						}
					}
				}
				else {
					// Index 0 ("none"), or a missing parent or child table, clears the link.
					owner.AppContext.linkField = null;
				}
			}
		}
		
		// The edited context goes back to the model before the owner redraws, so the layout and
		// menu reflect the new values.
		owner.AppContext.store(owner.model);
		owner.refreshLayout();
		owner.refreshMenu();		
	}
	
	/**
	 * Handles only labels: it opens TranslationEditor with the label's attributes and text. A null
	 * result means the edit was cancelled and nothing changes. Requires a non-empty selection,
	 * since firstElement on an empty Vector throws NoSuchElementException.
	 */
	public void applyFontMap() {
		
		// The context is not reloaded here, so the selection is the one loaded by the last
		// rebuildLayout or storeValues.
		Element2 element = (Element2)owner.AppContext.selectedElements.firstElement();
		if (element instanceof LabelElement) {
			HashMap map = TranslationEditor.editTranslations(((LabelElement)element).attributes, null, ((LabelElement)element).text);
			
			if (map != null) {
				// The null key carries the default text
				if (map.containsKey(null) == true) {
					((LabelElement)element).text = (String)map.get(null);
					// The null key is removed once its text is taken, so attributes keeps only the
					// other entries of the map.
					map.remove(null);
				}
				((LabelElement)element).attributes = map;
				
				// Rebuilds the controls and redraws the view so the new label text appears in the
				// text editor.
				refresh();
			}
		}
	}
}
