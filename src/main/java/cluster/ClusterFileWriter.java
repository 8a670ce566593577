package cluster;

import collab.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClusterFileWriter {

	protected static Charset charset = Charset.forName("ISO-8859-15");
	protected static CharsetEncoder encoder = charset.newEncoder();
	protected FileChannel oFc;
	protected File cMemberFile;
	protected File cValuesFile;

	
	
	public void writeClusters( Feature[] features, ClusterSet clusterSet, String gffFilename, String valuesFilename ) throws IOException {
		writeGFF( features, clusterSet, gffFilename );
		writeClusterValues( features, clusterSet, valuesFilename );
	}
	
	
	/**
	 * Writes one GFF line per clustered feature, in cluster order rather than input order. Each
	 * feature's group string is changed in place: any earlier cID attribute is dropped and the
	 * current cluster id appended, so repeated writes never pile up ids.
	 */
	protected void writeGFF( Feature[] features, ClusterSet clusterSet, String gffFilename ) throws IOException {
		
		FileOutputStream gffFile = new FileOutputStream( gffFilename ); 

		Cluster[] clusters = clusterSet.getClusters();
		
		// Loop through clusters and set/update cluster index of each feature
		for ( int cIndex = 0; cIndex < clusters.length; ++cIndex ) {
			for ( int fIndex = 0; fIndex < clusters[cIndex].getClusterSize(); ++fIndex ) {
				// Get index of corresponding feature
				int gIndex = clusters[cIndex].getFeatureIndex( fIndex );
				// Fill in cluster id field
				String attString = features[gIndex].getGroup();
				if ( attString != null ) {
					String[] attributes = attString.split( ";" );
					List<String> newAttributes = new ArrayList<String>( attributes.length );
					for ( int i = 0; i < attributes.length; ++i ) {
						// Ignore this attribute if it's the old cluster info, and carry on the rest
						if ( attributes[i].contains("cID=" ) )
							continue;
						else {
							newAttributes.add(attributes[i]);
						}
					}
					String newAttString = "";
					for ( int i = 0; i < newAttributes.size(); ++i ) {
						if ( i < newAttributes.size() - 1 )
							newAttString += newAttributes.get(i) + " ; ";
						else
							newAttString += newAttributes.get(i);
					}
					// A group that held only a cID becomes null, so the new id is written without
					// a leading " ; ".
					if ( newAttString.equals("") )
						features[gIndex].setGroup(null);
					else
						features[gIndex].setGroup( newAttString );
				}
				attString = features[gIndex].getGroup();
				if ( attString == null )
					attString = "cID=" + clusters[cIndex].getId();
				else {
					attString += " ; cID=" + clusters[cIndex].getId();
				}
				features[gIndex].setGroup( attString );
				features[gIndex].updateString();
				// Write to file
				gffFile.write( (String.valueOf( features[gIndex].toString() )+"\n").getBytes() );				
			}
		}
		
		gffFile.close();
		
	}
	
	
	
	/**
	 * Writes the format that ClusterFileParser.parseClusterValues reads: a "k=" header, then one
	 * line per cluster such as "cid=2;n=40;samples=(A/0.1000, 0.2500:B/...)".
	 */
	protected void writeClusterValues( Feature[] features, ClusterSet clusterSet, String valuesFilename ) throws IOException {
		FileOutputStream valuesFile = new FileOutputStream( valuesFilename );
		// no grouping, and a decimal point: the bins are separated by commas
		NumberFormat nf = NumberFormat.getInstance( Locale.US );
		nf.setGroupingUsed(false);
		// Fixed four decimals, so 0.5 is written as 0.5000.
		nf.setMinimumFractionDigits(4);
		nf.setMaximumFractionDigits(4);

		Cluster[] clusters = clusterSet.getClusters();
		
		// Write the number of clusters
		String header = "k=" + clusters.length + "\n";
		valuesFile.write( header.getBytes() );
		
		// Write the clusters' names, number of features in the cluster, and the sample names with centroid values
		String[] sampleNames = clusterSet.getSampleNames();
		int numBins = clusterSet.getNumBins();
		for ( int cIndex = 0; cIndex < clusters.length; ++cIndex ) {
			// Write name
			String strLine = "cid=" + clusters[cIndex].getId();
			// Write number of features
			strLine += ";n=" + clusters[cIndex].getClusterSize();
			// Write sample names and associated values
			strLine += ";samples=(";
			for ( int sIndex = 0; sIndex < sampleNames.length; ++sIndex ) {
				if ( sIndex > 0 ) strLine += ":";
				strLine += sampleNames[sIndex] + "/";
				// Get centroid value and write
				double[] centroid = clusters[cIndex].getCentroid();
				for ( int bin = 0; bin < numBins; ++bin ) {
					if ( bin > 0 ) strLine += ", ";
					// Sample-major layout, matching the parser: index sIndex*numBins+bin.
					strLine += nf.format( centroid[sIndex*numBins+bin] );
				}
			}
			strLine += ")\n";
			valuesFile.write( strLine.getBytes() );			
		}
		valuesFile.close();
	}
	
}
