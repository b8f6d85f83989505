/*
 * Holds a layout of FilterCondition elements in three nested structures and keeps them consistent
 * under removal, reordering and copying. sections is a Vector of sections, each a Vector of tabs;
 * namedGroups holds CalculationResult pairs whose first item is a String name and whose second is
 * a Vector of tabs; rows is a Vector of tabs directly. Every tab is a Vector of FilterCondition.
 * Each operation walks all three structures in that order and acts on every tab it finds, so an
 * element listed in several tabs is affected in each.
 */
package com.taltetec.G4100.layout.editor2;

import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.util.CalculationResult;

import java.util.Vector;
import java.util.function.Predicate;

class Arrangement {
    Vector sections = new Vector();
    Vector namedGroups = new Vector();
    Vector rows = new Vector();

    /**
     * Two arrangements are equal when all three structures match element by element in the same
     * order, as Vector.equals compares.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Arrangement o) {
            if (!(sections.equals(o.sections))) {
                return false;
            }
            if (!(namedGroups.equals(o.namedGroups))) {
                return false;
            }
            return rows.equals(o.rows);
        } else {
            return false;
        }
    }

    // Removes the element everywhere and drops the containers left empty
    public void removeElement(FilterCondition element) {
        // Tabs are emptied before the section is pruned, so a section whose only tab held the
        // element disappears in the same call; Vector.remove drops only the first equal occurrence
        // in each tab.
        for (Vector section : (Vector<Vector>) sections) {
            for (Vector tab : (Vector<Vector>) section) {
                tab.remove(element);
            }
            section.removeIf((Predicate<Vector>) Vector::isEmpty);
        }
        sections.removeIf((Predicate<Vector>) Vector::isEmpty);
        for (CalculationResult namedGroup : (Vector<CalculationResult>) namedGroups) {
            for (Vector tab : (Vector<Vector>) namedGroup.getSecond()) {
                tab.remove(element);
            }
            ((Vector) namedGroup.getSecond()).removeIf((Predicate<Vector>) Vector::isEmpty);
        }
        // A named group goes, name included, once its tab list is empty.
        namedGroups.removeIf((Predicate<CalculationResult>) item -> ((Vector) item.getSecond()).isEmpty());
        for (Vector tab : (Vector<Vector>) rows) {
            tab.remove(element);
        }
        rows.removeIf((Predicate<Vector>) Vector::isEmpty);
    }

    public boolean contains(FilterCondition element) {
        for (Vector section : (Vector<Vector>) sections) {
            for (Vector tab : (Vector<Vector>) section) {
                if (tab.contains(element)) {
                    return true;
                }
            }
        }
        for (CalculationResult namedGroup : (Vector<CalculationResult>) namedGroups) {
            for (Vector tab : (Vector<Vector>) namedGroup.getSecond()) {
                if (tab.contains(element)) {
                    return true;
                }
            }
        }
        for (Vector tab : (Vector<Vector>) rows) {
            if (tab.contains(element)) {
                return true;
            }
        }
        return false;
    }

    public void moveForward(FilterCondition element) {
        for (Vector section : (Vector<Vector>) sections) {
            for (Vector tab : (Vector<Vector>) section) {
                // indexOf finds the first equal occurrence, and the guard leaves an element
                // already at the end in place. Example: tab [a,b,c] with element a becomes
                // [b,a,c]; with c it stays [a,b,c].
                int j = tab.indexOf(element);
                if (j > -1 && j < tab.size() - 1) {
                    tab.setElementAt(tab.elementAt(j + 1), j);
                    tab.setElementAt(element, j + 1);
                }
            }
        }
        for (CalculationResult namedGroup : (Vector<CalculationResult>) namedGroups) {
            for (Vector tab : (Vector<Vector>) namedGroup.getSecond()) {
                int j = tab.indexOf(element);
                if (j > -1 && j < tab.size() - 1) {
                    tab.setElementAt(tab.elementAt(j + 1), j);
                    tab.setElementAt(element, j + 1);
                }
            }
        }
        for (Vector tab : (Vector<Vector>) rows) {
            int j = tab.indexOf(element);
            if (j > -1 && j < tab.size() - 1) {
                tab.setElementAt(tab.elementAt(j + 1), j);
                tab.setElementAt(element, j + 1);
            }
        }
    }

    public void moveBackward(FilterCondition element) {
        for (Vector section : (Vector<Vector>) sections) {
            for (Vector tab : (Vector<Vector>) section) {
                int j = tab.indexOf(element);
                // j > 0 also rules out -1 for an absent element. Example: [a,b,c] with c becomes
                // [a,c,b]; with a it is unchanged.
                if (j > 0) {
                    tab.setElementAt(tab.elementAt(j - 1), j);
                    tab.setElementAt(element, j - 1);
                }
            }
        }
        for (CalculationResult namedGroup : (Vector<CalculationResult>) namedGroups) {
            for (Vector tab : (Vector<Vector>) namedGroup.getSecond()) {
                int j = tab.indexOf(element);
                if (j > 0) {
                    tab.setElementAt(tab.elementAt(j - 1), j);
                    tab.setElementAt(element, j - 1);
                }
            }
        }
        for (Vector tab : (Vector<Vector>) rows) {
            int j = tab.indexOf(element);
            if (j > 0) {
                tab.setElementAt(tab.elementAt(j - 1), j);
                tab.setElementAt(element, j - 1);
            }
        }
    }

    // Copies the nested vectors; the elements themselves are shared
    public Arrangement copy() {
        // removeElement or the move methods applied to the result therefore leave this
        // arrangement's order and membership untouched.
        Arrangement result = new Arrangement();
        for (Vector section : (Vector<Vector>) sections) {
            result.sections.add(new Vector());
            for (Vector tab : (Vector<Vector>) section) {
                ((Vector) result.sections.lastElement()).add(new Vector());
                for (FilterCondition item : (Vector<FilterCondition>) tab) {
                    ((Vector) ((Vector) result.sections.lastElement()).lastElement()).add(item);
                }
            }
        }
        for (CalculationResult namedGroup : (Vector<CalculationResult>) namedGroups) {
            // Group names are carried over, and each pair is rebuilt around a fresh tab list.
            result.namedGroups.add(new CalculationResult((String) namedGroup.getFirst(), new Vector()));
            for (Vector tab : (Vector<Vector>) namedGroup.getSecond()) {
                ((Vector) ((CalculationResult) result.namedGroups.lastElement()).getSecond()).add(new Vector());
                for (FilterCondition item : (Vector<FilterCondition>) tab) {
                    ((Vector) ((Vector) ((CalculationResult) result.namedGroups.lastElement()).getSecond()).lastElement()).add(item);
                }
            }
        }
        for (Vector row : (Vector<Vector>) rows) {
            result.rows.add(new Vector());
            for (FilterCondition item : (Vector<FilterCondition>) row) {
                ((Vector) result.rows.lastElement()).add(item);
            }
        }
        return result;
    }

    @Override
    public Object clone() {
        // clone goes through copy rather than Object.clone, so the same copy depth applies.
        return copy();
    }
}
