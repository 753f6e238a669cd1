package com.projects.octopusPro.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Appends lines to log.txt at the root of external storage, the file UserSettingsActivity uploads
 * with "send logs". Callers put their own time stamp in the text. A write failure is ignored.
 */
public class Logs {

	private static Logs instance;

	private Logs() {
	}

	public static synchronized Logs GetInstance() {
		if (instance == null)
			instance = new Logs();
		return instance;
	}

	public synchronized void appendLog(String text) {
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(
					new File(Environment.getExternalStorageDirectory(), "log.txt"), true), "UTF-8");
			out.write(text);
			if (!text.endsWith("\n"))
				out.write("\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
