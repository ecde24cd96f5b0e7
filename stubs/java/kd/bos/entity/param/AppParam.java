// Stand-in for the ERP platform's app parameter key: not the platform itself.
package kd.bos.entity.param;

/** Which app parameters to read: an app, an org, and optionally an org view type (the unit is not read). */
public class AppParam {
    private final String appId;
    private final String viewType;
    private final Long orgId;

    public AppParam(String appId, Long orgId) {
        this(appId, null, orgId, 0L);
    }

    public AppParam(String appId, String viewType, Long orgId, Long unitId) {
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    /** The org view type, or null for any. */
    public String getViewType() {
        return viewType;
    }

    public Long getOrgId() {
        return orgId;
    }
}
