package com.taltetec.G4100.ui.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;

//The header bar with year, month, day and hour info
class RulerPanel extends JPanel {
	
	//The primary calendar being managed
	final CalendarView graph;
	
	//Track the panel width and height so we can figure out when to resize
	int panelWidth, contentHeight;
	
	//The constructor
	RulerPanel(CalendarView f) {
		
		//Init super
		super();
		
		//Save props
		graph = f;
		
		//Init vars
		panelWidth = contentHeight = 1; //Will be sized properly at full render
	}
	
	//Override the paint method to draw our custom graphics
	@Override
	public void paintComponent(Graphics g) {
		
		//Call super for default behavior
		super.paintComponent(g);

		//Width available from the scroll pane
		panelWidth = graph.scroll.getScrollPane().getWidth()-ThemeManager.scrollBarWidth;
		
		//Init vars
		final int boxWidth = ThemeManager.scale(((graph.visibleValues.size() > 0 && graph.visibleValues.firstElement() != null)?200:0));
		// Room left for the day columns after the key box and a margin on each side.
		final int availableWidth = panelWidth-boxWidth-(graph.margin*2);
		final int daysToView = graph.getDaysVisible();
		// Per-day width stays a float so rounding does not pile up across columns, e.g. (1000 - 1)
		// / 7 ≈ 142.71 px.
		final float width = (float)(availableWidth-graph.gap)/daysToView;
		int y = graph.margin;
		Font font = ThemeManager.bodyFont;
		// The smallest slot a label needs is the width of a two-digit "88" plus a margin.
		final int labelWidth = ((Graphics2D)g).getFontMetrics(font).stringWidth("88")+graph.margin;		
		
		//Set rendering hints
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);  
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);  
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);

		//Set the font
		g.setFont(font);
		
		//First and last visible dates
		final CalendarDate d = graph.pageDate.addDays(-((daysToView-1)/2));
		// The range is centred on currentDate. 7 days give 3 before and 3 after; 6 days give 2
		// before and 3 after, because the half is rounded down.
		final CalendarDate dd = d.addDays(daysToView-1);
		
		//Track start and end points for headings
		Vector<Point> years = new Vector<Point>();
		Vector<String> yearLabels = new Vector<String>();
		Vector<Point> months = new Vector<Point>();
		Vector<String> monthLabels = new Vector<String>();
		// The -1 values mean no group is open yet, so the first date starts a group without saving
		// an empty one.
		int startYear=-1;
		int startYearX=-1;
		int startMonth=-1;
		int startMonthX=-1;
		int offset=0;
		for(CalendarDate dp=d; dp.compareWith(dd)<=0; dp=dp.addDays(1)) {
			
			//Detect a new year
			if(startYear!=dp.getYear()) {

				//Save the last year header
				if(startYearX!=-1) {
					// Each Point holds the start day offset in x and the end offset, exclusive, in
					// y.
					years.add(new Point(startYearX, offset));
					yearLabels.add(String.valueOf(startYear));
				}
				
				//New year
				startYearX=offset;
				startYear=dp.getYear();
			}

			//Detect a new month
			if(startMonth!=dp.getMonth()) {

				//Save the last month header
				if(startMonthX!=-1) {
					months.add(new Point(startMonthX, offset));
					monthLabels.add(Messages.monthName(startMonth-1));
				}
				
				//New month
				startMonthX=offset;
				startMonth=dp.getMonth();
			}
			 
			//Increment offset counter
			offset++;
		}
			
		//Save the last year header
		years.add(new Point(startYearX, offset));
		// The loop never saves the last open group, so it is closed here at the final offset. Its
		// label comes from dd, which is in that same group.
		yearLabels.add(String.valueOf(dd.getYear()));
		
		//Save the last month header
		months.add(new Point(startMonthX, offset));
		// monthName takes a zero-based index, hence the month minus one as in the loop.
		monthLabels.add(Messages.monthName(dd.getMonth()-1));

		//Draw year headers when needed based on days displayed
		g.setColor(ThemeManager.foregroundColor);
		// Years are drawn only when the range crosses a year boundary. With one group the row is
		// skipped and y does not advance.
		if(years.size() > 1) {
			for(int i=0; i<years.size(); i++) {
				int x = (int)(boxWidth+graph.margin+(width*years.elementAt(i).x));
				g.fillRect(x, y, graph.gap, graph.headerHeight);
				int widthToUse = g.getFontMetrics().stringWidth(yearLabels.elementAt(i));
				// The span is the group's day count times the day width, less the divider; the
				// label is centred in it.
				int totalWidth = (int)((years.elementAt(i).y-years.elementAt(i).x)*width-graph.gap);
				g.drawString(yearLabels.elementAt(i), x+graph.gap+((totalWidth-widthToUse)/2), y+graph.headerHeight-graph.gap-g.getFontMetrics().getDescent());
			}
			g.fillRect(boxWidth+graph.margin, y+graph.headerHeight-graph.gap, (int)(daysToView*width), graph.gap);  //horizontal line
			g.fillRect((int)(boxWidth+graph.margin+(daysToView*width)), y, graph.gap, graph.headerHeight);  //ending vertical line
			y+=graph.headerHeight; //Increment Y by the entire ruler section
		}
		
		//Draw month headers when needed based on days displayed
		if(months.size() > 1) {
			for(int i=0; i<months.size(); i++) {
				int x = (int)(boxWidth+graph.margin+(width*months.elementAt(i).x));
				g.fillRect(x, y, graph.gap, graph.headerHeight);
				int widthToUse = g.getFontMetrics().stringWidth(monthLabels.elementAt(i));
				int totalWidth = (int)((months.elementAt(i).y-months.elementAt(i).x)*width-graph.gap);
				g.drawString(monthLabels.elementAt(i), x+graph.gap+((totalWidth-widthToUse)/2), y+graph.headerHeight-graph.gap-g.getFontMetrics().getDescent());
			}
			g.fillRect(boxWidth+graph.margin, y+graph.headerHeight-graph.gap, (int)(daysToView*width), graph.gap);  //horizontal line
			g.fillRect((int)(boxWidth+graph.margin+(daysToView*width)), y, graph.gap, graph.headerHeight);  //ending vertical line
			y+=graph.headerHeight; //Increment Y by the entire ruler section
		}
		
		//Draw day headers when needed based on days displayed that can easily be displayed (at least two digits each can fit)
		int increment = 1;
		if(daysToView > 1) {
			// Days are skipped until a label fits. With width 10, labelWidth 20 and gap 1,
			// increment becomes 3, since 30 ≥ 21.
			while(width*increment < labelWidth+graph.gap) 
				increment++;
			offset=0;
			for(CalendarDate dp=d; dp.compareWith(dd)<=0; dp=dp.addDays(increment)) {
				int x = (int)(boxWidth+graph.margin+(width*offset));
				g.fillRect(x, y, graph.gap, graph.headerHeight);
				int widthToUse = g.getFontMetrics().stringWidth(String.valueOf(dp.getDayOfMonth()));
				int totalWidth = (int)(width*increment-graph.gap);
				g.drawString(String.valueOf(dp.getDayOfMonth()), x+graph.gap+((totalWidth-widthToUse)/2), y+graph.headerHeight-graph.gap-g.getFontMetrics().getDescent());
				offset+=increment;
			}
			g.fillRect(boxWidth+graph.margin, y+graph.headerHeight-graph.gap, (int)(daysToView*width), graph.gap);  //horizontal line
			g.fillRect((int)(boxWidth+graph.margin+(daysToView*width)), y, graph.gap, graph.headerHeight);  //ending vertical line
			y+=graph.headerHeight; //Increment Y by the entire ruler section
		}

		//Draw hour headers when at least six labels per day can fit
		if(width/6 >= labelWidth) {
			
			//Label every 4 hours
			increment = 4;
			if(width/8 >= labelWidth) {
				
				//Label every 3 hours
				increment = 3;
				if(width/12 >= labelWidth) {
					
					//Label every 2 hours
					increment = 2;
					if(width/24 >= labelWidth) {
						
						//Label every hour
						increment = 1;
					}
				}
			}
			
			for(int day=0; day<daysToView; day++) {
				for(int hour=0; hour<24; hour+=increment) {
					// The day's start plus the hour's fraction of that day's width.
					int x = (int)(boxWidth+graph.margin+(width*day)+((width*hour)/24));
					g.fillRect(x, y, graph.gap, graph.headerHeight);
					int widthToUse = g.getFontMetrics().stringWidth(String.valueOf(hour));
					int totalWidth = (int)((width*increment)/24);
					g.drawString(String.valueOf(hour), x+graph.gap+((totalWidth-widthToUse)/2), y+graph.headerHeight-graph.gap-g.getFontMetrics().getDescent());
				}
			}
			g.fillRect(boxWidth+graph.margin, y+graph.headerHeight-graph.gap, (int)(daysToView*width), graph.gap);  //horizontal line
			g.fillRect((int)(boxWidth+graph.margin+(daysToView*width)), y, graph.gap, graph.headerHeight);  //ending vertical line
			y+=graph.headerHeight; //Increment Y by the entire ruler section
		}
		
		//Save the content height
		contentHeight = y;

		//Highlight weekends, which span weekdays 5 and 6
		g.setColor(new Color(ThemeManager.disabledBackground.getRed(), ThemeManager.disabledBackground.getGreen(), ThemeManager.disabledBackground.getBlue(), 25));
		// The shading spans the full ruler height measured above, so it runs after all rows are
		// drawn.
		CalendarDate dp=d;
		offset=0;
		
		//Starting on the last weekend day only that day is highlighted
		if(dp.getWeekday() == 6) {
			g.fillRect((int)(boxWidth+graph.margin+(width*offset)+(graph.gap/2)), graph.margin, (int)(width), contentHeight);
			dp=dp.addDays(1);
			offset++;
		}
		while(dp.compareWith(dd)<=0) {
			
			//Detect weekend start
			if(dp.getWeekday() == 5) {
				g.fillRect((int)(boxWidth+graph.margin+(width*offset)+(graph.gap/2)), graph.margin, (int)(width*2), contentHeight);
				dp=dp.addDays(7); //jump to the next weekend
				offset+=7;
				continue;
			}
			
			//Jump to the weekend start
			int daysToWeekend = 5-dp.getWeekday();
			dp=dp.addDays(daysToWeekend);
			offset+=daysToWeekend;
		}
		
		//Adjust the preferred size of the panel to match drawing
		if(this.getPreferredSize().width != panelWidth || this.getPreferredSize().height != contentHeight) {
			this.setPreferredSize(new Dimension(panelWidth, contentHeight));
			this.setSize(panelWidth, contentHeight);
			this.setMinimumSize(new Dimension(panelWidth, contentHeight));
			
			//Update the scroll's UI
			SwingUtilities.invokeLater(()->{
				// The UI refresh is deferred until after this paint so layout does not run inside
				// painting.
				graph.getPanel().updateUI();
			});
		}
	}
}
