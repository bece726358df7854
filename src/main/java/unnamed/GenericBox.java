/*
 * Declares an empty generic class with a type parameter E and no members.
 */
package unnamed;

public class GenericBox<E> {


}
