/*
 * Builds a five-entry list named ti_permisos_roles with labels looked up from Messages.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class RolePermissionTypes extends ListaTipo {
        
    private RolePermissionTypes() {
        super("ti_permisos_roles", Messages.get("permisos")); //$NON-NLS-1$ //$NON-NLS-2$
        // Entries are added in order from bloquear through ver, acceder and modificar to
        // modificarYBorrar, and any code that relies on an entry's position depends on this order.
        addItem(new TextValue(Messages.get("bloquear"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("ver"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("acceder"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("modificar"))); //$NON-NLS-1$
        addItem(new TextValue(Messages.get("modificarYBorrar"))); //$NON-NLS-1$
    }

    public static RolePermissionTypes create() {
        return new RolePermissionTypes();
    }

}
