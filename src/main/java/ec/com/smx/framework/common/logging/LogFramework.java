package ec.com.smx.framework.common.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Punto de acceso al logger del framework.
 */
public final class LogFramework {

	private static final Logger LOGGER = LoggerFactory.getLogger(LogFramework.class);

	private LogFramework() {

	}

	/**
	 * Obtener el logger del framework.
	 * 
	 * @return
	 */
	public static Logger getLogger() {
		return LOGGER;
	}
}
