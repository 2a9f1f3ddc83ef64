/*
 * Text-oriented column settings that post-process the display text from Properties.applyText in a
 * fixed order: optional replace listener, crop to a length from one end, pad to a length, then
 * join another column's text with a separator. Covariant setters keep chains typed as
 * TextProperties, except setVisible, whose Properties result needs a cast to continue. The
 * OnReplaceListener implementations here reformat phone numbers, Y/N flags, compact dates and long
 * sequence numbers.
 */
package com.ixmenex.common.views.listview;

import android.content.Context;

import com.ixmenex.R;
import com.ixmenex.common.database.Direction;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class TextProperties extends Properties {

    int cropLength = -1;
    Direction cropDirection;
    String mPaddingStr;
    int mPaddingLength;
    Direction mPaddingDirection;
    Direction mAffixDirection;
    AbstHeader mAffixHeader;
    String mAffixSeparator;
    OnReplaceListener mReplaceListener;

    public static TextProperties build(){
        return new TextProperties();
    }
    public static TextProperties build(int titleRes, int width) {
        return build(titleRes, width, null);
    }
    public static TextProperties build(int titleRes, int width, AbstHeader.Type type) {
        // The cast holds because each setter below returns this, a TextProperties.
        return (TextProperties)new TextProperties().setTitleRes(titleRes).setWidth(width).setHeaderType(type);
    }
    @Override
    public TextProperties setTitleRes(int titleRes){
        return (TextProperties) super.setTitleRes(titleRes);
    }
    @Override
    public TextProperties setWidth(int width){
        return (TextProperties) super.setWidth(width);
    }
    @Override
    public TextProperties setGravity(int gravity){
        return (TextProperties) super.setGravity(gravity);
    }
    @Override
    public Properties setVisible(boolean visible){
        return super.setVisible(visible);
    }
    public TextProperties setCropLength(Direction direction, int length){
        cropDirection = direction;
        cropLength = length;
        return this;
    }
    public TextProperties setAffixHeader(Direction direction, AbstHeader header, String separator){
        mAffixDirection = direction;
        mAffixHeader = header;
        mAffixSeparator = separator;
        return this;
    }
    public TextProperties setPadding(Direction direction, String paddingStr, int paddingLength){
        mPaddingDirection = direction;
        mPaddingStr = paddingStr;
        mPaddingLength = paddingLength;
        return this;
    }
    public TextProperties setReplace(OnReplaceListener onReplaceListener){
        mReplaceListener = onReplaceListener;
        return this;
    }
    @Override
    protected String applyText(AbstHeader header, Row row) {
        String resultText = super.applyText(header, row);
        if(mReplaceListener != null){
            resultText = mReplaceListener.replace(resultText);
        }
        // Cropping applies only when the text is longer than cropLength: with "ABCDEFGH" and
        // length 3, FRONT keeps "ABC" and BEHIND keeps "FGH"; shorter text is untouched.
        if(cropDirection != null) {
            if (resultText.length() > cropLength) {
                switch (cropDirection) {
                    case FRONT:
                        resultText = resultText.substring(0, cropLength);break;
                    case BEHIND:
                        int len = resultText.length();
                        resultText = resultText.substring(len - cropLength, len);
                }
            }
        }
        // Padding runs after cropping, so cropped text can be padded back out; e.g. "7" padded
        // FRONT to length 3 with "0" becomes "007", while BEHIND gives "700".
        if(mPaddingDirection != null){
            switch (mPaddingDirection){
                case FRONT:
                    resultText = StringUtils.leftPad(resultText, mPaddingLength, mPaddingStr);
                    break;
                case BEHIND:
                    resultText = StringUtils.rightPad(resultText, mPaddingLength, mPaddingStr);
                    break;
            }
        }
        // The affix is the other column's text, so a FRONT affix "A" with separator "-" turns "7"
        // into "A-7".
        if(mAffixDirection != null){
            String affixHeaderText = getAffixString(row, mAffixHeader);
            switch (mAffixDirection){
                case FRONT:
                    resultText = affixHeaderText + mAffixSeparator + resultText;
                    break;
                case BEHIND:
                    resultText = resultText + mAffixSeparator + affixHeaderText;
                    break;
            }
        }

        return  resultText;
    }
    /**
     * When the other column is itself a TextProperties its whole pipeline runs, including its own
     * affix, so its formatted text is used; otherwise its raw cell text is taken.
     */
    private String getAffixString(Row row, AbstHeader header){
        Properties properties = row.properties(header);
        String resultText;
        if(properties instanceof TextProperties){
            resultText = ((TextProperties) properties).applyText(header, row);
        }else {
            resultText = row.cell(header).getText();
        }
        return resultText;
    }
    public interface OnReplaceListener{
        String replace(String newText);
        class Telephone implements OnReplaceListener{
            @Override
            public String replace(String newText) {
                // Hyphens are stripped first; 11 digits become 3-4-4 ("01012345678" to
                // "010-1234-5678"), 8 digits become 4-4, and other lengths split after a leading
                // "02" or else after three digits.
                if(StringUtils.isEmpty(newText)) return newText;
                newText = newText.replaceAll("-", "");
                if(newText.length() == 11){
                    return newText.replaceAll("(\\d{3})(\\d{3,4})(\\d{4})" , "$1-$2-$3");
                }
                if(newText.length() == 8){
                    return newText.replaceAll("(\\d{4})(\\d{4})", "$1-$2");
                }
                // Example: "0212345678" gives "02-1234-5678", while "0311234567" gives
                // "031-123-4567" because the middle group backs off to three digits to leave four
                // for the last.
                if(newText.indexOf("02") == 0){
                    return newText.replaceAll("(\\d{2})(\\d{3,4})(\\d{4})" , "$1-$2-$3");
                }else {
                    return newText.replaceAll("(\\d{3})(\\d{3,4})(\\d{4})" , "$1-$2-$3");
                }
            }
        }
        class YN_RFID implements OnReplaceListener {
            Context mContext;
            public YN_RFID(Context context) {
                mContext = context;
            }
            @Override
            public String replace(String newText) {
                // Only exact "Y" selects the common_rfid string; any other value, including null,
                // gives common_barcode_loc.
                return mContext.getString(StringUtils.equals(newText, "Y") ? R.string.common_rfid : R.string.common_barcode_loc);
            }
        }
        class YYYY_MM_DD_E implements OnReplaceListener{
            private SimpleDateFormat formatFrom = new SimpleDateFormat("yyyyMMdd");
            private SimpleDateFormat formatTo = new SimpleDateFormat("yyyy-MM-dd (E)");
            /**
             * Eight-digit year-month-day text is rewritten with dashes and an abbreviated weekday
             * in the default locale; text that fails to parse, including null, is returned as
             * given.
             */
            @Override
            public String replace(String newText) {
                try {
                    return formatTo.format(formatFrom.parse(newText));
                }catch (Exception e){
                    return newText;
                }
            }

        }
        class LocalSeq implements OnReplaceListener{
            /**
             * Null stays null and text of eight characters or fewer is returned whole.
             */
            @Override
            public String replace(String newText) {
                //12345678
                //00000001
                return StringUtils.right(newText, 8);
            }
        }
    }
}
