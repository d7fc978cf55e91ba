// Stand-in for the service engine's filter chain: the rest of the request after a filter.
package com.ai.bmg.cst.common.cmpt.filter;

import com.ai.bmg.bcof.engine.api.request.RequestCtx;

public interface FilterChain {

	Object doNext(RequestCtx ctx) throws Exception;
}
