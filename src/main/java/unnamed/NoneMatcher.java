/*
 * NamedCharMatcher registered under the name "CharMatcher.none()", with one shared instance held
 * in a static field.
 */
package unnamed;

public final class NoneMatcher extends NamedCharMatcher {
    public static final NoneMatcher instance = new NoneMatcher();

    public NoneMatcher() {
        super("CharMatcher.none()");
    }

    @Override
    public final boolean matches(char c) {
        throw null;
    }
}
