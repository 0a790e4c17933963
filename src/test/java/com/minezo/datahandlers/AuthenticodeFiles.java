/*
 * Builds small PE and CAB images in memory and signs them with a PKCS#7 SignedData whose content
 * is SpcIndirectDataContent, so tests need no fixture files. The unsigned makers fix the byte
 * layout. The digest methods hash exactly the ranges that the layout leaves in, and the signers
 * pass that hash to authenticode() and place its result in the file. For a CAB the signature's
 * length is itself hashed, so signCAB encodes twice. All multi-byte fields are little-endian.
 */
package com.minezo.datahandlers;

import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.datahandlers.pkcs.PKCSAttribute;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;

/** PE and CAB files, unsigned or with an Authenticode signature, made at test time. */
public final class AuthenticodeFiles {
    /**
     * UTF-16BE text, stored as a context [0] primitive inside the [2] wrapper that both the CAB
     * and PE variants use.
     */
    private static final byte[] OBSOLETE = "<<<Obsolete>>>".getBytes(StandardCharsets.UTF_16BE);

    // PE layout: DOS header, NT headers at 0x80, optional header at 0x98, one section at 0x200
    private static final int PE_OPT = 0x98;
    /**
     * Offset 0xD8 (0x98 + 64); the four bytes there are left out of the hash.
     */
    private static final int PE_CHECKSUM = PE_OPT + 64;
    /**
     * Offset 0x118 (0x98 + 96 + 4 * 8), the fifth 8-byte directory entry, whose offset and size
     * signPE fills in.
     */
    private static final int PE_SECDIR = PE_OPT + 96 + 4 * 8;
    /**
     * Size of the unsigned image; signPE appends the certificate table at exactly this offset.
     */
    private static final int PE_BODY = 0x400;

    // CAB layout: 36 byte header, 4 byte option header, 20 byte reserve area, payload from 60
    static final int CAB_PAYLOAD = 60;
    /**
     * End of the 100-byte payload (60 to 159), and the file offset of the CAB signature.
     */
    static final int CAB_SIG = 160;

    private AuthenticodeFiles() {}

    public static byte[] unsignedPE() {
        ByteBuffer b = ByteBuffer.allocate(PE_BODY).order(ByteOrder.LITTLE_ENDIAN);
        // The field at 0x3C points to the NT headers at 0x80, matching the layout above.
        b.putShort(0, (short) 0x5A4D).putInt(0x3C, 0x80);
        b.putInt(0x80, 0x00004550);
        b.putShort(0x84, (short) 0x14C).putShort(0x86, (short) 1).putShort(0x94, (short) 224).putShort(0x96, (short) 0x102);
        b.putShort(PE_OPT, (short) 0x10B).putInt(PE_OPT + 92, 16);
        // The section header follows a 224-byte optional header, at 0x178; the same 224 is written
        // at 0x94.
        int sec = PE_OPT + 224;
        b.put(sec, ".text".getBytes(StandardCharsets.US_ASCII)[0]);
        b.putInt(sec + 8, 0x10).putInt(sec + 12, 0x1000).putInt(sec + 16, 0x200).putInt(sec + 20, 0x200);
        // Bytes 0x200 to 0x3FF get the low byte of their offset, which gives a hashed body the
        // tests can alter; the alteration at 0x300 lands here.
        for (int i = 0x200; i < PE_BODY; i++) b.put(i, (byte) i);
        return b.array();
    }

    /** The Authenticode PE hash leaves out the checksum, the certificate table entry and the table. */
    private static byte[] peDigest(byte[] pe) throws Exception {
        // With these constants the hash covers bytes 0 to 215, 220 to 279 and 288 to 1023,
        // skipping the 4 checksum bytes at 216 and the 8-byte entry at 280.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(pe, 0, PE_CHECKSUM);
        md.update(pe, PE_CHECKSUM + 4, PE_SECDIR - PE_CHECKSUM - 4);
        md.update(pe, PE_SECDIR + 8, PE_BODY - PE_SECDIR - 8);
        return md.digest();
    }

    /**
     * Only the first PE_BODY bytes are hashed, so appending the table and filling the directory
     * entry afterwards leaves the digest unchanged.
     */
    public static byte[] signPE(byte[] pe, KeyPair kp, X509Certificate cert) throws Exception {
        byte[] p7 = authenticode(peDigest(pe), false, kp, cert);
        ByteBuffer b = ByteBuffer.allocate(PE_BODY + 8 + p7.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(pe);
        // The directory entry gets the table's file offset and its total size: the 8-byte header
        // plus the PKCS#7 bytes.
        b.putInt(PE_SECDIR, PE_BODY).putInt(PE_SECDIR + 4, 8 + p7.length);
        // The table header repeats that size and adds two 16-bit fields; the DER signature starts
        // after it at 0x408.
        b.putInt(PE_BODY, 8 + p7.length).putShort(PE_BODY + 4, (short) 0x200).putShort(PE_BODY + 6, (short) 2);
        b.position(PE_BODY + 8);
        b.put(p7);
        return b.array();
    }

    /** A CAB file with room for a signature of sigLen bytes at CAB_SIG; with none (0) it has no reserve area. */
    public static byte[] cab(int sigLen) {
        // The total size at offset 8 counts the signature, so CABs made with different sigLen
        // differ in hashed bytes.
        ByteBuffer b = ByteBuffer.allocate(CAB_SIG + sigLen).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(0, 0x4643534D).putInt(8, CAB_SIG + sigLen).putInt(16, CAB_SIG);
        b.put(24, (byte) 3).put(25, (byte) 1);
        if (0 < sigLen) {
            // Writes 4 at 30, 20 at 36 and 16 at 42, and stores the signature offset (160) at 44
            // and its length at 48; with sigLen 0 all of these stay zero.
            b.putShort(30, (short) 4).putShort(36, (short) 20).putShort(42, (short) 16).putInt(44, CAB_SIG).putInt(48, sigLen);
        }
        // Each payload byte is i * 7 truncated to a byte; for offset 70 that is 490 & 0xFF = 234.
        for (int i = CAB_PAYLOAD; i < CAB_SIG; i++) b.put(i, (byte) (i * 7));
        return b.array();
    }

    /** The CAB hash covers the header without its size fields and reserve area, then the payload. */
    private static byte[] cabDigest(byte[] cab) throws Exception {
        // Hashes 0 to 3, 8 to 35, 40 to 41 and the payload from 60 to 159. Bytes 4 to 7, 36 to 39
        // and 42 to 59, which hold the signature offset and length, are skipped, while the total
        // size at 8 and the field at 30 are included.
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(cab, 0, 4);
        md.update(cab, 8, 28);
        md.update(cab, 40, 2);
        md.update(cab, CAB_PAYLOAD, CAB_SIG - CAB_PAYLOAD);
        return md.digest();
    }

    public static byte[] signCAB(KeyPair kp, X509Certificate cert) throws Exception {
        // the signature's length is part of the signed header, so it is fixed first
        int len = authenticode(new byte[32], true, kp, cert).length;
        byte[] cab = cab(len);
        byte[] p7 = authenticode(cabDigest(cab), true, kp, cert);
        // Copies exactly len bytes, which relies on the second encoding being as long as the trial
        // one.
        System.arraycopy(p7, 0, cab, CAB_SIG, len);
        return cab;
    }

    /** A PKCS#7 SignedData with SpcIndirectDataContent, built with the library's DER encoder. */
    private static byte[] authenticode(byte[] fileHash, boolean cab, KeyPair kp, X509Certificate cert) throws Exception {
        // Each nested part is built in a child encoder of e and then added to its parent as a
        // sequence, a set or a context-tagged value.
        ASN1Encoder e = TestCerts.CF.makeEncoder();
        AlgorithmIdentifier sha256 = AlgorithmIdentifier.FACT.make("SHA-256");

        ASN1Encoder obsolete = e.getEncoder();
        obsolete.put(ASN1Tag.TAG_CTXPrimitive_0, OBSOLETE);
        ASN1Encoder typeAndValue = e.getEncoder();
        // A CAB value is the [2] wrapper itself; a PE value is a sequence of an empty bit string
        // and a [0] that holds the same [2] wrapper.
        if (cab) {
            typeAndValue.putObject(OID.OID_MS_AC_SPC_cabData.getObjectIdentifier());
            typeAndValue.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2, obsolete);
        } else {
            ASN1Encoder peImage = e.getEncoder();
            peImage.putBitString(ASN1Tag.TAG_BitString, new byte[0], 0);
            peImage.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0, obsolete.asTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2));
            typeAndValue.putObject(OID.OID_MS_AC_SPC_peImageData.getObjectIdentifier());
            typeAndValue.putSequence(peImage);
        }
        ASN1Encoder digestInfo = e.getEncoder();
        digestInfo.putObject(sha256);
        digestInfo.putObject(ASN1OctetString.FACT.make(fileHash));
        ASN1Encoder spc = e.getEncoder();
        spc.putSequence(typeAndValue);
        spc.putSequence(digestInfo);
        // The messageDigest attribute hashes spc.toByteArray(), while the content below embeds spc
        // through asSequence().
        byte[] tbs = spc.toByteArray();

        ASN1Encoder attrs = e.getEncoder();
        attrs.putObject(PKCSAttribute.FACT.makeContentType(OID.OID_MS_AC_SPC_indirectData.getObjectIdentifier()));
        attrs.putObject(PKCSAttribute.FACT.makeMessageDigest(MessageDigest.getInstance("SHA-256").digest(tbs)));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        // The signed attributes are signed in their SET encoding but stored under context [0] in
        // the SignerInfo, as PKCS#7 and CMS require.
        sig.update(attrs.asSet().toByteArray());

        // SignerInfo fields in order: version 1, the issuer and serial of cert, the digest
        // algorithm, the signed attributes, the signature algorithm and the signature value.
        ASN1Encoder si = e.getEncoder();
        si.putObject(ASN1Integer.FACT.make(1L));
        si.putObject(IssuerAndSerialNumber.FACT.make(cert));
        si.putObject(sha256);
        si.putConstructedContext(0, attrs);
        si.putObject(AlgorithmIdentifier.FACT.make("RSA"));
        si.putObject(ASN1OctetString.FACT.make(sig.sign()));

        ASN1Encoder content = e.getEncoder();
        content.putObject(OID.OID_MS_AC_SPC_indirectData.getObjectIdentifier());
        content.putConstructedContext(0, spc.asSequence());
        ASN1Encoder certs = e.getEncoder();
        certs.putEncodedValue(cert.getEncoded());
        ASN1Encoder algs = e.getEncoder();
        algs.putObject(sha256);
        ASN1Encoder signerInfos = e.getEncoder();
        signerInfos.putSequence(si);
        // SignedData holds the version, the digest algorithm set, the content, the certificate
        // under [0] and the signer infos; it is then wrapped as the [0] of a signedData
        // ContentInfo.
        ASN1Encoder signedData = e.getEncoder();
        signedData.putObject(ASN1Integer.FACT.make(1L));
        signedData.putSet(algs);
        signedData.putSequence(content);
        signedData.putConstructedContext(0, certs);
        signedData.putSet(signerInfos);
        ASN1Encoder contentInfo = e.getEncoder();
        contentInfo.putObject(OID.OID_PKCS_7_signedData.getObjectIdentifier());
        contentInfo.putConstructedContext(0, signedData.asSequence());
        return contentInfo.asSequence().toByteArray();
    }
}
