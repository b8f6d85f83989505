/*
 * Defines the lineas_iva section: each row ties id_asiento to base, tipo, iva and an id_apartado
 * drawn from TipoApartados.create(). All five fields are read-only, id_asiento is required, and
 * base and iva are unique. getReferencedFields reports id_asiento alone.
 */
package com.taltetec.G4100.tables;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.app.text.Messages;

public class VatLines extends Section
{
   public VatLines( DatabaseSession database )
   {
      super( database, "lineas_iva", Messages.format( "lineasDe1", new String[] { Messages.get( "IVA" ) } ), false, 164L );
   }

   public static VatLines getVatLines()
   {
      return (VatLines) DatabaseSession.getInstance().tables.getTable( 163 );
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_asiento", Messages.get( "asiento" ), database.tables.getTable( 136 ) ) );
      addItem( new DecimalField( this, "base", Messages.get( "base" ), ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      // tipo uses whichever of decimales_porcentaje_iva and decimales_recargos_equivalencia is
      // larger, e.g. 2 and 4 give 4, so one column holds a rate of either kind.
      addItem( new DecimalField( this, "tipo", Messages.get( "tipo_porcentaje" ), Math.max( ( (Integer) database.config.mapByName( "decimales_porcentaje_iva" ).getValue() ).intValue(), ( (Integer) database.config.mapByName( "decimales_recargos_equivalencia" ).getValue() ).intValue() ) ) );
      addItem( new DecimalField( this, "iva", Messages.get( "IVA" ), ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      // The list for id_apartado comes from TipoApartados.create() at field setup rather than from
      // the session's table registry used by id_asiento.
      addItem( new ListField( this, "id_apartado", Messages.get( "apartado" ), TipoApartados.create() ) );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 3 ).setReadOnly( true );
      getItem( 4 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      getItem( 1 ).setUnique( true );
      getItem( 3 ).setUnique( true );
   }

   @Override
   public Vector getReferencedFields()
   {
      Vector fields = new Vector();
      fields.add( (ListField) getItem( 0 ) );
      return fields;
   }
   /** Same as {@link #getVatLines()}, under the name its callers use. */
   public static VatLines getInstance() {
      return getVatLines();
   }
}
