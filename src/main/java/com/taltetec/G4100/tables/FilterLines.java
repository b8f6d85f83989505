/*
 * Describes the lineas_filtro section to the shared session: a reference field to a section from
 * the table registry, two lookup fields of 400 and a RelationField, with the section hidden and
 * marked checked. The static accessors return the instance the session's registry already holds.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.app.text.Messages;

public class FilterLines extends Section
{
   public FilterLines( DatabaseSession database )
   {
      super( database, "lineas_filtro", Messages.format( "lineasDe1", new String[] { Messages.get( "filtro" ) } ), false, 43L );
      visible = false;
      checked = true;
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_filtro", Messages.get( "filtro" ), database.tables.getTable( 40 ) ) );
      addItem( new LookupField( this, "camino_bd", Messages.get( "campo" ), 400 ) );
      addItem( new LookupField( this, "cadena_filtro", Messages.get( "filtro" ), 400 ) );
      addItem( new RelationField( this, "pestana", "O", 2, 1 ) );
      selectedIndex = 1;
   }

   public static Section getFilterLines()
   {
      return DatabaseSession.getInstance().tables.getTable( 42 );
   }
   /** Same as {@link #getFilterLines()}, under the name its callers use. */
   public static FilterLines getInstance() {
      // The cast throws ClassCastException if registry entry 42 holds some other Section subclass.
      return (FilterLines)getFilterLines();
   }
}
