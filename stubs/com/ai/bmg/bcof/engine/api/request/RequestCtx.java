// Stand-in for the service engine's request context: named values (e.g. "HTTP_REQUEST") and the ability request.
package com.ai.bmg.bcof.engine.api.request;

import com.ai.bmg.bcof.engine.bean.AbilityRequestBean;

import java.util.HashMap;

public class RequestCtx extends HashMap<String, Object> {

	private final AbilityRequestBean abilityRequestBean;

	public RequestCtx(AbilityRequestBean abilityRequestBean) {
		this.abilityRequestBean = abilityRequestBean;
	}

	public AbilityRequestBean getAbilityRequestBean() {
		return abilityRequestBean;
	}
}
