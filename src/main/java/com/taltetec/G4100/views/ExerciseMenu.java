package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.ConceptTable;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.a.C.a.exports.AccountingImporter;
import com.taltetec.G4100.a.C.a.exports.SpreadsheetTransfer;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.a.accountdigits.AccountTransfer;
import com.taltetec.G4100.a.accountdigits.AuditRunner;
import com.taltetec.G4100.a.treasury.AccountBalancePanel;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.accountdigits.AuditSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

/**
 * Menú contextual para la ficha de Ejercicio.
 */
public class ExerciseMenu extends ContextMenu {

	/**
	 * When the accounting table has no records, the user is offered a first year before the menu
	 * is built.
	 */
	public ExerciseMenu(AttachmentBaseTable table) {
		super(table);
		// With no company the window is not built (ContextMenu says so): no first accounting to offer, no buttons.
		if (panel == null)
			return;
		
		// Si no hay ninguna ficha de Ejercicio, pedir los datos para crearla
		if (DatabaseSession.getInstance().countFor(AccountingTable.getInstance(), new Vector<FilterCondition>()) == 0) {
			
			// Confirmación
			IntegerField ejercicio = new IntegerField(4);
			// Proposes the current calendar year, which the user may change before confirming.
			ejercicio.setValue(new IntValue(Calendar.getInstance().get(Calendar.YEAR)));
			WatermarkedPanel panel = new NewExerciseDialog(this, ejercicio);
			panel.setLayout(new GridBagLayout());
			panel.addChild(new HelpLabel(Messages.format("noExisteNingunaFichaDe1", new String[] {Messages.get("contabilidad")})), 
					new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(Messages.get("crearlaConDatosHabituales")), 
					new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(new HelpLabel(Messages.get("ejercicio")),
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			panel.addChild(ejercicio.getInput(),
				new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
			// Nothing is created unless the user confirms. Defaults are initialized before the
			// year is created, and a null record opens nothing.
			if (Dialogs.confirmPanel(panel, Messages.format("crear1", new String[] {Messages.get("contabilidad")})) == JOptionPane.OK_OPTION) {
				InvoiceAccounting.initDefaults();
				LongValue record = InvoiceAccounting.createFiscalYear(ejercicio.readNumber().getNumber().intValue());
				if (record != null) {
					openRecord(record);
				}
			}
		}
		
		// Verificar permisos para cuentas, o para contabilidad y movimientos
		if ((AccountTable.getInstance().getPermissionLevel() >= 4) || 
		    ((AccountingTable.getInstance().getPermissionLevel() >= 4) && 
		     (JournalEntries.getInstance().getPermissionLevel() >= 4))) {
			
			// Crear menú desplegable para los diferentes generadores
			final PopupMenuPanel menu = new PopupMenuPanel();
			// The outer check admits level 4 on accounts, or on both accounting and journal
			// entries. Each item below repeats its own narrower check.
			menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
					Messages.get("nuevoEjercicio"), event -> {
				// Every menu action acts only when mode is 1, and then takes the first element of
				// the selection.
				if (mode == 1) {
					LongValue idEjercicioAnterior = (LongValue) selection.elementAt(0);
					// Cargar datos de la contabilidad anterior
					Vector<FilterCondition> conditions = new Vector<>();
					// The order of these five columns fixes the indexes read below: 0 is field 5,
					// 1 is field 7, 2 is field 1, 3 is field 3 and 4 is field 0.
					conditions.add(new FilterCondition(table.getField(5)));
					conditions.add(new FilterCondition(table.getField(7)));
					conditions.add(new FilterCondition(table.getField(1)));
					conditions.add(new FilterCondition(table.getField(3)));
					conditions.add(new FilterCondition(table.getField(0)));
					Vector<Value> row = DatabaseSession.getInstance().queryByAgent(table, conditions, idEjercicioAnterior);
					if (row != null) {
						// Field 5 holds the link to the following year. Once it is set, this year
						// cannot be rolled over again.
						if (!row.get(0).isEmpty()) {
							SpeechUtil.playSound("mal.wav");
							Dialogs.showError(Messages.format("elCampo1DebeEstarVacio",
											new String[]{Messages.get("contabilidadSiguiente")}));
							return;
						}
						// The end date is required because the new year's start is derived from
						// it.
						if (row.get(1).isEmpty()) {
							SpeechUtil.playSound("mal.wav");
							Dialogs.showError(Messages.format("elCampo1EsNecesario",
											new String[]{Messages.get("fechaFinal")}));
							return;
						}
						// Calcular las fechas de inicio y final
						CalendarDate inicioSiguienteEjercicio = ((CalendarDate) row.get(1)).addDays(1);
						CalendarDate finalSiguienteEjercicio = inicioSiguienteEjercicio.endOfYear();
						// Calcular el nombre de la nueva contabilidad
						String tituloSiguienteEjercicio = String.valueOf(inicioSiguienteEjercicio.getYear());
						String tituloEjercicioAnterior = row.get(2).asText();
						String textoSustituir = row.get(3).asText();
						// Example: title "Empresa 2023" with text "2023" becomes "Empresa 2024".
						// If the text is empty or not found in the title, the result is "Empresa
						// 2023 2024".
						if ((textoSustituir.isEmpty()) || (!tituloEjercicioAnterior.contains(textoSustituir))) {
							tituloEjercicioAnterior += (" " + tituloSiguienteEjercicio);
						} else {
							tituloEjercicioAnterior = tituloEjercicioAnterior.replace(textoSustituir, tituloSiguienteEjercicio);
						}
						// Crear la siguiente contabilidad
						Vector sections = new Vector<>();
						// Fields and values are paired by position, so both lists must keep the
						// same order and length.
						sections.add(table.getField(0));
						sections.add(table.getField(1));
						sections.add(table.getField(3));
						sections.add(table.getField(4));
						sections.add(table.getField(6));
						sections.add(table.getField(7));
						Vector<Value> values = new Vector<>();
						// Field 0 is copied unchanged from the previous year, and field 4 points
						// back to it.
						values.add(row.get(4));
						values.add(new TextValue(tituloEjercicioAnterior));
						// The bare year text goes into field 3, so the next rollover finds it in
						// the title and replaces it.
						values.add(new TextValue(tituloSiguienteEjercicio));
						values.add(idEjercicioAnterior);
						values.add(inicioSiguienteEjercicio);
						values.add(finalSiguienteEjercicio);
						LongValue idSiguienteEjercicio = DatabaseSession.getInstance().firstRecord(table, sections, values, true);
						// Actualizar el enlace desde la contabilidad anterior
						Vector links = new Vector<>();
						links.add(table.getField(5));
						values = new Vector<>();
						values.add(idSiguienteEjercicio);
						// Setting field 5 on the previous year is what makes the empty check above
						// refuse a second rollover from it.
						DatabaseSession.getInstance().updateLinks(table, idEjercicioAnterior, links, values);
						// Copiar las cuentas
						new AccountTransfer(idSiguienteEjercicio).prepareTransfer(false);
						// Pasar los saldos anteriores
						AccountBalancePanel importer = new AccountBalancePanel(7);
						importer.selectAccount(DatabaseSession.getInstance().loadRecord(AccountingTable.getInstance(), idSiguienteEjercicio));
						// The loop that follows repeats confirmOpening until it returns true, with
						// no limit on attempts.
						importer.refresh();
						while (!importer.confirmOpening(false));
						// Abrir la ficha creada
						openRecord(idSiguienteEjercicio);
						// Mostrar mensaje de confirmación
						Dialogs.showInfo(Messages.get("completadoConExito"));
					}
				}
			}));
			if (AccountTable.getInstance().getPermissionLevel() >= 4) {
				menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.format("generar1", new String[] {Messages.get("planGeneralContable")}), event -> {
					if (mode == 1) {
						saveFavorite((LongValue) selection.elementAt(0));
					}
				}));
			}
			if (ConceptTable.getInstance().getPermissionLevel() >= 4) {
				menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.format("generar1", new String[] {Messages.get("conceptos")}), event -> {
					if (mode == 1) {
						generateConcepts((LongValue) selection.elementAt(0));
					}
				}));
			}
			if ((AccountTable.getInstance().getPermissionLevel() >= 4) &&
					(ConceptTable.getInstance().getPermissionLevel() >= 4)) {
				menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.get("trasvaseDeCuentasYConceptos"), event -> {
					if (mode == 1) {
						MenuActions.showAccountTransfer((LongValue) selection.elementAt(0));
					}
				}));
			}
			if ((AccountingTable.getInstance().getPermissionLevel() >= 4) &&
					(JournalEntries.getInstance().getPermissionLevel() >= 4)) {
				menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.get("apertura"), event -> {
					if (mode == 1) {
						MenuActions.showBalanceControl((LongValue) selection.elementAt(0));
					}
				}));
			}
			if (JournalEntries.getInstance().getPermissionLevel() >= 4) {
				menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.get("regularizacionYCierre"), event -> {
					if (mode == 1) {
						MenuActions.showBalanceControlAlt((LongValue) selection.elementAt(0));
					}
				}));
			}
			// Añadir botón para mostrar menú desplegable
			final ImageButton utilidades = new ImageButton("utilidades.png", ThemeManager.largeSpacing);
			utilidades.setTooltip(Messages.get("utilidades"));
			utilidades.addActionListener(event -> menu.showAt(utilidades, 10, 10));
			getPanelLayout().addSeparator();
			getPanelLayout().addChild(utilidades);
			
			/*
			 * Si se tienen permisos sobre los archivos "plan de cuentas", "conceptos"
			 * y "movimientos", añadir botones para importar desde otras aplicaciones
			 */
			if (AccountTable.getInstance().getPermissionLevel() >= 4 &&
				ConceptTable.getInstance().getPermissionLevel() >= 4 &&
				JournalEntries.getInstance().getPermissionLevel() >= 4) {
				SmallActionMenuItem otraAplicacion = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.get("otraAplicacion"), (e) -> AccountingImporter.startImport(new ExerciseSelectionHandler(ExerciseMenu.this)));
				// These two items go on the active panel, not into the popup. The first ignores
				// mode and selection, and the year chosen in the importer is opened through the
				// handler.
				getPanelLayout().active.addChild(otraAplicacion);
				SmallActionMenuItem importar = new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.get("importar") + " (EI2)", (e) -> {
					if (mode == 1) {
						SpreadsheetTransfer.importSpreadsheet((LongValue) selection.elementAt(0));
					}
				});
				getPanelLayout().active.addChild(importar);
			}
			
			// Auditoría del ejercicio
			if (RolePermissions.dataChecks) {
				menu.addChild(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing),
						Messages.get("auditoria"), e -> {
					if (mode == 1) {
						AuditSettings settings = new AuditSettings();
						// All five options are switched off, and only the year is set.
						settings.deletedData = false;
						settings.repeatedCodes = false;
						settings.repeatedFields = false;
						settings.traceability = false;
						settings.decimals = false;
						settings.exercise = (LongValue) selection.get(0);
						AuditRunner.runAuditWith(settings);
					}
				}));
			}
		}
	}
	
	/**
	 * Generar el plan general contable en una ficha de Ejercicio
	 * @param 	idEjercicio	Ejercicio donde se guardará el plan contable
	 */
	private void saveFavorite(LongValue idEjercicio) {
		// Preparar selección
		RadioButtonField radioCompleto = new RadioButtonField(Messages.get("completo"));
		RadioButtonField radioSimplificado = new RadioButtonField(Messages.get("simplificado"));
		// The group keeps the options exclusive and the complete plan is preselected, so a file is
		// always chosen on OK.
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioCompleto.getButton());
		bg.add(radioSimplificado.getButton());
		WatermarkedPanel panel = new GeneratePlanDialog(this, radioCompleto);
		panel.addChild(radioCompleto);
		panel.addChild(radioSimplificado);
		radioCompleto.setSelected(true);
		// Mostrar selección
		if (Dialogs.confirmPanel(panel, Messages.format("generar1", new String[] {Messages.get("planGeneralContable")})) == JOptionPane.OK_OPTION) {
			if (radioCompleto.isSelected()) {
				importPlan(idEjercicio, "planCompleto.txt");
			} else if (radioSimplificado.isSelected()) {
				importPlan(idEjercicio, "planSimplificado.txt");
			}
		}
	}
	
	/**
	 * Cargar el archivo con el plan contable
	 * @param 	idEjercicio		Ejercicio donde se guardará el plan contable
	 * @param 	archivo			Archivo donde está guardado el plan contable
	 */
	private void importPlan(LongValue idEjercicio, final String archivo) {
		// The import runs on its own thread. loadPlan catches its own exceptions and returns on
		// cancel, so close runs in every case; success is shown unless loadPlan reports a failure.
		final ProgressDialog progress = new ProgressDialog(Messages.get("importando"), false, false);
		new Thread(() -> {
			progress.showDialog();
			boolean loaded = loadPlan(idEjercicio, archivo, progress);
			progress.close();
			if (loaded) Dialogs.showInfo(Messages.get("completadoConExito"));
			else Dialogs.showError(Messages.get("error"));
		}).start();
	}
	
	/**
	 * Cargar el archivo con el plan contable sin mostrar la barra de progreso
	 * @param 	idEjercicio		Ejercicio donde se guardará el plan contable
	 * @param 	archivo			Archivo donde está guardado el plan contable
	 * @param 	progress		Barra de progreso
	 */
	public static boolean loadPlan(LongValue idEjercicio, final String archivo, ProgressDialog progress) {
		// Public and static so it can run without this menu. Pass null as progress to run without
		// a bar.
		try {
			// Obtener las cuentas que ya existen
			@SuppressWarnings("unchecked")
			HashSet<String> existentes = new HashSet<String>();
			Vector<FilterCondition> resultSelection = new Vector<FilterCondition>();
			resultSelection.add(new FilterCondition(AccountTable.getInstance().getCodeField()));
			Vector<FilterNode> conditions = new Vector<>();
			// Only codes of accounts linked to this year through field 0 are read.
			conditions.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getField(0)), idEjercicio));
			// Obtener las cuentas existentes
			Vector<Vector<Value>> rows = DatabaseSession.getInstance().queryFromStart((AttachmentBaseTable) AccountTable.getInstance(), resultSelection, conditions);
			for (Vector<Value> row : rows) {
				existentes.add(row.get(0).asText());
			}
			// Confirmation is asked only when the year already has accounts. Existing codes are
			// kept and never overwritten.
			if (!existentes.isEmpty()) {
				// Ya existen cuentas, pedir confirmación
				if (Dialogs.confirmMessage(Messages.format("tieneFichasDe1Asociadas", new String[] {Messages.get("cuentas")}) + "\n" +
						Messages.get("seAgregaranLasQueNoExistan")) != JOptionPane.OK_OPTION) {
					// Cancelado
					return true;
				}
			}
			// Obtener los datos para importar
			Vector<Vector<Value>> valores = FileDialogs.parseCsv(
					new InputStreamReader(ExerciseMenu.class.getResourceAsStream("/com/estudioinformatica/G4100/datos/planesContables/" + archivo), "UTF-8"),
					',', '"');
			// Obtener los límites de los grupos de cuentas
			String[] niveles = ValueCache.getByName("digitos_por_nivel_cuentas").asText().split(",");
			Vector<Integer> digitos = new Vector<>();
			int total = 0;
			for (String nivel : niveles) {
				try {
					total += Integer.parseInt(nivel.trim());
					digitos.add(total);
				} catch (Exception e) { /* Ignorar */ }
			}
			// Añadir las cuentas obtenidas que no existan
			Vector secciones = new Vector<>();
			secciones.add(AccountTable.getInstance().getField(0));
			secciones.add(AccountTable.getInstance().getCodeField());
			secciones.add(AccountTable.getInstance().getField(1));
			Vector<Vector<Value>> valoresNuevas = new Vector<>();
			if (progress != null) {
				// The maximum is the number of file rows, including skipped ones, since step is
				// called once per row.
				progress.setProgress(valores.size());
			}
			for (Vector<Value> valorFila : valores) {
				String identificador = valorFila.firstElement().asText();
				// Only codes whose length matches one of the cumulative totals are imported. Other
				// rows still count toward progress.
				if (digitos.contains(identificador.length())) {
					if (!existentes.contains(identificador)) {
						Vector<Value> valoresNuevaFila = new Vector<>();
						valoresNuevaFila.add(idEjercicio);
						valoresNuevaFila.add(new NumericValue(identificador));
						valoresNuevaFila.add(valorFila.elementAt(1));
						valoresNuevas.add(valoresNuevaFila);
					}
				}
				if (progress != null) {
					progress.step();
				}
			}
			// Insertar en la base de datos
			DatabaseSession.getInstance().queryAll(AccountTable.getInstance(), secciones, valoresNuevas, false);
			return true;
		} catch (Exception e) {
			// Errors are only printed; false tells the caller that nothing was imported.
			e.printStackTrace();
			return false;
		}			
	}
	
	/**
	 * Generar los conceptos predefinidos en una ficha de Ejercicio
	 * @param 	idEjercicio	Ejercicio donde se guardarán los conceptos
	 */
	private void generateConcepts(LongValue idEjercicio) {
		// Preparar selección
		RadioButtonField radioSimplificado = new RadioButtonField(Messages.get("simplificado"));
		RadioButtonField radioAmpliado = new RadioButtonField(Messages.get("ampliado"));
		ButtonGroup bg = new ButtonGroup();
		bg.add(radioSimplificado.getButton());
		bg.add(radioAmpliado.getButton());
		WatermarkedPanel panel = new GenerateConceptsDialog(this, radioSimplificado);
		panel.addChild(radioSimplificado);
		panel.addChild(radioAmpliado);
		radioSimplificado.setSelected(true);
		// Mostrar selección
		if (Dialogs.confirmPanel(panel, Messages.format("generar1", new String[] {Messages.get("conceptos")})) == JOptionPane.OK_OPTION) {
			// The simplified set is preselected, so a file is always chosen on OK.
			if (radioSimplificado.isSelected()) {
				importConcepts(idEjercicio, "simplificado.txt");
			} else if (radioAmpliado.isSelected()) {
				importConcepts(idEjercicio, "ampliado.txt");
			}
		}
	}
	
	/**
	 * Cargar el archivo con los conceptos predefinidos
	 * @param 	idEjercicio		Ejercicio donde se guardarán los conceptos
	 * @param 	archivo			Archivo donde están guardados los conceptos
	 */
	private void importConcepts(LongValue idEjercicio, final String archivo) {
		// Same flow as importPlan: the success message shows after loadConcepts returns, whether
		// it imported or was cancelled; a failure shows an error instead.
		final ProgressDialog progress = new ProgressDialog(Messages.get("importando"), false, false);
		new Thread(() -> {
			progress.showDialog();
			boolean loaded = loadConcepts(idEjercicio, archivo, progress);
			progress.close();
			if (loaded) Dialogs.showInfo(Messages.get("completadoConExito"));
			else Dialogs.showError(Messages.get("error"));
		}).start();
	}
	
	/**
	 * Cargar el archivo con los conceptos predefinidos sin mostrar la barra de progreso
	 * @param 	idEjercicio		Ejercicio donde se guardarán los conceptos
	 * @param 	archivo			Archivo donde están guardados los conceptos
	 * @param 	progress		Barra de progreso
	 */
	public static boolean loadConcepts(LongValue idEjercicio, final String archivo, ProgressDialog progress) {
		try {
			// Obtener los conceptos que ya existen
			@SuppressWarnings("unchecked")
			HashSet<String> existentes = new HashSet<String>();
			Vector<FilterCondition> resultSelection = new Vector<FilterCondition>();
			resultSelection.add(new FilterCondition(ConceptTable.getInstance().getCodeField()));
			Vector<FilterNode> conditions = new Vector<>();
			// Only codes of concepts linked to this year through field 0 are read.
			conditions.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getField(0)), idEjercicio));
			// Obtener los conceptos existentes
			Vector<Vector<Value>> rows = DatabaseSession.getInstance().queryFromStart((AttachmentBaseTable) ConceptTable.getInstance(), resultSelection, conditions);
			for (Vector<Value> row : rows) {
				existentes.add(row.get(0).asText());
			}
			if (!existentes.isEmpty()) {
				// Ya existen conceptos, pedir confirmación
				if (Dialogs.confirmMessage(Messages.format("tieneFichasDe1Asociadas", new String[] {Messages.get("conceptos")}) + "\n" +
						Messages.get("seAgregaranLasQueNoExistan")) != JOptionPane.OK_OPTION) {
					// Cancelado
					return true;
				}
			}
			// Obtener los datos para importar
			Vector<Vector<Value>> valores = FileDialogs.parseCsv(
					new InputStreamReader(ExerciseMenu.class.getResourceAsStream("/com/estudioinformatica/G4100/datos/conceptosContables/" + archivo), "UTF-8"),
					',', '"');
			// Añadir los conceptos obtenidos que no existan
			Vector secciones = new Vector<>();
			secciones.add(ConceptTable.getInstance().getField(0));
			secciones.add(ConceptTable.getInstance().getCodeField());
			secciones.add(ConceptTable.getInstance().getField(1));
			Vector<Vector<Value>> valoresNuevas = new Vector<>();
			if (progress != null) {
				progress.setProgress(valores.size());
			}
			for (Vector<Value> valorFila : valores) {
				String identificador = valorFila.firstElement().asText();
				// Unlike accounts, concepts are not filtered by code length. Every code not
				// already present is added.
				if (!existentes.contains(identificador)) {
					Vector<Value> valoresNuevaFila = new Vector<>();
					valoresNuevaFila.add(idEjercicio);
					valoresNuevaFila.add(new NumericValue(identificador));
					valoresNuevaFila.add(valorFila.elementAt(1));
					valoresNuevas.add(valoresNuevaFila);
				}
				if (progress != null) {
					progress.step();
				}
			}
			// Insertar en la base de datos
			DatabaseSession.getInstance().queryAll(ConceptTable.getInstance(), secciones, valoresNuevas, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}			
	}
	
}
