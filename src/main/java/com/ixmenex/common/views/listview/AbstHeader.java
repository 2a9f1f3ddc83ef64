/*
 * Contract for a list column descriptor: a name, title resource, width and Type, with defaults for
 * gravity, integer-value handling and a debug string built from those accessors.
 */
package com.ixmenex.common.views.listview;

public interface AbstHeader {
    String name();
    int getTitleRes();
    int getWidth();
    Type getType();
    default int getGravity() {
        return -1;
    }
    enum Type {NONE, SUM, CHECKBOX, INDEX, CONTROL ,TEMP};

    default Properties.IntValueHandleType getIntValueHandleType() {
        return null;
    }

    default String print() {
        return "Header{" +
                "Name ="+name()+", "+
                "mWidth=" + getWidth() +
                ", mType=" + getType() +
                '}';
    };
}
