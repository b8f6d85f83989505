package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ComboField extends ComponentPanel
{
    /** A value the owner keeps with the combo, such as the index chosen before the current one. */
    public Object value;

    public ComboField()
    {
        super();

        setComponent(new JComboBox());

        addKeyListener4(new ComboEnterKeyAdapter(this));

        getCombo().addFocusListener(new ComboFocusListener(this));
    }

    public JComboBox getCombo()
    {
        return ((JComboBox) super.getComponent2());
    }

    /**
     * Null is ignored. Every element is cast to String, so other types throw ClassCastException.
     */
    public void addItems(final Vector v)
    {
        if (v == null)
            return;

        for (int x=0; x<v.size(); x++)
            getCombo().addItem((String) v.elementAt(x));
    }

    public void addItems(final String [] array)
    {
        if (array == null)
            return;

        for (int x=0; x<array.length; x++)
            getCombo().addItem(array[x]);
    }

    public void clearItems()
    {
        getCombo().removeAllItems();
    }

    /**
     * Returns null when nothing is selected. Non-String items throw ClassCastException.
     */
    public String getSelectedItem2()
    {
        return (String) getCombo().getSelectedItem();
    }

    public int getSelectedIndex3()
    {
        return getCombo().getSelectedIndex();
    }

    public void setSelectedIndex2(final int selected)
    {
        getCombo().setSelectedIndex(selected);
    }

    public void setSelectedItem2(final String text)
    {
        getCombo().setSelectedItem(text);
    }

    public void addActionListener2(final ActionListener l)
    {
        getCombo().addActionListener(l);
    }

    @Override
    public void focus()
    {
        getCombo().requestFocus();
    }

    public void addKeyListener4(final KeyListener key)
    {
        getCombo().addKeyListener(key);
    }

    /**
     * Removes every key listener, including the Enter handler added in the constructor.
     */
    public void removeKeyListeners()
    {
        final KeyListener [] keys = getCombo().getKeyListeners();

        for (final KeyListener key : keys)
            getCombo().removeKeyListener(key);
    }

    public void setup()
    {
        // Fixed size, with at most four rows shown before the list scrolls.
        setSize2(new Dimension(427, 57));

        getCombo().setFont(ThemeManager.bodyFont.deriveFont(14F));
        getCombo().setMaximumRowCount(4);
        getCombo().setRenderer(new ComboCellRenderer(this));
    }

    @Override
    public JComponent getComponent2()
    {
        return getCombo();
    }

    /** Other name of getSelectedIndex3. */
    public int getSelectedIndex()
    {
        return getSelectedIndex3();
    }

    /** Other name of getSelectedIndex3. */
    public int selectedIndex()
    {
        return getSelectedIndex3();
    }

    /** Other name of setSelectedIndex2. */
    public void setSelectedIndex(final int selected)
    {
        setSelectedIndex2(selected);
    }

    /** Other name of getSelectedItem2. */
    public String getSelectedItem()
    {
        return getSelectedItem2();
    }

    /** Other name of getCombo. */
    public JComboBox getComboBox()
    {
        return getCombo();
    }


    /** Other name of addActionListener2. */
    public void addActionHandler(final ActionListener l)
    {
        addActionListener2(l);
    }


    /** Other name of addActionListener2. */
    public void addActionListener(final ActionListener l)
    {
        addActionListener2(l);
    }

    /** Other name of getSelectedIndex3. */
    public int getSelectedPosition()
    {
        return getSelectedIndex3();
    }

    /** Replaces the items with the given ones. */
    public void setItems(final Vector v)
    {
        clearItems();
        addItems(v);
    }

    /** Other names of the selection members above, as the report and document views call them. */
    public void addSelectionListener(final ActionListener l) { addActionListener2(l); }

    public int getChosenIndex() { return getSelectedIndex(); }

    public int getSelectedOption() { return getSelectedIndex(); }

    public void removeAllItems() { clearItems(); }

    public void clear() { clearItems(); }

    /** Other name of getSelectedItem: the chosen entry's text. */
    public String getSelectedText() { return getSelectedItem(); }

    public void selectIndex(final int selected) { setSelectedIndex(selected); }

    /** Runs the combo's action listeners as if the user had chosen the current item again. */
    public void trigger() {
        for (ActionListener l : getCombo().getActionListeners()) {
            l.actionPerformed(new java.awt.event.ActionEvent(getCombo(), java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
        }
    }

    /** Replaces the items with these texts. */
    public void setItems(final String[] items) {
        clearItems();
        addItems(items);
    }
}
