/*
 * Shows a form that opens a presence record or closes the open one, and writes the result through
 * DatabaseSession. Both public methods first call loadWorkdayState with the key of
 * Aplicacion.connectionState, which returns the open record's id and start time plus the minutes
 * summed from rows that have both times. They then call buildRegisterPanel, add their own button
 * row, and show the dialog in a loop until the user cancels or enters an accepted time. The
 * panel's tag field carries back which button was pressed, and each pass clears it before the
 * dialog is shown. startWorkday inserts a new row, while editOngoingWorkday updates the open row
 * by its id.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.ui.field.DateInputPanel;
import com.taltetec.G4100.ui.field.RadioField;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.tables.PresenceExitTypes;
import com.taltetec.G4100.tables.PresenceRecordTable;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ColoredLabel;
import com.taltetec.G4100.ui.panels.TitleLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.dialog.BaseDialog;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.a.speech.SpeechUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SortOrder;

/**
 * Dialogs to register the start, a pause or the end of the current workday.
 *
 * The workday in progress is the latest presence record without an exit time.
 */
public class WorkdayDialogs {

    /** Asks for the start of a workday and stores it as a new presence record. */
    public static void startWorkday(LongValue operarioId) {
        DatabaseSession session = DatabaseSession.getInstance();
        /** obtiene los minutos  */
        SaleContext jorPendiente = loadWorkdayState(session, Aplicacion.connectionState.getKey());
        // Stays 0 when no presence rows exist for the key, so the entry form then shows zero
        // minutes in its green colour.
        int minutos=0;
        if (jorPendiente!=null)
            minutos=jorPendiente.count;
        // A null pause type makes buildRegisterPanel build the entry layout: the start input is
        // editable, the end input and pause combo are disabled, and a presence type radio is
        // shown.
        DayDialogParts registerPanel = buildRegisterPanel(operarioId, minutos, new DateTime(true), new DateTime(false), null);
        ImageButton plBtn = new ImageButton("play.png", ThemeManager.largeSpacing);
        // Only this button sets the tag, so the loop below can tell a start request apart from
        // cancel or any other way of closing the dialog.
        plBtn.addActionListener(e -> {
            registerPanel.panel.tag = plBtn;
            MenuActions.showFrameOf(registerPanel.panel);
        });
        plBtn.setIconWithColor("play.png", ThemeManager.largeSpacing, Color.green);
        plBtn.setTooltip(Messages.get("inicioDeJornada"));
        ImageButton cancelBtn = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
        // Leaves the tag null, which the loop reads as cancel, so the method returns without
        // storing anything.
        cancelBtn.addActionListener(e -> MenuActions.showFrameOf(registerPanel.panel));
        cancelBtn.setTooltip(Messages.get("cancelar"));        
        WatermarkedPanel buttonPanel = new WatermarkedPanel();
        buttonPanel.addChild(plBtn);
        buttonPanel.addChild(cancelBtn);
        // The wrapper panel's children sit at row 0, so row 10000 with a 10-column span places the
        // buttons under both the form and the schedule.
        registerPanel.panel.addChild(buttonPanel, new GridBagConstraints(0,10000,10,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        BaseDialog dialog = new BaseDialog();
        dialog.setContent(registerPanel.panel);
        boolean repetir;
        // The same panel and dialog are reused on every pass, so the tag is cleared before each
        // showing.
        do {
            registerPanel.panel.tag = null;
            dialog.setVisible(true);
            if (registerPanel.panel.tag == null) {
                return;
            }
            repetir = false;
            // An empty start date reopens the dialog without any message.
            if (registerPanel.startTime.getDate().isEmpty2()) {
                repetir = true;
            } else if (!operarioId.isEmpty2() && !ScheduleSupport.isWithinRange(operarioId, registerPanel.startTime.getDate())) {
                repetir=Dialogs.confirmMessage(Messages.get("fueraHorario")+"\n"+Messages.get("deseasContinuar"))!=JOptionPane.YES_OPTION;
            }
        } while(repetir);
        // Each value below sits at the same index as its column: column 0 and column 8 both get
        // the connection key, column 1 the chosen start, column 4 a DateTime built with true,
        // column 5 the constant 4, and column 15 the selected presence type.
        Vector storeColumns = new Vector<>();
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(0));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(1));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(4));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(5));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(8));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(15));
        Vector<Value> storeValues = new Vector<>();
        storeValues.add(Aplicacion.connectionState.getKey());
        storeValues.add(registerPanel.startTime.getDate());
        storeValues.add(new DateTime(true));
        storeValues.add(new LongValue(4L));
        storeValues.add(Aplicacion.connectionState.getKey());
        storeValues.add(registerPanel.presenceTypeField.getSelected());
        DatabaseSession.getInstance().firstRecord(PresenceRecordTable.getInstance(), storeColumns, storeValues, false);
        SpeechUtil.playSound("ok.wav");
    }
    /** Registers a pause or the end of the workday in progress, if there is one. */
    public static boolean editOngoingWorkday(LongValue operarioId,boolean soloSiLlegaAntes) {
        DatabaseSession session = DatabaseSession.getInstance();
        /** obtiene los minutos  */
        SaleContext jorPendiente = loadWorkdayState(session, Aplicacion.connectionState.getKey());
        // Returns true without a dialog when there are no rows or the newest row already has a
        // column 2 value, since then there is no open record to close.
        if (jorPendiente==null || jorPendiente.payment==null)
            return true;
        // With the flag set, the method returns false without a dialog when the open start
        // compares greater than 12 hours before a DateTime built with true; for a reference of
        // 20:00 the cutoff is 08:00, so a start at 09:00 returns false and a start at 07:00 goes
        // on.
        if (soloSiLlegaAntes && jorPendiente.client.compareWith(new DateTime(true).addMinutes(-12*60)) >0)
            return false;
        // buildRegisterPanel builds the exit layout only when this value is non-null, and
        // preselects the matching pause type in the combo.
        LongValue tipoPausa=(LongValue) ValueCache.getByName("tipo_pausa_presencia_defecto");
        // The open record's start fills the start input, which the exit layout disables, and the
        // summed minutes go to the focus listener that fills the error label.
        DayDialogParts registerPanel = buildRegisterPanel(operarioId, jorPendiente.count, jorPendiente.client, new DateTime(true), tipoPausa);
        ImageButton stopButton = new ImageButton("stop.png", ThemeManager.largeSpacing);
        stopButton.addActionListener(e -> {
            registerPanel.panel.tag = stopButton;
            MenuActions.showFrameOf(registerPanel.panel);
        });
        stopButton.setIconWithColor("stop.png", ThemeManager.largeSpacing, Color.red);
        stopButton.setTooltip(Messages.get("finDeJornada"));
        ImageButton pauseButton = new ImageButton("pausa.png", ThemeManager.largeSpacing);
        pauseButton.addActionListener(e -> {
            registerPanel.panel.tag = pauseButton;
            MenuActions.showFrameOf(registerPanel.panel);
        });
        pauseButton.setIconWithColor("pausa.png", ThemeManager.largeSpacing, Color.orange);
        pauseButton.setTooltip(Messages.get("pausaDeJornada"));
        ImageButton cancelBtn = new ImageButton("cancelar.png", ThemeManager.largeSpacing);
        cancelBtn.addActionListener(e -> MenuActions.showFrameOf(registerPanel.panel));
        cancelBtn.setTooltip(Messages.get("cancelar"));        
        WatermarkedPanel buttonPanel = new WatermarkedPanel();
        buttonPanel.addChild(stopButton);
        buttonPanel.addChild(pauseButton);
        buttonPanel.addChild(cancelBtn);
        // The pause value is read as pauseOptions.get(selected index), so with no pause types the
        // pause button is disabled and only stop or cancel can be used.
        if (registerPanel.pauseOptions.isEmpty()) {
            pauseButton.setEnabled2(false);
        }
        registerPanel.panel.addChild(buttonPanel, new GridBagConstraints(0,10000,10,1,1,1,GridBagConstraints.CENTER,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        BaseDialog dialog = new BaseDialog();
        dialog.setContent(registerPanel.panel);
        boolean repetir;
        do {
            registerPanel.panel.tag = null;
            dialog.setVisible(true);
            // No tag means cancel or a close without a button, and the method returns false with
            // nothing written.
            if (registerPanel.panel.tag == null) {
                return false;
            }
            repetir = false;
            // Same loop as in startWorkday, but it checks the end time instead of the start.
            if (registerPanel.endTime.getDate().isEmpty2()) {
                repetir = true;
            } else if (!operarioId.isEmpty2() && !ScheduleSupport.isWithinRange(operarioId, registerPanel.endTime.getDate())) {
                repetir=Dialogs.confirmMessage(Messages.get("fueraHorario")+"\n"+Messages.get("deseasContinuar"))!=JOptionPane.YES_OPTION;
            }
        } while(repetir);
        // Update of the open row, values at matching indices: column 6 gets a DateTime built with
        // true, column 2 the chosen end, column 7 the constant 4 and column 3 the exit choice.
        Vector storeColumns = new Vector<>();
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(6));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(2));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(7));
        storeColumns.add(PresenceRecordTable.getInstance().getColumn(3));
        Vector<Value> storeValues = new Vector<>();
        storeValues.add(new DateTime(true));
        storeValues.add(registerPanel.endTime.getDate());
        storeValues.add(new LongValue(4L));
        // Pause stores the ReferenceValue at the combo's index, which lines up because
        // buildRegisterPanel fills pauseOptions and the combo labels in one loop; stop stores
        // LongValue 0 in column 3, the column loadWorkdayState checks to end its minute sum.
        if (registerPanel.panel.tag == pauseButton) {
            storeValues.add(registerPanel.pauseOptions.get(registerPanel.pauseCombo.getSelectedIndex3()));
        } else {
            storeValues.add(new LongValue(0L));
        }
        // jorPendiente.payment is the id of the newest row, the one found with an empty column 2,
        // so only that row changes.
        DatabaseSession.getInstance().updateLinks(
                PresenceRecordTable.getInstance(),
                jorPendiente.payment,
                storeColumns,
                storeValues);
        SpeechUtil.playSound("ok.wav");
        return true;
    }
    /**
     * Builds the shared form and wraps it with an optional schedule panel. A non-null tipoPausa
     * gives the exit layout with start, end and pause rows, while null gives the entry layout with
     * start and presence type rows. The returned parts expose the inputs the callers read after
     * the dialog closes.
     */
    private static DayDialogParts buildRegisterPanel(LongValue operarioId, Integer duracionJornada, DateTime flast,DateTime fnew,LongValue tipoPausa) {
        DateInputPanel startTimeInput = new DateInputPanel();
        DateInputPanel endTimeInput = new DateInputPanel();
        ComboField pauseCombo = new ComboField();
        ColoredLabel lblError=new ColoredLabel("");

		WatermarkedPanel panel=new WatermarkedPanel();   
        // Built for both layouts, but it is added to the panel and given the cached default only
        // when tipoPausa is null.
        RadioField presenceTypeField = new RadioField(new FilterCondition(PresenceRecordTable.getInstance().getColumn(15)),ThemeManager.bodyFont,ThemeManager.borderWidth,ThemeManager.toolbarHeight);
        panel.setLayout2(new GridBagLayout());
        if (tipoPausa!=null) {
            panel.addChild(new TitleLabel(Messages.get("registrarSalida")),new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        } else {
            panel.addChild(new TitleLabel(Messages.get("registrarEntrada")),new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
        }
        panel.addChild(new HelpLabel(Messages.get("entrada")),new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        panel.addChild(startTimeInput.getInput(),new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
        if (tipoPausa!=null) {//si se conoce, hay que forzar el tipo de pausa
            panel.addChild(new HelpLabel(Messages.get("salida")),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            panel.addChild(endTimeInput.getInput(),new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
            panel.addChild(new HelpLabel(Messages.get("tipoDe1",new String[]{Messages.get("pausa")})),new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            panel.addChild(pauseCombo,new GridBagConstraints(1,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));            
        } else {//si no se conoce, se lo deja libre
            presenceTypeField.setValue2(ValueCache.getByName("tipo_presencia_defecto"));
            panel.addChild(new HelpLabel(Messages.get("tipo")),new GridBagConstraints(0,2,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            panel.addChild(presenceTypeField.getComponent(),new GridBagConstraints(1,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));            
        }
        // The error label takes row 4 across both columns, below the rows either layout uses.
        panel.addChild(lblError,new GridBagConstraints(0,4,2,2,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

        WatermarkedPanel scheduleContainer = null;//solo si hay operario
        // Built only for a non-empty operator id, from the rows ScheduleSupport.buildRows returns
        // for a CalendarDate built with true and the argument 5.
        if (!operarioId.isEmpty2()) {
            scheduleContainer = new WatermarkedPanel();
            scheduleContainer.setLayout2(new GridBagLayout());
            int rowIdx = 0;
            scheduleContainer.addChild(new TitleLabel(Messages.get("horario")),new GridBagConstraints(2,rowIdx++,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            Vector<Vector<Value>> rows = ScheduleSupport.buildRows(DatabaseSession.getInstance(), operarioId, new CalendarDate(true), 5);
            for (Vector<Value> row : rows) {
                Color textColor = null;
                Color bgColor = null;
                // Index 0 holds the date, index 1 the schedule text and index 2 a Boolean flag. A
                // true flag colours the row green, otherwise an empty schedule colours it cyan,
                // and other rows keep their default colours because the colour calls run only when
                // textColor is set.
                if ((Boolean) row.get(2).getValue()) {
                    textColor = ThemeManager.darkGreen;
                    bgColor = ThemeManager.pastelGreen;
                } else if (row.get(1).isEmpty2()) {
                    textColor = ThemeManager.darkCyan;
                    bgColor = ThemeManager.pastelCyan;
                }
                CalendarDate fechaH = (CalendarDate) row.get(0);
                HelpLabel dayAndDate = new HelpLabel(Messages.dayName(fechaH.getWeekday())+ " " + fechaH.getDayOfMonth());
                HelpLabel horario = new HelpLabel(row.get(1).asText());
                if (textColor != null) {
                    dayAndDate.getLabel().setForeground(textColor);
                    // The text colour goes on the day label and the background colour on the
                    // schedule label.
                    horario.getLabel().setBackground(bgColor);
                }
                scheduleContainer.addChild(dayAndDate,new GridBagConstraints(2,rowIdx,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
                scheduleContainer.addChild(horario,new GridBagConstraints(3,rowIdx++,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
            }
        }
        startTimeInput.setValue2(flast);
        endTimeInput.setValue2(fnew);
        // Pause types are loaded for both layouts; the entry layout only disables the combo.
        Vector<Value> pauseOptions = new Vector<>();
        Vector<FilterCondition> ptColumns = new Vector<>();
        ptColumns.add(new FilterCondition(PresenceExitTypes.getInstance().getIdColumn()));
        ptColumns.add(new FilterCondition(PresenceExitTypes.getInstance().getOrderColumn()));
        ptColumns.add(new FilterCondition(PresenceExitTypes.getInstance().getColumn(0)));
        // Reads the exit type table with no conditions, sorted ascending by its order column; each
        // row holds the id, the order value and column 0, in that order.
        Vector ptRows=DatabaseSession.getInstance().queryFirstSorted(PresenceExitTypes.getInstance(), ptColumns, new Vector(), 0, ptColumns.get(1), SortOrder.ASCENDING);
        Vector<String> pauseLabels = new Vector<>();
        // Stays 0 when tipoPausa is null or matches no row; if several rows match, the last one
        // wins.
        int idxTipo=0;
        for (int i=0; i<ptRows.size(); i++) {
            Vector<Value> ptRow = (Vector<Value>) ptRows.get(i);
            // pauseOptions and pauseLabels grow together, so an index into the combo is also an
            // index into pauseOptions.
            pauseOptions.add(new ReferenceValue((LongValue) ptRow.get(0), (NumericValue) ptRow.get(1), (TextValue) ptRow.get(2)));
            pauseLabels.add(((ReferenceValue)pauseOptions.lastElement()).asText());
            if (ptRow.get(0).equals(tipoPausa)) {
                idxTipo=i;
            }
        }
        pauseCombo.addItems(pauseLabels);
        // No selection is made for an empty list, where index 0 would not exist.
        if (!pauseLabels.isEmpty()) {
            pauseCombo.setSelectedIndex2(idxTipo);
        }
        if (tipoPausa!=null) {//si se conoce, hay que forzar el tipo de pausa
            // The start stays fixed to the open record's start. The listener gets the summed
            // minutes, both inputs and the label, and is called once here with a null event so the
            // label is filled before the end input ever loses focus.
            AmountFocusListener endTimeListener = new AmountFocusListener(duracionJornada, endTimeInput, startTimeInput, lblError);
            startTimeInput.setEnabled3(false);
            endTimeInput.addFocusListener2(endTimeListener);
            endTimeListener.focusLost(null);
        } else {//si no se conoce, se lo deja libre
            endTimeInput.setEnabled3(false);
            pauseCombo.setEnabled2(false);
            // In the entry layout the label shows the minutes already counted, green up to 480 and
            // red above, so 480 shows green and 481 red.
            int lesMin = duracionJornada;
            if (lesMin <= (60 * 8)) {
                lblError.getLabel().setForeground(ThemeManager.darkGreen);
            } else {
                lblError.getLabel().setForeground(ThemeManager.darkRed);
            }
            lblError.setText3(TextUtils.formatMinutesSeconds(lesMin));
        }
        // The wrapper holds the form at column 0 and the schedule at column 1, both anchored to
        // the top, and callers add their buttons to it.
        WatermarkedPanel idx = new WatermarkedPanel();
        idx.setLayout2(new GridBagLayout());
        idx.addChild(panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                ThemeManager.largeInsets, 0, 0));
        if (scheduleContainer != null) {
            idx.addChild(scheduleContainer, new GridBagConstraints(1, 0, 1, 1,0.0, 0.0, 
                    GridBagConstraints.NORTH, GridBagConstraints.NONE, 
                    ThemeManager.largeInsets, 0, 0));
        }
        DayDialogParts regis=new DayDialogParts(idx, startTimeInput, endTimeInput, pauseCombo, pauseOptions, presenceTypeField);
        return regis;
    }
    /**
     * Reads up to 100 of the newest presence rows whose column 0 equals the given key, newest
     * first by the order column. Returns null when there are none; otherwise count holds the
     * summed minutes, and payment and client are set only if the newest row has an empty column 2.
     * Row indices 0 to 3 follow the column list: the id, then columns 1, 2 and 3.
     */
    public static SaleContext loadWorkdayState(DatabaseSession session, LongValue operarioId) {
        PresenceRecordTable ptm = (PresenceRecordTable) session.sessionHelper.getTable(269);
        Vector<FilterCondition> columns = new Vector<>();
        columns.add(new FilterCondition(ptm.getIdColumn()));
        columns.add(new FilterCondition(ptm.getColumn(1)));
        columns.add(new FilterCondition(ptm.getColumn(2)));
        columns.add(new FilterCondition(ptm.getColumn(3)));
        Vector<FilterNode> conditions = new Vector<>();
        conditions.add(new FilterNode(new FilterCondition(ptm.getColumn(0)), operarioId));// los últimos 100 registros el jor pendiente debe estar ahí. salvo que tenga muchas pausas, lo cual carecería de sentido
        Vector registros=session.queryFirstSorted(ptm, columns, conditions, 100, new FilterCondition(ptm.getOrderColumn()), SortOrder.DESCENDING);
        SaleContext salida=null;
        if (!registros.isEmpty()) {
            salida=new SaleContext();
            int start=0;
            // Only the newest row is checked for an open record; an older row with an empty column
            // 2 is not picked up, and the loop adds no minutes for it.
            if (((Vector<Value>)registros.get(0)).get(2).isEmpty2()) {//la primera salida está vacía.
                salida.payment=(LongValue) ((Vector<Value>)registros.get(0)).get(0);
                salida.client=(DateTime) ((Vector<Value>)registros.get(0)).get(1);
                // Skips the open row in the sum below.
                start=1;
            } 
            // Rows come newest first, and counting stops at the first row whose column 3 is
            // empty, so only rows newer than that one add to the total. Each row with both times
            // set adds its end minus its start in minutes; a row from 08:00 to 12:30 adds 270.
            for (int i=start; i<registros.size() && !((Vector<Value>)registros.get(i)).get(3).isEmpty2(); i++) {//le contabiliza las pausas, las salidas registradas
                if (!((Vector<Value>)registros.get(i)).get(1).isEmpty2() && !((Vector<Value>)registros.get(i)).get(2).isEmpty2())
                    salida.count+=((Vector<DateTime>)registros.get(i)).get(2).getEpochMinute()-((Vector<DateTime>)registros.get(i)).get(1).getEpochMinute();
            }
        }           
        // Callers read payment to know whether a record is open, while startWorkday uses only
        // count.
        return salida;
    }
}
