/*
 * Copies a company's data from two source databases, one with tables named tbfct_ and one with
 * tables named tbcnt_, into the application's own tables. startImport opens both connections, asks
 * the user for decimal settings, a language mapping and a price-level mapping, and starts
 * ImportThread. That thread's run calls the loaders in a fixed order and ends with
 * closeConnections. Most loaders count a source table, read it in pages of 1000 rows keyed on the
 * last OID seen, turn each row into a vector of values in the order of a list of target fields,
 * and write each page with DatabaseSession.queryAll. The loaders share the static progress dialog
 * and both source connections, and hand each other maps built along the way, so a loader must run
 * after the ones whose maps it reads.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.tables.KeyTable;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.Objects;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PersonTagTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.countries.CountryRegistry;
import com.taltetec.countries.PluginInfo;
import com.taltetec.G4100.tables.TransportistaTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.ArticleTagEntity;
import com.taltetec.G4100.tables.ArticulosEtiquetas;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Composition;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.util.CalculationResult;
import java.util.Map;
import java.util.Set;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.Series;
import java.util.HashSet;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.a.accountdigits.TableSelector;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import javax.swing.SortOrder;

// Imports master data from an external database: the language list, the price and quantity
// decimal settings, the tariffs, the payment methods and the types.
public class CatalogLoader
{
    /**
     * Copies tbfct_formas_pago into the payment-method table. The source OID becomes the key, PAGO
     * the code, and DESCRIPCION and VTO1 to VTO6 fill the remaining fields in the order of the
     * fields vector. Rows are read in pages of 1000 ordered by OID, and each page starts after the
     * last OID of the page before.
     */
    static void importPaymentMethods()
    {
        try
        {
            progress.setMessage(Messages.get("formasDePago"));

            // Target fields in the order each row vector is filled below: the OID first, then the
            // code, the description and VTO1 to VTO6. Values and fields must stay aligned by
            // position, because queryAll receives the field list and each row's values as separate
            // vectors.
            Vector fields = new Vector();

            fields.add(PaymentMethodTable.getInstance().getKeyField());
            fields.add(PaymentMethodTable.getInstance().getAuxiliaryField());
            fields.add(PaymentMethodTable.getInstance().getField(0));
            fields.add(PaymentMethodTable.getInstance().getField(11));
            fields.add(PaymentMethodTable.getInstance().getField(12));
            fields.add(PaymentMethodTable.getInstance().getField(13));
            fields.add(PaymentMethodTable.getInstance().getField(14));
            fields.add(PaymentMethodTable.getInstance().getField(15));
            fields.add(PaymentMethodTable.getInstance().getField(16));

            // The count only decides how many pages are fetched. With 2500 rows, o takes the
            // values 0, 1000 and 2000, so three page queries run. If the COUNT query returns no
            // row, nothing is imported.
            ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_formas_pago");

            if(result.next())
            {
                int c = result.getInt(1);

                result.close();

                // The total reaches the progress dialog before any row is read; resetSubProgress
                // is then called once per row read.
                progress.advance(c);

                // The source lock is released after the count result is closed and before the
                // paging loop runs its next query. Each later query in this method is followed by
                // the same release once its result set is closed.
                database.lock2.release();

                // o counts the rows requested so far, in steps of 1000. e holds the last OID read
                // and is the lower bound of the next page. fix is the next code given to a PAGO
                // value that is not a whole number.
                int o = 0;
                long e = 0;
                long fix = 100000;

                while(o < c)
                {
                    Vector<Vector<Value>> values = new Vector();

                    // Keyset paging: the condition on the last OID, together with ascending order
                    // and LIMIT 0, 1000, returns the next page without an offset. Because OIDs
                    // only grow from page to page, no row is read twice.
                    result = database.query("SELECT OID_FORMA_PAGO, PAGO, DESCRIPCION, VTO1, VTO2, VTO3, VTO4, VTO5, VTO6 FROM tbfct_formas_pago WHERE OID_FORMA_PAGO > " + e + " ORDER BY OID_FORMA_PAGO ASC LIMIT 0, 1000");

                    while(result.next())
                    {
                        e = result.getLong(1);

                        Vector<Value> temp = new Vector();

                        // The source OID is kept as the key. Persons and documents that store this
                        // OID as OID_PAGO or OID_PAGO1 therefore point at the same row without any
                        // lookup.
                        temp.add(new LongValue(e));

                        try
                        {
                            // A PAGO such as "12" is kept as 12. A PAGO such as "A1", an empty one
                            // or a null one throws; the catch then gives it the next generated
                            // number, so the first two such rows get 100000 and 100001.
                            long l = Long.parseLong(result.getString(2));

                            temp.add(new NumericValue(l));
                        }
                        catch(Exception ex)
                        {
                            temp.add(new NumericValue(fix++));
                        }

                        // VTO1 to VTO6 are read with getInt, so a NULL becomes 0.
                        temp.add(new TextValue(result.getString(3)));
                        temp.add(new IntValue(result.getInt(4)));
                        temp.add(new IntValue(result.getInt(5)));
                        temp.add(new IntValue(result.getInt(6)));
                        temp.add(new IntValue(result.getInt(7)));
                        temp.add(new IntValue(result.getInt(8)));
                        temp.add(new IntValue(result.getInt(9)));

                        values.add(temp);
                        // Called once per row, matching the total passed to advance.
                        progress.resetSubProgress();
                    }

                    result.close();
                    // Released before the batch is written, so the source lock is not held while
                    // queryAll runs.
                    database.lock2.release();

                    // The counter moves by a full page even when the page returned fewer rows, so
                    // the loop ends once the counter reaches the count.
                    o += 1000;

                    // The last argument false is passed wherever the keys of the new rows are not
                    // needed. syncAgents, by contrast, passes true and reads the keys back.
                    DatabaseSession.getInstance().queryAll(PaymentMethodTable.getInstance(), fields, values, false);
                }
            }
        }
        catch(Exception ex)
        {
            // Any exception prints its trace and ends this step. Pages already written stay
            // written, and run goes on with the next step.
            ex.printStackTrace();
        }
    }

    /**
     * Copies tbfct_tipos into the key table, with the OID as key, TIPO as code and DESCRIPCION as
     * name, paging as importPaymentMethods does. These OIDs are the same source values that
     * syncClients and syncSuppliers later put into person tag rows as OID_TIPO.
     */
    static void importTypes()
    {
        try
        {
            // The progress text is the 'etiquetasDe1' message with the 'persona' message filled
            // in.
            progress.setMessage(Messages.format("etiquetasDe1", new String[]{Messages.get("persona")}));

            Vector fields = new Vector();

            fields.add(KeyTable.getInstance().getKeyField());
            fields.add(KeyTable.getInstance().getAuxiliaryField());
            fields.add(KeyTable.getInstance().getField(0));

            ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_tipos");

            if(result.next())
            {
                int c = result.getInt(1);

                result.close();

                progress.advance(c);

                database.lock2.release();

                int o = 0;
                long e = 0;
                // Generated codes start at 100000 separately in each loader, so the same generated
                // number can appear both among payment methods and among types.
                long fix = 100000;

                while(o < c)
                {
                    Vector<Vector<Value>> values = new Vector();

                    // Same keyset paging on OID_TIPO: each page starts after the last OID of the
                    // previous one.
                    result = database.query("SELECT OID_TIPO, TIPO, DESCRIPCION FROM tbfct_tipos WHERE OID_TIPO > " + e + " ORDER BY OID_TIPO ASC LIMIT 0, 1000");

                    while(result.next())
                    {
                        e = result.getLong(1);

                        Vector<Value> temp = new Vector();

                        temp.add(new LongValue(e));

                        try
                        {
                            // A TIPO that does not parse as a whole number, including null, takes
                            // the next generated code.
                            long l = Long.parseLong(result.getString(2));

                            temp.add(new NumericValue(l));
                        }
                        catch(Exception ex)
                        {
                            temp.add(new NumericValue(fix++));
                        }

                        // DESCRIPCION is the only other value, matching the third field.
                        temp.add(new TextValue(result.getString(3)));

                        values.add(temp);
                        progress.resetSubProgress();
                    }

                    result.close();
                    database.lock2.release();

                    o += 1000;

                    // Each page is written right after it is read, so a failure on a later page
                    // leaves the earlier pages in place.
                    DatabaseSession.getInstance().queryAll(KeyTable.getInstance(), fields, values, false);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the sales source from from1 and the accounting source from from2, then shows one
     * dialog with the settings the import needs. On confirmation it starts ImportThread and
     * returns true at once, while the import runs on that thread. It returns false when either
     * source gives null for its probe query, when the user does not confirm, or when building the
     * dialog throws.
     */
    public static boolean startImport(String from1, String from2)
    {
        // Both connections are kept in static fields that every loader reads. startImport must
        // therefore run before ImportThread, and closeConnections clears the fields at the end.
        database = new MysqlDatabase(from1);
        accountingDatabase = new MysqlDatabase(from2);

        // A null result from this probe ends startImport with false before any dialog is shown.
        if(database.query("SELECT 1 FROM tbfct_empresas LIMIT 0,1") == null)
        {
            return false;
        }

        // Released only after the probe succeeded; the null case returns before this point.
        database.lock2.release();

        // The accounting source is probed the same way, on tbcnt_empresa, and a null result also
        // returns false.
        if(accountingDatabase.query("SELECT 1 FROM tbcnt_empresa LIMIT 0,1") == null)
        {
            return false;
        }

        accountingDatabase.lock2.release();

        // default1 will map each source language OID to the language chosen for it, default2 holds
        // the nine price-level numbers, and default3 to default6 hold the four decimal settings.
        // All of them are assigned only on confirmation, which is why the cancel branch must
        // return.
        HashMap default1 = new HashMap();
        Vector<Value> default2 = new Vector();
        IntValue default3;
        IntValue default4;
        IntValue default5;
        IntValue default6;

        try
        {
            // The language list is read first, and its lock is released only after the loop that
            // builds one dialog row per language.
            ResultSet result = database.query("SELECT OID_IDIOMA, DESCRIPCION FROM tbfct_idiomas");
            // Every row of the dialog sits in one grid panel, with the label in column 0 and the
            // control in column 1.
            WatermarkedPanel panel = new WatermarkedPanel();

            panel.setLayout2(new GridBagLayout());

            Vector<CodeSearchPanel> v1 = new Vector();
            Vector<IntegerField> v2 = new Vector();
            // Each decimal setting is built from its stored descriptor, and its first control is
            // preset to 3 whatever value the setting already holds.
            ButtonPanel imp1 = (ButtonPanel)ElementFactory.createElementFromRecord(ValueCache.findDescriptor("decimales_precios_ventas"));
            ((BaseField)imp1.getControls().get(0)).setValue2(new IntValue(3));
            ButtonPanel imp2 = (ButtonPanel)ElementFactory.createElementFromRecord(ValueCache.findDescriptor("decimales_precios_compras"));
            ((BaseField)imp2.getControls().get(0)).setValue2(new IntValue(3));
            ButtonPanel imp3 = (ButtonPanel)ElementFactory.createElementFromRecord(ValueCache.findDescriptor("decimales_cantidades_ventas"));
            ((BaseField)imp3.getControls().get(0)).setValue2(new IntValue(3));
            ButtonPanel imp4 = (ButtonPanel)ElementFactory.createElementFromRecord(ValueCache.findDescriptor("decimales_cantidades_compras"));
            ((BaseField)imp4.getControls().get(0)).setValue2(new IntValue(3));
            // r is the grid row of the next label and control. The four settings take rows 0 to 3,
            // each source language takes one row after them, and the nine price fields take the
            // rows that follow.
            int r = 0;

            // The label and the control share one row because r is increased only after the
            // control is placed.
            panel.addChild((ComponentPanel)imp1.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp1.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp2.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp2.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp3.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp3.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp4.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp4.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

            // One row per source language. The search component remembers the source OID in its
            // tag, and the language is preselected when Languages finds exactly one match for its
            // lowercased DESCRIPCION.
            while(result.next())
            {
                String s = result.getString(2);

                // The tag carries the source OID to the confirmation step, where it becomes the
                // key of default1.
                v1.add(new CodeSearchPanel(Languages.create()));
                v1.lastElement().getComponent().tag = new LongValue(result.getLong(1));

                // The lookup text is the source DESCRIPCION in lower case.
                Vector<Value> v3 = Languages.create().find(new TextValue(s.toLowerCase()));

                // Only a single match is preselected; with no match or several matches the choice
                // is left to the user.
                if(v3.size() == 1)
                {
                    v1.lastElement().setValue2(v3.get(0));
                }

                panel.addChild(new HelpLabel(s), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                panel.addChild(v1.lastElement().getComponent(), new GridBagConstraints(1, r, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                ++r;
            }

            result.close();
            database.lock2.release();

            // Nine fields, one per source column PRECIO1 to PRECIO9. Each holds the tariff number
            // that price feeds, and loadArticles later matches that number against tariffs 1 to 5.
            // The fields are placed at r + e because r is not advanced inside this loop.
            for(int e = 0; e < 9; ++e)
            {
                String s = Messages.get("precio") + " " + (e + 1);

                v2.add(new IntegerField(0, 5));

                // Only the first five price columns get a default, their own number: PRECIO1 feeds
                // tariff 1 and so on up to PRECIO5. Fields 6 to 9 start without a value.
                if(e < 5)
                {
                    v2.lastElement().setValue2(new IntValue(e + 1));
                }

                panel.addChild(new HelpLabel(s), new GridBagConstraints(0, r + e, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                panel.addChild(v2.lastElement().getInput(), new GridBagConstraints(1, r + e, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            }

            // A return of 0 from confirmPanel is taken as acceptance; any other result returns
            // false without starting the import.
            if(Dialogs.confirmPanel(panel, Messages.get("informacion")) == 0)
            {
                Iterator i = v1.iterator();

                while(i.hasNext())
                {
                    // Each language row is read back through its search panel.
                    CodeSearchPanel temp = (CodeSearchPanel)i.next();

                    // The key is the source OID taken back from the tag, and the value is the
                    // number of the chosen language. importTranslations later uses this map to
                    // turn OID_IDIOMA into a target language.
                    default1.put(((LongValue)temp.getComponent().tag).getValue5(), temp.getSelection().getNumber());
                }

                i = v2.iterator();

                while(i.hasNext())
                {
                    IntegerField temp = (IntegerField)i.next();

                    // Each level is read as an integer and stored as a LongValue, the type
                    // loadArticles casts it to when it matches price columns to tariffs.
                    default2.add(new LongValue(temp.readNumber().getInteger().intValue()));
                }

                // The four settings are read back from the first control of each panel as
                // IntValue, including any change the user made.
                default3 = (IntValue)((BaseField)imp1.getControls().get(0)).getValue();
                default4 = (IntValue)((BaseField)imp2.getControls().get(0)).getValue();
                default5 = (IntValue)((BaseField)imp3.getControls().get(0)).getValue();
                default6 = (IntValue)((BaseField)imp4.getControls().get(0)).getValue();
            }
            else
            {
                // Cancel: no thread starts, and both connections stay in the static fields.
                return false;
            }
        }
        catch(Exception ex)
        {
            // An exception while building or reading the dialog prints its trace and returns
            // false, so no thread is started.
            ex.printStackTrace();

            return false;
        }

        // start returns immediately, so true only means the import was launched. Progress and the
        // final message come from ImportThread.
        new ImportThread("ImportadorOfiPlus", default3, default4, default5, default6, default2, default1).start();

        return true;
    }

    /**
     * Creates tariffs 1 to 9, each with a code equal to its number, a name built from the 'tarifa'
     * message and the number, and in its fourth field the value entered for the price column with
     * the same number. prices must hold at least nine values, which startImport always provides.
     */
    private static void importTariffs(Vector<Value> prices)
    {
        try
        {
            progress.setMessage(Messages.get("tarifas"));

            // Tariff key, code, name and level value, matching the four values of each row.
            Vector fields = new Vector();

            fields.add(Rates.find().getKeyField());
            fields.add(Rates.find().getAuxiliaryField());
            fields.add(Rates.find().getField(0));
            fields.add(Rates.find().getField(3));

            Vector<Vector<Value>> values = new Vector();

            // With the defaults, tariff 3 stores level 3, while tariffs 6 to 9 store whatever was
            // read from their unset fields.
            for(int i = 0; i < 9; i++)
            {
                Vector<Value> temp = new Vector();

                temp.add(new LongValue(i + 1));
                temp.add(new NumericValue(i + 1));
                temp.add(new TextValue(Messages.get("tarifa") + " " + (i + 1)));
                // prices.get(i) is the value entered for price column i + 1.
                temp.add(prices.get(i));

                values.add(temp);
            }

            // All nine rows go into one batch, since there is no source table to page through.
            DatabaseSession.getInstance().queryAll(Rates.find(), fields, values, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared progress dialog. It is created at the start of ImportThread.run, used by every loader
     * for its message and counts, and closed and set to null by closeConnections.
     */
    static ProgressDialog progress;
    /**
     * Connection to the source with the tbfct_ tables; set by startImport and reset by
     * closeConnections.
     */
    static MysqlDatabase database;
    /**
     * Connection to the source with the tbcnt_ tables; it has the same lifetime as database.
     */
    static MysqlDatabase accountingDatabase;

	/**
	 * Copies tbfct_clientes into the person table, and each customer's OID_TIPO into a person tag,
	 * page by page. Each customer keeps its source OID as person key, and its tax type (2, 1 or 6)
	 * is put into estados under that OID for the sales document loaders. The method returns the
	 * generated-code counter after the last page, which run passes on as the first number for the
	 * persons syncAgents creates. It returns 1 when the count gives no row or anything throws.
	 */
	private static long syncClients(HashMap entities, HashMap countries, HashMap estados) {
		try {
			progress.setMessage(Messages.get("personas"));
			// Thirty target columns, one for each value added to a row below, in the same order.
			// Any value added to or removed from the loop must be matched here.
			Vector columns = new Vector();
			columns.add(PersonaTable.getPersonaTable().getIdColumn());
			columns.add(PersonaTable.getPersonaTable().getCodeColumn());
			columns.add(PersonaTable.getPersonaTable().getColumn(13));
			columns.add(PersonaTable.getPersonaTable().getColumn(72));
			columns.add(PersonaTable.getPersonaTable().getColumn(73));
			columns.add(PersonaTable.getPersonaTable().getColumn(74));
			columns.add(PersonaTable.getPersonaTable().getColumn(0));
			columns.add(PersonaTable.getPersonaTable().getColumn(3));
			columns.add(PersonaTable.getPersonaTable().getColumn(4));
			columns.add(PersonaTable.getPersonaTable().getColumn(8));
			columns.add(PersonaTable.getPersonaTable().getColumn(7));
			columns.add(PersonaTable.getPersonaTable().getColumn(5));
			columns.add(PersonaTable.getPersonaTable().getColumn(12));
			columns.add(PersonaTable.getPersonaTable().getColumn(9));
			columns.add(PersonaTable.getPersonaTable().getColumn(10));
			columns.add(PersonaTable.getPersonaTable().getColumn(30));
			columns.add(PersonaTable.getPersonaTable().getColumn(31));
			columns.add(PersonaTable.getPersonaTable().getColumn(11));
			columns.add(PersonaTable.getPersonaTable().getColumn(15));
			columns.add(PersonaTable.getPersonaTable().getColumn(1));
			columns.add(PersonaTable.getPersonaTable().getColumn(63));
			columns.add(PersonaTable.getPersonaTable().getColumn(16));
			columns.add(PersonaTable.getPersonaTable().getColumn(53));
			columns.add(PersonaTable.getPersonaTable().getColumn(38));
			columns.add(PersonaTable.getPersonaTable().getColumn(28));
			columns.add(PersonaTable.getPersonaTable().getColumn(6));
			columns.add(PersonaTable.getPersonaTable().getColumn(25));
			columns.add(PersonaTable.getPersonaTable().getColumn(26));
			columns.add(PersonaTable.getPersonaTable().getColumn(44));
			columns.add(PersonaTable.getPersonaTable().getColumn(64));

			// Tag rows are (customer OID, OID_TIPO), written against columns 0 and 1 of the tag
			// table.
			Vector columnsTag = new Vector();
			columnsTag.add(PersonTagTable.getInstance().getColumn(0));
			columnsTag.add(PersonTagTable.getInstance().getColumn(1));

			// The count only fixes how many pages of 1000 are read.
			ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_clientes");
			// With no count row there is nothing to page through, and 1 is returned as the next
			// person number, as on failure.
			if (!result.next()) return 1;
			int total = result.getInt(1);
			result.close();
			// The row total goes to the progress dialog before the pages are read.
			progress.advance(total);
			database.lock2.release();
			// sincronizado is the last OID read and the lower bound of the next page. path is the
			// next code for a customer whose CLIENTE is not a whole number, starting at 100000.
			int offset = 0;
			long sincronizado = 0, path = 100000;
			while (offset < total) {
				Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
				Vector<Vector<Value>> tagRows = new Vector<Vector<Value>>();
				// Forty columns, read by position below; column 40, OID_TIPO, is read last and
				// feeds only the tag row.
				ResultSet result_agent = database.query("SELECT OID_CLIENTE, CLIENTE, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, MOVIL, FAX, IBAN, OID_ENTIDAD, SUCURSAL, DC, CUENTA, BIC, DIRECCION_INTERNET, EMAIL_FACT_ELECT, EMAIL_FACTURAE, DIRECCION_WEB, CONTACTO, AVISO_DESCRIPCION, OBS, OBS_PIE, IVA, RE, FECHA_ALTA, OID_AGENTE, OID_PAIS, TARIFA, OID_PAGO1, OID_AGENCIA, GRUPO_CONTABLE, CUENTA_CONTABLE, OID_TIPO FROM tbfct_clientes WHERE OID_CLIENTE > " + sincronizado + " ORDER BY OID_CLIENTE ASC LIMIT 0, 1000");
				while (result_agent.next()) {
					// Collects this customer's notes: phones and e-mails that do not fit their
					// fields, then OBS and OBS_PIE, one per line. The result is stored after the
					// AVISO_DESCRIPCION value.
					StringBuilder nums = new StringBuilder();

					// sincronizado moves to each row's OID as it is read, so after the page it
					// holds the largest OID of the page.
					sincronizado = result_agent.getLong(1);

					Vector<Value> row = new Vector<Value>();

					// The person key is the source OID, so the OID_CLIENTE values the document
					// loaders write later point at this person without a lookup.
					row.add(new LongValue(sincronizado));

					// non-numeric codes get a generated one
					try {
						row.add(new NumericValue(Long.parseLong(result_agent.getString(2))));
					} catch (Exception e) {
						// For example, the first two customers whose codes do not parse get 100000
						// and 100001.
						row.add(new NumericValue(path++));
					}

					// The RAZON column, stored as is; it also serves as the fallback for an empty
					// ROTULO.
					String _apellidos = result_agent.getString(3);

					row.add(new TextValue(_apellidos));

					String __nombre_ = result_agent.getString(4);

					// leading words under 15 characters go to the first field, the rest to the second
					if (__nombre_ == null) __nombre_ = "";
					__nombre_ = __nombre_.trim();
					// Example: "AAA BBBB CCCCCCCC DD" gives "AAA BBBB" and "CCCCCCCC DD". After
					// "AAA BBBB " the buffer holds 9 characters, and adding the 8-character word
					// would reach 17. The first loop stops before the last word, so a single word
					// always lands in the second field and the first stays empty.
					String split_nombre_[] = __nombre_.split(" ");
					StringBuilder _nombre = new StringBuilder();
					int k;
					for (k = 0; k < split_nombre_.length - 1; k++) {
						if (_nombre.length() + split_nombre_[k].length() >= 15) break;
						_nombre.append(split_nombre_[k]).append(" ");
					}
					StringBuilder _apellido = new StringBuilder();
					for (; k < split_nombre_.length; k++) {
						_apellido.append(split_nombre_[k]).append(" ");
					}

					// Both parts are trimmed, which drops the space added after each word.
					row.add(new TextValue(_nombre.toString().trim()));

					row.add(new TextValue(_apellido.toString().trim()));

					row.add(new TextValue(result_agent.getString(5)));

					// An empty or null ROTULO takes the RAZON text, so the short name is filled
					// whenever RAZON is.
					String rotulo = result_agent.getString(6);

					if (rotulo == null || rotulo.isEmpty()) {
						rotulo = _apellidos;
					}

					row.add(new TextValue(rotulo));

					row.add(new TextValue(result_agent.getString(7)));

					row.add(new TextValue(result_agent.getString(8)));

					// The first two characters of CODIGO_POSTAL, parsed as a number: "46010" gives
					// 46. A null, one-character or non-numeric value throws, the empty catch skips
					// it, and 0 is kept.
					LongValue _codigo = new LongValue(0);
					String cod = result_agent.getString(9);
					try {
						_codigo = new LongValue(Long.parseLong(cod.substring(0, 2)));
					} catch (Exception e) {
					}

					row.add(_codigo);

					// The full postal code text is stored next, whether or not its first two
					// characters parsed.
					row.add(new TextValue(cod));

					row.add(new TextValue(result_agent.getString(10)));

					row.add(new TextValue(result_agent.getString(11)));

					// Four numbers fill two phone fields in the order TELEFONO1, TELEFONO2, MOVIL,
					// FAX, and a null leaves its slot to the next number. With TELEFONO1 null and
					// the other three set, TELEFONO2 and MOVIL fill the two fields, and FAX goes
					// to the notes as a "FAX: " line.
					String tel1 = result_agent.getString(12);
					String tel2 = result_agent.getString(13);
					String tel3 = result_agent.getString(14);
					String tel4 = result_agent.getString(15);

					String telefono1 = "";
					String telefono2 = "";

					if (tel1 != null) {
						telefono1 = tel1;
					}

					if (tel2 != null) {
						if (telefono1.isEmpty()) telefono1 = tel2;
						else telefono2 = tel2;
					}

					if (tel3 != null) {
						if (telefono1.isEmpty()) telefono1 = tel3;
						else if (telefono2.isEmpty()) telefono2 = tel3;
						else nums.append("M\u00f3vil: ").append(tel3).append("\n");
					}

					if (tel4 != null) {
						if (telefono1.isEmpty()) telefono1 = tel4;
						else if (telefono2.isEmpty()) telefono2 = tel4;
						else nums.append("FAX: ").append(tel4).append("\n");
					}

					row.add(new TextValue(telefono1));
					row.add(new TextValue(telefono2));

					// The account text joins IBAN, the entity code found for OID_ENTIDAD,
					// SUCURSAL, DC and CUENTA, with each null taken as empty text. For example,
					// "ES00", an entity not in the map, "1111", "22" and "3333" give
					// "ES001111223333".
					String iban = result_agent.getString(16);
					if (iban == null) iban = "";
					// An OID_ENTIDAD not in the map, including a NULL read as 0, adds nothing to
					// the account text.
					String entity = (String) entities.getOrDefault(result_agent.getLong(17), "");
					String sucursal = result_agent.getString(18);
					if (sucursal == null) sucursal = "";
					String dc = result_agent.getString(19);
					if (dc == null) dc = "";
					String cuenta = result_agent.getString(20);
					if (cuenta == null) cuenta = "";

					String iban2 = iban + entity + sucursal + dc + cuenta;

					row.add(new TextValue(iban2));

					row.add(new TextValue(result_agent.getString(21)));

					String mail1 = result_agent.getString(22);
					String mail2 = result_agent.getString(23);
					String mail3 = result_agent.getString(24);

					// The first non-empty value of DIRECCION_INTERNET, EMAIL_FACT_ELECT and
					// EMAIL_FACTURAE becomes the e-mail. Each later non-empty one is kept in the
					// notes under its label.
					String mail = "";

					if (mail1 != null && !mail1.isEmpty()) mail = mail1;
					if (mail2 != null && !mail2.isEmpty()) {
						if (mail.isEmpty()) mail = mail2;
						else nums.append("Email factura eletr\u00f3nica: ").append(mail2).append("\n");
					}
					if (mail3 != null && !mail3.isEmpty()) {
						if (mail.isEmpty()) mail = mail3;
						else nums.append("Email factura-e: ").append(mail3).append("\n");
					}

					row.add(new TextValue(mail));

					row.add(new TextValue(result_agent.getString(25)));
					row.add(new TextValue(result_agent.getString(26)));
					row.add(new TextValue(result_agent.getString(27)));

					// OBS and OBS_PIE follow the overflow phones and e-mails in the notes; only
					// non-empty ones are added.
					String obs1 = result_agent.getString(28);
					if (obs1 != null && !obs1.isEmpty()) nums.append(obs1).append("\n");
					String obs2 = result_agent.getString(29);
					if (obs2 != null && !obs2.isEmpty()) nums.append(obs2).append("\n");

					// Trimming drops the newline after the last note and leaves empty text when
					// there are no notes.
					row.add(new TextValue(nums.toString().trim()));

					// Tax type: RE = "S" gives 2; otherwise IVA = "S" gives 1; otherwise 6. A null
					// IVA counts as "S" and a null RE as "N", so a row with both null gets 1.
					String iva = result_agent.getString(30);
					if (iva == null) iva = "S";
					String re = result_agent.getString(31);
					if (re == null) re = "N";

					if (re.equals("S")) {
						row.add(new LongValue(2));
					} else if (iva.equals("S")) {
						row.add(new LongValue(1));
					} else {
						row.add(new LongValue(6));
					}

					// The same LongValue is stored under the source OID. The sales document
					// loaders use it to find customers of type 6, and those documents' lines get
					// their IVA value set to zero.
					estados.put(sincronizado, (LongValue) row.lastElement());

					row.add(new CalendarDate(result_agent.getString(32)));
					row.add(new LongValue(result_agent.getLong(33)));
					// The country comes through the id-to-code map and CountryRegistry, and its
					// size field is stored. When the registry returns null, 0 is stored.
					PluginInfo info = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(result_agent.getLong(34), ""));
					if (info != null) {
						row.add(new LongValue(info.size));
					} else {
						row.add(new LongValue(0));
					}
					// TARIFA, OID_PAGO1 and OID_AGENCIA are stored as read, with NULL becoming 0.
					// OID_PAGO1 and OID_AGENCIA match the source OIDs that importPaymentMethods
					// and syncCarriers keep as keys.
					row.add(new LongValue(result_agent.getLong(35)));
					row.add(new LongValue(result_agent.getLong(36)));
					row.add(new LongValue(result_agent.getLong(37)));
					// GRUPO_CONTABLE and CUENTA_CONTABLE are joined into one text: "430" and
					// "0001" give "4300001".
					row.add(new TextValue(result_agent.getString(38) + result_agent.getString(39)));

					rows.add(row);

					// A customer with an OID_TIPO above 0 also gets a tag row. A 0, which getLong
					// also returns for NULL, adds no tag row.
					if (result_agent.getLong(40) > 0) {
						Vector<Value> rowTag = new Vector<Value>();
						rowTag.add(new LongValue(sincronizado));
						rowTag.add(new LongValue(result_agent.getLong(40)));
						tagRows.add(rowTag);
					}

					progress.resetSubProgress();
				}
				result_agent.close();
				// Released before both writes of the page.
				database.lock2.release();
				offset += 1000;
				// The customer page is written before its tags, and the tag write is skipped when
				// the page had none.
				DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), columns, rows, false);
				if (!tagRows.isEmpty()) {
					DatabaseSession.getInstance().queryAll(PersonTagTable.getInstance(), columnsTag, tagRows, false);
				}
			}
			// path is 100000 plus the number of customers whose code did not parse; after three
			// such rows it is 100003.
			return path;
		} catch (Exception er) {
			er.printStackTrace();
		}
		// Reached only after an exception, in which case person numbering goes on from 1.
		return 1;
	}

	/**
	 * Copies tbfct_agentes into two tables: a person row numbered from agente for each agent, and
	 * an agent row, keyed by the source OID, that points at that person through the key the person
	 * insert returns. It returns agente increased by one per agent read, so that syncSuppliers can
	 * continue the numbering; after an exception it returns the value reached so far.
	 */
	private static long syncAgents(long agente, HashMap countries) {
		try {

			progress.setMessage(Messages.get("agentes"));

			// Eighteen person fields, matching the values put into row. The person key is not
			// among them; it is read back from the insert below.
			Vector columns = new Vector();
			columns.add(PersonaTable.getPersonaTable().getCodeColumn());
			columns.add(PersonaTable.getPersonaTable().getColumn(13));
			columns.add(PersonaTable.getPersonaTable().getColumn(72));
			columns.add(PersonaTable.getPersonaTable().getColumn(73));
			columns.add(PersonaTable.getPersonaTable().getColumn(74));
			columns.add(PersonaTable.getPersonaTable().getColumn(0));
			columns.add(PersonaTable.getPersonaTable().getColumn(3));
			columns.add(PersonaTable.getPersonaTable().getColumn(4));
			columns.add(PersonaTable.getPersonaTable().getColumn(8));
			columns.add(PersonaTable.getPersonaTable().getColumn(7));
			columns.add(PersonaTable.getPersonaTable().getColumn(5));
			columns.add(PersonaTable.getPersonaTable().getColumn(12));
			columns.add(PersonaTable.getPersonaTable().getColumn(9));
			columns.add(PersonaTable.getPersonaTable().getColumn(10));
			columns.add(PersonaTable.getPersonaTable().getColumn(11));
			columns.add(PersonaTable.getPersonaTable().getColumn(15));
			columns.add(PersonaTable.getPersonaTable().getColumn(16));
			columns.add(PersonaTable.getPersonaTable().getColumn(6));

			// Agent columns. The last one, column 1, receives the person key appended after the
			// person insert, so row2 is one value short until then.
			Vector columns2 = new Vector();
			columns2.add(AgentTable.getInstance().getIdColumn());
			columns2.add(AgentTable.getInstance().getCodeColumn());
			columns2.add(AgentTable.getInstance().getColumn(0));
			columns2.add(AgentTable.getInstance().getColumn(29));
			columns2.add(AgentTable.getInstance().getColumn(1));

			// Nothing is imported when the count gives no row, and agente is returned unchanged.
			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_agentes");
			if (rs.next()) {
				int total = rs.getInt(1);
				rs.close();
				progress.advance(total);
				database.lock2.release();
				int offset = 0;
				// sincronizado is the last OID read; path is the next generated agent code, from
				// 100000.
				long sincronizado = 0, path = 100000;
				while (offset < total) {
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
					Vector<Vector<Value>> rows2 = new Vector<Vector<Value>>();

					// Eighteen columns read by position; OID_PAIS, the last, feeds the country.
					ResultSet result_agent = database.query("SELECT OID_AGENTE, AGENTE, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, FAX, DIRECCION_INTERNET, DIRECCION_WEB, OBS, OID_PAIS FROM tbfct_agentes WHERE OID_AGENTE > " + sincronizado + " ORDER BY OID_AGENTE ASC LIMIT 0, 1000");
					while (result_agent.next()) {
						StringBuilder nums = new StringBuilder();

						sincronizado = result_agent.getLong(1);

						Vector<Value> row = new Vector<Value>();
						Vector<Value> row2 = new Vector<Value>();

						// The agent row keeps the source OID as key, so documents that store
						// OID_AGENTE still point at it.
						row2.add(new LongValue(sincronizado));

						// non-numeric codes get a generated one
						try {
							row2.add(new NumericValue(Long.parseLong(result_agent.getString(2))));
						} catch (Exception e) {
							row2.add(new NumericValue(path++));
						}

						// The person number comes from the running counter, not from the source.
						// Persons of every kind therefore share one number sequence, continued
						// from the value syncClients returned.
						row.add(new NumericValue(agente++));

						// RAZON is stored and also serves as the fallback short name.
						String _razon = result_agent.getString(3);
						String _persona = result_agent.getString(4);
						String _rotulo = result_agent.getString(6);
						String _direccion = result_agent.getString(6);

						row.add(new TextValue(_razon));

						// leading words under 15 characters go to the first field, the rest to the second
						if (_persona == null) _persona = "";
						_persona = _persona.trim();
						// APELLIDOS is split as in syncClients; "AAAA" alone gives an empty first
						// field and "AAAA" in the second.
						String split_nombre_[] = _persona.split(" ");
						StringBuilder _nombre = new StringBuilder();
						int k;
						for (k = 0; k < split_nombre_.length - 1; k++) {
							if (_nombre.length() + split_nombre_[k].length() >= 15) break;
							_nombre.append(split_nombre_[k]).append(" ");
						}
						StringBuilder _apellido = new StringBuilder();
						for (; k < split_nombre_.length; k++) {
							_apellido.append(split_nombre_[k]).append(" ");
						}

						row.add(new TextValue(_nombre.toString().trim()));

						row.add(new TextValue(_apellido.toString().trim()));

						// NOMBRE is stored as read.
						row.add(new TextValue(result_agent.getString(5)));

						// An empty sign name falls back to the third column.
						if (_rotulo == null || _rotulo.isEmpty()) {
							_rotulo = _razon;
						}

						row.add(new TextValue(_rotulo));
						// The agent row reuses the same value object as the person's short name.
						row2.add(row.lastElement());
						row2.add(new TextValue(_direccion));

						row.add(new TextValue(result_agent.getString(7)));

						row.add(new TextValue(result_agent.getString(8)));

						// Province number from the first two postal code characters, or 0 when
						// they do not parse.
						LongValue _codigo = new LongValue(0);
						String cod = result_agent.getString(9);
						try {
							_codigo = new LongValue(Long.parseLong(cod.substring(0, 2)));
						} catch (Exception e) {
						}

						row.add(_codigo);

						row.add(new TextValue(cod));

						row.add(new TextValue(result_agent.getString(10)));

						row.add(new TextValue(result_agent.getString(11)));

						// Three numbers fill the two phone fields in the order TELEFONO1,
						// TELEFONO2, FAX. Only a third number reaches the notes, labelled "FAX: ".
						String tel1 = result_agent.getString(12);
						String tel2 = result_agent.getString(13);
						String tel3 = result_agent.getString(14);

						String telefono1 = "";
						String telefono2 = "";

						if (tel1 != null) {
							telefono1 = tel1;
						}

						if (tel2 != null) {
							if (telefono1.isEmpty()) telefono1 = tel2;
							else telefono2 = tel2;
						}

						if (tel3 != null) {
							if (telefono1.isEmpty()) telefono1 = tel3;
							else if (telefono2.isEmpty()) telefono2 = tel3;
							else nums.append("FAX: ").append(tel3).append("\n");
						}

						row.add(new TextValue(telefono1));
						row.add(new TextValue(telefono2));

						// DIRECCION_INTERNET is the e-mail, and null becomes empty text.
						String email = result_agent.getString(15);

						if (email == null || email.isEmpty()) email = "";

						row.add(new TextValue(email));

						row.add(new TextValue(result_agent.getString(16)));

						// OBS follows any overflow fax number in the notes.
						String obs = result_agent.getString(17);
						if (obs != null && !obs.isEmpty()) nums.append(obs).append("\n");

						row.add(new TextValue(nums.toString().trim()));

						// The country size is looked up as for customers, and 0 is stored when the
						// registry returns null.
						PluginInfo info = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(result_agent.getLong(18), ""));
						if (info != null) {
							row.add(new LongValue(info.size));
						} else {
							row.add(new LongValue(0));
						}

						rows.add(row);
						rows2.add(row2);
						progress.resetSubProgress();
					}
					result_agent.close();
					database.lock2.release();
					// The page counter moves by 1000 whatever the page size, which ends the loop
					// at the count.
					offset += 1000;
					// the generated keys of the inserted people link each agent row to its person
					Vector<Value> oids = DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), columns, rows, true);
					// Keys are matched to rows by position: the i-th key goes to the i-th agent
					// row, so both vectors must keep the order in which the rows were read.
					for (int i = 0; i < oids.size(); i++) {
						rows2.get(i).add(oids.get(i));
					}
					// Agent rows are written only after each one has received its person key.
					DatabaseSession.getInstance().queryAll(AgentTable.getInstance(), columns2, rows2, false);
				}
			}
		}
		catch (Exception er) {
			er.printStackTrace();
		}
		// Also returned after an exception, carrying the numbers used up to that point.
		return agente;
	}

	/**
	 * Copies tbfct_proveedores into persons, supplier rows and person tags, numbering persons from
	 * nextId. Each supplier's tax type goes into supplierTypes under the source OID for the
	 * purchase document loaders. Supplier and tag rows are linked to their person through the keys
	 * the person insert returns. The method returns nextId increased by one per supplier read.
	 */
	static long syncSuppliers(long nextId,
										HashMap bankEntities,
										HashMap countries,
										HashMap supplierTypes)
	{
		try
		{
			progress.setMessage(Messages.get("proveedores"));

			// Twenty-five person fields. The values of personRow follow this order, from the
			// person number through to the OID_PAGO value at the end.
			Vector personFields = new Vector();
			personFields.add(PersonaTable.getPersonaTable().getAuxiliaryField());
			personFields.add(PersonaTable.getPersonaTable().getField(13));
			personFields.add(PersonaTable.getPersonaTable().getField(72));
			personFields.add(PersonaTable.getPersonaTable().getField(73));
			personFields.add(PersonaTable.getPersonaTable().getField(74));
			personFields.add(PersonaTable.getPersonaTable().getField(0));
			personFields.add(PersonaTable.getPersonaTable().getField(3));
			personFields.add(PersonaTable.getPersonaTable().getField(4));
			personFields.add(PersonaTable.getPersonaTable().getField(8));
			personFields.add(PersonaTable.getPersonaTable().getField(7));
			personFields.add(PersonaTable.getPersonaTable().getField(5));
			personFields.add(PersonaTable.getPersonaTable().getField(12));
			personFields.add(PersonaTable.getPersonaTable().getField(9));
			personFields.add(PersonaTable.getPersonaTable().getField(10));
			personFields.add(PersonaTable.getPersonaTable().getField(30));
			personFields.add(PersonaTable.getPersonaTable().getField(31));
			personFields.add(PersonaTable.getPersonaTable().getField(11));
			personFields.add(PersonaTable.getPersonaTable().getField(15));
			personFields.add(PersonaTable.getPersonaTable().getField(1));
			personFields.add(PersonaTable.getPersonaTable().getField(63));
			personFields.add(PersonaTable.getPersonaTable().getField(16));
			personFields.add(PersonaTable.getPersonaTable().getField(53));
			personFields.add(PersonaTable.getPersonaTable().getField(38));
			personFields.add(PersonaTable.getPersonaTable().getField(6));
			personFields.add(PersonaTable.getPersonaTable().getField(26));

			// The values of personObj follow this order: source OID, code, short name, OID_PAGO,
			// CARACTERISTICA text, account text and, last, the person key appended after the
			// person insert.
			Vector suppliers = new Vector();
			
			suppliers.add(ProveedorTable.getInstance().getOidField());
			suppliers.add(ProveedorTable.getInstance().getAuxiliaryField());
			suppliers.add(ProveedorTable.getInstance().getField(0));
			suppliers.add(ProveedorTable.getInstance().getField(4));
			suppliers.add(ProveedorTable.getInstance().getField(10));
			suppliers.add(ProveedorTable.getInstance().getField(21));
			suppliers.add(ProveedorTable.getInstance().getField(1));

			// Tag fields are listed as field 1 and then field 0, to match tag rows that hold
			// OID_TIPO first and the person key second.
			Vector tags = new Vector();
			tags.add(PersonTagTable.getInstance().getField(1));
			tags.add(PersonTagTable.getInstance().getField(0));

			// Nothing is imported and nextId comes back unchanged when the count gives no row.
			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_proveedores");
			if(rs.next())
			{
				int total = rs.getInt(1);
				rs.close();

				progress.advance(total);

				database.lock2.release();

				// p counts the rows requested; lastOid is the last OID_PROVEEDOR read and the
				// lower bound of the next page.
				int p = 0;
				long lastOid = 0;
				// Numbers for suppliers whose code is not numeric
				long gnum = 100000;
				while(p < total)
				{
					Vector personRows = new Vector();
					Vector suppliersRows = new Vector();
					Vector tagsRows = new Vector();

					rs = database.query("SELECT OID_PROVEEDOR, PROVEEDOR, RAZON, APELLIDOS, NOMBRE, ROTULO, DIRECCION, DIRECCION2, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, MOVIL, FAX, IBAN, OID_ENTIDAD, SUCURSAL, DC, CUENTA, BIC, DIRECCION_INTERNET, DIRECCION_WEB, CONTACTO, AVISO_DESCRIPCION, OBS, IVA, RE, FECHA_ALTA, OID_PAIS, OID_PAGO, CARACTERISTICA1, CARACTERISTICA2, CARACTERISTICA3, CARACTERISTICA4, CARACTERISTICA5, GRUPO_CONTABLE, CUENTA_CONTABLE, OID_TIPO FROM tbfct_proveedores WHERE OID_PROVEEDOR > " + lastOid + " ORDER BY OID_PROVEEDOR ASC LIMIT 0, 1000");
					while(rs.next())
					{
						StringBuilder obsBuffer = new StringBuilder();
						
						lastOid = rs.getLong(1);
	
						Vector personObj = new Vector();
						Vector personRow = new Vector();
						// The supplier row starts with the source OID, which purchase documents
						// store as OID_PROVEEDOR and which supplierTypes uses as key.
						personObj.add(new LongValue(lastOid));
						
						try
						{
							long num = Long.parseLong(rs.getString(2));
							personObj.add(new NumericValue(num));
						}
						catch(Exception e)
						{
							personObj.add(new NumericValue(gnum++));
						}
	
						// The person number continues the shared sequence after the agents.
						personRow.add(new NumericValue(nextId++));
	
						// RAZON is stored and also serves as the fallback short name.
						String razon = rs.getString(3);
						personRow.add(new TextValue(razon));
	
						// Split the surnames in two fields, the first one under 15 characters
						String apellidos = rs.getString(4);
						if(apellidos == null)
							apellidos = "";
						String chunks[] = apellidos.trim().split(" ");
						StringBuilder surnames1 = new StringBuilder();
						int p2;
						// The loop stops before the last word, and as soon as the next word would
						// bring the buffer to 15 characters or more. For example,
						// "AAAAAAAAAAAAAAAA BB" leaves the first field empty, because the
						// 16-letter first word does not fit.
						for(p2 = 0; p2 < chunks.length - 1; p2++)
						{
							if(surnames1.length() + chunks[p2].length() >= 15)
								break;
							surnames1.append(chunks[p2]).append(" ");
						}
						StringBuilder surnames2 = new StringBuilder();
						for(; p2 < chunks.length; p2++)
							surnames2.append(chunks[p2]).append(" ");
						personRow.add(new TextValue(surnames1.toString().trim()));
						personRow.add(new TextValue(surnames2.toString().trim()));
	
						// NOMBRE is stored as read.
						personRow.add(new TextValue(rs.getString(5)));
	
						// An empty or null ROTULO stores RAZON instead; whichever value is stored
						// is then shared with the supplier row.
						String rotulo = rs.getString(6);
						if(rotulo == null || rotulo.isEmpty())
							personRow.add(new TextValue(razon));
						else
							personRow.add(new TextValue(rotulo));
						// The supplier row holds the same short-name value object as the person
						// row.
						personObj.add(personRow.lastElement());
	
						personRow.add(new TextValue(rs.getString(7)));
						personRow.add(new TextValue(rs.getString(8)));
	
						LongValue cp = new LongValue(0L);
						String strCP = rs.getString(9);
						try
						{
							// Province number from the first two postal code characters; "08001"
							// gives 8, and a null or short value keeps 0.
							cp = new LongValue(Long.parseLong(strCP.substring(0, 2)));
						}
						catch(Exception e) { }
						personRow.add(cp);
						personRow.add(new TextValue(strCP));
	
						personRow.add(new TextValue(rs.getString(10)));
	
						personRow.add(new TextValue(rs.getString(11)));
	
						// With TELEFONO1 and TELEFONO2 set, MOVIL and FAX both go to the notes, as
						// a "Móvil: " line and then a "FAX: " line.
						String telefono1 = rs.getString(12);
						String telefono2 = rs.getString(13);
						String movil = rs.getString(14);
						String fax = rs.getString(15);
	
						// Two phone fields are filled in order; further numbers go to the notes
						String tel1 = "";
						String tel2 = "";
	
						if(telefono1 != null)
							tel1 = telefono1;
	
						if(telefono2 != null)
						{
							if(tel1.isEmpty())
								tel1 = telefono2;
							else
								tel2 = telefono2;
						}
	
						if(movil != null)
						{
							if(tel1.isEmpty())
								tel1 = movil;
							else if(tel2.isEmpty())
								tel2 = movil;
							else
								obsBuffer.append("Móvil: ").append(movil).append("\n");
						}
	
						if(fax != null)
						{
							if(tel1.isEmpty())
								tel1 = fax;
							else if(tel2.isEmpty())
								tel2 = fax;
							else
								obsBuffer.append("FAX: ").append(fax).append("\n");
						}
	
						personRow.add(new TextValue(tel1));
						personRow.add(new TextValue(tel2));
	
						String iban = rs.getString(16);
						if(iban == null)
							iban = "";
	
						// An OID_ENTIDAD not in the map adds nothing between IBAN and SUCURSAL.
						String entidad = (String) bankEntities.getOrDefault(rs.getLong(17), "");
	
						String sucursal = rs.getString(18);
						if(sucursal == null)
							sucursal = "";
						String dc = rs.getString(19);
						if(dc == null)
							dc = "";
						String cuentaBanc = rs.getString(20);
						if(cuentaBanc == null)
							cuentaBanc = "";
	
						// The account text is IBAN, entity code, SUCURSAL, DC and CUENTA joined,
						// with nulls as empty text.
						String cta = iban + entidad + sucursal + dc + cuentaBanc;
						personRow.add(new TextValue(cta));
	
						personRow.add(new TextValue(rs.getString(21)));
	
						// DIRECCION_INTERNET is the e-mail, and null becomes empty text.
						String email = rs.getString(22);
						if(email == null || email.isEmpty())
							email = "";
						personRow.add(new TextValue(email));
	
						personRow.add(new TextValue(rs.getString(23)));
	
						personRow.add(new TextValue(rs.getString(24)));
	
						personRow.add(new TextValue(rs.getString(25)));
	
						String obs = rs.getString(26);
						if(obs != null && obs.isEmpty() == false)
							obsBuffer.append(obs).append("\n");
						// The notes hold the overflow numbers first, then OBS, trimmed.
						personRow.add(new TextValue(obsBuffer.toString().trim()));
						
						// Same rule as for customers: RE "S" gives 2, IVA "S" gives 1, otherwise
						// 6, and a null IVA counts as "S".
						String iva = rs.getString(27);
						if(iva == null)
							iva = "S";
						String re = rs.getString(28);
						if(re == null)
							re = "N";
						
						if(re.equals("S"))
							personRow.add(new LongValue(2L));
						else if(iva.equals("S"))
							personRow.add(new LongValue(1L));
						else
							personRow.add(new LongValue(6L));	
						
						// Stored under the source OID so that the purchase document loaders can
						// mark the documents of type-6 suppliers.
						supplierTypes.put(lastOid, (LongValue) personRow.lastElement());					
	
						personRow.add(new CalendarDate(rs.getString(29)));
						
						// The country size is looked up through the map and CountryRegistry, with
						// 0 when none is found.
						PluginInfo country = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(rs.getLong(30), ""));
						if(country != null)
							personRow.add(new LongValue(country.size));
						else
							personRow.add(new LongValue(0L));
						
						// OID_PAGO is the last person value, and the same object is also copied
						// into the supplier row.
						personRow.add(new LongValue(rs.getLong(31)));
						personObj.add(personRow.lastElement());
	
						// CARACTERISTICA1 to CARACTERISTICA5 (columns 32 to 36) are joined one per
						// line, skipping null and empty ones; "A", null, "B" give "A\nB".
						StringBuilder caract = new StringBuilder();
						for(int c = 32; c < 37; c++)
						{
							String s = rs.getString(c);
							if(s != null && s.isEmpty() == false)
								caract.append(s).append("\n");
						}
						personObj.add(new TextValue(caract.toString().trim()));
	
						// GRUPO_CONTABLE and CUENTA_CONTABLE are joined into one account text.
						personObj.add(new TextValue(rs.getString(37) + rs.getString(38)));
	
						Vector tagObj = new Vector();
						// The tag row starts with OID_TIPO, which reads as 0 for NULL; the person
						// key is appended after the insert.
						tagObj.add(new LongValue(rs.getLong(39)));
	
						// A supplier's three vectors are added together, so its person, supplier
						// and tag rows sit at the same position in their lists.
						personRows.add(personRow);
						suppliersRows.add(personObj);
						tagsRows.add(tagObj);
	
						progress.resetSubProgress();
					}
					rs.close();

					database.lock2.release();

					p += 1000;
					
					// The e-th key is appended to both the e-th supplier row and the e-th tag row,
					// which relies on all three lists sharing one order.
					Vector pks = DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), personFields, personRows, true);
					for(int e = 0; e < pks.size(); e++)
					{
						((Vector) suppliersRows.get(e)).add((Value) pks.get(e)); 
						((Vector) tagsRows.get(e)).add((Value) pks.get(e));
					}
					
					// Tag rows without a tag are not stored
					for(int e = tagsRows.size() - 1; e >= 0; e--)
					{
						// Walking from the end lets remove(e) shift only rows already checked. The
						// removal has to come after the keys are appended, since keys are matched
						// to tag rows by position.
						if(((Value) ((Vector) tagsRows.get(e)).get(0)).isEmpty2())
							tagsRows.remove(e);
					}
					
					// Supplier rows are written once each has its person key. The tag write is
					// skipped when every tag row was removed.
					DatabaseSession.getInstance().queryAll(ProveedorTable.getInstance(), suppliers, suppliersRows, false);
					
					if(tagsRows.isEmpty() == false)
						DatabaseSession.getInstance().queryAll(PersonTagTable.getInstance(), tags, tagsRows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Also returned after an exception, carrying the numbers used up to that point.
		return nextId;
	}
	
	/**
	 * Copies tbfct_agencias into persons and carrier rows. Persons are numbered from nextId, and
	 * each carrier is linked to its person through the returned key. The method returns nextId
	 * increased by one per carrier.
	 */
	private static long syncCarriers(long nextId, HashMap countries)
	{
		try
		{
			progress.setMessage(Messages.get("transportistas"));

			// Fourteen person fields, matching personRow from the person number through to the
			// country size.
			Vector personFields = new Vector();
			personFields.add(PersonaTable.getPersonaTable().getAuxiliaryField());
			personFields.add(PersonaTable.getPersonaTable().getField(13));
			personFields.add(PersonaTable.getPersonaTable().getField(0));
			personFields.add(PersonaTable.getPersonaTable().getField(3));
			personFields.add(PersonaTable.getPersonaTable().getField(8));
			personFields.add(PersonaTable.getPersonaTable().getField(7));
			personFields.add(PersonaTable.getPersonaTable().getField(5));
			personFields.add(PersonaTable.getPersonaTable().getField(12));
			personFields.add(PersonaTable.getPersonaTable().getField(9));
			personFields.add(PersonaTable.getPersonaTable().getField(10));
			personFields.add(PersonaTable.getPersonaTable().getField(11));
			personFields.add(PersonaTable.getPersonaTable().getField(15));
			personFields.add(PersonaTable.getPersonaTable().getField(16));
			personFields.add(PersonaTable.getPersonaTable().getField(6));

			// Carrier fields: source OID, code, short name and, appended after the insert, the
			// person key.
			Vector carriers = new Vector();
			carriers.add(TransportistaTable.getInstance().getOidField());
			carriers.add(TransportistaTable.getInstance().getAuxiliaryField());
			carriers.add(TransportistaTable.getInstance().getField(0));
			carriers.add(TransportistaTable.getInstance().getField(1));

			// Paged like the other person loaders; nothing is imported when the count gives no
			// row.
			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_agencias");
			if(rs.next())
			{
				int total = rs.getInt(1);
				rs.close();

				progress.advance(total);

				database.lock2.release();

				int p = 0;
				long lastOid = 0;
				// Numbers for carriers whose code is not numeric
				long gnum = 100000;
				while(p < total)
				{
					Vector personRows = new Vector();
					Vector carriersRows = new Vector();

					rs = database.query("SELECT OID_AGENCIA, AGENCIA, RAZON, ROTULO, DIRECCION, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, TELEFONO1, TELEFONO2, FAX, DIRECCION_INTERNET, DIRECCION_WEB, OBS, OID_PAIS FROM tbfct_agencias WHERE OID_AGENCIA > " + lastOid + " ORDER BY OID_AGENCIA ASC LIMIT 0, 1000");
					while(rs.next())
					{
						StringBuilder obsBuffer = new StringBuilder();

						lastOid = rs.getLong(1);

						Vector personObj = new Vector();
						Vector personRow = new Vector();
						// Carrier keys are the source OID_AGENCIA values, the same values
						// syncClients stores for each customer.
						personObj.add(new LongValue(lastOid));

						try
						{
							long num = Long.parseLong(rs.getString(2));
							personObj.add(new NumericValue(num));
						}
						catch(Exception e)
						{
							personObj.add(new NumericValue(gnum++));
						}

						// The person number continues the shared sequence after the suppliers.
						personRow.add(new NumericValue(nextId++));

						String razon = rs.getString(3);
						personRow.add(new TextValue(razon));

						// An empty or null ROTULO stores RAZON instead, and the stored value is
						// shared with the carrier row.
						String rotulo = rs.getString(4);
						if(rotulo == null || rotulo.isEmpty())
							personRow.add(new TextValue(razon));
						else
							personRow.add(new TextValue(rotulo));
						personObj.add(personRow.lastElement());

						personRow.add(new TextValue(rs.getString(5)));

						// Province number from the first two postal code characters, or 0.
						LongValue cp = new LongValue(0L);
						String strCP = rs.getString(6);
						try
						{
							cp = new LongValue(Long.parseLong(strCP.substring(0, 2)));
						}
						catch(Exception e) { }
						personRow.add(cp);
						personRow.add(new TextValue(strCP));

						personRow.add(new TextValue(rs.getString(7)));

						personRow.add(new TextValue(rs.getString(8)));

						// Three numbers fill two phone fields in order; with all three set, FAX
						// goes to the notes as a "FAX: " line.
						String telefono1 = rs.getString(9);
						String telefono2 = rs.getString(10);
						String fax = rs.getString(11);

						// Two phone fields are filled in order; further numbers go to the notes
						String tel1 = "";
						String tel2 = "";

						if(telefono1 != null)
							tel1 = telefono1;

						if(telefono2 != null)
						{
							if(tel1.isEmpty())
								tel1 = telefono2;
							else
								tel2 = telefono2;
						}

						if(fax != null)
						{
							if(tel1.isEmpty())
								tel1 = fax;
							else if(tel2.isEmpty())
								tel2 = fax;
							else
								obsBuffer.append("FAX: ").append(fax).append("\n");
						}

						personRow.add(new TextValue(tel1));
						personRow.add(new TextValue(tel2));

						// DIRECCION_INTERNET is the e-mail, and null becomes empty text.
						String email = rs.getString(12);
						if(email == null || email.isEmpty())
							email = "";
						personRow.add(new TextValue(email));

						personRow.add(new TextValue(rs.getString(13)));

						String obs = rs.getString(14);
						if(obs != null && obs.isEmpty() == false)
							obsBuffer.append(obs).append("\n");
						personRow.add(new TextValue(obsBuffer.toString().trim()));

						// The country size comes from the map and CountryRegistry, or 0.
						PluginInfo country = CountryRegistry.findByAlpha2Code((String) countries.getOrDefault(rs.getLong(15), ""));
						if(country != null)
							personRow.add(new LongValue(country.size));
						else
							personRow.add(new LongValue(0L));

						// Person and carrier rows are added together, so the keys below can be
						// matched by position.
						personRows.add(personRow);
						carriersRows.add(personObj);

						progress.resetSubProgress();
					}
					rs.close();

					database.lock2.release();

					p += 1000;

					// The e-th key returned by the person insert is appended to the e-th carrier
					// row.
					Vector pks = DatabaseSession.getInstance().queryAll(PersonaTable.getPersonaTable(), personFields, personRows, true);
					for(int e = 0; e < pks.size(); e++)
						((Vector) carriersRows.get(e)).add((Value) pks.get(e));

					// Carriers are written only after each has its person key.
					DatabaseSession.getInstance().queryAll(TransportistaTable.getInstance(), carriers, carriersRows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Also returned after an exception, with the numbers used so far.
		return nextId;
	}

	/**
	 * Creates a person and a creditor row for each account of tbcnt_plan whose CUENTA starts with
	 * 410000, numbering persons from nextId. The creditor code is CUENTA without its first six
	 * characters, and the creditor row is linked to the person through the key the person insert
	 * returns. The method returns nextId increased by one per account.
	 */
	private static long loadAccountPlan(long nextId) {
		try {
			// Obtiene el numero total de cuentas de tercero de proveedores - 4100000000
			progress.setMessage(Messages.get("acreedores"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// -- Columnas en la cuenta de acreedores
			columns.add(PersonaTable.getInstance().getAuxiliaryField());	// Cuenta
			// The thirteen person fields are filled from the person number through to the notes.
			columns.add(PersonaTable.getInstance().getField(13));
			columns.add(PersonaTable.getInstance().getField(0));
			columns.add(PersonaTable.getInstance().getField(3));
			columns.add(PersonaTable.getInstance().getField(8));
			columns.add(PersonaTable.getInstance().getField(7));
			columns.add(PersonaTable.getInstance().getField(5));
			columns.add(PersonaTable.getInstance().getField(12));
			columns.add(PersonaTable.getInstance().getField(9));
			columns.add(PersonaTable.getInstance().getField(10));
			columns.add(PersonaTable.getInstance().getField(11));
			columns.add(PersonaTable.getInstance().getField(15));
			columns.add(PersonaTable.getInstance().getField(16));
			// -- Columnas en la tabla de proveedores
			Vector columns2 = new Vector();
			// Creditor rows: code, short name and then the person key appended after the insert.
			columns2.add(CreditorsTable.getInstance().getAuxiliaryField());	// Cuenta
			columns2.add(CreditorsTable.getInstance().getField(0));
			columns2.add(CreditorsTable.getInstance().getField(1));

			// Cargar las cuentas de tercero de proveedores
			ResultSet result00 = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_plan WHERE CUENTA like '410000%'");
			// Nothing is imported when the count gives no row.
			if(result00.next()) {
				int nvalues = result00.getInt(1);
				result00.close();
				progress.advance(nvalues);
				accountingDatabase.lock2.release();
				// Bucle lectura de plan
				int page = 0, page_size = 1000;
				// oid is the last OID_PLAN read. code is the next generated creditor code, used
				// when CUENTA has no numeric tail.
				long oid = 0, code = 100000;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();
					Vector values2 = new Vector();

					// Ejecuta la consulta para leer la tanda de cuentas
					ResultSet result = accountingDatabase.query(
						"SELECT OID_PLAN, CUENTA, DENOMINACION, ROTULO, DIRECCION, CODIGO_POSTAL, NOMBRE_POBLACION, NIF, "
						+ "TELEFONO_1, TELEFONO_2, TELEFONO_MOVIL, DIRECCION_INTERNET, DIRECCION_WEB, NOTAS FROM tbcnt_plan "
						+ "WHERE CUENTA like '410000%' AND OID_PLAN > " + oid + " ORDER BY OID_PLAN ASC LIMIT 0, " + page_size
					);
					// The page query repeats the prefix condition and adds the OID bound, so the
					// count and the pages cover the same accounts.
					while(result.next()) {
						StringBuilder comments = new StringBuilder();
						oid = result.getLong(1);
						Vector row = new Vector();
						Vector row2 = new Vector();
						// -- proveedores
						try {
							// CUENTA "4100000123" gives "0123" and the code 123. A CUENTA of
							// exactly six characters leaves an empty tail, which fails to parse
							// like a null or a shorter value, and takes the next generated code.
							row2.add(new NumericValue(Long.parseLong(result.getString(2).substring(6))));
						} catch(Exception e) {
							// Si la cuenta existente en el plan no se ajusta al formato normal
							// genera una automaticamente
							row2.add(new NumericValue(code++));
						}
						// The person number continues the shared sequence after the carriers.
						row.add(new NumericValue(nextId++));
						String name = result.getString(3);
						row.add(new TextValue(name));
						String shortname = result.getString(4);
						// A null or empty ROTULO is replaced by DENOMINACION.
						if(shortname==null || shortname.isEmpty()) {
							// Asigna el nombre completo en sustitucion del nombre corto requerido
							row.add(new TextValue(name));
						}
						else {
							row.add(new TextValue(shortname));
						}
						// The creditor row shares the short-name value with the person row.
						row2.add(row.lastElement());
						row.add(new TextValue(result.getString(5)));
						LongValue value = new LongValue(0);
						String postalcode = result.getString(6);
						try {
							// Province number from the first two characters of CODIGO_POSTAL, or
							// 0.
							value = new LongValue(Long.parseLong(postalcode.substring(0, 2)));
						} catch(Exception e) {}
						row.add(value);
						row.add(new TextValue(postalcode));
						row.add(new TextValue(result.getString(7)));
						row.add(new TextValue(result.getString(8)));
						// Two phone fields are filled in the order TELEFONO_1, TELEFONO_2,
						// TELEFONO_MOVIL. A third number goes to the notes without a label.
						String phone1 = result.getString(9);
						String phone2 = result.getString(10);
						String mobile = result.getString(11);
						String text1 = "", text2 = "";
						if(phone1 != null)
							text1 = phone1;
						if(phone2 != null) {
							if(text1.isEmpty())
								text1 = phone2;
							else text2 = phone2;
						}
						if(mobile != null) {
							if(text1.isEmpty()) {
								text1 = mobile;
							}
							else if(text2.isEmpty()) {
								text2 = mobile;
							}
							else {
								comments.append(mobile).append("\n");
							}
						}
						row.add(new TextValue(text1));
						row.add(new TextValue(text2));
						// DIRECCION_INTERNET, the twelfth column, is stored in the e-mail
						// position; null becomes empty text.
						String web = result.getString(12);
						if(web==null || web.isEmpty())
							web="";
						row.add(new TextValue(web));
						row.add(new TextValue(result.getString(13)));
						String obs = result.getString(14);
						if(obs!=null && !obs.isEmpty()) {
							comments.append(obs).append("\n");
						}
						// The notes hold the overflow number, if any, then NOTAS, trimmed.
						row.add(new TextValue(comments.toString().trim()));

						// Agrega el nuevo registro al vector
						values.add(row);
						values2.add(row2);
						progress.resetSubProgress();
					}
					result.close();
					accountingDatabase.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					Vector missing = DatabaseSession.getInstance().queryAll(PersonaTable.getInstance(), columns, values, true);
					for(int i=0; i<missing.size(); i++) {
						((Vector) values2.get(i)).add(missing.get(i));
					}
					// Creditors are written after their persons.
					DatabaseSession.getInstance().queryAll(CreditorsTable.getInstance(), columns2, values2, false);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Returned both after success and after an exception.
		return nextId;
	}

	/**
	 * Copies tbfct_familias into the family table. The source OID is kept as key, the code is
	 * built from FAMILIA with at least two digits, and the FAMILIA text and DESCRIPCION are stored
	 * as well.
	 */
	static void loadFamilies() {
		try {
			progress.setMessage(Messages.get("familias"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// -- Columnas en la tabla de familias
			columns.add(FamilyTable.getInstance().getPrimaryKey());
			// Key, code, FAMILIA text and DESCRIPCION, in the order each row is filled.
			columns.add(FamilyTable.getInstance().getAuxiliaryField());
			columns.add(FamilyTable.getInstance().getField(2));
			columns.add(FamilyTable.getInstance().getField(0));

			// Cargar las familias
			ResultSet resultset = database.query("SELECT COUNT(*) FROM tbfct_familias");
			// Nothing is imported when the count gives no row.
			if(resultset.next()) {
				int nvalues = resultset.getInt(1);
				resultset.close();
				progress.advance(nvalues);
				database.lock2.release();
				// Bucle lectura de familias
				int page = 0, page_size = 1000;
				// oid is the last OID_FAMILIA read. code is the next generated family code, from
				// 9901, used for a FAMILIA that does not parse.
				long oid = 0, code = 9901;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();

					// Ejecuta la consulta para leer la tanda de familias
					ResultSet result = database.query(
						"SELECT OID_FAMILIA, FAMILIA, DESCRIPCION FROM tbfct_familias WHERE OID_FAMILIA > " + oid +
						" ORDER BY OID_FAMILIA ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						// Keeping the source OID as key lets articles store OID_FAMILIA unchanged.
						oid = result.getLong(1);
						Vector row = new Vector();
						row.add(new LongValue(oid));
						try {
							// A numeric FAMILIA is padded to at least two digits: "7" gives "07",
							// while "123" stays "123". A non-numeric or null one takes "9901",
							// "9902" and so on.
							row.add(new NumericValue(String.format("%02d", Long.parseLong(result.getString(2)))));
						} catch(Exception e) {
							row.add(new NumericValue(String.valueOf(code++)));
						}
						// The original FAMILIA text is also stored in the third field, so the
						// source text survives when the code was generated.
						row.add(new TextValue(result.getString(2)));
						row.add(new TextValue(result.getString(3)));

						// Agrega el nuevo registro al vector
						values.add(row);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					DatabaseSession.getInstance().queryAll(
						FamilyTable.getInstance(), columns, values, false
					);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes five fixed article tag types, then copies tbfct_articulos page by page into the
	 * article table, a supplier link for each article that has one, and a tag link for every
	 * article, taken from NIVEL. The value for the fifth field comes from taxes, looked up by
	 * OID_IVA_PORCENTAJE. Each of the five target tariffs takes its price and margin from the
	 * source price columns the user mapped to it in priceLevels.
	 */
	private static void loadArticles(
		HashMap taxes, Vector priceLevels
	) {
		try {
			progress.setMessage(Messages.get("articulos"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// Thirty-two article fields. Each row receives its values in this order: OID,
			// ARTICULO, DESCRIPCION, family, the taxes value, UNIDAD, supplier, five price and
			// margin pairs, the fourteen columns from INVENTARIO to UBICACION, and finally the OID
			// as text.
			columns.add(Articles.getInstance().getPrimaryKey());	// Articulo
			columns.add(Articles.getInstance().getField(2));
			columns.add(Articles.getInstance().getField(0));
			columns.add(Articles.getInstance().getField(15));
			columns.add(Articles.getInstance().getField(36));
			columns.add(Articles.getInstance().getField(13));
			columns.add(Articles.getInstance().getField(68));
			columns.add(Articles.getInstance().getField(16));
			columns.add(Articles.getInstance().getField(21));
			columns.add(Articles.getInstance().getField(17));
			columns.add(Articles.getInstance().getField(22));
			columns.add(Articles.getInstance().getField(18));
			columns.add(Articles.getInstance().getField(23));
			columns.add(Articles.getInstance().getField(19));
			columns.add(Articles.getInstance().getField(24));
			columns.add(Articles.getInstance().getField(20));
			columns.add(Articles.getInstance().getField(25));
			columns.add(Articles.getInstance().getField(56));
			columns.add(Articles.getInstance().getField(49));
			columns.add(Articles.getInstance().getField(29));
			columns.add(Articles.getInstance().getField(3));
			columns.add(Articles.getInstance().getField(6));
			columns.add(Articles.getInstance().getField(1));
			columns.add(Articles.getInstance().getField(33));
			columns.add(Articles.getInstance().getField(102));
			columns.add(Articles.getInstance().getField(14));
			columns.add(Articles.getInstance().getField(44));
			columns.add(Articles.getInstance().getField(30));
			columns.add(Articles.getInstance().getField(52));
			columns.add(Articles.getInstance().getField(46));
			columns.add(Articles.getInstance().getField(76));
			columns.add(Articles.getInstance().getField(7));

			// Supplier links: article key and OID_PROVEEDOR.
			Vector columns2 = new Vector();
			columns2.add(ArticleSupplierTable.getInstance().getField(0));
			columns2.add(ArticleSupplierTable.getInstance().getField(1));

			// Tag links: article OID and tag number NIVEL + 1.
			Vector columns3 = new Vector();
			columns3.add(ArticulosEtiquetas.getInstance().getField(0));
			columns3.add(ArticulosEtiquetas.getInstance().getField(1));

			// Tag types: key, code and name of the five fixed rows below.
			Vector columns4 = new Vector();
			columns4.add(ArticleTagEntity.getInstance().getPrimaryKey());
			columns4.add(ArticleTagEntity.getInstance().getAuxiliaryField());
			columns4.add(ArticleTagEntity.getInstance().getField(0));

			// Five fixed tag types, with keys and codes 1 to 5, written once before the articles.
			// Each article's tag link points to one of them through NIVEL + 1.
			Vector rows = new Vector();
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(1));
			((Vector) rows.lastElement()).add(new NumericValue(1));
			((Vector) rows.lastElement()).add(new TextValue("Ingredientes/Envases"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(2));
			((Vector) rows.lastElement()).add(new NumericValue(2));
			((Vector) rows.lastElement()).add(new TextValue("Materia prima"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(3));
			((Vector) rows.lastElement()).add(new NumericValue(3));
			((Vector) rows.lastElement()).add(new TextValue("Procesado"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(4));
			((Vector) rows.lastElement()).add(new NumericValue(4));
			((Vector) rows.lastElement()).add(new TextValue("Envasado"));
			rows.add(new Vector());
			((Vector) rows.lastElement()).add(new LongValue(5));
			((Vector) rows.lastElement()).add(new NumericValue(5));
			((Vector) rows.lastElement()).add(new TextValue("Envasado Etiquetado"));
			// The tag types are written before any article, so every tag link written later has
			// its target.
			DatabaseSession.getInstance().queryAll(
				ArticleTagEntity.getInstance(), columns4, rows, false
			);


			// Cargar las tablas de articulos
			ResultSet result00 = database.query("SELECT COUNT(*) FROM tbfct_articulos");
			// Nothing more is imported when the count gives no row.
			if(result00.next()) {
				int nvalues = result00.getInt(1);
				result00.close();
				progress.advance(nvalues);
				database.lock2.release();
				// Bucle lectura de articulos
				int page = 0, page_size = 1000;
				long oid = 0;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();
					Vector values2 = new Vector();
					Vector values3 = new Vector();

					// Ejecuta la consulta para leer la tanda de articulos
					StringBuilder sql = new StringBuilder(
						"SELECT OID_ARTICULO, ARTICULO, DESCRIPCION, OID_FAMILIA, OID_IVA_PORCENTAJE, UNIDAD, OID_PROVEEDOR, ");
					// Price and margin columns are selected in pairs, so PRECIOn sits at column 6
					// + 2n and MARGENn at 7 + 2n: PRECIO1 at 8, MARGEN1 at 9, PRECIO9 at 24 and
					// MARGEN9 at 25. Everything after them starts at column 26.
					for(int i=0; i<9; i++) {
						sql.append("PRECIO").append(i+1).append(", MARGEN").append(i+1).append(", ");
					}
					// NIVEL, column 40, is selected last and is read only for the tag link.
					sql.append("INVENTARIO, MINIMO, COSTO_MEDIO, CODIGO_BARRAS, DESCRIPCION_AMPLIADA, REFERENCIA, EN_USO, VOLUMEN, PESO, WEB_DISPONIBLE, FECHA_CREACION, DESCRIPCION2, LOTES, UBICACION, NIVEL ");
					ResultSet result = database.query(sql + "FROM tbfct_articulos WHERE OID_ARTICULO > " + oid + " ORDER BY OID_ARTICULO ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						// oid is also the lower bound of the next page.
						oid = result.getLong(1);
						Vector row = new Vector();
						Vector row2 = new Vector();
						row.add(new LongValue(oid));
						// The supplier link starts with the same article key object, and the
						// supplier value is added after it.
						row2.add(row.lastElement());
						row.add(new TextValue(result.getString(2)));
						row.add(new TextValue(result.getString(3)));
						// OID_FAMILIA is stored as read, matching the source OIDs that
						// loadFamilies keeps as keys.
						long family = result.getLong(4);
						row.add(new LongValue(family));
						// A tax id missing from the map is parsed from "0"; the text found is read
						// with two decimals.
						row.add(FixedPointMath.parseCents((String) taxes.getOrDefault(result.getLong(5), "0"), 2));
						// UNIDAD is parsed with six decimals, like the prices and stock values
						// below.
						row.add(FixedPointMath.parseMicros(result.getString(6), 6));
						// OID_PROVEEDOR is stored as read; syncSuppliers keyed supplier rows by
						// the same source OID.
						row.add(new LongValue(result.getLong(7)));
						row2.add(row.lastElement());
						// Para cada una de las 5 tarifas toma el primer precio no nulo
						// de los niveles de precio que le corresponden
						for(int i=0; i<5; i++) {
							DecimalValue price = new DecimalValue(0, 0);
							CurrencyValue margin = new CurrencyValue(0, 0);
							// Trace with levels [1,2,3,4,5,1,0,0,0] for tariff 1: PRECIO1 is taken
							// first. If it is 0 the scan goes on and PRECIO6 replaces it, and any
							// non-zero price stops the scan. A tariff that no column maps to keeps
							// price and margin 0. When every mapped price is 0, the last mapped
							// column's zero price and its margin are kept.
							for(int j=0; j<9; j++) {
								long index = ((LongValue) priceLevels.get(j)).getValue();
								if(index == i+1) {
									price = FixedPointMath.parseMicros(result.getString(8+j*2), 6);
									margin = FixedPointMath.parseCents(result.getString(9+j*2), 2);
									if(price.getAmount() != 0) {
										break;
									}
								}
							}
							row.add(price);
							row.add(margin);
						}
						// INVENTARIO is stored negated: "S" gives false and anything else gives
						// true. EN_USO below is handled the same way, while WEB_DISPONIBLE and
						// LOTES are stored as read.
						row.add(new BooleanValue(!result.getString(26).equals("S")));
						// MINIMO and COSTO_MEDIO are parsed with six decimals.
						row.add(FixedPointMath.parseMicros(result.getString(27), 6));
						row.add(FixedPointMath.parseMicros(result.getString(28), 6));
						row.add(new TextValue(result.getString(29)));
						row.add(new TextValue(result.getString(30)));
						row.add(new TextValue(result.getString(31)));
						row.add(new BooleanValue(!result.getString(32).equals("S")));
						row.add(FixedPointMath.parseMicros(result.getString(33), 6));
						row.add(FixedPointMath.parseMicros(result.getString(34), 6));
						row.add(new BooleanValue(result.getString(35).equals("S")));
						// Only the first ten characters of FECHA_CREACION are passed on; a null
						// date yields CalendarDate(false).
						String date = result.getString(36);
						if(date != null)
							row.add(new CalendarDate(date.substring(0, 10)));
						else row.add(new CalendarDate(false));
						row.add(new TextValue(result.getString(37)));
						row.add(new BooleanValue(result.getString(38).equals("S")));
						row.add(new TextValue(result.getString(39)));
						// The last field gets the source OID as text.
						row.add(new TextValue(String.valueOf(oid)));

						// Every article gets a tag link: NIVEL 0, which is also what a NULL reads
						// as, gives tag 1, and NIVEL 4 gives tag 5.
						values3.add(new Vector());
						((Vector) values3.lastElement()).add(new LongValue(oid));
						((Vector) values3.lastElement()).add(new LongValue(result.getLong(40)+1));

						// Agrega el nuevo registro al vector
						values.add(row);
						// The supplier link is kept only when its supplier value does not report
						// empty.
						if(!((Value) row2.lastElement()).isEmpty())
							values2.add(row2);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					DatabaseSession.getInstance().queryAll(
						Articles.getInstance(), columns, values, false
					);
					// Articles are written before their supplier and tag links, and the supplier
					// write is skipped for a page without links.
					if(!values2.isEmpty()) {
						DatabaseSession.getInstance().queryAll(
							ArticleSupplierTable.getInstance(), columns2, values2, false
						);
					}
					// Every article has a tag link, so this batch has one row per article read in
					// the page.
					DatabaseSession.getInstance().queryAll(
						ArticulosEtiquetas.getInstance(), columns3, values3, false
					);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the component rows of tbfct_escandallo_materia into the composition table: the
	 * OID_MATERIA key, the article of the parent tbfct_escandallo found through the join, the
	 * component article and CONSUMO.
	 */
	static void loadCompositions() {
		try {
			progress.setMessage(Messages.get("composiciones"));

			// Prepara vectores para almacenar los datos
			Vector columns = new Vector();
			// -- Columnas en la tabla de composiciones
			columns.add(Composition.getInstance().getPrimaryKey());	// Componente
			// Key, parent article, component article and CONSUMO, in row order.
			columns.add(Composition.getInstance().getField(0));
			columns.add(Composition.getInstance().getField(1));
			columns.add(Composition.getInstance().getField(3));

			// Cargar las composiciones
			ResultSet resultset = database.query("SELECT COUNT(*) FROM tbfct_escandallo_materia");
			// Nothing is imported when the count gives no row.
			if(resultset.next()) {
				int nvalues = resultset.getInt(1);
				resultset.close();
				progress.advance(nvalues);
				database.lock2.release();
				// Bucle lectura de composiciones
				int page = 0, page_size = 1000;
				long oid = 0;
				while(page<nvalues) {
					// Inicializa cada una de las paginas de resultados
					Vector values = new Vector();

					// Ejecuta la consulta para leer la tanda de composiciones
					ResultSet result = database.query(
						"SELECT p.OID_MATERIA, e.OID_ARTICULO, p.OID_ARTICULO, p.CONSUMO FROM tbfct_escandallo_materia AS p LEFT JOIN tbfct_escandallo AS e ON p.OID_ESCANDALLO = e.OID_ESCANDALLO WHERE p.OID_MATERIA > " + oid +
						" ORDER BY p.OID_MATERIA ASC LIMIT 0, " + page_size
					);
					while(result.next()) {
						// Pages use the component table's OID_MATERIA, which is also the stored
						// key.
						oid = result.getLong(1);
						Vector row = new Vector();
						row.add(new LongValue(oid));
						// e.OID_ARTICULO comes from the LEFT JOIN, so a component whose
						// OID_ESCANDALLO has no header row reads 0.
						row.add(new LongValue(result.getLong(2)));
						row.add(new LongValue(result.getLong(3)));
						// CONSUMO is parsed with six decimals.
						row.add(FixedPointMath.parseMicros(result.getString(4), 6));

						// Agrega el nuevo registro al vector
						values.add(row);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					page += page_size;

					// Inserta el bloque obtenido en base de datos
					DatabaseSession.getInstance().queryAll(
						Composition.getInstance(), columns, values, false
					);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Copies tbfct_almacenes into warehouses, with the source OID as key, ALMACEN (or a generated
     * number) as number, and NOMBRE as name.
     */
    static void importWarehouses() {
        try {
            progress.setMessage(Messages.get("almacenes"));
            Vector v = new Vector();
            v.add(Warehouse.getWarehouse().getKeyField());
            v.add(Warehouse.getWarehouse().getNameField());
            v.add(Warehouse.getWarehouse().getField(0));
            // Nothing is imported when the count gives no row.
            ResultSet res = database.query("SELECT COUNT(*) FROM tbfct_almacenes");
            if(res.next()) {
                int rowNum = res.getInt(1);
                res.close();
                progress.advance(rowNum);
                database.lock2.release();
                // warehouse codes that are not numeric get consecutive numbers starting at 100000
                long nextId = 0, def = 100000, wh;
                String name;
                // The for loop counts pages while nextId doubles as the last OID read.
                for(int i = 0; i < rowNum; i += 1000) {
                    Vector values = new Vector();
                    res = database.query("SELECT OID_ALMACEN, ALMACEN, NOMBRE FROM tbfct_almacenes WHERE OID_ALMACEN > " + nextId + " ORDER BY OID_ALMACEN ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        Vector newV = new Vector();
                        newV.add(new LongValue(nextId));
                        try {
                            // A non-numeric or null ALMACEN takes the next number from 100000; "A"
                            // and then "B" give 100000 and 100001.
                            wh = Long.parseLong(res.getString(2));
                        } catch (Exception ex) {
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
                    // Each page is written after its result is released.
                    DatabaseSession.getInstance().queryAll(Warehouse.getWarehouse(), v, values, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies tbfct_empresas into the company table and returns a map from each company's NIF text
     * to its key, the source OID. importAccountingCompanies uses this map to reuse companies found
     * in both sources.
     */
    static HashMap importCompanies() {
        HashMap h = new HashMap();
        try {
            progress.setMessage(Messages.get("empresas"));
            Vector v = new Vector();
            // Key and fields in the order each row is filled: OID, RAZON, short name, two address
            // parts, province, postal code, POBLACION, NIF, two phone values and the two web
            // columns.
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
                        // An empty or null ROTULO is replaced by RAZON.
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
                        // A 120-character address gives its first 50 characters in the first field
                        // and the remaining 70 in the second, which is not cut to 50. An address
                        // of 50 characters or fewer goes whole into the first field, and the
                        // second is left empty.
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
                            // "28001" gives 28; a null, short or non-numeric postal code keeps 0.
                            province = new LongValue(Long.parseLong(tmp.substring(0, 2)));
                        } catch (Exception ex) {
                        }
                        newV.add(province);
                        newV.add(new TextValue(tmp));
                        tmp = res.getString(6);
                        newV.add(new TextValue(tmp));
                        tmp = res.getString(7);
                        newV.add(new TextValue(tmp));
                        // The NIF text is the key, so two companies with the same NIF leave only
                        // the later one in the map.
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
        // Returned even after an exception, holding the companies read up to that point.
        return h;
    }

    /**
     * Maps every company of tbcnt_empresa to a company key. A company whose CIF is already a key
     * of cifsCompanies takes that key; any other is inserted as a new company and takes the key
     * the insert returns. The returned map goes from the accounting OID_EMPRESA to that key, and
     * its keys decide which fiscal years importFiscalYears imports.
     */
    static HashMap importAccountingCompanies(HashMap cifsCompanies) {
        HashMap h = new HashMap();
        try {
            progress.setMessage(Messages.get("empresas"));
            // No key field here: new companies get their key from firstRecord, called with true,
            // one row at a time instead of in batches.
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
                // The loop only pages through the source; rows are inserted one by one inside it.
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
                            // No row is inserted, and nothing else of this source row is read.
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
                            // The address is split at 50 characters as in importCompanies.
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
                                // Province number from the first two postal code characters, or 0.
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
                            // The key returned by the single-row insert is stored under the
                            // accounting OID.
                            LongValue oid = DatabaseSession.getInstance().firstRecord(CompanyEntity.getInstance(), v, newV, true);
                            h.put(nextId, oid);
                        }
                        // Progress advances for both reused and new companies.
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    accountingDatabase.lock2.release();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returned even after an exception, with the companies mapped so far.
        return h;
    }

    /**
     * Builds lots and the opening inventory count from tbfct_almext (stock per article and
     * warehouse) and tbfct_lotes (stock per article, warehouse and lot). A lot is created once per
     * article and lot text, with keys and codes counted from 1, and recorded in subScripts under
     * "article-lot". Every non-zero lot quantity, and every non-zero remainder of the warehouse
     * stock, becomes a line of inventory count 1. The method returns the next free lot key and
     * code, which importManufacturingLines continues from; it returns (1, 1) on failure or when
     * the lots count gives no row.
     */
    static CalculationResult importLots(HashMap subScripts) {
        try {
            progress.setMessage(Messages.get("lotes"));
            // stock per article and warehouse, keyed "article-warehouse"
            HashMap origemLotes = new HashMap();
            // Warehouse stock is read first, so the lot quantities can be subtracted from it
            // later.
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
                        // The key for article 5 in warehouse 2 is "5-2"; a later row for the same
                        // pair replaces the earlier quantity.
                        origemLotes.put(res.getLong(2) + "-" + res.getString(3), FixedPointMath.parseNumber(res.getString(4), 6));
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                }
            }
            // Seven lot fields: key, code, article, lot text, expiration, manufacturing date and
            // OBS. The quantity kept at the end of each lot vector is removed before writing.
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
                // lastId and idLine are the next lot key and lot code, both starting at 1; nextId
                // is the last OID_LOTE read.
                long lastId = 1, nextId = 0, idLine = 1;
                String key;
                DecimalValue qtF;
                CalendarDate expiration, fecFabricacion;
                // quantities per article, warehouse and lot, keyed "article-warehouse-lot"
                HashMap h = new HashMap();
                // one lot row per article and lot, keyed "article-lot"
                HashMap lots = new HashMap();
                // Pages of tbfct_lotes, each starting after the last OID_LOTE read.
                for(int i = 0; i < rowNum; i += 1000) {
                    res = database.query("SELECT OID_LOTE, OID_ARTICULO, OID_ALMACEN, LOTE, FECHA_CADUCIDAD, FECHA_FABRICACION, OBS, CANTIDAD FROM tbfct_lotes WHERE OID_LOTE > "
                            + nextId + " ORDER BY OID_LOTE ASC LIMIT 0, 1000");
                    while(res.next()) {
                        nextId = res.getLong(1);
                        // Both dates are built for every row, since they may replace those of a
                        // lot already seen.
                        expiration = new CalendarDate(res.getString(5));
                        fecFabricacion = new CalendarDate(res.getString(6));
                        qtF = FixedPointMath.parseNumber(res.getString(8), 6);
                        // The key joins the article and the lot text, so the same lot held in
                        // several warehouses yields one lot row.
                        key = res.getLong(2) + "-" + res.getString(4);
                        // The quantity key also carries the warehouse, for example "5-2-L1"; a
                        // later row with the same three parts replaces the quantity.
                        h.put(res.getString(2) + "-" + res.getString(3) + "-" + res.getString(4), qtF);
                        if(lots.containsKey(key)) {
                            // the dates are taken from the warehouse holding the largest quantity,
                            // on a tie from the latest expiration
                            Vector lotV = (Vector)lots.get(key);
                            // Suppose L1 holds 4 in warehouse 2 and 7 in warehouse 3: the lot
                            // takes the dates of warehouse 3. With 4 in both, the later expiration
                            // wins.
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
                            // A new lot: key and code from the running counters, then article, lot
                            // text, both dates, OBS and the quantity, which stays last only for
                            // the comparison above.
                            newV.add(new LongValue(lastId++));
                            newV.add(new NumericValue(idLine++));
                            newV.add(new LongValue(res.getLong(2)));
                            newV.add(new TextValue(res.getString(4)));
                            newV.add(new CalendarDate(res.getString(5)));
                            newV.add(new CalendarDate(res.getString(6)));
                            newV.add(new TextValue(res.getString(7)));
                            newV.add(qtF);
                            lots.put(key, newV);
                            // The caller's map gets the lot key under "article-lot", the form that
                            // the document line loaders build from OID_ARTICULO and LOTE.
                            subScripts.put(key, (LongValue)newV.get(0));
                        }
                        CatalogLoader.progress.resetSubProgress();
                    }
                    res.close();
                    database.lock2.release();
                }
                // Lots are written from the map in batches of 1000. HashMap order means the lot
                // keys need not be written in increasing order.
                Vector values = new Vector();
                for(Map.Entry entry : (Set<Map.Entry>)lots.entrySet()) {
                    values.add((Vector)entry.getValue());
                    // the trailing quantity is not a column of the lot table
                    ((Vector)values.lastElement()).removeElementAt(((Vector)values.lastElement()).size() - 1);
                    // A full batch is written and the vector cleared before more lots are added.
                    if(values.size() == 1000) {
                        DatabaseSession.getInstance().queryAll(Lot.getInstance(), v, values, false);
                        values.clear();
                    }
                }
                if(!values.isEmpty()) {
                    DatabaseSession.getInstance().queryAll(Lot.getInstance(), v, values, false);
                    // values is emptied after the last lot batch, because the same vector then
                    // collects the inventory lines.
                    values.clear();
                }
                // The lot vectors are no longer needed once written; subScripts keeps their keys.
                lots.clear();
                // Inventory line fields: count key, article, lot, warehouse and quantity.
                Vector lineFields = new Vector();
                lineFields.add(InventoryCountLines.getInstance().getField(0));
                lineFields.add(InventoryCountLines.getInstance().getField(1));
                lineFields.add(InventoryCountLines.getInstance().getField(2));
                lineFields.add(InventoryCountLines.getInstance().getField(4));
                lineFields.add(InventoryCountLines.getInstance().getField(5));
                for(Map.Entry entry : (Set<Map.Entry>)h.entrySet()) {
                    // Only quantities for which isNotEmpty is true become lines.
                    if(((DecimalValue)entry.getValue()).isNotEmpty()) {
                        // The limit of 3 keeps a lot text that contains "-" whole in the third
                        // part: "5-2-A-7" splits into 5, 2 and "A-7".
                        String[] tmp = ((String)entry.getKey()).split("-", 3);
                        values.add(new Vector());
                        ((Vector)values.lastElement()).add(new LongValue(1));
                        ((Vector)values.lastElement()).add(new LongValue(Long.parseLong(tmp[0])));
                        ((Vector)values.lastElement()).add((Value)subScripts.get(tmp[0] + "-" + tmp[2]));
                        ((Vector)values.lastElement()).add(new LongValue(Long.parseLong(tmp[1])));
                        ((Vector)values.lastElement()).add((Value)entry.getValue());
                        // what is counted in lots is taken off the warehouse stock
                        DecimalValue qtTmp2 = (DecimalValue)origemLotes.get(tmp[0] + "-" + tmp[1]);
                        // The subtraction changes the value held in origemLotes, so the loop below
                        // sees only stock not already counted in lots. For example, a stock of 10
                        // with lots of 4 and 3 leaves 3. A lot quantity with no matching warehouse
                        // stock is counted as it is.
                        if(qtTmp2 != null) {
                            qtTmp2.subtract((DecimalValue)entry.getValue());
                        }
                        if(values.size() == 1000) {
                            DatabaseSession.getInstance().queryAll(InventoryCountLines.getInstance(), lineFields, values, false);
                            values.clear();
                        }
                    }
                }
                // Leftover warehouse stock is counted with lot 0, and a remainder of zero writes
                // no line.
                for(Map.Entry entry : (Set<Map.Entry>)origemLotes.entrySet()) {
                    if(((DecimalValue)entry.getValue()).isNotEmpty()) {
                        // Both parts of this key are numbers, so a plain split is enough.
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
                // The last, partly filled batch of lines.
                if(!values.isEmpty()) {
                    DatabaseSession.getInstance().queryAll(InventoryCountLines.getInstance(), lineFields, values, false);
                }
                // The count header has key 1, the key every line above was given, number 1, the
                // 'importacionInicial' text, the date of CalendarDate(true) moved back one day,
                // and true.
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
                newV.add(new CalendarDate(true).addDays(-1));
                newV.add(new BooleanValue(true));
                // firstRecord is called with false, since the header key 1 is given.
                DatabaseSession.getInstance().firstRecord(InventoryCountTable.getInstance(), countFields, newV, false);
                // Next free lot key and code, both counted past the lots created here.
                return new CalculationResult(lastId, idLine);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also the result when the lots count gives no row.
        return new CalculationResult(1L, 1L);
    }

    /**
     * Copies tbfct_articulos_idiomas into the article translation table as (article OID, language,
     * DESCRIPCION). Only rows whose OID_IDIOMA is mapped to a value above 0 are kept; the map is
     * the one startImport built from the user's choices.
     */
    private static void importTranslations(HashMap articles) {
        try {
            // The translation table is the one Articles exposes, so the rows go to article
            // translations.
            TranslationTable transT = Articles.getInstance().getTranslationTable();
            progress.setMessage(Messages.get("traducciones"));
            Vector v = new Vector();
            v.add(transT.getField(0));
            v.add(transT.getField(1));
            // The third field is the translation field whose label equals the label of the
            // article's field 0.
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
                        // getLong gives 0 for a NULL OID_IDIOMA. A row is skipped when the map has
                        // no value for the id, or when that value is 0 or less.
                        Long l = res.getLong(3);
                        LongValue ora = (LongValue)articles.get(l);
                        if(ora != null && ora.longValue() > 0) {
                            Vector newV = new Vector();
                            // Each row holds the article OID, the mapped language and DESCRIPCION.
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
                    DatabaseSession.getInstance().queryAll(transT, v, eVals, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies tbfct_contadores into series, each joined to its tbfct_ejercicios row for the company
     * and the year's DENOMINACION. The series text is SERIE and that DENOMINACION joined by "/",
     * and the returned map holds the same pair joined by "-" with the counter OID as value.
     */
    static HashMap loadCounters() {
        HashMap counterMap = new HashMap();

	try {
	   progress.setMessage(Messages.get("series"));

	   // Series key, company, series text, DESCRIPCION and the CONTABILIZABLE flag.
	   Vector columns = new Vector();
	   columns.add(Series.getInstance().getIdColumn());
           columns.add(Series.getInstance().getColumn(0));
           columns.add(Series.getInstance().getColumn(1));
           columns.add(Series.getInstance().getColumn(4));
           columns.add(Series.getInstance().getColumn(17));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_contadores");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   // The LEFT JOIN brings in the year's company and DENOMINACION; a counter
                   // without a matching year gets company 0.
                   ResultSet pagedSet = database.query("SELECT C.OID_CONTADOR, E.OID_EMPRESA, C.SERIE, E.DENOMINACION, C.DESCRIPCION, C.CONTABILIZABLE FROM tbfct_contadores AS C LEFT JOIN tbfct_ejercicios AS E ON C.OID_EJERCICIO = E.OID_EJERCICIO WHERE C.OID_CONTADOR > " + String.valueOf(last_) + " ORDER BY C.OID_CONTADOR ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new LongValue(pagedSet.getLong(2)));
                       // SERIE "A" with DENOMINACION "2021" gives "A/2021", and the returned map
                       // uses "A-2021".
                       line.add(new TextValue(pagedSet.getString(3) + "/" + pagedSet.getString(4)));
                       line.add(new TextValue(pagedSet.getString(5)));
                       // CONTABILIZABLE "S" gives true; anything else gives false.
                       line.add(new BooleanValue(pagedSet.getString(6).equals("S")));

                       data.add(line);
                       // A SERIE and DENOMINACION pair seen twice keeps only the later counter
                       // OID.
                       counterMap.put(pagedSet.getString(3) + "-" + pagedSet.getString(4), new LongValue(last_));

                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(Series.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        } return counterMap;
    }

    /**
     * Copies tbfct_cajas into the cash register table, with the source OID as key and DENOMINACION
     * as its only other field.
     */
    static void loadCashRegisters() {
	try {
	   progress.setMessage(Messages.get("cajas"));

	   Vector columns = new Vector();
	   columns.add(CajaTable.getInstance().getIdColumn());
           columns.add(CajaTable.getInstance().getColumn(0));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_cajas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_CAJA, DENOMINACION FROM tbfct_cajas WHERE OID_CAJA > " + String.valueOf(last_) + " ORDER BY OID_CAJA ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new TextValue(pagedSet.getString(2)));

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(CajaTable.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Copies tbfct_clientes_tarifas into person special prices as customer, article, PRECIO_NETO
     * with six decimals and DTO with two.
     */
    static void loadSpecialPrices() {
	try {
	   progress.setMessage(Messages.get("preciosEspeciales"));

	   Vector columns = new Vector();
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(0));
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(1));
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(2));
           columns.add(PersonSpecialPriceTable.getInstance().getColumn(3));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_clientes_tarifas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   // OID_CLIENTE_TARIFA pages the rows but is not written.
                   ResultSet pagedSet = database.query("SELECT OID_CLIENTE_TARIFA, OID_CLIENTE, OID_ARTICULO, PRECIO_NETO, DTO FROM tbfct_clientes_tarifas WHERE OID_CLIENTE_TARIFA > " + String.valueOf(last_) + " ORDER BY OID_CLIENTE_TARIFA ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       // Customer and article OIDs are stored as read, matching the source OIDs
                       // kept as keys by syncClients and loadArticles.
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(4), 6));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(5), 2));

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(PersonSpecialPriceTable.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Copies tbfct_presup_clientes into budget headers, keeping the source OID, and adds to
     * orderIds each budget whose customer has tax type 6 in salesAgents. A customer missing from
     * the map counts as type 1. loadBudgetLines reads the set to zero the IVA value of those
     * budgets' lines.
     */
    private static void loadBudgets(HashMap salesAgents, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.get("presupuestos"));

	   Vector columns = new Vector();
           // The nine values of each header follow the SELECT order, from OID_PRESUPUESTO to
           // OID_AGENCIA.
           columns.add(BudgetDocument.getStandardInstance().getIdColumn());
           columns.add(BudgetDocument.getStandardInstance().getNumberColumn());
           columns.add(BudgetDocument.getStandardInstance().getColumn(0));
           columns.add(BudgetDocument.getStandardInstance().getColumn(1));
           columns.add(BudgetDocument.getStandardInstance().getColumn(3));
           columns.add(BudgetDocument.getStandardInstance().getColumn(4));
           columns.add(BudgetDocument.getStandardInstance().getColumn(7));
           columns.add(BudgetDocument.getStandardInstance().getColumn(6));
           columns.add(BudgetDocument.getStandardInstance().getColumn(22));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_presup_clientes");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_PRESUPUESTO, PRESUPUESTO, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA FROM tbfct_presup_clientes WHERE OID_PRESUPUESTO > " + String.valueOf(last_) + " ORDER BY OID_PRESUPUESTO ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new NumericValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(new CalendarDate(pagedSet.getString(4)));
                       line.add(new LongValue(pagedSet.getLong(5)));
                       line.add(new LongValue(pagedSet.getLong(6)));
                       line.add(new LongValue(pagedSet.getLong(7)));
                       line.add(new LongValue(pagedSet.getLong(8)));
                       line.add(new LongValue(pagedSet.getLong(9)));

                       // A budget for a customer stored with type 6 (neither RE nor IVA marked
                       // "S") is added; a budget for a customer of type 2 or 1 is not.
                       if (((LongValue) salesAgents.getOrDefault(pagedSet.getLong(5), new LongValue(1L))).getLongValue() == 6L)
                          orderIds.add(last_);

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(BudgetDocument.getStandardInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Copies tbfct_presupcli_lineas into budget lines, joined to tbfct_articulos for the article's
     * own description. The IVA value is zero for budgets in orderIds, the description is rebuilt
     * from the line and article texts, and the lot is looked up in stockLots by article and LOTE
     * text.
     */
    private static void loadBudgetLines(HashMap stockLots, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.format("lineasDe1", new String[]{Messages.get("presupuestos")}));

	   // Ten line fields. Each line holds document, article, CANTIDAD, PRECIO, IVA, the rebuilt
	   // description, DTO, DTO2, the constant true and the lot.
	   Vector columns = new Vector();
           columns.add(PresupuestosLineasView.getInstance().getColumn(0));
           columns.add(PresupuestosLineasView.getInstance().getColumn(1));
           columns.add(PresupuestosLineasView.getInstance().getColumn(2));
           columns.add(PresupuestosLineasView.getInstance().getColumn(3));
           columns.add(PresupuestosLineasView.getInstance().getColumn(6));
           columns.add(PresupuestosLineasView.getInstance().getColumn(10));
           columns.add(PresupuestosLineasView.getInstance().getColumn(4));
           columns.add(PresupuestosLineasView.getInstance().getColumn(5));
           columns.add(PresupuestosLineasView.getInstance().getColumn(20));
           columns.add(PresupuestosLineasView.getInstance().getColumn(9));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_presupcli_lineas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   // The LEFT JOIN adds the article's own DESCRIPCION as column 8; a line without
                   // a matching article reads null there.
                   ResultSet pagedSet = database.query("SELECT P.OID_PRESUPLINEA, P.OID_PRESUPUESTO, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_presupcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_PRESUPLINEA > " + String.valueOf(last_) + " ORDER BY P.OID_PRESUPLINEA ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       // CANTIDAD and PRECIO use six decimals; IVA, DTO and DTO2 use two.
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(4), 6));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(5), 6));

                       // Lines of budgets recorded in orderIds get CurrencyValue(0, 0) in place of
                       // the parsed IVA.
                       if (orderIds.contains(pagedSet.getLong(2)))
                          line.add(new CurrencyValue(0L, 0));
                       else
                          line.add(FixedPointMath.parseCents(pagedSet.getString(6), 2));

                       String originalA_ = pagedSet.getString(7);
                       String originalB_ = pagedSet.getString(8);

                       String extraA_ = pagedSet.getString(9);
                       String extraB_ = pagedSet.getString(10);

                       if (originalA_ == null) originalA_ = "";
                       if (originalB_ == null) originalB_ = "";

                       // The article's description is removed from the line's, then
                       // DESCRIPCION_AMPLIADA and DESCRIPCION2 follow on new lines. Line "ABC
                       // blue" with article "ABC" gives " blue", trimmed to "blue". An empty or
                       // null article description leaves the line text unchanged, because
                       // replacing an empty string with an empty one changes nothing.
                       String mergedText_ = originalA_.replace(originalB_, "");
                       if (extraA_ != null) mergedText_ = mergedText_ + "\n" + extraA_;
                       if (extraB_ != null) mergedText_ = mergedText_ + "\n" + extraB_;

                       line.add(new TextValue(mergedText_.trim()));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(11), 2));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(12), 2));

                       // Constant true for the ninth field of every line.
                       line.add(new BooleanValue(true));

		       String lotText_ = pagedSet.getString(13);
		       if (lotText_ != null) {
        	          // The key for article 5 and LOTE "L1" is "5-L1". A lot text with no lot from
        	          // importLots gives 0, as does a NULL LOTE.
        	          Value matchedLot_ = (Value) stockLots.getOrDefault(pagedSet.getString(3) + "-" + lotText_, new LongValue(0L));
                          line.add(matchedLot_);
                       } else {
                          line.add(new LongValue(0L));
                       }

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   // Each page is written after its result set is released.
                   DatabaseSession.getInstance().queryAll(PresupuestosLineasView.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Same as loadBudgets, for tbfct_pedidos_clientes: order headers keep the source OID, and
     * orders of type-6 customers go into orderIds for loadOrderLines.
     */
    static void loadOrders(HashMap salesAgents, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.get("pedidos"));

	   Vector columns = new Vector();
           columns.add(OrderDocument.getStandardInstance().getIdColumn());
           columns.add(OrderDocument.getStandardInstance().getNumberColumn());
           columns.add(OrderDocument.getStandardInstance().getColumn(0));
           columns.add(OrderDocument.getStandardInstance().getColumn(1));
           columns.add(OrderDocument.getStandardInstance().getColumn(3));
           columns.add(OrderDocument.getStandardInstance().getColumn(4));
           columns.add(OrderDocument.getStandardInstance().getColumn(7));
           columns.add(OrderDocument.getStandardInstance().getColumn(6));
           columns.add(OrderDocument.getStandardInstance().getColumn(22));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_pedidos_clientes");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();

                   ResultSet pagedSet = database.query("SELECT OID_PEDIDO, PEDIDO, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA FROM tbfct_pedidos_clientes WHERE OID_PEDIDO > " + String.valueOf(last_) + " ORDER BY OID_PEDIDO ASC LIMIT 0, 1000");
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(last_));
                       line.add(new NumericValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(new CalendarDate(pagedSet.getString(4)));
                       line.add(new LongValue(pagedSet.getLong(5)));
                       line.add(new LongValue(pagedSet.getLong(6)));
                       line.add(new LongValue(pagedSet.getLong(7)));
                       line.add(new LongValue(pagedSet.getLong(8)));
                       line.add(new LongValue(pagedSet.getLong(9)));

                       // A customer missing from salesAgents counts as type 1, so its orders are
                       // not added.
                       if (((LongValue) salesAgents.getOrDefault(pagedSet.getLong(5), new LongValue(1L))).getLongValue() == 6L)
                          orderIds.add(last_);

                       data.add(line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   DatabaseSession.getInstance().queryAll(OrderDocument.getStandardInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }

    /**
     * Copies tbfct_pedcli_lineas as loadBudgetLines does, then lets tbfct_pedcli_lineas_lotes
     * replace the lot of any line on the same page that has a row there.
     */
    static void loadOrderLines(HashMap stockLots, HashSet orderIds) {
	try {
	   progress.setMessage(Messages.format("lineasDe1", new String[]{Messages.get("pedidos")}));

	   Vector columns = new Vector();
           columns.add(PedidosLineasView.getInstance().getColumn(0));
           columns.add(PedidosLineasView.getInstance().getColumn(1));
           columns.add(PedidosLineasView.getInstance().getColumn(2));
           columns.add(PedidosLineasView.getInstance().getColumn(3));
           columns.add(PedidosLineasView.getInstance().getColumn(6));
           columns.add(PedidosLineasView.getInstance().getColumn(10));
           columns.add(PedidosLineasView.getInstance().getColumn(4));
           columns.add(PedidosLineasView.getInstance().getColumn(5));
           columns.add(PedidosLineasView.getInstance().getColumn(20));
           columns.add(PedidosLineasView.getInstance().getColumn(9));

	   ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_pedcli_lineas");
	   if (result.next()) {
               int total_ = result.getInt(1);
	       result.close(); progress.advance(total_);
               database.lock2.release();

               int cont_ = 0; long last_ = 0L;

	       while (cont_ < total_) {
                   Vector data = new Vector();
                   // Maps each line's source OID to its row vector, so the second query can change
                   // the lot in place before the page is written.
                   HashMap mappedLines = new HashMap();

                   ResultSet pagedSet = database.query("SELECT P.OID_PEDLINEA, P.OID_PEDIDO, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_pedcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_PEDLINEA > " + String.valueOf(last_) + " ORDER BY P.OID_PEDLINEA ASC LIMIT 0, 1000");

		   // first_ and last_ bound the OIDs of this page as (first_, last_], so the lots query
		   // touches only these lines; an empty page makes the range empty.
		   long first_ = last_;
                   while (pagedSet.next()) {
                       last_ = pagedSet.getLong(1);

                       Vector line = new Vector();
                       line.add(new LongValue(pagedSet.getLong(2)));
                       line.add(new LongValue(pagedSet.getLong(3)));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(4), 6));
                       line.add(FixedPointMath.parseMicros(pagedSet.getString(5), 6));

                       if (orderIds.contains(pagedSet.getLong(2)))
                          line.add(new CurrencyValue(0L, 0));
                       else
                          line.add(FixedPointMath.parseCents(pagedSet.getString(6), 2));

                       String originalA_ = pagedSet.getString(7);
                       String originalB_ = pagedSet.getString(8);

                       String extraA_ = pagedSet.getString(9);
                       String extraB_ = pagedSet.getString(10);

                       if (originalA_ == null) originalA_ = "";
                       if (originalB_ == null) originalB_ = "";

                       String mergedText_ = originalA_.replace(originalB_, "");
                       if (extraA_ != null) mergedText_ = mergedText_ + "\n" + extraA_;
                       if (extraB_ != null) mergedText_ = mergedText_ + "\n" + extraB_;

                       line.add(new TextValue(mergedText_.trim()));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(11), 2));
                       line.add(FixedPointMath.parseCents(pagedSet.getString(12), 2));

                       line.add(new BooleanValue(true));

		       String lotText_ = pagedSet.getString(13);
		       if (lotText_ != null) {
        	          // Same lookup as for budgets: "article-LOTE" in stockLots, or 0.
        	          Value matchedLot_ = (Value) stockLots.getOrDefault(pagedSet.getString(3) + "-" + lotText_, new LongValue(0L));
                          line.add(matchedLot_);
                       } else {
                          line.add(new LongValue(0L));
                       }

                       data.add(line);
                       // The key is the line's source OID, the value the lots query below reads.
                       mappedLines.put(last_, line);
                       progress.resetSubProgress();
                   } pagedSet.close(); database.lock2.release();

                   // Lots kept in the separate lots table replace the lot of the lines of this page
                   pagedSet = database.query("SELECT OID_PEDLINEA, LOTE FROM tbfct_pedcli_lineas_lotes WHERE OID_PEDLINEA > " + String.valueOf(first_) + " AND OID_PEDLINEA <= " + String.valueOf(last_));
                   while (pagedSet.next()) {
                       Vector orderLine_ = (Vector) mappedLines.get(pagedSet.getLong(1));

                       if (orderLine_ != null) {
			  String rawLot_ = pagedSet.getString(2);

			  if (rawLot_ != null) {
                             // The article comes from the line's second value, so the key has the
                             // "article-lot" form of importLots. A lot that is not found, or one
                             // that reports empty, leaves the lot taken from the line's own LOTE.
                             // With several lot rows for one line, the last one read wins.
                             LongValue matchedLot_ = (LongValue) stockLots.get(((Value) orderLine_.get(1)).getValue() + "-" + rawLot_);

			     if (matchedLot_ != null)
        		        if (!matchedLot_.isEmpty()) orderLine_.setElementAt(matchedLot_, orderLine_.size() - 1);
                          }
		       }
		   } pagedSet.close(); database.lock2.release();

                   cont_ = cont_ + 1000;

                   // The page is written only after both queries, so the replaced lots are the
                   // ones stored.
                   DatabaseSession.getInstance().queryAll(PedidosLineasView.getInstance(), columns, data, false);
               }
	    }
        } catch (Exception exc) {
           exc.printStackTrace();
        }
    }
	/**
	 * Copies tbfct_albaranes_clientes into delivery note headers, keeping the source OID, and
	 * records notes of type-6 customers in vatExemptSalesDocuments. For each invoiced note it also
	 * writes a trace row from the note to OID_FACTURA.
	 */
	static void
	loadDeliveryNotes(HashMap customerTypes,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.get("albaranes"));
			Vector fields;
			fields = new Vector();
			// Nine header fields; OID_FACTURA, the eighth column read, is not among them and only
			// feeds the trace rows.
			fields.add(AlbaranView.getAlbaran().idField());
			fields.add(AlbaranView.getAlbaran().numberField());
			fields.add(AlbaranView.getAlbaran().field(0));
			fields.add(AlbaranView.getAlbaran().field(1));
			fields.add(AlbaranView.getAlbaran().field(3));
			fields.add(AlbaranView.getAlbaran().field(4));
			fields.add(AlbaranView.getAlbaran().field(7));
			fields.add(AlbaranView.getAlbaran().field(6));
			fields.add(AlbaranView.getAlbaran().field(22));
			Vector tracingFields;
			// Trace fields: delivery note key and invoice OID.
			tracingFields = new Vector();
			tracingFields.add(DeliveryNoteInvoiceTrace.getInstance().field(0));
			tracingFields.add(DeliveryNoteInvoiceTrace.getInstance().field(1));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_albaranes_clientes");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				// pages through the table by id, 1000 rows at a time
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					Vector traceLinks;
					traceLinks = new Vector();
					ResultSet rs1k;
					// Pages of 1000 notes, each starting after the last OID_ALBARAN read.
					rs1k = database.query("SELECT OID_ALBARAN, ALBARAN, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_FACTURA, OID_PAGO, OID_AGENCIA FROM tbfct_albaranes_clientes WHERE OID_ALBARAN > "+last+" ORDER BY OID_ALBARAN ASC LIMIT 0, 1000");
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(last));
						vct.add(new NumericValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(new CalendarDate(rs1k.getString(4)));
						vct.add(new LongValue(rs1k.getLong(5)));
						vct.add(new LongValue(rs1k.getLong(6)));
						vct.add(new LongValue(rs1k.getLong(7)));
						vct.add(new LongValue(rs1k.getLong(9)));
						vct.add(new LongValue(rs1k.getLong(10)));
						// The customer's type decides through getValue5: 6 marks the note, and a
						// missing customer counts as 1.
						if (((LongValue)customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1))).getValue5()==6)
							vatExemptSalesDocuments.add(last);
						values.add(vct);
						long invoice;
						// An invoiced note, with OID_FACTURA above 0, gets a trace row holding the
						// header's key object and the invoice OID; a NULL reads as 0 and writes
						// none.
						invoice = rs1k.getLong(8);
						if (invoice>0)
						{
							Vector vct2;
							vct2 = new Vector();
							vct2.add((Value)vct.get(0));
							vct2.add(new LongValue(invoice));
							traceLinks.add(vct2);
						}
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					// Headers are written before their trace rows, and the trace write is skipped
					// for a page without invoiced notes.
					DatabaseSession.getInstance().queryAll(AlbaranView.getAlbaran(),fields,values,false);
					if (!traceLinks.isEmpty())
						DatabaseSession.getInstance().queryAll(DeliveryNoteInvoiceTrace.getInstance(),tracingFields,traceLinks,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Copies tbfct_albcli_lineas into delivery note lines as loadOrderLines does: IVA is zero for
	 * notes in vatExemptSalesDocuments, the description is rebuilt, and the lot comes from LOTE,
	 * replaced by a row in tbfct_albcli_lineas_lotes when there is one.
	 */
	static void
	loadDeliveryNoteLines(HashMap lots,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.format("lineasDe1",new String[]{Messages.get("albaranes")}));
			Vector columns;
			columns = new Vector();
			columns.add(DeliveryNoteLines.getInstance().field(0));
			columns.add(DeliveryNoteLines.getInstance().field(1));
			columns.add(DeliveryNoteLines.getInstance().field(2));
			columns.add(DeliveryNoteLines.getInstance().field(3));
			columns.add(DeliveryNoteLines.getInstance().field(6));
			columns.add(DeliveryNoteLines.getInstance().field(10));
			columns.add(DeliveryNoteLines.getInstance().field(4));
			columns.add(DeliveryNoteLines.getInstance().field(5));
			columns.add(DeliveryNoteLines.getInstance().field(20));
			columns.add(DeliveryNoteLines.getInstance().field(9));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_albcli_lineas");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					HashMap values2;
					values2 = new HashMap();
					ResultSet rs1k;
					rs1k = database.query("SELECT P.OID_ALBLINEA, P.OID_ALBARAN, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_albcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_ALBLINEA > "+last+" ORDER BY P.OID_ALBLINEA ASC LIMIT 0, 1000");
					// The LEFT JOIN adds the article's DESCRIPCION as column 8 for the description
					// rebuild.
					long last2;
					// last2 keeps the OID before the page, so the lots query covers exactly
					// (last2, last].
					last2 = last;
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(4),6));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(5),6));
						// Lines of notes in the exempt set get CurrencyValue(0, 0) in place of the
						// parsed IVA.
						if (vatExemptSalesDocuments.contains(rs1k.getLong(2)))
							vct.add(new CurrencyValue(0,0));
						else
							vct.add(FixedPointMath.parseCents(rs1k.getString(6),2));
						String description;
						description = rs1k.getString(7);
						String description2;
						description2 = rs1k.getString(8);
						String description3;
						description3 = rs1k.getString(9);
						String description4;
						description4 = rs1k.getString(10);
						if (description==null)
							description = "";
						if (description2==null)
							description2 = "";
						// The article text is removed from the line text; "ABC blue" minus "ABC"
						// leaves "blue" after the final trim.
						description = description.replace(description2,"");
						if (description3!=null)
							description += "\n"+description3;
						if (description4!=null)
							description += "\n"+description4;
						vct.add(new TextValue(description.trim()));
						vct.add(FixedPointMath.parseCents(rs1k.getString(11),2));
						vct.add(FixedPointMath.parseCents(rs1k.getString(12),2));
						vct.add(new BooleanValue(true));
						String lot;
						// A NULL LOTE stores 0; otherwise the "article-LOTE" key is looked up,
						// with 0 when it is not found.
						lot = rs1k.getString(13);
						if (lot==null)
							vct.add(new LongValue(0));
						else
						{
							Value lotId;
							lotId = (Value)lots.getOrDefault(rs1k.getString(3)+"-"+lot,new LongValue(0));
							vct.add(lotId);
						}
						values.add(vct);
						// Maps the line OID to its vector for the lots query.
						values2.put(last,vct);
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					// Reads only the lot rows of this page's lines.
					rs1k = database.query("SELECT OID_ALBLINEA, LOTE FROM tbfct_albcli_lineas_lotes WHERE OID_ALBLINEA > "+last2+" AND OID_ALBLINEA <= "+last);
					while (rs1k.next())
					{
						Vector vct;
						vct = (Vector)values2.get(rs1k.getLong(1));
						if (vct!=null)
						{
							String lot;
							lot = rs1k.getString(2);
							if (lot!=null)
							{
								LongValue lotId;
								// The key uses the line's article value, in the "article-lot"
								// form; a missing lot or one that reports empty keeps the earlier
								// lot.
								lotId = (LongValue)lots.get(((Value)vct.get(1)).getValue()+"-"+lot);
								if (lotId!=null)
									if (!lotId.isEmpty2())
										vct.setElementAt(lotId,vct.size()-1);
							}
						}
					}
					rs1k.close();
					database.lock2.release();
					// The page is written after the lot replacements.
					DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(),columns,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Copies tbfct_facturas_clientes into invoice headers, with the customer's tax type as an
	 * extra last field. Invoices of type-6 customers are recorded in vatExemptSalesDocuments, and
	 * the method returns a map from "OID_SERIE-FACTURA" to the invoice OID.
	 */
	static HashMap
	loadInvoices(HashMap customerTypes,HashSet vatExemptSalesDocuments)
	{
		HashMap invoices;
		invoices = new HashMap();
		try
		{
			progress.setMessage(Messages.get("facturas"));
			Vector fields;
			fields = new Vector();
			fields.add(InvoiceListView.getInvoiceView().idField());
			fields.add(InvoiceListView.getInvoiceView().numberField());
			fields.add(InvoiceListView.getInvoiceView().field(0));
			fields.add(InvoiceListView.getInvoiceView().field(1));
			fields.add(InvoiceListView.getInvoiceView().field(3));
			fields.add(InvoiceListView.getInvoiceView().field(4));
			fields.add(InvoiceListView.getInvoiceView().field(7));
			fields.add(InvoiceListView.getInvoiceView().field(6));
			fields.add(InvoiceListView.getInvoiceView().field(22));
			// Field 78 receives the customer's tax type, the tenth value of each row.
			fields.add(InvoiceListView.getInvoiceView().field(78));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_facturas_clientes");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					ResultSet rs1k;
					rs1k = database.query("SELECT OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_CLIENTE, OID_AGENTE, OID_ALMACEN, OID_PAGO, OID_AGENCIA FROM tbfct_facturas_clientes WHERE OID_FACTURA > "+last+" ORDER BY OID_FACTURA ASC LIMIT 0, 1000");
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(last));
						vct.add(new NumericValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(new CalendarDate(rs1k.getString(4)));
						vct.add(new LongValue(rs1k.getLong(5)));
						vct.add(new LongValue(rs1k.getLong(6)));
						vct.add(new LongValue(rs1k.getLong(7)));
						vct.add(new LongValue(rs1k.getLong(8)));
						vct.add(new LongValue(rs1k.getLong(9)));
						// The stored type is the same object held in customerTypes, or a new
						// LongValue(1) for a customer not in the map.
						vct.add(customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1)));
						if (((LongValue)customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1))).getValue5()==6)
							vatExemptSalesDocuments.add(last);
						values.add(vct);
						// For series 3 and number 125 the key is "3-125"; a repeated pair keeps
						// the later invoice.
						invoices.put(rs1k.getString(3)+"-"+rs1k.getString(2),new LongValue(last));
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					DatabaseSession.getInstance().queryAll(InvoiceListView.getInvoiceView(),fields,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returned even after an exception, with the invoices read so far.
		return(invoices);
	}
	/**
	 * Copies tbfct_factcli_lineas like the delivery note lines, but with nine fields, since there
	 * is no constant true value before the lot. Lots from tbfct_factcli_lineas_lotes replace the
	 * line's own LOTE when they are found.
	 */
	static void
	loadInvoiceLines(HashMap lots,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.format("lineasDe1",new String[]{Messages.get("facturas")}));
			Vector columns;
			columns = new Vector();
			columns.add(FacturasLineasView.getFacturasLineas().field(0));
			columns.add(FacturasLineasView.getFacturasLineas().field(1));
			columns.add(FacturasLineasView.getFacturasLineas().field(2));
			columns.add(FacturasLineasView.getFacturasLineas().field(3));
			columns.add(FacturasLineasView.getFacturasLineas().field(6));
			columns.add(FacturasLineasView.getFacturasLineas().field(10));
			columns.add(FacturasLineasView.getFacturasLineas().field(4));
			columns.add(FacturasLineasView.getFacturasLineas().field(5));
			columns.add(FacturasLineasView.getFacturasLineas().field(9));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_factcli_lineas");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					HashMap values2;
					values2 = new HashMap();
					ResultSet rs1k;
					rs1k = database.query("SELECT P.OID_FACTLINEA, P.OID_FACTURA, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.DTO2, P.LOTE FROM tbfct_factcli_lineas AS P LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO WHERE P.OID_FACTLINEA > "+last+" ORDER BY P.OID_FACTLINEA ASC LIMIT 0, 1000");
					long last2;
					// last2 keeps the OID before the page, bounding the lots query.
					last2 = last;
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(4),6));
						vct.add(FixedPointMath.parseMicros(rs1k.getString(5),6));
						// Lines of invoices in the exempt set get a zero IVA.
						if (vatExemptSalesDocuments.contains(rs1k.getLong(2)))
							vct.add(new CurrencyValue(0,0));
						else
							vct.add(FixedPointMath.parseCents(rs1k.getString(6),2));
						String description;
						description = rs1k.getString(7);
						String description2;
						description2 = rs1k.getString(8);
						String description3;
						description3 = rs1k.getString(9);
						String description4;
						description4 = rs1k.getString(10);
						if (description==null)
							description = "";
						if (description2==null)
							description2 = "";
						// Same description rebuild as the other line loaders.
						description = description.replace(description2,"");
						if (description3!=null)
							description += "\n"+description3;
						if (description4!=null)
							description += "\n"+description4;
						vct.add(new TextValue(description.trim()));
						vct.add(FixedPointMath.parseCents(rs1k.getString(11),2));
						vct.add(FixedPointMath.parseCents(rs1k.getString(12),2));
						String lot;
						lot = rs1k.getString(13);
						if (lot==null)
							vct.add(new LongValue(0));
						else
						{
							Value lotId;
							lotId = (Value)lots.getOrDefault(rs1k.getString(3)+"-"+lot,new LongValue(0));
							vct.add(lotId);
						}
						values.add(vct);
						values2.put(last,vct);
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					// Lot rows of this page's lines only, (last2, last].
					rs1k = database.query("SELECT OID_FACTLINEA, LOTE FROM tbfct_factcli_lineas_lotes WHERE OID_FACTLINEA > "+last2+" AND OID_FACTLINEA <= "+last);
					while (rs1k.next())
					{
						Vector vct;
						vct = (Vector)values2.get(rs1k.getLong(1));
						if (vct!=null)
						{
							String lot;
							lot = rs1k.getString(2);
							if (lot!=null)
							{
								LongValue lotId;
								lotId = (LongValue)lots.get(((Value)vct.get(1)).getValue()+"-"+lot);
								if (lotId!=null)
									if (!lotId.isEmpty2())
										vct.setElementAt(lotId,vct.size()-1);
							}
						}
					}
					rs1k.close();
					database.lock2.release();
					// The page is written after the lot replacements.
					DatabaseSession.getInstance().queryAll(FacturasLineasView.getFacturasLineas(),columns,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Copies tbfct_pedidos_proveedores into purchase order headers and records orders whose
	 * supplier has type 6 in the given set, which loadPurchaseOrderLines uses to zero the IVA of
	 * their lines. run passes supplierTypes as the map.
	 */
	static void
	loadPurchaseOrders(HashMap customerTypes,HashSet vatExemptSalesDocuments)
	{
		try
		{
			progress.setMessage(Messages.get("pedidosAProveedor"));
			Vector fields;
			fields = new Vector();
			fields.add(PurchaseOrderDocument.getInstance().idField());
			fields.add(PurchaseOrderDocument.getInstance().numberField());
			fields.add(PurchaseOrderDocument.getInstance().field(0));
			fields.add(PurchaseOrderDocument.getInstance().field(1));
			fields.add(PurchaseOrderDocument.getInstance().field(3));
			fields.add(PurchaseOrderDocument.getInstance().field(7));
			fields.add(PurchaseOrderDocument.getInstance().field(6));
			ResultSet rs2k;
			rs2k = database.query("SELECT COUNT(*) FROM tbfct_pedidos_proveedores");
			if (rs2k.next())
			{
				int count;
				count = rs2k.getInt(1);
				rs2k.close();
				progress.advance(count);
				database.lock2.release();
				long last;
				last = 0;
				for (int n=0;n<count;n+=1000)
				{
					Vector values;
					values = new Vector();
					ResultSet rs1k;
					rs1k = database.query("SELECT OID_PEDIDO, PEDIDO, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_PAGO FROM tbfct_pedidos_proveedores WHERE OID_PEDIDO > "+last+" ORDER BY OID_PEDIDO ASC LIMIT 0, 1000");
					while (rs1k.next())
					{
						last = rs1k.getLong(1);
						Vector vct;
						vct = new Vector();
						vct.add(new LongValue(last));
						vct.add(new NumericValue(rs1k.getLong(2)));
						vct.add(new LongValue(rs1k.getLong(3)));
						vct.add(new CalendarDate(rs1k.getString(4)));
						vct.add(new LongValue(rs1k.getLong(5)));
						vct.add(new LongValue(rs1k.getLong(6)));
						vct.add(new LongValue(rs1k.getLong(7)));
						values.add(vct);
						// A supplier missing from the map counts as 1, so its orders are not
						// marked.
						if (((LongValue)customerTypes.getOrDefault(rs1k.getLong(5),new LongValue(1))).getValue5()==6)
							vatExemptSalesDocuments.add(last);
						progress.resetSubProgress();
					}
					rs1k.close();
					database.lock2.release();
					DatabaseSession.getInstance().queryAll(PurchaseOrderDocument.getInstance(),fields,values,false);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies tbfct_pedprv_lineas into purchase order lines as the sales line loaders do, with a
	 * single DTO. The lot is taken from LOTE and replaced by a row in tbfct_pedprv_lineas_lotes
	 * when there is one.
	 */
	static void loadPurchaseOrderLines(HashMap lotMap, HashSet freeOrders) 
	{
		try {
			progress.setMessage(Messages.format("lineasDe1", new String[] {Messages.get("pedidosAProveedor")}));
			// Nine fields: document, article, CANTIDAD, PRECIO, IVA, description, DTO, the
			// constant true and the lot.
			Vector header = new Vector();
			header.add(PurchaseOrderLineTable.getInstance().getColumn(0));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(1));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(2));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(3));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(6));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(10));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(4));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(15));
			header.add(PurchaseOrderLineTable.getInstance().getColumn(9));
			Vector rows = null;
			long oid = 0;
			long prevOid;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_pedprv_lineas");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				// vectors maps each line's OID to its row within the current page, and is rebuilt
				// for every page.
				HashMap vectors = null;
				// pages of 1000 rows, keyed on the last OID read
				while (limit < count) {
					rows = new Vector();
					vectors = new HashMap();
					result = database.query("SELECT P.OID_PEDLINEA, P.OID_PEDIDO, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, " 
								+ "P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.LOTE "
								+ "FROM tbfct_pedprv_lineas AS P "
								+ "LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO "
								+ "WHERE P.OID_PEDLINEA > " + oid + " ORDER BY P.OID_PEDLINEA ASC LIMIT 0, 1000");
					// prevOid keeps the OID before the page, so the lots query covers (prevOid,
					// oid].
					prevOid = oid;
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(FixedPointMath.parseMicros(result.getString(4), 6));
						vector.add(FixedPointMath.parseMicros(result.getString(5), 6));
						// Lines of orders in freeOrders get CurrencyValue(0, 0) in place of the
						// parsed IVA.
						if (freeOrders.contains(result.getLong(2))) {
							vector.add(new CurrencyValue(0L, 0));
						}
						else {
							vector.add(FixedPointMath.parseCents(result.getString(6), 2));
						}
						String desc1 = result.getString(7);
						String desc2 = result.getString(8);
						String desc3 = result.getString(9);
						String desc4 = result.getString(10);
						if (desc1 == null) {
							desc1 = "";
						}
						if (desc2 == null) {
							desc2 = "";
						}
						// The article's description is removed from the line's, then the two extra
						// texts follow on new lines.
						String description = desc1.replace(desc2, "");
						if (desc3 != null) {
							description = description + "\n" + desc3;
						}
						if (desc4 != null) {
							description = description + "\n" + desc4;
						}
						vector.add(new TextValue(description.trim()));
						vector.add(FixedPointMath.parseCents(result.getString(11), 2));
						// Constant true before the lot, matching the eighth field.
						vector.add(new BooleanValue(true));
						String lote = result.getString(12);
						if (lote != null) {
							// The key is "article-LOTE", with 0 when no lot is found.
							vector.add((Value) lotMap.getOrDefault(result.getString(3) + "-" + lote, new LongValue(0L)));
						}
						else {
							vector.add(new LongValue(0L));
						}
						rows.add(vector);
						vectors.put(oid, vector);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					// Lot rows for this page's lines only.
					result = database.query("SELECT OID_PEDLINEA, LOTE FROM tbfct_pedprv_lineas_lotes "
							+ "WHERE OID_PEDLINEA > " + prevOid + " AND OID_PEDLINEA <= " + oid);
					while (result.next()) {
						Vector vector = (Vector) vectors.get(result.getLong(1));
						if (vector != null) {
							String lote = result.getString(2);
							if (lote != null) {
								// A lot that is not found, or one that reports empty, leaves the
								// earlier lot; with several rows for one line, the last one wins.
								LongValue numlot = (LongValue) lotMap.get(((Value) vector.get(1)).getValue() + "-" + lote);
								if (numlot != null && !numlot.isEmpty2()) {
									vector.setElementAt(numlot, vector.size() - 1);
								}
							}
						}
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					// The page is written after the lot replacements.
					DatabaseSession.getInstance().queryAll(PurchaseOrderLineTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies tbfct_albaranes_proveedores into purchase delivery notes and records notes of type-6
	 * suppliers in freeDeliveryNotes. For each note with an OID_FACTURA above 0 it writes a
	 * note-to-invoice trace row.
	 */
	static void loadDeliveryNotes2(HashMap agentMap, HashSet freeDeliveryNotes) 
	{
		try {
			progress.setMessage(Messages.get("entradas"));
			// Seven header fields, matching OID, number, series, date, supplier, warehouse and
			// OID_PAGO.
			Vector deliveryNotesHeader = new Vector();
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getPrimaryKey());
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getHeader());
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(0));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(1));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(3));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(7));
			deliveryNotesHeader.add(DeliveryNotes.getInstance().getColumn(6));
			// Trace fields: note key and invoice OID.
			Vector purchaseTraceabilityHeader = new Vector();
			purchaseTraceabilityHeader.add(DeliveryNoteInvoiceTraceability.getInstance().getColumn(0));
			purchaseTraceabilityHeader.add(DeliveryNoteInvoiceTraceability.getInstance().getColumn(1));
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_albaranes_proveedores");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					Vector rows = new Vector();
					Vector rows3 = new Vector();
					result = database.query("SELECT OID_ALBARAN, ALBARAN, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_FACTURA, OID_PAGO "
							+ "FROM tbfct_albaranes_proveedores "
							+ "WHERE OID_ALBARAN > " + oid + " ORDER BY OID_ALBARAN ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(oid));
						vector.add(new NumericValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(new CalendarDate(result.getString(4)));
						vector.add(new LongValue(result.getLong(5)));
						vector.add(new LongValue(result.getLong(6)));
						// OID_PAGO (column 8) is stored, while OID_FACTURA (column 7) only feeds
						// the trace row.
						vector.add(new LongValue(result.getLong(8)));
						rows.add(vector);
						// lines of these documents are later loaded with zero VAT
						LongValue agent = (LongValue) agentMap.getOrDefault(result.getLong(5), new LongValue(1L));
						if (agent.getValue5() == 6) {
							freeDeliveryNotes.add(oid);
						}
						// The trace row reuses the header's key object; a NULL invoice reads as 0
						// and writes none.
						long invoice = result.getLong(7);
						if (invoice > 0) {
							Vector row3 = new Vector();
							row3.add(vector.get(0));
							row3.add(new LongValue(invoice));
							rows3.add(row3);
						}
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					// Notes are written before their trace rows, and an empty trace batch is
					// skipped.
					DatabaseSession.getInstance().queryAll(DeliveryNotes.getInstance(), deliveryNotesHeader, rows, false);
					if (!rows3.isEmpty()) {
						DatabaseSession.getInstance().queryAll(DeliveryNoteInvoiceTraceability.getInstance(), purchaseTraceabilityHeader, rows3, false);
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies tbfct_albprv_lineas into purchase delivery note lines with a zero IVA for notes in
	 * freeDeliveryNotes. The lot is taken from LOTE and replaced by a row in
	 * tbfct_albprv_lineas_lotes when there is one.
	 */
	static void loadReceiptLines(HashMap lotMap, HashSet freeDeliveryNotes) 
	{
		try {
			progress.setMessage(Messages.format("lineasDe1", new String[] {Messages.get("entradas")}));
			Vector header = new Vector();
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(0));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(1));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(2));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(3));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(6));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(10));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(4));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(15));
			header.add(PurchaseDeliveryNoteLineTable.getInstance().getColumn(9));
			Vector rows = null;
			long oid = 0;
			long prevOid;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_albprv_lineas");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				HashMap vectors = null;
				while (limit < count) {
					rows = new Vector();
					vectors = new HashMap();
					result = database.query("SELECT P.OID_ALBLINEA, P.OID_ALBARAN, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, " 
								+ "P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.LOTE "
								+ "FROM tbfct_albprv_lineas AS P "
								+ "LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO "
								+ "WHERE P.OID_ALBLINEA > " + oid + " ORDER BY P.OID_ALBLINEA ASC LIMIT 0, 1000");
					// prevOid bounds the lots query for this page.
					prevOid = oid;
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(FixedPointMath.parseMicros(result.getString(4), 6));
						vector.add(FixedPointMath.parseMicros(result.getString(5), 6));
						// Lines of notes of type-6 suppliers get CurrencyValue(0, 0).
						if (freeDeliveryNotes.contains(result.getLong(2))) {
							vector.add(new CurrencyValue(0L, 0));
						}
						else {
							vector.add(FixedPointMath.parseCents(result.getString(6), 2));
						}
						String desc1 = result.getString(7);
						String desc2 = result.getString(8);
						String desc3 = result.getString(9);
						String desc4 = result.getString(10);
						if (desc1 == null) {
							desc1 = "";
						}
						if (desc2 == null) {
							desc2 = "";
						}
						// Same description rebuild as the other line loaders.
						String description = desc1.replace(desc2, "");
						if (desc3 != null) {
							description = description + "\n" + desc3;
						}
						if (desc4 != null) {
							description = description + "\n" + desc4;
						}
						vector.add(new TextValue(description.trim()));
						vector.add(FixedPointMath.parseCents(result.getString(11), 2));
						vector.add(new BooleanValue(true));
						String lote = result.getString(12);
						if (lote != null) {
							// The key is "article-LOTE", with 0 when it is missing.
							vector.add((Value) lotMap.getOrDefault(result.getString(3) + "-" + lote, new LongValue(0L)));
						}
						else {
							vector.add(new LongValue(0L));
						}
						rows.add(vector);
						vectors.put(oid, vector);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					// Lot rows in (prevOid, oid] only.
					result = database.query("SELECT OID_ALBLINEA, LOTE FROM tbfct_albprv_lineas_lotes "
							+ "WHERE OID_ALBLINEA > " + prevOid + " AND OID_ALBLINEA <= " + oid);
					while (result.next()) {
						Vector vector = (Vector) vectors.get(result.getLong(1));
						if (vector != null) {
							String lote = result.getString(2);
							if (lote != null) {
								// Only a found lot that does not report empty replaces the line's
								// lot.
								LongValue numlot = (LongValue) lotMap.get(((Value) vector.get(1)).getValue() + "-" + lote);
								if (numlot != null && !numlot.isEmpty2()) {
									vector.setElementAt(numlot, vector.size() - 1);
								}
							}
						}
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					// The page is written after the replacements.
					DatabaseSession.getInstance().queryAll(PurchaseDeliveryNoteLineTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies tbfct_facturas_proveedores into purchase invoices, including SFACTURA as text, and
	 * records invoices of type-6 suppliers in freeInvoices for loadInvoiceLines2.
	 */
	static void loadPurchaseInvoices(HashMap agentMap, HashSet freeInvoices) 
	{
		try {
			progress.setMessage(Messages.get("facturasDeCompras"));
			Vector deliveryNotesHeader = new Vector();
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getPrimaryKey());
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getHeader());
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(0));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(1));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(3));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(7));
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(6));
			// The eighth field receives SFACTURA as text.
			deliveryNotesHeader.add(PurchaseInvoice.getInstance().getColumn(9));
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_facturas_proveedores");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					Vector rows = new Vector();
					result = database.query("SELECT OID_FACTURA, FACTURA, OID_SERIE, FECHA, OID_PROVEEDOR, OID_ALMACEN, OID_PAGO, SFACTURA "
							+ "FROM tbfct_facturas_proveedores "
							+ "WHERE OID_FACTURA > " + oid + " ORDER BY OID_FACTURA ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(oid));
						vector.add(new NumericValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(new CalendarDate(result.getString(4)));
						vector.add(new LongValue(result.getLong(5)));
						vector.add(new LongValue(result.getLong(6)));
						vector.add(new LongValue(result.getLong(7)));
						vector.add(new TextValue(result.getString(8)));
						rows.add(vector);
						// Supplier type 6 marks the invoice, and a supplier missing from the map
						// counts as 1.
						LongValue agent = (LongValue) agentMap.getOrDefault(result.getLong(5), new LongValue(1L));
						if (agent.getValue5() == 6) {
							freeInvoices.add(oid);
						}
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(PurchaseInvoice.getInstance(), deliveryNotesHeader, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies tbfct_factprv_lineas into purchase invoice lines with a zero IVA for invoices in
	 * freeInvoices. The lot comes only from the line's own LOTE column, with no separate lots
	 * table.
	 */
	static void loadInvoiceLines2(HashMap lotMap, HashSet freeInvoices) 
	{
		try {
			progress.setMessage(Messages.format("lineasDe1", new String[] {Messages.get("facturasDeCompras")}));
			Vector header = new Vector();
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(0));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(1));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(2));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(3));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(6));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(10));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(4));
			header.add(PurchaseInvoiceLineTable.getInstance().getColumn(9));
			Vector rows = null;
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_factprv_lineas");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					rows = new Vector();
					result = database.query("SELECT P.OID_FACTLINEA, P.OID_FACTURA, P.OID_ARTICULO, P.CANTIDAD, P.PRECIO, " 
								+ "P.IVA, P.DESCRIPCION, A.DESCRIPCION, P.DESCRIPCION_AMPLIADA, P.DESCRIPCION2, P.DTO, P.LOTE "
								+ "FROM tbfct_factprv_lineas AS P "
								+ "LEFT JOIN tbfct_articulos AS A ON P.OID_ARTICULO = A.OID_ARTICULO "
								+ "WHERE P.OID_FACTLINEA > " + oid + " ORDER BY P.OID_FACTLINEA ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(FixedPointMath.parseMicros(result.getString(4), 6));
						vector.add(FixedPointMath.parseMicros(result.getString(5), 6));
						// Lines of marked invoices get CurrencyValue(0, 0).
						if (freeInvoices.contains(result.getLong(2))) {
							vector.add(new CurrencyValue(0L, 0));
						}
						else {
							vector.add(FixedPointMath.parseCents(result.getString(6), 2));
						}
						String desc1 = result.getString(7);
						String desc2 = result.getString(8);
						String desc3 = result.getString(9);
						String desc4 = result.getString(10);
						if (desc1 == null) {
							desc1 = "";
						}
						if (desc2 == null) {
							desc2 = "";
						}
						// Same description rebuild as the other line loaders.
						String description = desc1.replace(desc2, "");
						if (desc3 != null) {
							description = description + "\n" + desc3;
						}
						if (desc4 != null) {
							description = description + "\n" + desc4;
						}
						vector.add(new TextValue(description.trim()));
						vector.add(FixedPointMath.parseCents(result.getString(11), 2));
						String lote = result.getString(12);
						if (lote != null) {
							// The key is "article-LOTE", with 0 when it is missing or LOTE is
							// NULL.
							vector.add((Value) lotMap.getOrDefault(result.getString(3) + "-" + lote, new LongValue(0L)));
						}
						else {
							vector.add(new LongValue(0L));
						}
						rows.add(vector);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					// Eight values per line, matching the eight fields, since there is no constant
					// true here.
					DatabaseSession.getInstance().queryAll(PurchaseInvoiceLineTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies tbfct_fabricacion into manufacturing orders. It returns, for each order OID, a
	 * three-value vector with the LOTE text, FECHA_CADUCIDAD and FECHA_REALIZACION, which
	 * importManufacturingLines uses to attach a lot to the order's lines.
	 */
	static HashMap loadManufacturingOrders()
	{
		HashMap references = new HashMap();
		try {
			progress.setMessage(Messages.get("fabricacion"));
			Vector header = new Vector();
			// Nine fields: key, number, series, date, planned and done dates, the two warehouses,
			// and the status.
			header.add(ManufacturingTable.getInstance().getPrimaryKey());
			header.add(ManufacturingTable.getInstance().getAuxiliaryField());
			header.add(ManufacturingTable.getInstance().getColumn(0));
			header.add(ManufacturingTable.getInstance().getColumn(2));
			header.add(ManufacturingTable.getInstance().getColumn(3));
			header.add(ManufacturingTable.getInstance().getColumn(4));
			header.add(ManufacturingTable.getInstance().getColumn(5));
			header.add(ManufacturingTable.getInstance().getColumn(6));
			header.add(ManufacturingTable.getInstance().getColumn(8));
			long oid = 0;
			int count;
			int limit;
			ResultSet result;
			result = database.query("SELECT COUNT(*) FROM tbfct_fabricacion");
			if (result.next()) {
				count = result.getInt(1);
				result.close();
				progress.advance(count);
				database.lock2.release();
				limit = 0;
				while (limit < count) {
					Vector rows = new Vector();
					result = database.query("SELECT OID_FABRICACION, NUMERO, OID_SERIE, FECHA, "
							+ "FECHA_PREVISTA, FECHA_REALIZACION, OID_ALMACEN_ENTRADA, "
							+ "OID_ALMACEN_SALIDA, TERMINADA, LOTE, FECHA_CADUCIDAD "
							+ "FROM tbfct_fabricacion WHERE OID_FABRICACION > " + oid 
							+ " ORDER BY OID_FABRICACION ASC LIMIT 0, 1000");
					while (result.next()) {
						oid = result.getLong(1);
						Vector vector = new Vector();
						vector.add(new LongValue(oid));
						vector.add(new NumericValue(result.getLong(2)));
						vector.add(new LongValue(result.getLong(3)));
						vector.add(new CalendarDate(result.getString(4)));
						vector.add(new CalendarDate(result.getString(5)));
						vector.add(new CalendarDate(result.getString(6)));
						vector.add(new LongValue(result.getLong(7)));
						vector.add(new LongValue(result.getLong(8)));
						// TERMINADA "S" gives status 4; anything else, NULL included, gives 2.
						vector.add(new LongValue("S".equals(result.getString(9)) ? 4L : 2L));
						rows.add(vector);
						// The tracking vector holds LOTE, FECHA_CADUCIDAD and FECHA_REALIZACION,
						// in the order the lot fields of importManufacturingLines expect after
						// key, code and article.
						Vector trackingRow = new Vector();
						trackingRow.add(new TextValue(result.getString(10)));
						trackingRow.add(new CalendarDate(result.getString(11)));
						trackingRow.add(new CalendarDate(result.getString(6)));
						// Keyed by the order OID, the value the lines store as OID_FABRICACION.
						references.put(oid, trackingRow);
						progress.resetSubProgress();
					}
					result.close();
					database.lock2.release();
					limit += 1000;
					DatabaseSession.getInstance().queryAll(ManufacturingTable.getInstance(), header, rows, false);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even after an exception, with the orders read so far.
		return references;
	}

	/**
	 * Copies tbfct_fabricacion_lineas as (order, article, CANTIDAD, lot). The lot comes from the
	 * order's tracking vector: an order with a non-empty LOTE gets the lot already known for that
	 * article and lot text, or else a new lot numbered from idx, which is written after the page's
	 * lines.
	 */
	private static void importManufacturingLines(HashMap keys, HashMap lotMap, CalculationResult idx)
	{
		try
		{
			progress.setMessage(Messages.format("lineasDe1", new String[]{Messages.get("fabricacion")}));

			Vector fields = new Vector();
			// Line fields: order, article, CANTIDAD and lot.
			fields.add(ManufacturingLines.getManufacturingLines().field(0));
			fields.add(ManufacturingLines.getManufacturingLines().field(1));
			fields.add(ManufacturingLines.getManufacturingLines().field(2));
			fields.add(ManufacturingLines.getManufacturingLines().field(5));

			// Six lot fields, matching a new lot vector: key, code, article, then the order's lot
			// text, expiration and manufacturing date.
			Vector lotFields = new Vector();
			lotFields.add(Lot.getInstance().primaryKey());
			lotFields.add(Lot.getInstance().getCodeField());
			lotFields.add(Lot.getInstance().field(3));
			lotFields.add(Lot.getInstance().field(0));
			lotFields.add(Lot.getInstance().field(6));
			lotFields.add(Lot.getInstance().field(5));

			ResultSet rs = database.query("SELECT COUNT(*) FROM tbfct_fabricacion_lineas");

			if(rs.next())
			{
				int count = rs.getInt(1);

				rs.close();

				progress.advance(count);

				database.lock2.release();

				int i = 0;
				// fablined is the last OID_FABLINEA read and the lower bound of the next page.
				long fablined = 0;

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();
					Vector<Vector<Value>> lots = new Vector<Vector<Value>>();

					ResultSet page = database.query("SELECT OID_FABLINEA, OID_FABRICACION, OID_ARTICULO, CANTIDAD FROM tbfct_fabricacion_lineas WHERE OID_FABLINEA > " + fablined + " ORDER BY OID_FABLINEA ASC LIMIT 0, 1000");

					while(page.next())
					{
						fablined = page.getLong(1);

						Vector<Value> aux = new Vector<Value>();

						aux.add(new LongValue(page.getLong(2)));
						aux.add(new LongValue(page.getLong(3)));
						aux.add(FixedPointMath.parseMicros(page.getString(4), 6));

						// keys is the map from loadManufacturingOrders; a line whose order is not
						// in it gets lot 0.
						Vector<Value> key = (Vector<Value>) keys.get(page.getLong(2));

						if(key != null)
						{
							// An order with an empty LOTE gives lot 0 on every one of its lines.
							String value = key.get(0).asText();

							if(!value.isEmpty())
							{
								// One lot per article and lot number; new lots are numbered from the counters in idx
								aux.add((Value) lotMap.computeIfAbsent(page.getString(3) + "-" + value, x -> {
									try
									{
										// computeIfAbsent runs this only for a key not yet in
										// lotMap, so a lot from importLots or from an earlier line
										// is reused. With idx at (120, 120), the first new lot
										// gets key 120 and code 120, and idx moves to (121, 121).
										Vector<Value> lot = new Vector<Value>();
										// idx holds Long values as importLots returns them; both
										// counters are advanced only after the lot vector is
										// built.
										lot.add(new LongValue(((Long) idx.getFirst()).longValue()));
										lot.add(new NumericValue(((Long) idx.getSecond()).longValue()));
										lot.add(new LongValue(page.getLong(3)));
										// The order's three tracking values complete the lot row
										// after key, code and article.
										lot.addAll(key);
										lots.add(lot);

										idx.setFirst(((Long) idx.getFirst()).longValue() + 1L);
										idx.setSecond(((Long) idx.getSecond()).longValue() + 1L);

										// The new key is what computeIfAbsent stores in lotMap and
										// returns.
										return (LongValue) lot.get(0);
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}

									return new LongValue(0);
								}));
							}
							else aux.add(new LongValue(0));
						}
						else aux.add(new LongValue(0));

						rows.add(aux);

						progress.resetSubProgress();
					}

					page.close();

					database.lock2.release();

					i += 1000;

					DatabaseSession.getInstance().queryAll(ManufacturingLines.getManufacturingLines(), fields, rows, false);

					// New lots are written after the lines that point at them, and only when the
					// page created any.
					if(!lots.isEmpty()) DatabaseSession.getInstance().queryAll(Lot.getInstance(), lotFields, lots, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies tbcnt_ejercicios into accounting years for the companies in companies, numbering
	 * years from 1 and placing one extra 'Ajuste importación' year before the first. It returns,
	 * for each accounting OID_EMPRESA, the list of that company's year keys, plus the key -1
	 * holding the adjustment year. importConcepts and importAccounts build their rows from this
	 * map.
	 */
	static HashMap importFiscalYears(HashMap companies)
	{
		HashMap fields = new HashMap();

		try
		{
			progress.setMessage(Messages.get("contabilidades"));

			// Nine year fields: key, number, company, name, start date, year text and end date,
			// then the previous and next year added after each page.
			Vector careerFields = new Vector();
			careerFields.add(AccountingTable.getInstance().primaryKey());
			careerFields.add(AccountingTable.getInstance().getCodeField());
			careerFields.add(AccountingTable.getInstance().field(0));
			careerFields.add(AccountingTable.getInstance().field(1));
			careerFields.add(AccountingTable.getInstance().field(6));
			careerFields.add(AccountingTable.getInstance().field(3));
			careerFields.add(AccountingTable.getInstance().field(7));
			careerFields.add(AccountingTable.getInstance().field(4));
			careerFields.add(AccountingTable.getInstance().field(5));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_ejercicios");

			if(rs.next())
			{
				int count = rs.getInt(1);
			
				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long asientoId = 0;
				// career is the next year number. It is 1 only before the first imported year,
				// which is what places the adjustment year.
				long career = 1;

				// temp maps company text and year text to a year key, and spans all pages.
				HashMap temp = new HashMap();

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					rs = accountingDatabase.query("SELECT OID_EJERCICIO, OID_EMPRESA, DENOMINACION, FECHA_INICIO, FECHA_FIN FROM tbcnt_ejercicios WHERE OID_EJERCICIO > " + asientoId + " ORDER BY OID_EJERCICIO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						asientoId = rs.getLong(1);

						long companyId = rs.getLong(2);

						// Years of companies not in the map are skipped, but still move asientoId
						// and the progress count.
						if(companies.containsKey(companyId))
						{
							// Before the first imported year, an extra adjustment year is inserted
							if(career == 1)
							{
								Vector<Value> row = new Vector<Value>();

								// The adjustment year takes the OID just below the first imported
								// year, with CalendarDate(false) dates and an empty year text.
								row.add(new LongValue(asientoId - 1));
								row.add(new NumericValue(career ++));
								row.add((Value) companies.get(companyId));
								row.add(new TextValue("Ajuste importaci\u00f3n"));
								row.add(new CalendarDate(false));
								row.add(new TextValue(""));
								row.add(new CalendarDate(false));

								rows.add(row);

								Vector<LongValue> aux = new Vector<LongValue>();

								aux.add((LongValue) row.get(0));

								// The adjustment year is listed under -1 rather than under a
								// company, so only loops over every entry, such as the first pass
								// of importConcepts, reach it.
								fields.put(-1L, aux);
							}

							Vector<Value> row = new Vector<Value>();

							row.add(new LongValue(asientoId));
							row.add(new NumericValue(career ++));
							row.add((Value) companies.get(companyId));
							row.add(new TextValue(rs.getString(3)));
							row.add(new CalendarDate(rs.getString(4)));
							// The year text is the year of FECHA_INICIO; a start date in 2021
							// gives "2021". The links below add 1 to or subtract 1 from this part
							// of temp's key.
							row.add(new TextValue(String.valueOf(((CalendarDate) row.lastElement()).getYear())));
							row.add(new CalendarDate(rs.getString(5)));

							rows.add(row);

							// Each year key is added to its company's list in reading order.
							Vector<LongValue> aux = (Vector<LongValue>) fields.computeIfAbsent(companyId, x -> new Vector<LongValue>());

							aux.add(new LongValue(asientoId));

							// temp maps, for example, "7-2021" to the year key. It spans all
							// pages, so a year can link back to one read on an earlier page.
							temp.put(row.get(2).asText() + "-" + row.get(5).asText(), (LongValue) row.get(0));
						}

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					if(!rows.isEmpty())
					{
						// The first row of each page gets 0 as both previous and next year. This
						// always covers the adjustment year, whose empty year text the loop below
						// could not parse.
						rows.get(0).add(new LongValue(0L));
						rows.get(0).add(new LongValue(0L));
					}

					// Link each year to the previous and next year of the same company
					for(int j = 1; j < rows.size(); j ++)
					{
						Vector<Value> row = rows.get(j);

						// For company "7" with years 2020 and 2021 on one page, the 2021 row gets
						// the 2020 key as previous year and 0 as next, since no "7-2022" exists.
						row.add((LongValue) temp.getOrDefault(row.get(2).asText() + "-" + (Integer.parseInt(row.get(5).asText()) - 1), new LongValue(0L)));
						row.add((LongValue) temp.getOrDefault(row.get(2).asText() + "-" + (Integer.parseInt(row.get(5).asText()) + 1), new LongValue(0L)));
					}

					DatabaseSession.getInstance().queryAll(AccountingTable.getInstance(), careerFields, rows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Returned even after an exception, with the years mapped so far.
		return fields;
	}

	/**
	 * Creates concepts for each year in years: a debit concept 1 and a credit concept 2 per year,
	 * then, for every tbcnt_conceptos row, a debit and a credit concept in each year of its
	 * company. It returns a map from texts such as "10D" or "10H55" (year key, D or H, and the
	 * concept OID when there is one) to the keys the inserts return; importLedgerLines uses this
	 * map.
	 */
	static HashMap importConcepts(HashMap years)
	{
		HashMap fields = new HashMap();

		try
		{
			progress.setMessage(Messages.get("conceptos"));

			// Concept fields: number, year and text.
			Vector subfields = new Vector();
			subfields.add(ConceptTable.getInstance().idField());
			subfields.add(ConceptTable.getInstance().field(0));
			subfields.add(ConceptTable.getInstance().field(1));

			Vector keyList = new Vector();
			Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

			// First pass: two fixed concepts for each year key in years, the adjustment year
			// included.
			Iterator iterator = years.entrySet().iterator();

			while(iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry) iterator.next();

				for(LongValue year : (Vector<LongValue>) entry.getValue())
				{
					// keyList follows rows in order, so the i-th returned key is stored under the
					// i-th text.
					keyList.add(year.getLong() + "D");

					Vector<Value> debe = new Vector<Value>();

					debe.add(new NumericValue(1L));
					debe.add(year);
					debe.add(new TextValue(Messages.get("debe")));

					rows.add(debe);

					keyList.add(year.getLong() + "H");

					Vector<Value> haber = new Vector<Value>();

					haber.add(new NumericValue(2L));
					haber.add(year);
					haber.add(new TextValue(Messages.get("haber")));

					rows.add(haber);
				}
			}

			// Inserted with true; the keys come back in row order and are paired with keyList by
			// position.
			Vector<LongValue> keys = DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), subfields, rows, true);

			for(int i = 0; i < keyList.size(); i ++)
			{
				fields.put((String) keyList.get(i), keys.get(i));
			}

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_conceptos");

			if(rs.next())
			{
				int count = rs.getInt(1);

				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long conceptoId = 0;
				// numero starts at 3, after the two fixed concepts, and grows by 2 per source
				// concept whether or not its company has years. The first source concept gets 3
				// and 4, the second 5 and 6.
				long numero = 3;

				while(i < count)
				{
					keyList = new Vector();
					rows = new Vector<Vector<Value>>();

					rs = accountingDatabase.query("SELECT OID_CONCEPTO, OID_EMPRESA, DENOMINACION FROM tbcnt_conceptos WHERE OID_CONCEPTO > " + conceptoId + " ORDER BY OID_CONCEPTO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						conceptoId = rs.getLong(1);

						// A company without years yields an empty list and no rows.
						Vector<LongValue> yearList = (Vector<LongValue>) years.getOrDefault(rs.getLong(2), new Vector<LongValue>());

						for(LongValue year : yearList)
						{
							// For year 10 and concept 55 the keys are "10D55" and "10H55".
							keyList.add(year.getLong() + "D" + rs.getString(1));

							Vector<Value> debe = new Vector<Value>();

							debe.add(new NumericValue(numero));
							debe.add(year);
							debe.add(new TextValue(rs.getString(3)));

							rows.add(debe);

							keyList.add(year.getLong() + "H" + rs.getString(1));

							Vector<Value> haber = new Vector<Value>();

							haber.add(new NumericValue(numero + 1));
							haber.add(year);
							haber.add(new TextValue(rs.getString(3)));

							rows.add(haber);
						}

						numero += 2;

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					// Each page is inserted with true, so its keys come back for the map.
					keys = DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), subfields, rows, true);

					for(int j = 0; j < keyList.size(); j ++)
					{
						fields.put((String) keyList.get(j), keys.get(j));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Returned even after an exception, with the concepts mapped so far.
		return fields;
	}

	/**
	 * Creates an account in every year of its company for each tbcnt_plan row, with CUENTA as
	 * number and DENOMINACION as name. It returns a map from "yearKey-OID_PLAN" to the new account
	 * key.
	 */
	static HashMap importAccounts(HashMap careers)
	{
		HashMap fields = new HashMap();

		try
		{
			progress.setMessage(Messages.get("cuentas"));

			Vector columns = new Vector();
			// Account fields: number, year and name.
			columns.add(AccountTable.getInstance().idField());
			columns.add(AccountTable.getInstance().field(0));
			columns.add(AccountTable.getInstance().field(1));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_plan");

			if(rs.next())
			{
				int count = rs.getInt(1);
	
				rs.close();
	
				progress.advance(count);
	
				accountingDatabase.lock2.release();
	
				int i = 0;
				long cuentaId = 0;
	
				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					Vector keyList = new Vector();
	
					rs = accountingDatabase.query("SELECT OID_PLAN, OID_EMPRESA, CUENTA, DENOMINACION FROM tbcnt_plan WHERE OID_PLAN > " + cuentaId + " ORDER BY OID_PLAN ASC LIMIT 0, 1000");
	
					while(rs.next())
					{
						cuentaId = rs.getLong(1);

						long companyId = rs.getLong(2);

						// Plan rows of companies without years are skipped.
						if(careers.containsKey(companyId))
						{
							Vector<LongValue> careerList = (Vector<LongValue>) careers.get(companyId);

							for(LongValue year : careerList)
							{
								// For year 10 and plan row 345 the key is "10-345"; one plan row
								// with three years adds three rows and three keys.
								keyList.add(year.getLong() + "-" + cuentaId);

								Vector<Value> row = new Vector<Value>();
			
								// The NumericValue is built from the CUENTA text.
								row.add(new NumericValue(rs.getString(3)));
								row.add(year);
								row.add(new TextValue(rs.getString(4)));
			
								rows.add(row);
							}
						}
	
						progress.resetSubProgress();
					}
	
					rs.close();
	
					accountingDatabase.lock2.release();
	
					i += 1000;

					// The keys come back in row order and are matched to keyList by position.
					Vector<LongValue> keys = DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), columns, rows, true);

					for(int j = 0; j < keyList.size(); j ++)
					{
						fields.put((String) keyList.get(j), keys.get(j));
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return fields;
	}

	/**
	 * Copies tbcnt_asientos into journal entries as OID, ASIENTO number, OID_EJERCICIO and FECHA,
	 * with false and 3 as constant values for the last two fields.
	 */
	static void importJournalEntries()
	{
		try
		{
			progress.setMessage(Messages.get("asientos"));

			Vector columns = new Vector();
			columns.add(JournalEntries.getInstance().primaryKey());
			columns.add(JournalEntries.getInstance().getCodeField());
			columns.add(JournalEntries.getInstance().field(0));
			columns.add(JournalEntries.getInstance().field(1));
			columns.add(JournalEntries.getInstance().field(14));
			columns.add(JournalEntries.getInstance().field(3));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_asientos");

			if(rs.next())
			{
				int count = rs.getInt(1);

				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long asientoId = 0;

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					rs = accountingDatabase.query("SELECT OID_ASIENTO, ASIENTO, OID_EJERCICIO, FECHA FROM tbcnt_asientos WHERE OID_ASIENTO > " + asientoId + " ORDER BY OID_ASIENTO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						asientoId = rs.getLong(1);

						Vector<Value> row = new Vector<Value>();

						row.add(new LongValue(asientoId));
						// ASIENTO becomes the number, and OID_EJERCICIO matches the year keys
						// importFiscalYears kept from the source.
						row.add(new NumericValue(rs.getLong(2)));
						row.add(new LongValue(rs.getLong(3)));
						row.add(new CalendarDate(rs.getString(4)));
						// Constant values for the last two fields.
						row.add(new BooleanValue(false));
						row.add(new LongValue(3L));

						rows.add(row);

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					DatabaseSession.getInstance().queryAll(JournalEntries.getInstance(), columns, rows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Copies tbcnt_diario into ledger lines, joined to tbcnt_asientos for the entry's year. Each
	 * line is numbered within its entry and carries either a debit amount or a negated credit
	 * amount, with the matching concept, plus the account found for its year and OID_PLAN.
	 */
	private static void importLedgerLines(HashMap cuentas, HashMap conceptos)
	{
		try
		{
			progress.setMessage(Messages.get("apuntes"));

			// Fields: key, entry, AMPLIACION, amount, concept, account and line number.
			Vector careerFields = new Vector();
			careerFields.add(LedgerEntry.fromRegistry().primaryKey());
			careerFields.add(LedgerEntry.fromRegistry().field(0));
			careerFields.add(LedgerEntry.fromRegistry().field(3));
			careerFields.add(LedgerEntry.fromRegistry().field(4));
			careerFields.add(LedgerEntry.fromRegistry().field(2));
			careerFields.add(LedgerEntry.fromRegistry().field(1));
			careerFields.add(LedgerEntry.fromRegistry().field(5));

			ResultSet rs = accountingDatabase.query("SELECT COUNT(*) FROM tbcnt_diario");

			if(rs.next())
			{
				int count = rs.getInt(1);
			
				rs.close();

				progress.advance(count);

				accountingDatabase.lock2.release();

				int i = 0;
				long diarioId = 0;
				// numLinea and asientoId carry over across pages, so an entry split between two
				// pages keeps counting.
				int numLinea = 0;
				long asientoId = 0;

				while(i < count)
				{
					Vector<Vector<Value>> rows = new Vector<Vector<Value>>();

					// The join brings A.OID_EJERCICIO in as column 6, which both lookups below use
					// as the start of their keys.
					rs = accountingDatabase.query("SELECT D.OID_DIARIO, D.OID_ASIENTO, D.AMPLIACION, D.DEBE, D.HABER, A.OID_EJERCICIO, D.OID_PLAN, D.OID_CONCEPTO FROM tbcnt_diario AS D LEFT JOIN tbcnt_asientos AS A ON D.OID_ASIENTO = A.OID_ASIENTO WHERE D.OID_DIARIO > " + diarioId + " ORDER BY D.OID_DIARIO ASC LIMIT 0, 1000");

					while(rs.next())
					{
						diarioId = rs.getLong(1);

						long asiento = rs.getLong(2);

						// Line numbers restart with each journal entry
						if(asiento != asientoId)
						{
							// Numbering follows consecutive rows in OID_DIARIO order: entries 7,
							// 7, 8, 7 are numbered 1, 2, 1, 1.
							numLinea = 1;
							asientoId = asiento;
						}
						else numLinea ++;

						Vector<Value> row = new Vector<Value>();

						row.add(new LongValue(diarioId));
						row.add(new LongValue(asientoId));
						row.add(new TextValue(rs.getString(3)));

						DecimalValue debe = FixedPointMath.parseMicros(rs.getString(4), 6);
						DecimalValue haber = FixedPointMath.parseMicros(rs.getString(5), 6);

						String concepto = rs.getString(8);

						// A NULL OID_CONCEPTO makes the key "10D" or "10H", which is the year's
						// fixed concept made by importConcepts.
						if(concepto == null) concepto = "";

						// A non-zero DEBE is stored as is, with the D concept. Otherwise HABER is
						// negated, so 150 becomes -150, and paired with the H concept. A key that
						// is not found falls back to 1 or 2.
						if(debe.getAmount() != 0)
						{
							row.add(debe);
							row.add((LongValue) conceptos.getOrDefault(rs.getString(6) + "D" + concepto, new LongValue(1L)));
						}
						else
						{
							// negate changes the parsed value in place before it is stored.
							haber.negate();

							row.add(haber);
							row.add((LongValue) conceptos.getOrDefault(rs.getString(6) + "H" + concepto, new LongValue(2L)));
						}

						// The account is looked up by year OID and OID_PLAN, the text
						// importAccounts built; it is 0 when absent.
						row.add((LongValue) cuentas.getOrDefault(rs.getString(6) + "-" + rs.getString(7), new LongValue(0L)));
						// The line number within the entry.
						row.add(new IntValue(numLinea));

						rows.add(row);

						progress.resetSubProgress();
					}

					rs.close();

					accountingDatabase.lock2.release();

					i += 1000;

					DatabaseSession.getInstance().queryAll(LedgerEntry.fromRegistry(), careerFields, rows, false);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * fuehrt die Finanzprodukte aus tbcnt_entidades der Fremddatenbank ein.
	 * Die Daten werden in Stapeln zu 1000 Eintraegen geladen und
	 * weitergegeben.
	 */
	static void importEntities()
	{
		try			
		{	
			// Each tbcnt_entidades row becomes a financial product: OID, ENTIDAD as number,
			// DENOMINACION, an account text joined from IBAN, BANCO, SUCURSAL, DC and CUENTA, BIC,
			// and the constant 12 for the last field.
			progress.setMessage(Messages.get("productoFinanciero"));
			
			// Kopfzeile bilden
			Vector queryFields = new Vector();
			queryFields.add(FinancialProductTable.getInstance().getIdField());
			queryFields.add(FinancialProductTable.getInstance().getCodeField());
			queryFields.add(FinancialProductTable.getInstance().getField(0));
			queryFields.add(FinancialProductTable.getInstance().getField(7));
			queryFields.add(FinancialProductTable.getInstance().getField(8));
			queryFields.add(FinancialProductTable.getInstance().getField(1));
			
	    	ResultSet results = accountingDatabase.query(
					"SELECT COUNT(*) FROM tbcnt_entidades");
			if (results.next())
	    	{
				int anzahlLesen = results.getInt(1);
				results.close();
				progress.advance(anzahlLesen);
				accountingDatabase.lock2.release();
				
				// Stapelbildung wird manuell vorgenommen
				int loaded = 0;
				long lastid = 0;
				while (loaded < anzahlLesen)
				{
					Vector<Vector<Value>> completeContents = new Vector<Vector<Value>>();
					ResultSet batch = accountingDatabase.query(
							"SELECT OID_ENTIDAD, ENTIDAD, DENOMINACION, IBAN, BANCO," +
							" SUCURSAL, DC, CUENTA, BIC" +
							" FROM tbcnt_entidades" +
							" WHERE OID_ENTIDAD > " + lastid +
							" ORDER BY OID_ENTIDAD ASC LIMIT 0, 1000"); // blattweise ueber den Schluessel lesen
					while ((batch.next()))
					{
						lastid = batch.getLong(1);
						Vector<Value> content = new Vector<Value>();

						content.add(new LongValue(lastid));
						content.add(new NumericValue(batch.getLong(2)));

						content.add(new TextValue(batch.getString(3)));
						try
						{
							// IBAN aus ihren Bestandteilen zusammensetzen
							String iban = Objects.toString(batch.getString(4), "") +
									Objects.toString(batch.getString(5), "") + Objects.toString(batch.getString(6), "") +
									Objects.toString(batch.getString(7), "") + Objects.toString(batch.getString(8), "");
							// Nulls count as empty text: "ES00", "1111", null, "22" and "3333"
							// give "ES001111223333". If reading the parts throws, empty text is
							// stored instead.
							content.add(new TextValue(iban));
						}
						catch (Exception exc)
						{
							content.add(new TextValue(""));
						}
						String bic = batch.getString(9);
						// A null BIC is stored as empty text.
						content.add(new TextValue(bic == null ? "" : bic));
						
						// Constant value for the sixth field of every row.
						content.add(new LongValue(12L));

						completeContents.add(content);
						progress.resetSubProgress();
					}
					batch.close();
					accountingDatabase.lock2.release();
					
					loaded += 1000;
					
					DatabaseSession.getInstance().queryAll(
							FinancialProductTable.getInstance(), queryFields,
							completeContents, false);
				}
	    	}			
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}

	/**
	 * fuehrt die Anlagegueter aus tbcnt_inmfichas der Fremddatenbank ein.
	 * Die Daten werden in Stapeln zu 1000 Eintraegen geladen und
	 * weitergegeben.
	 */
	static void importFixedAssets()
	{
		try			
		{	
			// Each tbcnt_inmfichas row becomes a fixed asset, with its account numbers taken from
			// tbcnt_plan rows joined by OID.
			progress.setMessage(Messages.get("productoFinanciero"));
			
			// Kopfzeile bilden
			Vector queryFields = new Vector();
			queryFields.add(FixedAssetModule.getInstance().getIdField());
			queryFields.add(FixedAssetModule.getInstance().getCodeField());
			queryFields.add(FixedAssetModule.getInstance().getField(0));
			queryFields.add(FixedAssetModule.getInstance().getField(5));
			queryFields.add(FixedAssetModule.getInstance().getField(6));
			queryFields.add(FixedAssetModule.getInstance().getField(26));
			queryFields.add(FixedAssetModule.getInstance().getField(25));
			queryFields.add(FixedAssetModule.getInstance().getField(24));
			queryFields.add(FixedAssetModule.getInstance().getField(17));
			queryFields.add(FixedAssetModule.getInstance().getField(12));
			queryFields.add(FixedAssetModule.getInstance().getField(15));
			queryFields.add(FixedAssetModule.getInstance().getField(10));
			queryFields.add(FixedAssetModule.getInstance().getField(16));
			queryFields.add(FixedAssetModule.getInstance().getField(11));
			queryFields.add(FixedAssetModule.getInstance().getField(18));
			queryFields.add(FixedAssetModule.getInstance().getField(13));
			queryFields.add(FixedAssetModule.getInstance().getField(2));
			queryFields.add(FixedAssetModule.getInstance().getField(7));
			queryFields.add(FixedAssetModule.getInstance().getField(8));
			
	    	ResultSet results = accountingDatabase.query(
					"SELECT COUNT(*) FROM tbcnt_inmfichas");
			if (results.next())
	    	{
				int anzahlLesen = results.getInt(1);
				results.close();
				progress.advance(anzahlLesen);
				accountingDatabase.lock2.release();
				
				// Stapelbildung wird manuell vorgenommen
				int loaded = 0;
				long lastid = 0;
				while (loaded < anzahlLesen)
				{
					Vector<Vector> completeContents = new Vector<Vector>();
					// The text columns that are joined or compared below are wrapped in COALESCE,
					// so those steps do not meet null.
					ResultSet batch = accountingDatabase.query(
							"SELECT p.OID_FICHAS, p.FICHA, " +
							"COALESCE(p.DENOMINACION,''), " +
							"p.PRV_FECHA_FACTURA," +
							" p.FECHA_INSTALACION," +
							" u2.CUENTA," +
							" u3.CUENTA," +
							" u1.CUENTA," +
							" p.ADQUISICION," +
							" p.PORCENTAJE," +
							" p.ANOS," +
							" p.VALOR_RESIDUAL," +
							" COALESCE(p.REFERENCIA,'')," +
							" COALESCE(p.PRV_FACTURA,'')," + 
							" COALESCE(p.ESTADO,'')," +
							" COALESCE(u4.CUENTA,'')," +
							" COALESCE(p.PRV_NOMBRE,'')," + 
							" COALESCE(p.OID_DEPARTAMENTO,'')," +
							" COALESCE(p.OID_PROYECTO,'')" +
							" FROM tbcnt_inmfichas AS p" +
									" LEFT JOIN tbcnt_plan u1 on u1.OID_PLAN = p.OID_CUENTA" +
									" LEFT JOIN tbcnt_plan u2 on u2.OID_PLAN = p.OID_CUENTA_GASTOS" +
									" LEFT JOIN tbcnt_plan u3 on u3.OID_PLAN = p.OID_CUENTA_AMORTIZACION" +
									" LEFT JOIN tbcnt_plan u4 on u4.OID_PLAN = p.OID_PRV_CUENTA" +
							" WHERE p.OID_FICHAS > " + lastid +
							" ORDER BY p.OID_FICHAS ASC LIMIT 0, 1000"); // blattweise ueber den Schluessel lesen
					while ((batch.next()))
					{
						lastid = batch.getLong(1);
						Vector content = new Vector();

						content.add(new LongValue(lastid));
						// FICHA is the asset number, read with getLong.
						content.add(new NumericValue(batch.getLong(2)));
						content.add(new TextValue(batch.getString(3)));
						content.add(new CalendarDate(batch.getString(4)));
						content.add(new CalendarDate(batch.getString(5)));
						
						// The CUENTA texts of the rows joined by OID_CUENTA_GASTOS,
						// OID_CUENTA_AMORTIZACION and OID_CUENTA, in that order; an OID with no
						// plan row gives a null text.
						content.add(new TextValue(batch.getString(6)));
						content.add(new TextValue(batch.getString(7)));
						content.add(new TextValue(batch.getString(8)));
						
						// ADQUISICION, PORCENTAJE, ANOS and VALOR_RESIDUAL are each stored twice,
						// into consecutive pairs of fields.
						content.add(FixedPointMath.parseMicros(batch.getString(9), 2));
						content.add(FixedPointMath.parseMicros(batch.getString(9), 2));
						content.add(FixedPointMath.parseCents(batch.getString(10), 2));
						content.add(FixedPointMath.parseCents(batch.getString(10), 2));
						
						// ANOS is read with getInt, so NULL gives 0.
						content.add(new IntValue(batch.getInt(11)));
						content.add(new IntValue(batch.getInt(11)));
						content.add(FixedPointMath.parseMicros(batch.getString(12), 2));
						content.add(FixedPointMath.parseMicros(batch.getString(12), 2));

						// REFERENCIA and PRV_FACTURA are joined by a space; with an empty
						// REFERENCIA the trim leaves only PRV_FACTURA.
						content.add(new TextValue((batch.getString(13) + " " +
								batch.getString(14)).trim()));
						// Status "C" wird als 3 uebernommen, sonst 1
						content.add(new LongValue(batch.getString(15).equals(
								"C") ? 3L : 1L));
						// The account of OID_PRV_CUENTA, PRV_NOMBRE, OID_DEPARTAMENTO and
						// OID_PROYECTO are joined one per line and trimmed at both ends.
						content.add(new TextValue((batch.getString(16) + "\n" +
								batch.getString(17) + "\n" +
								batch.getString(18) + "\n" +
								batch.getString(19)).trim()));

						completeContents.add(content);
						progress.resetSubProgress();
					}
					batch.close();
					accountingDatabase.lock2.release();
					
					loaded += 1000;
					
					// Each batch is written after the source lock is released.
					DatabaseSession.getInstance().queryAll(
							FixedAssetModule.getInstance(), queryFields,
							completeContents, false);
				}
	    	}			
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * erzeugt aus den Verkaufsrechnungen die Zahlungseingaenge und deren
	 * Verknuepfung mit der Rechnung
	 */
	static void importCollections()
	{
		// Creates one collection per sales invoice already written to the target, numbered from 1,
		// plus a link row from the invoice to its collection carrying invoice field 21. It reads
		// the target invoice view rather than a source database, so it must run after
		// loadInvoices.
		try
		{
			// Tabellenspeicher initialisieren
			Vector tables = new Vector();
			tables.add(InvoiceListView.getInvoiceView());
			// processItems receives the invoice view before the count and queries below, and
			// verbose output is switched off for the step.
			TableSelector.processItems(progress, tables, null);
			DatabaseSession.getInstance().setVerbose(false);
			progress.setMessage(Messages.get("cobros"));
			
			// Gesamtzahl Datensaetze ermitteln
			progress.advance(DatabaseSession.getInstance().countFor(
					InvoiceListView.getInvoiceView(), new Vector()));
			
			// Anfrage bei Rechnungen vorbereiten
			Vector<FilterCondition> buchungsFilter = new Vector<FilterCondition>();
			/* 0 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getIdField()));
			/* 1 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(0)));
			/* 2 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(3)));
			/* 3 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(1)));
			/* 4 */ buchungsFilter.add(new FilterCondition(InvoiceListView.getInvoiceView().getField(21)));
			// A single ordering node on the invoice key; its value is moved to the last key read
			// before each query, which is how the loop pages through the view.
			Vector<FilterNode> sortCriteria = new Vector<FilterNode>();
			sortCriteria.add(new FilterNode(new FilterCondition(
					InvoiceListView.getInvoiceView().getIdField()), new LongValue(0L), 8));
			
			// Anfrage bei Zahlungseingaengen vorbereiten
			Vector targetFields = new Vector();
			// Collection fields: number, then the four values copied from the invoice.
			targetFields.add(CollectionsList.getInstance().getIdField());
			targetFields.add(CollectionsList.getInstance().getField(0));
			targetFields.add(CollectionsList.getInstance().getField(1));
			targetFields.add(CollectionsList.getInstance().getField(2));
			targetFields.add(CollectionsList.getInstance().getField(6));
			
			// Anfrage bei Rechnungen-Zahlungs-Verbindungstabelle vorbereiten
			Vector intermediateTargetFields = new Vector();
			// Link fields: invoice key, collection number and the invoice's field 21 value.
			intermediateTargetFields.add(SalesInvoiceCollectionTrace.getInstance().getField(0));
			intermediateTargetFields.add(SalesInvoiceCollectionTrace.getInstance().getField(1));
			intermediateTargetFields.add(SalesInvoiceCollectionTrace.getInstance().getField(2));
			
			// collectionNr runs across all pages, so numbers do not restart with a new page.
			long collectionNr = 1;
			long lastId = 0;
			Vector queryResult;
			do
			{
				// in Stapeln von 1000 Eintraegen ausfuehren
				sortCriteria.get(0).value = new LongValue(lastId);
				// Up to 1000 invoices per call, ordered by the first filter entry, the invoice
				// key.
				queryResult = DatabaseSession.getInstance().queryOrderedFull(
						InvoiceListView.getInvoiceView(),
						buchungsFilter, sortCriteria, 1000, buchungsFilter.get(0),
						SortOrder.ASCENDING, false);
				
				Vector<Vector<Value>> inputVector = new Vector<Vector<Value>>();
				Vector<Vector<Value>> inputIntermediateVector = new Vector<Vector<Value>>();
				for (Vector<Value> line : (Vector<Vector<Value>>) queryResult)
				{
					Vector<Value> newLine = new Vector<Value>();
					newLine.add(new LongValue(collectionNr));
					// newLine copies result values 1 to 4, in the order of the filter list:
					// invoice fields 0, 3, 1 and 21.
					newLine.add(line.get(1));
					newLine.add(line.get(2));
					newLine.add(line.get(3));
					newLine.add(line.get(4));
					inputVector.add(newLine);
					
					Vector<Value> linkLine = new Vector<Value>();
					linkLine.add(line.get(0));
					linkLine.add(new LongValue(collectionNr));
					linkLine.add(line.get(4));
					inputIntermediateVector.add(linkLine);
					
					collectionNr += 1L;
					// lastId is taken from the first value, the invoice key, as a Long.
					lastId = (Long) line.get(0).getValue();
					progress.resetSubProgress();
				}
				// An empty page writes nothing. The loop stops at the first page shorter than
				// 1000, so a total that is a multiple of 1000 ends with one extra, empty query.
				if (!inputVector.isEmpty())
				{
					DatabaseSession.getInstance().queryAll(
							CollectionsList.getInstance(), targetFields,
							inputVector, false);
					DatabaseSession.getInstance().queryAll(
							SalesInvoiceCollectionTrace.getInstance(), intermediateTargetFields,
							inputIntermediateVector, false);
				}
			} while (queryResult.size() == 1000);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * erzeugt aus den Einkaufsrechnungen die Zahlungsausgaenge und deren
	 * Verknuepfung mit der Rechnung
	 */
	static void importPayments()
	{
		// Same as importCollections for purchase invoices: one payment per invoice, numbered from
		// 1, and a link row from invoice to payment carrying field 21. Its third value comes
		// through a supplier-table field combined with the invoice's list field 3. It reads
		// invoices written by loadPurchaseInvoices, so it must run after that loader.
		try
		{
			// Tabellenspeicher initialisieren
			Vector tables = new Vector();
			tables.add(PurchaseInvoice.getInstance());
			TableSelector.processItems(progress, tables, null);
			DatabaseSession.getInstance().setVerbose(false);
			progress.setMessage(Messages.get("pagos"));
			
			// Gesamtzahl Datensaetze ermitteln
			progress.advance(DatabaseSession.getInstance().countFor(
					PurchaseInvoice.getInstance(), new Vector()));
			
			// Anfrage bei Rechnungen vorbereiten
			Vector<FilterCondition> buchungsFilter = new Vector<FilterCondition>();
			/* 0 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getIdField()));
			/* 1 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getField(0)));
			/* 2 */ buchungsFilter.add(new FilterCondition(ProveedorTable.getInstance().getField(1),
					new FilterList((ListField) PurchaseInvoice.getInstance().getField(3), true)));
			/* 3 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getField(1)));
			/* 4 */ buchungsFilter.add(new FilterCondition(PurchaseInvoice.getInstance().getField(21)));
			Vector<FilterNode> sortCriteria = new Vector<FilterNode>();
			sortCriteria.add(new FilterNode(new FilterCondition(
					PurchaseInvoice.getInstance().getIdField()), new LongValue(0L), 8));
			
			// Anfrage bei Zahlungsausgaengen vorbereiten
			Vector targetFields = new Vector();
			targetFields.add(PaymentTable.getInstance().getIdField());
			targetFields.add(PaymentTable.getInstance().getField(0));
			targetFields.add(PaymentTable.getInstance().getField(1));
			targetFields.add(PaymentTable.getInstance().getField(2));
			targetFields.add(PaymentTable.getInstance().getField(6));
			
			// Anfrage bei Rechnungen-Bezahlungs-Verbindungstabelle vorbereiten
			Vector intermediateTargetFields = new Vector();
			intermediateTargetFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(0));
			intermediateTargetFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(1));
			intermediateTargetFields.add(PurchaseInvoicePaymentTrace.getInstance().getField(2));
			
			// paymentNr runs across all pages.
			long paymentNr = 1;
			long lastId = 0;
			Vector queryResult;
			do
			{
				// in Stapeln von 1000 Eintraegen ausfuehren
				sortCriteria.get(0).value = new LongValue(lastId);
				queryResult = DatabaseSession.getInstance().queryOrderedFull(
						PurchaseInvoice.getInstance(),
						buchungsFilter, sortCriteria, 1000, buchungsFilter.get(0),
						SortOrder.ASCENDING, false);
				
				Vector<Vector<Value>> inputVector = new Vector<Vector<Value>>();
				Vector<Vector<Value>> inputIntermediateVector = new Vector<Vector<Value>>();
				for (Vector<Value> line : (Vector<Vector<Value>>) queryResult)
				{
					Vector<Value> newLine = new Vector<Value>();
					newLine.add(new LongValue(paymentNr));
					newLine.add(line.get(1));
					newLine.add(line.get(2));
					newLine.add(line.get(3));
					newLine.add(line.get(4));
					inputVector.add(newLine);
					
					Vector<Value> linkLine = new Vector<Value>();
					linkLine.add(line.get(0));
					linkLine.add(new LongValue(paymentNr));
					linkLine.add(line.get(4));
					inputIntermediateVector.add(linkLine);
					
					paymentNr += 1L;
					// The invoice key of the last row becomes the start of the next page.
					lastId = (Long) line.get(0).getValue();
					progress.resetSubProgress();
				}
				// The loop stops at the first page shorter than 1000.
				if (!inputVector.isEmpty())
				{
					DatabaseSession.getInstance().queryAll(
							PaymentTable.getInstance(), targetFields,
							inputVector, false);
					DatabaseSession.getInstance().queryAll(
							PurchaseInvoicePaymentTrace.getInstance(), intermediateTargetFields,
							inputIntermediateVector, false);
				}
			} while (queryResult.size() == 1000);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * schliesst die beiden Datenbankverbindungen, von denen Daten importiert
	 * wurden
	 */
	static void closeConnections()
	{
		// Waits for the session to be idle first, then closes and drops the progress dialog and
		// turns logging and verbose output back on, both of which run switched off. Resetting and
		// clearing both sources means a new import has to go through startImport again.
		DatabaseSession.getInstance().waitUntilIdle();
		progress.close();
		progress = null;
		DatabaseSession.getInstance().setLogEnabled(true);
		DatabaseSession.getInstance().setVerbose(true);
		
		// reset is called on each source before its field is cleared.
		database.reset();
		database = null;
		
		accountingDatabase.reset();
		accountingDatabase = null;
	}
	
	/**
	 * @return Zuordnung von Kennungen zu Codes
	 */
	static HashMap idCodeMap()
	{
		// Maps ids to short numeric texts. run passes this map to loadArticles as taxes, where the
		// text found for OID_IVA_PORCENTAJE is parsed with two decimals, and an id not listed
		// gives "0". Two ids map to "0".
		HashMap idCodeMap = new HashMap();
		idCodeMap.put(1719367L, "21");
		idCodeMap.put(1719368L, "10");
		idCodeMap.put(1719369L, "4");
		idCodeMap.put(1719370L, "18");
		idCodeMap.put(1719371L, "8");
		idCodeMap.put(1719372L, "0");
		idCodeMap.put(1719373L, "16");
		idCodeMap.put(1719374L, "7");
		idCodeMap.put(1719375L, "0");
		idCodeMap.put(1719378L, "5");
		return idCodeMap;
	}

    // Maps numeric ids to four-digit codes.
    static HashMap loadNumericCodes() {
        // run passes this map as bankEntities. syncClients and syncSuppliers look up OID_ENTIDAD
        // in it and insert the text between IBAN and SUCURSAL; an id that is not listed adds
        // nothing.
        HashMap<Long, String> map = new HashMap<>();

        map.put(2193623L, "0003");
        map.put(2193624L, "0009");
        map.put(2193625L, "0011");
        map.put(2193626L, "0019");
        map.put(2193627L, "0030");
        map.put(2193628L, "0031");
        map.put(2193629L, "0036");
        map.put(2193630L, "0038");
        map.put(2193631L, "0042");
        map.put(2193632L, "0046");
        map.put(2193633L, "0049");
        map.put(2193634L, "0057");
        map.put(2193635L, "0058");
        map.put(2193636L, "0059");
        map.put(2193637L, "0061");
        map.put(2193638L, "0063");
        map.put(2193639L, "0065");
        map.put(2193640L, "0072");
        map.put(2193641L, "0073");
        map.put(2193642L, "0075");
        map.put(2193643L, "0078");
        map.put(2193644L, "0081");
        map.put(2193645L, "0083");
        map.put(2193646L, "0086");
        map.put(2193647L, "0091");
        map.put(2193648L, "0093");
        map.put(2193649L, "0094");
        map.put(2193650L, "0099");
        map.put(2193651L, "0113");
        map.put(2193652L, "0115");
        map.put(2193653L, "0121");
        map.put(2193654L, "0122");
        map.put(2193655L, "0125");
        map.put(2193656L, "0128");
        map.put(2193657L, "0129");
        map.put(2193658L, "0130");
        map.put(2193659L, "0132");
        map.put(2193660L, "0133");
        map.put(2193661L, "0136");
        map.put(2193662L, "0138");
        map.put(2193663L, "0142");
        map.put(2193664L, "0182");
        map.put(2193665L, "0184");
        map.put(2193666L, "0185");
        map.put(2193667L, "0186");
        map.put(2193668L, "0188");
        map.put(2193669L, "0198");
        map.put(2193670L, "0200");
        map.put(2193671L, "0211");
        map.put(2193672L, "0216");
        map.put(2193673L, "0219");
        map.put(2193674L, "0220");
        map.put(2193675L, "0223");
        map.put(2193676L, "0224");
        map.put(2193677L, "0225");
        map.put(2193678L, "0226");
        map.put(2193679L, "0227");
        map.put(2193680L, "0229");
        map.put(2193681L, "0231");
        map.put(2193682L, "0232");
        map.put(2193683L, "0233");
        map.put(2193684L, "0234");
        map.put(2193685L, "0235");
        map.put(2193686L, "0236");
        map.put(2193687L, "0237");
        map.put(2193688L, "0238");
        map.put(2193689L, "0487");
        map.put(2193690L, "0488");
        map.put(2193691L, "1000");
        map.put(2193692L, "1001");
        map.put(2193693L, "1004");
        map.put(2193694L, "1005");
        map.put(2193695L, "1301");
        map.put(2193696L, "1302");
        map.put(2193697L, "1490");
        map.put(2193698L, "2000");
        map.put(2193699L, "2010");
        map.put(2193700L, "2013");
        map.put(2193701L, "2038");
        map.put(2193702L, "2045");
        map.put(2193703L, "2048");
        map.put(2193704L, "2056");
        map.put(2193705L, "2080");
        map.put(2193706L, "2085");
        map.put(2193707L, "2086");
        map.put(2193708L, "2090");
        map.put(2193709L, "2095");
        map.put(2193710L, "2100");
        map.put(2193711L, "2103");
        map.put(2193712L, "2105");
        map.put(2193713L, "2107");
        map.put(2193714L, "2108");
        map.put(2193715L, "2401");
        map.put(2193716L, "2414");
        map.put(2193717L, "2415");
        map.put(2193718L, "2416");
        map.put(2193719L, "2420");
        map.put(2193720L, "2421");
        map.put(2193721L, "2422");
        map.put(2193722L, "2423");
        map.put(2193723L, "2424");
        map.put(2193724L, "2425");
        map.put(2193725L, "2426");
        map.put(2193726L, "2427");
        map.put(2193727L, "2428");
        map.put(2193728L, "2429");
        map.put(2193729L, "2430");
        map.put(2193730L, "2431");
        map.put(2193731L, "2432");
        map.put(2193732L, "2433");
        map.put(2193733L, "3001");
        map.put(2193734L, "3005");
        map.put(2193735L, "3007");
        map.put(2193736L, "3008");
        map.put(2193737L, "3009");
        map.put(2193738L, "3016");
        map.put(2193739L, "3017");
        map.put(2193740L, "3018");
        map.put(2193741L, "3020");
        map.put(2193742L, "3021");
        map.put(2193743L, "3022");
        map.put(2193744L, "3023");
        map.put(2193745L, "3024");
        map.put(2193746L, "3025");
        map.put(2193747L, "3029");
        map.put(2193748L, "3035");
        map.put(2193749L, "3045");
        map.put(2193750L, "3054");
        map.put(2193751L, "3056");
        map.put(2193752L, "3057");
        map.put(2193753L, "3058");
        map.put(2193754L, "3059");
        map.put(2193755L, "3060");
        map.put(2193756L, "3061");
        map.put(2193757L, "3062");
        map.put(2193758L, "3063");
        map.put(2193759L, "3064");
        map.put(2193760L, "3065");
        map.put(2193761L, "3066");
        map.put(2193762L, "3067");
        map.put(2193763L, "3070");
        map.put(2193764L, "3072");
        map.put(2193765L, "3076");
        map.put(2193766L, "3078");
        map.put(2193767L, "3079");
        map.put(2193768L, "3080");
        map.put(2193769L, "3081");
        map.put(2193770L, "3082");
        map.put(2193771L, "3083");
        map.put(2193772L, "3084");
        map.put(2193773L, "3085");
        map.put(2193774L, "3089");
        map.put(2193775L, "3092");
        map.put(2193776L, "3093");
        map.put(2193777L, "3094");
        map.put(2193778L, "3095");
        map.put(2193779L, "3096");
        map.put(2193780L, "3097");
        map.put(2193781L, "3098");
        map.put(2193782L, "3102");
        map.put(2193783L, "3104");
        map.put(2193784L, "3105");
        map.put(2193785L, "3108");
        map.put(2193786L, "3110");
        map.put(2193787L, "3111");
        map.put(2193788L, "3112");
        map.put(2193789L, "3113");
        map.put(2193790L, "3114");
        map.put(2193791L, "3115");
        map.put(2193792L, "3116");
        map.put(2193793L, "3117");
        map.put(2193794L, "3118");
        map.put(2193795L, "3119");
        map.put(2193796L, "3121");
        map.put(2193797L, "3123");
        map.put(2193798L, "3127");
        map.put(2193799L, "3128");
        map.put(2193800L, "3129");
        map.put(2193801L, "3130");
        map.put(2193802L, "3131");
        map.put(2193803L, "3134");
        map.put(2193804L, "3135");
        map.put(2193805L, "3137");
        map.put(2193806L, "3138");
        map.put(2193807L, "3140");
        map.put(2193808L, "3144");
        map.put(2193809L, "3146");
        map.put(2193810L, "3147");
        map.put(2193811L, "3150");
        map.put(2193812L, "3152");
        map.put(2193813L, "3154");
        map.put(2193814L, "3155");
        map.put(2193815L, "3157");
        map.put(2193816L, "3159");
        map.put(2193817L, "3160");
        map.put(2193818L, "3161");
        map.put(2193819L, "3162");
        map.put(2193820L, "3163");
        map.put(2193821L, "3165");
        map.put(2193822L, "3166");
        map.put(2193823L, "3167");
        map.put(2193824L, "3169");
        map.put(2193825L, "3171");
        map.put(2193826L, "3172");
        map.put(2193827L, "3174");
        map.put(2193828L, "3177");
        map.put(2193829L, "3179");
        map.put(2193830L, "3181");
        map.put(2193831L, "3183");
        map.put(2193832L, "3184");
        map.put(2193833L, "3185");
        map.put(2193834L, "3186");
        map.put(2193835L, "3187");
        map.put(2193836L, "3188");
        map.put(2193837L, "3190");
        map.put(2193838L, "3191");
        map.put(2193839L, "2077");
        map.put(2193840L, "2043");
        map.put(2193841L, "2091");
        map.put(2193842L, "2104");
        map.put(2193843L, "2051");
        map.put(2193844L, "1465");
        map.put(2193845L, "0043");
        map.put(2193846L, "6888");

        return map;
    }
    // Maps numeric ids to two-letter ISO country codes.
    static HashMap loadCountryCodes() {
        // run passes this map as countries. The person loaders look up OID_PAIS in it and hand the
        // code to CountryRegistry.findByAlpha2Code. RS, BE, HR and UA each appear under two ids,
        // so both ids lead to the same country.
        HashMap<Long, String> map = new HashMap<>();

        map.put(1719569L, "FR");   // France
        map.put(1719570L, "BE");   // Belgium
        map.put(1719571L, "NL");   // Netherlands
        map.put(1719572L, "DE");   // Germany
        map.put(1719573L, "IT");   // Italy
        map.put(1719574L, "GB");   // United Kingdom
        map.put(1719575L, "IE");   // Ireland
        map.put(1719576L, "DK");   // Denmark
        map.put(1719577L, "GR");   // Greece
        map.put(1719578L, "PT");   // Portugal
        map.put(1719579L, "ES");   // Spain
        map.put(1719580L, "IS");   // Iceland
        map.put(1719582L, "NO");   // Norway
        map.put(1719583L, "SE");   // Sweden
        map.put(1719584L, "FI");   // Finland
        map.put(1719586L, "AT");   // Austria
        map.put(1719587L, "AD");   // Andorra
        map.put(1719588L, "GI");   // Gibraltar
        map.put(1719589L, "VA");   // Vatican City State (Holy See)
        map.put(1719590L, "MT");   // Malta
        map.put(1719592L, "TR");   // Turkey
        map.put(1719597L, "PL");   // Poland
        map.put(1719599L, "HU");   // Hungary
        map.put(1719600L, "RO");   // Romania
        map.put(1719601L, "BG");   // Bulgaria
        map.put(1719602L, "AL");   // Albania
        map.put(1719603L, "KG");   // Kyrgyzstan
        map.put(1719605L, "SI");   // Slovenia
        map.put(1719606L, "HR");   // Croatia
        map.put(1719607L, "BA");   // Bosnia and Herzegovina
        map.put(1719608L, "RS");   // Serbia
        map.put(1719610L, "MK");   // Macedonia
        map.put(1719612L, "MA");   // Morocco
        map.put(1719613L, "DZ");   // Algeria
        map.put(1719614L, "TN");   // Tunisia
        map.put(1719615L, "LY");   // Libya
        map.put(1719616L, "EG");   // Egypt
        map.put(1719617L, "SD");   // Sudan
        map.put(1719618L, "MR");   // Mauritania
        map.put(1719619L, "ML");   // Mali
        map.put(1719620L, "BF");   // Burkina Faso
        map.put(1719621L, "NE");   // Niger
        map.put(1719622L, "TD");   // Chad
        map.put(1719623L, "CV");   // Cape Verde (Cabo Verde)
        map.put(1719624L, "SN");   // Senegal
        map.put(1719625L, "GM");   // Gambia
        map.put(1719626L, "GW");   // Guinea-Bissau
        map.put(1719627L, "GN");   // Guinea
        map.put(1719628L, "SL");   // Sierra Leone
        map.put(1719629L, "LR");   // Liberia
        map.put(1719630L, "CI");   // Côte d'Ivoire
        map.put(1719631L, "GH");   // Ghana
        map.put(1719632L, "TG");   // Togo
        map.put(1719633L, "BJ");   // Benin
        map.put(1719634L, "NG");   // Nigeria
        map.put(1719635L, "CM");   // Cameroon
        map.put(1719636L, "CF");   // Central African Republic
        map.put(1719637L, "GQ");   // Equatorial Guinea
        map.put(1719638L, "ST");   // Sao Tome and Principe
        map.put(1719639L, "GA");   // Gabon
        map.put(1719640L, "CG");   // Congo
        map.put(1719641L, "CD");   // Congo, Democratic Republic of the
        map.put(1719642L, "RW");   // Rwanda
        map.put(1719643L, "BI");   // Burundi
        map.put(1719644L, "SH");   // Saint Helena
        map.put(1719645L, "AO");   // Angola
        map.put(1719646L, "ET");   // Ethiopia
        map.put(1719647L, "DJ");   // Djibouti
        map.put(1719648L, "SO");   // Somalia
        map.put(1719649L, "KE");   // Kenya
        map.put(1719650L, "UG");   // Uganda
        map.put(1719651L, "TZ");   // Tanzania
        map.put(1719652L, "SC");   // Seychelles
        map.put(1719653L, "IO");   // British Indian Ocean Territory
        map.put(1719654L, "MZ");   // Mozambique
        map.put(1719655L, "MG");   // Madagascar
        map.put(1719657L, "MU");   // Mauritius
        map.put(1719658L, "KM");   // Comoros
        map.put(1719659L, "YT");   // Mayotte
        map.put(1719660L, "ZM");   // Zambia
        map.put(1719661L, "ZW");   // Zimbabwe
        map.put(1719663L, "MW");   // Malawi
        map.put(1719664L, "ZA");   // South Africa
        map.put(1719665L, "NA");   // Namibia
        map.put(1719666L, "BW");   // Botswana
        map.put(1719667L, "SZ");   // Swaziland
        map.put(1719668L, "LS");   // Lesotho

        // North and South America
        map.put(1719670L, "US");   // United States
        map.put(1719671L, "PR");   // Puerto Rico
        map.put(1719672L, "CA");   // Canada
        map.put(1719673L, "GL");   // Greenland
        map.put(1719674L, "PM");   // Saint Pierre and Miquelon
        map.put(1719675L, "MX");   // Mexico
        map.put(1719676L, "BM");   // Bermuda
        map.put(1719677L, "GT");   // Guatemala
        map.put(1719678L, "BZ");   // Belize
        map.put(1719679L, "HN");   // Honduras
        map.put(1719680L, "SV");   // El Salvador
        map.put(1719681L, "NI");   // Nicaragua
        map.put(1719682L, "CR");   // Costa Rica
        map.put(1719683L, "PA");   // Panama
        map.put(1719684L, "AI");   // Anguilla
        map.put(1719685L, "CU");   // Cuba
        map.put(1719686L, "KN");   // Saint Kitts and Nevis
        map.put(1719687L, "HT");   // Haiti
        map.put(1719688L, "BS");   // Bahamas
        map.put(1719689L, "TC");   // Turks and Caicos Islands
        map.put(1719690L, "DO");   // Dominican Republic
        map.put(1719691L, "VI");   // United States Virgin Islands
        map.put(1719693L, "AG");   // Antigua and Barbuda
        map.put(1719694L, "DM");   // Dominica
        map.put(1719697L, "KY");   // Cayman Islands
        map.put(1719698L, "JM");   // Jamaica
        map.put(1719699L, "LC");   // St. Lucia
        map.put(1719700L, "VC");   // St. Vincent
        map.put(1719701L, "BB");   // Barbados
        map.put(1719702L, "TT");   // Trinidad and Tobago
        map.put(1719703L, "GD");   // Grenada
        map.put(1719704L, "AW");   // Aruba
        map.put(1719706L, "CO");   // Colombia
        map.put(1719707L, "VE");   // Venezuela
        map.put(1719708L, "GY");   // Guyana
        map.put(1719709L, "SR");   // Suriname
        map.put(1719711L, "EC");   // Ecuador
        map.put(1719712L, "PE");   // Peru
        map.put(1719713L, "BR");   // Brazil
        map.put(1719714L, "CL");   // Chile
        map.put(1719715L, "BO");   // Bolivia
        map.put(1719716L, "PY");   // Paraguay
        map.put(1719717L, "UY");   // Uruguay
        map.put(1719718L, "AR");   // Argentina
        map.put(1719719L, "FK");   // Falklands

        // Asia
        map.put(1719721L, "CY");   // Cyprus
        map.put(1719722L, "LB");   // Lebanon
        map.put(1719723L, "SY");   // Syria
        map.put(1719724L, "IQ");   // Iraq
        map.put(1719725L, "IR");   // Iran
        map.put(1719726L, "IL");   // Israel
        map.put(1719727L, "JO");   // Jordan
        map.put(1719728L, "SA");   // Saudi Arabia
        map.put(1719729L, "KW");   // Kuwait
        map.put(1719730L, "BH");   // Bahrain
        map.put(1719731L, "QA");   // Qatar
        map.put(1719732L, "AE");   // United Arab Emirates
        map.put(1719733L, "OM");   // Oman
        map.put(1719734L, "YE");   // Yemen
        map.put(1719735L, "AF");   // Afghanistan
        map.put(1719736L, "PK");   // Pakistan
        map.put(1719737L, "IN");   // India
        map.put(1719738L, "BD");   // Bangladesh
        map.put(1719739L, "MV");   // Maldives
        map.put(1719740L, "LK");   // Sri Lanka
        map.put(1719741L, "NP");   // Nepal
        map.put(1719742L, "BT");   // Bhutan
        map.put(1719743L, "MM");   // Myanmar (formerly Burma)
        map.put(1719744L, "TH");   // Thailand
        map.put(1719745L, "LA");   // Lao People's Democratic Republic (Lao PDR)
        map.put(1719746L, "VN");   // Viet Nam (Vietnam)
        map.put(1719747L, "KH");   // Cambodia
        map.put(1719748L, "ID");   // Indonesia
        map.put(1719749L, "MY");   // Malaysia
        map.put(1719750L, "BN");   // Brunei
        map.put(1719751L, "SG");   // Singapore
        map.put(1719752L, "PH");   // Philippines
        map.put(1719753L, "MN");   // Mongolia
        map.put(1719754L, "CN");   // China
        map.put(1719755L, "KP");   // Korea (North, aka Democratic People's Republic of Korea)
        map.put(1719756L, "KR");   // Korea (South, aka Republic of Korea)
        map.put(1719757L, "JP");   // Japan
        map.put(1719758L, "TW");   // Taiwan
        map.put(1719759L, "HK");   // Hong Kong
        map.put(1719760L, "MO");   // Macao

        map.put(1719762L, "AU");   // Australia
        map.put(1719763L, "RS");   // Serbia
        map.put(1719764L, "ME");   // Montenegro
        map.put(1719765L, "NR");   // Nauru
        map.put(1719766L, "NZ");   // New Zealand
        map.put(1719768L, "SB");   // Solomon Islands
        map.put(1719769L, "TV");   // Tuvalu
        map.put(1719771L, "NC");   // New Caledonia
        map.put(1719772L, "WF");   // Wallis and Futuna Islands
        map.put(1719773L, "KI");   // Kiribati
        map.put(1719774L, "PN");   // Pitcairn Islands
        map.put(1719776L, "FJ");   // Fiji
        map.put(1719777L, "VU");   // Vanuatu
        map.put(1719778L, "TO");   // Tonga
        map.put(1719780L, "WS");   // Samoa
        map.put(1719781L, "PF");   // French Polynesia

        map.put(1719785L, "SX");   // Sint Maarten (Dutch part)
        map.put(1719787L, "HR");
        map.put(1719788L, "UA");

        map.put(1719789L, "AM");   // Armenia
        map.put(1719790L, "AQ");   // Antarctica
        map.put(1719791L, "AS");   // American Samoa
        map.put(1719792L, "AZ");   // Azerbaijan
        map.put(1719793L, "BE");   // Belgium
        map.put(1719794L, "BV");   // Bouvet Island
        map.put(1719795L, "BY");   // Belarus
        map.put(1719796L, "CC");   // Cocos (Keeling) Islands
        map.put(1719797L, "CH");   // Switzerland
        map.put(1719798L, "CK");   // Cook Islands
        map.put(1719799L, "CX");   // Christmas Island
        map.put(1719800L, "CZ");   // Czech Republic
        map.put(1719801L, "EE");   // Estonia
        map.put(1719802L, "ER");   // Eritrea
        map.put(1719803L, "FM");   // Micronesia, Federated States of
        map.put(1719804L, "FO");   // Faroe Islands
        map.put(1719805L, "GE");   // Georgia
        map.put(1719806L, "GG");   // Guernsey
        map.put(1719807L, "GS");   // South Georgia and the South Sandwich Islands
        map.put(1719808L, "GU");   // Guam
        map.put(1719809L, "HM");   // Heard Island and McDonald Islands
        map.put(1719810L, "IM");   // Isle of Man
        map.put(1719811L, "JE");   // Jersey
        map.put(1719812L, "KZ");   // Kazakhstan
        map.put(1719813L, "LI");   // Liechtenstein
        map.put(1719814L, "LT");   // Lithuania
        map.put(1719815L, "LU");   // Luxembourg
        map.put(1719816L, "LV");   // Latvia
        map.put(1719817L, "MC");   // Monaco
        map.put(1719818L, "MD");   // Moldova, Republic of
        map.put(1719819L, "MH");   // Marshall Islands
        map.put(1719820L, "MP");   // Northern Mariana Islands
        map.put(1719821L, "MS");   // Montserrat
        map.put(1719822L, "NF");   // Norfolk Island
        map.put(1719823L, "NU");   // Niue
        map.put(1719824L, "PS");   // Palestinian Territory, Occupied
        map.put(1719825L, "PW");   // Palau
        map.put(1719826L, "RU");   // Russian Federation
        map.put(1719827L, "SK");   // Slovakia
        map.put(1719828L, "SM");   // San Marino
        map.put(1719829L, "TF");   // French Southern Territories
        map.put(1719830L, "TJ");   // Tajikistan
        map.put(1719831L, "TK");   // Tokelau
        map.put(1719832L, "TL");   // Timor-Leste
        map.put(1719833L, "TM");   // Turkmenistan
        map.put(1719834L, "UA");   // Ukraine
        map.put(1719835L, "UM");   // United States Minor Outlying Islands
        map.put(1719836L, "UZ");   // Uzbekistan
        map.put(1719837L, "VG");   // Virgin Islands, British
        return map;
    }

    /**
     * Runs the OfiPlus import started by startImport: stores the chosen decimal settings, then
     * calls every step in order, handing on the maps each one fills to the steps that read them
     * (persons' codes, customer and supplier tax types, lots, companies, fiscal years, concepts
     * and accounts). closeConnections ends it and releases both source connections.
     */
    static class ImportThread extends Thread
    {
        /**
         * The four decimal settings chosen in the dialog, written by saveSetting at the start of
         * run.
         */
        final IntValue salePriceDecimals;
        final IntValue purchasePriceDecimals;
        final IntValue saleQuantityDecimals;
        final IntValue purchaseQuantityDecimals;
        /**
         * Nine tariff numbers, one per source price column, used by importTariffs and
         * loadArticles.
         */
        final Vector<Value> priceLevels;
        /**
         * Source OID_IDIOMA to chosen language, used by importTranslations.
         */
        final HashMap languages;

        /**
         * Only stores the values; nothing runs until start calls run on the new thread.
         */
        ImportThread(String name, IntValue salePriceDecimals, IntValue purchasePriceDecimals, IntValue saleQuantityDecimals, IntValue purchaseQuantityDecimals, Vector<Value> priceLevels, HashMap languages)
        {
            super(name);
            this.salePriceDecimals = salePriceDecimals;
            this.purchasePriceDecimals = purchasePriceDecimals;
            this.saleQuantityDecimals = saleQuantityDecimals;
            this.purchaseQuantityDecimals = purchaseQuantityDecimals;
            this.priceLevels = priceLevels;
            this.languages = languages;
        }

        @Override
        public void run()
        {
            // The dialog is created here and reaches every loader through the static progress
            // field.
            progress = new ProgressDialog(Messages.get("importando"), true, false);
            progress.setProgress(42);
            progress.showDialog();
            // Logging and verbose output stay off for the whole import, and closeConnections turns
            // them back on.
            DatabaseSession.getInstance().setLogEnabled(false);
            DatabaseSession.getInstance().setVerbose(false);

            // The four settings are written before the first loader runs.
            saveSetting("decimales_precios_ventas", salePriceDecimals);
            saveSetting("decimales_precios_compras", purchasePriceDecimals);
            saveSetting("decimales_cantidades_ventas", saleQuantityDecimals);
            saveSetting("decimales_cantidades_compras", purchaseQuantityDecimals);

            // The three fixed lookup maps are built once. customerTypes and supplierTypes are
            // filled by syncClients and syncSuppliers, and lots by importLots, before the document
            // loaders read them.
            HashMap bankEntities = loadNumericCodes();
            HashMap countries = loadCountryCodes();
            HashMap taxes = idCodeMap();
            HashMap customerTypes = new HashMap();
            HashMap supplierTypes = new HashMap();
            HashMap lots = new HashMap();

            // progress.reset() is called between steps, each of which sets its own message and
            // count.
            importPaymentMethods(); progress.reset();
            importTypes(); progress.reset();
            importTariffs(priceLevels); progress.reset();
            // The person number chain: the value syncClients returns is the first number
            // syncAgents uses, and each later loader continues from the value the one before it
            // returns.
            long nextPerson = syncClients(bankEntities, countries, customerTypes); progress.reset();
            nextPerson = syncAgents(nextPerson, countries); progress.reset();
            nextPerson = syncSuppliers(nextPerson, bankEntities, countries, supplierTypes); progress.reset();
            nextPerson = syncCarriers(nextPerson, countries); progress.reset();
            loadAccountPlan(nextPerson); progress.reset();
            loadFamilies(); progress.reset();
            // loadArticles uses taxes and the same priceLevels that importTariffs stored.
            loadArticles(taxes, priceLevels); progress.reset();
            loadCompositions(); progress.reset();
            importWarehouses(); progress.reset();
            // importCompanies runs first, and its NIF map goes straight into
            // importAccountingCompanies; companies then drives importFiscalYears.
            HashMap companies = importAccountingCompanies(importCompanies()); progress.reset();
            // lots must be filled here, before any line loader or importManufacturingLines runs;
            // lotIds carries the next lot key and code on to importManufacturingLines.
            CalculationResult lotIds = importLots(lots); progress.reset();
            // The language map from the dialog decides which translations are kept.
            importTranslations(languages); progress.reset();
            loadCounters(); progress.reset();
            loadCashRegisters(); progress.reset();
            loadSpecialPrices(); progress.reset();

            // Each document type and its lines share the set of documents sold or bought
            // without VAT.
            HashSet exempt = new HashSet();
            // Budgets and budget lines share the first set.
            loadBudgets(customerTypes, exempt); progress.reset();
            loadBudgetLines(lots, exempt); progress.reset();
            // A fresh set before each header and line pair keeps the OIDs of one document type
            // from matching documents of another type, whose OIDs come from a different source
            // table.
            exempt = new HashSet();
            loadOrders(customerTypes, exempt); progress.reset();
            loadOrderLines(lots, exempt); progress.reset();
            exempt = new HashSet();
            loadDeliveryNotes(customerTypes, exempt); progress.reset();
            loadDeliveryNoteLines(lots, exempt); progress.reset();
            exempt = new HashSet();
            loadInvoices(customerTypes, exempt); progress.reset();
            loadInvoiceLines(lots, exempt); progress.reset();
            exempt = new HashSet();
            // From here on, the sets are filled from supplierTypes.
            loadPurchaseOrders(supplierTypes, exempt); progress.reset();
            loadPurchaseOrderLines(lots, exempt); progress.reset();
            exempt = new HashSet();
            loadDeliveryNotes2(supplierTypes, exempt); progress.reset();
            loadReceiptLines(lots, exempt); progress.reset();
            exempt = new HashSet();
            loadPurchaseInvoices(supplierTypes, exempt); progress.reset();
            loadInvoiceLines2(lots, exempt); progress.reset();

            // loadManufacturingOrders runs first; its result feeds importManufacturingLines
            // together with lots and the lot counters.
            importManufacturingLines(loadManufacturingOrders(), lots, lotIds); progress.reset();
            // Accounting order matters: years need companies, concepts and accounts need years,
            // and ledger lines need the concept and account maps.
            HashMap years = importFiscalYears(companies); progress.reset();
            HashMap concepts = importConcepts(years); progress.reset();
            HashMap accounts = importAccounts(years); progress.reset();
            importJournalEntries(); progress.reset();
            importLedgerLines(accounts, concepts); progress.reset();
            importEntities(); progress.reset();
            importFixedAssets(); progress.reset();
            // importCollections and importPayments read invoices written earlier in this run from
            // the target, not from the sources.
            importCollections(); progress.reset();
            importPayments(); progress.reset();
            // closeConnections must come last, because it clears progress and both sources.
            closeConnections();
            // The success message is shown whatever the steps met, since each step prints and
            // swallows its own exceptions.
            Dialogs.showInfo(Messages.get("completadoConExito"));
        }

        /**
         * Stores a company-wide setting in the configuration table, in place of any row the key
         * had, and drops its cached value so that the loaders read the new one.
         */
        private void saveSetting(String key, IntValue value)
        {
            // Removing every row with this key first leaves one row per setting.
            Vector filter = new Vector();
            filter.add(new FilterNode(new FilterCondition(ConfigTable.getInstance().getField(0)), new TextValue(key)));
            DatabaseSession.getInstance().removeRecords(ConfigTable.getInstance(), filter);
            Vector fields = new Vector();
            fields.add(ConfigTable.getInstance().getField(0));
            fields.add(ConfigTable.getInstance().getField(1));
            Vector values = new Vector();
            values.add(new TextValue(key));
            // The number is stored as text in the second field; 3 becomes "3".
            values.add(new TextValue(value.getInteger().toString()));
            DatabaseSession.getInstance().firstRecord(ConfigTable.getInstance(), fields, values, false);
            DatabaseSession.getInstance().config.releaseRecord(ValueCache.findDescriptor(key));
        }
    }
}
