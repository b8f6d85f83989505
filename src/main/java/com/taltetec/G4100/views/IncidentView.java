/*
 * Builds an incident record screen on top of ContextMenu. The constructor adds menu items and
 * toolbar buttons whose listeners query the current incident through DatabaseSession and pass the
 * results to recording playback, transcription, maps, a web tracking page, quick sales, a calendar
 * template, time statistics, traceability listings, a timer and closing. Each listener reads the
 * inherited mode, selection and selection2 when clicked: mode 1 uses the first key of selection,
 * and mode 3 uses the records selected in selection2. addChangeListener builds three shared panels
 * once, collectRowValues places them into the form layout, and collectLinks adds three note
 * editors.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.IncidentWorkflow;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.pricing.DocumentGenerator;
import com.taltetec.G4100.editor.TicketLinesBase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.tables.IncidentObservationTable;
import com.taltetec.G4100.tables.IncidentTypes;
import com.taltetec.G4100.tables.InternalIncidentNoteTable;
import com.taltetec.G4100.tables.PublicIncidentNoteTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TimeTracking;
import com.taltetec.G4100.tables.UnionIncidencias;
import com.taltetec.G4100.tables.VirtualStore;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.SmallActionMenuItem;
import com.taltetec.G4100.theme.ThemeManager;

import jakarta.xml.bind.annotation.adapters.HexBinaryAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Vector;

/**
 * The class relies on members inherited from ContextMenu: mode, selection, selection2, source,
 * refresh, save and getPanelLayout. Each action below checks mode itself before it reads a key.
 */
public class IncidentView extends ContextMenu {

   /**
    * Panel for source item 1. addChangeListener builds it on its first call, collectRowValues
    * places it, and saveFavorite writes a key into its first control.
    */
   com.taltetec.G4100.forms.panels.BasePanel generalTab;
   /**
    * Panel for source item 3. It is built together with generalTab, and a SelectionListener2 is
    * attached to its first control.
    */
   com.taltetec.G4100.forms.panels.BasePanel detailTab;

   /**
    * Panel for source item 15. It is built together with generalTab and placed in the third column
    * of the main group, right after item 19.
    */
   com.taltetec.G4100.forms.panels.BasePanel resultTab;

   /**
    * The menu items are added to the layout's cellEditor first, and some of them only under
    * configuration or data conditions. The toolbar buttons are added after the layout is cleared,
    * and two of them depend on access levels.
    */
   public IncidentView(com.taltetec.G4100.tables.AttachmentBaseTable table)
   {

      super(table);
      // Only the presence of this cached value is checked. After trim, a value made only of
      // whitespace counts as empty and hides the item below; the text itself is not used anywhere
      // else here.
      String path = com.taltetec.G4100.cache.ValueCache.getByName("ruta_grabaciones_sutil").asText().trim();
      if(path.length() > 0)
      {
         // Plays a recording identified by a number stored in item 17 of the incident module for
         // the single shown record.
         getPanelLayout().cellEditor.add(new com.taltetec.G4100.ui.panels.SmallActionMenuItem(com.taltetec.G4100.icons.IconLoader.load("grabacion.png", com.taltetec.G4100.theme.ThemeManager.largeSpacing, com.taltetec.G4100.theme.ThemeManager.largeSpacing),
                 com.taltetec.G4100.app.text.Messages.get("escucharGrabacion"),
                 e -> {
                    // The action works only in mode 1; in any other mode the click does nothing.
                    if (mode == 1) {

                       // The query vector lists the fields to fetch. queryByAgent returns their
                       // values for the given key in the same order, so the first element is item
                       // 17.
                       Vector v = new Vector();
                       v.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.IncidentModule.getInstance().getItem(17)));
                       v = com.taltetec.G4100.access.DatabaseSession.getInstance().queryByAgent(com.taltetec.G4100.tables.IncidentModule.getInstance(), v, (com.taltetec.G4100.datetime.LongValue) selection.elementAt(0));
                       // Only a positive number counts as a recording. A value of 0 or less plays
                       // the error sound and then shows the missing-recording dialog.
                       if (((Integer) ((com.taltetec.G4100.datetime.Value) v.firstElement()).getValue()).intValue() > 0) {

                          // The lookup result is unwrapped again here, and that same number is
                          // passed to openRecording.
                          com.taltetec.G4100.report.DeviceUtils.openRecording(((Integer) ((com.taltetec.G4100.datetime.Value) v.firstElement()).getValue()).intValue());
                       } else {
                          // The error sound plays before the modal error dialog, so the user hears
                          // it as the dialog appears.
                          com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                          com.taltetec.G4100.dialog.Dialogs.showError(com.taltetec.G4100.app.text.Messages.get("noExisteGrabacionAsociada"));
                       }

                    }
                 }
         ));
      }

      // The user and password for the remote recording store are read from cached values.
      String user = com.taltetec.G4100.cache.ValueCache.getByName("netelip_usuario_drive").asText().trim();
      // The two items below are added only if both values are non-empty after trim.
      String password = com.taltetec.G4100.cache.ValueCache.getByName("netelip_clave_drive").asText().trim();

      // If either value is empty after trim, neither the listen item nor the transcribe item is
      // added.
      if(!user.isEmpty() && !password.isEmpty()) {

         // Downloads the file named in item 27 of the incident module over WebDAV and opens it
         // with the system handler.
         getPanelLayout().cellEditor.add(new com.taltetec.G4100.ui.panels.SmallActionMenuItem(com.taltetec.G4100.icons.IconLoader.load("grabacion.png", com.taltetec.G4100.theme.ThemeManager.largeSpacing, com.taltetec.G4100.theme.ThemeManager.largeSpacing),
                 com.taltetec.G4100.app.text.Messages.get("escucharGrabacion"),
                 e -> {
                    if (mode == 1) {

                       try {
                          Vector v = new Vector();
                          // Item 27 holds a path relative to the WebDAV root. An empty value means
                          // no recording is linked to the incident.
                          v.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.IncidentModule.getInstance().getItem(27)));
                          v = com.taltetec.G4100.access.DatabaseSession.getInstance().queryByAgent(com.taltetec.G4100.tables.IncidentModule.getInstance(), v, (com.taltetec.G4100.datetime.LongValue) selection.elementAt(0));
                          if (!((com.taltetec.G4100.datetime.Value) v.firstElement()).asText().isEmpty()) {

                             // The base server comes from the system property
                             // g4100.recordingServer, or from LoginClient.apiServer() if that
                             // property is not set. "/remote.php/webdav" is appended to it; for
                             // example, a base of "host" gives "host/remote.php/webdav".
                             com.taltetec.G4100.access.HttpDownloader httpDownloader = new com.taltetec.G4100.access.HttpDownloader(
                                    new java.net.URI(System.getProperty("g4100.recordingServer", com.taltetec.G4100.a.updates.LoginClient.apiServer()) + "/remote.php/webdav"),
                                    user,
                                    password
                             );
                             // A null file is reported as a server connection failure, not as a
                             // missing recording.
                             File file = httpDownloader.download(((com.taltetec.G4100.datetime.Value) v.firstElement()).asText());

                             if (file != null) {

                                com.taltetec.G4100.report.DeviceUtils.openFile(file);
                             } else {
                                com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                                com.taltetec.G4100.dialog.Dialogs.showError(com.taltetec.G4100.app.text.Messages.get("noSePuedeConectarConElServidor"));
                             }
                          } else {
                             com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                             com.taltetec.G4100.dialog.Dialogs.showError(com.taltetec.G4100.app.text.Messages.get("noExisteGrabacionAsociada"));
                          }

                       } catch (Exception ex) {
                          // Any exception here only prints a stack trace and ends the click with
                          // no dialog. This includes a URI built from a malformed property.
                          ex.printStackTrace();
                       }

                    }
                 }
         ));



         // Uses the same lookup and download steps as the listen item. It then sends the file to
         // TranscriptionClient and adds the text to the internal notes.
         getPanelLayout().cellEditor.add(new com.taltetec.G4100.ui.panels.SmallActionMenuItem(com.taltetec.G4100.icons.IconLoader.load("grabacion.png", com.taltetec.G4100.theme.ThemeManager.largeSpacing, com.taltetec.G4100.theme.ThemeManager.largeSpacing),
                 com.taltetec.G4100.app.text.Messages.get("transcribirGrabacion"),
                 e -> {
                    if (mode == 1) {

                       try {
                          Vector v = new Vector();
                          v.add(new com.taltetec.G4100.filter.FilterCondition(com.taltetec.G4100.tables.IncidentModule.getInstance().getItem(27)));
                          v = com.taltetec.G4100.access.DatabaseSession.getInstance().queryByAgent(com.taltetec.G4100.tables.IncidentModule.getInstance(), v, (com.taltetec.G4100.datetime.LongValue) selection.elementAt(0));
                          if (!((com.taltetec.G4100.datetime.Value) v.firstElement()).asText().isEmpty()) {

                             com.taltetec.G4100.access.HttpDownloader httpDownloader = new com.taltetec.G4100.access.HttpDownloader(
                                    new java.net.URI(System.getProperty("g4100.recordingServer", com.taltetec.G4100.a.updates.LoginClient.apiServer()) + "/remote.php/webdav"),
                                    user,
                                    password
                             );
                             File file = httpDownloader.download(((com.taltetec.G4100.datetime.Value) v.firstElement()).asText());

                             if (file != null) {
                                String str = com.taltetec.G4100.app.access.TranscriptionClient.transcribeFile(file);
                                // An empty transcription (the service failed) is reported, with
                                // nothing saved.
                                if(!str.isEmpty())
                                {
                                   // An open internal notes editor receives the text; otherwise it is stored directly
                                   for (com.taltetec.G4100.editor.TicketLinesBase editor : (Vector<com.taltetec.G4100.editor.TicketLinesBase>) bindings)
                                   {
                                      // Uses the first editor whose ticket is the internal note
                                      // table. The return leaves the whole listener, so on this
                                      // path the direct addObservation call and refresh are both
                                      // skipped.
                                      if(editor.getTicket() instanceof InternalIncidentNoteTable)
                                      {
                                         ((com.taltetec.G4100.editor.ArticleEditor)editor).applyText( com.taltetec.G4100.app.text.Messages.get("transcribirGrabacion") + ":\n" + str);
                                         return;
                                      }
                                   }

                                   // If no internal notes editor is bound, the same prefixed text
                                   // is stored as an observation for the shown key. refresh then
                                   // reloads the view so the new note shows up.
                                   IncidentWorkflow.addObservation((com.taltetec.G4100.datetime.LongValue) selection.elementAt(0), com.taltetec.G4100.app.text.Messages.get("transcribirGrabacion") + ":\n" + str);

                                   refresh();

                                } else {
                                   com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                                   com.taltetec.G4100.dialog.Dialogs.showError(com.taltetec.G4100.app.text.Messages.get("noSePuedeConectarConElServidor"));
                                }

                             } else {
                                com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                                com.taltetec.G4100.dialog.Dialogs.showError(com.taltetec.G4100.app.text.Messages.get("noSePuedeConectarConElServidor"));
                             }
                          } else {
                             com.taltetec.G4100.a.speech.SpeechUtil.playSound("mal.wav");
                             com.taltetec.G4100.dialog.Dialogs.showError(com.taltetec.G4100.app.text.Messages.get("noExisteGrabacionAsociada"));
                          }

                       } catch (Exception ex) {
                          ex.printStackTrace();
                       }
                    }
                 }
         ));


      }


      // In mode 1 the map gets a one-element vector with the shown key. In mode 3 it gets all
      // selected records. In other modes the click is ignored.
      SmallActionMenuItem map =  new SmallActionMenuItem(
              IconLoader.load(
                      "mapa.png",
                      ThemeManager.largeSpacing,
                      ThemeManager.largeSpacing
              ),
              com.taltetec.G4100.app.text.Messages.get("mapa"),
              e -> {
                 if (mode == 1 || mode == 3) {
                    Vector records;
                    if (mode == 1) {
                       records = new Vector();
                       records.add(selection.elementAt(0));
                    }
                    else {
                       records = selection2.getSelectedRecords();
                    }
                    com.taltetec.G4100.map.MapHtmlBuilder.showIncidentMap(records);
                 }
              }
      );
      getPanelLayout().cellEditor.add(map);


      // The tracking item is offered only if VirtualStore has at least one row; an empty filter
      // vector is passed to countFor.
      if(DatabaseSession.getInstance().countFor(VirtualStore.getInstance(), new Vector())> 0){


         SmallActionMenuItem seguimientoWeb =  new SmallActionMenuItem(
                 IconLoader.load(
                         "mapa.png",
                         ThemeManager.largeSpacing,
                         ThemeManager.largeSpacing
                 ),
                 Messages.get("seguimientoWeb"),
                 e -> {
                    // The tracking link needs exactly one incident key.
                    if (mode == 1 || mode == 3) {
                       // id is set in mode 1, or in mode 3 only when exactly one record is
                       // selected; otherwise it stays null.
                       com.taltetec.G4100.datetime.LongValue id = null;
                       if (mode == 1) {
                          id = (com.taltetec.G4100.datetime.LongValue) selection.elementAt(0);
                       }
                       else {
                          Vector v = selection2.getSelectedRecords();
                          if (v.size() == 1) {
                             id = (com.taltetec.G4100.datetime.LongValue) v.firstElement();
                          }
                       }
                       // %09d zero-pads the key, so key 42 becomes "000000042". The same padded
                       // text is used both as digest input and in the link path.
                       try {
                          // Tracking link: 9-digit id followed by the MD5 of the id and the shared secret
                          byte[] bytes = (String.format("%09d", id.getLong()) + "SECRET_PLACEHOLDER").getBytes("UTF-8");
                          MessageDigest md5 = MessageDigest.getInstance("MD5");
                          // HexBinaryAdapter writes the 16 digest bytes as 32 uppercase hex
                          // characters. The path segment is therefore 9 digits followed by 32 hex
                          // characters, 41 characters in all.
                          String hash = new HexBinaryAdapter().marshal(md5.digest(bytes));
                          // findValues is called with an empty filter and a limit of 1 and returns
                          // the first store value. If there are no rows, store is null and no page
                          // is opened.
                          com.taltetec.G4100.datetime.ReferenceValue store = (com.taltetec.G4100.datetime.ReferenceValue) com.taltetec.G4100.access.DatabaseSession.getInstance().findValues(VirtualStore.getInstance(), new Vector(), 1).stream().findFirst().orElse(null);
                          if (store != null) {
                             // The base address is derived from the store's range by
                             // SitePanel.addPrintActions, and "/seguimiento/", the padded id and
                             // the hash are appended to it.
                             DeviceUtils.openUrl(SitePanel.addPrintActions(store.getRange()) + "/seguimiento/" + String.format("%09d", id.getLong()) + hash);
                          }
                       } catch (Exception ex) {
                          // Failures are printed only. This includes an unsupported encoding and
                          // MD5 being unavailable.
                          ex.printStackTrace();
                       }
                    }
                 }
         );
         getPanelLayout().cellEditor.add(seguimientoWeb);

      }



      // Delegates to createSales, which applies the same mode 1 / mode 3 rule for picking keys.
      getPanelLayout().cellEditor.add(new SmallActionMenuItem(
              IconLoader.load(
                      "ventas.png",
                      ThemeManager.largeSpacing,
                      ThemeManager.largeSpacing
              ),
              Messages.get("ventaRapida"),
              e -> createSales()

      ));

      // Builds a calendar event template link for the shown incident and opens it in the browser.
      getPanelLayout().cellEditor.add(new SmallActionMenuItem(
              IconLoader.load(
                      "google.png",
                      ThemeManager.largeSpacing,
                      ThemeManager.largeSpacing
              ),
              Messages.format("agregarA1", new String[] {"Google calendar"}),
              e -> {
                 // The action works only in mode 1.
                 if (mode == 1) {

                    // The order of fields sets the indexes in data: 0 is the auxiliary field, 1 is
                    // item 2, and 2 to 4 are items 10, 11 and 12.
                    Vector filter = new Vector();
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(table.getAuxiliaryField()));
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(table.getItem(2)));
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(table.getItem( 10)));
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(table.getItem( 11)));
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(table.getItem( 12)));

                    Vector data = DatabaseSession.getInstance().queryByAgent(table, filter, (com.taltetec.G4100.datetime.LongValue) selection.get(0));

                    String url = "https://calendar.google.com/calendar/render?action=TEMPLATE&text=";

                    // The title takes the form "[auxiliary] item 2 text", for example "[1234]
                    // Printer jam".
                    String title = "[" + ((com.taltetec.G4100.datetime.Value)data.get(0)).asText() + "] " + ((com.taltetec.G4100.datetime.Value)data.get(1)).asText();

                    String dates;

                    DateTime from = null;
                    DateTime to = null;

                    // from becomes the first non-empty DateTime in query order and to becomes the
                    // second. Any further dates are ignored.
                    for(com.taltetec.G4100.datetime.Value v:(Vector<com.taltetec.G4100.datetime.Value>)data)
                    {
                       if(v instanceof DateTime && !v.isEmpty2()) {

                          if (from == null) {

                             from = (DateTime) v;
                          } else if (to == null) {

                             to = (DateTime) v;
                          }
                       }
                    }


                    StringBuilder description = new StringBuilder();

                    // Fetches items 2, 1 and 3 of the internal notes whose item 0 equals the shown
                    // key, using a FilterNode.
                    filter = new Vector();
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(InternalIncidentNoteTable.getInternalIncidentNoteTable().getItem(2)));
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(InternalIncidentNoteTable.getInternalIncidentNoteTable().getItem(1)));
                    filter.add(new com.taltetec.G4100.filter.FilterCondition(InternalIncidentNoteTable.getInternalIncidentNoteTable().getItem(3)));

                    com.taltetec.G4100.core.query.FilterNode fn = new com.taltetec.G4100.core.query.FilterNode( new  com.taltetec.G4100.filter.FilterCondition(InternalIncidentNoteTable.getInternalIncidentNoteTable().getItem(0)),  (com.taltetec.G4100.datetime.Value)selection.get(0));
                    Vector filters = new Vector();
                    filters.add(fn);
                    Vector values = DatabaseSession.getInstance().queryFromStart(InternalIncidentNoteTable.getInternalIncidentNoteTable(), filter, filters);


                    // Each note row is appended as "first second", a line break, the third value,
                    // and then a blank line.
                    for(Vector v:(Vector<Vector>)values)
                    {

                       description.append(((com.taltetec.G4100.datetime.Value)v.get(0)).asText()).append(" ").append(((com.taltetec.G4100.datetime.Value)v.get(1)).asText()).append("\n").append(((com.taltetec.G4100.datetime.Value)v.get(2)).asText()).append("\n\n");
                    }

                    // If no date was found, the dates parameter is left out and only the title and
                    // details are sent.
                    if(from!=null)
                    {
                       if(to == null)
                       {
                          // If there is only a start date, the event is given a one-hour length;
                          // for example, a start of 10:00 gets an end of 11:00.
                          to = from.addMinutes(60);

                       }
                       // Dashes and colons are removed and the space becomes T. If toSqlString
                       // gives yyyy-MM-dd HH:mm:ss, each end comes out as yyyyMMddTHHmmss, and the
                       // two ends are joined by a slash.
                       dates = from.toSqlString().replace("-", "").replace(" ", "T").replace(":", "") + "/" + to.toSqlString().replace("-", "").replace(" ", "T").replace(":", "");

                       url += java.net.URLEncoder.encode(title, StandardCharsets.UTF_8) +
                               "&dates=" + dates +
                               "&details=" + java.net.URLEncoder.encode(description.toString(), StandardCharsets.UTF_8);

                    }
                    else{

                       url += java.net.URLEncoder.encode(title, StandardCharsets.UTF_8) +
                               "&details=" + java.net.URLEncoder.encode(description.toString(), StandardCharsets.UTF_8);
                    }

                    // Any URL longer than 2000 characters is cut at that length. Since details
                    // come last, the end of the description is what gets dropped.
                    if(url.length() > 2000)
                    {
                       url = url.substring(0, 2000);  // cortar longitud
                    }

                    DeviceUtils.openUrl(url);
                 }
              }
      ));


      // Reads item 1 of the shown incident as a ReferenceValue and opens its consumed-time
      // statistics. This works only in mode 1.
      com.taltetec.G4100.ui.panels.ImageButton consumo = new com.taltetec.G4100.ui.panels.ImageButton("tiempo_consumido.png", ThemeManager.largeSpacing);
      consumo.setTooltip(Messages.get("consumo"));
      consumo.addActionListener3(
              e -> {
                 if (mode == 1) {
                    Vector filter = new Vector();

                    filter.add(new com.taltetec.G4100.filter.FilterCondition(table.getItem( 1)));

                    // The query returns one value per requested field, so get(0) is item 1.
                    IncidentWorkflow.showStatistics((com.taltetec.G4100.datetime.ReferenceValue) DatabaseSession.getInstance().queryByAgent(table, filter, (com.taltetec.G4100.datetime.LongValue) selection.get(0)).get(0));
                 }
              }
      );

      // The layout is cleared here, after the menu items were added to its cellEditor and before
      // the first toolbar button is added.
      this.getPanelLayout().clear();
      this.getPanelLayout().add(consumo);

      // Finds the records in the union tables that refer to the chosen incidents. Depending on how
      // many tables have hits, it shows nothing, one listing, or a dialog with stacked lists.
      com.taltetec.G4100.ui.panels.ImageButton trazabilidad = new com.taltetec.G4100.ui.panels.ImageButton("trazabilidad.png", ThemeManager.largeSpacing);

      trazabilidad.addActionListener3(
              e -> {
                 // ids holds the one shown key in mode 1 or the selected records in mode 3. In any
                 // other mode it stays empty and nothing happens.
                 Vector ids = new Vector();
                 if(mode == 1) {
                    ids.add(selection.elementAt(0));
                 }
                 if (mode == 3) {
                    ids = selection2.getSelectedRecords();
                 }
                 if(ids.size() > 0)
                 {
                    // firstTables gets one vector per union table in the same order, so index t in
                    // firstTables always matches index t in tables.
                    Vector tables = DatabaseSession.getInstance().sessionHelper.getUnionTables();
                    Vector firstTables = new Vector();
                    int tot = 0;
                    for (UnionIncidencias ti : (Vector<UnionIncidencias>)tables) {

                       firstTables.add(new Vector());

                       Vector filter = new Vector();
                       filter.add(new com.taltetec.G4100.filter.FilterCondition(ti.getItem( 1)));

                       Vector nodes = new Vector();
                       // Selects the rows whose item 0 is one of the incident ids and reads item 1
                       // from each.
                       FilterNode fn = new com.taltetec.G4100.core.query.FilterNode(  new com.taltetec.G4100.filter.FilterCondition(ti.getItem( 0)), ids);
                       nodes.add(fn);

                       Vector d = DatabaseSession.getInstance().queryOrderedFull(ti, filter, nodes, 0, null, null, false);
                       for(Vector v:(Vector<Vector>)d) {
                          // Each distinct item 1 value is kept only once for its table, so
                          // duplicate rows do not repeat keys.
                          if (!((Vector)firstTables.lastElement()).contains(v.elementAt(0)))
                          {
                             ((Vector)firstTables.lastElement()).add(v.elementAt(0));
                          }
                       }
                       // tot counts the tables with at least one hit, not the total number of
                       // hits.
                       if(((Vector)firstTables.lastElement()).size() > 0)
                       {
                          tot++;
                       }


                    }

                    // With no hits an info dialog is shown. With hits in one table, that table's
                    // listing opens directly. With hits in two or more, a combined dialog is
                    // built.
                    if(tot == 0)
                    {
                       Dialogs.showInfo(Messages.get("noEncontrado"));
                    }
                    else if(tot == 1)
                    {
                       // Finds the single non-empty table and filters its listing to the collected
                       // keys using the table's helper field.
                       for (int t = 0; t < tables.size(); t++) {
                          if (((Vector)firstTables.elementAt(t)).size()>0) {
                             Vector filter = new Vector();
                             filter.add(new com.taltetec.G4100.core.query.FilterNode( new com.taltetec.G4100.filter.FilterCondition(((UnionIncidencias)tables.elementAt(t)).tabla.getHelper()) , (Vector)firstTables.elementAt(t)));
                             MenuActions.showListing((Section) ((UnionIncidencias)tables.elementAt(t)).tabla, filter);

                             break;
                          }
                       }
                    }
                    else {
                       com.taltetec.G4100.ui.panels.WatermarkedPanel grid = new com.taltetec.G4100.ui.panels.WatermarkedPanel();
                       grid.setLayout2(new java.awt.GridBagLayout());
                       // The grid asks for 800 by 600 pixels. The scroll panel around it handles
                       // any larger content.
                       grid.getPanel().setPreferredSize(new java.awt.Dimension(800, 600));

                       // pos advances only for tables that are shown, so grid rows have no gaps.
                       // sets gets null for the empty tables so that its indexes stay equal to the
                       // table indexes.
                       int pos = 0;
                       Vector sets = new Vector();
                       for (int t = 0; t < tables.size(); t++) {
                          if (((Vector)firstTables.elementAt(t)).size()>0) {
                             // finalT captures the current table index for the row action below,
                             // because the loop variable t cannot be used in the lambda.
                             int finalT = t;

                             com.taltetec.G4100.a.menu.SortableTable set = new com.taltetec.G4100.a.menu.SortableTable(((UnionIncidencias)tables.elementAt(t)).tabla, false, (item, values) -> {
                                // The row action looks up this table's set through finalT and
                                // opens the record for the first key of that set's current page.
                                MenuActions.showRecord(((UnionIncidencias)tables.elementAt(finalT)).tabla, (com.taltetec.G4100.datetime.LongValue) ((com.taltetec.G4100.a.menu.SortableTable)sets.elementAt(finalT)).getCurrentPageKeys().elementAt(0));
                             }, false);
                             set.getPanel().setBorder2(new StyledTitledBorder(((UnionIncidencias)tables.elementAt(t)).tabla.getTableName()));

                             // Each list gets weight 1 on both axes and fills both directions, so
                             // the shown lists share the height equally in one column.
                             grid.addChild(set.getPanel(), new java.awt.GridBagConstraints(0, pos++, 1, 1, 1d, 1d, java.awt.GridBagConstraints.CENTER, java.awt.GridBagConstraints.BOTH, com.taltetec.G4100.theme.ThemeManager.smallInsets, 0, 0));
                             Vector filter = new Vector();
                             FilterNode fn = new com.taltetec.G4100.core.query.FilterNode( new com.taltetec.G4100.filter.FilterCondition(((UnionIncidencias)tables.elementAt(t)).tabla.getHelper()), (Vector)firstTables.elementAt(t));
                             filter.add(fn);
                             set.loadRecords(filter);
                             sets.add(set);
                          }
                          else
                          {
                             sets.add(null);
                          }
                       }
                       // The grid is placed inside a scroll panel in the center of a BorderLayout
                       // panel and shown as a titled dialog.
                       com.taltetec.G4100.ui.panels.WatermarkedPanel dialog = new com.taltetec.G4100.ui.panels.WatermarkedPanel();
                       dialog.setLayout2(new java.awt.BorderLayout());
                       dialog.addChild(new ScrollPanel(grid), java.awt.BorderLayout.CENTER);

                       MenuActions.showDialogPanel(dialog, Messages.get("trazabilidad"), "trazabilidad.png");
                    }
                 }
              }
      );
      trazabilidad.setTooltip(Messages.get("trazabilidad"));
      this.getPanelLayout().add(trazabilidad);
      // The timer button is added only if the TimeTracking access level is at least 4.
      if(TimeTracking.getInstance().getAccessLevel() >= 4)
      {
         ImageButton temporizador = new ImageButton("reloj-arena.png", ThemeManager.largeSpacing);
         temporizador.setTooltip(Messages.get("tiempos"));
         temporizador.addActionListener3(
                 e -> {
                    // The key comes from selection in mode 1, or from selection2 in mode 3 only
                    // when exactly one record is selected. Otherwise the click does nothing.
                    com.taltetec.G4100.datetime.LongValue id = null;
                    if (mode == 1) {

                       id = (com.taltetec.G4100.datetime.LongValue)selection.get(0);

                    }
                    else if (mode == 3) {
                       Vector v = selection2.getSelectedRecords();
                       if(v.size()==1)
                       {
                          id = (com.taltetec.G4100.datetime.LongValue)v.get(0);
                       }
                    }
                    if(id!=null)
                    {
                       // The timer starts for that one incident, and refresh reloads the view.
                       IncidentWorkflow.startTimer(id );
                       refresh();
                    }

                 }
         );
         this.getPanelLayout().add(temporizador);
      }



      // The finish button is added only if the table's access level is at least 4.
      if(table.getAccessLevel() >= 4) {


         com.taltetec.G4100.ui.panels.ImageButton finalizar = new com.taltetec.G4100.ui.panels.ImageButton("finalizarIncidencia.png", ThemeManager.largeSpacing);
         finalizar.addActionListener3(
                 e -> {
                    // Modes 2 and 1 run the same steps. save runs first so that the form's edits
                    // are written before finishIncident changes the record, and refresh then
                    // reloads it.
                    if(this.mode == 2){
                       this.save();
                       IncidentWorkflow.finishIncident((com.taltetec.G4100.datetime.LongValue)this.selection.elementAt(0), DatabaseSession.getInstance());
                       this.refresh();
                    }
                    else if(this.mode == 1) {
                       this.save();
                       IncidentWorkflow.finishIncident((com.taltetec.G4100.datetime.LongValue)this.selection.elementAt(0), DatabaseSession.getInstance());
                       this.refresh();
                    } else if (this.mode == 3) {

                       // Mode 3 finishes every selected record in one call and does not call save
                       // first.
                       IncidentWorkflow.finishIncidents(this.selection2.getSelectedRecords(), DatabaseSession.getInstance());
                       this.refresh();
                    }
                 }
         );
         finalizar.setTooltip(Messages.get("finalizar"));

         this.getPanelLayout().add(finalizar);
      }
   }

   /**
    * The first call builds the three shared panels. Later calls return the cached panel for items
    * 1, 3 and 15, and any other field gets a new panel from the superclass each time.
    */
   @Override
   protected com.taltetec.G4100.forms.panels.BasePanel addChangeListener(com.taltetec.G4100.filter.FilterCondition condition) {

      // All three panels are built in this one block, so detailTab and resultTab are non-null
      // whenever generalTab is.
      if(generalTab==null) {
         generalTab = super.addChangeListener(new com.taltetec.G4100.filter.FilterCondition(source.getItem(1)));
         detailTab = super.addChangeListener(new com.taltetec.G4100.filter.FilterCondition(source.getItem(3)));
         resultTab = super.addChangeListener(new com.taltetec.G4100.filter.FilterCondition(this.source.getItem(15)));

         ((com.taltetec.G4100.ui.field.BaseField) detailTab.getControls().firstElement()).addChangeListener(new SelectionListener2(this));

      }

      // Fields are compared by identity, so only the exact objects returned by source.getItem
      // match.
      if (condition.field == source.getItem(1)) {

         return generalTab;
      } else if (condition.field == source.getItem(3)) {

         return detailTab;
      } else if (condition.field == source.getItem(15)) {

         return resultTab;
      }
      else{
         return super.addChangeListener(condition);
      }
   }

   /**
    * v is a list of groups, each group is a list of columns, and each column is a list of panels.
    * Adding new Vector() to the last group starts a new column. Each field is added only if
    * isFilterable() returns false, while the shared panels are added regardless.
    */
   @Override
   protected void collectRowValues(Vector v, Vector v2, Vector v3, Vector v4) {

      // If item 0 is not filterable, asking for its panel also runs the first-call setup in
      // addChangeListener.
      if(!source.getItem(0).isFilterable()){ ((Vector)((Vector)v.lastElement()).lastElement()).add(addChangeListener(new com.taltetec.G4100.filter.FilterCondition(source.getItem(0))));}
      ((Vector)((Vector)v.lastElement()).lastElement()).add(generalTab);
      ((Vector)((Vector)v.lastElement()).lastElement()).add(detailTab);


      if(!source.getItem(4).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(4))));}
      if(!source.getItem(5).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(5))));}
      if(!source.getItem(6).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.TextFieldRow(new com.taltetec.G4100.filter.FilterCondition(source.getItem(6))));}
      if(!source.getItem(7).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ButtonPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(7))));}
      ((Vector)v.lastElement()).add(new Vector());

      if(!source.getItem(9).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(9))));}
      if(!source.getItem(18).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(18))));}
      if(!source.getItem(10).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(10))));}
      if(!source.getItem(11).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(11))));}
      if(!source.getItem(12).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(12))));}
      if(!source.getItem(13).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(13))));}
      if(!source.getItem(14).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(14))));}
      if(!source.getItem(16).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithProfile(new com.taltetec.G4100.filter.FilterCondition(source.getItem(16))));}
      ((Vector)v.lastElement()).add(new Vector());

      if(!source.getItem(19).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.TextFieldRow(new com.taltetec.G4100.filter.FilterCondition(source.getItem(19))));}
      ((Vector)((Vector)v.lastElement()).lastElement()).add(resultTab);
      if(!source.getItem(20).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(20))));}
      if(!source.getItem(24).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(24))));}
      if(!source.getItem(8).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(8))));}
      if(!source.getItem(21).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ButtonPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(21))));}
      if(!source.getItem(22).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ReadPanelWithCodeSearch(new com.taltetec.G4100.filter.FilterCondition(source.getItem(22))));}
      // The ButtonPanel for item 23 is added and its first control is then disabled, so it is
      // shown but cannot be used.
      if(!source.getItem(23).isFilterable()){((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ButtonPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(23)) ));
      ((com.taltetec.G4100.ui.field.BaseField)((com.taltetec.G4100.forms.panels.BasePanel)((Vector)((Vector)v.lastElement()).lastElement()).lastElement()).getControls().firstElement()).setEnabled3(false); }

      ((Vector)v.lastElement()).add(new Vector());

      // If item 2 is not filterable, it gets its own group with one ActionRow created with 110,
      // followed by an empty column.
      if(!source.getItem(2).isFilterable()){v.add(new Vector());
         ((Vector)v.lastElement()).add(new Vector());
         ((Vector)((Vector)v.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.ActionRow(new com.taltetec.G4100.filter.FilterCondition(source.getItem(2)), 110));
         ((Vector)v.lastElement()).add(new Vector());
      }
      // Item 26 goes into v2 as a ListPanel with its last control disabled.
      if(!source.getItem(26).isFilterable()){  v2.add(new Vector());
         ((Vector)v2.lastElement()).add(new com.taltetec.G4100.forms.panels.ListPanel(new com.taltetec.G4100.filter.FilterCondition(source.getItem(26))));
         ((com.taltetec.G4100.ui.field.BaseField)((com.taltetec.G4100.forms.panels.BasePanel)((Vector)v2.lastElement()).lastElement()).getControls().lastElement()).setEnabled3(false);  }
   }


   /**
    * i receives the tab titles and l receives the matching field layouts, in the same order. Each
    * editor's selectedIndex is its tab position: 0, 1 and 2.
    */
   @Override
   protected void collectLinks(Vector i, Vector l) {

      l.add(new Vector());  // Vector to store fields
      ((Vector)l.lastElement()).add(new Vector());  // Field Layout
      i.add(Messages.get("observacionesInternas"));

      // This is the internal note editor that the transcription action looks for among the bound
      // editors.
      TicketLinesBase editor = new com.taltetec.G4100.editor.ArticleEditor(InternalIncidentNoteTable.getInternalIncidentNoteTable(), this);
      ((Vector)((Vector)l.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.InfoPanel(Messages.get("observacionesInternas"), editor));

      // The editor is attached to this view before its index is set.
      attachItem(editor);
      editor.selectedIndex = 0;


      l.add(new Vector());  // Vector to store fields
      ((Vector)l.lastElement()).add(new Vector());  // Field Layout
      i.add(Messages.get("observacionesPublicas"));

      editor = new com.taltetec.G4100.editor.ArticleEditor(PublicIncidentNoteTable.getPublicIncidentNoteTable(), this);
      ((Vector)((Vector)l.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.InfoPanel(Messages.get("observacionesPublicas"), editor));

      attachItem(editor);
      editor.selectedIndex = 1;


      l.add(new Vector());  // Vector to store fields
      ((Vector)l.lastElement()).add(new Vector());  // Field Layout
      i.add(Messages.get("observacionesResultado"));

      editor = new com.taltetec.G4100.editor.ArticleEditor(IncidentObservationTable.getInstance(), this);
      ((Vector)((Vector)l.lastElement()).lastElement()).add(new com.taltetec.G4100.forms.panels.InfoPanel(Messages.get("observacionesResultado"), editor));

      attachItem(editor);
      editor.selectedIndex = 2;

   }


   /**
    * relinkRecords runs first. If key is not null, it is then written into the first control of
    * generalTab, which must already have been built by addChangeListener.
    */
   public void saveFavorite(com.taltetec.G4100.datetime.LongValue key)
   {
      super.relinkRecords();

      if (key != null) {

         ((com.taltetec.G4100.ui.field.BaseField)generalTab.getControls().elementAt(0)).setValue2(key);
      }
   }

   /**
    * Takes the shown key in mode 1 or the selected records in mode 3. It reads the incident fields
    * needed for a quick sale and passes them as three parallel vectors. If there are no keys,
    * nothing happens.
    */
   private void createSales()
   {
      Vector keys = new Vector();
      if(mode == 1) {
         keys.add(selection.elementAt(0));
      }
      else if ( mode == 3) {
         keys = selection2.getSelectedRecords();
      }

      if(keys.size()>0) {
         Vector values = new Vector();
         // The columns are item 1, item 5 of IncidentTypes reached through the list field item 4,
         // and the record's helper key, in that order.
         values.add(new com.taltetec.G4100.filter.FilterCondition(source.getItem( 1)));
         values.add(new com.taltetec.G4100.filter.FilterCondition(IncidentTypes.getInstance().getItem( 5),
                 new com.taltetec.G4100.filter.FilterList((com.taltetec.G4100.field.ListField) source.getItem(4), true)));
         values.add(new com.taltetec.G4100.filter.FilterCondition(source.getHelper()));


         Vector filter = new Vector();
         // Limits the query to the records whose helper key is one of the chosen keys.
         com.taltetec.G4100.core.query.FilterNode fn1 = new com.taltetec.G4100.core.query.FilterNode(
                 new com.taltetec.G4100.filter.FilterCondition( source.getHelper()),
                 keys);
         filter.add(fn1);

         Vector records = DatabaseSession.getInstance().queryOrderedFull(source, values, filter, 0, null, null, false);


         Vector k1 = new Vector();
         Vector k2 = new Vector();
         // keys is emptied and refilled from the query results, so k1, k2 and keys line up row by
         // row. For example, the third entry of each vector comes from the third record.
         keys.clear();
         for(Vector v:(Vector<Vector>)records)
         {
            k1.add(v.elementAt(0));
            k2.add(v.elementAt(1));
            keys.add(v.elementAt(2));
         }
         // The three vectors have equal length, one entry per returned record.
         DocumentGenerator.startQuickSale(k1, k2, keys);
      }
   }

}
