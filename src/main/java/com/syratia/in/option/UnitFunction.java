/*
 * Consumes one value of type T and returns nothing.
 */
package com.syratia.in.option;

public interface UnitFunction<T> {
    public void apply(T t);
}
