/*
 * Opens the program's windows and runs its imports, tools, session bookkeeping and exit for the
 * menus and screens that call these static methods. Many window actions follow one pattern. A
 * privilege or company check runs on the calling thread, the logo panel is shown centered on the
 * desktop, and a new thread builds the panel and passes it to MainDesktopFrame.openFrame or
 * openFrameWithHandler. createViewFor and createListingModel choose the editor or listing class
 * from the table's runtime type, and the record and listing openers go through them. The class's
 * two fields are the memory monitor's run flag and the access-log key that links
 * showRecordOnlyFlag to closeSessionRecord.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.a.accountdigits.PerformanceLauncher;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report2.PivotReport;
import com.taltetec.G4100.report2.CallReportPanel;
import com.taltetec.G4100.a.reports.ChartBrowser;
import com.taltetec.G4100.report.amortization.AmortizationPanel;
import com.taltetec.G4100.report.amortization.AmortizationPanel2;
import com.taltetec.G4100.report.control.WarehouseControl;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.a.treasury.AccountBalancePanel;
import com.taltetec.G4100.a.treasury.ArticleReportPanel;
import com.taltetec.G4100.a.treasury.InvoiceBillingPanel;
import com.taltetec.G4100.a.treasury.BillingPanel;
import com.taltetec.G4100.app.treasury.CommissionPanel;
import com.taltetec.G4100.a.treasury.SummaryPanel;
import com.taltetec.G4100.a.treasury.AccountBalanceView;
import com.taltetec.G4100.a.treasury.ArticleStockPanel;
import com.taltetec.G4100.a.treasury.ExpensePaymentsPanel;
import com.taltetec.G4100.a.treasury.PlaybackPanel;
import com.taltetec.G4100.a.treasury.VisitReportPanel;
import com.taltetec.G4100.a.treasury.AttendancePanel;
import com.taltetec.G4100.a.treasury.ProfitabilityReport;
import com.taltetec.G4100.a.treasury.PurchaseControlPanel;
import com.taltetec.G4100.a.treasury.TraceabilityPanel;
import com.taltetec.G4100.a.treasury.SearchResultsPanel;
import com.taltetec.G4100.app.treasury.SalesControlPanel;
import com.taltetec.G4100.a.treasury.BalanceSummaryPanel;
import com.taltetec.G4100.a.treasury.TraceabilityPanel2;
import com.taltetec.G4100.a.treasury.DocumentImportPanel;
import com.taltetec.G4100.a.treasury.PriceTablePanel;
import com.taltetec.G4100.a.treasury.IvaDeclarationModel;
import com.taltetec.G4100.a.treasury.TreasuryReportPanel;
import com.taltetec.G4100.access.AccessDatabase;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.ui.grid.editor.GridEditorPanel;
import com.taltetec.G4100.ui.grid.colors.GridColorPanel;
import com.taltetec.G4100.layout.editor.ReportEditor;
import com.taltetec.G4100.editor2.ShapeEditor;
import com.taltetec.G4100.layoutEditor.ScreenLayoutEditor;
import com.taltetec.G4100.custom.tables.ColumnEditorPanel;
import com.taltetec.G4100.layout.editor2.LayoutEditorPanel;
import com.taltetec.G4100.views.AccountReportActions;
import com.taltetec.G4100.views.ProfileFormBuilder;
import com.taltetec.G4100.views.AccionesPanel;
import com.taltetec.G4100.views.ArticuloPanel;
import com.taltetec.G4100.views.SutilImportPanel;
import com.taltetec.G4100.views.NotesFormBuilder;
import com.taltetec.G4100.views.MaintenancePanel;
import com.taltetec.G4100.views.CreditorAccountView;
import com.taltetec.G4100.views.BarcodeCertifyPanel;
import com.taltetec.G4100.views.CollectionsScreen;
import com.taltetec.G4100.views.EditablePanel;
import com.taltetec.G4100.views.EditRecordPanel;
import com.taltetec.G4100.views.FormSectionsBuilder;
import com.taltetec.G4100.views.DocumentPanel;
import com.taltetec.G4100.views.EditAction;
import com.taltetec.G4100.views.ReceivablesPage;
import com.taltetec.G4100.views.ExecuteAction2;
import com.taltetec.G4100.views.BasicRecordPanel;
import com.taltetec.G4100.views.CommunicationActions;
import com.taltetec.G4100.views.MailConfigPanel;
import com.taltetec.G4100.views.AccountingPanel;
import com.taltetec.G4100.views.ExpenseDocumentForm;
import com.taltetec.G4100.views.ListadoFichaPreciosView;
import com.taltetec.G4100.views.AccountingActions;
import com.taltetec.G4100.views.FixedAssetMenu;
import com.taltetec.G4100.views.ConnectionTestAction;
import com.taltetec.G4100.views.IncidentView;
import com.taltetec.G4100.views.MigrationPanel;
import com.taltetec.G4100.views.InventoryCountPanel;
import com.taltetec.G4100.views.EntryEditor;
import com.taltetec.G4100.views.KitCostMenu;
import com.taltetec.G4100.views.DocumentActions;
import com.taltetec.G4100.views.ExerciseMenu;
import com.taltetec.G4100.views.ItemSummaryPanel;
import com.taltetec.G4100.views.RecordEditorPanel;
import com.taltetec.G4100.views.ListadoFichaView;
import com.taltetec.G4100.views.DetailedRecordPanel;
import com.taltetec.G4100.a.monitor.CallMonitorPanel;
import com.taltetec.G4100.views.ListadoFichaCobrosView;
import com.taltetec.G4100.views.PaymentsScreen;
import com.taltetec.G4100.views.ServiceAssignmentPanel;
import com.taltetec.G4100.views.ItemEditorPanel;
import com.taltetec.G4100.views.GradeColumnsBuilder;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.WildcardButtonFactory;
import com.taltetec.G4100.tables.DeliveryNoteShipmentEntity;
import com.taltetec.G4100.views.MapScreen;
import com.taltetec.G4100.views.ActionMenu;
import com.taltetec.G4100.report.editors.SalesDocumentEditor;
import com.taltetec.G4100.views.SelectionActions;
import com.taltetec.G4100.views.ImportActions;
import com.taltetec.G4100.views.InvoiceConfigPanel;
import com.taltetec.G4100.views.InvoiceReviewPanel;
import com.taltetec.G4100.views.DocumentConverter;
import com.taltetec.G4100.views.SupplierPurchasesPanel;
import com.taltetec.G4100.views.DocumentDetailPanel;
import com.taltetec.G4100.views.StockCountPanel;
import com.taltetec.G4100.views.EditActionSections;
import com.taltetec.G4100.views.EventReviewPanel;
import com.taltetec.G4100.views.ProcessTraceAction;
import com.taltetec.G4100.views.CollectionsMenu;
import com.taltetec.G4100.views.VehicleSectionsBuilder;
import com.taltetec.G4100.views.VirtualStoreView;
import com.taltetec.G4100.views.SitePanel;
import com.taltetec.G4100.views.DocumentActionsPanel;
import com.taltetec.G4100.support.callbacks.CloseGuard;
import com.taltetec.G4100.dashboard.HelpBrowser;
import com.taltetec.G4100.dashboard.MessagePanel;
import com.taltetec.G4100.history.ChangeHistoryPanel;
import com.taltetec.G4100.sync.DocumentImporter2;
import com.taltetec.G4100.sync.DataImporter;
import com.taltetec.G4100.sync.DataImporter2;
import com.taltetec.G4100.sync.GenericImporter;
import com.taltetec.G4100.sync.ImportPanel;
import com.taltetec.G4100.sync.ModelInstaller;
import com.taltetec.G4100.sync.CatalogLoader;
import com.taltetec.G4100.views.PendingImport;
import com.taltetec.G4100.sync.WebImporter;
import com.taltetec.G4100.sync.ImageImporter;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.ui.items.ItemsPanel;
import com.taltetec.G4100.pricing.TotalsReport;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.menu.IvaCartPanel;
import com.taltetec.G4100.a.menu.MapPanel;
import com.taltetec.G4100.a.menu.TablePanel;
import com.taltetec.G4100.a.menu.PricingPanel;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.mail.EmailEditorPanel;
import com.taltetec.G4100.settings.SettingsPanel;
import com.taltetec.G4100.app.cobros.PaymentAllocator;
import com.taltetec.G4100.a.cobros.CollectionAllocationController;
import com.taltetec.G4100.a.cobros.PaymentAllocator2;
import com.taltetec.G4100.a.cobros.PaymentAllocationController;
import com.taltetec.G4100.sales.PosScreen;
import com.taltetec.G4100.cache.ConfigurationPanel;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.sms.SmsSender;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.tasks.ContactManager;
import com.taltetec.G4100.tasks.EventPanelManager;
import com.taltetec.G4100.telemarketing.TelemarketingPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.a.accountdigits.AccountTransfer;
import com.taltetec.G4100.a.accountdigits.BarcodeInputPanel;
import com.taltetec.G4100.a.accountdigits.ComparisonPanel;
import com.taltetec.G4100.a.accountdigits.AuditRunner;
import com.taltetec.G4100.a.accountdigits.ProductSelectionPanel;
import com.taltetec.G4100.a.accountdigits.TempPanelHolder;
import com.taltetec.G4100.a.accountdigits.DataBackup;
import com.taltetec.G4100.a.accountdigits.ComboListPanel;
import com.taltetec.G4100.a.accountdigits.TableSelector;
import com.taltetec.G4100.a.traceability.TraceabilityView;
import com.taltetec.G4100.setup.startup.StartupWizard;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccessLogTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.Advertisement;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ApiTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.views.PersonasPanel;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.Banks;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.TransportistaTable;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.CertificatesTable;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.TableColorTable;
import com.taltetec.G4100.tables.CalculatedFieldsTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.Origins;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.ExpensesTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.FtpServers;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.NewsTable;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.PartnerGroupTable;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.tables.ProjectTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.RecordLinkTable;
import com.taltetec.G4100.report.license.Features;
import com.taltetec.G4100.tables.ResourceRental;
import com.taltetec.G4100.tables.RolesModule;
import com.taltetec.G4100.tables.Routes;
import com.taltetec.G4100.tables.ScheduleTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.SyncSettingsTable;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.tables.EventLogTable;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.Vehicle;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.util.FileEntry;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.BaseFrame;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ConnectionPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.AboutPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * Every member is static, so callers never need an instance. Most window openers return before
 * their window exists, because the panel is built on a thread they start.
 */
public class MenuActions {

    /**
     * Starts a new copy of the program's executable, never the updater variant, and then ends this
     * JVM with status 1.
     */
    public static void restartAndExit() {
        restartAndExitWith(false);
    }

    /**
     * The new process is started first. System.exit(1) follows even when starting failed, because
     * launchIsbueProcess prints the exception and does not rethrow it. With b true on the default
     * branch, the updater executable is started instead of the program.
     */
    public static void restartAndExitWith(boolean b) {
        launchIsbueProcess(b);
        System.exit(1);
    }

    /**
     * Starts a second process without ending this one.
     */
    public static void launchIsbue() {
        launchIsbueProcess(false);
    }

    /**
     * Chooses the executable from DeviceUtils.detectOsType(). For the values 2 and 3 it runs the
     * extensionless binary in DeviceUtils.binaryDirectory() and ignores b. For any other value it
     * runs the .exe file, and picks the updater when b is true. The path is the directory string
     * concatenated with the file name, with no separator added between them.
     */
    public static void launchIsbueProcess(boolean b) {
        try {
            ProcessBuilder _launchProcess;
            switch (DeviceUtils.detectOsType()) {
                case 2:
                case 3:
                    _launchProcess = new ProcessBuilder(DeviceUtils.binaryDirectory() + "Isbue");
                    break;
                default:
                    _launchProcess = new ProcessBuilder(b ? DeviceUtils.binaryDirectory() + "ActualizadorIsbue.exe" : DeviceUtils.binaryDirectory() + "Isbue.exe");
                    break;
            }
            // inheritIO makes the child share this process's standard input, output and error
            // streams. start launches the child and does not wait for it to finish.
            _launchProcess.inheritIO().start();
        } catch (Exception ex) {
            // Any failure to start is only printed and never rethrown, so callers carry on as
            // though the process had started.
            ex.printStackTrace();
        }
    }

    /**
     * Ends the JVM with status 1 and skips the checks and tasks that requestExit performs;
     * requestExit calls this method last.
     */
    public static void exitApplication() {
        System.exit(1);
    }

    /**
     * Shows the logo panel centered on the calling thread, then opens panel in a frame from a new
     * thread with no handler.
     */
    public static void showReportWindow(ComponentPanel panel, String typeName, String icon) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(panel, typeName, icon)).start();
    }

    /**
     * Builds a PivotReport over the whole table and opens its panel, passing the report object
     * itself as the frame's handler. The title formats table.getName() into the distribucionDe1
     * message.
     */
    public static void showDistributionReport(Section table) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PivotReport sectionReport = new PivotReport(table);
            MainDesktopFrame.openFrameWithHandler(sectionReport.getPanel(), Messages.format("distribucionDe1", new String[]{table.getName()}), "informes.png", sectionReport);
        }).start();
    }

    /**
     * Same as showDistributionReport, except that field is passed to the PivotReport constructor
     * as well.
     */
    public static void showDistributionReportWith(Section table, Field field) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PivotReport sectionReport = new PivotReport(table, field);
            MainDesktopFrame.openFrameWithHandler(sectionReport.getPanel(), Messages.format("distribucionDe1", new String[]{table.getName()}), "informes.png", sectionReport);
        }).start();
    }

    /**
     * Opens a saved distribution (a SavedDistributionTable record) with its stored layout and
     * refresh choice, in a window under the given title.
     */
    public static void showSavedDistribution(LongValue reportKey, String title) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            // Uses the same four-argument constructor as showSavedListing and
            // showTransactionReportFiltered, with both trailing arguments null. Unlike those
            // methods, the caller supplies the window title.
            PivotReport sectionReport = new PivotReport(DatabaseSession.getInstance(), reportKey, null, null);
            MainDesktopFrame.openFrameWithHandler(sectionReport.getPanel(), title, "informes.png", sectionReport);
        }).start();
    }

    /**
     * Passes the two vectors, ids and descriptions, to the PivotReport constructor unchanged,
     * under the same title as the other distribution openers.
     */
    public static void showDistributionReportWithFields(Section table, Vector ids, Vector descriptions) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PivotReport sectionReport = new PivotReport(table, ids, descriptions);
            MainDesktopFrame.openFrameWithHandler(sectionReport.getPanel(), Messages.format("distribucionDe1", new String[]{table.getName()}), "informes.png", sectionReport);
        }).start();
    }

    /**
     * The chain runs showTransactionReport, then showTransactionReportByFlag with a null flag,
     * then showTransactionReportFiltered with null related filters.
     */
    public static void showTransactionReport(LongValue entityId) {
        showTransactionReportByFlag(entityId, (Boolean) null);
    }

    public static void showTransactionReportByFlag(LongValue entityId, Boolean flag) {
        showTransactionReportFiltered(entityId, flag, null);
    }

    /**
     * Uses the four-argument PivotReport constructor with entityId as the key. The title is read
     * from the report's getTitle after construction, not formatted here.
     */
    public static void showTransactionReportFiltered(LongValue entityId, Boolean flag, Vector relatedFilters) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PivotReport transactionReport = new PivotReport(DatabaseSession.getInstance(), entityId, flag, relatedFilters);
            MainDesktopFrame.openFrameWithHandler(transactionReport.getPanel(), transactionReport.getTitle(), "informes.png", transactionReport);
        }).start();
    }

    /**
     * A plain listing: no owner is set and multiple selection stays off.
     */
    public static void showListing(Section table, Vector filters) {
        showListingWindow(table, filters, null, false);
    }

    /** showListingWithFlag under the name the distribution reports open a cell's records by. */
    public static void showListing(Section table, Vector filters, boolean flag) {
        showListingWithFlag(table, filters, flag);
    }

    public static void showListingWithFlag(Section table, Vector filters, boolean flag) {
        showListingWindow(table, filters, null, flag);
    }

    public static void showListingForPerson(Section table, Vector filters, LongValue personId) {
        showListingWindow(table, filters, personId, false);
    }

    /**
     * Privilege gate: when getPrivilegeLevel() is below 3, the error sound plays, the help-linked
     * error is shown, and nothing opens. The check runs on the calling thread before the logo
     * appears, so a refusal leaves the desktop unchanged.
     */
    public static void showListingWindow(Section table, Vector filters, LongValue personId, boolean flag) {
        if (table.getPrivilegeLevel() < 3) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
        } else {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                // A table with attachments gets its record editor shown as a table. Any other
                // Section goes to showListingWithOptions, which repeats the privilege check and
                // starts its own thread to build a TablePanel.
                if (table instanceof AttachmentBaseTable) {
                    // createViewFor returns null when the chosen editor has no panel. The else
                    // branch then calls showCentered with null instead of opening a frame.
                    ContextMenu editor = createViewFor((AttachmentBaseTable) table);
                    if (editor != null) {
                        // personId applies only when it is above 0. A null key, 0 or a negative
                        // key leaves the editor with no owner selected.
                        if (personId != null && personId.getLong() > 0L) {
                            editor.selectOwner(personId);
                        }
                        // Multiple selection is turned on before showTable is called with the
                        // caller's filters.
                        if (flag) {
                            editor.enableMultipleSelection();
                        }
                        editor.showTable(filters);
                        // The editor object becomes the frame's handler, and the frame takes the
                        // table's own name and icon.
                        MainDesktopFrame.openFrameWithHandler(editor.getPanel(), table.getName(), table.getIconName(), editor);
                    } else {
                        MainDesktopFrame.getInstance().showCentered((ComponentPanel) null);
                    }
                } else {
                    showListingWithOptions(table, filters, null, null, flag);
                }
            }).start();
        }
    }

    /**
     * Opens a single record. The privilege rule is the same as in showListingWindow: a level below
     * 3 is refused before the logo appears.
     */
    public static void showEntityDetail(Section table, LongValue recordId) {
        if (table.getPrivilegeLevel() < 3) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            if (table instanceof AttachmentBaseTable) {
                ContextMenu editor = createViewFor((AttachmentBaseTable) table);
                if (editor != null) {
                    // recordId must not be null, because getLong() is called on it. A key of 0 or
                    // less opens the editor without showing any record.
                    if (recordId.getLong() > 0L) {
                        editor.showRecordInTable(recordId);
                    }
                    MainDesktopFrame.openFrameWithHandler(editor.getPanel(), table.getName(), table.getIconName(), editor);
                } else {
                    MainDesktopFrame.getInstance().showCentered((ComponentPanel) null);
                }
            } else {
                // For a table without attachments, the key goes through showListingAt, which
                // passes it on in the personId position. The listing then calls setOwner with the
                // key when it is above 0.
                showListingAt(table, recordId);
            }
        }).start();
    }

    /**
     * Shows arbitrary columns and rows through a ComboListPanel under the title s. The frame gets
     * no handler.
     */
    public static void showTableView(String s, Vector columns, Vector data) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrameWithHandler(new ComboListPanel(columns, data).getPanel(), s, "tabla.png", null)).start();
    }

    /**
     * Passes no record and flag false, so what opens depends on the vista_tabla setting read in
     * showRecordEditorWith.
     */
    public static void showRecordEditorFor(AttachmentBaseTable table) {
        showRecordEditorWith(table, (LongValue) null, false);
    }

    public static void showRecordEditorAt(AttachmentBaseTable table, LongValue recordId) {
        showRecordEditorWith(table, recordId, false);
    }

    /**
     * Central opener for record editors. After the privilege check (a level below 3 is refused),
     * the thread builds the editor through createViewFor and picks one start state, in this order.
     * A given recordId opens that record. Otherwise flag true starts a new record. Otherwise a
     * true vista_tabla setting shows the table with an empty filter vector. Otherwise the editor
     * opens as built. Example: with recordId null and flag true, createNew is called even when
     * vista_tabla is true.
     */
    public static void showRecordEditorWith(AttachmentBaseTable table, LongValue recordId, boolean flag) {
        if (table.getPrivilegeLevel() < 3) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
        } else {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                ContextMenu editor = createViewFor(table);
                if (editor != null) {
                    if (recordId != null) {
                        editor.openRecord(recordId);
                    } else if (flag) {
                        editor.createNew();
                    } else if (((Boolean) ValueCache.getByName("vista_tabla").getValue())) {
                        editor.showTable(new Vector());
                    }
                    MainDesktopFrame.openFrameWithHandler(editor.getPanel(), table.getName(), table.getIconName(), editor);
                } else {
                    MainDesktopFrame.getInstance().showCentered((ComponentPanel) null);
                }
            }).start();
        }
    }

    /**
     * Two gates run on the calling thread. RolePermissions.dashboards must be true, and then
     * noCompanySaid must find an active company (it shows its own error when there is none). Only
     * after both pass does the logo appear.
     */
    public static void showDashboard(LongValue recordId) {
        if (!RolePermissions.dashboards) {
            Dialogs.showErrorFor(Messages.get("sinPrivilegios"), null, 4308);
            return;
        }
        // The charts keep their points per company.
        if (noCompanySaid()) {
            return;
        }
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ChartBrowser(recordId).getPanel(), Messages.get("cuadroDeMando"),
                "informes-avanzados.png")).start();
    }

    /**
     * Opens the email template editor for recordId. The component comes from getRoot, not
     * getPanel, and the editor object becomes the frame's handler.
     */
    public static void showEmailTemplateEditor(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            EmailEditorPanel templateEditor = new EmailEditorPanel(recordId);
            MainDesktopFrame.openFrameWithHandler(templateEditor.getRoot(), Messages.format("editor1", new String[]{Messages.get("modelosEmail")}), "gestor-formatos.png", templateEditor);
        }).start();
    }

    /**
     * Opens a record of AgentTable after checking that table's privilege level (below 3 is
     * refused). There are two modes. When listener is null, the editor opens in its own frame on a
     * new thread. When a listener is given, the editor is built on the calling thread and no frame
     * is opened here.
     */
    public static void showDocumentWindow(LongValue documentId, ActionListener listener) {
        if (AgentTable.getInstance().getPrivilegeLevel() < 3) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }
        if (listener == null) {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                // The cast relies on createViewFor returning an AccionesPanel for AgentTable. A
                // null result goes straight to the showCentered(null) call.
                AccionesPanel editor = (AccionesPanel) createViewFor(AgentTable.getInstance());
                if (editor != null) {
                    MainDesktopFrame.openFrameWithHandler(editor.getPanel(), AgentTable.getInstance().getName(), AgentTable.getInstance().getIconName(), editor);
                    // The frame is opened before openRecord runs. The listener added here makes a
                    // close event call closeEditor on the same editor. When documentId is null,
                    // the editor stays empty and gets no close listener.
                    if (documentId != null) {
                        editor.openRecord(documentId);
                        editor.addCloseListener(event -> editor.closeEditor());
                    }
                } else {
                    MainDesktopFrame.getInstance().showCentered((ComponentPanel) null);
                }
            }).start();
        } else {
            // In listener mode the editor is built, the record is opened and the caller's listener
            // is attached, but this method shows nothing. When documentId is null, nothing further
            // happens.
            AccionesPanel editor = (AccionesPanel) createViewFor(AgentTable.getInstance());
            if (editor != null && documentId != null) {
                editor.openRecord(documentId);
                editor.addCloseListener(listener);
            }
        }
    }

    /**
     * Opens a new Articles record with code filled in, after the Articles privilege check (below 3
     * is refused).
     */
    public static void showNewArticle(String code) {
        if (Articles.getInstance().getPrivilegeLevel() < 3) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
            return;
        }
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            // ArticuloPanel is built directly rather than through createViewFor, so the 800 by 600
            // minimum size from that method is not applied here.
            ArticuloPanel editor = new ArticuloPanel(Articles.getInstance());
            MainDesktopFrame.openFrameWithHandler(editor.getPanel(), Articles.getInstance().getName(), Articles.getInstance().getIconName(), editor);
            // The order matters here: createNew runs after the frame is open, and setInitialCode
            // runs after createNew, so the code is set on the new record.
            editor.createNew();
            editor.setInitialCode(code);
        }).start();
    }

    /**
     * The default guard always returns true, so closing the window is never vetoed.
     */
    public static void showDialogPanel(WatermarkedPanel panel, String title, String iconName) {
        showDialogPanelWith(panel, title, iconName, closing -> true);
    }

    /**
     * handler is passed as the frame's close guard. panel is opened as given, with no size
     * adjustment.
     */
    public static void showDialogPanelWith(WatermarkedPanel panel, String title, String iconName, CloseGuard handler) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrameWithHandler(panel, title, iconName, handler)).start();
    }

    /**
     * Creates the editor that matches the table type, with a minimum size of 800x600.
     */
    public static ContextMenu createViewFor(AttachmentBaseTable table) {
        // The chain is tested from the top down, and the first match wins. A table class that
        // extends another listed class must therefore be tested before its parent. Any table not
        // listed gets the generic ContextMenu.
        ContextMenu editor;
        if (table instanceof Articles) {
            editor = new ArticuloPanel(table);
        } else if (table instanceof PersonaTable) {
            editor = new PersonasPanel(table);
        } else if (table instanceof CollectionsList) {
            editor = new ReceivablesPage(table);
        } else if (table instanceof ProveedorTable) {
            editor = new SupplierPurchasesPanel(table);
        } else if (table instanceof FamilyTable) {
            editor = new ListadoFichaPreciosView(table);
        } else if (table instanceof AgentTable) {
            editor = new AccionesPanel(table);
        } else if (table instanceof DocumentoComercial) {
            // DocumentoComercial is tested before SalesDocument, and Articles is tested before
            // every other type. Moving a branch changes which editor a table gets when it is an
            // instance of both types involved.
            editor = new SalesDocumentEditor(table);
        } else if (table instanceof SalesDocument) {
            editor = new DocumentDetailPanel(table);
        } else if (table instanceof Warehouse) {
            // Warehouse, Banks, TransportistaTable, Intervenciones, Lot, RolesModule, FilterTable
            // and SyncSettingsTable get the same plain ContextMenu as the final else. Naming them
            // only ends the chain at that point, so no later instanceof test applies to them.
            editor = new ContextMenu(table);
        } else if (table instanceof PaymentMethodTable) {
            editor = new ListadoFichaCobrosView(table);
        } else if (table instanceof Banks) {
            editor = new ContextMenu(table);
        } else if (table instanceof Series) {
            editor = new InvoiceConfigPanel(table);
        } else if (table instanceof TransportistaTable) {
            editor = new ContextMenu(table);
        } else if (table instanceof ProjectTable) {
            editor = new GradeColumnsBuilder(table);
        } else if (table instanceof Routes) {
            editor = new MapScreen(table);
        } else if (table instanceof Vehicle) {
            editor = new VehicleSectionsBuilder(table);
        } else if (table instanceof Instalaciones) {
            editor = new MigrationPanel(table);
        } else if (table instanceof Intervenciones) {
            editor = new ContextMenu(table);
        } else if (table instanceof IncidentModule) {
            editor = new IncidentView(table);
        } else if (table instanceof Lot) {
            editor = new ContextMenu(table);
        } else if (table instanceof Kit) {
            editor = new KitCostMenu(table);
        } else if (table instanceof Call) {
            editor = new SutilImportPanel(table);
        } else if (table instanceof RolesModule) {
            editor = new ContextMenu(table);
        } else if (table instanceof PaymentTable) {
            editor = new CollectionsMenu(table);
        } else if (table instanceof CertificatesTable) {
            editor = new BarcodeCertifyPanel(table);
        } else if (table instanceof CompanyEntity) {
            editor = new FormSectionsBuilder(table);
        } else if (table instanceof DocumentEntity) {
            editor = new DocumentPanel(table);
        } else if (table instanceof JournalEntries) {
            editor = new EntryEditor(table);
        } else if (table instanceof ContractDocument) {
            editor = new ActionMenu(table);
        } else if (table instanceof ExpensesTable) {
            editor = new AccountingPanel(table);
        } else if (table instanceof FixedAssetModule) {
            editor = new FixedAssetMenu(table);
        } else if (table instanceof TankCountTable) {
            editor = new StockCountPanel(table);
        } else if (table instanceof EmailServers) {
            editor = new MailConfigPanel(table);
        } else if (table instanceof FtpServers) {
            editor = new ConnectionTestAction(table);
        } else if (table instanceof CustomTableDefinition) {
            editor = new EditAction(table);
        } else if (table instanceof InventoryCountTable) {
            editor = new InventoryCountPanel(table);
        } else if (table instanceof PresenceRecordTable) {
            editor = new ServiceAssignmentPanel(table);
        } else if (table instanceof CollectionRemittance) {
            editor = new CollectionsScreen(table);
        } else if (table instanceof PaymentRemittance) {
            editor = new PaymentsScreen(table);
        } else if (table instanceof ExpenseInvoiceTable) {
            editor = new ExpenseDocumentForm(table);
        } else if (table instanceof AccountTable) {
            editor = new AccountReportActions(table);
        } else if (table instanceof CajaTable) {
            editor = new MaintenancePanel(table);
        } else if (table instanceof CashClosing) {
            editor = new NotesFormBuilder(table);
        } else if (table instanceof CreditorsTable) {
            editor = new CreditorAccountView(table);
        } else if (table instanceof Advertisement) {
            editor = new ProfileFormBuilder(table);
        } else if (table instanceof ManufacturingTable) {
            editor = new ListadoFichaView(table);
        } else if (table instanceof FilterTable) {
            editor = new ContextMenu(table);
        } else if (table instanceof StoredFormats) {
            editor = new DocumentConverter(table);
        } else if (table instanceof LaborExpense) {
            editor = new DocumentActions(table);
        } else if (table instanceof BankEntryTable) {
            editor = new DocumentActionsPanel(table);
        } else if (table instanceof DeliveryNoteShipmentEntity) {
            editor = new WildcardButtonFactory(table);
        } else if (table instanceof ScheduleTable) {
            editor = new SelectionActions(table);
        } else if (table instanceof PartnerGroupTable) {
            editor = new CommunicationActions(table);
        } else if (table instanceof FinancialProductTable) {
            editor = new AccountingActions(table);
        } else if (table instanceof EventLogTable) {
            editor = new EventReviewPanel(table);
        } else if (table instanceof EmailModels) {
            editor = new RecordEditorPanel(table);
        } else if (table instanceof SyncSettingsTable) {
            editor = new ContextMenu(table);
        } else if (table instanceof TrasvaseTable) {
            editor = new ProcessTraceAction(table);
        } else if (table instanceof VirtualStore) {
            editor = new SitePanel(table);
        } else if (table instanceof InvoiceRecord) {
            editor = new InvoiceReviewPanel(table);
        } else if (table instanceof ApiTable) {
            editor = new VirtualStoreView(table);
        } else if (table instanceof NewsTable) {
            editor = new DetailedRecordPanel(table);
        } else if (table instanceof TableColorTable) {
            editor = new EditablePanel(table);
        } else if (table instanceof DashboardTable) {
            editor = new ExecuteAction2(table);
        } else if (table instanceof AccountingTable) {
            editor = new ExerciseMenu(table);
        } else if (table instanceof Blueprint) {
            editor = new ItemSummaryPanel(table);
        } else if (table instanceof TableView) {
            editor = new EditActionSections(table);
        } else if (table instanceof Origins) {
            editor = new BasicRecordPanel(table);
        } else if (table instanceof CalculatedFieldsTable) {
            editor = new EditRecordPanel(table);
        } else if (table instanceof SavedImportTable) {
            editor = new ImportActions(table);
        } else if (table instanceof TpvScreen) {
            editor = new ItemEditorPanel(table);
        } else {
            editor = new ContextMenu(table);
        }
        // A null panel means there is no window to show. createViewFor then returns null, and each
        // caller in this class checks for that and calls showCentered with null.
        if (editor.getPanel() == null) {
            return null;
        }
        // Enforces a size floor of 800 by 600: each dimension keeps the larger of the floor and
        // the panel's preferred size, after the int cast drops any fraction. Example: a preferred
        // size of 640 by 900 becomes 800 by 900, and 1024 by 500 becomes 1024 by 600.
        int width = Math.max(800, (int) editor.getPanel().getContainer().getPreferredSize().getWidth());
        int height = Math.max(600, (int) editor.getPanel().getContainer().getPreferredSize().getHeight());
        editor.getPanel().getContainer().setPreferredSize(new Dimension(width, height));
        return editor;
    }

    /**
     * The first matching type wins. Tables of any other type get the plain TablePanel.
     */
    public static TablePanel createListingModel(Section table, Vector filters, ReferenceValue statusFilter) {
        TablePanel listingModel;
        // DocumentLines, PurchaseDocumentLineTable and LocalizacionesAgente each get their own
        // TablePanel kind. statusFilter reaches every constructor unchanged, and several callers
        // pass it as null.
        if (table instanceof DocumentLines) {
            listingModel = new PricingPanel(table, filters, statusFilter);
        } else if (table instanceof PurchaseDocumentLineTable) {
            listingModel = new IvaCartPanel(table, filters, statusFilter);
        } else if (table instanceof LocalizacionesAgente) {
            listingModel = new MapPanel(table, filters, statusFilter);
        } else {
            listingModel = new TablePanel(table, filters, statusFilter);
        }
        return listingModel;
    }

    /**
     * The empty vector means the listing starts with no filter conditions.
     */
    public static void showFullListing(Section table) {
        showListingFromVector(table, new Vector());
    }

    /**
     * Passes recordId in the personId position of showListingWithFilter, so it ends up as the
     * listing's owner when it is above 0.
     */
    public static void showListingAt(Section table, LongValue recordId) {
        showListingWithFilter(table, new Vector(), null, recordId);
    }

    public static void showListingFromVector(Section table, Vector filters) {
        showListingWithModel(table, filters, null);
    }

    public static void showListingWithModel(Section table, Vector filters, ReferenceValue statusFilter) {
        showListingWithFilter(table, filters, statusFilter, null);
    }

    public static void showListingWithFilter(Section table, Vector filters, ReferenceValue statusFilter, LongValue personId) {
        showListingWithOptions(table, filters, statusFilter, personId, false);
    }

    /**
     * Final step of the listing chain. After the privilege check (below 3 is refused), the thread
     * builds the listing through createListingModel. It applies the owner only for a key above 0,
     * enables multiple selection when flag is set, and opens the view titled with listadoDe1 and
     * the table name. Unlike the editor path, no handler is given to the frame.
     */
    public static void showListingWithOptions(Section table, Vector filters, ReferenceValue statusFilter, LongValue personId, boolean flag) {
        if (table.getPrivilegeLevel() < 3) {
            SpeechUtil.playSound("mal.wav");
            Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
        } else {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                TablePanel listingPanel = createListingModel(table, filters, statusFilter);
                if (personId != null && personId.getLong() > 0L) {
                    listingPanel.setOwner(personId);
                }
                if (flag) {
                    listingPanel.enableMultipleSelection();
                }
                MainDesktopFrame.openFrame(listingPanel.getView(), Messages.format("listadoDe1", new String[]{table.getName()}), table.getIconName());
            }).start();
        }
    }

    /**
     * Runs only when the data-erasing warning is answered with option 0. The version string is
     * formatted into that warning.
     */
    public static void importFromG4100() {
        if (Dialogs.confirmWarning(Messages.format("estaUtilidadBorraTodosLosDatos1", new String[]{"G4100 2.02"})) == 0) {
            // The same panel instance is shown again on every retry of the loop below.
            ConnectionPanel connectionPanel = new ConnectionPanel(false);
            // Asks again until the user cancels or the import succeeds
            while (Dialogs.confirmPanel(connectionPanel, Messages.get("introduzcaLosDatosDeConexion")) == 0
                    && !DocumentImporter2.importFrom(connectionPanel.getConnectionUrl())) {
            }
        }
    }

    /**
     * After the erase warning, offers ModelInstaller.getModels() in a combo. The number passed to
     * install is the combo's zero-based index plus one.
     */
    public static void installModel() {
        if (Dialogs.confirmWarning(Messages.format("estaUtilidadBorraTodosLosDatos1", new String[]{Messages.get("modelo")})) == 0) {
            ComboField modelField = new ComboField();
            modelField.setItems(ModelInstaller.getModels());
            if (Dialogs.confirmPanel(modelField, Messages.get("modelo")) == 0) {
                // Example: choosing the third entry (index 2) installs model 3.
                ModelInstaller.install(modelField.getSelectedIndex() + 1);
            }
        }
    }

    /**
     * Only instances other than the running one are offered. The running one is recognised by
     * comparing each profile key with Aplicacion.serverStatus.
     */
    public static void importFromOtherInstance() {
        if (Dialogs.confirmWarning(Messages.format("estaUtilidadBorraTodosLosDatos1", new String[]{"Examplia"})) == 0) {
            // The combo's entries come from Aplicacion.openWindows in list order, leaving out the
            // running profile. Positions in the combo therefore count only the other profiles.
            Vector instanceNames = new Vector<>();
            for (AppConfig profile : (Vector<AppConfig>) Aplicacion.openWindows) {
                if (!profile.serverInfo.equals(Aplicacion.serverStatus)) {
                    instanceNames.add(profile.info.getText());
                }
            }
            ComboField instanceField = new ComboField();
            instanceField.setItems(instanceNames);
            if (Dialogs.confirmPanel(instanceField, Messages.get("importar")) == 0) {
                // Finds the chosen profile, skipping the running instance as the list did
                AppConfig selected = null;
                // index advances only for profiles that were offered, which keeps it in step with
                // the combo positions. Example: with profiles A (running), B and C, the combo
                // shows B and C. Choosing C (index 1) skips A, passes B at index 0, and matches C
                // at index 1.
                int index = 0;
                for (AppConfig profile : (Vector<AppConfig>) Aplicacion.openWindows) {
                    if (profile.serverInfo.equals(Aplicacion.serverStatus)) {
                        continue;
                    }
                    if (instanceField.getSelectedIndex() == index) {
                        selected = profile;
                        break;
                    }
                    index++;
                }
                if (selected != null) {
                    // The profile's configuration is loaded before its database fields are read to
                    // build the connection.
                    selected.loadConfig(false);
                    DatabaseSession connection;
                    // dbType 1 gets a MysqlDatabase built from a URL holding the profile's
                    // address, port, database name, user and password. dbType 2 gets an
                    // AccessDatabase. Any other value leaves connection null, and nothing opens
                    // and no message is shown.
                    if (selected.dbType == 1) {
                        String url = selected.dbUrl + ":" + selected.dbPort + "/" + selected.dbName + "?user=" + selected.dbUser + "&password=" + selected.dbPassword
                                + "&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid&useUnicode=yes&characterEncoding=UTF-8";
                        connection = new MysqlDatabase(url);
                    } else if (selected.dbType == 2) {
                        connection = new AccessDatabase();
                    } else {
                        connection = null;
                    }
                    if (connection != null) {
                        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
                        // The connection is handed to an ImportPanel built on the new thread, and
                        // the frame has no handler.
                        new Thread(() -> MainDesktopFrame.openFrameWithHandler(new ImportPanel(connection).getPanel(), Messages.format("importarDesde1", new String[]{"Isbue"}),
                                "isbue-logo.png", null)).start();
                    }
                }
            }
        }
    }

    /**
     * After the erase warning, asks for a database file with one of the listed extensions. A null
     * choice or a file that does not exist ends the method without a message.
     */
    public static void importFactusolDatabase() {
        if (Dialogs.confirmWarning(Messages.format("estaUtilidadBorraTodosLosDatos1", new String[]{"Factusol"})) == 0) {
            // Builds the extension list for the file picker: .mdb in both letter cases, and .accdb
            // in lower case only.
            Vector extensiones = new Vector<>();
            extensiones.add(".mdb");
            extensiones.add(".MDB");
            extensiones.add(".accdb");
            File accessFile = FileDialogs.pickFilteredFile(Messages.get("ficherosSoportados"), extensiones);
            if (accessFile != null && accessFile.exists()) {
                RadioButtonField fullImport = new RadioButtonField(Messages.get("completo"));
                RadioButtonField partialImport = new RadioButtonField(Messages.get("parcial"));
                // The ButtonGroup makes the two options exclusive, and the complete import starts
                // out selected.
                ButtonGroup importTypeGroup = new ButtonGroup();
                importTypeGroup.add(fullImport.getButton());
                importTypeGroup.add(partialImport.getButton());
                fullImport.setSelected(true);
                WatermarkedPanel importTypePanel = new WatermarkedPanel();
                importTypePanel.addField(fullImport);
                importTypePanel.addField(partialImport);
                if (Dialogs.confirmPanel(importTypePanel, Messages.get("importacionInicial")) == 0) {
                    // Passes true for the complete import and false for the partial one. The
                    // import runs on the calling thread.
                    DataImporter2.importFile(accessFile, fullImport.isSelected());
                }
            }
        }
    }

    /**
     * Asks for two connections in one panel, one per labelled slot. buildUrl(0) gives the first
     * slot and buildUrl(1) the second, in the order the labels are given.
     */
    public static void importOfiPlusDatabase() {
        if (Dialogs.confirmWarning(Messages.format("estaUtilidadBorraTodosLosDatos1", new String[]{"OfiPlus"})) == 0) {
            ConnectionPanel connectionPanel = new ConnectionPanel(false, new String[]{" " + Messages.get("principal").toLowerCase() + " (ofpfct*)", " " + Messages.get("contabilidad").toLowerCase() + " (ofpcnt*)"});
            // Loop rule: cancel becomes true when the dialog is not accepted, or when it is
            // accepted and startImport returns true. A false from startImport shows the dialog
            // again. Example: accept, import returns false, accept again, import returns true; the
            // loop ends after two rounds.
            boolean cancel;
            do {
                cancel = Dialogs.confirmPanel(connectionPanel, Messages.get("importacionInicial")) != 0;
                if (!cancel) {
                    cancel = CatalogLoader.startImport(connectionPanel.buildUrl(0), connectionPanel.buildUrl(1));
                }
            } while (!cancel);
        }
    }

    /**
     * Follows the same pattern as the other file imports: erase warning, then a picker for .fdb
     * files, then DataImporter.importDatabase on the calling thread for an existing file.
     */
    public static void importDistritoKDatabase() {
        if (Dialogs.confirmWarning(Messages.format("estaUtilidadBorraTodosLosDatos1", new String[]{"Distrito K"})) == 0) {
            Vector extensiones = new Vector<>();
            extensiones.add(".fdb");
            extensiones.add(".FDB");
            File distritoKFile = FileDialogs.pickFilteredFile(Messages.get("ficherosSoportados"), extensiones);
            if (distritoKFile != null && distritoKFile.exists()) {
                DataImporter.importDatabase(distritoKFile);
            }
        }
    }

    /**
     * Constructing GenericImporter is the whole action, and it happens on the calling thread.
     * table may be null, which is what openImportWizardEmpty passes.
     */
    public static void openImportWizard(Section table) {
        new GenericImporter(table);
    }

    public static void openImportWizardEmpty() {
        openImportWizard((Section) null);
    }

    /**
     * Unlike openImportWizard, the importer is constructed on a new thread after the logo is
     * shown, and it receives a saved import's key rather than a table.
     */
    public static void openImportWizardFor(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> new GenericImporter(recordId)).start();
    }

    /**
     * Opens the call monitor. Its component comes from getView, and the monitor object becomes the
     * frame's handler.
     */
    public static void showCallMonitor() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            CallMonitorPanel callCenter = new CallMonitorPanel();
            MainDesktopFrame.openFrameWithHandler(callCenter.getView(), Messages.get("monitorLlamadas"), "control.png", callCenter);
        }).start();
    }

    /**
     * The title joins the editorFormatos message with the loaded format's name, so getFormatName
     * is read only after the editor is built.
     */
    public static void showFormatEditor(LongValue formatId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ReportEditor formatEditor = new ReportEditor(formatId);
            MainDesktopFrame.openFrameWithHandler(formatEditor.getPanel(), Messages.get("editorFormatos") + ": " + formatEditor.getFormatName(), "gestor-formatos.png", formatEditor);
        }).start();
    }

    /**
     * Opens the layout editor for viewId, titled with the editor1 message over the vistas label,
     * with the editor as handler.
     */
    public static void showViewEditor(LongValue viewId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            LayoutEditorPanel viewEditor = new LayoutEditorPanel(viewId);
            MainDesktopFrame.openFrameWithHandler(viewEditor.getPanel(), Messages.format("editor1", new String[]{Messages.get("vistas")}), "editar.png", viewEditor);
        }).start();
    }

    /**
     * The custom tables, plan, table colour and calculated field editors open with openFrame and
     * no handler. The screen editor for the point of sale passes itself as handler.
     */
    public static void showCustomTables(LongValue tableId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ColumnEditorPanel(tableId).getPanel(), Messages.get("tablasPersonalizadas"), "tabla.png"))
                .start();
    }

    public static void showPlanEditor(LongValue planId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ShapeEditor(planId).getView(), Messages.get("plano"), "comodin.png")).start();
    }

    public static void showPosScreenEditor(LongValue screenId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ScreenLayoutEditor screenEditor = new ScreenLayoutEditor(screenId);
            MainDesktopFrame.openFrameWithHandler(screenEditor.getPanel(), Messages.get("pantallaTPV"), "tpv.png", screenEditor);
        }).start();
    }

    public static void showTableColorEditor(LongValue colorId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new GridColorPanel(colorId).getPanel(), Messages.get("colorDeTabla"), "comodin.png"))
                .start();
    }

    public static void showCalculatedFields(LongValue fieldId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new GridEditorPanel(fieldId).getPanel(), Messages.get("camposCalculados"), "comodin.png"))
                .start();
    }

    /**
     * Shows the statement panel through Dialogs.showPanel on the calling thread, not as a desktop
     * frame.
     */
    public static void showVerifactu(boolean flag) {
        Dialogs.showPanel(new AboutPanel(flag), "VERI*FACTU");
    }

    /**
     * Passes a null table, so showConfigurationOf builds the whole-application configuration with
     * -1 as the tab argument.
     */
    public static void showApplicationConfiguration() {
        showConfigurationOf((AttachmentBaseTable) null);
    }

    /**
     * Opens the application configuration on tab. showConfigurationFor, showConfigurationOf and
     * showConfigurationAt pass -1 in that position instead.
     */
    public static void showConfigurationTab(int tab) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ConfigurationPanel configuration = new ConfigurationPanel(null, tab);
            MainDesktopFrame.openFrameWithHandler(configuration.getPanel(), Messages.get("configuracionDeLaAplicacion"), "configuracion.png", configuration);
        }).start();
    }

    /**
     * Uses the three-argument ConfigurationPanel constructor, so the window opens on group with -1
     * as the tab.
     */
    public static void showConfigurationFor(SettingsGroup group) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ConfigurationPanel configuration = new ConfigurationPanel(null, -1, group);
            MainDesktopFrame.openFrameWithHandler(configuration.getPanel(), Messages.get("configuracionDeLaAplicacion"), "configuracion.png", configuration);
        }).start();
    }

    /**
     * The title names the table when one is given, and uses the application title when table is
     * null.
     */
    public static void showConfigurationOf(AttachmentBaseTable table) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ConfigurationPanel configuration = new ConfigurationPanel(table, -1);
            if (table != null) {
                MainDesktopFrame.openFrameWithHandler(configuration.getPanel(), Messages.format("configuracionDe1", new String[]{table.getName()}), "configuracion.png", configuration);
            } else {
                MainDesktopFrame.openFrameWithHandler(configuration.getPanel(), Messages.get("configuracionDeLaAplicacion"), "configuracion.png", configuration);
            }
        }).start();
    }

    /**
     * select(section) is called before openFrameWithHandler, on the same panel that is then
     * opened.
     */
    public static void showConfigurationAt(String section) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ConfigurationPanel configuration = new ConfigurationPanel(null, -1);
            configuration.select(section);
            MainDesktopFrame.openFrameWithHandler(configuration.getPanel(), Messages.get("configuracionDeLaAplicacion"), "configuracion.png", configuration);
        }).start();
    }

    /**
     * Opens an empty composer: no recipient and no attachment, which reaches
     * sendEmailWithAttachments with an empty vector.
     */
    public static void sendEmailDialog() {
        sendEmailToWith((TextValue) null, (FileEntry) null);
    }

    /**
     * Builds a URI from a fixed scheme, contact and a ?call suffix, and passes it to
     * DeviceUtils.openUrl. contact is concatenated as given, without encoding.
     */
    public static void callSkype(String contact) {
        DeviceUtils.openUrl("skype:" + contact + "?call");
    }

    public static void sendEmailTo(TextValue emailRecipient) {
        sendEmailToWith(emailRecipient, null);
    }

    public static void sendEmailWithAttachment(FileEntry attachment) {
        sendEmailToWith((TextValue) null, attachment);
    }

    public static void sendEmailToWith(TextValue emailRecipient, FileEntry attachment) {
        sendEmailWithSubjectAndAttachment(emailRecipient, null, null, attachment);
    }

    /**
     * Wraps one attachment in a vector. When attachment is null the vector is empty rather than
     * holding a null element.
     */
    public static void sendEmailWithSubjectAndAttachment(TextValue to, String subject, String header, FileEntry attachment) {
        Vector vector = new Vector<>();
        if (attachment != null)
            vector.add(attachment);
        sendEmailWithAttachments(to, subject, header, vector);
    }

    /**
     * The composer is built on the new thread. When a panel exists, the subject is set before the
     * frame opens and the header body only after it opens. A null getPanel instead leads to
     * showCentered(null) and the noHayServidoresDarDeAlta prompt; a yes answer opens the
     * EmailServers editor with flag true, which starts a new record.
     */
    public static void sendEmailWithAttachments(TextValue emailRecipient, String subject, String header, Vector attachments) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            EmailComposer activity = new EmailComposer(emailRecipient);
            if (subject != null) {
                activity.setSubject(subject);
            }
            activity.addAttachments(attachments);
            if (activity.getPanel() != null) {
                MainDesktopFrame.openFrame(activity.getPanel(), Messages.get("enviarEmail"), "email.png");
                if (header != null) {
                    activity.setBody(header);
                }
            } else {
                MainDesktopFrame.getInstance().showCentered((ComponentPanel) null);
                if (Dialogs.confirmMessage(Messages.get("noHayServidoresDarDeAlta")) == 0) {
                    showRecordEditorWith((AttachmentBaseTable) EmailServers.getInstance(), (LongValue) null, true);
                }
            }
        }).start();
    }

    /**
     * Uses the same null-panel fallback as sendEmailWithAttachments, but sets no subject and no
     * body.
     */
    public static void sendEmailAttachments(Vector attachments) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            // Starts with an empty recipient text. The given vector is handed to addDocuments.
            EmailComposer activity = new EmailComposer(new TextValue(""));
            activity.addDocuments(attachments);
            if (activity.getPanel() != null) {
                MainDesktopFrame.openFrame(activity.getPanel(), Messages.get("enviarEmail"), "email.png");
            } else {
                MainDesktopFrame.getInstance().showCentered((ComponentPanel) null);
                if (Dialogs.confirmMessage(Messages.get("noHayServidoresDarDeAlta")) == 0) {
                    showRecordEditorWith((AttachmentBaseTable) EmailServers.getInstance(), (LongValue) null, true);
                }
            }
        }).start();
    }

    /**
     * Passes a null recipient, so the SMS sender opens with no number filled in.
     */
    public static void sendSmsDialog() {
        sendSmsTo((TextValue) null);
    }

    /**
     * The frame shows the component returned by the SmsSender's getSession.
     */
    public static void sendSmsTo(TextValue smsRecipient) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new SmsSender(smsRecipient).getSession(), Messages.get("enviarSMS"), "sms.png")).start();
    }

    public static void showTpvPanel() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PosScreen tpv = new PosScreen();
            // The frame returned by createFrame is given back to the screen so it can
            // refer to its own window.
            tpv.setFrame(MainDesktopFrame.createFrame(tpv.getPanel(), Messages.get("TPV"), "tpv.png", tpv));
        }).start();
    }

    /**
     * Delegates to TableSelector.showSelector; checkCalculatedFields is this action's menu name.
     */
    public static void runToolLauncher() {
        TableSelector.showSelector();
    }

    public static void runDiagnostics() {
        AuditRunner.runAudit();
    }

    public static void runRecovery() {
        DataBackup.restoreBackup();
    }

    /**
     * Run flag shared by every open memory monitor. showMemoryMonitor sets it true, and each
     * refresh loop exits at its next check once it reads false. Opening a second monitor sets it
     * true again, so every loop keeps running.
     */
    static boolean memoryMonitorRunning = false;

    /**
     * Builds a plain JFrame, not a desktop frame, with three label pairs in a GridBagLayout.
     * Labels sit in column 0 anchored east and values in column 1 anchored west; rows 0 to 2 hold
     * maximum, reserved and current memory.
     */
    public static void showMemoryMonitor() {
        JFrame window = new JFrame();
        memoryMonitorRunning = true;
        HelpLabel maxMem = new HelpLabel("");
        HelpLabel totalMem = new HelpLabel("");
        HelpLabel ocupied = new HelpLabel("");
        WatermarkedPanel memoryMonitorPanel = new WatermarkedPanel();
        memoryMonitorPanel.setLayout(new GridBagLayout());
        memoryMonitorPanel.addComponent(new HelpLabel(Messages.get("maximo")), new GridBagConstraints(0, 0, 1, 1, 0, 0, //
                GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
        memoryMonitorPanel.addComponent(maxMem, new GridBagConstraints(1, 0, 1, 1, 0, 0, //
                GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
        memoryMonitorPanel.addComponent(new HelpLabel(Messages.get("reservado")), new GridBagConstraints(0, 1, 1, 1, 0, 0, //
                GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
        memoryMonitorPanel.addComponent(totalMem, new GridBagConstraints(1, 1, 1, 1, 0, 0, //
                GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
        memoryMonitorPanel.addComponent(new HelpLabel(Messages.get("actual")), new GridBagConstraints(0, 2, 1, 1, 0, 0, //
                GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
        memoryMonitorPanel.addComponent(ocupied, new GridBagConstraints(1, 2, 1, 1, 0, 0, //
                GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.DEFAULT_INSETS, 0, 0));
        window.add(memoryMonitorPanel.getContainer());
        window.pack();
        window.setLocationRelativeTo(null);
        window.setVisible(true);
        // The close listener is added after the window is visible. The refresh loop below stops on
        // the run flag, not on the window's state.
        window.addWindowListener(new WindowCloseListener());
        // Refreshes the figures every second until the window is closed
        new Thread(() -> {
            while (memoryMonitorRunning) {
                // Figures are whole megabytes from integer division. For example, 268435456 bytes
                // shows 256MB, and 1500000 bytes shows 1MB because the remainder is dropped. The
                // current figure is total memory minus free memory.
                maxMem.setText(Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB");
                totalMem.setText(Runtime.getRuntime().totalMemory() / 1024 / 1024 + "MB");
                ocupied.setText((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024 + "MB");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The title appends the table's name to historialDeCambios, so table must not be null. filters
     * is passed to ChangeHistoryPanel unchanged.
     */
    public static void showChangeHistory(AttachmentBaseTable table, Vector filters) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ChangeHistoryPanel(table, filters).getRootPanel(),
                Messages.get("historialDeCambios") + " - " + table.getName(), "historial.png")).start();
    }

    /**
     * HelpBrowser is built from a topic number here and from search text in showHelpForText; in
     * both cases the browser becomes the frame's handler.
     */
    public static void showHelpForTopic(int topic) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            HelpBrowser help = new HelpBrowser(topic);
            MainDesktopFrame.openFrameWithHandler(help.getPanel(), Messages.get("ayuda"), "ayuda.png", help);
        }).start();
    }

    public static void showHelpForText(String text) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            HelpBrowser help = new HelpBrowser(text);
            MainDesktopFrame.openFrameWithHandler(help.getPanel(), Messages.get("ayuda"), "ayuda.png", help);
        }).start();
    }

    /**
     * The title names the settings group whose id equals groupId, found by a linear search of
     * SettingsGroup.getAll(). When no group matches, the configuracion message is used. groupId
     * must not be null.
     */
    public static void showChangeHistoryFor(LongValue groupId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ChangeHistoryPanel history = new ChangeHistoryPanel(groupId);
            String section = Messages.get("configuracion");
            for (SettingsGroup group : SettingsGroup.getAll()) {
                if (group.id == groupId.getLong().longValue()) {
                    section = group.name;
                    break;
                }
            }
            MainDesktopFrame.openFrame(history.getRootPanel(), Messages.get("historialDeCambios") + " - " + section, "historial.png");
        }).start();
    }

    /**
     * Unfiltered change history, under the configuracion title.
     */
    public static void showChangeHistoryGeneral() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ChangeHistoryPanel history = new ChangeHistoryPanel();
            String section = Messages.get("configuracion");
            MainDesktopFrame.openFrame(history.getRootPanel(), Messages.get("historialDeCambios") + " - " + section, "historial.png");
        }).start();
    }

    /**
     * Traceability from a table and a record key, with the LongValue passed as the second
     * TraceabilityView argument.
     */
    public static void showTraceability(BaseTable table, LongValue filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TraceabilityView(table, filter).getMainPanel(), Messages.get("trazabilidad"),
                "trazabilidad.png")).start();
    }

    /**
     * Picks the sales or the purchase traceability view by whether table is a DocumentoComercial,
     * and picks the stage index from the document type. Sales: BudgetDocument 0, OrderDocument 1,
     * AlbaranView 2, InvoiceListView 3. Purchases: PurchaseBudgetDocument 0, PurchaseOrderDocument
     * 1, DeliveryNotes 2, PurchaseInvoice 3. extraTables goes to either view unchanged.
     */
    public static void showTransactionControl(BaseTable table, Vector extraTables) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            if (table instanceof DocumentoComercial) {
                // The fully qualified name keeps this TraceabilityView apart from the imported one
                // used by showTraceability. Only the four listed types assign it a view.
                com.taltetec.G4100.a.treasury.TraceabilityView salesTraceability = null;
                if (table instanceof BudgetDocument) {
                    salesTraceability = new com.taltetec.G4100.a.treasury.TraceabilityView(0, extraTables);
                } else if (table instanceof OrderDocument) {
                    salesTraceability = new com.taltetec.G4100.a.treasury.TraceabilityView(1, extraTables);
                } else if (table instanceof AlbaranView) {
                    salesTraceability = new com.taltetec.G4100.a.treasury.TraceabilityView(2, extraTables);
                } else if (table instanceof InvoiceListView) {
                    salesTraceability = new com.taltetec.G4100.a.treasury.TraceabilityView(3, extraTables);
                }
                MainDesktopFrame.openFrame(salesTraceability.getPanel(), Messages.format("trazabilidad1", new String[]{Messages.get("ventas")}), "control.png");
            } else {
                TraceabilityPanel purchasesTraceability = null;
                if (table instanceof PurchaseBudgetDocument) {
                    purchasesTraceability = new TraceabilityPanel(0, extraTables);
                } else if (table instanceof PurchaseOrderDocument) {
                    purchasesTraceability = new TraceabilityPanel(1, extraTables);
                } else if (table instanceof DeliveryNotes) {
                    purchasesTraceability = new TraceabilityPanel(2, extraTables);
                } else if (table instanceof PurchaseInvoice) {
                    purchasesTraceability = new TraceabilityPanel(3, extraTables);
                }
                MainDesktopFrame.openFrame(purchasesTraceability.getPanel(), Messages.format("trazabilidad1", new String[]{Messages.get("compras")}), "control.png");
            }
        }).start();
    }

    public static void showTraceabilityFor(LongValue entityId, Section section) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TraceabilityView(entityId, section).getMainPanel(), Messages.get("trazabilidad"),
                "trazabilidad.png")).start();
    }

    /**
     * showTraceabilityForward passes true with the filter and showTraceabilityBackward passes
     * false; nothing else differs between them.
     */
    public static void showTraceabilityForward(LongValue filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TraceabilityView(filter, true).getMainPanel(), Messages.get("trazabilidad"),
                "trazabilidad.png")).start();
    }

    public static void showTraceabilityBackward(LongValue filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TraceabilityView(filter, false).getMainPanel(), Messages.get("trazabilidad"),
                "trazabilidad.png")).start();
    }

    public static void showBarcodeReaderTest() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new BarcodeInputPanel().getPanel(),
                Messages.format("verificar1", new String[]{Messages.get("lectorCodigoBarras")}), "codigo-barras.png")).start();
    }

    /**
     * selectArticle is called on the panel before the frame opens. showArticleControlSelecting
     * calls filterByArticle at the same point instead.
     */
    public static void showArticleControlFor(int mode, LongValue articleId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleReportPanel control = new ArticleReportPanel(mode);
            control.selectArticle(articleId);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("articulo")}), "control.png", control);
        }).start();
    }

    public static void showArticleControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleReportPanel control = new ArticleReportPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("articulo")}), "control.png", control);
        }).start();
    }

    public static void showSerialControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            TraceabilityPanel2 control = new TraceabilityPanel2();
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("seriales")}), "control.png", control);
        }).start();
    }

    /**
     * Looks up the fixed asset keys on the new thread. When there are none, it shows the
     * noExisteNingunaFichaDe1 error and opens no frame.
     */
    public static void showFixedAssetControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            // The empty Vector passes no conditions to findKeys.
            Vector assets = DatabaseSession.getInstance().findKeys(FixedAssetModule.getInstance(), new Vector());
            if (assets.isEmpty()) {
                Dialogs.showError(Messages.format("noExisteNingunaFichaDe1", new String[]{Messages.get("inmovilizado")}));
                return;
            }
            AmortizationPanel control = new AmortizationPanel(assets);
            MainDesktopFrame.openFrame(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("inmovilizado")}), "control.png");
        }).start();
    }

    /**
     * Opens on the caller's asset keys, without the emptiness check that showFixedAssetControl
     * makes.
     */
    public static void showFixedAssetControlFor(Vector assets) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AmortizationPanel control = new AmortizationPanel(assets);
            MainDesktopFrame.openFrame(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("inmovilizado")}), "control.png");
        }).start();
    }

    /**
     * Passes null to PlaybackPanel as the location key.
     */
    public static void showLocationControl() {
        showLocationControlFor(null);
    }

    public static void showLocationControlFor(LongValue locationId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PlaybackPanel control = new PlaybackPanel(locationId);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("localizaciones")}), "control.png", control);
        }).start();
    }

    /** With no active company, says so as ContextMenu does, so the caller builds no window; whether it did. */
    private static boolean noCompanySaid() {
        if (CompanySelector.getGlobalCompany() != null) {
            return false;
        }
        Dialogs.showError(Messages.format("noExisteNingunaFichaDe1CreaAlgunaAntes", new String[]{CompanyEntity.getInstance().getLabel(1)}));
        return true;
    }

    /**
     * Checks for an active company on the calling thread before the logo appears. mode goes
     * unchanged to IvaDeclarationModel.
     */
    public static void showTaxControl(int mode) {
        // The taxes are the active company's (the window's title names it).
        if (noCompanySaid()) {
            return;
        }
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            IvaDeclarationModel control = new IvaDeclarationModel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("impuestos")}), "control.png", control);
        }).start();
    }

    /**
     * Like showArticleControlFor, but calls filterByArticle instead of selectArticle.
     */
    public static void showArticleControlSelecting(int mode, LongValue articleId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleReportPanel control = new ArticleReportPanel(mode);
            control.filterByArticle(articleId);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("articulo")}), "control.png", control);
        }).start();
    }

    /**
     * Always uses mode 3. searchType, together with the from and to strings, goes to applyFilter
     * before the frame opens.
     */
    public static void showArticleControlSearch(int searchType, String from, String to) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleReportPanel control = new ArticleReportPanel(3);
            control.applyFilter(searchType, from, to);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("articulo")}), "control.png", control);
        }).start();
    }

    /**
     * Passes null as the period to SummaryPanel.
     */
    public static void showCustomerControl() {
        showCustomersControlFor((NumericValue) null);
    }

    public static void showCustomersControlFor(NumericValue period) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            SummaryPanel control = new SummaryPanel(period);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("cliente")}), "control.png", control);
        }).start();
    }

    public static void showSupplierControl() {
        showSupplierControlFor((NumericValue) null);
    }

    public static void showSupplierControlFor(NumericValue period) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            BalanceSummaryPanel control = new BalanceSummaryPanel(period);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("proveedor")}), "control.png", control);
        }).start();
    }

    /**
     * Same body as showArticleControl; only the mode passed in decides what the panel shows.
     */
    public static void showArticleAnalysis(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleReportPanel control = new ArticleReportPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("articulo")}), "control.png", control);
        }).start();
    }

    /**
     * The payment window for a record of any table: sales documents get the collection window,
     * purchase and expense tables the payment form.
     */
    public static void showPaymentPanel(AttachmentBaseTable table, LongValue recordId) {
        if (table instanceof DocumentoComercial) {
            // The cast selects the DocumentoComercial overload at compile time. Without it, this
            // call would resolve to this same method and recurse.
            showPaymentPanel((DocumentoComercial) table, recordId);
        } else {
            showPaymentForm(table, recordId);
        }
    }

    /**
     * Fetches four values for recordId, in the order the conditions were added: the payment
     * method's columns 21 and 22 through the join on the document's column 6, then the document's
     * columns 21 and 6. The fetch runs on the calling thread before the logo appears.
     */
    public static void showPaymentPanel(DocumentoComercial document, LongValue recordId) {
        // Both payment method conditions share this FilterList, which reaches the
        // PaymentMethodTable row through the document's column 6.
        FilterList paymentMethodJoin = new FilterList((ListField) document.getColumn(6),
                true);
        Vector columns = new Vector<>();
        columns.add(new FilterCondition(PaymentMethodTable.getInstance().getColumn(21), paymentMethodJoin));
        columns.add(new FilterCondition(PaymentMethodTable.getInstance().getColumn(22), paymentMethodJoin));
        columns.add(new FilterCondition(document.getColumn(21)));
        columns.add(new FilterCondition(document.getColumn(6)));
        Vector values = DatabaseSession.getInstance().fetchValues(document, columns, recordId);
        // Asks before going on when the amount is outside the payment method's range
        if (values != null && !((Value) values.elementAt(3)).isEmpty()
                && (((Value) values.elementAt(0)).compareTo((Value) values.elementAt(2)) > 0
                || ((Value) values.elementAt(1)).compareTo((Value) values.elementAt(2)) < 0)
                && Dialogs.confirmMessage(Messages.get("formaDePago") + ": " + Messages.get("importeFueraDeRango") + "\n"
                + Messages.get("deseasContinuar")) != 0) {
            // Reached only when values is not null and element 3 is not empty, and then only when
            // element 0 is greater than element 2 or element 1 is less than element 2. Example:
            // 100, 500 and 50 prompt, because 100 exceeds 50; 10, 500 and 50 pass. Declining
            // returns without a window.
            return;
        }
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        // The title uses cobro for an InvoiceListView and entregaACuenta for any other document
        // type.
        new Thread(() -> MainDesktopFrame.openFrame(new PaymentAllocator(document, recordId).getPanel(),
                Messages.format("crear1",
                new String[]{document instanceof InvoiceListView ? Messages.get("cobro") : Messages.get("entregaACuenta")}),
                "cobros.png")).start();
    }

    /**
     * Collection allocation for recordId. showPurchaseInvoiceAssignment opens the payment-side
     * controller the same way; both use openFrame with no handler.
     */
    public static void showInvoiceAssignment(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new CollectionAllocationController(recordId).getPanel(),
                Messages.format("asignar1", new String[]{Messages.get("facturas")}), "factura.png")).start();
    }

    public static void showPurchaseInvoiceAssignment(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new PaymentAllocationController(recordId).getPanel(),
                Messages.format("asignar1", new String[]{Messages.get("facturas")}), "factura.png")).start();
    }

    /**
     * selector is 1 for OrderDocument, 2 for AlbaranView and 3 for InvoiceListView; any other type
     * keeps 0. filter goes to ProfitabilityReport unchanged.
     */
    public static void showProfitabilityControl(DocumentoComercial type, Vector filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            int selector = 0;
            if (type instanceof OrderDocument) {
                selector = 1;
            } else if (type instanceof AlbaranView) {
                selector = 2;
            } else if (type instanceof InvoiceListView) {
                selector = 3;
            }
            MainDesktopFrame.openFrame(new ProfitabilityReport(selector, filter).getPanel(), Messages.format("controlDe1", new String[]{Messages.get("rentabilidad")}), "rentabilidad.png");
        }).start();
    }

    public static void showKitCosts(Vector kits) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TotalsReport(kits).getView(), Messages.get("costeDeKits"), "rentabilidad.png"))
                .start();
    }

    public static void showWebImporter() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            WebImporter importer = new WebImporter();
            MainDesktopFrame.openFrameWithHandler(importer.getPanel(), Messages.get("importadorWeb"), "importar.png", importer);
        }).start();
    }

    public static void showComparator() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ComparisonPanel().getMainPanel(), Messages.get("comparador"), "comprobar-datos.png"))
                .start();
    }

    public static void showComparatorFor(Section table, Vector records) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ComparisonPanel(table, records).getMainPanel(), Messages.get("comparador"),
                "comprobar-datos.png")).start();
    }

    /**
     * The title uses pago for PurchaseInvoice and ExpenseInvoiceTable records, and pagoACuenta for
     * any other table.
     */
    public static void showPaymentForm(AttachmentBaseTable table, LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new PaymentAllocator2(table, recordId).getPanel(),
                Messages.format("crear1",
                new String[]{!(table instanceof PurchaseInvoice) && !(table instanceof ExpenseInvoiceTable)
                ? Messages.get("pagoACuenta") : Messages.get("pago")}), "pagos.png")).start();
    }

    /**
     * The StartupWizard is wrapped in a WizardController, whose getView becomes the frame's
     * content.
     */
    public static void showStartupWizard() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new WizardController(new StartupWizard()).getView(), Messages.get("asistenteDePuestaEnMarcha"),
                "procedimientos.png")).start();
    }

    /**
     * Mode 5 panel whose articleList is loaded with the given articles before the frame opens,
     * under its own icon.
     */
    public static void showPriceChange(Vector articles) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleReportPanel control = new ArticleReportPanel(5);
            control.articleList.load(articles);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("articulo")}), "cambio-precio.png", control);
        }).start();
    }

    public static void showAmortizations(Vector assets) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new AmortizationPanel(assets).getPanel(), Messages.get("amortizaciones"), "comodin.png"))
                .start();
    }

    public static void showLoanReport(LongValue staffId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new AmortizationPanel2(staffId).getPanel(), Messages.get("prestamo") + "/" + Messages.get("leasing"),
                "comodin.png")).start();
    }

    public static void showAccountTransfer(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new AccountTransfer(recordId).getState(), Messages.get("trasvaseDeCuentasYConceptos"), "comodin.png")).start();
    }

    /**
     * Mode 7 panel filtered by the record that findLinkedId returns for recordId in
     * JournalEntries. showAccountingBalancesOf uses mode 9 and filterByAccount on the same lookup.
     */
    public static void showAccountingEntriesOf(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(7);
            accounting.filterByRecord(DatabaseSession.getInstance().findLinkedId(JournalEntries.getInstance(), recordId));
            MainDesktopFrame.openFrame(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "comodin.png");
        }).start();
    }

    public static void showAccountingBalancesOf(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(9);
            accounting.filterByAccount(DatabaseSession.getInstance().findLinkedId(JournalEntries.getInstance(), recordId));
            MainDesktopFrame.openFrame(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "comodin.png");
        }).start();
    }

    public static void showWarehouseControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            WarehouseControl control = new WarehouseControl(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("almacen")}), "control.png", control);
        }).start();
    }

    public static void showSupplierApiControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            DocumentImportPanel control = new DocumentImportPanel();
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.get("controlAPIProveedores"), "control.png", control);
        }).start();
    }

    public static void showDepositControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ArticleStockPanel control = new ArticleStockPanel();
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("deposito")}), "control.png", control);
        }).start();
    }

    /**
     * Same as showWarehouseControl, but setFilter is called before the frame opens.
     * showStockForecast also lands here with a vector of articles.
     */
    public static void showWarehouseControlFor(int mode, Vector filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            WarehouseControl control = new WarehouseControl(mode);
            control.setFilter(filter);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("almacen")}), "control.png", control);
        }).start();
    }

    public static void showSalesControl(int mode) {
        showSalesControlFor(mode, (NumericValue) null);
    }

    /**
     * city is handed to setPeriod only when it is not null; otherwise the panel opens as built.
     */
    public static void showSalesControlFor(int mode, NumericValue city) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            SalesControlPanel salesControl = new SalesControlPanel(mode);
            if (city != null) {
                salesControl.setPeriod(city);
            }
            MainDesktopFrame.openFrameWithHandler(salesControl.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("ventas")}), "control.png", salesControl);
        }).start();
    }

    /**
     * Uses mode 2. The filter is set and refresh is called before the frame opens;
     * showSalesControlFor calls neither.
     */
    public static void showSalesControlFilter(Vector filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            SalesControlPanel salesControl = new SalesControlPanel(2);
            salesControl.setFilter(filter);
            salesControl.refresh();
            MainDesktopFrame.openFrameWithHandler(salesControl.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("ventas")}), "control.png", salesControl);
        }).start();
    }

    /**
     * InvoiceBillingPanel, SearchResultsPanel, AttendancePanel, BillingPanel and
     * AccountBalanceView give their component through getContentPanel, not getPanel. The title
     * here nests facturacionDe1 inside controlDe1.
     */
    public static void showCallBillingControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            InvoiceBillingPanel control = new InvoiceBillingPanel();
            MainDesktopFrame.openFrameWithHandler(control.getContentPanel(), Messages.format("controlDe1", new String[]{Messages.format("facturacionDe1", new String[]{Messages.get("llamadas")})}),
                    "control.png", control);
        }).start();
    }

    public static void showRentalControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            SearchResultsPanel control = new SearchResultsPanel();
            MainDesktopFrame.openFrameWithHandler(control.getContentPanel(), Messages.format("controlDe1", new String[]{Messages.get("alquileres")}), "control.png", control);
        }).start();
    }

    public static void showPresenceControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AttendancePanel control = new AttendancePanel();
            MainDesktopFrame.openFrameWithHandler(control.getContentPanel(), Messages.format("controlDe1", new String[]{Messages.get("presencia")}), "control.png", control);
        }).start();
    }

    public static void showCallExpensesControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            BillingPanel control = new BillingPanel();
            MainDesktopFrame.openFrameWithHandler(control.getContentPanel(), Messages.format("controlDe1", new String[]{Messages.format("gastosDe1", new String[]{Messages.get("llamadas")})}),
                    "control.png", control);
        }).start();
    }

    /**
     * Opens under the libroDiarioResumido title rather than controlDe1, with the view as handler.
     */
    public static void showDailyLedgerControl() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalanceView dailyLedger = new AccountBalanceView();
            MainDesktopFrame.openFrameWithHandler(dailyLedger.getContentPanel(), Messages.get("libroDiarioResumido"), "control.png", dailyLedger);
        }).start();
    }

    public static void showPurchaseControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PurchaseControlPanel control = new PurchaseControlPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("compras")}), "control.png", control);
        }).start();
    }

    public static void showExpenseControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ExpensePaymentsPanel control = new ExpensePaymentsPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("gastos")}), "control.png", control);
        }).start();
    }

    public static void showTreasuryControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            TreasuryReportPanel control = new TreasuryReportPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("tesoreria")}), "control.png", control);
        }).start();
    }

    public static void showTreasuryControlFor(int mode, NumericValue period) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            TreasuryReportPanel control = new TreasuryReportPanel(mode);
            control.setPeriod(period);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("tesoreria")}), "control.png", control);
        }).start();
    }

    public static void showAccountingControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(mode);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    public static void showMarketingControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            VisitReportPanel control = new VisitReportPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("marketing")}), "control.png", control);
        }).start();
    }

    /**
     * The AccountBalancePanel(1) openers differ only in the filter method called before opening:
     * filterByRecord, filterByAccount, filterByRecordAndType, filterByEntry, filterByDocument,
     * filterByReference or filterByCriteria.
     */
    public static void showAccountingControlNew(LongValue table) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(1);
            accounting.filterByRecord(table);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    public static void showAccountingControlLater(LongValue table) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(1);
            accounting.filterByAccount(table);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    /**
     * Passes -1 as the type to filterByRecordAndType.
     */
    public static void showAccountingControlDefault(LongValue table) {
        showAccountingControlWithType(table, -1);
    }

    public static void showAccountingControlWithType(LongValue table, int type) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(1);
            accounting.filterByRecordAndType(table, type);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    /**
     * An empty value opens nothing, not even the logo.
     */
    public static void showAccountingControlIfEnabled(LongValue table) {
        if (!table.isEmpty()) {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                AccountBalancePanel accounting = new AccountBalancePanel(1);
                accounting.filterByEntry(table);
                MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
            }).start();
        }
    }

    public static void showAccountingControlAlternate(LongValue table) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(1);
            accounting.filterByDocument(table);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    public static void showAccountingControlForCompany(ReferenceValue table, TextValue filter) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(1);
            accounting.filterByReference(table, filter);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    /**
     * The eight arguments go to filterByCriteria in the order received.
     */
    public static void showAccountingControlFull(ReferenceValue fte, TextValue a1, IntValue a2, IntValue a3, TextValue a4, TextValue
            a5, DecimalValue a6, DecimalValue a7) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(1);
            accounting.filterByCriteria(fte, a1, a2, a3, a4, a5, a6, a7);
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    public static void showCommissionControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            CommissionPanel control = new CommissionPanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.get("comisiones"), "control.png", control);
        }).start();
    }

    public static void showInternalTables() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            ItemsPanel tablesEditor = new ItemsPanel();
            MainDesktopFrame.openFrameWithHandler(tablesEditor.getPanel(), Messages.get("tablasInternas"), "tabla.png", tablesEditor);
        }).start();
    }

    public static void showLatestNews() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new MessagePanel(null).getScrollPane(), Messages.get("ultimasNoticias"), "ayuda.png"))
                .start();
    }

    /**
     * Closes the window holding the panel's container through closeWindow. An enclosing option
     * pane is answered with its first option.
     */
    public static void closePanel(WatermarkedPanel panel) {
        closeWindow(panel.getContainer());
    }

    /**
     * A response of 0 means an enclosing JOptionPane that has options is set to its first option.
     */
    public static void closeWindow(Container container) {
        closeWindowWith(container, 0);
    }

    /** Closes the window that holds panel (search windows and dialogs close their own panel). */
    public static void closeWindow(ComponentPanel panel) {
        closeWindow(panel.getComponent2());
    }

    /**
     * Walks up the parent chain from container to the first JFrame, JInternalFrame, JDialog or
     * JOptionPane. The three frame kinds are disposed; an option pane is given a value instead.
     * When no such ancestor exists, the walk reaches null, getParent throws, and the exception is
     * printed with nothing closed.
     */
    public static void closeWindowWith(Container container, Object response) {
        try {
            if (container instanceof JFrame) {
                ((JFrame) container).dispose();
            } else if (container instanceof JInternalFrame) {
                ((JInternalFrame) container).dispose();
            } else if (container instanceof JDialog) {
                ((JDialog) container).dispose();
            } else if (container instanceof JOptionPane) {
                // An option pane without custom options gets response as its value. With options,
                // an Integer 0 becomes the first option, and any other response is set unchanged.
                // Example: options {A, B} with response 0 set A. equals(0) compares with an
                // Integer, so a Long 0 is not translated.
                if (((JOptionPane) container).getOptions() == null) {
                    ((JOptionPane) container).setValue(response);
                } else {
                    if (response.equals(0)) {
                        ((JOptionPane) container).setValue(((JOptionPane) container).getOptions()[0]);
                    } else {
                        ((JOptionPane) container).setValue(response);
                    }
                }
            } else {
                // Recursion on the parent; each level's try catches failures from the levels above
                // it.
                closeWindowWith(container.getParent(), response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the nearest JFrame ancestor cast to BaseFrame. The container needs such an ancestor,
     * and it must be a BaseFrame: a null parent throws from getParent, and any other JFrame class
     * fails the cast.
     */
    public static BaseFrame findParentFrame(Container container) {
        if (container instanceof JFrame) {
            return (BaseFrame) container;
        } else {
            return findParentFrame(container.getParent());
        }
    }

    /**
     * Packs each JDialog from container up to the top of the hierarchy, innermost first. Other
     * containers are passed over.
     */
    public static void packWindow(Container container) {
        if (container instanceof JDialog) {
            ((JDialog) container).pack();
        }
        if (container.getParent() != null) {
            packWindow(container.getParent());
        }
    }

    /**
     * Key of this session's access-log record. It stays null in read-only mode and until
     * showRecordOnlyFlag runs, and closeSessionRecord does nothing while it is null.
     */
    private static LongValue accessLogId = null;

    /**
     * Records the start of this session (company, user and host) in the access log.
     */
    public static void showRecordOnlyFlag() {
        // Read-only sessions write no record, so accessLogId stays null.
        if (Aplicacion.isReadOnly) return;
        // Columns 0, 1 and 2 receive the three values below in the same order: the company,
        // userName and currentUser.
        Vector filters = new Vector<>();
        filters.add(AccessLogTable.getInstance().getColumn(0));
        filters.add(AccessLogTable.getInstance().getColumn(1));
        filters.add(AccessLogTable.getInstance().getColumn(2));

        Vector values = new Vector<>();
        // Before the first company exists (the start-up wizard creates it) the record names none (0).
        values.add(CompanySelector.getGlobalCompany() != null ? CompanySelector.getGlobalCompany() : new LongValue(0));
        values.add(new TextValue(Aplicacion.userName));
        values.add(new TextValue(Aplicacion.currentUser));
        // The key of the inserted row is kept for closeSessionRecord.
        accessLogId = DatabaseSession.getInstance().insertRecord(AccessLogTable.getInstance(), filters, values, true);
    }

    /**
     * Marks the session record created at start-up as finished.
     */
    public static void closeSessionRecord() {
        // Writes only column 4, with true, on the row the start-up insert created.
        if (accessLogId != null) {
            Vector indexes = new Vector<>();
            indexes.add(AccessLogTable.getInstance().getColumn(4));
            Vector values = new Vector<>();
            values.add(new BooleanValue(true));
            DatabaseSession.getInstance().updateRecord(AccessLogTable.getInstance(), accessLogId, indexes, values);
        }
    }

    /**
     * Runs the exit tasks, synchronises the company if it is configured to, and exits after confirmation.
     */
    public static void requestExit() {
        // Nothing happens when canClose returns false. Otherwise the exit tasks and the optional
        // sync run before the confirmation, so both have already run if the user answers no and
        // the program stays open.
        if (MainDesktopFrame.canClose()) {
            ExitTasks.run();
            if (!Aplicacion.isReadOnly && Features.syncEnabled) {
                // Reads the active company's columns 28 and 21. The first is a boolean that
                // decides whether to synchronise, and the id of the second, a reference, is what
                // gets synchronised. This step is skipped in read-only mode or when
                // Features.syncEnabled is false.
                Vector filters = new Vector<>();
                filters.add(new FilterCondition(CompanyEntity.getInstance().getColumn(28)));
                filters.add(new FilterCondition(CompanyEntity.getInstance().getColumn(21)));
                Vector synchNeeded = DatabaseSession.getInstance().fetchValues(CompanyEntity.getInstance(), filters, CompanySelector.getGlobalCompany());
                if (synchNeeded != null && (Boolean) ((Value) synchNeeded.get(0)).getValue()) {
                    FactorySyncingThread.synchronize(((ReferenceValue) synchNeeded.get(1)).getId(), false);
                }
            }
            if (Dialogs.confirmMessage(Messages.get("salirDeIsbue")) == 0) {
                // The access record is closed before System.exit, because nothing runs after
                // exitApplication.
                closeSessionRecord();
                exitApplication();
            }
        }
    }

    /**
     * Reads the same column pair as requestExit, but synchronize is called with true, and a false
     * result stops before synchronizeNow. Example: the flag is set and synchronize returns true,
     * so synchronizeNow runs on the same id.
     */
    public static void syncOnStartup() {
        if (Aplicacion.isReadOnly) return;
        Vector filters = new Vector<>();
        filters.add(new FilterCondition(CompanyEntity.getInstance().getColumn(28)));
        filters.add(new FilterCondition(CompanyEntity.getInstance().getColumn(21)));
        Vector synchNeeded = DatabaseSession.getInstance().fetchValues(CompanyEntity.getInstance(), filters, CompanySelector.getGlobalCompany());
        if (synchNeeded != null && (Boolean) ((Value) synchNeeded.get(0)).getValue()) {
            if (!FactorySyncingThread.synchronize(((ReferenceValue) synchNeeded.get(1)).getId(), true)) {
                return;
            }
            FactorySyncingThread.synchronizeNow(((ReferenceValue) synchNeeded.get(1)).getId());
        }
    }

    /**
     * Reads column 2 of the sync settings row whose column 0 equals the active company, not
     * companyId. An empty value leads to synchronize(companyId, false). A filled value, or no row
     * at all (null), leads to synchronizeNow. Either way, refreshAction runs afterwards on the
     * calling thread.
     */
    public static void syncCompany(LongValue companyId) {
        Vector columns = new Vector<>();
        columns.add(new FilterCondition(SyncSettingsTable.getInstance().getColumn(2)));
        Vector conditions = new Vector<>();
        conditions.add(new FilterNode(new FilterCondition(SyncSettingsTable.getInstance()
                .getColumn(0)), CompanySelector.getGlobalCompany()));
        Vector values = DatabaseSession.getInstance().selectRow(SyncSettingsTable.getInstance(), columns, conditions);
        if (values != null && ((Value) values.get(0)).isEmpty()) {
            FactorySyncingThread.synchronize(companyId, false);
        } else {
            FactorySyncingThread.synchronizeNow(companyId);
        }
        MainDesktopFrame.getInstance().refreshAction.run();
    }

    /**
     * Keeps a single events window. The listening flag is set true after the frame opens and reset
     * by the close guard, which always allows the close. While the flag is set, a new call only
     * brings the panel to the front.
     */
    public static void showEvents() {
        if (!EventPanelManager.isListening()) {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                MainDesktopFrame.openFrameWithHandler(EventPanelManager.getPanel(), Messages.get("eventos"), "eventos.png", closing -> {
                    EventPanelManager.setListening(false);
                    return true;
                });
                EventPanelManager.setListening(true);
            }).start();
        } else {
            MainDesktopFrame.bringToFront(EventPanelManager.getPanel());
        }
    }

    /**
     * Paints the whole desktop into an image the size of the main frame and stores it with
     * ContactManager.setContact on every call, before deciding whether to open or raise the
     * window. The rest follows showEvents, using ContactManager's enabled flag.
     */
    public static void showContacts() {
        BufferedImage image = new BufferedImage(MainDesktopFrame.getInstance().getWidth(), MainDesktopFrame.getInstance().getHeight(), 1);
        MainDesktopFrame.getInstance().paint(image.getGraphics());
        ContactManager.setContact(new ImageValue(new ImageIcon(image)));
        if (!ContactManager.isEnabled()) {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                MainDesktopFrame.openFrameWithHandler(ContactManager.getPanel(), Messages.get("contactos"), "contacto.png", closing -> {
                    ContactManager.setEnabled(false);
                    return true;
                });
                ContactManager.setEnabled(true);
            }).start();
        } else {
            MainDesktopFrame.bringToFront(ContactManager.getPanel());
        }
    }

    /**
     * Needs a server client with a chat panel; otherwise the conexionConServidor message is shown.
     * The chatOpen flag keeps a single window: it is set after opening and reset by the close
     * guard, and loadChatHistory runs once the flag is set.
     */
    public static void showChat() {
        if (Aplicacion.serverClient != null && Aplicacion.serverClient.getChatPanel() != null) {
            if (!Aplicacion.serverClient.chatOpen) {
                MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
                new Thread(() -> {
                    MainDesktopFrame.openFrameWithHandler(Aplicacion.serverClient.getChatPanel(), "CHAT", "chat.png", closing -> {
                        Aplicacion.serverClient.chatOpen = false;
                        return true;
                    });
                    Aplicacion.serverClient.chatOpen = true;
                    Aplicacion.serverClient.loadChatHistory();
                }).start();
            } else {
                MainDesktopFrame.bringToFront(Aplicacion.serverClient.getChatPanel());
            }
            return;
        }
        Dialogs.showMessage(Messages.get("conexionConServidor"));
    }

    /**
     * Same pattern as showChat, using monitorOpen and the monitor panel, without a history load.
     */
    public static void showServerMonitor() {
        if (Aplicacion.serverClient != null && Aplicacion.serverClient.getMonitorPanel() != null) {
            if (!Aplicacion.serverClient.monitorOpen) {
                MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
                new Thread(() -> {
                    MainDesktopFrame.openFrameWithHandler(Aplicacion.serverClient.getMonitorPanel(), Messages.get("monitorIsbue"), "control.png", closing -> {
                        Aplicacion.serverClient.monitorOpen = false;
                        return true;
                    });
                    Aplicacion.serverClient.monitorOpen = true;
                }).start();
            } else {
                MainDesktopFrame.bringToFront(Aplicacion.serverClient.getMonitorPanel());
            }
            return;
        }
        Dialogs.showMessage(Messages.get("conexionConServidor"));
    }

    /**
     * Same single-window pattern with SettingsPanel's visible flag. reloadTables runs on the new
     * thread before the panel is opened.
     */
    public static void showNotesBoard() {
        if (!SettingsPanel.getVisible()) {
            MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
            new Thread(() -> {
                SettingsPanel.reloadTables();
                MainDesktopFrame.openFrameWithHandler(SettingsPanel.getMainPanel(), Messages.get("tablonDeNotas"), "comodin.png", closing -> {
                    SettingsPanel.setVisible(false);
                    return true;
                });
                SettingsPanel.setVisible(true);
            }).start();
        } else {
            MainDesktopFrame.bringToFront(SettingsPanel.getMainPanel());
        }
    }

    public static void runPendingImport() {
        PendingImport.run();
    }

    public static void showSutilReport(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new CallReportPanel(recordId).getPanel(), "SUTIL", "informes.png")).start();
    }

    public static void showTelemarketing() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TelemarketingPanel().getView(), Messages.get("telemarketing"), "llamar.png")).start();
    }

    public static void showPlanViewer() {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new ProductSelectionPanel().getPanel(), Messages.get("verPlano"), "comodin.png")).start();
    }

    public static void showPlanViewerFor(LongValue recordId) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> MainDesktopFrame.openFrame(new TempPanelHolder(recordId).getPanel(), Messages.get("verPlano"), "comodin.png")).start();
    }

    /**
     * Reads a code from a TextFieldPanel(20) and opens what it names with link resolution off
     * (false).
     */
    public static void readCieiCode() {
        TextFieldPanel codeField = new TextFieldPanel(20);
        if (Dialogs.confirmPanel(codeField, Messages.get("leer") + " CIEI") == 0) {
            openByCode(codeField.getText(), false);
        }
    }

    /**
     * Parses code with ReceiptCodeParser, using Aplicacion.lastActivityTime, into a table and a
     * record key. Tables with attachments open their record editor. With resolveLinks, a
     * RecordLinkTable row opens the record in the table it points to, and a ProveedorTable record
     * opens the transaction report. Other tables get a listing filtered to the one id.
     */
    public static void openByCode(String code, boolean resolveLinks) {
        CalculationResult parsed = ReceiptCodeParser.parseReceiptCode(DatabaseSession.getInstance(), Aplicacion.lastActivityTime, code);
        // ReceiptCodeParser returns null for text it cannot resolve, and the user then sees the format
        // message.
        if (parsed != null) {
            Section table = (Section) parsed.getFirst();
            LongValue recordId = (LongValue) parsed.getSecond();
            if (table instanceof AttachmentBaseTable) {
                if (resolveLinks) {
                    if (table instanceof RecordLinkTable) {
                        // Column 0 holds the 1-based number of the linked table
                        Vector columns = new Vector<>();
                        columns.add(new FilterCondition(RecordLinkTable.getInstance().getColumn(0)));
                        Vector values = DatabaseSession.getInstance().fetchValues(RecordLinkTable.getInstance(), columns, recordId);
                        if (values != null) {
                            // Example: a stored value of 5 selects component 4 of sessionHelper,
                            // and showEntityDetail then opens the same recordId there.
                            int tableNumber = ((Long) ((Value) values.firstElement()).getValue())
                                    .intValue();
                            showEntityDetail(DatabaseSession.getInstance().sessionHelper.getComponent(tableNumber - 1), recordId);
                        }
                    } else if (table instanceof ProveedorTable) {
                        showTransactionReport(recordId);
                    } else {
                        showRecordEditorAt((AttachmentBaseTable) table, recordId);
                    }
                } else {
                    showRecordEditorAt((AttachmentBaseTable) table, recordId);
                }
            } else {
                // The listing's filter is one FilterNode that matches the table's id column
                // against a vector holding only recordId.
                Vector ids = new Vector<>();
                ids.add(recordId);
                Vector filters = new Vector<>();
                filters.add(new FilterNode(new FilterCondition(table.getIdColumn()),
                        ids));
                showListing(table, filters);
            }
        } else {
            Dialogs.showMessage(Messages.format("elTipoDe1NoPareceCorrecto", new String[]{"CIEI"}));
        }
    }

    /**
     * Resolves a code of the form B&lt;number&gt;F&lt;table&gt;D&lt;number&gt; followed by a two-character checksum
     * and returns the display name of the table it names, or an empty string.
     */
    public static String resolveCode(String code) {
        // Each delimiter is searched for after the previous one, and B must be the very first
        // character. A null code throws from indexOf.
        int bIndex = code.indexOf("B");
        int fIndex = code.indexOf("F", bIndex + 1);
        int dIndex = code.indexOf("D", fIndex + 1);
        if (bIndex == 0 && fIndex > -1 && dIndex > -1) {
            int tableId = -1;
            long firstNumber = -1L;
            long lastNumber = -1L;
            // A part that fails to parse, or a range that throws on a short code, stays -1 and
            // fails the check below. Example: "B12F3D45" plus two checksum characters gives first
            // number 12 from positions 1 to 3, table id 3, and last number 45 from after the D up
            // to the final two characters.
            try {
                firstNumber = Long.parseLong(code.substring(1, fIndex));
            } catch (Exception e) {}
            try {
                tableId = Integer.parseInt(code.substring(fIndex + 1, dIndex));
            } catch (Exception e) {}
            try {
                lastNumber = Long.parseLong(code.substring(dIndex + 1, code.length() - 2));
            } catch (Exception e) {}
            String checksum = code.substring(code.length() - 2);
            // The last two characters must equal CodeGenerator.checksum of everything before them.
            // The two numbers are only checked here and not used further.
            if (firstNumber > -1L && tableId > -1 && lastNumber > -1L
                    && checksum.equals(CodeGenerator.checksum(code.substring(0, code.length() - 2)))) {
                // The table is looked up by treating tableId as a key, which differs from the
                // index-based getComponent used in openByCode.
                Section table = DatabaseSession.getInstance().sessionHelper.findComponentByKey(new LongValue(tableId));
                if (table != null) {
                    return table.getLabel(1);
                }
            }
        }
        // Any failed step returns the empty string, never null.
        return "";
    }
    // ===== The names the menu tree (menu/MenuBuilder) and the screens call these actions by =====

    /** Menu entry of a table: its records (its list, or the table view, as "vista_tabla" says). */
    public static void open(AttachmentBaseTable table) {
        showRecordEditorFor(table);
    }

    /** Menu entry "distribution of" a table: its distribution report. */
    public static void open(Section table) {
        showDistributionReport(table);
    }

    /** A settings group (a table's default views, a module's options): its configuration window. */
    public static void open(SettingsGroup group) {
        showConfigurationFor(group);
    }

    /** Menu entry of a table whose list is read only (history, logs). */
    public static void openList(Section table) {
        showFullListing(table);
    }

    /** Profitability control of a kind of sales document. */
    public static void openReport(DocumentoComercial type, Vector filter) {
        showProfitabilityControl(type, filter);
    }

    /** Traceability control of a kind of document, through its stages. */
    public static void openReport(BaseTable table, Vector extraTables) {
        showTransactionControl(table, extraTables);
    }

    /** Menu entry of a log or usage table (time tracking, console, internal activity, usage): its listing under the given filters. */
    public static void openReport(Section table, Vector filters) {
        showListing(table, filters);
    }

    /** A saved import's button (views/ImportActions, ContextMenu.runAction): the import wizard on that import. */
    public static void openEntityPanelFor(LongValue importId) {
        openImportWizardFor(importId);
    }

    /** The empty import entry of a table (ContextMenu.runAction): the import wizard for the table. */
    public static void openEntityPanel(Section table) {
        openImportWizard(table);
    }

    /** The purchase documents' control buttons (views/DocumentDetailPanel): 1 purchase invoicing, 2 purchase delivery notes. */
    public static void openControlPanel(int mode) {
        showPurchaseControl(mode);
    }

    /** A filtered listing of documents (views/DocumentDetailPanel), flag turning on multiple selection. */
    public static void openDocuments(Section table, Vector filters, boolean flag) {
        showListingWithFlag(table, filters, flag);
    }

    /** A supplier record's control button (views/SupplierPurchasesPanel). */
    public static void showSuppliersControlFor(NumericValue supplier) {
        showSupplierControlFor(supplier);
    }

    /** A financial product's bank reconciliation (views/AccountingActions): treasury control in the given mode. */
    public static void openBankReconciliation(int mode, NumericValue product) {
        showTreasuryControlFor(mode, product);
    }

    /** The ledger statement of an account (views/AccountingActions): accounting control filtered by the account. */
    public static void openAccountStatement(ReferenceValue accounting, TextValue account) {
        showAccountingControlForCompany(accounting, account);
    }

    /** A fiscal year's opening (views/ExerciseMenu, "apertura"): accounting control in its opening mode, on that accounting. */
    public static void showBalanceControl(LongValue exercise) {
        showAccountingControlOn(7, exercise);
    }

    /** A fiscal year's regularisation and closing (views/ExerciseMenu): accounting control in its closing mode, on that accounting. */
    public static void showBalanceControlAlt(LongValue exercise) {
        showAccountingControlOn(9, exercise);
    }

    /**
     * Package-private. Loads the AccountingTable record for exercise and passes it to
     * selectAccount, then calls refresh before the frame opens; the callers supply mode 7 or 9.
     */
    static void showAccountingControlOn(int mode, LongValue exercise) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            AccountBalancePanel accounting = new AccountBalancePanel(mode);
            accounting.selectAccount(DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), exercise));
            accounting.refresh();
            MainDesktopFrame.openFrameWithHandler(accounting.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), "control.png", accounting);
        }).start();
    }

    /** The traceability of a purchase document's shown lines (views/DocumentDetailPanel), through its stages. */
    public static void showTraceabilityOf(BaseTable document, Vector lines) {
        showTransactionControl(document, lines);
    }

    /** A dashboard record's run button (views/ExecuteAction2): the dashboard itself. */
    public static void showAdvancedReports(LongValue dashboardId) {
        showDashboard(dashboardId);
    }

    /**
     * Menu names for the control windows. Each passes mode unchanged to its show method, which
     * builds the panel on a new thread.
     */
    public static void openArticleControl(int mode) {
        showArticleControl(mode);
    }

    /**
     * Rate control (Artículos, Control de tarifas), opened on its tab: 0 article rates, 1 rates for
     * customers, 2 customer prices.
     */
    public static void openRateControl(int mode) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PriceTablePanel control = new PriceTablePanel(mode);
            MainDesktopFrame.openFrameWithHandler(control.getPanel(), Messages.format("controlDe1", new String[]{Messages.get("tarifas")}), "control.png", control);
        }).start();
    }

    public static void openTaxControl(int mode) {
        showTaxControl(mode);
    }

    public static void openWarehouseControl(int mode) {
        showWarehouseControl(mode);
    }

    public static void openSalesControl(int mode) {
        showSalesControl(mode);
    }

    public static void openPurchaseControl(int mode) {
        showPurchaseControl(mode);
    }

    public static void openExpenseControl(int mode) {
        showExpenseControl(mode);
    }

    public static void openTreasuryControl(int mode) {
        showTreasuryControl(mode);
    }

    public static void openAccountingControl(int mode) {
        showAccountingControl(mode);
    }

    public static void openMarketingControl(int mode) {
        showMarketingControl(mode);
    }

    public static void openCommissionControl(int mode) {
        showCommissionControl(mode);
    }

    /**
     * Controls opened without a mode: customers and suppliers with a null period, locations with a
     * null key.
     */
    public static void openCustomerControl() {
        showCustomerControl();
    }

    public static void openSupplierControl() {
        showSupplierControl();
    }

    public static void openLocationControl() {
        showLocationControl();
    }

    public static void openPresenceControl() {
        showPresenceControl();
    }

    public static void openSerialControl() {
        showSerialControl();
    }

    public static void openFixedAssetControl() {
        showFixedAssetControl();
    }

    public static void openDepositControl() {
        showDepositControl();
    }

    public static void openRentalControl() {
        showRentalControl();
    }

    public static void openSupplierApiControl() {
        showSupplierApiControl();
    }

    public static void openCallExpenses() {
        showCallExpensesControl();
    }

    public static void invoiceCalls() {
        showCallBillingControl();
    }

    public static void openSummarizedJournal() {
        showDailyLedgerControl();
    }

    public static void openPointOfSale() {
        showTpvPanel();
    }

    /**
     * Goes through sendEmailDialog, so the composer opens with no recipient and an empty
     * attachment vector.
     */
    public static void sendEmail() {
        sendEmailDialog();
    }

    /**
     * Opens the SMS sender with a null recipient.
     */
    public static void sendSms() {
        sendSmsDialog();
    }

    public static void openTelemarketing() {
        showTelemarketing();
    }

    public static void openCallMonitor() {
        showCallMonitor();
    }

    public static void openInternalTables() {
        showInternalTables();
    }

    public static void startSetupWizard() {
        showStartupWizard();
    }

    /**
     * The import wizard with a null table, built on the calling thread.
     */
    public static void openGenericImporter() {
        openImportWizardEmpty();
    }

    /**
     * Runs ImageImporter.importImages on the calling thread, with no erase warning.
     */
    public static void openImageImporter() {
        ImageImporter.importImages();
    }

    /**
     * Reaches TableSelector.showSelector through runToolLauncher.
     */
    public static void checkCalculatedFields() {
        runToolLauncher();
    }

    /**
     * PerformanceLauncher.runIfConfirmed decides whether anything runs.
     */
    public static void evaluatePerformance() {
        PerformanceLauncher.runIfConfirmed();
    }

    /**
     * Opens the separate memory JFrame described at showMemoryMonitor.
     */
    public static void showMemory() {
        showMemoryMonitor();
    }

    public static void verifyBarcodeReader() {
        showBarcodeReaderTest();
    }

    /**
     * Calls AuditRunner.runAudit through runDiagnostics, on the calling thread.
     */
    public static void openAudit() {
        runDiagnostics();
    }

    /**
     * The application configuration with a null table.
     */
    public static void openAppConfiguration() {
        showApplicationConfiguration();
    }

    public static void openNoteBoard() {
        showNotesBoard();
    }

    /**
     * Shows the same erase warning and runs the same retry loop as importFromG4100.
     */
    public static void importFromV2() {
        importFromG4100();
    }

    public static void importFromFactuSol() {
        importFactusolDatabase();
    }

    /**
     * Erase warning, then the model combo; the install number is the chosen index plus one.
     */
    public static void importModel() {
        installModel();
    }

    /**
     * Import from another profile; the running instance is never offered.
     */
    public static void importFromInstallation() {
        importFromOtherInstance();
    }

    public static void importFromDistritoK() {
        importDistritoKDatabase();
    }

    public static void importFromOfiPlus() {
        importOfiPlusDatabase();
    }

    public static void openComparator() {
        showComparator();
    }

    /**
     * Code dialog with link resolution off.
     */
    public static void readCiei() {
        readCieiCode();
    }

    public static void viewBlueprint() {
        showPlanViewer();
    }

    public static void showContact() {
        showContacts();
    }

    /**
     * topic goes to HelpBrowser unchanged.
     */
    public static void showHelp(int topic) {
        showHelpForTopic(topic);
    }

    /** "About" shows the program's VERI*FACTU statement; flag opens it on the declaration of the system. */
    public static void showAbout(boolean flag) {
        showVerifactu(flag);
    }

    /**
     * These record-opening names all end in showRecordEditorAt (with a key) or showRecordEditorFor
     * (without one), so the privilege check and the vista_tabla rule apply to each.
     */
    public static void showRecordEditor(AttachmentBaseTable table) {
        showRecordEditorFor(table);
    }

    public static void showRecordEditor(AttachmentBaseTable table, LongValue recordId) {
        showRecordEditorAt(table, recordId);
    }

    public static void showRecord(AttachmentBaseTable table, LongValue recordId) {
        showRecordEditorAt(table, recordId);
    }

    public static void openRecord(AttachmentBaseTable table, LongValue recordId) {
        showRecordEditorAt(table, recordId);
    }

    public static void openDocument(AttachmentBaseTable table, LongValue recordId) {
        showRecordEditorAt(table, recordId);
    }

    public static void showAttachmentEditor(AttachmentBaseTable table) {
        showRecordEditorFor(table);
    }

    /**
     * Always opens the payment form, even for a DocumentoComercial; showPaymentPanel is the entry
     * that tells sales documents apart.
     */
    public static void openPayment(AttachmentBaseTable table, LongValue recordId) {
        showPaymentForm(table, recordId);
    }

    /**
     * These three names turn on multiple selection when flag is true.
     */
    public static void openFiltered(Section table, Vector filters, boolean flag) {
        showListingWithFlag(table, filters, flag);
    }

    public static void openList(Section table, Vector filters, boolean flag) {
        showListingWithFlag(table, filters, flag);
    }

    public static void showList(Section table, Vector filters, boolean flag) {
        showListingWithFlag(table, filters, flag);
    }

    /**
     * Listings with no owner and single selection.
     */
    public static void showList(Section table, Vector filters) {
        showListing(table, filters);
    }

    public static void openRecords(Section table, Vector filters) {
        showListing(table, filters);
    }

    public static void showRelatedListing(Section table, Vector filters) {
        showListing(table, filters);
    }

    /**
     * Listing with an owner; personId is applied only when it is above 0.
     */
    public static void showReport(Section table, Vector filters, LongValue personId) {
        showListingForPerson(table, filters, personId);
    }

    public static void showDataComparerFor(Section table, Vector records) {
        showComparatorFor(table, records);
    }

    public static void showArticleControlWith(int mode, LongValue articleId) {
        showArticleControlFor(mode, articleId);
    }

    public static void showWarehouseControlWith(int mode, Vector filter) {
        showWarehouseControlFor(mode, filter);
    }

    /**
     * The articles vector becomes the warehouse control's filter.
     */
    public static void showStockForecast(int mode, Vector articles) {
        showWarehouseControlFor(mode, articles);
    }

    public static void showLocationsControlFor(LongValue locationId) {
        showLocationControlFor(locationId);
    }

    /**
     * Without assets, the keys are fetched and checked for emptiness; with assets, the given keys
     * are used as they are.
     */
    public static void showAssetsControl() {
        showFixedAssetControl();
    }

    public static void showAssetsControlWith(Vector assets) {
        showFixedAssetControlFor(assets);
    }

    /**
     * Opens under the amortizaciones title, while showAssetsControlWith opens the same panel under
     * controlDe1.
     */
    public static void showDepreciationReport(Vector assets) {
        showAmortizations(assets);
    }

    public static void showKitCostReport(Vector kits) {
        showKitCosts(kits);
    }

    public static void showPriceChanges(Vector articles) {
        showPriceChange(articles);
    }

    public static void showInvoiceAssign(LongValue recordId) {
        showInvoiceAssignment(recordId);
    }

    /**
     * The purchase-side invoice allocation, through PaymentAllocationController.
     */
    public static void showInvoiceAssignOther(LongValue recordId) {
        showPurchaseInvoiceAssignment(recordId);
    }

    public static void openLoan(LongValue staffId) {
        showLoanReport(staffId);
    }

    public static void showConfigurationWithText(String section) {
        showConfigurationAt(section);
    }

    public static void showCalculatedFieldsEditor(LongValue fieldId) {
        showCalculatedFields(fieldId);
    }

    public static void showCellColorEditor(LongValue colorId) {
        showTableColorEditor(colorId);
    }

    public static void showCustomTablesEditor(LongValue tableId) {
        showCustomTables(tableId);
    }

    public static void showTpvScreenEditor(LongValue screenId) {
        showPosScreenEditor(screenId);
    }

    public static void showFlatLayoutEditor(LongValue planId) {
        showPlanEditor(planId);
    }

    public static void showPlainViewFor(LongValue recordId) {
        showPlanViewerFor(recordId);
    }

    public static void placeSkypeCall(String contact) {
        callSkype(contact);
    }

    /**
     * Returns the table label or an empty string, following the rules of resolveCode.
     */
    public static String parseReferenceCode(String code) {
        return resolveCode(code);
    }

    public static void openCieiEntity(String code, boolean resolveLinks) {
        openByCode(code, resolveLinks);
    }

    public static void closeDialog(WatermarkedPanel panel) {
        closePanel(panel);
    }

    public static void showNotesPanel() {
        showNotesBoard();
    }

    public static void showEventsPanel() {
        showEvents();
    }

    /**
     * Also stores a new desktop snapshot on each call, even when the window is already open.
     */
    public static void showContactStatus() {
        showContacts();
    }

    public static void showChatPanel() {
        showChat();
    }

    /** Marks this session's access record as finished. */
    public static void endSession() {
        closeSessionRecord();
    }

    /** Closing the desktop: the exit tasks, the company synchronisation and the exit. */
    public static void logoutAndExit() {
        requestExit();
    }
    /** Closes the window that holds panel (the "accept" and "cancel" buttons of a panel shown in a window). */
    public static void showFrameOf(ComponentPanel panel) {
        closeWindow(panel.getComponent2());
    }

    /** Closes the window that holds container. */
    public static void showFrameOf(Container container) {
        closeWindow(container);
    }

    /**
     * Run after login when the presence register module is on: a user with no workday open is
     * asked to start one, and one whose workday has been open for more than 12 hours is asked to
     * close it.
     */
    public static void runPostLoginCheck() {
        LongValue agent = Aplicacion.connectionState.getKey();
        // The workday state is read once. A null result and a null payment field both count as no
        // open workday.
        SaleContext open = WorkdayDialogs.loadWorkdayState(DatabaseSession.getInstance(), agent);
        if (open == null || open.payment == null)
            WorkdayDialogs.startWorkday(agent);
        else
            WorkdayDialogs.editOngoingWorkday(agent, true);
    }
    /**
     * Overload of showRecordEditorFor that takes a key; the one-argument form opens no record.
     */
    public static void showRecordEditorFor(AttachmentBaseTable table, LongValue recordId) {
        showRecordEditorAt(table, recordId);
    }

    /** The settings button of the desktop's side menu: the application configuration. */
    public static void openEmptyRecordPanel() {
        showApplicationConfiguration();
    }

    /** The article query's "control" button with no article chosen: the article control in that mode. */
    public static void showControlForArticleId(int mode) {
        showArticleControl(mode);
    }

    /**
     * Opens the saved distribution reportKey with extraConditions added to its own filter (a
     * distribution's cell opened in another saved distribution). A null forceRefresh keeps the
     * saved record's refresh choice.
     */
    public static void showSavedListing(LongValue reportKey, Boolean forceRefresh, Vector extraConditions) {
        MainDesktopFrame.getInstance().showCentered(new ImagePanel(IconLoader.load("isbue-logo.png")));
        new Thread(() -> {
            PivotReport sectionReport = new PivotReport(DatabaseSession.getInstance(), reportKey, forceRefresh, extraConditions);
            // Titled with the distribuciones message rather than the report's own title.
            MainDesktopFrame.openFrameWithHandler(sectionReport.getPanel(), Messages.get("distribuciones"), "informes.png", sectionReport);
        }).start();
    }

    /** showEntityDetail under the name the call listings open a call by. */
    public static void showCallDetail(Section table, LongValue recordId) {
        showEntityDetail(table, recordId);
    }

    /** The record window's print button: the given records (the one shown) in the table's default print layout. */
    public static void print(AttachmentBaseTable table, Vector records) {
        // Runs on a new thread, without the logo. The print layout is the one whose key ValueCache
        // holds for the table's grid entry, and ReportBuilder prints the records with it.
        new Thread(() -> ReportBuilder.printRecords(table, new PrintLayout(DatabaseSession.getInstance(),
                (LongValue) ValueCache.getValueOf(ValueCache.getGridFor(table))), records)).start();
    }

    /** A help button's "close": after its help is shown, the window holding the button closes. */
    public static void showNewEntityWindow(Container button) {
        closeWindow(button);
    }
}
