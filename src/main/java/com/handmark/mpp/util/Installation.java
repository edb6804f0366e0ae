/*
 * Gives each installation a lasting id. On the first call a random UUID is written to a file in
 * the app's private files directory, then read back whole and cached in sID, so later calls in the
 * process skip the disk.
 */
package com.handmark.mpp.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id made once per installation and kept in a private file.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	/**
	 * Synchronized so that two first callers cannot both create or read the file at once. An
	 * IOException comes out as a RuntimeException, and sID then stays null, so the next call tries
	 * again.
	 */
	public synchronized static String id(Context context) {
		if (sID == null) {
			File file = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				sID = new String(bytes);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
