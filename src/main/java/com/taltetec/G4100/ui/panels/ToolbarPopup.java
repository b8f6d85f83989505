/*
 * Paged popup list of menu items built on a JPopupMenu. A header holds a title, a close button,
 * optional load, save, group, list and translate buttons, and a previous/spacer/next row; 20 fixed
 * SearchToolbar rows follow it. The constructor lays everything out once, populate fills the rows
 * with one page of items, filtered by search words when given, and showAt displays the popup
 * relative to a panel. Items that have children get an extra listener that passes them to
 * selectionHandler.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.pagedmenu.MenuItem;
import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;

public class ToolbarPopup extends ComponentPanel
{
    /**
     * Field initializers run in textual order, so iconSize must stay above the buttons that read
     * it; moved below them, the buttons would be built with size 0.
     */
    int iconSize = ThemeManager.scale(20);
    /**
     * Holds the 20 SearchToolbar rows made in the constructor; populate addresses them by position
     * within the page, 0 to 19.
     */
    Vector rows = new Vector();
    public HelpLabel titleLabel = new HelpLabel();
    public ImageButton previousButton = new ImageButton("anterior.png",
            iconSize);
    public ImageButton nextButton = new ImageButton("siguiente.png", iconSize);
    public ImageButton loadButton = new ImageButton("cargar.png", iconSize);
    public ImageButton saveButton = new ImageButton("guardar.png", iconSize);
    public ImageButton listButton = new ImageButton("lineas-doc.png", iconSize);
    public ImageButton groupButton = new ImageButton("organizador.png",
            iconSize);
    public ImageButton translateButton = new ImageButton("comodin.png",
            iconSize);
    public TextFieldPanel spacer = new TextFieldPanel(iconSize);
    WatermarkedPanel topPanel = new WatermarkedPanel();
    WatermarkedPanel actionPanel = new WatermarkedPanel();
    ImageButton closeButton = new ImageButton("cerrar.png", iconSize);
    WatermarkedPanel itemsPanel = new WatermarkedPanel();
    /**
     * Receives the clicked item and a null second argument, but only from rows whose item has
     * children.
     */
    PointHandler selectionHandler;

    public ToolbarPopup(boolean loadAndSave, boolean list, boolean group,
            boolean translate, Color fg, Color bg, PointHandler selectionHandler)
    {
        this.selectionHandler = selectionHandler;
        // Must come before any getPopupMenu call, because that method casts the wrapped component.
        setComponent(new JPopupMenu());

        // A null colour keeps the default look; the background is also applied to every row
        // further down.
        if (bg != null)
        {
            topPanel.getPanel().setBackground(bg);
            actionPanel.getPanel().setBackground(bg);
        }

        if (fg != null)
        {
            titleLabel.getLabel().setForeground(fg);
        }

        getPopupMenu().setOpaque(false);
        getPopupMenu().setBorderPainted(false);
        itemsPanel.setLayout2(new GridBagLayout());
        itemsPanel.setBorder2(new LineBorder(ThemeManager.borderColor));

        // Three theme-scaled columns: narrow outer ones for the previous, next and close buttons,
        // and a wide middle one for the action row and the spacer.
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]
            {
                ThemeManager.scale(31), ThemeManager.scale(300),
                ThemeManager.scale(31)
            };

        loadButton.setTooltip(Messages.get("cargar"));
        saveButton.setTooltip(Messages.get("guardar"));
        listButton.setTooltip(
                Messages.format("listadoDe1", new String[]
                {
                    Messages.get("lineas")
                }));
        groupButton.setTooltip(Messages.get("agruparPor"));
        translateButton.setTooltip(Messages.get("traducir"));

        topPanel.setLayout2(layout);
        // The title spans all three columns of row 0, and the close button is placed in column 2
        // of the same row, so it overlaps the right end of the title.
        topPanel.addChild(titleLabel, new GridBagConstraints(0, 0, 3, 1, 0, 0,
                GridBagConstraints.SOUTH, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        topPanel.addChild(closeButton, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // The group, list and translate buttons are added only inside this block, so their flags
        // have no effect when loadAndSave is false.
        if (loadAndSave)
        {
            actionPanel.setLayout2(new GridBagLayout());
            actionPanel.addChild(loadButton,
                    new GridBagConstraints(0, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
            // The scaled right inset of 10 separates load and save from the optional buttons that
            // follow.
            actionPanel.addChild(saveButton,
                    new GridBagConstraints(1, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, ThemeManager.scale(10)), 0, 0));

            if (group)
            {
                actionPanel.addChild(groupButton,
                        new GridBagConstraints(2, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
            }

            if (list)
            {
                actionPanel.addChild(listButton,
                        new GridBagConstraints(3, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
            }

            if (translate)
            {
                actionPanel.addChild(translateButton,
                        new GridBagConstraints(4, 0, 1, 1, 0, 0,
                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
            }

            // An empty label at a far column with weightx 1 takes all spare width, which keeps the
            // present buttons packed to the left.
            actionPanel.addChild(new HelpLabel(""),
                    new GridBagConstraints(100, 0, 1, 1, 1, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
            topPanel.addChild(actionPanel,
                    new GridBagConstraints(1, 1, 1, 1, 0, 0,
                    GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 0, 0, 0), 0, 0));
        }

        topPanel.addChild(previousButton,
                new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        topPanel.addChild(spacer,
                new GridBagConstraints(1, 2, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        topPanel.addChild(nextButton,
                new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        itemsPanel.addChild(topPanel,
                new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // Exactly 20 rows, in grid rows 1 to 20 under the header; populate assumes the same page
        // size of 20.
        for (int i = 0; i < 20; i++)
        {
            rows.add(new SearchToolbar());

            if (bg != null)
            {
                ((SearchToolbar) rows.lastElement()).getPanel().setBackground(bg);
                ((SearchToolbar) rows.lastElement()).toggleBox.getButton().setBackground(bg);
            }

            itemsPanel.addChild((ComponentPanel) rows.lastElement(),
                    new GridBagConstraints(0, i + 1, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 0, 0, 0), 0, 0));
        }

        addChild(itemsPanel);

        // A transparent, borderless 10 by 45 strip added after the items; clicking it hides the
        // popup through PopupCloseListener.
        WatermarkedPanel p = new WatermarkedPanel();
        p.addMouseListener2(new PopupCloseListener(this));
        p.getPanel().setOpaque(false);
        p.getPanel().setBorder(null);
        p.setSize2(new Dimension(10, 45));
        addChild(p);
        closeButton.addActionListener3(e -> getPopupMenu().setVisible(false));
    }

    public JPopupMenu getPopupMenu()
    {
        // Uses super.getComponent2 because this class overrides getComponent2 to return
        // getPopupMenu, so calling its own version here would recurse without end.
        return (JPopupMenu) super.getComponent2();
    }

    public void showAt(ComponentPanel source, int x, int y)
    {
        // A negative offset is measured from the popup's far edge. With a preferred width of 200
        // and x = -10, x becomes -200 + 10 = -190, so the popup spans -190 to 10. The same rule
        // applies to y using the height.
        if (x < 0)
        {
            x = -getPopupMenu().getPreferredSize().width - x;
        }

        if (y < 0)
        {
            y = -getPopupMenu().getPreferredSize().height - y;
        }

        getPopupMenu().show(source.getComponent2(), x, y);
    }

    @SuppressWarnings("unchecked")
    public void populate(Vector items, int index, String search)
    {
        // index is the first entry of the page: it counts raw items when search is empty and
        // matching items otherwise. search must not be null, and rows past the end of the list are
        // hidden.
        if (search.isEmpty())
        {
            for (int i = index; i < index + 20; i++)
            {
                if (i < items.size())
                {
                    // la stays null for leaf items, so only items with children get the
                    // selectionHandler listener.
                    ActionListener la = null;

                    if (((MenuItem) items.elementAt(i)).hasChildren())
                    {
                        // j copies i because a lambda can capture only an effectively final
                        // variable; the lambda still reads items when clicked, so later changes to
                        // that Vector are seen.
                        final int j = i;

                        la = e ->
                        {
                            selectionHandler.handle(items.elementAt(j),
                                    null);
                        };
                    }

                    ((SearchToolbar) rows.elementAt(i - index)).configure(((MenuItem) items.elementAt(i)).label,
                            ((MenuItem) items.elementAt(i)).checkable,
                            ((MenuItem) items.elementAt(i)).checked,
                            ((MenuItem) items.elementAt(i)).action, la);
                    ((SearchToolbar) rows.elementAt(i - index)).setVisible2(true);
                }
                else
                {
                    ((SearchToolbar) rows.elementAt(i - index)).setVisible2(false);
                }
            }
        }
        else
        {
            int j = 0;
            int val = 0;

            // skip the matches that belong to earlier pages
            while ((j < index) && (val < items.size()))
            {
                if (TextUtils.containsAllWords(
                        ((MenuItem) items.elementAt(val)).label, search))
                {
                    j++;
                }

                val++;
            }

            // j counts matches, so a match goes to row j - index. Example: with index 20 and 25
            // matching items, the loop above skips 20 matches, this loop fills rows 0 to 4, and
            // the next loop hides rows 5 to 19.
            while ((j < (index + 20)) && (val < items.size()))
            {
                if (TextUtils.containsAllWords(
                        ((MenuItem) items.elementAt(val)).label, search))
                {
                    ActionListener la = null;

                    if (((MenuItem) items.elementAt(val)).hasChildren())
                    {
                        final int k = val;

                        la = e ->
                        {
                            selectionHandler.handle(items.elementAt(k),
                                    null);
                        };
                    }

                    ((SearchToolbar) rows.elementAt(j - index)).configure(((MenuItem) items.elementAt(val)).label,
                            ((MenuItem) items.elementAt(val)).checkable,
                            ((MenuItem) items.elementAt(val)).checked,
                            ((MenuItem) items.elementAt(val)).action, la);
                    ((SearchToolbar) rows.elementAt(j - index)).setVisible2(true);
                    j++;
                }

                val++;
            }

            while (j < (index + 20))
            {
                ((SearchToolbar) rows.elementAt(j - index)).setVisible2(false);
                j++;
            }
        }

        // pack recomputes the popup's size after rows have been shown or hidden.
        getPopupMenu().pack();
        getPopupMenu().updateUI();
        spacer.refresh();
    }

    /**
     * Returns the same popup as getPopupMenu, so callers of the generic accessor get the
     * JPopupMenu itself.
     */
    @Override
    public JComponent getComponent2()
    {
        return getPopupMenu();
    }
}
