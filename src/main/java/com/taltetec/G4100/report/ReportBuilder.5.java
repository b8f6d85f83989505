package com.taltetec.G4100.report;

import com.taltetec.G4100.core.condition.FilterCondition;
import com.taltetec.G4100.core.datetime.CurrencyValue;
import com.taltetec.G4100.core.datetime.DecimalValue;
import com.taltetec.G4100.core.datetime.ImageValue;
import com.taltetec.G4100.core.datetime.IntValue;
import com.taltetec.G4100.core.datetime.LabelValue;
import com.taltetec.G4100.core.datetime.LongValue;
import com.taltetec.G4100.core.datetime.NumericValue;
import com.taltetec.G4100.core.datetime.ReferenceValue;
import com.taltetec.G4100.core.datetime.TextValue;
import com.taltetec.G4100.core.datetime.Value;
import com.taltetec.G4100.core.element.FieldElement;
import com.taltetec.G4100.core.element.ReportElement;
import com.taltetec.G4100.core.field.ListField;
import com.taltetec.G4100.core.field.LookupField;
import com.taltetec.G4100.core.filter.FilterNode;
import com.taltetec.G4100.core.tables.Images;
import com.taltetec.G4100.core.tables.Section;
import com.taltetec.G4100.report.database.DatabaseSession;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.ImageIcon;

public class ReportBuilder {

    // Evaluates the linked values of the cells and adds them as text or as a combined image
    private static void addRenderedCells(DatabaseSession databaseSession, Vector result, Vector cellTemplates, Section section, LongValue recordIdValue) {
        // Each FieldElement cell can add up to two entries to result: one for the preferred value
        // and one for the fallback, when both are defined. Other templates add nothing, so
        // positions in result do not line up with indices in cellTemplates.
        for (int cellIndex = 0; cellIndex < cellTemplates.size(); cellIndex++) {
            if (cellTemplates.elementAt(cellIndex) instanceof FieldElement) {
                // Get decimal format for this cell
                DecimalFormat decimalFormat = createNumberFormat(((FieldElement) cellTemplates.elementAt(cellIndex)).version, databaseSession);
                // Stack values in lines (true) or place them side by side (false)
                boolean horizontal = !((FieldElement) cellTemplates.elementAt(cellIndex)).underline;

                // Preferred value
                if (((FieldElement) cellTemplates.elementAt(cellIndex)).content != null && ((FieldElement) cellTemplates.elementAt(cellIndex)).content.isDefined()) {
                    // Get section for data
                    Section preferredSection = ((FieldElement) cellTemplates.elementAt(cellIndex)).content.getSection();
                    // Get condition to filter data
                    FilterCondition preferredCondition = ((FieldElement) cellTemplates.elementAt(cellIndex)).content.getCondition();
                    // Restrict the query to the current record
                    FilterNode preferredNode = ((FieldElement) cellTemplates.elementAt(cellIndex)).content.bind(new FilterNode(new FilterCondition(section.getHelper()), recordIdValue));
                    // Create list of conditions required by database session
                    Vector nodes = new Vector();
                    nodes.add(preferredCondition);
                    Vector conditions = new Vector();
                    conditions.add(preferredNode);

                    // Submit query to database session
                    Vector rows = databaseSession.queryFromStart(preferredSection, nodes, conditions);

                    // Image lists are merged into one image whose fixed side comes from the cell.
                    // When horizontal is true, the width is the cell width and images stack top to
                    // bottom. Otherwise the height is the cell height and images run left to
                    // right.
                    if (preferredCondition.field instanceof ListField && ((ListField) preferredCondition.field).getTable() instanceof Images) {
                        int preferredWidth = 0;
                        int preferredHeight = 0;
                        if (horizontal) {
                            preferredWidth = ((ReportElement) cellTemplates.elementAt(cellIndex)).width;
                        } else {
                            preferredHeight = ((ReportElement) cellTemplates.elementAt(cellIndex)).height;
                        }
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            // A row that fails here, for example one whose first element is not a
                            // LabelValue, is skipped and adds nothing to the size.
                            try {
                                int width = ((LabelValue) row.firstElement()).data.icon.getIconWidth();
                                int height = ((LabelValue) row.firstElement()).data.icon.getIconHeight();

                                if (horizontal) {
                                    // Each image is scaled to the fixed side and its other side is
                                    // added to the total. Example: a cell width of 100 and an icon
                                    // of 200 by 50 give a factor of 2.0 and add 25, so two such
                                    // rows give a height of 50. The compound assignment narrows to
                                    // int, which drops each row's fraction.
                                    preferredHeight += (double) height / (((float) width) / preferredWidth);
                                } else {
                                    preferredWidth += (double) width / (((float) height) / preferredHeight);
                                }
                            } catch (Exception exc) {}
                        }
                        // With no usable rows the free side stays 0, and the cell becomes empty
                        // text instead of an image.
                        if (preferredWidth > 0 && preferredHeight > 0) {
                            // Create transparent image
                            BufferedImage bufferedImage = new BufferedImage(preferredWidth, preferredHeight, BufferedImage.TYPE_INT_ARGB);
                            Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();

                            // Position of the next image
                            int currentX = 0;
                            int currentY = 0;

                            for (Iterator i = rows.iterator(); i.hasNext();) {
                                Vector row = (Vector) i.next();
                                try {
                                    // Here the sizes come from fullIcon, while the canvas was
                                    // measured from icon. The drawn strip fills the canvas exactly
                                    // only when both have the same proportions.
                                    int width = ((LabelValue) row.firstElement()).data.fullIcon.getIconWidth();
                                    int height = ((LabelValue) row.firstElement()).data.fullIcon.getIconHeight();

                                    if (horizontal) {
                                        double factor = ((float) width) / preferredWidth;
                                        // Draw image in line
                                        graphics.drawImage(((LabelValue) row.firstElement()).data.getImage(), 0, currentY, preferredWidth, (int) (height / factor), null);
                                        // Advance to the next position
                                        currentY += height / factor;
                                    } else {
                                        double factor = ((float) height) / preferredHeight;
                                        // Draw image in column
                                        graphics.drawImage(((LabelValue) row.firstElement()).data.getImage(), currentX, 0, (int) (width / factor), preferredHeight, null);
                                        // Advance to the next position
                                        currentX += width / factor;
                                    }
                                } catch (Exception exc) {}
                            }
                            // Add resulting image
                            result.add(new LabelValue(new LongValue(1L), new ImageValue(new ImageIcon(bufferedImage))));
                        } else
                            // Add empty text
                            result.add(new TextValue(""));
                    } else {
                        // Compose string from resulting values
                        StringBuilder stringBuilder = new StringBuilder();
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            ((Value) row.firstElement()).setFormat(decimalFormat, ((FieldElement) cellTemplates.elementAt(cellIndex)).selected);
                            // A separator goes only between values: a newline when horizontal is
                            // true, a space otherwise. An empty result set therefore yields an
                            // empty TextValue.
                            if (stringBuilder.length() > 0) {
                                // New line?
                                if (horizontal) {
                                    stringBuilder.append("\n");
                                } else {
                                    stringBuilder.append(" ");
                                }
                            }

                            // Hide value?
                            if (preferredCondition.field instanceof LookupField && ((LookupField) preferredCondition.field).getInputType() == 4) {
                                StringBuilder builder = new StringBuilder();
                                for (int j = 0; j < ((Value) row.firstElement()).getText().length(); j++)
                                    builder.append("*");
                                stringBuilder.append(builder);
                            } else {
                                // Omit zero values?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).required && (row.firstElement() instanceof IntValue && ((IntValue) row.firstElement()).getInteger().intValue() == 0 ||
                                                                                                        row.firstElement() instanceof CurrencyValue && ((CurrencyValue) row.firstElement()).getAmount().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof DecimalValue && ((DecimalValue) row.firstElement()).getDecimal().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof ReferenceValue && ((ReferenceValue) row.firstElement()).getId().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof NumericValue && (!((NumericValue) row.firstElement()).empty && ((NumericValue) row.firstElement()).getNumber() == 0)))
                                    continue;

                                // Display code only?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).hidden && row.firstElement() instanceof ReferenceValue) {
                                    stringBuilder.append(((ReferenceValue) row.firstElement()).getReference().getCode());
                                } else {
                                    stringBuilder.append(((Value) row.firstElement()).getDisplayText());
                                }
                            }
                        }
                        // Add resulting string value
                        result.add(new TextValue(stringBuilder.toString()));
                    }
                }

                // Alternative value
                if (((FieldElement) cellTemplates.elementAt(cellIndex)).fallback != null && ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.isDefined()) {
                    // Get section for data
                    Section fallbackSection = ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.getSection();
                    // Get condition to filter data
                    FilterCondition fallbackCondition = ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.getCondition();
                    // Restrict the query to the current record
                    FilterNode fallbackNode = ((FieldElement) cellTemplates.elementAt(cellIndex)).fallback.bind(new FilterNode(new FilterCondition(section.getHelper()), recordIdValue));
                    // Create list of conditions required by database session
                    Vector nodes = new Vector();
                    nodes.add(fallbackCondition);
                    Vector conditions = new Vector();
                    conditions.add(fallbackNode);

                    // Submit query to database session
                    Vector rows = databaseSession.queryFromStart(fallbackSection, nodes, conditions);

                    // This uses the same layout as the preferred image, with two differences: a
                    // row that fails here throws out of the method instead of being skipped, and
                    // the canvas is opaque.
                    if (fallbackCondition.field instanceof ListField && ((ListField) fallbackCondition.field).getTable() instanceof Images) {
                        int alternativeWidth = 0;
                        int alternativeHeight = 0;
                        if (horizontal) {
                            alternativeWidth = ((ReportElement) cellTemplates.elementAt(cellIndex)).width;
                        } else {
                            alternativeHeight = ((ReportElement) cellTemplates.elementAt(cellIndex)).height;
                        }
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            int width = ((LabelValue) row.firstElement()).data.icon.getIconWidth();
                            int height = ((LabelValue) row.firstElement()).data.icon.getIconHeight();

                            if (horizontal) {
                                alternativeHeight += (double) height / (((float) width) / alternativeWidth);
                            } else {
                                alternativeWidth += (double) width / (((float) height) / alternativeHeight);
                            }
                        }
                        if (alternativeWidth > 0 && alternativeHeight > 0) {
                            // Create opaque image
                            BufferedImage bufferedImage = new BufferedImage(alternativeWidth, alternativeHeight, BufferedImage.TYPE_INT_RGB);
                            Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();

                            // Position of the next image
                            int currentX = 0;
                            int currentY = 0;

                            for (Iterator i = rows.iterator(); i.hasNext();) {
                                Vector row = (Vector) i.next();
                                int width = ((LabelValue) row.firstElement()).data.fullIcon.getIconWidth();
                                int height = ((LabelValue) row.firstElement()).data.fullIcon.getIconHeight();

                                if (horizontal) {
                                    double factor = ((float) width) / alternativeWidth;
                                    // Draw image in line
                                    graphics.drawImage(((LabelValue) row.firstElement()).data.getImage(), 0, currentY, alternativeWidth, (int) (height / factor), null);
                                    // Advance to the next position
                                    currentY += height / factor;
                                } else {
                                    double factor = ((float) height) / alternativeHeight;
                                    // Draw image in column
                                    graphics.drawImage(((LabelValue) row.firstElement()).data.getImage(), currentX, 0, (int) (width / factor), alternativeHeight, null);
                                    // Advance to the next position
                                    currentX += width / factor;
                                }
                            }

                            // Add resulting image
                            result.add(new LabelValue(new LongValue(1L), new ImageValue(new ImageIcon(bufferedImage))));
                        } else
                            // Add empty text
                            result.add(new TextValue(""));
                    } else {
                        // Compose string from resulting values
                        StringBuilder builder = new StringBuilder();
                        for (Iterator i = rows.iterator(); i.hasNext();) {
                            Vector row = (Vector) i.next();
                            ((Value) row.firstElement()).setFormat(decimalFormat, ((FieldElement) cellTemplates.elementAt(cellIndex)).selected);
                            if (builder.length() > 0) {
                                // New line?
                                if (horizontal) {
                                    builder.append("\n");
                                } else {
                                    builder.append(" ");
                                }
                            }
                            // Hide value?
                            if (fallbackCondition.field instanceof LookupField && ((LookupField) fallbackCondition.field).getInputType() == 4) {
                                StringBuilder starBuilder = new StringBuilder();
                                for (int j = 0; j < ((Value) row.firstElement()).getText().length(); j++)
                                    starBuilder.append("*");
                                builder.append(starBuilder);
                            } else {
                                // Omit zero values?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).required && (row.firstElement() instanceof IntValue && ((IntValue) row.firstElement()).getInteger().intValue() == 0 ||
                                                                                                        row.firstElement() instanceof CurrencyValue && ((CurrencyValue) row.firstElement()).getAmount().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof DecimalValue && ((DecimalValue) row.firstElement()).getDecimal().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof ReferenceValue && ((ReferenceValue) row.firstElement()).getId().longValue() == 0 ||
                                                                                                        row.firstElement() instanceof NumericValue && (!((NumericValue) row.firstElement()).empty && ((NumericValue) row.firstElement()).getNumber() == 0)))
                                    continue;

                                // Display code only?
                                if (((FieldElement) cellTemplates.elementAt(cellIndex)).hidden && row.firstElement() instanceof ReferenceValue)
                                    builder.append(((ReferenceValue) row.firstElement()).getReference().getCode());
                                else
                                    builder.append(((Value) row.firstElement()).getDisplayText());
                            }
                        }
                        // Add resulting string value
                        result.add(new TextValue(builder.toString()));
                    }
                }
            }
        }
    }

}
