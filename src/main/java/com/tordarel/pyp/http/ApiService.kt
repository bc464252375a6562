/*
 * A Retrofit interface with one generic call: it POSTs a prepared body to a full URL given per
 * call and returns the raw response body.
 */
package com.tordarel.pyp.http

import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @POST
    fun post(@Url url: String, @Body body: RequestBody): Observable<ResponseBody>
}
