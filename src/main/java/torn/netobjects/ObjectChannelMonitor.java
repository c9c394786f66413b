package torn.netobjects;

/**
 * Is told when a Manager's channels are created or closed.
 */
public interface ObjectChannelMonitor {
    void channelCreated(ObjectChannel channel) throws Exception;

    void channelClosed(ObjectChannel channel);
}
