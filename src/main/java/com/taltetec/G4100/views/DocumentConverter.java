/*
 * Context menu for the associated-document table that adds an edit button for users with access
 * level 4 or higher and turns duplication into a conversion between document types.
 * collectRowValues lays out a header group and a separate source-footer group, and collectLinks
 * adds nothing. When mode is 1 and the selected record's column 2 names one of nine known sales or
 * purchase document types, duplicate asks the user for a target type. It then rewrites the
 * type-dependent columns of the record and of its stored format elements, saves copies under a new
 * key and opens that key. In every other case it falls back to the inherited duplicate.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ElementosFormatosAlmacenados;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.LocationPanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.core.query.FilterNode;

import java.util.Vector;

/** Transformer2 de documentos asociados de compras-ventas. */

public class DocumentConverter extends ContextMenu {

    public DocumentConverter(AttachmentBaseTable source) {
        super(source);
        // The edit button and its separator are added only when the table's access level is 4 or
        // higher.
        if (source.getAccessLevel() >= 4) {
            ImageButton iconButton = new ImageButton("editar.png", ThemeManager.largeSpacing);
            iconButton.setTooltip(Messages.get("editar"));
            iconButton.addAction(e -> {
                // The action does nothing unless mode is 1. Otherwise it opens the format editor
                // for the first selected key.
                if (mode != 1) return;
                LongValue selectedItem = (LongValue) selection.elementAt(0);
                MenuActions.showFormatEditor(selectedItem);
            });

            getPanelLayout().addSeparator();
            getPanelLayout().addButton(iconButton);
            // updateUI repaints the panel so that the separator and button added after
            // construction become visible.
            getPanelLayout().getPanel().updateUI();
        }
    }

    /**
     * Header rows go into the innermost vector at the end of sections. The other three parameters
     * are not used here.
     */
    @Override
    protected void collectRowValues(Vector sections, Vector footerSections,
                                    Vector cardButtonsVector, Vector cardButtonsXVector) {
        //Encabezado
        if (!source.getField(0).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(0))));
        if (!source.getField(1).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(1))));
        if (!source.getField(18).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getField(18))));
        if (!source.getField(25).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getField(25))));
        if (!source.getField(26).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new LocationPanel(new FilterCondition(source.getField(26))));
        if (!source.getField(27).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(27))));
        if (!source.getField(28).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(28))));
        if (!source.getField(29).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(29))));
        if (!source.getField(30).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(30))));
        if (!source.getField(31).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getField(31))));
        if (!source.getField(33).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(33))));
        if (!source.getField(34).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(34))));
        if (!source.getField(38).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(source.getField(38))));
        if (!source.getField(39).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getField(39))));
        if (!source.getField(35).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getField(35))));
        if (!source.getField(32).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getField(32))));
        //Pie de origen
        ((Vector)sections.lastElement()).add(new Vector());
        // The SelectorPanel for field 17 receives this menu as well as its field condition.
        if (!source.getField(17).isHidden())
            ((Vector)((Vector)sections.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(source.getField(17)),
                    this));
    }

    /**
     * Left empty, so this table gets no footer groups or links.
     */
    @Override
    protected void collectLinks(Vector footerSections, Vector footerSectionsX) {}

    @Override
    public void duplicate(boolean copyImages, Field negatedField) {
        if (mode == 1) {
            // The record is loaded with one condition for each source field, in field order.
            // Because of this, record indices 2, 3, 19 and 24 match field positions.
            LongValue key = (LongValue) selection.elementAt(0);
            Vector displayFieldFilter = new Vector();
            Vector fields = source.getFields();
            for (Field field : (Vector<Field>)fields)
                displayFieldFilter.add(new FilterCondition(field));
            Vector records = DatabaseSession.getInstance().queryByAgent(source, displayFieldFilter, key);

            // Column 2 holds the document type name that is compared against sa.
            String s = ((Value)records.elementAt(2)).asText();

            // sa, las, desgloses and ua are parallel lists, so index i names the same document
            // type in each of them. Indices 0 to 4 end in V and 5 to 8 end in C. The combo box's
            // nine labels follow the same order, so the chosen index j maps directly onto these
            // lists.
            Vector sa = new Vector();
            sa.add("presupuestosV");
            sa.add("pedidosV");
            sa.add("albaranesV");
            sa.add("facturasV");
            sa.add("contratosV");
            sa.add("presupuestosC");
            sa.add("pedidosC");
            sa.add("albaranesC");
            sa.add("facturasC");

            Vector las = new Vector();
            las.add("lpresupuestosV");
            las.add("lpedidosV");
            las.add("lalbaranesV");
            las.add("lfacturasV");
            las.add("lcontratosV");
            las.add("lpresupuestosC");
            las.add("lpedidosC");
            las.add("lalbaranesC");
            las.add("lfacturasC");

            Vector desgloses = new Vector();
            desgloses.add("desglosePresupuestosV");
            desgloses.add("desglosePedidosV");
            desgloses.add("desgloseAlbaranesV");
            desgloses.add("desgloseFacturasV");
            desgloses.add("desgloseContratosV");
            desgloses.add("desglosePresupuestosC");
            desgloses.add("desglosePedidosC");
            desgloses.add("desgloseAlbaranesC");
            desgloses.add("desgloseFacturasC");

            Vector ua = new Vector();
            ua.add("PresupuestosV");
            ua.add("PedidosV");
            ua.add("AlbaranesV");
            ua.add("FacturasV");
            ua.add("ContratosV");
            ua.add("PresupuestosC");
            ua.add("PedidosC");
            ua.add("AlbaranesC");
            ua.add("FacturasC");

            // If no entry matches column 2, the loop ends and the inherited duplicate runs at the
            // end of the method.
            for (int i = 0; i < sa.size(); i++) {
                if (s.equals(sa.elementAt(i))) {	// documento origen
                    ComboField comboBox = new ComboField();
                    comboBox.addItems(new String[] {Messages.get("presupuesto"),
                                                    Messages.get("pedido"),
                                                    Messages.get("albaran"),
                                                    Messages.get("factura"),
                                                    Messages.get("contrato"),
                                                    Messages.get("presupuestoDeCompras"),
                                        Messages.get("pedidoAProveedor"),
                                                    Messages.get("entrada"),
                                                    Messages.get("facturaDeCompras")});
                    // Only a result of 0 from the dialog goes on to convert. Any other result
                    // reaches the return below without duplicating anything.
                    if (Dialogs.confirmPanel(comboBox, Messages.get("destino")) == 0) {
                        int j = comboBox.getChosenIndex();		// documento objetivo
                        // Picking the same type as the source does a plain inherited duplicate.
                        if (j == i) {
                            super.duplicate(copyImages, negatedField);
                            return;
                        }

                        // The loaded record is changed in place and then saved as a copy. Column 2
                        // becomes the target type name.
                        records.setElementAt(new TextValue((String)sa.elementAt(j)), 2);
                        s = ((Value)records.elementAt(3)).asText();
                        // Column 3 is rewritten only when it exactly equals the source's line or
                        // breakdown name. For example, converting pedidosV (i=1) to facturasV
                        // (j=3) turns lpedidosV into lfacturasV, and any other value is kept.
                        if (s.equals(las.elementAt(i)))
                            records.setElementAt(new TextValue((String)las.elementAt(j)), 3);
                        if (s.equals(desgloses.elementAt(i)))
                            records.setElementAt(new TextValue((String)desgloses.elementAt(j)), 3);

                        // Columns 19 and 24 are free text in which every substring matching the
                        // source name is replaced, first in lower case and then in capitalised
                        // form. For example, PedidosV.total becomes FacturasV.total.
                        s = ((Value)records.elementAt(19)).asText();
                        s = s.replace((CharSequence)sa.elementAt(i), (CharSequence)sa.elementAt(j));
                        s = s.replace((CharSequence)ua.elementAt(i), (CharSequence)ua.elementAt(j));
                        records.setElementAt(new TextValue(s), 19);

                        s = ((Value)records.elementAt(24)).asText();
                        s = s.replace((CharSequence)sa.elementAt(i), (CharSequence)sa.elementAt(j));
                        s = s.replace((CharSequence)ua.elementAt(i), (CharSequence)ua.elementAt(j));
                        records.setElementAt(new TextValue(s), 24);

                        // These two suffixes are built from the target name. They are used later
                        // to swap the person path when a conversion crosses between the V and C
                        // halves of the lists.
                        String destinoPersona = (String)sa.elementAt(j) + "##id_persona##personas";
                        String compraPersona = "proveedores##id_persona##personas::" + (String)sa.elementAt(j) + "##id_proveedor##proveedores";

                        // The returned key becomes the owner of the copied format elements and is
                        // the record opened at the end.
                        LongValue newKey = DatabaseSession.getInstance().saveRecord(source, fields, records, true);

                        Vector storedFormatFields = new Vector();
                        Vector storedFormatFieldsFlat = ElementosFormatosAlmacenados.getInstance().getFields();
                        for (Field field : (Vector<Field>)storedFormatFieldsFlat)
                            storedFormatFields.add(new FilterCondition(field));
                        // Only format elements whose column 0 equals the original key are loaded
                        // and copied.
                        Vector filter = new Vector();
                        filter.add(new FilterNode(new FilterCondition(ElementosFormatosAlmacenados.getInstance().getField(0)), key));
                        Vector elementosFormatos = DatabaseSession.getInstance().queryRecords(ElementosFormatosAlmacenados.getInstance(),
                                storedFormatFields, filter);

                        for (Vector elementoFormatos : (Vector<Vector>)elementosFormatos) {
                            // Pointing column 0 at newKey makes the saved copies belong to the new
                            // record. The original elements are not touched.
                            elementoFormatos.setElementAt(newKey, 0);

                            // Only elements whose column 9 is 0, 1 or 5 have their column 10 text
                            // rewritten. Elements with other values are copied unchanged.
                            int t = (Integer)((Value)elementoFormatos.elementAt(9)).getValue();
                            if (t == 0 || t == 1 || t == 5) {
                                s = ((Value)elementoFormatos.elementAt(10)).asText();
                                s = s.replace((CharSequence)sa.elementAt(i), (CharSequence)sa.elementAt(j));
                                s = s.replace((CharSequence)ua.elementAt(i), (CharSequence)ua.elementAt(j));

                                // The type names are replaced before this check, so the suffix is
                                // tested against the target name. For example, going from
                                // facturasV (i=3) to facturasC (j=8), text ending
                                // facturasV##id_persona##personas first becomes
                                // facturasC##id_persona##personas, which is destinoPersona. That
                                // tail is then replaced with
                                // proveedores##id_persona##personas::facturasC##id_proveedor##proveedores.
                                if (i < 5 && j > 4 && s.endsWith(destinoPersona))
                                    s = s.substring(0, s.length() - destinoPersona.length()) + compraPersona;
                                // This is the reverse swap for a conversion from C to V. It uses
                                // compraPersona, which was built with the target name, after the
                                // name replacement has already been applied.
                                if (i > 4 && j < 5 && s.endsWith(compraPersona))
                                    s = s.substring(0, s.length() - compraPersona.length()) + destinoPersona;

                                elementoFormatos.setElementAt(new TextValue(s), 10);
                            }

                            // Each element is saved with false as the last argument, while the
                            // main record above was saved with true.
                            DatabaseSession.getInstance().saveRecord(ElementosFormatosAlmacenados.getInstance(),
                                    storedFormatFieldsFlat, elementoFormatos, false);
                        }

                        // The success message and the opening of the new record happen only after
                        // every element copy has been saved.
                        Dialogs.showInfo(Messages.get("completadoConExito"));
                        openRecord(newKey);
                    }
                    // This return stops the inherited duplicate from also running, whether the
                    // conversion finished or was cancelled.
                    return;
                }
            }
        }
        // Reached when mode is not 1 or when column 2 is not one of the nine listed names.
        super.duplicate(copyImages, negatedField);
    }

}
