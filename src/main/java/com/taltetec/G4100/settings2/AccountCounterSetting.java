/*
 * Holds a numeric counter setting, starting at NumericValue 1, that is bound to a table. Its name
 * is "contador:" plus the table name. The second constructor also appends ":" and the counter
 * value, so one table can yield several distinct names.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.app.text.Messages;

public class AccountCounterSetting extends Setting {
    AttachmentBaseTable counterSource;
    LongValue counterValue;

    public AccountCounterSetting(DatabaseSession databaseSession,
            AttachmentBaseTable counterSource) {
        super(5, "contador:" + counterSource.getName(), Messages.format("contadorDe1",
                new String[]{counterSource.getTitle()}), new NumericValue(1L));
        maxLength = 9;
        this.counterSource = counterSource;
        // The per-table form leaves counterValue null; only the second constructor fills it.
        this.counterValue = null;
    }

    public AccountCounterSetting(DatabaseSession databaseSession, BaseTable counterSource,
            LongValue counterValue, String description) {
        // Example: a table named X with counter value 3 gives the name contador:X:3. A null
        // counterValue throws NullPointerException here, before the fields are set.
        super(5, "contador:" + counterSource.getName() + ":" + counterValue.getValue()
                .toString(), description, new NumericValue(1L));
        maxLength = 9;
        this.counterSource = counterSource;
        this.counterValue = counterValue;
    }
}
