/*
 * Single Retrofit endpoint that fetches one UID's RFID history, nested as a list of history
 * entries inside a remark inside the UID.
 */
package com.ixmenex.common.webservice;

import com.ixmenex.common.model.Info_Remark;
import com.ixmenex.common.model.Info_RfidHistory;
import com.ixmenex.common.model.Uid;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RfiduidRestService {
    @GET("rfiduid/History/{CD_UID}")
    Call<Uid<Info_Remark<List<Info_RfidHistory>>>> getHistory(@Path("CD_UID") String cdUid);
}
