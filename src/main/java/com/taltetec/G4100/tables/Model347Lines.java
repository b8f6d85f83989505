/*
 * Maintains the lineas_modelos_347 section, one row per id_modelo and id_persona with four
 * quarterly amounts t1 to t4, a total and a confirmation date. addRelations registers the section
 * as its own source with the quarter fields attached. refreshWith walks a list of parent keys and
 * calls applyLine for each, which sums the quarters and writes the result into total through the
 * session.
 */
package com.taltetec.G4100.tables;

import java.util.Iterator;
import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;

public class Model347Lines extends Section
{
   public Model347Lines( DatabaseSession database )
   {
      super( database, "lineas_modelos_347", Messages.format( "lineasDe1", new String[] { Messages.get( "modelos" ) + " 347" } ), false, 189L );
   }

   public static Model347Lines getModel347Lines()
   {
      return (Model347Lines) DatabaseSession.getInstance().tables.getTable( 188 );
   }

   @Override
   public void defineFields()
   {
      addItem( new ListField( this, "id_modelo", Messages.get( "modelo" ), database.tables.getTable( 187 ) ) );
      addItem( new ListField( this, "id_persona", Messages.get( "persona" ), database.tables.getTable( 57 ) ) );
      // All five amount columns read decimales_precios_totales, so the quarters and the total they
      // add up to use one scale.
      addItem( new DecimalField( this, "t1", Messages.get( "trimestre" ) + " 1", ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      addItem( new DecimalField( this, "t2", Messages.get( "trimestre" ) + " 2", ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      addItem( new DecimalField( this, "t3", Messages.get( "trimestre" ) + " 3", ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      addItem( new DecimalField( this, "t4", Messages.get( "trimestre" ) + " 4", ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      addItem( new DecimalField( this, "total", Messages.get( "total" ), ( (Integer) database.config.mapByName( "decimales_precios_totales" ).getValue() ).intValue() ) );
      addItem( new ImageField( this, "fecha_confirmado", Messages.get( "fechaConfirmado" ), new CalendarDate( false ) ) );
      getItem( 0 ).setReadOnly( true );
      getItem( 1 ).setReadOnly( true );
      getItem( 2 ).setReadOnly( true );
      getItem( 3 ).setReadOnly( true );
      getItem( 4 ).setReadOnly( true );
      getItem( 5 ).setReadOnly( true );
      getItem( 6 ).setReadOnly( true );
      getItem( 0 ).setRequired( true );
      getItem( 2 ).setUnique( true );
      getItem( 3 ).setUnique( true );
      getItem( 4 ).setUnique( true );
      getItem( 5 ).setUnique( true );
      getItem( 6 ).setUnique( true );
      getItem( 6 ).setLocked( true );
   }

   @Override
   public Vector getReferencedFields()
   {
      Vector fields = new Vector();
      fields.add( (ListField) getItem( 0 ) );
      return fields;
   }

   @Override
   public void refreshWith( DatabaseSession session, Vector mother_rows, int mode, int object_index, ProgressDialog progress_1, ProgressDialog progress_2 )
   {
      // Each element of mother_rows must be a LongValue key; any other type throws
      // ClassCastException before its row is handled. mode is passed on as applyLine's column.
      Iterator it = mother_rows.iterator();

      while( it.hasNext() ) {
         LongValue foreign_key = (LongValue) it.next();
         applyLine( session, foreign_key, mode, object_index );

         // Progress is advanced only after the row is applied, so a cancel stops the loop once the
         // current key is done; a null dialog is skipped.
         if( progress_1 != null ) {
            progress_1.reset();

            if( progress_1.isCancelled() ) {
               break;
            }
         }

         if( progress_2 == null ) {
            continue;
         }

         progress_2.resetSubProgress();

         if( progress_2.isCancelled() ) {
            break;
         }
      }
   }

   public void applyLine( DatabaseSession session, LongValue foreign_key, int column, int object_index )
   {
      // Verbose output is off for the whole update and turned back on after the try, which also
      // runs when an Exception has been caught and printed.
      session.setVerbose( false );

      try {
         switch( column ) {
         case 0:
            // Only column 0 with an object_index other than 1 does any work; every other
            // combination leaves the row untouched.
            if( object_index != 1 ) {
               // sum the four quarters into the total column
               Vector criteria = new Vector();
               // One condition per quarter field, t1 to t4, is sent with the key to queryByAgent,
               // and each returned element is cast to DecimalValue and added; e.g. 100.00, 250.50,
               // 0.00 and 49.50 give 400.00.
               criteria.add( new FilterCondition( getItem( 2 ) ) );
               criteria.add( new FilterCondition( getItem( 3 ) ) );
               criteria.add( new FilterCondition( getItem( 4 ) ) );
               criteria.add( new FilterCondition( getItem( 5 ) ) );
               Vector lines = session.queryByAgent( this, criteria, foreign_key );
               DecimalValue total = new DecimalValue( 0L, (Integer) session.config.mapByName( "decimales_precios_totales" ).getValue() );
               Iterator it = lines.iterator();

               while( it.hasNext() ) {
                  total.add( (DecimalValue) it.next() );
               }

               // The sum goes to updateLinks with foreign_key as one value for total (index 6), in
               // parallel one-element vectors of fields and values.
               Vector fields = new Vector();
               fields.add( getItem( 6 ) );
               Vector total_vector = new Vector();
               total_vector.add( total );
               session.updateLinks( this, foreign_key, fields, total_vector );
            }

             // fall through
         default:

            break;
         }
      }
      catch( Exception e ) {
         e.printStackTrace();
      }

      session.setVerbose( true );
   }

   @Override
   public void addRelations()
   {
      Vector extraFields = new Vector();
      extraFields.add( getItem( 2 ) );
      extraFields.add( getItem( 3 ) );
      extraFields.add( getItem( 4 ) );
      extraFields.add( getItem( 5 ) );
      // The section is its own source under 0, the only column applyLine acts on, with the four
      // quarter fields as extra fields, before the base relations are added.
      addSource( this, new FilterCondition( getHelper() ), 0, extraFields );
      super.addRelations();
   }
   /** Same as {@link #getModel347Lines()}, under the name its callers use. */
   public static Model347Lines getInstance() {
      return getModel347Lines();
   }
}
