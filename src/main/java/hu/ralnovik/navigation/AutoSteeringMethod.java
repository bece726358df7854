/*
 * Three steering methods, declared with integer arguments 0 through 2.
 */
package hu.ralnovik.navigation;

public enum AutoSteeringMethod
{
    Original(0),
    PurePursuit(1),
    Stanley(2);

    AutoSteeringMethod(int value) {}
}
