/*
 * Declares two Retrofit endpoints, each a multipart POST made of named text parts plus one file
 * part. Calls return an unexecuted Call of RetrofitResponse, so the caller decides whether to run
 * it synchronously or enqueue it. The file parameters carry no name in @Part, because Retrofit
 * takes a MultipartBody.Part's name from the part itself, so the caller must build it under the
 * key the server expects.
 */
package com.ixralix.llc.pgei.utilclass;

import com.ixralix.llc.pgei.model.RetrofitResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Multipart uploads (a form with a file) to the school server, relative to AppData.baseUrl. The
 * parts are named as the form keys of the plain form posts; the file goes as "userfile".
 */
public interface RetrofitAPI {

    /**
     * Sends seventeen text fields followed by the file. The parameter order fixes the order of
     * parts in the request body.
     */
    @Multipart
    @POST("student_add/userapi")
    Call<RetrofitResponse> saveStudent(@Part("clientID") RequestBody clientID,
                                       @Part("reg_no") RequestBody reg_no,
                                       @Part("name") RequestBody name,
                                       @Part("username") RequestBody username,
                                       @Part("sessionID") RequestBody sessionID,
                                       @Part("branchID") RequestBody branchID,
                                       @Part("class_id") RequestBody class_id,
                                       @Part("section_id") RequestBody section_id,
                                       @Part("phone") RequestBody phone,
                                       @Part("password") RequestBody password,
                                       @Part("birthday") RequestBody birthday,
                                       @Part("roll") RequestBody roll,
                                       @Part("father_name") RequestBody father_name,
                                       @Part("mother_name") RequestBody mother_name,
                                       @Part("discount_amt") RequestBody discount_amt,
                                       @Part("splCatID") RequestBody splCatID,
                                       @Part("address") RequestBody address,
                                       @Part MultipartBody.Part userfile);

    /**
     * Sends nine text fields, from clientID to description, then the file, all to
     * "studymaterialadd/userapi".
     */
    @Multipart
    @POST("studymaterialadd/userapi")
    Call<RetrofitResponse> saveStudyMaterial(@Part("clientID") RequestBody clientID,
                                             @Part("branchID") RequestBody branchID,
                                             @Part("userID") RequestBody userID,
                                             @Part("userType") RequestBody userType,
                                             @Part("class_id") RequestBody class_id,
                                             @Part("subject_id") RequestBody subject_id,
                                             @Part("type") RequestBody type,
                                             @Part("title") RequestBody title,
                                             @Part("description") RequestBody description,
                                             @Part MultipartBody.Part userfile);
}
