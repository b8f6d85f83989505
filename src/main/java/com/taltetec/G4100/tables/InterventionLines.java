/*
 * Defines the lineas_intervenciones section: thirteen fields that tie each line to an
 * intervention, an article and a lot, with prices, free text and a position. defineFields builds
 * them in order and then marks several as read-only, required, unique or locked by their index, so
 * those indices and the addItem order must change together. getReferencedFields reports only field
 * 0, and the static accessors fetch the session's shared instance.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class InterventionLines extends Section
{
   public InterventionLines( DatabaseSession database )
   {
      super( database, "lineas_intervenciones", Messages.format( "lineasDe1", new String[] { Messages.get( "intervenciones" ) } ), true, 293L );
   }

   public static InterventionLines getInterventionLines()
   {
      return (InterventionLines) DatabaseSession.getInstance().tables.getTable( 292 );
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "intervencion", Messages.get( "intervencion" ), database.tables.getTable( 150 ) ) );
      addItem( new ListField( this, "articulo", Messages.get( "articulo" ), database.tables.getTable( 64 ) ) );
      addItem( new LookupField( this, "descripcion", Messages.get( "descripcion" ), 120 ) );
      // Each decimal field takes its precision from a config entry whose value must be an Integer;
      // any other type makes the cast throw ClassCastException and stops field setup.
      addItem( new DecimalField( this, "cantidad", Messages.get( "cantidad" ), ( (Integer) database.config.mapByName( "decimales_cantidades_ventas" ).getValue() ).intValue() ) );
      addItem( new LookupField( this, "serial", Messages.get( "serial" ), 50 ) );
      addItem( new ListField( this, "lote", Messages.get( "lote" ), database.tables.getTable( 117 ) ) );
      addItem( new DecimalField( this, "precio_coste", Messages.get( "precioDeCoste" ), ( (Integer) database.config.mapByName( "decimales_precios_compras" ).getValue() ).intValue() ) );
      // The label comes from a one-argument message filled with an empty string, then trimmed so
      // no whitespace left around the empty placeholder reaches the label.
      addItem( new DecimalField( this, "precio_venta", Messages.format( "precioDeVenta1", new String[] { "" } ).trim(), ( (Integer) database.config.mapByName( "decimales_precios_ventas" ).getValue() ).intValue() ) );
      addItem( new LookupField( this, "observaciones", Messages.get( "observaciones" ), 120 ) );
      addItem( new LookupField( this, "referencia_externa", Messages.get( "referenciaExterna" ), 40 ) );
      addItem( new ListField( this, "situacion", Messages.get( "situacion" ), InterventionSituations.getInstance() ) );
      addItem( new TextField( this, "comentario", Messages.get( "comentario" ) ) );
      addItem( new RelationField( this, "posicion", Messages.get( "posicion" ), 3 ) );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 3 ).setReadOnly( true );
      getItem( 10 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      getItem( 3 ).setUnique( true );
      // posicion (index 12) is locked and also becomes firstItem, while summary takes intervencion
      // at index 0, a cast that holds only while that field stays a ListField.
      getItem( 12 ).setLocked( true );
      firstItem = getItem( 12 );
      summary = (ListField) getItem( 0 );
   }

   @Override
   public Vector getReferencedFields()
   {
      Vector fields = new Vector();
      fields.add( (ListField) getItem( 0 ) );
      return fields;
   }
   /** Same as {@link #getInterventionLines()}, under the name its callers use. */
   public static InterventionLines getInstance() {
      return getInterventionLines();
   }

   /** Same as {@link #getInterventionLines()}, under the name its callers use. */
   public static InterventionLines instance() {
      return getInterventionLines();
   }
}
