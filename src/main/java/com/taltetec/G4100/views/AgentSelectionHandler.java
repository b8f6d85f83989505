/*
 * When an agent is selected, reads that agent's creditor defaults and fills the expense form's
 * agent, account, withholding, iva, tax key and category fields. onSelect builds a five-column
 * query and asks DatabaseSession.queryByAgent for one row of values. With no row, it may put the
 * active connection's agent into the agent field, depending on the usar_agente_activo_cv setting.
 * With a row, it writes each value into the first field of the matching form panel, taken by
 * position in the row.
 */
package com.taltetec.G4100.views;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.support.callbacks.ActionHandler;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.tables.CreditorsTable;
import com.taltetec.G4100.tables.PersonaTable;

import java.util.Vector;

class AgentSelectionHandler extends ActionHandler
{
    final ExpenseDocumentForm panel; 

    AgentSelectionHandler(ExpenseDocumentForm form)
    {
        panel = form;
    }

    @Override
    public void onSelect(LongValue agentId) 
    {
        // The row below is read by position: element 0 as the agent reference, 1 the account, 2
        // irpf, 3 iva and 4 R, so these indices must stay in step with what queryByAgent returns
        // for these conditions.
        Vector cond = new Vector();
        cond.add(new FilterCondition(CreditorsTable.getInstance().getColumn(2 /* cta gasto */)));
        cond.add(new FilterCondition(CreditorsTable.getInstance().getColumn(3 /* irpf */)));
        cond.add(new FilterCondition(CreditorsTable.getInstance().getColumn(7 /* iva */)));
        cond.add(new FilterCondition(PersonaTable.getPersonaTable().getColumn(53), new FilterList((ListField)CreditorsTable.getInstance().getColumn(1 /* basica */),true)));
        cond.add(new FilterCondition(CreditorsTable.getInstance().getColumn(9 /* R */)));
        Vector valoresDefecto = 
            DatabaseSession.getInstance().queryByAgent(
                CreditorsTable.getInstance(),
                cond, 
                agentId);

        // A null result means no creditor defaults were found; then only the agent field may
        // change, and every other field keeps its value.
        if(valoresDefecto == null)
        {
            // Determinar cual usar dependiendo de la configuración
            if(((Boolean)ValueCache.getByName("usar_agente_activo_cv").getValue()).booleanValue())
            {
                ((BaseField)panel.agentPanel.getFields().firstElement()).setValue(Aplicacion.connectionState);
                ((BaseField)panel.agentPanel.getFields().firstElement()).onActivate();
            }
        }
        else
        {
            // Element 0 is cast to ReferenceValue, so any other type in that position throws
            // ClassCastException.
            ReferenceValue defaultAgentId = 
                (ReferenceValue)valoresDefecto.elementAt(0);

            // The creditor's own agent is kept only when usar_agente_cliente_cv is on and its id
            // is above 0; an id of 0 or less counts as no responsible agent.
            boolean bAsignarResponsable = false;
            
            // ¿Hay responsable?
            if(((Boolean)ValueCache.getByName("usar_agente_cliente_cv").getValue()).booleanValue())
            {
                if(defaultAgentId.getId() > 0L)
                    bAsignarResponsable = true;
            }
            // Fallback order: the active connection's agent if usar_agente_activo_cv is on,
            // otherwise an empty reference built from id 0, number 0 and empty text.
            if(!bAsignarResponsable)
            {
                if(((Boolean)ValueCache.getByName("usar_agente_activo_cv").getValue()).booleanValue())
                    defaultAgentId = Aplicacion.connectionState;
                else
                    defaultAgentId = new ReferenceValue(
                        new LongValue(0L),
                        new NumericValue(0L),
                        new TextValue(""));
            }
            
            ((BaseField)panel.agentPanel.getFields().firstElement()).setValue(defaultAgentId);
            ((BaseField)panel.agentPanel.getFields().firstElement()).onActivate();
            
            ((BaseField)panel.accountPanel.getFields().firstElement()).
                setValue((Value)valoresDefecto.elementAt(1));
            ((BaseField)panel.accountPanel.getFields().firstElement()).onActivate();
                
            // The withholding, tax key and category panels can be null, so each is checked before
            // its first field is written.
            if(panel.withholdingPanel != null)
            {
                ((BaseField)panel.withholdingPanel.getFields().firstElement()).
                    setValue((Value)valoresDefecto.elementAt(2 /* irpf */));
                ((BaseField)panel.withholdingPanel.getFields().firstElement()).onActivate();
            }

            if(panel.taxKeyPanel != null)
            {
                ((BaseField)panel.ivaPanel.getFields().firstElement()).
                    setValue((Value)valoresDefecto.elementAt(3 /* iva */));

                // The iva payload is cast to Long; a payload of another type throws
                // ClassCastException, and a null one a NullPointerException at longValue().
                Long LVivaGasto = 
                    (Long)((Value)valoresDefecto.elementAt(3 /* iva */)).getValue();
                // Maps the iva code to the tax key: 13 gives 4, 14 gives 5, anything else gives 1,
                // so an iva of 7 sets key 1. Neither the iva nor the tax key field gets onActivate
                // here.
                if(LVivaGasto.longValue()==13L)
                    ((BaseField)panel.taxKeyPanel.getFields().firstElement()).
                    setValue((Value)new LongValue(4L));                
                else if(LVivaGasto.longValue()==14L)
                    ((BaseField)panel.taxKeyPanel.getFields().firstElement()).
                    setValue((Value)new LongValue(5L));                
                else
                    ((BaseField)panel.taxKeyPanel.getFields().firstElement()).
                    setValue((Value)new LongValue(1L));                
            }

            // An empty R value (the creditor's expense category) leaves the category field as it was.
            if(panel.extraPanel != null && 
               !((Value)valoresDefecto.get(4)).isEmptyValue())
            {
                ((BaseField)panel.extraPanel.getFields().firstElement()).
                    setValue((Value)valoresDefecto.elementAt(4 /* R */));
                ((BaseField)panel.extraPanel.getFields().firstElement()).onActivate();
            }
        }
    }
}
