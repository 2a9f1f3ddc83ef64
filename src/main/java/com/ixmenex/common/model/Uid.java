/*
 * Pairs a UID code with a payload of type T; the JSON constructor reads only CD_UID and takes the
 * payload as a separate argument.
 */
package com.ixmenex.common.model;

import com.google.gson.JsonElement;
import com.ixmenex.common.webservice.DefRest;

/**
 * INFO	각 회사별 조회 정보
 */
public class Uid<T> implements Info {
	public String CD_UID;
	public T INFO;
    public Uid() {
	}

	public Uid(T info) {
		INFO = info;
	}

	public Uid(JsonElement data, T info) {
        CD_UID = DefRest.getString(data, "CD_UID");
		INFO = info;
    }
}
