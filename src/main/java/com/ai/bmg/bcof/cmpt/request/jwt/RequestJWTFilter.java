/*
 * Blocks a request unless it carries a valid token for its tenant. The tenant code comes from the
 * ability request's system parameters, and the servlet request comes from the context entry
 * "HTTP_REQUEST"; both are passed to JWTToken.verifyToken. On success the chain continues. On
 * failure the next filter is not called, and the filter returns a CODE/MESSAGE map in place of the
 * chain's result.
 */
package com.ai.bmg.bcof.cmpt.request.jwt;

import com.ai.bmg.bcof.engine.api.request.IRequestFilter;
import com.ai.bmg.bcof.engine.api.request.RequestCtx;
import com.ai.bmg.bcof.engine.bean.AbilityRequestBean;
import com.ai.bmg.cst.common.cmpt.filter.FilterChain;
import com.ai.bmg.cst.common.cmpt.scan.Cmpt;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * JWT Token类型的请求过滤器
 *
 */
@Cmpt
@Component
public class RequestJWTFilter implements IRequestFilter {

	private static final transient Logger logger = LoggerFactory.getLogger(RequestJWTFilter.class);
	private static final transient String TOKEN_NAME = "bcof-token";
	
	@Override
	public Object doGpFilter(RequestCtx ctx, FilterChain chain) throws Exception {
		AbilityRequestBean requestBean = ctx.getAbilityRequestBean();
		HttpServletRequest request = (HttpServletRequest) ctx.get("HTTP_REQUEST");
		// If the bean or its system parameters are missing, the tenant code stays null and
		// verifyToken fails; a missing token is reported ahead of a missing tenant code.
		String tenantCode = null;
		if(requestBean != null && requestBean.getSysParams() != null) {
			tenantCode = requestBean.getSysParams().getTenantCode();
		}
		JWTToken.Result result = JWTToken.verifyToken(request, tenantCode);
		if(result.isSucess()) {
			if(logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("[").append(tenantCode)
						.append("]Token认证成功：").append(result.getToken()).toString());
			}
			return chain.doNext(ctx);
		} else {
			logger.error(new StringBuilder("[").append(tenantCode)
					.append("]Token认证失败：").append(result.getMessage()).toString());
			Map<String, String> retMap = new HashMap<>();
			// "99" marks a token failure, and MESSAGE carries the reason text from verifyToken.
			retMap.put("CODE", "99");
			retMap.put("MESSAGE", result.getMessage());
			return retMap;
		}
	}
	
}
