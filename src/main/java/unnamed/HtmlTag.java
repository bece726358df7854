/*
 * Tag whose only behaviour is passing its node name to TagBase's constructor.
 */
package unnamed;

public class HtmlTag extends TagBase {
	public HtmlTag(String nodeName) {
		super(nodeName);
	}
}
