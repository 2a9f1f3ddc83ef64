package com.ixmenex.common.scanner.option;

import com.ixmenex.common.domain.CDS;

/**
 * Zebra reader settings chosen in the option dialog.
 */
public class ZebraSettings {
    /**
     * ZEBRA_REGION spinner index → region code given to the reader's regulatory config.
     */
    public enum RegionIndex {
        KOREA("KOR"), USA("USA"), CANADA("CAN"), EUROPE("EU"), JAPAN("JPN"), CHINA("CHN"), AUSTRALIA("AUS"), INDIA("IND");

        private final String mCode;

        RegionIndex(String code) {
            mCode = code;
        }

        public static String getName(int index) {
            return index >= 0 && index < values().length ? values()[index].mCode : null;
        }

        static CDS[] choices() {
            CDS[] choices = new CDS[values().length];
            for (RegionIndex r : values())
                choices[r.ordinal()] = new CDS(r.ordinal(), r.name());
            return choices;
        }
    }
}
