package com.ai.bmg.bcof.cmpt.request.jwt.sign;

/**
 * 参数签名器
 *
 */
public interface IParamSigner {

	/**
	 * @return 签名类型，与请求参数SIGN_TYPE对应
	 */
	String getKey();

	/**
	 * 签名
	 * @param paramString 待签名参数串
	 * @param secretKey 签名密钥
	 * @return 签名
	 */
	String sign(String paramString, String secretKey) throws Exception;

	/**
	 * 验证签名
	 * @param paramString 待签名参数串
	 * @param secretKey 签名密钥
	 * @param sign 待验证的签名
	 * @return 签名是否正确
	 */
	boolean verify(String paramString, String secretKey, String sign) throws Exception;
}
