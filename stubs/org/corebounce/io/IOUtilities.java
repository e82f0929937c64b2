// Stand-in for the unserved org.corebounce library: only the members cejournal calls.
package org.corebounce.io;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class IOUtilities {
	private IOUtilities() {
	}

	/** Copies the file's bytes to out and leaves out open. */
	public static void copy(File file, OutputStream out) throws IOException {
		Files.copy(file.toPath(), out);
	}
}
