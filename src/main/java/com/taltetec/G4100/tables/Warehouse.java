/*
 * Declares an AttachmentBaseTable whose constructor also sets an image and display label.
 * defineFields lays out nine columns and picks the last one as the default item. addRelations
 * registers filter columns on many other registered tables, each pointing at a ListField of that
 * table, and then delegates to the base class. getWarehouse and getInstance return the instance
 * the session helper holds.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;

public class Warehouse extends AttachmentBaseTable {
    public Warehouse(DatabaseSession session) {
        super(session, "almacenes", Messages.get("almacenes"), true, 88L);
        // These are set after super returns, so they replace any values the base constructor
        // assigned.
        image = "almacen.png";
        
        displayName = Messages.get("almacen");
    }
    
    public static Warehouse getWarehouse() {
        // Throws ClassCastException if the object held under 87 is not a Warehouse.
        return (Warehouse)DatabaseSession.getInstance().sessionHelper.lookup(87);
    }
    
    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 120));
        addField(new ListField(this, "id_agente", Messages.get("responsable"), Tables.registry.lookup(67)));
        addField(new ListField(this, "id_persona_lugar", Messages.get("personaDelLugar"), Tables.registry.lookup(57)));
        addField(new ListField(this, "centro_coste", Messages.get("centroDeCoste"), Tables.registry.lookup(164)));
        addField(new ListField(this, "empresa", Messages.get("empresa"), Tables.registry.lookup(86)));
        addField(new ListField(this, "plano", Messages.get("plano"), Tables.registry.lookup(10)));
        addField(new ReferenceField(this, "admite_depositos", Messages.get("admiteDepositos"), new BooleanValue(false)));
        addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        // Index 8 is no_activo, the last of the nine fields added.
        defaultItem = getField(8);
    }
    
    @Override
    public void addRelations() {
        //Add filter columns      
        addFilterColumn(new FilterColumn(Tables.registry.lookup(88), (ListField)Tables.registry.lookup(88).getField(3)));
        // These nine tables all use field index 7, so each must keep a ListField at that position.
        addFilterColumn(new FilterColumn(Tables.registry.lookup(92), (ListField)Tables.registry.lookup(92).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(94), (ListField)Tables.registry.lookup(94).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(96), (ListField)Tables.registry.lookup(96).getField(7)));        
        addFilterColumn(new FilterColumn(Tables.registry.lookup(98), (ListField)Tables.registry.lookup(98).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(100), (ListField)Tables.registry.lookup(100).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(123), (ListField)Tables.registry.lookup(123).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(125), (ListField)Tables.registry.lookup(125).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(127), (ListField)Tables.registry.lookup(127).getField(7)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(129), (ListField)Tables.registry.lookup(129).getField(7)));
        //articulos
        addFilterColumn(new FilterColumn(Tables.registry.lookup(139), (ListField)Tables.registry.lookup(139).getField(MinimumStock.warehouseIndex), 
                Messages.get("articulos")));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(141), (ListField)Tables.registry.lookup(141).getField(4)));
        // Table 169 gets two filter columns, one for field 5 and one for field 6.
        addFilterColumn(new FilterColumn(Tables.registry.lookup(169), (ListField)Tables.registry.lookup(169).getField(5)));
        addFilterColumn(new FilterColumn(Tables.registry.lookup(169), (ListField)Tables.registry.lookup(169).getField(6)));
        
        // Only this column passes the extra false argument to FilterColumn.
        addFilterColumn(new FilterColumn(Tables.registry.lookup(138), (ListField)Tables.registry.lookup(138).getField(5), 
                false));
        
        // Base-class relations are added after all the columns above.
        super.addRelations();
    }
    /** Same as {@link #getWarehouse()}, under the name its callers use. */
    public static Warehouse getInstance() {
        return getWarehouse();
    }
}
