package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.print.element.PrintLayout;
import com.taltetec.G4100.app.ReportBuilder;
import com.taltetec.G4100.app.access.RolePermissions;
import com.taltetec.G4100.app.menu.SortableTable;
import com.taltetec.G4100.app.settings.ValueCache;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.app.forms.field.BaseField;
import com.taltetec.G4100.app.forms.field.BaseTextField;
import com.taltetec.G4100.ui.panels.ArticlePricePanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import java.util.Vector;

public class ArticleReportPanel extends ActionWindow {

	ArticlePricePanel data;
	SortableTable table;

	int mode = 0;

	boolean activo = false;

	@Override
	public void setReadOnly(boolean readOnly) {
		// Only a change to not read-only builds and shows the report; true does nothing.
		if (!readOnly) {
			try {
				String titulo = "";
				Vector sections = new Vector();
				// Kept parallel to sections: every sections.add is paired with one
				// sectionRows.add. Rows are always appended to the last group, so the pairing
				// order must be kept. Each row is a label/value pair.
				Vector<Vector<Vector<String>>> sectionRows = new Vector<Vector<Vector<String>>>();
				switch (mode) {
					case 0:
					case 1:
					case 2:
						//añadimos la fila de todos los articulos
						if (mode == 0)
							titulo = Messages.format("desglosePor1", new String[]{Messages.get("almacen")});
						else if (mode == 1)
							titulo = Messages.format("desglosePor1", new String[]{Messages.get("acabado")});
						else
							titulo = Messages.format("desglosePor1", new String[]{Messages.get("lote")});
						sections.add(data.reportTitle.getValue());
						// Modes 0-2 put the title section first. The filter section follows only
						// when an article filter is set.
						sectionRows.add(new Vector<Vector<String>>());
						String artFrtalmacen = ((BaseField) data.articleFilter.getItems().firstElement()).getValue().asText().trim();
						if (!artFrtalmacen.isEmpty()) {
							sections.add(Messages.get("filtro"));
							sectionRows.add(new Vector<Vector<String>>());
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("articulo"));
							sectionRows.lastElement().lastElement().add(artFrtalmacen);
						}
						break;
					case 3:
						titulo = Messages.get("movimientosDeArticulo");

						// Mode 3 puts the filter section first, then the title section. The filter
						// section is added even if no filter fills it with rows.
						sections.add(Messages.get("filtro"));
						sectionRows.add(new Vector<Vector<String>>());

						String btTot3 = ((BaseField) data.articleFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("articulo"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						if (!((BaseTextField) data.dateRange.getItems().elementAt(0)).isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(((HelpLabel) data.dateRange.getLabels().elementAt(0)).getText());
							sectionRows.lastElement().lastElement().add(((BaseField) data.dateRange.getItems().elementAt(0)).getValue().asText());
						}

						if (!((BaseTextField) data.dateRange.getItems().elementAt(1)).isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							// the upper bound's label is built from the lower bound's label
							sectionRows.lastElement().lastElement().add(((HelpLabel) data.dateRange.getLabels().elementAt(0)).getText().replace(Messages.get("desde").toLowerCase(), "") + Messages.get("hasta").toLowerCase());
							sectionRows.lastElement().lastElement().add(((BaseField) data.dateRange.getItems().elementAt(1)).getValue().asText());
						}

						btTot3 = ((BaseField) data.warehouseFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("almacen"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						btTot3 = ((BaseField) data.customerFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("cliente"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						btTot3 = ((BaseField) data.supplierFilter.getItems().firstElement()).getValue().asText().trim();
						if (!btTot3.isEmpty()) {
							sectionRows.lastElement().add(new Vector<String>());
							sectionRows.lastElement().lastElement().add(Messages.get("proveedor"));
							sectionRows.lastElement().lastElement().add(btTot3);
						}

						sections.add(data.reportTitle.getValue());
						sectionRows.add(new Vector<Vector<String>>());
						break;
				}
				// Only one table source goes to buildLayout. Which one is decided by whether
				// resultsTable is empty; the other is null.
				if (data.resultsTable.isEmpty()) {
					PrintLayout layout = ReportBuilder.buildLayout(sections, sectionRows, null, data.resultsTable, ReportBuilder.createPrintSettings(titulo, sections, sectionRows));
					if (layout != null) {
						// The lambda ignores the index and returns the same layout.
						ReportBuilder.showPreview(1, index -> layout);
					}
				} else {
					PrintLayout layout = ReportBuilder.buildLayout(sections, sectionRows, table, null, ReportBuilder.createPrintSettings(titulo, sections, sectionRows));
					if (layout != null) {
						ReportBuilder.showPreview(1, index -> layout);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setMode(int mode) {
	}

	@Override
	public void setSource(ComponentPanel source) {
		PopupMenuPanel popupMenu = new PopupMenuPanel();
        if (RolePermissions.canViewArticleMovements) {
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("movimientosDeArticulo"), event -> configureMode(3)));
        }

        if (RolePermissions.canManagePrices) {
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("calculoDePrecios"), event -> configureMode(4)));
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("cambiosDePrecios"), event -> configureMode(5)));
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.get("costeDeComposiciones"), event -> configureMode(6)));
        }

        if (RolePermissions.canViewStockBreakdown) {
            popupMenu.addChild(new SmallActionMenuItem(null, Messages.format("desglosePor1", new String[]{Messages.get("almacen")}), event -> configureMode(0)));
            // Throws on unboxing if the cached value is null or not a Long. The finishing
            // breakdown is offered only when the value is above 1.
            if ((Long) ValueCache.getByName("uso_de_acabados").getValue() > 1L) {
                popupMenu.addChild(new SmallActionMenuItem(null, Messages.format("desglosePor1", new String[]{Messages.get("acabado")}), event -> configureMode(1)));
            }

            // Throws on unboxing if the cached value is null or not a Boolean.
            if ((Boolean) ValueCache.getByName("usar_lotes").getValue()) {
                popupMenu.addChild(new SmallActionMenuItem(null, Messages.format("desglosePor1", new String[]{Messages.get("lote")}), event -> configureMode(2)));
            }
        }

        // Menu entries appear in the order added, each gated by its permission flag.
        popupMenu.showAt(source, 10, 10);
	}
}
