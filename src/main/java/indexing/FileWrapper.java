package indexing;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

/*
 * A data file and the channel its values are read through;
 * the channel is opened on first use, and again after it was closed
 */
public class FileWrapper {
	protected String fFileName;
	protected FileChannel fFileChannel;

	public FileWrapper(File file) {
		this(file.getPath());
	}

	public FileWrapper(String fileName) {
		fFileName = fileName;
	}

	public String getFileName() {
		return fFileName;
	}

	public FileChannel getFileChannel() throws IOException {
		if (fFileChannel == null || !fFileChannel.isOpen()) {
			fFileChannel = new RandomAccessFile(fFileName, "r").getChannel();
		}
		return fFileChannel;
	}
}
