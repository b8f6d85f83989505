package com.taltetec.G4100.report;

import com.taltetec.G4100.report.text.Messages;
import com.taltetec.G4100.model.field.Field;
import com.taltetec.G4100.model.field.ListField;
import com.taltetec.G4100.model.field.LookupField;
import com.taltetec.G4100.model.field.TextField;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.element.FieldElement;
import com.taltetec.G4100.model.element.ReportOutput;
import com.taltetec.G4100.model.tables.TranslationTable;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.panels.ImagePanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.CellPainter;
import com.taltetec.G4100.ui.panels.TextButton;
import com.taltetec.G4100.report.print.ImageAndPdfPrintable;
import com.taltetec.G4100.report.print.PrintPreviewController;
import com.taltetec.G4100.report.access.DatabaseSession;
import com.taltetec.G4100.model.tables.Section;
import com.taltetec.G4100.model.element.PrintLayout;
import com.taltetec.G4100.model.element.LabelElement;
import com.taltetec.G4100.model.element.BarcodeElement;
import com.taltetec.G4100.model.element.ComputedElement;
import com.taltetec.G4100.model.filter.FilterCondition;
import com.taltetec.G4100.model.filter.FilterList;
import com.taltetec.G4100.model.expression.FilterNode;
import com.taltetec.G4100.report.callbacks.FormatProvider;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.icons.IconLoader;
import com.taltetec.G4100.ui.theme.ThemeManager;
import com.taltetec.G4100.ui.desktop.MainDesktopFrame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.printing.PDFPageable;

/**
 * Builds, previews, prints and saves the reports of a section.
 */
public class ReportBuilder 
{
	/** Page format chosen in the printer selection dialog. */
	public static PageFormat pageFormat;

	/**
	 * The builder depends on the layout: primaryForm first, then secondaryForm, otherwise a
	 * document built from the layout items alone. The pages of the layout's own PDF and of each
	 * additional PDF are then appended in order.
	 */
	public static void saveMergedPdf(DatabaseSession db, Section section,
			PrintLayout printLayout, Vector rows, Vector columns,
			File outputFile, HashMap predefinedFields, 
			Vector additionalPdfs, String reportTitle)
	{
		// This holds the appended source documents, to be closed at the end.
		Vector pdfs = new Vector();
		
		try {
			ReportOutput reportOutput;
			if (printLayout.primaryForm != null)
				reportOutput = buildDocumentWithMaps(db, section, printLayout, rows, columns, 
						3, predefinedFields, reportTitle);
			else if (printLayout.secondaryForm != null)
				reportOutput = createReport(db, printLayout, rows, 3);
			else {
				reportOutput = new ReportOutput();
				reportOutput.document = new PDDocument();
				reportOutput.properties = new HashMap();
				CellPainter cellPainter = new CellPainter(printLayout);
				cellPainter.buildLayout(printLayout.items, printLayout.extraItems, new Vector(), 
						new Vector(), new Vector(), new Vector(), 0, "", 3, reportOutput);
			}
			PDDocument doc;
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
			reportOutput.document.save(outputFile);
			reportOutput.document.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// The source documents stay open until after the merged document is saved, because their
		// pages were added by reference. This loop runs even when building or saving failed.
		for (Iterator it = pdfs.iterator(); it.hasNext();) {
			PDDocument pdf = (PDDocument) it.next();
			try {
				pdf.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void showPreview(Section section, PrintLayout printLayout, Vector rows) {
		showPreview(section, printLayout, rows, null);
	}
	
	public static void showPreview(Section section, PrintLayout printLayout, Vector rows, Vector columns) {
		// Landscape layouts are rendered and sent straight to printing rather than to the preview
		// window. The page title is passed as the printer name.
		if (printLayout.landscape) {
			Vector pages = new Vector();
			
			if (printLayout.primaryForm != null) {
				ReportOutput reportOutput = buildDocumentWithMaps(DatabaseSession.getInstance(), section, printLayout, rows, columns, 1, 
						null, null);
				// pull the remaining rows from the lazy source
				while (reportOutput.rowSource != null && reportOutput.rowSource.getRowCount() != reportOutput.rows.size())
					reportOutput.rows.add(reportOutput.rowSource.getRow(reportOutput.rows.size()));
				pages.addAll(reportOutput.rows);
			}
			else if (printLayout.secondaryForm != null) {
				ReportOutput reportOutput = createReport(DatabaseSession.getInstance(), printLayout, rows, 1);
				if (reportOutput != null)
					pages.addAll(reportOutput.rows);
			}		
			// Nothing is printed when no pages were produced.
			if (pages.size() > 0)
				printPdf(pages, printLayout.pageWidthMm, printLayout.pageHeightMm, printLayout.pageTitle, true, printLayout.pdfFile);
		}
		else if (rows.size() > 0) {
			PrintPreviewController previewController = new PrintPreviewController(section, printLayout, rows, printLayout.pageTitle);
			MainDesktopFrame.createFrame(previewController.getView(), Messages.get("previsualizar"), "isbue-logo.png");
			previewController.refreshView();
		}
		else
			Dialogs.showInfoDialog(Messages.get("seleccionaMasDeUnaFichaEnVistaTabla"), 4296);
	}
	
	public static void showPreview(int selectedRow, FormatProvider dataStoreFormProvider) {
		PrintPreviewController previewController = new PrintPreviewController(selectedRow, dataStoreFormProvider);
		MainDesktopFrame.createFrame(previewController.getView(), Messages.get("previsualizar"), "isbue-logo.png");
		previewController.refreshView();
	}
	
	public static void showPreviewAsync(Section section, PrintLayout printLayout, Vector rows) {
		showPreviewAsync(section, printLayout, rows, null);
	}
	
	public static void showPreviewAsync(Section section, PrintLayout printLayout, Vector rows, Vector columns) {
		ImagePanel imgPnl = new ImagePanel(IconLoader.load("isbue-logo.png"));
		MainDesktopFrame.getInstance().showCentered(imgPnl);
		// The logo panel stays up while the preview is built on a separate thread, so this method
		// returns at once.
		new Thread(() -> {
			PrintPreviewController previewController = new PrintPreviewController(section, printLayout, rows, columns, 
					printLayout.pageTitle);
			MainDesktopFrame.createFrame(previewController.getView(), Messages.get("previsualizar"), "isbue-logo.png");
			previewController.refreshView();

		}).start();

	}
	
	public static void printWithCopies(Section section, PrintLayout printLayout, Vector rows, 
			String reportLabel, int copies) {
		Vector pages = new Vector();
			
		// Only layouts with a primaryForm produce pages here. Any other layout prints nothing.
		if (printLayout.primaryForm != null) {
			// The layout's copy count is overridden only for this build and then put back.
			int prevCopies = printLayout.copies;
			printLayout.copies = copies;
			ReportOutput reportOutput = buildDocument(DatabaseSession.getInstance(), section, printLayout, rows, 1);
			while (reportOutput.rowSource != null && reportOutput.rowSource.getRowCount() != reportOutput.rows.size())
				reportOutput.rows.add(reportOutput.rowSource.getRow(reportOutput.rows.size()));
			pages.addAll(reportOutput.rows);
			printLayout.copies = prevCopies;
		}
		
		if (pages.size() > 0)
			printPdf(pages, printLayout.pageWidthMm, printLayout.pageHeightMm, reportLabel, true, printLayout.pdfFile);
	}
	
	/**
	 * Lets the user pick a printer and paper. Returns null when cancelled, otherwise
	 * a vector holding whether the options dialog was asked for, the print service
	 * and the page format.
	 */
	public static Vector selectPrinter(String lastPrinterName, PageFormat preselectedPageFormat) {
		// This static field holds the current paper choice, shared by the listeners below and
		// returned at the end.
		pageFormat = preselectedPageFormat;
		
		Vector printerNames = new Vector();
		Vector printers = new Vector();
		// first two slots are reserved for the last used and the default printer
		printerNames.add(null);
		printers.add(null);
		printerNames.add(null);
		printers.add(null);
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
		PrintService defaultPrintService = PrintServiceLookup.lookupDefaultPrintService();
		for (PrintService printService : printServices) {
			// A printer that is both the last used and the default fills only slot 0, so it is
			// listed once.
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
		// Empty reserved slots are removed from index 1 down to 0, so removing slot 1 never shifts
		// slot 0. The final order is the last used printer, then the default printer, then the
		// others in lookup order.
		for (int i = 1; i >= 0; i--) {
			if (printerNames.get(i) == null) {
				printerNames.removeElementAt(i);
				printers.removeElementAt(i);
			}
		}
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		ComboField cmbPrinters = new ComboField();
		cmbPrinters.addItems(printerNames);
		// Picking another printer drops any paper chosen for the previous one and goes back to the
		// preselected format.
		cmbPrinters.addSelectionListener(e -> {
			pageFormat = preselectedPageFormat;
		});
		TextButton btnSelectPaperSize = new TextButton(Messages.get("papel"));
		btnSelectPaperSize.addActionHandler(e -> {
			try {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService((PrintService) printers.get(cmbPrinters.getSelectedPosition()));
				if (pageFormat == null)
					pageFormat = job.defaultPage();
				// The page dialog opens on the current format, or on the printer's default when
				// none is set yet.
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
		int answer = Dialogs.choosePanelOption(mainPanel, Messages.get("imprimir"), 
				labels);
		// Answers 0 (print) and 1 (options) return a choice. Element 0 is true only for options,
		// which makes printPdf show the system print dialog.
		if (answer < 2) {
			options.add(answer == 1);
			options.add(printers.get(cmbPrinters.getSelectedPosition()));
			options.add(pageFormat);
			return options;
		}
		return null;
	}
	
	public static void printPdf(Vector reportPages, int pageWidthMillimeters, 
			int pageHeightMillimeters, String printerName, boolean fixedPrinter,
			File pdfFile) {
		PDDocument pdf = null;
		PDFPageable pdfPageable = null;
		try {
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
			// When the width is zero or negative, no page format is built and no printable is set
			// on the job.
			if (pageWidthMillimeters > 0) {
				// millimetres to points
				pf = new PageFormat();
				Paper paper = pf.getPaper();
				// Millimetres become points at 72 / 25.4 ≈ 2.834647 per mm. For example, 210 mm
				// gives about 595.3 pt. The imageable area covers the whole sheet, with no
				// margins.
				paper.setSize(pageWidthMillimeters * 2.834647, pageHeightMillimeters * 2.834647);
				paper.setImageableArea(0f, 0f, pageWidthMillimeters * 2.834647, 
						pageHeightMillimeters * 2.834647);
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.PORTRAIT);
			}
			// A service whose name equals printerName is printed to directly, without any dialog.
			// With no match, control falls through to the printer selection dialog, with that name
			// preselected as the last printer.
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
			Vector selectedPrinter = selectPrinter(printerName, pf);
			if (selectedPrinter != null) {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPrintService((PrintService) selectedPrinter.get(1));
				if (selectedPrinter.get(2) != null)
					job.setPrintable(new ImageAndPdfPrintable(reportPages, pdfPageable), (PageFormat) selectedPrinter.get(2));
				// Element 0 set means the user asked for options, so the system print dialog
				// decides whether to print.
				if ((Boolean) selectedPrinter.get(0)) {
					if (job.printDialog())
						job.print();
				}
				else
					job.print();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (pdf != null) {
			try {
				pdf.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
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
		for (int i=0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof LabelElement) {
				if (((LabelElement) items.elementAt(i)).condition != null && 
						!((LabelElement) items.elementAt(i)).condition.hasNegatedCriterion()) {
					fields.add(((LabelElement) items.elementAt(i)).condition);
				}
			}
			else if (items.elementAt(i) instanceof FieldElement) {
				if (((FieldElement) items.elementAt(i)).condition != null) {
 					if ((((FieldElement) items.elementAt(i)).condition != null) && 
						   	!((FieldElement) items.elementAt(i)).condition.hasNegatedCriterion()) {
						fields.add(((FieldElement) items.elementAt(i)).condition);
						if (depth > 0 && ((((FieldElement) items.elementAt(i)).condition.field instanceof LookupField && 
								((LookupField) ((FieldElement) items.elementAt(i)).condition.field).translated) ||
								(((FieldElement) items.elementAt(i)).condition.field instanceof TextField && 
								((TextField) ((FieldElement) items.elementAt(i)).condition.field).translated))) {
							TranslationTable translationTable = ((FieldElement) items.elementAt(i)).condition.field.getTable().
									getTranslations();
							Vector nestedItems = new Vector();
							// The filter list is copied so that adding the nested criterion below
							// leaves the element's own condition unchanged.
							FilterList nestedFilterList = ((FieldElement) items.elementAt(i)).condition.filterList.copy();
							// This builds a nested criterion on translation field 0 that wraps a
							// node on translation field 1 carrying the depth. The result is a
							// condition on the translation-table item whose label matches the
							// translated field's label.
							Field nestedField = translationTable.getField(1);
							FilterNode filterNode = new FilterNode(new FilterCondition(nestedField, nestedFilterList), 
									new LongValue(depth));
							nestedItems.add(filterNode);
							nestedField = translationTable.getField(0);
							nestedFilterList.addCriterionWithNested((ListField) nestedField, false, nestedItems);
							Iterator iter = translationTable.getItems().iterator();
							while (iter.hasNext()) {
								// Only the first item with a matching label gets a condition. If
								// no label matches, no translation condition is added.
								Field lookupField = (Field) iter.next();
								if (lookupField.getLabel().equals(((FieldElement) items.elementAt(i)).condition.field.getLabel())) {
									fields.add(new FilterCondition(lookupField, nestedFilterList));
									break;
								}
							}
						}
					}
				}
				if ((((FieldElement) items.elementAt(i)).extraCondition != null) && 
						!((FieldElement) items.elementAt(i)).extraCondition.hasNegatedCriterion()) {
					fields.add(((FieldElement) items.elementAt(i)).extraCondition);
				}
			}
			else if (items.elementAt(i) instanceof BarcodeElement) {
				if (((BarcodeElement) items.elementAt(i)).condition != null)
					fields.add(((BarcodeElement) items.elementAt(i)).condition);
				// Only barcode type 1 contributes its five extra conditions.
				if (((BarcodeElement) items.elementAt(i)).type == 1) {
					if (((BarcodeElement) items.elementAt(i)).firstExtraCondition != null)
						fields.add(((BarcodeElement) items.elementAt(i)).firstExtraCondition);
					if (((BarcodeElement) items.elementAt(i)).secondExtraCondition != null)
						fields.add(((BarcodeElement) items.elementAt(i)).secondExtraCondition);
					if (((BarcodeElement) items.elementAt(i)).thirdExtraCondition != null)
						fields.add(((BarcodeElement) items.elementAt(i)).thirdExtraCondition);
					if (((BarcodeElement) items.elementAt(i)).fourthExtraCondition != null)
						fields.add(((BarcodeElement) items.elementAt(i)).fourthExtraCondition);
					if (((BarcodeElement) items.elementAt(i)).fifthExtraCondition != null)
						fields.add(((BarcodeElement) items.elementAt(i)).fifthExtraCondition);
				}
			}
			else if (items.elementAt(i) instanceof ComputedElement) {
				// Computed elements contribute their operands only when the operator code is 100
				// or more.
				if (((ComputedElement) items.elementAt(i)).operatorCode >= 100) {
					if ((((ComputedElement) items.elementAt(i)).firstOperand != null) && 
							!((ComputedElement) items.elementAt(i)).firstOperand.hasNegatedCriterion()) {
						fields.add(((ComputedElement) items.elementAt(i)).firstOperand);
					}
					if ((((ComputedElement) items.elementAt(i)).secondOperand != null) && 
							!((ComputedElement) items.elementAt(i)).secondOperand.hasNegatedCriterion()) {
						fields.add(((ComputedElement) items.elementAt(i)).secondOperand);
					}
				}
			}
		}
	}
}
