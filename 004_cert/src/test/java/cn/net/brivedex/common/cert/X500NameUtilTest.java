/*
 * Checks which attributes X500NameUtil puts into issuer and subject names. The value helper
 * returns the first value of a given attribute type, or null when the name lacks that type, so a
 * missing attribute can be asserted as well.
 */
package cn.net.brivedex.common.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class X500NameUtilTest {

    private static String value(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        // valueToString renders the first attribute value in the first RDN of that type as text.
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    @Test
    void issuerNamesTheAuthorityAndTheAlgorithm() {
        X500Name issuer = X500NameUtil.getIssuerSM2();
        assertEquals("Example CA", value(issuer, BCStyle.CN));
        assertEquals("Example Digital Certificate Authority", value(issuer, BCStyle.O));
        // Each issuer records its algorithm in DESCRIPTION, either SM2 or RSA.
        assertEquals("SM2", value(issuer, BCStyle.DESCRIPTION));
        assertEquals("RSA", value(X500NameUtil.getIssuerRSA(), BCStyle.DESCRIPTION));
    }

    @Test
    void organisationAndPersonHoldTheGivenFields() {
        X500Name org = X500NameUtil.getSubjectForOrganizationRSA("Acme", "Board", "Ann");
        assertEquals("Acme", value(org, BCStyle.O));
        assertEquals("Board", value(org, BCStyle.OU));
        assertEquals("Ann", value(org, BCStyle.GIVENNAME));
        assertEquals("RSA", value(org, BCStyle.DESCRIPTION));
        // The organisation subject carries no CN. The person subject below carries no GIVENNAME,
        // and its locality is set by the util rather than passed in.
        assertNull(value(org, BCStyle.CN));

        X500Name person = X500NameUtil.getSubjectForPersonSM2("Li Lei", "IT");
        assertEquals("Li Lei", value(person, BCStyle.CN));
        assertEquals("IT", value(person, BCStyle.OU));
        assertEquals("TaiYuan", value(person, BCStyle.L));
        assertEquals("SM2", value(person, BCStyle.DESCRIPTION));
        assertNull(value(person, BCStyle.GIVENNAME));
    }
}
