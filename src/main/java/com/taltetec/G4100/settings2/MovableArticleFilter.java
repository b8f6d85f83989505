/*
 * List setting named filtro_de_articulos_moviles with a LongValue default of 0. apply uses
 * registry table 40 as panel and narrows its rows with one filter.
 */
package com.taltetec.G4100.settings2;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.app.text.Messages;

public class MovableArticleFilter extends AbstractListSetting {
    public MovableArticleFilter(DatabaseSession databaseSession) {
        super(databaseSession, "filtro_de_articulos_moviles", Messages.format("filtroDe1",
                new String[]{Messages.get("articulos")}), new LongValue(0L));
    }

    @Override
    public void apply() {
        panel = handle.registry.getTable(40);
        // Unlike the other filters here, it compares the Section's first item with the fixed value
        // 65, not a looked-up table code. The cast fails if table 40 is not a Section.
        items.add(new FilterNode(new FilterCondition(((Section)panel).getItem(0)), new LongValue(65L)));
    }
}
