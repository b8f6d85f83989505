package com.taltetec.G4100.pricing;
import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.FinishedProductPriceTable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Builds a product-by-customer grid of prices, adding or removing tax so they match the requested
 * mode.
 */
public class DocumentGenerator {
    
    /**
     * Construye una tabla de precios desde una consulta.
     * @param desde     Vector donde se eligen las filas, valores de tipo LongValue
     * @param conDipos  Vector donde se eligen las columnas, valores de tipo LongValue
     * @param conIva    true si queremos el precio con IVA
     * @return mapa fila -> columna -> lista de resultados
     */
    public static HashMap buildPriceTable(Vector desde, Vector conDipos, boolean conIva) {
        HashMap res = new HashMap();
        
        com.taltetec.G4100.core.tables.Section tp = FinishedProductPriceTable.getInstance();
        
        // Columnas de la consulta
        Vector cond = new Vector();
        // The order of these columns fixes the row indexes read below: 0 and 1 are the grid keys,
        // 2 is the type, 3 is the price and 4 is the rate.
        cond.add(new com.taltetec.G4100.core.filter.FilterCondition(tp.getItem(0)));
        cond.add(new com.taltetec.G4100.core.filter.FilterCondition(tp.getItem(2)));
        cond.add(new com.taltetec.G4100.core.filter.FilterCondition(tp.getItem(1)));
        cond.add(new com.taltetec.G4100.core.filter.FilterCondition(tp.getItem(3)));
        cond.add(new com.taltetec.G4100.core.filter.FilterCondition(Articles.getInstance().getItem(36), 
                new com.taltetec.G4100.core.filter.FilterList((com.taltetec.G4100.core.field.ListField)tp.getItem(0), true)));

        // Filtros por los valores de filas y columnas
        Vector orde = new Vector();
        // These filters keep result rows to the requested keys, so every row finds a cell already
        // created in the loop below.
        orde.add(new com.taltetec.G4100.core.sorting.FilterNode(new com.taltetec.G4100.core.filter.FilterCondition(tp.getItem(0)), desde));
        orde.add(new com.taltetec.G4100.core.sorting.FilterNode(new com.taltetec.G4100.core.filter.FilterCondition(tp.getItem(2)), conDipos));
        
        Vector filas = com.taltetec.G4100.app.access.DatabaseSession.getInstance().queryOrderedFull(tp, cond, orde, 0, null, null, false);
        
        // Every row and column pair gets an empty list up front. Cells with no matching data still
        // appear, and the lookup at the end never returns null.
        Iterator i = desde.iterator();
        com.taltetec.G4100.core.datetime.LongValue el1;
        while (i.hasNext()) {
            el1 = (com.taltetec.G4100.core.datetime.LongValue)i.next();
            HashMap mas = new HashMap();
            Iterator j = conDipos.iterator();
            com.taltetec.G4100.core.datetime.LongValue el2;
            while (j.hasNext()) {
                el2 = (com.taltetec.G4100.core.datetime.LongValue)j.next();
                mas.put(el2.getId(), new Vector<com.taltetec.G4100.core.util.CalculationResult>());
            }
            res.put(el1.getId(), mas);
        }
        
        com.taltetec.G4100.core.datetime.DecimalValue val;
        Long principal;
        long producto, costumer;
        i = filas.iterator();
        // When this setting is true, stored prices are taken to include tax. A conversion happens
        // only when it differs from conIva.
        boolean iva = ((Boolean) com.taltetec.G4100.app.cache.ValueCache.getByName("iva_incluido_en_ventas").getValue()).booleanValue();

        while (i.hasNext()) {
            Vector f = (Vector)i.next();
            producto = ((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(0)).getValue()).longValue();
            costumer = ((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(1)).getValue()).longValue();
            int tipo = ((Integer)((com.taltetec.G4100.core.datetime.Value)f.elementAt(2)).getValue()).intValue();
            if (conIva && !iva) {
                // A column-4 value of 2100 gives a factor of 1,210,000, which is 1.21 when read in
                // millionths.
                principal = FixedPointMath.multiplyRoundMicros((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(3)).getValue(), Long.valueOf(1000000l + ((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(4)).getValue()).longValue() * 100l));
                val = FixedPointMath.fromMicros(principal.longValue(), ((Integer) com.taltetec.G4100.app.cache.ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
            } else if (!conIva && iva) {
                principal = FixedPointMath.divideToMicros((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(3)).getValue(), Long.valueOf(1000000l + ((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(4)).getValue()).longValue() * 100l));
                val = FixedPointMath.fromMicros(principal.longValue(), ((Integer) com.taltetec.G4100.app.cache.ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
            } else {
                // The stored price is used unchanged here, only rounded to the configured sales
                // decimals.
                val = FixedPointMath.fromMicros(((Long)((com.taltetec.G4100.core.datetime.Value)f.elementAt(3)).getValue()).longValue(), ((Integer) com.taltetec.G4100.app.cache.ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
            }
            ((Vector<com.taltetec.G4100.core.util.CalculationResult>)((HashMap)res.get(producto)).get(costumer)).add(new com.taltetec.G4100.core.util.CalculationResult(tipo, val));
        }
        return res;
    }
}
