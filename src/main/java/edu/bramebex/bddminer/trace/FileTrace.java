/*
 * Presents a readable file as a Trace. The constructor rejects unreadable files once, and each
 * openReader call opens a fresh IOTraceReader over the file, decompressing it as gzip when its
 * name ends in .gz.
 */
package edu.bramebex.bddminer.trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class FileTrace implements Trace
{
	private final File traceFile;


	public FileTrace(String path)
	{
		this(new File(path));
	}

	public FileTrace(File traceFile)
	{
		System.out.println("traceFile: " + traceFile);
		if (!traceFile.canRead())
			throw new IllegalArgumentException("Trace file not readable: " + traceFile);

		this.traceFile = traceFile;
	}

	@Override
	public TraceReader openReader()
	{
		try{
		if (traceFile.getName().endsWith(".gz")) {
			FileInputStream in = new FileInputStream(traceFile);
			try {
				return new IOTraceReader(new GZIPInputStream(in));
			} catch (IOException e) {
				// Building the GZIPInputStream reads the gzip header and can fail, so the raw
				// stream is closed before rethrowing.
				in.close();
				throw e;
			}
		} else
			return new IOTraceReader(new FileInputStream(traceFile));
		} catch (IOException e) {
			// Any IOException from opening is rethrown unchecked, because openReader declares
			// none.
			throw new RuntimeException("Caught FileNotFoundException despite the fact that File.canRead() returned true: ", e);
		}
	}

}
