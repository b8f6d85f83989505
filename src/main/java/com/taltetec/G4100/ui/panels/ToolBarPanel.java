package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

// Barra de herramientas con desplazamiento
public class ToolBarPanel extends ComponentPanel {

	/**
	 * Children go into this toolbar, but getComponent2 exposes the wrapping scroll pane.
	 */
	JToolBar toolBar;

	// Crear barra de herramientas
	public ToolBarPanel(int orientation) {
		// Crear barra de herramientas
		toolBar = new JToolBar(orientation);
		// Envolver la barra en un panel con desplazamiento
		setComponent(new ScrollPanel(toolBar).scrollPane());
		// Only the axis along the bar can scroll, and its scrollbar gets zero preferred size so it
		// takes no room from the buttons.
		if (orientation == SwingConstants.HORIZONTAL) {
			scrollPane().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scrollPane().getHorizontalScrollBar().setPreferredSize(new Dimension(0, 0));
		} else {
			scrollPane().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane().getVerticalScrollBar().setPreferredSize(new Dimension(0, 0));
		}
		scrollPane().setBorder(new EmptyBorder(0, 0, 0, 0));
		// No permitir arrastre
		toolBar.setFloatable(false);
		toolBar.setBorder(new EmptyBorder(1, 1, 1, 1));
		toolBar.setMargin(new Insets(0, 0, 0, 0));
	}

	// Añadir componente
	@Override
	public void addChild(ComponentPanel comp) {
		// Children are added to the toolbar, not to the scroll pane handed out by getComponent2.
		toolBar.add(comp.getComponent2());
	}

	// Obtener el panel de desplazamiento
	public JScrollPane scrollPane() {
		// Calls super so it does not recurse into the override below, which returns this same
		// pane.
		return (JScrollPane) super.getComponent2();
	}

	// Obtener la barra
	public JToolBar getToolBar() {
		return toolBar;
	}

	// Añadir separación
	public void addSeparator() {
		toolBar.addSeparator();
	}

	// Añadir componente con restricciones específicas
	@Override
	public void addChild(ComponentPanel comp, Object restricion) {
		toolBar.add(comp.getComponent2(), restricion);
	}

	// Borrar componente
	@Override
	public void removeChild(ComponentPanel comp) {
		toolBar.remove(comp.getComponent2());
	}

	// Borrar todos los componentes
	@Override
	public void removeAllChildren() {
		// Borrar todos los componentes
		toolBar.removeAll();
	}

	@Override
	public JComponent getComponent2() {
		// Containers that add this panel get the scroll pane, not the bare toolbar.
		return scrollPane();
	}

	/** Other name of addChild. */
	public void addItem(ComponentPanel comp) {
		addChild(comp);
	}

	/** The component the bar is shown in, for callers that lay it out again (updateUI). */
	public JComponent getPanel() {
		return getComponent2();
	}

	/** Other names of addSeparator and addChild, as the table windows add their buttons. */
	public void addGap() {
		addSeparator();
	}

	public void addTool(ComponentPanel comp) {
		addChild(comp);
	}

	/** Other name of removeAllChildren: the record window empties the bar before refilling it. */
	public void clear() {
		removeAllChildren();
	}

	/** Other name of addSeparator. */
	public void separate() {
		addSeparator();
	}

	/** Lays the bar out again once its buttons are all added. */
	public void finishLayout() {
		toolBar.revalidate();
		toolBar.repaint();
	}
}
