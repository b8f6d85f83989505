/*
 * Builds and shows the program's modal dialogs through JOptionPane, and sizes every one against
 * the main window Aplicacion.databaseInfo. Message dialogs put the caller's text in a
 * WatermarkedPanel grid with optional settings and help buttons. Panel dialogs show a
 * ComponentPanel that the caller supplies, and text dialogs ask OK/cancel or yes/no/cancel. Most
 * methods measure the content's preferred size and, when it exceeds the window less twice
 * ThemeManager.largeSpacing and 50 pixels, wrap it in a ScrollPanel capped at that limit.
 * countdownConfirm shares panel.tag between its button listeners and a polling thread. The short
 * methods near the end only forward to the full ones under other names.
 */
package com.taltetec.G4100.dialog;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.settings2.SettingsGroup;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.ui.field.FormattedField;
import com.taltetec.G4100.ui.filter.DocumentFactory;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CalendarPanel;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ColorChooserPanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.PasswordField;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Static helpers that show error, warning, information and confirmation dialogs. Content that
 * does not fit inside the main window is wrapped in a scroll pane.
 */
public abstract class Dialogs {

    /*
     * Shows an error with possible settings and help buttons.
     */

    public static void showError(String title) {
        // With no owner given, the dialog is parented to Aplicacion.databaseInfo. Passing -1 as
        // helpOption means no help button, and passing null settings means no settings button.
        showErrorDialog(title, null, -1, Aplicacion.databaseInfo);
    }

    public static void showErrorIn(Component owner, String title) {
        // Only the dialog's parent changes to the given component. The size limit is still taken
        // from Aplicacion.databaseInfo, not from the owner.
        showErrorDialog(title, null, -1, owner);
    }

    public static void showErrorWithSettings(String title, SettingsGroup settings) {
        // Adds the settings button for the given group but no help button.
        showErrorDialog(title, settings, -1, Aplicacion.databaseInfo);
    }

    public static void showErrorWithHelp(String title, int helpOption) {
        // Adds a help button for the topic but no settings button.
        showErrorDialog(title, null, helpOption, Aplicacion.databaseInfo);
    }

    /** Shows an error with a help button for helpOption, as showErrorWithHelp. */
    public static void showError(String title, int helpOption) {
        showErrorWithHelp(title, helpOption);
    }

    public static void showErrorDialog(String title, SettingsGroup settings, int helpOption, Component owner) {
        // Lays the dialog out as a grid. The text sits in column 0 with weightx 1, so it takes the
        // spare width and pushes the buttons to the right. The settings button goes in column 1
        // and the help button in column 2, each only when requested. The result is shown as an
        // ERROR_MESSAGE under the translated "error" title.
        int maxWidth;
        int maxHeight;

        // The size limit is the main window less twice largeSpacing and 50 pixels. For example, a
        // 1200 x 800 window with largeSpacing 10 gives a limit of 1130 x 730.
        maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;

        WatermarkedPanel panel = new WatermarkedPanel();

        // Every newline in the text becomes a <br/> tag inside an <html> wrapper, so a multi-line
        // message keeps its breaks in the label.
        HelpLabel reason = new HelpLabel("<html>" + title.replace("\n", "<br/>") + "</html>");

        panel.setLayout2(new GridBagLayout());
        panel.addChild(reason, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // A null settings group leaves column 1 empty.
        if (settings != null) {
            ImageButton buttonSettings = new ImageButton("configuracion.png", ThemeManager.largeSpacing);
            buttonSettings.setTooltip(Messages.get("configuracion"));
            // The lambda captures this call's settings group. It first opens the configuration for
            // that group and then hands the button's component to MenuActions.closeWindow, in that
            // order.
            buttonSettings.addActionListener3(event -> {
                MenuActions.showConfigurationFor(settings);
                MenuActions.closeWindow(buttonSettings.getButton());
            });
            panel.addChild(buttonSettings, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // Any helpOption of 0 or above adds the help button. A value of -1, or any other negative
        // value, leaves it out.
        if (helpOption > -1) {
            ImageButton buttonHelp = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            buttonHelp.setTooltip(Messages.get("ayuda"));
            buttonHelp.addActionListener3(event -> {
                // The help topic is opened before the button is handed to closeWindow, the same
                // order the settings button uses.
                MenuActions.showHelpForTopic(helpOption);
                MenuActions.closeWindow(buttonHelp.getButton());
            });
            panel.addChild(buttonHelp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // The content is wrapped in a scroll pane if either its width or its height alone exceeds
        // the limit. Content that fits in both directions is shown directly.
        if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            // The scroll area is the preferred size plus 30 pixels, but never more than the limit.
            // With a 1130 x 730 limit and content of 1500 x 400, the area is min(1130, 1530) by
            // min(430, 730), which is 1130 x 430.
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
            // The error icon is loaded at 30 pixels scaled by the theme and tinted a darker red.
            // Both branches pass the same owner, title and icon.
            JOptionPane.showMessageDialog(owner, scroll.scrollPane(), Messages.get("error"), JOptionPane.ERROR_MESSAGE, IconLoader.load("error.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.red.darker()).icon);
        } else
            JOptionPane.showMessageDialog(owner, panel.getPanel(), Messages.get("error"), JOptionPane.ERROR_MESSAGE, IconLoader.load("error.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.red.darker()).icon);
    }

    /*
     * Shows a warning message with possible settings and help buttons.
     */

    public static void showWarning(String title) {
        // Shows a warning with neither a settings button nor a help button.
        showWarningDialog(title, null, -1);
    }

    /** Shows a warning with a help button for helpOption, as showWarningDialog without settings. */
    public static void showWarning(String title, int helpOption) {
        // This overload is reached by passing an int as the second argument; it keeps settings
        // null.
        showWarningDialog(title, null, helpOption);
    }

    public static void showWarningDialog(String title, SettingsGroup settings, int helpOption) {
        // Uses the same grid, size limit and scroll rule as showErrorDialog. It takes no owner, so
        // the dialog is always parented to Aplicacion.databaseInfo. It uses the "advertencia"
        // title with a WARNING_MESSAGE icon tinted darker yellow.
        int maxWidth;
        int maxHeight;

        maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;

        WatermarkedPanel panel = new WatermarkedPanel();
        HelpLabel reason = new HelpLabel("<html>" + title.replace("\n", "<br/>") + "</html>");

        panel.setLayout2(new GridBagLayout());
        panel.addChild(reason, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (settings != null) {
            ImageButton buttonSettings = new ImageButton("configuracion.png", ThemeManager.largeSpacing);
            buttonSettings.setTooltip(Messages.get("configuracion"));
            buttonSettings.addActionListener3(event -> {
                MenuActions.showConfigurationFor(settings);
                MenuActions.closeWindow(buttonSettings.getButton());
            });
            panel.addChild(buttonSettings, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // As in the error dialog, only a help option of 0 or above adds the button in column 2.
        if (helpOption > -1) {
            ImageButton buttonHelp = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            buttonHelp.setTooltip(Messages.get("ayuda"));
            buttonHelp.addActionListener3(event -> {
                MenuActions.showHelpForTopic(helpOption);
                MenuActions.closeWindow(buttonHelp.getButton());
            });
            panel.addChild(buttonHelp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // Same test as the error dialog: if either dimension exceeds the limit, the panel is
        // wrapped in a scroll pane.
        if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
            JOptionPane.showMessageDialog(Aplicacion.databaseInfo, scroll.scrollPane(), Messages.get("advertencia"), JOptionPane.WARNING_MESSAGE, IconLoader.load("advertencia.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()).icon);
        } else
            JOptionPane.showMessageDialog(Aplicacion.databaseInfo, panel.getPanel(), Messages.get("advertencia"), JOptionPane.WARNING_MESSAGE, IconLoader.load("advertencia.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()).icon);
    }

    /*
     * Displays an information message.
     */

    public static void showInfo(String message) {
        // An information dialog with no help button.
        showInfoDialog(message, -1);
    }

    public static void showInfoDialog(String message, int helpOption) {
        // Has no settings button. The help button still goes in column 2, so column 1 stays empty
        // and adds no width. The dialog is shown as an INFORMATION_MESSAGE with a darker green
        // icon under the "informacion" title.
        int maxWidth;
        int maxHeight;

        maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;

        WatermarkedPanel panel = new WatermarkedPanel();
        HelpLabel reason = new HelpLabel("<html>" + message.replace("\n", "<br/>") + "</html>");
        panel.setLayout2(new GridBagLayout());
        panel.addChild(reason, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (helpOption > -1) {
            ImageButton buttonHelp = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            buttonHelp.setTooltip(Messages.get("ayuda"));
            buttonHelp.addActionListener3(event -> {
                MenuActions.showHelpForTopic(helpOption);
                MenuActions.closeWindow(buttonHelp.getButton());
            });
            panel.addChild(buttonHelp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // The scroll rule is the same as in the other message dialogs, applied to the watermarked
        // panel that holds the label.
        if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
            JOptionPane.showMessageDialog(Aplicacion.databaseInfo, scroll.scrollPane(), Messages.get("informacion"), JOptionPane.INFORMATION_MESSAGE, IconLoader.load("informacion.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.green.darker()).icon);
        } else
            JOptionPane.showMessageDialog(Aplicacion.databaseInfo, panel.getPanel(), Messages.get("informacion"), JOptionPane.INFORMATION_MESSAGE, IconLoader.load("informacion.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.green.darker()).icon);
    }

    /*
     * Shows a panel in a modal dialog for informative purposes.
     */

    public static void showPanel(ComponentPanel panel, String title) {
        // Attaches the listener before the dialog is built, so it is already registered when
        // JOptionPane adds the panel to a window. Each call adds another listener to the same
        // panel.
        panel.getComponent2().addAncestorListener(new PanelAncestorListener(panel));

        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        // The caller's panel is measured and shown as it is, without a watermarked wrapper or a
        // help button. PLAIN_MESSAGE shows no icon.
        if (panel.getComponent2().getPreferredSize().width > maxWidth || panel.getComponent2().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getComponent2().getPreferredSize().width + 30), Math.min(panel.getComponent2().getPreferredSize().height + 30, maxHeight)));
            JOptionPane.showMessageDialog(Aplicacion.databaseInfo, scroll.scrollPane(), title, JOptionPane.PLAIN_MESSAGE);
        } else
            JOptionPane.showMessageDialog(Aplicacion.databaseInfo, panel.getComponent2(), title, JOptionPane.PLAIN_MESSAGE);
    }

    /*
     * Shows a panel in a modal OK/cancel dialog with an optional help button.
     */

    public static int confirmPanel(ComponentPanel panel, String title) {
        // Returns the showConfirmDialog code unchanged: 0 for OK, 2 for cancel, or -1 when the
        // window is closed.
        return confirmPanelIn(Aplicacion.databaseInfo, panel, title);
    }

    public static int confirmPanelIn(Component owner, ComponentPanel panel, String title) {
        // Passes -1, so no help button is added.
        return confirmPanelWithHelpIn(owner, panel, title, -1);
    }

    public static int confirmPanelWithHelp(ComponentPanel panel, String title, int helpOption) {
        // Parents the dialog to the main window and adds a help button for the topic.
        return confirmPanelWithHelpIn(Aplicacion.databaseInfo, panel, title, helpOption);
    }

    public static int confirmPanelWithHelpIn(Component owner, ComponentPanel panel, String title, int helpOption) {
        // Unlike showPanel, this attaches a GridAncestorListener and then places the caller's
        // panel in a new grid beside an optional help button. The size check below measures this
        // container, not the bare panel.
        panel.getComponent2().addAncestorListener(new GridAncestorListener(panel));

        WatermarkedPanel containerPanel = new WatermarkedPanel();
        containerPanel.setLayout2(new GridBagLayout());
        containerPanel.addChild(panel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (helpOption > -1) {
            ImageButton buttonHelp = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            buttonHelp.setTooltip(Messages.get("ayuda"));
            buttonHelp.addActionListener3(event -> {
                MenuActions.showHelpForTopic(helpOption);
                // Unlike the message dialogs, which call closeWindow, this passes CANCEL_OPTION to
                // MenuActions.closeWindowWith when the help topic is opened.
                MenuActions.closeWindowWith(buttonHelp.getButton(), JOptionPane.CANCEL_OPTION);
            });
            containerPanel.addChild(buttonHelp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }

        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        // The scroll decision uses the container's preferred size, which includes the help button
        // when one is present.
        if (containerPanel.getPanel().getPreferredSize().width > maxWidth || containerPanel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(containerPanel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, containerPanel.getPanel().getPreferredSize().width + 30), Math.min(containerPanel.getPanel().getPreferredSize().height + 30, maxHeight)));
            // Both branches return the JOptionPane result without remapping it.
            return JOptionPane.showConfirmDialog(owner, scroll.scrollPane(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        } else
            return JOptionPane.showConfirmDialog(owner, containerPanel.getPanel(), title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }

    /*
     * Shows a panel in a modal dialog with the given options; the first one is the default.
     */

    public static int choosePanelOption(ComponentPanel panel, String title, Vector options) {
        // Each entry in options is a button label, and the first entry is the initial selection.
        // An empty Vector makes firstElement throw NoSuchElementException, so at least one option
        // is required.
        panel.getComponent2().addAncestorListener(new ChartAncestorListener(panel));

        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        // Shows the bare panel, or a scroll pane around it, under the same size limit as the other
        // dialogs.
        if (panel.getComponent2().getPreferredSize().width > maxWidth || panel.getComponent2().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getComponent2().getPreferredSize().width + 30), Math.min(panel.getComponent2().getPreferredSize().height + 30, maxHeight)));
            // Returns the index of the clicked entry in options, or -1 (CLOSED_OPTION) when the
            // window is closed.
            return JOptionPane.showOptionDialog(Aplicacion.databaseInfo, scroll.scrollPane(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options.toArray(), options.firstElement());
        } else
            return JOptionPane.showOptionDialog(Aplicacion.databaseInfo, panel.getComponent2(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options.toArray(), options.firstElement());
    }

    /*
     * Shows a panel in a modal dialog with a confirm button and a cancel button.
     * Returns 0 when confirmed, 2 otherwise.
     */

    public static int acceptCancelPanel(ComponentPanel panel, String title) {
        // Attaches a ReportAncestorListener before the key binding and the dialog are set up.
        panel.getComponent2().addAncestorListener(new ReportAncestorListener(panel));

        // Ctrl+Enter accelerator.

        PrintAction action = new PrintAction(panel);
        // The keystroke string also serves as the action-map key.
        String printCommand = "ctrl ENTER";
        KeyStroke keyPrint = KeyStroke.getKeyStroke(printCommand);
        // Binding under WHEN_ANCESTOR_OF_FOCUSED_COMPONENT runs the action whenever focus is
        // anywhere inside the panel. Putting the same key on a panel that is already bound
        // replaces its earlier action.
        panel.getComponent2().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyPrint, printCommand);
        panel.getComponent2().getActionMap().put(printCommand, action);

        // Dispatch.

        int ans;
        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        if (panel.getComponent2().getPreferredSize().width > maxWidth || panel.getComponent2().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getComponent2().getPreferredSize().width + 30), Math.min(panel.getComponent2().getPreferredSize().height + 30, maxHeight)));
            // The buttons are, in order, accept at index 0 and cancel at index 1. A null initial
            // value leaves no button preset as the default choice.
            String buttons[] = {Messages.get("aceptar"), Messages.get("cancelar")};
            ans = JOptionPane.showOptionDialog(Aplicacion.databaseInfo, scroll.scrollPane(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, null);
        } else {
            String buttons[] = {Messages.get("aceptar"), Messages.get("cancelar")};
            ans = JOptionPane.showOptionDialog(Aplicacion.databaseInfo, panel.getComponent2(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, null);
        }
        // Index 0 is accept. Any other result, whether 1 from the cancel button or -1 from closing
        // the window, becomes CANCEL_OPTION (2), so callers only see 0 or 2.
        if (ans == JOptionPane.CLOSED_OPTION || ans != 0)
            return JOptionPane.CANCEL_OPTION;
        return 0;
    }

    /*
     * Shows a panel in a modal dialog with a yes button and a no button and a cancel button.
     */

    public static int yesNoCancelPanel(Component owner, ComponentPanel panel, String title) {
        // Follows the same pattern as acceptCancelPanel, but attaches a FormAncestorListener and
        // binds Ctrl+Enter to an ExportAction instead.
        panel.getComponent2().addAncestorListener(new FormAncestorListener(panel));

        // Ctrl+Enter accelerator.

        ExportAction action = new ExportAction(panel);
        // Uses the same "ctrl ENTER" key as the other panel dialogs. If one panel passes through
        // several of these methods, the binding from the last call wins.
        String exportCommand = "ctrl ENTER";
        KeyStroke keyExport = KeyStroke.getKeyStroke(exportCommand);
        panel.getComponent2().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyExport, exportCommand);
        panel.getComponent2().getActionMap().put(exportCommand, action);

        // Dispatch.

        int ans;
        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        if (panel.getComponent2().getPreferredSize().width > maxWidth || panel.getComponent2().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getComponent2().getPreferredSize().width + 30), Math.min(panel.getComponent2().getPreferredSize().height + 30, maxHeight)));
            // The button order gives indices that match JOptionPane's codes: yes at 0
            // (YES_OPTION), no at 1 (NO_OPTION) and cancel at 2 (CANCEL_OPTION).
            String buttons[] = {Messages.get("si"), Messages.get("no"), Messages.get("cancelar")};
            // This dialog, unlike acceptCancelPanel, is parented to the caller's owner; the size
            // limit still comes from the main window.
            ans = JOptionPane.showOptionDialog(owner, scroll.scrollPane(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, null);
        } else {
            String buttons[] = {Messages.get("si"), Messages.get("no"), Messages.get("cancelar")};
            ans = JOptionPane.showOptionDialog(owner, panel.getComponent2(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, null);
        }
        // Closing the window (-1) and cancel (2) both return CANCEL_OPTION, and no returns 1. Only
        // index 0 reaches the final YES_OPTION return.
        if (ans == JOptionPane.CLOSED_OPTION || ans == JOptionPane.CANCEL_OPTION)
            return JOptionPane.CANCEL_OPTION;
        else if (ans == JOptionPane.NO_OPTION)
            return JOptionPane.NO_OPTION;
        return JOptionPane.YES_OPTION;
    }

    /*
     * Shows a panel in a modal dialog with an accept button.
     */

    public static void acceptPanel(ComponentPanel panel, String title) {
        // Attaches a ViewAncestorListener and binds Ctrl+Enter to a SaveAction on the panel,
        // following the same steps as the other panel dialogs.
        panel.getComponent2().addAncestorListener(new ViewAncestorListener(panel));

        // Ctrl+Enter accelerator.

        SaveAction action = new SaveAction(panel);
        String saveCommand = "ctrl ENTER";
        KeyStroke keySave = KeyStroke.getKeyStroke(saveCommand);
        panel.getComponent2().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keySave, saveCommand);
        panel.getComponent2().getActionMap().put(saveCommand, action);

        // Dispatch.

        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        if (panel.getComponent2().getPreferredSize().width > maxWidth || panel.getComponent2().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getComponent2().getPreferredSize().width + 30), Math.min(panel.getComponent2().getPreferredSize().height + 30, maxHeight)));
            // Shows a single accept button.
            String buttons[] = {Messages.get("aceptar")};
            // The result is discarded, so closing the window and pressing accept look the same to
            // the caller.
            JOptionPane.showOptionDialog(Aplicacion.databaseInfo, scroll.scrollPane(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, null);
        } else {
            String buttons[] = {Messages.get("aceptar")};
            JOptionPane.showOptionDialog(Aplicacion.databaseInfo, panel.getComponent2(), title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, buttons, null);
        }
    }

    /*
     * Shows text in a modal yes/no/cancel dialog. When a checked state panel is given,
     * its stored answer is reused and a new answer is stored in it.
     */

    public static int confirmText(String text, String title) {
        // Parented to the main window, with no help button and no state box.
        return confirmTextIn(Aplicacion.databaseInfo, text, title);
    }

    public static int confirmTextIn(Component owner, String text, String title) {
        // Parented to the given owner, with no help button.
        return confirmTextWithHelp(owner, text, title, -1);
    }

    public static int confirmTextWithHelp(Component owner, String text, String title, int helpOption) {
        // Passes a null state, so no stored answer is reused or saved.
        return confirmTextWithState(owner, text, title, helpOption, null);
    }

    /** Asks yes, no or cancel with a help button and a "don't ask again" box, as confirmTextWithState. */
    public static int showOptionDialog(Component owner, String text, String title, int helpOption, CheckBoxPanel state) {
        return confirmTextWithState(owner, text, title, helpOption, state);
    }

    public static int confirmTextWithState(Component owner, String text, String title, int helpOption, CheckBoxPanel state) {
        // Builds the text label, an optional help button and the optional state checkbox into one
        // grid, then asks yes/no/cancel with a green information icon.
        int maxWidth;
        int maxHeight;

        // The dialog is skipped only when the box is checked and its tag holds an Integer. For
        // example, a stored tag of 1 makes this call return 1 (NO) at once. An unchecked box, or a
        // tag of any other type, still shows the dialog.
        if (state != null && state.isChecked() && state.tag instanceof Integer)
            return (Integer) state.tag;

        maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;

        WatermarkedPanel panel = new WatermarkedPanel();

        HelpLabel reason = new HelpLabel("<html>" + text.replace("\n", "<br/>") + "</html>");

        panel.setLayout2(new GridBagLayout());
        panel.addChild(reason, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (helpOption > -1) {
            ImageButton buttonHelp = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            buttonHelp.setTooltip(Messages.get("ayuda"));
            buttonHelp.addActionListener3(event -> {
                MenuActions.showHelpForTopic(helpOption);
                // As in confirmPanelWithHelpIn, opening the help topic passes CANCEL_OPTION to
                // closeWindowWith.
                MenuActions.closeWindowWith(buttonHelp.getButton(), JOptionPane.CANCEL_OPTION);
            });
            // Here the help button sits in column 1 and spans two rows (gridheight 2), so it
            // stands beside both the text and the checkbox below it.
            panel.addChild(buttonHelp, new GridBagConstraints(1, 0, 1, 2, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        // The checkbox goes in row 1, directly under the text and in the same column.
        if (state != null)
            panel.addChild(state, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        int ans;
        // The size is checked after the checkbox is added, so the checkbox counts toward the
        // limit.
        if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
            // Returns the showConfirmDialog code: 0 yes, 1 no, 2 cancel or -1 closed.
            ans = JOptionPane.showConfirmDialog(owner, scroll.scrollPane(), title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IconLoader.load("informacion.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.green.darker()).icon);
        } else
            ans = JOptionPane.showConfirmDialog(owner, panel.getPanel(), title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IconLoader.load("informacion.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.green.darker()).icon);
        if (state != null && state.isChecked())
            state.tag = ans;
        return ans;
    }

    /*
     * Shows text in a modal dialog and asks to accept or cancel.
     */

    public static int confirmMessage(String message) {
        // Parented to the main window, with no help button.
        return confirmMessageIn(Aplicacion.databaseInfo, message);
    }

    public static int confirmMessageIn(Component owner, String message) {
        // Passes -1, so the dialog has no help button.
        return confirmWithHelpIn(owner, message, -1);
    }

    public static int confirmWithHelp(String message, int helpOption) {
        // Parented to the main window, with a help button for the topic.
        return confirmWithHelpIn(Aplicacion.databaseInfo, message, helpOption);
    }

    public static int confirmWithHelpIn(Component owner, String message, int helpOption) {
        // The caller's message is the body, and the title is always the translated "confirmacion".
        // The dialog offers OK/cancel and uses the help icon tinted darker yellow as its question
        // icon.
        int maxWidth;
        int maxHeight;

        maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;

        WatermarkedPanel panel = new WatermarkedPanel();

        HelpLabel reason = new HelpLabel("<html>" + message.replace("\n", "<br/>") + "</html>");

        panel.setLayout2(new GridBagLayout());
        panel.addChild(reason, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        if (helpOption > -1) {
            ImageButton buttonHelp = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            buttonHelp.setTooltip(Messages.get("ayuda"));
            buttonHelp.addActionListener3(event -> {
                MenuActions.showHelpForTopic(helpOption);
                MenuActions.closeWindowWith(buttonHelp.getButton(), JOptionPane.CANCEL_OPTION);
            });
            // The help button goes in column 2, leaving column 1 empty, as in showInfoDialog.
            panel.addChild(buttonHelp, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
            // Returns 0 for OK, 2 for cancel and -1 when the window is closed.
            return JOptionPane.showConfirmDialog(owner, scroll.scrollPane(), Messages.get("confirmacion"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IconLoader.load("ayuda.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()).icon);
        }
        return JOptionPane.showConfirmDialog(owner, panel.getPanel(), Messages.get("confirmacion"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IconLoader.load("ayuda.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()).icon);
    }

    /*
     * Shows text in a modal dialog
     * and asks to accept or cancel before the allocated period expires.
     * When the period expires the dialog is accepted.
     */

    public static int countdownConfirm(String question, long duration) {
        // Each line becomes its own label. String.split drops trailing empty strings, so
        // "Delete?\n" gives one label, while "A\nB" gives labels in rows 1 and 2 under the
        // date-time row.
        String lines[] = question.split("\n");

        // Uses a BaseDialog rather than JOptionPane, so that the accept button's label can be
        // rewritten while the dialog is open.
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle(Messages.get("confirmacion"));

        // Accept or cancel before time runs out.

        WatermarkedPanel panel = new WatermarkedPanel();
        panel.setLayout2(new GridBagLayout());

        // Row 0 shows the text of a DateTime built with true, above the question lines.
        HelpLabel dateTimeInfo = new HelpLabel(new DateTime(true).asText());
        panel.addChild(dateTimeInfo, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(16), ThemeManager.scale(8), ThemeManager.scale(0), ThemeManager.scale(16)), 0, 0));
        for (int i = 0; i < lines.length; i++) {
            HelpLabel info = new HelpLabel(lines[i]);
            panel.addChild(info, new GridBagConstraints(0, i + 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(2), ThemeManager.scale(8), ThemeManager.scale(0), ThemeManager.scale(16)), 0, 0));
        }

        // The label starts with whole seconds: a duration of 5000 ms shows "[5]", and 2500 ms
        // shows "[2]" because integer division drops the remainder.
        ImageButton buttonAccept = new ImageButton(Messages.get("aceptar") + " [" + (duration / 1000) + "]");
        // Both buttons set panel.tag before hiding the dialog. The tag is shared with the
        // countdown thread and read after setVisible returns. It is null while no choice has been
        // made, true for accept and false for cancel.
        buttonAccept.addActionListener3(event -> {
            panel.tag = true;
            dialog.setVisible(false);
        });

        ImageButton buttonCancel = new ImageButton(Messages.get("cancelar"));
        buttonCancel.addActionListener3(event -> {
            panel.tag = false;
            dialog.setVisible(false);
        });

        // The question icon sits alone in its own grid, anchored to the top right of the west
        // region.
        ImagePanel imagePanel = new ImagePanel(IconLoader.load("ayuda.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()));

        WatermarkedPanel iconPanel = new WatermarkedPanel();
        iconPanel.setLayout2(new GridBagLayout());
        iconPanel.addChild(imagePanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(16), ThemeManager.scale(16), ThemeManager.scale(16), ThemeManager.scale(8)), 0, 0));

        WatermarkedPanel layoutPanel = new WatermarkedPanel();
        layoutPanel.setLayout2(new GridBagLayout());
        // Each button has weightx 0.5, so each gets half the width. Accept anchors east and cancel
        // anchors west, so they meet in the middle with 5 px gaps and 60 px outer insets, scaled
        // by the theme.
        layoutPanel.addChild(buttonAccept, new GridBagConstraints(0, 0, 1, 1, 0.5, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(8), ThemeManager.scale(60), ThemeManager.scale(16), ThemeManager.scale(5)), 0, 0));
        layoutPanel.addChild(buttonCancel, new GridBagConstraints(1, 0, 1, 1, 0.5, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(8), ThemeManager.scale(5), ThemeManager.scale(16), ThemeManager.scale(60)), 0, 0));

        // The BorderLayout places the buttons south, the icon west and the text panel in the
        // centre.
        WatermarkedPanel wrapperPanel = new WatermarkedPanel();
        wrapperPanel.setLayout2(new BorderLayout());
        wrapperPanel.addChild(layoutPanel, BorderLayout.SOUTH);
        wrapperPanel.addChild(iconPanel, BorderLayout.WEST);

        int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
        int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
        // Only the text panel is measured and scrolled; the buttons and the icon stay outside the
        // scroll pane.
        if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
            ScrollPanel scroll = new ScrollPanel(panel);
            scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
            wrapperPanel.addChild(scroll, BorderLayout.CENTER);
        } else
            wrapperPanel.addChild(panel, BorderLayout.CENTER);
        dialog.setContent(wrapperPanel);

        // The countdown thread polls panel.tag and rewrites the accept label until some choice is
        // recorded.
        Thread thread = new Thread(() -> {
            long timeRemaining = duration;
            long time = System.currentTimeMillis();
            // The loop ends as soon as either button listener, or the timeout branch below, sets a
            // tag.
            while (panel.tag == null) { // Until the user makes a choice.
                // Timeout.
                if (timeRemaining < 0) {
                    // The timeout counts as accept. After setting the tag, continue jumps back to
                    // the loop test, which now sees a non-null tag and ends the loop.
                    panel.tag = true;
                    dialog.setVisible(false);
                    continue;
                }

                // Wait.

                try {
                    // Polls every 100 ms, so a click takes up to one poll interval to stop the
                    // countdown.
                    Thread.sleep(100); // Wait for 100 milliseconds before checking the variable again.
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Update the button text with the remaining time.
                long newTime = System.currentTimeMillis();
                // Subtracts the real time elapsed since the last poll, not a fixed 100, so slow
                // wake-ups do not stretch the countdown.
                timeRemaining -= (newTime - time);
                time = newTime;

                // The label shows remaining whole seconds. For example, 999 ms shows "[0]", and so
                // does -50 ms, because integer division truncates toward zero. The next pass then
                // times out.
                buttonAccept.setText5(Messages.get("aceptar") + " [" + (timeRemaining / 1000) + "]");
            }
        });
        // The thread starts before the dialog is shown, so the countdown runs while the dialog is
        // open.
        thread.start();

        // Show the dialog.

        dialog.setVisible(true);

        // 0 if accepted or timed out, 2 if cancelled.
        return ((Boolean) panel.tag) ? JOptionPane.YES_OPTION : JOptionPane.CANCEL_OPTION;
    }

    /*
     * Shows a color chooser dialog with the indicated color.
     */

    public static Color pickColor(Color color) {
        // The chooser is a shared single instance, so it is preset with the given colour on every
        // call.
        ColorChooserPanel.getInstance().setColor2(color);
        // OK returns the colour picked in the chooser. Cancel or closing the window returns the
        // colour that was passed in, unchanged.
        if (JOptionPane.showConfirmDialog(Aplicacion.databaseInfo, ColorChooserPanel.getInstance().colorChooser(), Messages.get("colores"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
            return ColorChooserPanel.getInstance().getColor2();
        return color;
    }

    /*
     * Confirms a delicate action by asking for the password.
     * Returns 0 when the password matches and 2 when cancelled.
     */

    public static int confirmDelicateAction(String message) {
        // The panel is built once and reused in every round of the loop below, so text typed into
        // the password field stays there between rounds.
        WatermarkedPanel panel = new WatermarkedPanel();
        panel.setLayout2(new GridBagLayout());
        int y = 0;
        // Each message line gets a row, followed by the fixed "estaAccionEsDelicada" label and
        // then the password field. The counter y numbers these rows in order.
        String lines[] = message.split("\n");
        for (String line : lines) {
            HelpLabel lLabel = new HelpLabel(line);
            panel.addChild(lLabel, new GridBagConstraints(0, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        HelpLabel lLabel = new HelpLabel(Messages.get("estaAccionEsDelicada"));
        panel.addChild(lLabel, new GridBagConstraints(0, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // The field is 20 columns wide, and its document accepts at most 50 characters.
        PasswordField password = new PasswordField(20);
        password.setDocument2(DocumentFactory.createLimitedDocument(50));
        panel.addChild(password, new GridBagConstraints(0, y++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // Attaches a ComponentAncestorListener that is given the password field, not the panel.
        panel.getPanel().addAncestorListener(new ComponentAncestorListener(password));
        // NO_OPTION (1) marks an undecided round; only CANCEL_OPTION and YES_OPTION end the loop.
        int ans = JOptionPane.NO_OPTION; // Keep asking until the password matches or the user cancels.
        do {
            int maxWidth = Aplicacion.databaseInfo.getWidth() - ThemeManager.largeSpacing * 2 - 50;
            int maxHeight = Aplicacion.databaseInfo.getHeight() - ThemeManager.largeSpacing * 2 - 50;
            int choice;
            if (panel.getPanel().getPreferredSize().width > maxWidth || panel.getPanel().getPreferredSize().height > maxHeight) {
                ScrollPanel scroll = new ScrollPanel(panel);
                scroll.setSize2(new Dimension(Math.min(maxWidth, panel.getPanel().getPreferredSize().width + 30), Math.min(panel.getPanel().getPreferredSize().height + 30, maxHeight)));
                choice = JOptionPane.showConfirmDialog(Aplicacion.databaseInfo, scroll.scrollPane(), Messages.get("confirmacion"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IconLoader.load("advertencia.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()).icon);
            } else
                choice = JOptionPane.showConfirmDialog(Aplicacion.databaseInfo, panel.getPanel(), Messages.get("confirmacion"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, IconLoader.load("advertencia.png", ThemeManager.scale(30), ThemeManager.scale(30), false, Color.yellow.darker()).icon);
            // Cancel ends with 2. Any other result, including -1 from closing the window, goes on
            // to compare the typed text with Aplicacion.locale. A match ends with 0, and a
            // mismatch reopens the dialog.
            if (choice == JOptionPane.CANCEL_OPTION)
                ans = JOptionPane.CANCEL_OPTION;
            else if (password.getText().equals(Aplicacion.locale))
                ans = JOptionPane.YES_OPTION;
        } while (ans == JOptionPane.NO_OPTION);

        // Returns only 0 or 2, since the loop cannot exit while ans is still 1.
        return ans;
    }

    /*
     * Displays a modal calendar panel from which the user can select a date
     * and returns the selected date.
     */

    public static CalendarDate selectDate(CalendarDate currentDate) {
        // Loops until a choice ends the dialog. Accepting with no date selected reopens it.
        boolean ok = false;
        CalendarDate date = null;
        CalendarPanel panel = new CalendarPanel(false);
        panel.setSelectedDate(currentDate);
        // The option order matters: 0 selects, 1 is "borrar" and 2 cancels. Because index 2 equals
        // CANCEL_OPTION, the cancel button and closing the window take the same exit.
        Vector options = new Vector();
        // The first button uses "seleccionar1" formatted with an empty argument, and the title
        // uses the same key formatted with "fecha".
        options.add(Messages.format("seleccionar1", new String[]{""}));
        options.add(Messages.get("borrar"));
        options.add(Messages.get("cancelar"));
        do {
            int ans = choosePanelOption(panel.getPanel(), Messages.format("seleccionar1", new String[]{Messages.get("fecha")}), options);
            // On cancel or close, date is returned as it stands. It is only ever assigned in
            // branches that also end the loop, apart from a null selection, so it is null here.
            if (ans == JOptionPane.CLOSED_OPTION || ans == JOptionPane.CANCEL_OPTION) // Exit when the dialog is closed or cancelled.
                ok = true;
            else if (ans == 0) {
                // A null selection leaves ok false, so the same dialog shows again.
                date = panel.getSelectedDate();
                if (date != null)
                    ok = true;
            } else {
                // "borrar" returns a CalendarDate built with false rather than null, so callers
                // can tell clearing from cancelling.
                date = new CalendarDate(false);
                ok = true;
            }
        } while (!ok);

        return date;
    }

    /*
     * Visualiza un panel modal con calendario de
     * el que el usuario puede seleccionar una fecha y hora
     * y devuelve la fecha y hora seleccionadas.
     */

    public static DateTime selectDateTime(DateTime currentDateTime) {
        // Puts the calendar in row 0 across two columns. Row 1 holds the "hora" label on the right
        // of column 0 and the time field on the left of column 1.
        WatermarkedPanel containerPanel = new WatermarkedPanel();
        containerPanel.setLayout2(new GridBagLayout());
        CalendarPanel dateEditor = new CalendarPanel(false);
        // currentDateTime is dereferenced here, so it must not be null.
        dateEditor.setSelectedDate(currentDateTime.toDateOnly());
        containerPanel.addChild(dateEditor.getPanel(), new GridBagConstraints(0, 0, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, ThemeManager.smallInsets, 0, 0));
        FormattedField timeEditor = new FormattedField();
        timeEditor.setValue2(currentDateTime.toTimeOfDay());
        HelpLabel timeLabel = new HelpLabel(Messages.get("hora"));
        containerPanel.addChild(timeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        containerPanel.addChild(timeEditor.getComponent(), new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        boolean ok = false;
        DateTime result = null;
        Vector options = new Vector();
        options.add(Messages.format("seleccionar1", new String[]{""}));
        options.add(Messages.get("borrar"));
        options.add(Messages.get("cancelar"));
        do {
            // The whole container goes to choosePanelOption, which adds its own ancestor listener
            // to it on every round.
            int ans = choosePanelOption(containerPanel, Messages.format("seleccionar1", new String[]{Messages.get("fecha")}), options);
            if (ans == JOptionPane.CLOSED_OPTION || ans == JOptionPane.CANCEL_OPTION) // Exit when the dialog is closed or cancelled.
                ok = true;
            else if (ans == 0) {
                CalendarDate date = dateEditor.getSelectedDate();
                if (date != null) {
                    TimeOfDay time = timeEditor.readCode();
                    // An empty time field means midnight. For example, a picked date with a blank
                    // field gives that date at 00:00.
                    if (time.isEmpty2())
                        time = new TimeOfDay("00:00");
                    result = new DateTime(date, time);
                    ok = true;
                }
            } else {
                // "borrar" returns a DateTime built with false, and cancel or close returns null.
                result = new DateTime(false);
                ok = true;
            }
        } while (!ok);

        return result;
    }

    /** Asks to accept or cancel a message; the name most callers use for confirmMessage. */
    public static int confirm(String message) {
        // Returns 0 for OK, 2 for cancel, or -1 when the window is closed.
        return confirmMessage(message);
    }

    /** Asks to accept or cancel a warning; the name the clean-up utilities use for confirmMessage. */
    public static int confirmWarning(String message) {
        return confirmMessage(message);
    }

    /** Shows a message; the name most callers use for showInfo. */
    public static void showMessage(String message) {
        showInfo(message);
    }

    /** Shows a message with a help button for the topic; the name the views use for showInfoDialog. */
    public static void showMessage(String message, int helpOption) {
        showInfoDialog(message, helpOption);
    }

    /** Shows a message parented to a running progress dialog; the name the accounting uses for showErrorIn. */
    public static void showMessage(Component owner, String message) {
        // Despite the name, this shows an error dialog, with the error title and icon, parented to
        // the given owner.
        showErrorIn(owner, message);
    }

    /** Shows a message with a help button for the topic; the name the purchase lines use for showInfoDialog. */
    public static void showMessageWithCode(String message, int helpOption) {
        showInfoDialog(message, helpOption);
    }

    /** Shows a message with a help button for the topic; the name the line editors use for showInfoDialog. */
    public static void showHelpMessage(String message, int helpOption) {
        showInfoDialog(message, helpOption);
    }

    /** Shows an error with a button to the settings to mend; the name the accounting uses for showErrorWithSettings. */
    public static void showMessage(String title, SettingsGroup settings) {
        // This overload shows an error dialog, not information, because settings are passed.
        showErrorWithSettings(title, settings);
    }

    /** Shows an error with a button to the settings to mend; the name the postings use for showErrorWithSettings. */
    public static void showErrorWithNavigation(String title, SettingsGroup settings) {
        showErrorWithSettings(title, settings);
    }

    /** Shows an error with a help button for the topic; the name the document views use for showErrorWithHelp. */
    public static void showErrorCode(String title, int helpOption) {
        showErrorWithHelp(title, helpOption);
    }

    /** Shows a panel and asks to accept or cancel it, under the title; the name most views use for confirmPanel. */
    public static int confirmMessageIn(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    /** Shows a panel for information, under the title; the name the incident and mail views use for showPanel. */
    public static void showErrorIn(ComponentPanel panel, String title) {
        showPanel(panel, title);
    }

    /** Shows a panel and asks to accept or cancel it; the name the contact and sales views use for confirmPanel. */
    public static int showConfirm(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    /** Other names of showConfirm, as the stock, lot and purchase views call it. */
    public static int showOkCancel(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    /**
     * Returns confirmPanel's code unchanged: 0 for OK, 2 for cancel, or -1 when the window is
     * closed.
     */
    public static int showOptionPanel(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    public static int confirmarComponente(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    public static int showAcceptPanel(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    public static int showAccept(ComponentPanel panel, String title) {
        return confirmPanel(panel, title);
    }

    /** Asks a question under a title with yes, no and cancel; the name the contact views use for confirmText. */
    public static int showOptions(String text, String title) {
        return confirmText(text, title);
    }

    /** Other names of showOptions. */
    public static int ask(String text, String title) {
        return confirmText(text, title);
    }

    /**
     * Returns the yes/no/cancel code: 0, 1 or 2, or -1 when the window is closed.
     */
    public static int askYesNoCancel(String text, String title) {
        return confirmText(text, title);
    }

    /** Other names of confirmMessage. */
    public static int askYesNo(String message) {
        // Despite the name, the dialog offers OK and cancel. OK returns 0, which equals
        // YES_OPTION, so a check for YES_OPTION still matches.
        return confirmMessage(message);
    }

    public static int requestConfirmation(String message) {
        return confirmMessage(message);
    }

    /** Other name of showInfo. */
    public static void alert(String message) {
        showInfo(message);
    }

    /** Shows an error with the settings to mend and a help topic; the name the privilege checks use for showErrorDialog. */
    public static void showErrorFor(String title, SettingsGroup settings, int helpOption) {
        // Parented to the main window, with both the settings button and the help button
        // available.
        showErrorDialog(title, settings, helpOption, Aplicacion.databaseInfo);
    }

    /** Shows a panel in a modal dialog for information; the name the record views use for showPanel. */
    public static void show(ComponentPanel panel, String title) {
        showPanel(panel, title);
    }

    /**
     * Shows an input panel in a modal OK/cancel dialog and returns 0 when accepted; the name the
     * sales control uses for confirmPanel.
     */
    public static int showInputDialog(ComponentPanel panel, String title) {
        // Returns 0 for OK, 2 for cancel, or -1 when the window is closed.
        return confirmPanel(panel, title);
    }
}
