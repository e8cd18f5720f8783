package cmg.stdapp.http.server.util;

import java.util.Map;
import java.util.StringTokenizer;

public class HttpHelper {

	public static Map<String, Object> convertToMap(Map<String, Object> event, String httpQuery){
		// Tokens are split on '&' only, and StringTokenizer skips empty tokens, so "a=1&&b=2"
		// yields two pairs.
		StringTokenizer tokenizer = new StringTokenizer(httpQuery, "&");
		String param = "";
		int divider = 0;

		while (tokenizer.hasMoreTokens()) {
			param = tokenizer.nextElement().toString();
			// Each token must contain '='. The key is the text before the first '=' and the value
			// is the rest, so "a=b=c" gives key "a", value "b=c".
			divider = param.indexOf('=');
			// A repeated key overwrites the earlier value in the caller's map, which is filled in
			// place and returned.
			event.put(param.substring(0, divider), param.substring(divider + 1, param.length()));
		}

		return event;

	}
}
