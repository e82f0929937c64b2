/*
 * Defines the operations recorded in a change journal and replayed from it: creating containers,
 * finishing their initialisation, setting fields, and adding to lists and maps. Each operation has
 * a writing constructor, which resolves ids through the journal and adds up its encoded byte size,
 * and a reading constructor, which decodes the same layout from a Buffers. Every encoding starts
 * with one opcode word whose top four bits name the operation and whose low 28 bits carry one
 * argument, such as an id or a count. The write and execute methods then emit the operation or
 * apply it to the objects the reading journal holds by container id.
 */
package com.talmetra.cejournal;

import com.talmetra.cejournal.annotation.CEContainer;
import com.talmetra.cejournal.codec.AbstractCodec;
import com.talmetra.cejournal.codec.ObjectCodec;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.corebounce.collections.IdentityHashMap;
import org.corebounce.collections.IntList;
import org.corebounce.rcp.Log;
import org.corebounce.util.ClassUtilities;
import org.corebounce.util.TextUtilities;

public abstract class CEOperation {
	
	static final Log log = Activator.getDefault().log;

	static final boolean DBG = false;

	/**
	 * Marker for an absent value, used both as a type id (null value) and as an element count
	 * (value decodes to null).
	 */
	public static final int NULL = -1;

	/**
	 * Opcodes occupy only the bits under OP_MASK; OP_ARG_MASK leaves 28 bits for the argument that
	 * opcode() packs into the same word.
	 */
	public static final int OP_TRANSACTION 		= 0x10000000;

	public static final int OP_NEW_CONTAINER 	= 0x20000000;
	public static final int OP_SET_MEMBER 		= 0x30000000;
	public static final int OP_INIT_CONTAINER 	= 0x40000000;
	/**
	 * A flag bit inside the argument of OP_INIT_CONTAINER, not an opcode of its own; when set, the
	 * rest of the argument is a count of ids that follow.
	 */
	public static final int INIT_CONTAINERS 	= 0x08000000;
	public static final int OP_ADD_TO_LIST 		= 0x50000000;
	public static final int OP_REMOVE_FROM_LIST = 0x60000000;
	public static final int OP_ADD_TO_MAP 		= 0x70000000;
	public static final int OP_REMOVE_FROM_MAP 	= 0x80000000;
	public static final int OP_SET_MEMBERS 		= 0x90000000;
	public static final int OP_CHECKPOINT 		= 0xE0000000;
	public static final int OP_MASK 			= 0xF0000000;
	public static final int OP_ARG_MASK 		= 0x0FFFFFFF;

	
	/**
	 * Starts at 4 for the opcode word; writing constructors add the bytes of their payload so
	 * size() matches what write emits.
	 */
	protected int size = 4;

	public final int size() {
		return this.size;
	}

	public abstract void write(CEJournal writingState, Buffers bb) throws CETransactionException;

	public abstract Object execute(CEJournal readingState) throws CETransactionException;
	
	
	
	public static final class NewContainer extends CEOperation {
		
		/**
		 * A static counter, so ids are handed out across all journals in the process in creation
		 * order, starting at 1; the shown code never resets it.
		 */
		private static int containerId = 1;

		public int id;
		public Class<?> type;
		public int typeId;
		public Object value;

		
		/**
		 * preSerialize runs first, so the container can prepare itself before its type id is
		 * looked up and its id is taken.
		 */
		public NewContainer(CEJournal writingState, Object javaObject) {
			if (javaObject instanceof ICEContainer)
				((ICEContainer)javaObject).preSerialize(writingState);
			id = containerId++;
			type = javaObject.getClass();
			typeId = writingState.getObjectTypeId(javaObject);
			value = javaObject;
			// The payload is the 4-byte container id; the type id travels inside the opcode word.
			size += 4;
		}

		/**
		 * The type argument is the opcode's low bits, i.e. the type id. The container is built at
		 * once so that later operations in the same stream can find it by id.
		 */
		public NewContainer(CEJournal readingState, Buffers bb, int type) throws CETransactionException {
			try {
				this.id = bb.getInt();
				this.type = readingState.getType(type);
				this.typeId = type;
				execute(readingState);
			} catch (Exception e) {
				throw new CETransactionException(e);
			}
		}

		
		@Override
		public void write(CEJournal writingState, Buffers bb) {
			// Layout: one word with OP_NEW_CONTAINER and the type id, then the container id.
			opcode(bb, OP_NEW_CONTAINER, typeId);
			bb.putInt(id);
		}

		/**
		 * Empties an existing collection or map so that replayed add operations rebuild its
		 * contents instead of appending to old ones.
		 */
		private void init() {
			if (value instanceof Collection)
				((Collection)value).clear();
			if (value instanceof Map)
				((Map)value).clear();
		}
		
		@Override
		public Object execute(CEJournal readingState) throws CETransactionException {
			// A value is only present on the writing side; on the reading side a new instance is
			// made and registered under this id. Classes annotated as containers get the
			// constructor taking the journal; HashMap, IdentityHashMap and ArrayList get small
			// starting capacities; any other type needs a public no-argument constructor.
			if (value == null) {
				try {
					if (this.type.isAnnotationPresent(CEContainer.CLS_CEContainer))
						value = this.type.getConstructor(ObjectCodec.CTOR).newInstance(readingState);
					else if (this.type == ClassUtilities.CLS_HashMap)
						value = new HashMap(2);
					else if (this.type == ClassUtilities.CLS_IdentityHashMap)
						value = new IdentityHashMap(8);
					else if (this.type == ClassUtilities.CLS_ArrayList)
						value = new ArrayList(2);
					else
						value = this.type.newInstance();
					// register value
					readingState.register(this);
				} catch (Exception e) {
					throw new CETransactionException(e);
				}
			} else {
				init();
			}
			return value;
		}

		@Override
		public String toString() {
			return I18N.NEWCONTAINER_type_getName_id.value(type.getName(), id);
		}

	}
	
	
	
	public static final class InitContainer extends CEOperation {
		private IntList ids;

		public InitContainer(IntList list) {
			ids = list;
			// One id fits in the opcode word, so no payload is added; otherwise each id takes 4
			// bytes, e.g. 3 ids give 4 + 12 = 16 bytes, with the count held in the opcode
			// argument.
			size += ids.size()==1? 0 : ids.size()*4;
		}

		/**
		 * The header is the opcode argument. A single id is only read back as such while it is
		 * below 0x08000000, since that bit marks the counted form.
		 */
		public InitContainer(CEJournal readingState, Buffers bb, int header) {
			ids = new IntList();
			if ((header & INIT_CONTAINERS) != 0) {
				// Clearing the flag leaves the count, e.g. 0x08000003 yields 3 ids to read.
				int count = header & (~INIT_CONTAINERS);
				for (int i=0; i<count; i++) {
					ids.add(bb.getInt());
				}
			} else {
				ids.add(header);
			}
		}

		@Override
		public Object execute(CEJournal readingState) throws CETransactionException {
			// Calls postDeserialized on each listed container that implements ICEContainer, in
			// list order, and returns the first such container, or null if none is one.
			Object r = null;
			for (int i=0; i<ids.size(); i++) {
				Object object = readingState.getContainer(ids.get(i));
				if (object instanceof ICEContainer) {
					((ICEContainer)object).postDeserialized(readingState, readingState.getCurrentTransaction().getInitMonitor());
				if (r == null)
					r = object;
				}
			}
			return r;
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) {
			opcode(bb, OP_INIT_CONTAINER, ids.size()==1? ids.get(0) : ids.size()|INIT_CONTAINERS);
			if (ids.size()>1) 
				for (int i=0; i<ids.size(); i++)
					bb.putInt(ids.get(i));
		}
		
		@Override
		public String toString() {
			return "Init("+ids+')';
		}
		
	}
	
	
	
	public static final class SetMembers extends CEOperation {
		
		public int containerId;
		/**
		 * Holds three ints per member: element count, member name id and value type id, at offsets
		 * i*3, i*3+1 and i*3+2.
		 */
		public int[] countsIdsTypes;
		public Object[] values;
		public Field[] members;

		
		/**
		 * Only the first count entries of members and values are encoded. A null value is typed by
		 * the field's declared type. The fixed 8 bytes are the container id and the member count;
		 * each member adds its 12-byte triple and the codec's size.
		 */
		public SetMembers(CEJournal writingState, int javaObjectId, Field[] members, Object[] values, int count) throws CETransactionException {
			Class<?> valueClass;
			this.containerId = javaObjectId;
			this.members = members;
			this.values = values;
			countsIdsTypes = new int[count*3];
			size += 8;
			for (int i=0; i<count; i++) {
				valueClass = values[i] == null ? members[i].getType() : values[i].getClass();
				countsIdsTypes[i*3+0] = AbstractCodec.getElementCount(valueClass, values[i]);
				countsIdsTypes[i*3+1] = writingState.getId(this.members[i]);
				countsIdsTypes[i*3+2] = writingState.getId(valueClass);
				size += 12 + writingState.findCodec(valueClass).size(writingState, valueClass, values[i]);
			}
		}

		/**
		 * The opcode argument is unused here, since write always puts 0 there.
		 */
		public SetMembers(CEJournal readingState, Buffers bb, int op) throws CETransactionException {
			this.containerId = bb.getInt();
			int count = bb.getInt();
			if (count < 0)
				throw new CETransactionException("Invalid member count " + count + " for container " + containerId);
			IntList idsTypes = new IntList();
			List<Object> valueList = new ArrayList<Object>();
			List<Field> memberList = new ArrayList<Field>();
			for (int i=0; i<count; i++) {
				int elementCount = 0;
				int memberNameId = 0;
				int valueTypeId = 0;
				Object value = null;
				Field member = null;
				try {
					elementCount = bb.getInt();
					memberNameId = bb.getInt();
					valueTypeId = bb.getInt();
					Class<?> type = readingState.getType(valueTypeId);
					AbstractCodec codec = readingState.findCodec(type);
					// An element count of NULL decodes to null without reading a payload; array
					// types pass the count to decodeArray for their component type.
					value = type.isArray()? (elementCount==NULL? null : codec.decodeArray(readingState, bb, type.getComponentType(), elementCount)) : (elementCount==NULL? null : codec.decodeValue(readingState, bb, type));
					// A missing container leaves the member null, and execute passes the value to
					// an ILegacyHandler if the container is one.
					Object container = readingState.getContainer(containerId);
					// The field is looked up by name on the container's runtime class, so a
					// renamed or removed field leaves the member null.
					if (container != null)
						member = ClassUtilities.getFieldUnchecked(container.getClass(), readingState.getString(memberNameId));
				} catch (Exception e) {
					throw new CETransactionException(e);
				}
				idsTypes.add(elementCount);
				idsTypes.add(memberNameId);
				idsTypes.add(valueTypeId);
				valueList.add(value);
				memberList.add(member);
			}
			this.countsIdsTypes = new int[idsTypes.size()];
			for (int i=0; i<countsIdsTypes.length; i++)
				countsIdsTypes[i] = idsTypes.get(i);
			this.values = valueList.toArray();
			this.members = memberList.toArray(new Field[memberList.size()]);
		}

		@Override
		public Object execute(CEJournal readingState) throws CETransactionException {
			Object o = readingState.getContainer(containerId);
			// Fields that resolved are set directly. Otherwise the value is passed to the
			// container if it is an ILegacyHandler, along with the member name id. A
			// NullPointerException here means the container was not found. Any other failure, e.g.
			// a value the field cannot accept, also goes to the legacy handler before it becomes a
			// transaction error.
			for (int i=0; i<members.length; i++) {
				try {
					if (members[i] != null)
						members[i].set(o, values[i]);
					else if (o instanceof ILegacyHandler)
						((ILegacyHandler)o).handle(this, readingState, countsIdsTypes[3*i+1], values[i]);
				} catch (NullPointerException npe) {
					throw new CETransactionException("No object for " + this);
				} catch (Exception e) {
					if (o instanceof ILegacyHandler)
						((ILegacyHandler)o).handle(this, readingState, countsIdsTypes[3*i+1], values[i]);
					else
						throw new CETransactionException(e);
				}
			}
			return o;
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) throws CETransactionException {
			opcode(bb, OP_SET_MEMBERS, 0);
			bb.putInt(containerId);
			int count = countsIdsTypes.length/3;
			bb.putInt(count);
			Class<?> valueClass;
			for (int i=0; i<count; i++) {
				// The value class must be derived as in the constructor, so the same codec is used
				// that sized this entry.
				valueClass = values[i] == null ? members[i].getType() : values[i].getClass();
				bb.putInt(countsIdsTypes[i*3+0]);
				bb.putInt(countsIdsTypes[i*3+1]);
				bb.putInt(countsIdsTypes[i*3+2]);
				writingState.findCodec(valueClass).encodeArrayOrSimple(writingState, valueClass, values[i], bb);				
			}
		}

		@Override
		public String toString() {
			// Unresolved members print as type id and name id instead of class and field name.
			StringBuilder sb = new StringBuilder("SetMembers("+containerId+':');
			for (int i=0; i<countsIdsTypes.length/3; i++) {
				if (i!=0)
					sb.append(", ");
				if (members[i] != null)
					sb.append(members[i].getDeclaringClass().getName()+','+members[i].getName()+','+toString(values[i]));
				else
					sb.append(countsIdsTypes[i*3+2]+","+countsIdsTypes[i*3+1]+","+toString(values[i]));
			}
			sb.append(')');
			return sb.toString();
		}

	}
	
	
	
	public static final class SetMember extends CEOperation {
		
		public int containerId;
		public int memberId;
		public int memberTypeId;
		public Object value;
		public Field member;

		
		public SetMember(CEJournal writingState, int javaObjectId, Field member, Object value) throws CETransactionException {
			Class<?> valueClass = value == null ? member.getType() : value.getClass();
			this.containerId = javaObjectId;
			this.member = member;
			this.value = value;
			this.memberId = writingState.getId(this.member);
			this.memberTypeId = writingState.getId(valueClass);
			// The fixed 16 bytes are the container id, declaring class id, member id and member
			// type id; the element count goes in the opcode word.
			size += 16 + writingState.findCodec(valueClass).size(writingState, valueClass, value);
		}

		public SetMember(CEJournal readingState, Buffers bb, int op) throws CETransactionException {
			try {
				this.containerId = bb.getInt();
				// write emits the declaring class id, but reading resolves the field from the
				// container's runtime class, so the id is skipped.
				bb.position(bb.position()+4); // skip declaring class id
				this.memberId = bb.getInt();
				this.memberTypeId = bb.getInt();
				Class<?> type = readingState.getType(memberTypeId);
				AbstractCodec codec = readingState.findCodec(type);
				// Here op is the element count from the opcode word; NULL means the value decodes
				// to null.
				this.value = type.isArray()? (op==NULL? null : codec.decodeArray(readingState, bb, type.getComponentType(), op)) : (op==NULL? null : codec.decodeValue(readingState, bb, type));
				Object container = readingState.getContainer(containerId);
				if (container != null)
					this.member = ClassUtilities.getFieldUnchecked(container.getClass(), readingState.getString(memberId));
			} catch (Exception e) {
				throw new CETransactionException(e);
			}
		}

		@Override
		public Object execute(CEJournal readingState) throws CETransactionException {
			Object o = readingState.getContainer(containerId);
			try {
				if (member != null)
					member.set(o, value);
				else if (o instanceof ILegacyHandler)
					((ILegacyHandler)o).handle(this, readingState, memberId, value);
			} catch (NullPointerException npe) {
				throw new CETransactionException("No object for " + this);
			} catch (Exception e) {
				if (o instanceof ILegacyHandler)
					((ILegacyHandler)o).handle(this, readingState, memberId, value);
				else
					throw new CETransactionException(e);
			}
			return o;
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) throws CETransactionException {
			Class<?> valueClass = value == null ? member.getType() : value.getClass();
			// Layout: opcode word holding the element count, then container id, declaring class
			// id, member id, type id and the encoded value.
			opcode(bb, OP_SET_MEMBER, AbstractCodec.getElementCount(valueClass, value));
			bb.putInt(containerId);
			bb.putInt(writingState.getId(member.getDeclaringClass()));
			bb.putInt(memberId);
			bb.putInt(memberTypeId);
			writingState.findCodec(valueClass).encodeArrayOrSimple(writingState, valueClass, value, bb);
		}
		
		@Override
		public String toString() {
			return I18N.SETMEMBER_containerId_member_null_ERR_memberId_member_getDeclaringClass_getName_member_getName_toString_value.value(containerId, ':', member==null? I18N.ERR_memberId.value(memberId) : member.getDeclaringClass().getName()+','+member.getName(), ',', toString(value), ')');
		}

	}
	
	
	
	public static final class AddToList extends CEOperation {
		
		public int listId;
		public int idx;
		public int typeId;
		public Object value;
		/**
		 * Only used by toString, to show a value by its journal id when it has one.
		 */
		CEJournal stateForDebugOnly;
		AbstractCodec<?> codec;

		
		public AddToList(CEJournal writingState, int listId, int idx, Object value) throws CETransactionException {
			this.stateForDebugOnly = writingState;
			this.listId = listId;
			this.idx = idx;
			typeId = value == null ? NULL : writingState.getObjectTypeId(value);
			this.value = value;
			if (value != null) {
				codec = writingState.findCodec(value.getClass());
				// A non-null value adds index, type id and element count (12 bytes) plus its
				// encoding; a null value adds only index and type id, since no count or payload
				// follows.
				size += 12 + codec.size(writingState, value.getClass(), value);
			} else {
				size += 8;
			}
		}

		public AddToList(CEJournal readingState, Buffers bb, int op) throws CETransactionException {
			this.stateForDebugOnly = readingState;
			try {
				// The list id comes from the opcode word, so it must fit in the 28 argument bits.
				this.listId = op;
				this.idx = bb.getInt();
				this.typeId = bb.getInt();
				if (typeId != NULL) {
					int count = bb.getInt();
					Class<?> type = readingState.getType(typeId);
					codec = readingState.findCodec(type);
					this.value = type.isArray()? (count==NULL? null : codec.decodeArray(readingState, bb, type.getComponentType(), count)) : (count==NULL? null : codec.decodeValue(readingState, bb, type));
				} else {
					this.value = null;
				}
			} catch (Exception e) {
				throw new CETransactionException(e);
			}
		}

		@Override
		public Object execute(CEJournal readingState) throws CETransactionException {
			Object o = readingState.getContainer(listId);
			try {
				// A negative index, or a collection that is not a List, appends at the end instead
				// of inserting at a position.
				if (o instanceof List && idx>=0)
					((List)o).add(idx, value);
				else
					((Collection)o).add(value);
			} catch (NullPointerException npe) {
				throw new CETransactionException("No object for " + this);
			} catch (Exception e) {
				throw new CETransactionException(e);
			}
			return o;
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) throws CETransactionException {
			// Layout: opcode word holding the list id, index, type id, then element count and
			// encoded value when the type id is not NULL.
			opcode(bb, OP_ADD_TO_LIST, listId);
			bb.putInt(idx);
			bb.putInt(typeId);
			if (typeId != NULL) {
				bb.putInt(AbstractCodec.getElementCount(value.getClass(), value));
				codec.encodeArrayOrSimple(writingState, value.getClass(), value, bb);
			}
		}

		@Override
		public String toString() {
			return "AddToList("+listId+','+idx+','+toString(stateForDebugOnly, value)+')';
		}

	}
	
	
	
	public static final class RemoveFromList extends CEOperation {
		
		public int listId;
		public int index;

		
		public RemoveFromList(int listId, int idx) {
			this.listId = listId;
			this.index = idx;
			size += 4;
		}
		

		public RemoveFromList(CEJournal readingState, Buffers bb, int op) {
			this.listId = bb.getInt();
			this.index = op;
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) {
			opcode(bb, OP_REMOVE_FROM_LIST, index);
			bb.putInt(listId);
		}

		@Override
		public Object execute(CEJournal readingState) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString() {
			return "RemoveFromList("+listId+", "+index+')';
		}

	}
	
	
	
	public static final class AddToMap extends CEOperation {
		
		public int mapId;
		public int keyTypeId;
		public Object key;
		public int valueTypeId;
		public Object value;

		
		public AddToMap(CEJournal writingState, int id, Object key, Object value) throws CETransactionException {
			this.mapId = id;
			valueTypeId = value == null ? NULL : writingState.getObjectTypeId(value);
			keyTypeId = key == null ? NULL : writingState.getObjectTypeId(key);
			this.key = key;
			// The fixed 8 bytes are the key and value type ids; each non-null key or value adds a
			// 4-byte element count and its encoding.
			size += 8;
			if (key != null) {
				size += 4 + writingState.findCodec(key.getClass()).size(writingState, key.getClass(), key);
			}
			this.value = value;
			if (value != null) {
				size += 4 + writingState.findCodec(value.getClass()).size(writingState, value.getClass(), value);
			}
		}

		public AddToMap(CEJournal readingState, Buffers bb, int id) throws CETransactionException {
			try {
				this.mapId = id;
				this.keyTypeId = bb.getInt();
				this.valueTypeId = bb.getInt();
				// A NULL type id means no count or payload was written for that part, so nothing
				// more is read for it.
				if (keyTypeId != NULL) {
					int count = bb.getInt();
					Class<?> type = readingState.getType(keyTypeId);
					AbstractCodec codec = readingState.findCodec(type);
					this.key = type.isArray()? (keyTypeId==NULL? null : codec.decodeArray(readingState, bb, type.getComponentType(), count)) : (keyTypeId==NULL? null : codec.decodeValue(readingState, bb, type));
				} else {
					this.key = null;
				}
				if (valueTypeId != NULL) {
					int count = bb.getInt();
					Class<?> type = readingState.getType(valueTypeId);
					AbstractCodec codec = readingState.findCodec(type);
					this.value = type.isArray()? (valueTypeId==NULL? null : codec.decodeArray(readingState, bb, type.getComponentType(), count)) : (valueTypeId==NULL? null : codec.decodeValue(readingState, bb, type));
				} else {
					this.value = null;
				}
			} catch (Exception e) {
				throw new CETransactionException(e);
			}
		}

		@Override
		public Object execute(CEJournal readingState) throws CETransactionException {
			Object o = readingState.getContainer(mapId);
			try {
				((Map)o).put(key, value);
			} catch (NullPointerException npe) {
				throw new CETransactionException("No object for " + this);
			} catch (Exception e) {
				throw new CETransactionException(e);
			}
			return o;
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) throws CETransactionException {
			// Layout: opcode word holding the map id, key type id, value type id, then count and
			// payload for the key and for the value, each only when its type id is not NULL.
			opcode(bb, OP_ADD_TO_MAP, mapId);
			bb.putInt(keyTypeId);
			bb.putInt(valueTypeId);
			if (keyTypeId != NULL) {
				Class<?> valueClass = key.getClass();
				AbstractCodec codec = writingState.findCodec(valueClass);
				bb.putInt(AbstractCodec.getElementCount(valueClass, key));
				codec.encodeArrayOrSimple(writingState, valueClass, key, bb);
			}
			if (valueTypeId != NULL) {
				Class<?> valueClass = value.getClass();
				AbstractCodec codec = writingState.findCodec(valueClass);
				bb.putInt(AbstractCodec.getElementCount(valueClass, value));
				codec.encodeArrayOrSimple(writingState, valueClass, value, bb);
			}
		}
		
		@Override
		public String toString() {
			return "AddToMap("+mapId+','+toString(key)+'='+toString(value)+')';
		}

	}
	
	
	
	public static final class RemoveFromMap extends CEOperation {
		
		public RemoveFromMap(CEJournal readingState, Buffers bb, int op) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void write(CEJournal writingState, Buffers bb) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Object execute(CEJournal readingState) {
			throw new UnsupportedOperationException();
		}

	}

	
	
	/**
	 * The argument is masked to its low 28 bits before the opcode is combined, e.g. opcode(bb,
	 * OP_ADD_TO_LIST, 5) writes 0x50000005.
	 */
	public static final void opcode(Buffers bb, int opcode, int op) {
		bb.putInt(opcode | (op&(~OP_MASK)));
	}
	
	
	
	static String toString(Object x) {
		return toString(null, x);
	}
	
	/**
	 * Objects the journal has an id for print as that id; primitives, wrappers and arrays print
	 * their contents; anything else prints only its class name.
	 */
	static String toString(CEJournal journal, Object x) {
		if (x == null)
			return "null";
		if (journal != null && journal.getId(x) != null)
			return journal.getId(x).toString();
		if (ClassUtilities.isPrimitiveOrWrapper(x.getClass()) || (x.getClass().isArray()))
			return TextUtilities.toString(x);
		return x.getClass().getName();
	}

}
