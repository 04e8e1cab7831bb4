/*
 * Converts one value of type T into a result of type R.
 */
package com.syratia.in.option;

public interface Function<T, R> {

    R apply(T t);

}
