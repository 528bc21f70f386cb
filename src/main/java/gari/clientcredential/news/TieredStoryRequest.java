package gari.clientcredential.news;

import gari.news.Headline;
import gari.news.NewsChannel;
import gari.news.ResourceID;
import gari.news.StoryRequest;

import java.io.IOException;

/**
 * Subclass of StoryRequest for sending story requests using tiered credentials.
 */
public class TieredStoryRequest extends StoryRequest
{
	/**
	 * This may be null until it is set, but doReadStory serializes it, so it must be set before a
	 * story is read.
	 */
	private CredentialsData m_credentialsData;

	/**
	 * Constructs a TieredStoryRequest based on a ResourceID.
	 * 
	 * @param resid => The ResourceID of the story object to get.
	 * @param credentialsData => CredentialsData object for checking out a protected story.
	 * 
	 * @see ResourceID
	 * @see CredentialsData
	 */
	public TieredStoryRequest (ResourceID resid, CredentialsData credentialsData)
	{
		super (resid);
		m_credentialsData = credentialsData;
	}

	/**
	 * Constructs a TieredStoryRequest based on a ResourceID and stylesheet.
	 * 
	 * @param resid => The ResourceID of the story object to get.
	 * @param stylesheet => The stylesheet for formatting of the story object.
	 * @param credentialsData => CredentialsData object for checking out a protected story.
	 * 
	 * @see ResourceID
	 * @see CredentialsData
	 */
	public TieredStoryRequest (ResourceID resid, String stylesheet, CredentialsData credentialsData)
	{
		super (resid, stylesheet);
		m_credentialsData = credentialsData;
	}

	/**
	 * Constructs a TieredStoryRequest based on a ResourceID, stylesheet and whether to show duplications of this story.
	 * 
	 * @param resid => The ResourceID of the story object to get.
	 * @param stylesheet => The stylesheet for formatting of the story object.
	 * @param showChain => Whether to show duplications of this story if there are any.
	 * @param credentialsData => CredentialsData object for checking out a protected story.
	 * 
	 * @see ResourceID
	 * @see CredentialsData
	 */
	public TieredStoryRequest (ResourceID resid, String stylesheet, boolean showChain, CredentialsData credentialsData)
	{
		super (resid, stylesheet, showChain);
		m_credentialsData = credentialsData;
	}

	/**
	 * Constructs a TieredStoryRequest based on a Headline.
	 * 
	 * @param headline => The headline of the story to be retrieved.
	 * @param credentialsData => CredentialsData object for checking out a protected story.
	 * 
	 * @see Headline
	 * @see CredentialsData
	 */
	public TieredStoryRequest (Headline headline, CredentialsData credentialsData)
	{
		super (headline);
		m_credentialsData = credentialsData;
	}

	/**
	 * Constructs a TieredStoryRequest based on a Headline and a stylesheet.
	 * 
	 * @param headline => The headline of the story to be retrieved.
	 * @param stylesheet => The stylesheet for formatting of the story object.
	 * @param credentialsData => CredentialsData object for checking out a protected story.
	 * 
	 * @see Headline
	 * @see CredentialsData
	 */
	public TieredStoryRequest (Headline headline, String stylesheet, CredentialsData credentialsData)
	{
		super (headline, stylesheet);
		m_credentialsData = credentialsData;
	}

	/**
	 * Constructs a TieredStoryRequest based on a Headline, stylesheet and whether to show duplications of this story.
	 * 
	 * @param headline => The headline of the story to be retrieved.
	 * @param stylesheet => The stylesheet for formatting of the story object.
	 * @param showChain => Whether to show duplications of this story if there are any.
	 * @param credentialsData => CredentialsData object for checking out a protected story.
	 * 
	 * @see Headline
	 * @see CredentialsData
	 */
	public TieredStoryRequest (Headline headline, String stylesheet, boolean showChain, CredentialsData credentialsData)
	{
		super (headline, stylesheet, showChain);
		m_credentialsData = credentialsData;
	}

	/**
	 * Set object for tiered credentials.
	 * 
	 * @param credentialsData => Object containing credentials data for tiered servers.
	 */
	public void setCredentialData (CredentialsData credentialsData)
	{
		// Replacing the credentials affects only later doReadStory calls.
		m_credentialsData = credentialsData;
	}

	/**
	 * Gets class that contains credentials data for tiered servers.
	 * 
	 * @see CredentialsData
	 */
	public CredentialsData getCredentialData ()
	{
		return m_credentialsData;
	}

	/**
	 * Gets a story using this TieredStoryRequest's settings and the tiered credentials data.
	 * 
	 * @param channel => The channel the NewsQIP server is listening to for this request.
	 * @exception IOException => Failed during socket IO
	 * 
	 * @see gari.news.StoryRequest#doReadStory
	 */
	public void doReadStory (NewsChannel channel) throws IOException
	{
		String stylesheet = getStyleSheet ();
		// The credentials travel appended to the stylesheet, separated by a space. For example,
		// stylesheet "s" becomes "s " plus the serialized data. If serialize throws, the
		// stylesheet is left untouched.
		setStyleSheet (stylesheet + " " + m_credentialsData.serialize());
		// make the call
		try {
		    super.doReadStory (channel);
		} finally {
		    // Restoring in finally keeps credentials from piling up on the stylesheet across
		    // repeated calls, even when the read throws.
		    setStyleSheet (stylesheet);
		}
	}
}
