/*
 * Subclasses print as JSON through one shared Gson with HTML escaping off, so < and & stay
 * literal.
 */
package kr.co.belrolor.connection.object;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AGsonObject {
	static Gson _gson = new GsonBuilder().disableHtmlEscaping().create();

	public String toJson() {
		return _gson.toJson(this);
	}

	@Override
	public String toString() {
		return toJson();
	}
}
