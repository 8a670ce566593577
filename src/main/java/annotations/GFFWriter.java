/*
 * Writes a list of gComponent objects to a file as text lines under a GFF version 3 header,
 * encoding each line as ISO-8859-15 and writing it through a FileChannel. write opens, fills and
 * closes its own file, while writeLine adds one line to a channel the caller already holds.
 */
package annotations;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.List;

public class GFFWriter {

	protected static Charset charset = Charset.forName("ISO-8859-15");
	/**
	 * Every call encodes through this single encoder, so characters outside ISO-8859-15 make
	 * encode throw CharacterCodingException.
	 */
	protected static CharsetEncoder encoder = charset.newEncoder();

	/*
	 * regions is assumed to already be sorted
	 */

	public void write(String fn, List<gComponent> regions) {
		
		try {
			FileOutputStream fos = new FileOutputStream(new File(fn));
			FileChannel oFc = fos.getChannel();
			CharBuffer start_cb = CharBuffer.wrap("##gff-version 3\n");
			oFc.write(encoder.encode(start_cb));
			gComponent r;
			for (int rIndex = 0; rIndex < regions.size(); rIndex++) {

				r = regions.get(rIndex);

				// Each region becomes one line from its toString, written in list order.
				String text = r.toString() + "\n";
				CharBuffer cb = CharBuffer.wrap(text);
				oFc.write(encoder.encode(cb));

			}
			oFc.close();
		} catch (FileNotFoundException e) {
			System.err.println("ClusterWriter:writeTree Error\n" + e);
			System.exit(1);
		} catch (IOException e) {
			// A CharacterCodingException is an IOException, so encoding failures also end here and
			// stop the program with status 1.
			System.err.println("ClusterWriter:writeTree Error\n" + e);
			System.exit(1);
		}

	}
	
	/**
	 * Unlike write, this leaves the channel open and only prints failures, so the caller keeps
	 * writing and must close the channel itself.
	 */
	public void writeLine(gComponent r, FileChannel oFc) {
		try {
			String text = r.toString() + "\n";
			CharBuffer cb = CharBuffer.wrap(text);
			oFc.write(encoder.encode(cb));
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
