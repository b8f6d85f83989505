package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.support.callbacks.Supplier;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.pricing.ArticleLookup;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.search.RecordSearchDialog;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.views.ContextMenu;
import com.taltetec.G4100.views.RecordFormController;
import com.taltetec.G4100.views.RecordPanel;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.profile.ProfileSettings;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.settings2.AbstractListSetting;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * Componente de búsqueda por código con soporte de picker y barcode
 */
public class CodeSearchPanel extends BaseField {
	/** Campo de entrada de código */
	public TextFieldPanel searchField;
	/** The entry of this field; the record window adds its filter and history entries to its menu. */
	public TextFieldPanel editor;

	/** Panel de texto para mostrar descripción */
	HelpLabel textPanel;

	/** Identificador del registro seleccionado */
	long itemId;

	/** Último texto buscado */
	String itemText;

	/** Filtros activos */
	Vector filterItems = new Vector();

	/** Filtros base */
	Vector baseItems = new Vector();

	/** Proveedor de resultados de búsqueda */
	Supplier resultProvider = new OwnerResultProvider(this);

	/** Controlador de formulario */
	RecordFormController listener = null;

	/** Catálogo fuente */
	CatalogBase source;

	RecordFormController closeListener = null;

	/** Panel de selección actual */
	RecordPanel pickerSession = null;

	/**
	 * Constructor con filtro de columna
	 */
	public CodeSearchPanel(FilterCondition condition) {
		this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth,
				ThemeManager.toolbarHeight);
	}

	/**
	 * Constructor completo con filtro de columna y estilos
	 */
	public CodeSearchPanel(FilterCondition condition, Font font, int charWidth, int height) {
		// A ClassCastException follows if the condition's column is not a ListField.
		super(condition, new WatermarkedPanel());
		source = ((ListField) condition.column).getSource();
		this.baseItems = ((ListField) condition.column).getItems();
		// filterItems shares the same Vector as baseItems until applyFilter replaces it with a
		// copy.
		this.filterItems = baseItems;
		initLayout(font, charWidth, height, true);
	}

	/**
	 * Constructor con catálogo fuente
	 */
	public CodeSearchPanel(CatalogBase source) {
		// With no condition, baseItems and filterItems stay the empty vectors set at declaration.
		super((FilterCondition) null, new WatermarkedPanel());
		this.source = source;
		initLayout(ThemeManager.bodyFont, ThemeManager.borderWidth,
				ThemeManager.toolbarHeight, true);
	}

	/**
	 * Establece el listener de formulario
	 */
	public void setListener(RecordFormController listener) {
		this.listener = listener;
	}

	/**
	 * Aplica filtros sobre los resultados
	 */
	public void applyFilter(Vector items) {
		// Rebuilds from a copy of the base filters on every call, so extra filters never pile up
		// across calls and baseItems is left untouched.
		filterItems = FilterNode.copyAll(baseItems);
		filterItems.addAll(items);
	}

	/**
	 * Establece el proveedor de resultados
	 */
	public void setResultProvider(Supplier provider) {
		resultProvider = provider;
	}

	/**
	 * Configura la disposición de componentes
	 */
	private void initLayout(Font font, int charWidth, int height, boolean withWidth) {
		// Masked codes get a field and numeric document sized to the mask's total width.
		if (source instanceof AttachmentBaseTable
				&& ((AttachmentBaseTable) source).getAuxiliaryField().masked) {
			searchField = new TextFieldPanel(
					MaskFormatter2.totalWidth(((AttachmentBaseTable) source).getAuxiliaryField()),
					font, charWidth, height);
			editor = searchField;
			searchField.setDocument3(DocumentFactory.createNumericDocument(MaskFormatter2
					.totalWidth(((AttachmentBaseTable) source).getAuxiliaryField())));
		} else {
			// When the source is not an AttachmentBaseTable, the width falls back to 9.
			searchField = new TextFieldPanel(
					source instanceof AttachmentBaseTable ? ((AttachmentBaseTable) source)
							.getAuxiliaryField().getType() : 9, font, charWidth, height);
			editor = searchField;

			if (source instanceof Articles) {
				// Articles accept up to 100 characters so that long barcodes fit.
				searchField.setDocument3(DocumentFactory.createNumericDocument(100));
			} else
				searchField.setDocument3(DocumentFactory.createNumericDocument(source instanceof AttachmentBaseTable ? ((AttachmentBaseTable) source)
						.getAuxiliaryField().getType() : 9));

		}

		searchField.contextMenu.add(new ActionMenuItem(null, Messages.get("buscar"),
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						if (isEnabled()) {

							// The picker result fills either the open picker session or this
							// field, never both.
							ReferenceValue result = AccountSearch.search(source, filterItems,
									(Vector) resultProvider.get(), DatabaseSession.getInstance(),
									null);
							if (result != null) {
								if (pickerSession != null)
									pickerSession.applyRecord(result);
								else {
									itemId = result.getValue6();
									itemText = result.getRange().getText();
									searchField.setText7(itemText);
									textPanel.setText3(result.getTag().getText());
									textPanel.getLabel().setToolTipText(result.getTag().getText());
									setValue2(new LongValue(itemId));

								}
							}
						}
					}
				}));

		searchField.contextMenu.add(new ActionMenuItem(null, Messages.get("irA"),
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {

						// Resolves the typed code first, so itemId matches the text before the
						// editor opens. A zero id opens the editor with no record.
						searchByCode();

						if (source instanceof AttachmentBaseTable)
							if (itemId > 0) {
								MenuActions.showRecordEditorFor((AttachmentBaseTable) source,
										new LongValue(itemId));
							} else {
								MenuActions.showRecordEditor((AttachmentBaseTable) source);
							}
					}
				}));

		
		// Right alignment suits the numeric codes this field holds.
		searchField.textField().setHorizontalAlignment(JTextField.RIGHT);

		searchField.addKeyListener7(new KeyNavigationListener(this));

		searchField.addMouseListener2(new MouseDoubleClickListener(this));

		textPanel = new HelpLabel();
		if (withWidth)
			textPanel.setSize2(new Dimension(ThemeManager.borderWidth * 20, ThemeManager.toolbarHeight));
		textPanel.getLabel().setFont(font);
		textPanel.addMouseListener2(new MouseClickOpenListener(this));

		getComponent().setLayout2(new GridBagLayout());

		// The code field sits in column 0 and the description in column 2. Column 1 is left empty,
		// and the description is spaced 5 pixels to the left.
		getComponent().addChild(
				searchField,
				new GridBagConstraints(0, 0, 1, 1, 0.1d, 0d, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		getComponent().addChild(
				textPanel,
				new GridBagConstraints(2, 0, 1, 1, 0d, 0d, GridBagConstraints.CENTER,
						GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

		

		addFocusListener2(new FocusLostListener(this));

		if (source instanceof AttachmentBaseTable) {
			searchField.contextMenu.add(new ActionMenuItem(null, Messages.get("aPortaFichas"),
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {

							// Resolves the typed code first. Nothing is cached when no record
							// matched.
							searchByCode();

							if (itemId > 0) {
								Vector items = new Vector();
								items.add(new LongValue(itemId));
								OrganizerCache.addToCache((AttachmentBaseTable) source, items);
							}
						}
					}));

			searchField.contextMenu.add(new ActionMenuItem(null, Messages.get("desdePortaFichas"),
					new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							if (isEnabled()) {
								// Adds a filter that limits the search to keys held in the
								// organizer cache, working on a copy so filterItems is not
								// changed.
								Vector items = FilterNode.copyAll(filterItems);
								items.add(new FilterNode(new FilterCondition(
										((AttachmentBaseTable) source).getKeyColumn()),
										OrganizerCache.getCached((AttachmentBaseTable) source)));
								ReferenceValue result = AccountSearch.search(source, items,
										(Vector) resultProvider.get(), DatabaseSession.getInstance(),
										null);
								if (result != null) {
									itemId = result.getValue6();
									itemText = result.getRange().getText();
									searchField.setText7(itemText);
									textPanel.setText3(result.getTag().getText());
									textPanel.getLabel().setToolTipText(result.getTag().getText());
									setValue2(new LongValue(itemId));
								}
							}
						}
					}));

		}

		searchField.contextMenu.add(new ActionMenuItem(null, Messages.get("ayuda"),
				new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						FieldTooltip.showFieldTooltip(getContext().field, getComponent());
					}
				}));

		// Registered after all other listeners on the search field.
		searchField.addKeyListener7(new KeyTypedSearchListener(this));

	}

	/**
	 * Constructor para configuración de lista
	 */
	public CodeSearchPanel(AbstractListSetting source) {
		// A list setting supplies both the catalog and the base filters, and the description label
		// is given no fixed width.
		super(source, new ButtonBarPanel());
		this.source = source.panel;
		this.baseItems = source.items;
		this.filterItems = baseItems;
		initLayout(ThemeManager.bodyFont, ThemeManager.borderWidth,
				ThemeManager.toolbarHeight, false);
	}

	/**
	 * Busca por código introducido
	 */
	final void searchByCode() {
		// Runs only when the text differs from the last searched text. Because clear2 resets
		// itemText to "", an empty field does not search again.
		if (!searchField.getText5().equals(itemText)) {
			itemText = searchField.getText5();

			try {

				boolean showPicker = false;

				boolean needLookup = true;
				Vector items = null;
				NumericValue key = null;
				// An empty code skips the count, so needLookup stays true and the later length
				// checks send it to the error path.
				if (source instanceof BaseTable && !itemText.isEmpty()) {

					// Masked sources are treated as AttachmentBaseTable here.
					if (((BaseTable) source).getAuxiliaryField().masked) {

						key = new NumericValue(MaskFormatter2.formatWithMask(searchField.getText5(),
								((AttachmentBaseTable) source).getAuxiliaryField()));
					} else {

						key = new NumericValue(Long.parseLong(searchField.getText5()));
					}

					// Cuenta los registros que coinciden con el código introducido
					Vector items2 = (Vector) filterItems.clone();
					items2.add(new FilterNode(new FilterCondition(
							((BaseTable) source).getAuxiliaryField()), key));

					int count = DatabaseSession.getInstance()
							.countFor((Section) source, items2);
					// A count of 0 disables the lookup and falls through to the barcode or error
					// path. A count of 1 keeps needLookup true.
					if (count == 0) {
						needLookup = false;
					} else if (count > 1) {
						// Varias coincidencias: se intenta acotar por la empresa activa
						if (((BaseTable) source).getTablaColumn().getSource() instanceof CompanyEntity) {
							// With several matches and a company-typed table column, the search
							// narrows to the global company. Exactly one result accepts it;
							// otherwise the picker opens.
							Vector items3 = (Vector) filterItems.clone();
							items3.add(new FilterNode(new FilterCondition(
									((BaseTable) source).getTablaColumn()),
									CompanySelector.getGlobalCompany()));

							Vector columns = new Vector();
							columns.add(new FilterCondition(((AttachmentBaseTable) source)
									.getKeyColumn()));
							columns.add(new FilterCondition(((AttachmentBaseTable) source)
									.getLabelColumn()));
							items = DatabaseSession.getInstance().queryRows(
									(AttachmentBaseTable) source, columns, key, items3);

							// A two-element result holds the key and the label of the matched
							// record, and is read that way below.
							if (items != null && items.size() == 2) {
								needLookup = false;
							} else {
								needLookup = false;
								showPicker = true;
							}
						} else {
							needLookup = false;
							showPicker = true;
						}
					}
				}

				if (needLookup) {

					if (source instanceof AttachmentBaseTable
							&& ((AttachmentBaseTable) source).getAuxiliaryField().masked) {
						searchField
								.setValue4(new TextValue(MaskFormatter2.formatWithMask(searchField
										.getText5(),
										((AttachmentBaseTable) source).getAuxiliaryField())));

						Vector columns = new Vector();
						columns.add(new FilterCondition(((AttachmentBaseTable) source)
								.getKeyColumn()));
						columns.add(new FilterCondition(((AttachmentBaseTable) source)
								.getLabelColumn()));
						items = DatabaseSession.getInstance().queryRows(
								(AttachmentBaseTable) source, columns,
								new NumericValue(searchField.getText5()), filterItems);
					} else if (searchField.getText5().length() <= 9
							&& !searchField.getText5().isEmpty()) {

						long number = Long.parseLong(searchField.getText5());

						// Zero and negative numbers leave items null.
						if (number > 0) {
							if (source instanceof AttachmentBaseTable) {
								Vector columns = new Vector();
								columns.add(new FilterCondition(((AttachmentBaseTable) source)
										.getKeyColumn()));
								columns.add(new FilterCondition(((AttachmentBaseTable) source)
										.getLabelColumn()));
								items = DatabaseSession.getInstance()
										.queryRows((AttachmentBaseTable) source, columns,
												new NumericValue(number), filterItems);
							} else if (((TablaBase) source).valueAt(new LongValue(number)).getText().length() > 0) {
								items = new Vector<Value>();
								items.add(new LongValue(number));
								items.add(new TextValue(((TablaBase) source)
										.valueAt(new LongValue(number)).getText()));
							}
						}

					}
				}

				if (items != null && items.size() == 2) {
					itemId = ((LongValue) items.elementAt(0)).getValue5();
					textPanel.setText3((String) ((Value) items.elementAt(1)).getValue());
					textPanel.getLabel().setToolTipText((String) ((Value) items.elementAt(1)).getValue());
					if (listener != null)
						listener.applyKey(new LongValue(itemId));
				} else if (showPicker) { 
					// The masked key uses the mask-formatted text, as in the count above.
					if (((AttachmentBaseTable) source).getAuxiliaryField().masked) {
						key = new NumericValue(MaskFormatter2.formatWithMask(searchField.getText5(),
								((AttachmentBaseTable) source).getAuxiliaryField()));
					} else {
						key = new NumericValue(Long.parseLong(searchField.getText5()));
					}

					// Copies the provider's vector before adding the code filter, so the
					// provider's own list is not changed. A null result means no extra filters.
					Vector extraItems = (Vector) resultProvider.get();
					Vector items2 = extraItems != null ? new Vector(extraItems) : new Vector();
					items2.add(new FilterNode(new FilterCondition(
							((AttachmentBaseTable) source).getAuxiliaryField()), key));

					ReferenceValue result = RecordSearchDialog.pickFichaFiltered(
							(AttachmentBaseTable) source, filterItems, items2);
					if (result != null) {
						itemId = result.getValue6();
						itemText = result.getRange().getText();
						searchField.setText7(itemText);
						textPanel.setText3(result.getTag().getText());
						textPanel.getLabel().setToolTipText(result.getTag().getText());
						if (listener != null)
							listener.applyKey(new LongValue(itemId));
					} else {
						// Cancelling the picker clears the field.
						clear2();
					}
				} else if (source instanceof Articles && itemText.length() > 0) {

					ProfileSettings settings = ArticleLookup
							.parseBarcode(searchField.getText5());

					// An unparsable barcode clears the field and plays the error sound.
					if (settings.header == null) {
						clear2();
						SpeechUtil.playSound("mal.wav");
					} else {
						setValue2(settings.header);
					}
				} else {
					if (itemText.length() > 0)
						SpeechUtil.playSound("mal.wav");
					clear2();
				}
			} catch (Exception error) {
				// Any failure, such as a non-numeric code reaching Long.parseLong, clears the
				// field instead of propagating.
				error.printStackTrace();
				clear2();
			}
			// Always runs after a search, pushing itemId (0 when cleared) through setValue2 so the
			// display and picker stay in step; the change listeners then hear of it, as of a pick.
			setValue2(new LongValue(itemId));
			fireChange(new LongValue(itemId));
		}
	}

	/**
	 * Limpia el campo y estado actual
	 */
	@Override
	public void clear2() {
		// -1 is passed to the picker session to mark that no record is selected.
		if (pickerSession != null)
			pickerSession.loadKey(new LongValue(-1L));

		itemId = 0;
		searchField.clear();
		textPanel.clearText();
		textPanel.getLabel().setToolTipText("");
		if (listener != null) {
			listener.clearValues();
		}

		// Reset last, so the next searchByCode treats any typed text as new.
		itemText = "";
	}

	/**
	 * Restaura el valor anterior
	 */
	@Override
	public void restoreValue() {
		super.restoreValue();
		searchField.selectAll2();
	}

	/**
	 * Establece el valor del campo
	 */
	@Override
	public void setValue2(Value value) {
		if (pickerSession != null) {
			if (value instanceof ReferenceValue) {
				pickerSession.loadKey(((ReferenceValue) value).getKey());
			} else if (value instanceof LongValue) {
				pickerSession.loadKey((LongValue) value);
			}
		}

		// A reference with key 0 clears the code but still shows its tag text as the description.
		if (value instanceof ReferenceValue) {
			itemId = ((ReferenceValue) value).getValue6();

			if (itemId == 0) {
				itemText = "";
				searchField.clear();
				if (listener != null)
					listener.clearValues();
			} else {
				itemText = ((ReferenceValue) value).getRange().getText();
				searchField.setText7(itemText);
				searchField.selectAll2();

				if (listener != null) {
					listener.applyKey(new LongValue(itemId));
				}
			}

			textPanel.setText3(((ReferenceValue) value).getTag().getText());
			textPanel.getLabel().setToolTipText(((ReferenceValue) value).getTag().getText());

		} else if (value instanceof LongValue) {
			// The given key becomes the id, for tables and records alike.
			if (((LongValue) value).getValue5().longValue() == 0) {

				searchField.clear();
				textPanel.clearText();
				textPanel.getLabel().setToolTipText("");
				if (listener != null)
					listener.clearValues();
			} else if (source instanceof AttachmentBaseTable) {
				itemId = ((LongValue) value).getValue5();
				try {
					Vector columns = new Vector<FilterCondition>();
					columns.add(new FilterCondition(((AttachmentBaseTable) source)
							.getAuxiliaryField()));
					columns.add(new FilterCondition(((AttachmentBaseTable) source)
							.getLabelColumn()));

					// Looks up the displayed code and label by key. If the lookup fails, the
					// exception path clears the field.
					Vector items = DatabaseSession.getInstance().queryRows(
							(AttachmentBaseTable) source, columns, (LongValue) value, filterItems);
					searchField.setValue4(new TextValue(((Value) items.elementAt(0)).getValue()
							.toString()));

					searchField.selectAll2();

					textPanel.setText3((String) ((Value) items.elementAt(1)).getValue());
					textPanel.getLabel().setToolTipText((String) ((Value) items.elementAt(1)).getValue());
					if (listener != null)
						listener.applyKey(new LongValue(itemId));
				} catch (Exception error) {
					searchField.clear();
					textPanel.clearText();
					textPanel.getLabel().setToolTipText("");
					if (listener != null)
						listener.clearValues();
				}
			} else if (source instanceof TablaBase) {
				itemId = ((LongValue) value).getValue5();
				searchField.setValue4(new TextValue(value.asText()));
				searchField.selectAll2();

				textPanel.setText3(((TablaBase) source).valueAt((LongValue) value).getText());
				textPanel.getLabel().setToolTipText(
						((TablaBase) source).valueAt((LongValue) value).getText());
				if (listener != null)
					listener.applyKey(new LongValue(itemId));
			}
		} else if (value instanceof NumericValue) {

			// A numeric code is treated as typed text and resolved through searchByCode. That call
			// ends with a LongValue, so this branch is not entered again.
			searchField.setText7(value.asText());
			searchField.selectAll2();
			searchByCode();
		}
	}

	/**
	 * Obtiene la selección actual
	 */
	public ReferenceValue getSelection() {
		// With an open picker the selection comes from it, and the text field is ignored.
		if (pickerSession != null)
			return pickerSession.commit();
		else {
			// Resolves any pending text first, so itemId matches what is shown.
			searchByCode();
			if (itemId > 0) {
				if (source instanceof AttachmentBaseTable
						&& ((AttachmentBaseTable) source).getAuxiliaryField().masked) {
					return new ReferenceValue(new LongValue(itemId), new NumericValue(
							searchField.getText5()), new TextValue(textPanel.getText3()));
				} else
					try {
						long number = Long.parseLong(searchField.getText5());
						return new ReferenceValue(new LongValue(itemId), new NumericValue(number),
								new TextValue(textPanel.getText3()));
					} catch (Exception error) {

					}
			}
			// Reached when nothing is selected or the code is not numeric; the code and label are
			// then null.
			return new ReferenceValue(new LongValue(itemId), null, null);
		}

	}

	/**
	 * Obtiene el texto actual
	 */
	public String getText() {
		// Forces resolution so the description matches the current code.
		searchByCode();
		return textPanel.getText3();
	}

	/**
	 * Pone el foco en el campo
	 */
	@Override
	public void reset() {
		searchField.focus();
	}

	/**
	 * Añade listener de foco
	 */
	@Override
	public void addFocusListener2(FocusListener l) {
		searchField.addFocusListener5(l);
	}

	/**
	 * Añade listener de teclado
	 */
	@Override
	public void addKeyListener2(KeyListener k) {
		searchField.addKeyListener7(k);
	}

	/**
	 * Adjunta los listeners
	 */
	@Override
	public void attachListeners() {
		searchField.resetKeyListeners();
	}

	/**
	 * Añade listener de ratón
	 */
	@Override
	public void addMouseListener3(MouseListener m) {
		searchField.addMouseListener2(m);
		textPanel.addMouseListener2(m);
	}

	/**
	 * Acción al activar el campo
	 */
	@Override
	public void onActivate() {
		searchField.selectAll2();
	}

	/**
	 * Obtiene o crea el panel de selección
	 */
	public RecordPanel openPicker(ContextMenu c) {
		// Created once per panel and reused until clearPicker. The source must be an
		// AttachmentBaseTable.
		if (pickerSession == null)
			pickerSession = new RecordPanel((AttachmentBaseTable) source, this, c);

		return pickerSession;
	}

	/**
	 * Verifica si hay panel de selección
	 */
	public boolean hasPicker() {
		return pickerSession != null;
	}

	/**
	 * Limpia el panel de selección
	 */
	public void clearPicker() {
		pickerSession = null;
	}

	/**
	 * Aplica la selección desde el panel picker
	 */
	public void applySelection(LongValue key, NumericValue code, TextValue description) {
		searchField.setText7(code.asText());
		textPanel.setText3(description.asText());
		textPanel.getLabel().setToolTipText(description.asText());
		setValue2(key);

		// The listener is notified from the given key, and a key of 0 clears it.
		if (listener != null)
			if (key.getValue5().longValue() == 0)
				listener.clearValues();
			else
				listener.applyKey(key);
	}

	/**
	 * Establece el estado de habilitación
	 */
	@Override
	public void setEnabled3(boolean enabled) {
		searchField.setEnabled2(enabled);
	}

	/**
	 * Verifica si está habilitado
	 */
	@Override
	public boolean isEnabled() {
		// Enabled state is taken from the search field alone.
		return searchField.isEnabled2();
	}

	/**
	 * Obtiene el valor actual
	 */
	@Override
	public Value getValue() {
		return getSelection();
	}


	/** Other name of getSelection. */
	public ReferenceValue getSelected() {
		return getSelection();
	}

	/** Other name of setValue2. */
	public void setSelectedValue(Value value) {
		setValue2(value);
	}

	/** Other name of setValue2. */
	public void setDefaultValue(Value value) {
		setValue2(value);
	}

	/** The extra filters of the searches: what the provider set with setResultProvider gives. */
	final ExtraFilters extraFilters = new ExtraFilters();

	/** Reads the extra filters from the current provider at each search. */
	class ExtraFilters {
		Object getValue() {
			return resultProvider.get();
		}
	}

	/** Tells the change listeners that the record with this key was chosen. */
	public void select(LongValue key) {
		fireChange(key);
	}

	/** Other names of getSelection, setValue2, setEnabled3 and addKeyListener2, as the forms and reports call them. */
	public ReferenceValue getSelectedValue() {
		return getSelection();
	}

	public void setSelection(Value value) {
		setValue2(value);
	}

	public void applyReference(ReferenceValue value) {
		setValue2(value);
	}

	public void setEnabled(boolean enabled) {
		setEnabled3(enabled);
	}

	public void addFieldKeyListener(KeyListener listener) {
		addKeyListener2(listener);
	}

	/** The text field the code is typed in. */
	public TextFieldPanel getFieldPanel() {
		return searchField;
	}

	/** The widget laid out in forms: other names of getComponent. */
	public ComponentPanel getView() {
		return getComponent();
	}

	public ComponentPanel getSearchPanel() {
		return getComponent();
	}

	/** Looks up the typed code again when it changed since the last search, as searchByCode. */
	public void refresh() {
		searchByCode();
	}

	/** The row the search stands in, as the element editor switches it on and off. */
	public ComponentPanel getRow() {
		return getComponent();
	}

	/**
	 * The search itself, read through getLongValue, getNumericValue and getTextValue where the
	 * element editor stores the chosen record.
	 */
	public CodeSearchPanel getInput() {
		return this;
	}

	/** The chosen record's key, 0 when none is chosen. */
	public long getLongValue() {
		return getSelection().getKey().getValue5().longValue();
	}

	/** The chosen record's key. */
	public LongValue getNumericValue() {
		return getSelection().getKey();
	}

	/** The chosen record's code, null when none is chosen. */
	public NumericValue getTextValue() {
		return getSelection().getRange();
	}

	/**
	 * Opens the record search, as the "buscar" item of the field's menu does: the record chosen
	 * fills the open picker session or this field.
	 */
	public void openSearch() {
		if (!isEnabled())
			return;
		ReferenceValue result = AccountSearch.search(source, filterItems,
				(Vector) resultProvider.get(), DatabaseSession.getInstance(), null);
		if (result == null)
			return;
		if (pickerSession != null)
			pickerSession.applyRecord(result);
		else {
			itemId = result.getValue6();
			itemText = result.getRange().getText();
			searchField.setText7(itemText);
			textPanel.setText3(result.getTag().getText());
			textPanel.getLabel().setToolTipText(result.getTag().getText());
			setValue2(new LongValue(itemId));
		}
	}

	/** Other name of getSelection, as the count-line editors read the chosen warehouse. */
	public ReferenceValue getSelectedReference() { return getSelection(); }

	/** Other name of addFocusListener2: the editors recompute what depends on the field when it loses focus. */
	public void addChangeListener(FocusListener listener) { addFocusListener2(listener); }

	/** Other name of hasPicker: the field's record is open in a picker tab. */
	public boolean isSearching() { return hasPicker(); }

	/** Other name of openPicker, as the record window checks the open picker for changes. */
	public RecordPanel getSearch(ContextMenu c) { return openPicker(c); }
}
