package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Radio button with theme-tinted icons. Enter moves focus, and focus scrolls it into view.
 */
public class RadioButtonField extends ComponentPanel
{
	/** The value this option stands for (a key, a level, an aggregate), set by whoever builds the group. */
	public Object value;

	public RadioButtonField(String label,LongValue value)
	{
	 setComponent(new JRadioButton(label));
     
	 getRadioButton().setFont(ThemeManager.bodyFont);	
	 // Icons are drawn at iconSize and tinted with the foreground colour.
	 getRadioButton().setIcon(IconLoader.load("rbNoSeleccionado.png",ThemeManager.iconSize,ThemeManager.iconSize,false,ThemeManager.foregroundColor).icon);
	 getRadioButton().setSelectedIcon(IconLoader.load("rbSeleccionado.png",ThemeManager.iconSize,ThemeManager.iconSize,false,ThemeManager.foregroundColor).icon);
	 
	 this.value=value;
	 addKeyListener5(new EnterTransfersFocusListener(this));
	 getRadioButton().addFocusListener(new ScrollOnFocusListener2(this));
	}
	
	public RadioButtonField(String label)
	{
     // Creates the field with no value.
     this(label,null);
	}	
	
	public JRadioButton getRadioButton()
	{
	 return (JRadioButton)super.getComponent2();
	}

    public boolean isSelected2()
    {
	 return getRadioButton().isSelected();
	}
	
	public void setSelected2(boolean selected)
	{
     getRadioButton().setSelected(selected);	
	}	
	
	@Override
	public void focus()
    { 	
	 getRadioButton().requestFocus();
    }	
	
	/**
	 * Fires on every selection change, not on focus loss, and passes a null event. Listeners must
	 * not read the event.
	 */
	public void addFocusLostListener(FocusListener listener)
    {
	 getRadioButton().addItemListener(e->listener.focusLost(null));
	}
	
	public void addKeyListener5(KeyListener keyListener)
	{
	 getRadioButton().addKeyListener(keyListener);
	}

    /**
     * Also removes the Enter listener added by the constructor.
     */
    public void removeKeyListeners()
	{
     for (KeyListener listener:getRadioButton().getKeyListeners())
	  getRadioButton().removeKeyListener(listener);	
	}
	
	public void addActionListener4(ActionListener actionListener)
	{
	 getRadioButton().addActionListener(actionListener);
	}	
	
	@Override
	public JComponent getComponent2()
	{
	 return getRadioButton();
	}

	/** Other name of isSelected2. */
	public boolean isSelected() {
		return isSelected2();
	}

	/** Other name of isSelected2. */
	public boolean isChecked() {
		return isSelected2();
	}

	/** Other name of isSelected2. */
	public boolean isRadioSelected() {
		return isSelected2();
	}

	/** Other name of setSelected2. */
	public void setSelected(boolean selected) {
		setSelected2(selected);
	}

	/** Other name of getRadioButton. */
	public JRadioButton getButton() {
		return getRadioButton();
	}

	/** Other name of addActionListener4. */
	public void addActionListener(ActionListener actionListener) {
		addActionListener4(actionListener);
	}


	/** Other name of setSelected2. */
	public void setChecked(boolean selected) {
		setSelected2(selected);
	}

	/** Other name of getRadioButton, as the price options read its text. */
	public JRadioButton getInput() {
		return getRadioButton();
	}

	public JRadioButton getTextField() {
		return getRadioButton();
	}

	/** Other name of focus. */
	public void focusField() {
		focus();
	}

	/** Lets the option be chosen or not. */
	public void setFieldEnabled(boolean enabled) {
		getRadioButton().setEnabled(enabled);
	}
}
