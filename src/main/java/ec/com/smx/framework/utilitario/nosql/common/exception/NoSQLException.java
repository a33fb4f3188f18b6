package ec.com.smx.framework.utilitario.nosql.common.exception;

/**
 * Error de las utilidades nosql; no es chequeada.
 */
public class NoSQLException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause
	 */
	public NoSQLException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public NoSQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
