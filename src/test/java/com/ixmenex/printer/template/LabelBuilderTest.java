/*
 * Checks the ZPL built from the app's label definitions. toFormat stores a format under a name
 * with ^DF and numbers its ^FN fields in order of first use. toLabel recalls the format with ^XF
 * and fills every field in order.
 */
package com.ixmenex.printer.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixmenex.ncat.utils.Const;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The ZPL that the app's label definitions (Const.Label) send to the printer. */
public class LabelBuilderTest {

    @Test
    public void pickingFormatIsStoredWithItsFieldsNumberedByFirstUse() {
        // Field 6 appears twice, as the barcode and as its text, so a value used again keeps its
        // first number.
        assertEquals("^XA^DFR:PICKING.ZPL^FS^CW1,E:KFONT3.TTF"
                        + "^FO50,45^A1N,50,40^FN1^FS^FO50,110^A1N,30,30^FN2^FS^FO340,110^A1N,30,30^FN3^FS"
                        + "^FO50,170^A1N,50,35^FN4^FS^FO390,170^A1N,50,35^FN5^FS"
                        + "^FO90,240^BY2^BCN,100,N,N,N^FN6^FS^FO150,350^A1N,30,30^FN6^FS^XZ",
                Const.Label.PICKING_BIL.toFormat());
        assertTrue(Const.Label.PACKING_BIL.toFormat().endsWith(
                "^FO30,290^BY2^BCN,75,N,N,N^FN9^FS^FO470,310^A1N,33,30^FN10^FS^FO510,350^A1N,30,30^FN11^FS^FO70,370^A1N,30,30^FN9^FS^XZ"));
    }

    @Test
    public void aLabelRecallsTheFormatAndFillsEachFieldOnceEscaped() {
        // Each value is written under ^FH with "\" as the escape, so "^", "~" and "\" become \5E,
        // \7E and \5C. A null value, like a field with no entry, gives an empty ^FD. Keys the
        // format lacks, such as DS_CATEGORY5, are left out, and the number 3 is written as its
        // text.
        Map<String, Object> values = new HashMap<>();
        values.put("DS_SHOP", "A^B");
        values.put("DS_WAREHOUSE", null);
        values.put("DT_DATE", "2024-06-01");
        values.put("DS_CATEGORY0", "2F 반팔~티");
        values.put("DS_CATEGORY5", "not on the label");
        values.put("DS_BARCODE", "PK\\1");
        values.put("QTY", 3);
        String fd = "^FH\\^FD";
        assertEquals("^XA^CI28^XFR:PACKING.ZPL^FS^FN1" + fd + "A\\5EB^FS^FN2" + fd + "^FS^FN3" + fd + "2024-06-01^FS"
                        + "^FN4" + fd + "2F 반팔\\7E티^FS^FN5" + fd + "^FS^FN6" + fd + "^FS^FN7" + fd + "^FS^FN8" + fd + "^FS"
                        + "^FN9" + fd + "PK\\5C1^FS^FN10" + fd + "3^FS^FN11" + fd + "^FS^XZ",
                Const.Label.PACKING_BIL.toLabel(values));
    }
}
