// Stand-in server: console main (stdin lines run between 50 ms ticks; EOF or stop ends it).
package standin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import org.bukkit.Server;

public class Console {
    public static void main(String[] args) throws Exception {
        Set<String> without = new HashSet<>();
        for (int i = 0; i < args.length - 1; i++) if (args[i].equals("--without")) without.add(args[++i]);
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8), without);
        server.loadPlugins();
        server.enablePlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try { new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(lines::add); } finally { lines.add("stop"); }
        });
        reader.setDaemon(true);
        reader.start();
        while (!server.stopped) {
            server.tick();
            for (String l; !server.stopped && (l = lines.poll()) != null; ) server.console(l);
            server.pace();
        }
    }
}
