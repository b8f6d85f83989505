/*
 * Builds the start-up wizard as a Menu whose items are added in order: an information page, an
 * ImportPage with five LineTask children, a company page, a series page, a ConfigPage and a page
 * of ExportTask entries for the main tables. Later pages draw on earlier ones. The series query
 * takes its company criterion from the company page, and the two RecordUpdateTask entries tie
 * descriptors found by ValueCache.findDescriptor to the company page and to the series query.
 */
package com.taltetec.G4100.setup.startup;

import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.tables.AccountTable;
import com.taltetec.G4100.tables.AgentTable;
import com.taltetec.G4100.tables.Articles;
import com.taltetec.G4100.tables.CompanyEntity;
import com.taltetec.G4100.tables.PersonaTable;
import com.taltetec.G4100.tables.FamilyTable;
import com.taltetec.G4100.tables.Series;
import com.taltetec.G4100.tables.ProveedorTable;
import com.taltetec.G4100.tables.Warehouse;
import com.taltetec.G4100.tasks2.LineTask;
import com.taltetec.G4100.tasks2.ImportPage;
import com.taltetec.G4100.tasks2.RecordUpdateTask;
import com.taltetec.G4100.tasks2.ConfigOption;
import com.taltetec.G4100.tasks2.ListPage;
import com.taltetec.G4100.tasks2.ConfigPage;
import com.taltetec.G4100.tasks2.CloseTask;
import com.taltetec.G4100.tasks2.QueryTask;
import com.taltetec.G4100.tasks2.CreatePage;
import com.taltetec.G4100.tasks2.ExportTask;
import com.taltetec.G4100.tasks2.Menu;
import com.taltetec.G4100.tasks2.Page;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.app.text.Messages;

import java.util.Vector;

public class StartupWizard extends Menu {

    public StartupWizard() {
        super(Messages.get("asistenteDePuestaEnMarcha"));


        items.add(new Page(Messages.get("informacion"), Messages.get("textoPuestaEnMarcha")));

        // The following lines each take items.lastElement(), so the five LineTask children must be
        // added right after this ImportPage and before any other item. Each child gets the page as
        // parent and one of the numbers 1 to 5.
        items.add(new ImportPage());

        ((Page) items.lastElement()).children.add(new LineTask(((Page) items.lastElement()), 0, new LongValue(1L), 4));
        ((Page) items.lastElement()).children.add(new LineTask(((Page) items.lastElement()), 0, new LongValue(2L), 4));
        ((Page) items.lastElement()).children.add(new LineTask(((Page) items.lastElement()), 0, new LongValue(3L), 4));
        ((Page) items.lastElement()).children.add(new LineTask(((Page) items.lastElement()), 0, new LongValue(4L), 4));
        ((Page) items.lastElement()).children.add(new LineTask(((Page) items.lastElement()), 0, new LongValue(5L), 4));


        // The company page carries a RecordUpdateTask on the descriptor empresa_activa_al_entrar
        // and then a CloseTask, both with the page itself as source.
        CreatePage empresa = new CreatePage(CompanyEntity.getInstance(), "");
        empresa.children.add(new RecordUpdateTask(ValueCache.findDescriptor("empresa_activa_al_entrar"), empresa, 0));
        empresa.children.add(new CloseTask(empresa, 0));

        items.add(empresa);

        Vector seriesItems = new Vector();
        // The input length is taken from field 1 of Series, so the typed reference cannot
        // exceed that column.
        seriesItems.add(new ConfigOption(Messages.get("referencia"), "", Series.getInstance().getField(1).getSize()));
        ListPage serieCv = new ListPage(Messages.get("serie"), "", seriesItems);

        // Looks up the Series record whose field 0 comes from the company page and whose field 1
        // comes from the reference typed on serieCv, so empresa must be built before this query.
        QueryTask formula = new QueryTask(Series.getInstance());
        formula.addCriterion(Series.getInstance().getField(0), empresa, 0);
        formula.addCriterion(Series.getInstance().getField(1), serieCv, 0);
        serieCv.children.add(formula);

        // Listed after the query it reads from, binding that query's result to the descriptor
        // serie_de_cv_por_defecto.
        serieCv.children.add(new RecordUpdateTask(ValueCache.findDescriptor("serie_de_cv_por_defecto"), formula, 0));

        items.add(serieCv);

        items.add(new ConfigPage());

        // Lists one ExportTask per table (persons, suppliers, agents, articles, families,
        // warehouses and accounts), each passed false; only Articles also gets a filter list.
        Page importPage = new Page(Messages.get("importacionGenerica"), Messages.get("textoImportacionGenerica"));


        importPage.children.add(new ExportTask(PersonaTable.getInstance(), false));
        importPage.children.add(new ExportTask(ProveedorTable.getInstance(), false));
        importPage.children.add(new ExportTask(AgentTable.getInstance(), false));

        // Articles are only imported where field 18 of Articles is true.
        Vector filters5 = new Vector();
        filters5.add(new FilterNode(new FilterCondition(Articles.getInstance().getField(18)), new BooleanValue(true)));
        importPage.children.add(new ExportTask(Articles.getInstance(), filters5, false));

        importPage.children.add(new ExportTask(FamilyTable.getInstance(), false));

        importPage.children.add(new ExportTask(Warehouse.getInstance(), false));

        importPage.children.add(new ExportTask(AccountTable.getInstance(), false));


        items.add(importPage);

    }

}
