// Stand-in for the service engine's request filter interface; the engine itself is not available.
package com.ai.bmg.bcof.engine.api.request;

import com.ai.bmg.cst.common.cmpt.filter.FilterChain;

public interface IRequestFilter {

	Object doGpFilter(RequestCtx ctx, FilterChain chain) throws Exception;
}
