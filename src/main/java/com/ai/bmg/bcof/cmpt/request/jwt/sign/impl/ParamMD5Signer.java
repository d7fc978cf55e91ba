/*
 * Signs a parameter string with HMAC-MD5 keyed by the tenant's secret and returns the 16-byte
 * digest as 32 lowercase hex characters. It is registered under the key "MD5". Verification
 * recomputes the signature and compares it with the one supplied.
 */
package com.ai.bmg.bcof.cmpt.request.jwt.sign.impl;

import com.ai.bmg.bcof.cmpt.request.jwt.sign.IParamSigner;
import com.ai.bmg.cst.common.cmpt.scan.Cmpt;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.stereotype.Component;

/**
 * 签名加密，MD5加密
 *
 */
@Component
@Cmpt
public class ParamMD5Signer implements IParamSigner {

	@Override
	public String getKey() {
		return "MD5";
	}

	@Override
	public String sign(String paramString, String secretKey) throws Exception {
		Mac hmacMd5 = Mac.getInstance("HmacMD5");
		hmacMd5.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacMD5"));
		byte[] bytes = hmacMd5.doFinal(paramString.getBytes("UTF-8"));
        StringBuffer stringBuffer = new StringBuffer();
        for(byte bt : bytes){
            // Masking turns the signed byte into 0..255; for example, byte -1 becomes 255, which
            // is written as "ff".
            int digital = bt & 0xff;
            // Values below 16 give a single hex digit, so a leading zero keeps each byte at two
            // characters; for example, 10 becomes "0a".
            if(digital < 16){
                stringBuffer.append(0);
            }
            stringBuffer.append(Integer.toHexString(digital));
        }
        return stringBuffer.toString();
	}

	@Override
	public boolean verify(String paramString, String secretKey, String sign) throws Exception {
		// Comparison is on the exact hex text, so an uppercase signature never matches;
		// MessageDigest.isEqual checks every byte instead of stopping at the first difference.
		return MessageDigest.isEqual(sign.getBytes("UTF-8"), sign(paramString, secretKey).getBytes("UTF-8"));
	}
}
