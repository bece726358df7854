package unnamed;

/**
 * A calculator that measures the distance travelled from the positions it is given.
 */
public interface DistanceMeter extends Calculator {
}
