/*
 * Groups the fixed strings used by add-sign handling as public static constants that other code
 * reads by name; the class has no behavior of its own.
 */
package kd.ssc.constant;

public class AddSignConstant {
    // 加签类型
    public static final String ADD_SIGN_TYPE = "addsigntype";
    // 加签成功
    public static final String ADD_SING_SUCCESS = "addsignsucces";
    // 任务取消监听
    public static final String TASK_CANCEL_LISTENER = "taskCancelListener";
    // 加签 在节点之前的加签
    public static final String ADD_SIGN_BEFORE_TYPE = "1";
}
