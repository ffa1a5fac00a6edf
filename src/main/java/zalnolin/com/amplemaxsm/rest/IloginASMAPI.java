/*
 * Callbacks for login and customer table-update outcomes, each delivered as a ResultAPI.
 */
package zalnolin.com.amplemaxsm.rest;

import zalnolin.com.amplemaxsm.model.ResultAPI;

public interface IloginASMAPI {

    void onLoginResult(ResultAPI result);
    void onGetCustomerUpdateTablesResult(ResultAPI result);
}
