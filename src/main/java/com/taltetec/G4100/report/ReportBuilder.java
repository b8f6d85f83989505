/*
 * Turns table listings and stored print layouts into printed pages, previews and PDF files. A
 * settings dialog yields a ReportLayout, which buildLayout expands into a PrintLayout of bands,
 * elements and values. buildDocumentWithMaps, buildSection and createReport query the database and
 * hand header values, detail rows, company values, terms texts, prompts and aggregates to
 * CellPainter. Query columns are gathered by collectFields in element order and read back by
 * appendResults with a moving cursor, so the two must walk the elements alike. createNumberFormat
 * formats every printed number, and the static pageFormat carries the paper chosen inside
 * selectPrinter.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.element.ReportLayout;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.field.CampoFecha;
import com.taltetec.G4100.ui.field.IntegerField;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TextFieldPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Vector;
import javax.swing.ButtonGroup;
import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.element.FieldElement;
import com.taltetec.G4100.element.Element2;
import com.taltetec.G4100.element.BoxElement;
import com.taltetec.G4100.element.LabelElement;
import com.taltetec.G4100.element.LineElement;
import com.taltetec.G4100.element.ComputedElement;
import com.taltetec.G4100.element.PrintLayout;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import io.isbue.openSansFont.OpenSansFont;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.element.ElementSpec;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.Section;
import java.awt.image.BufferedImage;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.tables.TranslationTable;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.print.ImageAndPdfPrintable;
import com.taltetec.G4100.print.PrintPreviewController;
import com.taltetec.G4100.element.BarcodeElement;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.support.callbacks.FormatProvider;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.printing.PDFPageable;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.tables.Images;
import java.awt.Graphics2D;
import javax.swing.ImageIcon;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.tables.InternalTableCatalog;
import com.taltetec.G4100.element.PrintDocument;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.tables.TermsTexts;

/**
 * All members are static; the only mutable static state is pageFormat.
 */
public class ReportBuilder
{
  /**
   * Set by selectPrinter on entry, reset to the preselected format whenever another printer is
   * chosen, and replaced by the result of the paper dialog. Being static, it is shared by every
   * call, and the options vector returns whatever it holds when the dialog closes.
   */
  public static PageFormat pageFormat;

  /**
   * Shows the automatic printing dialog and turns the answers into a ReportLayout, or returns null
   * when the dialog is not confirmed. childLabels and children run in parallel: for label i,
   * children.elementAt(i) is a Vector whose entries are themselves Vectors with the caption as
   * first element. Paper, orientation, width, font size and expand choices are written back to the
   * stored configuration before returning, so the next call starts from them.
   */
  public static ReportLayout createPrintSettings(String title, Vector childLabels, Vector children)
  {
    // Position in this list is the paper code: 0 A3, 1 A4, 2 A5, 3 A6, 4 ticket. The stored
    // setting, the ticket test in the paper listener and the size switch all depend on this order,
    // so a new entry must be appended, not inserted.
    Vector paper = new Vector();
    paper.add("A3");
    paper.add("A4");
    paper.add("A5");
    paper.add("A6");
    paper.add(Messages.get("tique"));

    // addItems fills the combo in list order, so its selected index is the paper code.
    ComboField cPaper = new ComboField();
    cPaper.addItems(paper);
    // The cached value must be an Integer holding a valid index into the list above; a stored 2,
    // for example, preselects A5.
    cPaper.setSelectedIndex(((Integer)ValueCache.getByName("papel_impresion").getValue()).intValue());

    RadioButtonField lVertical = new RadioButtonField(Messages.get("vertical"));
    RadioButtonField lHorizontal = new RadioButtonField(Messages.get("horizontal"));

    // Grouping the two radio buttons makes them mutually exclusive, so only one orientation is
    // selected after the initial choice below.
    ButtonGroup verticalHorizontal = new ButtonGroup();
    verticalHorizontal.add(lVertical.getRadioButton());
    verticalHorizontal.add(lHorizontal.getRadioButton());

    // A stored orientation of 1 selects vertical and any other value horizontal; the choice is
    // written back later as 1 or 2.
    if (((Integer)ValueCache.getByName("orientacion_impresion").getValue()).intValue() == 1)
      lVertical.setSelected(true);
    else {
      lHorizontal.setSelected(true);
    }
    // Width of a ticket in millimetres, seeded from the stored ancho_impresion value; it only
    // matters when paper index 4 is chosen.
    IntegerField iWidth = new IntegerField(3);
    iWidth.setValue(ValueCache.getByName("ancho_impresion"));

    // The size typed here ends up in layout.margin, which buildLayout passes to
    // OpenSansFont.getFont as the font size.
    IntegerField iSize = new IntegerField(2);
    iSize.setValue(ValueCache.getByName("tamanio_fuente_impresion"));

    // The title field starts with the caller's title, and its final text becomes layout.title.
    TextFieldPanel tTitle = new TextFieldPanel(50);
    tTitle.setText(title);

    // The date starts from a new CalendarDate and is returned as layout.header, which buildLayout
    // prints in the right half of the page header.
    CampoFecha dDate = new CampoFecha();
    dDate.setValue(new CalendarDate(true));

    // Seeded from the stored expandir_impresion value, which must be a Boolean for the cast to
    // succeed.
    CheckBoxPanel expand = new CheckBoxPanel(Messages.get("expandirLineas"));
    expand.setChecked(((Boolean)ValueCache.getByName("expandir_impresion").getValue()).booleanValue());

    // Every control is placed on this panel with GridBagConstraints, and the panel becomes the
    // body of the confirmation dialog.
    WatermarkedPanel formPanel = new WatermarkedPanel();
    formPanel.applyLayout(new GridBagLayout());

    // The form is a grid: column 0 holds right-aligned captions and columns 1 to 4 hold inputs.
    // Rows 0 to 4 carry paper and orientation, width with its mm unit, font size and expand,
    // title, and date; the group check boxes start at row 5. Only the horizontal radio button has
    // a horizontal weight, so it takes any spare width of the dialog.
    formPanel.addChild(new HelpLabel(Messages.get("papel")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    formPanel.addChild(cPaper, new GridBagConstraints(1, 0, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    formPanel.addChild(lVertical, new GridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
    formPanel.addChild(lHorizontal, new GridBagConstraints(4, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("ancho")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(iWidth.getInput(), new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel("mm"), new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("fuente")), new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(iSize.getInput(), new GridBagConstraints(1, 2, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(expand, new GridBagConstraints(3, 2, 2, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("titulo")), new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(tTitle, new GridBagConstraints(1, 3, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(new HelpLabel(Messages.get("fecha")), new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    formPanel.addChild(dDate.getInput(), new GridBagConstraints(1, 4, 4, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));

    // rows gets one parent check box per label and columns one Vector of child check boxes per
    // label, in the same order, so rows.elementAt(i) governs columns.elementAt(i). The same
    // indexing is copied into layout.rows and layout.columns after confirmation.
    Vector rows = new Vector();
    Vector columns = new Vector();

    int row = 5;
    // children must have at least as many entries as childLabels, or elementAt throws; an empty
    // childLabels leaves only the fixed fields in the dialog.
    for (int i = 0; i < childLabels.size(); i++) {
      rows.add(new CheckBoxPanel((String)childLabels.elementAt(i)));
      ((CheckBoxPanel)rows.lastElement()).setChecked(true);
      // Parents are indented by 10 and their children by 30 in the left inset, and each takes its
      // own grid row, so row keeps counting across all groups.
      formPanel.addChild((ComponentPanel)rows.lastElement(), new GridBagConstraints(0, row++, 3, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));

      // j is an effectively final copy of i for the listener. The listener looks up
      // columns.elementAt(j) only when it runs, which is after this group's Vector has been added
      // a few lines below; this works only because no click can reach it before the dialog is
      // shown.
      int j = i;
      // a parent check box checks and enables or disables all of its child check boxes
      ((CheckBoxPanel)rows.lastElement()).addActionListener(e -> {
        for (int k = 0; k < ((Vector)columns.elementAt(j)).size(); k++)
        {
          ((CheckBoxPanel)((Vector)columns.elementAt(j)).elementAt(k)).setChecked(((CheckBoxPanel)rows.elementAt(j)).isChecked());
          ((CheckBoxPanel)((Vector)columns.elementAt(j)).elementAt(k)).setFieldEnabled(((CheckBoxPanel)rows.elementAt(j)).isChecked());
        }
      });
      // Added right after the parent, so its index equals i, the index the parent's listener
      // captured.
      columns.add(new Vector());

      // Each child caption is the first element of the child's own Vector, and every child starts
      // checked, as its parent does.
      for (int k = 0; k < ((Vector)children.elementAt(i)).size(); k++) {
        ((Vector)columns.lastElement()).add(new CheckBoxPanel((String)((Vector)((Vector)children.elementAt(i)).elementAt(k)).firstElement()));
        ((CheckBoxPanel)((Vector)columns.lastElement()).lastElement()).setChecked(true);
        formPanel.addChild((ComponentPanel)((Vector)columns.lastElement()).lastElement(), new GridBagConstraints(0, row++, 3, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 30, 5, 5), 0, 0));
      }
    }

    // the width field applies only to tickets, the orientation only to sheets
    ActionListener papelCambiado = event -> {
      // Index 4 is the ticket entry of the paper list.
      boolean tique = cPaper.getSelectedIndex() == 4;
      iWidth.setEnabled3(tique);

      lVertical.setFieldEnabled(!tique);
      lHorizontal.setFieldEnabled(!tique);
    };
    // Registered after all check boxes exist, so it only runs on user changes and on the manual
    // call below.
    cPaper.addActionListener(papelCambiado);

    // Run once by hand with a null event to set the enabled state for the preselected paper; the
    // listener never reads its event, so null is accepted.
    papelCambiado.actionPerformed(null);

    // Any answer other than 0 abandons the dialog: null is returned and none of the settings below
    // are saved.
    if (Dialogs.confirmMessageIn(formPanel, Messages.get("impresionAutomatica")) != 0)
      return null;
    // layout.rows receives one Boolean per parent and layout.columns one Vector of Booleans per
    // parent, index for index with the check boxes. buildLayout reads them with the same indices
    // as its group titles and columns.
    ReportLayout layout = new ReportLayout();
    for (int i = 0; i < rows.size(); i++) {
      layout.rows.add(Boolean.valueOf(((CheckBoxPanel)rows.elementAt(i)).isChecked()));

      layout.columns.add(new Vector());

      for (int j = 0; j < ((Vector)columns.elementAt(i)).size(); j++) {
        ((Vector)layout.columns.lastElement()).add(Boolean.valueOf(((CheckBoxPanel)((Vector)columns.elementAt(i)).elementAt(j)).isChecked()));
      }
    }
    // page sizes in pixels at 300 dpi
    switch (cPaper.getSelectedIndex()) {
    // Sizes are dots at 300 dpi, width by height for vertical and swapped for horizontal. A4, for
    // example, is 210 by 297 mm, and 210 / 25.4 * 300 = 2480. There is no case 1: index 1 (A4)
    // falls to default, which carries the A4 sizes.
    case 0:
      if (lVertical.isSelected()) {
        layout.width = 3508;
        layout.height = 4960;
      }
      else {
        layout.width = 4960;
        layout.height = 3508;
      }

      break;
    default:
      if (lVertical.isSelected()) {
        layout.width = 2480;
        layout.height = 3508;
      }
      else {
        layout.width = 3508;
        layout.height = 2480;
      }

      break;
    case 2:
      if (lVertical.isSelected()) {
        layout.width = 1754;
        layout.height = 2480;
      }
      else {
        layout.width = 2480;
        layout.height = 1754;
      }

      break;
    case 3:
      if (lVertical.isSelected()) {
        layout.width = 1240;
        layout.height = 1754;
      }
      else {
        layout.width = 1754;
        layout.height = 1240;
      }

      break;
    case 4:
      // millimetres to pixels at 300 dpi; a ticket has no fixed height
      layout.width = ((int)Math.round(iWidth.readNumber().getInteger().intValue() * 11.811D));
      // A height of 0 marks a page without fixed length; buildLayout tests pageHeight == 0 to set
      // its own margins. For an 80 mm ticket the width is round(80 * 11.811) = round(944.88) =
      // 945.
      layout.height = 0;
    }

    // layout.margin receives the font size entered in the dialog; buildLayout uses it as the size
    // of its regular, bold and large fonts.
    layout.margin = iSize.readNumber().getInteger();

    // layout.landscape receives the expand lines check box; buildLayout uses it to choose between
    // the one-unit-high and the full-line geometry of the column title and value cells.
    layout.landscape = expand.isChecked();

    // Each setting is saved as a four-entry Vector: null, the new value, null, and a second value
    // that differs per setting (1, 1, 80, 6 and true). The record is written with removeRecords
    // under the setting's key, and then the config entry for the same key is invalidated; both
    // steps repeat, in this order, for every setting below.
    Vector k = new Vector();

    k.add(null);
    k.add(new IntValue(cPaper.getSelectedIndex()));
    k.add(null);
    k.add(new IntValue(1));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("papel_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("papel_impresion"));

    k = new Vector();

    k.add(null);
    // Orientation is stored as 1 for vertical and 2 for horizontal, matching the test that
    // preselects the radio buttons.
    k.add(new IntValue(lVertical.isSelected() ? 1 : 2));
    k.add(null);
    k.add(new IntValue(1));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("orientacion_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("orientacion_impresion"));

    k = new Vector();

    k.add(null);
    // The width is saved as the value read from the field, even when the paper is not a ticket and
    // the field was disabled.
    k.add(iWidth.readNumber());
    k.add(null);
    k.add(new IntValue(80));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("ancho_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("ancho_impresion"));

    k = new Vector();

    k.add(null);
    // The font size is taken back from layout.margin, where it was copied above.
    k.add(new IntValue(layout.margin));
    k.add(null);
    k.add(new IntValue(6));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("tamanio_fuente_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("tamanio_fuente_impresion"));

    k = new Vector();

    k.add(null);
    k.add(new BooleanValue(expand.isChecked()));
    k.add(null);
    k.add(new BooleanValue(true));
    DatabaseSession.getInstance().removeRecords(ValueCache.getKey("expandir_impresion"), k);
    DatabaseSession.getInstance().config.invalidate(ValueCache.getKey("expandir_impresion"));

    // The date and title come last; they go only into the layout and are not saved as settings.
    layout.header = dDate.getDate();

    layout.title = tTitle.getText();

    return layout;
  }

    /**
     * Lays out a printable listing from either a sortable table or a data table panel:
     * page header with the filter summary, column header band, detail rows with totals
     * and the page-number footer. Returns null when there is nothing to print.
     */
    public static PrintLayout buildLayout(Vector groupTitles, Vector groupColumns, SortableTable table,
                                          DataTablePanel2 dataTablePanel, ReportLayout layout) {
        // A null layout, as returned by createPrintSettings when its dialog is not confirmed,
        // gives null at once. The other null returns come later: when the user declines printing
        // every row of a table that has no checked rows, and when there is nothing to print.
        if (layout == null) {
            return null;
        }
        // Style 0 is used for the regular font and 1 for the bold one. The large font is one and a
        // half times the size with integer division, so a size of 9 gives 27 / 2 = 13.
        Font regularFont = OpenSansFont.getFont(0, layout.margin);
        Font boldFont = OpenSansFont.getFont(1, layout.margin);
        Font largeFont = OpenSansFont.getFont(0, (layout.margin * 3) / 2);
        // Every element created below goes into one of this layout's bands. Each FieldElement
        // added to the header or detail band is followed by exactly one value appended to
        // printLayout.items, in the same order; the value cells of the footer band get no items
        // and take their data from extraItems instead.
        PrintLayout printLayout = new PrintLayout();

        // The page takes the size given in layout, in 300 dpi dots.
        printLayout.name = layout.title;
        printLayout.pageWidth = layout.width;
        printLayout.pageHeight = layout.height;
        // Converts 300 dpi dots to millimetres, a landscape page swapped onto portrait paper.
        printLayout.paperFromPageSize();

        // Margins are set here only when pageHeight is zero. The left margin (gridWidth) is 8% of
        // pageWidth and is reused as the right one, e.g. 2480 * 0.08 = 198.4, rounded to 198.
        // Otherwise these fields keep the values the new PrintLayout started with.
        if (printLayout.pageHeight == 0) {
            printLayout.gridWidth = (int) Math.round(printLayout.pageWidth * 0.08d);
            printLayout.thumbHeight = 200;
            printLayout.thumbWidth = 200;
            printLayout.gridHeight = printLayout.gridWidth;
        }
        // The usable width is the page width less both margins. For the 945-dot ticket, gridWidth
        // = round(945 * 0.08) = round(75.6) = 76, so borderWidth = 945 - 76 - 76 = 793. For sheets
        // the result depends on the margins PrintLayout starts with.
        int borderWidth = (printLayout.pageWidth - printLayout.gridWidth) - printLayout.gridHeight;

        // 300 dpi / 72 points per inch
        float fontScale = 4.1666665f;
        // Metrics come from the bold font scaled to its 300 dpi size, so lineHeight and width are
        // in dots like every position below. width, the extent of "99999", sizes the page number
        // cells of the summary band.
        FontMetrics fontMetrics = new Canvas().getFontMetrics(boldFont.deriveFont(boldFont.getSize() * 4.1666665f));
        int lineHeight = fontMetrics.getHeight();
        int width = (int) fontMetrics.getStringBounds("99999", null).getWidth();

        // The first header line splits borderWidth in half: the company name on the left in the
        // large italic font, the date on the right, each centred.
        FieldElement headerLabelCompanyName = new FieldElement(printLayout.headerBand);

        headerLabelCompanyName.width = borderWidth / 2;
        headerLabelCompanyName.height = 1;
        headerLabelCompanyName.content = new FilterCondition((Field) null);
        headerLabelCompanyName.italic = true;
        headerLabelCompanyName.centered = true;
        headerLabelCompanyName.decimals = 4;
        headerLabelCompanyName.font = largeFont;
        printLayout.headerBand.rows.add(headerLabelCompanyName);
        printLayout.items.add(new TextValue(CompanySelector.getGlobalInstallationName()));
        FieldElement headerLabelDateTime = new FieldElement(printLayout.headerBand);
        headerLabelDateTime.x = borderWidth / 2;
        headerLabelDateTime.width = borderWidth / 2;
        // The date cell alone gets a height of one and a half lines, with integer division, so a
        // lineHeight of 50 gives 75.
        headerLabelDateTime.height = (lineHeight * 3) / 2;
        headerLabelDateTime.content = new FilterCondition((Field) null);
        headerLabelDateTime.italic = false;
        headerLabelDateTime.centered = true;
        headerLabelDateTime.decimals = 8;
        headerLabelDateTime.font = regularFont;
        printLayout.headerBand.rows.add(headerLabelDateTime);
        printLayout.items.add(layout.header);
        // The title fills the whole width as white text on a dark gray bar, placed at y = 1, below
        // the company and date line.
        FieldElement headerLabelFilterName = new FieldElement(printLayout.headerBand);
        headerLabelFilterName.y = 1;
        headerLabelFilterName.background = Color.DARK_GRAY;
        headerLabelFilterName.foreground = Color.WHITE;
        headerLabelFilterName.width = borderWidth;
        headerLabelFilterName.height = 1;
        headerLabelFilterName.content = new FilterCondition((Field) null);
        headerLabelFilterName.italic = true;
        headerLabelFilterName.centered = true;
        headerLabelFilterName.decimals = 4;
        headerLabelFilterName.font = largeFont;
        printLayout.headerBand.rows.add(headerLabelFilterName);
        printLayout.items.add(new TextValue(layout.title));
        // Header lines for the filter summary start at y = 3, and currentRow advances by one for
        // every group title and every selected column line, so it ends as the count of header
        // lines used.
        int currentRow = 3;
        // groupTitles, groupColumns, layout.rows and layout.columns must share indices:
        // layout.rows.elementAt(i) says whether group i is printed and
        // layout.columns.elementAt(i).elementAt(j) whether its line j is.
        // groupColumns.elementAt(i).elementAt(j) is itself a Vector of texts laid out side by
        // side.
        for (int i = 0; i < groupTitles.size(); i++) {
            if (((Boolean) layout.rows.elementAt(i)).booleanValue()) {
                FieldElement filterGroupHeader = new FieldElement(printLayout.headerBand);
                filterGroupHeader.y = currentRow++;
                filterGroupHeader.background = Color.LIGHT_GRAY;
                filterGroupHeader.width = borderWidth;
                filterGroupHeader.height = 1;
                filterGroupHeader.content = new FilterCondition((Field) null);
                filterGroupHeader.italic = true;
                filterGroupHeader.centered = true;
                filterGroupHeader.decimals = 4;
                filterGroupHeader.font = regularFont;
                printLayout.headerBand.rows.add(filterGroupHeader);
                printLayout.items.add(new TextValue((String) groupTitles.elementAt(i)));
                for (int j = 0; j < ((Vector) groupColumns.elementAt(i)).size(); j++) {
                    if (((Boolean) ((Vector) layout.columns.elementAt(i)).elementAt(j)).booleanValue()) {
                        for (int k = 0; k < ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).size(); k++) {
                            // The texts of a line share borderWidth equally, with integer
                            // division: three texts on 793 dots each get 264 dots at x 0, 264 and
                            // 528, leaving one dot unused at the right.
                            FieldElement filterDataRow = new FieldElement(printLayout.headerBand);
                            filterDataRow.y = currentRow;
                            filterDataRow.x = (borderWidth / ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).size()) * k;
                            filterDataRow.width = borderWidth / ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).size();
                            // The first text of a line is bold and italic with a height of 1; the
                            // others use the regular font with a full line height.
                            if (k == 0) {
                                filterDataRow.height = 1;
                            } else {
                                filterDataRow.height = lineHeight;
                            }
                            filterDataRow.content = new FilterCondition((Field) null);
                            filterDataRow.italic = k == 0;
                            filterDataRow.centered = true;
                            filterDataRow.decimals = 4;
                            if (k == 0) {
                                filterDataRow.font = boldFont;
                            } else {
                                filterDataRow.font = regularFont;
                            }
                            printLayout.headerBand.rows.add(filterDataRow);
                            printLayout.items.add(new TextValue((String) ((Vector) ((Vector) groupColumns.elementAt(i)).elementAt(j)).elementAt(k)));
                        }
                        // currentRow moves once per printed line, not per text, so all cells of a
                        // line share the same y.
                        currentRow++;
                    }
                }
            }
        }
        // headerGroups collects rows of group texts to print above the column titles; only the
        // panel path fills it.
        Vector headerGroups = new Vector();
        Vector highlightedColumns;
        Vector rows;
        Vector columnNames;
        // A non-null table takes precedence; dataTablePanel is used only when table is null, so
        // one of the two must be supplied.
        if (table != null) {
            highlightedColumns = new Vector();
            Vector selectedRecords;
            // A selectionColumn above -1 means the table has a check box column. With nothing
            // checked but rows present, the user is asked whether to print all of them: declining
            // returns null, accepting prints every row. Tables without a selection column always
            // print all rows.
            if (table.selectionColumn > -1) {
                selectedRecords = table.getSelectedRecords();
                if (selectedRecords.isEmpty() && !table.getAllRows().isEmpty()) {
                    if (Dialogs.confirm(Messages.format("noHayLineasSeleccionadasTodo1", new String[]{String.valueOf(table.getAllRows().size())})) != 0) {
                        return null;
                    }
                    selectedRecords = table.getAllRows();
                }
            } else {
                selectedRecords = table.getAllRows();
            }
            // An empty table, or an empty selection that was not widened, shows the empty listing
            // message and returns null.
            if (selectedRecords.isEmpty()) {
                Dialogs.showMessage(Messages.get("listadoVacio"));
                return null;
            }
            // When only part of the table is printed, a bold subtitle line reports how many
            // records of how many are shown; it takes the next header line.
            if (selectedRecords.size() != table.getAllRows().size()) {
                FieldElement headerLabelSubtitle = new FieldElement(printLayout.headerBand);
                headerLabelSubtitle.y = currentRow++;
                headerLabelSubtitle.x = 0;
                headerLabelSubtitle.width = borderWidth;
                headerLabelSubtitle.content = new FilterCondition((Field) null);
                headerLabelSubtitle.italic = true;
                headerLabelSubtitle.centered = true;
                headerLabelSubtitle.height = 1;
                headerLabelSubtitle.decimals = 4;
                headerLabelSubtitle.font = boldFont;
                printLayout.headerBand.rows.add(headerLabelSubtitle);
                printLayout.items.add(new TextValue(Messages.format("mostrando1registrosDe2", new String[]{String.valueOf(selectedRecords.size()), String.valueOf(table.getAllRows().size())})));
            }
            // The column list is cloned so the query below does not receive the table's own
            // Vector. The rows are fetched again from the database, limited to the selected record
            // keys, and column 0 of every result row is treated as the record key.
            Vector sqlColumns = (Vector) table.getColumns().clone();
            Vector<FilterNode> sqlRows = new Vector<>();
            // A single filter node matches the key field against every selected record at once.
            sqlRows.add(new FilterNode(new FilterCondition(table.getTableDefinition().getKeyField()), selectedRecords));
            // The query receives the table's sort column and order, but the rows are then
            // rearranged, first into selection order and, when sorting on an extra column, into
            // cache order.
            Vector queryRows = DatabaseSession.getInstance().query(table.getTableDefinition(), sqlColumns, sqlRows, 0, table.sortColumn, table.sortOrder, true);
            // keep the rows in the order of the selected records
            Vector orderedRows = new Vector();
            Iterator recordIterator = selectedRecords.iterator();
            // For each selected key the first result row with an equal key is taken, so the
            // listing follows selection order; a key without a result row is dropped.
            while (recordIterator.hasNext()) {
                LongValue rrn = (LongValue) recordIterator.next();
                Iterator rowIterator = queryRows.iterator();
                while (true) {
                    if (!rowIterator.hasNext()) {
                        break;
                    }
                    Vector queryRow = (Vector) rowIterator.next();
                    if (((Value) queryRow.elementAt(0)).equals(rrn)) {
                        orderedRows.add(queryRow);
                        break;
                    }
                }
            }
            rows = orderedRows;
            // When the table keeps extra cached columns, the first sort key that is not UNSORTED
            // decides the order. A view index at or past the check box column is shifted down by
            // one to become a data column, e.g. selection column 0 and sort key 3 give column 2. A
            // column inside visibleColumns leaves the rows in selection order.
            if (table.cache != null) {
                int column = -1;
                boolean sortedByVisibleColumn = false;
                Iterator keyIterator = table.grid.getSorter().getSortKeys().iterator();
                while (true) {
                    if (keyIterator.hasNext()) {
                        RowSorter.SortKey sortKey = (RowSorter.SortKey) keyIterator.next();
                        if (sortKey.getSortOrder() != SortOrder.UNSORTED) {
                            column = sortKey.getColumn();
                            if (table.selectionColumn != -1 && column >= table.selectionColumn) {
                                column--;
                            }
                            if (table.visibleColumns.size() > column) {
                                sortedByVisibleColumn = true;
                            }
                            break;
                        }
                    } else {
                        break;
                    }
                }
                // sorted by one of the extra columns: reorder the rows by the cached values
                if (table.cache != null && column > -1 && !sortedByVisibleColumn) {
                    // Extra columns follow the visible ones, so with 4 visible columns a sort on
                    // column 6 uses extraColumn 2. Each extraRows entry holds the record key first
                    // and the cached values after it, which is why the comparators read sortIndex
                    // + 1.
                    int extraColumn = column - table.visibleColumns.size();
                    Vector extraRows = new Vector();
                    // Entries are copied out of the cache into rows of key plus values, so they
                    // can be sorted without touching the cache.
                    Iterator entryIterator = table.cache.entrySet().iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<Long, Vector> entry = (Map.Entry) entryIterator.next();
                        extraRows.add(new Vector());
                        ((Vector) extraRows.lastElement()).add(new LongValue(entry.getKey().longValue()));
                        ((Vector) extraRows.lastElement()).addAll(entry.getValue());
                    }
                    int sortIndex = extraColumn;
                    // The direction comes from table.sortOrder: ascending uses the natural order
                    // of Value, and anything else compares the two rows with their arguments
                    // swapped.
                    if (table.sortOrder.equals(SortOrder.ASCENDING)) {
                        extraRows.sort(Comparator.comparing(extraRow -> {
                            return (Value) ((Vector) extraRow).elementAt(sortIndex + 1);
                        }));
                    } else {
                        extraRows.sort((o1, o2) -> {
                            return ((Value) ((Vector) o2).elementAt(sortIndex + 1)).compareTo((Value) ((Vector) o1).elementAt(sortIndex + 1));
                        });
                    }
                    // Rows are rebuilt in the order of the sorted cache entries, matched on the
                    // key in their first element. A cached record that was not selected finds no
                    // row and is skipped, and only rows whose key has a cache entry are kept.
                    Vector sortedRows = new Vector();
                    Iterator extraIterator = extraRows.iterator();
                    while (extraIterator.hasNext()) {
                        Vector extraRow = (Vector) extraIterator.next();
                        Iterator candidateIterator = rows.iterator();
                        while (true) {
                            if (!candidateIterator.hasNext()) {
                                break;
                            }
                            Vector candidate = (Vector) candidateIterator.next();
                            if (((Value) candidate.firstElement()).equals(extraRow.firstElement())) {
                                sortedRows.add(candidate);
                                break;
                            }
                        }
                    }
                    rows = sortedRows;
                }
            }
            // Column 0 of the query is the key and is not printed, so names and values start at
            // index 1. totalsRow gains exactly one entry per printed column: either a running
            // total or an empty text placeholder.
            columnNames = new Vector();
            int valueIndex = 1;
            Vector totalsRow = new Vector();
            boolean hasTotals = false;
            // The loop runs over sqlColumns from 1 while valueIndex tracks the same position in
            // each row, so the two move together.
            for (int i = 1; i < sqlColumns.size(); i++) {
                FilterCondition col = (FilterCondition) sqlColumns.elementAt(i);
                columnNames.add(TextUtils.toHeaderText(col.getLabel()));
                // hidden values are printed as asterisks
                if ((col.field instanceof LookupField) && ((LookupField) col.field).getWidth() == 4) {
                    for (int r = 0; r < rows.size(); r++) {
                        ((Vector) rows.elementAt(r)).setElementAt(new TextValue(TextUtils.padLeft("", '*', ((Value) ((Vector) rows.elementAt(r)).elementAt(valueIndex)).getText().length())), valueIndex);
                    }
                }
                // Totals depend on the field type: relation fields sum as IntValue, number fields
                // as CurrencyValue, and decimal and join fields as DecimalValue. Any other column
                // gets an empty text that may later carry the total label. The casts require every
                // row of such a column to hold that value type.
                if (col.field instanceof RelationField) {
                    hasTotals = true;
                    totalsRow.add(new IntValue(0));
                    for (int r = 0; r < rows.size(); r++) {
                        ((IntValue) totalsRow.lastElement()).add((IntValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else if (col.field instanceof NumberField) {
                    hasTotals = true;
                    // The currency total starts at zero with the decimals of the first row's
                    // value, which is read before the summing loop.
                    totalsRow.add(new CurrencyValue(0L, ((CurrencyValue) ((Vector) rows.elementAt(0)).elementAt(valueIndex)).getDecimals()));
                    for (int r = 0; r < rows.size(); r++) {
                        ((CurrencyValue) totalsRow.lastElement()).add((CurrencyValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else if (col.field instanceof DecimalField) {
                    hasTotals = true;
                    totalsRow.add(new DecimalValue(0L, ((DecimalValue) ((Vector) rows.elementAt(0)).elementAt(valueIndex)).getDecimals()));
                    for (int r = 0; r < rows.size(); r++) {
                        ((DecimalValue) totalsRow.lastElement()).add((DecimalValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else if (col.field instanceof JoinField) {
                    hasTotals = true;
                    totalsRow.add(new DecimalValue(0L, ((DecimalValue) ((Vector) rows.elementAt(0)).elementAt(valueIndex)).getDecimals()));
                    for (int r = 0; r < rows.size(); r++) {
                        ((DecimalValue) totalsRow.lastElement()).add((DecimalValue) ((Vector) rows.elementAt(r)).elementAt(valueIndex));
                    }
                } else {
                    totalsRow.add(new TextValue(""));
                }
                valueIndex++;
            }
            // With cached extra columns, each row gets its cached values appended by key before
            // the key in position 0 is removed; without them only the key is removed. Either way
            // every row ends up aligned with columnNames.
            if (table.cacheKeys != null) {
                for (int r = 0; r < rows.size(); r++) {
                    ((Vector) rows.elementAt(r)).addAll((Collection) table.cache.get(((Value) ((Vector) rows.elementAt(r)).elementAt(0)).getValue()));
                    ((Vector) rows.elementAt(r)).removeElementAt(0);
                }
                for (int extra = 0; extra < table.cacheKeys.size(); extra++) {
                    columnNames.add((String) table.cacheKeys.elementAt(extra));
                    // The value type of an extra column is taken from the first cache entry, and
                    // its total is summed over selectedRecords through the cache, not over the
                    // rows built above.
                    Value sample = (Value) ((Vector) ((Map.Entry) table.cache.entrySet().iterator().next()).getValue()).elementAt(extra);
                    if (sample instanceof IntValue) {
                        hasTotals = true;
                        totalsRow.add(new IntValue(0));
                        for (int r = 0; r < selectedRecords.size(); r++) {
                            ((IntValue) totalsRow.lastElement()).add((IntValue) ((Vector) table.cache.get(((LongValue) selectedRecords.elementAt(r)).getLongValue())).elementAt(extra));
                        }
                    } else if (sample instanceof CurrencyValue) {
                        hasTotals = true;
                        totalsRow.add(new CurrencyValue(0L, ((CurrencyValue) sample).getDecimals()));
                        for (int r = 0; r < selectedRecords.size(); r++) {
                            ((CurrencyValue) totalsRow.lastElement()).add((CurrencyValue) ((Vector) table.cache.get(((LongValue) selectedRecords.elementAt(r)).getLongValue())).elementAt(extra));
                        }
                    } else if (sample instanceof DecimalValue) {
                        hasTotals = true;
                        totalsRow.add(new DecimalValue(0L, ((DecimalValue) sample).getDecimals()));
                        for (int r = 0; r < selectedRecords.size(); r++) {
                            ((DecimalValue) totalsRow.lastElement()).add((DecimalValue) ((Vector) table.cache.get(((LongValue) selectedRecords.elementAt(r)).getLongValue())).elementAt(extra));
                        }
                    } else {
                        totalsRow.add(new TextValue(""));
                    }
                }
            } else {
                for (int r = 0; r < rows.size(); r++) {
                    ((Vector) rows.elementAt(r)).removeElementAt(0);
                }
            }
            // rows.size() is read before the totals row is appended, so 12 printed rows give the
            // label followed by " (12)". A totals row with no text slot gets no label at all.
            if (hasTotals) {
                // the first text cell of the totals row carries the label and the row count
                for (int i = 0; i < totalsRow.size(); i++) {
                    if (totalsRow.elementAt(i) instanceof TextValue) {
                        totalsRow.setElementAt(new TextValue(Messages.get("total") + " (" + rows.size() + ")"), i);
                        break;
                    }
                }
                rows.add(totalsRow);
            }
        } else {
            // The panel path copies the panel's names and rows (the outer Vectors, not the row
            // contents) and appends a copy of the totals row when there is one. When present, the
            // selection column is removed from the names and from that totals copy.
            highlightedColumns = dataTablePanel.getHighlightedColumns();
            columnNames = (Vector) dataTablePanel.getColumnNames().clone();
            if (dataTablePanel.getSelectionColumn() > -1) {
                columnNames.removeElementAt(dataTablePanel.getSelectionColumn());
            }
            rows = (Vector) dataTablePanel.getRows().clone();
            if (dataTablePanel.getTotalsRow() != null && dataTablePanel.getTotalsRow().size() > 0) {
                rows.add((Vector) dataTablePanel.getTotalsRow().clone());
                if (dataTablePanel.getSelectionColumn() > -1) {
                    ((Vector) rows.lastElement()).removeElementAt(dataTablePanel.getSelectionColumn());
                }
            }
            // The panel holds one row of group texts over its columns, or none.
            if (dataTablePanel.getHeaderGroups() != null) headerGroups.add(dataTablePanel.getHeaderGroups());
            // Columns are walked from last to first so removing one does not shift the indices
            // still to be visited. panelColumn maps the name index back to the panel by adding one
            // past the selection column: selection column 0 and i = 2 give panelColumn 3.
            for (int i = columnNames.size() - 1; i >= 0; i--) {
                int panelColumn = i;
                if (dataTablePanel.getSelectionColumn() > -1 && i >= dataTablePanel.getSelectionColumn()) {
                    panelColumn++;
                }
                if (dataTablePanel.getHiddenColumns().contains(Integer.valueOf(panelColumn))) {
                    columnNames.removeElementAt(i);
                    if (dataTablePanel.getTotalsRow() != null && dataTablePanel.getTotalsRow().size() > 0) {
                        ((Vector) rows.lastElement()).removeElementAt(i);
                    }
                    // A hidden column's highlight is dropped and the highlights to its right move
                    // one to the left, so highlightedColumns keeps pointing at the same printed
                    // columns.
                    for (int h = highlightedColumns.size() - 1; h >= 0; h--) {
                        if (((Integer) highlightedColumns.elementAt(h)).intValue() > panelColumn) {
                            highlightedColumns.setElementAt(Integer.valueOf(((Integer) highlightedColumns.elementAt(h)).intValue() - 1), h);
                        } else if (((Integer) highlightedColumns.elementAt(h)).intValue() == panelColumn) {
                            highlightedColumns.removeElementAt(h);
                        }
                    }
                }
            }
        }
        // The header band version is set to the number of header lines used plus one and a half
        // line heights.
        printLayout.headerBand.version = currentRow + ((lineHeight * 3) / 2);
        Iterator rowIterator = rows.iterator();
        // Every value in every row, totals included, gets the printed number format from the
        // session setting, since createNumberFormat treats 0 as a request for the setting.
        while (rowIterator.hasNext()) {
            Vector dataRow = (Vector) rowIterator.next();
            Iterator valueIterator = dataRow.iterator();
            while (valueIterator.hasNext()) {
                ((Value) valueIterator.next()).applyFormat(createNumberFormat(0L, DatabaseSession.getInstance()), false);
            }
        }
        // Widths are measured with both fonts scaled to their 300 dpi sizes and sum to
        // borderWidth, the last column taking the remainder. Group rows, column titles and value
        // cells all use these widths.
        Vector columnWidths = computeColumnWidths(columnNames, rows, boldFont.deriveFont(boldFont.getSize() * 4.1666665f), regularFont.deriveFont(regularFont.getSize() * 4.1666665f), borderWidth);
        int yOffset = 0;
        // grouped column titles, from the outermost group down; equal neighbours are merged
        for (int groupIndex = headerGroups.size() - 1; groupIndex >= 0; groupIndex--) {
            Vector group = (Vector) headerGroups.get(groupIndex);
            String referenceText = null;
            int xOffset = 0;
            for (int i = 0; i < group.size(); i++) {
                String itemText = (String) group.get(i);
                if (itemText == null) {
                    BoxElement borderBox = new BoxElement(printLayout.detailBand);
                    borderBox.x = xOffset;
                    borderBox.y = yOffset;
                    borderBox.width = ((Integer) columnWidths.elementAt(i)).intValue();
                    borderBox.height = lineHeight;
                    borderBox.foreground = Color.WHITE;
                    borderBox.background = Color.WHITE;
                    printLayout.detailBand.rows.add(borderBox);
                } else if (itemText.equals(referenceText)) {
                    ((Element2) printLayout.detailBand.rows.get(printLayout.detailBand.rows.size() - 1)).width += ((Integer) columnWidths.elementAt(i)).intValue();
                    ((Element2) printLayout.detailBand.rows.get(printLayout.detailBand.rows.size() - 2)).width += ((Integer) columnWidths.elementAt(i)).intValue();
                } else {
                    FieldElement itemLabel = new FieldElement(printLayout.detailBand);
                    itemLabel.x = xOffset;
                    itemLabel.y = yOffset;
                    itemLabel.content = new FilterCondition((Field) null);
                    itemLabel.width = ((Integer) columnWidths.elementAt(i)).intValue();
                    itemLabel.height = lineHeight;
                    itemLabel.decimals = 0;
                    itemLabel.font = boldFont;
                    itemLabel.background = Color.DARK_GRAY;
                    itemLabel.foreground = Color.WHITE;
                    printLayout.detailBand.rows.add(itemLabel);
                    printLayout.items.add(new TextValue(itemText));
                    BoxElement borderBox2 = new BoxElement(printLayout.detailBand);
                    borderBox2.x = xOffset;
                    borderBox2.y = yOffset;
                    borderBox2.width = ((Integer) columnWidths.elementAt(i)).intValue();
                    borderBox2.height = lineHeight;
                    borderBox2.foreground = Color.WHITE;
                    printLayout.detailBand.rows.add(borderBox2);
                }
                referenceText = itemText;
                xOffset += ((Integer) columnWidths.elementAt(i)).intValue();
            }
            // yOffset advances one line per group row, so the column titles sit below all of them.
            yOffset += lineHeight;
        }
        // xOffset2 restarts at 0, so the column titles line up with the group cells above them.
        int xOffset2 = 0;
        // Title cells are narrowed by 15 dots to leave a gap, except in the last column, and never
        // below 1. With the expand option each keeps height 1 and is italic and centred; otherwise
        // it is widened back by 6 and gets a full line. A width of 264 gives 249 or 255, and a
        // last column of 264 gives 264 or 270.
        for (int i = 0; i < columnNames.size(); i++) {
            FieldElement itemLabel2 = new FieldElement(printLayout.detailBand);
            itemLabel2.x = xOffset2;
            itemLabel2.y = yOffset;
            itemLabel2.content = new FilterCondition((Field) null);
            if (layout.landscape) {
                itemLabel2.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0), 1);
                itemLabel2.italic = true;
                itemLabel2.centered = true;
                itemLabel2.height = 1;
            } else {
                itemLabel2.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0) + 6, 1);
                itemLabel2.height = lineHeight;
            }
            // numeric columns are right aligned
            if (rows.size() > 0 && ((((Vector) rows.firstElement()).elementAt(i) instanceof IntValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof CurrencyValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof DecimalValue) || ((((Vector) rows.firstElement()).elementAt(i) instanceof NumericValue) && !((NumericValue) ((Vector) rows.firstElement()).elementAt(i)).leftAligned))) {
                itemLabel2.decimals = 5;
            } else {
                itemLabel2.decimals = 4;
            }
            itemLabel2.font = boldFont;
            itemLabel2.background = Color.DARK_GRAY;
            itemLabel2.foreground = Color.WHITE;
            printLayout.detailBand.rows.add(itemLabel2);
            printLayout.items.add(new TextValue((String) columnNames.elementAt(i)));
            xOffset2 += ((Integer) columnWidths.elementAt(i)).intValue();
        }
        // The detail band version grows by one line per group row: with lineHeight 50 and one
        // group row it is 52 with the expand option and 100 without.
        printLayout.detailBand.version = layout.landscape ? 2 + (headerGroups.size() * lineHeight) : lineHeight + (headerGroups.size() * lineHeight);
        printLayout.detailBand.color = Color.DARK_GRAY;
        // The footer band holds the value cells, one per column, under a line drawn across the
        // full width; these cells get no entries in items, because the rows themselves are handed
        // over as extraItems below.
        LineElement headerLine = new LineElement(printLayout.footerBand);

        headerLine.x = 0;
        headerLine.y = 0;
        headerLine.width = borderWidth;
        headerLine.height = 0;
        printLayout.footerBand.rows.add(headerLine);
        int xOffset3 = 0;
        // footerLineY becomes the footer band version: 6 with the expand option and lineHeight + 5
        // otherwise, unless a column shows LabelValue values.
        int footerLineY = layout.landscape ? 6 : lineHeight + 5;
        // xOffset3 advances by the full column width, like the titles, so each value cell sits
        // under its title.
        for (int i = 0; i < columnNames.size(); i++) {
            FieldElement itemLabel3 = new FieldElement(printLayout.footerBand);
            itemLabel3.y = 3;
            itemLabel3.x = xOffset3;
            // A column whose first row holds a LabelValue gets a square cell as wide as the
            // column, and the footer version becomes that size plus 5; with several such columns
            // the last one decides.
            if (rows.size() > 0 && (((Vector) rows.firstElement()).elementAt(i) instanceof LabelValue)) {
                itemLabel3.width = ((Integer) columnWidths.elementAt(i)).intValue();
                itemLabel3.height = ((Integer) columnWidths.elementAt(i)).intValue();
                footerLineY = itemLabel3.height + 5;
                itemLabel3.decimals = 4;
            } else {
                if (layout.landscape) {
                    itemLabel3.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0), 1);
                    itemLabel3.italic = true;
                    itemLabel3.centered = true;
                    itemLabel3.height = 1;
                } else {
                    itemLabel3.width = Math.max(((Integer) columnWidths.elementAt(i)).intValue() - (i < columnNames.size() - 1 ? 15 : 0) + 6, 1);
                    itemLabel3.height = lineHeight;
                }
                // On the table path highlightedColumns is a new empty Vector, so only panel
                // highlights mark a cell as selected.
                if (highlightedColumns.contains(Integer.valueOf(i))) {
                    itemLabel3.selected = true;
                }
                if (rows.size() > 0 && ((((Vector) rows.firstElement()).elementAt(i) instanceof IntValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof CurrencyValue) || (((Vector) rows.firstElement()).elementAt(i) instanceof DecimalValue) || ((((Vector) rows.firstElement()).elementAt(i) instanceof NumericValue) && !((NumericValue) ((Vector) rows.firstElement()).elementAt(i)).leftAligned))) {
                    itemLabel3.decimals = 5;
                } else {
                    itemLabel3.decimals = 4;
                }
            }
            itemLabel3.content = new FilterCondition((Field) null);
            itemLabel3.font = regularFont;
            printLayout.footerBand.rows.add(itemLabel3);
            xOffset3 += ((Integer) columnWidths.elementAt(i)).intValue();
        }
        // The formatted rows, totals row included, become extraItems; saveMergedPdf passes
        // extraItems to CellPainter next to items when the layout has no form of its own.
        printLayout.extraItems = rows;
        printLayout.footerBand.version = footerLineY;
        LabelElement slashLabel = new LabelElement(printLayout.summaryBand);

        // The summary band places the page number cells at the right edge, from left to right: the
        // element of type 1, the slash and the element of type 2. With borderWidth 793, width 120
        // and lineHeight 50 they sit at x 503, 623 and 673.
        slashLabel.x = (borderWidth - width) - lineHeight;
        slashLabel.height = lineHeight;
        slashLabel.width = lineHeight;
        slashLabel.alignment = 3;
        slashLabel.font = regularFont;
        slashLabel.text = "/";
        printLayout.summaryBand.rows.add(slashLabel);
        ComputedElement totalPageComputedElement = new ComputedElement(printLayout.summaryBand);

        totalPageComputedElement.x = (borderWidth - (width * 2)) - lineHeight;
        totalPageComputedElement.height = lineHeight;
        totalPageComputedElement.width = width;
        totalPageComputedElement.precision = 5;
        totalPageComputedElement.font = regularFont;
        totalPageComputedElement.type = 1;
        printLayout.summaryBand.rows.add(totalPageComputedElement);
        ComputedElement pageNumberComputedElement = new ComputedElement(printLayout.summaryBand);

        pageNumberComputedElement.x = borderWidth - width;
        pageNumberComputedElement.height = lineHeight;
        pageNumberComputedElement.width = width;
        pageNumberComputedElement.precision = 4;
        pageNumberComputedElement.font = regularFont;
        pageNumberComputedElement.type = 2;
        printLayout.summaryBand.rows.add(pageNumberComputedElement);
        // The summary band is one line high; the group and page bands get a version of 0, and the
        // layout is marked to show its border.
        printLayout.summaryBand.version = lineHeight;
        printLayout.groupBand.version = 0;
        printLayout.showBorder = true;
        printLayout.pageBand.version = 0;
        return printLayout;
    }

	/** A computed element fills a value column of a detail row when its type is 10, 11, or 100 or more. */
	static boolean takesColumn(ComputedElement element)
	{
		// Both detail column walks use this test, so changing it moves the column that dontRepeat
		// blanks for every required field placed after a computed element.
		return element.type >= 100 || element.type == 10 || element.type == 11;
	}

/*...................................................................................................
..	Create a PrintLayout from a full-page image.
	The image size (pixels at 300 dpi) gives the page size in millimetres; a landscape
	page is stored with width and height swapped and flagged. A single element covering
	the page body holds the image.
	----------------------------------------------------------------------------------------------------
*/
	public static PrintLayout createPageFromImage( BufferedImage image, ReportLayout imageReport)
		{
		// A null report setting, as from a cancelled settings dialog, gives no page.
		if ( imageReport	== null)
			return null;
		PrintLayout paper	= new PrintLayout();
		// Width and height are taken from imageReport, in dots at 300 dpi.
		paper.pageWidth		= imageReport.width;
		paper.pageHeight		= imageReport.height;
		// Pixels at 300 dpi are turned into millimetres, a landscape page swapped onto portrait paper.
		paper.paperFromPageSize();
		// Margin of 480 pixels (at 300 dpi) in each direction
		paper.headerBand.version		= paper.pageHeight	- 480;
		// spacing takes the body width and headerBand.version the body height, so an A4 portrait
		// page of 2480 by 3508 dots gives 2000 and 3028.
		paper.spacing		= paper.pageWidth	- 480;
		// Align the image exactly to the body of the page.
		FieldElement f		= new FieldElement( paper.headerBand);
		// The element is added to headerBand.elements, and the one item below is its only value.
		paper.headerBand.elements.add( f);
		f.content					= new FilterCondition((Field) null);
		f.x						= 0;
		f.y						= 0;
		f.width					= paper.pageWidth	- 480;
		f.height					= paper.pageHeight	- 480;
		// The item pairs a LongValue of 0 with an ImageValue wrapping the image in an ImageIcon.
		paper.items.add( new LabelValue( new LongValue( 0
			), new ImageValue( new javax.swing.ImageIcon( image))
			));
		return paper;
		}
	/**
	 * Returns one Integer width per title, in dots, summing to xSpacePIxels. For each column it
	 * finds a minimum width (the widest single word of the title or of any value) and a full width
	 * (the widest whole title or value), adding a 15-dot gap to all but the last column. Spare or
	 * missing space is then shared out, and the last column takes what is left.
	 */
	private static Vector computeColumnWidths
		(	Vector titulos, Vector filas, java.awt.Font fTitulos, java.awt.Font fItems
		,	int xSpacePIxels )
		{
		java.awt.Canvas		canvas			= new java.awt.Canvas();
		java.awt.FontMetrics	fonttitulos	= canvas.getFontMetrics( fTitulos);
		java.awt.FontMetrics	fontitems	= canvas.getFontMetrics( fItems);
		// Calcular primero los espacios necesarios: la palabra más larga y el texto
		// completo, tanto del encabezamiento como de los datos, y luego repartir
		// el ancho de la banda en proporción.
		Vector widths		= new Vector();
		// anchos2 holds the minimum widths and widths the full widths, both as Double, index for
		// index with the titles.
		Vector anchos2		= new Vector();
		for ( int i=0; i<titulos.size(); i++)
			{
			String[] textosEnAncho	= ((String) titulos.elementAt( i)).split(" ");
			double tanchoMax	= 0.0;
			for ( String text : textosEnAncho)
				{
				double tancho	= fonttitulos.getStringBounds( text, null).getWidth() + (i<titulos.size()-1? 15: 0);
				if ( tancho > tanchoMax)
					tanchoMax	= tancho;
				}
			anchos2.add( tanchoMax);
			widths.add( fonttitulos.getStringBounds( (String) titulos.elementAt( i), null).getWidth() + (i<titulos.size()-1? 15: 0));
			}
		// Row values are measured with toMarkedString in the item font. Each row must have no more
		// values than there are titles, or the lookup in anchos2 fails.
		for ( int r=0; r<filas.size(); r++)
			for ( int c=0; c<((Vector) filas.elementAt( r)).size(); c++)
				{
				double tanchoMax	= (Double) anchos2.elementAt( c);
				String[] textosEnAncho	= ((Value) ((Vector) filas.elementAt( r)).elementAt( c)).toMarkedString().split(" ");
				for ( String text : textosEnAncho)
					{
					double tancho	= fontitems.getStringBounds( text, null).getWidth() + (c<titulos.size()-1? 15: 0);
					if ( tancho > tanchoMax)
						tanchoMax	= tancho;
					}
				anchos2.setElementAt( tanchoMax, c);
				double tancho		= fontitems.getStringBounds( ((Value) ((Vector) filas.elementAt( r)).elementAt( c)).toMarkedString(), null).getWidth() + (c<titulos.size()-1? 15: 0);
				if ( tancho > (Double) widths.elementAt( c))
					widths.setElementAt( tancho, c);
				}
		// Raises any full width that is below its column's minimum width to that minimum.
		for ( int i=0; i<anchos2.size(); i++)
			if ( (Double) anchos2.elementAt( i) > (Double) widths.elementAt( i))
				widths.setElementAt( (Double) anchos2.elementAt( i), i);
		// The last column takes whatever width is left over.
		Vector computedWidths	= new Vector();
		// spaceUsed sums the minimum widths and spaceTotal the full widths, each truncated to an
		// int before it is added.
		int	spaceUsed		= 0;
		int	spaceTotal		= 0;
		for ( int i=0; i<anchos2.size(); i++)
			{
			spaceUsed		= spaceUsed  + (int) ((Double) anchos2.elementAt( i)).doubleValue();
			spaceTotal		= spaceTotal + (int) ((Double)   widths.elementAt( i)).doubleValue();
			}
		int	spaceUsed2		= 0;
		// If there is not enough space, warn and shrink proportionally
		if ( xSpacePIxels < spaceUsed)
			{
			// When even the minimum widths do not fit, the error is shown and each column but the
			// last shrinks by its share of the shortfall, its share being its minimum over the
			// sum. Minimums 100 and 80 in 150 dots give ceil(100 - 30 * 100 / 180) = ceil(83.3) =
			// 84, and the last column gets 150 - 84 = 66.
			Dialogs.showError( Messages.get("anchoInsuficiente"));
			for ( int i=0; i<anchos2.size()-1; i++)
				{
				double proportion	= (Double) anchos2.get( i) / spaceUsed;	// 0.0 to 1.0
				computedWidths.add( (int) Math.ceil( (Double) anchos2.get( i) + (xSpacePIxels-spaceUsed) * proportion));
				spaceUsed2	+= (Integer) computedWidths.lastElement();
				}
			}
		else
			for ( int i=0; i<anchos2.size()-1; i++)
				{
				// With room to spare, each column but the last gains a share of the spare dots in
				// proportion to how far its full width exceeds its minimum; the divisor adds the
				// column count, so it is never zero. Minimums 100 and 80, full widths 300 and 80,
				// in 500 dots: spare 320, share 200 / 202, width ceil(100 + 316.8) = 417, last
				// column 500 - 417 = 83.
				double proportion	= (((Double)   widths.elementAt( i)) - ((Double) anchos2.elementAt( i))) / (spaceTotal-spaceUsed + anchos2.size());	// 0.0 to 1.0
				computedWidths.add( (int) Math.ceil( (Double) anchos2.elementAt( i) + (xSpacePIxels-spaceUsed) * proportion));
				spaceUsed2	+= (Integer) computedWidths.lastElement();
				}
		// The last column takes exactly what the others left, so the widths add up to
		// xSpacePIxels; a single column gets all of it.
		computedWidths.add( xSpacePIxels - spaceUsed2);
		return computedWidths;
		}
/*...................................................................................................
..	Create a DecimalFormat for printed numbers. A format below 1 is read from the
	"formato_numerico_impreso" setting.
		2     decimal comma, no grouping
		3     decimal point, comma grouping
		4     decimal comma, point grouping
		5-8   as other, 2, 3 and 4 with two fixed decimals, rounding half up
		9-11  as other, 3 and 4 with no decimals, rounding half up
		other decimal point, no grouping
	----------------------------------------------------------------------------------------------------
*/
	public static DecimalFormat createNumberFormat( long formatoNumerico, DatabaseSession Sesion)
		{
		// The stored option must be a Long. A code of 0 or below always defers to it, which is how
		// callers ask for the default format.
		if ( formatoNumerico < 1)
			formatoNumerico	= (Long) Sesion.config.getOption("formato_numerico_impreso").getValue();
		// The format starts from the default locale's pattern and symbols. Each case overrides
		// only separators, grouping and, for codes 5 to 11, fraction digits and rounding, so codes
		// 2 to 4 and the default keep the pattern's own fraction limits.
		DecimalFormat	df	= new DecimalFormat();
		DecimalFormatSymbols dfs	= new DecimalFormatSymbols();
		switch ( (int) formatoNumerico)
			{
			case 2:
				dfs.setDecimalSeparator(',');
				df.setGroupingUsed( false);
				break;
			case 3:
				dfs.setDecimalSeparator('.');
				dfs.setGroupingSeparator(',');
				df.setGroupingUsed( true);
				break;
			case 4:
				dfs.setDecimalSeparator(',');
				dfs.setGroupingSeparator('.');
				df.setGroupingUsed( true);
				break;
			// Code 5 prints 1234.5 as 1234.50.
			case 5:
				dfs.setDecimalSeparator('.');
				df.setGroupingUsed( false);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 6:
				dfs.setDecimalSeparator(',');
				df.setGroupingUsed( false);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 7:
				dfs.setDecimalSeparator('.');
				dfs.setGroupingSeparator(',');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			// Code 8 prints 1234.5 as 1.234,50.
			case 8:
				dfs.setDecimalSeparator(',');
				dfs.setGroupingSeparator('.');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 2);
				df.setMinimumFractionDigits( 2);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			// Code 9 prints 2.5 as 3, rounding half up.
			case 9:
				  dfs.setDecimalSeparator( '.');
				df.setGroupingUsed( false);
				df.setMaximumFractionDigits( 0);
				df.setMinimumFractionDigits( 0);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			case 10:
				dfs.setDecimalSeparator( '.');
				dfs.setGroupingSeparator(',');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 0);
				df.setMinimumFractionDigits( 0);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			// Code 11 prints 1234.5 as 1.235.
			case 11:
				  dfs.setDecimalSeparator( ',');
				dfs.setGroupingSeparator('.');
				df.setGroupingUsed( true);
				df.setMaximumFractionDigits( 0);
				df.setMinimumFractionDigits( 0);
				df.setRoundingMode( RoundingMode.HALF_UP);
				break;
			// Any code not listed, 1 or 12 for instance, uses a decimal point without grouping.
			default:
				dfs.setDecimalSeparator('.');
				df.setGroupingUsed( false);
			}
		// The symbols are installed after the switch, so every separator change above takes effect
		// at once.
		df.setDecimalFormatSymbols( dfs);
		return df;
		}
/*...................................................................................................
..	Build the entry list for a section: stored entries whose field 2 holds the
	section caption, sorted descending by field 38.
*/
	public static Vector queryEntries( Section s)
		{
		// The columns come back in this order and are read by position below: key, field 0 as
		// name, field 3 to find the owner section, field 25 as visible, field 27 as order and
		// field 26 as label.
		Vector filter		= new Vector();
		filter.add( new FilterCondition(			StoredFormats.getInstance().getKeyField()					) );
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(0	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(3	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(25	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(27	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(26	) )	);
		Vector search		= new Vector();
		// Only records whose field 32 is false and whose field 2 equals the section caption are
		// returned.
		search.add( new FilterNode(				new FilterCondition(	StoredFormats.getInstance().getField(32)), new BooleanValue( false)));
		search.add( new FilterNode(				new FilterCondition(	StoredFormats.getInstance().getField( 2)), new TextValue(    s.getCaption())));
		// Sorted descending on field 38; a null result leaves the list empty.
		Vector result		= DatabaseSession.getInstance().queryFirstSorted(
			StoredFormats.getInstance(), filter, search, 0
			,	new FilterCondition(	StoredFormats.getInstance().getField( 38))
			,	SortOrder.DESCENDING);
		Vector entries		= new Vector();
		if ( result != null)
			for ( Vector item : (Vector<Vector>) result)
				{
				ElementSpec control	= new ElementSpec();
				control.value	= (LongValue) item.get( 0);
				control.name		= ((Value) item.get( 1)).asText();
				// The owner is the section whose caption equals field 3. If several match, the
				// last one wins; if none does, the owner stays unset.
				for ( Section ed : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections())
					if ( ed.getCaption().equals( ((Value) item.elementAt( 2)).getValue()))
						control.owner    = ed;
				// The casts need field 25 to come back as a BooleanValue and field 27 as an
				// IntValue.
				control.visible	= ((BooleanValue) item.elementAt( 3)).getBoolean();
				control.order		= ((IntValue    ) item.elementAt( 4)).getInteger();
				control.label		= ((Value       ) item.elementAt( 5)).asText();
				entries.add( control);
				}
		return entries;
		}
	// Same as queryEntries, but the section caption may be in field 2 or field 3.
	public static Vector queryEntriesByType( Section s)
		{
		// Selects the same columns as queryEntries and fills the entries the same way; only the
		// search differs.
		Vector filter		= new Vector();
		filter.add( new FilterCondition(			StoredFormats.getInstance().getKeyField()  				) );
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(0	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(3	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(25	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(27	) )	);
		filter.add( new FilterCondition(			StoredFormats.getInstance().getField(26	) )	);
		Vector search		= new Vector();
		search.add(	new FilterNode(		new FilterCondition(	StoredFormats.getInstance().getField( 32)), new BooleanValue( false)));
		// The node built with 6 holds the two caption tests as children and follows the test on
		// field 32.
		search.add(	new FilterNode(																				  6 ));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 2)), new TextValue(    s.getCaption())));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 3)), new TextValue(    s.getCaption())));
		Vector result		= DatabaseSession.getInstance().queryFirstSorted(
			StoredFormats.getInstance(), filter, search, 0
			,	new FilterCondition(	StoredFormats.getInstance().getField( 38))
			,	SortOrder.DESCENDING);
		Vector entries		= new Vector();
		if ( result != null)
			for ( Vector item : (Vector<Vector>) result)
				{
				ElementSpec control	= new ElementSpec();
				control.value	= (LongValue) item.get( 0);
				control.name		= ((Value) item.get( 1)).asText();
				for ( Section ed : (Vector<Section>) DatabaseSession.getInstance().sessionHelper.getSections())
					if ( ed.getCaption().equals( ((Value) item.elementAt( 2)).getValue()))
						control.owner    = ed;
				control.visible	= ((BooleanValue) item.elementAt( 3)).getBoolean();
				control.order		= ((IntValue    ) item.elementAt( 4)).getInteger();
				control.label		= ((Value       ) item.elementAt( 5)).asText();
				entries.add( control);
				}
		return entries;
		}
	/**
	 * Counts with the same conditions as queryEntriesByType and answers whether at least one
	 * record matches, without fetching any.
	 */
	public static boolean hasMatchingEntries(
		 Section s
		)
		{
		Vector search		= new Vector();
		search.add(	new FilterNode( new FilterCondition(	StoredFormats.getInstance().getField( 32)), new BooleanValue( false)));
		search.add(	new FilterNode( 								6 ));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 2)), new TextValue(    s.getCaption())));
			((FilterNode) search.lastElement()).children.add(	new FilterNode(	new FilterCondition(	StoredFormats.getInstance().getField( 3)), new TextValue(    s.getCaption())));
		return DatabaseSession.getInstance().countFor(
			StoredFormats.getInstance(), search
			)	> 0;
		}
	/**
	 * Entry point without parameters; it ends in saveMergedPdf with no extra PDFs and no title.
	 */
	public static void saveToFile(
		 DatabaseSession session, Section band, PrintLayout paper
		,	Vector piecesInThisCopy, java.io.File file
		)
		{
		saveToFileWithParams( session, band, paper, piecesInThisCopy, file, null);
		}
	/**
	 * Passes null as the column list to saveToFileWithSections.
	 */
	public static void saveToFileWithParams(
		 DatabaseSession session, Section band, PrintLayout paper
		,	Vector piecesInThisCopy, java.io.File file
		,	HashMap parameters
		)
		{
		saveToFileWithSections( session, band, paper, piecesInThisCopy, null, file, parameters);
		}
	/**
	 * pieces becomes the rows and thisCompanysViewDefinitions the columns of saveMergedPdf; no
	 * additional PDFs and no report title are given.
	 */
	public static void saveToFileWithSections(
		 DatabaseSession session, Section bande, PrintLayout paper
		,	Vector pieces, Vector thisCompanysViewDefinitions, java.io.File file
		,	HashMap parameters
		)
		{
		saveMergedPdf( session, bande, paper, pieces, thisCompanysViewDefinitions, file, parameters, null, null);
		}

	/**
	 * The builder depends on the layout: primaryForm first, then secondaryForm, otherwise a
	 * document built from the layout items alone. The pages of the layout's own PDF and of each
	 * additional PDF are then appended in order. A failure to build or save it is thrown on, once
	 * the appended documents are closed, so the caller does not use the file.
	 */
	public static void saveMergedPdf(DatabaseSession db, Section section,
			PrintLayout printLayout, Vector rows, Vector columns,
			File outputFile, HashMap predefinedFields, 
			Vector additionalPdfs, String reportTitle)
	{
		// Documents loaded for their pages are kept here and closed only after the merged document
		// is saved, because the appended pages still belong to them.
		Vector pdfs = new Vector();
		// Holds the build or save failure so it can be thrown after the cleanup loop.
		RuntimeException failure = null;
		
		try {
			PrintDocument reportOutput;
			// Both builders are asked for output type 3, for which they start a new PDDocument;
			// the pages below are appended to reportOutput.document.
			if (printLayout.primaryForm != null)
				reportOutput = buildDocumentWithMaps(db, section, printLayout, rows, columns, 
						3, predefinedFields, reportTitle);
			else if (printLayout.secondaryForm != null)
				reportOutput = createReport(db, printLayout, rows, 3);
			else {
				// A layout with neither form draws its items and extraItems, as built by
				// buildLayout, into a new PDF through CellPainter.
				reportOutput = new PrintDocument();
				reportOutput.document = new PDDocument();
				reportOutput.properties = new HashMap();
				// CellPainter gets empty lists for every other input and 0 in the slot the other
				// builders use for their leading count.
				CellPainter cellPainter = new CellPainter(printLayout);
				cellPainter.buildLayout(printLayout.items, printLayout.extraItems, new Vector(), 
						new Vector(), new Vector(), new Vector(), 0, "", 3, reportOutput);
			}
			PDDocument doc;
			// If the layout's own PDF cannot be loaded, the error is printed and the file skipped;
			// the report is still saved without it.
			if (printLayout.pdfFile != null) {
				try {
					doc = PDDocument.load(printLayout.pdfFile);
					for (Iterator it = doc.getPages().iterator(); it.hasNext();) {
						PDPage page = (PDPage) it.next();
						reportOutput.document.addPage(page);
					}
					pdfs.add(doc);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Additional files are appended in list order after the layout's own PDF; each one
			// that fails to load is reported and skipped.
			if (additionalPdfs != null) {
				for (Iterator it = additionalPdfs.iterator(); it.hasNext();) {
					File pdfFile = (File) it.next();
					try {
						doc = PDDocument.load(pdfFile);
						for (Iterator it2 = doc.getPages().iterator(); it2.hasNext();) {
							PDPage page = (PDPage) it2.next();
							reportOutput.document.addPage(page);
						}
						pdfs.add(doc);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Save comes before close; if save throws, the merged document is not closed here and
			// the failure is kept.
			reportOutput.document.save(outputFile);
			reportOutput.document.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			failure = new RuntimeException(e);
		}
		
		// Every source document is closed whether or not the save succeeded; errors while closing
		// are only printed.
		for (Iterator it = pdfs.iterator(); it.hasNext();) {
			PDDocument pdf = (PDDocument) it.next();
			try {
				pdf.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (failure != null)
			throw failure;
	}
	
	/**
	 * Same as the four-argument form with no column list.
	 */
	public static void showPreview(Section section, PrintLayout printLayout, Vector rows) {
		showPreview(section, printLayout, rows, null);
	}
	
	public static void showPreview(Section section, PrintLayout printLayout, Vector rows, Vector columns) {
		// Layouts for direct printing (a format's "impresion directa", held in landscape) are
		// rendered and sent straight to printing rather than to the preview window. The page
		// title is passed as the printer name.
		if (printLayout.landscape) {
			// Direct print pages come from the same builders, asked for output type 1.
			Vector pages = new Vector();
			
			if (printLayout.primaryForm != null) {
				PrintDocument reportOutput = buildDocumentWithMaps(DatabaseSession.getInstance(), section, printLayout, rows, columns, 1, 
						null, null);
				// pull the remaining rows from the lazy source
				while (reportOutput.printerSettings != null && reportOutput.printerSettings.getPageCount() != reportOutput.elements.size())
					reportOutput.elements.add(reportOutput.printerSettings.getPage(reportOutput.elements.size()));
				// Every page is in elements by now, since the loop pulled each missing page from
				// printerSettings until the counts matched.
				pages.addAll(reportOutput.elements);
			}
			else if (printLayout.secondaryForm != null) {
				// createReport already pulls every page before returning.
				PrintDocument reportOutput = createReport(DatabaseSession.getInstance(), printLayout, rows, 1);
				if (reportOutput != null)
					pages.addAll(reportOutput.elements);
			}		
			// The layout's printAutomatically flag is what printPdf receives as its landscape
			// argument. With fixedPrinter true, a pageTitle that names no print service falls back
			// to the printer dialog.
			if (pages.size() > 0)
				printPdf(pages, printLayout.pageWidthMm, printLayout.pageHeightMm, printLayout.printAutomatically, printLayout.pageTitle, true, printLayout.pdfFile);
		}
		else if (rows.size() > 0) {
			// Any other layout with rows opens a preview frame built by the controller from the
			// section, layout and rows, and refreshView is called once the frame exists.
			PrintPreviewController previewController = new PrintPreviewController(section, printLayout, rows, printLayout.pageTitle);
			MainDesktopFrame.createFrame(previewController.getView(), Messages.get("previsualizar"), "isbue-logo.png");
			previewController.refreshView();
		}
		else
			Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
	}
	
	/** printReport with no column list (the records' own layout columns). */
	public static void printReport(Section section, PrintLayout printLayout, Vector rows) {
		printReport(section, printLayout, rows, null);
	}

	/**
	 * Prints the rows with the layout straight to the printer named by the layout's pageTitle (the
	 * print dialogs put the chosen printer there), with no preview window: the pages are built as
	 * showPreview builds them for a direct-print layout.
	 */
	public static void printReport(Section section, PrintLayout printLayout, Vector rows, Vector columns) {
		// Pages are gathered exactly as in the direct-print branch of showPreview; a layout with
		// neither form prints nothing.
		Vector pages = new Vector();
		if (printLayout.primaryForm != null) {
			PrintDocument reportOutput = buildDocumentWithMaps(DatabaseSession.getInstance(), section, printLayout, rows, columns, 1,
					null, null);
			while (reportOutput.printerSettings != null && reportOutput.printerSettings.getPageCount() != reportOutput.elements.size())
				reportOutput.elements.add(reportOutput.printerSettings.getPage(reportOutput.elements.size()));
			pages.addAll(reportOutput.elements);
		}
		else if (printLayout.secondaryForm != null) {
			PrintDocument reportOutput = createReport(DatabaseSession.getInstance(), printLayout, rows, 1);
			if (reportOutput != null)
				pages.addAll(reportOutput.elements);
		}
		if (pages.size() > 0)
			printPdf(pages, printLayout.pageWidthMm, printLayout.pageHeightMm, printLayout.printAutomatically, printLayout.pageTitle, true, printLayout.pdfFile);
	}

	/** printReport under the name the record window's print jobs use for the selected records. */
	public static void printRecords(Section section, PrintLayout printLayout, Vector rows) {
		printReport(section, printLayout, rows, null);
	}

	/**
	 * Opens a preview driven by a format provider and a selected row, in a new desktop frame with
	 * the same title and icon as the other previews.
	 */
	public static void showPreview(int selectedRow, FormatProvider dataStoreFormProvider) {
		PrintPreviewController previewController = new PrintPreviewController(selectedRow, dataStoreFormProvider);
		MainDesktopFrame.createFrame(previewController.getView(), Messages.get("previsualizar"), "isbue-logo.png");
		previewController.refreshView();
	}
	
	public static void showPreviewAsync(Section section, PrintLayout printLayout, Vector rows) {
		showPreviewAsync(section, printLayout, rows, null);
	}
	
	/**
	 * The logo panel is shown centred at once, and the preview is built on a new thread so the
	 * caller returns immediately; the controller and its frame are created on that thread, not on
	 * the Swing event thread.
	 */
	public static void showPreviewAsync(Section section, PrintLayout printLayout, Vector rows, Vector columns) {
		ImagePanel imgPnl = new ImagePanel(IconLoader.load("isbue-logo.png"));
		MainDesktopFrame.getInstance().showCentered(imgPnl);
		new Thread(() -> {
			PrintPreviewController previewController = new PrintPreviewController(section, printLayout, rows, columns, 
					printLayout.pageTitle);
			MainDesktopFrame.createFrame(previewController.getView(), Messages.get("previsualizar"), "isbue-logo.png");
			previewController.refreshView();

		}).start();

	}
	
	/**
	 * Prints a primary-form layout with the given number of copies to the printer named by
	 * reportLabel. The layout's copies field is set only for the build and restored afterwards;
	 * layouts without a primary form print nothing.
	 */
	public static void printWithCopies(Section section, PrintLayout printLayout, Vector rows, 
			String reportLabel, int copies) {
		Vector pages = new Vector();
			
		if (printLayout.primaryForm != null) {
			int prevCopies = printLayout.copies;
			printLayout.copies = copies;
			PrintDocument reportOutput = buildDocument(DatabaseSession.getInstance(), section, printLayout, rows, 1);
			while (reportOutput.printerSettings != null && reportOutput.printerSettings.getPageCount() != reportOutput.elements.size())
				reportOutput.elements.add(reportOutput.printerSettings.getPage(reportOutput.elements.size()));
			pages.addAll(reportOutput.elements);
			printLayout.copies = prevCopies;
		}
		
		if (pages.size() > 0)
			printPdf(pages, printLayout.pageWidthMm, printLayout.pageHeightMm, printLayout.printAutomatically, reportLabel, true, printLayout.pdfFile);
	}
	
	/**
	 * Lets the user pick a printer and paper. Returns null when cancelled, otherwise
	 * a vector holding whether the options dialog was asked for, the print service
	 * and the page format.
	 */
	public static Vector selectPrinter(String lastPrinterName, PageFormat preselectedPageFormat) {
		// pageFormat starts as the preselected format, which may be null; the paper button
		// replaces it and a change of printer resets it.
		pageFormat = preselectedPageFormat;
		
		// printerNames and printers are kept index for index, so the combo position picks the
		// print service.
		Vector printerNames = new Vector();
		Vector printers = new Vector();
		// first two slots are reserved for the last used and the default printer
		printerNames.add(null);
		printers.add(null);
		printerNames.add(null);
		printers.add(null);
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
		PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
		// A service named lastPrinterName goes to slot 0, the default service to slot 1 and every
		// other one after them, in lookup order. A last printer that is also the default takes
		// slot 0 only.
		for (PrintService printService : printServices) {
			if (printService.getName().equals(lastPrinterName)) {
				printerNames.setElementAt(printService.getName(), 0);
				printers.setElementAt(printService, 0);
			}
			else if (defaultPrintService != null && printService.getName().equals(defaultPrintService.getName())) {
				printerNames.setElementAt(printService.getName(), 1);
				printers.setElementAt(printService, 1);
			}
			else {
				printerNames.add(printService.getName());
				printers.add(printService);
			}
		}
		// Empty reserved slots are removed from 1 down to 0, so removing slot 1 does not move slot
		// 0: with a default printer but no last one, the default becomes the first entry.
		for (int i = 1; i >= 0; i--) {
			if (printerNames.get(i) == null) {
				printerNames.removeElementAt(i);
				printers.removeElementAt(i);
			}
		}
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		ComboField cmbPrinters = new ComboField();
		cmbPrinters.addItems(printerNames);
		cmbPrinters.addSelectionListener(e -> {
			pageFormat = preselectedPageFormat;
		});
		ImageButton btnSelectPaperSize = new ImageButton(Messages.get("papel"));
		// The paper button opens the page dialog of the selected printer, seeded with the current
		// format or the job's default page. PrinterJob.pageDialog returns the format it was given
		// when cancelled, so cancelling keeps it. Printer errors are rethrown as unchecked
		// exceptions.
		btnSelectPaperSize.addActionHandler(e -> {
			try {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService((PrintService) printers.get(cmbPrinters.getSelectedPosition()));
				if (pageFormat == null)
					pageFormat = job.defaultPage();
				pageFormat = job.pageDialog(pageFormat);
			}
			catch (PrinterException ex) {
				throw new RuntimeException(ex);
			}
		});
		Vector options = new Vector();
		mainPanel.setPanelLayout(new GridBagLayout());
		mainPanel.addComponent(new HelpLabel(Messages.get("impresora")), new GridBagConstraints(0, 0, 1, 1, 0, 0, 
				GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addComponent(cmbPrinters, new GridBagConstraints(1, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addComponent(btnSelectPaperSize, new GridBagConstraints(2, 0, 1, 1, 0, 0, 
				GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		Vector labels = new Vector();
		labels.add(Messages.get("imprimir"));
		labels.add(Messages.get("opciones"));
		labels.add(Messages.get("cancelar"));
		// Answer 0 is print and 1 is options; 2, the cancel label, or any higher answer returns
		// null, and any answer below 2 returns the vector.
		int answer = Dialogs.choosePanelOption(mainPanel, Messages.get("imprimir"), 
				labels);
		// The vector holds whether options was chosen, the selected PrintService and the current
		// pageFormat, which may still be null.
		if (answer < 2) {
			options.add(answer == 1);
			options.add(printers.get(cmbPrinters.getSelectedPosition()));
			options.add(pageFormat);
			return options;
		}
		return null;
	}
	
	/**
	 * Prints report page images, together with the pages of pdfFile when it loads, through
	 * ImageAndPdfPrintable. A positive page width builds a margin-free page format. With
	 * fixedPrinter the job goes straight to the service named printerName; otherwise, or when no
	 * service has that name, selectPrinter lets the user choose.
	 */
	public static void printPdf(Vector reportPages, int pageWidthMillimeters, 
			int pageHeightMillimeters, boolean landscape, String printerName, boolean fixedPrinter,
			File pdfFile) {
		PDDocument pdf = null;
		PDFPageable pdfPageable = null;
		try {
			// A missing name becomes empty text so the name comparisons below work.
			if (printerName == null)
				printerName = "";
			if (pdfFile != null) {
				try {
					pdf = PDDocument.load(pdfFile);
					pdfPageable = new PDFPageable(pdf);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			PageFormat pf = null;
			// Without a positive width no page format is built. A width of 210 mm gives 210 *
			// 2.834647 = 595.3 points, and the imageable area covers the whole paper.
			if (pageWidthMillimeters > 0) {
				// millimetres to points
				pf = new PageFormat();
				Paper paper = pf.getPaper();
				paper.setSize(pageWidthMillimeters * 2.834647, pageHeightMillimeters * 2.834647);
				paper.setImageableArea(0f, 0f, pageWidthMillimeters * 2.834647, 
						pageHeightMillimeters * 2.834647);
				pf.setPaper(paper);
				// A landscape page (its sizes swapped into the portrait paper's) lies across it.
				pf.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
			}
			// Only an exact name match counts. The printable is attached only when a page format
			// was built, and the loaded PDF is closed before returning.
			if (fixedPrinter) {
				PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
				for (PrintService printService : printServices) {
					if (printService.getName().equals(printerName)) {
						PrinterJob job = PrinterJob.getPrinterJob();
						job.setPrintService(printService);
						if (pf != null)
							job.setPrintable(new ImageAndPdfPrintable(reportPages, pdfPageable), pf);
						job.print();
						if (pdf != null)
							pdf.close();
						return;
					}
				}
			}
			// The dialog preselects the last used printer and the page format built above.
			Vector selectedPrinter = selectPrinter(printerName, pf);
			if (selectedPrinter != null) {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService((PrintService) selectedPrinter.get(1));
				if (selectedPrinter.get(2) != null)
					job.setPrintable(new ImageAndPdfPrintable(reportPages, pdfPageable), (PageFormat) selectedPrinter.get(2));
				// Choosing options shows the system print dialog and prints only when it is
				// confirmed; choosing print prints at once.
				if ((Boolean) selectedPrinter.get(0)) {
					if (job.printDialog())
						job.print();
				}
				else
					job.print();
			}
		}
		catch (Exception e) {
			// Printing errors are printed and not thrown, so callers get no sign of a failed job.
			e.printStackTrace();
		}
		// Closes the PDF on every path that did not return from the fixed-printer branch.
		if (pdf != null) {
			try {
				pdf.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Prints a PDF file page by page through PDFPageable after the system print dialog; nothing is
	 * printed when the dialog is cancelled, and errors are only printed.
	 */
	public static void printFile(File pdfFile) {
		try {
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			PDDocument pdfDoc = PDDocument.load(pdfFile);			
			PDFPageable pdfPageable = new PDFPageable(pdfDoc);
			printerJob.setPageable(pdfPageable);
			if(printerJob.printDialog()) {
				printerJob.print();
			}
			pdfDoc.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the conditions referenced by the report items. When depth is positive,
	 * translated fields also get a condition on their translation table.
	 */
	private static void collectFields(Vector fields, Vector items, long depth) {
		// Conditions are appended in element order. A label, field or computed condition with a
		// negated criterion is left out, while barcode parts are added whenever present.
		for (int i=0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof LabelElement) {
				if (((LabelElement) items.elementAt(i)).source != null && 
						!((LabelElement) items.elementAt(i)).source.hasNegatedCriterion()) {
					fields.add(((LabelElement) items.elementAt(i)).source);
				}
			}
			else if (items.elementAt(i) instanceof FieldElement) {
				if (((FieldElement) items.elementAt(i)).content != null) {
 					if ((((FieldElement) items.elementAt(i)).content != null) && 
						   	!((FieldElement) items.elementAt(i)).content.hasNegatedCriterion()) {
						fields.add(((FieldElement) items.elementAt(i)).content);
						// With a positive depth, a translated lookup or text field also adds the
						// matching column of its owner's translation table. The copied criteria
						// get a nested condition on translation field 0, built from a node that
						// matches field 1 against depth; the column added is the one whose label
						// equals the field's label.
						if (depth > 0 && ((((FieldElement) items.elementAt(i)).content.column instanceof LookupField && 
								((LookupField) ((FieldElement) items.elementAt(i)).content.column).translated) ||
								(((FieldElement) items.elementAt(i)).content.column instanceof TextField && 
								((TextField) ((FieldElement) items.elementAt(i)).content.column).translated))) {
							TranslationTable translationTable = ((FieldElement) items.elementAt(i)).content.column.getOwner().
									getTranslationTable();
							Vector nestedItems = new Vector();
							// The criteria are copied, so the nested condition does not alter the
							// element's own criteria.
							FilterList nestedFilterList = ((FieldElement) items.elementAt(i)).content.criteria.copy();
							Field nestedField = translationTable.getField(1);
							FilterNode filterNode = new FilterNode(new FilterCondition(nestedField, nestedFilterList), 
									new LongValue(depth));
							nestedItems.add(filterNode);
							nestedField = translationTable.getField(0);
							nestedFilterList.addCriterionWithNested((ListField) nestedField, false, nestedItems);
							Iterator iter = translationTable.getItems().iterator();
							while (iter.hasNext()) {
								Field lookupField = (Field) iter.next();
								if (lookupField.getLabel().equals(((FieldElement) items.elementAt(i)).content.column.getLabel())) {
									fields.add(new FilterCondition(lookupField, nestedFilterList));
									break;
								}
							}
						}
					}
				}
				// A fallback condition follows the content and its translation, so the columns of
				// one element stay next to each other.
				if ((((FieldElement) items.elementAt(i)).fallback != null) && 
						!((FieldElement) items.elementAt(i)).fallback.hasNegatedCriterion()) {
					fields.add(((FieldElement) items.elementAt(i)).fallback);
				}
			}
			else if (items.elementAt(i) instanceof BarcodeElement) {
				if (((BarcodeElement) items.elementAt(i)).source != null)
					fields.add(((BarcodeElement) items.elementAt(i)).source);
				// Barcodes with decimals 1 add five more parts, always in the order maxValue,
				// prefix, suffix, condition, minValue; appendResults reads them in the same order.
				if (((BarcodeElement) items.elementAt(i)).decimals == 1) {
					if (((BarcodeElement) items.elementAt(i)).maxValue != null)
						fields.add(((BarcodeElement) items.elementAt(i)).maxValue);
					if (((BarcodeElement) items.elementAt(i)).prefix != null)
						fields.add(((BarcodeElement) items.elementAt(i)).prefix);
					if (((BarcodeElement) items.elementAt(i)).suffix != null)
						fields.add(((BarcodeElement) items.elementAt(i)).suffix);
					if (((BarcodeElement) items.elementAt(i)).condition != null)
						fields.add(((BarcodeElement) items.elementAt(i)).condition);
					if (((BarcodeElement) items.elementAt(i)).minValue != null)
						fields.add(((BarcodeElement) items.elementAt(i)).minValue);
				}
			}
			else if (items.elementAt(i) instanceof ComputedElement) {
				// Only computed elements of type 100 or above take database columns: their source
				// first, then their second source.
				if (((ComputedElement) items.elementAt(i)).type >= 100) {
					if ((((ComputedElement) items.elementAt(i)).source != null) && 
							!((ComputedElement) items.elementAt(i)).source.hasNegatedCriterion()) {
						fields.add(((ComputedElement) items.elementAt(i)).source);
					}
					if ((((ComputedElement) items.elementAt(i)).secondSource != null) && 
							!((ComputedElement) items.elementAt(i)).secondSource.hasNegatedCriterion()) {
						fields.add(((ComputedElement) items.elementAt(i)).secondSource);
					}
				}
			}
		}
	}

    // Evaluates the linked values of the cells and adds them as text or as a combined image
    private static void addRenderedCells(DatabaseSession databaseSession, Vector result, Vector cellTemplates, Section section, LongValue recordIdValue) {
        // Adds one entry to result for each secondary content and each secondary fallback of a
        // FieldElement, in element order; other elements add nothing. appendResults reads these
        // entries with its second cursor, so the order here must match its walk.
        for (int cellIndex = 0; cellIndex < cellTemplates.size(); cellIndex++) {
            if (cellTemplates.elementAt(cellIndex) instanceof FieldElement) {
                // Get decimal format for this cell
                DecimalFormat decimalFormat = createNumberFormat(((FieldElement) cellTemplates.elementAt(cellIndex)).version, databaseSession);
                // Stack values in lines (true) or place them side by side (false)
                boolean horizontal = !((FieldElement) cellTemplates.elementAt(cellIndex)).underline;

                // Preferred value
                if (((FieldElement) cellTemplates.elementAt(cellIndex)).content != null && ((FieldElement) cellTemplates.elementAt(cellIndex)).content.isSecondary()) {
                    // Get section for data
                    Section preferredSection = ((FieldElement) cellTemplates.elementAt(cellIndex)).content.getLastTable();
                    // Get condition to filter data
                    FilterCondition preferredCondition = ((FieldElement) cellTemplates.elementAt(cellIndex)).content.withoutLast();
                    // Restrict the query to the current record
                    FilterNode preferredNode = ((FieldElement) cellTemplates.elementAt(cellIndex)).content.appendTo(new FilterNode(new FilterCondition(section.getHelper()), recordIdValue));
                    // Create list of conditions required by database session
                    Vector nodes = new Vector();
                    // The query selects only the condition without its last step, from the last
                    // table, restricted to the current record.
                    nodes.add(preferredCondition);
                    Vector conditions = new Vector();
                    conditions.add(preferredNode);

                    // Submit query to database session
                    Vector rows = databaseSession.queryFromStart(preferredSection, nodes, conditions);

                    // Images from the Images table are combined into one picture. When horizontal
                    // is true they are stacked: each is scaled to the cell width and their heights
                    // add up; otherwise each is scaled to the cell height and their widths add up.
                    // In a 400-dot-wide cell, images of 800 by 600 and 200 by 100 give heights 300
                    // and 200, so a 400 by 500 canvas.
                    if (preferredCondition.field instanceof ListField && ((ListField) preferredCondition.field).getTable() instanceof Images) {
                        int preferredWidth = 0;
                        int preferredHeight = 0;
                        if (horizontal) {
                            preferredWidth = ((Element2) cellTemplates.elementAt(cellIndex)).width;
                        } else {
                            preferredHeight = ((Element2) cellTemplates.elementAt(cellIndex)).height;
                        }
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            // A row whose value is not a LabelValue with an icon throws here and
                            // is skipped by the empty catch, adding nothing to the size.
                            try {
                                int width = ((LabelValue) row.firstElement()).data.icon.getIconWidth();
                                int height = ((LabelValue) row.firstElement()).data.icon.getIconHeight();

                                if (horizontal) {
                                    preferredHeight += (double) height / (((float) width) / preferredWidth);
                                } else {
                                    preferredWidth += (double) width / (((float) height) / preferredHeight);
                                }
                            } catch (Exception exc) {}
                        }
                        // A canvas needs both sizes positive; no usable image, or a cell of zero
                        // width or height, gives an empty text entry instead, so the entry count
                        // still matches.
                        if (preferredWidth > 0 && preferredHeight > 0) {
                            // Create transparent image
                            BufferedImage bufferedImage = new BufferedImage(preferredWidth, preferredHeight, BufferedImage.TYPE_INT_ARGB);
                            Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();

                            // Position of the next image
                            int currentX = 0;
                            int currentY = 0;

                            for (Iterator i = rows.iterator(); i.hasNext();) {
                                Vector row = (Vector) i.next();
                                try {
                                    // Here the sizes come from originalImage, while the canvas was
                                    // measured from icon. The drawn strip fills the canvas exactly
                                    // only when both have the same proportions.
                                    int width = ((LabelValue) row.firstElement()).data.originalImage.getIconWidth();
                                    int height = ((LabelValue) row.firstElement()).data.originalImage.getIconHeight();

                                    if (horizontal) {
                                        // Each image is drawn at the full cell width, its height
                                        // scaled by the same factor, and the next one starts below
                                        // it: 800 by 600 in a 400-wide cell has factor 2 and takes
                                        // 300 dots.
                                        double factor = ((float) width) / preferredWidth;
                                        // Draw image in line
                                        graphics.drawImage(((LabelValue) row.firstElement()).data.getImage().getImage(), 0, currentY, preferredWidth, (int) (height / factor), null);
                                        // Advance to the next position
                                        currentY += height / factor;
                                    } else {
                                        double factor = ((float) height) / preferredHeight;
                                        // Draw image in column
                                        graphics.drawImage(((LabelValue) row.firstElement()).data.getImage().getImage(), currentX, 0, (int) (width / factor), preferredHeight, null);
                                        // Advance to the next position
                                        currentX += width / factor;
                                    }
                                } catch (Exception exc) {}
                            }
                            // Add resulting image
                            result.add(new LabelValue(new LongValue(1L), new ImageValue(new ImageIcon(bufferedImage))));
                        } else
                            // Add empty text
                            result.add(new TextValue(""));
                    } else {
                        // Compose string from resulting values
                        StringBuilder stringBuilder = new StringBuilder();
                        // Each value is formatted with the cell's number format and the element's
                        // selected flag before its text is taken; values are joined with a line
                        // break when horizontal is true and with a space otherwise.
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            ((Value) row.firstElement()).setFormat(decimalFormat, ((FieldElement) cellTemplates.elementAt(cellIndex)).selected);
                            if (stringBuilder.length() > 0) {
                                // New line?
                                if (horizontal) {
                                    stringBuilder.append("\n");
                                } else {
                                    stringBuilder.append(" ");
                                }
                            }

                            // Hide value?
                            if (preferredCondition.field instanceof LookupField && ((LookupField) preferredCondition.field).getInputType() == 4) {
                                // Masked values keep only their length: a text of 1234 prints as
                                // four asterisks.
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < ((Value) row.firstElement()).getText().length(); j++)
                                    builder.append("*");
                                stringBuilder.append(builder);
                            } else {
                                // Omit zero values?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).required && (row.firstElement() instanceof IntValue && ((IntValue) row.firstElement()).getInteger().intValue() == 0 ||
                                                                                                        row.firstElement() instanceof CurrencyValue && ((CurrencyValue) row.firstElement()).getAmount().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof DecimalValue && ((DecimalValue) row.firstElement()).getDecimal().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof ReferenceValue && ((ReferenceValue) row.firstElement()).getId().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof NumericValue && (!((NumericValue) row.firstElement()).empty && ((NumericValue) row.firstElement()).getNumber() == 0)))
                                    continue;

                                // Display code only?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).hidden && row.firstElement() instanceof ReferenceValue) {
                                    stringBuilder.append(((ReferenceValue) row.firstElement()).getCode());
                                } else {
                                    // Otherwise the display text is used, or the code of a
                                    // reference when hidden is set. Zero values are omitted only
                                    // when the element is required: IntValue, currency amount,
                                    // decimal and reference id of 0, and a non-empty NumericValue
                                    // of 0.
                                    stringBuilder.append(((Value) row.firstElement()).getDisplayText());
                                }
                            }
                        }
                        // Add resulting string value
                        result.add(new TextValue(stringBuilder.toString()));
                    }
                }

                // Alternative value
                if (((FieldElement) cellTemplates.elementAt(cellIndex)).fallback != null && ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.isSecondary()) {
                    // Get section for data
                    Section fallbackSection = ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.getLastTable();
                    // Get condition to filter data
                    FilterCondition fallbackCondition = ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.withoutLast();
                    // Restrict the query to the current record
                    FilterNode fallbackNode = ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.appendTo(new FilterNode(new FilterCondition(section.getHelper()), recordIdValue));
                    // Create list of conditions required by database session
                    Vector nodes = new Vector();
                    // The fallback is queried the same way as the preferred value, restricted to
                    // the current record, and adds its own entry, so an element with both adds
                    // two.
                    nodes.add(fallbackCondition);
                    Vector conditions = new Vector();
                    conditions.add(fallbackNode);

                    // Submit query to database session
                    Vector rows = databaseSession.queryFromStart(fallbackSection, nodes, conditions);

                    if (fallbackCondition.field instanceof ListField && ((ListField) fallbackCondition.field).getTable() instanceof Images) {
                        int alternativeWidth = 0;
                        int alternativeHeight = 0;
                        if (horizontal) {
                            alternativeWidth = ((Element2) cellTemplates.elementAt(cellIndex)).width;
                        } else {
                            alternativeHeight = ((Element2) cellTemplates.elementAt(cellIndex)).height;
                        }
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            int width = ((LabelValue) row.firstElement()).data.icon.getIconWidth();
                            int height = ((LabelValue) row.firstElement()).data.icon.getIconHeight();

                            if (horizontal) {
                                alternativeHeight += (double) height / (((float) width) / alternativeWidth);
                            } else {
                                alternativeWidth += (double) width / (((float) height) / alternativeHeight);
                            }
                        }
                        // This canvas is TYPE_INT_RGB, whose pixels start black, so any area not
                        // covered by an image prints black; the preferred branch uses a
                        // transparent ARGB canvas.
                        if (alternativeWidth > 0 && alternativeHeight > 0) {
                            // Create opaque image
                            BufferedImage bufferedImage = new BufferedImage(alternativeWidth, alternativeHeight, BufferedImage.TYPE_INT_RGB);
                            Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();

                            // Position of the next image
                            int currentX = 0;
                            int currentY = 0;

                            for (Iterator i = rows.iterator(); i.hasNext();) {
                                Vector row = (Vector) i.next();
                                int width = ((LabelValue) row.firstElement()).data.originalImage.getIconWidth();
                                int height = ((LabelValue) row.firstElement()).data.originalImage.getIconHeight();

                                if (horizontal) {
                                    double factor = ((float) width) / alternativeWidth;
                                    // Draw image in line
                                    graphics.drawImage(((LabelValue) row.firstElement()).data.getImage().getImage(), 0, currentY, alternativeWidth, (int) (height / factor), null);
                                    // Advance to the next position
                                    currentY += height / factor;
                                } else {
                                    double factor = ((float) height) / alternativeHeight;
                                    // Draw image in column
                                    graphics.drawImage(((LabelValue) row.firstElement()).data.getImage().getImage(), currentX, 0, (int) (width / factor), alternativeHeight, null);
                                    // Advance to the next position
                                    currentX += width / factor;
                                }
                            }

                            // Add resulting image
                            result.add(new LabelValue(new LongValue(1L), new ImageValue(new ImageIcon(bufferedImage))));
                        } else
                            // Add empty text
                            result.add(new TextValue(""));
                    } else {
                        // Compose string from resulting values
                        StringBuilder builder = new StringBuilder();
                        // Text is composed as for the preferred value, with the fallback
                        // condition's field deciding whether values are masked.
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            ((Value) row.firstElement()).setFormat(decimalFormat, ((FieldElement) cellTemplates.elementAt(cellIndex)).selected);
                            if (builder.length() > 0) {
                                // New line?
                                if (horizontal) {
                                    builder.append("\n");
                                } else {
                                    builder.append(" ");
                                }
                            }
                            // Hide value?
                            if (fallbackCondition.field instanceof LookupField && ((LookupField) fallbackCondition.field).getInputType() == 4) {
                                StringBuilder starBuilder = new StringBuilder();
                                for (int j = 0; j < ((Value) row.firstElement()).getText().length(); j++)
                                    starBuilder.append("*");
                                builder.append(starBuilder);
                            } else {
                                // Omit zero values?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).required && (row.firstElement() instanceof IntValue && ((IntValue) row.firstElement()).getInteger().intValue() == 0 ||
                                                                                                        row.firstElement() instanceof CurrencyValue && ((CurrencyValue) row.firstElement()).getAmount().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof DecimalValue && ((DecimalValue) row.firstElement()).getDecimal().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof ReferenceValue && ((ReferenceValue) row.firstElement()).getId().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof NumericValue && (!((NumericValue) row.firstElement()).empty && ((NumericValue) row.firstElement()).getNumber() == 0)))
                                    continue;

                                // Display code only?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).hidden && row.firstElement() instanceof ReferenceValue)
                                    builder.append(((ReferenceValue) row.firstElement()).getCode());
                                else
                                    builder.append(((Value) row.firstElement()).getDisplayText());
                            }
                        }
                        // Add resulting string value
                        result.add(new TextValue(builder.toString()));
                    }
                }
            }
        }
    }

	/**
	 * Appends the printable values of the elements to results, in order. data holds the queried
	 * columns, read from dataPos on, and data2 the entries from addRenderedCells, read from
	 * dataPos2 on; both cursors are local, so callers pass each band's starting offsets. resId is
	 * the layout version, and rowNumber and pageNumber are printed by computed types 10 and 11.
	 */
	private static void appendResults(DatabaseSession session, Vector results, Vector data, int dataPos, Vector data2, int dataPos2, Vector elements, long resId, int rowNumber, int pageNumber) {

		for (int i = 0; i < elements.size(); i++) {

			if (elements.elementAt(i) instanceof LabelElement) {

				if (((LabelElement) elements.elementAt(i)).source != null) {

					if (!((LabelElement) elements.elementAt(i)).source.isSecondary()) {
						// A primary label source takes the next data column; blanking replaces the
						// value, but the cursor has already moved.
						results.add((Value) data.elementAt(dataPos++));
						if (((LabelElement) elements.elementAt(i)).source.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}
					else { 
						// A secondary label source adds empty text without reading data2, since
						// addRenderedCells makes no entry for labels.
						results.add(new TextValue(""));
					}

				}

			}
			else if (elements.elementAt(i) instanceof FieldElement) {

				Value val = null;

				if (((FieldElement) elements.elementAt(i)).content != null) { 

					if (((FieldElement) elements.elementAt(i)).content.isSecondary()) { 
						// Secondary content takes its entry from data2, in the order
						// addRenderedCells produced them.
						val = (Value) data2.elementAt(dataPos2++); 
					}
					else { 
						val = (Value) data.elementAt(dataPos++);
						// With resId above zero, a multiple lookup or a trimmed text column is
						// followed by one extra text column. That column is always read to keep
						// the cursor aligned, and it replaces the value only when it holds a translation.
						if (resId > 0 && ((((FieldElement) elements.elementAt(i)).content.column instanceof LookupField && ((LookupField) ((FieldElement) elements.elementAt(i)).content.column).multiple) || (((FieldElement) elements.elementAt(i)).content.column instanceof TextField && ((TextField) ((FieldElement) elements.elementAt(i)).content.column).trimmed))) { // these fields bring an extra column; a marked one replaces the value
							Value fMarkedVal = (TextValue) data.elementAt(dataPos++);
							if (((TextValue) fMarkedVal).isNotEmpty()) { val = fMarkedVal; }
						}
					}

					if (((FieldElement) elements.elementAt(i)).content.isBlanked()) { 
						val = new TextValue(""); 
					}
					// With hidden set, a reference is replaced by its description.
					if (((FieldElement) elements.elementAt(i)).hidden && val instanceof ReferenceValue) { val = ((ReferenceValue) val).getDescription(); }

				}

				if (((FieldElement) elements.elementAt(i)).fallback != null) { 

					// A content value that isEmptyValue judges filled keeps the fallback unused,
					// but the fallback's column is still skipped on data or data2, so later
					// elements read their own columns. A null or empty content value is replaced
					// by the fallback, which gets the same blanking and description rules.
					if (val != null && !isEmptyValue(val)) {
						if (((FieldElement) elements.elementAt(i)).fallback.isSecondary()) { dataPos2++; } 
						else { dataPos++; }
					}
					else {
						if (((FieldElement) elements.elementAt(i)).fallback.isSecondary()) { val = (Value) data2.elementAt(dataPos2++); }
						else { val = (Value) data.elementAt(dataPos++); }
						if (((FieldElement) elements.elementAt(i)).fallback.isBlanked()) { 
							val = new TextValue(""); 
						}
						if (((FieldElement) elements.elementAt(i)).hidden && val instanceof ReferenceValue) { 
							val = ((ReferenceValue) val).getDescription();
						}
					}

				}

				// An element with neither content nor fallback adds nothing, so a band can yield
				// fewer results than it has elements.
				if (val != null) { 
					// Each value is formatted with the number format chosen by the element's
					// version, passing the selected flag.
					val.applyFormat(createNumberFormat(((FieldElement) elements.elementAt(i)).version, session), ((FieldElement) elements.elementAt(i)).selected);
					results.add(val); 
				}

			}
			else if (elements.elementAt(i) instanceof BarcodeElement) {

				// A barcode's source is read whatever its decimals; only decimals 1 reads the five
				// extra parts, each blanked on its own.
				if (((BarcodeElement) elements.elementAt(i)).source != null) { 
					results.add((Value) data.elementAt(dataPos++));
					if (((BarcodeElement) elements.elementAt(i)).source.isBlanked()) { 
						results.setElementAt(new TextValue(""), results.size() - 1); 
					}
				}

				if (((BarcodeElement) elements.elementAt(i)).decimals == 1) {

					if (((BarcodeElement) elements.elementAt(i)).maxValue != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).maxValue.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).prefix != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).prefix.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).suffix != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).suffix.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).condition != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).condition.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

					if (((BarcodeElement) elements.elementAt(i)).minValue != null) { 
						results.add((Value) data.elementAt(dataPos++)); 
						if (((BarcodeElement) elements.elementAt(i)).minValue.isBlanked()) { 
							results.setElementAt(new TextValue(""), results.size() - 1); 
						}
					}

				}

			}
			else if (elements.elementAt(i) instanceof ComputedElement) {

				// Types 100, 101, 102, 109 and 110 combine an amount with a second value.
				// Secondary or missing sources are not read and stay null, and a blanked one
				// becomes text; either way it counts as 0 below.
				if (((ComputedElement) elements.elementAt(i)).type == 100 || ((ComputedElement) elements.elementAt(i)).type == 101 || ((ComputedElement) elements.elementAt(i)).type == 102 || ((ComputedElement) elements.elementAt(i)).type == 109 || ((ComputedElement) elements.elementAt(i)).type == 110) {

					Value source  = null;
					Value source2 = null;

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = new TextValue(""); 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = new TextValue(""); 
					}

					// The amount is brought to one scale: IntValue 7 becomes 7,000,000,
					// CurrencyValue 7 becomes 70,000 with dec 2, and a DecimalValue is taken as
					// stored with its own decimals. dec is the decimals of the result.
					long src = 0; int dec = 0;
					if (source instanceof IntValue) { src = ((Integer) source.getValue()).intValue() * 1000000L; }
					else if (source instanceof CurrencyValue) { src = ((Long) source.getValue()).longValue() * 10000L; dec = 2; }
					else if (source instanceof DecimalValue) { src = ((Long) source.getValue()).longValue(); dec = ((DecimalValue) source).getDecimals(); }

					// The second value is scaled differently: IntValue 21 becomes 2,100, a
					// CurrencyValue is taken as stored, and a DecimalValue is converted through
					// fromMicros with 2 decimals.
					long src2 = 0;
					if (source2 instanceof IntValue) { src2 = ((Integer) source2.getValue()).intValue() * 100L; }
					else if (source2 instanceof CurrencyValue) { src2 = ((Long) source2.getValue()).longValue(); }
					else if (source2 instanceof DecimalValue) { src2 = FixedPointMath.fromMicros(((Long) source2.getValue()).longValue(), 2).getCents() / 10000; }

					Value res = new TextValue("");
					// With a second IntValue of 21, type 100 multiplies by 210,000, type 101 by
					// 1,210,000 and type 109 by 790,000; type 102 divides by 1,210,000 and type
					// 110 by 210,000.
					switch (((ComputedElement) elements.elementAt(i)).type) {
						case 100:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(src2 * 100)).longValue(), dec);
							break;
						case 101:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(1000000 + src2 * 100)).longValue(), dec);
							break;
						case 102:
							res = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(src), Long.valueOf(1000000 + src2 * 100)).longValue(), dec);
							break;
						case 109:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(1000000 - src2 * 100)).longValue(), dec);
							break;
						case 110:
							res = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(src), Long.valueOf(src2 * 100)).longValue(), dec);
							break;
					}

					// The result is formatted with the element's own number format and always
					// added, even when no source was read.
					res.applyFormat(createNumberFormat(((ComputedElement) elements.elementAt(i)).version, session), ((ComputedElement) elements.elementAt(i)).selected);
					results.add(res);

				}
				// Types 107, 108, 111 and 112 subtract, add, multiply and divide two values on one
				// scale, where an IntValue is multiplied by 1,000,000 and a CalendarDate becomes
				// its day number times 1,000,000.
				if (((ComputedElement) elements.elementAt(i)).type == 107 || ((ComputedElement) elements.elementAt(i)).type == 108 || ((ComputedElement) elements.elementAt(i)).type == 111 || ((ComputedElement) elements.elementAt(i)).type == 112) {

					Value source  = null;
					Value source2 = null;

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = new TextValue(""); 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = new TextValue(""); 
					}

					long src = 0; int dec = 0; 
					if (source instanceof IntValue) { src = ((Integer) source.getValue()).intValue() * 1000000L; }
					else if (source instanceof CurrencyValue) { src = ((Long) source.getValue()).longValue() * 10000L; dec = 2; }
					else if (source instanceof DecimalValue) { src = ((Long) source.getValue()).longValue(); dec = ((DecimalValue) source).getDecimals(); }
					else if (source instanceof CalendarDate) { src = ((CalendarDate) source).toDayNumber() * 1000000L; }
					else if (source instanceof DateTime) {
						// A DateTime is reduced to its day number when the other side is a
						// CalendarDate and otherwise uses its day-and-time number, so a date and a
						// date-time compare by day.
						if (source2 instanceof CalendarDate) { src = ((DateTime) source).toDayNumber() * 1000000L; } 
						else { src = ((DateTime) source).toDayTimeNumber() * 1000000L; }
					}

					long src2 = 0;
					if (source2 instanceof IntValue) { src2 = ((Integer) source2.getValue()).intValue() * 1000000L; }
					else if (source2 instanceof CurrencyValue) { src2 = ((Long) source2.getValue()).longValue() * 10000L; }
					else if (source2 instanceof DecimalValue) { src2 = ((Long) source2.getValue()).longValue(); }
					else if (source2 instanceof CalendarDate) { src2 = ((CalendarDate) source2).toDayNumber() * 1000000L; }
					else if (source2 instanceof DateTime) {
						if (source instanceof CalendarDate) { src2 = ((DateTime) source2).toDayNumber() * 1000000L; } 
						else { src2 = ((DateTime) source2).toDayTimeNumber() * 1000000L; }
					}

					// Two dates with day numbers 3 apart give src - src2 = 3,000,000 for type 107;
					// dec stays 0 because only a currency or decimal first source sets it.
					Value res = new TextValue("");
					switch (((ComputedElement) elements.elementAt(i)).type) {
						case 107:
							res = FixedPointMath.fromMicros(src - src2, dec);
							break;
						case 108:
							res = FixedPointMath.fromMicros(src + src2, dec);
							break;
						case 111:
							res = FixedPointMath.fromMicros(FixedPointMath.multiplyRoundMicros(Long.valueOf(src), Long.valueOf(src2)).longValue(), dec);
							break;
						case 112:
							res = FixedPointMath.fromMicros(FixedPointMath.divideToMicros(Long.valueOf(src), Long.valueOf(src2)).longValue(), dec);
							break;
					}

					res.applyFormat(createNumberFormat(((ComputedElement) elements.elementAt(i)).version, session), ((ComputedElement) elements.elementAt(i)).selected);
					results.add(res);

				}
				// Types 103 to 106 print the day, month number, month name or year of a date. The
				// source is used when it is a date; when it is not, or is an empty date, the
				// second source replaces it if that is a date. When neither is a date, empty text
				// is added.
				if (((ComputedElement) elements.elementAt(i)).type >= 103 && ((ComputedElement) elements.elementAt(i)).type <= 106) {

					Value source  = null;
					Value source2 = null;
					String sVal = "";

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = new TextValue(""); 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = new TextValue(""); 
					}

					Value use = null;
					if (source instanceof CalendarDate || source instanceof DateTime) { use = source; }
					if (use == null || use.isEmpty()) { if (source2 instanceof CalendarDate || source2 instanceof DateTime) { use = source2; } }

					if (use != null) {
						switch (((ComputedElement) elements.elementAt(i)).type) {
							case 103:
								if (use instanceof CalendarDate) { sVal = String.valueOf(((CalendarDate) use).getDay()); } 
								else { sVal = String.valueOf(((DateTime) use).getDay()); }
								break;
							case 104:
								if (use instanceof CalendarDate) { sVal = String.valueOf(((CalendarDate) use).getMonth()); } 
								else { sVal = String.valueOf(((DateTime) use).getMonth()); }
								break;
							case 105:
								// monthName is given a zero-based month, so March, month 3, is
								// looked up as 2.
								if (use instanceof CalendarDate) { sVal = Messages.monthName(((CalendarDate) use).getMonth() - 1); } 
								else { sVal = Messages.monthName(((DateTime) use).getMonth() - 1); }
								break;
							case 106:
								if (use instanceof CalendarDate) { sVal = String.valueOf(((CalendarDate) use).getYear()); } 
								else { sVal = String.valueOf(((DateTime) use).getYear()); }
								break;
						}
					}

					results.add(new TextValue(sVal));

				}
				// Type 113 prints a text stored for the record a reference points to. Blanked
				// sources become null here rather than empty text, so the second source is tried
				// instead.
				if (((ComputedElement) elements.elementAt(i)).type == 113) {

					Value source  = null;
					Value source2 = null;
					String sVal = "";

					if (((ComputedElement) elements.elementAt(i)).source != null && !((ComputedElement) elements.elementAt(i)).source.isSecondary()) {
						source = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).source != null && ((ComputedElement) elements.elementAt(i)).source.isBlanked()) { 
						source = null; 
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && !((ComputedElement) elements.elementAt(i)).secondSource.isSecondary()) {
						source2 = (Value) data.elementAt(dataPos++);
					}

					if (((ComputedElement) elements.elementAt(i)).secondSource != null && ((ComputedElement) elements.elementAt(i)).secondSource.isBlanked()) { 
						source2 = null; 
					}

					Value use = null;
					if (source != null) { use = source; }
					if (use == null || use.isEmpty()) { use = source2; }

					// Only a non-empty ReferenceValue is looked up, and only when its column
					// references a TablaBase that InternalTableCatalog indexes. The text is column
					// 2 of the first row of session table 353 that matches the table index and the
					// record key.
					if (use != null && !use.isEmpty() && use instanceof ReferenceValue) {
						LongValue objId = ((ReferenceValue) use).getKey();
						// srcTmp is the condition that produced use, so the referenced table comes
						// from the source actually used.
						FilterCondition srcTmp = (use == source2) ? ((ComputedElement) elements.elementAt(i)).secondSource : ((ComputedElement) elements.elementAt(i)).source;
						if (srcTmp.column instanceof ListField && ((ListField) srcTmp.column).getReferencedTable() instanceof TablaBase) {
							TablaBase objTable = (TablaBase) ((ListField) srcTmp.column).getReferencedTable();
							LongValue objTableId = InternalTableCatalog.getInstance().indexOf(objTable);
							if (objTableId != null) {
								AttachmentBaseTable attachTable = (AttachmentBaseTable) session.sessionHelper.getTable(353);
								Vector cols = new Vector();
								cols.add(new FilterCondition(attachTable.getColumn(2)));
								Vector filters = new Vector();
								filters.add(new FilterNode(new FilterCondition(attachTable.getColumn(0)), objTableId));
								filters.add(new FilterNode(new FilterCondition(attachTable.getColumn(1)), objId));
								Vector result = session.queryFromStart(attachTable, cols, filters);
								if (!result.isEmpty()) { sVal = ((Value) ((Vector) result.get(0)).get(0)).getText(); }
							}
						}
					}

					results.add(new TextValue(sVal));

				}
				// Types 10 and 11 read no data: they print the rowNumber and pageNumber arguments
				// as text.
				if (((ComputedElement) elements.elementAt(i)).type == 10) {
					results.add(new TextValue(String.valueOf(rowNumber)));
				}
				else if (((ComputedElement) elements.elementAt(i)).type == 11) {
					results.add(new TextValue(String.valueOf(pageNumber)));
				}
			}

		}

	}
	/**
	 * Construye un informe o etiqueta.
	 * 
	 * @param s Sesión.
	 * @param t1 Tabla principal.
	 * @param p Diseño de informe o etiqueta.
	 * @param h Registros a imprimir.
	 * @param type Tipo de salida.
	 * @return Documento impreso.
	 */
	public static PrintDocument buildDocument(DatabaseSession s,Section t1,PrintLayout p,Vector h,int type){
		// Runs buildDocumentWithMaps without related records, field values or summary text.
		return buildDocumentWithMaps(s, t1, p, h, null, type, null, null);
	}
	
	/**
	 * Construye un informe o etiqueta.
	 * 
	 * @param s Sesión.
	 * @param t1 Tabla principal.
	 * @param p Diseño de informe o etiqueta.
	 * @param h Registros a imprimir.
	 * @param f Registros relacionados.
	 * @param type Tipo de salida.
	 * @param m1 Valores por campo.
	 * @param multipleSummary Texto para los campos de resumen.
	 * @return Documento impreso.
	 */
	public static PrintDocument buildDocumentWithMaps(DatabaseSession s,Section t1,PrintLayout p,Vector h,Vector f,int type,HashMap m1,String multipleSummary){
		// Components of each band are sorted into their natural order first, and the prompts and
		// values below follow that order. The sort changes the layout passed in.
		Collections.sort(p.headerBand.components);
		Collections.sort(p.detailBand.components);
		Collections.sort(p.footerBand.components);
		Collections.sort(p.summaryBand.components);
		Collections.sort(p.groupBand.components);
		Collections.sort(p.pageBand.components);
		
		PrintDocument s1=new PrintDocument();
		
		// stream stays null unless type 2 opens it, and is closed at the end only when set.
		FileOutputStream stream=null;
		
		// Type 2 writes HTML into a new temporary file whose stream stays open until the end; type
		// 3 starts an empty PDF. Other types write neither.
		if(type==2){
			s1.file=FileDialogs.createTempFile("html_print", ".html");
			try{
				stream=new FileOutputStream(s1.file);
			}
			catch(FileNotFoundException e){
				e.printStackTrace();
			}
		}
		else if(type==3){
			s1.document=new PDDocument();
			s1.properties = new HashMap();
		}
		
		// Valores de los campos calculados, en el orden de las bandas
		Vector values=new Vector();
		// values gets one entry per computed element of type 3, 5 or 8, band after band in the
		// order header, detail, footer, summary, group, page. Type 3 asks the user with the
		// element's pattern as prompt, type 5 looks the pattern up in m1 and type 8 uses
		// multipleSummary; a missing map or summary adds null so positions are kept.
		int index;
		// One text panel is reused for every prompt and cleared before each.
		TextFieldPanel textField=new TextFieldPanel(30);
		
		for(index=0;index<p.headerBand.components.size();index++){
			if(p.headerBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.headerBand.components.elementAt(index)).type==3){
					textField.setText7("");
					Dialogs.showPanel(textField,((ComputedElement)p.headerBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getText5()));
				}
				else if(((ComputedElement)p.headerBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.headerBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.headerBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.detailBand.components.size();index++){
			if(p.detailBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.detailBand.components.elementAt(index)).type==3){
					textField.setText7("");
					Dialogs.showPanel(textField,((ComputedElement)p.detailBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getText5()));
				}
				else if(((ComputedElement)p.detailBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.detailBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.detailBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.footerBand.components.size();index++){
			if(p.footerBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.footerBand.components.elementAt(index)).type==3){
					textField.setText7("");
					Dialogs.showPanel(textField,((ComputedElement)p.footerBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getText5()));
				}
				else if(((ComputedElement)p.footerBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.footerBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.footerBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.summaryBand.components.size();index++){
			if(p.summaryBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.summaryBand.components.elementAt(index)).type==3){
					textField.setText7("");
					Dialogs.showPanel(textField,((ComputedElement)p.summaryBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getText5()));
				}
				else if(((ComputedElement)p.summaryBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.summaryBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.summaryBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.groupBand.components.size();index++){
			if(p.groupBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.groupBand.components.elementAt(index)).type==3){
					textField.setText7("");
					Dialogs.showPanel(textField,((ComputedElement)p.groupBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getText5()));
				}
				else if(((ComputedElement)p.groupBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.groupBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.groupBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		for(index=0;index<p.pageBand.components.size();index++){
			if(p.pageBand.components.elementAt(index) instanceof ComputedElement){
				if(((ComputedElement)p.pageBand.components.elementAt(index)).type==3){
					textField.setText7("");
					Dialogs.showPanel(textField,((ComputedElement)p.pageBand.components.elementAt(index)).pattern);
					values.add(new TextValue(textField.getText5()));
				}
				else if(((ComputedElement)p.pageBand.components.elementAt(index)).type==5){
					if(m1!=null){
						values.add((Value)m1.get(((ComputedElement)p.pageBand.components.elementAt(index)).pattern));
					}
					else{
						values.add(null);
					}
				}
				else if(((ComputedElement)p.pageBand.components.elementAt(index)).type==8){
					if(multipleSummary!=null){
						values.add(new TextValue(multipleSummary));
					}
					else{
						values.add(null);
					}
				}
			}
		}
		// Each record is built once per page label of getPageOrder, in that order.
		Vector order=p.getPageOrder();
		// When the printed table is the layout's primary form, each key in h is a record of that
		// form.
		if(t1.equals(p.primaryForm)){
			PrintDocument document;
			for(LongValue i:(Vector<LongValue>)h){
				for(index=0;index<order.size();index++){
					// The output type goes into buildSection's pageNumber argument, and values
					// into its extraRows.
					document=buildSection(s, p, i, p.getLabel((Integer)order.elementAt(index)), f, type,s1,values);
					if(document!=null){
						if(type==1){
							// With at most one page label and at most one record, printerSettings
							// is kept so pages can be produced on demand; any other combination
							// pulls every page at once.
							if(order.size()<=1&&h.size()<=1){
								s1.printerSettings=document.printerSettings;
							}
							else{
								// Vuelca las páginas pendientes a la lista de elementos
								while(document.printerSettings.getPageCount()!=document.elements.size()){
									document.elements.add(document.printerSettings.getPage(document.elements.size()));
								}
							}
						}
						s1.elements.addAll(document.elements);
						if(type==2){
							try{
								// Each section's HTML comes from document.name, encoded with the
								// platform's default charset.
								stream.write(document.name.getBytes());
							}
							catch(IOException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		else{
			// Otherwise h holds keys of t1, which are grouped by their mainForm record; the query
			// returns pairs of mainForm and t1 keys sorted by mainForm.
			Vector c=new Vector();
			c.add(new FilterCondition(p.mainForm));
			c.add(new FilterCondition(t1.getHelper()));
			Vector f1=new Vector();
			f1.add(new FilterNode(new FilterCondition(t1.getHelper()),h));
			Vector queryResult=s.queryOrderedFull(t1, c, f1, 0, new FilterCondition(p.mainForm), SortOrder.ASCENDING, false);
			
			//Agrupa resultados
			
			PrintDocument document;
			LongValue obj;
			
			Vector headers=new Vector();
			Vector values1=new Vector();
			
			obj=null;
			
			for(Vector row:(Vector<Vector>)queryResult){
				
				// Consecutive rows with the same mainForm key form one group, which relies on the
				// sort above. Rows (A,1), (A,2), (B,3) give headers A and B with key lists [1,2]
				// and [3].
				if(obj==null||!obj.equals(row.elementAt(0))){
					obj=(LongValue)row.elementAt(0);
					headers.add(obj);
					values1.add(new Vector());
				}
				
				((Vector)values1.lastElement()).add((LongValue)row.elementAt(1));
			}
			
			for(index=0;index<headers.size();index++){
				
				for(int index1=0;index1<order.size();index1++){
					
					// Each mainForm record is built once per page label, with only its own t1 keys
					// as linked keys.
					document=buildSection(s,p,(LongValue)headers.elementAt(index),
							p.getLabel((Integer)order.elementAt(index1)),
							(Vector)values1.elementAt(index),type,s1,values);
					
					if(document!=null){
						if(type==1){
							// Here pages are always pulled at once, without the single-page
							// exception of the primary-form branch.
							while(document.printerSettings.getPageCount()!=document.elements.size()){
								document.elements.add(document.printerSettings.getPage(document.elements.size()));
							}
						}
						
						s1.elements.addAll(document.elements);
						if(type==2){
							try{
								stream.write(document.name.getBytes());
							}
							catch(IOException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		// Only type 2 opened a stream; it is closed after all sections are written.
		if(stream!=null){
			try{
				stream.close();
			}
			catch(IOException e){
				e.printStackTrace();
			}
		}
		return s1;
	}
	/**
	 * Builds one section of a form layout for a record and returns CellPainter's document. Header
	 * values come from the primary form, detail rows from the secondary form filtered by recordKey
	 * and linkedKeys, company values from computed type 0, aggregates from type 9 and terms texts
	 * from type 6. pageNumber is the output type handed to buildLayout, and extraRows are the
	 * prompt values.
	 */
	private static PrintDocument buildSection(DatabaseSession dataAccess, PrintLayout layout, LongValue recordKey, String title,
			Vector linkedKeys, int pageNumber, PrintDocument document, Vector extraRows)
	{
		CellPainter painter = new CellPainter(layout);
		Vector headerValues = new Vector<>();
		Vector detailRows = new Vector<>();
		Vector contextValues = new Vector<>();
		Vector aggregates = new Vector<>();
		Vector formulas = new Vector<>();

		if (layout.primaryForm != null)
		{
			Vector columns = new Vector<>();
			int titleOffset = 0;

			// The source filter, when set, is the first column and its value the first header
			// value; titleOffset makes the report header's values start after it.
			if (layout.sourceFilter != null)
			{
				columns.add(layout.sourceFilter);
				titleOffset++;
			}

			// The five band lists are collected one after another into one query, and each band's
			// starting column is noted so appendResults can find it. With a source filter and two
			// report header columns, the page header starts at 3.
			collectFields(columns, layout.reportHeader.elements, layout.version);
			int pageHeaderStart = columns.size();
			collectFields(columns, layout.pageHeader.elements, layout.version);
			int pageFooterStart = columns.size();
			collectFields(columns, layout.pageFooter.elements, layout.version);
			int reportFooterStart = columns.size();
			collectFields(columns, layout.reportFooter.elements, layout.version);
			int summaryStart = columns.size();
			collectFields(columns, layout.summary.elements, layout.version);

			Vector values = new Vector<>();

			// With no columns nothing is queried and values stays empty; otherwise the record is
			// read with queryByAgent keyed by recordKey.
			if (columns.size() > 0)
			{
				values = dataAccess.queryByAgent(layout.primaryForm, columns, recordKey);

				// Masked text fields print one asterisk per character.
				for (int index = 0; index < columns.size(); index++)
				{
					if (((FilterCondition) columns.elementAt(index)).column instanceof LookupField
							&& ((LookupField) ((FilterCondition) columns.elementAt(index)).column).format() == 4)
					{
						StringBuilder builder = new StringBuilder();

						for (int character = 0; character < ((Value) values.elementAt(index)).getText().length(); character++)
							builder.append("*");

						values.setElementAt(new TextValue(builder.toString()), index);
					}
				}
			}

			if (layout.sourceFilter != null)
				headerValues.add((Value) values.firstElement());

			// Rendered cells are collected band by band into one list, each band's start noted the
			// same way as for the columns.
			Vector cells = new Vector<>();

			addRenderedCells(dataAccess, cells, layout.reportHeader.elements, layout.primaryForm, recordKey);
			int pageHeaderCells = cells.size();
			addRenderedCells(dataAccess, cells, layout.pageHeader.elements, layout.primaryForm, recordKey);
			int pageFooterCells = cells.size();
			addRenderedCells(dataAccess, cells, layout.pageFooter.elements, layout.primaryForm, recordKey);
			int reportFooterCells = cells.size();
			addRenderedCells(dataAccess, cells, layout.reportFooter.elements, layout.primaryForm, recordKey);
			int summaryCells = cells.size();
			addRenderedCells(dataAccess, cells, layout.summary.elements, layout.primaryForm, recordKey);

			// All five bands write into headerValues, each reading data and rendered cells from
			// its own start; layout.version is passed as resId, so the extra text column of
			// multiple lookups and trimmed texts is read where present.
			appendResults(dataAccess, headerValues, values, titleOffset, cells, 0, layout.reportHeader.elements, layout.version, 1, 1);
			appendResults(dataAccess, headerValues, values, pageHeaderStart, cells, pageHeaderCells, layout.pageHeader.elements, layout.version, 1, 1);
			appendResults(dataAccess, headerValues, values, pageFooterStart, cells, pageFooterCells, layout.pageFooter.elements, layout.version, 1, 1);
			appendResults(dataAccess, headerValues, values, reportFooterStart, cells, reportFooterCells, layout.reportFooter.elements, layout.version, 1, 1);
			appendResults(dataAccess, headerValues, values, summaryStart, cells, summaryCells, layout.summary.elements, layout.version, 1, 1);
		}

		if (layout.secondaryForm != null)
		{
			int ordered = 0;

			// Detail rows are ordered when the secondary form has an order field owned by
			// mainForm; that field is then the first column.
			if (layout.secondaryForm.getOrderField() != null && layout.secondaryForm.getOrderOwner().equals(layout.mainForm))
				ordered = 1;

			Vector columns = new Vector<>();

			if (ordered != 0)
				columns.add(new FilterCondition(layout.secondaryForm.getOrderField()));

			if (layout.dataFilter != null)
				columns.add(layout.dataFilter);

			// Column order is order field (optional), data filter (optional), key, then the detail
			// fields. Each leading column is stripped from the row once used, leaving the key and
			// then the values for appendResults.
			columns.add(new FilterCondition(layout.secondaryForm.getKeyField()));
			collectFields(columns, layout.detail.elements, layout.version);

			Vector filters = new Vector<>();

			// Detail rows belong to recordKey through mainForm, and linkedKeys, when given,
			// further limits them to those secondary records.
			filters.add(new FilterNode(new FilterCondition(layout.mainForm), recordKey));

			if (linkedKeys != null)
			{
				filters.add(new FilterNode(new FilterCondition(layout.secondaryForm.getKeyField()),
						linkedKeys));
			}

			Vector rows = new Vector<>();

			if (columns.size() > 0)
			{
				rows = dataAccess.queryFromStart(layout.secondaryForm, columns, filters);

				// Masked text fields print one asterisk per character.
				for (int index = 0; index < columns.size(); index++)
				{
					if (((FilterCondition) columns.elementAt(index)).column instanceof LookupField
							&& ((LookupField) ((FilterCondition) columns.elementAt(index)).column).format() == 4)
					{
						for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
						{
							StringBuilder builder = new StringBuilder();

							for (int character = 0; character < ((Value) ((Vector) rows.elementAt(rowIndex))
									.elementAt(index)).getText().length(); character++)
								builder.append("*");

							((Vector) rows.elementAt(rowIndex))
									.setElementAt(new TextValue(builder.toString()), index);
						}
					}
				}
			}

			// Rows are sorted on the order column as Comparable values before that column is
			// stripped.
			if (ordered != 0)
				rows.sort(Comparator.comparing(row -> (Comparable) ((Vector) row).get(0)));

			Vector rowCells = new Vector<>();
			int rowNumber = 1;

			for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
			{
				// A data filter column gives the number of copies of the row: text 3 prints it
				// three times, 2.7 twice, unparsable text once and anything above 1000 once; 0 or
				// below prints no copy.
				int copies = 1;

				if (ordered != 0)
					((Vector) rows.elementAt(rowIndex)).removeElementAt(0);

				if (layout.dataFilter != null)
				{
					try
					{
						copies = (int) Double.parseDouble(((Value) ((Vector) rows.elementAt(rowIndex))
								.elementAt(0)).getText());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					if (copies > 1000)
						copies = 1;

					((Vector) rows.elementAt(rowIndex)).removeElementAt(0);
				}

				rowCells.add(new Vector());
				// Rendered cells are computed once per row from its key and reused by every copy.
				addRenderedCells(dataAccess, (Vector) rowCells.lastElement(), layout.detail.elements, layout.secondaryForm,
						(LongValue) ((Vector) rows.elementAt(rowIndex)).elementAt(0));
				((Vector) rows.elementAt(rowIndex)).removeElementAt(0);

				for (int copy = 0; copy < copies; copy++)
				{
					detailRows.add(new Vector());
					// Each copy is a separate detail row. The copy number goes into rowNumber and
					// the running counter into pageNumber, so type 10 prints the copy number and
					// type 11 the running count.
					appendResults(dataAccess, (Vector) detailRows.lastElement(), (Vector) rows.elementAt(rowIndex), 0,
							(Vector) rowCells.elementAt(rowIndex), 0, layout.detail.elements, layout.version, copy + 1, rowNumber++);
				}
			}

			// Walk the detail elements in column order; cumulative fields get their column accumulated.
			int columnIndex = 0;

			// columnIndex counts value columns in the order appendResults adds them, so dontRepeat
			// blanks the column of each required field. Labels and fields count when they have a
			// source or content, computed elements when takesColumn says so, and barcodes one
			// column per present part.
			for (int position = 0; position < layout.detail.elements.size(); position++)
			{
				if (layout.detail.elements.elementAt(position) instanceof LabelElement)
				{
					if (((LabelElement) layout.detail.elements.elementAt(position)).source != null)
						columnIndex++;
				}
				else if (layout.detail.elements.elementAt(position) instanceof FieldElement)
				{
					if (((FieldElement) layout.detail.elements.elementAt(position)).content != null)
					{
						if (((FieldElement) layout.detail.elements.elementAt(position)).required)
							dontRepeat(detailRows, columnIndex);

						columnIndex++;
					}
				}
				else if (layout.detail.elements.elementAt(position) instanceof ComputedElement)
				{
					if (takesColumn((ComputedElement) layout.detail.elements.elementAt(position)))
						columnIndex++;
				}
				else if (layout.detail.elements.elementAt(position) instanceof BarcodeElement)
				{
					if (((BarcodeElement) layout.detail.elements.elementAt(position)).decimals != 1)
					{
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).source != null)
							columnIndex++;
					}
					else
					{
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).source != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).maxValue != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).prefix != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).suffix != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).condition != null)
							columnIndex++;
						if (((BarcodeElement) layout.detail.elements.elementAt(position)).minValue != null)
							columnIndex++;
					}
				}
			}
		}

		// Computed type 0 elements with a source, from every band in band order, are read in one
		// query from session table 86 keyed by the global company.
		Vector fixedColumns = new Vector<>();

		for (int position = 0; position < layout.reportHeader.elements.size(); position++)
		{
			if (layout.reportHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).source != null)
				fixedColumns.add(((ComputedElement) layout.reportHeader.elements.elementAt(position)).source);
		}

		for (int position = 0; position < layout.pageHeader.elements.size(); position++)
		{
			if (layout.pageHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).source != null)
				fixedColumns.add(((ComputedElement) layout.pageHeader.elements.elementAt(position)).source);
		}

		for (int position = 0; position < layout.detail.elements.size(); position++)
		{
			if (layout.detail.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.detail.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.detail.elements.elementAt(position)).source != null)
				fixedColumns.add(((ComputedElement) layout.detail.elements.elementAt(position)).source);
		}

		for (int position = 0; position < layout.pageFooter.elements.size(); position++)
		{
			if (layout.pageFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).source != null)
				fixedColumns.add(((ComputedElement) layout.pageFooter.elements.elementAt(position)).source);
		}

		for (int position = 0; position < layout.reportFooter.elements.size(); position++)
		{
			if (layout.reportFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).source != null)
				fixedColumns.add(((ComputedElement) layout.reportFooter.elements.elementAt(position)).source);
		}

		for (int position = 0; position < layout.summary.elements.size(); position++)
		{
			if (layout.summary.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.summary.elements.elementAt(position)).type == 0
					&& ((ComputedElement) layout.summary.elements.elementAt(position)).source != null)
				fixedColumns.add(((ComputedElement) layout.summary.elements.elementAt(position)).source);
		}

		if (fixedColumns.size() > 0)
			contextValues = dataAccess.queryByAgent(dataAccess.sessionHelper.getTable(86), fixedColumns, CompanySelector.getGlobalCompany());

		// Type 9 elements with a source become aggregate cells over the secondary form, built as
		// Cell2(4) and computed by one queryCombined restricted like the detail rows.
		if (layout.secondaryForm != null)
		{
			Vector aggregateList = new Vector<>();

			for (int position = 0; position < layout.reportHeader.elements.size(); position++)
			{
				if (layout.reportHeader.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).source != null)
				{
					aggregateList.add(new Cell2(4));
					((Cell2) aggregateList.lastElement()).leftOutput = ((ComputedElement) layout.reportHeader.elements.elementAt(position)).source;
				}
			}

			for (int position = 0; position < layout.pageHeader.elements.size(); position++)
			{
				if (layout.pageHeader.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).source != null)
				{
					aggregateList.add(new Cell2(4));
					((Cell2) aggregateList.lastElement()).leftOutput = ((ComputedElement) layout.pageHeader.elements.elementAt(position)).source;
				}
			}

			for (int position = 0; position < layout.detail.elements.size(); position++)
			{
				if (layout.detail.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.detail.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.detail.elements.elementAt(position)).source != null)
				{
					aggregateList.add(new Cell2(4));
					((Cell2) aggregateList.lastElement()).leftOutput = ((ComputedElement) layout.detail.elements.elementAt(position)).source;
				}
			}

			for (int position = 0; position < layout.pageFooter.elements.size(); position++)
			{
				if (layout.pageFooter.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).source != null)
				{
					aggregateList.add(new Cell2(4));
					((Cell2) aggregateList.lastElement()).leftOutput = ((ComputedElement) layout.pageFooter.elements.elementAt(position)).source;
				}
			}

			for (int position = 0; position < layout.reportFooter.elements.size(); position++)
			{
				if (layout.reportFooter.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).source != null)
				{
					aggregateList.add(new Cell2(4));
					((Cell2) aggregateList.lastElement()).leftOutput = ((ComputedElement) layout.reportFooter.elements.elementAt(position)).source;
				}
			}

			for (int position = 0; position < layout.summary.elements.size(); position++)
			{
				if (layout.summary.elements.elementAt(position) instanceof ComputedElement
						&& ((ComputedElement) layout.summary.elements.elementAt(position)).type == 9
						&& ((ComputedElement) layout.summary.elements.elementAt(position)).source != null)
				{
					aggregateList.add(new Cell2(4));
					((Cell2) aggregateList.lastElement()).leftOutput = ((ComputedElement) layout.summary.elements.elementAt(position)).source;
				}
			}

			if (!aggregateList.isEmpty())
			{
				Vector filters = new Vector<>();

				filters.add(new FilterNode(new FilterCondition(layout.mainForm), recordKey));

				if (linkedKeys != null)
				{
					filters.add(new FilterNode(new FilterCondition(layout.secondaryForm.getKeyField()),
							linkedKeys));
				}

				Vector groupColumns = new Vector<>();

				aggregates = dataAccess.queryCombined(aggregateList, layout.secondaryForm, groupColumns, filters, false);
			}
		}

		new Vector<>().add(new FilterCondition(dataAccess.sessionHelper.getTable(270).getField(2)));

		// Type 6 elements get the terms text for their value2, with layout.version as translation
		// key, in band order.
		for (int position = 0; position < layout.reportHeader.elements.size(); position++)
		{
			if (layout.reportHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportHeader.elements.elementAt(position)).type == 6)
				formulas.add(hover(dataAccess, ((ComputedElement) layout.reportHeader.elements.elementAt(position)).value2, layout.version));
		}

		for (int position = 0; position < layout.pageHeader.elements.size(); position++)
		{
			if (layout.pageHeader.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageHeader.elements.elementAt(position)).type == 6)
				formulas.add(hover(dataAccess, ((ComputedElement) layout.pageHeader.elements.elementAt(position)).value2, layout.version));
		}

		for (int position = 0; position < layout.detail.elements.size(); position++)
		{
			if (layout.detail.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.detail.elements.elementAt(position)).type == 6)
				formulas.add(hover(dataAccess, ((ComputedElement) layout.detail.elements.elementAt(position)).value2, layout.version));
		}

		for (int position = 0; position < layout.pageFooter.elements.size(); position++)
		{
			if (layout.pageFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.pageFooter.elements.elementAt(position)).type == 6)
				formulas.add(hover(dataAccess, ((ComputedElement) layout.pageFooter.elements.elementAt(position)).value2, layout.version));
		}

		for (int position = 0; position < layout.reportFooter.elements.size(); position++)
		{
			if (layout.reportFooter.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.reportFooter.elements.elementAt(position)).type == 6)
				formulas.add(hover(dataAccess, ((ComputedElement) layout.reportFooter.elements.elementAt(position)).value2, layout.version));
		}

		for (int position = 0; position < layout.summary.elements.size(); position++)
		{
			if (layout.summary.elements.elementAt(position) instanceof ComputedElement
					&& ((ComputedElement) layout.summary.elements.elementAt(position)).type == 6)
				formulas.add(hover(dataAccess, ((ComputedElement) layout.summary.elements.elementAt(position)).value2, layout.version));
		}

		// The second-to-last argument is the output type received as pageNumber, and 0 fills the
		// slot createReport uses for its count of leading zero keys.
		return(painter.buildLayout(headerValues, detailRows, contextValues, formulas, extraRows, aggregates, 0, title, pageNumber, document));
	}
    /**
     * Builds a report whose detail rows, when the layout has a secondary form but no primary form,
     * come from the browserKeys records with the footer band as template. Company values,
     * aggregates, terms texts and prompts are then gathered as in buildSection. Output type 3
     * supplies a new PDF, all pages are pulled before returning, and an HTML copy is written to a
     * temporary file.
     */
    public static PrintDocument createReport(DatabaseSession dataSession, PrintLayout printLayout, Vector browserKeys, int browserType) {
        Vector headerRows;
        Vector detailRows;
        Vector agentCellRecords;
        Vector summaryResults;
        Vector cellRecords;
        // Sorting reorders each band's rows in place, and every later walk uses that order.
        Collections.sort(printLayout.headerBand.rows);
        Collections.sort(printLayout.detailBand.rows);
        Collections.sort(printLayout.footerBand.rows);
        Collections.sort(printLayout.summaryBand.rows);
        Collections.sort(printLayout.groupBand.rows);
        Collections.sort(printLayout.pageBand.rows);
        CellPainter cellPainter = new CellPainter(printLayout);
        headerRows = new Vector<>();
        detailRows = new Vector<>();
        agentCellRecords = new Vector<>();
        summaryResults = new Vector<>();
        cellRecords = new Vector<>();
        // Detail rows are built only for a secondary form without a primary form.
        if (printLayout.secondaryForm != null && printLayout.primaryForm == null) {
            Vector dataFilters = new Vector<>();
            if (printLayout.dataFilter != null) {
                dataFilters.add(printLayout.dataFilter);
            }
            // Columns are data filter (optional), the helper key, then the footer fields; rows are
            // matched against browserKeys on the helper key.
            dataFilters.add(new FilterCondition(printLayout.secondaryForm.getHelper()));
            ReportBuilder.collectFields(dataFilters, printLayout.footerBand.rows, printLayout.version);
            Vector browserRows = new Vector<>();
            Vector filterNodes = new Vector<>();
            filterNodes.add(new FilterNode(new FilterCondition(printLayout.secondaryForm.getHelper()), browserKeys));
            // dataFilters always holds at least the helper key, so this query always runs.
            if (dataFilters.size() > 0) {
                browserRows = dataSession.queryFromStart(printLayout.secondaryForm, dataFilters, filterNodes);
            }
            Vector sourceRows = browserRows;
            Vector selectedRows = new Vector<>();
            int index;
            // Rows are put in browserKeys order by comparing each key with column 1 when a data
            // filter precedes it, and column 0 otherwise. Unmatched keys are skipped, and matched
            // rows are cloned so stripping columns does not change the query result.
            for (index = 0; index < browserKeys.size(); ++index) {
                for (int inner = 0; inner < sourceRows.size(); ++inner) {
                    if (!((LongValue) browserKeys.elementAt(index)).equals(((Vector) sourceRows.elementAt(inner)).elementAt(printLayout.dataFilter != null ? 1 : 0))) continue;
                    selectedRows.add(((Vector) sourceRows.elementAt(inner)).clone());
                    break;
                }
            }
            // repeatCount numbers the detail rows across all copies and goes into appendResults as
            // pageNumber.
            Vector rowCopies = new Vector<>();
            int repeatCount = 1;
            for (index = 0; index < selectedRows.size(); ++index) {
                int repeat = 1;
                if (printLayout.dataFilter != null) {
                    // the first column holds how many copies of the row to print
                    try {
                        // Same copy rules as buildSection: 3 prints three rows, 2.7 two,
                        // unreadable text one, and anything above 1000 one.
                        repeat = (int)Double.parseDouble(((Value)((Vector)selectedRows.elementAt(index)).elementAt(0)).asText());
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (repeat > 1000) {
                        repeat = 1;
                    }
                    ((Vector)selectedRows.elementAt(index)).removeElementAt(0);
                }
                rowCopies.add(new Vector());
                // Cells are rendered from the row's key, which is then removed so the values start
                // at position 0.
                ReportBuilder.addRenderedCells(dataSession, (Vector)rowCopies.lastElement(), printLayout.footerBand.rows, printLayout.secondaryForm, (LongValue)((Vector)selectedRows.elementAt(index)).elementAt(0));
                ((Vector)selectedRows.elementAt(index)).removeElementAt(0);
                for (int copy = 0; copy < repeat; ++copy) {
                    detailRows.add(new Vector());
                    ReportBuilder.appendResults(dataSession, (Vector)detailRows.lastElement(), (Vector)selectedRows.elementAt(index), 0, (Vector)rowCopies.elementAt(index), 0, printLayout.footerBand.rows, printLayout.version, copy + 1, repeatCount++);
                }
            }
            // elementIndex tracks the value column each footer element occupies in a detail row,
            // in sorted footer order, so clearDuplicates gets the column of a required field.
            // Labels and fields take one column when they have a source or content. Computed
            // elements take one only when their type is 10, 11, or 100 or more. Barcodes with decimals == 1
            // take up to six, one per non-null part.
            int elementIndex = 0;
            for (int index2 = 0; index2 < printLayout.footerBand.rows.size(); ++index2) {
                if (printLayout.footerBand.rows.elementAt(index2) instanceof LabelElement) {
                    if (((LabelElement)printLayout.footerBand.rows.elementAt(index2)).source == null) continue;
                    ++elementIndex;
                    continue;
                }
                if (printLayout.footerBand.rows.elementAt(index2) instanceof FieldElement) {
                    if (((FieldElement)printLayout.footerBand.rows.elementAt(index2)).content == null) continue;
                    if (((FieldElement)printLayout.footerBand.rows.elementAt(index2)).required) {
                        ReportBuilder.dontRepeat(detailRows, elementIndex);
                    }
                    ++elementIndex;
                    continue;
                }
                if (printLayout.footerBand.rows.elementAt(index2) instanceof ComputedElement) {
                    if (!takesColumn((ComputedElement)printLayout.footerBand.rows.elementAt(index2))) continue;
                    ++elementIndex;
                    continue;
                }
                if (!(printLayout.footerBand.rows.elementAt(index2) instanceof BarcodeElement)) continue;
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).decimals != 1) {
                    if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).source == null) continue;
                    ++elementIndex;
                    continue;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).source != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).maxValue != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).prefix != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).suffix != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).condition != null) {
                    ++elementIndex;
                }
                if (((BarcodeElement)printLayout.footerBand.rows.elementAt(index2)).minValue == null) continue;
                ++elementIndex;
            }
        }
        // Computed type 0 sources from all six bands are read in one query from session table 86
        // for the global company.
        Vector agentSources = new Vector<>();
        for (int index = 0; index < printLayout.headerBand.rows.size(); ++index) {
            if (!(printLayout.headerBand.rows.elementAt(index) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).type != 0 || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source);
        }
        for (int i = 0; i < printLayout.detailBand.rows.size(); ++i) {
            if (!(printLayout.detailBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.footerBand.rows.size(); ++i) {
            if (!(printLayout.footerBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.summaryBand.rows.size(); ++i) {
            if (!(printLayout.summaryBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.groupBand.rows.size(); ++i) {
            if (!(printLayout.groupBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source);
        }
        for (int i = 0; i < printLayout.pageBand.rows.size(); ++i) {
            if (!(printLayout.pageBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).type != 0 || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source == null) continue;
            agentSources.add(((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source);
        }
        if (agentSources.size() > 0) {
            agentCellRecords = dataSession.queryByAgent(dataSession.sessionHelper.getTable(86), agentSources, CompanySelector.getGlobalCompany());
        }
        // Type 9 aggregates cover the browserKeys records of the secondary form.
        if (printLayout.secondaryForm != null) {
            Vector summaryCells = new Vector<>();
            for (int index = 0; index < printLayout.headerBand.rows.size(); ++index) {
                if (!(printLayout.headerBand.rows.elementAt(index) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).type != 9 || ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source == null) continue;
                summaryCells.add(new Cell2(4));
                ((Cell2)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.headerBand.rows.elementAt(index)).source;
            }
            for (int i = 0; i < printLayout.detailBand.rows.size(); ++i) {
                if (!(printLayout.detailBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new Cell2(4));
                ((Cell2)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.detailBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.footerBand.rows.size(); ++i) {
                if (!(printLayout.footerBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new Cell2(4));
                ((Cell2)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.footerBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.summaryBand.rows.size(); ++i) {
                if (!(printLayout.summaryBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new Cell2(4));
                ((Cell2)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.summaryBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.groupBand.rows.size(); ++i) {
                if (!(printLayout.groupBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new Cell2(4));
                ((Cell2)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.groupBand.rows.elementAt(i)).source;
            }
            for (int i = 0; i < printLayout.pageBand.rows.size(); ++i) {
                if (!(printLayout.pageBand.rows.elementAt(i) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).type != 9 || ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source == null) continue;
                summaryCells.add(new Cell2(4));
                ((Cell2)summaryCells.lastElement()).leftOutput = ((ComputedElement)printLayout.pageBand.rows.elementAt(i)).source;
            }
            if (!summaryCells.isEmpty()) {
                Vector summaryFilters = new Vector();
                if (browserKeys != null) {
                    summaryFilters.add(new FilterNode(new FilterCondition(printLayout.secondaryForm.getHelper()), browserKeys));
                }
                Vector summaryTree = new Vector();
                summaryResults = dataSession.queryCombined(summaryCells, printLayout.secondaryForm, summaryTree, summaryFilters, false);
            }
        }
        Vector systemParams = new Vector();
        systemParams.add(new FilterCondition(dataSession.sessionHelper.getTable(270).getField(2)));
        // Type 6 elements get their terms text, keyed by value2 and translated by
        // printLayout.version.
        for (int formIndex = 0; formIndex < printLayout.headerBand.rows.size(); ++formIndex) {
            if (!(printLayout.headerBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.hover(dataSession, ((ComputedElement)printLayout.headerBand.rows.elementAt(formIndex)).value2, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.detailBand.rows.size(); ++formIndex) {
            if (!(printLayout.detailBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.hover(dataSession, ((ComputedElement)printLayout.detailBand.rows.elementAt(formIndex)).value2, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.footerBand.rows.size(); ++formIndex) {
            if (!(printLayout.footerBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.hover(dataSession, ((ComputedElement)printLayout.footerBand.rows.elementAt(formIndex)).value2, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.summaryBand.rows.size(); ++formIndex) {
            if (!(printLayout.summaryBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.hover(dataSession, ((ComputedElement)printLayout.summaryBand.rows.elementAt(formIndex)).value2, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.groupBand.rows.size(); ++formIndex) {
            if (!(printLayout.groupBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.hover(dataSession, ((ComputedElement)printLayout.groupBand.rows.elementAt(formIndex)).value2, printLayout.version));
        }
        for (int formIndex = 0; formIndex < printLayout.pageBand.rows.size(); ++formIndex) {
            if (!(printLayout.pageBand.rows.elementAt(formIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(formIndex)).type != 6) continue;
            cellRecords.add(ReportBuilder.hover(dataSession, ((ComputedElement)printLayout.pageBand.rows.elementAt(formIndex)).value2, printLayout.version));
        }
        // Type 3 prompts are asked once each, in band order, and their answers go in the slot
        // buildSection uses for its extraRows.
        Vector parameterQueue = new Vector();
        TextFieldPanel promptPanel = new TextFieldPanel(30);
        for (int elemIndex = 0; elemIndex < printLayout.headerBand.rows.size(); ++elemIndex) {
            if (!(printLayout.headerBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.headerBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.headerBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.detailBand.rows.size(); ++elemIndex) {
            if (!(printLayout.detailBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.detailBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.detailBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.footerBand.rows.size(); ++elemIndex) {
            if (!(printLayout.footerBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.footerBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.footerBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.summaryBand.rows.size(); ++elemIndex) {
            if (!(printLayout.summaryBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.summaryBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.summaryBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.groupBand.rows.size(); ++elemIndex) {
            if (!(printLayout.groupBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.groupBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.groupBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        for (int elemIndex = 0; elemIndex < printLayout.pageBand.rows.size(); ++elemIndex) {
            if (!(printLayout.pageBand.rows.elementAt(elemIndex) instanceof ComputedElement) || ((ComputedElement)printLayout.pageBand.rows.elementAt(elemIndex)).type != 3) continue;
            promptPanel.setFieldText("");
            Dialogs.showPanel(promptPanel, ((ComputedElement)printLayout.pageBand.rows.elementAt(elemIndex)).pattern);
            parameterQueue.add(new TextValue(promptPanel.getFieldText()));
        }
        // counts the leading keys whose value is zero
        int pageNumber = 0;
        // Keys [0, 0, 15] give 2; the count goes to buildLayout in the slot where buildSection
        // passes 0.
        for (int keyIndex = 0; keyIndex < browserKeys.size() && ((LongValue)browserKeys.elementAt(keyIndex)).getLong().longValue() == 0L; ++keyIndex) {
            ++pageNumber;
        }
        PrintDocument document = null;
        // Only type 3 gets a new PDF; other types pass null.
        if (browserType == 3) {
            document = new PrintDocument();
            document.document = new PDDocument();
            document.properties = new HashMap<>();
        }
        PrintDocument printDocument = cellPainter.buildLayout(headerRows, detailRows, agentCellRecords, cellRecords, parameterQueue, summaryResults, pageNumber, "", browserType, document);
        // Pages are pulled one by one with getFile until getCount is reached.
        while (printDocument.printerSettings != null && printDocument.printerSettings.getCount() != printDocument.elements.size()) {
            printDocument.elements.add(printDocument.printerSettings.getFile(printDocument.elements.size()));
        }
        // The HTML copy is written whatever the output type, and try-with-resources closes the
        // file.
        printDocument.file = FileDialogs.createTempFile("html_print", ".html");
        try (FileOutputStream fileOutputStream = new FileOutputStream(printDocument.file)) {
            fileOutputStream.write(printDocument.name.getBytes());
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        return printDocument;
    }

	/**
	 * Returns the terms text for the code, preferring the translated one for fk when it exists.
	 */
	private static Value hover(DatabaseSession session, LongValue code, long fk) {
		// table 270 is the terms texts table
		TermsTexts tex = (TermsTexts)session.sessionHelper.getTable(270);
		// With a positive fk, the translation table is searched for fk in item 1 and the code in
		// item 0, selecting the column labelled like the base text column; a non-empty translation
		// is returned.
		if(fk>0) {

			TranslationTable fields = tex.getTranslationTable();
			Vector<FilterNode> filter = new Vector<FilterNode>();
			filter.add(new FilterNode(new FilterCondition(fields.getItem(1)), new LongValue(fk)));
			filter.add(new FilterNode(new FilterCondition(fields.getItem(0)), code));
			Vector<FilterCondition> conds = new Vector<FilterCondition>();
			for(Field item:fields.getItems()) 
				if(item.getLabel().equals(tex.getItem(2).getLabel())) {
					conds.add(new FilterCondition(item));
					break;
				}

			Vector<Vector<Value>> res = session.queryFromStart(fields, conds, filter);
			if(res.size()>0) {
				if(res.firstElement().firstElement().isNotEmpty()) {
					return res.firstElement().firstElement();
				}
			}
		}
		// Otherwise the base text, item 2 of the terms table, is read by code; a null result gives
		// empty text.
		Vector<FilterCondition> conds = new Vector<FilterCondition>();
		conds.add(new FilterCondition(tex.getItem(2)));
		Vector<Value> desc = session.queryByAgent(tex, conds, code);
		if(desc!=null) {
			return desc.firstElement();
		}
		return new TextValue("");

	}
	/**
	 * Blanks a column's value in every row where it repeats the value of the row before.
	 */
	private static void dontRepeat(Vector<Vector<Value>> vs, int colNum) {
		if(vs.size()>1) {

			// Each row is compared with the last value kept, not with the blanked one: A, A, B, B,
			// A becomes A, empty, B, empty, A. Fewer than two rows are left as they are, and every
			// row must have column colNum.
			Value check = vs.elementAt(0).elementAt(colNum);
			for(int rowNum=1;rowNum<vs.size();rowNum++) 
				if(vs.elementAt(rowNum).elementAt(colNum).equals(check))
					vs.elementAt(rowNum).setElementAt(new TextValue(""), colNum);
				else
					check = vs.elementAt(rowNum).elementAt(colNum);
		}
	}

	/**
	 * Decides whether appendResults falls back to the alternative value. Dates use their own empty
	 * test; numbers count as empty when zero, a NumericValue when its text is empty or its number
	 * is zero, a reference when getValue6 is zero, a time when its SQL text is empty, text when
	 * null or empty, and a boolean when false. Any other type counts as filled, and the first
	 * matching test decides.
	 */
	public static boolean isEmptyValue(Value value) {
		if(value instanceof CalendarDate)
			return value.isEmpty2();
		else if(value instanceof DateTime)

			return value.isEmpty2();
		else if(value instanceof CurrencyValue)
			return ((Long)value.getValue()).longValue()==0;
		else if(value instanceof DecimalValue) {
			return ((Long)value.getValue()).longValue()==0;
		} else if(value instanceof IntValue) {
			return ((Integer)value.getValue()).intValue()==0;
		} else if(value instanceof NumericValue) {
			if(((NumericValue)value).isText)
				return ((NumericValue)value).getText().length()==0;
			else
				return ((NumericValue)value).getNumber()==0;
		} else if(value instanceof ReferenceValue) {
			return ((ReferenceValue)value).getValue6().longValue()==0;
		} else if(value instanceof TimeOfDay) {
			return ((TimeOfDay)value).toSqlTime().length()==0;
		} else if(value instanceof TextValue) {
			return ((TextValue)value).getText()==null || ((TextValue)value).getText().length()==0;
		}else if(value instanceof BooleanValue) {
			return !((BooleanValue)value).getBoolean();
		}	

		else return false;
	}

}
