/*
 * Builds, per agent, a Bucket whose attributes map container names to ItemLists of Placement
 * cells, and keeps each finished Bucket in a map keyed by agent id so later calls only look it up.
 * buildLayout runs its DatabaseSession queries in order: screen size, the agent's positions, the
 * articles those positions name, and, when the matching ValueCache flags are on, compositions and
 * variants of those articles. One pass over the positions then fills each article cell from those
 * results and moves any variants into a generated grid list the cell is repointed to. getLayout
 * only returns what buildLayout last set.
 */
package com.taltetec.G4100.model;

import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.model.Bucket;
import com.taltetec.G4100.core.model.ItemList;
import com.taltetec.G4100.core.model.Placement;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.Composition;
import com.taltetec.G4100.tables.ElementosPantallasTpv;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TpvScreen;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.icons.IconLoader;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.SortOrder;

/**
 * Constructs the layout Bucket for a given agent by joining several
 * tables, and caches it per agent.
 */
public class LayoutBuilder {
    /**
     * Constructor.
     *
     * @param cache QueryCache
     */
    public LayoutBuilder(QueryCache cache) {
        queryCache = cache;
    }

    /**
     * Build the layout for the given agent.
     *
     * @param agent LongValue
     * @param partner ReferenceValue (not used)
     * @param parameters ReferenceValue (not used)
     */
    public void buildLayout(LongValue agent, ReferenceValue partner, ReferenceValue parameters) {
        // Keyed by the agent's long id; a hit reuses the earlier Bucket as is, so table changes
        // made after an agent's first build are not picked up for that agent.
        if (layoutCache.containsKey(agent.getLong())) {
            layout = (Bucket)layoutCache.get(agent.getLong());
        } else {
            Bucket result = new Bucket(0, 0);
            // Obtain the screen definition (columns & rows)
            Vector externalParameters = new Vector();
            externalParameters.add(new FilterCondition(TpvScreen.getInstance().getField(1)));
            externalParameters.add(new FilterCondition(TpvScreen.getInstance().getField(2)));
            // Read below as one flat row of Values in the order requested: field 1, then field 2
            // of the agent's screen.
            Vector layousParameters = DatabaseSession.getInstance().queryByAgent(TpvScreen.getInstance(), externalParameters, agent);
            // id serves as the column count and version as the row count: later code wraps variant
            // cells with countVar % id and countVar / id and puts the back button at (id-1,
            // version-1).
            result.id = (Integer)((Value)layousParameters.elementAt(0)).getValue();
            result.version = (Integer)((Value)layousParameters.elementAt(1)).getValue();
            // An empty-named ItemList is always present, even when no position uses that
            // container.
            result.attributes.put("", new ItemList());
            // Obtain the positions
            Vector required = new Vector();
            // Each position row arrives as container, level, label, column, row, style, and the
            // main loop reads them by indexes 0 to 5, so this order must match.
            required.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(2)));
            required.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(3)));
            required.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(6)));
            required.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(4)));
            required.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(5)));
            required.add(new FilterCondition(ElementosPantallasTpv.getInstance().getField(7)));
            Vector relativePositions = new Vector();
            relativePositions.add(new FilterNode(new FilterCondition(ElementosPantallasTpv.getInstance().getField(0)), agent));
            Vector recordsLayoutPositions = DatabaseSession.getInstance().queryFromStart(ElementosPantallasTpv.getInstance(), required, relativePositions);
            // Extract the products from the positions
            Vector product_id = new Vector();
            for(Vector ini: (Vector<Vector>)recordsLayoutPositions) {
                int type = (Integer)((Value)ini.elementAt(1)).getValue();
                String productId = (String)((Value)ini.elementAt(2)).getValue();
                // Only level 1 positions name an article; their label must parse as a long,
                // otherwise Long.parseLong throws NumberFormatException.
                if (type == 1) {
                    product_id.add(new LongValue(Long.parseLong(productId)));
                }
            }
            // Obtain the information of such products
            Vector context = new Vector();
            // Per article row: caption, style, binding, visibility, source and, last, the key; the
            // matching loop reads the key with lastElement, so it must stay the final column.
            context.add(new FilterCondition(Articles.getInstance().getField(0)));
            context.add(new FilterCondition(Articles.getInstance().getField(8)));
            context.add(new FilterCondition(Articles.getInstance().getField(36)));
            context.add(new FilterCondition(Articles.getInstance().getField(75)));
            context.add(new FilterCondition(Articles.getInstance().getField(11)));
            context.add(new FilterCondition(Articles.getInstance().getKeyField()));
            Vector records = new Vector();
            // All articles named by level 1 positions are fetched in one query instead of one per
            // position.
            records.add(new FilterNode(new FilterCondition(Articles.getInstance().getKeyField()), product_id));
            Vector articleRecords = DatabaseSession.getInstance().queryFromStart((Section)Articles.getInstance(), context, records);
                Vector details = new Vector();
                boolean desglose = (Boolean) ValueCache.getByName("tpv_desglosar_articulos").getValue();
                if (desglose) {
                    // If products are broken down, obtain the composition
                    // of each broken down (composed) product
                    Vector fieldsList0 = new Vector();
                    // Rows hold parent key, child id, the child's Articles field 36 reached
                    // through the list on Composition field 1, then Composition fields 3 and 4;
                    // these feed children, ports, parents and links in that order.
                    fieldsList0.add(new FilterCondition(Composition.getInstance().getField(0)));
                    fieldsList0.add(new FilterCondition(Composition.getInstance().getField(1)));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(36), new FilterList((ListField)Composition.getInstance().getField(1), true)));
                    fieldsList0.add(new FilterCondition(Composition.getInstance().getField(3)));
                    fieldsList0.add(new FilterCondition(Composition.getInstance().getField(4)));
                    Vector filterCriteria0 = new Vector();
                    filterCriteria0.add(new FilterNode(new FilterCondition(Composition.getInstance().getField(0)), product_id));
                    // Keeps only parents among the layout's articles whose Articles field 85,
                    // reached through Composition field 0, is true.
                    filterCriteria0.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(85), new FilterList((ListField)Composition.getInstance().getField(0), true)), new BooleanValue(true)));
                    // Sorted ascending by Composition field 6, so each cell's child lists follow
                    // that order.
                    details = DatabaseSession.getInstance().queryOrderedFull(Composition.getInstance(), fieldsList0, filterCriteria0, 0, new FilterCondition(Composition.getInstance().getField(6)), SortOrder.ASCENDING, false);
                }
                Vector variantes = new Vector();
                boolean usar_variantes = (Boolean) ValueCache.getByName("tpv_usar_variantes").getValue();
                if (usar_variantes) {
                    // If products contain variants, obtain such variants from the articles table
                    Vector fieldsList0 = new Vector();
                    // Field 112 comes first because the loop matches it against the base article's
                    // label; the remaining columns are key, caption, style, binding, visibility
                    // and source.
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(112)));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getKeyField()));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(0)));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(8)));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(36)));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(75)));
                    fieldsList0.add(new FilterCondition(Articles.getInstance().getField(11)));
                    Vector filterCriteria0 = new Vector();
                    filterCriteria0.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(112)), product_id));
                    variantes = DatabaseSession.getInstance().queryFromStart((Section)Articles.getInstance(), fieldsList0, filterCriteria0);
                }
            // Build the item list
            int counterVar = 0;
            // Iterate through each position row
            // and add it to the result
            for(Vector ini: (Vector<Vector>)recordsLayoutPositions) {
                String container = ((Value)ini.elementAt(0)).getString();
                int level = (Integer)((Value)ini.elementAt(1)).getValue();
                String label = (String)((Value)ini.elementAt(2)).getValue();
                int colum = (Integer)((Value)ini.elementAt(3)).getValue();
                int rowse = (Integer)((Value)ini.elementAt(4)).getValue();
                // computeIfAbsent creates a container's list the first time one of its positions
                // is seen; level 1 cells are enriched below, level 2 cells only get the position's
                // style, other levels nothing.
                Placement cell = new Placement(colum, rowse, level, label);
                ((ItemList)result.attributes.computeIfAbsent(container, k -> new ItemList())).entries.add(cell);
                // If this position is pointing to an article detail
                // level
                if (cell.level == 1) {
                    // ...then get the necessary info for this line
                    // from the article table
                    // and incorporate it into the attributes for this line
                    for(Vector article: (Vector<Vector>)articleRecords) {
                        // Takes the first article whose key string equals the cell label; if none
                        // matches, the cell keeps only its position data.
                        if (((Value)article.lastElement()).getString().equals(cell.label)) {
                            if (articleRecords != null) {
                                cell.caption = ((TextValue)article.elementAt(0)).getText();
                                // A style set on the position overrides the article's own style,
                                // which is used only when the position's is null.
                                cell.style = ((LabelValue)ini.get(5)).data;
                                if (cell.style == null) {
                                    cell.style = ((LabelValue)article.elementAt(1)).data;
                                }
                                cell.binding = ((CurrencyValue)article.elementAt(2));
                                cell.visible = ((BooleanValue)article.elementAt(3)).getBoolean();
                                cell.source = ((ReferenceValue)article.elementAt(4)).getKey();
                            } else {
                                cell.level = 0;  // not valid
                            }
                            break;
                        }
                    }
                    // ... and if there is a composition for this article
                    // include it as a list of child articles of this
                    // line
                    for(Vector det: (Vector<Vector>)details) {
                        // Every composition row of this article is appended, so the four lists
                        // stay parallel: index i of children, ports, parents and links describes
                        // the same component. With the flag off, details is empty and nothing is
                        // added.
                        if (((Value)det.get(0)).getString().equals(cell.label)) {
                            cell.children.add((LongValue)det.get(1));
                            cell.ports.add((CurrencyValue)det.get(2));
                            cell.parents.add((DecimalValue)det.get(3));
                            cell.links.add((BooleanValue)det.get(4));
                        }
                    }
                    // If the article has variants, put them in
                    // a list of their own after the base article
                    int countVar = 0;
                    // countVar counts slots used in this article's variant grid, including the
                    // base copy at slot 0; autoList exists only once a first variant matches.
                    ItemList autoList = null;
                    for(Vector varia: (Vector<Vector>)variantes) {
                        if (((ReferenceValue)varia.get(0)).getKey().getString().equals(cell.label)) {
                            if (countVar == 0) {
                                // Add the base article as the first element
                                Placement plain = cell.copy();
                                plain.column = 0;
                                plain.row = 0;
                                autoList = new ItemList();
                                // Lists are named VAR_0, VAR_1 and so on in the order articles
                                // with variants appear among the positions.
                                result.attributes.put("VAR_"+counterVar, autoList);
                                autoList.entries.add(plain);
                                countVar++;
                            }
                            // Slots fill row by row across id columns: with 4 columns, slot 5 goes
                            // to column 1, row 1. A column count of zero makes % and / throw
                            // ArithmeticException.
                            Placement cellVar = new Placement(
                                    countVar%result.id,
                                    countVar/result.id,
                                    1,
                                    ((Value)varia.get(1)).getString()
                            );
                            cellVar.caption = ((TextValue)varia.get(2)).getText();
                            cellVar.style = ((LabelValue)varia.elementAt(3)).data;
                            cellVar.binding = ((CurrencyValue)varia.elementAt(4));
                            cellVar.visible = ((BooleanValue)varia.elementAt(5)).getBoolean();
                            cellVar.source = ((ReferenceValue)varia.elementAt(6)).getKey();
                            autoList.entries.add(cellVar);
                            countVar++;
                            // Stops when the next free slot is the grid's last, which the back
                            // button takes. Example: 4 columns by 3 rows gives 4*3-1 = 11, so
                            // slots 0 to 10 hold the base and at most 10 variants, and slot 11 is
                            // (3, 2), the back button's cell.
                            if (countVar == result.id * result.version-1) {
                                break;
                            }
                        }
                    }
                    if (countVar > 0) {
                        // If there are variants, add an extra button at the end
                        // to cancel the variants and go back to the
                        // preceding menu
                        Placement cellVar = new Placement(
                                result.id-1,
                                result.version-1,
                                2,
                                container
                        );
                        // The back button is a level 2 cell whose label is the container the
                        // article cell sits in; its caption repeats that name.
                        cellVar.style = IconLoader.load("anterior.png");
                        cellVar.caption = cellVar.label;
                        autoList.entries.add(cellVar);
                        // Modify this line so that instead of pointing to
                        // the level 1 label, it points to the
                        // corresponding attribute list
                        cell.level = 2;
                        // From here the cell is a level 2 entry naming the variant list, while
                        // that list's first entry still holds the article.
                        cell.label = "VAR_"+counterVar;
                        counterVar++;
                    }
                } else
                // If the position points to a label, i.e., level 2
                if (level == 2) {
                    // then at least get the style
                    cell.style = ((LabelValue)ini.get(5)).data;
                }
            }
            // Stored only after the whole build succeeds; an exception in any query leaves nothing
            // cached for the agent.
            layoutCache.put(agent.getLong(), result);

            // Actualizar
            layout = result;
        }
    }

    /**
     * Get the cached layout for the last agent
     *
     * @return Bucket
     */
    public Bucket getLayout() {
        // null until buildLayout has run once; afterwards the Bucket for the most recent agent
        // passed in.
        return layout;
    }

    // Query cache
    QueryCache queryCache;
    // Cache of layouts already built for each agent
    HashMap layoutCache = new HashMap();
    // The computed unpacked layout
    Bucket layout = null;
}
