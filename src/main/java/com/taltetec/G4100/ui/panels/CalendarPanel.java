/*
 * Builds a month-view date picker. It shows a grid of day cells under month and year headings,
 * previous and next arrows, a footer for the current date and, optionally, a "no date" choice.
 * refresh rebuilds the day cells for the month held in calendar. updateDayStyles repaints borders,
 * backgrounds and tooltips from selectedIndex and from the schedule maps that setEvents loads
 * through DatabaseSession. The click and key listener classes in this package write selectedIndex
 * and calendar directly and then call updateDayStyles or refresh, so those fields are shared
 * state. Selection listeners fire when the chosen cell changes, and change listeners fire on each
 * refresh.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;

import com.taltetec.G4100.borders.RoundedBorder;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.SpecialDayDef;
import com.taltetec.G4100.tables.WeeklySchedule;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.IntegerField;

public class CalendarPanel extends ComponentPanel {
    WatermarkedPanel mainPanel;
    HelpLabel noDateButton = null;
    HelpLabel todayLabel;
    ImageButton prevButton;
    ImageButton nextButton;
    HelpLabel monthLabel, yearLabel;
    IntegerField yearField;
    /**
     * One HelpLabel per day of the displayed month, in day order, so index i holds day i+1;
     * refresh empties and refills it on every month change.
     */
    Vector dayCells;
    /**
     * Date that gets the highlight border in updateDayStyles when its cell is not the selected
     * one; this class sets it only in the constructor.
     */
    CalendarDate selectedDate;
    /**
     * Month on display. After refresh its day of month is left on the month's last day, so
     * MonthMenuListener and setSelectedDate set DAY_OF_MONTH to 1 before changing the month;
     * otherwise a day like the 31st would roll into the following month.
     */
    GregorianCalendar calendar;
    Vector selectionListeners;
    Vector changeListeners;
    /**
     * -2 means nothing is selected, -1 means the "no date" choice, and 0 or more is an index into
     * dayCells, which is the day of month minus one.
     */
    int selectedIndex;
    /**
     * Weekly schedule text for weekday slots 0 to 6. null marks a day with no schedule, an empty
     * string marks a scheduled day with no hours to show, and any other text is lines of hour
     * ranges used as the tooltip.
     */
    String[] dayTooltips;
    /**
     * Special-day tooltip text keyed by the date's asText, which must match the key
     * updateDayStyles builds from each cell's tag.
     */
    HashMap dayNotes;
    /**
     * Date text mapped to true once any special-day row for that date carries hours; a missing key
     * means the special day has notes only.
     */
    HashMap dayFlags;

    // Colores
    Color defaultBackground;
    Color busyBackground;
    Color headerBackground;
    Color textColor;
    Color highlightBackground;
    Color selectedBackground;
    Color headerForeground;

    public CalendarPanel (boolean withoutDate) {
        selectionListeners = new Vector();
        changeListeners = new Vector();
        // Starting at -2 also keeps refresh from notifying selection listeners while the panel is
        // being built.
        selectedIndex = -2;
        // Every weekday starts as scheduled with no tooltip until setEvents loads data.
        dayTooltips = new String[] { "", "", "", "", "", "", "" };
        dayNotes = new HashMap();
        dayFlags = new HashMap();

        // Colores definidos usando ThemeManager
        defaultBackground = ThemeManager.pastelRed;
        busyBackground = ThemeManager.pastelYellow;
        headerBackground = ThemeManager.fieldBackground;
        textColor = ThemeManager.borderColor;
        highlightBackground = ThemeManager.darkGreen;
        selectedBackground = ThemeManager.darkBlue;
        headerForeground = ThemeManager.foregroundColor;

        // Panel principal con fondo watermark y GridBagLayout
        mainPanel = new WatermarkedPanel();
        mainPanel.setLayout2(new GridBagLayout());

        if (withoutDate) {
            // Botón "Sin fecha"
            noDateButton = new HelpLabel(Messages.get("sinFecha"));
            noDateButton.getLabel().setForeground(headerForeground);
            noDateButton.getLabel().setBackground(headerBackground);
            noDateButton.getLabel().setOpaque(true);
            noDateButton.setBorder2(new RoundedBorder(textColor, 6, 1));
            noDateButton.getLabel().addMouseListener(new NoDateClickListener(this));
            // Row 0 spans all seven columns. The navigation row is 1, weekday names are row 2, and
            // refresh places the days from row 3 down.
            mainPanel.addChild(noDateButton, new GridBagConstraints(0, 0, 7, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
        }

        // Botones de navegación
        prevButton = new ImageButton("<");
        // add keeps the day within the new month's length, e.g. January 31 minus one month gives
        // December 31; refresh then resets the day to 1.
        prevButton.addActionListener3(event -> {
            calendar.add(Calendar.MONTH, -1);
            refresh();
        });

        nextButton = new ImageButton(">");
        nextButton.addActionListener3(event -> {
            calendar.add(Calendar.MONTH, 1);
            refresh();
        });


        // Encabezado con mes y año
        WatermarkedPanel headerPanel = new WatermarkedPanel();
        headerPanel.setLayout2(new GridBagLayout());

        monthLabel = new HelpLabel("");
        monthLabel.addMouseListener2(new MonthMenuListener(this));

        yearLabel = new HelpLabel("");
        yearLabel.addMouseListener2(new YearClickListener(this));

        yearField = new IntegerField(4);
        // The year field starts disabled. YearClickListener enables it for typing, and
        // YearKeyListener applies the value on Enter.
        yearField.getInput().setEnabled3(false);
        yearField.configure();
        yearField.addKeyListener2(new YearKeyListener(this));

        // Agregamos al header panel con GridBagLayout
        headerPanel.addChild(monthLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        headerPanel.addChild(new HelpLabel(" - "), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        headerPanel.addChild(yearLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));
        // The year field shares column 2 of the header with yearLabel; refresh and
        // YearClickListener switch between them through setHighlighted and setEnabled3.
        headerPanel.addChild(yearField.getInput(), new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0), 0, 0));

        todayLabel = new HelpLabel(Messages.get("hoy") + ": " + new CalendarDate(true).asText());
        todayLabel.getLabel().setForeground(headerForeground);
        todayLabel.setBorder2(new RoundedBorder(textColor, 6, 1));
        todayLabel.getLabel().setHorizontalAlignment(JLabel.LEFT);
        todayLabel.getLabel().setOpaque(true);
        todayLabel.getLabel().setBackground(headerBackground);
        todayLabel.getLabel().addMouseListener(new TodayClickListener(this));

        // Agregamos componentes al panel principal con GridBagLayout
        mainPanel.addChild(prevButton, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));
        mainPanel.addChild(headerPanel, new GridBagConstraints(1, 1, 5, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
        mainPanel.addChild(nextButton, new GridBagConstraints(6, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2),0,0));

        dayCells = new Vector();

        // Encabezados de día de la semana
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(0)), new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(1)), new GridBagConstraints(1, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(2)), new GridBagConstraints(2, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(3)), new GridBagConstraints(3, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(4)), new GridBagConstraints(4, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(5)), new GridBagConstraints(5, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        mainPanel.addChild(new HelpLabel(Messages.shortDayName(6)), new GridBagConstraints(6, 2, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));

        // Footer de hoy
        mainPanel.addChild(todayLabel, new GridBagConstraints(0, 1000, 7, 1, 0, 1, GridBagConstraints.SOUTHEAST,
        GridBagConstraints.NONE, new Insets(0,0,1,0),0,0));

        // The extra 30 pixels of height make room for the "no date" row; the footer sits in grid
        // row 1000, so it stays below any number of week rows.
        mainPanel.setSize2(new Dimension(230, withoutDate ? 300 : 270));
        selectedDate = new CalendarDate(true);
        // calendar must exist before refresh, which reads it to draw the current month.
        calendar = new GregorianCalendar();
        refresh();
    }

    /**
     * Removes the old cells and relabels the headings. It then creates one cell per day at its
     * week row and weekday column, drops any day selection, notifies listeners and restyles.
     */
    final void refresh () {
        // Remove previous day cells
        for (HelpLabel old:(Vector<HelpLabel>)dayCells)
            mainPanel.removeChild(old);
        dayCells.removeAllElements();
        monthLabel.setText3(Messages.monthName(calendar.get(Calendar.MONTH)));
        yearLabel.setText3(String.valueOf(calendar.get(Calendar.YEAR)));
        yearLabel.setHighlighted(true);
        yearField.getInput().setEnabled3(false);
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // DAY_OF_WEEK is 1 for Sunday and 2 for Monday, so subtracting 2 puts Monday in column 0,
        // and the wrap below moves Sunday from -1 to column 6.
        int startDayNumber = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (startDayNumber < 0)
            startDayNumber += 7;
        HelpLabel dayLabel;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        int index = 0;
        for (int day = 1; day <= lastDay; day++) {
            // Example: a month that starts on a Wednesday has startDayNumber 2, so day 10 is cell
            // 11, which gives row 11/7+3 = 4 and column 11%7 = 4.
            int cell = startDayNumber + day - 1;
            int row = (cell / 7) + 3;
            int column = cell % 7;
            // Moving calendar to each day gives the cell its own date; the loop therefore leaves
            // calendar on the month's last day.
            calendar.set(Calendar.DAY_OF_MONTH, day);
            dayLabel = new HelpLabel(String.valueOf(day));
            dayLabel.getLabel().setForeground(headerForeground);
            dayLabel.setBorder2(new RoundedBorder(textColor, 6, 1));
            dayLabel.getLabel().setHorizontalAlignment(JLabel.CENTER);
            dayLabel.getLabel().setOpaque(true);
            // The tag carries the cell's date, built from yyyy-MM-dd text; updateDayStyles and
            // getSelectedDate read it.
            dayLabel.tag = new CalendarDate(format.format(calendar.getTime()));
            // Each listener keeps this cell's index, which equals the day minus one.
            dayLabel.getLabel().addMouseListener(new DayClickListener(this, index));
            dayCells.add(dayLabel);
            mainPanel.addChild(dayLabel,
            new GridBagConstraints(column, row, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0,0,0,0),0,0));
            index++;
        }

        // A day index would point at a different date in the new month, so a day selection is
        // cleared and selection listeners are told. The "no date" choice (-1) is kept, and -2
        // stays as it is without a notification.
        if (selectedIndex > -1) {
            selectedIndex = -2;
            for (ActionListener listener : (Vector<ActionListener>)selectionListeners)
                listener.actionPerformed(null);
        }

        // Notify calendar changed
        for (ActionListener listener : (Vector<ActionListener>)changeListeners)
            listener.actionPerformed(null);
        // updateUI lays out the replaced cells, and updateDayStyles then gives the new cells their
        // borders, backgrounds and tooltips.
        mainPanel.getPanel().updateUI();
        updateDayStyles();
    }

    /**
     * Restyles the existing cells, the "no date" button and the footer from selectedIndex,
     * selectedDate and the schedule maps, without creating any cells.
     */
    final void updateDayStyles () {
        if (noDateButton != null) {
            if (selectedIndex == -1)
                noDateButton.setBorder2(new RoundedBorder(selectedBackground, 4, 3));
            else
                noDateButton.setBorder2(new RoundedBorder(textColor, 6, 1));
        }
        String note;
        int dayOfWeek;
        for (int index = 0; index < this.dayCells.size(); index++) {
            HelpLabel dayLabel = (HelpLabel)dayCells.elementAt(index);
            // Border priority is the selected cell first, then a cell equal to selectedDate, then
            // the plain border.
            if (selectedIndex == index)
                dayLabel.setBorder2(new RoundedBorder(selectedBackground, 4, 3));
            else if (dayLabel.tag.equals(selectedDate))
                dayLabel.setBorder2(new RoundedBorder(highlightBackground, 4, 3));
            else
                dayLabel.setBorder2(new RoundedBorder(textColor, 6, 1));

            // Días especiales: usar busyBackground si tienen hora
            if (dayNotes.containsKey(((Value)dayLabel.tag).asText())) {
                // A special-day entry overrides the weekly schedule. The cell gets busyBackground
                // when dayFlags holds the date (it has hours) and defaultBackground when it has
                // notes only; an empty note leaves no tooltip.
                note = (String)dayNotes.get(((Value)dayLabel.tag).asText());
                if (dayFlags.get(((Value)dayLabel.tag).asText()) == null) {
                    // Hay nota pero no hora: usar default
                    dayLabel.getLabel().setBackground(defaultBackground);
                    if (note.isEmpty())
                        dayLabel.getLabel().setToolTipText(null);
                    else
                        dayLabel.getLabel().setToolTipText(note);
                } else {
                    // Hay nota y hora: usar busyBackground
                    dayLabel.getLabel().setBackground(busyBackground);
                    if (note.isEmpty())
                        dayLabel.getLabel().setToolTipText(null);
                    else
                        dayLabel.getLabel().setToolTipText(note);
                }
            }
            else {
                // The weekday indexes the seven-slot dayTooltips array, so it must lie in 0 to 6;
                // setEvents fills slot n from schedule day number n+1.
                dayOfWeek = ((CalendarDate)dayLabel.tag).getWeekday();
                note = dayTooltips[dayOfWeek];
                if (note == null) {
                    // No hay horario para este día: usar default
                    dayLabel.getLabel().setBackground(defaultBackground);
                    dayLabel.getLabel().setToolTipText(null);
                }
                else {
                    // Sí hay horario para este día: usar headerBackground
                    dayLabel.getLabel().setBackground(headerBackground);
                    if (note.isEmpty())
                        dayLabel.getLabel().setToolTipText(null);
                    else
                        dayLabel.getLabel().setToolTipText(note);
                }
            }
        }

        // The footer is outlined as selected only when the displayed month is the current one and
        // the selected index is today's day minus one, e.g. the 14th matches index 13.
        GregorianCalendar now = new GregorianCalendar();
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) && (now.get(Calendar.DAY_OF_MONTH) - 1 == selectedIndex))
            todayLabel.setBorder2(new RoundedBorder(selectedBackground, 4, 3));
        else
            todayLabel.setBorder2(new RoundedBorder(textColor, 6, 1));
    }

    public WatermarkedPanel getPanel () {
        return mainPanel;
    }

    /**
     * Replaces the schedule maps for the given entity and restyles. With null, every weekday falls
     * back to the scheduled state without a tooltip, and no special days remain.
     */
    public void setEvents (LongValue entityId) {
        dayTooltips = new String[] { "", "", "", "", "", "", "" };
        dayNotes = new HashMap();
        dayFlags = new HashMap();

        if (entityId != null) {
            int day;
            TimeOfDay initialTime, finalTime;
            CalendarDate date;
            Vector columns = new Vector();
            // Weekly rows are fetched as day number, start time and end time, filtered on column 0
            // equal to entityId.
            columns.add(new FilterCondition(WeeklySchedule.getInstance().getItem(1)));
            columns.add(new FilterCondition(WeeklySchedule.getInstance().getItem(2)));
            columns.add(new FilterCondition(WeeklySchedule.getInstance().getItem(3)));
            Vector filterNodes = new Vector();
            filterNodes.add(new FilterNode(new FilterCondition(WeeklySchedule.getInstance().getItem(0)), entityId));
            Vector lines = DatabaseSession.getInstance().queryFromStart(WeeklySchedule.getInstance(), columns, filterNodes);
            for (Vector line:(Vector<Vector>)lines) {
                // Day numbers 1 to 7 become slots 0 to 6; the number must be in that range to fit
                // the seven slots.
                day = ((Long)((Value)line.elementAt(0)).getValue()).intValue() - 1;
                String current = dayTooltips[day];
                initialTime = (TimeOfDay)line.elementAt(1);
                finalTime = (TimeOfDay)line.elementAt(2);
                // A row with no hours marks the weekday as unscheduled only while no hours have
                // been added for it. Once a range is present, or the slot is already null, such
                // rows change nothing.
                if (current != null && current.isEmpty() && initialTime.isEmpty2() && finalTime.isEmpty2()) {
                    // Entrada sin horas y el día aún sin horario: marcar el día como sin horario
                    dayTooltips[day] = null;
                }
                else if (!initialTime.isEmpty2() || !finalTime.isEmpty2()) {
                    // Each row with at least one time appends a range on a new line. A missing
                    // start reads 00:00 and a missing end reads 23:59, so a start of 08:00 with no
                    // end gives 08:00-23:59.
                    if (current == null)
                        current = "";
                    if (!current.isEmpty())
                        current += "\n";
                    if (initialTime.isEmpty2())
                        current += "00:00-";
                    else
                        current += initialTime.asText() + "-";
                    if (finalTime.isEmpty2())
                        current += "23:59";
                    else
                        current += finalTime.asText();
                    dayTooltips[day] = current;
                }
            }

            // Special days are fetched as date, start time, end time and note text for the same
            // entity.
            columns = new Vector();
            columns.add(new FilterCondition(SpecialDayDef.getInstance().getItem(1)));
            columns.add(new FilterCondition(SpecialDayDef.getInstance().getItem(2)));
            columns.add(new FilterCondition(SpecialDayDef.getInstance().getItem(3)));
            columns.add(new FilterCondition(SpecialDayDef.getInstance().getItem(4)));
            filterNodes = new Vector();
            filterNodes.add(new FilterNode(new FilterCondition(SpecialDayDef.getInstance().getItem(0)), entityId));
            lines = DatabaseSession.getInstance().queryFromStart(SpecialDayDef.getInstance(), columns, filterNodes);
            for (Vector line:(Vector<Vector>)lines) {
                date = (CalendarDate)line.elementAt(0);
                String current = (String)dayNotes.get(date.asText());
                initialTime = (TimeOfDay)line.elementAt(1);
                finalTime = (TimeOfDay)line.elementAt(2);
                if (current == null)
                    current = "";
                // Si no hay insertado en horas y ambos campos están vacíos entonces hay nota
                if (dayFlags.get(date.asText()) == null && initialTime.isEmpty2() && finalTime.isEmpty2()) {
                    // A note-only row counts while the date has no hours yet, and its note is
                    // appended on its own line if it is not blank. The entry is stored even when
                    // empty, so the date still overrides the weekly schedule.
                    if (!((Value)line.elementAt(3)).asText().trim().isEmpty()) {
                        if (!current.isEmpty())
                            current += "\n";
                        current += ((Value)line.elementAt(3)).asText();
                    }
                    dayNotes.put(date.asText(), current);
                } else if (!initialTime.isEmpty2() || !finalTime.isEmpty2()) {
                    // A row with hours flags the date and appends a range built like the weekly
                    // one, followed by " - " and the trimmed note. After the flag is set, later
                    // note-only rows for that date are skipped.
                    if (!current.isEmpty())
                        current += "\n";
                    dayFlags.put(date.asText(), true);
                    if (initialTime.isEmpty2())
                        current += "00:00-";
                    else
                        current += initialTime.asText() + "-";
                    if (finalTime.isEmpty2())
                        current += "23:59";
                    else
                        current += finalTime.asText();
                    if (!((Value)line.elementAt(3)).asText().trim().isEmpty())
                        current += " - " + ((Value)line.elementAt(3)).asText().trim();
                    dayNotes.put(date.asText(), current);
                }
            }
        }
        // Restyles so the new data shows in the current month without a refresh.
        updateDayStyles();
    }

    public void addSelectionListener (ActionListener listener) {
        selectionListeners.add(listener);
    }

    public void addChangeListener (ActionListener listener) {
        changeListeners.add(listener);
    }

    /**
     * Returns null when nothing is chosen, new CalendarDate(false) for the "no date" choice, and
     * otherwise the selected cell's tag.
     */
    public CalendarDate getSelectedDate () {
        if (selectedIndex == -2)
            return null;
        if (selectedIndex == -1)
            return new CalendarDate(false);
        return (CalendarDate)((HelpLabel)dayCells.elementAt(selectedIndex)).tag;
    }

    /**
     * Returns the panel's own vector, which refresh empties and refills, so its contents change
     * with the displayed month.
     */
    public Vector getDayCells () {
        return this.dayCells;
    }

    public HelpLabel getNoDateButton () {
        return noDateButton;
    }

    /**
     * Empty values are ignored; otherwise the value's month is shown and its day selected. The day
     * is set to 1 before month and year, so a calendar left on the 31st does not roll a February
     * target into March. refresh clears any earlier day selection, and setSelectedIndex then
     * notifies selection listeners.
     */
    public void setSelectedDate (CalendarDate value) {
        if (value.isEmpty2())
            return;
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, value.getMonth() - 1);
        calendar.set(Calendar.YEAR, value.getYear());
        refresh();
        setSelectedIndex(value.getDayOfMonth() - 1);
    }

    /**
     * Takes a value with the same meaning as selectedIndex, does no range check, then restyles and
     * notifies selection listeners with a null event.
     */
    public void setSelectedIndex (int index) {
        this.selectedIndex = index;
        updateDayStyles();
        for (ActionListener listener : (Vector<ActionListener>)this.selectionListeners)
            listener.actionPerformed(null);
    }

}
