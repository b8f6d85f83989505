package com.taltetec.G4100.setup.startup;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.core.tables.ArticleTable;
import com.taltetec.G4100.core.tables.CompanyTable;
import com.taltetec.G4100.core.tables.CustomerTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.core.tables.SeriesTable;
import com.taltetec.G4100.core.tables.SupplierTable;
import com.taltetec.G4100.core.tables.WarehouseTable;
import com.taltetec.G4100.core.wizard.ChoiceOption;
import com.taltetec.G4100.tasks2.ChoicePage;
import com.taltetec.G4100.core.wizard.ConfigBinding;
import com.taltetec.G4100.core.wizard.FormField;
import com.taltetec.G4100.core.wizard.FormPage;
import com.taltetec.G4100.core.wizard.PlainPage;
import com.taltetec.G4100.core.wizard.RecordChooser;
import com.taltetec.G4100.core.wizard.RecordLink;
import com.taltetec.G4100.core.wizard.RecordPage;
import com.taltetec.G4100.core.wizard.TableImport;
import com.taltetec.G4100.core.wizard.Wizard;
import com.taltetec.G4100.core.wizard.WizardPage;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

/**
 * Startup wizard. Pages appear in the order they are added to items: information, choice, company,
 * series, plain and generic import.
 */
public class StartupWizard extends Wizard {

    public StartupWizard() {
        super(Messages.get("asistenteDePuestaEnMarcha"));


        items.add(new WizardPage(Messages.get("informacion"), Messages.get("textoPuestaEnMarcha")));

        // The options below attach to items.lastElement(), so nothing may be added to items
        // between this page and its five options.
        items.add(new ChoicePage());

        ((WizardPage) items.lastElement()).elements.add(new ChoiceOption(((WizardPage) items.lastElement()), 0, new LongValue(1L), 4));
        ((WizardPage) items.lastElement()).elements.add(new ChoiceOption(((WizardPage) items.lastElement()), 0, new LongValue(2L), 4));
        ((WizardPage) items.lastElement()).elements.add(new ChoiceOption(((WizardPage) items.lastElement()), 0, new LongValue(3L), 4));
        ((WizardPage) items.lastElement()).elements.add(new ChoiceOption(((WizardPage) items.lastElement()), 0, new LongValue(4L), 4));
        ((WizardPage) items.lastElement()).elements.add(new ChoiceOption(((WizardPage) items.lastElement()), 0, new LongValue(5L), 4));


        // The chosen company record is stored in the configuration entry
        // "empresa_activa_al_entrar".
        RecordPage empresa = new RecordPage(CompanyTable.getInstance(), "");
        empresa.elements.add(new ConfigBinding(ValueCache.findDescriptor("empresa_activa_al_entrar"), empresa, 0));
        empresa.elements.add(new RecordChooser(empresa, 0));

        items.add(empresa);

        Vector seriesItems = new Vector();
        // The input length is taken from field 1 of SeriesTable, so the typed reference cannot
        // exceed that column.
        seriesItems.add(new FormField(Messages.get("referencia"), "", SeriesTable.getInstance().getField(1).getSize()));
        FormPage serieCv = new FormPage(Messages.get("serie"), "", seriesItems);

        // Builds the series key from two pages: field 0 comes from the company chosen earlier and
        // field 1 from the reference typed on this page.
        RecordLink formula = new RecordLink(SeriesTable.getInstance());
        formula.bind(SeriesTable.getInstance().getField(0), empresa, 0);
        formula.bind(SeriesTable.getInstance().getField(1), serieCv, 0);
        serieCv.elements.add(formula);

        // The series resolved by the link is stored in the configuration entry
        // "serie_de_cv_por_defecto".
        serieCv.elements.add(new ConfigBinding(ValueCache.findDescriptor("serie_de_cv_por_defecto"), formula, 0));

        items.add(serieCv);

        items.add(new PlainPage());

        WizardPage importPage = new WizardPage(Messages.get("importacionGenerica"), Messages.get("textoImportacionGenerica"));


        importPage.elements.add(new TableImport(CustomerTable.getInstance(), false));
        importPage.elements.add(new TableImport(SupplierTable.getInstance(), false));
        importPage.elements.add(new TableImport(AgentTable.getInstance(), false));

        // Articles are only imported where field 18 of ArticleTable is true.
        Vector filters5 = new Vector();
        filters5.add(new FilterNode(new FilterCondition(ArticleTable.getInstance().getField(18)), new BooleanValue(true)));
        importPage.elements.add(new TableImport(ArticleTable.getInstance(), filters5, false));

        importPage.elements.add(new TableImport(FamilyTable.getInstance(), false));

        importPage.elements.add(new TableImport(WarehouseTable.getInstance(), false));

        importPage.elements.add(new TableImport(AccountTable.getInstance(), false));


        items.add(importPage);

    }

}
