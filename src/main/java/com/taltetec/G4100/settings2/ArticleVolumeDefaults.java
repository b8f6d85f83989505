/*
 * Settings group whose title fills the volumenDe1 pattern with the articulos text. It registers
 * two ValueCache descriptors, links the Articles singleton as its only child and sets the
 * inherited readOnly flag.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.app.text.Messages;

public class ArticleVolumeDefaults extends SettingsGroup {

    public ArticleVolumeDefaults(int id) {

        super(Messages.format("volumenDe1", Messages.get("articulos")), id);

        keys.add(ValueCache.findDescriptor("volumen_articulos_unidades"));
        keys.add(ValueCache.findDescriptor("volumen_articulos_decimales"));

        children.add(Articles.getInstance());

        readOnly = true;

    }

}
