package com.taltetec.G4100.pricing;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.ContractDocument;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;
import javax.swing.SwingUtilities;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PersonSpecialPriceTable;
import com.taltetec.G4100.tables.Rates;
import com.taltetec.G4100.tables.RateSpecialPriceTable;
import com.taltetec.G4100.tables.TariffFamilyTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.CalendarDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.tables.FinishedProductPriceTable;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.icons.IconLoader;
import java.awt.Insets;
import java.util.Enumeration;
import javax.swing.SortOrder;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.Promotion;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.FormulaNumberField;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.PriceBaseItems;
import com.taltetec.G4100.tables.FacturasLineasView;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.tables.ArticleClassificationTable;
import com.taltetec.G4100.tables.InvoiceClassificationsTable;
import com.taltetec.G4100.tables.DeliveryNotes;
import com.taltetec.G4100.tables.InvoiceTypes;
import com.taltetec.G4100.tables.Lot;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.PurchaseBudgetDocument;
import com.taltetec.G4100.tables.PurchaseInvoice;
import com.taltetec.G4100.tables.PurchaseOrderDocument;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.report.CashBoxOperations;
import com.taltetec.G4100.compile.FormulaBuilder;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CollectionsList;
import com.taltetec.G4100.tables.DeliveryNoteClassificationsTable;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.SalesGroupingPanel;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.DeliveryNoteBreakdownDef;
import com.taltetec.G4100.tables.OrderDeliveryNoteTrace;
import com.taltetec.G4100.tables.PedidosLineasView;
import com.taltetec.G4100.tables.SalesOrderBreakdownDef;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.tables.Acabados;
import com.taltetec.G4100.tables.ArticleSupplierTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.PurchaseOrderLineTable;
import com.taltetec.G4100.ui.panels.LineSelectionPanel;
import java.util.Collection;
import javax.swing.JOptionPane;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.DocumentLines;
import java.awt.Component;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.ShippingMethods;
import com.taltetec.G4100.tables.ShippingPriceTable;
import com.taltetec.G4100.tables.TrazabilidadPedidosFabricacion;
import com.taltetec.G4100.tables.TrazabilidadPedidosPedidosC;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCobros;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosPedidos;
import com.taltetec.G4100.tables.DeliveryNoteTraceability;
import com.taltetec.G4100.tables.DeliveryNoteCollectionTrace;
import com.taltetec.G4100.tables.DeliveryNoteInvoiceTrace;
import com.taltetec.G4100.tables.ContractInvoiceTrace;
import com.taltetec.G4100.tables.ManufacturingDeliveryNoteTrace;
import com.taltetec.G4100.tables.SalesInvoiceCollectionTrace;
import com.taltetec.G4100.tables.OrderCollectionTrace;
import com.taltetec.G4100.a.traceability.PaymentAllocator;
import com.taltetec.G4100.tables.PresupuestosLineasView;

public class DocumentGenerator {

	/**
	 * Start a quick sale: asks for the document type (and the kit, if no kit
	 * list is given) and then loads the lines in a background thread.
	 * 
	 * @param lines
	 *            list of build list lines.
	 * @param kits
	 *            list with kits to be selected. null to choose the kit in the
	 *            dialog.
	 */
	public static void startQuickSale(final Vector lines, Vector kits,
			Vector optionals) {
		LongValue doc = (LongValue) ValueCache
				.getByName("venta_rapida_documento");
		LongValue kitVal = (LongValue) ValueCache
				.getByName("venta_rapida_kit");

		final BaseField campoDoc = (BaseField) ElementFactory
				.createElementFromRecord(
						ValueCache
								.findDescriptor("venta_rapida_documento"))
				.getControls().firstElement();
		final BaseField campoKit = (BaseField) ElementFactory
				.createElementFromRecord(
						ValueCache
								.findDescriptor("venta_rapida_kit"))
				.getControls().firstElement();

		// The fields open with the last stored choices.
		campoDoc.setValue2((Value) doc);
		campoKit.setValue2((Value) kitVal);

		WatermarkedPanel panel = new ItemSelectionPanel(kits, campoKit);
		panel.setLayout2(new GridBagLayout());
		panel.addChild(new HelpLabel(Messages.get("documento")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						ThemeManager.smallInsets, 0, 0));
		panel.addChild(campoDoc.getComponent(), new GridBagConstraints(1, 0, 1,
				1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0));
		// The kit row is shown only when no kit list is given; otherwise the kit comes from the
		// list in ItemSelectionPanel.
		if (kits == null) {
			panel.addChild(new HelpLabel(Messages.get("kit")),
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));
			panel.addChild(campoKit.getComponent(), new GridBagConstraints(1, 1,
					1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}

		// Any result other than 0 cancels the sale before any series, warehouse or progress dialog
		// is touched.
		if (Dialogs.acceptCancelPanel(panel, Messages.get("ventaRapida")) != 0)
			return;
		DocumentoComercial d = null;

		// document type chosen in the dialog
		switch (((Long) campoDoc.getValue().getValue()).intValue()) {
		case 1:
			d = BudgetDocument.getStandardInstance();
			break;
		case 2:
			d = OrderDocument.getStandardInstance();
			break;
		case 3:
			d = AlbaranView.getInstance();
			break;
		case 4:
			d = InvoiceListView.getInvoiceView();
			break;
		case 5:
			d = ContractDocument.getStandard();
			break;
		}

		// Codes outside 1 to 5 leave no document, so the sale ends silently after the dialog was
		// accepted.
		if (d == null)
			return;
		// A document whose getPageSize() is below 4 is refused with the sinPrivilegios message,
		// and nothing is loaded.
		if (d.getPageSize() < 4) {
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),
					4308);
			return;
		}

		LongValue serie = (LongValue) ValueCache
				.getByName("serie_de_v_por_defecto");
		// The second default series is taken as it is, without checking it for emptiness.
		if (serie.isEmpty2())
			serie = (LongValue) ValueCache
					.getByName("serie_de_cv_por_defecto");
		LongValue almacen = (LongValue) ValueCache
				.getByName("almacen_por_defecto");

		ProgressDialog progressDialog = new ProgressDialog(
				Messages.get("ventaRapida"), false, false);
		// The progress range is sized to the number of lines, so lines must not be null; an empty
		// list gives a range of 0.
		progressDialog.setProgress(lines.size());
		progressDialog.showDialog();
		// Loading runs on its own thread, so this method returns while the lines are still being
		// loaded.
		new ListLoaderThread("VentaRapida", kits, campoKit, lines,
				d, serie, almacen, progressDialog, optionals).start();
	}

    /**
     * Construye la tabla de precios personalizados.
     * <p>
     * Cada registro se resuelve en cascada: precios especiales de la persona y de
     * la tarifa, indices de precio de la tarifa y, por ultimo, el precio de venta
     * del articulo.
     *
     * @param articles   vector of LongValue articulos
     * @param tariffs    vector of LongValue personas, or null
     * @param families   vector of LongValue tarifas (se recalcula si tariffs no es null)
     * @param applyVat   true = precios con IVA, false = precios sin IVA
     * @return HashMap: articulo -> (persona o tarifa -> AccountRecord)
     */
    public static HashMap buildPriceTable(Vector articles, Vector tariffs, Vector families, boolean applyVat) {
        // The outer keys are the Long article codes from articles. The inner keys are Long person
        // codes when tariffs is given, otherwise Long tariff codes from families. Every later
        // stage looks records up with these same keys.
        HashMap result = new HashMap();
        // Mapa auxiliar: codigoPersona -> codigoTarifa.
        HashMap personTariff = null;
        // Mapa: codigoPersona -> campo 111 de la persona (factor propio de la persona).
        HashMap personPricePercent = null;
        
        // When persons are given, the families argument is discarded. It is rebuilt from the
        // persons' own tariffs plus the default tariff.
        if(tariffs != null) {
            personTariff = new HashMap();
            personPricePercent = new HashMap();
            families = new Vector();
            Vector fields = new Vector();
            fields.add(new FilterCondition(PersonaTable.getPersonaTable().keyField()));
            fields.add(new FilterCondition(PersonaTable.getPersonaTable().field(25)));
            // These columns give the row indices read below: 0 person code, 1 tariff (field 25), 2
            // factor (field 111).
            fields.add(new FilterCondition(PersonaTable.getPersonaTable().field(111)));

            Vector selection = new Vector();
            FilterNode node = new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().keyField()), tariffs);
            selection.add(node);

            Vector persons = DatabaseSession.getInstance().queryOrderedFull(PersonaTable.getPersonaTable(), fields, selection, 0, null, null, false);

            for (Iterator itr = persons.iterator(); itr.hasNext(); ) {
                Vector person = (Vector) itr.next();
                Long personCode = (Long) ((Value) person.elementAt(0)).getValue();
                Long tariffCode = (Long) ((Value) person.elementAt(1)).getValue();
                // A tariff of zero or less counts as none; such persons get the default tariff
                // below.
                if (tariffCode > 0) {
                    personTariff.put(personCode, tariffCode);
                    if(!families.contains(new LongValue(tariffCode)))
                        families.add(new LongValue(tariffCode));
                }
                // Factor propio de la persona.
                personPricePercent.put(personCode, (DecimalValue) person.get(2));
            }

            // Tarifa por omision para las personas sin tarifa.
            long gdefamilia = (Long) ValueCache
                    .getByName("tarifa_por_omision_en_ventas").getValue();

            // Every requested person gets a tariff here, including persons the query did not
            // return and those with no tariff. This keeps personTariff.get non-null in stages 3, 5
            // and 6, which unbox it directly.
            for (Iterator itr = tariffs.iterator(); itr.hasNext(); ) {
                LongValue personCode = (LongValue) itr.next();
                if (!personTariff.containsKey(personCode.getLongValue())) {
                    personTariff.put(personCode.getLongValue(), gdefamilia);
                }
            }

            // The default tariff must be in families so its special prices, family indices and
            // rate data are queried too.
            if(!families.contains(new LongValue(gdefamilia)))
                families.add(new LongValue(gdefamilia));
        }

        // ------------------------------------------------------------------------
        // Inicializar la tabla de resultados.
        // Para cada articulo se crea un HashMap con un AccountRecord por cada persona o tarifa.
        // Los AccountRecord se llenan en las etapas siguientes de la cascada.
        // ------------------------------------------------------------------------
        for (Iterator aitr = articles.iterator(); aitr.hasNext();) {
            LongValue article = (LongValue) aitr.next();
            // Every requested article gets an inner map even if it is missing from the article
            // table. If both tariffs and families are null, the map stays empty.
            HashMap persons = new HashMap();

            if(tariffs != null) {
                for (Iterator itr = tariffs.iterator(); itr.hasNext();) {
                    LongValue c = (LongValue) itr.next();
                    persons.put(c.getLongValue(), new AccountRecord());
                }
            }
            else if(families != null) {
                for (Iterator itr = families.iterator(); itr.hasNext();) {
                    LongValue c = (LongValue) itr.next();
                    persons.put(c.getLongValue(), new AccountRecord());
                }                
            }
            result.put(article.getLongValue(), persons);
        }
        
        // This stage runs first and writes unconditionally, so person special prices take
        // precedence over every later source.
        if(tariffs != null && tariffs.size() > 0) {
            // --------------------------------------------------------------------
            // ETAPA 2: Precios especiales por PERSONA (mayor peso).
            // --------------------------------------------------------------------
            Section priceTable = PersonSpecialPriceTable.getInstance();
            Vector sections = new Vector();
            FilterNode node = new FilterNode(new FilterCondition(priceTable.field(1)), articles);
            sections.add(node);
            node = new FilterNode(new FilterCondition(priceTable.field(0)), tariffs);
            sections.add(node);

            Vector columns = new Vector();
            columns.add(new FilterCondition(priceTable.field(2)));
            columns.add(new FilterCondition(priceTable.field(3)));
            columns.add(new FilterCondition(priceTable.field(4)));
            columns.add(new FilterCondition(priceTable.field(5)));
            columns.add(new FilterCondition(priceTable.field(6)));

            columns.add(new FilterCondition(priceTable.field(1)));
            // These columns give the row indices read below: 0 price, 1 office, 2 account number,
            // 3 start, 4 end, 5 article, 6 person.
            columns.add(new FilterCondition(priceTable.field(0)));

            Vector prices = DatabaseSession.getInstance().queryOrderedFull(priceTable, columns, sections, 0, null, null, false);

            for(Iterator i = prices.iterator(); i.hasNext();) {
                Vector price = (Vector) i.next();
                Long article = (Long) ((Value) price.elementAt(5)).getValue();
                Long tariff = (Long) ((Value) price.elementAt(6)).getValue();

                // A row is skipped when its start is after, or its end is before, the reference
                // date from CalendarDate(true). An empty date leaves that side open.
                CalendarDate estar = (CalendarDate) price.elementAt(3);
                CalendarDate estsp = (CalendarDate) price.elementAt(4);

                // Estar es el inicio de la vigencia
                if (!estar.isEmpty() && estar.compareWith(new CalendarDate(true)) > 0)
                    continue;
                if (!estsp.isEmpty() && estsp.compareWith(new CalendarDate(true)) < 0)
                    continue;

                // A non-zero price fixes bank and marks the record EC. A zero price still supplies
                // office and account number but leaves bank null, so later stages can price it. If
                // several valid rows hit one record, the last row returned overwrites the others.
                if(((DecimalValue) price.firstElement()).getAmount() != 0) {
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).bank = (DecimalValue) price.elementAt(0);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).office = (CurrencyValue) price.elementAt(1);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).accountNumber = (TextValue) price.elementAt(2);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).ibanCode = new TextValue("EC");
                }
                else {
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).office = (CurrencyValue) price.elementAt(1);
                    ((AccountRecord) ((HashMap) result.get(article)).get(tariff)).accountNumber = (TextValue) price.elementAt(2);
                }
            }
        }

        // This stage only fills records whose bank is still null, so person prices from stage 2
        // win. For the same record, the first row with a non-zero price wins, and office is only
        // taken if still null.
        if(families != null && families.size() > 0) {
            // --------------------------------------------------------------------
            // ETAPA 3: Precios especiales por TARIFA (menor peso).
            // --------------------------------------------------------------------
            Section priceTable = RateSpecialPriceTable.getInstance();
            Vector sections = new Vector();
            FilterNode node = new FilterNode(new FilterCondition(priceTable.field(1)), articles);
            sections.add(node);
            node = new FilterNode(new FilterCondition(priceTable.field(0)), families);
            sections.add(node);

            Vector columns = new Vector();
            columns.add(new FilterCondition(priceTable.field(2)));
            columns.add(new FilterCondition(priceTable.field(3)));

            columns.add(new FilterCondition(priceTable.field(4)));
            columns.add(new FilterCondition(priceTable.field(5)));

            columns.add(new FilterCondition(priceTable.field(1)));
            // These columns give the row indices read below: 0 price, 1 office, 2 start, 3 end, 4
            // article, 5 tariff.
            columns.add(new FilterCondition(priceTable.field(0)));

            Vector prices = DatabaseSession.getInstance().queryOrderedFull(priceTable, columns, sections, 0, null, null, false);

            for(Iterator i = prices.iterator(); i.hasNext();) {
                Vector price = (Vector) i.next();
                Long article = (Long) ((Value) price.elementAt(4)).getValue();
                Long tariff = (Long) ((Value) price.elementAt(5)).getValue();

                CalendarDate estar = (CalendarDate) price.elementAt(2);
                CalendarDate estsp = (CalendarDate) price.elementAt(3);

                // Estar es el inicio de la vigencia
                if (!estar.isEmpty() && estar.compareWith(new CalendarDate(true)) > 0)
                    continue;
                if (!estsp.isEmpty() && estsp.compareWith(new CalendarDate(true)) < 0)
                    continue;

                HashMap f = (HashMap) result.get(article);

                DecimalValue price2 = ((DecimalValue) price.firstElement());

                if(tariffs == null) // Sin personas: las claves son las tarifas.
                {
                    AccountRecord tariffRecord = (AccountRecord) f.get(tariff);
                    if(tariffRecord.bank == null) {
                        if(price2.getAmount() != 0) {
                            tariffRecord.bank = price2;
                            if(tariffRecord.office == null) {
                                tariffRecord.office = (CurrencyValue) price.elementAt(1);
                            }
                            tariffRecord.ibanCode = new TextValue("ET");
                        }
                        else {
                            if(tariffRecord.office == null) {
                                tariffRecord.office = (CurrencyValue) price.elementAt(1);                            
                            }
                        }
                    }
                }
                else {
                    // The tariff row applies to every person of this article whose tariff, per
                    // personTariff, is this one.
                    for(Iterator iitr = f.entrySet().iterator(); iitr.hasNext(); ) {
                        Map.Entry tariff2 = (Map.Entry) iitr.next();
                        
                        Long pc = (Long) personTariff.get(tariff2.getKey());
                        
                        if (pc.longValue() == tariff.longValue()) {
                            AccountRecord tariffRecord = (AccountRecord) tariff2.getValue();
                            if (tariffRecord.bank == null) {
                                if (price2.getAmount() != 0) {
                                    tariffRecord.bank = price2;
                                    if(tariffRecord.office == null) {
                                        tariffRecord.office = (CurrencyValue) price.elementAt(1);
                                    }
                                    tariffRecord.ibanCode = new TextValue("ET");
                                }
                                else {
                                    if(tariffRecord.office == null) {
                                        tariffRecord.office = (CurrencyValue) price.elementAt(1);
                                    }
                                }
                            }
                        }
                    }                    
                }
            }
        }

        // articles2 holds family codes, not article codes, each at most once. It feeds the family
        // filters in stages 5 and 7.
        Vector articles2 = new Vector();

        // ------------------------------------------------------------------------
        // ETAPA 4: Obtener la familia de cada articulo solicitado.
        // Se construye articleFamilies: codigoArticulo → codigoFamilia, y articles2
        // como lista deduplicada de familias.
        // ------------------------------------------------------------------------
        Vector fields = new Vector();
        fields.add(new FilterCondition(Articles.getInstance().keyField()));
        fields.add(new FilterCondition(Articles.getInstance().field(15)));

        HashMap articleFamilies = new HashMap();

        Vector selection = new Vector();
        FilterNode node = new FilterNode(new FilterCondition(Articles.getInstance().keyField()), articles);
        selection.add(node);

        // Only articles found here get an entry in articleFamilies.
        Vector familyArticles = DatabaseSession.getInstance().queryOrderedFull(Articles.getInstance(), fields, selection, 0, null, null, false);
        
        for(Iterator itr = familyArticles.iterator(); itr.hasNext();) {
            Vector familyArticle = (Vector) itr.next();            
            final Long article = (Long)((Value) familyArticle.elementAt(0)).getValue();
            final Long family = (Long)((Value) familyArticle.elementAt(1)).getValue();
            
            articleFamilies.put(article, family);
            
            if(!articles2.contains(new LongValue(family)))
                articles2.add(new LongValue(family));
        }
        
        // Etapa 5: indices de precio por tarifa y familia de articulo.
        if (families != null && families.size() > 0 && articles2.size() > 0) {

            // Buscar por las familias.
            Vector selection2 = new Vector();

            node = new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().field(1)), articles2);

            selection2.add(node);
            node = new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().field(0)), families);
            selection2.add(node);

            Vector fields2 = new Vector();
            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(2)));
            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(3)));

            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(1))); // Familia.
            // These columns give the row indices read below: 0 price index, 1 office, 2 family, 3
            // tariff.
            fields2.add(new FilterCondition(TariffFamilyTable.getInstance().field(0))); // Tarifa.

            Vector tariffs2 = DatabaseSession.getInstance().queryOrderedFull(TariffFamilyTable.getInstance(), fields2, selection2, 0, null, null, false);

            for (Iterator itr = tariffs2.iterator(); itr.hasNext();) {
                Vector tariff2 = (Vector)itr.next();
            
                final Long t2family = (Long)((Value) tariff2.elementAt(2)).getValue();
                final Long t2tariff = (Long)((Value) tariff2.elementAt(3)).getValue();

                // Each tariff-family row is checked against every article through that article's
                // family.
                for(Iterator iitr = result.entrySet().iterator(); iitr.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iitr.next();
                    HashMap t = (HashMap) entry.getValue(); // Articulo.
                        
                    // Solo se procesan el resto de los campos si cumple la condicion.
                    Long ca = (Long) articleFamilies.get(entry.getKey());
                        
                    if (t2family.equals(ca)) {
                        if(tariffs == null) // Sin personas: las claves son las tarifas.
                        {
                            AccountRecord t2tariffR = (AccountRecord) t.get(t2tariff);

                            // Only a positive index is taken, and it marks the record TF even if
                            // an earlier stage set another mark. An index of zero or less is left
                            // for the default of 1.
                            if (((LongValue) tariff2.firstElement()).getLongValue() > 0) {
                                t2tariffR.representative = (LongValue) tariff2.firstElement();
                                t2tariffR.ibanCode = new TextValue("TF");
                            }

                            // A zero office is ignored so it does not block the rate and family
                            // fallbacks that follow.
                            if (t2tariffR.office == null
                                    && ((Long) ((Value) tariff2.elementAt(1)).getValue()) != 0) {
                                t2tariffR.office = (CurrencyValue) tariff2.elementAt(1);
                            }
                            
                        }
                        else {
                            // Insertar precios por tarifa.
                            for(Iterator iitr2 = t.entrySet().iterator(); iitr2.hasNext();) {
                                Map.Entry tariffa = (Map.Entry) iitr2.next();

                                // Solo se procesan el resto de los campos si cumple la condicion.
                                if (((Long)personTariff.get(tariffa.getKey())).longValue() == t2tariff.longValue()) {
                                    AccountRecord t2tariffR = (AccountRecord) tariffa.getValue();

                                    if (((LongValue) tariff2.firstElement()).getLongValue() > 0) {
                                        t2tariffR.representative = (LongValue) tariff2.firstElement();
                                        t2tariffR.ibanCode = new TextValue("TF");
                                    }

                                    if (t2tariffR.office == null
                                            && ((Long) ((Value) tariff2.elementAt(1)).getValue()) != 0) {
                                        t2tariffR.office = (CurrencyValue) tariff2.elementAt(1);
                                    }
                                }
                            }                           
                        }
                    }
                }
            }
        }

        // Etapa 6: datos de la tarifa para los registros sin precio.
        if (families != null && families.size() > 0) {
            Vector fields2 = new Vector();
            fields2.add(new FilterCondition(Rates.find().field(3)));
            fields2.add(new FilterCondition(Rates.find().field(4)));
            fields2.add(new FilterCondition(Rates.find().field(2)));
            fields2.add(new FilterCondition(Rates.find().keyField()));
            // These columns give the row indices read below: 0 price index, 1 fallback index, 2
            // office, 3 tariff code, 4 factor.
            fields2.add(new FilterCondition(Rates.find().field(5)));

            Vector selection2 = new Vector();
            node = new FilterNode(new FilterCondition(Rates.find().keyField()), families);
            selection2.add(node);

            Vector rates = DatabaseSession.getInstance().queryOrderedFull(Rates.find(), fields2, selection2, 0, null, null, false);

            for (Iterator aitr = result.entrySet().iterator(); aitr.hasNext();) {
                Map.Entry entry = (Map.Entry) aitr.next();
                HashMap t = (HashMap)entry.getValue();

                // The rates are scanned once per article, so the work grows with articles times
                // rates times keys.
                for (Iterator itr = rates.iterator(); itr.hasNext();) {
                    Vector rate = (Vector)itr.next();

                    final Long rate2 = (Long) ((Value)rate.elementAt(3)).getValue();

                    if (tariffs == null) {
                        AccountRecord tariffa = (AccountRecord) t.get(rate2);

                        // Records already priced in stages 2 or 3 are left alone. The others take
                        // the price index, fallback index, factor and mark T from the tariff,
                        // overwriting any index set in stage 5.
                        if (tariffa.bank == null) {
                            tariffa.representative = (LongValue) rate.get(0);
                            tariffa.contact = (LongValue) rate.get(1);
                            if (tariffa.office == null
                                    && ((Long) ((Value) rate.get(2)).getValue()) != 0) {
                                tariffa.office = (CurrencyValue) rate.get(2);
                            }
                            tariffa.ibanCode = new TextValue("T");
                            tariffa.factor = (DecimalValue) rate.get(4);
                        }
                    }
                    else {
                        // Insertar precios por tarifa.
                        for (Iterator iitr = t.entrySet().iterator(); iitr.hasNext();) {
                            Map.Entry tt = (Map.Entry) iitr.next();
                            Long pc = (Long)personTariff.get(tt.getKey());

                            if (pc.longValue() == rate2.longValue()) {
                                AccountRecord tariffa = (AccountRecord) tt.getValue();

                                if (tariffa.bank == null) {
                                    tariffa.representative = (LongValue) rate.get(0);
                                    tariffa.contact = (LongValue) rate.get(1);
                                    if (tariffa.office == null
                                            && ((Long) ((Value) rate.get(2)).getValue()) != 0) {
                                        tariffa.office = (CurrencyValue) rate.get(2);
                                    }
                                    tariffa.ibanCode = new TextValue("T");
                                    // El factor de la persona tiene prioridad sobre el de la tarifa.
                                    DecimalValue ppercent = (DecimalValue) personPricePercent.get(tt.getKey());
                                    // The person's own factor (field 111) is used when it is not
                                    // empty; otherwise the tariff's factor applies.
                                    if (ppercent.isNotEmpty()) {
                                        tariffa.factor = ppercent;
                                    }
                                    else {
                                        tariffa.factor = (DecimalValue) rate.get(4);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // ------------------------------------------------------------------------
        // ETAPA 7: Valor de la familia del articulo para los registros sin office.
        // ------------------------------------------------------------------------
        if (articles2.size() > 0) {
            // The family office is the last source before the zero default, and it only fills a
            // null office.
            fields = new Vector();
            fields.add(new FilterCondition(FamilyTable.getInstance().field(3)));
            fields.add(new FilterCondition(FamilyTable.getInstance().keyField())); // Familia.

            selection = new Vector();
            node = new FilterNode(new FilterCondition(FamilyTable.getInstance().keyField()), articles2);
            selection.add(node);

            Vector catalogo = DatabaseSession.getInstance().queryOrderedFull(FamilyTable.getInstance(), fields, selection, 0, null, null, false);

            for (Iterator itr = catalogo.iterator(); itr.hasNext();) {
                Vector distribuidor = (Vector)itr.next();

                final Long family = ((Long)((Value) distribuidor.elementAt(1)).getValue());
                
                for (Iterator aitr = result.entrySet().iterator(); aitr.hasNext();) {
                    Map.Entry entry = (Map.Entry) aitr.next();
                    HashMap t = (HashMap)entry.getValue();
                    
                    final Long ca = (Long) articleFamilies.get(entry.getKey());

                    // Solo se procesan el resto de los campos si cumple la condicion.
                    if (family.equals(ca)) {
                        for (Iterator ait = t.entrySet().iterator(); ait.hasNext();) {
                            AccountRecord tariffa = (AccountRecord) ((Map.Entry)ait.next()).getValue(); // Tarifa.
                            if(tariffa.office == null) {
                                tariffa.office = (CurrencyValue) distribuidor.elementAt(0); // office
                            }
                        }
                    }
                }
            }
        }

        // Valores por omision: indice de precio 1 y campos vacios.
        for (Iterator aitr = result.entrySet().iterator(); aitr.hasNext();) {
            Map.Entry entry = (Map.Entry) aitr.next();
            HashMap t = (HashMap) entry.getValue();
            for (Iterator ait = t.entrySet().iterator(); ait.hasNext();) {
                Map.Entry entry2 = (Map.Entry)ait.next();
                AccountRecord tariffa = (AccountRecord)entry2.getValue();

                // An index below 1 becomes 1, so stage 8 never reads element 0 of the article row,
                // which is the article code, as a price.
                if (tariffa.representative == null || tariffa.representative.getLongValue() < 1) {
                    tariffa.representative = new LongValue(1L);
                }
                // After this pass every record has office, account number and mark set, so stage 8
                // and the VAT step see no null in these fields.
                if (tariffa.office == null) {
                    tariffa.office = new CurrencyValue((long) 0, 2);
                }
                if (tariffa.accountNumber == null) {
                    tariffa.accountNumber = new TextValue("");
                }
                if(tariffa.ibanCode == null) {
                    tariffa.ibanCode = new TextValue("");
                }
            }
            
        }        
        
        // ========== Etapa 8: Cargar precios de venta desde articulos ==========

        // Indica si los precios de venta incluyen IVA.
        boolean ivaFlag = (boolean) ValueCache
                .getByName("iva_incluido_en_ventas").getValue();

        // Los elementos 1 a 10 se eligen por el indice de precio; el 11 es el porcentaje de IVA.
        fields = new Vector();
        // Row index 0 is the article code, 1 to 10 are the prices chosen by index, and 11 is the
        // VAT percent. This order must match the index values from stages 5 and 6.
        fields.add(new FilterCondition(Articles.getInstance().keyField()));
        fields.add(new FilterCondition(Articles.getInstance().field(16)));
        fields.add(new FilterCondition(Articles.getInstance().field(17)));
        fields.add(new FilterCondition(Articles.getInstance().field(18)));
        fields.add(new FilterCondition(Articles.getInstance().field(19)));
        fields.add(new FilterCondition(Articles.getInstance().field(20)));
        fields.add(new FilterCondition(Articles.getInstance().field(27)));
        fields.add(new FilterCondition(Articles.getInstance().field(28)));
        fields.add(new FilterCondition(Articles.getInstance().field(29)));
        fields.add(new FilterCondition(Articles.getInstance().field(86)));
        fields.add(new FilterCondition(Articles.getInstance().field(26)));
        fields.add(new FilterCondition(Articles.getInstance().field(36)));

        selection = new Vector();
        selection.add(new FilterNode(new FilterCondition(Articles.getInstance().keyField()), articles));

        Vector articulosServ = DatabaseSession.getInstance().queryOrderedFull(Articles.getInstance(), fields, selection, 0, null, null, false);

        for (Iterator itr = articulosServ.iterator(); itr.hasNext();) {
            Vector articulo = (Vector)itr.next();

            final Long artCode = (Long) ((Value)articulo.elementAt(0)).getValue();

            // Only articles returned here are priced and adjusted for VAT. Records of missing
            // articles keep bank null unless a special price set it, and they keep their index.
            HashMap t = (HashMap) result.get(artCode);

            for (Iterator iitr = t.entrySet().iterator(); iitr.hasNext();) { // Tarifa (persona o tarifa)
                Map.Entry entry2 = (Map.Entry)iitr.next();
                AccountRecord tariffa = (AccountRecord) entry2.getValue(); // Row de la tarifa

                // Sin precio asignado: se toma el precio de venta indicado por el indice.
                if (tariffa.bank == null) {
                    // The index picks a column of the article row. After the defaults pass it is
                    // at least 1, and values above 10 would reach the VAT column or beyond.
                    tariffa.bank = (DecimalValue) articulo.elementAt(tariffa.representative.getLongValue().intValue());

                    if(tariffa.bank.isNotEmpty()) {
                        // El indice 10 se ajusta con el factor.
                        if (tariffa.representative.getLongValue() == 10) {
                            // Only index 10 is scaled by the record's factor, and the result takes
                            // the factor's decimals. The factor is only set in stage 6.
                            tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                    (tariffa.bank).getAmount(), (tariffa.factor).getAmount()), (tariffa.factor).getDecimals());
                        }
                    }

                    // If the chosen price is empty, the fallback index from stage 6 is tried once,
                    // with the same index-10 rule. Records that stage 6 did not fill, and tariffs
                    // without a second base price (index 0, the article code), skip this.
                    if (!(tariffa.bank).isNotEmpty() && tariffa.contact != null && tariffa.contact.getLongValue() > 0) {
                        tariffa.bank = (DecimalValue) articulo.elementAt(tariffa.contact.getLongValue().intValue());

                        if(tariffa.bank.isNotEmpty()) {
                            // El indice 10 se ajusta con el factor.
                            if (tariffa.contact.getLongValue() == 10) {
                                tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                        (tariffa.bank).getAmount(), (tariffa.factor).getAmount()), (tariffa.factor).getDecimals());
                            }
                        }
                    }

                    // Si sigue siendo vacio es porque el articulo no tiene asignado ese tipo de precio.
                }

                // El indice ya no se necesita.
                tariffa.representative = null; 

                // Ajustar el IVA del precio segun lo pedido.
                if(applyVat && !ivaFlag) {
                    // Prices stored without VAT get it added by multiplying by 1000000 + vat * 100
                    // on a micro scale, keeping the price's own decimals. For example, a VAT field
                    // of 2100 gives 1000000 + 210000 = 1210000, a multiplier of 1.21, so 100.00
                    // becomes 121.00.
                    tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                            (tariffa.bank).getAmount(), Long.valueOf((1000000 + ((Long)((Value)articulo.elementAt(11)).getValue()) * 100))), (tariffa.bank).getDecimals());
                }
                else if(!applyVat && ivaFlag) {
                    // Prices stored with VAT have it removed by dividing by the same factor. When
                    // applyVat matches ivaFlag the price is left unchanged. Empty prices also pass
                    // through both branches.
                    tariffa.bank = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(
                            (tariffa.bank).getAmount(), Long.valueOf((1000000 + ((Long)((Value)articulo.elementAt(11)).getValue()) * 100))), (tariffa.bank).getDecimals());
                }
            }
        }

		return result;
	}

	/**
	 * No IVA type is passed, so it is taken from the entity when sale prices include IVA.
	 */
	public static Vector calculatePrices(DatabaseSession aDatabaseSession, LongValue anArticleLK, LongValue aClientLK, LongValue anEntityIdent) {
		return calculatePrices(aDatabaseSession, anArticleLK, aClientLK, anEntityIdent, null);
	}
	
	/**
	 * Removes IVA from the resolved price only when sale prices are configured to include it and
	 * the IVA type is one of the listed ones. Otherwise the vector is returned as resolved.
	 */
	public static Vector calculatePrices(DatabaseSession aDatabaseSession, LongValue anArticleLK, LongValue aClientLK, LongValue anEntityIdent, LongValue anIVATypeIdent) {
		// Find rates and taxation
		Vector lCalculatedPrices = resolveTaxRates(aDatabaseSession, anArticleLK, aClientLK, anEntityIdent);
		
		// Check if we need to translate the price
		if(((Boolean) aDatabaseSession.config.getValueByName("iva_incluido_en_ventas").getValue()).booleanValue()) {
			if(anIVATypeIdent == null && anEntityIdent != null) {
				// If we still don't know the type of IVA for this transaction the entity will define it
				Vector lFilterConds = new Vector();
				lFilterConds.add(new FilterCondition(aDatabaseSession.sessionHelper.getSection(57).getItem(53)));
				
				Vector lEntityData = aDatabaseSession.queryByAgent(((FilterCondition) lFilterConds.firstElement()).column.getOwner(), lFilterConds, anEntityIdent);
				// With no entity data the type stays null and the price is left untouched.
				if(lEntityData != null) anIVATypeIdent = ((ReferenceValue) lEntityData.firstElement()).getKey();
			}
			if(anIVATypeIdent != null) {
				if(anIVATypeIdent.getLong() == 3 || anIVATypeIdent.getLong() == 6 || anIVATypeIdent.getLong() == 10 || anIVATypeIdent.getLong() == 11 || anIVATypeIdent.getLong() == 15) {
					// Article rate to take out of the price
					Vector lFilterConds = new Vector();
					lFilterConds.add(new FilterCondition(aDatabaseSession.sessionHelper.getSection(64).getItem(36)));
					
					Vector lExtraRate = aDatabaseSession.queryByAgent(((FilterCondition) lFilterConds.firstElement()).column.getOwner(), lFilterConds, anArticleLK);
					
					if(lExtraRate != null) {
						DecimalValue lPriceWithIVA = (DecimalValue) lCalculatedPrices.elementAt(0);
						CurrencyValue lIVAsPercent = (CurrencyValue) lExtraRate.elementAt(0);
						// This uses the same factor as the sale/purchase conversion. A rate of
						// 21.00 percent (2100 cents) divides by 1,210,000, that is 1.21. The
						// result keeps the original price's decimals.
						long lPriceWoIVA = (FixedPointMath.divideToMicros(lPriceWithIVA.getAmount(), 1000000L + (lIVAsPercent.getCents().longValue() * 100L))).longValue();
						lCalculatedPrices.setElementAt(FixedPointMath.fromMicros(lPriceWoIVA, lPriceWithIVA.getDecimals()), 0);
					}
				}
			}
		}
		
		return lCalculatedPrices;
			
	}
	
	
	
	/**
	 * Returns [price, rate, special regime, source tag]. calculatePrices casts index 0 to
	 * DecimalValue, so every return path must keep this order. The special regime stays null
	 * unless an entity price row matched.
	 */
	private static Vector resolveTaxRates(DatabaseSession aDatabaseSession, LongValue anArticleLK, LongValue aClientLK, LongValue anEntityIdent) {
		Section lPrizeSourceSection = aDatabaseSession.sessionHelper.getSection(112);
		Section lPriceDiscountSourceSection = aDatabaseSession.sessionHelper.getSection(109);
		Section lTaxRatesSourceSection = aDatabaseSession.sessionHelper.getSection(64);
		Section lZIPRatesSourceSection = aDatabaseSession.sessionHelper.getSection(89);
		Section lTariffeesRateSourceSection = aDatabaseSession.sessionHelper.getSection(54);
		Section lVATRateSourceSection = aDatabaseSession.sessionHelper.getSection(75);
		
		// Zero keys count as not set
		if(aClientLK != null && aClientLK.getLong() == 0) aClientLK = null;
		// Zero keys are treated as missing, so the later lookups by client or entity are skipped.
		if(anEntityIdent != null && anEntityIdent.getLong() == 0) anEntityIdent = null;

		CurrencyValue lRateCandidate = null;
		TextValue lSpecialRegime = null;
		if(anEntityIdent != null) {
			Vector lClientData = new Vector();
			lClientData.add(new FilterNode(new FilterCondition(lPrizeSourceSection.getItem(1)), anArticleLK));
			lClientData.add(new FilterNode(new FilterCondition(lPrizeSourceSection.getItem(0)), anEntityIdent));

			Vector lPrizeColumns = new Vector();
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(2)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(3)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(4)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(5)));
			lPrizeColumns.add(new FilterCondition(lPrizeSourceSection.getItem(6)));
			
			Vector lPrizesAndDates = aDatabaseSession.queryFromStart(lPrizeSourceSection, lPrizeColumns, lClientData);
			
			// Entries hold a validity range; only the first one valid today is used
			for(int i = 0; i < lPrizesAndDates.size(); i++) {
				CalendarDate lFrom = (CalendarDate) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(3);
				CalendarDate lTo = (CalendarDate) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(4);
				// A blank date leaves that end open. Both ends include today.
				if(	(lFrom.isBlank() || lFrom.compareWith(new CalendarDate(true)) <= 0) &&
					(lTo.isBlank() || lTo.compareWith(new CalendarDate(true)) >= 0) ) {
						
					// A non-zero entity price ends the search at once. A zero price still fixes
					// the rate and special regime from that row, and the loop stops at the first
					// row valid today.
					if((((DecimalValue) ((Vector) lPrizesAndDates.elementAt(i)).firstElement()).getAmount()).longValue() != 0) {
						Vector lData = new Vector();
						lData.add(((Vector) lPrizesAndDates.elementAt(i)).elementAt(0));
						lData.add(((Vector) lPrizesAndDates.elementAt(i)).elementAt(1));
						lData.add(((Vector) lPrizesAndDates.elementAt(i)).elementAt(2));
						lData.add(new TextValue("EC"));
						return lData;
					}
					
					lRateCandidate = (CurrencyValue) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(1);
					lSpecialRegime = (TextValue) ((Vector) lPrizesAndDates.elementAt(i)).elementAt(2);
					break;
				}
			}
		}
		
		if(aClientLK != null) {
			Vector lZIPData = new Vector();
			lZIPData.add(new FilterNode(new FilterCondition(lPriceDiscountSourceSection.getItem(1)), anArticleLK));
			lZIPData.add(new FilterNode(new FilterCondition(lPriceDiscountSourceSection.getItem(0)), aClientLK));
			
			Vector lZIPColumns = new Vector();
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(2)));
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(3)));
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(4)));
			lZIPColumns.add(new FilterCondition(lPriceDiscountSourceSection.getItem(5)));

			Vector lZIPPricesAndDates = aDatabaseSession.queryFromStart(lPriceDiscountSourceSection, lZIPColumns, lZIPData);
			
			for(int i = 0; i < lZIPPricesAndDates.size(); i++) {
				CalendarDate lFrom = (CalendarDate) ((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(2);
				CalendarDate lTo = (CalendarDate) ((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(3);
				if(	(lFrom.isBlank() || lFrom.compareWith(new CalendarDate(true)) <= 0) &&
					(lTo.isBlank() || lTo.compareWith(new CalendarDate(true)) >= 0) ) {

					DecimalValue lDiscount = (DecimalValue) ((Vector) lZIPPricesAndDates.elementAt(i)).firstElement();
					if(lDiscount.getAmount().longValue() != 0) {
						Vector lData = new Vector();
						lData.add(lDiscount);
						// A rate already taken from the entity row wins over the discount row's
						// own rate.
						if(lRateCandidate != null) {
							lData.add(lRateCandidate);
						} else {
							lData.add(((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(1));
						}
						lData.add(lSpecialRegime);
						lData.add(new TextValue("ET"));
						return lData;
					} else {
						// With a zero discount the row can still supply the rate, but the loop
						// stops at the first valid row either way.
						if(lRateCandidate == null) {
							lRateCandidate = (CurrencyValue) ((Vector) lZIPPricesAndDates.elementAt(i)).elementAt(1);
						}
					}
					break;
				}
			}
		}
		
		// Tax column selection from the article and the client
		String lRateSource = "";
		Vector lEmpty = new Vector();
		lEmpty.add(new FilterCondition(lTaxRatesSourceSection.getItem(15)));
		// The article's tax key is read even without a client. It selects both the per-tax-key
		// rows and the fallback rate.
		LongValue lArticleTaxKey = ((ReferenceValue) aDatabaseSession.queryByAgent(lTaxRatesSourceSection, lEmpty, anArticleLK).firstElement()).getKey();
		LongValue lTaxSituationKey = null;
		LongValue lVATRegimeKey = null;
		DecimalValue lDollarsPriceCandidate = null;
			
		if(aClientLK != null && lArticleTaxKey != null) {
			Vector lZIPRateData = new Vector();
			lZIPRateData.add(new FilterNode(new FilterCondition(lZIPRatesSourceSection.getItem(1)), lArticleTaxKey));
			lZIPRateData.add(new FilterNode(new FilterCondition(lZIPRatesSourceSection.getItem(0)), aClientLK));
			
			Vector lZIPRateColumns = new Vector();
			lZIPRateColumns.add(new FilterCondition(lZIPRatesSourceSection.getItem(2)));
			lZIPRateColumns.add(new FilterCondition(lZIPRatesSourceSection.getItem(3)));
			
			Vector lZIPRates = aDatabaseSession.queryFromStart(lZIPRatesSourceSection, lZIPRateColumns, lZIPRateData);
			if(lZIPRates.size() > 0) {
				lTaxSituationKey = ((ReferenceValue) ((Vector) lZIPRates.firstElement()).firstElement()).getKey();
				// A zero key counts as unset, so the client's fee row can still supply the
				// situation.
				if(lTaxSituationKey.getLong() == 0) lTaxSituationKey = null;
				// Only a non-zero rate is taken, and never over a rate from an earlier source.
				if(lRateCandidate == null && ((Long) ((Value) ((Vector) lZIPRates.firstElement()).elementAt(1)).getValue()).longValue() != 0) {
					lRateCandidate = (CurrencyValue) ((Vector) lZIPRates.firstElement()).elementAt(1);
				}
				lRateSource = "TF";
			}
		}

		if(aClientLK != null) {
			Vector lFeeRateData = new Vector();
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(3)));
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(4)));
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(2)));
			lFeeRateData.add(new FilterCondition(lTariffeesRateSourceSection.getItem(5)));
		
			Vector lFeeRateAndOthers = aDatabaseSession.queryByAgent(lTariffeesRateSourceSection, lFeeRateData, aClientLK);
			// A situation key already found in the per-tax-key rows wins. Only otherwise do the
			// client's situation, regime and rate apply. lVATRegimeKey is set only on this path,
			// so a regime column is read only when the situation came from the client row.
			if(lTaxSituationKey == null) {
				lTaxSituationKey = ((ReferenceValue) lFeeRateAndOthers.get(0)).getKey();
				lVATRegimeKey = ((ReferenceValue) lFeeRateAndOthers.get(1)).getKey();
				if(lRateCandidate == null && ((Long) ((Value) lFeeRateAndOthers.get(2)).getValue()).longValue() != 0) {
					lRateCandidate = (CurrencyValue) lFeeRateAndOthers.get(2);
				}
				lRateSource = "T";
			}
			
			// The client's factor is always taken, whatever set the situation. For column 10 an
			// entity factor can still replace it.
			lDollarsPriceCandidate = (DecimalValue) lFeeRateAndOthers.get(3);
		}

		// Without a rate yet, take it from the article's tax key
		if(lArticleTaxKey != null && lRateCandidate == null) {
			Vector lEmptyData = new Vector();
			lEmptyData.add(new FilterCondition(lVATRateSourceSection.getItem(3)));
			
			Vector lRateData = aDatabaseSession.queryByAgent(lVATRateSourceSection, lEmptyData, lArticleTaxKey);
			if(lRateData != null && lRateData.size() > 0) {
				if(((Long) ((Value) lRateData.firstElement()).getValue()).longValue() != 0) 
					lRateCandidate = (CurrencyValue) lRateData.firstElement();
			}
		}
		
		// Default tax situation
		if(lTaxSituationKey == null || lTaxSituationKey.getLong() < 1) lTaxSituationKey = new LongValue(1L);
		
		// This starts as the situation key. A value of 10 makes the price be multiplied by an
		// exchange factor further down.
		int lColumnShift = lTaxSituationKey.getLong().intValue();
		Vector lTaxRateSourceFields = new Vector();
		// A key outside 1 to 10 adds no column here, which moves every later position down by one.
		switch(lTaxSituationKey.getLong().intValue()) {
			case 1:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(16)));
				break;
			case 2:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(17)));
				break;
			case 3:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(18)));
				break;
			case 4:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(19)));
				break;
			case 5:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(20)));
				break;
			case 6:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(27)));
				break;
			case 7:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(28)));
				break;
			case 8:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(29)));
				break;
			case 9:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(86)));
				break;
			case 10:
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(26)));
				break;
		}
		
		// With a regime set, also read the regime's column
		if(lVATRegimeKey != null) {
			switch(lVATRegimeKey.getLong().intValue()) {
				case 1:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(16)));
					break;
				case 2:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(17)));
					break;
				case 3:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(18)));
					break;
				case 4:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(19)));
					break;
				case 5:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(20)));
					break;
				case 6:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(27)));
					break;
				case 7:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(28)));
					break;
				case 8:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(29)));
					break;
				case 9:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(86)));
					break;
				case 10:
					lTaxRateSourceFields.add(new FilterCondition(Articles.getInstance().getItem(26)));
					break;
			}
		}

		// This is always read after the situation and regime columns. Its value is the rate used
		// when no earlier source gave one.
		lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(116)));
		
		
		boolean lIVAOnSale = ((Boolean) aDatabaseSession.config.getValueByName("iva_incluido_en_ventas").getValue()).booleanValue();
		boolean lIVAOnPurchase = ((Boolean) aDatabaseSession.config.getValueByName("iva_incluido_en_compras").getValue()).booleanValue();
		// Situations 6 to 9 need the extra column only when sale and purchase prices differ in
		// whether they include IVA.
		if(lTaxSituationKey.getLong() > 5 && lTaxSituationKey.getLong() < 10) {
			if(lIVAOnSale != lIVAOnPurchase) {
				lTaxRateSourceFields.add(new FilterCondition(lTaxRatesSourceSection.getItem(36)));
			}
		}
		
		Vector lFinalData = aDatabaseSession.queryByAgent(lTaxRatesSourceSection, lTaxRateSourceFields, anArticleLK);
		
		// The expected shapes are [situation, regime, 116] or [situation, regime, 116, 36].
		// Dropping one of the first two leaves the price at index 0 and the item 116 value at
		// index 1, and the later reads rely on that.
		if(
				lFinalData.size() == 4 ||
				(lFinalData.size() == 3 && 
						(!(lTaxSituationKey.getLong() > 5 && lTaxSituationKey.getLong() < 10) || 
						lIVAOnSale == lIVAOnPurchase)
				)
			)
		{
			// Keep the situation column when set, else the regime column
			if(((Value) lFinalData.get(0)).isNotEmpty()) {
				lFinalData.removeElementAt(1);
			} else {
				lFinalData.removeElementAt(0);
				// The trim runs only when a regime column was added (three columns without item
				// 36, or four with it), so lVATRegimeKey is non-null here. From this point the
				// regime key, not the situation key, decides the scaling below.
				lColumnShift = lVATRegimeKey.getLong().intValue();
			}
		}

		Vector lResultData = new Vector();

		// De ser necesario convertir de IVA a no IVA o vice-versa dar vuelta el precio (y volver a aplicar un
		// nuevo redondeo) antes de ponerlo en el return
		if(
				(lTaxSituationKey.getLong() > 5 && lTaxSituationKey.getLong() < 10) &&
				lIVAOnSale != lIVAOnPurchase
			)
		{
			long lAmount = ((Long) ((Value) lFinalData.firstElement()).getValue()).longValue();
			int lDecimals = ((DecimalValue) lFinalData.firstElement()).getDecimals();
			// This reads the second column after the trim. The factor is 1 plus the rate in micro
			// units: a raw rate of 2100 gives 1,000,000 + 210,000 = 1,210,000.
			long lIVARate = ((Long) ((Value) lFinalData.elementAt(1)).getValue()).longValue();
			if(lIVAOnSale) {
				// When sale prices include IVA and purchase prices do not, the stored amount is
				// grossed up. In the opposite case it is netted down.
				lResultData.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(lAmount, 1000000L + lIVARate * 100L).longValue(), lDecimals));
			} else {
				long lDenominator = 1000000L + lIVARate * 100L;
				// The denominator is zero only for a raw rate of -10000. In that case the amount
				// is kept unchanged.
				if(lDenominator != 0) {
					lResultData.add(FixedPointMath.fromMicros(FixedPointMath.divideToMicros(lAmount, lDenominator).longValue(), lDecimals));
				} else {
					lResultData.add(FixedPointMath.fromMicros(lAmount, lDecimals));
				}
			}
		}
		
		// Valor para aplicar según tabla
		if(lResultData.isEmpty()) {
			if(lColumnShift == 10) {
				// Column 10 is scaled by the entity's factor, or else by the client's one
				if(anEntityIdent != null && anEntityIdent.isNotEmpty()) {
					PersonaTable lSection = (PersonaTable) aDatabaseSession.sessionHelper.getSection(57);
					Vector lFilterFields = new Vector();
					lFilterFields.add(new FilterCondition(lSection.getItem(111)));
					Vector lExchangeData = aDatabaseSession.queryByAgent(lSection, lFilterFields, anEntityIdent);
					
					if(((Value) lExchangeData.get(0)).isNotEmpty()) {
						lDollarsPriceCandidate = (DecimalValue) lExchangeData.get(0);
					}
				}

				lResultData.add(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue) lFinalData.get(0)).getAmount(), lDollarsPriceCandidate.getAmount()).longValue(), lDollarsPriceCandidate.getDecimals()));

			} else {
				lResultData.add((Value) lFinalData.get(0));
			}
		}

		// Rate priority runs entity price row, client discount row, per-tax-key row, client fee
		// row, then article tax key. The item 116 column is used only when none of these gave a
		// non-zero rate.
		if(lRateCandidate == null) {
			lResultData.add((Value) lFinalData.get(1));
		} else {
			lResultData.add(lRateCandidate);
		}

		lResultData.add(lSpecialRegime);
		// The last element tells which source decided: "TF" for per-tax-key rows, "T" for the
		// client fee row, or empty when neither matched. The early returns use "EC" and "ET".
		lResultData.add(new TextValue(lRateSource));
		
		return lResultData;
	}
	
	
	
	/**
	 * Only the first matching row is used, and the result carries the configured sale price
	 * decimals. The method returns null when no row matches.
	 */
	public static DecimalValue calculateUnitPrice(DatabaseSession aDatabaseSession, LongValue anArticle, LongValue aClient, IntValue aRateType, LongValue anEntity) {
		Section lPriceSection = aDatabaseSession.sessionHelper.getSection(256);
		Section lEntitySection = aDatabaseSession.sessionHelper.getSection(57);
		
		FilterList lList = new FilterList((ListField) lPriceSection.getItem(2), true);
		
		Vector lColumns = new Vector();
		lColumns.add(new FilterCondition(lPriceSection.getItem(3)));
		lColumns.add(new FilterCondition(Rates.find().getItem(3), lList));
		lColumns.add(new FilterCondition(Rates.find().getItem(5), lList));
				
		Vector lConditions = new Vector();
		lConditions.add(new FilterNode(new FilterCondition(lPriceSection.getItem(0)), anArticle));
		lConditions.add(new FilterNode(new FilterCondition(lPriceSection.getItem(2)), aClient));
		lConditions.add(new FilterNode(new FilterCondition(lPriceSection.getItem(1)), aRateType));
	
		Vector lFoundPrice = aDatabaseSession.queryFirst(lPriceSection, lColumns, lConditions, 1);
		
		if(!lFoundPrice.isEmpty()) {
			// When the second column equals 10, the price is multiplied by the entity's factor, or
			// by the third column when the entity has none.
			if(((Long) ((Value) ((Vector) lFoundPrice.get(0)).get(1)).getValue()).longValue() == 10) {
				Vector lData = new Vector();
				lData.add(new FilterCondition(lEntitySection.getItem(111)));
				
				Vector lExchangeData = aDatabaseSession.queryByAgent(lEntitySection, lData, anEntity);
				if(((Value) lExchangeData.get(0)).isNotEmpty()) {
					// Multiplico el precio por el factor y redondeo
					return FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) lFoundPrice.firstElement()).firstElement()).getValue(), (Long) ((Value) lExchangeData.get(0)).getValue()).longValue(), ((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
				} else {
					return FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((Long) ((Value) ((Vector) lFoundPrice.firstElement()).firstElement()).getValue(), (Long) ((Value) ((Vector) lFoundPrice.firstElement()).get(2)).getValue()).longValue(), ((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
				}
			} else {
				return FixedPointMath.fromMicros(((Long) ((Value) ((Vector) lFoundPrice.firstElement()).firstElement()).getValue()).longValue(), ((Integer) ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
			}			
		}
		
		return null;
	}
    
    /**
     * Construye una tabla de precios desde una consulta.
     * @param desde     Vector donde se eligen las filas, valores de tipo LongValue
     * @param conDipos  Vector donde se eligen las columnas, valores de tipo LongValue
     * @param conIva    true si queremos el precio con IVA
     * @return mapa fila -> columna -> lista de resultados
     */
    public static HashMap buildPriceTable(Vector desde, Vector conDipos, boolean conIva) {
        HashMap res = new HashMap();
        
        com.taltetec.G4100.tables.Section tp = FinishedProductPriceTable.getInstance();
        
        // Columnas de la consulta
        Vector cond = new Vector();
        // The order of these columns fixes the row indexes read below: 0 and 1 are the grid keys,
        // 2 is the type, 3 is the price and 4 is the rate.
        cond.add(new com.taltetec.G4100.filter.FilterCondition(tp.getItem(0)));
        cond.add(new com.taltetec.G4100.filter.FilterCondition(tp.getItem(2)));
        cond.add(new com.taltetec.G4100.filter.FilterCondition(tp.getItem(1)));
        cond.add(new com.taltetec.G4100.filter.FilterCondition(tp.getItem(3)));
        cond.add(new com.taltetec.G4100.filter.FilterCondition(Articles.getInstance().getItem(36), 
                new com.taltetec.G4100.filter.FilterList((com.taltetec.G4100.field.ListField)tp.getItem(0), true)));

        // Filtros por los valores de filas y columnas
        Vector orde = new Vector();
        // These filters keep result rows to the requested keys, so every row finds a cell already
        // created in the loop below.
        orde.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(tp.getItem(0)), desde));
        orde.add(new com.taltetec.G4100.core.query.FilterNode(new com.taltetec.G4100.filter.FilterCondition(tp.getItem(2)), conDipos));
        
        Vector filas = com.taltetec.G4100.access.DatabaseSession.getInstance().queryOrderedFull(tp, cond, orde, 0, null, null, false);
        
        // Every row and column pair gets an empty list up front. Cells with no matching data still
        // appear, and the lookup at the end never returns null.
        Iterator i = desde.iterator();
        com.taltetec.G4100.datetime.LongValue el1;
        while (i.hasNext()) {
            el1 = (com.taltetec.G4100.datetime.LongValue)i.next();
            HashMap mas = new HashMap();
            Iterator j = conDipos.iterator();
            com.taltetec.G4100.datetime.LongValue el2;
            while (j.hasNext()) {
                el2 = (com.taltetec.G4100.datetime.LongValue)j.next();
                mas.put(el2.getId(), new Vector<com.taltetec.G4100.util.CalculationResult>());
            }
            res.put(el1.getId(), mas);
        }
        
        com.taltetec.G4100.datetime.DecimalValue val;
        Long principal;
        long producto, costumer;
        i = filas.iterator();
        // When this setting is true, stored prices are taken to include tax. A conversion happens
        // only when it differs from conIva.
        boolean iva = ((Boolean) com.taltetec.G4100.cache.ValueCache.getByName("iva_incluido_en_ventas").getValue()).booleanValue();

        while (i.hasNext()) {
            Vector f = (Vector)i.next();
            producto = ((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(0)).getValue()).longValue();
            costumer = ((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(1)).getValue()).longValue();
            int tipo = ((Integer)((com.taltetec.G4100.datetime.Value)f.elementAt(2)).getValue()).intValue();
            if (conIva && !iva) {
                // A column-4 value of 2100 gives a factor of 1,210,000, which is 1.21 when read in
                // millionths.
                principal = FixedPointMath.multiplyRoundMicros((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(3)).getValue(), Long.valueOf(1000000l + ((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(4)).getValue()).longValue() * 100l));
                val = FixedPointMath.fromMicros(principal.longValue(), ((Integer) com.taltetec.G4100.cache.ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
            } else if (!conIva && iva) {
                principal = FixedPointMath.divideToMicros((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(3)).getValue(), Long.valueOf(1000000l + ((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(4)).getValue()).longValue() * 100l));
                val = FixedPointMath.fromMicros(principal.longValue(), ((Integer) com.taltetec.G4100.cache.ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
            } else {
                // The stored price is used unchanged here, only rounded to the configured sales
                // decimals.
                val = FixedPointMath.fromMicros(((Long)((com.taltetec.G4100.datetime.Value)f.elementAt(3)).getValue()).longValue(), ((Integer) com.taltetec.G4100.cache.ValueCache.getByName("decimales_precios_ventas").getValue()).intValue());
            }
            ((Vector<com.taltetec.G4100.util.CalculationResult>)((HashMap)res.get(producto)).get(costumer)).add(new com.taltetec.G4100.util.CalculationResult(tipo, val));
        }
        return res;
    }

    /**
     * Muestra un panel con el origen del precio y del descuento calculados
     * para un artículo, junto con los últimos precios, las existencias y los
     * precios de venta de la ficha.
     *
     * @param articleId       identificador del artículo
     * @param rateId          tarifa (o <code>null</code>)
     * @param clientId        identificador del cliente (o <code>null</code>)
     * @param onlyPriceMode   si no es <code>null</code> se muestra además el precio de acabados
     * @param document        documento comercial del que se leen las últimas líneas
     * @param actualPrice     precio actual
     * @param actualDiscount  descuento actual
     */
    static public void showPanel(LongValue articleId, LongValue rateId, LongValue clientId, IntValue onlyPriceMode, DocumentoComercial document, DecimalValue actualPrice, CurrencyValue actualDiscount ) {
    
            Value calculatedPrice = null;
            Value calculatedDiscount = null;
            // Origin codes, where -1 means no source yet. Price codes are 0 client special, 1 rate
            // special, 2 family and rate, 3 rate, 4 default sale price 1. Discount codes are 0
            // client special, 1 rate special, 2 family and rate, 3 rate, 4 family, 5 article. The
            // codes double as row offsets for the markers in the panel, so they must stay in step
            // with the label rows.
            int priceOriginUp= -1;
            int discountOriginUp=-1;
    
    
            Value specialPrice=null;
        // A zero id counts as none, so every later check, and calculateUnitPrice, sees null.
        if (rateId!=null && rateId.getLongValue()==0) rateId=null;
        if (clientId!=null && clientId.getLongValue()==0) clientId=null;

        if (clientId!=null){
//Miramos si tenemos precio especial para ese cliente. Un artículo, un precio y % de descuento
            Vector of=new Vector();
            of.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(1)), articleId));
            of.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(0)),clientId));
            Vector ds=new Vector();
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(2)));
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(3)));
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(5)));
            ds.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getField(6)));
            // Each row follows the order of ds: 0 price, 1 discount, 2 start date, 3 end date.
            Vector r=DatabaseSession.getInstance().queryFromStart(PersonSpecialPriceTable.getInstance(), ds, of);
            Enumeration en=r.elements();
            while (en.hasMoreElements()){
                Vector registro=(Vector) en.nextElement();

                CalendarDate ini=(CalendarDate)registro.elementAt(2);
                CalendarDate fin=(CalendarDate)registro.elementAt(3);
                // An empty start or end date leaves that side open, and both bounds are inclusive
                // against new CalendarDate(true). Only the first matching row in query order is
                // used, so with overlapping windows the later rows are ignored.
                if ((ini.isEmpty() || ini.compareWith(new CalendarDate(true))<=0) && (fin.isEmpty() || fin.compareWith(new CalendarDate(true))>=0)){ //Comprobamos que la fecha validez es válida
                    DecimalValue price=(DecimalValue) registro.firstElement();
                    // A zero price means the record only carries a discount. The price is left to
                    // later sources, but the discount below is still taken from this record.
                    if (price.getAmount()!=0) {
                        calculatedPrice=price;
                        priceOriginUp=0;
                    }
                    calculatedDiscount=(Value) registro.elementAt(1);
                    discountOriginUp=0;
                    break;
                }
            }
        }
        if (rateId!=null){ //Hay tarifa seleccionada
//Miramos si tenemos precio especial para ese artículo y tarifa. Un artículo, un precio y % de descuento
            Vector of=new Vector();
            of.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(1)), articleId));
            of.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(0)),rateId));
            Vector ds=new Vector();
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(2)));
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(3)));
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(4)));
            ds.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getField(5)));
            // Each row follows the order of ds: 0 price, 1 discount, 2 start date, 3 end date,
            // with the same validity rule as the client step.
            Vector r=DatabaseSession.getInstance().queryFromStart(RateSpecialPriceTable.getRateSpecialPriceTable(), ds, of);
            Enumeration en=r.elements();
            while (en.hasMoreElements()){
                Vector registro=(Vector) en.nextElement();

                CalendarDate ini=(CalendarDate)registro.elementAt(2);
                CalendarDate fin=(CalendarDate)registro.elementAt(3);
                if ((ini.isEmpty() || ini.compareWith(new CalendarDate(true))<=0) && (fin.isEmpty() || fin.compareWith(new CalendarDate(true))>=0)){ //Comprobamos que la fecha validez es válida
                    DecimalValue price=(DecimalValue) registro.firstElement();
                    if (price.getAmount()!=0){
                        // A client special price keeps priority. specialPrice is recorded anyway
                        // so the rate special price row on the right is still filled.
                        if (priceOriginUp==-1) {
                            calculatedPrice=price;
                            priceOriginUp=1;
                        }
                        specialPrice=price;
                    }
                    // The rate's special discount is taken only when the client step gave none. A
                    // client record with a zero price still sets the discount, so the client
                    // discount wins even when the price falls through to this rate record.
                    if ((priceOriginUp==-1 || priceOriginUp==1) && discountOriginUp==-1){
                        calculatedDiscount=(Value) registro.elementAt(1);
                        discountOriginUp=1;
                    }
                    break;
                }
            }
        }
        if (priceOriginUp==-1){ //No tenemos precio especial: vemos la jerarquía
            LongValue articleFamily=null;
            LongValue articleDerivatedFrom=null;
            LongValue articleFinalPrice=null;
            DecimalValue articleFinalPriceModeValue=null;
            Vector db=new Vector();

            db.add(new FilterCondition(Articles.getInstance().getField(15)));
            // The family key may be null, and then both the family and rate step and the family
            // discount step are skipped.
            articleFamily= ((ReferenceValue) DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), db, articleId).firstElement()).getKey(); //Familia del artículo


            if (rateId!=null &&  articleFamily!=null){ //Si hay una tarifa en la transacción vemos cómo calcular el precio y % desde la familia y la tarifa.
                Vector of=new Vector();
                of.add(new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().getField(1)), articleFamily));
                of.add(new FilterNode(new FilterCondition(TariffFamilyTable.getInstance().getField(0)),rateId));
                Vector ds=new Vector();
                ds.add(new FilterCondition(TariffFamilyTable.getInstance().getField(2)));
                ds.add(new FilterCondition(TariffFamilyTable.getInstance().getField(3)));

                ds=DatabaseSession.getInstance().queryFromStart(TariffFamilyTable.getInstance(), ds, of);
                if (ds.size()>0){
                    articleDerivatedFrom=((ReferenceValue)((Vector)ds.firstElement()).firstElement()).getKey();
                    priceOriginUp=2;
                    // A zero derivation column in the family and rate row counts as unset, so the
                    // rate's own column is used below. priceOriginUp then moves on to 3, or to 4
                    // if the rate has none either.
                    if (articleDerivatedFrom.getLongValue()==0) articleDerivatedFrom=null;
                    // A zero discount counts as none, so the rate or the family can still supply
                    // one. The same rule applies to the rate and family discounts below.
                    if (discountOriginUp==-1 && ((Long)((Value)((Vector)ds.firstElement()).elementAt(1)).getValue()!=0)) {
                        calculatedDiscount=(Value)((Vector)ds.firstElement()).elementAt(1);
                        discountOriginUp=2;
                    }
                }
            }


            if (rateId!=null){ //Si hay una tarifa en la transacción vemos cómo calcular el precio y % desde la tarifa en vez de desde el artículo.
                Vector db2=new Vector();
                db2.add(new FilterCondition(Rates.find().getField(3)));
                db2.add(new FilterCondition(Rates.find().getField(4)));
                db2.add(new FilterCondition(Rates.find().getField(2)));
                db2.add(new FilterCondition(Rates.find().getField(5)));
                // The result follows the request order: 0 derivation column, 1 final price column,
                // 2 discount, 3 multiplying factor.
                db2=DatabaseSession.getInstance().queryByAgent(Rates.find(), db2, rateId);
                // The rate's derivation column applies only when the family and rate row gave
                // none. articleFinalPrice only ever comes from here, while the factor is read
                // whenever there is a rate.
                if (articleDerivatedFrom==null){
                    articleDerivatedFrom=((ReferenceValue)db2.get(0)).getKey();
                    articleFinalPrice=((ReferenceValue)db2.get(1)).getKey();
                    priceOriginUp=3;
                    if (discountOriginUp==-1 && ((Long)((Value)db2.get(2)).getValue()!=0)) {
                        calculatedDiscount=(Value)db2.get(2);
                        discountOriginUp=3;
                    }
                }
                articleFinalPriceModeValue=(DecimalValue)db2.get(3);
            }

            // The family discount is considered only when no higher source gave a discount.
            if (articleFamily!=null && discountOriginUp==-1){
//Calculamos si puede haber descuento en familia
                db=new Vector();
                db.add(new FilterCondition(FamilyTable.getInstance().getField(3)));
                Vector f=DatabaseSession.getInstance().queryByAgent(FamilyTable.getInstance(), db, articleFamily); //Viene el descuento

                if (f!=null && f.size()>0){
                    if (((Long)((Value)f.firstElement()).getValue()!=0)){
                        calculatedDiscount=(Value)f.firstElement();
                        discountOriginUp=4;
                    }
                }
            }
            // A missing derivation column, or one below 1, falls back to sale price 1. This is
            // shown as the default row.
            if (articleDerivatedFrom==null || articleDerivatedFrom.getLongValue()<1){
                articleDerivatedFrom=new LongValue(1L); //Cogemos el precio desde el primero por defecto
                priceOriginUp=4;
            }
            // what tracks the price column actually read, and it changes when the rate's final
            // price column is used instead.
            int what=articleDerivatedFrom.getLongValue().intValue();
            Vector ads=new Vector();
            // Column codes map 1 to 5 onto fields 16 to 20, 6 to 8 onto 27 to 29, 9 onto 86 and 10
            // onto 26. A code outside 1 to 10 adds no column, which moves every later index in r.
            // The same map appears three times and all copies must agree.
            switch (articleDerivatedFrom.getLongValue().intValue()){
        case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
        case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
        case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
        case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
        case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
        case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
        case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
        case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
        case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break;  
        case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break;  
            }
            if (articleFinalPrice!=null) {
                switch (articleFinalPrice.getLongValue().intValue()){
            case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
            case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
            case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
            case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
            case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
            case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
            case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
            case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
            case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break;  
            case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break;  
                }
            }
    
            // Field 116 always follows the price columns. After the choice below it sits at
            // r.get(1) and is the article level discount.
            ads.add(new FilterCondition(Articles.getInstance().getField(116)));
            boolean saleWithVat=(Boolean)ValueCache.getByName("iva_incluido_en_ventas").getValue();
            boolean purchaseWithVat=(Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue();
            // The VAT conversion applies only to derivation columns 6 to 9, and only when the
            // sales and purchases VAT settings differ. Only in that case is field 36 requested as
            // an extra column, and the size check below depends on it.
            if (articleDerivatedFrom.getLongValue()>5 && articleDerivatedFrom.getLongValue()<10 && saleWithVat!=purchaseWithVat){
                ads.add(new FilterCondition(Articles.getInstance().getField(36)));
            }
            Vector r=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), ads, articleId);
            // When the rate names a final price column, the query returns two candidate price
            // columns ahead of field 116. That gives 4 entries in the VAT case or 3 otherwise, so
            // a choice is needed. The first column is kept if it has a value. Otherwise the rate's
            // final price column is used, and what follows it so the column 10 check below sees
            // the column actually read.
            if (r.size()==4 || (r.size()==3 &&  ( !(articleDerivatedFrom.getLongValue()>5 && articleDerivatedFrom.getLongValue()<10 && saleWithVat!=purchaseWithVat) ))){ //Hay que sacar que punto es el bueno calculado desde la tarifa
                if (((Value)r.get(0)).isNotEmpty()){
                    r.removeElementAt(1);
                }
                else{
                    r.removeElementAt(0);
                    what=articleFinalPrice.getLongValue().intValue();
                }
            }
            if (articleDerivatedFrom.getLongValue()>5 && articleDerivatedFrom.getLongValue()<10 && saleWithVat!=purchaseWithVat){  //compras con iva y ventas sin iva o viceversa. Hay que quitar o poner el iva en base a lo indicado en el iva nominal
                long damount=(Long)((Value)r.firstElement()).getValue();  //Precio maestro
                int decimals=((DecimalValue)r.firstElement()).getDecimals();
                long pivavalueasmicros=(Long)((Value)r.elementAt(1)).getValue();  //Iva para trasladar
                if (saleWithVat){
                    // The factor is 1_000_000 + 100·v in micros. For example, v = 2_100 gives
                    // 1_210_000, which is 1.21 times with 1_000_000 as one. The result keeps the
                    // decimals of the master price.
                    calculatedPrice= FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(damount, 1000_000L + pivavalueasmicros*100L),decimals);
                }
                else{
                    long divisor = 1000_000L + pivavalueasmicros*100L;
                    // The divisor is zero only when v·100 equals -1_000_000. In that case the
                    // master price is kept unconverted instead of dividing.
                    if (divisor != 0) {
                        calculatedPrice= FixedPointMath.fromMicros(FixedPointMath.divideToMicros(damount,divisor),decimals);
                    } else {
                        calculatedPrice= FixedPointMath.fromMicros(damount, decimals);
                    }
                }
            }
            else{
                // Column 10 is a base value multiplied by a factor rather than a price. The factor
                // is the rate's (Rates field 5), replaced by the client's field 111 when a client
                // is given and that field is not empty. The result takes the factor's decimals, so
                // a factor must come from the rate or the client.
                if (what==10){
                    if (clientId!=null && clientId.isNotEmpty()){
                        Vector rs=new Vector();
                        rs.add(new FilterCondition(PersonaTable.getPersonaTable().getField(111)));
                        Vector rrr=DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), rs, clientId);
                        if (((Value)rrr.get(0)).isNotEmpty()){
                            articleFinalPriceModeValue=(DecimalValue)rrr.get(0);
                        }
                    }

                    calculatedPrice=FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(((DecimalValue)r.get(0)).getAmount(), articleFinalPriceModeValue.getAmount()),articleFinalPriceModeValue.getDecimals());


                }
                else{
                    calculatedPrice=(Value)r.firstElement();    //Valor cogido desde el valor fijo en la ficha del artículo
                }
            }

            // The article discount is taken without a zero check, so the discount always ends with
            // a source.
            if (discountOriginUp==-1){
                calculatedDiscount=(Value)r.get(1);
                discountOriginUp=5;
            }
        }
        LongValue articleDerivatedFrom=null;
        LongValue articleFinalPrice=null;
        // This second read of the rate is independent of the hierarchy above and only feeds the
        // comparison rows on the right.
        if (rateId!=null){
            Vector db2=new Vector();
            db2.add(new FilterCondition(Rates.find().getField(3)));
            db2.add(new FilterCondition(Rates.find().getField(4)));
            db2=DatabaseSession.getInstance().queryByAgent(Rates.find(), db2, rateId);
            articleFinalPrice=((ReferenceValue)db2.get(0)).getKey();
            articleDerivatedFrom=((ReferenceValue)db2.get(1)).getKey();
        }
    
        Value calculatedPurchasePrice=null;

        Vector ads=new Vector();
        // Field 27 is always first, so r.firstElement() is shown as the last purchase net price
        // whatever the rate says.
        ads.add(new FilterCondition(Articles.getInstance().getField(27)));
        if (articleFinalPrice!=null){
            switch (articleFinalPrice.getLongValue().intValue()){

            case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
            case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
            case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
            case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
            case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
            case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
            case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
            case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
            case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break;  
            case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break;  
            }
        }
        if (articleDerivatedFrom!=null) {
            switch (articleDerivatedFrom.getLongValue().intValue()){
        case 1: ads.add(new FilterCondition(Articles.getInstance().getField(16))); break;
        case 2: ads.add(new FilterCondition(Articles.getInstance().getField(17)));  break;
        case 3: ads.add(new FilterCondition(Articles.getInstance().getField(18)));  break;
        case 4: ads.add(new FilterCondition(Articles.getInstance().getField(19)));  break;
        case 5: ads.add(new FilterCondition(Articles.getInstance().getField(20)));  break;
        case 6: ads.add(new FilterCondition(Articles.getInstance().getField(27)));  break;
        case 7: ads.add(new FilterCondition(Articles.getInstance().getField(28)));  break;
        case 8: ads.add(new FilterCondition(Articles.getInstance().getField(29)));  break;
        case 9: ads.add(new FilterCondition(Articles.getInstance().getField(86)));  break; 
        case 10: ads.add(new FilterCondition(Articles.getInstance().getField(26)));  break; 
            }
        }

        Vector r=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), ads, articleId);
        calculatedPurchasePrice=(Value)r.firstElement();
        // When both rate columns were requested, the first non-empty one becomes the rate price
        // row. Without a rate only field 27 is read and that row stays empty.
        if (r.size()==3){ //Hay que sacar que punto es el bueno calculado desde la tarifa
            if (((Value)r.get(1)).isNotEmpty()){
                r.removeElementAt(2);
            }
            else{
                r.removeElementAt(1);
            }
        }
        Value ruppricefrom=null;
        if (r.size()>1){
            ruppricefrom=(Value)r.elementAt(1);
        }
    

    
    
        Value lastSalePrice = null;
        Value lastSaleDiscount=null;
        String lastSaledesc="";
        if (clientId!=null){

            FilterList fl=new FilterList();
            // The criterion joins each line to its document through line item 0, so that document
            // fields 1 and 3 can be selected and filtered.
            fl.addCriterion((ListField)document.lineas.getItem(0), true);

            Vector fs=new Vector();
            fs.add(new FilterCondition(document.lineas.getItem(3)));
            fs.add(new FilterCondition(document.lineas.getItem(4)));
            fs.add(new FilterCondition(document.getField(1), fl));

            Vector of=new Vector();
            of.add(new FilterNode(new FilterCondition(document.getField(3), fl),clientId));
            of.add(new FilterNode(new FilterCondition(document.lineas.getItem(1)), articleId));
            // Rows are sorted descending on the last selected column, document field 1, and only
            // the first row is read. Its text is shown in parentheses next to the price and
            // discount labels.
            r=DatabaseSession.getInstance().queryOrderedFull(document.lineas, fs, of, 1,(FilterCondition)fs.lastElement(), SortOrder.DESCENDING, false);
            if (r.size() > 0) {
                lastSalePrice=(Value)((Vector)r.firstElement()).elementAt(0);
                lastSaleDiscount=(Value)((Vector)r.firstElement()).elementAt(1);
                lastSaledesc=" ("+((Value)((Vector)r.firstElement()).elementAt(2)).asText()+ ")";
            }


        }
    


        String lastArticleSaleDesc="";
        Value lastArticleSalePrice=null;
        Value lastArticleSaleDiscount=null;
    
        FilterList fl=new FilterList();
        fl.addCriterion((ListField)document.lineas.getItem(0), true);

        Vector fs=new Vector();
        fs.add(new FilterCondition(document.lineas.getItem(3)));
        fs.add(new FilterCondition(document.lineas.getItem(4)));
        fs.add(new FilterCondition(document.getField(1), fl));
        Vector of=new Vector();
        of.add(new FilterNode(new FilterCondition(document.lineas.getItem(1)), articleId));
        // This is the same query without the client filter, giving the last line for this article
        // in any document.
        r=DatabaseSession.getInstance().queryOrderedFull(document.lineas, fs, of, 1,(FilterCondition)fs.lastElement(), SortOrder.DESCENDING, false);
        if (r.size() > 0) {
            lastArticleSalePrice=(Value)((Vector)r.firstElement()).elementAt(0);
            lastArticleSaleDiscount=(Value)((Vector)r.firstElement()).elementAt(1);
            lastArticleSaleDesc=" ("+((Value)((Vector)r.firstElement()).elementAt(2)).asText()+ ")";
        }

        String r0="";
        Vector stockValues=new Vector();
        stockValues.add(new FilterCondition(Articles.getInstance().getField(50)));
        stockValues=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), stockValues, articleId);
        // The stock text is set only when exactly one value comes back. Otherwise row 15 holds an
        // empty label.
        if (stockValues!=null && stockValues.size()==1){
            r0=Messages.get("existencias")+": "+((Value)stockValues.elementAt(0)).asText();
        }

    
    
        final WatermarkedPanel p=new WatermarkedPanel();
        p.applyLayout(new GridBagLayout());
        p.addChild(new HelpLabel(Messages.get("origenDelPrecio")), new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioEspecialCliente")), new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioEspecialTarifa")), new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioSegunFamiliaYTarifa")), new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("precioSegunTarifa")), new GridBagConstraints(1,4,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.format("precioDeVenta1",new String[]{"1"})+" ("+Messages.get("porDefecto")+")"), new GridBagConstraints(1,5,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        // priceOriginUp always ends between 0 and 4 here, because the hierarchy falls back to 4.
        // Adding 1 puts the marker on rows 1 to 5 beside the matching label. A new price source
        // needs a new label row and moves every row below it.
        p.addChild(new ImagePanel(IconLoader.load("marcado.png", 20,20,false,ThemeManager.foregroundColor)), new GridBagConstraints(0,priceOriginUp+1,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(" "), new GridBagConstraints(1,6,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("origenDelDescuento")), new GridBagConstraints(0,7,2,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoEspecialCliente")), new GridBagConstraints(1,8,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoEspecialTarifa")), new GridBagConstraints(1,9,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunFamiliaYTarifa")), new GridBagConstraints(1,10,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5*8),0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunTarifa")), new GridBagConstraints(1,11,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunFamilia")), new GridBagConstraints(1,12,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(Messages.get("descuentoSegunArticulo")), new GridBagConstraints(1,13,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        // discountOriginUp always ends between 0 and 5, because the article discount at the end of
        // the hierarchy is taken unconditionally. Adding 8 gives rows 8 to 13.
        p.addChild(new ImagePanel(IconLoader.load("marcado.png", 20,20,false,ThemeManager.foregroundColor)), new GridBagConstraints(0,discountOriginUp+8,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(r0), new GridBagConstraints(1,15,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));




        if (RolePermissions.articleMovements){
            ImageButton b1=new ImageButton(Messages.get("movimientosDeArticulo"));
            // Each button closes this panel before opening the article view, which is why the
            // lambdas capture the final p.
            b1.addClickListener((ae) -> {
                MenuActions.closeWindow(p.getComponent2());
                MenuActions.showArticleControlWith(3,articleId);
            });


            p.addChild(b1, new GridBagConstraints(1,16,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
        // The warehouse breakdown is offered only when more than one warehouse exists.
        if (RolePermissions.articleBreakdown && DatabaseSession.getInstance().countFor(Warehouse.getWarehouse(), new Vector())>1){
            ImageButton stockButton=new ImageButton(Messages.format("desglosePor1",new String[]{Messages.get("almacen")}));
            stockButton.addClickListener((ae) -> {
                MenuActions.closeWindow(p.getComponent2());
                MenuActions.showArticleControlWith(0,articleId);
            });

            p.addChild(stockButton, new GridBagConstraints(1,17,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
        if (RolePermissions.articleBreakdown && ((Boolean)ValueCache.getByName("usar_lotes").getValue())){
            ImageButton stockButton=new ImageButton(Messages.format("desglosePor1",new String[]{Messages.get("lote")}));
            stockButton.addClickListener((ae) -> {
                MenuActions.closeWindow(p.getComponent2());
                MenuActions.showArticleControlWith(2,articleId);
            });

            p.addChild(stockButton, new GridBagConstraints(1,18,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
        if (RolePermissions.priceControl){
            ImageButton c=new ImageButton(Messages.get("calculoDePrecios"));
            c.addClickListener((ae) -> {
                MenuActions.closeWindow(p.getComponent2());
                MenuActions.showArticleControlWith(4,articleId);
            });
            p.addChild(c, new GridBagConstraints(1,19,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        }
    
    
        ImageButton ayudaArticulos=new ImageButton("ayuda.png",ThemeManager.largeSpacing);
        ayudaArticulos.setTooltip(Messages.get("ayuda"));
    
        ayudaArticulos.addClickListener((ae) -> {
            MenuActions.closeWindow(p.getComponent2());
            MenuActions.showHelpForTopic(4365);
        });
    
    
        // The help button sits in column 4, spanning 30 rows and anchored to the south east, so it
        // stays bottom right however many rows are added.
        p.addChild(ayudaArticulos, new GridBagConstraints(4,0,1,30,0,0,GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));

        // base2 counts the rows of the value columns 2 and 3 separately from the fixed label rows
        // in column 1.
        int base2=0;
        p.addChild(new HelpLabel(Messages.get("precioActual")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(actualPrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioCalculado")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(calculatedPrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioTarifa")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));


        if (ruppricefrom!=null) p.addChild(new HelpLabel(ruppricefrom.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioEspecialTarifa")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (specialPrice!=null) p.addChild(new HelpLabel(specialPrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("precioNetoUltimaCompra")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(calculatedPurchasePrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("ultimoPrecioCliente")+lastSaledesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastSalePrice!=null) p.addChild(new HelpLabel(lastSalePrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.format("ultimo1",new String[]{Messages.get("precio")})+lastArticleSaleDesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastArticleSalePrice!=null) p.addChild(new HelpLabel(lastArticleSalePrice.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;

        // rateId and clientId were already normalised, so zero ids arrive here as null. The row is
        // added only when a result comes back.
        if (onlyPriceMode!=null){ //Precio de acabados
            DecimalValue result=calculateUnitPrice(DatabaseSession.getInstance(), articleId, rateId, onlyPriceMode, clientId);
            if (result!=null){
                p.addChild(new HelpLabel(Messages.get("preciosAcabados")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
                p.addChild(new HelpLabel(result.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
                base2++;
            }
        }
        // This leaves an empty row between the price block and the discount block.
        base2++;

        p.addChild(new HelpLabel(Messages.get("descuentoActual")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(actualDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("descuentoCalculado")+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        p.addChild(new HelpLabel(calculatedDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.get("ultimoDescuentoCliente")+lastSaledesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastSaleDiscount!=null) p.addChild(new HelpLabel(lastSaleDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        p.addChild(new HelpLabel(Messages.format("ultimo1",new String[]{Messages.get("descuento")})+lastArticleSaleDesc+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        if (lastArticleSaleDiscount!=null) p.addChild(new HelpLabel(lastArticleSaleDiscount.asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
        base2++;
        // The second increment leaves an empty row before the sale prices.
        base2++;


        Vector db=new Vector();
        // Consecutive fields from 16 are read up to the configured number of sale prices. One row
        // is added per value returned.
        for (int i=0; i<((Integer)ValueCache.getByName("numero_de_precios_de_venta").getValue()); i++){
            db.add(new FilterCondition(Articles.getInstance().getField(16+i)));
        }
        r=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), db, articleId);
        for (int i=0; i<r.size();i++){
            p.addChild(new HelpLabel(Messages.format("precioDeVenta1",new String[]{String.valueOf(i+1)})+": "), new GridBagConstraints(2,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
            p.addChild(new HelpLabel(((Value)r.elementAt(i)).asText()), new GridBagConstraints(3,base2,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets,0,0));
            base2++;
        }



    
        Dialogs.showPanel(p, Messages.get("informacionPrecios"));

    }

    /**
     * Returns the first value found for the agents, preferring agent2, and a zero amount with 2
     * decimals when neither yields one.
     */
    public static CurrencyValue findOperation(DatabaseSession session,
                                              LongValue agent1, LongValue agent2) {
        // A key of 0 counts as no agent.
        if (agent1 != null && agent1.getValue().longValue() == 0) agent1 = null;
        if (agent2 != null && agent2.getValue().longValue() == 0) agent2 = null;
        Section OperationAgent = session.sessionHelper.getSection(57);
        Section RiskingOperation = session.sessionHelper.getSection(54);
        if (agent2 != null) {
            Vector<FilterCondition> v = new Vector<FilterCondition>();
            v.add(new FilterCondition(OperationAgent.getField(27)));
            Vector<Object> v2 = session.queryByAgent(OperationAgent, v, agent2);
            if (v2 != null && v2.size() > 0) {
                // agent2's value is used only when nonzero; otherwise agent1 is tried.
                if (((CurrencyValue) v2.firstElement()).getCents().longValue() != 0) {
                    return (CurrencyValue) v2.firstElement();
                }
            }
        }
        if (agent1 != null) {
            Vector<FilterCondition> v = new Vector<FilterCondition>();
            v.add(new FilterCondition(RiskingOperation.getField(1)));
            Vector<Object> v2 = session.queryByAgent(RiskingOperation, v, agent1);
            if (v2 != null && v2.size() > 0) {
                // Unlike agent2, agent1's value is returned even when it is zero.
                return (CurrencyValue) v2.firstElement();
            }
        }
        return new CurrencyValue(0L, 2);
    }

    /**
     * Shortcut for updateStateChecked that always checks the follow-up document exists.
     */
    public static void updateState(BaseTable doc, LongValue docKey, LongValue oldState,
                                   LongValue newState) {
        updateStateChecked(doc, docKey, oldState, newState, true);
    }

    /**
     * Writes newState into field 16 of one document, after an optional payment range confirmation
     * and, with checkCopy, a check that the matching follow-up document exists.
     */
    public static void updateStateChecked(BaseTable doc, LongValue docKey, LongValue oldState,
                                          LongValue newState, boolean checkCopy) {
        FilterList fl = new FilterList((ListField) doc.getField(6),
                true);
        Vector fiels = new Vector();
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(21), fl));
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(22), fl));
        fiels.add(new FilterCondition(doc.getField(21)));
        fiels.add(new FilterCondition(doc.getField(6)));
        // Result order follows fiels: 0 and 1 are the payment method's bounds, 2 is doc field 21,
        // 3 is doc field 6.
        Vector res = DatabaseSession.getInstance().queryByAgent(doc, fiels, docKey);
        // With a payment method set and field 21 below bound 0 or above bound 1, the user must
        // confirm; any answer other than 0 leaves the state unchanged.
        if (res != null && !((Value) res.elementAt(3)).isEmpty() &&
                (((Value) res.elementAt(0)).compareTo((Value) res.elementAt(2)) > 0 ||
                        ((Value) res.elementAt(1)).compareTo((Value) res.elementAt(2)) < 0) &&
                Dialogs.confirmMessage(Messages.get("formaDePago") + ": " +
                        Messages.get("importeFueraDeRango") + "\n" +
                        Messages.get("deseasContinuar")) != 0) return;
        boolean checkJump = true;
        if (checkCopy) {
            switch (newState.getValue().intValue()) {
                case 4:
                    if ((doc instanceof BudgetDocument)) {
                        // Moving a budget to 4 needs order rows for it, and an order to 5 needs
                        // albaran rows; other states are not checked.
                        checkJump = findAgentRows((DocumentoComercial) doc, docKey, OrderDocument.getStandardInstance()) != null;
                    }
                    break;
                case 5:
                    if ((doc instanceof OrderDocument)) {
                        checkJump = findAgentRows((DocumentoComercial) doc, docKey, AlbaranView.getAlbaran()) != null;
                    }
                    break;
            }
        }
        // Nothing is written when the state is unchanged or the follow-up check failed.
        if (!(!newState.equals(oldState) && checkJump)) return;
        Vector llink_index = new Vector();
        llink_index.add(doc.getField(16));
        Vector llink = new Vector();
        llink.add(newState);
        DatabaseSession.getInstance().updateLinks(doc, docKey, llink_index, llink);
        // When an order reaches 5, the budgets it came from that are in state 3 or 4 are moved to
        // 5 as well; budgets in other states are left as they are.
        if ((doc instanceof OrderDocument) && newState.getValue().longValue() == 5L) {
            Vector r1v = new Vector();
            r1v.add(docKey);
            Vector r2v = PaymentAllocator.findMatchesReverse(OrderDocument.getStandardInstance(), r1v,
                    BudgetDocument.getStandardInstance());
            Vector effect = new Vector();
            effect.add(new LongValue(3L));
            effect.add(new LongValue(4L));
            Vector filterfi = new Vector();
            filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()), r2v));
            filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getField(16)),
                    effect));
            Vector llink2_index = new Vector();
            llink2_index.add(BudgetDocument.getStandardInstance().getField(16));
            Vector llink2 = new Vector();
            llink2.add(new LongValue(5L));
            DatabaseSession.getInstance().updateLinksWhere(BudgetDocument.getStandardInstance(), filterfi,
                    llink2_index, llink2);
        }
    }

    /**
     * Shortcut for generateDocumentsAsync with no new date.
     */
    public static void generateDocuments(final BaseTable doc,
                                         final Vector selection, LongValue newState) {
        generateDocumentsAsync(doc, selection, newState, (CalendarDate) null);
    }

    /**
     * Checks the selected documents' payment ranges on the calling thread, then creates the
     * follow-up documents and updates states on a background thread behind a progress dialog.
     */
    public static void generateDocumentsAsync(final BaseTable doc,
                                              final Vector selection, final LongValue newState, final CalendarDate newDate) {
        generateDocumentsAsync(doc, selection, newState, newDate, null);
    }

    /** As above; written (when given) runs on the event thread once the states are written. */
    public static void generateDocumentsAsync(final BaseTable doc, final Vector selection, final LongValue newState,
                                              final CalendarDate newDate, final Runnable written) {
        FilterList fl = new FilterList((ListField) doc.getField(6),
                true);
        Vector fiels = new Vector();
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(21), fl));
        fiels.add(new FilterCondition(PaymentMethodTable.getInstance().getField(22), fl));
        fiels.add(new FilterCondition(doc.getField(21)));
        fiels.add(new FilterCondition(doc.getField(6)));
        Vector filterfi = new Vector();
        filterfi.add(new FilterNode(new FilterCondition(doc.getKeyField()), selection));
        // Each row holds the same four values as in updateStateChecked, one row per selected key.
        Vector r1v = DatabaseSession.getInstance().queryFromStart((Section) doc, fiels, filterfi);
        for (Iterator r1i = r1v.iterator(); r1i.hasNext(); ) {
            Vector r2v = (Vector) r1i.next();
            if (!((Value) r2v.elementAt(3)).isEmpty() &&
                    (((Value) r2v.elementAt(0)).compareTo((Value) r2v.elementAt(2)) > 0 ||
                            ((Value) r2v.elementAt(1)).compareTo((Value) r2v.elementAt(2)) < 0)) {
                // The user is asked at most once: declining aborts everything, accepting skips
                // checking the remaining rows.
                if (Dialogs.confirmMessage(Messages.get("formaDePago") + ": " +
                        Messages.get("importeFueraDeRango") + "\n" +
                        Messages.get("deseasContinuar")) != 0) return;
                else break;
            }
        }
        final ProgressDialog pd = new ProgressDialog(Messages.get("crearDocumentos"),
                true, false);
        pd.setProgress(3);
        new Thread(new Runnable() {
            public void run() {
                // Starts empty, so with a state other than 4 or 5, or a document of the wrong
                // type, nothing is created but the states below are still written; only a null
                // from createDocument skips them.
                Vector generated = new Vector();
                AttachmentBaseTable newTc = null;
                switch (newState.getValue().intValue()) {
                    case 4:
                        if ((doc instanceof BudgetDocument)) {
                            generated = createDocument((DocumentoComercial) doc, selection,
                                    OrderDocument.getStandardInstance(), pd, newDate);
                            newTc = OrderDocument.getStandardInstance();
                        }
                        break;
                    case 5:
                        if ((doc instanceof OrderDocument)) {
                            generated = createDocument((DocumentoComercial) doc, selection,
                                    AlbaranView.getAlbaran(), pd, newDate);
                            newTc = AlbaranView.getAlbaran();
                        }
                        break;
                }
                if (generated != null) {
                    pd.advance(selection.size());
                    Vector llink_index = new Vector();
                    llink_index.add(doc.getField(16));
                    for (Iterator it = selection.iterator(); it.hasNext(); ) {
                        LongValue v = (LongValue) it.next();
                        Vector llink = new Vector();
                        llink.add(newState);
                        DatabaseSession.getInstance().updateLinks(doc, v, llink_index, llink);
                        pd.resetSubProgress();
                    }
                    // Same budget cascade as in updateStateChecked, for the whole selection.
                    if ((doc instanceof OrderDocument) && newState.getValue().longValue() == 5L) {
                        Vector r1v = PaymentAllocator.findMatchesReverse(OrderDocument.getStandardInstance(), selection,
                                BudgetDocument.getStandardInstance());
                        Vector effect = new Vector();
                        effect.add(new LongValue(3L));
                        effect.add(new LongValue(4L));
                        Vector filterfi = new Vector();
                        filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getKeyField()), r1v));
                        filterfi.add(new FilterNode(new FilterCondition(BudgetDocument.getStandardInstance().getField(16)),
                                effect));
                        Vector llink2_index = new Vector();
                        llink2_index.add(BudgetDocument.getStandardInstance().getField(16));
                        Vector llink2 = new Vector();
                        llink2.add(new LongValue(5L));
                        DatabaseSession.getInstance().updateLinksWhere(BudgetDocument.getStandardInstance(), filterfi,
                                llink2_index, llink2);
                    }
                }
                if (written != null) SwingUtilities.invokeLater(written);
                // Disposed before the question below, so the progress dialog is never left open
                // behind it.
                pd.dispose();
                // newTc is set whenever generated has elements, so the size check keeps it from
                // being dereferenced as null.
                if (generated != null && generated.size() > 0 &&
                        Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[]{
                                Integer.toString(generated.size()), newTc.getTitle()}) +
                                "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
                    // A single document is opened directly; several are opened as a list filtered
                    // on their keys.
                    if (generated.size() == 1) {
                        MenuActions.showRecordEditorAt(newTc, (LongValue) generated.firstElement());
                    } else {
                        Vector v = new Vector();
                        v.add(new FilterNode(new FilterCondition(newTc.getKeyField()), generated));
                        MenuActions.openDocuments(newTc, v, true);
                    }
                }
            }
        }).start();
    }

	/** Adds the lines of the promotions that match the lines of each document. */
	public static void applyPromotions(DocumentoComercial document, Vector lines, ActionListener actionListener) {
		// When checkNotManagedYet rejects the documents, nothing is written and the listener is
		// not called.
		if (!checkNotManagedYet(document, lines))
			return;
		int longitudCantidad = ValueCache.get("decimales_cantidades_ventas").getInteger();
		int longitudPrecio = ValueCache.get("decimales_precios_ventas").getInteger();
		// Each element of lines is a document number, not a line key.
		for (LongValue documentNumber : (Vector<LongValue>) lines) {
			Vector<FilterNode> filterNodes = new Vector<FilterNode>();
			Vector<FilterCondition> columns1 = new Vector<FilterCondition>();
			columns1.add(new FilterCondition(document.getField(8)));
			columns1.add(new FilterCondition(document.getField(3)));
			// Element 0 of the result is read as the customer reference and element 1 as the
			// department reference, so the order of these two columns matters.
			Vector parametersValue1 = DatabaseSession.getInstance().queryByAgent(document, columns1, documentNumber);
			ReferenceValue customerNumber = (ReferenceValue) parametersValue1.elementAt(0);
			LongValue customerNumberLongValue = customerNumber.getKey();
			ReferenceValue departmentNumber = (ReferenceValue) parametersValue1.elementAt(1);
			LongValue departmentNumberLongValue = departmentNumber.getKey();
			Vector<FilterCondition> columns = new Vector<FilterCondition>();
			// Row positions in parametersValue follow this column order: 0 article, 1 quantity, 2
			// price, and 3 to 5 are copied unchanged into gift lines.
			columns.add(new FilterCondition(document.lineas.getField(1)));// 0
			columns.add(new FilterCondition(document.lineas.getField(2)));// 1
			columns.add(new FilterCondition(document.lineas.getField(3)));// 2
			columns.add(new FilterCondition(document.lineas.getField(4)));// 3
			columns.add(new FilterCondition(document.lineas.getField(5)));// 4
			columns.add(new FilterCondition(document.lineas.getField(6)));// 5
			filterNodes.addElement(new FilterNode(new FilterCondition(document.lineas.getField(0)), documentNumber));
			Vector<Vector> parametersValue = DatabaseSession.getInstance().queryOrderedFull(document.lineas, columns, filterNodes, 0, null, null, false);
			Vector<LongValue> IDs1 = new Vector<LongValue>();
			// Only lines with a positive article id are collected, and this list limits which
			// promotions are loaded.
			for (Vector v : parametersValue)
				if ((Long) ((Value)v.elementAt(0)).getValue() > 0L)
					IDs1.add((LongValue)v.elementAt(0));
			Vector<FilterCondition> columns2 = new Vector<FilterCondition>();
			columns2.add(new FilterCondition(Promotion.getInstance().getField(1)));// 0
			columns2.add(new FilterCondition(Promotion.getInstance().getField(2)));// 1
			columns2.add(new FilterCondition(Promotion.getInstance().getField(3)));// 2
			columns2.add(new FilterCondition(Promotion.getInstance().getField(4)));// 3
			columns2.add(new FilterCondition(Promotion.getInstance().getField(5)));// 4
			// Becomes column 5 of each promotion row, which is written to field 6 of gift lines
			// for a different article.
			columns2.add(new FilterCondition(Articles.getInstance().getField(36), new FilterList((ListField)Promotion.getInstance().getField(3), true)));
			filterNodes = new Vector<FilterNode>();
			// Promotions are restricted to this document's customer.
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(0)), customerNumberLongValue));
			filterNodes.add(new FilterNode(6));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(6)), null, 12));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(6)), new CalendarDate(true), 4));
			filterNodes.add(new FilterNode(6));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(7)), null, 12));
			filterNodes.lastElement().children.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(7)), new CalendarDate(true), 3));
			// Promotions must name one of the articles present in the document's lines.
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(1)), IDs1));
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(2)), new DecimalValue(0L,0), 1));
			filterNodes.add(new FilterNode(new FilterCondition(Promotion.getInstance().getField(4)), new DecimalValue(0L,0), 1));
			Vector<Vector> promotionsList = DatabaseSession.getInstance().queryOrderedFull(Promotion.getInstance(), columns2, filterNodes, 0, null, null, false);
			// Gift lines are numbered after the existing ones, e.g. 4 existing lines give the
			// first gift line the value 5 in field 12.
			int i = parametersValue.size()+1;
			LongValue vatTypeKey = null;
			if (document instanceof InvoiceListView) {
				Vector<FilterCondition> columns3 = new Vector<FilterCondition>();
				columns3.add(new FilterCondition(document.getField(78)));
				parametersValue1 = DatabaseSession.getInstance().queryByAgent(document, columns3, documentNumber);
				if (parametersValue1!=null) {
					// vatTypeKey stays null for other document types or when the query returns
					// null.
					vatTypeKey = ((ReferenceValue)parametersValue1.firstElement()).getKey();
				}
			}
			for (Vector promo : promotionsList) {
				LongValue idArticulo = (LongValue)promo.elementAt(0);
				long cantidadCompra = (Long) ((Value)promo.elementAt(1)).getValue();
				LongValue idArticuloPromocionado = (LongValue)promo.elementAt(2);
				long cantidadRegalo = (Long) ((Value)promo.elementAt(3)).getValue();
				long porcentajeDescuento = (Long) ((Value)promo.elementAt(4)).getValue();
				// Quantities from every line of the same article are added together before the
				// promotion threshold is checked.
				long cantidadArticulo = 0;
				for (Vector v : parametersValue)
					if (((Value)v.elementAt(0)).equals(idArticulo))
						cantidadArticulo += (Long) ((Value)v.elementAt(1)).getValue();
				long cantidadRegaladaTotal = 0;
				// Each full purchase quantity earns one gift quantity, e.g. buy 3 get 1 on 7 units
				// gives 2 gifted with 1 left over. cantidadCompra must be positive or this loop
				// never ends.
				while (cantidadArticulo >= cantidadCompra) {
					cantidadRegaladaTotal += cantidadRegalo;
					cantidadArticulo -= cantidadCompra;
				}
				// No line is added when the purchased amount is below the threshold.
				if (cantidadRegaladaTotal==0)
					continue;
				// For the same article, the price and columns 3 to 5 come from the first matching
				// line, and only one gift line is added (the break).
				if (idArticuloPromocionado.equals(idArticulo)) {
					for (Vector v : parametersValue)
						if (((Value)v.elementAt(0)).equals(idArticulo)) {
							Vector campos = new Vector();
							campos.add(document.lineas.getField(0));
							campos.add(document.lineas.getField(1));
							campos.add(document.lineas.getField(2));
							campos.add(document.lineas.getField(3));
							campos.add(document.lineas.getField(4));
							campos.add(document.lineas.getField(5));
							campos.add(document.lineas.getField(6));
							campos.add(document.lineas.getField(10));
							campos.add(document.lineas.getField(12));
							Vector valores = new Vector();
							valores.add(documentNumber);
							valores.add((Value)v.elementAt(0));
							valores.add(FixedPointMath.fromMicros(cantidadRegaladaTotal, longitudCantidad));
							// porcentajeDescuento is multiplied by 100 before being applied to the
							// price through multiplyRoundMicros.
							long precio = FixedPointMath.multiplyRoundMicros((Long) ((Value)v.elementAt(2)).getValue(), 100L * porcentajeDescuento);
							valores.add(FixedPointMath.fromMicros(precio, longitudPrecio));
							valores.add((Value)v.elementAt(3));
							valores.add((Value)v.elementAt(4));
							valores.add((Value)v.elementAt(5));
							valores.add(new TextValue(Messages.get("promociones")));
							valores.add(new IntValue(i++));
							DatabaseSession.getInstance().firstRecord(document.lineas, campos, valores, false);
							break;
						}
				} else if (idArticuloPromocionado.getNumber() > 0L) {
					Vector result = calculatePrices(DatabaseSession.getInstance(), idArticuloPromocionado, customerNumberLongValue, departmentNumberLongValue, vatTypeKey);
					Vector campos = new Vector();
					campos.add(document.lineas.getField(0));
					campos.add(document.lineas.getField(1));
					campos.add(document.lineas.getField(2));
					campos.add(document.lineas.getField(3));
					campos.add(document.lineas.getField(4));
					campos.add(document.lineas.getField(6));
					campos.add(document.lineas.getField(10));
					campos.add(document.lineas.getField(12));
					Vector valores = new Vector();
					valores.add(documentNumber);
					valores.add(idArticuloPromocionado);
					valores.add(FixedPointMath.fromMicros(cantidadRegaladaTotal, longitudCantidad));
					long precio = FixedPointMath.multiplyRoundMicros((Long) ((Value)result.firstElement()).getValue(), 100L * porcentajeDescuento);
					valores.add(FixedPointMath.fromMicros(precio, longitudPrecio));
					valores.add((Value)result.elementAt(1));
					valores.add((Value)promo.elementAt(5));
					valores.add(new TextValue(Messages.get("promociones")));
					valores.add(new IntValue(i++));
					DatabaseSession.getInstance().firstRecord(document.lineas, campos, valores, false);
				}
			}
		}
		// Called once after all documents, even when no gift line was added.
		actionListener.actionPerformed(null);
	}

	/** Adjusts the line prices of the documents for VAT not included, in a background thread when there are several. */
	public static void adjustForVatNotIncluded(DocumentoComercial document, Vector lines, ActionListener actionListener) {
		if (!checkNotManagedYet(document, lines))
			return;
		// Several documents run on a background NodeFieldMap thread with a progress dialog. A
		// single document runs here and reports success. An empty list does nothing and does not
		// call the listener.
		if (lines.size()>1) {
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("ajustarParaIvaNoIncluido"), false, true);
			progressDialog.setProgress(lines.size());
			progressDialog.showDialog();
			new NodeFieldMap("AjustarParaIvaNoIncluido", lines, document, progressDialog, actionListener).start();
		} else if (lines.size()==1) { 
			LongValue line = (LongValue) lines.firstElement();
			adjustLineTotals(document, line);
			actionListener.actionPerformed(null);
			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}

	/**
	 * Recomputes field 3 of every line whose field 0 equals line, and clears fields 4 and 5 on the
	 * lines that change.
	 */
	private static void adjustLineTotals(DocumentoComercial document, LongValue line) {
		Vector fields = new Vector();
		fields.add(document.lineas.getField(3));
		fields.add(document.lineas.getField(4));
		fields.add(document.lineas.getField(5));
		DecimalField field = (DecimalField) document.lineas.getField(3);
		int decimalesIVA = field.getPrecision();
		field = (DecimalField) document.lineas.getField(7);
		int decimales = field.getPrecision();
		Vector<FilterCondition> camposFiltro = new Vector<FilterCondition>();
		camposFiltro.add(new FilterCondition(document.lineas.getKeyField()));
		camposFiltro.add(new FilterCondition(document.lineas.getField(7)));
		camposFiltro.add(new FilterCondition(document.lineas.getField(6)));
		camposFiltro.add(new FilterCondition(document.lineas.getField(2)));
		Vector<FilterNode> filterNodes = new Vector<FilterNode>();
		filterNodes.add(new FilterNode(new FilterCondition(document.lineas.getField(0)), line));
		Vector<Vector> parametersValue = DatabaseSession.getInstance().queryFromStart(document.lineas, camposFiltro, filterNodes);
		// Recompute each line's value and store it only where it changed
		for (Vector params : parametersValue) {
			DecimalValue cantidad = (DecimalValue)params.elementAt(1);
			CurrencyValue importe = (CurrencyValue)params.elementAt(2);
			DecimalValue iva = (DecimalValue)params.elementAt(3);
			long cantidadv = cantidad.getAmount();
			long importev = importe.getCents();
			// Field 7 is divided by the factor built from field 6 and rounded to decimales. It is
			// then multiplied back by the same factor and rounded again, and finally divided by
			// field 2 at the precision of field 3.
			DecimalValue nuevoVal = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.fromMicros(FixedPointMath.divideToMicros(cantidadv, 1000000L + importev*100L), decimales).getAmount(), 1000000L + importev*100L), decimales).getAmount(), iva.getAmount()), decimalesIVA);
			// Rows whose recomputed value equals cantidadv are left untouched.
			if (nuevoVal.getAmount().longValue()!=cantidadv) {
				Vector values = new Vector();
				values.add(nuevoVal);
				values.add(new CurrencyValue(0L,0));
				values.add(new CurrencyValue(0L,0));
				DatabaseSession.getInstance().updateLinks(document.lineas, (LongValue)params.elementAt(0), fields, values);
			}
		}
	}

	/** Applies discounts to the documents with the given mode, in a background thread when there are several. */
	public static void applyDiscounts(DocumentoComercial document, Vector lines, int modo, ActionListener actionListener) {
		if (!checkNotManagedYet(document, lines))
			return;
		// Same split as applyPriceAndDiscount: a background selectedColumn thread for several
		// documents, inline for one, nothing for none.
		if (lines.size()>1) {
			ProgressDialog progressDialog = new ProgressDialog(Messages.get("aplicarDescuentos"), false, true);
			progressDialog.setProgress(lines.size());
			progressDialog.showDialog();
			new selectedColumn("AplicarDescuentos", lines, document, modo, progressDialog, actionListener).start();
		} else if (lines.size()==1) { 
			LongValue line = (LongValue) lines.firstElement();
			// The null third argument is the only form used on this single-document path.
			applyDiscountTo(document, line, null, modo);
			actionListener.actionPerformed(null);
			Dialogs.showInfo(Messages.get("completadoConExito"));
		}
	}

	/** Applies discounts to the given lines, grouped by document, after asking whether to apply them to prices or to lines. */
	public static void applyDiscountMode(DocumentLines documentLines, Vector lines, ActionListener actionListener) {
		// Looks up the document of each selected line so the lines can be grouped per document.
		Vector<FilterCondition> documentNumberColumns = new Vector<FilterCondition>();
		documentNumberColumns.add(new FilterCondition(documentLines.getField(0)));
		documentNumberColumns.add(new FilterCondition(documentLines.getKeyField()));
		Vector<FilterNode> filterNodes = new Vector<FilterNode>();
		filterNodes.add(new FilterNode(new FilterCondition(documentLines.getKeyField()), lines));
		Vector<Vector> parametersValue = DatabaseSession.getInstance().queryOrderedFull(documentLines, documentNumberColumns, filterNodes, 0, null, null, false);
		Vector<LongValue> documentNumbers = new Vector<LongValue>();
		Vector<Vector<LongValue>> lineNumbers = new Vector<Vector<LongValue>>();
		// documentNumbers and lineNumbers are parallel. Index k of lineNumbers holds the lines of
		// documentNumbers[k], in first-seen order.
		for (Vector v : parametersValue) {
			int index = documentNumbers.indexOf(v.elementAt(0));
			if (index == -1) {
				documentNumbers.add((LongValue)v.elementAt(0));
				lineNumbers.add(new Vector<LongValue>());
				index = documentNumbers.size()-1;
			}
			lineNumbers.elementAt(index).add((LongValue)v.elementAt(1));
		}
		// The check runs on the grouped document numbers, so one rejected document cancels the
		// whole selection.
		if (!checkNotManagedYet(documentLines.getHeader(), documentNumbers))
			return;
		RadioButtonField chkApplyBaseImponible = new RadioButtonField(Messages.get("descuentosAPrecios"));
		RadioButtonField chkApplyTotal = new RadioButtonField(Messages.get("descuentosALineas"));
		ButtonGroup group = new ButtonGroup();
		group.add(chkApplyBaseImponible.getRadioButton());
		group.add(chkApplyTotal.getRadioButton());
		WatermarkedPanel watermarkedPanel = new WatermarkedPanel();
		watermarkedPanel.addChild(chkApplyBaseImponible);
		watermarkedPanel.addChild(chkApplyTotal);
		// Applying discounts to prices is the default choice.
		chkApplyBaseImponible.setSelected2(true);
		int resp = Dialogs.confirmPanel(watermarkedPanel, Messages.get("aplicarDescuentos"));
		// Any answer other than 0 cancels without changes.
		if (resp!=0)
			return;
		boolean updateBaseImponible = chkApplyBaseImponible.isSelected2();
		ProgressDialog progressDialog = new ProgressDialog(Messages.get("aplicarDescuentos"), false, true);
		// Progress is sized by the number of lines, not documents.
		progressDialog.setProgress(parametersValue.size());
		progressDialog.showDialog();
		new selectedRow("AplicarDescuentos", documentNumbers, documentLines, lineNumbers, updateBaseImponible, progressDialog, actionListener).start();
	}

	/**
	 * Moves the discounts of a document and of its detail lines.
	 *
	 * @param doc The document table.
	 * @param code Key of the document whose lines will be updated.
	 * @param p If not null, only the detail lines with these keys will be updated.
	 * @param discountLevel 0 = fold all discounts into the first line discount,
	 * 1 = apply the document and line discounts to the unit price, 2 = apply only
	 * the line discounts to the unit price. Unless it is 2, the document discounts
	 * are cleared afterwards.
	 */
	private static void updateLinePrices(DocumentoComercial doc, LongValue code, Vector p, int discountLevel) {
		long discount = 0;
		long discount2 = 0;
		long discount3 = 0;

		// With level 2 the document discounts are neither read nor cleared, and the three factors
		// stay 0 and are never used.
		if (discountLevel != 2) {
			Vector fields = new Vector();
			fields.add(new FilterCondition(doc.getField(13)));
			fields.add(new FilterCondition(doc.getField(14)));
			fields.add(new FilterCondition(doc.getField(15)));
			DatabaseSession db = DatabaseSession.getInstance();
			Vector discounts = db.queryByAgent(doc, fields, code);
			// Discounts are percentages in cents scaled to six decimals with 1000000 as 1, stored
			// as the remaining factor: 10.00% gives 1000 cents, 100000, so the factor is 900000
			// (0.9).
			discount = 1000000 - ((CurrencyValue) discounts.elementAt(0)).getCents().longValue() * 100;
			discount2 = 1000000 - ((CurrencyValue) discounts.elementAt(1)).getCents().longValue() * 100;
			discount3 = 1000000 - ((CurrencyValue) discounts.elementAt(2)).getCents().longValue() * 100;
		}

		// Key, unit price and both discounts of the document's detail lines
		Vector groupBy = new Vector();
		groupBy.add(new FilterCondition(doc.lineas.getFirstField()));
		groupBy.add(new FilterCondition(doc.lineas.getField(3)));
		groupBy.add(new FilterCondition(doc.lineas.getField(4)));
		groupBy.add(new FilterCondition(doc.lineas.getField(5)));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(doc.lineas.getField(0)), code));
		if (p != null) {
			filters.add(new FilterNode(new FilterCondition(doc.lineas.getFirstField()), p));
		}

		DatabaseSession db = DatabaseSession.getInstance();
		Vector lines = db.queryFromStart(doc.lineas, groupBy, filters);
		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			Vector line = (Vector) i.next();
			// Field 4 of the line (element 2) is the first line discount, and field 5 (element 3)
			// is the second.
			long proratedDiscount = 1000000 - ((CurrencyValue) line.elementAt(2)).getCents().longValue() * 100;
			if (discountLevel == 0) {
				// Fold every discount into the first line discount
				long ld = 1000000 - FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(discount, discount2), discount3), proratedDiscount);

				Vector fields4 = new Vector();
				fields4.add(doc.lineas.getField(4));

				Vector discounts4 = new Vector();
				// Adding 50 before dividing by 100 rounds the six-decimal value to cents: 145000
				// becomes 1450, stored as 14.50%.
				discounts4.add(FixedPointMath.toCurrency((ld + 50L) / 100L, ((CurrencyValue) line.elementAt(2)).getDecimals()));

				db.updateLinks(doc.lineas, (LongValue) line.elementAt(0), fields4, discounts4);
			} else {
				// Apply the discounts to the unit price and clear the line discounts
				long discount4 = 1000000 - ((CurrencyValue) line.elementAt(3)).getCents().longValue() * 100;
				long price3 = ((DecimalValue) line.elementAt(1)).getAmount();
				long lineTotal;
				if (discountLevel == 1) {
					price3 = FixedPointMath.multiply(FixedPointMath.multiply(FixedPointMath.multiply(price3, discount), discount2), discount3);
				}
				// The price after both line discounts becomes the new unit price, so those
				// discounts are zeroed below to keep them from being applied twice.
				lineTotal = FixedPointMath.multiply(price3, proratedDiscount);
				lineTotal = FixedPointMath.multiply(lineTotal, discount4);

				Vector fields4 = new Vector();
				fields4.add(doc.lineas.getField(3));
				fields4.add(doc.lineas.getField(4));
				fields4.add(doc.lineas.getField(5));

				Vector discounts4 = new Vector();
				// The new price keeps the decimals of the old unit price.
				discounts4.add(FixedPointMath.toDecimal(lineTotal, ((DecimalValue) line.elementAt(1)).getDecimals()));
				discounts4.add(new CurrencyValue(0, 0));
				discounts4.add(new CurrencyValue(0, 0));

				db.updateLinks(doc.lineas, (LongValue) line.elementAt(0), fields4, discounts4);
			}
		}

		if (discountLevel != 2) {
			Vector fields2 = new Vector();
			fields2.add(doc.getField(13));
			fields2.add(doc.getField(14));
			fields2.add(doc.getField(15));

			Vector discounts2 = new Vector();
			discounts2.add(new CurrencyValue(0, 0));
			discounts2.add(new CurrencyValue(0, 0));
			discounts2.add(new CurrencyValue(0, 0));

			// This has to follow the line loop: the document discounts were read at the start and
			// folded into the lines, and keeping them would apply them again.
			db.updateLinks(doc, code, fields2, discounts2);
		}
	}

	/**
	 * Asks the user for a discount and applies it to the unit prices of all
	 * detail lines of the given documents. Several documents are updated in a
	 * separate thread with a progress dialog.
	 *
	 * @param doc The document table.
	 * @param v Vector of keys (LongValue) of the documents to update.
	 * @param action Notified once the prices have been updated.
	 */
	public static void applyDiscount(DocumentoComercial doc, Vector v, ActionListener action) {
		if (v.size() > 0) {
			// Nothing is done if this check fails.
			if (!checkNotManagedYet(doc, v)) {
				return;
			}
			final FormulaNumberField fnf = new FormulaNumberField();
			WatermarkedPanel wp = new WatermarkedPanel();
			wp.setPanelLayout(new GridBagLayout());
			wp.addChild(new HelpLabel(Messages.get("descuento")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(fnf.getInput(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			fnf.setValue(new CurrencyValue(0, 2));

			int r;
			do {
				r = Dialogs.confirmPanel(wp, Messages.format("aplicar1", new String[] { Messages.get("descuento") }));
			} while ((r == 0) && (fnf.commitValue().getCents().longValue() == 0));
			// This holds the dialog result, not a discount value. 0 means confirmed.
			final int discount = r;

			if (discount != 0) {
				return;
			}

			// A single document is updated on the calling thread. Several documents run on a
			// background thread, where cancelling stops after the current document and the
			// listener is still notified.
			if (v.size() == 1) {
				applyDiscountToLine(doc, (LongValue) v.firstElement(), fnf.commitValue());
				action.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog pd = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				pd.setProgress(v.size());
				pd.open();

				new Thread(() -> {
					for (Iterator i = v.iterator(); i.hasNext(); ) {
						applyDiscountToLine(doc, (LongValue) i.next(), fnf.commitValue());
						pd.reset();
						if (pd.isCancelled()) {
							break;
						}
					}
					pd.close();
					action.actionPerformed(null);
				}).start();
			}
		}
	}


	/**
	 * Applies a discount to the unit prices of all detail lines of a document.
	 *
	 * @param doc The document table.
	 * @param key The key of the document.
	 * @param discount The discount.
	 */
	private static void applyDiscountToLine(DocumentoComercial doc, LongValue key, CurrencyValue discount) {
		Vector groupBy = new Vector();
		groupBy.add(new FilterCondition(doc.lineas.getFirstField()));
		groupBy.add(new FilterCondition(doc.lineas.getField(3)));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(doc.lineas.getField(0)), key));

		DatabaseSession db = DatabaseSession.getInstance();
		Vector lines = db.queryFromStart(doc.lineas, groupBy, filters);
		// A document with no lines is left untouched.
		if (!lines.isEmpty()) {

			Vector codes = new Vector();
			for (Iterator i = lines.iterator(); i.hasNext(); ) {
				Vector line = (Vector) i.next();

				codes.add((LongValue) line.get(0));
				// Removing the key leaves each row holding only the price. The rows then line up
				// with fields, and codes lines up with lines by index for updateAll.
				line.removeElementAt(0);

				DecimalValue price = (DecimalValue) line.get(0);
				// A 10.00% discount gives 900000, which is 0.9 with six decimals, so a price of
				// 50.00 becomes 45.00.
				long ld = 1000000 - discount.getCents().longValue() * 100;
				price.multiply(new DecimalValue(ld, 6));
			}

			Vector fields = new Vector();
			fields.add(doc.lineas.getField(3));

			db.updateAll(doc.lineas, codes, fields, lines);
		}
	}


	/**
	 * Asks the user for a price tariff and a discount, and sets the unit prices
	 * of the detail lines of the given documents from the articles table.
	 * Several documents are updated in a separate thread with a progress dialog.
	 *
	 * @param doc The document table.
	 * @param v Vector of keys (LongValue) of the documents to update.
	 * @param action Notified once the prices have been updated.
	 */
	public static void applyPriceAndDiscount(DocumentoComercial doc, Vector v, ActionListener action) {
		if (v.size() > 0) {
			if (!checkNotManagedYet(doc, v)) {
				return;
			}
			CodeSearchPanel csp = new CodeSearchPanel(PriceBaseItems.getInstance());
			final FormulaNumberField fnf = new FormulaNumberField();
			WatermarkedPanel wp = new WatermarkedPanel();
			wp.setPanelLayout(new GridBagLayout());
			wp.addChild(new HelpLabel(Messages.get("precio")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(csp.getComponent(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(new HelpLabel(Messages.get("descuento")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			wp.addChild(fnf.getInput(), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			fnf.setValue(new CurrencyValue(0, 2));

			int r = 0;
			do {
				r = Dialogs.confirmPanel(wp, Messages.format("aplicar1", new String[] { Messages.get("precioYDescuento") }));
			} while ((r == 0) && (csp.getSelection().getId() <= 0));
			final int result = r;

			if (result != 0) {
				return;
			}

			if (v.size() == 1) {
				applyTariffToLine(doc, (LongValue) v.firstElement(), csp.getSelection().getKey(), fnf.commitValue());
				action.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog pd = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				pd.setProgress(v.size());
				pd.open();

				new Thread(() -> {
					for (Iterator i = v.iterator(); i.hasNext(); ) {
						applyTariffToLine(doc, (LongValue) i.next(), csp.getSelection().getKey(), fnf.commitValue());
						pd.reset();
						if (pd.isCancelled()) {
							break;
						}
					}
					pd.close();
					action.actionPerformed(null);
				}).start();
			}
		}
	}

	/**
	 * Sets the unit price of every detail line of a document from the tariff
	 * 'pb' of the line's article, minus the given discount.
	 *
	 * @param doc The document table.
	 * @param key The key of the document.
	 * @param pb The price tariff.
	 * @param discount The discount.
	 */
	private static void applyTariffToLine(DocumentoComercial doc, LongValue key, LongValue pb, CurrencyValue discount) {
		DocumentLines dl = doc.lineas;
		Articles ar = Articles.getInstance();


		// Key and article of every line of the document
		Vector groupBy = new Vector();
		groupBy.add(new FilterCondition(dl.getFirstField()));
		groupBy.add(new FilterCondition(dl.getField(1)));

		Vector filters = new Vector();
		filters.add(new FilterNode(new FilterCondition(dl.getField(0)), key));

		DatabaseSession db = DatabaseSession.getInstance();
		Vector lines = db.queryOrderedFull(dl, groupBy, filters, 0, null, null, false);

		// Some values are needed in order to determine whether we need to
		// reverse-apply or apply the VAT over a price retrieved from articles
		boolean ventas = (boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue();
		boolean compras = (boolean) ValueCache.getByName("iva_incluido_en_compras").getValue();
		// Stays 1 unless sales prices include VAT and a tax group is found, so the exemption check
		// below does not match.
		long exemptId = 1;
		if (ventas) {
			Vector fields = new Vector();
			if (doc instanceof InvoiceListView) {
				fields.add(new FilterCondition(doc.getField(78)));
			} else {
				fields.add(new FilterCondition(PersonaTable.getInstance().getField(53), new FilterList((ListField) doc.getField(3), true)));
			}

			Vector v2 = db.queryByAgent(doc, fields, key);
			if (v2 != null) {
				exemptId = ((ReferenceValue) v2.firstElement()).getId();
			}
		}

		for (Iterator i = lines.iterator(); i.hasNext(); ) {
			Vector uno = (Vector) i.next();
			LongValue lineKey = (LongValue) uno.elementAt(0);
			// This is the article key of the line, used to look up the article's prices.
			LongValue persona = (LongValue) uno.elementAt(1);

			Vector numbers = new Vector();
			// Tariffs 1 to 10 each map to one price column of the article. The VAT column is
			// always added after it, so the price is element 0 and the VAT is element 1.
			switch (pb.getLong().intValue()) {
				case 1:
					numbers.add(new FilterCondition(ar.getField(16)));
					break;
				case 2:
					numbers.add(new FilterCondition(ar.getField(17)));
					break;
				case 3:
					numbers.add(new FilterCondition(ar.getField(18)));
					break;
				case 4:
					numbers.add(new FilterCondition(ar.getField(19)));
					break;
				case 5:
					numbers.add(new FilterCondition(ar.getField(20)));
					break;
				case 6:
					numbers.add(new FilterCondition(ar.getField(27)));
					break;
				case 7:
					numbers.add(new FilterCondition(ar.getField(28)));
					break;
				case 8:
					numbers.add(new FilterCondition(ar.getField(29)));
					break;
				case 9:
					numbers.add(new FilterCondition(ar.getField(86)));
					break;
				case 10:
					numbers.add(new FilterCondition(ar.getField(26)));
					break;
			}
			numbers.add(new FilterCondition(ar.getField(36)));

			Vector v2 = db.queryByAgent(ar, numbers, persona);
			// Lines whose article returns no row keep their current price.
			if (v2 != null) {
				long price = ((Long) ((Value) v2.firstElement()).getValue()).longValue();
				int decs = ((DecimalValue) v2.firstElement()).getDecimals();
				long vat = ((Long) ((Value) v2.elementAt(1)).getValue()).longValue();
				// If we're using one of tariffs 6-10, we might need to apply or
				// reverse-apply the VAT
				if ((pb.getLong() > 5) && (ventas != compras)) {
					if (ventas) {
						// Assume price is without VAT - apply the VAT
						price = FixedPointMath.toDecimal(FixedPointMath.multiply(price, 1000000 + vat * 100), decs).getAmount();
					} else {
						// A VAT of -100% would make the divisor zero. In that case the price is
						// kept unchanged.
						if ((1000000 + vat * 100) != 0) {
							price = FixedPointMath.toDecimal(FixedPointMath.divide(Long.valueOf(price), Long.valueOf(1000000 + vat * 100)), decs).getAmount();
						}
					}
				}
				// VAT-exempt customers: take the VAT out of the price
				if (ventas && ((exemptId == 3) || (exemptId == 6) || (exemptId == 10) || (exemptId == 11) || (exemptId == 15))) {
					price = FixedPointMath.toDecimal(FixedPointMath.divide(Long.valueOf(price), Long.valueOf(1000000 + vat * 100)), decs).getAmount();
				}

				// Apply the discount
				long ld = 1000000 - discount.getCents().longValue() * 100;

				Vector v3 = new Vector();
				v3.add(dl.getField(3));

				Vector v4 = new Vector();
				v4.add(FixedPointMath.toDecimal(FixedPointMath.multiply(price, ld), decs));

				db.updateLinks(dl, lineKey, v3, v4);
			}
		}
	}

	/**
	 * Updates the prices of the detail lines of the given documents from their
	 * tariff.
	 *
	 * @param doc The document table.
	 * @param v Vector of keys (LongValue) of the documents to update.
	 */
	public static void applyPriceList(DocumentoComercial doc, Vector v, boolean dl, ActionListener action) {
		// A null tariff lets applyPriceListTo work out the tariff per document.
		applyPriceListTo(doc, v, dl, null, action);
	}

	public static void applyPriceListTo(DocumentoComercial doc, Vector v, boolean dl, LongValue tarifa, ActionListener action) {
		if (v.size() > 0) {
			if (!checkNotManagedYet(doc, v)) {
				return;
			}
			if (v.size() == 1) {
				LongValue facturarA = null;
				LongValue t = tarifa;
				// The billing-customer choice is offered only for a single delivery note with no
				// tariff given. Bulk updates always use the document and the tariff passed in.
				if ((doc instanceof AlbaranView) && (tarifa == null)) {
					FilterList fl = new FilterList((ListField) doc.getField(3), true);

					Vector conditions = new Vector();
					conditions.add(new FilterCondition(doc.getField(3)));
					conditions.add(new FilterCondition(doc.getField(66)));
					conditions.add(new FilterCondition(PersonaTable.getInstance().getField(32), fl));

					Vector result = DatabaseSession.getInstance().queryByAgent(doc, conditions, (LongValue) v.firstElement());
					// The billing customer is taken from field 66 first and from the customer's
					// field 32 otherwise. Each is used only when it is set and differs from the
					// document's own customer.
					if ((((Long) ((Value) result.elementAt(1)).getValue()).longValue() > 0) && (!result.elementAt(1).equals(result.elementAt(0)))) {
						facturarA = ((ReferenceValue) result.elementAt(1)).getKey();
					} else if ((((Long) ((Value) result.elementAt(2)).getValue()).longValue() > 0) && (!result.elementAt(2).equals(result.elementAt(0)))) {
						facturarA = ((ReferenceValue) result.elementAt(2)).getKey();
					}
					if (facturarA != null) {
						WatermarkedPanel wp = new WatermarkedPanel();
						RadioButtonField r1 = new RadioButtonField(Messages.get("documento"));
						RadioButtonField r2 = new RadioButtonField(Messages.get("facturarA"));
						ButtonGroup bg = new ButtonGroup();
						bg.add(r1.getRadioButton());
						bg.add(r2.getRadioButton());
						r1.setChecked(true);
						wp.addField(r1);
						wp.addField(r2);

						// Cancelling this choice leaves every price unchanged.
						if (Dialogs.confirmPanel(wp, Messages.get("actualizarPrecios")) == 0) {
							if (r1.isChecked()) {
								// Keep the tariff of the document itself
								facturarA = null;
							} else {
								Vector fields = new Vector();
								fields.add(new FilterCondition(PersonaTable.getInstance().getField(25)));
								fields = DatabaseSession.getInstance().queryByAgent(PersonaTable.getInstance(), fields, facturarA);
								if (fields != null) {
									t = ((ReferenceValue) fields.elementAt(0)).getKey();
									// A billing customer with no tariff falls back to the default
									// sales tariff.
									if (t.getLong() < 1) {
										// No tariff for the billing customer: use the default one
										t = (LongValue) ValueCache.getByName("tarifa_por_omision_en_ventas");
									}
								}
							}
						} else {
							return;
						}
					}
				}
				applyLinePrices(doc, (LongValue) v.elementAt(0), null, facturarA, t, dl);
				action.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog pd = new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				pd.setProgress(v.size());
				pd.open();

				new Thread(() -> {
					for (Iterator i = v.iterator(); i.hasNext(); ) {
						applyLinePrices(doc, (LongValue) i.next(), null, null, tarifa, dl);
						pd.reset();
						if (pd.isCancelled()) {
							break;
						}
					}
					pd.close();
					action.actionPerformed(null);
				}).start();
			}
		}
	}
	/**
	 * Actualiza los precios de las líneas seleccionadas.
	 * Las líneas se agrupan por documento antes de actualizar.
	 *
	 * @param serie la tabla de líneas
	 * @param lineas las líneas a actualizar
	 * @param listener oyente de acción al finalizar
	 */
	public static void updatePricesForOrder(DocumentLines serie, Vector lineas, final ActionListener listener) {
		
		// An empty selection does nothing, and the listener is not called.
		if(lineas.size()>0) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(serie.getColumn(0)));
			campos.add(new FilterCondition(serie.getKeyColumn()));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(serie.getKeyColumn()),lineas);
			exps.add(fil);
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(serie,campos,exps,0,null,null,false);
			int act=0;
			Vector agentes=new Vector();
			Vector laslineas=new Vector();
			// agentes and laslineas are parallel vectors. Index act in agentes is the document,
			// and the same index in laslineas holds that document's line keys, in order of first
			// appearance.
			for(Vector fila:(Vector<Vector>)datos) {
				act=agentes.indexOf(fila.elementAt(0));
				if(act==-1) {
					agentes.add((LongValue)fila.elementAt(0));
					laslineas.add(new Vector());
					act=agentes.size()-1;
				}
				((Vector)laslineas.elementAt(act)).add((LongValue)fila.elementAt(1));
			}
			if(checkNotManagedYet(serie.getHeader(), agentes)) {
				final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				// The total is the number of lines, not documents, so the inner loop below calls
				// reset once per line of each processed document.
				progressDialog.setProgress(datos.size());
				progressDialog.showDialog();
				final Vector agentesF=agentes;
				final Vector laslineasF=laslineas;
				// The work and the listener call run on this new thread, not on the calling
				// thread. Cancel is checked only after a whole document, so it takes effect
				// between documents.
				new Thread(() -> {
					for(int c=0; c<agentesF.size(); c++) {
						applyLinePrices(serie.getHeader(), (LongValue)agentesF.elementAt(c), (Vector)laslineasF.elementAt(c), null, null, false);
						for(int d=0; d<((Vector)laslineasF.elementAt(c)).size(); d++)
							progressDialog.reset();
						if(progressDialog.isCancelled())
							break;
					}
					progressDialog.close();
					// The listener is called with a null event, also after a cancel.
					listener.actionPerformed(null);
				}).start();
			}
		}
	}
	/**
	 * Recalcula el precio de todas las líneas de un documento.
	 *
	 * @param documento la tabla de documentos
	 * @param clave el documento cuyas líneas se recalculan
	 */
	private static void recalculateLine(DocumentoComercial documento, LongValue clave) {
		// All lines of the document, with price and cost taken from the header, writing column 3,
		// column 4 and, when present, column 14.
		applyLinePrices(documento, clave, null, null, null, false);
	}
	
	/**
	 * Recalcula y aplica los precios calculados a las líneas de un documento.
	 */
	private static void applyLinePrices(DocumentoComercial documento,LongValue clave,Vector especiales,LongValue nuevoprecio,LongValue nuevocoste,boolean sololineas) {
		Vector campos=new Vector();
		campos.add(new FilterCondition(documento.lineas.getKeyColumn()));
		campos.add(new FilterCondition(documento.lineas.getColumn(1)));
		Vector exps=new Vector();
		FilterNode fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(0)),clave);
		exps.add(fil);
		// ContractDocument lines are limited to those whose column 20 is true.
		if(documento instanceof ContractDocument) {
			fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(20)),new BooleanValue(true));
			exps.add(fil);
		}
		// With especiales null, every line of the document is processed. Otherwise only the given
		// line keys are processed.
		if(especiales!=null) {
			fil=new FilterNode(new FilterCondition(documento.lineas.getKeyColumn()),especiales);
			exps.add(fil);
		}
		Vector datos=DatabaseSession.getInstance().queryOrderedFull(documento.lineas,campos,exps,0,null,null,false);
		if(datos.size()>0) {
			// The header is read only when a price or cost reference is missing. Element 0 comes
			// from header column 3 and element 1 from column 8, in the order added to campos.
			if(nuevoprecio==null||nuevocoste==null) {
				campos=new Vector();
				campos.add(new FilterCondition(documento.getColumn(3)));
				campos.add(new FilterCondition(documento.getColumn(8)));
				Vector res=DatabaseSession.getInstance().queryByAgent(documento,campos,clave);
				if(nuevoprecio==null) 
					nuevoprecio=((ReferenceValue)res.elementAt(0)).getKey();
				if(nuevocoste==null) 
					nuevocoste=((ReferenceValue)res.elementAt(1)).getKey();
			
			}
			LongValue cliente=null;
			// Only InvoiceListView documents pass a client to calculatePrices. For all others
			// cliente stays null.
			if(documento instanceof InvoiceListView) {
				campos=new Vector();
				campos.add(new FilterCondition(documento.getColumn(78)));
				Vector res=DatabaseSession.getInstance().queryByAgent(documento,campos,clave);
				// When the query gives null, cliente stays null.
				if(res!=null)
					cliente=((ReferenceValue)res.firstElement()).getKey();
			}
			for(Vector dato:(Vector<Vector>)datos) {
				LongValue agente=(LongValue)dato.elementAt(1);
				// Only lines whose getValue5() is positive are recalculated. The rest keep their
				// stored values.
				if(agente.getValue5()>0) {
					Vector nuevos=calculatePrices(DatabaseSession.getInstance(),agente,nuevocoste,nuevoprecio,cliente);
					// The value at index 3 is dropped first. Indexes 2 and then 1 are removed
					// after it, higher index before lower, so the remaining values stay lined up
					// with campos2: column 3, then column 4, then column 14.
					nuevos.removeElementAt(3);
					Vector campos2=new Vector();
					campos2.add(documento.lineas.getColumn(3));
					if(!sololineas) 
						campos2.add(documento.lineas.getColumn(4));
					// A null value at index 2 leaves column 14 untouched. For example, with
					// sololineas true and [p, c, null], removing 2 and then 1 leaves [p], written
					// only to column 3.
					if(nuevos.elementAt(2)!=null) 
						campos2.add(documento.lineas.getColumn(14));
					else
						nuevos.removeElementAt(2);
					if(sololineas) 
						nuevos.removeElementAt(1);
					DatabaseSession.getInstance().updateLinks(documento.lineas,(LongValue)dato.elementAt(0),campos2,nuevos);		
				}
			}
		}
	}
	/**
	 * Actualiza los precios de las líneas de los documentos seleccionados basándose en las tarifas especiales.
	 *
	 * @param documento la tabla de documentos
	 * @param lineas los documentos a actualizar
	 * @param comprador el comprador del documento
	 * @param listener oyente de acción al finalizar
	 */
	public static void updatePricesFromRates(DocumentoComercial documento,Vector lineas,LongValue comprador,final ActionListener listener) {
		// An empty selection does nothing, and the listener is not called.
		if(!lineas.isEmpty()) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(1)));
			campos.add(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(2)));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(0)),comprador);
			exps.add(fil);
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(4)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(4)),new CalendarDate(true),4));
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(5)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(5)),new CalendarDate(true),3));
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(RateSpecialPriceTable.getRateSpecialPriceTable(),campos,exps,0,new FilterCondition(RateSpecialPriceTable.getRateSpecialPriceTable().getColumn(7)),SortOrder.ASCENDING,false);
			HashMap tarifasespeciales=new HashMap();
			for(Vector d:(Vector<Vector>)datos)
				tarifasespeciales.put((Long)((Value)d.get(0)).getValue(),(DecimalValue)d.get(1));
			// A single document is updated on the calling thread and ends with the success
			// message. Several documents go to a worker thread with progress and no message.
			if(lineas.size()==1) {
				applyPriceMap(documento,(LongValue)lineas.firstElement(),tarifasespeciales);
				listener.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				progressDialog.setProgress(lineas.size());
				progressDialog.showDialog();
				new Thread(() -> {
					for(LongValue linea:(Vector<LongValue>)lineas) {
						applyPriceMap(documento,linea,tarifasespeciales);
						progressDialog.reset();
						if(progressDialog.isCancelled())
							break;
					}
					progressDialog.close();
					listener.actionPerformed(null);
				}).start();
			}
		}
	}
	/**
	 * Actualiza los precios de las líneas de los documentos seleccionados basándose en las tarifas de precios especiales.
	 *
	 * @param documento la tabla de documentos
	 * @param lineas los documentos a actualizar
	 * @param comprador el comprador del documento
	 * @param listener oyente de acción al finalizar
	 */
	public static void updatePricesFromTariffs(DocumentoComercial documento,Vector lineas,LongValue comprador,final ActionListener listener) {
		if(!lineas.isEmpty()) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(1)));
			campos.add(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(2)));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(0)),comprador);
			exps.add(fil);
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(5)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(5)),new CalendarDate(true),4));
			fil=new FilterNode(6);
			exps.add(fil);
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(6)),null,12));
			fil.children.add(new FilterNode(new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(6)),new CalendarDate(true),3));
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(PersonSpecialPriceTable.getInstance(),campos,exps,0,new FilterCondition(PersonSpecialPriceTable.getInstance().getColumn(8)),SortOrder.ASCENDING,false);
			HashMap tarifasespeciales=new HashMap();
			// Same rule as in updatePricesFromRates: the rows are sorted ascending on column 8, so
			// for each article the last row read sets the price.
			for(Vector d:(Vector<Vector>)datos)
				tarifasespeciales.put((Long)((Value)d.get(0)).getValue(),(DecimalValue)d.get(1));
			if(lineas.size()==1) {
				applyPriceMap(documento,(LongValue)lineas.firstElement(),tarifasespeciales);
				// The listener runs before the success message is shown.
				listener.actionPerformed(null);
				Dialogs.showInfo(Messages.get("completadoConExito"));
			} else {
				final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarPrecios"), false, true);
				progressDialog.setProgress(lineas.size());
				progressDialog.showDialog();
				new Thread(() -> {
					for(LongValue linea:(Vector<LongValue>)lineas) {
						applyPriceMap(documento,linea,tarifasespeciales);
						progressDialog.reset();
						if(progressDialog.isCancelled())
							break;
					}
					progressDialog.close();
					listener.actionPerformed(null);
				}).start();
			}
		}
	}

	/**
	 * Aplica un mapa de precios especiales a las líneas de un documento.
	 *
	 * @param documento la tabla de documentos
	 * @param agente el documento cuyas líneas se actualizan
	 * @param precios el mapa de precios especiales por clave de artículo
	 */
	public static void applyPriceMap(DocumentoComercial documento, LongValue agente, HashMap precios) {
		Vector campos=new Vector();
		campos.add(new FilterCondition(documento.lineas.getKeyColumn()));
		campos.add(new FilterCondition(documento.lineas.getColumn(1)));
		Vector exps=new Vector();
		FilterNode fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(0)),agente);
		exps.add(fil);
		Vector datos=DatabaseSession.getInstance().queryOrderedFull(documento.lineas,campos,exps,0,null,null,false);
		if(!datos.isEmpty()) {
			Vector claves=new Vector();
			Vector precios2=new Vector();
			for(Vector d:(Vector<Vector>)datos) {
				// The map key is the Long from column 1, so containsKey matches only when the map
				// holds Long keys too.
				Long articulo=(Long)((Value)d.get(1)).getValue();
				if(precios.containsKey(articulo)) {
					claves.add((LongValue)d.get(0));
					// Each price gets its own one-element row, paired by index with claves,
					// matching the single column in campos2.
					precios2.add(new Vector());
					((Vector)precios2.lastElement()).add((Value)precios.get(articulo));
				}
			}
			// No update is made when no line's article has a special price.
			if(!claves.isEmpty()) {
				Vector campos2=new Vector();
				campos2.add(documento.lineas.getColumn(3));
				DatabaseSession.getInstance().updateAll(documento.lineas,claves,campos2,precios2);
			}
		}		
	}
	/**
	 * Actualiza los IVAs de las líneas de los documentos seleccionados.
	 *
	 * @param documento la tabla de documentos
	 * @param lineas los documentos a actualizar
	 * @param listener oyente de acción al finalizar
	 */
	public static void updateIvas(DocumentoComercial documento,Vector lineas,final ActionListener listener) {
		if(lineas.size()>0) {
			if(checkNotManagedYet(documento, lineas)) {
				// The dialog is shown only after the check passes. A null result means it was not
				// accepted, and nothing is changed.
				CalculationResult dat=showIvaDialog();
				if(dat!=null) {
					if((Boolean)dat.isRecalculate()) {
						if(lineas.size()==1) {
							// A null line list means every line of the document is refreshed.
							refreshAgentLines(documento,(LongValue)lineas.elementAt(0),null);
							listener.actionPerformed(null);
						} else {
							final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarIvas"), false, true);
							progressDialog.setProgress(lineas.size());
							progressDialog.showDialog();
							new Thread(() -> {
								for(LongValue linea:(Vector<LongValue>)lineas) {
									refreshAgentLines(documento,linea,null);
									progressDialog.reset();
									if(progressDialog.isCancelled())
										break;
								}
								progressDialog.close();
								listener.actionPerformed(null);
							}).start();
						}
					} else {
						if(lineas.size()==1) {
							applyIvaToLine(documento,(LongValue)lineas.firstElement(),(CurrencyValue)dat.getRate());
							listener.actionPerformed(null);
						} else {
							final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarIvas"), false, true);
							progressDialog.setProgress(lineas.size());
							progressDialog.showDialog();
							new Thread(() -> {
								for(LongValue linea:(Vector<LongValue>)lineas) {
									applyIvaToLine(documento,linea,(CurrencyValue)dat.getRate());
									progressDialog.reset();
									if(progressDialog.isCancelled())
										break;
								}
								progressDialog.close();
								listener.actionPerformed(null);
							}).start();
						}
					}
				}
			}
		}
	}
	/**
	 * Recalcula los IVAs de las líneas seleccionadas.
	 * Las líneas se agrupan por documento antes de recalcular.
	 *
	 * @param serie la tabla de líneas
	 * @param lineas las líneas a recalcular
	 * @param listener oyente de acción al finalizar
	 */
	public static void recalculateIvasForOrder(DocumentLines serie, Vector lineas, final ActionListener listener) {
		if(lineas.size()>0) {
			Vector campos=new Vector();
			campos.add(new FilterCondition(serie.getColumn(0)));
			campos.add(new FilterCondition(serie.getKeyColumn()));
			Vector exps=new Vector();
			FilterNode fil=new FilterNode(new FilterCondition(serie.getKeyColumn()),lineas);
			exps.add(fil);
			Vector datos=DatabaseSession.getInstance().queryOrderedFull(serie,campos,exps,0,null,null,false);
			int act=0;
			Vector agentes=new Vector();
			Vector laslineas=new Vector();
			for(Vector fila:(Vector<Vector>)datos) {
				act=agentes.indexOf(fila.elementAt(0));
				if(act==-1) {
					agentes.add((LongValue)fila.elementAt(0));
					laslineas.add(new Vector());
					act=agentes.size()-1;
				}
				((Vector)laslineas.elementAt(act)).add((LongValue)fila.elementAt(1));
			}
			if(checkNotManagedYet(serie.getHeader(), agentes)) {
				CalculationResult dat=showIvaDialog();
				if(dat!=null) {
					// Only recalculating uses the grouping by document and the worker thread.
					if((Boolean)dat.isRecalculate()) {
						final ProgressDialog progressDialog=new ProgressDialog(Messages.get("actualizarIvas"), false, true);
						progressDialog.setProgress(datos.size());
						progressDialog.showDialog();
						final Vector agentesF=agentes;
						final Vector laslineasF=laslineas;
						new Thread(() -> {
							for(int c=0; c<agentesF.size(); c++) {
								refreshAgentLines(serie.getHeader(), (LongValue)agentesF.elementAt(c), (Vector)laslineasF.elementAt(c));
								for(int d=0; d<((Vector)laslineasF.elementAt(c)).size(); d++)
									progressDialog.reset();
								if(progressDialog.isCancelled())
									break;
							}
							progressDialog.close();
							listener.actionPerformed(null);
						}).start();
					} else {
						// Setting a fixed rate needs no grouping. The selected line keys are
						// written directly and synchronously.
						applyIvaToLines(serie, lineas, (CurrencyValue)dat.getRate());
						listener.actionPerformed(null);
					}
				}
			}
		}
	}

	/**
	 * Muestra el diálogo para elegir entre recalcular los IVAs o ajustarlos a un tipo dado.
	 *
	 * @return la opción de recalcular y el tipo de IVA, o null si no se acepta
	 */
	static CalculationResult showIvaDialog() {
		WatermarkedPanel container=new WatermarkedPanel();
		container.setLayout2(new GridBagLayout());
		RadioButtonField botonrecalcular=new RadioButtonField(Messages.get("recalcular"));
		RadioButtonField botonajustar=new RadioButtonField(Messages.get("ajustar"));
		// The field uses column 6 of the invoice lines view, the same column index that
		// applyIvaToLines writes.
		FormulaNumberField campoiva=new FormulaNumberField(new FilterCondition(FacturasLineasView.getFacturasLineas().getColumn(6)));
		// The group makes the two options exclusive, with recalcular preselected.
		ButtonGroup g=new ButtonGroup();
		g.add(botonrecalcular.getRadioButton());
		g.add(botonajustar.getRadioButton());
		botonrecalcular.setSelected2(true);
		container.addChild(botonrecalcular,new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		container.addChild(botonajustar,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		container.addChild(campoiva.getInput(),new GridBagConstraints(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
		// 0 means accepted. The rate field is committed even when recalcular is chosen, and the
		// caller then ignores it.
		if(Dialogs.confirmMessageIn(container,Messages.get("actualizarIvas"))==0)
			return new CalculationResult(botonrecalcular.isSelected2(),campoiva.commitValue());
		else
			return null;
	}
	/**
	 * Aplica un tipo de IVA a todas las líneas de un documento.
	 *
	 * @param documento la tabla de documentos
	 * @param agente el documento cuyas líneas se actualizan
	 * @param nuevoiva el nuevo tipo de IVA a aplicar
	 */
	private static void applyIvaToLine(DocumentoComercial documento,LongValue agente,CurrencyValue nuevoiva) {
		Vector exps=new Vector();
		FilterNode fil=new FilterNode(new FilterCondition(documento.lineas.getColumn(0)),agente);
		exps.add(fil);
		// applyIvaToLines reads each element of this result as a LongValue line key.
		applyIvaToLines(documento.lineas,DatabaseSession.getInstance().queryUnsorted(documento.lineas,exps),nuevoiva);
	}
	/**
	 * Aplica un tipo de IVA a varias líneas.
	 *
	 * @param contrato la tabla de líneas
	 * @param lineas las líneas a actualizar
	 * @param nuevoiva el nuevo tipo de IVA a aplicar
	 */
	private static void applyIvaToLines(DocumentLines contrato,Vector lineas,CurrencyValue nuevoiva) {
		Vector campos=new Vector();
		campos.add(contrato.getColumn(6));
		// Each line is written with its own update call. An empty vector writes nothing.
		for(LongValue num:(Vector<LongValue>)lineas) {
			Vector valores=new Vector();
			valores.add(nuevoiva);
			DatabaseSession.getInstance().updateLinks(contrato,num,campos,valores);
		}
	}
	
	/**
	 * Recomputes the line amounts of one header from the type reached through its client and
	 * series, writing only values that differ.
	 */
	public static void refrescarAgenteOrigenFactura(DocumentoComercial target, LongValue agentRef, Vector lineRefs) {
		Vector lineColumns = new Vector();
		lineColumns.add(new FilterCondition(target.lineas.getIdColumn()));
		lineColumns.add(new FilterCondition(target.lineas.getColumn(1)));
		lineColumns.add(new FilterCondition(target.lineas.getColumn(6)));
		if (target instanceof InvoiceListView) {
			lineColumns.add(new FilterCondition(target.lineas.getColumn(20)));
		}
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(target.lineas.getColumn(0)), agentRef));
		if (lineRefs != null) {
			// With null lineRefs every line of the header is refreshed; otherwise only the listed
			// line ids are.
			filter.add(new FilterNode(new FilterCondition(target.lineas.getIdColumn()), lineRefs));
		}
		Vector lines = DatabaseSession.getInstance().selectRows(target.lineas, lineColumns, filter, 0, null, null, false);
		if (lines.size() > 0) {
			Vector values = new Vector();
			FilterList personFilter = new FilterList();
			personFilter.add((ListField) target.getColumn(3), true);
			values.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(53), personFilter));
			FilterList operationFilter = new FilterList();
			operationFilter.add(target.getSeriesField(), true);
			values.add(new FilterCondition(Series.getInstance().getColumn(2), operationFilter));
			Vector headerEntries = DatabaseSession.getInstance().queryByAgent(target, values, agentRef);
			// Positions follow values: 0 is the reference from the client's person column 53, and
			// 1 is the flag from the series column 2.
			LongValue targetAgent = ((ReferenceValue) headerEntries.elementAt(0)).getReference();
			boolean updatePrice = ((Boolean) ((Value) headerEntries.elementAt(1)).get()).booleanValue();
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				Vector row = (Vector) iter.next();
				// Row positions follow lineColumns: 0 is the line id, 1 the item, 2 the column 6
				// amount, and 3 column 20, which exists only for invoices.
				LongValue itemRef = (LongValue) row.elementAt(1);
				CurrencyValue existingPrice = (CurrencyValue) row.elementAt(2);
				// Outside invoices, both operation values stay at the same zero, so column 20 is
				// not written for them.
				CurrencyValue existingOperationPrice = new CurrencyValue(0L, 0);
				if (target instanceof InvoiceListView) {
					existingOperationPrice = (CurrencyValue) row.elementAt(3);
				}
				// Lines without an item (reference zero or below) keep their stored amounts.
				if (itemRef.getLong() > 0L) {
					CurrencyValue price;
					CurrencyValue operationPrice = new CurrencyValue(0L, 0);
					if (updatePrice) {
						// When the header has no reference, the type defaults to 1, which takes
						// the article price.
						int tariff = 1;
						if (targetAgent != null) {
							tariff = targetAgent.getLong().intValue();
						}
						// Types 3, 6, 10 and 15 leave the line amount at zero; invoices of types 6, 10 and 15
						// take the article's value into column 20 instead
						if (tariff == 3 || tariff == 6 || tariff == 10 || tariff == 15) {
							price = new CurrencyValue(0L, 2);
							if (target instanceof InvoiceListView && (tariff == 6 || tariff == 10 || tariff == 15)) {
								Vector fields = new Vector();
								fields.add(new FilterCondition(Articles.getInstance().getColumn(36)));
								Vector article = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), fields, itemRef);
								operationPrice = (CurrencyValue) article.elementAt(0);
							}
						} else {
							Vector fields = new Vector();
							fields.add(new FilterCondition(Articles.getInstance().getColumn(36)));
							Vector article = DatabaseSession.getInstance().queryByAgent(Articles.getInstance(), fields, itemRef);
							price = (CurrencyValue) article.elementAt(0);
						}
					} else {
						price = new CurrencyValue(0L, 2);
					}
					// Only changed columns are written; a line whose values already match causes
					// no update.
					if (!price.equals(existingPrice) || !operationPrice.equals(existingOperationPrice)) {
						Vector fields = new Vector();
						Vector newValues = new Vector();
						if (!price.equals(existingPrice)) {
							fields.add(target.lineas.getColumn(6));
							newValues.add(price);
						}
						if (!operationPrice.equals(existingOperationPrice)) {
							fields.add(target.lineas.getColumn(20));
							newValues.add(operationPrice);
						}
						DatabaseSession.getInstance().updateRecord(target.lineas, (LongValue) row.elementAt(0), fields, newValues);
					}
				}
			}
			// Invoice headers keep the type used for their lines in column 78. createSalesInvoice
			// fills that same column from the client's document type.
			if (target instanceof InvoiceListView) {
				Vector fields = new Vector();
				fields.add(target.getColumn(78));
				Vector newValues = new Vector();
				newValues.add(targetAgent);
				DatabaseSession.getInstance().updateRecord(target, agentRef, fields, newValues);
			}
		}
		// Non-invoices get their totals recalculated even when no line matched; invoices are not
		// recalculated here.
		if (!(target instanceof InvoiceListView)) {
			target.recalculate(DatabaseSession.getInstance(), agentRef, 0, 0);
		}
	}
	
	/**
	 * Each shorter overload passes nulls for the missing arguments, and the remarks end up as
	 * empty text.
	 */
	public static LongValue createSalesInvoice(DatabaseSession session, LongValue activeAgent, DocumentoComercial headerSection, Vector itemRefs, Vector quantities, Vector prices, Vector discounts, Vector taxes, Vector costPrices, Vector operationPrices, LongValue clientRef, LongValue source, LongValue workerRef, TextValue observations) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, null, costPrices, operationPrices, clientRef, source, workerRef, observations, null);
	}
	
	public static LongValue createSalesInvoice(DatabaseSession session, LongValue activeAgent, DocumentoComercial headerSection, Vector itemRefs, Vector quantities, Vector prices, Vector discounts, Vector taxes, Vector extraAmounts, Vector costPrices, Vector operationPrices, LongValue clientRef, LongValue source, LongValue workerRef, TextValue observations, CalendarDate documentDate) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, clientRef, source, workerRef, observations, documentDate, null, null);
	}
	
	public static LongValue createSalesInvoice(
			DatabaseSession session,
			LongValue activeAgent,
			DocumentoComercial headerSection,
			Vector itemRefs,
			Vector quantities,
			Vector prices,
			Vector discounts,
			Vector taxes,
			Vector extraAmounts,
			Vector costPrices,
			Vector operationPrices,
			LongValue clientRef,
			LongValue source,
			LongValue workerRef,
			TextValue observations,
			CalendarDate documentDate,
			LongValue assignedAgent,
			LongValue extraHeaderRef) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, null, clientRef, source, workerRef, observations, documentDate, assignedAgent, extraHeaderRef);
	}
	
	public static LongValue createSalesInvoice(
			DatabaseSession session,
			LongValue activeAgent,
			DocumentoComercial headerSection,
			Vector itemRefs,
			Vector quantities,
			Vector prices,
			Vector discounts,
			Vector taxes,
			Vector extraAmounts,
			Vector costPrices,
			Vector operationPrices,
			Vector lineTexts,
			LongValue clientRef,
			LongValue source,
			LongValue workerRef,
			TextValue observations,
			CalendarDate documentDate,
			LongValue assignedAgent,
			LongValue extraHeaderRef) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, lineTexts, clientRef, source, workerRef, observations, new TextValue(""), documentDate, assignedAgent, extraHeaderRef);
	}
	
	public static LongValue createSalesInvoice(
			DatabaseSession session,
			LongValue activeAgent,
			DocumentoComercial headerSection,
			Vector itemRefs,
			Vector quantities,
			Vector prices,
			Vector discounts,
			Vector taxes,
			Vector extraAmounts,
			Vector costPrices,
			Vector operationPrices,
			Vector lineTexts,
			LongValue clientRef,
			LongValue source,
			LongValue workerRef,
			TextValue observations,
			TextValue remarks,
			CalendarDate documentDate,
			LongValue assignedAgent,
			LongValue extraHeaderRef) {
		// A missing or non-positive client creates nothing, and the caller gets null instead of a
		// header reference.
		if (clientRef == null || clientRef.getLong().longValue() <= 0) {
			return null;
		}
		Section targetSection = session.sessionHelper.getSection(57);
		Section lineSection = session.sessionHelper.getSection(64);
		Vector v = new Vector();
		v.add(new FilterCondition(targetSection.getColumn(28)));
		v.add(new FilterCondition(targetSection.getColumn(44)));
		v.add(new FilterCondition(targetSection.getColumn(26)));
		v.add(new FilterCondition(targetSection.getColumn(25)));
		v.add(new FilterCondition(targetSection.getColumn(53)));
		v.add(new FilterCondition(targetSection.getColumn(60)));
		// Row positions follow the order of v. Position 0 is the customer agent, 1 the seller
		// agent, 2 the agent, 3 the tariff, 4 the document type, and 5 is copied to header column
		// 27.
		Vector row = session.queryByAgent(targetSection, v, clientRef);
		LongValue customerAgentRef = ((ReferenceValue) row.elementAt(0)).getReference();
		// The client's own agent is kept when configured (and set), or always on sales invoices when forced
		boolean useTariff = false;
		if ((((Boolean) session.config.mapByName("usar_agente_cliente_cv").get()).booleanValue()
				|| headerSection instanceof InvoiceListView && ((Boolean) session.config.mapByName("forzar_agente_cliente_facturas_ventas").get()).booleanValue())
				&& (customerAgentRef.getLong() > 0L
				|| headerSection instanceof InvoiceListView && ((Boolean) session.config.mapByName("forzar_agente_cliente_facturas_ventas").get()).booleanValue())) {
			useTariff = true;
		}
		if (!useTariff) {
			if (((Boolean) session.config.mapByName("usar_agente_activo_cv").get()).booleanValue()) {
				customerAgentRef = activeAgent;
			} else {
				customerAgentRef = new LongValue(0L);
			}
		}
		LongValue sellerAgentRef = ((ReferenceValue) row.elementAt(1)).getReference();
		LongValue agentRef = ((ReferenceValue) row.elementAt(2)).getReference();
		if (assignedAgent != null) {
			agentRef = assignedAgent;
		}
		LongValue feeRef = ((ReferenceValue) row.elementAt(3)).getReference();
		// A client without a tariff falls back to the configured default tariff for sales.
		if (feeRef.getLong() <= 0L) {
			feeRef = (LongValue) session.config.mapByName("tarifa_por_omision_en_ventas");
		}
		long docType = ((Long) ((Value) row.elementAt(4)).get()).longValue();
		// Both lookups run after the assigned-agent override and the default-tariff fallback, so
		// they use the final agentRef and feeRef.
		CurrencyValue operationPrice = findOperation(session, feeRef, clientRef);
		CurrencyValue countDiscount = ArticleLookup.findPriceFor(session, feeRef, agentRef);
		Vector columns = new Vector();
		Vector values = new Vector();
		columns.add(headerSection.getColumn(0));
		values.add(source);
		columns.add(headerSection.getColumn(3));
		values.add(clientRef);
		columns.add(headerSection.getColumn(4));
		values.add(customerAgentRef);
		columns.add(headerSection.getColumn(22));
		values.add(sellerAgentRef);
		columns.add(headerSection.getColumn(6));
		values.add(agentRef);
		columns.add(headerSection.getColumn(8));
		values.add(feeRef);
		columns.add(headerSection.getColumn(13));
		values.add(operationPrice);
		columns.add(headerSection.getColumn(15));
		values.add(countDiscount);
		columns.add(headerSection.getColumn(7));
		values.add(workerRef);
		columns.add(headerSection.getColumn(10));
		values.add(observations);
		columns.add(headerSection.getColumn(11));
		values.add(remarks);
		columns.add(headerSection.getColumn(27));
		values.add(row.get(5));
		if (extraHeaderRef != null) {
			columns.add(headerSection.getColumn(31));
			values.add(extraHeaderRef);
		}
		if (documentDate != null) {
			columns.add(headerSection.getColumn(1));
			values.add(documentDate);
		}
		if (headerSection instanceof InvoiceListView) {
			columns.add(headerSection.getColumn(78));
			values.add(new LongValue(docType));
		}
		// The header is written before any line. It is kept even when no line survives the article
		// lookup.
		LongValue ref = session.firstRecord(headerSection, columns, values, true);
		// Each line supplies one value per column, in this order: header, item, quantity, price,
		// discount, tax, the three price values, amount, optional 20 and 21, position, extra
		// amount, text.
		columns = new Vector();
		columns.add(headerSection.lineas.getColumn(0));
		columns.add(headerSection.lineas.getColumn(1));
		columns.add(headerSection.lineas.getColumn(9));
		columns.add(headerSection.lineas.getColumn(8));
		columns.add(headerSection.lineas.getColumn(11));
		columns.add(headerSection.lineas.getColumn(2));
		columns.add(headerSection.lineas.getColumn(3));
		columns.add(headerSection.lineas.getColumn(4));
		columns.add(headerSection.lineas.getColumn(14));
		columns.add(headerSection.lineas.getColumn(6));
		// Each optional column added here must be matched, in every line below, by a value at the
		// same position under the same condition. Column 20 pairs with the zero-amount branch, and
		// column 21 pairs with the AlbaranView test.
		if (headerSection instanceof InvoiceListView && (docType == 6 || docType == 10 || docType == 15)) {
			columns.add(headerSection.lineas.getColumn(20));
		}
		if (headerSection instanceof AlbaranView) {
			columns.add(headerSection.lineas.getColumn(21));
		}
		columns.add(headerSection.lineas.getColumn(12));
		columns.add(headerSection.lineas.getColumn(13));
		columns.add(headerSection.lineas.getColumn(10));
		Vector lines = new Vector();
		// quantities, prices, discounts and taxes must hold at least as many entries as itemRefs.
		for (int i = 0; i < itemRefs.size(); i++) {
			v = new Vector();
			v.add(new FilterCondition(lineSection.getColumn(36)));
			v.add(new FilterCondition(lineSection.getColumn(87)));
			row = session.queryByAgent(lineSection, v, (LongValue) itemRefs.elementAt(i));
			if (row != null) {
				Vector prices2;
				// Given prices are used only when both are present for this line
				if (costPrices == null || costPrices.size() <= i || costPrices.elementAt(i) == null
						|| operationPrices == null || operationPrices.size() <= i || operationPrices.elementAt(i) == null) {
					prices2 = calculatePrices(session, (LongValue) itemRefs.elementAt(i), feeRef, clientRef, new LongValue(docType));
				} else {
					prices2 = new Vector();
					prices2.add(costPrices.elementAt(i));
					prices2.add(operationPrices.elementAt(i));
					prices2.add(new TextValue(""));
				}
				Vector line = new Vector();
				line.add(ref);
				line.add(itemRefs.elementAt(i));
				line.add(quantities.elementAt(i));
				line.add(prices.elementAt(i));
				line.add(discounts.elementAt(i));
				line.add(taxes.elementAt(i));
				line.add(prices2.elementAt(0));
				line.add(prices2.elementAt(1));
				// The third calculated value may be null; empty text is stored instead so the
				// column still receives a value.
				if (prices2.elementAt(2) != null) {
					line.add(prices2.elementAt(2));
				} else {
					line.add(new TextValue(""));
				}
				// Types 3, 6, 10, 11 and 15 store a zero amount in column 6. Only invoice headers
				// of types 6, 10 and 15 also get the article's column 36 value, and it goes into
				// column 20. This matches the condition under which column 20 was added to the
				// column list.
				if (docType == 3
						|| docType == 6
						|| docType == 10
						|| docType == 11
						|| docType == 15) {
					line.add(new DecimalValue(0L, 0));
					if (headerSection instanceof InvoiceListView && (docType == 6 || docType == 10 || docType == 15)) {
						line.add(row.elementAt(0));
					}
				} else {
					line.add(row.elementAt(0));
				}
				if (headerSection instanceof AlbaranView) {
					line.add(row.elementAt(1));
				}
				// Items whose article row is missing are skipped, but numbering still uses i + 1,
				// so positions can have gaps.
				line.add(new IntValue(i + 1));
				// extraAmounts and lineTexts may be null, but when given they must be at least as
				// long as itemRefs.
				if (extraAmounts != null && extraAmounts.elementAt(i) != null) {
					line.add(extraAmounts.elementAt(i));
				} else {
					line.add(new DecimalValue(0L, 0));
				}
				if (lineTexts != null && lineTexts.elementAt(i) != null) {
					line.add(lineTexts.elementAt(i));
				} else {
					line.add(new TextValue(""));
				}
				lines.add(line);
			}
		}
		session.queryAll(headerSection.lineas, columns, lines, false);
		return ref;
	}
	
	/**
	 * Uses active dates, does not require an active article, and passes no purchase date.
	 */
	public static Vector findAgentRows(DocumentoComercial salesSection, LongValue articleRef, DocumentoComercial section) {
		return findAgentRowsFiltered(salesSection, articleRef, section, false, true, null);
	}
	
	public static Vector findAgentRowsFiltered(DocumentoComercial salesSection, LongValue articleRef, DocumentoComercial section, boolean activeArticle, boolean activeDates, CalendarDate purchaseDate) {
		return createDocument(salesSection, articleRef, section, activeArticle, activeDates, purchaseDate, null, null);
	}

    /** Genera un documento de destino a partir de un documento origen. */
    public static Vector createDocument(DocumentoComercial source, LongValue sourceId,
            DocumentoComercial target, boolean direct, boolean askToOpen,
            CalendarDate dueDate, ReferenceValue series, ReferenceValue agent) {
        // Steps run in this order: pick the lines, resolve the destination and the header values,
        // run every dialog, then write. Each dialog returns null on cancel, and none of them comes
        // after the first insert, so a cancel leaves nothing written. On success the result holds
        // the new document id first, followed by any generated collection ids.
        Vector lineFilters = new Vector<>();
        lineFilters.add(new FilterNode(new FilterCondition(source.lineas.getField(0)), sourceId));
        if (target != null) {
            if (source instanceof ContractDocument) {
                Vector ids = new Vector<>();
                ids.add(sourceId);
                // Contract lines are filtered on field 21 only when fetchGoAmounts returns
                // something for this contract. Otherwise all its lines are offered.
                if (PaymentAllocator.fetchGoAmounts(ids).size() > 0) {
                    lineFilters.add(new FilterNode(new FilterCondition(source.lineas.getField(21)),
                            new BooleanValue(false)));
                }
            } else {
                // Other sources offer only lines whose field 20 is still false. See the marking at
                // line 747.
                lineFilters.add(new FilterNode(new FilterCondition(source.lineas.getField(20)),
                        new BooleanValue(false)));
            }
        }
        Vector sourceLineIds = DatabaseSession.getInstance().queryUnsorted(source.lineas, lineFilters);
        BaseTable destination = target;
        LongValue supplierId = null;
        Vector result = new Vector<>();
        if (destination == null) {
            ComboField typeCombo = new ComboField();
            typeCombo.addItems(new String[]{Messages.get("presupuesto"),
                    Messages.get("pedido"), Messages.get("albaran"),
                    Messages.get("factura"), Messages.get("contrato"),
                    Messages.get("presupuestoDeCompras"),
                    Messages.get("pedidoAProveedor"),
                    Messages.get("entrada"),
                    Messages.get("facturaDeCompras")});
            // Direct mode skips the dialog and always picks index 1, the order.
            if (direct) {
                typeCombo.selectIndex(1);
            } else if (Dialogs.confirmPanel(typeCombo, Messages.get("destino")) != 0) {
                return null;
            }
            switch (typeCombo.getSelectedIndex()) {
                case 0:
                    destination = BudgetDocument.getStandardInstance();
                    break;
                case 1:
                    destination = OrderDocument.getStandardInstance();
                    break;
                case 2:
                    destination = AlbaranView.getAlbaran();
                    break;
                case 3:
                    destination = InvoiceListView.getInvoiceView();
                    break;
                case 4:
                    destination = ContractDocument.getStandard();
                    break;
                case 5:
                    destination = PurchaseBudgetDocument.getInstance();
                    break;
                case 6:
                    destination = PurchaseOrderDocument.getInstance();
                    break;
                case 7:
                    destination = DeliveryNotes.getInstance();
                    break;
                case 8:
                    destination = PurchaseInvoice.getInstance();
                    break;
                default:
                    break;
            }
            // A destination with a page size below 4 is refused before anything is read or
            // written.
            if (destination.getPageSize() < 4) {
                Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
                return null;
            }
            // Los documentos de compras necesitan un proveedor
            if (typeCombo.getSelectedIndex() > 4) {
                ReferenceValue supplier = AccountSearch.search((CatalogBase) ProveedorTable.getInstance());
                // A cancelled search or an empty supplier key aborts with null.
                if (supplier == null || supplier.getKey() == null) {
                    return null;
                }
                supplierId = supplier.getKey();
            }
        } else if (destination instanceof InvoiceListView) {
            FilterList criteria = new FilterList();
            criteria.addCriterion((ListField) source.getField(3), true);
            criteria.addCriterion((ListField) PersonaTable.getPersonaTable().getField(33), true);
            Vector deferredFields = new Vector<>();
            deferredFields.add(new FilterCondition(InvoiceTypes.getInstance().getField(1), criteria));
            // The first value of the query is a boolean. When it is true the user must confirm
            // before invoicing continues.
            if ((Boolean) ((Value) DatabaseSession.getInstance()
                    .queryByAgent(source, deferredFields, sourceId).firstElement()).getValue()
                    && Dialogs.confirmMessage(Messages.get("esteClienteTieneFacturaAplazada")
                    + ".\n" + Messages.get("deseasContinuar")) != 0) {
                return null;
            }
        }
        // headerFields and destinationFields (from line 589) are parallel lists, and the insert
        // pairs them by position. Both therefore list 11 before 10 and repeat the same entries.
        // Any change must be made to both in the same order.
        Vector headerFields = new Vector<>();
        // Positions used later: 0 series (field 0), 2 customer (field 3), 3 agent (field 4), 5
        // payment method (field 6), 6 warehouse (field 7).
        headerFields.add(new FilterCondition(source.getField(0)));
        headerFields.add(new FilterCondition(source.getField(2)));
        headerFields.add(new FilterCondition(source.getField(3)));
        headerFields.add(new FilterCondition(source.getField(4)));
        headerFields.add(new FilterCondition(source.getField(5)));
        headerFields.add(new FilterCondition(source.getField(6)));
        headerFields.add(new FilterCondition(source.getField(7)));
        headerFields.add(new FilterCondition(source.getField(8)));
        headerFields.add(new FilterCondition(source.getField(9)));
        headerFields.add(new FilterCondition(source.getField(11)));
        headerFields.add(new FilterCondition(source.getField(10)));
        headerFields.add(new FilterCondition(source.getField(12)));
        headerFields.add(new FilterCondition(source.getField(13)));
        headerFields.add(new FilterCondition(source.getField(14)));
        headerFields.add(new FilterCondition(source.getField(15)));
        headerFields.add(new FilterCondition(source.getField(17)));
        headerFields.add(new FilterCondition(source.getField(18)));
        headerFields.add(new FilterCondition(source.getField(22)));
        headerFields.add(new FilterCondition(source.getField(23)));
        headerFields.add(new FilterCondition(source.getField(24)));
        headerFields.add(new FilterCondition(source.getField(25)));
        headerFields.add(new FilterCondition(source.getField(27)));
        headerFields.add(new FilterCondition(source.getField(28)));
        headerFields.add(new FilterCondition(source.getField(31)));
        if (destination instanceof DocumentoComercial) {
            headerFields.add(new FilterCondition(source.getField(51)));
            headerFields.add(new FilterCondition(source.getField(52)));
            headerFields.add(new FilterCondition(source.getField(53)));
            headerFields.add(new FilterCondition(source.getField(36)));
            headerFields.add(new FilterCondition(source.getField(37)));
            headerFields.add(new FilterCondition(source.getField(38)));
            headerFields.add(new FilterCondition(source.getField(39)));
            headerFields.add(new FilterCondition(source.getField(40)));
            headerFields.add(new FilterCondition(source.getField(41)));
            headerFields.add(new FilterCondition(source.getField(42)));
            headerFields.add(new FilterCondition(source.getField(43)));
            headerFields.add(new FilterCondition(source.getField(45)));
            headerFields.add(new FilterCondition(source.getField(46)));
            headerFields.add(new FilterCondition(source.getField(47)));
            headerFields.add(new FilterCondition(source.getField(48)));
            headerFields.add(new FilterCondition(source.getField(49)));
            headerFields.add(new FilterCondition(source.getField(50)));
            headerFields.add(new FilterCondition(source.getField(51)));
            headerFields.add(new FilterCondition(source.getField(52)));
            headerFields.add(new FilterCondition(source.getField(53)));
            headerFields.add(new FilterCondition(source.getField(55)));
            headerFields.add(new FilterCondition(source.getField(56)));
            headerFields.add(new FilterCondition(source.getField(57)));
            headerFields.add(new FilterCondition(source.getField(58)));
            headerFields.add(new FilterCondition(source.getField(59)));
            headerFields.add(new FilterCondition(source.getField(64)));
            headerFields.add(new FilterCondition(source.getField(32)));
            headerFields.add(new FilterCondition(source.getField(60)));
            headerFields.add(new FilterCondition(source.getField(62)));
            headerFields.add(new FilterCondition(source.getField(63)));
            headerFields.add(new FilterCondition(source.getField(61)));
            if (source instanceof AlbaranView && destination instanceof InvoiceListView) {
                headerFields.add(new FilterCondition(source.getField(68)));
            }
        }
        Vector headerValues = DatabaseSession.getInstance().queryByAgent(source, headerFields, sourceId);
        boolean markTransferred = true;
        // These series defaults apply only when the caller passed target. A destination picked in
        // the combo keeps the source document's series unless the panel changes it.
        if (target instanceof AlbaranView && source instanceof OrderDocument) {
            if (series == null) {
                // The first lookup that finds a non-empty id wins, because each later step runs
                // only while series is still null. A series passed in by the caller is never
                // replaced.
                LongValue seriesId = (LongValue) ValueCache.getByName("serie_albaranar_pedidos");
                if (!seriesId.isEmpty()) {
                    series = DatabaseSession.getInstance().firstRecord(Series.getInstance(), seriesId);
                }
            }
            // Orders in the habitual-orders series fall back to the general default series. Their
            // lines also stay unmarked (line 252), so the same order can be delivered repeatedly.
            if (((Value) headerValues.elementAt(0)).equals(ValueCache.getByName("serie_pedidos_habituales"))) {
                if (series == null) {
                    LongValue seriesId = (LongValue) ValueCache.getByName("serie_de_v_por_defecto");
                    if (!seriesId.isEmpty()) {
                        series = DatabaseSession.getInstance().firstRecord(Series.getInstance(), seriesId);
                    }
                }
                if (series == null) {
                    LongValue seriesId = (LongValue) ValueCache.getByName("serie_de_cv_por_defecto");
                    if (!seriesId.isEmpty()) {
                        series = DatabaseSession.getInstance().firstRecord(Series.getInstance(), seriesId);
                    }
                }
                markTransferred = false;
            }
        } else if (target instanceof InvoiceListView && source instanceof AlbaranView) {
            // For direct invoicing the direct-invoicing series is tried first. The general
            // albaran-invoicing series is the fallback for both modes.
            if (series == null && direct) {
                LongValue seriesId = (LongValue) ValueCache.getByName("serie_facturar_directo_albaranes");
                if (!seriesId.isEmpty()) {
                    series = DatabaseSession.getInstance().firstRecord(Series.getInstance(), seriesId);
                }
            }
            if (series == null) {
                LongValue seriesId = (LongValue) ValueCache.getByName("serie_facturar_albaranes");
                if (!seriesId.isEmpty()) {
                    series = DatabaseSession.getInstance().firstRecord(Series.getInstance(), seriesId);
                }
            }
        }
        CalendarDate documentDate = new CalendarDate(true);
        ReferenceValue paymentMethod = (ReferenceValue) headerValues.elementAt(5);
        // Final fallback: the source document's own series, slot 0 of the header read.
        if (series == null) {
            series = (ReferenceValue) headerValues.elementAt(0);
        }
        Vector selectedLineIds;
        if (direct) {
            selectedLineIds = sourceLineIds;
        } else {
            boolean linesEditable = true;
            // This pre-scan only decides whether the panel may edit lines. The actual lot and
            // serial prompt is at line 438 and uses the lines finally selected.
            if (target != null && target.equals(AlbaranView.getAlbaran())
                    && ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()
                    || (Boolean) ValueCache.getByName("usar_lotes").getValue()
                    && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue())) {
                Vector lineFields = new Vector<>();
                lineFields.add(new FilterCondition(source.lineas.getKeyField()));
                FilterList articleJoin = new FilterList();
                articleJoin.addCriterion((ListField) source.lineas.getField(1), true);
                lineFields.add(new FilterCondition(Articles.getInstance().getField(46), articleJoin));
                lineFields.add(new FilterCondition(Articles.getInstance().getField(55), articleJoin));
                lineFields.add(new FilterCondition(source.lineas.getField(9)));
                lineFields.add(new FilterCondition(source.lineas.getField(11)));
                lineFields.add(new FilterCondition(source.lineas.getField(1)));
                Vector idFilters = new Vector<>();
                idFilters.add(new FilterNode(new FilterCondition(source.lineas.getKeyField()), sourceLineIds));
                Vector lines = DatabaseSession.getInstance()
                        .queryFirstSorted(source.lineas, lineFields, idFilters, 0,
                        new FilterCondition(source.lineas.getOrderField()), SortOrder.ASCENDING);
                Vector lotRows = new Vector<>();
                if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
                        && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()) {
                    for (int row = 0; row < lines.size(); row++) {
                        // Column 1 is article field 46 and column 3 is line field 9. A flagged
                        // article with a zero field 9 needs a lot.
                        if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(1)).getValue()
                                && ((Long) ((Value) ((Vector) lines.elementAt(row)).elementAt(3)).getValue())
                                .longValue() == 0L) {
                            lotRows.add(Integer.valueOf(row));
                        }
                    }
                }
                Vector serialRows = new Vector<>();
                if ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()) {
                    for (int row = 0; row < lines.size(); row++) {
                        // Column 2 is article field 55 and column 4 is line field 11. A flagged
                        // article with a blank field 11 needs a serial.
                        if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(2)).getValue()
                                && ((String) ((Value) ((Vector) lines.elementAt(row)).elementAt(4)).getValue())
                                .trim().length() == 0) {
                            serialRows.add(Integer.valueOf(row));
                        }
                    }
                }
                // Con lotes o series pendientes no se pueden editar las lineas en el panel
                if (lotRows.size() + serialRows.size() > 0) {
                    linesEditable = false;
                }
            }
            LineSelectionPanel transferPanel = new LineSelectionPanel(source.lineas, sourceLineIds, linesEditable,
                    target != null, paymentMethod, series);
            if (Dialogs.acceptCancelPanel(transferPanel,
                    Messages.get("crear1", new String[]{destination.getName(1)})) != 0) {
                return null;
            }
            // The panel's date, payment method and series override the header values. An empty
            // series in the panel keeps the one resolved above.
            selectedLineIds = transferPanel.getRightItems();
            documentDate = (CalendarDate) ((BaseField) transferPanel.firstSelector.getControls().firstElement())
                    .getValue();
            paymentMethod = (ReferenceValue) ((BaseField) transferPanel.primaryEditor.getControls()
                    .firstElement()).getValue();
            headerValues.setElementAt(paymentMethod, 5);
            if (!((BaseField) transferPanel.secondEditor.getControls().firstElement()).getValue().isEmpty()) {
                series = (ReferenceValue) ((BaseField) transferPanel.secondEditor.getControls()
                        .firstElement()).getValue();
            }
        }
        headerValues.setElementAt(series, 0);
        Vector selectionFilters = new Vector<>();
        selectionFilters.add(new FilterNode(new FilterCondition(source.lineas.getKeyField()), selectedLineIds));
        // Line ids are re-read in line order, so the new document keeps the source ordering
        // whatever order the panel returned.
        Vector orderedLineIds = DatabaseSession.getInstance()
                .queryFirstSorted(source.lineas, selectionFilters, 0,
                new FilterCondition(source.lineas.getOrderField()), SortOrder.ASCENDING);
        boolean generateCollections = false;
        boolean assignAdvances = false;
        if (destination instanceof InvoiceListView) {
            Vector paymentFields = new Vector<>();
            paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().getField(3)));
            paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().getField(18)));
            Vector paymentFlags = DatabaseSession.getInstance()
                    .queryByAgent(PaymentMethodTable.getInstance(), paymentFields, paymentMethod.getKey());
            // Collections and automatic advance assignment stay off when the payment method has no
            // row.
            if (paymentFlags != null && paymentFlags.size() > 0) {
                generateCollections = (Boolean) ((Value) paymentFlags.elementAt(0)).getValue();
                assignAdvances = (Boolean) ((Value) paymentFlags.elementAt(1)).getValue();
            }
        }
        // The original customer name is kept here for the legend, before any billing customer
        // replaces slot 2.
        ReferenceValue customer = (ReferenceValue) headerValues.elementAt(2);
        String customerName = customer.getTag().asText();
        boolean customerChanged = false;
        if (destination instanceof InvoiceListView) {
            boolean billingFound = false;
            if (source instanceof AlbaranView) {
                Vector billingFields = new Vector<>();
                billingFields.add(new FilterCondition(source.getField(66)));
                Vector billing = DatabaseSession.getInstance().queryByAgent(source, billingFields, sourceId);
                // An albaran's field 66, when positive and different from the customer, becomes
                // the invoice customer. Otherwise the customer's own field 32 is tried the same
                // way.
                if ((Long) ((Value) billing.firstElement()).getValue() > 0L
                        && !((Value) billing.firstElement()).equals(customer)) {
                    customer = (ReferenceValue) billing.elementAt(0);
                    headerValues.setElementAt(customer, 2);
                    billingFound = true;
                    customerChanged = true;
                }
            }
            if (!billingFound) {
                Vector billingFields = new Vector<>();
                billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(32)));
                Vector billing = DatabaseSession.getInstance()
                        .queryByAgent(PersonaTable.getPersonaTable(), billingFields, customer.getKey());
                if (billing != null && (Long) ((Value) billing.firstElement()).getValue() > 0L
                        && !((Value) billing.firstElement()).equals(customer)) {
                    customer = (ReferenceValue) billing.firstElement();
                    headerValues.setElementAt(customer, 2);
                    customerChanged = true;
                }
            }
        }
        if (agent == null) {
            agent = (ReferenceValue) headerValues.elementAt(3);
            // The source agent is kept unless the option is off, the agent id is 0, or invoices
            // force the customer agent.
            if (!(Boolean) ValueCache.getByName("usar_agente_documento_anterior_cv").getValue()
                    || agent.getId().longValue() == 0L || target instanceof InvoiceListView
                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas").getValue()) {
                boolean agentFound = false;
                // The customer's field 28 agent is used when it is positive or when invoices force
                // it. Otherwise the active connection or an empty reference with key 0 is used.
                if ((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()
                        || target instanceof InvoiceListView
                        && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas").getValue()) {
                    Vector agentFields = new Vector<>();
                    agentFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(28)));
                    Vector customerAgent = DatabaseSession.getInstance()
                            .queryByAgent(PersonaTable.getPersonaTable(), agentFields, customer.getKey());
                    if (customerAgent != null && (Long) ((Value) customerAgent.elementAt(0)).getValue() > 0L
                            || target instanceof InvoiceListView
                            && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas").getValue()) {
                        agent = (ReferenceValue) customerAgent.elementAt(0);
                        agentFound = true;
                    }
                }
                if (!agentFound) {
                    if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
                        agent = Aplicacion.connectionState;
                    } else {
                        agent = new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
                    }
                }
            }
        }
        headerValues.setElementAt(agent, 3);
        // From here on, slot 0 holds the series key instead of a ReferenceValue. Nothing after
        // this line may cast it back.
        headerValues.setElementAt(((ReferenceValue) headerValues.elementAt(0)).getKey(), 0);

        // Type codes stored in field 16: 1 for budgets, 4 for orders, 5 for every other
        // destination.
        if (destination.equals(BudgetDocument.getStandardInstance())
                || destination.equals(PurchaseBudgetDocument.getInstance())) {
            headerValues.add(new LongValue(1L));
        } else if (destination.equals(OrderDocument.getStandardInstance())
                || destination.equals(PurchaseOrderDocument.getInstance())) {
            headerValues.add(new LongValue(4L));
        } else {
            headerValues.add(new LongValue(5L));
        }
        headerValues.add(documentDate);

        // For purchase destinations the supplier overwrites the customer only after the agent was
        // derived from that customer.
        if (supplierId != null) {
            headerValues.setElementAt(supplierId, 2);
        }
        Vector lotLineIds = new Vector<>();
        Vector lotValues = new Vector<>();
        Vector serialLineIds = new Vector<>();
        Vector serialValues = new Vector<>();
        // The lot and serial prompt runs only when the caller passed an albaran as target. A
        // destination chosen in the combo skips it.
        if (target instanceof AlbaranView) {
            Vector lineFields = new Vector<>();
            lineFields.add(new FilterCondition(source.lineas.getKeyField()));
            FilterList articleJoin = new FilterList();
            articleJoin.addCriterion((ListField) source.lineas.getField(1), true);
            lineFields.add(new FilterCondition(Articles.getInstance().getField(46), articleJoin));
            lineFields.add(new FilterCondition(Articles.getInstance().getField(55), articleJoin));
            lineFields.add(new FilterCondition(source.lineas.getField(9)));
            lineFields.add(new FilterCondition(source.lineas.getField(11)));
            lineFields.add(new FilterCondition(source.lineas.getField(1)));
            Vector idFilters = new Vector<>();
            idFilters.add(new FilterNode(new FilterCondition(source.lineas.getKeyField()), orderedLineIds));
            Vector lines = DatabaseSession.getInstance()
                    .queryFirstSorted(source.lineas, lineFields, idFilters, 0,
                    new FilterCondition(source.lineas.getOrderField()), SortOrder.ASCENDING);
            Vector lotRows = new Vector<>();
            if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
                    && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()) {
                for (int row = 0; row < lines.size(); row++) {
                    if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(1)).getValue()
                            && ((Long) ((Value) ((Vector) lines.elementAt(row)).elementAt(3)).getValue())
                            .longValue() == 0L) {
                        lotRows.add(Integer.valueOf(row));
                    }
                }
            }
            Vector serialRows = new Vector<>();
            if ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()) {
                for (int row = 0; row < lines.size(); row++) {
                    if ((Boolean) ((Value) ((Vector) lines.elementAt(row)).elementAt(2)).getValue()
                            && ((String) ((Value) ((Vector) lines.elementAt(row)).elementAt(4)).getValue())
                            .trim().length() == 0) {
                        serialRows.add(Integer.valueOf(row));
                    }
                }
            }
            // Pide los lotes y numeros de serie que faltan en las lineas
            if (lotRows.size() + serialRows.size() > 0) {
                Vector lotFields = new Vector<>();
                Vector serialFields = new Vector<>();
                WatermarkedPanel panel = new WatermarkedPanel();
                panel.applyLayout(new GridBagLayout());
                // Grid layout: column 0 article, 1 lot, 2 serial. Row 0 holds the headings and
                // each line uses row + 1. Anchor 13 is GridBagConstraints.EAST and fill 0 is NONE.
                panel.addChild(new HelpLabel(Messages.get("articulo")),
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                if (lotRows.size() > 0) {
                    panel.addChild(new HelpLabel(Messages.get("lote")),
                            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                }
                if (serialRows.size() > 0) {
                    panel.addChild(new HelpLabel(Messages.get("serial")),
                            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                }
                for (int row = 0; row < lines.size(); row++) {
                    if (lotRows.contains(row) || serialRows.contains(row)) {
                        panel.addChild(new HelpLabel(((Value) ((Vector) lines.elementAt(row)).elementAt(5)).asText()),
                                new GridBagConstraints(0, row + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                ThemeManager.smallInsets, 0, 0));
                    }
                    int lineRow = row;
                    int lotIndex = lotRows.indexOf(Integer.valueOf(row));
                    if (lotIndex > -1) {
                        ReferenceValue warehouse = (ReferenceValue) headerValues.elementAt(6);
                        // Rows are scanned in ascending order, so the field just added is at
                        // lotIndex. lotFields and lotRows stay aligned by position, and the same
                        // holds for serialFields and serialRows.
                        lotFields.add(new TextFieldPanel(20));
                        ((TextFieldPanel) lotFields.lastElement())
                                .attachKeyListener(new TableSearchKeyAdapter(lines, lineRow, warehouse, lotFields,
                                lotIndex));
                        ((TextFieldPanel) lotFields.lastElement())
                                .setFieldText(ArticleLookup.suggestLot(((ReferenceValue) ((Vector) lines
                                .elementAt(lineRow)).elementAt(5)).getKey()));
                        panel.addChild((ComponentPanel) lotFields.elementAt(lotIndex),
                                new GridBagConstraints(1, row + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                ThemeManager.smallInsets, 0, 0));
                    }
                    int serialIndex = serialRows.indexOf(Integer.valueOf(row));
                    if (serialIndex > -1) {
                        serialFields.add(new TextFieldPanel(20));
                        panel.addChild((ComponentPanel) serialFields.elementAt(serialIndex),
                                new GridBagConstraints(2, row + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                ThemeManager.smallInsets, 0, 0));
                    }
                }
                boolean warnExpiry = (Boolean) ValueCache.getByName("intro_lineas_ventas_aviso_caducidad")
                        .getValue();
                int warnDays = (Integer) ValueCache.getByName("intro_lineas_ventas_dias_aviso_caducidad")
                        .getValue();
                boolean valid;
                // The dialog repeats until every lot resolves to a positive id and every serial is
                // non-blank. Cancel returns null before anything has been written.
                do {
                    if (Dialogs.acceptCancelPanel(panel, Messages.get("datos")) != 0) {
                        return null;
                    }
                    valid = true;
                    for (int j = 0; j < lotRows.size(); j++) {
                        LongValue lot = ArticleLookup.findLotByUsage(((ReferenceValue) ((Vector) lines
                                .elementAt(((Integer) lotRows.elementAt(j)).intValue())).elementAt(5)).getKey(),
                                ((TextFieldPanel) lotFields.elementAt(j)).getFieldText(), false);
                        if (lot == null || lot.getLong() <= 0L) {
                            valid = false;
                            break;
                        }
                    }
                    if (valid) {
                        for (int j = 0; j < serialRows.size(); j++) {
                            if (((TextFieldPanel) serialFields.elementAt(j)).getFieldText().trim().length() == 0) {
                                valid = false;
                                break;
                            }
                        }
                    }
                    if (valid) {
                        for (int j = 0; j < lotRows.size(); j++) {
                            LongValue lot = ArticleLookup.findLotByUsage(((ReferenceValue) ((Vector) lines
                                    .elementAt(((Integer) lotRows.elementAt(j)).intValue())).elementAt(5)).getKey(),
                                    ((TextFieldPanel) lotFields.elementAt(j)).getFieldText(), false);
                            // The lot lookup is repeated because the first pass only validated. It
                            // cannot return null here, since that pass already rejected null and
                            // non-positive lots.
                            if (lot.getLong() > 0L && warnExpiry) {
                                Vector expiryFields = new Vector<>();
                                expiryFields.add(new FilterCondition(Lot.getInstance().getField(6)));
                                Vector expiry = DatabaseSession.getInstance()
                                        .queryByAgent(Lot.getInstance(), expiryFields, lot);
                                if (expiry != null) {
                                    CalendarDate expiryDate = (CalendarDate) expiry.firstElement();
                                    // The user is warned when the lot expires on or before today
                                    // plus warnDays. With warnDays 30, a lot expiring in 30 days
                                    // still triggers the warning.
                                    if (!expiryDate.isEmpty()
                                            && expiryDate.compareWith(new CalendarDate(true).addDays(warnDays)) <= 0
                                            && Dialogs.confirmMessage(Messages.get("atencion")
                                            + "\n" + Messages.get("elLoteCaducaEl1",
                                            new String[]{expiryDate.asText()}) + "\n"
                                            + Messages.get("deseasContinuar")) != 0) {
                                        // Declining the warning discards the lots collected so far
                                        // and shows the dialog again. Serials are collected only
                                        // after every lot has passed.
                                        valid = false;
                                        lotValues.clear();
                                        lotLineIds.clear();
                                        break;
                                    }
                                }
                            }
                            lotLineIds.add((Long) ((Value) ((Vector) lines
                                    .elementAt(((Integer) lotRows.elementAt(j)).intValue())).elementAt(0)).getValue());
                            lotValues.add(lot);
                        }
                    }
                    if (valid) {
                        for (int j = 0; j < serialRows.size(); j++) {
                            serialLineIds.add((Long) ((Value) ((Vector) lines
                                    .elementAt(((Integer) serialRows.elementAt(j)).intValue())).elementAt(0))
                                    .getValue());
                            serialValues.add(new TextValue(((TextFieldPanel) serialFields.elementAt(j))
                                    .getFieldText().trim()));
                        }
                    }
                } while (!valid);
            }
        }
        boolean applyLineDiscount = false;
        Vector destinationFields = new Vector<>();
        destinationFields.add(destination.getField(0));
        destinationFields.add(destination.getField(2));
        destinationFields.add(destination.getField(3));
        destinationFields.add(destination.getField(4));
        destinationFields.add(destination.getField(5));
        destinationFields.add(destination.getField(6));
        destinationFields.add(destination.getField(7));
        destinationFields.add(destination.getField(8));
        destinationFields.add(destination.getField(9));
        destinationFields.add(destination.getField(11));
        destinationFields.add(destination.getField(10));
        destinationFields.add(destination.getField(12));
        destinationFields.add(destination.getField(13));
        destinationFields.add(destination.getField(14));
        destinationFields.add(destination.getField(15));
        destinationFields.add(destination.getField(17));
        destinationFields.add(destination.getField(18));
        destinationFields.add(destination.getField(22));
        destinationFields.add(destination.getField(23));
        destinationFields.add(destination.getField(24));
        destinationFields.add(destination.getField(25));
        destinationFields.add(destination.getField(27));
        destinationFields.add(destination.getField(28));
        destinationFields.add(destination.getField(31));

        if (destination instanceof DocumentoComercial) {
            destinationFields.add(destination.getField(51));
            destinationFields.add(destination.getField(52));
            destinationFields.add(destination.getField(53));
            destinationFields.add(destination.getField(36));
            destinationFields.add(destination.getField(37));
            destinationFields.add(destination.getField(38));
            destinationFields.add(destination.getField(39));
            destinationFields.add(destination.getField(40));
            destinationFields.add(destination.getField(41));
            destinationFields.add(destination.getField(42));
            destinationFields.add(destination.getField(43));
            destinationFields.add(destination.getField(45));
            destinationFields.add(destination.getField(46));
            destinationFields.add(destination.getField(47));
            destinationFields.add(destination.getField(48));
            destinationFields.add(destination.getField(49));
            destinationFields.add(destination.getField(50));
            destinationFields.add(destination.getField(51));
            destinationFields.add(destination.getField(52));
            destinationFields.add(destination.getField(53));
            destinationFields.add(destination.getField(55));
            destinationFields.add(destination.getField(56));
            destinationFields.add(destination.getField(57));
            destinationFields.add(destination.getField(58));
            destinationFields.add(destination.getField(59));
            destinationFields.add(destination.getField(64));
            destinationFields.add(destination.getField(32));
            destinationFields.add(destination.getField(60));
            destinationFields.add(destination.getField(62));
            destinationFields.add(destination.getField(63));
            destinationFields.add(destination.getField(61));
            if (source instanceof AlbaranView && destination instanceof InvoiceListView) {
                destinationFields.add(destination.getField(77));
                // The last two entries of headerValues are the type code and the document date
                // added above. So size - 3 is the value read for source field 68, the last header
                // field requested in the albaran-to-invoice case.
                applyLineDiscount = (Boolean) ((Value) headerValues.elementAt(headerValues.size() - 3)).getValue();
            }
        }
        // Field 16 receives the type code and field 1 the document date, the two values appended
        // to headerValues at lines 422-429. They must stay last and in this order, before any
        // type-specific extra.
        destinationFields.add(destination.getField(16));
        destinationFields.add(destination.getField(1));
        if (destination instanceof AlbaranView) {
            destinationFields.add(destination.getField(70));
            headerValues.add(new LongValue(1L));
        } else if (destination instanceof InvoiceListView) {
            Vector personFields = new Vector<>();
            personFields.add(new FilterCondition(PersonaTable.getPersonaTable().getField(53)));
            Vector person = DatabaseSession.getInstance()
                    .queryByAgent(PersonaTable.getPersonaTable(), personFields,
                    ((ReferenceValue) headerValues.get(2)).getKey());
            if (person != null) {
                destinationFields.add(destination.getField(78));
                headerValues.add(((ReferenceValue) person.get(0)).getKey());
            }
        }
        // Verbose output is off for the whole batch of inserts and turned back on at line 939,
        // before the recalculations.
        DatabaseSession.getInstance().setVerbose(false);
        LongValue newId = DatabaseSession.getInstance().insertRecord(destination, destinationFields, headerValues,
                true);
        int legendLines = 0;

        // Linea de leyenda con la referencia del documento origen
        if (target != null && ((Boolean) ValueCache.getByName("gestionar_ventas_leyendas_sueltos_pre").getValue()
                && source instanceof BudgetDocument
                || (Boolean) ValueCache.getByName("gestionar_ventas_leyendas_sueltos_ped").getValue()
                && source instanceof OrderDocument
                || (Boolean) ValueCache.getByName("gestionar_ventas_leyendas_sueltos").getValue()
                && source instanceof AlbaranView)) {
            Vector legendFields = new Vector<>();
            legendFields.add(new FilterCondition(source.getCodeField()));
            legendFields.add(new FilterCondition(source.getField(1)));
            legendFields.add(new FilterCondition(source.getField(9)));
            legendFields.add(new FilterCondition(source.getField(45)));
            Vector legendValues = DatabaseSession.getInstance().queryByAgent(source, legendFields, sourceId);
            String legend = ((Value) legendValues.elementAt(0)).asText();
            // The short legend keeps only the document code. The long one appends field 1, field 9
            // if present, the original customer name if billing changed it, and the field 45 tag
            // when that list points to an editable table.
            if (!(Boolean) ValueCache.getByName("gestionar_ventas_leyenda_corta").getValue()) {
                legend = legend + " " + ((Value) legendValues.elementAt(1)).asText();
                if (!((Value) legendValues.elementAt(2)).isEmpty()) {
                    legend = legend + " " + ((Value) legendValues.elementAt(2)).asText();
                }
                if (customerChanged) {
                    legend = legend + " " + customerName;
                }
                if (((ListField) source.getField(45)).getSource() instanceof AttachmentBaseTable
                        && legendValues.elementAt(3) != null
                        && (Long) ((Value) legendValues.elementAt(3)).getValue() > 0L) {
                    legend = legend + " " + ((ReferenceValue) legendValues.elementAt(3)).getTag().asText();
                }
            }
            Vector legendLineFields = new Vector<>();
            legendLineFields.add(target.lineas.getField(0));
            legendLineFields.add(target.lineas.getField(10));
            legendLineFields.add(target.lineas.getField(12));
            Vector legendLineValues = new Vector<>();
            legendLineValues.add(newId);
            legendLineValues.add(new TextValue(source.getName(1) + ": " + legend));
            legendLineValues.add(new IntValue(++legendLines));
            DatabaseSession.getInstance().insertRecord(target.lineas, legendLineFields, legendLineValues, false);
        }
        for (int lineIndex = 0; lineIndex < orderedLineIds.size(); lineIndex++) {
            Vector lineFields = new Vector<>();
            lineFields.add(new FilterCondition(source.lineas.getField(1)));
            lineFields.add(new FilterCondition(source.lineas.getField(2)));
            lineFields.add(new FilterCondition(source.lineas.getField(3)));
            lineFields.add(new FilterCondition(source.lineas.getField(4)));
            lineFields.add(new FilterCondition(source.lineas.getField(5)));
            lineFields.add(new FilterCondition(source.lineas.getField(6)));
            lineFields.add(new FilterCondition(source.lineas.getField(8)));
            lineFields.add(new FilterCondition(source.lineas.getField(9)));
            lineFields.add(new FilterCondition(source.lineas.getField(10)));
            lineFields.add(new FilterCondition(source.lineas.getField(11)));
            lineFields.add(new FilterCondition(source.lineas.getField(13)));
            lineFields.add(new FilterCondition(source.lineas.getField(14)));
            if (applyLineDiscount) {
                lineFields.add(new FilterCondition(source.lineas.getField(21)));
            }
            Vector lineValues = DatabaseSession.getInstance()
                    .queryByAgent(source.lineas, lineFields, (LongValue) orderedLineIds.elementAt(lineIndex));

            if (applyLineDiscount) {
                // Replaces index 2 (source field 3) with field 3 times field 21 * 100, rounded to
                // field 3's own decimals. For example, a field 21 value of 5 multiplies by 500.
                lineValues.setElementAt(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                        (Long) ((Value) lineValues.elementAt(2)).getValue(),
                        Long.valueOf(((Long) ((Value) lineValues.elementAt(12)).getValue()).longValue() * 100L))
                        .longValue(),
                        ((DecimalValue) lineValues.elementAt(2)).getDecimals()), 2);
                // The discount value at index 12 has no matching destination field, so it is
                // removed to keep lineValues the same length and order as newLineFields.
                lineValues.removeElementAt(12);
            }
            // lotLineIds holds Long values, so getLong() is boxed to a Long for indexOf to match.
            int lotPosition = lotLineIds.indexOf(((LongValue) orderedLineIds.elementAt(lineIndex)).getLong());
            if (lotPosition > -1) {
                // Index 7 holds source field 9, the same field tested for zero when the lot rows
                // were found. Index 9 holds field 11, the field tested for blank serials.
                lineValues.setElementAt((Value) lotValues.elementAt(lotPosition), 7);
            }
            int serialPosition = serialLineIds.indexOf(((LongValue) orderedLineIds.elementAt(lineIndex)).getLong());
            if (serialPosition > -1) {
                lineValues.setElementAt((Value) serialValues.elementAt(serialPosition), 9);
            }
            // Setting field 20 to true keeps these lines out of the field-20 filter at line 91 on
            // the next transfer. Contracts and lines from the habitual-orders series
            // (markTransferred false) are never marked, so they can be transferred again.
            if (target != null && !(source instanceof ContractDocument) && markTransferred) {
                Vector transferredFields = new Vector<>();
                transferredFields.add(source.lineas.getField(20));
                Vector transferredValues = new Vector<>();
                transferredValues.add(new BooleanValue(true));
                DatabaseSession.getInstance().updateLinks(source.lineas,
                        (LongValue) orderedLineIds.elementAt(lineIndex), transferredFields, transferredValues);
            }
            Vector newLineFields = new Vector<>();
            // This insert shifts every index up by one. The lot, serial and discount replacements
            // above use the pre-insert positions, so they must stay before this line. After it,
            // index 3 is source field 3 and index 6 is source field 6.
            lineValues.insertElementAt(newId, 0);
            // Numbering starts at 1. When a legend line was written it takes number 1, and the
            // copied lines start at 2.
            lineValues.add(new IntValue(lineIndex + 1 + legendLines));
            if (destination instanceof DocumentoComercial) {
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(0));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(1));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(2));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(3));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(4));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(5));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(6));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(8));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(9));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(10));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(11));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(13));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(14));
                newLineFields.add(((DocumentoComercial) destination).lineas.getField(12));
                DatabaseSession.getInstance().insertRecord(((DocumentoComercial) destination).lineas, newLineFields,
                        lineValues, false);
            } else {
                // Ajusta el precio si ventas y compras difieren en incluir el IVA
                boolean vatIncludedSales = (Boolean) ValueCache.getByName("iva_incluido_en_ventas").getValue();
                boolean vatIncludedPurchases = (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue();
                if (vatIncludedSales && !vatIncludedPurchases) {
                    long price = (Long) ((Value) lineValues.elementAt(3)).getValue();
                    int decimals = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();
                    long vatRate = (Long) ((Value) lineValues.elementAt(6)).getValue();
                    // The factor is 1000000 + 100 * vatRate. A vatRate of 2100 gives 1210000, i.e.
                    // 1.21, so a price of 121 becomes 100 when sales include VAT and purchases do
                    // not. The other branch multiplies by the same factor.
                    lineValues.setElementAt(FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(price),
                            Long.valueOf(1000000L + 100L * vatRate)).longValue(), decimals), 3);
                } else if (!vatIncludedSales && vatIncludedPurchases) {
                    long price = (Long) ((Value) lineValues.elementAt(3)).getValue();
                    int decimals = (Integer) ValueCache.getByName("decimales_precios_compras").getValue();
                    long vatRate = (Long) ((Value) lineValues.elementAt(6)).getValue();
                    lineValues.setElementAt(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                            Long.valueOf(price), Long.valueOf(1000000L + 100L * vatRate)).longValue(), decimals), 3);
                }
                newLineFields.add(((SalesDocument) destination).lines.getField(0));
                newLineFields.add(((SalesDocument) destination).lines.getField(1));
                newLineFields.add(((SalesDocument) destination).lines.getField(2));
                newLineFields.add(((SalesDocument) destination).lines.getField(3));
                newLineFields.add(((SalesDocument) destination).lines.getField(4));
                newLineFields.add(((SalesDocument) destination).lines.getField(5));
                newLineFields.add(((SalesDocument) destination).lines.getField(6));
                newLineFields.add(((SalesDocument) destination).lines.getField(8));
                newLineFields.add(((SalesDocument) destination).lines.getField(9));
                newLineFields.add(((SalesDocument) destination).lines.getField(10));
                newLineFields.add(((SalesDocument) destination).lines.getField(11));
                newLineFields.add(((SalesDocument) destination).lines.getField(13));
                newLineFields.add(((SalesDocument) destination).lines.getField(14));
                newLineFields.add(((SalesDocument) destination).lines.getField(12));
                DatabaseSession.getInstance().insertRecord(((SalesDocument) destination).lines, newLineFields,
                        lineValues, false);
            }
        }

        // Lineas de importes por clasificacion de articulos
        if (destination instanceof InvoiceListView && source instanceof AlbaranView
                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
            int amountDecimals = ((DecimalField) InvoiceClassificationsTable.getInstance().getField(2)).getPrecision();
            int totalDecimals = ((DecimalField) InvoiceClassificationsTable.getInstance().getField(3)).getPrecision();
            // Join chain: albaran line, then article (line field 1), then classification (article
            // field 84), then its parent (classification field 6).
            FilterList articleJoin = new FilterList((ListField) DeliveryNoteLines.getInstance().getField(1),
                    true);
            FilterList classificationJoin = articleJoin.copy();
            classificationJoin.addCriterion((ListField) Articles.getInstance().getField(84), true);
            FilterList parentJoin = classificationJoin.copy();
            parentJoin.addCriterion((ListField) ArticleClassificationTable.getInstance().getField(6),
                    true);
            Vector classificationFields = new Vector<>();
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(6),
                    classificationJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(5),
                    classificationJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(4),
                    classificationJoin));
            classificationFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(2)));
            classificationFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(13)));
            classificationFields.add(new FilterCondition(Articles.getInstance().getField(14), articleJoin));
            classificationFields.add(new FilterCondition(DeliveryNoteLines.getInstance().getField(7)));
            classificationFields.add(new FilterCondition(Articles.getInstance().getField(36), parentJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(7),
                    classificationJoin));
            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().getField(9),
                    classificationJoin));
            Vector classificationFilters = new Vector<>();
            classificationFilters.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance()
                    .getKeyField()), orderedLineIds));
            classificationFilters.add(new FilterNode(new FilterCondition(ArticleClassificationTable.getInstance()
                    .getField(6), classificationJoin), new LongValue(0L), 8));
            Vector classificationRows = DatabaseSession.getInstance()
                    .queryOrderedFull(DeliveryNoteLines.getInstance(), classificationFields, classificationFilters, 0,
                    null, null, false);
            Vector classificationIds = new Vector<>();
            Vector classificationTotals = new Vector<>();
            Vector classificationAmounts = new Vector<>();
            Vector classificationSeries = new Vector<>();
            // Row columns: 0 classification id, 1 pricing mode, 2 quantity, 3 line field 2, 4 line
            // field 13, 5 article field 14, 6 line field 7, 7 amount, 8 series, 9 skip flag.
            for (Vector row : (Vector<Vector>) classificationRows) {
                long classificationId = (Long) ((Value) row.firstElement()).getValue();
                int position = classificationIds.indexOf(Long.valueOf(classificationId));
                if (position == -1) {
                    // The amount and series come from the first row seen for each classification.
                    classificationIds.add(Long.valueOf(classificationId));
                    classificationTotals.add(new DecimalValue(0L, totalDecimals));
                    classificationAmounts.add((CurrencyValue) row.get(7));
                    classificationSeries.add((LongValue) row.get(8));
                    position = classificationIds.size() - 1;
                }
                // The group is created before this skip. A classification whose rows are all
                // skipped still produces a summary with a zero total.
                if ((Boolean) ((Value) row.elementAt(9)).getValue()
                        && ((Long) ((Value) row.elementAt(6)).getValue()).longValue() == 0L) {
                    continue;
                }
                DecimalValue quantity = (DecimalValue) row.elementAt(2);
                DecimalValue unitAmount = new DecimalValue(0L, amountDecimals);
                // The mode picks the unit amount: 1 uses column 3, 2 uses column 4, 3 uses column
                // 3 times column 5, 4 uses column 6. Any other mode gives zero.
                switch (((Long) ((Value) row.elementAt(1)).getValue()).intValue()) {
                    case 1:
                        unitAmount = (DecimalValue) row.elementAt(3);
                        break;
                    case 2:
                        unitAmount = (DecimalValue) row.elementAt(4);
                        break;
                    case 3:
                        unitAmount = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                                (Long) ((Value) row.elementAt(3)).getValue(),
                                (Long) ((Value) row.elementAt(5)).getValue()).longValue(), amountDecimals);
                        break;
                    case 4:
                        unitAmount = (DecimalValue) row.elementAt(6);
                        break;
                    default:
                        break;
                }
                // Each line adds unit amount times quantity, rounded to the total decimals, to its
                // classification.
                DecimalValue lineTotal = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(
                        unitAmount.getAmount(), quantity.getAmount()).longValue(), totalDecimals);
                ((DecimalValue) classificationTotals.elementAt(position)).add(lineTotal);
            }
            Vector summaries = new Vector<>();
            for (int position = 0; position < classificationIds.size(); position++) {
                summaries.add(new Vector());
                ((Vector) summaries.lastElement())
                        .add(new LongValue(((Long) classificationIds.elementAt(position)).longValue()));
                ((Vector) summaries.lastElement()).add((Value) classificationAmounts.get(position));
                ((Vector) summaries.lastElement()).add((Value) classificationTotals.get(position));
                ((Vector) summaries.lastElement()).add((Value) classificationSeries.get(position));
            }
            Vector newLines = new Vector<>();
            HashMap positions = new HashMap<>();
            // Numbering starts at orderedLineIds.size() + 1. With 3 copied lines, the first
            // classification line is number 4.
            int lineNumber = orderedLineIds.size() + 1;
            for (Vector summary : (Vector<Vector>) summaries) {
                if (!((Value) summary.elementAt(0)).isEmpty()) {
                    LongValue seriesId = (LongValue) summary.elementAt(3);
                    Vector seriesFilters = FormulaBuilder.buildFilter(AlbaranView.getAlbaran(), seriesId,
                            Aplicacion.connectionState.getUserKey());
                    seriesFilters.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getKeyField()),
                            sourceId));
                    // A classification with a series is skipped unless this albaran matches that
                    // series' filter tokens.
                    if (!seriesId.isEmpty() && DatabaseSession.getInstance().countFor(source, seriesFilters) <= 0) {
                        continue;
                    }
                    // Each classification id gets one new line, and later summaries with the same
                    // id add into its slot 3.
                    Integer position = (Integer) positions.get((Long) ((Value) summary.elementAt(0)).getValue());
                    if (position == null) {
                        position = newLines.size();
                        positions.put((Long) ((Value) summary.elementAt(0)).getValue(), position);
                        newLines.add(new Vector());
                        ((Vector) newLines.lastElement()).add(newId);
                        ((Vector) newLines.lastElement()).add((Value) summary.elementAt(0));
                        ((Vector) newLines.lastElement()).add(new DecimalValue(1000000L, 0));
                        ((Vector) newLines.lastElement())
                                .add(new DecimalValue(0L, ((DecimalValue) summary.elementAt(2)).getDecimals()));
                        ((Vector) newLines.lastElement()).add((Value) summary.elementAt(1));
                        ((Vector) newLines.lastElement()).add(new IntValue(lineNumber++));
                    }
                    ((DecimalValue) ((Vector) newLines.get(position)).get(3))
                            .add((DecimalValue) summary.get(2));
                }
            }
            // These six fields pair with newLines entries in order: id, classification, quantity,
            // total, amount, line number.
            Vector newLineFields = new Vector<>();
            newLineFields.add(((DocumentoComercial) destination).lineas.getField(0));
            newLineFields.add(((DocumentoComercial) destination).lineas.getField(1));
            newLineFields.add(((DocumentoComercial) destination).lineas.getField(2));
            newLineFields.add(((DocumentoComercial) destination).lineas.getField(3));
            newLineFields.add(((DocumentoComercial) destination).lineas.getField(6));
            newLineFields.add(((DocumentoComercial) destination).lineas.getField(12));
            DatabaseSession.getInstance().queryAll(((DocumentoComercial) destination).lineas, newLineFields, newLines,
                    false);
        }

        DatabaseSession.getInstance().setVerbose(true);

        // The agent lines are refreshed before the recalculation passes, so the passes work on the
        // refreshed lines.
        if (destination instanceof InvoiceListView
                && (Boolean) ValueCache.getByName("actualizar_iva_facturas").getValue()) {
            refreshAgentLines((DocumentoComercial) destination, newId, (Vector) null);
        }

        // The general pass runs first, then the passes specific to albaranes or invoices.
        destination.recalculate(DatabaseSession.getInstance(), newId, 0, 0);

        if (destination instanceof AlbaranView) {
            destination.recalculate(DatabaseSession.getInstance(), newId, 2, 0);
            destination.recalculate(DatabaseSession.getInstance(), newId, 100, 3);
        } else if (destination instanceof InvoiceListView) {
            destination.recalculate(DatabaseSession.getInstance(), newId, 1, 0);
            destination.recalculate(DatabaseSession.getInstance(), newId, 2, 0);
            destination.recalculate(DatabaseSession.getInstance(), newId, 4, 0);
        }
        result.add(newId);

        // Only a caller-supplied target recalculates the source and links it to the new document.
        if (target != null) {
            if (source instanceof OrderDocument || source instanceof AlbaranView) {
                source.recalculate(DatabaseSession.getInstance(), sourceId, 1, 0);
            }
            Vector sourceIds = new Vector<>();
            sourceIds.add(sourceId);
            Vector newIds = new Vector<>();
            newIds.add(newId);
            PaymentAllocator.applyUpdates(source, sourceIds, target, newIds);
        }
        // Asigna las entregas a cuenta pendientes a la nueva factura
        if (target instanceof InvoiceListView) {
            Vector summary = PaymentAllocator.buildCollectionSummary(
                    PaymentAllocator.distributeSingle(InvoiceListView.getInvoiceView(), newId));
            Vector advanceIds = new Vector<>();
            for (Value value : (Vector<Value>) summary.elementAt(0)) {
                advanceIds.add((LongValue) value);
            }
            if (advanceIds.size() > 0 && (assignAdvances
                    || Dialogs.confirmMessage(Messages.get("asignar1",
                    new String[]{Messages.get("entregasACuenta")})) == 0)) {
                Vector advanceFields = new Vector<>();
                advanceFields.add(new FilterCondition(CollectionsList.getInstance().getKeyField()));
                advanceFields.add(new FilterCondition(CollectionsList.getInstance().getField(6)));
                Vector advanceFilters = new Vector<>();
                advanceFilters.add(new FilterNode(new FilterCondition(CollectionsList.getInstance().getKeyField()),
                        advanceIds));
                for (Vector advance : (Vector<Vector>) DatabaseSession.getInstance()
                        .queryFromStart((Section) CollectionsList.getInstance(), advanceFields, advanceFilters)) {
                    PaymentAllocator.reassignInvoice(newId, (LongValue) advance.elementAt(0),
                            (DecimalValue) advance.elementAt(1));
                }
            }
        }
        // Collection ids are appended after the new document id.
        if (generateCollections) {
            result.addAll(CashBoxOperations.createCollectionsFromInvoice(newId, dueDate));
        }
        if (askToOpen && Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n"
                + Messages.get("deseasAbrirElDocumentoGenerado")) == 0) {
            MenuActions.showRecordEditorFor((AttachmentBaseTable) destination, newId);
        }
        return result;
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(DocumentoComercial source, Vector sourceIds,
            DocumentoComercial target, ProgressDialog progress) {
        // Same as the overload with a date, using a null date.
        return createDocument(source, sourceIds, target, progress, (CalendarDate) null);
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(DocumentoComercial source, Vector sourceIds,
            DocumentoComercial target, ProgressDialog progress, CalendarDate date) {
        // Uses no line selection, no line values and no merging.
        return createDocument(source, sourceIds, target, progress, date, (Vector) null,
                (Vector) null, false);
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(DocumentoComercial source, Vector sourceIds,
            DocumentoComercial target, ProgressDialog progress, CalendarDate date,
            Vector lineSelection, Vector lineValues, boolean merge) {
        // Uses no extra filters.
        return createDocument(source, sourceIds, target, progress, date, lineSelection, lineValues, merge,
                (Vector) null);
    }

    /**
     * Genera documentos de destino a partir de los documentos origen.
     */
    public static Vector createDocument(DocumentoComercial source, Vector sourceIds,
            DocumentoComercial target, ProgressDialog progress, CalendarDate date,
            Vector lineSelection, Vector lineValues, boolean merge, Vector extraFilters) {
        // Passes everything on with a trailing null.
        return createDocument(source, sourceIds, target, progress, date, lineSelection, lineValues, merge,
                extraFilters, null);
    }

    // Creates target documents from the given source documents, after letting the user choose
    // how they are grouped. Returns the keys of the created documents, or null when the options
    // dialog is cancelled.
    //
    // periodicCosts: when present, the creation date for each source document; documents are then
    // grouped by customer and date, and periods holds the months each one covers.
    //
    // preselectedLines: lines to preselect in the options dialog.
    //
    // extraDeliveryNotes: delivery notes whose lines are added to the group of their customer.
    //
    public static Vector generateDocuments(DocumentoComercial sourceDocument, Vector documentKeys,
            DocumentoComercial targetDocument, ProgressDialog progress, CalendarDate date, Vector periodicCosts,
            Vector periods, boolean groupByPeriod, Vector preselectedLines, Vector extraDeliveryNotes) {
        // documentKeys holds LongValue keys of sourceDocument. periodicCosts, when given, has one
        // CalendarDate per key in the same order. progress must not be null, because it is shown
        // once the options are accepted. Contracts pass no lines to the panel.
        Vector lines = new Vector<>();
        if (!(sourceDocument instanceof ContractDocument)) {
            Vector lineFilter = new Vector<>();
            lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(0)), documentKeys));
            lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(20)),
                    new BooleanValue(false)));
            lines = DatabaseSession.getInstance().selectRows(sourceDocument.lineas, lineFilter);
        }
        // This is non-null only when grouping by period. It holds 0, or the field 0 value when the
        // query returns exactly one row.
        LongValue nullClientSeriesTable = null;
        if (groupByPeriod) {
            nullClientSeriesTable = new LongValue(0L);
            Vector seriesFields = new Vector<>();
            seriesFields.add(new FilterCondition(sourceDocument.field(0)));
            Vector seriesFilter = new Vector<>();
            seriesFilter.add(new FilterNode(new FilterCondition(sourceDocument.idField()), documentKeys));
            Vector seriesRows = DatabaseSession.getInstance()
                    .query(sourceDocument, seriesFields, seriesFilter, 0, null, null, false);
            if (seriesRows.size() == 1) {
                nullClientSeriesTable = (LongValue) ((Vector) seriesRows.get(0)).get(0);
            }
        }
        SalesGroupingPanel gridPanel = new SalesGroupingPanel(sourceDocument instanceof OrderDocument,
                sourceDocument instanceof AlbaranView && !groupByPeriod, sourceDocument instanceof ContractDocument,
                sourceDocument.lineas, lines, groupByPeriod, nullClientSeriesTable);
        if (preselectedLines != null) {
            gridPanel.refresh(preselectedLines);
        }
        if (date == null) {
            gridPanel.dateField.setFieldValue(new CalendarDate(true));
        } else {
            gridPanel.dateField.setFieldValue(date);
        }
        // Any answer other than 0 means cancel, and the method then returns null.
        if (Dialogs.showConfirm(gridPanel, Messages.get("crearDocumentos")) == 0) {
            // item collects the keys of the created documents. It is also returned early when the
            // lot dialog is cancelled.
            Vector item = new Vector<>();
            progress.showDialog();
            // Contract lines are recalculated before they are read for grouping.
            if (sourceDocument instanceof ContractDocument) {
                for (LongValue key : (Vector<LongValue>) documentKeys) {
                    recalculateLine(sourceDocument, key);
                }
            }
            // One entry per document to create
            Vector groups = new Vector<>();
            Vector groups2 = new Vector<>();
            Vector baseForGroup = new Vector<>();
            Vector taxForGroup = new Vector<>();
            Vector otherForGroup = new Vector<>();
            // This stays null when no creation dates apply. It is set to periodicCosts in mode 0
            // and built per group when grouping by customer and date.
            Vector createDateForGroup = null;
            Vector correctionForGroup = new Vector<>();
            Vector markOnlyForGroup = new Vector<>();
            // Mode 0 makes one group per source document, in documentKeys order.
            if (gridPanel.groupingMode() == 0) {
                // For delivery notes the correction flag comes from field 68. A document with no
                // matching row gets false, so correctionForGroup stays as long as groups.
                if (sourceDocument instanceof AlbaranView) {
                    Vector fields = new Vector<>();
                    fields.add(new FilterCondition(sourceDocument.idField()));
                    fields.add(new FilterCondition(sourceDocument.field(68)));
                    Vector filter = new Vector<>();
                    filter.add(new FilterNode(new FilterCondition(sourceDocument.idField()), documentKeys));
                    Vector rows = DatabaseSession.getInstance().selectJoined((Section) sourceDocument, fields, filter);
                    for (LongValue key : (Vector<LongValue>) documentKeys) {
                        groups.add(new Vector());
                        ((Vector) groups.lastElement()).add(key);
                        baseForGroup.add(new Vector());
                        taxForGroup.add(new Vector());
                        otherForGroup.add(new Vector());
                        for (Vector row : (Vector<Vector>) rows) {
                            if (((Value) row.firstElement()).equals(key)) {
                                correctionForGroup.add((Boolean) ((Value) row.elementAt(1)).getValue());
                                break;
                            }
                        }
                        if (correctionForGroup.size() < groups.size()) {
                            correctionForGroup.add(false);
                        }
                        markOnlyForGroup.add(false);
                    }
                    createDateForGroup = periodicCosts;
                } else {
                    for (LongValue key : (Vector<LongValue>) documentKeys) {
                        groups.add(new Vector());
                        ((Vector) groups.lastElement()).add(key);
                        baseForGroup.add(new Vector());
                        taxForGroup.add(new Vector());
                        otherForGroup.add(new Vector());
                        correctionForGroup.add(false);
                        markOnlyForGroup.add(false);
                    }
                    createDateForGroup = periodicCosts;
                }
            } else {
                // Row layout: 0 the document key, 1 field 3, then field 46 in mode 3 or field 66
                // for delivery notes in mode 2, then fields 68 and 21 for delivery notes. For
                // example, delivery notes in mode 2 give [key, field 3, field 66, field 68, field
                // 21], while other documents in mode 2 give only [key, field 3]. The branches
                // below read by position and use row.size() where the layout varies.
                Vector fields = new Vector<>();
                fields.add(new FilterCondition(sourceDocument.idField()));
                fields.add(new FilterCondition(sourceDocument.field(3)));
                if (gridPanel.groupingMode() == 3) {
                    fields.add(new FilterCondition(sourceDocument.field(46)));
                }
                if (sourceDocument instanceof AlbaranView && gridPanel.groupingMode() == 2) {
                    fields.add(new FilterCondition(sourceDocument.field(66)));
                }
                if (sourceDocument instanceof AlbaranView) {
                    fields.add(new FilterCondition(sourceDocument.field(68)));
                    fields.add(new FilterCondition(sourceDocument.field(21)));
                }
                Vector filter = new Vector<>();
                filter.add(new FilterNode(new FilterCondition(sourceDocument.idField()), documentKeys));
                Vector rows = DatabaseSession.getInstance().selectJoined((Section) sourceDocument, fields, filter);
                if (periodicCosts == null) {
                    Vector amountForGroup = null;
                    Vector groupTitles = new Vector<>();
                    // Group totals of field 21 are kept only for delivery notes, and they drive
                    // the zero-total question below.
                    if (sourceDocument instanceof AlbaranView) {
                        amountForGroup = new Vector<>();
                    }
                    if (gridPanel.groupingMode() == 1) {
                        Vector groupKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) rows) {
                            // Group key example: customer 12 gives "12". For delivery notes the
                            // correction flag text is appended, giving "12true" or "12false", so
                            // corrections and ordinary notes of one customer never share a
                            // document.
                            String groupKey = ((ReferenceValue) row.elementAt(1)).getKey().asText();
                            boolean correction = false;
                            DecimalValue amount = null;
                            if (sourceDocument instanceof AlbaranView) {
                                groupKey = groupKey + ((Value) row.elementAt(2)).asText();
                                correction = (Boolean) ((Value) row.elementAt(2)).getValue();
                                amount = (DecimalValue) row.get(3);
                            }
                            int position = groupKeys.indexOf(groupKey);
                            if (position == -1) {
                                groupKeys.add(groupKey);
                                groupTitles.add(((Value) row.get(1)).asText());
                                groups.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(correction));
                                markOnlyForGroup.add(false);
                                if (amountForGroup != null) {
                                    // The total starts at zero with the scale of the first amount.
                                    // Every amount of the group, the first one included, is then
                                    // added into it.
                                    amountForGroup.add(new DecimalValue(0L, amount.getDecimals()));
                                }
                                position = groupKeys.size() - 1;
                            }
                            ((Vector) groups.elementAt(position)).add((LongValue) row.elementAt(0));
                            if (amountForGroup != null) {
                                ((DecimalValue) amountForGroup.get(position)).add(amount);
                            }
                        }
                    } else if (gridPanel.groupingMode() == 2) {
                        Vector groupKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) rows) {
                            ReferenceValue billTo = null;
                            // Only delivery notes have field 66 at position 2. A positive value
                            // there is used as the bill-to customer. Otherwise field 32 of the
                            // customer is used when its getValue6() is positive, and the customer
                            // itself when it is not.
                            if (row.size() > 2 && (Long) ((Value) row.elementAt(2)).getValue() > 0L) {
                                billTo = (ReferenceValue) row.elementAt(2);
                            }
                            if (billTo == null) {
                                billTo = (ReferenceValue) row.elementAt(1);
                                Vector billingFields = new Vector<>();
                                billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                                Vector billingRecord = DatabaseSession.getInstance()
                                        .readRecord(PersonaTable.getPersonaTable(), billingFields, billTo.getKey());
                                if (billingRecord != null && billingRecord.size() > 0 && billingRecord.elementAt(0) != null
                                        && ((ReferenceValue) billingRecord.elementAt(0)).getValue6() > 0L) {
                                    billTo = (ReferenceValue) billingRecord.elementAt(0);
                                }
                            }
                            String groupKey = billTo.getKey().asText();
                            boolean correction = false;
                            DecimalValue amount = null;
                            // Rows have more than three elements only for delivery notes;
                            // positions 3 and 4 then hold fields 68 and 21.
                            if (row.size() > 3) {
                                groupKey = groupKey + ((Value) row.elementAt(3)).asText();
                                correction = (Boolean) ((Value) row.elementAt(3)).getValue();
                                amount = (DecimalValue) row.get(4);
                            }
                            int position = groupKeys.indexOf(groupKey);
                            if (position == -1) {
                                groupKeys.add(groupKey);
                                groupTitles.add(billTo.asText());
                                groups.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(correction));
                                markOnlyForGroup.add(false);
                                if (amountForGroup != null) {
                                    amountForGroup.add(new DecimalValue(0L, amount.getDecimals()));
                                }
                                position = groupKeys.size() - 1;
                            }
                            ((Vector) groups.elementAt(position)).add((LongValue) row.elementAt(0));
                            if (amountForGroup != null) {
                                ((DecimalValue) amountForGroup.get(position)).add(amount);
                            }
                        }
                    } else if (gridPanel.groupingMode() == 3) {
                        Vector groupKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) rows) {
                            // The mode 3 key joins the customer and field 46 with a dash, for
                            // example "12-7". For delivery notes the correction flag is appended
                            // as in mode 1.
                            String groupKey = ((ReferenceValue) row.elementAt(1)).getKey().asText() + "-"
                                    + ((ReferenceValue) row.elementAt(2)).getKey().asText();
                            boolean correction = false;
                            DecimalValue amount = null;
                            if (sourceDocument instanceof AlbaranView) {
                                groupKey = groupKey + ((Value) row.elementAt(3)).asText();
                                correction = (Boolean) ((Value) row.elementAt(3)).getValue();
                                amount = (DecimalValue) row.get(4);
                            }
                            int position = groupKeys.indexOf(groupKey);
                            if (position == -1) {
                                groupKeys.add(groupKey);
                                groupTitles.add(((Value) row.get(1)).asText());
                                groups.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(Boolean.valueOf(correction));
                                markOnlyForGroup.add(false);
                                if (amountForGroup != null) {
                                    amountForGroup.add(new DecimalValue(0L, amount.getDecimals()));
                                }
                                position = groupKeys.size() - 1;
                            }
                            ((Vector) groups.elementAt(position)).add((LongValue) row.elementAt(0));
                            if (amountForGroup != null) {
                                ((DecimalValue) amountForGroup.get(position)).add(amount);
                            }
                        }
                    }
                    // Groups with a total of zero: ask whether to skip them, only mark them or invoice them
                    if (amountForGroup != null) {
                        // The loop walks backwards so that removing group k leaves the indexes
                        // still to be visited unchanged. groupTitles is never trimmed, which is
                        // fine because only lower indexes are read after a removal.
                        for (int k = groups.size() - 1; k >= 0; k--) {
                            // The test is an exact zero of the unscaled value. Any non-zero total,
                            // a negative one included, is invoiced without asking.
                            if (((DecimalValue) amountForGroup.get(k)).getUnscaled().longValue() == 0L) {
                                RadioButtonField doNothing = new RadioButtonField(Messages.get("noHacerNada"));
                                RadioButtonField markOnly = new RadioButtonField(Messages.format("marcar1",
                                        new String[]{Messages.get("albaranes")}) + " "
                                        + Messages.format("noCrear1", new String[]{Messages.get("factura")}));
                                RadioButtonField invoice = new RadioButtonField(Messages.get("facturar"));
                                ButtonGroup group = new ButtonGroup();
                                group.add(doNothing.getRadioButton());
                                group.add(markOnly.getRadioButton());
                                group.add(invoice.getRadioButton());
                                doNothing.setSelected2(true);
                                WatermarkedPanel panel = new WatermarkedPanel();
                                panel.setLayout2(new GridBagLayout());
                                panel.addChild(new HelpLabel(Messages.get("facturaConImporte0")),
                                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(new HelpLabel((String) groupTitles.get(k)),
                                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(doNothing,
                                        new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(markOnly,
                                        new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                panel.addChild(invoice,
                                        new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                // Cancelling at any group returns null, and no document has been
                                // created at this point.
                                if (Dialogs.showConfirm(panel, Messages.get("facturar")) != 0) {
                                    return null;
                                }
                                // doNothing drops the group from every parallel vector. markOnly
                                // keeps the group so its lines are marked without a document, and
                                // invoice leaves it unchanged.
                                if (doNothing.isSelected2()) {
                                    groups.removeElementAt(k);
                                    baseForGroup.removeElementAt(k);
                                    taxForGroup.removeElementAt(k);
                                    otherForGroup.removeElementAt(k);
                                    correctionForGroup.removeElementAt(k);
                                    markOnlyForGroup.removeElementAt(k);
                                    amountForGroup.removeElementAt(k);
                                } else if (markOnly.isSelected2()) {
                                    markOnlyForGroup.setElementAt(true, k);
                                }
                            }
                        }
                    }
                } else {
                    // When grouping by creation date there is one group per customer and date.
                    // groups2 gets an entry for every new group, so it stays parallel to groups.
                    createDateForGroup = new Vector<>();
                    // In mode 2 the customer at position 1 is replaced by its billing customer
                    // from field 32, when getValue6() is positive, before the groups are formed.
                    if (gridPanel.groupingMode() == 2) {
                        for (Vector row : (Vector<Vector>) rows) {
                            LongValue customerKey = ((ReferenceValue) row.elementAt(1)).getKey();
                            Vector billingFields = new Vector<>();
                            billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                            Vector billingRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), billingFields, customerKey);
                            if (billingRecord != null && billingRecord.size() > 0 && billingRecord.elementAt(0) != null
                                    && ((ReferenceValue) billingRecord.elementAt(0)).getValue6() > 0L) {
                                row.setElementAt((Value) billingRecord.elementAt(0), 1);
                            }
                        }
                    }
                    // One group per customer and creation date
                    Vector groupCustomers = new Vector<>();
                    Vector groupDates = new Vector<>();
                    // periodicCosts must be parallel to documentKeys. A document with no row in
                    // rows is left out of every group.
                    for (int i = 0; i < documentKeys.size(); i++) {
                        CalendarDate createDate = (CalendarDate) periodicCosts.elementAt(i);
                        LongValue customerKey = null;
                        for (Vector row : (Vector<Vector>) rows) {
                            if (((Value) row.elementAt(0)).equals(documentKeys.elementAt(i))) {
                                customerKey = ((ReferenceValue) row.elementAt(1)).getKey();
                                break;
                            }
                        }
                        if (customerKey != null) {
                            int position = -1;
                            // This is a linear search on the pair of customer and date. The same
                            // customer on another date opens a new group.
                            for (int k = 0; k < groupCustomers.size(); k++) {
                                if (((LongValue) groupCustomers.elementAt(k)).equals(customerKey)
                                        && ((CalendarDate) groupDates.elementAt(k)).equals(createDate)) {
                                    position = k;
                                    break;
                                }
                            }
                            if (position > -1) {
                                ((Vector) groups.elementAt(position)).add((LongValue) documentKeys.elementAt(i));
                            } else {
                                groups.add(new Vector());
                                groups2.add(new Vector());
                                baseForGroup.add(new Vector());
                                taxForGroup.add(new Vector());
                                otherForGroup.add(new Vector());
                                correctionForGroup.add(false);
                                markOnlyForGroup.add(false);
                                ((Vector) groups.lastElement()).add((LongValue) documentKeys.elementAt(i));
                                createDateForGroup.add(createDate);
                                groupCustomers.add(customerKey);
                                groupDates.add(createDate);
                            }
                        }
                    }
                    // Extra delivery notes join the first group of their customer, whatever its
                    // date, and notes of customers with no group are ignored. Only their keys go
                    // to groups2, so the group's own documents are unchanged.
                    if (extraDeliveryNotes != null && !extraDeliveryNotes.isEmpty()) {
                        Vector extraFields = new Vector<>();
                        extraFields.add(new FilterCondition(AlbaranView.getInstance().idField()));
                        extraFields.add(new FilterCondition(AlbaranView.getInstance().field(3)));
                        if (gridPanel.groupingMode() == 2) {
                            // In mode 2 a third column reads field 32 of the customer through
                            // field 3.
                            extraFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32),
                                    new FilterList((ListField) AlbaranView.getInstance().field(3), true)));
                        }
                        Vector extraFilter = new Vector<>();
                        extraFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance().idField()),
                                extraDeliveryNotes));
                        Vector extraRows = DatabaseSession.getInstance()
                                .queryJoined(AlbaranView.getInstance(), extraFields, extraFilter, 0, null, null, false);
                        if (gridPanel.groupingMode() == 2) {
                            // Keep the billing customer when there is one, the customer otherwise
                            for (Vector row : (Vector<Vector>) extraRows) {
                                // After this each row holds only the key and one customer: the
                                // billing customer when it is set, the customer otherwise.
                                if (((Value) row.get(2)).isEmpty2()) {
                                    row.removeElementAt(2);
                                } else {
                                    row.removeElementAt(1);
                                }
                            }
                        }
                        for (Vector row : (Vector<Vector>) extraRows) {
                            int position = -1;
                            for (int k = 0; k < groupCustomers.size(); k++) {
                                if (((LongValue) groupCustomers.elementAt(k)).equals(row.get(1))) {
                                    position = k;
                                    break;
                                }
                            }
                            if (position > -1) {
                                ((Vector) groups2.get(position)).add((LongValue) row.get(0));
                            }
                        }
                    }
                }
            }
            progress.reset();
            progress.advance(groups.size());
            Vector changedItems = new Vector<>();
            for (int m = 0; m < groups.size(); m++) {
                // Row layout of g, which the rest of this loop reads by position: 0 the line key,
                // 1 the source document key (line field 0), 2 and 3 the article's fields 46 and
                // 55, 4 to 15 the line fields 1, 2, 3, 4, 5, 6, 8, 9, 11, 10, 13 and 14, and 16
                // line field 21, present only in correction groups. Adding, removing or reordering
                // a field here shifts every index used below: in the lot and serial checks, the
                // discount step, the merge key and the correction step.
                Vector lineFields = new Vector<>();
                lineFields.add(new FilterCondition(sourceDocument.lineas.idField()));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(0)));
                FilterList articleJoin = new FilterList();
                articleJoin.addJoin((ListField) sourceDocument.lineas.field(1), true);
                lineFields.add(new FilterCondition(Articles.getInstance().field(46), articleJoin));
                lineFields.add(new FilterCondition(Articles.getInstance().field(55), articleJoin));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(1)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(2)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(3)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(4)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(5)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(6)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(8)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(9)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(11)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(10)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(13)));
                lineFields.add(new FilterCondition(sourceDocument.lineas.field(14)));
                if ((Boolean) correctionForGroup.elementAt(m)) {
                    lineFields.add(new FilterCondition(sourceDocument.lineas.field(21)));
                }
                Vector lineFilter = new Vector<>();
                // Non-contract sources take only lines with field 20 false that belong to the
                // group's documents and are also selected in the panel table.
                if (!(sourceDocument instanceof ContractDocument)) {
                    lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(0)),
                            (Vector) groups.elementAt(m)));
                    lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(20)),
                            new BooleanValue(false)));
                    lineFilter.add(new FilterNode(new FilterCondition(sourceDocument.lineas.idField()),
                            gridPanel.documentTable.getRightItems()));
                } else {
                    // For contracts the outer node gets one child node per contract key. For
                    // contracts with regularization lines, lines with field 21 true are left out.
                    // Contract lines are filtered neither by field 20 nor by the panel selection.
                    lineFilter.add(new FilterNode(6));
                    for (LongValue lineKey : (Vector<LongValue>) groups.elementAt(m)) {
                        ((FilterNode) lineFilter.lastElement()).children.add(new FilterNode(7));
                        ((FilterNode) ((FilterNode) lineFilter.lastElement()).children.lastElement()).children
                                .add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(0)), lineKey));
                        Vector singleLine = new Vector<>();
                        singleLine.add(lineKey);
                        if (PaymentAllocator.regularizationLines(singleLine).size() > 0) {
                            ((FilterNode) ((FilterNode) lineFilter.lastElement()).children.lastElement()).children
                                    .add(new FilterNode(new FilterCondition(sourceDocument.lineas.field(21)),
                                    new BooleanValue(false)));
                        }
                    }
                }
                // A formula chosen in the panel restricts the lines further.
                if (!gridPanel.lineCombo.getSelected().isEmpty2()) {
                    lineFilter.addAll(FormulaBuilder.buildFilter(sourceDocument.lineas,
                            gridPanel.lineCombo.getSelected().getKey(), Aplicacion.connectionState.getOwnerKey()));
                }
                // The lines are ordered by their order field, and this order is kept in the
                // created document except where the document-ordered mode re-sorts them.
                Vector g = DatabaseSession.getInstance()
                        .select(sourceDocument.lineas, lineFields, lineFilter, 0,
                        new FilterCondition(sourceDocument.lineas.orderField()), SortOrder.ASCENDING);
                Vector g2 = null;
                // groups2 is non-empty only in the create-date branch, where it is parallel to
                // groups.
                if (!groups2.isEmpty() && !((Vector) groups2.get(m)).isEmpty()) {
                    AlbaranView rel = AlbaranView.getInstance();
                    // This has the same layout as g without field 21, so the same positions apply
                    // to the extra lines.
                    Vector extraLineFields = new Vector<>();
                    extraLineFields.add(new FilterCondition(rel.lineas.idField()));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(0)));
                    FilterList extraArticleJoin = new FilterList();
                    extraArticleJoin.addJoin((ListField) rel.lineas.field(1), true);
                    extraLineFields.add(new FilterCondition(Articles.getInstance().field(46), extraArticleJoin));
                    extraLineFields.add(new FilterCondition(Articles.getInstance().field(55), extraArticleJoin));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(1)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(2)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(3)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(4)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(5)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(6)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(8)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(9)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(11)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(10)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(13)));
                    extraLineFields.add(new FilterCondition(rel.lineas.field(14)));
                    Vector extraLineFilter = new Vector<>();
                    extraLineFilter.add(new FilterNode(new FilterCondition(rel.lineas.field(0)),
                            (Vector) groups2.get(m)));
                    extraLineFilter.add(new FilterNode(new FilterCondition(rel.lineas.field(20)),
                            new BooleanValue(false)));
                    g2 = DatabaseSession.getInstance()
                            .select(rel.lineas, extraLineFields, extraLineFilter, 0,
                            new FilterCondition(rel.lineas.orderField()), SortOrder.ASCENDING);
                }
                // A group with no lines left creates no document and marks nothing.
                if (!g.isEmpty()) {
                    // Only mark the source lines, without creating a document
                    if ((Boolean) markOnlyForGroup.get(m)) {
                        // Mark-only groups set field 20 on all their lines in one update and then
                        // skip to the next group. They add nothing to the returned keys.
                        Vector updateFields = new Vector<>();
                        updateFields.add(sourceDocument.lineas.field(20));
                        Vector updateValues = new Vector<>();
                        updateValues.add(new BooleanValue(true));
                        Vector lineKeys = new Vector<>();
                        for (Vector row : (Vector<Vector>) g) {
                            lineKeys.add((LongValue) row.get(0));
                        }
                        DatabaseSession.getInstance().updateRows(sourceDocument.lineas, lineKeys, updateFields, updateValues);
                        continue;
                    }
                    // Ask for missing lots and serial numbers
                    if (targetDocument instanceof AlbaranView && !groupByPeriod) {
                        Vector lotRows = new Vector<>();
                        if ((Boolean) ValueCache.getByName("usar_lotes").getValue()
                                && (Boolean) ValueCache.getByName("usar_lotes_ventas").getValue()) {
                            for (int k = 0; k < g.size(); k++) {
                                if ((Boolean) ((Value) ((Vector) g.elementAt(k)).elementAt(2)).getValue()
                                        && ((Long) ((Value) ((Vector) g.elementAt(k)).elementAt(11)).getValue())
                                        .longValue() == 0L) {
                                    lotRows.add(Integer.valueOf(k));
                                }
                            }
                        }
                        Vector serialRows = new Vector<>();
                        if ((Boolean) ValueCache.getByName("usar_numeros_seriales").getValue()) {
                            for (int k = 0; k < g.size(); k++) {
                                if ((Boolean) ((Value) ((Vector) g.elementAt(k)).elementAt(3)).getValue()
                                        && ((String) ((Value) ((Vector) g.elementAt(k)).elementAt(12)).getValue())
                                        .trim().length() == 0) {
                                    serialRows.add(Integer.valueOf(k));
                                }
                            }
                        }
                        if (lotRows.size() + serialRows.size() > 0) {
                            Vector lotFields = new Vector<>();
                            Vector serialFields = new Vector<>();
                            WatermarkedPanel panel = new WatermarkedPanel();
                            panel.setLayout2(new GridBagLayout());
                            panel.addChild(new HelpLabel(Messages.get("articulo")),
                                    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                    GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            if (lotRows.size() > 0) {
                                panel.addChild(new HelpLabel(Messages.get("lote")),
                                        new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            }
                            if (serialRows.size() > 0) {
                                panel.addChild(new HelpLabel(Messages.get("serial")),
                                        new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                        GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                            }
                            for (int k = 0; k < g.size(); k++) {
                                if (lotRows.contains(k) || serialRows.contains(k)) {
                                    panel.addChild(new HelpLabel(((Value) ((Vector) g.elementAt(k)).elementAt(4)).asText()),
                                            new GridBagConstraints(0, k + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                }
                                // lotRows is ascending and lotFields grows in the same order, so
                                // lotIndex always points at the field just added; serialIndex
                                // works the same way. Grid row k + 1 keeps each input on the row
                                // of its line, and row 0 holds the titles.
                                int row = k;
                                int lotIndex = lotRows.indexOf(Integer.valueOf(k));
                                if (lotIndex > -1) {
                                    lotFields.add(new TextFieldPanel(20));
                                    ((TextFieldPanel) lotFields.lastElement())
                                            .addListener(new LotFieldListener(g, row, lotFields, lotIndex));
                                    ((TextFieldPanel) lotFields.lastElement())
                                            .setCompletions(ArticleLookup.lotCompletions(((ReferenceValue) ((Vector) g.elementAt(row))
                                            .elementAt(4)).getKey()));
                                    panel.addChild((ComponentPanel) lotFields.elementAt(lotIndex),
                                            new GridBagConstraints(1, k + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                }
                                int serialIndex = serialRows.indexOf(Integer.valueOf(k));
                                if (serialIndex > -1) {
                                    serialFields.add(new TextFieldPanel(20));
                                    panel.addChild((ComponentPanel) serialFields.elementAt(serialIndex),
                                            new GridBagConstraints(2, k + 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                            GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
                                }
                            }
                            boolean valid;
                            // The dialog repeats until every lot text resolves to a lot whose
                            // getValue5() is above zero and every serial is non-blank. No message
                            // says which entry failed.
                            do {
                                // Cancelling returns the keys created for earlier groups. This
                                // group's lines stay unmarked and no document is created for it.
                                if (Dialogs.confirmPanelIn(progress, panel, Messages.get("datos")) != 0) {
                                    return item;
                                }
                                valid = true;
                                for (int k = 0; k < lotRows.size(); k++) {
                                    LongValue lot = ArticleLookup.findLot(((ReferenceValue) ((Vector) g.elementAt(((Integer) lotRows.elementAt(k))
                                            .intValue())).elementAt(4)).getKey(), ((TextFieldPanel) lotFields.elementAt(k)).getText(), false);
                                    if (lot == null || lot.getValue5() <= 0L) {
                                        valid = false;
                                        break;
                                    }
                                }
                                if (valid) {
                                    for (int k = 0; k < serialRows.size(); k++) {
                                        if (((TextFieldPanel) serialFields.elementAt(k)).getText().trim().length() == 0) {
                                            valid = false;
                                            break;
                                        }
                                    }
                                }
                                // findLot is called again to store the lot, and the typed serial
                                // is stored trimmed.
                                if (valid) {
                                    for (int k = 0; k < lotRows.size(); k++) {
                                        LongValue lot = ArticleLookup.findLot(((ReferenceValue) ((Vector) g.elementAt(((Integer) lotRows.elementAt(k))
                                                .intValue())).elementAt(4)).getKey(), ((TextFieldPanel) lotFields.elementAt(k)).getText(),
                                                false);
                                        ((Vector) g.elementAt((Integer) lotRows.elementAt(k))).setElementAt(lot, 11);
                                    }
                                    for (int k = 0; k < serialRows.size(); k++) {
                                        ((Vector) g.elementAt((Integer) serialRows.elementAt(k)))
                                                .setElementAt(new TextValue(((TextFieldPanel) serialFields.elementAt(k))
                                                .getText().trim()), 12);
                                    }
                                }
                            } while (!valid);
                        }
                    }
                    LongValue secondDocument = null;
                    boolean registerCash = false;
                    boolean assignDeliveriesAutomatically = false;
                    boolean markSourceLines = true;
                    // Verbose output is off while the document and its lines are written and is
                    // turned back on before the recalculations. The updates on extra delivery note
                    // lines switch it on only around their own update.
                    DatabaseSession.getInstance().setVerbose(false);
                    ReferenceValue paymentMethod;
                    LongValue newDocument;
                    if (gridPanel.groupingMode() == 0) {
                        // Header copied from the last source document of the group
                        Vector headerFields = new Vector<>();
                        headerFields.add(new FilterCondition(sourceDocument.field(0)));
                        headerFields.add(new FilterCondition(sourceDocument.field(2)));
                        headerFields.add(new FilterCondition(sourceDocument.field(3)));
                        headerFields.add(new FilterCondition(sourceDocument.field(4)));
                        headerFields.add(new FilterCondition(sourceDocument.field(5)));
                        headerFields.add(new FilterCondition(sourceDocument.field(6)));
                        headerFields.add(new FilterCondition(sourceDocument.field(7)));
                        headerFields.add(new FilterCondition(sourceDocument.field(8)));
                        headerFields.add(new FilterCondition(sourceDocument.field(9)));
                        headerFields.add(new FilterCondition(sourceDocument.field(11)));
                        headerFields.add(new FilterCondition(sourceDocument.field(10)));
                        headerFields.add(new FilterCondition(sourceDocument.field(12)));
                        headerFields.add(new FilterCondition(sourceDocument.field(13)));
                        headerFields.add(new FilterCondition(sourceDocument.field(14)));
                        headerFields.add(new FilterCondition(sourceDocument.field(15)));
                        headerFields.add(new FilterCondition(sourceDocument.field(17)));
                        headerFields.add(new FilterCondition(sourceDocument.field(18)));
                        headerFields.add(new FilterCondition(sourceDocument.field(22)));
                        headerFields.add(new FilterCondition(sourceDocument.field(23)));
                        headerFields.add(new FilterCondition(sourceDocument.field(24)));
                        headerFields.add(new FilterCondition(sourceDocument.field(25)));
                        headerFields.add(new FilterCondition(sourceDocument.field(27)));
                        headerFields.add(new FilterCondition(sourceDocument.field(28)));
                        headerFields.add(new FilterCondition(sourceDocument.field(31)));
                        headerFields.add(new FilterCondition(sourceDocument.field(36)));
                        headerFields.add(new FilterCondition(sourceDocument.field(37)));
                        headerFields.add(new FilterCondition(sourceDocument.field(38)));
                        headerFields.add(new FilterCondition(sourceDocument.field(39)));
                        headerFields.add(new FilterCondition(sourceDocument.field(40)));
                        headerFields.add(new FilterCondition(sourceDocument.field(41)));
                        headerFields.add(new FilterCondition(sourceDocument.field(42)));
                        headerFields.add(new FilterCondition(sourceDocument.field(43)));
                        headerFields.add(new FilterCondition(sourceDocument.field(44)));
                        headerFields.add(new FilterCondition(sourceDocument.field(45)));
                        headerFields.add(new FilterCondition(sourceDocument.field(46)));
                        headerFields.add(new FilterCondition(sourceDocument.field(47)));
                        headerFields.add(new FilterCondition(sourceDocument.field(48)));
                        headerFields.add(new FilterCondition(sourceDocument.field(49)));
                        headerFields.add(new FilterCondition(sourceDocument.field(50)));
                        headerFields.add(new FilterCondition(sourceDocument.field(51)));
                        headerFields.add(new FilterCondition(sourceDocument.field(52)));
                        headerFields.add(new FilterCondition(sourceDocument.field(53)));
                        headerFields.add(new FilterCondition(sourceDocument.field(55)));
                        headerFields.add(new FilterCondition(sourceDocument.field(56)));
                        headerFields.add(new FilterCondition(sourceDocument.field(57)));
                        headerFields.add(new FilterCondition(sourceDocument.field(58)));
                        headerFields.add(new FilterCondition(sourceDocument.field(59)));
                        headerFields.add(new FilterCondition(sourceDocument.field(19)));
                        headerFields.add(new FilterCondition(sourceDocument.idField()));
                        Vector headerFilter = new Vector<>();
                        headerFilter.add(new FilterNode(new FilterCondition(sourceDocument.idField()),
                                (Vector) groups.elementAt(m)));
                        Vector headerRows = DatabaseSession.getInstance()
                                .select(sourceDocument, headerFields, headerFilter, 0,
                                new FilterCondition(sourceDocument.codeField()), SortOrder.ASCENDING);
                        // header is the same Vector as the last row of headerRows, not a copy, so
                        // every setElementAt and removeElementAt below also changes that row. The
                        // rows are sorted ascending by codeField, so this is the source document
                        // of the group with the highest code.
                        Vector header = (Vector) headerRows.lastElement();
                        // An order in the serie_pedidos_habituales series becomes a delivery note
                        // in serie_de_cv_por_defecto, and its source lines are then left unmarked.
                        // A series chosen in the panel still overrides the series, but
                        // markSourceLines stays false.
                        if (targetDocument instanceof AlbaranView && sourceDocument instanceof OrderDocument
                                && ((Value) header.elementAt(0)).equals(ValueCache.getByName("serie_pedidos_habituales"))) {
                            header.setElementAt(DatabaseSession.getInstance()
                                    .reference(Series.getInstance(),
                                    (LongValue) ValueCache.getByName("serie_de_cv_por_defecto")), 0);
                            markSourceLines = false;
                        }
                        ReferenceValue series;
                        if (!gridPanel.seriesCombo.getSelected().isEmpty2()) {
                            series = gridPanel.seriesCombo.getSelected();
                            header.setElementAt(series, 0);
                        } else {
                            series = (ReferenceValue) header.get(0);
                        }
                        Vector seriesFields = new Vector<>();
                        seriesFields.add(new FilterCondition(Series.getInstance().field(3)));
                        Vector seriesRecord = DatabaseSession.getInstance()
                                .readRecord(Series.getInstance(), seriesFields, series.getKey());
                        // When field 3 of the series is not empty it replaces position 6 (field
                        // 7).
                        if (seriesRecord != null && !((Value) seriesRecord.firstElement()).isEmpty2()) {
                            header.setElementAt((Value) seriesRecord.firstElement(), 6);
                        }
                        // Position 15 is field 17.
                        if (!gridPanel.classCombo.getSelected().isEmpty2()) {
                            header.setElementAt(gridPanel.classCombo.getSelected(), 15);
                        }
                        ReferenceValue customer = (ReferenceValue) header.elementAt(2);
                        ReferenceValue agent;
                        if (gridPanel.agentCombo.getSelected().isEmpty2()) {
                            agent = (ReferenceValue) header.elementAt(3);
                            // && binds tighter than ||. The header agent is therefore replaced
                            // when usar_agente_documento_anterior_cv is off, when the agent's
                            // getValue6() is 0, or when the target is an invoice and
                            // forzar_agente_cliente_facturas_ventas is on.
                            if (!(Boolean) ValueCache.getByName("usar_agente_documento_anterior_cv").getValue()
                                    || agent.getValue6().longValue() == 0L || targetDocument instanceof InvoiceListView
                                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                    .getValue()) {
                                boolean customerAgentFound = false;
                                if ((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()
                                        || targetDocument instanceof InvoiceListView
                                        && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                        .getValue()) {
                                    Vector agentFields = new Vector<>();
                                    agentFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(28)));
                                    Vector agentRecord = DatabaseSession.getInstance()
                                            .readRecord(PersonaTable.getPersonaTable(), agentFields, customer.getKey());
                                    // With the forcing flag on and an invoice target, the
                                    // customer's agent is taken even when its key is not positive.
                                    if (agentRecord != null
                                            && ((Long) ((Value) agentRecord.elementAt(0)).getValue() > 0L
                                            || targetDocument instanceof InvoiceListView
                                            && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                            .getValue())) {
                                        agent = (ReferenceValue) agentRecord.elementAt(0);
                                        customerAgentFound = true;
                                    }
                                }
                                // The fallback order is the customer's agent, then
                                // Aplicacion.connectionState when usar_agente_activo_cv is on, and
                                // otherwise an empty reference with key 0.
                                if (!customerAgentFound) {
                                    if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
                                        agent = Aplicacion.connectionState;
                                    } else {
                                        agent = new ReferenceValue(new LongValue(0L), new NumericValue(0L),
                                                new TextValue(""));
                                    }
                                }
                            }
                        } else {
                            agent = gridPanel.agentCombo.getSelected();
                        }
                        header.setElementAt(agent, 3);
                        // This is read before the bill-to swap below, so the payment method is the
                        // source document's, not the billing customer's.
                        paymentMethod = (ReferenceValue) header.elementAt(5);
                        // From here on position 0 holds the series key rather than the reference.
                        // The agent and payment method have already been read from the header by
                        // this point.
                        header.setElementAt(((ReferenceValue) header.elementAt(0)).getKey(), 0);
                        // Document discounts are moved to the lines
                        if (gridPanel.discountsEnabled()) {
                            for (int k = 0; k < ((Vector) groups.elementAt(m)).size(); k++) {
                                // Each group key is matched against the document key still held at
                                // the end of every header row, so this must run before that key is
                                // removed below. The discounts are stored in group order, which
                                // lines baseForGroup, taxForGroup and otherForGroup for group m up
                                // with groups[m] by index; the line step relies on that.
                                for (Vector row : (Vector<Vector>) headerRows) {
                                    if (((Value) row.lastElement()).equals(((Vector) groups.elementAt(m)).elementAt(k))) {
                                        ((Vector) baseForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(12));
                                        ((Vector) taxForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(13));
                                        ((Vector) otherForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(14));
                                        break;
                                    }
                                }
                            }
                            header.setElementAt(new CurrencyValue(0L, 2), 12);
                            header.setElementAt(new CurrencyValue(0L, 2), 13);
                            header.setElementAt(new CurrencyValue(0L, 2), 14);
                        }
                        // This drops the document key. The match on lastElement() above must run
                        // before this line.
                        header.removeElementAt(header.size() - 1);
                        // Several documents: discounts weighted by field 19
                        if (((Vector) groups.elementAt(m)).size() > 1) {
                            // Positions 12, 13 and 14 each become the sum of value times weight
                            // divided by the sum of the weights, using field 19 at position 47 as
                            // the weight. For example, 10.00 with weight 1 and 20.00 with weight 3
                            // give (10.00 + 60.00) / 4 = 17.50. When all weights are zero the
                            // three values are set to 0; the copied values are not kept.
                            long weighted1 = 0L;
                            long weighted2 = 0L;
                            long weighted3 = 0L;
                            long totalWeight = 0L;
                            for (Vector row : (Vector<Vector>) headerRows) {
                                weighted1 += FixedPointMath.multiply((Long) ((Value) row.elementAt(12)).getValue(),
                                        (Long) ((Value) row.get(47)).getValue());
                                weighted2 += FixedPointMath.multiply((Long) ((Value) row.elementAt(13)).getValue(),
                                        (Long) ((Value) row.get(47)).getValue());
                                weighted3 += FixedPointMath.multiply((Long) ((Value) row.elementAt(14)).getValue(),
                                        (Long) ((Value) row.get(47)).getValue());
                                totalWeight += (Long) ((Value) row.get(47)).getValue();
                            }
                            long average1 = 0L;
                            long average2 = 0L;
                            long average3 = 0L;
                            if (totalWeight != 0L) {
                                average1 = FixedPointMath.divide(Long.valueOf(weighted1), Long.valueOf(totalWeight));
                                average2 = FixedPointMath.divide(Long.valueOf(weighted2), Long.valueOf(totalWeight));
                                average3 = FixedPointMath.divide(Long.valueOf(weighted3), Long.valueOf(totalWeight));
                            }
                            header.setElementAt(new CurrencyValue(average1, 2), 12);
                            header.setElementAt(new CurrencyValue(average2, 2), 13);
                            header.setElementAt(new CurrencyValue(average3, 2), 14);
                        }
                        // This drops field 19. The value appended next takes its place and goes to
                        // field 16, the last entry of targetFields.
                        header.removeElementAt(header.size() - 1);
                        // Field 16 is 1 for budgets, 4 for orders and 5 for any other target. The
                        // customer-header branch sets the same values.
                        if (targetDocument.equals(BudgetDocument.getInstance())) {
                            header.add(new LongValue(1L));
                        } else if (targetDocument.equals(OrderDocument.getInstance())) {
                            header.add(new LongValue(4L));
                        } else {
                            header.add(new LongValue(5L));
                        }
                        // createDateForGroup is read by group index m. In mode 0 it is
                        // periodicCosts itself, which matches because each document is then its
                        // own group. The date goes to position 16 (field 18).
                        if (createDateForGroup != null) {
                            header.setElementAt((Value) createDateForGroup.elementAt(m), 16);
                            // periods is also read by group index m. For example, a create date
                            // with a period of 3 gives an end date three months later. Text
                            // already in field 10 is kept after a newline.
                            if (periods != null) {
                                CalendarDate endDate = ((CalendarDate) createDateForGroup.elementAt(m))
                                        .addMonths(((IntValue) periods.elementAt(m)).getNumber().intValue());
                                String text = Messages.get("desde") + " "
                                        + ((CalendarDate) createDateForGroup.elementAt(m)).asText() + " "
                                        + Messages.get("hasta").toLowerCase() + " " + endDate.asText();
                                if (((Value) header.elementAt(10)).asText().trim().length() > 0) {
                                    text = text + "\n" + ((Value) header.elementAt(10)).asText();
                                }
                                header.setElementAt(new TextValue(text), 10);
                            }
                        }
                        // The bill-to customer replaces the customer at position 2 before field 78
                        // is looked up, so field 78 comes from the final customer. For delivery
                        // notes not grouped by customer, field 66 of the first document of the
                        // group wins. Otherwise field 32 of the customer is used. Either applies
                        // only when positive and different from the current customer.
                        if (targetDocument instanceof InvoiceListView) {
                            boolean billToFound = false;
                            if (sourceDocument instanceof AlbaranView && gridPanel.groupingMode() != 1) {
                                Vector billToFields = new Vector<>();
                                billToFields.add(new FilterCondition(sourceDocument.field(66)));
                                Vector billToRecord = DatabaseSession.getInstance()
                                        .readRecord(sourceDocument, billToFields,
                                        (LongValue) ((Vector) groups.elementAt(m)).firstElement());
                                if ((Long) ((Value) billToRecord.firstElement()).getValue() > 0L
                                        && !((Value) billToRecord.firstElement()).equals(customer)) {
                                    customer = (ReferenceValue) billToRecord.elementAt(0);
                                    header.setElementAt(customer, 2);
                                    billToFound = true;
                                }
                            }
                            if (!billToFound) {
                                Vector billingFields = new Vector<>();
                                billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                                Vector billingRecord = DatabaseSession.getInstance()
                                        .readRecord(PersonaTable.getPersonaTable(), billingFields, customer.getKey());
                                if (billingRecord != null
                                        && (Long) ((Value) billingRecord.firstElement()).getValue() > 0L
                                        && !((Value) billingRecord.firstElement()).equals(customer)) {
                                    header.setElementAt((ReferenceValue) billingRecord.firstElement(), 2);
                                }
                            }
                        }
                        Vector targetFields = new Vector<>();
                        targetFields.add(targetDocument.field(0));
                        targetFields.add(targetDocument.field(2));
                        targetFields.add(targetDocument.field(3));
                        targetFields.add(targetDocument.field(4));
                        targetFields.add(targetDocument.field(5));
                        targetFields.add(targetDocument.field(6));
                        targetFields.add(targetDocument.field(7));
                        targetFields.add(targetDocument.field(8));
                        targetFields.add(targetDocument.field(9));
                        targetFields.add(targetDocument.field(11));
                        targetFields.add(targetDocument.field(10));
                        targetFields.add(targetDocument.field(12));
                        targetFields.add(targetDocument.field(13));
                        targetFields.add(targetDocument.field(14));
                        targetFields.add(targetDocument.field(15));
                        targetFields.add(targetDocument.field(17));
                        targetFields.add(targetDocument.field(18));
                        targetFields.add(targetDocument.field(22));
                        targetFields.add(targetDocument.field(23));
                        targetFields.add(targetDocument.field(24));
                        targetFields.add(targetDocument.field(25));
                        targetFields.add(targetDocument.field(27));
                        targetFields.add(targetDocument.field(28));
                        targetFields.add(targetDocument.field(31));
                        targetFields.add(targetDocument.field(36));
                        targetFields.add(targetDocument.field(37));
                        targetFields.add(targetDocument.field(38));
                        targetFields.add(targetDocument.field(39));
                        targetFields.add(targetDocument.field(40));
                        targetFields.add(targetDocument.field(41));
                        targetFields.add(targetDocument.field(42));
                        targetFields.add(targetDocument.field(43));
                        targetFields.add(targetDocument.field(44));
                        targetFields.add(targetDocument.field(45));
                        targetFields.add(targetDocument.field(46));
                        targetFields.add(targetDocument.field(47));
                        targetFields.add(targetDocument.field(48));
                        targetFields.add(targetDocument.field(49));
                        targetFields.add(targetDocument.field(50));
                        targetFields.add(targetDocument.field(51));
                        targetFields.add(targetDocument.field(52));
                        targetFields.add(targetDocument.field(53));
                        targetFields.add(targetDocument.field(55));
                        targetFields.add(targetDocument.field(56));
                        targetFields.add(targetDocument.field(57));
                        targetFields.add(targetDocument.field(58));
                        targetFields.add(targetDocument.field(59));
                        targetFields.add(targetDocument.field(16));
                        // Field 1 is sent only when the panel has a date; otherwise it is not part
                        // of the insert.
                        if (!gridPanel.dateField.getFieldValue().isEmpty2()) {
                            targetFields.add(targetDocument.field(1));
                            header.add(gridPanel.dateField.getFieldValue());
                        }
                        if ((Boolean) correctionForGroup.elementAt(m) && targetDocument instanceof InvoiceListView) {
                            targetFields.add(targetDocument.field(77));
                            header.add(new BooleanValue(((Boolean) correctionForGroup.elementAt(m)).booleanValue()));
                        }
                        // Field 9 is at position 8 of targetFields, and the panel's period value
                        // overwrites the copied one.
                        if (groupByPeriod && !gridPanel.referenceField.isEmpty()) {
                            int position = targetFields.indexOf(targetDocument.field(9));
                            header.setElementAt(gridPanel.referenceField.getValue2(), position);
                        }
                        // Field 70 is set to 1 for delivery note targets in both header branches.
                        if (targetDocument instanceof AlbaranView) {
                            targetFields.add(targetDocument.field(70));
                            header.add(new LongValue(1L));
                        } else if (targetDocument instanceof InvoiceListView) {
                            Vector personFields = new Vector<>();
                            personFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(53)));
                            Vector personRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), personFields,
                                    ((ReferenceValue) header.get(2)).getKey());
                            if (personRecord != null) {
                                targetFields.add(targetDocument.field(78));
                                header.add(((ReferenceValue) personRecord.get(0)).getKey());
                            }
                        }
                        // When grouping by period, the second document is inserted first with the
                        // header as it stands. Position 1 (field 2) is then set to 1 for the main
                        // document, and both inserts share the same header Vector.
                        if (targetDocument instanceof AlbaranView && groupByPeriod) {
                            secondDocument = DatabaseSession.getInstance().insert(targetDocument, targetFields, header, true);
                            header.setElementAt(new LongValue(1L), 1);
                        }
                        newDocument = DatabaseSession.getInstance().insert(targetDocument, targetFields, header, true);
                        item.add(newDocument);
                    } else {
                        // Header built from the customer of the first source document
                        Vector sourceFields = new Vector<>();
                        sourceFields.add(new FilterCondition(sourceDocument.field(3)));
                        sourceFields.add(new FilterCondition(sourceDocument.field(0)));
                        // firstElement is the first key added to the group, not the one with the
                        // lowest code, unlike the copied-header branch.
                        Vector sourceRecord = DatabaseSession.getInstance()
                                .readRecord(sourceDocument, sourceFields,
                                (LongValue) ((Vector) groups.elementAt(m)).firstElement());
                        // Layout of customerRecord: 0 field 28, used as the agent; 1 field 44,
                        // written to field 22; 2 field 26, the payment method written to field 6;
                        // 3 field 25, the rate written to field 8.
                        Vector customerFields = new Vector<>();
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(28)));
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(44)));
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(26)));
                        customerFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(25)));
                        Vector customerRecord = DatabaseSession.getInstance()
                                .readRecord(PersonaTable.getPersonaTable(), customerFields,
                                ((ReferenceValue) sourceRecord.firstElement()).getKey());
                        paymentMethod = (ReferenceValue) customerRecord.elementAt(2);
                        Vector fields = new Vector<>();
                        Vector values = new Vector<>();
                        ReferenceValue series = (ReferenceValue) sourceRecord.elementAt(1);
                        if (targetDocument instanceof AlbaranView && sourceDocument instanceof OrderDocument
                                && ((Value) sourceRecord.elementAt(1)).equals(ValueCache.getByName("serie_pedidos_habituales"))) {
                            series = DatabaseSession.getInstance()
                                    .reference(Series.getInstance(),
                                    (LongValue) ValueCache.getByName("serie_de_cv_por_defecto"));
                            markSourceLines = false;
                        }
                        if (!gridPanel.seriesCombo.getSelected().isEmpty2()) {
                            series = gridPanel.seriesCombo.getSelected();
                        }
                        fields.add(targetDocument.field(0));
                        values.add(series);
                        Vector seriesFields = new Vector<>();
                        seriesFields.add(new FilterCondition(Series.getInstance().field(3)));
                        Vector seriesRecord = DatabaseSession.getInstance()
                                .readRecord(Series.getInstance(), seriesFields, series.getKey());
                        if (seriesRecord != null && !((Value) seriesRecord.firstElement()).isEmpty2()) {
                            fields.add(targetDocument.field(7));
                            values.add((Value) seriesRecord.firstElement());
                        }
                        ReferenceValue customer = (ReferenceValue) sourceRecord.elementAt(0);
                        fields.add(targetDocument.field(3));
                        values.add(customer);
                        ReferenceValue agent;
                        if (gridPanel.agentCombo.getSelected().isEmpty2()) {
                            agent = (ReferenceValue) customerRecord.elementAt(0);
                            boolean customerAgentFound = false;
                            if (((Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue()
                                    || targetDocument instanceof InvoiceListView
                                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                    .getValue()) && (agent.getValue6() > 0L || targetDocument instanceof InvoiceListView
                                    && (Boolean) ValueCache.getByName("forzar_agente_cliente_facturas_ventas")
                                    .getValue())) {
                                customerAgentFound = true;
                            }
                            if (!customerAgentFound) {
                                if ((Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue()) {
                                    agent = Aplicacion.connectionState;
                                } else {
                                    agent = new ReferenceValue(new LongValue(0L), new NumericValue(0L),
                                            new TextValue(""));
                                }
                            }
                        } else {
                            agent = gridPanel.agentCombo.getSelected();
                        }
                        if (!gridPanel.classCombo.getSelected().isEmpty2()) {
                            fields.add(targetDocument.field(17));
                            values.add(gridPanel.classCombo.getSelected());
                        }
                        fields.add(targetDocument.field(4));
                        values.add(agent);
                        fields.add(targetDocument.field(6));
                        values.add((Value) customerRecord.elementAt(2));
                        fields.add(targetDocument.field(8));
                        // The customer's rate is used only when its getValue6() is positive;
                        // otherwise the reference for tarifa_por_omision_en_ventas is used.
                        if (((ReferenceValue) customerRecord.elementAt(3)).getValue6() > 0L) {
                            values.add((Value) customerRecord.elementAt(3));
                        } else {
                            values.add(DatabaseSession.getInstance()
                                    .reference(Rates.getInstance(),
                                    (LongValue) ValueCache.getByName("tarifa_por_omision_en_ventas")));
                        }
                        // As in the copied-header branch, fields 13, 14 and 15 of each source
                        // document are collected in group order for the line step.
                        if (gridPanel.discountsEnabled()) {
                            Vector discountFields = new Vector<>();
                            discountFields.add(new FilterCondition(sourceDocument.field(13)));
                            discountFields.add(new FilterCondition(sourceDocument.field(14)));
                            discountFields.add(new FilterCondition(sourceDocument.field(15)));
                            discountFields.add(new FilterCondition(sourceDocument.idField()));
                            Vector discountFilter = new Vector<>();
                            discountFilter.add(new FilterNode(new FilterCondition(sourceDocument.idField()),
                                    (Vector) groups.elementAt(m)));
                            Vector discountRows = DatabaseSession.getInstance()
                                    .select(sourceDocument, discountFields, discountFilter, 0,
                                    new FilterCondition(sourceDocument.codeField()), SortOrder.ASCENDING);
                            for (int k = 0; k < ((Vector) groups.elementAt(m)).size(); k++) {
                                for (Vector row : (Vector<Vector>) discountRows) {
                                    if (((Value) row.lastElement()).equals(((Vector) groups.elementAt(m)).elementAt(k))) {
                                        ((Vector) baseForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(0));
                                        ((Vector) taxForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(1));
                                        ((Vector) otherForGroup.elementAt(m)).add((CurrencyValue) row.elementAt(2));
                                        break;
                                    }
                                }
                            }
                        } else {
                            fields.add(targetDocument.field(13));
                            // Both discounts use the customer's own rate key, even when field 8
                            // got the default rate above.
                            LongValue rate = ((ReferenceValue) customerRecord.elementAt(3)).getKey();
                            values.add(findOperation(DatabaseSession.getInstance(), rate,
                                    ((ReferenceValue) sourceRecord.firstElement()).getKey()));
                            fields.add(targetDocument.field(15));
                            LongValue payment = ((ReferenceValue) customerRecord.elementAt(2)).getKey();
                            values.add(ArticleLookup.findPriceFor(DatabaseSession.getInstance(), rate, payment));
                        }
                        fields.add(targetDocument.field(22));
                        values.add((Value) customerRecord.elementAt(1));
                        fields.add(targetDocument.field(16));
                        if (targetDocument.equals(BudgetDocument.getInstance())) {
                            values.add(new LongValue(1L));
                        } else if (targetDocument.equals(OrderDocument.getInstance())) {
                            values.add(new LongValue(4L));
                        } else {
                            values.add(new LongValue(5L));
                        }
                        if (createDateForGroup != null) {
                            fields.add(targetDocument.field(18));
                            values.add((Value) createDateForGroup.elementAt(m));
                            if (periods != null) {
                                CalendarDate endDate = ((CalendarDate) createDateForGroup.elementAt(m))
                                        .addMonths(((IntValue) periods.elementAt(m)).getNumber().intValue());
                                String text = Messages.get("desde") + " "
                                        + ((CalendarDate) createDateForGroup.elementAt(m)).asText() + " "
                                        + Messages.get("hasta").toLowerCase() + " " + endDate.asText();
                                fields.add(targetDocument.field(10));
                                values.add(new TextValue(text));
                            }
                        }
                        if (!gridPanel.dateField.getFieldValue().isEmpty2()) {
                            fields.add(targetDocument.field(1));
                            values.add(gridPanel.dateField.getFieldValue());
                        }
                        if (groupByPeriod && !gridPanel.referenceField.isEmpty()) {
                            fields.add(targetDocument.field(9));
                            values.add(gridPanel.referenceField.getValue2());
                        }
                        if (targetDocument instanceof AlbaranView) {
                            fields.add(targetDocument.field(70));
                            values.add(new LongValue(1L));
                        } else if (targetDocument instanceof InvoiceListView) {
                            Vector billingFields = new Vector<>();
                            billingFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(32)));
                            Vector billingRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), billingFields, customer.getKey());
                            if (billingRecord != null
                                    && (Long) ((Value) billingRecord.firstElement()).getValue() > 0L) {
                                // When the billing customer is positive it replaces the customer
                                // in place, so the field 78 lookup below uses it. Unlike the
                                // copied-header branch, it is not compared with the customer
                                // first.
                                values.setElementAt((ReferenceValue) billingRecord.firstElement(),
                                        fields.indexOf(targetDocument.field(3)));
                            }
                        }
                        if ((Boolean) correctionForGroup.elementAt(m) && targetDocument instanceof InvoiceListView) {
                            fields.add(targetDocument.field(77));
                            values.add(new BooleanValue(((Boolean) correctionForGroup.elementAt(m)).booleanValue()));
                        }
                        if (targetDocument instanceof InvoiceListView) {
                            Vector personFields = new Vector<>();
                            personFields.add(new FilterCondition(PersonaTable.getPersonaTable().field(53)));
                            Vector personRecord = DatabaseSession.getInstance()
                                    .readRecord(PersonaTable.getPersonaTable(), personFields,
                                    ((ReferenceValue) values.get(fields.indexOf(targetDocument.field(3)))).getKey());
                            if (personRecord != null) {
                                fields.add(targetDocument.field(78));
                                values.add(((ReferenceValue) personRecord.get(0)).getKey());
                            }
                        }
                        // Only the main document's key goes to item; the second document is only
                        // filled, linked and recalculated.
                        newDocument = DatabaseSession.getInstance().insert(targetDocument, fields, values, true);
                        // Here the order is the reverse of the copied-header branch. The main
                        // document is inserted first, then field 2 with value 2 is appended and
                        // the second document is inserted with otherwise the same values.
                        if (targetDocument instanceof AlbaranView && groupByPeriod) {
                            fields.add(targetDocument.field(2));
                            values.add(new LongValue(2L));
                            secondDocument = DatabaseSession.getInstance().insert(targetDocument, fields, values, true);
                        }
                        item.add(newDocument);
                    }
                    // Field 3 of the payment method decides registerCash, and field 18 decides
                    // whether deliveries on account are assigned without asking. Both stay false
                    // for other targets and when no record is found.
                    if (targetDocument instanceof InvoiceListView) {
                        Vector paymentFields = new Vector<>();
                        paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().field(3)));
                        paymentFields.add(new FilterCondition(PaymentMethodTable.getInstance().field(18)));
                        Vector paymentRecord = DatabaseSession.getInstance()
                                .readRecord(PaymentMethodTable.getInstance(), paymentFields, paymentMethod.getKey());
                        if (paymentRecord != null && paymentRecord.size() > 0) {
                            registerCash = (Boolean) ((Value) paymentRecord.elementAt(0)).getValue();
                            assignDeliveriesAutomatically = (Boolean) ((Value) paymentRecord.elementAt(1)).getValue();
                        }
                    }
                    // These are fourteen fields: the document key, the twelve line values copied
                    // from g and the line number. Every row passed to insertRows with these fields
                    // must have this shape, and that includes the legend rows built in the
                    // document-ordered mode.
                    Vector lineTargetFields = new Vector<>();
                    lineTargetFields.add(targetDocument.lineas.field(0));
                    lineTargetFields.add(targetDocument.lineas.field(1));
                    lineTargetFields.add(targetDocument.lineas.field(2));
                    lineTargetFields.add(targetDocument.lineas.field(3));
                    lineTargetFields.add(targetDocument.lineas.field(4));
                    lineTargetFields.add(targetDocument.lineas.field(5));
                    lineTargetFields.add(targetDocument.lineas.field(6));
                    lineTargetFields.add(targetDocument.lineas.field(8));
                    lineTargetFields.add(targetDocument.lineas.field(9));
                    lineTargetFields.add(targetDocument.lineas.field(11));
                    lineTargetFields.add(targetDocument.lineas.field(10));
                    lineTargetFields.add(targetDocument.lineas.field(13));
                    lineTargetFields.add(targetDocument.lineas.field(14));
                    lineTargetFields.add(targetDocument.lineas.field(12));
                    // The clone is taken before field 20 is added, so the first insert keeps
                    // fourteen fields. The second document's rows get their extra true value only
                    // after the first insert has run.
                    Vector secondLineFields = (Vector) lineTargetFields.clone();
                    if (targetDocument instanceof AlbaranView) {
                        secondLineFields.add(targetDocument.lineas.field(20));
                    }
                    // This must run before the lines are built. Position 7 (line field 4) receives
                    // the three document discounts of its own source document, found by matching
                    // position 1 against the group's keys; k is the index into the per-group
                    // discount vectors.
                    if (gridPanel.discountsEnabled()) {
                        for (Vector row : (Vector<Vector>) g) {
                            for (int k = 0; k < ((Vector) groups.elementAt(m)).size(); k++) {
                                if (((Value) row.elementAt(1)).equals(((Vector) groups.elementAt(m)).elementAt(k))) {
                                    row.setElementAt(FixedPointMath.applyDiscount(FixedPointMath.applyDiscount(FixedPointMath.applyDiscount((CurrencyValue) row.elementAt(7),
                                            (CurrencyValue) ((Vector) baseForGroup.elementAt(m)).elementAt(k)),
                                            (CurrencyValue) ((Vector) taxForGroup.elementAt(m)).elementAt(k)),
                                            (CurrencyValue) ((Vector) otherForGroup.elementAt(m)).elementAt(k)), 7);
                                    break;
                                }
                            }
                        }
                    }
                    // Recalculation is off during the line inserts and turned back on before the
                    // explicit recalculate calls, so each document is recalculated after all its
                    // lines exist.
                    DatabaseSession.getInstance().setRecalculation(false);
                    int ln = 1;
                    if (gridPanel.lineMode() == 0) {
                        // One target line per source line
                        Vector newLines = new Vector<>();
                        // Source lines get field 20 set to true one by one, before the target rows
                        // are inserted. That keeps them out of the line queries of later runs.
                        for (int i = 0; i < g.size(); i++) {
                            // Contract and invoice source lines are never marked. Source lines are
                            // also left unmarked when markSourceLines was cleared in the
                            // serie_pedidos_habituales case.
                            if (!(sourceDocument instanceof ContractDocument) && !(sourceDocument instanceof InvoiceListView)
                                    && markSourceLines) {
                                Vector updateFields = new Vector<>();
                                updateFields.add(sourceDocument.lineas.field(20));
                                Vector updateValues = new Vector<>();
                                updateValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance()
                                        .updateRow(sourceDocument.lineas, (LongValue) ((Vector) g.elementAt(i)).elementAt(0),
                                        updateFields, updateValues);
                            }
                            // A target line is the new document key followed by positions 4 onward
                            // of the source row, so its index j holds row index j + 3. It lines up
                            // with lineTargetFields: 1 the article (field 1), 2 field 2, 3 field
                            // 3, and so on up to 12 field 14. The ln value appended last fills
                            // field 12, the final entry of lineTargetFields.
                            Vector newLine = new Vector<>();
                            newLine.add(newDocument);
                            for (int k = 4; k < ((Vector) g.elementAt(i)).size(); k++) {
                                newLine.add((Value) ((Vector) g.elementAt(i)).elementAt(k));
                            }
                            // In correction groups the line carries field 21 as an extra element
                            // at index 13. That value is folded into field 3 through
                            // FixedPointMath.multiply with field 21 times 100, keeping the
                            // decimals of field 3, and is then removed. After that the line again
                            // has exactly one value per entry of lineTargetFields.
                            if ((Boolean) correctionForGroup.elementAt(m)) {
                                newLine.setElementAt(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) newLine.elementAt(3))
                                        .getValue(),
                                        Long.valueOf(((Long) ((Value) newLine.elementAt(13)).getValue()).longValue() * 100L))
                                        .longValue(), ((DecimalValue) newLine.elementAt(3)).getDecimals()), 3);
                                newLine.removeElementAt(13);
                            }
                            newLine.add(new IntValue(ln++));
                            LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                            if (!changedItems.contains(article)) {
                                changedItems.add(article);
                            }
                            newLines.add(newLine);
                        }
                        // Lines of extra delivery notes are marked in DeliveryNoteLines whenever
                        // markSourceLines holds, and they skip the correction step.
                        if (g2 != null) {
                            for (int i = 0; i < g2.size(); i++) {
                                if (markSourceLines) {
                                    DatabaseSession.getInstance().setVerbose(true);
                                    Vector updateFields = new Vector<>();
                                    updateFields.add(DeliveryNoteLines.getInstance().field(20));
                                    Vector updateValues = new Vector<>();
                                    updateValues.add(new BooleanValue(true));
                                    DatabaseSession.getInstance()
                                            .updateRow(DeliveryNoteLines.getInstance(),
                                            (LongValue) ((Vector) g2.elementAt(i)).elementAt(0), updateFields, updateValues);
                                    DatabaseSession.getInstance().setVerbose(false);
                                }
                                Vector newLine = new Vector<>();
                                newLine.add(newDocument);
                                for (int k = 4; k < ((Vector) g2.elementAt(i)).size(); k++) {
                                    newLine.add((Value) ((Vector) g2.elementAt(i)).elementAt(k));
                                }
                                newLine.add(new IntValue(ln++));
                                LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                                if (!changedItems.contains(article)) {
                                    changedItems.add(article);
                                }
                                newLines.add(newLine);
                            }
                        }
                        DatabaseSession.getInstance().insertRows(targetDocument.lineas, lineTargetFields, newLines, false);
                        // The same row objects are reused for the second document, but only after
                        // the first insert. Field 2 is negated in place, the document key is
                        // swapped and field 20 is appended as true. Moving this before the first
                        // insert would write negated quantities into the main document as well,
                        // because the DecimalValue objects are shared with g.
                        if (secondDocument != null) {
                            for (Vector row : (Vector<Vector>) newLines) {
                                ((DecimalValue) row.elementAt(2)).negate();
                                row.setElementAt(secondDocument, 0);
                                row.add(new BooleanValue(true));
                            }
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, secondLineFields, newLines, false);
                        }
                        if (targetDocument instanceof InvoiceListView && sourceDocument instanceof AlbaranView
                                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                            // Row layout: 0 the article key, 1 article field 36, 2 field 3 of the
                            // delivery note classification, 3 field 7 of the article
                            // classification, used as a formula key, 4 the delivery note key.
                            Vector classificationFields = new Vector<>();
                            FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                    .field(1), true);
                            FilterList classArticleJoin = classificationJoin.copy();
                            classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), true);
                            classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                            classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(0)));
                            Vector classificationFilter = new Vector<>();
                            classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                    .field(0)), (Vector) groups.elementAt(m)));
                            Vector classificationRows = DatabaseSession.getInstance()
                                    .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                    classificationFilter, 0, null, null, false);
                            Vector classificationLines = new Vector<>();
                            HashMap positions = new HashMap<>();
                            for (Vector row : (Vector<Vector>) classificationRows) {
                                if (!((Value) row.elementAt(0)).isEmpty2()) {
                                    LongValue formula = (LongValue) row.elementAt(3);
                                    // An empty formula key always includes the row. A non-empty
                                    // one includes it only when the source documents matching the
                                    // formula and this delivery note number more than zero.
                                    Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                            Aplicacion.connectionState.getOwnerKey());
                                    pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                            .idField()), (Value) row.elementAt(4)));
                                    // Skip delivery notes with nothing pending for this formula
                                    if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                        continue;
                                    }
                                    // This produces one line per article. positions maps the
                                    // article key to its index in classificationLines, and later
                                    // rows for the same article add their amount. For example,
                                    // amounts 10 and 4 for one article give a single line with 14.
                                    Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                            .getValue());
                                    if (position == null) {
                                        Integer newPosition = classificationLines.size();
                                        positions.put((Long) ((Value) row.elementAt(0)).getValue(),
                                                newPosition);
                                        // The row shape matches classificationLineFields: the
                                        // document, the article (field 1), DecimalValue(1000000,
                                        // 0) for field 2, the amount for field 3, article field 36
                                        // for field 6 and the line number for field 12.
                                        classificationLines.add(new Vector());
                                        ((Vector) classificationLines.lastElement()).add(newDocument);
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(0));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new DecimalValue(1000000L, 0));
                                        // A fresh DecimalValue is used here, so adding later rows
                                        // leaves the queried row unchanged. The other two modes
                                        // store the row's own value and add into it.
                                        DecimalValue amount = new DecimalValue(0L,
                                                ((DecimalValue) row.elementAt(2)).getDecimals());
                                        amount.add((DecimalValue) row.elementAt(2));
                                        ((Vector) classificationLines.lastElement()).add(amount);
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(1));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new IntValue(ln++));
                                        LongValue classificationArticle = (LongValue) row.elementAt(0);
                                        if (!changedItems.contains(classificationArticle)) {
                                            changedItems.add(classificationArticle);
                                        }
                                        continue;
                                    }
                                    ((DecimalValue) ((Vector) classificationLines.get(position)).get(3))
                                            .add((DecimalValue) row.get(2));
                                }
                            }
                            // Only six fields are written, so classification rows must keep
                            // exactly the six values built above.
                            Vector classificationLineFields = new Vector<>();
                            classificationLineFields.add(targetDocument.lineas.field(0));
                            classificationLineFields.add(targetDocument.lineas.field(1));
                            classificationLineFields.add(targetDocument.lineas.field(2));
                            classificationLineFields.add(targetDocument.lineas.field(3));
                            classificationLineFields.add(targetDocument.lineas.field(6));
                            classificationLineFields.add(targetDocument.lineas.field(12));
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                    classificationLines, false);
                        }
                    } else if (gridPanel.lineMode() == 1) {
                        // Equal lines are merged, adding quantities and texts
                        Vector lineKeys = new Vector<>();
                        Vector newLines = new Vector<>();
                        for (int i = 0; i < g.size(); i++) {
                            if (!(sourceDocument instanceof ContractDocument) && !(sourceDocument instanceof InvoiceListView)
                                    && markSourceLines) {
                                Vector updateFields = new Vector<>();
                                updateFields.add(sourceDocument.lineas.field(20));
                                Vector updateValues = new Vector<>();
                                updateValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance()
                                        .updateRow(sourceDocument.lineas, (LongValue) ((Vector) g.elementAt(i)).elementAt(0),
                                        updateFields, updateValues);
                            }
                            Vector row = (Vector) g.elementAt(i);
                            // Lines merge when this key matches. It is built from positions 4, 6
                            // to 12 and 14 (line fields 1, 3, 4, 5, 6, 8, 9, 11 and 13), plus
                            // field 21 in correction groups. Position 5 (field 2) is summed,
                            // position 13 (field 10) is concatenated, and position 15 (field 14)
                            // is kept from the first line. Having field 21 in the key means merged
                            // lines share the factor applied to field 3.
                            String lineKey = ((Value) row.elementAt(4)).asText() + "+"
                                    + ((Value) row.elementAt(6)).asText() + "+"
                                    + ((Value) row.elementAt(7)).asText() + "+"
                                    + ((Value) row.elementAt(8)).asText() + "+"
                                    + ((Value) row.elementAt(9)).asText() + "+"
                                    + ((Value) row.elementAt(10)).asText() + "+"
                                    + ((Value) row.elementAt(11)).asText() + "+"
                                    + ((Value) row.elementAt(12)).asText() + "+"
                                    + ((Value) row.elementAt(14)).asText();
                            // Only rows of correction groups have a seventeenth element.
                            if (row.size() > 16) {
                                lineKey = lineKey + "+" + ((Value) row.elementAt(16)).asText();
                            }
                            // lineKeys and newLines are parallel.
                            int position = lineKeys.indexOf(lineKey);
                            if (position == -1) {
                                lineKeys.add(lineKey);
                                newLines.add(new Vector());
                                ((Vector) newLines.lastElement()).add(newDocument);
                                for (int k = 4; k < row.size(); k++) {
                                    ((Vector) newLines.lastElement()).add((Value) row.elementAt(k));
                                }
                                if ((Boolean) correctionForGroup.elementAt(m)) {
                                    ((Vector) newLines.lastElement())
                                            .setElementAt(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) ((Vector) newLines.lastElement())
                                            .elementAt(3)).getValue(),
                                            Long.valueOf(((Long) ((Value) ((Vector) newLines.lastElement())
                                            .elementAt(13)).getValue()).longValue() * 100L)).longValue(),
                                            ((DecimalValue) ((Vector) newLines.lastElement()).elementAt(3)).getDecimals()), 3);
                                    ((Vector) newLines.lastElement()).removeElementAt(13);
                                }
                                ((Vector) newLines.lastElement()).add(new IntValue(ln++));
                                LongValue article = ((ReferenceValue) ((Vector) newLines.lastElement()).elementAt(1)).getKey();
                                if (!changedItems.contains(article)) {
                                    changedItems.add(article);
                                }
                            } else {
                                ((DecimalValue) ((Vector) newLines.elementAt(position)).elementAt(2))
                                        .add((DecimalValue) row.elementAt(5));
                                // Merging adds field 2 of the later line into the first one and
                                // appends its field 10 text with no separator. For example,
                                // quantities 3 and 2 give one line with 5. The add changes the
                                // DecimalValue object taken from the first source row.
                                String text = ((Value) ((Vector) newLines.elementAt(position)).elementAt(10)).asText()
                                        + ((Value) row.elementAt(13)).asText();
                                ((Vector) newLines.elementAt(position)).setElementAt(new TextValue(text), 10);
                            }
                        }
                        if (g2 != null) {
                            for (int i = 0; i < g2.size(); i++) {
                                if (markSourceLines) {
                                    DatabaseSession.getInstance().setVerbose(true);
                                    Vector updateFields = new Vector<>();
                                    updateFields.add(DeliveryNoteLines.getInstance().field(20));
                                    Vector updateValues = new Vector<>();
                                    updateValues.add(new BooleanValue(true));
                                    DatabaseSession.getInstance()
                                            .updateRow(DeliveryNoteLines.getInstance(),
                                            (LongValue) ((Vector) g2.elementAt(i)).elementAt(0), updateFields, updateValues);
                                    DatabaseSession.getInstance().setVerbose(false);
                                }
                                Vector row = (Vector) g2.elementAt(i);
                                String lineKey = ((Value) row.elementAt(4)).asText() + "+"
                                        + ((Value) row.elementAt(6)).asText() + "+"
                                        + ((Value) row.elementAt(7)).asText() + "+"
                                        + ((Value) row.elementAt(8)).asText() + "+"
                                        + ((Value) row.elementAt(9)).asText() + "+"
                                        + ((Value) row.elementAt(10)).asText() + "+"
                                        + ((Value) row.elementAt(11)).asText() + "+"
                                        + ((Value) row.elementAt(12)).asText() + "+"
                                        + ((Value) row.elementAt(14)).asText();
                                if (row.size() > 16) {
                                    lineKey = lineKey + "+" + ((Value) row.elementAt(16)).asText();
                                }
                                // Extra delivery note lines share lineKeys with the source lines,
                                // so they can merge into a line of a source document.
                                int position = lineKeys.indexOf(lineKey);
                                if (position == -1) {
                                    lineKeys.add(lineKey);
                                    newLines.add(new Vector());
                                    ((Vector) newLines.lastElement()).add(newDocument);
                                    for (int k = 4; k < row.size(); k++) {
                                        ((Vector) newLines.lastElement()).add((Value) row.elementAt(k));
                                    }
                                    ((Vector) newLines.lastElement()).add(new IntValue(ln++));
                                    LongValue article = ((ReferenceValue) ((Vector) newLines.lastElement()).elementAt(1)).getKey();
                                    if (!changedItems.contains(article)) {
                                        changedItems.add(article);
                                    }
                                } else {
                                    ((DecimalValue) ((Vector) newLines.elementAt(position)).elementAt(2))
                                            .add((DecimalValue) row.elementAt(5));
                                    String text = ((Value) ((Vector) newLines.elementAt(position)).elementAt(10)).asText()
                                            + ((Value) row.elementAt(13)).asText();
                                    ((Vector) newLines.elementAt(position)).setElementAt(new TextValue(text), 10);
                                }
                            }
                        }
                        DatabaseSession.getInstance().insertRows(targetDocument.lineas, lineTargetFields, newLines, false);
                        if (secondDocument != null) {
                            for (int i = 0; i < newLines.size(); i++) {
                                ((DecimalValue) ((Vector) newLines.elementAt(i)).elementAt(2)).negate();
                                ((Vector) newLines.elementAt(i)).setElementAt(secondDocument, 0);
                                ((Vector) newLines.elementAt(i)).add(new BooleanValue(true));
                            }
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, secondLineFields, newLines, false);
                        }
                        if (targetDocument instanceof InvoiceListView && sourceDocument instanceof AlbaranView
                                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                            Vector classificationFields = new Vector<>();
                            FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                    .field(1), true);
                            FilterList classArticleJoin = classificationJoin.copy();
                            classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), true);
                            classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                            classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(0)));
                            Vector classificationFilter = new Vector<>();
                            classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                    .field(0)), (Vector) groups.elementAt(m)));
                            Vector classificationRows = DatabaseSession.getInstance()
                                    .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                    classificationFilter, 0, null, null, false);
                            Vector classificationLines = new Vector<>();
                            HashMap positions = new HashMap<>();
                            for (Vector row : (Vector<Vector>) classificationRows) {
                                LongValue formula = (LongValue) row.elementAt(3);
                                Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                        Aplicacion.connectionState.getOwnerKey());
                                pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                        .idField()), (Value) row.elementAt(4)));
                                if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                    continue;
                                }
                                Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                        .getValue());
                                if (position == null) {
                                    Integer newPosition = classificationLines.size();
                                    positions.put((Long) ((Value) row.elementAt(0)).getValue(),
                                            newPosition);
                                    // Here the row's own amount is stored, and later rows for the
                                    // same article add into it.
                                    classificationLines.add(new Vector());
                                    ((Vector) classificationLines.lastElement()).add(newDocument);
                                    ((Vector) classificationLines.lastElement())
                                            .add((Value) row.elementAt(0));
                                    ((Vector) classificationLines.lastElement())
                                            .add(new DecimalValue(1000000L, 0));
                                    ((Vector) classificationLines.lastElement())
                                            .add((Value) row.elementAt(2));
                                    ((Vector) classificationLines.lastElement())
                                            .add((Value) row.elementAt(1));
                                    ((Vector) classificationLines.lastElement()).add(new IntValue(ln++));
                                    LongValue classificationArticle = (LongValue) row.elementAt(0);
                                    if (!changedItems.contains(classificationArticle)) {
                                        changedItems.add(classificationArticle);
                                    }
                                    continue;
                                }
                                ((DecimalValue) ((Vector) classificationLines.get(position)).get(3))
                                        .add((DecimalValue) row.get(2));
                            }
                            Vector classificationLineFields = new Vector<>();
                            classificationLineFields.add(targetDocument.lineas.field(0));
                            classificationLineFields.add(targetDocument.lineas.field(1));
                            classificationLineFields.add(targetDocument.lineas.field(2));
                            classificationLineFields.add(targetDocument.lineas.field(3));
                            classificationLineFields.add(targetDocument.lineas.field(6));
                            classificationLineFields.add(targetDocument.lineas.field(12));
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                    classificationLines, false);
                        }
                    } else {
                        // Lines ordered by source document, each document introduced by a text line
                        g.sort((left, right) -> ((Comparable) ((Vector) left).elementAt(1))
                                .compareTo(((Vector) right).elementAt(1)));
                        if (g2 != null) {
                            g2.sort((left, right) -> ((Comparable) ((Vector) left).elementAt(1))
                                    .compareTo(((Vector) right).elementAt(1)));
                        }
                        // g was sorted by source document key just before this, so the lines of
                        // each document are contiguous and a change of documentId marks a new
                        // document. The sort is stable, so lines keep their orderField order
                        // within a document. lastDocument starts at -1, so the first document gets
                        // a legend but no classification step.
                        long lastDocument = -1L;
                        Vector newLines = new Vector<>();
                        for (int i = 0; i < g.size(); i++) {
                            if (!(sourceDocument instanceof ContractDocument) && !(sourceDocument instanceof InvoiceListView)
                                    && markSourceLines) {
                                Vector updateFields = new Vector<>();
                                updateFields.add(sourceDocument.lineas.field(20));
                                Vector updateValues = new Vector<>();
                                updateValues.add(new BooleanValue(true));
                                DatabaseSession.getInstance()
                                        .updateRow(sourceDocument.lineas, (LongValue) ((Vector) g.elementAt(i)).elementAt(0),
                                        updateFields, updateValues);
                            }
                            // documentId is the source document key at position 1.
                            long documentId = (Long) ((Value) ((Vector) g.elementAt(i)).elementAt(1)).getValue();
                            // A legend line goes before the first line of each source document.
                            // Before that legend, the classification lines of the previous
                            // document are inserted.
                            if (lastDocument != documentId) {
                                if (lastDocument > -1L && targetDocument instanceof InvoiceListView
                                        && sourceDocument instanceof AlbaranView
                                        && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                                    // Only four columns are read here. The delivery note is
                                    // lastDocument, so no key column is needed.
                                    Vector classificationFields = new Vector<>();
                                    FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                            .field(1), true);
                                    FilterList classArticleJoin = classificationJoin.copy();
                                    classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), true);
                                    classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                                    classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                                    classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                                    classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                                    Vector classificationFilter = new Vector<>();
                                    classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                            .field(0)), new LongValue(lastDocument)));
                                    Vector classificationRows = DatabaseSession.getInstance()
                                            .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                            classificationFilter, 0, null, null, false);
                                    Vector classificationLines = new Vector<>();
                                    HashMap positions = new HashMap<>();
                                    for (Vector row : (Vector<Vector>) classificationRows) {
                                        if (!((Value) row.elementAt(0)).isEmpty2()) {
                                            LongValue formula = (LongValue) row.elementAt(3);
                                            Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                                    Aplicacion.connectionState.getOwnerKey());
                                            pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                                    .idField()), new LongValue(lastDocument)));
                                            if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                                continue;
                                            }
                                            Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                                    .getValue());
                                            if (position == null) {
                                                Integer newPosition = classificationLines.size();
                                                positions.put((Long) ((Value) row.elementAt(0))
                                                        .getValue(), newPosition);
                                                classificationLines.add(new Vector());
                                                ((Vector) classificationLines.lastElement()).add(newDocument);
                                                ((Vector) classificationLines.lastElement())
                                                        .add((Value) row.elementAt(0));
                                                ((Vector) classificationLines.lastElement())
                                                        .add(new DecimalValue(1000000L, 0));
                                                ((Vector) classificationLines.lastElement())
                                                        .add((Value) row.elementAt(2));
                                                ((Vector) classificationLines.lastElement())
                                                        .add((Value) row.elementAt(1));
                                                ((Vector) classificationLines.lastElement())
                                                        .add(new IntValue(ln++));
                                                LongValue classificationArticle = (LongValue) row.elementAt(0);
                                                if (!changedItems.contains(classificationArticle)) {
                                                    changedItems.add(classificationArticle);
                                                }
                                                continue;
                                            }
                                            ((DecimalValue) ((Vector) classificationLines.get(position))
                                                    .get(3)).add((DecimalValue) row.get(2));
                                        }
                                    }
                                    Vector classificationLineFields = new Vector<>();
                                    classificationLineFields.add(targetDocument.lineas.field(0));
                                    classificationLineFields.add(targetDocument.lineas.field(1));
                                    classificationLineFields.add(targetDocument.lineas.field(2));
                                    classificationLineFields.add(targetDocument.lineas.field(3));
                                    classificationLineFields.add(targetDocument.lineas.field(6));
                                    classificationLineFields.add(targetDocument.lineas.field(12));
                                    // These rows are written at once, while the document's own
                                    // lines are inserted after the loop. Their place in the
                                    // document comes from the ln values, which are taken in
                                    // sequence between the lines of the two documents.
                                    DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                            classificationLines, false);
                                }
                                Vector legendFields = new Vector<>();
                                legendFields.add(new FilterCondition(sourceDocument.codeField()));
                                legendFields.add(new FilterCondition(sourceDocument.field(1)));
                                legendFields.add(new FilterCondition(sourceDocument.field(9)));
                                legendFields.add(new FilterCondition(sourceDocument.field(45)));
                                Vector legendRecord = DatabaseSession.getInstance()
                                        .readRecord(sourceDocument, legendFields, new LongValue(documentId));
                                String legend = ((Value) legendRecord.elementAt(0)).asText();
                                // With gestionar_ventas_leyenda_corta on, only the code is shown.
                                // Otherwise fields 1 and 9 follow, and the tag of field 45 is
                                // added when that field's source is an AttachmentBaseTable and its
                                // key is positive.
                                if (!(Boolean) ValueCache.getByName("gestionar_ventas_leyenda_corta").getValue()) {
                                    legend = legend + " " + ((Value) legendRecord.elementAt(1)).asText()
                                            + " " + ((Value) legendRecord.elementAt(2)).asText();
                                    if (((ListField) sourceDocument.field(45)).getSource() instanceof AttachmentBaseTable
                                            && legendRecord.elementAt(3) != null
                                            && (Long) ((Value) legendRecord.elementAt(3)).getValue() > 0L) {
                                        legend = legend + " "
                                                + ((ReferenceValue) legendRecord.elementAt(3)).getTag().asText();
                                    }
                                }
                                // The legend row has the same fourteen positions as
                                // lineTargetFields. It carries a zero article and zero amounts,
                                // empty fields 11 and 14, the legend text in field 10 and the
                                // running line number in field 12.
                                Vector legendLine = new Vector<>();
                                legendLine.add(newDocument);
                                legendLine.add(new LongValue(0L));
                                legendLine.add(new DecimalValue(0L, 0));
                                legendLine.add(new DecimalValue(0L, 0));
                                legendLine.add(new CurrencyValue(0L, 0));
                                legendLine.add(new CurrencyValue(0L, 0));
                                legendLine.add(new CurrencyValue(0L, 0));
                                legendLine.add(new LongValue(0L));
                                legendLine.add(new LongValue(0L));
                                legendLine.add(new TextValue(""));
                                legendLine.add(new TextValue(sourceDocument.getName(1) + ": " + legend));
                                legendLine.add(new DecimalValue(0L, 0));
                                legendLine.add(new TextValue(""));
                                legendLine.add(new IntValue(ln++));
                                newLines.add(legendLine);
                            }
                            Vector newLine = new Vector<>();
                            newLine.add(newDocument);
                            for (int k = 4; k < ((Vector) g.elementAt(i)).size(); k++) {
                                newLine.add((Value) ((Vector) g.elementAt(i)).elementAt(k));
                            }
                            if ((Boolean) correctionForGroup.elementAt(m)) {
                                newLine.setElementAt(FixedPointMath.toDecimal(FixedPointMath.multiply((Long) ((Value) newLine.elementAt(3))
                                        .getValue(),
                                        Long.valueOf(((Long) ((Value) newLine.elementAt(13)).getValue()).longValue() * 100L))
                                        .longValue(), ((DecimalValue) newLine.elementAt(3)).getDecimals()), 3);
                                newLine.removeElementAt(13);
                            }
                            newLine.add(new IntValue(ln++));
                            LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                            if (!changedItems.contains(article)) {
                                changedItems.add(article);
                            }
                            newLines.add(newLine);
                            lastDocument = documentId;
                        }
                        if (g2 != null) {
                            for (int i = 0; i < g2.size(); i++) {
                                if (markSourceLines) {
                                    DatabaseSession.getInstance().setVerbose(true);
                                    Vector updateFields = new Vector<>();
                                    updateFields.add(DeliveryNoteLines.getInstance().field(20));
                                    Vector updateValues = new Vector<>();
                                    updateValues.add(new BooleanValue(true));
                                    DatabaseSession.getInstance()
                                            .updateRow(DeliveryNoteLines.getInstance(),
                                            (LongValue) ((Vector) g2.elementAt(i)).elementAt(0), updateFields, updateValues);
                                    DatabaseSession.getInstance().setVerbose(false);
                                }
                                long documentId = (Long) ((Value) ((Vector) g2.elementAt(i)).elementAt(1)).getValue();
                                // g2 lines continue the same lastDocument tracking, so each extra
                                // delivery note also gets a legend line.
                                if (lastDocument != documentId) {
                                    Vector legendFields = new Vector<>();
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().codeField()));
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().field(1)));
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().field(9)));
                                    legendFields.add(new FilterCondition(AlbaranView.getInstance().field(45)));
                                    Vector legendRecord = DatabaseSession.getInstance()
                                            .readRecord(AlbaranView.getInstance(), legendFields, new LongValue(documentId));
                                    String legend = ((Value) legendRecord.elementAt(0)).asText();
                                    if (!(Boolean) ValueCache.getByName("gestionar_ventas_leyenda_corta").getValue()) {
                                        legend = legend + " " + ((Value) legendRecord.elementAt(1)).asText()
                                                + " " + ((Value) legendRecord.elementAt(2)).asText();
                                        if (((ListField) AlbaranView.getInstance().field(45)).getSource() instanceof AttachmentBaseTable
                                                && legendRecord.elementAt(3) != null
                                                && (Long) ((Value) legendRecord.elementAt(3)).getValue() > 0L) {
                                            legend = legend + " " + ((ReferenceValue) legendRecord.elementAt(3))
                                                    .getTag().asText();
                                        }
                                    }
                                    Vector legendLine = new Vector<>();
                                    legendLine.add(newDocument);
                                    legendLine.add(new LongValue(0L));
                                    legendLine.add(new DecimalValue(0L, 0));
                                    legendLine.add(new DecimalValue(0L, 0));
                                    legendLine.add(new CurrencyValue(0L, 0));
                                    legendLine.add(new CurrencyValue(0L, 0));
                                    legendLine.add(new CurrencyValue(0L, 0));
                                    legendLine.add(new LongValue(0L));
                                    legendLine.add(new LongValue(0L));
                                    legendLine.add(new TextValue(""));
                                    legendLine.add(new TextValue(AlbaranView.getInstance().getName(1) + ": " + legend));
                                    legendLine.add(new DecimalValue(0L, 0));
                                    legendLine.add(new TextValue(""));
                                    legendLine.add(new IntValue(ln++));
                                    newLines.add(legendLine);
                                }
                                Vector newLine = new Vector<>();
                                newLine.add(newDocument);
                                for (int k = 4; k < ((Vector) g2.elementAt(i)).size(); k++) {
                                    newLine.add((Value) ((Vector) g2.elementAt(i)).elementAt(k));
                                }
                                newLine.add(new IntValue(ln++));
                                LongValue article = ((ReferenceValue) newLine.elementAt(1)).getKey();
                                if (!changedItems.contains(article)) {
                                    changedItems.add(article);
                                }
                                newLines.add(newLine);
                                lastDocument = documentId;
                            }
                        }
                        DatabaseSession.getInstance().insertRows(targetDocument.lineas, lineTargetFields, newLines, false);
                        if (secondDocument != null) {
                            for (Vector row : (Vector<Vector>) newLines) {
                                ((DecimalValue) row.elementAt(2)).negate();
                                row.setElementAt(secondDocument, 0);
                                row.add(new BooleanValue(true));
                            }
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, secondLineFields, newLines, false);
                        }
                        // After the loops lastDocument is the last document whose lines were
                        // added, from g or from g2; -1 means no line was added.
                        if (lastDocument > -1L && targetDocument instanceof InvoiceListView && sourceDocument instanceof AlbaranView
                                && (Boolean) ValueCache.getByName("clasificaciones_albaranes").getValue()) {
                            Vector classificationFields = new Vector<>();
                            FilterList classificationJoin = new FilterList((ListField) DeliveryNoteClassificationsTable.getInstance()
                                    .field(1), true);
                            FilterList classArticleJoin = classificationJoin.copy();
                            classArticleJoin.addJoin((ListField) ArticleClassificationTable.getInstance().field(6), true);
                            classificationFields.add(new FilterCondition(Articles.getInstance().idField(), classArticleJoin));
                            classificationFields.add(new FilterCondition(Articles.getInstance().field(36), classArticleJoin));
                            classificationFields.add(new FilterCondition(DeliveryNoteClassificationsTable.getInstance().field(3)));
                            classificationFields.add(new FilterCondition(ArticleClassificationTable.getInstance().field(7), classificationJoin));
                            Vector classificationFilter = new Vector<>();
                            classificationFilter.add(new FilterNode(new FilterCondition(DeliveryNoteClassificationsTable.getInstance()
                                    .field(0)), new LongValue(lastDocument)));
                            Vector classificationRows = DatabaseSession.getInstance()
                                    .queryJoined(DeliveryNoteClassificationsTable.getInstance(), classificationFields,
                                    classificationFilter, 0, null, null, false);
                            Vector classificationLines = new Vector<>();
                            HashMap positions = new HashMap<>();
                            for (Vector row : (Vector<Vector>) classificationRows) {
                                if (!((Value) row.elementAt(0)).isEmpty2()) {
                                    LongValue formula = (LongValue) row.elementAt(3);
                                    Vector pendingFilter = FormulaBuilder.buildFilter(AlbaranView.getInstance(), formula,
                                            Aplicacion.connectionState.getOwnerKey());
                                    pendingFilter.add(new FilterNode(new FilterCondition(AlbaranView.getInstance()
                                            .idField()), new LongValue(lastDocument)));
                                    if (!formula.isEmpty2() && DatabaseSession.getInstance().count(sourceDocument, pendingFilter) <= 0) {
                                        continue;
                                    }
                                    Integer position = (Integer) positions.get((Long) ((Value) row.elementAt(0))
                                            .getValue());
                                    if (position == null) {
                                        Integer newPosition = classificationLines.size();
                                        positions.put((Long) ((Value) row.elementAt(0)).getValue(),
                                                newPosition);
                                        classificationLines.add(new Vector());
                                        ((Vector) classificationLines.lastElement()).add(newDocument);
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(0));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new DecimalValue(1000000L, 0));
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(2));
                                        ((Vector) classificationLines.lastElement())
                                                .add((Value) row.elementAt(1));
                                        ((Vector) classificationLines.lastElement())
                                                .add(new IntValue(ln++));
                                        LongValue classificationArticle = (LongValue) row.elementAt(0);
                                        if (!changedItems.contains(classificationArticle)) {
                                            changedItems.add(classificationArticle);
                                        }
                                        continue;
                                    }
                                    ((DecimalValue) ((Vector) classificationLines.get(position)).get(3))
                                            .add((DecimalValue) row.get(2));
                                }
                            }
                            Vector classificationLineFields = new Vector<>();
                            classificationLineFields.add(targetDocument.lineas.field(0));
                            classificationLineFields.add(targetDocument.lineas.field(1));
                            classificationLineFields.add(targetDocument.lineas.field(2));
                            classificationLineFields.add(targetDocument.lineas.field(3));
                            classificationLineFields.add(targetDocument.lineas.field(6));
                            classificationLineFields.add(targetDocument.lineas.field(12));
                            DatabaseSession.getInstance().insertRows(targetDocument.lineas, classificationLineFields,
                                    classificationLines, false);
                        }
                    }
                    DatabaseSession.getInstance().setRecalculation(true);
                    DatabaseSession.getInstance().setVerbose(true);
                    // The recalculation passes depend on the target: 0 always, 2 for delivery
                    // notes, and 1, 2 and 4 for invoices. The second document gets 0, 1 and 2.
                    targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 0, 0);
                    if (targetDocument instanceof AlbaranView) {
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 2, 0);
                    } else if (targetDocument instanceof InvoiceListView) {
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 1, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 2, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), newDocument, 4, 0);
                    }
                    // Order and delivery note sources are recalculated after their lines have been
                    // marked.
                    if (sourceDocument instanceof OrderDocument || sourceDocument instanceof AlbaranView) {
                        for (LongValue sourceKey : (Vector<LongValue>) groups.elementAt(m)) {
                            sourceDocument.recalculate(DatabaseSession.getInstance(), sourceKey, 1, 0);
                        }
                    }
                    if (secondDocument != null) {
                        targetDocument.recalculate(DatabaseSession.getInstance(), secondDocument, 0, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), secondDocument, 1, 0);
                        targetDocument.recalculate(DatabaseSession.getInstance(), secondDocument, 2, 0);
                    }
                    // Links between source and created documents
                    for (LongValue sourceKey : (Vector<LongValue>) groups.elementAt(m)) {
                        Vector sourceKeys = new Vector<>();
                        sourceKeys.add(sourceKey);
                        Vector targetKeys = new Vector<>();
                        targetKeys.add(newDocument);
                        if (secondDocument != null) {
                            sourceKeys.add(sourceKey);
                            targetKeys.add(secondDocument);
                        }
                        PaymentAllocator.linkDocuments(sourceDocument, sourceKeys, targetDocument, targetKeys);
                    }
                    // Extra delivery notes are linked to the main document only.
                    if (!groups2.isEmpty()) {
                        for (LongValue extraKey : (Vector<LongValue>) groups2.get(m)) {
                            Vector sourceKeys = new Vector<>();
                            sourceKeys.add(extraKey);
                            Vector targetKeys = new Vector<>();
                            targetKeys.add(newDocument);
                            PaymentAllocator.linkDocuments(AlbaranView.getInstance(), sourceKeys, targetDocument, targetKeys);
                        }
                    }
                    if (targetDocument instanceof InvoiceListView) {
                        // Element 0 of the result holds the pending delivery keys.
                        Vector related = PaymentAllocator.pendingDeliveries(PaymentAllocator.relatedDocuments(InvoiceListView.getInstance(),
                                newDocument));
                        Vector deliveryKeys = new Vector<>();
                        for (Value value : (Vector<Value>) related.elementAt(0)) {
                            deliveryKeys.add((LongValue) value);
                        }
                        // The question is asked only when there are deliveries and the payment
                        // method does not assign them automatically.
                        if (deliveryKeys.size() > 0 && (assignDeliveriesAutomatically || Dialogs.confirmMessageIn(progress,
                                Messages.format("asignar1",
                                new String[]{Messages.get("entregasACuenta")})) == 0)) {
                            Vector deliveryFields = new Vector<>();
                            deliveryFields.add(new FilterCondition(CollectionsList.getInstance().idField()));
                            deliveryFields.add(new FilterCondition(CollectionsList.getInstance().field(6)));
                            Vector deliveryFilter = new Vector<>();
                            deliveryFilter.add(new FilterNode(new FilterCondition(CollectionsList.getInstance()
                                    .idField()), deliveryKeys));
                            // Each delivery is assigned with its amount from field 6.
                            for (Vector row : (Vector<Vector>) DatabaseSession.getInstance()
                                    .selectJoined((Section) CollectionsList.getInstance(), deliveryFields, deliveryFilter)) {
                                PaymentAllocator.assignDelivery(newDocument,
                                        (LongValue) row.elementAt(0),
                                        (DecimalValue) row.elementAt(1));
                            }
                        }
                        // This runs only when actualizar_iva_facturas is on.
                        if ((Boolean) ValueCache.getByName("actualizar_iva_facturas").getValue()) {
                            refreshAgentLines(targetDocument, newDocument, (Vector) null);
                        }
                    }
                    if (registerCash) {
                        CashBoxOperations.registerCash(newDocument, null);
                    }
                }
                progress.step();
            }
            // Articles are recalculated once, after all groups, and only for delivery note
            // targets; changedItems holds each article key once.
            if (targetDocument instanceof AlbaranView && changedItems.size() > 0) {
                Articles.getInstance().recalculateAll(DatabaseSession.getInstance(), changedItems, 0, 4);
                Articles.getInstance().recalculateAll(DatabaseSession.getInstance(), changedItems, 1, 4);
            }
            progress.reset();
            // This returns the keys of every created main document; second documents are not
            // included.
            return item;
        }
        return null;
    }

	public static void generateReports(Vector vIdsPedido, CalendarDate fechaEntrega) {
		// Logging and verbose output stay off for the whole bulk insert. The catch below takes
		// every Throwable, so both are switched back on at the end even after a failure.
		DatabaseSession.getInstance().setVerbose(false);
		DatabaseSession.getInstance().setLogEnabled(false);
		try {
			HashMap hm = new HashMap();
			Vector vColumnasPedido = new Vector();
			vColumnasPedido.add(new FilterCondition(OrderDocument.getStandardInstance().getIdItem()));
			// Each row holds the id first, then items 0 to 64. The id is removed again below, so
			// the row lines up with delivery note items 0 to 64.
			for (int n = 0 ; n < 65 ; n++) {
				vColumnasPedido.add(new FilterCondition(OrderDocument.getStandardInstance().getItem(n)));
			}

			Vector vFiltrosPedido = new Vector();
			vFiltrosPedido.add(new FilterNode(new FilterCondition(OrderDocument.getStandardInstance().getIdItem()), vIdsPedido));

			// Rows come back in ascending id order. The pairing of order ids with new delivery
			// note ids below depends on this order being kept.
			Vector vPedidos = DatabaseSession.getInstance().queryOrderedFull(OrderDocument.getStandardInstance(), vColumnasPedido, vFiltrosPedido, 0, (FilterCondition) vColumnasPedido.firstElement(), SortOrder.ASCENDING, false);
			Vector vIdPedidos = new Vector();
			// Guardar IDs pedido, quitarlos de cada fila y poner la fecha de entrega.
			for (Vector vPedido : ((Vector<Vector>) vPedidos)) {
				vIdPedidos.add((LongValue) vPedido.get(0));
				vPedido.removeElementAt(0);
				// After the id is removed, index 1 holds order item 1. It is overwritten with the
				// delivery date.
				vPedido.setElementAt(fechaEntrega, 1);
			}

			// Insertar albaranes
			Vector vColumnasAlbaran = new Vector();
			for (int n = 0 ; n < 65 ; n++) {
				vColumnasAlbaran.add(AlbaranView.getAlbaran().getItem(n));
			}
			// Item 70 takes the value 1 appended to every row below.
			vColumnasAlbaran.add(AlbaranView.getAlbaran().getItem(70));
			// Añadir agrupado =1 a cada fila de vPedidos.
			for (Vector vPedido : ((Vector<Vector>) vPedidos)) vPedido.add(new LongValue(1L));
			// The returned vector is used as the new delivery note ids. It is taken to follow the
			// order of the rows passed in.
			Vector vIdsAlbaran = DatabaseSession.getInstance().queryAll(AlbaranView.getAlbaran(), vColumnasAlbaran, vPedidos, true);
			// A continuación se han de relacionar los ids de vIdsPedido con los de vIdsAlbaran
			// para insertar las líneas de albarán.
			for (int n = 0; n < vIdPedidos.size() && n < vIdsAlbaran.size() ; n++) {
				hm.put(((LongValue) vIdPedidos.get(n)).getLongValue(), ((LongValue) vIdsAlbaran.get(n)).getLongValue());
			}
			// Insertar líneas de albarán
			Vector vColumnasLineas1 = new Vector();
			for (int n = 0 ; n < 20 ; n++) {
				vColumnasLineas1.add(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(n)));
			}
			Vector vFiltrosLineas1 = new Vector();
			vFiltrosLineas1.add(new FilterNode(new FilterCondition(PedidosLineasView.getPedidosLineas().getItem(0)), vIdsPedido));
			Vector vLineas1 = DatabaseSession.getInstance().queryOrderedFull(PedidosLineasView.getPedidosLineas(), vColumnasLineas1, vFiltrosLineas1, 0, (FilterCondition) vColumnasLineas1.firstElement(), SortOrder.ASCENDING, false);
			for (Vector vLinea : ((Vector<Vector>) vLineas1)) {
				// Column 0 holds the order id and is replaced with its delivery note id. The
				// lookup only matches if getValue() yields a Long equal to the key stored from
				// getLongValue().
				vLinea.setElementAt(new LongValue((Long) hm.get(((Value) vLinea.get(0)).getValue())), 0);
			}
			Vector vColumnasLineas2 = new Vector();
			for (int n = 0 ; n < 20 ; n++) {
				vColumnasLineas2.add(DeliveryNoteLines.getInstance().getItem(n));
			}
			DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(), vColumnasLineas2, vLineas1, false);
			Vector vColumnasDesg1 = new Vector();
			for (int n = 0; n < SalesOrderBreakdownDef.getInstance().getItems().size(); n++)
				vColumnasDesg1.add(new FilterCondition(SalesOrderBreakdownDef.getInstance().getItem(n)));
			Vector vFiltrosDesg1 = new Vector();
			vFiltrosDesg1.add(new FilterNode(new FilterCondition(SalesOrderBreakdownDef.getInstance().getItem(0)), vIdsPedido));
			Vector vDesg1 = DatabaseSession.getInstance().queryOrderedFull(SalesOrderBreakdownDef.getInstance(), vColumnasDesg1, vFiltrosDesg1, 0, (FilterCondition) vColumnasDesg1.firstElement(), SortOrder.ASCENDING, false);
			for (Vector vDesg : ((Vector<Vector>) vDesg1)) {
				// The order id is swapped for the delivery note id here too, in the same way as
				// for the lines.
				vDesg.setElementAt(new LongValue((Long) hm.get(((Value) vDesg.get(0)).getValue())), 0);
			}
			Vector vColumnasDesg2 = new Vector();
			for (int n = 0; n < DeliveryNoteBreakdownDef.getInstance().getItems().size(); n++)
				vColumnasDesg2.add(DeliveryNoteBreakdownDef.getInstance().getItem(n));
			DatabaseSession.getInstance().queryAll(DeliveryNoteBreakdownDef.getInstance(), vColumnasDesg2, vDesg1, false);
			// Crear resguardos
			Vector vColumnasResguardos = new Vector();
			vColumnasResguardos.add(OrderDeliveryNoteTrace.getInstance().getItem(0));
			vColumnasResguardos.add(OrderDeliveryNoteTrace.getInstance().getItem(1));
			Vector vFilasResguardos = new Vector();
			// The trace rows use the same pairing by position as the map above.
			for (int n = 0; n < vIdPedidos.size() && n < vIdsAlbaran.size() ; n++) {
				Vector vFila = new Vector();
				vFila.add((Value) vIdPedidos.get(n));
				vFila.add((Value) vIdsAlbaran.get(n));
				vFilasResguardos.add(vFila);
			}
			DatabaseSession.getInstance().queryAll(OrderDeliveryNoteTrace.getInstance(), vColumnasResguardos, vFilasResguardos, false);
			// Guardar registro de los cambios (RegCambios.)
			ChangeLog registroCambios = new ChangeLog(AlbaranView.getAlbaran());
			Vector vColRegCambios = new Vector();
			Vector vFilRegCambios = new Vector();
			vColRegCambios.add(registroCambios.getItem(0));
			vColRegCambios.add(registroCambios.getItem(3));
			vColRegCambios.add(registroCambios.getItem(6));
			// One change-log entry is written for each delivery note created.
			for (LongValue lvIdCabeceraAlbaran : (Vector<LongValue>) vIdsAlbaran) {
				Vector vFil = new Vector();
				vFil.add(lvIdCabeceraAlbaran);
				vFil.add(new TextValue(Messages.get("nuevaFicha")));
				vFil.add(Aplicacion.connectionState);
				vFilRegCambios.add(vFil);
			}
			DatabaseSession.getInstance().queryAll(registroCambios, vColRegCambios, vFilRegCambios, false);
			// Only a return value of 0 opens the listing, filtered to the new delivery notes.
			if (Dialogs.confirmMessage(Messages.get("completadoConExito") + "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
				Vector vFiltros = new Vector();
				vFiltros.add(new FilterNode(new FilterCondition(AlbaranView.getAlbaran().getIdItem()), vIdsAlbaran));
				MenuActions.showListing((Section) AlbaranView.getAlbaran(), vFiltros);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		DatabaseSession.getInstance().setLogEnabled(true);
		DatabaseSession.getInstance().setVerbose(true);
	}
	/**
	 * Prepara las lineas del pedido cliente pendientes de preparar que se
	 * seleccionen. Con las lineas marcadas para fabricacion se genera una
	 * unica orden de fabricacion y con el resto se generan pedidos a
	 * proveedor. Despues las lineas se marcan como preparadas.
	 */
	public static void prepareOrderLines(final LongValue order_key)
	{
		// obtenemos las lineas del pedido cliente pendientes de preparar
		Vector filters = new Vector();
		// Only lines of this order whose field 21 is still false are listed.
		filters.add(new FilterNode(
			new FilterCondition(PedidosLineasView.getInstance().getField(0)), order_key));
		filters.add(new FilterNode(
			new FilterCondition(PedidosLineasView.getInstance().getField(1)),
			new LongValue(0L), 8));
		filters.add(new FilterNode(
			new FilterCondition(PedidosLineasView.getInstance().getField(21)),
			new BooleanValue(false)));
		Vector orderLines_keys = DatabaseSession.getInstance().findKeys(
			PedidosLineasView.getInstance(), filters);
		// comprobamos las lineas con un dialogo de seleccion de lineas
		final Vector selected_orderLines_keys;
		LineSelectionPanel pnl = new LineSelectionPanel(PedidosLineasView
			.getInstance(), orderLines_keys, false, false, null);
		// Cancelling the selection dialog leaves everything untouched.
		if (Dialogs.acceptCancelPanel(pnl, Messages.get("preparar")) == JOptionPane.OK_OPTION)
		{
			// obtenemos las keys de las lineas seleccionadas
			selected_orderLines_keys = pnl.getRightItems();
			// obtenemos los datos de las lineas seleccionadas y averiguamos
			// cuales hay que preparar para fabricacion
			Vector selected_columns = new Vector();
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(1)));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(2)));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(8)));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(9)));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(11)));
			FilterList article_filter_11 = new FilterList();
			article_filter_11.add((ListField) PedidosLineasView.getInstance().getField(1),
				true);
			selected_columns
				.add(new FilterCondition(
					Articles.getInstance().getField(65),
					article_filter_11));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(3)));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(4)));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(10)));
			selected_columns.add(new FilterCondition(
				Articles.getInstance().getField(36), article_filter_11));
			selected_columns.add(new FilterCondition(PedidosLineasView
				.getInstance().getField(13)));
			selected_columns.add(new FilterCondition(
				Articles.getInstance().getField(68), article_filter_11));
			selected_columns
				.add(new FilterCondition(Articles.getInstance().getField(34),
					article_filter_11));
			Vector filters_F = new Vector();
			filters_F.add(new FilterNode(new FilterCondition(PedidosLineasView
				.getInstance().getKeyField()), selected_orderLines_keys));
			// Rows come back ordered by field 12 ascending, and the generated lines are inserted
			// in that order.
			Vector _v = DatabaseSession.getInstance().query(
				PedidosLineasView.getInstance(), selected_columns, filters_F,
				0, new FilterCondition(PedidosLineasView
					.getInstance().getField(12)), SortOrder.ASCENDING, false);
			Vector manufacturingOrdeLines_values = new Vector();
			Vector salesOrderLines_values = new Vector();
			for (Iterator it = _v.iterator(); it.hasNext();)
			{
				Vector fields_v = (Vector) it.next();
				// Element 5 is the flag from field 65 of Articles, reached through the line's
				// column 1. True sends the line to the single manufacturing order; false sends it
				// to purchasing.
				if ((Boolean) ((Value) fields_v.elementAt(5)).getValue())
				{
					// Manufacturing lines keep only the first five queried columns. With the
					// manufacturing key prepended they fill the six line columns.
					manufacturingOrdeLines_values.add(new Vector());
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(0));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(1));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(2));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(3));
					((Vector) manufacturingOrdeLines_values.lastElement())
						.add((Value) fields_v.elementAt(4));
				}
				else
				{
					// Purchase lines keep every queried column except the flag at 5. From here on,
					// element 10 is field 68 of Articles (the line's supplier) and element 11 is
					// field 34 of Articles.
					salesOrderLines_values.add(new Vector());
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(0));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(1));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(2));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(3));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(4));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(6));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(7));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(8));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(9));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(10));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(11));
					((Vector) salesOrderLines_values.lastElement())
						.add((Value) fields_v.elementAt(12));
				}
			}
			LongValue Manufacturings_key;
			if (manufacturingOrdeLines_values.size() > 0)
			{
				// generamos la orden de fabricacion
				LongValue Series_key = (LongValue) ValueCache.getByName(
					"serie_fabriacion_por_defecto");
				// Without a configured default, the manufacturing order takes the series of the
				// customer order (its field 0).
				if (Series_key == null || Series_key.isEmpty())
				{// no tenemos serie por defecto
					Vector search_serie_columns = new Vector();
					search_serie_columns.add(new FilterCondition(OrderDocument
						.getStandardInstance().getField(0)));
					Series_key = ((ReferenceValue) (DatabaseSession
						.getInstance().readRow(OrderDocument.getStandardInstance(),
							search_serie_columns, order_key)).elementAt(0))
						.getKey();
				}
				Vector pedidosClientes_fields_v = new Vector();
				pedidosClientes_fields_v.add(new FilterCondition(OrderDocument
					.getStandardInstance().getField(0)));
				pedidosClientes_fields_v.add(new FilterCondition(OrderDocument
					.getStandardInstance().getNumberField()));
				Vector pedidoColientes_data_v = DatabaseSession
					.getInstance().readRow(OrderDocument.getStandardInstance(),
						pedidosClientes_fields_v, order_key);
				Vector fields_v = new Vector();
				fields_v.add(ManufacturingTable.getInstance().getField(0));
				fields_v.add(ManufacturingTable.getInstance().getField(1));
				fields_v.add(ManufacturingTable.getInstance().getField(7));
				Vector v = new Vector();
				v.add(Series_key);
				// Description example: for an order whose field 0 reads "A" and whose number reads
				// "125", the text is the "pedido" message followed by " A : 125".
				v.add(new TextValue(Messages
					.get("pedido")
					+ " "
					+ ((Value) pedidoColientes_data_v.elementAt(0)).getText()
					+ " : " + ((Value) pedidoColientes_data_v.elementAt(1)).getText()));
				v.add(Aplicacion.connectionState);
				Manufacturings_key = DatabaseSession.getInstance()
					.insert(ManufacturingTable.getInstance(), fields_v,
					v, true);
				// generamos las lineas de fabricacion
				fields_v = new Vector();
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(0));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(1));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(2));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(4));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(5));
				fields_v.add(ManufacturingLines.getManufacturingLines()
					.getField(6));
				// The key is prepended to each line's values so they match fields_v, which starts
				// with field 0.
				for (Iterator it = manufacturingOrdeLines_values.iterator(); it
					.hasNext();)
				{
					Vector lineValues = (Vector) it.next();
					// le anadimos el Manufacturings_key
					lineValues.insertElementAt(Manufacturings_key, 0);
				}
				DatabaseSession.getInstance().insertAll(
					ManufacturingLines.getManufacturingLines(),
					fields_v, manufacturingOrdeLines_values, false);
				// Links the customer order to the manufacturing order just generated.
				PaymentAllocator.applyUpdate(
					OrderDocument.getStandardInstance(), order_key,
					ManufacturingTable.getInstance(),
					Manufacturings_key);
				Dialogs.showMessage(Messages.format(
					"seHanGenerado12", new String[]
					{
						"1", Messages.get("fabricacion") }));
			}
			if (salesOrderLines_values.size() > 0)
			{
				// generamos el pedido a proveedor
				LongValue PurchaseOrderSeries_key = (LongValue) ValueCache
					.getByName("serie_de_c_por_defecto");
				if (PurchaseOrderSeries_key == null
					|| PurchaseOrderSeries_key.isEmpty())
				{
					Vector series_fields_v = new Vector();
					series_fields_v.add(new FilterCondition(OrderDocument
						.getStandardInstance().getField(0)));
					PurchaseOrderSeries_key = ((ReferenceValue) (DatabaseSession
						.getInstance().readRow(OrderDocument.getStandardInstance(),
							series_fields_v, order_key)).elementAt(0))
						.getKey();
				}
				// The purchase series is the one referenced by field 3 of the chosen series row.
				// When that row is missing, the 0 key built here stays.
				LongValue purchasesSeries_key = new LongValue(0L);
				Vector search_series_columns = new Vector();
				search_series_columns.add(new FilterCondition(Series
					.getInstance().getField(3)));
				Vector serieV = DatabaseSession.getInstance().readRow(
					Series.getInstance(), search_series_columns,
					PurchaseOrderSeries_key);
				if (serieV != null)
					purchasesSeries_key = ((ReferenceValue) serieV
						.firstElement()).getKey();
				// Last fallback: field 7 of the customer order.
				if (purchasesSeries_key.isEmpty())
				{
					Vector pedidosClientes_fields_v = new Vector();
					pedidosClientes_fields_v.add(new FilterCondition(OrderDocument
						.getStandardInstance().getField(7)));
					purchasesSeries_key = ((ReferenceValue) (DatabaseSession
						.getInstance().readRow(OrderDocument.getStandardInstance(),
							pedidosClientes_fields_v, order_key)).elementAt(0))
						.getKey();
				}
				LongValue Suppliers_key = SupplierPricing.getDefaultSupplier();
				// When the default supplier is null, no purchase order is made at all, yet the
				// selected lines are still marked as prepared below.
				if (Suppliers_key != null)
				{
					// A default supplier of 0 means each line brings its own. Any other value puts
					// every non-manufactured line into one purchase order for that supplier.
					if (Suppliers_key.getLong().longValue() == 0)
					{
						// sirve para no tener que buscar un proveedor cada vez
						// que se encuentran lineas con el campo proveedor vacio
						ReferenceValue tempSupplierReference = null;
						// si no hay proveedor debemos buscarlo en cada linea
						for (int pos = 0; pos < salesOrderLines_values
							.size(); pos++)
						{// establecemos el proveedor en cada linea
							// Element 10 equal to 0 means the line has no supplier. If element 11
							// is above 0, it is matched against field 1 of ProveedorTable to find
							// one.
							if (((LongValue) ((Vector) salesOrderLines_values
								.elementAt(pos)).elementAt(10))
								.getLong().longValue() == 0)
							{// si no hay proveedor por defecto y no hay
								// proveedor en la linea
								LongValue Providers_key = (LongValue) ((Vector) salesOrderLines_values
									.elementAt(pos)).elementAt(11);
								if (Providers_key.getLong() > 0)
								{
									Vector pedclient_compra_fields_v = new Vector();
									pedclient_compra_fields_v
										.add(new FilterCondition(
											ProveedorTable
												.getInstance().getKeyField()));
									Vector filtersNodes = new Vector();
									filtersNodes
										.add(new FilterNode(
											new FilterCondition(
												ProveedorTable
													.getInstance()
													.getField(1)),
											Providers_key));
									Vector proveedorPedidosCompra_values_v = DatabaseSession
										.getInstance()
										.query(
											ProveedorTable
												.getInstance(),
											pedclient_compra_fields_v,
											filtersNodes, 1,
											null, null, false);
									if (proveedorPedidosCompra_values_v
										.size() > 0)
									{// hay un proveedor asociado: lo usamos
										// en la linea
										((Vector) salesOrderLines_values
											.elementAt(pos))
											.setElementAt(
												(Value) ((Vector) proveedorPedidosCompra_values_v
													.firstElement())
													.firstElement(),
												10);
										// A supplier was found through element 11, so this line
										// needs neither a search nor an article-supplier row.
										continue;
									}
								}
								// The supplier is asked for only once, and every later line with
								// no supplier of its own gets the same choice.
								if (tempSupplierReference == null)
								{
									tempSupplierReference = AccountSearch.select((CatalogBase) ProveedorTable
										.getInstance());
									// Cancelling the supplier search leaves the whole method. No
									// purchase order is made and no line is marked as prepared. A
									// manufacturing order generated above, with its lines, stays
									// in the database, as do any article-supplier rows inserted
									// for earlier lines.
									if (tempSupplierReference == null)
										return;
								}
								// Records the chosen supplier for the line's article (element 0)
								// with the value 1 in field 5. Its key then goes into element 10
								// so the grouping below sees it.
								Vector ArticleProviders_columns = new Vector();
								ArticleProviders_columns
									.add(ArticleSupplierTable
										.getInstance().getField(0));
								ArticleProviders_columns
									.add(ArticleSupplierTable
										.getInstance().getField(1));
								ArticleProviders_columns
									.add(ArticleSupplierTable
										.getInstance().getField(5));
								Vector v = new Vector();
								v.add((Value) ((Vector) salesOrderLines_values
									.elementAt(pos)).elementAt(0));
								v.add(tempSupplierReference);
								v.add(new IntValue(1));
								DatabaseSession.getInstance().insert(
									ArticleSupplierTable.getInstance(),
									ArticleProviders_columns, v, false);
								((Vector) salesOrderLines_values.elementAt(pos))
									.setElementAt(tempSupplierReference
										.getKey(), 10);
							}
						}
						// Positions of the lines not yet assigned to a purchase order.
						Vector PedidosCompra_keys = new Vector();
						// insertamos las posiciones de los vectores de lineas
						// que hemos de procesar
						for (int pos = 0; pos < salesOrderLines_values.size(); pos++)
							PedidosCompra_keys.add(Integer.valueOf(pos));
						// Keys of the purchase orders created, used for the final message and for
						// opening them.
						Vector pedidosCompra_keys = new Vector();
						while (PedidosCompra_keys.size() > 0)
						{
							Vector fields_v = new Vector();
							LongValue Suppliers_key2 = (LongValue) ((Vector) salesOrderLines_values
								.elementAt(((Integer) PedidosCompra_keys
									.firstElement()).intValue()))
								.elementAt(10);
							LongValue impuestos_key = null;
							Vector PedidosCompra_fields_v = new Vector();
							PedidosCompra_fields_v
								.add(new FilterCondition(
									ProveedorTable.getInstance().getField(4)));
							PedidosCompra_fields_v
								.add(new FilterCondition(
									ProveedorTable.getInstance().getField(5)));
							PedidosCompra_fields_v
								.add(new FilterCondition(
									ProveedorTable.getInstance().getField(3)));
							FilterList article_filter_13 = new FilterList();
							article_filter_13.add((ListField) ProveedorTable.getInstance()
								.getField(1), true);
							PedidosCompra_fields_v
								.add(new FilterCondition(PersonaTable
									.getInstance().getField(53), article_filter_13));
							Vector PedidosCompra_values_v = DatabaseSession
								.getInstance().readRow(ProveedorTable.getInstance(),
									PedidosCompra_fields_v, Suppliers_key2);
							// A supplier whose rate (element 1) is 0 takes the purchase rate
							// stored under "tarifa_por_omision_en_compras". Everything below that
							// reads the rate, including the header and the prices, uses this
							// replaced value.
							if (((Long) ((Value) PedidosCompra_values_v
								.elementAt(1)).getValue()).longValue() == 0)
							{
								PedidosCompra_values_v.setElementAt(
									DatabaseSession
										.getInstance()
										.getReference(Rates.find(),
											(LongValue) ValueCache
												.getByName("tarifa_por_omision_en_compras")),
									1);
							}
							LongValue Rates_key = ((ReferenceValue) PedidosCompra_values_v
								.elementAt(1)).getKey();
							if (PedidosCompra_values_v.elementAt(3) != null)
								impuestos_key = ((ReferenceValue) PedidosCompra_values_v
									.elementAt(3)).getKey();
							// The last element (PersonaTable field 53) was only needed for the tax
							// key. Dropping it leaves three supplier values for header columns 6,
							// 8 and 22. The header then has nine values for nine columns: series,
							// supplier, connection state, the three supplier values, the two rate
							// options and the series again.
							PedidosCompra_values_v
								.removeElementAt(PedidosCompra_values_v.size() - 1);
							fields_v.clear();
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(0));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(3));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(4));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(6));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(8));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(22));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(13));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(15));
							fields_v.add(PurchaseOrderDocument
								.getInstance().getField(7));
							Vector v = new Vector();
							v.add(purchasesSeries_key);
							v.add(Suppliers_key2);
							v.add(Aplicacion.connectionState);
							v.addAll(PedidosCompra_values_v);
							v
								.add(SupplierPricing
									.getRateOption(
										DatabaseSession
											.getInstance(),
										Rates_key,
										Suppliers_key2));
							v
								.add(ArticleLookup
									.findPriceFor(
										DatabaseSession
											.getInstance(),
										Rates_key,
										((ReferenceValue) PedidosCompra_values_v
											.firstElement())
											.getKey()));
							v.add(purchasesSeries_key);
							LongValue PedidosCompra_key = DatabaseSession
								.getInstance().insert(
									PurchaseOrderDocument.getInstance(), fields_v,
									v, true);
							pedidosCompra_keys.add(PedidosCompra_key);
							// insertamos las lineas
							fields_v = new Vector();
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(0));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(1));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(2));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(8));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(9));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(11));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(3));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(4));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(10));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(6));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(13));
							fields_v.add(PurchaseOrderLineTable.getInstance()
								.getField(14));
							Vector PedidosCompra_values = new Vector();
							for (int pos = 0; pos < PedidosCompra_keys
								.size(); pos++)
							{
								// Grouping pass: the supplier of the first pending line defines
								// this purchase order, and every pending line with an equal
								// supplier joins it. The first line always matches itself, so each
								// pass removes at least one position and the while loop ends. With
								// suppliers 7, 9, 7 at positions 0, 1, 2, the first order takes
								// positions 0 and 2 and the second takes position 1.
								if (((Value) ((Vector) salesOrderLines_values
									.elementAt(((Integer) PedidosCompra_keys
										.elementAt(pos)).intValue()))
									.elementAt(10)).equals(Suppliers_key2))
								{// debemos procesar esta linea
									// The line is copied into a new vector before the supplier is
									// removed and the key is prepended. The vector in
									// salesOrderLines_values therefore keeps its supplier at
									// element 10 for the comparisons that follow.
									PedidosCompra_values
										.add(new Vector());
									((Vector) PedidosCompra_values
										.lastElement()).addAll(
											(Collection) salesOrderLines_values
												.elementAt(((Integer) PedidosCompra_keys
													.elementAt(pos)).intValue()));
									Vector values = (Vector) PedidosCompra_values.lastElement();
									// Layout after the shift: the supplier at 10 is dropped and
									// the purchase order key is prepended, so each kept value
									// moves one place right. Element 1 is the first queried column
									// and element 3 the third, which is read as an Acabados key.
									// Elements 6 and 7 receive the first two price values.
									values.removeElementAt(10);
									values.insertElementAt(PedidosCompra_key,
									0);
									// A line whose element 1 is 0 gets no price lookup; only an
									// empty text is appended at the end.
									if (((Long) ((Value) values
										.elementAt(1)).getValue())
										.longValue() == 0)
										values.add(new TextValue(""));
									else
									{ // buscamos el precio del articulo
										// calculandolo segun la tarifa del
										// proveedor
										Vector se_price = SupplierPricing
											.getPrice(
												DatabaseSession
													.getInstance(),
												(LongValue) values
													.elementAt(1),
												((ReferenceValue) PedidosCompra_values_v
													.elementAt(1))
													.getKey(),
												Suppliers_key2);
										
										// si hay acabado obtenemos el precio
										// con descuento
										if (!((Value) values.get(3)).isEmpty())
										{
											Vector se_color_fields = new Vector();
											se_color_fields.add(new FilterCondition(Acabados.find().getField(3)));
											Vector se_color_data = DatabaseSession
												.getInstance().readRow(Acabados.find(),
													se_color_fields,
													(LongValue) values.get(3));
											if (se_color_data != null)
											{
												DecimalValue descuento_por = SupplierPricing.getDiscount(
													DatabaseSession.getInstance(),
													(LongValue) values.get(1),
													((ReferenceValue) v.get(4)).getKey(),
													(IntValue) se_color_data.get(0));
												if (descuento_por!=null)
													((DecimalValue)se_price.get(0)).add(descuento_por);
											}
										}
										
										values
											.setElementAt(
												(Value) se_price
													.elementAt(0),
												6);
										values
											.setElementAt(
												(Value) se_price
													.elementAt(1),
												7);
										if (se_price.elementAt(2) != null)
											values.add((Value) se_price.elementAt(2));
										else
											values.add(new TextValue(""));
										if (impuestos_key != null)//si hay impuestos
										{
											// For these four tax keys, element 9 (the value read
											// from field 36 of Articles) is replaced by a zero
											// currency value with 2 decimals.
											if (impuestos_key
												.getLong()
												.longValue() == 3
												|| impuestos_key
													.getLong()
													.longValue() == 6
												|| impuestos_key
													.getLong()
													.longValue() == 10
												|| impuestos_key
													.getLong()
													.longValue() == 15)
												values
													.setElementAt(
														new CurrencyValue(
															0L,
															2),
														9);
										}
									}
									// A position is removed while the loop moves forward, so the
									// decrement keeps the next position from being skipped.
									PedidosCompra_keys.removeElementAt(pos);
									pos--;
								}
							}
							DatabaseSession.getInstance().insertAll(
								PurchaseOrderLineTable.getInstance(),
								fields_v, PedidosCompra_values, false);
							// establecemos el id del pedido a cliente
							PaymentAllocator.applyUpdate(
								OrderDocument.getStandardInstance(),
								order_key, PurchaseOrderDocument
									.getInstance(), PedidosCompra_key);
						}
						// The message reports how many purchase orders were generated in total.
						if (0 == Dialogs.confirm(Messages.format(
								"seHanGenerado12", new String[]
								{
									pedidosCompra_keys.size() + "",
									Messages.get("pedidoAProveedor") })
									+ "\n"
									+ Messages.get("deseasAbrirLosDocumentosGenerados")))
						{
							// A single order opens directly; several open together, filtered by
							// their keys.
							if (pedidosCompra_keys.size() == 1)
								MenuActions.openDocument((BaseTable) PurchaseOrderDocument
									.getInstance(),
									(LongValue) pedidosCompra_keys.firstElement());
							else
							{
								Vector filters2 = new Vector();
								filters2.add(new FilterNode(new FilterCondition(PurchaseOrderDocument
									.getInstance().getKeyField()), pedidosCompra_keys));
								MenuActions.openDocuments((BaseTable) PurchaseOrderDocument
									.getInstance(), filters2, true);
							}
						}
					}
					else
					{
						// hay proveedor por defecto
						// buscamos los impuestos
						LongValue impuestos_key = null;
						Vector PedidosCompra_fields_v = new Vector();
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(4)));
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(5)));
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(3)));
						PedidosCompra_fields_v
							.add(new FilterCondition(
								ProveedorTable.getInstance().getField(13)));
						FilterList article_filter_15 = new FilterList();
						article_filter_15.add((ListField) ProveedorTable.getInstance()
							.getField(1), true);
						PedidosCompra_fields_v
							.add(new FilterCondition(PersonaTable
								.getInstance().getField(53), article_filter_15));
						Vector PedidosCompra_values_v = DatabaseSession
							.getInstance().readRow(ProveedorTable.getInstance(),
								PedidosCompra_fields_v, Suppliers_key);
						// averiguamos la tarifa
						if (((Long) ((Value) PedidosCompra_values_v
							.elementAt(1)).getValue()).longValue() == 0)
						{
							PedidosCompra_values_v.setElementAt(
								DatabaseSession.getInstance()
									.getReference(Rates.find(),
										(LongValue) ValueCache
											.getByName("tarifa_por_omision_en_compras")),
								1);
						}
						LongValue Rates_key = ((ReferenceValue) PedidosCompra_values_v
							.elementAt(1)).getKey();
						if (PedidosCompra_values_v.elementAt(4) != null)
						{
							impuestos_key = ((ReferenceValue) PedidosCompra_values_v
								.elementAt(4)).getKey();
							// The tax reference is taken out of the supplier row so the remaining
							// four values line up with header columns 6, 8, 22 and 27.
							PedidosCompra_values_v.removeElementAt(4);
						}
						//generamos el pedido a proveedor
						Vector PedidosCompra_columns = new Vector();
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(0));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(3));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(4));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(6));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(8));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(22));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(27));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(13));
						PedidosCompra_columns.add(PurchaseOrderDocument
							.getInstance().getField(15));
						Vector v = new Vector();
						v.add(purchasesSeries_key);
						v.add(Suppliers_key);
						v.add(Aplicacion.connectionState);
						v.addAll(PedidosCompra_values_v);
						v
							.add(SupplierPricing
								.getRateOption(
									DatabaseSession
										.getInstance(),
									Rates_key,
									Suppliers_key));
						v
							.add(ArticleLookup
								.findPriceFor(
									DatabaseSession
										.getInstance(),
									Rates_key,
									((ReferenceValue) PedidosCompra_values_v
										.firstElement())
										.getKey()));
						
						LongValue PedidosCompra_key = DatabaseSession
							.getInstance().insert(
								PurchaseOrderDocument.getInstance(), PedidosCompra_columns,
								v, true);
						Vector fields_v = new Vector();
						fields_v.clear();
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(0));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(1));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(2));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(8));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(9));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(11));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(3));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(4));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(10));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(6));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(13));
						fields_v.add(PurchaseOrderLineTable.getInstance()
							.getField(14));
						// Here the line vectors are changed in place, since no later comparison
						// needs their supplier.
						for (Iterator it = salesOrderLines_values.iterator(); it
							.hasNext();)
						{
							Vector values = (Vector) it.next();
							values.removeElementAt(10);
							// le anadimos el key del pedido a proveedor
							values.insertElementAt(PedidosCompra_key, 0);
							if (((Long) ((Value) values.elementAt(1)).getValue())
								.longValue() == 0)
								values.add(new TextValue(""));
							else
							{
								//buscamos el precio del articulo calculandolo
								// segun la tarifa del proveedor
								Vector se_price = SupplierPricing.getPrice(
									DatabaseSession.getInstance(),
									(LongValue) values.elementAt(1),
									((ReferenceValue) PedidosCompra_values_v
										.elementAt(1)).getKey(), Suppliers_key);
								
								// si hay acabado obtenemos el precio con
								// descuento
								if (!((Value) values.get(3)).isEmpty())
								{
									Vector se_color_fields = new Vector();
									se_color_fields.add(new FilterCondition(Acabados.find().getField(3)));
									Vector se_color_data = DatabaseSession
										.getInstance().readRow(Acabados.find(),
											se_color_fields,
											(LongValue) values.get(3));
									if (se_color_data != null)
									{
										DecimalValue descuento_por = SupplierPricing.getDiscount(
											DatabaseSession.getInstance(),
											(LongValue) values.get(1),
											((ReferenceValue) v.get(4)).getKey(),
											(IntValue) se_color_data.get(0));
										if (descuento_por!=null)
											((DecimalValue)se_price.get(0)).add(descuento_por);
									}
								}
								
								values
									.setElementAt(
										(Value) se_price.elementAt(0), 6);
								values
									.setElementAt(
										(Value) se_price.elementAt(1), 7);
								if (se_price.elementAt(2) != null)
									values.add((Value) se_price.elementAt(2));
								else
									values.add(new TextValue(""));
								if (impuestos_key != null) //si hay impuestos
								{
									if (impuestos_key.getLong().longValue() == 3
										|| impuestos_key.getLong().longValue() == 6
										|| impuestos_key.getLong().longValue() == 10
										|| impuestos_key.getLong().longValue() == 15)
									{
										values
											.setElementAt(new CurrencyValue(
												0L, 2),
												9);
									}
								}
							}
						}
						DatabaseSession.getInstance().insertAll(
							PurchaseOrderLineTable.getInstance(), fields_v,
							salesOrderLines_values, false);
						// establecemos el id del pedido a cliente
						PaymentAllocator.applyUpdate(
							OrderDocument.getStandardInstance(),
							order_key, PurchaseOrderDocument
								.getInstance(), PedidosCompra_key);
						if (0 == Dialogs.confirm(Messages.format(
								"seHanGenerado12", new String[]
								{ "1", Messages.get("pedidoAProveedor") })
								+ "\n"
								+ Messages.get("deseasAbrirLosDocumentosGenerados")))
							MenuActions.openDocument((BaseTable) PurchaseOrderDocument
								.getInstance(), PedidosCompra_key);
					}
				}
			}
			// marcamos como preparadas las lineas seleccionadas o, si se
			// confirma, todas las lineas obtenidas
			Vector orderLines_keysV;
			// The choice is only offered when some listed lines were left unselected. Accepting it
			// marks every pending line of the order as prepared, including lines that got no
			// document.
			if (selected_orderLines_keys
				.size() < orderLines_keys.size()
				&& Dialogs.confirm(Messages
					.get("marcarTodasLasLineasComoPreparadas")) == 0)
			{
				orderLines_keysV = orderLines_keys;
			}
			else
				orderLines_keysV = selected_orderLines_keys;
			Vector ordrLineIds = new Vector();
			ordrLineIds.add(PedidosLineasView.getInstance().getField(
				21));
			Vector ordrLineIdVal = new Vector();
			ordrLineIdVal.add(new BooleanValue(true));
			// Each line is updated on its own. Setting field 21 to true keeps the line out of
			// later listings by this method.
			for (Iterator it = orderLines_keysV.iterator(); it.hasNext();)
			{
				LongValue key = (LongValue) it.next();
				DatabaseSession.getInstance().update(
					PedidosLineasView.getInstance(), key, ordrLineIds, ordrLineIdVal);
			}
		}
	}
	/**
	 * Applies to all lines of the document, with the database info window as parent.
	 */
	public static void setSpecialPrices (DocumentoComercial doc, LongValue docId)
	{
		showSpecialPricesDialog(Aplicacion.databaseInfo, doc, docId, null);
	}
	
	/**
	 * Groups the lines of the given documents by their first field and hands the groups to a
	 * background thread. An empty result still opens the dialog and starts the thread with empty
	 * lists.
	 */
	public static void fixPrices (DocumentLines documentLines, Vector<LongValue> idDocuments)
	{
		Vector<FilterCondition> fields = new Vector<>();
		fields.add(new FilterCondition(documentLines.getField(0)));
		fields.add(new FilterCondition(documentLines.getKeyField()));
		Vector<FilterNode> conditions = new Vector<>();
		conditions.add(new FilterNode(new FilterCondition(documentLines.getKeyField()), idDocuments));
		Vector<Vector<LongValue>> ids =
			DatabaseSession.getInstance().queryOrderedFull(documentLines, fields, conditions, 0, null,
				null, false);

		// Group the line keys by their first column
		Vector<LongValue> keys = new Vector<>();
		Vector<Vector<LongValue>> lists = new Vector<>();
		// Example: rows (10,1), (10,2), (11,3) give keys [10, 11] and lists [[1, 2], [3]]. keys
		// and lists share indexes. indexOf makes the grouping quadratic in the number of lines.
		for (Vector<LongValue> values : ids)
		{
			int index = keys.indexOf(values.elementAt(0));
			if (index == -1)
			{
				keys.add(values.elementAt(0));
				lists.add(new Vector<LongValue>());
				index = keys.size() - 1;
			}
			lists.elementAt(index).add(values.elementAt(1));
		}
		
		ProgressDialog progress =
			new ProgressDialog(Messages.get("fijarPrecios"), false, true);
		// The total is the number of lines, not of groups.
		progress.setProgress(ids.size());
		progress.showDialog();
		(new FixPricesThread("FijarPrecios", keys, progress, documentLines, lists)).start();
	}
	
	/**
	 * Writes special prices for each distinct value of the first requested line column, for the
	 * person or rate chosen in the dialog. A null selectedItems takes every matching line of the
	 * document.
	 */
	private static void showSpecialPricesDialog (Component parent,
		DocumentoComercial doc, LongValue docId, Vector<LongValue> selectedItems)
	{
		Vector<FilterCondition> fields = new Vector<>();
		fields.add(new FilterCondition(doc.getField(3)));
		fields.add(new FilterCondition(doc.getField(8)));
		
		Vector<Value> row = DatabaseSession.getInstance().queryByAgent(doc, fields, docId);
		// With no header row nothing is shown and no sound plays.
		if (row != null)
		{
			fields = new Vector<>();
			fields.add(new FilterCondition(doc.lineas.getField(1)));
			fields.add(new FilterCondition(doc.lineas.getField(3)));
			fields.add(new FilterCondition(doc.lineas.getField(4)));
			
			Vector<FilterNode> conditions = new Vector<>();
			conditions.add(new FilterNode(new FilterCondition(doc.lineas.getField(0)), docId));
			conditions.add(new FilterNode(new FilterCondition(doc.lineas.getField(1)), new LongValue(0L), 8));
			if (selectedItems != null)
				conditions.add(new FilterNode(new FilterCondition(doc.lineas.getKeyField()), selectedItems));
			
			Vector<Vector<Value>> items = DatabaseSession.getInstance().queryOrderedFull(doc.lineas, fields, conditions, 0, null, null, false);
			
			// A document with no matching lines only plays the error sound.
			if (items.size() > 0)
			{			
				RadioButtonField personas = new RadioButtonField(Messages.get("preciosEspecialesPersonas"));
				RadioButtonField tarifas = new RadioButtonField(Messages.get("preciosEspecialesTarifas"));
				ButtonGroup group = new ButtonGroup();
				group.add(personas.getRadioButton());
				group.add(tarifas.getRadioButton());
				personas.setSelected2(true);
				
				CodeSearchPanel personaSearch = new CodeSearchPanel(PersonaTable.getPersonaTable());
				CodeSearchPanel tarifaSearch = new CodeSearchPanel(Rates.find());
				CampoFecha desde = new CampoFecha();
				CampoFecha hasta = new CampoFecha();
				
				// The document's own person and rate are preselected. The start date defaults to
				// today and the end date is left unset.
				personaSearch.setValue2(row.elementAt(0));
				tarifaSearch.setValue2(row.elementAt(1));
				desde.setValue2(new CalendarDate(true));				
				
				WatermarkedPanel panel = new WatermarkedPanel();
				panel.setLayout2(new GridBagLayout());
				panel.addChild(personas, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(personaSearch.getComponent(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(tarifas, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(tarifaSearch.getComponent(), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(new HelpLabel(Messages.get("desde")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(desde.getInput(), new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(new HelpLabel(Messages.get("hasta")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				panel.addChild(hasta.getInput(), new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
				
				// The dialog reopens until it is cancelled or confirmed with a positive code for
				// the chosen option. An invalid confirm only plays the error sound.
				while (Dialogs.confirmPanelIn(parent, 
					panel, Messages.get("fijarPrecios")) == 0)
				{
					if ((personas.isSelected2() && personaSearch.getSelection().getLong().longValue() > 0) ||
						(!personas.isSelected2() && tarifaSearch.getSelection().getLong().longValue() > 0))
					{
						// One row per distinct item: selected person or rate, the line values and the date range
						Vector<Vector<Value>> data = new Vector<>();
						Vector<LongValue> proveedores = new Vector<>();
						for (Vector<Value> values : items)
						{
							// Only the first line for each value is kept, and later lines with the
							// same value contribute nothing.
							if (!proveedores.contains(values.elementAt(0)))
							{
								proveedores.add((LongValue)values.elementAt(0));
								Vector<Value> temp = new Vector<>();
								if (personas.isSelected2())
									temp.add(personaSearch.getSelection());
								else
									temp.add(tarifaSearch.getSelection());
								// Row layout is the selection, the three line values, then the two
								// dates: six values matching the six table fields in the same
								// order.
								temp.addAll(values);
								temp.add(desde.getDate());
								temp.add(hasta.getDate());
								data.add(temp);
							}
						}
						
						Vector<Field> tableFields = new Vector<>();
						Vector<FilterNode> tableFilter = new Vector<>();
						Section table;
						if (personas.isSelected2())
						{
							table = PersonSpecialPriceTable.getInstance();
							tableFields.add(table.getField(0));
							tableFields.add(table.getField(1));
							tableFields.add(table.getField(2));
							tableFields.add(table.getField(3));
							// Field 4 of this table is not written, so the rows still carry six
							// values.
							tableFields.add(table.getField(5));
							tableFields.add(table.getField(6));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(0)), personaSearch.getSelection()));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(1)), proveedores));
						}
						else
						{
							table = RateSpecialPriceTable.getRateSpecialPriceTable();
							tableFields.add(table.getField(0));
							tableFields.add(table.getField(1));
							tableFields.add(table.getField(2));
							tableFields.add(table.getField(3));
							tableFields.add(table.getField(4));
							tableFields.add(table.getField(5));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(0)), tarifaSearch.getSelection()));
							tableFilter.add(new FilterNode(new FilterCondition(table.getField(1)), proveedores));
						}
						
						// Replace the existing special prices for these items
						DatabaseSession.getInstance().removeRecords(table, tableFilter);
						// Must follow the delete, whose filter would also match the rows inserted
						// here.
						DatabaseSession.getInstance().queryAll(table, tableFields, data, false);

						SpeechUtil.playSound("ok.wav");
						break;								
					}
					else
						SpeechUtil.playSound("mal.wav");
				}
			}
			else
				SpeechUtil.playSound("mal.wav");
		}		
	}

	public static void processReturn (LongValue deliveryNote)
	{
		Vector<FilterNode> docFilter = new Vector<>();
		docFilter.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().getField(0)), deliveryNote));
		LineSelectionPanel panel =
			new LineSelectionPanel(DeliveryNoteLines.getInstance(), DatabaseSession.getInstance().queryUnsorted(DeliveryNoteLines.getInstance(), docFilter), false, false, null);
		if (Dialogs.acceptCancelPanel(panel, Messages.get("devolucion")) == 0)
		{
			Vector<LongValue> selectedItems = panel.getRightItems();
			// An empty selection, like a cancelled dialog, leaves everything untouched.
			if (selectedItems.size() > 0)
			{
				Vector<Field> templateAlbaranFields = AlbaranView.getAlbaran().getFields();
				Vector<FilterCondition> templateAlbaranCondition = new Vector<>();
				for (Field field : templateAlbaranFields)
					templateAlbaranCondition.add(new FilterCondition(field));
				templateAlbaranCondition.add(new FilterCondition(AlbaranView.getAlbaran().getAuxiliaryField()));
				Vector<Value> albaran = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), templateAlbaranCondition, deliveryNote);
				// The auxiliary field is the last requested column, so the last element holds the
				// agent text used in both note descriptions.
				String agent = albaran.lastElement().asText();
				albaran.setElementAt(new TextValue(Messages.get ("condicional") + " " + 
					Messages.get("devolucion") + " [" + agent + "]"), 9);
				albaran.setElementAt(new CalendarDate(true), 1);

				boolean ok = false;
				// With the setting to keep the previous document's agent on, position 4 keeps the
				// agent copied from the original note. Otherwise the client's agent is tried
				// first, then the active agent or zero.
				if (!(Boolean) ValueCache.getByName ("usar_agente_documento_anterior_cv").getValue())
				{
					if ((Boolean) ValueCache.getByName ("usar_agente_cliente_cv").getValue())
					{
						Vector<FilterCondition> nodes = new Vector<>();
						nodes.add(new FilterCondition (PersonaTable.getPersonaTable().getField(28), 
							new FilterList ((ListField)AlbaranView.getAlbaran().getField(3), true)));
						Vector<Value> values = DatabaseSession.getInstance().queryByAgent(AlbaranView.getAlbaran(), nodes, deliveryNote);
						if (values != null)
						{
							// Only a positive reference counts as a client agent. Zero or a
							// missing row falls through to the settings below.
							if ((Long) values.elementAt(0).getValue() > 0L)
							{
								albaran.setElementAt(((ReferenceValue)values.elementAt(0)).getKey(), 4);
								ok = true;
							}
						}
					}
					if (!ok)
					{
						if ((Boolean) ValueCache.getByName ("usar_agente_activo_cv").getValue())
							albaran.setElementAt(Aplicacion.connectionState.getActiveAgent(), 4);
						else
							albaran.setElementAt(new LongValue(0L), 4);
					}
				}	
				// The auxiliary column was added only to read the agent text. Dropping it leaves
				// the row in the same order as templateAlbaranFields, which the insert below
				// expects.
				albaran.removeElementAt(albaran.size() - 1);

				LongValue id =
					DatabaseSession.getInstance().firstRecord(AlbaranView.getAlbaran(), templateAlbaranFields, albaran, true);
				
				Vector<Field> products = DeliveryNoteLines.getInstance().getFields();
				Vector<FilterCondition> conditions = new Vector<>();
				conditions.add(new FilterCondition (DeliveryNoteLines.getInstance().getKeyField()));
				for (Field field : products)
					conditions.add(new FilterCondition(field));
				Vector<Vector<Value>> values = DatabaseSession.getInstance().queryFromStart(DeliveryNoteLines.getInstance(), conditions, docFilter);
				Vector<Vector<Value>> markedItems = new Vector<>();
				Vector<Vector<Value>> unmarkedItems = new Vector<>();
				// The whole original note is reversed and the unselected lines are reissued.
				// Example: lines A with 3 and B with 2, returning A, give a return note with A -3
				// and B -2 and a new note with B 2.
				for (Vector<Value> value : values)
				{
					LongValue key = (LongValue)value.elementAt(0);
					// Removing the key lines the row up with the products fields. Position 0 is
					// then the note reference and position 2 the quantity.
					value.removeElementAt(0);
					DecimalValue cantidadSaldada = (DecimalValue)value.elementAt(2);
					// Every line goes into the return note with its quantity negated
					markedItems.add(new Vector<Value>());
					markedItems.lastElement().addAll(value);
					markedItems.lastElement().setElementAt(id, 0);	
					markedItems.lastElement().setElementAt(new DecimalValue(cantidadSaldada.getAmount() * -1, cantidadSaldada.getDecimals()), 2);	
					// Lines not selected for return are copied to a new note
					if (!selectedItems.contains(key))
					{
						unmarkedItems.add(new Vector<Value>());
						// This copy still points at the original note and keeps the positive
						// quantity until its reference is replaced below.
						unmarkedItems.lastElement().addAll(value);	
					}
				}
				DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(), products, markedItems, false);
				
	            // Runs only after the negated lines are stored, pairing the original note with the
	            // return note.
	            PaymentAllocator.applyUpdate (AlbaranView.getAlbaran(), deliveryNote, AlbaranView.getAlbaran(), id);
	            
	            if (unmarkedItems.size() > 0)
	            {
					// The same header row is reused, so the new note shares the return note's date
					// and agent. Only the description changes.
					albaran.setElementAt(new TextValue (Messages.get ("condicional") + " [" + agent + "]"), 9);
				
					LongValue newId =
						DatabaseSession.getInstance().firstRecord(AlbaranView.getAlbaran(), templateAlbaranFields, albaran, true);
					
					for (Vector<Value> value : unmarkedItems)
						value.setElementAt(newId, 0);
					
					DatabaseSession.getInstance().queryAll(DeliveryNoteLines.getInstance(), products, unmarkedItems, false);

		            PaymentAllocator.applyUpdate (AlbaranView.getAlbaran(), deliveryNote, AlbaranView.getAlbaran(), newId);
	            }

	            Dialogs.showInfo(Messages.get("completadoConExito"));
			}
		}
	}

    /**
     * Fusiona los documentos indicados en uno solo. Verifica que no se haya contabilizado
     * ninguna factura si es de ventas (un condicionante para unificarlas será que sean del
     * mismo estado, mismo cliente, y ninguna haya sido contabilizada).
     *
     * @param vClaves claves de los documentos a fusionar
     * @return El nuevo numero de documento comercial, o bien null si no ha realizado la
     * fusión porque alguna factura ya está contabilizada o los documentos no coinciden en
     * cliente o situación.
     */
    public static LongValue mergeDocuments(DocumentoComercial table, Vector vClaves) {
        // The journal check and the customer and state checks all return null before any write, so
        // a refused merge changes nothing. Only invoices are checked against journal entries, by
        // journal item 7 matching any of the keys.
        if (table instanceof InvoiceListView) {
            Vector vFiltros = new Vector();
            vFiltros.add(new FilterNode(new FilterCondition(JournalEntries.getInstance().getItem(7)), vClaves));
            if (DatabaseSession.getInstance().countFor(JournalEntries.getInstance(), vFiltros) > 0) {
                Dialogs.showError(Messages.get("algunaDeLasFacturasYaHaSidoContabilizada"));
                return null;
            }
        }

        long lCliente = -1;
        long lEstado = -1;
        LongValue idNumero = null;

        // vam a rellenar un vector de cosa a juntar otro con los valores a sustituir.
        Vector vFusionar = (Vector) vClaves.clone();

        // obtener el número de cada uno de los campos que necesitamos de las tablas, la del documento a fusionar
        Vector vTablasDoc = new Vector();
        vTablasDoc.add(new FilterCondition(table.getHelper()));
        vTablasDoc.add(new FilterCondition(table.getItem(3)));
        vTablasDoc.add(new FilterCondition(table.getItem(16)));

        Vector vFiltroDoc = new Vector();
        vFiltroDoc.add(new FilterNode(new FilterCondition(table.getHelper()), vFusionar));

        // The first document by the table's sort field, ascending, is kept and the rest are
        // absorbed into it. For keys 12, 10 and 11 sorting as 10, 11, 12, document 10 survives.
        Vector vDocumentos = DatabaseSession.getInstance().queryOrderedFull(table, vTablasDoc, vFiltroDoc, 0,
                new FilterCondition(table.getSortField()), SortOrder.ASCENDING, false);
        for (Vector vValores : (Vector<Vector>) vDocumentos) {
            // -1 marks that no row has been read yet. The first row fixes the customer and state
            // that every other document must match.
            if (lCliente == -1) {
                idNumero = (LongValue) vValores.elementAt(0);
                lCliente = (Long) ((Value) vValores.elementAt(1)).getValue();
                lEstado = (Long) ((Value) vValores.elementAt(2)).getValue();
            } else {
                if (lCliente != (Long) ((Value) vValores.elementAt(1)).getValue()) {
                    Dialogs.showError(Messages.format("elCampo1NoCoincide", new String[]{Messages.get("cliente")}));
                    return null;
                }
                if (lEstado != (Long) ((Value) vValores.elementAt(2)).getValue()) {
                    Dialogs.showError(Messages.format("elCampo1NoCoincide", new String[]{Messages.get("situacion")}));
                    return null;
                }
            }
        }

        // quitamos de en medio el número que va a ser nuestro
        vFusionar.removeElement(idNumero);
        // From here vFusionar holds only the absorbed keys. It is a clone, so the removal leaves
        // the caller's vClaves unchanged.
        vFiltroDoc = new Vector();
        vFiltroDoc.add(new FilterNode(new FilterCondition(table.lineas.getItem(0)), vFusionar));

        Vector vColumnas = new Vector();
        vColumnas.add(table.lineas.getItem(0));

        Vector vValores = new Vector();
        vValores.add(idNumero);

        // The absorbed documents' lines move to the kept one by rewriting their document column.
        // This happens before the documents are deleted below, so no line is left pointing at a
        // removed document.
        DatabaseSession.getInstance().replaceRecords(table.lineas, vFiltroDoc, vColumnas, vValores);

        for (Section s : (Vector<Section>) getPrimaryTypes(table)) {
            Vector vTrazas = new Vector();
            vTrazas.add(new FilterCondition(s.getHelper()));
            vTrazas.add(new FilterCondition(s.getItem(1)));
            // Only trace tables with more than two columns carry an amount, and every size() > 2
            // check below depends on that column being read third.
            if (s.getItems().size() > 2) {
                vTrazas.add(new FilterCondition(s.getItem(2)));
            }

            Vector vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(0)), idNumero));

            Vector vBuscar = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);

            vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(0)), vFusionar));

            Vector vBuscados = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);
            Vector vLeidos = new Vector();
            Vector vLDecimal = new Vector();
            Vector vIncluir = new Vector();
            Vector vIDecimal = new Vector();
            Vector vBorrar = new Vector();

            // Worked example: kept document 10 has a trace to 5 for 100. Absorbed document 11 has
            // traces to 5 for 40 and to 7 for 30, and absorbed document 12 has one to 7 for 20.
            // Afterwards trace (10, 5) holds 140, a new trace (10, 7) holds 50, and the three
            // traces of 11 and 12 are deleted.
            for (Vector vTraza : (Vector<Vector>) vBuscados) {
                boolean bEncontrado = false;
                vLeidos.add((LongValue) vTraza.elementAt(0));
                // tenemos que averiguar si lo hemos leído o no...
                for (Vector vAComparar : (Vector<Vector>) vBuscar) {
                    // A trace from an absorbed document that points at a counterpart the kept
                    // document already links is folded into the kept trace, adding its amount.
                    // vLDecimal holds the kept trace keys and vIncluir their running totals at the
                    // same index.
                    if (((Value) vAComparar.elementAt(1)).equals(vTraza.elementAt(1))) {
                        bEncontrado = true;
                        if (vAComparar.size() > 2) {
                            // The totals grow only through add called on the DecimalValue stored
                            // in vIncluir or vBorrar; the return value of add is never used.
                            int iPos = vLDecimal.indexOf(vAComparar.elementAt(0));
                            if (iPos == -1) {
                                vLDecimal.add((LongValue) vAComparar.elementAt(0));
                                vIncluir.add((DecimalValue) vAComparar.elementAt(2));
                                iPos = vLDecimal.size() - 1;
                            }
                            ((DecimalValue) vIncluir.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                        }
                    }
                }
                // Counterparts the kept document has no trace to are gathered once each in
                // vIDecimal, with their amounts summed at the same index in vBorrar. Two absorbed
                // documents linked to one counterpart therefore give a single new trace.
                if (!bEncontrado) {
                    int iPos = vIDecimal.indexOf(vTraza.elementAt(1));
                    if (iPos == -1) {
                        vIDecimal.add((LongValue) vTraza.elementAt(1));
                        if (vTraza.size() > 2) {
                            vBorrar.add((DecimalValue) vTraza.elementAt(2));
                        }
                    } else if (vTraza.size() > 2) {
                        ((DecimalValue) vBorrar.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                    }
                }
            }

            // guardamos
            // Incluir clave que conservaremos...
            int i = 0;
            for (i = 0; i < vLDecimal.size(); i++) {
                Vector vIncluido = new Vector();
                vIncluido.add(s.getItem(2));

                Vector vBuscado = new Vector();
                vBuscado.add((Value) vIncluir.elementAt(i));
                DatabaseSession.getInstance().updateLinks(s, (LongValue) vLDecimal.elementAt(i), vIncluido, vBuscado);
            }

            // Añadir el nuevo identificador de documento...
            for (i = 0; i < vIDecimal.size(); i++) {
                Vector vBusqueda = new Vector();
                vBusqueda.add(s.getItem(0));
                vBusqueda.add(s.getItem(1));
                if (s.getItems().size() > 2) {
                    vBusqueda.add(s.getItem(2));
                }
                Vector vIBuscar = new Vector();
                vIBuscar.add(idNumero);
                vIBuscar.add((Value) vIDecimal.elementAt(i));
                if (s.getItems().size() > 2) {
                    vIBuscar.add((Value) vBorrar.elementAt(i));
                }
                // Writes a trace linking the kept document to the counterpart, with the summed
                // amount when the table has a third column.
                DatabaseSession.getInstance().firstRecord(s, vBusqueda, vIBuscar, false);
            }

            // Eliminar los identificadores (IMPORTANTE)
            if (vLeidos.size() > 0) {
                // Every trace of an absorbed document is deleted by its own key, whether it was
                // folded or copied. The keys were gathered before the inserts, so the rows just
                // written are not in this list.
                Vector vBusqueda = new Vector();
                vBusqueda.add(new FilterNode(new FilterCondition(s.getHelper()), vLeidos));
                DatabaseSession.getInstance().removeRecords(s, vBusqueda);
            }
        }

        // This is the same merge as above with the two key columns swapped: item 1 is the merged
        // document and item 0 the counterpart, so the read columns, filters and inserted values
        // follow that order. A trace table may appear in both lists, and then each pass handles
        // one side of it.
        for (Section s : (Vector<Section>) getSecondaryTypes(table)) {
            Vector vTrazas = new Vector();
            vTrazas.add(new FilterCondition(s.getHelper()));
            vTrazas.add(new FilterCondition(s.getItem(0)));
            if (s.getItems().size() > 2) {
                vTrazas.add(new FilterCondition(s.getItem(2)));
            }

            Vector vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(1)), idNumero));

            Vector vBuscar = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);

            vFiltro = new Vector();
            vFiltro.add(new FilterNode(new FilterCondition(s.getItem(1)), vFusionar));

            Vector vBuscados = DatabaseSession.getInstance().queryOrderedFull(s, vTrazas, vFiltro, 0, null, null, false);
            Vector vLeidos = new Vector();
            Vector vLDecimal = new Vector();
            Vector vIncluir = new Vector();
            Vector vIDecimal = new Vector();
            Vector vBorrar = new Vector();

            for (Vector vTraza : (Vector<Vector>) vBuscados) {
                boolean bEncontrado = false;
                vLeidos.add((LongValue) vTraza.elementAt(0));
                // tenemos que averiguar si lo hemos leído o no...
                for (Vector vAComparar : (Vector<Vector>) vBuscar) {
                    if (((Value) vAComparar.elementAt(1)).equals(vTraza.elementAt(1))) {
                        bEncontrado = true;
                        if (vAComparar.size() > 2) {
                            int iPos = vLDecimal.indexOf(vAComparar.elementAt(0));
                            if (iPos == -1) {
                                vLDecimal.add((LongValue) vAComparar.elementAt(0));
                                vIncluir.add((DecimalValue) vAComparar.elementAt(2));
                                iPos = vLDecimal.size() - 1;
                            }
                            ((DecimalValue) vIncluir.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                        }
                    }
                }
                if (!bEncontrado) {
                    int iPos = vIDecimal.indexOf(vTraza.elementAt(1));
                    if (iPos == -1) {
                        vIDecimal.add((LongValue) vTraza.elementAt(1));
                        if (vTraza.size() > 2) {
                            vBorrar.add((DecimalValue) vTraza.elementAt(2));
                        }
                    } else if (vTraza.size() > 2) {
                        ((DecimalValue) vBorrar.elementAt(iPos)).add((DecimalValue) vTraza.elementAt(2));
                    }
                }
            }

            // guardamos
            // Incluir clave que conservaremos...
            int i = 0;
            for (i = 0; i < vLDecimal.size(); i++) {
                Vector vIncluido = new Vector();
                vIncluido.add(s.getItem(2));

                Vector vBuscado = new Vector();
                vBuscado.add((Value) vIncluir.elementAt(i));
                DatabaseSession.getInstance().updateLinks(s, (LongValue) vLDecimal.elementAt(i), vIncluido, vBuscado);
            }

            // Añadir el nuevo identificador de documento...
            for (i = 0; i < vIDecimal.size(); i++) {
                Vector vBusqueda = new Vector();
                vBusqueda.add(s.getItem(0));
                vBusqueda.add(s.getItem(1));
                if (s.getItems().size() > 2) {
                    vBusqueda.add(s.getItem(2));
                }
                Vector vIBuscar = new Vector();
                // The counterpart goes first and the kept document second, matching the column
                // order in vBusqueda.
                vIBuscar.add((Value) vIDecimal.elementAt(i));
                vIBuscar.add(idNumero);
                if (s.getItems().size() > 2) {
                    vIBuscar.add((Value) vBorrar.elementAt(i));
                }
                DatabaseSession.getInstance().firstRecord(s, vBusqueda, vIBuscar, false);
            }

            // Eliminar los identificadores (IMPORTANTE)
            if (vLeidos.size() > 0) {
                Vector vBusqueda = new Vector();
                vBusqueda.add(new FilterNode(new FilterCondition(s.getHelper()), vLeidos));
                DatabaseSession.getInstance().removeRecords(s, vBusqueda);
            }
        }

        // The absorbed documents' tax breakdown rows are deleted, not moved.
        Vector vBorrar = new Vector();
        vBorrar.add(new FilterNode(new FilterCondition(table.desgloseIva.getItem(0)), vFusionar));
        DatabaseSession.getInstance().removeRecords(table.desgloseIva, vBorrar);

        vBorrar = new Vector();
        vBorrar.add(new FilterNode(new FilterCondition(table.getHelper()), vFusionar));
        DatabaseSession.getInstance().removeRecords(table, vBorrar);

        // These calls run last, after lines and traces have moved and the absorbed documents are
        // removed, so the kept document is recalculated from the merged content.
        table.recalculate(DatabaseSession.getInstance(), idNumero, 0, 0);
        table.recalculate(DatabaseSession.getInstance(), idNumero, 1, 0);
        table.recalculate(DatabaseSession.getInstance(), idNumero, 2, 0);

        return idNumero;
    }

    /**
     * Lists the trace tables whose item 0 is a document of the given type; getSecondaryTypes lists
     * those whose item 1 is. A type with no entry gets an empty list, and its traces are not
     * merged.
     */
    private static Vector getPrimaryTypes(DocumentoComercial table1) {
        Vector vListas = new Vector();
        if (table1 instanceof BudgetDocument) {
            vListas.add(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos());
            vListas.add(TrazabilidadPresupuestosCobros.getTrazabilidadPresupuestosCobros());
        } else if (table1 instanceof OrderDocument) {
            vListas.add(OrderDeliveryNoteTrace.getInstance());
            vListas.add(OrderCollectionTrace.getInstance());
            vListas.add(TrazabilidadPedidosPedidosC.getTrazabilidadPedidosPedidosC());
            vListas.add(TrazabilidadPedidosFabricacion.getTrazabilidadPedidosFabricacion());
        } else if (table1 instanceof AlbaranView) {
            vListas.add(DeliveryNoteInvoiceTrace.getInstance());
            vListas.add(DeliveryNoteCollectionTrace.getInstance());
            vListas.add(DeliveryNoteTraceability.getInstance());
        } else if (table1 instanceof InvoiceListView) {
            vListas.add(SalesInvoiceCollectionTrace.getInstance());
        }
        return vListas;
    }

    private static Vector getSecondaryTypes(DocumentoComercial table1) {
        Vector vListas = new Vector();
        if (table1 instanceof OrderDocument) {
            vListas.add(TrazabilidadPresupuestosPedidos.getTrazabilidadPresupuestosPedidos());
        } else if (table1 instanceof AlbaranView) {
            vListas.add(OrderDeliveryNoteTrace.getInstance());
            vListas.add(DeliveryNoteTraceability.getInstance());
            vListas.add(ManufacturingDeliveryNoteTrace.getInstance());
        } else if (table1 instanceof InvoiceListView) {
            vListas.add(DeliveryNoteInvoiceTrace.getInstance());
            vListas.add(ContractInvoiceTrace.getInstance());
        }
        return vListas;
    }

    /**
     * Actualizar el Importe de cada transporte
     */
    public static void updateBalances(final DocumentoComercial table1, final Vector vClavesPrepago) {
        // Writes a ShippingMethods key into item 31 and that method's item 2 into item 22. Only
        // documents from vClavesPrepago whose item 22 and item 31 are both 0 are read, so
        // documents already filled are skipped on a later run. The person columns are reached
        // through the document's item 3.
        FilterList vID = new FilterList();
        vID.addCriterion((ListField) table1.getItem(3), true);
        Vector vICampos = new Vector();
        vICampos.add(new FilterCondition(table1.getHelper()));
        vICampos.add(new FilterCondition(table1.getItem(32)));
        vICampos.add(new FilterCondition(PersonaTable.getInstance().getItem(20), vID));
        Vector vIFiltro = new Vector();
        vIFiltro.add(new FilterNode(new FilterCondition(table1.getHelper()), vClavesPrepago));
        vIFiltro.add(new FilterNode(new FilterCondition(table1.getItem(22)), new LongValue(0L)));
        vIFiltro.add(new FilterNode(new FilterCondition(table1.getItem(31)), new LongValue(0L)));
        vIFiltro.add(new FilterNode(new FilterCondition(PersonaTable.getInstance().getItem(20), vID), new LongValue(0L), 8));
        Vector vRT = DatabaseSession.getInstance().queryOrderedFull(table1, vICampos, vIFiltro, 0, null, null,
                false);

        // The price lookup filters are built once, and their values are replaced for each
        // document. The indexes written in the loop (0, the first child of 1, and 2) follow this
        // construction order. The second child of node 1, item 2 equal to 0, stays fixed.
        vID = new FilterList();
        vID.addCriterion((ListField) ShippingPriceTable.getInstance().getItem(0), true);

        vICampos = new Vector();
        vICampos.add(new FilterCondition(ShippingMethods.getInstance().getHelper(), vID));
        vICampos.add(new FilterCondition(ShippingMethods.getInstance().getItem(2), vID));

        vIFiltro = new Vector();
        vIFiltro.add(new FilterNode(new FilterCondition(ShippingPriceTable.getInstance().getItem(1)), new LongValue(0L)));
        vIFiltro.add(new FilterNode(6));
        ((FilterNode) vIFiltro.lastElement()).children
            .add(new FilterNode(new FilterCondition(ShippingPriceTable.getInstance().getItem(2)), new DecimalValue(0L, 0), 3));
        ((FilterNode) vIFiltro.lastElement()).children
            .add(new FilterNode(new FilterCondition(ShippingPriceTable.getInstance().getItem(2)), new DecimalValue(0L, 0)));
        vIFiltro.add(new FilterNode(new FilterCondition(ShippingMethods.getInstance().getItem(4), vID), new DecimalValue(0L, 0), 4));

        // This order must match the values taken from the result: item 31 receives the method key
        // and item 22 its item 2.
        Vector vFCampos = new Vector();
        vFCampos.add(table1.getItem(31));
        vFCampos.add(table1.getItem(22));

        // Obtenemos el importe a aplicar...
        for (Vector vValores : (Vector<Vector>) vRT) {
            ((FilterNode) vIFiltro.elementAt(0)).value = (Value) vValores.elementAt(2);
            ((FilterNode) ((FilterNode) vIFiltro.elementAt(1)).children.elementAt(0)).value = (Value) vValores
                .elementAt(1);
            ((FilterNode) vIFiltro.elementAt(2)).value = (Value) vValores.elementAt(1);

            // Each vRT row holds the document key, item 32 and the person's item 20 at positions
            // 0, 1 and 2. Only the first row by ShippingMethods item 8, descending, is used, and a
            // document with no matching row is left unchanged.
            Vector vResultado = DatabaseSession.getInstance().queryOrderedFull(ShippingPriceTable.getInstance(), vICampos,
                vIFiltro, 1, new FilterCondition(ShippingMethods.getInstance().getItem(8), vID), SortOrder.DESCENDING, false);
            if (vResultado.size() > 0) {
                Vector vCFiltro = new Vector();
                vCFiltro.add((Value) ((Vector) vResultado.elementAt(0)).elementAt(0));
                vCFiltro.add((Value) ((Vector) vResultado.elementAt(0)).elementAt(1));
                DatabaseSession.getInstance().updateLinks(table1, (LongValue) vValores.elementAt(0), vFCampos,
                    vCFiltro);
            }
        }
    }
    /*************************************************/
    /* Comprobación de que no está gestionada aún */
    /*************************************************/
    private static boolean checkNotManagedYet(DocumentoComercial sourceDocument, Vector sourceDocuments)
    {
        // Checks the next stage only: budgets against orders, orders against AlbaranView,
        // AlbaranView against invoices. Invoices are counted by b(68) being true. Returns false
        // when something is found and the user lacks the permission or declines the confirmation.
        // Any other document type returns true with no check.
        Vector matches;

        if (sourceDocument instanceof BudgetDocument)
        {
            matches = PaymentAllocator.findMatches(sourceDocument, sourceDocuments,
                                                   OrderDocument.getStandardInstance());
            // A match for even one of the documents is enough. permission59 only turns the error
            // into a confirmation.
            if (matches.size() > 0)                    /* Si está gestionado todo o parte */
                if (!RolePermissions.permission59)
                {
                    Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                    return false;
                }
                else
                    if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                               Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                               Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                        return false;
        }
        else
            if (sourceDocument instanceof OrderDocument)
            {
                matches = PaymentAllocator.findMatches(sourceDocument, sourceDocuments, AlbaranView.getAlbaran());
                if (matches.size() > 0)                    /* Si está gestionado todo o parte */
                    if (!RolePermissions.permission59)
                    {
                        Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                        return false;
                    }
                    else
                        if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                                   Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                                   Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                            return false;
            }
            else
                if (sourceDocument instanceof AlbaranView)
                {
                    matches = PaymentAllocator.findMatches(sourceDocument, sourceDocuments, InvoiceListView.getInvoiceView());
                    if (matches.size() > 0)                    /* Si está gestionado todo o parte */
                        if (!RolePermissions.permission59)
                        {
                            Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                            return false;
                        }
                        else
                            if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                                       Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                                       Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                                return false;
                }
                else
                    if (sourceDocument instanceof InvoiceListView)
                    {
                        Vector conditions = new Vector();
                        // The o() filter takes the whole sourceDocuments vector, so one count
                        // covers every selected invoice.
                        conditions.add(new FilterNode(new FilterCondition(sourceDocument.o()), sourceDocuments));
                        conditions.add(new FilterNode(new FilterCondition(sourceDocument.b(68)), new
                                BooleanValue(true)));
                        if (DatabaseSession.getInstance().countFor(sourceDocument, conditions) > 0)
                            if (!RolePermissions.permission60)
                            {
                                Dialogs.showError(Messages.get("algunoDeLosDocumentosYaHaSidoGestionado"));
                                return false;
                            }
                            else
                                if (Dialogs.confirmMessage(Messages.get("atencion") + ".\n" +
                                                           Messages.get("algunoDeLosDocumentosYaHaSidoGestionado") + "\n" +
                                                           Messages.get("deseasContinuar")) != JOptionPane.OK_OPTION)
                                    return false;
                    }

        return true;
    }

    /****************/
    /* Mezclar líneas */
    /****************/
    public static void mergeLines(DocumentLines lines, LongValue documentId)
    {
        // The column order here fixes the row layout read below. Indices 0 to 7 are the eight
        // grouping columns, then b(20) when present, then b(2), b(13), and the row id last. A row
        // has 11 values without b(20) and 12 with it, and the merge tells the two layouts apart
        // only by that size.
        Vector sortFilters = new Vector();
        sortFilters.add(new FilterCondition(lines.b(1)));
        sortFilters.add(new FilterCondition(lines.b(9)));
        sortFilters.add(new FilterCondition(lines.b(8)));
        sortFilters.add(new FilterCondition(lines.b(11)));
        sortFilters.add(new FilterCondition(lines.b(4)));
        sortFilters.add(new FilterCondition(lines.b(5)));
        sortFilters.add(new FilterCondition(lines.b(3)));
        sortFilters.add(new FilterCondition(lines.b(6)));
        if (lines instanceof PresupuestosLineasView || lines instanceof PedidosLineasView
                || lines instanceof DeliveryNoteLines)
            sortFilters.add(new FilterCondition(lines.b(20)));
        sortFilters.add(new FilterCondition(lines.b(2)));
        sortFilters.add(new FilterCondition(lines.b(13)));
        sortFilters.add(new FilterCondition(lines.o()));
        Vector recordFilters = new Vector();
        recordFilters.add(new FilterNode(new FilterCondition(lines.b(0)), documentId));
        // Limited to one document and sorted ascending by b(12), so the row kept for each group is
        // the one with the lowest b(12). Later rows are folded into it.
        Vector records = DatabaseSession.getInstance().queryOrderedFull(lines, sortFilters, recordFilters, 0,
                new FilterCondition(lines.b(12)), SortOrder.ASCENDING, false);
        Vector fusedLines = new Vector();
        Vector recordsDeleted = new Vector();
        Vector next;
        boolean first;

        // Each pass consumes the first row plus its matches, so the loop ends. An empty result
        // leaves both lists empty and nothing is written. Work grows with the square of the line
        // count.
        while (!records.isEmpty())
        {
            first = false;                                                             /* Buscar coincidencias */
            // Scans from the end down to index 1, so removing a match does not shift rows still to
            // be checked. Index 0 is the row that every match is folded into.
            for (int x = records.size() - 1; x > 0; x--)
            {
                if (((Value)((Vector)records.firstElement()).elementAt(0)).equals(
                            ((Vector)records.elementAt(x)).elementAt(0)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(1)).equals(
                            ((Vector)records.elementAt(x)).elementAt(1)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(2)).equals(
                            ((Vector)records.elementAt(x)).elementAt(2)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(3)).equals(
                            ((Vector)records.elementAt(x)).elementAt(3)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(4)).equals(
                            ((Vector)records.elementAt(x)).elementAt(4)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(5)).equals(
                            ((Vector)records.elementAt(x)).elementAt(5)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(6)).equals(
                            ((Vector)records.elementAt(x)).elementAt(6)) &&
                        ((Value)((Vector)records.firstElement()).elementAt(7)).equals(
                            ((Vector)records.elementAt(x)).elementAt(7)))
                {
                    // An 11-value row has no b(20), so equal grouping columns are enough. A
                    // 12-value row must also match on b(20) at index 8 before its quantities are
                    // added.
                    if (((Vector)records.firstElement()).size() == 11)
                    {
                        ((DecimalValue)((Vector)records.firstElement()).elementAt(8)).add((DecimalValue)((Vector)
                                records.elementAt(x)).elementAt(8));
                        ((DecimalValue)((Vector)records.firstElement()).elementAt(9)).add((DecimalValue)((Vector)
                                records.elementAt(x)).elementAt(9));
                        recordsDeleted.add((LongValue)((Vector)records.elementAt(x)).elementAt(10));
                        records.removeElementAt(x);
                        first = true;
                    }
                    else
                        if (((Value)((Vector)records.firstElement()).elementAt(8)).equals(((Vector)
                                records.elementAt(x)).elementAt(8)))
                        {
                            ((DecimalValue)((Vector)records.firstElement()).elementAt(9)).add((DecimalValue)((Vector)
                                    records.elementAt(x)).elementAt(9));
                            ((DecimalValue)((Vector)records.firstElement()).elementAt(10)).add((DecimalValue)((Vector)
                                    records.elementAt(x)).elementAt(10));
                            recordsDeleted.add((LongValue)((Vector)records.elementAt(x)).elementAt(11));
                            records.removeElementAt(x);
                            first = true;
                        }
                }
            }
            if (first)
            {
                // Keeps the surviving row id, then its summed b(2) and b(13). With 11 values these
                // sit at indices 10, 8 and 9; with 12 values at 11, 9 and 10. That is why size-1,
                // size-3 and size-2 fit both layouts.
                fusedLines.add(new Vector());                                          /* Nuevo fundido */
                ((Vector)fusedLines.lastElement()).add((Value)((Vector)records.firstElement()).elementAt(
                        ((Vector)records.firstElement()).size() - 1));                 /* Guardar línea resultante */
                ((Vector)fusedLines.lastElement()).add((Value)((Vector)records.firstElement()).elementAt(
                        ((Vector)records.firstElement()).size() - 3));                 /* Guardar primer valor a
                                                                                       * asignar */
                ((Vector)fusedLines.lastElement()).add((Value)((Vector)records.firstElement()).elementAt(
                        ((Vector)records.firstElement()).size() - 2));                 /* Guardar segundo valor a
                                                                                       * asignar */
            }
            // The first row is dropped whether or not it absorbed others. A line with no matches
            // is never written back.
            records.removeElementAt(0);                                                /* Quitar primer registro */
        }
        // Runs only after the scan, and only ids of rows folded into another reach this list,
        // never the survivors.
        for (Iterator checkNlin = recordsDeleted.iterator(); checkNlin.hasNext(); )
            DatabaseSession.getInstance().hasRecord(lines, (LongValue)checkNlin.next(), true);
        // The field order must match the value order built below: next[1] goes to b(2), next[2] to
        // b(13).
        Vector fields = new Vector();
        fields.add(lines.b(2));
        fields.add(lines.b(13));
        for (Iterator fusedroll = fusedLines.iterator(); fusedroll.hasNext(); )
        {
            next = (Vector)fusedroll.next();
            Vector values = new Vector();
            values.add((Value)next.elementAt(1));
            values.add((Value)next.elementAt(2));
            DatabaseSession.getInstance().updateLinks(lines, (LongValue)next.elementAt(0), fields, values);
        }
    }

	/** Shows the price panel of an article (the name the price table and line editors call showPanel by). */
	public static void buildPricePanel(LongValue articleId, LongValue rateId, LongValue clientId, IntValue onlyPriceMode, DocumentoComercial document, DecimalValue actualPrice, CurrencyValue actualDiscount) {
		showPanel(articleId, rateId, clientId, onlyPriceMode, document, actualPrice, actualDiscount);
	}

	/** The finished-price table of the given articles and tariffs, as buildPriceTable builds it. */
	public static HashMap buildFinishedPriceTable(Vector articles, Vector tariffs, boolean applyVat) {
		return buildPriceTable(articles, tariffs, applyVat);
	}

	/** Refreshes the agent lines of a document from its origin, as refrescarAgenteOrigenFactura does. */
	public static void refreshAgentLines(DocumentoComercial target, LongValue agentRef, Vector lineRefs) {
		refrescarAgenteOrigenFactura(target, agentRef, lineRefs);
	}

	/** Fills in the shipping method and amount of the given documents, as updateBalances does. */
	public static void assignShipping(DocumentoComercial document, Vector keys) {
		updateBalances(document, keys);
	}

	/** Updates the line prices of the given documents from their tariff, as applyPriceList does. */
	public static void updatePrices(DocumentoComercial document, Vector keys, boolean detailLines, ActionListener listener) {
		applyPriceList(document, keys, detailLines, listener);
	}

	/** Creates a sales document with the given lines (the name most callers use for createSalesInvoice). */
	public static LongValue buildSalesLines(DatabaseSession session, LongValue activeAgent, DocumentoComercial headerSection, Vector itemRefs, Vector quantities, Vector prices, Vector discounts, Vector taxes, Vector costPrices, Vector operationPrices, LongValue clientRef, LongValue source, LongValue workerRef, TextValue observations) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, costPrices, operationPrices, clientRef, source, workerRef, observations);
	}

	/** Creates a sales document with the given lines and date, as createSalesInvoice does. */
	public static LongValue createSalesDocument(DatabaseSession session, LongValue activeAgent, DocumentoComercial headerSection, Vector itemRefs, Vector quantities, Vector prices, Vector discounts, Vector taxes, Vector extraAmounts, Vector costPrices, Vector operationPrices, LongValue clientRef, LongValue source, LongValue workerRef, TextValue observations, CalendarDate documentDate) {
		return createSalesInvoice(session, activeAgent, headerSection, itemRefs, quantities, prices, discounts, taxes, extraAmounts, costPrices, operationPrices, clientRef, source, workerRef, observations, documentDate);
	}

	/**
	 * Moves the discounts of one document into its lines (updateLinePrices) with the mode chosen:
	 * 0 folds all discounts into the first line discount, 1 applies them to the unit prices, 2
	 * applies only the line discounts.
	 */
	private static void applyDiscountTo(DocumentoComercial doc, LongValue code, Vector lines, int discountLevel) {
		updateLinePrices(doc, code, lines, discountLevel);
	}

	/**
	 * Background job of adjustForVatNotIncluded for several documents: adjusts the line prices of
	 * each one, advancing the progress dialog, until done or cancelled; then notifies the listener.
	 */
	static class NodeFieldMap extends Thread {
		final Vector documents;
		final DocumentoComercial table;
		final ProgressDialog progress;
		final ActionListener listener;

		NodeFieldMap(String name, Vector documents, DocumentoComercial table, ProgressDialog progress, ActionListener listener) {
			super(name);
			this.documents = documents;
			this.table = table;
			this.progress = progress;
			this.listener = listener;
		}

		@Override
		public void run() {
			for (Object document : documents) {
				adjustLineTotals(table, (LongValue) document);
				progress.reset();
				if (progress.isCancelled()) break;
			}
			progress.close();
			listener.actionPerformed(null);
		}
	}

	/**
	 * Background job of applyDiscounts for several documents: moves the discounts of each document
	 * into its lines with the chosen mode, then notifies the listener.
	 */
	static class selectedColumn extends Thread {
		final Vector documents;
		final DocumentoComercial table;
		final int mode;
		final ProgressDialog progress;
		final ActionListener listener;

		selectedColumn(String name, Vector documents, DocumentoComercial table, int mode, ProgressDialog progress, ActionListener listener) {
			super(name);
			this.documents = documents;
			this.table = table;
			this.mode = mode;
			this.progress = progress;
			this.listener = listener;
		}

		@Override
		public void run() {
			for (Object document : documents) {
				applyDiscountTo(table, (LongValue) document, null, mode);
				progress.reset();
				if (progress.isCancelled()) break;
			}
			progress.close();
			listener.actionPerformed(null);
		}
	}

	/**
	 * Background job of applyDiscountMode: for each document, moves its discounts into the chosen
	 * lines, onto the prices (mode 1) or onto the line discounts (mode 0); the progress advances by
	 * line, as the dialog was sized.
	 */
	static class selectedRow extends Thread {
		final Vector<LongValue> documents;
		final DocumentLines lines;
		final Vector<Vector<LongValue>> linesByDocument;
		final boolean toPrices;
		final ProgressDialog progress;
		final ActionListener listener;

		selectedRow(String name, Vector<LongValue> documents, DocumentLines lines, Vector<Vector<LongValue>> linesByDocument, boolean toPrices, ProgressDialog progress, ActionListener listener) {
			super(name);
			this.documents = documents;
			this.lines = lines;
			this.linesByDocument = linesByDocument;
			this.toPrices = toPrices;
			this.progress = progress;
			this.listener = listener;
		}

		@Override
		public void run() {
			for (int k = 0; k < documents.size() && !progress.isCancelled(); k++) {
				applyDiscountTo(lines.getHeader(), documents.elementAt(k), linesByDocument.elementAt(k), toPrices ? 1 : 0);
				for (int l = 0; l < linesByDocument.elementAt(k).size(); l++) progress.reset();
			}
			progress.close();
			listener.actionPerformed(null);
		}
	}

	/**
	 * Background job of fixPrices: for each document, asks for the special prices of its chosen
	 * lines (showSpecialPricesDialog); the progress advances by line.
	 */
	static class FixPricesThread extends Thread {
		final Vector<LongValue> documents;
		final ProgressDialog progress;
		final DocumentLines lines;
		final Vector<Vector<LongValue>> linesByDocument;

		FixPricesThread(String name, Vector<LongValue> documents, ProgressDialog progress, DocumentLines lines, Vector<Vector<LongValue>> linesByDocument) {
			super(name);
			this.documents = documents;
			this.progress = progress;
			this.lines = lines;
			this.linesByDocument = linesByDocument;
		}

		@Override
		public void run() {
			for (int k = 0; k < documents.size() && !progress.isCancelled(); k++) {
				showSpecialPricesDialog(Aplicacion.databaseInfo, lines.getHeader(), documents.elementAt(k), linesByDocument.elementAt(k));
				for (int l = 0; l < linesByDocument.elementAt(k).size(); l++) progress.reset();
			}
			progress.close();
		}
	}

	/**
	 * Generates the target documents from the source documents with all options: the last step of
	 * the createDocument overloads, done by generateDocuments.
	 */
	public static Vector createDocument(DocumentoComercial source, Vector sourceIds, DocumentoComercial target, ProgressDialog progress,
			CalendarDate date, Vector periodicCosts, Vector periods, boolean groupByPeriod, Vector preselectedLines, Vector extraDeliveryNotes) {
		return generateDocuments(source, sourceIds, target, progress, date, periodicCosts, periods, groupByPeriod, preselectedLines, extraDeliveryNotes);
	}
	/**
	 * Purchase documents (their lines are .lines, not .lineas): invoices, enters or converts the
	 * source documents through DocumentConversion.generateDocuments, one per supplier when
	 * invoicing, dated today.
	 */
	public static Vector createDocument(SalesDocument source, Vector sourceIds, SalesDocument target, ProgressDialog progress) {
		return DocumentConversion.generateDocuments(source, sourceIds, target, progress);
	}

	/** As createDocument(SalesDocument, Vector, SalesDocument, ProgressDialog), dated date. */
	public static Vector createDocument(SalesDocument source, Vector sourceIds, SalesDocument target, ProgressDialog progress,
			CalendarDate date) {
		return DocumentConversion.generateDocuments(source, sourceIds, target, progress, date, null, false);
	}

	/**
	 * As createDocument(SalesDocument, Vector, SalesDocument, ProgressDialog), dated date, from the
	 * lines lineIds only (null: every pending line); lineValues is not used by purchase documents;
	 * merge makes one document per supplier.
	 */
	public static Vector createDocument(SalesDocument source, Vector sourceIds, SalesDocument target, ProgressDialog progress,
			CalendarDate date, Vector lineIds, Vector lineValues, boolean merge) {
		return DocumentConversion.generateDocuments(source, sourceIds, target, progress, date, lineIds, merge);
	}

	/** Purchase document for a supplier with one line per article; see DocumentConversion.createInvoiceWithDefaults. */
	public static LongValue createInvoiceWithDefaults(SalesDocument doc, Vector articles, Vector lots, Vector finishes,
			Vector serials, Vector quantities, LongValue supplier, LongValue series, LongValue warehouse) {
		return DocumentConversion.createInvoiceWithDefaults(doc, articles, lots, finishes, serials, quantities, supplier,
				series, warehouse);
	}

	/**
	 * Asks whom the purchase orders go to: each article's usual supplier (0) or one supplier
	 * picked in the search. Returns its key, or null when the user cancels.
	 */
	public static LongValue selectSupplier() {
		ComboField choice = new ComboField();
		choice.addItems(new String[] { Messages.get("proveedorHabitual"), Messages.get("proveedor") });
		if (Dialogs.confirmPanel(choice, Messages.get("proveedor")) != 0)
			return null;
		if (choice.getSelectedIndex() == 0)
			return new LongValue(0L);
		ReferenceValue supplier = AccountSearch.search((CatalogBase) ProveedorTable.getInstance());
		return supplier == null ? null : supplier.getKey();
	}
}
