/*
 * First pins the MD5 signer's output for a fixed input and key to a fixed hex digest. It then
 * checks Signature.verify: a correct signature passes, a wrong secret gives false, and an unknown
 * sign type throws with the type in its message.
 */
package com.ai.bmg.bcof.cmpt.request.jwt.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.bmg.bcof.cmpt.request.jwt.sign.impl.ParamMD5Signer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class SignatureTest {

	@Test
	public void signsAndVerifiesWithHmacMd5() throws Exception {
		// Building the context also fills Signature's static signer map, which the
		// Signature.verify calls below depend on.
		IParamSigner signer = new AnnotationConfigApplicationContext("com.ai.bmg.bcof.cmpt").getBean(ParamMD5Signer.class);
		assertEquals("750c783e6ab0b503eaa86e310a5db738", signer.sign("what do ya want for nothing?", "Jefe"));

		// The LinkedHashMap keeps insertion order, which is not name order. The passing check
		// shows that verify sorts the names itself before signing.
		Map<String, String> params = new LinkedHashMap<>();
		params.put("TENANT_CODE", "T1");
		params.put("APP_KEY", "k1");
		params.put("APPLY_TIME", "20261212");
		String sign = signer.sign("APPLY_TIME=20261212&APP_KEY=k1&TENANT_CODE=T1", "s1");
		assertTrue(Signature.verify(params, "MD5", "s1", sign));
		assertFalse(Signature.verify(params, "MD5", "s2", sign));
		try {
			Signature.verify(params, "SHA1", "s1", sign);
			fail();
		} catch(Exception e) {
			assertTrue(e.getMessage().contains("SHA1"));
		}
	}
}
