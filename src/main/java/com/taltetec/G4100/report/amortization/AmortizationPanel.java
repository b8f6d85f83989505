/*
 * Builds a Swing panel that projects and posts the depreciation schedule of one fixed asset, on
 * either the fiscal or the accounting basis. The constructor lays out a toolbar, an options box
 * and a table, and then calls refresh. Refresh runs again on every radio change, combo change and
 * date-field focus loss. Refresh reads the asset's parameters and its posted lines, replays those
 * lines, and projects further periods until the end date or the minimum remainder is reached. It
 * tags each row in a hidden first column: 0 for posted, 1 for projected inside the date filter, 2
 * for projected outside it. confirmAmortize writes the rows tagged 1 through postEntries, directly
 * for one asset or through AmortizationThread when the combo holds several; assetCombo stays null
 * when only one asset is passed in.
 */
package com.taltetec.G4100.report.amortization;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.ListRangeFilter;
import com.taltetec.G4100.report.FixedPointMath;
import com.taltetec.G4100.tables.AccountingAmortizationLineTable;
import com.taltetec.G4100.tables.FiscalAmortizationLineTable;
import com.taltetec.G4100.tables.FixedAssetModule;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.ToolBarPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.borders.StyledTitledBorder;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

/**
 * Panel que muestra la tabla de amortización de un inmovilizado,
 * tanto fiscal como contable.
 *
 * Permite seleccionar el cálculo fiscal o contable mediante radios.
 * Si se seleccionan varios inmovilizados, permite elegir cuál visualizar.
 */
public class AmortizationPanel
{
    // Activo actual seleccionado
    LongValue selectedAsset;

    // Panel principal
    WatermarkedPanel panel;

    // Selector fiscal/contable
    RadioButtonField fiscalButton,accountingButton;

    // Rango de fechas
    ListRangeFilter dateRange;

    // Combo de inmovilizados
    ComboField assetCombo=null;

    // Tabla de amortización
    DataTablePanel2 scheduleTable;

    // Lista de activos seleccionados
    Vector assets;


    /**
     * Returns the root panel built by the constructor; callers embed it, since this class does not
     * extend any component.
     */
    public WatermarkedPanel getPanel()
    {
        return panel;
    }

    /**
     * Constructor del panel de amortizaciones
     */
    public AmortizationPanel(Vector selection)
    {
        // Botón tramitar
        ImageButton button=new ImageButton("tramitar.png",ThemeManager.largeSpacing);
        button.setTooltip(Messages.get("gestionar"));
        // The toolbar button goes through confirmAmortize, so nothing is written without a
        // confirmation.
        button.addActionListener3(e -> confirmAmortize());

        // One shared listener: any change of basis or of the selected asset recomputes the whole
        // schedule.
        ActionListener al = e -> refresh();

        ToolBarPanel animateBar=new ToolBarPanel(0);
        animateBar.addButton(button);

        // Radios fiscal / contable
        fiscalButton=new RadioButtonField(Messages.get("fiscal"));
        accountingButton=new RadioButtonField(Messages.get("contable"));

        // Grouping the radios makes them exclusive, so the fiscal radio's state alone decides the
        // basis in refresh and postEntries.
        ButtonGroup typeField=new ButtonGroup();
        typeField.add(fiscalButton.getRadioButton());
        typeField.add(accountingButton.getRadioButton());

        // Fiscal is the default basis, and it is in place before the first refresh at the end of
        // the constructor.
        fiscalButton.setSelected2(true);

        fiscalButton.addActionListener4(al);

        accountingButton.addActionListener4(al);

        // Rango fechas
        dateRange=new ListRangeFilter(Messages.get("fecha"));
        ((BaseField)dateRange.getControls().elementAt(0)).addFocusListener2(new StartDateFocusListener(this));
        ((BaseField)dateRange.getControls().elementAt(1)).addFocusListener2(new EndDateFocusListener(this));

        // Panel de opciones
        WatermarkedPanel settingsPanel=new WatermarkedPanel();
        settingsPanel.setPanelBorder(new StyledTitledBorder(Messages.get("opciones")));

        // Si hay más de un inmovilizado mostrar combo
        if (selection.size()>1)
        {
            assetCombo=new ComboField();
            settingsPanel.addComponent(assetCombo);

            Vector filterExpressions=new Vector();
            filterExpressions.add(new FilterNode(new FilterCondition(FixedAssetModule.getInstance().getKeyColumn()),selection));

            // Loads the records whose key is in the selection and then sorts them by range number;
            // the combo items are built in that same order, so a combo index maps directly to an
            // element of assets.
            assets=DatabaseSession.getInstance().selectRecords(FixedAssetModule.getInstance(),filterExpressions);

            // Ordenar lista de inmovilizados
            assets.sort(Comparator.comparing(m -> ((ReferenceValue)m).getRange().getNumber()));

            Vector items=new Vector();
            for (ReferenceValue asset : (Vector<ReferenceValue>) assets)
            {
                items.add(asset.asText());
            }
            assetCombo.addItems(items);
            assetCombo.addActionListener2(al);
        }
        else
        {
            // A single asset needs no combo: its key is stored here once and refresh never
            // overwrites it. An empty selection makes firstElement throw NoSuchElementException.
            selectedAsset=(LongValue)selection.firstElement();
        }

        settingsPanel.addComponent(fiscalButton);
        settingsPanel.addComponent(accountingButton);

        settingsPanel.addComponent(new HelpLabel("   "));

        settingsPanel.addComponent((ComponentPanel)dateRange.getComponents().elementAt(0));

        // Columnas tabla
        Vector columnNames=new Vector();
        // The hidden id column holds the row tag that postEntries and the row colours read: 0
        // posted, 1 projected in range, 2 projected out of range.
        columnNames.add("id");
        columnNames.add(Messages.get("fecha"));
        columnNames.add(Messages.get("importe"));
        columnNames.add(Messages.get("acumulado"));
        columnNames.add(Messages.get("resto"));

        scheduleTable=new DataTablePanel2(columnNames,1);
        scheduleTable.hideColumn(0);

        // Panel principal
        panel=new WatermarkedPanel();
        panel.setPanelLayout(new GridBagLayout());

        // Only the table, in the third grid row, gets a vertical weight, so it takes all extra
        // height while the toolbar and options keep theirs.
        panel.addComponent(animateBar,new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        panel.addComponent(settingsPanel,new GridBagConstraints(0,1,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));
        panel.addComponent(scheduleTable,new GridBagConstraints(0,2,1,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(0,0,0,0),0,0));

        // Fills the table once, so the panel opens with the schedule of the current asset on the
        // fiscal basis.
        refresh();
    }

    /**
     * Refresca la tabla de amortizaciones
     */
    final void refresh()
    {
        Vector fiscalData;
        Vector amortizationData;
        DecimalValue numDecimals;

        // Determinar activo seleccionado
        if (assetCombo!=null)
        {
            // Works because assets and the combo items share the same sorted order.
            selectedAsset=((ReferenceValue)assets.elementAt(assetCombo.getSelectedIndex3())).getKey();
        }

        if (fiscalButton.isSelected2())
        {
            // Cálculo fiscal

            Vector columns=new Vector();
            // Seven asset columns are read. The code after the branch relies only on their
            // positions: 0 start date, 1 and 2 mode flags, 3 rate, 4 duration, 5 value, 6 minimum
            // remainder.
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(5)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(9)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(19)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(10)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(11)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(12)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(13)));

            fiscalData=DatabaseSession.getInstance().readRecord(FixedAssetModule.getInstance(),columns,selectedAsset);
            // Position 5 serves twice: as a DecimalValue it gives the decimal count for
            // formatting, and its raw long is the asset value used below.
            numDecimals=(DecimalValue)fiscalData.elementAt(5);

            Vector filterColumns=new Vector();
            filterColumns.add(new FilterCondition(FiscalAmortizationLineTable.getInstance().getColumn(1)));
            filterColumns.add(new FilterCondition(FiscalAmortizationLineTable.getInstance().getColumn(2)));

            Vector filterExpressions=new Vector();
            filterExpressions.add(new FilterNode(new FilterCondition(FiscalAmortizationLineTable.getInstance().getColumn(0)),selectedAsset));

            // Gets the posted lines of this asset only, as date and raw amount, sorted ascending
            // on the date column so the last element is the latest posting.
            amortizationData=DatabaseSession.getInstance().selectRows(FiscalAmortizationLineTable.getInstance(),filterColumns,filterExpressions,0,(FilterCondition)filterColumns.firstElement(),SortOrder.ASCENDING);
        }
        else
        {
            // Cálculo contable

            Vector columns=new Vector();
            // The accounting read takes its own columns, but their order must match the fiscal
            // branch position by position.
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(5)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(14)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(20)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(15)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(16)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(17)));
            columns.add(new FilterCondition(FixedAssetModule.getInstance().getColumn(18)));

            fiscalData=DatabaseSession.getInstance().readRecord(FixedAssetModule.getInstance(),columns,selectedAsset);
            numDecimals=(DecimalValue)fiscalData.elementAt(5);

            Vector filterColumns=new Vector();
            filterColumns.add(new FilterCondition(AccountingAmortizationLineTable.getInstance().getColumn(1)));
            filterColumns.add(new FilterCondition(AccountingAmortizationLineTable.getInstance().getColumn(2)));

            Vector filterExpressions=new Vector();
            filterExpressions.add(new FilterNode(new FilterCondition(AccountingAmortizationLineTable.getInstance().getColumn(0)),selectedAsset));

            amortizationData=DatabaseSession.getInstance().selectRows(AccountingAmortizationLineTable.getInstance(),filterColumns,filterExpressions,0,(FilterCondition)filterColumns.firstElement(),SortOrder.ASCENDING);
        }

        CalendarDate limitDate=(CalendarDate)fiscalData.elementAt(0);
        int monthsDuration=(Integer)((Value)fiscalData.elementAt(4)).get();
        // The duration counts years: a value of 5 adds 60 months to the start date.
        CalendarDate endDate=limitDate.addMonths(12*monthsDuration);

        // For both flags only the value 2 switches to the alternative: 2 at position 1 bases each
        // year on the remainder instead of the full value, and 2 at position 2 gives monthly rows
        // instead of yearly ones.
        boolean calculateByTotal=((Long)((Value)fiscalData.elementAt(1)).get()) != 2;

        boolean dailyCalculation=((Long)((Value)fiscalData.elementAt(2)).get())!=2;

        long percentage=(Long)((Value)fiscalData.elementAt(3)).get();
        long totalValue=(Long)((Value)fiscalData.elementAt(5)).get();

        long minimumRest=(Long)((Value)fiscalData.elementAt(6)).get();

        long amortizationSum=0;

        // The value, totals and remainder are raw fixed-point longs; they become decimals only
        // when placed in a row.
        long rest=totalValue;

        // Si calcula por total y no hay porcentaje calcularlo automáticamente
        if ((calculateByTotal) && (percentage==0) && (monthsDuration > 0))
        {
            // Derives a yearly rate by integer division: 4 years gives 10000/4 = 2500, and 3 years
            // gives 3333. On the remainder basis a stored rate of 0 stays 0 and yields zero
            // amounts.
            percentage=10000/monthsDuration;
        }

        boolean scheduleFinished=false;

        Vector data=new Vector();

        // Posted lines are replayed first as rows tagged 0, and the total and remainder include
        // them. Projection then resumes on the first day of the month after the latest posted
        // date.
        if (amortizationData.size()>0)
        {
            // Si ya hay amortizaciones calcular el resto
            limitDate=((CalendarDate)((Vector)amortizationData.lastElement()).elementAt(0)).addMonths(1).firstDayOfMonth();

            for (Vector row : (Vector<Vector>)amortizationData)
            {
                amortizationSum+=(Long)((Value)row.elementAt(1)).get();
                rest-=(Long)((Value)row.elementAt(1)).get();

                data.add(new Vector());
                (( Vector)data.lastElement()).add(new LongValue(0));
                (( Vector)data.lastElement()).add((Value)row.elementAt(0));
                (( Vector)data.lastElement()).add((Value)row.elementAt(1));

                (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(amortizationSum, numDecimals.getDecimals()));
                (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(rest, numDecimals.getDecimals()));
            }
        }

        // If postings already reached the end date, or brought the remainder down to the minimum,
        // no projected rows are added.
        if (limitDate.compareTo(endDate)>=0) scheduleFinished=true;
        if (rest<=minimumRest) scheduleFinished=true;

        while (scheduleFinished==false)
        {
            long yearAmortization;

            // The yearly amount is recomputed at the start of each pass, so on the remainder basis
            // it shrinks as rest falls. The rate is multiplied by 100 before the call.
            if (calculateByTotal)
            {
                yearAmortization=FixedPointMath.percentOf(Long.valueOf(totalValue), Long.valueOf(percentage*100));
            }
            else
            {
                yearAmortization=FixedPointMath.percentOf(Long.valueOf(rest), Long.valueOf(percentage*100));
            }

            // Daily mode emits one row per calendar year, dated on the year's last day.
            if (dailyCalculation)
            {
                int day=limitDate.dayOfYear();
                CalendarDate nextYearDate=limitDate.endOfYear();


                // Only a year starting after its first day is prorated by its remaining days.
                // Example: a start on day 60 of a 365-day year keeps (365 - 59) / 365 of the
                // yearly amount.
                if (day>1)
                {
                    double dayFactor=(double)nextYearDate.dayOfYear();
                    double consumedDayFactor=(double)(day-1);

                    double prorrata=(dayFactor-consumedDayFactor)/dayFactor;

                    // The cast to long truncates the fraction, so each prorated row can lose up to
                    // one raw unit.
                    yearAmortization=(long)((double)yearAmortization*prorrata);
                }

                amortizationSum+=yearAmortization;
                rest-=yearAmortization;

                data.add(new Vector());

                // A row is tagged 1 unless its period end falls before the filter start or after
                // the filter end; then it is tagged 2 and postEntries skips it. Empty filter
                // fields impose no bound.
                LongValue breakOnRow=new LongValue(1);
                if (!((BaseField)dateRange.getControls().elementAt(0)).getValue().isEmpty())
                {
                    if (nextYearDate.compareTo(((BaseField)dateRange.getControls().elementAt(0)).getValue())<0) breakOnRow=new LongValue(2);
                }
                if (!((BaseField)dateRange.getControls().elementAt(1)).getValue().isEmpty())
                {
                    if (nextYearDate.compareTo(((BaseField)dateRange.getControls().elementAt(1)).getValue())>0) breakOnRow=new LongValue(2);
                }

                (( Vector)data.lastElement()).add(breakOnRow);

                (( Vector)data.lastElement()).add(nextYearDate);
                (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(yearAmortization, numDecimals.getDecimals()));

                (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(amortizationSum, numDecimals.getDecimals()));

                (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(rest, numDecimals.getDecimals()));

                // The next pass starts the day after the year end, on day 1, so it is not
                // prorated.
                limitDate=nextYearDate.addDays(1);
            }
            else
            {
                // Integer division drops the remainder: a yearly amount of 1000 gives 83 per
                // month, 996 over a full year.
                long monthAmortization =yearAmortization/12;

                CalendarDate nextMonthDate=limitDate.endOfMonth();

                // The counter stands for the calendar month. Iterations for months before the
                // current one are skipped, so a start in April emits April to December and the
                // next pass starts in January.
                for (int i=0;i<12;i++)
                {
                    if (limitDate.getMonth() > i + 1)
                    {
                        continue;
                    }

                    long calculatedAmortization=monthAmortization;

                    // Only a month starting after its first day is prorated. Example: a start on
                    // day 16 of a 30-day month keeps (30 - 15) / 30, which is half.
                    int day=limitDate.dayOfMonth();
                    if (day>1)
                    {
                        double dayFactor=(double)nextMonthDate.dayOfMonth();
                        double consumedDayFactor=(double)(day-1);
                        double prorrata=(dayFactor-consumedDayFactor)/dayFactor;

                        calculatedAmortization=(long)((double)calculatedAmortization *prorrata);
                    }

                    amortizationSum+=calculatedAmortization;
                    rest-=calculatedAmortization;

                    data.add(new Vector());

                    LongValue breakOnRow=new LongValue(1);
                    if (!((BaseField)dateRange.getControls().elementAt(0)).getValue().isEmpty())
                    {
                        if (nextMonthDate.compareTo(((BaseField)dateRange.getControls().elementAt(0)).getValue())<0) breakOnRow=new LongValue(2);
                    }
                    if (!((BaseField)dateRange.getControls().elementAt(1)).getValue().isEmpty())
                    {
                        if (nextMonthDate.compareTo(((BaseField)dateRange.getControls().elementAt(1)).getValue())>0) breakOnRow=new LongValue(2);
                    }
                    (( Vector)data.lastElement()).add(breakOnRow);

                    (( Vector)data.lastElement()).add(nextMonthDate);
                    (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(calculatedAmortization, numDecimals.getDecimals()));

                    (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(amortizationSum, numDecimals.getDecimals()));

                    (( Vector)data.lastElement()).add(FixedPointMath.toDecimal(rest, numDecimals.getDecimals()));

                    // nextMonthDate must follow the new start, because the next iteration's
                    // proration and row date use it.
                    limitDate=nextMonthDate.addDays(1);
                    nextMonthDate=limitDate.endOfMonth();

                    // Stopping mid-year sets scheduleFinished, so the outer loop ends as well.
                    if (limitDate.compareTo(endDate)>=0)
                    {
                        scheduleFinished=true;
                        break;
                    }
                    if (rest<=minimumRest)
                    {
                        scheduleFinished=true;
                        break;
                    }
                }
            }

            // Daily mode relies on these two checks alone to stop.
            if (limitDate.compareTo(endDate)>=0) scheduleFinished=true;
            if (rest<minimumRest) scheduleFinished=true;
        }

        // roundingFactor is how much the last row gives back. It is the larger of the drop below
        // the minimum remainder and the part of the final period past the end date.
        long roundingFactor=0;

        if (rest<minimumRest)
        {
            // Example: a minimum of 0 and rest of -30 give 30, which brings the last row's
            // remainder back to exactly 0.
            roundingFactor=minimumRest-rest;
        }

        if (data.size()>0)
        {
            // A final period past endDate is cut to the days before it. With endDate on day 182 of
            // a 365-day year, 181/365 of the last amount is kept; for an amount of 3650 that keeps
            // 1810, and diff is 1840.
            if (limitDate.compareTo(endDate) > 0)
            {
                if (dailyCalculation)
                {
                    CalendarDate nextDate = endDate.endOfYear();
                    double dayFactor = (double) nextDate.dayOfYear();
                    double consumedDayFactor = (double) (endDate.dayOfYear() - 1);

                    double prorrata = consumedDayFactor / dayFactor;

                    // The kept part is truncated, so diff is never less than the exact excess.
                    long diff = (Long) ((Value) ((Vector) data.lastElement()).elementAt(2)).get()
                            - (long) ((double) ((Long) ((Value) ((Vector) data.lastElement()).elementAt(2)).get()).longValue() * prorrata);

                    if (diff > roundingFactor) roundingFactor = diff;
                }
                else
                {
                    // The monthly variant works within endDate's month: ending on day 11 of a
                    // 30-day month keeps 10/30 of the last amount.
                    CalendarDate nextDate=endDate.endOfMonth();
                    double dayFactor=(double)nextDate.dayOfMonth();
                    double consumedDayFactor=(double)(endDate.dayOfMonth()-1);

                    double prorrata=consumedDayFactor/dayFactor;

                    long diff=(Long)((Value)((Vector)data.lastElement()).elementAt(2)).get() -
                            (long)((double)((Long)((Value)((Vector)data.lastElement()).elementAt(2)).get()).longValue()*prorrata);

                    if (diff>roundingFactor) roundingFactor=diff;
                }
            }

            // Lowers the last row's amount and running total and raises its remainder by the same
            // factor, so the three columns stay consistent.
            if (roundingFactor>0)
            {
                ((Vector)data.lastElement()).setElementAt(FixedPointMath.toDecimal(((Long)((Value)((Vector)data.lastElement()).elementAt(2)).get()) - roundingFactor, numDecimals.getDecimals()),2);
                ((Vector)data.lastElement()).setElementAt(FixedPointMath.toDecimal(((Long)((Value)((Vector)data.lastElement()).elementAt(3)).get()) - roundingFactor, numDecimals.getDecimals()),3);
                ((Vector)data.lastElement()).setElementAt(FixedPointMath.toDecimal(((Long)((Value)((Vector)data.lastElement()).elementAt(4)).get()) + roundingFactor, numDecimals.getDecimals()),4);
            }
        }

        scheduleTable.setData(data);

        // The two highlight entries, 0 and 1, are listed in the same order as the black
        // foregrounds and the red and yellow backgrounds.
        Vector highlightColumns=new Vector();
        highlightColumns.add(new Vector());
        (( Vector)highlightColumns.lastElement()).add(new LongValue(0));

        highlightColumns.add(new Vector());
        (( Vector)highlightColumns.lastElement()).add(new LongValue(1));

        Vector fgColors=new Vector();
        fgColors.add(Color.BLACK);
        fgColors.add(Color.BLACK);

        Vector bgColors=new Vector();
        bgColors.add(Color.RED);
        bgColors.add(Color.YELLOW);

        scheduleTable.setRowColors(highlightColumns,fgColors,bgColors);
    }

    /**
     * Confirma contabilizar las amortizaciones
     */
    private void confirmAmortize()
    {
        // With a combo, the count is the number of loaded assets, otherwise 1. It feeds the
        // message and the progress total, and it chooses the path.
        int count=1;
        if (assetCombo!=null) count=assets.size();
        // Only a return of 0 from the dialog proceeds; any other answer writes nothing.
        if (Dialogs.confirm(Messages.format("seAmortizaran1Inmovilizados",new String[]{String.valueOf(count)})+"\n"+Messages.get("deseasContinuar"))==0)
        {
            if (count==1)
            {
                // Contabilizar amortizaciones
                postEntries();
                // Re-reading after posting shows the rows just written as tagged 0, so they are
                // not offered again.
                refresh();
            }
            else
            {
                // Repetir para todos los inmovilizados
                ProgressDialog dialog=new ProgressDialog(Messages.get("amortizacion"),false,false);
                dialog.setTotal(count);
                dialog.showDialog();

                // Several assets are posted on a separate thread that walks the combo and closes
                // the progress dialog when done.
                Thread thread=new AmortizationThread(this,"Amortizaciones",dialog);
                thread.start();
            }
        }
    }

    /**
     * Writes the table's rows tagged 1 as new lines for selectedAsset, into the line table of the
     * selected basis. The table must already hold that asset's schedule on that basis. Rows tagged
     * 0 or 2 are skipped, and with no tagged row nothing is written.
     */
    final void postEntries()
    {
        // Grabar amortizaciones en tabla

        Vector destData=scheduleTable.getRows();

        Vector entryRows=new Vector();

        for (Vector row : (Vector<Vector>)destData)
        {
            if (((Long)((Value)row.elementAt(0)).get())==1)
            {
                // Each line is asset key, period end date and amount, matching columns 0, 1 and 2
                // below.
                entryRows.add(new Vector());
                (( Vector)entryRows.lastElement()).add(selectedAsset);

                (( Vector)entryRows.lastElement()).add((Value)row.elementAt(1));
                (( Vector)entryRows.lastElement()).add((Value)row.elementAt(2));
            }
        }

        if (entryRows.size()>0)
        {
            Vector columns=new Vector();

            if (fiscalButton.isSelected2())
            {
                columns.add(FiscalAmortizationLineTable.getInstance().getColumn(0));
                columns.add(FiscalAmortizationLineTable.getInstance().getColumn(1));
                columns.add(FiscalAmortizationLineTable.getInstance().getColumn(2));
                DatabaseSession.getInstance().insertRows(FiscalAmortizationLineTable.getInstance(),columns,entryRows,false);
            }
            else
            {
                columns.add(AccountingAmortizationLineTable.getInstance().getColumn(0));
                columns.add(AccountingAmortizationLineTable.getInstance().getColumn(1));
                columns.add(AccountingAmortizationLineTable.getInstance().getColumn(2));
                DatabaseSession.getInstance().insertRows(AccountingAmortizationLineTable.getInstance(),columns,entryRows,false);
            }
        }
    }
}
