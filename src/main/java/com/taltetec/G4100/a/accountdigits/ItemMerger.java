package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.TranslatorField;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

/** Aplica una operación de fusión de registros (merge). */
public class ItemMerger
{
    /**
     * Unifica dos o más registros.
     *
     * @param table     tabla donde se encuentran los registros
     * @param records   listado con los registros a unificar
     * @param duplicate si se indica un listado de grupos de claves en esta variable
     *                  se consideran duplicados los registros de cada grupo que se encuentren
     *                  listados en la variable <b>records</b> y al unificarlos se pedirá confirmación
     * @param listener  evento asociado a la operación
     */
    public static void merge(final AttachmentBaseTable table, final Vector records, Vector duplicate, final ActionListener listener)
    {
        // With no duplicate groups every selected record is merged into one, after a warning only
        // when five or more are selected.
        if (duplicate == null)
        {
            // Four or fewer records merge without asking here. With five or more, anything other
            // than YES abandons the whole merge before any dialog or thread is created.
            if (records.size() >= 5)
            {
                String advertencia = Messages.format("mensajeUnirDemasiadas1", new String[]{String.valueOf(records.size())});
                if (Dialogs.confirmMessage(advertencia) != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
            ProgressDialog progress = new ProgressDialog(Messages.get("unir"), true, false);
            // A single merge is one unit of progress. The grouped paths below size the progress by
            // the number of groups instead.
            progress.setProgress(1);
            progress.showDialog();
            // se efectúa la operación en un hilo independiente
            new SingleTaskThread("Unir", table, records, progress, listener).start();
        }
        else
        {
            // se construye un listado de listas de LongValue con los elementos que se consideraron duplicados
            Vector duplicates = new Vector();
            // items counts the records across all kept groups and max is the size of the largest
            // group. Both feed the warning text only.
            int items = 0;
            int max = 0;
            // Each element of duplicate must be a Vector of LongValue keys, or the casts below
            // throw.
            for (java.util.Iterator iterator = duplicate.iterator(); iterator.hasNext(); /* */)
            {
                Vector group = (Vector) iterator.next();
                // se toman sólo los que aparecen contenidos en la variable de registros seleccionados
                Vector duplicados = new Vector();
                for (java.util.Iterator iterador = group.iterator(); iterador.hasNext(); /* */)
                {
                    LongValue potential = (LongValue) iterador.next();
                    // Matching relies on LongValue equality against the entries of records, so a
                    // key outside the current selection is ignored even if it belongs to the
                    // group.
                    if (records.contains(potential))
                    {
                        duplicados.add(potential);
                    }
                }
                // A group with zero or one selected member has nothing to merge and is dropped. If
                // every group is dropped, the dialog still appears with zero counts and the thread
                // gets an empty list.
                if (duplicados.size() > 1)
                {
                    // sólo se agregan si son un conjunto de duplicados (más de un elemento)
                    duplicates.add(duplicados);
                    // se acumulan todos los duplicados
                    items += duplicados.size();
                    if (duplicados.size() > max)
                    {
                        max = duplicados.size();
                    }
                }
            }

            // se despliega un cuadro de diálogo en el que se advierte al usuario
            WatermarkedPanel panel_view = new WatermarkedPanel();
            panel_view.setLayout2(new GridBagLayout());

            CheckBoxPanel check_batch = new CheckBoxPanel(Messages.get("unirAutomaticamente"));

            panel_view.addChild(new HelpLabel(Messages.get("mensajeUnirDuplicados")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel_view.addChild(new HelpLabel(Messages.format("mensajeUnirDuplicados12", new String[]{String.valueOf(items), String.valueOf(duplicates.size())})), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            // The extra warning appears only when some group has four or more records. Row 2 of
            // the grid stays empty otherwise.
            if (max > 3)
            {
                panel_view.addChild(new HelpLabel(Messages.format("mensajeUnirDuplicados1", new String[]{String.valueOf(max)})), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            }
            panel_view.addChild(check_batch, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            if (Dialogs.confirmPanel(panel_view, Messages.get("confirmacion")) == JOptionPane.YES_OPTION)
            {
                // The checkbox chooses a batch run with no per-group dialog. It needs a second
                // confirmation, and declining it ends the merge without falling back to the
                // per-group path.
                if (check_batch.isChecked())
                {
                    if (Dialogs.confirmDelicateAction("") == JOptionPane.YES_OPTION)
                    {
                        ProgressDialog progress = new ProgressDialog(Messages.get("unir"), true, true);
                        // Progress is measured in groups, not records, on both grouped paths.
                        progress.setProgress(duplicates.size());
                        progress.showDialog();
                        // si se confirmó la operación se unifica cada uno de los duplicados en un hilo separado
                        new BreakableBatchThread("Unir", duplicates, table, progress, listener).start();
                    }
                }
                else
                {
                    ProgressDialog progress = new ProgressDialog(Messages.get("unir"), true, false);
                    progress.setProgress(duplicates.size());
                    progress.showDialog();
                    // si se confirmó la operación se unifica cada uno de los duplicados en un hilo separado
                    new ConditionalBatchThread("Unir", duplicates, table, progress, listener).start();
                }
            }
        }
    }

    /**
     * Efectua la operación de unificar dos o más registros en un solo registro.
     *
     * @param table      tabla en donde se aplicaen el/los cambios
     * @param records    listado de registros a unificar
     * @param noconfirm  indica si se debe omitir la confirmación del usuario sobre los cambios
     *                   aplicados o no en la pantalla de confirmación
     * @param windowed   indica si la operación es efectuada en una
     *                   ventana especial para ello, para determinar el tipo de diálogo asociado
     * @param progress   indica el avance del proceso en caso que se este ejecutando en segundo plano
     * @return <b>true</b> si la operación se efectuó o el usuario decidió omitirla
     * y <b>false</b> si fue cancelada
     */
    static boolean performMerge(AttachmentBaseTable table, Vector records, boolean noconfirm, boolean windowed, ProgressDialog progress)
    {
        // Column layout shared by conditions and by every result row: 0 is the key, 1 the
        // auxiliary field, then the table items in order. fields, wandButtons, counts, candidates and
        // to_update skip the key, so column c of a row lives at index c - 1 in those lists.
        Vector conditions = new Vector();
        conditions.add(new FilterCondition(table.getKeyField()));
        conditions.add(new FilterCondition(table.getAuxiliaryField()));
        for (Iterator iterator = table.getItems().iterator(); iterator.hasNext(); )
        {
            Field field = (Field) iterator.next();
            // Join fields are neither read nor offered for merging.
            if (field instanceof JoinField)
            {
                continue;
            }
            conditions.add(new FilterCondition(field));
        }
        Vector criteria = new Vector();
        // Only the key column is filtered, on the selected records. The rows come back sorted by
        // the auxiliary field descending, so the first row has the highest auxiliary value and the
        // last the lowest.
        criteria.add(new FilterNode((FilterCondition) conditions.firstElement(), records));
        // en result se encuentran agrupados todos los posibles valores de los duplicados
        Vector result = DatabaseSession.getInstance().queryFirstSorted(table, conditions, criteria, 0, (FilterCondition) conditions.elementAt(1), SortOrder.DESCENDING);

        Vector to_update = new Vector();
        // valores candidatos posibles a seleccionar, agrupados por campo
        Vector candidates = new Vector();

        WatermarkedPanel panel_view = new WatermarkedPanel();
        panel_view.setLayout2(new GridBagLayout());

        // panel con los elementos para seleccionar el valor definitivo de los campos
        Vector fields = new Vector();
        Vector wandButtons = new Vector();
        Vector counts = new Vector();
        // el primer campo es el campo clave por lo que no se considera
        for (int c = 1; c < conditions.size(); c++)
        {
            fields.add(ElementFactory.createElement((FilterCondition) conditions.elementAt(c), null));
            wandButtons.add(new ImageButton("varita.png", ThemeManager.smallSpacing));
            counts.add(new HelpLabel());
            // por omisión tomará el primer valor del campo
            Value tmp_select = null;
            int total = 0;
            Vector all_values = new Vector();
            candidates.add(all_values);
            // Text fields default to every non-empty value joined, each followed by a newline: "a"
            // and "b" give "a\nb\n". Repeats are kept and total stays 0, so text fields never show
            // a conflict count.
            if (((FilterCondition) conditions.elementAt(c)).column instanceof TextField)
            {
                // a los campos de texto se les concatena todo el resto de los anotados
                StringBuilder concat = new StringBuilder();
                for (Iterator it_results = result.iterator(); it_results.hasNext(); /* */)
                {
                    Vector register = (Vector) it_results.next();
                    if (((Value) register.elementAt(c)).isNotEmpty())
                    {
                        concat.append(((Value) register.elementAt(c)).asText()).append("\n");
                        all_values.add((Value) register.elementAt(c));
                    }
                }
                tmp_select = new TextValue(concat.toString());
            }
            else if (((FilterCondition) conditions.elementAt(c)).column instanceof DecimalField && ((DecimalField) ((FilterCondition) conditions.elementAt(c)).column).isGrouped())
            {
                // en campos numéricos se acumulan todos los valores
                for (Iterator it_results = result.iterator(); it_results.hasNext(); /* */)
                {
                    Vector register = (Vector) it_results.next();
                    // The sum starts at zero with the decimals of the first row's value. The
                    // result of add is not assigned, so the total relies on add changing
                    // tmp_select itself.
                    if (tmp_select == null)
                    {
                        tmp_select = FixedPointMath.fromMicros(0L, ((DecimalValue) register.elementAt(c)).getDecimals());
                    }
                    if (((Value) register.elementAt(c)).isNotEmpty())
                    {
                        if (!all_values.contains(register.elementAt(c)))
                        {
                            total++;
                            all_values.add((Value) register.elementAt(c));
                        }
                        ((DecimalValue) tmp_select).add((DecimalValue) register.elementAt(c));
                    }
                }
                // Example: values 2, 3, 3 give candidates 2 and 3 (total 2), then the sum 8 is put
                // first (total 3). If the sum equals an existing candidate, such as a single
                // non-empty 5, it is not added twice.
                if (!all_values.contains(tmp_select))
                {
                    total++;
                    // si tmp_select es nuevo debe considerarse como el primero de los candidatos
                    all_values.insertElementAt(tmp_select, 0);
                }
            }
            else
            {
                // para otro tipo de campos se debe tomar el primero que tenga contenido
                for (Iterator it_results = result.iterator(); it_results.hasNext(); /* */)
                {
                    Vector register = (Vector) it_results.next();
                    // Boolean values count even when empty, so false is kept as a candidate and
                    // can be the default.
                    if (register.elementAt(c) instanceof BooleanValue || ((Value) register.elementAt(c)).isNotEmpty())
                    {
                        if (tmp_select == null)
                        {
                            tmp_select = (Value) register.elementAt(c);
                        }
                        if (!all_values.contains(register.elementAt(c)))
                        {
                            total++;
                            all_values.add((Value) register.elementAt(c));
                        }
                    }
                }
                // When every row is empty, the first row's value is used, which is the one with
                // the highest auxiliary value.
                if (tmp_select == null)
                {
                    tmp_select = (Value) ((Vector) result.firstElement()).elementAt(c);
                }
            }
            // The auxiliary field ignores tmp_select and takes the last row's value, the lowest
            // after the descending sort.
            if (c == 1)
            {
                // para el segundo campo se toma el valor del último registro
                to_update.add(((Value) ((Vector) result.lastElement()).elementAt(c)));
            }
            else
            {
                to_update.add(tmp_select);
            }
            // Non-editable columns get no dialog row, yet their computed value is still written.
            if (((FilterCondition) conditions.elementAt(c)).column.isEditable())
            {
                ((BaseField) ((BasePanel) fields.lastElement()).getControls().firstElement()).setValue2((Value) to_update.lastElement());
                // se deshabilita el campo para que el usuario no modifique manualmente el valor
                ((BaseField) ((BasePanel) fields.lastElement()).getControls().firstElement()).setEnabled3(false);
                // The count is shown only when more than one distinct value was found.
                if (total > 1)
                {
                    // se agrega la indicación de conflicto sobre las acciones
                    ((HelpLabel) counts.lastElement()).setText3(String.valueOf(total));
                }
                // se agrega evento para que la varita muestre opciones de selección
                final int column = c;
                ((ImageButton) wandButtons.lastElement()).addActionListener3(event ->
                {
                    // el menú tendrá todos los valores a elegir por posición, aquellos que sean TextField tendrán una opción extra para todos
                    PopupMenuPanel opciones = new PopupMenuPanel();
                    // "All" rebuilds the joined default text, so the user can return to it after
                    // picking a single value. It is offered only for text fields with more than
                    // one candidate.
                    if (((FilterCondition) conditions.elementAt(column)).column instanceof TextField && all_values.size() > 1)
                    {
                        opciones.addChild(new ActionMenuItem(null, Messages.get("todo"), menuEvent ->
                        {
                            // para aquellos de tipo TextField la opción de todos unifica todos los valores, para una opción normal no se considera
                            StringBuilder concatenado = new StringBuilder();
                            for (Iterator it_results = result.iterator(); it_results.hasNext(); /* */)
                            {
                                Vector register = (Vector) it_results.next();
                                if (!((Value) register.elementAt(column)).isEmpty2())
                                {
                                    concatenado.append(((Value) register.elementAt(column)).asText()).append("\n");
                                }
                            }
                            TextValue value = new TextValue(concatenado.toString());
                            // se guarda el valor a tomar
                            to_update.setElementAt(value, column - 1);
                            // se modifica el valor en el panel para que lo despliegue
                            ((BaseField) ((BasePanel) fields.elementAt(column - 1)).getControls().firstElement()).setValue2(value);
                        }));
                    }
                    // se cargan todos los valores que se van a elegir
                    for (Iterator it_candidates = all_values.iterator(); it_candidates.hasNext(); /* */)
                    {
                        final Value value = (Value) it_candidates.next();
                        String text = value.asText();
                        // Only the menu label is cut to 100 characters. Choosing the item stores
                        // the full value.
                        if (text.length() > 100)
                        {
                            text = text.substring(0, 100);
                        }
                        opciones.addChild(new ActionMenuItem(null, text, menuEvent ->
                        {
                            // se guarda el valor a tomar
                            to_update.setElementAt(value, column - 1);
                            // se modifica el valor en el panel para que lo despliegue
                            ((BaseField) ((BasePanel) fields.elementAt(column - 1)).getControls().firstElement()).setValue2(value);
                        }));
                    }
                    opciones.addChild(new ActionMenuItem(null, Messages.get("editar"), menuEvent ->
                    {
                        // se tiene que mostrar el panel de edición del campo para dejar que el usuario seleccione la composición de todos los valores
                        BasePanel panel = ElementFactory.createElement((FilterCondition) conditions.elementAt(column), null);
                        ((BaseField) panel.getControls().firstElement()).setValue2((Value) to_update.elementAt(column - 1));
                        // Translator editors get a larger dialog of 30 by 20 toolbar heights.
                        if (panel.getControls().firstElement() instanceof TranslatorField)
                        {
                            ((ComponentPanel) panel.getComponents().firstElement()).setSize2(new Dimension(30 * ThemeManager.toolbarHeight, 20 * ThemeManager.toolbarHeight));
                        }
                        // The edit dialog starts from the current pick, and its value replaces it
                        // only on YES.
                        int decision = Dialogs.confirmPanel(((ComponentPanel) panel.getComponents().firstElement()), ((FilterCondition) conditions.elementAt(column)).column.getDisplayName());
                        if (decision == JOptionPane.YES_OPTION)
                        {
                            // se guarda el valor
                            to_update.setElementAt(((BaseField) panel.getControls().firstElement()).getValue(), column - 1);
                            ((BaseField) ((BasePanel) fields.elementAt(column - 1)).getControls().firstElement()).setValue2(((BaseField) panel.getControls().firstElement()).getValue());
                        }
                    }));

                    // The menu opens 10 by 10 pixels from the wand button of the same column.
                    opciones.showAt(((ComponentPanel) wandButtons.elementAt(column - 1)), 10, 10);
                });

                // se agrega el nombre del campo
                panel_view.addChild(((ComponentPanel) ((BasePanel) fields.lastElement()).getLabels().firstElement()), new GridBagConstraints(0, c, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                // se agrega el botón de selección
                panel_view.addChild(((ComponentPanel) wandButtons.lastElement()), new GridBagConstraints(1, c, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                // se agrega el conflicto
                panel_view.addChild(((ComponentPanel) counts.lastElement()), new GridBagConstraints(2, c, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                // se agrega el campo a elegir
                if (((BasePanel) fields.lastElement()).getControls().firstElement() instanceof TranslatorField)
                {
                    // Grid columns are 0 label, 1 wand, 2 count and 3 editor, with row c.
                    // Translator editors stretch horizontally; other editors keep their preferred
                    // size.
                    panel_view.addChild(((ComponentPanel) ((BasePanel) fields.lastElement()).getComponents().firstElement()), new GridBagConstraints(3, c, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
                }
                else
                {
                    panel_view.addChild(((ComponentPanel) ((BasePanel) fields.lastElement()).getComponents().firstElement()), new GridBagConstraints(3, c, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                }
            }
        }
        // With noconfirm the computed defaults are written without showing the panel.
        if (!noconfirm)
        {
            int desition;
            if (windowed)
            {
                // In windowed mode NO skips this group and returns true, while CANCEL or closing
                // returns false. This lets the caller tell a skipped group from a cancelled run,
                // and nothing has been written yet in either case.
                desition = Dialogs.yesNoCancelPanel(progress, panel_view, Messages.get("unir"));
                if (desition == JOptionPane.NO_OPTION)
                {
                    return true;
                }
                else if (desition != JOptionPane.YES_OPTION)
                {
                    // si no fue confirmada la operación, se cancela
                    return false;
                }
            }
            else
            {
                desition = Dialogs.confirmPanel(panel_view, Messages.get("unir"));
                if (desition != JOptionPane.YES_OPTION)
                {
                    // si no fue confirmada la operación, se cancela
                    return false;
                }
            }
        }
        // se inicia el rastro de todas las operaciones para auditar
        ChangeLog trailer = new ChangeLog(table);

        // Messages stay silenced for the bulk writes below and are turned back on near the end.
        DatabaseSession.getInstance().setVerbose(false);
        // se guarda el registro con los valores definidos previamente
        Vector select = new Vector();
        select.add(table.getAuxiliaryField());
        for (int s = 2; s < conditions.size(); s++)
        {
            select.add(((FilterCondition) conditions.elementAt(s)).column);
        }
        // saved_register is the key of the record written with the chosen values. Every reference
        // below is repointed to it.
        LongValue saved_register = DatabaseSession.getInstance().firstRecord(table, select, to_update, true);

        // Audit rows are written only for non-text columns that had more than one candidate, one
        // row per distinct discarded value. Example: candidates 2, 3 and 8 with 8 chosen give two
        // rows, 2 to 8 and 3 to 8.
        for (int k = 1; k < conditions.size(); k++)
        {
            // rastrear apenas las modificaciones de los campos que no son tipo TextField
            if (!(((FilterCondition) conditions.elementAt(k)).column instanceof TextField) && ((Vector) candidates.elementAt(k - 1)).size() > 1)
            {
                // los valores posibles a convertir son todos los que no tengan el valor elegido y antes tuvieran valores incongruentes
                for (Iterator it_values = ((Vector) candidates.elementAt(k - 1)).iterator(); it_values.hasNext(); /* */)
                {
                    Value value = (Value) it_values.next();
                    if (!value.equals(to_update.elementAt(k - 1)))
                    {
                        // todos los valores que no fueron iguales y que además no sean los seleccionados se añaden al rastro como valores antiguos
                        Vector record_fields = new Vector();
                        Vector record_values = new Vector();
                        // el identificador del registro guardado
                        record_fields.add(trailer.getItem(0));
                        record_values.add(saved_register);
                        // la descripción del cambio
                        record_fields.add(trailer.getItem(3));
                        record_values.add(new TextValue(Messages.get("unir") + ": " + ((FilterCondition) conditions.elementAt(k)).column.getDisplayName()));
                        // el valor antiguo
                        record_fields.add(trailer.getItem(4));
                        record_values.add(new TextValue(value.asText()));
                        // el nuevo valor
                        record_fields.add(trailer.getItem(5));
                        record_values.add(new TextValue(((Value) to_update.elementAt(k - 1)).asText()));
                        // el usuario que realizó la modificación
                        record_fields.add(trailer.getItem(6));
                        record_values.add(Aplicacion.connectionState.getCurrentUser());
                        // se crea el registro indicando la función a realizar
                        DatabaseSession.getInstance().firstRecord(trailer, record_fields, record_values, false);
                    }
                }
            }
        }

        // se actualizan las subtablas y campos múltiples relacionados a la tabla
        Vector attachments = new Vector(DatabaseSession.getInstance().sessionHelper.getSubtables());
        attachments.addAll(DatabaseSession.getInstance().sessionHelper.getMultipleFields());
        attachments.addAll(DatabaseSession.getInstance().sessionHelper.getDetailTables());
        attachments.addAll(DatabaseSession.getInstance().sessionHelper.getLinkedTables());
        progress.advance(attachments.size());
        for (Iterator attached_table = attachments.iterator(); attached_table.hasNext(); /* */)
        {
            // se toma cada una de las subtablas o campos multiples para actualizar los registros envueltos en la operación
            Section subtable = (Section) attached_table.next();
            if (subtable != null)
            {
                for (Iterator sub_field = subtable.getItems().iterator(); sub_field.hasNext(); /* */)
                {
                    // se toma cada uno de los campos de la sección objetivo si su fuente de datos es la tabla mencionada
                    Field fields_select = (Field) sub_field.next();
                    // Only list fields whose source is this table are rewritten. Any of their rows
                    // holding one of the selected keys is set to saved_register.
                    if (fields_select instanceof ListField && table.equals(((ListField) fields_select).getSource()))
                    {
                        // sólo se Reemplaza su valor para la clave de los registros seleccionados por la de todos los nuevos
                        Vector fields_modify = new Vector();
                        fields_modify.add(fields_select);
                        Vector record_modify = new Vector();
                        record_modify.add(saved_register);
                        Vector criteria_modify = new Vector();
                        criteria_modify.add(new FilterNode(new FilterCondition(fields_select), records));
                        DatabaseSession.getInstance().replaceRecords(subtable, criteria_modify, fields_modify, record_modify);
                    }
                }
            }
            progress.resetSubProgress();
        }
        progress.advance(0);

        // se actualizan los valores por defecto de todo el sistema en todo lo que haga referencia a todos los registros seleccionados
        Vector settings = Setting.collectAll();
        Vector fields_selected = new Vector();
        fields_selected.add(ConfigTable.getInstance().getItem(1));
        Vector record_selected = new Vector();
        record_selected.add(saved_register);
        for (Iterator settings_selected = settings.iterator(); settings_selected.hasNext(); /* */)
        {
            Setting list_selected = (Setting) settings_selected.next();
            // Only list settings bound to this table are touched. A stored value equal to a
            // selected key is replaced by saved_register, keyed on the setting's key.
            if (list_selected instanceof AbstractListSetting && ((AbstractListSetting) list_selected).panel.equals(table))
            {
                Vector criteria_keep = new Vector();
                criteria_keep.add(new FilterNode(new FilterCondition(ConfigTable.getInstance().getItem(0)), new TextValue(list_selected.key), 13));
                criteria_keep.add(new FilterNode(new FilterCondition(ConfigTable.getInstance().getItem(1)), records));
                DatabaseSession.getInstance().replaceRecords(ConfigTable.getInstance(), criteria_keep, fields_selected, record_selected);
            }
        }

        // Article merges fold inventory count lines that now point at saved_register. Result
        // positions are 0 item0, 1 item4, 2 item3, 3 item2, 4 key, 5 item5 and 6 item6.
        if (table instanceof Articles)
        {
            // si se acaban de unificar un grupo de artículos se deben sumar todos los conteos perdidos
            Vector fields_article = new Vector();
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getItem(0)));
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getItem(4)));
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getItem(3)));
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getItem(2)));
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getKeyField()));
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getItem(5)));
            fields_article.add(new FilterCondition(InventoryCountLines.getInstance().getItem(6)));

            Vector filter_article = new Vector();
            // solo se consideran los actualizados
            filter_article.add(new FilterNode(new FilterCondition(InventoryCountLines.getInstance().getItem(1)), saved_register));

            // Sorting ascending on all seven columns makes rows equal in positions 0 to 3
            // adjacent, so a single pass can fold each run.
            Vector order_article = new Vector();
            order_article.add(SortOrder.ASCENDING);
            order_article.add(SortOrder.ASCENDING);
            order_article.add(SortOrder.ASCENDING);
            order_article.add(SortOrder.ASCENDING);
            order_article.add(SortOrder.ASCENDING);
            order_article.add(SortOrder.ASCENDING);
            order_article.add(SortOrder.ASCENDING);

            Vector result_article = DatabaseSession.getInstance().queryWithLists(InventoryCountLines.getInstance(), fields_article, filter_article, 0, fields_article, order_article, false, false);
            // se suman todos los conteos con clave igual y con conteo igual
            LongValue actual_createdby = null;
            LongValue actual_year      = null;
            LongValue actual_month     = null;
            LongValue actual_week      = null;
            LongValue actual_article   = null;
            // qty1 and qty2 are the first row's own values. Later rows of the run are added into
            // them, assuming add changes the value in place.
            DecimalValue qty1           = null;
            DecimalValue qty2           = null;
            Vector        duplicates    = null;
            for (Iterator it_results = result_article.iterator(); it_results.hasNext(); /* */)
            {
                Vector iterated = (Vector) it_results.next();
                // actual_article is null only before the first row, and the other actual_ values
                // are set together with it, so the equals calls cannot see null. Runs are matched
                // on positions 0 to 3 only.
                if (actual_article != null && actual_createdby.equals(iterated.elementAt(0)) && actual_year.equals(iterated.elementAt(1)) && actual_month.equals(iterated.elementAt(2)) && actual_week.equals(iterated.elementAt(3)))
                {
                    // si es el mismo artículo, el mismo conteo y mismo creador se le suma al anterior y la clave se coloca como duplicada
                    qty1.add((DecimalValue) iterated.elementAt(5));
                    qty2.add((DecimalValue) iterated.elementAt(6));
                    // A null duplicates means the current run has just one row, so nothing is
                    // written for it.
                    if (duplicates == null)
                    {
                        duplicates = new Vector();
                    }
                    // Keys of folded rows are gathered and each one is passed to isLinked once the
                    // run ends.
                    duplicates.add((LongValue) iterated.elementAt(4));
                }
                else
                {
                    // se actualiza el anterior
                    if (duplicates != null)
                    {
                        Vector fields_update = new Vector();
                        fields_update.add(InventoryCountLines.getInstance().getItem(5));
                        fields_update.add(InventoryCountLines.getInstance().getItem(6));
                        Vector values_update = new Vector();
                        values_update.add(qty1);
                        values_update.add(qty2);
                        // Example: three rows of one run with qty1 of 2, 3 and 4 leave the first
                        // row with 9, and the other two keys go to isLinked.
                        DatabaseSession.getInstance().updateLinks(InventoryCountLines.getInstance(), actual_article, fields_update, values_update);
                        for (Iterator to_delete = duplicates.iterator(); to_delete.hasNext(); /* */)
                        {
                            DatabaseSession.getInstance().isLinked(InventoryCountLines.getInstance(), (LongValue) to_delete.next());
                        }
                    }
                    // se toman todos los nuevos valores
                    actual_createdby = (LongValue) iterated.elementAt(0);
                    actual_year      = (LongValue) iterated.elementAt(1);
                    actual_month     = (LongValue) iterated.elementAt(2);
                    actual_week      = (LongValue) iterated.elementAt(3);
                    actual_article   = (LongValue) iterated.elementAt(4);
                    qty1             = (DecimalValue) iterated.elementAt(5);
                    qty2             = (DecimalValue) iterated.elementAt(6);
                    duplicates       = null;
                }
            }
            // Inside the loop a run is flushed only when the next run starts, so the last run is
            // flushed here.
            if (duplicates != null)
            {
                // se actualiza el último
                Vector fields_update = new Vector();
                fields_update.add(InventoryCountLines.getInstance().getItem(5));
                fields_update.add(InventoryCountLines.getInstance().getItem(6));
                Vector values_update = new Vector();
                values_update.add(qty1);
                values_update.add(qty2);
                DatabaseSession.getInstance().updateLinks(InventoryCountLines.getInstance(), actual_article, fields_update, values_update);
                for (Iterator to_delete = duplicates.iterator(); to_delete.hasNext(); /* */)
                {
                    DatabaseSession.getInstance().isLinked(InventoryCountLines.getInstance(), (LongValue) to_delete.next());
                }
            }
        }

        // se aplica la operación final sobre los registros originales
        DatabaseSession.getInstance().queryFlag(table, records, false);

        // se reactiva la función de mostrar todos los mensajes
        DatabaseSession.getInstance().setVerbose(true);

        // Background processing covers only the merged record, not the original ones.
        if (table.hasAttachments())
        {
            Vector tables = new Vector();
            tables.add(table);
            Vector selects = new Vector();
            selects.add(saved_register);
            TableSelector.processInBackground(tables, selects, null);
        }

        // Reached only after the merge was applied, with or without the confirmation panel.
        return true;
    }
}
