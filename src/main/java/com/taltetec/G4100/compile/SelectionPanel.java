/*
 * Builds a scrollable, text-filterable column of toggle buttons, one for each distinct value a
 * filter condition's column can take, and turns the chosen button into filter nodes. populate
 * picks where the values come from. List columns read rows from a base table, from a coded
 * attachment table (indented by code level and linked to parent buttons), or from a section
 * queried under parent nodes. Other columns query and sort their distinct values, and operation
 * kind 10 swaps the list for a date picker. The buttons and values vectors run in parallel, index
 * for index. A click selects at most one button, refreshes which buttons are visible and notifies
 * the change listeners; getSelection2 then maps the chosen value, through the operation kind, to
 * one or two filter nodes.
 */
package com.taltetec.G4100.compile;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.ui.panels.CalendarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.company.CompanySelector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JToggleButton;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;

/**
 * Selection list for one filter condition; it must be built through a constructor before any other
 * method, because buttons and values are only created by populate.
 */
public class SelectionPanel extends Expression {

    /**
     * First condition passed to the last populate, or null when that call got none; its column and
     * operation decide the layout and how getSelection builds nodes.
     */
    FilterCondition selectedNode;
    /**
     * Grid holding one button per row plus a trailing spacer, or the date picker in calendar mode;
     * it is rebuilt on every populate.
     */
    WatermarkedPanel contentPanel;
    /**
     * Parallel to values: the button at index i shows values[i]. A non-null tag on a button refers
     * to its parent button in a coded hierarchy.
     */
    Vector<ToggleButtonPanel> buttons;
    /**
     * Value behind each button. In calendar mode there are no buttons, and this holds at most the
     * picked date at index 0.
     */
    Vector<Value> values;
    WatermarkedPanel mainPanel;
    /**
     * Each listener is called with a null event after a selection change.
     */
    Vector<ActionListener> changeListeners = new Vector<>();
    TextFieldPanel filterField;
    CalendarPanel datePicker;
    /**
     * When false, no drop targets are registered on the buttons or calendar cells.
     */
    boolean interactive;
    /**
     * Set from the current time just before loadCalendar; -1 until the calendar path first runs.
     */
    int year = -1;
    int month = -1;

    public SelectionPanel(FilterCondition p_filter) {
        this(p_filter, true);
    }

    /**
     * Creation order matters: filterField must exist before setRoot2, because populate clears its
     * text and refreshButtons reads it. The first load uses an empty parent vector, so every query
     * takes the branch without parent nodes.
     */
    public SelectionPanel(FilterCondition p_filter, boolean p_interactive) {

        interactive = p_interactive;

        contentPanel = new WatermarkedPanel();
        contentPanel.setLayout2(new GridBagLayout());

        mainPanel = new WatermarkedPanel();
        mainPanel.setLayout2(new BorderLayout());
        mainPanel.addChild(new ScrollPanel(contentPanel), BorderLayout.CENTER);

        filterField = new TextFieldPanel(20);
        filterField.addDocumentListener2(new DocumentChangeListener(this));
        mainPanel.addChild(filterField, BorderLayout.NORTH);

        setRoot2(p_filter, new Vector<FilterNode>());

    }

    /**
     * Shows the selected button, every root button whose text matches the filter words, and the
     * matching children of the selected button and of each of its ancestors. With no selection it
     * makes one pass and shows only matching roots. Example with tree A > A1 > A11 and A11
     * selected: the first pass shows A11 and its matching children, then climbs to A1 and shows A1
     * and its matching children (the siblings of A11), then to A and its children; A has a null
     * tag, so no button matches it and the loop ends.
     */
    final void refreshButtons() {
        //Ocultar todos y recordar el seleccionado
        int v_searchStartIndex = -1;
        // If several buttons were selected, the last one wins as the starting point.
        for (int f_buttonIndex = 0; f_buttonIndex < buttons.size(); f_buttonIndex++) {
            if (buttons.elementAt(f_buttonIndex).isSelected3()) {
                v_searchStartIndex = f_buttonIndex;
            }
            buttons.elementAt(f_buttonIndex).setVisible2(false);
        }

        //En cadena, mostrar los hijos del seleccionado y subir hacia el padre
        do {

            //Mostrar el seleccionado, los elementos raiz y los hijos del seleccionado que coinciden con el filtro
            for (int f_buttonIndex = 0; f_buttonIndex < buttons.size(); f_buttonIndex++) {
                // The current node of the climb stays visible even when its text does not match
                // the filter words.
                if (f_buttonIndex == v_searchStartIndex) {
                    buttons.elementAt(f_buttonIndex).setVisible2(true);
                } else if (buttons.elementAt(f_buttonIndex).tag == null) {
                    buttons.elementAt(f_buttonIndex).setVisible2(TextUtils.containsAllWords(buttons.elementAt(f_buttonIndex).toggleButton().getText(), filterField.getText5()));
                } else if (v_searchStartIndex > -1) {
                    // Children are compared to their parent by reference, since tag holds the
                    // parent button itself.
                    if (buttons.elementAt(f_buttonIndex).tag == buttons.elementAt(v_searchStartIndex)) {
                        buttons.elementAt(f_buttonIndex).setVisible2(TextUtils.containsAllWords(buttons.elementAt(f_buttonIndex).toggleButton().getText(), filterField.getText5()));
                    }
                }
            }

            //Mover hacia arriba
            if (v_searchStartIndex != -1) {
                // Looks for the index of the current button's parent; a root's null tag matches no
                // button, which leaves -1 and ends the loop.
                int f_newSearchStartIndex = -1;
                for (int f_buttonIndex = 0; f_buttonIndex < buttons.size(); f_buttonIndex++) {
                    if (buttons.elementAt(f_buttonIndex) == buttons.elementAt(v_searchStartIndex).tag) {
                        f_newSearchStartIndex = f_buttonIndex;
                        break;
                    }
                }
                v_searchStartIndex = f_newSearchStartIndex;
            }

        } while (v_searchStartIndex > -1);

    }

    /**
     * Wraps the single condition and its parent nodes into one-element vectors, so they keep the
     * index pairing populate needs, and rebuilds without keeping the old selection.
     */
    public void setRoot2(FilterCondition p_filter, Vector<FilterNode> p_parentNode) {
        //Limpiar seleccion previa
        Vector<FilterCondition> v_filters = new Vector<FilterCondition>();
        v_filters.add(p_filter);
        Vector<Vector<FilterNode>> v_parentNodes = new Vector<Vector<FilterNode>>();
        v_parentNodes.add(p_parentNode);
        populate(v_filters, v_parentNodes, false);
    }

    /**
     * Rebuilds every button for the given conditions; p_filters and p_parentNodes are paired by
     * index. Keeping the selection needs buttons and values from an earlier call, so the first
     * call must pass false. The first condition decides the branch: list fields, the calendar, or
     * distinct column values.
     */
    public void populate(Vector<FilterCondition> p_filters, Vector<Vector<FilterNode>> p_parentNodes, boolean p_preserveSelection) {

        // One listener serves every button and makes the choice single: clicking an unselected
        // button leaves only it selected, and clicking the selected one clears all. Visibility is
        // refreshed before listeners hear of the change.
        ActionListener v_buttonListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JToggleButton eSrc = (JToggleButton) e.getSource();
                if (eSrc.isSelected()) {
                    deselectAll();
                    eSrc.setSelected(true);
                } else {
                    deselectAll();
                }
                //Mostrar / ocultar items
                refreshButtons();
                //Disparar evento de seleccion
                for (ActionListener v_listener : changeListeners) {
                    v_listener.actionPerformed(null);
                }
            }
        };

        // The selected button's value is restored by equality after the rebuild. values[0] is kept
        // separately because in calendar mode it holds the picked date with no button beside it.
        Value f_oldSelection = null;
        Value f_oldSelection2 = null;
        if (p_preserveSelection) {
            for (int f_a = 0; f_a < buttons.size(); f_a++) {
                if (buttons.elementAt(f_a).isSelected3()) {
                    f_oldSelection = values.elementAt(f_a);
                    break;
                }
            }
            if (values.size() > 0) {
                f_oldSelection2 = values.elementAt(0);
            }
        }

        // Only the first condition chooses the layout; the rest are used in the per-filter query
        // loops.
        selectedNode = null;
        if (p_filters.size() > 0) {
            selectedNode = p_filters.firstElement();
        }

        // Both parallel vectors are replaced together so indexes line up again. The filter text is
        // cleared so stale words do not hide the new buttons.
        contentPanel.removeAllChildren();
        buttons = new Vector<ToggleButtonPanel>();
        values = new Vector<Value>();
        ToggleButtonPanel v_button;

        filterField.setText7("");

        // Next free grid row; each added button takes one, and the trailing spacer takes the row
        // after the last button.
        int v_row = 0;
        if (selectedNode != null) {
            if (selectedNode.column instanceof ListField) {

                if (((ListField) selectedNode.column).getSource() instanceof TablaBase) {

                    // Every value that find returns for an empty TextValue becomes a button
                    // labelled with its text, and the value itself is stored for getSelection2.
                    Vector<Value> v_values = ((TablaBase) ((ListField) selectedNode.column).getSource()).find(new TextValue(""));
                    for (int f_a = 0; f_a < v_values.size(); f_a++) {
                        v_button = new ToggleButtonPanel((v_values.elementAt(f_a).asText()));
                        v_button.toggleButton().setHorizontalAlignment(SwingConstants.LEFT);
                        v_button.addActionListener5(v_buttonListener);
                        values.add(v_values.elementAt(f_a));
                        buttons.add(v_button);
                        contentPanel.addChild(v_button, new GridBagConstraints(0, v_row++, 1, 1, 1, 0
                                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
                    }

                } else if ((((ListField) selectedNode.column).getSource() instanceof AttachmentBaseTable) && (((AttachmentBaseTable) ((ListField) selectedNode.column).getSource()).getAuxiliaryField()).hasCodes && !(((ListField) selectedNode.column).getSource() instanceof AccountTable)) {

                    // The order of the query columns fixes each result row's layout: index 0 is
                    // stored as the value, 1 is the label text and 2 is the code that sets the
                    // hierarchy.
                    Vector<FilterCondition> v_query = new Vector<FilterCondition>();
                    v_query.add(new FilterCondition(((AttachmentBaseTable) ((ListField) selectedNode.column).getSource()).getHelper()));        //id
                    v_query.add(new FilterCondition(((AttachmentBaseTable) ((ListField) selectedNode.column).getSource()).getSelectedItem()));        //descripcion
                    v_query.add(new FilterCondition(((AttachmentBaseTable) ((ListField) selectedNode.column).getSource()).getAuxiliaryField()));        //codigo
                    Vector<Integer> v_codes = ((AttachmentBaseTable) ((ListField) selectedNode.column).getSource()).getAuxiliaryField().codes;
                    // Running totals of the code segment lengths mark where each level ends. With
                    // codes [1,2,3] the totals are [1,3,6], so a 3-character code is level 1 and
                    // its parent is its first character.
                    Vector<Integer> v_accum = new Vector<Integer>();
                    int f_total = 0;
                    for (Integer v_code : v_codes) {
                        f_total = f_total + v_code;
                        v_accum.add(f_total);
                    }
                    Vector<FilterNode> v_filter = new Vector<FilterNode>();
                    // When the table has a default item, a node pairing it with BooleanValue false
                    // is added to the filter.
                    Field v_defaultField = ((Section) ((ListField) selectedNode.column).getSource()).getDefaultItem();
                    if (v_defaultField != null) {
                        FilterCondition v_condition = new FilterCondition(v_defaultField);
                        v_filter.add(new FilterNode(v_condition, new BooleanValue(false)));
                    }
                    //Obtener valores
                    Vector<Vector> v_values = DatabaseSession.getInstance().queryOrderedFull(((Section) ((ListField) selectedNode.column).getSource()), v_query, v_filter, 0, v_query.elementAt(2), SortOrder.ASCENDING, false);
                    for (Vector v_field : v_values) {
                        v_button = new ToggleButtonPanel("[" + (((Value) v_field.elementAt(2))).asText() + "] " + ((Value) v_field.elementAt(1)).asText());
                        v_button.toggleButton().setHorizontalAlignment(SwingConstants.LEFT);
                        v_button.addActionListener5(v_buttonListener);
                        // Level is the index whose running total equals this code's length, or -1
                        // when the length matches no total.
                        int f_size = ((Value) v_field.elementAt(2)).asText().length();
                        int f_min = -1;
                        for (int f_a = 0; f_a < v_accum.size(); f_a++) {
                            if (v_accum.elementAt(f_a) == f_size) {
                                f_min = f_a;
                                break;
                            }
                        }
                        // Only codes below the top level look for a parent: the first earlier
                        // button whose label starts with the bracketed prefix. With totals [1,3],
                        // code "123" has level 1 and prefix "1", so its tag becomes the button
                        // labelled "[1] …".
                        if (f_min > 0) {
                            String v_super = ((Value) v_field.elementAt(2)).asText().substring(0, v_accum.elementAt((f_min - 1)));
                            for (ToggleButtonPanel f_button : buttons) {
                                if (f_button.toggleButton().getText().startsWith("[" + v_super + "]")) {
                                    v_button.tag = f_button;
                                    break;
                                }
                            }

                        }
                        // Codes of unmatched length are laid out as top level. The left inset is 2
                        // + 10 × level, so level 2 is indented 22 pixels.
                        if (f_min == -1) {
                            f_min = 0;
                        }
                        // The stored value is the row's first column, not its code; the code only
                        // appears in the label.
                        values.add((Value) v_field.elementAt(0));
                        buttons.add(v_button);
                        contentPanel.addChild(v_button, new GridBagConstraints(0, v_row++, 1, 1, 1, 0
                                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2 + (10 * (f_min)), 2, 2), 0, 0));

                    }

                } else {

                    //Obtener la tabla de origen
                    Section table = (Section) ((ListField) selectedNode.column).getSource();

                    // Attachment tables add a third column. Its presence later decides both the
                    // sort column and the bracketed code prefix in each label.
                    Vector<FilterCondition> v_query = new Vector<FilterCondition>();
                    v_query.add(new FilterCondition(table.getHelper()));        //id
                    v_query.add(new FilterCondition(table.getSelectedItem()));        //descripcion

                    if (table instanceof AttachmentBaseTable) {
                        //codigo
                        v_query.add(new FilterCondition(((AttachmentBaseTable) table).getAuxiliaryField()));
                    }

                    //Filtrar valores
                    for (int f_a = 0; f_a < p_filters.size(); f_a++) {

                        Vector<FilterNode> v_filter = new Vector<FilterNode>();
                        // Only conditions whose list field reads from this same table contribute
                        // rows; each condition's column is cast to ListField, so every one
                        // reaching here must be a list field.
                        if (table.equals(((ListField) p_filters.elementAt(f_a).column).getSource())) {

                            // The reference field is the helper of the table owning the last
                            // criterion field, or of the column's owner when there are no
                            // criteria.
                            Field v_references;
                            if (p_filters.elementAt(f_a).criteria.getConditions().size() == 0) {
                                v_references = p_filters.elementAt(f_a).column.getOwner().getHelper();
                            } else {
                                v_references = ((ListField) p_filters.elementAt(f_a).criteria.getConditions().lastElement()).getOwner().getHelper();
                            }

                            // Without parent nodes, one node on the reference field with LongValue
                            // 0 and type 8 is used. Otherwise the parent nodes are rebuilt through
                            // a condition chain that starts at the column and then each criterion,
                            // all unnegated.
                            if (p_parentNodes.elementAt(f_a).size() == 0) {
                                FilterCondition v_condition = new FilterCondition(v_references);
                                FilterNode v_node = new FilterNode(v_condition, new LongValue(0), 8);
                                v_filter.add(v_node);
                            } else {

                                FilterList v_conditions = new FilterList();
                                v_conditions.addCriterion((ListField) p_filters.elementAt(f_a).column, false);
                                for (int f_cnd = 0; f_cnd < p_filters.elementAt(f_a).criteria.getConditions().size(); f_cnd++) {

                                    v_conditions.addCriterion(((ListField) p_filters.elementAt(f_a).criteria.getConditions().elementAt(f_cnd)), false);

                                }
                                collectItems(v_filter, p_parentNodes.elementAt(f_a), v_conditions);
                            }

                            Field v_defaultField = ((Section) ((ListField) selectedNode.column).getSource()).getDefaultItem();
                            if (v_defaultField != null) {
                                FilterCondition v_condition = new FilterCondition(v_defaultField);
                                v_filter.add(new FilterNode(v_condition, new BooleanValue(false)));
                            }

                            //Obtener valores
                            Vector<Vector> v_values = DatabaseSession.getInstance().queryOrdered(table, v_query, v_filter, 0, ((v_query.size() == 3) ? v_query.elementAt(2) : null), SortOrder.ASCENDING, false);
                            for (Vector v_field : v_values) {
                                // Rows already listed by an earlier condition are skipped, which
                                // keeps buttons and values unique and aligned; this relies on
                                // Value.equals.
                                if (!values.contains(v_field.elementAt(0))) {
                                    v_button = new ToggleButtonPanel(((v_field.size() > 2) ? ("[" + (((Value) v_field.elementAt(2))).asText() + "] ") : "") + ((Value) v_field.elementAt(1)).asText());
                                    v_button.toggleButton().setHorizontalAlignment(SwingConstants.LEFT);
                                    v_button.addActionListener5(v_buttonListener);
                                    values.add((Value) v_field.elementAt(0));
                                    buttons.add(v_button);
                                    contentPanel.addChild(v_button, new GridBagConstraints(0, v_row++, 1, 1, 1, 0
                                            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
                                }
                            }
                        }
                    }

                }

                // A final "-" button is always appended in list mode. Its value is a reference
                // with key 0, number 0 and empty text.
                v_button = new ToggleButtonPanel("-");
                v_button.toggleButton().setHorizontalAlignment(SwingConstants.LEFT);
                v_button.addActionListener5(v_buttonListener);
                values.add(new ReferenceValue(new LongValue(0), new NumericValue(0), new TextValue("")));
                buttons.add(v_button);
                contentPanel.addChild(v_button, new GridBagConstraints(0, v_row++, 1, 1, 1, 0
                        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

                // Drop targets are only set when the chosen condition has no criteria and the
                // panel is interactive. Each button, "-" included, accepts the OrganizableFlavor
                // of the column's table and hands drops to an EqualityRowListener carrying that
                // button's value.
                if (selectedNode.criteria.getConditions().size() == 0 && interactive) {
                    for (int f_a = 0; f_a < buttons.size(); f_a++) {
                        Value v_value = values.elementAt(f_a);
                        ToggleButtonPanel v_button2 = buttons.elementAt(f_a);
                        Section v_table = selectedNode.column.getOwner();
                        DragSupport.enableDrop(buttons.elementAt(f_a), new EqualityRowListener(this, v_table, v_value), new DataFlavor[]{new OrganizableFlavor(v_table)});
                    }
                }
            } else {

                // Operation kind 10 replaces the list with the date picker. loadCalendar empties
                // values, so the old date is put back afterwards when keeping the selection, where
                // getSelection2's calendar fallback reads it. The early return skips the spacer
                // and the restore step, which apply only to buttons.
                if (selectedNode.operation != null && selectedNode.operation.kind == 10) {
                    GregorianCalendar v_currentTime = new GregorianCalendar();
                    year = v_currentTime.get(Calendar.YEAR);
                    month = v_currentTime.get(Calendar.MONTH);
                    loadCalendar(p_preserveSelection);
                    if (p_preserveSelection && f_oldSelection2 != null) {
                        values.add(f_oldSelection2);
                    }
                    return;
                }

                // Each condition queries its own column. A condition without a column uses its
                // operation's left output, both for the column and for the criteria and sort
                // column.
                Vector<Vector> v_values = new Vector<Vector>();
                for (int f_a = 0; f_a < p_filters.size(); f_a++) {
                    Field v_column = p_filters.elementAt(f_a).column;
                    if (v_column == null) {
                        v_column = p_filters.elementAt(f_a).operation.leftOutput.column;
                    }
                    FilterCondition v_condition = p_filters.elementAt(f_a);
                    if (p_filters.elementAt(f_a).operation != null) {
                        v_condition = p_filters.elementAt(f_a).operation.leftOutput;
                    }

                    Vector<FilterCondition> v_columns = new Vector<FilterCondition>();
                    v_columns.add(p_filters.elementAt(f_a));

                    Vector<FilterNode> v_filter = new Vector<FilterNode>();
                    Field v_references;
                    if (v_condition.criteria.getConditions().size() == 0) {
                        v_references = v_condition.column.getOwner().getHelper();
                    } else {
                        v_references = ((ListField) v_condition.criteria.getConditions().lastElement()).getOwner().getHelper();
                    }
                    // Unlike the list branch, the chain handed to collectItems holds only the
                    // criteria and not the column itself.
                    if (p_parentNodes.elementAt(f_a).size() == 0) {
                        v_filter.add(new FilterNode(new FilterCondition(v_references), new LongValue(0), 8));
                    } else {
                        FilterList v_conditions = new FilterList();
                        for (int f_cnd = 0; f_cnd < v_condition.criteria.getConditions().size(); f_cnd++) {
                            v_conditions.addCriterion(((ListField) (v_condition.criteria.getConditions().elementAt(f_cnd))), false);
                        }
                        collectItems(v_filter, p_parentNodes.elementAt(f_a), v_conditions);
                    }

                    v_values.addAll(DatabaseSession.getInstance().queryOrdered(v_column.getOwner(), v_columns, v_filter, 0, v_condition, SortOrder.ASCENDING, true));

                }

                // Results from several conditions are merged, so they are sorted again by their
                // first element. Those elements must be non-null and comparable to one another, or
                // the sort throws.
                v_values.sort((a, b) -> ((Comparable) a.firstElement()).compareTo(b.firstElement()));

                for (Vector v_field : v_values) {
                    if (!values.contains(v_field.elementAt(0))) {
                        v_button = new ToggleButtonPanel(((Value) v_field.elementAt(0)).asText());
                        v_button.toggleButton().setHorizontalAlignment(SwingConstants.LEFT);
                        // A value whose text is empty gets a single-space label instead.
                        if (v_button.toggleButton().getText().length() == 0) {
                            v_button.setText8(" ");
                        }
                        v_button.addActionListener5(v_buttonListener);
                        values.add((Value) v_field.elementAt(0));
                        buttons.add(v_button);
                        contentPanel.addChild(v_button, new GridBagConstraints(0, v_row++, 1, 1, 1, 0
                                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
                    }
                }

                FilterCondition v_condition = selectedNode;
                if (selectedNode.operation != null) {
                    v_condition = selectedNode.operation.leftOutput;
                }

                // Drop targets only apply to plain columns: no criteria, no operation, and an
                // interactive panel. Each button gets a MappingRowListener with the column's
                // table, the column and the button's value.
                if (v_condition.criteria.getConditions().size() == 0 && selectedNode.operation == null && interactive) {
                    for (int f_a = 0; f_a < buttons.size(); f_a++) {
                        Value v_value = values.elementAt(f_a);
                        Section v_table = v_condition.column.getOwner();
                        ToggleButtonPanel v_button2 = buttons.elementAt(f_a);
                        Field v_field = v_condition.column;
                        DragSupport.enableDrop(buttons.elementAt(f_a), new MappingRowListener(this, v_table, v_field, v_value), new DataFlavor[]{new OrganizableFlavor(v_table)});
                    }
                }
            }
        }

        // The spacer gets weighty 1 and all other rows 0, so GridBagLayout gives it the spare
        // height and the buttons stay packed at the top.
        contentPanel.addChild(new HelpLabel(""), new GridBagConstraints(0, v_row, 1, 1, 1, 1
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

        // Reselects the first button whose value equals the old selection; if that value is gone,
        // nothing is selected. Listeners are not told of the restored selection.
        if (p_preserveSelection) {
            for (int f_a = 0; f_a < buttons.size(); f_a++) {
                if (values.elementAt(f_a).equals(f_oldSelection)) {
                    buttons.elementAt(f_a).setSelected3(true);
                    break;
                }
            }
        }

        refreshButtons();

        contentPanel.getPanel().updateUI();

    }

    /**
     * Copies a tree of parent nodes into v_filter. Nodes of type 6 or 7 become new nodes of the
     * same type, and their children are copied into the new node's children by recursion. Any
     * other node becomes a leaf on the same column, value and type. Its condition chain starts
     * from v_parentConditions.copy(), and the node's own criteria are added last to first with
     * their negations. Example: parent chain [C, K], node criteria [N1, N2] gives [C, K, N2, N1].
     */
    private void collectItems(Vector<FilterNode> v_filter, Vector<FilterNode> v_nodes, FilterList v_parentConditions) {

        for (int f_a = 0; f_a < v_nodes.size(); f_a++) {
            if (v_nodes.elementAt(f_a).type == 6) {
                v_filter.add(new FilterNode(6));
                collectItems(v_filter.lastElement().children, v_nodes.elementAt(f_a).children, v_parentConditions);
            } else if (v_nodes.elementAt(f_a).type == 7) {
                v_filter.add(new FilterNode(7));
                collectItems(v_filter.lastElement().children, v_nodes.elementAt(f_a).children, v_parentConditions);
            } else {
                FilterList v_conditions = v_parentConditions.copy();
                for (int f_cnd = v_nodes.elementAt(f_a).expression.criteria.getConditions().size() - 1; f_cnd >= 0; f_cnd--) {

                    v_conditions.addCriterion((ListField) (v_nodes.elementAt(f_a).expression.criteria.getConditions().elementAt(f_cnd)), (Boolean) v_nodes.elementAt(f_a).expression.criteria.getNegations().elementAt(f_cnd));

                }
                v_filter.add(new FilterNode(new FilterCondition(v_nodes.elementAt(f_a).expression.column, v_conditions), v_nodes.elementAt(f_a).value, v_nodes.elementAt(f_a).type));
            }
        }

    }

    /**
     * Clears the list state before showing the picker. Deselecting and refreshing run while the
     * old buttons still exist, and then both vectors are emptied in place. getButtonCount then
     * returns 0, which getSelection2 uses to detect calendar mode.
     */
    private void loadCalendar(boolean p_preserveSelection) {

        deselectAll();

        filterField.clear();

        refreshButtons();

        buttons.removeAllElements();
        values.removeAllElements();
        contentPanel.removeAllChildren();

        // A new picker is only built when the selection is not kept; otherwise the existing picker
        // is added again, so keeping a selection needs an earlier calendar populate.
        if (!p_preserveSelection) {
            datePicker = new CalendarPanel(true);

            Vector<FilterCondition> v_query = new Vector<FilterCondition>();
            v_query.add(new FilterCondition(CompanyEntity.getInstance().getField(21)));
            Vector<Value> v_values = DatabaseSession.getInstance().readRecord(CompanyEntity.getInstance(), v_query, CompanySelector.getGlobalCompany());

            // The company's schedule (field 21), when one is set, marks the calendar's working days.
            if (v_values != null && v_values.size() > 0 && (((Long) v_values.elementAt(0).getValue())) > 0) {
                datePicker.setEvents(((ReferenceValue) v_values.elementAt(0)).getKey());
            }

            // A picked date replaces the whole values vector with that one date. With no buttons,
            // refreshButtons changes nothing visible before the listeners are notified.
            datePicker.addSelectionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    //Obtener la fecha
                    CalendarDate v_date = datePicker.getSelectedDate();
                    values.removeAllElements();
                    values.add(v_date);
                    refreshButtons();
                    //Disparar evento de seleccion
                    for (ActionListener v_listener : changeListeners) {
                        v_listener.actionPerformed(null);
                    }
                }
            });
            if (interactive) {
                // Registered as the picker's change listener and also called once directly, so the
                // day cells present now get drop targets as well. Each cell's tag is taken as the
                // value its MappingRowNoAddListener receives.
                ActionListener actionListener = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        FilterCondition v_condition = selectedNode;
                        if (selectedNode.operation != null) {
                            v_condition = selectedNode.operation.leftOutput;
                        }
                        Section v_table = v_condition.column.getOwner();
                        Field v_field = v_condition.column;
                        for (int f_a = 0; f_a < datePicker.getDayCells().size(); f_a++) {
                            Value v_value = (Value) ((HelpLabel) datePicker.getDayCells().elementAt(f_a)).tag;
                            DragSupport.enableDrop((HelpLabel) datePicker.getDayCells().elementAt(f_a), new MappingRowNoAddListener(SelectionPanel.this, v_table, v_field, v_value), new DataFlavor[]{new OrganizableFlavor(v_table)});
                        }
                    }
                };
                datePicker.addChangeListener(actionListener);

                FilterCondition v_condition = selectedNode;
                if (selectedNode.operation != null) {
                    v_condition = selectedNode.operation.leftOutput;
                }
                Section v_table = v_condition.column.getOwner();
                Field v_field = v_condition.column;
                // The picker's no-date button takes drops through a ChoiceRowListener, which gets
                // no value.
                DragSupport.enableDrop(datePicker.getNoDateButton(), new ChoiceRowListener(SelectionPanel.this, v_table, v_field), new DataFlavor[]{new OrganizableFlavor(v_table)});

                actionListener.actionPerformed(null);
            }

            // Only a newly built picker notifies listeners, so dependents see that the selection
            // was cleared.
            for (ActionListener v_listener : changeListeners) {
                v_listener.actionPerformed(null);
            }

        }
        contentPanel.addChild(datePicker.getPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1
                , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        contentPanel.getPanel().updateUI();

    }

    public Vector<FilterNode> getSelection() {
        return getSelection2(selectedNode);
    }

    /**
     * Builds filter nodes from the selected button, using p_selectedNode for the operation and
     * column. The calendar fallback at the end reads p_selectedNode.operation, so in calendar mode
     * the node passed in must have an operation.
     */
    public Vector<FilterNode> getSelection2(FilterCondition p_selectedNode) {

        Vector<FilterNode> v_filter = new Vector<FilterNode>();
        for (int f_a = 0; f_a < buttons.size(); f_a++) {
            if (buttons.elementAt(f_a).isSelected3()) {

                if (p_selectedNode.operation != null) {
                    // For a code column, the summed code segment lengths set the width passed to
                    // truncateAndPad, padded with '9'. With codes [1,2] the width is 3. The node
                    // text is the value, "-", then that padded form, with type 5.
                    if (p_selectedNode.operation.leftOutput.column instanceof CodeField) {
                        //reconstruir codigo
                        int f_size = 0;

                        for (Integer v_code : (Vector<Integer>) ((CodeField) p_selectedNode.operation.leftOutput.column).codes) {
                            f_size = f_size + v_code;
                        }
                        String v_data = values.elementAt(f_a).asText() + "-" + TextUtils.truncateAndPad(values.elementAt(f_a).asText(), f_size, f_size, '9');
                        v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, new TextValue(v_data), 5));
                    } else if (values.elementAt(f_a).isEmpty2()) {
                        v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, null, 12));
                    } else {
                        // Date kinds become two nodes on the left output, a type-3 start and a
                        // type-4 end, both taken from the CalendarDate methods. These kinds
                        // require the stored value to be a CalendarDate, or the cast throws.
                        switch (p_selectedNode.operation.kind) {
                            case 6:
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).startOfMonth(), 3));
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).endOfMonth(), 4));
                                break;
                            case 7:
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).startOfYear(), 3));
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).endOfYear(), 4));
                                break;
                            case 9:
                                // The range runs from the start of the month one year back, moved
                                // forward one month, to the end of the selected month: the twelve
                                // months ending with the selected one.
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).startOfMonth().previousYear().nextMonth(), 3));
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).endOfMonth(), 4));
                                break;
                            case 10:
                                // The range covers the selected day from 00:00:00 to 23:59:59.
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, new DateTime(((CalendarDate) values.elementAt(f_a)).toSqlString() + " 00:00:00"), 3));
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, new DateTime(((CalendarDate) values.elementAt(f_a)).toSqlString() + " 23:59:59"), 4));
                                break;
                            case 15:
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).startOfWeek(), 3));
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).endOfWeek(), 4));
                                break;
                            case 16:
                                // The range runs from the end of the week one year back to the end
                                // of the selected week.
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).endOfWeek().previousYear(), 3));
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, ((CalendarDate) values.elementAt(f_a)).endOfWeek(), 4));
                                break;
                            // These kinds filter on the whole selected condition rather than on
                            // its operation's left output.
                            case 11:
                            case 13:
                            case 17:
                                v_filter.add(new FilterNode(p_selectedNode, values.elementAt(f_a)));
                                break;
                            default:
                                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, values.elementAt(f_a)));
                                break;
                        }
                    }
                } else {
                    v_filter.add(new FilterNode(p_selectedNode, values.elementAt(f_a)));
                }
            }
        }
        // Calendar mode has no buttons, so the date stored by the picker is read from values[0].
        // An empty value gives a type-12 node; otherwise the node covers that day from midnight to
        // 23:59:59.
        if (buttons.size() == 0 && values.size() > 0 && values.elementAt(0) != null) {
            if (values.elementAt(0).isEmpty2()) {
                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, null, 12));
            } else {
                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, new DateTime(((CalendarDate) values.elementAt(0)).toSqlString() + " 00:00:00"), 3));
                v_filter.add(new FilterNode(p_selectedNode.operation.leftOutput, new DateTime(((CalendarDate) values.elementAt(0)).toSqlString() + " 23:59:59"), 4));
            }
        }
        return v_filter;
    }

    public WatermarkedPanel getPanel() {
        return mainPanel;
    }

    /**
     * Only clears button state: it neither refreshes visibility nor notifies listeners.
     */
    public void deselectAll() {
        for (int f_a = 0; f_a < buttons.size(); f_a++) {
            buttons.elementAt(f_a).setSelected3(false);
        }
    }

    public void addChangeListener(ActionListener p_listener) {
        changeListeners.add(p_listener);
    }

    public int getButtonCount() {
        return buttons.size();
    }

    /**
     * A negative index clears every button. An index at or past the button count makes
     * Vector.elementAt throw. Neither visibility nor listeners are updated.
     */
    public void selectIndex(int p_a) {
        for (int f_a = 0; f_a < buttons.size(); f_a++) {
            buttons.elementAt(f_a).setSelected3(false);
        }
        if (p_a >= 0) {
            buttons.elementAt(p_a).setSelected3(true);
        }
    }

    /**
     * Returns the label of the first selected button, such as "[12] name" for coded rows, or null
     * when none is selected, which includes calendar mode.
     */
    public String getSelectedText() {

        for (int f_a = 0; f_a < buttons.size(); f_a++) {
            if (buttons.elementAt(f_a).isSelected3()) {
                return buttons.elementAt(f_a).toggleButton().getText();
            }
        }

        return null;
    }

    /**
     * Starts the selection again from the given condition under the given parent nodes; the name
     * the record views use for setRoot2.
     */
    public void setRoot(FilterCondition p_filter, Vector<FilterNode> p_parentNode) {
        setRoot2(p_filter, p_parentNode);
    }

    /**
     * The filter nodes of the current selection; the name the record views use for getSelection.
     */
    public Vector<FilterNode> getEntries() {
        return getSelection();
    }

    /**
     * The filter nodes of the current selection built on the given condition, as getSelection2;
     * the name the report presenter uses for the extra criteria of its fifth slot.
     */
    public Vector<FilterNode> getSelectionFor(FilterCondition p_selectedNode) {
        return getSelection2(p_selectedNode);
    }

    /** Index of the first selected entry, or -1 when none is (as in calendar mode); the reverse of selectIndex. */
    public int getSelectedIndex() {
        for (int f_a = 0; f_a < buttons.size(); f_a++) {
            if (buttons.elementAt(f_a).isSelected3()) {
                return f_a;
            }
        }
        return -1;
    }
}
