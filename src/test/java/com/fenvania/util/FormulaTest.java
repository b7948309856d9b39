/*
 * Parses expressions with named variables and evaluates them on a map of values. Broken syntax and
 * variables missing from the map must raise FormulaException.
 */
package com.fenvania.util;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The formulas of config.yml: the XP curve and the payout formulas. */
class FormulaTest {

    @Test
    void evaluatesTheConfiguredCurvesWithTheirVariables() {
        Formula curve = Formula.parse("base * level ^ exponent");
        // 100 × 2^1.5 = 100 × 2.8284 ≈ 282.84, so ^ means power here.
        assertEquals(282.84, curve.evaluate(Map.of("base", 100.0, "level", 2.0, "exponent", 1.5)), 0.01);
        Formula capped = Formula.parse("min(money * multiplier, 5) + max(level, prestige) / 2");
        // min(8, 5) = 5 plus max(3, 1) / 2 = 1.5, so division binds tighter than +.
        assertEquals(5.0 + 1.5, capped.evaluate(Map.of("money", 4.0, "multiplier", 2.0, "level", 3.0, "prestige", 1.0)), 1e-9);
    }

    @Test
    void brokenFormulasAndMissingVariablesAreReported() {
        assertThrows(Formula.FormulaException.class, () -> Formula.parse("base * ("));
        Formula curve = Formula.parse("base * level");
        assertThrows(Formula.FormulaException.class, () -> curve.evaluate(Map.of("base", 100.0)));
    }
}
