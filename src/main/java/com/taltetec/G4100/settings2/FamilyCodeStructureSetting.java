/*
 * Groups the digits-per-level setting for family codes under the code-structure title, links the
 * family and article tables as children, and sets the read-only flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.app.text.Messages;

public class FamilyCodeStructureSetting extends SettingsGroup {
    public FamilyCodeStructureSetting(int id) {
        super(Messages.format("estructuraCodigo1", Messages.get("familias")), id);
        keys.add(ValueCache.findDescriptor("digitos_por_nivel_familia"));
        children.add(FamilyTable.getInstance());
        children.add(Articles.getInstance());
        readOnly=true;
    }
};
