// Stand-in for the ERP platform's image information: not the platform itself.
package kd.bos.image.pojo;

/** What the image system reports for a bill's uploaded images. */
public class ImageInfo {
    private String scanuserId;
    private String creator;

    public ImageInfo() {
    }

    public ImageInfo(String scanuserId, String creator) {
        this.scanuserId = scanuserId;
        this.creator = creator;
    }

    /** The scanner's user id in the image system (may be external, non-numeric or null). */
    public String getScanuserId() {
        return scanuserId;
    }

    /** The bill submitter's user id. */
    public String getCreator() {
        return creator;
    }
}
