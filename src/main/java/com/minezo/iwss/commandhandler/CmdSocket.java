/*
 * Abstracts the socket work of one command cycle. A caller waits for or checks readable data, then
 * pulls the request in through the receive buffer's recv and dequeue calls. It answers by filling
 * the send buffer and calling send. The shutdown and close calls end one or both directions, and
 * failures surface as CmdException.
 */
package com.minezo.iwss.commandhandler;

/**
 * Encapsulation of all operations on socket carried on during a command processing cycle.
 */
public interface CmdSocket
{
    String getSourceDesc();
    void waitReadable() throws CmdException;
    boolean isReadable();

    boolean checkIntAvailable() throws CmdException;

    void closeIt();

    void shutdown();

    void shutdownInput();

    void shutdownOutput();

    SendBuffer getSendBuffer();
    RecvBuffer getRecvBuffer();

    void reset();


    /**
     * Outgoing queue: CommandHandler.sendResponse sets the capacity first, then enqueues the code
     * and text, then calls send.
     */
    public interface SendBuffer
    {
        void reset();
        void setCapacity(int count);

        void enqueueByte(int theByte);
        void enqueueShort(short theShort);
        void enqueueInt(int theInt);
        void enqueueLong(long theLong);
        void enqueue(String theString) throws CmdException;
        void enqueue(String theString, String charEnc) throws CmdException;
        void enqueue(byte[] theBytes);
        void enqueue(byte[] theBytes, int offset, int length);

        void send() throws CmdException;
    }


    /**
     * Incoming queue of typed values; CommandHandler.receiveString reads its strings through
     * dequeueString.
     */
    public interface RecvBuffer
    {
        void reset();

        int available();

        int dequeueByte() throws CmdException;
        int dequeueShort() throws CmdException;
        int dequeueInt() throws CmdException;
        long dequeueLong() throws CmdException;
        byte[] dequeueData() throws CmdException;
        String dequeueString() throws CmdException;
        String dequeueString(String charEnc) throws CmdException;

        int recv() throws CmdException;
    }
}
