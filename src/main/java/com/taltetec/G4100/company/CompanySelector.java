/*
 * Tracks which company record the program is working in and passes each change on. One selector
 * exists per database session, and the static get, set, register and refresh helpers all act on
 * the one held as the program's own session's reader. The constructor picks a starting company.
 * setCurrentInstallation then updates the registered buttons, settings, the VERI*FACTU flag,
 * menus, window title and certificates. selectCompany shows a radio-button dialog of companies and
 * other open installations. It then either switches in place or writes a hand-off file and starts
 * or restarts the program.
 */
package com.taltetec.G4100.company;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.signature.Certificates;
import com.taltetec.G4100.a.updates.AppConfig;
import com.taltetec.G4100.a.updates.VersionManager;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.menu.MenuBuilder;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.desktop.MainDesktopFrame;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.EmpresasButton;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.TitleLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.SortOrder;

public class CompanySelector {
	
	/**
	 * Selected company as a reference: getKey() is its id and getTag() its display name. It is
	 * null when no company record could be found.
	 */
	public ReferenceValue currentInstallation;
	/**
	 * EmpresasButton panels added through addListener; every setCurrentInstallation pushes the new
	 * company to each one.
	 */
	Vector listeners;
	/**
	 * Name filter used by selectCompany; while its text is empty, no name condition is added.
	 */
	TextValue filter;
	
	/**
	 * Passes a null company, so the start falls back to the configured active company.
	 */
	public CompanySelector(DatabaseSession database) {
		this(database, null);
	}
	
	public CompanySelector(DatabaseSession database, LongValue company) {
		
		this.listeners = new Vector();
		this.filter = new TextValue("");
		
        // Section 86 is read as the company table for every lookup in this constructor.
        CompanyEntity empresas = (CompanyEntity)database.sessionHelper.getSection(86);
		if(company != null) {
		    this.currentInstallation = database.loadRecord(empresas, company);
		} else {
		    // With no explicit company, the id stored under the config key
		    // "empresa_activa_al_entrar" is loaded instead.
		    this.currentInstallation = database.loadRecord(empresas, (LongValue)database.config.get("empresa_activa_al_entrar"));
		}
		if (this.currentInstallation == null) {
            // Neither id gave a record, so the company with the lowest id is taken (ascending
            // sort, first element). If the table is empty the selection stays null and
            // getCurrentCompany returns null.
            Vector records = database.querySortedAt(empresas, new Vector(), 1, new FilterCondition(empresas.getIdField()), SortOrder.ASCENDING);
            if (!records.isEmpty()) {
                this.currentInstallation = database.loadRecord(empresas, (LongValue)records.firstElement());
            }
		}
		// Only the program's own session sets the flag: another session (the vendor's database) has no say in it.
		if (database == DatabaseSession.getInstance())
			Aplicacion.verifactuEnabled = currentInstallation != null && keepsVerifactuRegisters(currentInstallation.getKey());
	}

    /**
     * Registers the button and syncs it at once, so it shows the current company right away;
     * adding the same button twice makes it update twice.
     */
    public void addListener(EmpresasButton panel) {
    	this.listeners.add(panel);
    	panel.setCompany(currentInstallation);
    }

    public void selectCompany() {

        // Lists only companies whose item 37 is false, narrowed by the name filter with operator
        // 11 when the filter is not empty.
        Vector conditions = new Vector();
        conditions.add(new FilterNode(new FilterCondition(CompanyEntity.getInstance().getItem(37)), new BooleanValue(false)));
        if (!filter.asText().isEmpty()) {
            conditions.add(new FilterNode(new FilterCondition(CompanyEntity.getInstance().getNameField()), filter, 11));
        }
        Vector empresas = DatabaseSession.getInstance().queryDefault(CompanyEntity.getInstance(), conditions);

        // Collect installations other than the current one
        Vector otherInstallations = new Vector();
        // Each open window whose server differs from the current one is offered as another
        // installation, built from its server, tenant and info; its tag is the label shown.
        for (AppConfig config : (Vector<AppConfig>) Aplicacion.openWindows) {
            if (!config.serverInfo.equals(Aplicacion.serverStatus)) {
                otherInstallations.add(new ReferenceValue(config.serverInfo, config.tenant, config.info));
            }
        }

        int row = 0;
        WatermarkedPanel panel = new WatermarkedPanel();
        panel.setLayout2(new GridBagLayout());
        panel.addChild(new TitleLabel(Messages.get("empresas")), new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
        // One ButtonGroup spans companies and installations, so at most one radio button in the
        // whole dialog is selected.
        ButtonGroup group = new ButtonGroup();
        Vector companyFields = new Vector();
        for (Object record : empresas) {
            companyFields.add(new RadioButtonField(((ReferenceValue) record).asText()));
            ((RadioButtonField) companyFields.lastElement()).value = (Value) record;
            group.add(((RadioButtonField) companyFields.lastElement()).getRadioButton());
            panel.addChild((ComponentPanel) companyFields.lastElement(), new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(5), ThemeManager.scale(20), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
            // Preselects the current company; if the filters leave it out, no button starts
            // selected.
            if (((Value) record).equals(currentInstallation)) {
                ((RadioButtonField) companyFields.lastElement()).setSelected2(true);
            }
        }

        Vector installationFields = new Vector();
        if (!otherInstallations.isEmpty()) {
            panel.addChild(new TitleLabel(Messages.get("otraInstalacion")), new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
            for (Object record : otherInstallations) {
                installationFields.add(new RadioButtonField(((ReferenceValue) record).getTag().asText()));
                ((RadioButtonField) installationFields.lastElement()).value = (Value) record;
                group.add(((RadioButtonField) installationFields.lastElement()).getRadioButton());
                panel.addChild((ComponentPanel) installationFields.lastElement(), new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(ThemeManager.scale(5), ThemeManager.scale(20), ThemeManager.scale(5), ThemeManager.scale(5)), 0, 0));
            }
        }

        // Three options with 0-based indices: 0 = this window, 1 = new window, 2 = cancel
        Vector options = new Vector();
        options.add(Messages.get("estaVentana"));
        options.add(Messages.get("nuevaVentana"));
        options.add(Messages.get("cancelar"));

        // Returns the 0-based index of the chosen option; the title formats "cambiar1" with the
        // company/installation labels.
        int answer = Dialogs.choosePanelOption(panel, Messages.format("cambiar1", new String[] { Messages.get("empresa") + "/" + Messages.get("instalacion") }), options);
        // THIS WINDOW = 0 or NEW WINDOW = 1 (both proceed; any other answer cancels)
        if (answer == 0 || answer == 1) {
            // Companies are checked first. If no button is selected, both loops fall through and
            // nothing changes even after a proceed answer.
            for (RadioButtonField field : (Vector<RadioButtonField>) companyFields) {
                if (field.isSelected2()) {
                    if (answer == 0) {
                        setCurrentInstallation((ReferenceValue) field.value);
                    } else {
                        // For a new window, the current server's text and the company key are
                        // written comma-separated to a file in the user's home, e.g. "<server>,42"
                        // for company 42, before launching.
                        FileDialogs.writeTextDefault(new File(System.getProperty("user.home") + "/g4100/g4100.cambioEmpresa"), Aplicacion.serverStatus.asText() + "," + ((ReferenceValue) field.value).getKey().asText());
                        MenuActions.launchIsbue();
                    }
                    return;
                }
            }
            for (RadioButtonField field : (Vector<RadioButtonField>) installationFields) {
                if (field.isSelected2()) {
                    // For another installation only its key is written, with no comma. This window
                    // then restarts and exits; new window launches a second instance.
                    FileDialogs.writeTextDefault(new File(System.getProperty("user.home") + "/g4100/g4100.cambioEmpresa"), ((ReferenceValue) field.value).getKey().asText());
                    if (answer == 0) {
                        MenuActions.restartAndExit();
                    } else {
                        MenuActions.launchIsbue();
                    }
                    return;
                }
            }
        }
    }
		
	/**
	 * Makes empresaActiva current and refreshes everything tied to it; it must be non-null, since
	 * its key is read for the VERI*FACTU flag.
	 */
	public void setCurrentInstallation(ReferenceValue empresaActiva) {
		
		this.currentInstallation = empresaActiva;
	
	    for(Object obj : listeners) {
	    	
	        EmpresasButton button = (EmpresasButton)obj;
	        button.setCompany(this.currentInstallation);
	        
	    }
		
        // Reloads every setting and recomputes the VERI*FACTU flag for the new company; the menu
        // cache is cleared so the menu refresh below rebuilds it.
        DatabaseSession.getInstance().config.preloadValues(Setting.collectAll());
        Aplicacion.verifactuEnabled = keepsVerifactuRegisters(empresaActiva.getKey());
        MenuBuilder.clearMenuCache();
        // Builds "Isbue - <server> - <company> - <connection state> [v<version>]", skipping the
        // server part when serverAddress is null and the company part when its name is empty.
        String title = "Isbue";
        if (Aplicacion.serverAddress != null) {
            title += " - " + Aplicacion.serverAddress.getText();
        }
        if (getCurrentInstallationName().length() > 0) {
            title += " - " + getCurrentInstallationName();
        }
        title += " - " + Aplicacion.connectionState.asText();
        title += " [v" + VersionManager.formatVersion(Aplicacion.jarFileName) + "]";

        MainDesktopFrame.getInstance().setTitle(title);
        MainDesktopFrame.getInstance().refreshDefaultMenu();

        // Certificates are reloaded last, once listeners, settings, title and menu reflect the new
        // company.
        Certificates.load();
		
	}

    /**
     * Whether the company keeps the VERI*FACTU registers (the invoice and event registers of the
     * sales menu): its "verifactu" field (43; 1 excluded, 2 VERI*FACTU, 3 not VERI*FACTU) is set and
     * is not "excluded".
     */
    static boolean keepsVerifactuRegisters(LongValue company) {
        Vector conditions = new Vector();
        conditions.add(new FilterCondition(CompanyEntity.getInstance().getItem(43)));
        Vector values = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), conditions, company);
        if (values == null || values.isEmpty()) {
            return false;
        }
        // Only the first value is read, as a single condition was queried.
        Value value = (Value) values.elementAt(0);
        // The field may come back as a reference or as a plain long; either way its numeric state
        // is what gets compared.
        LongValue state = value instanceof ReferenceValue ? ((ReferenceValue) value).getKey() : (LongValue) value;
        // Unset gives false, 1 gives false, 2 and 3 give true.
        return state != null && state.getValue5() != null && state.getValue5() > 1;
    }

    /**
     * Switches by id: it looks up the company's code and item 0 text, and both values are expected
     * back in condition order.
     */
    public void changeCompany(LongValue company) {

        Vector conditions = new Vector();
        conditions.add(new FilterCondition(CompanyEntity.getInstance().getCodeField()));
        conditions.add(new FilterCondition(CompanyEntity.getInstance().getItem(0)));
        Vector vector = DatabaseSession.getInstance().queryByAgent(CompanyEntity.getInstance(), conditions, company);

        // Key is the given id, index 0 the code and index 1 the text used as the display name.
        setCurrentInstallation(new ReferenceValue(company, (NumericValue) vector.elementAt(0), (TextValue) vector.elementAt(1)));

    }

    public LongValue getCurrentCompany() {
        if (currentInstallation == null) return null;
    	return currentInstallation.getKey();
    }

    public ReferenceValue getCurrentInstallation() {
        return currentInstallation;
    }

    /**
     * Returns an empty string rather than null when nothing is selected, so callers can test
     * length or concatenate directly.
     */
    public String getCurrentInstallationName() {
        if (currentInstallation != null) {
            return currentInstallation.getTag().asText();
        }
        return "";
    }
	
	/**
	 * Sets the name filter that the shared selector applies on its next selectCompany.
	 */
	public static void setGlobalFilter(TextValue filter) {
        DatabaseSession.getInstance().reader.filter = filter;
	}
	
	public static void registerPanel(EmpresasButton panel) {
		DatabaseSession.getInstance().reader.addListener(panel);
	}

	/**
	 * Opens the selection dialog on the shared selector.
	 */
	public static void refresh() {
        DatabaseSession.getInstance().reader.selectCompany();
	}
	
	public static void setGlobalInstallation(ReferenceValue empresaActiva) {
        DatabaseSession.getInstance().reader.setCurrentInstallation(empresaActiva);
	}
	
	public static void setGlobalCompany(LongValue company) {
        DatabaseSession.getInstance().reader.changeCompany(company);
	}

	public static LongValue getGlobalCompany() {
        return DatabaseSession.getInstance().reader.getCurrentCompany();
	}

	/** getGlobalCompany() under the name the record views read it by: the current company's id, or null. */
	public static LongValue getCurrentId() {
		return getGlobalCompany();
	}

    public static ReferenceValue getGlobalInstallation() {
        return DatabaseSession.getInstance().reader.getCurrentInstallation();
    }

    /**
     * Returns "" while the session or its selector does not exist yet; the other static helpers
     * expect both to be present.
     */
    public static String getGlobalInstallationName() {
        if (DatabaseSession.getInstance() == null || DatabaseSession.getInstance().reader == null) return "";
        return DatabaseSession.getInstance().reader.getCurrentInstallationName();
    }

}
