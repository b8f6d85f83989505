/*
 * Shows a five-star rating. Each of the five grid cells holds two overlapping ImagePanels built
 * from the same icon, one in the filled colour and one in the hollow colour. setRating calls
 * setFilled(true) on at most one panel per cell. Both panels start with setFilled(false), so no
 * star is marked until a rating is set.
 */
package com.taltetec.G4100.ui.panels;

import com.taltetec.G4100.icons.IconLoader;
import com.taltetec.G4100.theme.ThemeManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

public class RatingPanel extends WatermarkedPanel {
	Vector filledStars;
	Vector hollowStars;
	public RatingPanel(){
		super();
		filledStars=new Vector();
		hollowStars=new Vector();
		Color filledColor;
		Color hollowColor;
		// The two button colours swap roles under a dark theme, so the filled star stays the
		// contrasting one.
		if (ThemeManager.isDarkTheme()){
			hollowColor=ThemeManager.buttonColors.primary;
			filledColor=ThemeManager.buttonColors.secondary;
		} else {
			hollowColor=ThemeManager.buttonColors.secondary;
			filledColor=ThemeManager.buttonColors.primary;
		}
		setLayout2(new GridBagLayout());
		for (int n=0;n<5;n++){
			filledStars.add(new ImagePanel(IconLoader.load("favoritos.png", ThemeManager.toolbarHeight, ThemeManager.toolbarHeight, false, filledColor)));
			hollowStars.add(new ImagePanel(IconLoader.load("favoritos.png", ThemeManager.toolbarHeight, ThemeManager.toolbarHeight, false, hollowColor)));
			// Both stars of position n go into the same cell (n, 0) and overlap there.
			addChild((ComponentPanel) filledStars.lastElement(), new GridBagConstraints(n,0,1,1,0.0,0.0,GridBagConstraints.CENTER
					,GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
			addChild((ComponentPanel) hollowStars.lastElement(), new GridBagConstraints(n,0,1,1,0.0,0.0,GridBagConstraints.CENTER
					,GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
			((ImagePanel)filledStars.lastElement()).setFilled(false);
			((ImagePanel)hollowStars.lastElement()).setFilled(false);
		}
	}
	/** Other name of setRating. */
	public void showRating(int rating){
		setRating(rating);
	}
	/**
	 * A negative rating clears every panel. Otherwise, positions below rating are filled and the
	 * rest are hollow. For example, a rating of 3 fills cells 0 to 2 and leaves cells 3 and 4
	 * hollow; 0 gives five hollow stars, and 5 or more gives five filled stars.
	 */
	public void setRating(int rating){
		if (rating<0){
			for (int n=0;n<5;n++){
				((ImagePanel)hollowStars.elementAt(n)).setFilled(false);
				((ImagePanel)filledStars.elementAt(n)).setFilled(false);
			}
		} else {
			for (int n=0;n<5;n++){
				if (n<rating){
					((ImagePanel)filledStars.elementAt(n)).setFilled(true);
					((ImagePanel)hollowStars.elementAt(n)).setFilled(false);

				} else {
					((ImagePanel)filledStars.elementAt(n)).setFilled(false);
					((ImagePanel)hollowStars.elementAt(n)).setFilled(true);

				}
			}
		}
	}
}
