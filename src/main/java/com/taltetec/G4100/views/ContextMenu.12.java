package com.taltetec.G4100.views;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.report.ReportBuilder;
import com.taltetec.G4100.report.accounts.AccountChooser;
import com.taltetec.G4100.report.api.CloseGuard;
import com.taltetec.G4100.report.api.DataSource;
import com.taltetec.G4100.report.data.DatabaseSession;
import com.taltetec.G4100.report.data.FileStorage;
import com.taltetec.G4100.report.grid.SortableTable;
import com.taltetec.G4100.report.i18n.Messages;
import com.taltetec.G4100.model.conditions.FilterCondition;
import com.taltetec.G4100.model.filters.FilterNode;
import com.taltetec.G4100.model.layout.ElementSpec;
import com.taltetec.G4100.model.layout.PrintLayout;
import com.taltetec.G4100.model.tables.AttachmentBaseTable;
import com.taltetec.G4100.model.tables.CollectionsList;
import com.taltetec.G4100.model.tables.DocumentEntity;
import com.taltetec.G4100.model.tables.DocumentoComercial;
import com.taltetec.G4100.model.tables.PersonaTable;
import com.taltetec.G4100.model.tables.Signatures;
import com.taltetec.G4100.model.tables.UnionDocumentos;
import com.taltetec.G4100.model.values.LongValue;
import com.taltetec.G4100.model.values.ReferenceValue;
import com.taltetec.G4100.model.values.TextValue;
import com.taltetec.G4100.model.values.Value;
import com.taltetec.G4100.ui.dialogs.Dialogs;
import com.taltetec.G4100.ui.panels.ComboField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.RadioButtonField;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.ui.theme.ThemeManager;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import javax.swing.ButtonGroup;

public class ContextMenu implements DataSource,CloseGuard {
	AttachmentBaseTable source;
	Vector selection;
	public SortableTable selection2;
	AccountChooser controller = null;
	public int mode = 0;
	LongValue current;
	Vector certificateEntries;

	/**
	 * Shows the signing dialog for a single selected record and opens, creates or stores
	 * the signed document chosen in it.
	 */
	public void showSignDialog(ActionListener listener,LongValue currentValue)
	{
		// Only modes 1 and 3 fill the working selection. Any other mode leaves it empty, so the
		// method does nothing.
		Vector selection3=new Vector();
		if(this.mode==1)
			selection3.add((LongValue) selection.elementAt(0));
		else if(this.mode==3)
			selection3.addAll(selection2.getAllRows());
		// The dialog is offered only for exactly one record. Multiple rows in mode 3, or none, are
		// ignored.
		if(selection3.size()==1)
		{
			Vector param=new Vector();
			param.add(new FilterCondition( source.getAuxiliaryField() ));
			if(source instanceof DocumentoComercial)
				param.add(new FilterCondition( source.getField(3) ));
			else if(source instanceof CollectionsList)
				param.add(new FilterCondition( source.getField(1) ));
			else if(source instanceof PersonaTable)
				param.add(new FilterCondition( source.getOwnerField() ));
			// The first column of the result is the auxiliary field, used in the title. The
			// optional second column is the type-specific field, which becomes the owner
			// reference. Other source types ask for one column, so ref stays 0.
			Vector rs=DatabaseSession.getInstance().queryByAgent(source, param, (LongValue) selection3.firstElement());
			String msg=source.getNameByLevel(1)+" "+((Value) rs.firstElement()).asText();
			LongValue ref=new LongValue(0L);
			if(rs.size()>1)
				if(rs.elementAt(1) instanceof ReferenceValue)
					ref=((ReferenceValue) rs.elementAt(1)).getKey();
				else
					ref=(LongValue) rs.elementAt(1);
			Vector list1=new Vector();
			Vector list2=new Vector();
			UnionDocumentos dud=UnionDocumentos.findUnionDocumentos( source );
			Vector rl=new Vector();
			rl.add( new FilterCondition( dud.getField(0) ) );
			Vector fn=new Vector();
			fn.add(new FilterNode( new FilterCondition( dud.getField(1) ), (Value) selection3.firstElement() ));
			// Collects the ids of all documents already linked to the selected record through the
			// union table.
			Vector rf=DatabaseSession.getInstance().queryOrderedFull(dud, rl, fn, 0, null, null, false );
			Vector port=new Vector();
			for(Vector item:(Vector<Vector>) rf)
				port.add( (LongValue) item.firstElement() );
			rl.clear();
			// Splits the linked documents' signature rows. Rows whose field 2 equals 0 are listed
			// as pending.
			rl.add(new FilterCondition( Signatures.getInstance().getField(0) ));
			fn.clear();
			fn.add(new FilterNode( new FilterCondition( Signatures.getInstance().getField(0) ), port ));
			fn.add(new FilterNode( new FilterCondition( Signatures.getInstance().getField(2) ), new LongValue(0L) ));
			for(Vector item:(Vector<Vector>) DatabaseSession.getInstance().queryByOperationFlag(Signatures.getInstance(),null,rl,fn,true) )
			{
				list1.add( (ReferenceValue) item.firstElement() );
				port.removeElement( ((ReferenceValue) item.firstElement()).getKey() );
			}
			// Dropping the field-2 condition returns the remaining rows as well. Pending ones
			// already in list1 are skipped, so each appears once.
			fn.removeElementAt(1);
			for(Vector item:(Vector<Vector>) DatabaseSession.getInstance().queryByOperationFlag(Signatures.getInstance(),null,rl,fn,true) )
				if(list1.contains( item.firstElement() ))
					continue;
				else
					list2.add( (ReferenceValue) item.firstElement() );
			ComboField combo=new ComboField();
			int selected=0;
			Vector strings=new Vector();
			// Preselects the certificate entry whose value equals currentValue. If several match,
			// the last one wins. If none match, the first entry stays selected.
			for(int i=0;i<certificateEntries.size();i++)
			{
				ElementSpec refer2=(ElementSpec) certificateEntries.get(i);
				strings.add( refer2.name );
				if( refer2.value.equals(currentValue) )
					selected=i;
			}
			combo.addItems( strings );
			if(selected>0)
				combo.setSelectedIndex2(selected);
			WatermarkedPanel panel=new WatermarkedPanel();
			panel.setLayout2( new GridBagLayout() );
			Vector buttons=new Vector();
			ButtonGroup group=new ButtonGroup();
			int y=0;
			for(ReferenceValue item:(Vector<ReferenceValue>) list1)
			{
				buttons.add( new RadioButtonField( item.asText() ) );
				((RadioButtonField)buttons.lastElement()).value=item.getKey();
				group.add( ((RadioButtonField)buttons.lastElement()).getRadioButton() );
				panel.addChild( (ComponentPanel) buttons.lastElement(), new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
				panel.addChild( new HelpLabel( Messages.get( "porFirmar" ) ), new GridBagConstraints(1,y++,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			}
			for(ReferenceValue item:(Vector<ReferenceValue>) list2)
			{
				buttons.add( new RadioButtonField( item.asText() ) );
				// Already signed documents are marked with a negative key
				((RadioButtonField)buttons.lastElement()).value=new LongValue( -item.getValue6() );
				group.add( ((RadioButtonField)buttons.lastElement()).getRadioButton() );
				panel.addChild( (ComponentPanel) buttons.lastElement(), new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
				panel.addChild( new HelpLabel( Messages.get( "firmado" ) ), new GridBagConstraints(1,y++,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			}
			buttons.add( new RadioButtonField( Messages.get("nuevo") ) );
			group.add( ((RadioButtonField)buttons.lastElement()).getRadioButton() );
			panel.addChild( (ComponentPanel) buttons.lastElement(), new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			panel.addChild( combo, new GridBagConstraints(1,y,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0) );
			((RadioButtonField)buttons.firstElement()).setSelected(true);
			// && binds tighter than ||. With a listener and a current value but no existing
			// documents, only the new option exists, so the confirmation dialog is skipped.
			// Otherwise the dialog must return 0 to continue.
			if(listener!=null && currentValue!=null && list1.isEmpty() && list2.isEmpty() || Dialogs.confirmMessageIn( panel, Messages.get("firma") ) == 0)
				for(RadioButtonField item:(Vector<RadioButtonField>) buttons)
					if(item.isSelected())
					{
						// The new-document option gets no value here, so it falls to the creation
						// branch. Positive keys open the pending document. Non-positive keys are
						// signed documents.
						if(item.value instanceof LongValue)
							if(((LongValue) item.value).getValue5()>0L)
								MenuActions.showDocumentWindow((LongValue) item.value, null);
							else
							{
								Vector source=new Vector();
								source.add( new FilterCondition( DocumentEntity.getInstance().getField(13) ) );
								source.add( new FilterCondition( DocumentEntity.getInstance().getField(14) ) );
								// Negating again recovers the document id. For example, -42
								// becomes 42.
								Vector rf2=DatabaseSession.getInstance().queryByAgent(DocumentEntity.getInstance(), source, new LongValue( -((LongValue) item.value).getValue5().longValue() ));
								// If a stored file name is present, the file is fetched and
								// opened. Otherwise the document record itself is shown.
								if(rf2!=null && ((Value) rf2.firstElement()).isNotEmpty() )
									DeviceUtils.openUrl(FileStorage.fetchFile(((Value) rf2.firstElement()).asText(), ((Value) rf2.elementAt(1)).asText()));
								else
									MenuActions.showEntityDetail(DocumentEntity.getInstance(), new LongValue( -((LongValue) item.value).getValue5().longValue() ));
							}
						else
						{
							File file=FileDialogs.createTempFile("aFirmar",".pdf");
							// The certificate entry chosen in the combo supplies both the print
							// layout and the value stored with the document.
							ElementSpec larrak=(ElementSpec) certificateEntries.elementAt(combo.getSelectedIndex3());
							PrintLayout layout=larrak.toElement();
							ReportBuilder.saveToFile(DatabaseSession.getInstance(), source, layout, selection3, file);
							String base64 = FileStorage.readFileText(file);
							Vector fields=new Vector();
							// Fields and values are matched by position, so both lists must keep
							// the same order.
							fields.add(DocumentEntity.getInstance().getField(0));
							fields.add(DocumentEntity.getInstance().getField(7));
							fields.add(DocumentEntity.getInstance().getField(10));
							fields.add(DocumentEntity.getInstance().getField(11));
							fields.add(DocumentEntity.getInstance().getField(15));
							Vector values=new Vector();
							values.add(new TextValue(msg+" ("+Messages.get("firmado")+")"));
							values.add(ref);
							values.add(new TextValue(base64));
							// Spaces in the title become underscores in the file name. For
							// example, "A 15" gives "A_15.pdf".
							values.add(new TextValue(msg.replace(" ", "_")+".pdf"));
							values.add(((ElementSpec) certificateEntries.elementAt(combo.getSelectedIndex3())).value);
							LongValue docId=DatabaseSession.getInstance().firstRecord(DocumentEntity.getInstance(), fields, values, true);
							
							// Enlazar el documento firmado con el registro seleccionado
							
							fields.clear();
							// Field 0 holds the document and field 1 the record, the same pairing
							// the union query above reads. This is how later dialogs find this
							// document.
							fields.add(UnionDocumentos.findUnionDocumentos(source).getField(0));
							fields.add(UnionDocumentos.findUnionDocumentos(source).getField(1));
							values.clear();
							values.add(docId);
							values.add((Value) selection3.firstElement());
							DatabaseSession.getInstance().firstRecord(UnionDocumentos.findUnionDocumentos(source), fields, values, false);
							
							// One signature row is written per image path in the layout, each
							// keyed to the new document.
							Vector images=layout.getImagePaths();
							fields.clear();
							fields.add(Signatures.getInstance().getField(0));
							fields.add(Signatures.getInstance().getField(1));
							for(String str:(Vector<String>) images)
							{
								values.clear();
								values.add(docId);
								values.add(new TextValue(str));
								DatabaseSession.getInstance().firstRecord(Signatures.getInstance(), fields, values, false);
							}
							MenuActions.showDocumentWindow(docId, listener);
						}
						break;
					}
		}
	}
}
