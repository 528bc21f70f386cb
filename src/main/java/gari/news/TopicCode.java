package gari.news;

/**
 * TopicCode is a mutable pair of a code and its description. toString joins the two with a single
 * space, and an unset field prints as "null".
 */
public class TopicCode
{
	public TopicCode()
	{
	}

	public TopicCode( String code, String description )
	{
		this.m_code = code;
		this.m_description = description;
	}

	public void setCode( String code )
	{
		this.m_code = code;
	}

	public void setDescription( String description )
	{
		this.m_description = description;
	}

	public String getCode()
	{
		return m_code;
	}

	public String getDescription()
	{
		return m_description;
	}

	@Override
	public String toString()
	{
		return m_code + " " + m_description;
	}

	private String m_code;
	private String m_description;
}
