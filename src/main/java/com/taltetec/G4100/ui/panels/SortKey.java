package com.taltetec.G4100.ui.panels;

// Clave ordenable por fila y columna
class SortKey implements Comparable {
	public String name; // Texto asociado
	public int row, column; // Posición para ordenar

	// Comparar por fila y, si coincide, por columna
	public int compareKey(SortKey k2) {
		// Orders by row, then by column; name plays no part, so keys at the same position compare
		// equal.
		if (row != k2.row) {
			return row - k2.row;
		} else {
			return column - k2.column;
		}
	}

	// Comparar con otra clave
	@Override
	public int compareTo(Object ok2) {
		SortKey k2 = (SortKey) ok2;
		return compareKey(k2);
	}
}
