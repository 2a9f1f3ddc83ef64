/*
 * Holds one list cell's text and colour for a given column header and owning Row, plus a
 * Properties object of its own. Text is stored as a String and read back as an int or a Boolean
 * through the typed getters; setText(boolean) writes the Y/N form that getAsBool reads, and
 * equality and hashing depend only on the text.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;
import android.graphics.Color;

import com.google.gson.JsonElement;
import com.ixmenex.R;
import com.ixmenex.common.webservice.DefRest;

import org.apache.commons.lang3.StringUtils;

import java.util.Objects;

public class Cell {
    private int mColor = Color.BLACK;
    private final Row mRow;
    private final AbstHeader mHeader;
    private final Context mContext;
    private String mText;
    private final Properties mProperties;

    public Cell(Context context, AbstHeader header, Row row) {
        this.mContext = context;
        this.mHeader = header;
        this.mRow = row;

        mText = "";

        mProperties = new Properties();
    }
    public Properties getProperties(){
        return mProperties;
    }
    public AbstHeader getHeader() {
        return mHeader;
    }
    public void setColor(int color) {
        mColor = color;
    }
    public int getColor() {
        return mColor;
    }
    public String getText() {
        return mText;
    }
    /**
     * Any parse failure, including null or empty text, yields -1, so stored text "-1" cannot be
     * told apart from a failure; e.g. "42" gives 42 and "4x" gives -1.
     */
    public int getAsInt() {
        try {
            return Integer.parseInt(mText);
        }catch (Exception e){
            return -1;
        }

    }
    /**
     * Only exact "Y" or "N" map to true or false; anything else, including null or "y", returns
     * null.
     */
    public Boolean getAsBool() {
        if (mText != null && StringUtils.equalsAny(mText, "Y", "N")) {
            return mText.equals("Y");
        }else {
            return null;
        }
    }
    public void setText(boolean value) {
        mText = value ? "Y" : "N";
    }
    public void setText(String text) {
        mText = text;
    }
    /**
     * With a QT_STYLE count of 0 the cell shows DS_STYLE alone; otherwise it shows the
     * msg_single_and_others string formatted with DS_STYLE and the count.
     */
    public void setTextOfStyleInfo(JsonElement styleInfo) {
        int countOfOthers = DefRest.getInt(styleInfo, "QT_STYLE");
        String first = DefRest.getString(styleInfo, "DS_STYLE");
        mText = countOfOthers == 0 ? first : mContext.getString(R.string.msg_single_and_others, first, countOfOthers);
    }
    public void setText(JsonElement jsonObject, String memberName) {
        setText(DefRest.getString(jsonObject, memberName));
    }
    public void setText(int resId, Object... args) {
        mText = mContext.getString(resId, args);
    }
    public void setIntText(Integer value) {
        if(value != null){
            mText = String.valueOf(value);
            return;
        }else if (StringUtils.equalsAny("NCAT", "ELAND", "FNF")) {
            mText = "0";
        }else {
            mText = null;
        }
    }
    @Override
    public String toString() {
        return "Cell{" +
                "mHeader=" + mHeader +
                ", mText='" + mText + '\'' +
                '}';
    }
    /**
     * Equality ignores header, row and colour, so cells of different columns with the same text
     * are equal; hashCode matches this by hashing only the text.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Cell cell = (Cell) o;
        return Objects.equals(mText, cell.mText);
    }
    @Override
    public int hashCode() {
        return Objects.hashCode(mText);
    }
}
