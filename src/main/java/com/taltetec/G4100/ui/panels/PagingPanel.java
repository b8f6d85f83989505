/*
 * Builds a single-row toolbar that pages through a SortableTable and switches its views. The
 * constructor creates the labels, the page-size field and the buttons, wires each button's action
 * to a call on the table, then places the controls in one GridBagLayout row, adding some only when
 * the hasEdit, hasView, hasCalendar or hasMap flags allow. In the other direction, the table calls
 * showPagingStatus, showDateStatus or showCustomStatus, directly or through the update overloads,
 * to rewrite the record and page labels after each load. The page-size field and the right-click
 * view listeners also call back into the table.
 */
package com.taltetec.G4100.ui.panels;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.ButtonGroup;

import com.taltetec.G4100.a.menu.SortableTable;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.field.IntegerField;

/**
 * Barra de paginado. Tiene limite de registros por pagina y navegacion.
 */
public class PagingPanel extends WatermarkedPanel
{
	/**
	 * Tabla a la cual se asocia el panel.
	 */
	SortableTable listener;

	/**
	 * Control de resultados.
	 */
	HelpLabel recordsLabel,
	          selectedLabel,
			  pageSizeLabel,
			  pageLabel;

	/**
	 * Limite de registros superado.
	 */
	HelpLabel limitExceededLabel;

	/**
	 * Control de cantidad de registros por pagina.
	 */
	IntegerField pageSizeField;

	/**
	 * Control de navegacion.
	 */
	ImageButton randomButton,
	            firstButton,
	            previousButton,
	            nextButton,
	            lastButton,
	            changeButton,
	            viewButton;

	/**
	 * Modo de edicion.
	 */
	public ToggleButtonPanel editButton;

	/** Other name of editButton: the button that turns on the editing of the columns. */
	public ToggleButtonPanel configButton;

	/**
	 * Boton de desglose.
	 */
	ToggleButtonPanel breakdownButton;

	/**
	 * Botones de vistas.
	 */
	public ToggleButtonPanel tableButton,
                             monthButton,
	                         weekButton,
					         dayButton,
					         timelineButton,
	                         mapButton;

	/**
	 * Constructor.
	 * @param _listener tabla A la cual se asocia el panel.
	 * @param _pageSize cantidad de registros por pagina inicial.
	 * @param hasEdit tiene modo de edicion.
	 * @param hasView tiene boton de ver.
	 * @param hasCalendar tiene vistas de calendario.
	 * @param hasMap tiene vista de mapa.
	 */
	public PagingPanel(SortableTable _listener, int _pageSize,
			           boolean hasEdit, boolean hasView, boolean hasCalendar,
			           boolean hasMap)
	{
		// Stored first because every button handler below reads this field when it is clicked, not
		// when it is created.
		listener = _listener;

		// Creacion de controles.
		recordsLabel = new HelpLabel(Messages.format("mostrando1registrosDe2",
				                                     new String[] { "0", "0" }));

		// A four-digit sample text sizes the label so that its width stays fixed as the count
		// changes; setSelectedCount(0) replaces the text afterwards.
		String sel = "Sel. (9999)";
		selectedLabel = new HelpLabel(sel);
		// The width is the sample's pixel width in the label's own font plus 20, and the height is
		// the theme's toolbar height.
		selectedLabel.setSize2(new Dimension((selectedLabel.getLabel().
				   getFontMetrics(selectedLabel.getLabel().getFont()).
				   stringWidth(selectedLabel.getText3()) +
				  20), ThemeManager.toolbarHeight));

		limitExceededLabel = new HelpLabel(Messages.get("limiteDeRegistrosSuperado"));
		limitExceededLabel.getLabel().setForeground(ThemeManager.darkRed);
		// Hidden until setLimitExceeded, or its alias setLimitReached, passes true.
		limitExceededLabel.setVisible2(false);

		// Must follow the setSize2 call above; otherwise the width would be measured from the
		// shorter text "Sel. (0)".
		setSelectedCount(0);

		pageSizeLabel = new HelpLabel(Messages.get("limitePorPagina"));
		pageSizeField = new IntegerField(5);
		pageSizeField.setValue2(new IntValue(_pageSize));
		// Each key release reads the field and passes the number to the table's setMaxRows, so the
		// page size changes while the user types; text that cannot be read as a number sends 0.
		pageSizeField.addKeyListener2(new PageSizeKeyListener(this));

		randomButton = new ImageButton("trebol.png", ThemeManager.mediumSpacing);
		randomButton.setTooltip(Messages.get("muestraAleatoria"));
		randomButton.addActionListener3(event ->
		{
			listener.goToLastPage();
		});

		firstButton = new ImageButton("primero.png", ThemeManager.mediumSpacing);
		firstButton.setTooltip(Messages.get("primero"));
		firstButton.addActionListener3(event ->
		{
			listener.goToFirstPage();
		});

		previousButton = new ImageButton("anterior.png", ThemeManager.mediumSpacing);
		previousButton.setTooltip(Messages.get("anterior"));
		previousButton.addActionListener3(event ->
		{
			listener.goToPreviousPage();
		});

		// Shows page 0 of 0 until the table's first status call.
		pageLabel = new HelpLabel(Messages.format("pagina1De2",
								  new String[] { "0", "0" }));

		nextButton = new ImageButton("siguiente.png", ThemeManager.mediumSpacing);
		nextButton.setTooltip(Messages.get("siguiente"));
		nextButton.addActionListener3(event ->
		{
			listener.moveNext();
		});
		lastButton = new ImageButton("ultimo.png", ThemeManager.mediumSpacing);
		lastButton.setTooltip(Messages.get("ultimo"));
		lastButton.addActionListener3(event ->
		{
			listener.findValue();
		});

		editButton = new ToggleButtonPanel("editar.png", ThemeManager.mediumSpacing);
		// Both fields hold the same toggle, so a change made through either name affects one
		// button.
		configButton = editButton;
		editButton.setToolTipText2(Messages.get("editar"));
		// The handler passes the toggle's new state to the table's setActive with true as the
		// second argument and enables or disables changeButton to match. changeButton is assigned
		// further down; that order works because the handler runs only on a click after
		// construction.
		editButton.addActionListener5(event ->
		{
			listener.setActive(editButton.isSelected3(), true);
			changeButton.setActive(editButton.isSelected3());
		});

		viewButton = new ImageButton("ver.png", ThemeManager.mediumSpacing);
		viewButton.setTooltip(Messages.get("ver"));
		viewButton.addActionListener3(event ->
		{
			listener.applyToSelection();
		});

		changeButton = new ImageButton("varita.png", ThemeManager.mediumSpacing);
		changeButton.setTooltip(Messages.get("cambiar"));
		changeButton.addActionListener3(event ->
		{
			listener.applyToSelection2();
		});

		breakdownButton = new ToggleButtonPanel("cajon.png", ThemeManager.mediumSpacing);
		breakdownButton.setToolTipText2(Messages.get("desglose"));
		breakdownButton.addActionListener5(event ->
		{
			listener.toggleSelection();
			listener.activateCurrent();
		});

		// The six view toggles exist only when calendar or map views are requested; otherwise
		// these fields stay null, so showDateStatus and showCustomStatus, which select them, apply
		// only to panels built with one of these flags.
		if (hasCalendar || hasMap)
		{
			tableButton = new ToggleButtonPanel("tabla.png", ThemeManager.mediumSpacing);
			monthButton = new ToggleButtonPanel("eventos.png", ThemeManager.mediumSpacing);
			weekButton = new ToggleButtonPanel("columnas.png", ThemeManager.mediumSpacing);
			dayButton = new ToggleButtonPanel("cuadro.png", ThemeManager.mediumSpacing);
			timelineButton = new ToggleButtonPanel("timeline.png", ThemeManager.mediumSpacing);
			mapButton = new ToggleButtonPanel("mapa.png", ThemeManager.mediumSpacing);

			tableButton.setToolTipText2(Messages.get("tabla"));
			monthButton.setToolTipText2(Messages.get("mes"));
			weekButton.setToolTipText2(Messages.get("semana"));
			dayButton.setToolTipText2(Messages.get("dia"));
			timelineButton.setToolTipText2(Messages.get("cronograma"));
			mapButton.setToolTipText2(Messages.get("plano"));

			// The group keeps at most one view toggle selected; the table view starts selected,
			// which matches mode 0.
			ButtonGroup group = new ButtonGroup();
			group.add(tableButton.toggleButton());
			group.add(monthButton.toggleButton());
			group.add(weekButton.toggleButton());
			group.add(dayButton.toggleButton());
			group.add(timelineButton.toggleButton());
			group.add(mapButton.toggleButton());
			tableButton.setSelected3(true);

			// This local variable shadows the table field, so the handler reaches the field as
			// this.listener. One handler serves all six toggles and checks which toggle is now
			// selected rather than which one was clicked: table 0, month 1, week 2, timeline 3,
			// day 4, map 5, always with false as the second argument.
			ActionListener listener =
					event ->
			{
				if (tableButton.isSelected3())
					this.listener.setMode(0, false);
				else
				if (monthButton.isSelected3())
					this.listener.setMode(1, false);
				else
				if (weekButton.isSelected3())
					this.listener.setMode(2, false);
				else
				if (timelineButton.isSelected3())
					this.listener.setMode(3, false);
				else
				if (dayButton.isSelected3())
					this.listener.setMode(4, false);
				else
				if (mapButton.isSelected3())
					this.listener.setMode(5, false);
			};

			tableButton.addActionListener5(listener);
			monthButton.addActionListener5(listener);
			weekButton.addActionListener5(listener);
			timelineButton.addActionListener5(listener);
			dayButton.addActionListener5(listener);
			mapButton.addActionListener5(listener);

			// Right clicks on the calendar and map toggles go to separate listeners that call
			// setMode with the same mode number but true as the second argument; the table toggle
			// has no such listener.
			monthButton.addMouseListener2(new MonthViewMouseListener (this, _listener));
			weekButton.addMouseListener2(new WeekViewMouseListener (this, _listener));
			dayButton.addMouseListener2(new DayViewMouseListener (this, _listener));
			timelineButton.addMouseListener2(new TimelineViewMouseListener (this, _listener));
			mapButton.addMouseListener2(new MapViewMouseListener(this, _listener));

		}

		// Distribucion de componentes.
		setLayout2(new GridBagLayout());

		// All controls share row 0, at columns 0 to 20 in this order; a column whose control the
		// flags leave out simply stays empty.
		addChild(recordsLabel,
				 new GridBagConstraints(0, 0, 1, 1, 0, 0,
	        	         				   GridBagConstraints.WEST,
	        	          				   GridBagConstraints.NONE,
	        	         				   ThemeManager.smallInsets, 0, 0));

		// The wider left inset of 25 scaled units sets the selection count apart from the record
		// count.
		addChild(selectedLabel,
				 new GridBagConstraints(1, 0, 1, 1, 0, 0,
	        	         				   GridBagConstraints.WEST,
	        	          				   GridBagConstraints.NONE,
	        	         				   new Insets(ThemeManager.scale(5),
	        	         				   		      ThemeManager.scale(25),
	        	         				   		      ThemeManager.scale(5),
	        	         				   		      ThemeManager.scale(5)), 0, 0));

		addChild(pageSizeLabel,
				 new GridBagConstraints(2, 0, 1, 1, 0, 0,
	        	         				   GridBagConstraints.WEST,
	        	          				   GridBagConstraints.NONE,
	        	         				   ThemeManager.smallInsets, 0, 0));

		addChild(pageSizeField.getInput(),
				 new GridBagConstraints(3, 0, 1, 1, 0, 0,
	        	         				   GridBagConstraints.WEST,
	        	          				   GridBagConstraints.NONE,
	        	         				   ThemeManager.smallInsets, 0, 0));

		addChild(limitExceededLabel,
				 new GridBagConstraints(4, 0, 1, 1, 0, 0,
	        	         				   GridBagConstraints.WEST,
	        	          				   GridBagConstraints.NONE,
	        	         				   ThemeManager.smallInsets, 0, 0));

		// Optional buttons are added only when their flag is set, but they are created and wired
		// above either way.
		if (hasView)
			addChild(viewButton,
					 new GridBagConstraints(5, 0, 1, 1, 0, 0,
						    				GridBagConstraints.EAST,
						    				GridBagConstraints.NONE,
						    				new Insets(ThemeManager.scale(5),
						    					       ThemeManager.scale(25),
									   		           ThemeManager.scale(5),
									   		           ThemeManager.scale(5)), 0, 0));

		if (hasEdit)
			addChild(editButton,
					 new GridBagConstraints(6, 0, 1, 1, 0, 0,
						    				GridBagConstraints.EAST,
						    				GridBagConstraints.NONE,
						    				ThemeManager.smallInsets, 0, 0));

		// changeButton and breakdownButton are added whatever hasEdit says.
		addChild(changeButton,
				 new GridBagConstraints(7, 0, 1, 1, 0, 0,
	        	         				GridBagConstraints.WEST,
	        	          				GridBagConstraints.NONE,
	        	         				ThemeManager.smallInsets, 0, 0));

		addChild(breakdownButton,
				 new GridBagConstraints(8, 0, 1, 1, 0, 0,
        	         					GridBagConstraints.WEST,
        	          					GridBagConstraints.NONE,
        	         					ThemeManager.smallInsets, 0, 0));

		// The table toggle appears whenever any other view toggle does, with a 35-unit left gap
		// that separates the view group.
		if (hasCalendar || hasMap)
		{
			addChild(tableButton,
					 new GridBagConstraints(9, 0, 1, 1, 0, 0,
	        	         					GridBagConstraints.WEST,
	        	          					GridBagConstraints.NONE,
	        	         					new Insets(ThemeManager.scale(5),
				   		    				   	       ThemeManager.scale(35),
					   		    				       ThemeManager.scale(5),
					   		    				       ThemeManager.scale(5)), 0, 0));
		}

		if (hasCalendar)
		{
			addChild(monthButton,
					 new GridBagConstraints(10, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));

			addChild(weekButton,
					 new GridBagConstraints(11, 0, 1, 1, 0, 0,
        	         					    GridBagConstraints.WEST,
        	          					    GridBagConstraints.NONE,
        	         					    ThemeManager.smallInsets, 0, 0));

			addChild(dayButton,
					 new GridBagConstraints(12, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));

			addChild(timelineButton,
					 new GridBagConstraints(13, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));
		}

		if (hasMap)
			addChild(mapButton,
					 new GridBagConstraints(14, 0, 1, 1, 0, 0,
						 	     			GridBagConstraints.WEST,
						 	     			GridBagConstraints.NONE,
						 	     			ThemeManager.smallInsets, 0, 0));


		// This is the only nonzero weightx in the row, so all spare width goes to this cell. With
		// east anchoring, the button sits at the right of that cell, which pushes it and the
		// navigation buttons after it to the right edge; the 35-unit right inset spaces it from
		// firstButton.
		addChild(randomButton,
				 new GridBagConstraints(15, 0, 1, 1, 0.1, 0,
	        	         				GridBagConstraints.EAST,
	        	          				GridBagConstraints.NONE,
	        	         				new Insets(ThemeManager.scale(5),
	        	         		 	   	   		       ThemeManager.scale(5),
	        	         		 	   	   		       ThemeManager.scale(5),
	        	         		 	   	   		       ThemeManager.scale(35)), 0, 0));

		addChild(firstButton,
				 new GridBagConstraints(16, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));

		addChild(previousButton,
				 new GridBagConstraints(17, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));


		addChild(pageLabel,
				 new GridBagConstraints(18, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));


		addChild(nextButton,
				 new GridBagConstraints(19, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));

		addChild(lastButton,
				 new GridBagConstraints(20, 0, 1, 1, 0, 0,
		        	         				GridBagConstraints.WEST,
		        	          				GridBagConstraints.NONE,
		        	         				ThemeManager.smallInsets, 0, 0));

		// Starts disabled to match editButton, which starts unselected.
		changeButton.setActive(false);
	}

	/**
	 * Muestra el rango de registros de las paginas de la coleccion para la pagina indicada.
	 * @param pageSize tamaño de la tabla paginada.
	 * @param last indica la cantidad total de registros que existen.
	 * @param _page numero de pagina (la primera es -1; menor a -1 indica muestra aleatoria).
	 */
	public void showPagingStatus(int pageSize, int last, int _page)
	{
		// A page size of 0 or less means no paging: every record is shown as page 1 of 1.
		if (pageSize > 0)
		{
			// An empty result reports 0 records and page 0 of 0.
			if (last == 0)
			{
				recordsLabel.setText3(Messages.format("mostrando1registrosDe2",
						                              new String[] { String.valueOf(0),
						                            		         String.valueOf(0) }));

				pageLabel.setText3(Messages.format("pagina1De2",
	                                               new String[] { String.valueOf(0),
	                                            		          String.valueOf(0) }));
			}
			else if (_page > -2)
			{
				// Pages are numbered from -1, so _page + 1 full pages come before this one.
				// Example: last 45, pageSize 20 and _page 1 give 45 - 40 = 5 records, which is
				// under 20 and so kept; total pages are ceil(45 / 20) = 3, and the label reads
				// page 3 of 3. With _page -1, the count 45 is capped to 20 and the label reads
				// page 1 of 3.
				int count = last - pageSize * (_page + 1);
				if (pageSize < count)
					count = pageSize;
				recordsLabel.setText3(Messages.format("mostrando1registrosDe2",
						                              new String[] { String.valueOf(count),
						                            		         String.valueOf(last) }));

				// Dividing as double before ceil counts a partial last page; integer division
				// would give 2 for 45 / 20.
				int total = (int) Math.ceil((double)last / pageSize);
				pageLabel.setText3(Messages.format("pagina1De2",
	                                               new String[] { String.valueOf(_page + 2),
	                                            		          String.valueOf(total) }));
			}
			else
			{
				/**
				 * Muestra aleatoria.
				 */
				int count = last;
				// A random sample shows at most one page of records, and the page label names the
				// sample instead of a page number.
				if (pageSize < count)
					count = pageSize;
				recordsLabel.setText3(Messages.format("mostrando1registrosDe2",
						                              new String[] { String.valueOf(count),
                                            		                 String.valueOf(last) }));

				pageLabel.setText3(Messages.get("muestraAleatoria"));
			}
		}
		else
		{
			/**
			 * Todos mostrados. Coincide con ultima pagina.
			 */
			recordsLabel.setText3(Messages.format("mostrando1registrosDe2",
				                                  new String[] { String.valueOf(last),
																 String.valueOf(last) }));

			pageLabel.setText3(Messages.format("pagina1De2",
	                                           new String[] { String.valueOf(1),
	                                        		          String.valueOf(1) }));

		}

		// Re-enabled here because showDateStatus and showCustomStatus disable it while their views
		// are shown.
		pageSizeField.setEnabled3(true);
	}

	public void showCustomStatus(int shown, int total, String status)
	{
		recordsLabel.setText3(Messages.format("mostrando1registrosDe2",
				                              new String[] { String.valueOf(shown),
	                                        		         String.valueOf(total) }));

		pageLabel.setText3(status);
		// The page size does not apply to this view, so the field is disabled and the map toggle
		// is selected.
		pageSizeField.setEnabled3(false);
		mapButton.setSelected3(true);
	}

	public void showDateStatus(int shown, int total, CalendarDate date, int mode)
	{
		recordsLabel.setText3(Messages.format("mostrando1registrosDe2",
	                new String[]
		{ String.valueOf(shown), String.valueOf(total) }));

		SimpleDateFormat format;
		// Mode 1 prints month and year. Mode 2 prints the week of the year with YYYY,
		// SimpleDateFormat's week-based year, so every date in one week shows the same year. Other
		// modes print the full date.
		if (mode == 1)
			format = new SimpleDateFormat("MM-yyyy");
		else
		if (mode == 2)
			format = new SimpleDateFormat("ww-YYYY");
		else
			format = new SimpleDateFormat("dd-MM-yyyy");

		// Only week mode prefixes the localized week word and a space.
		pageLabel.setText3((mode == 2 ? Messages.get("semana") + " " : "") +
				            format.format(date.toDate()));
		pageSizeField.setEnabled3(false);
		
		// Selects the toggle that matches the mode; modes 0 and 5 leave the toggles as they are
		// here, and the map toggle is selected by showCustomStatus instead.
		if (mode == 1)
			monthButton.setSelected3(true);
		else
		if (mode == 2)
			weekButton.setSelected3(true);
		else
		if (mode == 3)
			timelineButton.setSelected3(true);
		else
		if (mode == 4)
			dayButton.setSelected3(true);
	}

	/**
	 * Muestra cantidad de seleccionados.
	 * @param selCount cantidad de seleccionados.
	 */
	public void setSelectedCount(int selCount)
	{
		// Uses the same "Sel. (n)" form as the sample that fixed the label's width.
		selectedLabel.setText3("Sel. (" + selCount + ")");
	}

	public String getPageText()
	{
		// Returns whatever the page label last showed: a page count, a date, the random-sample
		// text or a custom status.
		return pageLabel.getText3();
	}

	public void setLimitExceeded(boolean limitExceeded)
	{
		limitExceededLabel.setVisible2(limitExceeded);
	}

	public void setEditable(boolean editable)
	{
		// Sets the toggle and changeButton directly; unlike the edit click handler, it does not
		// call the table's setActive itself.
		editButton.setSelected3(editable);
		changeButton.setActive(editable);
	}

	@Override
	public void focus()
	{
		pageSizeField.reset();
	}

	/** Other name of setLimitExceeded. */
	public void setLimitReached(boolean limitReached)
	{
		setLimitExceeded(limitReached);
	}

	/** Other names of showPagingStatus, showDateStatus and showCustomStatus, as the table calls them by mode. */
	public void update(int pageSize, int last, int page)
	{
		showPagingStatus(pageSize, last, page);
	}

	public void update(int shown, int total, CalendarDate date, int mode)
	{
		showDateStatus(shown, total, date, mode);
	}

	public void update(int shown, int total, String status)
	{
		showCustomStatus(shown, total, status);
	}

	/** The bar's status line: the records shown and the page, date or plan viewed. */
	public String getTitle()
	{
		return recordsLabel.getText3() + " " + pageLabel.getText3();
	}
}
