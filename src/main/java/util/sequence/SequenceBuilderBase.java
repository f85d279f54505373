package util.sequence;

/**
 * Base of the sequence builder helpers.
 */
abstract class SequenceBuilderBase {
}
