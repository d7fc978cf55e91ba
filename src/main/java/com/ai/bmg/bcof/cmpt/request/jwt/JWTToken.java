/*
 * Issues random tokens to tenants whose signed application passes a check against per-tenant keys
 * read from context properties, and later accepts a presented token only if it matches that
 * record. applyToken validates five request parameters, loads the tenant's APP_KEY and SECRET_KEY,
 * and verifies the signature through Signature.verify. On success it stores a UUID with the tenant
 * code and an absolute expiry in the shared static TOKENS map. verifyToken reads a token from the
 * request and looks it up in that same map. Neither method throws: both report through a Result,
 * so callers branch on isSucess and read getMessage.
 */
package com.ai.bmg.bcof.cmpt.request.jwt;

import com.ai.bmg.bcof.cmpt.request.jwt.sign.Signature;
import com.ai.bmg.bcof.engine.context.ContextFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * JWT Token 生成和校验工具类
 *
 */
public class JWTToken {

	private static final Logger logger = LoggerFactory.getLogger(JWTToken.class);
	
	/**
	 * verifyToken checks this name first as a header and then as a request parameter;
	 * RequestJWTFilter declares the same value separately.
	 */
	private static final transient String TOKEN_NAME = "bcof-token";
	
	/**
	 * 已申请的Token，按token存放其租户编码和过期时间
	 */
	private static final Map<String, IssuedToken> TOKENS = new ConcurrentHashMap<>();
	
	/**
	 * 获取Token
	 * @param request 请求
	 * @return 申请结果
	 */
	public static Result applyToken(HttpServletRequest request) {
		String tenantCode = request.getParameter("TENANT_CODE");
		String appKey = request.getParameter("APP_KEY");
		String signType = request.getParameter("SIGN_TYPE");
		String sign = request.getParameter("SIGN");
		String applyTime = request.getParameter("APPLY_TIME");
		if(logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("token申请参数为：tenantCode=")
					.append(tenantCode).append(",appKey=").append(appKey)
					.append(",signType=").append(signType)
					.append(",sign=").append(sign)
					.append(",applyTime=").append(applyTime).toString());
		}
		// StringUtils.isEmpty is true for both null and "", so any absent or blank parameter fails
		// here before any property lookup.
		if(StringUtils.isEmpty(tenantCode) || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(signType)
				|| StringUtils.isEmpty(sign) || StringUtils.isEmpty(applyTime)) {
			return Result.error("Token申请失败：参数缺失!");
		}
		try {
			//获取租户的签名信息，用于签名验证
			Map<String, String> appSignInfo = new HashMap<>();
			// Keys are read as properties named jwt.tenant.<tenantCode>.APP_KEY and
			// jwt.tenant.<tenantCode>.SECRET_KEY; a property that is not set is simply left out of
			// the map.
			for(String key : new String[] {"APP_KEY", "SECRET_KEY"}) {
				String value = ContextFactory.getContext().getProperty(new StringBuilder("jwt.tenant.")
						.append(tenantCode).append('.').append(key).toString());
				if(value != null) {
					appSignInfo.put(key, value);
				}
			}
			// An empty map means neither property is set; a tenant with only an APP_KEY passes
			// this test and is rejected by the SECRET_KEY check below.
			if(MapUtils.isEmpty(appSignInfo)) {
				return Result.error("Token申请失败：租户未设置签名密钥");
			}
			String secretKey = appSignInfo.get("SECRET_KEY");
			if(StringUtils.isEmpty(secretKey)) {
				return Result.error("Token申请失败：租户未设置签名密钥");
			}
			String tmpAppKey = appSignInfo.get("APP_KEY");
			// appKey is known to be non-empty here, so calling equals on it gives false rather
			// than an exception when the tenant has no APP_KEY configured.
			if(!appKey.equals(tmpAppKey)) {
				return Result.error("Token申请失败：AppKey错误!");
			}
			// SIGN itself is left out of the signed fields, so the client must sign exactly these
			// four values.
			Map<String, String> signParam = new HashMap<>();
			signParam.put("TENANT_CODE", tenantCode);
			signParam.put("APP_KEY", appKey);
			signParam.put("SIGN_TYPE", signType);
			signParam.put("APPLY_TIME", applyTime);
			// signType is both one of the signed fields and a separate argument to
			// Signature.verify.
			boolean verifyFlag = Signature.verify(signParam, signType, secretKey, sign);
			if(!verifyFlag) {
				return Result.error("Token申请失败：签名错误!");
			}	
			String token = UUID.randomUUID().toString();
			String expireTimesStr = ContextFactory.getContext().getProperty("jwt.token.expireTimes");
			// Falls back to 600, which is in seconds given the multiplication by 1000 below.
			if(StringUtils.isEmpty(expireTimesStr)) {
				//未配置时使用默认值
				expireTimesStr = "600";
			}
			// A non-numeric setting throws NumberFormatException, which the catch below turns into
			// an error Result; with 600 the expiry becomes now + 600000 ms.
			long expireTimes = Long.parseLong(expireTimesStr);			
			TOKENS.put(token, new IssuedToken(tenantCode, System.currentTimeMillis() + expireTimes * 1000));
			
			// The caller gets the lifetime in seconds, not the absolute expiry time.
			return Result.sucess(tenantCode, token, expireTimes);
		}catch(Exception e) {
			logger.error(new StringBuilder("[").append(tenantCode)
					.append("]Token申请失败：").append(e.getMessage()).toString());
			return Result.error(new StringBuilder("Token申请失败：").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * 校验Token
	 * @param request 请求
	 * @param tenantCode 租户编码
	 * @return 认证结果
	 */
	public static Result verifyToken(HttpServletRequest request, String tenantCode) {
		// When both a header and a parameter are sent, the header wins.
		String tokenValue = request.getHeader(TOKEN_NAME);
		if(StringUtils.isEmpty(tokenValue)) {
			tokenValue = request.getParameter(TOKEN_NAME);
		}
		if(StringUtils.isEmpty(tokenValue)) {
			return Result.error("Token认证失败：token缺失!");
		}
		if(StringUtils.isEmpty(tenantCode)){
			return Result.error("Token认证失败租户编码缺失!");
		}
		
		try {		
			//根据Token查找租户编码，未申请或已过期的Token查不到
			IssuedToken issuedToken = TOKENS.get(tokenValue);
			// Expiry is checked at lookup time, so a token whose expireAt is not after the current
			// millisecond is treated the same as one that was never issued.
			String tmpTenantCode = issuedToken != null && issuedToken.expireAt > System.currentTimeMillis()
					? issuedToken.tenantCode : null;
			if(StringUtils.isEmpty(tmpTenantCode)) {
				return Result.error("Token认证失败：token已失效或不存在!");
			}
			
			//判断token是否为当前租户申请
			if(!tenantCode.equals(tmpTenantCode)) {
				return Result.error("Token认证失败：token非当前租户申请!");
			}
			// -1 stands in for the lifetime because a verification result carries no expiry
			// information.
			return Result.sucess(tmpTenantCode, tokenValue, -1l);
		}catch(Exception e) {
			logger.error(new StringBuilder("[").append(tenantCode)
					.append("]Token认证失败：").append(e.getMessage()).toString());
			return Result.error(new StringBuilder("Token认证失败：").append(e.getMessage()).toString());
		}
	}
	
	/**
	 * 已申请的Token的租户编码和过期时间
	 */
	private static class IssuedToken {
		
		private final String tenantCode;
		
		/**
		 * Absolute time in epoch milliseconds, compared directly against
		 * System.currentTimeMillis().
		 */
		private final long expireAt;
		
		IssuedToken(String tenantCode, long expireAt) {
			this.tenantCode = tenantCode;
			this.expireAt = expireAt;
		}
	}
	
	/**
	 * 查询执行结果类
	 *
	 */
	public static class Result {
		
		private boolean sucess;
		
		private String tenantCode;
		
		private String token;
		
		private long expireTimes;
		
		private String message;
		
		/**
		 * Private, so instances come only from the error and sucess factories.
		 */
		private Result(boolean sucess) {
			this.sucess = sucess;
		}
		
		/**
		 * Error results carry no token, and expireTimes stays at 0.
		 */
		static Result error(String tenantCode, String message) {
			Result result = instance(false);
			result.setTenantCode(tenantCode);
			result.setMessage(message);
			return result;
		}
		
		static Result error(String message) {
			// Every error produced by JWTToken goes through this overload, so getTenantCode is
			// null on failure.
			return error(null, message);
		}
		
		static Result sucess(String tenantCode, String token, long expireTimes) {
			Result result = instance(true);
			result.setTenantCode(tenantCode);
			result.setToken(token);
			result.setExpireTimes(expireTimes);
			return result;
		}
		
		static Result instance(boolean result) {
			return new Result(result);
		}

		public boolean isSucess() {
			return sucess;
		}

		public String getTenantCode() {
			return tenantCode;
		}

		/**
		 * The setters are private, so a Result cannot change after its factory returns it.
		 */
		private void setTenantCode(String tenantCode) {
			this.tenantCode = tenantCode;
		}

		public String getToken() {
			return token;
		}

		private void setToken(String token) {
			this.token = token;
		}

		public long getExpireTimes() {
			return expireTimes;
		}

		private void setExpireTimes(long expireTimes) {
			this.expireTimes = expireTimes;
		}

		public String getMessage() {
			return message;
		}

		private void setMessage(String message) {
			this.message = message;
		}
	}
}
