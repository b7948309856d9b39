// Stand-in for the Bukkit server API (org.bukkit.potion.PotionEffect), for the console server only.
package org.bukkit.potion;

/** A timed potion effect of some strength. */
public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Bukkit's three-argument constructor makes a non-ambient effect, but this one marks it
        // ambient. Particles and icon are on in both.
        this(type, duration, amplifier, true, true, true);
    }

    public PotionEffectType getType() { return type; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    public boolean isAmbient() { return ambient; }

    public boolean hasParticles() { return particles; }

    public boolean hasIcon() { return icon; }

    @Override
    public String toString() { return type.name() + ":t" + duration + "-x" + amplifier; }
}
