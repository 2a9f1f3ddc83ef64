/*
 * Adds to DefConst the names of local tables and two printer label layouts. Each layout is a
 * LabelBuilder built once, when the class loads. It is a chain of commands in a fixed order: a
 * format name, a font binding, then positioned text fields and one Code 128 barcode. Each field is
 * tied to a named data field such as DS_SHOP or QTY. The same names appear in both layouts, so
 * data built for one label can mostly fill the other.
 */
package com.ixmenex.ncat.utils;

import com.ixmenex.common.utils.DefConst;
import com.ixmenex.printer.template.FontFile;
import com.ixmenex.printer.template.LabelBuilder;
import com.ixmenex.printer.template.PC_Barcode128;
import com.ixmenex.printer.template.PC_DownloadFormat;
import com.ixmenex.printer.template.PC_FieldNumber;
import com.ixmenex.printer.template.PC_FieldOrigin;
import com.ixmenex.printer.template.PC_Font;
import com.ixmenex.printer.template.PC_FontIdentifier;
import com.ixmenex.printer.template.PW_Barcode;
import com.ixmenex.printer.template.PW_Parameter;

public class Const extends DefConst {

    /**
     * Table names kept as string constants, so every query spells each table the same way.
     */
    public static class Table {
        public static final String CODE_MST = "CODE_MST";
        public static final String BARCODE = "BARCODE";
        public static final String WMS_REGIST_STOCK_MST = "WMS_REGIST_STOCK_MST";
        public static final String WMS_REGIST_STOCK_DET = "WMS_REGIST_STOCK_DET";
    }

    /**
     * In both layouts PC_FontIdentifier binds the identifier "1" to FontFile.KFONT3 before any
     * field is added. Every PC_Font below refers to "1", so changing the font file here changes
     * all text on that label.
     */
    public static class Label {

        /**
         * Picking label. Shop, warehouse and date come first, then category and QTY on one row.
         * DS_BARCODE appears twice: as a Code 128 barcode with width 2 and height 100 at second
         * coordinate 240, and as text at 350. Since 240 + 100 = 340, the text sits just below the
         * bars.
         */
        public static final LabelBuilder PICKING_BIL = new LabelBuilder()
                .add(new PC_DownloadFormat("Picking"))
                .add(new PC_FontIdentifier("1", FontFile.KFONT3))
                .add(new PW_Parameter(new PC_FieldOrigin(50, 45), new PC_Font(50, 40, "1"), new PC_FieldNumber("DS_SHOP")))
                .add(new PW_Parameter(new PC_FieldOrigin(50, 110), new PC_Font(30, 30, "1"), new PC_FieldNumber("DS_WAREHOUSE")))
                .add(new PW_Parameter(new PC_FieldOrigin(340, 110), new PC_Font(30, 30, "1"), new PC_FieldNumber("DT_DATE")))
                .add(new PW_Parameter(new PC_FieldOrigin(50, 170), new PC_Font(50, 35, "1"), new PC_FieldNumber("DS_CATEGORY")))
                .add(new PW_Parameter(new PC_FieldOrigin(390, 170), new PC_Font(50, 35, "1"), new PC_FieldNumber("QTY")))
                .add(new PW_Barcode(new PC_FieldOrigin(90, 240),
                        ((PC_Barcode128) new PC_Barcode128().width(2)).height(100),
                        new PC_FieldNumber("DS_BARCODE")))
                .add(new PW_Parameter(new PC_FieldOrigin(150, 350), new PC_Font(30, 30, "1"), new PC_FieldNumber("DS_BARCODE")));

        /**
         * Packing label. It has the same header, then five category lines, DS_CATEGORY0 to
         * DS_CATEGORY4, stacked 30 apart from 140 to 260. A barcode of height 75 follows at 290,
         * with QTY and QT_TOTAL to its right. Because 290 + 75 = 365, the barcode text at 370
         * lands under it.
         */
        public static final LabelBuilder PACKING_BIL = new LabelBuilder()
                .add(new PC_DownloadFormat("Packing"))
                .add(new PC_FontIdentifier("1", FontFile.KFONT3))
                // 배송처
                .add(new PW_Parameter(new PC_FieldOrigin(30, 30), new PC_Font(50, 50, "1"), new PC_FieldNumber("DS_SHOP")))
                // 창고
                .add(new PW_Parameter(new PC_FieldOrigin(30, 100), new PC_Font(30, 30, "1"), new PC_FieldNumber("DS_WAREHOUSE")))
                // 일자
                .add(new PW_Parameter(new PC_FieldOrigin(330, 100), new PC_Font(30, 30, "1"), new PC_FieldNumber("DT_DATE")))
                .add(new PW_Parameter(new PC_FieldOrigin(30, 140), new PC_Font(30, 20, "1"), new PC_FieldNumber("DS_CATEGORY0")))
                .add(new PW_Parameter(new PC_FieldOrigin(30, 170), new PC_Font(30, 20, "1"), new PC_FieldNumber("DS_CATEGORY1")))
                .add(new PW_Parameter(new PC_FieldOrigin(30, 200), new PC_Font(30, 20, "1"), new PC_FieldNumber("DS_CATEGORY2")))
                .add(new PW_Parameter(new PC_FieldOrigin(30, 230), new PC_Font(30, 20, "1"), new PC_FieldNumber("DS_CATEGORY3")))
                .add(new PW_Parameter(new PC_FieldOrigin(30, 260), new PC_Font(30, 20, "1"), new PC_FieldNumber("DS_CATEGORY4")))
                .add(new PW_Barcode(new PC_FieldOrigin(30, 290),
                        ((PC_Barcode128) new PC_Barcode128().width(2)).height(75),
                        new PC_FieldNumber("DS_BARCODE")))
                // 수량
                .add(new PW_Parameter(new PC_FieldOrigin(470, 310), new PC_Font(33, 30, "1"), new PC_FieldNumber("QTY")))
                // 총 수량
                .add(new PW_Parameter(new PC_FieldOrigin(510, 350), new PC_Font(30, 30, "1"), new PC_FieldNumber("QT_TOTAL")))
                .add(new PW_Parameter(new PC_FieldOrigin(70, 370), new PC_Font(30, 30, "1"), new PC_FieldNumber("DS_BARCODE")));
    }
}
