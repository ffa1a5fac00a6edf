/*
 * Callback contract for six customer lookups (brands, client types, sale conditions, clients,
 * addresses and products), each receiving its outcome as a ResultAPI.
 */
package zalnolin.com.amplemaxsm.rest;

import zalnolin.com.amplemaxsm.model.ResultAPI;

public interface IHomeASMAPI {

    void onGetCustomerBrandsResult(ResultAPI result);
    void onGetCustomerClientTypesResult(ResultAPI result);
    void onGetCustomerSaleConditionsResult(ResultAPI result);
    void onGetCustomerClientsResult(ResultAPI result);
    void onGetCustomerAddressesResult(ResultAPI result);
    void onGetCustomerProductsResult(ResultAPI result);
}
