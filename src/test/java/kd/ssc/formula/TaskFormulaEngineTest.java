/*
 * Tests fastMatchByEngine, which matches a saved bill against a filter-rule JSON. A rule with head
 * rows is judged first on the bill's head values. Rules with entry rows, nested groups or
 * prefilters that cannot be built are decided by a query. The helpers build the JSON rows and save
 * bills with head and entry amounts.
 */
package kd.ssc.formula;

import static kd.ssc.TestData.*;
import static kd.ssc.formula.TaskFormulaEngine.fastMatchByEngine;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class TaskFormulaEngineTest {
    private static final String B = "test_rulebill";
    /**
     * Empty brackets and logic "0" on every row built here.
     */
    private static final String AMOUNT = row("", "amount", "69", "1000", "", "0");
    private static final String ENTRY = row("", "expenseentryentity.expenseamount", "69", "800", "", "0");
    /**
     * One org shared by every bill, matched by the org.number row.
     */
    private static DynamicObject org;

    @BeforeAll
    static void seedOrg() {
        org = saved("bos_org", "number", "RULEORG");
    }

    /** Head rule "amount > 1000", evaluated in memory on the bill's values. */
    @Test
    void matchesHeadRule() {
        String rule = rule(AMOUNT);
        // 1500 passes the 1000 threshold and 500 does not.
        assertTrue(fastMatchByEngine(bill(1500), rule, B));
        assertFalse(fastMatchByEngine(bill(500), rule, B));
    }

    /** Head and entry: the head decides first, an entry row over 800 then by the query. */
    @Test
    void headAndEntryRulePrefiltersOnHeadThenQueries() {
        String rule = rule(row("", "org.number", "67", "RULEORG", "", "0"), AMOUNT, ENTRY);
        // The head passes, and the entry 900 is over 800.
        assertTrue(fastMatchByEngine(bill(1500, 100, 900), rule, B));
        // 800 is not over 800, so with entries 100 and 800 no row matches.
        assertFalse(fastMatchByEngine(bill(1500, 100, 800), rule, B));
        // The head fails at 500, so the entry of 900 makes no difference.
        assertFalse(fastMatchByEngine(bill(500, 900), rule, B));
        // a prefilter that cannot be built (an "is empty" row has no value for "67") leaves it to the query
        String empty = rule(AMOUNT, row("", "expenseentryentity.expenseitem", "76", null, "", "0"));
        // The row without a value stops the prefilter, so the query decides: 1500 passes and 500
        // fails.
        assertTrue(fastMatchByEngine(bill(1500, 900), empty, B));
        assertFalse(fastMatchByEngine(bill(500, 900), empty, B));
    }

    /** Entry-only, nested group and row-logic entry rules go straight to the query. */
    @Test
    void otherRulesAreDecidedByQuery() {
        String entryOnly = rule(ENTRY);
        // Entry-only rules ignore the head: amount 0 with entry 900 passes, while 5000 with entry
        // 700 fails.
        assertTrue(fastMatchByEngine(bill(0, 900), entryOnly, B));
        assertFalse(fastMatchByEngine(bill(5000, 700), entryOnly, B));
        String nested = nested(AMOUNT, ENTRY);
        assertTrue(fastMatchByEngine(bill(1500, 900), nested, B));
        assertFalse(fastMatchByEngine(bill(1500, 700), nested, B));
        // Two values and no bracket or logic keys. In the traced cases, entries 5 and 2 pass and a
        // single entry of 3 fails.
        String anyOf = "{\"filterRow\":[" + AMOUNT + ",{\"fieldName\":\"expenseentryentity.expenseamount\","
                + "\"compareType\":\"37\",\"value\":[{\"value\":\"1\"},{\"value\":\"2\"}]}]}";
        assertTrue(fastMatchByEngine(bill(1500, 5, 2), anyOf, B));
        assertFalse(fastMatchByEngine(bill(1500, 3), anyOf, B));
    }

    /** A bill of an external system keeps its id as text and is found by it; a platform bill's id is a number. */
    @Test
    void externalBillIsFoundByTextId() {
        saved("test_easbill", "id", "EAS-1", "amount", 1500);
        // The "eas" bill's id is the text "EAS-1", and both the plain and the nested paths find
        // it.
        assertTrue(fastMatchByEngine("EAS-1", rule(AMOUNT), "test_easbill", "eas"));
        assertTrue(fastMatchByEngine("EAS-1", nested(AMOUNT), "test_easbill", "eas"));
        // With "KDCC", the id must be numeric, so "EAS-1" throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> fastMatchByEngine("EAS-1", rule(AMOUNT), "test_easbill", "KDCC"));
    }

    private static String bill(int amount, int... entryAmounts) {
        // Bills of the same head amount share a bill number; each call still saves a new bill.
        DynamicObject bill = obj(B, "billno", "RULE-" + amount, "amount", amount, "org", org);
        for (int a : entryAmounts) {
            bill.getDynamicObjectCollection("expenseentryentity").addNew().set("expenseamount", a);
        }
        // Answers the id as text, the form fastMatchByEngine takes.
        return String.valueOf(save(bill));
    }

    private static String row(String left, String field, String cp, String value, String right, String logic) {
        // A null value gives an empty value array, which is how the row without a value is built.
        return "{\"leftBracket\":\"" + left + "\",\"fieldName\":\"" + field + "\",\"compareType\":\"" + cp
                + "\",\"value\":[" + (value == null ? "" : "{\"value\":\"" + value + "\"}") + "],\"rightBracket\":\""
                + right + "\",\"logic\":\"" + logic + "\"}";
    }

    private static String nested(String... rows) {
        // Wraps all given rows in one group row holding them as nestedRows.
        return rule("{\"compareType\":\"90\",\"nestedRows\":[" + String.join(",", rows) + "]}");
    }

    private static String rule(String... rows) {
        return "{\"filterRow\":[" + String.join(",", rows) + "]}";
    }
}
