/*
 * Carries a Section and a vector of items in drag and drop. It offers one OrganizableFlavor built
 * from the section and accepts only flavors whose element equals that section, so a drop target
 * tied to another section is refused.
 */
package com.taltetec.G4100.core.sections;

import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.transfer.ImageTransferable;
import com.taltetec.G4100.transfer.OrganizableFlavor;
import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

public class SectionTransferable extends ImageTransferable
{
	public Section source;


	public SectionTransferable(Section source, Vector items)
	{
		super();
		this.source = source;
		this.items = items;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { new OrganizableFlavor(source) };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		if (flavor instanceof OrganizableFlavor)
		{
			return source.equals(((OrganizableFlavor) flavor).element);
		}
		else
		{
			return false;
		}
	}

	@Override
	public Object getTransferData(DataFlavor flavor)
	{
		return this;
	}

	@Override
	public Image getDragImage()
	{
		if (this.image != null)
		{
			return this.image;
		}
		else
		{

			// Without a set image, the section's icon is loaded as a panelWidth square, recolored
			// as the panel theme says.
			return IconLoader.load(source.getImage(), ThemeManager.panelWidth, ThemeManager.panelWidth, ThemeManager.panelColors.recolorIcons, ThemeManager.panelColors.iconColor).getImage().getImage();
		}
	}

}
