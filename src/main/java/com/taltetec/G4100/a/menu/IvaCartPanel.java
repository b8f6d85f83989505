/*
 * A table panel for purchase document lines that adds two toolbar controls. A drawer button opens
 * a popup menu whose item recalculates VAT for the listed entries and then reloads the rows. A
 * toggle, seeded from the cached VAT-included-in-purchases setting, re-sorts the totals model and
 * updates the view's VAT mode. The history model is a purchase totals model whose callback opens
 * the current record's first non-empty attachment, image or width-1 lookup text.
 */
package com.taltetec.G4100.a.menu;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.pricing.DocumentConversion;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.ui.panels.ToggleButtonPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.io.File;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
public class IvaCartPanel extends TablePanel {

    /**
     * Assigned in the constructor after the drawer button's click listener is registered; it is
     * read only when the button is clicked, and by then it is set.
     */
    PopupMenuPanel menu;

    //----------------------------------------------------------------------------------------------
    public IvaCartPanel(Section sourceTable, Vector recordIds, ReferenceValue supplier) {
        super(sourceTable, recordIds, supplier);
        // Drawer button
        final ImageButton drawerButton =new ImageButton("cajon.png", ThemeManager.largeSpacing); //$NON-NLS-1$
        drawerButton.addClickListener(event -> {
            menu.showAt(drawerButton, 10, 10);
        });
        view.getToolbar().addSeparator();
        view.getToolbar().addChild(drawerButton);
        // Popup menu with options
        menu =new PopupMenuPanel();
        SmallActionMenuItem setterItem =new SmallActionMenuItem(IconLoader.load("cambio-precio.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("actualizarIvas"), event -> {
            // With no page keys, nothing is recalculated and the rows are not reloaded.
            Vector entries =history.getPageKeys();
            if (entries.size()>0) {
                // Rows are reloaded in the completion callback, so the table shows new values only
                // after the conversion reports back.
                DocumentConversion.recalculateVatForEntries((PurchaseDocumentLineTable)this.sourceTable, entries, event2 -> {
                    reloadRows();
                });
            }
        });
        menu.addChild(setterItem);
        // Extra buttons
        final ToggleButtonPanel taxToggle =new ToggleButtonPanel("impuestos.png", ThemeManager.largeSpacing); //$NON-NLS-1$
        // The cached setting is cast directly to Boolean, so the toggle starts in the stored
        // state.
        taxToggle.setToggled(((Boolean)ValueCache.getByName("iva_incluido_en_compras").getValue()).booleanValue()); //$NON-NLS-1$
        // Each change both re-applies the model's default sort with the new flag and sets the
        // view's VAT mode, keeping model and view in step.
        taxToggle.addToggleListener(event -> {
            ((PurchaseTotalsModel)history).applyDefaultSort(taxToggle.isToggled());
            view.setIvaIncluded(taxToggle.isToggled());
        });
        view.getToolbar().addSeparator();
        view.getToolbar().addChild(taxToggle);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    protected SortableTable createHistory() {
        // The last argument is the callback the totals model runs; its two parameters are not
        // used.
        return new PurchaseTotalsModel((PurchaseDocumentLineTable)sourceTable, true, null, (p1, p2) -> {
            // check for single-column attachments, images and single column hyperlinks
            history.refreshColumns();
            Vector singlers =(Vector)history.getColumns().clone();
            // Walks backward so that removals keep the remaining indices valid. A column is kept
            // only if it is a list field sourced from an attachment table or the image table, or a
            // lookup field of width 1. For example, from columns [plain text, attachment list,
            // width-1 lookup] only the last two remain.
            for (int jdx =singlers.size() - 1; jdx >= 0; jdx--) {
                if ((!(((FilterCondition)singlers.elementAt(jdx)).column instanceof ListField) || (!(((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource() instanceof AttachmentBaseTable) && !(((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource() instanceof Images))) &&
                        (!(((FilterCondition)singlers.elementAt(jdx)).column instanceof LookupField) || ((LookupField)((FilterCondition)singlers.elementAt(jdx)).column).getWidth()!=1)) {
                    singlers.removeElementAt(jdx);
                }
            }
            if (singlers.size()>0) {
                // A single query fetches all kept columns for the first current page key; result
                // positions line up with the singlers indices.
                Vector keys =DatabaseSession.getInstance().queryByAgent(sourceTable, singlers, (LongValue)history.getCurrentPageKeys().elementAt(0));
                // Columns are tried in order, and each branch breaks only after opening something.
                // An attachment key of 0, a null temp file or blank text therefore falls through
                // to the next column.
                for (int jdx =0; jdx < singlers.size(); jdx++) {
                    if (((FilterCondition)singlers.elementAt(jdx)).column instanceof ListField && ((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource() instanceof AttachmentBaseTable) {
                        LongValue key =((ReferenceValue)keys.elementAt(jdx)).getKey();
                        if (key.getValue()>0l) {
                            MenuActions.showRecordEditorFor((AttachmentBaseTable)((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource(), key);
                            break;
                        }
                    }
                    // image column, opened from a temporary file
                    else if (((FilterCondition)singlers.elementAt(jdx)).column instanceof ListField && ((ListField)((FilterCondition)singlers.elementAt(jdx)).column).getSource() instanceof Images) {
                        // The image data is written to a temporary .png file, which the device
                        // utility then opens.
                        File file =FileDialogs.createTempExportable("temp", ".png", ((LabelValue)keys.elementAt(jdx)).data); //$NON-NLS-1$ //$NON-NLS-2$
                        if (file!=null) {
                            DeviceUtils.openFile(file);
                            break;
                        }
                    }
                    // hyperlink text field
                    else if (((FilterCondition)singlers.elementAt(jdx)).column instanceof LookupField && ((LookupField)((FilterCondition)singlers.elementAt(jdx)).column).getWidth()==1) {
                        TextValue key =(TextValue)keys.elementAt(jdx);
                        if (key.getText().trim().length()>0) {
                            DeviceUtils.openUrl(key.getText());
                            break;
                        }
                    }
                }
            }
        });
    }

}
