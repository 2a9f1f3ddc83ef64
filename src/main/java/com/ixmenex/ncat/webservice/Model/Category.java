/*
 * Web service model pairing a subclass code with its description.
 */
package com.ixmenex.ncat.webservice.Model;

/**
 * 카테고리(소분류)
 */
public class Category {
    public String CD_SUBCLASS;
    public String DS_SUBCLASS;
}
