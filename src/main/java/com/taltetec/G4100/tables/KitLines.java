/*
 * Defines the lineas_kits section, whose rows link a kit to an article with a quantity, notes,
 * finish, lot, serial and position. defineFields adds eight fields and flags them by index, making
 * id_kit and id_articulo required and read-only, and locking posicion and using it as firstItem.
 * The static accessors return the instance the session's table registry holds.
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

public class KitLines extends Section
{
   public KitLines( DatabaseSession database )
   {
      super( database, "lineas_kits", Messages.format( "lineasDe1", new String[] { Messages.get( "kits" ) } ), true, 173L );
   }

   public static KitLines getKitLines()
   {
      return (KitLines) DatabaseSession.getInstance().tables.getTable( 172 );
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_kit", Messages.get( "kit" ), database.tables.getTable( 171 ) ) );
      addItem( new ListField( this, "id_articulo", Messages.get( "articulo" ), database.tables.getTable( 64 ) ) );
      // Precision is the larger of the sales and purchase quantity decimals, e.g. 2 and 3 give 3,
      // so a quantity entered at either precision fits.
      addItem( new DecimalField( this, "cantidad", Messages.get( "cantidad" ), Math.max( ( (Integer) database.config.mapByName( "decimales_cantidades_ventas" ).getValue() ).intValue(), ( (Integer) database.config.mapByName( "decimales_cantidades_compras" ).getValue() ).intValue() ) ) );
      addItem( new TextField( this, "observaciones", Messages.get( "observaciones" ) ) );
      addItem( new ListField( this, "id_acabado", Messages.get( "acabado" ), database.tables.getTable( 116 ) ) );
      addItem( new ListField( this, "id_lote", Messages.get( "lote" ), database.tables.getTable( 117 ) ) );
      addItem( new LookupField( this, "serial", Messages.get( "serial" ), 50 ) );
      addItem( new RelationField( this, "posicion", Messages.get( "posicion" ), 3 ) );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      getItem( 1 ).setRequired( true );
      getItem( 7 ).setLocked( true );
      firstItem = getItem( 7 );
      // summary relies on field 0 still being the id_kit ListField.
      summary = (ListField) getItem( 0 );
      selectedIndex = 3;
   }

   @Override
   public Vector getReferencedFields()
   {
      Vector fields = new Vector();
      // Only id_kit is reported as a referenced field.
      fields.add( (ListField) getItem( 0 ) );
      return fields;
   }
   /** Same as {@link #getKitLines()}, under the name its callers use. */
   public static KitLines getInstance() {
      return getKitLines();
   }
}
