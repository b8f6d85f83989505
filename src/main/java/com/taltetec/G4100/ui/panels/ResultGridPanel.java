/*
 * Lays out groups of BasePanels as columns placed side by side, each a GridBagLayout grid of
 * label/component pairs that fills columnCount pairs across before starting a new grid row.
 * buildLayout empties the panel and refills it, so it can be called again to rebuild. firstCell,
 * once found, is kept across rebuilds, and focus() resets the first control of that cell. Form,
 * info, selector and filter panels get their component wrapped in a stretching scroll panel. Other
 * cells keep their natural size. A lone InfoPanel or SimpleFilter skips the grid entirely.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.SimpleFilter;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;

/**
 * Grid layout panel that lays out label/component pairs in one or more
 * columns, with optional extra left indents per row/column.
 */
public class ResultGridPanel extends WatermarkedPanel {

    /**
     * First cell that is not a TextFieldRow, used for focus.
     */
    BasePanel firstCell = null;

    /**
     * Column panels, one per component group.
     */
    Vector rows = new Vector();

    /**
     * Current cell index during layout.
     */
    int col = 0;

    /**
     * Number of columns.
     */
    int columns = 1;

    /**
     * Constructor with single column.
     *
     * @param components component rows
     */
    public ResultGridPanel(Vector components) {
        // A single pair per grid row: the label goes at gridx 0 and the component at gridx 1, and
        // each later cell moves one row down.
        buildLayout(components, 1, null);
    }

    /**
     * Constructor with column count.
     *
     * @param components component rows
     * @param columnCount number of columns
     */
    public ResultGridPanel(Vector components, int columnCount) {
        // Cell positions are taken modulo and divided by columnCount, so it must be at least 1
        // whenever any cell has labels. With 2 columns, cells 0, 1, 2 land at (x0,y0), (x2,y0) and
        // (x0,y1), the component always one gridx to the right of its label.
        buildLayout(components, columnCount, null);
    }

    /**
     * Constructor with custom left indents per row/column.
     *
     * @param components component rows
     * @param yInsets extra left indents [row][column]
     */
    public ResultGridPanel(Vector components, Vector yInsets) {
        // yInsets must have the same shape as components, one Integer per BasePanel. That value is
        // added to the base left inset of 5 before ThemeManager.scale is applied.
        buildLayout(components, 1, yInsets);
    }

    /**
     * Builds the grid layout for the label/component pairs.
     *
     * @param components component rows
     * @param columnCount number of columns
     * @param yInsets extra left indents [row][column]
     */
    public void buildLayout(Vector components, int columnCount, Vector yInsets) {
        // When the whole input is a single InfoPanel or SimpleFilter, its first component fills
        // the panel through a BorderLayout instead of the grid. The rest of the method is skipped,
        // so rows and columns keep their previous values; firstCell is set to that cell if none was picked yet.
        if (components.size() == 1 && ((Vector) components.elementAt(0)).size() == 1 && (((Vector) components.elementAt(0)).elementAt(0) instanceof InfoPanel || ((Vector) components.elementAt(0)).elementAt(0) instanceof SimpleFilter)) {
            // Clearing first drops whatever a previous layout added.
            getPanel().removeAll();
            getPanel().setLayout(new BorderLayout());
            // Only the first element of the panel's components is shown; its labels are not added.
            addChild((ComponentPanel) (((BasePanel) ((Vector) components.elementAt(0)).elementAt(0))).getComponents().elementAt(0), BorderLayout.CENTER);
            if (firstCell == null) {
                firstCell = (BasePanel) ((Vector) components.elementAt(0)).elementAt(0);
            }
            return;
        }
        // With no indents given, a zero indent is built for every BasePanel, so the lookups below
        // never miss.
        if (yInsets == null) {
            yInsets = new Vector();
            for (int i = 0; i < components.size(); i++) {
                yInsets.add(new Vector());
                for (int j = 0; j < ((Vector) components.elementAt(i)).size(); j++) {
                    ((Vector) yInsets.lastElement()).add(0);
                }
            }
        }
        // The old column panels are forgotten here and detached from the panel by removeAll
        // further down.
        rows.removeAllElements();
        // Scans in group order and stops at the first BasePanel that is not a TextFieldRow. When
        // firstCell is already set from an earlier call, the scan does nothing.
        for (int i = 0; i < components.size() && firstCell == null; i++) {
            for (int j = 0; j < (((Vector) components.elementAt(i))).size() && firstCell == null; j++) {
                if (!(((Vector) components.elementAt(i)).elementAt(j) instanceof TextFieldRow)) {
                    firstCell = (BasePanel) ((Vector) components.elementAt(i)).elementAt(j);
                }
            }
        }
        columns = columnCount;
        getPanel().removeAll();
        setLayout2(new GridBagLayout());
        boolean lastRow = false;
        for (int i = 0; i < components.size(); i++) {
            rows.add(new WatermarkedPanel());
            ((WatermarkedPanel) rows.lastElement()).setLayout2(new GridBagLayout());
            // Only the last group's column panel gets weightx 1.0, so it takes any extra width.
            // With three groups, the weights are 0, 0 and 1.
            addChild((ComponentPanel) rows.lastElement(), new GridBagConstraints(i, 0, 1, 1, i + 1 < components.size() ? 0.0 : 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            // Cell counting restarts per group, so each column panel's grid starts at its own
            // top-left.
            col = 0;
            for (int j = 0; j < ((Vector) components.elementAt(i)).size(); j++) {
                // A BasePanel yields one cell per label, and getComponents is read at the same
                // index, so it needs at least as many entries as getLabels.
                for (int k = 0; k < ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().size(); k++) {
                    if ((((Vector) components.elementAt(i)).elementAt(j) instanceof FormPanel) || (((Vector) components.elementAt(i)).elementAt(j) instanceof InfoPanel) || (((Vector) components.elementAt(i)).elementAt(j) instanceof SelectorPanel) || (((Vector) components.elementAt(i)).elementAt(j) instanceof SimpleFilter)) {
                        ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().elementAt(k), new GridBagConstraints(2 * (col % columnCount), col / columnCount, 1, 1, 0, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(4), ThemeManager.scale(5 + ((Integer) ((Vector) yInsets.elementAt(i)).elementAt(j)).intValue()), 0, ThemeManager.scale(2)), 0, 0));
                        ((WatermarkedPanel) rows.lastElement()).addChild(new ScrollPanel((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getComponents().elementAt(k)), new GridBagConstraints(1 + 2 * (col % columnCount), col / columnCount, 1, 1, 0.5, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(ThemeManager.scale(4), ThemeManager.scale(5), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
                        // Once set, this flag stays true for the remaining groups too, so no later
                        // plain cell receives vertical weight.
                        lastRow = true;
                    } else {
                        int weightY = 0;
                        // Only the final label of a group's final BasePanel gets weighty 1, and
                        // only while no stretching panel has been placed yet; it then takes the
                        // spare height below the rows so they stay packed at the top.
                        if (!lastRow && j == ((Vector) components.elementAt(i)).size() - 1 && k == (((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().size() - 1)) {
                            weightY = 1;
                        }
                        // With an empty label, the extra indent moves from the label to the
                        // component. A HelpLabel component anchors NORTHEAST, while any other
                        // component anchors NORTHWEST.
                        if (((HelpLabel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().elementAt(k)).getText3().length() == 0) {
                            if (((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getComponents().elementAt(k) instanceof HelpLabel) {
                                ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().elementAt(k), new GridBagConstraints(2 * (col % columnCount), col / columnCount, 1, 1, 0.0, weightY, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(8), ThemeManager.scale(5), 0, ThemeManager.scale(2)), 0, 0));
                                ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getComponents().elementAt(k), new GridBagConstraints(1 + 2 * (col % columnCount), col / columnCount, 1, 1, 0.5, weightY, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(4), ThemeManager.scale(5 + ((Integer) ((Vector) yInsets.elementAt(i)).elementAt(j)).intValue()), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
                            } else {
                                ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().elementAt(k), new GridBagConstraints(2 * (col % columnCount), col / columnCount, 1, 1, 0.0, weightY, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(8), ThemeManager.scale(5), 0, ThemeManager.scale(2)), 0, 0));
                                ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getComponents().elementAt(k), new GridBagConstraints(1 + 2 * (col % columnCount), col / columnCount, 1, 1, 0.5, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(4), ThemeManager.scale(5 + ((Integer) ((Vector) yInsets.elementAt(i)).elementAt(j)).intValue()), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
                            }
                        } else {
                            ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getLabels().elementAt(k), new GridBagConstraints(2 * (col % columnCount), col / columnCount, 1, 1, 0.0, weightY, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(8), ThemeManager.scale(5 + ((Integer) ((Vector) yInsets.elementAt(i)).elementAt(j)).intValue()), 0, ThemeManager.scale(2)), 0, 0));
                            ((WatermarkedPanel) rows.lastElement()).addChild((ComponentPanel) ((BasePanel) ((Vector) components.elementAt(i)).elementAt(j)).getComponents().elementAt(k), new GridBagConstraints(1 + 2 * (col % columnCount), col / columnCount, 1, 1, 0.5, weightY, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(4), ThemeManager.scale(5), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
                        }
                    }
                    // Advances to the next cell slot: across the row, then wrapping to the next
                    // grid row after columnCount pairs.
                    col++;
                }
            }
        }
    }

    /**
     * Focus handling: acts on the first control of the first cell.
     */
    @Override
    public void focus() {
        ((BaseField) firstCell.getControls().elementAt(0)).reset();
    }
}
