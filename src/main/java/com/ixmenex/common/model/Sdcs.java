/*
 * Product key of style, degree, color and size plus a payload of type T, built empty, from a
 * payload, or from a JSON element. Besides holding data, it acts as a wildcard filter over Product
 * objects through isTarget. Its equals and hashCode compare all five fields, so instances can
 * serve as map keys or set members.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.webservice.DefRest;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 기본기능: distribution base
 */
public class Sdcs<T> implements Model_Product {
    public String CD_STYLE;
    public String DS_DEGREE;
    public String CD_COLOR;
    public String CD_SIZE;
    public T INFO;

    public Sdcs() {
    }

    public Sdcs(T info) {
        this.INFO = info;
    }

    public Sdcs(JsonElement data) {
        this.CD_STYLE = DefRest.getString(data, "CD_STYLE");
        this.DS_DEGREE = DefRest.getString(data, "DS_DEGREE");
        this.CD_COLOR = DefRest.getString(data, "CD_COLOR");
        this.CD_SIZE = DefRest.getString(data, "CD_SIZE");
    }

    /**
     * Each of the four fields passes when it is empty, "*", or equal to the product's matching
     * value, and all four must pass. For example, style "*", degree "", color "BK" and size null
     * match any product whose color is "BK". The comparison calls equals on this side, so a null
     * product value only fails the check and does not throw.
     */
    public boolean isTarget(Product product) {
        return (StringUtils.isEmpty(CD_STYLE) || CD_STYLE.equals("*") || CD_STYLE.equals(product.style)) &&
                (StringUtils.isEmpty(DS_DEGREE) || DS_DEGREE.equals("*") || DS_DEGREE.equals(product.degree)) &&
                (StringUtils.isEmpty(CD_COLOR) || CD_COLOR.equals("*") || CD_COLOR.equals(product.color)) &&
                (StringUtils.isEmpty(CD_SIZE) || CD_SIZE.equals("*") || CD_SIZE.equals(product.size));
    }

    /**
     * Uses the same five fields as hashCode, so equal objects share a hash. The exact-class check
     * keeps a subclass instance from equalling a plain Sdcs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Sdcs<?> sdcs = (Sdcs<?>) o;
        return Objects.equals(CD_STYLE, sdcs.CD_STYLE)
                && Objects.equals(DS_DEGREE, sdcs.DS_DEGREE)
                && Objects.equals(CD_COLOR, sdcs.CD_COLOR)
                && Objects.equals(CD_SIZE, sdcs.CD_SIZE)
                && Objects.equals(INFO, sdcs.INFO);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CD_STYLE, DS_DEGREE, CD_COLOR, CD_SIZE, INFO);
    }
}
