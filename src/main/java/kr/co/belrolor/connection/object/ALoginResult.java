/*
 * Adds nested login data; aladinLoginProp reads saveAcc1 as ID and saveAcc2 as password.
 */
package kr.co.belrolor.connection.object;

public class ALoginResult extends AResult {

	public class ApiLoginResult{
		public String Custkey="";
		public String Token="";
		public String Email="";
		public String UID="";
	}

	public ApiLoginResult LoginResult;


	public String saveAcc1;
	public String saveAcc2;
}
