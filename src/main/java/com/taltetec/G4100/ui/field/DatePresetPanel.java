/*
 * Date field with popup check items for dates relative to today: now, today, and plus or minus one
 * day, one week, one month, six months or one year. Choosing an item writes the matching date into
 * the inherited field and stores its position in presetIndex, which getPresetCode() turns into a
 * code through DatePresetCodes. selectPreset() unchecks every item, checks at most one and then
 * calls applyPreset(), so the checked item and presetIndex stay in step. clear() goes through
 * selectPreset(0), which clears the text and resets the index.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.compile.DatePresetCodes;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CheckMenuItem;

import java.awt.Font;
import java.util.Vector;

public class DatePresetPanel extends DateInputPanel {

    /**
     * Zero means no preset; 1 to 12 is the item's position in presets plus one.
     */
    int presetIndex = 0;

    CheckMenuItem nowButton;
    CheckMenuItem todayButton;
    CheckMenuItem plusDayButton;
    CheckMenuItem plusWeekButton;
    CheckMenuItem plusMonthButton;
    CheckMenuItem plusSixMonthsButton;
    CheckMenuItem plusYearButton;
    CheckMenuItem minusDayButton;
    CheckMenuItem minusWeekButton;
    CheckMenuItem minusMonthButton;
    CheckMenuItem minusSixMonthsButton;
    CheckMenuItem minusYearButton;

    /**
     * The order of items in this list fixes presetIndex, which is why today is added last as index
     * 12 and not next to now.
     */
    Vector presets;

    public DatePresetPanel(FilterCondition context) {
        this(context, false);
    }

    public DatePresetPanel(FilterCondition context, boolean endOfDay) {
        this(context, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, endOfDay);
    }

    public DatePresetPanel(FilterCondition context, Font font, int inset, int posId, boolean endOfDay) {
        super(context, endOfDay, font, inset, posId);
        initPresets();
    }

    /**
     * Every item calls choosePreset(), which leaves only the chosen item checked through
     * selectPreset(); applyPreset() applies the first selected item in its own fixed order.
     */
    private void initPresets() {
        nowButton = new CheckMenuItem(Messages.get("ahora"), (event) -> choosePreset(nowButton));
        getInput().popupMenu.addItem(nowButton);

        todayButton = new CheckMenuItem(Messages.get("hoy"), (event) -> choosePreset(todayButton));
        getInput().popupMenu.addItem(todayButton);

        plusDayButton = new CheckMenuItem("+1 " + Messages.get("dia"), (event) -> choosePreset(plusDayButton));
        getInput().popupMenu.addItem(plusDayButton);

        plusWeekButton = new CheckMenuItem("+1 " + Messages.get("semana"), (event) -> choosePreset(plusWeekButton));
        getInput().popupMenu.addItem(plusWeekButton);

        plusMonthButton = new CheckMenuItem("+1 " + Messages.get("mes"), (event) -> choosePreset(plusMonthButton));
        getInput().popupMenu.addItem(plusMonthButton);

        plusSixMonthsButton = new CheckMenuItem("+6 " + Messages.get("meses"), (event) -> choosePreset(plusSixMonthsButton));
        getInput().popupMenu.addItem(plusSixMonthsButton);

        plusYearButton = new CheckMenuItem("+1 " + Messages.get("anio"), (event) -> choosePreset(plusYearButton));
        getInput().popupMenu.addItem(plusYearButton);

        minusDayButton = new CheckMenuItem("-1 " + Messages.get("dia"), (event) -> choosePreset(minusDayButton));
        getInput().popupMenu.addItem(minusDayButton);

        minusWeekButton = new CheckMenuItem("-1 " + Messages.get("semana"), (event) -> choosePreset(minusWeekButton));
        getInput().popupMenu.addItem(minusWeekButton);

        minusMonthButton = new CheckMenuItem("-1 " + Messages.get("mes"), (event) -> choosePreset(minusMonthButton));
        getInput().popupMenu.addItem(minusMonthButton);

        minusSixMonthsButton = new CheckMenuItem("-6 " + Messages.get("meses"), (event) -> choosePreset(minusSixMonthsButton));
        getInput().popupMenu.addItem(minusSixMonthsButton);

        minusYearButton = new CheckMenuItem("-1 " + Messages.get("anio"), (event) -> choosePreset(minusYearButton));
        getInput().popupMenu.addItem(minusYearButton);

        // order matches the preset indexes 1..12
        presets = new Vector();
        presets.add(nowButton);
        presets.add(plusDayButton);
        presets.add(plusWeekButton);
        presets.add(plusMonthButton);
        presets.add(plusSixMonthsButton);
        presets.add(plusYearButton);
        presets.add(minusDayButton);
        presets.add(minusWeekButton);
        presets.add(minusMonthButton);
        presets.add(minusSixMonthsButton);
        presets.add(minusYearButton);
        presets.add(todayButton);
    }

    /**
     * Checking an item selects it alone by its index. Unchecking it leaves nothing checked,
     * because selectPreset() had left only one item checked, so applyPreset() then clears the
     * field.
     */
    private void choosePreset(CheckMenuItem chosen) {
        if (chosen.isSelected()) {
            selectPreset(presets.indexOf(chosen) + 1);
        } else {
            applyPreset();
        }
    }

    private void applyPreset() {
        // Items are tested in this fixed order. Every preset except now is followed by commit(),
        // which reparses the date-only text and adds 00:00:00 or 23:59:59 depending on endOfDay;
        // now keeps its own time. Year presets add or subtract 12 months.
        if (nowButton.isSelected()) {
            setValue(new DateTime(true));
            presetIndex = 1;
        } else if (todayButton.isSelected()) {
            setValue(new CalendarDate(true));
            presetIndex = 12;
            commit();
        } else if (plusDayButton.isSelected()) {
            setValue(new CalendarDate(true).addDays(1));
            presetIndex = 2;
            commit();
        } else if (plusWeekButton.isSelected()) {
            setValue(new CalendarDate(true).addDays(7));
            presetIndex = 3;
            commit();
        } else if (plusMonthButton.isSelected()) {
            setValue(new CalendarDate(true).addMonths(1));
            presetIndex = 4;
            commit();
        } else if (plusSixMonthsButton.isSelected()) {
            setValue(new CalendarDate(true).addMonths(6));
            presetIndex = 5;
            commit();
        } else if (plusYearButton.isSelected()) {
            setValue(new CalendarDate(true).addMonths(12));
            presetIndex = 6;
            commit();
        } else if (minusDayButton.isSelected()) {
            setValue(new CalendarDate(true).addDays(-1));
            presetIndex = 7;
            commit();
        } else if (minusWeekButton.isSelected()) {
            setValue(new CalendarDate(true).addDays(-7));
            presetIndex = 8;
            commit();
        } else if (minusMonthButton.isSelected()) {
            setValue(new CalendarDate(true).addMonths(-1));
            presetIndex = 9;
            commit();
        } else if (minusSixMonthsButton.isSelected()) {
            setValue(new CalendarDate(true).addMonths(-6));
            presetIndex = 10;
            commit();
        } else if (minusYearButton.isSelected()) {
            setValue(new CalendarDate(true).addMonths(-12));
            presetIndex = 11;
            commit();
        } else {
            // super.clear() is needed here, because the overridden clear() calls selectPreset(0),
            // which would call this method again without end.
            super.clear();
            presetIndex = 0;
        }
    }

    /**
     * The returned code depends only on presetIndex; a date typed by hand after choosing a preset
     * does not reset it.
     */
    public String getPresetCode() {

        return DatePresetCodes.toCode(presetIndex);
    }

    /**
     * For example, selectPreset(3) checks the item at position 2 (+1 week) and sets today plus
     * seven days. An index outside 1 to the list size leaves every item unchecked, so
     * applyPreset() clears the field and sets presetIndex to 0.
     */
    public void selectPreset(int index) {
        presetIndex = index;
        for (Object preset : presets) {
            ((CheckMenuItem) preset).setSelected(false);
        }
        if (presetIndex > 0 && presetIndex <= presets.size()) {
            ((CheckMenuItem) presets.get(presetIndex - 1)).setSelected(true);
        }

        applyPreset();
    }

    @Override
    public void clear() {
        selectPreset(0);
    }
}
