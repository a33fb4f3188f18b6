package ec.com.smx.framework.utilitario.nosql.common.dialect;

import org.apache.commons.lang3.StringUtils;

/**
 * Genera el texto de las proyecciones de las consultas.
 */
public final class ProjectionGenerator {

	private ProjectionGenerator() {

	}

	/**
	 * Obtener las proyecciones separadas por coma, seguidas de un espacio que las separa del "from":
	 * "key", "rid" dan "key, rid "; sin proyecciones da " ".
	 * 
	 * @param projections
	 * @return
	 */
	public static String getProjectionsIndex(String... projections) {
		return StringUtils.join(projections, ", ") + " ";
	}
}
