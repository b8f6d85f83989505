/*
 * Field tied to a Cell2 join tree and a position. remap works on join.duplicate() rather than on
 * join itself. For each output, it replaces the criteria with a copy of the given FilterList and
 * then appends that output's previous conditions again. It then repeats the same steps on both
 * peers, recursively.
 */
package com.taltetec.G4100.field;

import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.tables.Section;

import java.util.Vector;

public class JoinField extends Field {
    Cell2 join;
    int position;

    public JoinField(Section owner, String label, String name, Cell2 join, int position) {
        super(owner, label, name, 16);
        this.join = join;
        this.position = position;
        // Clears both editable and searchable, so the column is neither edited nor searched.
        setLocked(true);
    }

    public int getPosition() {
        return position;
    }

    public Cell2 remap(FilterList filtro) {
        return remapNode(join.duplicate(), filtro);
    }

    // sustituye el filtro base de cada salida por el dado, conservando sus condiciones propias
    private Cell2 remapNode(Cell2 nodo, FilterList filtro) {
        if (nodo.leftOutput != null) {
            // The old criteria are copied before being replaced so that their conditions can be
            // added back below.
            FilterList f = nodo.leftOutput.criteria.copy();
            nodo.leftOutput.criteria = filtro.copy();
            // Index i pairs conditions, negations and sub-conditions, so the three lists must have
            // the same length. With two old conditions, both are appended after all of filtro's
            // conditions.
            for (int i = 0; i < f.getConditions().size(); i++) {
                nodo.leftOutput.criteria.addCriterionWithNested((ListField) f.getConditions().get(i), (Boolean) f.getNegations().get(i),
                        (Vector) f.getSubConditions().get(i));
            }
        }
        if (nodo.rightOutput != null) {
            FilterList f = nodo.rightOutput.criteria.copy();
            nodo.rightOutput.criteria = filtro.copy();
            for (int i = 0; i < f.getConditions().size(); i++) {
                nodo.rightOutput.criteria.addCriterionWithNested((ListField) f.getConditions().get(i), (Boolean) f.getNegations().get(i),
                        (Vector) f.getSubConditions().get(i));
            }
        }
        if (nodo.leftPeer != null) {
            // Each peer is duplicated again before the recursion, and the link is replaced with
            // the remapped copy.
            nodo.leftPeer = remapNode(nodo.leftPeer.duplicate(), filtro);
        }
        if (nodo.rightPeer != null) {
            nodo.rightPeer = remapNode(nodo.rightPeer.duplicate(), filtro);
        }
        return nodo;
    }

    /** For join columns the position takes the place of a precision (as Cell2 reads it). */
    public int decimals() {
        return getPosition();
    }
}
