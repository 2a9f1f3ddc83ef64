/*
 * Applied flag and message, typed as an Info so it can fill payload slots bounded by Info.
 */
package com.ixmenex.common.model;

public class Info_Apply implements Info {
    public boolean YN_APPLY;
    public String DS_MSG;
}
