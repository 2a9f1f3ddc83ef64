/*
 * Retrofit endpoints for downloading factory data: year and season codes, a style search filtered
 * by year, season and search text, and a UID database for the chosen styles.
 */
package com.ixmenex.common.webservice;

import com.google.gson.JsonArray;
import com.ixmenex.common.model.YearAndSeason;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface FactDownloadRestService {

    @GET("fact/download/YearAndSeason")
    Call<YearAndSeason> getYearAndSeason();

    @GET("fact/download/searchStyle")
    Call<JsonArray> getSearchStyle(@Query("CD_YEAR") String cd_year, @Query("CD_SEASON") String cd_season, @Query("DS_SEARCH") String ds_search);

    @Streaming
    @GET("fact/download/uidDbByStyles")
    Call<ResponseBody> getUidDbByStyles(@Query("DS_SEARCH") String ds_search);
}
