package dbData;

import annotations.gComponent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/*
 *  Data interface for UCSC tables
 *  
 */

public class DataQuery {

	// open and return a connection
	public Connection openConnection(String db) {
		Connection conn = null;

		//	Attempt to open the database
		try {
			// Load (and therefore register) the Connector/J Driver
			Class.forName("com.mysql.jdbc.Driver").newInstance();

			// Create a connection to the database	
			// 	db is the database name
			// 	user/password declare the login
			try {
				// The host comes from the db.host system property, and db is appended as the
				// database path.
				conn = DriverManager.getConnection("jdbc:mysql://" + System.getProperty("db.host", "db-host.example") + "/" + db 
						+ "?" + "user=dbuser&password=<DB_PASSWORD>");
			} catch (SQLException ex) {
				//	if we have an error, print this information
				System.err.println("SQLException: " + ex.getMessage());
				System.err.println("SQLState: " + ex.getSQLState());
				System.err.println("VendorError: " + ex.getErrorCode());
			}
		} catch (Exception ex) {
			// The mysql driver isn't there
			System.err.println("Problem registering the JDBC driver\n" + ex);
		}
		// Null if the driver could not be loaded or the connection failed, so callers must check.
		return conn;
	}

	// executeQuery
	public ResultSet executeQuery(Connection conn, String query) {
		ResultSet rs = null;
		try {
			// Create a statement object
			Statement stmt = conn.createStatement();

			// Run the query
			rs = stmt.executeQuery(query);
		} catch (SQLException ex) {
			// If we got an exception, write information about it to the console
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		// Null on failure. The Statement stays open while the ResultSet is used, so callers
		// release it with endQuery.
		return rs;
	}

	// executeQuery
	// run a query whose single '?' placeholder is bound to param
	public ResultSet executeQuery(Connection conn, String query, String param) {
		ResultSet rs = null;
		try {
			PreparedStatement stmt = conn.prepareStatement(query);
			// Only the first '?' is bound. A query with more placeholders fails and returns null.
			stmt.setString(1, param);

			// Run the query
			rs = stmt.executeQuery();
		} catch (SQLException ex) {
			// If we got an exception, write information about it to the console
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		}

		return rs;
	}

	// endQuery
	public void endQuery(ResultSet rs) {
		// rs must be non-null, because the statement is reached through it.
		try {
			// closing its statement closes the result set too
			rs.getStatement().close();
		} catch (SQLException sqlEx) {
			System.out.println("SQLException: " + sqlEx.getMessage());
		}
	}

	// getClosestTSS
	// return the refseq whose TSS is closest to pos, searching +- window around it
	public gComponent getClosestTSS(Connection conn, String chr, int pos, int window) {
		// Both bounds are exclusive. Example: pos 5000 and window 1000 match a TSS strictly
		// between 4000 and 6000. That is txStart for "+" and txEnd for "-".
		int lowerBound = pos - window;
		int upperBound = pos + window;

		String query = "SELECT name,chrom,txStart,txEnd,strand FROM refGene ";
		query = query + "WHERE chrom = ? and ";
		query = query + "((txStart > '" + lowerBound + "' and txStart < '" + upperBound 
		+ "' and strand = '+') or ";
		query = query + "(txEnd > '" + lowerBound + "' and txEnd < '" + upperBound 
		+ "' and strand = '-'))";
		// chr is passed without the "chr" prefix, and the prefix is added for the bound parameter.
		ResultSet rs = executeQuery(conn, query, "chr" + chr);

		Map<Integer, gComponent> upstream = new HashMap<Integer, gComponent>();
		Map<Integer, gComponent> downstream = new HashMap<Integer, gComponent>();
		Integer smallestDiff = null;
		gComponent smallestDiffTSS = null;
		try {
			while(rs.next()) {
				int strand = convertStrand(rs.getString(5));
				int diff = 0;
				int start = rs.getInt(3);
				int end = rs.getInt(4);
				gComponent gene = new gComponent(chr, "ucsc", "Refseq", 
						start, end, strand, "id " + rs.getString(1));

				// distance from the TSS, which depends on the strand
				if(strand == 0)
					diff = pos - start;
				else
					diff = end - pos;

				// Both maps are keyed by diff, so a later gene with the same diff replaces an
				// earlier one.
				if(diff <= 0)
					upstream.put(diff, gene);
				else
					downstream.put(diff, gene);

				// keep the closest one
				if(smallestDiff == null) {
					smallestDiff = Math.abs(diff);
					smallestDiffTSS = gene;
				}
				else if(Math.abs(diff) < smallestDiff) {
					// The comparison is strict, so on a tie the first row returned is kept.
					smallestDiff = Math.abs(diff);
					smallestDiffTSS = gene;
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		// Null when no refseq falls in the window.
		return smallestDiffTSS;
	}

	// getDistinctChrom
	// return the chromosome names (without "chr") found in a table
	public Vector<String> getDistinctChrom(Connection conn, String table) {
		Vector<String> chroms = new Vector<String>();
		String query = "SELECT DISTINCT chrom FROM " + table;
		ResultSet rs = executeQuery(conn, query);
		// Null only when the query failed. An empty table gives an empty vector.
		if(rs == null)
			return null;

		try {
			while(rs.next()) {
				// replace strips every "chr" in the name, not just a leading one. Names containing
				// "hap" or "random" are dropped.
				String chrom = rs.getString(1).replace("chr", "");
				if(!chrom.contains("hap") && !chrom.contains("random"))
					chroms.add(chrom);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		return chroms;
	}

	// getChromSizes
	// return chrom_size strings from chromInfo
	public Vector<String> getChromSizes(Connection conn) {
		String query = "SELECT chrom, size FROM chromInfo";
		ResultSet rs = executeQuery(conn, query);
		Vector<String> chrSizes = new Vector<String>();
		try {
			while(rs.next()) {
				// The chrom keeps its "chr" prefix. Example: "chr1" with size 1000 becomes
				// "chr1_1000".
				String info = rs.getString(1) + "_" + rs.getString(2);
				chrSizes.add(info);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		return chrSizes;
	}


	// getRefseqTranscripts
	public Vector<gComponent> getRefseqTranscripts(Connection conn) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();		
		HashMap<String, Integer> names = new HashMap<String, Integer>();
		HashMap<String, Integer> shortNames = new HashMap<String, Integer>();

		int totalRefseqs = 0;
		Vector<gComponent> transcripts = new Vector<gComponent>();

		// get list of chromomes in this table		
		Vector<String> chroms = getDistinctChrom(conn, "refGene");
		if(chroms == null) {
			System.err.println("DataQuery:getRefseqTranscripts Error:\n" 
					+ "No chroms in table refGene");
			System.exit(0);

		}
		Vector<String> strands = new Vector<String>();
		strands.add("+");
		strands.add("-");

		// for each chrom, retrieve all refseqs and generate an array
		for(String chr : chroms) {
			for(String strand : strands) {

				// execute query to get the refgene_id and position
				String query = "SELECT txStart,txEnd,name,name2 FROM refGene ";
				query = query + "WHERE chrom = 'chr" + chr + "' and "
				+"strand = '" + strand + "'";
				ResultSet rs = executeQuery(conn, query);

				// create a gComponent for each region that we retrieved
				Vector<gComponent> refSeqs = new Vector<gComponent>();
				try {
					while(rs.next()) {
						// check if this chr-strand-start-end combo has already been retrieved
						// if so, skip it
						String key = chr + "_" + strand + "_" + rs.getString(1) + "_" 
						+ rs.getString(2);
						String id = rs.getString(3); // gene name
						String short_name = rs.getString(4); // short name		
						// This counts every row returned, including the duplicates skipped below.
						totalRefseqs++;

						// Rows are skipped when the chr_strand_txStart_txEnd key or the accession
						// was already taken. Chroms are walked in DISTINCT order with "+" before
						// "-", so earlier blocks win.
						if( !map.containsKey(key) && !names.containsKey(id)) {
							// retrieve descriptive gene name
							String d = getGeneDescription(conn, id);
							if(d == null) {
								System.err.println("Error: No gene description for gene " + id);
								System.exit(0);
							}

							// store attributes
							Map<String, String> attributes = new HashMap<String,String>(2);
							attributes.put("ID", id);
							// The first occurrence of a short name keeps it unchanged. Repeats get
							// " - 2", " - 3", and so on.
							if(shortNames.containsKey(short_name)) {
								int nameCount = shortNames.get(short_name);
								nameCount++;
								shortNames.put(short_name, nameCount);
								short_name = short_name + " - " + nameCount;
							}
							else {
								shortNames.put(short_name, 1);
							}

							attributes.put("Name", short_name);
							attributes.put("name_long",d);

							refSeqs.add(new gComponent(chr, "ucsc", "Refseq", 
									rs.getInt(1), rs.getInt(2), convertStrand(strand), attributes));
							map.put(key, 1);
							names.put(id, 1);
						}
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}


				// sort the regions just retrived
				Collections.sort(refSeqs);
				transcripts.addAll(refSeqs);
				endQuery(rs);
			}
		}
		System.out.println("\ntotal refseq transcripts: " + totalRefseqs);
		System.out.println("unique refseq transcripts: " + transcripts.size());
		return transcripts;
	}


	// noTranscriptOverlap
	// return the regions that do not overlap any refseq transcript
	public Vector<gComponent> noTranscriptOverlap(Connection conn, Vector<gComponent>regions) {

		// get list of chromomes in this table		
		Vector<String> chroms = getDistinctChrom(conn, "refGene");
		if(chroms == null) {
			System.err.println("DataQuery:getTranscriptUnits Error:\n" 
					+ "No chroms in table refGene");
			System.exit(0);

		}

		// regions that overlap a refseq
		Vector<gComponent>overlap = new Vector<gComponent>();

		Vector<String> strands = new Vector<String>();
		strands.add("+");
		strands.add("-");

		// for each chrom, retrieve all refseqs and generate an array
		for(String chr : chroms) {
			for(String strand : strands) {

				// execute query to get the refgene_id and position
				String query = "SELECT name,chrom,txStart,txEnd FROM refGene ";
				query = query + "WHERE chrom = 'chr" + chr + "' and "
				+"strand = '" + strand + "'";
				ResultSet rs = executeQuery(conn, query);

				// create a gComponent for each region that we retrieved
				Vector<gComponent> refSeqs = new Vector<gComponent>();
				try {
					while(rs.next()) {
						refSeqs.add(new gComponent(chr, "ucsc", "Transcript", 
								rs.getInt(3), rs.getInt(4), convertStrand(strand), "id " + rs.getString(1)));
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				System.out.println("\nprocessed chr" + chr + " " + strand + ": " 
						+ refSeqs.size() + " refseqs found");

				// sort the regions just retrived
				// perform non-redundant overlap
				Collections.sort(refSeqs);
				// This keeps the regions that overlap a refseq of this chrom, on either strand. A
				// region can be collected once per strand block. Regions must use chrom names
				// without "chr" to match.
				Vector<gComponent> overlapChrom = overlap(regions,refSeqs,"overlapFirstSet");
				overlap.addAll(overlapChrom);
				endQuery(rs);
			}
		}

		Vector<gComponent> noOverlap = new Vector<gComponent>();
		for(gComponent g1 : regions) {
			boolean inOverlapSet = false;
			for(gComponent g2 : overlap) {
				// Membership is decided by gComponent.equals, with a full scan of overlap for each
				// region.
				if(g1.equals(g2)) {
					inOverlapSet = true;
					break;
				}
			}
			if( !inOverlapSet) {
				noOverlap.add(g1);
			}
		}
		System.out.println("\ncases of no overlap: " + noOverlap.size());
		return noOverlap;
	}


	// overlap
	// compare the coordinates of two sets of regions and return the members
	// selected by option
	public Vector<gComponent> overlap(Vector<gComponent> setOne, 
			Vector<gComponent> setTwo,
			String option) {

		// iterate over every element of set one and compare coordinates to
		// every element of set two
		// based on option specified, store in this vector:
		//		set one units = uniqueToFirstSet, overlapFirstSet
		// 		set two units = uniqueToSecondSet, overlapSecondSet

		Vector<gComponent> set = new Vector<gComponent>();
		for(int i = 0; i < setOne.size(); i++) {

			boolean foundOverlap=false;
			for(int j = 0; j < setTwo.size(); j++) {
				boolean overlap = true;			
				// check chromosome first
				if(setOne.get(i).getSeqName().equals(setTwo.get(j).getSeqName())) {

					// check position
					if(setOne.get(i).getStart() > setTwo.get(j).getEnd() ||
							setOne.get(i).getEnd() < setTwo.get(j).getStart()) { 
						overlap = false;
					}

					// store based on overlap
					if(overlap) {
						foundOverlap = true;
						if(option.equals("overlapSecondSet") ) {
							set.add(setTwo.get(j));
						}

					}
					else if(option.equals("uniqueToSecondSet") ) {
						set.add(setTwo.get(j));
					}
				}

				// if we found one, do not search anymore
				else if(foundOverlap) {
					return set;
				}
			}

			// end of loop over set2. Store based on options
			if(foundOverlap) {
				// An option other than the four listed adds nothing, so the result is empty.
				if(option.equals("overlapFirstSet")) { 
					set.add(setOne.get(i));
				}
			}
			else {
				if(option.equals("uniqueToFirstSet")) { 
					set.add(setOne.get(i));
				}
			}


		}

		return set;
	}




	// getTranscriptUnits
	// retrieve transcripts of at least 10kb per chrom and strand and 
	// merge the overlapping ones into transcriptional units
	public Vector<gComponent> getTranscriptUnits(Connection conn, String table) {

		Vector<gComponent> tUnits = new Vector<gComponent>();

		// get list of chromomes in this table		
		Vector<String> chroms = getDistinctChrom(conn, table);
		if(chroms == null) {
			System.err.println("DataQuery:getTranscriptUnits Error:\n" 
					+ "No chroms in table refGene");
			System.exit(0);

		}

		Vector<String> strands = new Vector<String>();
		strands.add("+");
		strands.add("-");

		// for each chrom, retrieve all refseqs and generate an array
		for(String chr : chroms) {
			for(String strand : strands) {

				// execute query to get the refgene_id and position
				String query = "SELECT name,chrom,txStart,txEnd FROM " + table + " ";
				query = query + "WHERE chrom = 'chr" + chr + "' and "
				+"strand = '" + strand + "'";
				ResultSet rs = executeQuery(conn, query);

				// create a gComponent for each region that we retrieved
				Vector<gComponent> refSeqs = new Vector<gComponent>();
				try {
					while(rs.next()) {

						// store attributes
						Map<String, String> attributes = new HashMap<String,String>(2);
						attributes.put("ID", rs.getString(1));

						// retrieve other naming metrics depending on the table
						String refseqId = "";
						// table must be "refGene" or "knownGene", otherwise the JVM exits. For
						// knownGene only the first knownToRefSeq value is used.
						if(table.equals("refGene") )
							refseqId = rs.getString(1);
						else if(table.equals("knownGene")) {
							String nameQuery = "SELECT value from knownToRefSeq where name = \"" 
								+ rs.getString(1) + "\"";
							ResultSet nSet = executeQuery(conn,nameQuery);
							if(nSet.next())
								refseqId = nSet.getString(1);
						}
						else {
							System.err.println("DataQuery:getTranscriptUnits(): Unknown table " + table);
							System.exit(0);
						}

						// With no refseq id, the unit gets only the ID attribute. The description
						// key here is "Name_long", while getRefseqTranscripts and getTSS write
						// "name_long". Keys are case-sensitive.
						if(! refseqId.equals("")) {
							if(! table.equals("refGene")) {
								attributes.put("Refseq_id", refseqId);
							}
							else{		
								String nQuery = "SELECT name2 from refGene WHERE " +
								"name='" + refseqId + "'";
								ResultSet nrs = executeQuery(conn,nQuery);
								try {
									if(nrs.next()) {
										String short_name = nrs.getString(1);
										attributes.put("Name", short_name);
									}
								}
								catch (SQLException e) {
									e.printStackTrace();
								}
							}
							String d = getGeneDescription(conn, refseqId);
							if(d == null) {
								System.err.println("Error: No gene description for gene " + refseqId);
								System.exit(0);
							}
							attributes.put("Name_long",d);
						}

						// only store transcripts that span at least 10kb
						if(rs.getInt(4) - rs.getInt(3) >= 10000) {							
							refSeqs.add(new gComponent(chr, "ucsc", "Transcript", 
									rs.getInt(3), rs.getInt(4), convertStrand(strand), attributes));
						}
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				System.out.println("processed chr" + chr + " " + strand + ": " 
						+ refSeqs.size() + " ids found in " + table);

				// sort the regions just retrived
				// perform non-redundant overlap
				Collections.sort(refSeqs);
				// groupTranscriptUnits exits on mixed chrom or strand, which is why it runs once
				// per chrom/strand block and not on tUnits as a whole.
				Vector<gComponent> currentUnits = groupTranscriptUnits(refSeqs);
				tUnits.addAll(currentUnits);
				endQuery(rs);
			}
		}

		// Merged units come back unsorted within each block, and blocks follow the chrom order of
		// the DISTINCT query. This final sort orders the whole result.
		Collections.sort(tUnits);
		System.out.println("\ntranscriptional units: " + tUnits.size());
		return tUnits;
	}

	// convert "+" / "-" to 0 / 1
	public Integer convertStrand(String strand) {
		// "+" maps to 0 and "-" to 1. Any other string ends the JVM with exit status 0.
		Integer s = null;
		if(strand.equals("+"))
			s = 0;
		else if(strand.equals("-"))
			s = 1;
		else {
			System.err.println("Error: expect strand to be either '+' or '-'");
			System.exit(0);
		}
		return s;
	}

	// convert 0 / 1 to "+" / "-"
	public String convertIntToStrand(Integer strand) {
		String s = null;
		// This is the inverse of convertStrand. Values other than 0 and 1 end the JVM.
		if(strand.intValue() == 0)
			s = "+";
		else if(strand.intValue() == 1)
			s = "-";
		else {
			System.err.println("Error: expect strand to be either 0 or 1");
			System.exit(0);
		}
		return s;
	}


	// groupTranscriptUnits
	// routine that takes in overlapping transcriptional units which could span
	// multiple refseqs and returns a grouped set of these units
	public Vector<gComponent> groupTranscriptUnits(Vector<gComponent> tUnits) {

		// Precondition: every unit has the same seqName and strand, otherwise the JVM exits. The
		// vector is changed in place and returned. Merged units are appended at the end, so the
		// result is not sorted. Intervals are closed, so [100,500] and [500,900] touch and merge
		// into [100,900].
		for(int i = 0; i < tUnits.size()-1; i++) {
			for(int j = i+1; j < tUnits.size(); j++) {

				// each unit should have the same chr and strand, and only differ in position attributes
				if(! tUnits.get(i).getSeqName().equals(tUnits.get(j).getSeqName())) {
					System.err.println("Error: Expect chrom to be the same");
					System.exit(0);
				}
				if(tUnits.get(i).getStrand() != tUnits.get(j).getStrand() ) {
					System.err.println("Error: Expect strands to be the same");
					System.exit(0);
				}


				boolean overlap = true;			
				// check position
				if(tUnits.get(i).getStart() > tUnits.get(j).getEnd() ||
						tUnits.get(i).getEnd() < tUnits.get(j).getStart()) 
				{ 
					overlap = false;
				}
				// if overlap , merge units and repeat step
				if(overlap) {

					// The merged unit takes the i-th unit's attributes and becomes type
					// "TranscriptUnit". The j-th unit's attributes are dropped.
					gComponent merge = new gComponent(tUnits.get(i).getSeqName(), 
							"ucsc", "TranscriptUnit", 
							Math.min(tUnits.get(i).getStart(), 
									tUnits.get(j).getStart()),
									Math.max(tUnits.get(i).getEnd(), 
											tUnits.get(j).getEnd()),
											tUnits.get(i).getStrand(), 
											tUnits.get(i).getAttributes());
					// Remove j before i. j is always greater than i, so removing i first would
					// shift the element at j down by one, and the wrong unit would be dropped.
					tUnits.remove(j);
					tUnits.remove(i);
					tUnits.add(merge);
					// The recursive call rescans the changed list from the start, and it only
					// returns once a full pass finds no overlapping pair. The loops here then
					// carry on over a list that is already merged. Each merge adds one nested
					// call, so stack depth grows with the number of merges in one chrom/strand
					// block.
					groupTranscriptUnits(tUnits);
				}
			}
		}
		return tUnits;
	}


	// getCGIslicesPerTingDefn
	// classify the CGIs inside transcriptional units as promoter, intragenic
	// or terminal
	public HashMap<String, Vector<gComponent>> getCGIslicesPerTingDefn
	(Connection conn,  Integer regionSize)
	{

		// store CGIs in regions of transcriptional units 
		// ( and correctly defined by sense of the direction of transcription )
		HashMap<String, Vector<gComponent>> map = new HashMap<String, Vector<gComponent>>();
		Vector<gComponent> promoterCGI = new Vector<gComponent>();
		Vector<gComponent> intragenicCGI = new Vector<gComponent>();
		Vector<gComponent> terminalCGI = new Vector<gComponent>();


		// get the transcriptional units
		Vector<gComponent> tUnits = getTranscriptUnits(conn, "refGene");
		for(gComponent tUnit : tUnits) {

			// retrieve all CGIs within the unit, extended by 1000bp at
			// the start of transcription and 100bp at its end
			int startBound, endBound;
			if(tUnit.getStrand().intValue() == 0) {
				// A CGI must lie entirely inside [startBound, endBound] and be longer than 300bp.
				// On the plus strand the 1000bp extension sits before the start, and on the minus
				// strand it sits after the end, because that is where transcription begins.
				startBound = tUnit.getStart() - 1000;
				endBound = tUnit.getEnd() + 100;
			}
			else {
				startBound = tUnit.getStart() - 100;
				endBound = tUnit.getEnd() + 1000;
			}

			String query = "SELECT * FROM cpgIslandExt where ";
			query = query + "chrom = 'chr" + tUnit.getSeqName() + "' and ";
			query = query + "chromStart >= " + startBound + " and ";
			query = query + "chromEnd <= " + endBound + " and ";
			query = query + "length > 300";
			ResultSet rs = executeQuery(conn, query);

			// store resuls 
			if(rs != null) {
				try {
					while(rs.next()) {
						gComponent cgi = null;
						// SELECT * is read by position: 2 is the chrom, 3 and 4 are the start and
						// end, 5 is passed on as the attribute, and 6 is the island length.
						// Changing the table's column order changes these values. The seqName
						// comes from column 2 with its "chr" prefix kept.
						int cgiStart = rs.getInt(3);
						int cgiEnd = rs.getInt(4);
						// The centre is the start plus half the length, using integer division.
						// Example: start 2000 and length 501 give 2250, and with regionSize 500
						// the stored region is [1750, 2750].
						int cPoint = cgiStart+(rs.getInt(6)/2);

						if(tUnit.getStrand().intValue() == 0) {
							// store at the center +- regionSize
							if(regionSize != null) {
								cgi = new gComponent(rs.getString(2), 
										"ucsc", "CGI", 
										cPoint - regionSize, 
										cPoint+regionSize, 
										0,
										rs.getString(5));
							}
							// store CGI position
							else {
								cgi = new gComponent(rs.getString(2), 
										"ucsc", "CGI", 
										cgiStart, 
										cgiEnd, 
										0,
										rs.getString(5));
							}
							// check position
							if(cgiEnd < startBound + 1300) {
								// An island inside several units is added once per unit. The CGI
								// takes the unit's strand.
								promoterCGI.add(cgi);
							}
							else if(cgiStart > startBound + 1300 
									&& cgiEnd < endBound - 400) 
							{
								intragenicCGI.add(cgi);
							}
							else if(cgiStart > endBound - 400) {
								terminalCGI.add(cgi);
							}
						}
						else if(tUnit.getStrand().intValue() == 1) {
							// store at the center +- regionSize
							if(regionSize != null) {
								cgi = new gComponent(rs.getString(2), 
										"ucsc", "CGI", 
										cPoint - regionSize, 
										cPoint+regionSize, 
										1,
										rs.getString(5));
							}
							// store CGI position
							else {
								cgi = new gComponent(rs.getString(2), 
										"ucsc", "CGI", 
										cgiStart, 
										cgiEnd, 
										1,
										rs.getString(5));
							}
							// check position
							if(cgiEnd < startBound + 400) {
								terminalCGI.add(cgi);
							}
							else if(cgiStart > startBound + 400 
									&& cgiEnd < endBound - 1300) 
							{
								intragenicCGI.add(cgi);
							}
							else if(cgiStart > endBound - 1300) {
								promoterCGI.add(cgi);
							}
						}
						else {
							System.err.println("Error: expect strand to be 0 or 1");
							System.exit(0);
						}
					}
				}
				catch (SQLException e) {
					e.printStackTrace();
				}
				endQuery(rs);
			}
		}
		map.put("promoter", promoterCGI);
		map.put("intragenic", intragenicCGI);
		map.put("terminal", terminalCGI);

		return map;
	}

	// getTSSnoNeighbors
	// return list of TSS that do not overlap with other TSS from +- regionSize
	public Vector<gComponent> getTSSNoNeighbors (Connection conn, int regionSize) {

		Vector<gComponent> fRegions = new Vector<gComponent>();

		// get TSS  
		Vector<gComponent> regions = getTSS(conn, regionSize);
		// The scans below stop at the first region on another sequence or the first one that
		// doesn't overlap. They are only complete if sorting groups regions by seqName and orders
		// them by position. Touching ends count as overlap.
		Collections.sort(regions);

		// the first region has no downstream regions to check
		for(int count = 0; count < regions.size(); count++) {

			gComponent cRegion = regions.get(count);
			int numDownStreamOverlaps = 0;
			// check every downstream regions to see if overlap occurs
			boolean dsOverlap = true;
			// "Downstream" here means lower indices in the sorted list, and "upstream" means
			// higher indices. Example: with regionSize 1000, plus-strand TSSs at 5000 and 6500
			// give [4000,5999] and [5500,7499], so both are dropped.
			for(int dsCount = count-1; dsOverlap && dsCount >= 0; dsCount--) {
				gComponent dsRegion = regions.get(dsCount);
				if( dsRegion.getSeqName().equals(cRegion.getSeqName()) ) {

					// downstream region can not be overlapping UNLESS its end is 
					// downstream of this start                            
					if(dsRegion.getEnd() < cRegion.getStart())
						dsOverlap = false;
					else
						numDownStreamOverlaps++;
				}
				else 
					dsOverlap = false;
			}

			int numUpStreamOverlaps = 0;
			// check every upstream regions to see if overlap occurs
			boolean usOverlap = true;
			for(int usCount = count+1; usOverlap && (usCount != regions.size()); usCount++) {
				gComponent usRegion = regions.get(usCount);
				if( usRegion.getSeqName().equals(cRegion.getSeqName()) ) {					
					// upstream region can not be overlapping UNLESS its start is 
					// upstream of this end
					if(usRegion.getStart() > cRegion.getEnd())
						usOverlap = false;
					else
						numUpStreamOverlaps++;
				}
				else 
					usOverlap = false;
			}

			// if no ovelap was found, store this TSS
			if(numDownStreamOverlaps == 0 && numUpStreamOverlaps == 0)
				fRegions.add(cRegion);
		}

		System.out.println(regions.size() + " unique coordinate regions from DB");
		System.out.println(fRegions.size() + " regions after filtering for neighbors");
		return fRegions;
	}

	// getTSS
	// return all unique coordinates (seqName_strand_start_end) retrieved from 
	// the UCSC distribution of transcriptional start sites (TSS)
	public Vector<gComponent> getTSS (Connection conn,  int regionSize)
	{
		Vector<gComponent> regions = new Vector<gComponent>();
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		HashMap<String, Integer> names = new HashMap<String, Integer>();
		HashMap<String, Integer> shortNames = new HashMap<String, Integer>();


		// get array of distinct coordinates
		String query = "SELECT DISTINCT chrom,strand,txStart,txEnd,name,name2 FROM refGene";
		ResultSet rs = executeQuery(conn, query);
		if(rs == null)
			return null;

		try {
			while(rs.next()) {
				String chr = rs.getString(1).replace("chr", "");
				if(chr.contains("hap") || chr.contains("random") ) 
					continue;

				String strand_string = rs.getString(2);
				int txStart=rs.getInt(3), txEnd=rs.getInt(4);
				int start=-1;
				String id = rs.getString(5); // gene name
				String short_name = rs.getString(6); // short name

				// create an appropriate +- offset surrounding the TSS
				if(strand_string.equals("+")) {
					start= txStart - regionSize;
				}
				else if(strand_string.equals("-")) {
					start = txEnd - regionSize;
				}
				else {
					System.err.println("Error: Expect refGene to have a strand (" 
							+ strand_string + ")");
					System.exit(0);
				}
				int strand = convertStrand(strand_string);

				// get the unique coordinate 
				int end = start + (2*regionSize-1);
				String key = chr + "_" + strand 
				+ "_" + start + "_" + end;
				// A row is skipped if either its coordinate key or its accession was seen before,
				// so the first row returned wins.
				if( ! map.containsKey(key) && !names.containsKey(id)) {

					String d = getGeneDescription(conn, id);
					if(d == null) {
						System.err.println("Error: No gene description for gene " + id);
						System.exit(0);
					}

					// store attributes
					Map<String, String> attributes = new HashMap<String,String>(2);
					attributes.put("ID", id);
					// The first gene with a given short name keeps it plain. Later ones become
					// "Name - 2", "Name - 3" and so on, so Name stays unique.
					if(shortNames.containsKey(short_name)) {
						int nameCount = shortNames.get(short_name);
						nameCount++;
						shortNames.put(short_name, nameCount);
						short_name = short_name + " - " + nameCount;
					}
					else 
						shortNames.put(short_name, 1);

					attributes.put("Name", short_name );
					attributes.put("name_long",d);

					regions.add(new gComponent(chr, "ucsc", "TSS", 
							start, end, strand, attributes)); 
					map.put(key, 1);
					names.put(id, 1);
				}
			}
			System.out.println("retrived " + regions.size() + " unique TSSs");
			Collections.sort(regions);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		return regions;
	}

	// getGeneDescription
	protected String getGeneDescription(Connection conn, String id) {

		String name_query = "SELECT DISTINCT product FROM refLink where " +
		"mrnaAcc=?";                    
		ResultSet rs =executeQuery(conn, name_query, id);
		String d = "";                  
		try {                                   
			if(rs.next()) {
				d = rs.getString(1);
			}                               
		}                                       
		catch (SQLException e) {                
			e.printStackTrace();            
		}                                               
		endQuery(rs);
		// Only one trailing comma is removed, so "kinase," becomes "kinase". The result is "" when
		// refLink has no row, and only the first row is used.
		if(d.endsWith(","))
			d = d.substring(0, d.length()-1);

		return d;
	}

	// getExons
	// return unique internal coding exons of 90-350bp that are at least 
	// 500bps from their neighboring exons and do not overlap other exons
	public Vector<gComponent> getExons(Connection conn,  int regionSize)
	{
		Vector<gComponent> exons = new Vector<gComponent>();

		Vector<gComponent> tUnits = getTranscriptUnits(conn, "refGene");

		int diffStrandCount=0;
		for(gComponent tUnit : tUnits) {

			boolean diffStrand = false;
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			HashMap<String, Integer> filtered_map = new HashMap<String, Integer>();
			int tUnit_strand = tUnit.getStrand();
			String chr = tUnit.getSeqName();

			// get the refseqs spanning the start or end of this unit		
			String query = "SELECT * from refGene where chrom=\"chr" 
				+ tUnit.getSeqName() + "\"";
			// Only refseqs whose transcript spans the unit's start or its end are fetched, with
			// inclusive bounds.
			query = query + " and ((txStart <= " + tUnit.getStart() + " and txEnd >= " 
			+ tUnit.getStart() + ") ";
			query = query + " or (txStart <= " + tUnit.getEnd() + " and txEnd >= " + tUnit.getEnd() 
			+ "))";


			ResultSet rs = executeQuery(conn, query);
			// don't expect empty result sets
			if(rs == null) {
				System.err.println("Expect to find at least one Refseq");
				System.exit(0);
			}

			try {
				while(rs.next()) { 
					String strand_string = rs.getString(4);
					int strand = convertStrand(strand_string);
					// One overlapping refseq on the other strand discards the whole unit. The unit
					// is only counted in diffStrandCount.
					if(tUnit_strand != strand) {
						diffStrand = true;
						break;
					}

					int cStart = Integer.parseInt(rs.getString(7));
					int cEnd = Integer.parseInt(rs.getString(8));
					// Columns 7 and 8 are read as the coding start and end, and 10 and 11 as
					// comma-separated exon starts and ends. String.split drops the trailing empty
					// string left by a final comma.
					String[] eStarts = rs.getString(10).split(",");
					String[] eEnds = rs.getString(11).split(",");
					for(int i = 0; i < eStarts.length; i++) {
						int eStart = Integer.parseInt(eStarts[i]);
						// exons must be internal to the coding region
						if(eStart < cStart) continue;
						int eEnd = Integer.parseInt(eEnds[i]);
						if(eEnd > cEnd) continue;

						// exons can not be the first or last one
						if(i == 0 || i == (eStarts.length-1)) continue;

						// check that exons are atleast 500 bp from neighbors
						int prevEnd =  Integer.parseInt(eEnds[i-1]);
						// The first/last check above keeps i-1 and i+1 in range here. Both gaps to
						// the neighbouring exons must be at least 500bp.
						if( (eStart - prevEnd) < 500) continue;
						int nextStart = Integer.parseInt(eStarts[i+1]);
						if( (nextStart - eEnd) < 500) continue;

						// store exon
						String key = chr + "_" + strand 
						+ "_" + eStart + "_" + eEnd;                                     
						if( ! map.containsKey(key)) {                    
							map.put(key, 1);
						}     
					}
				}
				if(diffStrand) {
					diffStrandCount++;
					// The query is closed here because continue skips the endQuery at the end of
					// the loop body.
					endQuery(rs);
					continue;
				}
						
				// get unique exons that are 90-350 non-overlapping
				for(String k1 : map.keySet() ) {
					boolean overlap = false;
					
					String [] parts1 = k1.split("_");
					int s1 = Integer.parseInt(parts1[2]);
					int e1 = Integer.parseInt(parts1[3]);

					for(String k2 : map.keySet() ) {
						if(k1 == k2) continue;
						String [] parts2 = k2.split("_");
						int s2 = Integer.parseInt(parts2[2]);
						int e2 = Integer.parseInt(parts2[3]);
						if(s1 == s2 && e1 ==e2) continue;

						// test intersection
						if( s1 <= e2 && e1 >= s2) {
							overlap = true;
							break;
						}			
					}
					// An exon is kept only if it touches no other exon of this unit and e1 - s1 is
					// between 90 and 350 inclusive. Example: 1000..1200 gives 200, which is kept.
					// Deduplication is per unit, so the same exon reached from two units is added
					// twice.
					if(!overlap && (e1 - s1) >= 90 && (e1 - s1) <= 350 ) {
						if( ! filtered_map.containsKey(k1)){
							filtered_map.put(k1, 1);
							exons.add(new gComponent(chr, "ucsc", "exon", s1, e1, tUnit_strand)); 
						}
					}
				}

			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			endQuery(rs);

		}
		System.out.println("diff strand cases: " + diffStrandCount);
		System.out.println("filtered exons: " + exons.size());
		return exons;
	}

	// getThreePrimeSpliceSites_all
	// return all unique 3' splice sites 
	public Vector<gComponent> getThreePrimeSpliceSites_all(Connection conn,  int regionSize)
	{
		Vector<gComponent> regions = new Vector<gComponent>();
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		// get all refseqs		
		String query = "SELECT * from refGene";

		ResultSet rs = executeQuery(conn, query);
		// don't expect empty result sets
		if(rs == null)
			return null;

		try {
			while(rs.next()) { 
				String chr = rs.getString(3).replace("chr", "");
				if(chr.contains("hap") || chr.contains("random") ) 
					continue;

				String strand_string = rs.getString(4);
				String name = rs.getString(2);

				if(strand_string.equals("+")) {
					String[] starts = rs.getString(10).split(",");
					// skip transcripts with fewer than three exons
					if(starts.length < 3)
						continue;

					// Only exons other than the first and last in the list are used, so fewer than
					// three exons gives no site. On the plus strand the site is the exon start,
					// and on the minus strand it is the exon end.
					for(int i = 1; i < starts.length-1; i++) {
						int eStart = Integer.parseInt(starts[i]);
						int strand = convertStrand(strand_string);

						// get a generic window of specified size
						int start = eStart-regionSize;
						// The window is [site - regionSize, site + regionSize], which is
						// 2*regionSize + 1 positions. Example: regionSize 50 at 2000 gives [1950,
						// 2050].
						int end = eStart+regionSize;

						String key = chr + "_" + strand 
						+ "_" + start + "_" + end;
						if( ! map.containsKey(key)) {
							regions.add(new gComponent(chr, "ucsc", "3ss", 
									start, end, strand, "id " + name));
							map.put(key, 1);
						}
					}
				} 
				else if(strand_string.equals("-")) {
					String[] ends = rs.getString(11).split(",");
					// skip transcripts with fewer than three exons
					if(ends.length < 3)
						continue;

					for(int i = 1; i < ends.length-1; i++) {
						int eStart = Integer.parseInt(ends[i]);
						int strand = convertStrand(strand_string);

						// get a generic window of specified size
						int start = eStart-regionSize;
						int end = eStart+regionSize;

						String key = chr + "_" + strand 
						+ "_" + start + "_" + end;
						if( ! map.containsKey(key)) {
							regions.add(new gComponent(chr, "ucsc", "3ss", 
									start, end, strand, "id " + name));
							map.put(key, 1);
						}
					}
				}
				else {
					System.err.println("Error: Expect refGene to have a strand (" 
							+ strand_string + ")");
					System.exit(0);
				}
			}
			System.out.println("retrived " + regions.size() + " unique 3p splice sites");
			Collections.sort(regions);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		return regions;


	}

	// getCGI
	// return all CpG islands retrieved from the UCSC cpgIslandExt table
	public Vector<gComponent> getCGI (Connection conn)
	{
		Vector<gComponent> regions = new Vector<gComponent>();
		// get array of distinct coordinates
		String query = "SELECT DISTINCT chrom,chromStart,chromEnd,name FROM cpgIslandExt";
		ResultSet rs = executeQuery(conn, query);

		if(rs == null) {
			return null;
		}
		try {
			while(rs.next()) {
				String chr = rs.getString(1).replace("chr", "");
				if(chr.contains("hap") || chr.contains("random") ) 
					continue;

				int start = rs.getInt(2);
				int end = rs.getInt(3);
				int strand=0;

				rs.getString(4).replace(" ", "");
				// Every island gets strand 0 and the attribute ".".
				regions.add(new gComponent(chr, "ucsc", "CGI", 
						start, end, strand, ".")); 

			}
			System.out.println("retrived " + regions.size() + " unique CGIs");
			Collections.sort(regions);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		return regions;
	}



	// getMiRNAGenes
	public Vector<gComponent> getMiRNAGenes (Connection conn, Vector<gComponent> tUnits,
			String category)
	{          
		Vector<gComponent> mGenes = null;
		
		// These three categories need a window, so the JVM exits here instead of running with 0.
		if(category.equals("upstream") ) {
			System.err.println("DataQuery: getMiRNAGenes(): Must specify a window size " +
					"with 'upstream' category");
			System.exit(0);
		}
		else if(category.equals("downstream") ) {
			System.err.println("DataQuery: getMiRNAGenes(): Must specify a window size " +
			"with 'downstream' category");
			System.exit(0);		
		}
		else if(category.equals("intergenic") ) {
				System.err.println("DataQuery: getMiRNAGenes(): Must specify a window size " +
				"with 'intergenic' category");
				System.exit(0);
		}
		else {
			// With window 0, "diff > 0 && diff < window" can never hold, so isUpstream and
			// isDownstream stay false. Only the overlap-based categories can return anything.
			mGenes = getMiRNAGenes(conn,tUnits,category,0);
		}
		return mGenes;
	}


	// getMiRNAGenes
	public Vector<gComponent> getMiRNAGenes (Connection conn, Vector<gComponent> tUnits,
			String category, int window)
	{          
		// sort transcription units
		Collections.sort(tUnits);

		// get mirna refseq list
		Vector<gComponent> mRefseqs = getMiRNARefseqs(conn);
		Collections.sort(mRefseqs);

		Map<String, gComponent> map = new HashMap<String, gComponent>();


		for(int i =0; i < mRefseqs.size(); i++) {

			// for each miRNA refseq, determine if it
			// is inside, downstream, or upstream of *any* transcriptional unit
			// based on the sense of the units compared to the mirRNA
			// add to map based on the category of interest
			boolean isOverlap =false, isOpStrand =false, isUpstream=false, isDownstream = false;
			gComponent t = null, m = mRefseqs.get(i);

			for(int j = 0; j < tUnits.size(); j++) {
				boolean overlap = true;
				t = tUnits.get(j);

				// "filter" out transcriptional units that are less than 500bp to reduce 
				// noise due to poor transcriptional unit distribution
				if(t.getEnd() - t.getStart() >= 500) {

				// check chromosome first
				if(m.getSeqName().equals(t.getSeqName())) {

					// check position
					if(m.getStart() > t.getEnd() ||
							m.getEnd() < t.getStart()) 
					{ 
						overlap = false;
					}

					// store if there is an overlap
					if(overlap) {
						// store if the overlap is on the same strand
						if(t.getStrand() == m.getStrand()) {
							// For "intragenic" the map collects the transcriptional unit t. The
							// other categories collect the miRNA refseq m.
							isOverlap = true;

							// store unit if category is instragenic
							if(category.equals("intragenic")) {
								String key = t.getSeqName() + "_" + t.getStart() 
								+ "_" + t.getEnd();
								if( ! map.containsKey(key)) {                    
									map.put(key, t);
								}
							}
						}
						else {
							isOpStrand = true;		
							// store unit if category is instragenic (opposite strand)
							if(category.equals("intragenic_opStrand")) {
								String key = m.getSeqName() + "_" + m.getStart() 
								+ "_" + m.getEnd();
								if( ! map.containsKey(key)) {                    
									map.put(key, m);
								}
							}
						}
					}
					// if no overlap, determine if upstream of downstream
					else {
											
						// usdiff is the gap from the miRNA to the unit's transcription start, and
						// dsdiff is the gap from the unit's transcription end. Both are mirrored
						// for minus-strand units. Example: a plus unit starting at 10000 and a
						// miRNA ending at 9000 give usdiff 1000, which counts as upstream only
						// when window > 1000.
						int usdiff = t.getStart() - m.getEnd();
						if(t.getStrand().intValue() == 1) 
							usdiff = m.getStart() - t.getEnd();
						
						int dsdiff = m.getStart() - t.getEnd();
						if(t.getStrand().intValue() == 1) 
							dsdiff = t.getStart() - m.getEnd();
						
						if((t.getStrand().intValue() == 0
							&& usdiff > 0 && usdiff < window) ||
							(t.getStrand().intValue() == 1
									&& usdiff > 0 && usdiff < window) )
						{
							isUpstream = true;
						}
						else if((t.getStrand().intValue() == 0
								&& dsdiff > 0 && dsdiff < window) ||
								(t.getStrand().intValue() == 1
										&& dsdiff > 0 && dsdiff < window) ) 
						{
							isDownstream = true;
						}
					}
					
				}

				// otherwise, since the list is sorted by chromosome, 
				// we no longer need to look for any other transcriptional units
				else {
					// Once an overlap was found, meeting a unit on another chromosome ends the
					// scan, and only for "intragenic".
					if(isOverlap) {
						if(category.equals("intragenic")) {
							break;
						}
					}
				}
				}
			}

			// store transcripts for each category of interest
			if(category.equals("intergenic") && !isOverlap 
					&& !isOpStrand && !isUpstream && !isDownstream) { 
				String key = m.getSeqName() + "_" + m.getStart() 
				+ "_" + m.getEnd();
				if( ! map.containsKey(key)) {                    
					map.put(key, m);
				}
			}
			else if(category.equals("upstream") && isUpstream && !isDownstream) { 
				String key = m.getSeqName() + "_" + m.getStart() 
				+ "_" + m.getEnd();
				if( ! map.containsKey(key)) {                    
					map.put(key, m);
				}
			}
			else if(category.equals("downstream") && isDownstream && !isUpstream) { 
				String key = m.getSeqName() + "_" + m.getStart() 
				+ "_" + m.getEnd();
				if( ! map.containsKey(key)) {                    
					map.put(key, m);
				}
			}
			else if(category.equals("inbetween") && isUpstream && isDownstream) { 
				String key = m.getSeqName() +"_" + m.getStart() 
				+ "_" + m.getEnd();
				if( ! map.containsKey(key)) {                    
					map.put(key, m);
				}
			}
		}

		Vector<gComponent> miRGenes = new Vector<gComponent>();
		for(String key : map.keySet()) {
			miRGenes.add(map.get(key));
		}
		Collections.sort(miRGenes);
		return miRGenes;
	}

	// getMiRNARefseqs
	// return the unique refseq transcripts of Mir genes
	public Vector<gComponent> getMiRNARefseqs(Connection conn) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Vector<gComponent> transcripts = new Vector<gComponent>();

		String query = "SELECT name,chrom,strand,txStart,txEnd,name2 FROM refGene ";
		query = query + "WHERE name2 like \"Mir%\"";
		ResultSet rs = executeQuery(conn, query);
		try {
			while(rs.next()) {
				String strand_string = rs.getString(3);
				int strand = -1;
				if(strand_string.equals("+"))
					strand = 0;
				else if(strand_string.equals("-"))
					strand = 1;
				else {
					System.out.println("Unexpected strand " + rs.getString(6) + " " + strand);
					System.exit(0);
				}

				// The chrom keeps its "chr" prefix here, unlike getMiRNA. Duplicate
				// chrom/strand/start/end rows keep the first.
				String key = rs.getString(2) + "_" + strand + "_" + rs.getString(4) 
				+ "_" + rs.getString(5);
				if( ! map.containsKey(key)) {
					transcripts.add(new gComponent(rs.getString(2), "ucsc", "Refseq", 
							rs.getInt(4), rs.getInt(5), strand, 
							"id " + rs.getString(1) + ";name " + rs.getString(6)));
					map.put(key, 1);
				}
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		System.out.println("\nunique mirRNA refseq transcripts: " + transcripts.size());
		Collections.sort(transcripts);
		return transcripts;
	}

	// getMiRNA
	// return all unique miRNA mappings from the wgRna table
	public Vector<gComponent> getMiRNA(Connection conn) {
		Vector<gComponent> regions = new Vector<gComponent>();
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		String query = "SELECT DISTINCT chrom,chromStart,chromEnd,name,strand FROM wgRna where type = 'miRNA'";
		ResultSet rs = executeQuery(conn, query);
		if(rs == null)
			return null;

		try {
			while(rs.next()) {
				String chr = rs.getString(1).replace("chr", "");
				if(chr.contains("hap") || chr.contains("random") ) 
					continue;

				int cStart = rs.getInt(2);
				int cEnd = rs.getInt(3);
				String name = rs.getString(4);
				String strand_string = rs.getString(5);
				int strand = convertStrand(strand_string);

				// Duplicate chrom/strand/start/end mappings keep the first name seen.
				String key = chr + "_" + strand 
				+ "_" + cStart + "_" + cEnd;
				if( ! map.containsKey(key)) {
					regions.add(new gComponent(chr, "ucsc", "miRNA", 
							cStart, cEnd, strand, "id " + name));
					map.put(key, 1);
				}
			}
			System.out.println("retrived " + regions.size() + " unique miRNA mappings");
			Collections.sort(regions);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		return regions;
	}

	// getMiRNA_nonGenic
	// return the miRNAs that do not overlap a refseq on the same strand
	public Vector<gComponent> getMiRNA_nonGenic(Connection conn) {
		Vector<gComponent> regions = new Vector<gComponent>();
		Vector<gComponent> miRNAs = getMiRNA(conn);
		Vector<gComponent> refseqs = getRefseqTranscripts(conn);
		Collections.sort(refseqs);

		for(gComponent mi : miRNAs) {
			boolean hasOverlap = false;
			for(gComponent refseq : refseqs) {
				// Overlap needs the same seqName and strand, with closed intervals. The scan stops
				// at the first hit.
				if(mi.getSeqName().equals(refseq.getSeqName()) 
						&& mi.getStrand().equals(refseq.getStrand())
						&& mi.getStart() <= refseq.getEnd() 
						&& mi.getEnd() >= refseq.getStart()) {
					hasOverlap = true;
					break;
				}
			}
			if(!hasOverlap)
				regions.add(mi);
		}
		System.out.println(regions.size() + " miRNAs not overlapping refseqs");
		return regions;
	}

	// getMiRNA_CGI
	// return the miRNAs that overlap a CpG island
	public Vector<gComponent> getMiRNA_CGI(Connection conn) {
		Vector<gComponent> regions = new Vector<gComponent>();
		Vector<gComponent> miRNAs = getMiRNA(conn);
		Vector<gComponent> CGIs = getCGI(conn);

		for(gComponent mi : miRNAs) {
			boolean hasOverlap = false;
			for(gComponent CGI : CGIs) {
				// Strand is ignored, since CGIs are stored on strand 0.
				if(mi.getSeqName().equals(CGI.getSeqName()) 
						&& mi.getStart() <= CGI.getEnd() 
						&& mi.getEnd() >= CGI.getStart()) {
					hasOverlap = true;
					break;
				}
			}
			if(hasOverlap)
				regions.add(mi);
		}
		System.out.println(regions.size() + " miRNAs overlapping CpG islands");
		return regions;
	}

	// get_chr1_L1_repeats
	// return the L1 repeats of chr1
	public Vector<gComponent> get_chr1_L1_repeats(Connection conn) {
		Vector<gComponent> regions = new Vector<gComponent>();

		String query = "SELECT DISTINCT genoName,genoStart,genoEnd,strand,repName FROM chr1_rmskRM327 where repFamily = 'L1'";
		ResultSet rs = executeQuery(conn, query);
		if(rs == null)
			return null;

		try {
			while(rs.next()) {
				// Unlike the other loaders, hap and random names are not filtered here.
				String chr = rs.getString(1).replace("chr", "");
				int cStart = rs.getInt(2);
				int cEnd = rs.getInt(3);
				String strand_string = rs.getString(4);
				int strand = convertStrand(strand_string);
				String name = rs.getString(5);

				regions.add(new gComponent(chr, "ucsc", "chr1_L1", 
						cStart, cEnd, strand, "id " + name));
			}
			System.out.println("retrived " + regions.size() + " unique miRNA mappings");
			Collections.sort(regions);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		System.out.println(regions.size() + " L1 repeats retrieved from chr1");
		return regions;
	}

	// get_chr1_ERVK_repeats
	// return the ERVK repeats of chr1
	public Vector<gComponent> get_chr1_ERVK_repeats(Connection conn) {
		Vector<gComponent> regions = new Vector<gComponent>();

		String query = "SELECT DISTINCT genoName,genoStart,genoEnd,strand,repName FROM chr1_rmskRM327 where repFamily = 'ERVK'";
		ResultSet rs = executeQuery(conn, query);
		if(rs == null)
			return null;

		try {
			while(rs.next()) {
				String chr = rs.getString(1).replace("chr", "");
				int cStart = rs.getInt(2);
				int cEnd = rs.getInt(3);
				String strand_string = rs.getString(4);
				int strand = convertStrand(strand_string);
				String name = rs.getString(5);

				regions.add(new gComponent(chr, "ucsc", "chr1_ERVK", 
						cStart, cEnd, strand, "id " + name));
			}
			System.out.println("retrived " + regions.size() + " unique miRNA mappings");
			Collections.sort(regions);
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);
		System.out.println(regions.size() + " ERVK repeats retrieved from chr1");
		return regions;
	}

	// getAffyProbe
	// return the MOE430 probe position, looking in the A array first, then in B
	public gComponent getAffyProbe(Connection conn, String affyId) {
		gComponent c = null;

		String query = "SELECT strand,tName,tStart,tEnd FROM affyMOE430 where qName = ?";
		ResultSet rs = executeQuery(conn, query, "A:" + affyId);
		try {
			if(rs.next()) {
				c = new gComponent(rs.getString(2), "affy", "MOE430", 
						rs.getInt(3), rs.getInt(4), convertStrand(rs.getString(1)), 
						"id " + affyId);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
		}
		endQuery(rs);

		// The "A:" array match wins, and "B:" is only tried when there is none. The seqName is
		// tName exactly as stored.
		if(c == null) {
			rs = executeQuery(conn, query, "B:" + affyId);
			try {
				if(rs.next()) {
					c = new gComponent(rs.getString(2), "affy", "MOE430", 
							rs.getInt(3), rs.getInt(4), convertStrand(rs.getString(1)), 
							"id " + affyId);
				}
			}
			catch (SQLException e) {
				e.printStackTrace();
			}
			endQuery(rs);
		}
		return c;
	}
}
