package com.taltetec.G4100.pricing;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.AlbaranView;
import com.taltetec.G4100.model.tables.ContractDocument;
import com.taltetec.G4100.model.tables.InvoiceListView;
import com.taltetec.G4100.model.tables.OrderDocument;
import com.taltetec.G4100.model.tables.BudgetDocument;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.model.datetime.LongValue;
import com.taltetec.G4100.model.datetime.Value;
import com.taltetec.G4100.app.drawing.field.BaseField;
import com.taltetec.G4100.app.drawing.ElementFactory;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.theme.ThemeManager;
import com.taltetec.G4100.ui.dialog.Dialogs;
import com.taltetec.G4100.ui.dialog.ProgressDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

public class DocumentGenerator {

	/**
	 * Start a quick sale: asks for the document type (and the kit, if no kit
	 * list is given) and then loads the lines in a background thread.
	 * 
	 * @param lines
	 *            list of build list lines.
	 * @param kits
	 *            list with kits to be selected. null to choose the kit in the
	 *            dialog.
	 */
	public static void startQuickSale(final Vector lines, Vector kits,
			Vector optionals) {
		LongValue doc = (LongValue) ValueCache
				.getByName("venta_rapida_documento");
		LongValue kitVal = (LongValue) ValueCache
				.getByName("venta_rapida_kit");

		final BaseField campoDoc = (BaseField) ElementFactory
				.createElementSimple(
						ValueCache
								.findDescriptor("venta_rapida_documento"))
				.getElements().firstElement();
		final BaseField campoKit = (BaseField) ElementFactory
				.createElementSimple(
						ValueCache
								.findDescriptor("venta_rapida_kit"))
				.getElements().firstElement();

		// The fields open with the last stored choices.
		campoDoc.setValue2((Value) doc);
		campoKit.setValue2((Value) kitVal);

		WatermarkedPanel panel = new ItemSelectionPanel(kits, campoKit);
		panel.setLayout2(new GridBagLayout());
		panel.addChild(new HelpLabel(Messages.get("documento")),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						ThemeManager.smallInsets, 0, 0));
		panel.addChild(campoDoc.getComponent(), new GridBagConstraints(1, 0, 1,
				1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				ThemeManager.smallInsets, 0, 0));
		// The kit row is shown only when no kit list is given; otherwise the kit comes from the
		// list in ItemSelectionPanel.
		if (kits == null) {
			panel.addChild(new HelpLabel(Messages.get("kit")),
					new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE,
							ThemeManager.smallInsets, 0, 0));
			panel.addChild(campoKit.getComponent(), new GridBagConstraints(1, 1,
					1, 1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		}

		// Any result other than 0 cancels the sale before any series, warehouse or progress dialog
		// is touched.
		if (Dialogs.acceptCancelPanel(panel, Messages.get("ventaRapida")) != 0)
			return;
		DocumentoComercial d = null;

		// document type chosen in the dialog
		switch (((Long) campoDoc.getValue().getValue()).intValue()) {
		case 1:
			d = BudgetDocument.getStandardInstance();
			break;
		case 2:
			d = OrderDocument.getStandardInstance();
			break;
		case 3:
			d = AlbaranView.getInstance();
			break;
		case 4:
			d = InvoiceListView.getInvoiceView();
			break;
		case 5:
			d = ContractDocument.getStandard();
			break;
		}

		// Codes outside 1 to 5 leave no document, so the sale ends silently after the dialog was
		// accepted.
		if (d == null)
			return;
		// A document whose getPageSize() is below 4 is refused with the sinPrivilegios message,
		// and nothing is loaded.
		if (d.getPageSize() < 4) {
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"),
					4308);
			return;
		}

		LongValue serie = (LongValue) ValueCache
				.getByName("serie_de_v_por_defecto");
		// The second default series is taken as it is, without checking it for emptiness.
		if (serie.isEmpty2())
			serie = (LongValue) ValueCache
					.getByName("serie_de_cv_por_defecto");
		LongValue almacen = (LongValue) ValueCache
				.getByName("almacen_por_defecto");

		ProgressDialog progressDialog = new ProgressDialog(
				Messages.get("ventaRapida"), false, false);
		// The progress range is sized to the number of lines, so lines must not be null; an empty
		// list gives a range of 0.
		progressDialog.setProgress(lines.size());
		progressDialog.showDialog();
		// Loading runs on its own thread, so this method returns while the lines are still being
		// loaded.
		new ListLoaderThread("VentaRapida", kits, campoKit, lines,
				d, serie, almacen, progressDialog, optionals).start();
	}

}
