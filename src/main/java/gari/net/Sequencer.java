/*
 * Keeps the inbound and outbound message queues, each sized by QuipClient.MESSAGE_QUEUE_SIZE,
 * together with the next sequence number and window size for each end.
 */
package gari.net;

public class Sequencer
{
    static final int SERVER_RESEQUENCE = 200;
    static final int CLIENT_RESEQUENCE = 1;
    static final int SLIDING_SERVER = 4;
    static final int SLIDING_CLIENT = 10;

    protected MessageQueue m_in_queue = new MessageQueue( QuipClient.MESSAGE_QUEUE_SIZE );
    protected MessageQueue m_out_queue = new MessageQueue( QuipClient.MESSAGE_QUEUE_SIZE );

    int m_next_local_sequence;
    int m_next_remote_sequence;
    int m_local_sliding_window;
    int m_remote_sliding_window;

    protected Sequencer()
    {
        reset();
    }

    /**
     * Restores the starting values: local sequence 1, remote 200, local window 10 and remote
     * window 4. The constructor calls it, so a new instance starts from these.
     */
    protected void reset()
    {
        m_next_local_sequence = CLIENT_RESEQUENCE;
        m_next_remote_sequence = SERVER_RESEQUENCE;
        m_local_sliding_window = SLIDING_CLIENT;
        m_remote_sliding_window = SLIDING_SERVER;
    }
}
