/*
 * Checks how StepIngredient splits a step line at | and > into quantity, name and comment, with
 * spaces around them trimmed. Text with neither separator, or starting with one, stays whole as
 * the name.
 */
package cc.fuze.forksoverknives.database;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StepIngredientTest {

    private static String parts(String line) {
        StepIngredient s = new StepIngredient(line);
        return s.getQuantity() + "/" + s.getName() + "/" + s.getComment();
    }

    @Test
    public void splitsQuantityNameAndComment() {
        assertEquals("1 cup/oats/rolled", parts("1 cup | oats > rolled"));
        assertEquals("2 cups/water/", parts("2 cups | water"));
        assertEquals("/salt/to taste", parts("salt > to taste"));
    }

    /** No separator, or one at index 0, leaves the text as the name. */
    @Test
    public void missingOrLeadingSeparatorsLeaveTheName() {
        assertEquals("/sweet potatoes/", parts("sweet potatoes"));
        assertEquals("/| oats/", parts("| oats"));
        assertEquals("/> oats/", parts("> oats"));
    }
}
