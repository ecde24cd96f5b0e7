/*
 * Task states as integer strings; "1" and "3" are the same codes that TaskPoolTypeEnum uses for
 * its two pools.
 */
package kd.ssc.enums;

/**
 * 任务状态（state）。Values are integer strings. "4" is a failed review, which AbstractCreateTask
 * reads as a literal, so no entry here uses it.
 */
public enum TaskStateEnum {
    TO_BE_DIS("1"),/*待分配*/
    TO_UPLOAD_IMAGE("3"),/*待上传影像*/
    RESCAN("5"),/*退回重扫*/
    REUPLOAD_IMAGE("6"),/*影像重传*/
    ;

    private String value;

    TaskStateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
