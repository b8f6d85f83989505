/*
 * Builds a screen with a vertical sector menu on the left and a scrollable detail panel in the
 * centre. Choosing a menu entry calls loadSector, which rebuilds the detail panel from that
 * sector's properties resource: one label and control per setting, plus a help box for sectors
 * with a nonzero id. loadSector also refills the parallel vectors items and itemPanels, and save()
 * later reads them to push each control's current value through DatabaseSession. save therefore
 * always acts on the most recently loaded sector. The constructor loads sector 0, so these vectors
 * are filled before save can run.
 */
package com.taltetec.G4100.cache;

import com.taltetec.G4100.access.DatabaseSession;
import com.taltetec.G4100.app.access.HelpApiClient;
import com.taltetec.G4100.borders.StyledTitledBorder;
import com.taltetec.G4100.drawing.ElementFactory;
import com.taltetec.G4100.forms.panels.BasePanel;
import com.taltetec.G4100.menu.MenuItem;
import com.taltetec.G4100.report.MenuActions;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.BaseField;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.HtmlPane;
import com.taltetec.G4100.ui.panels.ImageButton;
import com.taltetec.G4100.ui.panels.ScrollPanel;
import com.taltetec.G4100.ui.panels.VerticalMenuPanel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.util.OrderedProperties;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.json.JSONObject;

public class SectorPanel {
	WatermarkedPanel rootPanel,detailPanel;
	/**
	 * sectorNames, sectorKeys and sectorIds are parallel: index n gives a sector's menu caption,
	 * resource file name and help code.
	 */
	final String[] sectorNames=new String[] {
		Messages.get("general"),
		Messages.get("papeleria")+"/"+Messages.get("libreria"),
		Messages.get("supermercados"),
		Messages.get("electrodomesticos")+" "+Messages.get("ventaAlPublico"),
		Messages.get("cashCarry")+" "+Messages.get("mayorista"),
		Messages.get("alimentacion")+" "+Messages.get("ventaAlPublico"),
		Messages.get("materialesConstruccion"),
		Messages.get("suministrosHospitalarios"),
		Messages.get("tallerMecanico"),
		Messages.get("servicios") 
		};
	final String[] sectorKeys=new String[] {
		"general",
		"papeleria",
		"supermercados",
		"electrodomesticos",
		"cashcarry",
		"alimentacion",
		"materialesconstruccion",
		"suministroshospitalarios",
		"tallermecanico",
		"servicios"
		};

	/**
	 * A 0 here means the sector has no help topic; loadSector then adds only a spacer label.
	 */
	final int[] sectorIds=new int[] {0,4551,4552,4632,4633,4634,4635,4636,4637,4869};
	/**
	 * items holds Setting descriptors and itemPanels their BasePanels at matching indices; both
	 * are replaced on every loadSector call.
	 */
	Vector items,itemPanels;
	
	public SectorPanel() {
    	VerticalMenuPanel menu=new VerticalMenuPanel(ThemeManager.scale(300),null);
		MenuItem menuItem=new MenuItem(0,Messages.get("sectores"),null,null,null,null,null);
		for(int n=0;n<sectorNames.length;n++) {
			// Copying n into the final j lets each lambda capture its own index; menu ids start at
			// 1, so menu item 1 loads sector 0.
			final int j=n;
	        menuItem.addChild(new MenuItem(n+1,sectorNames[n],menuItem,null,null,(e)->loadSector(j),null));
			}
	    menu.populate(menuItem,false);
		detailPanel=new WatermarkedPanel();
		detailPanel.setLayout2(new GridBagLayout());
		rootPanel=new WatermarkedPanel();
		rootPanel.setLayout2(new BorderLayout());
		rootPanel.addChild(menu,BorderLayout.WEST);
		rootPanel.addChild(new ScrollPanel(detailPanel),BorderLayout.CENTER);
		loadSector(0);
		}

	/**
	 * Runs on every sector change. It clears the detail panel, lays out one row per property, then
	 * adds the help block, and finally refreshes the UI.
	 */
	private void loadSector(int sectorNumber) {
		WatermarkedPanel panel;
		try {
			items=new Vector();
			itemPanels=new Vector();
			detailPanel.removeAllChildren();
			OrderedProperties p=new OrderedProperties();
			// The resource name comes from sectorKeys; for example, sector 1 reads
			// papeleria.properties.
			p.load(Messages.class.getResourceAsStream("/com/estudioinformatica/G4100/datos/configuraciones/"+sectorKeys[sectorNumber]+".properties"));
			int y=0;
			for(Enumeration e=p.propertyNames();e.hasMoreElements();) {
				String key=(String)e.nextElement();
				String value=p.getProperty(key);
				// Each property key must map to a setting descriptor, whose parseValue converts
				// the stored text into the control's value.
				Setting f=ValueCache.findDescriptor(key);
				BasePanel fp=ElementFactory.createElementFromRecord(f);
				((BaseField)fp.getControls().lastElement()).setValue2(f.parseValue(value));
				// Labels go in column 0, aligned east; controls go in column 1, aligned west with
				// horizontal weight 1.0. Both share row y.
				detailPanel.addChild((ComponentPanel)fp.getLabels().lastElement(),new GridBagConstraints(0,y,1,1,0.0,0.0,GridBagConstraints.EAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				detailPanel.addChild((ComponentPanel)fp.getComponents().lastElement(),new GridBagConstraints(1,y,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
				items.add(f);
				itemPanels.add(fp);
				y++;
				}
			// An else on this outer if handles sector 0 only; a nonzero sector whose help lookup
			// returns null gets neither help box nor spacer.
			if(sectorIds[sectorNumber]!=0) {
				JSONObject o=HelpApiClient.getHelpByCode(sectorIds[sectorNumber],false);
				String help="";
				if(o!=null) {
					try {
						// If the JSON lacks data[0].texto_corto, the exception is swallowed and
						// help stays empty, so an empty help box is still shown.
						help=o.getJSONArray("data").getJSONObject(0).getString("texto_corto");
						} catch(Exception e) {
						// ignore
						}
					// The help panel width is the detail panel's current width minus the scroll
					// bar width and a scaled 380.
					panel=new WatermarkedPanel(detailPanel.getPanel().getSize().width-ThemeManager.scrollBarWidth-ThemeManager.scale(380));
					panel.setLayout2(new GridBagLayout());
					panel.setBorder2(new StyledTitledBorder(Messages.get("ayuda")));
					panel.addChild(new HtmlPane(help,true),new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(10,10,10,10),0,0));
					// The help block spans both columns in the row after the last setting. Its
					// button goes one row lower and opens the sector's help topic.
					detailPanel.addChild(panel,new GridBagConstraints(0,y,2,1,1.0,1.0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL,new Insets(10,20,20,20),0,0));
					ImageButton b=new ImageButton("ayuda.png",ThemeManager.largeSpacing);
					b.addActionListener3(event->MenuActions.showHelpForTopic(sectorIds[sectorNumber]));
					detailPanel.addChild(b,new GridBagConstraints(0,y+1,2,1,1.0,0.0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
					}
				} else
				detailPanel.addChild(new HelpLabel(" "),new GridBagConstraints(0,y,2,1,0.0,1.0,GridBagConstraints.SOUTHEAST,GridBagConstraints.NONE,ThemeManager.smallInsets,0,0));
			} catch(IOException e) {
			throw new RuntimeException(e);
			}
		rootPanel.getPanel().updateUI();
		}
	
	/**
	 * Walks items and itemPanels in parallel. For each one it sends the value of the panel's last
	 * control to applyLookupDefault.
	 */
	public void save() {
		for(int n=0;n<items.size();n++) {
			Vector changed=new Vector();
			// The new value must sit at index 3, so the first three slots are filled with nulls.
			changed.add(null);
			changed.add(null);
			changed.add(null);
			changed.add(((BaseField)(((BasePanel)itemPanels.get(n)).getControls().lastElement())).getValue());
			DatabaseSession.getInstance().applyLookupDefault((Setting)items.get(n),changed);
			}
		}
	
	public WatermarkedPanel getRootPanel() {
		return rootPanel;
		}
	}
