package app.futures;

/**
 * Base of Futures; holds no members of its own.
 */
abstract class FuturesBase {
}
