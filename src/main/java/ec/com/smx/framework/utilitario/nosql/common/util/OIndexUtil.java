package ec.com.smx.framework.utilitario.nosql.common.util;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.index.OIndexManager;
import com.orientechnologies.orient.core.index.OSimpleKeyIndexDefinition;
import com.orientechnologies.orient.core.metadata.schema.OType;

import ec.com.smx.framework.common.logging.LogFramework;
import ec.com.smx.framework.utilitario.nosql.common.dialect.ProjectionGenerator;
import ec.com.smx.framework.utilitario.nosql.common.exception.NoSQLException;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds index queries as plain SQL text and creates unique indexes.
 */
public final class OIndexUtil implements Serializable{

	/**
	 * No space is inserted before "from", so the projection text must supply its own separator.
	 */
	private static final String QUERY_SELECT_INDEX = "select %sfrom index:%s where key in [%s]";
	private static final String QUERY_SELECT_INDEX_EQUAL = "select %sfrom index:%s where key = %s";
	
	private static final String QUERY_COUNT_INDEX = "select count(*) as %s from index:%s where key in [%s]";
	private static final String QUERY_COUNT_INDEX_EQUAL = "select count(*) as %s from index:%s where key = %s";
				  
	
	private OIndexUtil(){
		
	}
	
	/**
	 * Crear un indice.
	 * 
	 * @param db
	 * @param indexName
	 * @param keyTypes
	 * @throws NoSQLException
	 */
	public static void createIndex(ODatabaseDocumentTx db,String indexName,OType ... keyTypes) throws NoSQLException{
		try {
			// An index with the same name is kept as is, even if its key types differ from
			// keyTypes.
			if(BooleanUtils.isFalse(existIndex(db, indexName))){
				OIndexManager idxManager = db.getMetadata().getIndexManager();
				idxManager.createIndex(indexName,"UNIQUE", 
						new OSimpleKeyIndexDefinition(keyTypes), null, null, null);
			}
		}catch (NoSQLException e) {
			LogFramework.getLogger().error("Error al crear indice: {}", indexName,e);
			throw e;
		}
	}
	
	
	/**
	 * Validar si existe un indice con el nombre
	 * @param indexName
	 * @return
	 * @throws NoSQLException
	 */
	private static boolean existIndex(ODatabaseDocumentTx db,String indexName) throws NoSQLException{
		try {
			if(db.getMetadata().getIndexManager().getIndex(indexName) == null){
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		} catch (NoSQLException e) {
			LogFramework.getLogger().error("Error al validar si existe un indice: {}", indexName,e);
			throw e;
		}
	}
	
	/**
	 * Obtener el sql con la restricción in, para poder seleccionar los valores existentes y no existentes.
	 * mediante el indice.<br/>
	 * <br/>
	 * select  from index:IDX_CUENTA_CONTABLE_CODIGO_INTEGRACION where key in [['codigo'],['codigo']]
	 * 
	 * @param indexName
	 * @param listKey
	 * @return
	 * @throws NoSQLException
	 */
	public static String createSelectIndex(String indexName, List<Object[]> listKey,String ... projections) throws NoSQLException{
		if(StringUtils.isEmpty(indexName)){
			throw new IllegalArgumentException("El nombre del indice es requerido.");
		}
		String resp = null;
		try {
			String proj = ProjectionGenerator.getProjectionsIndex(projections);
			if(CollectionUtils.isEmpty(listKey)){
			    resp = String.format(QUERY_SELECT_INDEX, proj,indexName,null);
				// The null fills the key slot only to format the template. Everything from "where"
				// on is cut, leaving "select ...from index:X " with a trailing space and no
				// filter.
				resp = resp.substring(0, resp.indexOf("where"));
			}else if(listKey.size() > 1){
				// Two keys {"a"} and {"b"} give "key in [['a'],['b']]".
				resp = String.format(QUERY_SELECT_INDEX, proj,indexName, getRestriccionIn(listKey));
			}else{
				// A single composite key {"a","b"} gives "key = ['a','b']".
				resp = String.format(QUERY_SELECT_INDEX_EQUAL, proj,indexName, getRestriccionIn(listKey));
			}
		}catch (NoSQLException e) {
			LogFramework.getLogger().error("Error al crear sql con la restriccion in para el indice: {}", indexName);
			throw e;
		}
		return resp;
	}
	
	private static String getRestriccionIn(List<Object[]> listKey) throws NoSQLException{
		StringBuilder strIn = new StringBuilder();
		for(Object [] key:listKey){
			strIn.append('[');
			for(Object obj:key){
				strIn.append('\'').append(escapeLiteral(obj)).append("',");
			}
			// Drops the trailing comma after the last value of a key.
			strIn.deleteCharAt(strIn.length()-1);
			strIn.append("],");
		}
		strIn.deleteCharAt(strIn.length()-1);
		return strIn.toString();
	}
	
	// Escapa barras y comillas simples para que el valor no rompa el literal del sql
	private static String escapeLiteral(Object obj){
		// Backslashes are doubled first, so the backslash added before a quote is not doubled
		// again: it's becomes it\'s.
		return String.valueOf(obj).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Obtener el sql para contar la cantidad de registros existentes en el 
	 * indice. <br/>
	 * <br/>
	 * select count(*) as alias from index:nombre where key in [['codigo'],['codigo']]
	 * <br/>
	 * @param indexName
	 * @param aliasCount
	 * @param listKey
	 * @return
	 * @throws NoSQLException
	 */
	public static String createSQLCountInIndex(String indexName,String aliasCount, List<Object[]> listKey) throws NoSQLException{
		if(StringUtils.isEmpty(indexName) || StringUtils.isEmpty(aliasCount)){
			throw new IllegalArgumentException("El nombre del indice y el alias son requeridos.");
		}
		String resp = null;
		try {
			if(CollectionUtils.isEmpty(listKey)){
			    resp = String.format(QUERY_COUNT_INDEX, aliasCount,indexName,null);
				resp = resp.substring(0, resp.indexOf("where"));
			}else if(listKey.size() > 1){
				resp = String.format(QUERY_COUNT_INDEX, aliasCount,indexName, getRestriccionIn(listKey));
			}else{
				resp = String.format(QUERY_COUNT_INDEX_EQUAL, aliasCount,indexName, getRestriccionIn(listKey));
			}
		}catch (NoSQLException e) {
			LogFramework.getLogger().error("Error al crear sql con la restriccion in para el indice: {}", indexName);
			throw e;
		}
		return resp;
	}
}
