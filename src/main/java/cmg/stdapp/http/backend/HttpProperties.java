/*
 * Enumerations of HTTP request methods and protocol versions; the version constants print as "1.0"
 * and "1.1" rather than their names.
 */
package cmg.stdapp.http.backend;

public class HttpProperties {
	
	public enum METHOD {OPTIONS,GET,HEAD,POST,PUT,DELETE,TRACE,CONNECT};
	public enum VERSION_NUMBER {
		ONE_ZERO {
			@Override
			public String toString() {
				return "1.0";
			}
		},
		ONE_ONE {
			@Override
			public String toString() {
				return "1.1";
			}
		}
	};
}
