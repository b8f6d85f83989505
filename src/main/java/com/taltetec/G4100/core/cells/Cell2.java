/*
 * Cell2 links two input values, two filter conditions and two peer cells into a tree tagged by an
 * int kind. computeRequiredHeight folds decimals, precisions and positions from this cell and,
 * recursively, its peers into one maximum. duplicate rebuilds the tree, copying conditions and
 * peers while sharing the input values.
 */
package com.taltetec.G4100.core.cells;

import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.filter.FilterCondition;

public class Cell2 {
    public Value leftInput;
    public Value rightInput;
    public FilterCondition leftOutput;
    public FilterCondition rightOutput;
    public Cell2 leftPeer;
    public Cell2 rightPeer;
    public int kind;

    public Cell2(int kind) {
        this.kind = kind;
    }

    /**
     * Starts at 0 and only raises the result with Math.max, so it is never negative. For a kind
     * that is neither below 6 nor 8 nor 18 it returns 0 without visiting peers. Example: a left
     * DecimalValue with 3 decimals and a right CurrencyValue give max(0, 3, 2) = 3.
     */
    public int computeRequiredHeight() {
        int res = 0;
        // largest number of decimals among the operands, peers and condition columns
        if (kind < 6 || kind == 8 || kind == 18) {
            if (leftInput instanceof DecimalValue) {
                res = Math.max(res, ((DecimalValue)leftInput).getDecimals());
            }
            if (rightInput instanceof DecimalValue) {
                res = Math.max(res, ((DecimalValue)rightInput).getDecimals());
            }
            // A currency operand counts as 2 decimals.
            if (leftInput instanceof CurrencyValue) {
                res = Math.max(res, 2);
            }
            if (rightInput instanceof CurrencyValue) {
                res = Math.max(res, 2);
            }
            // Peers are measured by the same rule, so a peer whose own kind is outside the listed
            // ones adds 0.
            if (leftPeer != null) {
                res = Math.max(res, leftPeer.computeRequiredHeight());
            }
            if (rightPeer != null) {
                res = Math.max(res, rightPeer.computeRequiredHeight());
            }

            if (leftOutput != null && leftOutput.column instanceof DecimalField) {
                res = Math.max(res, ((DecimalField)leftOutput.column).getPrecision());
            }
            if (rightOutput != null && rightOutput.column instanceof DecimalField) {
                res = Math.max(res, ((DecimalField)rightOutput.column).getPrecision());
            }
            // For a join column the value taken is its position, compared on the same scale as the
            // decimal counts.
            if (leftOutput != null && leftOutput.column instanceof JoinField) {
                res = Math.max(res, ((JoinField)leftOutput.column).getPosition());
            }
            if (rightOutput != null && rightOutput.column instanceof JoinField) {
                res = Math.max(res, ((JoinField)rightOutput.column).getPosition());
            }
            if (leftOutput != null && leftOutput.column instanceof NumberField) {
                res = Math.max(res, 2);
            }
            if (rightOutput != null && rightOutput.column instanceof NumberField) {
                res = Math.max(res, 2);
            }
        }
        return res;
    }

    /**
     * Builds a new cell of the same kind. Conditions go through copy and peers through duplicate,
     * so the whole peer tree below this cell is rebuilt.
     */
    public Cell2 duplicate() {
        Cell2 result = new Cell2(this.kind);
        if (this.leftOutput != null) {
            result.leftOutput = leftOutput.copy();
        }
        if (this.rightOutput != null) {
            result.rightOutput = rightOutput.copy();
        }
        // The inputs are the same references as in this cell, so changing one changes it in both
        // cells.
        result.leftInput = this.leftInput;
        result.rightInput = this.rightInput;
        if (this.leftPeer != null) {
            result.leftPeer = this.leftPeer.duplicate();
        }
        if (this.rightPeer != null) {
            result.rightPeer = this.rightPeer.duplicate();
        }
        return result;
    }

    /**
     * Returns duplicate's result directly, with no superclass cloning involved.
     */
    @Override
    public Object clone() {
        return duplicate();
    }

    /** Other name of computeRequiredHeight. */
    public int getRequiredHeight() {
        return computeRequiredHeight();
    }
}
