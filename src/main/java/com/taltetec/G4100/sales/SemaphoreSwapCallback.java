package com.taltetec.G4100.sales;

import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.support.callbacks.PointHandler;
import com.taltetec.G4100.ui.field.DecimalEntryField;

import java.awt.Point;
import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * Callback que, si el resultado es afirmativo, acumula el valor de la fila en las celdas y,
 * segun su signo, en los totales o en los saldos; al final libera el semaforo.
 */
class SemaphoreSwapCallback extends PointHandler {

	final PosScreen owner;
	final Vector rows;
	final int index;
	final Vector cells;
	final Vector totals;
	final Vector balances;
	final Semaphore lock;

	/**
	 * Crea un callback de acumulacion para los vectores de campos del panel POS.
	 *
	 * @param owner	   panel POS propietario
	 * @param rows	   vector de campos origen
	 * @param index	   indice de la fila involucrada
	 * @param cells	   vector de campos donde siempre se acumula el valor
	 * @param totals   vector de campos donde se acumulan los valores positivos
	 * @param balances vector de campos donde se acumulan los valores negativos, en positivo
	 * @param lock	   semaforo que se libera al terminar
	 */
	SemaphoreSwapCallback(PosScreen owner, Vector rows, int index, Vector cells, Vector totals, Vector balances, Semaphore lock) {
		this.owner = owner;
		this.rows = rows;
		this.index = index;
		this.cells = cells;
		this.totals = totals;
		this.balances = balances;
		this.lock = lock;
	}

	@Override
	public void handle(Object dataSource, Point point) {
		// dataSource must be a non-null Boolean. Otherwise the cast throws before the semaphore is
		// released. All four vectors need an element at index.
		if ((boolean) dataSource) {
			DecimalValue cell = ((DecimalEntryField) rows.elementAt(index)).commitValue();
			DecimalValue incoming = ((DecimalEntryField) cells.elementAt(index)).commitValue();
			incoming.add(cell);
			((DecimalEntryField) cells.elementAt(index)).setValue2(incoming);

			DecimalValue total = ((DecimalEntryField) totals.elementAt(index)).commitValue();

			// A zero amount is added only to cells. Positive amounts are also added to totals.
			if (cell.getAmount() > 0) {
				total.add(cell);
			}
			((DecimalEntryField) totals.elementAt(index)).setValue2(total);

			DecimalValue balance = ((DecimalEntryField) balances.elementAt(index)).commitValue();
			// cell is negated only after it was added to cells and totals, so those keep the
			// signed value. For example, -5 adds 5 to balances.
			if (cell.getAmount() < 0) {
				cell.negate();
				balance.add(cell);
			}
			((DecimalEntryField) balances.elementAt(index)).setValue2(balance);
		}
		// Released also when the answer is negative, so a waiting thread is not left blocked.
		lock.release();
	}

}
