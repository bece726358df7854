package unnamed;

import com.itextpdf.text.DocWriter;
import com.itextpdf.text.pdf.PdfEncryption;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A PdfIndirectObject is a PDF indirect object.
 * The <CODE>PdfIndirectObject</CODE> contains a <CODE>PdfObject</CODE>,
 * an object-number and a generation.
 */

public class PdfIndirectObject {
    /**
     * Written around the body, e.g. number 7, generation 0 gives "7 0 obj\n", the body, then
     * "\nendobj\n".
     */
    public static final byte[] OBJ_START_BYTES = DocWriter.getISOBytes(" obj\n");
    public static final byte[]OBJ_END_BYTES = DocWriter.getISOBytes("\nendobj\n");

    static {
        int startLength = OBJ_START_BYTES.length;
        int endLength = OBJ_END_BYTES.length;
    }
    
    /**
     * the number of the object.
     */
    public int number;
    
    /**
     * the generation of this indirect object.
     */
    public int generation = 0;
    
    /**
     * The value of this object.
     */
    public PdfObject value;
    
    public PdfWriter writer;

    /** Constructs a <CODE>PdfIndirect</CODE>-object.
     *
     * @param		number		the objectnumber of the <CODE>PdfIndirectObject</CODE>
     * @param 		object		the <CODE>PdfObject</CODE> that you want to make indirect
     * @param   	writer		PdfWriter
     */
    public PdfIndirectObject(int number, PdfObject object, PdfWriter writer) {
      // Generation defaults to 0.
      this(number, 0, object, writer);
    }

    /** Constructs a <CODE>PdfIndirect</CODE>-object.
     *
     * @param		n		the objectnumber of the <CODE>PdfIndirectObject</CODE>
     * @param 		g	the generation number of the <CODE>PdfIndirectObject</CODE>
     * @param 		object		the <CODE>PdfObject</CODE> that you want to make indirect
     * @param   	writer		PdfWriter
     */
    public PdfIndirectObject(int n, int g, PdfObject object, PdfWriter writer) {
      this.writer = writer;
      number = n;
      generation = g;
      value = object;
      // The writer's encryption object, when present, receives this object's number and generation
      // at construction. A null writer skips that step.
      PdfEncryption enc = (writer != null ? writer.l1() : null);
      if (enc != null) {
        enc.o(n, g);
      }
    }

    /**
     * Constructs a <CODE>PdfIndirect</CODE>-object from an <CODE>IndirectReference</CODE>.
     *
     * @param		ref		the <CODE>IndirectReference</CODE>.
     * @param		object	the <CODE>PdfObject</CODE> that you want to make indirect
     * @param		writer	the <CODE>PdfWriter</CODE> to which the object will be added
     */
    public PdfIndirectObject(IndirectReference ref, final PdfObject object, PdfWriter writer) {
      this(ref.getNumber(), ref.getGeneration(), object, writer);
    }

    /**
     * Gets the <CODE>IndirectReference</CODE> that points to this object.
     * @return		an <CODE>IndirectReference</CODE>
     */
    public IndirectReference toReference() {
      // value must be non-null, because its type goes into the reference.
      return new IndirectReference(value.type(), number, generation);
    }
    
    /**
     * Writes the number, a space, the generation, the start marker, the body and then the end
     * marker, in that order. value must be non-null.
     */
    public void writeTo(OutputStream os) throws IOException {
		os.write(DocWriter.getISOBytes(String.valueOf(number)));
		os.write(' ');
		os.write(DocWriter.getISOBytes(String.valueOf(generation)));
		os.write(OBJ_START_BYTES);
        value.toPdf(writer, os);
		os.write(OBJ_END_BYTES);
    }

    /** 
     * Returns a string representation.
     */
    public String toString() {
	    	// A null value prints as "null", e.g. "7 0 R: null".
	    	return new StringBuffer().append(number).append(' ').append(generation).append(" R: ").append((value != null ? value.toString() : "null")).toString();
    }
}
