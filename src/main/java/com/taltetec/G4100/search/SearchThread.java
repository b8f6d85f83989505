/*
 * Runs one search over every source table of a SearchWindow on its own thread and fills the
 * window's two result tables as it goes. For each source it builds one filter node per word of the
 * query, then queries either the current session or the main connection, depending on that
 * source's flag. It turns each returned record into a display row. The window's single-permit
 * semaphore makes a new search wait for the previous one. The shared search counter lets a newer
 * request stop this one after the source it is working on. Rows build up in two vectors that are
 * passed back to the window after each source, so results appear step by step.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

import java.util.Vector;

class SearchThread extends Thread {
    final String query;
    /**
     * This is the sequence number given by startSearch. It is compared with the window's counter
     * to tell whether a newer search has been requested.
     */
    final int searchId;    
    final SearchWindow owner;
    
    SearchThread(SearchWindow searchWindow, String threadName, String query, int id) {
        super(threadName);
        owner = searchWindow;
        this.query = query;
        searchId = id;
    }

    @Override
    public void run() {
        try {
            // Waits here until the previous search releases the single permit, either by finishing
            // or by stopping early.
            owner.searchLock.acquire();
            Vector personRows=new Vector();
            Vector otherRows=new Vector();
            // Shows the empty vectors at once, which clears both tables. The same vectors are
            // filled below and shown again after each source.
            owner.setResults(personRows, otherRows);

            for(int i=0; i<owner.sources.size(); i++) {
                AttachmentBaseTable model=(AttachmentBaseTable)owner.sources.get(i);

                // These are passed to queryFirst together with the filters. Each returned row is
                // read below as a long, a numeric value and a text value, in that order.
                Vector exactOptions=new Vector();
                exactOptions.add(new FilterCondition(model.getKeyField()));
                exactOptions.add(new FilterCondition(model.getAuxiliaryField()));
                exactOptions.add(new FilterCondition(model.getDescriptionField()));

                Vector filters=new Vector();

                // A blank query leaves filters empty. Otherwise the text is split on single spaces
                // and each non-blank word gets its own node, so "ana lopez" yields two nodes. Runs
                // of spaces produce empty words, which are skipped.
                if(query.trim().length()>0) {
                    String[] terms=query.trim().split(" ");
                    Vector fields=model.getFields();

                    for(String query1 : terms) {
                        if (!query1.trim().isEmpty()) {
                            FilterNode filter = new FilterNode(6);

                            for (int j = 0; j < fields.size(); j++) {
                                // Every lookup field of the table gets a condition that matches
                                // the word as text.
                                if (fields.elementAt(j) instanceof LookupField) {
                                    filter.children.add(new FilterNode(new FilterCondition((Field) fields.elementAt(j)), new TextValue(query1.trim()), 2));
                                }
                            }

                            // The auxiliary field is added only when it accepts letters or when
                            // the whole untrimmed query is all digits. For example, "1234"
                            // qualifies, but "12 34" does not, because the space fails isNumeric.
                            if (model.getAuxiliaryField().alphanumeric || owner.isNumeric(query)) {
                                filter.children.add(new FilterNode(new FilterCondition(model.getAuxiliaryField()), new TextValue(query)));
                            }

                            filters.add(filter);
                        }
                    }
                }

                Vector partialResults;

                // A true flag queries through the current session instance and a false flag
                // through the main connection. The same flag picks the icon and title below.
                if((Boolean)owner.sourceFlags.get(i)) {
                    partialResults=DatabaseSession.getInstance().queryFirst(model, exactOptions, filters, 5);
                }
                else {
                    partialResults=DatabaseSession.getMainConnection().queryFirst(model, exactOptions, filters, 5);
                }

                for(int j=0; j<partialResults.size(); j++) {
                    Vector row=new Vector();
                    row.add(new IntValue(i));

                    // Only the first row of each source carries its icon and title, so one
                    // source's rows appear grouped under a single label. Later rows get empty text
                    // in those cells.
                    if(j==0) {
                        if(((Boolean)owner.sourceFlags.get(i))) {
                            row.add(IconLoader.load(model.getIconName(), ThemeManager.iconSize, ThemeManager.iconSize, !ThemeManager.isDarkTheme(), ThemeManager.iconTint));
                            row.add(new TextValue(model.getTitle()));
                        }
                        else {
                            row.add(IconLoader.load("nube.png", ThemeManager.iconSize, ThemeManager.iconSize, !ThemeManager.isDarkTheme(), ThemeManager.iconTint));
                            row.add(new TextValue(Messages.get("INube")+": "+model.getTitle()));
                        }
                    }
                    else {
                        row.add(new TextValue(""));
                        row.add(new TextValue(""));
                    }

                    // Column 3 holds the reference built from the first three values of the result
                    // row, and column 0 holds the source index. The window's double-click handlers
                    // read both back from these positions.
                    row.add(new ReferenceValue((LongValue)((Vector)partialResults.get(j)).get(0), (NumericValue)((Vector)partialResults.get(j)).get(1), (TextValue)((Vector)partialResults.get(j)).get(2)));

                    // Sources before splitIndex go to the person table and the rest to the other
                    // table. With splitIndex at 5, the first five sources listed by the window
                    // fill the person table.
                    if(i<owner.splitIndex) {
                        personRows.add(row);
                    }
                    else {
                        otherRows.add(row);
                    }
                }

                // Publishes the accumulated rows after each source, so partial results show while
                // later sources are still being queried.
                owner.setResults(personRows, otherRows);

                // a newer search has started; stop this one
                if(searchId!=owner.searchCount) {
                    // Releases the permit before returning early, so the newer search waiting in
                    // acquire can proceed.
                    owner.searchLock.release();
                    return;
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            // Frees the permit before rethrowing, so a failing search does not leave later
            // searches blocked.
            owner.searchLock.release();
            throw ex;
        }
        
        owner.searchLock.release();
    }
}
