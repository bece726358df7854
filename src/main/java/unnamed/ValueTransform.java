/*
 * Simple XML Transform for Value; read and write both return null for every input.
 */
package unnamed;

import org.simpleframework.xml.transform.Transform;

public class ValueTransform implements Transform<Value> {

    @Override
    public Value read(String value) throws Exception {
        return null;
    }

    @Override
    public String write(Value value) throws Exception {
        return null;
    }
}
