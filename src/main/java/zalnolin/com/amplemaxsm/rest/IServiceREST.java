/*
 * Retrofit interface that maps a controller name and a method name onto the URL path
 * /{controller}/{method}, with the map sent as query parameters.
 */
package zalnolin.com.amplemaxsm.rest;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

public interface IServiceREST
{
    /**
     * Asynchronous form: the body goes to the callback instead of being returned.
     */
    @GET("/{controller}/{method}")
    void Get(@Path("controller") String controller, @Path("method") String method, @QueryMap Map<String, String> params, Callback<String> callback);

    /**
     * Blocks until the response arrives, then returns the body as text through the adapter's
     * converter.
     */
    @GET("/{controller}/{method}")
    String GetSync(@Path("controller") String controller, @Path("method") String method, @QueryMap Map<String, String> params);

    @Headers("Content-Type: application/json")
    @POST("/{controller}/{method}")
    String PostSync(@Path("controller") String controller, @Path("method") String method, @QueryMap Map<String, String> params, @Body TypedInput jsonData);
}
