/*
 * Splits a resource id by fixed offsets: characters 0–7 are the date, 8–11 the time, 12–19 the
 * provider, 20–27 the service, and the rest is the id. An id shorter than 28 characters throws
 * StringIndexOutOfBoundsException.
 */
package gari.news;

public class ResourceID {
  private String m_resource_id = null;
  private String m_service = null;
  private String m_provider = null;
  private String m_id = null;
  private String m_date = null;
  private String m_time = null;

  public ResourceID(String resourceid) {
    m_resource_id = resourceid;
    m_date = resourceid.substring(0,8);
    m_time = resourceid.substring(8,12);
    m_provider = resourceid.substring(12,20);
    m_service = resourceid.substring(20,28);
    m_id = resourceid.substring(28);
  }

  /**
   * Changes only the parsed part; toString still returns the whole original string.
   */
  protected void setDate(String date) {
    m_date = date;
  }

  protected void setTime(String time) {
    m_time = time;
  }

  public String toString() {
    return m_resource_id;
  }

  public String getDate() {
    return m_date;
  }
  public String getTime() {
    return m_time;
  }
  public String getProvider() {
    return m_provider;
  }
  public String getService() {
    return m_service;
  }
  public String getID() {
    return m_id;
  }
}
