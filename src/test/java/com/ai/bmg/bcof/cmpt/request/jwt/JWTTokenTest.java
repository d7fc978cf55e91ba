/*
 * Tests token application and the JWT request filter against a Spring context scanned over the
 * component package. Tenant T1's APP_KEY k1 and SECRET_KEY s1 are set as system properties before
 * the context is built and cleared after all tests, so no other tenant has a secret. apply sends a
 * signed application through a mock request. filter runs the RequestJWTFilter bean with a chain
 * that answers "next", so "next" means the request passed and a map with CODE "99" means it was
 * refused.
 */
package com.ai.bmg.bcof.cmpt.request.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.bmg.bcof.cmpt.request.jwt.sign.impl.ParamMD5Signer;
import com.ai.bmg.bcof.engine.api.request.RequestCtx;
import com.ai.bmg.bcof.engine.bean.AbilityRequestBean;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

public class JWTTokenTest {

	private static AnnotationConfigApplicationContext context;

	@BeforeClass
	public static void start() {
		System.setProperty("jwt.tenant.T1.APP_KEY", "k1");
		System.setProperty("jwt.tenant.T1.SECRET_KEY", "s1");
		context = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt");
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("jwt.tenant.T1.APP_KEY");
		System.clearProperty("jwt.tenant.T1.SECRET_KEY");
		context.close();
	}

	/**
	 * Applies for a token signed with SECRET_KEY s1: a null sign leaves SIGN out, an empty one is replaced by the right one.
	 */
	private static JWTToken.Result apply(String tenantCode, String appKey, String sign) throws Exception {
		// The signed string lists the parameters in name order, joined by &, as Signature.verify
		// builds them. It includes SIGN_TYPE and leaves out SIGN.
		String params = "APPLY_TIME=20261212&APP_KEY=" + appKey + "&SIGN_TYPE=MD5&TENANT_CODE=" + tenantCode;
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("TENANT_CODE", tenantCode);
		request.setParameter("APP_KEY", appKey);
		request.setParameter("SIGN_TYPE", "MD5");
		request.setParameter("APPLY_TIME", "20261212");
		if(sign != null) {
			request.setParameter("SIGN", sign.isEmpty() ? context.getBean(ParamMD5Signer.class).sign(params, "s1") : sign);
		}
		return JWTToken.applyToken(request);
	}

	@Test
	public void appliesForToken() throws Exception {
		JWTToken.Result result = apply("T1", "k1", "");
		assertTrue(result.isSucess());
		assertFalse(result.getToken().isEmpty());
		// With jwt.token.expireTimes unset, an accepted application is expected to report 600.
		assertEquals(600, result.getExpireTimes());
	}

	@Test
	public void refusesBadApplications() throws Exception {
		// There are four refusals. A null sign leaves SIGN missing. Tenant T9 has no secret
		// property. k2 differs from T1's k1. "0123" does not match the computed signature.
		assertEquals("Token申请失败：参数缺失!", apply("T1", "k1", null).getMessage());
		assertEquals("Token申请失败：租户未设置签名密钥", apply("T9", "k1", "").getMessage());
		assertEquals("Token申请失败：AppKey错误!", apply("T1", "k2", "").getMessage());
		assertEquals("Token申请失败：签名错误!", apply("T1", "k1", "0123").getMessage());
	}

	/**
	 * Runs the Spring-created filter for the tenant, with a chain that answers "next".
	 */
	private static Object filter(String tenantCode, MockHttpServletRequest request) throws Exception {
		RequestCtx ctx = new RequestCtx(new AbilityRequestBean(tenantCode));
		ctx.put("HTTP_REQUEST", request);
		return context.getBean(RequestJWTFilter.class).doGpFilter(ctx, next -> "next");
	}

	/**
	 * A refusal is a map whose CODE is "99" and whose MESSAGE holds the reason.
	 */
	private static void assertRefused(String message, Object answer) {
		assertEquals("99", ((Map<?, ?>) answer).get("CODE"));
		assertEquals(message, ((Map<?, ?>) answer).get("MESSAGE"));
	}

	@Test
	public void filterPassesTenantsToken() throws Exception {
		String token = apply("T1", "k1", "").getToken();
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The same token is accepted whether it arrives as the bcof-token header or as a parameter
		// of that name.
		request.addHeader("bcof-token", token);
		assertEquals("next", filter("T1", request));
		request = new MockHttpServletRequest();
		request.setParameter("bcof-token", token);
		assertEquals("next", filter("T1", request));
	}

	@Test
	public void filterRefusesBadTokens() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertRefused("Token认证失败：token缺失!", filter("T1", request));
		request.setParameter("bcof-token", apply("T1", "k1", "").getToken());
		// A token T1 applied for is refused when the context's tenant is T2.
		assertRefused("Token认证失败：token非当前租户申请!", filter("T2", request));
		// An expiry of 0 during the application gives a token that has already lapsed. The finally
		// block clears the property so later applications get the normal expiry. setParameter
		// replaces the earlier token on the reused request.
		System.setProperty("jwt.token.expireTimes", "0");
		try {
			request.setParameter("bcof-token", apply("T1", "k1", "").getToken());
		} finally {
			System.clearProperty("jwt.token.expireTimes");
		}
		assertRefused("Token认证失败：token已失效或不存在!", filter("T1", request));
	}
}
