/*
 * Sort direction, either ascending or descending.
 */
package com.ixmenex.common.utils;

public enum Order {
    ASC, DESC
}
