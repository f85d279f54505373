/*
 * Holds layout settings as plain ints (rotation angle, gravity, spacing and four paddings), each 0
 * until set; setters store values as given, without range checks or unit conversion.
 */
package app.image;

public class ViewConfig {

    /**
     * Any int is kept, including negatives, since nothing here limits the range.
     */
    private int angle;

    private int gravity;

    private int spacing;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    public int getAngle() {
        return angle;
    }

    public int getPaddingTop() {
        return paddingTop;
    }
    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }
    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
