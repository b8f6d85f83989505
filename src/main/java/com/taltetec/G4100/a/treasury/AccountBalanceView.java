/*
 * Builds and fills a balance table of debit and credit totals for one accounting record, grouped
 * by a period key labelled as a month and by account code cut to a chosen level. The constructor
 * picks a starting accounting record, builds the level radio buttons, option checkboxes, table and
 * panel tree, and makes the account chooser call refresh on every change. refresh reads ledger
 * detail lines through the filter panel and option settings, accumulates them in nested maps, then
 * writes header, account and subtotal rows into the table. setDirty(false) turns the current table
 * into a print preview, and updateState gates editing on the inherited locked and active flags.
 */
package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ChartToolBar;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.compile.AccountChooser;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.AccountingTable;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.util.CalculationResult;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.element.PrintLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ButtonGroup;

public class AccountBalanceView
				extends RefreshablePanel
{
	FilterPanel summaryPanel;
	AccountChooser accountSelector;
	ListRangeFilter dateFilter;
	/**
	 * One radio button per configured account level; each button's value holds the cumulative
	 * digit count that refresh cuts account codes to.
	 */
	Vector<RadioButtonField> levels;
	DataTablePanel2 balanceTable;

	WatermarkedPanel mainPanel;
	WatermarkedPanel topPanel;
	WatermarkedPanel controlPanel;
	WatermarkedPanel optionsPanel;
	/**
	 * When checked, refresh leaves out detail lines linked to the opening (field 10) or closing
	 * (fields 11 and 12) references of the selected accounting record.
	 */
	CheckBoxPanel excludeOpening;
	CheckBoxPanel excludeClosing;

	public AccountBalanceView()
	{
		super( 103 );

		owner=new ChartToolBar( this );

		ReferenceValue selectedAccount=null;
		// A cached default accounting id, used only when its record exists and belongs to the
		// current global company.
		LongValue lv=(LongValue)ValueCache.getByName( "contabilidad_por_defecto" );

		if ( lv!=null && lv.getLongValue()>0 )
		{
			Vector filter=new Vector();
			filter.add( new FilterCondition( AccountingTable.getInstance().getCodeField() ) );
			filter.add( new FilterCondition( AccountingTable.getInstance().getNameField() ) );
			filter.add( new FilterCondition( AccountingTable.getInstance().getField( 0 ) ) );
			Vector obs=DatabaseSession.getInstance().queryByAgent( AccountingTable.getInstance() , filter , lv );
			if ( obs!=null )
			{
				// obs holds the requested fields in order: code, name, then field 0, which must
				// match the global company.
				if ( ((Value)obs.get( 2 )).equals( CompanySelector.getGlobalCompany() ) )
					selectedAccount=new ReferenceValue( lv , (NumericValue)obs.elementAt( 0 ) , (TextValue)obs.elementAt( 1 ) );
			}
		}

		// Fallback when there is no valid default: take the first accounting record of the global
		// company; if there is none, an error is shown and selectedAccount stays null.
		if ( selectedAccount==null || selectedAccount.getKey()==null || selectedAccount.getKeyValue().longValue()==0 )
		{
			Vector filter=new Vector();
			filter.add( new FilterNode( new FilterCondition( AccountingTable.getInstance().getField( 0 ) ),
							CompanySelector.getGlobalCompany() ) );
			Vector obs=DatabaseSession.getInstance().queryDefault( AccountingTable.getInstance() , filter );
			if ( obs==null || obs.isEmpty() )
				Dialogs.showErrorWithHelp( Messages.format( "noExisteNingunaFichaDe1CreaAlgunaAntes" ,
								new String[]{Messages.get( "contabilidad" )} ) , 4295 );
			else
				selectedAccount=(ReferenceValue)obs.get( 0 );
		}

		// Every change in the chooser reruns refresh, so the table follows the selected
		// accounting.
		accountSelector=new AccountChooser( (ListField)AccountTable.getInstance().getField( 0 ) , 
						selectedAccount , e -> refresh() );
		summaryPanel=new FilterPanel( LedgerEntry.fromRegistry());
		dateFilter=new ListRangeFilter( Messages.get( "fecha" ) );
		levels=new Vector();

		// Level widths are comma separated and summed cumulatively: "1,1,1,2" gives buttons "1
		// (1)", "2 (2)", "3 (3)" and "4 (5)" with values 1, 2, 3 and 5. An entry that fails to
		// parse adds no button, but later labels still use their position in the list.
		String levelsList=ValueCache.getByName( "digitos_por_nivel_cuentas" ).asText();
		String[] levelDigits=levelsList.split( "," );
		int da=0;
		ButtonGroup bg=new ButtonGroup();
		for ( int i=0 ; i<levelDigits.length ; i++ )
		{
			try
			{
				da+=Integer.parseInt( levelDigits[i].trim() );
				levels.add( new RadioButtonField( ( i+1 )+" ("+da+")" ) );
				levels.lastElement().value=da;
				bg.add( levels.lastElement().getRadioButton() );
			}
			catch ( Exception nfe )
			{
				// ignore invalid level entries
			}
		}
		// Selects the second-to-last level by default, or the first one when there is a single
		// level.
		levels.get( levels.size()>1 ? levels.size()-2 : 0 ).setSelected2( true );
		// Both exclusions start switched on.
		excludeOpening=new CheckBoxPanel( Messages.get( "quitarApertura" ) );
		excludeOpening.setChecked( true );
		excludeClosing=new CheckBoxPanel( Messages.get( "quitarCierre" ) );
		excludeClosing.setChecked( true );

		Vector<String> columnLabels=new Vector<String>();
		columnLabels.add( "id" );
		columnLabels.add( Messages.get( "cuenta" ) );
		columnLabels.add( Messages.get( "nombre" ) );
		columnLabels.add( Messages.get( "debe" ) );
		columnLabels.add( Messages.get( "haber" ) );

		// Column 0 carries the row id, which refresh sets to -1 on header rows and -2 on subtotal
		// rows for colouring, so it is hidden.
		balanceTable=new DataTablePanel2( columnLabels , 2 );
		balanceTable.hideColumn( 0 );
		// Sorting is disabled so rows keep the header, accounts, subtotal order that refresh
		// builds.
		balanceTable.getTable().setRowSorter( null );
		balanceTable.setNumericColumn( 3 );
		balanceTable.setNumericColumn( 4 );

		optionsPanel=new WatermarkedPanel();
		// 0 is FlowLayout.LEFT, so the options line up from the left.
		optionsPanel.setLayout2( new FlowLayout( 0 ) );
		optionsPanel.setBorder2( new StyledTitledBorder( Messages.get( "opciones" ) ) );
		optionsPanel.addChild( (ComponentPanel)dateFilter.getLabels().get( 0 ) );
		optionsPanel.addChild( (ComponentPanel)dateFilter.getComponents().get( 0 ) );

		for ( RadioButtonField rbf : levels )
			optionsPanel.addChild( rbf );

		optionsPanel.addChild( excludeOpening );
		optionsPanel.addChild( excludeClosing );

		controlPanel=new WatermarkedPanel();
		controlPanel.setLayout2( new BorderLayout() );
		controlPanel.addChild( summaryPanel.getFilterView() , BorderLayout.NORTH );
		controlPanel.addChild( optionsPanel , BorderLayout.CENTER );

		topPanel=new WatermarkedPanel();
		topPanel.setLayout2( new BorderLayout() );
		topPanel.addChild( owner , BorderLayout.NORTH );
		topPanel.addChild( accountSelector.getComponent() , BorderLayout.CENTER );
		topPanel.addChild( controlPanel , BorderLayout.SOUTH );

		// Final tree: toolbar, account chooser, filter view and options at the top, the table
		// filling the rest; getContentPanel returns this panel.
		mainPanel=new WatermarkedPanel();
		mainPanel.setLayout2( new BorderLayout() );
		mainPanel.addChild( topPanel , BorderLayout.NORTH );
		mainPanel.addChild( balanceTable , BorderLayout.CENTER );
	}

	@Override
	public void refresh()
	{
		// Period key, then truncated account code, then the debit and credit pair for that code.
		HashMap<String , HashMap<String , CalculationResult>> balanceMonths=new HashMap<String , HashMap<String , CalculationResult>>();
		// Decimal places used for every total.
		int digitos=(Integer)ValueCache.getByName( "decimales_precios_totales" ).getValue();

		Vector excludedAccounts=new Vector();
		// Collects the keys referenced by the accounting record's opening and closing fields;
		// empty references are skipped.
		if ( excludeOpening.isChecked() || excludeClosing.isChecked() )
		{
			Vector dumbFilter=new Vector();
			if ( excludeOpening.isChecked() )
				dumbFilter.add( new FilterCondition( AccountingTable.getInstance().getField( 10 ) ) );
			if ( excludeClosing.isChecked() )
			{
				dumbFilter.add( new FilterCondition( AccountingTable.getInstance().getField( 11 ) ) );
				dumbFilter.add( new FilterCondition( AccountingTable.getInstance().getField( 12 ) ) );
			}
			Vector accountingRows=DatabaseSession.getInstance().
							queryByAgent( AccountingTable.getInstance() , dumbFilter , accountSelector.getSelectedAccount().getKey() );
			if ( accountingRows!=null )
			{
				for ( Value alpha : (Vector<Value>)accountingRows )
					if ( !alpha.isEmpty2() )
						excludedAccounts.add( ((ReferenceValue)alpha).getKey() );
			}
		}

		LedgerEntry detailSchema=LedgerEntry.fromRegistry();
		JournalEntries entrySchema=JournalEntries.getInstance();

		// al joins each detail line to its journal entry through detail field 0, so entry fields 0
		// and 1 can be used in columns and filters.
		FilterList al=new FilterList( (ListField)detailSchema.getField( 0 ) , true );
		Vector columns=new Vector();

		// Query columns, in the order the loop reads them: index 0 is Cell2(6) over the entry's
		// field 1 and becomes the period key, indexes 1 and 2 are detail fields 1 and 2, and index
		// 3 is read as the DecimalValue amount; cell2 applies Cell2(4) to detail field 4.
		columns.add( new FilterCondition( new Cell2( 6 ) ) );
		((FilterCondition)columns.lastElement()).operation.leftOutput=
						new FilterCondition( entrySchema.getField( 1 ) , al );
		columns.add( new FilterCondition( detailSchema.getField( 1 ) ) );
		columns.add( new FilterCondition( detailSchema.getField( 2 ) ) );
		Cell2 cell2=new Cell2( 4 );
		cell2.leftOutput=new FilterCondition( detailSchema.getField( 4 ) );

		// Starts from the conditions in the filter panel and appends the fixed ones below.
		Vector filters=summaryPanel.getCurrentFilter();

		// Filter by the selected accounting
		filters.add( new FilterNode( new FilterCondition( entrySchema.getField( 0 ) , al ) ,
						accountSelector.getSelectedAccount() ) );

		// Date bounds are optional; the start value uses operator 3 and the end value operator 4
		// on the entry's field 1.
		if ( !((BaseField)dateFilter.getFields().get( 0 )).getValue().isEmpty2() )
			filters.add( new FilterNode( new FilterCondition( entrySchema.getField( 1 ) , al ) ,
							((BaseField)dateFilter.getFields().get( 0 )).getValue() , 3 ) );
		if ( !((BaseField)dateFilter.getFields().get( 1 )).getValue().isEmpty2() )
			filters.add( new FilterNode( new FilterCondition( entrySchema.getField( 1 ) , al ) ,
							((BaseField)dateFilter.getFields().get( 1 )).getValue() , 4 ) );
		// Skipped when no opening or closing keys were collected.
		if ( !excludedAccounts.isEmpty() )
			filters.add( new FilterNode( new FilterCondition( detailSchema.getField( 0 ) ) ,
							excludedAccounts , true ) );

		Vector detailRows=DatabaseSession.getInstance().queryByOperationFlag(
						detailSchema , cell2 , columns , filters , true );

		for ( Vector alpha : (Vector<Vector>)detailRows )
		{
			HashMap<String , CalculationResult> balance=balanceMonths.computeIfAbsent(
							((Value)alpha.get( 0 )).asText() , s -> new HashMap() );
			// Account code text, cut to the first selected level: with level 3, "4300001" becomes
			// "430", while codes no longer than the level are kept whole.
			String ak=((ReferenceValue)alpha.get( 1 )).getRange().asText();
			for ( RadioButtonField rbf : levels )
				if ( rbf.isSelected2() )
				{
					int level=(int)rbf.value;
					if ( ak.length()>level )
						ak=ak.substring( 0 , level );
					break;
				}

			// Both totals start at zero with the configured decimals. Credit amounts are
			// subtracted, so a single even-typed line of 50 leaves the credit total at -50.
			CalculationResult result=balance.computeIfAbsent( ak , s -> new CalculationResult(
							new DecimalValue( 0 , digitos ) , new DecimalValue( 0 , digitos ) ) );
			// odd values go to the debit column, even values to the credit column
			if ( ( ( ReferenceValue )alpha.get( 2 ) ).getRange().getNumber()%2==1 )
				((DecimalValue)result.getFirst()).add((DecimalValue)alpha.get( 3 ));
			else
				((DecimalValue)result.getSecond()).subtract((DecimalValue)alpha.get( 3 ));
		}

		// Maps account code text to the account records of the selected accounting, used to fill
		// in id and name.
		HashMap<String , ReferenceValue> accountData=new HashMap<String , ReferenceValue>();

		Vector filter=new Vector();
		filter.add( new FilterNode( new FilterCondition( AccountTable.getInstance().getField( 0 ) ) ,
						accountSelector.getSelectedAccount() ) );

		for ( ReferenceValue glAccount : (Vector<ReferenceValue>)DatabaseSession.getInstance().queryDefault( AccountTable.getInstance() , filter ) )
			accountData.put( glAccount.getRange().asText() , glAccount );

		Vector balanceRows=new Vector();
		Vector balanceSubrows=new Vector();

		// Period keys and account codes are both sorted as strings.
		List<String> monthList=new ArrayList( balanceMonths.keySet() );
		Collections.sort( monthList );
		for ( String k : monthList )
		{
			HashMap<String , CalculationResult> balance=balanceMonths.get( k );
			List<String> accountList=new ArrayList( balance.keySet() );
			Collections.sort( accountList );
			// Header row with id -1, the period label and zero amounts.
			Vector cor=new Vector();
			balanceRows.add( cor );
			cor.add( new LongValue( -1 ) );
			cor.add( new TextValue( "" ) );
			cor.add( new TextValue( Messages.get( "mes" ) + " " + k ) );
			cor.add( new DecimalValue( 0 , 0 ) );
			cor.add( new DecimalValue( 0 , 0 ) );
			// This vector becomes the header row's group and receives one sub-row per account of
			// the period.
			balanceSubrows.add( new Vector() );
			DecimalValue sumDebe=new DecimalValue( 0 , digitos );
			DecimalValue sumHaber=new DecimalValue( 0 , digitos );

			for ( String ek : accountList )
			{
				CalculationResult result=balance.get( ek );
				// A truncated code with no matching account gets a placeholder with key 0, the
				// code itself and an empty name.
				ReferenceValue ca=accountData.getOrDefault( ek , new ReferenceValue( new LongValue( 0 ) , new NumericValue( ek ) , new TextValue( "" ) ) );
				((Vector)balanceSubrows.lastElement()).add( new Vector() );
				((Vector)((Vector)balanceSubrows.lastElement()).lastElement()).add( ca.getKey() );
				((Vector)((Vector)balanceSubrows.lastElement()).lastElement()).add( ca.getRange() );
				((Vector)((Vector)balanceSubrows.lastElement()).lastElement()).add( ca.getTag() );
				((Vector)((Vector)balanceSubrows.lastElement()).lastElement()).add( result.getFirst() );
				((Vector)((Vector)balanceSubrows.lastElement()).lastElement()).add( result.getSecond() );
				// Per-period sums across all the period's accounts, shown on the subtotal row.
				sumDebe.add((DecimalValue)result.getFirst());
				sumHaber.add((DecimalValue)result.getSecond());
			}

			// Subtotal row with id -2; its group vector is empty, which keeps balanceSubrows
			// aligned one-to-one with balanceRows.
			Vector subtotal=new Vector();
			balanceRows.add( subtotal );
			subtotal.add( new LongValue( -2 ) );
			subtotal.add( new TextValue( "" ) );
			subtotal.add( new TextValue( Messages.get( "total" ) + " " + Messages.get( "mes" ).toLowerCase() + " " + k ) );
			subtotal.add( sumDebe );
			subtotal.add( sumHaber );
			balanceSubrows.add( new Vector() );
		}

		balanceTable.setRows( balanceRows );
		balanceTable.setGroupRows( balanceSubrows );

		// Colour rules matched by the id column: rows with -1 get pastel blue and rows with -2
		// pastel cyan, both with the theme foreground.
		Vector balanceTableRows=new Vector();

		balanceTableRows.add( new Vector() );
		((Vector)balanceTableRows.lastElement()).add( new LongValue( -1 ) );
		balanceTableRows.add( new Vector() );
		((Vector)balanceTableRows.lastElement()).add( new LongValue( -2 ) );

		Vector balanceTableStyles=new Vector();
		balanceTableStyles.add( ThemeManager.foregroundColor );
		balanceTableStyles.add( ThemeManager.foregroundColor );
		Vector balanceTableColors=new Vector();
		balanceTableColors.add( ThemeManager.pastelBlue );
		balanceTableColors.add( ThemeManager.pastelCyan );
		balanceTable.setRowColors( balanceTableRows , balanceTableStyles , balanceTableColors );
	}

	@Override
	public void setDirty( boolean dirty )
	{
		// Only the false case builds a print layout from the current table contents and shows a
		// preview; true does nothing.
		if ( !dirty )
		{
			Vector columns=new Vector();
			Vector filterLabels=new Vector();
			// Empty column and filter-label lists are passed in; a null layout means no preview is
			// shown.
			PrintLayout pl=ReportBuilder.buildLayout( columns , filterLabels , null , balanceTable ,
							ReportBuilder.createPrintSettings( "" , columns , filterLabels ) );
			if ( pl!=null )
				ReportBuilder.showPreview( 1 , page -> pl );
		}
	}

	@Override
	public void setIndex( int index )
	{
	}

	@Override
	public void updateState()
	{
		// Chooser and filter view are editable only while the view is active and unlocked, while
		// the options panel is hidden by locking alone.
		accountSelector.getComponent().setEditable( !locked && active );
		summaryPanel.getFilterView().setEditable( !locked && active );
		optionsPanel.setVisible2( !locked );
	}

	@Override
	public WatermarkedPanel getContentPanel()
	{
		return mainPanel;
	}
}
