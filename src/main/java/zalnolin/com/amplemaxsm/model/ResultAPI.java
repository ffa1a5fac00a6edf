/*
 * Generic holder for the result of an API call. It keeps an error code, message, status and method
 * name, plus the payload as a single T, a list of T, or raw org.json objects. The getters and
 * setters only store and return fields, and nothing records which payload slot was filled, so
 * callers must know which one applies. The no-argument constructor leaves ErrorCode at 0 and every
 * other field null.
 */
package zalnolin.com.amplemaxsm.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultAPI<T> {

    private int ErrorCode;
    private String Message;
    private T DataObj;
    private String Status;
    private String MethodName;
    private ArrayList<T> DataArr;
    private JSONObject DataObjInJSON;
    private JSONArray DataArrInJSON;

    public ResultAPI(){

    }

    //getter of error
    public int getErrorCode() {
        return this.ErrorCode;
    }

    public void setErrorCode(final int value) {
        this.ErrorCode = value;
    }

    public String getMessage(){
        return this.Message;
    }

    public void setMessage(final String value){
        this.Message = value;
    }

    //getter of MethodName
    public String getMethodName() {
        return this.MethodName;
    }

    public void setMethodName(final String value) {
        this.MethodName = value;
    }

    //getter of Status
    public String getStatus(){
        return this.Status;
    }

    public void setStatus(final String value) {
        this.Status = value;
    }

    //getter of DataObj
    public T getDataObj(){
        return this.DataObj;
    }

    public void setDataObj(final T value) {
        this.DataObj = value;
    }

    //getter of DataArr
    public ArrayList<T> getDataArr(){
        return this.DataArr;
    }

    public void setDataArr(final ArrayList<T> value) {
        this.DataArr = value;
    }

    /**
     * The raw JSON slots are separate fields from the typed DataObj and DataArr slots; setting one
     * kind does not fill the other.
     */
    public JSONObject getDataObjInJSON(){
        return this.DataObjInJSON;
    }

    public void setDataObjInJSON(final JSONObject value) {
        this.DataObjInJSON = value;
    }

    public JSONArray getDataArrInJSON(){
        return this.DataArrInJSON;
    }

    public void setDataArrInJSON(final JSONArray value) {
        this.DataArrInJSON = value;
    }
}
