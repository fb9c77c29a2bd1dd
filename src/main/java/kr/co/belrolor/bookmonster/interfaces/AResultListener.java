/*
 * Callback that hands a single result object back to its caller.
 */
package kr.co.belrolor.bookmonster.interfaces;

public interface AResultListener
{
    void onResult(Object message);
}
