/*
 * Defines the hidden lineas_parte_trabajo section, linking id_parte_trabajo to id_trabajo with
 * notes and a position. defineFields makes the first three fields read-only and id_parte_trabajo
 * required, and it locks posicion and makes it firstItem. It has no static accessor and does not
 * override getReferencedFields.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.app.text.Messages;

public class WorkReportLines extends Section
{
   public WorkReportLines( DatabaseSession database )
   {
      super( database, "lineas_parte_trabajo", Messages.format( "lineasDe1", new String[] { Messages.get( "parteDeTrabajo" ) } ), false, 161L );
      visible = false;
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_parte_trabajo", Messages.get( "parteDeTrabajo" ), database.tables.getTable( 160 ) ) );
      addItem( new ListField( this, "id_trabajo", Messages.get( "trabajo" ), database.tables.getTable( 159 ) ) );
      addItem( new TextField( this, "observaciones", Messages.get( "observaciones" ) ) );
      addItem( new RelationField( this, "posicion", Messages.get( "posicion" ), 3 ) );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      selectedIndex = 2;
      firstItem = getItem( 3 );
      getItem( 3 ).setLocked( true );
      // The cast requires field 0 to stay the id_parte_trabajo ListField.
      summary = (ListField) getItem( 0 );
   }
}
