/*
 * Builds the edit form for site records of an attachment table and adds site tools to its toolbar.
 * The constructor runs only for tables with a page size of at least 4, and it adds five tools. A
 * sync button picks a client from a stored kind value. Two buttons open the stylesheet or reload
 * address built by addPrintActions. An audit entry queries the record plus its cover and footer
 * counts and lists every unmet setting. An automatic entry inserts a new site from installation
 * and company data, with eight footer rows, a filter and a cover, then opens it. collectRowValues
 * lays the site fields out over titled tabs, and buildElement gives field 81 an editor with a
 * snippet menu. The sync, CSS, connect and audit actions read this.selection and act only while
 * this.mode is 1.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.field.CodeSearchPanel;
import com.taltetec.G4100.forms.panels.ActionRow;
import com.taltetec.G4100.forms.panels.AddressPanel;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.forms.panels.ButtonPanel;
import com.taltetec.G4100.forms.panels.EmailFormPanel;
import com.taltetec.G4100.forms.panels.FormPanel;
import com.taltetec.G4100.forms.panels.LinkedTextRow;
import com.taltetec.G4100.forms.panels.ReadPanelWithFont;
import com.taltetec.G4100.forms.panels.ReadPanelWithProfile;
import com.taltetec.G4100.forms.panels.FieldRow;
import com.taltetec.G4100.forms.panels.SelectorPanel;
import com.taltetec.G4100.forms.panels.SimpleFieldPanel;
import com.taltetec.G4100.forms.panels.SmsPanel;
import com.taltetec.G4100.forms.panels.StyledRow;
import com.taltetec.G4100.forms.panels.TextFieldRow;
import com.taltetec.G4100.forms.panels.ComboBoxPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.resize.ImageResizer;
import com.taltetec.G4100.mail.EmailComposer;
import com.taltetec.G4100.model.EntryRegistry;
import com.taltetec.G4100.a.contacts.ChatClient;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.access.PublicDatabase;
import com.taltetec.G4100.sync.PrestashopClient;
import com.taltetec.G4100.sync.RemoteSyncSource;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.EmailServers;
import com.taltetec.G4100.tables.FilterLines;
import com.taltetec.G4100.tables.FilterTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.InvoiceListView;
import com.taltetec.G4100.tables.StoredFormats;
import com.taltetec.G4100.tables.TvCoverTable;
import com.taltetec.G4100.tables.TvFooterTable;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

/**
 * Form for one site record. The toolbar, this.selection, this.mode, this.source, openRecord,
 * cancel2 and addChangeListener are not declared here, so they come from the ContextMenu base; the
 * members below only add tools and layout on top of what it provides.
 */
public class SitePanel extends ContextMenu
{
  /**
   * The table passed in is captured by every lambda below. Those lambdas read its fields by
   * numeric index when a button is clicked, not when the form is built, so the field positions
   * must still be valid at click time.
   */
  public SitePanel(final AttachmentBaseTable table)
  {
    super(table);

    // Tables with a page size below 4 get the plain inherited form. None of the buttons or menu
    // entries below are created for them, so the audit and the automatic creation exist only from
    // page size 4 upward.
    if(table.getPageSize() >= 4)
    {
      // Each of the three buttons is built with an icon and spacing, given a tooltip and a
      // listener, and then placed after a new separator. They therefore appear on the toolbar in
      // creation order: sync, CSS, connect.
      final ImageButton syncButton = new ImageButton("modo.png", ThemeManager.largeSpacing);

      syncButton.setTooltip(Messages.get("sincronizar"));

      // Reads the kind stored in field 121 of the first selected record and hands that record's
      // key to the matching client. Kind 2 and kind 3 each start one synchronisation; any other
      // kind leaves the click without effect and shows no message.
      syncButton.addActionListener3((event) ->
      {
        // The click is ignored unless this.mode is 1. The CSS button, the connect button and the
        // audit use the same guard.
        if(this.mode == 1)
        {
          // queryByAgent takes a vector of FilterCondition columns and returns one Value per
          // column in the same order. The audit further down relies on this by pairing
          // values.get(i) with fields.get(i), and here it is why firstElement is the field 121
          // value.
          final Vector fields = new Vector<>();

          fields.add(new FilterCondition(table.getField(121)));

          // Element 0 of the selection is used as the record key and must be a LongValue, or the
          // cast fails before any query runs. The same element is cast again for whichever client
          // the kind selects.
          final Vector values = DatabaseSession.getInstance().queryByAgent(table, fields, (LongValue) this.selection.elementAt(0));

          // the stored kind of external store decides which client synchronises it
          switch(((Long) ((Value) values.firstElement()).getValue()).intValue())
          {
            // Kind 2 passes the selected key to PrestashopClient, and its synchronize call
            // performs the transfer for that record.
            case 2 :
            {
              new PrestashopClient((LongValue) this.selection.elementAt(0)).synchronize();
              break;
            }
            // Kind 3 passes the same key to RemoteSyncSource instead. Both cases end in break, so
            // at most one client runs per click.
            case 3 :
            {
              new RemoteSyncSource((LongValue) this.selection.elementAt(0)).synchronize();

              break;
            }
          }
        }
      });

      // The separator is added before each button, so every button is set off from the tools the
      // base toolbar already holds and from the previous button.
      this.getToolBar().addSeparator();
      this.getToolBar().add(syncButton);

      // The CSS button opens the address from addPrintActions with "/estilos.css" appended. It
      // uses element 1 of the selection as the store key, whereas the sync button uses element 0.
      final ImageButton cssButton = new ImageButton("comodin.png", ThemeManager.largeSpacing);

      cssButton.setTooltip("CSS");

      cssButton.addActionListener3((event) ->
      {
        // When the stored address ends in a slash, addPrintActions removes that slash, so exactly
        // one slash stands before the file name in the opened address.
        if(this.mode == 1)
          DeviceUtils.openUrl(addPrintActions((NumericValue) this.selection.get(1)) + "/estilos.css");
      });

      this.getToolBar().addSeparator();
      this.getToolBar().add(cssButton);

      // The connect button follows the same pattern as the CSS button. It uses the same base
      // address from selection element 1 and appends "/recargar" instead of the stylesheet path.
      final ImageButton connectButton = new ImageButton("tiendas-virtuales.png", ThemeManager.largeSpacing);

      connectButton.setTooltip(Messages.get("conectar"));

      connectButton.addActionListener3((event) ->
      {
        // The address is built at click time, so a change to the stored address takes effect on
        // the next click without rebuilding the form.
        if(this.mode == 1)
          DeviceUtils.openUrl(addPrintActions((NumericValue) this.selection.get(1)) + "/recargar");
      });

      this.getToolBar().addSeparator();
      this.getToolBar().add(connectButton);

      // checks the site configuration and reports everything that is missing
      this.getToolBar().cellEditor.add(new SmallActionMenuItem(IconLoader.load("comodin.png", ThemeManager.largeSpacing, ThemeManager.largeSpacing), Messages.get("auditoria"), (event) ->
      {
        // The audit menu entry uses the same mode guard as the buttons; outside mode 1 no query is
        // run and no dialog is shown.
        if(this.mode == 1)
        {
          // The nine columns requested here fix the meaning of values.get(0) to values.get(8)
          // below. They are fields 56, 109, 110 and 77, the email server column, then fields 46,
          // 92, 125 and 69, in that order. Inserting a column here shifts every later index in the
          // checks.
          final Vector fields = new Vector<>();

          fields.add(new FilterCondition(table.getField(56)));
          fields.add(new FilterCondition(table.getField(109)));
          fields.add(new FilterCondition(table.getField(110)));
          fields.add(new FilterCondition(table.getField(77)));

          // The fifth column is EmailServers field 1, tied to list field 77 through a FilterList.
          // Its text becomes values.get(4), which the host check further down reads.
          fields.add(new FilterCondition(EmailServers.getInstance().getField(1),
                                         new FilterList((ListField) table.getField(77),
                                                        true)));

          fields.add(new FilterCondition(table.getField(46)));
          fields.add(new FilterCondition(table.getField(92)));
          fields.add(new FilterCondition(table.getField(125)));
          fields.add(new FilterCondition(table.getField(69)));

          // Looks up the selected record by the key in selection element 0. The results are read
          // positionally by every check that follows.
          final Vector values = DatabaseSession.getInstance().queryByAgent(table, fields, (LongValue) this.selection.get(0));

          final Vector coverFilter = new Vector<>();

          // Counts the TvCoverTable rows whose field 0 holds the selected key. The automatic
          // creation writes the new site key into that same column, so a site made by it counts
          // exactly one cover.
          coverFilter.add(new FilterNode(new FilterCondition(TvCoverTable.getInstance().getField(0)), (Value) this.selection.get(0)));

          final int coverCount = DatabaseSession.getInstance().countFor(TvCoverTable.getInstance(), coverFilter);

          final Vector footerFilter = new Vector<>();

          // Counts footer rows the same way, through field 0 of TvFooterTable. The automatic
          // creation inserts eight footer rows, which is enough to clear the minimum of four
          // checked below.
          footerFilter.add(new FilterNode(new FilterCondition(TvFooterTable.getInstance().getField(0)), (Value) this.selection.get(0)));

          final int footerCount = DatabaseSession.getInstance().countFor(TvFooterTable.getInstance(), footerFilter);

          // Each failed check appends one message followed by a newline. Several problems are
          // therefore reported together in a single dialog, instead of the audit stopping at the
          // first one.
          final StringBuilder errors = new StringBuilder();

          // Every check, including the cover and footer counts, sits inside this test. When the
          // query returns null, errors stays empty and the final branch shows the validated
          // message.
          if(values != null)
          {
            // Numeric settings are read as Long, and any value below 1 counts as unset. The
            // message names the column through its FilterCondition label, so the wording follows
            // the field definition rather than a fixed text.
            if(((Long) ((Value) values.get(0)).getValue()).longValue() < 1)
              errors.append(Messages.format("falta1", new String[] {((FilterCondition) fields.get(0)).toLabel()})).append("\n");

            // Both reCAPTCHA columns must hold text that is not blank. Because of trim, whitespace
            // alone counts as empty. A single message covers one of them or both being missing.
            if(((Value) values.get(1)).asText().trim().isEmpty() ||
               ((Value) values.get(2)).asText().trim().isEmpty())
            {
              errors.append(Messages.format("falta1", new String[] {"reCAPTCHA"})).append("\n");
            }

            // An email server reference below 1 is reported as missing. The host check and the
            // SMTP test in the else branch are then skipped, because there is no server to test.
            if(((Long) ((Value) values.get(3)).getValue()).longValue() < 1)
              errors.append(Messages.format("falta1", new String[] {((FilterCondition) fields.get(3)).toLabel()})).append("\n");
            else
            {
              // The blank line does not break the chain; this is an else-if. A host text
              // containing that name is reported directly and no SMTP test is run. Otherwise
              // EmailComposer.testSmtp runs with the reference key from values.get(3), and a false
              // result adds the sending error message.
              if(((Value) values.get(4)).asText().contains("vendor.example"))
                errors.append(Messages.get("servidorDeEmail")).append(": vendor.example\n");
              else

              if(EmailComposer.testSmtp(((ReferenceValue) values.get(3)).getKey()) == false)
                errors.append(Messages.get("servidorDeEmail")).append(": ").append(Messages.get("errorEnElEnvio")).append("\n");
            }

            // Field 46 above 0 turns on the checks that apply only when salesEnabled is true: the
            // field 92 requirement just below and the two cached article settings further down.
            final boolean salesEnabled = ((Long) ((Value) values.get(5)).getValue()).longValue() > 0;

            // Field 92 must be set only when salesEnabled is true. With field 46 at 0, a field 92
            // of 0 passes this check.
            if(salesEnabled &&
               ((Long) ((Value) values.get(6)).getValue()).longValue() < 1)
            {
              errors.append(Messages.format("falta1", new String[] {((FilterCondition) fields.get(6)).toLabel()})).append("\n");
            }

            // Field 125 is required whatever the value of salesEnabled.
            if(((Long) ((Value) values.get(7)).getValue()).longValue() < 1)
              errors.append(Messages.format("falta1", new String[] {((FilterCondition) fields.get(7)).toLabel()})).append("\n");

            // When field 92 is set, fields 92 and 125 must differ. For example, 5 and 5 adds the
            // "iguales" message. 0 and 0 adds nothing here, because the first test fails and the
            // unset values are left to the other checks.
            if(((Long) ((Value) values.get(6)).getValue()).longValue() > 0 &&
               ((Long) ((Value) values.get(6)).getValue()).longValue() == ((Long) ((Value) values.get(7)).getValue()).longValue())
            {
              errors.append(Messages.format("tiposDe1", new String[] {Messages.get("incidencia")})).append(": ").append(Messages.get("iguales")).append("\n");
            }

            // Field 69 below 1 is reported as missing, labelled from the ninth requested column.
            if(((Long) ((Value) values.get(8)).getValue()).longValue() < 1)
              errors.append(Messages.format("falta1", new String[] {((FilterCondition) fields.get(8)).toLabel()})).append("\n");

            // These two checks run only for sites with salesEnabled true. A site created
            // automatically always falls in this case, because that entry stores 1 in field 46.
            if(salesEnabled)
            {
              // Both settings are read from ValueCache by fixed name, not from the site record, so
              // every site audited checks the same shared values. Each must be at least 1, or the
              // matching article message is added.
              if(((Long) ValueCache.getByName("articulo_portes").getValue()).longValue() < 1)
                errors.append(Messages.format("falta1", new String[] {Messages.get("articuloParaPortes")})).append("\n");

              if(((Long) ValueCache.getByName("articulo_recargos").getValue()).longValue() < 1)
                errors.append(Messages.format("falta1", new String[] {Messages.get("articuloParaRecargos")})).append("\n");
            }

            // The selected site needs at least one cover row; a count of 0 adds the "portada"
            // message.
            if(coverCount < 1)
              errors.append(Messages.format("falta1", new String[] {Messages.get("portada")})).append("\n");

            // Fewer than four footer rows counts as missing. With 3 rows the "pie" message
            // appears; with 4, or with the 8 rows written by the automatic creation, it does not.
            if(footerCount < 4)
              errors.append(Messages.format("falta1", new String[] {Messages.get("pie")})).append("\n");
          }

          // An empty builder means every check passed and shows the validated info dialog.
          // Otherwise all accumulated lines are shown together in one error dialog.
          if(errors.isEmpty())
            Dialogs.showInfo(Messages.get("validado"));
          else
            Dialogs.showError(errors.toString());
        }
      }));

      // creates a new site filled with the company data, its footer, a filter and a cover
      this.getToolBar().rowSorter.add(new ActionMenuItem(null, Messages.get("automatico"), (event) ->
      {
        // When cancel2 returns false, nothing is created. Unlike the buttons, this entry has no
        // mode check, so it can run whatever the current mode is.
        if(this.cancel2() == false)
          return;

        // The 20 columns listed here match, by position, the 20 values built below: 3 fixed
        // values, 3 suggestions, 9 company values, 1 link text, 1 logo and 3 constants. That is 3
        // + 3 + 9 + 1 + 1 + 3 = 20 when the chat returns at most three suggestions.
        final Vector fields = new Vector<>();

        fields.add(table.getField(0));
        fields.add(table.getField(1));
        fields.add(table.getField(6));
        fields.add(table.getField(17));
        fields.add(table.getField(21));
        fields.add(table.getField(59));
        fields.add(table.getField(9));
        fields.add(table.getField(10));
        fields.add(table.getField(11));
        fields.add(table.getField(12));
        fields.add(table.getField(13));
        fields.add(table.getField(14));
        fields.add(table.getField(15));
        fields.add(table.getField(7));
        fields.add(table.getField(22));
        fields.add(table.getField(4));
        fields.add(table.getField(35));
        fields.add(table.getField(139));
        fields.add(table.getField(53));
        fields.add(table.getField(46));

        final Vector values = new Vector<>();

        // The first three values fill fields 0, 1 and 6: the installation name, a fixed message
        // text and Aplicacion.connectionState.
        values.add(new TextValue(CompanySelector.getGlobalInstallationName()));
        values.add(new TextValue(Messages.get("creadoPorIsbue")));
        values.add(Aplicacion.connectionState);

        // Asks ChatClient for 3 texts. The prompt is formatted from the installation name and the
        // type of field 17, and the replies fill fields 17, 21 and 59.
        final Vector suggestions = ChatClient.chat(Messages.format("promptLema12", new String[] {CompanySelector.getGlobalInstallationName(),
                                                   String.valueOf(table.getField(17).getType())}), 3);

        // Double quotes are removed from each reply before it is stored, so a quoted reply is
        // saved without the quote marks.
        for(final String suggestion : (Vector<String>) suggestions)
          values.add(new TextValue(suggestion.replace("\"", "")));

        // always three suggestions, padded with empty texts
        for(int i = suggestions.size(); i < 3; i++)
          values.add(new TextValue(""));

        // Nine CompanyEntity columns are read for the current global company. The first eight fill
        // site fields 9 to 15 and then 7, and the last, company field 18, is read as the logo
        // further down.
        final Vector companyFields = new Vector<>();

        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(1)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(2)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(3)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(4)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(5)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(6)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(7)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(9)));
        companyFields.add(new FilterCondition(CompanyEntity.getInstance().getField(18)));

        final Vector companyValues = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), companyFields, CompanySelector.getGlobalCompany());

        // Both branches add nine values, so the positions that follow stay aligned whether or not
        // the company was found. Without a company, all nine are empty texts.
        if(companyValues != null)
        {
          int i = 0;

          // The loop stops one short of the company column count. The image column is therefore
          // not copied as a text value; it is handled separately as the logo.
          while(i < companyFields.size() - 1)
          {
            values.add((Value) companyValues.get(i));
            i++;
          }

          values.add((Value) values.lastElement());
        }
        else

        for(int i = 0; i < companyFields.size(); i++)
          values.add(new TextValue(""));

        // This fixed text fills field 4 and always takes the same position, whatever the company
        // lookup returned.
        values.add(new TextValue("https://www.facebook.com"));

        // The logo value fills field 35. It is 0 when there is no company or no image; otherwise
        // it is an image key, either reused or newly stored.
        if(companyValues != null)
        {
          // The last company column is cast to LabelValue; its key refers to the stored image and
          // its data holds the picture itself.
          final LabelValue logo = (LabelValue) companyValues.lastElement();

          if(logo.isEmpty2())
            values.add(new LongValue(0L));
          else
          {
            // The image's width and height decide whether the stored picture can be reused as it
            // is or must be scaled down first.
            final int width = logo.data.toBufferedImage().getWidth();
            final int height = logo.data.toBufferedImage().getHeight();

            // An image up to 120 pixels high keeps its existing key, and no new image record is
            // created.
            if(height <= 120)
              values.add(logo.key);
            else
            {
              // logos higher than 120 pixels are scaled down keeping their proportions
              final ImageValue resized = ImageResizer.resizeImage(logo.data, (int) (width / (height / 120.0)), 120, -1, true);

              // Worked example: a 600×240 logo gives 240 / 120.0 = 2.0, so the new width is 600 /
              // 2.0 = 300 and the stored logo becomes 300×120. The resized image is saved as a new
              // record, and the value returned for it goes into the site.
              values.add(ImageResizer.createImageRecord(DatabaseSession.getInstance(), resized));
            }
          }
        }
        else

          values.add(new LongValue(0L));

        // The last three constants fill fields 139, 53 and 46. Because field 46 is 1, the audit
        // treats the new site as having salesEnabled true, and it then also requires field 92 and
        // the two cached article settings.
        values.add(new LongValue(2L));
        values.add(new LongValue(4L));
        values.add(new LongValue(1L));

        // The returned key identifies the new site. It is reused for all footer rows, for the
        // cover and for the final openRecord, so every later step depends on this call.
        final LongValue siteKey = DatabaseSession.getInstance().firstRecord(table, fields, values, true);

        // Each footer row holds five values in the order of these columns: the site key, a text, a
        // Long, an Int and a running position.
        final Vector footerFields = new Vector<>();

        footerFields.add(TvFooterTable.getInstance().getField(0));
        footerFields.add(TvFooterTable.getInstance().getField(1));
        footerFields.add(TvFooterTable.getInstance().getField(2));
        footerFields.add(TvFooterTable.getInstance().getField(5));
        footerFields.add(TvFooterTable.getInstance().getField(6));

        // footerRows is a vector of row vectors, and each inner vector must reach exactly five
        // values before the bulk write.
        final Vector footerRows = new Vector<>();

        // Eight rows are created first, each starting with the site key. The following blocks then
        // append the second, third and fourth values to every row in turn, so the order of the
        // blocks must follow the column order.
        for(int i = 0; i < 8; i++)
        {
          footerRows.add(new Vector<>());
          ((Vector) footerRows.lastElement()).add(siteKey);
        }

        ((Vector) footerRows.get(0)).add(new TextValue(Messages.get("sobreNosotros")));
        ((Vector) footerRows.get(1)).add(new TextValue(Messages.get("dondeEstamos")));
        ((Vector) footerRows.get(2)).add(new TextValue(Messages.get("quienesSomos")));
        ((Vector) footerRows.get(3)).add(new TextValue(Messages.get("atencionAlCliente")));
        ((Vector) footerRows.get(4)).add(new TextValue(Messages.get("condicionesDeUso")));
        ((Vector) footerRows.get(5)).add(new TextValue(Messages.get("proteccionDeDatos")));
        ((Vector) footerRows.get(6)).add(new TextValue(""));
        ((Vector) footerRows.get(7)).add(new TextValue(""));

        ((Vector) footerRows.get(0)).add(new LongValue(1L));
        ((Vector) footerRows.get(1)).add(new LongValue(2L));
        ((Vector) footerRows.get(2)).add(new LongValue(2L));
        ((Vector) footerRows.get(3)).add(new LongValue(1L));
        ((Vector) footerRows.get(4)).add(new LongValue(2L));
        ((Vector) footerRows.get(5)).add(new LongValue(2L));
        ((Vector) footerRows.get(6)).add(new LongValue(4L));
        ((Vector) footerRows.get(7)).add(new LongValue(5L));

        ((Vector) footerRows.get(0)).add(new IntValue(1));
        ((Vector) footerRows.get(1)).add(new IntValue(1));
        ((Vector) footerRows.get(2)).add(new IntValue(1));
        ((Vector) footerRows.get(3)).add(new IntValue(2));
        ((Vector) footerRows.get(4)).add(new IntValue(2));
        ((Vector) footerRows.get(5)).add(new IntValue(2));
        ((Vector) footerRows.get(6)).add(new IntValue(3));
        ((Vector) footerRows.get(7)).add(new IntValue(4));

        // The fifth value numbers the rows 1 to 8. For example, row 0 ends up as the site key, the
        // "sobreNosotros" text, 1, 1, 1, and row 7 as the site key, an empty text, 5, 4, 8.
        for(int i = 0; i < 8; i++)
          ((Vector) footerRows.get(i)).add(new IntValue(i + 1));

        // Writes all eight rows in one call, using the five footer columns for every row.
        DatabaseSession.getInstance().queryAll(TvFooterTable.getInstance(), footerFields, footerRows, false);

        // Looks for an existing filter on the Articles table that already has a "con" line on
        // Articles field 8. If one exists, repeated automatic creation shares it instead of
        // creating another filter each time.
        final Vector filterCondition = new Vector<>();

        filterCondition.add(new FilterNode(new FilterCondition(FilterTable.getInstance().getField(0)), new LongValue(Articles.getInstance().tableId)));

        // Returns all FilterTable rows for the Articles table id. The whole result vector is then
        // used as the value set for field 0 of the line filter.
        final Vector filters = DatabaseSession.getInstance().queryUnsorted(FilterTable.getInstance(), filterCondition);
        final Vector lineFilter = new Vector<>();

        // The three nodes require a line that belongs to one of those filters, refers to the label
        // of Articles field 8 and holds the text "con".
        lineFilter.add(new FilterNode(new FilterCondition(FilterLines.getFilterLines().getField(0)), filters));
        lineFilter.add(new FilterNode(new FilterCondition(FilterLines.getFilterLines().getField(1)), new TextValue(Articles.getInstance().getField(8).getLabel())));
        lineFilter.add(new FilterNode(new FilterCondition(FilterLines.getFilterLines().getField(2)), new TextValue("con")));

        final Vector lineFields = new Vector<>();

        lineFields.add(new FilterCondition(FilterLines.getFilterLines().getField(0)));

        // Only field 0 of each matching line is fetched. That column is the filter key reused when
        // a match exists.
        final Vector lines = DatabaseSession.getInstance().queryOrderedLimited(FilterLines.getFilterLines(), lineFields, lineFilter, 0, null, null, false);

        final LongValue filterKey;

        // When no line matches, a new Articles filter named from the "con1" message is created. It
        // gets two lines: "con" on the label of field 8 and "false" on the label of field 33.
        if(lines.isEmpty())
        {
          final Vector filterFields = new Vector<>();

          filterFields.add(FilterTable.getInstance().getField(0));
          filterFields.add(FilterTable.getInstance().getField(1));

          final Vector filterValues = new Vector<>();

          filterValues.add(new LongValue(Articles.getInstance().tableId));
          filterValues.add(new TextValue(Messages.format("con1", new String[] {Messages.get("imagen")})));

          // The new filter's key is returned here. Both line rows below start with it, so the
          // lines belong to this filter.
          filterKey = DatabaseSession.getInstance().firstRecord(FilterTable.getInstance(), filterFields, filterValues, true);

          final Vector lineColumns = new Vector<>();

          lineColumns.add(FilterLines.getFilterLines().getField(0));
          lineColumns.add(FilterLines.getFilterLines().getField(1));
          lineColumns.add(FilterLines.getFilterLines().getField(2));

          final Vector lineRows = new Vector<>();

          lineRows.add(new Vector<>());
          ((Vector) lineRows.lastElement()).add(filterKey);
          ((Vector) lineRows.lastElement()).add(new TextValue(Articles.getInstance().getField(8).getLabel()));
          ((Vector) lineRows.lastElement()).add(new TextValue("con"));

          lineRows.add(new Vector<>());
          ((Vector) lineRows.lastElement()).add(filterKey);
          ((Vector) lineRows.lastElement()).add(new TextValue(Articles.getInstance().getField(33).getLabel()));
          ((Vector) lineRows.lastElement()).add(new TextValue("false"));

          // Both line rows are written together, each with the three line columns in the order
          // listed above.
          DatabaseSession.getInstance().queryAll(FilterLines.getFilterLines(), lineColumns, lineRows, false);
          // EntryRegistry.load runs only after a new filter and its lines have been written.
          // Reusing an existing filter skips this reload.
          EntryRegistry.load();
        }
        else

          filterKey = (LongValue) ((Vector) lines.get(0)).get(0);

        // The cover row stores the site key, the constant 1, the chosen filter key and 1 in
        // columns 0, 2, 3 and 10. Column 0 holding the site key is what the audit's cover count
        // matches.
        final Vector coverFields = new Vector<>();

        coverFields.add(TvCoverTable.getInstance().getField(0));
        coverFields.add(TvCoverTable.getInstance().getField(2));
        coverFields.add(TvCoverTable.getInstance().getField(3));
        coverFields.add(TvCoverTable.getInstance().getField(10));

        final Vector coverValues = new Vector<>();

        coverValues.add(siteKey);
        coverValues.add(new LongValue(1L));
        coverValues.add(filterKey);
        coverValues.add(new IntValue(1));

        // This call passes false where the site insert passed true, and its returned value is not
        // kept.
        DatabaseSession.getInstance().firstRecord(TvCoverTable.getInstance(), coverFields, coverValues, false);

        // Opens the new site in this form after its footer, filter and cover exist, so the record
        // shown is already complete.
        this.openRecord(siteKey);
      }));
    }
  }

  /**
   * Gives field 81 a custom editor and leaves every other field to the inherited implementation.
   */
  @Override
  protected BasePanel buildElement(final FilterCondition condition)
  {
    // The column is compared by reference with field 81 of this.source, so only that exact field
    // object takes this branch.
    if(condition.column == this.source.getField(81))
    {
      // The editor's first control is the text field that the menu entries read from and append
      // to.
      final FormPanel editor = new FormPanel(new FilterCondition(this.source.getField(81)), true);
      final ImageButton addButton = new ImageButton("nuevo.png", ThemeManager.mediumSpacing);

      final PopupMenuPanel menu = new PopupMenuPanel();

      // Section 2 of the public database supplies the snippets. Its helper column and items 0 and
      // 1 are read; item 0 becomes the menu label (row index 1) and item 1 the appended text (row
      // index 2).
      final Section section = PublicDatabase.getDatabase().sessionHelper.sectionAt(2);

      final Vector fields = new Vector<>();

      // Appending puts a newline before the snippet: editor text "a" and snippet text "b" become
      // "a", a newline, then "b". The existing text is kept, even when it is empty.
      fields.add(new FilterCondition(section.getHelper()));
      fields.add(new FilterCondition(section.getItem(0)));
      fields.add(new FilterCondition(section.getItem(1)));

      // each stored snippet becomes a menu entry that appends its text to the editor
      for(final Vector row : (Vector<Vector>) PublicDatabase.getDatabase().queryFromStart(section, fields, new Vector()))
        menu.addChild(new ActionMenuItem(null,
                                         ((Value) row.get(1)).asText(),
                                         (event) -> ((BaseField) editor.getControls().firstElement()).setValue2(new TextValue(((BaseField) editor.getControls().firstElement()).getValue().asText() + "\n" + ((Value) row.get(2)).asText()))));

      // The menu is filled once, when the editor is built, so snippets added to section 2 later
      // appear only in editors built afterwards. The button shows the menu at offset 10, 10 from
      // itself, and only while mode is 1.
      addButton.addActionListener3((event) ->
      {
        if(this.mode == 1)
          menu.showAt(addButton, 10, 10);
      });

      // The button goes into the editor's own toolbar, not into the form's toolbar used by the
      // site tools.
      editor.toolBar.addChild(addButton);

      return editor;
    }

    // Every field other than 81 gets the editor chosen by the base form.
    return super.buildElement(condition);
  }

  /**
   * Builds the layout as nested vectors. Titles and tabs grow in pairs, so titles.get(i) names
   * tabs.get(i); each tab is a vector of groups, and each row is appended to its tab's current
   * last group. A row is added only when its field's isFilterable() is false.
   */
  @Override
  protected void collectRowValues(final Vector mainPanel, final Vector metaPanel, final Vector titles, final Vector tabs)
  {
    // The header rows go into the last group of mainPanel's last element. mainPanel must therefore
    // already hold a vector that contains at least one vector, or lastElement fails on an empty
    // vector.
    if(this.source.getField(0).isFilterable() == false)
      ((Vector) ((Vector) mainPanel.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(0))));

    if(this.source.getField(1).isFilterable() == false)
      ((Vector) ((Vector) mainPanel.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(1))));

    if(this.source.getField(2).isFilterable() == false)
      ((Vector) ((Vector) mainPanel.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(2))));

    if(this.source.getField(3).isFilterable() == false)
      ((Vector) ((Vector) mainPanel.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(3))));

    if(this.source.getField(6).isFilterable() == false)
      ((Vector) ((Vector) mainPanel.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(6))));

    // Field 121, which the sync button reads as the store kind, is shown among the header rows.
    if(this.source.getField(121).isFilterable() == false)
      ((Vector) ((Vector) mainPanel.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(this.source.getField(121))));

    // The notes tab is created only together with its single field. If field 8 is excluded,
    // neither the title nor the tab is added, which keeps the two lists in step.
    if(this.source.getField(8).isFilterable() == false)
    {
      titles.add(Messages.get("notas"));
      tabs.add(new Vector());

      ((Vector) tabs.lastElement()).add(new Vector());

      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(this.source.getField(8))));
    }

    // From here the contacto tab is always added, even when all its fields are excluded. Its rows
    // go into the tab's single group.
    titles.add(Messages.get("contacto"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(17).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(17))));

    if(this.source.getField(21).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(21))));

    if(this.source.getField(59).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(59))));

    // One AddressPanel covers six fields but is included or left out on the state of field 9
    // alone. It receives field 14 before field 13.
    if(this.source.getField(9).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new AddressPanel(new FilterCondition(this.source.getField(9)),
                                                                                 new FilterCondition(this.source.getField(10)),
                                                                                 new FilterCondition(this.source.getField(11)),
                                                                                 new FilterCondition(this.source.getField(12)),
                                                                                 new FilterCondition(this.source.getField(14)),
                                                                                 new FilterCondition(this.source.getField(13))));

    if(this.source.getField(15).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SmsPanel(new FilterCondition(this.source.getField(15))));

    if(this.source.getField(7).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new EmailFormPanel(new FilterCondition(this.source.getField(7))));

    if(this.source.getField(22).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new EmailFormPanel(new FilterCondition(this.source.getField(22))));

    if(this.source.getField(4).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(4))));

    if(this.source.getField(5).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(5))));

    if(this.source.getField(16).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(16))));

    if(this.source.getField(18).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(18))));

    if(this.source.getField(19).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(19))));

    if(this.source.getField(20).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(20))));

    if(this.source.getField(78).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(78))));

    if(this.source.getField(114).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(114))));

    if(this.source.getField(126).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(126))));

    // The aspecto tab has several groups. Each new vector appended to the tab starts a group, and
    // the rows after it land in that group.
    titles.add(Messages.get("aspecto"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(23).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(23))));

    if(this.source.getField(24).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(24))));

    if(this.source.getField(25).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(25))));

    if(this.source.getField(26).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(26))));

    if(this.source.getField(40).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(40))));

    if(this.source.getField(41).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(41))));

    if(this.source.getField(42).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(42))));

    if(this.source.getField(43).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(43))));

    if(this.source.getField(85).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(85))));

    if(this.source.getField(86).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(86))));

    if(this.source.getField(87).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(87))));

    if(this.source.getField(88).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(88))));

    ((Vector) tabs.lastElement()).add(new Vector());

    // Second group of the aspecto tab. Field 53, which the automatic creation sets to 4, is shown
    // here.
    if(this.source.getField(27).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(27))));

    if(this.source.getField(28).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(28))));

    if(this.source.getField(29).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(29))));

    if(this.source.getField(30).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(30))));

    if(this.source.getField(31).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(31))));

    if(this.source.getField(53).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(this.source.getField(53))));

    if(this.source.getField(49).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(49))));

    if(this.source.getField(50).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(50))));

    if(this.source.getField(80).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(80))));

    if(this.source.getField(83).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(83))));

    if(this.source.getField(115).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(115))));

    if(this.source.getField(84).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(84))));

    if(this.source.getField(105).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(this.source.getField(105))));

    if(this.source.getField(106).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(this.source.getField(106))));

    if(this.source.getField(107).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ReadPanelWithProfile(new FilterCondition(this.source.getField(107))));

    ((Vector) tabs.lastElement()).add(new Vector());

    // Third group of the aspecto tab, made entirely of text field rows.
    if(this.source.getField(112).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(112))));

    if(this.source.getField(130).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(130))));

    if(this.source.getField(65).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(65))));

    if(this.source.getField(66).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(66))));

    if(this.source.getField(67).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(67))));

    if(this.source.getField(68).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(68))));

    if(this.source.getField(70).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(70))));

    if(this.source.getField(71).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(71))));

    if(this.source.getField(111).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(111))));

    if(this.source.getField(72).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(72))));

    if(this.source.getField(73).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(73))));

    if(this.source.getField(108).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(108))));

    if(this.source.getField(142).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(142))));

    if(this.source.getField(79).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(79))));

    if(this.source.getField(101).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(101))));

    if(this.source.getField(104).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(104))));

    ((Vector) tabs.lastElement()).add(new Vector());

    // A SelectorPanel is given this form and takes a group of its own, and an empty group is
    // opened after it. The selector panels for fields 34, 35, 36 and 39 repeat this pattern.
    if(this.source.getField(69).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(this.source.getField(69)), this));

    ((Vector) tabs.lastElement()).add(new Vector());

    // The navegacion tab holds a single group.
    titles.add(Messages.get("navegacion"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(74).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(74))));

    if(this.source.getField(120).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(120))));

    if(this.source.getField(133).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(133))));

    if(this.source.getField(134).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(134))));

    if(this.source.getField(116).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(116))));

    if(this.source.getField(117).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(117))));

    if(this.source.getField(118).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(118))));

    if(this.source.getField(119).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(119))));

    if(this.source.getField(124).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(124))));

    // Field 140 uses the row returned by addChangeListener rather than a panel type created here,
    // the same way the CSS tab adds field 81.
    if(this.source.getField(140).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(this.addChangeListener(new FilterCondition(this.source.getField(140))));

    // The cabecera tab shows field 139, which the automatic creation sets to 2, and then three
    // selector groups.
    titles.add(Messages.get("cabecera"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(32).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(32))));

    if(this.source.getField(33).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(33))));

    if(this.source.getField(54).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(54))));

    if(this.source.getField(63).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(63))));

    if(this.source.getField(139).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(139))));

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(34).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(this.source.getField(34)), this));

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(35).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(this.source.getField(35)), this));

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(36).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(this.source.getField(36)), this));

    ((Vector) tabs.lastElement()).add(new Vector());

    // The cuerpo tab has one group of rows followed by one selector group.
    titles.add(Messages.get("cuerpo"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(37).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(37))));

    if(this.source.getField(38).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SimpleFieldPanel(new FilterCondition(this.source.getField(38))));

    if(this.source.getField(55).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(55))));

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(39).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new SelectorPanel(new FilterCondition(this.source.getField(39)), this));

    ((Vector) tabs.lastElement()).add(new Vector());

    // The acceso tab has one group of three rows.
    titles.add(Messages.get("acceso"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(61).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ReadPanelWithFont(new FilterCondition(this.source.getField(61))));

    if(this.source.getField(62).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(62))));

    if(this.source.getField(98).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(98))));

    // The configuracion tab holds most of the fields that the audit checks: 46, 56, 77, 109 and
    // 110 here, and 92 and 125 in its second group.
    titles.add(Messages.get("configuracion"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(51).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(51))));

    if(this.source.getField(44).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(44))));

    if(this.source.getField(45).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(45))));

    if(this.source.getField(135).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(135))));

    if(this.source.getField(46).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(46))));

    if(this.source.getField(47).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(47))));

    if(this.source.getField(96).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(96))));

    if(this.source.getField(56).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(56))));

    if(this.source.getField(57).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(57))));

    if(this.source.getField(60).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(60))));

    if(this.source.getField(52).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(52))));

    if(this.source.getField(109).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(109))));

    if(this.source.getField(110).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(110))));

    if(this.source.getField(58).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ComboBoxPanel(new FilterCondition(this.source.getField(58))));

    if(this.source.getField(77).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(77))));

    // Field 97's row is built first and its first control is cast to CodeSearchPanel. The filter
    // is applied to that control before the row is added to the group.
    if(this.source.getField(97).isFilterable() == false)
    {
      final FieldRow searchRow = new FieldRow(new FilterCondition(this.source.getField(97)));
      // The invoice table's name is read when the form is built, so the search stays limited to the
      // stored formats of invoices.
      final Vector filter = new Vector<>();

      // only offer the formats whose parent table is the invoices'
      filter.add(new FilterNode(new FilterCondition(StoredFormats.getInstance().getField(2)), new TextValue(InvoiceListView.getInvoiceView().getName())));

      ((CodeSearchPanel) searchRow.getControls().firstElement()).applyFilter(filter);

      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(searchRow);
    }

    if(this.source.getField(128).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(128))));

    if(this.source.getField(137).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(137))));

    if(this.source.getField(138).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(138))));

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(48).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(48))));

    if(this.source.getField(127).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(127))));

    if(this.source.getField(64).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(64))));

    if(this.source.getField(75).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(75))));

    if(this.source.getField(99).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(99))));

    if(this.source.getField(82).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(82))));

    if(this.source.getField(76).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(76))));

    if(this.source.getField(95).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(95))));

    if(this.source.getField(100).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(100))));

    if(this.source.getField(90).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(90))));

    if(this.source.getField(103).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ButtonPanel(new FilterCondition(this.source.getField(103))));

    if(this.source.getField(91).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(91))));

    if(this.source.getField(92).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(92))));

    if(this.source.getField(125).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(125))));

    if(this.source.getField(132).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(132))));

    if(this.source.getField(141).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FieldRow(new FilterCondition(this.source.getField(141))));

    if(this.source.getField(129).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(129))));

    if(this.source.getField(136).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new TextFieldRow(new FilterCondition(this.source.getField(136))));

    ((Vector) tabs.lastElement()).add(new Vector());

    // The HEAD title is a fixed string, not a Messages lookup, and so is CSS.
    titles.add("HEAD");
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(94).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new ActionRow(new FilterCondition(this.source.getField(94))));

    if(this.source.getField(89).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(this.source.getField(89))));

    // The CSS tab exists only when field 81 qualifies, like the notes tab, so its title and tab
    // are added or skipped together.
    if(this.source.getField(81).isFilterable() == false)
    {
      titles.add("CSS");
      tabs.add(new Vector());

      ((Vector) tabs.lastElement()).add(new Vector());

      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(this.addChangeListener(new FilterCondition(this.source.getField(81))));
    }

    // The mensajes tab always exists; its three FormPanel rows each depend on their own field.
    titles.add(Messages.get("mensajes"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(93).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(this.source.getField(93))));

    if(this.source.getField(102).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(this.source.getField(102))));

    if(this.source.getField(113).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new FormPanel(new FilterCondition(this.source.getField(113))));

    // The last tab uses StyledRow for fields 123 and 131.
    titles.add(Messages.get("tiendaExterna"));
    tabs.add(new Vector());

    ((Vector) tabs.lastElement()).add(new Vector());

    if(this.source.getField(122).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new LinkedTextRow(new FilterCondition(this.source.getField(122))));

    if(this.source.getField(123).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new StyledRow(new FilterCondition(this.source.getField(123))));

    if(this.source.getField(131).isFilterable() == false)
      ((Vector) ((Vector) tabs.lastElement()).lastElement()).add(new StyledRow(new FilterCondition(this.source.getField(131))));
  }

  /**
   * Adds nothing of its own; the links are exactly those collected by the inherited method.
   */
  @Override
  protected void collectLinks(final Vector path, final Vector scrollPanel)
  {
    super.collectLinks(path, scrollPanel);
  }

  /**
   * Returns the base address of a store record, and the toolbar buttons append a path to it. A
   * null key gives an empty string. Otherwise VirtualStore field 2 is read for the key, and a
   * trimmed value starting with "http" is returned.
   */
  public static String addPrintActions(final NumericValue key)
  {
    if(key == null)
      return "";

    final Vector fields = new Vector<>();

    fields.add(new FilterCondition(VirtualStore.getInstance().getField(2)));

    // A null result, or a stored value that does not start with http, falls through to the built
    // address at the end of the method.
    final Vector values = DatabaseSession.getInstance().queryByDetail(VirtualStore.getInstance(), fields, key);

    if(values != null)
    {
      // Spaces at both ends are trimmed first, so a padded stored value still passes the prefix
      // test.
      String url = ((Value) values.get(0)).asText().trim();

      // The prefix test is case-sensitive, so a value written in upper case falls through to the
      // built address.
      if(url.startsWith("http"))
      {
        // Only one trailing slash is removed. A value ending in two slashes keeps one, and callers
        // then add their own leading slash.
        if(url.endsWith("/"))
          url = url.substring(0, url.length() - 1);

        return url;
      }
    }

    // without an own address the store is reached through the shared server
    return "https://" + Aplicacion.userName + "/TV/" + Aplicacion.lastActivityTime + "/" + key.asText();
  }
}
