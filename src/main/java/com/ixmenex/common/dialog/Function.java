package com.ixmenex.common.dialog;

/**
 * Callbacks returning R, by number of parameters (the last type parameter is the result).
 */
public interface Function {
    interface P0<R> {
        R apply();
    }

    interface P1<A, R> {
        R apply(A a);
    }

    interface P2<A, B, R> {
        R apply(A a, B b);
    }
}
