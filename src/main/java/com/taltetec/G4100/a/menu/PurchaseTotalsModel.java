/*
 * Builds the page of purchase-line rows shown by a sortable totals grid, and can show the amount
 * columns with tax added or taken off. The constructor reads the configured tax mode and decimal
 * counts and lists the amount columns. applyDefaultSort, or setTaxIncluded, changes includesTax
 * and reloads through onOpen. onOpen picks the record ids for the current page and asks the engine
 * for their values, converting amounts when includesTax differs from the configured default. It
 * then either puts the rows back in selection order or folds them under group headers with sums
 * before passing them to loadImages.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Modelo de totales para la tabla de líneas de compra.
 * Sólo contiene lo específico de las compras
 */

public class PurchaseTotalsModel extends SortableTable
{
  /**
   * Whether amounts are currently shown with tax; onOpen compares it with defaultIncludesTax to
   * decide whether to convert.
   */
  boolean includesTax;
  /**
   * Tax mode the stored amounts already follow, read once from configuration; conversion is needed
   * only when includesTax differs from it.
   */
  boolean defaultIncludesTax;

  /**
   * Columns whose values onOpen rewrites on conversion; a result column is converted when it is
   * found here with indexOf, and its position picks the decimal count.
   */
  Vector totalColumns=new Vector();

  /**
   * Decimals used to round converted amounts for every totalColumns entry except position 1, which
   * uses totalDecimals.
   */
  int purchaseDecimals;
  int totalDecimals;

/**
 * Constructor. Seleccionamos inicialmente si el impuesto va incluido o no,
 * según la configuración de las compras, y las columnas que se recalculan al cambiarlo.
 */
  public PurchaseTotalsModel(PurchaseDocumentLineTable table, boolean opaque, Field orderField, DoubleClickCellListener orderListener)
    {super(table,opaque,orderField,orderListener,true);

     // Both flags start from the same configured value, so the first onOpen needs no conversion;
     // the cast expects the cached value to be a Boolean.
     includesTax =
       defaultIncludesTax =(Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue();

     purchaseDecimals=(Integer)ValueCache.getByName("decimales_precios_compras").getValue();
     totalDecimals   =(Integer)ValueCache.getByName("decimales_precios_totales").getValue();

     // Order matters here: the second entry added is the one onOpen rounds with totalDecimals.
     totalColumns.add(new FilterCondition(table.getItem(3)));
     totalColumns.add(new FilterCondition(table.getItem(7)));
     
     FilterList onEqualTrue=new FilterList();
     // The three article-table conditions below share this filter, which requires line item 1 to
     // be TRUE.
     onEqualTrue.addCriterion((ListField)table.getItem(1), Boolean.TRUE);

     totalColumns.add(new FilterCondition(Articles.getInstance().getItem(27),onEqualTrue));
     totalColumns.add(new FilterCondition(Articles.getInstance().getItem(28),onEqualTrue));
     totalColumns.add(new FilterCondition(Articles.getInstance().getItem(29),onEqualTrue));

     ascendingDefault=false;
    }

/**
 * Cambiamos si los importes se muestran con o sin impuestos y recargamos la vista
 */
  public void applyDefaultSort(boolean newValue)
  {
    // cache2 gets an empty vector when no conversion is needed and the amount column list
    // otherwise; includesTax is set before the reload so onOpen sees the new mode.
    includesTax=newValue;
    if (includesTax==defaultIncludesTax) cache2=new Vector();
    else                                 cache2=totalColumns;
    refreshView(loaded,false);
    onOpen();    
  }

  /** Shows the amounts with or without tax and reloads the view (the line editor's taxes button), as applyDefaultSort. */
  public void setTaxIncluded(boolean included)
  {
    applyDefaultSort(included);
  }

  /**
   * Reloads the current page. cols is a clone of visibleColumns, so appending the group and tax
   * columns here leaves that field untouched.
   */
  @Override
  protected void onOpen()
  {// Carga la página pedida, ordenada a nivel global con o sin grupo

   int recordsPerPage=getPageSize();
   int pageNum 		 =getPageNumber();

   Vector neededRecords=new Vector();
   if (records!=null)
   {///Obtenemos los registros solicitados

    Vector cols=(Vector)visibleColumns.clone();
    Vector sort1=new Vector();
    Vector sort2=new Vector();
    // Group ordering goes first in sort1 so that rows of one group come back together, because the
    // grouping loop below starts a header only when the group key changes. The key is skipped when
    // it already is the sort column.
    if (childRow!=null) 
    {// Si hay agrupamiento lo primero es ordenar los padres...
     cols.add(childRow);
     if (childRow.operation==null) 
     {// Es un hijo directo, ordenar por él mismo el total
      if (!sortColumn.equals(childRow))
      {sort1.add(childRow);
       sort2.add(sortOrder);
      }
     }
     else 
     {// Es otro nivel, ordenar por el padre el total
      if (!sortColumn.equals(childRow.operation.leftOutput))
      {sort1.add(childRow.operation.leftOutput);
       sort2.add(sortOrder);
      }
     }     
    }

    // The user's sort column is always the last key, and every key uses the same sortOrder.
    sort1.add(sortColumn);
    sort2.add(sortOrder);

    // La página -1 toma registros al azar
    if (pageNum==-1)
    {Vector tmp=new Vector();
     // Draws up to recordsPerPage distinct records without replacement, since each draw removes
     // its index from tmp: with 5 records and a page of 3, three different records come out; with
     // 2 records, only 2.
     for (int index=0;index<records.size();index++) 
     {tmp.add(Integer.valueOf(index));
     }
     for (int i=0;i<recordsPerPage;i++)
     {if (!tmp.isEmpty())
      {int pos=(int)(Math.random()*tmp.size());
       neededRecords.add((LongValue)records.elementAt(((Integer)tmp.elementAt(pos)).intValue()));
       tmp.removeElementAt(pos);
      }
     }
    }
    else
    {//Obtenemos las líneas requeridas directamente
     // Pages count from 0: page 2 with 20 per page takes indices 40 to 59, cut short at
     // records.size().
     for (int index=pageNum*recordsPerPage;index<pageNum*recordsPerPage+recordsPerPage &&
                                           index<records.size();index++)
     {neededRecords.add((LongValue)records.elementAt(index));
     }
    }

    Vector registros=new Vector();
    // The engine gets one filter on the focus field limited to the chosen ids, and is asked from
    // offset 0 because the page was already picked above.
    registros.add(new FilterNode(new FilterCondition(owner.getFocusIndex()),neededRecords));

    Vector data;
    if (includesTax==defaultIncludesTax)
    {// Si el impuesto coincide con el de los datos no hay que convertir nada
     data=engine.calculate(owner,
                           cols,
                           registros,
                           0,
                           recordsPerPage,
                           sort1,
                           sort2,
                           true,
                           Boolean.valueOf(dirty),
                           false);
    }
    else
    {// Tenemos que pedir además el impuesto aplicado
     // Stops at the first visible amount column; if none is visible, no tax column is requested
     // and the rows stay as stored.
     boolean tenemos_que_calcular = false;
     for (Iterator it = totalColumns.iterator(); it.hasNext() && !tenemos_que_calcular;)
     {
     	 tenemos_que_calcular = cols.contains(it.next());
     }
     if (tenemos_que_calcular)
     {
      // The per-row tax comes from owner item 6; it is appended only when not already visible, and
      // add_imp_col records that it must be taken out again.
      FilterCondition impuesto=new FilterCondition(owner.getItem(6));
      boolean add_imp_col=false;
      int impuesto_index=cols.indexOf(impuesto);
      if (impuesto_index<0)
      {cols.add(impuesto);
       impuesto_index=cols.size()-1;
       add_imp_col=true;
      }
      data=engine.calculate(owner,
                            cols,
                            registros,
                            0,
                            recordsPerPage,
                            sort1,
                            sort2,
                            true,
                            Boolean.valueOf(dirty),
                            false);
      // Sumamos o quitamos el impuesto de cada fila en las columnas de importe
      for (int c=0;c<cols.size();c++)
      {int dif=totalColumns.indexOf(cols.elementAt(c));
       // dif is the column's position in totalColumns, or -1 for columns that are not amounts.
       if (dif>=0)
       {for (int row=0;row<data.size();row++)
         {
          long impuesto_row_c = (Long) ((Value) ((Vector) data.elementAt(row)).elementAt(impuesto_index)).getValue();
          long valor     =(Long) ((Value)((Vector)data.elementAt(row)).elementAt(c)).getValue();
          // Adding tax computes the value times the tax over 10000 with the fixed-point helpers
          // and adds it. Removing tax computes the value times 10000 over 10000 plus the tax, so
          // up to the helpers' rounding one undoes the other. Both cells are read as Long. The
          // result is stored back through fromMicros.
          if (includesTax) valor += FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(valor,impuesto_row_c),10000L);
          else             valor =  FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(valor,10000L),10000L+impuesto_row_c);

          ((Vector)data.elementAt(row)).setElementAt(FixedPointMath.fromMicros(valor,dif==1 ? totalDecimals:purchaseDecimals),c);
         }
       }
      }
      // Dropping the appended tax column from every row and from cols restores the expected
      // layout, and makes the group column the last element again for the grouping code.
      if (add_imp_col)
      {for (int i=0;i<data.size();i++) ((Vector)data.elementAt(i)).removeElementAt(impuesto_index);
       cols.removeElementAt(impuesto_index);
      }
     }
     else
     {
      // No amount column is visible, so the plain query is enough even though the tax mode
      // differs.
      data=engine.calculate(owner,
                            cols,
                            registros,
                            0,
                            recordsPerPage,
                            sort1,
                            sort2,
                            true,
                            Boolean.valueOf(dirty),
                            false);
     }
    }

    // Rows are put in neededRecords order by matching each id against column 0 of the result; the
    // first match wins and ids with no row are dropped.
    if (childRow==null)
    {///Reordenamos los registros según el orden dado
     Vector newOrder=new Vector();
     for (int selected=0;selected<neededRecords.size();selected++)
     {
      for (int page=0;page<data.size();page++)
      {
       if (((Value)((Vector)data.elementAt(page)).elementAt(0)).equals(neededRecords.elementAt(selected)))
        {newOrder.add((Vector)data.elementAt(page));
         break;
        }
      }
     }

     // No group rows exist without grouping, hence null.
     loadImages(newOrder,null);
    }
    else
     {
      // Con grupo: newOrder lleva una fila de cabecera por grupo con sus sumas
      // y cachingVec las filas de cada grupo
      Vector newOrder   = new Vector();
      // cachingVec holds one vector of rows per header, in the same order as newOrder; value is
      // the current header's group key.
      Vector cachingVec = new Vector();
      Value value       = null;

      for (int selected=0;selected<neededRecords.size();selected++)
      {
       for (int page=0;page<data.size();page++)
       {
        if (((Value)((Vector)data.elementAt(page)).elementAt(0)).equals(neededRecords.elementAt(selected)))
        {
         // A header starts whenever the group key differs from the previous matched row; its first
         // two cells are a zero LongValue and the key.
         if ( value==null || ( ! value.equals(((Vector) data.elementAt(page)).lastElement()) ) )
         {
           // Nuevo nivel
           Vector newRecord = new Vector();
           value = (Value) ((Vector) data.elementAt(page)).lastElement();
           newOrder.add(newRecord);
           ((Vector) newOrder.lastElement()).add(new LongValue(0L));
           ((Vector) newOrder.lastElement()).add((Value) ((Vector) data.elementAt(page)).lastElement());

           cachingVec.add(new Vector());
         }

         // No insertamos el grupo en el registro
         ((Vector) data.elementAt(page)).removeElementAt(((Vector) data.elementAt(page)).size() - 1);

         ((Vector) cachingVec.lastElement()).add(((Vector) data.elementAt(page)));
         
         // When cache is set, values stored under the record id are appended to the row, so a row
         // can be longer than cols.
         if (cache!=null) ((Vector) ((Vector) cachingVec.lastElement()).lastElement()).addAll((Collection)cache.get(((LongValue)neededRecords.elementAt(selected)).getId()));

         // Completamos la cabecera del grupo: ceros en las columnas sumadas, texto vacío en el resto
         while (((Vector) newOrder.lastElement()).size() < ((Vector) ((Vector) cachingVec.lastElement()).lastElement()).size())
         {
          // The header is padded to the length of the current row: each summed column gets a zero
          // of the same type and decimals, every other column gets empty text. The summing loop
          // below needs these typed zeros to call add on.
          if (this.grid.getSummedColumns().contains(((Vector) newOrder.lastElement()).size()))
          {Value summedValue = (Value) ((Vector) ((Vector) cachingVec.lastElement()).lastElement()).elementAt(((Vector) newOrder.lastElement()).size());
           if (summedValue instanceof IntValue) 
           {
            ((Vector) newOrder.lastElement()).add(new IntValue(0));
           } else
           {
             if (summedValue instanceof CurrencyValue) 
             {
              ((Vector) newOrder.lastElement()).add(new CurrencyValue(0L, ((CurrencyValue) summedValue).getDecimals()));
             } else
             {
               if (summedValue instanceof DecimalValue) 
               {
                ((Vector) newOrder.lastElement()).add(new DecimalValue(0L, ((DecimalValue) summedValue).getDecimals()));
               }
               else
               {
                ((Vector) newOrder.lastElement()).add(new TextValue(""));
               }
            }
          }
          }else
          {((Vector) newOrder.lastElement()).add(new TextValue(""));
          }
         }

         // Each summed column of the row is added into its header cell in place, so a header ends
         // as the sum of its group's rows on this page; values of other types are not summed.
         Iterator summChanged=this.grid.getSummedColumns().iterator();
         while (summChanged.hasNext())
         {int selCol=((Integer)summChanged.next()).intValue();

          Value val = (Value) ((Vector) ((Vector) cachingVec.lastElement()).lastElement()).elementAt(selCol);

          if      (val instanceof IntValue)      ((IntValue     ) ((Vector) newOrder.lastElement()).elementAt(selCol)).add((IntValue     ) val);
          else if (val instanceof CurrencyValue) ((CurrencyValue) ((Vector) newOrder.lastElement()).elementAt(selCol)).add((CurrencyValue) val);
          else if (val instanceof DecimalValue) ((DecimalValue) ((Vector) newOrder.lastElement()).elementAt(selCol)).add((DecimalValue) val);
         }

         break;
        }
       }
      }

      // Headers and their rows go to loadImages as two parallel vectors.
      loadImages(newOrder,cachingVec);
    }
  }
 }
}
