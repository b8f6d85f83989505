/*
 * Defines the lineas_facturas_gastos section, expense lines under the section at table 184 with
 * concept, quantity, price, discount, amount, VAT and deductible percentages. defineFields adds
 * twelve fields and then sets their flags by index, so any reordering of addItem calls must be
 * matched below and in addRelations. addRelations registers table 184 as a source twice with a set
 * of value fields before the base relations are added, then builds previewBinding from a filter on
 * this section's id_factura and a field of table 184.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.app.text.Messages;

public class InvoiceExpenseLines extends Section
{
   public InvoiceExpenseLines( DatabaseSession database )
   {
      super( database, "lineas_facturas_gastos", Messages.format( "lineasDe1", new String[] { Messages.get( "gastos" ) } ), true, 186L );
   }

   public static InvoiceExpenseLines getInvoiceExpenseLines()
   {
      return (InvoiceExpenseLines) DatabaseSession.getInstance().tables.getTable( 185 );
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_factura", Messages.get( "cabecera" ), database.tables.getTable( 184 ) ) );
      addItem( new ListField( this, "id_concepto", Messages.get( "concepto" ), database.tables.getTable( 186 ) ) );
      addItem( new LookupField( this, "comentario", Messages.get( "comentario" ), 40 ) );
      addItem( new DecimalField( this, "cantidad", Messages.get( "cantidad" ), ( (Integer) database.config.mapByName( "decimales_cantidades_compras" ).getValue() ).intValue() ) );
      addItem( new DecimalField( this, "precio", Messages.get( "precio" ), ( (Integer) database.config.mapByName( "decimales_precios_gastos" ).getValue() ).intValue() ) );
      addItem( new NumberField( this, "porcentaje_descuento", "% " + Messages.get( "descuento" ) ) );
      addItem( new DecimalField( this, "importe", Messages.get( "importe" ), ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      addItem( new NumberField( this, "porcentaje_iva", Messages.format( "tipo_porcentaje_De1", new String[] { Messages.get( "IVA" ) } ), ( (Integer) database.config.mapByName( "decimales_porcentaje_iva" ).getValue() ).intValue() ) );
      addItem( new RelationField( this, "posicion", Messages.get( "posicion" ), 3 ) );
      addItem( new ReferenceField( this, "sin_retencion", Messages.format( "sin1", new String[] { Messages.get( "retencion" ) } ), new BooleanValue( false ) ) );
      // Stored with 2 decimals and a default CurrencyValue built from 10000L at scale 2, unlike
      // the neighbouring percentage fields that read their precision from config.
      addItem( new NumberField( this, "porcentaje_deducible", "% " + Messages.get( "deducible" ), 2, new CurrencyValue( 10000L, 2 ) ) );
      addItem( new NumberField( this, "tipo_especial", Messages.format( "tipo_porcentaje_De1", new String[] { Messages.get( "IVAEspecial" ) } ), ( (Integer) database.config.mapByName( "decimales_porcentaje_iva" ).getValue() ).intValue() ) );
      // Flags are set by index: 8 is posicion, 6 is importe, 3 is cantidad; importe ends up
      // read-only, locked and unique.
      getItem( 8 ).setLocked( true );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 4 ).setReadOnly( true );
      getItem( 3 ).setReadOnly( true );
      getItem( 6 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      getItem( 6 ).setLocked( true );
      selectedIndex = 2;
      firstItem = getItem( 8 );
      summary = (ListField) getItem( 0 );
      getItem( 6 ).setUnique( true );
      getItem( 3 ).setUnique( true );
   }

   @Override
   public void addRelations()
   {
      // The extra fields passed with both sources are cantidad, precio, porcentaje_descuento,
      // porcentaje_iva, sin_retencion and tipo_especial, indices 3, 4, 5, 7, 9 and 11.
      Vector extraFields = new Vector();
      extraFields.add( getItem( 3 ) );
      extraFields.add( getItem( 4 ) );
      extraFields.add( getItem( 5 ) );
      extraFields.add( getItem( 7 ) );
      extraFields.add( getItem( 9 ) );
      extraFields.add( getItem( 11 ) );
      // The same source and condition on id_factura are registered under 0 and under 2, sharing
      // one extraFields vector, and both calls come before super.addRelations().
      addSource( database.tables.getTable( 184 ), new FilterCondition( getItem( 0 ) ), 0, extraFields );
      addSource( database.tables.getTable( 184 ), new FilterCondition( getItem( 0 ) ), 2, extraFields );
      super.addRelations();

      // Both criteria carry Boolean true; the resulting condition hangs on field 1 of table 153
      // and is stored in previewBinding.
      FilterList criteria = new FilterList();
      criteria.addCriterion( (ListField) getItem( 0 ), Boolean.valueOf( true ) );
      // This criterion reaches into item 2 of table 184 and casts it to ListField, so that
      // section's field order matters here too.
      criteria.addCriterion( (ListField) database.tables.getTable( 184 ).getItem( 2 ), Boolean.valueOf( true ) );
      previewBinding = new FilterCondition( database.tables.getTable( 153 ).getItem( 1 ), criteria );
   }

   @Override
   public Vector getReferencedFields()
   {
      Vector fields = new Vector();
      fields.add( (ListField) getItem( 0 ) );
      return fields;
   }
   /** Same as {@link #getInvoiceExpenseLines()}, under the name its callers use. */
   public static InvoiceExpenseLines getInstance() {
      return getInvoiceExpenseLines();
   }

   /** Same as {@link #getInvoiceExpenseLines()}, under the name its callers use. */
   public static InvoiceExpenseLines instance() {
      return getInvoiceExpenseLines();
   }
}
