package com.taltetec.G4100.a.invoicing;

import com.taltetec.G4100.app.sync.BatchProcessor;
import com.taltetec.G4100.app.ui.field.CampoFecha;
import com.taltetec.G4100.app.MaskFormatter2;
import com.taltetec.G4100.app.access.DatabaseSession;
import com.taltetec.G4100.app.views.ExerciseMenu;
import com.taltetec.G4100.data.field.CodeField;
import com.taltetec.G4100.data.datetime.CalendarDate;
import com.taltetec.G4100.data.datetime.LongValue;
import com.taltetec.G4100.data.datetime.Value;
import com.taltetec.G4100.data.datetime.TextValue;
import com.taltetec.G4100.data.datetime.IntValue;
import com.taltetec.G4100.data.datetime.ReferenceValue;
import com.taltetec.G4100.data.tables.ExpensesTable;
import com.taltetec.G4100.data.tables.AccountingTable;
import com.taltetec.G4100.data.tables.PersonaTable;
import com.taltetec.G4100.data.tables.PaymentMethods;
import com.taltetec.G4100.data.tables.Section;
import com.taltetec.G4100.data.filter.FilterCondition;
import com.taltetec.G4100.data.query.FilterNode;
import com.taltetec.G4100.gui.panels.HelpLabel;
import com.taltetec.G4100.gui.panels.WatermarkedPanel;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.gui.dialog.Dialogs;
import com.taltetec.G4100.gui.theme.ThemeManager;
import com.taltetec.G4100.app.cache.ValueCache;
import com.taltetec.G4100.app.company.CompanySelector;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Utilities for invoice accounting tables
 *
 */
public class InvoiceAccounting {
    /**
     * Checks if the date versus the last consolidation is okay
     * @param window A parent panel to display the frame
     * @param operDate The operation's date
     * @param consolDate The last consolidated date
     * @return The date
     */
    private static CalendarDate showDateConflictDialog( Component window,
    										 CalendarDate operDate,CalendarDate consolDate)
    {
	String selection;
	CampoFecha altdate=new CampoFecha();	
	CalendarDate returnDate;
	//create the panel
	WatermarkedPanel panel=new RefreshListener(altdate);
	panel.a(new GridBagLayout());
	//document date
	panel.a(new HelpLabel(Messages.get("fechaDelDocumento")),new GridBagConstraints
			(0,0,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));	
	panel.a(new HelpLabel(operDate.b())
			,new GridBagConstraints
			(1,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
	//accounting date
	panel.a(new HelpLabel(Messages.get("fechaDeContabilizacion")),new GridBagConstraints
			(0,1,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
	altdate.a(consolDate.a(1));
	panel.a(altdate.m(),new GridBagConstraints
			(1,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
	//display the conflict dialog
	selection=Messages.get("atencionFechaYaConsolidada")+" ("+consolDate.b()+")";
	int response=Dialogs.b(window,panel,selection);
	// Three outcomes reach the caller: null when the dialog is closed or cancelled, a CalendarDate
	// built with false for the NO answer, and the edited date for OK.
	if ((response==JOptionPane.CLOSED_OPTION) || (response==JOptionPane.CANCEL_OPTION))
	    returnDate=null;
	else if (response==JOptionPane.NO_OPTION)
	    returnDate=new CalendarDate(false);
	else							//response==OK_OPTION
	    returnDate=altdate.o();
	return returnDate;
    }

    /**
     * Formats an account code adding trailing zeroes
     * for the account to have the maximum length
     * @param accCode The account code
     * @param codeField The field for knowing the account format
     * @return The formatted code
     */
    public static String formatAccountCode(String accCode,CodeField codeField)
    {
	// The padded length is the full mask width minus the last entry in codes. For example, a width
	// of 10 with a last entry of 3 gives 7. lastElement() throws on an empty codes vector.
	int newLength=MaskFormatter2.totalWidth(codeField)-((Integer)
			codeField.codes.lastElement()).intValue();
	String newCode=padToLength(accCode,newLength);
	return newCode;
    }
    
    /**
     * Pads a code to a certain length adding , if needed,
     * trailing zeroes
     * @param code The code
     * @param newLength The new length
     * @return the new code
     */
    private static String padToLength(String code,int newLength)
    {
	// Codes are padded with trailing zeroes and then cut to the length. For example, "57" at 6
	// becomes "570000" and "5720001" at 6 becomes "572000". A negative length makes substring
	// throw.
	while (code.length()<newLength)
	    code+="0";
	if (code.length()>newLength)
	    code=code.substring(0,newLength);
	return code;
    }
    
    /**
     * Initializes the application values in the
     * configuration table
     */
    @SuppressWarnings("unchecked")
	public static void initDefaults()
    {
	int accLength=3;									// default digits of the last level
	int minLength;
    //take the digits of the last level from the length of the first code found,
    //between 3 and 6
	Vector conditions=new Vector();
	conditions.add(new FilterCondition(PersonaTable.getPersonaTable().I()));
	Vector retrieved=DatabaseSession.getInstance().queryFromStart(PersonaTable.getPersonaTable(),conditions,new Vector());
	if (retrieved!=null)
	{
	    minLength=((Value)retrieved.get(0)).asText().length();
	    // The digits of the last level are clamped to the range 3 to 6. A first code of length 2
	    // keeps 3, length 4 gives 4, and length 9 gives 6.
	    if (minLength>accLength)
	    {
		if (minLength>6)
		    accLength=6;
		else
		    accLength=minLength;
	    }
	}
		    
	// With four digits in the last level this stores "1, 2, 4".
	TextValue text=new TextValue("1, 2, "+accLength);
	Vector assigned=new Vector();
	// Only the fourth slot carries a value, and the three leading nulls keep it in that position.
	// Every applyLookupDefault call below uses the same shape.
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(text);
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("digitos_por_nivel_cuentas"),assigned);
	
	//set default for accounting record
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(3));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(4));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_concepto_haber"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(7));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_c_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(8));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_c_concepto_haber"),assigned);
	//set default for accounting collections
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(9));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_cob_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(10));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_cob_concepto_haber"),assigned);
	//set default for accounting payments
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(15));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_pago_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(16));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_pago_concepto_haber"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(13));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_g_concepto_debe"),assigned);
	assigned=new Vector();
	assigned.add(null);
	assigned.add(null);
	assigned.add(null);
	assigned.add(new IntValue(14));
	DatabaseSession.getInstance().applyLookupDefault(
		ValueCache.findDescriptor("cont_fac_g_concepto_haber"),assigned);
	//copy the expenses from the main connection if there are none
	if (DatabaseSession.getInstance().countFor(ExpensesTable.getInstance(),new Vector())==0)
	{
	    Vector values=DatabaseSession.getMainConnection().queryUnsorted(
		    ExpensesTable.getInstance(),new Vector());
	    BatchProcessor.processBatches(ExpensesTable.getInstance(),values,
		    DatabaseSession.getMainConnection(),null,false);
	}
	
	//set default accounts for the cash and transfer payment methods
	conditions=new Vector();
	conditions.add(new FilterCondition(PaymentMethods.getInstance().o()));
	conditions.add(new FilterCondition(PaymentMethods.getInstance().j()));
	Vector lowerLimits=new Vector();
	// The query only returns rows at or above 0 in the same column that the update below sets.
	lowerLimits.add(new FilterNode(new FilterCondition(PaymentMethods.getInstance().b(2))
		,new LongValue(0L)));
	retrieved=DatabaseSession.getInstance().queryFromStart((Section)PaymentMethods.
		getInstance(),conditions,lowerLimits);
	Vector extInstallations=new Vector();
	Vector extCodes=new Vector();
	for (Vector current : (Vector<Vector>)retrieved)
	{
	    // The match ignores case and accepts both the accented and plain spelling. A description
	    // containing both words takes the cash values, because that test comes first.
	    String desc=((Value)current.get(1)).asText().toLowerCase();
	    if (desc.contains("met\u00e1lico") || desc.contains("metalico"))
	    {
		// extInstallations and extCodes grow together, so the key at index i is paired with the
		// value row at index i.
		extInstallations.add((LongValue)current.get(0));
		extCodes.add(new Vector());
		((Vector)extCodes.lastElement()).add(new LongValue(1L));
		((Vector)extCodes.lastElement()).add(new TextValue("570000"));
		((Vector)extCodes.lastElement()).add(new TextValue("570000"));
	    }
	    else if (desc.contains("transferencia"))
	    {
		extInstallations.add((LongValue)current.get(0));
		extCodes.add(new Vector());
		((Vector)extCodes.lastElement()).add(new LongValue(4L));
		((Vector)extCodes.lastElement()).add(new TextValue("572"));
		((Vector)extCodes.lastElement()).add(new TextValue("572"));
	    }
	}
			   
	// The update runs only when at least one cash or transfer method was found.
	if (!extInstallations.isEmpty())
	{
	    Vector targets=new Vector();
	    targets.add(PaymentMethods.getInstance().b(2));
	    targets.add(PaymentMethods.getInstance().b(5));
	    targets.add(PaymentMethods.getInstance().b(4));
	    DatabaseSession.getInstance().updateAll(PaymentMethods.getInstance(),
		    extInstallations,targets,extCodes);
	}
    }
    
    /**
     * Creates a fiscal year
     * @param accountingYear The accounting year
     * @return The key for the new plan
     */
    public static LongValue createFiscalYear(int accountingYear)
    {
	ReferenceValue currentInstallation=CompanySelector.getGlobalInstallation();
	// When e() is true nothing is created and null is returned, so callers must handle null.
	if (!currentInstallation.e())
	{
	    Vector attributes=new Vector();
	    attributes.add(AccountingTable.getInstance().b(0));
	    attributes.add(AccountingTable.getInstance().b(1));
	    attributes.add(AccountingTable.getInstance().b(3));
	    // The attribute order must match the order of recData below.
	    attributes.add(AccountingTable.getInstance().b(6));
	    attributes.add(AccountingTable.getInstance().b(7));
	    Vector recData=new Vector();
	    recData.add(currentInstallation.i());
	    // The name is the text of k() followed by a space and the year.
	    recData.add(new TextValue(currentInstallation.k().asText()+" "+accountingYear));
	    recData.add(new IntValue(accountingYear));
	    // The range covers the whole calendar year in dd-MM-yyyy form, so year N gives "01-01-N"
	    // through "31-12-N".
	    recData.add(new CalendarDate("01-01-"+accountingYear));
	    recData.add(new CalendarDate("31-12-"+accountingYear));
	    LongValue planCode=DatabaseSession.getInstance().firstRecord(AccountingTable.getInstance(),
	    		attributes,recData,true);
	    // Plan and concepts are loaded under the key just returned, so they must come after
	    // firstRecord.
	    ExerciseMenu.loadPlan(planCode,"planSimplificado.txt",null);
	    ExerciseMenu.loadConcepts(planCode,"simplificado.txt",null);
	    return planCode;
	}
	else
	    return null;
    }
}
