/*
 * Base reply fields; initial values remain when the JSON omits a key.
 */
package kr.co.belrolor.connection.object;

public class AResult extends AGsonObject {
	public int Result = 0;
	public String ErrMsg = "";
	public String content = "";
}
