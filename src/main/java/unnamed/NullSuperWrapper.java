/*
 * Proto subclass whose only constructor passes null to Proto's constructor.
 */
package unnamed;

public final class NullSuperWrapper extends Proto {

    protected NullSuperWrapper(){
        super(null);
    }

}
