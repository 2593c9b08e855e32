// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public record ClipboardHolder(Clipboard clipboard) {
    public PasteBuilder createPaste(Extent target) { return new PasteBuilder(clipboard, target, null); }

    public record PasteBuilder(Clipboard clipboard, Extent target, BlockVector3 position) {
        public PasteBuilder to(BlockVector3 to) { return new PasteBuilder(clipboard, target, to); }

        public Operation build() { return new ForwardExtentCopy(clipboard, clipboard.getRegion(), target, position.add(clipboard.getMinimumPoint().subtract(clipboard.getOrigin()))); }
    }
}
