/*
 * Reads a dBASE file into a table of text values. The first row holds the field names, and each
 * later row holds one value per field in field order. Date, date-time and timestamp fields are
 * rendered through DateTime. Every other field, and any date field whose date comes back null, is
 * read as a string. On any exception the stack trace is printed and the rows read so far are
 * returned.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.TextValue;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Vector;

import net.iryndin.jdbf.core.DbfField;
import net.iryndin.jdbf.core.DbfFieldTypeEnum;
import net.iryndin.jdbf.core.DbfMetadata;
import net.iryndin.jdbf.core.DbfRecord;
import net.iryndin.jdbf.reader.DbfReader;

public class DbfUtils
{
    public static Vector readDbf(final File file) {
        final Vector vector = new Vector();
        try (final DbfReader dbfReader = new DbfReader(file)) {
            vector.add(new Vector());
            final DbfMetadata metadata = dbfReader.getMetadata();
            // The same field collection builds both the header and each record, so every data row
            // has as many values as the header.
            final Collection<DbfField> collection = (Collection<DbfField>)(Collection)metadata.getFields();
            for (final DbfField field : collection) {
                ((Vector<TextValue>)vector.lastElement()).add(new TextValue(field.getName()));
            }
            DbfRecord read;
            while ((read = dbfReader.read()) != null) {
                // The charset is set on each record before any getString call, so text fields are
                // decoded as cp1252.
                read.setStringCharset(Charset.forName("cp1252"));
                // A record flagged as deleted adds no row at all, so table rows are not aligned
                // with record numbers in the file.
                if (read.isDeleted()) {
                    continue;
                }
                vector.add(new Vector());
                for (final DbfField dbfField : collection) {
                    if (dbfField.getType().equals(DbfFieldTypeEnum.Date) || dbfField.getType().equals(DbfFieldTypeEnum.DateTime) || dbfField.getType().equals(DbfFieldTypeEnum.Timestamp)) {
                        if (read.getDate(dbfField.getName()) != null) {
                            ((Vector<TextValue>)vector.lastElement()).add(new TextValue(new DateTime(read.getDate(dbfField.getName())).asText()));
                        }
                        else {
                            ((Vector<TextValue>)vector.lastElement()).add(new TextValue(read.getString(dbfField.getName())));
                        }
                    }
                    else {
                        ((Vector<TextValue>)vector.lastElement()).add(new TextValue(read.getString(dbfField.getName())));
                    }
                }
            }
        }
        catch (Exception ex) {
            ((Throwable)ex).printStackTrace();
        }
        return vector;
    }
}
