package kr.co.belrolor;

public class CommonData {
	/** 서버접속 정보 디버그 true 시 true, debugMode 가 유효하도록 설정필요함
	 * */
	public static boolean SERVER_DEBUG = false;
	/** API address while SERVER_DEBUG is on: set to the API server started on this machine. */
	public static String SERVER_DEBUG_URL = null;
}
