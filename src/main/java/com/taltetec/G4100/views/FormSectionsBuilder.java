/*
 * Overrides collectRowValues to append field panels into the nested Vector layouts it receives.
 * The first block adds panels to the last group of the existing rows structure. The rest opens
 * tabs by adding a title to tabs and a matching entry to groups, so each tab index lines up with
 * its groups index. A panel is added only when its source item is not hidden, and the on-screen
 * order follows the code, not the item numbers. Three tabs are always created, and up to five note
 * tabs follow, each only when its item is visible.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.AddressPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.EmailFormPanel;
import com.taltetec.G4100.forms.panels.FontFieldPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.ReadAddressPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.SmsPanel;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.VerifactuToggleRow;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.util.Vector;

public class FormSectionsBuilder extends ContextMenu
{
    public FormSectionsBuilder(AttachmentBaseTable source)
    {
        super(source);
    }

    /**
     * rows must already end with a Vector whose last element is itself a Vector. Every add below
     * goes through two lastElement() calls, which throw NoSuchElementException on an empty Vector.
     */
    @Override
    protected void collectRowValues(Vector rows, Vector values, Vector tabs, Vector groups)
    {
        // Panels in this block are appended one after another to the innermost Vector of the last
        // row, so they share one group.
        if (!source.getItem(0).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));
        }

        // The address panel takes items 1 to 4, then item 6 before item 5, and its constructor
        // receives them in exactly this positional order.
        if (!source.getItem(1).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new AddressPanel(new FilterCondition(source.getItem(1)), new FilterCondition(source.getItem(2)), new FilterCondition(source.getItem(3)), new FilterCondition(source.getItem(4)), new FilterCondition(source.getItem(6)), new FilterCondition(source.getItem(5))));
        }

        if (!source.getItem(7).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new SmsPanel(new FilterCondition(source.getItem(7))));
        }

        if (!source.getItem(8).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new SmsPanel(new FilterCondition(source.getItem(8))));
        }

        if (!source.getItem(9).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new EmailFormPanel(new FilterCondition(source.getItem(9))));
        }

        if (!source.getItem(10).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new ReadAddressPanel(new FilterCondition(source.getItem(10))));
        }

        if (!source.getItem(11).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(11))));
        }

        if (!source.getItem(12).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(source.getItem(12))));
        }

        // Item 37 follows item 12, so it appears in this block rather than by its number.
        if (!source.getItem(37).isHidden())
        {
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(37))));
        }

        // Item 18 first gets a new inner Vector of its own, so its selector starts a separate
        // group after the panels above. Passing this gives the panel a reference back to this
        // builder.
        if (!source.getItem(18).isHidden())
        {
            ((Vector)rows.lastElement()).add(new Vector());
            ((Vector)((Vector)rows.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(source.getItem(18)), this));
        }

        // The tab title and its groups entry are added together. An inner Vector is added straight
        // away so the panels below have a last group to go into.
        tabs.add(Messages.get("datosAdicionales"));
        groups.add(new Vector());
        ((Vector)groups.lastElement()).add(new Vector());

        // Items 21 and 41 use the code-search read panel; the others in this tab are action rows.
        if (!source.getItem(21).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(21))));
        }

        if (!source.getItem(33).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(33))));
        }

        if (!source.getItem(34).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(34))));
        }

        if (!source.getItem(41).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(41))));
        }

        // Items 35 and 36 appear only when the cached "usar_libros" setting is true, even if they
        // are not hidden.
        if ((Boolean)ValueCache.getByName("usar_libros").getValue())
        {
            if (!source.getItem(35).isHidden())
            {
                ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(35))));
            }

            if (!source.getItem(36).isHidden())
            {
                ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(36))));
            }
        }

        if (!source.getItem(39).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(39))));
        }

        if (!source.getItem(40).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(40))));
        }

        if (!source.getItem(42).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(42))));
        }

        // The second fixed tab is built the same way: a title, a new groups entry, and one inner
        // Vector for its panels.
        tabs.add(Messages.get("datosLegales"));
        groups.add(new Vector());
        ((Vector)groups.lastElement()).add(new Vector());

        if (!source.getItem(13).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(13))));
        }

        if (!source.getItem(14).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(14))));
        }

        if (!source.getItem(15).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new SmsPanel(new FilterCondition(source.getItem(15))));
        }

        if (!source.getItem(38).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(source.getItem(38))));
        }

        if (!source.getItem(16).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(16))));
        }

        if (!source.getItem(17).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new FontFieldPanel(new FilterCondition(source.getItem(17))));
        }

        if (!source.getItem(22).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(22))));
        }

        if (!source.getItem(23).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(23))));
        }

        if (!source.getItem(24).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(24))));
        }

        if (!source.getItem(25).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(25))));
        }

        // The toggle row binds item 43 together with item 45, so item 45 gets no panel of its own
        // in this method.
        if (!source.getItem(43).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new VerifactuToggleRow(new FilterCondition(source.getItem(43)), new FilterCondition(source.getItem(45))));

            // When Aplicacion.inMavenProject is false, every control of the toggle row is disabled
            // with setEnabled3(false). The row is found as the last element of the current group,
            // so this must run straight after that add.
            if (!Aplicacion.inMavenProject)
            {
                for (BaseField field : (Vector<BaseField>)((BasePanel)((Vector)((Vector)groups.lastElement()).lastElement()).lastElement()).getControls())
                {
                    field.setEnabled3(false);
                }
            }
        }

        // Item 44's panel is whatever the inherited addChangeListener returns for its filter
        // condition.
        if (!source.getItem(44).isHidden())
        {
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(addChangeListener(new FilterCondition(source.getItem(44))));
        }

        // In this tab each visible selector gets its own inner Vector, so each one sits in a
        // separate group.
        tabs.add(Messages.get("imagenes"));
        groups.add(new Vector());

        if (!source.getItem(19).isHidden())
        {
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(source.getItem(19)), this));
        }

        if (!source.getItem(20).isHidden())
        {
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(source.getItem(20)), this));
        }

        if (!source.getItem(29).isHidden())
        {
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(source.getItem(29)), this));
        }

        if (!source.getItem(30).isHidden())
        {
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(source.getItem(30)), this));
        }

        ((Vector)groups.lastElement()).add(new Vector());

        // An empty inner Vector has just been appended to the images tab whatever is visible. That
        // tab therefore always ends with an empty group, and holds only that group when items 19,
        // 20, 29 and 30 are all hidden.
        if (!source.getItem(26).isHidden())
        {
            // Each note tab exists only when its item is visible, and it holds one group with a
            // single form panel.
            tabs.add(Messages.get("notas"));
            groups.add(new Vector());
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(26))));
        }

        if (!source.getItem(27).isHidden())
        {
            // "notas1" is a message pattern filled with one argument: the "ventas" text here and
            // the "contrato" text for item 28. This gives two different titles from one pattern.
            tabs.add(Messages.format("notas1", new String[] { Messages.get("ventas") }));
            groups.add(new Vector());
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(27))));
        }

        if (!source.getItem(28).isHidden())
        {
            tabs.add(Messages.format("notas1", new String[] { Messages.get("contrato") }));
            groups.add(new Vector());
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(28))));
        }

        if (!source.getItem(31).isHidden())
        {
            tabs.add(Messages.get("notasSecundarias"));
            groups.add(new Vector());
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(31))));
        }

        if (!source.getItem(32).isHidden())
        {
            tabs.add(Messages.get("notasInternas"));
            groups.add(new Vector());
            ((Vector)groups.lastElement()).add(new Vector());
            ((Vector)((Vector)groups.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(source.getItem(32))));
        }
    }

}
