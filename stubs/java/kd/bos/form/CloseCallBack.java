// Stand-in for the ERP platform's form close callback: not the platform itself.
package kd.bos.form;

/** Where a shown form's answer goes when it closes: the plug-in and the action id it is told. */
public class CloseCallBack {
    private final String pluginName;
    private final String actionId;

    public CloseCallBack(String pluginName, String actionId) {
        this.pluginName = pluginName;
        this.actionId = actionId;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getActionId() {
        return actionId;
    }
}
