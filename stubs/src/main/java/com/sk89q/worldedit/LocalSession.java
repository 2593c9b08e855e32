// Stand-in for WorldEdit 7.
package com.sk89q.worldedit;

import com.sk89q.worldedit.regions.Region;

public class LocalSession {
    private Region selection;

    public Region getSelection() throws IncompleteRegionException {
        if (selection == null) throw new IncompleteRegionException();
        return selection;
    }

    public void setSelection(Region selection) { this.selection = selection; }
}
