/*
 * Holds the rows that are clustered: one array of doubles per region, with numBins values for each
 * sample one after the other, plus a coordinate string, a Name and an ID for each region read from
 * its GFF group attributes. Rows and regions share one index, so row i belongs with features[i].
 * The list constructor flattens each DataPoint's values through toArray and hands over to the
 * array constructor. addSamples widens every row in place, so all later reads see the appended
 * samples.
 */
package dataLoader;

import clustering.DataPoint;
import collab.Feature;

import java.util.List;

/**
 * The rows to cluster: one per region, its values for all samples (numBins per sample),
 * with the region's coordinates "chr : start - end", name (Name) and id (ID)
 */
public class DataTable {
	protected double[][] m_Values;
	protected String[] m_SampleNames;
	protected int m_NumBins;
	protected String[] m_FeatureCoords;
	protected String[] m_FeatureNames;
	protected String[] m_FeatureIds;

	/**
	 * Delegates with an array of rows.size() empty slots, then fills each slot; the label arrays
	 * are sized by features.length, not by the number of rows.
	 */
	public DataTable(Feature[] features, List<? extends DataPoint> rows, String[] sampleNames, int numBins) {
		this(features, new double[rows.size()][], sampleNames, numBins);
		for (int i = 0; i < rows.size(); i++) {
			m_Values[i] = toArray(rows.get(i).getAllValues());
		}
	}

	public DataTable(Feature[] features, double[][] values, String[] sampleNames, int numBins) {
		// The array is held, not copied, so later changes by the caller show up in this table.
		m_Values = values;
		m_SampleNames = sampleNames;
		m_NumBins = numBins;
		m_FeatureCoords = new String[features.length];
		m_FeatureNames = new String[features.length];
		m_FeatureIds = new String[features.length];
		for (int i = 0; i < features.length; i++) {
			// For example, a region on chr1 from 1000 to 2000 gives "chr1 : 1000 - 2000".
			m_FeatureCoords[i] = features[i].getSeqName() + " : " + features[i].getStart() + " - " + features[i].getEnd();
			String group = features[i].getGroup();
			// A null group gives no attributes. Each attribute is split at its first '=' only, and
			// keys are matched ignoring case; "ID=r1; Name=geneA" gives id r1 and name geneA. A
			// repeated key keeps its last value, and a region with neither key keeps null.
			for (String attr : group == null ? new String[0] : group.split(";")) {
				String[] parts = attr.trim().split("=", 2);
				if (parts.length != 2) {
					continue;
				}
				if (parts[0].trim().equalsIgnoreCase("Name")) {
					m_FeatureNames[i] = parts[1].trim();
				} else if (parts[0].trim().equalsIgnoreCase("ID")) {
					m_FeatureIds[i] = parts[1].trim();
				}
			}
		}
	}

	/**
	 * Each Float is unboxed to a double; a null element throws NullPointerException.
	 */
	public static double[] toArray(List<Float> values) {
		double[] a = new double[values.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = values.get(i);
		}
		return a;
	}

	/**
	 * Appends samples: their names and, per region, their values
	 */
	public void addSamples(String[] sampleNames, double[][] values) {
		String[] names = new String[m_SampleNames.length + sampleNames.length];
		System.arraycopy(m_SampleNames, 0, names, 0, m_SampleNames.length);
		System.arraycopy(sampleNames, 0, names, m_SampleNames.length, sampleNames.length);
		// values needs a row for each existing row. For example, a row of 2 samples x 10 bins (20
		// values) plus one new sample of 10 bins becomes 30 values, with the old values first.
		for (int i = 0; i < m_Values.length; i++) {
			double[] row = new double[m_Values[i].length + values[i].length];
			System.arraycopy(m_Values[i], 0, row, 0, m_Values[i].length);
			System.arraycopy(values[i], 0, row, m_Values[i].length, values[i].length);
			m_Values[i] = row;
		}
		m_SampleNames = names;
	}

	public String getFeatureCoord(int i) {
		return m_FeatureCoords[i];
	}

	public String getFeatureName(int i) {
		return m_FeatureNames[i];
	}

	public String getFeatureId(int i) {
		return m_FeatureIds[i];
	}

	/**
	 * Returns the stored row itself, so writing to it changes the table.
	 */
	public double[] getFeatureValues(int i) {
		return m_Values[i];
	}

	public int getNumBins() {
		return m_NumBins;
	}

	public int getNumFeatures() {
		return m_Values.length;
	}

	public int getNumSamples() {
		return m_SampleNames.length;
	}

	public String[] getSampleNames() {
		return m_SampleNames;
	}
}
