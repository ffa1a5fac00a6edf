/*
 * Wraps a Retrofit REST service whose responses share one JSON envelope (MethodName, ErrorCode,
 * Message, Status and a DataObj or DataArr payload) and turns each response into a ResultAPI. The
 * constructor picks the endpoint and installs StringConverter, so every response arrives as raw
 * text that is parsed by hand: the response's MethodName selects the model, and for most methods
 * the payload is kept only when ErrorCode is 0. get runs asynchronously and reports to the login
 * and error listeners, so both must be set before it is called. getSync and postSync block the
 * calling thread, wait 4 seconds between tries, and report failures as a ResultAPI with ErrorCode
 * 100 or 101 rather than throwing.
 */
package zalnolin.com.amplemaxsm.rest;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.Address;
import zalnolin.com.amplemaxsm.model.Advertising;
import zalnolin.com.amplemaxsm.model.AuthCode;
import zalnolin.com.amplemaxsm.model.Brand;
import zalnolin.com.amplemaxsm.model.Client;
import zalnolin.com.amplemaxsm.model.ClientContact;
import zalnolin.com.amplemaxsm.model.ClientRelation;
import zalnolin.com.amplemaxsm.model.ClientType;
import zalnolin.com.amplemaxsm.model.CteCredito;
import zalnolin.com.amplemaxsm.model.Customer;
import zalnolin.com.amplemaxsm.model.Projected;
import zalnolin.com.amplemaxsm.model.RankingUser;
import zalnolin.com.amplemaxsm.model.RankingVolume;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.ResultAsignaBodega;
import zalnolin.com.amplemaxsm.model.ResultSale;
import zalnolin.com.amplemaxsm.model.SaleCanceled;
import zalnolin.com.amplemaxsm.model.SaleCondition;
import zalnolin.com.amplemaxsm.model.SaleR;
import zalnolin.com.amplemaxsm.model.SaleStatus;
import zalnolin.com.amplemaxsm.model.UpdateTables;
import zalnolin.com.amplemaxsm.model.User;
import zalnolin.com.amplemaxsm.model.UserTrack;
import zalnolin.com.amplemaxsm.model.UsoCFDI;
import zalnolin.com.amplemaxsm.model.VentaPerdida;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Each instance owns one RestAdapter and one service proxy, both built once in the constructor and
 * reused by every call below.
 */
public class ASMapi {
    /**
     * Called with no arguments when get's request fails or its body cannot be parsed, so it must
     * be set before get is used; it receives no detail about the cause.
     */
    private IErrorASMAPI errorListener;
    private IHomeASMAPI homeListener;
    /**
     * Receives the parsed SignUser and GetCustomerUpdateTables results from get; it is
     * dereferenced without a null check, so it must be set before get is called.
     */
    private IloginASMAPI loginListener;
    private User objUser;
    private RestAdapter adapter;
    private IServiceREST service;
    /**
     * debugMode 0 selects the url_api string resource and any other value, such as 1, selects
     * url_api_desa; the context is used only to read that resource and is not kept.
     */
    public ASMapi(Context context, int debugMode){
        String url;
        if (debugMode==0)
            url = context.getResources().getString(R.string.url_api);
        else
            url = context.getResources().getString(R.string.url_api_desa);
        // StringConverter turns each response body into a plain String, which is why every method
        // below parses the JSON envelope itself instead of letting Retrofit map models.
        adapter = new RestAdapter.Builder()
                .setEndpoint(url)
                .setConverter(new StringConverter())
                .build();
        // Retrofit builds the IServiceREST implementation from its interface; the three calls used
        // here are Get with a callback, and the blocking GetSync and PostSync.
        service = adapter.create(IServiceREST.class);
    }
    public void setOnASMapiLoginListener(IloginASMAPI listener){
        this.loginListener = listener;
    }
    public void setOnASMapiErroListener(IErrorASMAPI listener){
        this.errorListener = listener;
    }
    public void setOnASMapiHomeListener(IHomeASMAPI listener){
        this.homeListener = listener;
    }

    //Iniciar sesión del usuario
    public void get(String apiKey, String methodName, Map<String, String> field) {
        // The request is queued and this method returns at once; the result arrives later in
        // success or failure, never as a return value.
        service.Get(apiKey, methodName, field, new Callback<String>() {
            @Override
            public void success(String strResult, Response response) {
                try {
                    // Dates are read with the pattern MM/dd/yyyy here and in postSync, while
                    // getSync expects MM/dd/yyyy HH:mm:ss, so a model's date fields must match the
                    // pattern of the path that reads them.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("MM/dd/yyyy")
                            .create();
                    // The body is parsed once for the header fields; the local methodName taken
                    // from the response shadows the parameter, so the response, not the request,
                    // decides which model is built.
                    JSONObject objToken = new JSONObject(strResult);
                    String methodName = objToken.getString("MethodName");
                    ResultAPI resultSignUser;
                    // A MethodName not listed in these cases falls through without calling any
                    // listener, so the caller hears nothing back.
                    switch (methodName) {
                        case "SignUser":
                            resultSignUser = new ResultAPI<User>();
                            resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                            resultSignUser.setMessage(objToken.getString("Message"));
                            resultSignUser.setStatus(objToken.getString("Status"));
                            // DataObj is read only when ErrorCode is 0, so an error response may
                            // omit it; getString returns the nested object as JSON text, which
                            // Gson then maps onto User.
                            resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ?
                                    gson.fromJson(new JSONObject(strResult).getString("DataObj"), User.class)
                                    : null);
                            // Called for every parsed SignUser response, including ones with a
                            // non-zero ErrorCode and null data, so the listener has to check
                            // getErrorCode itself.
                            loginListener.onLoginResult(resultSignUser);
                            break;
                        case "GetCustomerUpdateTables":
                            resultSignUser = new ResultAPI<UpdateTables>();
                            resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                            resultSignUser.setMessage(objToken.getString("Message"));
                            resultSignUser.setStatus(objToken.getString("Status"));
                            resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ?
                                    gson.fromJson(new JSONObject(strResult).getString("DataObj"), UpdateTables.class)
                                    : null);
                            // Delivered through the login listener too, with the same rule: data
                            // is null whenever ErrorCode is not 0.
                            loginListener.onGetCustomerUpdateTablesResult(resultSignUser);
                            break;
                    }
                } catch (JSONException | JsonParseException e) {
                    // A malformed body, or data that does not map onto the model, is reported to
                    // the error listener like a failed request.
                    e.printStackTrace();
                    errorListener.onErrorResult();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Network errors, timeouts and non-2xx HTTP statuses all reach here as
                // RetrofitError and are collapsed into the same no-argument error callback.
                errorListener.onErrorResult();
            }
        });
    }

    /**
     * Starts the retry count at 0, so a method that is retried gets at most four tries in total
     * before giving up.
     */
    public ResultAPI getSync(String apiKey, String methodName, Map<String, String> field) {
        return getSync(apiKey, methodName, field, 0);
    }

    /**
     * retries counts the tries already made for this request, like postSync's cont.
     */
    private ResultAPI getSync(String apiKey, String methodName, Map<String, String> field, int retries) {
        // The request and all the parsing share one try block, so a network error, a malformed
        // body, a missing field or a Gson mapping error all take the same wait-and-retry path in
        // the catch.
        try{
            ResultAPI resultSignUser=null;
            Log.d("API", "--- Empieza llamada API");
            // Blocks the calling thread until the server answers or Retrofit throws, so this
            // method must not run on a thread that has to stay responsive.
            String strResult = service.GetSync(apiKey, methodName, field);
            Log.d("API", "--- Termina llamada API");
            Log.d("API", "--- Empieza conversion a JSON");
            // This path expects dates with a time part, MM/dd/yyyy HH:mm:ss, unlike get and
            // postSync which use MM/dd/yyyy.
            Gson gson = new GsonBuilder()
                    .setDateFormat("MM/dd/yyyy HH:mm:ss")
                    .create();
            JSONObject objToken = new JSONObject(strResult);
            Log.d("API", "--- Termina conversion a JSON");
            String resultMethodName = objToken.getString("MethodName");

            // Cases take two shapes: DataObj responses map one model, and DataArr responses map an
            // ArrayList through the Type returned by the model's getTypeCollection. An unlisted
            // MethodName leaves resultSignUser null, and that null is returned to the caller.
            switch (resultMethodName) {
                case "SignUser":
                    resultSignUser = new ResultAPI<User>();
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ?
                            gson.fromJson(new JSONObject(strResult).getString("DataObj"), User.class)
                            : null);
                    break;
                case "GetCustomerUpdateTables":
                    resultSignUser = new ResultAPI<UpdateTables>();
                    // Unlike SignUser, DataObj is mapped before ErrorCode is looked at, so a
                    // response that lacks DataObj throws JSONException and goes to the retry path
                    // instead of returning its error code.
                    UpdateTables objUpdateTables = gson.fromJson(new JSONObject(strResult).getString("DataObj"), UpdateTables.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objUpdateTables : null);
                    break;
                case "GetCustomerProducts":
                    resultSignUser = new ResultAPI();
                    // Products keep DataArr as a raw JSONArray with no Gson mapping, and it is
                    // stored whatever ErrorCode says; getJSONArray throws if DataArr is missing or
                    // is not an array.
                    JSONArray objJSONProducts = objToken.getJSONArray("DataArr");
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArrInJSON(objJSONProducts);
                    break;
                case "GetCustomerClientsByUserId":
                    // The type argument on ResultAPI has no effect at runtime because of erasure;
                    // what matters is that setDataArr receives the list of Client.
                    resultSignUser = new ResultAPI<User>();
                    // As in most DataArr cases below, the list is mapped first and then discarded
                    // when ErrorCode is non-zero, so an error response still needs a DataArr that
                    // parses.
                    ArrayList<Client> objClient = gson.fromJson(new JSONObject(strResult).getString("DataArr"), Client.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objClient : null);
                    break;
                case "GetAddressesByUser":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<Address> objAddress = gson.fromJson(new JSONObject(strResult).getString("DataArr"), Address.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objAddress : null);
                    break;
                case "ConsultaUsos":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<UsoCFDI> objUsoCFDIs = gson.fromJson(new JSONObject(strResult).getString("DataArr"), UsoCFDI.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objUsoCFDIs : null);
                    break;
                case "ClientesRelacionados":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<ClientRelation> objClientRelation = gson.fromJson(new JSONObject(strResult).getString("DataArr"), ClientRelation.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objClientRelation : null);
                    break;
                case "GetCustomerSaleCanceled":
                    resultSignUser = new ResultAPI<User>();
                    // GetCustomerSaleCanceled is one of the methods excluded from retrying, so a
                    // single failure here returns ErrorCode 100.
                    ArrayList<SaleCanceled> objSaleCanceled = gson.fromJson(new JSONObject(strResult).getString("DataArr"), SaleCanceled.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objSaleCanceled : null);
                    break;
                case "GetCustomerBrands":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<Brand> objBrand = gson.fromJson(new JSONObject(strResult).getString("DataArr"), Brand.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objBrand : null);
                    break;
                case "GetCustomerClientTypes":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<ClientType> objClientType = gson.fromJson(new JSONObject(strResult).getString("DataArr"), ClientType.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objClientType : null);
                    break;
                case "GetCustomerSaleConditions":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<SaleCondition> objSaleCondition = gson.fromJson(new JSONObject(strResult).getString("DataArr"), SaleCondition.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objSaleCondition : null);
                    break;
                case "GetCustomerById":
                    resultSignUser = new ResultAPI<User>();
                    Customer objCustomer = gson.fromJson(new JSONObject(strResult).getString("DataObj"), Customer.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objCustomer: null);
                    break;
                case "UpdateUserTokenDevice":
                    resultSignUser = new ResultAPI<User>();
                    // This local objUser shadows the field of the same name; the parsed user goes
                    // only into the returned result.
                    User objUser = gson.fromJson(new JSONObject(strResult).getString("DataObj"), User.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objUser: null);
                    break;
                case "SendAuthCode":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<AuthCode> objAuthCode = gson.fromJson(new JSONObject(strResult).getString("DataArr"), AuthCode.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objAuthCode : null);
                    break;
                case "GetUserSales":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<SaleStatus> objSaleStatus = gson.fromJson(new JSONObject(strResult).getString("DataArr"), SaleStatus.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objSaleStatus : null);
                    break;
                case "GetUserSalesMonth":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<SaleR> objSaleR = gson.fromJson(new JSONObject(strResult).getString("DataArr"), SaleR.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objSaleR : null);
                    break;
                case "GetCustomerAdvertising":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<Advertising> objAdvertising = gson.fromJson(new JSONObject(strResult).getString("DataArr"), Advertising.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objAdvertising : null);
                    break;
                case "GetClientCredit":
                    resultSignUser = new ResultAPI<User>();
                    // GetClientCredit, like the ranking and projection lookups by user id below,
                    // maps one DataObj model and is also excluded from retrying.
                    CteCredito objCteCredito = gson.fromJson(new JSONObject(strResult).getString("DataObj"), CteCredito.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objCteCredito : null);
                    break;
                case "GetRankingUserByUserId":
                    resultSignUser = new ResultAPI<User>();
                    RankingUser objRankingUser = gson.fromJson(new JSONObject(strResult).getString("DataObj"), RankingUser.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objRankingUser : null);
                    break;
                case "GetRankingVolumeByUserId":
                    resultSignUser = new ResultAPI<User>();
                    RankingVolume objRankingVolume = gson.fromJson(new JSONObject(strResult).getString("DataObj"), RankingVolume.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objRankingVolume : null);
                    break;
                case "GetProjectedByUserId":
                    resultSignUser = new ResultAPI<User>();
                    Projected objProjected = gson.fromJson(new JSONObject(strResult).getString("DataObj"), Projected.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objProjected : null);
                    break;
                case "GetRankingUser":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<RankingUser> objRankingUsers = gson.fromJson(new JSONObject(strResult).getString("DataArr"), RankingUser.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objRankingUsers : null);
                    break;
                case "GetRankingVolume":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<RankingVolume> objRankingVolumes = gson.fromJson(new JSONObject(strResult).getString("DataArr"), RankingVolume.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objRankingVolumes : null);
                    break;
                case "GetProjected":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<Projected> objProjecteds = gson.fromJson(new JSONObject(strResult).getString("DataArr"), Projected.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objProjecteds : null);
                    break;
                case "ReporteInventario":
                    resultSignUser = new ResultAPI<User>();
                    ArrayList<VentaPerdida> objVentaPerdida = gson.fromJson(new JSONObject(strResult).getString("DataArr"), VentaPerdida.getTypeCollection());
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataArr(resultSignUser.getErrorCode() == 0 ? objVentaPerdida : null);
                    break;
                case "AsignarBodega":
                    resultSignUser = new ResultAPI<User>();
                    // AsignarBodega maps its DataObj into ResultAsignaBodega and, unlike the
                    // excluded lookups, is retried up to four times on failure.
                    ResultAsignaBodega objResultAsignaBodega = gson.fromJson(new JSONObject(strResult).getString("DataObj"), ResultAsignaBodega.class);
                    resultSignUser.setErrorCode(objToken.getInt("ErrorCode"));
                    resultSignUser.setMessage(objToken.getString("Message"));
                    resultSignUser.setStatus(objToken.getString("Status"));
                    resultSignUser.setDataObj(resultSignUser.getErrorCode() == 0 ? objResultAsignaBodega : null);
                    break;
            }
            // Returned as built, so a non-zero ErrorCode reaches the caller with Message and
            // Status set and the data left null.
            return resultSignUser;
        } catch (Exception e){
            try{
                // The retry decision uses the requested methodName because a failed call may have
                // no response, and so no MethodName, to read.
                Log.d("API","--- Error API metodo" + methodName);
                // The wait comes before the method is classified, so even a non-retried method
                // spends 4 seconds here before ErrorCode 100 is returned.
                Thread.sleep(4000);
                // These nine methods are never retried: one failure returns a ResultAPI holding
                // only ErrorCode 100, with no message, status or data.
                if (methodName.equals("GetUserSales") || methodName.equals("GetClientCredit") || methodName.equals("GetRankingUserByUserId") ||
                        methodName.equals("GetRankingVolumeByUserId")|| methodName.equals("GetProjectedByUserId") ||
                        methodName.equals("GetCustomerSaleCanceled") || methodName.equals("GetUserSalesMonth") ||
                        methodName.equals("ConsultaUsos")|| methodName.equals("ClientesRelacionados")){
                    ResultAPI resultSignUser;
                    resultSignUser = new ResultAPI<User>();
                    // ErrorCode 100 means the call failed and was not retried, so callers can tell
                    // it apart from 101, where every retry was used up.
                    resultSignUser.setErrorCode(100);
                    return resultSignUser;
                } else if (retries < 3) {
                    // Every other method is tried at most 4 times, like postSync.
                    return getSync(apiKey, methodName, field, retries + 1);
                } else {
                    // ErrorCode 101: the retries ran out.
                    ResultAPI resultSignUser;
                    resultSignUser = new ResultAPI<User>();
                    // Worked case: a retried method that keeps failing sleeps at retries 0, 1, 2
                    // and 3, so about 16 seconds of waiting pass before this ErrorCode 101 comes
                    // back.
                    resultSignUser.setErrorCode(101);
                    return resultSignUser;
                }
            }catch (InterruptedException ie){
                // An interrupt during the 4 second wait stops retrying at once and returns
                // ErrorCode 100, the same code as a non-retried failure.
                ie.printStackTrace();
                ResultAPI resultSignUser;
                resultSignUser = new ResultAPI<User>();
                resultSignUser.setErrorCode(100);
                return resultSignUser;
            }
        }
    }

    /**
     * cont counts the tries already made; passing 0 gives up to four tries, because cont 0, 1 and
     * 2 retry and a failure at cont 3 returns ErrorCode 101.
     */
    public ResultAPI postSync(String apiKey, String methodName, Map<String, String> field, String jSON, int cont) {
        try{
            ResultAPI resultObj = null;
            Gson gson = null;
            // The body is sent as the UTF-8 bytes of jSON with the application/json type; a null
            // jSON throws NullPointerException, which the generic catch below retries like any
            // other failure.
            TypedByteArray typedata = new TypedByteArray("application/json", jSON.getBytes("UTF-8"));
            // Blocks until the server answers; the response's MethodName picks the case below, and
            // an unlisted one leaves resultObj null, which is returned.
            String strResult = service.PostSync(apiKey, methodName, field, typedata);

            switch (new JSONObject(strResult).getString("MethodName")) {
                case "PostSale":
                    // Each case that maps a model builds its own Gson with the MM/dd/yyyy pattern,
                    // while the cases without a payload never create one.
                    gson = new GsonBuilder()
                                .setDateFormat("MM/dd/yyyy")
                                .create();
                    JSONObject objToken = new JSONObject(strResult);
                    resultObj = new ResultAPI<ResultSale>();
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    // ResultSale is mapped from DataObj only when ErrorCode is 0, so an error
                    // response may leave DataObj out.
                    resultObj.setDataObj(resultObj.getErrorCode() == 0 ?
                            gson.fromJson(new JSONObject(strResult).getString("DataObj"), ResultSale.class)
                            : null);
                    break;
                case "InsertUserTrack":
                    gson = new GsonBuilder()
                                .setDateFormat("MM/dd/yyyy")
                                .create();
                    objToken = new JSONObject(strResult);
                    resultObj = new ResultAPI<UserTrack>();
                    // DataArr is mapped before ErrorCode is checked, so a response without DataArr
                    // throws JSONException and ends as ErrorCode 100 with no retry.
                    ArrayList<UserTrack> objArrUserTrack = gson.fromJson(new JSONObject(strResult).getString("DataArr"), UserTrack.getTypeCollection());
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    resultObj.setDataArr(resultObj.getErrorCode() == 0 ? objArrUserTrack : null);
                    break;
                case "InsertSaleCanceled":
                    objToken = new JSONObject(strResult);
                    // InsertSaleCanceled carries no payload, so only ErrorCode, Message and Status
                    // are copied into the result.
                    resultObj = new ResultAPI();
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    break;
                case "UpdateClientContacts":
                    gson = new GsonBuilder()
                            .setDateFormat("MM/dd/yyyy")
                            .create();
                    objToken = new JSONObject(strResult);
                    resultObj = new ResultAPI<ClientContact>();
                    ArrayList<ClientContact> objArrClientContact = gson.fromJson(new JSONObject(strResult).getString("DataArr"), ClientContact.getTypeCollection());
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    resultObj.setDataArr(resultObj.getErrorCode() == 0 ? objArrClientContact : null);
                    break;
                case "UpdateClientAddress":
                    gson = new GsonBuilder()
                                .setDateFormat("MM/dd/yyyy")
                                .create();
                    objToken = new JSONObject(strResult);
                    resultObj = new ResultAPI<Address>();
                    ArrayList<Address> objArrClientAddress = gson.fromJson(new JSONObject(strResult).getString("DataArr"), Address.getTypeCollection());
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    resultObj.setDataArr(resultObj.getErrorCode() == 0 ? objArrClientAddress : null);
                    break;
                case "InsertClientAddress":
                    gson = new GsonBuilder()
                                .setDateFormat("MM/dd/yyyy")
                                .create();
                    objToken = new JSONObject(strResult);
                    resultObj = new ResultAPI<Address>();
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    // Here the ErrorCode check comes before mapping, so an error response may omit
                    // DataObj without throwing.
                    Address objClientAddress = resultObj.getErrorCode() == 0 ?
                            gson.fromJson(new JSONObject(strResult).getString("DataObj"), Address.class) : null;
                    resultObj.setDataObj(resultObj.getErrorCode() == 0 ? objClientAddress : null);
                    break;
                case "EmailNewClient":
                    objToken = new JSONObject(strResult);
                    // The two email cases return only the header fields and leave both data slots
                    // empty.
                    resultObj = new ResultAPI<Object>();
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    break;
                case "EmailNewRelation":
                    objToken = new JSONObject(strResult);
                    resultObj = new ResultAPI<Object>();
                    resultObj.setErrorCode(objToken.getInt("ErrorCode"));
                    resultObj.setMessage(objToken.getString("Message"));
                    resultObj.setStatus(objToken.getString("Status"));
                    break;
            }
            return resultObj;
        }catch (JSONException j){
            ResultAPI resultObj=null;
            resultObj = new ResultAPI();
            resultObj.setErrorCode(100);
            return resultObj;
        }
        catch (Exception e){
            try{
                Log.d("API","--- Error API metodo" + methodName);
                // With cont starting at 0 this allows three more tries and three waits, about 12
                // seconds, before ErrorCode 101; the final failure returns without sleeping.
                if (cont<3) {
                    Thread.sleep(4000);
                    return postSync(apiKey, methodName, field, jSON, cont+1);
                }else{
                    ResultAPI resultSignUser;
                    resultSignUser = new ResultAPI();
                    resultSignUser.setErrorCode(101);
                    return resultSignUser;
                }
            }catch (InterruptedException ie){
                // An interrupt during the wait ends retrying and returns ErrorCode 100 rather than
                // continuing the count.
                ie.printStackTrace();
                ResultAPI resultSignUser;
                resultSignUser = new ResultAPI();
                resultSignUser.setErrorCode(100);
                return resultSignUser;
            }
        }
    }

    /**
     * Hands each response body to Retrofit as a String and ignores the requested type, so every
     * service method declared with a String result receives the raw body.
     */
    static class StringConverter implements Converter {
        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // If reading the stream throws IOException, text stays null and null is returned as
            // the body.
            String text = null;
            try {
                text = fromStream(body.in());
            } catch (IOException ignored) {/*NOP*/ }
            return text;
        }
        /**
         * This converter produces no request bodies; PostSync passes a TypedByteArray, which is
         * already a TypedOutput with its own bytes and MIME type.
         */
        @Override public TypedOutput toBody(Object o) {
            return null;
        }
        /**
         * Reads line by line with the platform default charset and appends the platform line
         * separator after each line, so non-empty text ends with a separator and the original line
         * endings are replaced; JSON parsing ignores that whitespace, and an empty stream yields
         * an empty string.
         */
        public static String fromStream(InputStream in) throws IOException {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder out = new StringBuilder();
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append(newLine);
            }
            return out.toString();
        }
    }
}
