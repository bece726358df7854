package unnamed;

import com.itextpdf.text.pdf.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;

/**
 * Handles PKCS#7 CMS EnvelopedData, using BouncyCastle as the engine.
 *
 */
public class EnvelopedDataBuilder {

    public ArrayList<CertificateEntry> recipients = null;
    public byte[] seed = new byte[20];

    /**
     * Create a basic CMS Enveloped Data builder.
     * <p> This Class aims to encrypt in CMS EnvelopedData format any array of byte, with one add : we add a 20 bytes
     * seed as prefix to the array of byte. This seed is stored and retrievable with the {@link #getSeed()} method.
     */
    public EnvelopedDataBuilder() {
        try {
            KeyGenerator g1 = KeyGenerator.getInstance("AES");
            g1.init(192, new SecureRandom());
            System.arraycopy(g1.generateKey().getEncoded(), 0, seed, 0, 20);
        } catch (NoSuchAlgorithmException e) {
            seed = SecureRandom.getSeed(20);
        }

        recipients = new ArrayList<CertificateEntry>();
    }

    /**
     * Build a "Recipient" info with the provided {@link X509Certificate}. A "Recipient" info is an CMS object that contains any
     * information that a recipient of an Enveloped object need to decrypt an enveloped object.  AlgorithmID that identify the key
     * algorithm and the encrypted key with the symmetric key of the encrypted data from the Enveloped object.
     *
     * @param cert          Certificate of a recipient.
     * @param encryptionKey the symmetric key used to encrypt the data of the Enveloped object.
     * @return Recipient info
     * @throws GeneralSecurityException if a {@link java.security.cert.CertificateParsingException}, a
     *                                  {@link NoSuchAlgorithmException} or a {@link InvalidKeyException} occurs.
     * @throws IOException              if the certificate structure cannot be read
     */
    public final KeyTransRecipientInfo buildRecipientInfo(X509Certificate cert, byte encryptionKey[])
            throws GeneralSecurityException, IOException {
        TBSCertificateStructure tbs;
        tbs = TBSCertificateStructure
                .getInstance(new ASN1InputStream(new ByteArrayInputStream(cert.getTBSCertificate())).readObject());

        AlgorithmIdentifier encryptionAlgId = tbs.getSubjectPublicKeyInfo().getAlgorithm();
        IssuerAndSerialNumber iAs = new IssuerAndSerialNumber(tbs.getIssuer(), tbs.getSerialNumber().getValue());

        final Cipher rsa = Cipher.getInstance(encryptionAlgId.getAlgorithm().getId());
        try {
            rsa.init(Cipher.ENCRYPT_MODE, cert);
        } catch (InvalidKeyException ike) {
            // Fall back to the certificate's public key
            rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
        }

        DEROctetString enc_key = new DEROctetString(rsa.doFinal(encryptionKey));
        RecipientIdentifier rId = new RecipientIdentifier(iAs);

        return new KeyTransRecipientInfo(rId, encryptionAlgId, enc_key);
    }

    /**
     * Create a compliant CMS EnvelopedData object composed with a {@link RecipientInfo} and the Data encrypted. Encrypt helps to create the
     * RecipientInfo object by adding the symmetric algorithm identifier, the encrypted symmetric key that is inside the RecipientInfo.
     *
     * @param input data to encrypt
     * @param cert  Certificate of a recipient.
     * @return Enveloped data object
     * @throws GeneralSecurityException if a {@link java.security.cert.CertificateParsingException}, a
     *                                  {@link NoSuchAlgorithmException}, a {@link InvalidKeyException} or a {@link java.security.InvalidAlgorithmParameterException}
     *                                  occurs.
     * @throws IOException              if a read/write exception occurs
     */
    public final ASN1Primitive buildEnvelopedContent(byte[] input, X509Certificate cert) throws GeneralSecurityException, IOException {

        AlgorithmParameters algParams = AlgorithmParameterGenerator.getInstance("1.2.840.113549.3.2").generateParameters();
        ByteArrayInputStream bIn = new ByteArrayInputStream(algParams.getEncoded("ASN.1"));
        ASN1Primitive objParams = new ASN1InputStream(bIn).readObject();
        KeyGenerator g = KeyGenerator.getInstance("1.2.840.113549.3.2");
        g.init(128);
        SecretKey key = g.generateKey();

        final Cipher rc2 = Cipher.getInstance("1.2.840.113549.3.2");
        rc2.init(Cipher.ENCRYPT_MODE, key, algParams);
        byte src_[] = rc2.doFinal(input);
        DEROctetString enc_content = new DEROctetString(src_);

        KeyTransRecipientInfo keyTrans = buildRecipientInfo(cert, key.getEncoded());

        DERSet keyTransSet = new DERSet(new RecipientInfo(keyTrans));
        AlgorithmIdentifier enc_alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.3.2"), objParams);
        EncryptedContentInfo encInfo = new EncryptedContentInfo(PKCSObjectIdentifiers.data, enc_alg, enc_content);
        @SuppressWarnings("deprecation")
        EnvelopedData ed = new EnvelopedData(null, keyTransSet, encInfo, null);
        ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.envelopedData, ed);

        return contentInfo.toASN1Primitive();
    }

    /**
     * Get the array of bytes of an CMS EnvelopedData for a recipient. The enveloped content is the 20 bytes seed of this
     * builder followed by the recipient's permissions. The result is stored on the recipient entry and reused on later calls.
     *
     * @param index index of the recipient
     * @return an CMS EnvelopedData object that contains data (seed that we initialize)
     * @throws GeneralSecurityException if an exception occurred while using {@link #buildEnvelopedContent(byte[], X509Certificate)}.
     * @throws IOException              if an exception occurred while using {@link #buildEnvelopedContent(byte[], X509Certificate)}.
     */
    public byte[] getEnvelopeBytes(int index) throws GeneralSecurityException, IOException {
        CertificateEntry entry = recipients.get(index);
        byte[] data = entry.getEnvelope();
        if (data != null) {
            return data;
        }

        Certificate cert = entry.getCertificate();
        /* Set the high permission bits, clear the two lowest bits and add one. */
        int permissions = ((entry.getPermissions() | 0xFFFFF0C0) & ~3) + 1;

        byte[] input = new byte[24];
        System.arraycopy(seed, 0, input, 0, 20);
        input[20] = (byte) (permissions >> 24);
        input[21] = (byte) (permissions >> 16);
        input[22] = (byte) (permissions >>  8);
        input[23] = (byte) (permissions);

        ASN1Primitive contentInfo = buildEnvelopedContent(input, (X509Certificate) cert);
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        DEROutputStream derOutputStream = new DEROutputStream(outBytes);
        derOutputStream.writeObject(contentInfo);

        byte[] bytes = outBytes.toByteArray();

        entry.setEnvelope(bytes);

        return bytes;
    }

    /**
     * Make a PDF Object from the array of CMS Enveloped Data, each entry is a byte array that represents an EnvelopedData object.
     *
     * @return PDF object that contains the array of Enveloped data, or null if one of them cannot be built.
     */
    public ColorSpaceObject toPdfArray() {
        ColorSpaceObject array = new ColorSpaceObject();
        for (int i = 0; i < recipients.size(); ++i) {
            try {
                byte[] bytes = getEnvelopeBytes(i);
                array.add(new PdfString(StringUtils.escapeString(bytes)));
            } catch (GeneralSecurityException | IOException exc) {
                array = null;
                break;
            }
        }
        return array;
    }

    public int getRecipientCount() {
        return recipients.size();
    }

    public byte[] getSeed() {
        return seed.clone();
    }

}
