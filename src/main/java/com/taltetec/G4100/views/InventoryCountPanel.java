/*
 * Editing panel for inventory count headers. Its constructor adds two toolbar buttons; each reads
 * the selected header's absolute flag (field 3) and date (field 1), gets stock rows from
 * StockValuation.collectStockRows, and writes InventoryCountLines on a background thread behind a
 * ProgressDialog. The first button refreshes field 6 of matching lines and, for absolute counts,
 * inserts missing nonzero lines. The second generates lines for a non-absolute count, or only
 * marks it absolute. Both match stock rows to existing lines through a Span built from fields 1,
 * 4, 3 and 2, and both insert in column order 0, 1, 4, 3, 2, 5, 6 so the Span parts land back in
 * those same fields.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.editor.LineEditor2;
import com.taltetec.G4100.compile.FilterPanel;
import com.taltetec.G4100.ui.field.PageRangeEditor;
import com.taltetec.G4100.ui.field.HelpableTextField;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ComboPanel;
import com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.InfoPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.stock.valuation.StockValuation;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.schedule.Span;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.ButtonGroup;

/**
 * Both toolbar actions run only while mode is 1 and take the header key from the first element of
 * selection, so they need exactly that element to be the current header.
 */
public class InventoryCountPanel extends ContextMenu {

  @Override
  protected boolean collectActions(Vector x, Vector g) {
    // The lines title goes to index 0 of x and its content vector to index 0 of g, keeping the two
    // vectors index-aligned with the lines tab first.
    x.insertElementAt(Messages.get("lineas"), 0);
    g.insertElementAt(new Vector(), 0);
    ((Vector)g.firstElement()).add(new Vector());

    // The editor is built on this panel, starts at index 0, is wrapped in an InfoPanel with an
    // empty title, and is registered through attachItem.
    LineEditor2 le=new LineEditor2(this);

    le.selectedIndex=0;

    ((Vector)((Vector)g.firstElement()).lastElement()).add(new InfoPanel("",le));

    attachItem(le);

    // super runs last, so its entries come after the lines tab.
    return super.collectActions(x,g);
  }

  // The lines tab is the one collectActions adds; the lines table gets no generic tab beside it.
  @Override
  protected void collectLinks(Vector x, Vector g) {}

  /**
   * Only the generic panel setup comes from super; the two buttons are added to the toolbar after
   * it, each after an openRecords call.
   */
  public InventoryCountPanel(AttachmentBaseTable t) {
    super(t);

    ImageButton ib=new ImageButton("comodin.png",ThemeManager.largeSpacing);
    ib.setTooltip(Messages.get("calcularExistenciasTeoricas"));
    ib.addActionListener3(e -> {
      // Nothing happens unless mode is 1 and the confirmation returns 0.
      if(mode==1&&Dialogs.confirmMessage(Messages.get("calcularExistenciasTeoricas")+". "+Messages.get("deseasContinuar"))==0) {
        // Inserted lines get a zero in field 5 scaled to the larger of the two quantity decimal
        // settings, e.g. sales 2 and purchases 3 give DecimalValue(0,3).
        final int d=Math.max(((Integer)ValueCache.getByName("decimales_cantidades_ventas").getValue()).intValue(),((Integer)ValueCache.getByName("decimales_cantidades_compras").getValue()).intValue());

        // The dialog is shown before the thread starts, and the thread closes it on each of its
        // three exits: both cancel checks and the normal end.
        final ProgressDialog p=new ProgressDialog(Messages.get("trabajando"),false,true);
        p.showDialog();

        (new Thread() {
          public void run() {
            // The header key serves both as the filter for reading lines and as field 0 of each
            // inserted line.
            LongValue v=(LongValue)selection.elementAt(0);
            Vector ff=new Vector();
            ff.add(new FilterCondition(InventoryCountTable.getInstance().getField(3)));//absoluto
            ff.add(new FilterCondition(InventoryCountTable.getInstance().getField(1)));//FECHA
            // The two values come back in the order the conditions were added: element 0 is the
            // absolute flag, element 1 the date.
            Vector y=DatabaseSession.getInstance().queryByAgent(InventoryCountTable.getInstance(),ff,v);

            boolean absol=((Boolean)((Value)y.firstElement()).getValue()).booleanValue();
            CalendarDate y2=(CalendarDate)y.elementAt(1);

            Vector er=new Vector();
            // Only lines whose field 0 equals this header are read.
            er.add(new FilterNode(new FilterCondition(InventoryCountLines.getInstance().getField(0)),v));//cab

            // Each returned row holds key, field 1, field 4, field 3, field 2 and field 6 at
            // positions 0 to 5, and the loops below read them by those positions.
            Vector idf=new Vector();
            idf.add(new FilterCondition(InventoryCountLines.getInstance().getKeyField()));
            idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(1)));
            idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(4))); //almacen
            idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(3)));
            idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(2)));
            idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(6)));

            Vector vv=DatabaseSession.getInstance().selectRows(InventoryCountLines.getInstance(),idf,er,0,null,null,false);

            Vector resf=null;
            Vector lotf=null;
            Vector arf=null;
            Vector serif=null;
            // For a non-absolute count the stock query is narrowed to values already present on
            // its lines; for an absolute count the four lists stay null and are passed as null.
            if(!absol) {
              resf=new Vector();
              lotf=new Vector();
              arf=new Vector();
              serif=new Vector();

              // Each list keeps one entry per distinct value, e.g. lines with field 4 values 4, 4
              // and 7 give arf [4, 7].
              for(int k=0;k<vv.size();k++) {
                Vector v2=(Vector)vv.elementAt(k);

                if(!resf.contains(v2.elementAt(1)))
                  resf.add((LongValue)v2.elementAt(1));

                if(!arf.contains(v2.elementAt(2)))
                  arf.add((LongValue)v2.elementAt(2));

                if(!lotf.contains(v2.elementAt(3)))
                  lotf.add((LongValue)v2.elementAt(3));

                if(!serif.contains(v2.elementAt(4)))
                  serif.add((LongValue)v2.elementAt(4));
              }
            }

            Vector bb=new Vector();
            Vector ids=new Vector();
            Vector amounts=new Vector();

            // ids, bb and amounts grow in step, so an index found in bb also addresses the line's
            // key and its stored field 6.
            for(int k=0;k<vv.size();k++) {
              Vector v2=(Vector)vv.elementAt(k);

              ids.add((LongValue)v2.elementAt(0));
              // The Span takes fields 1, 4, 3 and 2 in that order, matching the order of the stock
              // query filters and of the insert columns below.
              bb.add(new Span(((Long)((Value)v2.elementAt(1)).getValue()).longValue(),((Long)((Value)v2.elementAt(2)).getValue()).longValue(),((Long)((Value)v2.elementAt(3)).getValue()).longValue(),((Long)((Value)v2.elementAt(4)).getValue()).longValue()));
              amounts.add((DecimalValue)v2.elementAt(5));
            }

            // The filters go in the order field 1, field 4, field 3, field 2, with the header
            // date; each returned element is handled as a Span whose source holds the computed
            // amount.
            Vector x3=StockValuation.collectStockRows(DatabaseSession.getInstance(),resf,arf,lotf,serif,y2);

            // A cancel during the query ends the thread before anything is written.
            if(p.isCancelled()) {
              p.close();
              return;
            }

            // The progress total is the number of stock rows.
            p.setProgress(x3.size());

            // Updates write field 6 only; c2 lists the insert columns in the order the c3 values
            // are added.
            Vector nf=new Vector();
            nf.add(InventoryCountLines.getInstance().getField(6));

            Vector c2=new Vector();
            c2.add(InventoryCountLines.getInstance().getField(0));
            c2.add(InventoryCountLines.getInstance().getField(1));
            c2.add(InventoryCountLines.getInstance().getField(4));
            c2.add(InventoryCountLines.getInstance().getField(3));
            c2.add(InventoryCountLines.getInstance().getField(2));
            c2.add(InventoryCountLines.getInstance().getField(5));
            c2.add(InventoryCountLines.getInstance().getField(6));
            for(int j=0;j<x3.size();j++) {
              Span b=(Span)x3.elementAt(j);
              // The lookup relies on Span equality; -1 means no line of this count matches the
              // stock row.
              int ri=bb.indexOf(b);

              // A stock row without a matching line is written only for an absolute count; for a
              // non-absolute count it is skipped.
              if(ri>-1||absol) {
                //update
                if(ri>-1) {
                  DecimalValue ee=(DecimalValue)amounts.elementAt(ri);
                  // The update runs only when the stored field 6 differs from the computed amount,
                  // so unchanged lines are left alone.
                  if(!ee.equals(b.source)) {
                    Vector cc2=new Vector();
                    cc2.add(b.source);
                    DatabaseSession.getInstance().update(InventoryCountLines.getInstance(),(LongValue)ids.elementAt(ri),nf,cc2);
                  }
                }
                //insert
                else if(b.source.getAmount().longValue()!=0) {
                  // A missing row is inserted only when its amount's long value is nonzero; field
                  // 5 starts at zero with scale d and field 6 takes the computed amount.
                  Vector c3=new Vector();
                  c3.add(v);
                  c3.add(new LongValue(b.id));
                  c3.add(new LongValue(b.start));
                  c3.add(new LongValue(b.end));
                  c3.add(new LongValue(b.length));
                  c3.add(new DecimalValue(0,d));
                  c3.add(b.source);
                  // Verbose is switched off only around this insert and switched back on right
                  // after it.
                  DatabaseSession.getInstance().setVerbose(false);
                  DatabaseSession.getInstance().insert(InventoryCountLines.getInstance(),c2,c3,false);
                  DatabaseSession.getInstance().setVerbose(true);
                }
              }

              // Cancel is checked after each stock row too, so rows already written stay written.
              if(p.isCancelled()) {
                p.close();
                return;
              }

              p.reset();
            }

            p.close();

            // The panel reloads before the success message so the new values show.
            refresh();

            Dialogs.showInfo(Messages.get("completadoConExito"));
          }
        }).start();
      }
    });

    getToolBar().openRecords();
    getToolBar().addChild(ib);

    // This button generates lines for the selected count, or flags it absolute, depending on the
    // chosen mode.
    ImageButton ib2=new ImageButton("comodin.png",ThemeManager.largeSpacing);
    ib2.setTooltip(Messages.format("generar1",new String[]{Messages.get("recuento")}));
    ib2.addActionListener3(e -> {
      // Unlike the first action, no confirmation is asked before the header is read.
      if(mode==1) {
        LongValue v=(LongValue)selection.elementAt(0);

        CalendarDate y2=null;
        Vector ff=new Vector();
        ff.add(new FilterCondition(InventoryCountTable.getInstance().getField(3)));//absoluto
        ff.add(new FilterCondition(InventoryCountTable.getInstance().getField(1)));//FECHA
        Vector y=DatabaseSession.getInstance().queryByAgent(InventoryCountTable.getInstance(),ff,v);
        // An absolute count refuses generation with an error and nothing else happens.
        if(((Boolean)((Value)y.firstElement()).getValue()).booleanValue()) {
          Dialogs.showError(Messages.get("esteRecuentoEsAbsoluto")+".\n"+Messages.get("laFuncionNoEstaDisponible")+".");
        }
        else {
          // An empty header date leaves y2 null, and that null is passed to collectStockRows.
          if(!((Value)y.elementAt(1)).isEmpty2()) {
            y2=(CalendarDate)y.elementAt(1);
          }

          // Rows hold key, field 1, field 4, field 3 and field 2 at positions 0 to 4; field 6 is
          // not read because matching lines are overwritten without comparison.
          Vector idf=new Vector();
          idf.add(new FilterCondition(InventoryCountLines.getInstance().getKeyField()));
          idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(1)));
          idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(4))); //almacen
          idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(3)));
          idf.add(new FilterCondition(InventoryCountLines.getInstance().getField(2)));

          Vector er=new Vector();
          er.add(new FilterNode(new FilterCondition(InventoryCountLines.getInstance().getField(0)),v));//cab

          Vector vv=DatabaseSession.getInstance().select(InventoryCountLines.getInstance(),idf,er);
          Vector bb=new Vector();
          Vector ids=new Vector();

          // k picks the mode: 0 partial, 1 partial with zero field 5, 2 absolute from all eligible
          // articles, 3 absolute with no lines, -1 cancelled. It stays 0 when the count already
          // has lines.
          int k=0;

          // The type choice is offered only for a count with no lines yet.
          if(vv.size()==0) {
            RadioButtonField q=new RadioButtonField(Messages.get("parcial"));
            RadioButtonField q2=new RadioButtonField(Messages.get("parcial")+" ("+Messages.get("cantidad")+" 0 )");
            RadioButtonField q3=new RadioButtonField(Messages.get("absoluto")+" ("+Messages.get("total")+")");
            RadioButtonField q4=new RadioButtonField(Messages.get("absoluto")+" ("+Messages.get("vacio")+")");

            ButtonGroup g=new ButtonGroup();
            g.add(q.getRadioButton());
            g.add(q2.getRadioButton());
            g.add(q3.getRadioButton());
            g.add(q4.getRadioButton());

            // The first option is preselected, so confirming without a change keeps k at 0.
            q.setSelected2(true);

            WatermarkedPanel wp=new WatermarkedPanel();
            wp.setLayout2(new GridBagLayout());

            wp.addChild(new HelpLabel(Messages.format("tipoDe1",new String[]{Messages.get("recuento")})),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            wp.addChild(q,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            wp.addChild(q2,new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            wp.addChild(q3,new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
            wp.addChild(q4,new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

            if(Dialogs.confirmMessageIn(wp,Messages.format("generar1",new String[]{Messages.get("recuento")}))==0) {
              if(q2.isSelected2())
                k=1;
              else if(q3.isSelected2())
                k=2;
              else if(q4.isSelected2())
                k=3;
            }
            else {
              // Declining the type dialog stops the action before any filter dialog or write.
              k=-1;
            }
          }
          else {
            // Only existing counts fill bb and ids; for a new count they stay empty.
            for(int j=0;j<vv.size();j++) {
              Vector v2=(Vector)vv.elementAt(j);

              ids.add((LongValue)v2.elementAt(0));
              bb.add(new Span(((Long)((Value)v2.elementAt(1)).getValue()).longValue(),((Long)((Value)v2.elementAt(2)).getValue()).longValue(),((Long)((Value)v2.elementAt(3)).getValue()).longValue(),((Long)((Value)v2.elementAt(4)).getValue()).longValue()));
            }
          }

          // Both stay null unless a step below sets them, and null is passed on as is.
          Vector articlesx=null;
          Vector warehousesx=null;
          if(k>-1) {
            // Both partial modes let the user narrow the articles and, optionally, the warehouses
            // before generating.
            if(k==1||k==0) {
              FilterPanel fp=new FilterPanel(Articles.getInstance());
              PageRangeEditor prg=new PageRangeEditor(new FilterCondition(InventoryCountLines.getInstance().getField(4)));
              WatermarkedPanel w2=new CountRefresher(this,fp);
              w2.setLayout2(new GridBagLayout());
              w2.addChild(fp.getFilterView(),new GridBagConstraints(0,0,2,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,ThemeManager.smallInsets,0,0));
              w2.addChild(new HelpLabel(Messages.get("almacen")),new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
              w2.addChild(prg.getComponent(),new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));

              if(Dialogs.confirmMessageIn(w2,Messages.format("generar1",new String[]{Messages.get("recuento")}))==0) {
                // Articles come from the filter as it stands when the dialog is confirmed.
                articlesx=DatabaseSession.getInstance().find(Articles.getInstance(),fp.getCurrentFilter());

                // Blank warehouse text leaves warehousesx null; other text finds warehouses by
                // matching it against the Warehouse auxiliary field with FilterNode operator 5.
                if(prg.commitAndGetText().asText().trim().length()>0) {
                  Vector f=new Vector();
                  f.add(new FilterNode(new FilterCondition(Warehouse.getInstance().getAuxiliaryField()),prg.commitAndGetText(),5));
                  warehousesx=DatabaseSession.getInstance().find(Warehouse.getInstance(),f);
                }
              }
              else
                k=-1;
            }
            else if(k==2) {
              Vector f=new Vector();
              // Absolute total mode shows no filter dialog and takes each article whose field 56
              // is false, with no warehouse filter.
              f.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(56)),new BooleanValue(false)));
              articlesx=DatabaseSession.getInstance().find(Articles.getInstance(),f);
            }
          }

          if(k>-1) {
            // The finals below copy the locals set above so the anonymous thread can read them.
            final ProgressDialog p=new ProgressDialog(Messages.get("trabajando"),true,false);
            p.setProgress(2);
            p.showDialog();

            final int anti=k;
            final Vector articlesxx=articlesx;
            final Vector warehousesxx=warehousesx;
            final CalendarDate date=y2;

            (new Thread() {
              public void run() {
                // Modes 2 and 3 both end with the header's field 3 set true; only mode 2 writes
                // lines first.
                if(anti!=0&&anti!=1) {
                  if(anti==2) {
                    // Articles and warehouses are passed as the first two filters, the last two as
                    // null, with the header date.
                    Vector x=StockValuation.collectStockRows(DatabaseSession.getInstance(),articlesxx,warehousesxx,null,null,date);
                    p.reset();

                    DatabaseSession.getInstance().setVerbose(false);

                    try {
                      p.advance(x.size());

                      Vector c2=new Vector();
                      c2.add(InventoryCountLines.getInstance().getField(0));
                      c2.add(InventoryCountLines.getInstance().getField(1));
                      c2.add(InventoryCountLines.getInstance().getField(4));
                      c2.add(InventoryCountLines.getInstance().getField(3));
                      c2.add(InventoryCountLines.getInstance().getField(2));
                      c2.add(InventoryCountLines.getInstance().getField(5));
                      c2.add(InventoryCountLines.getInstance().getField(6));

                      // Each nonzero stock row is inserted with the computed amount in both field
                      // 5 and field 6; bb is not consulted, as an absolute count here started with
                      // no lines.
                      for(int k=0;k<x.size();k++) {
                        // only lines with stock are inserted
                        if(((Span)x.elementAt(k)).source.getAmount().longValue()!=0) {
                          Vector c3=new Vector();
                          c3.add(v);
                          c3.add(new LongValue(((Span)x.elementAt(k)).id));
                          c3.add(new LongValue(((Span)x.elementAt(k)).start));
                          c3.add(new LongValue(((Span)x.elementAt(k)).end));
                          c3.add(new LongValue(((Span)x.elementAt(k)).length));

                          c3.add(((Span)x.elementAt(k)).source);
                          c3.add(((Span)x.elementAt(k)).source);

                          DatabaseSession.getInstance().insert(InventoryCountLines.getInstance(),c2,c3,false);

                          // Progress advances only on inserts in this mode, not for skipped zero
                          // rows.
                          p.advanceBy();
                        }
                      }

                      p.reset();

                      //update header
                      Vector kind3=new Vector();
                      // After the lines are written, field 3 of the header is set true, so from
                      // then on the first button treats the count as absolute and this button
                      // refuses it.
                      kind3.add(InventoryCountTable.getInstance().getField(3));

                      Vector values3=new Vector();
                      values3.add(new BooleanValue(true));

                      DatabaseSession.getInstance().update(InventoryCountTable.getInstance(),v,kind3,values3);
                    }
                    catch(Exception ex) {
                      // An exception stops the remaining inserts and the header update, yet the
                      // dialog is still closed, verbose restored and the panel refreshed.
                      ex.printStackTrace();
                    }

                    p.close();

                    DatabaseSession.getInstance().setVerbose(true);

                    refresh();
                  }
                  else {
                    // Empty absolute mode writes no lines and only flags the header absolute.
                    DatabaseSession.getInstance().setVerbose(false);
                    //update header
                    Vector kind3=new Vector();
                    kind3.add(InventoryCountTable.getInstance().getField(3));

                    Vector values3=new Vector();
                    values3.add(new BooleanValue(true));

                    DatabaseSession.getInstance().update(InventoryCountTable.getInstance(),v,kind3,values3);
                    refresh();

                    DatabaseSession.getInstance().setVerbose(true);

                    p.close();
                  }
                }
                else {
                  // Partial modes query stock for the chosen articles and warehouses, then update
                  // or insert line by line.
                  Vector x=StockValuation.collectStockRows(DatabaseSession.getInstance(),articlesxx,warehousesxx,null,null,date);
                  p.reset();

                  DatabaseSession.getInstance().setVerbose(false);

                  try {
                    p.advance(x.size());

                    Vector c2=new Vector();
                    c2.add(InventoryCountLines.getInstance().getField(0));
                    c2.add(InventoryCountLines.getInstance().getField(1));
                    c2.add(InventoryCountLines.getInstance().getField(4));
                    c2.add(InventoryCountLines.getInstance().getField(3));
                    c2.add(InventoryCountLines.getInstance().getField(2));
                    c2.add(InventoryCountLines.getInstance().getField(5));
                    c2.add(InventoryCountLines.getInstance().getField(6));

                    Vector nf=new Vector();
                    nf.add(InventoryCountLines.getInstance().getField(6));

                    for(int k=0;k<x.size();k++) {
                      // When the count had no lines, bb is empty, so every stock row takes the
                      // insert path.
                      int ri=bb.indexOf(x.elementAt(k));
                      //update
                      if(ri>-1) {
                        Vector cc2=new Vector();
                        cc2.add(((Span)x.elementAt(k)).source);
                        // A matching line gets field 6 overwritten with the computed amount, even
                        // when the two are equal.
                        DatabaseSession.getInstance().update(InventoryCountLines.getInstance(),(LongValue)ids.elementAt(ri),nf,cc2);
                      }
                      //insert
                      else {
                        // Stock rows whose amount's long value is zero are skipped and do not
                        // advance the progress.
                        if(((Span)x.elementAt(k)).source.getAmount().longValue()==0)
                          continue;

                        Vector c3=new Vector();
                        c3.add(v);
                        c3.add(new LongValue(((Span)x.elementAt(k)).id));
                        c3.add(new LongValue(((Span)x.elementAt(k)).start));
                        c3.add(new LongValue(((Span)x.elementAt(k)).end));
                        c3.add(new LongValue(((Span)x.elementAt(k)).length));

                        // Mode 0 copies the computed amount into field 5 as well; mode 1 writes
                        // DecimalValue(0,0) there; field 6 always gets the computed amount.
                        if(anti==0)
                          c3.add(((Span)x.elementAt(k)).source);
                        else
                          c3.add(new DecimalValue(0,0));
                        c3.add(((Span)x.elementAt(k)).source);

                        DatabaseSession.getInstance().insert(InventoryCountLines.getInstance(),c2,c3,false);
                      }

                      // Progress advances once per handled row, whether it was updated or
                      // inserted.
                      p.advanceBy();
                    }

                    p.reset();
                  }
                  catch(Exception ex) {
                    // An exception ends the loop early; rows already written remain, and the
                    // cleanup below still runs.
                    ex.printStackTrace();
                  }

                  DatabaseSession.getInstance().setVerbose(true);

                  p.close();

                  refresh();
                }
              }
            }).start();
          }

        }
      }
    });

    getToolBar().openRecords();
    getToolBar().addChild(ib2);
  }

  @Override
  protected void collectRowValues(Vector p,Vector s,Vector kind,final Vector captions) {
    if(!source.getItem(0).isEmpty())
      ((Vector)((Vector)p.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(source.getItem(0))));

    if(!source.getItem(1).isEmpty())
      ((Vector)((Vector)p.lastElement()).lastElement()).add(new ComboPanel(new FilterCondition(source.getItem(1))));

    if(!source.getItem(2).isEmpty())
      ((Vector)((Vector)p.lastElement()).lastElement()).add(new ReadPanelWithCodeSearch(new FilterCondition(source.getItem(2))));

    // Item 3's row is reached again as the last element just appended, and its first control is
    // disabled so the field stays read-only.
    if(!source.getItem(3).isEmpty()) {
      ((Vector)((Vector)p.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(source.getItem(3))));
      ((HelpableTextField)((BasePanel)((Vector)((Vector)p.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false);
    }
  }
}
