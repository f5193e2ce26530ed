package stub.server;

/** A websocket endpoint of the stand-in server. */
public interface SocketRoute {

    boolean accepts(Request upgrade);

    /** Called once the handshake is done; the session gets every text frame the client sends. */
    Session open(Request upgrade, Peer peer);

    interface Peer {
        void send(String text);

        void close();

        boolean isOpen();
    }

    interface Session {
        void onText(String text);

        void onClose();
    }
}
