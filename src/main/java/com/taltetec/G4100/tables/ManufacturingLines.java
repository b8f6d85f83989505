/*
 * Defines the lineas_fabricacion section, seven fields linking id_fabricacion to an article with
 * quantity, notes, finish, lot and serial. Unlike KitLines it adds no position field and sets
 * neither firstItem nor summary; defineFields only marks the first three fields read-only and the
 * first two required. getReferencedFields reports id_fabricacion alone, and the static accessor
 * fetches the registered instance.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class ManufacturingLines extends Section
{
   public ManufacturingLines( DatabaseSession database )
   {
      super( database, "lineas_fabricacion", Messages.format( "lineasDe1", new String[] { Messages.get( "fabricacion" ) } ), true, 171L );
   }

   public static ManufacturingLines getManufacturingLines()
   {
      // The cast throws ClassCastException if registry entry 170 holds a different Section
      // subclass.
      return (ManufacturingLines) DatabaseSession.getInstance().tables.getTable( 170 );
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_fabricacion", Messages.get( "fabricacion" ), database.tables.getTable( 169 ) ) );
      addItem( new ListField( this, "id_articulo", Messages.get( "articulo" ), database.tables.getTable( 64 ) ) );
      // Takes the larger of the sales and purchase quantity decimals; with 4 and 2 configured the
      // field keeps 4 decimals.
      addItem( new DecimalField( this, "cantidad", Messages.get( "cantidad" ), Math.max( ( (Integer) database.config.mapByName( "decimales_cantidades_ventas" ).getValue() ).intValue(), ( (Integer) database.config.mapByName( "decimales_cantidades_compras" ).getValue() ).intValue() ) ) );
      addItem( new TextField( this, "observaciones", Messages.get( "observaciones" ) ) );
      addItem( new ListField( this, "id_acabado", Messages.get( "acabado" ), database.tables.getTable( 116 ) ) );
      addItem( new ListField( this, "id_lote", Messages.get( "lote" ), database.tables.getTable( 117 ) ) );
      addItem( new LookupField( this, "serial", Messages.get( "serial" ), 50 ) );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      getItem( 1 ).setRequired( true );
      selectedIndex = 3;
   }

   @Override
   public Vector getReferencedFields()
   {
      Vector fields = new Vector();
      fields.add( (ListField) getItem( 0 ) );
      return fields;
   }
   /** Same as {@link #getManufacturingLines()}, under the name its callers use. */
   public static ManufacturingLines instance() {
      return getManufacturingLines();
   }
}
