package gData;

import bedGraph.IterableBedGraphParser;
import indexing.FileWrapper;
import indexing.LookupFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;

import org.jetbrains.bio.ScoredInterval;
import org.jetbrains.bio.big.BigWigFile;
import org.jetbrains.bio.big.WigSection;

import parser.IterableDataFileParser;
import stats.SampleStats;
import wig.IterableWigParser;
import wig.WigBufferIndexCalculator;
import wig.WigOverlap;

/*
 * A data track file (.wig holding bedGraph or fixed-step wig data, .wig.gz, .wig.zip, .bigWig, .bw):
 * gives its values over a region in a DataWindow, one value per position.
 * Chromosome names match with or without a leading "chr".
 */
public class DataTrack {
	protected FileWrapper fFileWrapper;
	protected String fSampleName;
	/**
	 * Keyed by chromosome with no "chr", since both parsers drop it.
	 */
	protected Map<String, List<LookupFeature>> fFeatures = new HashMap<String, List<LookupFeature>>();
	protected WigOverlap fOverlap = new WigOverlap(new WigBufferIndexCalculator());
	protected BigWigFile fBigWig;
	/**
	 * Maps a name without "chr" to the name as stored in the bigWig file.
	 */
	protected Map<String, String> fBigWigChroms = new HashMap<String, String>();

	public DataTrack(String fileName) throws IOException {
		File file = new File(fileName);
		if (!file.canRead()) {
			throw new IOException("Cannot read file: " + fileName);
		}
		if (fileName.endsWith(".bigWig") || fileName.endsWith(".bw")) {
			fFileWrapper = new FileWrapper(file);
			fSampleName = file.getName().replaceAll("\\.(bigWig|bw)$", "");
			// The callback passed here does nothing.
			fBigWig = BigWigFile.read(file.toPath(), () -> kotlin.Unit.INSTANCE);
			for (String chrom : fBigWig.getChromosomes().valueCollection()) {
				// If the file holds both "chr1" and "1", the later one read wins.
				fBigWigChroms.put(chrom.replaceFirst("^chr", ""), chrom);
			}
			// bigWig data is queried per call, so no features are loaded for it.
			return;
		}
		// the parsers map files into memory, so compressed files are unpacked first
		if (fileName.endsWith(".gz") || fileName.endsWith(".zip")) {
			InputStream in = new FileInputStream(file);
			if (fileName.endsWith(".gz")) {
				in = new GZIPInputStream(in);
			} else {
				ZipInputStream zin = new ZipInputStream(in);
				// Only the first zip entry is unpacked. An empty zip gives an empty file, which is
				// then rejected as unreadable.
				zin.getNextEntry();
				in = zin;
			}
			Path dir = Files.createTempDirectory("track");
			// The copy keeps the name minus its last suffix, so "a.wig.gz" becomes "a.wig" and the
			// format test below still sees ".wig".
			file = dir.resolve(file.getName().replaceAll("\\.(gz|zip)$", "")).toFile();
			try {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			// deleted at exit in reverse order: the file, then its folder
			dir.toFile().deleteOnExit();
			file.deleteOnExit();
		}
		fFileWrapper = new FileWrapper(file);
		IterableDataFileParser parser = new IterableBedGraphParser(fFileWrapper);
		// Both parsers share fFileWrapper. The bedGraph one is only a default, replaced when a
		// fixedStep line comes first.
		if (isFixedStep(file)) {
			parser = new IterableWigParser(fFileWrapper);
		}
		while (parser.hasNext()) {
			LookupFeature f = parser.next();
			if (!fFeatures.containsKey(f.getChr())) {
				fFeatures.put(f.getChr(), new ArrayList<LookupFeature>());
			}
			fFeatures.get(f.getChr()).add(f);
		}
		// A file with no parsable line gets the same message as an unreadable one.
		if (fFeatures.isEmpty()) {
			throw new IOException("Cannot read file: " + fileName);
		}
		// The sample name is read after the whole file has been parsed.
		fSampleName = parser.getSampleName();
	}

	// tells fixed-step wig data from bedGraph lines
	protected static boolean isFixedStep(File file) throws IOException {
		// Decides on the first line that is either a fixedStep header or looks like data. "track"
		// and "browser" lines are passed over, and an empty file counts as bedGraph.
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-15"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("fixedStep")) {
					return true;
				} else if (line.startsWith("chr") || line.matches("^\\S+\\s+\\d+\\s+\\d+\\s+\\S+\\s*$")) {
					return false;
				}
			}
			return false;
		} finally {
			r.close();
		}
	}

	public String getSampleName() {
		return fSampleName;
	}

	/*
	 * The values over chr:start-end (1-based, inclusive), one per position; positions with no data are 0.
	 * A region on strand 1 gives a reversed profile.
	 */
	public DataWindow getDataWindow(String chr, int strand, int start, int end) throws IOException {
		// One slot per position, so 101..200 gives 100 slots. The strand is left to DataWindow.
		DataWindow w = new DataWindow(fFileWrapper, fSampleName, chr, strand, start, end, 1, end - start + 1);
		chr = chr.replaceFirst("^chr", "");
		if (fBigWig != null) {
			if (fBigWigChroms.containsKey(chr)) {
				// start - 1 converts to 0-based. A half-open end already equals the inclusive
				// 1-based end, so end stays.
				for (WigSection s : fBigWig.query(fBigWigChroms.get(chr), start - 1, end)) {
					for (ScoredInterval i : kotlin.sequences.SequencesKt.asIterable(s.query(start - 1, end))) {
						// bigWig intervals are 0-based, half-open
						for (int p = Math.max(i.getStart() + 1, start); p <= Math.min(i.getEnd(), end); p++) {
							// The 0-based interval [99, 105) fills positions 100..105, clipped to
							// the window.
							w.addValue(p - start, i.getScore());
						}
					}
				}
			}
			return w;
		}
		if (fFeatures.containsKey(chr)) {
			for (LookupFeature f : fFeatures.get(chr)) {
				if (f.getEnd() < start || f.getStart() > end) {
					continue;
				}
				if (f.getType().equals("wig")) {
					// A wig feature is cut to the overlap before its values are read, so its value
					// list matches the cut range.
					f = fOverlap.getOverlap(f, chr, start, end);
				}
				// One value per position of f is asked for. A null list from a failed read leaves
				// these positions at 0.
				List<Float> values = f.computeValues(f.getEnd() - f.getStart() + 1);
				for (int p = Math.max(f.getStart(), start); values != null && p <= Math.min(f.getEnd(), end); p++) {
					w.addValue(p - start, values.get(p - f.getStart()));
				}
			}
		}
		return w;
	}

	/*
	 * Adds every value the track holds to the stats: one per bedGraph line, fixed-step value line or bigWig interval
	 */
	public void addAllValues(SampleStats stats) throws IOException {
		if (fBigWig != null) {
			for (String chrom : fBigWigChroms.values()) {
				for (WigSection s : fBigWig.query(chrom)) {
					for (ScoredInterval i : kotlin.sequences.SequencesKt.asIterable(s.query())) {
						stats.addData(i.getScore());
					}
				}
			}
			return;
		}
		for (List<LookupFeature> features : fFeatures.values()) {
			for (LookupFeature f : features) {
				// A wig feature gives one value per step, so 1..100 with step 10 gives 10. A
				// bedGraph line gives one value, however long it is.
				stats.addData(f.computeValues(f.getType().equals("wig") ? (f.getEnd() - f.getStart() + 1) / f.getStep() : 1));
			}
		}
	}
}
