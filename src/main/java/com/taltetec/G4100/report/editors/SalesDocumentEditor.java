package com.taltetec.G4100.report.editors;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.editor.ListEditor;
import com.taltetec.G4100.editor.SalesLineEditor2;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.sync.DespatchAdvice;
import com.taltetec.G4100.sync.EdiInvoiceBuilder;
import com.taltetec.G4100.sync.FacturaeExporter;
import com.taltetec.G4100.sync.ReceiptExport;
import com.taltetec.G4100.sync.TicketBai;
import com.taltetec.G4100.sync.VerifactuService;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BudgetDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.InvoiceRecord;
import com.taltetec.G4100.tables.OrderDocument;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.views.ActionMenu;

import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Record window of the sales documents (quotes, orders, delivery notes, invoices): the pricing of
 * ActionMenu, and a "gestionar" button whose menu moves the open document (mode 1), or the documents
 * listed in table view (mode 3), to the states their type allows, as the purchase documents' window
 * does. The states go through DocumentGenerator, which makes the next document of the chain: a
 * quote put in course becomes an order, an order served becomes a delivery note. Delivery notes
 * with lines not yet invoiced are invoiced through it too. An invoice is issued to TicketBAI,
 * and registered for VERI*FACTU when the company keeps those registers, from the same menu; the
 * export menu writes an invoice's Facturae and EDI files, a delivery note's despatch advice
 * (DESADV) and the RT file of the delivery notes.
 */
public class SalesDocumentEditor extends ActionMenu {

	public SalesDocumentEditor(AttachmentBaseTable source) {
		super(source);
		// With no company the window is not built (ContextMenu says so): no buttons to add.
		if (getPanel() == null)
			return;
		if (source.getAccessLevel() >= 4) {
			ImageButton button = new ImageButton("tramitar.png", ThemeManager.largeSpacing);
			button.setCaption(Messages.get("gestionar"));
			button.onAction(a -> showStateActions(button));
			getPanelLayout().addSeparator();
			getPanelLayout().add(button);
		}
		if (source instanceof InvoiceListView) {
			addExport("FacturaE", a -> FacturaeExporter.export((InvoiceListView) getSection(), selectedDocuments()));
			addExport("EDI", a -> {
				if (mode == 1)
					saveText(EdiInvoiceBuilder.buildInvoice(getHeader()));
			});
		}
		if (source instanceof AlbaranView) {
			addExport("DESADV", a -> {
				if (mode == 1)
					saveText(DespatchAdvice.buildDespatchAdvice(getHeader()));
			});
			addExport("RT", a -> saveText(ReceiptExport.buildReceiptFile(selectedDocuments())));
		}
	}

	/** The document's own tabs, lines first and VAT last, which the open-tabs table leaves out as it does the purchase documents' (views/DocumentDetailPanel). */
	@Override
	protected boolean collectActions(Vector titles, Vector panels) {
		DocumentoComercial document = (DocumentoComercial) getSection();
		if (document.lineas.getAccessLevel() > 1) {
			titles.insertElementAt(Messages.get("lineas"), 0);
			panels.insertElementAt(new Vector(), 0);
			((Vector) panels.firstElement()).add(new Vector());
			SalesLineEditor2 lines = new SalesLineEditor2(document.lineas, this);
			lines.selectedIndex = 0;
			((Vector) ((Vector) panels.firstElement()).lastElement()).add(new InfoPanel("", lines));
			attachItem(lines);
		}
		if (document.desgloseIva.getAccessLevel() > 1) {
			titles.add(Messages.get("IVA"));
			panels.add(new Vector());
			((Vector) panels.lastElement()).add(new Vector());
			ListEditor vat = new ListEditor(this, document.desgloseIva, new FilterCondition(document.desgloseIva.getItem(0)), a -> refresh());
			vat.selectedIndex = titles.size() - 1;
			((Vector) ((Vector) panels.lastElement()).lastElement()).add(new InfoPanel("", vat));
			attachItem(vat);
		}
		return super.collectActions(titles, panels);
	}

	@Override
	protected void collectLinks(Vector titles, Vector panels) {
	}

	void addExport(String text, ActionListener action) {
		getPanelLayout().exportMenu.add(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), text, action));
	}

	/** Offers to save the text a file builder made, when it made one. */
	void saveText(String text) {
		if (text != null)
			FileDialogs.saveExportable(".txt", new TextValue(text));
	}

	/** The documents the actions work on: the open one, or those the table view lists. */
	Vector selectedDocuments() {
		Vector documents = new Vector();
		if (mode == 1)
			documents.add(getHeader());
		else if (mode == 3)
			documents = selection2.getDisplayedLines();
		return documents;
	}

	/**
	 * Opens the menu of states at the button. Quotes and orders can be pending, cancelled or
	 * accepted; a quote with lines not yet ordered can be put in course (its order is made), an
	 * order in course or served (its delivery note is made from the lines not yet delivered),
	 * served or finished; a delivery note served or finished, and invoiced while it has lines not
	 * yet invoiced. A state that every selected document is in already is not offered.
	 */
	void showStateActions(ComponentPanel button) {
		AttachmentBaseTable source = getSection();
		Vector documents = selectedDocuments();
		if (documents.isEmpty())
			return;
		DocumentoComercial document = (DocumentoComercial) getSection();
		Vector fields = new Vector();
		fields.add(new FilterCondition(source.getItem(16)));
		Vector nodes = new Vector();
		nodes.add(new FilterNode(new FilterCondition(source.getKey()), documents));
		Set<Integer> states = new HashSet<>();
		for (Vector row : (Vector<Vector>) DatabaseSession.getInstance().queryBasic((Section) source, fields, nodes))
			states.add(((ReferenceValue) row.firstElement()).getKey().getNumber().intValue());
		// Lines not yet carried into the next document (line item 20 false).
		Vector pending = new Vector();
		pending.add(new FilterNode(new FilterCondition(document.lineas.getItem(0)), documents));
		pending.add(new FilterNode(new FilterCondition(document.lineas.getItem(20)), new BooleanValue(false)));
		boolean open = DatabaseSession.getInstance().queryUnsorted(document.lineas, pending).size() > 0;
		boolean quote = source instanceof BudgetDocument, order = source instanceof OrderDocument, note = source instanceof AlbaranView;
		PopupMenuPanel menu = new PopupMenuPanel();
		if (quote || order) {
			addState(menu, documents, states, "pendiente", 1);
			addState(menu, documents, states, "anular", 2);
			addState(menu, documents, states, "aceptar", 3);
		}
		if (order || quote && open && OrderDocument.getStandardInstance().getAccessLevel() >= 4)
			addState(menu, documents, states, "enCurso", 4);
		if (order && open && AlbaranView.getAlbaran().getAccessLevel() >= 4)
			addState(menu, documents, states, "servir", 5);
		if (order || note) {
			addState(menu, documents, states, "servido", 6);
			addState(menu, documents, states, "finalizar", 7);
		}
		if (note && open && InvoiceListView.getInvoiceView().getAccessLevel() >= 4)
			menu.addChild(new ActionMenuItem(null, Messages.get("facturar"), a -> invoice(documents)));
		if (source instanceof InvoiceListView) {
			menu.addChild(new ActionMenuItem(null, "TicketBAI", a -> {
				for (Object invoice : documents)
					TicketBai.issueInvoice((LongValue) invoice);
			}));
			if (Aplicacion.verifactuEnabled)
				menu.addChild(new ActionMenuItem(null, "VERI*FACTU", a -> register(documents)));
		}
		menu.showAt(button, 10, 10);
	}

	void addState(PopupMenuPanel menu, Vector documents, Set<Integer> states, String text, int state) {
		if (states.size() == 1 && states.contains(state))
			return;
		menu.addChild(new ActionMenuItem(null, Messages.get(text), a -> {
			DocumentGenerator.generateDocumentsAsync((DocumentoComercial) getSection(), documents, new LongValue(state), null, this::refresh);
		}));
	}

	/**
	 * Registers the invoices for VERI*FACTU (the chained records of the invoice register), then says
	 * whether all were registered: the company's field must keep them, and the invoice date must not
	 * be before its start. An invoice already registered keeps its one record.
	 */
	void register(Vector invoices) {
		int registered = 0;
		for (Object invoice : invoices) {
			Vector record = new Vector();
			record.add(new FilterNode(new FilterCondition(InvoiceRecord.findInstance().getField(4)), (LongValue) invoice));
			if (DatabaseSession.getInstance().countFor(InvoiceRecord.findInstance(), record) > 0
					|| VerifactuService.submitRecords(DatabaseSession.getInstance(), (LongValue) invoice) == 0)
				registered++;
		}
		if (registered == invoices.size())
			Dialogs.showInfo(Messages.get("completadoConExito"));
		else
			Dialogs.showError(Messages.get("noDisponible"));
	}

	/** Invoices the delivery notes' lines not yet invoiced, then offers to open the invoices made. */
	void invoice(Vector notes) {
		ProgressDialog progress = new ProgressDialog(Messages.get("facturar"), true, false);
		progress.setProgress(2);
		new Thread(() -> {
			InvoiceListView invoices = InvoiceListView.getInvoiceView();
			Vector made = DocumentGenerator.createDocument((DocumentoComercial) getSection(), notes, invoices, progress);
			progress.dispose();
			SwingUtilities.invokeLater(this::refresh);
			if (made != null && made.size() > 0 && Dialogs.confirmMessage(Messages.format("seHanGenerado12", new String[] { String.valueOf(made.size()), invoices.getTitle() })
					+ "\n" + Messages.get("deseasAbrirLosDocumentosGenerados")) == 0) {
				Vector filter = new Vector();
				filter.add(new FilterNode(new FilterCondition(invoices.getKey()), made));
				MenuActions.openDocuments(invoices, filter, true);
			}
		}).start();
	}
}
