/*
 * Checks LWServicePolicy against the allow-policy entries in lafw.xml. A request whose site is
 * allowed passes, with or without a service name, and any other request throws LWSvcException.
 */
package lafx.ws.foundation.security;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import laf.support.collection.LData;
import lafx.ws.core.exception.LWSvcException;

import org.junit.Test;

public class LWServicePolicyTest {

	/**
	 * Builds request data named "request" with one site field.
	 */
	private static LData request(String site) {
		LData req = new LData("request");
		req.set("site", site);
		return req;
	}

	@Test
	public void allowsOnlyTheSitesOfThePolicy() throws Exception {
		assertTrue(LWServicePolicy.allowServicePolicy("Echo", request("HR")));
		assertTrue(LWServicePolicy.allowServicePolicy(request("LAFW")));
		try {
			LWServicePolicy.allowServicePolicy("Echo", request("OTHER"));
			fail();
		} catch (LWSvcException e) {
			assertTrue(e.getMessage().contains("This Request is not permitted"));
		}
	}

	@Test(expected = LWSvcException.class)
	public void policyWithoutAllowKeyRefuses() throws Exception {
		// The Partner policy has no allow key, so even its own site is refused.
		LWServicePolicy.allowServicePolicy("Partner", request("PARTNER"));
	}
}
