package unnamed;

/**
 * Type of GlobalVariables.routeData. No code reads any member of it, so it declares none.
 */
public class RouteData {
}
