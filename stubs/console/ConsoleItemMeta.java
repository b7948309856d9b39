// Stand-in for the server's item meta (org.bukkit.inventory.meta.ItemMeta), for the console server only.
package console;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/** Plain item meta: name, lore, enchantments, flags and glint override. */
final class ConsoleItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private Boolean glint;

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public String getDisplayName() { return displayName == null ? "" : displayName; }

    @Override
    public void setDisplayName(String name) { displayName = name; }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public boolean hasEnchants() { return !enchants.isEmpty(); }

    @Override
    public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }

    @Override
    public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }

    @Override
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The level is stored whatever ignoreLevelRestriction says; Bukkit, when it is false,
        // refuses a level outside the enchantment's start-to-max range and returns false.
        return !Objects.equals(enchants.put(ench, level), level);
    }

    @Override
    public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    @Override
    public Set<ItemFlag> getItemFlags() { return EnumSet.copyOf(flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : flags); }

    @Override
    public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }

    @Override
    public void setEnchantmentGlintOverride(Boolean override) { glint = override; }

    /**
     * With no override set this falls back to whether enchantments exist, where Bukkit throws
     * IllegalStateException and asks callers to check hasEnchantmentGlintOverride first.
     */
    @Override
    public boolean getEnchantmentGlintOverride() { return glint != null ? glint : hasEnchants(); }

    @Override
    public ConsoleItemMeta clone() {
        ConsoleItemMeta copy = new ConsoleItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.enchants = new LinkedHashMap<>(enchants);
        copy.flags = EnumSet.noneOf(ItemFlag.class);
        copy.flags.addAll(flags);
        copy.glint = glint;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConsoleItemMeta m && Objects.equals(m.displayName, displayName)
                && Objects.equals(m.hasLore() ? m.lore : null, hasLore() ? lore : null)
                && m.enchants.equals(enchants) && m.flags.equals(flags) && Objects.equals(m.glint, glint);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, enchants, flags); }

    @Override
    public String toString() { return "meta{name=" + displayName + ", lore=" + lore + ", enchants=" + enchants + "}"; }
}
