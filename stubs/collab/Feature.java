/*
 * Stand-in for the collaborator's collab library (its GFF/WIG reader cannot be had):
 * one region of a GFF file, with the members this project calls.
 */
package collab;

public class Feature {
	protected String m_SeqName;
	protected String m_Source;
	protected String m_Type;
	protected int m_Start;
	protected int m_End;
	protected String m_Score;
	protected String m_Strand;
	protected String m_Frame;
	protected String m_Group;
	protected String m_String;

	public Feature(String[] fields) {
		m_SeqName = fields[0];
		m_Source = fields[1];
		m_Type = fields[2];
		m_Start = Integer.parseInt(fields[3]);
		m_End = Integer.parseInt(fields[4]);
		m_Score = fields[5];
		m_Strand = fields[6];
		m_Frame = fields[7];
		m_Group = fields.length > 8 && !fields[8].equals(".") ? fields[8] : null;
		updateString();
	}

	public String getSeqName() {
		return m_SeqName;
	}

	public int getStart() {
		return m_Start;
	}

	public int getEnd() {
		return m_End;
	}

	public String getStrand() {
		return m_Strand;
	}

	// the raw attribute text
	public String getGroup() {
		return m_Group;
	}

	public void setGroup(String group) {
		m_Group = group;
	}

	// makes toString() show the current attributes
	public void updateString() {
		m_String = m_SeqName + "\t" + m_Source + "\t" + m_Type + "\t" + m_Start + "\t" + m_End + "\t" + m_Score + "\t"
				+ m_Strand + "\t" + m_Frame + "\t" + (m_Group == null ? "." : m_Group);
	}

	// the GFF line
	@Override
	public String toString() {
		return m_String;
	}
}
