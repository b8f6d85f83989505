package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.report.MaskFormatter2;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.settings2.SettingResolver;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.JournalEntries;
import com.taltetec.G4100.tables.ManufacturingTable;
import com.taltetec.G4100.tables.ExpenseInvoiceTable;
import com.taltetec.G4100.tables.BaseTable;
import com.taltetec.G4100.tables.SalesDocument;
import com.taltetec.G4100.tables.DocumentoComercial;
import com.taltetec.G4100.tables.Intervenciones;
import com.taltetec.G4100.tables.InventoryCountTable;
import com.taltetec.G4100.tables.Images;
import com.taltetec.G4100.tables.PurchaseDocumentLineTable;
import com.taltetec.G4100.tables.DiscriminatedTable;
import com.taltetec.G4100.tables.ChangeLog;
import com.taltetec.G4100.tables.ConsumptionLine;
import com.taltetec.G4100.tables.ManufacturingLines;
import com.taltetec.G4100.tables.InvoiceExpenseLines;
import com.taltetec.G4100.tables.InterventionLines;
import com.taltetec.G4100.tables.VatLines;
import com.taltetec.G4100.tables.InventoryCountLines;
import com.taltetec.G4100.tables.DocumentLines;
import com.taltetec.G4100.tables.TablaBase;
import com.taltetec.G4100.tables.LedgerEntry;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.filter.FilterList;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.DecimalValue;
import com.taltetec.G4100.datetime.CurrencyValue;
import com.taltetec.G4100.datetime.BooleanValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.IntValue;
import com.taltetec.G4100.datetime.CalendarDate;
import com.taltetec.G4100.datetime.DateTime;
import com.taltetec.G4100.datetime.TimeOfDay;
import com.taltetec.G4100.datetime.LabelValue;
import com.taltetec.G4100.datetime.ImageValue;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.LookupField;
import com.taltetec.G4100.field.ReferenceField;
import com.taltetec.G4100.field.JoinField;
import com.taltetec.G4100.field.CodeField;
import com.taltetec.G4100.field.NumberField;
import com.taltetec.G4100.field.DecimalField;
import com.taltetec.G4100.field.RelationField;
import com.taltetec.G4100.field.ImageField;
import com.taltetec.G4100.field.CheckField;
import com.taltetec.G4100.field.DateField;
import com.taltetec.G4100.field.EmptyField;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.field.ListField;
import com.taltetec.G4100.field.TextField;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.support.callbacks.Transformer2;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.a.speech.SpeechUtil;
import com.taltetec.G4100.resize.ImageDecoder;
import com.taltetec.G4100.core.validation.CodeGenerator;
import com.taltetec.G4100.crypto.AesCipher;
import com.mysql.cj.exceptions.CJCommunicationsException;
import com.mysql.cj.jdbc.exceptions.CommunicationsException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

public abstract class AbstractDatabase extends DatabaseSession{
	
	/**
	 * The one connection all statements use. connect() opens it when it is null or closed; reset()
	 * and the out-of-memory path close or drop it.
	 */
	Connection connection = null;
	/**
	 * Shared by every query and update, so a failure that invalidates it affects all callers until
	 * openStatement builds a new one. Callers coordinate through semaphore or through table locks.
	 */
	Statement statement = null;
	/**
	 * True until a statement has been created once. Only while it is true does a failure to open
	 * one play the error sound and show the connection dialog, so later reconnect attempts inside
	 * the retry loops stay silent.
	 */
	boolean firstAttempt = true;
	/**
	 * Counts consecutive retries of the failing statement across the recursive calls of
	 * executeQuery and executeUpdate. A success resets it to 0, and its value decides whether the
	 * next retry is automatic or needs the user.
	 */
	int retryCount = 0;
	/**
	 * When true, openStatement asks for a scroll-sensitive, read-only statement instead of the
	 * default one.
	 */
	boolean scrollable = false;
	
	/**
	 * Opens connection for the subclass's server. Its result is not checked here: when connecting
	 * did not work, the following createStatement or setAutoCommit fails and that failure is
	 * handled.
	 */
	protected abstract boolean connect();
	
	/**
	 * Turns the connection's auto-commit off to group the following statements in one
	 * transaction, or back on, which commits the pending ones. Opens the connection first when
	 * it is not open; errors are only printed, like the other statement errors.
	 */
	public void setAutoCommit(boolean autoCommit){
		try{
			if(connection == null || connection.isClosed())	connect();
			connection.setAutoCommit(autoCommit);
		}
		catch(SQLException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the shared statement, connecting first when needed, and returns whether that
	 * succeeded. The retry paths call it before running a statement again, and the previous
	 * Statement object is replaced.
	 */
	protected boolean openStatement(){
		try{
			if(connection == null || connection.isClosed())	connect();
			if(scrollable) statement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
			else statement = connection.createStatement();
			// After one success the flag stays false, so any later failure here is only printed.
			firstAttempt = false;
			return true;
		}
		catch(Exception ex){
			ex.printStackTrace();
			if(firstAttempt){
				SpeechUtil.playSound("mal.wav");
				Dialogs.showError(Messages.get("noSePuedeConectarConElServidor"));
			}
			return false;
		}
	}
	
	/**
	 * The connection's single permit. The thread that holds it takes it again without waiting (a
	 * setting read while an insert holds the lock, as a table's new counter reading the language
	 * of its label), and each release gives back one take.
	 */
	static class ConnectionLock extends Semaphore {
		volatile Thread owner;
		volatile int holds;

		ConnectionLock() {
			super(1);
		}

		/**
		 * A thread that already owns the permit only counts another hold. Any other thread blocks
		 * in the plain semaphore and, once it gets the permit, becomes the owner with one hold.
		 * Example: an insert takes the lock (holds 1) and a nested setting read takes it again
		 * (holds 2) without blocking itself.
		 */
		@Override
		public void acquire() throws InterruptedException {
			if (owner == Thread.currentThread()) {
				holds++;
				return;
			}
			super.acquire();
			owner = Thread.currentThread();
			holds = 1;
		}

		/**
		 * A release by the owner while it has more than one hold only lowers the count; otherwise
		 * the owner is cleared and the permit returned. Example: holds 2, one release leaves 1
		 * with the permit still taken, and the next release frees it. A release from a thread that
		 * is not the owner also returns the permit.
		 */
		@Override
		public void release() {
			if (owner == Thread.currentThread() && holds > 1) {
				holds--;
				return;
			}
			owner = null;
			holds = 0;
			super.release();
		}
	}

	/**
	 * Taken by executeQuery and executeUpdate when useLock is true. Each method here that calls
	 * query or executeQuery with the lock releases it once after reading, failures included.
	 */
	public Semaphore semaphore = new ConnectionLock();
	/** The same semaphore, under the name the table-locking code takes it by before running statements without the lock. */
	public Semaphore lock2 = semaphore;
	
	/**
	 * Same as executeQuery(sql). The caller must release semaphore after closing the returned set,
	 * and also when the result is null.
	 */
	public ResultSet query(String sql){
		return executeQuery(sql, true);
	}
	
	/** Runs sql holding the connection's semaphore, which the caller releases once it has read the result set. */
	public ResultSet executeQuery(String sql){
		return executeQuery(sql, true);
	}

	/**
	 * Returns the open ResultSet, or null when the retries give up. With useLock the permit is
	 * still held in both cases, which is why the reading methods release it unconditionally.
	 */
	public ResultSet executeQuery(String sql, boolean useLock){
		try{
			if(useLock){
				semaphore.acquire();
				// With one permit and reentrant holds, the count is 0 while any thread holds it. A
				// positive count right after a take therefore shows that releases have outnumbered
				// takes; it is only reported.
				if(semaphore.availablePermits() > 0) System.err.println("ADVERTENCIA PERMISOS: " + semaphore.availablePermits());
			}
			ResultSet result = statement.executeQuery(sql);
			if(Aplicacion.logSql) System.out.println(sql);
			// A success ends the retry sequence, so the next failure again gets its automatic
			// retries.
			retryCount = 0;
			return result;
		}
		catch(Exception ex){
			System.err.println(sql);
			ex.printStackTrace();
			
			// Lost-connection errors, including the driver's message for a closed statement, first
			// rebuild the statement. The first two retries happen without asking. After that a
			// retry is automatic only when autoRetry or unattended is set; otherwise the user
			// confirms in a dialog that times out after 30000 ms, and any answer but 0 returns
			// null. Example: retryCount 0 and 1 retry silently, and at 2 the dialog reports
			// attempt 3.
			if(ex instanceof CommunicationsException || ex instanceof SQLNonTransientConnectionException || ex instanceof CJCommunicationsException || ex instanceof SQLException && ex.getMessage().equals("No operations allowed after statement closed.")){
				openStatement();
				if(Aplicacion.autoRetry || Aplicacion.unattended || retryCount < 2){
					retryCount++;
					// The permit is given back before the recursive call takes it again. A retry
					// that kept it would add one hold per attempt to the reentrant lock, and the
					// caller's single release would then leave the lock taken.
					if(useLock) semaphore.release();
					return executeQuery(sql, useLock);
				}
				else if(Aplicacion.autoRetry || Aplicacion.unattended || Dialogs.countdownConfirm(Messages.format("seHaPerdidoLaConexionConElServidorIntentos1ReintentarConexion", new String[]{String.valueOf(retryCount + 1)}), 30000L) == 0){
					retryCount++;
					if(useLock) semaphore.release();
					return executeQuery(sql, useLock);
				}
				else return null;
			}
			
			// Any other error is retried once. If it fails again, retryCount is already 1 and the
			// method returns null.
			if(retryCount < 1){
				retryCount++;
				if(useLock) semaphore.release();
				return executeQuery(sql, useLock);
			}
		}
		catch(OutOfMemoryError ex){
			// On out of memory, the statement and the connection are discarded and new ones are
			// opened, so the next call uses fresh objects. The message is shown later on the Swing
			// event thread, and the method returns null.
			System.err.println("OOME: " + sql);
			ex.printStackTrace();
			try{
				statement.close();
			}
			catch(SQLException ex2){
				ex2.printStackTrace();
			}
			statement = null;
			// reset closes the connection, and clearing the field afterwards makes openStatement
			// call connect.
			reset();
			connection = null;
			openStatement();
			SwingUtilities.invokeLater(() -> {Dialogs.showError("OUT OF MEMORY ERROR");});
		}
		return null;
	}

	/**
	 * Runs a write with the lock and returns the affected-row count, or 0 when it finally fails.
	 */
	public int update(String sql) {
		return executeUpdate(sql, true); 
	}
	
	/**
	 * Unlike executeQuery, this releases the permit itself, both on success and on final failure.
	 * The retry rules are the same. A declined or timed-out dialog falls through to the generic
	 * branch, which releases the lock and returns 0, because retryCount is then at least 2.
	 */
	public int executeUpdate(String sql, boolean useLock){
		try{
			if(useLock) semaphore.acquire();
			int result = statement.executeUpdate(sql);
			if(Aplicacion.logSql) System.out.println(sql);
			retryCount = 0;
			if(useLock) semaphore.release();
			return result;
		}
		catch(Exception ex){
			System.err.println(sql);
			ex.printStackTrace();
			
			if(ex instanceof CommunicationsException || ex instanceof SQLNonTransientConnectionException || ex instanceof CJCommunicationsException || ex instanceof SQLException && ex.getMessage().equals("No operations allowed after statement closed.")){
				openStatement();
				if(Aplicacion.autoRetry || Aplicacion.unattended || retryCount < 2){
					retryCount++;
					if(useLock) semaphore.release();
					return executeUpdate(sql, useLock);
				}
				else if(Aplicacion.autoRetry || Aplicacion.unattended || Dialogs.countdownConfirm(Messages.format("seHaPerdidoLaConexionConElServidorIntentos1ReintentarConexion", new String[]{String.valueOf(retryCount + 1)}), 30000L) == 0){
					retryCount++;
					if(useLock) semaphore.release();
					return executeUpdate(sql, useLock);
				}
			}
			
			// 0 is also the count of an update that matched no rows, so the result alone does not
			// tell failure from no change.
			if(retryCount < 1){
				retryCount++;
				if(useLock) semaphore.release();
				return executeUpdate(sql, useLock);
			}
			if(useLock) semaphore.release();
		}
		return 0;
	}
	
	/**
	 * True when the driver confirms the connection within one second or, failing that, when the
	 * connection is merely not closed. A null connection or an SQLException counts as inactive.
	 */
	@Override
	public boolean isActive(){
		boolean result = false;
		if(connection != null) try{
			if(connection.isValid(1) || !connection.isClosed()) result = true;
		}
		catch(SQLException ex2){
		}
		return result;
	}	
	
	/**
	 * Implemented by the dialect to prepare a value for placing inside a quoted SQL literal. Used
	 * here for codes, setting values and local ids.
	 */
	public abstract String escape(Object obj);
	
	/**
	 * Start of the SELECT-building chain. buildSelect adds no ordering, and buildSelectWithOrder
	 * turns the details into a column list. buildSelectSorted and buildSelectFull then wrap the
	 * single order into the vectors buildSelectQuery takes, with offset 0. The distinct flag only
	 * reaches the column list; the query itself is built with false.
	 */
	protected String buildSelect(Section section, Vector details, String conditionColumn, String conditionJoin, int limit, Vector records, boolean distinct){
		return buildSelectWithOrder(section, details, conditionColumn, conditionJoin, limit, records, null, null, distinct);
	}
	
	protected String buildSelectWithOrder(Section section, Vector details, String conditionColumn, String conditionJoin, int limit, Vector records, FilterCondition order, SortOrder sortOrder, boolean distinct){
		return buildSelectSorted(section, buildColumns(section, details, records, distinct), conditionColumn, conditionJoin, limit, records, order, sortOrder, false);
	}
	
	/**
	 * Column list with the defaults most reads use: no trailing deleted flag, and image list
	 * columns built with the distinct flag like any other column.
	 */
	protected String buildColumns(Section section, Vector details, Vector records, boolean distinct){
		return buildColumnList(section, details, records, distinct, false);
	}
	
	protected String buildColumnList(Section section, Vector details, Vector records, boolean distinct, boolean skipLambda){
		return buildColumnSql(section, details, records, distinct, skipLambda, true);
	}
	
	/**
	 * Builds the columns in the order of details, so readColumn can read the row back condition by
	 * condition. Computed operations and JoinFields go through buildExpression and get ", " after
	 * them; plain columns come from buildBindingExpr and are appended as returned.
	 */
	protected String buildColumnSql(Section section, Vector details, Vector records, boolean distinct, boolean skipLambda, boolean wrapBinary){
		StringBuilder sb = new StringBuilder();
		// When wrapBinary is false, list fields pointing at Images get false instead of distinct
		// as the last argument of buildBindingExpr.
		for(int i = 0; i < details.size(); i++){
			// remap applies the condition's own join criteria to the JoinField, and the expression
			// tree it returns is rendered like any computed operation.
			if(((FilterCondition)details.elementAt(i)).operation != null) sb.append(buildExpression(((FilterCondition)details.elementAt(i)).operation, null, records, distinct)).append(", ");
			else if(((FilterCondition)details.elementAt(i)).field instanceof JoinField) sb.append(buildExpression(((JoinField)((FilterCondition)details.elementAt(i)).field).remap(((FilterCondition)details.get(i)).criteria), null, records, distinct)).append(", ");
			else if(!wrapBinary && ((FilterCondition)details.elementAt(i)).field instanceof ListField && ((ListField)((FilterCondition)details.elementAt(i)).field).target() instanceof Images) sb.append(buildBindingExpr((FilterCondition)details.elementAt(i), records, false));
			else sb.append(buildBindingExpr((FilterCondition)details.elementAt(i), records, distinct));
		}
		// With skipLambda the main row's deleted flag ends the list, and selectWithFlags reads it
		// as a trailing boolean when its lambda argument is set. queryPaged passes the same test
		// for both.
		if(skipLambda) sb.append("p.borrado, ");
		return sb.toString();
	}
	
	/**
	 * Turns a Cell2 tree into SQL arithmetic on fixed-point numbers, where 1000000 stands for 1.
	 * The criteria of condition come before each operand column's own criteria, so operands are
	 * reached through the caller's join path, and peer cells are translated recursively.
	 */
	protected String buildExpression(Cell2 cell, FilterCondition condition, Vector records, boolean distinct){
		String sb;
		// Operaciones 0 a 3: *, /, +, -
		if(cell.kind < 4){
			sb = "((";
			if(cell.kind == 1) sb += "1000000 * ";
			if(cell.leftInput != null){
				if(cell.leftInput instanceof CurrencyValue) sb += cell.leftInput.raw() + "0000"; // Valores decimales agrandados 1.000.000 = 100
				else if(cell.leftInput instanceof DecimalValue) sb += cell.leftInput.raw();
				else sb += cell.leftInput.raw() + "000000"; // Valores enteros de 32 bits agrandados 1.000.000 = 1
			}
			else if(cell.leftOutput != null){
				// The operand's join path is the enclosing condition's criteria followed by the
				// output's own, each with its negation flag, so the two vectors stay index-aligned
				// in the new FilterList.
				Vector binding = new Vector();
				Vector ascending = new Vector();
				if(condition != null){
					for(int j = 0; j < condition.criteria.getConditions().size(); j++){
						binding.add(condition.criteria.getConditions().elementAt(j));
						ascending.add(condition.criteria.getNegations().elementAt(j));
					}
				}
				for(int j = 0; j < cell.leftOutput.criteria.getConditions().size(); j++){
						binding.add(cell.leftOutput.criteria.getConditions().elementAt(j));
						ascending.add(cell.leftOutput.criteria.getNegations().elementAt(j));
				}
				FilterList joinPath = new FilterList(binding, ascending);
				// !distinct is passed here, whereas the aggregate branch below passes false.
				String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, joinPath), records, !distinct);
				// The binding expression may end with the list separator ", ", which must not stay
				// inside arithmetic.
				if(expr.endsWith(", ")) expr = expr.substring(0, expr.length() - 2);
				sb += expr;
				// Column operands are brought to the 1000000-per-unit base: NumberField values are
				// multiplied by 10000 and RelationField integers by 1000000, and other columns are
				// used as stored.
				if(cell.leftOutput.column instanceof NumberField) sb += " * 10000";
				if(cell.leftOutput.column instanceof RelationField) sb += " * 1000000";
			}
			else if(cell.leftPeer != null) sb += buildExpression(cell.leftPeer, condition, records, distinct);
			// For division this closes the "(1000000 * left" group; for the other operators the
			// right operand's parenthesis is closed below instead.
			if(cell.kind == 1) sb += ")";
			sb += " ";
			
			switch(cell.kind){
			case 0:
				sb += "*";
				break;
			case 1:
				sb += "/";
				break;
			case 2:
				sb += "+";
				break;
			case 3:
				sb += "-";
				break;
			}
			sb += " ";
			if(cell.rightInput != null){
				if(cell.rightInput instanceof CurrencyValue) sb += cell.rightInput.raw() + "0000";
				else if(cell.rightInput instanceof DecimalValue) sb += cell.rightInput.raw();
				else sb += cell.rightInput.raw() + "000000";
			}
			else if(cell.rightOutput != null){
				Vector binding = new Vector();
				Vector ascending = new Vector();
				if(condition != null){
					for(int j = 0; j < condition.criteria.getConditions().size(); j++){
						binding.add(condition.criteria.getConditions().elementAt(j));
						ascending.add(condition.criteria.getNegations().elementAt(j));
					}
				}
				for(int j = 0; j < cell.rightOutput.criteria.getConditions().size(); j++){
						binding.add(cell.rightOutput.criteria.getConditions().elementAt(j));
						ascending.add(cell.rightOutput.criteria.getNegations().elementAt(j));
				}
				FilterList joinPath = new FilterList(binding, ascending);
				String expr = buildBindingExpr(new FilterCondition(cell.rightOutput.column, joinPath), records, !distinct);
				if(expr.endsWith(", ")) expr = expr.substring(0, expr.length() - 2);
				sb += expr;
				if(cell.rightOutput.column instanceof NumberField) sb += " * 10000";
				if(cell.rightOutput.column instanceof RelationField) sb += " * 1000000";
			}
			else if(cell.rightPeer != null) sb += buildExpression(cell.rightPeer, condition, records, distinct);
			// For kinds 0, 2 and 3 this closes the inner parenthesis opened at the start; the
			// outer one is closed last.
			if(cell.kind != 1) sb += ")";
			if(cell.kind == 0) sb += " / 1000000";
			sb += ")";
			return sb;
		}
		else if(cell.kind == 4 || cell.kind == 5 || cell.kind == 8 || cell.kind == 18 || cell.kind == 19){
			sb = "";
			if(cell.kind == 4) sb += "SUM(";
			else if(cell.kind == 5) sb += "AVG(";
			else if(cell.kind == 8) sb += "MAX(";
			else if(cell.kind == 18) sb += "MIN(";
			else sb += "FLOOR(";
			if(cell.leftInput != null){
				if(cell.leftInput instanceof CurrencyValue) sb += cell.leftInput.raw() + "0000"; // Valores decimales agrandados 1.000.000 = 100
				else if(cell.leftInput instanceof DecimalValue) sb += cell.leftInput.raw();
				else if(cell.leftInput instanceof CalendarDate || cell.leftInput instanceof DateTime) sb += cell.leftInput.raw();
				else sb += cell.leftInput.raw() + "000000"; // Valores enteros de 32 bits agrandados 1.000.000 = 1
			}
			else if(cell.leftOutput != null){
				Vector binding = new Vector();
				Vector ascending = new Vector();
				if(condition != null){
					for(int j = 0; j < condition.criteria.getConditions().size(); j++){
						binding.add(condition.criteria.getConditions().elementAt(j));
						ascending.add(condition.criteria.getNegations().elementAt(j));
					}
				}
				for(int j = 0; j < cell.leftOutput.criteria.getConditions().size(); j++){
						binding.add(cell.leftOutput.criteria.getConditions().elementAt(j));
						ascending.add(cell.leftOutput.criteria.getNegations().elementAt(j));
				}
				FilterList joinPath = new FilterList(binding, ascending);
				String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, joinPath), records, false);
				if(expr.endsWith(", ")) expr = expr.substring(0, expr.length() - 2);
				sb += expr;
				if(cell.leftOutput.column instanceof NumberField) sb += " * 10000";
				if(cell.leftOutput.column instanceof RelationField) sb += " * 1000000";
			}
			else if(cell.leftPeer != null) sb += buildExpression(cell.leftPeer, condition, records, true);
			if(cell.kind == 19) sb += " / 1000000";
			sb += ")";
			return sb;
		}
		else if(cell.kind == 6 || cell.kind == 9) return buildNumericExpr(cell, condition, records, distinct);
		else if(cell.kind == 15 || cell.kind == 16) return buildTextExpr(cell, condition, records, distinct);
		else if(cell.kind == 10) return buildCaseExpr(cell, condition, records, distinct);
		else if(cell.kind == 11) return buildDateExpr(cell, condition, records, distinct);
		else if(cell.kind == 17) return buildIfExpr(cell, condition, records, distinct);
		else if(cell.kind == 13) return buildYearExpr(cell, condition, records, distinct);
		else if(cell.kind == 7){
			// YEAR of a single column. Kind 7 uses leftOutput only, so that must be set, and
			// readColumn reads the result as a date value.
			sb = "YEAR(";
			Vector binding = new Vector();
			Vector ascending = new Vector();
			if(condition != null){
				for(int j = 0; j < condition.criteria.getConditions().size(); j++){
					binding.add(condition.criteria.getConditions().elementAt(j));
					ascending.add(condition.criteria.getNegations().elementAt(j));
				}
			}
			for(int j = 0; j < cell.leftOutput.criteria.getConditions().size(); j++){
					binding.add(cell.leftOutput.criteria.getConditions().elementAt(j));
					ascending.add(cell.leftOutput.criteria.getNegations().elementAt(j));
			}
			FilterList joinPath = new FilterList(binding, ascending);
			String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, joinPath), records, true);
			if(expr.endsWith(", ")) expr = expr.substring(0, expr.length() - 2);
			sb += expr;
			sb += ")";
			return sb;
		}
		else if(cell.kind == 12){
			// Kind 12 is a prefix of a column: SUBSTRING from character 1, with the length taken
			// from leftInput. Example: a raw value 4 gives SUBSTRING(expr, 1, 4). readColumn reads
			// it as text, with null turned into an empty string.
			Vector binding = new Vector();
			Vector ascending = new Vector();
			if(condition != null){
				for(int j = 0; j < condition.criteria.getConditions().size(); j++){
					binding.add(condition.criteria.getConditions().elementAt(j));
					ascending.add(condition.criteria.getNegations().elementAt(j));
				}
			}
			for(int j = 0; j < cell.leftOutput.criteria.getConditions().size(); j++){
					binding.add(cell.leftOutput.criteria.getConditions().elementAt(j));
					ascending.add(cell.leftOutput.criteria.getNegations().elementAt(j));
			}
			FilterList joinPath = new FilterList(binding, ascending);
			String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, joinPath), records, false);
			if(expr.endsWith(", ")) expr = expr.substring(0, expr.length() - 2);
			return "SUBSTRING(" + expr + ", 1, " + cell.leftInput.raw() + ")";
		}
		else if(cell.kind == 14){
			// Kind 14 returns the bare column, which readColumn then turns into a checksummed code
			// text.
			Vector binding = new Vector();
			Vector ascending = new Vector();
			if(condition != null){
				for(int j = 0; j < condition.criteria.getConditions().size(); j++){
					binding.add(condition.criteria.getConditions().elementAt(j));
					ascending.add(condition.criteria.getNegations().elementAt(j));
				}
			}
			for(int j = 0; j < cell.leftOutput.criteria.getConditions().size(); j++){
					binding.add(cell.leftOutput.criteria.getConditions().elementAt(j));
					ascending.add(cell.leftOutput.criteria.getNegations().elementAt(j));
			}
			FilterList joinPath = new FilterList(binding, ascending);
			String expr = buildBindingExpr(new FilterCondition(cell.leftOutput.column, joinPath), records, true);
			if(expr.endsWith(", ")) expr = expr.substring(0, expr.length() - 2);
			return expr;
		}
		// Kinds not handled above give an empty expression.
		return "";
	}
	
	/**
	 * Dialect renderings of the remaining kinds, called from buildExpression with the same
	 * condition, records and distinct arguments.
	 */
	protected abstract String buildNumericExpr(Cell2 cell, FilterCondition condition, Vector records, boolean distinct);
	
	protected abstract String buildTextExpr(Cell2 cell, FilterCondition condition, Vector records, boolean distinct);
	
	protected abstract String buildDateExpr(Cell2 cell, FilterCondition condition, Vector records, boolean distinct);
	
	protected abstract String buildIfExpr(Cell2 cell, FilterCondition condition, Vector records, boolean distinct);
	
	protected abstract String buildYearExpr(Cell2 cell, FilterCondition condition, Vector records, boolean distinct);
	
	protected abstract String buildCaseExpr(Cell2 cell, FilterCondition condition, Vector records, boolean distinct);	
	
	/**
	 * Renders one column reached through the condition's join path. The builders here strip a
	 * trailing ", " from its result before embedding it.
	 */
	protected abstract String buildBindingExpr(FilterCondition filterCondition, Vector records, boolean addOne);
	
	protected String buildSelectSorted(Section section, String details, String conditionColumn, String conditionJoin, int limit, Vector records, FilterCondition condition, SortOrder sortOrder, boolean distinct){
		return buildSelectFull(section, details, conditionColumn, conditionJoin, limit, records, null, condition, sortOrder, distinct);
	}
	
	/**
	 * Same as buildSelectSorted, plus a grouping key and with distinct false. countRows,
	 * querySortedFlag and queryCombined use it.
	 */
	protected String buildSelectWithKey(Section section, String details, String conditionColumn, String conditionJoin, int limit, Vector records, String key, FilterCondition conditionCondition, SortOrder conditionOrder){
		return buildSelectFull(section, details, conditionColumn, conditionJoin, limit, records, key, conditionCondition, conditionOrder, false);
	}
	
	/**
	 * Wraps the single sort column and its direction into one-element vectors, or leaves the
	 * vectors empty when there is none, and asks buildSelectQuery for offset 0.
	 */
	protected String buildSelectFull(Section section, String details, String conditionColumn, String conditionJoin, int limit, Vector records, String key, FilterCondition conditionCondition, SortOrder conditionOrder, boolean distinct){
		Vector sortColumns = new Vector();
		if(conditionCondition != null) sortColumns.add(conditionCondition);
		Vector direction = new Vector();
		if(conditionCondition != null) direction.add(conditionOrder);
		return buildSelectQuery(section, details, conditionColumn, conditionJoin, 0, limit, records, key, sortColumns, direction, distinct);
	}
	
	/**
	 * Assembled by the dialect from the column list, the two condition strings, paging, the join
	 * lists collected in records, the grouping key, and parallel vectors of sort conditions and
	 * directions.
	 */
	protected abstract String buildSelectQuery(Section section, String details, String conditionColumn, String conditionJoin, int offset, int limit, Vector records, String key, Vector conditionCondition, Vector conditionOrder, boolean distinct);

	/**
	 * Default read: references joined, no trailing deleted flag, with the lock, images loaded.
	 */
	protected Vector select(String sql, Vector records){
		return selectFlagged(sql, records, true, false, true);
	}
	
	protected Vector selectJoined(String sql, Vector records, boolean joinRecords){
		return selectFlagged(sql, records, joinRecords, false, true);
	}

	protected Vector selectFlagged(String sql, Vector records, boolean joinRecords, boolean lambda, boolean useLock){
		return selectWithFlags(sql, records, joinRecords, lambda, useLock, true);
	}
	
	/**
	 * Returns one Vector of Values per row. readColumn consumes columns from index 1 in the order
	 * of records, each call returning the next unread index. With lambda, the column after them is
	 * read as the deleted flag.
	 */
	protected Vector selectWithFlags(String sql, Vector records, boolean joinRecords, boolean lambda, boolean useLock, boolean loadGraphics){
		Vector result = new Vector();
		try{
			ResultSet rs = executeQuery(sql, useLock);

			// When executeQuery returned null this throws; the exception is caught and the rows
			// read so far, none, are returned.
			while(rs.next()){
				result.add(new Vector());
				int nextField = 1;
				for(int i = 0; i < records.size(); i++){
					nextField = readColumn(rs, (FilterCondition)records.elementAt(i), result, nextField, joinRecords, loadGraphics);
				}
				if(lambda) ((Vector)result.lastElement()).add(new BooleanValue(rs.getBoolean(nextField)));
			}
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// Balances the take in executeQuery, also after a failure or a null result.
		if(useLock) semaphore.release();
		return result;
	}
	
	/**
	 * Appends the value of one requested condition to the last row of result and returns the next
	 * column index. Computed operations are decoded by kind and plain fields by type, in the order
	 * of the if-chain, so a field type that extends several listed types matches the first one.
	 * Errors are printed, and col is returned as far as it had advanced.
	 */
	protected int readColumn(ResultSet rs, FilterCondition record, Vector result, int col, boolean joinRecords, boolean loadGraphics){
		try{
			if(record.operation != null){
				// Kinds below 6 come back as scaled longs and become a DecimalValue with
				// computeRequiredHeight decimals. The other kinds use the CalendarDate and number
				// constructors below.
				if(record.operation.kind < 6) ((Vector)result.lastElement()).add(new DecimalValue(rs.getLong(col++), record.operation.computeRequiredHeight()));
				else if(record.operation.kind == 6 || record.operation.kind == 9) ((Vector)result.lastElement()).add(new CalendarDate(rs.getString(col++), 1));
				else if(record.operation.kind == 15 || record.operation.kind == 16) ((Vector)result.lastElement()).add(new CalendarDate(rs.getString(col++), 4));
				else if(record.operation.kind == 7) ((Vector)result.lastElement()).add(new CalendarDate(rs.getString(col++), 2));
				else if(record.operation.kind == 10) ((Vector)result.lastElement()).add(new CalendarDate(rs.getString(col++)));
				else if(record.operation.kind == 11) ((Vector)result.lastElement()).add(new CalendarDate(rs.getString(col++), 3));
				else if(record.operation.kind == 17){
					// Día de la semana leído de la base de datos pasado a 0 = lunes
					try{
						// Example: 2 becomes 0, 7 becomes 5, and 1 becomes -1 and then 6. Text
						// that is not a number gives an empty date.
						int weekday = Integer.parseInt(rs.getString(col++)) - 2;
						if(weekday < 0) weekday = 6;
						((Vector)result.lastElement()).add(new CalendarDate(String.valueOf(weekday), 5));
					}
					catch(Exception ex){
						((Vector)result.lastElement()).add(new CalendarDate(false));
					}
				}
				else if(record.operation.kind == 13) ((Vector)result.lastElement()).add(new IntValue(rs.getInt(col++)));
				else if(record.operation.kind == 12){
					String value = rs.getString(col++);
					if(value == null) value = "";
					((Vector)result.lastElement()).add(new TextValue(value));
				}
				else if(record.operation.kind == 14){
					String value = rs.getString(col++);
					String code = "";
					if(value != null){
						// Kind 14 wraps the value as "B" + lastActivityTime + "F" + the table's
						// code + "D" + value and appends the CodeGenerator checksum of that text.
						// A null column gives an empty text.
						String text = "B" + Aplicacion.lastActivityTime + "F" + record.operation.leftOutput.column.table().code + "D" + value;
						code = text + CodeGenerator.checksum(text);
					}
					((Vector)result.lastElement()).add(new TextValue(code));
				}
				else if(record.operation.kind == 19) ((Vector)result.lastElement()).add(new IntValue(rs.getInt(col++)));
			}
			else if(record.field instanceof IdField) ((Vector)result.lastElement()).add(new LongValue(rs.getLong(col++)));
			else if(record.field instanceof CodeField){
				// Alphanumeric codes are read as text and the others as numbers; both become
				// NumericValue.
				if(((CodeField)record.field).alphanumeric) ((Vector)result.lastElement()).add(new NumericValue(rs.getString(col++)));
				else ((Vector)result.lastElement()).add(new NumericValue(rs.getLong(col++)));
			}
			else if(record.field instanceof LookupField){
				String value = rs.getString(col++);
				if(value == null) value = "";
				// Format 4 values are decrypted with AesCipher on read, after null has become an
				// empty string.
				if(((LookupField)record.field).format() == 4) ((Vector)result.lastElement()).add(new TextValue(AesCipher.decrypt(value)));
				else ((Vector)result.lastElement()).add(new TextValue(value));
			}
			else if(record.field instanceof RelationField) ((Vector)result.lastElement()).add(new IntValue(rs.getInt(col++)));
			else if(record.field instanceof DecimalField) ((Vector)result.lastElement()).add(new DecimalValue(rs.getLong(col++), ((DecimalField)record.field).decimals()));
			else if(record.field instanceof NumberField) ((Vector)result.lastElement()).add(new CurrencyValue(rs.getLong(col++), ((NumberField)record.field).decimals()));
			else if(record.field instanceof ListField){
				// With joinRecords, list fields read the extra columns added for their target. An
				// attachment table takes id, code and text, plus a caption in some cases. An image
				// takes the id and then the binary data when loadGraphics is set. A TablaBase
				// takes the id and resolves its text in memory. A Section takes two columns, id
				// and text, and reads the id column for both the id and the code. Without
				// joinRecords only the id is read.
				if(joinRecords){
					if(((ListField)record.field).target() instanceof AttachmentBaseTable){
						if(((AttachmentBaseTable)((ListField)record.field).target()).codeField().alphanumeric) ((Vector)result.lastElement()).add(new ReferenceValue(new LongValue(rs.getLong(col++)), new NumericValue(rs.getString(col++)), new TextValue(rs.getString(col++))));
						else ((Vector)result.lastElement()).add(new ReferenceValue(new LongValue(rs.getLong(col++)), new NumericValue(rs.getLong(col++)), new TextValue(rs.getString(col++))));
						AttachmentBaseTable table = (AttachmentBaseTable)((ListField)record.field).target();
						Field key = table.codeField();
						for(Field field : (Vector<Field>)table.fields()){
							// The field whose column name equals the label resolved from the
							// table's orderFieldKey replaces the code field as key. When that key
							// is not a CodeField, the row holds one more column, read as the
							// reference's caption.
							if(field.columnName().equals(subtotals.resolveField(subtotals.orderFieldKey(table)).getLabel())){
								key = field;
								break;
							}
						}
						if(!(key instanceof CodeField)) ((ReferenceValue)((Vector)result.lastElement()).lastElement()).caption = new TextValue(rs.getString(col++));
					}
					else if(((ListField)record.field).target() instanceof Images){
						// Without loadGraphics only the id is read and the image stays null. A
						// decoding failure also keeps the id with a null image.
						if(loadGraphics){
							LongValue image = new LongValue(rs.getLong(col++));
							try{
								InputStream stream = rs.getBinaryStream(col++);
								ImageDecoder decoder = new ImageDecoder();
								((Vector)result.lastElement()).add(new LabelValue(image, decoder.decode(stream.readAllBytes())));
							}
							catch(Exception ex3){
								((Vector)result.lastElement()).add(new LabelValue(image, null));
							}
						}
						else ((Vector)result.lastElement()).add(new LabelValue(new LongValue(rs.getLong(col++)), null));
					}
					else if(((ListField)record.field).target() instanceof TablaBase){
						LongValue id = new LongValue(rs.getLong(col++));
						((Vector)result.lastElement()).add(new ReferenceValue(id, new NumericValue(id.value().longValue()), ((TablaBase)((ListField)record.field).target()).valueAt(id)));
					}
					else if(((ListField)record.field).target() instanceof Section){
						((Vector)result.lastElement()).add(new ReferenceValue(new LongValue(rs.getLong(col)), new NumericValue(rs.getLong(col++)), new TextValue(rs.getString(col++))));					
					}
					else ((Vector)result.lastElement()).add(new LongValue(rs.getLong(col++)));
				}
				else ((Vector)result.lastElement()).add(new LongValue(rs.getLong(col++)));
			}
			else if(record.field instanceof TextField) ((Vector)result.lastElement()).add(new TextValue(rs.getString(col++)));
			else if(record.field instanceof ImageField){
				try{
					// getDate only checks that the column reads as a date and advances col; the
					// value is then read again as text from col - 1. A failure gives an empty
					// date.
					rs.getDate(col++);
					((Vector)result.lastElement()).add(new CalendarDate(rs.getString(col - 1)));
				}
				catch(Exception ex2){
					((Vector)result.lastElement()).add(new CalendarDate(false));
				}
			}
			else if(record.field instanceof DateField){
				try{
					// Same check as above, read as a time of day; a failure gives "00:00:00".
					rs.getDate(col++);
					((Vector)result.lastElement()).add(new TimeOfDay(rs.getString(col - 1)));
				}
				catch(Exception ex2){
					((Vector)result.lastElement()).add(new TimeOfDay("00:00:00"));
				}
			}
			else if(record.field instanceof CheckField){
				try{
					// Read as DateTime with the field's precision; a failure gives an empty
					// DateTime.
					rs.getDate(col++);
					((Vector)result.lastElement()).add(new DateTime(rs.getString(col - 1), ((CheckField)record.field).precision()));
				}
				catch(Exception ex2){
					((Vector)result.lastElement()).add(new DateTime(false));
				}
			}
			else if(record.field instanceof ReferenceField) ((Vector)result.lastElement()).add(new BooleanValue(rs.getBoolean(col++)));
			else if(record.field instanceof EmptyField){
				try{
					// The binary column is decoded as an image; a failure or a null stream gives
					// an empty ImageValue.
					InputStream stream = rs.getBinaryStream(col++);
					ImageDecoder decoder = new ImageDecoder();
					((Vector)result.lastElement()).add(decoder.decode(stream.readAllBytes()));
				}
				catch(Exception ex3){
					((Vector)result.lastElement()).add(new ImageValue(null));
				}
			}
			else if(record.field instanceof JoinField) ((Vector)result.lastElement()).add(new DecimalValue(rs.getLong(col++), ((JoinField)record.field).decimals()));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return col;
	}
	
	/**
	 * Runs conditionColumn and conditionJoin through buildCondition with the caller's filter, the
	 * first with builtIn false and the second with true, and collects their join lists in one
	 * shared vector. It then reads with distinct true.
	 */
	protected Vector selectRecords(Section section, Vector details, String conditionColumn, String conditionJoin, int limit, Vector records){
		Vector undo = new Vector();
		return select(buildSelect(section, details, buildCondition(section, conditionColumn, records, undo, false), buildCondition(section, conditionJoin, records, undo, true), limit, undo, true), details);
	}

	/**
	 * Reads with limit 1 and returns that row, or null when nothing matches.
	 */
	protected Vector findFirst(Section section, Vector details, String conditionColumn, String conditionJoin, Vector records){
		Vector result = selectRecords(section, details, conditionColumn, conditionJoin, 1, records);
		if(result != null && result.size() > 0) return ((Vector)result.firstElement());
		else return null;
	}
	
	protected abstract long parseId(String string);
	
	/**
	 * Condition builder with bypass off. The read methods call it twice with the same filter and
	 * list: builtIn false gives the string passed as conditionColumn, and builtIn true the one
	 * passed as conditionJoin. removeRecords and deleteRecords use only the builtIn false string,
	 * as their WHERE clause.
	 */
	protected String buildCondition(Section section, String conditionColumn, Vector filter, Vector records, boolean builtIn){
		return buildConditionFull(section, conditionColumn, filter, records, builtIn, false);
	}
	
	protected abstract String buildConditionFull(Section section, String conditionColumn, Vector filter, Vector records, boolean builtIn, boolean bypass);
	
	/**
	 * Drops the whole table, structure included.
	 */
	@Override
	public void flushRecord(Section section){
		update("DROP TABLE " + section.tableName());

	}
	
	/**
	 * Reads the filter columns of the row with the given id, with expressions as its conditions;
	 * soft-deleted rows are not excluded.
	 */
	@Override
	public Vector queryRows(Section section, Vector filter, LongValue id, Vector expressions){
		return findFirst(section, filter, "p.id = " + id.value(), "", expressions);
	}
	
	/**
	 * Finds a live record by code: deleted rows are excluded when the table soft-deletes,
	 * alphanumeric codes are quoted and escaped, and numeric ones are inserted as numbers. Example
	 * for an alphanumeric column c and value 12: "p.borrado = 0 AND p.c = '12'".
	 */
	@Override
	public Vector queryRowsForParent(AttachmentBaseTable section, Vector details, NumericValue id, Vector records){
		String conditionColumn = "";
		if(section.softDelete()) conditionColumn = "p.borrado = 0 AND ";
		if(section.codeField().alphanumeric) return findFirst(section, details, conditionColumn + "p." + section.codeField().columnName() + " = '" + escape(id.value()) + "'", "", records);
		else return findFirst(section, details, conditionColumn + "p." + section.codeField().columnName() + " = " + id.value(), "", records);
	}
	
	/**
	 * Paged read where records2 picks rows by deleted flag: true gives only deleted rows and false
	 * only live ones. For a soft-deleting table, null gives both, and p.borrado is then appended
	 * to the columns and read back as a trailing boolean per row. raw is passed both as wrapBinary
	 * and as loadGraphics.
	 */
	@Override
	public Vector queryPaged(Section section, Vector filter, Vector details, int step, int offset, Vector records, Vector order, boolean direction, Boolean records2, boolean raw){
		String conditionColumn = "";
		if(section.softDelete() && records2 != null){
			if(records2) conditionColumn = "p.borrado = 1";
			else conditionColumn = "p.borrado = 0";
		}
		Vector record = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details, record, false);
		String orderString = buildCondition(section, "", details, record, true);
		return selectWithFlags(buildSelectQuery(section, buildColumnSql(section, filter, record, direction, section.softDelete() && records2 == null, raw), conditionJoin, orderString, step, offset, record, null, records, order, false), filter, direction, section.softDelete() && records2 == null, true, raw);
	}
	
	// Lee la primera fila que cumple el filtro y la borra de la tabla
	@Override
	public Vector queryFiveLists(Section section, Vector filter, Vector details, Vector records, Vector order){
		String conditionColumn = "";
		if(section.softDelete()) conditionColumn = "p.borrado = 0";
		Vector lists = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details, lists, false);
		String orderString = buildCondition(section, "", details, lists, true);
		// The id column goes first so the selected row's id sits at index 0 for the DELETE. It is
		// removed from filter after the select and from the row after the delete, so callers see
		// only their own columns.
		filter.insertElementAt(new FilterCondition(section.idField()), 0);
		
		// The table is listed twice: under alias "p" with flag false for the aliased select, and
		// unaliased with flag true for the DELETE, since the statements name it both ways.
		Vector tables = new Vector();
		tables.add(section);
		tables.add(section);
		Vector aliases = new Vector();
		aliases.add("p");
		aliases.add(null);
		Vector flags = new Vector();
		flags.add(false);
		flags.add(true);
		// The select and the delete run with useLock false, between applyLookupsWithAliases and
		// flushChanges. applyChanges and findDetail use the same bracket.
		applyLookupsWithAliases(tables, aliases, flags);
		Vector array = selectFlagged(buildSelectQuery(section, buildColumnList(section, filter, lists, false, false), conditionJoin, orderString, 0, 1, lists, null, records, order, false), filter, false, false, false);
		filter.removeElementAt(0);
		if(array.size() > 0){
			// The row id is taken from the text of the first value.
			executeUpdate("DELETE FROM " + section.tableName() + " WHERE id = " + ((Value)((Vector)array.firstElement()).firstElement()).text(), false);
			((Vector)array.firstElement()).removeElementAt(0);
		}
		// Unlocks the tables; reached whether or not a row was found.
		flushChanges();
		if(array.size() > 0) return (Vector)array.firstElement();
		else return null;
	}
	
	/**
	 * Reads the first matching row under the same table lock as queryFiveLists and passes it, or
	 * null when nothing matches, through transformer. The result goes with fields to queryInternal
	 * before the tables are unlocked.
	 */
	@Override
	public void applyChanges(Section section, Vector filter, Vector details, Vector records, Vector order, Vector fields, Transformer2 transformer){
		String conditionColumn = "";
		if(section.softDelete()) conditionColumn = "p.borrado = 0";
		Vector lists = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details, lists, false);
		String orderString = buildCondition(section, "", details, lists, true);
		Vector tables = new Vector();
		tables.add(section);
		tables.add(section);
		Vector aliases = new Vector();
		aliases.add("p");
		aliases.add(null);
		Vector flags = new Vector();
		flags.add(false);
		flags.add(true);
		applyLookupsWithAliases(tables, aliases, flags);
		Vector rows = selectFlagged(buildSelectQuery(section, buildColumnList(section, filter, lists, false, false), conditionJoin, orderString, 0, 1, lists, null, records, order, false), filter, false, false, false);
		queryInternal(section, fields, (Vector)transformer.convert(rows.isEmpty() ? null : rows.get(0)), false, true);
		flushChanges();
	}
	
	/**
	 * Reads up to step soft-deleted rows. For tables without soft delete no deleted-flag condition
	 * is added.
	 */
	@Override
	public Vector queryPage(Section section, Vector filter, Vector details, int step){
		String conditionColumn = "";
		if(section.softDelete()) conditionColumn = "p.borrado = 1";
		Vector records = new Vector();
		return select(buildSelect(section, filter, buildCondition(section, conditionColumn, details, records, false), buildCondition(section, "", details, records, true), step, records, true), filter);
	}
	
	/**
	 * Counts matching records by wrapping the id select in "SELECT COUNT(*) FROM (...) AS xx".
	 * records picks deleted rows (true) or live ones (false); null, or a table without soft
	 * delete, counts both.
	 */
	@Override
	public int countRows(Section section, Vector details, Boolean records){
		int count = 0;
		String conditionColumn = "";
		if(section.softDelete() && records != null){
			if(records) conditionColumn = "p.borrado = 1";
			else conditionColumn = "p.borrado = 0";
		}
		Vector lists = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details, lists, false);
		String orderString = buildCondition(section, "", details, lists, true);
		
		String key = null;

		for(FilterList list : (Vector<FilterList>)lists){
			// When any join list requiresGroupBy, the subquery is grouped by p.id, so it yields
			// one row per record and the count is of records.
			if(list.requiresGroupBy()){
				key = "p.id";
				break;
			}
		}

		try{
			ResultSet rs = query("SELECT COUNT(*) FROM (" + buildSelectWithKey(section, "p.id", conditionJoin, orderString, 0, lists, key, null, null) + ") AS xx");
			if(rs.next()) count = rs.getInt(1);
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// Releases the permit taken by query, also when the query failed.
		semaphore.release();
		return count;
	}

	/**
	 * Returns the ids of up to limit matching records in the given order; records true reads
	 * deleted rows and false live ones.
	 */
	@Override
	public Vector querySortedFlag(Section section, Vector filter, int limit, FilterCondition condition, SortOrder sortOrder, boolean records){
		Vector result = new Vector();
		String conditionColumn = "";
		if(section.softDelete()){
			if(records) conditionColumn = "p.borrado = 1";
			else conditionColumn = "p.borrado = 0";
		}
		Vector lists = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, filter, lists, false);
		String orderString = buildCondition(section, "", filter, lists, true);
		String key = null;

		for(FilterList list : (Vector<FilterList>)lists){
			if(list.requiresGroupBy()){
				key = "p.id";
				break;
			}
		}
		// A sort condition that requiresGroupBy also sets the grouping key.
		if(condition != null && condition.requiresGroupBy()) key = "p.id";
		
		try{
			ResultSet rs = query(buildSelectWithKey(section, "p.id", conditionJoin, orderString, limit, lists, key, condition, sortOrder));
			while(rs.next()) result.add(new LongValue(rs.getLong(1)));
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		semaphore.release();
		return result;
	}
	
	/**
	 * Like queryPaged without paging. records2 picks deleted or live rows, and records serves both
	 * as the column list's distinct flag and as joinRecords when reading.
	 */
	@Override
	public Vector queryOrdered(Section section, Vector filter, Vector details, int limit, FilterCondition order, SortOrder sortOrder, boolean records, boolean records2){
		String conditionColumn = "";
		if(section.softDelete()){
			if(records2) conditionColumn = "p.borrado = 1";
			else conditionColumn = "p.borrado = 0";
		}
		Vector lists = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details, lists, false);
		String orderString = buildCondition(section, "", details, lists, true);
		return selectJoined(buildSelectFull(section, buildColumns(section, filter, lists, records), conditionJoin, orderString, limit, lists, null, order, sortOrder, true), filter, records);
	}

	/**
	 * Paged form of queryOrdered. step and offset go to buildSelectQuery in that order, and
	 * direction serves both as the column distinct flag and as joinRecords.
	 */
	@Override
	public Vector queryPagedOrdered(Section section, Vector filter, Vector details, int step, int offset, Vector records, Vector order, boolean direction, boolean records2){
		String conditionColumn = "";
		if(section.softDelete()){
			if(records2) conditionColumn = "p.borrado = 1";
			else conditionColumn = "p.borrado = 0";
		}
		Vector lists = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details, lists, false);
		String orderString = buildCondition(section, "", details, lists, true);
		return selectJoined(buildSelectQuery(section, buildColumns(section, filter, lists, direction), conditionJoin, orderString, step, offset, lists, null, records, order, true), filter, direction);
	}	

	/**
	 * Grouped aggregate query. The filter columns come first and also form the grouping key; each
	 * cell then adds one aggregate, and a null cell means COUNT(*). Example: one filter column A
	 * and cells [null, a SUM cell] give the columns "A, COUNT(*), SUM(...), " grouped by "A".
	 */
	@Override
	public Vector queryCombined(Vector details, Section section, Vector filter, Vector details2, boolean distinct){
		String conditionColumn = "";
		if(section.softDelete()) conditionColumn = "p.borrado = 0";
		Vector records2 = new Vector();
		String conditionJoin = buildCondition(section, conditionColumn, details2, records2, false);
		String orderString = buildCondition(section, "", details2, records2, true);
		StringBuilder column = new StringBuilder(buildColumns(section, filter, records2, distinct));
		String key = column.toString();
		// A copy of filter gets one reader descriptor per cell, so readColumn can decode the extra
		// columns. COUNT is read as an integer. MAX and MIN of a NumberField or RelationField are
		// read as decimals, the latter with 0 decimals, and MAX and MIN of any other column as
		// that column's own type. Every other cell is read as a decimal with the cell's computed
		// decimals.
		Vector records = (Vector)filter.clone();
		
		for(Cell2 cell : (Vector<Cell2>)details){
			if(cell == null) column.append("COUNT(*), ");
			else column.append(buildExpression(cell, null, records2, false)).append(", ");
			if(cell == null) records.add(new FilterCondition(new RelationField(null, null, null, 10, 0)));
			else if(cell.kind != 8 && cell.kind != 18) records.add(new FilterCondition(new DecimalField(null, null, null, cell.computeRequiredHeight())));
			else if(cell.leftOutput.column instanceof NumberField) records.add(new FilterCondition(new DecimalField(null, null, null, cell.computeRequiredHeight())));
			else if(cell.leftOutput.column instanceof RelationField) records.add(new FilterCondition(new DecimalField(null, null, null, 0)));
			else records.add(cell.leftOutput);				
		}
		// Las columnas de agrupación son las pedidas antes de las agregadas
		if(key.length() > 0) key = key.substring(0, key.length() - 2);
		else key = null;

		return selectJoined(buildSelectWithKey(section, column.toString(), conditionJoin, orderString, -1, records2, key, null, null), records, distinct);
	}
	
	/**
	 * Deletes records after checking their dependents and returns the ids actually removed; tables
	 * with access level below 5 are refused. Soft-deleting tables get borrado = 1 unless flag is
	 * true, which forces a real DELETE. Line tables of the listed header types do not block the
	 * delete; their rows are removed through recursive calls with the same flag.
	 */
	@Override
	public Vector queryFlag(Section section, Vector records, boolean flag){
		if(section.accessLevel() < 5){
			SpeechUtil.playSound("mal.wav");
			Dialogs.showErrorWithHelp(Messages.get("sinPrivilegios"), 4308);
			return new Vector();
		}
		// Every registered table is checked: child tables whose parent field targets this table,
		// and tables with a required or indexed list field pointing here.
		Vector sections = AuditThread.list();
		
		// Tabla de líneas que se borra antes que la cabecera, -1 si no hay
		int linkedLines = -1;

		HashSet cut = new HashSet();
		StringBuilder sb = new StringBuilder();
		
		for(Section section2 : (Vector<Section>)sections){
			if(section2 == null) continue;
			if(section2 instanceof BaseTable && ((BaseTable)section2).parentField().target().equals(section)){
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(((BaseTable)section2).parentField()), records));
				Vector details = new Vector();
				details.add(new FilterCondition(((BaseTable)section2).parentField()));
				// Each result row holds the referenced record's id at index 0 and its count of
				// dependents at index 1.
				Vector result = queryGrouped(section2, (Cell2)null, details, conditions, false);
				
				for(Vector r : (Vector<Vector>)result){
					// With one record, the reasons are collected into one message and nothing is
					// deleted. With several, records that have dependents are only dropped from
					// the set, and the rest are deleted after a single warning that gives how many
					// were kept.
					if(((Integer)((Value)r.get(1)).raw()).intValue() > 0){
						if(records.size() == 1) sb.append(" - ").append(Messages.format("tieneFichasDe1Asociadas", new String[]{section2.title()})).append("\n");
						else cut.add(((Long)((Value)r.get(0)).raw()));
					}
				}
			}
			for(Field reference : (Vector<Field>)section2.fields()){
				if(reference instanceof ListField && (reference.isRequired() || reference.isIndexed()) && ((ListField)reference).target().equals(section)){
					// These line tables do not block the delete: the match is stored in
					// linkedLines and the lines are deleted with the header below. Only the last
					// match is kept.
					if(reference.table() instanceof DocumentLines && section instanceof DocumentoComercial){
						linkedLines = 0;
						continue;
					}
					else if(reference.table() instanceof PurchaseDocumentLineTable && section instanceof SalesDocument){
						linkedLines = 1;
						continue;
					}
					else if(reference.table() instanceof VatLines && section instanceof JournalEntries){
						linkedLines = 2;
						continue;
					}
					else if(reference.table() instanceof LedgerEntry && section instanceof JournalEntries){
						linkedLines = 2;
						continue;
					}
					else if(reference.table() instanceof InventoryCountLines && section instanceof InventoryCountTable){
						linkedLines = 3;
						continue;
					}
					else if(reference.table() instanceof InvoiceExpenseLines && section instanceof ExpenseInvoiceTable){
						linkedLines = 4;
						continue;
					}
					else if(reference.table() instanceof ManufacturingLines && section instanceof ManufacturingTable){
						linkedLines = 5;
						continue;
					}
					else if(reference.table() instanceof InterventionLines && section instanceof Intervenciones){
						linkedLines = 6;
						continue;
					}
					else if(reference.table() instanceof ConsumptionLine && section instanceof ManufacturingTable){
						linkedLines = 7;
						continue;
					}
					Vector conditions = new Vector();
					conditions.add(new FilterNode(new FilterCondition(reference), records));
					Vector details = new Vector();
					details.add(new FilterCondition(reference));
					Vector result = queryGrouped(section2, (Cell2)null, details, conditions, false);
					
					for(Vector r : (Vector<Vector>)result){
						if(((Integer)((Value)r.get(1)).raw()).intValue() > 0){
							if(records.size() == 1) sb.append(" - ").append(Messages.format("tieneFichasDe1Asociadas", new String[]{section2.title()})).append("\n");
							else cut.add(((Long)((Value)r.get(0)).raw()));
						}
					}
				}
			}
		}
		if(records.size() == 1){
			if(sb.length() > 0){
				Dialogs.showErrorWithHelp(Messages.get("estaFichaNoSePuedeBorrarPor") + "\n" + sb.substring(0, sb.length() - 1), 4294);
				return new Vector();
			}
		}
		else if(!cut.isEmpty()) Dialogs.showErrorWithHelp(Messages.format("1fichasNoSePuedenBorrarPorTenerInformacionAsociada", new String[]{String.valueOf(cut.size())}), 4294);
		Vector modified = new Vector();
		for(LongValue value : (Vector<LongValue>)records){
			if(!cut.contains(value.value())) modified.add(value);
		}
		// Nothing left to delete: no statement runs, no log is written, and an empty vector is
		// returned.
		if(modified.isEmpty()) return new Vector();
		
		switch(linkedLines){
			case 0:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(((DocumentoComercial)section).lineas.field(0)), modified));
				Vector result = queryFlagRows(((DocumentoComercial)section).lineas, conditions);
				// The line rows of the kept headers go through this same method, so their own
				// dependents and log entries are handled before the headers are removed.
				queryFlag(((DocumentoComercial)section).lineas, result, flag);
				break;
			}
			case 1:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(((SalesDocument)section).lines.field(0)), modified));
				Vector result = queryFlagRows(((SalesDocument)section).lines, conditions);
				queryFlag(((SalesDocument)section).lines, result, flag);
				break;
			}
			// Journal entries cascade to two line tables, so both VatLines and LedgerEntry map to
			// case 2.
			case 2:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(AuditThread.get(137).field(0)), modified));
				Vector result = queryFlagRows(AuditThread.get(137), conditions);
				queryFlag(AuditThread.get(137), result, flag);

				Vector conditions2 = new Vector();
				conditions2.add(new FilterNode(new FilterCondition(AuditThread.get(163).field(0)), modified));
				Vector result2 = queryFlagRows(AuditThread.get(163), conditions2);
				queryFlag(AuditThread.get(163), result2, flag);
				break;
			}
			case 3:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(AuditThread.get(141).field(0)), modified));
				Vector result = queryFlagRows(AuditThread.get(141), conditions);
				queryFlag(AuditThread.get(141), result, flag);
				break;
			}
			case 4:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(AuditThread.get(185).field(0)), modified));
				Vector result = queryFlagRows(AuditThread.get(185), conditions);
				queryFlag(AuditThread.get(185), result, flag);
				break;
			}
			case 5:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(AuditThread.get(170).field(0)), modified));
				Vector result = queryFlagRows(AuditThread.get(170), conditions);
				queryFlag(AuditThread.get(170), result, flag);
				break;
			}
			case 6:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(AuditThread.get(292).field(0)), modified));
				Vector result = queryFlagRows(AuditThread.get(292), conditions);
				queryFlag(AuditThread.get(292), result, flag);
				break;
			}
			case 7:{
				Vector conditions = new Vector();
				conditions.add(new FilterNode(new FilterCondition(AuditThread.get(381).field(0)), modified));
				Vector result = queryFlagRows(AuditThread.get(381), conditions);
				queryFlag(AuditThread.get(381), result, flag);
				break;
			}
			default:
				break;
		}
		Vector classes = new Vector();
		Vector gone = new Vector();
		// With verbose, the ids each linked section refers to are read now, while the rows still
		// exist, so those sections can be refreshed after the delete.
		if(verbose && !section.linkedSections().isEmpty()){
			Vector fields = new Vector();
			for(int i = 0; i < section.linkedSections().size(); i++){
				fields.add((FilterCondition)section.linkedColumns().elementAt(i));
				classes.add(new Vector());
				gone.add(new HashSet());
			}
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(section.idField()), modified));
			Vector result = queryOrderedLimited(section, fields, conditions, 0, null, null, false);

			for(Vector result2 : (Vector<Vector>)result){
				for(int i = 0; i < section.linkedSections().size(); i++){
					// Ids of 0 or below mean no link, and the HashSet keeps each id once per
					// section.
					if(((Long)((Value)result2.get(i)).raw()).longValue() > 0 && !((HashSet)gone.get(i)).contains(((Value)result2.get(i)).raw())){
						((Vector)classes.get(i)).add((LongValue)result2.get(i));
						((HashSet)gone.get(i)).add(((LongValue)result2.get(i)).value());
					}
				}
			}
		}

		StringBuilder sb2;
		if(section.softDelete() && !flag) sb2 = new StringBuilder("UPDATE " + section.tableName() + " SET borrado = 1 WHERE id IN(");
		else sb2 = new StringBuilder("DELETE FROM " + section.tableName() + " WHERE id IN(");
		for(LongValue record : (Vector<LongValue>)modified) sb2.append(record.value()).append(", ");
		
		// The trailing ", " becomes ");". Example: ids 5 and 9 give "DELETE FROM t WHERE id IN(5,
		// 9);". modified is not empty here, so the list has at least one id.
		sb2 = new StringBuilder(sb2.substring(0, sb2.length() - 2) + ");");
		// The log is written before the statement, because for tables logged on a referenced table
		// writeAuditLog reads the rows to find those references.
		writeAuditLog(section, modified, 1, null, null);

		// Parent record ids are read before the rows change, and their modification dates are set
		// to now. Column i of each row belongs to the i-th parent reference.
		if(!section.parentReferences().isEmpty()){
			Vector fields = new Vector();
			for(ListField reference : (Vector<ListField>)section.parentReferences()) fields.add(new FilterCondition(reference));
			Vector conditions = new Vector();
			conditions.add(new FilterNode(new FilterCondition(section.idField()), modified));
			Vector result = queryOrderedLimited(section, fields, conditions, 0, null, null, false);
			
			Vector references = section.parentReferences();
			for(int i = 0; i < references.size(); i++){
				Vector ids = new Vector();
				for(int j = 0; j < result.size(); j++) ids.add(((Vector)result.get(j)).get(i));
				logLinkedChanges((Section)(((ListField)section.parentReferences().get(i))).target(), ids);
			}
		}

		update(sb2.toString());
		if(verbose){
			for(int i = 0; i < section.linkedSections().size(); i++){
				// Each linked section with collected ids is refreshed with its mode and 1.
				if(((Vector)classes.elementAt(i)).size() > 0) ((Section)section.linkedSections().elementAt(i)).refresh(this, ((Vector)classes.elementAt(i)), ((Integer)section.linkedModes().elementAt(i)).intValue(), 1);
			}
		}
		
		return modified;
	}
	
	/**
	 * Sets one record's modification date to now when the table has such a field and the id is
	 * positive.
	 */
	protected void recordLinkedUpdate(Section section, LongValue id){
		if(section.modifiedField() != null && id.value() > 0){
			Vector fields = new Vector();
			fields.add(section.modifiedField());
			Vector data = new Vector();
			data.add(new DateTime(true));
			updateRecord(section, id, fields, data);
		}
	}
	
	/**
	 * Bulk form of recordLinkedUpdate: ids of 0 or below are skipped, and the rest are updated in
	 * one updateEach call.
	 */
	protected void logLinkedChanges(Section section, Vector records){
		if(section.modifiedField() != null){
			Vector fields = new Vector();
			fields.add(section.modifiedField());
			Vector undo = new Vector();
			undo.add(new DateTime(true));
			
			Vector updated = new Vector();
			for(LongValue record : (Vector<LongValue>)records){
				if(record.value() > 0) updated.add(record);
			}
			if(!updated.isEmpty()) updateEach(section, updated, fields, undo);
		}
	}
	
	/**
	 * Logs one record; undo is that record's row of new values, wrapped so it lines up with
	 * records in writeAuditLog.
	 */
	protected void applyRecordEvent(Section section, LongValue record, int action, Vector fields, Vector undo){
		Vector ids = new Vector();
		ids.add(record);
		Vector details = new Vector();
		details.add(undo);
		writeAuditLog(section, ids, action, fields, details);
	}
	
	/**
	 * Builds change-log rows for records and inserts them, in one of two shapes.
	 * AttachmentBaseTable records are logged on their own table, as id, empty table name, 0,
	 * message, old text, new text and serverAgent. Other tables log once per auditReferences
	 * target, with the referenced record, this table's name and the row id. For action 3, content
	 * lists the fields and content2 holds one row of new values per record, index for index.
	 */
	protected void writeAuditLog(Section section, Vector records, int action, Vector content, Vector content2){
		if(section instanceof ChangeLog) return; // Don't log changes to the log itself
		if(!logEnabled) return;
		// Hidden tables are not logged, and neither is a null record list.
		if(!section.visible) return;
		if(records == null) return;
		
		if(section instanceof AttachmentBaseTable){
			Vector chunks = new Vector();
			switch(action){ // CREATE, DELETE, UNDELETE, UPDATE
				case 0:
					for(int i = 0; i < records.size(); i++){
						chunks.add(new Vector());
						((Vector)chunks.lastElement()).add(records.get(i));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(new LongValue(0L));
						((Vector)chunks.lastElement()).add(new TextValue(Messages.get("nuevaFicha")));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(serverAgent);
					}
					break;
				case 1:
					for(int i = 0; i < records.size(); i++){
						chunks.add(new Vector());
						((Vector)chunks.lastElement()).add(records.get(i));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(new LongValue(0L));
						((Vector)chunks.lastElement()).add(new TextValue(Messages.get("fichaBorrada")));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(serverAgent);
					}
					break;
				case 2:
					for(int i = 0; i < records.size(); i++){
						chunks.add(new Vector());
						((Vector)chunks.lastElement()).add(records.get(i));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(new LongValue(0L));
						((Vector)chunks.lastElement()).add(new TextValue(Messages.get("fichaRecuperada")));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(new TextValue(""));
						((Vector)chunks.lastElement()).add(serverAgent);
					}
					break;
				case 3:
					// An update with no fields gives no entries.
					if(content == null || content.isEmpty()) return;
					
					// Prefetch entire list and convert into a map to avoid multiple lookups
					HashMap map = new HashMap();
					Vector details = new Vector();
					details.add(new FilterCondition(section.idField()));
					for(Field field : (Vector<Field>)content) details.add(new FilterCondition(field));
					Vector undo = new Vector();
					undo.add(new FilterNode(new FilterCondition(section.idField()), records));
					// The stored values are read here, so the comparison has to run before the new
					// values are written. A record missing from the map is skipped.
					Vector result = queryOrderedFlagFull(section, details, undo, 0, null, null, true, false, false);
					
					for(Vector result2 : (Vector<Vector>)result) map.put(((Long)((Value)result2.get(0)).raw()), result2);
					
					for(int i = 0; i < records.size(); i++){
						Vector result2 = (Vector)map.get(((LongValue)records.get(i)).value());
						if(result2 == null) continue;
						for(int j = 0; j < content.size(); j++){
							// Column 0 of each read row is the id, so field j sits at j + 1. Only
							// fields whose stored and new values differ get a row.
							if(!((Value)result2.get(j + 1)).equals(((Vector)content2.get(i)).get(j))){
								chunks.add(new Vector());
								((Vector)chunks.lastElement()).add(records.get(i));
								((Vector)chunks.lastElement()).add(new TextValue(""));
								((Vector)chunks.lastElement()).add(new LongValue(0L));
								((Vector)chunks.lastElement()).add(new TextValue(((Field)content.get(j)).label()));
								// Format 4 lookup fields hold encrypted values, so both texts are
								// logged as "***".
								if(content.get(j) instanceof LookupField && ((LookupField)content.get(j)).format() == 4){
									((Vector)chunks.lastElement()).add(new TextValue("***"));
									((Vector)chunks.lastElement()).add(new TextValue("***"));
								}
								else{
									((Vector)chunks.lastElement()).add(new TextValue(((Value)result2.get(j + 1)).text()));
									((Vector)chunks.lastElement()).add(new TextValue(((Value)((Vector)content2.get(i)).get(j)).text()));
								}
								((Vector)chunks.lastElement()).add(serverAgent);
							}
						}
					}
					break;
				default:
					break;
			}
			// The ChangeLog built for this table gives the log table; fields 0 to 6 match the
			// order in which each entry row was filled.
			ChangeLog rec = new ChangeLog(section);
			Vector list = new Vector();
			list.add(rec.field(0));
			list.add(rec.field(1));
			list.add(rec.field(2));
			list.add(rec.field(3));
			list.add(rec.field(4));
			list.add(rec.field(5));
			list.add(rec.field(6));
			insertRows(rec, list, chunks, false);
		}
		else{
			for(ListField list : (Vector<ListField>)section.auditReferences()){
				Vector details = new Vector();
				details.add(new FilterCondition(section.idField()));
				details.add(new FilterCondition(list));
				if(action == 3){
					// For action 3 without fields the method returns at the first reference, so no
					// reference gets entries.
					if(content == null || content.isEmpty()) return;
					for(Field field : (Vector<Field>)content) details.add(new FilterCondition(field));
				}
				Vector undo = new Vector();
				undo.add(new FilterNode(new FilterCondition(section.idField()), records));
				// Rows hold the record id at index 0 and the referenced record at index 1,
				// followed for updates by the compared fields; hence j + 2 below.
				Vector result = queryBasic(section, details, undo);
				
				// Prefetch entire list and convert into a map to avoid multiple lookups
				HashMap map = new HashMap();
				if(action == 3) for(Vector value : (Vector<Vector>)result) map.put(((Long)((Value)value.get(0)).raw()), value);
				
				AttachmentBaseTable related = (AttachmentBaseTable)list.target();
				// Referenced tables that track child changes have their modification date set
				// whatever the action.
				if(related.modifiedField() != null && related.tracksChildChanges()){ // Touch parent records
					Vector records2 = new Vector();
					for(Vector value : (Vector<Vector>)result) records2.add(((ReferenceValue)value.get(1)).id());
					logLinkedChanges(related, records2);
				}
				String description = section.title();
				Vector chunks = new Vector();
				switch(action){ // CREATE, DELETE, UNDELETE, UPDATE
					case 0:
						for(Vector value : (Vector<Vector>)result){
							chunks.add(new Vector());
							((Vector)chunks.lastElement()).add(value.get(1));
							((Vector)chunks.lastElement()).add(new TextValue(section.tableName()));
							((Vector)chunks.lastElement()).add(value.get(0));
							((Vector)chunks.lastElement()).add(new TextValue(Messages.format("registroDe1Agregado", new String[]{description})));
							((Vector)chunks.lastElement()).add(new TextValue(""));
							((Vector)chunks.lastElement()).add(new TextValue(""));
							((Vector)chunks.lastElement()).add(serverAgent);
						}
						break;
					case 1:
						for(Vector value : (Vector<Vector>)result){
							chunks.add(new Vector());
							((Vector)chunks.lastElement()).add(value.get(1));
							((Vector)chunks.lastElement()).add(new TextValue(section.tableName()));
							((Vector)chunks.lastElement()).add(value.get(0));
							((Vector)chunks.lastElement()).add(new TextValue(Messages.format("registroDe1Borrado", new String[]{description})));
							((Vector)chunks.lastElement()).add(new TextValue(""));
							((Vector)chunks.lastElement()).add(new TextValue(""));
							((Vector)chunks.lastElement()).add(serverAgent);
						}
						break;
					case 2:
						for(Vector value : (Vector<Vector>)result){
							chunks.add(new Vector());
							((Vector)chunks.lastElement()).add(value.get(1));
							((Vector)chunks.lastElement()).add(new TextValue(section.tableName()));
							((Vector)chunks.lastElement()).add(value.get(0));
							((Vector)chunks.lastElement()).add(new TextValue(Messages.format("registroDe1Recuperado", new String[]{description})));
							((Vector)chunks.lastElement()).add(new TextValue(""));
							((Vector)chunks.lastElement()).add(new TextValue(""));
							((Vector)chunks.lastElement()).add(serverAgent);
						}
						break;
					case 3:
						for(int i = 0; i < records.size(); i++){
							Vector result2 = (Vector)map.get(((LongValue)records.get(i)).value());
							if(result2 == null) continue;
							for(int j = 0; j < content.size(); j++){
								if(!((Value)result2.get(j + 2)).equals(((Vector)content2.get(i)).get(j))){
									chunks.add(new Vector());
									((Vector)chunks.lastElement()).add(result2.get(1));
									((Vector)chunks.lastElement()).add(new TextValue(section.tableName()));
									((Vector)chunks.lastElement()).add(result2.get(0));
									((Vector)chunks.lastElement()).add(new TextValue(((Field)content.get(j)).label()));
									if(content.get(j) instanceof LookupField && ((LookupField)content.get(j)).format() == 4){
										((Vector)chunks.lastElement()).add(new TextValue("***"));
										((Vector)chunks.lastElement()).add(new TextValue("***"));
									}
									else{
										((Vector)chunks.lastElement()).add(new TextValue(((Value)result2.get(j + 2)).text()));
										((Vector)chunks.lastElement()).add(new TextValue(((Value)((Vector)content2.get(i)).get(j)).text()));
									}
									((Vector)chunks.lastElement()).add(serverAgent);
								}
							}
						}
						break;
					default:
						break;
				}
				ChangeLog rec = new ChangeLog((Section)list.target());
				Vector list2 = new Vector();
				list2.add(rec.field(0));
				list2.add(rec.field(1));
				list2.add(rec.field(2));
				list2.add(rec.field(3));
				list2.add(rec.field(4));
				list2.add(rec.field(5));
				list2.add(rec.field(6));
				insertRows(rec, list2, chunks, false);
			}
		}
	}

	/**
	 * Soft-deleting tables flag the matching rows and others delete them. The UPDATE keeps the "p"
	 * alias the condition uses, while the DELETE names the table without one and so strips the
	 * alias.
	 */
	@Override
	public void removeRecords(Section section, Vector filter){
		String query;
		if(section.softDelete()) query = "UPDATE " + section.tableName() + " AS p SET p.borrado = 1 WHERE " +  buildCondition(section, "", filter, new Vector(), false);
		else query = "DELETE FROM " + section.tableName() + " WHERE " +  stripAlias(buildCondition(section, "", filter, new Vector(), false));
		update(query);
	}

	/**
	 * Always a physical delete, even for soft-deleting tables.
	 */
	@Override
	public void deleteRecords(Section section, Vector filter){
		String query = "DELETE FROM " + section.tableName() + " WHERE " +  stripAlias(buildCondition(section, "", filter, new Vector(), false));
		update(query);
	}
	
	/** Removes the "p." alias prefix from a condition, leaving quoted literals untouched. */
	private static String stripAlias(String condition){
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for(int i = 0; i < condition.length(); i++){
			char c = condition.charAt(i);
			// Inside quotes, a backslash and the next character are copied together, so an escaped
			// quote does not end the literal.
			if(quoted && c == '\\' && i + 1 < condition.length()){
				sb.append(c).append(condition.charAt(++i));
				continue;
			}
			if(c == '\'') quoted = !quoted;
			// Example: "p.id = 3 AND p.nombre = 'p.x'" becomes "id = 3 AND nombre = 'p.x'".
			if(!quoted && c == 'p' && i + 1 < condition.length() && condition.charAt(i + 1) == '.'){
				i++;
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Purges the rows soft-deleted earlier.
	 */
	@Override
	public void releaseRecord(Section section){
		update("DELETE FROM " + section.tableName() + " WHERE borrado = 1");
	}
	
	/**
	 * Restores a soft-deleted record and writes audit action 2. It then stamps the parent records,
	 * offers to restore each header's line rows and refreshes linked sections. Tables without soft
	 * delete are left unchanged.
	 */
	@Override
	public void attachAgent(Section section, LongValue records){
		if(section.softDelete()){
			String query = "UPDATE " + section.tableName() + " SET borrado = 0";
			
			Vector fields = new Vector();
			
			if(section instanceof AttachmentBaseTable){
				fields.add(new FilterCondition(((AttachmentBaseTable)section).codeField()));
				if(section instanceof BaseTable) fields.add(new FilterCondition(((BaseTable)section).parentField()));
				// The row holds the code at index 0 and, for a BaseTable, the parent at index 1.
				Vector row = queryRowById(section, fields, records);
				
				if(row != null){
					Vector result;
					if(section instanceof BaseTable){
						Vector conditions = new Vector();
						conditions.add(new FilterNode(new FilterCondition(((BaseTable)section).parentField()), (Value)row.elementAt(1)));
						result = queryRowsForParent((AttachmentBaseTable)section, fields, (NumericValue)row.firstElement(), conditions);
					}
					else{
						result = queryByDetail((AttachmentBaseTable)section, fields, (NumericValue)row.firstElement());
					}

					// A non-null result means another record already has this code (for a
					// BaseTable, a live one under the same parent), so the restored record gets
					// the code from findDetailDefault in the same UPDATE.
					if(result != null){
						if(section instanceof BaseTable){
							// The new code is quoted and escaped in both branches, numeric codes
							// included.
							query += ", " + ((AttachmentBaseTable)section).codeField().columnName() + " = '" + escape(findDetailDefault(((AttachmentBaseTable)section), ((ReferenceValue)result.elementAt(1)).id()).value()) + "'";
						}
						else{
							query += ", " + ((AttachmentBaseTable)section).codeField().columnName() + " = '" + escape(findDetailDefault(((AttachmentBaseTable)section), (LongValue)null).value()) + "'";
						}
					}
				}
			}
			
			update(query + " WHERE id = " + records.value());
			applyRecordEvent(section, records, 2, null, null);
			
			// Parent records referenced by the restored row get their modification date set to
			// now.
			if(!section.parentReferences().isEmpty()){
				Vector fields2 = new Vector();
				for(ListField reference : (Vector<ListField>)section.parentReferences()) fields2.add(new FilterCondition(reference));
				Vector result2 = queryRowById(section, fields2, records);

				for(int i = 0; i < result2.size(); i++){
					recordLinkedUpdate((Section)(((ListField)section.parentReferences().get(i))).target(), ((ReferenceValue)result2.get(i)).id());
				}
			}

			// The user is asked once per header type. Answer 0 restores every line of the header
			// through recursive calls, each with its own log entry and code check.
			if(section instanceof DocumentoComercial && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("lineas")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(((DocumentoComercial)section).lineas.idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(((DocumentoComercial)section).lineas.field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(((DocumentoComercial)section).lineas, columns, result)){
					attachAgent(((DocumentoComercial)section).lineas, (LongValue)array.firstElement());
				}
			}
			if(section instanceof SalesDocument && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("lineas")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(((SalesDocument)section).lines.idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(((SalesDocument)section).lines.field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(((SalesDocument)section).lines, columns, result)){
					attachAgent(((SalesDocument)section).lines, (LongValue)array.firstElement());
				}
			}
			if(section instanceof JournalEntries && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("apuntes")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(AuditThread.get(137).idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(AuditThread.get(137).field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(AuditThread.get(137), columns, result)){
					attachAgent(AuditThread.get(137), (LongValue)array.firstElement());
				}
			}
			if(section instanceof InventoryCountTable && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("lineas")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(AuditThread.get(141).idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(AuditThread.get(141).field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(AuditThread.get(141), columns, result)){
					attachAgent(AuditThread.get(141), (LongValue)array.firstElement());
				}
			}
			if(section instanceof ExpenseInvoiceTable && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("lineas")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(InvoiceExpenseLines.instance().idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(InvoiceExpenseLines.instance().field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(InvoiceExpenseLines.instance(), columns, result)){
					attachAgent(InvoiceExpenseLines.instance(), (LongValue)array.firstElement());
				}
			}
			// Manufacturing headers restore two line tables after a single question.
			if(section instanceof ManufacturingTable && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("lineas")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(ManufacturingLines.instance().idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(ManufacturingLines.instance().field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(ManufacturingLines.instance(), columns, result)){
					attachAgent(ManufacturingLines.instance(), (LongValue)array.firstElement());
				}
				Vector columns2 = new Vector();
				columns2.add(new FilterCondition(ConsumptionLine.instance().idField()));
				Vector result2 = new Vector();
				result2.add(new FilterNode(new FilterCondition(ConsumptionLine.instance().field(0)), records));
				for(Vector array2 : (Vector<Vector>)queryAllRows(ConsumptionLine.instance(), columns2, result2)){
					attachAgent(ConsumptionLine.instance(), (LongValue)array2.firstElement());
				}
			}
			if(section instanceof Intervenciones && Dialogs.confirmMessage(Messages.format("recuperar1", new String[]{Messages.get("lineas")})) == 0){
				Vector columns = new Vector();
				columns.add(new FilterCondition(InterventionLines.instance().idField()));
				Vector result = new Vector();
				result.add(new FilterNode(new FilterCondition(InterventionLines.instance().field(0)), records));
				for(Vector array : (Vector<Vector>)queryAllRows(InterventionLines.instance(), columns, result)){
					attachAgent(InterventionLines.instance(), (LongValue)array.firstElement());
				}
			}

			// With verbose, each linked section is refreshed with mode 2 for the record's link
			// when that link is positive. The link may come back as a bare id or as a reference.
			if(verbose && records != null) for(int i = 0; i < section.linkedSections().size(); i++){
				Vector columns = new Vector();
				columns.add((FilterCondition)section.linkedColumns().elementAt(i));
				Vector ids = queryRowById(section, columns, records);
				LongValue id_clase;
				if(ids.firstElement() instanceof LongValue) id_clase = (LongValue)ids.firstElement();
				else id_clase = ((ReferenceValue)ids.firstElement()).id();
				if(id_clase != null && id_clase.value() > 0){
					((Section)section.linkedSections().elementAt(i)).refreshWithLine(this, id_clase, ((Integer)section.linkedModes().elementAt(i)).intValue(), 2);
				}
			}
		}
	}	
	
	/**
	 * applyLookupsWith under the name the backends' insert code uses: locks the given tables
	 * (write when the matching flag is true, read otherwise) until flushChanges.
	 */
	protected void executeBatch(Vector sections, Vector writeFlags){
		applyLookupsWith(sections, writeFlags);
	}

	/**
	 * The next free code of an attachment table (under the parent record for a BaseTable), the
	 * counter moved past it: findDetail. It locks and unlocks the tables itself, so the insert
	 * code calls it for a single row, outside its own lock.
	 */
	protected NumericValue generateCode(AttachmentBaseTable section, LongValue parent){
		return findDetail(section, parent, true);
	}

	/** writeAuditLog for one record, with content2 one row of new values: applyRecordEvent. */
	protected void writeAuditLog(Section section, LongValue record, int action, Vector content, Vector values){
		applyRecordEvent(section, record, action, content, values);
	}

	/**
	 * Lock form without aliases.
	 */
	protected void applyLookupsWith(Vector sections, Vector details){
		applyLookupsWithAliases(sections, null, details);
	}
	
	/**
	 * Dialect table locking: sections are the tables, details their aliases (null when unaliased)
	 * and details2 the flags, index for index. queryFiveLists, applyChanges and findDetail end
	 * each locked span with flushChanges.
	 */
	protected abstract void applyLookupsWithAliases(Vector sections, Vector details, Vector details2);

	/**
	 * Ends the table locks taken by applyLookupsWithAliases.
	 */
	protected abstract void flushChanges();
	
	/**
	 * Returns the next free code for section, under parent record records for a BaseTable. The
	 * table is locked for reading and AuditThread.get(0) for writing, and every statement inside
	 * runs with useLock false.
	 */
	@Override
	public NumericValue findDetail(AttachmentBaseTable section, LongValue records, boolean profitWithTransaction){
		Vector tables = new Vector();
		tables.add(section);
		tables.add(AuditThread.get(0));
		Vector flags = new Vector();
		flags.add(false);
		flags.add(true);
		applyLookupsWith(tables, flags);
		
		// Alphanumeric codes take MAX + 1 over live rows, within the parent when one is given. An
		// empty set yields NULL, read as 0 and turned into 1, and the number is formatted with the
		// field's mask. Example: a highest code of 41 gives 42.
		if(section.codeField().alphanumeric){
			if(section instanceof BaseTable && records != null){
				long result = 1;
				try{
					String value = "SELECT MAX(" + section.codeField().columnName() + ")+1 FROM " + section.tableName() + " WHERE " + ((BaseTable)section).parentField().columnName() + " = " + records.value();
					if(section.softDelete()) value += " AND borrado = 0";
					ResultSet rs = executeQuery(value, false);
					if(rs.next()) result = rs.getLong(1);
					rs.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				flushChanges();
				if(result == 0) result = 1;
				return new NumericValue(MaskFormatter2.formatWithMask(String.valueOf(result), section.codeField()));
			}
			else{
				long result = 1;
				try{
					String value = "SELECT MAX(" + section.codeField().columnName() + ")+1 FROM " + section.tableName();
					if(section.softDelete()) value += " WHERE borrado = 0";
					ResultSet rs = executeQuery(value, false);
					if(rs.next()) result = rs.getLong(1);
					rs.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				flushChanges();
				if(result == 0) result = 1;
				return new NumericValue(MaskFormatter2.formatWithMask(String.valueOf(result), section.codeField()));
			}
		}
		else{
			if(section instanceof BaseTable && records != null){
				// Numeric codes start from the counter setting, kept per parent record here. Every
				// used code at or above the counter is skipped, and the first gap is the result.
				// Example: counter 5 with live codes 5, 6 and 8 gives 7.
				NumericValue temp = ((NumericValue)ValueCache.currentValue(ValueCache.parentCounterSetting((BaseTable)section, records), false));
				String keyType = "SELECT " + section.codeField().columnName() + " FROM " + section.tableName() + " WHERE " + ((BaseTable)section).parentField().columnName() + " = " + records.value() + " AND " + section.codeField().columnName() + " >= " + temp.value();
				if(section.softDelete()) keyType += " AND borrado = 0";
				keyType += " ORDER BY " + section.codeField().columnName() + " ASC";
				ResultSet rs = executeQuery(keyType, false);
				HashSet result = new HashSet();
				try{
					while(rs.next()) result.add(rs.getLong(1));
					rs.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				// Primer código libre desde el contador
				long key2 = temp.longValue();
				for(; result.contains(key2); key2++);

				// When asked, the counter is stored as the result plus 1 (8 in the example) at
				// index 3 of the level vector, with useLock false inside the table lock.
				if(profitWithTransaction){
					Vector counter = new Vector();
					counter.add(null);
					counter.add(null);
					counter.add(null);
					counter.add(new NumericValue(key2 + 1));
					applyLookup(ValueCache.parentCounterSetting((BaseTable)section, records), counter, false);
				}
				flushChanges();
				return new NumericValue(key2);
			}
			else{
				// Same search with the table-wide counter.
				NumericValue temp = ((NumericValue)ValueCache.currentValue(ValueCache.counterSetting(section), false));
				String keyType = "SELECT " + section.codeField().columnName() + " FROM " + section.tableName() + " WHERE " + section.codeField().columnName() + " >= " + temp.value();
				if(section.softDelete()) keyType += " AND borrado = 0";
				keyType += " ORDER BY " + section.codeField().columnName() + " ASC";
				ResultSet rs = executeQuery(keyType, false);
				HashSet result = new HashSet();
				try{
					while(rs.next()) result.add(rs.getLong(1));
					rs.close();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
				long key2 = temp.longValue();
				for(; result.contains(key2); key2++);

				if(profitWithTransaction){
					Vector counter = new Vector();
					counter.add(null);
					counter.add(null);
					counter.add(null);
					counter.add(new NumericValue(key2 + 1));
					applyLookup(ValueCache.counterSetting(section), counter, false);
				}
				flushChanges();
				return new NumericValue(key2);
			}
		}
	}
	
	/**
	 * Closes the connection. The field keeps the closed object, so openStatement reconnects when
	 * it finds it closed.
	 */
	@Override
	public void reset(){
		try{
			connection.close();
		}
		catch(Exception e2){
			e2.printStackTrace();
		}
	}
	
	/**
	 * Looks in the JDBC metadata of the current catalog for a table with this name.
	 */
	@Override
	public boolean isRegistered(Section section){
		try{
			return connection.getMetaData().getTables(connection.getCatalog(), null, section.tableName(), null).next();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Empties the table; for a DiscriminatedTable only the rows whose discrimination column holds
	 * the parent table's name are deleted. For Images, an HTTP request with a 10000 ms timeout is
	 * also sent after the delete.
	 */
	@Override
	public void closeSession(Section section){
		if(section instanceof DiscriminatedTable) update("DELETE FROM " + section.tableName() + " WHERE " + ((DiscriminatedTable)section).getDiscriminationColumn().columnName() + " = '" + ((DiscriminatedTable)section).parentTable.tableName() + "'");
		else{
			update("DELETE FROM " + section.tableName());
			if(section instanceof Images) HttpConnector.getText("https://" + Aplicacion.userName + "/SW/" + Aplicacion.lastActivityTime + "/limpiarCache", 10000);
		}
	}
	
	/**
	 * Renames table clave to valor.
	 */
	@Override
	public void setParameter(String clave, String valor){
		update("RENAME TABLE " + clave + " TO " + valor);
	}	
	
	/**
	 * Renames column valor of the table to valor2.
	 */
	@Override
	public void setSessionParameter(Section clave, String valor, String valor2){
		update("ALTER TABLE " + clave.tableName() + " RENAME COLUMN " + valor + " TO " + valor2);
	}
	
	/**
	 * Reads every stored row of the setting and sorts the values into four slots; a slot with no
	 * row stays null. A row with no agent, company or local is the default. Agent rows match
	 * agent, company rows match key_agent when it is given, and local rows match
	 * Aplicacion.reportPath. With useLock the permit is released here.
	 */
	@Override
	public Vector queryLookup(Setting setting, boolean useLock, LongValue agent, LongValue key_agent){
		// Índices: 0 local, 1 agente, 2 empresa, 3 por defecto
		Vector values = new Vector();
		values.add(null);
		values.add(null);
		values.add(null);
		values.add(null);
		String sql = "SELECT valor, id_agente, id_empresa, id_local FROM configuracion WHERE clave  = '" + setting.key + "'";
		try{
			ResultSet rs = executeQuery(sql, useLock);
			while(rs.next()){
				Value val = setting.parse(rs.getString(1));
				long agt = rs.getLong(2);
				long keyAgt = rs.getLong(3);
				String local = rs.getString(4);
				
				// Example: a row with agent 7, company 0 and local "" goes to slot 1 when agent is
				// 7 and is ignored otherwise. When several rows fill one slot, the last one read
				// wins.
				if(agt == 0 && keyAgt == 0 && local.isEmpty()) values.setElementAt(val, 3);
				else{
					if(keyAgt == 0 && agt == agent.value().longValue()) values.setElementAt(val, 1);
					if(agt == 0 && key_agent != null && keyAgt == key_agent.value().longValue()) values.setElementAt(val, 2);
					if(agt == 0 && keyAgt == 0 && local.equals(Aplicacion.reportPath)) values.setElementAt(val, 0);
				}
			}
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		if(useLock) semaphore.release();
		return values;
	}

	/**
	 * Loads many settings in one query and returns one SettingResolver per setting, in the order
	 * of settings. Each row is added to its resolver's four parallel lists: agent, company, local
	 * and value. settings must not be empty, as the WHERE clause is built from it.
	 */
	@Override
	public Vector filterVector(Vector settings){
		Vector records = new Vector();
		String sql = "SELECT valor, id_agente, id_empresa, id_local, clave FROM configuracion WHERE ";
		StringBuilder statement = new StringBuilder(sql);
		
		for(Setting set : (Vector<Setting>)settings){
			statement.append("clave = '");
			statement.append(set.key);
			statement.append("' OR ");
			records.add(new SettingResolver(set));
		}

		sql = statement.toString();
		sql = sql.substring(0, sql.length() - 4); // Quita el último ' OR '
		
		try{
			ResultSet rs = query(sql);
			
			while(rs.next()){
				// Matches the row to its setting by key; rows for keys not requested are skipped.
				int key = -1;
				for(int i = 0; i < settings.size(); i++){
					if(((Setting)settings.elementAt(i)).key.equals(rs.getString(5))){
						key = i;
						break;
					}
				}
				if(key != -1){
					Setting setting = (Setting)settings.elementAt(key);
					Value val = null;
					try{
						// The type code picks the Value class. For example, 0 compares the text
						// with "true", 1 and 5 parse longs, and 6 and 8 use extra as decimals. A
						// type not listed leaves the value null.
						switch(setting.type){
							case 0:
								val = new BooleanValue(rs.getString(1).equals("true"));
								break;
							case 1:
								val = new LongValue(Long.parseLong(rs.getString(1)));
								break;
							case 2:
							case 13:
							case 15:
								val = new IntValue(Integer.parseInt(rs.getString(1)));
								break;
							case 3:
							case 4:
							case 7:
							case 10:
							case 14:
							case 16:
								val = new TextValue(rs.getString(1));
								break;
							case 5:
								val = new NumericValue(Long.parseLong(rs.getString(1)));
								break;
							case 6:
								val = new DecimalValue(Long.parseLong(rs.getString(1)), setting.extra);
								break;
							case 8:
								val = new CurrencyValue(Long.parseLong(rs.getString(1)), setting.extra);
								break;
							case 9:
								val = new CalendarDate(rs.getString(1));
								break;
							case 11:
								val = new DateTime(rs.getString(1));
								break;
							case 12:
								val = new TextValue(rs.getString(1));
								break;
							default:
								break;
						}
					}
					catch(Exception ex3){ // Valor no convertible: se usa el de por defecto
						val = setting.defaultValue;
					}
					long agentId = rs.getLong(2);
					long companyId = rs.getLong(3);
					String localId = rs.getString(4);
					((SettingResolver)records.elementAt(key)).agentIds.add(new LongValue(agentId));
					((SettingResolver)records.elementAt(key)).companyIds.add(new LongValue(companyId));
					((SettingResolver)records.elementAt(key)).localIds.add(localId);
					((SettingResolver)records.elementAt(key)).values.add(val);
				}
			}
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// Releases the permit taken by query.
		semaphore.release();
		return records;
	}
	
	/**
	 * Maps key to raw value text for one local id.
	 */
	@Override
	public HashMap mapByName(String local){
		HashMap map = new HashMap();
		String sql = "SELECT clave, valor FROM configuracion WHERE id_local = '" + escape(local) + "'";

		try{
			ResultSet rs = query(sql);
			while(rs.next()) map.put(rs.getString(1), rs.getString(2));
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		semaphore.release();
		return map;
	}
	
	/**
	 * Maps key to raw value text for one agent id.
	 */
	@Override
	public HashMap mapByAgent(LongValue agent){
		HashMap map = new HashMap();
		String sql = "SELECT clave, valor FROM configuracion WHERE id_agente = " + agent.value();

		try{
			ResultSet rs = query(sql);
			while(rs.next()) map.put(rs.getString(1), rs.getString(2));
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		semaphore.release();
		return map;
	}

	/**
	 * Maps key to raw value text for one company id, taken from the value of agent.
	 */
	@Override
	public HashMap mapByAgentKey(LongValue agent){
		HashMap map = new HashMap();
		String sql = "SELECT clave, valor FROM configuracion WHERE id_empresa = " + agent.value();

		try{
			ResultSet rs = query(sql);
			while(rs.next()) map.put(rs.getString(1), rs.getString(2));
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		semaphore.release();
		return map;
	}

	/**
	 * Maps key to raw value text for default-level rows only.
	 */
	@Override
	public HashMap buildIndex(){
		HashMap map = new HashMap();
		String sql = "SELECT clave, valor FROM configuracion WHERE id_local = '' AND id_agente = 0 AND id_empresa = 0";

		try{
			ResultSet rs = query(sql);
			while(rs.next()) map.put(rs.getString(1), rs.getString(2));
			rs.close();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		semaphore.release();
		return map;
	}

	/**
	 * Stores the four levels of a setting from values, index for index. A level is written only
	 * when it applies: local needs setting.voice, agent needs a positive serverAgent and
	 * setting.hidden, and company needs a current company and setting.required. The default level
	 * is always written. A null entry deletes that level's row; any other value updates the row or
	 * inserts one.
	 */
	@Override
	public void applyLookup(Setting setting, Vector values, boolean useLock){
		long agt = 0;
		long keyAgt = 0;
		String local = Aplicacion.reportPath;
		
		try{
			// A missing agent or company leaves 0, which turns those levels off.
			agt = serverAgent.value();
		}
		catch(Exception ex){
		}
		
		try{
			keyAgt = reader.getCurrentCompany().value();
		}
		catch(Exception ex2){
		}
		
		String sql = "SELECT id, id_agente, id_empresa, id_local FROM configuracion WHERE clave = '" + setting.key + "'";
		HashMap map = new HashMap();

		ResultSet rs = executeQuery(sql, useLock);
		Vector delete = new Vector();
		try{
			// Las filas repetidas para el mismo nivel se borran
			while(rs.next()){
				// Rows are keyed as "agent-company-local"; the first row of a key is kept and
				// later ones are queued for deletion. Example: agent 7 at the agent level has the
				// key "7-0-".
				String name = rs.getLong(2) + "-" + rs.getLong(3) + "-" + rs.getString(4);
				if(map.containsKey(name)) delete.add(new LongValue(rs.getLong(1)));
				else map.put(name, rs.getLong(1));
			}
			rs.close();
		}
		catch(Exception ex){
		}	

		sql = "INSERT INTO configuracion (clave, valor, id_agente, id_empresa, id_local) VALUES ";
		String update = "UPDATE configuracion SET valor = '";
		String last = "' WHERE id = ";
		String escaped;
		Long id;	
		
		// Índices: 0 local, 1 agente, 2 empresa, 3 por defecto
		for(int i = 0; i < values.size(); i++){
			if(!(i == 0 && !setting.voice) && !(i == 1 && (agt <= 0 || !setting.hidden)) && !(i == 2 && (keyAgt <= 0 || !setting.required))){
				long access = 0;
				long group = 0;
				String app = "";
				if(i == 0) app = local;
				if(i == 1) access = agt;
				if(i == 2) group = keyAgt;
	
				// Example: the local level with reportPath "r" looks up "0-0-r".
				id = (Long)map.get(access + "-" + group + "-" + app);
				if(values.elementAt(i) == null){
					if(id != null) delete.add(new LongValue(id.longValue()));
				}
				else{
					// Booleans are stored as "true" or "false", other values as their raw text.
					if(setting.type == 0) escaped = ((BooleanValue)(values.elementAt(i))).value().booleanValue() ? "true" : "false";
					else escaped = ((Value)(values.elementAt(i))).raw().toString();
					if(id == null) executeUpdate(sql + " ('" + setting.key + "', '" + escape(escaped) + "', " + access + ", " + group + ", '" + escape(app) + "');", false);
					else executeUpdate(update + escape(escaped) + last + id.toString(), false);
				}
			}
		}

		// Duplicate and cleared rows are deleted last, after the writes.
		Iterator iterator = delete.iterator();
		while(iterator.hasNext()) executeUpdate("DELETE FROM configuracion WHERE id = " + ((LongValue)iterator.next()).value().toString(), false);
		if(useLock) semaphore.release();
	}
	
	/**
	 * Replaces every agent-level row of the setting: deletes them, then inserts one row per
	 * non-null entry of agents. That entry is the setting value, and the entry of values at the
	 * same index is the agent id.
	 */
	@Override
	public void applyLookupWith(Setting setting, Vector values, Vector agents){
		update("DELETE FROM configuracion WHERE clave =  '" + setting.key + "' AND id_agente > 0");
		String sql = "INSERT INTO configuracion (clave, valor, id_agente, id_empresa) VALUES ";
		String escaped;
		
		for(int i = 0; i < agents.size(); i++){
			if(agents.elementAt(i) != null){
				if(setting.type == 0) escaped = ((BooleanValue)(agents.elementAt(i))).value().booleanValue() ? "true" : "false";
				else escaped = ((Value)(agents.elementAt(i))).raw().toString();
				
				update(sql + " ('" + setting.key + "', '" + escape(escaped) + "', " + ((LongValue)(values.elementAt(i))).value() + ", 0);");
			}
		}
	}
	
	/**
	 * Same for local rows: rows with a non-empty id_local are deleted, and each non-null entry of
	 * ids is stored for the local id at the same index in values.
	 */
	@Override
	public void applyLookupPair(Setting setting, Vector values, Vector ids){
		update("DELETE FROM configuracion WHERE clave =  '" + setting.key + "' AND LENGTH(id_local) > 0");
		String sql = "INSERT INTO configuracion (clave, valor, id_local) VALUES ";
		String escaped;
		
		for(int i = 0; i < ids.size(); i++){
			if(ids.elementAt(i) != null){
				if(setting.type == 0) escaped = ((BooleanValue)(ids.elementAt(i))).value().booleanValue() ? "true" : "false";
				else escaped = ((Value)(ids.elementAt(i))).raw().toString();
				
				update(sql + " ('" + setting.key + "', '" + escape(escaped) + "', '" + escape(values.elementAt(i)) + "');");
			}
		}
	}
	
	/**
	 * Highest id in the table, read through the id column reader; an empty table gives NULL, which
	 * getLong reads as 0.
	 */
	@Override
	public LongValue getAgent(Section section){
		Vector columns = new Vector();
		columns.add(new FilterCondition(section.idField()));
		Iterator it = select("SELECT MAX(id) FROM " + section.tableName(), columns).iterator();
		if(it.hasNext()) return ((LongValue)(((Vector)(it.next())).elementAt(0)));
		else return new LongValue(0L);
	}
	
	/**
	 * Number of rows in the table, read back through the id column reader.
	 */
	@Override
	public long getVersion(Section section){
		Vector columns = new Vector();
		columns.add(new FilterCondition(section.idField()));
		Iterator it = select("SELECT COUNT(id) FROM " + section.tableName(), columns).iterator();
		if(it.hasNext()) return ((LongValue)(((Vector)(it.next())).elementAt(0))).value();
		else return 0;
	}


}
