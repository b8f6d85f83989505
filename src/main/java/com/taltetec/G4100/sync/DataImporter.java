/*
 * Copies records from an older Firebird database into the current database session on a background
 * thread. Stages run in a fixed order so that each entity's old codes are mapped to the ids
 * generated for it before later entities refer to them. Payment methods, companies, series,
 * articles and customers are read in pages, written through queryAll, and collected into maps from
 * old code to new LongValue id. Addresses, contacts, incidents, document headers, document lines
 * and attachments then look up those maps. The static progress dialog and Firebird connection are
 * shared with the helpers and cleared by releaseResources, and a null progress field tells the
 * caller that a helper was cancelled.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.access.FirebirdDatabase;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.ValidVatTable;
import com.taltetec.G4100.app.text.Messages;

import java.io.File;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Imports the data of an older Firebird database into the current database.
 */
public class DataImporter {
    /** The instance of the progress dialog used for feedback to the user. */
    static ProgressDialog progress;

    /** The connection to the Firebird database being imported. */
    static FirebirdDatabase conn;

    /**
     * Imports the given database in a background thread and returns immediately.
     *
     * @param databaseFile The file object corresponding to the old format database to import.
     */
    public static void importDatabase(final File databaseFile)
    {   new Thread(() ->
        {   progress = new ProgressDialog(Messages.get("importando"), true, true);
            // The dialog is kept in the static field so the helpers and releaseResources work on
            // the same instance; releaseResources closes it and sets the field to null.
            progress.setProgress(15);
            progress.advance(0);
            progress.setMessage(Messages.get("comprobandoDatos"));

            // Connect to the old database
            conn = new FirebirdDatabase("jdbc:firebirdsql://localhost:3050/" + databaseFile.getAbsolutePath(), "sysdba", "masterkey");

            // Prepare the target database; stop if that does not succeed
            if (!DatabaseSession.getCurrent().deleteSelectedData(progress))
            {   releaseResources();
                // The Firebird connection is already open at this point, so even this early exit
                // goes through releaseResources to reset it and close the dialog.
                return;
            }
            // Disable logging of operations and verbosity while importing
            DatabaseSession.getCurrent().setLogEnabled(false);
            // Both flags are set back to true in releaseResources, so every exit path, cancelled
            // or not, turns them on again.
            DatabaseSession.getCurrent().setVerbose(false);

            // Store the application version
            Vector<Value> mainData = new Vector<>();
            // Only the fourth slot of this lookup row carries a value, the running jar's file
            // name; the three leading nulls hold it at that position.
            mainData.add(null);
            mainData.add(null);
            mainData.add(null);
            mainData.add(new TextValue(Aplicacion.jarFileName));
            DatabaseSession.getCurrent().applyLookupDefault(ValueCache.findDescriptor("version"), mainData);

            // Make sure a default price rate record exists
            Vector<Field> fields = new Vector<>();
            fields.add(Rates.getInstance().getField(0));
            Vector<Value> data = new Vector<>();
            data.add(new TextValue(Messages.get("tarifa") + " 1"));

            // fields and data are parallel: the rate table's first field is paired with the
            // localised rate label followed by " 1", so a label "Tarifa" gives "Tarifa 1". The
            // last argument is passed as false.
            DatabaseSession.getCurrent().firstRecord(Rates.getInstance(), fields, data, false);
            // Each stage ends with reset and a cancel check; on cancel releaseResources runs and
            // the thread ends, so the target keeps whatever the earlier stages already wrote.
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Import the different types of entities and save the identifiers generated for each record in the process
            // so that entity relationships remain intact

            // Provincias (provinces)
            HashMap<String, LongValue> provinces = new HashMap<>();   // Upper case name -> id
            progress.setMessage(Messages.get("provincias"));
            // Province rows are read from the main connection and handed to processBatches on that
            // same connection; advance is given their count first so the dialog covers them.
            Vector<Vector<Value>> rows = DatabaseSession.getMainConnection().queryUnsorted(ProvinciaTable.getInstance(), new Vector<>());
            progress.advance(rows.size());
            BatchProcessor.processBatches(ProvinciaTable.getInstance(), rows, DatabaseSession.getMainConnection(), progress, false);
            Vector<FilterCondition> filters = new Vector<>();
            filters.add(new FilterCondition(ProvinciaTable.getInstance().getField(0)));
            filters.add(new FilterCondition(ProvinciaTable.getInstance().getKeyField()));
            // Name and key are read back from the current session so the map holds the ids as
            // stored there; the loop reads column 0 as the name and column 1 as the id, in the
            // order of the two filters.
            rows = DatabaseSession.getCurrent().queryFromStart(ProvinciaTable.getInstance(), filters, new Vector<>());
            for (Vector<Value> d : rows)
                provinces.put(d.get(0).asText().toUpperCase(), (LongValue) d.get(1));
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Valid VAT rows follow the same read-then-processBatches path as provinces, without
            // building a lookup map.
            progress.setMessage(Messages.get("IVAsValidos"));
            rows = DatabaseSession.getMainConnection().queryUnsorted(ValidVatTable.getInstance(), new Vector<>());
            progress.advance(rows.size());
            BatchProcessor.processBatches(ValidVatTable.getInstance(), rows, DatabaseSession.getMainConnection(), progress, false);
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Formas de pago (payment methods)
            HashMap<String, LongValue> paymentMethods = new HashMap<>();
            progress.setMessage(Messages.get("formasDePago"));
            try
            {   int n, i = 0;
                // The count is read first so the paging loop knows when to stop and the dialog
                // knows how many rows to expect.
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM FORMAPAG", false);
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Field> fe = new Vector<>();
                    // Target fields are listed in the same order as the values placed in each row:
                    // field 1 receives the old code and field 0 the name.
                    fe.add(PaymentMethodTable.getInstance().getField(1));
                    fe.add(PaymentMethodTable.getInstance().getField(0));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        // Firebird FIRST/SKIP paging: with i = 2000 this reads rows 2001 to 3000
                        // of FORMAPAG, and i then grows by the rows actually returned.
                        rs = conn.query("select first 1000 skip " + i + " CODIGO, NOMBRE from FORMAPAG");
                        while (rs.next())
                        {   v = new Vector<>();
                            v.add(new TextValue(rs.getString(1)));
                            v.add(new TextValue(rs.getString(2), true));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        // The lock is released once the page is read and its result set closed,
                        // before the batch is written to the current database.
                        conn.lock2.release();
                        // queryAll returns one id per row; the loop below pairs pk.get(e) with
                        // rows.get(e), so it relies on the ids coming back in row order.
                        pk = DatabaseSession.getCurrent().queryAll(PaymentMethodTable.getInstance(), fe, rows, true);
                        for (int e = 0; e < pk.size(); e++)
                        {   Vector<Value> d = rows.get(e);
                            // Keyed by the old CODIGO text; customers and document headers look up
                            // their CODFORMAPAGO here and fall back to 0 when it is missing.
                            paymentMethods.put(d.get(0).asText(), (LongValue) pk.get(e));
                        }
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            // An exception in a stage is printed and the import goes on with the next stage,
            // keeping any batches already written.
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Empresas (companies)
            HashMap<String, LongValue> companies = new HashMap<>();
            // Starts at 0 and is replaced after each company batch; the series stage attaches
            // every series to this value, so it stays 0 if no company batch was written.
            LongValue firstCompanyId = new LongValue(0L);
            progress.setMessage(Messages.get("empresas"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM EMPRESA", false);
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Field> fe = new Vector<>();
                    // Ten target fields in the same order as the ten columns of the page query:
                    // field 33 receives CODIGO, field 0 NOMBRECOMERCIAL, and so on down to field 9
                    // for EMAIL.
                    fe.add(CompanyEntity.getInstance().getField(33));
                    fe.add(CompanyEntity.getInstance().getField(0));
                    fe.add(CompanyEntity.getInstance().getField(11));
                    fe.add(CompanyEntity.getInstance().getField(10));
                    fe.add(CompanyEntity.getInstance().getField(1));
                    fe.add(CompanyEntity.getInstance().getField(3));
                    fe.add(CompanyEntity.getInstance().getField(5));
                    fe.add(CompanyEntity.getInstance().getField(7));
                    fe.add(CompanyEntity.getInstance().getField(8));
                    fe.add(CompanyEntity.getInstance().getField(9));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        rs = conn.query("select first 1000 skip " + i + " CODIGO, NOMBRECOMERCIAL, RAZONSOCIAL, NIF, DIR, POB, CP, TELEFONO, FAX, EMAIL from EMPRESA");
                        while (rs.next())
                        {   v = new Vector<>();
                            v.add(new TextValue(rs.getString(1)));
                            v.add(new TextValue(rs.getString(2), true));
                            v.add(new TextValue(rs.getString(3), true));
                            v.add(new TextValue(rs.getString(4), true));
                            v.add(new TextValue(rs.getString(5), true));
                            v.add(new TextValue(rs.getString(6), true));
                            v.add(new TextValue(rs.getString(7), true));
                            v.add(new TextValue(rs.getString(8), true));
                            v.add(new TextValue(rs.getString(9), true));
                            v.add(new TextValue(rs.getString(10), true));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        pk = DatabaseSession.getCurrent().queryAll(CompanyEntity.getInstance(), fe, rows, true);
                        for (int e = 0; e < pk.size(); e++)
                        {   Vector<Value> d = rows.get(e);
                            companies.put(d.get(0).asText(), (LongValue) pk.get(e));
                        }
                        // pk.get(0) is the id generated for the first company of the page just
                        // written.
                        firstCompanyId = (LongValue) pk.get(0);
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Series
            HashMap<String, LongValue> series = new HashMap<>();
            progress.setMessage(Messages.get("series"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM SERIE", false);
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Field> fe = new Vector<>();
                    // Each series row holds the company id, a combined type-series key and the
                    // name, matching fields 0, 1 and 4.
                    fe.add(Series.getInstance().getField(0));
                    fe.add(Series.getInstance().getField(1));
                    fe.add(Series.getInstance().getField(4));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        rs = conn.query("select first 1000 skip " + i + " TIPO, SERIE, NOMBRE from SERIE");
                        while (rs.next())
                        {   v = new Vector<>();
                            v.add(firstCompanyId);
                            // The key joins the old type and series code: TIPO 2 with SERIE "A"
                            // gives "2-A". Document headers build the same string from their own
                            // kind, so a header finds its series only when the kinds match.
                            v.add(new TextValue(rs.getString(1) + "-" + rs.getString(2)));
                            v.add(new TextValue(rs.getString(3), true));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        pk = DatabaseSession.getCurrent().queryAll(Series.getInstance(), fe, rows, true);
                        for (int e = 0; e < pk.size(); e++)
                        {   Vector<Value> d = rows.get(e);
                            // Keyed by the combined text rather than the series code alone, so one
                            // code used under two types maps to two different ids.
                            series.put(d.get(1).asText(), (LongValue) pk.get(e));
                        }
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Articulos (products)
            HashMap<String, LongValue> articles = new HashMap<>();
            progress.setMessage(Messages.get("articulos"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM ARTICULO", false);
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Field> fe = new Vector<>();
                    // Article code goes to field 2 and name to field 0; only the id map is kept,
                    // for use by the document lines.
                    fe.add(Articles.getInstance().getField(2));
                    fe.add(Articles.getInstance().getField(0));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        rs = conn.query("select first 1000 skip " + i + " CODIGO, NOMBRE from ARTICULO");
                        while (rs.next())
                        {   v = new Vector<>();
                            v.add(new TextValue(rs.getString(1)));
                            v.add(new TextValue(rs.getString(2), true));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        pk = DatabaseSession.getCurrent().queryAll(Articles.getInstance(), fe, rows, true);
                        for (int e = 0; e < pk.size(); e++)
                        {   Vector<Value> d = rows.get(e);
                            articles.put(d.get(0).asText(), (LongValue) pk.get(e));
                        }
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Personas
            HashMap<String, LongValue> customers = new HashMap<>();
            progress.setMessage(Messages.get("personas"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM CLIENTE", false);
                // lastCode and autoCode are declared outside the page loop, so numbering continues
                // across pages, and once automatic numbering starts it never switches back.
                long lastCode = 0;
                boolean autoCode = false;
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Field> fe = new Vector<>();
                    // The auxiliary field receives the numeric code, followed by the old CODIGO
                    // text in field 1; this order matches the values pushed for each row below.
                    fe.add(PersonaTable.getInstance().getAuxiliaryField());
                    fe.add(PersonaTable.getInstance().getField(1));
                    fe.add(PersonaTable.getInstance().getField(0));
                    fe.add(PersonaTable.getInstance().getField(13));
                    fe.add(PersonaTable.getInstance().getField(9));
                    fe.add(PersonaTable.getInstance().getField(7));
                    fe.add(PersonaTable.getInstance().getField(12));
                    fe.add(PersonaTable.getInstance().getField(26));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        // Ordered by CODIGO, which gives SKIP paging a stable order; the order is
                        // that of the text column, so lastCode follows whichever numeric code is
                        // read last.
                        rs = conn.query("select first 1000 skip " + i + " CODIGO, NOMBRECOMERCIAL, RAZONSOCIAL, TEL, CP, NIF, CODFORMAPAGO from CLIENTE order by CODIGO");
                        while (rs.next())
                        {   v = new Vector<>();
                            if (!autoCode)        // Keep the old codes while they are short numbers, then number sequentially
                            {   try
                                {   String code = rs.getString(1);
                                    // Worked example: codes "1", "2", "15" are kept as 1, 2 and
                                    // 15, leaving lastCode 16. A following "1234567" (over six
                                    // characters) or "ABC" (parse fails) switches on automatic
                                    // numbering and gets 16, the next row 17. A null code fails on
                                    // length() and switches too.
                                    if (code.length() > 6)
                                        autoCode = true;
                                    else
                                    {   long l = Long.parseLong(code);
                                        v.add(new NumericValue(l));
                                        lastCode = l + 1;
                                    }
                                }
                                catch (Exception e)
                                {   autoCode = true;
                                }
                            }
                            // Also runs for the row that caused the switch, so every row gets a
                            // numeric value; if the very first row switches, numbering starts at
                            // 0.
                            if (autoCode)
                                v.add(new NumericValue(lastCode++));
                            v.add(new TextValue(rs.getString(1)));
                            v.add(new TextValue(rs.getString(2), true));
                            v.add(new TextValue(rs.getString(3), true));
                            v.add(new TextValue(rs.getString(4), true));
                            v.add(new TextValue(rs.getString(5), true));
                            v.add(new TextValue(rs.getString(6), true));
                            // Payment codes missing from the map fall back to id 0.
                            v.add(paymentMethods.getOrDefault(rs.getString(7), new LongValue(0L)));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        pk = DatabaseSession.getCurrent().queryAll(PersonaTable.getInstance(), fe, rows, true);
                        for (int e = 0; e < pk.size(); e++)
                        {   Vector<Value> d = rows.get(e);
                            // Keyed by the old CODIGO text at position 1, just after the numeric
                            // code.
                            customers.put(d.get(1).asText(), (LongValue) pk.get(e));
                        }
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                    // After all pages, lastCode (one past the last code assigned) is written to
                    // the customer list's lookup; as with the version lookup, only the fourth slot
                    // is set.
                    Vector<Value> lookupData = new Vector<>();
                    lookupData.add(null);
                    lookupData.add(null);
                    lookupData.add(null);
                    lookupData.add(new NumericValue(lastCode));
                    DatabaseSession.getCurrent().applyLookup(ValueCache.getListViewFor(PersonaTable.getInstance()), lookupData, true);
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Domicilios
            progress.setMessage(Messages.get("direccion"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM DOMICILI", false);
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Field> fe = new Vector<>();
                    // These fields are update targets on existing customer rows: the two wrapped
                    // address lines go to fields 3 and 4, followed by POB, CP, the two phone
                    // slots, EMAIL and WEB.
                    fe.add(PersonaTable.getInstance().getField(3));
                    fe.add(PersonaTable.getInstance().getField(4));
                    fe.add(PersonaTable.getInstance().getField(5));
                    fe.add(PersonaTable.getInstance().getField(7));
                    fe.add(PersonaTable.getInstance().getField(9));
                    fe.add(PersonaTable.getInstance().getField(10));
                    fe.add(PersonaTable.getInstance().getField(11));
                    fe.add(PersonaTable.getInstance().getField(15));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        // pk is rebuilt for each page and kept parallel to rows: each matched
                        // address adds its customer id to pk and its values to rows.
                        pk = new Vector<>();
                        rs = conn.query("select first 1000 skip " + i + " CODIGO, DIRSIGLA, DIR, DIRNUM, DIRPISO, DIRLETRA, POB, CP, TEL, MOVIL, FAX, EMAIL, WEB from DOMICILI order by CODIGO");
                        while (rs.next())
                        {   LongValue id = customers.get(rs.getString(1));
                            if (id != null)
                            {   String address = TextUtils.joinNonEmpty(new String[] { rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6) });
                                Vector<String> lines = TextUtils.wrapText(address, fe.get(0).getType(), true);
                                // If the wrap yields more than two lines it is redone with the
                                // last argument false; only the first two lines are kept below.
                                if (lines.size() > 2)
                                    lines = TextUtils.wrapText(address, fe.get(0).getType(), false);
                                // Up to three numbers fill two slots in the order tel, mobile,
                                // fax. With tel empty, mobile "600" and fax "900", the slots get
                                // "600" and "900"; when all three are present, the fax is dropped.
                                String phone1 = "", phone2 = "", tel = rs.getString(9), movil = rs.getString(10), fax = rs.getString(11);
                                if (tel != null && !tel.isEmpty())
                                    phone1 = tel;
                                if (movil != null && !movil.isEmpty())
                                {   if (phone1.isEmpty())
                                        phone1 = movil;
                                    else
                                        phone2 = movil;
                                }
                                if (fax != null && !fax.isEmpty())
                                {   if (phone1.isEmpty())
                                        phone1 = fax;
                                    else if (phone2.isEmpty())
                                        phone2 = fax;
                                }
                                v = new Vector<>();
                                // Missing lines are written as empty text so every row carries all
                                // eight values in field order.
                                if (lines.size() > 0)
                                    v.add(new TextValue(lines.get(0)));
                                else
                                    v.add(new TextValue(""));
                                if (lines.size() > 1)
                                    v.add(new TextValue(lines.get(1)));
                                else
                                    v.add(new TextValue(""));
                                v.add(new TextValue(rs.getString(7), true));
                                v.add(new TextValue(rs.getString(8), true));
                                v.add(new TextValue(phone1, true));
                                v.add(new TextValue(phone2, true));
                                v.add(new TextValue(rs.getString(12), true));
                                v.add(new TextValue(rs.getString(13), true));
                                rows.add(v);
                                pk.add(id);
                            }
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        // updateAll receives ids and rows in the same order, so each customer id
                        // is paired with the address values built for it.
                        DatabaseSession.getCurrent().updateAll(PersonaTable.getInstance(), pk, fe, rows);
                        // Advances by the page size rather than rows.size(), because unmatched
                        // addresses are left out of rows. With 1000 fetched and 3 unmatched, rows
                        // holds 997, yet the next page must still skip 1000.
                        i += 1000;
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Contactos
            progress.setMessage(Messages.get("contactos"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM PERCONTACTO", false);
                if (rs.next())
                {   Vector<Field> fe = new Vector<>();
                    // Contacts are inserted as new person rows: CODIGODIR goes to field 1, NOMBRE
                    // to field 0, and the phones and email to 9, 10 and 11. Field 23 gets the id
                    // of the customer whose code equals CODIGODIR, or 0.
                    fe.add(PersonaTable.getInstance().getField(1));
                    fe.add(PersonaTable.getInstance().getField(0));
                    fe.add(PersonaTable.getInstance().getField(9));
                    fe.add(PersonaTable.getInstance().getField(10));
                    fe.add(PersonaTable.getInstance().getField(11));
                    fe.add(PersonaTable.getInstance().getField(23));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        rs = conn.query("select first 1000 skip " + i + " CODIGODIR, NOMBRE, TEL, MOVIL, EMAIL from PERCONTACTO order by CODIGODIR");
                        while (rs.next())
                        {   v = new Vector<>();
                            v.add(new TextValue(rs.getString(1)));
                            v.add(new TextValue(rs.getString(2), true));
                            v.add(new TextValue(rs.getString(3), true));
                            v.add(new TextValue(rs.getString(4), true));
                            v.add(new TextValue(rs.getString(5), true));
                            v.add(customers.getOrDefault(rs.getString(1), new LongValue(0L)));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        // Called with false and its result ignored; no map is kept, as no later
                        // stage looks contacts up.
                        DatabaseSession.getCurrent().queryAll(PersonaTable.getInstance(), fe, rows, false);
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Incidencias
            progress.setMessage(Messages.get("incidencias"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM AGEGAST", false);
                if (rs.next())
                {   Vector<Value> pk = new Vector<>();
                    Vector<Vector<Value>> auxPk = new Vector<>();
                    Vector<Field> fe = new Vector<>(), auxFe = new Vector<>();
                    // Each incident receives FECHA twice, in fields 9 and 13, then DESCRIPCION and
                    // the customer id; OBSERVACIONES go to a separate note table.
                    fe.add(IncidentModule.getInstance().getField(9));
                    fe.add(IncidentModule.getInstance().getField(13));
                    fe.add(IncidentModule.getInstance().getField(2));
                    fe.add(IncidentModule.getInstance().getField(1));
                    auxFe.add(InternalIncidentNoteTable.getTable().getField(0));
                    auxFe.add(InternalIncidentNoteTable.getTable().getField(1));
                    auxFe.add(InternalIncidentNoteTable.getTable().getField(3));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   Vector<Value> v = new Vector<>();
                        rows = new Vector<>();
                        auxPk = new Vector<>();
                        rs = conn.query("select first 1000 skip " + i + " FECHA, DESCRIPCION, CODCLIENTE, OBSERVACIONES from AGEGAST order by CODIGO");
                        // k counts rows within this page and restarts at 0 for each page, matching
                        // the positions of the ids queryAll returns for the same page.
                        int k = 0;
                        while (rs.next())
                        {   v = new Vector<>();
                            v.add(new CalendarDate(rs.getString(1)));
                            v.add(new CalendarDate(rs.getString(1)));
                            v.add(new TextValue(rs.getString(2), true));
                            v.add(customers.getOrDefault(rs.getString(3), new LongValue(0L)));
                            rows.add(v);
                            String o = rs.getString(4);
                            // Only non-blank OBSERVACIONES produce a note, so auxPk can be shorter
                            // than rows, and each note must remember its own row index.
                            if (o != null  &&  !o.trim().isEmpty())
                            {   Vector<Value> ca = new Vector<>();
                                // Slot 0 temporarily holds the row index; it is swapped for the
                                // incident id once the page is written.
                                ca.add(new LongValue(k));
                                ca.add(new CalendarDate(rs.getString(1)));
                                ca.add(new TextValue(o));
                                auxPk.add(ca);
                            }
                            k++;
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        pk = DatabaseSession.getCurrent().queryAll(IncidentModule.getInstance(), fe, rows, true);       // The notes refer to the ids generated here
                        if (!auxPk.isEmpty())
                        {   for (Vector<Value> ca : auxPk)
                            {   ca.setElementAt(pk.get(((Long) ca.get(0).getValue()).intValue()), 0);
                            }
                            // Notes are written only after their incidents, since they carry the
                            // new incident ids.
                            DatabaseSession.getCurrent().queryAll(InternalIncidentNoteTable.getTable(), auxFe, auxPk, false);
                        }
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // Albaranes (delivery notes)
            HashMap<String, LongValue> deliveryNotes = importDocumentHeaders(AlbaranView.getTable(), 2, progress, customers, series, paymentMethods);
            // On cancellation the helper clears the static progress field through
            // releaseResources, so a null field here means everything is already released and the
            // thread just ends.
            if (progress == null)
                return;

            // Factures (invoices)
            HashMap<String, LongValue> invoices = importDocumentHeaders(InvoiceListView.getInstance(), 3, progress, customers, series, paymentMethods);
            if (progress == null)
                return;

            // Lineas de documentos
            importDocumentLines(progress, deliveryNotes, invoices, articles);
            if (progress == null)
                return;

            // Documentos adjuntos (document attachments)
            progress.setMessage(Messages.get("documentos"));
            try
            {   int n, i = 0;
                ResultSet rs = conn.executeQuery("SELECT count(*) FROM CLIENTEDOCUM", false);
                if (rs.next())
                {   Vector<Field> fe = new Vector<>();
                    fe.add(DocumentEntity.getInstance().getField(7));
                    fe.add(DocumentEntity.getInstance().getField(0));
                    fe.add(DocumentEntity.getInstance().getField(12));
                    fe.add(DocumentEntity.getInstance().getField(3));
                    fe.add(DocumentEntity.getInstance().getField(11));
                    fe.add(DocumentEntity.getInstance().getField(10));
                    n = rs.getInt(1);
                    progress.advance(n);
                    rs.close();
                    while (i < n)
                    {   rows = new Vector<>();
                        // Pages hold only 10 rows, since each row may bring a whole file's text
                        // into memory.
                        rs = conn.query("select first 10 skip " + i + " CODCLIENTE, DESCRIPCION, RUTA, FECHA, CONTENIDO, COMPRIMIDO from CLIENTEDOCUM order by FECHA");
                        while (rs.next())
                        {   String route = rs.getString(3);
                            // Compared in this order so a null COMPRIMIDO counts as uncompressed.
                            boolean comprimido = "T".equals(rs.getString(6));
                            InputStream is = rs.getBinaryStream(5);
                            String fileString = "", routeString = "";
                            // With stored content, the blob is written to a temporary file
                            // (inflated first when compressed) and its text read back; the old
                            // route then becomes the stored name and the route field is emptied.
                            if (is != null)
                            {   File tmpFile;
                                if (comprimido)
                                {   InflaterInputStream iis = new InflaterInputStream(is);
                                    tmpFile = FileDialogs.createTempFromStream("imp", route, iis);
                                }
                                else
                                    tmpFile = FileDialogs.createTempFromStream("imp", route, is);
                                // If no temporary file comes back, both strings stay empty and the
                                // original route is kept as it was.
                                if (tmpFile != null)
                                {   fileString = FileStorage.readFileText(tmpFile);
                                    routeString = route;
                                    route = "";
                                }
                                is.close();
                            }
                            else
                            {   File myFile = new File(route);
                                if (myFile.isFile())
                                {   fileString = FileStorage.readFileText(myFile);
                                    routeString = myFile.getName();
                                }
                                route = "file://" + route.replace("\\", "/");
                            }
                            Vector<Value> v = new Vector<>();
                            // Unmatched customer codes fall back to id 1 here, not the 0 used by
                            // the other stages.
                            v.add(customers.getOrDefault(rs.getString(1), new LongValue(1L)));
                            v.add(new TextValue(rs.getString(2), true));
                            v.add(new TextValue(route, true));
                            v.add(new CalendarDate(rs.getString(4)));
                            v.add(new TextValue(routeString));
                            v.add(new TextValue(fileString));
                            rows.add(v);
                            progress.resetSubProgress();
                        }
                        rs.close();
                        conn.lock2.release();
                        DatabaseSession.getCurrent().queryAll(DocumentEntity.getInstance(), fe, rows, false);
                        i += rows.size();
                        if (progress.isCancelled())
                        {   releaseResources();
                            return;
                        }
                    }
                }
            }
            catch (Exception ex)
            {   ex.printStackTrace();
            }
            progress.reset();
            if (progress.isCancelled())
            {   releaseResources();
                return;
            }

            // The lines were written with verbosity off, so their documents' totals (and the invoices'
            // pending amounts) are recalculated here
            AlbaranView.getTable().refresh(DatabaseSession.getCurrent(), new Vector<>(deliveryNotes.values()), 0, 0);
            InvoiceListView.getInstance().refresh(DatabaseSession.getCurrent(), new Vector<>(invoices.values()), 0, 0);
            InvoiceListView.getInstance().refresh(DatabaseSession.getCurrent(), new Vector<>(invoices.values()), 2, 0);

            // We are done
            releaseResources();
            Dialogs.showInfo(Messages.get("completadoConExito"));
        }).start();
    }

    /**
     * Internal method used to import the headers of documents.
     * <p>
     * This method is used for both delivery notes and invoices. Afterwards the next document number of each
     * series is set to follow the highest number imported for it.
     * <p>
     * @param docType The document type to import (delivery notes or invoices).
     * @param docKind The document type as stored in the imported database.
     * @param progress The progress dialog used to report import progress to the user.
     * @param customers The hash map previously used to store newly created customer records.
     * @param series The list of series records previously created.
     * @param paymentMethods The previously stored payment methods.
     * @return The hash map with document identifiers, or null if cancelled while reading.
     */
    private static HashMap<String, LongValue> importDocumentHeaders(DocumentoComercial docType, int docKind,
                                                                    ProgressDialog progress, HashMap<String, LongValue> customers,
                                                                    HashMap<String, LongValue> series,
                                                                    HashMap<String, LongValue> paymentMethods)
    {   progress.setMessage(docType.getTableName());
        int i = 0;
        HashMap<String, LongValue> documents = new HashMap<>();
        try
        {   ResultSet rs = conn.executeQuery("SELECT count(*) FROM DOCCAB WHERE TIPO = " + docKind, false);
            if (rs.next())
            {   Vector<Vector<Value>> rows = new Vector<>();
                Vector<Value> pk;
                Vector<Field> fe = new Vector<>();
                // Seven target fields in the order of the values built for each row: old CODIGO,
                // NUMERO as a number, series id, FECHA, customer id, payment id and a fixed 1.
                fe.add(docType.getField(9));
                fe.add(docType.getAuxiliaryField());
                fe.add(docType.getField(0));
                fe.add(docType.getField(1));
                fe.add(docType.getField(3));
                fe.add(docType.getField(6));
                fe.add(docType.getField(8));
                int n = rs.getInt(1);
                progress.advance(n);
                rs.close();
                // Every series key starts at 1, the value kept when a series gets no imported
                // document of this kind.
                HashMap<String, Long> documentIndices = new HashMap<>();
                for (String s : series.keySet())
                    documentIndices.put(s, (long) 1);
                while (i < n)
                {   Vector<Value> v = new Vector<>();
                    rows = new Vector<>();
                    rs = conn.query("select first 1000 skip " + i + " CODIGO, NUMERO, SERIE, FECHA, CODCLIENTE, CODFORMAPAGO from DOCCAB WHERE TIPO = " + docKind);
                    while (rs.next())
                    {   String s = docKind + "-" + rs.getString(3);
                        v = new Vector<>();
                        v.add(new TextValue(rs.getString(1)));
                        v.add(new NumericValue(rs.getLong(2)));
                        v.add(series.getOrDefault(s, new LongValue(0L)));
                        v.add(new CalendarDate(rs.getString(4)));
                        v.add(customers.getOrDefault(rs.getString(5), new LongValue(0L)));
                        v.add(paymentMethods.getOrDefault(rs.getString(6), new LongValue(0L)));
                        v.add(new LongValue(1L));
                        rows.add(v);
                        progress.resetSubProgress();
                        // Keeps one past the highest NUMERO seen, so numbers 5, 9 and 3 in series
                        // "2-A" leave 10. A header whose series is unknown is still imported, with
                        // series id 0, but raises no index.
                        if (documentIndices.containsKey(s))
                            if (documentIndices.get(s) <= rs.getLong(2))
                                documentIndices.put(s, rs.getLong(2) + 1);
                    }
                    rs.close();
                    conn.lock2.release();
                    pk = DatabaseSession.getCurrent().queryAll(docType, fe, rows, true);
                    for (int e = 0; e < pk.size(); e++)
                        documents.put(rows.get(e).get(0).asText(), (LongValue) pk.get(e));
                    i += rows.size();
                    if (progress.isCancelled())
                    {   releaseResources();
                        // Returns null on cancel inside the loop; the caller tests the cleared
                        // progress field rather than this value.
                        return null;
                    }
                }
                // Every series key is written, including series of other kinds, which keep the
                // starting 1 unless a header of this kind raised them.
                for (Map.Entry<String, Long> entry : documentIndices.entrySet())
                {   Vector<Value> lookupData = new Vector<>();
                    lookupData.add(null);
                    lookupData.add(null);
                    lookupData.add(null);
                    lookupData.add(new NumericValue(entry.getValue()));
                    // The holder is chosen by document type and series id, and the fourth slot
                    // receives the next number for that series.
                    DatabaseSession.getCurrent().applyLookup(ValueCache.getHolderFor(docType, series.get(entry.getKey())), lookupData, true);
                }
            }
        }
        catch (Exception ex)
        {   ex.printStackTrace();
        }
        // If cancelled after the last page, resources are released but the map is still returned;
        // the caller's null check on the progress field then ends the import.
        progress.reset();
        if (progress.isCancelled())
            releaseResources();
        return documents;
    }

    /**
     * Internal method used to import delivery note and invoice lines at the same time.
     * <p>
     * The lines of both document types are read from a single table and assigned to the delivery notes or
     * invoices previously created.
     * <p>
     * @param progress The progress dialog used to report import progress to the user.
     * @param deliveryNotes The ids of the delivery notes previously created, by their old code.
     * @param invoices The previously stored IDs of invoices.
     * @param articles The ids of the articles previously created, by their old code.
     */
    private static void importDocumentLines(ProgressDialog progress, HashMap<String, LongValue> deliveryNotes,
                                            HashMap<String, LongValue> invoices, HashMap<String, LongValue> articles)
    {   progress.setMessage(Messages.get("lineas"));
        try
        {   int n, i = 0;
            ResultSet rs = conn.executeQuery("SELECT count(*) FROM DOCLIN", false);
            if (rs.next())
            {   Vector<Field> deliveryNoteFields = new Vector<>();
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(12));
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(1));
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(2));
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(3));
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(6));
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(4));
                deliveryNoteFields.add(DeliveryNoteLines.getTable().getField(0));
                Vector<Field> invoiceFields = new Vector<>();
                invoiceFields.add(FacturasLineasView.getTable().getField(12));
                invoiceFields.add(FacturasLineasView.getTable().getField(1));
                invoiceFields.add(FacturasLineasView.getTable().getField(2));
                invoiceFields.add(FacturasLineasView.getTable().getField(3));
                invoiceFields.add(FacturasLineasView.getTable().getField(6));
                invoiceFields.add(FacturasLineasView.getTable().getField(4));
                invoiceFields.add(FacturasLineasView.getTable().getField(0));
                n = rs.getInt(1);
                progress.advance(n);
                rs.close();
                while (i < n)
                {   Vector<Value> v;
                    Vector<Vector<Value>> deliveryNoteLines = new Vector<>();
                    Vector<Vector<Value>> invoiceLines = new Vector<>();
                    // Ordered by line CODIGO so SKIP paging sees a stable order across pages.
                    rs = conn.query("select first 1000 skip " + i + " CODDOCUMENTO, CODIGO, CODARTICULO, CANTIDAD, PRECIO, TIPOIVA, DESCUENTOS from DOCLIN ORDER BY CODIGO");
                    while (rs.next())
                    {   v = new Vector<>();
                        // A CODIGO that cannot be read as an integer is stored as 0.
                        try
                        { v.add(new IntValue(rs.getInt(2))); }
                        catch (Exception ex)
                        { v.add(new IntValue(0)); }
                        v.add(articles.getOrDefault(rs.getString(3), new LongValue(0L)));
                        // Quantity and price go through parseMicros and TIPOIVA and DESCUENTOS
                        // through parseCents, each with the precision argument passed here.
                        v.add(FixedPointMath.parseMicros(rs.getString(4), 2));
                        v.add(FixedPointMath.parseMicros(rs.getString(5), 2));
                        v.add(FixedPointMath.parseCents(rs.getString(6), 0));
                        v.add(FixedPointMath.parseCents(rs.getString(7), 2));
                        // Delivery notes are checked first; a CODDOCUMENTO found in neither map
                        // produces no line at all.
                        LongValue docId = deliveryNotes.get(rs.getString(1));
                        if (docId != null)
                        {   v.add(docId);
                            deliveryNoteLines.add(v);
                        }
                        else
                        {   docId = invoices.get(rs.getString(1));
                            if (docId != null)
                            {   v.add(docId);
                                invoiceLines.add(v);
                            }
                        }
                        progress.resetSubProgress();
                    }
                    rs.close();
                    conn.lock2.release();
                    // Each batch is written only when non-empty, to the lines table of its own
                    // document type.
                    if (!deliveryNoteLines.isEmpty())
                        DatabaseSession.getCurrent().queryAll(DeliveryNoteLines.getTable(), deliveryNoteFields, deliveryNoteLines, false);
                    if (!invoiceLines.isEmpty())
                        DatabaseSession.getCurrent().queryAll(FacturasLineasView.getTable(), invoiceFields, invoiceLines, false);
                    // Advances by the page size, since lines matching no document are left out of
                    // both batches and their sizes can't be used as the offset.
                    i += 1000;
                    if (progress.isCancelled())
                    {   releaseResources();
                        return;
                    }
                }
            }
        }
        catch (Exception ex)
        {   ex.printStackTrace();
        }
        progress.reset();
        if (progress.isCancelled())
            releaseResources();
    }

    /**
     * Internal method used to release all resources allocated by the import process.
     */
    private static void releaseResources()
    {   DatabaseSession.getCurrent().waitUntilIdle();
        // The null checks make repeated calls harmless; the cleared progress field is what the
        // import thread tests after each helper.
        if (progress != null)
        {   progress.close();
            progress = null;
        }
        if (conn != null)
        {   conn.reset();
            conn = null;
        }
        // Logging and verbosity are restored on every call, whether the import finished or was
        // cancelled.
        DatabaseSession.getCurrent().setLogEnabled(true);
        DatabaseSession.getCurrent().setVerbose(true);
    }
}
