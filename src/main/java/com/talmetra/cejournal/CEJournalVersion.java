/*
 * Major and minor journal version written into headers and checked when reading.
 */
package com.talmetra.cejournal;

public class CEJournalVersion {
	public static final int major = 10;
	public static final int minor = 1;
}
