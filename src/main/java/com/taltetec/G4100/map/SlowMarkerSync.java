/*
 * Feeds MarkerSync with the coordinates of a set of persons: every minute the base thread calls
 * query, which reads two person columns for the records whose keys are in keys.
 */
package com.taltetec.G4100.map;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.PersonaTable;

/**
 * Customers' map: their addresses seldom change, so their markers are checked once a minute.
 */
class SlowMarkerSync extends MarkerSync {
    final Vector keys;

    SlowMarkerSync(String name, MapHtmlBuilder map, Vector keys) {
        // 60000 ms between reads; stride 1 and offset 0 make row n of the query move marker n.
        super(name, map, 60000, 1, 0);
        this.keys = keys;
    }

    @Override
    Vector query() {
        Vector columns = new Vector();
        // Latitude first, then longitude, the order MarkerSync.run reads them in.
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(46)));
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().field(47)));
        Vector filters = new Vector();
        filters.add(new FilterNode(new FilterCondition(PersonaTable.getPersonaTable().getKeyField()), keys));
        return DatabaseSession.getInstance().queryFromStart(PersonaTable.getPersonaTable(), columns, filters);
    }
}
