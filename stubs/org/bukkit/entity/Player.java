// Stand-in for the Bukkit server API (org.bukkit.entity.Player), for the console server only.
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.block.Block;

/** A connected player. */
public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    boolean isSneaking();

    void setSneaking(boolean sneak);

    String getLocale();

    boolean breakBlock(Block block);

    void giveExp(int amount);

    int getTotalExperience();

    void setTotalExperience(int exp);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    Spigot spigot();

    /** Spigot extras: chat components. */
    class Spigot {
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
