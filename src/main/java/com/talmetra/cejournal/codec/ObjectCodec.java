/*
 * Encodes annotated objects as references: array elements become 4-byte journal ids, and decoding
 * fills an array of the requested element type with the container for each id. For an object
 * without an id, addToTransaction records a NewContainer operation, then a SetMembers operation
 * with those CEMember fields whose values differ from the journal's template for the class.
 * ICEContainer objects also get an init entry for the new id. canHandle checks that a class is
 * usable and throws if it is not.
 */
package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Activator;
import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CEOperation;
import com.talmetra.cejournal.CETransaction;
import com.talmetra.cejournal.CETransactionException;
import com.talmetra.cejournal.ICEContainer;
import com.talmetra.cejournal.annotation.CEContainer;
import com.talmetra.cejournal.annotation.CEMember;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.corebounce.collections.RefList;
import org.corebounce.rcp.Log;
import org.corebounce.util.ClassUtilities;
import org.corebounce.util.TextUtilities;
import org.eclipse.ui.services.IDisposable;

public class ObjectCodec extends AbstractCodec<Object[]> implements IContainerCodec<Object[]> {

	/**
	 * Parameter list of the public constructor that canHandle requires every handled class to
	 * have.
	 */
	public static final Class<?>[] CTOR = new Class[] { CEJournal.class };
	private final static Log log = Activator.getDefault().log;

	public ObjectCodec() {
		super(new Object[1]);
	}

	@Override
	public int addToTransaction(CEJournal journal, Object object) throws CETransactionException {
		if (journal.getId(object) != null)
			return journal.getId(object);

		final CETransaction tr = journal.getCurrentTransaction();
		final Class<?> cls = object.getClass();

		// create an operation that will create a new object
		CEOperation.NewContainer op = new CEOperation.NewContainer(journal, object);
		journal.register(op);
		tr.add(op);

		// add a set-members operation for this object

		// fill in which fields differ from the template
		final RefList setFields = new RefList(Field.class);
		final RefList setVals = new RefList(Object.class);
		try {
			for (Field field : ClassUtilities.getAllFields(cls)) {
				if (field.isAnnotationPresent(CEMember.class)) {

					// A template is fetched for each annotated field, and disposed after the
					// comparison when it is IDisposable, so a template is used for only one field
					// check.
					Object template = journal.getTemplate(journal, cls);
					// With no template every annotated field is recorded; otherwise only fields
					// that differ are, e.g. an int field holding 5 against a template holding 5 is
					// left out.
					if (template == null || !equals(field, object, template)) {
						setFields.add(field);
						setVals.add(field.get(object));
					}
					if (template instanceof IDisposable) {
						((IDisposable) template).dispose();
					}
				}
			}
		} catch (Exception e) {
			throw new CETransactionException(e);
		}

		// The field and value lists grow in step, so index i pairs a field with its value; both
		// are passed as arrays together with the count of entries.
		CEOperation.SetMembers setMembers = new CEOperation.SetMembers(journal, op.id, (Field[]) setFields._getArray(),
				(Object[]) setVals._getArray(), setFields.size());
		tr.add(setMembers);

		if (object instanceof ICEContainer)
			tr.addInit(op.id);

		return op.id;
	}

	private static boolean equals(Field field, Object object, Object template) {
		try {
			final Object v1 = field.get(object);
			final Object v2 = field.get(template);
			// The same reference, including both null, counts as equal. A field that is neither
			// primitive nor wrapper counts as changed unless it is the very same object, while
			// primitives and wrappers are compared with equals, e.g. boxed 3 against 3.
			if (v1 == v2)
				return true;
			if (!ClassUtilities.isPrimitiveOrWrapper(field.getType()))
				return false;
			else
				return v1.equals(v2);

		} catch (Throwable e) {
			log.severe("Could not compare " + object + " and " + template, e);
			return false;
		}
	}

	@Override
	public boolean canHandle(Class<?> p) {
		// canHandle never returns false: a class that lacks the CEContainer annotation, public
		// access or a CEJournal constructor causes an IllegalArgumentException, and the
		// constructor message lists the constructors the class does have.
		if (!p.isAnnotationPresent(CEContainer.CLS_CEContainer)) {
			throw new IllegalArgumentException(p.getName() + " must be annotated by "
					+ CEContainer.CLS_CEContainer.getName());
		}

		if ((p.getModifiers() & Modifier.PUBLIC) == 0) {
			throw new IllegalArgumentException(p.getName() + " must be public");
		}

		try {
			p.getConstructor(CTOR);
		} catch (Exception e) {
			throw new IllegalArgumentException(p.getName() + " must implement a public constructor that takes a "
					+ CEJournal.class.getName() + " argument. " + "Constructors:"
					+ TextUtilities.toString((Object[]) p.getConstructors()));
		}

		return true;
	}

	@Override
	protected void encodeSimple(final CEJournal journal, Object[] value, Buffers buf) throws CETransactionException {
		for (int i = 0; i < value.length; i++)
			buf.putInt(journal.getId(value[i]));
	}

	@Override
	public Object[] decodeSimple(final CEJournal journal, Buffers buffer, Class<?> elementType, int length) {
		final Object[] array = (Object[]) Array.newInstance(elementType, length);
		for (int i = 0; i < length; i++) {
			array[i] = journal.getContainer(buffer.getInt());
		}
		return array;
	}

	@Override
	public int simpleSizeAndIds(CEJournal journal, final Object[] values) throws CETransactionException {
		for (int i = 0; i < values.length; i++) {
			if (journal.getId(values[i]) == null) {
				journal.findContainerCodec(values[i].getClass()).addToTransaction(journal, values[i]);
			}
		}
		return values.length * 4;
	}
}
