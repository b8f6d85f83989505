/*
 * Lists the kinds of cover page, each label built by filling a Messages pattern such as listadoDe1
 * or escaparateDe1 with a looked-up noun. getInstance builds a fresh list on each call, and
 * getTypes simply forwards to it.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

public class CoverTypes extends ListaTipo{
    private CoverTypes(){
        super("ti_tipos_portada",Messages.format("tiposDe1",new String[]{Messages.get("portada")}));
        // The same noun key can fill different patterns: articulos fills listadoDe1 here and
        // escaparateDe1 at position 3, which gives two distinct labels.
        addItem(new TextValue(Messages.format("listadoDe1",new String[]{Messages.get("articulos")})));                  // 0
        addItem(new TextValue(Messages.format("listadoDe1",new String[]{Messages.get("familias")})));                   // 1
        addItem(new TextValue(Messages.format("escaparateDe1",new String[]{Messages.get("anuncios")})));                // 2
        addItem(new TextValue(Messages.format("escaparateDe1",new String[]{Messages.get("articulos")})));               // 3
        addItem(new TextValue(Messages.format("escaparateDe1",new String[]{Messages.get("familias")})));                // 4
        addItem(new TextValue(Messages.get("publicacion")));                                                            // 5
        addItem(new TextValue(Messages.format("listadoDe1",new String[]{Messages.get("marcas")})));                     // 6
    }

    /**
     * Each call constructs a new list and repeats all of the lookups.
     */
    public static CoverTypes getInstance(){ return new CoverTypes();}
    /** Same as {@link #getInstance()}, under the name its callers use. */
    public static CoverTypes getTypes() {
        return getInstance();
    }
}
