/*
 * Exports one shipment, keyed by payRemClave, as a fixed-layout text file that the user saves
 * through a file dialog. A header record 00 comes from the shipment's own row. One query then
 * returns every delivery note linked to the shipment, ordered by its key, with fields of its
 * customer and payment method joined in. For each note the code writes a record 10, a record 12,
 * and record 20 lines grouping its article lines ten at a time, running a change-log query and a
 * line query per note. numRegistros and importe accumulate across the loop and feed the closing
 * record 90.
 */
package com.taltetec.G4100.sync;

import com.taltetec.G4100.report.TextUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.tables.DeliveryNoteShipmentEntity;
import com.taltetec.G4100.tables.PaymentMethodTable;
import com.taltetec.G4100.tables.AlbaranView;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.ShipmentDeliveryNoteLinkTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.DeliveryNoteLines;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;

import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.SortOrder;

public class RecordFileExporter
{
    /**
     * Builds the whole file in a StringBuilder and touches disk only at the end through
     * FileDialogs. A failed cast or a missing row earlier throws before anything is saved.
     */
    public static void export(LongValue payRemClave)
    {
        // Both formatters are created per call. sdf1 gives 8-digit dates and sdf2 gives 6-digit
        // times; they are reused for the header, records 10 and 12, and the change-log time.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss");

        Vector validacionEmpresa = new Vector();
        validacionEmpresa.add(new FilterCondition(DeliveryNoteShipmentEntity.getInstance().keyColumn()));
        validacionEmpresa.add(new FilterCondition(DeliveryNoteShipmentEntity.getInstance().column(1)));
        // Index 0 is the shipment key and index 1 its timestamp, which the header writes twice,
        // first as date and then as time.
        validacionEmpresa = DatabaseSession.getInstance().queryByAgent(DeliveryNoteShipmentEntity.getInstance(),validacionEmpresa, payRemClave);

        StringBuilder sb = new StringBuilder();

        sb.append("00");
        sb.append(sdf1.format((((DateTime)validacionEmpresa.elementAt(1)).toDateTime())));
        sb.append(sdf2.format((((DateTime)validacionEmpresa.elementAt(1)).toDateTime())));
        // Left-pads the key with zeros to 5, so 42 becomes 00042.
        sb.append(TextUtils.padLeft(((Value)validacionEmpresa.elementAt(0)).asText(),'0',5));
        sb.append(TextUtils.padRight(removeAccents(CompanySelector.getGlobalInstallationName().trim()),' ',20));
        sb.append(TextUtils.padRight("CORTE INGLES",' ',20));
        sb.append("\r\n");

        long importe = 0;
        // Starts at 1 to count the header; the closing record adds one more for itself.
        int numRegistros = 1;
        // filtroEnvio reaches the delivery note view from link table column 1. The person path
        // extends a copy of it through view column 3, and the payment-method path extends another
        // copy through view column 6, so each branch starts from the link table.
        FilterList filtroEnvio = new FilterList();
        filtroEnvio.addCriterion((ListField)ShipmentDeliveryNoteLinkTable.getInstance().column(1),true);
        FilterList filtroPersona = filtroEnvio.copy();
        filtroPersona.addCriterion((ListField)AlbaranView.getAlbaran().column(3),true);
        FilterList filtroTarjeta = filtroEnvio.copy();
        filtroTarjeta.addCriterion((ListField)AlbaranView.getAlbaran().column(6), true);
        Vector persona = new Vector();
        // Row indices follow this order: 0 note key, 1 date, 2 amount, 3 to 14 person fields, 15
        // multi-line text, 16 payment method, 17 and 18 person fields, 19 the view's last column,
        // and 20 to 22 person fields for record 12. Index 19 is the key for the log and line
        // queries.
        persona.add(new FilterCondition(AlbaranView.getAlbaran().keyColumn(),filtroEnvio));
        persona.add(new FilterCondition(AlbaranView.getAlbaran().column(1),filtroEnvio));
        persona.add(new FilterCondition(AlbaranView.getAlbaran().column(21),filtroEnvio));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(72),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(73),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(74),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(18),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(75),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(76),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(77),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(78),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(5),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(7),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(9),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(10),filtroPersona));
        persona.add(new FilterCondition(AlbaranView.getAlbaran().column(11),filtroEnvio));
        persona.add(new FilterCondition(PaymentMethodTable.getInstance().column(1),filtroTarjeta));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(69),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(70),filtroPersona));
        persona.add(new FilterCondition(AlbaranView.getAlbaran().lastColumn(),filtroEnvio));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(12),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(19),filtroPersona));
        persona.add(new FilterCondition(PersonaTable.getPersonaTable().column(11),filtroPersona));
        Vector filtros = new Vector();
        filtros.add(new FilterNode(new FilterCondition(ShipmentDeliveryNoteLinkTable.getInstance().column(0)),payRemClave));
        // Returns link rows whose column 0 equals payRemClave, sorted ascending by the first
        // condition, the note key. The loop treats each row as one delivery note.
        persona = DatabaseSession.getInstance().queryOrderedFull(ShipmentDeliveryNoteLinkTable.getInstance(),persona, filtros, 0, (FilterCondition)persona.firstElement(), SortOrder.ASCENDING, false);
        for (Vector v : (Vector<Vector>) persona)    // Albaranes
        {
            sb.append("10");
            // The key is trimmed and prefixed with 99 before padding to 16.
            sb.append(TextUtils.padRight("99"+((Value)v.elementAt(0)).asText().trim(),' ',16));
            sb.append(sdf1.format(((CalendarDate)v.elementAt(1)).toDate()));
            sb.append("00");
            sb.append(TextUtils.padRight("",' ',22));
            // The stored Long is divided by 10000 with truncation, so 1250000 gives 125. The
            // result is written zero-padded to 9 and added to the file total.
            long importeAlbaran = ((Long)((Value)v.elementAt(2)).getValue()) / 10000L;
            importe += importeAlbaran;
            sb.append(TextUtils.padLeft(String.valueOf(importeAlbaran),'0',9));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(3)).asText().trim()),' ', 15));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(4)).asText().trim()),' ', 15));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(5)).asText().trim()),' ', 15));
            // 2 -> H, cualquier otro valor -> V
            switch(((Long)((Value)v.elementAt(6)).getValue()).intValue())
            {
                case 1:
                    sb.append("V");
                    break;
                case 2:
                    sb.append("H");
                    break;
                default:
                    sb.append("V");
            }
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(7)).asText().trim()),' ',5));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(8)).asText().trim()),' ',35));
            sb.append(TextUtils.padLeft(removeAccents(((Value)v.elementAt(9)).asText().trim()),'0',4));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(10)).asText().trim()),' ', 10));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(11)).asText().trim()),' ',30));
            sb.append(TextUtils.padLeft(removeAccents(((Value)v.elementAt(12)).asText().trim()),'0',5));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(13)).asText().trim()),' ',13));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(14)).asText().trim()),' ',13));
            // Carriage returns are dropped and line feeds become spaces, so a multi-line value
            // cannot split the fixed-width record.
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(15)).asText().replace("\r", "").replace("\n", " ").trim()),' ',76));
            sb.append(TextUtils.padLeft(removeAccents(((Value)v.elementAt(16)).asText().trim()),'0',1));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(17)).asText().trim()),' ',19));
            // Slashes and hyphens are removed before zero-padding to 4.
            sb.append(TextUtils.padLeft(removeAccents(((Value)v.elementAt(18)).asText().replace("/","").replace("-","").trim()	),'0',4));
            sb.append(TextUtils.padRight("",' ',2));
            sb.append(TextUtils.padRight("",' ',9));
            sb.append("001");
            sb.append(TextUtils.padRight("",' ',7));
            // Reads a change log over the delivery note view for the entry whose column 0 matches
            // index 19. Only the first returned row's column 7 is used, formatted as HHmmss.
            ChangeLog cl = new ChangeLog(AlbaranView.getAlbaran());
            Vector entidadLog = new Vector();
            entidadLog.add(new FilterCondition(cl.column(7)));
            Vector filtrosLog = new Vector();
            filtrosLog.add(new FilterNode(new FilterCondition(cl.column(0)),(Value)v.elementAt(19)));
            entidadLog = DatabaseSession.getInstance().queryFirst(cl,entidadLog,filtrosLog, 1);
            // With no log entry the time field is filled with 000000, so the record keeps its
            // length.
            if (entidadLog.size() > 0)
                sb.append(sdf2.format(((DateTime)((Vector)entidadLog.firstElement()).firstElement()).toDateTime()));
            else
                sb.append("000000");
            sb.append(TextUtils.padRight("",' ',3));
            sb.append("\r\n");
            numRegistros++;

            sb.append("12");
            // A blank index 20 writes flag O with a fixed placeholder; otherwise it writes flag N
            // with the value.
            if (((Value)v.elementAt(20)).asText().trim().isEmpty())
            {
                sb.append("O");
                sb.append(TextUtils.padRight("01011900", ' ', 15));
            }
            else
            {
                sb.append("N");
                sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(20)).asText().trim()),' ',15));
            }
            sb.append(TextUtils.padRight("",' ',8));
            sb.append(" ");
            // An empty date at index 21 is written as 19000101 instead of being formatted.
            if (((Value)v.elementAt(21)).isEmpty2())
                sb.append("19000101");
            else
                sb.append(sdf1.format(((CalendarDate)v.elementAt(21)).toDate()));
            sb.append(TextUtils.padRight(removeAccents(((Value)v.elementAt(22)).asText().trim()),' ',60));
            sb.append(TextUtils.padRight("",' ',49));
            sb.append(TextUtils.padRight("",' ',10));
            sb.append(" ");
            sb.append("\r\n");
            numRegistros++;

            // Article columns 2 and 1 are reached from line column 1. The query takes lines whose
            // column 0 equals index 19, ordered by line column 12.
            FilterList filtroLinea = new FilterList();
            filtroLinea.addCriterion((ListField)DeliveryNoteLines.getInstance().column(1), true);
            Vector lineas = new Vector();
            lineas.add(new FilterCondition(Articles.getInstance().column(2), filtroLinea));
            lineas.add(new FilterCondition(DeliveryNoteLines.getInstance().column(2)));
            lineas.add(new FilterCondition(DeliveryNoteLines.getInstance().column(3)));
            lineas.add(new FilterCondition(Articles.getInstance().column(1), filtroLinea));
            Vector filtrosLineas = new Vector();
            filtrosLineas.add(new FilterNode(new FilterCondition(DeliveryNoteLines.getInstance().column(0)),(Value)v.elementAt(19)));
            lineas = DatabaseSession.getInstance().queryOrderedFull(DeliveryNoteLines.getInstance(), lineas, filtrosLineas, 0, new FilterCondition(DeliveryNoteLines.getInstance().column(12)), SortOrder.ASCENDING, false);
            // cada registro 20 agrupa hasta 10 lineas
            for (int i = 0; i < lineas.size(); i++)
            {
                // A new 20 record starts at i = 0, 10, 20 and so on. From the second one on, the
                // previous record is first closed with 18 spaces and CRLF, and counted. For 23
                // lines this gives three 20 records and adds 3 to numRegistros.
                if ((i % 10) == 0)
                {
                    if (i > 0)
                    {
                        sb.append(TextUtils.padRight("",' ',18));
                        sb.append("\r\n");
                        numRegistros++;
                    }
                    sb.append("20");
                }
                sb.append("N1");
                sb.append(TextUtils.padRight(removeAccents(((Value)((Vector)lineas.elementAt(i)).elementAt(0)).asText().trim()), ' ', 7));
                // Index 1 is divided by 1000000 with truncation, so 5000000 gives 5, written as
                // 0005.
                sb.append(TextUtils.padLeft(String.valueOf(((Long)((Value)((Vector)lineas.elementAt(i)).elementAt(1)).getValue()) / 1000000L),'0',4));
                long porcDescuentoUnidad = ((Long)((Value)((Vector)lineas.elementAt(i)).elementAt(2)).getValue()) / 10000L;
                sb.append(TextUtils.padLeft(String.valueOf(0),'0',6));
                sb.append(TextUtils.padRight(removeAccents(((Value)((Vector)lineas.elementAt(i)).elementAt(3)).asText().trim()),' ',14));
            }
            // Closes the last open 20 record. A note with no lines writes no 20 record.
            if (lineas.size() > 0)
            {
                sb.append(TextUtils.padRight("",' ',18));
                sb.append("\r\n");
                numRegistros++;
            }
        }
        sb.append("90");
        // numRegistros + 1 includes this closing record. One note with 3 lines counts header 1
        // plus records 10, 12 and one 20, so 4 is written as 5.
        sb.append(TextUtils.padLeft(String.valueOf(numRegistros + 1),'0',9));
        sb.append(TextUtils.padRight("",' ',9));
        // importe is the sum of the truncated note amounts, zero-padded to 11.
        sb.append(TextUtils.padLeft(String.valueOf(importe),'0',11));

        sb.append("\r\n");

        // A non-null result from saveExportable counts as success. A null result shows the
        // errorEnElEnvio message.
        if (FileDialogs.saveExportable(".txt", new TextValue(sb.toString())) != null)
            Dialogs.showInfo(Messages.get("completadoConExito"));
        else
            Dialogs.showInfo(Messages.get("errorEnElEnvio"));
    }

    /**
     * Upper-cases first, so only the six upper-case accented vowels Á, É, Í, Ó, Ú and Ü need
     * mapping. Any other character passes through unchanged.
     */
    private static String removeAccents(String s)
    {
        s = s.toUpperCase();
        s = s.replace("\u00c1","A");
        s = s.replace("\u00c9","E");
        s = s.replace("\u00cd","I");
        s = s.replace("\u00d3","O");
        s = s.replace("\u00da","U");
        s = s.replace("\u00dc","U");
        return s;
    }
}
