/*
 * Loads the current user's role into static state that the rest of the application reads.
 * loadPermissions first picks a role: the cached default, or the one on the connected agent's
 * record. It then applies that role's section page sizes, saved filters, filterable fields, hidden
 * companies and renamed fields to the session's Section objects. Last, it reads the role record's
 * 73 on/off columns into the permissionNN flags. revokeUnlistedPermissions can later switch off
 * module flags whose labels are missing from a given set, together with the flags and table page
 * sizes that depend on them. Both end in publishNamedFlags, so the readable aliases only hold
 * valid values after one of them has run.
 */
package com.taltetec.G4100.report.roles;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.RoleHiddenFieldsTable;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Advertisement;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.CampanaTable;
import com.taltetec.G4100.tables.BalanceDefinitionTable;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.GeographicsTable;
import com.taltetec.G4100.tables.CostCentersTable;
import com.taltetec.G4100.tables.CertificatesTable;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AutoEntryDefinitions;
import com.taltetec.G4100.tables.WorkPart;
import com.taltetec.G4100.tables.Procedure;
import com.taltetec.G4100.tables.IncidentModule;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.IsbueActivity;
import com.taltetec.G4100.tables.Call;
import com.taltetec.G4100.tables.Markets;
import com.taltetec.G4100.tables.Model347;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.InterventionTypes;
import com.taltetec.G4100.tables.Jobs;
import com.taltetec.G4100.tables.ProjectTable;
import com.taltetec.G4100.tables.PublicationTable;
import com.taltetec.G4100.tables.ResourceTable;
import com.taltetec.G4100.tables.RolesModule;
import com.taltetec.G4100.tables.CustomTableDefinition;
import com.taltetec.G4100.tables.TaskTableDefinition;
import com.taltetec.G4100.tables.ElementosRoles;
import com.taltetec.G4100.tables.EmpresasOcultasRoles;
import com.taltetec.G4100.tables.TratamientoEmail;
import com.taltetec.G4100.tables.RoleFilters;
import com.taltetec.G4100.tables.RoleFieldNameTable;
import com.taltetec.G4100.tables.FilterLines;
import com.taltetec.G4100.tables.Model347Lines;
import com.taltetec.G4100.tables.UsoIsbue;
import com.taltetec.G4100.tables.ReferenciasComerciales;
import com.taltetec.G4100.tables.TableCatalog;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Holds only static state and static methods, so every window sees the same flags, and a new load
 * replaces them for the whole application.
 */
public class RolePermissions {

	/**
	 * Numbered role flags, written only by loadPermissions and revokeUnlistedPermissions. The
	 * number is not a role column index, because loadPermissions reads the role row by position in
	 * a mixed order; for example, row position 12 (column 20) goes into permission17.
	 * permission42, permission53 and permission58 get values but have no named alias below.
	 */
	public static boolean permission00;
	public static boolean permission01;
	public static boolean permission02;
	public static boolean permission03;
	public static boolean permission04;
	public static boolean permission05;
	public static boolean permission06;
	public static boolean permission07;
	public static boolean permission08;
	public static boolean permission09;
	public static boolean permission10;
	public static boolean permission11;
	public static boolean permission12;
	public static boolean permission13;
	public static boolean permission14;
	public static boolean permission15;
	public static boolean permission16;
	public static boolean permission17;
	public static boolean permission18;
	public static boolean permission19;
	public static boolean permission20;
	public static boolean permission21;
	public static boolean permission22;
	public static boolean permission23;
	public static boolean permission24;
	public static boolean permission25;
	public static boolean permission26;
	public static boolean permission27;
	public static boolean permission28;
	public static boolean permission29;
	public static boolean permission30;
	public static boolean permission31;
	public static boolean permission32;
	public static boolean permission33;
	public static boolean permission34;
	public static boolean permission35;
	public static boolean permission36;
	public static boolean permission37;
	public static boolean permission38;
	public static boolean permission39;
	public static boolean permission40;
	public static boolean permission41;
	public static boolean permission42;
	public static boolean permission43;
	public static boolean permission44;
	public static boolean permission45;
	public static boolean permission46;
	public static boolean permission47;
	public static boolean permission48;
	public static boolean permission49;
	public static boolean permission50;
	public static boolean permission51;
	public static boolean permission52;
	public static boolean permission53;
	public static boolean permission54;
	public static boolean permission55;
	public static boolean permission56;
	public static boolean permission57;
	public static boolean permission58;
	public static boolean permission59;
	public static boolean permission60;
	public static boolean permission61;
	public static boolean permission62;
	public static boolean permission63;
	public static boolean permission64;
	public static boolean permission65;
	public static boolean permission66;
	public static boolean permission67;
	public static boolean permission68;
	public static boolean permission69;
	public static boolean permission70;
	public static boolean permission71;
	public static boolean permission72;

	/*
	 * The flags under the names the menus and windows read. Each is the permissionNN flag of the
	 * same role column (named in its comment) and is copied from it by publishNamedFlags, which runs
	 * at the end of loadPermissions and of revokeUnlistedPermissions.
	 */
	/** permission00 (control_cliente). */
	public static boolean customerControl;
	/** permission01 (desglose_existencias). */
	public static boolean articleBreakdown;
	/** permission02 (movimientos_articulos). */
	public static boolean articleMovements;
	/** permission03 (valoracion_inventario). */
	public static boolean inventoryValuation;
	/** permission04 (control_existencias). */
	public static boolean stockControl;
	/** permission05 (prevision_almacen). */
	public static boolean warehouseForecast;
	/** permission06 (rentabilidad_articulos). */
	public static boolean profitability;
	/** permission07 (control_tesoreria (label "previsión de tesorería")). */
	public static boolean treasuryForecast;
	/** permission08 (calculo_comisiones). */
	public static boolean agentCommissions;
	/** permission09 (calculo_colaboraciones). */
	public static boolean collaboratorCommissions;
	/** permission10 (contabilizacion). */
	public static boolean accountingPosting;
	/** permission11 (extracto). */
	public static boolean ledgerStatement;
	/** permission12 (cuentas_anuales). */
	public static boolean annualAccounts;
	/** permission13 (control_presupuestos). */
	public static boolean accountingBudgets;
	/** permission14 (resumen_mensual). */
	public static boolean monthlySummary;
	/** permission15 (balances). */
	public static boolean balances;
	/** permission16 (tam_saldos). */
	public static boolean balanceTam;
	/** permission17 (facturacion). */
	public static boolean deliveryNoteInvoicing;
	/** permission18 (albaranaje). */
	public static boolean orderManagement;
	/** permission19 (facturacion_contratos). */
	public static boolean contractInvoicing;
	/** permission20 (cobro_facturas). */
	public static boolean invoiceCollection;
	/** permission21 (resumen_iva). */
	public static boolean vatSummary;
	/** permission22 (registro_iva). */
	public static boolean vatRegisters;
	/** permission23 (modelo_347). */
	public static boolean model347;
	/** permission24 (sii). */
	public static boolean sii;
	/** permission25 (visitas_comerciales). */
	public static boolean commercialVisits;
	/** permission26 (control_recuentos). */
	public static boolean countControl;
	/** permission27 (control_localizaciones). */
	public static boolean locationControl;
	/** permission28 (configuracion). */
	public static boolean appConfiguration;
	/** permission29 (distribuciones). */
	public static boolean distributions;
	/** permission30 (tpv). */
	public static boolean pointOfSale;
	/** permission31 (cambio_precios). */
	public static boolean priceControl;
	/** permission32 (enviar_email). */
	public static boolean emailSending;
	/** permission33 (enviar_sms). */
	public static boolean smsSending;
	/** permission34 (asist_puesta_marcha). */
	public static boolean setupWizard;
	/** permission35 (importador_generico). */
	public static boolean genericImporter;
	/** permission36 (importador_imagenes). */
	public static boolean imageImporter;
	/** permission37 (pedir_a_proveedor). */
	public static boolean supplierOrdering;
	/** permission38 (comprobar_datos). */
	public static boolean dataChecks;
	/** permission39 (copia_seguridad). */
	public static boolean backups;
	/** permission40 (importaciones_iniciales). */
	public static boolean initialImports;
	/** permission41 (contacto). */
	public static boolean contact;
	/** permission43 (notas_posit). */
	public static boolean noteBoard;
	/** permission44 (conciliacion_bancaria). */
	public static boolean bankReconciliation;
	/** permission45 (facturacion_compras). */
	public static boolean purchaseInvoicing;
	/** permission46 (albaranaje_compras). */
	public static boolean supplierOrderManagement;
	/** permission47 (liberar_espacio). */
	public static boolean spaceCleanup;
	/** permission48 (control_proveedor). */
	public static boolean supplierControl;
	/** permission49 (comparador). */
	public static boolean comparator;
	/** permission50 (telemarketing). */
	public static boolean telemarketing;
	/** permission51 (pago_facturas). */
	public static boolean purchaseInvoicePayment;
	/** permission52 (rotaciones). */
	public static boolean rotations;
	/** permission54 (control_de_uso). */
	public static boolean usageControl;
	/** permission55 (control_tarifas). */
	public static boolean rateControl;
	/** permission56 (extracto_tesoreria). */
	public static boolean treasuryStatement;
	/** permission57 (pago_gastos). */
	public static boolean expensePayment;
	/** permission59 (modificar_docs_gestionados). */
	public static boolean editManagedDocuments;
	/** permission60 (modificar_docs_contabilizados). */
	public static boolean editPostedDocuments;
	/** permission61 (trazabilidad_ventas). */
	public static boolean salesTraceability;
	/** permission62 (trazabilidad_compras). */
	public static boolean purchaseTraceability;
	/** permission63 (control_deposito). */
	public static boolean depositControl;
	/** permission64 (control_api_proveedores). */
	public static boolean supplierApiControl;
	/** permission65 (modulo_contabilidad). */
	public static boolean accounting;
	/** permission66 (modulo_impuestos). */
	public static boolean taxes;
	/** permission67 (modulo_marketing). */
	public static boolean marketing;
	/** permission68 (modulo_produccion). */
	public static boolean production;
	/** permission69 (modulo_sat). */
	public static boolean technicalService;
	/** permission70 (modulo_tablas_personalizadas). */
	public static boolean customTables;
	/** permission71 (modulo_registro_presencia). */
	public static boolean presenceTracking;
	/** permission72 (modulo_cuadros_mando). */
	public static boolean dashboards;

	/**
	 * Maps a Section's code to the filter rebuilt from the role's saved filter lines.
	 * loadPermissions fills it and it is never cleared here, so a reload overwrites the codes it
	 * finds again but keeps entries left by an earlier role.
	 */
	public static HashMap windowCache = new HashMap();

	/**
	 * True when the connection key is not above zero. Otherwise it takes the second value read
	 * from the agent record, and stays false if that record is not found.
	 */
	public static boolean guestMode;

	/**
	 * Needs the connection state, ValueCache and the session's sections to be ready, since the
	 * steps below read them. Each step queries one role table filtered on the chosen role key and
	 * applies its rows to shared objects. A step that finds no rows leaves earlier state as it
	 * was, so a second call does not undo page sizes, filters, hidden companies or renames from a
	 * previous role. Only the permission flags are fully reassigned on every call.
	 */
	static public void loadPermissions() {
		guestMode = false;
		// Role key 0 is kept when there is no connection, so every role query below then filters
		// on 0.
		LongValue role = new LongValue(0l);
		Vector v2, v3;
		// A key above zero takes the agent path; a key of zero or less goes to guest mode with
		// role 0.
		if (Aplicacion.connectionState.getKey().value() > 0) {

			// The starting role is the cached "rol_por_defecto" value; the agent's own role below
			// replaces it only when that role is set.
			role = (LongValue) ValueCache.getByName("rol_por_defecto");

			// Two agent columns for the connected key. The code below reads position 0 as a role
			// reference and position 1 as a boolean.
			v2 = new Vector();
			v2.add(new FilterCondition(AgentTable.getInstance().getField(13)));
			v2.add(new FilterCondition(AgentTable.getInstance().getField(14)));
			v3 = DatabaseSession.getInstance().selectRow(AgentTable.getInstance(), v2, Aplicacion.connectionState.getKey());

			if (v3 != null) {
				// Only a positive value replaces the default role with the reference's key; 0 or a
				// negative number keeps the cached default.
				if ((Long) ((Value) v3.firstElement()).getValue() > 0)
					role = ((ReferenceValue) v3.firstElement()).getKey();
				// Guest mode is taken from the agent record even when the default role was kept.
				guestMode = (boolean) ((Value)v3.get(1)).getValue();
			}
		} 
		else {
			guestMode = true;
		}
		// Per-section page sizes. The code below reads column 1 as a section caption and column 2
		// as a size.
		v2 = new Vector();
		v2.add(new FilterCondition(ElementosRoles.getInstance().getField(1)));
		v2.add(new FilterCondition(ElementosRoles.getInstance().getField(2)));
		v3 = new Vector();
		v3.add(new FilterNode(new FilterCondition(ElementosRoles.getInstance().getField(0)), role));

		Vector v4 = DatabaseSession.getInstance().select(ElementosRoles.getInstance(), v2, v3); 
		if (v4 != null) {
			for (Vector row : (Vector<Vector>) v4) {
				// The section list is requested again for each row.
				Vector secciones = DatabaseSession.getInstance().sessionHelper.getSections();
				for (int i = 0; i < secciones.size(); i++) {
					if (secciones.elementAt(i) != null) {
						// Matches on caption text. The first section with an equal caption wins
						// and the loop stops there, so with duplicate captions only the first one
						// is changed.
						if (((Value) row.firstElement()).asText()
								.equals(((Section) secciones.elementAt(i)).getCaption())) {
							// The size is stored as a Long and narrowed with intValue, so values
							// beyond the int range wrap around.
							int size = ((Long) ((Value) row.elementAt(1)).getValue()).intValue();
							// A size of 0 or less keeps the section's current page size. For
							// example, 25 sets it to 25, while 0 is ignored but still ends the
							// search.
							if (size > 0)
								((Section) secciones.elementAt(i)).setPageSize(size);
							break;
						}
					}
				}
			}
		}



		// Saved filters for the role. Position 0 comes from a list lookup from RoleFilters column
		// 1 into FilterTable column 0 and is used to find the section. Position 1 is RoleFilters
		// column 1 itself, which is matched against the filter lines.
		v2 = new Vector();
		v2.add(new FilterCondition(FilterTable.getInstance().getField(0),
				new FilterList((ListField) RoleFilters.getInstance().getField(1), true) ));
		v2.add(new FilterCondition(RoleFilters.getInstance().getField(1)));

		v3 = new Vector();
		v3.add(new FilterNode(new FilterCondition(RoleFilters.getInstance().getField(0)), role));
		Vector roleFilters = DatabaseSession.getInstance().selectWithOptions(RoleFilters.getInstance(), v2, v3, 0, null, null, false);
		if (roleFilters != null) {
			for (Vector roleFilter : (Vector<Vector>) roleFilters) {
				// Rows whose first value is empty are skipped before the catalog lookup.
				if (((Value) roleFilter.get(0)).isEmpty2())
					continue;
				// findRecord turns the looked-up value into the Section whose code becomes the
				// windowCache key below.
				Section f = TableCatalog.findRecord((LongValue) roleFilter.get(0), 
						DatabaseSession.getInstance());
				// Each filter line has three columns. The lines are sorted ascending by key, so
				// the panel receives them in their stored order.
				v2 = new Vector();
				v2.add(new FilterCondition(FilterLines.getInstance().getField(1)));
				v2.add(new FilterCondition(FilterLines.getInstance().getField(2)));
				v2.add(new FilterCondition(FilterLines.getInstance().getField(3)));
				v3 = new Vector();
				v3.add(new FilterNode(new FilterCondition(FilterLines.getInstance().getField(0)), (Value)roleFilter.get(1)));
				Vector lines = DatabaseSession.getInstance().selectSorted(FilterLines.getInstance(), v2, v3, 0, 
						new FilterCondition(FilterLines.getInstance().getKeyField()), SortOrder.ASCENDING, false);
				// A filter with no lines adds nothing to windowCache.
				if (lines.size() > 0) {
					// A failure while rebuilding one filter is printed and skipped, so the
					// remaining filters and the later steps still load.
					try {
						// The panel is built only to turn the stored lines into a filter object;
						// the cached value is its current filter.
						FilterPanel fp = new FilterPanel(f, false, null, true);
						fp.loadRows(lines);
						// A later filter for the same section code replaces an earlier one.
						windowCache.put(f.code, fp.getCurrentFilter());
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}


		// Fields the role marks as filterable. Each row holds one string in the "caption@@label"
		// form.
		v2 = new Vector();
		v2.add(new FilterCondition(RoleHiddenFieldsTable.getInstance().getField(1)));
		v3 = new Vector();
		v3.add(new FilterNode(new FilterCondition(RoleHiddenFieldsTable.getInstance().getField(0)), role));
		v4 = DatabaseSession.getInstance().select(RoleHiddenFieldsTable.getInstance(), v2, v3);
		if (v4 != null) {
			for (Vector row : (Vector<Vector>) v4) {
				// formato: seccion@@campo
				String[] tokens = ((Value) row.firstElement()).asText().split("@@");
				if (tokens.length > 1) {
					Vector secciones = DatabaseSession.getInstance().sessionHelper.getSections();
					for (int i = 0; i < secciones.size(); i++) {
						if (secciones.elementAt(i) != null) {
							if (tokens[0].equals(((Section) secciones.elementAt(i)).getCaption())) {
								// Only the first section with the caption and the first item with
								// the label are changed; the inner and outer breaks stop both
								// loops.
								for (int j = 0; j < ((Section) secciones.elementAt(i)).getItems().size(); j++) {
									if (tokens[1].equals(((Section) secciones.elementAt(i)).getItems().elementAt(j).getLabel())) {
										((Section) secciones.elementAt(i)).getItems().elementAt(j).setFilterable(true);
										break;
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		// Hidden companies for the role. The column 1 values are joined into one comma-separated
		// text for the company selector.
		v2 = new Vector();
		v2.add(new FilterCondition(EmpresasOcultasRoles.getInstance().getField(1)));
		v3 = new Vector();
		v3.add(new FilterNode(new FilterCondition(EmpresasOcultasRoles.getInstance().getField(0)), role));
		v4 = DatabaseSession.getInstance().selectWithOptions(EmpresasOcultasRoles.getInstance(), v2, v3, 0, null, null, false);
		// The non-empty check ensures at least one ", " was appended, so cutting two characters
		// stays in range. With no rows, the global filter keeps whatever value it had before.
		if (v4 != null && !v4.isEmpty()) {
			StringBuilder b = new StringBuilder();
			for (Vector row : (Vector<Vector>) v4) {
				b.append(((Value) row.firstElement()).asText()).append(", ");
			}
			String r = b.toString();
			// Example: rows "3" and "8" build "3, 8, ", which is trimmed to "3, 8".
			CompanySelector.setGlobalFilter(new TextValue(r.substring(0, r.length() - 2)));
		}
		// Custom field names for the role. Column 1 is a "caption@@label" key as above and column
		// 2 is the name to display.
		v2 = new Vector();
		v2.add(new FilterCondition(RoleFieldNameTable.getRoleFieldNameTable().getField(1)));
		v2.add(new FilterCondition(RoleFieldNameTable.getRoleFieldNameTable().getField(2)));
		v3 = new Vector();
		v3.add(new FilterNode(new FilterCondition(RoleFieldNameTable.getRoleFieldNameTable().getField(0)), role));
		v4 = DatabaseSession.getInstance().select(RoleFieldNameTable.getRoleFieldNameTable(), v2, v3);
		if (v4 != null) {
			for (Vector row : (Vector<Vector>) v4) {
				// formato: seccion@@campo
				String[] tokens = ((Value) row.firstElement()).asText().split("@@");
				// Same section and item lookup as the filterable-field step, but here the item
				// gets the row's second value as its display name.
				if (tokens.length > 1) {
					Vector secciones = DatabaseSession.getInstance().sessionHelper.getSections();
					for (int i = 0; i < secciones.size(); i++) {
						if (secciones.elementAt(i) != null) {
							if (tokens[0].equals(((Section) secciones.elementAt(i)).getCaption())) {
								for (int j = 0; j < ((Section) secciones.elementAt(i)).getItems().size(); j++) {
									if (tokens[1].equals(((Section) secciones.elementAt(i)).getItems().elementAt(j).getLabel())) {
										((Section) secciones.elementAt(i)).getItems().elementAt(j).setDisplayName(((Value) row.elementAt(1)).asText());
										break;
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		// The role's on/off columns, requested as 73 conditions that are not in column order. The
		// row is read by position, so the position of each condition must match its assignment
		// below. Inserting a column anywhere but the end shifts every later position.
		v2 = new Vector();

		v2.add(new FilterCondition(RolesModule.getInstance().getField(2)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(3)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(4)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(5)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(6)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(7)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(8)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(9)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(11)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(12)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(13)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(14)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(20)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(21)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(22)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(23)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(24)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(25)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(26)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(27)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(28)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(29)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(30)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(31)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(32)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(33)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(34)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(35)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(36)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(37)));
		// The order jumps here: positions 30 to 32 are columns 15 to 17, and position 33 is column
		// 10.
		v2.add(new FilterCondition(RolesModule.getInstance().getField(15)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(16)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(17)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(10)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(39)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(40)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(18)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(19)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(38)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(41)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(42)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(43)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(44)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(45)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(46)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(47)));
		
		
		// Positions 46 to 51 are columns 58 and 60 to 64, and positions 52 and 53 are columns 68
		// and 70. Positions 54 to 72 are columns 72 to 90, so there column = position + 18.
		v2.add(new FilterCondition(RolesModule.getInstance().getField(58)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(60)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(61)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(62)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(63)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(64)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(68)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(70)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(72)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(73)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(74)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(75)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(76)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(77)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(78)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(79)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(80)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(81)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(82)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(83)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(84)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(85)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(86)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(87)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(88)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(89)));
		v2.add(new FilterCondition(RolesModule.getInstance().getField(90)));

		// Fetches this role's record by key. A null result, when no row comes back, takes the
		// all-granted branch.
		Vector row = DatabaseSession.getInstance().selectRow(RolesModule.getInstance(), v2, role);

		if (row != null) {

			// Each value is cast to Boolean and unboxed, so a non-Boolean column throws
			// ClassCastException and a null value throws NullPointerException.
			permission00 = (boolean) ((Value) row.elementAt(0)).getValue();
			permission01 = (boolean) ((Value) row.elementAt(1)).getValue();
			permission02 = (boolean) ((Value) row.elementAt(2)).getValue();
			permission03 = (boolean) ((Value) row.elementAt(3)).getValue();
			permission04 = (boolean) ((Value) row.elementAt(4)).getValue();
			permission05 = (boolean) ((Value) row.elementAt(5)).getValue();
			permission06 = (boolean) ((Value) row.elementAt(6)).getValue();
			permission07 = (boolean) ((Value) row.elementAt(7)).getValue();
			permission08 = (boolean) ((Value) row.elementAt(8)).getValue();
			permission09 = (boolean) ((Value) row.elementAt(9)).getValue();
			permission10 = (boolean) ((Value) row.elementAt(10)).getValue();
			permission11 = (boolean) ((Value) row.elementAt(11)).getValue();
			// The flag number skips here. Position 12 (column 20) feeds permission17, while
			// permission12 to permission16 are read later at positions 30, 31, 32, 36 and 37.
			permission17 = (boolean) ((Value) row.elementAt(12)).getValue();
			permission18 = (boolean) ((Value) row.elementAt(13)).getValue();
			permission19 = (boolean) ((Value) row.elementAt(14)).getValue();
			permission20 = (boolean) ((Value) row.elementAt(15)).getValue();
			permission28 = (boolean) ((Value) row.elementAt(16)).getValue();
			permission29 = (boolean) ((Value) row.elementAt(17)).getValue();
			permission30 = (boolean) ((Value) row.elementAt(18)).getValue();
			permission31 = (boolean) ((Value) row.elementAt(19)).getValue();
			permission32 = (boolean) ((Value) row.elementAt(20)).getValue();
			permission33 = (boolean) ((Value) row.elementAt(21)).getValue();
			permission34 = (boolean) ((Value) row.elementAt(22)).getValue();
			permission35 = (boolean) ((Value) row.elementAt(23)).getValue();
			permission36 = (boolean) ((Value) row.elementAt(24)).getValue();
			permission38 = (boolean) ((Value) row.elementAt(25)).getValue();
			permission39 = (boolean) ((Value) row.elementAt(26)).getValue();
			permission40 = (boolean) ((Value) row.elementAt(27)).getValue();
			permission41 = (boolean) ((Value) row.elementAt(28)).getValue();
			permission42 = (boolean) ((Value) row.elementAt(29)).getValue();
			// Positions 30 to 32 are the columns 15 to 17 that were requested out of order above.
			permission12 = (boolean) ((Value) row.elementAt(30)).getValue();
			permission13 = (boolean) ((Value) row.elementAt(31)).getValue();
			permission14 = (boolean) ((Value) row.elementAt(32)).getValue();
			// Position 33 is column 10, the one requested right after column 17.
			permission44 = (boolean) ((Value) row.elementAt(33)).getValue();
			permission45 = (boolean) ((Value) row.elementAt(34)).getValue();
			permission46 = (boolean) ((Value) row.elementAt(35)).getValue();
			permission15 = (boolean) ((Value) row.elementAt(36)).getValue();
			permission16 = (boolean) ((Value) row.elementAt(37)).getValue();
			permission47 = (boolean) ((Value) row.elementAt(38)).getValue();
			permission43 = (boolean) ((Value) row.elementAt(39)).getValue();
			permission21 = (boolean) ((Value) row.elementAt(40)).getValue();
			permission22 = (boolean) ((Value) row.elementAt(41)).getValue();
			permission25 = (boolean) ((Value) row.elementAt(42)).getValue();
			permission26 = (boolean) ((Value) row.elementAt(43)).getValue();
			permission48 = (boolean) ((Value) row.elementAt(44)).getValue();
			permission49 = (boolean) ((Value) row.elementAt(45)).getValue();
			permission50 = (boolean) ((Value) row.elementAt(46)).getValue();
			permission23 = (boolean) ((Value) row.elementAt(47)).getValue();
			permission24 = (boolean) ((Value) row.elementAt(48)).getValue();
			permission37 = (boolean) ((Value) row.elementAt(49)).getValue();
			permission51 = (boolean) ((Value) row.elementAt(50)).getValue();
			permission52 = (boolean) ((Value) row.elementAt(51)).getValue();
			// permission53 is read from position 52 (column 68) like any other flag; only the
			// no-record branch forces it false.
			permission53 = (boolean) ((Value) row.elementAt(52)).getValue();
			permission54 = (boolean) ((Value) row.elementAt(53)).getValue();
			permission55 = (boolean) ((Value) row.elementAt(54)).getValue();
			permission56 = (boolean) ((Value) row.elementAt(55)).getValue();
			permission57 = (boolean) ((Value) row.elementAt(56)).getValue();
			permission58 = (boolean) ((Value) row.elementAt(57)).getValue();
			// permission27 is read late, at position 58 (column 76).
			permission27 = (boolean) ((Value) row.elementAt(58)).getValue();
			permission59 = (boolean) ((Value) row.elementAt(59)).getValue();
			permission60 = (boolean) ((Value) row.elementAt(60)).getValue();
			// permission62 takes position 61 and permission61 takes position 62, the reverse of
			// their numbers.
			permission62 = (boolean) ((Value) row.elementAt(61)).getValue();
			permission61 = (boolean) ((Value) row.elementAt(62)).getValue();
			permission63 = (boolean) ((Value) row.elementAt(63)).getValue();
			permission64 = (boolean) ((Value) row.elementAt(64)).getValue();
			permission65 = (boolean) ((Value) row.elementAt(65)).getValue();
			permission66 = (boolean) ((Value) row.elementAt(66)).getValue();
			permission67 = (boolean) ((Value) row.elementAt(67)).getValue();
			permission68 = (boolean) ((Value) row.elementAt(68)).getValue();
			permission69 = (boolean) ((Value) row.elementAt(69)).getValue();
			permission70 = (boolean) ((Value) row.elementAt(70)).getValue();
			permission71 = (boolean) ((Value) row.elementAt(71)).getValue();
			permission72 = (boolean) ((Value) row.elementAt(72)).getValue();

		}
		//Si no hay configuración, todos los permisos salvo permission53
		else {
			// Between them, these chained statements assign all 73 flags, so nothing from a
			// previous role survives. Each chained statement sets every name in it to the
			// rightmost value.
			permission27 = true;
			permission06 = permission05 = permission04 = permission03 = permission02 = permission01 = permission00 = true;
			permission16 = permission15 = permission14 = permission13 = permission12 = permission11 = permission10 = permission09 = permission08 = permission07 = true;
			permission26 = permission25 = permission23 = permission22 = permission21 = permission20 = permission19 = permission18 = permission17 = true;
			permission43 = permission36 = permission35 = permission34 = permission33 = permission32 = permission31 = permission30 = permission29 = permission28 = true;
			permission46 = permission45 = permission44 = permission42 = permission41 = permission40 = true;
			permission47 = permission39 = permission38 = true;
			permission58 = permission57 = permission56 = permission55 = permission54 = permission52 = permission51 = permission37 = true;
			permission24 = permission50 = permission49 = permission48 = true;
			permission64 = permission63 = permission61 = permission62 = permission60 = permission59 = true;
			permission72 = permission71 = permission70 = permission69 = permission68 = permission67 = permission66 = permission65 = true;
			permission53 = false;
		}
		// The aliases are refreshed last so they mirror the flags just read; without this call
		// they would keep the previous role's values.
		publishNamedFlags();



	}

	// Retira los permisos y secciones de los módulos que no figuran en el conjunto
	static public void revokeUnlistedPermissions(HashSet gotPermit) {
		// gotPermit holds Instalaciones field labels, and each of the eight module flags is
		// cleared when its column's label is missing. An empty set clears all eight, and a null
		// set throws. Flags are only ever cleared, never set, so this must run after
		// loadPermissions, which would otherwise overwrite the result.
		if (!gotPermit.contains(Instalaciones.getInstance().getField(46).getLabel()))
			permission65 = false;
		if (!gotPermit.contains(Instalaciones.getInstance().getField(47).getLabel()))
			permission66 = false;
		if (!gotPermit.contains(Instalaciones.getInstance().getField(48).getLabel()))
			permission67 = false;
		if (!gotPermit.contains(Instalaciones.getInstance().getField(49).getLabel()))
			permission68 = false;
		if (!gotPermit.contains(Instalaciones.getInstance().getField(50).getLabel()))
			permission69 = false;
		if (!gotPermit.contains(Instalaciones.getInstance().getField(51).getLabel()))
			permission70 = false;
		// The pattern breaks here: column 43 governs permission71 and column 45 governs
		// permission72, while column 44 is not checked.
		if (!gotPermit.contains(Instalaciones.getInstance().getField(43).getLabel()))
			permission71 = false;
		if (!gotPermit.contains(Instalaciones.getInstance().getField(45).getLabel()))
			permission72 = false;

		// When a module flag is off, the flags of screens under it are cleared and its tables get
		// a page size of 1. The test reads the flag itself, so a role that already had the module
		// off gets the same cascade even when its label is listed.
		if (!permission65) {
			permission10 = false;
			permission11 = false;
			permission15 = false;
			permission16 = false;
			
			AccountingTable.getInstance().setPageSize(1);
			JournalEntries.getInstance().setPageSize(1);
			LedgerEntry.fromRegistry().setPageSize(1);
			
			ConceptTable.getInstance().setPageSize(1);
			AccountTable.getInstance().setPageSize(1);
			CostCentersTable.getInstance().setPageSize(1);
			FixedAssetModule.getInstance().setPageSize(1);
			AutoEntryDefinitions.getInstance().setPageSize(1);
			BalanceDefinitionTable.getInstance().setPageSize(1);
		}
		// With taxes off, permission21 to permission24 are cleared, and both model 347 tables
		// shrink to one row per page.
		if (!permission66) {
			permission21 = false;
			permission22 = false;
			permission23 = false;
			permission24 = false;
			
			Model347.getInstance().setPageSize(1);
			Model347Lines.getModel347Lines().setPageSize(1);
		}
		// With marketing off, permission50, permission32, permission33 and permission25 are
		// cleared before the marketing tables are shrunk.
		if (!permission67) {
			permission50 = false;
			permission32 = false;
			permission33 = false;
			permission25 = false;
			
			IncidentModule.getInstance().setPageSize(1);
			Markets.getInstance().setPageSize(1);
			CampanaTable.getInstance().setPageSize(1);
			Advertisement.getInstance().setPageSize(1);
			PublicationTable.getInstance().setPageSize(1);
			ReferenciasComerciales.lookup().setPageSize(1);
			TratamientoEmail.getInstance().setPageSize(1);
			GeographicsTable.getInstance().setPageSize(1);
			Call.getInstance().setPageSize(1);
		}
		// For permission68, permission69 and permission70 only page sizes change; no other flag is
		// cleared for them here.
		if (!permission68) {
			IsbueActivity.fromRegistry().setPageSize(1);
			UsoIsbue.lookup().setPageSize(1);
			ProjectTable.getInstance().setPageSize(1);
			ManufacturingTable.getInstance().setPageSize(1);
			ResourceTable.getInstance().setPageSize(1);
			Procedure.getInstance().setPageSize(1);
			CertificatesTable.getInstance().setPageSize(1);
		}
		if (!permission69) {
			Intervenciones.getInstance().setPageSize(1);
			WorkPart.getInstance().setPageSize(1);
			InterventionTypes.getInstance().setPageSize(1);
			TaskTableDefinition.getInstance().setPageSize(1);
			Jobs.getInstance().setPageSize(1);
		}
		if (!permission70) {
			CustomTableDefinition.getInstance().setPageSize(1);
		}
		// Republishes so the aliases show the cleared flags. permission71 and permission72 clear
		// only themselves.
		publishNamedFlags();
	}

	/**
	 * Copies every permissionNN flag to the name the menus and windows read it under, so both
	 * always hold the current role's value.
	 */
	static void publishNamedFlags() {
		// Package-private and free of database access, so calling it again is cheap. permission42,
		// permission53 and permission58 have no alias and are not copied.
		customerControl = permission00;
		articleBreakdown = permission01;
		articleMovements = permission02;
		inventoryValuation = permission03;
		stockControl = permission04;
		warehouseForecast = permission05;
		profitability = permission06;
		treasuryForecast = permission07;
		agentCommissions = permission08;
		collaboratorCommissions = permission09;
		accountingPosting = permission10;
		ledgerStatement = permission11;
		annualAccounts = permission12;
		accountingBudgets = permission13;
		monthlySummary = permission14;
		balances = permission15;
		balanceTam = permission16;
		deliveryNoteInvoicing = permission17;
		orderManagement = permission18;
		contractInvoicing = permission19;
		invoiceCollection = permission20;
		vatSummary = permission21;
		vatRegisters = permission22;
		model347 = permission23;
		sii = permission24;
		commercialVisits = permission25;
		countControl = permission26;
		locationControl = permission27;
		appConfiguration = permission28;
		distributions = permission29;
		pointOfSale = permission30;
		priceControl = permission31;
		emailSending = permission32;
		smsSending = permission33;
		setupWizard = permission34;
		genericImporter = permission35;
		imageImporter = permission36;
		supplierOrdering = permission37;
		dataChecks = permission38;
		backups = permission39;
		initialImports = permission40;
		contact = permission41;
		// No alias is set from permission42 between contact and noteBoard.
		noteBoard = permission43;
		bankReconciliation = permission44;
		purchaseInvoicing = permission45;
		supplierOrderManagement = permission46;
		spaceCleanup = permission47;
		supplierControl = permission48;
		comparator = permission49;
		telemarketing = permission50;
		purchaseInvoicePayment = permission51;
		rotations = permission52;
		// permission53 is skipped here, as is permission58 before editManagedDocuments.
		usageControl = permission54;
		rateControl = permission55;
		treasuryStatement = permission56;
		expensePayment = permission57;
		editManagedDocuments = permission59;
		editPostedDocuments = permission60;
		salesTraceability = permission61;
		purchaseTraceability = permission62;
		depositControl = permission63;
		supplierApiControl = permission64;
		// These eight module aliases are the ones revokeUnlistedPermissions may have cleared.
		accounting = permission65;
		taxes = permission66;
		marketing = permission67;
		production = permission68;
		technicalService = permission69;
		customTables = permission70;
		presenceTracking = permission71;
		dashboards = permission72;
	}
}
