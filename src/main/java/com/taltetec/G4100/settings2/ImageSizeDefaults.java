/*
 * Settings group holding two ValueCache descriptors and three children: Articles, CompanyEntity
 * and the table returned by PersonaTable.getPersonaTable. It adds no default ids and is not
 * flagged readOnly.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.app.text.Messages;

public class ImageSizeDefaults extends SettingsGroup {

    public ImageSizeDefaults(int id) {

        super(Messages.get("tamanoDeImagenes"), id);

        keys.add(ValueCache.findDescriptor("ancho_imagenes"));
        keys.add(ValueCache.findDescriptor("alto_imagenes"));

        children.add(Articles.getInstance());
        children.add(CompanyEntity.getInstance());
        children.add(PersonaTable.getPersonaTable());

    }

}
