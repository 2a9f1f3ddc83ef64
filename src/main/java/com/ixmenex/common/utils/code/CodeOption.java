/*
 * Describes one fixed slice of a scanned code string and how to turn it into a value and back.
 * Each subclass chooses the conversion. Mapping looks the slice up in the RfidCodeUtils mapping
 * table, Hexa passes it to DefCommon.hexToString, and Normal returns it unchanged. setName and
 * setGroup attach a column name, a Product.Field and a position. RfidCodeUtils uses these to join
 * or split the options that belong to one field.
 */
package com.ixmenex.common.utils.code;

import com.ixmenex.common.domain.CDS;
import com.ixmenex.common.domain.Product;
import com.ixmenex.common.utils.DefCommon;

/**
 * RFID 옵션 공통
 *
 */
public abstract class CodeOption {
    /**
     * begin is inclusive and end is exclusive, as substring uses them; begin 2 and end 5 take
     * three characters.
     */
    public int begin;
    public int end;
    /**
     * mGroup and mGroupIndex name the field this option contributes to and its sort position among
     * that field's options in RfidCodeUtils.
     */
    public Product.Field mGroup;
    public int mGroupIndex;
    protected String mColumn;
    protected String mName;

    public CodeOption(int begin, int end) {
        this.begin = begin;
        this.end = end;
    }

    public String name() {
        return mName;
    }

    public String column() {
        return mColumn;
    }

    public void setName(String name, String column) {
        mName = name;
        mColumn = column;
    }

    public void setGroup(Product.Field group, int index) {
        mGroup = group;
        mGroupIndex = index;
    }

    /**
     * By default any non-null parse result counts as valid; Mapping overrides this to require a
     * table hit.
     */
    public boolean validate(String strTxt) {
        return parse(strTxt) != null;
    }

    /**
     * Throws StringIndexOutOfBoundsException when the text is shorter than end.
     */
    public String getOrigrnalString(String strTxt) {
        return strTxt.substring(begin, end);
    }

    public abstract String parse(String strTxt);

    /**
     * Package-private; RfidCodeUtils.reverse calls it to turn a display value back into its stored
     * form.
     */
    abstract String reverse(String val);

    @Override
    public String toString() {
        return "CodeOption{" +
                " mGroup=" + mGroup +
                ", mGroupIndex=" + mGroupIndex +
                ", mColumn='" + mColumn + '\'' +
                ", mName='" + mName + '\'' +
                ", begin=" + begin +
                ", end=" + end +
                '}';
    }

    public static class Mapping extends CodeOption {
        String codeType;

        public Mapping(int begin, int end, String type) {
            super(begin, end);
            codeType = type;
        }

        public String getCodeType() {
            return codeType;
        }

        @Override
        public String parse(String strTxt) {
            // Falls back to the raw slice, so parse is not null here even when the slice is
            // unknown; validate uses get instead.
            return getOrOriginal(strTxt);
        }

        @Override
        String reverse(String val) {
            // A DISPLAY lookup yields the code; a value missing from the table passes through
            // unchanged.
            String code = RfidCodeUtils.getRfidMapping(codeType, CDS.Type.DISPLAY, val);
            return code != null ? code : val;
        }

        @Override
        public boolean validate(String strTxt) {
            return get(strTxt) != null;
        }

        /**
         * Returns null when the slice is not in the table for codeType.
         */
        public String get(String strTxt) {
            String codeVal = getOrigrnalString(strTxt);
            return RfidCodeUtils.getRfidMapping(codeType, CDS.Type.CODE, codeVal);
        }

        public String getOrOriginal(String strTxt) {
            String codeVal = getOrigrnalString(strTxt);
            String code = RfidCodeUtils.getRfidMapping(codeType, CDS.Type.CODE, codeVal);
            return code != null ? code : codeVal;
        }
    }

    public static class Hexa extends CodeOption {

        public Hexa(int begin, int end) {
            super(begin, end);
        }

        @Override
        public String parse(String strTxt) {
            String strOption = getOrigrnalString(strTxt);
            return DefCommon.hexToString(strOption);
        }

        @Override
        String reverse(String val) {
            // RfidCodeUtils.reverse gives a Hexa option only half of end - begin characters when
            // it splits a value.
            return DefCommon.stringToHex(val);
        }
    }

    public static class Normal extends CodeOption {

        public Normal(int begin, int end) {
            super(begin, end);
        }

        @Override
        public String parse(String strTxt) {
            return getOrigrnalString(strTxt);
        }

        @Override
        String reverse(String val) {
            return val;
        }
    }
}
