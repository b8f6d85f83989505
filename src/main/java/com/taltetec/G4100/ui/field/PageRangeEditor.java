/*
 * A text editor for a list column whose text is a comma-separated list of page references,
 * optionally led by "!". The constructor reads the column's source catalog and items, then wires a
 * search menu item, key handling, and a double-press search when a cached boolean setting is true.
 * It also wires normalisation on focus loss. Attachment-table sources additionally get a filtered
 * search item and drop support, and agent tables get an active-agent toggle. The pages vector is
 * the extra filter that the key, mouse and filtered-menu searches receive. normalizePages
 * reformats plain page numbers through the auxiliary field's mask and is shared by getValue,
 * peekText and focus loss.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dnd.DragSupport;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.search.AccountSearch;
import com.taltetec.G4100.search.OrganizerCache;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.CatalogBase;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.CheckMenuItem;
import com.taltetec.G4100.ui.panels.TextFieldPanel;

import javax.swing.SwingConstants;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

public class PageRangeEditor extends BaseTextField {

	/**
	 * The panel returned by getInput, kept so the adapters in this package can read and replace
	 * its text.
	 */
	TextFieldPanel textField;
	/**
	 * Created only for AgentTable sources and null otherwise, so setAgentActive needs such a
	 * source.
	 */
	CheckMenuItem agentToggle;
	/**
	 * Mirrors the toggle's selection after each change, whether from the menu or from
	 * setAgentActive.
	 */
	boolean agentActive = false;
	
	public boolean isAgentActive() {
		return agentActive;
	}

	/**
	 * Sets the toggle and then reads it back, so agentActive follows the menu item. On, the
	 * active-agent node is appended to the pages built from allPages. Off, clearValue is called.
	 */
	public void setAgentActive(boolean selected) {
		agentToggle.setSelected(selected);
		agentActive = agentToggle.isSelected();
		if (agentActive) {
			setAdditionalPages(activeAgentPages());
		} else {
			clearValue();
		}
	}

	public void setAdditionalPages(Vector vector) {
		// Each call rebuilds pages from allPages, so nodes appended by an earlier call are not
		// carried over. For example, two items plus a one-node vector give three nodes.
		pages = FilterNode.copyAll(allPages);
		pages.addAll(vector);
	}

	public Vector getPages() {
		return pages;
	}

	/** The filter that keeps the agent search to the session's active agent. */
	Vector activeAgentPages() {
		Vector v = new Vector();
		// A single node matching the agent table's id column against the key held by
		// Aplicacion.connectionState.
		v.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getIdField()), Aplicacion.connectionState.getKey()));
		return v;
	}

	/**
	 * The extra filter nodes passed to the searches and the listing. This is the same object as
	 * allPages until setAdditionalPages assigns a new vector.
	 */
	Vector pages;
	/**
	 * The column's own items as read at construction, the base that setAdditionalPages starts
	 * from.
	 */
	Vector allPages;

	public PageRangeEditor(FilterCondition fc) {
		super(fc, ThemeManager.bodyFont, ThemeManager.borderWidth, ThemeManager.toolbarHeight, 28);
		// Both casts require the condition's column to be a ListField.
		CatalogBase source = ((ListField)fc.column).getSource();
		allPages = ((ListField)fc.column).getItems();
		pages = allPages;
		textField = getInput();
		// This entry searches the source alone, without the pages filter.
		textField.contextMenu.addChild(new ActionMenuItem(null, Messages.get("buscar"), e -> {
			ReferenceValue res = AccountSearch.search(getListField().getSource());
            if (res != null) {
                String input = textField.getText();
                // Adds ", " before the new entry unless the text is empty or only "!". For
                // example, "!" becomes "!12" and "3" becomes "3, 12".
                if (input.length() > (input.startsWith("!") ? 1 : 0)) input += ", ";
                input += res.getRange().getDisplayText();
                textField.setValue(new TextValue(input));
            }

        }));


		textField.textField().setHorizontalAlignment(SwingConstants.RIGHT);
		textField.addKeyHandler(new PageRangeKeyAdapter(this, source));
    	// Mouse double-press searching is wired only when this cached setting is true.
    	Boolean tactil = (Boolean)ValueCache.getByName("g4100.tactil").getValue();
    	if (tactil) {
			textField.addMouseHandler(new PageRangeMouseAdapter(this));
    	}
		// Attachment sources get a search narrowed further by the organizer's cached value for the
		// table's linked column.
		if (source instanceof AttachmentBaseTable) {

			textField.contextMenu.addChild(new ActionMenuItem(null, Messages.get("desdePortaFichas"), e -> {
                // The extra node goes into the vector returned by copyAll rather than into pages.
                Vector filter2 = FilterNode.copyAll(pages);
                filter2.add(new FilterNode(new FilterCondition(((AttachmentBaseTable) source).getLinkedColumn()), OrganizerCache.getCached((AttachmentBaseTable) source)));

                ReferenceValue res = AccountSearch.searchWithFilter(source, filter2);
                if (res != null) {
                    String input = textField.getText();
                    if (input.length() > (input.startsWith("!") ? 1 : 0)) input += ", ";
                    input += res.getRange().getDisplayText();
                    textField.setValue(new TextValue(input));
                }

            }));
        }
        textField.addFocusHandler(new PageRangeFocusAdapter(this));
        if (source instanceof AttachmentBaseTable) {
        	// Drops are accepted only in this section's organizable flavor and are handled by
        	// JoinedClickHandler.
        	DragSupport.enableDrop(textField, new JoinedClickHandler(this, source), 
        			new DataFlavor[] {new OrganizableFlavor((Section)source)});
        	if (source instanceof AgentTable) {
        		// Same on/off logic as setAgentActive, driven by the menu item's own selection.
        		agentToggle = new CheckMenuItem(Messages.get("agenteActivo"), e -> {
        			agentActive = agentToggle.isSelected();
        			if (agentActive) {
        				setAdditionalPages(activeAgentPages());
        			} else {
						clearValue();
        			}
        		});
        		getInput().contextMenu.addChild(agentToggle);
        	}
        }
	}

	@Override
	public void clear2() {
		textField.clear();
	}

	@Override
	public Value getValue() {
        // Reading the value commits normalisation first, so for multivalued fields the visible
        // text is rewritten as well.
        return commitAndGetText();
	}

	@Override
	public void setValue2(Value value) {
		// Reference values show their range's display text and long or numeric values their string
		// form. Any other type, null included, leaves the text unchanged.
		if (value instanceof ReferenceValue) {
			TextValue v4 = new TextValue(((ReferenceValue)value).getRange().getDisplayText());
			textField.setValue(v4);
		}
		else if (value instanceof LongValue) {
			textField.setValue(new TextValue(value.getValue().toString()));
		}
		else if (value instanceof NumericValue) {
			textField.setValue(new TextValue(value.getValue().toString()));
		}
		else if (value instanceof TextValue) {
			textField.setValue((TextValue)value);
		}
	}

	final ListField getListField() {
		return (ListField)super.getContext().column;
	}

    public TextValue commitAndGetText() {
        normalizePages(true);
        return new TextValue(textField.getText());
    }

    public TextValue peekText() {
        // Computes the normalised text without writing it back. When normalizePages gives null
        // because the field is not multivalued, the raw text is used.
        String normalized = normalizePages(false);
        return new TextValue(normalized != null ? normalized : textField.getText());
    }

    /** Normalizes multivalued page text, optionally writing it back; returns null if the field is not multivalued. */
    final String normalizePages(boolean commit) {
        // Only attachment sources whose auxiliary field is multivalued are normalised.
        if (getListField().getSource() instanceof AttachmentBaseTable && ((AttachmentBaseTable)getListField().getSource()).getAuxiliaryField().multiValued) {
            String input = textField.getText();
            StringBuilder normalized = new StringBuilder();
            // A leading "!" is set aside and re-emitted at the front of the result.
            if (input.startsWith("!")) {
                input = input.substring(1);
                normalized = new StringBuilder("!");
            }
            String[] pages0 = input.split(",");
            for (String p : pages0) {
                // A part holding any letter from a to z is kept trimmed as typed. So is any part
                // containing "-", which is left unmasked.
                boolean pageIsText = false;
                for (char c : p.trim().toLowerCase().toCharArray()) {
                    if (c >= 'a' && c <= 'z') {
                        pageIsText = true;
                        break;
                    }
                }

                if (pageIsText)
                    normalized.append(p.trim()).append(", ");
                else {
                    if (p.contains("-")) {
                        normalized.append(p.trim()).append(", ");
                    } else {
                        // For a ':' after the first character, the text up to and including it is
                        // copied untrimmed and only the remainder is masked. For example, "2:5"
                        // keeps "2:" and masks "5". A ':' at position 0 is masked along with the
                        // rest.
                        int i = p.indexOf(":");
                        if (i > 0) {
                            normalized.append(p, 0, i + 1);
                            p = p.substring(i + 1);
                        }
                        String npage = MaskFormatter2.formatWithMask(p.trim(), ((AttachmentBaseTable)getListField().getSource()).getAuxiliaryField());

                        // Parts that the mask turns into empty text are dropped from the result.
                        if (npage.length() > 0) {
                            normalized.append(npage).append(", ");
                        }
                    }
                }
            }
            // Strips the trailing separator. For example, "!3, abc,7" yields "!" + masked 3 + ",
            // abc, " + masked 7. If every part was dropped, a lone "!" remains.
            if (normalized.toString().endsWith(", ")) {
                normalized = new StringBuilder(normalized.substring(0, normalized.length() - 2));
            }
            if (commit) {
                textField.setValue(new TextValue(normalized.toString()));
            }
            return normalized.toString();
        }
        return null;
    }

    public void stepDown() {
		try {
			// For a TablaBase source the text must parse as a whole number, and decrements stop at
			// 1. Any other source is cast to an attachment table, and the database is asked for
			// the auxiliary value before the current text. When the table has a parent column, the
			// query is limited to rows where that column is false. Any exception, including a
			// parse failure, is printed and the text is left unchanged.
			if (getContext() == null || getListField() == null) return;
			if (getListField().getSource() instanceof TablaBase) {
				long page = Long.parseLong(textField.getText().trim());
				if (page > 1) {
					textField.setText(String.valueOf(page - 1));
				}
			} else {
				AttachmentBaseTable source = ((AttachmentBaseTable)getListField().getSource());
				Vector<FilterCondition> fields = new Vector<FilterCondition>();
				fields.add(new FilterCondition(source.getAuxiliaryField()));
				Vector<FilterNode> filtro = new Vector<FilterNode>();
				if (source.getParentColumn() != null) filtro.add(new FilterNode(
						new FilterCondition(source.getParentColumn()), 
						new BooleanValue(false)));


                Vector res = DatabaseSession.getInstance().queryPrevious(source,
                        fields, new NumericValue(textField.getText()), filtro);
                // Only the first returned value is used.
                if (res != null && res.size() > 0) {
                	textField.setText(((Value) res.firstElement()).asText());
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void stepUp() {
    	try {
        	// Increments stop at the table's size. Other sources fetch the next auxiliary value,
        	// using the same filter that stepDown builds.
        	if (getListField().getSource() instanceof TablaBase) {
        		long page = Long.parseLong(textField.getText().trim());
        		if (((TablaBase)getListField().getSource()).getSize() > page) textField.setText(String.valueOf(page + 1));
        	} else {
        		if (getContext() == null || getListField() == null) return;
				AttachmentBaseTable source = ((AttachmentBaseTable)getListField().getSource());
				Vector<FilterCondition> fields = new Vector<FilterCondition>();
				fields.add(new FilterCondition(source.getAuxiliaryField()));
				Vector<FilterNode> filtro = new Vector<FilterNode>();
				if (source.getParentColumn() != null) {
					filtro.add(new FilterNode(
						new FilterCondition(source.getParentColumn()),
						new BooleanValue(false)));
				}
                Vector res = DatabaseSession.getInstance().queryNext(source, 
                		fields, new NumericValue(textField.getText()), filtro);
                if (res != null && res.size() > 0) {
                	textField.setText(((Value) res.firstElement()).asText());
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
}
