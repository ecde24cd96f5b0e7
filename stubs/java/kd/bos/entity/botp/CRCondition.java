// Stand-in for the ERP platform's formula condition: not the platform itself.
package kd.bos.entity.botp;

/**
 * A condition written as a formula, as stored in JSON: {@code {"expression":"金额 > 1000",
 * "formula":"amount > 1000B"}}. Only {@code formula}, the formula that is evaluated (see
 * {@code FormulaEngine}), is read; a condition without a formula selects no bill.
 */
public class CRCondition {

    private String formula;

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
