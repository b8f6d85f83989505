/*
 * Shows the repayment schedule of one financial contract in a checkable table, and posts chosen
 * instalments as bank entries. rebuildSchedule reads the contract's terms and the bank entries
 * already stored for it. It keeps the stored entries that run on from the first date, then
 * computes the rest with one of four formulas, picked by mode and calculation. The toolbar button
 * takes the selected rows with no stored id, writes one bank entry per row on a background thread,
 * and calls rebuildSchedule so they come back as stored rows. Double-clicking a stored row opens
 * its bank entry.
 */
package com.taltetec.G4100.report.amortization;

import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BankEntryTable;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.FinancialProductTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.DoubleClickCellListener;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Vector;

public class AmortizationPanel2 {
	WatermarkedPanel panel;
	/**
	 * Schedule table; rebuildSchedule replaces its rows and row colours on every call.
	 */
	DataTablePanel2 t;
	/**
	 * Key of the product record, used to load its terms and to filter bank entries on their field
	 * 1.
	 */
	LongValue contract;
	
	/**
	 * Builds the table and toolbar, then fills the table once; rebuildSchedule writes into t, so t
	 * must exist before that final call.
	 */
	public AmortizationPanel2(final LongValue contract){
		this.contract=contract;
		// Column 0 holds the stored bank entry id and is hidden; column 1 is the tick-box column
		// used for selection.
		Vector v=new Vector();
		v.add("id");
		v.add("Sel");
		v.add(Messages.get("fecha"));
		v.add("% "+Messages.get("interes"));
		v.add(Messages.get("amortizacion"));
		v.add(Messages.get("intereses"));
		v.add(Messages.get("importe"));
		v.add(Messages.get("IVA"));
		v.add(Messages.get("ivaDeducible"));
		v.add(Messages.get("total"));
		v.add(Messages.get("pendiente"));
		v.add(Messages.get("amortizado"));
		t=new DataTablePanel2(v, 2);
		t.hideColumn(0);
		t.setCheckColumn(1);
		t.setDoubleClickListener((DoubleClickCellListener)(int row, int column) -> {
			// Index 0 of a row is the bank entry id. Computed rows with no stored match carry new
			// LongValue(0L) there, and only a non-empty id opens the editor.
			LongValue v1=(LongValue)((Vector)t.getRows().get(row)).get(0);
			if(!v1.isEmpty2()){
				MenuActions.showRecordEditorFor((AttachmentBaseTable) BankEntryTable.getInstance(),  v1);
			}
		});
		ToolBarPanel b=new ToolBarPanel(0);
		ImageButton bt=new ImageButton("tramitar.png", ThemeManager.largeSpacing);
		bt.setTooltip(Messages.get("gestionar"));
		bt.addActionListener3((ActionEvent e) -> {
			final Vector sel=t.getSelectedRows();
			// Walks backwards so each removal leaves the indices still to visit unchanged. Rows
			// with a non-empty id already have a bank entry and are dropped, so only unposted
			// instalments remain.
			for(int i=(sel.size()-1);i>=0;i--){
				if(!((Value)((Vector)sel.get(i)).get(0)).isEmpty2()){
					sel.removeElementAt(i);
				}
			}
			// Nothing is posted when no unposted rows remain or when the confirmation returns
			// anything but 0.
			if(!sel.isEmpty() && Dialogs.confirmMessage(Messages.format("seGeneraran12",new String[]{String.valueOf(sel.size()),Messages.get("gastosFinancieros")}))==0){
				final ProgressDialog p=new ProgressDialog(Messages.get("gastosFinancieros"), false,false);
				p.showDialog();
				(new Thread(() -> {
                    // Defaults used when the product query returns null: account code 0,
                    // compensationCV 0 and relationCV 10000.
                    LongValue accCode = new LongValue(0L);
                    CurrencyValue compensationCV = new CurrencyValue(0L, 0);
                    CurrencyValue relationCV = new CurrencyValue(10000L, 0);
                    Vector fcs = new Vector<>();
                    fcs.add(new FilterCondition(FinancialProductTable.getInstance().getField(36)));
                    fcs.add(new FilterCondition(FinancialProductTable.getInstance().getField(46)));
                    fcs.add(new FilterCondition(CreditorsTable.getInstance().getField(3), new FilterList((ListField) FinancialProductTable.getInstance().getField(17), true)));
                    // The result follows the order of fcs: the values of fields 36 and 46, then a
                    // reference whose key becomes accCode.
                    Vector<Value> data = DatabaseSession.getInstance().queryByAgent(FinancialProductTable.getInstance(), fcs, contract);
                    if (data != null) {
                        compensationCV = (CurrencyValue) data.get(0);
                        relationCV = (CurrencyValue) data.get(1);
                        accCode = ((ReferenceValue) data.get(2)).getKey();
                    }
                    p.setProgress(sel.size());
                    // Its tag starts the text of every new entry.
                    ReferenceValue p1 = DatabaseSession.getInstance().loadRecord(FinancialProductTable.getInstance(), contract);
                    // These ten fields pair by position with the ten values added per record
                    // below, so both lists must change together. Field 4 gets the text, field 2
                    // the date, fields 5, 6 and 7 rate, capital and interest, and fields 16, 10
                    // and 12 accCode and the two currency values.
                    Vector fields = new Vector<>();
                    fields.add(BankEntryTable.getInstance().getField(0));
                    fields.add(BankEntryTable.getInstance().getField(1));
                    fields.add(BankEntryTable.getInstance().getField(4));
                    fields.add(BankEntryTable.getInstance().getField(2));
                    fields.add(BankEntryTable.getInstance().getField(5));
                    fields.add(BankEntryTable.getInstance().getField(6));
                    fields.add(BankEntryTable.getInstance().getField(7));
                    fields.add(BankEntryTable.getInstance().getField(16));
                    fields.add(BankEntryTable.getInstance().getField(10));
                    fields.add(BankEntryTable.getInstance().getField(12));
                    Vector<Vector<Value>> newRecords = new Vector<>();
                    for (Vector<Value> sel1 : (Vector<Vector<Value>>) sel) {
                        // In rows built by rebuildSchedule, index 1 is the due date and 2, 3 and 4
                        // are rate, capital and interest.
                        CalendarDate fVto = (CalendarDate) sel1.get(1);
                        newRecords.add(new Vector<>());
                        newRecords.lastElement().add(ValueCache.getByName("serie_de_cv_por_defecto"));//Serie
                        newRecords.lastElement().add(contract);//Contrato
                        // monthName is indexed from zero, so a date whose getMonth() is 3 uses the
                        // name at index 2, followed by the year.
                        newRecords.lastElement().add(new TextValue(p1.getTag().asText() + " " + Messages.monthName(fVto.getMonth() - 1) + " " + fVto.getYear()));//Texto
                        newRecords.lastElement().add(sel1.get(1));
                        newRecords.lastElement().add(sel1.get(2));
                        newRecords.lastElement().add(sel1.get(3));
                        newRecords.lastElement().add(sel1.get(4));
                        newRecords.lastElement().add(accCode);
                        newRecords.lastElement().add(compensationCV);
                        newRecords.lastElement().add(relationCV);
                        p.reset();
                    }
                    // All records go in one call after the loop. rebuildSchedule then re-reads the
                    // entries, so the posted rows return with their ids and colours.
                    DatabaseSession.getInstance().queryAll(BankEntryTable.getInstance(), fields, newRecords, false);
                    p.close();
                    rebuildSchedule();
                })).start();
			}
		});
		b.addChild(bt);
		panel=new WatermarkedPanel();
		panel.setLayout2(new BorderLayout());
		panel.addChild(t, BorderLayout.CENTER);
		panel.addChild(b, BorderLayout.NORTH);
		rebuildSchedule();
	}
	
    /**
     * Rebuilds the whole table from the database on each call: stored entries first, then computed
     * instalments for what is left. Every amount uses cd decimal places.
     */
    public void rebuildSchedule() {
		Value decimalPlaces=ValueCache.getByName("decimales_precios_totales");
		int cd=(Integer)decimalPlaces.getValue();
//tabla de amortización
		HashMap<String, Vector<Value>> saved=new HashMap<String, Vector<Value>>();
		Vector<LongValue> rsaved=new Vector<LongValue>();
		// Each stored row comes back as key, field 2 (date), 5, 6, 7, 11, 13; the code below reads
		// capital at index 3 and interest at 4 by this order.
		Vector s=new Vector();
		s.add(new FilterCondition(BankEntryTable.getInstance().getKeyField()));
		s.add(new FilterCondition(BankEntryTable.getInstance().getField(2)));
		s.add(new FilterCondition(BankEntryTable.getInstance().getField(5)));
		s.add(new FilterCondition(BankEntryTable.getInstance().getField(6)));
		s.add(new FilterCondition(BankEntryTable.getInstance().getField(7)));
		s.add(new FilterCondition(BankEntryTable.getInstance().getField(11)));
		s.add(new FilterCondition(BankEntryTable.getInstance().getField(13)));
		Vector fc=new Vector();
		fc.add(new FilterNode(new FilterCondition(BankEntryTable.getInstance().getField(1)), contract));
		for(Vector v:(Vector<Vector>)DatabaseSession.getInstance().queryFromStart((Section) BankEntryTable.getInstance(), s, fc)){
			saved.put(((Value)v.get(1)).asText(), v);
			rsaved.add((LongValue)v.get(0));
		}
		Vector vd=new Vector();
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(25)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(24)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(33)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(18)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(27)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(28)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(35)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(36)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(37)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(1)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(38)));
		vd.add(new FilterCondition(FinancialProductTable.getInstance().getField(46)));
		// Result positions follow vd: first date, frequency in months, number of instalments,
		// capital, annual rate, calculation, lockedQuotes, ivaPC, remaining, mode, lockedAmort,
		// ivaDPC.
		vd=DatabaseSession.getInstance().queryByAgent(FinancialProductTable.getInstance(),vd, contract);
		CalendarDate first=(CalendarDate)vd.get(0);
		int frequency=(Integer)((Value)vd.get(1)).getValue();
		int totalQuotes=(Integer)((Value)vd.get(2)).getValue();
		long capital=(Long)((Value)vd.get(3)).getValue();
		DecimalValue rate=(DecimalValue)vd.get(4);
		int calculation=(int)(long)(Long)((Value)vd.get(5)).getValue();
		int lockedQuotes=(Integer)((Value)vd.get(6)).getValue();
		long ivaPC=(Long)((Value)vd.get(7)).getValue();
		long remaining=(Long)((Value)vd.get(8)).getValue();
		int mode=(int)(long)(Long)((Value)vd.get(9)).getValue();
		int lockedAmort=(Integer)((Value)vd.get(10)).getValue();
		long ivaDPC=(Long)((Value)vd.get(11)).getValue();
		Vector v=new Vector();
		long capAmort=0;
		CalendarDate date=first;
		// Stored rows are taken only while they follow one another from the first date. At the
		// first date with no entry, the date steps back to the last match and the loop stops. Each
		// match lowers totalQuotes, lockedQuotes and capital, so the formulas below cover only
		// what is left; capAmort holds what was already repaid.
		if(!saved.isEmpty()){
			// i keeps the starting count because totalQuotes shrinks inside the loop.
			int i=totalQuotes;
			// With mode 4 and lockedAmort > 0 the schedule starts on first itself, not one period
			// later. The step forward after the loop cancels this, because the mode 4 branches
			// step back again themselves.
			if(mode==4 && lockedAmort>0){
				date=date.addMonths(-frequency);
			}
			for(int j=0;j<i;j++){
				date=date.addMonths(frequency);
				if(saved.containsKey(date.asText())){
					Vector s1=saved.get(date.asText());
					totalQuotes--;
					if(lockedQuotes>0){
						lockedQuotes--;
					}
					capital-=(Long)((Value)s1.get(3)).getValue();
					capAmort+=(Long)((Value)s1.get(3)).getValue();
					v.add(s1);
					// The amount must be inserted before index 6 is read: after the insert, index
					// 6 holds field 11, which is added into the total. The three appended values
					// give stored rows the same eleven columns as computed rows.
					s1.insertElementAt(FixedPointMath.fromMicros((Long)((Value)s1.get(3)).getValue()+(Long)((Value)s1.get(4)).getValue(), cd), 5);//amount
					s1.add(new DecimalValue((Long)((Value)s1.get(3)).getValue()+(Long)((Value)s1.get(4)).getValue()+(Long)((Value)s1.get(6)).getValue(), cd));//total inc. VAT
					s1.add(new DecimalValue(capital, cd));//capital (pending)
					s1.add(new DecimalValue(capAmort, cd));//capital amortizado
				}else{
					date=date.addMonths(-frequency);
					break;
				}
			}
			if(mode==4 && lockedAmort>0){
				date=date.addMonths(frequency);
			}
		}
		// Exactly one of the four branches runs, since they cover every pairing of mode == 4 and
		// calculation == 1. The annual percent rate becomes a per-period rate: 6 with frequency 3
		// gives 6*3/1200 = 0.015.
		if(mode!=4 && calculation==1){//French amortization
			long capitalAmort=0;
			double interest=(rate.toDouble()*frequency)/1200;
			long q;
			if(interest==0){
				// With no interest, the capital is split evenly over the unlocked periods: 1200
				// over 12 gives 100.
				q=(FixedPointMath.fromMicros(Math.round(((double)capital)/(totalQuotes-lockedQuotes)),cd)).getAmount();//instalment
			}else{
				// sum becomes (1+interest)^n for n unlocked periods, and q =
				// capital*interest*sum/(sum-1). For example capital 1200, interest 0.01 and n 12
				// give sum ≈ 1.1268 and q ≈ 106.62.
				double sum=1;
				double interestS=1+interest;
				for(int j=0;j<(totalQuotes-lockedQuotes);j++){
					sum*=interestS;
				}
				q=(FixedPointMath.fromMicros(Math.round(((double)capital)/((sum-1)/(interest*sum))),cd)).getAmount();
			}
			for(int i=0;i<totalQuotes;i++){
				long ca;
				// Interest is charged on the capital still outstanding before this instalment.
				long c=(FixedPointMath.fromMicros(Math.round((double)capital*interest),cd)).getAmount();//interest
				// Locked periods pay interest only, and ordinary periods repay q minus interest.
				// The last period clears all remaining capital and sets interest to q - capital,
				// so its amount equals q and rounding lands in the interest.
				if(i<lockedQuotes){
					ca=0;
				}else if(i<totalQuotes-1){
					ca=q-c;
				}else{
					ca=capital;
					c=q-ca;
				}
				// VAT is worked out on capital plus interest, with ivaPC scaled by 100 for
				// multiplyRoundMicros.
				long d=(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((c+ca), ivaPC*100).longValue(), cd)).getAmount();//VAT
				capital-=ca;
				capitalAmort+=ca;
				// Dates continue from where the stored-row loop left date, so the first computed
				// row lands one period after the last stored match.
				date=date.addMonths(frequency);
				Vector a=new Vector();
					// A stored entry on this date that came after a gap gets its id here, so it is
					// coloured, skipped by the toolbar and opens on double-click.
					if(saved.containsKey(date.asText())){
						a.add(saved.get(date.asText()).get(0));
					}else{
						a.add(new LongValue(0L));
					}
					a.add(date);
					a.add(rate);//interest rate
					a.add(new DecimalValue(ca, cd));//capital
					a.add(new DecimalValue(c, cd));//interest
					a.add(new DecimalValue((c+ca), cd));//amount
					a.add(new DecimalValue(d, cd));//VAT
					a.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(Long.valueOf(d), ivaDPC*100).longValue(), cd));//VAT deductible
					a.add(new DecimalValue((c+ca+d), cd));//total inc. VAT
					a.add(new DecimalValue(capital, cd));//capital (pending)
					// Adding capAmort keeps this column cumulative across stored and computed
					// rows.
					a.add(new DecimalValue((capitalAmort+capAmort), cd));//capital amortizado
					v.add(a);
			}
			t.setRows(v);
			Vector v1=new Vector();
			v1.add(rsaved);
			Vector fg=new Vector();
			Vector bg=new Vector();
			// The ids in rsaved are given the pastel green pair; the dark theme swaps foreground
			// and background.
			if(ThemeManager.isDarkTheme()){
				fg.add(ThemeManager.pastelGreen);
				bg.add(ThemeManager.foregroundColor);
			}else{
				bg.add(ThemeManager.pastelGreen);
				fg.add(ThemeManager.foregroundColor);
			}
			t.setRowColors(v1, fg, bg);
		}else if(mode==4 && calculation==1){//French amortization
			long capitalAmort=0;
			double interest=(rate.toDouble()*frequency)/1200;
			long q;
			if(interest==0){
				// With no interest: (capital - remaining)/totalQuotes, so 1000 and 400 over 6
				// gives 100.
				q=(FixedPointMath.fromMicros(Math.round(((double)(capital-remaining))/totalQuotes),cd)).getAmount();
			}else{
				// q = (capital - remaining/(1+i)^n) * i / (lockedAmort*i + 1 -
				// (1+i)^-(n-lockedAmort)) with n = totalQuotes. With lockedAmort and remaining
				// both 0 it reduces to the annuity of the first branch.
				q=(FixedPointMath.fromMicros(Math.round((capital-(remaining/Math.pow((1+interest), totalQuotes)))*(interest/((lockedAmort*interest)+(1-(1/Math.pow((1+interest), (totalQuotes-lockedAmort))))))),cd)).getAmount();
			}
			long remainingPayment=capital;
			// Together with the step forward after the stored-row loop, this puts the first row on
			// first when lockedAmort > 0.
			if(lockedAmort>0){
				date=date.addMonths(-frequency);
			}
			for(int i=0;i<totalQuotes;i++){
				long ca;
				// Interest is charged on remainingPayment less lockedAmort instalments.
				long c=(FixedPointMath.fromMicros(Math.round((remainingPayment-(lockedAmort*q))*interest),cd)).getAmount();//interest
				// The last row repays remainingPayment - remaining, so remainingPayment ends at
				// exactly remaining, and interest again absorbs the gap from q.
				if(i<(totalQuotes-1)){
					ca=q-c;
				}else{
					ca=remainingPayment-remaining;
					c=q-ca;
				}
				long d=(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((c+ca), ivaPC*100).longValue(), cd)).getAmount();//VAT
				remainingPayment-=ca;
				capitalAmort+=ca;
				date=date.addMonths(frequency);
				Vector a=new Vector();
					if(saved.containsKey(date.asText())){
						a.add(saved.get(date.asText()).get(0));
					}else{
						a.add(new LongValue(0L));
					}
					a.add(date);
					a.add(rate);//interest rate
					a.add(new DecimalValue(ca, cd));//capital
					a.add(new DecimalValue(c, cd));//interest
					a.add(new DecimalValue((c+ca), cd));//amount
					a.add(new DecimalValue(d, cd));//VAT
					a.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(Long.valueOf(d), ivaDPC*100).longValue(), cd));//VAT deductible
					a.add(new DecimalValue((c+ca+d), cd));//total inc. VAT
					a.add(new DecimalValue(remainingPayment, cd));//capital (pending)
					a.add(new DecimalValue((capitalAmort+capAmort), cd));//capital amortizado
					v.add(a);
			}
			// One period after the last instalment comes a row paying remaining with no interest
			// and VAT on remaining. Its pending value is remainingPayment - remaining, which is 0
			// once the loop has run.
			if(remaining!=0){//Final
				long c=(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(remaining, ivaPC*100).longValue(), cd)).getAmount();//VAT
				long ca=(remainingPayment-remaining);//capital (pending)
				capitalAmort+=remaining;
				date=date.addMonths(frequency);
				Vector a=new Vector();
					if(saved.containsKey(date.asText())){
						a.add(saved.get(date.asText()).get(0));
					}else{
						a.add(new LongValue(0L));
					}
					a.add(date);
					a.add(rate);//interest rate
					a.add(new DecimalValue(remaining, cd));//capital
					a.add(new DecimalValue(0L, cd));//interest
					a.add(new DecimalValue(remaining, cd));//amount
					a.add(new DecimalValue(c, cd));//VAT
					a.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(c, ivaDPC*100).longValue(), cd));//VAT deductible
					a.add(new DecimalValue((c+remaining), cd));//total inc. VAT
					a.add(new DecimalValue(ca, cd));//capital (pending)
					a.add(new DecimalValue((capitalAmort+capAmort), cd));//capital amortizado
					v.add(a);
			}
			t.setRows(v);
			Vector v1=new Vector();
			v1.add(rsaved);
			Vector fg=new Vector();
			Vector bg=new Vector();
			if(ThemeManager.isDarkTheme()){
				fg.add(ThemeManager.pastelGreen);
				bg.add(ThemeManager.foregroundColor);
			}else{
				bg.add(ThemeManager.pastelGreen);
				fg.add(ThemeManager.foregroundColor);
			}
			t.setRowColors(v1, fg, bg);
		}else if(mode!=4 && calculation!=1){//constant capital amortization
			long capitalAmort=0;
			double interest=(rate.toDouble()*frequency)/1200;
			long qc=(FixedPointMath.fromMicros(Math.round(((double)capital)/(totalQuotes-lockedQuotes)),cd)).getAmount();//capital
			for(int i=0;i<totalQuotes;i++){
				long ca;
				long c=(FixedPointMath.fromMicros(Math.round((double)capital*interest),cd)).getAmount();//interest
				// Locked periods pay interest only. The last period takes all capital left, which
				// absorbs the rounding of qc.
				if(i<lockedQuotes){
					ca=0;
				}else if(i<(totalQuotes-1)){
					ca=qc;
				}else{
					ca=capital;
				}
				long d=(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((c+ca), ivaPC*100).longValue(), cd)).getAmount();//VAT
				capital-=ca;
				capitalAmort+=ca;
				date=date.addMonths(frequency);
				Vector a=new Vector();
					if(saved.containsKey(date.asText())){
						a.add(saved.get(date.asText()).get(0));
					}else{
						a.add(new LongValue(0L));
					}
					a.add(date);
					a.add(rate);//interest rate
					a.add(new DecimalValue(ca, cd));//capital
					a.add(new DecimalValue(c, cd));//interest
					a.add(new DecimalValue((c+ca), cd));//amount
					a.add(new DecimalValue(d, cd));//VAT
					a.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(Long.valueOf(d), ivaDPC*100).longValue(), cd));//VAT deductible
					a.add(new DecimalValue((c+ca+d), cd));//total inc. VAT
					a.add(new DecimalValue(capital, cd));//capital (pending)
					a.add(new DecimalValue((capitalAmort+capAmort), cd));//capital amortizado
					v.add(a);
			}
			t.setRows(v);
			Vector v1=new Vector();
			v1.add(rsaved);
			Vector fg=new Vector();
			Vector bg=new Vector();
			if(ThemeManager.isDarkTheme()){
				fg.add(ThemeManager.pastelGreen);
				bg.add(ThemeManager.foregroundColor);
			}else{
				bg.add(ThemeManager.pastelGreen);
				fg.add(ThemeManager.foregroundColor);
			}
			t.setRowColors(v1, fg, bg);
		}else if(mode==4 && calculation!=1){//constant capital amortization
			long capitalAmort=0;
			double interest=(rate.toDouble()*frequency)/1200;
			long qc=(FixedPointMath.fromMicros(Math.round(((double)(capital-remaining))/totalQuotes),cd)).getAmount();//capital
			long remainingPayment=capital;
			if(lockedAmort>0){
				date=date.addMonths(-frequency);
			}
			for(int i=0;i<totalQuotes;i++){
				long ca;
				long c=(FixedPointMath.fromMicros(Math.round((remainingPayment-(qc*lockedAmort))*interest),cd)).getAmount();//interest
				if(i<(totalQuotes-1)){
					ca=qc;
				}else{
					ca=remainingPayment-remaining;
				}
				long d=(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros((c+ca), ivaPC*100).longValue(), cd)).getAmount();//VAT
				remainingPayment-=ca;
				capitalAmort+=ca;
				date=date.addMonths(frequency);
				Vector a=new Vector();
					if(saved.containsKey(date.asText())){
						a.add(saved.get(date.asText()).get(0));
					}else{
						a.add(new LongValue(0L));
					}
					a.add(date);
					a.add(rate);//interest rate
					a.add(new DecimalValue(ca, cd));//capital
					a.add(new DecimalValue(c, cd));//interest
					a.add(new DecimalValue((c+ca), cd));//amount
					a.add(new DecimalValue(d, cd));//VAT
					a.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(Long.valueOf(d), ivaDPC*100).longValue(), cd));//VAT deductible
					a.add(new DecimalValue((c+ca+d), cd));//total inc. VAT
					a.add(new DecimalValue(remainingPayment, cd));//capital (pending)
					a.add(new DecimalValue((capitalAmort+capAmort), cd));//capital amortizado
					v.add(a);
			}
			if(remaining!=0){//Final
				long c=(FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(remaining, ivaPC*100).longValue(), cd)).getAmount();//VAT
				long ca=(remainingPayment-remaining);//capital (pending)
				capitalAmort+=remaining;
				date=date.addMonths(frequency);
				Vector a=new Vector();
					if(saved.containsKey(date.asText())){
						a.add(saved.get(date.asText()).get(0));
					}else{
						a.add(new LongValue(0L));
					}
					a.add(date);
					a.add(rate);//interest rate
					a.add(new DecimalValue(remaining, cd));//capital
					a.add(new DecimalValue(0L, cd));//interest
					a.add(new DecimalValue(remaining, cd));//amount
					a.add(new DecimalValue(c, cd));//VAT
					a.add(new DecimalValue(FixedPointMath.multiplyRoundMicros(c, ivaDPC*100).longValue(), cd));//VAT deductible
					a.add(new DecimalValue((c+remaining), cd));//total inc. VAT
					a.add(new DecimalValue(ca, cd));//capital (pending)
					a.add(new DecimalValue((capitalAmort+capAmort), cd));//capital amortizado
					v.add(a);
			}
			t.setRows(v);
			Vector v1=new Vector();
			v1.add(rsaved);
			Vector fg=new Vector();
			Vector bg=new Vector();
			if(ThemeManager.isDarkTheme()){
				fg.add(ThemeManager.pastelGreen);
				bg.add(ThemeManager.foregroundColor);
			}else{
				bg.add(ThemeManager.pastelGreen);
				fg.add(ThemeManager.foregroundColor);
			}
			t.setRowColors(v1, fg, bg);
		}
    }
	
	/**
	 * The container built once in the constructor; rebuildSchedule changes the table inside it in
	 * place.
	 */
	public WatermarkedPanel getPanel(){
		return panel;
	}
}
