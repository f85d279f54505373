/*
 * Listener that receives two strings at once.
 */
package callbacks;

public interface StringPairListener {
  void onPairReceived(String a, String b);
}
