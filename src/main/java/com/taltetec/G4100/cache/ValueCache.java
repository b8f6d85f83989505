/*
 * Keeps, for one database session, a list of setting descriptors, a memo of their resolved values
 * stored under "key#agent#company", and one lazily created object per table, section or menu item.
 * registerHandlers fills the list and startHandlers calls apply on its entries. lookupDescriptor
 * scans the list by key, and resolveValueFlagged turns a descriptor into a value, asking the
 * session's queryLookup when the memo has no entry. preloadValues fills the same memo in bulk, and
 * evictDescriptor drops entries so they are read again. Static methods use the active session's
 * cache or, without one, a new session-less cache that keeps nothing.
 */
package com.taltetec.G4100.cache;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.settings2.AssignDiscountSetting;
import com.taltetec.G4100.settings2.HiddenMenuOnStartSetting;
import com.taltetec.G4100.settings2.FullScreenSetting;
import com.taltetec.G4100.settings2.PanoramicScreenSetting;
import com.taltetec.G4100.settings2.CreditLimitWarningSetting;
import com.taltetec.G4100.settings2.CreditLimitWarningSecondarySetting;
import com.taltetec.G4100.settings2.OverdueInvoiceDaysWarningSetting;
import com.taltetec.G4100.settings2.OverdueInvoiceDaysWarningSecondarySetting;
import com.taltetec.G4100.settings2.DatabaseNameSetting;
import com.taltetec.G4100.settings2.FavoritesBarVisibleSetting;
import com.taltetec.G4100.settings2.TraceabilitySearchSetting;
import com.taltetec.G4100.settings2.MobileSalesCashRegisterSetting;
import com.taltetec.G4100.settings2.TpvSalesCashRegisterSetting;
import com.taltetec.G4100.settings2.CalculateStockByWarehouseSetting;
import com.taltetec.G4100.settings2.TpvPriceListChangeSetting;
import com.taltetec.G4100.settings2.WarehouseGroupingFieldSetting;
import com.taltetec.G4100.settings2.SalesWarehouseHeaderFieldSetting;
import com.taltetec.G4100.settings2.PurchaseSalesClassFieldSetting;
import com.taltetec.G4100.settings2.SalesCommissionFieldSetting;
import com.taltetec.G4100.settings2.SalesContactFieldSetting;
import com.taltetec.G4100.settings2.PurchaseContractFieldSetting;
import com.taltetec.G4100.settings2.ExpenseContractFieldSetting;
import com.taltetec.G4100.settings2.SalesContractFieldSetting;
import com.taltetec.G4100.settings2.PurchaseSecondDiscountFieldSetting;
import com.taltetec.G4100.settings2.SalesSecondDiscountFieldSetting;
import com.taltetec.G4100.settings2.PurchaseDiscountFieldSetting;
import com.taltetec.G4100.settings2.Dimension2QuantitySetting;
import com.taltetec.G4100.settings2.Dimension3QuantitySetting;
import com.taltetec.G4100.settings2.Dimension4QuantitySetting;
import com.taltetec.G4100.settings2.Dimension5QuantitySetting;
import com.taltetec.G4100.settings2.DefaultPurchaseQuantitySetting;
import com.taltetec.G4100.settings2.DefaultExpenseQuantitySetting;
import com.taltetec.G4100.settings2.DefaultSalesQuantitySetting;
import com.taltetec.G4100.settings2.ItemDecimalCapacitySetting;
import com.taltetec.G4100.settings2.CashDrawerOpenCodeSetting;
import com.taltetec.G4100.settings2.PaperCutCodeSetting;
import com.taltetec.G4100.settings2.PrinterStartCodeSetting;
import com.taltetec.G4100.settings2.ContractInvoicingClassSetting;
import com.taltetec.G4100.settings2.DeliveryNoteClassificationsSetting;
import com.taltetec.G4100.settings2.InvoiceClassificationsSetting;
import com.taltetec.G4100.settings2.ManufacturingCustomerSetting;
import com.taltetec.G4100.settings2.CashSalesCustomerSetting;
import com.taltetec.G4100.settings2.CollaborationPaidSetting;
import com.taltetec.G4100.settings2.CollabExpenseConceptField;
import com.taltetec.G4100.settings2.CommissionDocumentField;
import com.taltetec.G4100.settings2.ThemeColorField;
import com.taltetec.G4100.settings2.CommissionCollectedField;
import com.taltetec.G4100.settings2.CommissionExpenseConceptField;
import com.taltetec.G4100.settings2.CollabDocumentField;
import com.taltetec.G4100.settings2.CompositionClassificationField;
import com.taltetec.G4100.settings2.ContCollectDebitConceptField;
import com.taltetec.G4100.settings2.ContCollectCreditConceptField;
import com.taltetec.G4100.settings2.SalesDiscountField;
import com.taltetec.G4100.settings2.PurchasePaymentDiscountField;
import com.taltetec.G4100.settings2.SalesPaymentDiscountField;
import com.taltetec.G4100.settings2.DeliveryNoteInvoiceToField;
import com.taltetec.G4100.settings2.PurchaseDeliveryAcceptDateField;
import com.taltetec.G4100.settings2.SalesDeliveryAcceptDateField;
import com.taltetec.G4100.settings2.SalesContractAcceptDateField;
import com.taltetec.G4100.settings2.PurchaseInvoiceAcceptDateField;
import com.taltetec.G4100.settings2.SalesInvoiceAcceptDateField;
import com.taltetec.G4100.settings2.PurchaseOrderAcceptDateField;
import com.taltetec.G4100.settings2.SalesOrderAcceptDateField;
import com.taltetec.G4100.settings2.PurchaseQuoteAcceptDateField;
import com.taltetec.G4100.settings2.SalesQuoteAcceptDateField;
import com.taltetec.G4100.settings2.ExpectedDateField;
import com.taltetec.G4100.settings2.CustomTableInterventionField;
import com.taltetec.G4100.settings2.CustomTableSalesField;
import com.taltetec.G4100.settings2.ThirdPartyPurchasesField;
import com.taltetec.G4100.settings2.ThirdPartyExpensesField;
import com.taltetec.G4100.settings2.ThirdPartySalesField;
import com.taltetec.G4100.settings2.TypeComprasVentasField;
import com.taltetec.G4100.settings2.VehicleHeaderField;
import com.taltetec.G4100.settings2.Dimension1QuantityField;
import com.taltetec.G4100.settings2.ContFacCReferenceField;
import com.taltetec.G4100.settings2.ContFacCSeriesField;
import com.taltetec.G4100.settings2.ContFacCDateField;
import com.taltetec.G4100.settings2.ContFacCInvertDhField;
import com.taltetec.G4100.settings2.ContFacCSplitBasesField;
import com.taltetec.G4100.settings2.ContFacDebitConceptField;
import com.taltetec.G4100.settings2.ContFacCreditConceptField;
import com.taltetec.G4100.settings2.ContFacClientAccountField;
import com.taltetec.G4100.settings2.InvoiceIvaReverseChargeDeductibleAccount;
import com.taltetec.G4100.settings2.InvoiceIvaReverseChargeAccruedAccount;
import com.taltetec.G4100.settings2.InvoiceIvaAccount;
import com.taltetec.G4100.settings2.InvoiceIvaExtraDeductibleAccount;
import com.taltetec.G4100.settings2.InvoiceIvaExtraAccruedAccount;
import com.taltetec.G4100.settings2.InvoiceIvaIntraDeductibleAccount;
import com.taltetec.G4100.settings2.InvoiceIvaIntraAccruedAccount;
import com.taltetec.G4100.settings2.InvoiceCorrectiveAccount;
import com.taltetec.G4100.settings2.InvoiceWithholdingAccount;
import com.taltetec.G4100.settings2.InvoiceSalesAccount;
import com.taltetec.G4100.settings2.InvoiceJournal;
import com.taltetec.G4100.settings2.InvoiceCustomerWriter;
import com.taltetec.G4100.settings2.InvoiceCodeWriter;
import com.taltetec.G4100.settings2.InvoiceLegendWriter;
import com.taltetec.G4100.settings2.InvoiceExternalReferenceWriter;
import com.taltetec.G4100.settings2.InvoiceSeriesWriter;
import com.taltetec.G4100.settings2.InvoiceGeneralConceptDebit;
import com.taltetec.G4100.settings2.InvoiceGeneralConceptCredit;
import com.taltetec.G4100.settings2.CollectionCustomerAccount;
import com.taltetec.G4100.settings2.CollectionInvoiceBreakdownWriter;
import com.taltetec.G4100.settings2.CollectionJournal;
import com.taltetec.G4100.settings2.CollectionCodeWriter;
import com.taltetec.G4100.settings2.CollectionConceptWriter;
import com.taltetec.G4100.settings2.CollectionLegendWriter;
import com.taltetec.G4100.settings2.CollectionPersonWriter;
import com.taltetec.G4100.settings2.CollectionSeriesWriter;
import com.taltetec.G4100.settings2.CollectionInvertNegativesFlag;
import com.taltetec.G4100.settings2.PurchaseGeneralConceptDebit;
import com.taltetec.G4100.settings2.PurchaseGeneralConceptCredit;
import com.taltetec.G4100.settings2.PurchasePurchasesAccount;
import com.taltetec.G4100.settings2.PurchaseIvaReverseChargeDeductibleAccount;
import com.taltetec.G4100.settings2.PurchaseIvaReverseChargeAccruedAccount;
import com.taltetec.G4100.settings2.PurchaseIvaAccount;
import com.taltetec.G4100.settings2.PurchaseIvaExtraDeductibleAccount;
import com.taltetec.G4100.settings2.PurchaseIvaExtraAccruedAccount;
import com.taltetec.G4100.settings2.PurchaseIvaIntraDeductibleAccount;
import com.taltetec.G4100.settings2.PurchaseIvaIntraAccruedAccount;
import com.taltetec.G4100.settings2.PurchaseSupplierAccount;
import com.taltetec.G4100.settings2.PurchaseCorrectiveAccount;
import com.taltetec.G4100.settings2.PurchaseWithholdingAccount;
import com.taltetec.G4100.settings2.PurchaseJournal;
import com.taltetec.G4100.settings2.PurchaseCodeWriter;
import com.taltetec.G4100.settings2.FacturaClienteEscribirLeyenda;
import com.taltetec.G4100.settings2.FacturaClienteEscribirProveedor;
import com.taltetec.G4100.settings2.GastoLaboralCuentaSeguridadSocialEmpresa;
import com.taltetec.G4100.settings2.GastoLaboralCuentaSueldosSalarios;
import com.taltetec.G4100.settings2.GastoLaboralConceptoDiario;
import com.taltetec.G4100.settings2.GastoLaboralNombreTrabajador;
import com.taltetec.G4100.settings2.InmovilizadoConceptoDebe;
import com.taltetec.G4100.settings2.InmovilizadoConceptoHaber;
import com.taltetec.G4100.settings2.InmovilizadoDiario;
import com.taltetec.G4100.settings2.PagoConceptoDebe;
import com.taltetec.G4100.settings2.PagoConceptoHaber;
import com.taltetec.G4100.settings2.PagoCuentaAcreedores;
import com.taltetec.G4100.settings2.PagoCuentaProveedores;
import com.taltetec.G4100.settings2.PagoCuentaRemuneraciones;
import com.taltetec.G4100.settings2.PagoDesgloseFacturas;
import com.taltetec.G4100.settings2.PagoDiarioAcreedores;
import com.taltetec.G4100.settings2.PagoDiarioVentas;
import com.taltetec.G4100.settings2.PagoDiarioProveedores;
import com.taltetec.G4100.settings2.PagoDiarioRemuneraciones;
import com.taltetec.G4100.settings2.PagoEscribirCodigo;
import com.taltetec.G4100.settings2.PagoEscribirConcepto;
import com.taltetec.G4100.settings2.PagoEscribirLeyenda;
import com.taltetec.G4100.settings2.PagoEscribirPersona;
import com.taltetec.G4100.settings2.PagoEscribirSerie;
import com.taltetec.G4100.settings2.PagoInvertirConceptosNegativos;
import com.taltetec.G4100.settings2.CobroCuentaBancos;
import com.taltetec.G4100.settings2.CobroDebeRemesas;
import com.taltetec.G4100.settings2.CobroDiarioRemesas;
import com.taltetec.G4100.settings2.FacturaGastoCuentaAcreedores;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIvaIspDeducible;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIvaIspDevengado;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIva;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIvaExtraDeducible;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIvaExtraDevengado;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIvaIntraDeducible;
import com.taltetec.G4100.settings2.FacturaGastoCuentaIvaIntraDevengado;
import com.taltetec.G4100.settings2.FacturaGastoCuentaRetenciones;
import com.taltetec.G4100.settings2.FacturaGastoDiario;
import com.taltetec.G4100.settings2.FacturaGastoEscribirAcreedor;
import com.taltetec.G4100.settings2.FacturaGastoEscribirCodigo;
import com.taltetec.G4100.settings2.FacturaGastoEscribirLeyenda;
import com.taltetec.G4100.settings2.FacturaGastoEscribirReferencia;
import com.taltetec.G4100.settings2.ContFacWriteSeriesParam;
import com.taltetec.G4100.settings2.ContFacAccountingDateParam;
import com.taltetec.G4100.settings2.ContFacGenSplitBasesParam;
import com.taltetec.G4100.settings2.ContFacInvertDebitCreditParam;
import com.taltetec.G4100.settings2.ContFacSplitBasesParam;
import com.taltetec.G4100.settings2.ContGasLabDebitConceptParam;
import com.taltetec.G4100.settings2.ContGasLabCreditConceptParam;
import com.taltetec.G4100.settings2.ContGasLabSocSecBonusAccountParam;
import com.taltetec.G4100.settings2.ContGasLabSeizureAccountParam;
import com.taltetec.G4100.settings2.ContGasLabPayrollAccountParam;
import com.taltetec.G4100.settings2.ContGasLabWithholdingAccountParam;
import com.taltetec.G4100.settings2.ContGasLabSocSecCreditorAccountParam;
import com.taltetec.G4100.settings2.ActualizeIvaInvoicesParam;
import com.taltetec.G4100.settings2.ProfitabilityArticlesView;
import com.taltetec.G4100.settings2.ProfitabilityInvoiceView;
import com.taltetec.G4100.settings2.ProfitabilityOrderView;
import com.taltetec.G4100.settings2.ProfitabilityEstimateView;
import com.taltetec.G4100.settings2.DirectBatchCreationParam;
import com.taltetec.G4100.settings2.DecimalsCompositionQuantitiesParam;
import com.taltetec.G4100.settings2.DecimalsPurchaseQuantitiesParam;
import com.taltetec.G4100.settings2.DecimalsPackagingQuantitiesParam;
import com.taltetec.G4100.settings2.DecimalsSalesQuantitiesParam;
import com.taltetec.G4100.settings2.DecimalsFactorClassificationsParam;
import com.taltetec.G4100.settings2.DecimalsClassificationValuesParam;
import com.taltetec.G4100.settings2.DecimalsVatPercentParam;
import com.taltetec.G4100.settings2.DecimalsPurchasePricesParam;
import com.taltetec.G4100.settings2.DecimalsExpensePricesParam;
import com.taltetec.G4100.settings2.DecimalsTotalAmountsParam;
import com.taltetec.G4100.settings2.DecimalsSalesPricesParam;
import com.taltetec.G4100.settings2.DecimalsEquivalenceSurchargeParam;
import com.taltetec.G4100.settings2.DecimalsUnitsParam;
import com.taltetec.G4100.settings2.PurchaseOperationDescriptionParam;
import com.taltetec.G4100.settings2.ExpenseOperationDescriptionParam;
import com.taltetec.G4100.settings2.SalesOperationDescriptionParam;
import com.taltetec.G4100.settings2.DigitsPerLevelFilesParam;
import com.taltetec.G4100.settings2.DigitsPerLevelAccountsParam;
import com.taltetec.G4100.settings2.DigitsPerLevelFamiliesParam;
import com.taltetec.G4100.settings2.EdiIssuerParam;
import com.taltetec.G4100.settings2.EdiIdentifierParam;
import com.taltetec.G4100.settings2.ContCollectCreditRemittancesParam;
import com.taltetec.G4100.settings2.ContPayBankAccountParam;
import com.taltetec.G4100.settings2.ContPayDebitRemittancesParam;
import com.taltetec.G4100.settings2.ContPayDailyRemittancesParam;
import com.taltetec.G4100.settings2.ContPayCreditRemittancesParam;
import com.taltetec.G4100.settings2.TransferDebitConceptSetting;
import com.taltetec.G4100.settings2.TransferCreditConceptSetting;
import com.taltetec.G4100.settings2.TransferBankAccountSetting;
import com.taltetec.G4100.settings2.TransferIntermediateAccountSetting;
import com.taltetec.G4100.settings2.TransferJournalSetting;
import com.taltetec.G4100.settings2.DefaultAccountingSetting;
import com.taltetec.G4100.settings2.ContractsOneStarSetting;
import com.taltetec.G4100.settings2.ContractsTwoStarSetting;
import com.taltetec.G4100.settings2.ContractsThreeStarSetting;
import com.taltetec.G4100.settings2.ContractsFourStarSetting;
import com.taltetec.G4100.settings2.ContractsFiveStarSetting;
import com.taltetec.G4100.settings2.DepositControlFilter;
import com.taltetec.G4100.settings2.DepositControlAlbaranView;
import com.taltetec.G4100.settings2.DepositControlArticleView;
import com.taltetec.G4100.settings2.DepositControlLineView;
import com.taltetec.G4100.settings2.DepositControlLotView;
import com.taltetec.G4100.settings2.ProfitabilityPriceControl;
import com.taltetec.G4100.settings2.ProfitabilityRoundingControl;
import com.taltetec.G4100.settings2.ProfitabilityJoinControl;
import com.taltetec.G4100.settings2.ProfitabilityAlbaranView;
import com.taltetec.G4100.settings2.EmailSendingAgentAlert;
import com.taltetec.G4100.settings2.InvoicingDateAlbaran;
import com.taltetec.G4100.settings2.InvoicingDatePurchase;
import com.taltetec.G4100.settings2.InvoicingDateContract;
import com.taltetec.G4100.settings2.ManagementDateOrder;
import com.taltetec.G4100.settings2.ManagementDateSupplierOrder;
import com.taltetec.G4100.settings2.ReportStartDate;
import com.taltetec.G4100.settings2.ArticleMovementDate;
import com.taltetec.G4100.settings2.InvoicePaymentDate;
import com.taltetec.G4100.settings2.ExpensePaymentDate;
import com.taltetec.G4100.settings2.SupplierOrderRequestDate;
import com.taltetec.G4100.settings2.LastBackupDate;
import com.taltetec.G4100.settings2.CommercialVisitDate;
import com.taltetec.G4100.settings2.InvoiceToFilter;
import com.taltetec.G4100.settings2.MovableArticleFilter;
import com.taltetec.G4100.settings2.SalesControlAlbaranFilter;
import com.taltetec.G4100.settings2.SalesControlContractFilter;
import com.taltetec.G4100.settings2.FilterSalesInvoicesControl;
import com.taltetec.G4100.settings2.FilterSalesOrdersControl;
import com.taltetec.G4100.settings2.MobileFamilyFilter;
import com.taltetec.G4100.settings2.MobilePersonFilter;
import com.taltetec.G4100.settings2.ElectronicInvoiceSignature;
import com.taltetec.G4100.settings2.SignPreview;
import com.taltetec.G4100.settings2.AgentPaymentMethod;
import com.taltetec.G4100.settings2.CustomerPaymentMethod;
import com.taltetec.G4100.settings2.WalletPaymentMethod1;
import com.taltetec.G4100.settings2.EdiSupplierPerson;
import com.taltetec.G4100.settings2.EmailContacts;
import com.taltetec.G4100.settings2.EmitCallsOption;
import com.taltetec.G4100.settings2.ActiveCompanyOnLogin;
import com.taltetec.G4100.settings2.EmailHtmlEditor;
import com.taltetec.G4100.settings2.EmailSuccessResult;
import com.taltetec.G4100.settings2.EmailErrorResult;
import com.taltetec.G4100.settings2.WarehouseStockTpv;
import com.taltetec.G4100.settings2.ExpandPrintLines;
import com.taltetec.G4100.settings2.CsvQuoteChar;
import com.taltetec.G4100.settings2.CsvLineBreak;
import com.taltetec.G4100.settings2.CsvSeparator;
import com.taltetec.G4100.settings2.Manufacturing;
import com.taltetec.G4100.settings2.ElectronicInvoiceIssuerReference;
import com.taltetec.G4100.settings2.ElectronicInvoiceItemDescription;
import com.taltetec.G4100.settings2.ElectronicInvoiceReceiverReference;
import com.taltetec.G4100.settings2.ElectronicInvoiceItemReference;
import com.taltetec.G4100.settings2.ContractBillingIncludeDeliveryNotes;
import com.taltetec.G4100.settings2.InvoicesStar1;
import com.taltetec.G4100.settings2.InvoicesStar2;
import com.taltetec.G4100.settings2.InvoicesStar3;
import com.taltetec.G4100.settings2.InvoicesStar4;
import com.taltetec.G4100.settings2.InvoicesStar5;
import com.taltetec.G4100.settings2.InvoiceCallsDefaultSchedule;
import com.taltetec.G4100.settings2.InvoiceCallsMinimumAmount;
import com.taltetec.G4100.settings2.InvoicePaymentDate2;
import com.taltetec.G4100.settings2.AgentSmsNotices;
import com.taltetec.G4100.settings2.ExpenseCallsDefaultSchedule;
import com.taltetec.G4100.settings2.ManagePurchasesHeader;
import com.taltetec.G4100.settings2.ManagePurchasesHeaderData;
import com.taltetec.G4100.settings2.ManagePurchasesLines;
import com.taltetec.G4100.settings2.ManageSalesHeader;
import com.taltetec.G4100.settings2.ManageSalesHeaderData;
import com.taltetec.G4100.settings2.ManageSalesDiscounts;
import com.taltetec.G4100.settings2.ManageSalesShortNote;
import com.taltetec.G4100.settings2.ManageSalesLooseNotes;
import com.taltetec.G4100.settings2.SalesLooseLegendOrders;
import com.taltetec.G4100.settings2.SalesLooseLegendQuotes;
import com.taltetec.G4100.settings2.SalesLinesOption;
import com.taltetec.G4100.settings2.PurchasesVatIncludedOption;
import com.taltetec.G4100.settings2.SalesVatIncludedOption;
import com.taltetec.G4100.settings2.BooksVatOption;
import com.taltetec.G4100.settings2.LanguageOption;
import com.taltetec.G4100.settings2.AutoPrintTpvOption;
import com.taltetec.G4100.settings2.TpvPrintInProgressOption;
import com.taltetec.G4100.settings2.PrinterCharactersOption;
import com.taltetec.G4100.settings2.TpvDefaultPrinterOption;
import com.taltetec.G4100.settings2.TpvExtensivePrinterOption;
import com.taltetec.G4100.settings2.TpvGiftPrinterOption;
import com.taltetec.G4100.settings2.InstantFilterOption;
import com.taltetec.G4100.settings2.KeepQueryF3Option;
import com.taltetec.G4100.settings2.VerticalTabsOption;
import com.taltetec.G4100.settings2.PurchaseLinesWarehouseBreakdownOption;
import com.taltetec.G4100.settings2.CashDrawerPaymentForm2Option;
import com.taltetec.G4100.settings2.CashDrawerPaymentForm3Option;
import com.taltetec.G4100.settings2.CashDrawerPaymentForm4Option;
import com.taltetec.G4100.settings2.CashDrawerPaymentForm5Option;
import com.taltetec.G4100.settings2.CashDrawerPaymentForm6Option;
import com.taltetec.G4100.settings2.TpvPaymentForm1Option;
import com.taltetec.G4100.settings2.TpvPaymentForm2Option;
import com.taltetec.G4100.settings2.TpvPaymentForm3Option;
import com.taltetec.G4100.settings2.TpvPaymentForm4Option;
import com.taltetec.G4100.settings2.TpvPaymentForm5Option;
import com.taltetec.G4100.settings2.TpvPaymentForm6Option;
import com.taltetec.G4100.settings2.TpvDefaultFormatOption;
import com.taltetec.G4100.settings2.TpvEmailFormatOption;
import com.taltetec.G4100.settings2.TpvExtensiveFormatOption;
import com.taltetec.G4100.settings2.PrintedNumericFormatOption;
import com.taltetec.G4100.settings2.ScreenNumericFormatOption;
import com.taltetec.G4100.settings2.TpvOriginsFormatOption;
import com.taltetec.G4100.settings2.TpvGiftFormatOption;
import com.taltetec.G4100.settings2.ForceClientAgentSalesInvoiceItem;
import com.taltetec.G4100.settings2.ServerAgentIsbueItem;
import com.taltetec.G4100.settings2.IntroTpvStockWarningItem;
import com.taltetec.G4100.settings2.IntroTpvNullStockWarningItem;
import com.taltetec.G4100.settings2.IntroTpvQuantityItem;
import com.taltetec.G4100.settings2.IntroTpvCompleteReferencesItem;
import com.taltetec.G4100.settings2.IntroTpvDiscountItem;
import com.taltetec.G4100.settings2.IntroTpvPriceItem;
import com.taltetec.G4100.settings2.IntroSalesExpiryWarningItem;
import com.taltetec.G4100.settings2.IntroSalesCostWarningItem;
import com.taltetec.G4100.settings2.IntroSalesStockWarningItem;
import com.taltetec.G4100.settings2.IntroSalesNullStockWarningItem;
import com.taltetec.G4100.settings2.IntroSalesBoxesItem;
import com.taltetec.G4100.settings2.IntroSalesUnitCalcItem;
import com.taltetec.G4100.settings2.IntroSalesDiscountItem;
import com.taltetec.G4100.settings2.IntroSalesDiscount2Item;
import com.taltetec.G4100.settings2.IntroSalesExpiryDaysWarningItem;
import com.taltetec.G4100.settings2.IntroSalesAllowZeroQuantityItem;
import com.taltetec.G4100.settings2.IntroSalesDefaultQuantityOneItem;
import com.taltetec.G4100.settings2.IntroSalesPriceItem;
import com.taltetec.G4100.settings2.IntroSalesUnitsItem;
import com.taltetec.G4100.settings2.IpAddressItem;
import com.taltetec.G4100.settings2.DefaultVatItem;
import com.taltetec.G4100.settings2.CallArticleFeeItem;
import com.taltetec.G4100.settings2.CallArticleCallItem;
import com.taltetec.G4100.settings2.CallArticleOutOfHoursCallItem;
import com.taltetec.G4100.settings2.CallArticleMinuteItem;
import com.taltetec.G4100.settings2.CallArticleMinuteOutOfHoursItem;
import com.taltetec.G4100.settings2.PurchaseLinesStockItem;
import com.taltetec.G4100.settings2.PurchaseLinesPrice1Item;
import com.taltetec.G4100.settings2.PurchaseLinesPrice2Item;
import com.taltetec.G4100.settings2.PurchaseLinesReferenceItem;
import com.taltetec.G4100.settings2.RecountReplaceSumItem;
import com.taltetec.G4100.settings2.SalesLinesWarehouseBreakdownItem;
import com.taltetec.G4100.settings2.SalesLinesStockItem;
import com.taltetec.G4100.settings2.SalesLinesDisplayItem;
import com.taltetec.G4100.settings2.SalesLinesNotesItem;
import com.taltetec.G4100.core.settings2.SalesLinePrice1Setting;
import com.taltetec.G4100.core.settings2.SalesLinePrice2Setting;
import com.taltetec.G4100.core.settings2.SalesLineReferenceSetting;
import com.taltetec.G4100.core.settings2.EmailLogoSetting;
import com.taltetec.G4100.core.settings2.TelephonyInHoursMessageSetting;
import com.taltetec.G4100.core.settings2.SalesLineProfitabilitySetting;
import com.taltetec.G4100.core.settings2.PurchaseLineBoxesSetting;
import com.taltetec.G4100.core.settings2.PurchaseLineUnitCalcSetting;
import com.taltetec.G4100.core.settings2.PurchaseLineDefaultQtySetting;
import com.taltetec.G4100.core.settings2.PurchaseLineDiscountSetting;
import com.taltetec.G4100.core.settings2.PurchaseLineDiscount2Setting;
import com.taltetec.G4100.core.settings2.PurchaseLineAllowZeroQtySetting;
import com.taltetec.G4100.core.settings2.PurchaseLinePriceSetting;
import com.taltetec.G4100.core.settings2.PurchaseLineUnitsSetting;
import com.taltetec.G4100.core.settings2.ExpenseLineAllowZeroQtySetting;
import com.taltetec.G4100.core.settings2.ExpenseLineDefaultQtySetting;
import com.taltetec.G4100.core.settings2.PosLineCostWarningSetting;
import com.taltetec.G4100.core.settings2.LocalServerAgentSetting;
import com.taltetec.G4100.core.settings2.TelephonyOutOfHoursMessageSetting;
import com.taltetec.G4100.core.settings2.TelephonyReceptionExtensionSetting;
import com.taltetec.G4100.core.settings2.TelephonyDisplayNameSetting;
import com.taltetec.G4100.core.settings2.TelephonyIdentificationMessageSetting;
import com.taltetec.G4100.core.settings2.TelephonyDisplayPhoneSetting;
import com.taltetec.G4100.core.settings2.TelephonyUnansweredMessageSetting;
import com.taltetec.G4100.core.settings2.TelephonyScheduleSetting;
import com.taltetec.G4100.core.settings2.TelephonyWelcomeMessageSetting;
import com.taltetec.G4100.core.settings2.LineOverlaySearchSetting;
import com.taltetec.G4100.core.settings2.TelephonyApiNameSetting;
import com.taltetec.G4100.core.settings2.TelephonyDriveUserSetting;
import com.taltetec.G4100.core.settings2.TelephonyDrivePasswordSetting;
import com.taltetec.G4100.core.settings2.TelephonyTokenSetting;
import com.taltetec.G4100.core.settings2.PrintPaperSetting;
import com.taltetec.G4100.core.settings2.SalesPriceCountSetting;
import com.taltetec.G4100.core.settings2.DefaultPosScreenSetting;
import com.taltetec.G4100.core.settings2.SalesLineCustomerPriceSetting;
import com.taltetec.G4100.core.settings2.PrintOrientationSetting;
import com.taltetec.G4100.core.settings2.TouchModeSetting;
import com.taltetec.G4100.core.settings2.PosPaymentsSetting;
import com.taltetec.G4100.core.settings2.SutilPasswordSetting;
import com.taltetec.G4100.core.settings2.OrderStar1Setting;
import com.taltetec.G4100.core.settings2.OrderStar2Setting;
import com.taltetec.G4100.core.settings2.OrderStar3Setting;
import com.taltetec.G4100.core.settings2.OrderStar4Setting;
import com.taltetec.G4100.core.settings2.OrderStar5Setting;
import com.taltetec.G4100.settings2.ActualizarIvaFacturas;
import com.taltetec.G4100.core.settings2.CallExpenseCategorySetting;
import com.taltetec.G4100.core.settings2.CallMinuteConceptSetting;
import com.taltetec.G4100.core.settings2.CallMinuteOutOfHoursConceptSetting;
import com.taltetec.G4100.core.settings2.QuickUsualOrdersSetting;
import com.taltetec.G4100.core.settings2.ArticleLengthDecimalsSetting;
import com.taltetec.G4100.core.settings2.ArticleLengthUnitsSetting;
import com.taltetec.G4100.settings2.InvoiceCollectionMargin;
import com.taltetec.G4100.settings2.SalesProfitabilityMargin;
import com.taltetec.G4100.settings2.PaymentMethodToRemit1;
import com.taltetec.G4100.settings2.PaymentMethodToRemit2;
import com.taltetec.G4100.settings2.PaymentMethodToRemit3;
import com.taltetec.G4100.settings2.AgentCustomerCommissionMethod;
import com.taltetec.G4100.settings2.SuperiorAgentCustomerCommissionMethod;
import com.taltetec.G4100.settings2.AgentDocumentCommissionMethod;
import com.taltetec.G4100.settings2.SuperiorAgentDocumentCommissionMethod;
import com.taltetec.G4100.settings2.TechnicianDocumentCommissionMethod;
import com.taltetec.G4100.settings2.MiniCardInPosFlag;
import com.taltetec.G4100.settings2.FrequentArticlesOnOrder;
import com.taltetec.G4100.settings2.MobileAgentCustomers;
import com.taltetec.G4100.settings2.MobileAskFreeQuantity;
import com.taltetec.G4100.settings2.DefaultEmailTemplate;
import com.taltetec.G4100.settings2.CurrencySetting;
import com.taltetec.G4100.settings2.ShowCustomerTaxIdInQ19;
import com.taltetec.G4100.settings2.CustomerStockAdjustment;
import com.taltetec.G4100.settings2.Budget4StarFormat;
import com.taltetec.G4100.settings2.Budget5StarFormat;
import com.taltetec.G4100.settings2.ScheduleEmailTask;
import com.taltetec.G4100.settings2.ScheduleTaskIntervalSeconds;
import com.taltetec.G4100.settings2.DefaultSupplier;
import com.taltetec.G4100.settings2.ManufacturingSupplier;
import com.taltetec.G4100.settings2.ScalePort;
import com.taltetec.G4100.settings2.CashDrawerPort;
import com.taltetec.G4100.settings2.SutilDatabasePort;
import com.taltetec.G4100.settings2.RsaCertificate;
import com.taltetec.G4100.settings2.RsaPrivateKey;
import com.taltetec.G4100.settings2.ItemReference1;
import com.taltetec.G4100.settings2.ItemReference2;
import com.taltetec.G4100.settings2.ItemReference3;
import com.taltetec.G4100.settings2.ItemReference4;
import com.taltetec.G4100.settings2.ItemReference5;
import com.taltetec.G4100.settings2.ItemReference6;
import com.taltetec.G4100.settings2.ItemReference7;
import com.taltetec.G4100.settings2.LotReference1;
import com.taltetec.G4100.settings2.LotReference2;
import com.taltetec.G4100.settings2.AgricultureRegime;
import com.taltetec.G4100.settings2.LivestockFishingRegime;
import com.taltetec.G4100.settings2.ProfitLossAccountAdjustment;
import com.taltetec.G4100.settings2.AdjustmentDebit;
import com.taltetec.G4100.settings2.AdjustmentCredit;
import com.taltetec.G4100.settings2.RemittanceCollectionStatus;
import com.taltetec.G4100.settings2.AskObservationsInPos;
import com.taltetec.G4100.settings2.ItemWeightDecimals;
import com.taltetec.G4100.settings2.ItemWeightUnits;
import com.taltetec.G4100.settings2.VehicleWeightDecimals;
import com.taltetec.G4100.settings2.VehicleWeightUnitsParam;
import com.taltetec.G4100.settings2.SalesLogisticsTabParam;
import com.taltetec.G4100.settings2.SalesInternalNotesTabParam;
import com.taltetec.G4100.settings2.SalesPublicNotesTabParam;
import com.taltetec.G4100.settings2.SalesAssemblyNotesTabParam;
import com.taltetec.G4100.settings2.HighFooterPurchaseSalesParam;
import com.taltetec.G4100.settings2.TpvPlan1Param;
import com.taltetec.G4100.settings2.TpvPlan2Param;
import com.taltetec.G4100.settings2.TpvPlan3Param;
import com.taltetec.G4100.settings2.TpvPlan4Param;
import com.taltetec.G4100.settings2.TpvPlan5Param;
import com.taltetec.G4100.settings2.TpvPlan6Param;
import com.taltetec.G4100.settings2.ZeroPurchaseProposalsParam;
import com.taltetec.G4100.settings2.CalculatedPrice1OriginParam;
import com.taltetec.G4100.settings2.CalculatedPrice2OriginParam;
import com.taltetec.G4100.settings2.CalculatedPrice3OriginParam;
import com.taltetec.G4100.settings2.CalculatedPrice4OriginParam;
import com.taltetec.G4100.settings2.CalculatedPrice5OriginParam;
import com.taltetec.G4100.settings2.PriceMovementsParam;
import com.taltetec.G4100.settings2.Budget1StarParam;
import com.taltetec.G4100.settings2.Budget2StarParam;
import com.taltetec.G4100.settings2.Budget3StarParam;
import com.taltetec.G4100.settings2.StockAdjustmentSeriesParam;
import com.taltetec.G4100.settings2.HabitualOrdersSeriesParam;
import com.taltetec.G4100.settings2.DefaultBudgetSeriesParam;
import com.taltetec.G4100.settings2.CollectionRemittanceSeriesParam;
import com.taltetec.G4100.settings2.PaymentRemittanceSeriesParam;
import com.taltetec.G4100.settings2.DefaultSalesSeriesParam;
import com.taltetec.G4100.settings2.MobileSalesSeriesParam;
import com.taltetec.G4100.settings2.TpvSalesSeriesParam;
import com.taltetec.G4100.settings2.DefaultEmailServerParam;
import com.taltetec.G4100.settings2.CommercialMarginParam;
import com.taltetec.G4100.settings2.SinliPvp1Param;
import com.taltetec.G4100.settings2.SinliPvp2Param;
import com.taltetec.G4100.settings2.SinliPvp3Param;
import com.taltetec.G4100.settings2.SinliPvp4Param;
import com.taltetec.G4100.settings2.SinliPvp5Param;
import com.taltetec.G4100.settings2.TransfersStatusParam;
import com.taltetec.G4100.settings2.SuggestBatchOrdersParam;
import com.taltetec.G4100.settings2.SuggestAlwaysBatchParam;
import com.taltetec.G4100.settings2.TpvChangeAgentParam;
import com.taltetec.G4100.settings2.TpvCreditParam;
import com.taltetec.G4100.settings2.TpvBreakdownArticlesParam;
import com.taltetec.G4100.settings2.TpvGenerateDeliveryNotesParam;
import com.taltetec.G4100.settings2.TpvGenerateCollectionsParam;
import com.taltetec.G4100.settings2.TpvGenerateInvoicesParam;
import com.taltetec.G4100.settings2.TpvGenerateOrdersParam;
import com.taltetec.G4100.settings2.TpvGenerateBudgetsParam;
import com.taltetec.G4100.settings2.TpvExtendedInfoParam;
import com.taltetec.G4100.settings2.RemittancePaymentSituation;
import com.taltetec.G4100.settings2.InterfaceScaleSetting;
import com.taltetec.G4100.settings2.AnnualAccountResults;
import com.taltetec.G4100.settings2.DefaultRole;
import com.taltetec.G4100.settings2.RecordingsPathSetting;
import com.taltetec.G4100.settings2.SiiPeriodDate;
import com.taltetec.G4100.settings2.SiiSalesInvoicesView;
import com.taltetec.G4100.settings2.SiiPurchaseInvoicesView;
import com.taltetec.G4100.settings2.SiiExpenseInvoicesView;
import com.taltetec.G4100.settings2.TpvMinimumBalance;
import com.taltetec.G4100.settings2.WebLineSelection;
import com.taltetec.G4100.settings2.TpvTicketSelection;
import com.taltetec.G4100.settings2.DeliveryNoteFromOrdersSeries;
import com.taltetec.G4100.settings2.DefaultDeliveryNoteSeries;
import com.taltetec.G4100.settings2.DefaultPurchaseSeries;
import com.taltetec.G4100.settings2.DefaultPurchaseSalesSeries;
import com.taltetec.G4100.settings2.DefaultCollectionSeries;
import com.taltetec.G4100.settings2.DefaultContractSeries;
import com.taltetec.G4100.settings2.DefaultManufacturingSeries;
import com.taltetec.G4100.settings2.InvoiceDeliveryNotesSeries;
import com.taltetec.G4100.settings2.InvoiceContractsSeries;
import com.taltetec.G4100.settings2.DirectInvoiceDeliveryNotesSeries;
import com.taltetec.G4100.settings2.DefaultInvoiceSeries;
import com.taltetec.G4100.settings2.DefaultInterventionSeries;
import com.taltetec.G4100.settings2.DefaultPaymentSeries;
import com.taltetec.G4100.settings2.DefaultOrderSeries;
import com.taltetec.G4100.settings2.DeliveryNotesOneStar;
import com.taltetec.G4100.settings2.UsePriceInPoints;
import com.taltetec.G4100.settings2.PurchaseWithholdingUse;
import com.taltetec.G4100.settings2.ExpenseWithholdingUse;
import com.taltetec.G4100.settings2.SalesWithholdingUse;
import com.taltetec.G4100.settings2.UserSetting;
import com.taltetec.G4100.settings2.FinishesUsage;
import com.taltetec.G4100.settings2.DefaultValueSoldOut;
import com.taltetec.G4100.settings2.DefaultValueDiscontinued;
import com.taltetec.G4100.settings2.DefaultValueManufacturing;
import com.taltetec.G4100.settings2.DefaultValueDisaggregateSales;
import com.taltetec.G4100.settings2.DefaultValueInternal;
import com.taltetec.G4100.settings2.DefaultValueLotRequired;
import com.taltetec.G4100.settings2.DefaultValueInactive;
import com.taltetec.G4100.settings2.DefaultValueUnavailable;
import com.taltetec.G4100.settings2.DefaultValueNonInventoriable;
import com.taltetec.G4100.settings2.DefaultValueNoWebSale;
import com.taltetec.G4100.settings2.DefaultValueNovelty;
import com.taltetec.G4100.settings2.DefaultValueOffer;
import com.taltetec.G4100.settings2.DefaultValueOnOrder;
import com.taltetec.G4100.settings2.DefaultValueRecommended;
import com.taltetec.G4100.settings2.DefaultValuePurchaseSerial;
import com.taltetec.G4100.settings2.DefaultValueSalesSerial;
import com.taltetec.G4100.settings2.DefaultValueSellOnWeb;
import com.taltetec.G4100.settings2.DefaultValueSubstituted;
import com.taltetec.G4100.settings2.DefaultValueVariable;
import com.taltetec.G4100.settings2.DueDateByContractDate;
import com.taltetec.G4100.settings2.TpvQuickEdit;
import com.taltetec.G4100.settings2.TpvUseVariants;
import com.taltetec.G4100.settings2.PrintFontSize;
import com.taltetec.G4100.settings2.DefaultRatePurchases;
import com.taltetec.G4100.settings2.DefaultRateSales;
import com.taltetec.G4100.settings2.TbaiActive;
import com.taltetec.G4100.settings2.TbaiForalTreasury;
import com.taltetec.G4100.settings2.TelemarketingCampaign;
import com.taltetec.G4100.settings2.TelemarketingSuccess;
import com.taltetec.G4100.settings2.TelemarketingFailure;
import com.taltetec.G4100.settings2.Theme;
import com.taltetec.G4100.settings2.EmailEmitTextTemplate;
import com.taltetec.G4100.settings2.VatIncludedText;
import com.taltetec.G4100.settings2.VatNotIncludedText;
import com.taltetec.G4100.settings2.DefaultPresenceBreakType;
import com.taltetec.G4100.settings2.DefaultPresenceType;
import com.taltetec.G4100.settings2.DocumentsUrl;
import com.taltetec.G4100.settings2.UseActiveAgentCv;
import com.taltetec.G4100.settings2.UseClientAgentCv;
import com.taltetec.G4100.settings2.UsePreviousDocumentAgentCv;
import com.taltetec.G4100.settings2.UsePaymentDays;
import com.taltetec.G4100.settings2.UseBooks;
import com.taltetec.G4100.settings2.UseLots;
import com.taltetec.G4100.settings2.UseLotsPurchases;
import com.taltetec.G4100.settings2.UseLotsSales;
import com.taltetec.G4100.settings2.UseSerialNumbers;
import com.taltetec.G4100.settings2.DeliveryNoteTwoStars;
import com.taltetec.G4100.settings2.QuickSaleDocumentView;
import com.taltetec.G4100.settings2.QuickSaleKitView;
import com.taltetec.G4100.settings2.VersionSetting;
import com.taltetec.G4100.settings2.DiaryBookView;
import com.taltetec.G4100.settings2.DefaultTableViewSetting;
import com.taltetec.G4100.settings2.TraceabilityView;
import com.taltetec.G4100.settings2.ArticleDecimalsVolumeSetting;
import com.taltetec.G4100.settings2.UnitsVolumeView;
import com.taltetec.G4100.settings2.TtsVoiceSetting;
import com.taltetec.G4100.settings2.ChatVoiceSetting;
import com.taltetec.G4100.settings2.ContactsVoiceSetting;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.settings2.AbstractSetting;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.settings2.DeliveryNotePrecision;
import com.taltetec.G4100.settings2.FourStarDeliveryNoteRow;
import com.taltetec.G4100.settings2.DeliveryNoteFiveStar;
import com.taltetec.G4100.settings2.DefaultWarehouseParam;
import com.taltetec.G4100.settings2.DestinationWarehouseParam;
import com.taltetec.G4100.settings2.OriginWarehouseParam;
import com.taltetec.G4100.settings2.ImageHeightParam;
import com.taltetec.G4100.settings2.TpvVatParam;
import com.taltetec.G4100.settings2.ImageWidthParam;
import com.taltetec.G4100.settings2.PrintWidthParam;
import com.taltetec.G4100.settings2.DebitOpeningParam;
import com.taltetec.G4100.settings2.CreditOpeningParam;
import com.taltetec.G4100.settings2.PortesArticleParam;
import com.taltetec.G4100.settings2.SurchargeArticleParam;
import com.taltetec.G4100.settings2.AnonymousAccessSetting;
import com.taltetec.G4100.settings2.UsersWithoutPasswordAccessField;
import com.taltetec.G4100.settings2.AccountCounterSetting;
import com.taltetec.G4100.settings2.RepeatedWarningsView;
import com.taltetec.G4100.settings2.EmailFormatOption;
import com.taltetec.G4100.settings2.PrintFormatItem;
import com.taltetec.G4100.settings2.PdfFormatItem;
import com.taltetec.G4100.settings2.PreviewFormatItem;
import com.taltetec.G4100.settings2.SignatureFormatItem;
import com.taltetec.G4100.settings2.SignatureFormat2Item;
import com.taltetec.G4100.settings2.CertificateFormatOption;
import com.taltetec.G4100.settings2.MenuEntry;
import com.taltetec.G4100.settings2.AutoMenuEntry;
import com.taltetec.G4100.settings2.MiniCardItem;
import com.taltetec.G4100.settings2.ListingView;
import com.taltetec.G4100.settings2.RecordView;
import com.taltetec.G4100.settings2.QuickFieldsView;
import com.taltetec.G4100.settings2.ImportantFieldsView;
import com.taltetec.G4100.settings2.SearchesView;
import com.taltetec.G4100.settings2.CustomFilter;
import com.taltetec.G4100.settings2.QuickSearchView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Caché en memoria de los parámetros de configuración y de las vistas creadas por tabla, sección o
 * elemento de menú. Los métodos estáticos delegan en la sesión de datos activa o, si no la hay, en un
 * caché sin sesión.
 */
public class ValueCache {

    /**
     * Memo of resolved values. Each key is a descriptor key followed by "#agent#company", and
     * either part becomes "-1" when it is absent or not positive: key "k" with agent 12 and no
     * company gives "k#12#-1". resolveValueFor and preloadValues build the key the same way, so a
     * value loaded in bulk is the one a later resolve returns. A key mapped to null still counts
     * as present, because every lookup uses containsKey.
     */
    HashMap resultsByKey = new HashMap();
    /**
     * Descriptors added by registerHandlers, in the order they were added. lookupDescriptor scans
     * it from the front, and preloadValues uses it when given no list. Until registerHandlers
     * runs, every lookup by key yields null and a full preload stores nothing.
     */
    Vector entries = new Vector();

    /**
     * May be null: the static methods build caches with no session. resolveValueFlagged then
     * answers with descriptor defaults. preloadValues reads this field with no null check, so it
     * needs a non-null owner.
     */
    DatabaseSession owner; // sesión de datos a la que pertenece este caché

    /**
     * Values are AccountCounterSetting objects from createListView. Unlike the table, grid, chart,
     * list, form, panel, dialog and option maps, these objects are stored without any call to
     * apply.
     */
    HashMap listViewByTable = new HashMap(); // listas indexadas por tabla adjunta
    /**
     * Has two levels. Each BaseTable maps to an inner HashMap from the parent record's LongValue
     * to its AccountCounterSetting, filled by makeHolderForKey. It is kept apart from
     * listViewByTable, so one table can hold a table-wide object and per-record objects at the
     * same time.
     */
    HashMap listViewByTableAndKey = new HashMap(); // listas indexadas por [tabla][clave]
    /**
     * Holds RepeatedWarningsView objects from createSheet, one per Section, stored without apply.
     */
    HashMap sheetBySection = new HashMap(); // ventanas indexadas por sección
    /**
     * Holds EmailFormatOption objects from createTable; each was applied once, just before it was
     * stored.
     */
    HashMap tableByTable = new HashMap(); // tablas indexadas por tabla adjunta
    /**
     * Holds PrintFormatItem objects from createGrid, each applied once on creation.
     */
    HashMap gridByTable = new HashMap(); // rejillas indexadas por tabla adjunta
    /**
     * Holds PdfFormatItem objects from createChart, each applied once on creation.
     */
    HashMap chartByTable = new HashMap(); // gráficos indexados por tabla adjunta
    /**
     * Not to be confused with listViewByTable: this map holds the PreviewFormatItem objects from
     * createList, each applied once on creation.
     */
    HashMap listByTable = new HashMap(); // listas indexadas por tabla adjunta
    /**
     * Holds SignatureFormatItem objects from createForm, each applied once on creation.
     */
    HashMap formByTable = new HashMap(); // formularios indexados por tabla adjunta
    /**
     * Holds SignatureFormat2Item objects from createPanel, each applied once on creation.
     */
    HashMap panelByTable = new HashMap(); // paneles indexados por tabla adjunta
    /**
     * Holds CertificateFormatOption objects from createDialog, each applied once on creation.
     */
    HashMap dialogByTable = new HashMap(); // diálogos indexados por tabla adjunta
    /**
     * Keyed by MenuItem rather than by table; holds MenuEntry objects from createView, stored
     * without apply.
     */
    HashMap viewByItem = new HashMap(); // vistas indexadas por elemento del menú
    /**
     * Keyed by MenuItem; holds AutoMenuEntry objects from createPrinter, stored without apply.
     */
    HashMap printerByItem = new HashMap(); // impresoras indexadas por elemento del menú
    /**
     * Holds MiniCardItem objects from createStyle, stored without apply.
     */
    HashMap styleBySection = new HashMap(); // estilos indexados por sección
    /**
     * Holds QuickFieldsView objects from createMenu, stored without apply.
     */
    HashMap menuBySection = new HashMap(); // menús indexados por sección
    /**
     * Holds ImportantFieldsView objects from createToolbar, stored without apply.
     */
    HashMap toolbarBySection = new HashMap(); // barras de herramientas indexadas por sección
    /**
     * Holds SearchesView objects from createReport, stored without apply.
     */
    HashMap reportBySection = new HashMap(); // informes indexados por sección
    /**
     * Holds CustomFilter objects from createFilter, stored without apply.
     */
    HashMap filterBySection = new HashMap(); // filtros indexados por sección
    /**
     * Holds ListingView objects from createSummary, stored without apply.
     */
    HashMap summaryBySection = new HashMap(); // resúmenes indexados por sección
    /**
     * Holds RecordView objects from createLink, stored without apply.
     */
    HashMap linkBySection = new HashMap(); // enlaces indexados por sección
    /**
     * Holds QuickSearchView objects from createOptions. Each is built from the table alone and
     * applied once. resolveField later reads each one's options and target.
     */
    HashMap optionsByTable = new HashMap(); // opciones indexadas por tabla adjunta

    /**
     * Only stores the session; no descriptors are registered here. Callers that need lookups by
     * key must call registerHandlers and then startHandlers. Passing null gives the session-less
     * cache that the static methods fall back on.
     */
    public ValueCache(DatabaseSession session) {

        this.owner = session;

    }

    /**
     * Crea cada descriptor con la referencia a su sesión dueña.
     */
    public void registerHandlers() {

        // Each descriptor is built with the owning session, which may be null. The order of these
        // additions is the order lookupDescriptor scans, so when two entries share a key, the
        // earlier one is returned. It is also the order in which startHandlers applies them.
        // Calling this method again appends a second full set instead of replacing the first.
        this.entries.add(new LanguageOption(this.owner));
        this.entries.add(new DecimalsTotalAmountsParam(this.owner));
        this.entries.add(new DecimalsPurchaseQuantitiesParam(this.owner));
        this.entries.add(new DecimalsSalesQuantitiesParam(this.owner));
        this.entries.add(new AnonymousAccessSetting(this.owner));
        this.entries.add(new UsersWithoutPasswordAccessField(this.owner));
        this.entries.add(new EmailSendingAgentAlert(this.owner));
        this.entries.add(new AgentSmsNotices(this.owner));
        this.entries.add(new LocalServerAgentSetting(this.owner));
        this.entries.add(new DeliveryNotesOneStar(this.owner));
        this.entries.add(new DeliveryNoteTwoStars(this.owner));
        this.entries.add(new DeliveryNotePrecision(this.owner));
        this.entries.add(new FourStarDeliveryNoteRow(this.owner));
        this.entries.add(new DeliveryNoteFiveStar(this.owner));
        this.entries.add(new DefaultWarehouseParam(this.owner));
        this.entries.add(new DestinationWarehouseParam(this.owner));
        this.entries.add(new OriginWarehouseParam(this.owner));
        this.entries.add(new ImageHeightParam(this.owner));
        this.entries.add(new ImageWidthParam(this.owner));
        this.entries.add(new DebitOpeningParam(this.owner));
        this.entries.add(new CreditOpeningParam(this.owner));
        this.entries.add(new HiddenMenuOnStartSetting(this.owner));
        this.entries.add(new FullScreenSetting(this.owner));
        this.entries.add(new PanoramicScreenSetting(this.owner));
        this.entries.add(new FavoritesBarVisibleSetting(this.owner));
        this.entries.add(new DatabaseNameSetting(this.owner));
        this.entries.add(new TpvSalesCashRegisterSetting(this.owner));
        this.entries.add(new TpvPriceListChangeSetting(this.owner));
        this.entries.add(new PurchaseSalesClassFieldSetting(this.owner));
        this.entries.add(new PurchaseSecondDiscountFieldSetting(this.owner));
        this.entries.add(new SalesSecondDiscountFieldSetting(this.owner));
        this.entries.add(new PurchaseDiscountFieldSetting(this.owner));
        this.entries.add(new SalesDiscountField(this.owner));
        this.entries.add(new PurchasePaymentDiscountField(this.owner));
        this.entries.add(new SalesPaymentDiscountField(this.owner));
        this.entries.add(new PurchaseDeliveryAcceptDateField(this.owner));
        this.entries.add(new SalesDeliveryAcceptDateField(this.owner));
        this.entries.add(new SalesContractAcceptDateField(this.owner));
        this.entries.add(new PurchaseInvoiceAcceptDateField(this.owner));
        this.entries.add(new SalesInvoiceAcceptDateField(this.owner));
        this.entries.add(new PurchaseOrderAcceptDateField(this.owner));
        this.entries.add(new SalesOrderAcceptDateField(this.owner));
        this.entries.add(new PurchaseQuoteAcceptDateField(this.owner));
        this.entries.add(new SalesQuoteAcceptDateField(this.owner));
        this.entries.add(new ExpectedDateField(this.owner));
        this.entries.add(new TypeComprasVentasField(this.owner));
        this.entries.add(new DefaultPurchaseQuantitySetting(this.owner));
        this.entries.add(new DefaultSalesQuantitySetting(this.owner));
        this.entries.add(new CashDrawerOpenCodeSetting(this.owner));
        this.entries.add(new ManufacturingCustomerSetting(this.owner));
        this.entries.add(new CashSalesCustomerSetting(this.owner));
        this.entries.add(new DefaultAccountingSetting(this.owner));
        this.entries.add(new ContCollectDebitConceptField(this.owner));
        this.entries.add(new ContCollectCreditConceptField(this.owner));
        this.entries.add(new CollectionCustomerAccount(this.owner));
        this.entries.add(new CollectionJournal(this.owner));
        this.entries.add(new PurchaseGeneralConceptDebit(this.owner));
        this.entries.add(new PurchaseGeneralConceptCredit(this.owner));
        this.entries.add(new PurchasePurchasesAccount(this.owner));
        this.entries.add(new PurchaseIvaAccount(this.owner));
        this.entries.add(new PurchaseSupplierAccount(this.owner));
        this.entries.add(new PurchaseWithholdingAccount(this.owner));
        this.entries.add(new PurchaseJournal(this.owner));
        this.entries.add(new ContFacDebitConceptField(this.owner));
        this.entries.add(new ContFacCreditConceptField(this.owner));
        this.entries.add(new ContFacClientAccountField(this.owner));
        this.entries.add(new InvoiceIvaAccount(this.owner));
        this.entries.add(new InvoiceWithholdingAccount(this.owner));
        this.entries.add(new InvoiceSalesAccount(this.owner));
        this.entries.add(new InvoiceJournal(this.owner));
        this.entries.add(new PagoConceptoDebe(this.owner));
        this.entries.add(new PagoConceptoHaber(this.owner));
        this.entries.add(new PagoCuentaProveedores(this.owner));
        this.entries.add(new PagoDiarioProveedores(this.owner));
        this.entries.add(new PagoDiarioAcreedores(this.owner));
        this.entries.add(new ContractsOneStarSetting(this.owner));
        this.entries.add(new ContractsTwoStarSetting(this.owner));
        this.entries.add(new ContractsThreeStarSetting(this.owner));
        this.entries.add(new ContractsFourStarSetting(this.owner));
        this.entries.add(new ContractsFiveStarSetting(this.owner));
        this.entries.add(new CobroCuentaBancos(this.owner));
        this.entries.add(new CobroDebeRemesas(this.owner));
        this.entries.add(new CobroDiarioRemesas(this.owner));
        this.entries.add(new ContCollectCreditRemittancesParam(this.owner));
        this.entries.add(new DecimalsPackagingQuantitiesParam(this.owner));
        this.entries.add(new DecimalsVatPercentParam(this.owner));
        this.entries.add(new DecimalsPurchasePricesParam(this.owner));
        this.entries.add(new DecimalsSalesPricesParam(this.owner));
        this.entries.add(new DecimalsEquivalenceSurchargeParam(this.owner));
        this.entries.add(new DecimalsUnitsParam(this.owner));
        this.entries.add(new DigitsPerLevelFilesParam(this.owner));
        this.entries.add(new DigitsPerLevelAccountsParam(this.owner));
        this.entries.add(new DigitsPerLevelFamiliesParam(this.owner));
        this.entries.add(new EmailContacts(this.owner));
        this.entries.add(new ActiveCompanyOnLogin(this.owner));
        this.entries.add(new InvoicesStar1(this.owner));
        this.entries.add(new InvoicesStar2(this.owner));
        this.entries.add(new InvoicesStar3(this.owner));
        this.entries.add(new InvoicesStar4(this.owner));
        this.entries.add(new InvoicesStar5(this.owner));
        this.entries.add(new ReportStartDate(this.owner));
        this.entries.add(new WalletPaymentMethod1(this.owner));
        this.entries.add(new CashDrawerPaymentForm2Option(this.owner));
        this.entries.add(new CashDrawerPaymentForm3Option(this.owner));
        this.entries.add(new CashDrawerPaymentForm4Option(this.owner));
        this.entries.add(new CashDrawerPaymentForm5Option(this.owner));
        this.entries.add(new CashDrawerPaymentForm6Option(this.owner));
        this.entries.add(new TpvPaymentForm1Option(this.owner));
        this.entries.add(new TpvPaymentForm2Option(this.owner));
        this.entries.add(new TpvPaymentForm3Option(this.owner));
        this.entries.add(new TpvPaymentForm4Option(this.owner));
        this.entries.add(new TpvPaymentForm5Option(this.owner));
        this.entries.add(new TpvPaymentForm6Option(this.owner));
        this.entries.add(new TpvDefaultFormatOption(this.owner));
        this.entries.add(new TpvExtensiveFormatOption(this.owner));
        this.entries.add(new TpvGiftFormatOption(this.owner));
        this.entries.add(new AutoPrintTpvOption(this.owner));
        this.entries.add(new TpvDefaultPrinterOption(this.owner));
        this.entries.add(new TpvExtensivePrinterOption(this.owner));
        this.entries.add(new TpvGiftPrinterOption(this.owner));
        this.entries.add(new PurchaseLineUnitCalcSetting(this.owner));
        this.entries.add(new PurchaseLineDefaultQtySetting(this.owner));
        this.entries.add(new PurchaseLineDiscountSetting(this.owner));
        this.entries.add(new PurchaseLineDiscount2Setting(this.owner));
        this.entries.add(new PurchaseLineAllowZeroQtySetting(this.owner));
        this.entries.add(new PurchaseLinePriceSetting(this.owner));
        this.entries.add(new PurchaseLineUnitsSetting(this.owner));
        this.entries.add(new IntroSalesCostWarningItem(this.owner));
        this.entries.add(new IntroSalesStockWarningItem(this.owner));
        this.entries.add(new IntroSalesNullStockWarningItem(this.owner));
        this.entries.add(new IntroSalesUnitCalcItem(this.owner));
        this.entries.add(new IntroSalesDiscountItem(this.owner));
        this.entries.add(new IntroSalesDiscount2Item(this.owner));
        this.entries.add(new IntroSalesAllowZeroQuantityItem(this.owner));
        this.entries.add(new IntroSalesDefaultQuantityOneItem(this.owner));
        this.entries.add(new IntroSalesPriceItem(this.owner));
        this.entries.add(new IntroSalesUnitsItem(this.owner));
        this.entries.add(new IpAddressItem(this.owner));
        this.entries.add(new PurchasesVatIncludedOption(this.owner));
        this.entries.add(new SalesVatIncludedOption(this.owner));
        this.entries.add(new DefaultVatItem(this.owner));
        this.entries.add(new SalesProfitabilityMargin(this.owner));
        this.entries.add(new PaymentMethodToRemit1(this.owner));
        this.entries.add(new PaymentMethodToRemit2(this.owner));
        this.entries.add(new PaymentMethodToRemit3(this.owner));
        this.entries.add(new MiniCardInPosFlag(this.owner));
        this.entries.add(new CurrencySetting(this.owner));
        this.entries.add(new ShowCustomerTaxIdInQ19(this.owner));
        this.entries.add(new SalesPriceCountSetting(this.owner));
        this.entries.add(new PrintOrientationSetting(this.owner));
        this.entries.add(new SutilPasswordSetting(this.owner));
        this.entries.add(new OrderStar1Setting(this.owner));
        this.entries.add(new OrderStar2Setting(this.owner));
        this.entries.add(new OrderStar3Setting(this.owner));
        this.entries.add(new OrderStar4Setting(this.owner));
        this.entries.add(new OrderStar5Setting(this.owner));
        this.entries.add(new ItemWeightDecimals(this.owner));
        this.entries.add(new ItemWeightUnits(this.owner));
        this.entries.add(new TpvPlan1Param(this.owner));
        this.entries.add(new TpvPlan2Param(this.owner));
        this.entries.add(new TpvPlan3Param(this.owner));
        this.entries.add(new TpvPlan4Param(this.owner));
        this.entries.add(new TpvPlan5Param(this.owner));
        this.entries.add(new TpvPlan6Param(this.owner));
        this.entries.add(new ZeroPurchaseProposalsParam(this.owner));
        this.entries.add(new Budget1StarParam(this.owner));
        this.entries.add(new Budget2StarParam(this.owner));
        this.entries.add(new Budget3StarParam(this.owner));
        this.entries.add(new Budget4StarFormat(this.owner));
        this.entries.add(new Budget5StarFormat(this.owner));
        this.entries.add(new ManufacturingSupplier(this.owner));
        this.entries.add(new CashDrawerPort(this.owner));
        this.entries.add(new SutilDatabasePort(this.owner));
        this.entries.add(new ItemReference1(this.owner));
        this.entries.add(new ItemReference2(this.owner));
        this.entries.add(new ItemReference3(this.owner));
        this.entries.add(new ItemReference4(this.owner));
        this.entries.add(new ItemReference5(this.owner));
        this.entries.add(new ItemReference6(this.owner));
        this.entries.add(new LotReference1(this.owner));
        this.entries.add(new LotReference2(this.owner));
        this.entries.add(new AgricultureRegime(this.owner));
        this.entries.add(new LivestockFishingRegime(this.owner));
        this.entries.add(new AdjustmentDebit(this.owner));
        this.entries.add(new AdjustmentCredit(this.owner));
        this.entries.add(new RecordingsPathSetting(this.owner));
        this.entries.add(new TpvMinimumBalance(this.owner));
        this.entries.add(new TpvTicketSelection(this.owner));
        this.entries.add(new DefaultPurchaseSalesSeries(this.owner));
        this.entries.add(new DefaultManufacturingSeries(this.owner));
        this.entries.add(new TpvSalesSeriesParam(this.owner));
        this.entries.add(new DefaultEmailServerParam(this.owner));
        this.entries.add(new TransfersStatusParam(this.owner));
        this.entries.add(new DefaultRatePurchases(this.owner));
        this.entries.add(new DefaultRateSales(this.owner));
        this.entries.add(new TpvGenerateDeliveryNotesParam(this.owner));
        this.entries.add(new TpvGenerateCollectionsParam(this.owner));
        this.entries.add(new TpvGenerateInvoicesParam(this.owner));
        this.entries.add(new TpvGenerateOrdersParam(this.owner));
        this.entries.add(new TpvGenerateBudgetsParam(this.owner));
        this.entries.add(new UseActiveAgentCv(this.owner));
        this.entries.add(new UsePaymentDays(this.owner));
        this.entries.add(new UseLots(this.owner));
        this.entries.add(new UseLotsPurchases(this.owner));
        this.entries.add(new UseLotsSales(this.owner));
        this.entries.add(new UseSerialNumbers(this.owner));
        this.entries.add(new UsePriceInPoints(this.owner));
        this.entries.add(new PurchaseWithholdingUse(this.owner));
        this.entries.add(new SalesWithholdingUse(this.owner));
        this.entries.add(new UserSetting(this.owner));
        this.entries.add(new FinishesUsage(this.owner));
        this.entries.add(new DefaultValueSoldOut(this.owner));
        this.entries.add(new DefaultValueDiscontinued(this.owner));
        this.entries.add(new DefaultValueInternal(this.owner));
        this.entries.add(new DefaultValueLotRequired(this.owner));
        this.entries.add(new DefaultValueInactive(this.owner));
        this.entries.add(new DefaultValueUnavailable(this.owner));
        this.entries.add(new DefaultValueNonInventoriable(this.owner));
        this.entries.add(new DefaultValueNoWebSale(this.owner));
        this.entries.add(new DefaultValueOffer(this.owner));
        this.entries.add(new DefaultValueRecommended(this.owner));
        this.entries.add(new DefaultValueSellOnWeb(this.owner));
        this.entries.add(new DefaultValueSubstituted(this.owner));
        this.entries.add(new DueDateByContractDate(this.owner));
        // VersionSetting is registered like the rest, so a full preloadValues stores its value in
        // the memo. resolveValueFor never stores a value of this type itself, but it returns a
        // preloaded one, because it checks the memo first.
        this.entries.add(new VersionSetting(this.owner));
        this.entries.add(new DefaultTableViewSetting(this.owner));
        this.entries.add(new PortesArticleParam(this.owner));
        this.entries.add(new ArticleLengthDecimalsSetting(this.owner));
        this.entries.add(new ArticleLengthUnitsSetting(this.owner));
        this.entries.add(new EdiIssuerParam(this.owner));
        this.entries.add(new EdiIdentifierParam(this.owner));
        this.entries.add(new EdiSupplierPerson(this.owner));
        this.entries.add(new SurchargeArticleParam(this.owner));
        this.entries.add(new Manufacturing(this.owner));
        this.entries.add(new MobileSalesSeriesParam(this.owner));
        this.entries.add(new MobileAskFreeQuantity(this.owner));
        this.entries.add(new MobilePersonFilter(this.owner));
        this.entries.add(new MovableArticleFilter(this.owner));
        this.entries.add(new MobileFamilyFilter(this.owner));
        this.entries.add(new ElectronicInvoiceSignature(this.owner));
        this.entries.add(new MobileAgentCustomers(this.owner));
        this.entries.add(new FrequentArticlesOnOrder(this.owner));
        this.entries.add(new TpvVatParam(this.owner));
        this.entries.add(new SuggestAlwaysBatchParam(this.owner));
        this.entries.add(new UseBooks(this.owner));
        this.entries.add(new IntroTpvPriceItem(this.owner));
        this.entries.add(new IntroTpvDiscountItem(this.owner));
        this.entries.add(new PosLineCostWarningSetting(this.owner));
        this.entries.add(new IntroTpvStockWarningItem(this.owner));
        this.entries.add(new IntroTpvNullStockWarningItem(this.owner));
        this.entries.add(new UsePreviousDocumentAgentCv(this.owner));
        this.entries.add(new ExpenseWithholdingUse(this.owner));
        this.entries.add(new ManagementDateOrder(this.owner));
        this.entries.add(new InvoicingDateAlbaran(this.owner));
        this.entries.add(new InvoicingDateContract(this.owner));
        this.entries.add(new InvoicePaymentDate2(this.owner));
        this.entries.add(new ManagementDateSupplierOrder(this.owner));
        this.entries.add(new InvoicingDatePurchase(this.owner));
        this.entries.add(new CommercialVisitDate(this.owner));
        this.entries.add(new ScheduleEmailTask(this.owner));
        this.entries.add(new CreditLimitWarningSecondarySetting(this.owner));
        this.entries.add(new CreditLimitWarningSetting(this.owner));
        this.entries.add(new OverdueInvoiceDaysWarningSecondarySetting(this.owner));
        this.entries.add(new OverdueInvoiceDaysWarningSetting(this.owner));
        this.entries.add(new PriceMovementsParam(this.owner));
        this.entries.add(new EmitCallsOption(this.owner));
        this.entries.add(new TelemarketingSuccess(this.owner));
        this.entries.add(new TelemarketingFailure(this.owner));
        this.entries.add(new TelemarketingCampaign(this.owner));
        this.entries.add(new CustomerPaymentMethod(this.owner));
        this.entries.add(new AgentPaymentMethod(this.owner));
        this.entries.add(new AgentDocumentCommissionMethod(this.owner));
        this.entries.add(new SuperiorAgentDocumentCommissionMethod(this.owner));
        this.entries.add(new AgentCustomerCommissionMethod(this.owner));
        this.entries.add(new SuperiorAgentCustomerCommissionMethod(this.owner));
        this.entries.add(new CollabDocumentField(this.owner));
        this.entries.add(new CommissionCollectedField(this.owner));
        this.entries.add(new CommissionExpenseConceptField(this.owner));
        this.entries.add(new PagoCuentaAcreedores(this.owner));
        this.entries.add(new CommissionDocumentField(this.owner));
        this.entries.add(new CollaborationPaidSetting(this.owner));
        this.entries.add(new CollabExpenseConceptField(this.owner));
        this.entries.add(new SalesContactFieldSetting(this.owner));
        this.entries.add(new SalesWarehouseHeaderFieldSetting(this.owner));
        // Descriptors from the core settings package sit in the same list as the others. Lookup
        // and preload tell them apart only by key, never by package.
        this.entries.add(new SalesLinePrice1Setting(this.owner));
        this.entries.add(new SalesLinePrice2Setting(this.owner));
        this.entries.add(new SalesLinesStockItem(this.owner));
        this.entries.add(new SalesLinesWarehouseBreakdownItem(this.owner));
        this.entries.add(new SalesLineCustomerPriceSetting(this.owner));
        this.entries.add(new SuggestBatchOrdersParam(this.owner));
        this.entries.add(new CalculateStockByWarehouseSetting(this.owner));
        this.entries.add(new CustomTableSalesField(this.owner));
        this.entries.add(new InvoiceDeliveryNotesSeries(this.owner));
        this.entries.add(new InvoiceContractsSeries(this.owner));
        this.entries.add(new InmovilizadoDiario(this.owner));
        this.entries.add(new InmovilizadoConceptoDebe(this.owner));
        this.entries.add(new InmovilizadoConceptoHaber(this.owner));
        this.entries.add(new DefaultSupplier(this.owner));
        this.entries.add(new FacturaGastoCuentaAcreedores(this.owner));
        this.entries.add(new FacturaGastoCuentaIva(this.owner));
        this.entries.add(new FacturaGastoCuentaRetenciones(this.owner));
        this.entries.add(new FacturaGastoDiario(this.owner));
        this.entries.add(new InvoiceGeneralConceptDebit(this.owner));
        this.entries.add(new InvoiceGeneralConceptCredit(this.owner));
        this.entries.add(new DefaultEmailTemplate(this.owner));
        this.entries.add(new EmailEmitTextTemplate(this.owner));
        this.entries.add(new LastBackupDate(this.owner));
        this.entries.add(new WebLineSelection(this.owner));
        this.entries.add(new EmailLogoSetting(this.owner));
        this.entries.add(new DeliveryNoteInvoiceToField(this.owner));
        this.entries.add(new ThirdPartySalesField(this.owner));
        this.entries.add(new UseClientAgentCv(this.owner));
        this.entries.add(new SupplierOrderRequestDate(this.owner));
        this.entries.add(new CustomTableInterventionField(this.owner));
        this.entries.add(new PurchaseLinesWarehouseBreakdownOption(this.owner));
        this.entries.add(new PurchaseLinesStockItem(this.owner));
        this.entries.add(new PurchaseLinesPrice1Item(this.owner));
        this.entries.add(new PurchaseLinesPrice2Item(this.owner));
        this.entries.add(new PurchaseLinesReferenceItem(this.owner));
        this.entries.add(new InvoiceLegendWriter(this.owner));
        this.entries.add(new InvoiceSeriesWriter(this.owner));
        this.entries.add(new InvoiceCodeWriter(this.owner));
        this.entries.add(new InvoiceExternalReferenceWriter(this.owner));
        this.entries.add(new FacturaClienteEscribirLeyenda(this.owner));
        this.entries.add(new ContFacCSeriesField(this.owner));
        this.entries.add(new PurchaseCodeWriter(this.owner));
        this.entries.add(new ContFacCReferenceField(this.owner));
        this.entries.add(new CollectionLegendWriter(this.owner));
        this.entries.add(new CollectionSeriesWriter(this.owner));
        this.entries.add(new CollectionCodeWriter(this.owner));
        this.entries.add(new CollectionConceptWriter(this.owner));
        this.entries.add(new PagoEscribirLeyenda(this.owner));
        this.entries.add(new PagoEscribirSerie(this.owner));
        this.entries.add(new PagoEscribirCodigo(this.owner));
        this.entries.add(new PagoEscribirConcepto(this.owner));
        this.entries.add(new ManageSalesHeader(this.owner));
        this.entries.add(new ManageSalesHeaderData(this.owner));
        this.entries.add(new SalesLinesOption(this.owner));
        this.entries.add(new TpvQuickEdit(this.owner));
        this.entries.add(new SalesLogisticsTabParam(this.owner));
        this.entries.add(new SalesInternalNotesTabParam(this.owner));
        this.entries.add(new SalesPublicNotesTabParam(this.owner));
        this.entries.add(new SalesAssemblyNotesTabParam(this.owner));
        this.entries.add(new FacturaGastoEscribirLeyenda(this.owner));
        this.entries.add(new ContFacWriteSeriesParam(this.owner));
        this.entries.add(new FacturaGastoEscribirCodigo(this.owner));
        this.entries.add(new FacturaGastoEscribirReferencia(this.owner));
        this.entries.add(new CollectionInvoiceBreakdownWriter(this.owner));
        this.entries.add(new PagoDesgloseFacturas(this.owner));
        this.entries.add(new PrinterCharactersOption(this.owner));
        this.entries.add(new PaperCutCodeSetting(this.owner));
        this.entries.add(new PrinterStartCodeSetting(this.owner));
        this.entries.add(new BooksVatOption(this.owner));
        this.entries.add(new InvoicePaymentDate(this.owner));
        this.entries.add(new ArticleMovementDate(this.owner));
        this.entries.add(new QuickUsualOrdersSetting(this.owner));
        this.entries.add(new ForceClientAgentSalesInvoiceItem(this.owner));
        this.entries.add(new DefaultValueOnOrder(this.owner));
        this.entries.add(new CollectionInvertNegativesFlag(this.owner));
        this.entries.add(new PagoInvertirConceptosNegativos(this.owner));
        this.entries.add(new SalesLineReferenceSetting(this.owner));
        this.entries.add(new TpvOriginsFormatOption(this.owner));
        this.entries.add(new MobileSalesCashRegisterSetting(this.owner));
        this.entries.add(new SalesLinesNotesItem(this.owner));
        this.entries.add(new ManageSalesDiscounts(this.owner));
        this.entries.add(new CsvSeparator(this.owner));
        this.entries.add(new CsvQuoteChar(this.owner));
        this.entries.add(new CsvLineBreak(this.owner));
        this.entries.add(new DeliveryNoteClassificationsSetting(this.owner));
        this.entries.add(new TechnicianDocumentCommissionMethod(this.owner));
        this.entries.add(new RsaCertificate(this.owner));
        this.entries.add(new RsaPrivateKey(this.owner));
        this.entries.add(new PagoDiarioVentas(this.owner));
        this.entries.add(new KeepQueryF3Option(this.owner));
        this.entries.add(new ContPayBankAccountParam(this.owner));
        this.entries.add(new ContPayDebitRemittancesParam(this.owner));
        this.entries.add(new ContPayDailyRemittancesParam(this.owner));
        this.entries.add(new ContPayCreditRemittancesParam(this.owner));
        this.entries.add(new DefaultSalesSeriesParam(this.owner));
        this.entries.add(new DefaultPurchaseSeries(this.owner));
        this.entries.add(new DefaultValueNovelty(this.owner));
        this.entries.add(new DefaultValueSalesSerial(this.owner));
        this.entries.add(new DefaultValuePurchaseSerial(this.owner));
        this.entries.add(new DefaultValueDisaggregateSales(this.owner));
        this.entries.add(new DefaultValueVariable(this.owner));
        this.entries.add(new DefaultValueManufacturing(this.owner));
        this.entries.add(new FilterSalesOrdersControl(this.owner));
        this.entries.add(new SalesControlAlbaranFilter(this.owner));
        this.entries.add(new SalesControlContractFilter(this.owner));
        this.entries.add(new FilterSalesInvoicesControl(this.owner));
        this.entries.add(new Theme(this.owner));
        this.entries.add(new InterfaceScaleSetting(this.owner));
        this.entries.add(new TouchModeSetting(this.owner));
        this.entries.add(new ThemeColorField(this.owner));
        this.entries.add(new TransferJournalSetting(this.owner));
        this.entries.add(new TransferDebitConceptSetting(this.owner));
        this.entries.add(new TransferCreditConceptSetting(this.owner));
        this.entries.add(new TransferIntermediateAccountSetting(this.owner));
        this.entries.add(new TransferBankAccountSetting(this.owner));
        this.entries.add(new InvoiceCollectionMargin(this.owner));
        this.entries.add(new InvoiceCustomerWriter(this.owner));
        this.entries.add(new FacturaClienteEscribirProveedor(this.owner));
        this.entries.add(new FacturaGastoEscribirAcreedor(this.owner));
        this.entries.add(new CollectionPersonWriter(this.owner));
        this.entries.add(new PagoEscribirPersona(this.owner));
        this.entries.add(new SalesCommissionFieldSetting(this.owner));
        this.entries.add(new ElectronicInvoiceItemReference(this.owner));
        this.entries.add(new PrintedNumericFormatOption(this.owner));
        this.entries.add(new InstantFilterOption(this.owner));
        this.entries.add(new SinliPvp1Param(this.owner));
        this.entries.add(new SinliPvp2Param(this.owner));
        this.entries.add(new SinliPvp3Param(this.owner));
        this.entries.add(new SinliPvp4Param(this.owner));
        this.entries.add(new SinliPvp5Param(this.owner));
        this.entries.add(new CommercialMarginParam(this.owner));
        this.entries.add(new WarehouseGroupingFieldSetting(this.owner));
        this.entries.add(new IntroSalesExpiryWarningItem(this.owner));
        this.entries.add(new IntroSalesExpiryDaysWarningItem(this.owner));
        this.entries.add(new VatIncludedText(this.owner));
        this.entries.add(new VatNotIncludedText(this.owner));
        this.entries.add(new ContFacCDateField(this.owner));
        this.entries.add(new ContFacAccountingDateParam(this.owner));
        this.entries.add(new CustomerStockAdjustment(this.owner));
        this.entries.add(new StockAdjustmentSeriesParam(this.owner));
        this.entries.add(new SiiPeriodDate(this.owner));
        this.entries.add(new DirectBatchCreationParam(this.owner));
        this.entries.add(new DecimalsClassificationValuesParam(this.owner));
        this.entries.add(new QuickSaleDocumentView(this.owner));
        this.entries.add(new QuickSaleKitView(this.owner));
        this.entries.add(new IntroTpvQuantityItem(this.owner));
        this.entries.add(new PrintFontSize(this.owner));
        this.entries.add(new DefaultRole(this.owner));
        this.entries.add(new RecountReplaceSumItem(this.owner));
        this.entries.add(new DefaultCollectionSeries(this.owner));
        this.entries.add(new HabitualOrdersSeriesParam(this.owner));
        this.entries.add(new ContFacSplitBasesParam(this.owner));
        this.entries.add(new ContFacCSplitBasesField(this.owner));
        this.entries.add(new DepositControlFilter(this.owner));
        this.entries.add(new DepositControlArticleView(this.owner));
        this.entries.add(new DepositControlLineView(this.owner));
        this.entries.add(new DepositControlAlbaranView(this.owner));
        this.entries.add(new DepositControlLotView(this.owner));
        this.entries.add(new IntroTpvCompleteReferencesItem(this.owner));
        this.entries.add(new AnnualAccountResults(this.owner));
        this.entries.add(new SalesLineProfitabilitySetting(this.owner));
        this.entries.add(new ExpensePaymentDate(this.owner));
        this.entries.add(new ManageSalesLooseNotes(this.owner));
        this.entries.add(new SalesLooseLegendQuotes(this.owner));
        this.entries.add(new SalesLooseLegendOrders(this.owner));
        this.entries.add(new SiiSalesInvoicesView(this.owner));
        this.entries.add(new SiiPurchaseInvoicesView(this.owner));
        this.entries.add(new SiiExpenseInvoicesView(this.owner));
        this.entries.add(new AssignDiscountSetting(this.owner));
        this.entries.add(new InvoiceClassificationsSetting(this.owner));
        this.entries.add(new ElectronicInvoiceIssuerReference(this.owner));
        this.entries.add(new CalculatedPrice1OriginParam(this.owner));
        this.entries.add(new CalculatedPrice2OriginParam(this.owner));
        this.entries.add(new CalculatedPrice3OriginParam(this.owner));
        this.entries.add(new CalculatedPrice4OriginParam(this.owner));
        this.entries.add(new CalculatedPrice5OriginParam(this.owner));
        this.entries.add(new DefaultInterventionSeries(this.owner));
        this.entries.add(new VehicleWeightDecimals(this.owner));
        this.entries.add(new VehicleWeightUnitsParam(this.owner));
        this.entries.add(new SalesLinesDisplayItem(this.owner));
        this.entries.add(new ThirdPartyPurchasesField(this.owner));
        this.entries.add(new ThirdPartyExpensesField(this.owner));
        this.entries.add(new TtsVoiceSetting(this.owner));
        this.entries.add(new ChatVoiceSetting(this.owner));
        this.entries.add(new TraceabilityView(this.owner));
        this.entries.add(new TraceabilitySearchSetting(this.owner));
        this.entries.add(new ContGasLabPayrollAccountParam(this.owner));
        this.entries.add(new GastoLaboralCuentaSueldosSalarios(this.owner));
        this.entries.add(new ContGasLabSocSecCreditorAccountParam(this.owner));
        this.entries.add(new ContGasLabWithholdingAccountParam(this.owner));
        this.entries.add(new GastoLaboralCuentaSeguridadSocialEmpresa(this.owner));
        this.entries.add(new ContGasLabDebitConceptParam(this.owner));
        this.entries.add(new ContGasLabCreditConceptParam(this.owner));
        this.entries.add(new GastoLaboralConceptoDiario(this.owner));
        this.entries.add(new VehicleHeaderField(this.owner));
        this.entries.add(new ContFacGenSplitBasesParam(this.owner));
        this.entries.add(new InvoiceIvaIntraAccruedAccount(this.owner));
        this.entries.add(new PurchaseIvaIntraAccruedAccount(this.owner));
        this.entries.add(new FacturaGastoCuentaIvaIntraDevengado(this.owner));
        this.entries.add(new InvoiceIvaIntraDeductibleAccount(this.owner));
        this.entries.add(new PurchaseIvaIntraDeductibleAccount(this.owner));
        this.entries.add(new FacturaGastoCuentaIvaIntraDeducible(this.owner));
        this.entries.add(new GastoLaboralNombreTrabajador(this.owner));
        this.entries.add(new PagoCuentaRemuneraciones(this.owner));
        this.entries.add(new PagoDiarioRemuneraciones(this.owner));
        this.entries.add(new ProfitabilityArticlesView(this.owner));
        this.entries.add(new ProfitabilityEstimateView(this.owner));
        this.entries.add(new ProfitabilityOrderView(this.owner));
        this.entries.add(new ProfitabilityAlbaranView(this.owner));
        this.entries.add(new ProfitabilityInvoiceView(this.owner));
        this.entries.add(new com.taltetec.G4100.settings2.ActualizarIvaFacturas(this.owner));
        this.entries.add(new ContactsVoiceSetting(this.owner));
        this.entries.add(new UnitsVolumeView(this.owner));
        this.entries.add(new ArticleDecimalsVolumeSetting(this.owner));
        this.entries.add(new ItemDecimalCapacitySetting(this.owner));
        this.entries.add(new ManagePurchasesHeader(this.owner));
        this.entries.add(new ManagePurchasesHeaderData(this.owner));
        this.entries.add(new ManagePurchasesLines(this.owner));
        this.entries.add(new ActualizeIvaInvoicesParam(this.owner));
        this.entries.add(new ActualizarIvaFacturas(this.owner));
        this.entries.add(new ScreenNumericFormatOption(this.owner));
        this.entries.add(new DiaryBookView(this.owner));
        this.entries.add(new TpvChangeAgentParam(this.owner));
        this.entries.add(new TpvCreditParam(this.owner));
        this.entries.add(new WarehouseStockTpv(this.owner));
        this.entries.add(new InvoiceCorrectiveAccount(this.owner));
        this.entries.add(new ContFacInvertDebitCreditParam(this.owner));
        this.entries.add(new PurchaseCorrectiveAccount(this.owner));
        this.entries.add(new ContFacCInvertDhField(this.owner));
        this.entries.add(new DecimalsCompositionQuantitiesParam(this.owner));
        this.entries.add(new TelephonyApiNameSetting(this.owner));
        this.entries.add(new TelephonyTokenSetting(this.owner));
        this.entries.add(new TelephonyDriveUserSetting(this.owner));
        this.entries.add(new TelephonyDrivePasswordSetting(this.owner));
        this.entries.add(new TelephonyDisplayNameSetting(this.owner));
        this.entries.add(new TelephonyDisplayPhoneSetting(this.owner));
        this.entries.add(new TelephonyWelcomeMessageSetting(this.owner));
        this.entries.add(new TelephonyIdentificationMessageSetting(this.owner));
        this.entries.add(new TelephonyUnansweredMessageSetting(this.owner));
        this.entries.add(new TelephonyScheduleSetting(this.owner));
        this.entries.add(new ElectronicInvoiceReceiverReference(this.owner));
        this.entries.add(new InvoiceToFilter(this.owner));
        this.entries.add(new TelephonyInHoursMessageSetting(this.owner));
        this.entries.add(new ProfitLossAccountAdjustment(this.owner));
        this.entries.add(new ManageSalesShortNote(this.owner));
        this.entries.add(new ItemReference7(this.owner));
        this.entries.add(new LineOverlaySearchSetting(this.owner));
        this.entries.add(new TpvPrintInProgressOption(this.owner));
        this.entries.add(new HighFooterPurchaseSalesParam(this.owner));
        this.entries.add(new PrintPaperSetting(this.owner));
        this.entries.add(new TelephonyOutOfHoursMessageSetting(this.owner));
        this.entries.add(new TelephonyReceptionExtensionSetting(this.owner));
        this.entries.add(new ScheduleTaskIntervalSeconds(this.owner));
        this.entries.add(new VerticalTabsOption(this.owner));
        this.entries.add(new EmailSuccessResult(this.owner));
        this.entries.add(new EmailErrorResult(this.owner));
        this.entries.add(new ProfitabilityPriceControl(this.owner));
        this.entries.add(new ProfitabilityJoinControl(this.owner));
        this.entries.add(new ProfitabilityRoundingControl(this.owner));
        this.entries.add(new ContractInvoicingClassSetting(this.owner));
        this.entries.add(new RemittanceCollectionStatus(this.owner));
        this.entries.add(new RemittancePaymentSituation(this.owner));
        this.entries.add(new EmailHtmlEditor(this.owner));
        this.entries.add(new TbaiActive(this.owner));
        this.entries.add(new TbaiForalTreasury(this.owner));
        this.entries.add(new ContGasLabSocSecBonusAccountParam(this.owner));
        this.entries.add(new ScalePort(this.owner));
        this.entries.add(new DecimalsExpensePricesParam(this.owner));
        this.entries.add(new DefaultExpenseQuantitySetting(this.owner));
        this.entries.add(new ExpenseLineDefaultQtySetting(this.owner));
        this.entries.add(new ExpenseLineAllowZeroQtySetting(this.owner));
        this.entries.add(new SignPreview(this.owner));
        this.entries.add(new AskObservationsInPos(this.owner));
        this.entries.add(new PosPaymentsSetting(this.owner));
        this.entries.add(new DefaultPosScreenSetting(this.owner));
        this.entries.add(new PrintWidthParam(this.owner));
        this.entries.add(new ExpandPrintLines(this.owner));
        this.entries.add(new DefaultBudgetSeriesParam(this.owner));
        this.entries.add(new DefaultOrderSeries(this.owner));
        this.entries.add(new DefaultDeliveryNoteSeries(this.owner));
        this.entries.add(new DefaultInvoiceSeries(this.owner));
        this.entries.add(new DefaultContractSeries(this.owner));
        this.entries.add(new DirectInvoiceDeliveryNotesSeries(this.owner));
        this.entries.add(new DocumentsUrl(this.owner));
        this.entries.add(new CollectionRemittanceSeriesParam(this.owner));
        this.entries.add(new PaymentRemittanceSeriesParam(this.owner));
        this.entries.add(new IntroSalesBoxesItem(this.owner));
        this.entries.add(new PurchaseLineBoxesSetting(this.owner));
        this.entries.add(new CallArticleFeeItem(this.owner));
        this.entries.add(new CallArticleCallItem(this.owner));
        this.entries.add(new CallArticleMinuteItem(this.owner));
        this.entries.add(new InvoiceIvaReverseChargeDeductibleAccount(this.owner));
        this.entries.add(new InvoiceIvaReverseChargeAccruedAccount(this.owner));
        this.entries.add(new CallArticleOutOfHoursCallItem(this.owner));
        this.entries.add(new CallArticleMinuteOutOfHoursItem(this.owner));
        this.entries.add(new ElectronicInvoiceItemDescription(this.owner));
        this.entries.add(new CallExpenseCategorySetting(this.owner));
        this.entries.add(new CallMinuteConceptSetting(this.owner));
        this.entries.add(new CallMinuteOutOfHoursConceptSetting(this.owner));
        this.entries.add(new PurchaseIvaReverseChargeDeductibleAccount(this.owner));
        this.entries.add(new PurchaseIvaReverseChargeAccruedAccount(this.owner));
        this.entries.add(new FacturaGastoCuentaIvaIspDeducible(this.owner));
        this.entries.add(new FacturaGastoCuentaIvaIspDevengado(this.owner));
        this.entries.add(new InvoiceCallsDefaultSchedule(this.owner));
        this.entries.add(new ExpenseCallsDefaultSchedule(this.owner));
        this.entries.add(new InvoiceCallsMinimumAmount(this.owner));
        this.entries.add(new TpvBreakdownArticlesParam(this.owner));
        this.entries.add(new ContractBillingIncludeDeliveryNotes(this.owner));
        this.entries.add(new ContGasLabSeizureAccountParam(this.owner));
        this.entries.add(new SalesContractFieldSetting(this.owner));
        this.entries.add(new PurchaseContractFieldSetting(this.owner));
        this.entries.add(new ExpenseContractFieldSetting(this.owner));
        this.entries.add(new DefaultPresenceBreakType(this.owner));
        this.entries.add(new DefaultPresenceType(this.owner));
        this.entries.add(new Dimension1QuantityField(this.owner));
        this.entries.add(new Dimension2QuantitySetting(this.owner));
        this.entries.add(new Dimension3QuantitySetting(this.owner));
        this.entries.add(new Dimension4QuantitySetting(this.owner));
        this.entries.add(new Dimension5QuantitySetting(this.owner));
        this.entries.add(new InvoiceIvaExtraAccruedAccount(this.owner));
        this.entries.add(new PurchaseIvaExtraAccruedAccount(this.owner));
        this.entries.add(new FacturaGastoCuentaIvaExtraDevengado(this.owner));
        this.entries.add(new InvoiceIvaExtraDeductibleAccount(this.owner));
        this.entries.add(new PurchaseIvaExtraDeductibleAccount(this.owner));
        this.entries.add(new FacturaGastoCuentaIvaExtraDeducible(this.owner));
        this.entries.add(new DefaultPaymentSeries(this.owner));
        this.entries.add(new ServerAgentIsbueItem(this.owner));
        this.entries.add(new DeliveryNoteFromOrdersSeries(this.owner));
        this.entries.add(new TpvExtendedInfoParam(this.owner));
        this.entries.add(new TpvUseVariants(this.owner));
        this.entries.add(new TpvEmailFormatOption(this.owner));
        this.entries.add(new DecimalsFactorClassificationsParam(this.owner));
        this.entries.add(new CompositionClassificationField(this.owner));
        this.entries.add(new SalesOperationDescriptionParam(this.owner));
        this.entries.add(new PurchaseOperationDescriptionParam(this.owner));
        // A descriptor must be added in this method to be found by key. lookupDescriptor, the
        // default list of preloadValues and startHandlers know only what this Vector holds.
        this.entries.add(new ExpenseOperationDescriptionParam(this.owner));

    }

    /**
     * Inicializa cada descriptor llamando a su {@code apply()}, tanto si es de tipo lista
     * ({@link AbstractListSetting}) como si no ({@link AbstractSetting}).
     */
    public void startHandlers() {

        // Walks the entries by index, in the order they were added. It must run after
        // registerHandlers: on an empty list, nothing is applied.
        for (int e = 0; e < this.entries.size(); e++) {

            // AbstractListSetting is tested first, so an entry of both types gets exactly one
            // apply call, through that branch. An entry of neither type is passed over without
            // error and stays unapplied.
            if (this.entries.elementAt(e) instanceof AbstractListSetting) {

                ((AbstractListSetting) this.entries.elementAt(e)).apply();

            } else if (this.entries.elementAt(e) instanceof AbstractSetting) {

                ((AbstractSetting) this.entries.elementAt(e)).apply();

            }

        }

    }

    // ===========================================================
    // Acceso por sesión activa (delegación estática)
    // ===========================================================

    /**
     * Resuelve un parámetro guardado en el catálogo por su clave, enrutando a la sesión de datos
     * activa.
     */
    public static com.taltetec.G4100.datetime.Value getByName(String name) {

        // With no active session, the result depends on the login flag. After login the main
        // connection's cache answers; before login, only the scale key gets a value.
        if (DatabaseSession.getInstance() == null) {

            // sin sesión de datos activa
            if (com.taltetec.G4100.Aplicacion.loggedIn) {

                // Resolves through the main connection's own cache, so its registered descriptors
                // and its memo are used, not a new cache of this class.
                return DatabaseSession.getMainConnection().config.getValueByName(name);

            } else {

                // name must not be null here, because equals is called on it. Every other key
                // falls through to the null return further down.
                if (name.equals("g4100.escala")) {

                    // parámetro de escala: se lee de disco y, si falta, se asume 100
                    File dir = new File(System.getProperty("user.home") + "/g4100");

                    // Makes sure the folder under the user's home exists. mkdir creates only that
                    // single level, and its boolean result is not read.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    // The file is named after the key itself, inside that folder. A null or empty
                    // vector means nothing is stored and leads to the default of 100.
                    Vector data = com.taltetec.G4100.report.FileDialogs.readObjectVector(new File(System.getProperty("user.home") + "/g4100/" + name));

                    if (data != null && data.size() > 0) {

                        try {

                            // The first element must be a String holding a whole number: "125"
                            // gives IntValue(125). A non-String element, or text such as "12.5",
                            // throws and is caught below.
                            return new com.taltetec.G4100.datetime.IntValue(Integer.parseInt((String) data.firstElement()));

                        } catch (Exception ex) {

                            // The failure is only printed; control leaves the try block and
                            // reaches the default return.
                            ex.printStackTrace();

                        }

                    }

                    // Scale used when the file yields no vector, an empty vector or content that
                    // cannot be parsed.
                    return new com.taltetec.G4100.datetime.IntValue(100);

                }

                // otros parámetros no están disponibles sin sesión
                return null;

            }

        }

        // With a session, the key goes through that session's lookupDescriptor and resolveValue.
        // An unregistered key therefore comes back as null, never as a default.
        return DatabaseSession.getInstance().config.getValueByName(name);

    }

    /** getByName(String) under the names callers use for it. */
    public static com.taltetec.G4100.datetime.Value mapByName(String name) {
        // mapByName and each method below down to getPreference only forward to getByName. They
        // share its session routing, its special case for the scale key and its null for unknown
        // keys.
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value get(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value getSetting(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value getParameter(String name) {
        // getParameter is overloaded. This static form takes a String and returns a Value; the
        // instance form further down takes a QuickSearchView and returns the Field from
        // resolveField.
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value find(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value getValue(String name) {
        // getValue looks a key up through the descriptor scan. getValueOf takes a descriptor
        // already at hand and skips that scan.
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value lookupValue(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value lookup(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value getOption(String name) {
        return getByName(name);
    }


    public static com.taltetec.G4100.datetime.Value findValue(String name) {
        return getByName(name);
    }


    public static com.taltetec.G4100.datetime.Value getVariable(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value option(String name) {
        return getByName(name);
    }

    public static com.taltetec.G4100.datetime.Value getPreference(String name) {
        return getByName(name);
    }

    /** findDescriptor(String) under the names callers use to get the setting itself (to add to a table's default settings, or to evict it). */
    public static Setting getKey(String name) {
        // getKey and the methods after it down to getReference forward to findDescriptor. They
        // return the descriptor object, not its value, and null for an unknown key or when no
        // session is active.
        return findDescriptor(name);
    }

    public static Setting getSettingValue(String name) {
        return findDescriptor(name);
    }

    public static Setting defaultSetting(String name) {
        return findDescriptor(name);
    }

    public static Setting getDefaultValue(String name) {
        return findDescriptor(name);
    }

    /** findDescriptor under the name the accounting code reads a setting's description by. */
    public static Setting getDefinition(String name) {
        return findDescriptor(name);
    }

    /** findDescriptor under the names the bank entries and collections add their default series setting by. */
    public static Setting findParameter(String name) {
        return findDescriptor(name);
    }

    public static Setting getReference(String name) {
        return findDescriptor(name);
    }

    /**
     * Devuelve el descriptor de parámetro guardado en el catálogo para una clave, de la sesión activa.
     */
    public static Setting findDescriptor(String name) {

        // The session-less branch builds a cache whose entries list is empty, because
        // registerHandlers is never called on it. It therefore returns null for every key.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).lookupDescriptor(name);

        }

        // With a session, the scan runs over that session's registered entries and returns the
        // first one with an equal key.
        return DatabaseSession.getInstance().config.lookupDescriptor(name);

    }

    /**
     * Resuelve el valor actual de un descriptor de catálogo, de la sesión activa.
     */
    public static com.taltetec.G4100.datetime.Value getValueOf(Setting setting) {

        // Without a session, the new cache has a null owner. resolveValueFlagged then returns the
        // descriptor's defaultValue, or null for a null descriptor, without any query or memo
        // write.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).resolveValue(setting);

        }

        // With a session, resolves through the memo and queryLookup with maximum set to true, via
        // resolveValue.
        return DatabaseSession.getInstance().config.resolveValue(setting);

    }

    /**
     * Devuelve el view de lista para una tabla, de la sesión activa (un único view por tabla).
     */
    public static AccountCounterSetting getListViewFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, every call builds a new AccountCounterSetting with a null owner and
        // keeps none of them. Two calls for the same table therefore return two different objects.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createListView(table);

        }

        // With a session, one object per table stays in that session's cache for its lifetime;
        // nothing in this class removes entries from listViewByTable.
        return DatabaseSession.getInstance().config.createListView(table);

    }

    /** Crea o recupera el view de lista para una tabla (indexado por tabla). */
    public AccountCounterSetting createListView(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // A hit returns the stored object unchanged. The HashMap's key comparison of the table
        // objects decides what counts as the same table.
        if (this.listViewByTable.containsKey(table)) {

            return (AccountCounterSetting) this.listViewByTable.get(table);

        } else {

            // Built with the owning session and not applied, unlike the table-keyed objects
            // created by createTable and the methods after it.
            AccountCounterSetting result = new AccountCounterSetting(this.owner, table); // crea el view de lista de la tabla
            this.listViewByTable.put(table, result); // lo indexa por tabla

            return result;

        }

    }

    /**
     * Devuelve el view de lista de una tabla hija asociada a un registro maestro (sin nombre de clave).
     * Delega en {@link #getHolderForKey}.
     */
    public static AccountCounterSetting getHolderFor(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key) {

        // Passes a null keyName, which matters only when makeHolderForKey has to create a new
        // object.
        return getHolderForKey(table, key, null);

    }

    /**
     * Devuelve el view de lista de una tabla hija asociada a un registro maestro, de la sesión activa.
     */
    public static AccountCounterSetting getHolderForKey(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key, String keyName) {

        // Without a session, each call returns a new, unkept AccountCounterSetting built with a
        // null owner.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).makeHolderForKey(table, key, keyName);

        }

        return DatabaseSession.getInstance().config.makeHolderForKey(table, key, keyName);

    }

    /** Crea o recupera el view de lista de una tabla hija para un registro maestro. */
    public AccountCounterSetting makeHolder(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key) {

        // Same as makeHolderForKey with a null keyName. An object already stored for this table
        // and key is returned, whatever keyName it was created with.
        return this.makeHolderForKey(table, key, null);

    }

    /** Crea o recupera el view de lista de una tabla hija para un registro maestro con nombre de clave. */
    public AccountCounterSetting makeHolderForKey(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key, String keyName) {

        // The outer map is keyed by table and the inner map by the parent record's key. Records
        // are matched through the HashMap's use of the LongValue's equals and hashCode.
        if (this.listViewByTableAndKey.containsKey(table)) { // existe la tabla

            // The inner map is fetched again on each access. It is not null here, because it is
            // put in together with its outer entry.
            if (((HashMap) this.listViewByTableAndKey.get(table)).containsKey(key)) { // existe el registro

                return (AccountCounterSetting) ((HashMap) this.listViewByTableAndKey.get(table)).get(key);

            } else {

                // keyName takes effect only at creation: a later call for the same table and key
                // returns this object even if it passes a different keyName.
                AccountCounterSetting result = new AccountCounterSetting(this.owner, table, key, keyName); // crea la lista para el registro
                ((HashMap) this.listViewByTableAndKey.get(table)).put(key, result);

                return result;

            }

        } else {

            // First request for this table: the inner map starts empty and is filled with this
            // record's object right away, so both levels exist from now on.
            this.listViewByTableAndKey.put(table, new HashMap()); // nueva tabla

            AccountCounterSetting result = new AccountCounterSetting(this.owner, table, key, keyName); // crea la lista para el registro
            ((HashMap) this.listViewByTableAndKey.get(table)).put(key, result);

            return result;

        }

    }

    /**
     * Devuelve la ventana de la sección, de la sesión activa (una única ventana por sección).
     */
    public static RepeatedWarningsView getSheetFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new RepeatedWarningsView with a null owner, and
        // none is kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createSheet(section);

        }

        return DatabaseSession.getInstance().config.createSheet(section);

    }

    /** Crea o recupera la ventana de la sección. */
    public RepeatedWarningsView createSheet(com.taltetec.G4100.tables.Section section) {

        // One RepeatedWarningsView per Section for the life of this cache; no method here removes
        // it.
        if (this.sheetBySection.containsKey(section)) { // existe la ventana de la sección

            return (RepeatedWarningsView) this.sheetBySection.get(section);

        } else {

            // No apply call is made here, unlike createTable and the other table-keyed creators.
            RepeatedWarningsView result = new RepeatedWarningsView(this.owner, section); // crea la ventana que debería ser la única
            this.sheetBySection.put(section, result);

            return result;

        }

    }

    /**
     * Devuelve la tabla de la tabla adjunta, de la sesión activa (una única tabla por adjunta).
     */
    public static EmailFormatOption getTableFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, the new EmailFormatOption is still applied, but with a null owner,
        // and it is not kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createTable(table);

        }

        return DatabaseSession.getInstance().config.createTable(table);

    }

    /** Crea o recupera la tabla de una tabla adjunta. */
    public EmailFormatOption createTable(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // A hit does not call apply again, so the object keeps whatever state its first apply
        // left.
        if (this.tableByTable.containsKey(table)) { // existe la tabla de la adjunta

            return (EmailFormatOption) this.tableByTable.get(table);

        } else {

            EmailFormatOption result = new EmailFormatOption(this.owner, table); // crea la tabla que debería ser la única
            // apply runs before put. If apply throws, nothing is stored, and the next call for
            // this table builds and applies a new object.
            result.apply(); // inicializa la tabla al crearla
            this.tableByTable.put(table, result); // lo indexa por tabla adjunta

            return result;

        }

    }

    /**
     * Devuelve la rejilla de la tabla adjunta, de la sesión activa (una única rejilla por adjunta).
     */
    public static PrintFormatItem getGridFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, a new PrintFormatItem is built with a null owner, applied and
        // returned without being kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createGrid(table);

        }

        return DatabaseSession.getInstance().config.createGrid(table);

    }

    /** Crea o recupera la rejilla de una tabla adjunta. */
    public PrintFormatItem createGrid(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // A hit returns the grid that was applied when it was first created.
        if (this.gridByTable.containsKey(table)) { // existe la rejilla

            return (PrintFormatItem) this.gridByTable.get(table);

        } else {

            PrintFormatItem result = new PrintFormatItem(this.owner, table); // crea la rejilla
            // Applied before it is stored, so the map only ever holds grids whose apply has
            // returned.
            result.apply(); // inicializa la rejilla al crearla
            this.gridByTable.put(table, result); // lo indexa por tabla adjunta

            return result;

        }

    }

    /**
     * Devuelve el gráfico de la tabla adjunta, de la sesión activa (uno por adjunta).
     */
    public static PdfFormatItem getChartFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, a new PdfFormatItem with a null owner is applied on every call and
        // never kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createChart(table);

        }

        return DatabaseSession.getInstance().config.createChart(table);

    }

    /** Crea o recupera el gráfico de una tabla adjunta. */
    public PdfFormatItem createChart(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // One chart per table for the life of this cache; a hit skips apply.
        if (this.chartByTable.containsKey(table)) {

            return (PdfFormatItem) this.chartByTable.get(table);

        } else {

            PdfFormatItem result = new PdfFormatItem(this.owner, table); // crea el gráfico
            // A failing apply stops the put that follows, so the table stays absent and is retried
            // on the next call.
            result.apply(); // inicializa el gráfico al crearlo
            this.chartByTable.put(table, result);

            return result;

        }

    }

    /**
     * Devuelve la lista de la tabla adjunta, de la sesión activa (una por adjunta).
     */
    public static PreviewFormatItem getListFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, a new PreviewFormatItem with a null owner is applied on every call
        // and never kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createList(table);

        }

        return DatabaseSession.getInstance().config.createList(table);

    }

    /** Crea o recupera la lista de una tabla adjunta. */
    public PreviewFormatItem createList(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Looks in listByTable, not listViewByTable, which holds the AccountCounterSetting objects
        // instead.
        if (this.listByTable.containsKey(table)) {

            return (PreviewFormatItem) this.listByTable.get(table);

        } else {

            PreviewFormatItem result = new PreviewFormatItem(this.owner, table); // crea la lista
            // Applied once, before it is stored; later hits return it without calling apply again.
            result.apply(); // inicializa la lista al crearla
            this.listByTable.put(table, result);

            return result;

        }

    }

    /**
     * Devuelve el formulario de la tabla adjunta, de la sesión activa (uno por adjunta).
     */
    public static SignatureFormatItem getFormFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, a new SignatureFormatItem with a null owner is applied on every call
        // and never kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createForm(table);

        }

        return DatabaseSession.getInstance().config.createForm(table);

    }

    /** Crea o recupera el formulario de una tabla adjunta. */
    public SignatureFormatItem createForm(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // One form per table; a hit returns the stored object without calling apply again.
        if (this.formByTable.containsKey(table)) {

            return (SignatureFormatItem) this.formByTable.get(table);

        } else {

            SignatureFormatItem result = new SignatureFormatItem(this.owner, table); // crea el formulario
            // apply precedes put, so a form whose apply throws is never stored.
            result.apply(); // inicializa el formulario al crearlo
            this.formByTable.put(table, result);

            return result;

        }

    }

    /**
     * Devuelve el panel de la tabla adjunta, de la sesión activa (uno por adjunta).
     */
    public static SignatureFormat2Item getPanelFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, a new SignatureFormat2Item with a null owner is applied on every call
        // and never kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createPanel(table);

        }

        return DatabaseSession.getInstance().config.createPanel(table);

    }

    /** Crea o recupera el panel de una tabla adjunta. */
    public SignatureFormat2Item createPanel(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // One panel per table; a hit skips apply.
        if (this.panelByTable.containsKey(table)) {

            return (SignatureFormat2Item) this.panelByTable.get(table);

        } else {

            SignatureFormat2Item result = new SignatureFormat2Item(this.owner, table); // crea el panel
            // Applied once, before it is stored, like the other table-keyed creators.
            result.apply(); // inicializa el panel al crearlo
            this.panelByTable.put(table, result);

            return result;

        }

    }

    /**
     * Devuelve el diálogo de la tabla adjunta, de la sesión activa (uno por adjunta).
     */
    public static CertificateFormatOption getDialogFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // Without a session, a new CertificateFormatOption with a null owner is applied on every
        // call and never kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createDialog(table);

        }

        return DatabaseSession.getInstance().config.createDialog(table);

    }

    /** Crea o recupera el diálogo de una tabla adjunta. */
    public CertificateFormatOption createDialog(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // One dialog per table; a hit returns it as first applied.
        if (this.dialogByTable.containsKey(table)) {

            return (CertificateFormatOption) this.dialogByTable.get(table);

        } else {

            CertificateFormatOption result = new CertificateFormatOption(this.owner, table); // crea el diálogo
            // apply precedes put, so only dialogs whose apply returned are ever stored.
            result.apply(); // inicializa el diálogo al crearlo
            this.dialogByTable.put(table, result);

            return result;

        }

    }

    /**
     * Devuelve el view de menú para el elemento de menú, de la sesión activa (uno por elemento de menú).
     */
    public static MenuEntry getViewFor(com.taltetec.G4100.menu.MenuItem item) {

        // Without a session, each call returns a new MenuEntry with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createView(item);

        }

        return DatabaseSession.getInstance().config.createView(item);

    }

    /** Crea o recupera el view de menú de un elemento. */
    public MenuEntry createView(com.taltetec.G4100.menu.MenuItem item) {

        // Keyed by the MenuItem object, so each item gets its own MenuEntry for the life of this
        // cache.
        if (this.viewByItem.containsKey(item)) { // existe la view

            return (MenuEntry) this.viewByItem.get(item);

        } else {

            // Created without apply and stored at once.
            MenuEntry result = new MenuEntry(this.owner, item); // crea la view
            this.viewByItem.put(item, result); // lo indexa por item

            return result;

        }

    }

    /**
     * Devuelve la impresora de menú para el elemento de menú, de la sesión activa (uno por elemento).
     */
    public static AutoMenuEntry getPrinterFor(com.taltetec.G4100.menu.MenuItem item) {

        // Without a session, each call returns a new AutoMenuEntry with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createPrinter(item);

        }

        return DatabaseSession.getInstance().config.createPrinter(item);

    }

    /** Crea o recupera la impresora de menú de un elemento. */
    public AutoMenuEntry createPrinter(com.taltetec.G4100.menu.MenuItem item) {

        // One AutoMenuEntry per MenuItem, kept in a map separate from the MenuEntry objects of
        // createView.
        if (this.printerByItem.containsKey(item)) { // existe la impresora

            return (AutoMenuEntry) this.printerByItem.get(item);

        } else {

            // Created without apply and stored at once.
            AutoMenuEntry result = new AutoMenuEntry(this.owner, item); // crea la impresora
            this.printerByItem.put(item, result); // lo indexa por item

            return result;

        }

    }

    /**
     * Devuelve el estilo de la sección, de la sesión activa (uno por sección).
     */
    public static MiniCardItem getStyleFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new MiniCardItem with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createStyle(section);

        }

        return DatabaseSession.getInstance().config.createStyle(section);

    }

    /** Crea o recupera el estilo de la sección. */
    public MiniCardItem createStyle(com.taltetec.G4100.tables.Section section) {

        // One MiniCardItem per Section for the life of this cache.
        if (this.styleBySection.containsKey(section)) {

            return (MiniCardItem) this.styleBySection.get(section);

        } else {

            // Created without apply and stored at once.
            MiniCardItem result = new MiniCardItem(this.owner, section); // crea el estilo
            this.styleBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve el resumen de la sección, de la sesión activa (uno por sección).
     */
    public static ListingView getSummaryFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new ListingView with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createSummary(section);

        }

        return DatabaseSession.getInstance().config.createSummary(section);

    }

    /** Crea o recupera el resumen de la sección. */
    public ListingView createSummary(com.taltetec.G4100.tables.Section section) {

        // One ListingView per Section; a hit returns the stored object unchanged.
        if (this.summaryBySection.containsKey(section)) {

            return (ListingView) this.summaryBySection.get(section);

        } else {

            // Created without apply and stored at once.
            ListingView result = new ListingView(this.owner, section); // crea el resumen
            this.summaryBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve el enlace de la sección, de la sesión activa (uno por sección).
     */
    public static RecordView getLinkFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new RecordView with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createLink(section);

        }

        return DatabaseSession.getInstance().config.createLink(section);

    }

    /** Crea o recupera el enlace de la sección. */
    public RecordView createLink(com.taltetec.G4100.tables.Section section) {

        // One RecordView per Section; nothing in this class removes it.
        if (this.linkBySection.containsKey(section)) {

            return (RecordView) this.linkBySection.get(section);

        } else {

            RecordView result = new RecordView(this.owner, section); // crea el enlace
            this.linkBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve el menú de la sección, de la sesión activa (uno por sección).
     */
    public static QuickFieldsView getMenuFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new QuickFieldsView with a null owner, and none
        // is kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createMenu(section);

        }

        return DatabaseSession.getInstance().config.createMenu(section);

    }

    /** Crea o recupera el menú de la sección. */
    public QuickFieldsView createMenu(com.taltetec.G4100.tables.Section section) {

        // One QuickFieldsView per Section, created without apply on the first request.
        if (this.menuBySection.containsKey(section)) {

            return (QuickFieldsView) this.menuBySection.get(section);

        } else {

            QuickFieldsView result = new QuickFieldsView(this.owner, section); // crea el menú
            this.menuBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve la barra de herramientas de la sección, de la sesión activa (uno por sección).
     */
    public static ImportantFieldsView getToolbarFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new ImportantFieldsView with a null owner, and
        // none is kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createToolbar(section);

        }

        return DatabaseSession.getInstance().config.createToolbar(section);

    }

    /** Crea o recupera la barra de herramientas de la sección. */
    public ImportantFieldsView createToolbar(com.taltetec.G4100.tables.Section section) {

        // One ImportantFieldsView per Section, created without apply on the first request.
        if (this.toolbarBySection.containsKey(section)) {

            return (ImportantFieldsView) this.toolbarBySection.get(section);

        } else {

            ImportantFieldsView result = new ImportantFieldsView(this.owner, section); // crea la barra de herramientas
            this.toolbarBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve el informe de la sección, de la sesión activa (uno por sección).
     */
    public static SearchesView getReportFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new SearchesView with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createReport(section);

        }

        return DatabaseSession.getInstance().config.createReport(section);

    }

    /** Crea o recupera el informe de la sección. */
    public SearchesView createReport(com.taltetec.G4100.tables.Section section) {

        // One SearchesView per Section, created without apply on the first request.
        if (this.reportBySection.containsKey(section)) {

            return (SearchesView) this.reportBySection.get(section);

        } else {

            SearchesView result = new SearchesView(this.owner, section); // crea el informe
            this.reportBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve el filtro de la sección, de la sesión activa (uno por sección).
     */
    public static CustomFilter getFilterFor(com.taltetec.G4100.tables.Section section) {

        // Without a session, each call returns a new CustomFilter with a null owner, and none is
        // kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createFilter(section);

        }

        return DatabaseSession.getInstance().config.createFilter(section);

    }

    /** Crea o recupera el filtro de la sección. */
    public CustomFilter createFilter(com.taltetec.G4100.tables.Section section) {

        // One CustomFilter per Section, created without apply on the first request.
        if (this.filterBySection.containsKey(section)) {

            return (CustomFilter) this.filterBySection.get(section);

        } else {

            CustomFilter result = new CustomFilter(this.owner, section); // crea el filtro
            this.filterBySection.put(section, result); // lo indexa por sección

            return result;

        }

    }

    /**
     * Devuelve las opciones de la tabla adjunta, de la sesión activa (una por adjunta).
     */
    public static QuickSearchView getOptionsFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // QuickSearchView is built from the table alone. The session-less path therefore yields
        // the same kind of applied object as the cached path, except that it is not kept.
        if (DatabaseSession.getInstance() == null) {

            return (new ValueCache(null)).createOptions(table);

        }

        return DatabaseSession.getInstance().config.createOptions(table);

    }

    /** Crea o recupera las opciones de una tabla adjunta. */
    public QuickSearchView createOptions(com.taltetec.G4100.tables.AttachmentBaseTable table) {

        // One QuickSearchView per table; a hit skips apply.
        if (this.optionsByTable.containsKey(table)) {

            return (QuickSearchView) this.optionsByTable.get(table);

        } else {

            // The only creator here that does not pass the owning session to the constructor.
            QuickSearchView result = new QuickSearchView(table); // crea las opciones
            // Applied before it is stored, so resolveField and the search-window methods always
            // receive an applied object.
            result.apply(); // inicializa las opciones al crearlas
            this.optionsByTable.put(table, result); // lo indexa por tabla adjunta

            return result;

        }

    }

    // ===========================================================
    // Resolución de parámetros de configuración
    // ===========================================================

    /**
     * Devuelve el valor del parámetro del catálogo con la clave interna indicada.
     */
    public com.taltetec.G4100.datetime.Value getValueByName(String key) {

        // Combines the key scan with resolveValue. An unregistered key reaches resolveValueFor as
        // null and comes back null, not as a default.
        return this.resolveValue(this.lookupDescriptor(key));

    }

    /**
     * Busca un parámetro guardado en el catálogo de configuración por su clave interna y lo devuelve
     * como un descriptor de configuración; {@code null} si no existe.
     */
    public Setting lookupDescriptor(String key) {

        Setting result = null;

        // Linear scan in registration order. Each element is treated as a Setting, and the loop
        // stops at the first one whose key equals the argument.
        for (Setting entry : (Vector<Setting>) this.entries) {

            // entry.key is called on directly, so every registered descriptor needs a non-null
            // key. A null argument matches no entry.
            if (entry.key.equals(key)) {

                result = entry;

                break;

            }

        }

        // null when the key is not registered or when the list is empty.
        return result;

    }

    /**
     * Resuelve el valor de un parámetro del catálogo consultando el caché y, si hizo falta, la sesión,
     * devolviendo el primer valor no nulo.
     */
    public com.taltetec.G4100.datetime.Value resolveValue(Setting config) {

        // Always asks with maximum set to true; call resolveValueFlagged directly to pass false.
        return this.resolveValueFlagged(config, true);

    }

    /**
     * The numbering counters of the tables, under the names the database backends use: the
     * counter of a table (createListView) or of one parent record of a BaseTable (makeHolder),
     * and its current value (resolveValueFlagged).
     */
    public AccountCounterSetting counterRecord(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        // Overloads are chosen by argument type. The AttachmentBaseTable form reaches
        // createListView and the BaseTable-plus-key form reaches makeHolder, so these return the
        // same stored objects.
        return createListView(table);
    }

    /**
     * Same object as createListView for this table. The getCodeEntry overload that takes a
     * QuickSearchView returns a Field instead.
     */
    public AccountCounterSetting getCodeEntry(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        return createListView(table);
    }

    public AccountCounterSetting counterRecord(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key) {
        // Same object as makeHolder, so the first keyName used for this table and key stays in
        // force.
        return makeHolder(table, key);
    }

    public AccountCounterSetting getDetailCodeEntry(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key) {
        return makeHolder(table, key);
    }

    /**
     * readValue and readCode pass maximum through unchanged. The memo key has no place for it, so
     * for a descriptor already memoized, the stored value is returned whatever flag is given.
     */
    public com.taltetec.G4100.datetime.Value readValue(Setting config, boolean maximum) {
        return resolveValueFlagged(config, maximum);
    }

    public com.taltetec.G4100.datetime.Value readCode(Setting config, boolean maximum) {
        return resolveValueFlagged(config, maximum);
    }

    /**
     * The table's quick-search setting ("busqueda_rapida:"), whose text names the field shown
     * beside a reference's code; the database backends read it under these names.
     */
    public QuickSearchView orderFieldKey(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        // orderFieldKey and resolveCodeTable return the same cached QuickSearchView as
        // createOptions, applied once on its first request.
        return createOptions(table);
    }

    public QuickSearchView resolveCodeTable(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        return createOptions(table);
    }

    /**
     * The field a quick-search setting names: the option whose column label equals the stored
     * text. The code field (the first option) when none does.
     */
    public com.taltetec.G4100.field.Field resolveField(QuickSearchView setting) {
        // The stored text comes through the memo like any other setting. A changed value is seen
        // only after evictDescriptor, or one of its aliases, drops the memo entry.
        com.taltetec.G4100.datetime.Value value = resolveValue(setting);
        // A null value is compared as empty text instead of failing.
        String name = value == null ? "" : value.asText();
        // Options are checked in list order, and each is cast to FilterItem. The first option
        // whose condition column has exactly the stored label, case included, wins.
        for (Object option : setting.options) {
            com.taltetec.G4100.field.Field field = ((com.taltetec.G4100.filter.FilterItem) option).condition.column;
            // Options whose condition has no column are skipped.
            if (field != null && field.getLabel().equals(name)) {
                return field;
            }
        }
        // When nothing matches, including when the options list is empty, the target table's
        // auxiliary field is returned.
        return setting.target.getAuxiliaryField();
    }

    /**
     * The getCodeEntry overload chosen for a QuickSearchView argument. It returns a Field, not an
     * AccountCounterSetting.
     */
    public com.taltetec.G4100.field.Field getCodeEntry(QuickSearchView setting) {
        return resolveField(setting);
    }

    /** The same counters of the active session, for callers without a cache at hand. */
    public static AccountCounterSetting counterSetting(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        // Static forms route through getListViewFor and getHolderFor. Without a session they
        // return new objects with a null owner, and none is kept.
        return getListViewFor(table);
    }

    public static AccountCounterSetting parentCounterSetting(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue key) {
        return getHolderFor(table, key);
    }

    public static com.taltetec.G4100.datetime.Value currentValue(Setting setting, boolean maximum) {
        // Like getValueOf, but passes maximum through. Without a session it returns the
        // descriptor's defaultValue, or null for a null descriptor.
        if (DatabaseSession.getInstance() == null) {
            return (new ValueCache(null)).resolveValueFlagged(setting, maximum);
        }
        return DatabaseSession.getInstance().config.resolveValueFlagged(setting, maximum);
    }

    /**
     * Resuelve el valor con el agente activo y la empresa actual de la sesión.
     */
    public com.taltetec.G4100.datetime.Value resolveValueFlagged(Setting config, boolean maximum) {

        // sin sesión no hay agente ni empresa: se devuelve el valor por defecto
        if (this.owner == null) {

            // No query is possible without a session: a null descriptor gives null, any other
            // gives its defaultValue, and nothing goes into the memo.
            return config == null ? null : config.defaultValue;

        }

        // The company is the reader's current company, or 0 when there is no reader. A company of
        // 0 and a null current company both end up as "-1" in the memo key.
        return this.resolveValueFor(config, maximum, this.owner.serverAgent, this.owner.reader == null ? new com.taltetec.G4100.datetime.LongValue(0L) : this.owner.reader.getCurrentCompany());

    }

    /**
     * Resuelve un parámetro para un agente y una empresa dados, memorizando el resultado por clave,
     * agente y empresa.
     */
    private com.taltetec.G4100.datetime.Value resolveValueFor(Setting config, boolean maximum, com.taltetec.G4100.datetime.LongValue agent, com.taltetec.G4100.datetime.LongValue company) {

        // An unregistered key arrives here as null and yields null, not a default.
        if (config == null) {

            return null;

        }

        // Agent and company values at or below zero become "-1". Agent 12 with company 0 gives
        // "#12#-1"; agent 0 with company 3 gives "#-1#3". agent must be non-null, because
        // getLongValue is called on it directly.
        String suffix = "#" + (agent.getLongValue().longValue() > 0 ? agent.asText() : "-1") + "#" + (company != null && company.getLongValue().longValue() > 0 ? company.asText() : "-1");
        // Built the same way as in preloadValues, so values loaded in bulk are found here.
        String memoryKey = config.key + suffix;

        // A hit is returned even when the stored value is null, because containsKey decides, not a
        // null check.
        if (this.resultsByKey.containsKey(memoryKey)) {

            return (com.taltetec.G4100.datetime.Value) this.resultsByKey.get(memoryKey);

        } else {

            if (this.owner != null) {

                // On a miss, the session runs the lookup for this descriptor, flag, agent and
                // company. The first non-null element of the returned vector is used, so the
                // session sets the priority through the order of its results.
                Vector values = this.owner.queryLookup(config, maximum, agent, company);
                // Starts from the default, which is kept when the vector is empty or holds only
                // nulls.
                com.taltetec.G4100.datetime.Value resolved = config.defaultValue;

                for (com.taltetec.G4100.datetime.Value value : (Vector<com.taltetec.G4100.datetime.Value>) values) {

                    if (value != null) {

                        resolved = value;

                        break;

                    }

                }

                // Results for AccountCounterSetting and VersionSetting are returned without being
                // stored, so every call for them asks the session again.
                if (!(config instanceof AccountCounterSetting) && !(config instanceof VersionSetting)) {

                    // las listas y la versión no se guardan en la memoria caché de resultados
                    this.resultsByKey.put(memoryKey, resolved);

                }

                // For every other descriptor, the stored value, a default included, is served
                // until evictDescriptor removes it.
                return resolved;

            } else {

                return config.defaultValue;

            }

        }

    }

    /** evictDescriptor(Setting) under the names callers use after changing a stored setting. */
    public void invalidate(Setting config) {
        // invalidate, refresh and releaseRecord all run the same eviction. None of them touch the
        // table, section or menu-item maps.
        evictDescriptor(config);
    }

    public void refresh(Setting config) {
        evictDescriptor(config);
    }

    public void releaseRecord(Setting config) {
        evictDescriptor(config);
    }

    /**
     * Expulsa las entradas de la memoria caché de resultados que pertenecen al descriptor dado, para
     * que la siguiente consulta vuelva a leer el valor. Las claves son {@code key + "#agente#empresa"}.
     */
    public void evictDescriptor(Setting config) {

        // Removal is by prefix of the whole memo key. Every agent/company pair for config.key
        // goes, and so does any entry whose key merely starts with the same text, which then is
        // only read again. config must be non-null.
        this.resultsByKey.entrySet().removeIf(e -> ((String) ((Map.Entry) e).getKey()).startsWith(config.key));

    }

    /**
     * Vuelca a la caché los valores de configuración de la sesión para los descriptores dados (o todos
     * si es {@code null}), por orden de prioridad: los de {@code Aplicacion.reportPath}, los del agente
     * activo, los de la empresa actual y los globales. Los que quedan sin valor reciben el valor por
     * defecto del descriptor.
     */
    public void preloadValues(Vector descriptors) {

        // A null list means every registered descriptor. A partial list limits both which stored
        // keys are loaded and which get defaults.
        if (descriptors == null) { // cuando no se incluye el listado de descriptores

            // Uses the entries Vector itself, not a copy; this method only reads it.
            descriptors = this.entries;

        }

        // sufijo de memoria: agente activo y empresa actual, o -1 si no los hay
        String memorySuffix = "#" + (this.owner.serverAgent.getLongValue().longValue() > 0 ? this.owner.serverAgent.asText() : "-1") + "#" + (this.owner.reader != null && this.owner.reader.getCurrentCompany() != null && this.owner.reader.getCurrentCompany().getLongValue().longValue() > 0 ? this.owner.reader.getCurrentCompany().asText() : "-1");

        // valores guardados para Aplicacion.reportPath
        if (!com.taltetec.G4100.Aplicacion.reportPath.isEmpty()) {

            // First source, used only when Aplicacion.reportPath is non-empty: the session's
            // values stored under that path, each a key with its text.
            for (Map.Entry<String, String> report : (Set<Map.Entry<String, String>>) this.owner.mapByName(com.taltetec.G4100.Aplicacion.reportPath).entrySet()) {

                // Keys already in the memo are skipped, whether they came from an earlier resolve
                // or an earlier pass. The first source to supply a key therefore wins.
                if (!this.resultsByKey.containsKey(report.getKey() + memorySuffix)) {

                    // Stored keys that match no descriptor in the given list are ignored, and the
                    // scan stops at the first matching descriptor.
                    for (int e = 0; e < descriptors.size(); e++) { // permite usar un listado de descriptores entero o una parte

                        if (((Setting) descriptors.elementAt(e)).key.equals(report.getKey())) {

                            // The text is converted according to the descriptor's type. Text that
                            // cannot be converted gives the descriptor's default, and an unhandled
                            // type stores null.
                            this.resultsByKey.put(((Setting) descriptors.elementAt(e)).key + memorySuffix, parseValue((Setting) descriptors.elementAt(e), report.getValue()));

                            break;

                        }

                    }

                }

            }

        }

        // valores de configuración del agente activo
        if (this.owner.serverAgent.getLongValue() > 0) {

            // Second source: the active agent's values, read only when the agent is positive. They
            // fill only the keys the report-path pass left empty.
            for (Map.Entry<String, String> agent : (Set<Map.Entry<String, String>>) this.owner.mapByAgent(this.owner.serverAgent).entrySet()) {

                if (!this.resultsByKey.containsKey(agent.getKey() + memorySuffix)) {

                    for (int e = 0; e < descriptors.size(); e++) { // permite usar un listado de descriptores entero o una parte

                        if (((Setting) descriptors.elementAt(e)).key.equals(agent.getKey())) {

                            this.resultsByKey.put(((Setting) descriptors.elementAt(e)).key + memorySuffix, parseValue((Setting) descriptors.elementAt(e), agent.getValue()));

                            break;

                        }

                    }

                }

            }

        }

        // Third source: the current company's values, read only when there is a reader with a
        // positive current company.
        if (this.owner.reader != null && this.owner.reader.getCurrentCompany() != null && this.owner.reader.getCurrentCompany().getLongValue() > 0) {

            // valores de configuración de la empresa actual
            for (Map.Entry<String, String> company : (Set<Map.Entry<String, String>>) this.owner.mapByAgentKey(this.owner.reader.getCurrentCompany()).entrySet()) {

                // Example: key "k" is stored as "5" for the agent and "3" for the company, with
                // agent 7 and company 2. The agent pass has already put "k#7#2", so "3" is skipped
                // here.
                if (!this.resultsByKey.containsKey(company.getKey() + memorySuffix)) { // no pisa valores ya asociados a una clave

                    for (int e = 0; e < descriptors.size(); e++) { // permite usar un listado de descriptores entero o una parte

                        if (((Setting) descriptors.elementAt(e)).key.equals(company.getKey())) {

                            this.resultsByKey.put(((Setting) descriptors.elementAt(e)).key + memorySuffix, parseValue((Setting) descriptors.elementAt(e), company.getValue()));

                            break;

                        }

                    }

                }

            }

        }

        // Se buscan todos los parámetros de configuración globales
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) this.owner.buildIndex().entrySet()) {

            // Global values are read in every case and fill whatever the three earlier sources
            // left.
            if (!this.resultsByKey.containsKey(entry.getKey() + memorySuffix)) { // no pisa valores ya asociados a una clave

                for (int e = 0; e < descriptors.size(); e++) { // permite usar un listado de descriptores entero o una parte

                    if (((Setting) descriptors.elementAt(e)).key.equals(entry.getKey())) {

                        this.resultsByKey.put(((Setting) descriptors.elementAt(e)).key + memorySuffix, parseValue((Setting) descriptors.elementAt(e), entry.getValue()));

                        break;

                    }

                }

            }

        }

        // A los valores sin información rellena con el valor por defecto
        for (int e = 0; e < descriptors.size(); e++) { // permite usar un listado de descriptores entero o una parte

            // Last pass: each listed descriptor still without a memo entry gets its defaultValue.
            // After this, every listed key has an entry, although that entry may be null.
            if (!this.resultsByKey.containsKey(((Setting) descriptors.elementAt(e)).key + memorySuffix)) { // no pisa valores ya asociados a una clave

                this.resultsByKey.put(((Setting) descriptors.elementAt(e)).key + memorySuffix, ((Setting) descriptors.elementAt(e)).defaultValue);

            }

        }

    }

    /**
     * Convierte el valor en texto al tipo de dato indicado por el descriptor; si no se puede convertir
     * devuelve el valor por defecto del descriptor.
     */
    private static com.taltetec.G4100.datetime.Value parseValue(Setting config, String value) {

        // Stays null for a type code not handled below, and the caller stores that null.
        com.taltetec.G4100.datetime.Value result = null;

        try {

            // The type code only chooses the Value class, and several codes share one conversion.
            // Codes 3, 4, 12, 7, 10, 14 and 16 all keep the text unchanged.
            switch (config.type) {

                case 0:

                    // Only the exact text "true" gives true; "TRUE", "1" or "yes" give false, not
                    // the default. Null text throws and is replaced by the default.
                    result = new com.taltetec.G4100.datetime.BooleanValue(value.equals("true"));
                    break;

                case 1:

                    // Whole numbers only: "42" gives 42, while "4.2" or a value outside the long
                    // range throws and yields the default.
                    result = new com.taltetec.G4100.datetime.LongValue(Long.parseLong(value));
                    break;

                case 3:
                case 4:
                case 12:

                    result = new com.taltetec.G4100.datetime.TextValue(value);
                    break;

                case 6:

                    // The text must be a whole number; config.extra is passed to DecimalValue
                    // unchanged, together with it.
                    result = new com.taltetec.G4100.datetime.DecimalValue(Long.parseLong(value), config.extra);
                    break;

                case 8:

                    // Same parsing as the decimal case, producing a CurrencyValue with
                    // config.extra.
                    result = new com.taltetec.G4100.datetime.CurrencyValue(Long.parseLong(value), config.extra);
                    break;

                case 2:
                case 13:
                case 15:

                    // Parsed as an int: "3000000000" overflows, throws and falls back to the
                    // default.
                    result = new com.taltetec.G4100.datetime.IntValue(Integer.parseInt(value));
                    break;

                case 5:

                    // Parsed as a long and wrapped in a NumericValue; bad text falls back to the
                    // default.
                    result = new com.taltetec.G4100.datetime.NumericValue(Long.parseLong(value));
                    break;

                case 9:

                    // The CalendarDate constructor parses the text; if it throws, the default is
                    // used.
                    result = new com.taltetec.G4100.datetime.CalendarDate(value);
                    break;

                case 7:
                case 10:
                case 14:
                case 16:

                    result = new com.taltetec.G4100.datetime.TextValue(value);
                    break;

                case 11:

                    // The DateTime constructor parses the text; if it throws, the default is used.
                    result = new com.taltetec.G4100.datetime.DateTime(value);
                    break;

                // Unhandled code: nothing throws, so the result stays null instead of becoming the
                // default.
                default:

                    break;

            }

        } catch (Exception ex) {

            // Every exception lands here, including a NullPointerException from null text.
            result = config.defaultValue; // el texto puede no ser un valor conforme al tipo

        }

        return result;

    }

    /** The counter setting of a table, under the name the importers set the next number by. */
    public static AccountCounterSetting getViewFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        // getViewFor is overloaded. This AttachmentBaseTable form returns an
        // AccountCounterSetting, the MenuItem form a MenuEntry and the QuickSearchView form a
        // Field.
        return getListViewFor(table);
    }

    /** The counter setting of one series of a document table, under the name the importers set its next number by. */
    public static AccountCounterSetting getSeriesViewFor(com.taltetec.G4100.tables.BaseTable table, com.taltetec.G4100.datetime.LongValue series) {
        // Routes to getHolderFor with a null keyName; series serves as the parent key in the inner
        // map.
        return getHolderFor(table, series);
    }

    /** The field the active session's quick-search setting names, for the list windows. */
    public static com.taltetec.G4100.field.Field getViewFor(QuickSearchView setting) {
        // Unlike the other static methods, this one has no session-less branch: getInstance() must
        // return a session, or the call throws.
        return DatabaseSession.getInstance().config.resolveField(setting);
    }

    /** The table's quick-search setting under the names the search windows read it by. */
    public QuickSearchView getLabelKey(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        // getLabelKey and the three methods after it return the same applied QuickSearchView as
        // createOptions.
        return createOptions(table);
    }

    public QuickSearchView getDescriptionKey(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        return createOptions(table);
    }

    public QuickSearchView getAuxiliaryIndex(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        return createOptions(table);
    }

    public QuickSearchView lineParameterFor(com.taltetec.G4100.tables.AttachmentBaseTable table) {
        return createOptions(table);
    }

    /** resolveField under the names the search windows read the configured field by. */
    public com.taltetec.G4100.field.Field getField(QuickSearchView setting) {
        // getField, getEntry and the instance form of getParameter all forward to resolveField, so
        // the stored label is matched the same way in each.
        return resolveField(setting);
    }

    public com.taltetec.G4100.field.Field getEntry(QuickSearchView setting) {
        return resolveField(setting);
    }

    public com.taltetec.G4100.field.Field getParameter(QuickSearchView setting) {
        return resolveField(setting);
    }

}
