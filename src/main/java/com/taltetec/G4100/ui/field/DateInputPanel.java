/*
 * Date field over a masked text input: commit() reads day-month-year text, widens a two-digit
 * year, adds a missing or partial time, and stores the result as a DateTime. getDate(), getValue()
 * and isEmpty() all call commit() first, so reading the field also normalises its text. withTime
 * and endOfDay must be set before initComponent() and commit() run, because they pick the mask and
 * the default time. F2 opens a date picker through OwnerKeyListener, and a DateFocusListener is
 * attached to the text field.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.ui.panels.ActionMenuItem;

import java.awt.Font;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;

public class DateInputPanel extends BaseTextField {
    /**
     * When false, commit() returns at once and the typed text is never reparsed or cleared.
     */
    public boolean autoParse = true;
    /**
     * Selects the seconds mask and the time lengths commit() accepts (8, 6 or 3 characters instead
     * of 5 or 3); the context constructor sets it for nullable CheckField columns.
     */
    public boolean withTime = false;

    /**
     * Chooses the time added when none is typed: 23:59:59 instead of 00:00:00.
     */
    boolean endOfDay;

    public DateInputPanel(FilterCondition context) {
        this(context, false, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight);
    }

    public DateInputPanel(FilterCondition context, Font font, int inset, int posId) {
        this(context, false, font, inset, posId);
    }

    public DateInputPanel(FilterCondition context, boolean endOfDay, Font font, int inset, int posId) {
        super(context, font, inset, posId);
        this.endOfDay = endOfDay;

        // This has to run before initComponent(), which picks the mask from withTime.
        if (getContext() != null && getContext().column != null && getContext().column instanceof CheckField
                && ((CheckField) getContext().column).isNullable()) {
            withTime = true;
        }

        // The help item shows the tooltip of the context column, so it relies on getContext()
        // being non-null when the item is used.
        getInput().popupMenu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), (event) -> FieldTooltip.showFieldTooltip(getContext().column, getInput())));

        initComponent();
    }

    public DateInputPanel() {
        super(15);
        initComponent();
    }

    public DateInputPanel(Setting settings) {
        super(settings);
        initComponent();

    }

    private void initComponent() {
        if (withTime) {
            getInput().setMask(DocumentFactory.getDateTimeSecondsMask());
        } else {
            getInput().setMask(DocumentFactory.getDateTimeMask());
        }

        getInput().textField().getActionMap().get("beep").setEnabled(false);

        getInput().textField().addFocusListener(
                new DateFocusListener(this));


        getInput().addInputKeyListener(new OwnerKeyListener(this));
    }

    @Override
    public void commit() {
        if (!autoParse) {
            return;
        }

        // Mask separators are removed first, so a blank mask such as "  -  -    " counts as empty
        // and the field value becomes null.
        if (getInput().textField().getText().replace("-", "").replace(":", "").trim().length() == 0) {
            ((JFormattedTextField) getInput().textField()).setValue(null);
            return;
        }

        String value = getInput().textField().getText();
        String[] parts = value.split(" ");
        String postFix = " 00:00:00";
        if (endOfDay) {
            postFix = " 23:59:59";
        }
        if (parts.length > 0) {
            // Partial times are padded to full length: with withTime, "14:" becomes " 14:00:00"
            // and "14:30:" becomes " 14:30:00"; without it, "14:" becomes " 14:00"; any other
            // length keeps the default postFix.
            if (parts.length > 1) {
                if (withTime) {
                    if (parts[1].length() == 8) {
                        postFix = " " + parts[1];
                    } else if (parts[1].length() == 6) {
                        postFix = " " + parts[1] + "00";
                    } else if (parts[1].length() == 3) {
                        postFix = " " + parts[1] + "00:00";
                    }
                } else {
                    if (parts[1].length() == 5) {
                        postFix = " " + parts[1];
                    } else if (parts[1].length() == 3) {
                        postFix = " " + parts[1] + "00";
                    }
                }
            }

            // input is day-month-year, rebuilt as year-month-day
            String date[] = parts[0].split("-");
            if (date.length > 2) {
                // Only a third part of exactly two or four digits is reordered to year-month-day;
                // any other shape is passed to DateTime exactly as typed.
                if (date[2].trim().length() == 2) {
                    // expand a two-digit year to the century closest to the current year
                    int year = (new GregorianCalendar()).get(GregorianCalendar.YEAR);
                    int year_last_digits = year % 100;
                    int year_first_digits = year / 100;

                    int input_year = Integer.parseInt(date[2].trim());

                    int full_year;

                    // Example with the current year 2024 (last 24, first 20): input 80 exceeds 74
                    // and gives 1980, input 10 gives 2010; in 2090 (last 90) an input of 30 is
                    // below 40 and gives 2130.
                    if (input_year > year_last_digits + 50) {
                        full_year = (year_first_digits - 1) * 100 + input_year;
                    } else if (input_year < year_last_digits - 50) {
                        full_year = (year_first_digits + 1) * 100 + input_year;
                    } else {
                        full_year = year_first_digits * 100 + input_year;
                    }

                    // "05-03-24" with no time typed becomes "2024-03-05 00:00:00", or "2024-03-05
                    // 23:59:59" when endOfDay is set.
                    setValue(new DateTime((full_year) + "-" + date[1] + "-" + date[0] + postFix, withTime));
                } else if (date[2].trim().length() == 4 && date.length == 3) {
                    setValue(new DateTime((date[2]) + "-" + date[1] + "-" + date[0] + postFix, withTime));
                } else {
                    setValue(new DateTime(value, withTime));
                }
            } else {
                setValue(new DateTime(value, withTime));
            }

        } else {
            setValue(new DateTime(value, withTime));
        }

    }


    @Override
    public void setValue2(Value value) {
        String text = value.asText();

        // Empty text clears the formatted field to null instead of forcing it into the mask;
        // otherwise the caret goes back to 0 so the start of the date stays in view.
        if (text.length() == 0) {
            ((JFormattedTextField) getInput().textField()).setValue(null);
            return;
        }
        getInput().setValue(new TextValue(text));
        getInput().textField().setCaretPosition(0);
    }


    /**
     * Commits, then parses the input text; a result whose SQL form is the all-zero timestamp is
     * replaced by new DateTime(false).
     */
    public DateTime getDate() {
        commit();

        DateTime result = new DateTime(getInput().getText(),withTime);
        if (result.toSqlString().equals("0000-00-00 00:00:00")) {
            result = new DateTime(false);
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        // Has the side effect of committing, so a call reformats or clears the text just as
        // getDate() does.
        commit();

        return new DateTime(getInput().getText(),withTime).toSqlString().equals("0000-00-00 00:00:00");
    }

    @Override
    public void restoreValue() {
        super.restoreValue();
        // isEmpty() commits the restored text before the selection is reset to nothing.
        if (isEmpty()) {
            getInput().textField().select(0, 0);
        }
    }

    /**
     * Shows a warning when a non-empty date falls more than 80 years before or 40 years after the
     * present moment; each bound comes from a fresh calendar.
     */
    private void checkRange() {
        DateTime date = getDate();
        if (!date.isEmpty()) {
            Calendar cal = new GregorianCalendar();
            cal.add(Calendar.YEAR, -80);

            long startDate = cal.getTimeInMillis();

            cal = new GregorianCalendar();
            cal.add(Calendar.YEAR, 40);

            long endDate = cal.getTimeInMillis();

            long myDate = date.getTimeInMillis();

            if (startDate > myDate || endDate < myDate) {
                Dialogs.showWarning(Messages.get("laFechaIntroducidaNoPareceValida"));
            }
        }
    }

    @Override
    public Value getValue() {
        return getDate();
    }

    /** The widget to place in a form. */
    public ComponentPanel getInputView() {
        return getComponent();
    }
}
