/*
 * Converts between spreadsheet files and tables held as vectors of row vectors of Value objects.
 * readExcel reads the first sheet of an .xls or .xlsx stream into text values. It places each cell
 * at its column index and pads every row to the widest one. writeExcel writes a table to a single
 * sheet: dates, integers, currency and decimals become numeric cells, label values become a link
 * built on first need, and everything else becomes text. Both methods print and swallow exceptions
 * instead of passing them on.
 */
package com.taltetec.G4100.report;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.ApiTable;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellBase;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils
{
    /**
     * A true b opens the stream as the legacy .xls format and false opens it as .xlsx. Only the
     * first sheet is read, and rows the sheet does not define are skipped, so table row numbers
     * can differ from sheet row numbers.
     */
    public static Vector readExcel(final InputStream inputStream, final boolean b) {
        final Vector<Vector<Value>> vector = new Vector<Vector<Value>>();
        try {
            final Object o = b ? new HSSFWorkbook(inputStream) : new XSSFWorkbook(inputStream);
            final Iterator iterator = ((Workbook)o).getSheetAt(0).iterator();
            // n ends as one past the highest column index seen in any row, and the final loop pads
            // all rows to that width.
            int n = 0;
            while (iterator.hasNext()) {
                final Iterator cellIterator = ((Row)iterator.next()).cellIterator();
                vector.add(new Vector<Value>());
                while (cellIterator.hasNext()) {
                    final Cell cell = (Cell)cellIterator.next();
                    // The cell iterator skips undefined cells, so the column index, not the
                    // iteration count, decides the position. For example, cells in columns 0 and 2
                    // give the row [a, "", c].
                    final int columnIndex = cell.getColumnIndex();
                    if (columnIndex >= n) {
                        n = columnIndex + 1;
                    }
                    TextValue textValue = null;
                    switch (cell.getCellType()) {
                        case STRING:
                        case BLANK:
                        case _NONE: {
                            textValue = new TextValue(cell.getStringCellValue());
                            break;
                        }
                        case ERROR: {
                            // An error cell yields its one-byte error code, which becomes a
                            // one-character string in the platform charset.
                            textValue = new TextValue(new String(new byte[] { cell.getErrorCellValue() }));
                            break;
                        }
                        case BOOLEAN: {
                            // Booleans become the localized texts stored under the keys "si" and
                            // "no".
                            textValue = new TextValue(cell.getBooleanCellValue() ? Messages.get("si") : Messages.get("no"));
                            break;
                        }
                        case NUMERIC: {
                            // The pattern "#" with up to six fraction digits prints whole numbers
                            // without decimals and rounds the rest. For example, 42.0 gives "42"
                            // and 3.14159265 gives "3.141593".
                            final DecimalFormat decimalFormat = new DecimalFormat("#");
                            decimalFormat.setMaximumFractionDigits(6);
                            String replace = decimalFormat.format(cell.getNumericCellValue());
                            textValue = new TextValue(replace);
                            if (DateUtil.isCellDateFormatted(cell)) {
                                // The formatted text uses the default locale's decimal separator,
                                // so a comma is turned back into a dot before parsing. The date is
                                // therefore rebuilt from the serial number rounded to six
                                // decimals.
                                replace = textValue.asText().replace(",", ".");
                                textValue = new TextValue(new DateTime(DateUtil.getJavaDate(Double.parseDouble(replace))).asText());
                                break;
                            }
                            break;
                        }
                        case FORMULA: {
                            // A formula cell yields its formula text, not its computed result.
                            textValue = new TextValue(cell.getCellFormula());
                            break;
                        }
                    }
                    // Fill skipped columns so the value lands at its column index
                    while (vector.lastElement().size() < columnIndex) {
                        vector.lastElement().add(new TextValue(""));
                    }
                    vector.lastElement().add(textValue);
                }
            }
            // Every row shorter than n gets trailing empty texts, so the table becomes
            // rectangular.
            for (final Vector<Value> vector2 : vector) {
                while (vector2.size() < n) {
                    vector2.add(new TextValue(""));
                }
            }
        }
        catch (Exception ex) {
            ((Throwable)ex).printStackTrace();
        }
        // If an exception stops the read, the rows built so far are returned without this padding.
        return vector;
    }
    
    /**
     * Cell j of sheet row i receives element j of table row i, so rows keep their own lengths.
     */
    public static void writeExcel(final OutputStream outputStream, final Vector vector) {
        try {
            String growImageUrl = null;
            // The legacy .xls format holds at most 65536 rows
            final Object o = (vector.size() <= 65536) ? new HSSFWorkbook() : new XSSFWorkbook();
            final Sheet sheet = ((Workbook)o).createSheet();
            // The two date styles are created once and shared by all date cells, because a
            // workbook holds only a limited number of cell styles.
            final CellStyle cellStyle = ((Workbook)o).createCellStyle();
            cellStyle.setDataFormat(((Workbook)o).getCreationHelper().createDataFormat().getFormat("dd-mm-yyyy"));
            final CellStyle cellStyle2 = ((Workbook)o).createCellStyle();
            cellStyle2.setDataFormat(((Workbook)o).getCreationHelper().createDataFormat().getFormat("dd-mm-yyyy hh:mm"));
            for (int i = 0; i < vector.size(); ++i) {
                final Row row = sheet.createRow(i);
                for (int j = 0; j < ((Vector)vector.elementAt(i)).size(); ++j) {
                    final CellBase cell = (CellBase)row.createCell(j);
                    // An empty date skips both date branches and is written by a later branch.
                    if (((Vector)vector.elementAt(i)).elementAt(j) instanceof CalendarDate && !((Value)((Vector)vector.elementAt(i)).elementAt(j)).isEmptyValue()) {
                        cell.setCellType(CellType.NUMERIC);
                        cell.setCellValue(((CalendarDate)((Vector)vector.elementAt(i)).elementAt(j)).toDate());
                        cell.setCellStyle(cellStyle);
                    }
                    else if (((Vector)vector.elementAt(i)).elementAt(j) instanceof DateTime && !((Value)((Vector)vector.elementAt(i)).elementAt(j)).isEmptyValue()) {
                        cell.setCellType(CellType.NUMERIC);
                        cell.setCellValue(((DateTime)((Vector)vector.elementAt(i)).elementAt(j)).toDate());
                        cell.setCellStyle(cellStyle2);
                    }
                    else if (((Vector)vector.elementAt(i)).elementAt(j) instanceof IntValue) {
                        cell.setCellType(CellType.NUMERIC);
                        cell.setCellValue((double)((IntValue)((Vector)vector.elementAt(i)).elementAt(j)).getInteger().intValue());
                    }
                    else if (((Vector)vector.elementAt(i)).elementAt(j) instanceof CurrencyValue) {
                        cell.setCellType(CellType.NUMERIC);
                        // getCents is in hundredths, so 12345 becomes 123.45.
                        cell.setCellValue((double)(long)((CurrencyValue)((Vector)vector.elementAt(i)).elementAt(j)).getCents() / 100.0);
                    }
                    else if (((Vector)vector.elementAt(i)).elementAt(j) instanceof DecimalValue) {
                        cell.setCellType(CellType.NUMERIC);
                        // getAmount counts millionths, so 2500000 becomes 2.5.
                        cell.setCellValue((double)(long)((DecimalValue)((Vector)vector.elementAt(i)).elementAt(j)).getAmount() / 1000000.0);
                    }
                    else if (((Vector)vector.elementAt(i)).elementAt(j) instanceof LabelValue) {
                        // A label whose key id is not positive gets an empty cell.
                        if (((LabelValue)((Vector)vector.elementAt(i)).elementAt(j)).key.getId() > 0L) {
                            // growImageUrl is built only for the first positive label and then
                            // reused for the rest of the call. It joins Aplicacion.userName,
                            // Aplicacion.lastActivityTime and the first value of an ApiTable query
                            // on its auxiliary field, and each cell then appends its key text.
                            if (growImageUrl == null) {
                                final Vector<FilterCondition> vector2 = new Vector<FilterCondition>();
                                vector2.add(new FilterCondition(ApiTable.getInstance().getAuxiliaryField()));
                                final Vector queryBasic = DatabaseSession.getInstance().queryBasic(ApiTable.getInstance(), vector2, new Vector());
                                if (queryBasic != null) {
                                    final StringBuilder append = new StringBuilder().append("https://").append(Aplicacion.userName).append("/SP/").append(Aplicacion.lastActivityTime).append("/");
                                    final Value value = (Value)queryBasic.firstElement();
                                    growImageUrl = append.append(value.asText()).append("/imagen/").toString();
                                }
                                else {
                                    // An empty string records a null query result, so later labels
                                    // do not repeat the query and all get empty cells.
                                    growImageUrl = "";
                                }
                            }
                            if (growImageUrl.length() > 0) {
                                cell.setCellValue(growImageUrl + ((LabelValue)((Vector)vector.elementAt(i)).elementAt(j)).key.asText());
                            }
                            else {
                                cell.setCellValue("");
                            }
                        }
                        else {
                            cell.setCellValue("");
                        }
                    }
                    else {
                        // Any other value is written as text through TextUtils.truncateAndPad with
                        // 32767, the most characters an Excel cell holds.
                        cell.setCellValue(TextUtils.truncateAndPad(((Value)((Vector)vector.elementAt(i)).elementAt(j)).asText(), 0, 32767, ' '));
                    }
                }
            }
            ((Workbook)o).write(outputStream);
        }
        catch (Exception ex) {
            ((Throwable)ex).printStackTrace();
        }
    }
}
