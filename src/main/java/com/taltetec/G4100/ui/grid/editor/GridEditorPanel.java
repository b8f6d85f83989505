/*
 * Edits one owner's calculated-field formula, tied to a section. loadData reads the section
 * caption and the formula text from CalculatedFieldsTable by owner, sets the selector and runs the
 * selection listener. The listener rebuilds a field picker for the chosen section. The field
 * button shows that picker in a confirm dialog and inserts the picked field's value text into the
 * editor. saveData checks the formula with FormulaFactory.evaluateFormula and writes it only when
 * that returns null; otherwise it shows the returned message.
 */
package com.taltetec.G4100.ui.grid.editor;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CalculatedFieldsTable;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TableColorTable;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextAreaPanel;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.report.FormulaFactory;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.ui.picker.ChoicePickerField;
import com.taltetec.G4100.ui.picker.PickerField;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

public class GridEditorPanel {
	LongValue owner;
	
	WatermarkedPanel panel;
	ChoicePickerField selector;
	/**
	 * Null while no section is chosen; the field button then does nothing.
	 */
	PickerField selection = null;
	TextAreaPanel editor;
	
	ToolBarPanel toolbar;
	ImageButton reloadButton;
	ImageButton saveButton;
	ImageButton fieldButton;
	ToolBarPanel bottomToolbar;
	/**
	 * Kept as a field so loadData can run it directly after setting the selector.
	 */
	ActionListener selectionListener;
	
	public GridEditorPanel(final LongValue owner) {
		panel = new WatermarkedPanel();
		panel.setPanelLayout(new GridBagLayout());
		
		toolbar = new ToolBarPanel(SwingConstants.HORIZONTAL);
		reloadButton = new ImageButton("recargar.png", ThemeManager.largeSpacing);
		reloadButton.setTooltip(Messages.get("recargar"));
		reloadButton.addClickListener(event -> loadData());
		
		saveButton = new ImageButton("guardar.png", ThemeManager.largeSpacing);
		saveButton.setTooltip(Messages.get("guardar"));
		saveButton.addClickListener(event -> saveData());
		
		toolbar.addChild(reloadButton);
		// The save button appears only at access level 4 or above.
		if(TableColorTable.getInstance().getAccessLevel() >= 4) {
			toolbar.addChild(saveButton);
		}
		
		fieldButton = new ImageButton("tabla.png", ThemeManager.buttonWidth);
		fieldButton.setTooltip(Messages.get("campo"));
		fieldButton.addClickListener(event -> {
            if(selection != null) {
                // The old pick is cleared before the dialog, so confirming with nothing picked
                // inserts nothing instead of a stale field.
                selection.setSelected((FilterCondition)null);
                if(Dialogs.confirmMessageIn(selection.getContainer(), Messages.get("campo"))==JOptionPane.YES_OPTION) {
                    // replaceSelection overwrites the selected text, or inserts at the caret when
                    // nothing is selected.
                    if(selection.getSelected() != null) editor.textArea().replaceSelection(selection.getSelected().getValue().asText());
                }                    
            }
		});
		
		bottomToolbar = new ToolBarPanel(SwingConstants.VERTICAL);
		bottomToolbar.addChild(fieldButton);
		
		selector = new ChoicePickerField(true);
		selectionListener = event -> {
            if(selector.getSelected() != null) {
                Vector sources = new Vector();
                // These three fields are passed to buildRowsForFiltered as the picker's extra
                // sources, along with the section's rows.
                sources.add(LedgerEntry.fromRegistry().getField(5));
                sources.add(Articles.getInstance().getField(16));
                sources.add(Articles.getInstance().getField(36));
                Vector columns = selector.getSelected().buildRowsForFiltered(false, null, sources);
                selection = new PickerField(columns, false);
            } else {
                selection = null;
            }        
		};
		selector.addListener(selectionListener);
		
		editor = new TextAreaPanel();
		
		panel.addChild(toolbar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
		panel.addChild(selector.getContainer(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
        panel.addChild(new ScrollPanel(editor), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
		panel.addChild(bottomToolbar, new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0 ,0));
		
		this.owner = owner;
		loadData();
	}
	
	@SuppressWarnings("unchecked")
	private void loadData() {
		Vector filter = new Vector();
		filter.add(new FilterCondition(CalculatedFieldsTable.getInstance().getField(3)));
		filter.add(new FilterCondition(CalculatedFieldsTable.getInstance().getField(4)));
		
		Vector columns = DatabaseSession.getInstance().queryByAgent(CalculatedFieldsTable.getInstance(), filter, owner);
		
		// An empty caption clears the selection; a caption that matches no section leaves the
		// previous selection as it was.
		if(((Value)columns.get(0)).asText().isEmpty()) selector.setSelected((Section)null);
		Vector tables = DatabaseSession.getInstance().sessionHelper.getSections();
		for(int i=0; i< tables.size(); i++) {
			Section s = (Section)tables.elementAt(i);
			if(s.getCaption().equals(((Value)columns.firstElement()).asText())) {
				selector.setSelected(s);
				break;
			}
		}
		
		// Called with a null event, which the lambda never reads, so the picker is rebuilt for the
		// section just loaded.
		selectionListener.actionPerformed(null);
		// Position 1 is field 4, the formula text; position 0 is field 3, the caption.
		editor.setText(((Value)columns.get(1)).asText());
		panel.getPanel().updateUI();
	}
	
	private void saveData() {
		Vector filter = new Vector();
		Vector columns = new Vector();
		
		// Same order as loadData: caption first, formula second.
		filter.add(CalculatedFieldsTable.getInstance().getField(3));
		filter.add(CalculatedFieldsTable.getInstance().getField(4));
		
		if(selector.getSelected() == null) columns.add(new TextValue(""));
		else columns.add(new TextValue(selector.getSelected().getCaption()));
		columns.add(new TextValue(editor.getText()));
		
		// A null result means the formula was accepted for that section caption; any other result
		// is an error message, and in that case nothing is written.
		String result = FormulaFactory.evaluateFormula(DatabaseSession.getInstance(), ((Value)columns.get(0)).asText(), ((Value)columns.get(1)).asText());
		if(result == null) {
			DatabaseSession.getInstance().updateLinks(CalculatedFieldsTable.getInstance(), owner, filter, columns);
			SpeechUtil.playSound("ok.wav");
		}
		else {
			Dialogs.showError(result);
			SpeechUtil.playSound("mal.wav");
		}
	}
	
	public WatermarkedPanel getPanel() {
		// Returns the same panel on every call, without a scroll wrapper.
		return panel;
	}
}
