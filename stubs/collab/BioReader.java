/*
 * Stand-in for the collaborator's collab library (its GFF/WIG reader cannot be had):
 * reads GFF files in their order, and WIG files (plain, .gz or .zip, local or by URL)
 * for their track name and the form of their rows.
 */
package collab;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

public class BioReader {
	protected static Pattern m_NamePattern = Pattern.compile("name=(?:\"([^\"]*)\"|(\\S+))");
	protected static Pattern m_RowPattern = Pattern.compile("^(\\S+\\s+\\d+\\s+\\d+\\s+|\\d+\\s+)?[-+]?[0-9.]+([eE][-+]?\\d+)?\\s*$");
	protected Feature[] m_Features;
	protected String m_SampleName;

	public void readGFF(String fn) throws IOException {
		List<Feature> features = new ArrayList<Feature>();
		BufferedReader r = open(fn);
		String line;
		while ((line = r.readLine()) != null) {
			String[] fields = line.split("\t");
			if (line.startsWith("#") || fields.length < 8) {
				continue;
			}
			try {
				features.add(new Feature(fields));
			} catch (NumberFormatException e) {
				r.close();
				throw new IOException("Malformed GFF line in " + fn + ": " + line);
			}
		}
		r.close();
		m_Features = features.toArray(new Feature[features.size()]);
	}

	public Feature[] getFeatures() {
		return m_Features;
	}

	/*
	 * Reads a WIG file's track name; with doCheckRows, a malformed data row is an IOException.
	 * numBins and includeZeros concern the values, which this stand-in does not keep.
	 */
	public void readWIG(String fn, int numBins, boolean includeZeros, boolean doCheckRows) throws IOException {
		String name = fn.substring(fn.lastIndexOf('/') + 1);
		m_SampleName = name.replaceAll("\\.wig(\\.gz|\\.zip)?$", "");
		BufferedReader r = open(fn);
		String line;
		while ((line = r.readLine()) != null) {
			if (line.startsWith("track")) {
				Matcher m = m_NamePattern.matcher(line);
				if (m.find()) {
					m_SampleName = m.group(1) != null ? m.group(1) : m.group(2);
				}
			} else if (doCheckRows && !line.trim().isEmpty() && !line.startsWith("#") && !line.startsWith("browser")
					&& !line.startsWith("fixedStep") && !line.startsWith("variableStep") && !m_RowPattern.matcher(line).matches()) {
				r.close();
				throw new IOException("Malformed row in " + fn + ": " + line);
			}
		}
		r.close();
	}

	public String getSampleName() {
		return m_SampleName;
	}

	protected static BufferedReader open(String fn) throws IOException {
		InputStream in = fn.contains("://") ? new URL(fn).openStream() : new FileInputStream(fn);
		if (fn.endsWith(".gz")) {
			in = new GZIPInputStream(in);
		} else if (fn.endsWith(".zip")) {
			ZipInputStream zin = new ZipInputStream(in);
			zin.getNextEntry();
			in = zin;
		}
		return new BufferedReader(new InputStreamReader(in, "ISO-8859-15"));
	}
}
