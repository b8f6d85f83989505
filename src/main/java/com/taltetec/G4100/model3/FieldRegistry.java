/*
 * Builds and holds the application's table registry. initialize creates a fixed, ordered list of
 * table sections on one session and gives every attachment table three union wrappers. It then
 * defines fields and relations for all of them in two passes and attaches stored formulas. Callers
 * read tables by list position through getComponent and its many aliases, or through copies that
 * add detail sections, change-log wrappers and the wrapper lists. reload drops and rebuilds the
 * user-defined tables appended after the fixed ones, and rewires list fields and config-chosen
 * fields onto them. Since positions are the shared contract, initialize must run before any
 * lookup.
 */
package com.taltetec.G4100.model3;

import com.taltetec.G4100.report.FormulaFactory;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.custom.tables.TableFactory;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.RoleHiddenFieldsTable;
import com.taltetec.G4100.tables.CartTable;
import com.taltetec.G4100.tables.CatalogTable;
import com.taltetec.G4100.tables.CashClosingTotalsByPaymentMethodTable;
import com.taltetec.G4100.tables.CashClosingCollectionsTable;
import com.taltetec.G4100.tables.CashClosingPaymentsTable;
import com.taltetec.G4100.tables.CashClosingTransfersTable;
import com.taltetec.G4100.tables.DeliveryNoteClassificationsTable;
import com.taltetec.G4100.tables.InvoiceClassificationsTable;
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
import com.taltetec.G4100.tables.InternalBarcodeTable;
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
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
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
import com.taltetec.G4100.tables.ValidVatTable;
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
import com.taltetec.G4100.tables.Material;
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
import com.taltetec.G4100.tables.TimeTypes;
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
import com.taltetec.G4100.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.PurchaseOrderBreakdownDef;
import com.taltetec.G4100.tables.PurchaseQuoteBreakdownDef;
import com.taltetec.G4100.tables.ExpenseInvoiceBreakdownDef;
import com.taltetec.G4100.tables.DeliveryNoteBreakdownDef;
import com.taltetec.G4100.tables.ContractBreakdownDef;
import com.taltetec.G4100.tables.SalesInvoiceBreakdownDef;
import com.taltetec.G4100.tables.SalesOrderBreakdownDef;
import com.taltetec.G4100.tables.SalesQuoteBreakdownDef;
import com.taltetec.G4100.tables.SpecialDayDef;
import com.taltetec.G4100.tables.DeviceAgentLinkDef;
import com.taltetec.G4100.tables.DevicePersonLinkDef;
import com.taltetec.G4100.tables.MultipleDistributionDef;
import com.taltetec.G4100.tables.BalanceSheetItemDef;
import com.taltetec.G4100.tables.ElementosFormatosAlmacenados;
import com.taltetec.G4100.tables.ElementosPantallasTpv;
import com.taltetec.G4100.tables.ElementosPlanos;
import com.taltetec.G4100.tables.ElementosRoles;
import com.taltetec.G4100.tables.EmisionesCertificados;
import com.taltetec.G4100.tables.EmisionesFacturas;
import com.taltetec.G4100.tables.Empaquetados;
import com.taltetec.G4100.tables.EmpresasOcultasRoles;
import com.taltetec.G4100.tables.ArchivadoresDocumentos;
import com.taltetec.G4100.tables.ArticulosEtiquetas;
import com.taltetec.G4100.tables.ArticulosMateriasCdu;
import com.taltetec.G4100.tables.TratamientoEmail;
import com.taltetec.G4100.tables.TratamientosLlamadas;
import com.taltetec.G4100.tables.ValoracionesEconomicas;
import com.taltetec.G4100.tables.NeedsValuation;
import com.taltetec.G4100.tables.RelationValuation;
import com.taltetec.G4100.tables.SalesValuation;
import com.taltetec.G4100.tables.Vehicle;
import com.taltetec.G4100.tables.TableView;
import com.taltetec.G4100.tables.Zone;
import com.taltetec.G4100.tables.Collaboration;
import com.taltetec.G4100.tables.SavedImportColumn;
import com.taltetec.G4100.tables.Combination;
import com.taltetec.G4100.tables.Composition;
import com.taltetec.G4100.tables.PurchaseResource;
import com.taltetec.G4100.tables.ConfigTable;
import com.taltetec.G4100.tables.ConsoleTable;
import com.taltetec.G4100.tables.FuelConsumptionTable;
import com.taltetec.G4100.tables.IncidentContactTable;
import com.taltetec.G4100.tables.ContractImageTable;
import com.taltetec.G4100.tables.AccessCookieTable;
import com.taltetec.G4100.tables.BackupTable;
import com.taltetec.G4100.tables.AccountingEntryDefinitionTable;
import com.taltetec.G4100.tables.AccountingVatDefinitionTable;
import com.taltetec.G4100.tables.AccountingQuestionDefinitionTable;
import com.taltetec.G4100.tables.DeliveryNoteVatBreakdownTable;
import com.taltetec.G4100.tables.EmailTable;
import com.taltetec.G4100.tables.ColorFilterTable;
import com.taltetec.G4100.tables.SavedDistributionFilter;
import com.taltetec.G4100.tables.RoleFilters;
import com.taltetec.G4100.tables.Signatures;
import com.taltetec.G4100.tables.ShippingPaymentMethods;
import com.taltetec.G4100.tables.VirtualStoreShippingMethods;
import com.taltetec.G4100.tables.VirtualStorePaymentMethods;
import com.taltetec.G4100.tables.ExpenseResources;
import com.taltetec.G4100.tables.HelpHistory;
import com.taltetec.G4100.tables.WeeklySchedule;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.IncidentImages;
import com.taltetec.G4100.tables.ArticleLanguageInfo;
import com.taltetec.G4100.tables.FamilyLanguageInfo;
import com.taltetec.G4100.tables.CommandReports;
import com.taltetec.G4100.tables.InterventionImages;
import com.taltetec.G4100.tables.ReadingTable;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.PurchaseDeliveryNoteLineTable;
import com.taltetec.G4100.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.tables.PurchaseBudgetLineTable;
import com.taltetec.G4100.tables.ArticleMaterialIbicTable;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.CampaignPersonTable;
import com.taltetec.G4100.tables.ShipmentDeliveryNoteLinkTable;
import com.taltetec.G4100.tables.ArticleGroupTable2;
import com.taltetec.G4100.tables.GroupPersonTable;
import com.taltetec.G4100.tables.IncidentTagTable2;
import com.taltetec.G4100.tables.MarketActivityTable;
import com.taltetec.G4100.tables.MarketCompetitionTable;
import com.taltetec.G4100.tables.PersonQualificationTable;
import com.taltetec.G4100.tables.PersonTagTable;
import com.taltetec.G4100.tables.PersonInstallationTable;
import com.taltetec.G4100.tables.PersonInterestTable;
import com.taltetec.G4100.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.tables.PersonNetworkTable;
import com.taltetec.G4100.tables.RoutePersonTable;
import com.taltetec.G4100.tables.TariffFamilyTable;
import com.taltetec.G4100.tables.TariffPaymentMethodTable;
import com.taltetec.G4100.tables.RateSpecialPriceTable;
import com.taltetec.G4100.tables.HelpLinkTable;
import com.taltetec.G4100.tables.EventTable;
import com.taltetec.G4100.tables.PurchaseInvoiceImageTable;
import com.taltetec.G4100.tables.SalesInvoiceImageTable;
import com.taltetec.G4100.tables.FamilyImageTable;
import com.taltetec.G4100.tables.FavoriteTable;
import com.taltetec.G4100.tables.FavoriteArticlePersonTable;
import com.taltetec.G4100.tables.MenuHeaderTable;
import com.taltetec.G4100.tables.MyMenuTable;
import com.taltetec.G4100.tables.CallMonitorTable;
import com.taltetec.G4100.tables.RoleFieldNameTable;
import com.taltetec.G4100.tables.NoteTable;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.tables.IncidentObservationTable;
import com.taltetec.G4100.tables.PhoneOfferTable;
import com.taltetec.G4100.tables.OpinionTable;
import com.taltetec.G4100.tables.TpvOriginTable;
import com.taltetec.G4100.tables.PurchaseOrderImageTable;
import com.taltetec.G4100.tables.SalesOrderImageTable;
import com.taltetec.G4100.tables.CustomerVirtualStoreTable;
import com.taltetec.G4100.tables.OpenTabTable;
import com.taltetec.G4100.tables.TvFooterTable;
import com.taltetec.G4100.tables.TvCoverTable;
import com.taltetec.G4100.tables.FinishedProductPriceTable;
import com.taltetec.G4100.tables.ShippingPriceTable;
import com.taltetec.G4100.tables.PurchaseBudgetImage;
import com.taltetec.G4100.tables.SalesBudgetImage;
import com.taltetec.G4100.tables.Promotion;
import com.taltetec.G4100.tables.ProjectTask;
import com.taltetec.G4100.tables.BankStatementLine;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.CertificateLine;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.CostLine;
import com.taltetec.G4100.tables.EmailLine;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.FilterLines;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.InterventionLines;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.tables.KitLines;
import com.taltetec.G4100.tables.Model347Lines;
import com.taltetec.G4100.tables.WorkReportLines;
import com.taltetec.G4100.tables.ProcedureLines;
import com.taltetec.G4100.tables.TankCountLines;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.ScrapLines;
import com.taltetec.G4100.tables.CustomTableLines;
import com.taltetec.G4100.tables.ScheduledTaskLines;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.ContractLines;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.PresupuestosLineasView;
import com.taltetec.G4100.tables.VistaTablaLineas;
import com.taltetec.G4100.tables.LocalizacionesAgente;
import com.taltetec.G4100.tables.TrazabilidadPedidosFabricacion;
import com.taltetec.G4100.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPagos;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCobros;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosPedidos;
import com.taltetec.G4100.tables.UnionDocumentacion;
import com.taltetec.G4100.tables.UnionDocumentos;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.tables.UsoIsbue;
import com.taltetec.G4100.tables.VariantesTv;
import com.taltetec.G4100.tables.ReferenciasComerciales;
import com.taltetec.G4100.tables.VistaDistribucionesGuardadas;
import com.taltetec.G4100.tables.ConfigChangeLog;
import com.taltetec.G4100.tables.PersonRelations;
import com.taltetec.G4100.tables.SavedDistributionResults;
import com.taltetec.G4100.tables.ProcedureResults;
import com.taltetec.G4100.tables.ScheduledTasks;
import com.taltetec.G4100.tables.TimeTracking;
import com.taltetec.G4100.tables.ProjectTaskTypes;
import com.taltetec.G4100.tables.ServerJobs;
import com.taltetec.G4100.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTraceability;
import com.taltetec.G4100.tables.DeliveryNotePaymentTraceability;
import com.taltetec.G4100.tables.DeliveryNoteCollectionTrace;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.ContractInvoiceTrace;
import com.taltetec.G4100.tables.ManufacturingDeliveryNoteTrace;
import com.taltetec.G4100.tables.ManufacturingEntryTrace;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.FinancialExpensePaymentTrace;
import com.taltetec.G4100.tables.LaborExpensePaymentTrace;
import com.taltetec.G4100.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.tables.PurchaseOrderEntryTrace;
import com.taltetec.G4100.tables.PurchaseOrderPaymentTrace;
import com.taltetec.G4100.tables.OrderCollectionTrace;
import com.taltetec.G4100.tables.TableCatalog;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.PersonAccess;
import com.taltetec.G4100.tables.IsbueActivity;
import com.taltetec.G4100.tables.AgentRoute;
import com.taltetec.G4100.tables.AgentZone;
import com.taltetec.G4100.tables.DeliveryNoteCImage;
import com.taltetec.G4100.tables.DeliveryNoteVImage;
import com.taltetec.G4100.tables.ResourceRental;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.MinimumStock;
import com.taltetec.G4100.tables.ArticleImage;
import com.taltetec.G4100.tables.ArticleLocation;
import com.taltetec.G4100.tables.RelatedArticles;
import com.taltetec.G4100.tables.ArticleStoreLink;
import com.taltetec.G4100.tables.Authorizations;
import com.taltetec.G4100.tables.VirtualStoreSearch;
import com.taltetec.G4100.tables.DashboardCache;
import com.taltetec.G4100.filter.FilterColumn;
import com.taltetec.G4100.filter.FilterCondition;

import java.util.Iterator;
import java.util.Vector;

/**
 * Instance state is filled by initialize: until it runs, components is empty and helper and the
 * three wrapper lists are null, so every getter that touches them depends on that call having
 * happened.
 */
public class FieldRegistry {
	/**
	 * Fixed tables in the order initialize adds them, followed by the dynamic ones reload appends.
	 * A table's index here is how this class and its callers reach it. initialize only appends, so
	 * running it twice leaves two copies of the fixed set.
	 */
	private Vector components = new Vector();
	/**
	 * Catalog built on the session in initialize. reload refreshes it as its very last step, after
	 * all dynamic tables and wrappers are registered, and getHelper and open hand it out.
	 */
	private TableCatalog helper;
	/**
	 * Three parallel lists: position i of each holds the UnionIncidencias, UnionDocumentos and
	 * UnionDocumentacion built for the same attachment table, and that table's offset is i + 1.
	 * initialize and reload always add to all three together, which keeps their lengths equal.
	 */
	private Vector customTables, customLinks, customViews;
	/**
	 * Number of wrappers each list holds once initialize has scanned the fixed tables; reload
	 * truncates the lists back to it. It is static, so every FieldRegistry shares it and the last
	 * initialize to run sets it.
	 */
	private static int customCount;

	/**
	 * Must run once before any lookup. The order is: create the catalog, register the fixed
	 * tables, build wrappers for attachment tables, call defineFields on everything, call
	 * addRelations on everything, then load formulas. Every defineFields call finishes before the
	 * first addRelations, so relations are added only once every table and wrapper has its fields.
	 * Errors while loading formulas are printed and swallowed, which leaves the tables as already
	 * defined.
	 */
	public void initialize(DatabaseSession session) {
		helper = new TableCatalog(session);
		// ConfigTable becomes index 0 and each later add takes the next index. The numeric lookups
		// in this class (35, 92, 94, 96, 98, 100, 150, 369) and getBaseCount all depend on this
		// order, so inserting or removing an add shifts every one of them.
		ConfigTable config = new ConfigTable(session);
		components.add(config);
		components.add(new MyMenuTable(session));
		components.add(new FavoriteTable(session));
		components.add(new Images(session));
		components.add(new SavedImportTable(session));
		components.add(new SavedImportColumn(session));
		components.add(new SavedDistributionTable(session));
		components.add(new SavedDistributionFilter(session));
		components.add(new SavedDistributionResults(session));
		components.add(new EventTable(session));
		components.add(new Blueprint(session));
		components.add(new ElementosPlanos(session));
		components.add(new TpvScreen(session));
		components.add(new ElementosPantallasTpv(session));
		// First of two sets of sales breakdown definitions, built with false. The same five
		// classes are added again with true after the true variants of the sales views, as
		// separate sections at other indices.
		components.add(new SalesQuoteBreakdownDef(session, false));
		components.add(new SalesOrderBreakdownDef(session, false));
		components.add(new DeliveryNoteBreakdownDef(session, false));
		components.add(new SalesInvoiceBreakdownDef(session, false));
		components.add(new ContractBreakdownDef(session, false));
		components.add(new PurchaseQuoteBreakdownDef(session));
		components.add(new PurchaseOrderBreakdownDef(session));
		components.add(new DeliveryNoteVatBreakdownTable(session));
		components.add(new PurchaseInvoiceBreakdownDef(session));
		components.add(new ArticleImage(session));
		components.add(new FamilyImageTable(session));
		components.add(new TableColorTable(session));
		components.add(new ColorFilterTable(session));
		components.add(new RolesModule(session));
		components.add(new ElementosRoles(session));
		components.add(new OpenTabTable(session));
		components.add(new ScheduledTasks(session));
		components.add(new ScheduledTaskLines(session));
		components.add(new NoteTable(session));
		components.add(new ExpenseInvoiceBreakdownDef(session));
		components.add(new DeviceAgentLinkDef(session));
		// Index 35. reload queries this table and hands each returned key to
		// TableFactory.createTable to rebuild the dynamic tables.
		components.add(new CustomTableDefinition(session));
		components.add(new CustomTableLines(session));
		components.add(new EmailModels(session));
		components.add(new MultipleDistributionDef(session));
		components.add(new ConfigChangeLog(session));
		components.add(new FilterTable(session));
		components.add(new TableView(session));
		components.add(new FilterLines(session));
		components.add(new VistaTablaLineas(session));
		components.add(new AccessCookieTable(session));
		components.add(new DeliveryNoteClassificationsTable(session));
		components.add(new IncidentImages(session));
		components.add(new TpvOriginTable(session));
		components.add(new RoleHiddenFieldsTable(session));
		components.add(new Origins(session));
		components.add(new ActivitiesTable(session));
		components.add(new KeyTable(session));
		components.add(new Zone(session));
		components.add(new ProvinciaTable(session));
		components.add(new Rates(session));
		components.add(new PaymentMethods(session));
		components.add(new PaymentMethodTable(session));
		components.add(new PersonaTable(session));
		components.add(new MarketTypes(session));
		components.add(new Markets(session));
		components.add(new PersonTagTable(session));
		components.add(new PersonNetworkTable(session));
		components.add(new CampanaTable(session));
		components.add(new CampaignPersonTable(session));
		components.add(new Articles(session));
		components.add(new MarketActivityTable(session));
		components.add(new MarketCompetitionTable(session));
		components.add(new AgentTable(session));
		components.add(new ProveedorTable(session));
		components.add(new DocumentTypes(session));
		components.add(new DocumentEntity(session));
		components.add(new PartnerGroupTable(session));
		components.add(new GroupPersonTable(session));
		components.add(new ArticleGroupTable(session));
		components.add(new ArticleGroupTable2(session));
		components.add(new FamilyTable(session));
		components.add(new CollectionsList(session));
		components.add(new CollectionRemittance(session));
		components.add(new FinancialProductTable(session));
		components.add(new PaymentTable(session));
		components.add(new PaymentRemittance(session));
		components.add(new IncidentTypes(session));
		components.add(new IncidentResults(session));
		components.add(new IncidentClassificationTable(session));
		components.add(new IncidentModule(session));
		components.add(new Empaquetados(session));
		components.add(new CompanyEntity(session));
		components.add(new Warehouse(session));
		components.add(new Series(session));
		components.add(new TariffFamilyTable(session));
		components.add(new TariffPaymentMethodTable(session));
		// Sales line views and documents, first with false; the same ten classes are added again
		// with true further down. With this order, reload's getComponent(92), (94), (96), (98) and
		// (100) are the false-flag BudgetDocument, OrderDocument, AlbaranView, InvoiceListView and
		// ContractDocument.
		components.add(new PresupuestosLineasView(session, false));
		components.add(new BudgetDocument(session, false));
		components.add(new PedidosLineasView(session, false));
		components.add(new OrderDocument(session, false));
		components.add(new DeliveryNoteLines(session, false));
		components.add(new AlbaranView(session, false));
		components.add(new FacturasLineasView(session, false));
		components.add(new InvoiceListView(session, false));
		components.add(new ContractLines(session, false));
		components.add(new ContractDocument(session, false));
		components.add(new Routes(session));
		components.add(new RoutePersonTable(session));
		components.add(new Banks(session));
		components.add(new ContractTypes(session));
		components.add(new ProjectTypes(session));
		components.add(new Methods(session));
		components.add(new ProjectTable(session));
		components.add(new EmailServers(session));
		components.add(new RateSpecialPriceTable(session));
		components.add(new CajaTable(session));
		components.add(new ArticleSupplierTable(session));
		components.add(new PersonSpecialPriceTable(session));
		components.add(new ArticleLanguageInfo(session));
		components.add(new ArticleSeries(session));
		components.add(new FinishSetTable(session));
		components.add(new Acabados(session));
		components.add(new Lot(session));
		components.add(new ValidVatTable(session));
		components.add(new FileCabinet(session));
		components.add(new ArchivadoresDocumentos(session));
		components.add(new ClassTable(session));
		components.add(new PurchaseBudgetLineTable(session));
		components.add(new PurchaseBudgetDocument(session));
		components.add(new PurchaseOrderLineTable(session));
		components.add(new PurchaseOrderDocument(session));
		components.add(new PurchaseDeliveryNoteLineTable(session));
		components.add(new DeliveryNotes(session));
		components.add(new PurchaseInvoiceLineTable(session));
		components.add(new PurchaseInvoice(session));
		components.add(new BankEntityEntity(session));
		components.add(new AccountingTable(session));
		components.add(new AccountKeyTable(session));
		components.add(new AccountTable(session));
		components.add(new DiarioTable(session));
		components.add(new ConceptTable(session));
		components.add(new JournalEntries(session));
		components.add(new LedgerEntry(session));
		components.add(new Place(session));
		components.add(new MinimumStock(session));
		components.add(new InventoryCountTable(session));
		components.add(new InventoryCountLines(session));
		components.add(new VirtualStore(session));
		components.add(new CashClosing(session));
		components.add(new CashClosingCollectionsTable(session));
		components.add(new CashClosingPaymentsTable(session));
		components.add(new CashClosingTotalsByPaymentMethodTable(session));
		components.add(new InternalIncidentNoteTable(session));
		components.add(new PublicIncidentNoteTable(session));
		components.add(new IncidentObservationTable(session));
		// Index 150. reload points item 15 of this section at the dynamic table whose caption
		// matches the intervention config value.
		components.add(new Intervenciones(session));
		components.add(new InterventionTypes(session));
		components.add(new TaskTableDefinition(session));
		components.add(new CreditorsTable(session));
		components.add(new ReferenciasComerciales(session));
		components.add(new NeedsValuation(session));
		components.add(new ValoracionesEconomicas(session));
		components.add(new RelationValuation(session));
		components.add(new SalesValuation(session));
		components.add(new Jobs(session));
		components.add(new WorkPart(session));
		components.add(new ExpensesTable(session));
		components.add(new CatalogTable(session));
		components.add(new VatLines(session));
		components.add(new CostCentersTable(session));
		components.add(new CostLine(session));
		components.add(new TransportistaTable(session));
		components.add(new Composition(session));
		components.add(new TratamientoEmail(session));
		components.add(new ManufacturingTable(session));
		components.add(new ManufacturingLines(session));
		components.add(new Kit(session));
		components.add(new KitLines(session));
		components.add(new Advertisement(session));
		components.add(new PublicationTable(session));
		components.add(new ShippingMethods(session));
		components.add(new RelatedArticles(session));
		components.add(new FtpServers(session));
		components.add(new ArticleTagEntity(session));
		components.add(new ArticulosEtiquetas(session));
		components.add(new WorkReportLines(session));
		components.add(new Brand(session));
		components.add(new AssetTypes(session));
		components.add(new FixedAssetModule(session));
		components.add(new ExpenseInvoiceTable(session));
		components.add(new InvoiceExpenseLines(session));
		components.add(new ExpenseConceptTable(session));
		components.add(new Model347(session));
		components.add(new Model347Lines(session));
		components.add(new Mobilities(session));
		components.add(new ApiTable(session));
		components.add(new DeliveryNoteShipmentEntity(session));
		components.add(new CompetitorProduct(session));
		components.add(new IncidentTagTable(session));
		components.add(new IncidentTagTable2(session));
		components.add(new Procedure(session));
		components.add(new TrazabilidadPresupuestosPedidos(session));
		components.add(new OrderDeliveryNoteTrace(session));
		components.add(new DeliveryNoteInvoiceTrace(session));
		components.add(new TrazabilidadPresupuestosCobros(session));
		components.add(new OrderCollectionTrace(session));
		components.add(new DeliveryNoteCollectionTrace(session));
		components.add(new SalesInvoiceCollectionTrace(session));
		components.add(new ContractInvoiceTrace(session));
		components.add(new TrazabilidadPresupuestosCPedidosC(session));
		components.add(new PurchaseOrderEntryTrace(session));
		components.add(new DeliveryNoteInvoiceTraceability(session));
		components.add(new TrazabilidadPresupuestosCPagos(session));
		components.add(new PurchaseOrderPaymentTrace(session));
		components.add(new DeliveryNotePaymentTraceability(session));
		components.add(new PurchaseInvoicePaymentTrace(session));
		components.add(new AccessLogTable(session));
		components.add(new Instalaciones(session));
		components.add(new PersonInstallationTable(session));
		components.add(new Authorizations(session));
		components.add(new ReadingTable(session));
		components.add(new BalanceDefinitionTable(session));
		components.add(new BalanceSheetItemDef(session));
		components.add(new BankStatementLine(session));
		components.add(new EmailLine(session));
		components.add(new ManufacturingDeliveryNoteTrace(session));
		components.add(new ManufacturingEntryTrace(session));
		components.add(new EmisionesFacturas(session));
		components.add(new TvCoverTable(session));
		components.add(new TvFooterTable(session));
		components.add(new VirtualStorePaymentMethods(session));
		components.add(new ShippingPriceTable(session));
		components.add(new VirtualStoreShippingMethods(session));
		components.add(new FavoriteArticlePersonTable(session));
		components.add(new ShippingPaymentMethods(session));
		components.add(new VirtualStoreSearch(session));
		components.add(new TrazabilidadPedidosPedidosC(session));
		components.add(new TrazabilidadPedidosFabricacion(session));
		components.add(new Collaboration(session));
		components.add(new InternalBarcodeTable(session));
		components.add(new Combination(session));
		components.add(new FiscalAmortizationLineTable(session));
		components.add(new AccountingAmortizationLineTable(session));
		components.add(new ScheduleTable(session));
		components.add(new WeeklySchedule(session));
		components.add(new SpecialDayDef(session));
		components.add(new AutoEntryDefinitions(session));
		components.add(new AccountingQuestionDefinitionTable(session));
		components.add(new AccountingEntryDefinitionTable(session));
		components.add(new AccountingVatDefinitionTable(session));
		components.add(new ExpenseInvoicePaymentTrace(session));
		components.add(new AgentZone(session));
		components.add(new AgentRoute(session));
		components.add(new DeliveryNoteTraceability(session));
		components.add(new ShipmentDeliveryNoteLinkTable(session));
		components.add(new ProcedureLines(session));
		components.add(new ProcedureResults(session));
		components.add(new RelationTypes(session));
		components.add(new PersonRelations(session));
		components.add(new ArticleClassificationTable(session));
		components.add(new InvoiceTypes(session));
		components.add(new FinishedProductPriceTable(session));
		components.add(new CommunityTable(session));
		components.add(new StoredFormats(session));
		components.add(new ElementosFormatosAlmacenados(session));
		components.add(new CnaeTable(session));
		components.add(new FamilyLanguageInfo(session));
		components.add(new TrasvaseTable(session));
		components.add(new CaptationMethods(session));
		components.add(new CduSubject(session));
		components.add(new IbicSubject(session));
		components.add(new ArticulosMateriasCdu(session));
		components.add(new ArticleMaterialIbicTable(session));
		components.add(new EmailTable(session));
		components.add(new PresenceRecordTable(session));
		components.add(new TermsTexts(session));
		components.add(new IncidentCategoriesTable(session));
		components.add(new TratamientosLlamadas(session));
		components.add(new PlaceTypes(session));
		components.add(new ArticleAccountingTable(session));
		components.add(new Signatures(session));
		components.add(new DepartmentTable(session));
		components.add(new Promotion(session));
		components.add(new KitTypes(session));
		components.add(new VistaDistribucionesGuardadas(session));
		components.add(new MenuHeaderTable(session));
		components.add(new Presentation(session));
		components.add(new FamilyTypes(session));
		components.add(new RoleFieldNameTable(session));
		components.add(new ArticleStoreLink(session));
		components.add(new CustomerVirtualStoreTable(session));
		components.add(new CartTable(session));
		components.add(new ReadCodeTable(session));
		components.add(new NipCodeTable(session));
		components.add(new InvoiceClassificationsTable(session));
		components.add(new Vehicle(session));
		components.add(new VehicleTypes(session));
		components.add(new InterventionLines(session));
		components.add(new InterventionImages(session));
		components.add(new CertificatesTable(session));
		components.add(new LaborExpense(session));
		components.add(new TimeTracking(session));
		components.add(new TimeTypes(session));
		components.add(new OpinionTable(session));
		components.add(new LaborExpensePaymentTrace(session));
		components.add(new IncidentContactTable(session));
		components.add(new ResourceTypes(session));
		components.add(new ResourceTable(session));
		components.add(new LocalizacionesAgente(session));
		components.add(new MunicipalityTable(session));
		components.add(new EmpresasOcultasRoles(session));
		components.add(new ItemTypes(session));
		components.add(new TankCountTable(session));
		components.add(new TankCountLines(session));
		components.add(new RoleFilters(session));
		components.add(new CashClosingTransfersTable(session));
		components.add(new ConsoleTable(session));
		components.add(new ProjectTaskTypes(session));
		components.add(new ProjectTask(session));
		components.add(new CallMonitorTable(session));
		// Second set of the sales views and documents, built with true, at indices 315 to 324.
		// reload's fixed retargeting by index does not read these positions.
		components.add(new PresupuestosLineasView(session, true));
		components.add(new BudgetDocument(session, true));
		components.add(new PedidosLineasView(session, true));
		components.add(new OrderDocument(session, true));
		components.add(new DeliveryNoteLines(session, true));
		components.add(new AlbaranView(session, true));
		components.add(new FacturasLineasView(session, true));
		components.add(new InvoiceListView(session, true));
		components.add(new ContractLines(session, true));
		components.add(new ContractDocument(session, true));
		components.add(new SalesQuoteBreakdownDef(session, true));
		components.add(new SalesOrderBreakdownDef(session, true));
		components.add(new DeliveryNoteBreakdownDef(session, true));
		components.add(new SalesInvoiceBreakdownDef(session, true));
		components.add(new ContractBreakdownDef(session, true));
		components.add(new PersonAccess(session));
		components.add(new FuelTypes(session));
		components.add(new FuelConsumptionTable(session));
		components.add(new Intereses(session));
		components.add(new PersonInterestTable(session));
		components.add(new Sectors(session));
		components.add(new QualificationEntity(session));
		components.add(new PersonQualificationTable(session));
		components.add(new CampaignTypes(session));
		components.add(new CampaignMethods(session));
		components.add(new BankEntryTable(session));
		components.add(new FinalResults(session));
		components.add(new ImplementationResults(session));
		components.add(new KitFeatures(session));
		components.add(new IncidentCreationTable(session));
		components.add(new CertificateLine(session));
		components.add(new ClassTypes(session));
		components.add(new VariantesTv(session));
		components.add(new DashboardCache(session));
		components.add(new DossierEntity(session));
		components.add(new SpaceEntity(session));
		components.add(new GeographicsTable(session));
		components.add(new Call(session));
		components.add(new InternalTablesObservations(session));
		components.add(new PhoneOfferTable(session));
		components.add(new EmisionesCertificados(session));
		components.add(new PlotDocument(session));
		components.add(new ParcelEnclosureTable(session));
		components.add(new DocumentationTable(session));
		components.add(new DocumentCategoriesTable(session));
		components.add(new HelpTopics(session));
		components.add(new HelpSynonyms(session));
		components.add(new HelpHistory(session));
		components.add(new NovedadTable(session));
		components.add(new NewsTable(session));
		components.add(new HelpLinkTable(session));
		components.add(new ResourceRental(session));
		components.add(new IsbueActivity(session));
		components.add(new UsoIsbue(session));
		// Index 369. The formula loading at the end of initialize reads its rows from this table.
		components.add(new CalculatedFieldsTable(session));
		components.add(new ArticleLocation(session));
		components.add(new SalesBudgetImage(session));
		components.add(new SalesOrderImageTable(session));
		components.add(new DeliveryNoteVImage(session));
		components.add(new SalesInvoiceImageTable(session));
		components.add(new ContractImageTable(session));
		components.add(new PurchaseBudgetImage(session));
		components.add(new PurchaseOrderImageTable(session));
		components.add(new DeliveryNoteCImage(session));
		components.add(new PurchaseInvoiceImageTable(session));
		components.add(new PresenceExitTypes(session));
		components.add(new ConsumptionLine(session));
		components.add(new DashboardTable(session));
		components.add(new CommandReports(session));
		// ScrapLines is registered twice, once for each flag value, as two separate sections at
		// consecutive indices.
		components.add(new ScrapLines(session, false));
		components.add(new ScrapLines(session, true));
		components.add(new Material(session));
		components.add(new FinancialExpensePaymentTrace(session));
		components.add(new DevicePersonLinkDef(session));
		components.add(new BackupTable(session));
		components.add(new ExpenseResources(session));
		components.add(new PurchaseResource(session));
		components.add(new InvoiceRecord(session));
		components.add(new ServerJobs(session));
		// Last fixed table, at index 394. The adds total 395, the value getBaseCount returns and
		// reload uses to tell fixed tables from dynamic ones.
		components.add(new EventLogTable(session));
		// The wrapper lists are created fresh here, so wrappers from an earlier call are discarded
		// while the components list keeps growing.
		customTables = new Vector();
		customLinks = new Vector();
		customViews = new Vector();
		// Only attachment tables get wrappers. The offset is set before the wrappers are added, so
		// it equals the table's 1-based position in the wrapper lists. For example, the first
		// attachment table gets 1 with its wrappers at index 0, and the third gets 3 with its
		// wrappers at index 2. All three wrappers wrap the same table object.
		for (int i = 0; i < components.size(); i++) {
			if (components.elementAt(i) instanceof AttachmentBaseTable) {
				((AttachmentBaseTable) components.elementAt(i)).setOffset(customTables.size() + 1);
				customTables.add(new UnionIncidencias(session, (AttachmentBaseTable) components.elementAt(i)));
				customLinks.add(new UnionDocumentos(session, (AttachmentBaseTable) components.elementAt(i)));
				customViews.add(new UnionDocumentacion(session, (AttachmentBaseTable) components.elementAt(i)));
			}
		}
		// Recorded after the scan, so it counts only the wrappers of fixed tables. reload treats
		// every wrapper beyond this count as belonging to a dynamic table.
		customCount = customTables.size();
		// First pass: every non-null section defines its fields, then each wrapper list in turn.
		// Only the components list is checked for null entries.
		for (int i = 0; i < components.size(); i++) {
			if (components.elementAt(i) != null) {
				((Section) components.elementAt(i)).defineFields();
			}
		}
		for (int i = 0; i < customTables.size(); i++) {
			((UnionIncidencias) customTables.elementAt(i)).defineFields();
		}
		for (int i = 0; i < customLinks.size(); i++) {
			((UnionDocumentos) customLinks.elementAt(i)).defineFields();
		}
		for (int i = 0; i < customViews.size(); i++) {
			((UnionDocumentacion) customViews.elementAt(i)).defineFields();
		}
		// Second pass, in the same order as the first. It starts only after every defineFields
		// call has returned.
		for (int i = 0; i < components.size(); i++) {
			if (components.elementAt(i) != null) {
				((Section) components.elementAt(i)).addRelations();
			}
		}
		for (int i = 0; i < customTables.size(); i++) {
			((UnionIncidencias) customTables.elementAt(i)).addRelations();
		}
		for (int i = 0; i < customLinks.size(); i++) {
			((UnionDocumentos) customLinks.elementAt(i)).addRelations();
		}
		for (int i = 0; i < customViews.size(); i++) {
			((UnionDocumentacion) customViews.elementAt(i)).addRelations();
		}
		/* Carga de formulas */
		try {
			// Conditions built from component 369's helper and its items 0, 3, 4 and 2, in that
			// order. The result rows below are read by position, not by name.
			Vector filter = new Vector();
			filter.add(new FilterCondition(getComponent(369).getHelper()));
			filter.add(new FilterCondition(getComponent(369).getItem(0)));
			filter.add(new FilterCondition(getComponent(369).getItem(3)));
			filter.add(new FilterCondition(getComponent(369).getItem(4)));
			filter.add(new FilterCondition(getComponent(369).getItem(2)));
			// An empty result attaches no formulas, and initialize still completes normally.
			Vector values = session.queryFromStart(getComponent(369), filter, new Vector());
			for (Vector v : (Vector<Vector>) values) {
				// Positions 0 to 3 are read as text and position 4 as an Integer. A row whose
				// position 4 holds another type throws ClassCastException, and the catch below
				// then ends formula loading at that row.
				JoinField f = FormulaFactory.createCalculable(session, ((Value) v.get(0)).asText(),
						((Value) v.get(1)).asText(), ((Value) v.get(2)).asText(), ((Value) v.get(3)).asText(),
						(Integer) ((Value) v.get(4)).getValue());
				// createCalculable may return null, and that row is then skipped. Otherwise the
				// formula field is added to whatever column findColumn resolves from the position
				// 2 text.
				if (f != null) {
					FormulaFactory.findColumn(session, ((Value) v.get(2)).asText()).addItem(f);
				}
			}
		} catch (Exception ex) {
			// A failure stops formula loading where it happened. Formulas attached before it stay
			// attached, and the sections and wrappers built earlier are unaffected.
			ex.printStackTrace();
		}
	}

	/**
	 * Positional read of the live list. An index outside 0 to size-1 throws
	 * ArrayIndexOutOfBoundsException, and a null entry comes back as null. Indices 0 to 394 are
	 * fixed tables and later ones are dynamic.
	 */
	public Section getComponent(int index) {
		return (Section) components.elementAt(index);
	}

	/** getComponent(int) under the names callers use for it. */
	public Section getTable(int index) {
		return getComponent(index);
	}

	public Section get(int index) {
		return getComponent(index);
	}

	public Section getSection(int index) {
		return getComponent(index);
	}

	public Section getInstance(int index) {
		return getComponent(index);
	}

	public Section getDefinition(int index) {
		return getComponent(index);
	}

	public Section lookup(int index) {
		return getComponent(index);
	}

	public Section find(int index) {
		return getComponent(index);
	}

	/**
	 * Returns the registered section at the index, not a connection object.
	 */
	public Section getModelConnection(int index) {
		return getComponent(index);
	}

	public Section tableAt(int index) {
		return getComponent(index);
	}

	public Section sectionAt(int index) {
		return getComponent(index);
	}

	/**
	 * Creates nothing: it returns the already registered instance, which is the same object on
	 * every call.
	 */
	public Section createSection(int index) {
		return getComponent(index);
	}

	public Section byId(int index) {
		return getComponent(index);
	}

	public Section getById(int index) {
		return getComponent(index);
	}

	/** getComponent(int) under the name the formula builder reads a table by. */
	public Section getModel(int index) {
		return getComponent(index);
	}

	/** getComponentsCopy() (every table, no gaps) under the name the distribution report lists the tables by. */
	public Vector getSectionList() {
		return getComponentsCopy();
	}

	/** getComponents() (the live list, as all()) under the name the shortcut tiles walk the tables by. */
	public Vector asList() {
		return getComponents();
	}

	/** getComponentsCopy() (every table, no gaps) under the names the pickers, image folders and storage cleaner walk the tables by. */
	public Vector getList() {
		return getComponentsCopy();
	}

	/**
	 * Returns table sections, not sessions: a new Vector built on each call, exactly as
	 * getComponentsCopy does.
	 */
	public Vector getSessions() {
		return getComponentsCopy();
	}

	public Vector getStubs() {
		return getComponentsCopy();
	}

	/** The union lists under the names the incident and document windows read them by. */
	public Vector getUnionTables() {
		return getCustomTables();
	}

	/**
	 * Searches nothing: it returns the live customLinks list.
	 */
	public Vector findUnions() {
		return getCustomLinks();
	}

	/** After reload: the tables it rebuilt (getDynamicComponents) and their wrappers (getCustomPairs), as the backup restore re-registers them. */
	public Vector<Section> getUpdatedSections() {
		// The unchecked cast holds because getDynamicComponents casts each element to Section as
		// it collects it. The result is empty until reload has appended tables.
		return (Vector<Section>) getDynamicComponents();
	}

	/**
	 * Alternates UnionDocumentos and UnionIncidencias entries for each wrapper index past
	 * customCount; documentation wrappers are not included.
	 */
	public Vector<Section> getCustomSections() {
		return (Vector<Section>) getCustomPairs();
	}

	/** getComponents() under the names callers use for it. */
	public Vector getSections() {
		return getComponents();
	}

	public Vector getTables() {
		return getComponents();
	}

	public Vector getAll() {
		return getComponents();
	}

	public Vector getTableList() {
		return getComponents();
	}

	public Vector getAllSections() {
		return getComponents();
	}

	/** The union-table lists under the names SchemaUpdater and the tables use. */
	public Vector getUnionIncidencias() {
		return getCustomTables();
	}

	public Vector getUnionDocumentos() {
		return getCustomLinks();
	}

	public Vector getDocumentUnions() {
		return getCustomLinks();
	}

	public Vector getDocumentationUnions() {
		return getCustomViews();
	}

	/**
	 * Linear search over a fresh getComponentsCopy. Besides the tables, it also matches detail
	 * sections, change-log wrappers and union wrappers by code. The first match in that order
	 * wins, and null means no section has the code. Each call rebuilds the copy, including new
	 * ChangeLog objects.
	 */
	public Section findComponentByKey(LongValue key) {
		for (Section s : (Vector<Section>) getComponentsCopy()) {
			if (s.code == key.getLongValue().longValue()) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Collects the sections whose checked flag is false. Non-null tables come first, then each
	 * wrapper whose wrapped table (tabla, tablaOrigen or parentTable) is unchecked, so a wrapper
	 * follows its table's flag, not its own. Returns a new Vector, and detail sections and change
	 * logs are not included.
	 */
	public Vector getActiveComponents() {
		Vector comp = new Vector();
		for (int i = 0; i < components.size(); i++) {
			if (components.elementAt(i) != null && !((Section) components.elementAt(i)).checked) {
				comp.add((Section) components.elementAt(i));
			}
		}
		for (int i = 0; i < customTables.size(); i++) {
			if (!((UnionIncidencias) customTables.elementAt(i)).tabla.checked) {
				comp.add((Section) customTables.elementAt(i));
			}
		}
		for (int i = 0; i < customLinks.size(); i++) {
			if (!((UnionDocumentos) customLinks.elementAt(i)).tablaOrigen.checked) {
				comp.add((Section) customLinks.elementAt(i));
			}
		}
		for (int i = 0; i < customViews.size(); i++) {
			if (!((UnionDocumentacion) customViews.elementAt(i)).parentTable.checked) {
				comp.add((Section) customViews.elementAt(i));
			}
		}
		return comp;
	}

	/**
	 * The live list. Adding or removing through the returned Vector changes the registry, and
	 * reload truncates and re-appends this same object, so a caller holding it sees those changes.
	 */
	public Vector getComponents() {
		return components;
	}

	/**
	 * The clone is a shallow Vector copy, so the result is a new Vector while its sections are the
	 * registered objects themselves.
	 */
	public Vector getComponentsCopy() {
		return collectAll((Vector) getComponents().clone());
	}

	/**
	 * Builds the flattened view in a fixed order. It starts with the non-null tables of source,
	 * then the detail section of each table with translations, then a new ChangeLog for each
	 * visible attachment table. Last come this registry's three wrapper lists, which are not
	 * derived from source. Example: source [A, B], with A translated and B a visible attachment
	 * table, yields A, B, A's detail, ChangeLog(B), then every wrapper.
	 */
	public Vector collectAll(Vector source) {
		Vector copy = new Vector();
		for (int i = 0; i < source.size(); i++) {
			if (source.elementAt(i) != null) {
				copy.add((Section) source.elementAt(i));
			}
		}
		for (int i = 0; i < source.size(); i++) {
			if (((Section) source.elementAt(i)).hasTranslations()) {
				copy.add(((Section) source.elementAt(i)).getDetailSection());
			}
		}
		for (int i = 0; i < source.size(); i++) {
			// instanceof is false for null, so visibility is checked only on attachment tables. An
			// invisible table still appears among the tables; it only gets no change log.
			if (source.elementAt(i) instanceof AttachmentBaseTable &&
					((Section) source.elementAt(i)).visible) {
				copy.add(new ChangeLog((Section) source.elementAt(i)));
			}
		}
		// The wrapper lists are appended whole, so wrappers added by reload for dynamic tables
		// appear here too.
		copy.addAll(getCustomTables());
		copy.addAll(getCustomLinks());
		copy.addAll(getCustomViews());
		return copy;
	}

	/**
	 * Must equal the number of tables initialize adds: 395 adds at indices 0 to 394. reload
	 * truncates components to this length and getDynamicComponents starts here. A table added to
	 * initialize without raising this count would therefore be treated as dynamic and dropped on
	 * the next reload.
	 */
	public int getBaseCount() {
		return 395;
	}

	/**
	 * Live wrapper lists, null before initialize. Anything a caller adds to them is seen by
	 * collectAll, getActiveComponents and getCustomPairs, and anything past customCount is removed
	 * by the next reload.
	 */
	public Vector getCustomTables() {
		return customTables;
	}

	public Vector getCustomLinks() {
		return customLinks;
	}

	public Vector getCustomViews() {
		return customViews;
	}

	/**
	 * Rebuilds the user-defined tables. It first undoes the actions the previous dynamic tables
	 * put on attachment tables, then truncates components and the wrapper lists. It then creates a
	 * section per key from component 35, gives the attachment ones wrappers and hangs filter
	 * columns from their list fields. Finally it retargets the config-chosen sales and
	 * intervention fields and refreshes the catalog. The undo must come before truncation, because
	 * afterwards getDynamicComponents no longer returns the old tables.
	 */
	public void reload(DatabaseSession session) {
		Iterator iterator = getDynamicComponents().iterator();
		while (iterator.hasNext()) {
			Section section = (Section) iterator.next();
			// For each list field of an old dynamic table, finds the first registered section
			// equal to its source. Only an attachment table gets removeAction, once per matching
			// field, mirroring the single insertAction per field made later in reload.
			for (Iterator fields = section.getItems().iterator(); fields.hasNext();) {
				Field item = (Field) fields.next();
				if (item instanceof ListField) {
					for (int i = 0; i < components.size(); i++) {
						if (((ListField) item).getSource().equals(components.elementAt(i))) {
							if (components.elementAt(i) instanceof AttachmentBaseTable) {
								((Section) components.elementAt(i)).removeAction();
							}
							// Stops at the first equal section, whatever its type, so later
							// entries are never compared.
							break;
						}
					}
				}
			}
		}
		// Removes from the end everything past the fixed tables. With 398 components, indices 397,
		// 396 and 395 are removed, in that order.
		while (components.size() > getBaseCount()) {
			components.removeElementAt(components.size() - 1);
		}
		// Each wrapper list is cut back to customCount, dropping the wrappers of the old dynamic
		// tables while keeping those of the fixed ones.
		while (customTables.size() > customCount) {
			customTables.removeElementAt(customTables.size() - 1);
		}
		while (customLinks.size() > customCount) {
			customLinks.removeElementAt(customLinks.size() - 1);

		}
		while (customViews.size() > customCount) {
			customViews.removeElementAt(customViews.size() - 1);

		}
		// Component 35 is queried with an empty filter, and each result is cast to LongValue and
		// used as a key for TableFactory.createTable. A null section for a key simply leaves that
		// key without a table.
		Vector tables = session.queryUnsorted(getComponent(35), new Vector());
		Vector created = new Vector();
		for (LongValue v : (Vector<LongValue>) tables) {
			Section s = TableFactory.createTable(session, v);
			if (s != null) {
				created.add(s);
				// Appended straight away, so created sections take consecutive indices from
				// getBaseCount on, in query order.
				components.add(s);
			}
		}
		for (Section s : (Vector<Section>) created) {
			// For an attachment table the offset is set before its wrappers are added, as in
			// initialize, so the wrappers land at index offset - 1. Example: with customCount 40
			// and no dynamic wrappers yet, the first such table gets offset 41 and wrappers at
			// index 40.
			if (s instanceof AttachmentBaseTable) ((AttachmentBaseTable) s).setOffset(customTables.size() + 1);
			Vector v = TableFactory.createSubTables(session, s);
			// An empty result means the table gets no wrappers. Otherwise positions 0, 1 and 2 are
			// the incident, document and documentation wrappers, in that order, as the casts
			// require.
			if (v.size() > 0) {
				customTables.add((UnionIncidencias) v.elementAt(0));
				customLinks.add((UnionDocumentos) v.elementAt(1));
				customViews.add((UnionDocumentacion) v.get(2));
			}
		}
		// Both config values get the "tp_" prefix so they can be compared with each dynamic
		// table's caption below. Each lookup reads the value under a fixed configuration key.
		String salesFieldName = "tp_" + session.config.mapByName("campo_tabla_personalizada_en_ventas").getValue();
		String interventionFieldName =
				"tp_" + session.config.mapByName("campo_tabla_personalizada_en_interv").getValue();

		// A fresh copy of the dynamic tables, which at this point are exactly the sections created
		// above.
		for (Section t : (Vector<Section>) getDynamicComponents()) {
			for (Iterator fields = t.getItems().iterator(); fields.hasNext();) {
				Field o = (Field) fields.next();
				if (o instanceof ListField) {
					for (int i = 0; i < components.size(); i++) {
						if (((ListField) o).getSource().equals(components.elementAt(i))) {
							if (components.elementAt(i) instanceof AttachmentBaseTable) {
								// Selected list fields get the long FilterColumn form, which also
								// passes the dynamic table's name; other fields get the short
								// form. Either way, one action is inserted on the target
								// attachment table per matching field.
								if (((ListField) o).isSelected()) {
									((Section) components.elementAt(i))
											.insertAction(new FilterColumn(t, (ListField) o, true, false,
													true, t.getTableName()));
								} else {
									((Section) components.elementAt(i))
											.insertAction(new FilterColumn(t, (ListField) o, true));
								}
							}
							break;
						}
					}
				}
			}
			// When the caption equals the sales value, item 45 of indices 92, 94, 96, 98 and 100
			// is renamed to the table's name and its source is repointed. The cast requires item
			// 45 to be a ListField in each. If nothing matches, those fields stay as they were
			// before this reload.
			if (salesFieldName.equals(t.getCaption())) {
				getComponent(92).getItem(45).setName(t.getTableName());
				((ListField) getComponent(92).getItem(45)).setSource(t);
				getComponent(94).getItem(45).setName(t.getTableName());
				((ListField) getComponent(94).getItem(45)).setSource(t);

				getComponent(96).getItem(45).setName(t.getTableName());
				((ListField) getComponent(96).getItem(45)).setSource(t);

				getComponent(98).getItem(45).setName(t.getTableName());
				((ListField) getComponent(98).getItem(45)).setSource(t);

				getComponent(100).getItem(45).setName(t.getTableName());
				((ListField) getComponent(100).getItem(45)).setSource(t);
			}
			// The same retargeting for the intervention value, on item 15 of index 150. Both
			// checks run for every dynamic table, so when several match, the last one in query
			// order wins.
			if (interventionFieldName.equals(t.getCaption())) {
				getComponent(150).getItem(15).setName(t.getTableName());
				((ListField) getComponent(150).getItem(15)).setSource(t);
			}
		}
		// The catalog is refreshed last, once components and the wrapper lists have reached their
		// final state.
		helper.reload();
	}

	/**
	 * A new Vector holding the entries from getBaseCount to the end; it is empty until reload
	 * appends something. Example: with 397 components it holds indices 395 and 396.
	 */
	public Vector getDynamicComponents() {
		Vector dynamic = new Vector();
		for (int i = getBaseCount(); i < components.size(); i++) {
			dynamic.add((Section) components.elementAt(i));
		}
		return dynamic;
	}

	/**
	 * Walks the indices from customCount to the end of customTables, adding the link wrapper and
	 * then the table wrapper for each. Documentation wrappers are left out. Example: customCount
	 * 40 and 42 entries gives link 40, table 40, link 41, table 41. Indexing customLinks by
	 * customTables' length relies on the lists staying equal in length.
	 */
	public Vector getCustomPairs() {
		Vector pairs = new Vector();
		for (int i = customCount; i < customTables.size(); i++) {
			pairs.add((Section) customLinks.elementAt(i));
			pairs.add((Section) customTables.elementAt(i));
		}
		return pairs;
	}

	public TableCatalog getHelper() {
		return helper;
	}

	/** getComponents() under the names the database code and the custom tables use. */
	public Vector list() {
		return getComponents();
	}

	/**
	 * An unchecked view of the same live list, not a copy. Entries from getBaseCount on are
	 * dynamic.
	 */
	@SuppressWarnings("unchecked")
	public Vector<Section> all() {
		return (Vector<Section>) getComponents();
	}

	/** Where the dynamic (custom) tables start among the components: codes 501 to 1000 count from here. */
	public int getOffset() {
		return getBaseCount();
	}

	/** The three wrapper lists, under the names the code lookup (codes 1001, 2001, 3001 on) and the table menus use. */
	public Vector getBlockOne() {
		return getCustomTables();
	}

	public Vector getBlockTwo() {
		return getCustomLinks();
	}

	public Vector getBlockThree() {
		return getCustomViews();
	}

	/**
	 * Extra, additional and auxiliary sections are the incident, document and documentation
	 * wrapper lists respectively, each returned live.
	 */
	public Vector getExtraSections() {
		return getCustomTables();
	}

	public Vector getAdditionalSections() {
		return getCustomLinks();
	}

	public Vector getAuxiliarySections() {
		return getCustomViews();
	}

	/** The tables and the three wrapper lists, under the names the record merger walks for list fields pointing at the merged table. */
	public Vector getSubtables() {
		return getComponents();
	}

	/**
	 * Returns the live UnionIncidencias wrapper list, not fields.
	 */
	public Vector getMultipleFields() {
		return getCustomTables();
	}

	public Vector getDetailTables() {
		return getCustomLinks();
	}

	public Vector getLinkedTables() {
		return getCustomViews();
	}

	/** getActiveComponents() under the name the export table menu lists the sections by. */
	public Vector getExportSections() {
		return getActiveComponents();
	}

	/** getComponents() under the name the article-line entries match the families' table codes against. */
	public Vector getEntrySections() {
		return getComponents();
	}

	/** getHelper() (the catalog that lists every table by its code) under the name the table pickers open it by. */
	public TableCatalog open() {
		return getHelper();
	}

	/**
	 * Gives every table of this registry, and the wrappers of its three custom lists, the
	 * connection they read and write through (Section.context and its other names), as the
	 * migration joins a second connection's catalog to it.
	 */
	public void setDatabase(DatabaseSession session) {
		// A new Vector, so the loop below reads one combined list without changing the registry's
		// own lists. The helper catalog is not reassigned, and the detail sections and change logs
		// that collectAll builds are not in this list.
		Vector sections = new Vector(components);
		sections.addAll(customTables);
		sections.addAll(customLinks);
		sections.addAll(customViews);
		for (Object section : sections) {
			// The chained assignment gives all three fields the same session.
			if (section != null) {
				((Section) section).context = ((Section) section).database = ((Section) section).session = session;
			}
		}
	}
}
