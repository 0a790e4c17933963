package com.minezo.datahandlers;

import static org.junit.Assert.*;

import com.minezo.datahandlers.asn1.ASN1GeneralizedTime;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.ASN1UTCTime;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.TimeZone;

import org.junit.Test;

/** The DER encoding rules and the algorithm identifier mapping that the jobs rest on. */
public class DERCodingTest {

    private static byte[] hex(String s) {
        return HexFormat.of().parseHex(s.replace(" ", ""));
    }

    @Test
    public void lengthsIntegersOidsTagsAndTimes() throws Exception {
        int[] lens = { 127, 128, 300 };
        String[] heads = { "047F", "048180", "0482012C" };
        for (int i = 0; i < lens.length; i++) {
            ASN1Encoder e = TestCerts.CF.makeEncoder();
            e.put(ASN1Tag.TAG_OctetString, new byte[lens[i]]);
            byte[] out = e.toByteArray();
            byte[] head = hex(heads[i]);
            assertArrayEquals(head, Arrays.copyOf(out, head.length));
            assertEquals(head.length + lens[i], out.length);
            assertEquals(lens[i], TestCerts.CF.makeDecoder(out).getOctetString().getRawStringData().length);
        }
        assertArrayEquals(hex("020200 80"), ASN1Integer.FACT.make(128L).getASN1Encoded(TestCerts.CF));
        assertArrayEquals(hex("0202FF7F"), ASN1Integer.FACT.make(-129L).getASN1Encoded(TestCerts.CF));
        assertArrayEquals(hex("06062A864886F70D"),
                ASN1ObjectIdentifier.FACT.make("1.2.840.113549").getASN1Encoded(TestCerts.CF));

        ASN1Encoder e = TestCerts.CF.makeEncoder();
        e.putExplicit(ASN1Tag.TAG_CTXConstructed_0, ASN1Integer.FACT.make(2L));
        e.putObject(ASN1Tag.TAG_CTXPrimitive_1, ASN1Integer.FACT.make(5L));
        assertArrayEquals(hex("A003020102 810105"), e.toByteArray());

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
        cal.clear();
        cal.set(2050, Calendar.JANUARY, 1, 1, 0, 5);
        assertEquals("491231230005Z", new String(Arrays.copyOfRange(
                ASN1UTCTime.FACT.make(cal).getASN1Encoded(TestCerts.CF), 2, 15), "US-ASCII"));
        byte[] gt = ASN1GeneralizedTime.FACT.make(cal).getASN1Encoded(TestCerts.CF);
        assertEquals("20491231230005Z", new String(Arrays.copyOfRange(gt, 2, gt.length), "US-ASCII"));
        assertEquals(cal.getTimeInMillis() / 1000,
                TestCerts.CF.makeDecoder(gt).getTime().getCalendar().getTimeInMillis() / 1000);
    }

    @Test
    public void algorithmIdentifiers() throws Exception {
        byte[] withNull = hex("300D 06092A864886F70D01010B 0500");
        byte[] without = hex("300B 06092A864886F70D01010B");
        AlgorithmIdentifier a = AlgorithmIdentifier.FACT.parse(TestCerts.CF.makeDecoder(withNull));
        AlgorithmIdentifier b = AlgorithmIdentifier.FACT.parse(TestCerts.CF.makeDecoder(without));
        assertEquals("SHA256withRSA", a.getName());
        // parameters are re-encoded as they were read, and NULL equals absent
        assertArrayEquals(withNull, a.getASN1Encoded(TestCerts.CF));
        assertArrayEquals(without, b.getASN1Encoded(TestCerts.CF));
        assertEquals(a, b);

        AlgorithmIdentifier sha = AlgorithmIdentifier.FACT.make("SHA-256");
        assertEquals("SHA-256", sha.getName());
        assertEquals("SHA256", sha.getAlgorithm());
        assertEquals(AlgorithmIdentifier.FACT.make("SHA256"), sha);
        assertEquals("SHA-1", AlgorithmIdentifier.ID_SHA.getName());
        assertArrayEquals(hex("300D 06092A864886F70D010101 0500"),
                AlgorithmIdentifier.FACT.make("RSA").getASN1Encoded(TestCerts.CF));
        assertArrayEquals(hex("3009 06072A8648CE380401"),
                AlgorithmIdentifier.FACT.make("DSA").getASN1Encoded(TestCerts.CF));
        assertNotEquals(AlgorithmIdentifier.FACT.make("RSA"), AlgorithmIdentifier.FACT.make("DSA"));

        AlgorithmIdentifier unknown = AlgorithmIdentifier.FACT.parse(TestCerts.CF.makeDecoder(hex("3005 06032A0304")));
        assertEquals("1.2.3.4", unknown.getName());
        try {
            AlgorithmIdentifier.FACT.make("NoSuchAlg");
            fail("unknown algorithm name made");
        } catch (ProcessingException expected) {
        }
    }
}
