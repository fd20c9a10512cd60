package daltedex.sevenmins.sport.bean;

/**
 * Size in pixels of one block a plan progress view draws for a state.
 */
public class StateBlock {

    private final int width;
    private final int height;

    public StateBlock(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
