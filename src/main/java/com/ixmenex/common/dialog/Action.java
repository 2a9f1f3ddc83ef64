package com.ixmenex.common.dialog;

/**
 * Callbacks with no result, by number of parameters.
 */
public interface Action {
    interface P0 {
        void apply();
    }

    interface P1<A> {
        void apply(A a);
    }

    interface P2<A, B> {
        void apply(A a, B b);
    }
}
