/*
 * Edits an attachment field held as text, tracking in mode whether it is empty, holds a stored
 * value, or points at a local file that has not been stored yet. The popup built in setup lets the
 * user pick a file or scan an image into a temporary PNG; either one switches to mode 2 and puts
 * the file name in the host text field. getValue reads a pending file's text through FileStorage,
 * then caches it and moves to mode 1. print uses either the stored value or the local file,
 * depending on the mode.
 */
package com.taltetec.G4100.ui.field;

import com.taltetec.G4100.access.FileStorage;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.nativeloader.NativeLoader;
import com.taltetec.G4100.report.DeviceUtils;
import com.taltetec.G4100.report.FileDialogs;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.ui.panels.ActionMenuItem;
import com.taltetec.G4100.ui.panels.ComponentPanel;
import com.taltetec.G4100.ui.panels.PopupMenuPanel;
import com.taltetec.G4100.ui.panels.RecordToolBar;

import java.awt.Image;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.ImageIcon;

public class AttachmentEditor extends BaseField implements PanelLifecycle
{
	int mode=0;		//0 empty, 1 stored value, 2 local file not yet stored
	/**
	 * Stored text. It is set by setValue2, or by getValue from the pending file's contents, and is
	 * only returned while mode is 1.
	 */
	TextValue value;
	/**
	 * Local file from the picker or the scanner; it is only read while mode is 2.
	 */
	File file;
	
	/**
	 * Text field that shows the attachment's name. print also passes its text to
	 * FileStorage.fetchFile as the file name.
	 */
	TranslatableTextField host;
	
	public AttachmentEditor(FilterCondition f, TranslatableTextField h)
	{
		super(f, new RecordToolBar());
		// Registers this editor as the toolbar's listener.
		getPanel().setListener(this);
		host=h;
    }
	
	public RecordToolBar getPanel()
	{
		return (RecordToolBar)super.getComponent();
	}
	
    @Override
    public void clear2()
    {
    	getPanel().addItem((TextValue)null);
		value=null;
		mode=0;
		getPanel().removeItem(host.getValue2());
    }
    
    @Override
    public void setValue2(Value o)
    {
    	// A non-empty text selects mode 1. An empty text selects mode 0 but is still kept in
    	// value, and getValue then ignores it.
    	if (o instanceof TextValue)
    	{
    		if (((TextValue)o).getText().length()>0)
				mode=1;
			else
				mode=0;
    		
    		value=(TextValue)o;
    		getPanel().addItem((TextValue)o);
			getPanel().removeItem(host.getValue2());
    	}
    	else
    	{
    		// Any other value, null included, leaves value untouched; mode 0 makes getValue ignore
    		// it.
    		mode=0;
    		getPanel().addItem((TextValue)null);
    		getPanel().removeItem(new TextValue(""));
    	}
    }

	@Override
	public Value getValue()
	{
		switch (mode)
		{
			case 0:
				return new TextValue("");
				
			case 1:
				return value;
				
			case 2:
				// Reads the whole pending file as text. On success the result is cached and mode
				// becomes 1, so later calls return it without reading the file again.
				String s2=FileStorage.readFileText(file);
						
				if (s2!=null)
				{
	    	 		value=new TextValue(s2);
					mode=1;
	    		}
				else
				{
	    			Dialogs.showError(Messages.get("errorEnElEnvio"));
            	    // mode stays 2, so the next getValue call tries the read again.
            	    return null;
				}

				return value;
		}
		
		return new TextValue("");
	}

	@Override
	public void reset()
	{
	}

	@Override
	public void addFocusListener2(FocusListener l)	{}
	@Override
	public void addKeyListener2(KeyListener l)	{}
	@Override
	public void attachListeners()	{}
	
	@Override
	public void setup()
	{
    	// A new popup is built on every call and shown next to the toolbar's newButton, offset by
    	// 10,10.
    	PopupMenuPanel	cc1=new PopupMenuPanel();
    	
    	cc1.addChild(new ActionMenuItem(null, Messages.get("nuevo"), e->{
        	file=FileDialogs.pickOpenFile();
        	
        	// A cancelled picker returns null, which leaves mode and the host field unchanged.
        	if (file!=null)
        	{
        		mode=2;
        		host.setValue2(new TextValue(file.getName()));
        		getPanel().removeItem(host.getValue2());
        	}
		}));


    	cc1.addChild(new ActionMenuItem(null, Messages.get("seleccion"), e->{
    		// Both scanner actions need the native library. A failed load or any exception shows
    		// the same unavailable error.
    		if (NativeLoader.load())
    		{
    			try
    			{
    				NativeLoader.selectScanner();
    			}
    			catch (Exception ex)
    			{
					ex.printStackTrace();
					Dialogs.showError(Messages.get("noDisponible"));
    			}
    		}
    		else
    			Dialogs.showError(Messages.get("noDisponible"));
		}));
    	
    	cc1.addChild(new ActionMenuItem(null, Messages.get("escanear"), e->{
    		if (NativeLoader.load())
    		{
    			try
    			{
    				Image image=NativeLoader.scanImage();
    				
    				// A null image leaves the editor as it was.
    				if (image!=null)
    				{
    					// The scanned image is written to a temporary PNG with the prefix "scan"
    					// and is then handled exactly like a picked file.
    					file=FileDialogs.createTempExportable("scan", ".png", new ImageValue(new ImageIcon(image)));
    					mode=2;
    					host.setValue2(new TextValue(file.getName()));
    					getPanel().removeItem(host.getValue2());
    				}
        		}
    			catch (Exception ex)
    			{
					ex.printStackTrace();
					Dialogs.showError(Messages.get("noDisponible"));
    			}
    		}
    		else
    			Dialogs.showError(Messages.get("noDisponible"));
		}));
    	
    	cc1.showAt(getPanel().newButton, 10, 10);
	}
	
	@Override
	public void refresh()
	{
			// Drops both the stored value and any pending file state by returning to mode 0; file
			// is left set, but mode 0 makes getValue ignore it.
			mode=0;
			value=null;
			host.setValue2(new TextValue(""));
			getPanel().removeItem(host.getValue2());
	}

	@Override
	public void print()
	{
		// In mode 0 nothing is printed.
		if (mode==1)
			DeviceUtils.printFile(FileStorage.fetchFile(value.asText(), host.getValue2().asText()));
		else if (mode==2)
			DeviceUtils.printFile(file);
	}
	
	@Override
	public ComponentPanel getComponent()
	{
		return getPanel();
	}
}
