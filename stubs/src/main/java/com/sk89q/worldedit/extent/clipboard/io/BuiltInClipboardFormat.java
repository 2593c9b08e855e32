// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BaseBlock;
import java.io.*;
import java.util.Scanner;
import org.bukkit.Material;

// Text: "W H L", then "X Y Z MATERIAL" per non-air block, relative to the minimum.
public enum BuiltInClipboardFormat implements ClipboardFormat {
    /**
     * Both constants use the same plain-text layout, not WorldEdit's NBT schematic files.
     */
    SPONGE_SCHEMATIC, MCEDIT_SCHEMATIC;

    public ClipboardReader getReader(InputStream in) {
        return new ClipboardReader() {
            public Clipboard read() {
                Scanner s = new Scanner(in);
                BlockVector3 max = BlockVector3.at(s.nextInt() - 1, s.nextInt() - 1, s.nextInt() - 1);
                // The region always starts at 0,0,0; a real schematic keeps its saved origin.
                BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(BlockVector3.at(0, 0, 0), max));
                while (s.hasNext()) clipboard.setBlock(BlockVector3.at(s.nextInt(), s.nextInt(), s.nextInt()), new BaseBlock(Material.valueOf(s.next())));
                return clipboard;
            }

            public void close() throws IOException { in.close(); }
        };
    }

    public ClipboardWriter getWriter(OutputStream out) {
        return new ClipboardWriter() {
            public void write(Clipboard clipboard) throws IOException {
                StringBuilder text = new StringBuilder(line(clipboard.getDimensions()));
                for (BlockVector3 p : clipboard.getRegion()) {
                    Material m = clipboard.getFullBlock(p).material();
                    if (m != Material.AIR) text.append(line(p.subtract(clipboard.getMinimumPoint())).replace("\n", " " + m + "\n"));
                }
                out.write(text.toString().getBytes());
            }

            public void close() throws IOException { out.close(); }
        };
    }

    private static String line(BlockVector3 v) { return v.x() + " " + v.y() + " " + v.z() + "\n"; }
}
