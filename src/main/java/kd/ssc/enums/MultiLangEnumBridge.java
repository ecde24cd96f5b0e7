/*
 * A bridge for texts with no placeholders, passing the description, resource ID and system type
 * straight to MultiLangParamEnumBridge.
 */
package kd.ssc.enums;

/**
 * The bridge for texts without parameters: the text is loaded with an empty parameter array.
 */
public class MultiLangEnumBridge extends MultiLangParamEnumBridge {

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        super(description, resourceID, systemType, null);
    }
}
