/*
 * Maps the function indexes of one ROM id to entry names.
 */
package mh;

public class XROM {

	int m_id;
	String[] m_entries;
	
	public XROM (int romid, String[] entries) {
		m_id = romid;
		m_entries = entries;
	}
	
	public String get (int romid, int fnid) {
		String s = null;

		// Index zero, indexes past the table and any other ROM id all yield null.
		if (romid == m_id && fnid>0 && fnid<m_entries.length) {
			s = m_entries[fnid];
		}
		return s;
	}
	
}
