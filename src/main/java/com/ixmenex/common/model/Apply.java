/*
 * Result of an apply step: whether it was applied, a message, and a payload of any type.
 */
package com.ixmenex.common.model;

public class Apply<T> {
    public boolean YN_APPLY;
    public String DS_MSG;
    public T INFO;
}
