package lafx.ws.foundation.security;

import laf.support.collection.LData;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.exception.LWException;
import lafx.ws.core.exception.LWSvcException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * lafw.xml에 정의된 allow-policy 설정에 기반해서 <br>
 * 접속을 허용 또는 거부한다.<br>
 * 서비스별 접속권한 설정(ACL)을 구현한다<br>
 */
public class LWServicePolicy
{
    /**
     * 서비스별 접속권한 설정(ACL)<br>
     * 
     * @param req <code>LData</code>
     * @return boolean
     * @throws LWException
     */
    public static boolean allowServicePolicy(LData req)
        throws LWException
    {
        return allowServicePolicy("default", req);
    }

    /**
     * 서비스별 접속권한 설정(ACL)<br>
     * 1. 정책명이 설정되어 있지 않으면 "default"으로 한다<br>
     * 2. allow-key가 설정이 되어 있지 않으면 예외처리된다.<br>
     * 3. allow-key 값이 허용 사이트와 일치하면 해당 서비스에 대한 접속을 허용한다.<br>
     * 4. 일치하지 않으면 예외처리된다.<br>
     * 
     * @param svcName <code>String</code>
     * @param req <code>LData</code>
     * @return boolean
     * @throws LWException
     */
    public static boolean allowServicePolicy(
            String svcName, LData req) throws LWException
    {
        String xpathPrefix = "/configuration/lafw";
        LWConfiguration config = LWConfiguration.getInstance();

        String policyName = config.getString(xpathPrefix + "/services/service<"
                + svcName + ">/allow-policy", "");
        if ("".equals(policyName)) {
            policyName = "default";
        }

        String allowKey = config.getString(xpathPrefix + "/allow-policy<"
                + policyName + ">/allow-key", "");
        if ("".equals(allowKey)) {
            throw new LWSvcException("allow-key in lafw.xml is not setting");
        }

        NodeList policys = config.getNodeList("/configuration/lafw/allow-policy");
        int lengthPolicys = policys.getLength();

        for (int i = 0; i < lengthPolicys; i++) {
            Node policy = policys.item(i);
            if (policy.getAttributes().getNamedItem("name").getNodeValue().equals(
                    policyName)) {
                NodeList allows = policy.getChildNodes();
                int lengthAllows = allows.getLength();

                for (int j = 0; j < lengthAllows; j++) {
                    Node allow = allows.item(j);
                    if (allow.getNodeName().equals("allow-site")) {
                        NodeList sites = allow.getChildNodes();
                        int lengthSites = sites.getLength();

                        for (int k = 0; k < lengthSites; k++) {
                            Node site = sites.item(k);
                            if (site.getNodeName().equals("site")
                                    && site.getFirstChild().getNodeValue().equals(
                                            req.getString(allowKey))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        throw new LWSvcException(
                "This Request is not permitted. After registeration, you can access this service  ");
    }

}
