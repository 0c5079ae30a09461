// Stand-in for Minecraft's net.minecraft.advancements.AdvancementProgress.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> done = new HashSet<>();

    public AdvancementProgress(List<String> criteria) { this.criteria = criteria; }

    /**
     * Empty criteria count as done here, unlike the game, where empty requirements give false.
     */
    public boolean m_8193_() { return done.containsAll(criteria); }
    public Iterable<String> m_8219_() { return criteria.stream().filter(c -> !done.contains(c)).toList(); }
    public boolean grant(String criterion) { return criteria.contains(criterion) && done.add(criterion); }
}
