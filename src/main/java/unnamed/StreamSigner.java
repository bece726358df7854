package unnamed;

import java.io.InputStream;

/**
 * Interface to implement whenever a PDF signature digest is computed by an external signer.
 *
 */
public interface StreamSigner {

    /**
     * Custom config of some signature settings.
     *
     * @param config Configuration instance to customize signature settings
     */
    void configure(SignatureParams config);

    /**
     * Computes the digest of the given stream.
     *
     * @param pdfDigestStream Input stream whose digest is computed
     * @return Digest result
     */
    byte[] computeDigest(InputStream pdfDigestStream);
}
