/*
 * Builds a one-row toolbar bound to a ListEditor and wires every button to it. Add transfers the
 * selection; delete, edit, view and trash act on the selected rows; the arrows and sort reorder
 * lines; and the lines button opens the selection. The editor is stored in controller3 before any
 * listener is attached, and ContextMenuListener2 reads it back through this toolbar when sort is
 * right-clicked. The constructor flags only set visibility: every button is always added as a
 * child.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.theme.ThemeManager;

public class LineToolbar extends ToolBarPanel {

	ImageButton editButton = new ImageButton("editar.png", ThemeManager.mediumSpacing);
	ImageButton viewButton = new ImageButton("ver.png", ThemeManager.mediumSpacing);
	ImageButton deleteButton = new ImageButton("borrar.png", ThemeManager.mediumSpacing);
	public ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);
	ImageButton trashButton = new ImageButton("papelera.png", ThemeManager.mediumSpacing);

	ImageButton moveUpButton = new ImageButton("flecha_arriba.png", ThemeManager.mediumSpacing);
	ImageButton moveDownButton = new ImageButton("flecha_abajo.png", ThemeManager.mediumSpacing);
	ImageButton sortButton = new ImageButton("ordenar.png", ThemeManager.mediumSpacing);

	ImageButton linesButton = new ImageButton("lineas-doc.png", ThemeManager.mediumSpacing);
	/**
	 * Editor that every button action delegates to. It is package-visible so ContextMenuListener2
	 * can reach it.
	 */
	ListEditor controller3;

	public LineToolbar(ListEditor c, boolean showTrash, boolean showMoveAndSortButtons) {
		super(1);
		controller3 = c;
		// When the editor's ticket is an AttachmentBaseTable, the add tooltip uses the asignar
		// message instead of agregar. Only the text changes; the action is transferSelected(false)
		// in both cases.
		if (controller3.getTicket() instanceof AttachmentBaseTable)
			addButton.setTooltip(Messages.get("asignar") + " (F7)");
		else
			addButton.setTooltip(Messages.get("agregar") + " (F7)");
		deleteButton.setTooltip(Messages.get("borrar"));
		editButton.setTooltip(Messages.get("editar"));
		viewButton.setTooltip(Messages.get("irA"));
		trashButton.setTooltip(Messages.get("papelera"));
		moveUpButton.setTooltip(Messages.get("subir"));
		sortButton.setTooltip(Messages.get("reordenar"));
		moveDownButton.setTooltip(Messages.get("bajar"));
		linesButton.setTooltip(Messages.format("listadoDe1", new String[] { Messages.get("lineas") }));
		addChild(addButton);
		addChild(deleteButton);
		addChild(editButton);
		addChild(viewButton);
		addChild(trashButton);
		addSeparator();
		addChild(linesButton);
		addSeparator();
		addChild(moveUpButton);
		addChild(sortButton);
		addChild(moveDownButton);
		// Add passes false to transferSelected and view passes false to openSelection. What the
		// flag selects is decided inside ListEditor.
		addButton.addActionListener3(e -> controller3.transferSelected(false));
		deleteButton.addActionListener3(e -> controller3.deleteSelected());
		editButton.addActionListener3(e -> controller3.editSelected());
		viewButton.addActionListener3(e -> controller3.openSelection(false));
		// The trash button runs executeSelected on the editor.
		trashButton.addActionListener3(e -> controller3.executeSelected());
		// Visibility is set after the button has been added, so a hidden button stays a child of
		// the toolbar with its listener attached.
		trashButton.setVisible2(showTrash);
		moveUpButton.addActionListener3(e -> controller3.moveSelectedUp());
		sortButton.addActionListener3(e -> controller3.sortLines());
		// Besides its click action, sort gets a right-click listener that refreshes the editor's
		// view.
		sortButton.addMouseListener2(new ContextMenuListener2(this));
		moveDownButton.addActionListener3(e -> controller3.moveSelectedDown());
		// One flag hides or shows all three reorder buttons together, while the separators around
		// them are always added.
		moveUpButton.setVisible2(showMoveAndSortButtons);
		sortButton.setVisible2(showMoveAndSortButtons);
		moveDownButton.setVisible2(showMoveAndSortButtons);
		// The lines button calls openSelected, which is a different call from the view button's
		// openSelection(false).
		linesButton.addActionListener3(e -> controller3.openSelected());
	}
}
