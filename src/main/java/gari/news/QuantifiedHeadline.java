/*
 * A Headline with an integer count, set when built or through setCount.
 */
package gari.news;

public class QuantifiedHeadline extends Headline {

  private int m_count;

  public QuantifiedHeadline() {
    super();
  }

  public QuantifiedHeadline(String answer, int count) {
    super(answer);
    m_count=count;
  }

  protected void setCount(int count) {
    m_count=count;
  }

  public int getCount() {
    return m_count;
  }
}
