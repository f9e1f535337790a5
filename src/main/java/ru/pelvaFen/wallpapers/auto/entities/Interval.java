package ru.pelvaFen.wallpapers.auto.entities;

/**
 * A time span: a count of a unit (value: 3 seconds, 0 minutes, 1 hours, 2 days).
 */
public class Interval {

    private final int mCount;
    private final int mValue;

    public Interval(int count, int value) {
        mCount = count;
        mValue = value;
    }

    public int getCount() {
        return mCount;
    }

    public int getValue() {
        return mValue;
    }
}
