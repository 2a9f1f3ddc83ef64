/*
 * Builds a work type from a JSON row: CDS takes the code and description, and TP_WORK and YN_USE
 * are read here.
 */
package com.ixmenex.common.domain;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

public class WorkType extends CDS {
    public TpWork TP_WORK;
    public boolean YN_USE;

    public WorkType(JsonElement json) {
        super(DefRest.getString(json, "CD_WORK"), DefRest.getString(json, "DS_WORK"));
        String tpWork = DefRest.getStringIfNotNull(json, "TP_WORK");
        // Enum.valueOf throws if TP_WORK names no TpWork constant.
        TP_WORK = tpWork == null ? null : TpWork.valueOf(tpWork);
        YN_USE = DefRest.getBool(json, "YN_USE");
    }
}
