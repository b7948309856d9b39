package com.fenvania.model;

import com.fenvania.api.ActionReward;
import com.fenvania.api.ActionType;
import com.fenvania.api.JobTitle;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;

/**
 * One configured job: display data, rewards per action and target key, titles and payout settings.
 * Target keys are stored upper-cased, so lookups by material or entity name match in any case.
 */
public class JobDefinition {

    /** Keys that pay for every target of an action when no exact key matches. */
    private static final List<String> WILDCARDS = List.of("*", "ANY", "ALL", "DEFAULT", "CHUNK");

    private final String id;
    private final String displayName;
    private final String description;
    private final Material icon;
    private final Map<ActionType, Map<String, ActionReward>> actions = new EnumMap<>(ActionType.class);
    private final TreeMap<Integer, JobTitle> titles = new TreeMap<>();
    private double payoutMultiplier = 1.0;
    private int position;
    private String mcmmoSkill;
    private double mcmmoXpFactor = 1.0;
    private String economyBackend;

    public JobDefinition(String id, String displayName, String description, Material icon) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.icon = icon;
    }

    public void addAction(ActionType type, String key, ActionReward reward) {
        actions.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(key.toUpperCase(Locale.ROOT), reward);
    }

    public boolean hasAction(ActionType type) {
        return !getActions(type).isEmpty();
    }

    public Map<String, ActionReward> getActions(ActionType type) {
        return actions.getOrDefault(type, Map.of());
    }

    public Map<ActionType, Map<String, ActionReward>> getAllActions() {
        return actions;
    }

    /** The reward for the exact key, else for a wildcard key such as "*"; null when none. */
    public ActionReward getReward(ActionType type, String key) {
        Map<String, ActionReward> rewards = getActions(type);
        ActionReward reward = key == null ? null : rewards.get(key.toUpperCase(Locale.ROOT));
        for (int i = 0; reward == null && i < WILDCARDS.size(); i++) {
            reward = rewards.get(WILDCARDS.get(i));
        }
        return reward;
    }

    public void addTitle(JobTitle title) {
        titles.put(title.level(), title);
    }

    /** The title with the highest level not above the given one, or null. */
    public JobTitle getTitleFor(int level) {
        Map.Entry<Integer, JobTitle> entry = titles.floorEntry(level);
        return entry == null ? null : entry.getValue();
    }

    /** All titles, lowest level first. */
    public List<JobTitle> getTitles() {
        return new ArrayList<>(titles.values());
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getDescription() { return description; }
    public Material getIcon() { return icon; }
    public double getPayoutMultiplier() { return payoutMultiplier; }
    public void setPayoutMultiplier(double payoutMultiplier) { this.payoutMultiplier = payoutMultiplier; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public String getMcmmoSkill() { return mcmmoSkill; }
    public void setMcmmoSkill(String mcmmoSkill) { this.mcmmoSkill = mcmmoSkill; }
    public double getMcmmoXpFactor() { return mcmmoXpFactor; }
    public void setMcmmoXpFactor(double mcmmoXpFactor) { this.mcmmoXpFactor = mcmmoXpFactor; }
    /** Economy backend name (lower case), or null for the default economy. */
    public String getEconomyBackend() { return economyBackend; }
    public void setEconomyBackend(String economyBackend) { this.economyBackend = economyBackend; }
}
