package com.taltetec.G4100.tables;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.data.fields.BooleanField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;

public class ContractDocument extends DocumentoComercial
{
    public static ContractDocument getStandard()
    {
        return (ContractDocument)(DatabaseSession.getInstance().sessionHelper.getTable(100));
    }
    
    public static ContractDocument getAlternative()
    {
        return (ContractDocument)(DatabaseSession.getInstance().sessionHelper.getTable(324));
    }
    
    public ContractDocument(DatabaseSession session,boolean archiving)
    {
        super(session,"contratosV",Messages.get("contratos"),(archiving?324:100) + 1,archiving);
        image = "contrato.png";
        displayName = Messages.get("contrato");
    }
    
    @Override
    public void defineFields()
    {
        if(archived)
        {
            lines = (ContractSeriesSource)(database.sessionHelper.getTable(323));
            desgloseIva = (ContractRegistry)(database.sessionHelper.getTable(329));
        }else
        {
            lines = (ContractSeriesSource)(database.sessionHelper.getTable(99));
            desgloseIva = (ContractRegistry)(database.sessionHelper.getTable(18));
        }
        series.add(database.config.getParameterValue("serie_contratos_defecto"));
        super.defineFields();
        this.addField(new DateField(this,"fecha_inicio",Messages.get("fechaDeInicio"),new CalendarDate(false)));
        this.addField(new DateField(this,"fecha_fin",Messages.get("fechaDeFin"),new CalendarDate(false)));
        this.addField(new ListField(this,"id_tipo_contrato",Messages.format("tipoDe1",new String[]{Messages.get("contrato")}),database.sessionHelper.getTable(104)));
        this.addField(new IntegerField(this,"meses_facturacion",Messages.get("mesesDeFacturacion"),2));
        this.addField(new IntegerField(this,"meses_revision",Messages.get("mesesDeRevision"),2));
        this.addField(new IntegerField(this,"dia_revision",Messages.get("diaDeRevision"),2));
        this.addField(new ListField(this,"id_situacion_contrato",Messages.format("situacionDe1",new String[]{Messages.get("contrato")}),ContractStatusFilter.create()));
        this.addField(new ListField(this,"id_agente_bonificado",Messages.get("agenteBonificado"),database.sessionHelper.getTable(67)));
        this.addField(new TextField(this,"detalle_condiciones",Messages.get("condiciones")));
        this.addField(new BooleanField(this,"no_activo",Messages.get("noActivo"),new BooleanValue(false)));
        this.getField(16).setDefaultValue(new LongValue(4L));
        this.getField(65).setMandatory(true);
        this.getField(67).setMandatory(true);
        this.getField(71).setMandatory(true);
        this.defaultItem = this.getField(74);
    }
    
    @Override
    public void addRelations()
    {
        super.addRelations();
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(203),(ListField)database.sessionHelper.getTable(203).getField(0),Messages.get("facturacion")));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(96),(ListField)database.sessionHelper.getTable(96).getField(71),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(98),(ListField)database.sessionHelper.getTable(98).getField(89),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(127),(ListField)database.sessionHelper.getTable(127).getField(45),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(129),(ListField)database.sessionHelper.getTable(129).getField(56),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(184),(ListField)database.sessionHelper.getTable(184).getField(35),false));
        this.addRelation(new FilterColumn(database.sessionHelper.getTable(375),(ListField)database.sessionHelper.getTable(375).getField(0),Messages.get("imagenes")));
        if(Aplicacion.debugEnabled)
            this.addRelation(new FilterColumn(database.sessionHelper.getTable(212),(ListField)database.sessionHelper.getTable(212).getField(30),false));
    }
}
