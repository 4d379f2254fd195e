/*
 * Appends log text to a per-writer, per-day file and wraps each line with the shared log format's
 * prefix and postfix. The first constructor call creates one daemon timer that runs LWLogTimer
 * every minute. refresh moves output to a new file once the date string changes.
 */
package lafx.ws.core.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;

import lafx.ws.core.config.LWConfiguration;
import lafx.ws.core.config.LWConfigurationException;
import lafx.ws.core.io.LWNullWriter;
import lafx.ws.support.file.LWFileUtil;
import lafx.ws.support.time.LWDate;

/**
 * /configuration/lafw/log/directory 아래 writer 이름과 날짜로 된 파일(예: info_20060101.log)에 로그를 남긴다.
 * 각 줄은 LWLog.logFormat의 prefix()와 postfix()로 감싼다.
 */
public class LWLogWriter extends LWLogPrintWriter {
	private static Timer timer = null;

	private String directory;
	private String name;
	private String date;
	private boolean lineStart = true;

	public LWLogWriter(int index, boolean autoflush) throws IOException, LWConfigurationException {
		super(new LWNullWriter(), autoflush);
		// The configured directory is normalized to end in one separator, so it can be joined
		// directly with the file name.
		this.directory = LWFileUtil.getCompleteLeadingSeperator(
				LWConfiguration.getInstance().get("/configuration/lafw/log/directory"));
		this.name = LWLog.writerNames[index];
		new File(directory).mkdirs();
		open();
		synchronized (LWLogWriter.class) {
			if (timer == null) {
				// A daemon thread, so the timer does not keep the JVM alive.
				timer = new Timer("LWLogTimer", true);
				timer.schedule(new LWLogTimer(), 60 * 1000, 60 * 1000);
			}
		}
	}

	private void open() throws IOException {
		this.date = LWDate.getDate();
		// Opened in append mode. Writer "info" on 20060101 writes to info_20060101.log.
		this.out = new FileWriter(directory + name + "_" + date + ".log", true);
	}

	/**
	 * 날짜가 바뀌었으면 새 날짜의 파일로 옮긴다.
	 */
	public void refresh(String logKey) throws IOException {
		synchronized (lock) {
			if (!date.equals(LWDate.getDate())) {
				// The old file is closed before open replaces out.
				out.close();
				open();
			}
		}
	}

	private void startLine() {
		if (lineStart) {
			lineStart = false;
			super.write(LWLog.logFormat.prefix());
		}
	}

	public void write(int c) {
		synchronized (lock) {
			startLine();
			super.write(c);
		}
	}

	public void write(char[] buf, int off, int len) {
		synchronized (lock) {
			startLine();
			super.write(buf, off, len);
		}
	}

	public void write(String s, int off, int len) {
		synchronized (lock) {
			startLine();
			super.write(s, off, len);
		}
	}

	public void println() {
		synchronized (lock) {
			startLine();
			super.write(LWLog.logFormat.postfix());
			super.println();
			// The next write starts a new line, so it writes the prefix again.
			lineStart = true;
		}
	}
}
