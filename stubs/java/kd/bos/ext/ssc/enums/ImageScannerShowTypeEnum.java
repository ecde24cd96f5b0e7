// Stand-in for the ERP platform's image scanner show types: not the platform itself.
package kd.bos.ext.ssc.enums;

/**
 * Whom an image upload is shown as done by: the values of the app parameter
 * {@code scannershowcontrol}.
 */
public enum ImageScannerShowTypeEnum {
    /** The user who scanned the images. */
    SCANNER("1"),
    /** The user who submitted the bill. */
    SUBMITTER("2");

    private final String showType;

    ImageScannerShowTypeEnum(String showType) {
        this.showType = showType;
    }

    public String getShowType() {
        return showType;
    }
}
