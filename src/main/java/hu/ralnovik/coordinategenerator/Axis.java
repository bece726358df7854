package hu.ralnovik.coordinategenerator;

/**
 * axis enum
 * X, Y axis
 *
 */
public enum Axis {X,Y}
