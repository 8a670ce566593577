package annotations;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

/*
 * Reads the HL60 expression file plierGeneExpression.txt under the HL60 analysis folder:
 * tab-separated text, a header line naming the columns, then one line per region:
 *   chrom	start	end	expression
 *   chr1	1000	5000	7.25
 */
public class CustomHL60DataParser {
	protected static String PATH = "/Users/exampleuser/Documents/labdata/localData/SOLEXA_processed/HL60/analysis/";
	protected HashMap<gComponent, Float> exprData = new HashMap<gComponent, Float>();

	public void readFile() {
		String fn = PATH + "plierGeneExpression.txt";
		try {
			List<String> lines = Files.readAllLines(Paths.get(fn));
			for (String line : lines.subList(1, lines.size())) {
				String[] fields = line.split("\t");
				exprData.put(new gComponent(fields[0], "plier", "gene", Integer.valueOf(fields[1]), Integer.valueOf(fields[2]), 0),
						Float.valueOf(fields[3]));
			}
		} catch (IOException e) {
			System.err.println("Error: Cannot read file " + fn);
			System.exit(0);
		}
	}

	public HashMap<gComponent, Float> getExprData() {
		return exprData;
	}
}
