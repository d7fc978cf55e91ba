// Stand-in for the service engine's ability request bean; only the tenant code of its system parameters.
package com.ai.bmg.bcof.engine.bean;

public class AbilityRequestBean {

	private final SysParams sysParams;

	public AbilityRequestBean(String tenantCode) {
		this.sysParams = new SysParams(tenantCode);
	}

	public SysParams getSysParams() {
		return sysParams;
	}

	public static class SysParams {

		private final String tenantCode;

		SysParams(String tenantCode) {
			this.tenantCode = tenantCode;
		}

		public String getTenantCode() {
			return tenantCode;
		}
	}
}
