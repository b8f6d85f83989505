/*
 * Builds the context menu for the fixed-asset table on top of the base ContextMenu: after a
 * separator it adds a posting button, a traceability button, a depreciation report button and a
 * control report item, and it overrides collectRowValues to lay out the record form. Each action
 * reads the keys at click time from inherited state: in mode 1 only the first element of
 * selection, in mode 3 the marked records of selection2. The posting action asks for an accounting
 * and a fiscal or accounting line type, reads that accounting's date limits, finds matching
 * amortization lines and hands them to InvoiceAccounting.postAmortization, which calls refresh
 * when done.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.MapPanel;
import com.taltetec.G4100.forms.panels.ReadPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.ReadableRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Menú contextual del panel de Inmovilizado.
 */
public class FixedAssetMenu extends com.taltetec.G4100.views.ContextMenu {

	/**
	 * The base constructor must run first so getPanelLayout returns the inherited layout; every
	 * control here is appended after what the base class placed there.
	 */
	public FixedAssetMenu(AttachmentBaseTable pTabla) {
		super(pTabla);
		
		this.getPanelLayout().addSeparator();
		// Both the fixed-asset table and JournalEntries need access level 4 or more; otherwise the
		// posting button is never created or added.
		if (pTabla.getAccessLevel() >= 4 && JournalEntries.getInstance().getAccessLevel() >= 4) {
			// Botón de tramitar bienes de inmovilizado.
			ImageButton mBotonTramitar = new ImageButton("tramitar.png",
					ThemeManager.largeSpacing);
			// Starts empty, so a mode other than 1 or 3, or mode 3 with nothing marked, leaves
			// mClaves empty and the click does nothing.
			mBotonTramitar.addClickListener(event -> {
				// Si no hay registros marcados o seleccionados, salimos.
				Vector<LongValue> mClaves = new Vector<>();
				if (mode == 1) {
					mClaves.add((LongValue) selection.elementAt(0));
				} else if (mode == 3) {
					mClaves = selection2.getMarkedRecords();
				}
				if (!mClaves.isEmpty()) {
					// Pedimos la contabilidad y el tipo de líneas a contabilizar.
					CodeSearchPanel mPanelBuscador = new CodeSearchPanel(
							AccountingTable.getInstance());
					// The search panel starts on the accounting stored in ValueCache under
					// "contabilidad_por_defecto".
					mPanelBuscador.setDefaultValue(ValueCache.getByName(
								"contabilidad_por_defecto"));
					RadioButtonField mChkFiscales = new RadioButtonField(
							Messages.get("fiscal"));
					RadioButtonField mChkContables = new RadioButtonField(
							Messages.get("contable"));
					// The ButtonGroup makes the two radio buttons exclusive, and fiscal starts
					// checked, so mChkFiscales.isChecked alone decides which line table is
					// searched below.
					ButtonGroup mGrupo = new ButtonGroup();
					mGrupo.add(mChkFiscales.getRadioButton());
					mGrupo.add(mChkContables.getRadioButton());
					mChkFiscales.setChecked(true);
					WatermarkedPanel mPanel = new WatermarkedPanel();
					mPanel.addChild(mPanelBuscador.getPanel());
					mPanel.addChild(mChkFiscales);
					mPanel.addChild(mChkContables);
					// Posting goes ahead only when the dialog returns 0; any other result drops
					// the whole action.
					if (Dialogs.acceptCancelPanel(mPanel,
							Messages.get("contabilizar")) == 0) {
						// Fechas límite de la contabilidad seleccionada.
						CalendarDate mDesde = null, mHasta = null;
						// Reads columns 6 and 7 of the chosen accounting record, cast below to
						// CalendarDate; if readRecord returns null both limits stay null and no
						// date filter is added.
						Vector mCampos = new Vector<>();
						mCampos.add(new FilterCondition(AccountingTable.getInstance().getItem(6)));
						mCampos.add(new FilterCondition(AccountingTable.getInstance().getItem(7)));
						Vector v = DatabaseSession.getInstance().readRecord(AccountingTable.getInstance(),
								mCampos, mPanelBuscador.getSelection().getKey());
						if (v != null) {
							// Positions in v follow the order of mCampos, so index 0 is item 6 and
							// index 1 is item 7.
							mDesde = (CalendarDate) v.get(0);
							mHasta = (CalendarDate) v.get(1);
						}
						Vector mDots;
						if (mChkFiscales.isChecked()) {
							// Buscamos las líneas fiscales de los bienes seleccionados.
							Vector<FilterNode> mFiltros = new Vector<>();
							// Column 0 of the fiscal line table is matched against the whole list
							// of selected asset keys.
							mFiltros.add(new FilterNode(new FilterCondition(
									FiscalAmortizationLineTable.getInstance().getItem(0)), mClaves));
							// Each date filter on column 1 is added only when the accounting
							// supplied that limit, mDesde with code 3 and mHasta with code 4.
							if (mDesde != null) {
								mFiltros.add(new FilterNode(new FilterCondition(
										FiscalAmortizationLineTable.getInstance().getItem(1)),
										mDesde, 3));
							}
							if (mHasta != null) {
								mFiltros.add(new FilterNode(new FilterCondition(
										FiscalAmortizationLineTable.getInstance().getItem(1)),
										mHasta, 4));
							}
							// Lines are kept only when column 3 equals false.
							mFiltros.add(new FilterNode(new FilterCondition(
											FiscalAmortizationLineTable.getInstance().getItem(3)),
									new BooleanValue(false)));
							mDots = RecordSearchDialog.findRecords(
									FiscalAmortizationLineTable.getInstance(), mFiltros,
									DatabaseSession.getInstance());
						} else {
							// Búsqueda de líneas de amortización contables.
							Vector<FilterNode> mFiltros = new Vector<>();
							// Same filter set as the fiscal branch, built on
							// AccountingAmortizationLineTable instead.
							mFiltros.add(new FilterNode(new FilterCondition(
									AccountingAmortizationLineTable.getInstance().getItem(0)), mClaves));
							if (mDesde != null) {
								mFiltros.add(new FilterNode(new FilterCondition(
										AccountingAmortizationLineTable.getInstance().getItem(1)),
										mDesde, 3));
							}
							if (mHasta != null) {
								mFiltros.add(new FilterNode(new FilterCondition(
										AccountingAmortizationLineTable.getInstance().getItem(1)),
										mHasta, 4));
							}
							mFiltros.add(new FilterNode(new FilterCondition(
											AccountingAmortizationLineTable.getInstance().getItem(3)),
									new BooleanValue(false)));
							mDots = RecordSearchDialog.findRecords(
									AccountingAmortizationLineTable.getInstance(), mFiltros,
									DatabaseSession.getInstance());
						}
						// A null or empty result posts nothing.
						if (mDots != null && !mDots.isEmpty()) {
							// The refresh callback reloads this menu's view after posting; the
							// boolean tells postAmortization which line type was found.
							InvoiceAccounting.postAmortization(mDots,
									event1 -> refresh(), mPanelBuscador.getSelection().getKey(),
									mChkFiscales.isChecked());
						}
					}
				}
			});
			mBotonTramitar.setTooltip(Messages.get("gestionar"));
			this.getPanelLayout().addChild(mBotonTramitar);
		}
		// Botón de mostrar trazabilidad.
		ImageButton mBotonTrazabilidad = new ImageButton("trazabilidad.png",
				ThemeManager.largeSpacing);
		// Traceability works only in mode 1, for the first selected key; in any other mode the
		// click is ignored.
		mBotonTrazabilidad.addClickListener(event -> {
			if (mode == 1) {
				MenuActions.showTraceabilityFor((LongValue) selection.elementAt(0),
						FixedAssetModule.getInstance());
			}
		});
		mBotonTrazabilidad.setTooltip(Messages.get("trazabilidad"));
		this.getPanelLayout().addChild(mBotonTrazabilidad);
		// Botón de mostrar informe de amortizaciones.
		ImageButton mBotonAmortizaciones = new ImageButton("comodin.png",
				ThemeManager.largeSpacing);
		mBotonAmortizaciones.setTooltip(Messages.get("amortizaciones"));
		// Keys are gathered the same way as for posting, except that mClaves stays null outside
		// modes 1 and 3.
		mBotonAmortizaciones.addClickListener(event -> {
			Vector<LongValue> mClaves = null;
			if (mode == 1) {
				mClaves = new Vector<>();
				mClaves.add((LongValue) selection.elementAt(0));
			} else if (mode == 3) {
				mClaves = selection2.getMarkedRecords();
			}
			if (mClaves != null && mClaves.size() > 0) {
				// Comprobamos que todos los inmovilizados tienen fecha de compra.
				Vector<FilterNode> mFiltros = new Vector<>();
				// Counts the selected assets (helper field in mClaves) whose item 5 matches a null
				// value under code 12; as the existing comment says, this checks that each asset
				// has a purchase date.
				mFiltros.add(new FilterNode(new FilterCondition(
					FixedAssetModule.getInstance().getHelper()), mClaves));
				mFiltros.add(new FilterNode(new FilterCondition(
					FixedAssetModule.getInstance().getItem(5)),
					                        null, 12));
				int mCuantos = DatabaseSession.getInstance().countFor(
					FixedAssetModule.getInstance(), mFiltros);
				// Any positive count shows an error and the report is not opened.
				if (mCuantos > 0) {
					Dialogs.showError(Messages.get("hayInmovilizadosSinFechaDeCompra"));
				} else {
					MenuActions.showDepreciationReport(mClaves);
				}
			}
		});
		this.getPanelLayout().addChild(mBotonAmortizaciones);
		// Botón de mostrar informe de control.
		this.getPanelLayout().sortMode.addChild(new SmallActionMenuItem(
				IconLoader.load("control.png", ThemeManager.largeSpacing,
						ThemeManager.largeSpacing),
				Messages.format("controlDe1", new String[] {
				Messages.get("inmovilizado") }), event -> {
					// Unlike the other actions, an empty or missing selection still does something
					// here: it opens the general assets control report.
					Vector<LongValue> mClaves = null;
					if (mode == 1) {
						mClaves = new Vector<>();
						mClaves.add((LongValue) selection.get(0));
					} else if (mode == 3) {
						mClaves = selection2.getMarkedRecords();
					}
					if (mClaves == null || mClaves.isEmpty()) {
						MenuActions.showAssetsControl();
					} else {
						MenuActions.showAssetsControlWith(mClaves);
					}
				}));
	}

	/**
	 * Fills the form layout in place: widgets go into the last group of the last column, and
	 * adding a new Vector to that column starts the next group. pTitulos and pGrupos grow
	 * together, one title per group, so their indexes stay aligned. Each field is added only when
	 * its item is not hidden, and the order of the calls is the on-screen order.
	 */
	@Override protected void collectRowValues(Vector pColumnas,
			Vector pPaneles, Vector pTitulos,
			Vector pGrupos) {

		// Item 0 goes into whatever group is last in the last column when this method is called.
		if (!source.getItem(0).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ActionRow(new FilterCondition(
					source.getItem(0))));
		}
		if (!source.getItem(2).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ActionRow(new FilterCondition(
					source.getItem(2))));
		}
		if (!source.getItem(21).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ActionRow(new FilterCondition(
					source.getItem(21))));
		}
		if (!source.getItem(5).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ComboPanel(new FilterCondition(
					source.getItem(5))));
		}
		if (!source.getItem(6).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ComboPanel(new FilterCondition(
					source.getItem(6))));
		}
		if (!source.getItem(27).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new TextFieldRow(new FilterCondition(
					source.getItem(27))));
		}
		((Vector) pColumnas.lastElement()).add(new Vector());
		// The following read-only and map fields land in the group just opened.
		if (!source.getItem(22).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ReadPanel(new FilterCondition(
					source.getItem(22))));
		}
		if (!source.getItem(1).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ReadPanel(new FilterCondition(
					source.getItem(1))));
		}
		if (!source.getItem(3).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new MapPanel(new FilterCondition(
					source.getItem(3))));
		}
		if (!source.getItem(4).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ReadPanel(new FilterCondition(
					source.getItem(4))));
		}
		if (!source.getItem(23).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ReadPanel(new FilterCondition(
					source.getItem(23))));
		}
		if (!source.getItem(7).isHidden()) {
			((Vector) ((Vector) pColumnas.lastElement()).lastElement()).add(
				new ReadPanel(new FilterCondition(
					source.getItem(7))));
		}
		((Vector) pColumnas.lastElement()).add(new Vector());
		// The description tab's title and group are added together and only when item 8 is
		// visible, so no tab appears without content.
		if (!source.getItem(8).isHidden()) {
			pTitulos.add(Messages.get("descripcion"));
			pGrupos.add(new Vector());
			((Vector) pGrupos.lastElement()).add(new Vector());
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new FormPanel(new FilterCondition(
					source.getItem(8))));
		}
		// The amortization tab is always added, even when every one of its fields is hidden.
		pTitulos.add(Messages.get("amortizacion"));
		pGrupos.add(new Vector());
		((Vector) pGrupos.lastElement()).add(new Vector());
		if (!source.getItem(9).isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadPanelWithFont(new FilterCondition(
					source.getItem(9))));
		}
		if (!source.getItem(19)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadPanelWithFont(new FilterCondition(
					source.getItem(19))));
		}
		if (!source.getItem(12)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ComboBoxPanel(new FilterCondition(
					source.getItem(12))));
		}
		if (!source.getItem(10).isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new FontFieldPanel(new FilterCondition(
					source.getItem(10))));
		}
		if (!source.getItem(11)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ButtonPanel(new FilterCondition(
					source.getItem(11))));
		}
		if (!source.getItem(13)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ComboBoxPanel(new FilterCondition(
					source.getItem(13))));
		}
		((Vector) pGrupos.lastElement()).add(new Vector());
		// Items 14, 20, 17, 15, 16 and 18 mirror the first amortization group, in a second group
		// of the same tab.
		if (!source.getItem(14)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadPanelWithFont(new FilterCondition(
					source.getItem(14))));
		}
		if (!source.getItem(20)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadPanelWithFont(new FilterCondition(
					source.getItem(20))));
		}
		if (!source.getItem(17)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ComboBoxPanel(new FilterCondition(
					source.getItem(17))));
		}
		if (!source.getItem(15).isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new FontFieldPanel(new FilterCondition(
					source.getItem(15))));
		}
		if (!source.getItem(16)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ButtonPanel(new FilterCondition(
					source.getItem(16))));
		}
		if (!source.getItem(18)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ComboBoxPanel(new FilterCondition(
					source.getItem(18))));
		}
		((Vector) pGrupos.lastElement()).add(new Vector());
		// The accounting tab is also always added, holding items 24 to 26 when visible.
		pTitulos.add(Messages.get("contabilidad"));
		pGrupos.add(new Vector());
		((Vector) pGrupos.lastElement()).add(new Vector());
		if (!source.getItem(24)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadableRow(new FilterCondition(
					source.getItem(24))));
		}
		if (!source.getItem(25)
				.isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadableRow(new FilterCondition(
					source.getItem(25))));
		}
		if (!source.getItem(26).isHidden()) {
			((Vector) ((Vector) pGrupos.lastElement()).lastElement()).add(
				new ReadableRow(new FilterCondition(
					source.getItem(26))));
		}
	}
}
