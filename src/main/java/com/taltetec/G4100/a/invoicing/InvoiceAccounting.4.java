package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.FixedPointMath;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.TextUtils;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.handler.PointHandler;
import com.taltetec.G4100.app.i18n.Messages;
import com.taltetec.G4100.app.settings.ValueCache;
import com.taltetec.G4100.core.config.SettingsGroup;
import com.taltetec.G4100.core.field.CodeField;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.filter.FilterCondition;
import com.taltetec.G4100.core.filter.FilterList;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.tables.AccountTable;
import com.taltetec.G4100.core.tables.AccountingTable;
import com.taltetec.G4100.core.tables.ArticleAccountingTable;
import com.taltetec.G4100.core.tables.Articles;
import com.taltetec.G4100.core.tables.ClassTable;
import com.taltetec.G4100.core.tables.ConceptTable;
import com.taltetec.G4100.core.tables.JournalEntries;
import com.taltetec.G4100.core.tables.LedgerEntry;
import com.taltetec.G4100.core.tables.ProveedorTable;
import com.taltetec.G4100.core.tables.PurchaseInvoice;
import com.taltetec.G4100.core.tables.PurchaseInvoiceBreakdownDef;
import com.taltetec.G4100.core.tables.PurchaseInvoiceLineTable;
import com.taltetec.G4100.core.tables.Series;
import com.taltetec.G4100.core.tables.TableDefinition;
import com.taltetec.G4100.core.tables.VatLines;
import com.taltetec.G4100.core.value.BooleanValue;
import com.taltetec.G4100.core.value.CalendarDate;
import com.taltetec.G4100.core.value.CurrencyValue;
import com.taltetec.G4100.core.value.DecimalValue;
import com.taltetec.G4100.core.value.LongValue;
import com.taltetec.G4100.core.value.NumericValue;
import com.taltetec.G4100.core.value.ReferenceValue;
import com.taltetec.G4100.core.value.TextValue;
import com.taltetec.G4100.core.value.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.dialogs.ProgressDialog;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import javax.swing.SwingUtilities;

public class InvoiceAccounting {

  public static void postPurchaseInvoices(Vector invoiceKeys) {
    postPurchaseInvoices(invoiceKeys, (LongValue) null);
  }

  public static void postPurchaseInvoices(Vector invoiceKeys, LongValue selectedBookKey) {
    postPurchaseInvoices(invoiceKeys, (ActionListener) null, selectedBookKey);
  }

  /**
   * Posts each invoice as one journal entry with its ledger lines and VAT book lines, all inside
   * booking. Accounts that are missing are created on the way. When no book is chosen, the
   * callback runs at once on the calling thread.
   */
  public static void postPurchaseInvoices(Vector invoiceKeys, ActionListener callback, LongValue selectedBookKey) {
    /* Obtenemos la configuración */
    int dateSource = ((Long) ValueCache.getByName("cont_fac_c_fecha").getValue()).intValue();
    // Without a preselected accounting book, ask for one covering the dates of the invoices
    if (selectedBookKey == null) {
      // The loop below reads the date at position 0 and the series key at position 1, so this
      // order must stay as it is.
      Vector parentDraw = new Vector();
      switch (dateSource) {
        case 2: parentDraw.add(new FilterCondition(PurchaseInvoice.getInstance().column(46))); break;
        case 3: parentDraw.add(new FilterCondition(PurchaseInvoice.getInstance().column(45))); break;
        default: parentDraw.add(new FilterCondition(PurchaseInvoice.getInstance().column(1))); break;
      }
      parentDraw.add(new FilterCondition(Series.getInstance().column(0),
          new FilterList((ListField) PurchaseInvoice.getInstance().column(0), true)));
      Vector parentConditions = new Vector();
      parentConditions.add(new FilterNode(new FilterCondition(PurchaseInvoice.getInstance().keyColumn()), invoiceKeys));
      Vector<Vector> invoiceDates = DatabaseSession.getInstance().queryOrderedFull(PurchaseInvoice.getInstance(), parentDraw, parentConditions, 0, null, null, false);

      // An empty invoiceKeys leaves both dates and the series key null when they reach
      // selectAccountingBook.
      CalendarDate minDate = null, maxDate = null;
      LongValue commonSerieKey = null;
      boolean severalSeries = false;
      for (Vector inv : invoiceDates) {
        if (minDate == null || minDate.compareWith((Value) inv.elementAt(0)) > 0) minDate = (CalendarDate) inv.elementAt(0);
        if (maxDate == null || maxDate.compareWith((Value) inv.elementAt(0)) < 0) maxDate = (CalendarDate) inv.elementAt(0);
        // commonSerieKey keeps the first series seen, and severalSeries turns true once any later
        // row differs from it.
        if (commonSerieKey == null) commonSerieKey = (LongValue) inv.elementAt(1);
        else if (!commonSerieKey.equals(inv.elementAt(1))) severalSeries = true;
      }

      ReferenceValue selected = selectAccountingBook(minDate, maxDate, commonSerieKey, severalSeries);
      // A null selection leaves booking null, and nothing is posted except the immediate callback
      // at 1197.
      if (selected != null) selectedBookKey = selected.getKey();
    }
    final LongValue booking = selectedBookKey;

    if (booking != null) {
      /* Obtenemos el diario */
      Vector filters = new Vector();
      // The three dates are read back by position. Column 8 goes to diario_fecha_desde, checked
      // per invoice at 465. Columns 6 and 7 are the range checked before posting at 303.
      filters.add(new FilterCondition(AccountingTable.getInstance().column(8)));
      filters.add(new FilterCondition(AccountingTable.getInstance().column(6)));
      filters.add(new FilterCondition(AccountingTable.getInstance().column(7)));
      Vector diarios = DatabaseSession.getInstance().queryByAgent(AccountingTable.getInstance(), filters, booking);
      CalendarDate diario_fecha_desde = (CalendarDate) diarios.firstElement();
      CalendarDate diario_desde = (CalendarDate) diarios.get(1);
      CalendarDate diario_hasta = (CalendarDate) diarios.get(2);

      /* Obtenemos datos de configuración de las cuentas */
      CodeField codeColumn = AccountTable.getInstance().primaryColumn();
      int codeLength = MaskFormatter2.totalWidth(codeColumn);
      // levels is the code width minus the last entry of codes. Example: width 10 with last entry
      // 6 gives 4. The configured prefixes are passed through padToLength with this value.
      int levels = codeLength - ((Integer) codeColumn.codes.lastElement()).intValue();

      LongValue keyDiario_opConfig = (LongValue) ValueCache.getByName(
          "cont_fac_c_diario");

      // Blanks are trimmed first, so a setting of spaces counts as missing.
      String cuentaProveedores = ValueCache.getByName(
          "cont_fac_c_cuenta_proveedores").asText().trim();
      if (cuentaProveedores.isEmpty()) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_proveedores").label }),
            SettingsGroup.findById(82));
        return;
      }
      String cuentaProveedoresPrefijo = padToLength(cuentaProveedores, levels);

      String cuentaCompras = MaskFormatter2.formatWithMask(ValueCache.getByName(
          "cont_fac_c_cuenta_compras").asText(), codeColumn);
      // The account must format to exactly the mask width. A shorter or longer result stops with
      // an error before anything is posted.
      if (cuentaCompras.length() != codeLength) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_compras").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      Vector draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
          cuentaCompras)));
      // Accounts are matched within the selected book only, so the same code in another book is
      // never used.
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
      Vector cuentas_compras = DatabaseSession.getInstance().queryUnsorted(
          AccountTable.getInstance(), draw);

      LongValue keyCuenta_compras;
      // An existing account is reused only when exactly one matches. Zero or several matches go to
      // findOrCreateRecord.
      if (cuentas_compras.size() == 1) {
        keyCuenta_compras = (LongValue) cuentas_compras.firstElement();
      } else {
        /* Creamos la cuenta antes de contabilizar */
        keyCuenta_compras = findOrCreateRecord(cuentaCompras,
            Messages.get("compras"), booking);
      }

      LongValue keyCuenta_rectificativas = null;
      String cuentaRectificativas = ValueCache.getByName(
          "cont_fac_c_cuenta_rectificativas").asText();
      // This account is optional. A blank setting or a wrong width leaves it null without an
      // error, and negative invoices then keep the purchase account.
      if (!cuentaRectificativas.trim().isEmpty()) {
        cuentaRectificativas = MaskFormatter2.formatWithMask(cuentaRectificativas, codeColumn);
        if (cuentaRectificativas.length() == codeLength) {
          draw = new Vector();
          draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
              cuentaRectificativas)));
          draw.add(new FilterNode(new FilterCondition(
              AccountTable.getInstance().getTablaColumn()), booking));
          Vector cr = DatabaseSession.getInstance().queryUnsorted(
              AccountTable.getInstance(), draw);
          if (!cr.isEmpty()) keyCuenta_rectificativas = (LongValue) cr.firstElement();
          else keyCuenta_rectificativas = findOrCreateRecord(cuentaRectificativas,
              "", booking);
        }
      }

      String cuentaIVA = MaskFormatter2.formatWithMask(ValueCache.getByName(
          "cont_fac_c_cuenta_iva").asText(), codeColumn);
      if (cuentaIVA.length() != codeLength) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_iva").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
          cuentaIVA)));
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
      Vector on_iva = DatabaseSession.getInstance().queryUnsorted(
          AccountTable.getInstance(), draw);

      LongValue keyCuenta_iva;
      if (on_iva.size() == 1) {
        keyCuenta_iva = (LongValue) on_iva.firstElement();
      } else {
        /* Creamos la cuenta antes de contabilizar */
        keyCuenta_iva = findOrCreateRecord(cuentaIVA,
            Messages.get("IVA"), booking);
      }

      String cuentaRetenciones = MaskFormatter2.formatWithMask(ValueCache.getByName(
          "cont_fac_c_cuenta_retenciones").asText(), codeColumn);
      if (cuentaRetenciones.length() != codeLength) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_cuenta_retenciones").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(
          cuentaRetenciones)));
      draw.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
      Vector cuentas_retenciones = DatabaseSession.getInstance().queryUnsorted(
          AccountTable.getInstance(), draw);

      LongValue keyCuenta_retenciones;
      if (cuentas_retenciones.size() == 1) {
        keyCuenta_retenciones = (LongValue) cuentas_retenciones.firstElement();
      } else {
        /* Creamos la cuenta antes de contabilizar */
        keyCuenta_retenciones = findOrCreateRecord(cuentaRetenciones,
            Messages.get("retenciones"), booking);
      }

      // Concepts, unlike accounts, are never created. A code missing from this book stops the run
      // with an error.
      int conceptoDebe = (Integer) ValueCache.getByName(
          "cont_fac_c_concepto_debe").getValue();
      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().primaryColumn()), new NumericValue(
          conceptoDebe)));
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
      Vector concepto = DatabaseSession.getInstance().queryUnsorted(
          ConceptTable.getInstance(), draw);

      LongValue concepto_debe = null;
      if (concepto.size() == 1) {
        concepto_debe = (LongValue) concepto.firstElement();
      }
      if (concepto_debe == null) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_concepto_debe").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }

      int conceptoHaber = (Integer) ValueCache.getByName(
          "cont_fac_c_concepto_haber").getValue();
      draw = new Vector();
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().primaryColumn()), new NumericValue(
          conceptoHaber)));
      draw.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
      concepto = DatabaseSession.getInstance().queryUnsorted(
          ConceptTable.getInstance(), draw);

      LongValue concepto_haber = null;
      if (concepto.size() == 1) concepto_haber = (LongValue) concepto.firstElement();
      if (concepto_haber == null) {
        Dialogs.showErrorWithSettings(Messages.format("configuracion1Erronea",
            new String[] { ValueCache.findDescriptor("cont_fac_c_concepto_haber").label }),
            SettingsGroup.findById(82));
        if (callback != null) callback.actionPerformed(null);
        return;
      }
      // Each result row is positional, and every albaran.elementAt(n) below depends on this order.
      // 0 is the invoice key, 1 the code, 2 the date from column 1, 3 the signed amount posted to
      // the supplier, 4 the base amount, 5 and 15 the amounts posted to the tax account, 6 the
      // supplier reference and 7 the withholding amount. 8 is the reference text, 9 the supplier's
      // own account, 10 the series flag, 11 the series text and 12 the supplier text. 13 and 14
      // are the alternative dates, 16 the type tested against 6, 10 and 15, and 17 the amount for
      // those types. 18 to 24 are the class-level overrides.
      draw = new Vector();
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().keyColumn()));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().primaryColumn()));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(1)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(21)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(19)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(20)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(3)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(26)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(9)));

      FilterList fActivo = new FilterList((ListField)
          PurchaseInvoice.getInstance().column(3), true);
      draw.add(new FilterCondition(ProveedorTable.getInstance().column(21), fActivo));
      FilterList fActiva = new FilterList((ListField)
          PurchaseInvoice.getInstance().column(0), true);
      draw.add(new FilterCondition(Series.getInstance().column(17), fActiva));
      draw.add(new FilterCondition(Series.getInstance().column(1), fActiva));
      draw.add(new FilterCondition(ProveedorTable.getInstance().column(0), fActivo));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(46)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(45)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(35)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(53)));
      draw.add(new FilterCondition(PurchaseInvoice.getInstance().column(54)));

      FilterList pestana_lineas = new FilterList();
      pestana_lineas.addCriterion((ListField) PurchaseInvoice.getInstance().column(17), true);
      draw.add(new FilterCondition(ClassTable.getInstance().column(15),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(16),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(17),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(18),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(19),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(20),pestana_lineas));
      draw.add(new FilterCondition(ClassTable.getInstance().column(21),pestana_lineas));
      Vector select = new Vector();
      select.add(new FilterNode(new FilterCondition(
          PurchaseInvoice.getInstance().keyColumn()), invoiceKeys));
      final Vector albaranes = DatabaseSession.getInstance().queryFromStart((TableDefinition) PurchaseInvoice.getInstance(), draw, select);

      // Every series must be accountable and every invoice date must fall inside the book
      for (Vector fila : (Vector<Vector>) albaranes) {
        if (!(Boolean) ((Value) fila.elementAt(10)).getValue()) {
          Dialogs.showError(Messages.get("algunaDeLasFichasSerieSinContabilizar"));
          return;
        }
        // The range check always reads index 2, the column 1 date. An empty bound leaves that side
        // open, and && binds tighter than ||.
        if (!diario_desde.isEmpty2() && diario_desde.compareWith((Value) fila.get(2)) > 0
            || !diario_hasta.isEmpty2() && diario_hasta.compareWith((Value) fila.get(2)) < 0) {
          Dialogs.showError(Messages.get("lasFechasNoCoinciden"));
          return;
        }
      }

      final ProgressDialog dialogo_progreso = new ProgressDialog(Messages.get("contabilizacion"), false, false);
      dialogo_progreso.setProgress(albaranes.size());
      dialogo_progreso.showDialog();
      final LongValue keyConcepto_debe = concepto_debe, keyConcepto_haber = concepto_haber;
      final LongValue finalKeyCuenta_rectificativas = keyCuenta_rectificativas;
      // Posting runs off the calling thread so the progress dialog can update. The callback is
      // handed back to the Swing event thread at 1194.
      new Thread(() -> {
          for (Vector albaran : (Vector<Vector>) albaranes) {
            // Every per-invoice variable starts again from the validated defaults. Without this,
            // an override read for one invoice would carry over to the ones after it.
            String cuentaIVAPrefijo = padToLength(cuentaIVA, levels);
            String cuentaProveedores1 = cuentaProveedoresPrefijo;
            LongValue keyCuenta_compras1 = keyCuenta_compras, keyCuenta_iva1 = keyCuenta_iva,
                     keyCuenta_retenciones1 = keyCuenta_retenciones, keyDiario = keyDiario_opConfig,
                     keyConcepto_debe1 = keyConcepto_debe, keyConcepto_haber1 = keyConcepto_haber;
            // A non-blank supplier prefix at index 18 replaces the configured one.
            if (!((Value) albaran.elementAt(18)).asText().trim().isEmpty())
                cuentaProveedores1 = ((Value) albaran.elementAt(18)).asText().trim();
            cuentaProveedores1 = padToLength(cuentaProveedores1, levels);
            String cuentaCompras1 = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(19)).asText().trim(), codeColumn);
            // An override at index 19 is used only at full mask width. Here the first of several
            // matches is accepted.
            if (cuentaCompras1.length() == codeLength) {
              Vector drawCompras = new Vector();
              drawCompras.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                  new NumericValue(cuentaCompras1)));
              drawCompras.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
              Vector cuentasCompras = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), drawCompras);

              if (cuentasCompras.size() > 0) {
                keyCuenta_compras1 = (LongValue) cuentasCompras.firstElement();
              } else {
                /* Creamos la cuenta antes de contabilizar */
                keyCuenta_compras1 = findOrCreateRecord(
                    ((Value) albaran.elementAt(19)).asText().trim(),
                    Messages.get("ventas"), booking);
              }
            }

            HashMap cuentasLineas = new HashMap();
            // This flag stays true only while every article line resolves to a full-width account.
            // It ends false as soon as one line has no account type, an empty account, or a code
            // of the wrong width.
            boolean losCodigosSonIguales = true;
            long scannedCodeCount = 1000000L, scannedCodeVolume = 1000000L, scannedCodeUnit = 1000000L;

            Vector drawCodigo = new Vector();
            drawCodigo.add(new FilterCondition(PurchaseInvoice.getInstance().column(13)));
            drawCodigo.add(new FilterCondition(PurchaseInvoice.getInstance().column(14)));
            drawCodigo.add(new FilterCondition(PurchaseInvoice.getInstance().column(15)));
            Vector v_codigo = DatabaseSession.getInstance().queryByAgent(PurchaseInvoice.getInstance(), drawCodigo, (LongValue) albaran.firstElement());
            if (v_codigo != null && v_codigo.size() > 2) {
              // Each factor is 1000000 minus the stored cents times 100. Example: 1000 cents gives
              // 900000, and 0 cents gives back the starting value. All three keep 1000000 unless
              // the query returns at least three values.
              scannedCodeCount = 1000000L - ((CurrencyValue) v_codigo.elementAt(0)).getCents() * 100L;
              scannedCodeVolume = 1000000L - ((CurrencyValue) v_codigo.elementAt(1)).getCents() * 100L;
              scannedCodeUnit = 1000000L - ((CurrencyValue) v_codigo.elementAt(2)).getCents() * 100L;
            }

            // pestana_articulo reaches the article accounting row through the line's article and
            // article column 90. pestana_lineas1 stops at the article.
            FilterList pestana_lineas1 = new FilterList();
            pestana_lineas1.addCriterion((ListField) PurchaseInvoiceLineTable.getInstance().column(1), true);

            FilterList pestana_articulo = pestana_lineas1.copy();
            pestana_articulo.addCriterion((ListField) Articles.getInstance().column(90), true);

            // The line rows are positional. 0 is the line amount, whose sign is tested, and 1 is
            // the line rate used at 448. 2 is the account type, 3 the base account, 4 the article
            // code, 5 and 6 references whose ranges are appended, 7 the article description, 8 the
            // text used in the default description, and 9 the account used for negative lines.
            Vector drawLineas = new Vector();
            drawLineas.add(new FilterCondition(PurchaseInvoiceLineTable.getInstance().column(7)));
            drawLineas.add(new FilterCondition(PurchaseInvoiceLineTable.getInstance().column(6)));
            drawLineas.add(new FilterCondition(ArticleAccountingTable.getInstance().column(2), pestana_articulo));
            drawLineas.add(new FilterCondition(ArticleAccountingTable.getInstance().column(4), pestana_articulo));
            drawLineas.add(new FilterCondition(Articles.getInstance().primaryColumn(), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().column(15), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().column(47), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().descriptionColumn(), pestana_lineas1));
            drawLineas.add(new FilterCondition(Articles.getInstance().column(90), pestana_lineas1));
            drawLineas.add(new FilterCondition(ArticleAccountingTable.getInstance().column(6), pestana_articulo));
            Vector selectLineas = new Vector();
            selectLineas.add(new FilterNode(new FilterCondition(PurchaseInvoiceLineTable.getInstance().column(0)), (Value) albaran.firstElement()));
            Vector lineas_articulos = DatabaseSession.getInstance().queryFromStart(PurchaseInvoiceLineTable.getInstance(), drawLineas, selectLineas);
            HashMap lineas_codigo = new HashMap();
            for (Vector linea_articulo : (Vector<Vector>) lineas_articulos) {
              // A type of 0 or less, or an empty account, leaves the line out of the map. Types 2,
              // 3 and 4 append, in order, the article code, the range of index 5 or the range of
              // index 6 to the base account. Any other type uses the account as given, so it must
              // already be full width.
              int tipoCuenta = ((Long) ((Value) linea_articulo.elementAt(2)).getValue()).intValue();
              String nuevaCuentaCompras = MaskFormatter2.formatWithMask(((Value) linea_articulo.elementAt(3)).asText(), codeColumn);
              // A negative line amount with a non-empty index 9 takes that account instead of the
              // base account at index 3.
              if (((Long) ((Value) linea_articulo.elementAt(0)).getValue()) < 0L && !((Value) linea_articulo.elementAt(9)).asText().isEmpty())
                nuevaCuentaCompras = MaskFormatter2.formatWithMask(((Value) linea_articulo.elementAt(9)).asText(), codeColumn);

              if (tipoCuenta > 0 && !nuevaCuentaCompras.isEmpty()) {
                String texto = Messages.format("contabilizacionDe1", new String[] { Messages.get("articulos") }).toLowerCase() + " " + ((Value) linea_articulo.elementAt(8)).asText();
                switch (tipoCuenta) {
                  case 2: {
                    String aux = ((Value) linea_articulo.elementAt(4)).asText();
                    // The appended part is left-padded with zeros to fill the rest of the code.
                    // Example: width 10, base "6000" and article code "25" give "6000000025".
                    nuevaCuentaCompras += TextUtils.padLeft(aux, '0', codeLength - nuevaCuentaCompras.length());
                    texto = Messages.get("articulo").toLowerCase() + " [" + aux + "] " + linea_articulo.elementAt(7);
                    break;
                  }
                  case 3: {
                    nuevaCuentaCompras += TextUtils.padLeft(((ReferenceValue) linea_articulo.elementAt(5)).getRange().asText(), '0', codeLength - nuevaCuentaCompras.length());
                    texto = Messages.get("familia").toLowerCase() + " " + ((Value) linea_articulo.elementAt(5)).asText();
                    break;
                  }
                  case 4: {
                    nuevaCuentaCompras += TextUtils.padLeft(((ReferenceValue) linea_articulo.elementAt(6)).getRange().asText(), '0', codeLength - nuevaCuentaCompras.length());
                    texto = Messages.get("serieDeArticulos").toLowerCase() + " " + ((Value) linea_articulo.elementAt(6)).asText();
                    break;
                  }
                  default:
                    break;
                }

                if (nuevaCuentaCompras.length() == codeLength) {
                  // Each map value is a Vector. Element 0 is a one-item Vector holding the
                  // description of the first line that reached this code, and the account is
                  // created with it at 438. Elements 1 onward are [amount, rate] pairs, one per
                  // line, which is why the loop at 445 starts at 1.
                  Vector subgrupo = (Vector) lineas_codigo.computeIfAbsent(nuevaCuentaCompras, (Function<String, Vector>) k -> new Vector());
                  if (subgrupo.size() == 0) {
                    subgrupo.add(new Vector());
                    ((Vector) subgrupo.lastElement()).add(new TextValue(texto));
                  }

                  subgrupo.add(new Vector());
                  ((Vector) subgrupo.lastElement()).add(linea_articulo.elementAt(0));
                  ((Vector) subgrupo.lastElement()).add(linea_articulo.elementAt(1));
                } else losCodigosSonIguales = false;
              } else losCodigosSonIguales = false;
            }

            if (lineas_codigo.size() > 0) {
              // The setting is read once per invoice and applied to every line.
              boolean unpriced = (Boolean) ValueCache.getByName("iva_incluido_en_compras").getValue();
              for (Map.Entry me : (Set<Map.Entry>) lineas_codigo.entrySet()) {
                // Obtenemos la cuenta donde van a parar las lineas
                Vector drawCuenta = new Vector();
                drawCuenta.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue((String) me.getKey())));
                drawCuenta.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), drawCuenta);

                long keyCuenta;
                if (cuentas.size() == 1) {
                  keyCuenta = ((LongValue) cuentas.firstElement()).getValue5();
                } else {
                  // Creamos la cuenta antes de contabilizar
                  keyCuenta = findOrCreateRecord(
                      (String) me.getKey(),
                      Messages.get("compras") + " "
                          + ((Value) ((Vector) ((Vector) me.getValue()).firstElement()).firstElement()).asText(),
                      booking).getValue5();
                }
                long importe = 0L;
                for (int ix = 1; ix < ((Vector) me.getValue()).size(); ix++) {
                  // Each line amount is multiplied by the three factors in turn, rounding after
                  // every step.
                  long importeLinea = FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(FixedPointMath.multiplyRoundMicros(((Long) ((Value) ((Vector) ((Vector) me.getValue()).elementAt(ix)).elementAt(0)).getValue()), scannedCodeCount), scannedCodeVolume), scannedCodeUnit);
                  if (unpriced) {
                    // With iva_incluido_en_compras set, the line amount is scaled by 10000 and
                    // divided by 10000 plus the line's rate value.
                    importeLinea = FixedPointMath.divideToMicrosPercent(FixedPointMath.multiplyRoundCents(importeLinea, 10000L), 10000L
                        + (Long) ((Value) ((Vector) ((Vector) me.getValue()).elementAt(ix)).elementAt(1)).getValue());
                  }
                  importe += importeLinea;
                }
                // Amounts add up unrounded in importe and become a DecimalValue only once per
                // account, with decimales_precios_totales decimals.
                cuentasLineas.put(keyCuenta, FixedPointMath.fromMicros(importe,
                    ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
              }
            }

            /* Contabilizamos el albarán */
            CalendarDate albaran_fecha;
            switch (dateSource) {
              case 2: albaran_fecha = (CalendarDate) albaran.elementAt(13); break;
              case 3: albaran_fecha = (CalendarDate) albaran.elementAt(14); break;
              default: albaran_fecha = (CalendarDate) albaran.elementAt(2); break;
            }
            // A posting date on or before diario_fecha_desde asks the user what to do. A null
            // answer stops the whole run: the dialog closes, later invoices are not posted, and
            // the callback at 1194 is not called. Invoices already posted stay posted. An empty
            // date skips only this invoice. Any other date replaces albaran_fecha.
            if (!diario_fecha_desde.isEmpty2() && diario_fecha_desde.compareWith(albaran_fecha) >= 0) {
              albaran_fecha = showDateConflictDialog(dialogo_progreso,
                  albaran_fecha, diario_fecha_desde);
              if (albaran_fecha == null) {
                dialogo_progreso.close();
                return;
              }
              if (albaran_fecha.isEmpty2()) {
                dialogo_progreso.reset();
                continue;
              }
            }

            // A full-width override at index 20 replaces both the tax account and the prefix that
            // the separarCuentas value 4 builds on.
            String cuentaIVA1 = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(20)).asText().trim(), codeColumn);
            if (cuentaIVA1.length() == codeLength) {
              Vector drawIva = new Vector(); // iva
              drawIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                  new NumericValue(cuentaIVA1)));
              drawIva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
              Vector cuentasIva = DatabaseSession.getInstance().queryUnsorted(
                  AccountTable.getInstance(), drawIva);

              if (cuentasIva.size() > 0) {
                keyCuenta_iva1 = (LongValue) cuentasIva.firstElement();
              } else {
                // Creamos la cuenta antes de contabilizar
                keyCuenta_iva1 = findOrCreateRecord(
                    ((Value) albaran.elementAt(20)).asText().trim(),
                    Messages.get("IVA"), booking);
              }

              cuentaIVAPrefijo = padToLength(((Value) albaran.elementAt(20)).asText().trim(), levels);
            }

            String cuentaRetenciones1 = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(21)).asText().trim(), codeColumn);
            if (cuentaRetenciones1.length() == codeLength) {
              Vector drawRetenciones = new Vector(); // retenciones
              drawRetenciones.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()), new NumericValue(cuentaRetenciones1)));
              drawRetenciones.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

              Vector retenciones = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), drawRetenciones);
              if (retenciones.size() > 0) {
                keyCuenta_retenciones1 = (LongValue) retenciones.firstElement();
              } else {
                keyCuenta_retenciones1 = findOrCreateRecord(((Value) albaran.elementAt(21)).asText().trim(), Messages
                    .get("retenciones"), booking);
              }
            }

            // The journal reference at index 22 overrides the configured journal only when its
            // value is above 0.
            if (((Long) ((Value) albaran.elementAt(22)).getValue()) > 0L) {
              keyDiario = ((ReferenceValue) albaran.elementAt(22)).getKey();
            }

            // A concept code that is not found in this book silently keeps the default concept.
            if (((Integer) ((Value) albaran.elementAt(23)).getValue()).intValue() > 0) {
              Vector drawConcepto = new Vector();
              drawConcepto.add(new FilterNode(new FilterCondition(
                  ConceptTable.getInstance().primaryColumn()), new NumericValue(
                  ((Integer) ((Value) albaran.elementAt(23)).getValue()).intValue())));
              drawConcepto.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
              Vector conceptos = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), drawConcepto);

              if (conceptos.size() > 0) keyConcepto_debe1 = (LongValue) conceptos.firstElement();
            }

            if (((Integer) ((Value) albaran.elementAt(24)).getValue()).intValue() > 0) {
              Vector drawConcepto = new Vector();
              drawConcepto.add(new FilterNode(new FilterCondition(
                  ConceptTable.getInstance().primaryColumn()), new NumericValue(
                  ((Integer) ((Value) albaran.elementAt(24)).getValue()).intValue())));
              drawConcepto.add(new FilterNode(new FilterCondition(ConceptTable.getInstance().getTablaColumn()), booking));
              Vector conceptos = DatabaseSession.getInstance().queryUnsorted(ConceptTable.getInstance(), drawConcepto);

              if (conceptos.size() > 0) keyConcepto_haber1 = (LongValue) conceptos.firstElement();
            }

            boolean escLeyenda = (Boolean) ValueCache.getByName("cont_fac_c_esc_leyenda").getValue();
            boolean escSerie = (Boolean) ValueCache.getByName("cont_fac_c_esc_serie").getValue();
            boolean escCodigo = (Boolean) ValueCache.getByName("cont_fac_c_esc_codigo").getValue();
            boolean escReferencia = (Boolean) ValueCache.getByName("cont_fac_c_esc_referencia").getValue();
            boolean escProveedor = (Boolean) ValueCache.getByName("cont_fac_c_esc_proveedor").getValue();
            boolean invertirDebeHaber = (Boolean) ValueCache.getByName("cont_fac_c_invertir_dh").getValue();
            int separarCuentas = ((Long) ValueCache.getByName("cont_fac_c_separar_bases").getValue()).intValue();

            // Example: with every option on, series "A", code "123", reference "R9" and supplier
            // "X", the text is the facturaDeCompras message followed by " A:123 / R9 - X".
            String texto = "";
            if (escLeyenda) {
              texto += Messages.get("facturaDeCompras") + " ";
            }
            if (escSerie
                && ((Value) albaran.elementAt(11)).asText().trim().length() > 0)
              texto += ((Value) albaran.elementAt(11)).asText().trim() + ":";
            if (escCodigo)
              texto += ((Value) albaran.elementAt(1)).asText() + " ";
            if (escCodigo && escReferencia
                && ((Value) albaran.elementAt(8)).asText().trim().length() > 0) texto += "/ ";
            if (escReferencia
                && ((Value) albaran.elementAt(8)).asText().trim().length() > 0) {
              texto += ((Value) albaran.elementAt(8)).asText().trim();
            }
            // texto2 lacks the supplier suffix and is used only on the supplier line.
            String texto2 = texto.trim();
            texto = texto2;
            if (escProveedor)
              texto += " - " + ((Value) albaran.elementAt(12)).asText();

            // Debit and credit are only swapped for negative invoices
            if (invertirDebeHaber && (Long) ((Value) albaran.get(3)).getValue() >= 0L)
              invertirDebeHaber = false;

            // With a rectificativas account configured, a negative invoice moves every later
            // purchase-account line to it, including remainders and the separarCuentas branches.
            if (finalKeyCuenta_rectificativas != null &&
                (Long) ((Value) albaran.get(3)).getValue() < 0L) {
              keyCuenta_compras1 = finalKeyCuenta_rectificativas;
            }

            /* Insertamos el apunte */
            Vector columnasAsiento = new Vector();
            // The values added to asiento must follow this column order one to one.
            columnasAsiento.add(JournalEntries.getInstance().column(0));
            columnasAsiento.add(JournalEntries.getInstance().column(1));
            columnasAsiento.add(JournalEntries.getInstance().column(5));
            columnasAsiento.add(JournalEntries.getInstance().column(3));
            columnasAsiento.add(JournalEntries.getInstance().column(4));
            columnasAsiento.add(JournalEntries.getInstance().column(10));
            columnasAsiento.add(JournalEntries.getInstance().column(14));
            Vector asiento = new Vector();
            asiento.add(booking);
            asiento.add(albaran_fecha);
            asiento.add(new TextValue(texto));
            asiento.add(new LongValue(3L));
            asiento.add(keyDiario);
            asiento.add((Value) albaran.elementAt(0));
            asiento.add(new BooleanValue(false));
            // The returned key ties every ledger line and VAT book line of this invoice to the
            // entry.
            LongValue keyAsiento = DatabaseSession.getInstance().insertRecord(JournalEntries.getInstance(), columnasAsiento, asiento, true);
            // Logging stays off for the ledger and VAT book inserts of this invoice. Each account
            // creation below turns it on and then off again around findOrCreateRecord. It is
            // turned back on at 1191, before the next invoice's journal entry is inserted.
            DatabaseSession.getInstance().setLogEnabled(false);

            // Every entry vector below must follow this order: entry key, account, concept, text,
            // amount.
            Vector columnasApunte = new Vector();
            columnasApunte.add(LedgerEntry.getInstance().column(0));
            columnasApunte.add(LedgerEntry.getInstance().column(1));
            columnasApunte.add(LedgerEntry.getInstance().column(2));
            columnasApunte.add(LedgerEntry.getInstance().column(3));
            columnasApunte.add(LedgerEntry.getInstance().column(4));

            // Supplier account: prefix plus supplier code, unless the supplier has its own account
            String cuentaProveedor = cuentaProveedores1 + TextUtils.padLeft(((ReferenceValue) albaran.elementAt(6)).getRange().asText(), '0',
                codeLength - cuentaProveedores1.length());
            // The supplier's own account at index 9 wins over the prefix-built code when it has
            // full width.
            String cuentaProveedorFicha = MaskFormatter2.formatWithMask(((Value) albaran.elementAt(9)).asText().trim(), codeColumn);
            if (cuentaProveedorFicha.length() == codeLength) {
              cuentaProveedor = cuentaProveedorFicha;
            }
            Vector drawProveedor = new Vector();
            drawProveedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                new NumericValue(cuentaProveedor)));
            drawProveedor.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
            Vector cuentasProveedor = DatabaseSession.getInstance().queryUnsorted(AccountTable.getInstance(), drawProveedor);
            LongValue keyCuentaProveedor;
            if (cuentasProveedor.size() == 1) {
              keyCuentaProveedor = (LongValue) cuentasProveedor.firstElement();
            } else {
              /* Creamos la cuenta antes de contabilizar */
              DatabaseSession.getInstance().setLogEnabled(true);
              keyCuentaProveedor = findOrCreateRecord(cuentaProveedor,
                  ((ReferenceValue) albaran.elementAt(6)).getLabel().asText(), booking);
              DatabaseSession.getInstance().setLogEnabled(false);
            }
            Vector entry = new Vector();
            entry.add(keyAsiento);
            entry.add(keyCuentaProveedor);
            // Concepts follow one rule throughout: the supplier, withholding and accrued-tax lines
            // use the haber concept, and purchase and deductible-tax lines use the debe concept.
            // invertirDebeHaber swaps both, and only for invoices whose index 3 is negative.
            entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
            entry.add(new TextValue(texto2));
            ((DecimalValue) albaran.elementAt(3)).negate();
            entry.add((Value) albaran.elementAt(3));
            DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

            if (cuentasLineas.size() > 0) {
              // nada_asignado starts from the base amount at index 4 and loses each line account's
              // total. Example: base 1000 with line accounts of 600 and 399 leaves 1. ultima ends
              // as the key iterated last, in HashMap order.
              long nada_asignado = (Long) ((Value) albaran.elementAt(4)).getValue();
              long ultima = 0L;
              for (Map.Entry me : (Set<Map.Entry>) cuentasLineas.entrySet()) {
                nada_asignado -= ((DecimalValue) me.getValue()).getAmount();
                ultima = (Long) me.getKey();
              }
              // When every line got a full-width account, the remainder is added to the ultima
              // account. Otherwise, a non-zero remainder is posted as its own line to
              // keyCuenta_compras1 at 661.
              if (losCodigosSonIguales) {
                // Solo hay un código para todos los artículos, ponemos las diferencias en
                // el único código
                cuentasLineas.put(ultima,
                    FixedPointMath.fromMicros(
                        ((DecimalValue) cuentasLineas.get(ultima)).getAmount().longValue() +
                        nada_asignado,
                        ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
              }

              for (Map.Entry me : (Set<Map.Entry>) cuentasLineas.entrySet()) {
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(new LongValue(((Long) me.getKey()).longValue()));
                entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                entry.add(new TextValue(texto));
                entry.add((Value) me.getValue());
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
              }
              if (!losCodigosSonIguales && nada_asignado != 0L) {
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(keyCuenta_compras1);
                entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                entry.add(new TextValue(texto));
                entry.add(FixedPointMath.fromMicros(nada_asignado,
                    ((Integer) ValueCache.getByName("decimales_precios_totales").getValue()).intValue()));
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
              }

              // Obtenemos los datos de las bases y tipos de IVA
              Vector keys = new Vector();
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(3)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(5)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)));
              keys.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(4)));
              Vector selectbases = new Vector();
              selectbases.add(new FilterNode(
                  new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)),
                  (Value) albaran.elementAt(0)));
              for (Vector base : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(
                  PurchaseInvoiceBreakdownDef.getInstance(), keys, selectbases)) {
                if (((Long) ((Value) base.elementAt(1)).getValue()).longValue() != 0L) {
                  // Contabilizamos el IVA
                  LongValue keyCuentaImpuesto = keyCuenta_iva1;
                  // With value 4, each rate gets its own account. The rate value divided by 100 is
                  // padded onto the prefix. Example: 2100 gives 21, so prefix "4720" with width 10
                  // becomes "4720000021".
                  if (separarCuentas == 4) {
                    String cuentaDIVA = padToLength(cuentaIVA, levels);

                    // Sabemos cual es su código, añadimos el valor al
                    // código de la cuenta
                    long control = (Long) ((Value) base.elementAt(3)).getValue() / 100L;
                    cuentaDIVA += TextUtils.padLeft(String.valueOf(control), '0',
                        codeLength - cuentaDIVA.length());

                    Vector drawDiva = new Vector();
                    drawDiva.add(new FilterNode(
                        new FilterCondition(AccountTable.getInstance().primaryColumn()),
                        new NumericValue(cuentaDIVA)));
                    drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                    Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                        AccountTable.getInstance(), drawDiva);
                    if (cuentas_divas.size() == 1) {
                      keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                    } else {
                      /* Creamos la cuenta antes de contabilizar */
                      DatabaseSession.getInstance().setLogEnabled(true);
                      keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                          Messages.get("IVA") + " " + ((Value) base.elementAt(3)).asText(), booking);
                      DatabaseSession.getInstance().setLogEnabled(false);
                    }
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaImpuesto);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) base.elementAt(1));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
                if (((Long) ((Value) base.elementAt(2)).getValue()).longValue() != 0L) {
                  // Contabilizamos el RE
                  LongValue keyCuentaImpuesto = keyCuenta_iva1;
                  if (separarCuentas == 4) {
                    // Surcharge rates are divided by 1000 instead. Example: 5200 gives 5.
                    long control = (Long) ((Value) base.elementAt(4)).getValue() / 1000L;
                    String cuentaDIVA = cuentaIVAPrefijo + TextUtils.padLeft(String.valueOf(control), '0',
                        codeLength - cuentaIVAPrefijo.length());

                    Vector drawDiva = new Vector();
                    drawDiva.add(new FilterNode(
                        new FilterCondition(AccountTable.getInstance().primaryColumn()),
                        new NumericValue(cuentaDIVA)));
                    drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                    Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                        AccountTable.getInstance(), drawDiva);
                    if (cuentas_divas.size() == 1) {
                      keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                    } else {
                      /* Creamos la cuenta antes de contabilizar */
                      DatabaseSession.getInstance().setLogEnabled(true);
                      keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                          Messages.get("recargoDeEquivalencia")
                              + " "
                              + ((Value) base.elementAt(4)).asText(),
                          booking);
                      DatabaseSession.getInstance().setLogEnabled(false);
                    }
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaImpuesto);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) base.elementAt(2));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
              }
            } else {
              // This branch runs when no article line produced an account. Values 2 and 4 post
              // every breakdown base to the purchase account. Value 3 posts the zero-rate bases
              // one by one and then the rest as a single line. Any other value posts the whole
              // base in one line.
              switch (separarCuentas) {
                case 2:
                case 4: {
                  Vector draw2 = new Vector();
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(3)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(5)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)));
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(4)));
                  Vector select2 = new Vector();
                  select2.add(new FilterNode(
                      new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)),
                      (Value) albaran.elementAt(0)));
                  for (Vector base : (Vector<Vector>) DatabaseSession.getInstance().queryFromStart(
                      PurchaseInvoiceBreakdownDef.getInstance(), draw2, select2)) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_compras1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) base.elementAt(0));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                    if (((Long) ((Value) base.elementAt(1)).getValue()).longValue() != 0L) {
                      // Contabilizamos el IVA
                      LongValue keyCuentaImpuesto = keyCuenta_iva1;
                      if (separarCuentas == 4) {
                        // Sabemos cual es su código, añadimos el valor al
                        // código de la cuenta
                        long control = (Long) ((Value) base.elementAt(3)).getValue() / 100L;
                        String cuentaDIVA = cuentaIVAPrefijo + TextUtils.padLeft(String.valueOf(control), '0',
                            codeLength - cuentaIVAPrefijo.length());

                        Vector drawDiva = new Vector();
                        drawDiva.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().primaryColumn()),
                            new NumericValue(cuentaDIVA)));
                        drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                        Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                            AccountTable.getInstance(), drawDiva);
                        if (cuentas_divas.size() == 1) {
                          keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                        } else {
                          /* Creamos la cuenta antes de contabilizar */
                          DatabaseSession.getInstance().setLogEnabled(true);
                          keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                              Messages.get("IVA") + " " + ((Value) base.elementAt(3)).asText(), booking);
                          DatabaseSession.getInstance().setLogEnabled(false);
                        }
                      }
                      entry = new Vector();
                      entry.add(keyAsiento);
                      entry.add(keyCuentaImpuesto);
                      entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                      entry.add(new TextValue(texto));
                      entry.add((Value) base.elementAt(1));
                      DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                    }
                    if (((Long) ((Value) base.elementAt(2)).getValue()).longValue() != 0L) {
                      // Contabilizamos el RE
                      LongValue keyCuentaImpuesto = keyCuenta_iva1;
                      if (separarCuentas == 4) {
                        // Sabemos cual es su código, añadimos el valor al
                        // código de la cuenta
                        long control = (Long) ((Value) base.elementAt(4)).getValue() / 1000L;
                        String cuentaDIVA = cuentaIVAPrefijo + TextUtils.padLeft(String.valueOf(control), '0',
                            codeLength - cuentaIVAPrefijo.length());

                        Vector drawDiva = new Vector();
                        drawDiva.add(new FilterNode(
                            new FilterCondition(AccountTable.getInstance().primaryColumn()),
                            new NumericValue(cuentaDIVA)));
                        drawDiva.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                        Vector cuentas_divas = DatabaseSession.getInstance().queryUnsorted(
                            AccountTable.getInstance(), drawDiva);
                        if (cuentas_divas.size() == 1) {
                          keyCuentaImpuesto = (LongValue) cuentas_divas.firstElement();
                        } else {
                          /* Creamos la cuenta antes de contabilizar */
                          DatabaseSession.getInstance().setLogEnabled(true);
                          keyCuentaImpuesto = findOrCreateRecord(cuentaDIVA,
                              Messages.get("recargoDeEquivalencia")
                                  + " "
                                  + ((Value) base.elementAt(4)).asText(),
                              booking);
                          DatabaseSession.getInstance().setLogEnabled(false);
                        }
                      }
                      entry = new Vector();
                      entry.add(keyAsiento);
                      entry.add(keyCuentaImpuesto);
                      entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                      entry.add(new TextValue(texto));
                      entry.add((Value) base.elementAt(2));
                      DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                    }
                  }
                  break;
                }
                case 3: {
                  Vector draw2 = new Vector();
                  draw2.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
                  Vector select2 = new Vector();
                  select2.add(new FilterNode(
                      new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)),
                      (Value) albaran.elementAt(0)));
                  // Only breakdown rows whose column 1 equals 0 are selected.
                  select2.add(new FilterNode(
                      new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)),
                      new DecimalValue(0L, 0)));
                  Vector base_tipo_iva = DatabaseSession.getInstance().queryFromStart(
                      PurchaseInvoiceBreakdownDef.getInstance(),
                      draw2,
                      select2);

                  // Example: a base of 1000 with zero-rate bases of 300 posts 300 and then 700.
                  long importe_restante = (Long) ((Value) albaran.elementAt(4)).getValue();
                  for (Vector base : (Vector<Vector>) base_tipo_iva) {
                    // Escribir en el apunte un concepto con el importe que se
                    // contabiliza en la cuenta
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_compras1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) base.elementAt(0));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                    importe_restante -= (Long) ((Value) base.elementAt(0)).getValue();
                  }

                  if (importe_restante != 0L) {
                    // Lo que no cubren las bases exentas va también a la cuenta
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_compras1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    // The remainder keeps the decimals of the base amount at index 4.
                    entry.add(new DecimalValue(importe_restante, ((DecimalValue) albaran.elementAt(4)).getDecimals()));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }

                  if (((Long) ((Value) albaran.elementAt(5)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(5));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }

                  if (((Long) ((Value) albaran.elementAt(15)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(15));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }
                  break;
                }
                default: {
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuenta_compras1);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) albaran.elementAt(4));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                  if (((Long) ((Value) albaran.elementAt(5)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(5));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }
                  if (((Long) ((Value) albaran.elementAt(15)).getValue()).longValue() != 0L) {
                    entry = new Vector();
                    entry.add(keyAsiento);
                    entry.add(keyCuenta_iva1);
                    entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                    entry.add(new TextValue(texto));
                    entry.add((Value) albaran.elementAt(15));
                    DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  }
                  break;
                }
              }
            }

            // The withholding is posted on the haber side. It is negated in place, like the
            // supplier amount.
            if (((Long) ((Value) albaran.elementAt(7)).getValue()).longValue() != 0L) {
              entry = new Vector();
              entry.add(keyAsiento);
              entry.add(keyCuenta_retenciones1);
              entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
              entry.add(new TextValue(texto));
              ((DecimalValue) albaran.elementAt(7)).negate();
              entry.add((Value) albaran.elementAt(7));
              DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
            }
            // Type 6 posts the index 17 amount twice with opposite signs, so the entry stays
            // balanced. Nothing is posted unless both configured accounts have full width,
            // although the accrued account may already have been created by then.
            if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 6L
                && ((Long) ((Value) albaran.elementAt(17)).getValue()).longValue() != 0L) {
              String cuentaIVADev = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_intra_devengado").asText(), codeColumn);
              if (cuentaIVADev.length() == codeLength) {
                // Obtenemos la cuenta del IVA devengado
                Vector vD = new Vector();
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADev)));
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas_IVADev = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD);

                LongValue keyCuentaIVADev;
                if (cuentas_IVADev.size() > 0) {
                  keyCuentaIVADev = (LongValue) cuentas_IVADev.firstElement();
                } else {
                  /* Creamos la cuenta antes de contabilizar */
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADev = findOrCreateRecord(
                      cuentaIVADev,
                      Messages.get("IVAIntracomunitarioDevengado"), booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                String cuentaIVADed = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_intra_deducible").asText(), codeColumn);
                if (cuentaIVADed.length() == codeLength) {
                  // Obtenemos la cuenta del IVA deducible
                  vD = new Vector();
                  vD.add(new FilterNode(
                      new FilterCondition(AccountTable.getInstance().primaryColumn()),
                      new NumericValue(cuentaIVADed)));
                  vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                  Vector cuentas_IVADed = DatabaseSession.getInstance().queryUnsorted(
                      AccountTable.getInstance(), vD);

                  LongValue keyCuentaIVADed;
                  if (cuentas_IVADed.size() > 0) {
                    keyCuentaIVADed = (LongValue) cuentas_IVADed.firstElement();
                  } else {
                    /* Creamos la cuenta antes de contabilizar */
                    DatabaseSession.getInstance().setLogEnabled(true);
                    keyCuentaIVADed = findOrCreateRecord(
                        cuentaIVADed,
                        Messages.get("IVAIntracomunitarioDeducible"),
                        booking);
                    DatabaseSession.getInstance().setLogEnabled(false);
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADev);
                  entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
                  entry.add(new TextValue(texto));
                  // This builds a negated copy and leaves the row value untouched, unlike the
                  // in-place negate() calls.
                  entry.add(FixedPointMath.fromMicros(-((Long) ((Value) albaran.elementAt(17)).getValue()).longValue(), ((DecimalValue) albaran.elementAt(17)).getDecimals()));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADed);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) albaran.elementAt(17));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
              }
            }
            // Type 10 follows the same two-line rule using the extra settings.
            if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 10L
                && ((Long) ((Value) albaran.elementAt(17)).getValue()).longValue() != 0L) {
              String cuentaIVADev = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_extra_devengado").asText(), codeColumn);
              if (cuentaIVADev.length() == codeLength) {
                // Obtenemos la cuenta del IVA devengado
                Vector vD = new Vector();
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADev)));
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas_IVADev = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD);

                LongValue keyCuentaIVADev;
                if (cuentas_IVADev.size() > 0) {
                  keyCuentaIVADev = (LongValue) cuentas_IVADev.firstElement();
                } else {
                  /* Creamos la cuenta antes de contabilizar */
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADev = findOrCreateRecord(
                      cuentaIVADev,
                      Messages.get("IVAExtracomunitarioDevengado"), booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                String cuentaIVADed = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_extra_deducible").asText(), codeColumn);
                if (cuentaIVADed.length() == codeLength) {
                  // Obtenemos la cuenta del IVA deducible
                  vD = new Vector();
                  vD.add(new FilterNode(
                      new FilterCondition(AccountTable.getInstance().primaryColumn()),
                      new NumericValue(cuentaIVADed)));
                  vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                  Vector cuentas_IVADed = DatabaseSession.getInstance().queryUnsorted(
                      AccountTable.getInstance(), vD);

                  LongValue keyCuentaIVADed;
                  if (cuentas_IVADed.size() > 0) {
                    keyCuentaIVADed = (LongValue) cuentas_IVADed.firstElement();
                  } else {
                    /* Creamos la cuenta antes de contabilizar */
                    DatabaseSession.getInstance().setLogEnabled(true);
                    keyCuentaIVADed = findOrCreateRecord(
                        cuentaIVADed,
                        Messages.get("IVAExtracomunitarioDeducible"),
                        booking);
                    DatabaseSession.getInstance().setLogEnabled(false);
                  }
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADev);
                  entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
                  entry.add(new TextValue(texto));
                  entry.add(FixedPointMath.fromMicros(-((Long) ((Value) albaran.elementAt(17)).getValue()).longValue(), ((DecimalValue) albaran.elementAt(17)).getDecimals()));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                  entry = new Vector();
                  entry.add(keyAsiento);
                  entry.add(keyCuentaIVADed);
                  entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                  entry.add(new TextValue(texto));
                  entry.add((Value) albaran.elementAt(17));
                  DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
                }
              }
            }
            // Type 15 checks both accounts before creating either, then posts the deductible line
            // before the accrued one.
            if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 15L
                && ((Long) ((Value) albaran.elementAt(17)).getValue()).longValue() != 0L) {
              String cuentaIVADevSP = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_isp_devengado").asText(), codeColumn);
              String cuentaIVADedSP = MaskFormatter2.formatWithMask(ValueCache.getByName("cont_fac_c_cuenta_iva_isp_deducible").asText(), codeColumn);
              if (cuentaIVADevSP.length() == codeLength && cuentaIVADedSP.length() == codeLength) {
                // Obtenemos la cuenta del IVA deducible
                Vector vD = new Vector();
                vD.add(new FilterNode(
                    new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADedSP)));
                vD.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));
                Vector cuentas_IVADedSP = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD);

                LongValue keyCuentaIVADedSP;
                if (! cuentas_IVADedSP.isEmpty()) {
                  keyCuentaIVADedSP = (LongValue) cuentas_IVADedSP.firstElement();
                } else {
                  // Creamos la cuenta antes de contabilizar
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADedSP = findOrCreateRecord(
                      cuentaIVADedSP,
                      Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDeducible"),
                      booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(keyCuentaIVADedSP);
                entry.add(invertirDebeHaber ? keyConcepto_haber1 : keyConcepto_debe1);
                entry.add(new TextValue(texto));
                entry.add((Value) albaran.elementAt(17));
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);

                Vector vD2 = new Vector();
                vD2.add(new FilterNode(
                    new FilterCondition(AccountTable.getInstance().primaryColumn()),
                    new NumericValue(cuentaIVADevSP)));
                vD2.add(new FilterNode(new FilterCondition(AccountTable.getInstance().getTablaColumn()), booking));

                Vector cuentas_IVADevSP = DatabaseSession.getInstance().queryUnsorted(
                    AccountTable.getInstance(), vD2);

                LongValue keyCuentaIVADevSP;
                if (! cuentas_IVADevSP.isEmpty()) {
                  keyCuentaIVADevSP = (LongValue) cuentas_IVADevSP.firstElement();
                } else {
                  // Creamos la cuenta antes de contabilizar
                  DatabaseSession.getInstance().setLogEnabled(true);
                  keyCuentaIVADevSP = findOrCreateRecord(
                      cuentaIVADevSP,
                      Messages.get("IVA") + " " + Messages.get("inversionSujetoPasivoDevengado"),
                      booking);
                  DatabaseSession.getInstance().setLogEnabled(false);
                }
                entry = new Vector();
                entry.add(keyAsiento);
                entry.add(keyCuentaIVADevSP);
                entry.add(invertirDebeHaber ? keyConcepto_debe1 : keyConcepto_haber1);
                entry.add(new TextValue(texto));
                entry.add(FixedPointMath.fromMicros(-((Long) ((Value) albaran.elementAt(17)).getValue()).longValue(),
                                                    ((DecimalValue) albaran.elementAt(17)).getDecimals()));
                DatabaseSession.getInstance().insertRecord(LedgerEntry.getInstance(), columnasApunte, entry, false);
              }
            }

            // Escribir los asientos en los libros
            Vector drawLibro = new Vector();
            drawLibro.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(2)));
            drawLibro.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(1)));
            drawLibro.add(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(3)));
            Vector selectLibro = new Vector();
            selectLibro.add(new FilterNode(new FilterCondition(PurchaseInvoiceBreakdownDef.getInstance().column(0)), (Value) albaran.elementAt(0)));
            Vector base_tipo_iva = DatabaseSession.getInstance().queryFromStart(
                PurchaseInvoiceBreakdownDef.getInstance(), drawLibro, selectLibro);

            Vector columnasLibro = new Vector();
            columnasLibro.add(VatLines.getVatLines().column(0));
            columnasLibro.add(VatLines.getVatLines().column(4));
            columnasLibro.add(VatLines.getVatLines().column(1));
            columnasLibro.add(VatLines.getVatLines().column(2));
            columnasLibro.add(VatLines.getVatLines().column(3));
            for (Vector base : (Vector<Vector>) base_tipo_iva) {
              Vector iva = new Vector();
              iva.add(keyAsiento);
              if (((Long) ((Value) albaran.elementAt(16)).getValue()).longValue() == 6L) {
                iva.add(new LongValue(5L));
              } else {
                iva.add(new LongValue(3L));
              }
              iva.add((Value) base.elementAt(0));
              // The rate goes in as cents times 10000 with the same decimals. Example: 2100 cents
              // becomes 21000000.
              iva.add(new DecimalValue(((CurrencyValue) base.elementAt(1)).getCents().longValue() * 10000L,
                  ((CurrencyValue) base.elementAt(1)).getDecimals()));
              iva.add((Value) base.elementAt(2));
              DatabaseSession.getInstance().insertRecord(VatLines.getVatLines(), columnasLibro, iva, false);
            }

            // Skipped invoices also call reset() at 473, so the dialog advances once per invoice
            // either way.
            dialogo_progreso.reset();
            DatabaseSession.getInstance().setLogEnabled(true);
          }
          // This is reached only when the loop ends; a cancel at 470 returns without closing again
          // here or calling the callback.
          dialogo_progreso.close();
          if (callback != null) SwingUtilities.invokeLater(() -> callback.actionPerformed(null));
      }).start();
    } else {
      if (callback != null) callback.actionPerformed(null);
    }
  }

  /**
   * Passes null as the third argument.
   */
  public static void postPayments(Vector invoiceKeys, PointHandler handler) {
    postPayments(invoiceKeys, handler, null);
  }

}
