/*
 * Feeds MarkerSync with the coordinates of a set of agents: every five seconds the base thread
 * calls query, which reads two agent columns for the agents whose keys are in keys.
 */
package com.taltetec.G4100.map;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AgentTable;

/**
 * Agents' map: agents report their position as they move, so their markers are checked every
 * five seconds.
 */
class FastMarkerSync extends MarkerSync {
    final Vector keys;

    FastMarkerSync(String name, MapHtmlBuilder map, Vector keys) {
        // 5000 ms between reads; stride 1 and offset 0 make row n of the query move marker n.
        super(name, map, 5000, 1, 0);
        this.keys = keys;
    }

    @Override
    Vector query() {
        Vector columns = new Vector();
        // Latitude first, then longitude, the order MarkerSync.run reads them in.
        columns.add(new FilterCondition(AgentTable.getInstance().field(17)));
        columns.add(new FilterCondition(AgentTable.getInstance().field(18)));
        Vector filters = new Vector();
        filters.add(new FilterNode(new FilterCondition(AgentTable.getInstance().getKeyField()), keys));
        return DatabaseSession.getInstance().queryFromStart(AgentTable.getInstance(), columns, filters);
    }
}
