/*
 * Icon button for choosing a company: a click asks CompanySelector to refresh, and the tooltip
 * shows the chosen company's text.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.theme.ThemeManager;

/** Botón para elegir una empresa. */
public class EmpresasButton extends ImageButton {

    /** Nuevo botón */
    public EmpresasButton(int iconSize) {
        super("empresas.png", ThemeManager.tallRow);
        addActionListener3(e -> CompanySelector.refresh());
        setTooltip(Messages.get("sinEmpresa"));
    }
    
    /** Establece la empresa */
    public void setCompany(ReferenceValue company) {
        // A null company leaves the current tooltip in place, which at first is the "sinEmpresa"
        // message.
        if (company != null) {
            setTooltip(company.asText());
        }
    }
}
