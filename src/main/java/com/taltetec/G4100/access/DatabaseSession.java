package com.taltetec.G4100.access;

import com.taltetec.G4100.Aplicacion;
import com.taltetec.G4100.model3.FieldRegistry;
import com.taltetec.G4100.core.query.FilterNode;
import com.taltetec.G4100.core.query.Aggregate;
import com.taltetec.G4100.core.cells.Cell2;
import com.taltetec.G4100.cache.ValueCache;
import com.taltetec.G4100.company.CompanySelector;
import com.taltetec.G4100.datetime.LongValue;
import com.taltetec.G4100.datetime.NumericValue;
import com.taltetec.G4100.datetime.ReferenceValue;
import com.taltetec.G4100.datetime.TextValue;
import com.taltetec.G4100.datetime.Value;
import com.taltetec.G4100.dialog.Dialogs;
import com.taltetec.G4100.dialog.ProgressDialog;
import com.taltetec.G4100.field.Field;
import com.taltetec.G4100.field.IdField;
import com.taltetec.G4100.filter.FilterCondition;
import com.taltetec.G4100.model.RateTable;
import com.taltetec.G4100.model.RecordList;
import com.taltetec.G4100.settings2.Setting;
import com.taltetec.G4100.support.callbacks.Transformer2;
import com.taltetec.G4100.tables.AttachmentBaseTable;
import com.taltetec.G4100.tables.Section;
import com.taltetec.G4100.tables.Instalaciones;
import com.taltetec.G4100.app.text.Messages;
import com.taltetec.G4100.theme.ThemeManager;
import com.taltetec.G4100.ui.panels.CheckBoxPanel;
import com.taltetec.G4100.ui.panels.HelpLabel;
import com.taltetec.G4100.ui.panels.WatermarkedPanel;
import com.taltetec.G4100.a.accountdigits.StorageCleaner;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.Semaphore;

import javax.swing.SortOrder;

/**
 * Abstract database session. A static current instance is held alongside lazily built shared
 * connections, and a small background queue runs queued queries one at a time.
 */
public abstract class DatabaseSession 
{
	static DatabaseSession instance = null;
	static DatabaseSession sharedInstance = null;
	static MysqlDatabase mainConnection = null;
	static MysqlDatabase sutilConnection = null;
	public FieldRegistry sessionHelper;
	public ValueCache config;
	/** sessionHelper under the names callers read it by; initialize() assigns them all the same registry. */
	public FieldRegistry schema, registry, tables, sections, definitionRegistry, baseTables, s_sessionhelper, session_helper, catalog, definitions, AuditThread, auditThread;
	/** config under the names callers read it by, assigned with it. */
	public ValueCache settings, preferences, subtotals;
	public CompanySelector reader;
	public RateTable validVatRates;
	public RecordList barcodeFormats;
	public LongValue serverAgent = new LongValue(0L);
	boolean logEnabled = true;
	boolean verbose = true;
	
	public static DatabaseSession getInstance()
	{
		return instance;
	}

	/** getInstance() under the names callers use for it. */
	public static DatabaseSession getCurrent()
	{
		return getInstance();
	}

	public static DatabaseSession current()
	{
		return getInstance();
	}

	public static DatabaseSession instance()
	{
		return getInstance();
	}
	
	/**
	 * Lazily duplicates the current instance on the first call. A later setInstance does not
	 * replace this copy, and instance must be set before the first call.
	 */
	public static DatabaseSession getSharedInstance()
	{
		if(sharedInstance == null)
		{
			sharedInstance = instance.duplicate();
		}
		return sharedInstance;
	}
	
	/**
	 * Builds a backend for the installation row keyed by companyAgent, or returns null when no row
	 * is found. getInstance() must already be set, because the lookup runs through it.
	 */
	public static DatabaseSession createServerConnection(LongValue companyAgent)
	{
		Vector criteria = new Vector<FilterCondition>();
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(1)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(2)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(3)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(4)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(5)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(6)));
		Vector<Value> values = getInstance().queryByAgent(Instalaciones.getInstance(), criteria, companyAgent);
		if(values != null)
		{
			// The first column holds the database provider; 2 selects the Access backend
			if(((Long)values.firstElement().getValue()).longValue() == 2)
			{
				return new AccessDatabase();
			}
			else
			{
				// Values come back in criteria order: 1 host, 2 port, 3 user, 4 password, 5
				// database name. Together they give host:port/database?user=...&password=... .
				return new MysqlDatabase(values.get(1).asText() + ":" + values.get(2).asText() + "/" + values.get(5).asText() + "?user=" + values.get(3).asText() + "&password=" + values.get(4).asText() + "&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid&useUnicode=yes&characterEncoding=UTF-8");
			}
		}
		return null;
	}
	
	public static DatabaseSession createMigrationConnection(LongValue companyAgent)
	{
		Vector criteria = new Vector<FilterCondition>();
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(1)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(2)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(3)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(4)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(5)));
		criteria.add(new FilterCondition(Instalaciones.getInstance().getField(6)));
		Vector<Value> values = getInstance().queryByAgent(Instalaciones.getInstance(), criteria, companyAgent);
		if(values != null)
		{
			// The first column holds the database provider; 2 selects the Access backend
			if(((Long)values.firstElement().getValue()).longValue() == 2)
			{
				return new AccessDatabase();
			}
			else
			{
				// Identical to createServerConnection except that the user name gets the "migra_"
				// prefix. For example, user "abc" connects as "migra_abc".
				return new MysqlDatabase(values.get(1).asText() + ":" + values.get(2).asText() + "/" + values.get(5).asText() + "?user=migra_" + values.get(3).asText() + "&password=" + values.get(4).asText() + "&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid&useUnicode=yes&characterEncoding=UTF-8");
			}
		}
		return null;
	}
	
	public static MysqlDatabase getMainConnection()
	{
		// Created and opened once. Later calls, even after shutdown, return the same object.
		if(mainConnection == null)
		{
			mainConnection = new MysqlDatabase(Aplicacion.defaultDatabaseHost + "/appdb?user=appuser&password=DB_PASSWORD&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid", false);
			mainConnection.open();
		}
		return mainConnection;
	}
	
	public static MysqlDatabase getModelConnection(int model)
	{
		// Returns a new connection on every call, and it is not opened here. The model number is
		// zero-padded to two digits, so 3 gives "modelo03" and 123 gives "modelo123".
		return new MysqlDatabase(Aplicacion.defaultDatabaseHost + "/modelo" + String.format("%02d", model) + "?user=appuser&password=DB_PASSWORD&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid&useUnicode=yes&characterEncoding=UTF-8");
	}
	
	public static MysqlDatabase getSutilConnection()
	{
		// Built once from the cached settings, so later changes to those settings do not reach
		// this object. Unlike the main connection, it is not opened here.
		if(sutilConnection == null)
		{
			sutilConnection = new MysqlDatabase(ValueCache.getByName("ip_sutil").asText() + ":" + ValueCache.getByName("puerto_bd_sutil").asText() + "/" + ValueCache.getByName("bd_sutil").asText() + "?user=" + ValueCache.getByName("user_sutil").asText() + "&password=" + ValueCache.getByName("pass_sutil").asText() + "&verifyServerCertificate=true&useSSL=true&useLegacyDatetimeCode=false&serverTimezone=Europe/Madrid");
		}
		return sutilConnection;
	}
	
	public void open()
	{
		initialize(false);
	}
	
	/**
	 * Config handlers are registered before any preload, and the field registry is initialized
	 * with config already present. Handlers start only after that, and serverAgent is read last
	 * from config, replacing the initial 0.
	 */
	public void initialize(boolean preserveSession)
	{
		config = new ValueCache(this);
		config.registerHandlers();
		if(preserveSession)
		{
			config.preloadValues(null);
		}
		sessionHelper = new FieldRegistry();
		joinAliases();
		if(instance == this)
			joinHolders();
		sessionHelper.initialize(this);
		config.startHandlers();
		validVatRates = new RateTable(this);
		barcodeFormats = new RecordList(this);
		reader = new CompanySelector(this);
		serverAgent = (LongValue)config.getValueByName("agente_servidor_isbue");
	}
	
	public static void setInstance(DatabaseSession newInstance)
	{
		instance = newInstance;
		if(newInstance != null && newInstance.sessionHelper != null)
			newInstance.joinHolders();
	}

	/**
	 * Sets the alias fields (schema, registry, tables... and settings, preferences, subtotals) to
	 * this session's sessionHelper and config.
	 */
	void joinAliases()
	{
		schema = registry = tables = sections = definitionRegistry = baseTables = s_sessionhelper = session_helper = catalog = definitions = AuditThread = auditThread = sessionHelper;
		settings = preferences = subtotals = config;
	}
	
	/**
	 * Gives a duplicate of this session the same registry, settings cache and helpers (the same
	 * objects, not copies), with their aliases.
	 */
	protected void shareWith(DatabaseSession copy)
	{
		copy.sessionHelper = sessionHelper;
		copy.config = config;
		copy.reader = reader;
		copy.validVatRates = validVatRates;
		copy.barcodeFormats = barcodeFormats;
		copy.joinAliases();
	}
	
	/**
	 * Points the static holders the tables and settings read the current registry and settings
	 * cache through (Tables.registry, DefinitionRegistry.tables, Registry.panels...) at this
	 * session's sessionHelper and config. Called when this session becomes the current one.
	 */
	void joinHolders()
	{
		com.taltetec.G4100.tables.Tables.join(this);
		com.taltetec.G4100.tables.DefinitionRegistry.join(this);
		com.taltetec.G4100.tables.CodeTable.join(this);
		com.taltetec.G4100.tables.Globals.join(this);
		com.taltetec.G4100.tables.AppContext.join(this);
		com.taltetec.G4100.tables.RoleHiddenFieldsTable.join(this);
		com.taltetec.G4100.settings2.Registry.join(this);
		com.taltetec.G4100.settings2.SettingPanels.join(this);
	}
	
	public abstract DatabaseSession duplicate();
	
	/** Groups the following statements in one transaction (false) or commits and ends it (true). */
	public abstract void setAutoCommit(boolean autoCommit);
	
	public abstract Vector queryRows(Section source, Vector criteria, LongValue column, Vector values);
	
	public abstract Vector queryRowsForParent(AttachmentBaseTable attachment, Vector filters, NumericValue parent, Vector criteria);
	
	public abstract Vector queryByFilter(Section source, TextValue filter, boolean distinctValues, Vector groupBy, int maxRows);
	
	public abstract Vector queryPaged(Section source, Vector criteria, Vector fields, int length, int pageSize, Vector columns, Vector filters, boolean accessFlag, Boolean numbered, boolean distinct);
	
	public abstract Vector queryPage(Section source, Vector targetSections, Vector filters, int pageIndex);
	
	public abstract int countRows(Section source, Vector keys, Boolean distinct);
	
	public abstract Vector queryOrdered(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition sortCriteria, SortOrder sortOrder, boolean verbose, boolean distinctValues);
	
	public abstract Vector queryPagedOrdered(Section source, Vector keys, Vector sources, int beginIndex, int endIndex, Vector columns, Vector aggregates, boolean distinctValues, boolean addKey);
	
	public abstract Vector queryCombined(Vector criteria, Section source, Vector expressions, Vector orderByEx, boolean aggregateFlag);
	
	/**
	 * Always starts at 0; the int argument is used as the end of the range.
	 */
	public Vector queryListsOrdered(Section source, Vector keys, Vector sources, int beginIndex, Vector columns, Vector aggregates, boolean distinctValues, boolean addKey)
	{
		return queryPagedOrdered(source, keys, sources, 0, beginIndex, columns, aggregates, distinctValues, addKey);
	}
	
	/**
	 * Returns the first row by ascending auxiliary field, or null when no row matches.
	 */
	public Vector queryFirstDetail(AttachmentBaseTable maintable, Vector keys, Vector sources)
	{
		Vector records = queryFirstSorted(maintable, keys, sources, 1, new FilterCondition(maintable.getAuxiliaryField()), SortOrder.ASCENDING);
		if(records.isEmpty() == false)
		{
			return (Vector)records.firstElement();
		}
		return null;
	}
	
	/**
	 * Returns the row with the highest auxiliary-field value among rows matching criteria plus the
	 * node built from keyValue, or null when none match.
	 */
	public Vector findLastDetailWith(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue, Vector criteria)
	{
		// Cloned so the caller's criteria vector does not gain the extra filter node. The clone is
		// shallow, so the existing conditions are shared.
		Vector cloned = (Vector)criteria.clone();
		cloned.add(new FilterNode(new FilterCondition(maintable.getAuxiliaryField()), keyValue, 9));
		Vector records = queryFirstSorted(maintable, keys, cloned, 1, new FilterCondition(maintable.getAuxiliaryField()), SortOrder.DESCENDING);
		if(records.isEmpty() == false)
		{
			return (Vector)records.firstElement();
		}
		return null;
	}
	
	/**
	 * Returns the row with the lowest auxiliary-field value among rows matching criteria plus the
	 * node built from keyValue, or null when none match.
	 */
	public Vector findFirstDetailWith(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue, Vector criteria)
	{
		Vector cloned = (Vector)criteria.clone();
		cloned.add(new FilterNode(new FilterCondition(maintable.getAuxiliaryField()), keyValue, 8));
		Vector records = queryFirstSorted(maintable, keys, cloned, 1, new FilterCondition(maintable.getAuxiliaryField()), SortOrder.ASCENDING);
		if(records.isEmpty() == false)
		{
			return (Vector)records.firstElement();
		}
		return null;
	}
	
	/**
	 * Returns the first row by descending auxiliary field, or null when no row matches.
	 */
	public Vector queryLastDetail(AttachmentBaseTable maintable, Vector keys, Vector sources)
	{
		Vector records = queryFirstSorted(maintable, keys, sources, 1, new FilterCondition(maintable.getAuxiliaryField()), SortOrder.DESCENDING);
		if(records.isEmpty() == false)
		{
			return (Vector)records.firstElement();
		}
		return null;
	}
	
	public abstract NumericValue findDetail(AttachmentBaseTable source, LongValue keyValue, boolean verbose);
	
	public boolean hasRecord(Section source, LongValue keyValue, boolean batchMode)
	{
		Vector vector = new Vector();
		vector.add(keyValue);
		// True only when exactly one row comes back; zero rows and several rows both give false.
		return queryFlag(source, vector, batchMode).size() == 1;
	}
	
	public abstract void attachAgent(Section source, LongValue keyValue);
	
	public Vector queryAll(Section source, Vector keys, Vector values, boolean selector)
	{
		return queryInternal(source, keys, values, selector, false);
	}
	
	protected abstract Vector queryInternal(Section source, Vector keys, Vector values, boolean selector, boolean secondary);
	
	public abstract void updateLinks(Section source, LongValue keyValue, Vector filters, Vector values);
	
	/**
	 * records is index-aligned with keyValues: key i is updated with records.get(i), so records
	 * needs at least as many entries as keyValues.
	 */
	public void updateAll(Section source, Vector keyValues, Vector filters, Vector records)
	{
		for(int i = 0; i < keyValues.size(); i++)
		{
			updateLinks(source, (LongValue)keyValues.get(i), filters, (Vector)records.get(i));
		}
	}
	
	/**
	 * Writes the same values for every key.
	 */
	public void updateEach(Section source, Vector keyValues, Vector filters, Vector values)
	{
		for(int i = 0; i < keyValues.size(); i++)
		{
			updateLinks(source, (LongValue)keyValues.get(i), filters, values);
		}
	}
	
	public abstract Vector queryFlag(Section source, Vector keys, boolean builder);
	
	public abstract void removeRecords(Section source, Vector columns);
	
	public abstract void replaceRecords(Section source, Vector columns, Vector dependentColumns, Vector keyColumns);
	
	public abstract void deleteRecords(Section source, Vector columns);
	
	public abstract void releaseRecord(Section source);
	
	public void refreshRecords(Section source, Vector keyValues)
	{
		queryFlag(source, queryUnsorted(source, keyValues), false);
	}
	
	public abstract void reset();
	
	public abstract void registerSession(Section source);
	
	public abstract boolean isRegistered(Section source);
	
	public abstract void unregisterSession(Section source);
	
	public abstract void closeSession(Section source);
	
	public abstract void setParameter(String paramName, String paramValue);
	
	public abstract void setSessionParameter(Section source, String key, String value);
	
	public abstract Vector queryLookup(Setting setting, boolean verbose, LongValue keyValue, LongValue maxValue);
	
	public abstract Vector filterVector(Vector objectVector);
	
	public abstract HashMap mapByName(String name);
	
	public abstract HashMap mapByAgent(LongValue keyValue);
	
	public abstract HashMap mapByAgentKey(LongValue keyValue);
	
	public abstract HashMap buildIndex();
	
	public abstract void applyLookup(Setting setting, Vector objectVector, boolean verbose);
	
	public abstract void applyLookupWith(Setting setting, Vector objectVector, Vector fields);
	
	public abstract void applyLookupPair(Setting setting, Vector target, Vector source);
	
	public abstract void flushRecord(Section source);
	
	public abstract boolean isActive();
	
	public abstract long getVersion(Section source);
	
	public abstract LongValue getAgent(Section source);
	
	public abstract Vector queryFiveLists(Section source, Vector keys, Vector sources, Vector fields, Vector values);
	
	public abstract void applyChanges(Section source, Vector keys, Vector avoidList, Vector prefixedKeys, Vector fields, Vector valueFields, Transformer2 transformer);
	
	public abstract long currentTimestamp();
	
	public Vector queryLookupDefault(Setting setting, boolean verbose)
	{
		// Before initialize, reader is null and the company argument becomes null.
		return queryLookup(setting, verbose, serverAgent, reader == null ? null : reader.getCurrentCompany());
	}
	
	public NumericValue findDetailDefault(AttachmentBaseTable source, LongValue keyValue)
	{
		return findDetail(source, keyValue, true);
	}
	
	public Vector querySortedFiltered(Section source, Vector keys, Vector values, FilterCondition orderBy, SortOrder secondaryOrderBy)
	{
		// Grouping and sorting get entries only when orderBy is set, which keeps both lists the
		// same length. A sort order passed without orderBy is dropped.
		Vector grouping = new Vector();
		if(orderBy != null)
		{
			grouping.add(orderBy);
		}
		Vector sorting = new Vector();
		if(orderBy != null)
		{
			sorting.add(secondaryOrderBy);
		}
		return queryFiveLists(source, keys, values, grouping, sorting);
	}
	
	public void applyLookupDefault(Setting setting, Vector objectVector)
	{
		applyLookup(setting, objectVector, true);
	}
	
	public Vector queryOrderedLimited(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrdered(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate, false);
	}
	
	public Vector queryOrderedFull(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedFlag(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate, false);
	}
	
	public Vector queryByOperation(Section source, Cell2 operation, Vector criteria, Vector columns)
	{
		return queryByOperationFlag(source, operation, criteria, columns, true);
	}
	
	public Vector queryByOperationFlag(Section source, Cell2 operation, Vector criteria, Vector field, boolean verbose)
	{
		Vector operations = new Vector();
		operations.add(operation);
		return queryCombined(operations, source, criteria, field, verbose);
	}
	
	public Vector queryByCriteria(Section source, TextValue filter, boolean distinctValues, Vector groupBy)
	{
		// Caps the result at 400 rows.
		return queryByFilter(source, filter, distinctValues, groupBy, 400);
	}
	
	public Vector queryOrderedFlag(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate, Boolean distinctValues)
	{
		return queryOrderedFlagFull(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate, distinctValues, true);
	}
	
	public Vector queryOrderedFlagFull(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate, Boolean distinctValues, boolean verbose)
	{
		// Same pairing rule as querySortedFiltered: a sort order without orderBy is dropped.
		Vector grouping = new Vector();
		if(orderBy != null)
		{
			grouping.add(orderBy);
		}
		Vector sorting = new Vector();
		if(orderBy != null)
		{
			sorting.add(orderBySecondary);
		}
		return queryPaged(source, keys, sources, 0, maxRecords, grouping, sorting, aggregate, distinctValues, verbose);
	}
	
	public Vector queryWithLists(Section source, Vector keys, Vector sources, int maxRecords, Vector columns, Vector aggregates, boolean distinctValues, Boolean addKey)
	{
		return queryPaged(source, keys, sources, 0, maxRecords, columns, aggregates, distinctValues, addKey, true);
	}
	
	public int countFor(Section source, Vector keys)
	{
		return countRows(source, keys, false);
	}
	
	/** loadRecord under the names the document generator and the catalogue importers use: the record's reference (id, code, text). */
	public ReferenceValue reference(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue loadReference(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue loadRecord(Section source, LongValue keyValue)
	{
		Vector columns = new Vector();
		columns.add(new FilterCondition(source.getSelectedItem()));
		if(source instanceof AttachmentBaseTable)
		{
			columns.add(new FilterCondition(((AttachmentBaseTable)source).getAuxiliaryField()));
		}
		// Requests the selected item, then the auxiliary field for attachment tables. With two
		// values the second is the numeric part; otherwise the numeric part is derived from the
		// key itself.
		Vector keyValues = queryByAgent(source, columns, keyValue);
		if(keyValues == null)
		{
			return null;
		}
		if(keyValues.size() == 2)
		{
			return new ReferenceValue(keyValue, (NumericValue)keyValues.elementAt(1), (TextValue)keyValues.elementAt(0));
		}
		return new ReferenceValue(keyValue, new NumericValue(keyValue.getValue5().longValue()), (TextValue)keyValues.elementAt(0));
	}
	
	public Vector queryIndexed(Section source, Vector keys, int selectorIndex)
	{
		return queryWithOperationAt(source, keys, (Field)null, selectorIndex);
	}
	
	public Vector queryDefault(Section source, Vector keys)
	{
		return queryWithOperationAt(source, keys, (Field)null, 0);
	}
	
	public Vector queryWithOperation(Section source, Vector keys, Field field)
	{
		return queryWithOperationAt(source, keys, field, 0);
	}
	
	public Vector queryWithOperationAt(Section source, Vector keys, Field field, int selectorIndex)
	{
		// Each row holds the helper key, then the auxiliary field for attachment tables, then the
		// selected item, then the optional field. The indices read below shift by one depending on
		// whether the auxiliary column is present.
		Vector columns = new Vector();
		columns.add(new FilterCondition(source.getHelper()));
		if(source instanceof AttachmentBaseTable)
		{
			columns.add(new FilterCondition(((AttachmentBaseTable)source).getAuxiliaryField()));
		}
		columns.add(new FilterCondition(source.getSelectedItem()));
		if(field != null)
		{
			columns.add(new FilterCondition(field));
		}
		Vector records = queryLimitedDefault(source, columns, keys, selectorIndex);
		Vector result = new Vector();
		for(Vector record:(Vector<Vector>)records)
		{
			if(source instanceof AttachmentBaseTable)
			{
				result.add(new ReferenceValue((LongValue)record.elementAt(0), (NumericValue)record.elementAt(1), (TextValue)record.elementAt(2)));
				if(field != null)
				{
					((ReferenceValue)result.lastElement()).caption = (Value)record.elementAt(3);
				}
			}
			else
			{
				// Without an auxiliary column, the numeric part is taken from the key.
				result.add(new ReferenceValue((LongValue)record.elementAt(0), new NumericValue(((LongValue)record.elementAt(0)).getValue5().longValue()), (TextValue)record.elementAt(1)));
				if(field != null)
				{
					((ReferenceValue)result.lastElement()).caption = (Value)record.elementAt(2);
				}
			}
		}
		return result;
	}
	
	public void setLogEnabled(boolean logEnabled)
	{
		this.logEnabled = logEnabled;
	}
	
	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}
	
	public static void shutdown()
	{
		// Resets the backends but keeps the static references, so the getters hand back the same
		// objects afterwards.
		if(instance != null)
		{
			instance.reset();
		}
		if(sutilConnection != null)
		{
			sutilConnection.reset();
		}
		if(mainConnection != null)
		{
			mainConnection.reset();
		}
	}
	
	public boolean isLinked(Section source, LongValue keyValue)
	{
		return hasRecord(source, keyValue, false);
	}
	
	public Vector queryFirstSorted(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return queryOrderedFull(source, keys, sources, maxRecords, orderBy, orderBySecondary, true);
	}
	
	public Vector queryLimitedDefault(Section source, Vector keys, Vector sources, int maxRecords)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, null, null, true);
	}
	
	public Vector queryBasic(Section source, Vector keys, Vector sources)
	{
		return queryLimitedDefault(source, keys, sources, 0);
	}
	
	public LongValue firstRecord(Section source, Vector keys, Vector values, boolean batchMode)
	{
		Vector vector = new Vector();
		vector.add(values);
		// Sends values as a single row and returns the first element. An empty result throws
		// NoSuchElementException.
		return (LongValue)queryAll(source, keys, vector, batchMode).firstElement();
	}
	
	/** firstRecord under the names callers insert a row by: stores values in the keys columns and returns the new id. */
	public LongValue insert(Section source, Vector keys, Vector values, boolean batchMode)
	{
		return firstRecord(source, keys, values, batchMode);
	}
	
	public LongValue insertRecord(Section source, Vector keys, Vector values, boolean batchMode)
	{
		return firstRecord(source, keys, values, batchMode);
	}
	
	/** queryAll under the names callers insert several rows by: each element of rows is one row of values for keys; returns the new ids. */
	public Vector insertRows(Section source, Vector keys, Vector rows, boolean batchMode)
	{
		return queryAll(source, keys, rows, batchMode);
	}
	
	public Vector insertAll(Section source, Vector keys, Vector rows, boolean batchMode)
	{
		return queryAll(source, keys, rows, batchMode);
	}
	
	public Vector insertRecords(Section source, Vector keys, Vector rows, boolean batchMode)
	{
		return queryAll(source, keys, rows, batchMode);
	}
	
	/** queryUnsorted under the names callers use: the ids (LongValue) of the rows matching filters. */
	public Vector findKeys(Section source, Vector filters)
	{
		return queryUnsorted(source, filters);
	}
	
	public Vector findIds(Section source, Vector filters)
	{
		return queryUnsorted(source, filters);
	}
	
	public Vector selectIds(Section source, Vector filters)
	{
		return queryUnsorted(source, filters);
	}
	
	public Vector queryFlagRows(Section source, Vector filters)
	{
		return queryUnsorted(source, filters);
	}
	
	/** queryIndexedDefault under the name callers use: at most maxRecords ids of the rows matching filters (0 for all). */
	public Vector findKeys(Section source, Vector filters, int maxRecords)
	{
		return queryIndexedDefault(source, filters, maxRecords);
	}
	
	/** findKeys under the name the bank reconciliation reads the matching ledger entry's id by. */
	public Vector selectValues(Section source, Vector filters, int maxRecords)
	{
		return findKeys(source, filters, maxRecords);
	}
	
	/** queryDefault under the name callers use: a ReferenceValue (id, code, name) for each row matching filters. */
	public Vector findReferences(Section source, Vector filters)
	{
		return queryDefault(source, filters);
	}
	
	/** queryBasic under the names callers use: the keys columns of the rows matching sources. */
	public Vector query(Section source, Vector keys, Vector sources)
	{
		return queryBasic(source, keys, sources);
	}
	
	public Vector select(Section source, Vector keys, Vector sources)
	{
		return queryBasic(source, keys, sources);
	}
	
	public Vector selectRows(Section source, Vector keys, Vector sources)
	{
		return queryBasic(source, keys, sources);
	}
	
	/** queryOrderedLimited under the name callers use for a sorted, limited query. */
	public Vector query(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector selectSorted(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector selectPage(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryJoined(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	/** queryPaged under the name callers use for a page of rows with computed columns. */
	public Vector calculate(Section source, Vector criteria, Vector fields, int length, int pageSize, Vector columns, Vector filters, boolean accessFlag, Boolean numbered, boolean distinct)
	{
		return queryPaged(source, criteria, fields, length, pageSize, columns, filters, accessFlag, numbered, distinct);
	}
	
	/** queryByAgent under the names callers read one record by: the keys columns of the row keyValue. */
	public Vector readRecord(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector selectRow(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector readRow(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector readValues(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector loadRows(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector queryRowById(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector queryValues(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector queryFields(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector fetchValues(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	public Vector fetchRecord(Section source, Vector keys, LongValue keyValue)
	{
		return queryByAgent(source, keys, keyValue);
	}
	
	/** queryFromStart under the name the backends use for all the keys columns of the rows matching sources. */
	public Vector queryAllRows(Section source, Vector keys, Vector sources)
	{
		return queryFromStart(source, keys, sources);
	}
	
	/** queryByOperationFlag under the name the backends use. */
	public Vector queryGrouped(Section source, Cell2 operation, Vector criteria, Vector columns, boolean verbose)
	{
		return queryByOperationFlag(source, operation, criteria, columns, verbose);
	}
	
	/** queryGrouped under the names the migration count and the production statuses use; a null operation counts the rows of each group. */
	public Vector queryColumns(Section source, Cell2 operation, Vector criteria, Vector columns, boolean verbose)
	{
		return queryGrouped(source, operation, criteria, columns, verbose);
	}
	
	public Vector queryFiltered(Section source, Cell2 operation, Vector criteria, Vector columns, boolean verbose)
	{
		return queryGrouped(source, operation, criteria, columns, verbose);
	}
	
	/** updateLinks under the names callers update one record by: writes values into fields of row keyValue. */
	public void updateRecord(Section source, LongValue keyValue, Vector fields, Vector values)
	{
		updateLinks(source, keyValue, fields, values);
	}
	
	public void update(Section source, LongValue keyValue, Vector fields, Vector values)
	{
		updateLinks(source, keyValue, fields, values);
	}
	
	public void updateRow(Section source, LongValue keyValue, Vector fields, Vector values)
	{
		updateLinks(source, keyValue, fields, values);
	}
	
	public void updateValues(Section source, LongValue keyValue, Vector fields, Vector values)
	{
		updateLinks(source, keyValue, fields, values);
	}
	
	public void updateFields(Section source, LongValue keyValue, Vector fields, Vector values)
	{
		updateLinks(source, keyValue, fields, values);
	}
	
	/** updateAll under the name callers use: writes values.get(i) into fields of the row keyValues.get(i). */
	public void updateRows(Section source, Vector keyValues, Vector fields, Vector values)
	{
		updateAll(source, keyValues, fields, values);
	}
	
	/** replaceRecords under the names callers use: writes values into fields of every row matching filter. */
	public void updateWhere(Section source, Vector filter, Vector fields, Vector values)
	{
		replaceRecords(source, filter, fields, values);
	}
	
	public void updateLinksWhere(Section source, Vector filter, Vector fields, Vector values)
	{
		replaceRecords(source, filter, fields, values);
	}
	
	/** removeRecords under the name callers use: deletes (or, on soft-delete tables, marks) the rows matching filter. */
	public void delete(Section source, Vector filter)
	{
		removeRecords(source, filter);
	}
	
	/** queryIndexed under the name callers use: a ReferenceValue for each of at most maxRecords rows matching filters. */
	public Vector findValues(Section source, Vector filters, int maxRecords)
	{
		return queryIndexed(source, filters, maxRecords);
	}
	
	public Vector selectJoined(Section source, Vector keys, Vector sources)
	{
		return queryBasic(source, keys, sources);
	}
	
	public Vector selectWithOptions(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public LongValue saveRecord(Section source, Vector keys, Vector values, boolean batchMode)
	{
		return firstRecord(source, keys, values, batchMode);
	}
	
	/** queryByOperation under the name callers use to compute an operation over the matching rows; an Aggregate runs over its column. */
	public Vector aggregate(Section source, Cell2 operation, Vector criteria, Vector columns)
	{
		return queryByOperation(source, operation instanceof Aggregate ? ((Aggregate) operation).toOperation() : operation, criteria, columns);
	}
	
	public Vector queryAggregate(Section source, Cell2 operation, Vector criteria, Vector columns)
	{
		return queryByOperation(source, operation, criteria, columns);
	}
	
	/** countFor under the name callers use: the number of rows matching keys. */
	public int count(Section source, Vector keys)
	{
		return countFor(source, keys);
	}
	
	public Vector queryFirst(Section source, Vector keys, Vector sources, int maxRecords)
	{
		return queryFirstSorted(source, keys, sources, maxRecords, null, null);
	}
	
	public Vector queryByAgent(Section source, Vector keys, LongValue keyValue)
	{
		return queryRows(source, keys, keyValue, new Vector());
	}
	
	public Vector queryByDetail(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue)
	{
		return queryRowsForParent(maintable, keys, keyValue, new Vector());
	}
	
	public Vector queryFromStart(Section source, Vector keys, Vector sources)
	{
		return queryFirst(source, keys, sources, 0);
	}
	
	public Vector queryAtStart(Section source, Vector keys, Vector sources)
	{
		return queryPage(source, keys, sources, 0);
	}
	
	public Vector queryUnsorted(Section source, Vector keys)
	{
		return queryIndexedDefault(source, keys, 0);
	}
	
	public Vector queryIndexedDefault(Section source, Vector keys, int selectorIndex)
	{
		return querySortedAt(source, keys, selectorIndex, null, null);
	}
	
	public Vector querySorted(Section source, Vector keys, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return querySortedAt(source, keys, 0, orderBy, orderBySecondary);
	}
	
	public Vector querySortedAt(Section source, Vector keys, int selectorIndex, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return querySortedFlag(source, keys, selectorIndex, orderBy, orderBySecondary, false);
	}
	
	public Vector querySortedFlag(Section source, Vector keys, int selectorIndex, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		// Only the helper column is selected and the first value of each row is kept, giving a
		// flat list of keys.
		Vector keyValues = new Vector();
		Vector columns = new Vector();
		columns.add(new FilterCondition(source.getHelper()));
		Vector records = queryOrdered(source, columns, keys, selectorIndex, orderBy, orderBySecondary, false, aggregate);
		for(Vector<LongValue> record:(Vector<Vector>)records)
		{
			keyValues.add(record.firstElement());
		}
		return keyValues;
	}
	
	/** queryLists under the name the listing reads its row ids by: up to maxRecords ids, sorted by the columns in orderColumns, each in its orderDirections entry. */
	public Vector querySortedLimited(Section source, Vector keys, int maxRecords, Vector orderColumns, Vector orderDirections, boolean horizontal)
	{
		return queryLists(source, keys, maxRecords, orderColumns, orderDirections, horizontal);
	}

	/** findKeys under the name the invoicing from documents reads the ids of the lines matching filters by (no columns asked, so only the ids). */
	public Vector selectRows(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}

	/** attachAgent (the undelete) under the name the record window restores a deleted record by when it is saved. */
	public void restore(Section source, LongValue keyValue)
	{
		attachAgent(source, keyValue);
	}

	/**
	 * queryPrevious under the name the navigation bar's "previous" button (TokenListPanel.autoFillFirst)
	 * steps by: the row of the record whose code comes just before code, or null.
	 */
	public Vector searchFirst(AttachmentBaseTable source, Vector keys, NumericValue code, Vector criteria)
	{
		return queryPrevious(source, keys, code, criteria);
	}

	/**
	 * queryNext under the name the navigation bar's "next" button (TokenListPanel.autoFillAll) steps
	 * by: the row of the record whose code comes just after code, or null.
	 */
	public Vector searchAll(AttachmentBaseTable source, Vector keys, NumericValue code, Vector criteria)
	{
		return queryNext(source, keys, code, criteria);
	}

	/**
	 * queryOrderedFlag under the name the database copy reads its batches by: with deleted null it
	 * reads live and deleted rows alike, each with its "borrado" flag appended as a last value.
	 */
	public Vector queryOrdered(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate, Boolean deleted)
	{
		return queryOrderedFlag(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate, deleted);
	}

	/**
	 * insertRows under the name the database copy writes a batch of rows read from the other
	 * connection by; a null among keys stands for the "borrado" flag at that place in each row.
	 */
	public Vector processRows(Section source, Vector keys, Vector rows, boolean batchMode)
	{
		return insertRows(source, keys, rows, batchMode);
	}

	public Vector queryLists(Section source, Vector keys, int maxRecords, Vector filters, Vector columns, boolean horizontal)
	{
		return queryListsRange(source, keys, 0, maxRecords, filters, columns, horizontal);
	}
	
	public Vector queryListsRange(Section source, Vector keys, int beginIndex, int endIndex, Vector columns, Vector aggregates, boolean listFlag)
	{
		Vector keyValues = new Vector();
		Vector sources = new Vector();
		sources.add(new FilterCondition(source.getHelper()));
		Vector records = queryPagedOrdered(source, sources, keys, beginIndex, endIndex, columns, aggregates, false, listFlag);
		for(Vector<LongValue> record:(Vector<Vector>) records)
		{
			keyValues.add(record.firstElement());
		}
		return keyValues;
	}
	
	/**
	 * The four pending vectors are parallel queues: entry i of each belongs to the same call, so
	 * they must always be added to and removed from together, and only while holding lock.
	 */
	Vector pendingCalls = new Vector();
	Vector pendingParams = new Vector();
	Vector pendingFilters = new Vector();
	Vector pendingSorts = new Vector();
	public Semaphore lock = new Semaphore(1);
	
	// Background worker that processes the queued writes one at a time
	Thread worker = new Thread(() -> {
		while(true)
		{
			try
			{
				while(true)
				{
					lock.acquire();
					if(pendingCalls.size() > 0)
					{
						Section source = (Section)pendingCalls.firstElement();
						Vector keys = (Vector)pendingParams.firstElement();
						Vector criteria = (Vector)pendingFilters.firstElement();
						Vector sorts = (Vector)pendingSorts.firstElement();
						// The lock is released during the query so enqueuers can add work
						// meanwhile. The entry stays at the head until the call returns, which
						// keeps pendingCalls non-empty while it runs.
						lock.release();
						// A null sort list marks an entry from enqueueRecords. A non-null one
						// marks an entry from enqueueSorted, whose filter entry is null. A call
						// that throws is dropped like one that completes.
						try
						{
							if(sorts == null)
							{
								queryAll(source, keys, criteria, false);
							}
							else
							{
								firstRecord(source, keys, sorts, false);
							}
						}
						catch(RuntimeException ex)
						{
							ex.printStackTrace();
						}
						// Removing the head only after the call completes is what lets
						// waitUntilIdle wait for the last call to finish, not just for it to be
						// taken off the queue.
						lock.acquire();
						pendingCalls.removeElementAt(0);
						pendingParams.removeElementAt(0);
						pendingFilters.removeElementAt(0);
						pendingSorts.removeElementAt(0);
						lock.release();
					}
					else
					{
						lock.release();
						Thread.sleep(100);
					}
				}
			}
			catch(InterruptedException ex)
			{
				// After an interrupt the trace is printed and the outer loop resumes polling, so
				// the worker thread does not end.
				ex.printStackTrace();
			}
		}
	});

	public void enqueueRecords(Section source, Vector keys, Vector filters)
	{
		try
		{
			while(true)
			{
				lock.acquire();
				// At most 10 calls may be pending. The caller polls every 100 ms until there is
				// room.
				if(pendingCalls.size() < 10)
				{
					pendingCalls.add(source);
					pendingParams.add(keys);
					pendingFilters.add(filters);
					pendingSorts.add(null);
					lock.release();
					// The worker loop never returns, so once started it stays alive and this check
					// skips start on later enqueues.
					if(worker.isAlive() == false)
					{
						worker.start();
					}
					return;
				}
				lock.release();
				Thread.sleep(100);
			}
		}
		catch(InterruptedException ex)
		{
			// When interrupted while waiting for room, the call is dropped and the method returns
			// without queueing it.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as enqueueRecords, but the worker runs firstRecord with sorts as the single value row.
	 * sorts must be non-null, since null is what marks a queryAll entry.
	 */
	public void enqueueSorted(Section source, Vector keys, Vector sorts)
	{
		try
		{
			while(true)
			{
				lock.acquire();
				if(pendingCalls.size() < 10)
				{
					pendingCalls.add(source);
					pendingParams.add(keys);
					pendingFilters.add(null);
					pendingSorts.add(sorts);
					lock.release();
					if(worker.isAlive() == false)
					{
						worker.start();
					}
					return;
				}
				lock.release();
				Thread.sleep(100);
			}
		}
		catch(InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Blocks until every queued call has run, including the one the worker is executing, polling
	 * every 100 ms. If interrupted, it returns early after printing the trace.
	 */
	public void waitUntilIdle()
	{
		try
		{
			while(true)
			{
				lock.acquire();
				if(pendingCalls.size() == 0)
				{
					lock.release();
					return;
				}
				lock.release();
				Thread.sleep(100);
			}
		}
		catch(InterruptedException ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void reloadSession()
	{
		// Iterates a copy of the components. Dynamic sources are flushed after all sessions are
		// closed, and then the registry reloads.
		Vector allSources = sessionHelper.getComponentsCopy();
		for(int i=0; i < allSources.size(); i++)
		{
			closeSession((Section)allSources.elementAt(i));
		}
		for(Section source:(Vector<Section>)sessionHelper.getDynamicComponents())
		{
			flushRecord(source);
		}
		sessionHelper.reload(this);
	}
	
	public int pendingCount()
	{
		return pendingCalls.size();
	}
	
	public static Vector partitionList(Vector source, int itemsPerBatch)
	{
		Vector result = new Vector();
		// Starts a new batch every itemsPerBatch items, so 7 items in batches of 3 give sizes 3,
		// 3, 1. Empty input gives an empty result, and an itemsPerBatch of 0 throws
		// ArithmeticException.
		for(int i=0; i < source.size(); i++)
		{
			if(i % itemsPerBatch == 0)
			{
				result.add(new Vector<LongValue>());
			}
			((Vector)result.lastElement()).add((LongValue)source.get(i));
		}
		return result;
	}
	
	@Override
	public Object clone()
	{
		return duplicate();
	}
	
	public boolean deleteSelectedData(ProgressDialog dialog)
	{
		Vector<Section> secondaryList = (Vector)sessionHelper.getComponents().clone();
		// The first four categories are checked and disabled, so they are always deleted.
		CheckBoxPanel personas = new CheckBoxPanel(Messages.get("personas") + ", " + Messages.get("empresas") + ", ...");
		personas.setChecked(true);
		personas.setEnabled2(false);
		CheckBoxPanel articulos = new CheckBoxPanel(Messages.get("articulos") + ", " + Messages.get("familias") + ", ...");
		articulos.setChecked(true);
		articulos.setEnabled2(false);
		CheckBoxPanel facturas = new CheckBoxPanel(Messages.get("comprasVentas") + ", " + Messages.get("tesoreria") + ", ...");
		facturas.setChecked(true);
		facturas.setEnabled2(false);
		CheckBoxPanel contabilidades = new CheckBoxPanel(Messages.get("contabilidades") + ", " + Messages.get("asientos") + ", ...");
		contabilidades.setChecked(true);
		contabilidades.setEnabled2(false);
		CheckBoxPanel documentos = new CheckBoxPanel(Messages.get("gestionDocumental"));
		documentos.setChecked(true);
		CheckBoxPanel formatos = new CheckBoxPanel(Messages.get("formatos"));
		formatos.setChecked(false);
		CheckBoxPanel informes = new CheckBoxPanel(Messages.get("informes") + ", " + Messages.get("distribuciones"));
		informes.setChecked(false);
		CheckBoxPanel herramientas = new CheckBoxPanel(Messages.get("filtros") + ", " + Messages.get("vistas") + ", " + Messages.get("coloresDeTabla"));
		herramientas.setChecked(false);
		CheckBoxPanel seguridad = new CheckBoxPanel(Messages.get("roles"));
		seguridad.setChecked(false);
		CheckBoxPanel cuentasEmail = new CheckBoxPanel(Messages.get("cuentasEmail"));
		cuentasEmail.setChecked(false);
		CheckBoxPanel instanciacionTablas = new CheckBoxPanel(Messages.get("tablasPersonalizadas"));
		instanciacionTablas.setChecked(false);
		WatermarkedPanel mainPanel = new WatermarkedPanel();
		mainPanel.setLayout2(new GridBagLayout());
		mainPanel.addChild(new HelpLabel(Messages.get("losSiguientesDatosSeranBorrados")), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(personas, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(articulos, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(facturas, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(contabilidades, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(documentos, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(formatos, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(informes, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(herramientas, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(seguridad, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(cuentasEmail, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		mainPanel.addChild(instanciacionTablas, new GridBagConstraints(0, 11, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, ThemeManager.smallInsets, 0, 0));
		// Returns false without touching any data unless the user confirms with option 0.
		if(Dialogs.confirmPanel(mainPanel, Messages.get("borrar")) == 0)
		{
			dialog.showDialog();
			// Drops components beyond the base count. Dynamic ones are handled further down
			// through flushRecord, and only when custom tables are selected.
			while(secondaryList.size() > sessionHelper.getBaseCount())
			{
				secondaryList.removeElementAt(secondaryList.size() - 1);
			}
			if(documentos.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(70));
				secondaryList.remove(sessionHelper.getComponent(119));
				secondaryList.remove(sessionHelper.getComponent(69));
				secondaryList.remove(sessionHelper.getComponent(120));
			}
			if(formatos.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(258));
				secondaryList.remove(sessionHelper.getComponent(259));
			}
			if(informes.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(6));
				secondaryList.remove(sessionHelper.getComponent(38));
				secondaryList.remove(sessionHelper.getComponent(7));
				secondaryList.remove(sessionHelper.getComponent(8));
				secondaryList.remove(sessionHelper.getComponent(279));
			}
			if(herramientas.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(41));
				secondaryList.remove(sessionHelper.getComponent(43));
				secondaryList.remove(sessionHelper.getComponent(40));
				secondaryList.remove(sessionHelper.getComponent(42));
				secondaryList.remove(sessionHelper.getComponent(25));
				secondaryList.remove(sessionHelper.getComponent(26));
			}
			if(seguridad.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(27));
				secondaryList.remove(sessionHelper.getComponent(28));
				secondaryList.remove(sessionHelper.getComponent(48));
				secondaryList.remove(sessionHelper.getComponent(283));
			}
			// Component 309 is kept if either tools or roles are kept; it is removed only when
			// both are unchecked.
			if((herramientas.isChecked() == false) && (seguridad.isChecked() == false))
			{
				secondaryList.remove(sessionHelper.getComponent(309));
			}
			if(cuentasEmail.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(108));
			}
			if(instanciacionTablas.isChecked() == false)
			{
				secondaryList.remove(sessionHelper.getComponent(35));
				secondaryList.remove(sessionHelper.getComponent(36));
			}
			else
			{
				for(Section source:(Vector<Section>)sessionHelper.getDynamicComponents())
				{
					flushRecord(source);
				}
			}
			// collectAll expands the selection before each source's session is closed.
			Vector allSources = sessionHelper.collectAll(secondaryList);
			for(int i=0; i < allSources.size(); i++)
			{
				closeSession((Section)allSources.elementAt(i));
			}
			// With document management unchecked, only unused documents are deleted; when it is
			// checked, all stored files are deleted.
			if(documentos.isChecked() == false)
			{
				StorageCleaner.deleteUnusedDocuments(null);
			}
			else
			{
				FileStorage.deleteAll();
			}
			sessionHelper.reload(this);
			return true;
		}
		return false;
	}

	/**
	 * Runs one aggregate (its kind over its column) over the rows matching filters, grouped by
	 * groupColumns: each row holds the group values, then the aggregate.
	 */
	public Vector aggregateGrouped(Section source, Aggregate aggregate, Vector groupColumns, Vector filters, boolean distinct)
	{
		return queryGrouped(source, aggregate.toOperation(), groupColumns, filters, distinct);
	}
	
	/** aggregateGrouped under the name the schema updater uses. */
	public Vector queryAggregated(Section source, Aggregate aggregate, Vector groupColumns, Vector filters, boolean distinct)
	{
		return aggregateGrouped(source, aggregate, groupColumns, filters, distinct);
	}
	
	/** readRecord under the names the line editors and accounting code read one record's keys columns by. */
	public Vector read(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	public Vector readFields(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	public Vector getValues(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	public Vector selectById(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	/** loadRecord under the names the document generator, importers and lookups use: the record's reference. */
	public ReferenceValue getReference(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue findReference(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue lookupReference(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue fetchReference(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue lookup(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue resolveValue(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	public ReferenceValue findStoreEntry(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	/** queryFirst under the name the accounting code uses: at most maxRecords rows. */
	public Vector queryLimit(Section source, Vector keys, Vector sources, int maxRecords)
	{
		return queryFirst(source, keys, sources, maxRecords);
	}
	
	/** select under the name the article lookup uses: the keys columns of every row matching sources. */
	public Vector selectAll(Section source, Vector keys, Vector sources)
	{
		return select(source, keys, sources);
	}
	
	/** queryOrderedLimited under the names the control panels and the schema updater use. */
	public Vector queryOrderedRaw(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryPlain(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector selectRaw(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector querySortedRows(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	/** querySortedFiltered under the name the print queue uses. */
	public Vector querySortedBy(Section source, Vector keys, Vector values, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return querySortedFiltered(source, keys, values, orderBy, orderBySecondary);
	}
	
	/** findKeys under the names callers use: the ids of the rows matching filters. */
	public Vector find(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}
	
	public Vector findRecords(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}
	
	public Vector findAllKeys(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}
	
	public Vector selectWhere(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}
	
	/** removeRecords under the name the distribution reports use: deletes the rows matching filter. */
	public void deleteWhere(Section source, Vector filter)
	{
		removeRecords(source, filter);
	}
	
	/**
	 * Deletes one record as the list editors do (queryFlag with the record's key): it checks the
	 * user's level and the records that still point at it.
	 */
	public Vector removeRecord(Section source, LongValue keyValue, boolean flag)
	{
		Vector keyValues = new Vector();
		keyValues.add(keyValue);
		return queryFlag(source, keyValues, flag);
	}
	
	public Vector deleteRecord(Section source, LongValue keyValue)
	{
		return removeRecord(source, keyValue, false);
	}
	
	/** deleteRecord under the name the line editors and the certificate links delete one record by. */
	public Vector delete(Section source, LongValue keyValue)
	{
		return deleteRecord(source, keyValue);
	}
	
	/** findLastDetailWith under the name the page-range field steps back by: the record before keyValue. */
	public Vector queryPrevious(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue, Vector criteria)
	{
		return findLastDetailWith(maintable, keys, keyValue, criteria);
	}
	
	/** findFirstDetailWith under the names the page-range field and record window step forward by: the record after keyValue. */
	public Vector queryNext(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue, Vector criteria)
	{
		return findFirstDetailWith(maintable, keys, keyValue, criteria);
	}
	
	public Vector queryRowsForNext(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue, Vector criteria)
	{
		return findFirstDetailWith(maintable, keys, keyValue, criteria);
	}

	/** findKeys under the names the record window and report presenter use: the ids of the rows matching filters. */
	public Vector search(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}
	
	public Vector queryKeys(Section source, Vector filters)
	{
		return findKeys(source, filters);
	}
	
	/** select under the names the journal entry panel and the format converter use: the keys columns of the rows matching sources. */
	public Vector queryWhere(Section source, Vector keys, Vector sources)
	{
		return select(source, keys, sources);
	}
	
	public Vector queryRecords(Section source, Vector keys, Vector sources)
	{
		return select(source, keys, sources);
	}
	
	/** findReferences under the name the amortization panel lists the assets by: a reference (id, code, name) per matching row. */
	public Vector selectRecords(Section source, Vector filters)
	{
		return findReferences(source, filters);
	}
	
	/** loadRecord under the name the record window reads a stored format's reference by. */
	public ReferenceValue load(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	/** insert under the name the accounting importer uses: the new record's id. */
	public LongValue insertRow(Section source, Vector keys, Vector values, boolean batchMode)
	{
		return insert(source, keys, values, batchMode);
	}
	
	/** partitionList under the name the search results split the keys by. */
	public static Vector partition(Vector source, int itemsPerBatch)
	{
		return partitionList(source, itemsPerBatch);
	}

	/** readRecord and updateRecord under the names the remote catalogue importer reads and writes one record by. */
	public Vector load(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	public void save(Section source, LongValue keyValue, Vector fields, Vector values)
	{
		updateRecord(source, keyValue, fields, values);
	}

	/** queryFirstDetail and queryLastDetail under the names the gap filler reads the lowest and highest code by. */
	public Vector getLowest(AttachmentBaseTable maintable, Vector keys, Vector sources)
	{
		return queryFirstDetail(maintable, keys, sources);
	}
	
	public Vector getHighest(AttachmentBaseTable maintable, Vector keys, Vector sources)
	{
		return queryLastDetail(maintable, keys, sources);
	}
	
	/** findLastDetailWith under the name the record window steps back by (previous record, counter after a deletion). */
	public Vector queryRowsForDetail(AttachmentBaseTable maintable, Vector keys, NumericValue keyValue, Vector criteria)
	{
		return findLastDetailWith(maintable, keys, keyValue, criteria);
	}
	
	/** readRecord under the name the record window reads one record's parent by. */
	public Vector queryRecord(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	/** findDetailDefault under the name the record window reads a header's code by. */
	public NumericValue findDetailValue(AttachmentBaseTable source, LongValue keyValue)
	{
		return findDetailDefault(source, keyValue);
	}

	/** setVerbose under the name the document generator turns the dependent tables' recalculation off and on by. */
	public void setRecalculation(boolean recalculation)
	{
		setVerbose(recalculation);
	}

	/**
	 * queryOrderedLimited under the names callers use for the keys columns of at most maxRecords
	 * rows matching sources, sorted by orderBy (0 for all rows, null for no order).
	 */
	public Vector queryOrdered(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector select(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector selectRows(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryRows(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryAll(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector querySorted(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryPaged(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryBasic(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	public Vector queryFromStart(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary, boolean aggregate)
	{
		return queryOrderedLimited(source, keys, sources, maxRecords, orderBy, orderBySecondary, aggregate);
	}
	
	/** queryFirstSorted under the names callers use: at most maxRecords rows sorted by orderBy. */
	public Vector select(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return queryFirstSorted(source, keys, sources, maxRecords, orderBy, orderBySecondary);
	}
	
	public Vector selectRows(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return queryFirstSorted(source, keys, sources, maxRecords, orderBy, orderBySecondary);
	}
	
	public Vector selectSorted(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return queryFirstSorted(source, keys, sources, maxRecords, orderBy, orderBySecondary);
	}
	
	public Vector querySorted(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return queryFirstSorted(source, keys, sources, maxRecords, orderBy, orderBySecondary);
	}
	
	/** queryWithLists under the names callers use: rows sorted by the columns in columns, each in the order at the same place in aggregates. */
	public Vector select(Section source, Vector keys, Vector sources, int maxRecords, Vector columns, Vector aggregates, boolean distinctValues, boolean addKey)
	{
		return queryWithLists(source, keys, sources, maxRecords, columns, aggregates, distinctValues, addKey);
	}
	
	public Vector querySorted(Section source, Vector keys, Vector sources, int maxRecords, Vector columns, Vector aggregates, boolean distinctValues, boolean addKey)
	{
		return queryWithLists(source, keys, sources, maxRecords, columns, aggregates, distinctValues, addKey);
	}
	
	/** queryFirst under the names callers use: at most maxRecords rows matching sources. */
	public Vector select(Section source, Vector keys, Vector sources, int maxRecords)
	{
		return queryFirst(source, keys, sources, maxRecords);
	}
	
	public Vector selectRows(Section source, Vector keys, Vector sources, int maxRecords)
	{
		return queryFirst(source, keys, sources, maxRecords);
	}
	
	/** queryFirstDetail under the name the record window reads the first parent record by (one row, or null). */
	public Vector queryFirst(AttachmentBaseTable source, Vector keys, Vector sources)
	{
		return queryFirstDetail(source, keys, sources);
	}
	
	/** select under the name the accounting and allocation code reads the keys columns of the rows matching sources by. */
	public Vector queryRows(Section source, Vector keys, Vector sources)
	{
		return select(source, keys, sources);
	}
	
	/** countFor under the name the schema updater counts the rows matching keys by. */
	public int countRows(Section source, Vector keys)
	{
		return countFor(source, keys);
	}
	
	/** querySortedAt under the name the document generator reads the sorted keys of the matching lines by. */
	public Vector queryFirstSorted(Section source, Vector keys, int selectorIndex, FilterCondition orderBy, SortOrder orderBySecondary)
	{
		return querySortedAt(source, keys, selectorIndex, orderBy, orderBySecondary);
	}
	
	/** findKeys under the name the article lookup uses: at most maxRecords ids of the rows matching filters. */
	public Vector findIds(Section source, Vector filters, int maxRecords)
	{
		return findKeys(source, filters, maxRecords);
	}
	
	/** loadRecord under the name the document generator reads a series' reference by. */
	public ReferenceValue firstRecord(Section source, LongValue keyValue)
	{
		return loadRecord(source, keyValue);
	}
	
	/** replaceRecords with no filter: writes values into fields of every row of the table (the data importer's company settings). */
	public void updateAll(Section source, Vector fields, Vector values)
	{
		replaceRecords(source, new Vector(), fields, values);
	}
	
	/** Removes the one row whose id is keyValue, as the allocators drop the trace links of a collection one by one. */
	public void releaseRecord(Section source, LongValue keyValue)
	{
		Vector filter = new Vector();
		filter.add(new FilterNode(new FilterCondition(source.getHelper()), keyValue));
		removeRecords(source, filter);
	}

	/**
	 * The row just before keyValue (the highest id below it) among the rows matching criteria, read
	 * in the keys columns, or null when there is none: the previous invoice of a signing chain.
	 */
	public Vector selectPrevious(Section source, Vector keys, LongValue keyValue, Vector criteria)
	{
		Vector cloned = (Vector)criteria.clone();
		cloned.add(new FilterNode(new FilterCondition(source.getKeyField()), keyValue, 9));
		Vector records = queryFirstSorted(source, keys, cloned, 1, new FilterCondition(source.getKeyField()), SortOrder.DESCENDING);
		return records.isEmpty() ? null : (Vector)records.firstElement();
	}
	
	/** The first row matching filters, read in the keys columns, or null when none matches. */
	public Vector selectRow(Section source, Vector keys, Vector filters)
	{
		Vector records = queryFirst(source, keys, filters, 1);
		return records == null || records.isEmpty() ? null : (Vector)records.firstElement();
	}
	
	/**
	 * applyLookupDefault under the name the settings writers use: stores a setting's four level
	 * values (local, agent, company, default; a null removes that level's row).
	 */
	public void removeRecords(Setting setting, Vector levelValues)
	{
		applyLookupDefault(setting, levelValues);
	}
	
	/** queryFirstSorted under the name the gap search reads the codes in order by. */
	public Vector query(Section source, Vector keys, Vector sources, int maxRecords, FilterCondition orderBy, SortOrder sortOrder)
	{
		return queryFirstSorted(source, keys, sources, maxRecords, orderBy, sortOrder);
	}
	
	/** queryFirst under the name the line editor reads at most maxRecords rows by. */
	public Vector query(Section source, Vector keys, Vector sources, int maxRecords)
	{
		return queryFirst(source, keys, sources, maxRecords);
	}
	
	/** queryPaged under the name the agent-location playback reads its sorted rows by. */
	public Vector select(Section source, Vector keys, Vector sources, int length, int pageSize, Vector orderColumns, Vector orderDirections, boolean accessFlag, Boolean deleted, boolean distinct)
	{
		return queryPaged(source, keys, sources, length, pageSize, orderColumns, orderDirections, accessFlag, deleted, distinct);
	}
	
	/** queryRowsForParent under the name the code search field looks a typed code up by. */
	public Vector queryRows(AttachmentBaseTable source, Vector keys, NumericValue code, Vector criteria)
	{
		return queryRowsForParent(source, keys, code, criteria);
	}
	
	/** applyLookup under the name the importers store a counter setting's four level values by (the last is the default). */
	public void queryFlag(Setting setting, Vector levelValues, boolean useLock)
	{
		applyLookup(setting, levelValues, useLock);
	}
	
	/** readRecord under the name the weighing lookup uses: the keys columns (joins allowed) of the record keyValue. */
	public Vector findLinked(Section source, Vector keys, LongValue keyValue)
	{
		return readRecord(source, keys, keyValue);
	}
	
	/**
	 * The key of the first record of source (in key order) whose first field, its link to the
	 * parent record, holds keyValue, as a fiscal year's first journal entry; null when none does.
	 */
	public LongValue findLinkedId(Section source, LongValue keyValue)
	{
		Vector keys = new Vector();
		keys.add(new FilterCondition(source.getKeyField()));
		Vector sources = new Vector();
		sources.add(new FilterNode(new FilterCondition(source.getItem(0)), keyValue));
		Vector rows = queryOrderedFull(source, keys, sources, 1, new FilterCondition(source.getKeyField()), SortOrder.ASCENDING, false);
		return rows == null || rows.isEmpty() ? null : (LongValue)((Vector)rows.firstElement()).firstElement();
	}
	
	/** Copies the record keyValue of source into a new row with every stored field but the id; returns the new id. */
	public LongValue duplicateRecord(Section source, LongValue keyValue)
	{
		Vector fields = new Vector();
		Vector columns = new Vector();
		for(Object item : source.getItems())
		{
			if(item instanceof IdField) continue;
			fields.add(item);
			columns.add(new FilterCondition((Field)item));
		}
		return firstRecord(source, fields, readRecord(source, columns, keyValue), false);
	}
	
	/** duplicateRecord under the name the line editor imports chosen lines by. */
	public LongValue importRecord(Section source, LongValue keyValue)
	{
		return duplicateRecord(source, keyValue);
	}
}
