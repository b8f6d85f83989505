/*
 * Defines the contract document table in one of two variants, chosen by the archiving flag, and
 * wires it to related tables. The static accessors return the instances already registered in the
 * session singleton's helper: id 100 for the current variant and 324 for the archived one. The
 * alias methods return one of those two. defineFields picks the line and breakdown tables for the
 * variant, lets the parent add its fields, then appends contract fields and adjusts some of them
 * by index. addRelations adds filter columns after the parent's.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;

public class ContractDocument extends DocumentoComercial
{
    /**
     * Looks up table id 100 in the session helper; the cast throws ClassCastException if that id
     * holds an object of another class.
     */
    public static ContractDocument getStandard()
    {
        return (ContractDocument)(DatabaseSession.getInstance().sessionHelper.getTable(100));
    }
    
    /**
     * Looks up table id 324, the id the constructor pairs with archiving set to true.
     */
    public static ContractDocument getAlternative()
    {
        return (ContractDocument)(DatabaseSession.getInstance().sessionHelper.getTable(324));
    }
    
    public ContractDocument(DatabaseSession session,boolean archiving)
    {
        // The id passed to the parent is one above the lookup id: archiving gives 324 + 1 = 325,
        // otherwise 100 + 1 = 101.
        super(session,"contratosV",Messages.get("contratos"),(archiving?324:100) + 1,archiving);
        image = "contrato.png";
        displayName = Messages.get("contrato");
    }
    
    @Override
    public void defineFields()
    {
        // The archived branch reads tables 323 and 329 and the other branch reads 99 and 18;
        // either way both are set before super.defineFields runs below.
        if(archivado)
        {
            lineas = (DocumentLines)(database.sessionHelper.getTable(323));
            desgloseIva = (ArchivedDocumentBreakdownDef)(database.sessionHelper.getTable(329));
        }else
        {
            lineas = (DocumentLines)(database.sessionHelper.getTable(99));
            desgloseIva = (ArchivedDocumentBreakdownDef)(database.sessionHelper.getTable(18));
        }
        // This configuration descriptor goes into fields before the parent adds its own, so it
        // sits ahead of them.
        fields.add(database.config.findDescriptor("serie_contratos_defecto"));
        super.defineFields();
        // Every getField index below is a position in the combined field list. Adding, removing or
        // reordering a field here or in the parent changes what indexes 16, 65, 67, 71 and 74
        // refer to.
        this.addField(new ImageField(this,"fecha_inicio",Messages.get("fechaDeInicio"),new CalendarDate(false)));
        this.addField(new ImageField(this,"fecha_fin",Messages.get("fechaDeFin"),new CalendarDate(false)));
        this.addField(new ListField(this,"id_tipo_contrato",Messages.format("tipoDe1",new String[]{Messages.get("contrato")}),database.sessionHelper.getTable(104)));
        this.addField(new RelationField(this,"meses_facturacion",Messages.get("mesesDeFacturacion"),2));
        this.addField(new RelationField(this,"meses_revision",Messages.get("mesesDeRevision"),2));
        this.addField(new RelationField(this,"dia_revision",Messages.get("diaDeRevision"),2));
        this.addField(new ListField(this,"id_situacion_contrato",Messages.format("situacionDe1",new String[]{Messages.get("contrato")}),ContractSituations.create()));
        this.addField(new ListField(this,"id_agente_bonificado",Messages.get("agenteBonificado"),database.sessionHelper.getTable(67)));
        this.addField(new TextField(this,"detalle_condiciones",Messages.get("condiciones")));
        this.addField(new ReferenceField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));
        // Field 16 defaults to 4 here; the purchase budget and purchase order tables set 1 and 3
        // on the same index.
        this.getField(16).setDefaultValue(new LongValue(4L));
        this.getField(65).setRequired(true);
        this.getField(67).setRequired(true);
        this.getField(71).setRequired(true);
        this.defaultItem = this.getField(74);
    }
    
    @Override
    public void addRelations()
    {
        super.addRelations();
        // Each FilterColumn pairs another table with one of that table's ListFields, picked by
        // index; some carry a display label, others pass false instead.
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(203),(ListField)database.sessionHelper.getTable(203).getField(0),Messages.get("facturacion")));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(96),(ListField)database.sessionHelper.getTable(96).getField(71),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(98),(ListField)database.sessionHelper.getTable(98).getField(89),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(127),(ListField)database.sessionHelper.getTable(127).getField(45),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(129),(ListField)database.sessionHelper.getTable(129).getField(56),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(184),(ListField)database.sessionHelper.getTable(184).getField(35),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(375),(ListField)database.sessionHelper.getTable(375).getField(0),Messages.get("imagenes")));
        // Table 212 is related only when Aplicacion.debugEnabled is set, so debug runs get one
        // more relation than normal runs.
        if(Aplicacion.debugEnabled)
            this.addRelation(new FilterColumn(database.sessionHelper.getTable(212),(ListField)database.sessionHelper.getTable(212).getField(30),false));
    }
    /** Same as {@link #getStandard()}, under the name its callers use. */
    public static ContractDocument getInstance() {
        return getStandard();
    }

    /** Same as {@link #getStandard()}, under the name its callers use. */
    public static ContractDocument getCurrent() {
        return getStandard();
    }

    /** Same as {@link #getStandard()}, under the name its callers use. */
    public static ContractDocument getStandardInstance() {
        return getStandard();
    }

    /** Same as {@link #getAlternative()}, under the name its callers use. */
    public static ContractDocument getAlternateInstance() {
        return getAlternative();
    }

    /** Same as {@link #getAlternative()}, under the name its callers use. */
    public static ContractDocument getArchived() {
        return getAlternative();
    }
}
