/*
 * Defines the campanas table. The constructor sets its storage name, titles and icon. defineFields
 * adds sixteen columns, and their order fixes the indices used for the read-only flags and the
 * default item. addRelations attaches three filter columns, one titled with the localized personas
 * text, before the inherited relations.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;

//------------------------------------------------------------------------
// Clase Tabla de Campanas
public class CampanaTable extends AttachmentBaseTable {

    public CampanaTable(DatabaseSession session) {
        super(session, "campanas", Messages.get("campanas"), true, 63);
        image = "campania.png";
        displayName = Messages.get("campana");
    }

    public static CampanaTable getInstance() {
        return (CampanaTable) DatabaseSession.getInstance().sessionHelper.getTable(62);
    }

    @Override
    public void defineFields() {
        addField(new LookupField(this, "nombre", Messages.get("nombre"), 50));
        // Market and responsible agent are lists backed by registry tables 59 and 67; together
        // with nombre they are the three columns made read-only below.
        addField(new ListField(this, "id_mercado", Messages.get("mercado"), DefinitionRegistry.instance.getTable(59)));
        addField(new ListField(this, "id_agente", Messages.get("responsable"), DefinitionRegistry.instance.getTable(67)));
        // Planned and actual start and end dates are four separate columns, each built with its
        // own CalendarDate(false) instance.
        addField(new ImageField(this, "fecha_prevista_inicio", Messages.get("fechaPrevistaDeInicio"), 
        		new CalendarDate(false)));
        addField(new ImageField(this, "fecha_prevista_fin", Messages.get("fechaPrevistaDeFin"),
        		new CalendarDate(false)));
        addField(new ImageField(this, "fecha_real_inicio", Messages.get("fechaRealDeInicio"),
        		new CalendarDate(false)));
        addField(new ImageField(this, "fecha_real_fin", Messages.get("fechaRealDeFin"),
        		new CalendarDate(false)));
        addField(new LookupField(this, "observaciones", Messages.get("observaciones"), 80));
        addField(new TextField(this, "notas", Messages.get("notas")));
        addField(new TextField(this, "notas_internas", Messages.get("notasInternas")));
        addField(new TextField(this, "resultado", Messages.get("resultado")));
        // Situation and medium each receive an extra LongValue argument, 1 and 2 respectively, on
        // top of their list source.
        addField(new ListField(this, "id_situacion_campana", Messages.get("situacion"), 
        		SituacionesCampana.getInstance(), new LongValue(1)));
        addField(new ListField(this, "medio", Messages.get("medio"), MediaTypes.create(), 
        		new LongValue(2)));
        addField(new ListField(this, "tipo", Messages.get("tipo"), 
        		DefinitionRegistry.instance.getTable(338)));
        addField(new ListField(this, "metodo", Messages.get("metodo"), 
        		DefinitionRegistry.instance.getTable(339)));
        addField(new ReferenceField(this, "no_activo", Messages.get("noActivo"), new BooleanValue(false)));
        // Indices 0 to 2 are nombre, id_mercado and id_agente, counted in addField order;
        // inserting a column above them shifts what these calls mark read-only.
        getField(0).setReadOnly(true);
        getField(1).setReadOnly(true);
        getField(2).setReadOnly(true);
        // Index 15 is no_activo, the last column added.
        defaultItem=getField(15);
    }

    @Override
    public void addRelations() {
        // Table 63 is also the number passed to the superclass constructor; its first field is
        // cast to ListField, and the column takes the personas text where the other two take a
        // boolean.
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(63), (ListField) DefinitionRegistry.instance.getTable(63).getField(0), Messages.get("personas")));
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(173), (ListField) DefinitionRegistry.instance.getTable(173).getField(6), false));
        // Field 90 of table 57 must be a ListField, or the cast throws ClassCastException.
        addFilterColumn(new FilterColumn(DefinitionRegistry.instance.getTable(57), (ListField) DefinitionRegistry.instance.getTable(57).getField(90), true));
        super.addRelations();
    }
}
