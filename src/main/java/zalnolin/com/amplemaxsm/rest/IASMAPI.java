/*
 * Callback contract through which login, client, address, product and error outcomes are each
 * delivered as a ResultAPI.
 */
package zalnolin.com.amplemaxsm.rest;

import zalnolin.com.amplemaxsm.model.ResultAPI;

public interface IASMAPI
{
    void onLoginResult(ResultAPI result);
    void onGetCustomerClientsResult(ResultAPI result);
    void onGetCustomerAddressesResult(ResultAPI result);
    void onGetCustomerProductsResult(ResultAPI result);
    void onErrorResult(ResultAPI result);
}
