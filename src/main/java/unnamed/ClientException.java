/*
 * Unchecked exception whose two constructors both leave the message and cause unset.
 */
package unnamed;

public class ClientException extends RuntimeException {
	@Deprecated
	public ClientException() {
	}

	public ClientException(Shape2D2 shape) {
	}
}
