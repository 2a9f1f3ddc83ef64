/*
 * Holds a reader's volume and a power level per scanner option, and rebuilds both from JSON in
 * fromJson. The volume is read by constant name. Each key under "powers" is matched against the
 * project's options by their string form. Values that are JSON null are skipped, as are missing or
 * non-object sections. The getters and setters work directly on the same fields, so a parsed
 * setting can be read and changed in place.
 */
package com.ixmenex.common.scanner.option;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volume and per-option power of a reader, saved as Gson JSON. Gson writes the option keys by
 * name, so fromJson maps them back through the project's option enum; unknown names are dropped.
 */
public class ScannerSetting {
    /**
     * Default kept when the JSON has no "volume" or it is null.
     */
    private Volume volume = Volume.HIGH;
    /**
     * LinkedHashMap keeps options in the order they were put, which is JSON key order after
     * fromJson.
     */
    private Map<AbstFormScannerOption, Power> powers = new LinkedHashMap<>();

    public static ScannerSetting fromJson(String json) {
        ScannerSetting setting = new ScannerSetting();
        // Malformed text makes Gson throw, and a top-level value that is not an object throws on
        // getAsJsonObject.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        // Volume.valueOf throws IllegalArgumentException for a name that is not a constant.
        if (o.has("volume") && !o.get("volume").isJsonNull())
            setting.volume = Volume.valueOf(o.get("volume").getAsString());

        AbstFormScannerOption[] options = AbstFormScannerOption.projectOptions();
        if (o.has("powers") && o.get("powers").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("powers").entrySet()) {
                for (AbstFormScannerOption option : options) {
                    // A key "X" is stored only under an option whose String.valueOf is exactly
                    // "X".
                    if (String.valueOf(option).equals(e.getKey()) && !e.getValue().isJsonNull())
                        setting.powers.put(option, Power.valueOf(e.getValue().getAsString()));
                }
            }
        }
        return setting;
    }

    public Volume getVolume() {
        return volume;
    }

    public void setVolume(Volume volume) {
        this.volume = volume;
    }

    /**
     * Returns the live map, so changes made through it change this setting.
     */
    public Map<AbstFormScannerOption, Power> getPowers() {
        return powers;
    }

    /**
     * Null when no power was set or parsed for the option.
     */
    public Power getPower(AbstFormScannerOption option) {
        return powers.get(option);
    }

    public void setPower(AbstFormScannerOption option, Power power) {
        powers.put(option, power);
    }

    public boolean containsPower(AbstFormScannerOption option) {
        return powers.containsKey(option);
    }
}
