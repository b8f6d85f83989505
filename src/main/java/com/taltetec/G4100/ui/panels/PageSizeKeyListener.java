package com.taltetec.G4100.ui.panels;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Teclado para cambio de la cantidad de registros por pagina.
 */
class PageSizeKeyListener extends KeyAdapter
{
	final PagingPanel pagingPanel;
	
	PageSizeKeyListener(PagingPanel _pagingPanel)
	{
		pagingPanel = _pagingPanel;
	}
	
	/**
	 * Actualiza instantaneamente los paneles al cambiar valor.
	 */
	@Override
	public void keyReleased(KeyEvent event)
	{
		// Any read failure, such as an empty or non-numeric field, sends a limit of 0 to the
		// table.
		int limit;
		try
		{
			limit = pagingPanel.pageSizeField.readNumber().getInteger();
		}
		catch(Exception ex)
		{
			limit = 0;
		}
		
		pagingPanel.listener.setMaxRows(limit);
	}
}
