package annotations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Reads a SAGE count file: tab-separated text, a header line naming the columns
 * (chrom, start, end, then one column per sample), then one line per region:
 *   chrom	start	end	sample1	sample2 ...
 *   chr1	1000	1020	12	0
 */
public class CustomH1SageParser {

	/*
	 * For each sample, its count per region
	 */
	public Map<String, Map<gComponent, Integer>> readFile(String fn) {
		Map<String, Map<gComponent, Integer>> counts = new LinkedHashMap<String, Map<gComponent, Integer>>();
		try {
			List<String> lines = Files.readAllLines(Paths.get(fn));
			String[] samples = lines.get(0).split("\t");
			for (int s = 3; s < samples.length; s++) {
				counts.put(samples[s], new HashMap<gComponent, Integer>());
			}
			for (String line : lines.subList(1, lines.size())) {
				String[] fields = line.split("\t");
				gComponent region = new gComponent(fields[0], "sage", "tag", Integer.valueOf(fields[1]), Integer.valueOf(fields[2]), 0);
				for (int s = 3; s < fields.length; s++) {
					counts.get(samples[s]).put(region, Integer.valueOf(fields[s]));
				}
			}
		} catch (IOException e) {
			System.err.println("Error: Cannot read file " + fn);
			System.exit(0);
		}
		return counts;
	}
}
