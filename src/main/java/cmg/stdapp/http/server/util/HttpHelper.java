package cmg.stdapp.http.server.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
			// is the rest, so "a=b=c" gives key "a", value "b=c". Both are percent-decoded only
			// after the split, so an encoded '&' or '=' stays inside them.
			divider = param.indexOf('=');
			// A repeated key overwrites the earlier value in the caller's map, which is filled in
			// place and returned.
			event.put(URLDecoder.decode(param.substring(0, divider), StandardCharsets.UTF_8),
					URLDecoder.decode(param.substring(divider + 1, param.length()), StandardCharsets.UTF_8));
		}

		return event;

	}
}
