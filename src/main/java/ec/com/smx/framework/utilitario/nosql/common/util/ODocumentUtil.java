package ec.com.smx.framework.utilitario.nosql.common.util;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.metadata.schema.OClass;
import com.orientechnologies.orient.core.record.impl.ODocument;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.utilitario.nosql.common.exception.NoSQLException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.BooleanUtils;

/**
 * Maps database documents to beans and registers clusters on schema classes; static helpers only,
 * so the constructor is private.
 */
public final class ODocumentUtil implements Serializable{

	public static final String RECORD_ID = "recordId";

	private ODocumentUtil() {

	}

	/**
	 * Transformar un oDocument a un objeto pojo
	 * 
	 * @param oDoc
	 * @param classTransform
	 * @return
	 * @throws NoSQLException
	 */
	public static <E> E tranformODocumentObject(ODocument oDoc, Class<E> classTransform)
			throws NoSQLException {
		try {
			// The target class needs an accessible no-argument constructor, or an
			// InstantiationException is wrapped in NoSQLException.
			E object = classTransform.newInstance();
			if (oDoc.fieldNames() != null && oDoc.fieldNames().length > 0) {
				for (int i = 0; i < oDoc.fieldNames().length; i++) {
					String fieldName = oDoc.fieldNames()[i];
					Class propertyType = PropertyUtils.getPropertyType(object, fieldName);
					// Document fields with no matching bean property are skipped instead of
					// failing.
					if (propertyType != null) {
						// Big-number properties are rebuilt from the value's text, so a stored
						// Long 5 becomes BigInteger 5 rather than failing the setter; a null value is set as is.
						if (oDoc.fieldValues()[i] != null && propertyType.getCanonicalName().equals(BigInteger.class.getCanonicalName())) {
							PropertyUtils.setProperty(object, fieldName,
									new BigInteger(oDoc.fieldValues()[i].toString()));
						} else if (oDoc.fieldValues()[i] != null && propertyType.getCanonicalName().equals(BigDecimal.class.getCanonicalName())) {
							PropertyUtils.setProperty(object, fieldName,
									new BigDecimal(oDoc.fieldValues()[i].toString()));
						} 
						else {
							PropertyUtils.setProperty(object, fieldName,
									oDoc.fieldValues()[i]);
						}
					}
				}
			}

			// Set after the field loop, so the document identity overrides any field also named
			// recordId. A target without this property fails with NoSuchMethodException.
			PropertyUtils.setProperty(object, RECORD_ID, oDoc.getIdentity());
			return object;
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | InstantiationException e) {
			LogFramework.getLogger().error("Error al setear valor del oDocument to objet: {}", e);
			throw new NoSQLException(e);
		}

	}

	/**
	 * Agregar cluster a una clase especifica.
	 * 
	 * @param clase
	 * @param clusterName
	 * @throws NoSQLException
	 */
	public static void addClusterToClass(ODatabaseDocumentTx db, Class<?> clase,
			String clusterName) throws NoSQLException {
		// The schema class name must equal the Java simple name, so a nested or renamed class will
		// not match.
		addClusterToClass(db, clase.getSimpleName(), clusterName);
	}

	/**
	 * Agregar cluster a una clase especifica.
	 * 
	 * @param claseName
	 * @param clusterName
	 * @throws NoSQLException
	 */
	public static void addClusterToClass(ODatabaseDocumentTx db, String claseName,
			String clusterName) throws NoSQLException {
		try {
			// A cluster is added only when its name is not already registered, so repeated calls
			// leave the schema unchanged.
			if (BooleanUtils.isFalse(existClusterName(db, clusterName))) {
				OClass oClass = db.getMetadata().getSchema().getClass(claseName);
				oClass.addCluster(clusterName);
				// The schema is reloaded so later schema reads see the new cluster id.
				db.getMetadata().getSchema().reload();
				LogFramework.getLogger().info("Ids clusters: {}", oClass.getClusterIds());
			}
		} catch (NoSQLException e) {
			throw new NoSQLException("Error al asignar cluster a una clase...", e);
		}
	}

	/**
	 * Validar si existe el nombre del cluster
	 * 
	 * @param clusterClassName
	 * @return
	 * @throws NoSQLException
	 */
	public static boolean existClusterName(ODatabaseDocumentTx db, String clusterClassName)
			throws NoSQLException {
		boolean resp = Boolean.FALSE;
		try {
			Integer clusterId = db.getClusterIdByName(clusterClassName);
			// Only a positive id counts as existing; an id of 0, a negative id or null gives
			// false.
			if (clusterId != null && clusterId > 0) {
				resp = Boolean.TRUE;
			}
		} catch (NoSQLException e) {
			throw new NoSQLException("Error al validar si existe cluster...", e);
		}
		return resp;
	}
}
