/*
 * Builds the settings groups that SettingsGroup caches lazily. createGroups makes the fixed pages;
 * each gets an id equal to the position it is added at, from 0 to 159. The four create*Items
 * methods make one per-table page for each visible section, or for each visible attachment table.
 * All of them go through sections(), which reads the current DatabaseSession's sessionHelper on
 * every call. The lists therefore follow whichever session is active when SettingsGroup rebuilds
 * them after resetAll, and they come back empty when there is no session or registry.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

/**
 * Builds the settings groups that SettingsGroup hands out: the fixed groups, each with its id (the
 * id is also its place in the list, which callers such as getAll().elementAt(87) rely on), and the
 * four per-table lists, made from the sections of the active session's table registry.
 */
public class SettingsGroupRegistry {

	/** The fixed groups, in id order. */
	static Vector createGroups() {
		// Raw Vector, matching SettingsGroup's raw static fields; getAll hands out a typed copy of
		// it.
		Vector groups = new Vector();
		// Each constructor argument must equal the index its add lands at. The first add is
		// element 0, and the 88th, ManufacturingSetting, is element 87, so getAll().elementAt(87)
		// returns it. Inserting or deleting a line without renumbering every later one breaks
		// callers that index by position, though findById still works because it compares
		// group.id.
		groups.add(new AccessSetting(0));
		groups.add(new CommunicationAlertsSection(1));
		groups.add(new AgentServerSetting(2));
		groups.add(new StockAdjustmentSetting(3));
		groups.add(new DefaultWarehouseSetting(4));
		groups.add(new ImageSizeDefaults(5));
		groups.add(new AccountingOpeningSetting(6));
		groups.add(new ShippingArticleSetting(7));
		groups.add(new SurchargeArticleSetting(8));
		groups.add(new CreditRiskWarningSetting(9));
		groups.add(new FavoritesBarSection(10));
		groups.add(new StockPerWarehouseSection(11));
		groups.add(new WarehouseGroupingSection(12));
		groups.add(new WarehouseSalesHeaderSection(13));
		groups.add(new PurchaseSalesOptionsPanel(14));
		groups.add(new CommissionableSalesFieldSection(15));
		groups.add(new ContactSalesFieldSection(16));
		groups.add(new ContractField(17));
		groups.add(new SeriesDefaults(18));
		groups.add(new PurchaseDiscountSetting(19));
		groups.add(new SalesDiscountSetting(20));
		groups.add(new BillToDeliveryNoteField(21));
		groups.add(new AcceptanceDateField(22));
		groups.add(new CustomTableInterventionField2(23));
		groups.add(new CustomTableSalesField2(24));
		groups.add(new ThirdPartyField(25));
		groups.add(new VehicleHeaderField2(26));
		groups.add(new QuantityDimensionsSetting(27));
		groups.add(new DefaultQuantityPurchasesField(28));
		groups.add(new DefaultQuantityExpensesField(29));
		groups.add(new DefaultQuantitySalesField(30));
		groups.add(new ArticleCapacityField(31));
		groups.add(new ArticleClassificationsField(32));
		groups.add(new TpvOptionsPanel(33));
		groups.add(new CollaboratorCommissionsField(34));
		groups.add(new DepositControlPanel(35));
		groups.add(new ProfitabilityControlPanel(36));
		groups.add(new CompositionQuantityDecimalsPanel(37));
		groups.add(new PurchaseQuantityDecimalsPanel(38));
		groups.add(new PackagingQuantityDecimalsPanel(39));
		groups.add(new SalesQuantityDecimalsPanel(40));
		groups.add(new VatPercentDecimalsPanel(41));
		groups.add(new PurchasePriceDecimalsPanel(42));
		groups.add(new DefaultAccounting(43));
		groups.add(new ExpensePriceDecimalsPanel(44));
		groups.add(new TotalAmountDecimalsPanel(45));
		groups.add(new SalesPriceDecimalsPanel(46));
		groups.add(new EquivalenceSurchargeDecimalsPanel(47));
		groups.add(new UnitDecimalsSetting(48));
		groups.add(new OperationDescriptionSetting(49));
		groups.add(new ArchiveCodeStructureSetting(50));
		groups.add(new AccountCodeStructureSetting(51));
		groups.add(new FamilyCodeStructureSetting(52));
		groups.add(new EdiExportSetting(53));
		groups.add(new ContactEmailSetting(54));
		groups.add(new StartupCompanySetting(55));
		groups.add(new CsvExportSetting(56));
		groups.add(new ElectronicInvoiceSetting(57));
		groups.add(new SignPanel(58));
		groups.add(new AgentPaymentMethodPanel(59));
		groups.add(new ClientPaymentMethodPanel(60));
		groups.add(new TpvCashDrawerSection(61));
		groups.add(new TpvPaymentMethodsPanel(62));
		groups.add(new TpvDefaultFormatsPanel(63));
		groups.add(new NumericFormatPanel(64));
		groups.add(new ScreenOptionsPanel(65));
		groups.add(new SalesInvoiceAccounting(66));
		groups.add(new PurchaseManagePanel(67));
		groups.add(new SalesManagementProfile(68));
		// Id 69 here is the id CollectionAccounting's constructor receives, and findById(69)
		// matches it.
		groups.add(new CollectionAccounting(69));
		groups.add(new LanguagePreference(70));
		groups.add(new DefaultPrinterTpv(71));
		groups.add(new LineEntryIntroduction(72));
		groups.add(new PurchaseLineEntry(73));
		groups.add(new ExpenseLineEntry(74));
		groups.add(new InventoryCountLineEntry(75));
		groups.add(new TpvLineEntry(76));
		groups.add(new SalesLineEntry(77));
		groups.add(new PaymentRemittanceAccounting(78));
		groups.add(new IvaIncludedInPurchases(79));
		groups.add(new IvaIncludedInSales(80));
		groups.add(new DefaultIva(81));
		groups.add(new PurchaseInvoiceAccounting(82));
		groups.add(new CallExpensesPanel(83));
		groups.add(new EmailIssueSetting(84));
		groups.add(new ArticleMeasuresPanel(85));
		groups.add(new PaymentAccounting(86));
		groups.add(new ManufacturingSetting(87));
		groups.add(new InvoiceCollectionMarginPanel(88));
		groups.add(new SalesProfitabilityMarginPanel(89));
		groups.add(new RemittancePaymentMeansPanel(90));
		groups.add(new AgentCommissionsSection(91));
		groups.add(new MobilePanel(92));
		groups.add(new DefaultEmailModelPanel(93));
		groups.add(new CurrencySettingsPanel(94));
		groups.add(new NifInQ19Panel(95));
		groups.add(new NetelipSettingsPanel(96));
		groups.add(new SalePricesCountPanel(97));
		groups.add(new ArticleWeightPanel(98));
		groups.add(new VehicleWeightPanel(99));
		groups.add(new SalesTabsPanel(100));
		groups.add(new TpvFloorPlansPanel(101));
		groups.add(new NegativePurchaseProposalsPanel(102));
		groups.add(new CalculatedPricesPanel(103));
		groups.add(new ArticleMovementsPanel(104));
		groups.add(new CustomerRatings(105));
		groups.add(new EmailSchedulingSetting(106));
		groups.add(new DefaultSupplierPanel(107));
		groups.add(new ScaleSection(108));
		groups.add(new PrinterControlCharsField(109));
		groups.add(new ArticleReferencesPanel(110));
		groups.add(new LotReferencesPanel(111));
		groups.add(new SpecialIvaRegimes(112));
		groups.add(new ClosingAdjustmentDefaults(113));
		groups.add(new CollectionPaymentBatchDefaults(114));
		groups.add(new AccountingResultsDefaults(115));
		groups.add(new RoleDefaults(116));
		groups.add(new SutilDefaults(117));
		groups.add(new TpvMinimumBalanceDefaults(118));
		groups.add(new DeliveryNoteSeriesDefaults(119));
		groups.add(new InvoiceSeriesDefaults(120));
		groups.add(new FixedAssetAccounting(121));
		groups.add(new UsualOrdersPanel(122));
		groups.add(new ExpenseInvoiceAccounting(123));
		groups.add(new MobileWebServerDefaults(124));
		groups.add(new EmailAccountDefaults(125));
		groups.add(new SiiDefaults(126));
		groups.add(new SinliDefaults(127));
		groups.add(new TransfersDefaults(128));
		groups.add(new PurchaseRateDefaults(129));
		groups.add(new SalesRateDefaults(130));
		groups.add(new TbaiDefaults(131));
		groups.add(new TelemarketingDefaults(132));
		groups.add(new InterfacePreference(133));
		groups.add(new VatChangeTextDefaults(134));
		groups.add(new CollectionRemittanceAccounting(135));
		groups.add(new PresenceRecordPanel(136));
		groups.add(new TransferAccounting(137));
		groups.add(new TpvDocumentsSetting(138));
		groups.add(new DocumentAgentFeature(139));
		groups.add(new PaymentDaysFeature(140));
		groups.add(new BooksPreference(141));
		groups.add(new LotFeature(142));
		groups.add(new SerialNumberFeature(143));
		groups.add(new PriceInPoints(144));
		groups.add(new RetentionsPreference(145));
		groups.add(new FinishesPreference(146));
		groups.add(new DefaultArticleValues(147));
		groups.add(new PaymentDueDefaults(148));
		groups.add(new QuickSaleDefaults(149));
		groups.add(new AccountingControlPanel(150));
		groups.add(new TraceabilityFeature(151));
		groups.add(new ArticleVolumeDefaults(152));
		groups.add(new TextToSpeechDefaults(153));
		groups.add(new AutoRunListPanel(154));
		groups.add(new LaborExpenseAccounting(155));
		groups.add(new InternalBarcodesField(156));
		groups.add(new MenuTreePanel(157));
		groups.add(new ValidIvas(158));
		// Last fixed group. A group added after it must take 160 to keep id equal to position. Any
		// fixed id must stay under 10000, because findById sends ids from 10000 up to the
		// per-table lists.
		groups.add(new CallInvoicingPanel(159));
		// 160 groups, ids 0 through 159.
		return groups;
	}

	/** Default print formats, one group per visible attachment table. */
	static Vector createTableItems() {
		// Rebuilt from scratch each time SettingsGroup's cache is empty, so the panels pick up the
		// current session's tables.
		Vector groups = new Vector();
		// One DefaultFormatsPanel per table, in registry order. This loop assigns no ids; findById
		// relies on whatever id each panel's constructor sets.
		for (AttachmentBaseTable table : attachmentTables()) {
			groups.add(new DefaultFormatsPanel(table));
		}
		return groups;
	}

	/** Default views, one group per visible section. */
	static Vector createDetailItems() {
		// The only per-table list built from sections() itself rather than attachmentTables().
		Vector groups = new Vector();
		// Every visible section gets a ViewDefaults, including sections that are not attachment
		// tables.
		for (Section section : sections()) {
			groups.add(new ViewDefaults(section));
		}
		return groups;
	}

	/** Quick-search field, one group per visible attachment table. */
	static Vector createIndexItems() {
		// Same tables and order as createTableItems, because both loop over attachmentTables().
		Vector groups = new Vector();
		for (AttachmentBaseTable table : attachmentTables()) {
			// One SearchField per attachment table; findById looks these up in the 30000 range.
			groups.add(new SearchField(table));
		}
		return groups;
	}

	/** Code counters, one group per visible attachment table (each has a code field). */
	static Vector createLinkItems() {
		// resetAll clears the cached list and calls CounterItemPanel.loadAll. The next
		// getLinkItems call then lands here and makes fresh panels.
		Vector groups = new Vector();
		for (AttachmentBaseTable table : attachmentTables()) {
			// One CounterItemPanel per table, in the same order as the other attachment-table
			// lists.
			groups.add(new CounterItemPanel(table));
		}
		return groups;
	}

	/** The visible sections of the active session's registry; none without a session. */
	static Vector<Section> sections() {
		// Starts empty, so a missing session yields an empty list, not null.
		Vector<Section> sections = new Vector<Section>();
		// Both checks are needed: there may be no session, or a session whose registry is not set
		// yet. In either case the per-table lists are built empty. Since SettingsGroup caches any
		// non-null result, they stay empty until resetAll.
		if (DatabaseSession.getInstance() == null || DatabaseSession.getInstance().sessionHelper == null) {
			return sections;
		}
		// getInstance() is called again rather than held, so the loop reads the session as it is
		// at this moment.
		for (Object component : DatabaseSession.getInstance().sessionHelper.getComponents()) {
			// Null slots are skipped. The cast requires every non-null component to be a Section,
			// and components with visible set to false get no page.
			if (component != null && ((Section) component).visible) {
				sections.add((Section) component);
			}
		}
		// Registry order is kept, so the per-table lists follow it.
		return sections;
	}

	/** The attachment tables among sections(). */
	static Vector<AttachmentBaseTable> attachmentTables() {
		Vector<AttachmentBaseTable> tables = new Vector<AttachmentBaseTable>();
		// Filters sections() by type, so an attachment table appears only if it is also visible.
		for (Section section : sections()) {
			if (section instanceof AttachmentBaseTable) {
				tables.add((AttachmentBaseTable) section);
			}
		}
		// A new Vector on each call, so the caller owns it.
		return tables;
	}

}
