package com.fenvania.util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;
import net.objecthunter.exp4j.function.Function;

/**
 * A config formula such as {@code base * level ^ exponent}, parsed once and evaluated with named
 * variables. Every name in the text that is not a function call or a built-in constant is a variable.
 */
public final class Formula {

    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*+(?!\\s*\\()");
    private static final Set<String> CONSTANTS = Set.of("pi", "e");
    /** exp4j lacks min and max, which clamping formulas need. */
    private static final Function MIN = new Function("min", 2) {
        @Override
        public double apply(double... args) {
            return Math.min(args[0], args[1]);
        }
    };
    private static final Function MAX = new Function("max", 2) {
        @Override
        public double apply(double... args) {
            return Math.max(args[0], args[1]);
        }
    };

    private final String text;
    private final Set<String> variables;
    private final Expression expression;

    private Formula(String text, Set<String> variables, Expression expression) {
        this.text = text;
        this.variables = variables;
        this.expression = expression;
    }

    /** Parses the text; a syntax error or unknown function throws {@link FormulaException}. */
    public static Formula parse(String text) {
        Set<String> variables = new LinkedHashSet<>();
        Matcher matcher = NAME.matcher(text);
        while (matcher.find()) {
            if (!CONSTANTS.contains(matcher.group())) {
                variables.add(matcher.group());
            }
        }
        Expression expression;
        try {
            expression = new ExpressionBuilder(text).functions(MIN, MAX).variables(variables).build();
        } catch (RuntimeException e) {
            throw new FormulaException("Invalid formula '" + text + "': " + e.getMessage(), e);
        }
        // Checks operand counts without needing variable values.
        ValidationResult result = expression.validate(false);
        if (!result.isValid()) {
            throw new FormulaException("Invalid formula '" + text + "': " + result.getErrors(), null);
        }
        return new Formula(text, variables, expression);
    }

    /** Evaluates with the given values; a used variable missing from the map throws {@link FormulaException}. */
    public double evaluate(Map<String, Double> values) {
        // A fresh copy per call keeps the parsed template free of values, so calls from any thread
        // are safe and no value carries over between calls.
        Expression copy = new Expression(expression);
        for (String name : variables) {
            Double value = values.get(name);
            if (value != null) {
                copy.setVariable(name, value);
            }
        }
        try {
            return copy.evaluate();
        } catch (RuntimeException e) {
            throw new FormulaException("Cannot evaluate formula '" + text + "': " + e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return text;
    }

    /** Thrown for formulas that cannot be parsed or evaluated. */
    public static class FormulaException extends RuntimeException {
        public FormulaException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
