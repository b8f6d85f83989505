/*
 * Opens a quick-entry dialog for one table, preset with exact column values, an optional free-text
 * query and extra field values. It returns the record the user picks, loaded through the current
 * session, or null when the dialog gives back no key. searchWithDefaults makes the same call with
 * no extra field values.
 */
package com.taltetec.G4100.search;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.a.accountdigits.QuickEntryDialog;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.tables.AttachmentBaseTable;

import java.util.Vector;

public class SourceSearch {
    public static ReferenceValue searchWithDefaults(AttachmentBaseTable model, Vector exactValues, String textualQuery) {
        return searchWithFilters(model, exactValues, textualQuery, new Vector(), new Vector());
    }
    
    public static ReferenceValue searchWithFilters(AttachmentBaseTable model, Vector exactValues, String textualQuery, Vector filterFields, Vector filterExactValues) {
        QuickEntryDialog search=new QuickEntryDialog(model);

        // Only nodes that have a column, a value and type 0 become extra fields. Any other node is
        // skipped silently.
        for(FilterNode value : (Vector<FilterNode>)exactValues) {
            if(value.expression!=null && value.expression.column!=null && value.value!=null && value.type==0) {
                search.addExtraField(value.expression.column, value.value);
            }
        }
                
        // A blank query leaves the dialog's preset text unset. textualQuery must not be null,
        // because it is trimmed first.
        if(!textualQuery.trim().isEmpty()) {
            search.setPresetValue(textualQuery);
        }
          
        // filterFields and filterExactValues are parallel lists: element i of one pairs with
        // element i of the other, so the second list must be at least as long as the first.
        for(int i=0; i<filterFields.size(); i++) {
            search.addPresetValue((Field)filterFields.elementAt(i), (Value)filterExactValues.elementAt(i));              
        }
        
        LongValue keyReference=search.showDialog();
        
        if(keyReference!=null) {
            return DatabaseSession.getInstance().loadRecord(model, keyReference);
        }
        
        return null;        
    }
}
