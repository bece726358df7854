/*
 * Marker interface extending Shape2D2 and adding no members of its own.
 */
package unnamed;

public abstract interface SerializableShape2D extends Shape2D2 { }
