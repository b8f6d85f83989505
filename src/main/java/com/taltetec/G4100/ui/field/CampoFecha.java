package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dashboard.FieldTooltip;
import com.taltetec.G4100.dialog.Dialogs;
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

/**
 * Date entry field edited as dd-mm-yyyy; two-digit years are expanded on commit.
 */
public class CampoFecha extends BaseTextField {

	/**
	 * When false, commit does nothing, so edited text is never parsed back into a value.
	 */
	public boolean expandYear = true;
	
	public CampoFecha(FilterCondition condition) {
		this(condition, 
				ThemeManager.bodyFont, 
				ThemeManager.borderWidth, 
				ThemeManager.toolbarHeight);
	}
	
	public CampoFecha(FilterCondition condition, Font font, int maxDim, int height) {
		
		super(condition, font, maxDim, height);
		
		// Only this constructor adds the help menu item.
		this.getInput().menu.addItem(new ActionMenuItem(null, Messages.get("ayuda"), e -> {
			FieldTooltip.showFieldTooltip(getContext().appContext, getInput());
		}));
		
		// Add mask
		initListeners();
	}
		
	public CampoFecha() {
		super(10);
		
		initListeners();
	}

	public CampoFecha(Setting setting) {
		super(setting);

		initListeners();
	}
	
	private void initListeners() {
		getInput().setMask(DocumentFactory.getDateMask());
		getInput().getField().getActionMap().get("beep").setEnabled(false);

		getInput().getField().addFocusListener(new DateFocusListener(this));
		getInput().addKeyListener2(new KeyReleaseCalendarListener(this));
	}

	/**
	 * Parses the edited text, expanding a two-digit year.
	 */
	@Override
	public void commit() {

		if (expandYear) {
		
			// A mask with nothing typed leaves only dashes and spaces, so it clears the value
			// instead of being parsed.
			if (this.getInput().getField().getText().replace("-", "").trim().length() == 0) {
				((JFormattedTextField) getInput().getField()).setValue((String) null);
			
			} else {

				// The edited text is dd-mm-yy(yy)

				// Get the text
				String text = this.getInput().getField().getText();

				// Split it
				String[] parts = text.split("-");

				// If user typed a short year
				if (parts.length > 2 && parts[2].trim().length() == 2) {
					
					// Patch milenio
					GregorianCalendar today = new GregorianCalendar();
					// A two-digit year is placed within 50 years of the current year. In 2024,
					// actualShort is 24 and actualLarge is 20. "80" is above 74, giving 1980. "74"
					// gives 2074. "10" gives 2010. The previous-century branch only applies after
					// year 50 of a century: in 2090, "05" gives 2105.
					int actualShort = today.get(Calendar.YEAR) % 100;
					int actualLarge = today.get(Calendar.YEAR) / 100;   
					// The two characters must be digits, or parseInt throws.
					int desiredShort = Integer.parseInt(parts[2].trim());

					// Conditions
					int realLongYear = 0;

					if (desiredShort > actualShort + 50) {
						realLongYear = (actualLarge - 1) * 100 + desiredShort;
					} else if (desiredShort < actualShort - 50) {
						realLongYear = (actualLarge + 1) * 100 + desiredShort;
					} else {
						realLongYear = (actualLarge) * 100 + desiredShort;
					}

					// Prepare
					String withCorrectedYear = realLongYear + "-" + parts[1] + "-" + parts[0];

					CalendarDate cd = new CalendarDate(withCorrectedYear);

					setValue2(cd);

				} else {
					// Just normal text
					setValue2(new CalendarDate(text));
				}
			}
		}
	}
	
	@Override
	public void setValue2(Value value) {

		// Get as text to be flexible
		 String s = value.asText();
		 
		 // Empty text clears the formatted field. Otherwise the value is set as text, and the
		 // caret moves to 0 so the start of the date stays visible.
		 if (s.length() == 0) {
			 ((JFormattedTextField) getInput().getField()).setValue((String) null);
		 } else {
		 
		 // Now set safe
		 TextValue cd = new TextValue(s);
		 
		getInput().setValue(cd);

		getInput().getField().setCaretPosition(0);
		 }
	}

	public CalendarDate getDate() {
		
		// Reading the date commits first, so every read reparses the field and may rewrite a
		// two-digit year.
		commit();

		CalendarDate x = new CalendarDate(this.getInput().getText());
		
		// A value that renders as "0000-00-00" is returned as CalendarDate(false) instead.
		if (x.toSqlString().equals("0000-00-00")) {
			x = new CalendarDate(false);
		}
		
		return x;
	}
	
	@Override
	public boolean isEmpty() {
		
		commit();
				
		if (new CalendarDate(this.getInput().getText()).toSqlString().equals("0000-00-00")) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void restoreValue() {
		super.restoreValue();
		
		// isEmpty commits too, so restoring a value also normalises its year.
		if (this.isEmpty()) {
			this.getInput().getField().select(0, 0);
		}
	}
	
	@Override
	public Value getValue() {
		return this.getDate();
	}

	private void validateRange() {
		CalendarDate df = this.getDate();
		if (!df.isEmpty2()) {
			// If is a date, check it
			GregorianCalendar c = new GregorianCalendar();
			c.add(GregorianCalendar.YEAR, -80);
			long minimo = c.getTimeInMillis();
			c = new GregorianCalendar();
			c.add(GregorianCalendar.YEAR, +40);
			long maximo = c.getTimeInMillis();

			long laFecha = df.getTimeInMillis();

			if (minimo > laFecha || maximo < laFecha) {
				Dialogs.showWarning(Messages.get("laFechaIntroducidaNoPareceValida"));
			}
		}
	}

	/** Other names of getDate, setValue2 and commit, as the document and control views call them. */
	public CalendarDate getFieldValue() {
		return getDate();
	}

	public void setDate(CalendarDate date) {
		setValue2(date);
	}

	public void setFieldValue(CalendarDate date) {
		setValue2(date);
	}

	public void parseInput() {
		commit();
	}

	/** Parses the typed text now, turning a two-digit year into four. */
	public void expandYear() {
		commit();
	}

	/** The widget to place in a dialog. */
	public ComponentPanel getDateComponent() {
		return getComponent();
	}

	/** Other name of getDate, as the period filters read it. */
	public CalendarDate getDateValue() {
		return getDate();
	}
}
