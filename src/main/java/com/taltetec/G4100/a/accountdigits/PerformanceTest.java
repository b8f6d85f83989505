/*
 * Times two benchmarks on a background thread and shows the results in a dialog. The first fills
 * and sorts 5000 vectors of 10000 random doubles to measure the workstation. The second registers
 * a temporary table with a random name, calls firstRecord 1000 times with the same three values
 * and reads the table 10 times, timing both steps together. Both timings are rounded to seconds
 * and compared against 25 s and 50 s. The session's verbose and log flags are off during the
 * database phase and are restored at the end or on cancel, after the temporary section is flushed.
 */
package com.taltetec.G4100.a.accountdigits;

import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.StatusIcon;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Prueba de rendimiento de operaciones básicas.
 */
class PerformanceTest extends Thread {
    @Override
    public void run() {
        ProgressDialog progressDialog = new ProgressDialog(Messages.get("evaluandoRendimiento"), true, true);
        progressDialog.setProgress(3);
        progressDialog.setMessage(Messages.get("puestoDeTrabajo"));
        // The 5000 here equals the number of sorting passes below, each of which calls
        // resetSubProgress once.
        progressDialog.advance(5000);
        progressDialog.showDialog();
        // Wall-clock start of the workstation phase, in milliseconds.
        long st1 = new GregorianCalendar().getTimeInMillis();
        final int testcount = 5000;
        final int sizecount = 10000;
        for (int i = 0; i < testcount; i++) {
            Vector container = new Vector();
            for (int j = 0; j < sizecount; j++)
                container.add(Math.random());
            Collections.sort(container);
            progressDialog.resetSubProgress();
            // Cancelling here needs no database cleanup because nothing has been registered or
            // switched off yet.
            if (progressDialog.isCancelled()) {
                progressDialog.close();
                return;
            }
        }
        long t1 = new GregorianCalendar().getTimeInMillis();
        progressDialog.reset();
        progressDialog.setMessage(Messages.get("conexionConServidor"));
        // The 1000 equals testcount / 5, the number of firstRecord passes below.
        progressDialog.advance(1000);
        // For example, Math.random() returning 0.5 gives 1000 + 4500 = 5500 and the name
        // tmp_rendimiento5500.
        String tableName = "tmp_rendimiento" + (int)(1000 + Math.random() * 9000D); // random int between 1000 and 9999
        Section section = new TestTable(this, DatabaseSession.getInstance(), tableName, tableName, false, 0);
        section.defineFields();
        DatabaseSession.getInstance().setVerbose(false);
        DatabaseSession.getInstance().setLogEnabled(false);
        // A section already registered under the same name is flushed before registerSession is
        // called.
        if (DatabaseSession.getInstance().isRegistered(section))
            DatabaseSession.getInstance().flushRecord(section);
        DatabaseSession.getInstance().registerSession(section);
        // Taken after table setup, so creating and registering the section is not part of the
        // server timing.
        long st2 = new GregorianCalendar().getTimeInMillis();
        for (int i = 0; i < testcount / 5; i++) {
            Vector items = new Vector();
            items.add(new TextValue("texto de prueba largo hasta un máximo de 80 caracteres"));
            items.add(new TextValue("texto de prueba largo 200bytes     dfñlkdjfñadklfjñalsdkfjañdlkfjdñfkljdñfkjadñfkajdfñkdjfñakdjfañl fñadkfj añdfklja dñflkaj sdfñlkadjf ñladkfjañ dfkljadñfkjadñf lakdjfña dlfjañdlk fjañfkl jñadsflk aj"));
            items.add(new DecimalValue(999999999999l, 6));
            // The three values follow the order of section.getItems(): text, text, decimal.
            DatabaseSession.getInstance().firstRecord(section, section.getItems(), items,false);
            progressDialog.resetSubProgress();
            // Cancelling after registration flushes the temporary section and restores both
            // session flags before closing.
            if (progressDialog.isCancelled()) {
                DatabaseSession.getInstance().flushRecord(section);
                DatabaseSession.getInstance().setVerbose(true);
                DatabaseSession.getInstance().setLogEnabled(true);
                progressDialog.close();
                return;
            }
        }
        progressDialog.reset();
        // The 10 equals testcount / 500, the number of read passes below.
        progressDialog.advance(10);
        Vector conditions = new Vector();
        conditions.add(new FilterCondition(section.getHelper()));
        conditions.add(new FilterCondition(section.getItem(0)));
        conditions.add(new FilterCondition(section.getItem(1)));
        conditions.add(new FilterCondition(section.getItem(2)));
        for (int i = 0; i < testcount / 500; i++) {
            // Each pass reads the helper column and all three fields from the start of the table
            // with no filter.
            DatabaseSession.getInstance().queryFromStart(section, conditions, new Vector());
            progressDialog.resetSubProgress();
            if (progressDialog.isCancelled()) {
                DatabaseSession.getInstance().flushRecord(section);
                DatabaseSession.getInstance().setVerbose(true);
                DatabaseSession.getInstance().setLogEnabled(true);
                progressDialog.close();
                return;
            }
        }
        // Taken before the flush, so cleanup is not counted in the server timing.
        long st3 = new GregorianCalendar().getTimeInMillis();
        DatabaseSession.getInstance().flushRecord(section);
        DatabaseSession.getInstance().setVerbose(true);
        DatabaseSession.getInstance().setLogEnabled(true);
        progressDialog.reset();
        progressDialog.close();
        // Rounds milliseconds to the nearest second by integer division: 25499 ms gives 25999 /
        // 1000 = 25, and 25500 ms gives 26.
        final int result1 = (int)(t1 - st1 + 500) / 1000;
        final int result2 = (int)(st3 - st2 + 500) / 1000;
        // The panel is built on the Swing event thread because this code runs on the background
        // thread.
        SwingUtilities.invokeLater(() -> {
            StatusIcon result1Icon = new StatusIcon(ThemeManager.toolbarHeight);
            // A result exactly at the limit, 25 s here and 50 s below, still counts as passing.
            result1Icon.setStatus(result1 <= 25);
            StatusIcon result2Icon = new StatusIcon(ThemeManager.toolbarHeight);
            result2Icon.setStatus(result2 <= 50);
            ImageButton help = new ImageButton("ayuda.png", ThemeManager.largeSpacing);
            help.setTooltip(Messages.get("ayuda"));
            // Clicking help opens a fixed help topic and then passes the button to
            // showNewEntityWindow.
            help.addActionHandler((e) -> { MenuActions.showHelpForTopic(3535); MenuActions.showNewEntityWindow(help.getButton()); });
            WatermarkedPanel panel = new WatermarkedPanel();
            panel.setPanelLayout(new GridBagLayout());
            // Row 0 holds the workstation result and row 1 the server result, each laid out as
            // label, seconds, advised maximum and status icon; the help button spans both rows in
            // column 4.
            panel.addChild(new HelpLabel(Messages.get("puestoDeTrabajo")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(new HelpLabel(String.valueOf(result1) + "s"), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(new HelpLabel(Messages.get("maximoAconsejado") + ": 25s"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(result1Icon, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(new HelpLabel(Messages.get("conexionConServidor")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(new HelpLabel(String.valueOf(result2) + "s"), new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(new HelpLabel(Messages.get("maximoAconsejado") + ": 50s"), new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(result2Icon, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            panel.addChild(help, new GridBagConstraints(4, 0, 1, 2, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            Dialogs.showPanel(panel, Messages.get("resultados"));
        });
    }
}
