// Stand-in for the ERP platform's licence check result: not the platform itself.
package kd.bos.license.api;

/**
 * The answer of a licence check. The stand-in grants no licence, so a result always says
 * "no licence" and carries the serialized parameter of the notice form to show instead.
 */
public class LicenseCheckResult {
    private final String cancelFormShowParameter;

    public LicenseCheckResult(String cancelFormShowParameter) {
        this.cancelFormShowParameter = cancelFormShowParameter;
    }

    /** Always false: nothing makes the stand-in grant a licence. */
    public boolean getHasLicense() {
        return false;
    }

    public String getCancelFormShowParameter() {
        return cancelFormShowParameter;
    }
}
