package torn.netobjects;

/**
 * The settings a Manager gives its connections and channels.
 */
public interface Constants {

    /** Every sent object waits for the reply, which sendObject returns. */
    int CONNECTION_TYPE_REQUEST_RESPONSE = 0;

    /** Sent objects get no reply; received objects go to the ReceiveHandler. */
    int CONNECTION_TYPE_IMMEDIATE = 1;

    int COMPRESSION_NONE = 10;

    int COMPRESSION_GZIP = 11;

    int SECURITY_NONE = 21;

    int SECURITY_SSL = 22;
}
