/*
 * Accumulates an XML fragment as text: the constructor opens an element, appendCell adds
 * self-closing C children, and closeElement must be called before toXmlString for the element to
 * be closed.
 */
package unnamed;

public class XmlWriter
{
    public String elementName;
    public StringBuilder builder;
    
    public XmlWriter(final String elementName) {
        this.builder = new StringBuilder();
        this.elementName = elementName;
        this.builder.append("<" + elementName + ">\n");
    }
    
    /**
     * Rounds x and z to three decimals; appendCell(5, 1.5, 2.25, 3) adds <C n="5" x="1.500"
     * z="2.250" a="3" />.
     */
    public void appendCell(final long n, final double x, final double z, final int aValue) {
        this.builder.append("<C ");
        this.builder.append("n=\"" + Long.toString(n) + "\" ");
        this.builder.append("x=\"" + String.format("%.3f", x) + "\" ");
        this.builder.append("z=\"" + String.format("%.3f", z) + "\" ");
        this.builder.append("a=\"" + Integer.toString(aValue) + "\" ");
        this.builder.append("/>\n");
    }
    
    public void closeElement() {
        this.builder.append("</" + this.elementName + ">");
    }
    
    // Numbers are formatted with the default locale, so decimal commas become points.
    public String toXmlString() {
        return this.builder.toString().replace(',', '.');
    }
}
