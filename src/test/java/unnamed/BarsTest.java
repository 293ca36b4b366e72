/*
 * Drives the running program through its pointer handlers to check the tab overlay, the menu bar's
 * menu, the slide dialog, the page selector, swipes and text selection. Every test gets the same
 * Table from Emulator.start, which starts the program once per JVM, so AppState carries over
 * between tests. The @After method puts things back by calling choose(null, -1), clearing the
 * session flag and making the start page the only view again. A tap is a press and a release at
 * one point, and a drag sleeps first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BarsTest {
    private Table table;
    /**
     * This is the singleton the program itself uses, so fields the tests set stay set for later
     * tests unless they are reset.
     */
    private final AppState app = AppState.getInstance();

    @Before
    public void start() throws Exception {
        table = Emulator.start();
    }

    @After
    public void showStartPageAlone() {
        table.choose(null, -1);
        MultiplayerSession.getInstance().active = false;
        // Page.show empties the view list, adds the start pile as view 0 and lays it out.
        // applyCurrentView then shows it.
        Page.show(table, Emulator.startPile);
        app.applyCurrentView();
    }

    private void tap(int x, int y) throws Exception {
        table.pointerPressed(x, y);
        table.pointerReleased(x, y);
    }

    /** Moves past TapController's 40 ms move throttle first. */
    private void drag(int x, int y) throws Exception {
        Thread.sleep(45);
        table.pointerDragged(x, y);
    }

    private int barY() {
        // Three pixels below the top of menuBarRange, so the point lies inside the menu bar.
        return AppState.menuBarRange[0] + 3;
    }

    @Test
    public void aReleaseOnATabShowsThatView() throws Exception {
        app.openView();
        assertEquals(1, app.currentView);
        assertFalse(table.isTabBarHidden());
        // The overlay opens on the press alone. The release at that same point closes it and shows
        // view 0.
        table.pointerPressed(3, 3);
        assertTrue(app.isOverlayOpen());
        table.pointerReleased(3, 3);
        assertFalse(app.isOverlayOpen());
        assertEquals(0, app.currentView);
        Pile shown = table.getActivePile();
        assertSame(app.views.elementAt(0), shown);
        // The shown pile starts toolbarHeight below contentTop, and top + height ends one pixel
        // past menuBarRange[0].
        assertEquals(AppState.contentTop + AppState.toolbarHeight, shown.top);
        assertEquals(AppState.menuBarRange[0] + 1, shown.top + shown.height);
        table.pointerPressed(3, 3);
        // This release lands 40 pixels below contentTop, away from the tab. It closes the overlay
        // and leaves the view as it was.
        table.pointerReleased(3, AppState.contentTop + 40);
        assertFalse(app.isOverlayOpen());
        assertEquals(0, app.currentView);
    }

    @Test
    public void aReleaseOnAMenuItemChoosesItAndOffTheItemsOnlyCloses() throws Exception {
        tap(3, barY());
        Menu menu = table.getMenu();
        assertEquals(1, menu.visible);
        assertEquals(2, menu.items.size());
        // Three pixels above the menu's top is outside its rows, so the menu closes without
        // opening a view.
        tap(menu.left + 3, menu.top - 3);
        assertEquals(0, menu.visible);
        assertEquals(1, app.views.size());
        tap(3, barY());
        menu = table.getMenu();
        // The press focuses row 0, but the release one rowHeight lower chooses row 1. That opens a
        // second view and makes it current.
        table.pointerPressed(menu.left + 3, menu.top + 3);
        assertEquals(0, menu.focus);
        table.pointerReleased(menu.left + 3, menu.top + menu.rowHeight + 3);
        assertEquals(0, menu.visible);
        assertEquals(2, app.views.size());
        assertEquals(1, app.currentView);
    }

    @Test
    public void theSlideDialogSelectsDropsActivatesAndCloses() throws Exception {
        app.openScreen((byte) 8, false);
        SlideController slide = SlideController.getInstance();
        assertTrue(AppState.isDialogShown());
        // ys[1] is the top of the dialog's second row, so adding 3 presses inside it and selects
        // index 1.
        int row = slide.pile.rootNode.ys[1];
        table.pointerPressed(20, slide.top + row + 3);
        assertEquals(1, slide.selection);
        drag(20, slide.top + row + 5);
        assertEquals(1, slide.selection);
        // Dragging down to three rows' depth drops the selection to -1. The release at the top
        // then activates nothing, so the dialog stays and no view is added.
        drag(20, slide.top + 3 * row);
        assertEquals(-1, slide.selection);
        table.pointerReleased(20, slide.top + 3);
        assertTrue(AppState.isDialogShown());
        assertEquals(1, app.views.size());
        tap(20, slide.top + row + 3);
        assertFalse(AppState.isDialogShown());
        assertEquals(2, app.views.size());
        app.openScreen((byte) 8, false);
        // A tap 5 pixels above the dialog closes it and leaves activeScreen at 0.
        tap(20, slide.top - 5);
        assertFalse(AppState.isDialogShown());
        assertEquals(0, app.activeScreen);
        app.openScreen((byte) 8, false);
        tap(20, barY());
        assertNull(table.dialog);
    }

    @Test
    public void aPageSelectorSlotPicksThePageLayoutOrderPlacesThere() throws Exception {
        app.openView();
        app.openView();
        app.currentView = 0;
        app.applyCurrentView();
        // The five slots share the width less 12 pixels on each side. Slot k starts at 12 + k *
        // part, and the +3 lands inside it. Slot 2 shows view 2. A tap at x 3, left of the slots,
        // then steps back from view 2 to view 1.
        int part = (table.getWidth() - 24) / 5;
        int y = AppState.contentTop + 3;
        tap(12 + 2 * part + 3, y);
        assertEquals(2, app.currentView);
        tap(3, y);
        assertEquals(1, app.currentView);
        // With the first two entries swapped, slot 1 picks view 0. Slot 3 names view 3, past the
        // three views, so the view stays 0.
        app.layoutOrder = new int[] { 1, 0, 2, 3, 4 };
        tap(12 + part + 3, y);
        assertEquals(0, app.currentView);
        tap(12 + 3 * part + 3, y);
        assertEquals(0, app.currentView);
        app.layoutOrder = new int[] { 0, 1, 2, 3, 4 };
        while (app.views.size() < 7)
            app.openView();
        app.currentView = 2;
        app.applyCurrentView();
        tap(12 + 4 * part + 3, y);
        assertEquals(6, app.currentView);
    }

    @Test
    public void aSwipeAcrossAQuarterOfTheWidthSendsItsKey() throws Exception {
        app.openView();
        app.currentView = 0;
        app.applyCurrentView();
        int w = table.getWidth();
        int y = table.getActivePile().top + 60;
        table.pointerPressed(w - 20, y);
        // A drag of exactly w / 4 does not switch views. Ten more pixels switch to view 1 during
        // the drag, and a rightward drag of w / 4 + 10 returns to view 0.
        drag(w - 20 - w / 4, y);
        assertEquals(0, app.currentView);
        drag(w - 30 - w / 4, y + 5);
        assertEquals(1, app.currentView);
        table.pointerReleased(w - 30 - w / 4, y + 5);
        table.pointerPressed(20, y);
        drag(30 + w / 4, y + 2);
        table.pointerReleased(30 + w / 4, y + 2);
        assertEquals(0, app.currentView);
    }

    @Test
    public void aDragInSelectionModeSelectsTextInsteadOfScrolling() throws Exception {
        Page page = new Page();
        byte[] text = page.text("Select these words", -1);
        Pile pile = page.show(table, text);
        tap(table.getWidth() / 2 + 3, barY());
        assertTrue(MultiplayerSession.getInstance().isActive());
        int y = pile.top + 3;
        // Pressing at the width of "Select" plus 1 falls at offset 6. The drag ends past " these",
        // at offset 12.
        int select = GestureRecorder.stringWidth(0, "Select");
        table.pointerPressed(select + 1, y);
        drag(select + GestureRecorder.stringWidth(0, " these") + 1, y);
        assertTrue(Selection.get().contains(text));
        assertEquals(6, Selection.get().range(text)[0]);
        assertEquals(12, Selection.get().range(text)[1]);
        // scrollY staying 0 shows the drag selected text instead of scrolling the pile.
        assertEquals(0, pile.scrollY);
        table.pointerReleased(select + GestureRecorder.stringWidth(0, " these") + 1, y);
        assertFalse(MultiplayerSession.getInstance().isActive());
        assertTrue(Selection.get().contains(text));
    }
}
