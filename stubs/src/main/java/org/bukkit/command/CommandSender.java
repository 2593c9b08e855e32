// Stand-in for the Paper API: only what MelvaRix calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();

    boolean isOp();
}
