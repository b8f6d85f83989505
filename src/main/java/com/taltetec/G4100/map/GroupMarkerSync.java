package com.taltetec.G4100.map;

import java.util.Vector;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.IncidentModule;

/**
 * Incidents' map: each incident has three markers (origin, agent, destination) and only the agent
 * moves, so the second marker of each group is checked every five seconds.
 */
class GroupMarkerSync extends MarkerSync {
    final FilterList direction;
    final Vector keys;

    GroupMarkerSync(String name, MapHtmlBuilder map, FilterList direction, Vector keys) {
        super(name, map, 5000, 3, 1);
        this.direction = direction;
        this.keys = keys;
    }

    @Override
    Vector query() {
        Vector columns = new Vector();
        columns.add(new FilterCondition(AgentTable.getInstance().field(17), direction));
        columns.add(new FilterCondition(AgentTable.getInstance().field(18), direction));
        Vector filters = new Vector();
        filters.add(new FilterNode(new FilterCondition(IncidentModule.getInstance().getKeyField()), keys));
        return DatabaseSession.getInstance().queryFromStart(IncidentModule.getInstance(), columns, filters);
    }
}
