/*
 * Builds a usage dashboard on a background thread. DashboardLoader.run sends a long series of
 * count and select queries through DatabaseSession.getInstance(), turns the results into scores,
 * and then builds the panels that show them in a report window. The shared ProgressDialog is shown
 * first and reset between query groups. It is closed only after the whole layout is built, just
 * before MenuActions.showReportWindow receives the scroll panel. Every measure lives in a local
 * variable that feeds one TimedProgressPanel (a value against a maximum) and one SmileyLabel
 * (built from a boolean threshold), so changing how a measure is scaled means changing its
 * computation, its panel maximum and its smiley condition together. Many filter vectors grow in
 * place, so a second count runs with all the conditions of the first plus one more.
 */
package com.taltetec.G4100.dashboard;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AccessLogTable;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CampanaTable;
import com.taltetec.G4100.tables.CaptationMethods;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.MyMenuTable;
import com.taltetec.G4100.tables.NeedsValuation;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.RelationValuation;
import com.taltetec.G4100.tables.SalesValuation;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.ScheduleTable;
import com.taltetec.G4100.tables.TableColorTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.ValoracionesEconomicas;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.SmileyLabel;
import com.taltetec.G4100.ui.panels.TimedProgressPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * A Thread subclass whose work is all in run. Nothing is returned; the result is a window opened
 * at the end of run, after every query and widget has been built on this thread.
 */
class DashboardLoader extends Thread {
    /**
     * The dialog is final and set only in the constructor. run calls showDialog once at the start,
     * reset between query groups, and close once before the report window opens.
     */
    final ProgressDialog progress;

    /**
     * The name s goes to Thread(String) and becomes the thread's name. _progress is stored without
     * a check, so a null dialog fails at the first line of run.
     */
    DashboardLoader(String s, ProgressDialog _progress) {
        super(s);
        progress = _progress;
    }

    /**
     * Works in a fixed order: queries and scores, then bars, smileys and help buttons, then the
     * grid layout, and finally closing the dialog and showing the window. The queries are
     * sequential and blocking, and each one reads its own filter vector or a fresh empty one.
     */
    @Override
    public void run() {
        progress.showDialog();
        // Four reference dates are built from CalendarDate(true) and shifted back by three, four,
        // six and one month. Most queries below reuse these objects instead of building their own,
        // so a query's time window is changed by choosing a different one of the four.
        CalendarDate date3MesesAtras = new CalendarDate(true).addMonths(-3);
        CalendarDate date4MesesAtras = new CalendarDate(true).addMonths(-4);
        CalendarDate date6MesesAtras = new CalendarDate(true).addMonths(-6);
        CalendarDate date1MesAtras = new CalendarDate(true).addMonths(-1);
        // Los porcentajes se calculan en centésimas (10000 = 100 %)
        int porcentajeApuntesDefinitivos = 0;
        // The journal filter starts with a single condition: column 1 compared with the
        // three-months-back date under code 3. The same vector is reused for the second count.
        Vector filtrosApuntes = new Vector<>();
        filtrosApuntes.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getColumn(1)), date3MesesAtras, 3));
        int total = DatabaseSession.getInstance().countFor(JournalEntries.getInstance(), filtrosApuntes);
        // totalApuntes keeps the raw count for the pContabilidad bar, whose maximum is 100. Its
        // smiley turns on at 100 entries or more.
        int totalApuntes = total;
        progress.reset();
        // Adds the condition that column 14 equals false, so apuntesDefinitivos counts the
        // three-month entries that also meet it.
        filtrosApuntes.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getColumn(14)),
                new BooleanValue(false)));
        int apuntesDefinitivos = DatabaseSession.getInstance().countFor(JournalEntries.getInstance(), filtrosApuntes);
        if (total > 0) {
            // An integer ratio in hundredths, guarded against zero entries. For example, 45 of 60
            // gives 45 * 10000 / 60 = 7500, which is shown later as 75 after dividing by 100. The
            // product is computed in int, so it stays in range only while apuntesDefinitivos is at
            // most 214748.
            porcentajeApuntesDefinitivos = apuntesDefinitivos * 10000 / total;
        }
        progress.reset();
        int porcentajeContabilizados = 0;
        // The document ratio pools five sources: sales invoices, purchase invoices, expense
        // invoices, collections and payments. For each one, the date condition alone gives the
        // total, and the date plus a boolean condition gives the accounted subset.
        Vector filtrosDocumentos = new Vector<>();
        // Sales invoices come from InvoiceListView.getInvoiceView(), filtered on column 1 against
        // the three-month date under code 3. The two counts from this view are kept apart so they
        // can be added to the other sources.
        filtrosDocumentos.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getColumn(1)), date3MesesAtras, 3));
        int facturasVenta = DatabaseSession.getInstance().countFor(InvoiceListView.getInvoiceView(), filtrosDocumentos);
        // A sales invoice counts as accounted when column 68 of the invoice view is true.
        filtrosDocumentos.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getColumn(68)),
                new BooleanValue(true)));
        int facturasVentaContabilizadas = DatabaseSession.getInstance().countFor(InvoiceListView.getInvoiceView(), filtrosDocumentos);
        // Cleared before the next table, because the conditions name columns of the invoice view.
        // Without the clear, the purchase invoice query would also carry the sales invoice
        // conditions.
        filtrosDocumentos.clear();
        // Purchase invoices use column 1 for the date and column 43 for the accounted flag. The
        // results keep accumulating in totalDocumentos and documentosContabilizados.
        filtrosDocumentos.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getColumn(1)), date3MesesAtras, 3));
        int totalDocumentos = facturasVenta + DatabaseSession.getInstance().countFor(PurchaseInvoice.getInstance(), filtrosDocumentos);
        filtrosDocumentos.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getColumn(43)),
                new BooleanValue(true)));
        int documentosContabilizados = facturasVentaContabilizadas
                + DatabaseSession.getInstance().countFor(PurchaseInvoice.getInstance(), filtrosDocumentos);
        filtrosDocumentos.clear();
        // Expense invoices use column 1 for the date and column 16 for the accounted flag.
        filtrosDocumentos.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getColumn(1)), date3MesesAtras, 3));
        totalDocumentos += DatabaseSession.getInstance().countFor(ExpenseInvoiceTable.getInstance(), filtrosDocumentos);
        filtrosDocumentos.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getColumn(16)),
                new BooleanValue(true)));
        documentosContabilizados += DatabaseSession.getInstance().countFor(ExpenseInvoiceTable.getInstance(), filtrosDocumentos);
        filtrosDocumentos.clear();
        // Collections and payments filter the date on column 2 rather than column 1, and both use
        // column 16 for the flag.
        filtrosDocumentos.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getColumn(2)), date3MesesAtras, 3));
        totalDocumentos += DatabaseSession.getInstance().countFor(CollectionsList.getInstance(), filtrosDocumentos);
        filtrosDocumentos.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getColumn(16)),
                new BooleanValue(true)));
        documentosContabilizados += DatabaseSession.getInstance().countFor(CollectionsList.getInstance(), filtrosDocumentos);
        filtrosDocumentos.clear();
        filtrosDocumentos.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getColumn(2)), date3MesesAtras, 3));
        totalDocumentos += DatabaseSession.getInstance().countFor(PaymentTable.getInstance(), filtrosDocumentos);
        filtrosDocumentos.add(new FilterNode(new FilterCondition(PaymentTable.getInstance().getColumn(16)),
                new BooleanValue(true)));
        documentosContabilizados += DatabaseSession.getInstance().countFor(PaymentTable.getInstance(), filtrosDocumentos);
        if (totalDocumentos > 0) {
            // Uses the same hundredths scale as above: 180 accounted out of 240 documents gives
            // 7500. The smiley turns on at 9000 or more, and the bar shows the value divided by
            // 100 against a maximum of 90.
            porcentajeContabilizados = documentosContabilizados * 10000 / totalDocumentos;
        }
        progress.reset();
        Vector filtrosImputados = new Vector<>();
        // Documents are filtered on column 3 against the four-months-back date under code 3. The
        // raw count feeds a bar with maximum 50 and a smiley that turns on at 50 or more.
        filtrosImputados.add(new FilterNode(new FilterCondition(DocumentEntity.getInstance().getColumn(3)), date4MesesAtras, 3));
        int documentosImputados = DatabaseSession.getInstance().countFor(DocumentEntity.getInstance(), filtrosImputados);
        progress.reset();
        Vector filtrosIncidencias = new Vector<>();
        // Incidents are filtered on column 9 against the one-month date under code 3, and on
        // column 1 against LongValue(0) under code 8. Both conditions go into a single count.
        filtrosIncidencias.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getColumn(9)), date1MesAtras, 3));
        filtrosIncidencias.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getColumn(1)),
                new LongValue(0L), 8));
        // incidencias is not capped, so it can exceed the bar maximum. The smiley compares it with
        // the computed target.
        int incidencias = DatabaseSession.getInstance().countFor(IncidentModule.getInstance(), filtrosIncidencias);
        // Objetivo: 100 más 10 por cada agente
        int objetivoIncidencias = DatabaseSession.getInstance().countFor(AgentTable.getInstance(), new Vector()) * 10;
        // With 3 agents the target is 3 * 10 + 100 = 130, used both as pCrm's maximum and as the
        // smiley threshold. An empty agent table still leaves a target of 100.
        objetivoIncidencias += 100;
        progress.reset();
        boolean bcopiaActualizada;
        // The cached value is read by name and cast to DateTime. The check is true when that value
        // plus 7 days compares greater than DateTime(true). Any exception thrown here, including a
        // failed cast or a missing value, sets the check to false.
        try {
            bcopiaActualizada = ((DateTime) ValueCache.getByName("fecha_ultima_copia")).addDays(7)
                    .compareWith(new DateTime(true)) > 0;
            // This reset is inside the try, so it is skipped when the backup check throws.
            progress.reset();
        } catch (Exception _ex) {
            bcopiaActualizada = false;
        }
        Vector filtrosTiendas = new Vector<>();
        // The filter list stays empty, so every virtual store row counts. The bar maximum is 1 and
        // the smiley needs at least one row.
        int torigenActualizado = DatabaseSession.getInstance().countFor(VirtualStore.getInstance(), filtrosTiendas);
        progress.reset();
        Vector filtrosEnvios = new Vector<>();
        // Saved distributions score up to 20 points: the unfiltered count capped at 10, plus twice
        // the count of rows matching two extra conditions.
        int tenviosAutomatizados = DatabaseSession.getInstance().countFor(SavedDistributionTable.getInstance(), filtrosEnvios);
        if (tenviosAutomatizados > 10) {
            tenviosAutomatizados = 10;
        }
        // Both conditions are added only after the unfiltered count, so that count ignores them.
        // They are column 19 against IntValue(20) under code 8, and column 28 against the
        // one-month date under code 3.
        filtrosEnvios.add(new FilterNode(new FilterCondition(SavedDistributionTable.getInstance().getColumn(19)),
                new IntValue(20), 8));
        filtrosEnvios.add(new FilterNode(new FilterCondition(SavedDistributionTable.getInstance().getColumn(28)), date1MesAtras, 3));
        // For example, 4 saved rows and 5 matching ones give 4 + 5 * 2 = 14. With 12 saved and 6
        // matching, the sum is 10 + 12 = 22, which is cut to 20 below; the smiley needs 20 or
        // more.
        tenviosAutomatizados += DatabaseSession.getInstance().countFor(SavedDistributionTable.getInstance(), filtrosEnvios) * 2;
        if (tenviosAutomatizados > 20) {
            tenviosAutomatizados = 20;
        }
        progress.reset();
        int porcentajeConPrecio = 0;
        Vector filtrosPrecios = new Vector<>();
        // Articles in the base set must have columns 56 and 33 equal to false. Both conditions
        // stay in the vector for the priced count as well.
        filtrosPrecios.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(56)),
                new BooleanValue(false)));
        filtrosPrecios.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(33)),
                new BooleanValue(false)));
        // tarticulosActivos is the divisor of the priced ratio. The ratio is only computed when it
        // is above zero.
        int tarticulosActivos = DatabaseSession.getInstance().countFor(Articles.getInstance(), filtrosPrecios);
        // The third condition compares column 50 with a zero DecimalValue under code 3, so the
        // second count runs with all three conditions.
        filtrosPrecios.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(50)),
                new DecimalValue(0L, 0), 3));
        int tarticulosConPrecio = DatabaseSession.getInstance().countFor(Articles.getInstance(), filtrosPrecios);
        if (tarticulosActivos > 0) {
            // For example, 297 priced of 300 active gives 9900, exactly the smiley threshold,
            // while 296 of 300 gives 9866 and leaves the smiley off. The bar shows the value
            // divided by 100 against a maximum of 99.
            porcentajeConPrecio = tarticulosConPrecio * 10000 / tarticulosActivos;
        }
        progress.reset();
        Vector filtrosAccesos = new Vector<>();
        // Counts access-log rows from the last month (column 3, code 3) whose column 2 matches the
        // text "Acceso API" with the default comparison. The count is not capped and is shown
        // against a maximum of 10.
        filtrosAccesos.add(new FilterNode(new FilterCondition(AccessLogTable.getInstance().getColumn(3)), date1MesAtras, 3));
        filtrosAccesos.add(new FilterNode(new FilterCondition(AccessLogTable.getInstance().getColumn(2)),
                new TextValue("Acceso API")));
        int taccesosAPI = DatabaseSession.getInstance().countFor(AccessLogTable.getInstance(), filtrosAccesos);
        progress.reset();
        Vector filtrosColores = new Vector<>();
        // Table colours, views and filters are each counted with an empty list, so every row
        // counts. Each bar has maximum 5 and each smiley turns on at 5 rows or more.
        int tcoloresDeTabla = DatabaseSession.getInstance().countFor(TableColorTable.getInstance(), filtrosColores);
        progress.reset();
        Vector filtrosVistas = new Vector<>();
        int tvistas = DatabaseSession.getInstance().countFor(TableView.getInstance(), filtrosVistas);
        progress.reset();
        Vector filtrosFiltros = new Vector<>();
        int tfiltros = DatabaseSession.getInstance().countFor(FilterTable.getInstance(), filtrosFiltros);
        progress.reset();
        Vector filtrosMenu = new Vector<>();
        // A menu entry must pass column 4 against an empty TextValue under code 1. It must also
        // pass a group node built with code 6, whose two children compare column 3 with the
        // current user's id and with LongValue(0).
        filtrosMenu.add(new FilterNode(new FilterCondition(MyMenuTable.getMyMenuTable().getColumn(4)),
                new TextValue(""), 1));
        // The children are attached through lastElement() right after this add. Adding another
        // node in between would attach them to the wrong node.
        filtrosMenu.add(new FilterNode(6));
        ((FilterNode) filtrosMenu.lastElement()).children
                .add(new FilterNode(new FilterCondition(MyMenuTable.getMyMenuTable().getColumn(3)),
                Aplicacion.connectionState.getUserId()));
        ((FilterNode) filtrosMenu.lastElement()).children
                .add(new FilterNode(new FilterCondition(MyMenuTable.getMyMenuTable().getColumn(3)),
                new LongValue(0L)));
        // One menu entry is enough: the bar maximum is 1 and the smiley checks mimenu >= 1.
        int mimenu = DatabaseSession.getInstance().countFor(MyMenuTable.getMyMenuTable(), filtrosMenu);
        progress.reset();
        // The total number of persons, counted with an empty list, is the base of the completeness
        // score below.
        int tpersonas = DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), new Vector());
        Vector filtrosPersonas = new Vector<>();
        // Three single-column counts follow, each using code 14 and IntValue(0): column 11, then
        // column 9, then column 5. The list is cleared between them, so each count has exactly one
        // condition.
        filtrosPersonas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)),
                new IntValue(0), 14));
        int npersonasSinNombre = DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), filtrosPersonas);
        filtrosPersonas.clear();
        filtrosPersonas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(9)),
                new IntValue(0), 14));
        int npersonasSinDireccion = DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), filtrosPersonas);
        filtrosPersonas.clear();
        filtrosPersonas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(5)),
                new IntValue(0), 14));
        int npersonasSinLocalidad = DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), filtrosPersonas);
        filtrosPersonas.clear();
        // The fourth count applies all three column conditions together in one query.
        filtrosPersonas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(11)),
                new IntValue(0), 14));
        filtrosPersonas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(9)),
                new IntValue(0), 14));
        filtrosPersonas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(5)),
                new IntValue(0), 14));
        // The score is 4 * tpersonas minus the four counts, divided by tpersonas, halved and
        // multiplied by 100. It is computed in double and truncated to int. The bar shows it
        // against 100, and the smiley needs 100 or more.
        int porcentajeDatosPersonas = (int) ((double) (tpersonas * 4 - npersonasSinNombre - npersonasSinDireccion
                - npersonasSinLocalidad
                - DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), filtrosPersonas))
                / tpersonas / 2.0 * 100.0);
        progress.reset();
        // Article completeness takes three times the total and subtracts three counts: rows
        // matched by column 15 with a null value under code 12, rows with column 16 equal to a
        // zero DecimalValue under code 0, and rows matching five columns together.
        int tarticulos = DatabaseSession.getInstance().countFor(Articles.getInstance(), new Vector());
        Vector filtrosArticulos = new Vector<>();
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(15)), null, 12));
        int tarticulosSinNombre = DatabaseSession.getInstance().countFor(Articles.getInstance(), filtrosArticulos);
        filtrosArticulos.clear();
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(16)),
                new DecimalValue(0L, 0), 0));
        int tarticulosSinPrecio = DatabaseSession.getInstance().countFor(Articles.getInstance(), filtrosArticulos);
        filtrosArticulos.clear();
        // Columns 1, 2, 35, 3 and 48 are each compared with IntValue(0) under code 14, and all
        // five conditions go into one count.
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(1)),
                new IntValue(0), 14));
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(2)),
                new IntValue(0), 14));
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(35)),
                new IntValue(0), 14));
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(3)),
                new IntValue(0), 14));
        filtrosArticulos.add(new FilterNode(new FilterCondition(Articles.getInstance().getColumn(48)),
                new IntValue(0), 14));
        // For example, 200 articles with tarticulosSinNombre 10, tarticulosSinPrecio 10 and a
        // five-column count of 0 give (600 - 20) / 200 / 3 * 100 ≈ 96.7, truncated to 96. That is
        // above the smiley threshold of 90, which is also the bar maximum.
        int porcentajeDatosArticulos = (int) ((double) (tarticulos * 3 - tarticulosSinNombre - tarticulosSinPrecio
                - DatabaseSession.getInstance().countFor(Articles.getInstance(), filtrosArticulos))
                / tarticulos / 3.0 * 100.0);
        progress.reset();
        // Cada criterio cumplido suma un punto
        int puntosEmail = 0;
        // Email can earn up to five points: any mail server row; a row whose column 1 ends with
        // the domain in its column 0; a column 0 differing from the fixed address; ten or more
        // matching sent-message events; and ten or more matching received-message events.
        if (DatabaseSession.getInstance().countFor(EmailServers.getInstance(), new Vector()) > 0) {
            puntosEmail++;
        }
        // Only columns 0 and 1 are selected, so in each result row firstElement() is column 0 and
        // elementAt(1) is column 1.
        Vector camposCorreo = new Vector<>();
        camposCorreo.add(new FilterCondition(EmailServers.getInstance().getColumn(0)));
        camposCorreo.add(new FilterCondition(EmailServers.getInstance().getColumn(1)));
        // The empty filter list returns every mail server row. Both loops below read this same
        // result.
        Vector entradasCorreo = DatabaseSession.getInstance()
                .select(EmailServers.getInstance(), camposCorreo, new Vector());
        // Rows whose column 0 has no "@" are skipped. The first row whose column 1 ends with the
        // text after the first "@" earns one point and ends the loop, so several matching rows
        // still give only one point.
        for (Vector entrada : (Vector<Vector>) entradasCorreo) {
            if (!((Value) entrada.firstElement()).getText().contains("@")) {
                continue;
            }
            String dominio = ((Value) entrada.firstElement()).getText()
                    .substring(((Value) entrada.firstElement()).getText().indexOf("@") + 1);
            if (((Value) entrada.elementAt(1)).getText().endsWith(dominio)) {
                puntosEmail++;
                break;
            }
        }
        // Earns a point for the first row whose column 0 is not exactly the fixed address. The
        // break limits this to one point, and an empty table earns nothing here.
        for (Vector entrada : (Vector<Vector>) entradasCorreo) {
            if (!((Value) entrada.firstElement()).getText().equals("no-reply@mailer.example")) {
                puntosEmail++;
                break;
            }
        }
        Vector filtrosEventos = new Vector<>();
        // Event rows are matched on column 2 against the emailEnviadoA1 message formatted with an
        // empty argument, under code 13, and on column 5 against a DateTime one month back, under
        // code 3.
        filtrosEventos.add(new FilterNode(new FilterCondition(EventTable.getEventTable().getColumn(2)),
                new TextValue(Messages.format("emailEnviadoA1", new String[]{""})), 13));
        filtrosEventos.add(new FilterNode(new FilterCondition(EventTable.getEventTable().getColumn(5)),
                new DateTime(true).addMonths(-1), 3));
        // Ten or more matching events in the window earn the point; fewer earn nothing, with no
        // partial credit.
        if (DatabaseSession.getInstance().countFor(EventTable.getEventTable(), filtrosEventos) >= 10) {
            puntosEmail++;
        }
        ((FilterNode) filtrosEventos.firstElement()).value = new TextValue(Messages.format("emailRecibidoEn1Desde2",
                new String[]{"@@", "##"})
                .substring(0,
                Messages.format("emailRecibidoEn1Desde2", new String[]{"@@", "##"}).indexOf("@@")));
        // Just above, the first node's value was replaced in place while the date condition was
        // kept. The emailRecibidoEn1Desde2 message is formatted with the markers "@@" and "##" and
        // cut just before "@@", keeping only the fixed text ahead of the first argument; for
        // example, "Mail in @@ from ##" keeps "Mail in ". The message must contain "@@", or
        // substring receives -1 and throws.
        if (DatabaseSession.getInstance().countFor(EventTable.getEventTable(), filtrosEventos) >= 10) {
            puntosEmail++;
        }
        progress.reset();
        int puntosControlHorario = 0;
        // Time tracking scores up to two points: any schedule row, and 15 or more presence records
        // dated in the last month by column 1. The smiley needs both points.
        if (DatabaseSession.getInstance().countFor(ScheduleTable.instance(), new Vector()) > 0) {
            puntosControlHorario++;
        }
        Vector filtrosFichajes = new Vector<>();
        filtrosFichajes.add(new FilterNode(new FilterCondition(PresenceRecordTable.getInstance().getColumn(1)), date1MesAtras, 3));
        if (DatabaseSession.getInstance().countFor(PresenceRecordTable.getInstance(), filtrosFichajes) >= 15) {
            puntosControlHorario++;
        }
        progress.reset();
        Vector filtrosBancos = new Vector<>();
        // Counts bank statement lines dated in the last month by column 2. The count is then
        // capped at 20, the bar maximum, and the smiley checks for exactly 20.
        filtrosBancos.add(new FilterNode(new FilterCondition(BankStatementLine.getInstance().getColumn(2)), date1MesAtras, 3));
        int tlineasBancarias = DatabaseSession.getInstance().countFor(BankStatementLine.getInstance(), filtrosBancos);
        if (tlineasBancarias > 20) {
            tlineasBancarias = 20;
        }
        progress.reset();
        // Selects columns 1 and 15 of the journal entries whose column 1 passes the
        // six-months-back date under code 8. Column 1 is read back as a CalendarDate and column 15
        // as a DateTime.
        Vector camposDiario = new Vector<>();
        camposDiario.add(new FilterCondition(JournalEntries.getInstance().getColumn(1)));
        camposDiario.add(new FilterCondition(JournalEntries.getInstance().getColumn(15)));
        Vector filtrosDiario = new Vector<>();
        filtrosDiario.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getColumn(1)), date6MesesAtras, 8));
        Vector entradasDiario = DatabaseSession.getInstance()
                .select((BaseTable) JournalEntries.getInstance(), camposDiario, filtrosDiario);
        // nentradas, the number of selected rows, is the divisor of the timeliness score.
        int nentradas = entradasDiario.size();
        int entradasContabilidadRetrasada = 0;
        // A row counts as late when the two values differ by more than 604800000 ms, which is 7 *
        // 24 * 3600 * 1000. The trailing long literal makes the final multiplication long, and
        // Math.abs makes the order of the two dates irrelevant.
        for (Vector entrada : (Vector<Vector>) entradasDiario) {
            // Más de una semana entre ambas fechas
            if (Math.abs(((CalendarDate) entrada.get(0)).getTimeInMillis() - ((DateTime) entrada.get(1)).getTimeInMillis())
                    > 7 * 24 * 3600 * 1000L) {
                entradasContabilidadRetrasada++;
            }
        }
        int diferenciaContabilidad;
        // With no rows the score is 0, which also avoids a division by zero.
        if (nentradas == 0) {
            diferenciaContabilidad = 0;
        } else {
            // For example, 200 rows with 30 late give 100 - 3000 / 200 = 85. With 5 late, 100 -
            // 500 / 200 = 98, which is cut to 90, both the bar maximum and the value the smiley
            // needs.
            diferenciaContabilidad = 100 - 100 * entradasContabilidadRetrasada / nentradas;
            if (diferenciaContabilidad > 90) {
                diferenciaContabilidad = 90;
            }
        }
        progress.reset();
        int puntosMarketing = 0;
        // Each of these five tables earns a point when it has more than one row, so a single row
        // does not count.
        if (DatabaseSession.getInstance().countFor(CaptationMethods.getInstance(), new Vector()) > 1) {
            puntosMarketing++;
        }
        if (DatabaseSession.getInstance().countFor(NeedsValuation.getInstance(), new Vector()) > 1) {
            puntosMarketing++;
        }
        if (DatabaseSession.getInstance().countFor(ValoracionesEconomicas.getInstance(), new Vector()) > 1) {
            puntosMarketing++;
        }
        if (DatabaseSession.getInstance().countFor(RelationValuation.getInstance(), new Vector()) > 1) {
            puntosMarketing++;
        }
        if (DatabaseSession.getInstance().countFor(SalesValuation.getInstance(), new Vector()) > 1) {
            puntosMarketing++;
        }
        Vector filtrosCampanas = new Vector<>();
        // A group node built with code 6 holds two children that compare columns 3 and 5 with a
        // fresh date one month back, under code 8. One matching campaign earns the point.
        filtrosCampanas.add(new FilterNode(6));
        ((FilterNode) filtrosCampanas.lastElement()).children
                .add(new FilterNode(new FilterCondition(CampanaTable.getInstance().getColumn(3)),
                new CalendarDate(true).addMonths(-1), 8));
        ((FilterNode) filtrosCampanas.lastElement()).children
                .add(new FilterNode(new FilterCondition(CampanaTable.getInstance().getColumn(5)),
                new CalendarDate(true).addMonths(-1), 8));
        if (DatabaseSession.getInstance().countFor(CampanaTable.getInstance(), filtrosCampanas) > 0) {
            puntosMarketing++;
        }
        Vector filtrosPersonasMarcadas = new Vector<>();
        // More than 19 persons (20 or more) with column 88 true earn a point.
        filtrosPersonasMarcadas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(88)),
                new BooleanValue(true)));
        if (DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), filtrosPersonasMarcadas) > 19) {
            puntosMarketing++;
        }
        Vector filtrosPersonasValoradas = new Vector<>();
        // More than 49 persons (50 or more) passing column 58 against LongValue(1) under code 3
        // earn a point.
        filtrosPersonasValoradas.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getColumn(58)),
                new LongValue(1L), 3));
        if (DatabaseSession.getInstance().countFor(PersonaTable.getPersonaTable(), filtrosPersonasValoradas) > 49) {
            puntosMarketing++;
        }
        // Eight criteria can score, but the bar maximum is 6. The total is cut to 6, so any six
        // satisfied criteria meet the smiley's equality check.
        if (puntosMarketing > 6) {
            puntosMarketing = 6;
        }
        progress.reset();
        int puntosComprasVentas = 0;
        Vector filtrosAlbaranes = new Vector<>();
        // Purchases and sales score up to three points: 50 or more entries in the albaran view in
        // the last month, 50 or more invoices in the invoice view, and 25 or more purchase
        // delivery notes and purchase invoices combined.
        filtrosAlbaranes.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getColumn(1)), date1MesAtras, 3));
        if (DatabaseSession.getInstance().countFor(AlbaranView.getAlbaran(), filtrosAlbaranes) >= 50) {
            puntosComprasVentas++;
        }
        Vector filtrosFacturas = new Vector<>();
        filtrosFacturas.add(new FilterNode(new FilterCondition(InvoiceListView.getInvoiceView().getColumn(1)), date1MesAtras, 3));
        if (DatabaseSession.getInstance().countFor(InvoiceListView.getInvoiceView(), filtrosFacturas) >= 50) {
            puntosComprasVentas++;
        }
        Vector filtrosAlbaranesCompra = new Vector<>();
        filtrosAlbaranesCompra.add(new FilterNode(new FilterCondition(DeliveryNotes.getInstance().getColumn(1)), date1MesAtras, 3));
        int talbaranesCompra = DatabaseSession.getInstance().countFor(DeliveryNotes.getInstance(), filtrosAlbaranesCompra);
        Vector filtrosFacturasCompra = new Vector<>();
        filtrosFacturasCompra.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().getColumn(1)), date1MesAtras, 3));
        // The two purchase counts are summed before the threshold, so 20 delivery notes and 5
        // purchase invoices reach 25 together.
        if (talbaranesCompra + DatabaseSession.getInstance().countFor(PurchaseInvoice.getInstance(), filtrosFacturasCompra) >= 25) {
            puntosComprasVentas++;
        }
        progress.reset();
        Vector filtrosGastos = new Vector<>();
        filtrosGastos.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance().getColumn(1)), date1MesAtras, 3));
        // A raw, uncapped count of expense invoices dated in the last month by column 1. The bar
        // maximum is 10 and the smiley turns on at 10 or more.
        int tgastos = DatabaseSession.getInstance().countFor(ExpenseInvoiceTable.getInstance(), filtrosGastos);
        progress.reset();
        int tactividad = 0;
        Vector filtrosActividad = new Vector<>();
        // Access-log rows must pass column 0 against LongValue(0) under code 8 and column 3
        // against the three-months-back date under code 3. Columns 3 and 4 are selected and read
        // back as the DateTime values d and h.
        filtrosActividad.add(new FilterNode(new FilterCondition(AccessLogTable.getInstance().getColumn(0)),
                new LongValue(0L), 8));
        filtrosActividad.add(new FilterNode(new FilterCondition(AccessLogTable.getInstance().getColumn(3)), date3MesesAtras, 3));
        Vector camposActividad = new Vector<>();
        camposActividad.add(new FilterCondition(AccessLogTable.getInstance().getColumn(3)));
        camposActividad.add(new FilterCondition(AccessLogTable.getInstance().getColumn(4)));
        // Iterates the select result directly. Counting stops at 50, which is both the bar maximum
        // and the value the smiley requires.
        for (Vector e : (Vector<Vector>) DatabaseSession.getInstance()
                .select(AccessLogTable.getInstance(), camposActividad, filtrosActividad)) {
            DateTime d = (DateTime) e.get(0);
            DateTime h = (DateTime) e.get(1);
            // Cuenta las entradas sin fin o de más de una hora
            if (h.isEmpty()) {
                tactividad++;
            } else if (h.getTimeInMillis() - d.getTimeInMillis() > 3600 * 1000L) {
                tactividad++;
            }
            // For example, d at 09:00 and h at 10:30 differ by 5400000 ms, which is above 3600000,
            // so the row counts; an empty h counts without a time check. Once 50 rows qualify, the
            // break leaves the remaining rows unread.
            if (tactividad == 50) {
                break;
            }
        }
        // Each bar gets a maximum and a current value. The value is not clamped here, so 250
        // journal entries reach pContabilidad as 250 against a maximum of 100.
        final TimedProgressPanel pContabilidad = new TimedProgressPanel();
        pContabilidad.setMaxValue(100);
        pContabilidad.setCurrentValue(totalApuntes);
        final TimedProgressPanel pContabilidadActualizada = new TimedProgressPanel();
        pContabilidadActualizada.setMaxValue(90);
        // Hundredths are divided back to whole percent here: 7500 becomes 75 against a maximum of
        // 90.
        pContabilidadActualizada.setCurrentValue(porcentajeContabilizados / 100);
        final TimedProgressPanel pContabilidadAutomatizada = new TimedProgressPanel();
        pContabilidadAutomatizada.setMaxValue(90);
        pContabilidadAutomatizada.setCurrentValue(porcentajeApuntesDefinitivos / 100);
        final TimedProgressPanel pGestionDocumental = new TimedProgressPanel();
        pGestionDocumental.setMaxValue(50);
        // documentosImputados is not capped beforehand, so counts above 50 reach the bar
        // unchanged.
        pGestionDocumental.setCurrentValue(documentosImputados);
        final TimedProgressPanel pCrm = new TimedProgressPanel();
        pCrm.setMaxValue(objetivoIncidencias);
        pCrm.setCurrentValue(incidencias);
        final TimedProgressPanel pCopiaSeguridad = new TimedProgressPanel();
        pCopiaSeguridad.setMaxValue(1);
        // The boolean backup check becomes 1 or 0 against a maximum of 1.
        pCopiaSeguridad.setCurrentValue(bcopiaActualizada ? 1 : 0);
        final TimedProgressPanel pTiendasVirtuales = new TimedProgressPanel();
        pTiendasVirtuales.setMaxValue(1);
        // torigenActualizado is a raw row count, so several stores give a value above the maximum
        // of 1.
        pTiendasVirtuales.setCurrentValue(torigenActualizado);
        final TimedProgressPanel pInformes = new TimedProgressPanel();
        pInformes.setMaxValue(20);
        pInformes.setCurrentValue(tenviosAutomatizados);
        final TimedProgressPanel pAlmacen = new TimedProgressPanel();
        pAlmacen.setMaxValue(99);
        // The maximum of 99 matches the smiley threshold of 9900 hundredths.
        pAlmacen.setCurrentValue(porcentajeConPrecio / 100);
        final TimedProgressPanel pMoviles = new TimedProgressPanel();
        pMoviles.setMaxValue(10);
        // taccesosAPI is uncapped and can exceed the maximum of 10.
        pMoviles.setCurrentValue(taccesosAPI);
        final TimedProgressPanel pColoresDeTabla = new TimedProgressPanel();
        pColoresDeTabla.setMaxValue(5);
        pColoresDeTabla.setCurrentValue(tcoloresDeTabla);
        final TimedProgressPanel pVistas = new TimedProgressPanel();
        pVistas.setMaxValue(5);
        pVistas.setCurrentValue(tvistas);
        final TimedProgressPanel pFiltros = new TimedProgressPanel();
        pFiltros.setMaxValue(5);
        pFiltros.setCurrentValue(tfiltros);
        final TimedProgressPanel pAccesosDirectos = new TimedProgressPanel();
        pAccesosDirectos.setMaxValue(1);
        pAccesosDirectos.setCurrentValue(mimenu);
        final TimedProgressPanel pPersonas = new TimedProgressPanel();
        pPersonas.setMaxValue(100);
        // porcentajeDatosPersonas is passed as computed, against a maximum of 100.
        pPersonas.setCurrentValue(porcentajeDatosPersonas);
        final TimedProgressPanel pArticulos = new TimedProgressPanel();
        pArticulos.setMaxValue(90);
        // The article score uses a maximum of 90, the same value its smiley checks.
        pArticulos.setCurrentValue(porcentajeDatosArticulos);
        final TimedProgressPanel pEmail = new TimedProgressPanel();
        pEmail.setMaxValue(5);
        pEmail.setCurrentValue(puntosEmail);
        final TimedProgressPanel pControlHorario = new TimedProgressPanel();
        pControlHorario.setMaxValue(2);
        pControlHorario.setCurrentValue(puntosControlHorario);
        final TimedProgressPanel pBancos = new TimedProgressPanel();
        pBancos.setMaxValue(20);
        // tlineasBancarias was already capped at 20, so it never exceeds this maximum.
        pBancos.setCurrentValue(tlineasBancarias);
        final TimedProgressPanel pContabilidadAlDia = new TimedProgressPanel();
        pContabilidadAlDia.setMaxValue(90);
        // diferenciaContabilidad is at most 90 here, or 0 when no journal rows were selected.
        pContabilidadAlDia.setCurrentValue(diferenciaContabilidad);
        final TimedProgressPanel pMarketing = new TimedProgressPanel();
        pMarketing.setMaxValue(6);
        pMarketing.setCurrentValue(puntosMarketing);
        final TimedProgressPanel pComprasVentas = new TimedProgressPanel();
        pComprasVentas.setMaxValue(3);
        pComprasVentas.setCurrentValue(puntosComprasVentas);
        final TimedProgressPanel pGastos = new TimedProgressPanel();
        pGastos.setMaxValue(10);
        pGastos.setCurrentValue(tgastos);
        final TimedProgressPanel pActividad = new TimedProgressPanel();
        pActividad.setMaxValue(50);
        pActividad.setCurrentValue(tactividad);
        // All smileys share the size ThemeManager.largeSpacing plus twice smallInsets.top; the
        // second argument is the pass condition. Percentage thresholds use hundredths, so 9000
        // means 90 %.
        final SmileyLabel sContabilidad = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, totalApuntes >= 100);
        final SmileyLabel sContabilidadActualizada = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top,
                porcentajeContabilizados >= 9000);
        final SmileyLabel sContabilidadAutomatizada = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top,
                porcentajeApuntesDefinitivos >= 9000);
        final SmileyLabel sGestionDocumental = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, documentosImputados >= 50);
        final SmileyLabel sCrm = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, incidencias >= objetivoIncidencias);
        final SmileyLabel sCopiaSeguridad = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, bcopiaActualizada);
        final SmileyLabel sTiendasVirtuales = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, torigenActualizado >= 1);
        final SmileyLabel sInformes = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tenviosAutomatizados >= 20);
        // The threshold 9900 is 99 % in hundredths and is tested on the undivided
        // porcentajeConPrecio.
        final SmileyLabel sAlmacen = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, porcentajeConPrecio >= 9900);
        final SmileyLabel sMoviles = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, taccesosAPI >= 10);
        final SmileyLabel sColoresDeTabla = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tcoloresDeTabla >= 5);
        final SmileyLabel sVistas = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tvistas >= 5);
        final SmileyLabel sFiltros = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tfiltros >= 5);
        final SmileyLabel sAccesosDirectos = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, mimenu >= 1);
        final SmileyLabel sPersonas = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, porcentajeDatosPersonas >= 100);
        final SmileyLabel sArticulos = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, porcentajeDatosArticulos >= 90);
        final SmileyLabel sEmail = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, puntosEmail >= 5);
        // The equality checks from here on rely on the limits applied earlier:
        // puntosControlHorario reaches at most 2, tlineasBancarias 20, diferenciaContabilidad 90,
        // puntosMarketing 6, puntosComprasVentas 3 and tactividad 50.
        final SmileyLabel sControlHorario = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, puntosControlHorario == 2);
        final SmileyLabel sBancos = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tlineasBancarias == 20);
        final SmileyLabel sContabilidadAlDia = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, diferenciaContabilidad == 90);
        final SmileyLabel sMarketing = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, puntosMarketing == 6);
        final SmileyLabel sComprasVentas = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, puntosComprasVentas == 3);
        final SmileyLabel sGastos = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tgastos >= 10);
        final SmileyLabel sActividad = new SmileyLabel(ThemeManager.largeSpacing + 2 * ThemeManager.smallInsets.top, tactividad == 50);

        // Twenty-four help buttons share one icon and one size. Each listener below opens a
        // different help topic by number.
        final ImageButton helpContabilidad = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpContabilidadActualizada = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpContabilidadAutomatizada = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpGestionDocumental = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpCrm = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpCopiaSeguridad = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpTiendasVirtuales = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpInformes = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpAlmacen = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpMoviles = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpColoresDeTabla = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpVistas = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpFiltros = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpAccesosDirectos = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpPersonas = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpArticulos = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpEmail = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpControlHorario = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpBancos = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpContabilidadAlDia = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpMarketing = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpComprasVentas = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpGastos = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        final ImageButton helpActividad = new ImageButton("informacion.png", ThemeManager.largeSpacing);
        // Each anonymous listener calls MenuActions.showHelpForTopic with a fixed id. Ids 4266 to
        // 4286 follow the order in which the buttons are declared.
        helpContabilidad.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4266);
            }
        });
        helpContabilidadActualizada.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4267);
            }
        });
        helpContabilidadAutomatizada.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4268);
            }
        });
        helpGestionDocumental.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4269);
            }
        });
        helpCrm.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4270);
            }
        });
        helpCopiaSeguridad.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4271);
            }
        });
        helpTiendasVirtuales.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4272);
            }
        });
        helpInformes.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4273);
            }
        });
        helpAlmacen.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4274);
            }
        });
        helpMoviles.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4275);
            }
        });
        helpColoresDeTabla.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4276);
            }
        });
        helpVistas.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4277);
            }
        });
        helpFiltros.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4278);
            }
        });
        helpAccesosDirectos.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4279);
            }
        });
        helpPersonas.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4280);
            }
        });
        helpArticulos.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4281);
            }
        });
        helpEmail.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4282);
            }
        });
        helpControlHorario.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4283);
            }
        });
        helpBancos.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4284);
            }
        });
        helpContabilidadAlDia.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4285);
            }
        });
        helpMarketing.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4286);
            }
        });
        helpComprasVentas.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The last three buttons use a separate block of ids, 4843 to 4845.
                MenuActions.showHelpForTopic(4843);
            }
        });
        helpGastos.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4844);
            }
        });
        helpActividad.addClickListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MenuActions.showHelpForTopic(4845);
            }
        });
        // One Insets object from ThemeManager is passed to every GridBagConstraints below.
        final Insets _insets = ThemeManager.smallInsets;
        // The main grid has ten rows and two groups of five columns: the label at x 0 or 5, the
        // bar at 1 or 6, an optional "%" at 2 or 7, the smiley at 3 or 8 and the help button at 4
        // or 9. The row order differs from the order of computation, so a new measure needs
        // matching rows in all four component lists.
        final WatermarkedPanel p2 = new WatermarkedPanel();
        p2.applyLayout(new GridBagLayout());
        p2.applyBorder(new StyledTitledBorder(Messages.get("gestion")));
        // Labels are anchored EAST so their text ends next to the bar; every other cell is
        // anchored WEST.
        p2.addChild(new HelpLabel(Messages.get("personas"), true), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("articulos"), true), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("contabilidad"), true), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("contabilidadActualizada"), true), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("contabilidadAutomatizada"), true), new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("contabilidadAlDia"), true), new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("gestionDocumental"), true), new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        // This label is a literal and does not go through Messages.
        p2.addChild(new HelpLabel("CRM", true), new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("bancos"), true), new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("copiaDeSeguridad"), true), new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));

        p2.addChild(new HelpLabel(Messages.get("tiendasVirtuales"), true), new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("informes"), true), new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("almacen"), true), new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("usoEmail"), true), new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("usoMoviles"), true), new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("controlHorario"), true), new GridBagConstraints(5, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("marketing"), true), new GridBagConstraints(5, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("compras") + " / " + Messages.get("ventas"), true), new GridBagConstraints(5, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("gastos"), true), new GridBagConstraints(5, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel(Messages.get("actividad"), true), new GridBagConstraints(5, 9, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));

        p2.addChild(pPersonas, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pArticulos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pContabilidad, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pContabilidadActualizada, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pContabilidadAutomatizada, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pContabilidadAlDia, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pGestionDocumental, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pCrm, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pBancos, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pCopiaSeguridad, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        p2.addChild(pTiendasVirtuales, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pInformes, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pAlmacen, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pEmail, new GridBagConstraints(6, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pMoviles, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pControlHorario, new GridBagConstraints(6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pMarketing, new GridBagConstraints(6, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pComprasVentas, new GridBagConstraints(6, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pGastos, new GridBagConstraints(6, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(pActividad, new GridBagConstraints(6, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        // The "%" cells sit beside bars at rows 3, 4 and 5 on the left and row 2 on the right.
        p2.addChild(new HelpLabel("%", true), new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel("%", true), new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel("%", true), new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(new HelpLabel("%", true), new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        // Smileys go in column 3 or 8, in the same row as their bar.
        p2.addChild(sPersonas, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sArticulos, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sContabilidad, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sContabilidadActualizada, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sContabilidadAutomatizada, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sContabilidadAlDia, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sGestionDocumental, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sCrm, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sBancos, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sCopiaSeguridad, new GridBagConstraints(3, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        p2.addChild(sTiendasVirtuales, new GridBagConstraints(8, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sInformes, new GridBagConstraints(8, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sAlmacen, new GridBagConstraints(8, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sEmail, new GridBagConstraints(8, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sMoviles, new GridBagConstraints(8, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sControlHorario, new GridBagConstraints(8, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sMarketing, new GridBagConstraints(8, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sComprasVentas, new GridBagConstraints(8, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sGastos, new GridBagConstraints(8, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(sActividad, new GridBagConstraints(8, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        // Help buttons close each row in column 4 or 9.
        p2.addChild(helpPersonas, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpArticulos, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpContabilidad, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpContabilidadActualizada, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpContabilidadAutomatizada, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpContabilidadAlDia, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpGestionDocumental, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpCrm, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpBancos, new GridBagConstraints(4, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpCopiaSeguridad, new GridBagConstraints(4, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        p2.addChild(helpTiendasVirtuales, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpInformes, new GridBagConstraints(9, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpAlmacen, new GridBagConstraints(9, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpEmail, new GridBagConstraints(9, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpMoviles, new GridBagConstraints(9, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpControlHorario, new GridBagConstraints(9, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpMarketing, new GridBagConstraints(9, 6, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpComprasVentas, new GridBagConstraints(9, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpGastos, new GridBagConstraints(9, 8, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        p2.addChild(helpActividad, new GridBagConstraints(9, 9, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        // A second bordered panel holds the four usability measures, with the same column roles as
        // the first group of the main grid.
        final WatermarkedPanel usabilidad = new WatermarkedPanel();
        usabilidad.applyLayout(new GridBagLayout());
        usabilidad.applyBorder(new StyledTitledBorder(Messages.get("usabiliadad")));
        usabilidad.addChild(new HelpLabel(Messages.get("coloresDeTabla"), true), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(new HelpLabel(Messages.get("vistas"), true), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(new HelpLabel(Messages.get("filtros"), true), new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(new HelpLabel(Messages.get("accesosDirectos"), true), new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, _insets, 0, 0));

        usabilidad.addChild(pColoresDeTabla, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(pVistas, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(pFiltros, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(pAccesosDirectos, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        // GridBagLayout gives no width to a column without components, so this blank label keeps
        // column 2, and with it a gap before the smileys.
        usabilidad.addChild(new HelpLabel(" ", true), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        usabilidad.addChild(sColoresDeTabla, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(sVistas, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(sFiltros, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(sAccesosDirectos, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        usabilidad.addChild(helpColoresDeTabla, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(helpVistas, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(helpFiltros, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));
        usabilidad.addChild(helpAccesosDirectos, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, _insets, 0, 0));

        // mainPanel places the two bordered panels side by side, both anchored NORTHWEST.
        final WatermarkedPanel mainPanel = new WatermarkedPanel();
        mainPanel.applyLayout(new GridBagLayout());
        mainPanel.addChild(p2, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, _insets, 0, 0));
        // Only the second cell has horizontal weight 1.0, so extra width goes to it and the first
        // panel keeps its preferred width. Both cells have vertical weight 1.0 and fill NONE.
        mainPanel.addChild(usabilidad, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, _insets, 0, 0));
        final ScrollPanel sp = new ScrollPanel(mainPanel);
        // The scroll panel gets a fixed size of 1000 by 750 through setSize2.
        sp.setSize2(new Dimension(1000, 750));
        // The dialog is closed only now, after every widget exists, so it stays up through both
        // the queries and the layout.
        progress.close();
        // The window title comes from the controlDe1 message with the uso message as its argument,
        // and the window uses the same information icon as the help buttons.
        MenuActions.showReportWindow(sp, Messages.format("controlDe1", new String[]{ Messages.get("uso") }), "informacion.png");
    }
}
