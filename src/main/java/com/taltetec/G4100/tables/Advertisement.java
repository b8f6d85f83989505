/*
 * Declares a table backed by AttachmentBaseTable. The constructor hands the base class its name,
 * label and a number. defineFields builds the column list in a fixed order. The static accessors
 * fetch the shared instance from the session helper. Field positions matter, because defineFields
 * later picks the default item and the read-only fields by index.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.datetime.BooleanValue;

public class Advertisement extends AttachmentBaseTable {
    public Advertisement(DatabaseSession session) {
        super(session, "anuncios", Messages.get("anuncios"), true, 174L);
    }
    
    public static Advertisement getAdvertisement() {
        // The cast throws ClassCastException if the object the session helper holds under 173 is
        // not an Advertisement.
        return (Advertisement)DatabaseSession.getInstance().sessionHelper.lookup(173);
    }
    
    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50, true));
        addField(new LookupField(this, "titulo", Messages.get("titulo"), 150, true));
        addField(new TextField(this, "texto", Messages.get("texto"), true));
        addField(new ListField(this, "imagen", Messages.get("imagen"), Tables.registry.lookup(3)));
        addField(new LookupField(this, "enlace", Messages.get("enlace"), 150));
        addField(new ListField(this, "id_mercado", Messages.get("mercado"), Tables.registry.lookup(59)));
        addField(new ListField(this, "id_campana", Messages.get("campana"), Tables.registry.lookup(62)));
        addField(new ListField(this, "id_tienda_virtual", Messages.get("tiendaVirtual"), 
                Tables.registry.lookup(142)));
        addField(new RelationField(this, "prioridad", Messages.get("prioridad"), 3));
        addField(new ReferenceField(this, "rellenar_en_web", Messages.get("expandirImagen"), new BooleanValue(false)));
        addField(new LookupField(this, "texto_boton", Messages.get("textoBoton"), 20, true));                
        // The four effect fields reuse one message pattern and fill its single argument. The first
        // two use a literal word and the last two use a localized one.
        addField(new ReferenceField(this, "efecto_zoom", Messages.format("efecto1", new String[]{"Zoom"}), new BooleanValue(false)));
        addField(new ReferenceField(this, "efecto_scroll", Messages.format("efecto1", new String[]{"Scroll"}), new BooleanValue(false)));
        addField(new ReferenceField(this, "efecto_caja", Messages.format("efecto1", new String[]{Messages.get("cajaBOX")}), new BooleanValue(false)));
        addField(new ReferenceField(this, "efecto_texto", Messages.format("efecto1", new String[]{Messages.get("texto")}), new BooleanValue(false)));
        addField(new RelationField(this, "color_fondo", Messages.get("colorDeFondo"), 3, 0x33FFFFFF));
        addField(new RelationField(this, "color_frente", Messages.get("colorDeFrente"), 3, 0xFF000000));        
        addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        addField(new ListField(this, "idioma", Messages.get("idioma"), Languages.create()));
        
        // Indices count fields in the order added above. Index 17 is no_activo, and indices 0 and
        // 1 are nombre and titulo. Adding or reordering fields ahead of them changes which fields
        // these lines touch.
        selectedIndex = 0;
        defaultItem = getField(17);
        
        getField(0).setReadOnly(true);
        
        getField(1).setReadOnly(true);
    }
    
    @Override
    public void addRelations() {
        // Adds no filter columns of its own, so relations come only from the base class.
        super.addRelations();
    }
    /** Same as {@link #getAdvertisement()}, under the name its callers use. */
    public static Advertisement getInstance() {
        return getAdvertisement();
    }
}
