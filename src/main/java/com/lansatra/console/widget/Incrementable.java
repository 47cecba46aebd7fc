package com.lansatra.console.widget;

/**
 * Interface for increment/decrement. Note
 * that this is not meant for NumberTextFields only.
 */
public interface Incrementable {
    /**
     * MonthSelector wraps within 0-11, and NumberTextField steps by one.
     */
    public void increment();
    public void decrement();
}
