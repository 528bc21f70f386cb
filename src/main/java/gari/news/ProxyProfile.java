package gari.news;

import gari.net.QuipBuffer;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * A profile set on behalf of a target account number. It is read-only unless setReadOnly(false) is
 * called.
 */
public class ProxyProfile extends Profile
{
	private static final Logger logger = Logger.getLogger(ProxyProfile.class);

	protected short m_target_acctno = 0;

	private boolean m_readonly = true;

	/**
	 * No profile number!
	 */
	public ProxyProfile()
	{
		super();
	}

	/**
	 * No profile number!
	 */
	public ProxyProfile(String name, String query, short target_acctno)
	{
		super(name,query);
		this.m_target_acctno=target_acctno;
	}

	/**
	 * Buffer without profile number in string format!
	 */
	public ProxyProfile(String buff)
		throws Exception
	{
		super();
		try {
			parse(buff);
		} catch(Exception e) {
			logger.error("Parsing exception in Profile "+buff+"\n"+e);
			// Logs the failure and rethrows it, so no half-parsed object is returned.
			throw e;
		}
	}

	/**
	 * Buffer without profile number in string format!
	 * including Target Account Number
	 */
	public ProxyProfile(String buff, short target_acctno) throws Exception {
		super();
		try {
			parse(buff);
			this.m_target_acctno=target_acctno;
		} catch (Exception e) {
			logger.error("Parsing exception in Profile " + buff + "\n" + e);
			throw e;
		}
	}

	public void doSetProfile(NewsChannel channel)
		throws IOException
	{
		// Builds the set-profile command. For example, query abc, number 7, account 5, backfill,
		// return ok, status 2, wires W and read-only name Foo give: &1 abc !!7:5|I 700 1 W "<char
		// 1>007ROFoo"
		StringBuffer buff = new StringBuffer("&");
		buff.append("1 ");
		// %headline search string
		buff.append(m_query_text+" !");
		// %(display headline of old stories)
		if (getBackfill())
			buff.append("!");
		// %profile number
		buff.append(m_profile_number);
		// %Proxy ID:SOGOID:Return Status:Visibility
		//	  (SOGOID=short; Return Status=char; Visibility=char)
		buff.append(":"+m_target_acctno);
		// %Return Status
		buff.append(m_return_ok ? "|" : "");
		// %Visibility
		buff.append(m_status==INACTIVE_PROFILE ? "I": "");
		// %Command: SetWirePr3
		// %marker, Wpricnty.cmd
		buff.append(" 700 1");
		// %(Headline param
		if (m_show_all || m_suppress_headline_only || m_suppress_temp || m_headline_resid_only || getMetaDataType()!=MetaQuery.MT_NONE) {
			buff.append(" (");
			//%Show all
			if(m_show_all)
				buff.append("A1 ");
			// %Suppress headline only
			if(m_suppress_headline_only)
				buff.append("H1 ");
			// %Suppress temporaties
			if(m_suppress_temp)
				buff.append("T1 ");
			// %Headline Resource ID only
			if(m_headline_resid_only)
				buff.append("P1 ");
			// %Metadata type
			if (getMetaDataType() != MetaQuery.MT_NONE)
				buff.append("B"+getMetaDataType()+" ");
		}
		// % Iwires ) ) "(profile name)"(mutable or read only)
		buff.append(" "+m_wires);
		if(m_readonly) {
			buff.append(" \""); buff.append((char)1);
			// Pads the number to three digits: 7 gives 007 and 42 gives 042. Numbers over 999 keep
			// all their digits.
			if (m_profile_number < 10) {
				buff.append("00" + m_profile_number);
			} else if (m_profile_number < 100) {
				buff.append("0" + m_profile_number);
			} else {
				buff.append(m_profile_number);
			}
			buff.append("RO");
			// Double quotes in the name become single quotes so they cannot close the quoted name.
			buff.append(m_profile_name.replace('"','\'')+"\"");
		} else {
			buff.append(" \""+m_profile_name.replace('"','\'')+"\"");
		}

		logger.debug("Set profile " + buff.toString());
		channel.send(new QuipBuffer(buff.toString()));
	}

	public void doDeleteProfile(NewsChannel channel)
		throws IOException
	{
		// Deletes by profile number and target account together.
		channel.send(new QuipBuffer("K "+m_profile_number+":"+m_target_acctno));
	}

    public void setProxyAccountNumber(short target_acctno) {
        this.m_target_acctno=target_acctno;
    }

    /**
     * Get the Proxy Account Number
     * @return short
     */
    public short getProxyAccountNumber() {
        return m_target_acctno;
    }

    /**
     * Sets the ReadOnly attribute, default is read-only
     */
    public void setReadOnly(boolean value) {
        m_readonly=value;
    }

    /**
     * Indicates whether the profile is read-only or not.
     */
    public boolean isReadOnly() {
        return m_readonly;
    }
}
