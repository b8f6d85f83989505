package com.taltetec.G4100.a.treasury;

import com.taltetec.G4100.client.i18n.Texts;
import com.taltetec.G4100.client.components.fields.BaseField;
import com.taltetec.G4100.client.components.fields.DecimalField;
import com.taltetec.G4100.client.database.DatabaseSession;
import com.taltetec.G4100.model.values.CalendarDate;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.model.tables.Acabados;
import com.taltetec.G4100.model.tables.Articles;
import com.taltetec.G4100.model.tables.Lot;
import com.taltetec.G4100.model.query.FilterCondition;
import com.taltetec.G4100.client.filter.FilterPanel;
import com.taltetec.G4100.client.cache.ValueCache;
import com.taltetec.G4100.ui.panels.ArticlePricePanel;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.DataTablePanel2;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.client.menu.SortableTable;
import java.util.Vector;

/**
 * One ArticlePricePanel is shared by every report mode. configureMode rebuilds its columns and
 * toggles which fields show for modes 0 to 6.
 */
public class ArticleReportPanel extends ActionWindow {
  ArticlePricePanel data;
  public FilterPanel criterios;
  SortableTable articleService;

  int mode=0;
  /**
   * This is read once when the panel is built, so changing the setting later does not alter the
   * movement columns. The cast fails if the cached value is not a Boolean.
   */
  boolean movementPrices=(Boolean) ValueCache.getByName("precios_movimientos_articulos").getValue();


  /**
   * Rows, totals, search text and the breakdown are cleared before the columns change, so no rows
   * from the previous mode are shown under the new headers.
   */
  private void configureMode(int mode) {
    this.mode=mode;
    data.itemTable.setActive(true);
    data.itemTable.setRows(new Vector());
    data.itemTable.setTotals(null,null,null);
    articleService.getPanel().setActive(false);
    data.searchField.setText("");
    data.warehouseBreakdown.reset();

    switch (mode) {
      // summaries broken down by warehouse (0), finish (1) or lot (2)
      case 0:
      case 1:
      case 2: {
        Vector columnas = new Vector();
        columnas.add(Texts.get("codigo"));
        columnas.add(Texts.get("nombre"));
        // Only the lot breakdown (mode 2) adds the article and expiry columns. Only the warehouse
        // and finish breakdowns add the pending and available columns.
        if (mode!=0 && mode!=1) {
          columnas.add(Texts.get("articulo"));
          columnas.add(Texts.get("fechaDeCaducidad"));
        }
        columnas.add(Texts.get("entradas"));
        columnas.add(Texts.get("salidas"));
        columnas.add(Texts.get("ajuste"));
        columnas.add(Texts.get("existencias"));
        if (mode==0 || mode==1) {
          columnas.add(Texts.get("pendienteRecibir"));
          columnas.add(Texts.get("pendienteServir"));
          columnas.add(Texts.get("disponible"));
        }
        data.itemTable.setColumns(columnas,1);
        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(mode!=0);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(mode!=0);
        // finishField and lotField may be null, so they are checked here, while every other field
        // is used directly. The filter matching the current breakdown is hidden.
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(mode!=1);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(mode!=1);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(mode!=2);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(mode!=2);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(false);
        if (mode==0) data.warehouseBreakdown.title.setText(Texts.format("desglosePor1",new String[] {Texts.get("almacen")}));
        else if (mode==1) data.warehouseBreakdown.title.setText(Texts.format("desglosePor1",new String[] {Texts.get("acabado")}));
        else data.warehouseBreakdown.title.setText(Texts.format("desglosePor1",new String[] {Texts.get("lote")}));
        // Only the finish and lot breakdowns switch these controls. For mode 0 they keep whatever
        // state the previous mode left.
        if (mode>0) {
          data.grossLastPurchaseRadio.setActive(false);
          data.estimatedCostRadio.setActive(false);
          data.netLastPurchaseRadio.setActive(false);
          data.lastPurchaseRadio.setActive(false);
          data.priceSelector.setActive(false);
          data.quantityField.setActive(false);
          data.quantityFormat.getEditor().setActive(false);
          data.countsSeparator.setActive(false);
          data.warehousesSeparator.setActive(true);
          data.profitabilityCheck.setActive(false);
        }
        break;
      }
      // article movements
      case 3: {
        // The cached setting picks the default from/to range in unitCostField: 2 is the previous
        // month, 3 is from the start of the year with an open end, 4 runs from the start of the
        // year to the end of the previous month, 5 is the previous week, 6 starts at the
        // configured report start date with an open end, and anything else clears both bounds.
        switch ((int) ((Long)ValueCache.getByName("fecha_movimientos_articulos").getValue()).longValue()) {
          case 2:
            CalendarDate date=(new CalendarDate(true)).addMonths(-1);
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(date.startOfMonth());
            ((BaseField) data.unitCostField.getFields().lastElement()).setValue2(date.endOfMonth());
            break;
          case 3:
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(new CalendarDate(true).startOfYear());
            ((BaseField) data.unitCostField.getFields().lastElement()).clear2();
            break;
          case 4:
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(new CalendarDate(true).startOfYear());
            ((BaseField) data.unitCostField.getFields().lastElement()).setValue2(new CalendarDate(true).addMonths(-1).endOfMonth());
            break;
          case 5:
            // Declared in case 2, date is still in scope here because the whole switch shares one
            // block. It is assigned before use, since case 2 may not have run.
            date=(new CalendarDate(true)).addWeeks(-1);
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(date.startOfWeek());
            ((BaseField) data.unitCostField.getFields().lastElement()).setValue2(date.endOfWeek());
            break;
          case 6:
            ((BaseField) data.unitCostField.getFields().firstElement()).setValue2(ValueCache.getByName("fecha_incial_para_informes"));
            ((BaseField) data.unitCostField.getFields().lastElement()).clear2();
            break;
          default:
            ((BaseField) data.unitCostField.getFields().firstElement()).clear2();
            ((BaseField) data.unitCostField.getFields().lastElement()).clear2();
            break;
        }
        
        // position of the first quantity column, shifted by the optional columns
        int index=7;
        Vector columnas = new Vector();
        columnas.add("tipo");
        columnas.add("idDoc");
        columnas.add("idArt");

        columnas.add(Texts.get("fecha"));
        columnas.add(Texts.get("documento"));
        columnas.add(Texts.get("cliente")+" / "+Texts.get("proveedor"));
        columnas.add(Texts.get("almacen"));
        // Finishes count as in use only for a setting above 1, so 0 and 1 both omit the column.
        boolean uso_acabados=((Long) ValueCache.getByName("uso_de_acabados").getValue()).longValue()>1;
        if (uso_acabados) {
          columnas.add(Texts.get("acabado"));
          index++;
        }
        if (((Boolean) ValueCache.getByName("usar_lotes").getValue()).booleanValue()) {
          columnas.add(Texts.get("lote"));
          index++;
        }
        columnas.add(Texts.get("entradas"));
        if (movementPrices) columnas.add(Texts.get("precio"));
        columnas.add(Texts.get("salidas"));
        if (movementPrices) columnas.add(Texts.get("precio"));
        columnas.add(Texts.get("existencias"));
        data.itemTable.setColumns(columnas,5);
        // Columns are hidden by position, so tipo, idDoc and idArt must stay the first three.
        // Inserting a column before them shifts both these positions and index.
        data.itemTable.hideColumn(0);
        data.itemTable.hideColumn(1);
        data.itemTable.hideColumn(2);
        // With movement prices off, index and index+1 are the entradas and salidas columns. With
        // them on, index to index+3 are entradas, precio, salidas and precio. Existencias is not
        // marked numeric in either case.
        data.itemTable.setNumericColumn(index);
        data.itemTable.setNumericColumn(index+1);
        if (movementPrices) {
          data.itemTable.setNumericColumn(index+2);
          data.itemTable.setNumericColumn(index+3);
        }
        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(true);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(true);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(true);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(true);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(true);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(true);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(true);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(true);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(true);
        data.grossLastPurchaseRadio.setActive(false);
        data.estimatedCostRadio.setActive(false);
        data.netLastPurchaseRadio.setActive(false);
        data.lastPurchaseRadio.setActive(false);
        data.priceSelector.setActive(false);
        data.quantityField.setActive(false);
        data.quantityFormat.getEditor().setActive(false);
        data.countsSeparator.setActive(true);
        data.warehousesSeparator.setActive(true);
        data.profitabilityCheck.setActive(true);
        data.warehouseBreakdown.title.setText(Texts.get("movimientosDeArticulo"));
        break;
      }
      // price calculation
      case 4: {
        Vector columnas = new Vector();
        columnas.add(Texts.get("precio"));
        columnas.add(Texts.get("precioActual"));
        columnas.add(Texts.get("margenActual"));
        columnas.add(Texts.get("margenCalculado"));
        columnas.add(Texts.get("precioPropuesto"));
        columnas.add(Texts.get("nuevoPrecio"));
        data.itemTable.setColumns(columnas,0);
        // 5 is the position of nuevoPrecio, the last of the six columns. It is paired with a
        // DecimalField built on Articles field 16.
        Vector anchuras=new Vector();
        anchuras.add(Integer.valueOf(5));
        Vector components=new Vector();
        components.add(new DecimalField(new FilterCondition(Articles.getInstance().getField(16))));
        data.itemTable.setColumnEditors(anchuras,components);

        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(false);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(false);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(false);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(false);
        data.grossLastPurchaseRadio.setActive(true);
        data.estimatedCostRadio.setActive(true);
        data.netLastPurchaseRadio.setActive(true);
        data.lastPurchaseRadio.setActive(true);
        data.priceSelector.setActive(false);
        data.quantityField.setActive(false);
        data.quantityFormat.getEditor().setActive(false);
        data.countsSeparator.setActive(false);
        data.warehousesSeparator.setActive(false);
        data.profitabilityCheck.setActive(false);
        data.warehouseBreakdown.title.setText(Texts.get("calculoDePrecios"));
        break;
      }
      // composition cost
      case 6: {
        Vector columnas = new Vector();
        columnas.add(Texts.get("codigo"));
        columnas.add(Texts.get("descripcion"));
        columnas.add(Texts.get("proveedorHabitual"));
        columnas.add(Texts.get("envase"));
        columnas.add(Texts.get("precio"));
        columnas.add(Texts.get("variable"));
        columnas.add(Texts.get("cantidad"));
        columnas.add(Texts.get("importe"));
        data.itemTable.setColumns(columnas,1);
        ((HelpLabel) data.unitCostField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.unitCostField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.costPriceField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.costPriceField.getPanels().firstElement()).setActive(false);
        if (data.finishField!=null) {
          ((HelpLabel) data.finishField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.finishField.getPanels().firstElement()).setActive(false);
        }
        if (data.lotField!=null) {
          ((HelpLabel) data.lotField.getLabels().firstElement()).setActive(false);
          ((ComponentPanel) data.lotField.getPanels().firstElement()).setActive(false);
        }
        ((HelpLabel) data.discountField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.discountField.getPanels().firstElement()).setActive(false);
        ((HelpLabel) data.marginField.getLabels().firstElement()).setActive(false);
        ((ComponentPanel) data.marginField.getPanels().firstElement()).setActive(false);
        data.grossLastPurchaseRadio.setActive(false);
        data.estimatedCostRadio.setActive(false);
        data.netLastPurchaseRadio.setActive(false);
        data.lastPurchaseRadio.setActive(false);
        data.priceSelector.setActive(true);
        data.quantityField.setActive(true);
        data.quantityFormat.getEditor().setActive(true);
        data.countsSeparator.setActive(false);
        data.warehousesSeparator.setActive(false);
        data.profitabilityCheck.setActive(false);
        data.warehouseBreakdown.title.setText(Texts.get("costeDeComposiciones"));
        break;
      }
      // price changes
      case 5: {
        data.warehouseBreakdown.title.setText(Texts.get("cambiosDePrecios"));
        break;
      }
    }
    updateButtons();
  }

  /**
   * Set by setVisible and setEnabled; each change re-runs updateButtons so panel states track
   * them.
   */
  boolean activo=false;
  boolean enabled=true;
  @Override
  public void setVisible(boolean activo) {
    this.activo=activo;
    updateButtons();
  }
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled=enabled;
    updateButtons();
  }
  /**
   * Mode 5 shows the filter view and the origin, operation and destination panels. Every other
   * mode shows cost detail and search. The options panel is off only in modes 0 and 5. While
   * activo is true every panel is off, and enabled gates only the filter view, cost detail and
   * search.
   */
  public void updateButtons() {
    criterios.getFilterView().setActive(mode==5 && enabled && !activo);
    data.originPanel.setActive(mode==5 && !activo);
    data.operationPanel.setActive(mode==5 && !activo);
    data.destinationPanel.setActive(mode==5 && !activo);
    data.costDetailPanel.setActive(mode!=5 && enabled && !activo);
    data.searchField.setActive(mode!=5 && enabled && !activo);
    data.optionsPanel.setActive((mode==1 || mode==2 || mode==3 || mode==4 || mode==6) && !activo);
  }
  @Override
  public WatermarkedPanel getPanel() {
    return data;
  }


  /**
   * A key lookup on Articles. If no row matches, firstElement throws NoSuchElementException before
   * refresh runs.
   */
  public void selectArticle(LongValue id) {
    Vector filtro=new Vector();
    filtro.add(new FilterCondition(Articles.getInstance().getKeyField()));
    Vector resultado=DatabaseSession.getInstance().queryByAgent(Articles.getInstance(),filtro,id);
    ((BaseField) data.articlePriceField.getFields().firstElement()).setValue2((Value) resultado.firstElement());
    refresh();
  }

  /**
   * Unlike configureMode, this uses lotField without a null check.
   */
  public void selectItem(LongValue id) {
    Vector filtro=new Vector();
    filtro.add(new FilterCondition(Lot.getInstance().getKeyField()));
    Vector resultado=DatabaseSession.getInstance().queryByAgent(Lot.getInstance(),filtro,id);
    ((BaseField) data.lotField.getFields().firstElement()).setValue2((Value) resultado.firstElement());
    refresh();
  }

  /**
   * The mode parameter shadows the field; it selects which filter field receives text, independent
   * of this.mode. Modes other than 0, 1 and 2 only set the column id before refreshing.
   */
  public void applyFilter(int mode,String columnID,String text) {
    ((BaseField) data.articlePriceField.getFields().firstElement()).setValue2(new TextValue(columnID));
    switch (mode) {
      case 0:
        ((BaseField) data.costPriceField.getFields().firstElement()).setValue2(new TextValue(text));
        break;
      case 1: {
        Vector filtro=new Vector();
        filtro.add(new FilterCondition(Acabados.find().getField(1)));
        // Text must parse as a long, or Long.parseLong throws NumberFormatException. A lookup with
        // no rows makes firstElement throw NoSuchElementException.
        Vector resultado=DatabaseSession.getInstance().queryByAgent(Acabados.find(),filtro,new LongValue(Long.parseLong(text)));
        ((BaseField) data.finishField.getFields().firstElement()).setValue2(new TextValue(((Value) resultado.firstElement()).asText()));
        break;
      }
      case 2:
        ((BaseField) data.lotField.getFields().firstElement()).setValue2(new TextValue(text));
        break;
    }
    refresh();
  }


  public DataTablePanel2 getTable() {
    return data.itemTable;
  }
}
