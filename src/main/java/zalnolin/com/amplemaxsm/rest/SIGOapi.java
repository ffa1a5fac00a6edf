/*
 * Wraps a Retrofit adapter that calls the SIGO service synchronously and turns each JSON reply
 * into a ResultAPI. The constructor picks one of two endpoint URLs from string resources and
 * installs StringConverter, so IServiceREST calls return the raw body text. getSync and postSync
 * parse that text as a JSON object and read its MethodName field to choose how Code, Message,
 * Status and any payload are mapped. Both methods block the calling thread during the request, and
 * postSync also sleeps between retries.
 */
package zalnolin.com.amplemaxsm.rest;

import zalnolin.com.amplemaxsm.R;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarque;
import zalnolin.com.amplemaxsm.model.ConsultaEmbarqueDetalle;
import zalnolin.com.amplemaxsm.model.Inventory;
import zalnolin.com.amplemaxsm.model.OrderDetail;
import zalnolin.com.amplemaxsm.model.Parametros;
import zalnolin.com.amplemaxsm.model.ResultAPI;
import zalnolin.com.amplemaxsm.model.Shiping;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class SIGOapi
{
    /**
     * Retrofit-generated implementation of IServiceREST; every request in this class goes through
     * it.
     */
    private IServiceREST service;
    private RestAdapter adapter;
    private IloginASMAPI loginListener;
    private IHomeASMAPI homeListener;
    private IErrorASMAPI errorListener;

    /**
     * A _typeService of 0 selects the url_sigo resource; any other value selects url_sigo_desa.
     */
    public SIGOapi(Context _context, int _typeService)
    {
        String url;
        if(_typeService == 0)
            url = _context.getResources().getString(R.string.url_sigo);
        else
            url = _context.getResources().getString(R.string.url_sigo_desa);

        // StringConverter lets the String return types of IServiceREST receive the body unparsed,
        // and getSync and postSync parse it themselves.
        adapter = new RestAdapter.Builder().setEndpoint(url).setConverter(new StringConverter()).build();
        service = adapter.create(IServiceREST.class);
    }


    /**
     * Performs a blocking GET on /_controller/_method with _params as the query string, then maps
     * the reply by the MethodName it carries.
     */
    public ResultAPI getSync(String _controller, String _method, Map<String, String> _params)
    {
        // Stays null when MethodName matches no case, so callers must handle a null return.
        ResultAPI rstData = null;
        try
        {
            Gson oGson;
            JSONObject JObj;
            Log.d("API", "--- Empieza llamada API");
            String rst = service.GetSync(_controller, _method, _params);
            Log.d("API", "--- Termina llamada API");

            Log.d("API", "--- Empieza conversion a JSON");
            // Dates in the payload must be month/day/year with 24-hour time; any other form makes
            // fromJson throw, and the whole call ends with code 100.
            oGson = new GsonBuilder().setDateFormat("MM/dd/yyyy HH:mm:ss").create();
            // Throws JSONException if the body is not a JSON object, and the catch below turns
            // that into code 100.
            JObj = new JSONObject(rst);
            Log.d("API", "--- Termina conversion a JSON");



            // The MethodName echoed in the reply decides the mapping, not the _method argument, so
            // the label must match one of these cases exactly.
            switch(JObj.getString("MethodName"))
            {
                case "ConsultaInventario":
                    Inventory Inventario = null;
                    rstData = new ResultAPI();
                    JSONObject JInv = new JSONObject(rst);
                    // getString on a nested object returns its JSON text, which Gson then
                    // deserializes; an absent DataObj key throws, and the caller gets code 100
                    // instead of the server's own code.
                    String RsInv = JInv.getString("DataObj");
                    Inventario = oGson.fromJson(RsInv, Inventory.class);
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    // The payload is dropped whenever Code is non-zero; for example, Code 3 gives
                    // an error result with a null DataObj.
                    rstData.setDataObj((rstData.getErrorCode() != 0 ? null : Inventario));
                    break;

                case "GetEstatusOrdenSurtido":
                ArrayList<Parametros> rstEstOrden = new ArrayList<>();
                rstData = new ResultAPI();
                JSONObject JEstOrd = new JSONObject(rst);
                String RsEstOrd = JEstOrd.getString("DataArr");
                // The result of getTypeCollection tells Gson the target type for the DataArr text.
                rstEstOrden = oGson.fromJson(RsEstOrd, Parametros.getTypeCollection());
                rstData.setErrorCode(JObj.getInt("Code"));
                rstData.setMessage(JObj.getString("Message"));
                rstData.setStatus(JObj.getString("Status"));
                // A non-zero Code swaps in an empty list so callers can iterate without a null
                // check; Code 1, for example, yields size 0 even if DataArr had items.
                rstData.setDataArr((rstData.getErrorCode() != 0 ? new ArrayList<Parametros>() : rstEstOrden));
                break;

                // Same list mapping as the previous case, with an empty list on a non-zero Code.
                case "GetEstatusEmbarque":
                    ArrayList<Parametros> rstEstEmb = new ArrayList<>();
                    rstData = new ResultAPI();
                    JSONObject JEstEmb = new JSONObject(rst);
                    String RsEstEmb = JEstEmb.getString("DataArr");
                    rstEstEmb =oGson.fromJson(RsEstEmb, Parametros.getTypeCollection());
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataArr((rstData.getErrorCode() != 0 ? new ArrayList<Parametros>() : rstEstEmb));
                    break;

                // Same list mapping, built from the ConsultaEmbarque collection type.
                case "GetEmbarquesAgente":
                    ArrayList<ConsultaEmbarque> rstEmbAg = new ArrayList<>();
                    rstData = new ResultAPI();
                    JSONObject JEmbAg = new JSONObject(rst);
                    String RsEmbAg = JEmbAg.getString("DataArr");
                    rstEmbAg =oGson.fromJson(RsEmbAg, ConsultaEmbarque.getTypeCollection());
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataArr((rstData.getErrorCode() != 0 ? new ArrayList<ConsultaEmbarque>() : rstEmbAg));
                    break;

                // No reply payload is read; DataObj becomes a Boolean flag that is true only when
                // Code is 0.
                case "UpdateEstatusEmbarque":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    // The Boolean is autoboxed; Code 5, for example, gives false alongside the
                    // server's Message.
                    rstData.setDataObj((rstData.getErrorCode() != 0 ? false : true));
                    break;

                // Same Boolean success mapping as UpdateEstatusEmbarque.
                case "UpdateEstatusFinEmbarque":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataObj((rstData.getErrorCode() != 0 ? false : true));
                    break;

                // Same Boolean success mapping as UpdateEstatusEmbarque.
                case "UpdateEstatusOrden":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataObj((rstData.getErrorCode() != 0 ? false : true));
                    break;

                // Same Boolean success mapping as UpdateEstatusEmbarque.
                case "UpdateEstatusFinOrden":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataObj((rstData.getErrorCode() != 0 ? false : true));
                    break;

                // Unlike the other list cases, the parsed list is kept whatever Code is, so
                // DataArr holds what the server sent and is null if it was JSON null.
                case "GetClienteSIGO":
                    ArrayList<Parametros> rstClIgSi = new ArrayList<>();
                    rstData = new ResultAPI();
                    JSONObject JClIgSi = new JSONObject(rst);
                    String RsClIgSi = JClIgSi.getString("DataArr");
                    rstClIgSi =oGson.fromJson(RsClIgSi, Parametros.getTypeCollection());
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataArr(rstClIgSi);
                    break;

                // Only Code, Message and Status are copied; no payload is set.
                case "ActivarClienteSIGO":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    break;

                // Same status-only mapping as ActivarClienteSIGO.
                case "RecuperarClienteSIGO":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    break;

                // Here DataObj is a JSON array, and each element holds Embarque.Shiping plus a
                // Detalle array; n elements yield n ConsultaEmbarqueDetalle entries, each with one
                // OrderDetail per Detalle item.
                case "GetEmbarqueDetalle":
                    String RsEmbarqued;
                    Shiping Embarque;
                    OrderDetail _detail;
                    rstData = new ResultAPI();
                    ArrayList<ConsultaEmbarqueDetalle> rstEmbarqueDet = new ArrayList<>();
                    // Elements are parsed only when Code is 0; any other code returns an empty
                    // list, so Code 2 gives a DataArr of size 0.
                    if (JObj.getInt("Code") == 0)
                        for (int n = 0; n < JObj.getJSONArray("DataObj").length(); n++)
                        {
                            ConsultaEmbarqueDetalle oDetEmb = new ConsultaEmbarqueDetalle();
                            // A missing Embarque or Shiping key throws and aborts the whole call
                            // with code 100, rather than skipping that element.
                            Embarque= oGson.fromJson(JObj.getJSONArray("DataObj").getJSONObject(n).getJSONObject("Embarque").getJSONObject("Shiping").toString(), Shiping.class);
                            oDetEmb.shiping = Embarque;
                            // The detail list is created before the inner loop, so an element
                            // whose Detalle array is empty still yields an entry with an empty,
                            // non-null orderDetail.
                            oDetEmb.orderDetail = new ArrayList<>();
                            for (int i =0; i <JObj.getJSONArray("DataObj").getJSONObject(n).getJSONArray("Detalle").length(); i++)
                            {
                                RsEmbarqued = JObj.getJSONArray("DataObj").getJSONObject(n).getJSONArray("Detalle").getJSONObject(i).toString();
                                _detail = oGson.fromJson(RsEmbarqued, OrderDetail.class);
                                oDetEmb.orderDetail.add(_detail);
                            }
                            rstEmbarqueDet.add(oDetEmb);
                        }
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    rstData.setDataArr(rstEmbarqueDet);
                    break;
            }
        }
        catch (Exception e)
        {
            // Transport errors, malformed JSON, missing keys and Gson failures all collapse into
            // code 100 with no message or status; the exception itself is not logged.
            Log.d("API", "--- Error API metodo" + _method);
            rstData = new ResultAPI();
            rstData.setErrorCode(100);
        }
        return rstData;
    }

    /**
     * Sends _jsonData as a UTF-8 JSON body in a blocking POST and maps the reply by MethodName as
     * getSync does, but only InsertRepNoInventario is recognized; any other name returns null.
     */
    public ResultAPI postSync(String _controller, String _method, Map<String, String> _params, String _jsonData, int _Intentos)
    {
        ResultAPI rstData = null;
        try
        {
            // A null _jsonData throws NullPointerException here, which reaches the generic catch
            // and is retried like a transport failure.
            TypedByteArray body = new TypedByteArray("application/json", _jsonData.getBytes("UTF-8"));
            String rst = service.PostSync(_controller, _method, _params, body);
            JSONObject JObj = new JSONObject(rst);

            switch (JObj.getString("MethodName"))
            {
                case "InsertRepNoInventario":
                    rstData = new ResultAPI();
                    rstData.setErrorCode(JObj.getInt("Code"));
                    rstData.setMessage(JObj.getString("Message"));
                    rstData.setStatus(JObj.getString("Status"));
                    // Boolean success flag that is true only when Code is 0.
                    rstData.setDataObj((rstData.getErrorCode() != 0 ? false : true));
                    break;
            }
        }
        catch (JSONException e)
        {
            // A malformed reply or missing key is not retried and maps straight to code 100,
            // unlike the failures handled below.
            rstData = new ResultAPI();
            rstData.setErrorCode(100);
        }
        catch (Exception err)
        {
            try
            {
                // Any other exception lands here, such as a RetrofitError from the network or a
                // failed body encoding.
                Log.d("API", "--- Error API metodo" + _method);

                // Retry the call after a pause until the attempt count reaches 3
                if (_Intentos < 3)
                {
                    // Each retry blocks the current thread for 4 seconds; starting at _Intentos 0,
                    // attempts 0, 1, 2 and 3 run, so a persistent failure costs four requests and
                    // about 12 seconds of sleeping before code 101.
                    Thread.sleep(4000);
                    // The nested call's result, including its own retries, is returned directly,
                    // so only the last attempt's outcome reaches the caller.
                    return postSync(_controller, _method, _params, _jsonData, _Intentos + 1);
                }
                else
                {
                    rstData = new ResultAPI();
                    // Code 101 separates exhausted retries from the 100 used for parse failures
                    // and interruption.
                    rstData.setErrorCode(101);
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt during the pause stops retrying at once and reports code 100.
                e.printStackTrace();
                rstData = new ResultAPI();
                rstData.setErrorCode(100);
            }
        }
        return rstData;
    }

    /**
     * Retrofit converter that returns response bodies as plain text and ignores the requested
     * type; only the response direction is implemented.
     */
    static class StringConverter implements Converter {


        /**
         * An IOException while reading is swallowed and null is returned, so the sync methods then
         * fail while parsing and report an error code.
         */
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            String text = null;
            try {
                text = fromStream(body.in());
            }
            catch (IOException ignored) {/*NOP*/ }
            return text;
        }

        @Override
        public TypedOutput toBody(Object object) {
            // Returns null, so this converter cannot serialize request bodies; postSync passes a
            // prebuilt TypedByteArray, which Retrofit sends as is.
            return null;
        }

        /**
         * Decodes with the platform default charset and appends the line separator after every
         * line, so the result always ends with one; a body of {"a":1} on Android becomes {"a":1}
         * followed by a newline, which JSON parsing ignores.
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
