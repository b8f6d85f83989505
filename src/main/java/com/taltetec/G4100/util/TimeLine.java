/*
 * Keeps a queue of segments, each an amount with a rate, plus a fallback rate, and walks the queue
 * from the front to price or split a span of amount. consume adds up the FixedPointMath product of
 * amount and rate for each piece. takeSegments returns the same pieces as a list instead. Both use
 * up the queue as they go: a whole segment is removed, and a partly used one keeps what remains.
 * Each segment read sets currentValue to its rate, so once the queue is empty the last rate seen
 * applies to any further amount.
 */
package com.taltetec.G4100.util;

import com.taltetec.G4100.report.FixedPointMath;

import java.util.LinkedList;
import java.util.Vector;

public class TimeLine
{
    LinkedList segments = new LinkedList();
    long currentValue;

    public TimeLine(final long currentValue)
    {
        this.currentValue = currentValue;
    }

    public void append(final long amount)
    {
        if (segments.isEmpty())
        {
            // With no segments yet, the amount opens a first segment at the fallback rate.
            segments.add(new CalculationResult((amount), (currentValue)));
        }
        else
        {
            ((CalculationResult) segments.getFirst()).setAmount((amount + (Long) ((CalculationResult) segments.getFirst()).getAmount()));
        }
    }

    public void addSegment(final long amount, final long rate)
    {
        segments.add(new CalculationResult((amount), (rate)));
    }

    public long getCurrentValue()
    {
        if (segments.isEmpty())
        {
            return currentValue;
        }
        else
        {
            // The rate in force is the front segment's, which is the first rate the next consume
            // will charge.
            return (Long) ((CalculationResult) segments.getFirst()).getRate();
        }
    }

    public long consume(final long x)
    {
        long position = 0;
        long value = 0;

        // position never passes x, because a whole segment is only taken when it fits within what
        // is wanted. An x of 0 returns 0 at once.
        while (position != x)
        {
            final long wanted = x - position;

            // we are past all of the samples
            if (segments.isEmpty())
            {
                position = x;
                value += FixedPointMath.multiplyRoundMicros((wanted), (currentValue));
            }
            else
            {
                final CalculationResult sample = (CalculationResult) segments.getFirst();

                // we need less than this sample
                if (wanted < (Long) sample.getAmount())
                {
                    position = x;
                    value += FixedPointMath.multiplyRoundMicros((wanted), (Long) sample.getRate());
                    sample.setAmount(((Long) sample.getAmount() - wanted));
                }
                else
                {
                    position += (Long) sample.getAmount();
                    value += FixedPointMath.multiplyRoundMicros((Long) sample.getAmount(), (Long) sample.getRate());
                    segments.remove();
                }

                // The rate is recorded here so it remains in use after the segment is removed and
                // the queue runs out.
                currentValue = (Long) sample.getRate();
            }
        }

        return value;
    }

    // left over rate becomes current rate
    public Vector takeSegments(final long x)
    {
        // Every piece in v is created here rather than taken from the queue, so later changes to
        // the queue do not alter the returned list.
        final Vector v = new Vector();
        long position = 0;

        while (position != x)
        {
            final long wanted = x - position;

            // we are past all of the samples
            if (segments.isEmpty())
            {
                position = x;

                // merge
                if ((!v.isEmpty()) && ((Long) ((CalculationResult) v.lastElement()).getRate() == currentValue))
                    ((CalculationResult) v.lastElement()).setAmount(((Long) ((CalculationResult) v.lastElement()).getAmount() + wanted));
                else
                    v.add(new CalculationResult((wanted), (currentValue)));
            }
            else
            {
                final CalculationResult sample = (CalculationResult) segments.getFirst();

                // we need less than this sample
                if (wanted < (Long) sample.getAmount())
                {
                    position = x;

                    // merge
                    if ((!v.isEmpty()) && ((Long) ((CalculationResult) v.lastElement()).getRate()).equals(sample.getRate()))
                        ((CalculationResult) v.lastElement()).setAmount(((Long) ((CalculationResult) v.lastElement()).getAmount() + wanted));
                    else
                        v.add(new CalculationResult((wanted), (Long) sample.getRate()));

                    // The partly used segment stays at the front with its amount reduced by what
                    // was taken.
                    sample.setAmount(((Long) sample.getAmount() - wanted));
                }
                else
                {
                    position += (Long) sample.getAmount();

                    // merge
                    if ((!v.isEmpty()) && ((Long) ((CalculationResult) v.lastElement()).getRate()).equals(sample.getRate()))
                        ((CalculationResult) v.lastElement()).setAmount(((Long) ((CalculationResult) v.lastElement()).getAmount() + (Long) sample.getAmount()));
                    else
                        v.add(new CalculationResult((Long) sample.getAmount(), (Long) sample.getRate()));

                    segments.remove();
                }

                currentValue = (Long) sample.getRate();
            }
        }

        return v;
    }
}
