/*
 * Builds the context menu and the editor layout for records of the given table. The constructor
 * clears the inherited button layout and adds buttons and menu items, several only when the table,
 * PaymentTable or PaymentRemittance has access level 4 or higher. Button handlers read the current
 * selection through mode: mode 1 takes the first element of selection, and mode 3 takes the
 * selected records of selection2. createPanel caches the panels for source items 1 and 15, so
 * collectRowValues and relinkRecords work on the same instances. confirmDelete and onItemsRemoved
 * query the same five traceability tables, matching their field 1 against the ids being deleted.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.BlankPanel;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.ListPanel;
import com.taltetec.G4100.forms.panels.ReadableSelectFilter;
import com.taltetec.G4100.a.invoicing.InvoiceAccounting;
import com.taltetec.G4100.report.roles.RolePermissions;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.DeliveryNotePaymentTraceability;
import com.taltetec.G4100.tables.ExpenseInvoicePaymentTrace;
import com.taltetec.G4100.tables.PaymentRemittance;
import com.taltetec.G4100.tables.PaymentTable;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.PurchaseInvoicePaymentTrace;
import com.taltetec.G4100.tables.PurchaseOrderPaymentTrace;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.TrazabilidadPresupuestosCPagos;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;

import java.util.Vector;

public class CollectionsMenu extends ContextMenu
{
	
	/**
	 * Panel for source item 1, built on the first createPanel call; collectRowValues casts its
	 * first control to CodeSearchPanel to attach the persona controller.
	 */
	BasePanel firstSection;

	/**
	 * Panel for source item 15, built together with firstSection; relinkRecords writes a Series
	 * value into its first control, so it must exist before that call.
	 */
	BasePanel secondSection;

	
	/**
	 * Clears the inherited panel layout first, so the buttons added here appear in the order they
	 * are added; the extra menu items go into the layout's sortMode and totalsPanel instead.
	 */
	public CollectionsMenu( final AttachmentBaseTable table )
	{
		super( table );
		this.getPanelLayout().clear();

		// The posting button appears only when the given table's own access level is 4 or higher.
		if( table.getAccessLevel() >= 4 )
		{
			final ImageButton btnContabilizar = new ImageButton( "tramitar.png", ThemeManager.largeSpacing );
			btnContabilizar.addActionListener3( event ->
			{
				// ids stays null in any mode other than 1 or 3, and this handler then does
				// nothing, with no error shown.
				Vector ids = null;

				if( this.mode == 1 )
				{
					ids = new Vector();
					ids.add( this.selection.elementAt( 0 ) );
				}
				else
				if( this.mode == 3 )
				{
					ids = this.selection2.getSelectedRecords();
				}

				if( ( ids != null ) && ( ids.size() > 0 ) )
				{
					// Only offer posting when none of the selected records has field 16 set
					final Vector conditions = new Vector();
					conditions.add( new FilterNode( new FilterCondition( table.fieldAt( 16 ) ), new BooleanValue( false ) ) );
					conditions.add( new FilterNode( new FilterCondition( table.primaryField() ), ids ) );
					// Counts the selected records whose field 16 is false; the popup opens only
					// when every id matches, e.g. 3 ids with one already set count 2, so no popup
					// appears.
					if( DatabaseSession.getInstance().countFor( table, conditions ) == ids.size() )
					{
						// A final copy of ids, because the menu item's lambda can only capture
						// effectively final locals and ids is reassigned above.
						final Vector recordsToPost = ids;
						final PopupMenuPanel popup = new PopupMenuPanel();
						// After posting, the RecordClickListener passed here calls refresh on this
						// menu so the list shows the new state.
						popup.addChild( new ActionMenuItem( null, Messages.get( "contabilizar" ), event2 ->
						InvoiceAccounting.postPayments( recordsToPost, new RecordClickListener( this ) ) ) );
						popup.showAt( btnContabilizar, 10, 10 );
					}
				}
			} );
			btnContabilizar.setTooltip( Messages.get( "gestionar" ) );
			this.getPanelLayout().addChild( btnContabilizar );
		}
		// The traceability button is added whatever the access level, but it acts only in mode 1
		// and ignores a mode 3 selection.
		final ImageButton btnTrazabilidad = new ImageButton( "trazabilidad.png", ThemeManager.largeSpacing );
		btnTrazabilidad.addActionListener3( event ->
		{
			if( this.mode == 1 )
			{
				MenuActions.showTraceabilityBackward( (LongValue)this.selection.elementAt( 0 ) );
			}
		} );
		btnTrazabilidad.setTooltip( Messages.get( "trazabilidad" ) );
		this.getPanelLayout().addChild( btnTrazabilidad );
		// Invoice assignment is gated on PaymentTable's access level, not on the table passed to
		// this constructor.
		if( PaymentTable.getInstance().getAccessLevel() >= 4 )
		{
			final ImageButton btnAsignarFactura = new ImageButton( "factura.png", ThemeManager.largeSpacing );
			btnAsignarFactura.setTooltip( Messages.get( "asignar1", new String[] { Messages.get( "facturas" ) } ) );
			btnAsignarFactura.addActionListener3( event ->
			{
				if( this.mode == 1 )
				{
					MenuActions.showInvoiceAssignOther( (LongValue)this.selection.elementAt( 0 ) );
				}
				else
				if( this.mode == 3 )
				{
					// In mode 3 it acts only when exactly one record is selected; zero or several
					// selected records do nothing.
					if( ( this.selection2.getSelectedRecords().size() == 1 ) )
					{
						MenuActions.showInvoiceAssignOther( (LongValue)this.selection2.getSelectedRecords().elementAt( 0 ) );
					}
				}
			} );
			this.getPanelLayout().addChild( btnAsignarFactura );
		}
		// The remittance button is gated on PaymentRemittance's access level, not on the given
		// table's.
		if( PaymentRemittance.findInstance().getAccessLevel() >= 4 )
		{
			final ImageButton btnRemesar = new ImageButton( "remesa-pagos.png", ThemeManager.largeSpacing );
			btnRemesar.addActionListener3( event ->
			{
				Vector ids = null;
				if( this.mode == 1 )
				{
					ids = new Vector();
					ids.add( this.selection.elementAt( 0 ) );
				}
				else
				if( this.mode == 3 )
				{
					ids = this.selection2.getSelectedRecords();
				}

				if( ( ids != null ) && ( ids.size() > 0 ) )
				{
					// Each fetched row holds the primary key first and field 0 second; only
					// records whose field 11 equals 0 are returned.
					final Vector idFields = new Vector();
					idFields.add( table.primaryField() );
					idFields.add( table.fieldAt( 0 ) );
					// Selected payments that are not yet in a remittance
					final Vector conditions = new Vector();
					conditions.add( new FilterNode( new FilterCondition( table.primaryField() ), ids ) );
					conditions.add( new FilterNode( new FilterCondition( table.fieldAt( 11 ) ), new LongValue( 0L ) ) );
					final Vector items = DatabaseSession.getInstance().queryOrderedFull( table, idFields, conditions, 0, null, null, false );
					final Vector selected = new Vector();
					for(Object object : items)
					{
						selected.add( (LongValue)((Vector)object).firstElement() );
					}

					// Any selected record with a nonzero field 11 drops out of the query, so the
					// sizes differ and nothing is written; e.g. 4 ids with one already linked
					// return 3 rows and show the error.
					if( selected.size() != ids.size() )
					{
						Dialogs.showError( Messages.get( "algunoDeLosPagosYaEstaEnUnaRemesa" ) );
						return;
					}

					// The remittance is looked up by its field 0 set to the field 0 value of the
					// first fetched row only, together with its field 7 set to 1.
					final Vector idFields2 = new Vector();
					idFields2.add( PaymentRemittance.findInstance().fieldAt( 0 ) );
					idFields2.add( PaymentRemittance.findInstance().fieldAt( 7 ) );
					final Vector fieldValues = new Vector();
					fieldValues.add( (Value)((Vector)items.get( 0 ) ).get( 1 ) );
					fieldValues.add( new LongValue( 1L ) );
					final LongValue recordId = DatabaseSession.getInstance().firstRecord( PaymentRemittance.findInstance(), idFields2, fieldValues, true );
					// When this cached value is empty, only field 11 is written; otherwise field 8
					// also receives it.
					final Value paid = ValueCache.getByName( "remesa_situacion_pago" );
					final Vector idFields3 = new Vector();
					idFields3.add( table.fieldAt( 11 ) );
					if( ! paid.isEmpty2() )
					{
						idFields3.add( table.fieldAt( 8 ) );
					}

					// fieldValues2 stays index-aligned with idFields3: recordId goes with field
					// 11, then paid goes with field 8 when that field was added.
					final Vector fieldValues2 = new Vector();
					fieldValues2.add( recordId );
					if( ! paid.isEmpty2() )
					{
						fieldValues2.add( paid );
					}

					// Each selected record is updated on its own with the same field list, and
					// then the remittance record opens in its editor.
					for(Object object : selected)
					{
						DatabaseSession.getInstance().updateLinks( table, (LongValue)object, idFields3, fieldValues2 );
					}

					MenuActions.showRecordEditorFor( (AttachmentBaseTable)PaymentRemittance.findInstance(), recordId );
				}
				else
				{
					// Reached when ids is null or empty, which includes modes other than 1 and 3,
					// unlike the posting button, which stays silent.
					Dialogs.showError( Messages.get( "noHayNingunaFichaSeleccionada" ) );
				}
			} );
			btnRemesar.setTooltip( Messages.get( "remesar" ) );
			this.getPanelLayout().addChild( btnRemesar );
		}
		// The treasury control item is added to sortMode only when this role permission flag is
		// set, and it always passes 0.
		if( RolePermissions.permission07 )
		{
			this.getPanelLayout().sortMode.addChild( new SmallActionMenuItem( IconLoader.load( "control.png",
					ThemeManager.largeSpacing, ThemeManager.largeSpacing ),
					Messages.get( "controlDe1", new String[] { Messages.get( "tesoreria" ) } ), event -> MenuActions.showTreasuryControl( 0 ) ) );
		}
		// Both return items call duplicate with the table's field 6; only the boolean differs,
		// false for this item and true for the other-series one below.
		final SmallActionMenuItem devolver = new SmallActionMenuItem( IconLoader.load( "duplicar.png",
				ThemeManager.largeSpacing, ThemeManager.largeSpacing ), Messages.get( "devolucion" ),
				event -> this.duplicate( false, table.fieldAt( 6 ) ) );
		this.getPanelLayout().totalsPanel.addChild( devolver );
		final SmallActionMenuItem devolverOtraSerie = new SmallActionMenuItem( IconLoader.load( "duplicar.png",
				ThemeManager.largeSpacing, ThemeManager.largeSpacing ), Messages.get( "devolucionEnOtraSerie" ),
				event -> this.duplicate( true, table.fieldAt( 6 ) ) );
		this.getPanelLayout().totalsPanel.addChild( devolverOtraSerie );
	}

	
	/**
	 * After the superclass relinks, queries Series by its field 18 for the controller table's key
	 * and puts the first result into the first control of secondSection.
	 */
	@Override
	public void relinkRecords()
	{
		super.relinkRecords();
		final Vector conditions = new Vector();
		conditions.add( new FilterCondition( Series.getInstance().fieldAt( 18 ) ) );
		final Vector seriesList = DatabaseSession.getInstance().queryByAgent( Series.getInstance(), conditions, this.controller.getTable().getKey() );
		( (BaseField)this.secondSection.getControls().firstElement() ).setValue2( (Value)seriesList.elementAt( 0 ) );
	}

	
	@Override
	protected BasePanel createPanel( final FilterCondition condition )
	{
		// The panels for items 1 and 15 are created once and reused
		if( this.firstSection == null )
		{
			// The first call builds and keeps both sections, so the same instances are returned
			// later. relinkRecords and collectRowValues reach their controls through these fields.
			this.firstSection = super.createPanel( new FilterCondition( this.source.getItem( 1 ) ) );
			this.secondSection = super.createPanel( new FilterCondition( this.source.getItem( 15 ) ) );
		}

		// Columns are compared by reference, so only the exact item objects from source get the
		// cached panels; any other condition gets a fresh panel.
		if( condition.column == this.source.getItem( 1 ) )
		{
			return this.firstSection;
		}
		else
		if( condition.column == this.source.getItem( 15 ) )
		{
			return this.secondSection;
		}
		else
		{
			return super.createPanel( condition );
		}
	}

	
	/**
	 * Builds the form as nested vectors: the last element of columns is the current column, its
	 * last element is the current group, and appending a new Vector to the column starts a new
	 * group. Each source item is added only when isFilterable returns false.
	 */
	@Override
	protected void collectRowValues( final Vector columns, final Vector buttons, final Vector labels, final Vector column )
	{
		// One controller instance is shared by the item 1 search panel and the BlankPanel added at
		// the end of the third group.
		final RecordFormController personaController = new RecordFormController( PersonaTable.getPersonaTable(), Messages.get( "persona" ) );
		( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( this.createPanel( new FilterCondition( this.source.getItem( 1 ) ) ) );
		( (CodeSearchPanel)this.firstSection.getControls().firstElement() ).setListener( personaController );
		if( ! this.source.getItem( 2 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ComboPanel( new FilterCondition( this.source.getItem( 2 ) ) ) );
		}
		if( ! this.source.getItem( 3 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ComboPanel( new FilterCondition( this.source.getItem( 3 ) ) ) );
		}
		if( ! this.source.getItem( 4 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ComboPanel( new FilterCondition( this.source.getItem( 4 ) ) ) );
		}
		if( ! this.source.getItem( 5 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ComboPanel( new FilterCondition( this.source.getItem( 5 ) ) ) );
		}
		if( ! this.source.getItem( 6 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ComboBoxPanel( new FilterCondition( this.source.getItem( 6 ) ) ) );
		}
		if( ! this.source.getItem( 7 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new FieldRow( new FilterCondition( this.source.getItem( 7 ) ) ) );
		}
		if( ! this.source.getItem( 17 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new FieldRow( new FilterCondition( this.source.getItem( 17 ) ) ) );
		}
		if( ! this.source.getItem( 18 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new FieldRow( new FilterCondition( this.source.getItem( 18 ) ) ) );
		}
		( (Vector)columns.lastElement() ).add( new Vector() );
		// A new group was appended to the current column just before this, so items 8 onward go
		// into a second group.
		if( ! this.source.getItem( 8 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new FieldRow( new FilterCondition( this.source.getItem( 8 ) ) ) );
		}
		if( ! this.source.getItem( 9 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new FieldRow( new FilterCondition( this.source.getItem( 9 ) ) ) );
		}
		if( ! this.source.getItem( 10 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ActionRow( new FilterCondition( this.source.getItem( 10 ) ) ) );
		}
		( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( this.createPanel( new FilterCondition( this.source.getItem( 15 ) ) ) );
		// The cached item 15 panel was appended just before this, so it sits between items 10 and
		// 11 in the second group.
		if( ! this.source.getItem( 11 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new FieldRow( new FilterCondition( this.source.getItem( 11 ) ) ) );
		}
		// Unlike the other rows, this check uses a field of PaymentRemittance, not a source item;
		// the filter ties it to source item 11.
		if( ! PaymentRemittance.findInstance().fieldAt( 2 ).isFilterable() )
		{
			// Read-only remittance field, looked up through item 11
			final FilterList fl = new FilterList();
			fl.addCriterion( (ListField)this.source.getItem( 11 ), Boolean.valueOf( true ) );
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ComboPanel( new FilterCondition( PaymentRemittance.findInstance().fieldAt( 2 ), fl ) ) );
			( (BaseField)((BasePanel)( (Vector)( (Vector)columns.lastElement() ).lastElement() ).lastElement() ).getControls().lastElement() ).setEnabled3( false );
		}
		// Item 12 uses a ReadableSelectFilter, while items 10 and 13 use ActionRow panels.
		if( ! this.source.getItem( 12 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ReadableSelectFilter( new FilterCondition( this.source.getItem( 12 ) ) ) );
		}
		if( ! this.source.getItem( 13 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ActionRow( new FilterCondition( this.source.getItem( 13 ) ) ) );
		}
		// The check reads source item 20, but the panel is built on PaymentTable's field 20, and
		// its last control is then disabled.
		if( ! this.source.getItem( 20 ).isFilterable() )
		{
			( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new ListPanel( new FilterCondition( PaymentTable.getInstance().fieldAt( 20 ) ) ) );
			( (BaseField)((BasePanel)( (Vector)( (Vector)columns.lastElement() ).lastElement() ).lastElement() ).getControls().lastElement() ).setEnabled3( false );
		}
		( (Vector)columns.lastElement() ).add( new Vector() );
		( (Vector)columns.lastElement() ).add( new Vector() );
		( (Vector)( (Vector)columns.lastElement() ).lastElement() ).add( new BlankPanel( personaController ) );
		// The comment field goes into the separate labels and column vectors under its own label,
		// not into columns.
		if( ! this.source.getItem( 14 ).isFilterable() )
		{
			labels.add( Messages.get( "comentario" ) );
			column.add( new Vector() );
			( (Vector)column.lastElement() ).add( new Vector() );
			( (Vector)( (Vector)column.lastElement() ).lastElement() ).add( new FormPanel( new FilterCondition( this.source.getItem( 14 ) ) ) );
		}
		// A button group is always appended, even when item 19 is filterable and the group stays
		// empty.
		buttons.add( new Vector() );
		// Item 19 is shown in a combo box whose first control's component is disabled, so it can
		// be read but not changed.
		if( ! this.source.getItem( 19 ).isFilterable() )
		{
			( (Vector)buttons.lastElement() ).add( new ComboBoxPanel( new FilterCondition( this.source.getItem( 19 ) ) ) );
			( (BaseField)( (BasePanel)( (Vector)buttons.lastElement() ).lastElement() ).getControls().firstElement() ).getComponent().setEnabled2( false );
		}
	}

	
	/**
	 * Checks five traceability tables in turn, stopping at the first one with a row whose field 1
	 * is among the selected ids. Only a match adds the linked-documents warning, followed by a
	 * newline, before the delete question.
	 */
	@Override
	protected boolean confirmDelete( final Vector selection )
	{
		// Check whether any selected payment is linked to traceability records of other documents
		final Vector conditions = new Vector();
		conditions.add( new FilterNode( new FilterCondition( TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos().fieldAt( 1 ) ), selection ) );
		boolean reportsExist = DatabaseSession.getInstance().countFor( TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos(), conditions ) > 0;
		if( ! reportsExist )
		{
			final Vector conditions2 = new Vector();
			conditions2.add( new FilterNode( new FilterCondition( PurchaseOrderPaymentTrace.getInstance().fieldAt( 1 ) ), selection ) );
			reportsExist = DatabaseSession.getInstance().countFor( PurchaseOrderPaymentTrace.getInstance(), conditions2 ) > 0;
			if( ! reportsExist )
			{
				final Vector conditions3 = new Vector();
				conditions3.add( new FilterNode( new FilterCondition( DeliveryNotePaymentTraceability.getInstance().fieldAt( 1 ) ), selection ) );
				reportsExist = DatabaseSession.getInstance().countFor( DeliveryNotePaymentTraceability.getInstance(), conditions3 ) > 0;
				if( ! reportsExist )
				{
					final Vector conditions4 = new Vector();
					conditions4.add( new FilterNode( new FilterCondition( PurchaseInvoicePaymentTrace.getInstance().fieldAt( 1 ) ), selection ) );
					reportsExist = DatabaseSession.getInstance().countFor( PurchaseInvoicePaymentTrace.getInstance(), conditions4 ) > 0;
					if( ! reportsExist )
					{
						final Vector conditions5 = new Vector();
						conditions5.add( new FilterNode( new FilterCondition( ExpenseInvoicePaymentTrace.getInstance().fieldAt( 1 ) ), selection ) );
						reportsExist = DatabaseSession.getInstance().countFor( ExpenseInvoicePaymentTrace.getInstance(), conditions5 ) > 0;
					}

				}
			}
		}

		String msg = "";
		if( reportsExist )
		{
			msg = Messages.get( "algunoDeLosPagosEstaLigadoADocumentos" ) + "\n";
		}

		int result;
		// One record uses the singular message; otherwise the count fills the plural message's
		// placeholder, e.g. 3 selected records insert "3".
		if( selection.size() == 1 )
		{
			result = Dialogs.confirmMessage( msg + Messages.get( "deseasBorrarLaFichaSeleccionada" ) );
		}
		else
		{
			result = Dialogs.confirmMessage( msg + Messages.get( "deseasBorrarLas1FichasSeleccionadas", new String[] { String.valueOf( selection.size() ) } ) );
		}

		// Only a dialog result of 0 counts as confirmation; any other result cancels the delete.
		return result == 0;
	}

	
	/**
	 * Unlike confirmDelete, which stops at the first match, this queries all five traceability
	 * tables for rows whose field 1 is among the removed ids. It passes each table's rows to
	 * queryFlag with false.
	 */
	@Override
	protected void onItemsRemoved( final Vector selection )
	{
		final Vector conditions = new Vector();
		conditions.add( new FilterNode( new FilterCondition( TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos().fieldAt( 1 ) ), selection ) );
		final Vector items = DatabaseSession.getInstance().queryUnsorted( TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos(), conditions );
		DatabaseSession.getInstance().queryFlag( TrazabilidadPresupuestosCPagos.getTrazabilidadPresupuestosCPagos(), items, false );
		final Vector conditions2 = new Vector();
		conditions2.add( new FilterNode( new FilterCondition( PurchaseOrderPaymentTrace.getInstance().fieldAt( 1 ) ), selection ) );
		final Vector items2 = DatabaseSession.getInstance().queryUnsorted( PurchaseOrderPaymentTrace.getInstance(), conditions2 );
		DatabaseSession.getInstance().queryFlag( PurchaseOrderPaymentTrace.getInstance(), items2, false );
		final Vector conditions3 = new Vector();
		conditions3.add( new FilterNode( new FilterCondition( DeliveryNotePaymentTraceability.getInstance().fieldAt( 1 ) ), selection ) );
		final Vector items3 = DatabaseSession.getInstance().queryUnsorted( DeliveryNotePaymentTraceability.getInstance(), conditions3 );
		DatabaseSession.getInstance().queryFlag( DeliveryNotePaymentTraceability.getInstance(), items3, false );
		final Vector conditions4 = new Vector();
		conditions4.add( new FilterNode( new FilterCondition( PurchaseInvoicePaymentTrace.getInstance().fieldAt( 1 ) ), selection ) );
		final Vector items4 = DatabaseSession.getInstance().queryUnsorted( PurchaseInvoicePaymentTrace.getInstance(), conditions4 );
		DatabaseSession.getInstance().queryFlag( PurchaseInvoicePaymentTrace.getInstance(), items4, false );
		final Vector conditions5 = new Vector();
		conditions5.add( new FilterNode( new FilterCondition( ExpenseInvoicePaymentTrace.getInstance().fieldAt( 1 ) ), selection ) );
		final Vector items5 = DatabaseSession.getInstance().queryUnsorted( ExpenseInvoicePaymentTrace.getInstance(), conditions5 );
		DatabaseSession.getInstance().queryFlag( ExpenseInvoicePaymentTrace.getInstance(), items5, false );
	}
}
