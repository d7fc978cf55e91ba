/*
 * Checks a request's signature with the IParamSigner whose getKey matches the sign type. Spring
 * builds this bean with every IParamSigner bean it finds, and the constructor files each one in a
 * static map. Because the map is static, the static verify works only after a context has created
 * this bean. The parameters are rebuilt into one name-sorted string before the chosen signer
 * checks it.
 */
package com.ai.bmg.bcof.cmpt.request.jwt.sign;

import com.ai.bmg.cst.common.cmpt.scan.Cmpt;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 签名验证，按签名类型选择签名器
 *
 */
@Component
@Cmpt
public class Signature {

	/**
	 * Spring扫描创建的签名器，按签名类型(getKey)存放
	 */
	private static final Map<String, IParamSigner> SIGNERS = new ConcurrentHashMap<>();

	/**
	 * If two signers share a key, the later one in the list replaces the earlier one.
	 */
	public Signature(List<IParamSigner> signers) {
		for(IParamSigner signer : signers) {
			SIGNERS.put(signer.getKey(), signer);
		}
	}

	/**
	 * 验证签名，待签名参数串为按参数名排序的NAME=value，以&连接
	 * @param params 参数
	 * @param signType 签名类型
	 * @param secretKey 签名密钥
	 * @param sign 待验证的签名
	 * @return 签名是否正确
	 */
	public static boolean verify(Map<String, String> params, String signType, String secretKey, String sign) throws Exception {
		// An unknown sign type throws an exception whose message contains the type, which
		// SignatureTest checks with "SHA1".
		IParamSigner signer = SIGNERS.get(signType);
		if(signer == null) {
			throw new Exception(new StringBuilder("不支持的签名类型：").append(signType).toString());
		}
		StringBuilder paramString = new StringBuilder();
		// The TreeMap sorts by name whatever the caller's map order is, so TENANT_CODE, APP_KEY
		// and APPLY_TIME always join as APPLY_TIME=..&APP_KEY=k1&TENANT_CODE=T1. A null value is
		// appended as the text "null".
		for(Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
			if(paramString.length() > 0) {
				paramString.append('&');
			}
			paramString.append(param.getKey()).append('=').append(param.getValue());
		}
		return signer.verify(paramString.toString(), secretKey, sign);
	}
}
