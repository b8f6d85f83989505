package com.taltetec.G4100.views;

import java.util.Vector;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.ui.field.BaseField;

/**
 * Listens to the customer field ("id_persona") of a sales document. A chosen customer brings its
 * terms into the document, as the generated documents take them: its tariff (person column 25),
 * whose listeners then bring the customer's or the tariff's discount (DiscountListener), its
 * payment method (column 26) and the agent (column 28) by the settings: the customer's own when
 * usar_agente_cliente_cv is on and it has one, else the signed-in user's when usar_agente_activo_cv
 * is on, else none. Null or 0 leaves the fields as they are.
 */
class CustomerChangeListener extends ActionHandler {
    final ActionMenu owner;

    CustomerChangeListener(ActionMenu menu) {
        owner = menu;
    }

    @Override
    public void onSelect(LongValue data) {
        if (data == null || data.getNumber() == 0) {
            return;
        }
        Vector columns = new Vector();
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(25)));
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(26)));
        columns.add(new FilterCondition(PersonaTable.getPersonaTable().getItem(28)));
        Vector values = DatabaseSession.getInstance().queryByAgent(PersonaTable.getPersonaTable(), columns, data);
        if (values == null || values.size() < 3) {
            return;
        }
        ProviderChangeListener.copy(owner.referenceField, (Value) values.elementAt(0));
        ProviderChangeListener.copy(owner.fileActions, (Value) values.elementAt(1));
        Value agent = (Value) values.elementAt(2);
        if (!(Boolean) ValueCache.getByName("usar_agente_cliente_cv").getValue() || agent.isEmpty2()) {
            agent = (Boolean) ValueCache.getByName("usar_agente_activo_cv").getValue() ? Aplicacion.connectionState
                    : new ReferenceValue(new LongValue(0L), new NumericValue(0L), new TextValue(""));
        }
        if (owner.agentField != null) {
            ((BaseField) owner.agentField.getControls().firstElement()).setValue(agent);
        }
    }
}
