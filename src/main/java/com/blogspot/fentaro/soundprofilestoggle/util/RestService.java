/*
 * Declares Retrofit calls for a JSON version descriptor and for streamed file downloads.
 */
package com.blogspot.fentaro.soundprofilestoggle.util;

import com.blogspot.fentaro.soundprofilestoggle.model.Result;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RestService {
  /**
   * The leading slash resolves this path from the root of the base URL's host.
   */
  @GET ("/sample-dev/tag/master/a.json") Call<Result> getVersion();
  /**
   * The body is streamed rather than read into memory, and the full address is given per call.
   */
  @Streaming() @GET  Call<ResponseBody> downloadFileWithDynamicUrlAsync(@Url String fileUrl);
}
