package lafx.ws.core.trace;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 한 host에서 실행중인 JVM마다 서로 다른 instance id를 준다.
 * java.io.tmpdir의 slot별 lock 파일 중 처음으로 잠근 slot 번호가 id이며, JVM이 끝날 때까지 잠금을 유지한다.
 */
public class LWInitLockControl {
	private static final int MAX_SLOT = 256;
	private static int slot = -1;
	private static FileLock lock = null;

	public LWInitLockControl() throws IOException {
		synchronized (LWInitLockControl.class) {
			for (int i = 0; slot < 0 && i < MAX_SLOT; i++) {
				File file = new File(System.getProperty("java.io.tmpdir"), "lafw_instance_" + i + ".lock");
				FileChannel channel = new RandomAccessFile(file, "rw").getChannel();
				lock = channel.tryLock();
				if (lock != null) {
					slot = i;
				} else {
					channel.close();
				}
			}
			if (slot < 0) {
				throw new IOException("No free instance slot in " + System.getProperty("java.io.tmpdir"));
			}
		}
	}

	/**
	 * @return instance id (2자리 16진수)
	 */
	public String getString() {
		String id = Integer.toHexString(slot);
		return id.length() == 1 ? "0" + id : id;
	}
}
