// Stand-in for WorldEdit 7.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public class Operations {
    public static void complete(Operation op) throws WorldEditException {
        while (op != null) op = op.resume();
    }
}
