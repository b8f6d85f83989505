/*
 * Builds an address block from six filter conditions: three translatable text fields, a search
 * panel, a code search panel and one more text field. Rows go into the `labels`, `controls` and
 * `components` vectors inherited from `BasePanel`. The first row joins the first text field with a
 * map button, the next two rows hold one field each, and the last row packs the search panel, the
 * sixth and fifth conditions' labels and their fields into a single grid. Every field gets a
 * "leer" menu item, on its label's help popup and on the field's own menu, which speaks the label
 * and the current value through `SpeechUtil`.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.ui.field.SearchPanel;
import com.taltetec.G4100.ui.field.TranslatableTextField;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.countries.CountryRegistry;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Address rows; the first row has a button that opens the address in Google Maps.
 */
public class AddressPanel extends BasePanel {

    /**
     * Label of the sixth condition, placed inside the last row's grid rather than in `labels`; it
     * is assigned in the constructor.
     */
    HelpLabel extraField;
    /**
     * Label of the fifth condition, also placed inside the last row's grid and assigned in the
     * constructor.
     */
    HelpLabel postalCodeField;

    /**
     * Changes only the highlight of the sixth condition's label; the field next to it is not
     * touched.
     */
    public void setSecondaryEnabled(boolean enabled) {

        extraField.setHighlighted(enabled);
    }

    /**
     * Changes only the highlight of the fifth condition's label, not the code search field.
     */
    public void setPostalCodeEnabled(boolean enabled) {

        postalCodeField.setHighlighted(enabled);
    }

    public AddressPanel(FilterCondition condition1, FilterCondition condition2, FilterCondition condition3,
                        FilterCondition condition4, FilterCondition condition5, FilterCondition condition6) {

        TranslatableTextField t1 = new TranslatableTextField(condition1);
        TranslatableTextField t2 = new TranslatableTextField(condition2);
        TranslatableTextField t3 = new TranslatableTextField(condition3);
        SearchPanel t4 = new SearchPanel(condition4);
        CodeSearchPanel t5 = new CodeSearchPanel(condition5);
        TranslatableTextField t6 = new TranslatableTextField(condition6);
        labels.add(new HelpLabel(condition1));
        controls.add(t1);
        // These lambdas capture `condition1` and `t1` directly, so they keep reading this row even
        // after later rows are added to the vectors.
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition1.toLabel() + ". " + t1.getValue2().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition1.toLabel() + ". " + t1.getValue2().asText());
        }));

        // The first row's component is this bar holding `t1`'s input and the map button, not
        // `t1`'s input alone.
        ButtonBarPanel p1 = new ButtonBarPanel();
        p1.addChild(t1.getInput());
        // The icon is 4 pixels shorter than the theme's toolbar height so it fits inside the bar.
        ImageButton b = new ImageButton("mapa.png", ThemeManager.toolbarHeight - 4);
        b.setTooltip(Messages.get("buscarEnMapa"));
        b.setBorderWidth(1);
        b.addActionListener3(e -> {
            // All fields are read when the button is clicked, so the query reflects what is typed
            // at that moment.
            String countryName = "";

            // The country is looked up by the numeric code held in the search panel; when no entry
            // matches, the country part of the query stays empty.
            if (CountryRegistry.findByNumericCode(t4.currentValue().longValue()) != null)
                countryName = CountryRegistry.findByNumericCode(t4.currentValue().longValue()).name;

            // Joining the first two fields lets the digit scan below find a number in the second
            // field when the first field has none.
            String streetLine = (t1.getValue2().getText().trim() + " " + t2.getValue2().getText().trim());
            StringBuilder streetName = new StringBuilder();
            StringBuilder streetNumber = new StringBuilder();

            // Split into the leading text and the first run of digits
            for (int i = 0; i < streetLine.length(); i++) {
                // With "Calle Mayor 12 bajo", streetName ends as "Calle Mayor " and streetNumber as "12".
                // An address that starts with digits leaves streetName empty.
                if (streetLine.charAt(i) >= '0' && streetLine.charAt(i) <= '9')
                    streetNumber.append(streetLine.charAt(i));
                else {
                    // A non-digit that comes after digits ends the scan, so only the first run of
                    // digits is kept.
                    if (!streetNumber.toString().trim().equals(""))
                        break;

                    streetName.append(streetLine.charAt(i));
                }
            }

            // The name is uppercased and every occurrence of this literal sequence, preceded by a
            // space, is removed.
            streetName = new StringBuilder(streetName.toString().toUpperCase().replaceAll(" N\u00c2\u00ba", ""));
            // The extra trailing space lets a final lone "N" match too; for "Avenida N 5", the
            // name "AVENIDA N " plus a space becomes "AVENIDA " after replacement and then
            // "AVENIDA", giving "AVENIDA 5".
            streetName = new StringBuilder((streetName + " ").toUpperCase().replaceAll(" N ", ""));
            // `mapPart` always holds at least the single space between name and number, so each of
            // the separator checks below is true.
            String mapPart = new StringBuilder(streetName.toString().trim()) + " " + streetNumber;

            if (mapPart.length() > 0)
                mapPart += ", ";

            // A raw value of "0" in the sixth field adds nothing to the query.
            mapPart += t6.getValue2().raw().equals("0") ? "" : t6.getValue2().raw();

            if (mapPart.length() > 0)
                mapPart += ", ";

            mapPart += t3.getValue2().raw();

            if (mapPart.length() > 0)
                mapPart += ", ";

            mapPart += t5.getText();

            if (mapPart.length() > 0)
                mapPart += ", ";

            mapPart += countryName;

            // This length includes the separators added above as well as the field text.
            if (mapPart.length() > 8) {
                // The query is URL-encoded as UTF-8, so spaces and commas reach the map service
                // escaped.
                DeviceUtils.openUrl("http://maps.google.es/maps?hl=es&q=" + URLEncoder.encode(mapPart, StandardCharsets.UTF_8));
            }
        });
        p1.addChild(b);
        components.add(p1);
        labels.add(new HelpLabel(condition2));
        controls.add(t2);
        components.add(t2.getInput());
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition2.toLabel() + ". " + t2.getValue2().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition2.toLabel() + ". " + t2.getValue2().asText());
        }));

        labels.add(new HelpLabel(condition3));
        controls.add(t3);
        components.add(t3.getInput());
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition3.toLabel() + ". " + t3.getValue2().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition3.toLabel() + ". " + t3.getValue2().asText());
        }));

        labels.add(new HelpLabel(condition4));
        controls.add(t4);
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            // The search panel is read through `currentValue()`, and its menu item goes on the
            // inner `codeField` instead of a cast component.
            SpeechUtil.speak(condition4.toLabel() + ". " + t4.currentValue().asText());
        }));

        t4.codeField.contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition4.toLabel() + ". " + t4.currentValue().asText());
        }));

        WatermarkedPanel p2 = new WatermarkedPanel();
        p2.setLayout2(new GridBagLayout());
        // The last row lays out five cells in columns 0 to 4 of one grid row, all anchored west
        // without stretching; labels get a 5 pixel left gap and fields a 4 pixel gap.
        p2.addChild(t4.getComponent(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints
                .WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        extraField = new HelpLabel(condition6);
        p2.addChild(extraField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints
                .WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // `t6` and `t5` go into `controls` without their own entries in `labels` or `components`,
        // so those two vectors hold four entries while `controls` holds six.
        controls.add(t6);
        extraField.helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition6.toLabel() + ". " + t6.getValue2().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition6.toLabel() + ". " + t6.getValue2().asText());
        }));

        p2.addChild(t6.getInput(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints
                .WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        postalCodeField = new HelpLabel(condition5);
        p2.addChild(postalCodeField, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints
                .WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        controls.add(t5);
        postalCodeField.helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            // The code search panel's spoken value comes from `getSelection()`, not from its typed
            // text.
            SpeechUtil.speak(condition5.toLabel() + ". " + t5.getSelection().asText());
        }));

        ((CodeSearchPanel) controls.lastElement()).searchField.contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {
            SpeechUtil.speak(condition5.toLabel() + ". " + t5.getSelection().asText());
        }));

        p2.addChild(t5.getComponent(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints
                .WEST, GridBagConstraints.NONE, new Insets(0, 4, 0, 0), 0, 0));
        components.add(p2);
    }
}
