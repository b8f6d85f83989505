package com.taltetec.G4100.sync;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.config.Descriptors;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.forms.ElementFactory;
import com.taltetec.G4100.forms.fields.BaseField;
import com.taltetec.G4100.forms.fields.CodeSearchPanel;
import com.taltetec.G4100.forms.fields.IntegerField;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.tables.KeyTable;
import com.taltetec.G4100.tables.Languages;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.text.Messages;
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

// Imports master data from an external database: the language list, the price and quantity
// decimal settings, the tariffs, the payment methods and the types.
public class CatalogLoader
{
    static void importPaymentMethods()
    {
        try
        {
            progress.setMessage(Messages.get("formasDePago"));

            Vector fields = new Vector();

            // The field order must match the order of values in each row built below: OID, PAGO,
            // DESCRIPCION, then VTO1 to VTO6 into fields 11 to 16.
            fields.add(PaymentMethodTable.getInstance().getKeyField());
            fields.add(PaymentMethodTable.getInstance().getAuxiliaryField());
            fields.add(PaymentMethodTable.getInstance().getField(0));
            fields.add(PaymentMethodTable.getInstance().getField(11));
            fields.add(PaymentMethodTable.getInstance().getField(12));
            fields.add(PaymentMethodTable.getInstance().getField(13));
            fields.add(PaymentMethodTable.getInstance().getField(14));
            fields.add(PaymentMethodTable.getInstance().getField(15));
            fields.add(PaymentMethodTable.getInstance().getField(16));

            // The count is read once, and it fixes both the progress total and the number of
            // pages.
            ResultSet result = database.query("SELECT COUNT(*) FROM tbfct_formas_pago");

            if(result.next())
            {
                int c = result.getInt(1);

                result.close();

                progress.advance(c);

                // Each query here is followed by a release of lock2 once its result has been read,
                // including the count query.
                database.lock2.release();

                int o = 0;
                long e = 0;
                long fix = 100000;

                while(o < c)
                {
                    Vector<Vector<Value>> values = new Vector();

                    // Keyset paging: each page starts after the last OID read, so no rows are
                    // skipped or repeated even though the offset stays at 0. The loop makes ceil(c
                    // / 1000) passes whatever each page returns, e.g. c = 2500 gives three pages.
                    result = database.query("SELECT OID_FORMA_PAGO, PAGO, DESCRIPCION, VTO1, VTO2, VTO3, VTO4, VTO5, VTO6 FROM tbfct_formas_pago WHERE OID_FORMA_PAGO > " + e + " ORDER BY OID_FORMA_PAGO ASC LIMIT 0, 1000");

                    while(result.next())
                    {
                        e = result.getLong(1);

                        Vector<Value> temp = new Vector();

                        temp.add(new LongValue(e));

                        try
                        {
                            long l = Long.parseLong(result.getString(2));

                            temp.add(new NumericValue(l));
                        }
                        catch(Exception ex)
                        {
                            // A non-numeric PAGO code gets a sequential substitute, so the first
                            // gets 100000 and the next 100001. The counter is local, so codes only
                            // stay distinct within this run of the method.
                            temp.add(new NumericValue(fix++));
                        }

                        temp.add(new TextValue(result.getString(3)));
                        temp.add(new IntValue(result.getInt(4)));
                        temp.add(new IntValue(result.getInt(5)));
                        temp.add(new IntValue(result.getInt(6)));
                        temp.add(new IntValue(result.getInt(7)));
                        temp.add(new IntValue(result.getInt(8)));
                        temp.add(new IntValue(result.getInt(9)));

                        values.add(temp);
                        progress.resetSubProgress();
                    }

                    result.close();
                    database.lock2.release();

                    o += 1000;

                    // Each page is written before the next page is queried.
                    DatabaseSession.getInstance().queryAll(PaymentMethodTable.getInstance(), fields, values, false);
                }
            }
        }
        catch(Exception ex)
        {
            // A failure here is only printed, so the remaining imports still go ahead.
            ex.printStackTrace();
        }
    }

    static void importTypes()
    {
        try
        {
            progress.setMessage(Messages.format("etiquetasDe1", new String[]{Messages.get("persona")}));

            Vector fields = new Vector();

            // Key, auxiliary and field 0 receive OID_TIPO, TIPO and DESCRIPCION, in that order.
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
                long fix = 100000;

                while(o < c)
                {
                    Vector<Vector<Value>> values = new Vector();

                    // Same keyset paging as for payment methods. The fix counter also restarts at
                    // 100000 here, so a substituted type code may equal a substituted payment
                    // method code.
                    result = database.query("SELECT OID_TIPO, TIPO, DESCRIPCION FROM tbfct_tipos WHERE OID_TIPO > " + e + " ORDER BY OID_TIPO ASC LIMIT 0, 1000");

                    while(result.next())
                    {
                        e = result.getLong(1);

                        Vector<Value> temp = new Vector();

                        temp.add(new LongValue(e));

                        try
                        {
                            long l = Long.parseLong(result.getString(2));

                            temp.add(new NumericValue(l));
                        }
                        catch(Exception ex)
                        {
                            temp.add(new NumericValue(fix++));
                        }

                        temp.add(new TextValue(result.getString(3)));

                        values.add(temp);
                        progress.resetSubProgress();
                    }

                    result.close();
                    database.lock2.release();

                    o += 1000;

                    DatabaseSession.getInstance().queryAll(KeyTable.getInstance(), fields, values, false);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static boolean startImport(String from1, String from2)
    {
        database = new MysqlDatabase(from1);
        accountingDatabase = new MysqlDatabase(from2);

        // A null result means the source could not be queried, and the import is abandoned before
        // any dialog is shown.
        if(database.query("SELECT 1 FROM tbfct_empresas LIMIT 0,1") == null)
        {
            return false;
        }

        database.lock2.release();

        // The accounting source is checked too, but only the main source is read by the methods in
        // this class.
        if(accountingDatabase.query("SELECT 1 FROM tbcnt_empresa LIMIT 0,1") == null)
        {
            return false;
        }

        accountingDatabase.lock2.release();

        HashMap default1 = new HashMap();
        Vector<Value> default2 = new Vector();
        IntValue default3;
        IntValue default4;
        IntValue default5;
        IntValue default6;

        try
        {
            ResultSet result = database.query("SELECT OID_IDIOMA, DESCRIPCION FROM tbfct_idiomas");
            WatermarkedPanel panel = new WatermarkedPanel();

            panel.setLayout2(new GridBagLayout());

            Vector<CodeSearchPanel> v1 = new Vector();
            Vector<IntegerField> v2 = new Vector();
            // All four decimal settings start at 3 and can be changed in the dialog.
            ButtonPanel imp1 = (ButtonPanel)ElementFactory.createElementSimple(Descriptors.findDescriptor("decimales_precios_ventas"));
            ((BaseField)imp1.getControls().get(0)).setValue2(new IntValue(3));
            ButtonPanel imp2 = (ButtonPanel)ElementFactory.createElementSimple(Descriptors.findDescriptor("decimales_precios_compras"));
            ((BaseField)imp2.getControls().get(0)).setValue2(new IntValue(3));
            ButtonPanel imp3 = (ButtonPanel)ElementFactory.createElementSimple(Descriptors.findDescriptor("decimales_cantidades_ventas"));
            ((BaseField)imp3.getControls().get(0)).setValue2(new IntValue(3));
            ButtonPanel imp4 = (ButtonPanel)ElementFactory.createElementSimple(Descriptors.findDescriptor("decimales_cantidades_compras"));
            ((BaseField)imp4.getControls().get(0)).setValue2(new IntValue(3));
            int r = 0;

            // Anchors 13 and 17 are GridBagConstraints.EAST and WEST, so labels sit right-aligned
            // against left-aligned inputs.
            panel.addChild((ComponentPanel)imp1.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp1.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, 17, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp2.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp2.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, 17, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp3.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp3.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, 17, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp4.getLabels().get(0), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
            panel.addChild((ComponentPanel)imp4.getComponents().get(0), new GridBagConstraints(1, r++, 1, 1, 0.0, 0.0, 17, 0, ThemeManager.smallInsets, 0, 0));

            while(result.next())
            {
                String s = result.getString(2);

                v1.add(new CodeSearchPanel(Languages.create()));
                ((CodeSearchPanel)v1.lastElement()).getComponent().tag = new LongValue(result.getLong(1));

                // The selector is filled in only when the lowercased source description matches
                // exactly one language. Otherwise it is left for the user to choose.
                Vector<Value> v3 = Languages.create().find(new TextValue(s.toLowerCase()));

                if(v3.size() == 1)
                {
                    ((CodeSearchPanel)v1.lastElement()).setValue2((Value)v3.get(0));
                }

                panel.addChild(new HelpLabel(s), new GridBagConstraints(0, r, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
                panel.addChild(((CodeSearchPanel)v1.lastElement()).getComponent(), new GridBagConstraints(1, r, 1, 1, 1.0, 0.0, 17, 0, ThemeManager.smallInsets, 0, 0));
                ++r;
            }

            result.close();
            database.lock2.release();

            // There are nine price rows, one per tariff. Prices 1 to 5 start at 1 to 5 and prices
            // 6 to 9 start empty.
            for(int e = 0; e < 9; ++e)
            {
                String s = Messages.get("precio") + " " + (e + 1);

                v2.add(new IntegerField(0, 5));

                if(e < 5)
                {
                    ((IntegerField)v2.lastElement()).setValue2(new IntValue(e + 1));
                }

                // These rows continue below the language rows, at r + e.
                panel.addChild(new HelpLabel(s), new GridBagConstraints(0, r + e, 1, 1, 0.0, 0.0, 13, 0, ThemeManager.smallInsets, 0, 0));
                panel.addChild(((IntegerField)v2.lastElement()).getInput(), new GridBagConstraints(1, r + e, 1, 1, 1.0, 0.0, 17, 0, ThemeManager.smallInsets, 0, 0));
            }

            // Any result other than 0 cancels the whole import.
            if(Dialogs.confirmPanel(panel, Messages.get("informacion")) == 0)
            {
                Iterator i = v1.iterator();

                while(i.hasNext())
                {
                    CodeSearchPanel temp = (CodeSearchPanel)i.next();

                    // This maps each source language OID to the number of the language selected
                    // for it.
                    default1.put(((LongValue)temp.getComponent().tag).getValue5(), temp.getSelection().getNumber());
                }

                i = v2.iterator();

                while(i.hasNext())
                {
                    IntegerField temp = (IntegerField)i.next();

                    // This list holds exactly nine entries, in tariff order, and it is what
                    // importTariffs reads by index.
                    default2.add(new LongValue(temp.readNumber().getInteger().intValue()));
                }

                default3 = (IntValue)((BaseField)imp1.getControls().get(0)).getValue();
                default4 = (IntValue)((BaseField)imp2.getControls().get(0)).getValue();
                default5 = (IntValue)((BaseField)imp3.getControls().get(0)).getValue();
                default6 = (IntValue)((BaseField)imp4.getControls().get(0)).getValue();
            }
            else
            {
                return false;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();

            return false;
        }

        // The import runs on its own thread, so true only means it was started, not that it
        // finished.
        new ImportThread("ImportadorOfiPlus", default3, default4, default5, default6, default2, default1).start();

        return true;
    }

    /**
     * Creates tariffs 1 to 9 with fixed names. Prices must hold at least nine values, and entry i
     * becomes field 3 of tariff i + 1.
     */
    private static void importTariffs(Vector<Value> prices)
    {
        try
        {
            progress.setMessage(Messages.get("tarifas"));

            Vector fields = new Vector();

            fields.add(Rates.find().getKeyField());
            fields.add(Rates.find().getAuxiliaryField());
            fields.add(Rates.find().getField(0));
            fields.add(Rates.find().getField(3));

            Vector<Vector<Value>> values = new Vector();

            for(int i = 0; i < 9; i++)
            {
                Vector<Value> temp = new Vector();

                temp.add(new LongValue(i + 1));
                temp.add(new NumericValue(i + 1));
                temp.add(new TextValue(Messages.get("tarifa") + " " + (i + 1)));
                temp.add((Value)prices.get(i));

                values.add(temp);
            }

            DatabaseSession.getInstance().queryAll(Rates.find(), fields, values, false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    static ProgressDialog progress;
    static MysqlDatabase database;
    static MysqlDatabase accountingDatabase;
}
