package com.talmetra.cejournal.codec;

import com.talmetra.cejournal.Buffers;
import com.talmetra.cejournal.CEJournal;
import com.talmetra.cejournal.CETransactionException;

import java.lang.reflect.Array;

import org.corebounce.util.ArrayUtilities;

public abstract class AbstractCodec<T> {

	protected T singleElement;
	protected Class<?> type;

	public AbstractCodec(T singleElement) {
		this.singleElement = singleElement;
		this.type = singleElement.getClass().getComponentType();
	}

	public boolean canHandle(Class<?> t) {
		if (t == type) {
			return true;
		}
		return false;
	}

	public static int getElementCount(Class<?> ct, Object value) {
		if (value == null)
			return -1;
		if (!ct.isArray())
			return 1;
		return Array.getLength(value);
	}

	/**
	 * Encodes values or arrays. For arrays of arrays, the element counts of
	 * the sub arrays are written first, null sub arrays are denoted with -1.
	 * 
	 * @param ct
	 * @param value
	 * @param buffers
	 * @throws CETransactionException
	 */
	public void encodeArrayOrSimple(CEJournal state, Class<?> ct, Object value,
			Buffers buffers) throws CETransactionException {
		// Requesting a null array etc?
		if (value == null)
			return;
		// Requesting a simple value?
		if (!ct.isArray()) {
			ArrayUtilities.set(singleElement, 0, value);
			this.encodeSimple(state, singleElement, buffers);
		} else {
			// Requesting an array of arrays?[][]
			if (ct.getComponentType().isArray()) {
				int numElem = Array.getLength(value);
				int[] lens = new int[numElem];
				for (int i = 0; i < numElem; i++) {
					lens[i] = this.getElementCount(ct.getComponentType(),
							ArrayUtilities.get(value, i));
				}
				buffers.put(lens);
				for (int i = 0; i < numElem; i++) {
					encodeArrayOrSimple(state, ct.getComponentType(),
							ArrayUtilities.get(value, i), buffers);
				}
				return;
			} else {
				// Requesting an array of simple values. int[]
				@SuppressWarnings("unchecked")
				T tVal = (T) value;
				this.encodeSimple(state, tVal, buffers);
			}
		}
	}

	/**
	 * Encodes with a leading count field. Null values are denoted with a -1.
	 * 
	 * @param ct
	 * @param value
	 * @param buffers
	 * @throws CETransactionException
	 */
	public void encodeArrayOrSimpleWithCount(CEJournal state, Class<?> ct,
			Object value, Buffers buffers) throws CETransactionException {
		// Requesting a null array etc?
		if (value == null) {
			buffers.putInt(-1);
			return;
		}
		// Requesting a simple value?
		if (!ct.isArray()) {
			buffers.putInt(1);
			ArrayUtilities.set(singleElement, 0, value);
			this.encodeSimple(state, singleElement, buffers);
		} else {
			// Requesting an array of arrays?[][]
			if (ct.getComponentType().isArray()) {
				int numElem = Array.getLength(value);
				buffers.putInt(numElem);
				int[] lens = new int[numElem];
				for (int i = 0; i < numElem; i++) {
					lens[i] = this.getElementCount(ct.getComponentType(),
							ArrayUtilities.get(value, i));
				}
				buffers.put(lens);
				for (int i = 0; i < numElem; i++) {
					encodeArrayOrSimple(state, ct.getComponentType(),
							ArrayUtilities.get(value, i), buffers);
				}
				return;
			} else {
				// Requesting an array of simple values. int[]
				@SuppressWarnings("unchecked")
				T tVal = (T) value;
				buffers.putInt(Array.getLength(value));
				this.encodeSimple(state, tVal, buffers);
			}
		}
	}

	/**
	 * Size in bytes of the encoding written by
	 * {@link #encodeArrayOrSimple(CEJournal, Class, Object, Buffers)}.
	 */
	public int size(CEJournal state, Class<?> ct, Object value)
			throws CETransactionException {
		if (value == null)
			return 0;
		if (!ct.isArray()) {
			ArrayUtilities.set(singleElement, 0, value);
			return this.simpleSizeAndIds(state, singleElement);
		}
		if (!ct.getComponentType().isArray()) {
			@SuppressWarnings("unchecked")
			T tVal = (T) value;
			return this.simpleSizeAndIds(state, tVal);
		}
		int numElem = Array.getLength(value);
		// One length int per sub array
		int result = numElem * 4;
		for (int i = 0; i < numElem; i++) {
			result += size(state, ct.getComponentType(),
					ArrayUtilities.get(value, i));
		}
		return result;
	}

	/**
	 * Encodes simple array types. E.g. int[],float[]
	 * 
	 * @param value
	 *            The values to encode
	 * @param buffers
	 * @throws CETransactionException
	 */
	protected abstract void encodeSimple(CEJournal state, T value,
			Buffers buffers) throws CETransactionException;

	/**
	 * Delivers a resulting container instance
	 * 
	 * @param state
	 *            the state corresponding
	 * @param buffers
	 *            The Buffer to read from
	 * @param ct
	 * @return
	 * @throws CETransactionException
	 */
	public Object decodeArrayOrSimpleWithLen(CEJournal state, Buffers buffers,
			Class<?> ct) throws CETransactionException {
		int count = buffers.getInt();
		// -1 == null element
		if (count == -1)
			return null;
		if (ct.isArray())
			return this.decodeArray(state, buffers, ct.getComponentType(), count);
		return ArrayUtilities.get(this.decodeSimple(state, buffers, ct, count), 0);
	}

	/**
	 * Delivers a resulting container instance
	 * 
	 * @param state
	 *            the state corresponding
	 * @param buffers
	 *            The Buffer to read from
	 * @param ct
	 * @return
	 * @throws CETransactionException
	 */
	public Object decodeArray(CEJournal state, Buffers buffers, Class<?> ct,
			int count) throws CETransactionException {
		if (count == -1)
			return null;
		if (!ct.isArray())
			return this.decodeSimple(state, buffers, ct, count);
		Object outterArr = Array.newInstance(ct, count);
		int[] sDims = new int[count];
		buffers.get(sDims);
		for (int i = 0; i < sDims.length; i++) {
			ArrayUtilities.set(outterArr, i,
					this.decodeArray(state, buffers, ct.getComponentType(),
							sDims[i]));
		}
		return outterArr;
	}

	public Object decodeValue(CEJournal state, Buffers buffers, Class<?> ct)
			throws CETransactionException {
		return ArrayUtilities.get(this.decodeSimple(state, buffers, ct, 1), 0);
	}

	/**
	 * Decodes simple array types. E.g. int[],float[]
	 * 
	 * @param ct
	 *            The component type that needs to be created
	 * @param size
	 *            The number of elements to read.
	 * @throws CETransactionException
	 */
	public abstract T decodeSimple(CEJournal state, Buffers buffers, Class<?> ct,
			int size) throws CETransactionException;

	public abstract int simpleSizeAndIds(CEJournal state, T value)
			throws CETransactionException;
}
