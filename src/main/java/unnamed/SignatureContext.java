package unnamed;

import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfStamperImp;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.Calendar;

/**
 * Structure used to sign a PDF with an external digest.
 *
 */
public class SignatureContext {
    public PdfStamperImp writer;

    public PdfStamper stamper;

    public ExternalSignature signature;
    public ExternalDigest digest;
    public Certificate certificate;

    public String reason;
    public String mimeType = "text/xml";
    public Calendar signDate;

    /**
     * Create a context in order to sign a PDF document with an external way or signing.
     *
     * @param writer PDF writer
     */
    public SignatureContext(PdfStamperImp writer) {
        this.writer = writer;
    }

    public void close() throws IOException {
        writer.k2(this.stamper.b());
    }

    // getters

    public Certificate getCertificate() {
        return this.certificate;
    }

    public String getReason() {
        return reason;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public Calendar getSignDate() {
        if (signDate == null) {
            signDate = Calendar.getInstance();
        }
        return signDate;
    }

    public ExternalDigest getDigest() {
        return this.digest;
    }

    public ExternalSignature getSignature() {
        return this.signature;
    }

    // setters

    public void setCertificate(Certificate certificate) {
        this.certificate = certificate;
    }

    public void setStamper(PdfStamper stamper) {
        this.stamper = stamper;
    }
}
