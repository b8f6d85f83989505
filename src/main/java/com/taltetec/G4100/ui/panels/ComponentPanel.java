package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Base of the program's widgets. A widget wraps one Swing component, set with setComponent,
 * rather than being one: containers take the wrapped component of each child (getComponent2,
 * which subclasses override to hand out a scroll pane or the inner control). Dialogs call focus()
 * when the widget is shown.
 */
public class ComponentPanel {

	/** The wrapped Swing component. */
	private JComponent component;

	/** Free slot for the object a widget stands for (the window of a task button, a shortcut...). */
	public Object tag;

	public ComponentPanel() {
	}

	/** Sets the Swing component this widget wraps. */
	public void setComponent(JComponent component) {
		this.component = component;
	}

	/** Returns the component containers add for this widget. */
	public JComponent getComponent2() {
		return component;
	}

	/** Other name of getComponent2. */
	public JComponent getComponent() {
		return getComponent2();
	}

	/** Other name of getComponent2: the Swing control that takes the input. */
	public JComponent getInputComponent() {
		return getComponent2();
	}

	/** Other name of getComponent2. */
	public JComponent asComponent() {
		return getComponent2();
	}

	/** Other name of getComponent2. */
	public JComponent getContainer() {
		return getComponent2();
	}

	/** Adds a child widget's component to this widget's component. */
	public void addChild(ComponentPanel child) {
		getComponent2().add(child.getComponent2());
	}

	/** Adds a child widget's component with layout constraints (GridBagConstraints, a BorderLayout side...). */
	public void addChild(ComponentPanel child, Object constraints) {
		getComponent2().add(child.getComponent2(), constraints);
	}

	/** Adding a border to a widget means framing it: other name of setBorder2. */
	public void addChild(Border border) {
		setBorder2(border);
	}

	/** Other name of setBorder2. */
	public void add(Border border) {
		setBorder2(border);
	}

	/** Other name of addChild. */
	public void add(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild. */
	public void add(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void addComponent(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild. */
	public void addComponent(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void addWithConstraints(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void add2(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void addPanel(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void placeChild(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void addButton(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild. */
	public void addField(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild. */
	public void addLabel(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild. */
	public void addContent(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Adds a plain Swing component, with layout constraints, to this widget's component. */
	public void addContent(JComponent child, Object constraints) {
		getComponent2().add(child, constraints);
	}

	/** Other name of removeChild. */
	public void removeContent(ComponentPanel child) {
		removeChild(child);
	}

	/** Removes a plain Swing component from this widget's component. */
	public void removeContent(JComponent child) {
		getComponent2().remove(child);
	}

	/** Adding a layout to a widget means laying its children out with it: other name of setLayout2. */
	public void addChild(LayoutManager layout) {
		setLayout2(layout);
	}

	/** Other name of addChild. */
	public void addControl(ComponentPanel child) {
		addChild(child);
	}

	/** Other name of addChild with constraints. */
	public void addControl(ComponentPanel child, Object constraints) {
		addChild(child, constraints);
	}

	/** Other name of addChild. */
	public void addRow(ComponentPanel child) {
		addChild(child);
	}

	/** Removes a child widget's component from this widget's component. */
	public void removeChild(ComponentPanel child) {
		getComponent2().remove(child.getComponent2());
	}

	/** Other name of removeChild. */
	public void remove(ComponentPanel child) {
		removeChild(child);
	}

	/** Removes every child component. */
	public void removeAllChildren() {
		getComponent2().removeAll();
	}

	/** Other name of removeAllChildren. */
	public void removeAll() {
		removeAllChildren();
	}

	/** Sets the layout the children are placed with. */
	public void setLayout2(LayoutManager layout) {
		getComponent2().setLayout(layout);
	}

	/** Other name of setLayout2. */
	public void setLayout(LayoutManager layout) {
		setLayout2(layout);
	}

	/** Other name of setLayout2. */
	public void applyLayout(LayoutManager layout) {
		setLayout2(layout);
	}

	/** Other name of setLayout2. */
	public void useLayout(LayoutManager layout) {
		setLayout2(layout);
	}

	/** Other name of setLayout2. */
	public void setPanelLayout(LayoutManager layout) {
		setLayout2(layout);
	}

	public void setVisible2(boolean visible) {
		getComponent2().setVisible(visible);
	}

	/** Other name of setVisible2. */
	public void setVisible(boolean visible) {
		setVisible2(visible);
	}

	/** Other name of setVisible2. */
	public void setShown(boolean visible) {
		setVisible2(visible);
	}

	public boolean isVisible2() {
		return getComponent2().isVisible();
	}

	/** Other name of isVisible2. */
	public boolean isVisible() {
		return isVisible2();
	}

	public void setBorder2(Border border) {
		getComponent2().setBorder(border);
	}

	/** Other name of setBorder2. */
	public void setBorder(Border border) {
		setBorder2(border);
	}

	/** Other name of setBorder2. */
	public void setTitledBorder(Border border) {
		setBorder2(border);
	}

	/** Other name of setBorder2. */
	public void applyBorder(Border border) {
		setBorder2(border);
	}

	/** Other name of setBorder2. */
	public void addBorder(Border border) {
		setBorder2(border);
	}

	/** Other name of setBorder2. */
	public void setPanelBorder(Border border) {
		setBorder2(border);
	}

	public void setEnabled2(boolean enabled) {
		getComponent2().setEnabled(enabled);
	}

	/** Other name of setEnabled2. */
	public void setEnabled(boolean enabled) {
		setEnabled2(enabled);
	}

	/** Other name of setEnabled2. */
	public void setEnabled3(boolean enabled) {
		setEnabled2(enabled);
	}

	/** Other name of setEnabled2. */
	public void setActive(boolean enabled) {
		setEnabled2(enabled);
	}

	/** Other name of setEnabled2. */
	public void setInputEnabled(boolean enabled) {
		setEnabled2(enabled);
	}

	/** Other name of setEnabled2. */
	public void setEditable(boolean enabled) {
		setEnabled2(enabled);
	}

	public boolean isEnabled2() {
		return getComponent2().isEnabled();
	}

	/** Sets the size the widget asks its container and dialog for. */
	public void setSize2(Dimension size) {
		getComponent2().setPreferredSize(size);
	}

	/** Other name of setSize2. */
	public void setPreferredSize(Dimension size) {
		setSize2(size);
	}

	/** Other name of setSize2. */
	public void setPanelSize(Dimension size) {
		setSize2(size);
	}

	public void addMouseListener2(MouseListener listener) {
		getComponent2().addMouseListener(listener);
	}

	/** Other name of addMouseListener2. */
	public void addMouseListener(MouseListener listener) {
		addMouseListener2(listener);
	}

	/**
	 * Moves the keyboard focus into the widget. Dialogs call it when the widget is shown; widgets
	 * override it to focus their input control.
	 */
	public void focus() {
		getComponent2().requestFocusInWindow();
	}

	/**
	 * Tab index of the picker this field's widget opened in the record window, or null while it
	 * has none. The record window shifts it down when an earlier tab is closed.
	 */
	public Integer recordId;

	/** Other name of isEnabled2: an enabled widget can be edited. */
	public boolean isEditable() {
		return isEnabled2();
	}

	/** Whether the wrapped component can take keyboard focus (off for read-only notices). */
	public void setFocusable2(boolean focusable) {
		getComponent2().setFocusable(focusable);
	}
}
