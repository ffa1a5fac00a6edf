/*
 * Single no-argument callback that signals an error without carrying any result data.
 */
package zalnolin.com.amplemaxsm.rest;

public interface IErrorASMAPI
{
    void onErrorResult();
}
