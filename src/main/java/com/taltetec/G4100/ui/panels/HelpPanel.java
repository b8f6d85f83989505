package com.taltetec.G4100.ui.panels;

import javax.swing.JPanel;
import com.taltetec.G4100.report.MenuActions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ScrollPaneConstants;

import org.json.JSONObject;

import com.taltetec.G4100.app.access.DocsApiClient;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

/**
 * Help panel combining a navigation menu, a toolbar
 * and a scrollable content area showing HTML content.
 */
public class HelpPanel extends WatermarkedPanel {

    /**
     * Content display area containing the toolbar and scroll panel.
     */
    WatermarkedPanel contentPanel;

    /**
     * Currently displayed help content box.
     */
    WatermarkedPanel helpBox = null;

    /**
     * Scrollable container for help content.
     */
    ScrollPanel scrollPane = null;

    /**
     * Creates a help panel with navigation menu and toolbar.
     *
     * @param menuPanel navigation menu panel
     * @param historialBar toolbar panel
     */
    public HelpPanel(VerticalMenuPanel menuPanel, FormToolBar historialBar) {
        // The fixed preferred size of 800x600 sets the panel's starting size.
        getPanel().setPreferredSize(new Dimension(800, 600));
        setLayout2(new BorderLayout());
        addChild(menuPanel, BorderLayout.WEST);
        contentPanel = new WatermarkedPanel();
        contentPanel.setLayout2(new BorderLayout());
        addChild(contentPanel, BorderLayout.CENTER);
        contentPanel.addChild(historialBar, BorderLayout.NORTH);
        contentPanel.getPanel().addComponentListener(new ResizeListener3(this));
    }

    /**
     * Shows the given text as page content.
     *
     * @param page HTML or text content to show
     */
    public void showPage(String page) {
        showContent(null, null, new Vector(), page, -1);
    }

    /**
     * Displays content in the panel with optional title, custom panel,
     * action buttons, help text content, and a help reference button.
     *
     * @param title optional title label
     * @param otherPanel optional custom panel content
     * @param buttons action buttons to display
     * @param pageContent HTML or text content (null for lookup by helpPageNumber)
     * @param helpPageNumber page number for help button (-1 to skip)
     * @return the resolved page content
     */
    public String showContent(String title, ComponentPanel otherPanel, Vector buttons, String pageContent, int helpPageNumber) {
        // Only one scroll panel sits in the content area's centre, and the previous one is removed
        // before the new page is built.
        if (scrollPane != null) {
            contentPanel.removeChild(scrollPane);
        }
        WatermarkedPanel content = new WatermarkedPanel();
        content.setLayout2(new GridBagLayout());
        if (title != null) {
            // Parts use fixed grid rows 0 to 4, so skipped parts leave no gap.
            content.addChild(new HelpLabel(title, true), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 10, 20), 0, 0));
        }
        if (otherPanel != null) {
            content.addChild(otherPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 20, 10, 20), 0, 0));
        }
        if (buttons.size() > 0) {
            WatermarkedPanel buttonsPanel = new WatermarkedPanel();
            for (ImageButton i : (Vector<ImageButton>) buttons) {
                buttonsPanel.addChild(i);
            }
            content.addChild(buttonsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 20, 20), 0, 0));
        }
        // A null page triggers a lookup of "p." plus the page number. If the call returns null or
        // the JSON lacks data[0] with nombre and texto_corto, the page stays empty and no help box
        // is shown.
        if (pageContent == null) {
            pageContent = "";
            JSONObject jsonObject = DocsApiClient.getHelpByReference("p." + helpPageNumber, false);
            if (jsonObject != null) {
                try {
                    JSONObject jObject = jsonObject.getJSONArray("data").getJSONObject(0);
                    pageContent = "<h1>" + jObject.getString("nombre") + "</h1>" + jObject.getString("texto_corto");
                } catch (Exception e) {
                }
            }
        }
        if (!pageContent.isEmpty()) {
            // The box width comes from the current content area: with 900 pixels it is 820 minus
            // scrollBarWidth. Before the first layout the size is still 0.
            helpBox = new WatermarkedPanel(contentPanel.getPanel().getSize().width - ThemeManager.scrollBarWidth - 80);
            helpBox.setLayout2(new GridBagLayout());
            if (otherPanel != null) {
                // A titled border is added only when the help text sits below a custom panel.
                helpBox.setBorder2(new StyledTitledBorder(Messages.get("ayuda")));
            }
            helpBox.addChild(new HtmlPane(pageContent, true), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
            // The help box takes vertical weight only when there is no custom panel; otherwise the
            // custom panel keeps it.
            content.addChild(helpBox, new GridBagConstraints(0, 3, 1, 1, 1.0, otherPanel == null ? 1.0 : 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 20, 20, 20), 0, 0));
        }
        if (helpPageNumber > -1) {
            ImageButton help = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            help.addActionListener3((e) -> {
                MenuActions.showHelpForText("p." + helpPageNumber);
            });
            content.addChild(help, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        }
        scrollPane = new ScrollPanel(content);
        // Horizontal scrolling is disabled, so content must fit the width set for the help box.
        scrollPane.scrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        contentPanel.addChild(scrollPane, BorderLayout.CENTER);
        // The UI is refreshed after swapping children, and the view is scrolled to the top so each
        // new page starts there.
        getPanel().updateUI();
        scrollPane.scrollToTop();
        // The resolved text is returned; it is "" when the lookup found nothing.
        return pageContent;
    }

    /**
     * Removes all content from the panel.
     */
    public void clearContent() {
        // The field is set to null so a later showContent does not try to remove the same panel
        // again.
        if (scrollPane != null) {
            contentPanel.removeChild(scrollPane);
            scrollPane = null;
        }
        getPanel().updateUI();
    }

    /** The panel that takes the help window's key bindings. */
    public JPanel getContentPanel() {
        return getPanel();
    }

    /** Closes the window this panel is shown in. */
    public void close() {
        MenuActions.closePanel(this);
    }
}
