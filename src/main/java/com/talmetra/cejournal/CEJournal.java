/*
 * Keeps a journal of checkpoints plus a dictionary that gives strings and UUIDs integer ids, so
 * that serialized transactions can refer to type names, field names and UUIDs by id. A journal is
 * either read from a ByteBuffer (version header, dictionary, then checkpoints) or built in memory
 * and saved by write. write drops dictionary entries not marked as used, then emits the header,
 * the dictionary and each checkpoint, either to the stream or into a buffer. Type ids turn back
 * into classes through a rename table, a primitive-name table and class loaders, with failures
 * cached. The journal also caches codecs, template instances and the last registered object per
 * class, and keeps a stack of open transactions.
 */
package com.talmetra.cejournal;

import com.talmetra.cejournal.annotation.CEContainer;
import com.talmetra.cejournal.codec.AbstractCodec;
import com.talmetra.cejournal.codec.BitSetCodec;
import com.talmetra.cejournal.codec.BooleanCodec;
import com.talmetra.cejournal.codec.BooleanWrapperCodec;
import com.talmetra.cejournal.codec.ByteCodec;
import com.talmetra.cejournal.codec.ByteWrapperCodec;
import com.talmetra.cejournal.codec.CollectionCodec;
import com.talmetra.cejournal.codec.DoubleCodec;
import com.talmetra.cejournal.codec.DoubleWrapperCodec;
import com.talmetra.cejournal.codec.EnumCodec;
import com.talmetra.cejournal.codec.FloatCodec;
import com.talmetra.cejournal.codec.FloatWrapperCodec;
import com.talmetra.cejournal.codec.IContainerCodec;
import com.talmetra.cejournal.codec.IntCodec;
import com.talmetra.cejournal.codec.IntegerWrapperCodec;
import com.talmetra.cejournal.codec.LongCodec;
import com.talmetra.cejournal.codec.LongWrapperCodec;
import com.talmetra.cejournal.codec.MapCodec;
import com.talmetra.cejournal.codec.ObjectCodec;
import com.talmetra.cejournal.codec.RGBCodec;
import com.talmetra.cejournal.codec.StringCodec;
import com.talmetra.cejournal.codec.UUIDCodec;
import com.talmetra.cejournal.codec.UUIDCodec2;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.corebounce.collections.IdentityHashMap;
import org.corebounce.collections.SortedIntMap;
import org.corebounce.collections.StringHashMap;
import org.corebounce.rcp.Log;
import org.corebounce.util.ClassUtilities;
import org.corebounce.util.TextUtilities;
import org.corebounce.util.UUIDGen;
import org.eclipse.core.runtime.SubMonitor;

public class CEJournal {
	/**
	 * Only the presence of the system property counts, not its value; when it is set, the reading
	 * constructor neither rejects nor warns about newer versions.
	 */
	public static final boolean SKIP_VERSION_CHECK = System.getProperty("skipCEJVersionCheck") != null;
	static final Log log = Activator.getDefault().log;
	public static final int V_1_MAGIC = TextUtilities.toInt("CEJ1");
	public static final int V_2_MAGIC = TextUtilities.toInt("CEJ2");
	public static final int V_3_MAGIC = TextUtilities.toInt("CEJ3");

	public static final int VERSION_SIZE = 12;

	/**
	 * In the serialized dictionary the high bit of an id marks a UUID entry, and the low 31 bits
	 * carry the id itself.
	 */
	private static final int UUID_FLAG = 0x80000000;
	/**
	 * Five 4-byte header ints emitted by write: magic, major, minor, dictionary entry count and
	 * checkpoint count.
	 */
	private static final int BASE_SZ = 5 * 4;
	private int size = BASE_SZ;
	private List<CECheckPoint> checkPoints = new ArrayList<>();
	/**
	 * Holds the last object seen per class; insertion order matters because getObject scans the
	 * entries in this order.
	 */
	private LinkedHashMap<Class<?>, Object> objectHistory = new LinkedHashMap<>();

	/**
	 * TYPE_MAP turns old type names into current ones when ids are resolved; REVERSE_TYPE_MAP
	 * turns current names back into legacy ones when ids are assigned in getId(Class).
	 */
	public static Map<String, String> TYPE_MAP = new StringHashMap();
	public static Map<String, String> REVERSE_TYPE_MAP = new HashMap<>();
	static {
		renameType("com.talmetra.cga.CESingleDerivableSource", "com.talmetra.cga.AbstractDerivable");
		renameType("com.talmetra.cga.CESingleDerivableSource", "com.talmetra.cga.CEDerivable");
		// Several old types collapse onto a single replacement, so they can only be mapped
		// forward, not back.
		replaceType("com.talmetra.cga.CESingleDerivableSource", "com.talmetra.cga.CEDerivable", "com.talmetra.ceshape.CELot", "com.talmetra.ceshape.CEMesh", "com.talmetra.cestreet.CEStreetShape");
		replaceType("com.talmetra.ceshape.CEMeshLayer", "com.talmetra.cestreet.CEStreetShapeLayer", "com.talmetra.ceshape.CELotLayer");
	}
	/**
	 * Caches each id's resolved class, so name lookup and class loading run once per id.
	 */
	public SortedIntMap<Class<?>> id2type = new SortedIntMap<>();
	private Map<Class<?>, Object> cls2template = new IdentityHashMap<>();
	private OutputStream writer;
	private Buffers writeBuffer;
	private AbstractCodec<?>[] CODECS;
	private String fileName;
	/**
	 * Remembers failed class lookups by name, so getType rethrows the same exception instead of
	 * loading again.
	 */
	private Map<String, ClassNotFoundException> negativeCache = new HashMap<>();
	private int major = 0;
	private int minor = 0;
	private static String ErrorCEJVersion = I18N.CEJ_VERSION_IS_TOO_NEW_FOR_THIS_CITYENGINE_VERSION_AND_CAN_NOT_BE_READ.value();
	private static String WarningCEJVersion = I18N.CEJ_VERSION_IS_NEWER_THAN_THIS_CITYENGINE_VERSION_PROBLEMS_MIGHT_OCCUR.value();
	public static String WrongCEJFormat = "Wrong CEJ Format (Magic does not match).";

	private static void replaceType(String replacement, String... targets) {
		for(String target : targets) {
			TYPE_MAP.put(TextUtilities.intern(target), TextUtilities.intern(replacement));
		}
	}

	private static void renameType(String newName, String oldName) {
		TYPE_MAP.put(TextUtilities.intern(oldName), TextUtilities.intern(newName));
		REVERSE_TYPE_MAP.put(TextUtilities.intern(newName), TextUtilities.intern(oldName));
	}

	private Map<String, Integer> str2id = new StringHashMap();
	private Map<UUID, Integer> uuid2id = new HashMap<>();
	private SortedIntMap<String> id2str = new SortedIntMap<>();
	private SortedIntMap<UUID> id2uuid = new SortedIntMap<>();
	/**
	 * Encoded bytes of each dictionary entry created through getId, used by write to emit the
	 * dictionary.
	 */
	private SortedIntMap<byte[]> id2bstr = new SortedIntMap<>();
	private SortedIntMap<CECheckPoint> id2checkpoint = new SortedIntMap<>();
	private SortedIntMap<Object> id2container = new SortedIntMap<>();

	private IdentityHashMap<Object, Integer> container2id = new IdentityHashMap<>();
	/**
	 * Ids touched by getString, getUUID or getId; write keeps only these dictionary entries.
	 */
	private BitSet usedIds = new BitSet();
	/**
	 * Next id handed out by getId; it starts at 1 because -1 encodes null.
	 */
	private int idCnt = 1;
	/**
	 * Running byte size of the dictionary entries added by getId: 4 bytes for the id plus the
	 * encoded bytes.
	 */
	private int dictSize;

	private Deque<CETransaction> transactionStack = new ArrayDeque<>();

	public CEJournal() {
		this(ClassUtilities.EMPTY_ObjectA);
	}

	public CEJournal(Object[] objectHistory) {
		this.CODECS = CODECS2;
		for(Object ref : objectHistory) {
			this.objectHistory.put(ref.getClass(), ref);
		}
		// Seeds one checkpoint so that currentCheckPoint has a target before any is added.
		checkPoints.add(new CECheckPoint(null));
	}

	public CEJournal(OutputStream writer) {
		this.CODECS = CODECS2;
		this.writer = writer;
		// A 4 MiB buffer reused by resetBuffer; it grows when a header and dictionary need more
		// room.
		this.writeBuffer = new Buffers(ByteBuffer.allocate(4 * 1024 * 1024));
		checkPoints.add(new CECheckPoint(null));
	}

	public CEJournal(ByteBuffer bb) throws CETransactionException {
		this(bb, ClassUtilities.EMPTY_ObjectA);
	}

	public CEJournal(ByteBuffer bb, Object[] objectHistory) throws CETransactionException {
		this(bb, SubMonitor.convert(null), "", objectHistory);
	}

	public static String createMajorErrorString(int major, int minor) {
		return ErrorCEJVersion + createVersionsString(major, minor);
	}

	private static String createVersionsString(int major, int minor) {
		return " (" + major + "." + minor + " > " + CEJournalVersion.major + "." + CEJournalVersion.minor + ")";
	}

	/**
	 * Compares major first, then minor; for example, 10.1 is older than 10.2, while 11.0 is not
	 * older than 10.5.
	 */
	public boolean isOlderThan(int major, int minor) {
		if(this.major < major) {
			return true;
		} else if(this.major == major) {
			if(this.minor < minor) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Reads the version, chooses the codec table, checks compatibility, then loads the dictionary
	 * and finally each checkpoint in order.
	 */
	public CEJournal(ByteBuffer bb, SubMonitor monitor, String fileName, Object[] objectHistory) throws CETransactionException {
		this.fileName = fileName;
		Buffers buffer = new Buffers(bb);
		for(Object ref : objectHistory) {
			this.objectHistory.put(ref.getClass(), ref);
		}
		int[] versions = readVersion(buffer);
		major = versions[0];
		minor = versions[1];

		// The two codec tables differ only in their UUID codec; a V3 header that carries major 0
		// is rejected here.
		if(major == 1) {
			this.CODECS = CODECS1;
		} else if(major >= 2) {
			this.CODECS = CODECS2;
		} else {
			throw new IllegalArgumentException(WrongCEJFormat);
		}
		// A newer major aborts the load, while a newer minor within the same major only logs a
		// warning.
		if(!SKIP_VERSION_CHECK) {
			if(major > CEJournalVersion.major) {
				throw new IllegalArgumentException(createMajorErrorString(major, minor));
			}
			if(major == CEJournalVersion.major) {
				if(minor > CEJournalVersion.minor) {
					log.warning(WarningCEJVersion + createVersionsString(major, minor));
				}
			}
		}
		// Majors above 3 store dictionary strings in the wide encoding.
		boolean wide = major > 3;

		// dictionary
		int cnt = buffer.getInt();
		while(--cnt >= 0) {
			int id = buffer.getInt();
			// With the flag set, the entry is a UUID stored under the id with the flag masked off;
			// otherwise it is a string.
			if((id & UUID_FLAG) != 0) {
				put(id & (~UUID_FLAG), UUIDCodec2.fromBytes(buffer));
			} else {
				put(id, StringCodec.fromAlignedBytes(wide, buffer));
			}
		}
		// This local shadows the field and holds the checkpoint count; the monitor receives one
		// work unit per checkpoint.
		int size = buffer.getInt();
		if(major < 2) {
			monitor.setTaskName(I18N.CONVERTING_fileName_TO_NEW_FORMAT.value(fileName));
		}
		monitor.setWorkRemaining(size);
		while(--size >= 0) {
			add(new CECheckPoint(this, buffer, monitor.newChild(1)));
		}
	}

	public void add(CECheckPoint point) {
		checkPoints.add(point);
	}

	public void add(CETransaction transaction) throws CETransactionException {
		currentCheckPoint().add(transaction);
	}

	public CECheckPoint currentCheckPoint() {
		return checkPoints.get(checkPoints.size() - 1);
	}

	/**
	 * Drops an id from both directions of the string and UUID maps and removes its encoded bytes.
	 */
	private void removeId(int id) {
		str2id.remove(id2str.remove(id));
		uuid2id.remove(id2uuid.remove(id));
		id2bstr.remove(id);
	}

	public void write(ByteBuffer bb) throws CETransactionException {
		BitSet toRemove = new BitSet();
		for(int i : id2str.keySet()) {
			toRemove.set(i);
		}
		for(int i : id2uuid.keySet()) {
			toRemove.set(i);
		}
		// Keeps only ids that are in the dictionary but never marked used; for example, entries
		// {1,2,3} with used {1,3} leave 2 to be removed.
		toRemove.andNot(usedIds);
		for(int i = toRemove.nextSetBit(0); i >= 0; i = toRemove.nextSetBit(i + 1)) {
			removeId(i);
		}
		// The reused buffer is sized for the header plus the dictionary only, because with a
		// writer the checkpoints stream out separately.
		Buffers buffer = bb != null ? new Buffers(bb) : resetBuffer(BASE_SZ + dictSize);
		buffer.putInt(V_3_MAGIC);
		buffer.putInt(CEJournalVersion.major);
		buffer.putInt(CEJournalVersion.minor);
		// A single count covers string and UUID entries together; the reader tells them apart by
		// the flag bit.
		buffer.putInt(id2str.size() + id2uuid.size());
		for(int i : id2str.keySet()) {
			buffer.putInt(i);
			buffer.put(id2bstr.get(i));
		}
		for(int i : id2uuid.keySet()) {
			buffer.putInt(i | UUID_FLAG);
			buffer.put(id2bstr.get(i));
		}
		buffer.putInt(checkPoints.size());
		if(writer != null) {
			// The header and dictionary are flushed first, then each checkpoint writes itself
			// straight to the stream.
			writeBuffer(buffer, writer);
			for(CECheckPoint point : checkPoints) {
				point.write(this, writer);
			}
		} else {
			for(CECheckPoint point : checkPoints) {
				point.write(this, buffer);
			}
		}
	}

	public int size() {
		// Adds the dictionary bytes and every checkpoint's size to the base header size.
		int sz = size + dictSize;
		for(CECheckPoint point : checkPoints) {
			sz += point.size();
		}
		return sz;
	}

	@Override
	public String toString() {
		return "CEJournal" + checkPoints;
	}

	public void pushCurrentTransaction(CETransaction transaction) {
		transactionStack.push(transaction);
	}

	/**
	 * ArrayDeque.pop throws when the stack is empty, while getCurrentTransaction's peek returns
	 * null.
	 */
	public CETransaction popCurrentTransaction() {
		return transactionStack.pop();
	}

	public CETransaction getCurrentTransaction() {
		return transactionStack.peek();
	}

	private void put(int id, String str) {
		// Interning lets string lookups share one instance per name.
		String intern = TextUtilities.intern(str);
		id2str.put(id, intern);
		str2id.put(intern, id);
	}

	private void put(int id, UUID uuid) {
		id2uuid.put(id, uuid);
		uuid2id.put(uuid, id);
	}

	/**
	 * Resolves in order: id cache, dictionary name (marking the id used), TYPE_MAP rename,
	 * primitive names, negative cache, Class.forName, then the global class loader.
	 */
	public Class<?> getType(int id) throws ClassNotFoundException {
		Class<?> cls = id2type.get(id);
		if(cls == null) {
			String name = getString(id);
			if(TYPE_MAP.containsKey(name)) {
				name = TYPE_MAP.get(name);
			}
			cls = NAME2PRIMITIVE.get(name);
			if(cls == null) {
				ClassNotFoundException cnfe = negativeCache.get(name);
				if(cnfe != null) {
					throw cnfe;
				}
				try {
					cls = Class.forName(name);
				} catch(ClassNotFoundException ce) {
					try {
						cls = ClassUtilities.getGlobalClassloader().loadClass(name);
					} catch(ClassNotFoundException e) {
						negativeCache.put(name, e);
						throw e;
					}
				}
			}
			// Successful results are cached under the id, so later calls skip all lookups.
			id2type.put(id, cls);
		}
		return cls;
	}

	private static final HashMap<String, Class<?>> NAME2PRIMITIVE = new HashMap<>();
	static {
		NAME2PRIMITIVE.put("boolean", boolean.class);
		NAME2PRIMITIVE.put("byte", byte.class);
		NAME2PRIMITIVE.put("short", short.class);
		NAME2PRIMITIVE.put("int", int.class);
		NAME2PRIMITIVE.put("long", long.class);
		NAME2PRIMITIVE.put("float", float.class);
		NAME2PRIMITIVE.put("double", double.class);
	}

	public void register(CEOperation.NewContainer newContainer) {
		if(newContainer.value == null) {
			throw new NullPointerException("container.value = null");
		}
		Class<?> cls = newContainer.value.getClass();
		// Removing before putting moves the class to the end of the LinkedHashMap's insertion
		// order.
		objectHistory.remove(cls);
		objectHistory.put(cls, newContainer.value);
		container2id.put(newContainer.value, newContainer.id);
		id2container.put(newContainer.id, newContainer.value);
	}

	public void register(CECheckPoint checkpoint) {
		id2checkpoint.put(checkpoint.id, checkpoint);
	}

	/**
	 * An id of -1 stands for null; every non-negative id is marked used so that write keeps its
	 * entry.
	 */
	public String getString(int id) {
		if(id >= 0) {
			usedIds.set(id);
		}
		return id == -1 ? null : id2str.get(id);
	}

	public UUID getUUID(int id) {
		if(id >= 0) {
			usedIds.set(id);
		}
		return id == -1 ? null : id2uuid.get(id);
	}

	public CECheckPoint getCheckpoint(int id) {
		return id2checkpoint.get(id);
	}

	public Object getContainer(int id) {
		return id2container.get(id);
	}

	public Integer getId(Object container) {
		return container2id.get(container);
	}

	/**
	 * A CEDerivable is written under the id of the concrete type that matches its layer's class;
	 * any reflection failure or unknown layer falls back to the object's own class.
	 */
	public int getObjectTypeId(Object container) {
		Class<? extends Object> containerClass = container.getClass();
		if("com.talmetra.cga.CEDerivable".equals(containerClass.getName())) {
			try {
				Method method = containerClass.getMethod("getLayer");
				Object layer = method.invoke(container);
				String name = layer.getClass().getName();
				if("com.talmetra.ceshape.CELotLayer".equals(name)) {
					return getId("com.talmetra.ceshape.CELot");
				} else if("com.talmetra.ceshape.CEMeshLayer".equals(name)) {
					return getId("com.talmetra.ceshape.CEMesh");
				} else if("com.talmetra.cestreet.CEStreetShapeLayer".equals(name)) {
					return getId("com.talmetra.cestreet.CEStreetShape");
				}
			} catch(Throwable ex) {
				// ignore
			}
		}
		return getId(containerClass);
	}

	/**
	 * Logs an error when the class name is an old name in TYPE_MAP, then swaps in the legacy name
	 * from REVERSE_TYPE_MAP. For example, CESingleDerivableSource is stored as
	 * com.talmetra.cga.CEDerivable, because the second renameType overwrote the first mapping.
	 */
	public int getId(Class<?> value) {
		String intern = TextUtilities.intern(value.getName());
		if(TYPE_MAP.containsKey(intern)) {
			log.severe(new StringBuilder("Type ").append(intern).append(" is remapped to ").append(TYPE_MAP.get(intern)).append(" and can no longe be used.").toString());
		}
		intern = REVERSE_TYPE_MAP.get(intern);
		if(intern == null) {
			intern = TextUtilities.intern(value.getName());
		}
		return getId(intern);
	}

	public int getId(Field field) {
		return getId(field.getName());
	}

	public int getId(Enum<?> value) {
		return getId(value == null ? null : value.name());
	}

	/**
	 * Null maps to -1; a new string gets the next idCnt, its encoded bytes and a dictSize increase
	 * of 4 plus their length.
	 */
	public int getId(String value) {
		if(value == null) {
			return -1;
		}
		Integer id = str2id.get(value);
		if(id == null) {
			id = Integer.valueOf(idCnt++);
			byte[] bstr = StringCodec.toAlignedBytes(value);
			id2bstr.put(id.intValue(), bstr);
			dictSize += 4 + bstr.length;
			put(id.intValue(), value);
			usedIds.set(id.intValue());
		}
		return id.intValue();
	}

	/**
	 * Works like the string variant, but stores the UUID's byte form.
	 */
	public int getId(UUID value) {
		if(value == null) {
			return -1;
		}
		Integer id = uuid2id.get(value);
		if(id == null) {
			id = Integer.valueOf(idCnt++);
			byte[] bstr = UUIDGen.asBytes(value);
			id2bstr.put(id.intValue(), bstr);
			dictSize += 4 + bstr.length;
			put(id.intValue(), value);
			usedIds.set(id.intValue());
		}
		return id.intValue();
	}

	/**
	 * Tries the exact class first, then scans for a subclass entry; when several match, the last
	 * in insertion order wins because the loop does not stop.
	 */
	public <T> T getObject(Class<T> cls) {
		Object store = objectHistory.get(cls);
		if(store == null) {
			for(Map.Entry<Class<?>, Object> entry : objectHistory.entrySet()) {
				if(cls.isAssignableFrom(entry.getKey())) {
					store = entry.getValue();
				}
			}
		}
		return (T) store;
	}

	/**
	 * Grows to the larger of double the capacity and the requested size, then clears it for reuse.
	 */
	Buffers resetBuffer(int size) {
		if(writeBuffer.capacity() < size) {
			writeBuffer = new Buffers(ByteBuffer.allocate(Math.max(writeBuffer.capacity() * 2, size)));
		}
		writeBuffer.clear();
		return writeBuffer;
	}

	/**
	 * Writes the bytes from 0 up to the current position and wraps any failure in
	 * CETransactionException.
	 */
	static void writeBuffer(Buffers buffer, OutputStream writer) throws CETransactionException {
		try {
			writer.write(buffer.array(), 0, buffer.position());
		} catch(Throwable e) {
			throw new CETransactionException(e);
		}
	}

	public boolean hasWriter() {
		if(writer != null) {
			return true;
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Object getTemplate(CEJournal journal, Class<?> cls) {
		Object instance = cls2template.get(cls);
		if(instance == null) {
			try {
				if(cls.isAnnotationPresent(CEContainer.CLS_CEContainer)) {
					instance = cls.getConstructor(ObjectCodec.CTOR).newInstance(journal);
				} else {
					instance = cls.newInstance();
				}
				cls2template.put(cls, instance);
			} catch(Throwable e) {
				cls2template.put(cls, null);
			}
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> Collection<T> getAndPurgeTemplates(Class<T> type) {
		List<T> result = new ArrayList<>();
		for(Iterator<Object> it = cls2template.values().iterator(); it.hasNext();) {
			Object object = it.next();
			if(type.isInstance(object)) {
				result.add((T) object);
				it.remove();
			}
		}
		return result;
	}

	private final Map<Class<?>, AbstractCodec<?>> CLS2CODEC = new IdentityHashMap<>();

	/**
	 * The first codec in array order whose canHandle accepts the component type wins, so earlier
	 * entries take precedence; only matches are cached, and no match returns null.
	 */
	public AbstractCodec<?> findCodec(Class<?> cls) {
		AbstractCodec<?> codec = CLS2CODEC.get(cls);
		if(codec == null) {
			for(AbstractCodec<?> element : CODECS) {
				if(element.canHandle(ClassUtilities.getComponentType(cls))) {
					codec = element;
					CLS2CODEC.put(cls, codec);
					break;
				}
			}
		}
		return codec;
	}

	public IContainerCodec<?> findContainerCodec(Class<?> cls) {
		AbstractCodec<?> codec = findCodec(cls);
		// A null result from findCodec also fails this check, so unknown classes raise this
		// exception.
		if(!(codec instanceof IContainerCodec)) {
			throw new IllegalArgumentException("No codec for " + cls.getName());
		}
		return (IContainerCodec<?>) codec;
	}

	private static final AbstractCodec<?>[] CODECS1 = new AbstractCodec[] { new BooleanCodec(), new BooleanWrapperCodec(), new ByteCodec(), new ByteWrapperCodec(), new IntCodec(), new IntegerWrapperCodec(), new FloatCodec(), new FloatWrapperCodec(), new DoubleCodec(), new DoubleWrapperCodec(), new LongCodec(), new LongWrapperCodec(), new EnumCodec(), new UUIDCodec(), new StringCodec(), new CollectionCodec(), new MapCodec(), new RGBCodec(), new BitSetCodec(), new ObjectCodec() };
	private static final AbstractCodec<?>[] CODECS2 = new AbstractCodec[] { new BooleanCodec(), new BooleanWrapperCodec(), new ByteCodec(), new ByteWrapperCodec(), new IntCodec(), new IntegerWrapperCodec(), new FloatCodec(), new FloatWrapperCodec(), new DoubleCodec(), new DoubleWrapperCodec(), new LongCodec(), new LongWrapperCodec(), new EnumCodec(), new UUIDCodec2(), new StringCodec(), new CollectionCodec(), new MapCodec(), new RGBCodec(), new BitSetCodec(), new ObjectCodec() };

	public String getFileName() {
		return fileName;
	}

	public static int getMaxEncodableStringLength() {
		return StringCodec.getMaxEncodableStringLength();
	}

	// return major,minor
	public static int[] readVersion(Buffers buffer) {
		int major = 0;
		int minor = 0;
		int magic = buffer.getInt();
		if(magic != V_1_MAGIC && magic != V_2_MAGIC && magic != V_3_MAGIC) {
			throw new IllegalArgumentException(WrongCEJFormat);
		}
		if(magic == V_1_MAGIC) {
			major = 1;
		} else if(magic == V_2_MAGIC) {
			major = 2;
		}
		if(magic == V_3_MAGIC) {
			major = buffer.getInt();
			minor = buffer.getInt();
		}
		return new int[] { major, minor };
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}
}
