/*
 * Builds the seven contract situations, from enEstudio through trasladado, as Messages labels
 * under a title formatted from situacionesDe1 with the contrato text.
 */
package com.taltetec.G4100.tables;

import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.TextValue;

public class ContractSituations extends ListaTipo {
    private ContractSituations() {
        super("ti_situaciones_contratos",
              Messages.format("situacionesDe1",
                              new String[] {Messages.get("contrato")}));
        addItem(new TextValue(Messages.get("enEstudio")));
        addItem(new TextValue(Messages.get("preparado")));
        addItem(new TextValue(Messages.get("enCurso")));
        addItem(new TextValue(Messages.get("enPausa")));
        addItem(new TextValue(Messages.get("finalizado")));
        addItem(new TextValue(Messages.get("anulado")));
        addItem(new TextValue(Messages.get("trasladado")));
    }

    /**
     * No instance is cached: each call runs the constructor again and repeats every Messages
     * lookup.
     */
    public static ContractSituations create() {
        return new ContractSituations();
    }
}
