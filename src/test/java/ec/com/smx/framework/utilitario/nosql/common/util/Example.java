/*
 * Runs a demo on an in-memory OrientDB database: it creates class Cuenta, attaches a named
 * cluster, saves a document there and maps it to the Cuenta bean. It then builds a string index,
 * points two keys at the saved record, and prints the select and count SQL built by OIndexUtil
 * together with what the database returns for them. The finally block drops the database and shuts
 * the engine down even when a step fails.
 */
package ec.com.smx.framework.utilitario.nosql.common.util;

import com.orientechnologies.orient.core.Orient;
import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.index.OIndex;
import com.orientechnologies.orient.core.metadata.schema.OType;
import com.orientechnologies.orient.core.record.impl.ODocument;
import com.orientechnologies.orient.core.sql.executor.OResultSet;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * Ejemplo de uso de la libreria sobre una base OrientDB en memoria.
 */
public final class Example {

	/**
	 * Bean sobre el que se mapea el documento.
	 */
	public static class Cuenta {
		private ORID recordId;
		private String codigo;
		/**
		 * The document stores saldo as a double, so mapping has to turn it into a BigDecimal.
		 */
		private BigDecimal saldo;

		public ORID getRecordId() {
			return recordId;
		}

		public void setRecordId(ORID recordId) {
			this.recordId = recordId;
		}

		public String getCodigo() {
			return codigo;
		}

		public void setCodigo(String codigo) {
			this.codigo = codigo;
		}

		public BigDecimal getSaldo() {
			return saldo;
		}

		public void setSaldo(BigDecimal saldo) {
			this.saldo = saldo;
		}

		@Override
		public String toString() {
			return "Cuenta[recordId=" + recordId + ", codigo=" + codigo + ", saldo=" + saldo + "]";
		}
	}

	private Example() {

	}

	public static void main(String[] args) {
		ODatabaseDocumentTx db = new ODatabaseDocumentTx("memory:example").create();
		try {
			db.getMetadata().getSchema().createClass("Cuenta");
			// The schema class created above shares the bean's simple name; the cluster is
			// attached before the save below targets it.
			ODocumentUtil.addClusterToClass(db, Cuenta.class, "cuenta_2026");
			System.out.println("existClusterName(cuenta_2026) = " + ODocumentUtil.existClusterName(db, "cuenta_2026"));

			ODocument doc = new ODocument("Cuenta").field("codigo", "1.1.01").field("saldo", 150.25);
			db.save(doc, "cuenta_2026");
			System.out.println("bean = " + ODocumentUtil.tranformODocumentObject(doc, Cuenta.class));

			OIndexUtil.createIndex(db, "IDX_CUENTA_CODIGO", OType.STRING);
			OIndex index = db.getMetadata().getIndexManager().getIndex("IDX_CUENTA_CODIGO");
			index.put("1.1.01", doc.getIdentity());
			index.put("1.1.02", doc.getIdentity());
			// 9.9.99 has no index entry, so only two of the three keys match, both pointing at the
			// same record, and the count should print 2.
			List<Object[]> keys = Arrays.asList(new Object[] { "1.1.01" }, new Object[] { "1.1.02" }, new Object[] { "9.9.99" });

			String select = OIndexUtil.createSelectIndex("IDX_CUENTA_CODIGO", keys, "key", "rid");
			System.out.println(select);
			try (OResultSet rows = db.query(select)) {
				rows.forEachRemaining(row -> System.out.println("  " + row.toJSON()));
			}
			String count = OIndexUtil.createSQLCountInIndex("IDX_CUENTA_CODIGO", "total", keys);
			System.out.println(count);
			try (OResultSet rows = db.query(count)) {
				System.out.println("  total = " + rows.next().getProperty("total"));
			}
		} finally {
			db.drop();
			ODatabaseDocumentTx.closeAll();
			Orient.instance().shutdown();
		}
	}
}
