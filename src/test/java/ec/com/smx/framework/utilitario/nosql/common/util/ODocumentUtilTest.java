/*
 * Tests ODocumentUtil against one in-memory database that is opened once for the class and dropped
 * after all tests. The mapping tests save documents of class Bean and check that fields reach bean
 * properties, that recordId receives the identity, that long and double values become BigInteger
 * and BigDecimal, and that nulls stay null. The cluster tests check attaching clusters to a class
 * by bean type and by name, and detecting a cluster by name.
 */
package ec.com.smx.framework.utilitario.nosql.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.record.impl.ODocument;

import ec.com.smx.framework.utilitario.nosql.common.exception.NoSQLException;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ODocumentUtilTest {

	/**
	 * Shared by every test, so one test must not assume a cluster name is absent if another test
	 * may have created it.
	 */
	private static ODatabaseDocumentTx db;

	public static class Bean {
		private ORID recordId;
		private String nombre;
		private BigInteger total;
		private BigDecimal monto;

		public ORID getRecordId() { return recordId; }
		public void setRecordId(ORID recordId) { this.recordId = recordId; }
		public String getNombre() { return nombre; }
		public void setNombre(String nombre) { this.nombre = nombre; }
		public BigInteger getTotal() { return total; }
		public void setTotal(BigInteger total) { this.total = total; }
		public BigDecimal getMonto() { return monto; }
		public void setMonto(BigDecimal monto) { this.monto = monto; }
	}

	/**
	 * Has no recordId property; mapping into it is expected to fail with NoSQLException.
	 */
	public static class SinRecordId {
		private String nombre;

		public String getNombre() { return nombre; }
		public void setNombre(String nombre) { this.nombre = nombre; }
	}

	@BeforeClass
	public static void abrir() {
		db = new ODatabaseDocumentTx("memory:odocumentutil").create();
		db.getMetadata().getSchema().createClass("Bean");
		db.getMetadata().getSchema().createClass("Otra");
	}

	@AfterClass
	public static void cerrar() {
		db.drop();
		ODatabaseDocumentTx.closeAll();
	}

	@Test
	public void tranformODocumentObject() {
		ODocument doc = db.save(new ODocument("Bean").field("nombre", "uno"));
		Bean bean = ODocumentUtil.tranformODocumentObject(doc, Bean.class);
		assertEquals("uno", bean.getNombre());
		assertEquals(doc.getIdentity(), bean.getRecordId());
	}

	@Test
	public void tranformODocumentObjectConvierteOmiteYFalla() {
		// extra has no matching property on Bean and is expected to be skipped, while 5L and 12.5
		// must arrive as BigInteger 5 and BigDecimal 12.5.
		ODocument doc = db.save(new ODocument("Bean").field("total", 5L).field("monto", 12.5).field("extra", "x"));
		Bean bean = ODocumentUtil.tranformODocumentObject(doc, Bean.class);
		assertEquals(BigInteger.valueOf(5), bean.getTotal());
		assertEquals(new BigDecimal("12.5"), bean.getMonto());
		assertThrows(NoSQLException.class, () -> ODocumentUtil.tranformODocumentObject(doc, SinRecordId.class));
		// An unsaved document with explicit nulls: conversion is expected to leave null rather
		// than fail.
		Bean nulos = ODocumentUtil.tranformODocumentObject(new ODocument("Bean").field("total", (Object) null).field("monto", (Object) null), Bean.class);
		assertEquals(null, nulos.getTotal());
	}

	@Test
	public void addClusterToClass() {
		ODocumentUtil.addClusterToClass(db, Bean.class, "bean_2026");
		ODocumentUtil.addClusterToClass(db, "Otra", "otra_2026");
		assertTrue(ArrayUtils.contains(db.getMetadata().getSchema().getClass("Bean").getClusterIds(),
				db.getClusterIdByName("bean_2026")));
		int[] otra = db.getMetadata().getSchema().getClass("Otra").getClusterIds();
		assertTrue(ArrayUtils.contains(otra, db.getClusterIdByName("otra_2026")));
		// bean_2026 already belongs to Bean, so adding it to Otra is expected to leave Otra's
		// cluster ids unchanged.
		ODocumentUtil.addClusterToClass(db, "Otra", "bean_2026");
		assertArrayEquals(otra, db.getMetadata().getSchema().getClass("Otra").getClusterIds());
	}

	@Test
	public void existClusterName() {
		assertFalse(ODocumentUtil.existClusterName(db, "nuevo"));
		db.addCluster("nuevo");
		assertTrue(ODocumentUtil.existClusterName(db, "nuevo"));
	}
}
