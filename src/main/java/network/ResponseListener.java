package network;

/**
 * Receives the body of a successful network response.
 */
public interface ResponseListener {
    void onResponse(byte[] bytes);
}
