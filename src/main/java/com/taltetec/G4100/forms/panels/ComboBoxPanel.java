/*
 * Builds form rows around a `DecimalEntryField`. Each constructor appends one label, one control
 * and one component to the `BasePanel` vectors. The variants differ in layout: a plain label
 * beside the field, a caption stacked above it, a suffix text after it, or an image button beside
 * it. A constructor taking a `Setting` adds no speech items. The other constructors add "leer"
 * items that read `labels.lastElement()` and `controls.lastElement()` when they are clicked, so
 * they speak whatever entries are last in the vectors at that time.
 */
package com.taltetec.G4100.forms.panels;

import com.taltetec.G4100.ui.field.DecimalEntryField;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ButtonBarPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

/**
 * Form row with a label and a decimal field, optionally with a suffix label or an image button.
 */
public class ComboBoxPanel extends BasePanel {

    /**
     * Set only by the image-button constructors; every other constructor leaves it null.
     */
    public ImageButton combo;

    public ComboBoxPanel(FilterCondition condition) {

        // Delegates with the flag set to false, which gives the side-by-side layout.
        this(condition, false);
    }

    public ComboBoxPanel(FilterCondition condition, boolean lockEditable) {

        // The flag passed here becomes `up` in the five-argument constructor, so it picks the
        // stacked layout rather than changing editability.
        this(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, lockEditable);
    }

    public ComboBoxPanel(FilterCondition condition, Font font, int borderWidth, int borderHeight, boolean up) {

        // The caption label exists only in the stacked layout; otherwise the menu items fall back
        // to `labels.lastElement()`.
        HelpLabel label = up ? new HelpLabel(condition) : null;
        // The context-menu item is registered before any label is added to labels. When not stacked,
        // labels.lastElement() is evaluated on click, after a label has been added below.
        controls.add(new DecimalEntryField(condition, font, borderWidth, borderHeight));
        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak((up ? label : labels.lastElement()).getText3() + ". " + controls.lastElement().getValue().asText());
        }));

        if (up) {

            // The caption is stacked above the field, so the label column stays empty
            labels.add(new HelpLabel(""));
            WatermarkedPanel panel = new WatermarkedPanel();
            panel.setLayout2(new GridBagLayout());
            // Caption and field share column 0, the caption on row 0 and the field on row 1, both
            // anchored east.
            panel.addChild(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(controls.lastElement().getComponent(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            components.add(panel);

            // The stacked caption's menu item speaks from `label` itself, since the entry in
            // `labels` is the empty placeholder.
            label.helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

                SpeechUtil.speak(label.getText3() + ". " + controls.lastElement().getValue().asText());
            }));
        } else {

            // Only this branch applies the given font to the label; the stacked caption keeps the
            // label's own font.
            labels.add(new HelpLabel(condition));
            labels.lastElement().getLabel().setFont(font);
            components.add(controls.lastElement().getComponent());
            labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

                SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
            }));
        }
    }

    /**
     * Builds a row from a plain caption string and a decimal count, with no filter condition
     * behind the field.
     */
    public ComboBoxPanel(String condition, int numDecimals) {

        labels.add(new HelpLabel(condition));
        controls.add(new DecimalEntryField(numDecimals));
        components.add(controls.lastElement().getComponent());
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));
    }

    /**
     * No speech items are added for `Setting` rows.
     */
    public ComboBoxPanel(Setting condition) {

        // Labels
        labels.add(new HelpLabel(condition));

        // Controls
        controls.add(new DecimalEntryField(condition));

        // Components
        components.add(controls.lastElement().getComponent());
    }

    /**
     * The suffix text is a label to the right of the field, with a 5 pixel gap; it is not added to
     * `labels`, so the spoken caption is still the row label.
     */
    public ComboBoxPanel(FilterCondition condition, String extra) {

        // Labels
        labels.add(new HelpLabel(condition));

        // Controls
        controls.add(new DecimalEntryField(condition));

        WatermarkedPanel panel1 = new WatermarkedPanel();
        panel1.setLayout2(new GridBagLayout());
        panel1.addChild(controls.lastElement().getComponent(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        panel1.addChild(new HelpLabel(extra), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Components
        components.add(panel1);
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));
    }

    public ComboBoxPanel(FilterCondition condition, String iconName, String title, ActionListener listener) {

        // Delegates with no mouse listener.
        this(condition, iconName, title, listener, null);
    }

    public ComboBoxPanel(FilterCondition condition, String iconName, String title, ActionListener listener, MouseListener mouseListener) {

        labels.add(new HelpLabel(condition));
        labels.lastElement().getLabel().setFont(ThemeManager.bodyFont);
        controls.add(new DecimalEntryField(condition, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight));
        ButtonBarPanel buttonBar = new ButtonBarPanel();
        buttonBar.addChild(controls.lastElement().getComponent());
        // The button is 4 pixels shorter than the toolbar height so it fits next to the field
        // inside the bar.
        combo = new ImageButton(iconName, ThemeManager.toolbarHeight - 4);
        combo.setBorderWidth(1);
        combo.setTooltip(title);
        combo.addActionListener3(listener);

        // A null mouse listener leaves the button with only the action listener.
        if (mouseListener != null)
            combo.addMouseListener2(mouseListener);

        buttonBar.addChild(combo);
        components.add(buttonBar);
        labels.lastElement().helpPopup.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));

        ((TextFieldPanel) controls.lastElement().getComponent()).contextMenu.add(new ActionMenuItem(null, Messages.get("leer"), e -> {

            SpeechUtil.speak(labels.lastElement().getText3() + ". " + controls.lastElement().getValue().asText());
        }));
    }
}
