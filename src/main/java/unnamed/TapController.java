/*
 * Routes touch events through a fixed chain of handlers: menu panel, tab bar, menu bar, popup,
 * menu, dialog list, overlay, scrollbars, long-press gate, fling tracking and finally content
 * taps, drags, swipes and page selection. Gesture codes 0, 1 and 2 act as press, move and release.
 * onTouch is the entry point: it throttles moves, calls handleTouchGesture, and only then stores
 * the new pointer position, so handlers measure deltas from the previous accepted move. Long press
 * is split across threads: a press notifies Table.holdLock, runLoop wakes and polls, and
 * drawSpinner advances the shared frameIndex that runLoop waits on.
 */
package unnamed;

public final class TapController {
	private AppState		game			= AppState.getInstance();

	/**
	 * Eagerly built singleton; handleSlideTouch calls through it directly.
	 */
	private static TapController instance = new TapController();

	public static TapController getInstance() {
		return instance;
	}

	/**
	 * Reset on every press and set by scrollbar touches; while true it blocks the long press and
	 * paged dragging.
	 */
	private boolean	hasMoved		= false;

	/**
	 * Set when a press lands on a widget; in replay mode a set flag makes the matching release
	 * skip its scroll step and clears it.
	 */
	private static boolean	pendingTap			= false;
	/**
	 * Shared with the runLoop thread: a move past the 8 px slop or any release sets it, which ends
	 * a pending hold.
	 */
	private static boolean gestureCancelled		= false;
	/**
	 * Created lazily on the first press and never replaced.
	 */
	private static TickerThread ticker = null;

	/**
	 * start is the press point; current is the last accepted move, written after the handlers run.
	 */
	private int startX = 0, startY = 0, currentX = 0, currentY = 0;

	/**
	 * Hit-tests a 1x1 rectangle at (x, y) in the pile's layout and returns whether a node was hit.
	 * The one-element arrays are out-parameters that receive the hit node and index. A release
	 * sends command 8 to the table dialog (unless the table is in mode 1), else to the pile
	 * overlay, else activates the pile. A press only marks pendingTap.
	 */
	private boolean handleWidgetTap(int x, int y, int gesture, Pile pile)
	{
		boolean hit = false;

		LayoutNode selected[] = {
				pile.rootNode
		};

		int selectedIdx[] = {
			-1
		};

		if ((pile.layout.hitTest (pile.rootNode, -2533273968155920L, new int[] {
			x,
			y,
			1,
			1
		},
		selected, selectedIdx, 1)) != null) {
			hit = true;

			// Selection changes only when node or index differ, so pressing the same item again
			// bumps neither selectionVersion nor the redraw.
			if (pile.selectedNode != selected[0] || pile.selectedIndex != selectedIdx[0]) {
				pile.selectedNode = selected[0];
				pile.selectedIndex = selectedIdx[0];
				pile.selectionVersion++;
				game.invalidate(32);
			}

			if (gesture == 2) {
				Table table = game.getTable();

				if (table.dialog != null && table.mode != 1) {
					table.dialog.sendCommand (8, new int[] {
						0
					});
				} else if (pile != null && pile.hasOverlay ()) {
					pile.overlay.sendCommand (8, new int[] {
						0
					});
				} else {
					int changes = pile.activate();
					game.invalidate(changes);
				}
			} else if (gesture == 0) {
				pendingTap = true;
			}
		}

		return hit;
	}

	/**
	 * Spinner frame counter, advanced by drawSpinner and zeroed by resetGesture; runLoop needs it
	 * to reach 12.
	 */
	private static int frameIndex = 0;
	/**
	 * Long.MAX_VALUE means no hold is active: the elapsed time then comes out hugely negative, so
	 * neither threshold in runLoop can pass.
	 */
	private static long holdStartTime = Long.MAX_VALUE;

	/**
	 * Blocks on Table.holdLock until a qualifying press notifies it, then polls every 60 ms. After
	 * 200 ms it shows hold state 2 on every pass. It ends the hold when the gesture is cancelled,
	 * or fires the long press at the press point once 900 ms have passed and frameIndex has
	 * reached 12. With 60 ms sleeps that takes at least about 15 passes. An interrupt only skips
	 * back into the polling.
	 */
	public final void runLoop()
	{
		for (; ; ) {
			synchronized (Table.holdLock) {
				try {
					Table.holdLock.wait();
				} catch (InterruptedException e) {
				}
			}

			// The clock starts at wake-up rather than at the press itself.
			holdStartTime = System.currentTimeMillis();

			for (; ; ) {
				long elapsed = System.currentTimeMillis() - holdStartTime;

				if (elapsed > 200) {
					AppState.holdState = 2;
					AppState.getInstance().redraw (64);
				}

				GestureRecorder.sleep(60);

				// Checked after the sleep, so a cancel is seen within one 60 ms step.
				if (gestureCancelled) {
					resetGesture();

					break;
				}

				if (frameIndex >= 12 && elapsed >= 900) {
					AppState.getInstance().getTable().onLongPress(startX, startY);
					resetGesture();
					// Set after the reset so the rest of the gesture can see it: dispatchGesture
					// swallows later moves, and handleTouchGesture swallows the release and clears
					// the flag.
					AppState.longPressFired = true;

					break;
				}
			}
		}
	}

	/**
	 * Clears the hold indicator, frame counter and timer, then redraws with mask 62.
	 */
	private static void resetGesture()
	{
		AppState.holdState = 0;
		frameIndex = 0;
		holdStartTime = Long.MAX_VALUE;
		AppState.getInstance().redraw (62);
	}

	private static long lastMoveTime = 0;

	/**
	 * When modalState is 1, any event just dismisses it; that event still goes through throttling
	 * and dispatch below. Otherwise a press resets the gesture state, starts the ticker once, and
	 * seeds both the start and current positions with the press point.
	 */
	public final void onTouch(int gesture, int x, int y) {
		if (AppState.modalState == 1) {
			AppState.modalState = 0;
			game.redraw (62);
		} else {
			// Sends 29 only while memory is unchecked and at least 2,097,152 bytes are free.
			if ((!Device.isMemoryChecked() && Device.freeMemory() >= 1024 * 1024 * 2))
				Device.getInstance().send(29);

			MultiplayerSession.getInstance().poll();

			switch (gesture) {
			case 0:
				pendingTap = false;
				game.prepareTouch();
				game.resetIdle();

				if (ticker == null) {
					ticker = new TickerThread (13, this);
					ticker.start();
				}

				hasMoved = false;
				AppState.dragging = 0;
				AppState.holdState = 0;
				startX = x;
				currentX = x;
				startY = y;
				currentY = y;

				break;

			case 2:
				if (MultiplayerSession.getInstance().isActive()) {
					MultiplayerSession.getInstance().release();
				}

				break;
			}
		}

		// Throttle move events to one per 40 ms
		if (gesture == 1) {
			long currentTime = System.currentTimeMillis();

			// lastMoveTime advances only on accepted moves. For moves at 0, 30 and 45 ms, the 30
			// ms one is dropped and the 45 ms one passes. A dropped move also leaves currentX/Y
			// unchanged, so the next delta spans both.
			if ((currentTime - lastMoveTime) < 40) {
				return;
			}

			lastMoveTime = currentTime;
		}

		// Must run before currentX/Y are updated, because the scroll code computes y - currentY
		// against the previous point.
		handleTouchGesture (gesture, x, y);
		MultiplayerSession.getInstance().flush();

		switch (gesture) {
		case 1:
			currentX = x;
			currentY = y;
			break;
		case 2:

			// Replay releases skip the save sequence below. Otherwise the pile is restored before
			// Table state is reset, and only then stored.
			if (Device.isReplay()) {
				break;
			}

			if (MultiplayerSession.getInstance().isActive()) {
				MultiplayerSession.getInstance().cancel();
			}

			Device.getInstance().send(18);

			StoreIO.saveMode = 1;
			StoreIO.dirty = false;

			game.getTable().restorePile (AppState.getCurrentPile());
			Table.resetState();
			StoreIO.save();
			game.notifyChanged();

			break;
		}

		// Runs for every event that was not dropped by the throttle.
		game.update();
	}

	/**
	 * Gates the long press and applies the move slop; returning true consumes the event. Paged
	 * piles bypass this entirely.
	 */
	private boolean dispatchGesture(final Pile pile, int gesture, int x, int y) {
		if (pile.isPaged())
			return false;

		switch (gesture) {
		case 0:

			gestureCancelled = false;

			if (ticker != null) {

				// An open overlay makes table null, which leaves f false and disables the long
				// press.
				final Table 	table = (game.isOverlayOpen() ? null : game.getTable());
				boolean 		f = false;

				if (table != null) {
					final Menu m = table.getMenu();

					// No long press while a menu, the menu panel or a popup is up
					if (!((m != null && m.visible == 1) || table.mode == 1
							|| (table.popup != null && table.popup.visible == 1))) {
						final Pile p = game.getTable().getActivePile();

						// The press must be strictly inside the content area, e.g. contentTop <
						// startY < contentTop + contentHeight.
						f = !p.isPaged() && !p.isDragging() && startY > AppState.contentTop
								&& startY < AppState.contentTop + AppState.contentHeight && startX > 0
								&& startX < AppState.contentWidth;

						if (f && MultiplayerSession.getInstance().isActive()) {
							f = false;
						}

						if (f && table.dialog != null && !table.dialog.isIdle()) {
							f = false;
						}

						if (f && p.overlay != null && !p.overlay.isIdle()) {
							f = false;
						}

						if (hasMoved)
							f = false;

						if (f && AppState.isDialogShown())
							f = false;
					}
				}

				if (f) {
					synchronized (Table.holdLock) {
						Table.holdLock.notify();
					}
				}
			}

			if (AppState.isTouchBlocked())
				return true;

			break;

		case 1:
			if (!gestureCancelled) {
				// The slop is 8 px per axis. From a press at (100,100), a move to (109,100)
				// cancels the hold. A move to (108,100) is consumed, so jitter neither scrolls nor
				// flings.
				if ((x - startX) > 8 || (x - startX) < -8 || (y - startY) > 8 || (y - startY) < -8) {
					gestureCancelled = true;
					holdStartTime = Long.MAX_VALUE;
					AppState.holdState = 0;
				} else {
					return true;
				}
			}

			if (AppState.longPressFired)
				return true;

			break;

		case 2:

			// Every release cancels any pending hold, whether or not the long press fired.
			AppState.holdState = 0;
			gestureCancelled = true;
			holdStartTime = Long.MAX_VALUE;

			if (AppState.longPressFired) {
				AppState.longPressFired = false;
				return true;
			}

			break;
		}

		return false;
	}

	/**
	 * Each stage that claims the touch returns, so stage order is priority. A release that follows
	 * a fired long press is swallowed here first.
	 */
	private void handleTouchGesture (final int gesture, final int x, final int y) {
		if (gesture == 2 && AppState.longPressFired) {
			AppState.longPressFired = false;
			return;
		}

		final Table table = game.getTable();

		// Menu panel mode
		if ((table.mode == 1)) {
			if (Geometry.contains (x, y, 0, AppState.panelTop, AppState.panelWidth,
					AppState.panelHeight)) {
				switch (gesture) {
				case 0:
					AppState.dragging = 1;
					break;

				case 1:
					if (AppState.dragging == 1) {
						// v equals -dy: moving the finger up 15 px gives dy = -15 and scrolls the
						// panel by +15.
						boolean s = ((y - currentY) < 0);
						int v = Math.abs (y - currentY) * (s ? 1 : -1);
						table.menuPile.scrollBy(0, v);
						game.invalidate(2);
					}

					break;

				case 2:
					int _x = x;
					// Converts to panel-local y and accepts only taps above the footer. Scroll
					// offsets are then added to get content coordinates.
					int _y = y - table.menuPile.top;

					if (_x >= 0 && _x < AppState.panelWidth && _y >= 0 && _y <= (AppState.panelHeight - AppState.panelFooter)) {
						handleWidgetTap (_x + table.menuPile.scrollX, _y + table.menuPile.scrollY, gesture, table.menuPile);
					}

					break;
				}
			}

			if (y > AppState.menuBarRange[0] && y < AppState.menuBarRange[1]) {
				table.handleMenuBarTouch (x, y, gesture);
			}

			// In panel mode nothing below runs.
			return;
		}

		// Tab bar
		if (gesture == 2) {
			// The band test is exclusive, so a release exactly on either bound counts as outside
			// and closes the popup.
			if (y >= AppState.tabBarRange[1] || y <= AppState.tabBarRange[0] || game.getTable ().isTabBarHidden()) {
				game.closePopup ();
			}

			if ((y < AppState.tabBarRange[1] && y > AppState.tabBarRange[0] && !game.getTable()

					.isTabBarHidden()

					&& !MultiplayerSession.getInstance().isActive())
					)
			{

				if (AppState.uiMode == 4 && game.activeScreen == 0) {

					game.openScreen((byte)8, true);
					return;
				}

				if (game.views.size() > 1) {
					game.getTable().beginTabSwitch();

					int ic = game.views.size();
					int w;

					// The current tab gets the leftover width. With screenWidth 242 and three
					// views, w = 2400/33 = 72 and rw = 240 - 144 = 96. For currentView 1 that
					// gives right edges 72, 168 and 240; x past 240 matches no tab.
					if (ic == 2)
						w = (AppState.screenWidth - 2) / 2;
					else
						w = 10 * (AppState.screenWidth - 2) / (10 * ic + 3);

					int rw = (AppState.screenWidth - 2) - w * (ic - 1);
					int iCand = -1;
					int acc = 0;

					for (int i = 0; i < ic; i++) {
						int wAct = w;

						if (game.currentView == i) {
							wAct = rw;
						}

						acc += wAct;

						if (x <= acc) {
							iCand = i;

							break;
						}
					}

					// The click sounds only on a change, but the view is reapplied and the switch
					// ended whenever a tab is hit.
					if (iCand >= 0 && iCand < ic) {
						if (game.currentView != iCand) {
							Audio.click();
						}

						game.currentView = iCand;

						game.applyCurrentView();
						game.getTable().endTabSwitch();
					}
				}

				// Every release inside the band stops here, even with a single view.
				return;
			}
		}

		// Menu bar area
		if (y > AppState.menuBarRange[0] && y < AppState.menuBarRange[1] && AppState.dragging == 0 && !AppState.isDialogShown()) {
			table.handleMenuBarTouch (x, y, gesture);
			return;
		}

		// Any touch that gets this far clears the hover highlight.
		if (table.hoverItem != null) {
			table.hoverItem = null;
			game.invalidate(8);
		}

		if (AppState.isLocked())
			return;

		if (table.popup != null && table.popup.visible == 1) {
			table.popup.handleTouch (x, y, gesture);

			return;
		}

		Menu m = table.getMenu();

		if (m != null && m.visible == 1) {
			m.handleTouch (x, y, gesture);

			return;
		}

		// Intercept touches at dialog boxes
		if (AppState.isDialogShown()) {
			handleSlideTouch (x, y, (byte) gesture);
			return;
		}

		if (game.getOverlay().handleTouch (x, y, gesture))
			return;

		final Pile pile = table.getActivePile();

		// Placed before dispatchGesture, so a press consumed by a scrollbar never arms the long
		// press.
		if (handleScrollbarTouch (x, y, gesture))
			return;

		if (dispatchGesture (pile, gesture, x, y))
			return;

		// Fling tracking
		boolean f = false;

		switch (gesture) {
		case 0:
			GestureRecorder.reset();
			GestureRecorder.velocityX = 0;
			GestureRecorder.velocityY = 0;

			break;

		case 1:
			GestureRecorder.record(x, y, System.currentTimeMillis());

			break;

		// A release away from the start point is treated as a fling. Nonzero velocity marks the
		// table as scrolling. f keeps the release from also reaching the content as a tap.
		case 2:
			if (!GestureRecorder.isNear(x, y, startX, startY)) {
				GestureRecorder.record(x, y, System.currentTimeMillis());
				GestureRecorder.finish();

				if ((GestureRecorder.velocityY != 0) || (GestureRecorder.velocityX != 0)) {
					Table.scrolling = 1;
					AppState.lastScrollTime = System.currentTimeMillis();
				}

				game.invalidate(2);
				f = true;
			}

			break;
		}

		if (!f && y > AppState.contentTop && y < AppState.contentTop + AppState.contentHeight) {
			dispatchToolbarGesture (x, y, gesture);
		}
	}

	/**
	 * Returns true when the touch lands on a scrollbar of overflowing content. That includes
	 * releases, which no case handles but which are still consumed. A bar width of 0 during a
	 * multiplayer session makes the vertical band empty.
	 */
	private boolean handleScrollbarTouch(int x, int y, int gesture) {
		Table table = game.getTable();
		Pile pile = table.getActivePile();
		table.getHeaderPile();

		int barSize = MultiplayerSession.getInstance().isActive() ? 0 : 12;

		// Vertical scrollbar along the right edge
		if (y > pile.top && x > pile.width - barSize && x < pile.width) {
			boolean paged = pile.isPaged();

			if ((paged || pile.contentHeight > pile.viewHeight)
					&& (!paged || pile.contentHeight > pile.scaleToPage(pile.viewHeight))) {
				hasMoved = true;

				short barTop = pile.top;
				short track = pile.height;
				int total = paged ? pile.scaleFromPage(pile.contentHeight) : pile.contentHeight;
				int offset = pile.scrollY;

				// Expanded piles measure against the whole table's content and add the table's
				// scroll offset.
				if (pile.isExpanded()) {
					total = table.getContentHeight();
					offset = pile.scrollY + Table.scrollOffset(pile);
				}

				switch (gesture) {
				case 0: {
					// Thumb length is track squared over total, at least 10 px. With track 200 and
					// total 1000 the thumb is 40 px. At offset 400 it sits at 400*160/800 = 80,
					// covering barTop+80 to barTop+120.
					int thumb = track * track / total;

					if (thumb < 10) {
						thumb = 10;
					}

					int thumbPos = (paged ? pile.offsetOf(pile.currentPage) : offset) * (track - thumb)
							/ (total - track);

					// A press above the thumb steps up and one below steps down; paged piles move
					// by one scaled view height. A press on the thumb itself only consumes the
					// touch.
					if (y <= barTop + thumbPos) {
						if (paged) {
							if (Table.scrollPile(pile, -pile.scaleToPage(pile.viewHeight))) {
								table.onScrolled();
							}
						} else {
							pile.scrollStep(0, -1);
							table.onScrolled();
						}
					} else if (y >= barTop + thumbPos + thumb) {
						if (paged) {
							if (Table.scrollPile(pile, pile.scaleToPage(pile.viewHeight))) {
								table.onScrolled();
							}
						} else {
							pile.scrollStep(0, 1);
							table.onScrolled();
						}
					}

					break;
				}

				case 1: {
					int dy = y - currentY;

					// No vertical movement returns false, so the move falls through to later
					// handlers.
					if (dy == 0) {
						return false;
					}

					// Maps bar motion to content motion. With contentHeight 1000, viewHeight 200
					// and height 200, a 10 px drag scrolls 10*800/200 = 40.
					int delta = dy * (pile.contentHeight
							- (paged ? pile.scaleToPage(pile.viewHeight) : pile.viewHeight)) / pile.height;

					if (paged) {
						Table.scrollPile(pile, pile.scaleFromPage(delta));
					} else if (pile.scrollBy(0, delta)) {
						Table.syncScroll(pile);
						game.invalidate(2);
					}

					break;
				}
				}

				return true;
			}
		// Horizontal scrollbar along the bottom edge
		} else if (pile.hasHorizontalScroll() && pile.viewWidth < pile.contentWidth && x > 0
				&& y > pile.top + pile.height - 12 && y < pile.top + pile.height
				&& pile.contentWidth > pile.viewWidth) {
			hasMoved = true;

			switch (gesture) {
			case 0: {
				short track = pile.width;
				// Same thumb arithmetic as the vertical bar, using width and horizontal scroll.
				int thumb = track * track / pile.contentWidth;

				if (thumb < 10) {
					thumb = 10;
				}

				int thumbPos = pile.scrollX * (track - thumb) / (pile.contentWidth - track);

				if (x <= thumbPos) {
					pile.scrollStep(-1, 0);
					table.onScrolled();
				} else if (x >= thumbPos + thumb) {
					pile.scrollStep(1, 0);
					table.onScrolled();
				}

				break;
			}

			case 1: {
				int dx = x - currentX;

				if (dx == 0 || pile.contentWidth <= pile.viewWidth) {
					return false;
				}

				short track = pile.width;

				if (pile.scrollBy(dx * (pile.contentWidth - pile.viewWidth) / track, 0)) {
					Table.syncScroll(pile);
					game.invalidate(2);
				}

				break;
			}
			}

			return true;
		}

		return false;
	}

	/**
	 * Handles dialog list touches. A press selects an item, a move scrolls the list, and a release
	 * activates the item or, outside the list, closes the dialog.
	 */
	private void handleSlideTouch(int x, int y, byte gesture) {
		SlideController slide = SlideController.getInstance();

		if (y > AppState.menuBarRange[0] && y < AppState.menuBarRange[1]) {
			slide.header.handleTouch(x, y, gesture);
			return;
		}

		// The pile's top must follow the slide before _y is computed from it.
		slide.pile.top = (short) slide.top;

		int _x = x;
		int _y = y - slide.pile.top;

		switch (gesture) {
		case 0:
			slide.lastY = y;

			if (Geometry.contains(x, y, slide.left + 2, slide.top, slide.width - 4, slide.height)) {
				instance.handleWidgetTap(_x + slide.pile.scrollX, _y + slide.pile.scrollY, 0, slide.pile);

				byte[] key;

				if ((key = slide.pile.getSelectedKey()) != null) {
					int index = LayoutNode.indexOf(key, Table.separator, 0);
					Object item = slide.pile.items.elementAt(index);

					// The selected key points into items. The element is either an Integer or an
					// Object[] whose first slot is an Integer, chosen by the key's first byte.
					slide.selection = key[0] == 49 ? ((Integer) item).intValue()
							: ((Integer) ((Object[]) item)[0]).intValue();
					slide.app.invalidate(2);
				}
			}

			break;

		case 1: {
			boolean s = ((y - slide.lastY) < 0);
			int v = Math.abs(y - slide.lastY) * (s ? 1 : -1);

			slide.pile.scrollBy(0, v);
			slide.lastY = y;

			if (slide.pile.getSelectedKey() != null) {
				LayoutNode node = slide.pile.selectedNode;
				int idx = slide.pile.selectedIndex;
				short nodeX = node.xs[idx];
				int nodeY = node.ys[idx];
				short nodeW = node.widths[idx];
				int nodeH = node.heights[idx];

				// Still over the selected item
				if (_y + slide.pile.scrollY >= nodeY && _y + slide.pile.scrollY <= nodeY + nodeH
						&& _x + slide.pile.scrollX >= nodeX && _x + slide.pile.scrollX <= nodeX + nodeW) {
					break;
				}

				slide.scrolled = true;
				slide.selection = -1;
				slide.app.invalidate(2);
			}

			break;
		}

		case 2:
			if (slide.scrolled) {
				slide.scrolled = false;
				break;
			}

			// The list bounds are inset by 2 px on each side.
			if (Geometry.contains(x, y, slide.left + 2, slide.top, slide.width - 4, slide.height)) {
				instance.handleWidgetTap(_x + slide.pile.scrollX, _y + slide.pile.scrollY, 2, slide.pile);
				slide.selection = -1;
				slide.app.invalidate(2);
				break;
			}

			slide.close();
			break;
		}
	}

	/**
	 * Handles touches in the content band: the header page selector, horizontal swipes, paged-view
	 * navigation, and ordinary taps and drags.
	 */
	private void dispatchToolbarGesture(int x, int y, int gesture) {
		if (y < AppState.contentTop || y > AppState.contentTop + AppState.contentHeight || x > AppState.screenWidth) {
			return;
		}

		boolean f = false;
		Table table = game.getTable();
		Pile pile = table.getActivePile();
		Pile header = table.getHeaderPile();

		if (header == null || pile == null) {
			return;
		}
		boolean v = Flags.isSet(header.flags, 1);

		// Page selector row in the header
		if (v && y < AppState.contentTop + AppState.toolbarHeight) {
			if (!MultiplayerSession.getInstance().isActive() && gesture == 0) {

				if (!table.isAnimating() && header.pages != null) {

					if (x < 10) {
						table.stepPage(header, -1);
						table.applyPage();
					} else if (x <= AppState.screenWidth - 10) {
						// Five slots start at x = 12, and the middle one takes the remainder. With
						// width 240: full 216, part 43, middle 44, giving slots 12-55, 55-98,
						// 98-142, 142-185 and 185-228. Presses at x 10-11 or 228-230 hit no slot.
						int full = AppState.screenWidth - 24;
						int part = full / 5;
						int middle = part + full % 5;

						int left = 12;
						for (int i = 0; i < 5; i++) {
							int s = (i == 2) ? middle : part;

							if (x >= left && x < left + s) {
								for (int j = 0; j < game.layoutOrder.length; j++) {
									if (game.layoutOrder[j] == header.pageMode) {
										// Slot i picks the entry i places after the current
										// pageMode in layoutOrder, but only if that entry exists
										// and names an existing page.
										if (j + i < game.layoutOrder.length && game.layoutOrder[j + i] < header.pages.size()) {
											table.setPage(header, game.layoutOrder[j + i]);
											header.touched = 1;
											table.applyPage();
										}
										break;
									}
								}
								break;
							}
							left = left + s;
						}
					} else {
						table.stepPage(header, 1);
						table.applyPage();
					}
				}
			}

			return;
		}

		if (!MultiplayerSession.getInstance().isActive()) {
			boolean dirtySwipe = false;

			if (AppState.holdState == 0) {
				switch (gesture) {
				case 1:
					int wx = x - startX;
					int wy = Math.abs(y - startY);
					byte code = (byte) (wx > 0 ? 55 : 57);

					// Intercept swipes
					if (Math.abs(wx) > (AppState.screenWidth >> 2) && wy <= 40 && !(pile.isStacked() && pile.hasHorizontalScroll())
							&& !pile.hasFlag(3)) {
						game.getTable().handleKey(code);
						AppState.holdState = 1;
						dirtySwipe = true;
					}

					break;
				}
			}

			if (dirtySwipe)
				return;
		}

		if (pile.isPaged() && !hasMoved) {
			switch (gesture) {
			case 0:
				AppState.dragging = 1;
				break;

			case 1:
				// currentY - y is positive when the finger moves up, so the content scrolls down.
				Table.scrollPile(pile, pile.scaleToPage(currentY - y));

				break;

			case 2:
				AppState.dragging = 0;
				int col = pile.columnAt(x);
				int row = pile.rowAt(y - pile.top);
				// On release the view is centred on the tapped column and row, then clamped.
				pile.scrollTo(col - (pile.viewWidth >>> 1), row - (pile.viewHeight >>> 1));
				pile.clampScroll();
				table.relayout();
				game.invalidate(62);
				break;
			}
		} else {
			// Content coordinates: scroll plus position inside the pile, and also shifted by
			// header.top while the page row is shown.
			int px = pile.scrollX + x;
			int ty = pile.scrollY + y - pile.top;

			if (v) {
				ty -= header.top;
			}

			switch (gesture) {
			case 0:
				header.touched = 0;
				AppState.dragging = 1;
				if (MultiplayerSession.getInstance().isActive()) {
					MultiplayerSession.getInstance().press(px, ty);
				} else {
					handleWidgetTap(px, ty, gesture, pile);
				}

				break;

			case 1:
				if (AppState.dragging == 1) {
					int v_y = currentY - y;
					int v_x = currentX - x;

					if (MultiplayerSession.getInstance().isActive()) {
						MultiplayerSession.lastX = x;
						MultiplayerSession.lastY = y;

						// ty2 is the press point in the same content coordinates, for the
						// session's drag.
						int ty2 = pile.scrollY + startY - pile.top;

						if (v) {
							ty2 -= header.top;
						}

						if (!MultiplayerSession.getInstance().drag(px, ty, ty2)) {
							f = pile.scrollBy(v_x, v_y);
						}
					} else {
						f = pile.scrollBy (v_x, v_y);
					}
				}

				break;

			case 2:
				AppState.dragging = 0;

				if (MultiplayerSession.getInstance().isActive()) {
					MultiplayerSession.getInstance().drop();
				} else if (handleWidgetTap(px, ty, gesture, pile)) {
					pile.tapX = (short) px;
					pile.tapY = ty;
				} else if ((Device.isReplay() && AppState.modalState == 0)) {
					if (StoreIO.state == 3) {
						StoreIO.state = 1;
						StoreIO.stepReplay();
						AppState.modalState = 1;
						game.invalidate(62);
					} else if (StoreIO.state == 1) {
						if (!pendingTap && GestureRecorder.isNear(x, y, startX, startY)) {
							// ty - scrollY is the tap's height within the pile: the lower half
							// steps down and the upper half steps up.
							f = pile.scrollStep(0, ((ty - pile.scrollY) > pile.height / 2 ? 1 : -1));
						} else {
							pendingTap = false;
						}
					}
				}

				break;
			}

			if (f)
				game.invalidate (2);
		}
	}

	/**
	 * Draws one 10x10 dot per call, placed on a ring about 28 px around the press point, with a
	 * colour for each frame. The counter wraps before use and is incremented after. It reads 12
	 * exactly when the twelfth position has just been drawn, which is the frame at which runLoop
	 * may fire the long press.
	 */
	public final void drawSpinner(final Painter g) {
		int[] offX = {
			0,
			14,
			24,
			28,
			24,
			14,
			0,
			-13,
			-24,
			-28,
			-24,
			-14
		};
		int[] offY = {
			-28,
			-24,
			-13,
			0,
			13,
			24,
			28,
			24,
			13,
			0,
			-13,
			-24
		};
		int[] colors = {
				6141426,
				5746667,
				5285860,
				4825565,
				4233170,
				3641033,
				3048639,
				2390452,
				1863851,
				1271714,
				876955,
				481941
		};
		g.begin();
		frameIndex = frameIndex % 12;
		g.setColor(colors[frameIndex]);
		g.graphics.fillArc(startX + offX[frameIndex] - 4, startY + offY[frameIndex] - 4, 10,
				10, 0, 360);
		frameIndex++;
		g.end();
	}
}
