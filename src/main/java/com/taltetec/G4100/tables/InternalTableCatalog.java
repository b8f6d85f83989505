/*
 * Gathers the application's internal type tables into one catalog, built once at class load. The
 * constructor fills a Vector with each table, obtained through its create or getInstance factory,
 * then walks that Vector and adds each table's name as an entry, so entry positions match Vector
 * positions. getTables exposes the Vector itself, and indexOf finds a table's position by
 * comparing codes.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.app.text.Messages;

import java.util.Enumeration;
import java.util.Vector;

public class InternalTableCatalog extends ListaTipo
{
	/**
	 * Eager singleton: the constructor runs when this class is first loaded, which also builds
	 * every listed table then; an exception from any of them surfaces as an initialization error
	 * of this class.
	 */
	private static InternalTableCatalog instancia = new InternalTableCatalog();

	/**
	 * Tables in catalog order; package-visible and handed out by getTables, and its order is what
	 * indexOf reports.
	 */
	Vector tablas;

	private InternalTableCatalog ()
	{
		super ("ti_tablas_internas", Messages.get ("tablasInternas"));
		tablas = new Vector ();
		// Every element must be a TablaBase because the loop below casts each one. Classes whose
		// getInstance builds a new object per call, such as AlertTypes or FuelTypes2, are still
		// held here as one fixed object, since this constructor runs only once.
		tablas.add (TipoAbc.getInstance ());
		tablas.add (TipoAcceso.create ());
		tablas.add (TipoActivo.create ());
		tablas.add (TipoApartados.create ());
		tablas.add (TipoArticulosSugeridos.create ());
		tablas.add (TipoCalculoClasificaciones.getInstance ());
		tablas.add (TipoCantidadClases.create ());
		tablas.add (AgentClientsConfig.create ());
		tablas.add (IncidentStatuses.create ());
		tablas.add (WeekdayItems.getInstance ());
		tablas.add (DocumentTypeItems.getInstance ());
		tablas.add (HtmlEditorItems.getInstance ());
		tablas.add (ShowcaseTvItems.getInstance ());
		tablas.add (StockTvItems.getInstance ());
		tablas.add (DateItems.getInstance ());
		tablas.add (AccountingDateItems.getInstance ());
		tablas.add (SiiDateItems.getInstance ());
		tablas.add (SignInvoiceItems.getInstance ());
		tablas.add (ApiFormatItems.getInstance ());
		tablas.add (ElectronicFinancialFormatItems.getInstance ());
		tablas.add (NumericFormatItems.getInstance ());
		tablas.add (BasicNumericFormatItems.getInstance ());
		tablas.add (AgentCommissionFormulaItems.getInstance ());
		tablas.add (CommissionConfigItems.getInstance ());
		tablas.add (ExpenseFormulaItems.getInstance ());
		tablas.add (PaymentSplitItems.getInstance ());
		tablas.add (FontItems.getInstance ());
		tablas.add (GenderItems.getInstance ());
		tablas.add (SalesHeaderGroupItems.getInstance ());
		tablas.add (SalesHeaderDataItems.getInstance ());
		tablas.add (SalesHeaderGroupings.create ());
		tablas.add (SalesHeaderDataSources.create ());
		tablas.add (SalesLineOptions.create ());
		tablas.add (BasqueProvinces.create ());
		tablas.add (Languages.create ());
		tablas.add (LanguageOptions.create ());
		tablas.add (LineDiscountTypes.create ());
		tablas.add (LinePriceTypes.create ());
		tablas.add (IssuerReferenceTypes.create ());
		tablas.add (LogoTypes.create ());
		tablas.add (MediaTypes.create ());
		tablas.add (LoanCalculationTypes.create ());
		tablas.add (ArticleAccountingTypes.create ());
		tablas.add (PaymentAccountingTypes.create ());
		tablas.add (IssuanceTypes.create ());
		tablas.add (AttendanceRegistrationTypes.create ());
		tablas.add (CurrencyTypes.create ());
		tablas.add (ReadingLevelTypes.create ());
		tablas.add (NotificationPolicyTypes.create ());
		tablas.add (PrintOptionTypes.create ());
		tablas.add (OpinionPolicyTypes.create ());
		tablas.add (CountryTypes.create ());
		tablas.add (AmortizationPeriodTypes.create ());
		tablas.add (RolePermissionTypes.create ());
		tablas.add (WeightPriceTypes.create ());
		tablas.add (PragmaticTypes.create ());
		tablas.add (PriceBaseItems.getInstance ());
		tablas.add (PresentationItems.getInstance ());
		tablas.add (PresentationTvItems.getInstance ());
		tablas.add (PrivacyTypes.getInstance ());
		tablas.add (ProvenanceTypes.getInstance ());
		tablas.add (PropertyTypes.getInstance ());
		tablas.add (PurchaseSaleDocumentSituations.create ());
		tablas.add (CollectionPaymentSituations.create ());
		tablas.add (ContractSituations.create ());
		tablas.add (ManufacturingSituations.create ());
		tablas.add (InvoiceCollectionSituations.create ());
		tablas.add (InvoicePaymentSituations.create ());
		tablas.add (OrderSituations.getInstance ());
		tablas.add (QuoteSituations.getInstance ());
		tablas.add (DeliveryNoteSituations.getInstance ());
		tablas.add (ShipmentSituations.getInstance ());
		tablas.add (RentalSituations.getInstance ());
		tablas.add (WarrantySituations.getInstance ());
		tablas.add (ExpenseSituations.getInstance ());
		tablas.add (SituacionesCampana.getInstance ());
		tablas.add (CandidateSituations.getInstance ());
		tablas.add (ClaimSituations.getInstance ());
		tablas.add (CourseSituations.getInstance ());
		tablas.add (DocumentationSituations.create ());
		tablas.add (EmployeeSituations.getInstance ());
		tablas.add (EventSituations.getInstance ());
		tablas.add (FileSituations.getInstance ());
		tablas.add (HolidaySituations.getInstance ());
		tablas.add (ImportSituations.getInstance ());
		tablas.add (InquirySituations.getInstance ());
		tablas.add (InsuranceSituations.getInstance ());
		tablas.add (IdeaSituations.getInstance ());
		tablas.add (HiringSituations.getInstance ());
		// IncidentSituations and BillableTimeTypes return their shared eager instance, so the
		// catalog holds the same objects other callers get.
		tablas.add (IncidentSituations.getInstance ());
		tablas.add (InventorySituations.getInstance ());
		tablas.add (InstallationSituations.getInstance ());
		tablas.add (InterventionSituations.getInstance ());
		tablas.add (ReadingSituations.getInstance ());
		tablas.add (FinancialProductSituations.getInstance ());
		tablas.add (ProjectSituations.getInstance ());
		tablas.add (RemittanceSituations.getInstance ());
		tablas.add (TraceabilityStatusFilter.getInstance ());
		tablas.add (SubstituteSumTypes.getInstance ());
		tablas.add (ThemeTypes.getInstance ());
		tablas.add (Type347Types.getInstance ());
		tablas.add (AmortizationTypes.getInstance ());
		tablas.add (AlertTypes.getInstance ());
		tablas.add (ExpenseCategoryTypes.getInstance ());
		tablas.add (FuelTypes2.getInstance ());
		tablas.add (AnnualAccountTypes.getInstance ());
		tablas.add (TiposDatosAsientos.getInstance ());
		tablas.add (CloudTypes.getInstance ());
		tablas.add (SpecialDayTypes.getInstance ());
		tablas.add (DeviceTypes.getInstance ());
		tablas.add (CvDocumentTypes.getInstance ());
		tablas.add (SalesDocumentTypes.getInstance ());
		tablas.add (ReceivedInvoiceTypesSii.getInstance ());
		tablas.add (FtpTypes.getInstance ());
		tablas.add (InstallationTypes.getInstance ());
		tablas.add (FooterTypes.getInstance ());
		tablas.add (CoverTypes.getInstance ());
		tablas.add (FinancialProductTypes.getInstance ());
		tablas.add (PresenceRegisterTypes.getInstance ());
		tablas.add (RepetitionTypes.getInstance ());
		tablas.add (CompanyTypes.getInstance ());
		tablas.add (ScheduledTaskTypes.getInstance ());

		// Appending at the end keeps every existing position, while inserting earlier shifts the
		// index indexOf reports for every later table.
		tablas.add (VirtualStoreType.create ());
		tablas.add (ElectronicPaymentType.create ());
		tablas.add (CashRegisterPaymentType.create ());

		tablas.add (CapacityUnit.getInstance ());
		tablas.add (LengthUnit.create ());
		tablas.add (WeightUnit.create ());
		tablas.add (VolumeUnit.create ());

		tablas.add (UsoDeAcabados.getInstance ());
		tablas.add (UsosEmail.getInstance ());
		tablas.add (ValidezCertificado.getInstance ());
		tablas.add (VistasArticulo.getInstance ());
		tablas.add (VistasCabecera.getInstance ());
		tablas.add (VistasLibroDiario.getInstance ());
		
		tablas.add (BillableTimeTypes.getInstance());
		
		tablas.add (ItemDescriptionTypes.create());

        // Runs only after the Vector is complete, so the k-th name added belongs to the k-th table
        // in the Vector.
        Enumeration e = tablas.elements ();
        while (e.hasMoreElements ()) {
            // An element that is not a TablaBase would throw ClassCastException here and abort
            // construction.
            TablaBase tn = (TablaBase) e.nextElement ();
		    addItem (new TextValue (tn.getName()));
		}
	}

	/**
	 * Always the single object built at class load.
	 */
	public static InternalTableCatalog getInstance ()
	{
		return instancia;
	}

	/**
	 * Returns the live Vector, not a copy, so adding or removing through it changes what indexOf
	 * sees but not the name entries already added.
	 */
	public Vector getTables ()
	{
		return tablas;
	}

	// Returns the 1-based position of the table with the same code, or null if absent
	public LongValue indexOf (TablaBase tn)
	{
		for (int i = 0; i < tablas.size (); i++)
		{
			// Matching is by code, not identity, so any table object with an equal code is found,
			// even a freshly created one, and the first match wins. Example: a table whose code
			// equals that of the third element yields a LongValue of 3.
			if (((TablaBase)tablas.get (i)).getCodigo ().equals (tn.getCodigo ()))
				return new LongValue (i+1);
		}
		// Callers must handle null for a code not in the catalog; a null argument throws
		// NullPointerException instead.
		return null;
	}

}
