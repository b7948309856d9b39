// Stand-in for the Bukkit server API (org.bukkit.block.Sign), for the console server only.
package org.bukkit.block;

/** A captured sign with four lines of text; update() writes the lines back. */
public interface Sign extends BlockState {
    String[] getLines();

    String getLine(int index);

    void setLine(int index, String line);
}
