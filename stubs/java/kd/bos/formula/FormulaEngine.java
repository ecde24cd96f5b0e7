// Stand-in for the ERP platform's formula engine: not the platform itself.
package kd.bos.formula;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

/**
 * Evaluates a formula on a map of values, handing on to commons-jexl3. A formula is a JEXL
 * expression, e.g. {@code amount > 1000B && billno =^ 'BX'}; the map's keys are its names, and an
 * unknown name reads as null. A JEXL name cannot hold a dot, so a key with dots (a path such as
 * "org.number") is also bound under the name with '$' for each dot ("org$number"). The functions
 * of {@link FormulaFunctions} are called by name. A formula can call methods of the data objects.
 */
public class FormulaEngine {

    private static final JexlEngine ENGINE = new JexlBuilder()
            .permissions(JexlPermissions.RESTRICTED.compose("kd.bos.formula.*", "kd.bos.dataentity.entity.*"))
            .namespaces(Collections.singletonMap(null, FormulaFunctions.class))
            .strict(false).silent(false).safe(true).cache(256).create();

    /** The formula's value for these values; a formula that does not parse throws a JexlException. */
    public static Object execExcelFormula(String formula, Map<String, Object> values) {
        MapContext context = new MapContext();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            context.set(entry.getKey(), entry.getValue());
            context.set(entry.getKey().replace('.', '$'), entry.getValue());
        }
        return ENGINE.createExpression(formula).evaluate(context);
    }
}
