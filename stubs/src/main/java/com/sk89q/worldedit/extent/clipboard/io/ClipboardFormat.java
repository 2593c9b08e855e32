// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.InputStream;
import java.io.OutputStream;

public interface ClipboardFormat {
    ClipboardReader getReader(InputStream in);
    ClipboardWriter getWriter(OutputStream out);
}
