package unnamed;

/**
 * The dialog that slides up over the page, holding a list page of its own.
 */
public final class SlideController {
    private static final SlideController instance = new SlideController();

    public static SlideController getInstance() {
        return instance;
    }

    public AppState app = AppState.getInstance();
    public Menu header;
    public Pile pile;
    public int left;
    public int top;
    public int width;
    public int height;
    public int lastY;
    public int selection = -1;
    public boolean scrolled;

    public void close() {
    }
}
