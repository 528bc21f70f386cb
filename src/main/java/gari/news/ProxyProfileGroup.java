/*
 * Parses a text reply listing one account's profiles. The first line "MAX = n" sizes an array, and
 * each later line becomes a ProxyProfile. A line that fails to parse is logged and skipped, and
 * getElements walks only the profiles that parsed.
 */
package gari.news;

import gari.net.QuipBuffer;
import gari.util.ExtendedEnumeration;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ProxyProfileGroup {
	private static final Logger logger = Logger.getLogger(ProxyProfileGroup.class);

	/**
	 * Holds MAX slots, of which only the first m_number_of_profiles are filled.
	 */
	private ProxyProfile[] m_profile_group;
	private int m_number_of_profiles;
	private int m_max_profiles;

	public ProxyProfileGroup(QuipBuffer buff) throws ParsingException {
		// Decodes the first getSize bytes with the default charset.
		this(new String(buff.getBytes(),0,buff.getSize()));
	}

	public ProxyProfileGroup(String buff) throws ParsingException {
		parse(buff);
	}

	private void parse(String buff) throws ParsingException {
		/*
		 * MAX = 50
		 * (A0 E0 H0 J0 T0 P0 B0) 203.0.113.114 (03)
		 * Profile #10\n
		 * Profile #12\n
		 * Profile #13\n
		 * ...
		 */
		StringTokenizer tokens = new StringTokenizer(buff, FIELD_DELIMITER);
		String token = tokens.nextToken();
		int index = buff.indexOf(FIELD_DELIMITER);

		try {
			if(token.indexOf(FIELD_PROFILE_NUMBER) >= 0) {
				// <MAX = >
				int start = token.length() - 1;
				char anum = token.charAt(start);
				// Scans back over the trailing digits of the header. For "MAX = 50", start stops
				// at the space (5), ++start gives 6, and index is 8, so the number read is "50".
				for(; start >= 0 && anum >= '0' && anum <= '9'; start--, anum=token.charAt(start));
				if(++start >= 0) {
					m_max_profiles = Integer.parseInt(token.substring(start,index));

					m_profile_group = new ProxyProfile[m_max_profiles];

					start = index+1; // reuse start position;
					m_number_of_profiles = 0;
					while(tokens.hasMoreTokens()) {
						try {token = tokens.nextToken();
							// A line beyond MAX throws an index exception, which this catch logs
							// like a parse failure.
							m_profile_group[m_number_of_profiles] = new ProxyProfile(token);
							m_number_of_profiles++;
						} catch(Exception e) {
							logger.error(e.getMessage());
						}
					} // end while
				} else {
					throw new ParsingException("Exception parsing: "+buff);
				}
			} else {
				throw new ParsingException("Exception parsing: "+buff);
			}
		} catch(Exception e) {
			// Every failure, including a non-numeric MAX, reaches the caller as a ParsingException
			// carrying the original message.
			throw new ParsingException(e.getMessage());
		}
	}

	public int getMaxProfiles() {
		return m_max_profiles;
	}

	public ExtendedEnumeration getElements() {
		return new Enumerator();
	}

	class Enumerator implements ExtendedEnumeration {
		private int mm_index, mm_end;

		public Enumerator() {
			this(0);
		}

		public Enumerator(int i) {
			mm_index=i;
			// Fixed when the enumerator is created, so later parsing does not change it.
			mm_end=m_number_of_profiles; //end of valid array elements
		}

		public boolean hasMoreElements() {
			if(mm_index < mm_end) {
				return true;
			}
			return false;
		}

		public synchronized Object nextElement()
			throws NoSuchElementException
		{
			try {
				return m_profile_group[mm_index++];
			} catch(IndexOutOfBoundsException ioobe) {
				if(mm_index >= mm_end) {
					// Reading past the end throws NoSuchElementException.
					throw new NoSuchElementException();
				} else {
					throw new IllegalStateException();
				}
			}
		}

		public int count() {
			return mm_end;
		}

		public void resetIndex() {
			mm_index=0;
		}
	}

	private static final String FIELD_DELIMITER = "\n";

	private static final String FIELD_PROFILE_NUMBER = "MAX = ";
}
