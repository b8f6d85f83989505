package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ApiTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

public class CsvUtils
{
    public static Vector parseCsv(Reader reader, char c, char c2) {
        final Vector<Vector<Value>> vector = new Vector<Vector<Value>>();
        int n = 0;
        try {
            // Drop backslash-escaped quotes that directly follow a separator
            final String replace = IOUtils.toString(reader).replace(c + "\\" + c2, String.valueOf(c));
            List all = null;
            try {
                all = new CSVReaderBuilder(new StringReader(replace)).withCSVParser(new CSVParserBuilder().withSeparator(c).withQuoteChar(c2).build()).build().readAll();
            }
            catch (Exception ex) {
                ((Throwable)ex).printStackTrace();
                // Retry without quote handling
                try {
                    all = new CSVReaderBuilder(new StringReader(replace)).withCSVParser(new CSVParserBuilder().withSeparator(c).withIgnoreQuotations(true).build()).build().readAll();
                }
                catch (Exception ex2) {
                    ((Throwable)ex2).printStackTrace();
                }
            }
            if (all != null) {
                Iterator<String[]> iterator = (Iterator<String[]>)all.iterator();
                while (iterator.hasNext()) {
                    final String[] array = iterator.next();
                    vector.add(new Vector<Value>());
                    int n2 = 0;
                    for (int length = array.length, i = 0; i < length; ++i) {
                        vector.lastElement().add(new TextValue(array[i]));
                        ++n2;
                    }
                    if (n2 > n) {
                        n = n2;
                    }
                }
                // Pad every row to the widest row
                for (final Vector<Value> row : vector) {
                    while (row.size() < n) {
                        row.add(new TextValue(""));
                    }
                }
            }
        }
        catch (Exception ex3) {
            ((Throwable)ex3).printStackTrace();
        }
        return vector;
    }
    
    public static void writeCsv(final File file, final Vector vector, final char c, final char c2, final String s) {
        try {
            char separator = c;
            char charAt = c2;
            String replace = s;
            final String s2 = "https://";
            if (c == 0 || c2 == 0 || s == null) {
                final String s3 = (String)ValueCache.getByName("exportacion_csv_separador").getValue();
                final String s4 = (String)ValueCache.getByName("exportacion_csv_comillas").getValue();
                final String s5 = (String)ValueCache.getByName("exportacion_csv_salto_linea").getValue();
                separator = ';';
                if (s3.length() > 0) {
                    separator = s3.charAt(0);
                }
                charAt = '\u0000';
                if (s4.length() > 0) {
                    charAt = s4.charAt(0);
                }
                replace = s5.replace("\\r", "\r").replace("\\n", "\n").replace("\\t", "\t").replace("\\\\", "\\");
            }
            final CSVWriter csvWriter = new CSVWriter(new FileWriter(file), separator, charAt, '\\', replace);
            final Iterator<Vector> iterator = vector.iterator();
            String growImageUrl = null;
            while (iterator.hasNext()) {
                final Vector<Value> vector2 = iterator.next();
                final String[] array = new String[vector2.size()];
                for (int i = 0; i < vector2.size(); ++i) {
                    if (vector2.elementAt(i) instanceof LabelValue) {
                        if (((LabelValue)vector2.elementAt(i)).key.getId() > 0L) {
                            if (growImageUrl == null) {
                                final Vector<FilterCondition> vector3 = new Vector<FilterCondition>();
                                vector3.add(new FilterCondition(ApiTable.getInstance().getAuxiliaryField()));
                                final Vector queryBasic = DatabaseSession.getInstance().queryBasic(ApiTable.getInstance(), vector3, new Vector());
                                if (queryBasic != null) {
                                    final StringBuilder append = new StringBuilder().append(s2).append(Aplicacion.userName).append("/SP/").append(Aplicacion.lastActivityTime).append("/");
                                    final Value value = (Value)queryBasic.firstElement();
                                    growImageUrl = append.append(value.asText()).append("/imagen/").toString();
                                }
                                else {
                                    growImageUrl = "";
                                }
                            }
                            if (growImageUrl.length() > 0) {
                                array[i] = growImageUrl + ((LabelValue)vector2.elementAt(i)).key.asText();
                            }
                            else {
                                array[i] = "";
                            }
                        }
                        else {
                            array[i] = "";
                        }
                    }
                    else {
                        array[i] = vector2.elementAt(i).asText();
                    }
                }
                csvWriter.writeNext(array);
            }
            csvWriter.close();
        }
        catch (Exception ex) {
            ((Throwable)ex).printStackTrace();
        }
    }
}
