/*
 * Brings a stored database up to the structure the running application expects, starting from the
 * version text saved by the previous run. runUpdates reads a number from that text and enters a
 * fall-through switch at the matching label. From that label down to the first break after
 * 3012009, each block queues sections into pendingItems, with queueItem dropping repeats, and may
 * add listeners to startActions or finishActions; a few blocks also act on the session at once.
 * After the switch, start actions run, then each pending section and its change log, translation
 * and union sections go through a register-or-unregister step. The jar name is then stored as the
 * new version and the finish actions run their data migrations. An empty or unknown version queues
 * every helper section instead, and an Access session or an empty version ends with
 * MenuActions.restartAndExit.
 */
package com.taltetec.G4100.a.updates;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.model.RateTable;
import com.taltetec.G4100.access.AbstractDatabase;
import com.taltetec.G4100.access.AccessDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.core.validation.TaxIdValidator;
import com.taltetec.G4100.core.query.Aggregate;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.settings2.AccountCounterSetting;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.tables.AccessLogTable;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.ActivitiesTable;
import com.taltetec.G4100.tables.Advertisement;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ArchivedDocumentBreakdownDef;
import com.taltetec.G4100.tables.ArticleAccountingTable;
import com.taltetec.G4100.tables.ArticleClassificationTable;
import com.taltetec.G4100.tables.ArticleGroupTable;
import com.taltetec.G4100.tables.ArticleMaterialIbicTable;
import com.taltetec.G4100.tables.ArticleSeries;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.ArticleTagEntity;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.ArticulosMateriasCdu;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BackupTable;
import com.taltetec.G4100.tables.BalanceDefinitionTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.tables.Brand;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.CalculatedFieldsTable;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.CallMonitorTable;
import com.taltetec.G4100.tables.CampaignMethods;
import com.taltetec.G4100.tables.CampaignTypes;
import com.taltetec.G4100.tables.CampanaTable;
import com.taltetec.G4100.tables.CaptationMethods;
import com.taltetec.G4100.tables.CartTable;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.tables.CashClosingTotalsByPaymentMethodTable;
import com.taltetec.G4100.tables.CashClosingTransfersTable;
import com.taltetec.G4100.tables.CduSubject;
import com.taltetec.G4100.tables.CertificateLine;
import com.taltetec.G4100.tables.CertificatesTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.ClassTypes;
import com.taltetec.G4100.tables.CnaeTable;
import com.taltetec.G4100.tables.Collaboration;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ColorFilterTable;
import com.taltetec.G4100.tables.CommandReports;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.CompetitorProduct;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.tables.ConsoleTable;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.ContractBreakdownDef;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.ContractImageTable;
import com.taltetec.G4100.tables.ContractLines;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.CustomerVirtualStoreTable;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.DeliveryNoteBreakdownDef;
import com.taltetec.G4100.tables.DeliveryNoteCImage;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DeliveryNoteVImage;
import com.taltetec.G4100.tables.DeliveryNoteVatBreakdownTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.DepartmentTable;
import com.taltetec.G4100.tables.DevicePersonLinkDef;
import com.taltetec.G4100.tables.DocumentCategoriesTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.DocumentationTable;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.DossierEntity;
import com.taltetec.G4100.tables.ElementosFormatosAlmacenados;
import com.taltetec.G4100.tables.ElementosPantallasTpv;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.tables.EmailLine;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.EmisionesCertificados;
import com.taltetec.G4100.tables.EmisionesFacturas;
import com.taltetec.G4100.tables.Empaquetados;
import com.taltetec.G4100.tables.EmpresasOcultasRoles;
import com.taltetec.G4100.tables.EventLogTable;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.ExpenseResources;
import com.taltetec.G4100.tables.ExpensesTable;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.FamilyLanguageInfo;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.FamilyTypes;
import com.taltetec.G4100.tables.FilterLines;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.FinalResults;
import com.taltetec.G4100.tables.FinancialExpensePaymentTrace;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.tables.HelpHistory;
import com.taltetec.G4100.tables.HelpLinkTable;
import com.taltetec.G4100.tables.HelpSynonyms;
import com.taltetec.G4100.tables.HelpTopics;
import com.taltetec.G4100.tables.IbicSubject;
import com.taltetec.G4100.tables.ImplementationResults;
import com.taltetec.G4100.tables.IncidentCategoriesTable;
import com.taltetec.G4100.tables.IncidentContactTable;
import com.taltetec.G4100.tables.IncidentCreationTable;
import com.taltetec.G4100.tables.IncidentImages;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.IncidentTagTable;
import com.taltetec.G4100.tables.IncidentTypes;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.InternalTablesObservations;
import com.taltetec.G4100.tables.InterventionImages;
import com.taltetec.G4100.tables.InterventionLines;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.InvoiceClassificationsTable;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.tables.InvoiceTypes;
import com.taltetec.G4100.tables.IsbueActivity;
import com.taltetec.G4100.tables.ItemTypes;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.KeyTable;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.KitFeatures;
import com.taltetec.G4100.tables.KitTypes;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.tables.Material;
import com.taltetec.G4100.tables.MenuHeaderTable;
import com.taltetec.G4100.tables.MyMenuTable;
import com.taltetec.G4100.tables.MinimumStock;
import com.taltetec.G4100.tables.ScrapLines;
import com.taltetec.G4100.tables.FuelConsumptionTable;
import com.taltetec.G4100.tables.Model347Lines;
import com.taltetec.G4100.tables.MunicipalityTable;
import com.taltetec.G4100.tables.NewsTable;
import com.taltetec.G4100.tables.NipCodeTable;
import com.taltetec.G4100.tables.NovedadTable;
import com.taltetec.G4100.tables.OpenTabTable;
import com.taltetec.G4100.tables.OpinionTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.ParcelEnclosureTable;
import com.taltetec.G4100.tables.PartnerGroupTable;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PersonAccess;
import com.taltetec.G4100.tables.PersonInstallationTable;
import com.taltetec.G4100.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PhoneOfferTable;
import com.taltetec.G4100.tables.Place;
import com.taltetec.G4100.tables.PlaceTypes;
import com.taltetec.G4100.tables.PlotDocument;
import com.taltetec.G4100.tables.PresenceExitTypes;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.tables.Presentation;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.Procedure;
import com.taltetec.G4100.tables.ProcedureLines;
import com.taltetec.G4100.tables.ProjectTable;
import com.taltetec.G4100.tables.ProjectTask;
import com.taltetec.G4100.tables.ProjectTaskTypes;
import com.taltetec.G4100.tables.ProjectTypes;
import com.taltetec.G4100.tables.Promotion;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.tables.PublicationTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseBudgetImage;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.PurchaseInvoiceImageTable;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderBreakdownDef;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseOrderImageTable;
import com.taltetec.G4100.tables.PurchaseQuoteBreakdownDef;
import com.taltetec.G4100.tables.PurchaseResource;
import com.taltetec.G4100.tables.RateSpecialPriceTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.ReadCodeTable;
import com.taltetec.G4100.tables.ReferenciasComerciales;
import com.taltetec.G4100.tables.ResourceRental;
import com.taltetec.G4100.tables.ResourceTable;
import com.taltetec.G4100.tables.ResourceTypes;
import com.taltetec.G4100.tables.RoleFieldNameTable;
import com.taltetec.G4100.tables.RoleFilters;
import com.taltetec.G4100.tables.RoleHiddenFieldsTable;
import com.taltetec.G4100.tables.RolesModule;
import com.taltetec.G4100.tables.SalesBudgetImage;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.tables.SalesInvoiceImageTable;
import com.taltetec.G4100.tables.SalesOrderBreakdownDef;
import com.taltetec.G4100.tables.SalesOrderImageTable;
import com.taltetec.G4100.tables.SalesQuoteBreakdownDef;
import com.taltetec.G4100.tables.SavedDistributionFilter;
import com.taltetec.G4100.tables.SavedDistributionResults;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.SavedImportColumn;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.ServerJobs;
import com.taltetec.G4100.tables.ShippingMethods;
import com.taltetec.G4100.tables.Signatures;
import com.taltetec.G4100.tables.SpaceEntity;
import com.taltetec.G4100.tables.SpecialDayDef;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.TableColorTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.TankCountLines;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.tables.TermsTexts;
import com.taltetec.G4100.tables.TimeTracking;
import com.taltetec.G4100.tables.TimeTypes;
import com.taltetec.G4100.tables.TpvOriginTable;
import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.tables.TratamientoEmail;
import com.taltetec.G4100.tables.TratamientosLlamadas;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.tables.TvCoverTable;
import com.taltetec.G4100.tables.TvFooterTable;
import com.taltetec.G4100.tables.UnionDocumentacion;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.tables.UsoIsbue;
import com.taltetec.G4100.tables.ValidVatTable;
import com.taltetec.G4100.tables.VariantesTv;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.tables.Vehicle;
import com.taltetec.G4100.tables.VehicleTypes;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.tables.VirtualStorePaymentMethods;
import com.taltetec.G4100.tables.VirtualStoreShippingMethods;
import com.taltetec.G4100.tables.VistaDistribucionesGuardadas;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.tables.WorkPart;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.TimedProgressPanel;

import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * All state lives in static fields, so runUpdates rebuilds the three vectors on every call before
 * anything is queued. queueItem assumes pendingItems has already been assigned by runUpdates;
 * calling it beforehand would hit a null vector. Nothing here is instance state, so two
 * overlapping calls would share and overwrite the same queue and action lists.
 */
public class SchemaUpdater {
    /**
     * Sections waiting for the register-or-unregister step, in the order they were first queued.
     * queueItem keeps repeats out. The blocks at 3011613 and 3011623, the default label and the
     * empty-version path replace the whole vector with the session helper's section vector instead
     * of appending to it.
     */
    static Vector pendingItems;
    /**
     * Listeners run with a null event only after the registration loop has finished and the jar
     * name has been stored as the version. They hold the row-level migrations, so they run against
     * sections that have just passed through registration. They run in the order the switch added
     * them, which is ascending label order.
     */
    static Vector finishActions;
    /**
     * These listeners also receive a null event. They run after the switch has finished queuing
     * but before the registration loop. Work done directly inside a case block, such as the
     * flushRecord call at 3010724 or the index drop at 3011005, happens earlier still, while the
     * switch is executing.
     */
    static Vector startActions; // se ejecuta nada más entrar, para poder cambiar las tablas a usar

    /**
     * lastVersion is the version text stored by the previous run, and progress receives
     * setMaximum, setValue and increment calls. Each phase that drives progress ends with
     * setMaximum(0). A non-empty lastVersion that is shorter than 14 characters, or that has
     * non-digits in the cut range, throws before any vector is built, so nothing is queued or
     * written in that case.
     */
    public static void runUpdates(String lastVersion, TimedProgressPanel progress) {
        // A nonzero value makes the registration loop report one progress step per pending entry.
        // It is set only on the empty-version path, at the default label and in the 3011906 block,
        // which are the paths that queue a large share of the helper's sections.
        int showProgress = 0;
        // The block is labelled so that the default case can leave with break updates and skip the
        // eight queueItem calls that follow the switch. The code after the block, from the start
        // actions on, still runs.
        updates: {
            // Null and empty text both take the else branch, which treats the database as new:
            // every helper section is pending, no actions are registered, and the method ends with
            // a restart.
            if (lastVersion != null && lastVersion.length() != 0) {
                // Characters 6 to 13 of the stored text are parsed as a decimal number. For
                // example, if those eight characters are 03011613, the leading zero disappears and
                // the switch enters at label 3011613. Text shorter than 14 characters throws
                // StringIndexOutOfBoundsException, and non-digit characters throw
                // NumberFormatException.
                int version = Integer.parseInt(lastVersion.substring(6, 14));
                // All three vectors are created here, before the switch, so nothing queued by an
                // earlier call carries over. The default label relies on this too: its start and
                // finish action vectors stay empty.
                pendingItems = new Vector<>();
                finishActions = new Vector<>();
                startActions = new Vector<>();
                // cada versión aplica sus cambios y sigue con los de las versiones posteriores
                switch (version) {
                    // The oldest handled value. A database stored with it receives every block in
                    // the switch and accumulates the largest queue and the longest list of finish
                    // actions.
                    case 3010416:
                        {
                            // The five document sections queued at the end of this group are the
                            // same five whose field at index 54 the finish action below rewrites.
                            // They are queued first, so each one has gone through registration
                            // before the rewrite runs.
                            queueItem(CnaeTable.getInstance());
                            queueItem(PersonaTable.getPersonaTable());
                            queueItem(BudgetDocument.getStandardInstance());
                            queueItem(OrderDocument.getStandardInstance());
                            queueItem(AlbaranView.getStandardInstance());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(ContractDocument.getStandardInstance());
                            // Each of the five document sections gets the same treatment. The
                            // field at index 54 is paired with a new DateTime(false) value and
                            // passed to replaceRecords together with an empty filter vector. The
                            // steps are written out once per section rather than looped, so adding
                            // a sixth document means copying another block of five lines.
                            finishActions.add((ActionListener) event -> {
                                DocumentoComercial budgets = BudgetDocument.getStandardInstance();
                                Vector budgetFields = new Vector<>();
                                budgetFields.add(budgets.getItem(54));
                                Vector budgetValues = new Vector<>();
                                budgetValues.add(new DateTime(false));
                                // The empty Vector is the filter argument. Later actions pass
                                // FilterNode entries in the same position to narrow the rows the
                                // call acts on.
                                DatabaseSession.getInstance().replaceRecords(budgets, new Vector(), budgetFields, budgetValues);
                                DocumentoComercial orders = OrderDocument.getStandardInstance();
                                Vector orderFields = new Vector<>();
                                orderFields.add(orders.getItem(54));
                                Vector orderValues = new Vector<>();
                                orderValues.add(new DateTime(false));
                                DatabaseSession.getInstance().replaceRecords(orders, new Vector(), orderFields, orderValues);
                                DocumentoComercial albaranes = AlbaranView.getStandardInstance();
                                Vector albaranFields = new Vector<>();
                                albaranFields.add(albaranes.getItem(54));
                                Vector albaranValues = new Vector<>();
                                albaranValues.add(new DateTime(false));
                                DatabaseSession.getInstance().replaceRecords(albaranes, new Vector(), albaranFields, albaranValues);
                                DocumentoComercial invoices = InvoiceListView.getStandardInstance();
                                Vector invoiceFields = new Vector<>();
                                invoiceFields.add(invoices.getItem(54));
                                Vector invoiceValues = new Vector<>();
                                invoiceValues.add(new DateTime(false));
                                DatabaseSession.getInstance().replaceRecords(invoices, new Vector(), invoiceFields, invoiceValues);
                                DocumentoComercial contracts = ContractDocument.getStandardInstance();
                                Vector contractFields = new Vector<>();
                                contractFields.add(contracts.getItem(54));
                                Vector contractValues = new Vector<>();
                                contractValues.add(new DateTime(false));
                                DatabaseSession.getInstance().replaceRecords(contracts, new Vector(), contractFields, contractValues);
                            });
                        }
                    // Labels 3010417 to 3010419 share one entry point. ImplementationResults is
                    // queued here and again in the next group; queueItem keeps only the first
                    // copy, in its original position.
                    case 3010417:
                    case 3010418:
                    case 3010419:
                        queueItem(ImplementationResults.getInstance());
                    case 3010420:
                    case 3010421:
                    case 3010422:
                        // Queuing the same section twice is harmless, because queueItem checks
                        // contains before appending. A database entering at 3010417 keeps
                        // ImplementationResults at the position of its first queuing, above Series
                        // and DeliveryNoteCImage.
                        queueItem(ImplementationResults.getInstance());
                        queueItem(Series.getInstance());
                        queueItem(DeliveryNoteCImage.getInstance());
                    case 3010423:
                    case 3010424:
                    case 3010425:
                    case 3010426:
                    case 3010500:
                        queueItem(ExpenseResources.getInstance());
                    case 3010501:
                    case 3010502:
                    case 3010503:
                        queueItem(MyMenuTable.getMyMenuTable());
                        queueItem(CertificateLine.getInstance());
                        queueItem(DeliveryNoteVatBreakdownTable.getInstance());
                        queueItem(EmailTable.getInstance());
                    case 3010504:
                    case 3010505:
                        {
                            queueItem(HelpHistory.getInstance());
                            // Renumbers field 15 of SpecialDayDef, but only for rows whose field 9
                            // matches IntValue 4. Rows with other field 9 values keep their codes.
                            finishActions.add((ActionListener) event -> {
                                // Codes are visited in ascending order, and the order matters.
                                // Rows holding 5 are moved to 100 before the rows holding 13 are
                                // moved to 5. Because code 5 has already been handled when 13
                                // comes round, the rows moved to 5 are not renumbered again.
                                for (int code = 5; code <= 14; code++) {
                                    Vector filters = new Vector<>();
                                    // Both filters use the two-argument FilterNode form: field 9
                                    // is compared with IntValue 4, and field 15 with the current
                                    // loop code. Only field 15 is then rewritten, so the field 9
                                    // condition holds the same rows on every pass.
                                    filters.add(new FilterNode(new FilterCondition(SpecialDayDef.getInstance()
                                            .getItem(9)), new IntValue(4)));
                                    filters.add(new FilterNode(new FilterCondition(SpecialDayDef.getInstance()
                                            .getItem(15)), new IntValue(code)));
                                    Vector fields = new Vector<>();
                                    fields.add(SpecialDayDef.getInstance().getItem(15));
                                    Vector values = new Vector<>();
                                    // Code 13 is the one exception and maps to 5. Every other code
                                    // becomes code + 95: 5 gives 100, 9 gives 104 and 14 gives
                                    // 109. All of these results lie above the loop's range of 5 to
                                    // 14, so no rewritten row can be matched by a later pass.
                                    if (code == 13) {
                                        values.add(new IntValue(5));
                                    } else {
                                        values.add(new IntValue(code + 100 - 5));
                                    }
                                    // One replaceRecords call is made per code, ten calls in all.
                                    // Each call gets freshly built filter, field and value
                                    // vectors.
                                    DatabaseSession.getInstance().replaceRecords(SpecialDayDef.getInstance(), filters, fields, values);
                                }
                            });
                        }
                    case 3010506:
                    case 3010507:
                        queueItem(PaymentMethods.getInstance());
                        queueItem(ArticleMaterialIbicTable.getInstance());
                        queueItem(ArticleSupplierTable.getInstance());
                    case 3010508:
                        queueItem(Articles.getInstance());
                    case 3010509:
                        {
                            // Runs only on MySQL sessions. It drops an index from six tables,
                            // naming each table by its title and each index by the label of that
                            // table's index field. Statements go out in the listed order with no
                            // error handling inside the action, so an exception from one of them
                            // leaves the listener and stops the remaining drops.
                            finishActions.add((ActionListener) event -> {
                                // The instanceof check limits the work to MySQL sessions; on any
                                // other session type the listener does nothing at all. Each
                                // statement text is built by concatenating getTitle() and
                                // getIndexField().getLabel(), so renaming a section or its index
                                // field changes the SQL that is sent.
                                if (DatabaseSession.getInstance() instanceof MysqlDatabase) {
                                    ((MysqlDatabase) DatabaseSession.getInstance())
                                            .update("ALTER TABLE " + TableView.getInstance().getTitle() + " DROP INDEX " + TableView.getInstance().getIndexField().getLabel());
                                    ((MysqlDatabase) DatabaseSession.getInstance())
                                            .update("ALTER TABLE " + DeliveryNoteVatBreakdownTable.getInstance().getTitle() + " DROP INDEX " + DeliveryNoteVatBreakdownTable.getInstance().getIndexField().getLabel());
                                    ((MysqlDatabase) DatabaseSession.getInstance())
                                            .update("ALTER TABLE " + EmailTable.getInstance().getTitle() + " DROP INDEX " + EmailTable.getInstance().getIndexField().getLabel());
                                    ((MysqlDatabase) DatabaseSession.getInstance())
                                            .update("ALTER TABLE " + CertificateLine.getInstance().getTitle() + " DROP INDEX " + CertificateLine.getInstance().getIndexField().getLabel());
                                    ((MysqlDatabase) DatabaseSession.getInstance())
                                            .update("ALTER TABLE " + ContractLines.getInstance().getTitle() + " DROP INDEX " + ContractLines.getInstance().getIndexField().getLabel());
                                    ((MysqlDatabase) DatabaseSession.getInstance())
                                            .update("ALTER TABLE " + UsoIsbue.getInstance().getTitle() + " DROP INDEX " + UsoIsbue.getInstance().getIndexField().getLabel());
                                }
                            });
                        }
                    case 3010510:
                        queueItem(ImplementationResults.getInstance());
                    case 3010511:
                    case 3010512:
                    case 3010513:
                    case 3010514:
                    case 3010515:
                        queueItem(EmpresasOcultasRoles.getInstance());
                    case 3010516:
                        queueItem(VistaTablaLineas.getInstance());
                        queueItem(Articles.getInstance());
                    case 3010517:
                        queueItem(VehicleTypes.getInstance());
                        queueItem(JournalEntries.getInstance());
                    case 3010518:
                        queueItem(SavedDistributionTable.getInstance());
                        queueItem(ImplementationResults.getInstance());
                    case 3010519:
                    case 3010520:
                    case 3010521:
                    case 3010522:
                    case 3010523:
                    case 3010524:
                    case 3010525:
                        queueItem(TermsTexts.getInstance());
                    case 3010526:
                        {
                            queueItem(DeliveryNoteCImage.getInstance());
                            queueItem(PublicIncidentNoteTable.getInstance());
                            queueItem(BudgetDocument.getStandardInstance());
                            queueItem(OrderDocument.getStandardInstance());
                            queueItem(AlbaranView.getStandardInstance());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(ContractDocument.getStandardInstance());
                            queueItem(PurchaseBudgetDocument.getInstance());
                            queueItem(PurchaseOrderDocument.getInstance());
                            queueItem(DeliveryNotes.getInstance());
                            queueItem(PurchaseInvoice.getInstance());
                            queueItem(PartnerGroupTable.getInstance());
                            queueItem(ArticleGroupTable.getInstance());
                            queueItem(Articles.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // getVersion's result is used both as the number of article rows
                                // to visit and as the progress maximum, cast to int for
                                // setMaximum. The loop bound below is computed from it once and
                                // does not track rows added while the loop runs.
                                long total = DatabaseSession.getInstance().getVersion(Articles.getInstance());
                                progress.setMaximum((int) total);
                                // Anchor for key-based paging. The filter below compares the
                                // helper key with lastKey using operator 8, and lastKey moves to
                                // each key read, so every query starts from the end of the
                                // previous batch.
                                LongValue lastKey = new LongValue(0L);
                                int done = 0;
                                // The loop runs ceil(total / 1000) times. For a total of 2500,
                                // offsets 0, 1000 and 2000 give three batches of at most 1000 keys
                                // each. offset only counts batches; the position in the table
                                // comes from lastKey.
                                for (int offset = 0; offset < total; offset += 1000) {
                                    Vector filters = new Vector<>();
                                    // The filter is rebuilt for each batch so that it carries the
                                    // current lastKey. Its FilterCondition is taken back out
                                    // through firstElement().expression and reused as the sort
                                    // expression for querySortedAt.
                                    filters.add(new FilterNode(new FilterCondition(Articles.getInstance()
                                            .getHelper()), lastKey, 8));
                                    // Returns up to 1000 helper keys sorted ascending by the same
                                    // key. The ascending sort is what makes the last key read a
                                    // valid anchor for the next query.
                                    Vector keys = DatabaseSession.getInstance()
                                            .querySortedAt(Articles.getInstance(), filters, 1000,
                                            ((FilterNode) filters.firstElement()).expression,
                                            SortOrder.ASCENDING);
                                    for (int index = 0; index < keys.size(); index++) {
                                        // lastKey is updated inside the inner loop, so after each
                                        // batch it holds the largest key returned. If a batch
                                        // comes back empty, the anchor stays where it was.
                                        lastKey = (LongValue) keys.elementAt(index);
                                        // Each article is refreshed on its own with arguments 2
                                        // and 4. done keeps counting across batches and drives the
                                        // progress value.
                                        Articles.getInstance().refreshWithLine(DatabaseSession.getInstance(), (LongValue) keys.elementAt(index), 2, 4);
                                        done++;
                                        progress.setValue(done);
                                    }
                                }
                                // setMaximum(0) closes this progress phase. Every action in this
                                // method does the same after its loop, so the next phase starts
                                // from a fresh maximum.
                                progress.setMaximum(0);
                            });
                        }
                    case 3010600:
                        {
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(PurchaseInvoice.getInstance());
                            finishActions.add((ActionListener) event -> {
                                long invoiceCount = DatabaseSession.getInstance().getVersion(InvoiceListView.getStandardInstance());
                                long purchaseCount = DatabaseSession.getInstance().getVersion(PurchaseInvoice.getInstance());
                                // The maximum is the sum of both counts. done is not reset between
                                // the two loops, so the bar runs once from 0 to the combined
                                // total: sales invoices fill it first, then purchase invoices.
                                progress.setMaximum((int) (invoiceCount + purchaseCount));
                                // The sales invoice anchor starts at 0 and pages exactly like the
                                // article action above: batches of 1000 keys, ascending, anchored
                                // with operator 8.
                                LongValue lastInvoice = new LongValue(0L);
                                int done = 0;
                                for (int offset = 0; offset < invoiceCount; offset += 1000) {
                                    Vector filters = new Vector<>();
                                    filters.add(new FilterNode(new FilterCondition(InvoiceListView.getStandardInstance()
                                            .getHelper()), lastInvoice, 8));
                                    Vector keys = DatabaseSession.getInstance()
                                            .querySortedAt(InvoiceListView.getStandardInstance(), filters, 1000,
                                            ((FilterNode) filters.firstElement()).expression,
                                            SortOrder.ASCENDING);
                                    for (int index = 0; index < keys.size(); index++) {
                                        lastInvoice = (LongValue) keys.elementAt(index);
                                        InvoiceListView.getStandardInstance().refreshWithLine(DatabaseSession.getInstance(), (LongValue) keys.elementAt(index), 2,
                                                4);
                                        done++;
                                        progress.setValue(done);
                                    }
                                }
                                // Purchase invoices get their own anchor starting at 0. Their keys
                                // belong to a different section and are paged in their own
                                // sequence, independent of the sales invoice keys.
                                LongValue lastPurchase = new LongValue(0L);
                                for (int offset = 0; offset < purchaseCount; offset += 1000) {
                                    Vector filters = new Vector<>();
                                    filters.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance()
                                            .getHelper()), lastPurchase, 8));
                                    Vector keys = DatabaseSession.getInstance()
                                            .querySortedAt(PurchaseInvoice.getInstance(), filters, 1000,
                                            ((FilterNode) filters.firstElement()).expression,
                                            SortOrder.ASCENDING);
                                    for (int index = 0; index < keys.size(); index++) {
                                        lastPurchase = (LongValue) keys.elementAt(index);
                                        PurchaseInvoice.getInstance().refreshWithLine(DatabaseSession.getInstance(), (LongValue) keys.elementAt(index), 2,
                                                4);
                                        done++;
                                        progress.setValue(done);
                                    }
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3010601:
                    case 3010602:
                    case 3010603:
                    case 3010604:
                    case 3010605:
                        {
                            queueItem(PersonaTable.getPersonaTable());
                            queueItem(CaptationMethods.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // The ChangeLog is constructed around FinishSetTable and used as
                                // the target section. Its field at index 3 is the column the
                                // filter tests.
                                Section changeLog = new ChangeLog(FinishSetTable.getInstance());
                                Vector filters = new Vector<>();
                                // The filter compares field 3 with the name of the
                                // IncidentContactTable instance, using operator 2. The name is
                                // read at run time through getName(), so a renamed section changes
                                // which rows match.
                                filters.add(new FilterNode(new FilterCondition(changeLog.getItem(3)),
                                        new TextValue(IncidentContactTable.getInstance().getName()), 2));
                                // deleteRecords receives the ChangeLog section and the single
                                // filter. No rows are read beforehand and no progress is reported.
                                DatabaseSession.getInstance().deleteRecords(changeLog, filters);
                            });
                        }
                    case 3010606:
                        queueItem(RoleHiddenFieldsTable.getInstance());
                        queueItem(TermsTexts.getInstance());
                    case 3010607:
                        queueItem(Articles.getInstance());
                        queueItem(ExpenseInvoiceTable.getInstance());
                    case 3010608:
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(PedidosLineasView.getPedidosLineas());
                    case 3010609:
                        queueItem(StoredFormats.getInstance());
                    case 3010610:
                        {
                            queueItem(CompanyEntity.getInstance());
                            queueItem(TrasvaseTable.getInstance());
                            queueItem(CduSubject.getInstance());
                            queueItem(IbicSubject.getInstance());
                            queueItem(Empaquetados.getInstance());
                            queueItem(InterventionImages.getInstance());
                            queueItem(Articles.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Reads three columns: the helper key, field 15 and field 17.
                                // Positions 0, 1 and 2 of each row follow this order, and the
                                // branch below depends on it.
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(TrasvaseTable.getInstance().getHelper()));
                                columns.add(new FilterCondition(TrasvaseTable.getInstance().getItem(15)));
                                columns.add(new FilterCondition(TrasvaseTable.getInstance().getItem(17)));
                                Vector filters = new Vector<>();
                                // Field 15 is filtered against LongValue 4 with operator 3. Inside
                                // the loop, the rows are then split on whether field 15 holds
                                // exactly 4.
                                filters.add(new FilterNode(new FilterCondition(TrasvaseTable.getInstance()
                                        .getItem(15)), new LongValue(4L), 3));
                                // queryOrderedFull is called with limit 0 and no sort column. It
                                // returns rows as vectors of Values in column order.
                                Vector rows = DatabaseSession.getInstance()
                                        .queryOrderedFull(TrasvaseTable.getInstance(), columns, filters, 0, null, null, false);
                                // When no rows come back, the progress panel is left alone and
                                // nothing is written.
                                if (rows.size() > 0) {
                                    progress.setMaximum(rows.size());
                                    int done = 0;
                                    for (Vector row : (Vector<Vector>) rows) {
                                        Vector values = new Vector<>();
                                        Vector fields = new Vector<>();
                                        fields.add(TrasvaseTable.getInstance().getItem(15));
                                        // For rows whose field 15 is exactly 4, three things are
                                        // written: field 15 becomes 0, field 17 becomes an empty
                                        // TextValue, and field 25 receives the old field 17 text
                                        // passed through TextUtils.padSubstring with 0, 8 and a
                                        // space. The old text comes from the row read above, so
                                        // clearing field 17 in the same update does not lose it.
                                        if (((Long) ((Value) row.elementAt(1)).getValue())
                                                .longValue() == 4L) {
                                            values.add(new LongValue(0L));
                                            fields.add(TrasvaseTable.getInstance().getItem(17));
                                            values.add(new TextValue(""));
                                            fields.add(TrasvaseTable.getInstance().getItem(25));
                                            values.add(new TextValue(TextUtils.padSubstring(((Value) row.elementAt(2))
                                                    .asText(), 0, 8, ' ')));
                                        } else {
                                            values.add(new LongValue(((Long) ((Value) row.elementAt(1))
                                                    .getValue()).longValue() - 1L));
                                        }
                                        // updateLinks writes this row only, identified by its
                                        // helper key. The fields and values vectors differ in
                                        // length between the two branches, and they must stay
                                        // aligned entry for entry.
                                        DatabaseSession.getInstance()
                                                .updateLinks(TrasvaseTable.getInstance(), (LongValue) row.elementAt(0), fields, values);
                                        done++;
                                        progress.setValue(done);
                                    }
                                    progress.setMaximum(0);
                                }
                            });
                        }
                    case 3010611:
                    case 3010612:
                    case 3010613:
                    case 3010614:
                        queueItem(SpecialDayDef.getInstance());
                    case 3010615:
                    case 3010616:
                        queueItem(Articles.getInstance());
                    case 3010617:
                    case 3010618:
                    case 3010619:
                    case 3010620:
                        queueItem(TrasvaseTable.getInstance());
                    case 3010621:
                    case 3010622:
                        queueItem(Promotion.getInstance());
                    case 3010623:
                        queueItem(BackupTable.getInstance());
                        queueItem(ResourceTable.getInstance());
                    case 3010624:
                    case 3010625:
                        queueItem(PersonaTable.getPersonaTable());
                    case 3010626:
                    case 3010700:
                    case 3010701:
                    case 3010702:
                        queueItem(SpecialDayDef.getInstance());
                        queueItem(ArticleClassificationTable.getInstance());
                        queueItem(DeliveryNoteCImage.getInstance());
                        queueItem(ResourceTable.getInstance());
                    case 3010703:
                    case 3010704:
                        queueItem(AgentTable.getInstance());
                    case 3010705:
                    case 3010706:
                        queueItem(Rates.getInstance());
                        queueItem(ContractLines.getInstance());
                    case 3010707:
                        {
                            queueItem(IncidentCategoriesTable.getInstance());
                            queueItem(FamilyTypes.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Turns field 1 of the config row whose field 0 is
                                // firma_factura_electronica from text into a number: the text
                                // false becomes 1 and true becomes 2.
                                Vector fields = new Vector<>();
                                fields.add(ConfigTable.getInstance().getItem(1));
                                Vector values = new Vector<>();
                                values.add(new LongValue(1L));
                                Vector filters = new Vector<>();
                                filters.add(new FilterNode(new FilterCondition(ConfigTable.getInstance()
                                        .getItem(0)), new TextValue("firma_factura_electronica")));
                                filters.add(new FilterNode(new FilterCondition(ConfigTable.getInstance()
                                        .getItem(1)), new TextValue("false")));
                                DatabaseSession.getInstance().replaceRecords(ConfigTable.getInstance(), filters, fields, values);
                                // The value vector and the second filter are reused for the second
                                // pass by changing them in place. By this point the first
                                // replaceRecords call has returned, so the two passes must stay in
                                // this order.
                                values.setElementAt(new LongValue(2L), 0);
                                ((FilterNode) filters.elementAt(1)).value = new TextValue("true");
                                // Only the two literal texts are matched. Any other text in field
                                // 1, or any other setting name in field 0, is left unchanged.
                                DatabaseSession.getInstance().replaceRecords(ConfigTable.getInstance(), filters, fields, values);
                            });
                        }
                    case 3010708:
                        queueItem(SavedDistributionTable.getInstance());
                    case 3010709:
                    case 3010710:
                        queueItem(Place.getInstance());
                    case 3010711:
                    case 3010712:
                    case 3010713:
                    case 3010714:
                    case 3010715:
                        queueItem(TermsTexts.getInstance());
                    case 3010716:
                        queueItem(MyMenuTable.getMyMenuTable());
                        queueItem(BudgetDocument.getStandardInstance());
                        queueItem(OrderDocument.getStandardInstance());
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(ContractDocument.getStandardInstance());
                        queueItem(PurchaseBudgetDocument.getInstance());
                        queueItem(PurchaseOrderDocument.getInstance());
                        queueItem(DeliveryNotes.getInstance());
                        queueItem(PurchaseInvoice.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(ArticulosMateriasCdu.getInstance());
                    case 3010717:
                        {
                            queueItem(TrasvaseTable.getInstance());
                            queueItem(BackupTable.getInstance());
                            queueItem(ContractDocument.getStandardInstance());
                            queueItem(Place.getInstance());
                            queueItem(KitTypes.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Reads each backup's helper key and field 5. The text of field 5
                                // is later cut at characters 7 to 14 to form a lookup code.
                                Vector backupColumns = new Vector<>();
                                backupColumns.add(new FilterCondition(BackupTable.getInstance().getHelper()));
                                backupColumns.add(new FilterCondition(BackupTable.getInstance().getItem(5)));
                                Vector backups = DatabaseSession.getInstance().queryBasic(BackupTable.getInstance(), backupColumns, new Vector());
                                // Maps the text of TrasvaseTable field 25 to that row's helper
                                // key. Field 25 is the column the 3010610 action fills through
                                // TextUtils.padSubstring, so a database that ran that block has
                                // codes there to match against.
                                HashMap keysByCode = new HashMap<>();
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(TrasvaseTable.getInstance().getHelper()));
                                columns.add(new FilterCondition(TrasvaseTable.getInstance().getItem(25)));
                                for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
                                        .queryBasic((Section) TrasvaseTable.getInstance(), columns, new Vector())) {
                                    // Rows whose field 25 reports isEmpty2 are not mapped. If two
                                    // rows share the same text, the one read later wins, because
                                    // put replaces the earlier entry.
                                    if (!((Value) row.elementAt(1)).isEmpty2()) {
                                        keysByCode.put(((Value) row.elementAt(1)).asText(),
                                                (LongValue) row.elementAt(0));
                                    }
                                }
                                Vector fields = new Vector<>();
                                fields.add(BackupTable.getInstance().getItem(0));
                                fields.add(BackupTable.getInstance().getItem(2));
                                // Every backup row is updated. Field 0 gets LongValue 5, and field
                                // 2 gets the matched Trasvase key, or LongValue 0 when no code
                                // matches.
                                for (Vector row : (Vector<Vector>) backups) {
                                    // substring(7, 15) needs field 5's text to be at least 15
                                    // characters long. A shorter value throws
                                    // StringIndexOutOfBoundsException, which ends this action at
                                    // that row and leaves later backup rows unchanged.
                                    String code = ((Value) row.elementAt(1)).asText()
                                            .substring(7, 15);
                                    Vector values = new Vector<>();
                                    values.add(new LongValue(5L));
                                    if (keysByCode.containsKey(code)) {
                                        values.add((Value) keysByCode.get(code));
                                    } else {
                                        values.add(new LongValue(0L));
                                    }
                                    DatabaseSession.getInstance()
                                            .updateLinks(BackupTable.getInstance(), (LongValue) row.firstElement(), fields, values);
                                }
                            });
                        }
                    case 3010718:
                    case 3010719:
                    case 3010720:
                        {
                            queueItem(ConsumptionLine.getInstance());
                            queueItem(PurchaseQuoteBreakdownDef.getInstance());
                            queueItem(ExpenseInvoiceTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Copies field 3 of each PurchaseQuoteBreakdownDef row into field
                                // 4. The row read holds the key at position 0 and field 3 at
                                // position 1; once the key is removed, the one-element row is used
                                // directly as the value vector.
                                Vector quoteColumns = new Vector<>();
                                quoteColumns.add(new FilterCondition(PurchaseQuoteBreakdownDef.getInstance().getHelper()));
                                quoteColumns.add(new FilterCondition(PurchaseQuoteBreakdownDef.getInstance().getItem(3)));
                                Vector quoteRows = DatabaseSession.getInstance().queryBasic(PurchaseQuoteBreakdownDef.getInstance(), quoteColumns, new Vector());
                                progress.setMaximum(quoteRows.size());
                                Vector quoteFields = new Vector<>();
                                quoteFields.add(PurchaseQuoteBreakdownDef.getInstance().getItem(4));
                                for (Vector row : (Vector<Vector>) quoteRows) {
                                    LongValue key = (LongValue) row.firstElement();
                                    // Removing the key first is what aligns the row with
                                    // quoteFields. Passing the row unchanged would give two values
                                    // for a single field.
                                    row.removeElementAt(0);
                                    DatabaseSession.getInstance().updateLinks(PurchaseQuoteBreakdownDef.getInstance(), key, quoteFields, row);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                                // The same copy then runs on ExpenseInvoiceTable, from field 10
                                // into field 26, with its own progress maximum.
                                Vector expenseColumns = new Vector<>();
                                expenseColumns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()));
                                expenseColumns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(10)));
                                Vector expenseRows = DatabaseSession.getInstance()
                                        .queryBasic((Section) ExpenseInvoiceTable.getInstance(), expenseColumns, new Vector());
                                progress.setMaximum(expenseRows.size());
                                Vector expenseFields = new Vector<>();
                                expenseFields.add(ExpenseInvoiceTable.getInstance().getItem(26));
                                for (Vector row : (Vector<Vector>) expenseRows) {
                                    LongValue key = (LongValue) row.firstElement();
                                    row.removeElementAt(0);
                                    DatabaseSession.getInstance().updateLinks(ExpenseInvoiceTable.getInstance(), key, expenseFields, row);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3010721:
                        {
                            finishActions.add((ActionListener) event -> {
                                // FilterTable rows whose field 0 compares with 1000 under operator
                                // 8 are first collected and then deleted with the same filter.
                                Vector filterFilters = new Vector<>();
                                filterFilters.add(new FilterNode(new FilterCondition(FilterTable.getInstance()
                                        .getItem(0)), new LongValue(1000L), 8));
                                // queryUnsorted runs before the delete so that the affected keys
                                // are still available afterwards. The returned vector then becomes
                                // the value of a filter on CertificateLine field 0, which deletes
                                // the CertificateLine rows pointing at those keys.
                                Vector removedFilters = DatabaseSession.getInstance().queryUnsorted(FilterTable.getInstance(), filterFilters);
                                DatabaseSession.getInstance().deleteRecords(FilterTable.getInstance(), filterFilters);
                                // The filter vector is cleared and reused for the dependent table
                                // instead of building a new one. The removedFilters vector is
                                // untouched by the clear.
                                filterFilters.clear();
                                filterFilters.add(new FilterNode(new FilterCondition(CertificateLine.getInstance()
                                        .getItem(0)), removedFilters));
                                DatabaseSession.getInstance().deleteRecords(CertificateLine.getInstance(), filterFilters);
                                // TratamientosLlamadas goes through the same three steps, with
                                // ContractLines field 0 as the dependent column.
                                Vector callFilters = new Vector<>();
                                callFilters.add(new FilterNode(new FilterCondition(TratamientosLlamadas.getInstance()
                                        .getItem(0)), new LongValue(1000L), 8));
                                Vector removedCalls = DatabaseSession.getInstance().queryUnsorted(TratamientosLlamadas.getInstance(), callFilters);
                                DatabaseSession.getInstance().deleteRecords(TratamientosLlamadas.getInstance(), callFilters);
                                callFilters.clear();
                                callFilters.add(new FilterNode(new FilterCondition(ContractLines.getInstance()
                                        .getItem(0)), removedCalls));
                                DatabaseSession.getInstance().deleteRecords(ContractLines.getInstance(), callFilters);
                                // FilterTable rows left between the two bounds, operator 8 with
                                // 500 and operator 9 with 1001, have field 0 shifted down by 451:
                                // 500 becomes 49, 600 becomes 149, and 1000 becomes 549. The
                                // deletions above run first, so this range query sees only the
                                // rows they left.
                                Vector filterColumns = new Vector<>();
                                filterColumns.add(new FilterCondition(FilterTable.getInstance().getHelper()));
                                filterColumns.add(new FilterCondition(FilterTable.getInstance().getItem(0)));
                                Vector filterRange = new Vector<>();
                                filterRange.add(new FilterNode(new FilterCondition(FilterTable.getInstance()
                                        .getItem(0)), new LongValue(500L), 8));
                                filterRange.add(new FilterNode(new FilterCondition(FilterTable.getInstance()
                                        .getItem(0)), new LongValue(1001L), 9));
                                Vector filterRows = DatabaseSession.getInstance()
                                        .queryBasic((Section) FilterTable.getInstance(), filterColumns, filterRange);
                                Vector filterFields = new Vector<>();
                                filterFields.add(FilterTable.getInstance().getItem(0));
                                progress.setMaximum(filterRows.size());
                                for (Vector row : (Vector<Vector>) filterRows) {
                                    Vector values = new Vector<>();
                                    // The new value is computed from the row's own field 0, read
                                    // as a Long, minus 500 plus 49. Each row is written with its
                                    // own updateLinks call, keyed by the helper key at position 0.
                                    values.add(new LongValue(((Long) ((Value) row.elementAt(1))
                                            .getValue()).longValue() - 500L + 49L));
                                    DatabaseSession.getInstance()
                                            .updateLinks(FilterTable.getInstance(), (LongValue) row.elementAt(0), filterFields, values);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                                // The identical shift is applied to TratamientosLlamadas field 0
                                // within the same two bounds, with its own progress phase.
                                Vector callColumns = new Vector<>();
                                callColumns.add(new FilterCondition(TratamientosLlamadas.getInstance().getHelper()));
                                callColumns.add(new FilterCondition(TratamientosLlamadas.getInstance().getItem(0)));
                                Vector callRange = new Vector<>();
                                callRange.add(new FilterNode(new FilterCondition(TratamientosLlamadas.getInstance()
                                        .getItem(0)), new LongValue(500L), 8));
                                callRange.add(new FilterNode(new FilterCondition(TratamientosLlamadas.getInstance()
                                        .getItem(0)), new LongValue(1001L), 9));
                                Vector callRows = DatabaseSession.getInstance()
                                        .queryBasic((Section) TratamientosLlamadas.getInstance(), callColumns, callRange);
                                Vector callFields = new Vector<>();
                                callFields.add(TratamientosLlamadas.getInstance().getItem(0));
                                progress.setMaximum(callRows.size());
                                for (Vector row : (Vector<Vector>) callRows) {
                                    Vector values = new Vector<>();
                                    values.add(new LongValue(((Long) ((Value) row.elementAt(1))
                                            .getValue()).longValue() - 500L + 49L));
                                    DatabaseSession.getInstance()
                                            .updateLinks(TratamientosLlamadas.getInstance(), (LongValue) row.elementAt(0), callFields, values);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3010722:
                        queueItem(Articles.getInstance());
                        queueItem(ClassTable.getInstance());
                        queueItem(ArticleAccountingTable.getInstance());
                    case 3010723:
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(ArticleClassificationTable.getInstance());
                        queueItem(ConsumptionLine.getInstance());
                        queueItem(ExpensesTable.getInstance());
                    case 3010724:
                        queueItem(PersonAccess.getInstance());
                        queueItem(BackupTable.getInstance());
                        // Runs at once, while the switch is still executing, rather than as a
                        // deferred action. An exception is printed and the fall-through continues
                        // with the next label.
                        try {
                            // A BlankSection is built with the name firmas, an empty second
                            // argument, false and 0L, only to be passed to flushRecord.
                            DatabaseSession.getInstance()
                                    .flushRecord(new BlankSection(DatabaseSession.getInstance(), "firmas", "", false, 0L));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    case 3010725:
                        queueItem(FamilyTypes.getInstance());
                    case 3010726:
                        queueItem(ContractLines.getInstance());
                        queueItem(TratamientosLlamadas.getInstance());
                        queueItem(TrasvaseTable.getInstance());
                    case 3010800:
                    case 3010801:
                        queueItem(SavedDistributionFilter.getInstance());
                        queueItem(DocumentEntity.getInstance());
                        queueItem(AgentTable.getInstance());
                        queueItem(DepartmentTable.getInstance());
                    case 3010802:
                    case 3010803:
                        queueItem(TermsTexts.getInstance());
                    case 3010804:
                        queueItem(PaymentMethodTable.getInstance());
                        queueItem(PaymentMethods.getInstance());
                        queueItem(ImplementationResults.getInstance());
                        queueItem(TvCoverTable.getInstance());
                    case 3010805:
                        queueItem(Blueprint.getInstance());
                        queueItem(ElementosFormatosAlmacenados.getInstance());
                        // Unlike the queueItem call above it, flushRecord runs immediately. It
                        // happens before any start action and before ElementosFormatosAlmacenados
                        // goes through registration.
                        DatabaseSession.getInstance().flushRecord(ElementosFormatosAlmacenados.getInstance());
                    case 3010806:
                        queueItem(Kit.getInstance());
                        queueItem(IncidentTypes.getInstance());
                    case 3010807:
                        queueItem(SavedDistributionTable.getInstance());
                    case 3010808:
                        queueItem(ArticleSeries.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                    case 3010809:
                        queueItem(ImplementationResults.getInstance());
                        queueItem(RolesModule.getInstance());
                    case 3010810:
                        queueItem(PresupuestosLineasView.getInstance());
                    case 3010811:
                        queueItem(FamilyTable.getInstance());
                    case 3010812:
                        queueItem(ImplementationResults.getInstance());
                    case 3010813:
                        queueItem(RolesModule.getInstance());
                    case 3010814:
                    case 3010815:
                    case 3010816:
                    case 3010817:
                    case 3010818:
                        queueItem(SavedDistributionTable.getInstance());
                        queueItem(BackupTable.getInstance());
                    case 3010819:
                    case 3010820:
                        {
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(HelpLinkTable.getInstance());
                            queueItem(TermsTexts.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Verbose output is switched off for the bulk update and switched
                                // back on as the last step of this action.
                                DatabaseSession.getInstance().setVerbose(false);
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(InvoiceListView.getStandardInstance().getHelper()));
                                // The second column is PersonaTable field 53, reached through the
                                // FilterList built on InvoiceListView's list field at index 3.
                                // Each row therefore carries the invoice key followed by the
                                // linked person's field 53 value.
                                columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(53),
                                        new FilterList((ListField) InvoiceListView.getStandardInstance().getItem(3), true)));
                                Vector rows = DatabaseSession.getInstance()
                                        .queryOrderedFull(InvoiceListView.getStandardInstance(), columns, new Vector(), 0, null, null, false);
                                progress.setMaximum(rows.size());
                                for (Vector row : (Vector<Vector>) rows) {
                                    LongValue key = (LongValue) row.firstElement();
                                    row.removeElementAt(0);
                                    Vector fields = new Vector<>();
                                    // That value is written into invoice field 78. The fields
                                    // vector is rebuilt for every row, although its content never
                                    // changes.
                                    fields.add(InvoiceListView.getStandardInstance().getItem(78));
                                    DatabaseSession.getInstance().updateLinks(InvoiceListView.getStandardInstance(), key, fields, row);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                                DatabaseSession.getInstance().setVerbose(true);
                            });
                        }
                    case 3010821:
                    case 3010822:
                        queueItem(StoredFormats.getInstance());
                        queueItem(Presentation.getInstance());
                        queueItem(Articles.getInstance());
                        queueItem(InvoiceTypes.getInstance());
                        queueItem(FamilyTable.getInstance());
                    case 3010823:
                        queueItem(TermsTexts.getInstance());
                    case 3010824:
                        queueItem(Articles.getInstance());
                        queueItem(KeyTable.getInstance());
                        queueItem(ArticleTagEntity.getInstance());
                        queueItem(IncidentTagTable.getInstance());
                    case 3010825:
                        queueItem(StoredFormats.getInstance());
                    case 3010826:
                        queueItem(SalesInvoiceImageTable.getInstance());
                        queueItem(BudgetDocument.getStandardInstance());
                        queueItem(OrderDocument.getStandardInstance());
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(ContractDocument.getStandardInstance());
                    case 3010900:
                    case 3010901:
                        queueItem(CompanyEntity.getInstance());
                    case 3010902:
                    case 3010903:
                    case 3010904:
                        queueItem(FilterTable.getInstance());
                        queueItem(TratamientosLlamadas.getInstance());
                    case 3010905:
                        queueItem(InvoiceListView.getStandardInstance());
                    case 3010906:
                    case 3010907:
                    case 3010908:
                        queueItem(Articles.getInstance());
                    case 3010909:
                        queueItem(DocumentEntity.getInstance());
                    case 3010910:
                        queueItem(Articles.getInstance());
                        queueItem(FamilyTable.getInstance());
                        queueItem(Series.getInstance());
                        queueItem(PaymentMethodTable.getInstance());
                        queueItem(Rates.getInstance());
                        queueItem(Advertisement.getAdvertisement());
                        queueItem(ProjectTable.getInstance());
                    case 3010911:
                    case 3010912:
                    case 3010913:
                        {
                            finishActions.add((ActionListener) event -> {
                                if (DatabaseSession.getInstance() instanceof MysqlDatabase) {
                                    // Uses getAllSections rather than getSections. Each title is
                                    // quoted with backticks inside the ALTER TABLE text, one
                                    // statement per section, with one progress step each.
                                    Vector tables = DatabaseSession.getInstance().sessionHelper.getAllSections();
                                    progress.setMaximum(tables.size());
                                    // Every table is changed with COLLATE utf8mb4_unicode_ci and
                                    // CONVERT TO CHARSET utf8mb4. On non-MySQL sessions the whole
                                    // action is skipped and progress is not touched.
                                    for (int index = 0; index < tables.size(); index++) {
                                        ((MysqlDatabase) DatabaseSession.getInstance())
                                                .update("ALTER TABLE `"
                                                + ((Section) tables.elementAt(index)).getTitle()
                                                + "` COLLATE='utf8mb4_unicode_ci', CONVERT TO CHARSET utf8mb4;");
                                        progress.increment();
                                    }
                                    progress.setMaximum(0);
                                }
                            });
                        }
                    case 3010914:
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(ActivitiesTable.getInstance());
                    case 3010915:
                    case 3010916:
                        queueItem(Articles.getInstance());
                        queueItem(FinancialExpensePaymentTrace.getInstance());
                        queueItem(ShippingMethods.getInstance());
                        queueItem(TermsTexts.getInstance());
                    case 3010917:
                        queueItem(Acabados.getInstance());
                        queueItem(TpvOriginTable.getInstance());
                        queueItem(TermsTexts.getInstance());
                    case 3010918:
                    case 3010919:
                        queueItem(SpecialDayDef.getInstance());
                        queueItem(Articles.getInstance());
                    case 3010920:
                    case 3010921:
                        queueItem(BalanceDefinitionTable.getInstance());
                    case 3010922:
                        queueItem(SavedDistributionTable.getInstance());
                    case 3010923:
                        queueItem(TermsTexts.getInstance());
                    case 3010924:
                        queueItem(PersonaTable.getPersonaTable());
                    case 3010925:
                        queueItem(PurchaseInvoiceLineTable.getInstance());
                        queueItem(DocumentEntity.getInstance());
                    case 3010926:
                        queueItem(TvCoverTable.getInstance());
                        queueItem(Instalaciones.getInstance());
                        queueItem(PurchaseInvoiceLineTable.getInstance());
                    case 3011000:
                    case 3011001:
                    case 3011002:
                    case 3011003:
                    case 3011004:
                        queueItem(EmailModels.getInstance());
                        queueItem(TvCoverTable.getInstance());
                    case 3011005:
                    case 3011006:
                        // Runs immediately during the switch and only on MySQL. It drops the index
                        // named after the label of VistaTablaLineas field 11, before
                        // VistaTablaLineas is queued for registration just below.
                        if (DatabaseSession.getInstance() instanceof MysqlDatabase) {
                            ((MysqlDatabase) DatabaseSession.getInstance())
                                    .update("ALTER TABLE " + VistaTablaLineas.getInstance().getTitle() + " DROP INDEX " + VistaTablaLineas.getInstance().getItem(11).getLabel());
                        }
                        queueItem(VistaTablaLineas.getInstance());
                    case 3011007:
                        queueItem(StoredFormats.getInstance());
                        queueItem(Blueprint.getInstance());
                        queueItem(ImplementationResults.getInstance());
                        queueItem(CartTable.getInstance());
                    case 3011008:
                        queueItem(CartTable.getInstance());
                    case 3011009:
                    case 3011010:
                        queueItem(ReadCodeTable.getInstance());
                        queueItem(NipCodeTable.getInstance());
                    case 3011011:
                    case 3011012:
                    case 3011013:
                    case 3011014:
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(CompanyEntity.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011015:
                        {
                            queueItem(Instalaciones.getInstance());
                            queueItem(TermsTexts.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Copies each TermsTexts row's field 92 into field 125 unchanged.
                                // One updateLinks call is made per row, with no progress updates.
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(TermsTexts.getInstance().getHelper()));
                                columns.add(new FilterCondition(TermsTexts.getInstance().getItem(92)));
                                Vector rows = DatabaseSession.getInstance()
                                        .queryOrderedFull(TermsTexts.getInstance(), columns, new Vector(), 0, null, null, false);
                                Vector fields = new Vector<>();
                                fields.add(TermsTexts.getInstance().getItem(125));
                                for (Vector row : (Vector<Vector>) rows) {
                                    Vector values = new Vector<>();
                                    values.add((Value) row.elementAt(1));
                                    DatabaseSession.getInstance()
                                            .updateLinks(TermsTexts.getInstance(), (LongValue) row.elementAt(0), fields, values);
                                }
                            });
                        }
                    case 3011016:
                    case 3011017:
                    case 3011018:
                        queueItem(CompanyEntity.getInstance());
                        queueItem(ValidVatTable.getInstance());
                        queueItem(InterventionLines.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                    case 3011019:
                        queueItem(InvoiceClassificationsTable.getInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(PurchaseBudgetDocument.getInstance());
                        queueItem(PurchaseOrderDocument.getInstance());
                        queueItem(DeliveryNotes.getInstance());
                        queueItem(PurchaseInvoice.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011020:
                    case 3011021:
                        queueItem(TermsTexts.getInstance());
                        queueItem(CustomerVirtualStoreTable.getInstance());
                        queueItem(Advertisement.getAdvertisement());
                        queueItem(Vehicle.getInstance());
                        queueItem(TimeTypes.getInstance());
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(DeliveryNotes.getInstance());
                        queueItem(Intervenciones.getInstance());
                    case 3011022:
                        queueItem(SpecialDayDef.getInstance());
                        queueItem(PaymentMethodTable.getInstance());
                        queueItem(EmailLine.getInstance());
                        queueItem(FamilyLanguageInfo.getInstance());
                    case 3011023:
                        {
                            queueItem(CertificatesTable.getInstance());
                            queueItem(DeliveryNoteLines.getStandardInstance());
                            queueItem(PresupuestosLineasView.getPresupuestosLineas());
                            queueItem(PedidosLineasView.getPedidosLineas());
                            queueItem(FacturasLineasView.getFacturasLineas());
                            queueItem(ContractLines.getInstance());
                            queueItem(Vehicle.getInstance());
                            queueItem(Intervenciones.getInstance());
                            queueItem(EmailLine.getInstance());
                            queueItem(CollectionsList.getInstance());
                            queueItem(PaymentTable.getInstance());
                            queueItem(CashClosing.getInstance());
                            queueItem(PersonaTable.getPersonaTable());
                            finishActions.add((ActionListener) event -> {
                                // The maximum is the sum of three countRows calls with empty
                                // filters. The three loops below share it, and each step calls
                                // increment.
                                progress.setMaximum(DatabaseSession.getInstance().countRows(CollectionsList.getInstance(), new Vector())
                                        + DatabaseSession.getInstance().countRows(PaymentTable.getInstance(), new Vector())
                                        + DatabaseSession.getInstance().countRows(CashClosing.getInstance(), new Vector()));
                                // Each row's field 2 text gets " 00:00" appended and is passed to
                                // the DateTime string constructor; the result goes into field 20.
                                // The source field is kept as it was.
                                Vector collectionColumns = new Vector<>();
                                collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getHelper()));
                                collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getItem(2)));
                                Vector collectionRows = DatabaseSession.getInstance()
                                        .queryBasic((Section) CollectionsList.getInstance(), collectionColumns, new Vector());
                                Vector collectionFields = new Vector<>();
                                collectionFields.add(CollectionsList.getInstance().getItem(20));
                                for (Vector row : (Vector<Vector>) collectionRows) {
                                    Vector values = new Vector<>();
                                    values.add(new DateTime(((Value) row.elementAt(1))
                                            .asText() + " 00:00"));
                                    DatabaseSession.getInstance()
                                            .updateLinks(CollectionsList.getInstance(), (LongValue) row.elementAt(0), collectionFields, values);
                                    progress.increment();
                                }
                                Vector paymentColumns = new Vector<>();
                                paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getHelper()));
                                paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(2)));
                                Vector paymentRows = DatabaseSession.getInstance()
                                        .queryBasic((Section) PaymentTable.getInstance(), paymentColumns, new Vector());
                                Vector paymentFields = new Vector<>();
                                paymentFields.add(PaymentTable.getInstance().getItem(20));
                                for (Vector row : (Vector<Vector>) paymentRows) {
                                    Vector values = new Vector<>();
                                    values.add(new DateTime(((Value) row.elementAt(1))
                                            .asText() + " 00:00"));
                                    DatabaseSession.getInstance()
                                            .updateLinks(PaymentTable.getInstance(), (LongValue) row.elementAt(0), paymentFields, values);
                                    progress.increment();
                                }
                                // CashClosing reads field 0 and writes field 14, where the two
                                // sections above use fields 2 and 20. The appended time text is
                                // the same.
                                Vector closingColumns = new Vector<>();
                                closingColumns.add(new FilterCondition(CashClosing.getInstance().getHelper()));
                                closingColumns.add(new FilterCondition(CashClosing.getInstance().getItem(0)));
                                Vector closingRows = DatabaseSession.getInstance()
                                        .queryBasic((Section) CashClosing.getInstance(), closingColumns, new Vector());
                                Vector closingFields = new Vector<>();
                                closingFields.add(CashClosing.getInstance().getItem(14));
                                for (Vector row : (Vector<Vector>) closingRows) {
                                    Vector values = new Vector<>();
                                    values.add(new DateTime(((Value) row.elementAt(1))
                                            .asText() + " 00:00"));
                                    DatabaseSession.getInstance()
                                            .updateLinks(CashClosing.getInstance(), (LongValue) row.elementAt(0), closingFields, values);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3011024:
                    case 3011025:
                    case 3011026:
                    case 3011100:
                        queueItem(PurchaseBudgetDocument.getInstance());
                        queueItem(PurchaseOrderDocument.getInstance());
                        queueItem(DeliveryNotes.getInstance());
                        queueItem(PurchaseInvoice.getInstance());
                        queueItem(ExpenseInvoiceTable.getInstance());
                        queueItem(Advertisement.getAdvertisement());
                    case 3011101:
                    case 3011102:
                        queueItem(TermsTexts.getInstance());
                        queueItem(LaborExpense.getInstance());
                    case 3011103:
                        queueItem(SavedDistributionTable.getInstance());
                    case 3011104:
                        queueItem(ArticleClassificationTable.getInstance());
                        queueItem(ArticleSeries.getInstance());
                    case 3011105:
                        queueItem(JournalEntries.getInstance());
                        queueItem(LaborExpense.getInstance());
                    case 3011106:
                        queueItem(Articles.getInstance());
                    case 3011107:
                    case 3011108:
                    case 3011109:
                        {
                            queueItem(PurchaseInvoice.getInstance());
                            queueItem(ExpenseInvoiceTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                DatabaseSession.getInstance().setVerbose(false);
                                Vector purchaseColumns = new Vector<>();
                                purchaseColumns.add(new FilterCondition(PurchaseInvoice.getInstance().getHelper()));
                                // The path starts at PurchaseInvoice list field 3 and continues
                                // through TrasvaseTable list field 1 before reaching PersonaTable
                                // field 53. The value found there is written into PurchaseInvoice
                                // field 53.
                                FilterList purchasePath = new FilterList((ListField) PurchaseInvoice.getInstance()
                                        .getItem(3), true);
                                purchasePath.addCriterion((ListField) TrasvaseTable.getInstance().getItem(1), true);
                                purchaseColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(53), purchasePath));
                                Vector purchaseRows = DatabaseSession.getInstance()
                                        .queryOrderedFull(PurchaseInvoice.getInstance(), purchaseColumns, new Vector(), 0, null, null, false);
                                progress.setMaximum(purchaseRows.size());
                                for (Vector row : (Vector<Vector>) purchaseRows) {
                                    LongValue key = (LongValue) row.firstElement();
                                    row.removeElementAt(0);
                                    Vector fields = new Vector<>();
                                    fields.add(PurchaseInvoice.getInstance().getItem(53));
                                    DatabaseSession.getInstance().updateLinks(PurchaseInvoice.getInstance(), key, fields, row);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                                Vector expenseColumns = new Vector<>();
                                expenseColumns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()));
                                // Expense invoices also take a two-step path: ExpenseInvoiceTable
                                // field 2, then CreditorsTable field 1, ending at PersonaTable
                                // field 53. The value is stored into ExpenseInvoiceTable field 28.
                                FilterList expensePath = new FilterList((ListField) ExpenseInvoiceTable.getInstance()
                                        .getItem(2), true);
                                expensePath.addCriterion((ListField) CreditorsTable.getInstance().getItem(1), true);
                                expenseColumns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(53), expensePath));
                                Vector expenseRows = DatabaseSession.getInstance()
                                        .queryOrderedFull(ExpenseInvoiceTable.getInstance(), expenseColumns, new Vector(), 0, null, null, false);
                                progress.setMaximum(expenseRows.size());
                                for (Vector row : (Vector<Vector>) expenseRows) {
                                    LongValue key = (LongValue) row.firstElement();
                                    row.removeElementAt(0);
                                    Vector fields = new Vector<>();
                                    fields.add(ExpenseInvoiceTable.getInstance().getItem(28));
                                    DatabaseSession.getInstance().updateLinks(ExpenseInvoiceTable.getInstance(), key, fields, row);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                                DatabaseSession.getInstance().setVerbose(true);
                            });
                        }
                    case 3011110:
                        queueItem(FacturasLineasView.getFacturasLineas());
                        queueItem(CommandReports.getInstance());
                        queueItem(ConsumptionLine.getInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(PurchaseInvoice.getInstance());
                        queueItem(ExpenseInvoiceTable.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011111:
                    case 3011112:
                        queueItem(ReferenciasComerciales.getInstance());
                        queueItem(ResourceTypes.getInstance());
                        queueItem(ImplementationResults.getInstance());
                    case 3011113:
                        queueItem(ImplementationResults.getInstance());
                        queueItem(TableColorTable.getInstance());
                    case 3011114:
                        queueItem(Articles.getInstance());
                        queueItem(AlbaranView.getStandardInstance());
                    case 3011115:
                    case 3011116:
                        queueItem(DeliveryNoteCImage.getInstance());
                    case 3011117:
                        queueItem(TermsTexts.getInstance());
                        queueItem(RoleFieldNameTable.getInstance());
                    case 3011118:
                    case 3011119:
                        queueItem(LaborExpense.getInstance());
                        queueItem(ProjectTaskTypes.getInstance());
                    case 3011120:
                        queueItem(JournalEntries.getInstance());
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(DeliveryNotes.getInstance());
                        queueItem(FamilyTable.getInstance());
                    case 3011121:
                    case 3011122:
                        queueItem(TvCoverTable.getInstance());
                    case 3011123:
                        queueItem(Articles.getInstance());
                    case 3011124:
                    case 3011125:
                    case 3011126:
                        queueItem(SalesBudgetImage.getInstance());
                    case 3011200:
                    case 3011201:
                    case 3011202:
                    case 3011203:
                        queueItem(TermsTexts.getInstance());
                    case 3011204:
                    case 3011205:
                    case 3011206:
                    case 3011207:
                    case 3011208:
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(Signatures.getInstance());
                    case 3011209:
                        queueItem(TermsTexts.getInstance());
                        queueItem(ArticleAccountingTable.getInstance());
                    case 3011210:
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(DeliveryNotes.getInstance());
                    case 3011211:
                        queueItem(IncidentModule.getInstance());
                        queueItem(ConsoleTable.getInstance());
                    case 3011212:
                    case 3011213:
                        queueItem(PaymentMethodTable.getInstance());
                        queueItem(PaymentMethods.getInstance());
                    case 3011214:
                    case 3011215:
                        queueItem(LaborExpense.getInstance());
                    case 3011216:
                    case 3011217:
                        queueItem(TrasvaseTable.getInstance());
                        queueItem(ExpenseInvoiceTable.getInstance());
                        queueItem(TankCountTable.getInstance());
                        queueItem(ProjectTypes.getInstance());
                        queueItem(BudgetDocument.getStandardInstance());
                        queueItem(OrderDocument.getStandardInstance());
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(ContractDocument.getStandardInstance());
                        queueItem(Articles.getInstance());
                    case 3011218:
                        queueItem(FacturasLineasView.getInstance());
                    case 3011219:
                        queueItem(ImplementationResults.getInstance());
                        queueItem(CompanyEntity.getInstance());
                        queueItem(MunicipalityTable.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(Articles.getInstance());
                    case 3011220:
                        queueItem(EmisionesFacturas.getInstance());
                    case 3011221:
                    case 3011222:
                        {
                            queueItem(ElementosPlanos.getInstance());
                            queueItem(DocumentEntity.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // In the first step, rows whose field 1 matches LongValue 5 get 6
                                // in field 1, all in one replaceRecords call.
                                Vector fields = new Vector<>();
                                fields.add(ElementosPlanos.getInstance().getItem(1));
                                Vector values = new Vector<>();
                                values.add(new LongValue(6L));
                                Vector filters = new Vector<>();
                                filters.add(new FilterNode(new FilterCondition(ElementosPlanos.getInstance()
                                        .getItem(1)), new LongValue(5L)));
                                DatabaseSession.getInstance().replaceRecords(ElementosPlanos.getInstance(), filters, fields, values);
                                // The second step follows field 0 as a list link to
                                // InvoiceListView field 3. The value found there is copied into
                                // ElementosPlanos field 2, one progress step per row.
                                FilterList invoicePath = new FilterList((ListField) ElementosPlanos.getInstance()
                                        .getItem(0), true);
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(ElementosPlanos.getInstance().getHelper()));
                                columns.add(new FilterCondition(InvoiceListView.getStandardInstance().getItem(3), invoicePath));
                                Vector rows = DatabaseSession.getInstance()
                                        .queryOrderedFull(ElementosPlanos.getInstance(), columns, new Vector(), 0, null, null, false);
                                Vector updatedFields = new Vector<>();
                                updatedFields.add(ElementosPlanos.getInstance().getItem(2));
                                progress.setMaximum(rows.size());
                                for (Vector row : (Vector<Vector>) rows) {
                                    Vector rowValues = new Vector<>();
                                    rowValues.add((Value) row.elementAt(1));
                                    DatabaseSession.getInstance()
                                            .updateLinks(ElementosPlanos.getInstance(), (LongValue) row.elementAt(0), updatedFields, rowValues);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3011223:
                        queueItem(VirtualStore.getInstance());
                        queueItem(Articles.getInstance());
                        queueItem(TankCountTable.getInstance());
                    case 3011224:
                        queueItem(IncidentModule.getInstance());
                        queueItem(CustomerVirtualStoreTable.getInstance());
                        queueItem(ExpenseInvoiceTable.getInstance());
                        queueItem(Warehouse.getWarehouse());
                    case 3011225:
                        {
                            queueItem(EmpresasOcultasRoles.getInstance());
                            // In the finish phase, setParameter is given certifiacods and then
                            // certificados, in that order.
                            finishActions.add((ActionListener) event -> DatabaseSession.getInstance()
                                    .setParameter("certifiacods", "certificados"));
                        }
                    case 3011226:
                    case 3011300:
                    case 3011301:
                        {
                            queueItem(ParcelEnclosureTable.getInstance());
                            queueItem(VatLines.getInstance());
                            queueItem(CertificatesTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Two section objects are built over fixed names: an EmptySection
                                // for union_documentos_certifiacods and a PlainSection for
                                // union_incidencias_certifiacods. Each is created with an empty
                                // text, false and 0L, and the two are passed to flushRecord one
                                // after the other.
                                EmptySection taskB = new EmptySection(DatabaseSession.getInstance(), "union_documentos_certifiacods",
                                        "", false, 0L);
                                DatabaseSession.getInstance().flushRecord(taskB);
                                PlainSection taskC = new PlainSection(DatabaseSession.getInstance(), "union_incidencias_certifiacods",
                                        "", false, 0L);
                                DatabaseSession.getInstance().flushRecord(taskC);
                            });
                        }
                    case 3011302:
                        queueItem(CajaTable.getInstance());
                    case 3011303:
                        queueItem(ColorFilterTable.getInstance());
                    case 3011304:
                        queueItem(ParcelEnclosureTable.getInstance());
                    case 3011305:
                        queueItem(Articles.getInstance());
                        queueItem(TermsTexts.getInstance());
                    case 3011306:
                    case 3011307:
                        queueItem(PurchaseDocumentLineTable.getInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(PurchaseInvoice.getInstance());
                        queueItem(TermsTexts.getInstance());
                    case 3011308:
                        queueItem(FinancialProductTable.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011309:
                        {
                            queueItem(ReferenciasComerciales.getInstance());
                            queueItem(TermsTexts.getInstance());
                            queueItem(CustomerVirtualStoreTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // queryUnsorted with no filters yields every
                                // ReferenciasComerciales key. Each key is refreshed on its own
                                // with arguments 0 and 4, one progress step per key.
                                Vector keys = DatabaseSession.getInstance().queryUnsorted(ReferenciasComerciales.getInstance(), new Vector());
                                progress.setMaximum(keys.size());
                                for (LongValue key : (Vector<LongValue>) keys) {
                                    ReferenciasComerciales.getInstance().refreshWithLine(DatabaseSession.getInstance(), key, 0, 4);
                                    progress.increment();
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3011310:
                    case 3011311:
                        queueItem(TermsTexts.getInstance());
                    case 3011312:
                    case 3011313:
                        queueItem(Brand.getInstance());
                    case 3011314:
                    case 3011315:
                    case 3011316:
                    case 3011317:
                    case 3011318:
                    case 3011319:
                        queueItem(CashClosingTransfersTable.getInstance());
                        queueItem(CashClosing.getInstance());
                        queueItem(CashClosingTotalsByPaymentMethodTable.getInstance());
                    case 3011320:
                        queueItem(Articles.getInstance());
                        queueItem(TableColorTable.getInstance());
                    case 3011321:
                    case 3011322:
                        queueItem(PurchaseResource.getInstance());
                        queueItem(ArticleClassificationTable.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011323:
                    case 3011324:
                    case 3011325:
                    case 3011326:
                    case 3011400:
                    case 3011401:
                    case 3011402:
                    case 3011403:
                        {
                            finishActions.add((ActionListener) event -> {
                                try {
                                    // The first filter compares AlbaranView field 1 with a fixed
                                    // CalendarDate under operator 3. countRows with only that
                                    // filter sets the total.
                                    Vector filters = new Vector<>();
                                    filters.add(new FilterNode(new FilterCondition(AlbaranView.getStandardInstance()
                                            .getItem(1)), new CalendarDate("2022-01-01"), 3));
                                    int total = DatabaseSession.getInstance().countRows(AlbaranView.getStandardInstance(), filters);
                                    progress.setMaximum(total);
                                    // The paging filter on the helper key is added after counting,
                                    // so it does not affect the count. Its value starts at 0 and
                                    // is replaced by the last key of each batch.
                                    filters.add(new FilterNode(new FilterCondition(AlbaranView.getStandardInstance()
                                            .getHelper()), new LongValue(0L), 8));
                                    for (int offset = 0; offset < total; offset += 1000) {
                                        Vector keys = DatabaseSession.getInstance()
                                                .querySortedAt(AlbaranView.getStandardInstance(), filters, 1000,
                                                new FilterCondition(AlbaranView.getStandardInstance().getHelper()), SortOrder.ASCENDING);
                                        // An empty batch stops the loop before the total is
                                        // reached. Without this check, keys.lastElement() below
                                        // would throw NoSuchElementException.
                                        if (keys.isEmpty()) {
                                            break;
                                        }
                                        // The whole batch is refreshed in one refreshWith call
                                        // with 3, 4 and two nulls, instead of the per-key
                                        // refreshWithLine calls used by the older actions above.
                                        AlbaranView.getStandardInstance().refreshWith(DatabaseSession.getInstance(), keys, 3, 4, null, null);
                                        // Steps the progress once for each key in the batch.
                                        for (LongValue key : (Vector<LongValue>) keys) {
                                            progress.increment();
                                        }
                                        ((FilterNode) filters.lastElement()).value = (Value) keys.lastElement();
                                    }
                                } catch (Throwable e) {
                                    // Any Throwable, including errors, is printed and swallowed,
                                    // so the remaining finish actions still run. Progress is
                                    // closed in either case.
                                    e.printStackTrace();
                                }
                                progress.setMaximum(0);
                            });
                        }
                    case 3011404:
                    case 3011405:
                    case 3011406:
                    case 3011407:
                    case 3011408:
                        queueItem(PersonaTable.getPersonaTable());
                    case 3011409:
                    case 3011410:
                    case 3011411:
                        queueItem(EmailModels.getInstance());
                    case 3011412:
                    case 3011413:
                    case 3011414:
                        queueItem(TermsTexts.getInstance());
                        queueItem(CompetitorProduct.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(TankCountTable.getInstance());
                        queueItem(Instalaciones.getInstance());
                        queueItem(Kit.getInstance());
                    case 3011415:
                    case 3011416:
                    case 3011417:
                    case 3011418:
                    case 3011419:
                    case 3011420:
                    case 3011421:
                    case 3011422:
                    case 3011423:
                        queueItem(AgentTable.getInstance());
                    case 3011424:
                        queueItem(PartnerGroupTable.getInstance());
                        queueItem(ArticleGroupTable.getInstance());
                    case 3011425:
                    case 3011426:
                    case 3011500:
                        queueItem(MenuHeaderTable.getInstance());
                    case 3011501:
                    case 3011502:
                        queueItem(PurchaseDocumentLineTable.getInstance());
                    case 3011503:
                        queueItem(PurchaseInvoiceLineTable.getInstance());
                    case 3011504:
                    case 3011505:
                        {
                            queueItem(InvoiceRecord.getInstance());
                            queueItem(CollectionRemittance.getInstance());
                            queueItem(ImplementationResults.getInstance());
                            queueItem(BudgetDocument.getStandardInstance());
                            queueItem(OrderDocument.getStandardInstance());
                            queueItem(AlbaranView.getStandardInstance());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(ContractDocument.getStandardInstance());
                            finishActions.add((ActionListener) event -> {
                                // The default series value is fetched once by name and used as the
                                // starting field 0 value for both InvoiceRecord and
                                // CollectionRemittance.
                                Value defaultSeries = ValueCache.getByName("serie_de_cv_por_defecto");
                                // Logging is disabled for the whole action and re-enabled after
                                // the try. Because the catch handles Exception, logging is
                                // restored whenever an Exception is thrown.
                                DatabaseSession.getInstance().setLogEnabled(false);
                                try {
                                    Vector recordFields = new Vector<>();
                                    recordFields.add(InvoiceRecord.getInstance().getItem(0));
                                    Vector recordDefaults = new Vector<>();
                                    recordDefaults.add(defaultSeries);
                                    // First, every InvoiceRecord gets the default series in field
                                    // 0 through an empty filter. The per-record values written
                                    // next override it wherever a collection row names that
                                    // record.
                                    DatabaseSession.getInstance().replaceRecords(InvoiceRecord.getInstance(), new Vector(), recordFields, recordDefaults);
                                    HashSet seenCollections = new HashSet<>();
                                    Vector collectionColumns = new Vector<>();
                                    collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getItem(11)));
                                    collectionColumns.add(new FilterCondition(CollectionsList.getInstance().getItem(0)));
                                    Vector collectionRows = DatabaseSession.getInstance()
                                            .queryOrderedLimited(CollectionsList.getInstance(), collectionColumns, new Vector(), 0, null, null, false);
                                    Vector recordKeys = new Vector<>();
                                    Vector recordValues = new Vector<>();
                                    // The columns are item 11, used as the InvoiceRecord key, then
                                    // item 0, the series. Only the first collection row seen for a
                                    // record counts; later rows for the same record are ignored.
                                    // The result therefore follows the order in which
                                    // queryOrderedLimited returns rows.
                                    for (Vector row : (Vector<Vector>) collectionRows) {
                                        // Field 11 is read as a Long, and its boxed value is what
                                        // goes into the HashSet. Long equality is what lets
                                        // contains recognise a repeat.
                                        long recordKey = (Long) ((Value) row.get(0))
                                                .getValue();
                                        if (!seenCollections.contains(recordKey)) {
                                            seenCollections.add(recordKey);
                                            recordKeys.add((LongValue) row.get(0));
                                            recordValues.add(new Vector());
                                            ((Vector) recordValues.lastElement())
                                                    .add((Value) row.get(1));
                                        }
                                    }
                                    // updateAll receives parallel vectors: recordKeys[i] pairs
                                    // with recordValues[i], and each value vector holds one entry
                                    // for the single field in recordFields.
                                    DatabaseSession.getInstance().updateAll(InvoiceRecord.getInstance(), recordKeys, recordFields, recordValues);
                                    // Aggregate code 8 is applied to InvoiceRecord's number field,
                                    // with field 0 as the only column. Each row returned therefore
                                    // holds the series key followed by the aggregated number.
                                    Aggregate recordNumbers = new Aggregate(8);
                                    recordNumbers.column = new FilterCondition(InvoiceRecord.getInstance().getNumberField());
                                    collectionColumns.clear();
                                    collectionColumns.add(new FilterCondition(InvoiceRecord.getInstance().getItem(0)));
                                    for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
                                            .queryAggregated(InvoiceRecord.getInstance(), recordNumbers, collectionColumns, new Vector(), false)) {
                                        LongValue seriesKey = (LongValue) row.get(0);
                                        NumericValue lastNumber = (NumericValue) row.get(1);
                                        // The next number is the aggregated number plus one; for
                                        // example, 41 gives 42.
                                        NumericValue nextNumber = new NumericValue(lastNumber.getNumber()
                                                + 1L);
                                        Vector sheetValues = new Vector<>();
                                        sheetValues.add(null);
                                        sheetValues.add(null);
                                        sheetValues.add(null);
                                        sheetValues.add(nextNumber);
                                        // Looks up the series' counter and stores the
                                        // next number in the fourth slot; the other three slots
                                        // stay null.
                                        AccountCounterSetting sheet = ValueCache.getHolderFor(InvoiceRecord.getInstance(), seriesKey);
                                        DatabaseSession.getInstance().removeRecords(sheet, sheetValues);
                                    }
                                    // The same three steps are repeated for CollectionRemittance.
                                    // They are fed by PaymentTable field 11 as the remittance key
                                    // and field 0 as the series, and again only the first row per
                                    // key counts.
                                    Vector remittanceFields = new Vector<>();
                                    remittanceFields.add(CollectionRemittance.getInstance().getItem(0));
                                    Vector remittanceDefaults = new Vector<>();
                                    remittanceDefaults.add(defaultSeries);
                                    DatabaseSession.getInstance().replaceRecords(CollectionRemittance.getInstance(), new Vector(), remittanceFields, remittanceDefaults);
                                    HashSet seenPayments = new HashSet<>();
                                    Vector paymentColumns = new Vector<>();
                                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(11)));
                                    paymentColumns.add(new FilterCondition(PaymentTable.getInstance().getItem(0)));
                                    Vector paymentRows = DatabaseSession.getInstance()
                                            .queryOrderedLimited(PaymentTable.getInstance(), paymentColumns, new Vector(), 0, null, null, false);
                                    Vector remittanceKeys = new Vector<>();
                                    Vector remittanceValues = new Vector<>();
                                    for (Vector row : (Vector<Vector>) paymentRows) {
                                        long remittanceKey = (Long) ((Value) row.get(0))
                                                .getValue();
                                        if (!seenPayments.contains(remittanceKey)) {
                                            seenPayments.add(remittanceKey);
                                            remittanceKeys.add((LongValue) row.get(0));
                                            remittanceValues.add(new Vector());
                                            ((Vector) remittanceValues.lastElement())
                                                    .add((Value) row.get(1));
                                        }
                                    }
                                    DatabaseSession.getInstance().updateAll(CollectionRemittance.getInstance(), remittanceKeys, remittanceFields, remittanceValues);
                                    Aggregate remittanceNumbers = new Aggregate(8);
                                    remittanceNumbers.column = new FilterCondition(CollectionRemittance.getInstance().getNumberField());
                                    paymentColumns.clear();
                                    paymentColumns.add(new FilterCondition(CollectionRemittance.getInstance().getItem(0)));
                                    for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
                                            .queryAggregated(CollectionRemittance.getInstance(), remittanceNumbers, paymentColumns, new Vector(), false)) {
                                        LongValue seriesKey = (LongValue) row.get(0);
                                        NumericValue lastNumber = (NumericValue) row.get(1);
                                        NumericValue nextNumber = new NumericValue(lastNumber.getNumber()
                                                + 1L);
                                        Vector sheetValues = new Vector<>();
                                        sheetValues.add(null);
                                        sheetValues.add(null);
                                        sheetValues.add(null);
                                        sheetValues.add(nextNumber);
                                        AccountCounterSetting sheet = ValueCache.getHolderFor(CollectionRemittance.getInstance(), seriesKey);
                                        DatabaseSession.getInstance().removeRecords(sheet, sheetValues);
                                    }
                                } catch (Exception e) {
                                    // An Exception anywhere in the sequence is printed and the
                                    // rest of the action is skipped. Rows already written by
                                    // earlier steps stay as written.
                                    e.printStackTrace();
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                            });
                        }
                    case 3011506:
                    case 3011507:
                    case 3011508:
                    case 3011509:
                        queueItem(VistaDistribucionesGuardadas.getInstance());
                        queueItem(PurchaseBudgetImage.getInstance());
                    case 3011510:
                        queueItem(PurchaseInvoiceImageTable.getInstance());
                        queueItem(CollectionsList.getInstance());
                        queueItem(PaymentTable.getInstance());
                        queueItem(IncidentModule.getInstance());
                        queueItem(LaborExpense.getInstance());
                        queueItem(Vehicle.getInstance());
                    case 3011511:
                    case 3011512:
                        queueItem(PurchaseInvoiceImageTable.getInstance());
                        queueItem(TankCountTable.getInstance());
                    case 3011513:
                        {
                            queueItem(SalesInvoiceBreakdownDef.getInstance());
                            queueItem(ContractBreakdownDef.getInstance());
                            queueItem(SalesQuoteBreakdownDef.getInstance());
                            queueItem(DeliveryNoteBreakdownDef.getInstance());
                            queueItem(SalesOrderBreakdownDef.getInstance());
                            queueItem(PurchaseOrderBreakdownDef.getInstance());
                            queueItem(PurchaseInvoiceBreakdownDef.getInstance());
                            queueItem(PurchaseQuoteBreakdownDef.getInstance());
                            queueItem(CustomTableDefinition.getInstance());
                            queueItem(ValidVatTable.getInstance());
                            queueItem(FilterLines.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Every field listed here is multiplied in place by a raw UPDATE
                                // statement, so 21 becomes 210000. Running this action a second
                                // time would scale the values again. Both MySQL and Access
                                // sessions run it.
                                Vector fields = new Vector<>();
                                // Each listed field comes from the standard instance of its
                                // section. getOwner().getTitle() and getLabel() supply the table
                                // and column names for the statement.
                                fields.add(SalesInvoiceBreakdownDef.getInstance().getItem(4));
                                fields.add(ContractBreakdownDef.getInstance().getItem(4));
                                fields.add(SalesQuoteBreakdownDef.getInstance().getItem(4));
                                fields.add(DeliveryNoteBreakdownDef.getInstance().getItem(4));
                                fields.add(SalesOrderBreakdownDef.getInstance().getItem(4));
                                fields.add(PurchaseOrderBreakdownDef.getInstance().getItem(4));
                                fields.add(PurchaseInvoiceBreakdownDef.getInstance().getItem(4));
                                fields.add(PurchaseQuoteBreakdownDef.getInstance().getItem(4));
                                fields.add(CustomTableDefinition.getInstance().getItem(4));
                                fields.add(ValidVatTable.getInstance().getItem(2));
                                fields.add(FilterLines.getInstance().getItem(2));
                                // multiplicar por 10000 todos los porcentajes
                                for (Field field : (Vector<Field>) fields) {
                                    ((AbstractDatabase) DatabaseSession.getInstance())
                                            .update("UPDATE " + field.getOwner().getTitle() + " SET " + field.getLabel() + " = " + field.getLabel() + " * 10000;");
                                }
                                // A new RateTable is constructed from the session only after every
                                // UPDATE has run, and it replaces the session's validVatRates.
                                DatabaseSession.getInstance().validVatRates = new RateTable(DatabaseSession.getInstance());
                            });
                        }
                    case 3011514:
                        queueItem(PaymentMethods.getInstance());
                        queueItem(Instalaciones.getInstance());
                    case 3011515:
                        queueItem(ContractLines.getInstance());
                    case 3011516:
                    case 3011517:
                    case 3011518:
                        queueItem(TermsTexts.getInstance());
                        queueItem(ClassTable.getInstance());
                        queueItem(RolesModule.getInstance());
                    case 3011519:
                        queueItem(RolesModule.getInstance());
                        queueItem(IncidentModule.getInstance());
                    case 3011520:
                        queueItem(SalesInvoiceBreakdownDef.getAlternateInstance());
                        queueItem(ContractBreakdownDef.getAlternateInstance());
                        queueItem(SalesQuoteBreakdownDef.getArchiveInstance());
                        queueItem(DeliveryNoteBreakdownDef.getAlternateInstance());
                        queueItem(SalesOrderBreakdownDef.getArchiveInstance());
                        queueItem(DeliveryNoteLines.getAlternateInstance());
                        queueItem(PresupuestosLineasView.getPresupuestosLineasAlt());
                        queueItem(PedidosLineasView.getPedidosLineasAlt());
                        queueItem(FacturasLineasView.getFacturasLineasAlt());
                        queueItem(ContractLines.getAlternateInstance());
                        queueItem(BudgetDocument.getAlternateInstance());
                        queueItem(OrderDocument.getAlternateInstance());
                        queueItem(AlbaranView.getAlternateInstance());
                        queueItem(InvoiceListView.getAlternateInstance());
                        queueItem(ContractDocument.getAlternateInstance());
                    case 3011521:
                        queueItem(ExpenseInvoiceTable.getInstance());
                        queueItem(ProveedorTable.getInstance());
                    case 3011522:
                    case 3011523:
                    case 3011524:
                        queueItem(AgentTable.getInstance());
                    case 3011525:
                        queueItem(Articles.getInstance());
                        queueItem(Vehicle.getInstance());
                    case 3011526:
                        queueItem(DeliveryNoteLines.getStandardInstance());
                        queueItem(PresupuestosLineasView.getPresupuestosLineas());
                        queueItem(PedidosLineasView.getPedidosLineas());
                        queueItem(FacturasLineasView.getFacturasLineas());
                        queueItem(ContractLines.getInstance());
                        queueItem(DeliveryNoteLines.getAlternateInstance());
                        queueItem(PresupuestosLineasView.getPresupuestosLineasAlt());
                        queueItem(PedidosLineasView.getPedidosLineasAlt());
                        queueItem(FacturasLineasView.getFacturasLineasAlt());
                        queueItem(ContractLines.getAlternateInstance());
                    case 3011600:
                        queueItem(ArticleSeries.getInstance());
                        queueItem(FinancialProductTable.getInstance());
                    case 3011601:
                    case 3011602:
                        queueItem(ImplementationResults.getInstance());
                    case 3011603:
                    case 3011604:
                    case 3011605:
                        {
                            queueItem(SalesOrderBreakdownDef.getInstance());
                            queueItem(TratamientoEmail.getInstance());
                            queueItem(FinancialProductTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Field 27 of each FinancialProductTable row, read as a Long, is
                                // multiplied by 10000 and stored back as a DecimalValue with 3
                                // decimals; for example, 5 becomes 50000.
                                Vector keys = new Vector<>();
                                Vector values = new Vector<>();
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(FinancialProductTable.getInstance().getHelper()));
                                columns.add(new FilterCondition(FinancialProductTable.getInstance().getItem(27)));
                                for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
                                        .queryBasic((Section) FinancialProductTable.getInstance(), columns, new Vector())) {
                                    keys.add((LongValue) row.get(0));
                                    values.add(new Vector());
                                    ((Vector) values.lastElement())
                                            .add(new DecimalValue(((Long) ((Value) row.get(1))
                                            .getValue()).longValue() * 10000L, 3));
                                }
                                Vector fields = new Vector<>();
                                fields.add(FinancialProductTable.getInstance().getItem(27));
                                // Logging is switched off only around the bulk updateAll call.
                                DatabaseSession.getInstance().setLogEnabled(false);
                                DatabaseSession.getInstance().updateAll(FinancialProductTable.getInstance(), keys, fields, values);
                                DatabaseSession.getInstance().setLogEnabled(true);
                            });
                        }
                    case 3011606:
                    case 3011607:
                    case 3011608:
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(InvoiceListView.getAlternateInstance());
                    case 3011609:
                        queueItem(ActivitiesTable.getInstance());
                        queueItem(SavedDistributionTable.getInstance());
                    case 3011610:
                        queueItem(Advertisement.getAdvertisement());
                        queueItem(FinancialProductTable.getInstance());
                        queueItem(CompanyEntity.getInstance());
                        queueItem(DeliveryNoteVImage.getInstance());
                        queueItem(PurchaseInvoiceLineTable.getInstance());
                    case 3011611:
                        queueItem(LaborExpense.getInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(InvoiceListView.getAlternateInstance());
                    case 3011612:
                        queueItem(ClassTable.getInstance());
                    case 3011613:
                        {
                            // The queue built so far is discarded, and the session helper's
                            // section vector becomes the pending list. Later queueItem calls
                            // append to that vector unless it already holds the section, and
                            // sections queued earlier survive only if it contains them.
                            pendingItems = DatabaseSession.getInstance().sessionHelper.getSections();
                            int refreshAll = 1;
                            finishActions.add((ActionListener) event -> {
                                try {
                                    // Logging is off for the whole classification and is turned
                                    // back on after the try, whether or not an Exception was
                                    // caught.
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                    Vector columns = new Vector<>();
                                    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getHelper()));
                                    columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(12)));
                                    Vector filters = new Vector<>();
                                    // A FilterNode with code 6 holds five children. Each child
                                    // compares field 12 with one of A, B, F, S or P under operator
                                    // 13, and only the persons this compound filter returns are
                                    // examined.
                                    filters.add(new FilterNode(6));
                                    ((FilterNode) filters.lastElement()).children
                                            .add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable()
                                            .getItem(12)), new TextValue("A"), 13));
                                    ((FilterNode) filters.lastElement()).children
                                            .add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable()
                                            .getItem(12)), new TextValue("B"), 13));
                                    ((FilterNode) filters.lastElement()).children
                                            .add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable()
                                            .getItem(12)), new TextValue("F"), 13));
                                    ((FilterNode) filters.lastElement()).children
                                            .add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable()
                                            .getItem(12)), new TextValue("S"), 13));
                                    ((FilterNode) filters.lastElement()).children
                                            .add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable()
                                            .getItem(12)), new TextValue("P"), 13));
                                    Vector personas = DatabaseSession.getInstance()
                                            .queryBasic((Section) PersonaTable.getPersonaTable(), columns, filters);
                                    progress.setMaximum(personas.size());
                                    Vector keys = new Vector<>();
                                    Vector values = new Vector<>();
                                    Vector fields = new Vector<>();
                                    fields.add(PersonaTable.getPersonaTable().getItem(110));
                                    for (Vector persona : (Vector<Vector>) personas) {
                                        // Only values accepted by TaxIdValidator.isValidTaxId get
                                        // a key and a value. Rejected persons still advance the
                                        // progress bar.
                                        if (TaxIdValidator.isValidTaxId((TextValue) persona.get(1))) {
                                            keys.add((LongValue) persona.get(0));
                                            values.add(new Vector());
                                            // The first character decides field 110: A gives 2, B
                                            // gives 1 and F gives 3. Any other first character, S
                                            // and P included, gives 6.
                                            switch (((Value) persona.get(1)).asText().charAt(0)) {
                                                case 'A':
                                                    {
                                                        ((Vector) values.lastElement()).add(new LongValue(2L));
                                                        break;
                                                    }
                                                case 'B':
                                                    {
                                                        ((Vector) values.lastElement()).add(new LongValue(1L));
                                                        break;
                                                    }
                                                case 'F':
                                                    {
                                                        ((Vector) values.lastElement()).add(new LongValue(3L));
                                                        break;
                                                    }
                                                default:
                                                    {
                                                        ((Vector) values.lastElement()).add(new LongValue(6L));
                                                        break;
                                                    }
                                            }
                                        }
                                        progress.increment();
                                        // The batch is flushed once more than 100 keys are
                                        // pending, so each batch holds 101 rows. Both vectors are
                                        // then cleared and filled again.
                                        if (keys.size() > 100) {
                                            DatabaseSession.getInstance().updateAll(PersonaTable.getPersonaTable(), keys, fields, values);
                                            keys.clear();
                                            values.clear();
                                        }
                                    }
                                    // Writes whatever is left after the loop. The call is skipped
                                    // when the last flush emptied the vectors.
                                    if (!keys.isEmpty()) {
                                        DatabaseSession.getInstance().updateAll(PersonaTable.getPersonaTable(), keys, fields, values);
                                    }
                                } catch (Exception e) {
                                    // Exceptions are printed. Logging is re-enabled and progress
                                    // closed regardless.
                                    e.printStackTrace();
                                }
                                DatabaseSession.getInstance().setLogEnabled(true);
                                progress.setMaximum(0);
                            });
                        }
                    case 3011614:
                        queueItem(JournalEntries.getInstance());
                        queueItem(SalesOrderImageTable.getInstance());
                        queueItem(CustomerVirtualStoreTable.getInstance());
                        queueItem(HelpLinkTable.getInstance());
                    case 3011615:
                        queueItem(ShippingMethods.getInstance());
                        queueItem(RoleFilters.getInstance());
                        queueItem(Signatures.getInstance());
                        queueItem(CertificatesTable.getInstance());
                    case 3011616:
                        {
                            queueItem(SavedImportTable.getInstance());
                            queueItem(SalesOrderBreakdownDef.getInstance());
                            queueItem(ClassTypes.getInstance());
                            queueItem(Instalaciones.getInstance());
                            queueItem(Vehicle.getInstance());
                            queueItem(CampanaTable.getInstance());
                            queueItem(ItemTypes.getInstance());
                            queueItem(CampaignMethods.getInstance());
                            queueItem(PresenceExitTypes.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Both sessions are closed before SavedImportTable's counter value
                                // is set to 1 in the fourth slot.
                                DatabaseSession.getInstance().closeSession(SavedImportTable.getInstance());
                                DatabaseSession.getInstance().closeSession(TableView.getInstance());
                                // A four-slot vector, as in the counter updates of the 3011505
                                // action: the first three slots are null and the fourth carries
                                // NumericValue 1. It is passed with SavedImportTable's list view
                                // from ValueCache.
                                Vector values = new Vector<>();
                                values.add(null);
                                values.add(null);
                                values.add(null);
                                values.add(new NumericValue(1L));
                                DatabaseSession.getInstance()
                                        .removeRecords(ValueCache.getListViewFor(SavedImportTable.getInstance()), values);
                            });
                        }
                    case 3011617:
                        queueItem(Instalaciones.getInstance());
                    case 3011618:
                    case 3011619:
                        queueItem(Procedure.getInstance());
                        queueItem(BankEntryTable.getInstance());
                        queueItem(PaymentRemittance.getInstance());
                        queueItem(FinalResults.getInstance());
                        queueItem(ProveedorTable.getInstance());
                    case 3011620:
                        queueItem(Kit.getInstance());
                    case 3011621:
                    case 3011622:
                        queueItem(CompanyEntity.getInstance());
                        queueItem(KitFeatures.getInstance());
                        queueItem(Kit.getInstance());
                        queueItem(Vehicle.getInstance());
                    case 3011623:
                    case 3011624:
                    case 3011625:
                        {
                            // As at 3011613, the queue is replaced by the helper's section vector.
                            // Anything queued between the two blocks is kept only if that vector
                            // holds it.
                            pendingItems = DatabaseSession.getInstance().sessionHelper.getSections();
                            int refreshAll = 1;
                            finishActions.add((ActionListener) event -> {
                                Vector filters = new Vector<>();
                                // Only ConsumptionLine rows whose field 6 compares with
                                // DecimalValue 0 under operator 1 are counted and paged.
                                filters.add(new FilterNode(new FilterCondition(ConsumptionLine.getInstance()
                                        .getItem(6)), new DecimalValue(0L, 0), 1));
                                // The column order fixes the row layout read below: the key, then
                                // quantity from field 3, discount from field 6 and price from
                                // field 5.
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(ConsumptionLine.getInstance().getHelper()));
                                columns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(3)));
                                columns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(6)));
                                columns.add(new FilterCondition(ConsumptionLine.getInstance().getItem(5)));
                                int total = DatabaseSession.getInstance()
                                        .countRows((Section) ConsumptionLine.getInstance(), filters, (Boolean) null);
                                Vector fields = new Vector<>();
                                fields.add(ConsumptionLine.getInstance().getItem(3));
                                fields.add(ConsumptionLine.getInstance().getItem(4));
                                DatabaseSession.getInstance().setVerbose(false);
                                DatabaseSession.getInstance().setLogEnabled(false);
                                // The decimals setting decimales_precios_gastos is read once as an
                                // Integer and passed to every applyDiscountChain call.
                                int priceDecimals = (Integer) ValueCache.getByName("decimales_precios_gastos")
                                        .getValue();
                                progress.setMaximum(total);
                                long lastKey = 0L;
                                Vector rows;
                                // The do-while keeps fetching while a batch comes back with
                                // exactly 1000 rows. A final batch of fewer rows, or an empty one,
                                // ends the loop after its own update.
                                do {
                                    // The key anchor is appended for this query only and removed
                                    // right after, so each pass carries exactly one anchor,
                                    // holding the latest lastKey.
                                    filters.add(new FilterNode(new FilterCondition(ConsumptionLine.getInstance()
                                            .getHelper()), new LongValue(lastKey), 8));
                                    rows = DatabaseSession.getInstance()
                                            .queryOrderedFlag(ConsumptionLine.getInstance(), columns, filters, 1000,
                                            (FilterCondition) columns.firstElement(),
                                            SortOrder.ASCENDING, false, null);
                                    filters.removeElementAt(filters.size() - 1);
                                    Vector values = new Vector<>();
                                    Vector keys = new Vector<>();
                                    for (Vector row : (Vector<Vector>) rows) {
                                        LongValue key = (LongValue) row.get(0);
                                        DecimalValue quantity = (DecimalValue) row.get(1);
                                        DecimalValue discount = (DecimalValue) row.get(2);
                                        CurrencyValue price = (CurrencyValue) row.get(3);
                                        // A zero quantity is replaced by DecimalValue 1000000 with
                                        // the original decimals before the amount is computed.
                                        // That replacement is also written back into field 3.
                                        if (quantity.getAmount().longValue() == 0L) {
                                            quantity = new DecimalValue(1000000L, quantity.getDecimals());
                                        }
                                        Vector rowValues = new Vector<>();
                                        rowValues.add(quantity);
                                        // Field 4 receives ArticleLookup.applyDiscountChain of the
                                        // quantity, discount and price, together with a zero
                                        // CurrencyValue and the price decimals.
                                        rowValues.add(ArticleLookup.applyDiscountChain(quantity, discount, price,
                                                new CurrencyValue(0L, 0), priceDecimals));
                                        values.add(rowValues);
                                        keys.add(key);
                                        lastKey = key.getLong();
                                        progress.increment();
                                    }
                                    // One updateAll per batch writes fields 3 and 4 together.
                                    DatabaseSession.getInstance().updateAll(ConsumptionLine.getInstance(), keys, fields, values);
                                } while (rows.size() == 1000);
                                progress.setMaximum(0);
                                DatabaseSession.getInstance().setVerbose(true);
                                DatabaseSession.getInstance().setLogEnabled(true);
                            });
                        }
                    case 3011626:
                    case 3011700:
                        queueItem(IncidentCreationTable.getInstance());
                    case 3011701:
                    case 3011702:
                        queueItem(ProjectTask.getInstance());
                    case 3011703:
                    case 3011704:
                    case 3011705:
                        queueItem(SavedDistributionTable.getInstance());
                        queueItem(WorkPart.getInstance());
                        queueItem(FamilyTypes.getInstance());
                        queueItem(RolesModule.getInstance());
                    case 3011706:
                    case 3011707:
                        queueItem(Intervenciones.getInstance());
                    case 3011708:
                    case 3011709:
                        queueItem(TpvScreen.getInstance());
                    case 3011710:
                    case 3011711:
                        queueItem(ConfigTable.getInstance());
                    case 3011712:
                    case 3011713:
                    case 3011714:
                        queueItem(ExpensesTable.getInstance());
                    case 3011715:
                    case 3011716:
                    case 3011717:
                    case 3011718:
                    case 3011719:
                        queueItem(BudgetDocument.getStandardInstance());
                        queueItem(OrderDocument.getStandardInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(ContractDocument.getStandardInstance());
                        queueItem(AccessLogTable.getInstance());
                    case 3011720:
                        {
                            queueItem(BudgetDocument.getStandardInstance());
                            queueItem(OrderDocument.getStandardInstance());
                            queueItem(AlbaranView.getStandardInstance());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(ContractDocument.getStandardInstance());
                            queueItem(BudgetDocument.getAlternateInstance());
                            queueItem(OrderDocument.getAlternateInstance());
                            queueItem(AlbaranView.getAlternateInstance());
                            queueItem(InvoiceListView.getAlternateInstance());
                            queueItem(ContractDocument.getAlternateInstance());
                            queueItem(CampaignTypes.getInstance());
                            queueItem(ClassTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                DatabaseSession.getInstance().setLogEnabled(false);
                                Vector columns = new Vector<>();
                                // The columns are field 61, field 32 and the helper key, read back
                                // as positions 0, 1 and 2.
                                columns.add(new FilterCondition(AlbaranView.getStandardInstance().getItem(61)));
                                columns.add(new FilterCondition(AlbaranView.getStandardInstance().getItem(32)));
                                columns.add(new FilterCondition(AlbaranView.getStandardInstance().getHelper()));
                                Vector filters = new Vector<>();
                                // Both filters use operator 8: one compares field 61 with
                                // DecimalValue 0, and the other compares the helper key with a
                                // moving anchor that starts at 0.
                                filters.add(new FilterNode(new FilterCondition(AlbaranView.getStandardInstance()
                                        .getItem(61)), new DecimalValue(0L, 0), 8));
                                filters.add(new FilterNode(new FilterCondition(AlbaranView.getStandardInstance()
                                        .getHelper()), new LongValue(0L), 8));
                                int total = DatabaseSession.getInstance().countRows(AlbaranView.getStandardInstance(), filters);
                                progress.setMaximum(total);
                                Vector fields = new Vector<>();
                                fields.add(AlbaranView.getStandardInstance().getItem(63));
                                // The precision of field 63's DecimalField sets the decimals of
                                // every computed value.
                                int decimals = ((DecimalField) fields.get(0)).getPrecision();
                                int done = 0;
                                // The loop runs until done reaches the count taken before it
                                // started. Each pass adds the size of its batch.
                                while (done < total) {
                                    Vector rows = DatabaseSession.getInstance()
                                            .queryOrderedFull(AlbaranView.getStandardInstance(), columns, filters, 1000,
                                            (FilterCondition) columns.get(2), SortOrder.ASCENDING,
                                            false);
                                    Vector values = new Vector<>();
                                    Vector keys = new Vector<>();
                                    for (Vector row : (Vector<Vector>) rows) {
                                        values.add(new Vector());
                                        // Field 63 receives the raw amount of field 61 minus that
                                        // of field 32, wrapped with field 63's precision; for
                                        // example, 1500000 − 300000 = 1200000.
                                        DecimalValue amount = (DecimalValue) row.get(0);
                                        DecimalValue deducted = (DecimalValue) row.get(1);
                                        ((Vector) values.lastElement())
                                                .add(new DecimalValue(amount.getAmount().longValue()
                                                - deducted.getAmount().longValue(), decimals));
                                        keys.add((LongValue) row.get(2));
                                        progress.increment();
                                    }
                                    DatabaseSession.getInstance().updateAll(AlbaranView.getStandardInstance(), keys, fields, values);
                                    // After each batch, the second filter's value is set to the
                                    // batch's last key, which moves the anchor forward for the
                                    // next query.
                                    done += rows.size();
                                    ((FilterNode) filters.get(1)).value = (Value) keys.lastElement();
                                }
                                progress.setMaximum(0);
                                DatabaseSession.getInstance().setLogEnabled(true);
                            });
                        }
                    case 3011721:
                        queueItem(CertificatesTable.getInstance());
                        queueItem(InvoiceExpenseLines.getInstance());
                    case 3011722:
                        queueItem(CertificatesTable.getInstance());
                    case 3011723:
                        queueItem(UnionDocumentacion.getInstance());
                    case 3011724:
                    case 3011725:
                    case 3011726:
                    case 3011800:
                        queueItem(TratamientosLlamadas.getInstance());
                        queueItem(FilterTable.getInstance());
                        queueItem(ProveedorTable.getInstance());
                    case 3011801:
                        queueItem(EmisionesCertificados.getInstance());
                    case 3011802:
                        queueItem(IsbueActivity.getInstance());
                        queueItem(SavedDistributionTable.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011803:
                        {
                            queueItem(IsbueActivity.getInstance());
                            queueItem(Vehicle.getInstance());
                            queueItem(ReadCodeTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                if (DatabaseSession.getInstance() instanceof MysqlDatabase) {
                                    try {
                                        // A raw SELECT of id and mma from the vehiculos table.
                                        // Column 1 gives the key and column 2 the value.
                                        ResultSet resultSet = ((MysqlDatabase) DatabaseSession.getInstance())
                                                .query("SELECT id, mma FROM vehiculos");
                                        Vector keys = new Vector<>();
                                        Vector values = new Vector<>();
                                        while (resultSet.next()) {
                                            // Each mma value is multiplied by 1000000 and stored
                                            // as a DecimalValue with 0 decimals; for example, 3500
                                            // becomes 3500000000.
                                            keys.add(new LongValue(resultSet.getLong(1)));
                                            values.add(new Vector());
                                            ((Vector) values.lastElement())
                                                    .add(new DecimalValue(resultSet.getLong(2)
                                                    * 1000000L, 0));
                                        }
                                        // The result set is closed and the MySQL session's
                                        // semaphore released before updateAll goes back through
                                        // the session.
                                        resultSet.close();
                                        ((MysqlDatabase) DatabaseSession.getInstance()).semaphore.release();
                                        Vector fields = new Vector<>();
                                        fields.add(Vehicle.getInstance().getItem(9));
                                        DatabaseSession.getInstance().setLogEnabled(false);
                                        DatabaseSession.getInstance().updateAll(Vehicle.getInstance(), keys, fields, values);
                                        DatabaseSession.getInstance().setLogEnabled(true);
                                    } catch (SQLException e) {
                                        // A SQLException is rethrown as a RuntimeException. It
                                        // leaves this action and is not caught in runUpdates, so
                                        // the finish actions after this one do not run.
                                        throw new RuntimeException(e);
                                    }
                                }
                            });
                        }
                    case 3011804:
                        queueItem(IsbueActivity.getInstance());
                    case 3011805:
                        queueItem(ImplementationResults.getInstance());
                    case 3011806:
                        queueItem(JournalEntries.getInstance());
                    case 3011807:
                        queueItem(TermsTexts.getInstance());
                    case 3011808:
                        queueItem(DocumentEntity.getInstance());
                        queueItem(DossierEntity.getInstance());
                        queueItem(SpaceEntity.getInstance());
                        queueItem(Place.getInstance());
                        queueItem(Warehouse.getWarehouse());
                    case 3011809:
                        queueItem(GeographicsTable.getInstance());
                        queueItem(Call.getInstance());
                    case 3011810:
                        queueItem(InternalTablesObservations.getInstance());
                        queueItem(Vehicle.getInstance());
                        queueItem(PaymentMethods.getInstance());
                    case 3011811:
                    case 3011812:
                        queueItem(GeographicsTable.getInstance());
                        queueItem(Articles.getInstance());
                    case 3011813:
                        queueItem(CollectionsList.getInstance());
                        queueItem(PaymentTable.getInstance());
                    case 3011814:
                        queueItem(AgentTable.getInstance());
                        queueItem(Call.getInstance());
                        queueItem(PaymentMethods.getInstance());
                    case 3011815:
                        queueItem(ProveedorTable.getInstance());
                    case 3011816:
                        queueItem(CertificatesTable.getInstance());
                        queueItem(Instalaciones.getInstance());
                    case 3011817:
                        queueItem(SavedDistributionTable.getInstance());
                        queueItem(MyMenuTable.getMyMenuTable());
                    case 3011818:
                    case 3011819:
                    case 3011820:
                        {
                            queueItem(BudgetDocument.getStandardInstance());
                            queueItem(OrderDocument.getStandardInstance());
                            queueItem(AlbaranView.getStandardInstance());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(ContractDocument.getStandardInstance());
                            queueItem(BudgetDocument.getAlternateInstance());
                            queueItem(OrderDocument.getAlternateInstance());
                            queueItem(AlbaranView.getAlternateInstance());
                            queueItem(InvoiceListView.getAlternateInstance());
                            queueItem(ContractDocument.getAlternateInstance());
                            finishActions.add((ActionListener) event -> {
                                Vector columns = new Vector<>();
                                // Reads the helper key followed by every ConfigTable item, so
                                // position 1 of each row is the first item returned by getItems.
                                columns.add(new FilterCondition(ConfigTable.getInstance().getHelper()));
                                for (Field field : ConfigTable.getInstance()
                                        .getItems()) {
                                    columns.add(new FilterCondition(field));
                                }
                                Vector filters = new Vector<>();
                                filters.add(new FilterNode(new FilterCondition(ConfigTable.getInstance()
                                        .getItem(0)),
                                        new TextValue("cont_fac_cuenta_iva_inv_sujeto_pasivo")));
                                Vector rows = DatabaseSession.getInstance()
                                        .queryOrderedFull(ConfigTable.getInstance(), columns, filters, 0, null, null, false);
                                Vector keys = new Vector<>();
                                Vector values = new Vector<>();
                                for (Vector row : (Vector<Vector>) rows) {
                                    // Each matched row's key is paired with the text
                                    // cont_fac_cuenta_iva_isp_deducible for field 0, which renames
                                    // the existing row.
                                    keys.add((LongValue) row.get(0));
                                    values.add(new Vector());
                                    ((Vector) values.lastElement())
                                            .add(new TextValue("cont_fac_cuenta_iva_isp_deducible"));
                                    // The row copy gets cont_fac_cuenta_iva_isp_devengado at
                                    // position 1 before the key at position 0 is removed.
                                    // Reversing these two steps would overwrite the wrong column.
                                    row.setElementAt(new TextValue("cont_fac_cuenta_iva_isp_devengado"),
                                            1);
                                    row.removeElementAt(0);
                                }
                                Vector fields = new Vector<>();
                                fields.add(ConfigTable.getInstance().getItem(0));
                                DatabaseSession.getInstance().updateAll(ConfigTable.getInstance(), keys, fields, values);
                                // The edited rows, now aligned with getItems, are passed to
                                // queryAll together with that item list. They keep every other
                                // column of the rows they were read from.
                                DatabaseSession.getInstance().queryAll(ConfigTable.getInstance(), ConfigTable.getInstance().getItems(), rows, false);
                            });
                        }
                    case 3011821:
                    case 3011822:
                    case 3011823:
                    case 3011824:
                        queueItem(InvoiceRecord.getInstance());
                        queueItem(CollectionRemittance.getInstance());
                    case 3011825:
                    case 3011826:
                        queueItem(Instalaciones.getInstance());
                    case 3011900:
                        queueItem(FamilyTable.getInstance());
                        queueItem(Warehouse.getWarehouse());
                    case 3011901:
                        queueItem(Call.getInstance());
                        queueItem(TermsTexts.getInstance());
                    case 3011902:
                        queueItem(CallMonitorTable.getInstance());
                        queueItem(LaborExpense.getInstance());
                    case 3011903:
                        queueItem(ElementosPantallasTpv.getInstance());
                        queueItem(MunicipalityTable.getInstance());
                        queueItem(PlotDocument.getInstance());
                        queueItem(PublicationTable.getInstance());
                        queueItem(AlbaranView.getStandardInstance());
                        queueItem(AlbaranView.getAlternateInstance());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(InvoiceListView.getAlternateInstance());
                        queueItem(DeliveryNotes.getInstance());
                        queueItem(PurchaseInvoice.getInstance());
                        queueItem(ExpenseInvoiceTable.getInstance());
                    case 3011904:
                        queueItem(AgentTable.getInstance());
                        queueItem(HelpSynonyms.getInstance());
                        queueItem(CallMonitorTable.getInstance());
                    case 3011905:
                        queueItem(DocumentationTable.getInstance());
                        queueItem(DocumentCategoriesTable.getInstance());
                        queueItem(PedidosLineasView.getInstance());
                        queueItem(HelpTopics.getInstance());
                        queueItem(EmailServers.getInstance());
                        queueItem(VirtualStorePaymentMethods.getInstance());
                        queueItem(NovedadTable.getInstance());
                        queueItem(NewsTable.getInstance());
                        queueItem(PersonInstallationTable.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                    case 3011906:
                        {
                            queueItem(PurchaseOrderImageTable.getInstance());
                            queueItem(TankCountTable.getInstance());
                            queueItem(ScheduledTasks.getInstance());
                            // Runs while the switch is executing. Every helper section that is
                            // required, or has a default item, is queued; the others are skipped
                            // by continue.
                            for (Section section : (Vector<Section>) DatabaseSession.getInstance().sessionHelper
                                    .getSections()) {
                                if (!section.isRequired() && section.getDefaultItem() == null) {
                                    continue;
                                }
                                queueItem(section);
                            }
                            // From here on, the registration loop reports progress per pending
                            // entry, as on the full-rebuild paths.
                            showProgress = 1;
                            finishActions.add((ActionListener) event -> {
                                // Reads fields 0, 1 and 2 of every PurchaseOrderImageTable row,
                                // using an empty filter vector.
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(PurchaseOrderImageTable.getInstance().getItem(0)));
                                columns.add(new FilterCondition(PurchaseOrderImageTable.getInstance().getItem(1)));
                                columns.add(new FilterCondition(PurchaseOrderImageTable.getInstance().getItem(2)));
                                Vector filters = new Vector<>();
                                Vector rows = DatabaseSession.getInstance().queryBasic(PurchaseOrderImageTable.getInstance(), columns, filters);
                                Vector converted = new Vector<>();
                                for (Vector row : (Vector<Vector>) rows) {
                                    // Field 0 is matched against each section's caption from
                                    // getAllSections, and the first match ends the search.
                                    for (Section table : (Vector<Section>) DatabaseSession.getInstance().sessionHelper
                                            .getAllSections()) {
                                        if (table.getCaption().equals(((Value) row.get(0)).asText())) {
                                            Vector actions = table.getActions();
                                            // Field 2, read as an Integer, picks the action at
                                            // that index. The new row keeps fields 0 and 1 and
                                            // adds the action table's caption, a plus sign and the
                                            // text of a FilterCondition built on the action's key;
                                            // a caption T and key text K give T+K. Rows with no
                                            // matching caption or index add nothing.
                                            for (int index = 0; index < actions.size(); index++) {
                                                if (index == ((Integer) ((Value) row.get(2))
                                                        .getValue()).intValue()) {
                                                    converted.add(new Vector());
                                                    ((Vector) converted.lastElement())
                                                            .add((Value) row.get(0));
                                                    ((Vector) converted.lastElement())
                                                            .add((Value) row.get(1));
                                                    ((Vector) converted.lastElement())
                                                            .add(new TextValue(((FilterColumn) actions.get(index)).table
                                                            .getCaption() + "+"
                                                            + new FilterCondition(((FilterColumn) actions.get(index)).key)
                                                            .toValue().getText()));
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                // The section is closed after the rows are read and before the
                                // converted rows are written.
                                DatabaseSession.getInstance().closeSession(PurchaseOrderImageTable.getInstance());
                                // queryAll writes the converted rows into fields 0, 1 and 3, and
                                // only runs when at least one row was converted.
                                if (!converted.isEmpty()) {
                                    Vector fields = new Vector<>();
                                    fields.add(PurchaseOrderImageTable.getInstance().getItem(0));
                                    fields.add(PurchaseOrderImageTable.getInstance().getItem(1));
                                    fields.add(PurchaseOrderImageTable.getInstance().getItem(3));
                                    DatabaseSession.getInstance().queryAll(PurchaseOrderImageTable.getInstance(), fields, converted, false);
                                }
                            });
                        }
                    case 3011907:
                    case 3011908:
                    case 3011909:
                    case 3011910:
                    case 3011911:
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(MyMenuTable.getMyMenuTable());
                        queueItem(ResourceRental.getInstance());
                        queueItem(LocalizacionesAgente.getInstance());
                        queueItem(CalculatedFieldsTable.getInstance());
                        queueItem(LaborExpensePaymentTrace.getInstance());
                        queueItem(Articles.getInstance());
                        queueItem(TvFooterTable.getInstance());
                        queueItem(OpinionTable.getInstance());
                        queueItem(ServerJobs.getInstance());
                        queueItem(RateSpecialPriceTable.getInstance());
                        queueItem(FuelConsumptionTable.getInstance());
                        queueItem(OpenTabTable.getInstance());
                        queueItem(PhoneOfferTable.getInstance());
                        queueItem(MinimumStock.getInstance());
                        queueItem(PersonSpecialPriceTable.getInstance());
                        queueItem(ResourceTable.getInstance());
                        queueItem(PlaceTypes.getInstance());
                    case 3011912:
                    case 3011913:
                        queueItem(ResourceTable.getInstance());
                        queueItem(EmailModels.getInstance());
                        queueItem(PlaceTypes.getInstance());
                    case 3011914:
                    case 3011915:
                        queueItem(ResourceTable.getInstance());
                        queueItem(Instalaciones.getInstance());
                        queueItem(BankStatementLine.getInstance());
                    case 3011916:
                        queueItem(Intervenciones.getInstance());
                    case 3011917:
                        queueItem(CreditorsTable.getInstance());
                        queueItem(VariantesTv.getInstance());
                        queueItem(DeliveryNoteLines.getStandardInstance());
                        queueItem(PresupuestosLineasView.getPresupuestosLineas());
                        queueItem(PedidosLineasView.getPedidosLineas());
                        queueItem(FacturasLineasView.getFacturasLineas());
                        queueItem(ContractLines.getInstance());
                        queueItem(DeliveryNoteLines.getAlternateInstance());
                        queueItem(PresupuestosLineasView.getPresupuestosLineasAlt());
                        queueItem(PedidosLineasView.getPedidosLineasAlt());
                        queueItem(FacturasLineasView.getFacturasLineasAlt());
                        queueItem(ContractLines.getAlternateInstance());
                        queueItem(ClassTable.getInstance());
                    case 3011918:
                        {
                            // Registered as a start action so that setParameter runs before any
                            // section is registered. The two names are passed exactly as given.
                            startActions.add((ActionListener) event -> DatabaseSession.getInstance()
                                    .setParameter("cuotas_prestamos", "gastos_financieros"));
                            queueItem(SavedImportColumn.getInstance());
                            queueItem(FinancialProductTable.getInstance());
                            queueItem(BankEntryTable.getInstance());
                        }
                    case 3011919:
                        {
                            queueItem(DashboardTable.getInstance());
                            queueItem(IncidentImages.getInstance());
                            queueItem(IsbueActivity.getInstance());
                            queueItem(ImplementationResults.getInstance());
                            queueItem(Instalaciones.getInstance());
                            queueItem(FinancialProductTable.getInstance());
                            // Closes IsbueActivity's session during the finish phase, after the
                            // version has been stored.
                            finishActions.add((ActionListener) event -> DatabaseSession.getInstance().closeSession(IsbueActivity.getInstance()));
                        }
                    case 3011920:
                    case 3011921:
                        queueItem(Instalaciones.getInstance());
                        queueItem(ImplementationResults.getInstance());
                        queueItem(CompanyEntity.getInstance());
                        queueItem(Articles.getInstance());
                        queueItem(PersonaTable.getPersonaTable());
                        queueItem(ScrapLines.getStandardInstance());
                        queueItem(FacturasLineasView.getFacturasLineas());
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(ScrapLines.getAlternateInstance());
                        queueItem(FacturasLineasView.getFacturasLineasAlt());
                        queueItem(InvoiceListView.getAlternateInstance());
                    case 3011922:
                        queueItem(Material.getInstance());
                        queueItem(Articles.getInstance());
                        queueItem(ScrapLines.getStandardInstance());
                        queueItem(ScrapLines.getAlternateInstance());
                        queueItem(FinancialProductTable.getInstance());
                        queueItem(BankEntryTable.getInstance());
                        queueItem(JournalEntries.getInstance());
                    case 3011923:
                        {
                            // flushRecord on DevicePersonLinkDef is a start action, so it runs
                            // before that same section goes through registration.
                            startActions.add((ActionListener) event -> DatabaseSession.getInstance().flushRecord(DevicePersonLinkDef.getInstance()));
                            queueItem(DevicePersonLinkDef.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Rows whose field 1 compares with 0 under operator 8 get field 2
                                // filled with the field 6 value reached through field 1's link.
                                FilterList linkPath = new FilterList((ListField) DevicePersonLinkDef.getInstance()
                                        .getItem(1), true);
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(DevicePersonLinkDef.getInstance().getHelper()));
                                columns.add(new FilterCondition(DevicePersonLinkDef.getInstance().getItem(6), linkPath));
                                Vector filters = new Vector<>();
                                filters.add(new FilterNode(new FilterCondition(DevicePersonLinkDef.getInstance()
                                        .getItem(1)), new LongValue(0L), 8));
                                Vector rows = DatabaseSession.getInstance().queryBasic(DevicePersonLinkDef.getInstance(), columns, filters);
                                Vector fields = new Vector<>();
                                fields.add(DevicePersonLinkDef.getInstance().getItem(2));
                                Vector keys = new Vector<>();
                                Vector values = new Vector<>();
                                for (Vector row : (Vector<Vector>) rows) {
                                    keys.add((LongValue) row.get(0));
                                    values.add(new Vector());
                                    ((Vector) values.lastElement())
                                            .add((Value) row.get(1));
                                }
                                DatabaseSession.getInstance().updateAll(DevicePersonLinkDef.getInstance(), keys, fields, values);
                            });
                        }
                    case 3011924:
                    case 3011925:
                        {
                            queueItem(BankEntryTable.getInstance());
                            queueItem(TimeTracking.getInstance());
                            queueItem(DevicePersonLinkDef.getInstance());
                            queueItem(Material.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Sets BankEntryTable field 0 to the default series on every key.
                                // updateEach receives the keys and a single flat value vector,
                                // where updateAll takes one value vector per key.
                                DatabaseSession.getInstance().setLogEnabled(false);
                                Vector fields = new Vector<>();
                                fields.add(BankEntryTable.getInstance().getItem(0));
                                Vector values = new Vector<>();
                                values.add(ValueCache.getByName("serie_de_cv_por_defecto"));
                                Vector keys = DatabaseSession.getInstance().queryUnsorted(BankEntryTable.getInstance(), new Vector());
                                DatabaseSession.getInstance().updateEach(BankEntryTable.getInstance(), keys, fields, values);
                                DatabaseSession.getInstance().setLogEnabled(true);
                            });
                        }
                    case 3011926:
                    case 3012000:
                    case 3012001:
                        {
                            queueItem(CollectionsList.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // The same false-to-1 and true-to-2 conversion as the 3010707
                                // action, applied to the config row named
                                // impresion_automatica_tpv.
                                Vector fields = new Vector<>();
                                fields.add(ConfigTable.getInstance().getItem(1));
                                Vector values = new Vector<>();
                                values.add(new LongValue(1L));
                                Vector filters = new Vector<>();
                                filters.add(new FilterNode(new FilterCondition(ConfigTable.getInstance()
                                        .getItem(0)), new TextValue("impresion_automatica_tpv")));
                                filters.add(new FilterNode(new FilterCondition(ConfigTable.getInstance()
                                        .getItem(1)), new TextValue("false")));
                                DatabaseSession.getInstance().replaceRecords(ConfigTable.getInstance(), filters, fields, values);
                                values.setElementAt(new LongValue(2L), 0);
                                ((FilterNode) filters.get(1)).value = new TextValue("true");
                                DatabaseSession.getInstance().replaceRecords(ConfigTable.getInstance(), filters, fields, values);
                            });
                        }
                    case 3012002:
                        {
                            // Column renames on both invoice line instances and on
                            // ArticleClassificationTable run before registration. The columns
                            // already carry the new names when the registration pass reaches these
                            // sections.
                            startActions.add((ActionListener) event -> {
                                // Each call gives setSessionParameter a section, then the current
                                // column name, then the target name. The alternate invoice line
                                // instance receives the same change as the standard one.
                                DatabaseSession.getInstance()
                                        .setSessionParameter(FacturasLineasView.getFacturasLineas(), "importe_rap", "importe_clasificaciones");
                                DatabaseSession.getInstance()
                                        .setSessionParameter(FacturasLineasView.getFacturasLineasAlt(), "importe_rap", "importe_clasificaciones");
                                DatabaseSession.getInstance()
                                        .setSessionParameter(ArticleClassificationTable.getInstance(), "filtro_facturacion", "filtro_albaranes");
                            });
                            queueItem(ArticleClassificationTable.getInstance());
                            queueItem(PersonaTable.getPersonaTable());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(InvoiceListView.getAlternateInstance());
                            queueItem(Articles.getInstance());
                            queueItem(TermsTexts.getInstance());
                            finishActions.add((ActionListener) event -> {
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(ArticleClassificationTable.getInstance().getHelper()));
                                columns.add(new FilterCondition(ArticleClassificationTable.getInstance().getItem(4)));
                                Vector rows = DatabaseSession.getInstance()
                                        .queryBasic((Section) ArticleClassificationTable.getInstance(), columns, new Vector());
                                Vector keys = new Vector<>();
                                Vector values = new Vector<>();
                                // Field 4 of each classification row, read as a Long, is
                                // multiplied by 10000 and stored as a DecimalValue with 6
                                // decimals; for example, 3 becomes 30000.
                                for (Vector row : (Vector<Vector>) rows) {
                                    keys.add((LongValue) row.get(0));
                                    values.add(new Vector());
                                    ((Vector) values.lastElement())
                                            .add(new DecimalValue(((Long) ((Value) row.get(1))
                                            .getValue()).longValue() * 10000L, 6));
                                }
                                Vector fields = new Vector<>();
                                fields.add(ArticleClassificationTable.getInstance().getItem(4));
                                DatabaseSession.getInstance().updateAll(ArticleClassificationTable.getInstance(), keys, fields, values);
                                Vector materialColumns = new Vector<>();
                                // Each material row holds its helper key, field 0 and field 1, in
                                // that order.
                                materialColumns.add(new FilterCondition(Material.getInstance().getHelper()));
                                materialColumns.add(new FilterCondition(Material.getInstance().getItem(0)));
                                materialColumns.add(new FilterCondition(Material.getInstance().getItem(1)));
                                Vector materials = DatabaseSession.getInstance()
                                        .queryBasic((Section) Material.getInstance(), materialColumns, new Vector());
                                // Classifications are seeded from materials only when materials
                                // exist and the classification table has no rows. Once the table
                                // holds rows, running the action again adds nothing.
                                if (!materials.isEmpty()
                                        && DatabaseSession.getInstance().countRows(ArticleClassificationTable.getInstance(), new Vector()) == 0) {
                                    Vector insertFields = new Vector<>();
                                    insertFields.add(ArticleClassificationTable.getInstance().getHelper());
                                    insertFields.add(ArticleClassificationTable.getInstance().getItem(0));
                                    insertFields.add(ArticleClassificationTable.getInstance().getItem(4));
                                    insertFields.add(ArticleClassificationTable.getInstance().getItem(5));
                                    // LongValue 3 is appended to each material row so that the
                                    // four values line up with the helper, field 0, field 4 and
                                    // field 5; material field 1 lands in classification field 4.
                                    // The scaling above ran first, so these inserted values are
                                    // not multiplied.
                                    for (Vector material : (Vector<Vector>) materials) {
                                        material.add(new LongValue(3L));
                                    }
                                    DatabaseSession.getInstance().queryAll(ArticleClassificationTable.getInstance(), insertFields, materials, false);
                                }
                                Vector articleFields = new Vector<>();
                                articleFields.add(Articles.getInstance().getItem(84));
                                // Then each article whose field 120 matches a material's helper
                                // key gets that same key in field 84. get(0) is still the key
                                // after the append above.
                                for (Vector material : (Vector<Vector>) materials) {
                                    Vector articleFilters = new Vector<>();
                                    articleFilters.add(new FilterNode(new FilterCondition(Articles.getInstance()
                                            .getItem(120)), (Value) material.get(0)));
                                    Vector articleValues = new Vector<>();
                                    articleValues.add((Value) material.get(0));
                                    DatabaseSession.getInstance().replaceRecords(Articles.getInstance(), articleFilters, articleFields, articleValues);
                                }
                            });
                        }
                    case 3012003:
                    case 3012004:
                        {
                            queueItem(FinancialProductTable.getInstance());
                            queueItem(BankEntryTable.getInstance());
                            queueItem(ExpenseInvoiceTable.getInstance());
                            queueItem(InvoiceListView.getStandardInstance());
                            queueItem(InvoiceListView.getAlternateInstance());
                            queueItem(PurchaseInvoice.getInstance());
                            queueItem(PersonaTable.getPersonaTable());
                            queueItem(SalesQuoteBreakdownDef.getInstance());
                            queueItem(ContractImageTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                long lastKey = 0L;
                                Vector keys;
                                // Loops while a batch returns exactly 1000 keys. queryFirstSorted
                                // gets the key anchor with operator 8, a limit argument of 0 and
                                // an ascending sort on the key.
                                do {
                                    Vector columns = new Vector<>();
                                    columns.add(new FilterCondition(BankEntryTable.getInstance().getHelper()));
                                    columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(11)));
                                    Vector filters = new Vector<>();
                                    filters.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance()
                                            .getHelper()), new LongValue(lastKey), 8));
                                    Vector rows = DatabaseSession.getInstance()
                                            .queryFirstSorted(BankEntryTable.getInstance(), columns, filters, 0,
                                            (FilterCondition) columns.get(0), SortOrder.ASCENDING);
                                    Vector values = new Vector<>();
                                    keys = new Vector<>();
                                    for (Vector row : (Vector<Vector>) rows) {
                                        // Field 11 is copied into field 13 for each key read.
                                        keys.add((LongValue) row.get(0));
                                        values.add(new Vector());
                                        ((Vector) values.lastElement())
                                                .add((Value) row.get(1));
                                    }
                                    // The anchor moves only when the batch had keys. An empty
                                    // batch leaves lastKey unchanged, and the loop condition then
                                    // ends the loop.
                                    if (!keys.isEmpty()) {
                                        lastKey = ((LongValue) keys.lastElement()).getLong();
                                    }
                                    Vector fields = new Vector<>();
                                    fields.add(BankEntryTable.getInstance().getItem(13));
                                    DatabaseSession.getInstance().updateAll(BankEntryTable.getInstance(), keys, fields, values);
                                } while (keys.size() == 1000);
                                // Each of the three flag updates sets BooleanValue true where a
                                // text field compares with an empty TextValue under operator 1:
                                // expense field 36 by field 17, sales invoice field 90 by field
                                // 69, and purchase invoice field 57 by field 44.
                                Vector expenseFields = new Vector<>();
                                expenseFields.add(ExpenseInvoiceTable.getInstance().getItem(36));
                                Vector expenseFilters = new Vector<>();
                                expenseFilters.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance()
                                        .getItem(17)), new TextValue(""), 1));
                                Vector expenseValues = new Vector<>();
                                expenseValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance().replaceRecords(ExpenseInvoiceTable.getInstance(), expenseFilters, expenseFields, expenseValues);
                                Vector invoiceFields = new Vector<>();
                                invoiceFields.add(InvoiceListView.getStandardInstance().getItem(90));
                                Vector invoiceFilters = new Vector<>();
                                invoiceFilters.add(new FilterNode(new FilterCondition(InvoiceListView.getStandardInstance()
                                        .getItem(69)), new TextValue(""), 1));
                                Vector invoiceValues = new Vector<>();
                                invoiceValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance().replaceRecords(InvoiceListView.getStandardInstance(), invoiceFilters, invoiceFields, invoiceValues);
                                Vector purchaseFields = new Vector<>();
                                purchaseFields.add(PurchaseInvoice.getInstance().getItem(57));
                                Vector purchaseFilters = new Vector<>();
                                purchaseFilters.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance()
                                        .getItem(44)), new TextValue(""), 1));
                                Vector purchaseValues = new Vector<>();
                                purchaseValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance().replaceRecords(PurchaseInvoice.getInstance(), purchaseFilters, purchaseFields, purchaseValues);
                            });
                        }
                    case 3012005:
                        {
                            queueItem(VirtualStoreShippingMethods.getInstance());
                            queueItem(Collaboration.getInstance());
                            finishActions.add((ActionListener) event -> {
                                // Expense invoices whose field 31 compares with 0 under operator 8
                                // supply pairs of helper key and field 31.
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getHelper()));
                                columns.add(new FilterCondition(ExpenseInvoiceTable.getInstance().getItem(31)));
                                Vector filters = new Vector<>();
                                filters.add(new FilterNode(new FilterCondition(ExpenseInvoiceTable.getInstance()
                                        .getItem(31)), new LongValue(0L), 8));
                                Vector rows = DatabaseSession.getInstance()
                                        .queryOrderedFull(ExpenseInvoiceTable.getInstance(), columns, filters, 0, null, null, false);
                                // With no rows, nothing is written. Otherwise the pairs go through
                                // queryAll into VirtualStoreShippingMethods fields 0 and 1, with
                                // logging off for that call.
                                if (!rows.isEmpty()) {
                                    DatabaseSession.getInstance().setLogEnabled(false);
                                    Vector fields = new Vector<>();
                                    fields.add(VirtualStoreShippingMethods.getInstance().getItem(0));
                                    fields.add(VirtualStoreShippingMethods.getInstance().getItem(1));
                                    DatabaseSession.getInstance().queryAll(VirtualStoreShippingMethods.getInstance(), fields, rows, false);
                                    DatabaseSession.getInstance().setLogEnabled(true);
                                }
                            });
                        }
                    case 3012006:
                    case 3012007:
                        {
                            queueItem(BankEntryTable.getInstance());
                            finishActions.add((ActionListener) event -> {
                                DatabaseSession.getInstance().setLogEnabled(false);
                                DatabaseSession.getInstance().setVerbose(false);
                                // Reads every BankEntryTable row, with verbose output and logging
                                // both switched off until the single write at the end.
                                Vector columns = new Vector<>();
                                columns.add(new FilterCondition(BankEntryTable.getInstance().getHelper()));
                                columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(9)));
                                columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(11)));
                                columns.add(new FilterCondition(BankEntryTable.getInstance().getItem(13)));
                                Vector regs = DatabaseSession.getInstance()
                                        .queryBasic((Section) BankEntryTable.getInstance(), columns, new Vector());
                                Vector keys = new Vector<>();
                                Vector values = new Vector<>();
                                for (Vector reg : (Vector<Vector>) regs) {
                                    // Positions 1, 2 and 3 hold importe from field 9, base from
                                    // field 11 and descuentos from field 13, each read as a Long.
                                    long importe = (Long) ((Value) reg.get(1)).getValue();
                                    long base = (Long) ((Value) reg.get(2)).getValue();
                                    long descuentos = (Long) ((Value) reg.get(3)).getValue();
                                    // Field 10 gets FixedPointMath.divideToMicros(base, importe)
                                    // divided by 100, wrapped as a CurrencyValue with 0 decimals.
                                    CurrencyValue val = new CurrencyValue(FixedPointMath.divideToMicros(Long.valueOf(base),
                                            Long.valueOf(importe)) / 100L, 0);
                                    CurrencyValue val2;
                                    // A zero base would be the divisor of the second ratio, so
                                    // field 12 is set to 10000 in that case. Otherwise it is
                                    // divideToMicros(descuentos, base) / 100.
                                    if (base == 0L) {
                                        val2 = new CurrencyValue(10000L, 0);
                                    } else {
                                        val2 = new CurrencyValue(FixedPointMath.divideToMicros(Long.valueOf(descuentos),
                                                Long.valueOf(base)) / 100L, 0);
                                    }
                                    keys.add((LongValue) reg.get(0));
                                    values.add(new Vector());
                                    ((Vector) values.lastElement()).add(val);
                                    ((Vector) values.lastElement()).add(val2);
                                }
                                Vector fields = new Vector<>();
                                fields.add(BankEntryTable.getInstance().getItem(10));
                                fields.add(BankEntryTable.getInstance().getItem(12));
                                // All rows are written in a single updateAll covering fields 10
                                // and 12.
                                DatabaseSession.getInstance().updateAll(BankEntryTable.getInstance(), keys, fields, values);
                                DatabaseSession.getInstance().setVerbose(true);
                                DatabaseSession.getInstance().setLogEnabled(true);
                            });
                        }
                    case 3012008:
                        queueItem(IncidentCreationTable.getInstance());
                    case 3012009:
                        queueItem(InvoiceListView.getStandardInstance());
                        queueItem(InvoiceListView.getAlternateInstance());
                        queueItem(PersonaTable.getPersonaTable());
                        // The first break of the switch. Databases entering at any label up to
                        // here end their switch work by queuing these three sections, then fall to
                        // the common tail below.
                        break;
                    // Already current: nothing is queued inside the switch, but the tail below
                    // still queues its eight sections.
                    case 3012010:
                        break;
                    // Any number without a label, including one above 3012010, rebuilds
                    // everything: all helper sections become pending and progress is shown. No
                    // start or finish actions exist on this path.
                    default:
                        pendingItems = DatabaseSession.getInstance().sessionHelper.getSections();
                        showProgress = 1;
                        // break updates skips the tail queue calls. The start actions, the
                        // registration loop, the version store and the finish actions still run.
                        break updates;
                }
                // The tail runs for every labelled version, 3012010 included, so these eight
                // sections are always queued last unless they are already pending.
                queueItem(InvoiceListView.getStandardInstance());
                queueItem(InvoiceListView.getAlternateInstance());
                queueItem(PurchaseInvoice.getInstance());
                queueItem(ExpenseInvoiceTable.getInstance());
                queueItem(EventLogTable.getInstance());
                queueItem(CompanyEntity.getInstance());
                queueItem(SavedDistributionResults.getInstance());
                queueItem(PresenceRecordTable.getInstance());
            } else {
                // Empty or null version: all helper sections are pending and both action vectors
                // are empty. This path ends with a restart once the version is stored.
                pendingItems = DatabaseSession.getInstance().sessionHelper.getSections();
                finishActions = new Vector<>();
                startActions = new Vector<>();
                showProgress = 1;
            }
        }
        // Start actions run before registration, so the parameter changes and renames they make
        // are in place when sections are registered. Each receives a null event.
        for (ActionListener listener : (Vector<ActionListener>) startActions) {
            listener.actionPerformed(null);
        }
        if (showProgress != 0) {
            // With progress enabled, the bar counts one step per pending entry. The increment sits
            // outside the null check, so null entries count too.
            progress.setMaximum(pendingItems.size());
        }
        if (pendingItems.size() > 0) {
            for (int index = 0; index < pendingItems.size(); index++) {
                // Null entries skip the registration step for the section itself.
                if (pendingItems.elementAt(index) != null) {
                    // A section that is not yet registered is passed to registerSession, and one
                    // already registered is passed to unregisterSession. The same two-way choice
                    // is applied to each related section below.
                    if (!DatabaseSession.getInstance()
                            .isRegistered((Section) pendingItems.elementAt(index))) {
                        DatabaseSession.getInstance().registerSession((Section) pendingItems.elementAt(index));
                    } else {
                        DatabaseSession.getInstance().unregisterSession((Section) pendingItems.elementAt(index));
                    }
                    // Visible AttachmentBaseTable sections also get a ChangeLog built around them,
                    // and that ChangeLog goes through the same choice.
                    if (pendingItems.elementAt(index) instanceof AttachmentBaseTable && ((Section) pendingItems.elementAt(index)).visible) {
                        ChangeLog changeLog = new ChangeLog((Section) pendingItems.elementAt(index));
                        if (!DatabaseSession.getInstance().isRegistered(changeLog)) {
                            DatabaseSession.getInstance().registerSession(changeLog);
                        } else {
                            DatabaseSession.getInstance().unregisterSession(changeLog);
                        }
                    }
                    // Sections that report translations hand their detail section, a
                    // TranslationTable, to the same step.
                    if (((Section) pendingItems.elementAt(index)).hasTranslations()) {
                        TranslationTable translations = ((Section) pendingItems.elementAt(index)).getDetailSection();
                        if (!DatabaseSession.getInstance().isRegistered(translations)) {
                            DatabaseSession.getInstance().registerSession(translations);
                        } else {
                            DatabaseSession.getInstance().unregisterSession(translations);
                        }
                    }
                }
                // Finds the first UnionIncidencias whose list field at index 1 has this section as
                // its source, and applies the same step to it. The break after one match means at
                // most one incident union is handled per section.
                int incidentUnion = 0;
                while (incidentUnion < DatabaseSession.getInstance().sessionHelper.getUnionIncidencias().size()) {
                    if (!((Section) pendingItems.get(index))
                            .equals(((ListField) ((UnionIncidencias) DatabaseSession.getInstance().sessionHelper.getUnionIncidencias().elementAt(incidentUnion)).getItem(1)).getSource())) {
                        incidentUnion++;
                        continue;
                    }
                    if (!DatabaseSession.getInstance()
                            .isRegistered((Section) DatabaseSession.getInstance().sessionHelper.getUnionIncidencias()
                            .elementAt(incidentUnion))) {
                        DatabaseSession.getInstance()
                                .registerSession((Section) DatabaseSession.getInstance().sessionHelper.getUnionIncidencias()
                                .elementAt(incidentUnion));
                    } else {
                        DatabaseSession.getInstance()
                                .unregisterSession((Section) DatabaseSession.getInstance().sessionHelper.getUnionIncidencias()
                                .elementAt(incidentUnion));
                    }
                    break;
                }
                // The same search is made over the document unions, again stopping after the first
                // match.
                int documentUnion = 0;
                while (documentUnion < DatabaseSession.getInstance().sessionHelper.getUnionDocumentos().size()) {
                    if (!((Section) pendingItems.get(index))
                            .equals(((ListField) ((UnionDocumentos) DatabaseSession.getInstance().sessionHelper.getUnionDocumentos().elementAt(documentUnion)).getItem(1)).getSource())) {
                        documentUnion++;
                        continue;
                    }
                    if (!DatabaseSession.getInstance()
                            .isRegistered((Section) DatabaseSession.getInstance().sessionHelper.getUnionDocumentos()
                            .elementAt(documentUnion))) {
                        DatabaseSession.getInstance()
                                .registerSession((Section) DatabaseSession.getInstance().sessionHelper.getUnionDocumentos()
                                .elementAt(documentUnion));
                    } else {
                        DatabaseSession.getInstance()
                                .unregisterSession((Section) DatabaseSession.getInstance().sessionHelper.getUnionDocumentos()
                                .elementAt(documentUnion));
                    }
                    break;
                }
                // One step per pending entry, reached whether or not the entry was null.
                if (showProgress != 0) {
                    progress.increment();
                }
            }
        }
        if (showProgress != 0) {
            progress.setMaximum(0);
        }
        // guardar la versión actual de la aplicación
        Vector regs = new Vector<>();
        // The same four-slot shape as the counter updates: three nulls, then the jar file name,
        // passed with the version descriptor to applyLookupDefault.
        regs.add(null);
        regs.add(null);
        regs.add(null);
        regs.add(new TextValue(Aplicacion.jarFileName));
        DatabaseSession.getInstance().applyLookupDefault(ValueCache.findDescriptor("version"), regs);
        // Finish actions start only after the version has been stored. Each runs with a null event
        // in the order it was queued, which is ascending label order.
        for (ActionListener listener : (Vector<ActionListener>) finishActions) {
            listener.actionPerformed(null);
        }
        // An Access session always ends with MenuActions.restartAndExit, whatever the starting
        // version.
        if (DatabaseSession.getInstance() instanceof AccessDatabase) {
            MenuActions.restartAndExit();
        }
        // A new database, one whose stored version was null or empty, also ends with a restart.
        if (lastVersion == null || lastVersion.isEmpty()) {
            MenuActions.restartAndExit();
        }
    }

    /**
     * Appends the section unless an equal one is already pending, so the first queuing fixes its
     * position. A null argument is stored once like any other value and is later passed over by
     * the registration step.
     */
    private static void queueItem(Section item) {
        if (!pendingItems.contains(item)) {
            pendingItems.add(item);
        }
    }
}
