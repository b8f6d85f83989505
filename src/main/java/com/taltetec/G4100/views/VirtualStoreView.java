/*
 * Builds a virtual-store view. Its layout is reduced to one connect button, which opens an address
 * in the browser built from application fields and the selected store's code. Item fields are laid
 * out in the main column, notes get a group when present, and a configuration group is always
 * added.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ImageButton;

import java.util.Vector;

public class VirtualStoreView extends ContextMenu {
    @SuppressWarnings("unchecked")
    public VirtualStoreView(AttachmentBaseTable source) {
        super(source);

        // Conectar con la tienda virtual seleccionada
        ImageButton back = new ImageButton("tiendas-virtuales.png", ThemeManager.largeSpacing);
        // The tooltip is the localized connect label.
        back.setTooltip(Messages.get("conectar"));

        back.addActionListener3(e -> {
            // The button acts only when mode is 1. The address joins the application user name,
            // the last activity time and the text of the second selection element.
            if (mode == 1)
                DeviceUtils.openUrl("https://" + Aplicacion.userName + "/SP/" + Aplicacion.lastActivityTime + "/" + ((Value) selection.elementAt(1)).asText() + "/recargar");
        })
            ;

        // Clearing first leaves the button as the layout's only entry.
        getPanelLayout().clear();
        getPanelLayout().add(back);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void collectRowValues(Vector rows, Vector columns, Vector titles, Vector groups) {
        // Each non-empty item appends a widget to the last column of the last row, which must
        // already exist.
        if (!source.getItem(0).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));

        if (!source.getItem(1).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(1))));

        if (!source.getItem(2).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(source.getItem(2))));

        if (!source.getItem(3).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(source.getItem(3))));

        if (!source.getItem(4).isEmpty())
            ((Vector) ((Vector) rows.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(4))));

        // Notas
        if (!source.getItem(5).isEmpty()) {
            // The notes group is created only when item 5 has a value.
            titles.add(Messages.get("notas"));

            groups.add(new Vector());
            ((Vector) groups.lastElement()).add(new Vector());

            ((Vector) ((Vector) groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(5))));
        }

        // Config
        titles.add(Messages.get("configuracion"));
        // The configuration title and group are added unconditionally, so the group can end up
        // empty if items 6 to 8 are all empty.
        groups.add(new Vector());
        ((Vector) groups.lastElement()).add(new Vector());

        if (!source.getItem(6).isEmpty())
            ((Vector) ((Vector) groups.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(6))));

        if (!source.getItem(7).isEmpty())
            ((Vector) ((Vector) groups.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(7))));

        if (!source.getItem(8).isEmpty())
            ((Vector) ((Vector) groups.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(source.getItem(8))));
    }

    @Override
    protected void collectLinks(Vector owners, Vector tables) {
        // No links are added beyond those of the parent class.
        super.collectLinks(owners, tables);
    }
}
