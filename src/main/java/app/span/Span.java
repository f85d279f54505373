/*
 * Holds a piece of text together with its start and end positions, all set once in the constructor
 * and read back through getters.
 */
package app.span;

public class Span {
    private String text;
    private int start;
    private int end;

    public Span(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    public int getEnd() {
        return end;
    }
}
