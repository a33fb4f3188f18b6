/*
 * Tests the OIndexUtil SQL builders by running the generated text on an in-memory database and
 * comparing the returned record ids. Setup saves three Cuenta records, indexes them by string key
 * in IDX_CODIGO (one key contains a quote and a backslash) and puts one composite entry in
 * IDX_COMPUESTO. Every test reads this shared state, and none changes those entries.
 */
package ec.com.smx.framework.utilitario.nosql.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.index.OCompositeKey;
import com.orientechnologies.orient.core.index.OIndex;
import com.orientechnologies.orient.core.metadata.schema.OType;
import com.orientechnologies.orient.core.record.impl.ODocument;
import com.orientechnologies.orient.core.sql.executor.OResult;
import com.orientechnologies.orient.core.sql.executor.OResultSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class OIndexUtilTest {

	/**
	 * Contains a single quote and a backslash, so a query finds record c only if the generated SQL
	 * escapes both.
	 */
	private static final String RARA = "it's \\ x";

	private static ODatabaseDocumentTx db;
	private static ORID a;
	private static ORID b;
	private static ORID c;

	@BeforeClass
	public static void abrir() {
		db = new ODatabaseDocumentTx("memory:oindexutil").create();
		db.getMetadata().getSchema().createClass("Cuenta");
		a = db.save(new ODocument("Cuenta")).getIdentity();
		b = db.save(new ODocument("Cuenta")).getIdentity();
		c = db.save(new ODocument("Cuenta")).getIdentity();
		OIndexUtil.createIndex(db, "IDX_CODIGO", OType.STRING);
		OIndex codigo = db.getMetadata().getIndexManager().getIndex("IDX_CODIGO");
		codigo.put("a", a);
		codigo.put("b", b);
		codigo.put(RARA, c);
		OIndexUtil.createIndex(db, "IDX_COMPUESTO", OType.STRING, OType.INTEGER);
		db.getMetadata().getIndexManager().getIndex("IDX_COMPUESTO").put(new OCompositeKey("a", 1), a);
	}

	@AfterClass
	public static void cerrar() {
		db.drop();
		ODatabaseDocumentTx.closeAll();
	}

	/**
	 * Collects the rid column of each row as a set, so order and duplicates don't matter; queries
	 * built without projections must still return rid.
	 */
	private static Set<ORID> rids(String sql) {
		try (OResultSet rows = db.query(sql)) {
			return rows.stream().map(row -> (ORID) row.getProperty("rid")).collect(Collectors.toSet());
		}
	}

	private static Set<ORID> set(ORID... rids) {
		return new HashSet<>(Arrays.asList(rids));
	}

	@Test
	public void createIndex() {
		OIndexUtil.createIndex(db, "IDX_NUEVO", OType.STRING);
		// A second call with another type on an existing name is expected to change nothing: the
		// index stays UNIQUE over STRING.
		OIndexUtil.createIndex(db, "IDX_NUEVO", OType.INTEGER);
		OIndex index = db.getMetadata().getIndexManager().getIndex("IDX_NUEVO");
		assertEquals("UNIQUE", index.getType());
		assertEquals(OType.STRING, index.getDefinition().getTypes()[0]);
	}

	@Test
	public void createSelectIndex() {
		List<Object[]> keys = Arrays.asList(new Object[] { "a" }, new Object[] { "b" }, new Object[] { "z" });
		assertEquals(set(a, b), rids(OIndexUtil.createSelectIndex("IDX_CODIGO", keys, "key", "rid")));
	}

	@Test
	public void createSelectIndexSinClavesCompuestaYEscapada() {
		// With null keys there is no where clause, so all three entries of IDX_CODIGO come back.
		String todos = OIndexUtil.createSelectIndex("IDX_CODIGO", null);
		assertFalse(todos.contains("where"));
		assertEquals(set(a, b, c), rids(todos));
		List<Object[]> compuesta = Collections.singletonList(new Object[] { "a", 1 });
		String sql = OIndexUtil.createSelectIndex("IDX_COMPUESTO", compuesta);
		// Each element of a composite key is quoted, so 1 is written '1', yet it still matches the
		// entry ("a", 1).
		assertTrue(sql.endsWith("where key = ['a','1']"));
		assertEquals(set(a), rids(sql));
		List<Object[]> rara = Collections.singletonList(new Object[] { RARA });
		assertEquals(set(c), rids(OIndexUtil.createSelectIndex("IDX_CODIGO", rara)));
	}

	@Test
	public void createSQLCountInIndex() {
		// a and RARA exist and z does not, so the count is 2; the value is read as Number because
		// its exact numeric type isn't fixed here.
		List<Object[]> keys = Arrays.asList(new Object[] { "a" }, new Object[] { RARA }, new Object[] { "z" });
		try (OResultSet rows = db.query(OIndexUtil.createSQLCountInIndex("IDX_CODIGO", "total", keys))) {
			OResult row = rows.next();
			assertEquals(2L, ((Number) row.getProperty("total")).longValue());
		}
	}

	@Test
	public void nombresRequeridos() {
		List<Object[]> keys = Collections.singletonList(new Object[] { "a" });
		// An empty index name or an empty count alias is expected to be rejected.
		assertThrows(IllegalArgumentException.class, () -> OIndexUtil.createSelectIndex("", keys));
		assertThrows(IllegalArgumentException.class, () -> OIndexUtil.createSQLCountInIndex("", "total", keys));
		assertThrows(IllegalArgumentException.class, () -> OIndexUtil.createSQLCountInIndex("IDX_CODIGO", "", keys));
	}
}
