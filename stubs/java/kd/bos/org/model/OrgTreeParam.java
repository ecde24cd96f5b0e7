// Stand-in for the ERP platform's org tree query parameter: not the platform itself.
package kd.bos.org.model;

/** Which org tree to read: the number of its org view. */
public class OrgTreeParam {
    private String orgViewNumber;

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}
