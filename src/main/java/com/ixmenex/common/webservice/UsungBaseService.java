/*
 * Retrofit declaration of one multipart POST to common/uploadDb, with the response declared as
 * Call<String>.
 */
package com.ixmenex.common.webservice;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UsungBaseService {
    // 단말 DB(zip) 업로드, part 이름 uploaded_file
    @Multipart
    @POST("common/uploadDb")
    Call<String> uploadDb(@Part MultipartBody.Part file);
}
