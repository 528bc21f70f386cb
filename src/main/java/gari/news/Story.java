/*
 * Pairs a headline with its story text, which is null when only the headline is given.
 */
package gari.news;

public class Story {
  private Headline m_headline;
  private String m_story;

  public Story(Headline headline) {
    this(headline,null);
  }

  public Story(Headline headline, String story) {
    m_headline = headline;
    m_story = story;
  }

  public Headline getHeadline() {
    return m_headline;
  }
  public String getStory() {
    return m_story;
  }
}
