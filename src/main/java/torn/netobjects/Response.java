package torn.netobjects;

import java.io.Serializable;

/**
 * The class for data interchange between server and client
 */
public class Response implements Serializable {
  /**
   * Gives an unique for the Client objects 'id' to corresponding of the 'Request' later.
   */
  protected final Object id;

  /**
   * Determines whether the requested 'query' was successful or not.
   */
  protected final boolean successful;

  /**
   * Server returns such type of 'result' object in case of successful flag is true.
   * In other case it's a serialized 'Exception' (or derived from it) object.
   */
  protected final Object result;

  /**
   * Response 'source' is a server side identifier.
   */
  protected final String src;

  /**
   * And destination is a client instance identifier (and name).
   */
  protected final String dest;

  /**
   * Creates a 'Response' object.
   */
  public Response(Object id, boolean successful, Object result, String src, String dest) {
    this.id = id;
    this.successful = successful;
    this.result = result;
    this.src = src;
    this.dest = dest;
  }

  /**
   * Gets associated with this 'Response' the request id.
   *
   * @return Object
   */
  public Object getRequestId() {
    return id;
  }

  /**
   * Returns whether the request corresponded with this 'Response' was successful of not.
   *
   * @return boolean
   */
  public boolean wasSuccessful() {
    return successful;
  }

  /**
   * Obtain server returned 'result' back to the caller.
   *
   * @return Object
   */
  public Object getResult() {
    return result;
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

  /**
   * Gets the server side exception 'object' or 'null'. In case of 'object'
   * property 'successful' is assumed to be false.
   *
   * @return Exception
   */
  public Exception getException() {
    return successful ? null : (Exception)result;
  }
}
