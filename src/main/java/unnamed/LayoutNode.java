/*
 * Lays out and paints a tree of document elements, in which each node keeps its children (leaf tag
 * byte arrays or nested nodes) alongside parallel arrays of each child's x, y, width and height,
 * and a node's own box lives in its parent's arrays at its index, or on the Pile for the root.
 * markDirty records the lowest changed child index up the ancestor chain, and layoutChildren later
 * flows the children: inline items are queued in the Pile's shared pendingSegments vector, and
 * layoutLines turns each full line into positions, while tag-19 grids may go through collectRows
 * and layoutGrid instead. Text that wraps over several lines becomes tag 32, and its slots then
 * hold indexes into the Pile's shortRows, intRows and textRuns vectors rather than coordinates.
 * paint walks the same tree, translating into each node's origin and drawing every leaf by its tag
 * type. Static helpers decode tag fields and attributes and resolve style slots through
 * doc.styles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each child is either a byte[] tag or a nested LayoutNode, and its geometry sits at the same
 * index in xs, ys, widths and heights, so every structural change must keep the five arrays in
 * step.
 */
public final class LayoutNode {
    /**
     * A node's x is stored in its parent's xs at its own index, found by identity search. The root
     * has no slot and reports 0.
     */
    public static int parentX(LayoutNode lNod) {
        if (lNod.parent == null)
            return 0;
        return lNod.parent.xs[lNod.parent.indexOfChild(lNod)];
    }

    /**
     * Same lookup as parentX, for the y in the parent's ys; the root reports 0.
     */
    public static int parentY(LayoutNode lNod) {
        if (lNod.parent == null)
            return 0;
        return lNod.parent.ys[lNod.parent.indexOfChild(lNod)];
    }

    /**
     * The root has no parent slot, so its width is the document width kept on the Pile.
     */
    public static int parentWidth(LayoutNode lNod, Pile doc) {
        if (lNod.parent == null)
            return doc.docWidth;
        return lNod.parent.widths[lNod.parent.indexOfChild(lNod)];
    }

    /**
     * For a wrapped run (tag 32), heights[index] is an index into doc.intRows, whose row holds one
     * height per line, so the run's height is their sum; lines of 14 and 16 give 30. Any other
     * child stores its height directly.
     */
    public static int heightFor(Pile doc, LayoutNode lNod, int index) {
        if (Pile.childTag(lNod, index)[0] == 32) {
            int[] heights = lNod.getHeightRow(index, doc);
            int h = 0;
            for (int k = 0; k < heights.length; k++)
                h += heights[k];
            return h;
        } else {
            return lNod.heights[index];
        }
    }

    /**
     * Root height comes from the Pile, like parentWidth.
     */
    public static int parentHeight(LayoutNode lNod, Pile doc) {
        if (lNod.parent == null)
            return doc.docHeight;
        return lNod.parent.heights[lNod.parent.indexOfChild(lNod)];
    }

    /**
     * Backing array that starts with 16 slots; only the first childCount entries are live
     * children.
     */
    public Object[]          children;
    public short             childCount;
    /**
     * Coordinates relative to this node for ordinary children. For a tag-32 child, xs and widths
     * instead hold indexes into doc.shortRows, and ys and heights indexes into doc.intRows.
     */
    public short[]           xs;
    public int[]             ys;
    public short[]           widths;
    public int[]             heights;
    public LayoutNode        parent;
    public byte[]            tagBytes;
    /**
     * Lowest child index that needs layout. Short.MAX_VALUE means clean, and Short.MIN_VALUE makes
     * layoutChildren skip the child loop; any other value relays every child from index 0.
     */
    public short             dirtyIndex;

    /**
     * Fresh nodes have 16 slots, all positions and sizes set to 4095 and 1048575, the values that
     * isUnsized, hasExplicitSize and paint test to recognise a slot that has not been placed yet.
     */
    public LayoutNode() {
        this.children = null;
        this.childCount = 0;
        this.parent = null;
        this.tagBytes = null;
        // A new node starts clean, so it is not laid out until markDirty or invalidate lowers this
        // value.
        this.dirtyIndex = Short.MAX_VALUE;
        this.children = new Object[16];
        this.xs = new short[16];
        ArrayUtil.fill(this.xs, (short) 4095);
        this.ys = new int[16];
        ArrayUtil.fill(this.ys, 1048575);
        this.widths = new short[16];
        ArrayUtil.fill(this.widths, (short) 4095);
        this.heights = new int[16];
        ArrayUtil.fill(this.heights, 1048575);
    }

    /**
     * Lowers dirtyIndex here to index, then climbs: at each ancestor it lowers that ancestor's
     * dirtyIndex to the index of the branch just left, so a layout started at the root reaches the
     * change. Marking index 5 in a node that is child 2 of the root leaves the node at min(old, 5)
     * and the root at min(old, 2).
     */
    public final void markDirty(int index) {
        LayoutNode c = this;
        while (true) {
            // Only ever lowers the value, so an earlier dirty index recorded before is kept.
            if (index < c.dirtyIndex) c.dirtyIndex = (short) index;
            if (c.parent == null) break;
            LayoutNode parentNode = c.parent;
            index = parentNode.indexOfChild(c);
            c = parentNode;
        }
    }

    /**
     * Forces this node and every LayoutNode below it to relayout by setting their dirtyIndex to 0,
     * recursing child by child.
     */
    public final void propagateReset(Object parentHint) {
        // Only a positive value is lowered, so a Short.MIN_VALUE already set on this node is kept;
        // children are set to 0 unconditionally.
        if (this.dirtyIndex > 0)
            this.dirtyIndex = 0;
        for (int i = 0; i < this.childCount; i++) {
            if (this.children[i] instanceof LayoutNode) {
                ((LayoutNode) this.children[i]).dirtyIndex = 0;
                ((LayoutNode) this.children[i]).propagateReset(parentHint);
            }
        }
    }

    /**
     * markDirty(0) makes the path from the root to here dirty, and propagateReset dirties the
     * whole subtree, so the next layout pass redoes everything at and below this node.
     */
    public final void invalidate() {
        markDirty(0);
        propagateReset(null);
    }

    /**
     * Compares by identity and scans from the end, returning -1 when absent; callers such as
     * parentX index the geometry arrays with the result directly, so the child must be listed.
     */
    public final int indexOfChild(Object child) {
        for (int i = this.childCount - 1; i >= 0; i--) {
            if (this.children[i] == child)
                return i;
        }
        return -1;
    }

    /**
     * Shrinks the children array and the four geometry arrays to exactly childCount entries and
     * returns the number of slots released; 16 slots holding 5 children gives 11, and an exact fit
     * gives 0 with nothing copied.
     */
    public final int compact() {
        int originalLength = this.children.length;
        if (this.children.length != this.childCount) {
            Object[] newChildren = new Object[this.childCount];
            System.arraycopy(this.children, 0, newChildren, 0, this.childCount);
            this.children = null;
            this.children = newChildren;
            this.xs = ArrayUtil.resize(this.xs, this.childCount);
            this.ys = ArrayUtil.resize(this.ys, this.childCount);
            this.widths = ArrayUtil.resize(this.widths, this.childCount);
            this.heights = ArrayUtil.resize(this.heights, this.childCount);
        }
        return originalLength - this.childCount;
    }

    /**
     * Lays out all children inside layoutWidth and writes this node's box width and height into
     * its parent slot (or onto the Pile for the root). Inline items are queued in
     * doc.pendingSegments from segmentStart on, and whenever a line fills, a forced break appears
     * or a block child starts, layoutLines places the queued segments and returns the y where the
     * next line begins; localPrevTag carries that running y.
     */
    public final void layoutChildren(int layoutWidth, int layoutFlags, Pile doc) {
        try {
            // A clean node is not relaid out; only an empty one that is still unplaced gets a zero
            // box, so isUnsized and paint then see it as placed.
            if (this.dirtyIndex == Short.MAX_VALUE) {
                if (this.childCount <= 0 && isUnsized()) setBoundsInParent(doc, 0, 0, 0, 0);
                return;
            }
            // The dirty mark is cleared before the work, so markDirty calls made during this pass
            // (for images, further down) leave the node dirty for the next pass instead of being
            // wiped.
            short savedDirtyIndex = this.dirtyIndex;
            this.dirtyIndex = Short.MAX_VALUE;
            int styleIdx = findIndexByte(this.tagBytes);
            // horizontalSpace is the outer spacing (style slots 25 and 23) and horizontalPadding
            // the inner padding plus border widths, both resolved against layoutWidth for relative
            // values.
            int horizontalSpace = leadingSpace(this.tagBytes, doc, layoutWidth) + trailingSpace(this.tagBytes, doc, layoutWidth);
            int horizontalPadding = startPadding(this.tagBytes, doc, layoutWidth) + endPadding(this.tagBytes, doc, layoutWidth);
            int styledWidth = 0;
            // Layout flag bit 1 suppresses any styled width from slot 42.
            if (styleIdx != -1 && !Flags.isSet(layoutFlags, 1))
                styledWidth = lookupStyle(42, styleIdx, doc, layoutWidth);
            // Kind comes from style slot 5; without one it is 38 for a node, which the child loop
            // treats as a block.
            int kind = kindOf(this, doc);
            int childFlags = layoutFlags;
            int width;
            // Kinds 50 (unless flag bit 1 is set), 41 and 37 take their measured preferred width,
            // and bit 2 is passed to children so their leaf tags are not resized by applyStyle.
            // Otherwise a styled width plus padding wins, and failing that the full width minus
            // spacing.
            if ((!Flags.isSet(layoutFlags, 1) && kind == 50) || kind == 41 || kind == 37) {
                width = measure(doc, layoutWidth, true, false)[0];
                childFlags |= 2;
            } else if (styledWidth > 0) {
                width = styledWidth + horizontalPadding;
            } else {
                width = layoutWidth - horizontalSpace;
            }
            // The box is clamped to the space available and to zero; with layoutWidth 240, spacing
            // 10 and a measured width of 300 the box is 230.
            int boxWidth = Math.max(0, Math.min(layoutWidth - horizontalSpace, width));
            // Width is published before the children run, keeping the old height, so anything that
            // reads this node's width through parentWidth during child layout sees the new value.
            setSizeInParent(doc, boxWidth, parentHeight(this, doc));
            // Short.MIN_VALUE starts the loop past every child; any other dirty value restarts at
            // index 0, not at the dirty index.
            int start = savedDirtyIndex == Short.MIN_VALUE ? Short.MAX_VALUE : 0;
            int lineHeight = 0;
            if (styleIdx != -1)
                lineHeight = lookupStyle(12, styleIdx, doc, 0);
            if (lineHeight <= 0)
                lineHeight = (GestureRecorder.fontHeight(resolveSize(doc, styleIdx)) * 12 + 9) / 10;
            int charPos = -1;
            // localPrevTag is the top of the current line and starts below the top padding and
            // border.
            int localPrevTag = topPadding(this.tagBytes, doc);
            int lineLeft = startPadding(this.tagBytes, doc, layoutWidth);
            int lineRight = endPadding(this.tagBytes, doc, layoutWidth);
            // segmentBase is the left indent handed to layoutLines for every line; regionWidth is
            // the content width between paddings.
            int segmentBase = lineLeft;
            int regionWidth = boxWidth - lineLeft - lineRight;
            char[] localChars = null;
            int fontSize = 0;
            // Segments queued before this index belong to lines still open in enclosing nodes;
            // layoutLines only consumes entries from here on, so those stay in the vector.
            int segmentStart = doc.pendingSegments.size();
            // maxSpan is the width still free on the current line and is reset to regionWidth
            // after each flush.
            int maxSpan = regionWidth;
            int nav = start;
            while (nav < this.childCount) {
                byte[] child = Pile.childTag(this, nav);
                // Tags that are not renderable take no space and are stepped over.
                if (!Pile.isRenderable(child[0])) {
                    nav++;
                    continue;
                }
                int childStyle = findIndexByte(child);
                int childKind = kindOf(this.children[nav], doc);
                // Shrink-to-fit children also take their own outer spacing off the free width of
                // the line.
                if (childKind == 37 || childKind == 41 || childKind == 50)
                    maxSpan = maxSpan - leadingSpace(child, doc, regionWidth) - trailingSpace(child, doc, regionWidth);
                // Leaf tags get their style- or image-derived size from applyStyle before they are
                // placed, unless the parent passed flag bit 2.
                if (this.children[nav] instanceof byte[] && !Flags.isSet(childFlags, 2))
                    applyStyle(child, nav, regionWidth, doc);
                switch (child[0]) {
                    // Text (tag 0) and already-wrapped text (tag 32) are cut into line pieces.
                    // localChars and charPos survive across passes while nav stays on the same
                    // child, so each pass places one line's worth of characters.
                    case 0:
                    case 32: {
                        int[] box = new int[4];
                        // The text and font of a run are read once, on its first pass; localChars
                        // is set back to null when the run is finished or skipped.
                        if (localChars == null) {
                            localChars = getText(child, doc).toCharArray();
                            charPos = 0;
                            fontSize = resolveSize(doc, childStyle);
                        }
                        int childLeft = startPadding(child, doc, regionWidth);
                        int childRight = endPadding(child, doc, regionWidth);
                        // Not even one character fits: fall back to the full width
                        if (regionWidth - childLeft - childRight < GestureRecorder.charWidth(fontSize, localChars[0])) {
                            maxSpan = regionWidth = layoutWidth - lineLeft - lineRight;
                        }
                        // When the free width cannot even hold the child's own padding, the
                        // current line is flushed first and a new one started.
                        if (maxSpan <= childLeft + childRight) {
                            localPrevTag = layoutLines(doc, localPrevTag, segmentBase, regionWidth, lineHeight, maxSpan, segmentStart);
                            maxSpan = regionWidth;
                        }
                        // measureResult[2] is preset to regionWidth before breakLine runs;
                        // afterwards it holds the width of the piece that fits, which becomes the
                        // piece's box width after padding is added.
                        doc.measureResult[2] = regionWidth;
                        int breakPos;
                        // breakLine returns the new character position: a larger value means at
                        // least one character fit, -1 abandons the child, and any other value
                        // means nothing fits on this line.
                        if ((breakPos = GestureRecorder.breakLine(localChars, charPos, maxSpan - childLeft - childRight, fontSize, doc.measureResult)) > charPos) {
                            charPos = breakPos;
                            doc.measureResult[2] += childLeft + childRight;
                            box[2] = doc.measureResult[2];
                            box[3] = Metrics.lineHeight(fontSize);
                            // Each line piece is recorded in doc.lineBreaks as {box, end
                            // character}, which storeRows later turns into per-line rows.
                            doc.lineBreaks.addElement(new Object[] { box, new Integer(charPos) });
                            // Characters remain, so the piece is queued with its line number (its
                            // index in lineBreaks), the line is flushed using the width left after
                            // the piece, and the loop returns to the same child on a fresh
                            // full-width line.
                            if (charPos < localChars.length) {
                                doc.pendingSegments.addElement(new Object[] { child, ((Object[]) doc.lineBreaks.lastElement())[0], new Integer(nav), new Integer(doc.lineBreaks.size() - 1) });
                                localPrevTag = layoutLines(doc, localPrevTag, segmentBase, regionWidth, lineHeight, maxSpan - doc.measureResult[2], segmentStart);
                                maxSpan = regionWidth;
                                continue;
                            }
                            // Last piece: a run that spans several lines becomes tag 32 in
                            // storeRows and its segment carries the line number for
                            // setLinePosition; a single-line run is queued as an ordinary segment
                            // placed through xs and ys.
                            if (storeRows(doc, nav, child)) {
                                doc.pendingSegments.addElement(new Object[] { child, box, new Integer(nav), new Integer(doc.lineBreaks.size() - 1) });
                            } else {
                                doc.pendingSegments.addElement(new Object[] { child, box, new Integer(nav) });
                            }
                            localChars = null;
                            nav++;
                            // lineBreaks is scratch space for one run and is emptied once that run
                            // is complete, so the next run's line numbers start at 0.
                            doc.lineBreaks.removeAllElements();
                            // The width left after the last piece lets the next inline item follow
                            // on the same line.
                            maxSpan -= doc.measureResult[2];
                            continue;
                        }
                        // A -1 from breakLine skips the child without queuing anything for it.
                        if (breakPos == -1) {
                            localChars = null;
                            doc.lineBreaks.removeAllElements();
                            nav++;
                            continue;
                        }
                        // Zero free width makes the next pass flush the line (maxSpan is then at
                        // most the padding) and retry the same characters on a fresh line.
                        maxSpan = 0;
                        continue;
                    }
                    case 2:
                        // Tag 2 is a forced line break: the current line is flushed and a
                        // full-width one begins.
                        localPrevTag = layoutLines(doc, localPrevTag, segmentBase, regionWidth, lineHeight, maxSpan, segmentStart);
                        maxSpan = regionWidth;
                        nav++;
                        continue;
                    default: {
                        // A tag-25 block whose second block field equals 1 takes no part in
                        // layout; measure skips the same case and paint skips it when bit 1 of
                        // that field is set.
                        if (child[0] == 25 && findFieldOffset(child, Pile.BLOCK_FIELDS, 1) == 1) {
                            nav++;
                            continue;
                        }
                        if (this.children[nav] instanceof LayoutNode) {
                            // Kind 38 is placed as a block, so the inline line in progress is
                            // closed before it.
                            if (childKind == 38) {
                                localPrevTag = layoutLines(doc, localPrevTag, segmentBase, regionWidth, lineHeight, maxSpan, segmentStart);
                                maxSpan = regionWidth;
                            }
                            // A tag-19 child under flag bit 1 tries grid layout first; when
                            // layoutGrid returns false, and for every other node child, the
                            // ordinary flow layout runs at the region width.
                            if (child[0] != 19 || !Flags.isSet(childFlags, 1) || !((LayoutNode) this.children[nav]).layoutGrid(regionWidth, childFlags, doc))
                                ((LayoutNode) this.children[nav]).layoutChildren(regionWidth, childFlags, doc);
                        }
                        // Block placement: the gap above comes from slot 22 and the gap below from
                        // slot 24, and two adjacent blocks use the larger of the lower gap and the
                        // next block's upper gap instead of their sum, so 8 below and 12 above
                        // give 12.
                        if (childKind == 38) {
                            // The upper gap is added only when the previous sibling is not a node,
                            // because otherwise it was already folded into the previous block's
                            // gap.
                            if (nav == 0 || !(this.children[nav - 1] instanceof LayoutNode))
                                localPrevTag += marginLeft(child, doc);
                            int boxX = -1;
                            int blockStyle;
                            if ((blockStyle = findIndexByte(child)) != -1) {
                                int unit = doc.styles.unit(blockStyle, 25);
                                int value = doc.styles.get(blockStyle, 25);
                                // A slot-25 keyword value of 1 centres the block: (regionWidth -
                                // width) >> 1, so a 120-wide block in a 200-wide region gets an x
                                // offset of 40. Other slot-25 values are resolved as an offset
                                // from the left indent.
                                if (unit == 16 && value == 1) {
                                    boxX = regionWidth - this.widths[nav] >> 1;
                                } else {
                                    boxX = lookupStyle(25, blockStyle, doc, regionWidth);
                                }
                            }
                            // Blocks without a style index sit at the left indent; the x is
                            // relative to this node.
                            setPosition(nav, boxX == -1 ? segmentBase : segmentBase + boxX, localPrevTag);
                            int bottom = localPrevTag + this.heights[nav];
                            int gap = marginRight(child, doc);
                            if (nav + 1 < this.childCount && this.children[nav + 1] instanceof LayoutNode)
                                gap = Math.max(gap, marginLeft(((LayoutNode) this.children[nav + 1]).tagBytes, doc));
                            localPrevTag = bottom + gap;
                        } else {
                            // Non-block children are queued as inline segments with their stored
                            // size, and one wider than the free width first flushes the current
                            // line.
                            int[] outArr = new int[4];
                            short childWidth = this.widths[nav];
                            outArr[2] = childWidth;
                            outArr[3] = this.heights[nav];
                            if (childWidth > maxSpan) {
                                localPrevTag = layoutLines(doc, localPrevTag, segmentBase, regionWidth, lineHeight, maxSpan, segmentStart);
                                maxSpan = regionWidth;
                            }
                            doc.pendingSegments.addElement(new Object[] { child, outArr, new Integer(nav) });
                            // Zero or negative widths do not consume line space.
                            if (childWidth > 0)
                                maxSpan -= childWidth;
                        }
                        // nav is advanced before the image check, so markDirty below records the
                        // index of the following child.
                        nav++;
                        int imageFlags;
                        // An image child with neither image-flag bit 1 nor bit 2 set, while
                        // Options.imageMode is non-zero and document flag 32 is set, marks this
                        // node dirty again from the next index, so a later layout pass revisits
                        // it.
                        if (Pile.isImageTag(child[0]) && Options.imageMode != 0 && !Flags.isSet(imageFlags = Pile.imageFlags(child), 1)
                                && !Flags.isSet(imageFlags, 2) && Flags.isSet(doc.flags, 32))
                            markDirty(nav);
                        continue;
                    }
                }
            }
            // Flushes the last line; the y it returns is the bottom of the content.
            int bottom = layoutLines(doc, localPrevTag, segmentBase, regionWidth, lineHeight, maxSpan, segmentStart);
            // The height adds slot 40 and, when slot 36 is non-zero, slot 32 (the bottom border
            // width that paintElement also draws); slot 43 then acts as a minimum. Content ending
            // at 50 with slot 40 of 4 and slot 32 of 1 gives 55, raised to 60 if slot 43 resolves
            // to 60.
            int height = bottom + (styleIdx != -1 ? lookupStyle(40, styleIdx, doc, 0)
                    + (doc.styles.get(styleIdx, 36) == 0 ? 0 : lookupStyle(32, styleIdx, doc, 0)) : 0);
            if (styleIdx != -1)
                height = Math.max(height, doc.styles.resolve(styleIdx, 43, 0));
            setSizeInParent(doc, boxWidth, height);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Sizes one leaf child from its style (slot 42 width, slot 43 height) or, for an image lacking
     * either, from its decoded data or alt text, writing the result through setExtents only when
     * styleSize ends up true. Fixed-layout tags and line breaks keep their sizes.
     */
    private void applyStyle(byte[] nodeBytes, int childIdx, int maxWidth, Pile doc) {
        if (Pile.isFixedLayout(nodeBytes[0]) || nodeBytes[0] == 2)
            return;
        // styleSize starts from hasExplicitSize: true for a child whose position is still unset,
        // or for a wrapped run with valid row indexes.
        boolean styleSize = hasExplicitSize(doc, childIdx);
        int childWidth = this.widths[childIdx];
        int childHeight = this.heights[childIdx];
        int idxByte = findIndexByte(nodeBytes);
        int w1 = lookupStyle(42, idxByte, doc, maxWidth);
        int h1 = lookupStyle(43, idxByte, doc, 0);
        // Images lacking a styled width or height take their size from the image itself.
        if (Pile.isImageTag(nodeBytes[0]) && (w1 == 0 || h1 == 0)) {
            try {
                // Field 0 of the image or object field list is the index into doc.imageData; tag 3
                // uses IMAGE_FIELDS and every other image tag OBJECT_FIELDS.
                int imageIndex = findFieldOffset(nodeBytes, nodeBytes[0] == 3 ? Pile.IMAGE_FIELDS : Pile.OBJECT_FIELDS, 0);
                int flags;
                if (!Flags.isSet(flags = Pile.imageFlags(nodeBytes), 1) && !Flags.isSet(flags, 2)) {
                    int[] dims = null;
                    byte[] imageBytes;
                    // With image bytes present, their dimensions are decoded, the size is applied
                    // even to a placed child, and the tag is marked loaded.
                    if ((imageBytes = (byte[]) doc.imageData.elementAt(imageIndex)) != null) {
                        dims = GestureRecorder.imageSize(imageBytes);
                        styleSize = true;
                        Pile.markLoaded(nodeBytes);
                    } else if (hasExplicitSize(doc, childIdx)) {
                        dims = new int[2];
                        String altText;
                        if (StringCodec.isEmpty(altText = Closer.readString(nodeBytes, findFieldOffset(nodeBytes, nodeBytes[0] == 3 ? Pile.IMAGE_FIELDS : Pile.OBJECT_FIELDS, 1)))) {
                            dims[0] = 18;
                            dims[1] = 14;
                        } else {
                            byte fontByte = GestureRecorder.font(0, 8);
                            dims[0] = Math.min(GestureRecorder.stringWidth(fontByte, altText) + 18, doc.screenWidth / 2);
                            dims[1] = Math.max(14, GestureRecorder.fontHeight(fontByte));
                        }
                    }
                    // Only positive decoded sizes replace the stored ones.
                    if (dims != null && dims[0] > 0 && dims[1] > 0) {
                        childWidth = dims[0];
                        childHeight = dims[1];
                    }
                }
            } catch (Exception e) {}
        } else {
            // Unit 1 on slot 42 forces the styled size even onto a child that is already placed.
            if (idxByte != -1 && doc.styles.unit(idxByte, 42) == 1) styleSize = true;
            // w2 is the horizontal padding (slots 41 and 39) added to a styled width; h2 is the
            // outer spacing (slots 25 and 23) taken off maxWidth as a cap.
            int w2 = lookupStyle(41, idxByte, doc, maxWidth) + lookupStyle(39, idxByte, doc, maxWidth);
            int h2 = lookupStyle(25, idxByte, doc, maxWidth) + lookupStyle(23, idxByte, doc, maxWidth);
            if (styleSize) {
                // A styled width of 100 with padding 4 + 4, maxWidth 90 and spacing 2 + 2 becomes
                // min(108, 86) = 86. The height adds slots 38 and 40 to the styled height.
                if (w1 > 0) childWidth = w1 + w2;
                childWidth = Math.min(childWidth, maxWidth - h2);
                if (h1 > 0) childHeight = h1 + lookupStyle(38, idxByte, doc, maxWidth) + lookupStyle(40, idxByte, doc, maxWidth);
            }
            // A tag-13 child whose slot 51 is negative is sized from its label: text width plus 10
            // and font height plus 6, but no smaller than the styled size; it is only written when
            // styleSize is already true.
            if (nodeBytes[0] == 13) {
                String str = Blob.label(doc.source, nodeBytes);
                if (idxByte != -1) {
                    int fontSize = resolveSize(doc, idxByte);
                    if (doc.styles.get(idxByte, 51) < 0) {
                        childWidth = Math.max(w1, GestureRecorder.stringWidth(fontSize, str) + 10);
                        childHeight = Math.max(h1, GestureRecorder.fontHeight(fontSize) + 6);
                    }
                }
            }
            // An image that ends with a positive size is marked loaded as well.
            if (Pile.isImageTag(nodeBytes[0]) && childWidth > 0 && childHeight > 0) Pile.markLoaded(nodeBytes);
        }
        if (styleSize) setExtents(childIdx, childWidth, childHeight);
    }

    /**
     * Column layout for a node whose tag-20 children are rows of tag-21 cells. collectRows
     * supplies a slot matrix and per-column metrics; this method shares out the width among
     * columns, lays out each cell at its column width, aligns cells within the row height and
     * stacks the rows. It returns false, leaving the node to layoutChildren, when there are no
     * rows or columns or the column minimums do not fit.
     */
    private boolean layoutGrid(int width, int layoutFlags, Pile pile) {
        int gridStyle = findIndexByte(this.tagBytes);

        Object[] collected = collectRows(pile, width);
        Object[][][] rowCellArray = (Object[][][]) collected[0];
        int[][] metrics = (int[][]) collected[1];
        LayoutNode[] rowNodes = (LayoutNode[]) collected[2];

        // collected[3] is {row count, column count}.
        int cellCount = ((int[]) collected[3])[0];
        int maxX2Sum = ((int[]) collected[3])[1];

        // No rows or no columns: nothing to grid.
        if (cellCount <= 0 || maxX2Sum <= 0) return false;

        int[] colWidths = new int[maxX2Sum];
        int paddingLeft = startPadding(this.tagBytes, pile, width);
        int paddingRight = endPadding(this.tagBytes, pile, width);
        // tagW is the content width after outer spacing and padding; tagZ is the styled width from
        // slot 42 capped at tagW, and 0 when there is none.
        int tagW = width - leadingSpace(this.tagBytes, pile, width) - trailingSpace(this.tagBytes, pile, width) - paddingLeft - paddingRight;
        int tagZ = Math.min(lookupStyle(42, gridStyle, pile, width), tagW);

        int maxColSum = 0;
        int maxColWidth = 0;
        int maxPercent = 0;
        int specifiedMaxSum = 0;
        int minPercentTotal = 0;
        int maxPercentTotal = 0;
        int percentSpace = 0;
        int extra = 0;
        boolean useMax = false;
        boolean fitted = false;
        int totalPercent = 0;
        int fixedMinTotal = 0;

        // Column metrics: [0] preferred, [1] minimum, [2] percent, [3] fixed width
        for (int c = 0; c < maxX2Sum; c++) {
            // maxColWidth sums the minimum of every column.
            maxColWidth += metrics[c][1];
            // A percentage column is accepted while the running total stays within 100; one that
            // would push past 100 loses its percentage and is handled as an ordinary column. With
            // 60 then 50, the second is dropped because 60 > 100 - 50.
            if (metrics[c][2] > 0 && maxPercent <= 100 - metrics[c][2]) {
                maxPercent += metrics[c][2];
                continue;
            }
            if (metrics[c][2] > 0) metrics[c][2] = 0;
            // totalPercent sums the preferred widths of non-percentage columns and fixedMinTotal
            // their minimums.
            totalPercent += metrics[c][0];
            fixedMinTotal += metrics[c][1];
            // Columns with a fixed width are totalled in specifiedMaxSum; the rest are flexible
            // and collect minimum and preferred totals.
            if (metrics[c][3] > 0) {
                specifiedMaxSum += metrics[c][3];
                continue;
            }
            minPercentTotal += metrics[c][1];
            maxPercentTotal += metrics[c][0];
        }

        // Even the minimum widths do not fit, so grid layout is declined.
        if (maxColWidth > tagW)
            return false;
        // A styled width above the summed minimums becomes the target; one at or below them makes
        // every column take exactly its minimum (fitted).
        if (maxColWidth < tagZ && tagZ > 0) {
            maxColSum = tagZ;
        } else if (tagZ > 0) {
            fitted = true;
            maxColSum = maxColWidth;
        }
        if (!fitted) {
            int minAvailWidth;
            // With percentage columns and no target yet, the width is the smallest at which the
            // non-percentage columns' preferred total fills their share, rounded up and capped at
            // tagW: a preferred total of 60 beside 40 percent gives (6000 + 99 - 40) / 60 = 100.
            if (maxPercent != 0) {
                if (maxColSum == 0) {
                    int needed;
                    if (maxPercent != 100 && (needed = (totalPercent * 100 + 99 - maxPercent) / (100 - maxPercent)) < tagW) {
                        maxColSum = needed;
                    } else {
                        maxColSum = tagW;
                    }
                }
                // minAvailWidth is the share left for non-percentage columns, never below their
                // minimums; percentSpace is what remains for the percentage columns.
                if ((minAvailWidth = maxColSum * (100 - maxPercent) / 100) < fixedMinTotal)
                    minAvailWidth = fixedMinTotal;
                percentSpace = maxColSum - minAvailWidth;
            } else {
                // Without percentages the target is the preferred plus fixed totals, capped at
                // tagW.
                if (maxColSum == 0) {
                    if (maxPercentTotal + specifiedMaxSum < tagW) {
                        maxColSum = maxPercentTotal + specifiedMaxSum;
                    } else {
                        maxColSum = tagW;
                    }
                }
                minAvailWidth = maxColSum;
            }
            // Three cases: everything at preferred width fits (useMax, and the spare goes to
            // extra); only minimums fit (extra is the room beyond the minimums); otherwise the
            // fixed widths are shrunk.
            if (maxPercentTotal + specifiedMaxSum <= minAvailWidth) {
                useMax = true;
                extra = minAvailWidth - maxPercentTotal - specifiedMaxSum;
            } else if (minPercentTotal + specifiedMaxSum <= minAvailWidth) {
                extra = minAvailWidth - minPercentTotal - specifiedMaxSum;
            } else {
                // The overflow is taken from fixed columns in proportion to their widths, and
                // specifiedMaxSum shrinks as each is visited so the last absorbs the rounding: an
                // excess of 30 over fixed widths 100 and 50 removes 30 * 100 / 150 = 20, then 10 *
                // 50 / 50 = 10.
                int excess = minPercentTotal + specifiedMaxSum - minAvailWidth;
                for (int n = 0; n < maxX2Sum; n++) {
                    if (metrics[n][3] > 0) {
                        int share = excess * metrics[n][3] / specifiedMaxSum;
                        specifiedMaxSum -= metrics[n][3];
                        metrics[n][3] -= share;
                        excess -= share;
                    }
                }
                extra = 0;
            }
        }
        // Assigns each column its final width from the case chosen above.
        for (int p = 0; p < maxX2Sum; p++) {
            if (fitted) {
                colWidths[p] = metrics[p][1];
            } else if (metrics[p][2] > 0) {
                // Percentage columns split percentSpace by their share of the remaining
                // percentage, at least their minimum, and the running totals shrink so the last
                // takes what is left: 100 pixels over 30 and 20 percent gives 100 * 30 / 50 = 60,
                // then 40 * 20 / 20 = 40.
                colWidths[p] = percentSpace * metrics[p][2] / maxPercent;
                colWidths[p] = Math.max(metrics[p][1], colWidths[p]);
                percentSpace -= colWidths[p];
                maxPercent -= metrics[p][2];
            } else if (metrics[p][3] > 0) {
                colWidths[p] = metrics[p][3];
            } else {
                if (useMax) {
                    colWidths[p] = metrics[p][0];
                } else {
                    colWidths[p] = metrics[p][1];
                }
                // Flexible columns gain extra in proportion to their preferred-minus-minimum
                // range, and with the totals reduced as they go the last flexible column takes the
                // remainder: extra 30 over ranges 10 and 20 gives 10 then 20.
                if (maxPercentTotal != minPercentTotal) {
                    int share = extra * (metrics[p][0] - metrics[p][1]) / (maxPercentTotal - minPercentTotal);
                    colWidths[p] += share;
                    extra -= share;
                    maxPercentTotal -= metrics[p][0];
                    minPercentTotal -= metrics[p][1];
                } else if (metrics[p][0] != metrics[p][1] && extra > 0) {
                    colWidths[p] += extra;
                    extra = 0;
                }
            }
        }

        // Rows stack from the top padding; lineAdj is the running y and b counts the rows placed.
        int top = topPadding(this.tagBytes, pile);
        int lineAdj = top;
        int b = 0;
        for (int k = 0; k < this.childCount; k++) {
            if (this.children[k] instanceof LayoutNode && ((LayoutNode) this.children[k]).tagBytes[0] == 20) {
                int rowHeight = 0;
                int currWidth = 0;
                int m = 0;
                // Each row starts at the left padding.
                rowNodes[b].setOffsetInParent(paddingLeft, lineAdj);
                LayoutNode row = (LayoutNode) this.children[k];
                for (int o = 0; o < row.childCount; o++) {
                    // Cells are matched in order against this row's slots, with m as the column
                    // slot.
                    if (row.children[o] instanceof LayoutNode && ((LayoutNode) row.children[o]).tagBytes[0] == 21) {
                        int colSpan = 1;
                        int rowSpan = 1;
                        LayoutNode currentCell;
                        // A slot without a cell is either empty or covered by a row span from
                        // above, which collectRows marks with this node.
                        if ((currentCell = (LayoutNode) rowCellArray[b][m][0]) != null) {
                            colSpan = ((int[]) rowCellArray[b][m][1])[1];
                            rowSpan = ((int[]) rowCellArray[b][m][1])[0];
                        }
                        int cellWidth = 0;
                        // A cell's width is the sum of the columns it spans: colspan 2 over
                        // columns of 50 and 70 gives 120.
                        for (int space = 0; space < colSpan; space++)
                            cellWidth += colWidths[m + space];
                        if (currentCell != null) {
                            currentCell.setOffsetInParent(currWidth, 0);
                            currentCell.layoutChildren(cellWidth, layoutFlags, pile);
                            // Only single-row cells set the row height here; cells spanning
                            // several rows are reconciled in the second pass.
                            if (rowSpan == 1)
                                rowHeight = Math.max(rowHeight, parentHeight(currentCell, pile));
                        }
                        // When the slot does not hold the current child, or is covered from above,
                        // o is stepped back so the same child is tried against the next slot.
                        if (row.children[o] != currentCell && currentCell != null || currentCell == null && rowCellArray[b][m][1] == this)
                            o--;
                        currWidth += cellWidth;
                        m += colSpan;
                    } else {
                        // Non-cell children of a row get the unset sentinels.
                        row.setPosition(o, 4095, 1048575);
                    }
                }
                // extCols is the right edge of the row's cells.
                int extCols = paddingLeft + currWidth;
                // Second pass over the row: aligns each cell vertically and stretches it to the
                // row height.
                for (int x = 0; x < maxX2Sum; x++) {
                    LayoutNode currentCell;
                    if ((currentCell = (LayoutNode) rowCellArray[b][x][0]) != null) {
                        int idx = findIndexByte(currentCell.tagBytes);
                        int h = parentHeight(currentCell, pile);
                        int rspan = ((int[]) rowCellArray[b][x][1])[0];
                        int ah = 0;
                        int mrh = 0;
                        // A multi-row cell is stored in the last row it spans; the rows above are
                        // measured by the first cell found in each, and this row grows so all
                        // spanned rows together reach the cell's height.
                        if (rspan > 1) {
                            for (int r = 1; r < rspan; r++) {
                                for (int rx = 0; rx < maxX2Sum; rx++) {
                                    if (rowCellArray[b - r][rx][0] != null) {
                                        ah += parentHeight((LayoutNode) rowCellArray[b - r][rx][0], pile);
                                        break;
                                    }
                                }
                            }
                            mrh = Math.max(h - ah, rowHeight);
                            rowHeight = mrh + ah;
                        }
                        if (h != rowHeight) {
                            // Vertical alignment comes from slot 60, defaulting to 115: 115 and
                            // 111 centre the content and 58 pushes it to the bottom, while other
                            // values leave it at the top. A 30-high cell in a 40-high row is
                            // shifted by 5 when centred.
                            int va = 115;
                            if (idx != -1)
                                va = pile.styles.get(idx, 60);
                            int ceh = 0;
                            if (va != 115 && va != 111) {
                                if (va == 58)
                                    ceh = rowHeight - h;
                            } else {
                                ceh = rowHeight - h >> 1;
                            }
                            // Every renderable child but a line break is moved down by ceh; a
                            // wrapped run moves each line's y in its intRows row.
                            for (int ri = 0; ri < currentCell.childCount; ri++) {
                                byte[] rb;
                                if (Pile.isRenderable((rb = Pile.childTag(currentCell, ri))[0]) && rb[0] != 2) {
                                    if (rb[0] == 32) {
                                        short[] pp = currentCell.getXRow(ri, pile);
                                        int[] yc = currentCell.getYRow(ri, pile);
                                        if (pp != null && pp.length > 0) {
                                            for (int yi = 0; yi < pp.length; yi++)
                                                yc[yi] += ceh;
                                        }
                                    } else {
                                        currentCell.setPosition(ri, currentCell.xs[ri], currentCell.ys[ri] + ceh);
                                    }
                                }
                            }
                            // The cell is stretched to the row height.
                            currentCell.setSizeInParent(pile, parentWidth(currentCell, pile), rowHeight);
                        }
                        // For a spanning cell, the row holding it is sized to the combined height,
                        // then rowHeight returns to this row's own share mrh.
                        if (rspan > 1) {
                            currentCell.parent.setSizeInParent(pile, parentWidth(currentCell.parent, pile), rowHeight);
                            rowHeight = mrh;
                        }
                    }
                }
                // The next row starts below this one, and the row node gets the width of its
                // cells.
                lineAdj += rowHeight;
                rowNodes[b++].setSizeInParent(pile, extCols - paddingLeft, rowHeight);
            } else {
                // Non-row children are stacked between rows at their own x; wrapped runs keep
                // their per-line positions and contribute the sum of their line heights.
                if (Pile.childTag(this, k)[0] != 32)
                    setPosition(k, this.xs[k], lineAdj);
                lineAdj += heightFor(pile, this, k);
            }
        }
        // Final size: the target width plus both paddings, and the stacked height plus the top
        // padding again below the last row.
        setSizeInParent(pile, maxColSum + paddingLeft + paddingRight, lineAdj + top);
        return true;
    }

    /**
     * Builds the grid model in two passes. The first counts rows and the widest column count,
     * including columns still occupied by row spans from earlier rows. The second fills a slot
     * matrix [row][column] of {cell, {rowspan, colspan}} and per-column metrics {preferred,
     * minimum, percentage, fixed}, each taken as the maximum over rows of a cell's measured value
     * divided by its column span.
     */
    private Object[] collectRows(Pile pile, int maxWidth) {
        int r = 0;
        int c = 0;
        int lma = 0;
        int gx1 = 0;
        int gx2 = 0;
        int clen = 0;
        for (int len2 = 0; len2 < this.childCount; len2++) {
            if (this.children[len2] instanceof LayoutNode && ((LayoutNode) this.children[len2]).tagBytes[0] == 20) {
                r++;
                int max1 = 0;
                LayoutNode row = (LayoutNode) this.children[len2];
                for (int cin = 0; cin < row.childCount; cin++) {
                    if (row.children[cin] instanceof LayoutNode && ((LayoutNode) row.children[cin]).tagBytes[0] == 21) {
                        // Field 0 of CELL_FIELDS holds the span: positive is a column span and
                        // negative a row span, so clen carries pending row spans into later rows'
                        // column count, one fewer per row.
                        int y = findFieldOffset(((LayoutNode) row.children[cin]).tagBytes, Pile.CELL_FIELDS, 0);
                        int span = 1;
                        if (y > 0) {
                            span = y;
                        } else if (y < 0) {
                            clen++;
                        }
                        max1 += span;
                    }
                }
                c = Math.max(c, max1 + clen);
                if (clen > 0) clen--;
            }
        }
        // Sized for r rows and c columns.
        Object[][][] rowCellArray = new Object[r][c][2];
        int[][] metrics = new int[c][4];
        LayoutNode[] rowNodes = new LayoutNode[r];
        for (int currentRow = 0; currentRow < this.childCount; currentRow++) {
            if (this.children[currentRow] instanceof LayoutNode && ((LayoutNode) this.children[currentRow]).tagBytes[0] == 20) {
                LayoutNode row = (LayoutNode) this.children[currentRow];
                rowNodes[lma] = row;
                int currCol = 0;
                int rowSpan = 0;
                for (int currentCellInRow = 0; currentCellInRow < row.childCount; currentCellInRow++) {
                    if (row.children[currentCellInRow] instanceof LayoutNode && ((LayoutNode) row.children[currentCellInRow]).tagBytes[0] == 21) {
                        LayoutNode cell = (LayoutNode) row.children[currentCellInRow];
                        int cellIdx = findIndexByte(cell.tagBytes);
                        gx1 = 0;
                        // gx1 is the unit and gx2 the value of the cell's slot 42; gx2 keeps its
                        // last value when a cell has no style.
                        if (cellIdx != -1) {
                            gx1 = pile.styles.unit(cellIdx, 42);
                            gx2 = pile.styles.get(cellIdx, 42);
                        }
                        int cellWidth = 1;
                        int cellPct = 1;
                        int cellGx2 = findFieldOffset(cell.tagBytes, Pile.CELL_FIELDS, 0);
                        if (cellGx2 > 0) {
                            cellWidth = cellGx2;
                            // For a column span of n, rowSpan counts the slots left and the same
                            // cell is revisited (currentCellInRow-- below) so it fills n
                            // consecutive slots, each holding the cell.
                            if (rowSpan == 0) rowSpan = cellWidth;
                        } else if (cellGx2 < 0) {
                            // The low 7 bits give the row span; rows between the current one and
                            // the last spanned are marked with this node as covered, and the cell
                            // itself is stored in the last row it spans.
                            cellPct = cellGx2 & 0x7f;
                            for (int gY = lma + 1; gY < lma + cellPct - 1; gY++)
                                rowCellArray[gY][currCol][1] = this;
                        }
                        // Slots already taken in the target row are skipped.
                        while (rowCellArray[lma + cellPct - 1][currCol][1] != null && currCol < c)
                            currCol++;
                        rowCellArray[lma + cellPct - 1][currCol][0] = cell;
                        rowCellArray[lma + cellPct - 1][currCol][1] = new int[] { cellPct, cellWidth };
                        int[] cellSizes = cell.measure(pile, maxWidth, true, true);
                        // Metrics keep the maximum over rows, divided by the column span: colspan
                        // 3 with a preferred width of 150 contributes 50 to each of its three
                        // columns.
                        metrics[currCol][0] = Math.max(metrics[currCol][0], cellSizes[0] / cellWidth);
                        metrics[currCol][1] = Math.max(metrics[currCol][1], cellSizes[1] / cellWidth);
                        // Unit 1 fills the percentage slot; unit 9 fills the fixed slot unless it
                        // is below the preferred width, and otherwise the third value from measure
                        // is used.
                        if (gx1 == 1)
                            metrics[currCol][2] = Math.max(metrics[currCol][2], gx2 / cellWidth);
                        if (gx1 == 9) {
                            metrics[currCol][3] = Math.max(metrics[currCol][3], gx2 / cellWidth);
                            if (metrics[currCol][3] < metrics[currCol][0])
                                metrics[currCol][3] = 0;
                        } else if (cellSizes[2] != 0)
                            metrics[currCol][3] = Math.max(metrics[currCol][3], cellSizes[2] / cellWidth);
                        currCol++;
                        // Revisits the same cell until its column span is used up.
                        if (rowSpan > 0 && --rowSpan > 0)
                            currentCellInRow--;
                    }
                }
                lma++;
            }
        }
        // The last entry is {row count, column count}.
        return new Object[] { rowCellArray, metrics, rowNodes, new int[] { r, c } };
    }

    /**
     * Places one line: the pending segments from rowOffset to the end of doc.pendingSegments. The
     * first pass sets x positions left to right and picks the line height and a baseline segment;
     * the next two compute each segment's vertical offset from its slot-60 alignment and grow the
     * ascent and descent; the last writes positions and removes the segments. indentRight is the
     * line's full width and availableWidth the width left unused; the result is the y below this
     * line.
     */
    private int layoutLines(Pile pile, int yOffset, int indentLeft, int indentRight, int lineHeight, int availableWidth, int rowOffset) {
        int lineDescent;
        int lineAscent;
        try {
            int segmentCount;
            // Nothing queued for this node: the y is unchanged.
            if ((segmentCount = pile.pendingSegments.size()) == 0 || rowOffset >= segmentCount) return yOffset;
            int textAlign = 59;
            int idx;
            if ((idx = findIndexByte(this.tagBytes)) != -1) textAlign = pile.styles.get(idx, 16);
            if (availableWidth > 0 && availableWidth < indentRight) {
                if (textAlign == 57) indentLeft += availableWidth;
                else if (textAlign == 8) indentLeft += availableWidth >> 1;
            }
            int vertAlign = 111;
            int[] baselineOffsets = new int[segmentCount - rowOffset];
            int shiftIndex = 0;
            byte[] baseLineSegment = null;
            int baseLineHeight = 0;
            int maxValSeg2 = -1;
            int maxValue = 0;
            int minBaseLineSegment0 = 0;
            for (int segmentIndex = rowOffset; segmentIndex < segmentCount; segmentIndex++) {
                Object[] segment = (Object[]) pile.pendingSegments.elementAt(segmentIndex);
                byte[] segmentBytes = (byte[]) segment[0];
                int[] boundingBox = (int[]) segment[1];
                // For wrapped runs, segment[3] is the line number within the run.
                if (segmentBytes[0] == 32) maxValSeg2 = ((Integer) segment[3]).intValue();
                int localTagIdx = findIndexByte(segmentBytes);
                // maxValue tracks the tallest font on the line.
                maxValue = Math.max(maxValue, GestureRecorder.fontHeight(resolveSize(pile, localTagIdx)));
                int localTagLh = lookupStyle(12, localTagIdx, pile, 0);
                // For text aligned 111, the first such segment, or one whose own line height beats
                // the current, becomes the baseline segment and sets the line height; later ones
                // with the baseline's line height or none are flagged -1 so the second pass gives
                // them offset 0.
                if (Pile.isTextTag(segmentBytes[0])) {
                    vertAlign = 111;
                    if (localTagIdx != -1)
                        vertAlign = pile.styles.get(localTagIdx, 60);
                    if (vertAlign == 111) {
                        if (localTagLh > lineHeight) {
                            baseLineSegment = segmentBytes;
                            baseLineHeight = boundingBox[3];
                            lineHeight = localTagLh;
                            minBaseLineSegment0 = localTagLh;
                        } else if (baseLineSegment == null) {
                            baseLineSegment = segmentBytes;
                            baseLineHeight = boundingBox[3];
                            minBaseLineSegment0 = localTagLh;
                        } else if (localTagLh <= 0 || localTagLh == minBaseLineSegment0) {
                            baselineOffsets[shiftIndex] = -1;
                        }
                    }
                } else if (segmentCount == 1 && (segmentBytes[0] == 12 || boundingBox[3] <= 5)) {
                    lineHeight = boundingBox[3];
                    maxValue = 0;
                } else if (localTagLh > lineHeight) {
                    lineHeight = localTagLh;
                }
                // Each segment gets its leading space, its width and its trailing space; text
                // without spacing or padding gets 1 pixel each side, so a 40-wide run starting at
                // indent 0 lands at x 1 and the next begins at 42.
                int segmentX = indentLeft + leadingSpace(segmentBytes, pile, indentRight);
                boundingBox[0] = segmentX;
                indentLeft = segmentX + boundingBox[2] + trailingSpace(segmentBytes, pile, indentRight);
                shiftIndex++;
            }
            lineDescent = 0;
            lineAscent = 0;
            // With a baseline segment, its box height replaces the tallest font height.
            if (baseLineSegment != null)
                maxValue = baseLineHeight;
            if (lineHeight < maxValue)
                lineHeight = maxValue;
            // Content is centred in the line with the extra half rounded up: a line of 18 holding
            // content of 15 gives an offset of 2 and an aligned bottom of 17.
            int baselineOffset = (lineHeight - maxValue + 1) / 2;
            int alignedHeight = baselineOffset + maxValue;
            shiftIndex = 0;
            for (int i = rowOffset; i < segmentCount; i++) {
                Object[] segment = (Object[]) pile.pendingSegments.elementAt(i);
                byte[] segBytes = (byte[]) segment[0];
                int[] rowBound = (int[]) segment[1];
                int totalTagIdx = findIndexByte(segBytes);
                int hgt = rowBound[3];
                if (!Pile.isTextTag(segBytes[0])) {
                    hgt = hgt + marginLeft(segBytes, pile) + marginRight(segBytes, pile);
                } else {
                    int calcHgt;
                    if ((calcHgt = lookupStyle(12, totalTagIdx, pile, 0)) != 0)
                        hgt = calcHgt;
                }
                if (totalTagIdx != -1)
                    vertAlign = pile.styles.get(totalTagIdx, 60);
                // Second pass: 111 aligns each bottom to the aligned bottom, 114 puts the top at
                // the baseline offset and may grow the ascent, and 116 offsets from the line
                // bottom. Negative offsets lower lineDescent, which later pushes the whole line
                // down and makes it taller.
                if (segBytes != baseLineSegment && baselineOffsets[shiftIndex] != -1) {
                    switch (vertAlign) {
                        case 111:
                            baselineOffsets[shiftIndex] = alignedHeight - hgt;
                            if (baselineOffsets[shiftIndex] < lineDescent)
                                lineDescent = baselineOffsets[shiftIndex];
                            break;
                        case 114:
                            baselineOffsets[shiftIndex] = baselineOffset;
                            if (hgt + baselineOffset > lineAscent + lineHeight)
                                lineAscent = hgt + baselineOffset - lineHeight;
                            break;
                        case 116:
                            baselineOffsets[shiftIndex] = -(hgt + baselineOffset - lineHeight);
                            if (baselineOffsets[shiftIndex] < lineDescent)
                                lineDescent = baselineOffsets[shiftIndex];
                            break;
                        default:
                            break;
                    }
                    // markerpos is the current total extent of the line.
                    int markerpos = -lineDescent + lineHeight + lineAscent;
                    switch (vertAlign) {
                        // 58 may extend the descent for a segment taller than the line, and 115
                        // centres the segment in the line height while growing ascent or descent
                        // as needed.
                        case 58:
                            if (hgt > markerpos)
                                lineDescent += lineHeight + lineAscent - hgt;
                            break;
                        case 115:
                            if (lineHeight - hgt < lineDescent << 1)
                                lineDescent = (lineHeight - hgt + 1) / 2;
                            if (hgt - lineHeight > lineAscent << 1)
                                lineAscent = hgt - lineHeight + lineDescent;
                            baselineOffsets[shiftIndex] = (lineHeight - hgt) / 2;
                            break;
                        default:
                            break;
                    }
                    shiftIndex++;
                } else {
                    baselineOffsets[shiftIndex++] = 0;
                }
            }
            // Third pass adds each segment's own inset: its upper gap for non-text, or half the
            // difference between its line height and box height for text. 58 aligns a segment's
            // bottom to the full line height plus ascent, and an unrecognised alignment sits at
            // lineDescent and may grow the ascent.
            shiftIndex = 0;
            for (int j = rowOffset; j < segmentCount; j++) {
                Object[] segment = (Object[]) pile.pendingSegments.elementAt(j);
                byte[] segBytes = (byte[]) segment[0];
                int[] boundsArray = (int[]) segment[1];
                int vertAlignTagIdx = findIndexByte(segBytes);
                int vertAlignTagHeight = boundsArray[3];
                int offset;
                int verticalLayoutBaseline;
                if (!Pile.isTextTag(segBytes[0])) {
                    offset = marginLeft(segBytes, pile);
                    verticalLayoutBaseline = vertAlignTagHeight + offset + marginRight(segBytes, pile);
                } else {
                    int styled;
                    if ((styled = lookupStyle(12, vertAlignTagIdx, pile, 0)) <= 0)
                        styled = lineHeight;
                    offset = styled - vertAlignTagHeight >> 1;
                    verticalLayoutBaseline = styled;
                }
                if (vertAlignTagIdx != -1)
                    vertAlign = pile.styles.get(vertAlignTagIdx, 60);
                switch (vertAlign) {
                    case 58:
                        baselineOffsets[shiftIndex] = lineHeight + lineAscent - verticalLayoutBaseline;
                        break;
                    default:
                        if (vertAlign != 114 && vertAlign != 116 && vertAlign != 111 && vertAlign != 115) {
                            baselineOffsets[shiftIndex] = lineDescent;
                            if (verticalLayoutBaseline > -lineDescent + lineHeight + lineAscent)
                                lineAscent = verticalLayoutBaseline + lineDescent - lineHeight;
                        }
                        break;
                }
                baselineOffsets[shiftIndex++] += offset;
            }
            shiftIndex = 0;
            for (int localIdx = rowOffset; localIdx < segmentCount; localIdx++) {
                Object[] segment = (Object[]) pile.pendingSegments.elementAt(localIdx);
                byte[] segBytes = (byte[]) segment[0];
                int[] boundsArray = (int[]) segment[1];
                int tagIdx = ((Integer) segment[2]).intValue();
                if (segBytes[0] == 32)
                    maxValSeg2 = ((Integer) segment[3]).intValue();
                // Final y is the line top plus the offset shifted by -lineDescent, never above the
                // line top.
                boundsArray[1] = yOffset + Math.max(0, baselineOffsets[shiftIndex] - lineDescent);
                // Wrapped pieces store their position in the run's per-line rows; other segments
                // in xs and ys.
                if (segBytes[0] == 32) {
                    setLinePosition(boundsArray[0], boundsArray[1], tagIdx, maxValSeg2, pile);
                } else {
                    setPosition(tagIdx, boundsArray[0], boundsArray[1]);
                }
                shiftIndex++;
            }
            // Consumed segments are removed from the end back to rowOffset, leaving the entries
            // that belong to outer nodes.
            for (int i = segmentCount - 1; i >= rowOffset; i--)
                pile.pendingSegments.removeElementAt(i);
            // Grows this node's height to at least the top of the line just placed.
            if (parentHeight(this, pile) < yOffset) setSizeInParent(pile, parentWidth(this, pile), yOffset);
        } catch (Exception e) {
            // A failure returns 0 as the next y.
            return 0;
        }
        // The next line starts after ascent and height, minus the descent, which is zero or
        // negative: y 20, height 18, ascent 0 and descent -3 give 41.
        return yOffset + lineAscent + lineHeight - lineDescent;
    }

    // Stores the position of one line of a wrapped text run.
    private void setLinePosition(int x, int y, int index, int line, Pile doc) {
        // Only wrapped runs (tag 32) have rows to write.
        if (((byte[]) this.children[index])[0] != 32)
            return;
        short xRow[] = (short[]) doc.shortRows.elementAt(this.xs[index]);
        // Line numbers beyond the row are ignored.
        if (line >= xRow.length)
            return;
        // x goes to the run's x row and y to its y row, both at index line.
        xRow[line] = (short) x;
        int yRow[] = (int[]) doc.intRows.elementAt(this.ys[index]);
        yRow[line] = y;
    }

    /**
     * For a wrapped run, true when both row indexes point into the document's row vectors; for any
     * other child, true when its x or its y is still the unset sentinel.
     */
    private boolean hasExplicitSize(Pile doc, int index) {
        if (Pile.childTag(this, index)[0] == 32) {
            short shortIndex = this.xs[index];
            if (shortIndex >= 0 && shortIndex < doc.shortRows.size()) {
                int intIndex = this.ys[index];
                if (intIndex >= 0 && intIndex < doc.intRows.size()) return true;
                return false;
            }
            return false;
        }
        if (this.xs[index] != 4095 && this.ys[index] != 1048575) {
            return false;
        }
        return true;
    }

    /**
     * True when this node's x or y in its parent is still unset. The root always reports false,
     * because parentX and parentY give 0 for it.
     */
    public final boolean isUnsized() {
        if (parentX(this) != 4095 && parentY(this) != 1048575) return false;
        return true;
    }

    /**
     * Writes this node's whole box into its parent's arrays; the root has no slot, so only its
     * width and height are stored on the Pile.
     */
    public final void setBoundsInParent(Pile doc, int xPos, int yPos, int width, int height) {
        if (this.parent != null) {
            this.parent.setMetrics(this.parent.indexOfChild(this), xPos, yPos, width, height);
            return;
        }
        doc.docWidth = (short) width;
        doc.docHeight = height;
    }

    /**
     * The root has no stored position, so the call does nothing for it.
     */
    public final void setOffsetInParent(int xPos, int yPos) {
        if (this.parent != null)
            this.parent.setPosition(this.parent.indexOfChild(this), xPos, yPos);
    }

    /**
     * Sets this node's size in its parent, keeping its position; for the root the size goes to the
     * Pile.
     */
    public final void setSizeInParent(Pile doc, int width, int height) {
        if (this.parent != null) {
            this.parent.setExtents(this.parent.indexOfChild(this), width, height);
            return;
        }
        doc.docWidth = (short) width;
        doc.docHeight = height;
    }

    /**
     * For a tag-32 child the same call stores row indexes rather than coordinates, which is how
     * storeRows uses it.
     */
    public final void setMetrics(int index, int x, int y, int w, int h) {
        this.xs[index] = (short) x;
        this.ys[index] = y;
        this.widths[index] = (short) w;
        this.heights[index] = h;
    }

    public final void setPosition(int index, int x, int y) {
        this.xs[index] = (short) x;
        this.ys[index] = (short) y;
    }

    public final void setExtents(int index, int width, int height) {
        this.widths[index] = (short) width;
        this.heights[index] = (short) height;
    }

    /**
     * Meaningful only for a wrapped run, whose xs entry indexes doc.shortRows; an index outside
     * that vector gives null.
     */
    public final short[] getXRow(int index, Pile doc) {
        if ((this.xs[index] < 0) || (this.xs[index] >= doc.shortRows.size()))
            return null;
        return (short[]) doc.shortRows.elementAt(this.xs[index]);
    }

    /**
     * Zoomed views scale the stored x through doc.scale.
     */
    private int getScaledX(Pile doc, int index) {
        int value = this.xs[index];
        if (doc.isZoomed())
            return doc.scale(value);
        return value;
    }

    /**
     * The y row of a wrapped run, from doc.intRows; null when the index is out of range.
     */
    public final int[] getYRow(int index, Pile doc) {
        if ((this.ys[index] < 0) || (this.ys[index] >= doc.intRows.size()))
            return null;
        return (int[]) doc.intRows.elementAt(this.ys[index]);
    }

    private int getScaledY(Pile doc, int index) {
        int value = this.ys[index];
        if (doc.isZoomed())
            return doc.scale(value);
        return value;
    }

    /**
     * The width row of a wrapped run, from doc.shortRows; null when out of range.
     */
    public final short[] getWidthRow(int index, Pile doc) {
        if ((this.widths[index] < 0) || (this.widths[index] >= doc.shortRows.size()))
            return null;
        return (short[]) doc.shortRows.elementAt(this.widths[index]);
    }

    /**
     * A wrapped run reports the width of this whole node, not of any single line.
     */
    public static int widthFor(Pile doc, LayoutNode element, int index) {
        if (Pile.childTag(element, index)[0] == 32)
            return parentWidth(element, doc);
        return element.widths[index];
    }

    /**
     * The height row of a wrapped run, from doc.intRows; null when out of range.
     */
    public final int[] getHeightRow(int index, Pile doc) {
        if ((this.heights[index] < 0) || (this.heights[index] >= doc.intRows.size()))
            return null;
        return (int[]) doc.intRows.elementAt(this.heights[index]);
    }

    /**
     * Zoomed widths never drop below 1 pixel.
     */
    public final int getWidth(Pile doc, int index) {
        int ah = LayoutNode.widthFor(doc, this, index);
        if (doc.isZoomed())
            return Math.max(1, doc.scale(ah));
        return ah;
    }

    /**
     * Zoomed heights never drop below 1 pixel.
     */
    public final int getHeight(Pile doc, int index) {
        int h2 = LayoutNode.heightFor(doc, this, index);
        if (doc.isZoomed())
            return Math.max(1, doc.scale(h2));
        return h2;
    }

    /**
     * Outer spacing before an item, from slot 25. Text tags with neither this spacing nor start
     * padding get 1 pixel, which keeps adjacent runs apart; unstyled tags get 0.
     */
    private static int leadingSpace(byte[] tag, Pile doc, int width) {
        int idx = findIndexByte(tag);
        if (idx != -1) {
            int ps = lookupStyle(25, idx, doc, width);
            if (Pile.isTextTag(tag[0]) && ps == 0 && startPadding(tag, doc, width) == 0)
                return 1;
            return ps;
        }
        return 0;
    }

    /**
     * Outer spacing after an item, from slot 23, with the same 1-pixel rule for bare text.
     */
    private static int trailingSpace(byte[] tag, Pile doc, int width) {
        int idx = findIndexByte(tag);
        if (idx != -1) {
            int ps = lookupStyle(23, idx, doc, width);
            if (Pile.isTextTag(tag[0]) && ps == 0 && endPadding(tag, doc, width) == 0)
                return 1;
            return ps;
        }
        return 0;
    }

    /**
     * Slot 22; block placement uses it as the gap above a block, and layoutLines adds it to a
     * non-text segment's height.
     */
    private static int marginLeft(byte[] tag, Pile doc) {
        int idx = findIndexByte(tag);
        if (idx != -1)
            return lookupStyle(22, idx, doc, 0);
        return 0;
    }

    /**
     * Slot 24; the gap below a block, also added to non-text segment heights in layoutLines.
     */
    private static int marginRight(byte[] tag, Pile doc) {
        int idx = findIndexByte(tag);
        if (idx != -1)
            return lookupStyle(24, idx, doc, 0);
        return 0;
    }

    /**
     * Slot 41 plus slot 33 when slot 37 is non-zero; paintElement draws the left border with style
     * 37 and thickness 33, so this is padding plus left border width.
     */
    private static int startPadding(byte[] tag, Pile doc, int width) {
        int idx = findIndexByte(tag);
        if (idx != -1)
            return lookupStyle(41, idx, doc, width) + ((doc.styles.get(idx, 37) == 0) ? 0 : lookupStyle(33, idx, doc, width));
        return 0;
    }

    /**
     * Slot 39 plus the right border thickness (slot 31) when slot 35 is non-zero.
     */
    private static int endPadding(byte[] tag, Pile doc, int width) {
        int idx = findIndexByte(tag);
        if (idx != -1)
            return lookupStyle(39, idx, doc, width) + ((doc.styles.get(idx, 35) == 0) ? 0 : lookupStyle(31, idx, doc, width));
        return 0;
    }

    /**
     * Slot 38 plus the top border thickness (slot 30) when slot 34 is non-zero.
     */
    private static int topPadding(byte[] tag, Pile doc) {
        int idx = findIndexByte(tag);
        if (idx != -1) return lookupStyle(38, idx, doc, 0) + ((doc.styles.get(idx, 34) == 0) ? 0 : lookupStyle(30, idx, doc, 0));
        return 0;
    }

    /**
     * Keyword values (unit 16) map through Metrics.keywordValue; others go through styles.resolve
     * with defval, where callers pass the reference width, and are clamped to at least 0. No style
     * index gives 0.
     */
    public static int lookupStyle(int id, int idx, Pile doc, int defval) {
        if (idx != -1) {
            if (doc.styles.unit(idx, id) == 16) {
                return Metrics.keywordValue(doc.styles.get(idx, id));
            }
            return Math.max(0, doc.styles.resolve(idx, id, defval));
        }
        return 0;
    }

    /**
     * Slot 5 of the tag's style; when absent, nodes count as 38 and leaf tags as 37.
     */
    private static int kindOf(Object data, Pile doc) {
        int display = -1;
        boolean layoutNode = data instanceof LayoutNode;
        byte[] tag = layoutNode ? ((LayoutNode) data).tagBytes : (byte[]) data;
        int i = findIndexByte(tag);
        if (i != -1) display = doc.styles.get(i, 5);
        if (display == -1) {
            if (layoutNode) display = 38;
            else display = 37;
        }
        return display;
    }

    /**
     * Raw slot 4, which paint uses as the text colour; 0 without a style.
     */
    private static int styleSlot4(int idx, Pile doc) {
        if (idx != -1)
            return doc.styles.get(idx, 4);
        return 0;
    }

    /**
     * Raw slot 0, which paint uses as the background colour; 0 without a style.
     */
    private static int styleSlot0(int idx, Pile doc) {
        if (idx != -1)
            return doc.styles.get(idx, 0);
        return 0;
    }

    /**
     * A null tag or document gives 0.
     */
    public static int sizeForBytes(byte[] tag, Pile doc) {
        if (tag != null && doc != null)
            return resolveSize(doc, findIndexByte(tag));
        return 0;
    }

    /**
     * Slot 7 of the style, falling back to the document's default size when there is no style or
     * the slot is -1.
     */
    private static int resolveSize(Pile doc, int idx) {
        int size = idx == -1 ? doc.defaultFontSize : doc.styles.get(idx, 7);
        if (size == -1)
            return doc.defaultFontSize;
        return size;
    }

    /**
     * Text lives in the document's shared string: field 0 is the offset and field 1 the length, so
     * offset 10 and length 5 give substring(10, 15). A range outside the string gives null.
     */
    public static String getText(byte[] element, Pile doc) {
        int offset = findFieldOffset(element, Pile.TEXT_FIELDS, 0);
        int length = textLength(element);
        if (length >= 0 && offset >= 0 && offset + length <= doc.text().length())
            return doc.text().substring(offset, offset + length);
        return null;
    }

    public static int textLength(byte[] element) {
        return findFieldOffset(element, Pile.TEXT_FIELDS, 1);
    }

    /**
     * Field 2 indexes doc.textRuns, which for wrapped runs holds each line's end position; a
     * missing field gives null.
     */
    public static short[] getStoredRow(Pile doc, byte[] element) {
        if (doc == null)
            return null;
        if (element == null)
            return null;

        int offset = findFieldOffset(element, Pile.TEXT_FIELDS, 2);
        if (offset == -1)
            return null;

        return (short[]) doc.textRuns.elementAt(offset);
    }

    /**
     * The field's offset points at a 2-byte length followed by the string bytes, which
     * Closer.appendString decodes.
     */
    public static final String readFieldText(byte[] header, byte[] format, int param) {
        StringBuffer stringbuffer = new StringBuffer();
        readFieldText(header, format, param, stringbuffer);
        return stringbuffer.toString();
    }

    public static final void readFieldText(byte[] header, byte[] format, int param, StringBuffer stringbuffer) {
        int offset = findFieldOffset(header, format, param);
        int length = Pile.readShort(header, offset);
        Closer.appendString(header, offset + 2, length, stringbuffer);
    }

    /**
     * Stores the finished run's lineBreaks. A single line turns a wrapped run back into tag 0,
     * nulls its rows and stores a plain size. Several lines build x, y, width, height and
     * end-character arrays: a tag 0 becomes 32 with four new rows whose indexes go into its slots
     * and field 2, while an existing 32 overwrites its rows in place. The tag array is changed in
     * place, and the result is true for several lines.
     */
    private boolean storeRows(Pile doc, int index, byte[] tag) {
        int numRows = doc.lineBreaks.size();
        if (numRows == 1) {
            if (tag[0] == 32) {
                tag[0] = 0;
                int offsetTag = findFieldOffset(tag, Pile.TEXT_FIELDS, 2);
                int offsetData = this.xs[index];
                // Rows are set to null, not removed, so the indexes other runs hold into the same
                // vectors stay valid.
                doc.shortRows.setElementAt(null, offsetData);
                offsetData = this.ys[index];
                doc.intRows.setElementAt(null, offsetData);
                offsetData = this.widths[index];
                doc.shortRows.setElementAt(null, offsetData);
                offsetData = this.heights[index];
                doc.intRows.setElementAt(null, offsetData);

                doc.textRuns.setElementAt(null, offsetTag);
            }
            int thisRow[] = (int[]) ((Object[]) doc.lineBreaks.elementAt(0))[0];
            setExtents(index, thisRow[2], thisRow[3]);
        } else {
            short px[] = new short[numRows];
            int py[] = new int[numRows];
            short pw[] = new short[numRows];
            int ph[] = new int[numRows];
            short indexForPwPh[] = new short[numRows];
            for (int i = 0; i < numRows; i++) {
                Object oa[] = (Object[]) doc.lineBreaks.elementAt(i);
                int nodePos[] = (int[]) oa[0];
                Integer indexForPwPhInteger = (Integer) oa[1];
                px[i] = (short) nodePos[0];
                py[i] = nodePos[1];
                pw[i] = (short) nodePos[2];
                ph[i] = nodePos[3];
                indexForPwPh[i] = indexForPwPhInteger.shortValue();
            }
            if (tag[0] == 0) {
                tag[0] = 32;
                // New rows are appended in pairs: with shortRows of size 6 the x row is at 6 and
                // the width row at 7, and likewise the y and height rows in intRows.
                int pxIndex = doc.shortRows.size();
                int pyIndex = doc.intRows.size();
                doc.shortRows.addElement(px);
                doc.intRows.addElement(py);
                doc.shortRows.addElement(pw);
                doc.intRows.addElement(ph);
                setMetrics(index, pxIndex, pyIndex, pxIndex + 1, pyIndex + 1);
                int position12 = doc.textRuns.size();
                doc.textRuns.addElement(indexForPwPh);
                writeFieldValue(tag, Pile.TEXT_FIELDS, 2, position12);
            } else {
                int val = this.xs[index];
                doc.shortRows.setElementAt(px, val);
                val = this.ys[index];
                doc.intRows.setElementAt(py, val);
                val = this.widths[index];
                doc.shortRows.setElementAt(pw, val);
                val = this.heights[index];
                doc.intRows.setElementAt(ph, val);

                val = findFieldOffset(tag, Pile.TEXT_FIELDS, 2);
                doc.textRuns.setElementAt(indexForPwPh, val);
            }
        }
        if (numRows > 1)
            return true;
        else
            return false;
    }

    /**
     * A tag is a type byte, a 2-byte attribute-area length, the attributes, then fixed fields, so
     * with length 5 the fields begin at 8. format gives each field's size code: 4, 2 and 1 return
     * the value itself (2-byte values sign-extended), 5 is a 2-byte-length block whose offset is
     * returned, and any other code takes no bytes. A field past the format gives -1.
     */
    public static int findFieldOffset(byte[] tag, byte[] format, int field) {
        int index = Pile.readShort(tag, 1) + 1;

        // 1 + 2 bytes for field size.
        int i = index + 2;

        for (int p = 0; p < format.length; p++) {
            switch (format[p]) {
                case 4:
                    if (p == field)
                        return Pile.readInt(tag, i);
                    i += 4;
                    break;
                case 2:
                    if (p == field)
                        return (short) Pile.readShort(tag, i);
                    i += 2;
                    break;
                case 1:
                    if (p == field)
                        return tag[i];
                    i++;
                    break;
                case 5:
                    if (p == field)
                        return i;
                    i += Pile.readShort(tag, i) + 2;
                    break;
                default:
                    break;
            }
        }

        return -1;
    }

    /**
     * Walks the same layout as findFieldOffset and writes the value in place; blocks of code 5
     * cannot be written and are stepped over, and an unmatched field changes nothing.
     */
    public static void writeFieldValue(byte[] tag, byte[] format, int field, int value) {
        int index = Pile.readShort(tag, 1) + 1;

        // 1 + 2 bytes for field size.
        int i = index + 2;

        for (int p = 0; p < format.length; p++) {
            switch (format[p]) {
                case 4:
                    if (p == field) {
                        Pile.writeInt(tag, i, value);
                        return;
                    }

                    i += 4;
                    break;
                case 2:
                    if (p == field) {
                        Pile.writeShort(tag, i, (short) value);
                        return;
                    }

                    i += 2;
                    break;
                case 1:
                    if (p == field) {
                        tag[i] = (byte) value;
                        return;
                    }

                    i++;
                    break;
                case 5:
                    i += Pile.readShort(tag, i) + 2;
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Walks the attribute area from byte 3; each attribute is an id byte whose size class comes
     * from Pile.ATTRIBUTE_TYPES. Class 4 is a 4-byte int, 3 a 3-byte unsigned big-endian value
     * (bytes 1, 2, 3 give 66051), 2 a short, 1 a byte, and 5 a 2-byte-length block whose offset is
     * returned. -1 when the id is absent.
     */
    public static int findTagValue(byte[] tag, int toFind) {
        int endOfFieldSize = Pile.readShort(tag, 1) + 1;
        int offset = endOfFieldSize + 2;

        int p = 3;
        int result = -1;

        while (p < offset) {
            byte attribute;
            switch (Pile.ATTRIBUTE_TYPES[attribute = tag[p]]) {
                case 4:
                    if (tag[p] == toFind)
                        result = Pile.readInt(tag, p + 1);
                    p += 5;
                    break;
                case 3:
                    if (tag[p] == toFind)
                        result = ((tag[p + 1] & 0xff) << 16) + ((tag[p + 2] & 0xff) << 8) + (tag[p + 3] & 0xff);

                    p += 4;
                    break;
                case 2:
                    if (tag[p] == toFind)
                        result = Pile.readShort(tag, p + 1);
                    p += 3;
                    break;
                case 1:
                    if (tag[p] == toFind)
                        result = tag[p + 1];
                    p += 2;
                    break;
                case 5:
                    if (tag[p] == toFind)
                        result = p + 1;
                    p += 3 + Pile.readShort(tag, p + 1);
                    break;
                default:
                    break;
            }
            // Stops at the first attribute with the id searched for.
            if (attribute == toFind) break;
        }
        return result;
    }

    /**
     * The style index is attribute 0; tags of 3 bytes or fewer have no attribute area.
     */
    public static int findIndexByte(byte[] tag) {
        if (tag != null && tag.length > 3)
            return findTagValue(tag, 0);
        return -1;
    }

    /**
     * Returns {preferred, minimum, third}. Inline children (kinds 37, 41, 50) add up along a line,
     * and blocks and line breaks end it, so the preferred width is the widest line; the minimum is
     * the largest minimum of any child. The third value is the last renderable child's, or for an
     * inline-measured tag-19 child the sum of its columns' preferred widths plus spacing, which
     * collectRows reads as a fixed width.
     */
    private int[] measure(Pile doc, int layoutWidth, boolean layout, boolean inline) {
        int _width = 0;
        int currHeight = 0;

        int space = leadingSpace(this.tagBytes, doc, layoutWidth) + trailingSpace(this.tagBytes, doc, layoutWidth);
        int padding = startPadding(this.tagBytes, doc, layoutWidth) + endPadding(this.tagBytes, doc, layoutWidth);

        int nowWidth = 0;
        int maxHeight = 0;
        int regionWidth = layoutWidth - padding - space;

        for (int i = 0; i < childCount; i++) {
            byte[] nav = Pile.childTag(this, i);
            boolean childIsInstance = (children[i] instanceof LayoutNode);
            if (Pile.isRenderable(nav[0])) {
                int[] ex;
                if (childIsInstance) {
                    // Skips the hidden tag-25 block, as layoutChildren does.
                    if ((nav[0] == 25) && (findFieldOffset(nav, Pile.BLOCK_FIELDS, 1) == 1)) continue;
                    ex = ((LayoutNode) children[i]).measure(doc, regionWidth, layout, inline);
                } else {
                    byte[] leaf = (byte[]) children[i];
                    int eX = leadingSpace(leaf, doc, regionWidth) + trailingSpace(leaf, doc, regionWidth);
                    int cW = eX, lw = eX;
                    // With layout set, the leaf is sized through applyStyle first so widths[i] is
                    // current.
                    if (layout) applyStyle(leaf, i, regionWidth, doc);
                    // Text prefers its whole string width and needs at least the smaller of that
                    // and minTextWidth, each with spacing and padding added.
                    if (Pile.isTextTag(leaf[0])) {
                        int mW = startPadding(leaf, doc, regionWidth) + endPadding(leaf, doc, regionWidth);
                        int tmw = sizeForBytes(leaf, doc);
                        int kh = GestureRecorder.stringWidth(tmw, getText(leaf, doc));
                        cW = eX + kh + mW;
                        lw = eX + Math.min(kh, GestureRecorder.minTextWidth(tmw)) + mW;
                    } else if (leaf.length > 3) {
                        cW = eX + widths[i];
                        lw = eX + widths[i];
                    }

                    ex = new int[] { cW, lw, 0 };
                }
                currHeight = ex[2];

                int kind = kindOf(children[i], doc);
                // Two inline children of 30 and 40 followed by a block of 50 give a line of 70,
                // and the widest so far becomes max(70, 50) = 70.
                if (kind != 37 && kind != 41 && kind != 50) {
                    if ((nav[0] == 19) && inline) {
                        LayoutNode grid = (LayoutNode) children[i];
                        int gridWidth = 0;
                        int[][] rowsGriddish = (int[][]) grid.collectRows(doc, regionWidth)[1];
                        for (int r = 0; r < rowsGriddish.length; r++)
                            gridWidth += rowsGriddish[r][0];
                        currHeight = gridWidth +
                                startPadding(grid.tagBytes, doc, regionWidth) +
                                endPadding(grid.tagBytes, doc, regionWidth) +
                                leadingSpace(grid.tagBytes, doc, regionWidth) +
                                trailingSpace(grid.tagBytes, doc, regionWidth) +
                                space + padding;
                    }
                    _width = Math.max(_width, Math.max(nowWidth, ex[0]));
                    nowWidth = 0;
                } else if (nav[0] == 2) {
                    _width = Math.max(_width, nowWidth);
                    nowWidth = 0;
                } else {
                    nowWidth += ex[0];
                }
                maxHeight = Math.max(maxHeight, ex[1]);
            }
        }

        _width = Math.max(_width, nowWidth);
        // Spacing and padding are added to the preferred and minimum widths.
        return (new int[] { _width + space + padding, maxHeight + space + padding, currHeight });
    }

    /**
     * Draws this node and its subtree within the clip given in the parent's coordinates. An
     * unplaced, empty, hidden or off-clip node is skipped; otherwise its own background and border
     * are drawn, the painter is translated into its origin, and each child is drawn, leaves by tag
     * type and nodes recursively with the clip shifted into local coordinates. pile.linkState
     * carries link state across siblings and into the subtree.
     */
    public final void paint(Painter painter,
                            Pile pile,
                            int clipX,
                            int clipY,
                            int clipWidth,
                            int clipHeight,
                            int drawFlags) {
        // The painter depth is recorded so the catch below can unwind to it.
        int depth = painter.depth();
        try {
            int[] box = new int[4];
            box[0] = LayoutNode.parentX(this);
            box[1] = LayoutNode.parentY(this);
            box[2] = LayoutNode.parentWidth(this, pile);
            box[3] = LayoutNode.parentHeight(this, pile);

            int x = box[0];
            int y = box[1];

            // Unset sentinels or a zero size mean nothing is drawn.
            if ((box[0] == 4095) || (box[1] == 1048575) || (box[2] == 0) || (box[3] == 0)) return;
            // A tag-25 block with bit 1 set in its second block field is hidden.
            if ((this.tagBytes[0] == 25) &&
                    ((findFieldOffset(this.tagBytes, Pile.BLOCK_FIELDS, 1) & 1) != 0)) return;

            if (!Geometry.intersects(box[0], box[1], box[2], box[3], clipX, clipY, clipWidth, clipHeight)) return;

            // When zoomed, the translation and the node's own box come from the scaled position. A
            // root becomes the current element and is not shifted.
            int[] shown = box;
            if (pile.isZoomed()) {
                if (parent == null) {
                    pile.setCurrentElement(this);
                    x = 0;
                    y = 0;
                } else {
                    int[] pRowCell = Pile.positionOf(parent, this);
                    x = pile.originX + pile.scaleX(pRowCell[0] - pile.originX);
                    y = pile.originY + pile.scale(pRowCell[1] - pile.originY);
                }
                shown = new int[] { x, y, pile.scale(box[2]), pile.scale(box[3]) };
            }
            // Tag-51 boxes are drawn by Table.paintBox; every other node through paintElement.
            if (this.tagBytes[0] == 51)
                Table.paintBox(painter, shown);
            else
                paintElement(painter, this.tagBytes, shown, pile, drawFlags);

            painter.save();
            painter.translate(x, y);
            // The clip is moved into this node's coordinates using the unscaled box, even when
            // zoomed.
            int localX = clipX - box[0];
            int localY = clipY - box[1];

            for (int n = 0; n < childCount; n++) {
                if (this.children[n] instanceof byte[]) {
                    byte[] tag = (byte[]) this.children[n];
                    // Tag 14 opens a link: field 3, when not -1, sets the link kind, then the
                    // state is shifted left with the low bit set. Kind 2 gives 5, and text later
                    // checks bit 1 and reads the kind as 5 >> 1 = 2. Tag 15 clears the state.
                    if (tag[0] == 14) {
                        byte linkValue = (byte) findFieldOffset(tag, Pile.LINK_FIELDS, 3);
                        if (linkValue != -1) pile.linkState = linkValue;
                        pile.linkState = (byte) ((pile.linkState << 1) | 1);
                    } else if (tag[0] == 15) pile.linkState = 0;

                    int nodePos[] = null;
                    // A wrapped run has no single box; its lines are clipped one by one below.
                    if (tag[0] != 32) {
                        nodePos = new int[4];
                        nodePos[0] = this.xs[n];
                        nodePos[1] = this.ys[n];
                        nodePos[2] = this.widths[n];
                        nodePos[3] = this.heights[n];
                        if (!Geometry.intersects(nodePos[0], nodePos[1], nodePos[2], nodePos[3], localX, localY, clipWidth, clipHeight))
                            continue;
                    }

                    // Fast mode skips per-element backgrounds and borders.
                    if (Pile.isPaintable(tag[0])) {
                        if (!pile.isFastMode())
                            this.paintElement(painter, tag, nodePos, pile, drawFlags);
                        switch (tag[0]) {
                            case 0:
                            case 32: {
                                painter.save();
                                // Text colour comes from slot 4; inside a link, kinds 1 and 2 pick
                                // fixed colours by night mode, and other cases fall back to
                                // Options.colors entries.
                                char elemText[] = LayoutNode.getText(tag, pile).toCharArray();
                                int rw = LayoutNode.findIndexByte(tag);
                                int i = LayoutNode.styleSlot4(rw, pile);
                                int j = LayoutNode.styleSlot0(rw, pile);
                                if (Flags.isSet(pile.linkState, 1)) {
                                    byte linkState = (byte) (pile.linkState >> 1);
                                    if (linkState == 1)
                                        i = Options.isNightMode() ? 5242960 : 8388736;
                                    else if (linkState == 2)
                                        i = Options.isNightMode() ? 1400599 : 46336;
                                    else if ((i == 0) || Options.isNightMode())
                                        i = Options.colors[142];
                                } else if ((i == 0) || Options.isNightMode())
                                    i = Options.colors[141];
                                int fontSize = LayoutNode.resolveSize(pile, rw);
                                painter.setFont(fontSize);
                                // Slot 17 is handed to paintLine, which draws a line only for 105
                                // and 106.
                                int drawFlagsText = (rw != -1 && pile.styles != null) ? pile.styles.get(rw, 17) : 0;
                                int elemPadLeft = LayoutNode.lookupStyle(41, rw, pile, 0);
                                int elemPadRight = LayoutNode.lookupStyle(39, rw, pile, 0);
                                int selectionBoxColor;
                                int selectionColor;
                                if (Options.isNightMode()) {
                                    selectionBoxColor = 467001;
                                    selectionColor = 3175835;
                                } else {
                                    selectionBoxColor = 12967415;
                                    selectionColor = 2768725;
                                }
                                boolean scaledViewMode = pile.isZoomed();
                                // A single-line text run is drawn at its stored box.
                                if (tag[0] != 32) {
                                    int textX = this.xs[n] + elemPadLeft;
                                    int textY = this.ys[n];
                                    int textWidth = this.widths[n] - elemPadRight - elemPadRight;
                                    int textHeight = this.heights[n];
                                    if (scaledViewMode) {
                                        // Zoomed text is drawn as a bar in the text colour, not as
                                        // glyphs.
                                        drawTextScaled(painter, pile.scale(textX), pile.scale(textY), pile.scale(textWidth), pile.scale(textHeight), i);
                                    } else {
                                        // Slot 0 fills the background except in night mode.
                                        if ((j != 0) && !Options.isNightMode()) {
                                            painter.setColor(j);
                                            painter.fillRect(textX - elemPadLeft, textY, textWidth + elemPadRight + elemPadRight, textHeight);
                                        }
                                        paintPicture(painter, tag, pile, textX - elemPadLeft, textY, textWidth + elemPadRight + elemPadRight, textHeight, drawFlags);
                                        // A selection splits the text into before, selected and
                                        // after parts, each measured with charsWidth and drawn at
                                        // its own x, with a filled box behind the selected part; a
                                        // range of 3 to 7 draws characters 0 to 2, 3 to 6 boxed,
                                        // then 7 to the end.
                                        if (Selection.get().contains(tag)) {
                                            int snRef[] = Selection.get().range(tag);
                                            int p4width = GestureRecorder.charsWidth(fontSize, elemText, 0, snRef[0]);
                                            int p5width = GestureRecorder.charsWidth(fontSize, elemText, snRef[0], snRef[1] - snRef[0]);
                                            int p6width = textWidth - p4width - p5width;
                                            painter.setColor(i);
                                            painter.drawChars(elemText, 0, snRef[0], textX, textY);
                                            paintLine(painter, textX, textY, p4width, textHeight, drawFlagsText);
                                            int selectedX = textX + p4width;
                                            painter.setColor(selectionBoxColor);
                                            painter.fillRect(selectedX, textY, p5width, textHeight);
                                            painter.setColor(selectionColor);
                                            painter.drawChars(elemText, snRef[0], snRef[1] - snRef[0], selectedX, textY);
                                            paintLine(painter, selectedX, textY, p5width, textHeight, drawFlagsText);
                                            int afterX = selectedX + p5width;
                                            painter.setColor(i);
                                            painter.drawChars(elemText, snRef[1], elemText.length - snRef[1], afterX, textY);
                                            paintLine(painter, afterX, textY, p6width, textHeight, drawFlagsText);
                                        } else {
                                            painter.setColor(i);
                                            painter.drawChars(elemText, 0, elemText.length, textX, textY);
                                            paintLine(painter, textX, textY, textWidth, textHeight, drawFlagsText);
                                        }
                                    }
                                } else {
                                    // The textRuns row holds each line's end character and
                                    // segmentStart walks from 0, so ends {12, 20} give lines of
                                    // characters 0 to 11 and 12 to 19.
                                    int sectionLength = LayoutNode.findFieldOffset(tag, Pile.TEXT_FIELDS, 2);
                                    short sections[] = (short[]) pile.textRuns.elementAt(sectionLength);
                                    short segmentStart = 0;
                                    short[] xs = this.getXRow(n, pile);
                                    int[] ys = this.getYRow(n, pile);
                                    short[] widths = this.getWidthRow(n, pile);
                                    int[] heights = this.getHeightRow(n, pile);
                                    for (int refSectionLength = 0; refSectionLength < xs.length; refSectionLength++) {
                                        short segmentEnd = sections[refSectionLength];
                                        // Padding is applied to line boxes only when not zoomed.
                                        int posX = xs[refSectionLength] + (scaledViewMode ? 0 : elemPadLeft);
                                        int posY = ys[refSectionLength];
                                        int posWidth = widths[refSectionLength] - (scaledViewMode ? 0 : elemPadRight + elemPadLeft);
                                        int posHeight = heights[refSectionLength];
                                        if (Geometry.intersects(posX, posY, posWidth, posHeight, localX, localY, clipWidth, clipHeight)) {
                                            if (scaledViewMode) {
                                                drawTextScaled(painter, pile.scale(posX), pile.scale(posY), pile.scale(posWidth), pile.scale(posHeight), i);
                                            } else {
                                                if ((j != 0) && !Options.isNightMode()) {
                                                    painter.setColor(j);
                                                    painter.fillRect(posX - elemPadLeft, posY, posWidth + elemPadRight + elemPadRight, posHeight);
                                                }
                                                paintPicture(painter, tag, pile, posX - elemPadLeft, posY, posWidth + elemPadRight + elemPadRight, posHeight, drawFlags);
                                                if (Selection.get().contains(tag)) {
                                                    int snRange[] = Selection.get().range(tag);
                                                    // A line overlapping the selection clamps the
                                                    // selected range to the line before splitting it.
                                                    if (segmentStart <= snRange[1] && segmentEnd >= snRange[0]) {
                                                        int snStart = Math.max(segmentStart, snRange[0]);
                                                        int snEnd = Math.min(snRange[1], segmentEnd);
                                                        int p4width = GestureRecorder.charsWidth(fontSize, elemText, segmentStart, snStart - segmentStart);
                                                        int p5width = GestureRecorder.charsWidth(fontSize, elemText, snStart, snEnd - snStart);
                                                        int p6width = posWidth - p4width - p5width;
                                                        painter.setColor(i);
                                                        painter.drawChars(elemText, segmentStart, snStart - segmentStart, posX, posY);
                                                        paintLine(painter, posX, posY, posWidth, posHeight, drawFlagsText);
                                                        paintLine(painter, posX, posY, p4width, posHeight, drawFlagsText);
                                                        int selectedX = posX + p4width;
                                                        painter.setColor(selectionBoxColor);
                                                        painter.fillRect(selectedX, posY, p5width, posHeight);
                                                        painter.setColor(selectionColor);
                                                        painter.drawChars(elemText, snStart, snEnd - snStart, selectedX, posY);
                                                        paintLine(painter, selectedX, posY, p5width, posHeight, drawFlagsText);
                                                        int afterX = selectedX + p5width;
                                                        painter.setColor(i);
                                                        painter.drawChars(elemText, snEnd, segmentEnd - snEnd, afterX, posY);
                                                        paintLine(painter, afterX, posY, p6width, posHeight, drawFlagsText);
                                                    } else {
                                                        painter.setColor(i);
                                                        painter.drawChars(elemText, segmentStart, segmentEnd - segmentStart, posX, posY);
                                                    }
                                                } else {
                                                    painter.setColor(i);
                                                    painter.drawChars(elemText, segmentStart, segmentEnd - segmentStart, posX, posY);
                                                    paintLine(painter, posX, posY, posWidth, posHeight, drawFlagsText);
                                                }
                                            }
                                        }
                                        // The next line's characters begin where this one ended.
                                        segmentStart = segmentEnd;
                                    }
                                }

                                painter.restore();
                                break;
                            }

                            case 3:
                                this.paintImage(painter, tag, n, pile, drawFlags);
                                break;

                            case 4: {
                                // The checkbox shows image 18 when the value's first character is
                                // '1', else 17, and is not drawn when zoomed.
                                Image checkbox = Options.image((Blob.value(pile.source, tag)[0] == '1') ? 18 : 17);
                                int sx = this.getScaledX(pile, n);
                                int sy = this.getScaledY(pile, n);
                                if (!pile.isZoomed())
                                    painter.drawFrame(checkbox, AppState.getInstance().frame(), sx, sy, 0, true);
                                break;
                            }

                            case 5: {
                                // Radio buttons follow the checkbox rule with images 16 and 15.
                                Image radio = Options.image((Blob.value(pile.source, tag)[0] == '1') ? 16 : 15);
                                int sw = this.getScaledX(pile, n);
                                int sh = this.getScaledY(pile, n);
                                if (!pile.isZoomed())
                                    painter.drawFrame(radio, AppState.getInstance().frame(), sw, sh, 0, true);
                                break;
                            }

                            // A file field: a framed box with the button (string 75, or icon 19)
                            // at its right edge and the label text to its left.
                            case 6: {
                                int fieldX = this.getScaledX(pile, n);
                                int fieldY = this.getScaledY(pile, n);
                                int fieldWidth = this.getWidth(pile, n);
                                int fieldHeight = this.getHeight(pile, n);
                                byte defaultFont = pile.defaultFontSize;
                                String scPageText = new String(Blob.value(pile.source, tag));
                                boolean isScaledView = pile.isZoomed();
                                painter.save();

                                try {
                                    String buttonText = Strings.get(75);
                                    int buttonWidth = GestureRecorder.stringWidth(defaultFont, buttonText) + 4;
                                    if (isScaledView)
                                        buttonWidth = pile.scaleText(buttonWidth);
                                    int[] colors = Options.colors;
                                    // The button occupies the right end; the label is limited to
                                    // the space left of it.
                                    int buttonX = fieldX + fieldWidth - buttonWidth;
                                    int labelRight = buttonX - 1;
                                    painter.setColor(colors[133]);
                                    painter.fillRect(fieldX + 1, fieldY + 1, fieldWidth - 2, fieldHeight - 2);
                                    painter.setColor(colors[134]);
                                    painter.drawRect(fieldX, fieldY, fieldWidth, fieldHeight);
                                    painter.drawLine(buttonX - 1, fieldY, buttonX - 1, fieldY + fieldHeight - 1);
                                    if (!isScaledView) {
                                        // An empty value falls back to field 2 of FILE_FIELDS. A
                                        // value with the photo prefix is shown without its first 8
                                        // characters when that photo is loaded, otherwise loading
                                        // is requested and nothing is shown; the local prefix also
                                        // uses field 2, and the screenshot prefix is stripped.
                                        if (StringCodec.isEmpty(scPageText)) {
                                            scPageText = readFieldText(tag, Pile.FILE_FIELDS, 2);
                                        } else if (scPageText.startsWith("photo://UC_Photo_")) {
                                            // The photo index is the digits between the prefix and
                                            // ".png".
                                            int photoIndex = Integer.parseInt(scPageText.substring("photo://UC_Photo_".length(), scPageText.indexOf(".png")));
                                            if (pile.photos != null && pile.photos.elementAt(photoIndex) != null) {
                                                scPageText = scPageText.substring(8);
                                            } else {
                                                short photoId = (short) Blob.photoId(tag);
                                                pile.forms.load(photoId, null);
                                                scPageText = null;
                                            }
                                        } else if (scPageText.startsWith(Session.localPrefix)) {
                                            scPageText = readFieldText(tag, Pile.FILE_FIELDS, 2);
                                        } else if (scPageText.startsWith("ext:screenshot:")) {
                                            scPageText = scPageText.substring("ext:screenshot:".length());
                                        }
                                        if (StringCodec.hasText(scPageText)) {
                                            painter.setColor(colors[140]);
                                            painter.drawString(scPageText, fieldX + 1, fieldY, labelRight - fieldX - 1, fieldHeight, 1, 2);
                                        }
                                    }
                                    int k4 = findFieldOffset(tag, Pile.FILE_FIELDS, 1);
                                    int l4 = findFieldOffset(tag, Pile.FILE_FIELDS, 0);
                                    painter.fillGradient(colors, buttonX, fieldY + 1, buttonWidth - 2, fieldHeight - 2, true, 135, 4);
                                    painter.setColor(colors[139]);
                                    painter.drawBorder(buttonX, fieldY + 1, buttonWidth - 2, fieldHeight - 3);
                                    // When field 1 is 0 and field 0 is 16, the icon replaces the
                                    // button text.
                                    if ((k4 == 0) && (l4 == 16)) {
                                        Image icon = Options.image(19);
                                        if (icon != null) {
                                            painter.drawImage(icon, buttonX + (buttonWidth >> 1), fieldY + (fieldHeight >> 1), 3);
                                        }
                                    } else {
                                        painter.setColor(colors[140]);
                                        painter.drawString(buttonText, buttonX, fieldY, buttonWidth, fieldHeight, 2, 2);
                                    }
                                } catch (Exception _ex) {
                                } finally {
                                    // Runs even when drawing fails inside the try, so the save
                                    // above is always matched.
                                    painter.restore();
                                }
                                break;
                            }

                            // A text input box, clipped to its bounds; it shows the value or, when
                            // empty, the placeholder from field 3 in another colour. Input type 3
                            // shows fixed asterisks for a real value, line mode 1 one ellipsized
                            // line and mode 2 wrapped text; when zoomed only the box is drawn.
                            case 7: {
                                painter.save();
                                int boxX = getScaledX(pile, n);
                                int boxY = getScaledY(pile, n);
                                int boxWidth = getWidth(pile, n);
                                int boxHeight = getHeight(pile, n);
                                int style = findIndexByte(tag);
                                painter.pushClip();
                                painter.clipRect(boxX, boxY, boxWidth, boxHeight);
                                boolean zoomed = pile.isZoomed();
                                int fontSize = LayoutNode.resolveSize(pile, style);
                                int lineMode = LayoutNode.findFieldOffset(tag, Pile.INPUT_FIELDS, 1);
                                int inputType = LayoutNode.findFieldOffset(tag, Pile.INPUT_FIELDS, 2);
                                char[] inputText = Blob.value(pile.source, tag);
                                boolean isPlaceholder = false;
                                if ((inputText == null) || (inputText.length <= 0)) {
                                    inputText = Closer.readString(tag, LayoutNode.findFieldOffset(tag, Pile.INPUT_FIELDS, 3)).toCharArray();
                                    isPlaceholder = true;
                                }
                                painter.setColor(Options.colors[147]);
                                painter.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
                                if ((!zoomed) && (inputText != null) && (inputText.length > 0)) {
                                    painter.setColor(Options.colors[isPlaceholder ? 367 : 146]);
                                    painter.setFont(fontSize);
                                    int textX = boxX + 5;
                                    int textWidth = boxWidth - 10;
                                    if ((inputType == 3) && (!isPlaceholder)) {
                                        painter.drawString("*********", textX, boxY, textWidth, boxHeight, 1, 2);
                                    } else if (lineMode == 1) {
                                        painter.drawEllipsized(new String(inputText), textX, boxY, textWidth, boxHeight, 1, 2, "...", true, 0);
                                    } else if (lineMode == 2) {
                                        painter.drawWrapped(inputText, textX, boxY + 2, textWidth, boxHeight);
                                    }
                                }
                                painter.popClip();
                                painter.setColor(Options.colors[148]);
                                painter.drawRect(boxX, boxY, boxWidth, boxHeight);
                                painter.restore();
                                break;
                            }

                            // A drop-down box with a 20-pixel button on its right edge, the
                            // selected option's text on the left and an arrow drawn when not
                            // zoomed.
                            case 9: {
                                painter.save();
                                painter.setColor(0);
                                boolean zoomed = pile.isZoomed();
                                int style = findIndexByte(tag);
                                int boxX = nodePos[0];
                                int boxY = nodePos[1];
                                int boxWidth = nodePos[2];
                                int boxHeight = nodePos[3];
                                int[] cs = Options.colors;
                                int textInset = 5;

                                int endX = boxX + boxWidth;
                                int endY = boxY + boxHeight;

                                // The right 20 pixels hold the button, and arrowX, arrowY are its
                                // centre nudged for the arrow.
                                int buttonX = endX - 20;
                                int frameX = buttonX + 1;
                                int frameY = boxY + 1;
                                int gradientWidth = 18;
                                int gradientHeight = boxHeight - 2;
                                int frameWidth = 17;
                                int frameHeight = boxHeight - 3;
                                // For a box at x 0 and 100 wide, buttonX is 80 and the arrow x
                                // becomes 80 + 10 - 1 = 89.
                                int arrowX = buttonX + (endX - buttonX >> 1);
                                int arrowY = boxY + (endY - boxY >> 1);
                                arrowX--;
                                arrowY += 3;
                                // All geometry is computed unscaled first and only then scaled, so
                                // the proportions hold when zoomed.
                                if (zoomed) {
                                    boxX = pile.scale(boxX);
                                    boxY = pile.scale(boxY);
                                    boxWidth = pile.scale(boxWidth);
                                    boxHeight = pile.scale(boxHeight);
                                    buttonX = pile.scale(buttonX);
                                    textInset = pile.scale(5);
                                    frameX = pile.scale(frameX);
                                    frameY = pile.scale(frameY);
                                    gradientWidth = pile.scale(18);
                                    gradientHeight = pile.scale(gradientHeight);
                                    frameWidth = pile.scale(17);
                                    frameHeight = pile.scale(frameHeight);
                                    arrowX = pile.scale(arrowX);
                                    arrowY = pile.scale(arrowY);
                                }
                                painter.setColor(cs[226]);
                                painter.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
                                painter.setColor(cs[227]);
                                painter.drawRect(boxX, boxY, boxWidth, boxHeight);
                                painter.drawLine(buttonX, boxY, buttonX, boxY + boxHeight - 1);
                                painter.fillGradient(cs, frameX, frameY, gradientWidth, gradientHeight, true, 228, 4);
                                painter.setColor(cs[232]);
                                painter.drawBorder(frameX, frameY, frameWidth, frameHeight);
                                if (!zoomed) {
                                    // Drop-down arrow
                                    painter.setColor(cs[235]);
                                    painter.drawLine(arrowX - 4, arrowY - 4, arrowX, arrowY);
                                    painter.drawLine(arrowX + 1 + 4, arrowY - 4, arrowX + 1, arrowY);
                                    painter.setColor(cs[233]);
                                    painter.drawLine(arrowX - 4, arrowY - 5, arrowX, arrowY - 1);
                                    painter.drawLine(arrowX + 1 + 4, arrowY - 5, arrowX + 1, arrowY - 1);
                                    painter.drawLine(arrowX - 3, arrowY - 5, arrowX, arrowY - 2);
                                    painter.drawLine(arrowX + 1 + 3, arrowY - 5, arrowX + 1, arrowY - 2);
                                    painter.drawLine(arrowX - 3, arrowY - 6, arrowX, arrowY - 3);
                                    painter.drawLine(arrowX + 1 + 3, arrowY - 6, arrowX + 1, arrowY - 3);
                                }
                                // The text shown is the selected option among the form's options
                                // for this tag.
                                Vector options = pile.forms.optionsOf(tag);
                                String selectedText = Blob.selectedText(pile.source, options, tag);
                                if (!zoomed && selectedText != null && selectedText.length() > 0) {
                                    int at = resolveSize(pile, style);
                                    painter.setColor(cs[234]);
                                    painter.setFont(at);
                                    painter.drawEllipsized(selectedText, boxX + textInset, boxY, buttonX - boxX - (textInset << 1), boxHeight, 1, 2, "...", true, 0);
                                }
                                painter.restore();
                                break;
                            }

                            // Tag 12 draws a single horizontal line along the top of its box,
                            // using only its width.
                            case 12: {
                                painter.save();
                                int lineX = nodePos[0];
                                int lineY = nodePos[1];
                                int lineWidth = nodePos[2];
                                painter.setColor(Options.colors[299]);
                                painter.setStroke(29);
                                painter.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                                painter.restore();
                                break;
                            }

                            // A button: a styled background picture replaces the drawn face when
                            // present; night mode ignores styled colours. The label is drawn
                            // unless fast mode is on and the button type is 3.
                            case 13: {
                                painter.save();
                                int buttonX = this.getScaledX(pile, n);
                                int buttonY = this.getScaledY(pile, n);
                                int buttonWidth = this.getWidth(pile, n);
                                int buttonHeight = this.getHeight(pile, n);
                                boolean zoomed = pile.isZoomed();
                                int style = findIndexByte(tag);
                                int[] colors = Options.colors;
                                String label = Blob.label(pile.source, tag);
                                int buttonType = LayoutNode.findFieldOffset(tag, Pile.BUTTON_FIELDS, 0);
                                boolean nightMode = Options.isNightMode();
                                int textColor = colors[242];
                                int styledColor;
                                if (!nightMode && (styledColor = LayoutNode.styleSlot4(style, pile)) != 0) textColor = styledColor;
                                if (!this.paintPicture(painter, tag, pile, buttonX, buttonY, buttonWidth, buttonHeight, drawFlags)) {
                                    int background = LayoutNode.styleSlot0(style, pile);
                                    if (!nightMode && background != 0) {
                                        painter.fillGradient(new int[] { background }, buttonX + 1, buttonY + 1, buttonWidth - 3, buttonHeight - 2, true, 0, 1);
                                    } else {
                                        painter.fillGradient(colors, buttonX + 1, buttonY + 1, buttonWidth - 3, buttonHeight - 2, true, 236, 4);
                                    }
                                    // Top, left
                                    painter.setColor(nightMode ? colors[240] : ((background == 0) ? colors[240] : 0xffffff));
                                    painter.drawBorder(buttonX + 1, buttonY + 1, buttonWidth - 3, buttonHeight - 3);
                                    // Bottom, right
                                    painter.setColor(nightMode ? colors[241] : ((background == 0) ? colors[241] : 11382189));
                                    if (!nightMode && background != 0) {
                                        painter.drawBorder(buttonX, buttonY, buttonWidth - 1, buttonHeight - 1);
                                    } else {
                                        painter.drawRect(buttonX, buttonY, buttonWidth, buttonHeight);
                                    }
                                }
                                if ((label != null) && ((!pile.isFastMode()) || (buttonType != 3))) {
                                    if (zoomed) {
                                        // Zoomed, the label becomes a bar in the middle: an 80 by
                                        // 20 button gets a bar 20 wide and 10 high at offset (30,
                                        // 5).
                                        drawTextScaled(painter, buttonX + (buttonWidth >> 3) * 3, buttonY + (buttonHeight >> 2), buttonWidth >> 2, buttonHeight >> 1, textColor);
                                    } else {
                                        int fontSize = LayoutNode.resolveSize(pile, style);
                                        painter.setFont((fontSize == -1) ? pile.defaultFontSize : fontSize);
                                        painter.setColor(textColor);
                                        painter.drawString(new String(label), buttonX, buttonY, buttonWidth, buttonHeight, 2, 2);
                                    }
                                }
                                painter.restore();
                                break;
                            }

                            case 17:
                                this.paintImage(painter, tag, n, pile, drawFlags);
                                break;

                            // Tag 22 only fills its styled background, and not at all in night
                            // mode.
                            case 22: {
                                if (!Options.isNightMode()) {
                                    painter.save();
                                    int bx = this.getScaledX(pile, n);
                                    int by = this.getScaledY(pile, n);
                                    int bw = this.getWidth(pile, n);
                                    int bh = this.getHeight(pile, n);
                                    int background;
                                    if ((background = styleSlot0(findIndexByte(tag), pile)) != 0) {
                                        painter.setColor(background);
                                        painter.fillRect(bx, by, bw, bh);
                                    }
                                    painter.restore();
                                }
                                break;
                            }

                            // A boxed placeholder with icon 25 centred and two nested borders.
                            case 28: {
                                painter.save();
                                int boxX = nodePos[0];
                                int boxY = nodePos[1];
                                int boxWidth = nodePos[2];
                                int boxHeight = nodePos[3];
                                Image icon = Options.image(25);
                                painter.setColor(14740470);
                                painter.fillRect(boxX, boxY, boxWidth, boxHeight);

                                painter.drawImage(icon, boxX + (boxWidth - icon.getWidth() >> 1), boxY + (boxHeight - icon.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                                painter.setColor(11258341);
                                painter.drawBorder(boxX, boxY, boxWidth - 1, boxHeight - 1);
                                painter.setColor(15791611);
                                painter.drawBorder(boxX + 1, boxY + 1, boxWidth - 3, boxHeight - 3);

                                painter.restore();
                                break;
                            }

                            // Draws a small cross from two overlapping rectangles near the top
                            // left of its box.
                            case 31: {
                                painter.save();
                                int sax = nodePos[0];
                                int say = nodePos[1];
                                painter.setColor(Options.colors[141]);
                                painter.fillRect(sax + 6, say + 3, 2, 4);
                                painter.fillRect(sax + 5, say + 4, 4, 2);
                                painter.restore();
                                break;
                            }

                            // Every other paintable tag is drawn by Table.paintElement.
                            default:
                                Table.paintElement(painter, tag, nodePos, pile);
                                break;
                        }
                    }
                } else {
                    ((LayoutNode) children[n]).paint(painter, pile, localX, localY, clipWidth, clipHeight, drawFlags);
                }
            }
            painter.restore();
        } catch (Exception _eex) {
            // A child that fails part way leaves no translation or saved state behind.
            painter.restoreTo(depth);
        }
    }

    /**
     * Draws an image leaf. It counts as loaded when flag 2 is set and its data is present, or flag
     * 1 is set. With drawFlags bit 2 and loaded data, the decoded image is drawn (tiled in fast
     * mode); otherwise an image with a URL gets a placeholder frame, animated icon and alt text
     * when not zoomed and not loaded, or a flat fill.
     */
    private void paintImage(Painter painter, byte[] tag, int index, Pile pile, int drawFlags) {
        int imageFlags = Pile.imageFlags(tag);
        // In night mode, with images blocked, a tag-3 image with flag 4 is not drawn at all.
        if (Options.isNightMode() && pile.isImageBlocked() && tag[0] == 3 && Flags.isSet(imageFlags, 4)) return;
        int k = findFieldOffset(tag, (tag[0] == 3) ? Pile.IMAGE_FIELDS : Pile.OBJECT_FIELDS, 0);
        boolean loaded = Flags.isSet(imageFlags, 2) && pile.imageData.elementAt(k) != null || Flags.isSet(imageFlags, 1);
        int imageWidth = getWidth(pile, index);
        int imageHeight = getHeight(pile, index);
        if ((imageWidth > 0) && (imageHeight > 0)) {
            int imageX = getScaledX(pile, index);
            int imageY = getScaledY(pile, index);
            painter.save();
            Image newImage = null;
            if (Flags.isSet(drawFlags, 2) && loaded) {
                int[] bounds = AppState.imageBounds(pile, tag, k, imageWidth, imageHeight);
                newImage = Audio.loadImage(pile, this, indexOfChild(tag), imageFlags, k, bounds);
            }
            if ((newImage != null) && (newImage != GestureRecorder.placeholder)) {
                if (pile.isFastMode()) {
                    Image tile = newImage;
                    painter.pushClip();
                    painter.clipRect(imageX, imageY, imageWidth, imageHeight);
                    int tileWidth = tile.getWidth();
                    int tileHeight = tile.getHeight();
                    int clipX = painter.clipX();
                    int clipY = painter.clipY();
                    int clipWidth = painter.clipWidth();
                    int clipHeight = painter.clipHeight();
                    // Small tiles are combined into a larger one to reduce the number of draw calls
                    if ((clipWidth * clipHeight / (tileWidth * tileHeight) > 500) && (tileWidth * tileHeight < 625)) {
                        // A 10 by 10 tile in a 300 by 200 clip qualifies (60000 / 100 = 600, and
                        // 100 < 625) and, since 30 columns exceed 20 rows, is widened to 40 by 10.
                        int ix = tileWidth, jx = tileHeight;
                        if ((clipWidth / tileWidth) > (clipHeight / tileHeight)) ix = tileWidth << 2;
                        else jx = tileHeight << 2;
                        try {
                            Image bigTile = Image.createImage(ix, jx);
                            Graphics gr = bigTile.getGraphics();
                            for (int dou = 0; dou < ix; dou += tileWidth) {
                                for (int fat = 0; fat < jx; fat += tileHeight) {
                                    gr.drawImage(tile, dou, fat, Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            tile = bigTile;
                            tileWidth = ix;
                            tileHeight = jx;
                        } catch (Throwable errOut) {
                        }
                    }
                    // A tile covering the whole image is drawn once; otherwise only tiles touching
                    // the clip are drawn.
                    if ((tileWidth >= imageWidth) && (tileHeight >= imageHeight))
                        painter.drawImage(tile, imageX, imageY, Graphics.TOP | Graphics.LEFT);
                    else {
                        for (int j23 = imageY; j23 < imageY + imageHeight; j23 += tileHeight)
                            for (int i23 = imageX; i23 < imageX + imageWidth; i23 += tileWidth)
                                if (Geometry.intersects(clipX, clipY, clipWidth, clipHeight, i23, j23, tileWidth, tileHeight))
                                    painter.drawImage(tile, i23, j23, Graphics.TOP | Graphics.LEFT);
                    }
                    painter.popClip();
                } else
                    painter.drawImage(newImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
                // Devices that dim images get the dark overlay in night mode.
                if (Device.dimsImages() && Options.isNightMode())
                    paintTiles(painter, imageX, imageY, imageWidth, imageHeight);
            } else if ((pile.imageUrls.elementAt(k) != null)
                    && ((tag[0] != 3) || (!Flags.isSet(imageFlags, 4)))) {
                if (!pile.isZoomed() && !loaded) {
                    int oix = Options.colors[299];
                    int textColor = Options.colors[300];
                    // Icon 21 is used when document flag 32 is clear and image mode is on, else
                    // icon 20.
                    Image first = Options.image((!Flags.isSet(pile.flags, 32)) && (Options.imageMode != 0) ? 21 : 20);
                    painter.setColor(oix);
                    painter.drawRect(imageX, imageY, imageWidth, imageHeight);
                    painter.pushClip();
                    painter.clipRect(imageX + 1, imageY + 1, imageWidth - 1, imageHeight - 1);

                    painter.drawFrame(first, AppState.getInstance().frame(), imageX + 1, imageY + 1, Graphics.TOP | Graphics.LEFT, true);
                    String cxc = Closer.readString(tag, findFieldOffset(tag, (tag[0] == 3) ? Pile.IMAGE_FIELDS : Pile.OBJECT_FIELDS, 1));
                    if (StringCodec.hasText(cxc)) {
                        painter.setColor(textColor);
                        painter.setFont(0);
                        painter.drawString(cxc, imageX + 2 + first.getWidth(), imageY + 1, imageWidth - 3, imageHeight - 2, 1, 1);
                    }
                    painter.popClip();
                } else {
                    painter.setColor(Options.colors[301]);
                    painter.fillRect(imageX, imageY, imageWidth, imageHeight);
                }
            }
            painter.restore();
        }
    }

    /**
     * Builds a 16 by 16 black tile with alpha 140 once and caches it in app.images[19], then
     * covers the rectangle with it in 16-pixel steps inside a clip.
     */
    public static void paintTiles(Painter painter, int x, int y, int width, int height) {
        AppState app = AppState.getInstance();
        if ((app.images[19]) == null) {
            Image tile = Image.createImage(16, 16);
            Graphics g = tile.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 16, 16);
            app.images[19] = ImageEffects.withAlpha(140, tile);
        }
        painter.pushClip();
        painter.clipRect(x, y, width, height);
        int bottom = y + height;
        int right = x + width;
        for (int j2 = y; j2 < bottom; j2 += 16) {
            for (int n2 = x; n2 < right; n2 += 16)
                painter.drawImage(app.images[19], n2, j2, Graphics.TOP | Graphics.LEFT);
        }
        painter.popClip();
    }


    /**
     * Draws one line across the width: at the top for 105, at the middle for 106 (y 10 with
     * thickness 14 gives 17), and nothing for other values.
     */
    private static void paintLine(Painter painter, int xPos, int yPos, int width, int thickness, int alignment) {
        if (alignment == 106 || alignment == 105) {
            int lineY = 0;
            switch (alignment) {
                case 105:
                    lineY = yPos;
                    break;
                case 106:
                    lineY = yPos + (thickness >> 1);
                    break;
                default:
                    break;
            }
            painter.drawLine(xPos, lineY, xPos + width - 1, lineY);
        }
    }

    /**
     * Stands in for text when zoomed: a bar in the text colour, clipped to the box.
     */
    private static void drawTextScaled(Painter painter, int xPos, int yPos, int width, int height, int colour) {
        painter.pushClip();
        painter.clipRect(xPos, yPos, width, height);
        painter.drawTextBar(xPos, yPos, width, colour);
        painter.popClip();
    }

    /**
     * Draws a styled element's slot-0 background, its picture and its borders. A side is drawn
     * only when its style, colour and thickness are all non-zero. Skipped in night mode, for
     * wrapped runs, for tag-20 rows and for unstyled tags.
     */
    private void paintElement(Painter painter, byte[] tag, int[] boxBounds, Pile doc, int drawFlags) {
        if (Options.isNightMode() || tag[0] == 32 || tag[0] == 20) return;
        int tagIdx = findIndexByte(tag);
        if (tagIdx == -1)
            return;
        painter.save();
        int xPos = boxBounds[0];
        int yPos = boxBounds[1];
        int width = boxBounds[2];
        int height = boxBounds[3];
        int bgColour = doc.styles.get(tagIdx, 0);
        if (bgColour != 0) {
            painter.setColor(bgColour);
            painter.fillRect(xPos, yPos, width, height);
        }
        paintPicture(painter, tag, doc, xPos, yPos, width, height, drawFlags);
        // Rows: style, colour, thickness; columns: top, left, bottom, right
        int[][] border = new int[3][4];
        boolean[] toDraw = new boolean[4];
        if ((border[0][0] = doc.styles.get(tagIdx, 34)) != 0 && (border[1][0] = doc.styles.get(tagIdx, 26)) != 0
                && (border[2][0] = lookupStyle(30, tagIdx, doc, 0)) != 0)
            toDraw[0] = true;
        if ((border[0][1] = doc.styles.get(tagIdx, 37)) != 0 && (border[1][1] = doc.styles.get(tagIdx, 29)) != 0
                && (border[2][1] = lookupStyle(33, tagIdx, doc, 0)) != 0)
            toDraw[1] = true;
        if ((border[0][2] = doc.styles.get(tagIdx, 36)) != 0 && (border[1][2] = doc.styles.get(tagIdx, 28)) != 0
                && (border[2][2] = lookupStyle(32, tagIdx, doc, 0)) != 0)
            toDraw[2] = true;
        if ((border[0][3] = doc.styles.get(tagIdx, 35)) != 0 && (border[1][3] = doc.styles.get(tagIdx, 27)) != 0
                && (border[2][3] = lookupStyle(31, tagIdx, doc, 0)) != 0)
            toDraw[3] = true;
        // Bottom border style 35 switches to a callout: the box shrinks (6 down, 1 in, 2 narrower,
        // 8 shorter), one rectangle is drawn just outside it in the top colour, and a small
        // triangle rises above it. For a box at y 0 and 50 high, the rectangle starts at y 5 and
        // the triangle's apex is at 0.
        boolean halfArrow = border[0][2] == 35;
        if (halfArrow) {
            yPos += 6;
            xPos++;
            width -= 2;
            height -= 8;
        }
        int mid_x = xPos, mid_y = yPos;
        if (!halfArrow) {
            for (int side = 0; side < 4; side++) {
                if (toDraw[side]) {
                    painter.setStroke(border[0][side]);
                    painter.setColor(border[1][side]);
                    // Each pixel of thickness is one line, stepping inward: top moves down, left
                    // right, bottom up and right left, and the start resets for each side.
                    for (int cw = 0; cw < border[2][side]; cw++) {
                        switch (side) {
                            case 0:
                                painter.drawLine(mid_x, mid_y, mid_x + width - 1, mid_y);
                                mid_y++;
                                break;
                            case 1:
                                painter.drawLine(mid_x, mid_y, mid_x, mid_y + height - 1);
                                mid_x++;
                                break;
                            case 2:
                                painter.drawLine(mid_x, mid_y + height - 1, mid_x + width - 1, mid_y + height - 1);
                                mid_y--;
                                break;
                            case 3:
                                painter.drawLine(mid_x + width - 1, mid_y, mid_x + width - 1, mid_y + height - 1);
                                mid_x--;
                                break;
                            default:
                                break;
                        }
                    }
                    mid_x = xPos;
                    mid_y = yPos;
                }
            }
        } else {
            painter.setColor(border[1][0]);
            painter.drawRect(mid_x - 1, yPos - 1, width + 2, height + 2);
        }
        if (halfArrow) {
            int arrowX = mid_x + 23;
            int arrowAbove = yPos - 1;
            painter.setColor(bgColour);
            for (int i = 0; i < 6; i++) {
                painter.drawLine(arrowX + i, arrowAbove - i, arrowX + 10 - i, yPos - i);
            }
            painter.setColor(border[1][0]);
            painter.drawLine(arrowX, arrowAbove, arrowX + 5, arrowAbove - 5);
            painter.drawLine(arrowX + 10, arrowAbove, arrowX + 5, arrowAbove - 5);
        }
        painter.restore();
    }

    /**
     * Draws the background picture from slot 51, an index into doc.imageData, only when drawType
     * bit 2 is set. Its size is scaled by zoomFactor / 256 above 256 (40 by 20 at 384 gives 60 by
     * 30). Slot 50 sets repetition, and slots 48 and 49 the position. Returns true when the
     * picture was drawn.
     */
    private boolean paintPicture(Painter painter, byte[] p1, Pile doc, int xPos, int yPos, int width, int height, int drawType) {
        int j = findIndexByte(p1);
        int types = -1;
        if (j != -1)
            types = doc.styles.get(j, 51);
        try {
            if (types == -1 || !Flags.isSet(drawType, 2))
                return false;
            int[] ai = GestureRecorder.imageSize((byte[]) doc.imageData.elementAt(types));
            if (ai[0] <= 0 || ai[1] <= 0)
                return false;
            if (doc.zoomFactor > 256) {
                ai[0] = ai[0] * doc.zoomFactor >> 8;
                ai[1] = ai[1] * doc.zoomFactor >> 8;
            }
            Image image = Audio.loadImage(doc, parent, parent.indexOfChild(this), 0, types, ai);
            if (image == GestureRecorder.placeholder)
                image = null;
            // 21: repeat horizontally, 22: repeat vertically, 23: no repeat
            int logicIdx = doc.styles.get(j, 50);
            if (image == null)
                return false;
            painter.pushClip();
            painter.clipRect(xPos, yPos, width, height);
            int ix = image.getWidth();
            int i1 = image.getHeight();
            int x = xPos;
            int y = yPos;
            // An image under 625 square pixels covering at least 200 times its area is first
            // combined into a bigger tile: 8 times wider for 21, 8 times taller for 22, else 4
            // times along the longer ratio, so 10 by 10 in 300 by 100 becomes 40 by 10.
            if (logicIdx != 23 && (ix * i1) < 625
                    && (width * height) / (ix * i1) >= 200) {
                int ix1 = ix;
                int i2 = i1;
                if (logicIdx == 21)
                    ix1 = ix << 3;
                else if (logicIdx == 22)
                    i2 = i1 << 3;
                else if (width / ix > height / i1)
                    ix1 = ix << 2;
                else
                    i2 = i1 << 2;
                try {
                    Image image1 = Image.createImage(ix1, i2);
                    Graphics graphics = image1.getGraphics();
                    for (int j1 = 0; j1 < ix1; j1 += ix) {
                        for (int k1 = 0; k1 < i2; k1 += i1)
                            graphics.drawImage(image, j1, k1,
                                    Graphics.TOP | Graphics.LEFT);
                    }
                    image = image1;
                    ix = ix1;
                    i1 = i2;
                } catch (Throwable _ex) {
                }
            }
            int xx = doc.styles.unit(j, 48);
            int yy = doc.styles.unit(j, 49);
            int x1 = doc.styles.get(j, 48);
            int y1 = doc.styles.get(j, 49);
            // Keyword positions: 8 centres, 57 and 58 put the image at the right or bottom edge,
            // and 59 and 56 keep the start; unit 9 values are pixel offsets from the box.
            if (x1 != -1) {
                if (xx == 16) {
                    if (x1 != 59) {
                        if (x1 == 8)
                            x = xPos + ((width - ix) >> 1);
                        else if (x1 == 57)
                            x = xPos + (width - ix);
                    }
                } else if (xx == 9)
                    x = xPos + x1;
            }
            if (y1 != -1) {
                if (yy == 16) {
                    if (y1 != 56) {
                        if (y1 == 8)
                            y = yPos + ((height - i1) >> 1);
                        else if (y1 == 58)
                            y = yPos + (height - i1);
                    }
                } else if (yy == 9)
                    y = yPos + y1;
            }
            // Forward pass: columns from x rightward, each drawn from y downward; 23 draws a
            // single image, 21 one row per column, and 22 only the first column.
            int tileAppend = Graphics.TOP | Graphics.LEFT;
            int i3 = x;
            do {
                if (i3 >= xPos + width)
                    break;
                for (int j3 = y; j3 < yPos + height; j3 += i1) {
                    painter.drawImage(image, i3, j3, tileAppend);
                    if (logicIdx == 23)
                        break;
                    if (logicIdx == 21)
                        break;
                }

                if (logicIdx == 23)
                    break;
                if (logicIdx == 22)
                    break;
                i3 += ix;
            } while (true);
            // Backward pass fills the area left of and above the start for repeated pictures; 22
            // starts at x itself and 21 at y itself.
            if (logicIdx != 23) {
                for (int k3 = x - ((logicIdx == 22) ? 0 : ix); k3 >= xPos - ix; k3 -= ix) {
                    for (int l3 = y - ((logicIdx == 21) ? 0 : i1); l3 >= yPos - i1; l3 -= i1) {
                        painter.drawImage(image, k3, l3, tileAppend);
                        if (logicIdx == 21)
                            break;
                    }

                    if (logicIdx == 22)
                        break;
                }
            }

            // Same night-mode dimming as paintImage.
            if (Device.dimsImages() && Options.isNightMode())
                paintTiles(painter, xPos, yPos, width, height);
            painter.popClip();
            return true;
        } catch (Exception _ex) {
            return false;
        }
    }

    /**
     * Item index that a key names after its first separator at or past from: "1:12" gives 12.
     * Returns -1 when the key has no separator there.
     */
    public static int indexOf(byte[] key, byte separator, int from) {
        int p = from;
        // Finds the first separator at or after from.
        while (p < key.length && key[p] != separator)
            p++;
        if (p >= key.length)
            return -1;
        int value = 0;
        // Collects the digits right after the separator and stops at the first non-digit, so
        // "a:3b" gives 3 and a separator followed by no digit gives 0.
        while (++p < key.length && key[p] >= '0' && key[p] <= '9')
            value = value * 10 + key[p] - '0';
        return value;
    }
}
