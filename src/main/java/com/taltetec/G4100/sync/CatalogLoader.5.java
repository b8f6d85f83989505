package com.taltetec.G4100.sync;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.datetime.BooleanValue;
import com.taltetec.G4100.core.datetime.CalendarDate;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.field.Field;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.CompanyEntity;
import com.taltetec.G4100.core.tables.InventoryCountLines;
import com.taltetec.G4100.core.tables.InventoryCountTable;
import com.taltetec.G4100.core.tables.Lot;
import com.taltetec.G4100.core.tables.TranslationTable;
import com.taltetec.G4100.core.tables.Warehouse;
import com.taltetec.G4100.core.util.CalculationResult;
import com.taltetec.G4100.gui.dialog.ProgressDialog;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Copies catalog tables from the source databases into the local tables, one page of up to 1000
 * rows at a time. progress, database and accountingDatabase must be set before any method runs.
 * Every method prints and swallows exceptions, so pages written before a failure stay written.
 */
public class CatalogLoader {
    static ProgressDialog progress;
    static MysqlDatabase database, accountingDatabase;

    static void importWarehouses() {
        try {
            progress.setMessage(Messages.get("almacenes"));
            Vector v = new Vector();
            v.add(Warehouse.getWarehouse().getKeyField());
            v.add(Warehouse.getWarehouse().getNameField());
            v.add(Warehouse.getWarehouse().getField(0));
            ResultSet res = database.query("SELECT COUNT(*) FROM tbfct_almacenes");
            if(res.next()) {
                int rowNum = res.getInt(1);
                res.close();
                progress.advance(rowNum);
                // Every query is followed by lock2.release() once its result set is closed. Keep
                // that pairing when adding or moving queries.
                database.lock2.release();
                // warehouse codes that are not numeric get consecutive numbers starting at 100000
                long nextId = 0, def = 100000, wh;
                String name;
                for(int i = 0; i < rowNum; i += 1000) {
                    Vector values = new Vector();
                    // Pages are read by OID greater than the last one seen rather than by offset,
                    // so nextId must be updated from every row. The number of pages comes from the
                    // earlier count: 2500 rows give pages at i = 0, 1000 and 2000, and 0 rows give
                    // none.
                    res = database.query("SELECT OID_ALMACEN, ALMACEN, NOMBRE FROM tbfct_almacenes WHERE OID_ALMACEN > " + nextId + " ORDER BY OID_ALMACEN ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        Vector newV = new Vector();
                        newV.add(new LongValue(nextId));
                        try {
                            wh = Long.parseLong(res.getString(2));
                        } catch (Exception ex) {
                            // Example: codes "A" and "B" become 100000 and 100001, in OID order.
                            wh = def;
                            def++;
                        }
                        newV.add(new NumericValue(wh));
                        name = res.getString(3);
                        newV.add(new TextValue(name));
                        values.add(newV);
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                    // Row values must follow the order of v: OID, code, name. Each page is written
                    // before the next one is read.
                    DatabaseSession.getInstance().queryAll(Warehouse.getWarehouse(), v, values, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a map from tax id (NIF) to company OID. If a failure occurs, it holds only the
     * companies read before it.
     */
    static HashMap importCompanies() {
        HashMap h = new HashMap();
        try {
            progress.setMessage(Messages.get("empresas"));
            Vector v = new Vector();
            v.add(CompanyEntity.getInstance().getKeyField());
            v.add(CompanyEntity.getInstance().getField(11));
            v.add(CompanyEntity.getInstance().getField(0));
            v.add(CompanyEntity.getInstance().getField(1));
            v.add(CompanyEntity.getInstance().getField(2));
            v.add(CompanyEntity.getInstance().getField(6));
            v.add(CompanyEntity.getInstance().getField(5));
            v.add(CompanyEntity.getInstance().getField(3));
            v.add(CompanyEntity.getInstance().getField(10));
            v.add(CompanyEntity.getInstance().getField(7));
            v.add(CompanyEntity.getInstance().getField(8));
            v.add(CompanyEntity.getInstance().getField(9));
            v.add(CompanyEntity.getInstance().getField(12));
            ResultSet res = database.query("SELECT COUNT(*) FROM tbfct_empresas");
            if(res.next()) {
                int rowNum = res.getInt(1);
                res.close();
                progress.advance(rowNum);
                database.lock2.release();
                long nextId = 0;
                String business, branch, srcAddress, tmp, phone, fax, telephone, email, web;
                LongValue province;
                for(int i = 0; i < rowNum; i += 1000) {
                    Vector values = new Vector();
                    res = database.query("SELECT OID_EMPRESA, RAZON, ROTULO, DIRECCION, CODIGO_POSTAL, POBLACION, "
                            + "NIF, TELEFONO, FAX, DIRECCION_INTERNET, DIRECCION_WEB "
                            + "FROM tbfct_empresas WHERE OID_EMPRESA > " + nextId + " ORDER BY OID_EMPRESA ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        Vector newV = new Vector();
                        newV.add(new LongValue(nextId));
                        business = res.getString(2);
                        newV.add(new TextValue(business));
                        branch = res.getString(3);
                        if(branch == null || branch.isEmpty()) {
                            newV.add(new TextValue(business));
                        } else {
                            newV.add(new TextValue(branch));
                        }
                        // the address is split over two fields of 50 characters
                        srcAddress = res.getString(4);
                        if(srcAddress == null) {
                            srcAddress = "";
                        }
                        // Everything past 50 characters goes whole into the second field, so 120
                        // characters become 50 and 70.
                        if(srcAddress.length() > 50) {
                            newV.add(new TextValue(srcAddress.substring(0, 50)));
                            newV.add(new TextValue(srcAddress.substring(50)));
                        } else {
                            newV.add(new TextValue(srcAddress));
                            newV.add(new TextValue(""));
                        }
                        // the province is taken from the first two digits of the postal code
                        province = new LongValue(0);
                        tmp = res.getString(5);
                        try {
                            // Example: "28001" gives 28. A null, one-character or non-numeric
                            // postal code leaves the province at 0, because every exception here
                            // is ignored.
                            province = new LongValue(Long.parseLong(tmp.substring(0, 2)));
                        } catch (Exception ex) {
                        }
                        newV.add(province);
                        newV.add(new TextValue(tmp));
                        tmp = res.getString(6);
                        newV.add(new TextValue(tmp));
                        tmp = res.getString(7);
                        newV.add(new TextValue(tmp));
                        // The returned map goes from tax id to company OID. A repeated tax id
                        // keeps the last company, and a null tax id is still a valid HashMap key.
                        h.put(res.getString(7), new LongValue(nextId));
                        phone = res.getString(8);
                        fax = res.getString(9);
                        telephone = "";
                        email = "";
                        if(phone != null) {
                            telephone = phone;
                        }
                        if(fax != null) {
                            email = fax;
                        }
                        newV.add(new TextValue(telephone));
                        newV.add(new TextValue(email));
                        web = res.getString(10);
                        if(web == null || web.isEmpty()) {
                            web = "";
                        }
                        newV.add(new TextValue(web));
                        newV.add(new TextValue(res.getString(11)));
                        values.add(newV);
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                    DatabaseSession.getInstance().queryAll(CompanyEntity.getInstance(), v, values, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return h;
    }

    /**
     * Maps each accounting company OID to a company OID. Companies found in cifsCompanies by tax
     * id are reused, and the rest are inserted one at a time.
     */
    static HashMap importAccountingCompanies(HashMap cifsCompanies) {
        HashMap h = new HashMap();
        try {
            progress.setMessage(Messages.get("empresas"));
            Vector v = new Vector();
            v.add(CompanyEntity.getInstance().getField(11));
            v.add(CompanyEntity.getInstance().getField(0));
            v.add(CompanyEntity.getInstance().getField(1));
            v.add(CompanyEntity.getInstance().getField(2));
            v.add(CompanyEntity.getInstance().getField(6));
            v.add(CompanyEntity.getInstance().getField(5));
            v.add(CompanyEntity.getInstance().getField(10));
            v.add(CompanyEntity.getInstance().getField(7));
            v.add(CompanyEntity.getInstance().getField(8));
            v.add(CompanyEntity.getInstance().getField(9));
            v.add(CompanyEntity.getInstance().getField(12));
            ResultSet res = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_empresa");
            if(res.next()) {
                int rowNum = res.getInt(1);
                res.close();
                progress.advance(rowNum);
                accountingDatabase.lock2.release();
                long nextId = 0;
                String business, branch, srcAddress, tmp, phone, fax, telephone, email, web, cif;
                LongValue province;
                for(int i = 0; i < rowNum; i += 1000) {
                    res = accountingDatabase.query("SELECT OID_EMPRESA, RAZON, ROTULO_COMERCIAL, DIRECCION, "
                            + "CODIGO_POSTAL, CIF, TELEFONO1, FAX, EMAIL, WEB "
                            + "FROM tbcnt_empresa WHERE OID_EMPRESA > " + nextId + " ORDER BY OID_EMPRESA ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        Vector newV = new Vector();
                        cif = res.getString(6);
                        // companies already imported with the same tax id are reused
                        if (cifsCompanies.containsKey(cif)) {
                            // A matched row writes nothing. h maps the accounting OID to the
                            // existing company OID.
                            h.put(nextId, (LongValue)cifsCompanies.get(cif));
                        } else {
                            business = res.getString(2);
                            newV.add(new TextValue(business));
                            branch = res.getString(3);
                            if(branch == null || branch.isEmpty()) {
                                newV.add(new TextValue(business));
                            } else {
                                newV.add(new TextValue(branch));
                            }
                            srcAddress = res.getString(4);
                            if(srcAddress == null) {
                                srcAddress = "";
                            }
                            if(srcAddress.length() > 50) {
                                newV.add(new TextValue(srcAddress.substring(0, 50)));
                                newV.add(new TextValue(srcAddress.substring(50)));
                            } else {
                                newV.add(new TextValue(srcAddress));
                                newV.add(new TextValue(""));
                            }
                            province = new LongValue(0);
                            tmp = res.getString(5);
                            try {
                                province = new LongValue(Long.parseLong(tmp.substring(0, 2)));
                            } catch (Exception ex) {
                            }
                            newV.add(province);
                            newV.add(new TextValue(tmp));
                            newV.add(new TextValue(res.getString(6)));
                            phone = res.getString(7);
                            fax = res.getString(8);
                            telephone = "";
                            email = "";
                            if(phone != null) {
                                telephone = phone;
                            }
                            if(fax != null) {
                                email = fax;
                            }
                            newV.add(new TextValue(telephone));
                            newV.add(new TextValue(email));
                            web = res.getString(9);
                            if(web == null || web.isEmpty()) {
                                web = "";
                            }
                            newV.add(new TextValue(web));
                            newV.add(new TextValue(res.getString(10)));
                            // v has no key field here, so the row carries eleven values, starting
                            // with the business name. The returned OID is what h maps the
                            // accounting company to.
                            LongValue oid = DatabaseSession.getInstance().firstRecord(CompanyEntity.getInstance(), v, newV, true);
                            h.put(nextId, oid);
                        }
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    accountingDatabase.lock2.release();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return h;
    }

    /**
     * Fills subScripts with "article-lot" mapped to a lot id. Returns the next free lot id and
     * line number, or (1, 1) when the lot count could not be read or the import failed. Lot ids
     * start at 1 and are assigned here rather than read from the source.
     */
    static CalculationResult importLots(HashMap subScripts) {
        try {
            progress.setMessage(Messages.get("lotes"));
            // stock per article and warehouse, keyed "article-warehouse"
            HashMap origemLotes = new HashMap();
            ResultSet res = database.query("SELECT COUNT(*) FROM tbfct_almext");
            if(res.next()) {
                int rowNum = res.getInt(1);
                res.close();
                progress.advance(rowNum);
                database.lock2.release();
                long nextId = 0;
                for(int i = 0; i < rowNum; i += 1000) {
                    res = database.query("SELECT OID_ALMEXT, OID_ARTICULO, OID_ALMACEN, CANTIDAD FROM tbfct_almext WHERE OID_ALMEXT > " + nextId + " ORDER BY OID_ALMEXT ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        // A later row for the same article and warehouse replaces the earlier
                        // quantity.
                        origemLotes.put(res.getLong(2) + "-" + res.getString(3), FixedPointMath.parseNumber(res.getString(4), 6));
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                }
            }
            Vector v = new Vector();
            v.add(Lot.getInstance().getKeyField());
            v.add(Lot.getInstance().getNameField());
            v.add(Lot.getInstance().getField(3));
            v.add(Lot.getInstance().getField(0));
            v.add(Lot.getInstance().getField(6));
            v.add(Lot.getInstance().getField(5));
            v.add(Lot.getInstance().getField(7));
            ResultSet res2 = database.query("SELECT COUNT(*) FROM tbfct_lotes");
            if(res2.next()) {
                int rowNum = res2.getInt(1);
                res2.close();
                progress.advance(rowNum);
                database.lock2.release();
                long lastId = 1, nextId = 0, idLine = 1;
                String key;
                DecimalValue qtF;
                CalendarDate expiration, fecFabricacion;
                // quantities per article, warehouse and lot, keyed "article-warehouse-lot"
                HashMap h = new HashMap();
                // one lot row per article and lot, keyed "article-lot"
                HashMap lots = new HashMap();
                for(int i = 0; i < rowNum; i += 1000) {
                    res = database.query("SELECT OID_LOTE, OID_ARTICULO, OID_ALMACEN, LOTE, FECHA_CADUCIDAD, FECHA_FABRICACION, OBS, CANTIDAD FROM tbfct_lotes WHERE OID_LOTE > "
                            + nextId + " ORDER BY OID_LOTE ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        expiration = new CalendarDate(res.getString(5));
                        fecFabricacion = new CalendarDate(res.getString(6));
                        qtF = FixedPointMath.parseNumber(res.getString(8), 6);
                        key = res.getLong(2) + "-" + res.getString(4);
                        // A repeated article, warehouse and lot keeps only the last quantity.
                        h.put(res.getString(2) + "-" + res.getString(3) + "-" + res.getString(4), qtF);
                        if(lots.containsKey(key)) {
                            // the dates are taken from the warehouse holding the largest quantity,
                            // on a tie from the latest expiration
                            Vector lotV = (Vector)lots.get(key);
                            // Index 7 is the quantity added at the end of the row. Example: lot A
                            // of article 7 has 5 units in warehouse 1 and 8 in warehouse 2. It
                            // takes its dates from warehouse 2 and keeps 8, the largest quantity,
                            // not the sum of 13.
                            if(qtF.compareWith((Value)lotV.get(7)) > 0) {
                                lotV.setElementAt(expiration, 4);
                                lotV.setElementAt(fecFabricacion, 5);
                                lotV.setElementAt(qtF, 7);
                            } else if(qtF.compareWith((Value)lotV.get(7)) == 0
                                    && expiration.compareWith((Value)lotV.get(4)) > 0) {
                                lotV.setElementAt(expiration, 4);
                                lotV.setElementAt(fecFabricacion, 5);
                            }
                        } else {
                            Vector newV = new Vector();
                            // lastId and idLine rise together, once for each distinct article and
                            // lot.
                            newV.add(new LongValue(lastId++));
                            newV.add(new NumericValue(idLine++));
                            newV.add(new LongValue(res.getLong(2)));
                            newV.add(new TextValue(res.getString(4)));
                            newV.add(new CalendarDate(res.getString(5)));
                            newV.add(new CalendarDate(res.getString(6)));
                            newV.add(new TextValue(res.getString(7)));
                            newV.add(qtF);
                            lots.put(key, newV);
                            subScripts.put(key, (LongValue)newV.get(0));
                        }
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                }
                Vector values = new Vector();
                for(Map.Entry entry : (Set<Map.Entry>)lots.entrySet()) {
                    values.add((Vector)entry.getValue());
                    // the trailing quantity is not a column of the lot table
                    ((Vector)values.lastElement()).removeElementAt(((Vector)values.lastElement()).size() - 1);
                    // Writes go out in batches of 1000, and the remainder is flushed after the
                    // loop.
                    if(values.size() == 1000) {
                        DatabaseSession.getInstance().queryAll(Lot.getInstance(), v, values, false);
                        values.clear();
                    }
                }
                if(!values.isEmpty()) {
                    DatabaseSession.getInstance().queryAll(Lot.getInstance(), v, values, false);
                    values.clear();
                }
                lots.clear();
                Vector lineFields = new Vector();
                lineFields.add(InventoryCountLines.getInstance().getField(0));
                lineFields.add(InventoryCountLines.getInstance().getField(1));
                lineFields.add(InventoryCountLines.getInstance().getField(2));
                lineFields.add(InventoryCountLines.getInstance().getField(4));
                lineFields.add(InventoryCountLines.getInstance().getField(5));
                for(Map.Entry entry : (Set<Map.Entry>)h.entrySet()) {
                    if(((DecimalValue)entry.getValue()).isNotEmpty()) {
                        // Lot codes may contain dashes. The limit of 3 keeps everything after the
                        // second dash in tmp[2], so "7-2-A-01" gives 7, 2 and "A-01".
                        String[] tmp = ((String)entry.getKey()).split("-", 3);
                        // Line values follow the order of lineFields: count 1, article, lot id
                        // from subScripts, warehouse, quantity. Count 1 is the header record
                        // written at the end with key 1.
                        values.add(new Vector());
                        ((Vector)values.lastElement()).add(new LongValue(1));
                        ((Vector)values.lastElement()).add(new LongValue(Long.parseLong(tmp[0])));
                        ((Vector)values.lastElement()).add((Value)subScripts.get(tmp[0] + "-" + tmp[2]));
                        ((Vector)values.lastElement()).add(new LongValue(Long.parseLong(tmp[1])));
                        ((Vector)values.lastElement()).add((Value)entry.getValue());
                        // what is counted in lots is taken off the warehouse stock
                        DecimalValue qtTmp2 = (DecimalValue)origemLotes.get(tmp[0] + "-" + tmp[1]);
                        // The quantity is taken off the DecimalValue object stored in origemLotes,
                        // and nothing is put back, so the lines written below carry the remainder.
                        // Example: stock 10 with lots of 4 and 3 leaves 3.
                        if(qtTmp2 != null) {
                            qtTmp2.subtract((DecimalValue)entry.getValue());
                        }
                        if(values.size() == 1000) {
                            DatabaseSession.getInstance().queryAll(InventoryCountLines.getInstance(), lineFields, values, false);
                            values.clear();
                        }
                    }
                }
                // Stock not covered by any lot is written with lot 0. Entries that are not
                // isNotEmpty are skipped.
                for(Map.Entry entry : (Set<Map.Entry>)origemLotes.entrySet()) {
                    if(((DecimalValue)entry.getValue()).isNotEmpty()) {
                        String[] tmp = ((String)entry.getKey()).split("-");
                        values.add(new Vector());
                        ((Vector)values.lastElement()).add(new LongValue(1));
                        ((Vector)values.lastElement()).add(new LongValue(Long.parseLong(tmp[0])));
                        ((Vector)values.lastElement()).add(new LongValue(0));
                        ((Vector)values.lastElement()).add(new LongValue(Long.parseLong(tmp[1])));
                        ((Vector)values.lastElement()).add((Value)entry.getValue());
                        if(values.size() == 1000) {
                            DatabaseSession.getInstance().queryAll(InventoryCountLines.getInstance(), lineFields, values, false);
                            values.clear();
                        }
                    }
                }
                if(!values.isEmpty()) {
                    DatabaseSession.getInstance().queryAll(InventoryCountLines.getInstance(), lineFields, values, false);
                }
                Vector countFields = new Vector();
                countFields.add(InventoryCountTable.getInstance().getKeyField());
                countFields.add(InventoryCountTable.getInstance().getNameField());
                countFields.add(InventoryCountTable.getInstance().getField(0));
                countFields.add(InventoryCountTable.getInstance().getField(1));
                countFields.add(InventoryCountTable.getInstance().getField(3));
                Vector newV = new Vector();
                newV.add(new LongValue(1));
                newV.add(new NumericValue(1));
                newV.add(new TextValue(Messages.get("importacionInicial")));
                // The count header has key 1 and is dated the day before the import.
                newV.add(new CalendarDate(true).addDays(-1));
                newV.add(new BooleanValue(true));
                DatabaseSession.getInstance().firstRecord(InventoryCountTable.getInstance(), countFields, newV, false);
                return new CalculationResult(lastId, idLine);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new CalculationResult(1L, 1L);
    }

    /**
     * articles is looked up by the language OID of each row, as a Long, so keys of any other type
     * never match. Rows with no mapping, or a mapping not above 0, are skipped.
     */
    private static void importTranslations(HashMap articles) {
        try {
            TranslationTable transT = Articles.getInstance().getTranslationTable();
            progress.setMessage(Messages.get("traducciones"));
            Vector v = new Vector();
            v.add(transT.getField(0));
            v.add(transT.getField(1));
            // The third column is the translation field whose label equals that of the article's
            // field 0. The first match is used.
            for(Field f: (Vector<Field>)transT.getFields()) {
                if (f.getLabel().equals(Articles.getInstance().getField(0).getLabel())) {
                    v.add(f);
                    break;
                }
            }
            ResultSet res = database.query("SELECT COUNT(*) FROM tbfct_articulos_idiomas");
            if(res.next()) {
                int rowNum = res.getInt(1);
                res.close();
                progress.advance(rowNum);
                database.lock2.release();
                long nextId = 0;
                String name;
                for(int i = 0; i < rowNum; i += 1000) {
                    Vector eVals = new Vector();
                    res = database.query("SELECT OID_ARTICULO_IDIOMA, OID_ARTICULO, OID_IDIOMA, DESCRIPCION FROM tbfct_articulos_idiomas WHERE OID_ARTICULO_IDIOMA > " + nextId + " ORDER BY OID_ARTICULO_IDIOMA ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        Long l = res.getLong(3);
                        LongValue ora = (LongValue)articles.get(l);
                        if(ora != null && ora.longValue() > 0) {
                            Vector newV = new Vector();
                            newV.add(new LongValue(res.getLong(2)));
                            newV.add(ora);
                            name = res.getString(4);
                            newV.add(new TextValue(name));
                            eVals.add(newV);
                        }
                        progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                    // A page is written even when all of its rows were skipped.
                    DatabaseSession.getInstance().queryAll(transT, v, eVals, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
