package com.melvarix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.bukkit.Server;

// The stand-in server with MelvaRix loaded from target/classes the way it loads a plug-in jar.
class Host {

    final File dir;
    final Server server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int read;

    /**
     * Plug-ins named in without are left out; Set.of throws on a repeated name.
     */
    Host(File dir, String... without) throws Exception {
        this.dir = dir;
        server = new Server(dir, new PrintStream(out, true, StandardCharsets.UTF_8), Set.of(without));
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    // Runs console lines; returns what was printed since the last call.
    String run(String... lines) {
        for (String line : lines) server.console(line);
        String all = out.toString(StandardCharsets.UTF_8);
        // read counts the characters already returned, so each call gets only new output.
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    Host restart() throws Exception {
        run("stop");
        // The restarted host keeps the files in dir but leaves out no plug-ins.
        return new Host(dir);
    }

    Path file(String name) {
        return dir.toPath().resolve("plugins/MelvaRix/" + name);
    }

    // Replaces text in one of the plug-in's files, then reloads.
    String edit(String name, String from, String to) throws Exception {
        String text = Files.readString(file(name));
        // Failing when the text is absent stops an edit from silently changing nothing.
        if (!text.contains(from)) throw new AssertionError(name + " lacks " + from);
        Files.writeString(file(name), text.replace(from, to));
        return run("melvarix reload");
    }
}
