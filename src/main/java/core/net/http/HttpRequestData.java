/*
 * Holds the query-string variables of an HTTP request by name.
 */
package core.net.http;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestData {
	/** переменные строки запроса */
	public Map<String, String> urlVariables = new HashMap<String, String>();
}
