package unnamed;

/**
 * A dialog open over the screen or over one page, listing a menu's items on a page of its own;
 * it takes commands while it is shown.
 */
public final class Dialog {
    public final Menu menu;
    public final Pile pile;

    public Dialog(Menu menu, Pile pile) {
        this.menu = menu;
        this.pile = pile;
    }

    /**
     * Command 8 fires the element selected on the page: the menu item that its key names is
     * chosen.
     */
    public void sendCommand(int command, int[] args) {
        byte[] key = pile.getSelectedKey();
        if (command == 8 && key != null)
            AppState.getInstance().table.choose(menu, ((Integer) pile.items.elementAt(LayoutNode.indexOf(key, Table.separator, 0))).intValue());
    }

    /**
     * Busy once an element of its page is selected.
     */
    public boolean isIdle() {
        return pile.selectedNode == null;
    }
}
