/*
 * Builds the application's whole menu tree out of MenuItem nodes and keeps it in two static
 * caches: mainMenuPlus stores the tree exactly as built, while mainMenu also removes entries whose
 * cached view value is false. buildMenuTree works in two phases. First it constructs the entries
 * with code, title, icon, click action and table object. Then it attaches them to their groups
 * according to RolePermissions flags, ValueCache configuration values and getPageSize thresholds.
 * The conditions are read once per build, so a cached tree reflects the state at its first request
 * until a clear method drops it. collectVisibleItems flattens a tree into its actionable, enabled
 * entries.
 */
package com.taltetec.G4100.menu;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.resize.ResizeDialog;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.accountdigits.TempFileCleaner;
import com.taltetec.G4100.a.accountdigits.AccountDigitsChanger;
import com.taltetec.G4100.a.accountdigits.DataBackup;
import com.taltetec.G4100.a.accountdigits.StorageCleaner;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.MysqlDatabase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.sync.FacturaeExporter;
import com.taltetec.G4100.dashboard.UsageControl;
import com.taltetec.G4100.sales.ArticleQueryDialog;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.ApiTable;
import com.taltetec.G4100.tables.AccessLogTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.ActivitiesTable;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.tables.Advertisement;
import com.taltetec.G4100.tables.FileCabinet;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.HelpTopics;
import com.taltetec.G4100.tables.Banks;
import com.taltetec.G4100.tables.CnaeTable;
import com.taltetec.G4100.tables.CajaTable;
import com.taltetec.G4100.tables.NovedadTable;
import com.taltetec.G4100.tables.CampanaTable;
import com.taltetec.G4100.tables.BalanceDefinitionTable;
import com.taltetec.G4100.tables.DepartmentTable;
import com.taltetec.G4100.tables.DiarioTable;
import com.taltetec.G4100.tables.SavedDistributionTable;
import com.taltetec.G4100.tables.DocumentationTable;
import com.taltetec.G4100.tables.DocumentEntity;
import com.taltetec.G4100.tables.DossierEntity;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.BankEntityEntity;
import com.taltetec.G4100.tables.DeliveryNoteShipmentEntity;
import com.taltetec.G4100.tables.SpaceEntity;
import com.taltetec.G4100.tables.QualificationEntity;
import com.taltetec.G4100.tables.ArticleTagEntity;
import com.taltetec.G4100.tables.IncidentTagTable;
import com.taltetec.G4100.tables.KeyTable;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.ShippingMethods;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.KitFeatures;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.LaborExpense;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.tables.CalculatedFieldsTable;
import com.taltetec.G4100.tables.DocumentCategoriesTable;
import com.taltetec.G4100.tables.ExpensesTable;
import com.taltetec.G4100.tables.IncidentCategoriesTable;
import com.taltetec.G4100.tables.CostCentersTable;
import com.taltetec.G4100.tables.CertificatesTable;
import com.taltetec.G4100.tables.CashClosing;
import com.taltetec.G4100.tables.ClassTable;
import com.taltetec.G4100.tables.ArticleClassificationTable;
import com.taltetec.G4100.tables.IncidentClassificationTable;
import com.taltetec.G4100.tables.AccountKeyTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.ReadCodeTable;
import com.taltetec.G4100.tables.NipCodeTable;
import com.taltetec.G4100.tables.TableColorTable;
import com.taltetec.G4100.tables.CommunityTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.ExpenseConceptTable;
import com.taltetec.G4100.tables.FinishSetTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.ArticleAccountingTable;
import com.taltetec.G4100.tables.IncidentCreationTable;
import com.taltetec.G4100.tables.DashboardTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AutoEntryDefinitions;
import com.taltetec.G4100.tables.MunicipalityTable;
import com.taltetec.G4100.tables.NewsTable;
import com.taltetec.G4100.tables.InternalTablesObservations;
import com.taltetec.G4100.tables.Origins;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.tables.PlotDocument;
import com.taltetec.G4100.tables.WorkPart;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.Blueprint;
import com.taltetec.G4100.tables.Presentation;
import com.taltetec.G4100.tables.Procedure;
import com.taltetec.G4100.tables.CompetitorProduct;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.PartnerGroupTable;
import com.taltetec.G4100.tables.ArticleGroupTable;
import com.taltetec.G4100.tables.ScheduleTable;
import com.taltetec.G4100.tables.SavedImportTable;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.Intereses;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.Kit;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.Place;
import com.taltetec.G4100.tables.Brand;
import com.taltetec.G4100.tables.CduSubject;
import com.taltetec.G4100.tables.IbicSubject;
import com.taltetec.G4100.tables.PaymentMethods;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.tables.Methods;
import com.taltetec.G4100.tables.CampaignMethods;
import com.taltetec.G4100.tables.CaptationMethods;
import com.taltetec.G4100.tables.Model347;
import com.taltetec.G4100.tables.EmailModels;
import com.taltetec.G4100.tables.Mobilities;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.TermsTexts;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.tables.ItemTypes;
import com.taltetec.G4100.tables.CampaignTypes;
import com.taltetec.G4100.tables.ClassTypes;
import com.taltetec.G4100.tables.FuelTypes;
import com.taltetec.G4100.tables.ContractTypes;
import com.taltetec.G4100.tables.DocumentTypes;
import com.taltetec.G4100.tables.InvoiceTypes;
import com.taltetec.G4100.tables.FamilyTypes;
import com.taltetec.G4100.tables.IncidentTypes;
import com.taltetec.G4100.tables.AssetTypes;
import com.taltetec.G4100.tables.InterventionTypes;
import com.taltetec.G4100.tables.KitTypes;
import com.taltetec.G4100.tables.PlaceTypes;
import com.taltetec.G4100.tables.MarketTypes;
import com.taltetec.G4100.tables.PresenceExitTypes;
import com.taltetec.G4100.tables.ProjectTypes;
import com.taltetec.G4100.tables.ResourceTypes;
import com.taltetec.G4100.tables.RelationTypes;
import com.taltetec.G4100.tables.VehicleTypes;
import com.taltetec.G4100.tables.Jobs;
import com.taltetec.G4100.tables.TransportistaTable;
import com.taltetec.G4100.tables.TrasvaseTable;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.ProvinciaTable;
import com.taltetec.G4100.tables.ProjectTable;
import com.taltetec.G4100.tables.PublicationTable;
import com.taltetec.G4100.tables.ParcelEnclosureTable;
import com.taltetec.G4100.tables.TankCountTable;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.ResourceTable;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.tables.EventLogTable;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.tables.CollectionRemittance;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.FinalResults;
import com.taltetec.G4100.tables.ImplementationResults;
import com.taltetec.G4100.tables.IncidentResults;
import com.taltetec.G4100.tables.RolesModule;
import com.taltetec.G4100.tables.Routes;
import com.taltetec.G4100.tables.Sectors;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.ArticleSeries;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.FtpServers;
import com.taltetec.G4100.tables.HelpSynonyms;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.TaskTableDefinition;
import com.taltetec.G4100.tables.TratamientoEmail;
import com.taltetec.G4100.tables.TratamientosLlamadas;
import com.taltetec.G4100.tables.ValoracionesEconomicas;
import com.taltetec.G4100.tables.NeedsValuation;
import com.taltetec.G4100.tables.RelationValuation;
import com.taltetec.G4100.tables.SalesValuation;
import com.taltetec.G4100.tables.Vehicle;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.Zone;
import com.taltetec.G4100.tables.ConsoleTable;
import com.taltetec.G4100.tables.BackupTable;
import com.taltetec.G4100.tables.HelpHistory;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.tables.CallMonitorTable;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.ContractLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.UsoIsbue;
import com.taltetec.G4100.tables.ReferenciasComerciales;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.tables.TimeTracking;
import com.taltetec.G4100.tables.IsbueActivity;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.dialog.Dialogs;

import java.util.Vector;

/**
 * Arma todo el árbol de menú de la aplicación. Las condiciones de
 * visibilidad (permisos, opciones de configuración, nivel de acceso a cada
 * tabla) se evalúan al construir el árbol.
 */
public class MenuBuilder {
    /**
     * Unpruned tree returned by mainMenuPlus. It stays null until the first call, and
     * clearAllMenuCaches sets it back to null. clearMenuCache leaves it in place, so after a
     * permission change the "+" variant keeps showing the old structure until clearAllMenuCaches
     * runs.
     */
    static MenuItem plusMenuCache = null;
    /**
     * Pruned tree returned by mainMenu. Both clear methods reset it to null, and the next mainMenu
     * call then runs a full buildMenuTree again.
     */
    static MenuItem menuCache = null;

    /**
     * Lazily builds and caches the tree with every entry whose attach conditions held at build
     * time, skipping pruneHiddenItems. RolePermissions, configuration values and table page sizes
     * are evaluated during that single build. Later changes stay invisible here until
     * clearAllMenuCaches drops this cache.
     */
    public static MenuItem mainMenuPlus() {
        if (plusMenuCache == null) {
            plusMenuCache = buildMenuTree();
            // The root is created with the plain menu title, so this overwrites it with a "+"
            // suffix to tell this variant apart from the pruned one returned by mainMenu.
            plusMenuCache.title = Messages.get("menu") + "+";
        }
        return plusMenuCache;
    }

    /**
     * Lazily builds a separate tree and prunes it in place, so the two cached trees never share
     * nodes with each other. The "+" tree built by mainMenuPlus is an independent buildMenuTree
     * result, and pruning here does not touch it.
     */
    public static MenuItem mainMenu() {
        if (menuCache == null) {
            menuCache = buildMenuTree();
            // Pruning must run before the tree is cached and returned, because later callers get
            // this same object without any further filtering. It works on the fresh tree in place
            // and removes whole subtrees.
            pruneHiddenItems(menuCache);
            // Resets the root title after pruning. Pruning never removes the root itself, because
            // pruneHiddenItems only inspects children.
            menuCache.title = Messages.get("menu");
        }
        return menuCache;
    }

    /**
     * Drops only the pruned tree. The next mainMenu call rebuilds it from scratch, which re-reads
     * every RolePermissions flag, configuration value and table page size. The plusMenuCache tree
     * is left as it was.
     */
    public static void clearMenuCache() {
        menuCache = null;
    }

    /**
     * Drops both cached trees, so the next call to either accessor triggers a new buildMenuTree
     * with current permissions and configuration.
     */
    public static void clearAllMenuCaches() {
        plusMenuCache = null;
        menuCache = null;
    }

    /**
     * Returns a flat list of the entries that have a positive code, a non-null action, and a true
     * Boolean cached under ValueCache.getPrinterFor for that entry. The walk is depth-first, with
     * a parent checked before its children. Example: a group with code 10 and no action is
     * skipped, while its child 1001 with an action is added if its cached value is true. The
     * children of 10 are visited either way.
     */
    public static Vector collectVisibleItems(MenuItem item) {
        Vector result = new Vector<Vector>();
        // With a null argument the method builds a brand-new tree through buildMenuTree instead of
        // using either cache. Such a call therefore pays for a full build and sees every attached
        // entry, not the pruned set.
        if (item == null) {
            MenuItem menu =(item !=null)? item :  buildMenuTree();
            item = menu;
        }
        // Group headers are built with a null action and the root has code 0, so these nodes never
        // enter the result. Their children are still walked by the loop below.
        if (item.code >0 && item.action != null){
            // The cached value is cast and unboxed as a Boolean. A null value here would throw
            // NullPointerException, and a value of another type would throw ClassCastException.
            if((Boolean)ValueCache.getValueOf(ValueCache.getPrinterFor(item)).getValue()) result.add(item);
        }
        // Recursion visits every child regardless of whether the current node was added. An
        // enabled entry under a skipped group header still shows up in the flat result. Nested
        // results are appended in tree order.
        for (MenuItem child : (Vector<MenuItem>) item.children) {
            result.addAll(collectVisibleItems(child));
        }
        return result;
    }

    /** Quita recursivamente los elementos con código cuyo permiso de vista no está concedido */
    private static void pruneHiddenItems(MenuItem item) {
        // Walks the children from the last index down, so removing element i does not shift the
        // indices of children not yet visited. A forward loop with removeElementAt would skip the
        // element that moves into the freed slot.
        for (int i = item.children.size() - 1; i >= 0; i--) {
            // Only children with a positive code are checked against their view value. A child
            // with code zero or below is kept and is not descended into, so its own children are
            // never pruned.
            if(( (MenuItem) item.children.elementAt(i)).code>0) {
                // Looks up the cached Boolean keyed by ValueCache.getViewFor for this child. As in
                // collectVisibleItems, a missing or non-Boolean value would throw on the cast or
                // on unboxing.
                if (!(Boolean) ValueCache.getValueOf(ValueCache.getViewFor((MenuItem) item.children.elementAt(i))).getValue()) {
                    // Removing the element drops the whole subtree under it, so hidden groups take
                    // their children with them and nothing below them is evaluated.
                    item.children.removeElementAt(i);
                } else {
                    // Recursion happens only into children that stayed, so each surviving group is
                    // filtered by the same rule at every depth.
                    pruneHiddenItems((MenuItem) item.children.elementAt(i));
                }
            }
        }
    }

    /**
     * Runs in two phases. The long first block constructs the entries with their click lambdas,
     * which are not run while building. The second block attaches entries with addChild under
     * permission, configuration and page-size tests. An entry that is constructed but never
     * attached does not appear in the returned tree. Each call creates a new set of objects and
     * re-reads every condition, which is why the accessors cache the result.
     */
    private static MenuItem buildMenuTree() {
        // --- Opciones de configuración ---
        boolean usesLots = (Boolean) ValueCache.getByName("usar_lotes").getValue();
        // Turns the finishes setting into 1 when its Long value is above 1, and into 0 otherwise.
        // For example, a value of 1 gives 0 and hides conjuntosAcabados, while 2 or 3 gives 1. The
        // value must be a Long, or the cast throws.
        int finishesFlag = ((Long) ValueCache.getByName("uso_de_acabados").getValue()).longValue() > 1 ? 1 : 0;

        // root: nivel 0
        MenuItem root = new MenuItem(0, Messages.get("menu"), null, null, null, null, null);

        // ===== Personas =====
        MenuItem personas = new MenuItem(10, Messages.get("personas"), root, "persona.png", null, null, null);
        // The lambda calls PersonaTable.getInstance() each time the entry is clicked. The last
        // argument is evaluated once, now, and stored with the entry. The two calls happen at
        // different moments.
        MenuItem clientes = new MenuItem(1001, Messages.get("personas"), personas, "persona.png",
                Messages.get("clientes"), e -> MenuActions.open(PersonaTable.getInstance()), PersonaTable.getInstance());
        MenuItem agentes = new MenuItem(1002, Messages.get("agentes"), personas, "agentes.png",
                Messages.get("vendedor") + Messages.get("usuarios"), e -> MenuActions.open(AgentTable.getInstance()), AgentTable.getInstance());
        MenuItem proveedores = new MenuItem(1003, Messages.get("proveedores"), personas, "proveedores.png",
                null, e -> MenuActions.open(ProveedorTable.getInstance()), ProveedorTable.getInstance());
        MenuItem acreedores = new MenuItem(1004, Messages.get("acreedores"), personas, null, null,
                e -> MenuActions.open(CreditorsTable.getInstance()), CreditorsTable.getInstance());
        MenuItem transportistas = new MenuItem(1005, Messages.get("transportistas"), personas, null, null,
                e -> MenuActions.open(TransportistaTable.getInstance()), TransportistaTable.getInstance());
        MenuItem grupos = new MenuItem(1006, Messages.get("grupos"), personas, "asociados.png", null,
                e -> MenuActions.open(PartnerGroupTable.getInstance()), PartnerGroupTable.getInstance());
        MenuItem rutas = new MenuItem(1007, Messages.get("rutas"), personas, "rutas.png", null,
                e -> MenuActions.open(Routes.getInstance()), Routes.getInstance());
        // The Section cast changes the static type handed to MenuActions.open, which is what Java
        // overload resolution uses. So this entry opens the same table instance as clientes
        // through the Section-typed path. No handler object is stored for it.
        MenuItem distribucionPersonas = new MenuItem(1008,
                Messages.format("distribucionDe1", new String[]{Messages.get("personas")}), personas,
                "informes.png", null, e -> MenuActions.open((Section)PersonaTable.getInstance()), null);
        // The control entries call dedicated MenuActions methods and store no handler. In the
        // attachment phase they depend on RolePermissions flags rather than on a table's page
        // size, except for controlPresencia.
        MenuItem controlClientes = new MenuItem(1009,
                Messages.format("controlDe1", new String[]{Messages.get("cliente")}), personas,
                "control.png", null, e -> MenuActions.openCustomerControl(), null);
        MenuItem controlProveedores = new MenuItem(1010,
                Messages.format("controlDe1", new String[]{Messages.get("proveedor")}), personas,
                "control.png", null, e -> MenuActions.openSupplierControl(), null);
        MenuItem controlLocalizaciones = new MenuItem(1011,
                Messages.format("controlDe1", new String[]{Messages.get("localizaciones")}), personas,
                "control.png", null, e -> MenuActions.openLocationControl(), null);
        // controlPresencia is later attached both under personas and under the
        // registroPresenciaRoot group. The same MenuItem object is passed to both addChild calls.
        MenuItem controlPresencia = new MenuItem(1012,
                Messages.format("controlDe1", new String[]{Messages.get("presencia")}), personas,
                "control.png", null, e -> MenuActions.openPresenceControl(), null);

        // ===== Artículos =====
        MenuItem articulos = new MenuItem(11, Messages.get("articulos"), root, "articulos.png", null, null, null);
        MenuItem productos = new MenuItem(1101, Messages.get("articulos"), articulos, "articulos.png",
                Messages.get("productos"), e -> MenuActions.open(Articles.getInstance()), Articles.getInstance());
        MenuItem familias = new MenuItem(1102, Messages.get("familias"), articulos, "familias.png",
                Messages.get("categorias"), e -> MenuActions.open(FamilyTable.getInstance()), FamilyTable.getInstance());
        MenuItem gruposArticulos = new MenuItem(1103, Messages.get("gruposDeArticulos"), articulos,
                "grupoArticulos.png", null, e -> MenuActions.open(ArticleGroupTable.getInstance()),  ArticleGroupTable.getInstance());
        MenuItem conjuntosAcabados = new MenuItem(1104, Messages.get("conjuntosDeAcabados"), articulos,
                "acabados.png", Messages.get("talla"), e -> MenuActions.open(FinishSetTable.getInstance()), FinishSetTable.getInstance());
        MenuItem lotes = new MenuItem(1105, Messages.get("lotes"), articulos, "lotes.png", null,
                e -> MenuActions.open(Lot.getInstance()), Lot.getInstance());
        MenuItem kits = new MenuItem(1106, Messages.get("kits"), articulos, null, null,
                e -> MenuActions.open(Kit.getInstance()), Kit.getInstance());
        MenuItem distribucionArticulos = new MenuItem(1107,
                Messages.format("distribucionDe1", new String[]{Messages.get("articulos")}), articulos,
                "informes.png", null, e -> MenuActions.open((Section)Articles.getInstance()), null);
        // Group header with no action. It is attached under articulos and again under informes, so
        // both places receive this same object and share whatever children the permission block
        // adds to it.
        MenuItem controlArticulos = new MenuItem(1109,
                Messages.format("controlDe1", new String[]{Messages.get("articulos")}), articulos,
                "control.png", null, null, null);
        // The integer passed to openArticleControl selects the view. For the entries under this
        // group it equals the code's last two digits minus one: 110904 gives 3 and 110906 gives 5.
        // The children are not created in code order.
        MenuItem movimientosArticulo = new MenuItem(110904, Messages.get("movimientosDeArticulo"),
                controlArticulos, "control.png", null, e -> MenuActions.openArticleControl(3), null);
        MenuItem calculoPrecios = new MenuItem(110905, Messages.get("calculoDePrecios"), controlArticulos,
                "control.png", null, e -> MenuActions.openArticleControl(4), null);
        MenuItem desgloseAlmacen = new MenuItem(110901,
                Messages.format("desglosePor1", new String[]{Messages.get("almacen")}), controlArticulos,
                "control.png", null, e -> MenuActions.openArticleControl(0), null);
        MenuItem desgloseAcabado = new MenuItem(110902,
                Messages.format("desglosePor1", new String[]{Messages.get("acabado")}), controlArticulos,
                "control.png", null, e -> MenuActions.openArticleControl(1), null);
        MenuItem desgloseLote = new MenuItem(110903,
                Messages.format("desglosePor1", new String[]{Messages.get("lote")}), controlArticulos,
                "control.png", null, e -> MenuActions.openArticleControl(2), null);
        MenuItem cambiosPrecios = new MenuItem(110906, Messages.get("cambiosDePrecios"), controlArticulos,
                "cambio-precio.png", null, e -> MenuActions.openArticleControl(5), null);
        MenuItem costeComposiciones = new MenuItem(110907, Messages.get("costeDeComposiciones"),
                controlArticulos, "control.png", null, e -> MenuActions.openArticleControl(6), null);
        // Unlike its siblings, the serial-number entry calls openSerialControl. It is attached by
        // the usar_numeros_seriales setting rather than by one of the three article permission
        // flags.
        MenuItem controlSeriales = new MenuItem(110908,
                Messages.format("controlDe1", new String[]{Messages.get("seriales")}), controlArticulos,
                "control.png", null, e -> MenuActions.openSerialControl(), null);
        // Opens the article query dialog directly instead of going through MenuActions, and stores
        // no handler. It is attached when the Articles page size exceeds 2.
        MenuItem consultaArticulos = new MenuItem(1110,
                Messages.format("consultaDe1", new String[]{Messages.get("articulos")}), articulos,
                "consulta.png", null, e -> ArticleQueryDialog.open(), null);
        // Tariff control group. All three of its children are attached together when
        // RolePermissions.rateControl holds. The group object is also reused under informes.
        MenuItem controlTarifas = new MenuItem(1111,
                Messages.format("controlDe1", new String[]{Messages.get("tarifas")}), articulos,
                "control.png", null, null, null);
        // openRateControl takes the code's last two digits minus one: 111101 gives 0, 111102 gives
        // 1 and 111103 gives 2.
        MenuItem tarifasArticulos = new MenuItem(111101, Messages.get("tarifasDeArticulos"), controlTarifas,
                "control.png", null, e -> MenuActions.openRateControl(0), null);
        MenuItem tarifasClientes = new MenuItem(111102, Messages.get("tarifasParaClientes"), controlTarifas,
                "control.png", null, e -> MenuActions.openRateControl(1), null);
        MenuItem preciosClientes = new MenuItem(111103, Messages.get("preciosDeClientes"), controlTarifas,
                "control.png", null, e -> MenuActions.openRateControl(2), null);

        // ===== Ventas =====
        MenuItem ventas = new MenuItem(12, Messages.get("ventas"), root, "ventas.png", null, null, null);
        // getCurrent() is called twice: once now for the stored handler, and again on each click
        // inside the lambda. If the current document object changes after the build, the click
        // opens the new one while the stored handler still refers to the old one.
        MenuItem presupuestos = new MenuItem(1201, Messages.get("presupuestos"), ventas, "presupuestos.png", null,
                e -> MenuActions.open(BudgetDocument.getCurrent()), BudgetDocument.getCurrent());
        MenuItem pedidos = new MenuItem(1202, Messages.get("pedidos"), ventas, "pedidos.png", null,
                e -> MenuActions.open(OrderDocument.getCurrent()), OrderDocument.getCurrent());
        MenuItem albaranes = new MenuItem(1203, Messages.get("albaranes"), ventas, "albaran.png", null,
                e -> MenuActions.open(AlbaranView.getCurrent()), AlbaranView.getCurrent());
        MenuItem facturas = new MenuItem(1204, Messages.get("facturas"), ventas, "factura.png", null,
                e -> MenuActions.open(InvoiceListView.getCurrent()), InvoiceListView.getCurrent());
        MenuItem contratos = new MenuItem(1205, Messages.get("contratos"), ventas, "contrato.png", null,
                e -> MenuActions.open(ContractDocument.getCurrent()), ContractDocument.getCurrent());
        // The point-of-sale entry is gated only by RolePermissions.pointOfSale, with no table
        // page-size test, and stores no handler.
        MenuItem tpv = new MenuItem(1206, Messages.get("TPV"), ventas, "tpv.png", null,
                e -> MenuActions.openPointOfSale(), null);
        MenuItem tarifas = new MenuItem(1207, Messages.get("tarifas"), ventas, "tarifas.png", null,
                e -> MenuActions.open(Rates.getInstance()), Rates.getInstance());
        MenuItem tiendasVirtuales = new MenuItem(1208, Messages.get("tiendasVirtuales"), ventas,
                "tiendas-virtuales.png", Messages.get("web"), e -> MenuActions.open(VirtualStore.getInstance()), VirtualStore.getInstance());
        // Sales control group. Its attach condition in the second phase is the OR of the five
        // conditions used for its children, so the group is attached exactly when at least one
        // child will be.
        MenuItem controlVentas = new MenuItem(1209,
                Messages.format("controlDe1", new String[]{Messages.get("ventas")}), ventas,
                "control.png", null, null, null);
        // The index passed to openSalesControl does not follow the code order. 120901 passes 1,
        // 120902 passes 2, 120903 passes 0 and 120904 passes 3. Renumbering codes here does not
        // change which view opens.
        MenuItem facturacionAlbaranes = new MenuItem(120901,
                Messages.format("facturacionDe1", new String[]{Messages.get("albaranes")}), controlVentas,
                "control.png", null, e -> MenuActions.openSalesControl(1), null);
        MenuItem gestionPedidos = new MenuItem(120902,
                Messages.format("gestionDe1", new String[]{Messages.get("pedidos")}), controlVentas,
                "control.png", null, e -> MenuActions.openSalesControl(2), null);
        MenuItem facturacionContratos = new MenuItem(120903,
                Messages.format("facturacionDe1", new String[]{Messages.get("contratos")}), controlVentas,
                "control.png", null, e -> MenuActions.openSalesControl(0), null);
        MenuItem cobroFacturas = new MenuItem(120904, Messages.get("cobroDeFacturas"), controlVentas,
                "control.png", Messages.get("cobros"), e -> MenuActions.openSalesControl(3), null);
        // Call invoicing uses invoiceCalls instead of openSalesControl. Its attach test needs the
        // Call page size above 2 and the invoice page size of at least 4, with no permission flag.
        MenuItem facturacionLlamadas = new MenuItem(120905,
                Messages.format("facturacionDe1", new String[]{Messages.get("llamadas")}), controlVentas,
                "control.png", null, e -> MenuActions.invoiceCalls(), null);
        MenuItem enviosAlbaranes = new MenuItem(1210,
                Messages.get("enviosDeAlbaranes"), ventas, null, null,
                e -> MenuActions.open(DeliveryNoteShipmentEntity.getInstance()), DeliveryNoteShipmentEntity.getInstance());
        // Profitability group. All four of its children are added together when
        // RolePermissions.profitability holds, and that same flag also adds rentabilidadArticulos
        // under the warehouse control group.
        MenuItem controlRentabilidad = new MenuItem(1211,
                Messages.format("controlDe1", new String[]{Messages.get("rentabilidad")}), ventas,
                "control.png", null, null, null);
        // The cast to DocumentoComercial and the null Vector select the openReport overload for
        // commercial documents. The traceability entries further down pass the same tables cast to
        // BaseTable with an empty Vector, so they use a different overload.
        MenuItem rentabilidadPresupuestos = new MenuItem(121101,
                Messages.format("rentabilidadDe1", new String[]{Messages.get("presupuestos")}),
                controlRentabilidad, "rentabilidad.png", null,
                e -> MenuActions.openReport((DocumentoComercial)BudgetDocument.getCurrent(), (Vector)null), null);
        MenuItem rentabilidadPedidos = new MenuItem(121102,
                Messages.format("rentabilidadDe1", new String[]{Messages.get("pedidos")}),
                controlRentabilidad, "rentabilidad.png", null,
                e -> MenuActions.openReport((DocumentoComercial)OrderDocument.getCurrent(), (Vector)null), null);
        MenuItem rentabilidadAlbaranes = new MenuItem(121103,
                Messages.format("rentabilidadDe1", new String[]{Messages.get("albaranes")}),
                controlRentabilidad, "rentabilidad.png", null,
                e -> MenuActions.openReport((DocumentoComercial)AlbaranView.getCurrent(), (Vector)null), null);
        MenuItem rentabilidadFacturas = new MenuItem(121104,
                Messages.format("rentabilidadDe1", new String[]{Messages.get("facturas")}),
                controlRentabilidad, "rentabilidad.png", null,
                e -> MenuActions.openReport((DocumentoComercial)InvoiceListView.getCurrent(), (Vector)null), null);
        MenuItem trazabilidadVentas = new MenuItem(1212,
                Messages.format("trazabilidad1", new String[]{Messages.get("ventas")}), ventas,
                "control.png", null, null, null);
        // A new empty Vector is created on each click, so no state carries over between two
        // openings of the traceability report.
        MenuItem trazPresupuestos = new MenuItem(121201,
                Messages.format("trazabilidad1", new String[]{Messages.get("presupuestos")}),
                trazabilidadVentas, "control.png", null,
                e -> MenuActions.openReport((BaseTable)BudgetDocument.getCurrent(),new Vector()), null);
        MenuItem trazPedidos = new MenuItem(121202,
                Messages.format("trazabilidad1", new String[]{Messages.get("pedidos")}),
                trazabilidadVentas, "control.png", null,
                e -> MenuActions.openReport((BaseTable)OrderDocument.getCurrent(),new Vector()), null);
        MenuItem trazAlbaranes = new MenuItem(121203,
                Messages.format("trazabilidad1", new String[]{Messages.get("albaranes")}),
                trazabilidadVentas, "control.png", null,
                e -> MenuActions.openReport((BaseTable)AlbaranView.getCurrent(),new Vector()), null);
        MenuItem trazFacturas = new MenuItem(121204,
                Messages.format("trazabilidad1", new String[]{Messages.get("facturas")}),
                trazabilidadVentas, "control.png", null,
                e -> MenuActions.openReport((BaseTable)InvoiceListView.getCurrent(),new Vector()), null);
        MenuItem controlDeposito = new MenuItem(1213,
                Messages.format("controlDe1", new String[]{Messages.get("deposito")}), ventas,
                "control.png", null, e -> MenuActions.openDepositControl(), null);
        // El control de alquileres se muestra siempre
        MenuItem controlAlquileres = new MenuItem(1214,
                Messages.format("controlDe1", new String[]{Messages.get("alquileres")}), ventas,
                "control.png", null, e -> MenuActions.openRentalControl(), null);
        // The billing-record and event-log entries are attached only while
        // Aplicacion.verifactuEnabled is set and their tables' page size exceeds 2.
        MenuItem registroFacturacion = new MenuItem(1215,
                Messages.format("registro1", new String[]{Messages.get("facturacion")}), ventas,
                "lineas-doc.png", null, e -> MenuActions.open(InvoiceRecord.getInstance()), InvoiceRecord.getInstance());
        MenuItem registroEventos = new MenuItem(1216,
                Messages.format("registro1", new String[]{Messages.get("eventos")}), ventas,
                "lineas-doc.png", null, e -> MenuActions.open(EventLogTable.getInstance()), EventLogTable.getInstance());

        // ===== Compras y Almacén =====
        MenuItem compras = new MenuItem(13, Messages.get("comprasYAlmacen"), root, "compras.png", null, null, null);
        MenuItem presupuestosCompras = new MenuItem(1301, Messages.get("presupuestosDeCompras"), compras,
                "presupuestos.png", null, e -> MenuActions.open(PurchaseBudgetDocument.getInstance()), PurchaseBudgetDocument.getInstance());
        MenuItem pedidosProveedor = new MenuItem(1302, Messages.get("pedidosAProveedor"), compras,
                "pedidos.png", null, e -> MenuActions.open(PurchaseOrderDocument.getInstance()), PurchaseOrderDocument.getInstance());
        MenuItem entradas = new MenuItem(1303, Messages.get("entradas"), compras, "albaran.png", null,
                e -> MenuActions.open(DeliveryNotes.getInstance()), DeliveryNotes.getInstance());
        MenuItem facturasCompras = new MenuItem(1304, Messages.get("facturasDeCompras"), compras,
                "factura.png", null, e -> MenuActions.open(PurchaseInvoice.getInstance()), PurchaseInvoice.getInstance());
        MenuItem recuentosInventario = new MenuItem(1305, Messages.get("recuentosDeInventario"), compras,
                "existencias.png", null, e -> MenuActions.open(InventoryCountTable.getInstance()), InventoryCountTable.getInstance());
        MenuItem controlCompras = new MenuItem(1306,
                Messages.format("controlDe1", new String[]{Messages.get("compras")}), compras,
                "control.png", null, null, null);
        // openPurchaseControl indices do not follow code order. 130601 passes 1, 130602 passes 2,
        // 130603 passes 0 and 130604 passes 3. In the attachment phase pedirProveedor is added
        // first.
        MenuItem facturacionCompras = new MenuItem(130601, Messages.get("facturacionCompras"),
                controlCompras, "control.png", null, e -> MenuActions.openPurchaseControl(1), null);
        MenuItem gestionPedidosProveedor = new MenuItem(130602,
                Messages.format("gestionDe1", new String[]{Messages.get("pedidosAProveedor")}),
                controlCompras, "control.png", null, e -> MenuActions.openPurchaseControl(2), null);
        MenuItem pedirProveedor = new MenuItem(130603, Messages.get("pedirAProveedor"), controlCompras,
                "control.png", null, e -> MenuActions.openPurchaseControl(0), null);
        MenuItem pagoFacturasCompras = new MenuItem(130604,
                Messages.format("pagoDe1", new String[]{Messages.get("facturasDeCompras")}),
                controlCompras, "control.png", null, e -> MenuActions.openPurchaseControl(3), null);
        MenuItem controlAlmacen = new MenuItem(1307,
                Messages.format("controlDe1", new String[]{Messages.get("almacen")}), compras,
                "control.png", null, null, null);
        // openWarehouseControl takes the code's last two digits minus one, from 130701 giving 0 to
        // 130708 giving 7.
        MenuItem valoracionInventario = new MenuItem(130701, Messages.get("valoracionDeInventario"),
                controlAlmacen, "control.png", null, e -> MenuActions.openWarehouseControl(0), null);
        MenuItem controlExistencias = new MenuItem(130702,
                Messages.format("controlDe1", new String[]{Messages.get("existencias")}), controlAlmacen,
                "control.png", null, e -> MenuActions.openWarehouseControl(1), null);
        MenuItem previsionAlmacen = new MenuItem(130703, Messages.get("previsionDeAlmacen"), controlAlmacen,
                "control.png", null, e -> MenuActions.openWarehouseControl(2), null);
        MenuItem rentabilidadArticulos = new MenuItem(130704,
                Messages.format("rentabilidadDe1", new String[]{Messages.get("articulos")}),
                controlAlmacen, "control.png", null, e -> MenuActions.openWarehouseControl(3), null);
        MenuItem controlRecuentos = new MenuItem(130705,
                Messages.format("controlDe1", new String[]{Messages.get("recuentos")}), controlAlmacen,
                "control.png", null, e -> MenuActions.openWarehouseControl(4), null);
        MenuItem rotaciones = new MenuItem(130706, Messages.get("rotaciones"), controlAlmacen, "control.png", null,
                e -> MenuActions.openWarehouseControl(5), null);
        // The lots and finishes inventory entries are added only inside the stockControl block,
        // and each is also subject to its configuration key.
        MenuItem inventarioLotes = new MenuItem(130707,
                Messages.format("inventarioCon1", new String[]{Messages.get("lotes")}), controlAlmacen,
                "control.png", null, e -> MenuActions.openWarehouseControl(6), null);
        MenuItem inventarioAcabados = new MenuItem(130708,
                Messages.format("inventarioCon1", new String[]{Messages.get("acabados")}),
                controlAlmacen, "control.png", null, e -> MenuActions.openWarehouseControl(7), null);
        // The supplier API control entry depends only on RolePermissions.supplierApiControl.
        MenuItem controlApiProveedores = new MenuItem(1308,
                Messages.get("controlAPIProveedores"), compras, "control.png", "SINLI",
                e -> MenuActions.openSupplierApiControl(), null);
        MenuItem recuentosDeposito = new MenuItem(1309, Messages.get("recuentosDeDeposito"), compras,
                "existencias.png", null, e -> MenuActions.open(TankCountTable.getInstance()), TankCountTable.getInstance());
        // This group and its four children are attached under compras when
        // RolePermissions.purchaseTraceability holds. Each child opens openReport with the table
        // from getInstance() and a fresh empty Vector.
        MenuItem trazabilidadCompras = new MenuItem(1310,
                Messages.format("trazabilidad1", new String[]{Messages.get("compras")}), ventas,
                "control.png", null, null, null);
        MenuItem trazPresupuestosCompras = new MenuItem(131001,
                Messages.format("trazabilidad1", new String[]{Messages.get("presupuestosDeCompras")}),
                trazabilidadCompras, "control.png", null,
                e -> MenuActions.openReport(PurchaseBudgetDocument.getInstance(), new Vector()), null);
        MenuItem trazPedidosProveedor = new MenuItem(131002,
                Messages.format("trazabilidad1", new String[]{Messages.get("pedidosAProveedor")}),
                trazabilidadCompras, "control.png", null,
                e -> MenuActions.openReport(PurchaseOrderDocument.getInstance(), new Vector()), null);
        MenuItem trazEntradas = new MenuItem(131003,
                Messages.format("trazabilidad1", new String[]{Messages.get("entradas")}),
                trazabilidadCompras, "control.png", null,
                e -> MenuActions.openReport(DeliveryNotes.getInstance(), new Vector()), null);
        MenuItem trazFacturasCompras = new MenuItem(131004,
                Messages.format("trazabilidad1", new String[]{Messages.get("facturasDeCompras")}),
                trazabilidadCompras, "control.png", null,
                e -> MenuActions.openReport(PurchaseInvoice.getInstance(), new Vector()), null);

        // ===== Tesorería =====
        MenuItem tesoreria = new MenuItem(14, Messages.get("tesoreria"), root, "tesoreria.png", null, null, null);
        MenuItem cobros = new MenuItem(1401, Messages.get("cobros"), tesoreria, "cobros.png", null,
                e -> MenuActions.open(CollectionsList.getInstance()), CollectionsList.getInstance());
        MenuItem remesasCobros = new MenuItem(1402, Messages.get("remesasDeCobros"), tesoreria,
                "remesa-cobros.png", null, e -> MenuActions.open(CollectionRemittance.getInstance()), CollectionRemittance.getInstance());
        MenuItem pagos = new MenuItem(1403, Messages.get("pagos"), tesoreria, "pagos.png", null,
                e -> MenuActions.open(PaymentTable.getInstance()), PaymentTable.getInstance());
        MenuItem remesasPagos = new MenuItem(1404, Messages.get("remesasDePagos"), tesoreria,
                "remesa-pagos.png", null, e -> MenuActions.open(PaymentRemittance.getInstance()), PaymentRemittance.getInstance());
        MenuItem cajas = new MenuItem(1405, Messages.get("cajas"), tesoreria, "caja.png", null,
                e -> MenuActions.open(CajaTable.getInstance()), CajaTable.getInstance());
        // The fifth argument is built by formatting the cierreDeCaja12 message with two empty
        // strings and appending a fixed suffix. The two control entries below extend that text
        // with the arqueoDeCaja message.
        MenuItem arqueosCaja = new MenuItem(1406, Messages.get("arqueosDeCaja"), tesoreria,
                "arqueoCaja.png", Messages.format("cierreDeCaja12", new String[]{"", ""}) + " AZ",
                e -> MenuActions.open(CashClosing.getInstance()), CashClosing.getInstance());
        MenuItem productosFinancieros = new MenuItem(1407, Messages.get("productosFinancieros"), tesoreria,
                "productosFinancieros.png", null, e -> MenuActions.open(FinancialProductTable.getInstance()), FinancialProductTable.getInstance());
        MenuItem bancos = new MenuItem(1408, Messages.get("bancos"), tesoreria, "banco.png", null,
                e -> MenuActions.open(Banks.getInstance()), Banks.getInstance());
        MenuItem formasPago = new MenuItem(1409, Messages.get("formasDePago"), tesoreria, "formas-pago.png",
                null, e -> MenuActions.open(PaymentMethodTable.getInstance()), PaymentMethodTable.getInstance());
        MenuItem controlTesoreria = new MenuItem(1410,
                Messages.format("controlDe1", new String[]{Messages.get("tesoreria")}), tesoreria,
                "control.png", null, null, null);
        // openTreasuryControl takes the code's last two digits minus one, from 141001 giving 0 to
        // 141005 giving 4.
        MenuItem previsionTesoreria = new MenuItem(141001,
                Messages.format("previsionDe1", new String[]{Messages.get("tesoreria")}), controlTesoreria,
                "control.png", null, e -> MenuActions.openTreasuryControl(0), null);
        MenuItem conciliacion = new MenuItem(141002, Messages.get("conciliacionBancaria"),
                controlTesoreria, "control.png", null, e -> MenuActions.openTreasuryControl(1), null);
        MenuItem controlCaja = new MenuItem(141003,
                Messages.format("controlDe1", new String[]{Messages.get("caja")}), controlTesoreria,
                "control.png", Messages.format("cierreDeCaja12", new String[]{"", ""}) + " AZ "
                + Messages.get("arqueoDeCaja"), e -> MenuActions.openTreasuryControl(2), null);
        MenuItem extractoTesoreria = new MenuItem(141004,
                Messages.format("extractoDe1", new String[]{Messages.get("tesoreria")}), controlTesoreria,
                "control.png", Messages.format("cierreDeCaja12", new String[]{"", ""}) + " AZ "
                + Messages.get("arqueoDeCaja"), e -> MenuActions.openTreasuryControl(3), null);
        MenuItem pagoFacturas = new MenuItem(141005,
                Messages.format("pagoDe1", new String[]{Messages.get("facturas")}), controlTesoreria,
                "control.png", null, e -> MenuActions.openTreasuryControl(4), null);
        // Built after the control group but attached before productosFinancieros in the second
        // phase. Menu order follows the addChild calls, not the construction order.
        MenuItem trasvases = new MenuItem(1411,
                Messages.get("trasvases"), tesoreria, null, null,
                e -> MenuActions.open(TrasvaseTable.getInstance()), TrasvaseTable.getInstance());
        MenuItem gastosFinancieros = new MenuItem(1412,
                Messages.get("gastosFinancieros"), tesoreria, "comodin.png", null,
                e -> MenuActions.open(BankEntryTable.getInstance()), BankEntryTable.getInstance());

        // ===== Contabilidad =====
        MenuItem contabilidad = new MenuItem(15, Messages.get("contabilidad"), root, "contabilidad.png", null, null, null);
        MenuItem cuentas = new MenuItem(1501, Messages.get("cuentas"), contabilidad, "cuentas.png", null,
                e -> MenuActions.open(AccountTable.getInstance()), AccountTable.getInstance());
        MenuItem asientos = new MenuItem(1502, Messages.get("asientos"), contabilidad, "asientos.png", null,
                e -> MenuActions.open(JournalEntries.getInstance()), JournalEntries.getInstance());
        MenuItem conceptos = new MenuItem(1503, Messages.get("conceptos"), contabilidad, null, null,
                e -> MenuActions.open(ConceptTable.getInstance()), ConceptTable.getInstance());
        MenuItem centrosCoste = new MenuItem(1504, Messages.get("centrosDeCoste"), contabilidad, null, null,
                e -> MenuActions.open(CostCentersTable.getInstance()), CostCentersTable.getInstance());
        MenuItem contabilidades = new MenuItem(1505, Messages.get("contabilidades"), contabilidad,
                "contabilidad.png", null, e -> MenuActions.open(AccountingTable.getInstance()), AccountingTable.getInstance());
        MenuItem inmovilizado = new MenuItem(1506, Messages.get("inmovilizado"), contabilidad,
                "comodin.png", Messages.get("activos"), e -> MenuActions.open(FixedAssetModule.getInstance()), FixedAssetModule.getInstance());
        // Definitions sub-group. It is attached only when at least one of its two tables has a
        // page size above 2, so it never appears empty.
        MenuItem definiciones = new MenuItem(1507, Messages.get("definiciones"), contabilidad,
                "ficheros-generico.png", null, null, null);
        MenuItem definicionesCuentasAnuales = new MenuItem(150701, Messages.get("definicionesCuentasAnuales"),
                definiciones, null, null, e -> MenuActions.open(BalanceDefinitionTable.getInstance()), BalanceDefinitionTable.getInstance());
        MenuItem definicionesAsientos = new MenuItem(150702, Messages.get("definicionesAsientos"),
                definiciones, null, null, e -> MenuActions.open(AutoEntryDefinitions.getInstance()), BalanceDefinitionTable.getInstance());
        MenuItem controlContabilidad = new MenuItem(1508,
                Messages.format("controlDe1", new String[]{Messages.get("contabilidad")}), contabilidad,
                "control.png", null, null, null);
        // openAccountingControl takes the code's last two digits minus one, from 150801 giving 0
        // to 150811 giving 10. The last two entries in this group call their own methods instead.
        MenuItem contabilizacion= new MenuItem(150801,Messages.get("contabilizacion"), controlContabilidad,
                "control.png", null, e -> MenuActions.openAccountingControl(0), null);
        MenuItem extractoContable= new MenuItem(150802,Messages.get("extractoContable"), controlContabilidad,    "control.png", null, e -> MenuActions.openAccountingControl(1), null);
        MenuItem cuentasAnuales = new MenuItem(150803, Messages.get("cuentasAnuales"), controlContabilidad,
                "control.png", null, e -> MenuActions.openAccountingControl(2), null);
        MenuItem controlPresupuestosContables = new MenuItem(150804,
                Messages.format("controlDe1", new String[]{Messages.get("presupuestos")}),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(3), null);
        MenuItem resumenMensual= new MenuItem(150805,Messages.get("resumenMensual"),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(4), null);
        MenuItem balances= new MenuItem(150806,Messages.get("balances"),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(5), null);
        MenuItem tamSaldos = new MenuItem(150807,
                Messages.format("TAMDe1", new String[]{Messages.get("saldos")}), controlContabilidad,
                "control.png", null, e -> MenuActions.openAccountingControl(6), null);
        MenuItem aperturaContabilidad = new MenuItem(150808, Messages.get("aperturaDeContabilidad"),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(7), null);
        MenuItem libroDiario = new MenuItem(150809, Messages.get("libroDiario"),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(8), null);
        MenuItem regularizacionCierre = new MenuItem(150810, Messages.get("regularizacionYCierre"),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(9), null);
        MenuItem resultadosContables = new MenuItem(150811, Messages.get("resultadosContables"),
                controlContabilidad, "control.png", null, e -> MenuActions.openAccountingControl(10), null);
        // The fixed-asset control and summarized journal call dedicated methods. In the attachment
        // phase they are added to controlContabilidad with no extra condition beyond the
        // accounting permission.
        MenuItem controlInmovilizado = new MenuItem(150812,
                Messages.format("controlDe1", new String[]{Messages.get("inmovilizado")}),
                controlContabilidad, "control.png", null, e -> MenuActions.openFixedAssetControl(), null);
        MenuItem libroDiarioResumido = new MenuItem(150813,
                Messages.get("libroDiarioResumido"),
                controlContabilidad, "control.png", null, e -> MenuActions.openSummarizedJournal(), null);

        // ===== Marketing =====
        MenuItem marketing = new MenuItem(16, Messages.get("marketing"), root, "marketing.png", null, null, null);
        MenuItem incidencias = new MenuItem(1601, Messages.get("incidencias"), marketing, "incidencias.png", null,
                e -> MenuActions.open(IncidentModule.getInstance()), IncidentModule.getInstance());
        MenuItem mercados = new MenuItem(1602, Messages.get("mercados"), marketing, null, null,
                e -> MenuActions.open(Markets.getInstance()), Markets.getInstance());
        MenuItem campanas = new MenuItem(1603, Messages.get("campanas"), marketing, "campania.png", null,
                e -> MenuActions.open(CampanaTable.getInstance()), CampanaTable.getInstance());
        MenuItem enviarEmail = new MenuItem(1604, Messages.get("enviarEmail"), marketing, "email.png",
                Messages.get("correo"), e -> MenuActions.sendEmail(), null);
        MenuItem enviarSms = new MenuItem(1605, Messages.get("enviarSMS"), marketing, "sms.png", null,
                e -> MenuActions.sendSms(), null);
        // The three distribution entries use the same Section-cast pattern as the one under
        // personas. Each needs its source table's page size above 2 together with
        // RolePermissions.distributions.
        MenuItem distribucionIncidencias = new MenuItem(1606,
                Messages.format("distribucionDe1", new String[]{Messages.get("incidencias")}), marketing,
                "informes.png", null, e -> MenuActions.open((Section)IncidentModule.getInstance()), null);
        MenuItem distribucionMercados = new MenuItem(1607,
                Messages.format("distribucionDe1", new String[]{Messages.get("mercados")}), marketing,
                "informes.png", null, e -> MenuActions.open((Section)Markets.getInstance()), null);
        MenuItem distribucionCampanas = new MenuItem(1608,
                Messages.format("distribucionDe1", new String[]{Messages.get("campanas")}), marketing,
                "informes.png", null, e -> MenuActions.open((Section)CampanaTable.getInstance()), null);
        MenuItem tratamientoEmail = new MenuItem(1609, Messages.get("tratamientoDeEmail"), marketing,
                "email.png", null, e -> MenuActions.open(TratamientoEmail.getInstance()), TratamientoEmail.getInstance());
        MenuItem anuncios = new MenuItem(1610, Messages.get("anuncios"), marketing,
                null, null, e -> MenuActions.open(Advertisement.getInstance()), Advertisement.getInstance());
        MenuItem publicaciones = new MenuItem(1611, Messages.get("publicaciones"), marketing,
                null, null, e -> MenuActions.open(PublicationTable.getInstance()), PublicationTable.getInstance());
        MenuItem controlMarketing = new MenuItem(1612,
                Messages.format("controlDe1", new String[]{Messages.get("marketing")}), marketing,
                "control.png", null, null, null);
        // The visits control opens openMarketingControl(0). It is the sole child of
        // controlMarketing, and both are added only when commercialVisits holds.
        MenuItem controlVisitas = new MenuItem(161201,
                Messages.format("controlDe1", new String[]{Messages.get("visitasComerciales")}),
                controlMarketing, "control.png", null, e -> MenuActions.openMarketingControl(0), null);
        // Uses openList with the table instance from ReferenciasComerciales.getTableInstance()
        // rather than open, and stores no handler. Its attach test is a permission flag only.
        MenuItem visitasComerciales = new MenuItem(1613, Messages.get("visitasComerciales"), marketing,
                null, null, e -> MenuActions.openList(ReferenciasComerciales.getTableInstance()), null);
        MenuItem telemarketing = new MenuItem(1614, Messages.get("telemarketing"), marketing,
                "llamar.png", null, e -> MenuActions.openTelemarketing(), null);
        MenuItem monitorLlamadas = new MenuItem(1615, Messages.get("monitorLlamadas"), marketing,
                "control.png", null, e -> MenuActions.openCallMonitor(), null);
        MenuItem geograficos = new MenuItem(1616, Messages.get("geograficos"), marketing, "comodin.png", null,
                e -> MenuActions.open(GeographicsTable.getInstance()), GeographicsTable.getInstance());
        MenuItem llamadas = new MenuItem(1617, Messages.get("llamadas"), marketing, "llamar.png", null,
                e -> MenuActions.open(Call.getInstance()), Call.getInstance());

        // ===== Producción =====
        MenuItem produccion = new MenuItem(17, Messages.get("produccion"), null, "produccion.png", null, null, null);
        MenuItem proyectos = new MenuItem(1701, Messages.get("proyectos"), produccion, "proyecto.png", null,
                e -> MenuActions.open(ProjectTable.getInstance()), ProjectTable.getInstance());
        MenuItem instalacionesPropias = new MenuItem(1702, Messages.get("instalacionesIsbue"), produccion,
                "isbue-logo.png", null, e -> MenuActions.open(Instalaciones.getInstance()), Instalaciones.getInstance());
        MenuItem fabricacion = new MenuItem(1703, Messages.get("fabricacion"), produccion, "produccion.png", null,
                e -> MenuActions.open(ManufacturingTable.getInstance()), ManufacturingTable.getInstance());
        MenuItem procedimientos = new MenuItem(1704, Messages.get("procedimientos"), produccion,
                "procedimientos.png", null, e -> MenuActions.open(Procedure.getInstance()), Procedure.getInstance());
        MenuItem registroPresencia = new MenuItem(1705, Messages.get("registroDePresencia"), produccion,
                "registro_presencia.png", Messages.format("controlDe1", new String[]{Messages.get("presencia")}),
                e -> MenuActions.open(PresenceRecordTable.getInstance()), PresenceRecordTable.getInstance());
        MenuItem certificados = new MenuItem(1706, Messages.get("certificadosDeGestion"), produccion,
                null, null, e -> MenuActions.open(CertificatesTable.getInstance()), CertificatesTable.getInstance());
        MenuItem recursos = new MenuItem(1707, Messages.get("recursos"), produccion,
                null, null, e -> MenuActions.open(ResourceTable.getInstance()), ResourceTable.getInstance());
        MenuItem tiempos = new MenuItem(1708, Messages.get("tiempos"), produccion,
                "reloj-arena.png", null, e -> MenuActions.openReport(TimeTracking.getTableInstance(),new Vector()), TimeTracking.getTableInstance());
        // The title is the translated activity word plus a fixed suffix. This entry, the usage
        // entry below and instalacionesPropias are attached only when Aplicacion.debugEnabled is
        // set.
        MenuItem actividadInterna= new MenuItem(1709, Messages.get("actividad")+" Examplia"  , produccion,
                "lineas-doc.png", null, e -> MenuActions.openReport(IsbueActivity.getTableInstance(),new Vector()), IsbueActivity.getTableInstance());
        MenuItem usoInterno= new MenuItem(1710, Messages.get("uso")+ " Examplia", produccion,
                "lineas-doc.png", null, e -> MenuActions.openReport(UsoIsbue.getTableInstance(),new Vector()), UsoIsbue.getTableInstance());


        // ===== Gestión Documental =====
        MenuItem gestionDocumental = new MenuItem(18, Messages.get("gestionDocumental"), null,
                "gestion-documental.png", null, null, null);
        MenuItem documentos = new MenuItem(1801, Messages.get("documentos"), gestionDocumental,
                "gestion-documental.png", null, e -> MenuActions.open(DocumentEntity.getInstance()), DocumentEntity.getInstance());
        MenuItem archivadores = new MenuItem(1802, Messages.get("archivadores"), gestionDocumental,
                null, null, e -> MenuActions.open(FileCabinet.getInstance()), FileCabinet.getInstance());
        MenuItem documentacion = new MenuItem(1803, Messages.get("documentacion"), gestionDocumental,
                "gestion-documental.png", null, e -> MenuActions.open(DocumentationTable.getInstance()), DocumentationTable.getInstance());
        MenuItem dosieres = new MenuItem(1804, Messages.get("dosieres"), gestionDocumental,
                null, "Dossier", e -> MenuActions.open(DossierEntity.getInstance()), DossierEntity.getInstance());
        MenuItem categoriasDocumentacion = new MenuItem(1805,
                Messages.format("categoriasDe1", new String[]{Messages.get("documentacion")}),
                gestionDocumental, null, null, e -> MenuActions.open(DocumentCategoriesTable.getInstance()), DocumentCategoriesTable.getInstance());

        // ===== Ficheros =====
        MenuItem ficheros = new MenuItem(19, Messages.get("ficheros"), root, "ficheros.png", null, null, null);
        MenuItem provincias = new MenuItem(1901, Messages.get("provincias"), ficheros, "provincias.png", null,
                e -> MenuActions.open(ProvinciaTable.getInstance()), ProvinciaTable.getInstance());
        MenuItem zonas = new MenuItem(1902, Messages.get("zonas"), ficheros, "zonas.png", null,
                e -> MenuActions.open(Zone.getInstance()), Zone.getInstance());
        MenuItem actividades = new MenuItem(1903, Messages.get("actividades"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(ActivitiesTable.getInstance()), ActivitiesTable.getInstance());
        MenuItem etiquetasPersonas = new MenuItem(1904,
                Messages.format("etiquetasDe1", new String[]{Messages.get("personas")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(KeyTable.getInstance()), KeyTable.getInstance());
        MenuItem clavesCuentas = new MenuItem(1905, Messages.get("clavesDeCuentas"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(AccountKeyTable.getInstance()), AccountKeyTable.getInstance());
        MenuItem diarios = new MenuItem(1906, Messages.get("diarios"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(DiarioTable.getInstance()), DiarioTable.getInstance());
        MenuItem origenes = new MenuItem(1907, Messages.get("origenes"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(Origins.getInstance()), Origins.getInstance());
        MenuItem tiposMercado = new MenuItem(1908,
                Messages.format("tiposDe1", new String[]{Messages.get("mercado")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(MarketTypes.getInstance()), MarketTypes.getInstance());
        MenuItem mediosPago = new MenuItem(1909, Messages.get("mediosDePago"), ficheros,
                "medios-pago.png", null, e -> MenuActions.open(PaymentMethods.getInstance()), PaymentMethods.getInstance());
        MenuItem parcelas = new MenuItem(1910, Messages.get("parcelas"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(PlotDocument.getInstance()), PlotDocument.getInstance());
        MenuItem tiposDocumento = new MenuItem(1911,
                Messages.format("tiposDe1", new String[]{Messages.get("documento")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(DocumentTypes.getInstance()), DocumentTypes.getInstance());
        MenuItem tiposIncidencia = new MenuItem(1912,
                Messages.format("tiposDe1", new String[]{Messages.get("incidencia")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(IncidentTypes.getInstance()), IncidentTypes.getInstance());
        MenuItem resultadosIncidencias = new MenuItem(1913, Messages.get("resultadosDeIncidencias"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(IncidentResults.getInstance()), IncidentResults.getInstance());
        MenuItem clasificacionesIncidencias = new MenuItem(1914,
                Messages.format("clasificacionesDe1", new String[]{Messages.get("incidencias")}),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(IncidentClassificationTable.getInstance()), IncidentClassificationTable.getInstance());
        MenuItem empresas = new MenuItem(1915, Messages.get("empresas"), ficheros, "empresas.png", null,
                e -> MenuActions.open(CompanyEntity.getInstance()), CompanyEntity.getInstance());
        MenuItem almacenes = new MenuItem(1916, Messages.get("almacenes"), ficheros, "almacen.png", null,
                e -> MenuActions.open(Warehouse.getInstance()), Warehouse.getInstance());
        MenuItem series = new MenuItem(1917, Messages.get("series"), ficheros, "series.png", null,
                e -> MenuActions.open(Series.getInstance()), Series.getInstance());
        MenuItem tiposContrato = new MenuItem(1918,
                Messages.format("tiposDe1", new String[]{Messages.get("contrato")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(ContractTypes.getInstance()), ContractTypes.getInstance());
        MenuItem tiposProyecto = new MenuItem(1919,
                Messages.format("tiposDe1", new String[]{Messages.get("proyecto")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(ProjectTypes.getInstance()), ProjectTypes.getInstance());
        MenuItem metodos = new MenuItem(1920, Messages.get("metodos"), ficheros, "ficheros-generico.png",
                null, e -> MenuActions.open(Methods.getInstance()), Methods.getInstance());
        MenuItem cuentasEmail = new MenuItem(1921, Messages.get("cuentasEmail"), ficheros, "email.png",
                Messages.get("correo") + " " + Messages.get("servidoresEmail"), e -> MenuActions.open(EmailServers.getInstance()), EmailServers.getInstance());
        MenuItem seriesArticulos = new MenuItem(1922, Messages.get("seriesDeArticulos"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(ArticleSeries.getInstance()), ArticleSeries.getInstance());
        MenuItem clases = new MenuItem(1923, Messages.get("clases"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(ClassTable.getInstance()), ClassTable.getInstance());
        MenuItem recintos = new MenuItem(1924, Messages.get("recintos"), ficheros, "ficheros-generico.png",
                null, e -> MenuActions.open(ParcelEnclosureTable.getInstance()), ParcelEnclosureTable.getInstance());
        MenuItem planos = new MenuItem(1925, Messages.get("planos"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(Blueprint.getInstance()), Blueprint.getInstance());
        MenuItem lugares = new MenuItem(1926, Messages.get("lugares"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(Place.getInstance()), Place.getInstance());
        MenuItem pantallasTpv = new MenuItem(1927, Messages.get("pantallasTPV"), ficheros, "tpv.png",
                null, e -> MenuActions.open(TpvScreen.getInstance()), TpvScreen.getInstance());
        MenuItem valoracionesNecesidades = new MenuItem(1928, Messages.get("valoracionesNecesidades"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(NeedsValuation.getInstance()), NeedsValuation.getInstance());
        MenuItem valoracionesEconomicas = new MenuItem(1929, Messages.get("valoracionesEconomicas"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(ValoracionesEconomicas.getInstance()), ValoracionesEconomicas.getInstance());
        MenuItem valoracionesRelacion = new MenuItem(1930, Messages.get("valoracionesRelacion"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(RelationValuation.getInstance()), RelationValuation.getInstance());
        MenuItem valoracionesVenta = new MenuItem(1931, Messages.get("valoracionesVenta"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(SalesValuation.getInstance()), SalesValuation.getInstance());
        MenuItem tablasInternas = new MenuItem(1932, Messages.get("tablasInternas"), ficheros, "tabla.png", null,
                e -> MenuActions.openInternalTables(), null);
        MenuItem formasEnvio = new MenuItem(1933, Messages.get("formasDeEnvio"), ficheros, "reparto.png",
                null, e -> MenuActions.open(ShippingMethods.getInstance()), ShippingMethods.getInstance());
        MenuItem servidoresFtp = new MenuItem(1934, Messages.get("servidoresFTP"), ficheros, "ficheros.png",
                null, e -> MenuActions.open(FtpServers.getInstance()), FtpServers.getInstance());
        MenuItem etiquetasArticulos = new MenuItem(1935,
                Messages.format("etiquetasDe1", new String[]{Messages.get("articulos")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(ArticleTagEntity.getInstance()), ArticleTagEntity.getInstance());
        MenuItem marcas = new MenuItem(1936, Messages.get("marcas"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(Brand.getInstance()), Brand.getInstance());
        MenuItem tiposInmovilizado = new MenuItem(1937,
                Messages.format("tiposDe1", new String[]{Messages.get("inmovilizado")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(AssetTypes.getInstance()), AssetTypes.getInstance());
        MenuItem horarios = new MenuItem(1938, Messages.get("horarios"), ficheros, "ficheros-generico.png",
                Messages.get("calendarios"), e -> MenuActions.open(ScheduleTable.getInstance()), ScheduleTable.getInstance());
        MenuItem modelosEmail = new MenuItem(1939, Messages.get("modelosEmail"), ficheros, "email.png",
                null, e -> MenuActions.open(EmailModels.getInstance()), EmailModels.getInstance());
        MenuItem movilidades = new MenuItem(1940, Messages.get("movilidades"), ficheros, "ficheros-generico.png",
                null, e -> MenuActions.open(Mobilities.getInstance()), Mobilities.getInstance());
        // Lines sub-group. Each child opens a lines view through openList with getLinesInstance(),
        // and apuntes uses LedgerEntry.getTableInstance(). The sub-group is attached when any of
        // the ten related document tables has a page size above 2.
        MenuItem lineas = new MenuItem(1941, Messages.get("lineas"), ficheros, "lineas-doc.png", null, null, null);
        MenuItem lineasPresupuestos = new MenuItem(194101,
                Messages.format("lineas1", new String[]{Messages.get("presupuestos")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(PresupuestosLineasView.getLinesInstance()), PresupuestosLineasView.getLinesInstance());
        MenuItem lineasPedidos = new MenuItem(194102,
                Messages.format("lineas1", new String[]{Messages.get("pedidos")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(PedidosLineasView.getLinesInstance()), PedidosLineasView.getLinesInstance());
        MenuItem lineasAlbaranes = new MenuItem(194103,
                Messages.format("lineas1", new String[]{Messages.get("albaranes")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(DeliveryNoteLines.getLinesInstance()), DeliveryNoteLines.getLinesInstance());
        MenuItem lineasFacturas = new MenuItem(194104,
                Messages.format("lineas1", new String[]{Messages.get("facturas")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(FacturasLineasView.getLinesInstance()), FacturasLineasView.getLinesInstance());
        MenuItem lineasContratos = new MenuItem(194105,
                Messages.format("lineas1", new String[]{Messages.get("contratos")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(ContractLines.getLinesInstance()), ContractLines.getLinesInstance());
        MenuItem lineasPresupuestosCompras = new MenuItem(194106,
                Messages.format("lineas1", new String[]{Messages.get("presupuestosDeCompras")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(PurchaseBudgetLineTable.getLinesInstance()), PurchaseBudgetLineTable.getLinesInstance());
        MenuItem lineasPedidosProveedor = new MenuItem(194107,
                Messages.format("lineas1", new String[]{Messages.get("pedidosAProveedor")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(PurchaseOrderLineTable.getLinesInstance()), PurchaseOrderLineTable.getLinesInstance());
        MenuItem lineasEntradas = new MenuItem(194108,
                Messages.format("lineas1", new String[]{Messages.get("entradas")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(PurchaseDeliveryNoteLineTable.getLinesInstance()), PurchaseDeliveryNoteLineTable.getLinesInstance());
        MenuItem lineasFacturasCompras= new MenuItem(194109,
                Messages.format("lineas1", new String[]{Messages.get("facturasDeCompras")}),
                lineas, "lineas-doc.png", null, e -> MenuActions.openList(PurchaseInvoiceLineTable.getLinesInstance()), PurchaseInvoiceLineTable.getLinesInstance());
        MenuItem apuntes = new MenuItem(194110,
                Messages.get("apuntes"), lineas, "lineas-doc.png", null, e -> MenuActions.openList(LedgerEntry.getTableInstance()), LedgerEntry.getTableInstance());

        MenuItem api = new MenuItem(1942, "API", ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(ApiTable.getInstance()), ApiTable.getInstance());
        MenuItem productosCompetencia = new MenuItem(1943, Messages.get("productosCompetencia"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(CompetitorProduct.getInstance()), CompetitorProduct.getInstance());
        MenuItem etiquetasIncidencias = new MenuItem(1944,
                Messages.format("etiquetasDe1", new String[]{Messages.get("incidencias")}),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(IncidentTagTable.getInstance()), IncidentTagTable.getInstance());
        MenuItem vistas = new MenuItem(1945, Messages.get("vistas"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(TableView.getInstance()), TableView.getInstance());
        MenuItem filtros = new MenuItem(1946, Messages.get("filtros"), ficheros, "filtro.png", null,
                e -> MenuActions.open(FilterTable.getInstance()), FilterTable.getInstance());
        MenuItem tiposRelacion = new MenuItem(1947,
                Messages.format("tiposDe1", new String[]{Messages.get("relacion")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(RelationTypes.getInstance()), RelationTypes.getInstance());
        MenuItem clasificacionesArticulos = new MenuItem(1948,
                Messages.format("clasificacionesDe1", new String[]{Messages.get("articulos")}),
                ficheros, "ficheros-generico.png", Messages.get("materiales"), e -> MenuActions.open(ArticleClassificationTable.getInstance()), ArticleClassificationTable.getInstance());
        MenuItem tiposFactura = new MenuItem(1949,
                Messages.format("tiposDe1", new String[]{Messages.get("factura")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(InvoiceTypes.getInstance()), InvoiceTypes.getInstance());
        MenuItem comunidades = new MenuItem(1950, Messages.get("comunidades"), ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(CommunityTable.getInstance()), CommunityTable.getInstance());
        MenuItem resultadosImplantacion = new MenuItem(1951, Messages.get("resultadosImplantacion"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(ImplementationResults.getInstance()), ImplementationResults.getInstance());
        MenuItem metodosCaptacion = new MenuItem(1952, Messages.get("metodosCaptacion"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(CaptationMethods.getInstance()), CaptationMethods.getInstance());
        MenuItem copiasSeguridad = new MenuItem(1953, Messages.get("copiasDeSeguridad"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.openList(BackupTable.getTableInstance()), BackupTable.getTableInstance());
        MenuItem textosCondiciones = new MenuItem(1955, Messages.get("textosDeCondiciones"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(TermsTexts.getInstance()), TermsTexts.getInstance());
        MenuItem categoriasIncidencia = new MenuItem(1956,
                Messages.format("categoriasDe1", new String[]{Messages.get("incidencia")}),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(IncidentCategoriesTable.getInstance()), IncidentCategoriesTable.getInstance());
        MenuItem tratamientosLlamadas = new MenuItem(1957, Messages.get("tratamientosLlamadas"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(TratamientosLlamadas.getInstance()), TratamientosLlamadas.getInstance());
        MenuItem tiposLugares = new MenuItem(1958,
                Messages.format("tiposDe1", new String[]{Messages.get("lugares")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(PlaceTypes.getInstance()), PlaceTypes.getInstance());
        MenuItem contabilizacionArticulos = new MenuItem(1959,
                Messages.format("contabilizacionDe1", new String[]{Messages.get("articulos")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(ArticleAccountingTable.getInstance()), ArticleAccountingTable.getInstance());
        MenuItem departamentos = new MenuItem(1960,Messages.get("departamentos"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(DepartmentTable.getInstance()), DepartmentTable.getInstance());
        MenuItem tiposKits = new MenuItem(1961,
                Messages.format("tiposDe1", new String[]{Messages.get("kits")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(KitTypes.getInstance()), KitTypes.getInstance());
        MenuItem presentaciones = new MenuItem(1962,Messages.get("presentaciones"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(Presentation.getInstance()), Presentation.getInstance());
        MenuItem tiposFamilia = new MenuItem(1963,
                Messages.format("tiposDe1", new String[]{Messages.get("familia")}), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(FamilyTypes.getInstance()), FamilyTypes.getInstance());
        // Standard-classifications sub-group. It is attached unconditionally, so it can appear
        // with no children when none of its tables passes the page-size test.
        MenuItem clasificacionesNormalizadas = new MenuItem(1966, Messages.get("clasificacionesNormalizadas"), ficheros,
                "familias.png", null, null, null);
        MenuItem cnae = new MenuItem(196601,"CNAE", clasificacionesNormalizadas, "ficheros-generico.png",
                null, e -> MenuActions.open(CnaeTable.getInstance()), CnaeTable.getInstance());
        MenuItem codigosLer = new MenuItem(196602,Messages.get("codigosLER"), clasificacionesNormalizadas,
                "ficheros-generico.png", null, e -> MenuActions.open(ReadCodeTable.getInstance()), ReadCodeTable.getInstance());
        MenuItem materiasCdu = new MenuItem(196603,Messages.get("materiasCDU"), clasificacionesNormalizadas,
                "ficheros-generico.png", null, e -> MenuActions.open(CduSubject.getInstance()), CduSubject.getInstance());
        MenuItem materiasIbic = new MenuItem(196604, Messages.get("materiasIBIC"), clasificacionesNormalizadas,
                "ficheros-generico.png", null, e -> MenuActions.open(IbicSubject.getInstance()), IbicSubject.getInstance());
        MenuItem entidadesBancarias= new MenuItem(196605, Messages.get("entidadesBancarias"), clasificacionesNormalizadas,
                "ficheros-generico.png", null, e -> MenuActions.open(BankEntityEntity.getInstance()), BankEntityEntity.getInstance());
        MenuItem codigosNip= new MenuItem(196606, Messages.get("codigosNIP"), clasificacionesNormalizadas,
                "ficheros-generico.png", null, e -> MenuActions.open(NipCodeTable.getInstance()), NipCodeTable.getInstance());
        MenuItem tiposVehiculos= new MenuItem(1967,
                Messages.format("tiposDe1", new String[]{Messages.get("vehiculos")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(VehicleTypes.getInstance()), VehicleTypes.getInstance());
        MenuItem vehiculos= new MenuItem(1968,Messages.get("vehiculos"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(Vehicle.getInstance()), Vehicle.getInstance());
        // Translations sub-group. Its children are not listed here; the loop below generates them
        // from the session's sections.
        MenuItem traducciones= new MenuItem(1969,
                Messages.get("traducciones"),ficheros, "ficheros-generico.png",null,null,null);
        // Una entrada por cada tabla que tiene traducciones
        Vector sectionItems= new Vector();
        // Counter for the generated codes, starting at 1, so the first translated section gets
        // 196901, the second 196902, and so on.
        int sectionIndex= 1;
        // Iterates the sections returned by the session helper. The cast to Vector<Section> is
        // unchecked, so an element of another type would fail only when it is read as a Section.
        for (Section section : (Vector<Section>)(DatabaseSession.getInstance().sessionHelper.getSections())) {
            // Sections without translations produce no entry and do not advance the counter.
            if (section.hasTranslations()) {
                // The entry is built for the detail section, not the section that was tested. s is
                // a fresh local in each iteration, so every lambda captures its own section, as
                // Java requires for an effectively final capture.
                Section s=section.getDetailSection();
                // The code is 196900 plus the counter, for example 196903 for the third translated
                // section. The detail section is both what the click opens and the object stored
                // last, which the attachment phase reads through item.handler.
                sectionItems.add(new MenuItem(196900+sectionIndex,
                        s.getTitle(), traducciones,
                        "ficheros-generico.png",
                        null, e -> MenuActions.openList(s),s ));
                // The counter advances when an entry is created, but entries are filtered later.
                // Codes under traducciones can therefore skip numbers, for example 196901 and
                // 196903 with 196902 dropped.
                sectionIndex++;
            }
        }
        MenuItem recursosTipos= new MenuItem(1970,
                Messages.format("tiposDe1",
                new String[]{Messages.get("recursos")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(ResourceTypes.getInstance()), ResourceTypes.getInstance());
        MenuItem municipios= new MenuItem(1971,Messages.get("municipios"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(MunicipalityTable.getInstance()), MunicipalityTable.getInstance());
        MenuItem tiposArticulo= new MenuItem(1972,
                Messages.format("tiposDe1", new String[]{Messages.get("articulo")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(ItemTypes.getInstance()), ItemTypes.getInstance());
        MenuItem consolas= new MenuItem(1973,Messages.get("consolas"),ficheros,
                "ficheros-generico.png", null, e -> MenuActions.openReport(ConsoleTable.getTableInstance(), new Vector()), ConsoleTable.getTableInstance());
        // Archive sub-group, attached unconditionally. Its five children open the getArchived()
        // variants of the sales documents and are attached when those archived views have a page
        // size above 2.
        MenuItem archivado= new MenuItem(1974,Messages.get("archivado"), ficheros,
                "ficheros-generico.png", null, null, null);
        // The archived variants call getArchived() both for the stored handler and on each click,
        // mirroring the getCurrent() entries above.
        MenuItem archivoPresupuestos= new MenuItem(197401,
                Messages.format("archivoDe1", new String[]{Messages.get("presupuestos")}),
                ventas, "presupuestos.png", null,
                e -> MenuActions.open(BudgetDocument.getArchived()), BudgetDocument.getArchived());
        MenuItem archivoPedidos= new MenuItem(197402,
                Messages.format("archivoDe1", new String[]{Messages.get("pedidos")}),
                ventas, "pedidos.png", null,
                e -> MenuActions.open(OrderDocument.getArchived()), OrderDocument.getArchived());
        MenuItem archivoAlbaranes= new MenuItem(197403,
                Messages.format("archivoDe1", new String[]{Messages.get("albaranes")}),
                ventas, "albaran.png", null,
                e -> MenuActions.open(AlbaranView.getArchived()), AlbaranView.getArchived());
        MenuItem archivoFacturas= new MenuItem(197404,
                Messages.format("archivoDe1", new String[]{Messages.get("facturas")}),
                ventas, "factura.png", null,
                e -> MenuActions.open(InvoiceListView.getArchived()), InvoiceListView.getArchived());
        MenuItem archivoContratos= new MenuItem(197405,
                Messages.format("archivoDe1", new String[]{Messages.get("contratos")}),
                ventas, "contrato.png", null,
                e -> MenuActions.open(ContractDocument.getArchived()), ContractDocument.getArchived());
        MenuItem tiposCombustible= new MenuItem(1975,
                Messages.format("tiposDe1", new String[]{Messages.get("combustible")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(FuelTypes.getInstance()), FuelTypes.getInstance());
        MenuItem intereses= new MenuItem(1976,Messages.get("intereses"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(Intereses.getInstance()), Intereses.getInstance());
        MenuItem sectores= new MenuItem(1977,Messages.get("sectores"),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(Sectors.getInstance()), Sectors.getInstance());
        MenuItem especializaciones= new MenuItem(1978,Messages.get("especializaciones"),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(QualificationEntity.getInstance()), QualificationEntity.getInstance());
        MenuItem tiposCampana = new MenuItem(1979,
                Messages.format("tiposDe1", new String[]{Messages.get("campana")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(CampaignTypes.getInstance()), CampaignTypes.getInstance());
        MenuItem metodosCampana = new MenuItem(1980,
                Messages.format("metodosDe1", new String[]{Messages.get("campana")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(CampaignMethods.getInstance()), CampaignMethods.getInstance());
        MenuItem resultadosFinal= new MenuItem(1981,Messages.get("resultadosFinal"),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(FinalResults.getInstance()), FinalResults.getInstance());
        MenuItem funcionalidadesKits= new MenuItem(1982,Messages.get("funcionalidadesDeKits"),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(KitFeatures.getInstance()), KitFeatures.getInstance());
        MenuItem creacionesIncidencias= new MenuItem(1983, Messages.get("creacionesIncidencias"),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(IncidentCreationTable.getInstance()), IncidentCreationTable.getInstance());
        MenuItem tiposClase= new MenuItem(1984,
                Messages.format("tiposDe1", new String[]{Messages.get("clase")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(ClassTypes.getInstance()), ClassTypes.getInstance());
        MenuItem espacios= new MenuItem(1985,Messages.get("espacios"), ficheros,
                "ficheros-generico.png", null, e -> MenuActions.open(SpaceEntity.getInstance()), SpaceEntity.getInstance());
        MenuItem observacionesTablasInternas= new MenuItem(1986,Messages.get("observacionesTablasInternas"),
                ficheros, "ficheros-generico.png", null, e -> MenuActions.open(InternalTablesObservations.getInstance()), InternalTablesObservations.getInstance());
        MenuItem tiposPausaPresencia= new MenuItem(1987,Messages.format("tiposDe1",
                new String[]{Messages.get("pausaPresencia")}),
                ficheros, "ficheros-generico.png", null,
                e -> MenuActions.open(PresenceExitTypes.getInstance()), PresenceExitTypes.getInstance());

        // ===== Informes =====
        MenuItem informes = new MenuItem(20, Messages.get("informes"), root, "informes-avanzados.png", null, null, null);
        MenuItem distribucionesGuardadas = new MenuItem(2001, Messages.get("distribucionesGuardadas"),
                informes, "informes.png", null, e -> MenuActions.open(SavedDistributionTable.getInstance()), SavedDistributionTable.getInstance());
        MenuItem cuadrosMando = new MenuItem(2002, Messages.get("cuadrosDeMando"),
                informes, "informes-avanzados.png", null, e -> MenuActions.open(DashboardTable.getInstance()), DashboardTable.getInstance());

        // ===== Utilidades =====
        MenuItem utilidades = new MenuItem(21, Messages.get("utilidades"), root, "utilidades.png", null, null, null);
        MenuItem asistentePuesta = new MenuItem(2101, Messages.get("asistenteDePuestaEnMarcha"),
                utilidades, "procedimientos.png", null, e -> MenuActions.startSetupWizard(), null);
        MenuItem importacionesGuardadas = new MenuItem(2102, Messages.get("importacionesGuardadas"),
                utilidades, "importar.png", null, e -> MenuActions.open(SavedImportTable.getInstance()), SavedImportTable.getInstance());
        MenuItem importadorGenerico = new MenuItem(2103, Messages.get("importadorGenerico"),
                utilidades, "importar.png", Messages.get("importar"), e -> MenuActions.openGenericImporter(), null);
        MenuItem importadorImagenes = new MenuItem(2104, Messages.get("importardorDeImagenes"),
                utilidades, "importar.png", null, e -> MenuActions.openImageImporter(), null);
        MenuItem formatos = new MenuItem(2105, Messages.get("formatos"), utilidades, "gestor-formatos.png", null,
                e -> MenuActions.open(StoredFormats.getInstance()), StoredFormats.getInstance());
        MenuItem mantenimientoTecnico = new MenuItem(2106, Messages.get("mantenimientoTecnico"),
                utilidades, "utilidades.png", null, null, null);
        MenuItem comprobarCamposCalculados = new MenuItem(210601,
                Messages.format("comprobar1", new String[]{Messages.get("camposCalculados")}),
                mantenimientoTecnico, "comprobar-datos.png", null, e -> MenuActions.checkCalculatedFields(), null);
        // The evaluation and memory entries, along with verificarLector and borrarTemporales, are
        // attached to mantenimientoTecnico without any condition.
        MenuItem evaluarRendimiento = new MenuItem(210602, Messages.get("evaluarRendimiento"),
                mantenimientoTecnico, "evaluar-rendimiento.png", Messages.get("velocidad"),
                e -> MenuActions.evaluatePerformance(), null);
        MenuItem memoria = new MenuItem(210603, Messages.get("memoria"), mantenimientoTecnico,
                "evaluar-rendimiento.png", null, e -> MenuActions.showMemory(), null);
        // Backup and restore call DataBackup directly. They are attached only when
        // RolePermissions.backups holds and the database session is a MysqlDatabase instance.
        MenuItem copiaSeguridad = new MenuItem(210604, Messages.get("copiaDeSeguridad"),
                mantenimientoTecnico, null, null, e -> DataBackup.startBackup(), null);
        // Space cleanup and image compaction are attached together under
        // RolePermissions.spaceCleanup.
        MenuItem liberarEspacio = new MenuItem(210605, Messages.get("liberarEspacio"),
                mantenimientoTecnico, null, null, e -> StorageCleaner.freeSpace(), null);
        MenuItem restaurarCopia = new MenuItem(210606, Messages.get("restaurarCopia"),
                mantenimientoTecnico, null, null, e -> DataBackup.restoreBackup(), null);
        MenuItem borrarTemporales = new MenuItem(210607, Messages.get("borrarFicherosTemporales"),
                mantenimientoTecnico, null, null, e -> TempFileCleaner.startTempCleanup(), null);
        MenuItem verificarLector = new MenuItem(210608,
                Messages.format("verificar1", new String[]{Messages.get("lectorCodigoBarras")}),
                mantenimientoTecnico, "codigo-barras.png", null, e -> MenuActions.verifyBarcodeReader(), null);
        MenuItem compactarImagenes = new MenuItem(210609,
                Messages.format("compactar1", new String[]{Messages.get("imagenes")}),
                mantenimientoTecnico, "imagen.png", null, e -> ImageResizer.compactImages(), null);
        MenuItem auditoria = new MenuItem(2107, Messages.get("auditoria"),
                utilidades, "comprobar-datos.png", null, e -> MenuActions.openAudit(), null);
        MenuItem configuracionAplicacion = new MenuItem(2108,
                Messages.get("configuracionDeLaAplicacion"), utilidades, "configuracion.png", null,
                e -> MenuActions.openAppConfiguration(), null);
        MenuItem accesos = new MenuItem(2109, Messages.get("accesos"), utilidades, null, null,
                e -> MenuActions.open(AccessLogTable.getInstance()), AccessLogTable.getInstance());
        MenuItem coloresTabla = new MenuItem(2110, Messages.get("coloresDeTabla"), utilidades, null, null,
                e -> MenuActions.open(TableColorTable.getInstance()), TableColorTable.getInstance());
        MenuItem roles = new MenuItem(2111, Messages.get("roles"), utilidades, "privilegios.png", null,
                e -> MenuActions.open(RolesModule.getInstance()), RolesModule.getInstance());
        MenuItem tablonNotas = new MenuItem(2112, Messages.get("tablonDeNotas"), utilidades, null, null,
                e -> MenuActions.openNoteBoard(), null);
        // Initial-imports sub-group. It is attached under utilidades with its import entries only
        // when RolePermissions.initialImports holds.
        MenuItem importacionesIniciales = new MenuItem(2113, Messages.get("importacionesIniciales"),
                root, "importar.png", null, null, null);
        MenuItem importarDesdeV2 = new MenuItem(211301, Messages.get("importarDesdeV2"),
                importacionesIniciales, "importar.png", null, e -> MenuActions.importFromV2(), null);
        MenuItem importarFactusol = new MenuItem(211302,
                Messages.format("importarDesde1", new String[]{"FactuSol"}),
                importacionesIniciales, "importar.png", null, e -> MenuActions.importFromFactuSol(), null);
        MenuItem importarModelo = new MenuItem(211303, Messages.get("importarModelo"),
                importacionesIniciales, "importar.png", null, e -> MenuActions.importModel(), null);
        // The import-from-installation entry is attached only when more than one window is open,
        // per Aplicacion.openWindows.size().
        MenuItem importarInstalacion = new MenuItem(211304,
                Messages.format("importarDesde1", new String[]{"Examplia"}),
                importacionesIniciales, "importar.png", null, e -> MenuActions.importFromInstallation(), null);
        MenuItem importarDistritoK = new MenuItem(211305,
                Messages.format("importarDesde1", new String[]{"Distrito K"}),
                importacionesIniciales, "importar.png", null, e -> MenuActions.importFromDistritoK(), null);
        MenuItem importarOfiPlus = new MenuItem(211306,
                Messages.format("importarDesde1", new String[]{"OfiPlus"}),
                importacionesIniciales, "importar.png", null, e -> MenuActions.importFromOfiPlus(), null);
        MenuItem comparador = new MenuItem(2114, Messages.get("comparador"), utilidades,
                "comprobar-datos.png", null, e -> MenuActions.openComparator(), null);
        MenuItem tareasProgramadas = new MenuItem(2115, Messages.get("tareasProgramadas"),
                utilidades, "tarea.png", null, e -> MenuActions.openList(ScheduledTasks.getTableInstance()), null);
        MenuItem tablasPersonalizadas = new MenuItem(2116, Messages.get("tablasPersonalizadas"),
                utilidades, "tabla.png", null, e -> {
            // The custom table definitions open only when confirmDelicateAction returns 0; any other
            // result leaves the action with no effect.
            if (Dialogs.confirmDelicateAction("")==0) MenuActions.open(CustomTableDefinition.getInstance());
        }, null);
        MenuItem cambiarDigitos = new MenuItem(2117,
                Messages.format("cambiar1", new String[]{Messages.get("digitosDeCuentas")}),
                utilidades, null, null, e -> AccountDigitsChanger.changeAccountDigits(), null);
        // The image-resize entry is attached together with importadorImagenes under
        // RolePermissions.imageImporter.
        MenuItem redimensionarImagenes = new MenuItem(2118, Messages.get("redimensionarImagenes"),
                utilidades, "maximizar.png", null, e -> ResizeDialog.showResizeDialog(), null);
        MenuItem leerCieI = new MenuItem(2119, Messages.get("leer")+" CIEI",
                utilidades, "codigo-barras.png", null, e -> MenuActions.readCiei(), null);
        MenuItem verPlano = new MenuItem(2120, Messages.get("verPlano"),
                utilidades, "comodin.png", null,
                e -> MenuActions.viewBlueprint(), null);
        // The electronic invoice sending entry calls FacturaeExporter.sendInvoiceRequest and is
        // attached to utilidades without any condition.
        MenuItem enviarFace= new MenuItem(2121, Messages.format("enviar1",new String[]{"FACE (BETA)"}),
                utilidades, "comodin.png", null,
                e -> FacturaeExporter.sendInvoiceRequest(), null);
        MenuItem camposCalculadosUtil = new MenuItem(2122, Messages.get("camposCalculados"),
                utilidades, null, null, e -> MenuActions.open(CalculatedFieldsTable.getInstance()), CalculatedFieldsTable.getInstance());

        // ===== Ayuda =====
        MenuItem ayuda = new MenuItem(22, Messages.get("ayuda"), root, "ayuda.png", null, null, null);
        // The manual address is built on each click by appending the current idioma value from
        // ValueCache as the query parameter, so a language change is picked up without rebuilding
        // the menu.
        MenuItem manualEnLinea = new MenuItem(2201, Messages.get("manualEnLinea"), ayuda,
                "ayuda.png", null, e -> DeviceUtils.openUrl("https://doc.examplia.example/?idi=" + (ValueCache.getByName("idioma").asText())), null);
        MenuItem videoTutoriales = new MenuItem(2202, Messages.get("videoTutoriales"), ayuda,
                "ayuda.png", null, e -> MenuActions.showHelp(4850), null);
        MenuItem contacto = new MenuItem(2203, Messages.get("contacto"), ayuda,
                "contacto.png", null, e -> MenuActions.showContact(), null);
        MenuItem webProducto = new MenuItem(2204, Messages.get("webIsbue"), ayuda,
                "informacion.png", null, e -> DeviceUtils.openUrl("https://www.examplia.example/"), null);
        MenuItem ayudaGeneral = new MenuItem(2205, Messages.get("ayuda"), ayuda,
                "ayuda.png", null, e -> MenuActions.showHelp(0), null);
        // acercaDe and the verifactu entry both call showAbout, passing false and true
        // respectively. The verifactu entry is attached only while Aplicacion.verifactuEnabled is
        // set.
        MenuItem acercaDe = new MenuItem(2206, Messages.get("acercaDe"), ayuda,
                "informacion.png", null, e -> MenuActions.showAbout(false), null);
        MenuItem controlUso = new MenuItem(2207,Messages.format("controlDe1",new String[]{(Messages.get("uso"))}), ayuda,
                "informacion.png", null, e -> UsageControl.start(), null);
        MenuItem ultimasNoticias = new MenuItem(2208, Messages.get("ultimasNoticias"), ayuda,
                "ayuda.png", null, e -> MenuActions.showLatestNews(), null);

        // ===== Ayuda (Editor) =====
        MenuItem editorAyuda = new MenuItem(2209, Messages.format("editor1",new String[]{Messages.get("ayuda")}), ayuda,
                "editar.png", null, e -> MenuActions.open(HelpTopics.getInstance()), HelpTopics.getInstance());
        MenuItem sinonimosAyuda = new MenuItem(2210, Messages.get("sinonimos")+" "+Messages.get("ayuda"), ayuda,
                "editar.png", null, e -> MenuActions.open(HelpSynonyms.getInstance()), HelpSynonyms.getInstance());
        MenuItem historialAyuda = new MenuItem(2211, Messages.get("historial")+ " "+Messages.get("ayuda"), ayuda,
                "lineas-doc.png", null, e -> MenuActions.openList(HelpHistory.getTableInstance()), null);
        MenuItem novedades = new MenuItem(2212, Messages.get("novedades"), ayuda,
                "editar.png", null, e -> MenuActions.open(NovedadTable.getInstance()), NovedadTable.getInstance());
        MenuItem ultimasNoticiasEditor = new MenuItem(2213, Messages.get("ultimasNoticias"), ayuda,
                "editar.png", null, e -> MenuActions.open(NewsTable.getInstance()), NewsTable.getInstance());
        MenuItem verifactu = new MenuItem(2214, "VERI*FACTU", ayuda,
                "informacion.png", "verifactu", e -> MenuActions.showAbout(true), null);

        // ===== Salida =====
        MenuItem salir = new MenuItem(23, Messages.get("salida_AP"), root, "salir.png", null,
                e -> MenuActions.exitApplication(), null);

        // ===== Gastos =====
        MenuItem gastos = new MenuItem(24, Messages.get("gastos"), root, "gastos.png", null, null, null);
        MenuItem categoriasGastos = new MenuItem(2401,
                Messages.format("categoriasDe1", new String[]{Messages.get("gastos")}),
                gastos, "gastos.png", null, e -> MenuActions.open(ExpensesTable.getInstance()), ExpensesTable.getInstance());
        MenuItem conceptosGastos = new MenuItem(2402, Messages.get("conceptosDeGastos"),
                gastos, "gastos.png", null, e -> MenuActions.open(ExpenseConceptTable.getInstance()), ExpenseConceptTable.getInstance());
        MenuItem facturasGastos = new MenuItem(2403, Messages.get("gastos"), gastos,
                "factura.png", Messages.get("facturasDeGastos"), e -> MenuActions.open(ExpenseInvoiceTable.getInstance()), ExpenseInvoiceTable.getInstance());
        MenuItem controlComisiones = new MenuItem(2404,
                Messages.format("controlDe1", new String[]{Messages.get("comisiones")}),
                gastos, "control.png", null, null, null);
        // openCommissionControl takes the code's last two digits minus one: 240401 gives 0 and
        // 240402 gives 1.
        MenuItem comisionesAgente = new MenuItem(240401, Messages.get("comisionesDeAgente"),
                controlComisiones, "control.png", null, e -> MenuActions.openCommissionControl(0), null);
        MenuItem comisionesColaboradores = new MenuItem(240402, Messages.get("comisionesDeColaboradores"),
                controlComisiones, "control.png", null, e -> MenuActions.openCommissionControl(1), null);
        MenuItem controlGastos = new MenuItem(2405,
                Messages.format("controlDe1", new String[]{Messages.get("gastos")}), gastos,
                "control.png", null, null, null);
        MenuItem pagoGastos = new MenuItem(240501,
                Messages.format("pagoDe1", new String[]{Messages.get("gastos")}), controlGastos,
                "control.png", null, e -> MenuActions.openExpenseControl(0), null);
        MenuItem gastosLlamadas = new MenuItem(240502,
                Messages.format("gastosDe1", new String[]{Messages.get("llamadas")}), controlGastos,
                "control.png", null, e -> MenuActions.openCallExpenses(), null);
        MenuItem gastosLaborales = new MenuItem(2406, Messages.get("gastosLaborales"), gastos,
                "factura.png", null, e -> MenuActions.open(LaborExpense.getInstance()), LaborExpense.getInstance());

        // ===== Impuestos =====
        MenuItem impuestos = new MenuItem(25, Messages.get("impuestos"), root, "impuestos.png", null, null, null);
        MenuItem modelos347 = new MenuItem(2501, Messages.get("modelos") + " 347",
                impuestos, "impuestos.png", null, e -> MenuActions.open(Model347.getInstance()), ExpensesTable.getInstance());
        MenuItem controlImpuestos = new MenuItem(2502,
                Messages.format("controlDe1", new String[]{Messages.get("impuestos")}), impuestos,
                "control.png", null, null, null);
        // openTaxControl takes the code's last two digits minus one, from 250201 giving 0 to
        // 250207 giving 6. retenciones is attached together with resumenIva under vatSummary.
        MenuItem resumenIva = new MenuItem(250201,
                Messages.format("resumenDe1", new String[]{Messages.get("IVA")}),
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(0), null);
        MenuItem registroIvaRepercutido = new MenuItem(250202,
                Messages.format("registro1", new String[]{Messages.get("IVARepercutido")}),
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(1), null);
        MenuItem registroIvaSoportado = new MenuItem(250203,
                Messages.format("registro1", new String[]{Messages.get("IVASoportado")}),
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(2), null);
        MenuItem calculo347 = new MenuItem(250204, Messages.get("calculo") + " 347",
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(3), null);
        MenuItem siiEnviar = new MenuItem(250205, "SII " + Messages.get("enviar"),
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(4), null);
        MenuItem siiConsulta = new MenuItem(250206, "SII " + Messages.get("consulta"),
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(5), null);
        MenuItem retenciones = new MenuItem(250207, Messages.get("retenciones"),
                controlImpuestos, "control.png", null, e -> MenuActions.openTaxControl(6), null);

        // ===== Tablas Personalizadas =====
        MenuItem tablasPersonalizadasMenu = new MenuItem(26, Messages.get("tablasPersonalizadas"),
                root, "tabla.png", null, null, null);

        // ===== SAT =====
        MenuItem sat = new MenuItem(27, Messages.get("sat"), null, "sat.png",
                Messages.get("servicioAsistenciaTecnica"), null, null);
        MenuItem intervenciones = new MenuItem(2701, Messages.get("intervenciones"),
                sat, "intervenciones.png", null, e -> MenuActions.open(Intervenciones.getInstance()), Intervenciones.getInstance());
        MenuItem partesTrabajo = new MenuItem(2702, Messages.get("partesDeTrabajo"),
                sat, "partes-trabajo.png", null, e -> MenuActions.open(WorkPart.getInstance()), WorkPart.getInstance());
        MenuItem tiposIntervenciones = new MenuItem(2703,
                Messages.format("tiposDe1", new String[]{Messages.get("intervenciones")}),
                sat, null, null, e -> MenuActions.open(InterventionTypes.getInstance()), InterventionTypes.getInstance());
        MenuItem tareas = new MenuItem(2704, Messages.get("tareas"), sat, null, null,
                e -> MenuActions.open(TaskTableDefinition.getInstance()), TaskTableDefinition.getInstance());
        MenuItem trabajos = new MenuItem(2705, Messages.get("trabajos"), sat, null, null,
                e -> MenuActions.open(Jobs.getInstance()), Jobs.getInstance());

        // ===== Registro de Presencia (raíz) =====
        MenuItem registroPresenciaRoot = new MenuItem(28, Messages.get("registroDePresencia"),
                null, "registro_presencia.png", null, null, null);

        // =====================================================================
        // Añadir hijos al root y filtrar por permisos
        // =====================================================================
        root.addChild(personas);
        // Most table entries follow this pattern: the entry is added only when the table's
        // getPageSize() result is above 2. For example, a value of 2 keeps clientes out, while 3
        // adds it. Note that clientes, distribucionPersonas and consultaArticulos all test the
        // same table instance.
        if (PersonaTable.getInstance().getPageSize()>2) {
            personas.addChild(clientes);
        }
        if (AgentTable.getInstance().getPageSize()>2) {
            personas.addChild(agentes);
        }
        if (ProveedorTable.getInstance().getPageSize()>2) {
            personas.addChild(proveedores);
        }
        if (CreditorsTable.getInstance().getPageSize()>2) {
            personas.addChild(acreedores);
        }
        if (TransportistaTable.getInstance().getPageSize()>2) {
            personas.addChild(transportistas);
        }
        if (PartnerGroupTable.getInstance().getPageSize()>2) {
            personas.addChild(grupos);
        }
        if (Routes.getInstance().getPageSize()>2) {
            personas.addChild(rutas);
        }
        // Distribution entries need both the source table's page-size test and
        // RolePermissions.distributions. Failing either one keeps the entry out.
        if (PersonaTable.getInstance().getPageSize()>2 && RolePermissions.distributions) {
            personas.addChild(distribucionPersonas);
        }
        if (RolePermissions.customerControl) {
            personas.addChild(controlClientes);
        }
        if (RolePermissions.supplierControl) {
            personas.addChild(controlProveedores);
        }
        if (RolePermissions.locationControl) {
            personas.addChild(controlLocalizaciones);
        }
        // controlPresencia here needs both the presence page-size test and the presenceTracking
        // flag. The same pair gates registroPresencia under produccion and the
        // registroPresenciaRoot group.
        if (PresenceRecordTable.getInstance().getPageSize()>2 && RolePermissions.presenceTracking) {
            personas.addChild(controlPresencia);
        }
        // The article group is attached before any child test, so a role that passes none of the
        // tests below still sees an empty Artículos group.
        root.addChild(articulos);
        if (Articles.getInstance().getPageSize()>2) {
            articulos.addChild(productos);
        }
        if (FamilyTable.getInstance().getPageSize()>2) {
            articulos.addChild(familias);
        }
        if (ArticleGroupTable.getInstance().getPageSize()>2) {
            articulos.addChild(gruposArticulos);
        }
        // Uses the flag computed at the start of the build. For example, a setting of 1 yields
        // finishesFlag 0 and hides the finishes entry even when the table passes the page-size
        // test.
        if (FinishSetTable.getInstance().getPageSize()>2 && finishesFlag!=0) {
            articulos.addChild(conjuntosAcabados);
        }
        if (Lot.getInstance().getPageSize()>2 && usesLots) {
            articulos.addChild(lotes);
        }
        if (Kit.getInstance().getPageSize()>2) {
            articulos.addChild(kits);
        }
        if (Articles.getInstance().getPageSize()>2 && RolePermissions.distributions) {
            articulos.addChild(distribucionArticulos);
        }
        if (Articles.getInstance().getPageSize()>2) {
            articulos.addChild(consultaArticulos);
        }
        // The group is attached when any of the three flags holds. Each flag then adds at least
        // one child, so the group is never left empty: breakdown alone still adds desgloseAlmacen.
        if (RolePermissions.articleBreakdown || RolePermissions.articleMovements || RolePermissions.priceControl) {
            articulos.addChild(controlArticulos);
            if (RolePermissions.articleMovements) controlArticulos.addChild(movimientosArticulo);
            if (RolePermissions.priceControl){
                controlArticulos.addChild(calculoPrecios);
                controlArticulos.addChild(cambiosPrecios);
                controlArticulos.addChild(costeComposiciones);
            }
            if (RolePermissions.articleBreakdown) {
                controlArticulos.addChild(desgloseAlmacen);
                // Re-reads the finishes and lots settings rather than using finishesFlag and
                // usesLots. Both follow the same rules, and the casts need a Long and a Boolean
                // respectively.
                if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1)
                    controlArticulos.addChild(desgloseAcabado);
                if ((Boolean) ValueCache.getByName("usar_lotes").getValue())
                    controlArticulos.addChild(desgloseLote);
            }
            // The serial-number entry sits inside the permission block but depends only on the
            // usar_numeros_seriales setting, so it needs one of the three flags just to be
            // reachable.
            if ((Boolean)ValueCache.getByName("usar_numeros_seriales").getValue())
                controlArticulos.addChild(controlSeriales);
        }
        if (RolePermissions.rateControl){
            articulos.addChild(controlTarifas);
            controlTarifas.addChild(tarifasArticulos);
            controlTarifas.addChild(tarifasClientes);
            controlTarifas.addChild(preciosClientes);
        }
        // Document entries for sales use the getCurrent() views. Each is independent, so any
        // subset can appear.
        root.addChild(ventas);
        if (BudgetDocument.getCurrent().getPageSize()>2) ventas.addChild(presupuestos);
        if (OrderDocument.getCurrent().getPageSize()>2) ventas.addChild(pedidos);
        if (AlbaranView.getCurrent().getPageSize()>2) ventas.addChild(albaranes);
        if (InvoiceListView.getCurrent().getPageSize()>2) ventas.addChild(facturas);
        if (ContractDocument.getCurrent().getPageSize()>2) ventas.addChild(contratos);
        if (RolePermissions.pointOfSale) ventas.addChild(tpv);
        if (Rates.getInstance().getPageSize()>2) ventas.addChild(tarifas);
        if (VirtualStore.getInstance().getPageSize()>2) ventas.addChild(tiendasVirtuales);
        if ( DeliveryNoteShipmentEntity.getInstance().getPageSize()>2 ) ventas.addChild(enviosAlbaranes);
        if (Aplicacion.verifactuEnabled && (InvoiceRecord.getInstance().getPageSize() > 2)) ventas.addChild(registroFacturacion);
        if (Aplicacion.verifactuEnabled && (EventLogTable.getInstance().getPageSize() > 2)) ventas.addChild(registroEventos);
        // Since && binds tighter than ||, this is an OR of five groups. Each group pairs a source
        // view above 2, a target view of at least 4 and, except for calls, a permission. Example:
        // an AlbaranView page size of 3, an InvoiceListView page size of 4 and
        // deliveryNoteInvoicing true satisfy the first group and add facturacionAlbaranes below.
        if (AlbaranView.getCurrent().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4 && RolePermissions.deliveryNoteInvoicing
                || OrderDocument.getCurrent().getPageSize()>2 && AlbaranView.getCurrent().getPageSize()>=4 && RolePermissions.orderManagement
                || ContractDocument.getCurrent().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4 && RolePermissions.contractInvoicing
                || InvoiceListView.getCurrent().getPageSize()>2 && CollectionsList.getInstance().getPageSize()>=4 && RolePermissions.invoiceCollection
                || Call.getInstance().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4){
            ventas.addChild(controlVentas);
            // The tests below repeat the five groups one by one. Order management is added first,
            // so gestionPedidos leads the sub-menu even though facturacionAlbaranes has the lower
            // code.
            if (OrderDocument.getCurrent().getPageSize()>2 && AlbaranView.getCurrent().getPageSize()>=4 && RolePermissions.orderManagement) {
                controlVentas.addChild(gestionPedidos);
            }
            if (AlbaranView.getCurrent().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4 && RolePermissions.deliveryNoteInvoicing)
                controlVentas.addChild(facturacionAlbaranes);
            if (ContractDocument.getCurrent().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4 && RolePermissions.contractInvoicing)
                controlVentas.addChild(facturacionContratos);
            if (InvoiceListView.getCurrent().getPageSize()>2 && CollectionsList.getInstance().getPageSize()>=4 && RolePermissions.invoiceCollection)
                controlVentas.addChild(cobroFacturas);
            if (Call.getInstance().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4) controlVentas.addChild(facturacionLlamadas);
        }
        // The four profitability children are added unconditionally once the flag holds, with no
        // page-size test on their document views.
        if (RolePermissions.profitability){
            ventas.addChild(controlRentabilidad);
            controlRentabilidad.addChild(rentabilidadPresupuestos);
            controlRentabilidad.addChild(rentabilidadPedidos);
            controlRentabilidad.addChild(rentabilidadAlbaranes);
            controlRentabilidad.addChild(rentabilidadFacturas);
        }
        if (RolePermissions.depositControl) ventas.addChild(controlDeposito);
        ventas.addChild(controlAlquileres);
        if (RolePermissions.salesTraceability) {
            ventas.addChild(trazabilidadVentas);
            trazabilidadVentas.addChild(trazPresupuestos);
            trazabilidadVentas.addChild(trazPedidos);
            trazabilidadVentas.addChild(trazAlbaranes);
            trazabilidadVentas.addChild(trazFacturas);
        }
        // Purchase documents use getInstance(), and each entry has its own page-size test.
        root.addChild(compras);
        if (PurchaseBudgetDocument.getInstance().getPageSize()>2) compras.addChild(presupuestosCompras);
        if (PurchaseOrderDocument.getInstance().getPageSize()>2) compras.addChild(pedidosProveedor);
        if (DeliveryNotes.getInstance().getPageSize()>2) compras.addChild(entradas);
        if (PurchaseInvoice.getInstance().getPageSize()>2) compras.addChild(facturasCompras);
        if (InventoryCountTable.getInstance().getPageSize()>2) compras.addChild(recuentosInventario);
        if (TankCountTable.getInstance().getPageSize()>2) compras.addChild(recuentosDeposito);
        // Attached when any of the four purchase flags holds, with each flag adding its own child.
        // The order is ordering, management, invoicing, payment, which differs from code order.
        if (RolePermissions.purchaseInvoicing || RolePermissions.supplierOrderManagement ||RolePermissions.supplierOrdering || RolePermissions.purchaseInvoicePayment){
            compras.addChild(controlCompras);
            if (RolePermissions.supplierOrdering) {
                controlCompras.addChild(pedirProveedor); }
            if (RolePermissions.supplierOrderManagement) {
                controlCompras.addChild(gestionPedidosProveedor);
            }
            if (RolePermissions.purchaseInvoicing) {
                controlCompras.addChild(facturacionCompras);
            }
            if (RolePermissions.purchaseInvoicePayment) {
                controlCompras.addChild(pagoFacturasCompras);
            }
        }
        // Six flags can open the warehouse control group. The lots and finishes inventory entries
        // additionally need stockControl and their settings.
        if (RolePermissions.inventoryValuation || RolePermissions.stockControl || RolePermissions.rotations || RolePermissions.warehouseForecast ||
                RolePermissions.profitability || RolePermissions.countControl){
            compras.addChild(controlAlmacen);
            if (RolePermissions.inventoryValuation) controlAlmacen.addChild(valoracionInventario);
            if (RolePermissions.stockControl) controlAlmacen.addChild(controlExistencias);
            if (RolePermissions.rotations) controlAlmacen.addChild(rotaciones);
            if (RolePermissions.warehouseForecast) controlAlmacen.addChild(previsionAlmacen);
            if (RolePermissions.profitability) controlAlmacen.addChild(rentabilidadArticulos);
            if (RolePermissions.countControl) controlAlmacen.addChild(controlRecuentos);
            if (RolePermissions.stockControl){
                if ((Boolean) ValueCache.getByName("usar_lotes").getValue())
                    controlAlmacen.addChild(inventarioLotes);
                if ((Long)ValueCache.getByName("uso_de_acabados").getValue() > 1)
                    controlAlmacen.addChild(inventarioAcabados);
            }
        }
        if (RolePermissions.supplierApiControl) compras.addChild(controlApiProveedores);
        if (RolePermissions.purchaseTraceability){
            compras.addChild(trazabilidadCompras);
            trazabilidadCompras.addChild(trazPresupuestosCompras);
            trazabilidadCompras.addChild(trazPedidosProveedor);
            trazabilidadCompras.addChild(trazEntradas);
            trazabilidadCompras.addChild(trazFacturasCompras);
        }
        // Expense table entries are tested individually, but controlGastos and gastosLlamadas are
        // added without conditions, and only pagoGastos depends on expensePayment.
        root.addChild(gastos);
        if (ExpenseInvoiceTable.getInstance().getPageSize()>2) gastos.addChild(facturasGastos);
        if (LaborExpense.getInstance().getPageSize()>2) gastos.addChild(gastosLaborales);
        if (ExpensesTable.getInstance().getPageSize()>2) gastos.addChild(categoriasGastos);
        if (ExpenseConceptTable.getInstance().getPageSize()>2) gastos.addChild(conceptosGastos);
        gastos.addChild(controlGastos);
        if ( RolePermissions.expensePayment) controlGastos.addChild(pagoGastos);
        controlGastos.addChild(gastosLlamadas);
        // The commission group appears only when one of its two flags holds, and each flag adds
        // its own child.
        if (RolePermissions.agentCommissions || RolePermissions.collaboratorCommissions){
            gastos.addChild(controlComisiones);
            if (RolePermissions.agentCommissions) controlComisiones.addChild(comisionesAgente);
            if (RolePermissions.collaboratorCommissions) controlComisiones.addChild(comisionesColaboradores);
        }
        // Treasury entries are added in this order, which differs from construction order:
        // trasvases and gastosFinancieros sit between arqueosCaja and bancos.
        root.addChild(tesoreria);
        if (CollectionsList.getInstance().getPageSize()>2) tesoreria.addChild(cobros);
        if (CollectionRemittance.getInstance().getPageSize()>2) tesoreria.addChild(remesasCobros);
        if (PaymentTable.getInstance().getPageSize()>2) tesoreria.addChild(pagos);
        if (PaymentRemittance.getInstance().getPageSize()>2) tesoreria.addChild(remesasPagos);
        if (CajaTable.getInstance().getPageSize()>2) tesoreria.addChild(cajas);
        if (CashClosing.getInstance().getPageSize()>2) tesoreria.addChild(arqueosCaja);
        if (TrasvaseTable.getInstance().getPageSize()>2) tesoreria.addChild(trasvases);
        if (FinancialProductTable.getInstance().getPageSize()>2) tesoreria.addChild(productosFinancieros);
        if (BankEntryTable.getInstance().getPageSize()>2) tesoreria.addChild(gastosFinancieros);
        if (Banks.getInstance().getPageSize()>2) tesoreria.addChild(bancos);
        if (PaymentMethodTable.getInstance().getPageSize()>2) tesoreria.addChild(formasPago);
        // && binds tighter than ||, so the last clause requires both purchaseInvoicePayment and
        // expensePayment. The other four clauses each stand alone. Each clause matches one child
        // below, so the group is not attached empty. For example, a CashClosing page size of 4
        // alone adds controlCaja.
        if (RolePermissions.treasuryForecast || RolePermissions.bankReconciliation || CashClosing.getInstance().getPageSize() >= 4
                || RolePermissions.treasuryStatement || RolePermissions.purchaseInvoicePayment && RolePermissions.expensePayment){
            tesoreria.addChild(controlTesoreria);
            if (RolePermissions.treasuryForecast) controlTesoreria.addChild(previsionTesoreria);
            if (RolePermissions.bankReconciliation) controlTesoreria.addChild(conciliacion);
            if (CashClosing.getInstance().getPageSize() >= 4) controlTesoreria.addChild(controlCaja);
            if (RolePermissions.treasuryStatement) controlTesoreria.addChild(extractoTesoreria);
            if (RolePermissions.purchaseInvoicePayment && RolePermissions.expensePayment) controlTesoreria.addChild(pagoFacturas); }
        // Everything in this block depends on RolePermissions.accounting. Without it, neither
        // contabilidad nor its controlContabilidad group is attached here, and informes skips
        // controlContabilidad under the same flag.
        if (RolePermissions.accounting){
            root.addChild(contabilidad);
            if (AccountTable.getInstance().getPageSize()>2) contabilidad.addChild(cuentas);
            if (JournalEntries.getInstance().getPageSize()>2) contabilidad.addChild(asientos);
            if (ConceptTable.getInstance().getPageSize()>2) contabilidad.addChild(conceptos);
            if (CostCentersTable.getInstance().getPageSize()>2) contabilidad.addChild(centrosCoste);
            if (AccountingTable.getInstance().getPageSize()>2) contabilidad.addChild(contabilidades);
            if (FixedAssetModule.getInstance().getPageSize()>2) contabilidad.addChild(inmovilizado);
            // The definitions sub-group appears when either table exceeds 2, and each child then
            // repeats its own table's test.
            if (BalanceDefinitionTable.getInstance().getPageSize()>2 || AutoEntryDefinitions.getInstance().getPageSize()>2){
                contabilidad.addChild(definiciones);
                if (BalanceDefinitionTable.getInstance().getPageSize()>2) definiciones.addChild(definicionesCuentasAnuales);
                if (AutoEntryDefinitions.getInstance().getPageSize()>2) definiciones.addChild(definicionesAsientos);
            }
            // The accounting control group is attached whenever accounting holds. libroDiario,
            // libroDiarioResumido and controlInmovilizado are added unconditionally, so it always
            // has children.
            contabilidad.addChild(controlContabilidad);
            if ( RolePermissions.accountingPosting ) controlContabilidad.addChild(contabilizacion);
            if ( RolePermissions.ledgerStatement ) controlContabilidad.addChild(extractoContable);
            if ( RolePermissions.annualAccounts ) controlContabilidad.addChild(cuentasAnuales);
            if ( RolePermissions.accountingBudgets ) controlContabilidad.addChild(controlPresupuestosContables);
            if ( RolePermissions.monthlySummary ) controlContabilidad.addChild(resumenMensual);
            if ( RolePermissions.balances ) controlContabilidad.addChild(balances);
            // resultadosContables uses the same annualAccounts flag as cuentasAnuales, so the two
            // appear or disappear together.
            if ( RolePermissions.annualAccounts ) controlContabilidad.addChild(resultadosContables);
            if ( RolePermissions.balanceTam ) controlContabilidad.addChild(tamSaldos);
            // Opening needs both tables at a page size of at least 4, a stricter bar than the >2
            // used for their table entries. A value of 3 shows the tables but not this entry.
            if ( AccountingTable.getInstance().getPageSize() >=4 && JournalEntries.getInstance().getPageSize() >=4) controlContabilidad.addChild(aperturaContabilidad);
            controlContabilidad.addChild(libroDiario);
            controlContabilidad.addChild(libroDiarioResumido);
            // Regularization and closing needs only the journal entries table at 4 or more.
            if ( JournalEntries.getInstance().getPageSize() >=4) controlContabilidad.addChild(regularizacionCierre);
            controlContabilidad.addChild(controlInmovilizado);
        }
        // The taxes group and its control sub-group are attached under this flag alone. The
        // sub-flags only decide which children the control group receives.
        if (RolePermissions.taxes){
            root.addChild(impuestos);
            // The 347 entry needs both its table's page-size test and the model347 flag, and that
            // flag alone also adds calculo347 to the control group.
            if( Model347.getInstance().getPageSize()>2 && RolePermissions.model347 )  impuestos.addChild(modelos347);
            impuestos.addChild(controlImpuestos);
            if ( RolePermissions.vatSummary ) {
                controlImpuestos.addChild(resumenIva);
                controlImpuestos.addChild(retenciones);
            }
            if ( RolePermissions.vatRegisters ) {
                controlImpuestos.addChild(registroIvaRepercutido);
                controlImpuestos.addChild(registroIvaSoportado);
            }
            if ( RolePermissions.model347 ) controlImpuestos.addChild(calculo347);
            if ( RolePermissions.sii ) {
                controlImpuestos.addChild(siiEnviar);
                controlImpuestos.addChild(siiConsulta);
            }
        }
        // The marketing children are added in a fixed order that differs from construction order,
        // each under its own test. The repeated commercialVisits test inside the last block has no
        // further effect.
        if (RolePermissions.marketing) {
            root.addChild(marketing);
            if ( IncidentModule.getInstance().getPageSize()>2) marketing.addChild(incidencias);
            if ( Markets.getInstance().getPageSize()>2) marketing.addChild(mercados);
            if ( CampanaTable.getInstance().getPageSize()>2) marketing.addChild(campanas);
            if ( Advertisement.getInstance().getPageSize()>2) marketing.addChild(anuncios);
            if ( PublicationTable.getInstance().getPageSize()>2) marketing.addChild(publicaciones);
            if ( RolePermissions.telemarketing) marketing.addChild(telemarketing);
            if ( CallMonitorTable.getTableInstance().getPageSize()>2) marketing.addChild(monitorLlamadas);
            if ( RolePermissions.emailSending) marketing.addChild(enviarEmail);
            if ( RolePermissions.smsSending) marketing.addChild(enviarSms);
            if ( RolePermissions.commercialVisits) marketing.addChild(visitasComerciales);
            if ( IncidentModule.getInstance().getPageSize()>2 && RolePermissions.distributions) marketing.addChild(distribucionIncidencias);
            if ( Markets.getInstance().getPageSize()>2 && RolePermissions.distributions) marketing.addChild(distribucionMercados);
            if ( CampanaTable.getInstance().getPageSize()>2 && RolePermissions.distributions) marketing.addChild(distribucionCampanas);
            if ( TratamientoEmail.getInstance().getPageSize()>2) marketing.addChild(tratamientoEmail);
            if ( GeographicsTable.getInstance().getPageSize()>2) marketing.addChild(geograficos);
            if ( Call.getInstance().getPageSize()>2) marketing.addChild(llamadas);
            if ( RolePermissions.commercialVisits ){
                marketing.addChild(controlMarketing);
                if ( RolePermissions.commercialVisits ) controlMarketing.addChild(controlVisitas);
            }
        }
        // Production entries are tested individually. The three debug-only entries come first when
        // Aplicacion.debugEnabled is set.
        if (RolePermissions.production ) {
            root.addChild(produccion);
            if (Aplicacion.debugEnabled) {
                if ( Instalaciones.getInstance().getPageSize() >2 ) produccion.addChild(instalacionesPropias);
                if ( IsbueActivity.getTableInstance().getPageSize() > 2) produccion.addChild(actividadInterna);
                if ( UsoIsbue.getTableInstance().getPageSize() > 2) produccion.addChild(usoInterno);
            }
            if ( ProjectTable.getInstance().getPageSize()>2 ) produccion.addChild(proyectos);
            if ( ManufacturingTable.getInstance().getPageSize()>2 ) produccion.addChild(fabricacion);
            if ( ResourceTable.getInstance().getPageSize()>2 ) produccion.addChild(recursos);
            if ( Procedure.getInstance().getPageSize()>2 ) produccion.addChild(procedimientos);
            if ( CertificatesTable.getInstance().getPageSize()>2 ) produccion.addChild(certificados);
            if ( TimeTracking.getTableInstance().getPageSize()>2 ) produccion.addChild(tiempos);
            if ( PresenceRecordTable.getInstance().getPageSize()>2 && RolePermissions.presenceTracking) produccion.addChild(registroPresencia);
        }
        if (RolePermissions.technicalService){
            root.addChild(sat);
            if (Intervenciones.getInstance().getPageSize()>2 ) sat.addChild(intervenciones);
            if (WorkPart.getInstance().getPageSize()>2 ) sat.addChild(partesTrabajo);
            if (InterventionTypes.getInstance().getPageSize()>2 ) sat.addChild(tiposIntervenciones);
            if (TaskTableDefinition.getInstance().getPageSize()>2 ) sat.addChild(tareas);
            if (Jobs.getInstance().getPageSize()>2 ) sat.addChild(trabajos);
        }
        // Attaches registroPresencia and controlPresencia under a second parent. The same objects
        // may already sit under produccion and personas, so both places share a single node.
        if (RolePermissions.presenceTracking && PresenceRecordTable.getInstance().getPageSize()>2){
            root.addChild(registroPresenciaRoot);
            registroPresenciaRoot.addChild(registroPresencia);
            registroPresenciaRoot.addChild(controlPresencia);
        }
        // The document management group is always attached, even when none of its five tables
        // passes its test.
        root.addChild(gestionDocumental);
        if (DocumentEntity.getInstance().getPageSize()>2) gestionDocumental.addChild(documentos);
        if (FileCabinet.getInstance().getPageSize()>2) gestionDocumental.addChild(archivadores);
        if (DossierEntity.getInstance().getPageSize()>2) gestionDocumental.addChild(dosieres);
        if (DocumentationTable.getInstance().getPageSize()>2) gestionDocumental.addChild(documentacion);
        if (DocumentCategoriesTable.getInstance().getPageSize()>2) gestionDocumental.addChild(categoriasDocumentacion);
        root.addChild(ficheros);
        // The lines sub-group appears when any of the ten tables exceeds 2. Each child then
        // repeats its own test, so only the lines of qualifying documents are listed.
        if (BudgetDocument.getCurrent().getPageSize()>2 || OrderDocument.getCurrent().getPageSize()>2 || AlbaranView.getCurrent().getPageSize()>2 ||
                InvoiceListView.getCurrent().getPageSize()>2 || ContractDocument.getCurrent().getPageSize()>2 ||
                PurchaseBudgetDocument.getInstance().getPageSize()>2 || PurchaseOrderDocument.getInstance().getPageSize()>2 || DeliveryNotes.getInstance().getPageSize()>2 ||
                PurchaseInvoice.getInstance().getPageSize()>2 || JournalEntries.getInstance().getPageSize()>2){
            ficheros.addChild(lineas);
            if (BudgetDocument.getCurrent().getPageSize()>2) lineas.addChild(lineasPresupuestos);
            if (OrderDocument.getCurrent().getPageSize()>2) lineas.addChild(lineasPedidos);
            if (AlbaranView.getCurrent().getPageSize()>2) lineas.addChild(lineasAlbaranes);
            if (InvoiceListView.getCurrent().getPageSize()>2) lineas.addChild(lineasFacturas);
            if (ContractDocument.getCurrent().getPageSize()>2) lineas.addChild(lineasContratos);
            if (PurchaseBudgetDocument.getInstance().getPageSize()>2) lineas.addChild(lineasPresupuestosCompras);
            if (PurchaseOrderDocument.getInstance().getPageSize()>2) lineas.addChild(lineasPedidosProveedor);
            if (DeliveryNotes.getInstance().getPageSize()>2) lineas.addChild(lineasEntradas);
            if (PurchaseInvoice.getInstance().getPageSize()>2) lineas.addChild(lineasFacturasCompras);
            if (JournalEntries.getInstance().getPageSize()>2) lineas.addChild(apuntes);
        }
        // The archive sub-group is always attached. Its children check the getArchived() views,
        // which are separate objects from the getCurrent() views tested above.
        ficheros.addChild(archivado);
        if (BudgetDocument.getArchived().getPageSize()>2) archivado.addChild(archivoPresupuestos);
        if (OrderDocument.getArchived().getPageSize()>2) archivado.addChild(archivoPedidos);
        if (AlbaranView.getArchived().getPageSize()>2) archivado.addChild(archivoAlbaranes);
        if (InvoiceListView.getArchived().getPageSize()>2) archivado.addChild(archivoFacturas);
        if (ContractDocument.getArchived().getPageSize()>2) archivado.addChild(archivoContratos);

        // The translations sub-group is always attached. Only the generated entries whose detail
        // section passes the page-size test are added to it, in the order the sections were
        // iterated.
        ficheros.addChild(traducciones);
        for (MenuItem item:(Vector<MenuItem>) sectionItems){
            // handler is read from the entry here and relies on a non-null value. The generated
            // entries all passed their detail section as that argument.
            if (item.handler.getPageSize()>2) traducciones.addChild(item);
        }
        ficheros.addChild(clasificacionesNormalizadas);
        if (CnaeTable.getInstance().getPageSize()>2) clasificacionesNormalizadas.addChild(cnae);
        if (ReadCodeTable.getInstance().getPageSize()>2) clasificacionesNormalizadas.addChild(codigosLer);
        // The two library classification entries depend on the usar_libros setting as well as
        // their own page-size tests.
        if ( (Boolean) ValueCache.getByName("usar_libros").getValue()) {
            if (CduSubject.getInstance().getPageSize()>2) clasificacionesNormalizadas.addChild(materiasCdu);
            if (IbicSubject.getInstance().getPageSize()>2) clasificacionesNormalizadas.addChild(materiasIbic);
        }
        if (BankEntityEntity.getInstance().getPageSize()>2) clasificacionesNormalizadas.addChild(entidadesBancarias);
        if (NipCodeTable.getInstance().getPageSize()>2) clasificacionesNormalizadas.addChild(codigosNip);
        // From here the reference tables are added one by one under the >2 test, in an order that
        // differs from their construction order and their codes.
        if (CommunityTable.getInstance().getPageSize()>2) ficheros.addChild(comunidades);
        if (ProvinciaTable.getInstance().getPageSize()>2) ficheros.addChild(provincias);
        if (MunicipalityTable.getInstance().getPageSize()>2) ficheros.addChild(municipios);
        if (Zone.getInstance().getPageSize()>2) ficheros.addChild(zonas);
        if (ActivitiesTable.getInstance().getPageSize()>2) ficheros.addChild(actividades);
        if (KeyTable.getInstance().getPageSize()>2) ficheros.addChild(etiquetasPersonas);
        if (ArticleTagEntity.getInstance().getPageSize()>2 ) ficheros.addChild(etiquetasArticulos);
        if (IncidentTagTable.getInstance().getPageSize()>2) ficheros.addChild(etiquetasIncidencias);
        if (AccountKeyTable.getInstance().getPageSize()>2) ficheros.addChild(clavesCuentas);
        if (DiarioTable.getInstance().getPageSize()>2) ficheros.addChild(diarios);
        if (Origins.getInstance().getPageSize()>2) ficheros.addChild(origenes);
        if (MarketTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposMercado);
        if (PaymentMethods.getInstance().getPageSize()>2) ficheros.addChild(mediosPago);
        if (DocumentTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposDocumento);
        if (IncidentTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposIncidencia);
        if (IncidentCategoriesTable.getInstance().getPageSize()>2) ficheros.addChild(categoriasIncidencia);
        if (TratamientosLlamadas.getInstance().getPageSize()>2) ficheros.addChild(tratamientosLlamadas);
        if (IncidentResults.getInstance().getPageSize()>2) ficheros.addChild(resultadosIncidencias);
        if (IncidentClassificationTable.getInstance().getPageSize()>2) ficheros.addChild(clasificacionesIncidencias);
        if (CompanyEntity.getInstance().getPageSize()>2) ficheros.addChild(empresas);
        if (Warehouse.getInstance().getPageSize()>2) ficheros.addChild(almacenes);
        if (Series.getInstance().getPageSize()>2) ficheros.addChild(series);
        if (ContractTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposContrato);
        if (ProjectTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposProyecto);
        if (Methods.getInstance().getPageSize()>2) ficheros.addChild(metodos);
        if (EmailServers.getInstance().getPageSize()>2) ficheros.addChild(cuentasEmail);
        if (FtpServers.getInstance().getPageSize()>2) ficheros.addChild(servidoresFtp);
        if (ArticleSeries.getInstance().getPageSize()>2) ficheros.addChild(seriesArticulos);
        if (ClassTable.getInstance().getPageSize()>2) ficheros.addChild(clases);
        if (Blueprint.getInstance().getPageSize()>2) ficheros.addChild(planos);
        if (Place.getInstance().getPageSize()>2) ficheros.addChild(lugares);
        if (TpvScreen.getInstance().getPageSize()>2) ficheros.addChild(pantallasTpv);
        if (ShippingMethods.getInstance().getPageSize()>2) ficheros.addChild(formasEnvio);
        if (NeedsValuation.getInstance().getPageSize()>2) ficheros.addChild(valoracionesNecesidades);
        if (ValoracionesEconomicas.getInstance().getPageSize()>2) ficheros.addChild(valoracionesEconomicas);
        if (RelationValuation.getInstance().getPageSize()>2) ficheros.addChild(valoracionesRelacion);
        if (SalesValuation.getInstance().getPageSize()>2) ficheros.addChild(valoracionesVenta);
        if (Brand.getInstance().getPageSize()>2) ficheros.addChild(marcas);
        if (AssetTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposInmovilizado);
        if (ScheduleTable.getInstance().getPageSize()>2) ficheros.addChild(horarios);
        if (EmailModels.getInstance().getPageSize()>2) ficheros.addChild(modelosEmail);
        if (Mobilities.getInstance().getPageSize()>2) ficheros.addChild(movilidades);
        if (ApiTable.getInstance().getPageSize()>2) ficheros.addChild(api);
        if (CompetitorProduct.getInstance().getPageSize()>2) ficheros.addChild(productosCompetencia);
        if (TableView.getInstance().getPageSize()>2) ficheros.addChild(vistas);
        if (FilterTable.getInstance().getPageSize()>2) ficheros.addChild(filtros);
        if (RelationTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposRelacion);
        // The article classification entry needs its table test and at least one of the two
        // classification settings, both read as Booleans.
        if (ArticleClassificationTable.getInstance().getPageSize()>2 && ( (Boolean)ValueCache.getByName("clasificaciones_albaranes").getValue()
                            || (Boolean)ValueCache.getByName("clasificaciones_facturas").getValue() ) )
                            ficheros.addChild(clasificacionesArticulos);
        if (InvoiceTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposFactura);
        if (CaptationMethods.getInstance().getPageSize()>2) ficheros.addChild(metodosCaptacion);
        if (TermsTexts.getInstance().getPageSize()>2) ficheros.addChild(textosCondiciones);
        if (PlaceTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposLugares);
        if (ArticleAccountingTable.getInstance().getPageSize()>2) ficheros.addChild(contabilizacionArticulos);
        if (DepartmentTable.getInstance().getPageSize()>2) ficheros.addChild(departamentos);
        if (KitTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposKits);
        if (Presentation.getInstance().getPageSize()>2) ficheros.addChild(presentaciones);
        if (FamilyTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposFamilia);
        if (VehicleTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposVehiculos);
        if (Vehicle.getInstance().getPageSize()>2) ficheros.addChild(vehiculos);
        if (ResourceTypes.getInstance().getPageSize()>2) ficheros.addChild(recursosTipos);
        if (ItemTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposArticulo);
        if (FuelTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposCombustible);
        if (Intereses.getInstance().getPageSize()>2) ficheros.addChild(intereses);
        if (Sectors.getInstance().getPageSize()>2) ficheros.addChild(sectores);
        if (QualificationEntity.getInstance().getPageSize()>2) ficheros.addChild(especializaciones);
        if (CampaignTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposCampana);
        if (CampaignMethods.getInstance().getPageSize()>2) ficheros.addChild(metodosCampana);
        if (FinalResults.getInstance().getPageSize()>2) ficheros.addChild(resultadosFinal);
        if (ImplementationResults.getInstance().getPageSize()>2 ) ficheros.addChild(resultadosImplantacion);
        if (KitFeatures.getInstance().getPageSize()>2) ficheros.addChild(funcionalidadesKits);
        if (IncidentCreationTable.getInstance().getPageSize()>2) ficheros.addChild(creacionesIncidencias);
        if (ClassTypes.getInstance().getPageSize()>2) ficheros.addChild(tiposClase);
        if (SpaceEntity.getInstance().getPageSize()>2) ficheros.addChild(espacios);
        if (InternalTablesObservations.getInstance().getPageSize()>2) ficheros.addChild(observacionesTablasInternas);
        if (PlotDocument.getInstance().getPageSize()>2) ficheros.addChild(parcelas);
        if (ParcelEnclosureTable.getInstance().getPageSize()>2) ficheros.addChild(recintos);
        // The presence pause types entry also needs presenceTracking, matching the other
        // presence-related entries.
        if (PresenceExitTypes.getInstance().getPageSize()>2 && RolePermissions.presenceTracking ) ficheros.addChild(tiposPausaPresencia);
        if (BackupTable.getTableInstance().getPageSize()>2) ficheros.addChild(copiasSeguridad);
        if (ConsoleTable.getTableInstance().getPageSize()>2) ficheros.addChild(consolas);
        // The internal tables entry is added without any condition, so ficheros always has at
        // least this child plus the archive, translations and classification sub-groups.
        ficheros.addChild(tablasInternas);
        // The reports group reuses control group objects that may already be attached under their
        // own sections. Each reuse re-tests conditions, so a group can appear here with children
        // added by the earlier block.
        root.addChild(informes);
        if (DashboardTable.getInstance().getPageSize()>2 && RolePermissions.dashboards) informes.addChild(cuadrosMando);
        if (SavedDistributionTable.getInstance().getPageSize()>2) informes.addChild(distribucionesGuardadas);
        if (RolePermissions.customerControl) informes.addChild(controlClientes);
        if (RolePermissions.supplierControl) informes.addChild(controlProveedores);
        if (RolePermissions.articleBreakdown || RolePermissions.articleMovements || RolePermissions.priceControl) informes.addChild(controlArticulos);
        if (RolePermissions.rateControl) informes.addChild(controlTarifas);
        // This condition has only the first four of the five groups used at ventas, without the
        // calls group. A role that qualifies only through calls sees controlVentas under ventas
        // but not here.
        if (AlbaranView.getCurrent().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4 && RolePermissions.deliveryNoteInvoicing
                || OrderDocument.getCurrent().getPageSize()>2 && AlbaranView.getCurrent().getPageSize()>=4 && RolePermissions.orderManagement
                || ContractDocument.getCurrent().getPageSize()>2 && InvoiceListView.getCurrent().getPageSize()>=4 && RolePermissions.contractInvoicing
                || InvoiceListView.getCurrent().getPageSize()>2 && CollectionsList.getInstance().getPageSize()>=4 && RolePermissions.invoiceCollection)
            informes.addChild(controlVentas);
        if (RolePermissions.purchaseInvoicing ||RolePermissions.supplierOrderManagement ||RolePermissions.supplierOrdering || RolePermissions.purchaseInvoicePayment)
            informes.addChild(controlCompras);
        if (RolePermissions.inventoryValuation || RolePermissions.stockControl || RolePermissions.rotations || RolePermissions.warehouseForecast ||
                RolePermissions.profitability || RolePermissions.countControl)
            informes.addChild(controlAlmacen);
        if (RolePermissions.agentCommissions || RolePermissions.collaboratorCommissions) informes.addChild(controlComisiones);
        // This test covers three of the five clauses used for the treasury block. A role that
        // qualifies only through treasuryStatement or the two payment flags gets controlTesoreria
        // under tesoreria but not under informes.
        if (RolePermissions.treasuryForecast || RolePermissions.bankReconciliation || CashClosing.getInstance().getPageSize() >=4)
            informes.addChild(controlTesoreria);
        if (RolePermissions.accounting) informes.addChild(controlContabilidad);
        // The tax control group is added when any of its four flags holds. Unlike the taxes block,
        // this test does not check RolePermissions.taxes.
        if (RolePermissions.vatSummary || RolePermissions.vatRegisters || RolePermissions.model347 || RolePermissions.sii)
            informes.addChild(controlImpuestos);
        if (RolePermissions.commercialVisits) informes.addChild(controlMarketing);
        root.addChild(utilidades);
        if (RolePermissions.setupWizard) utilidades.addChild(asistentePuesta);
        if (SavedImportTable.getInstance().getPageSize()>2) utilidades.addChild(importacionesGuardadas);
        if (RolePermissions.genericImporter) utilidades.addChild(importadorGenerico);
        if (RolePermissions.imageImporter){
            utilidades.addChild(importadorImagenes);
            utilidades.addChild(redimensionarImagenes);
        }
        if (StoredFormats.getInstance().getPageSize()>2) utilidades.addChild(formatos);
        // The CIEI reader entry and the maintenance sub-group are added to utilidades without any
        // condition.
        utilidades.addChild(leerCieI);
        utilidades.addChild(mantenimientoTecnico);
        if (RolePermissions.dataChecks) mantenimientoTecnico.addChild(comprobarCamposCalculados);
        mantenimientoTecnico.addChild(evaluarRendimiento);
        mantenimientoTecnico.addChild(memoria);
        mantenimientoTecnico.addChild(verificarLector);
        // Backup and restore need both the permission and a session that is an instance of
        // MysqlDatabase. Any other session type leaves both entries out.
        if (RolePermissions.backups && DatabaseSession.getInstance() instanceof MysqlDatabase){
            mantenimientoTecnico.addChild(copiaSeguridad);
            mantenimientoTecnico.addChild(restaurarCopia);  }
        if (RolePermissions.spaceCleanup ) {
            mantenimientoTecnico.addChild(liberarEspacio);
            mantenimientoTecnico.addChild(compactarImagenes);}
        mantenimientoTecnico.addChild(borrarTemporales);
        if (RolePermissions.dataChecks) utilidades.addChild(auditoria);
        if (RolePermissions.appConfiguration) utilidades.addChild(configuracionAplicacion);
        if ( AccessLogTable.getInstance().getPageSize()>2 ) utilidades.addChild(accesos);
        if (TableColorTable.getInstance().getPageSize()>2) utilidades.addChild(coloresTabla);
        if (CalculatedFieldsTable.getInstance().getPageSize()>2) utilidades.addChild(camposCalculadosUtil);
        if (RolesModule.getInstance().getPageSize()>2) utilidades.addChild(roles);
        if (RolePermissions.noteBoard) utilidades.addChild(tablonNotas);
        if (RolePermissions.comparator) utilidades.addChild(comparador);
        if (ScheduledTasks.getTableInstance().getPageSize()>2) utilidades.addChild(tareasProgramadas);
        // Changing account digits needs the accounts table at a page size of at least 4, stricter
        // than the >2 used for the cuentas entry.
        if (AccountTable.getInstance().getPageSize() >= 4 ) utilidades.addChild(cambiarDigitos);
        if (Blueprint.getInstance().getPageSize()>2) utilidades.addChild(verPlano);
        if (RolePermissions.initialImports) {
            utilidades.addChild(importacionesIniciales);
            importacionesIniciales.addChild(importarDesdeV2);
            importacionesIniciales.addChild(importarFactusol);
            importacionesIniciales.addChild(importarDistritoK);
            importacionesIniciales.addChild(importarOfiPlus);
            importacionesIniciales.addChild(importarModelo);
            // For example, a single open window leaves out the import-from-installation entry,
            // while two or more windows add it.
            if ( Aplicacion.openWindows.size() > 1) importacionesIniciales.addChild(importarInstalacion);
        }
        if (CustomTableDefinition.getInstance().getPageSize()>2) utilidades.addChild(tablasPersonalizadas);
        utilidades.addChild(enviarFace);
        // User-defined tables become entries of their own top-level group only with this
        // permission. They are read from the session's full table list.
        if (RolePermissions.customTables) {
            Vector tables = DatabaseSession.getInstance().sessionHelper.getTables();
            // The custom tables stand after the built-in ones (getBaseCount) in the whole list.
            int firstCustom = DatabaseSession.getInstance().sessionHelper.getBaseCount();
            // A counting pass runs first, so the group is attached only if at least one custom
            // table passes the page-size test and never appears empty.
            int customCount = 0;
            for (int i = firstCustom; i < tables.size(); i++) {
                // Elements that are not AttachmentBaseTable instances are skipped in both passes
                // and produce no entry.
                if (tables.elementAt(i) instanceof AttachmentBaseTable) {
                    if (((AttachmentBaseTable)tables.elementAt(i)).getPageSize()>2) customCount++;
                }
            }
            if ( customCount > 0) {
                root.addChild(tablasPersonalizadasMenu);
                for (int i = firstCustom; i < tables.size(); i++) {
                    if (tables.elementAt(i) instanceof AttachmentBaseTable && ((AttachmentBaseTable)tables.elementAt(i)).getPageSize()>2) {
                        // The loop variable i changes, so it cannot be captured by the lambda. idx
                        // is a per-iteration final copy, which makes each entry open its own
                        // table.
                        final int idx = i;
                        // The code is 260000 plus the index in the full table list, not in the
                        // custom range. For example, a base count of 150 makes the first custom
                        // table 260150. The element is also cast to Section for its title and
                        // stored object, and that cast throws if it is not a Section.
                        tablasPersonalizadasMenu.addChild(new MenuItem(
                            260000 + i,((Section)tables.elementAt(i)).getTitle(), tablasPersonalizadasMenu,
                            "tabla.png", "",
                            e -> MenuActions.open((AttachmentBaseTable)tables.elementAt(idx)),
                            (Section)tables.elementAt(i)
                        ));
                    }
                }
            }
        }
        // Help entries are added in this order: debug-only editors first, then general help,
        // manual, news and tutorials, with usage and contact depending on their flags.
        root.addChild(ayuda);
        if ( Aplicacion.debugEnabled ) {
            ayuda.addChild(editorAyuda);
            ayuda.addChild(sinonimosAyuda);
            ayuda.addChild(ultimasNoticiasEditor);
            ayuda.addChild(novedades);
            ayuda.addChild(historialAyuda);
        }
        // The general help, manual, news, tutorials and product site entries are added without
        // conditions, so ayuda always has children.
        ayuda.addChild(ayudaGeneral);
        ayuda.addChild(manualEnLinea);
        ayuda.addChild(ultimasNoticias);
        ayuda.addChild(videoTutoriales);
        if ( RolePermissions.usageControl ) ayuda.addChild(controlUso);
        if ( RolePermissions.contact ) ayuda.addChild(contacto);
        ayuda.addChild(webProducto);
        if ( Aplicacion.verifactuEnabled ) ayuda.addChild(verifactu);
        ayuda.addChild(acercaDe);
        // Exit is attached after every group, so it is always the last child of root.
        root.addChild(salir);
        // Returns the unpruned tree. mainMenu prunes it afterwards, while mainMenuPlus and
        // collectVisibleItems use it as is.
        return root;
    }
}
