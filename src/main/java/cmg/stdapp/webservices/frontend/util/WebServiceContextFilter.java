/*
 * Servlet filter that records each caller's remote address through the static
 * WebServiceRequest.setNetworkElement and then passes the request down the chain.
 */
package cmg.stdapp.webservices.frontend.util;

import cmg.stdapp.webservices.frontend.request.WebServiceRequest;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class WebServiceContextFilter implements Filter {

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// This runs before chain.doFilter so that code handling the request further down the chain
		// can read the address.
		WebServiceRequest.setNetworkElement(request.getRemoteAddr());
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		// This method intentionally does nothing
	}
}
