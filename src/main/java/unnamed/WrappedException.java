/*
 * Unchecked exception that carries an arbitrary object and sets no message or cause.
 */
package unnamed;

public class WrappedException extends RuntimeException{
    public Object object;
    public WrappedException(Object value){
            super();
            this.object=value;
    }
}
