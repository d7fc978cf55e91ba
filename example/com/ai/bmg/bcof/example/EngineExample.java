// Example engine: plays the service engine's part over HTTP (Spring scan plus embedded Jetty), so the component's jobs can be tried.
package com.ai.bmg.bcof.example;

import com.ai.bmg.bcof.cmpt.request.jwt.JWTToken;
import com.ai.bmg.bcof.cmpt.request.jwt.RequestJWTFilter;
import com.ai.bmg.bcof.engine.api.request.RequestCtx;
import com.ai.bmg.bcof.engine.bean.AbilityRequestBean;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * A Jetty handler that answers every request as plain text. The path /token applies for a token.
 * Any other path runs the JWT filter with a chain that returns the path itself, so a request that
 * passes echoes its own target.
 */
public class EngineExample extends AbstractHandler {

	private final RequestJWTFilter filter;

	EngineExample(RequestJWTFilter filter) {
		this.filter = filter;
	}

	/**
	 * The filter bean comes from a Spring context scanned over the component package. The port
	 * comes from the "port" system property, or 8080 if it is unset. join blocks until the server
	 * stops.
	 */
	public static void main(String[] args) throws Exception {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt");
		Server server = new Server(Integer.getInteger("port", 8080));
		server.setHandler(new EngineExample(context.getBean(RequestJWTFilter.class)));
		server.start();
		server.join();
	}

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		Object answer;
		if("/token".equals(target)) {
			JWTToken.Result result = JWTToken.applyToken(request);
			// On success the answer is a StringBuilder that prints as "TOKEN=<token>
			// EXPIRE_TIMES=<n>". Otherwise the answer is the result's message.
			answer = result.isSucess() ? new StringBuilder("TOKEN=").append(result.getToken())
					.append(" EXPIRE_TIMES=").append(result.getExpireTimes()) : result.getMessage();
		} else {
			// The tenant is read from the TENANT_CODE request parameter. The servlet request is
			// stored under HTTP_REQUEST, the same key the tests use when they hand the filter a
			// request carrying bcof-token.
			RequestCtx ctx = new RequestCtx(new AbilityRequestBean(request.getParameter("TENANT_CODE")));
			ctx.put("HTTP_REQUEST", request);
			try {
				// The chain ignores ctx and returns the target. If the filter refuses, its own
				// answer is printed instead. Checked exceptions are wrapped in a ServletException.
				answer = filter.doGpFilter(ctx, next -> target);
			} catch(Exception e) {
				throw new ServletException(e);
			}
		}
		response.setContentType("text/plain;charset=UTF-8");
		response.getWriter().println(answer);
		// Without this, Jetty would treat the request as unhandled.
		baseRequest.setHandled(true);
	}
}
