/*
 * Wraps a ByteBuffer and adds bulk copies of int, long, float and double arrays that start at the
 * byte buffer's current position and then move it past the copied data. Int and float views are
 * made once. Long and double each get two views, one starting at the construction position and one
 * four bytes later, so eight-byte bulk copies work from any position that is a multiple of four.
 * Single values and byte arrays pass straight to the byte buffer.
 */
package com.talmetra.cejournal;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;

public final class Buffers {
	private ByteBuffer bb;
	private IntBuffer ib;
	private FloatBuffer fb;
	private LongBuffer lb0;
	private DoubleBuffer db0;
	private LongBuffer lb4;
	private DoubleBuffer db4;

	public Buffers(ByteBuffer bb) {
		this.bb = bb;
		ib = bb.asIntBuffer();
		fb = bb.asFloatBuffer();
		// For a starting position that is a multiple of four, both branches leave lb0/db0 starting
		// at a multiple of eight and lb4/db4 four bytes off it. The position is moved forward only
		// while the second pair is made, then restored.
		if (bb.position() % 8 == 0) {
			lb0 = bb.asLongBuffer();
			db0 = bb.asDoubleBuffer();
			bb.position(bb.position() + 4);
			lb4 = bb.asLongBuffer();
			db4 = bb.asDoubleBuffer();
			bb.position(bb.position() - 4);

		} else {
			lb4 = bb.asLongBuffer();
			db4 = bb.asDoubleBuffer();
			bb.position(bb.position() + 4);
			lb0 = bb.asLongBuffer();
			db0 = bb.asDoubleBuffer();
			bb.position(bb.position() - 4);
		}
	}

	private IntBuffer asIntBuffer() {
		ib.position(bb.position() / 4);
		return ib;
	}

	private FloatBuffer asFloatBuffer() {
		fb.position(bb.position() / 4);
		return fb;
	}

	/**
	 * View positions count elements, so the byte position is divided by eight. For example, built
	 * at position 0, lb4 starts at byte 4, and a byte position of 12 gives index 1, which is byte
	 * 4 + 8 = 12.
	 */
	private LongBuffer asLongBuffer() {
		if (bb.position() % 8 == 0) {
			lb0.position(bb.position() / 8);
			return lb0;
		}
		lb4.position(bb.position() / 8);
		return lb4;
	}

	private DoubleBuffer asDoubleBuffer() {
		if (bb.position() % 8 == 0) {
			db0.position(bb.position() / 8);
			return db0;
		}
		db4.position(bb.position() / 8);
		return db4;
	}

	public void get(final int[] dst) {
		// The view keeps its own position apart from the byte buffer's, so the byte position is
		// advanced by hand, four bytes per int.
		asIntBuffer().get(dst);
		bb.position(bb.position() + dst.length * 4);
	}

	public void get(final long[] dst) {
		asLongBuffer().get(dst);
		bb.position(bb.position() + dst.length * 8);
	}

	public void get(final float[] dst) {
		asFloatBuffer().get(dst);
		bb.position(bb.position() + dst.length * 4);
	}

	public void get(final double[] dst) {
		asDoubleBuffer().get(dst);
		bb.position(bb.position() + dst.length * 8);
	}

	public void put(int[] array) {
		asIntBuffer().put(array);
		bb.position(bb.position() + array.length * 4);
	}

	public void put(long[] array) {
		asLongBuffer().put(array);
		bb.position(bb.position() + array.length * 8);
	}

	public void put(float[] array) {
		asFloatBuffer().put(array);
		bb.position(bb.position() + array.length * 4);
	}

	public void put(double[] array) {
		asDoubleBuffer().put(array);
		bb.position(bb.position() + array.length * 8);
	}

	public void putInt(int value) {
		bb.putInt(value);
	}

	public int getInt() {
		return bb.getInt();
	}

	public void put(byte[] d) {
		bb.put(d);
	}

	public void put(byte d) {
		bb.put(d);
	}

	public void get(byte[] dst) {
		bb.get(dst);
	}

	public byte get() {
		return bb.get();
	}

	public int position() {
		return bb.position();
	}

	public byte[] array() {
		return bb.array();
	}

	public short getShort() {
		return bb.getShort();
	}

	public int capacity() {
		return bb.capacity();
	}

	public void clear() {
		bb.clear();
	}

	public double getDouble() {
		return bb.getDouble();
	}

	public void putDouble(double value) {
		bb.putDouble(value);
	}

	public float getFloat() {
		return bb.getFloat();
	}

	public void putFloat(float value) {
		bb.putFloat(value);
	}

	public long getLong() {
		return bb.getLong();
	}

	public void putLong(long value) {
		bb.putLong(value);
	}

	public void position(int position) {
		bb.position(position);
	}
}
