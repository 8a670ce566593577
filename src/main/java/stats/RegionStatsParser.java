/*
 * Reads a stats file holding one line into a SampleStats. The whole file is mapped read-only,
 * decoded as ISO-8859-15 and split on newlines with a Scanner. The line must hold ten
 * comma-separated key=value fields in the order SampleStats.toString writes them. Values are taken
 * by position, and the key text before each '=' is not checked. A wrong field count, a line not
 * starting with "sample", a second line or a missing file ends the process, while other I/O errors
 * return null.
 */
package stats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Scanner;

public class RegionStatsParser {
	private static Charset charset = Charset.forName("ISO-8859-15");
	private static CharsetDecoder decoder = charset.newDecoder();

	public SampleStats readStats(String fName) {
		SampleStats stats = null;
		try {
			FileInputStream fis = new FileInputStream(new File(fName));
			FileChannel iFc = fis.getChannel();
			MappedByteBuffer bb = iFc.map(
					FileChannel.MapMode.READ_ONLY, 0L, iFc.size());
			// The whole mapped file is decoded into chars before the stream closes. A mapping
			// stays valid after its channel is closed, so closing here does not affect the decode.
			CharBuffer iCb = decoder.decode(bb);
			fis.close();
			Scanner s = new Scanner(iCb).useDelimiter("\n");

			int lineCount = 0;
			while (s.hasNext()) {
				String line = s.next();
				// Only the "sample" prefix is tested, so a line beginning "samples," is also
				// accepted.
				if (line.startsWith("sample")) {
					String fields[] = line.split(",");
					if (fields.length != 10) {
						System.err
								.println("WigMatrixStatsParser:readStats() Error\n"
										+ "Expect each line to have exactly 10 fields; found "
										+ fields.length);
						System.exit(1);
					}
					// split("=")[1] takes the text after the first '=' up to any second one, and a
					// field with no '=' throws ArrayIndexOutOfBoundsException.
					String sampleName = fields[0].split("=")[1];
					float padValue = Float.parseFloat(fields[1].split("=")[1]);
					// The pad value can only be set through this constructor.
					stats = new SampleStats(sampleName, padValue);
					stats.setCount(Long.parseLong(fields[2].split("=")[1]));
					stats.setMin(Float.parseFloat(fields[3].split("=")[1]));
					stats.setMax(Float.parseFloat(fields[4].split("=")[1]));
					stats.setMean(Double.parseDouble(fields[5].split("=")[1]));
					stats.setStdDev(Double.parseDouble(fields[6].split("=")[1]));
					stats.setFirstQuartile(Double.parseDouble(fields[7]
							.split("=")[1]));
					stats.setMedian(Double
							.parseDouble(fields[8].split("=")[1]));
					stats.setThirdQuartile(Double.parseDouble(fields[9]
							.split("=")[1]));

				} else {
					System.err
							.println("WigMatrixStatsParser:readStats() Error\n"
									+ "Expect each line to start with 'sample='");
					System.exit(1);
				}
				lineCount++;
				// The count is checked after the line is parsed, so a second line is fully parsed
				// before the process exits.
				if (lineCount > 1) {
					System.err.println(this.getClass()
							+ " error:\n"
							+ "Expect stats file to have exactly one line; found "
							+ lineCount);
					System.exit(1);
				}
			}
		} catch (FileNotFoundException x) {
			System.err.println("RegionStatsParser: Error: " + x);
			System.exit(1);
		} catch (IOException x) {
			System.err.println("RegionStatsParser: Error: " + x);
		}
		// Stays null when the file has no tokens or an IOException was caught.
		return stats;
	}
}
