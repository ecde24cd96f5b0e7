/*
 * Immutable error record built through its Builder: the private constructor copies the builder's
 * app id, message and stack into final fields.
 */
package kd.ssc.task.domain;

/**
 * 异常记录：the application it came from, what was asked and what came back.
 */
public class RecordExceptionDO {
    private final String appId;
    private final String errorMsg;
    private final String errorStack;

    private RecordExceptionDO(Builder builder) {
        this.appId = builder.appId;
        this.errorMsg = builder.errorMsg;
        this.errorStack = builder.errorStack;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getErrorStack() {
        return errorStack;
    }

    /**
     * Fields left unset stay null in the built record. build copies the builder's current values,
     * so changing the builder afterwards does not alter records already built, and one builder can
     * produce several records.
     */
    public static class Builder {
        private String appId;
        private String errorMsg;
        private String errorStack;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder errorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
            return this;
        }

        public Builder errorStack(String errorStack) {
            this.errorStack = errorStack;
            return this;
        }

        public RecordExceptionDO build() {
            return new RecordExceptionDO(this);
        }
    }
}
