package torn.netobjects;

import java.io.Serializable;

/**
 * An object receiving by server as a service request.
 */
public class Request implements Serializable {
  /**
   * Gives an unique for the Client objects 'id' to correctly route 'Response' later.
   */
  protected final Object id;

  /**
   * Requested 'query' - constructs name. Nothing is executed locally. All is executed on server.
   */
  protected final String query;

  /**
   * The array of required parameters for call named 'query'.
   */
  protected final Object[] params;

  /**
   * Requests 'source' is a client instance identifier (and name).
   */
  protected final String src;

  /**
   * And destination is a server side identifier.
   */
  protected final String dest;


  public Request(Object id, String query, Object[] params, String src, String dest) {
    this.id = id;
    this.query = query;
    this.params = params;
    this.src = src;
    this.dest = dest;
  }

  /**
   * Returns cached in server side instance information of 'id'
   *  
   * @return Object
   */
  public Object getId() {
    return id;
  }

  /**
   * Returns sent by client side (supplied) query string
   *
   * @return String
   */
  public String getQuery() {
    return query;
  }

  /**
   * Returns parameters for call
   * @return Object[]
   */
  public Object[] getParameters() {
    return params;
  }

  /**
   * @return String
   */
  public String getSource() {
    return src;
  }

  /**
   * @return String 
   */
  public String getDestination() {
    return dest;
  }
}
