// Stand-in for the server's players (org.bukkit.entity.Player), for the console server only.
package console;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player typed in on the console; everything sent to it is printed as "[to name] text". */
final class ConsolePlayer extends ConsoleEntity implements Player {
    private final String name;
    private final ConsolePlayerInventory inventory = new ConsolePlayerInventory(this);
    private final ConsoleView defaultView;
    private ConsoleView view;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean online;
    private int totalExperience;
    String locale = "en_us";
    /** The stack held on the cursor after clicking a slot. */
    ItemStack cursor;

    ConsolePlayer(String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), EntityType.PLAYER, location);
        this.name = name;
        this.defaultView = new ConsoleView(new ConsoleInventory(this, 5, "Crafting"), inventory, this, InventoryType.CRAFTING, "Crafting");
        this.view = defaultView;
    }

    void setOnline(boolean online) { this.online = online; }

    private void print(String text) { System.out.println("[to " + name + "] " + text); }

    @Override
    public String getName() { return name; }

    @Override
    public String getDisplayName() { return name; }

    @Override
    public void sendMessage(String message) { print(message); }

    @Override
    public boolean isOnline() { return online; }

    @Override
    public Player getPlayer() { return online ? this : null; }

    @Override
    public boolean isSneaking() { return sneaking; }

    @Override
    public void setSneaking(boolean sneak) { sneaking = sneak; }

    @Override
    public String getLocale() { return locale; }

    @Override
    public boolean breakBlock(Block block) { return StandInServer.get().breakBlock(this, block); }

    @Override
    public void giveExp(int amount) { totalExperience = Math.max(0, totalExperience + amount); }

    @Override
    public int getTotalExperience() { return totalExperience; }

    @Override
    public void setTotalExperience(int exp) { totalExperience = exp; }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("[title] " + (title == null ? "" : title) + (subtitle == null || subtitle.isEmpty() ? "" : " / " + subtitle));
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) { print(BaseComponent.toLegacyText(components)); }

            @Override
            public void sendMessage(ChatMessageType position, BaseComponent... components) {
                print((position == ChatMessageType.ACTION_BAR ? "[action bar] " : "") + BaseComponent.toLegacyText(components));
            }
        };
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView getOpenInventory() { return view; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        ConsoleInventory top = (ConsoleInventory) inventory;
        view = new ConsoleView(top, this.inventory, this, InventoryType.CHEST, top.title);
        top.viewers.add(this);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view != defaultView) {
            ((ConsoleInventory) view.getTopInventory()).viewers.remove(this);
            view = defaultView;
        }
    }

    @Override
    public GameMode getGameMode() { return gameMode; }

    /**
     * Sets the mode without PlayerGameModeChangeEvent, which Bukkit fires and lets listeners
     * cancel.
     */
    @Override
    public void setGameMode(GameMode mode) { gameMode = mode; }
}
