/*
 * Uses WorldEdit to save a player's selection as a Sponge schematic, to paste dungeon schematics
 * centred on a location, and to put the overwritten area back afterwards. pasteSchematic first
 * copies the blocks in the target area into a backup file in a temporary folder, then pastes. It
 * returns a PastedDungeonInfo whose backup file name and min-point location are the inputs
 * restoreBlocks needs. restoreBlocks pastes that backup and then deletes it. Saving and pasting
 * also scan the clipboard for chest blocks and report their positions.
 */
package com.melvarix.worldedit;

import com.melvarix.MelvaRixPlugin;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardWriter;
import com.sk89q.worldedit.function.operation.ForwardExtentCopy;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionOperationException;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class WorldEditService {

    private final MelvaRixPlugin plugin;
    /**
     * Holds saved and pasteable schematics. Files here are addressed by full file name, including
     * the extension.
     */
    private final File schematicsFolder;
    /**
     * Holds one pre-paste backup per active dungeon until restoreBlocks consumes it.
     */
    private final File tempSchematicsFolder;

    public WorldEditService(MelvaRixPlugin plugin) {
        this.plugin = plugin;
        // Both folders sit under the plugin's data folder and are created up front, so later
        // writes do not need to create them.
        this.schematicsFolder = new File(plugin.getDataFolder(), "schematics");
        this.tempSchematicsFolder = new File(plugin.getDataFolder(), "temp_schematics");
        if (!schematicsFolder.exists()) {
            schematicsFolder.mkdirs();
        }
        if (!tempSchematicsFolder.exists()) {
            tempSchematicsFolder.mkdirs();
        }
    }

    public File getSchematicsFolder() {
        return schematicsFolder;
    }

    /**
     * Saves the player's current WorldEdit selection and returns the positions of its chests
     * relative to the selection's minimum corner. WorldEdit throws IncompleteRegionException when
     * the selection is unfinished. An existing file with the same name is overwritten.
     */
    public List<BlockVector3> saveSchematic(Player player, String schematicName) throws IncompleteRegionException, IOException, WorldEditException {
        LocalSession session = WorldEdit.getInstance().getSessionManager().get(BukkitAdapter.adapt(player));
        Region region = session.getSelection();

        // ".schem" is appended here, whereas pasteSchematic expects the caller to include the
        // extension.
        File schematicFile = new File(schematicsFolder, schematicName + ".schem");

        com.sk89q.worldedit.world.World weWorld = BukkitAdapter.adapt(player.getWorld());

        // Copy the player's selection from the world into a clipboard
        BlockArrayClipboard clipboard;
        try (EditSession editSession = WorldEdit.getInstance().newEditSessionBuilder().world(weWorld).build()) {
            clipboard = new BlockArrayClipboard(region);
            // The copy target is the region's own minimum point, so blocks keep their world
            // coordinates inside the clipboard.
            ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(editSession, region, clipboard, region.getMinimumPoint());
            Operations.complete(forwardExtentCopy);
        }

        // The Sponge writer matches the ".schem" extension that pasteSchematic maps back to
        // SPONGE_SCHEMATIC.
        try (ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(new FileOutputStream(schematicFile))) {
            writer.write(clipboard);
        }

        List<BlockVector3> chestRelativePositions = new ArrayList<>();
        BlockVector3 clipboardMinPoint = clipboard.getMinimumPoint();

        // Visits every block in the selection, so the cost grows with its volume.
        for (BlockVector3 point : clipboard.getRegion()) {
            BaseBlock block = clipboard.getFullBlock(point);
            // Only plain CHEST blocks count. Other containers are not collected.
            if (block != null && BukkitAdapter.adapt(block.getBlockType()) == Material.CHEST) {
                // Store the position relative to the clipboard's minimum point
                chestRelativePositions.add(point.subtract(clipboardMinPoint));
            }
        }
        // For example, a selection with minimum (10,60,20) and a chest at (12,61,25) reports
        // (2,1,5).
        return chestRelativePositions;
    }

    /**
     * Loads a schematic by full file name, backs up the area it will cover, pastes it and finds
     * its chests. It returns null, after logging, when the file is missing, the extension is
     * neither ".schem" nor ".schematic", or the world cannot be adapted. I/O and WorldEdit
     * failures propagate as exceptions.
     */
    public PastedDungeonInfo pasteSchematic(Location pasteLoc, String schematicName, UUID activeDungeonUUID) throws IOException, WorldEditException, RegionOperationException {
        File file = new File(schematicsFolder, schematicName);
        if (!file.exists()) {
            plugin.getLogger().warning("Schematic file not found: " + file.getName());
            return null;
        }

        ClipboardFormat format;
        // The extension alone selects the reader: ".schem" for Sponge and ".schematic" for MCEdit.
        if (file.getName().endsWith(".schem")) {
            format = BuiltInClipboardFormat.SPONGE_SCHEMATIC;
        } else if (file.getName().endsWith(".schematic")) {
            format = BuiltInClipboardFormat.MCEDIT_SCHEMATIC;
        } else {
            plugin.getLogger().warning("Unknown schematic file extension for: " + file.getName());
            return null;
        }

        Clipboard clipboard;
        try (ClipboardReader reader = format.getReader(new FileInputStream(file))) {
            clipboard = reader.read();
        }

        com.sk89q.worldedit.world.World weWorld = BukkitAdapter.adapt(pasteLoc.getWorld());
        if (weWorld == null) {
            plugin.getLogger().severe("WorldEdit world not found for Bukkit world: " + pasteLoc.getWorld().getName());
            return null;
        }

        // Calculate paste location based on center of schematic
        BlockVector3 schematicDimensions = clipboard.getDimensions();
        // For example, an 11x7x11 schematic aimed at (100,64,200) is offset by (5,3,5), which
        // gives the min point (95,61,195). With an even size such as 10, halving gives 5, so the
        // centre lands one block toward the max side.
        BlockVector3 pasteTargetCenter = BlockVector3.at(pasteLoc.getBlockX(), pasteLoc.getBlockY(), pasteLoc.getBlockZ());

        // World min-coordinate to paste at so that the schematic's center lands on the target location
        BlockVector3 actualWorldPasteMinPoint = pasteTargetCenter.subtract(
                (schematicDimensions.getBlockX() / 2),
                (schematicDimensions.getBlockY() / 2),
                (schematicDimensions.getBlockZ() / 2)
        );

        // --- Capture original blocks before paste ---
        // Create a region representing the area where the schematic will be pasted
        Region pastedRegion = clipboard.getRegion().clone(); // Clone the region from the clipboard
        // The clone leaves the loaded clipboard's region unchanged, because that clipboard is
        // pasted and scanned later.
        pastedRegion.shift(actualWorldPasteMinPoint); // Shift it to the actual world coordinates

        // The name depends only on the dungeon UUID, so reusing a UUID overwrites its earlier
        // backup.
        String originalSchematicTempFileName = "original_dungeon_" + activeDungeonUUID.toString() + ".schem";
        File originalSchematicTempFile = new File(this.tempSchematicsFolder, originalSchematicTempFileName); // Save to temp folder

        try (EditSession editSession = WorldEdit.getInstance().newEditSessionBuilder().world(weWorld).build()) {
            // Create a new clipboard to hold the original blocks
            BlockArrayClipboard originalBlocksClipboard = new BlockArrayClipboard(pastedRegion);
            // Use ForwardExtentCopy to copy blocks from the world to the new clipboard
            try (EditSession copySession = WorldEdit.getInstance().newEditSessionBuilder().world(weWorld).build()) {
                // The copy must finish before the paste below. Otherwise the backup would capture
                // the dungeon instead of the original terrain.
                ForwardExtentCopy forwardExtentCopy = new ForwardExtentCopy(copySession, pastedRegion, originalBlocksClipboard, pastedRegion.getMinimumPoint());
                Operations.complete(forwardExtentCopy); // Execute the copy operation
            }

            // Save the captured original blocks to the temporary schematic file
            try (ClipboardWriter writer = BuiltInClipboardFormat.SPONGE_SCHEMATIC.getWriter(new FileOutputStream(originalSchematicTempFile))) {
                // The backup is written as Sponge with a ".schem" name, which is what
                // restoreBlocks needs to select the right reader.
                writer.write(originalBlocksClipboard);
            }
        }
        // --- End Original Block Capture ---

        plugin.getLogger().info("Attempting to paste schematic " + schematicName + " at world coordinates: " + actualWorldPasteMinPoint);
        plugin.getLogger().info("Schematic dimensions: " + clipboard.getDimensions());
        plugin.getLogger().info("Schematic origin (relative to min point): " + clipboard.getOrigin());

        // Use newEditSessionBuilder() for the paste operation and finalize the operation
        try (EditSession editSession = WorldEdit.getInstance().newEditSessionBuilder().world(weWorld).build()) {
            // The try-with-resources block closes the edit session, which commits the pasted
            // blocks before the chest scan and return.
            ClipboardHolder clipboardHolder = new ClipboardHolder(clipboard);
            Operation operation = clipboardHolder
                    .createPaste(editSession)
                    .to(actualWorldPasteMinPoint) // Paste at the calculated world min-coordinates
                    .build();
            Operations.complete(operation);
        } // editSession.flush() is handled by try-with-resources when it closes.

        // Chest positions come from the clipboard data rather than from reading the world back, so
        // they reflect the schematic's contents.
        List<Location> chestLocations = findChestsInPastedSchematic(clipboard, pasteLoc.getWorld(), actualWorldPasteMinPoint);

        // Return info including chest locations
        return new PastedDungeonInfo(pasteLoc, originalSchematicTempFileName, new Location(pasteLoc.getWorld(), actualWorldPasteMinPoint.getX(), actualWorldPasteMinPoint.getY(), actualWorldPasteMinPoint.getZ()), chestLocations);


    }

    /**
     * Pastes a backup made by pasteSchematic back into the world and deletes the backup file. A
     * missing file, an unknown extension or an unadaptable world only logs a warning and returns
     * without changing the world.
     */
    public void restoreBlocks(org.bukkit.World world, String originalSchematicFileName, Location originalPasteLocation) throws IOException, WorldEditException {
        // Only the file name is stored in PastedDungeonInfo, so it is always resolved inside the
        // temp folder.
        File originalSchematicTempFile = new File(tempSchematicsFolder, originalSchematicFileName);
        if (!originalSchematicTempFile.exists()) {
            plugin.getLogger().warning("Original schematic file not found for restoration: " + originalSchematicTempFile.getName());
            return;
        }

        ClipboardFormat format;
        if (originalSchematicTempFile.getName().endsWith(".schem")) {
            format = BuiltInClipboardFormat.SPONGE_SCHEMATIC;
        } else if (originalSchematicTempFile.getName().endsWith(".schematic")) {
            format = BuiltInClipboardFormat.MCEDIT_SCHEMATIC;
        } else {
            plugin.getLogger().warning("Unknown schematic file extension for temporary file: " + originalSchematicTempFile.getName());
            return;
        }

        Clipboard originalClipboard;
        try (ClipboardReader reader = format.getReader(new FileInputStream(originalSchematicTempFile))) {
            originalClipboard = reader.read();
        }

        com.sk89q.worldedit.world.World weWorld = BukkitAdapter.adapt(world);
        if (weWorld == null) {
            plugin.getLogger().severe("WorldEdit world not found for Bukkit world: " + world.getName());
            return;
        }

        // Use newEditSessionBuilder() for the paste operation and finalize the operation
        try (EditSession editSession = WorldEdit.getInstance().newEditSessionBuilder().world(weWorld).build()) {
            ClipboardHolder clipboardHolder = new ClipboardHolder(originalClipboard);
            // The target is originalPasteLocation, which pasteSchematic builds from the same min
            // point it used for the backup.
            Operation operation = clipboardHolder
                    .createPaste(editSession)
                    .to(BlockVector3.at(originalPasteLocation.getX(), originalPasteLocation.getY(), originalPasteLocation.getZ()))
                    .build();
            Operations.complete(operation);
        } // editSession.flush() is handled by try-with-resources when it closes.

        // Deletion happens only after the paste completes. If the paste throws, the backup file
        // stays and the restore can be tried again.
        if (!originalSchematicTempFile.delete()) {
            plugin.getLogger().warning("Failed to delete temporary schematic file: " + originalSchematicTempFile.getName());
        }
    }

    /**
     * Maps each chest in the clipboard to world coordinates by taking its offset from the
     * clipboard's minimum point and adding it to the paste min point.
     */
    private List<Location> findChestsInPastedSchematic(Clipboard schematicClipboard, org.bukkit.World bukkitWorld, BlockVector3 actualWorldPasteMinPoint) throws WorldEditException {
        List<Location> chestLocations = new ArrayList<>();
        BlockVector3 schematicMinPoint = schematicClipboard.getMinimumPoint(); // Min point of the loaded schematic's region

        for (BlockVector3 relativeBlockVecInClipboardRegion : schematicClipboard.getRegion()) {
            BaseBlock block = schematicClipboard.getFullBlock(relativeBlockVecInClipboardRegion);
            if (block != null && BukkitAdapter.adapt(block.getBlockType()) == Material.CHEST) {
                // Calculate relative position within the loaded schematic's own bounding box
                BlockVector3 relativeToSchematicMin = relativeBlockVecInClipboardRegion.subtract(schematicMinPoint);

                // For example, clipboard minimum (0,0,0), chest at (3,1,4) and paste min
                // (95,61,195) give (98,62,199).
                BlockVector3 absoluteBlockVec = actualWorldPasteMinPoint.add(relativeToSchematicMin);

                chestLocations.add(new Location(bukkitWorld, absoluteBlockVec.getX(), absoluteBlockVec.getY(), absoluteBlockVec.getZ()));
            }
        }
        return chestLocations;
    }


    /**
     * Bundles what a caller needs after a paste: the requested centre, the backup file name and
     * the min-point location that restoreBlocks takes, plus the chest locations.
     */
    public static class PastedDungeonInfo {
        public final Location pasteLocation; // The requested paste location (center of the schematic)
        public final String originalSchematicTempFileName;
        public final Location originalPasteLocation; // The actual calculated paste min-point in world (used for restoring)
        public final List<Location> chestLocations; // Coordinates of chests in the dungeon

        public PastedDungeonInfo(Location pasteLocation, String originalSchematicTempFileName, Location originalPasteLocation, List<Location> chestLocations) {
            this.pasteLocation = pasteLocation;
            this.originalSchematicTempFileName = originalSchematicTempFileName;
            this.originalPasteLocation = originalPasteLocation;
            this.chestLocations = chestLocations;
        }
    }
}
