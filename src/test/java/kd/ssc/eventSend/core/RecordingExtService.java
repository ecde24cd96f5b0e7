package kd.ssc.eventSend.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A business-extension service of the tests: records each call and answers from its input. */
public class RecordingExtService {
    /**
     * Static and shared by every instance, so the tests clear it before each case to see only
     * their own calls.
     */
    static final List<Map<String, Object>> CALLS = new ArrayList<>();

    public Map<String, Object> record(Map<String, Object> param) {
        CALLS.add(param);
        return answer(param);
    }

    public Map<String, Object> fail(Map<String, Object> param) {
        // The exception is left to the caller; the test expects it to come back as a failed answer
        // carrying this message.
        throw new IllegalStateException("refused task " + param.get("taskId"));
    }

    public Map<String, Object> domain() {
        // Records nothing, so domain queries never show up in CALLS.
        return answer(Map.of("domain", "hrpro"));
    }

    /** Skips the group isolation for the centre with the lowest id asked about only. */
    public Map<String, Object> isolation(Map<String, Object> param) {
        CALLS.add(param);
        Map<String, Object> data = new HashMap<>();
        List<?> sscIds = (List<?>) param.get("sscIds");
        for (Object sscId : sscIds) {
            // Each id must be a Long, or the cast throws. The smallest id is found again for every
            // entry. For sscIds [5, 3], the answer is {"3": true, "5": false}, keyed by the id's
            // text.
            data.put(String.valueOf(sscId), Map.of("isSkipUserGroupIsolation", sscId.equals(sscIds.stream().map(id -> (Long) id).min(Long::compare).get())));
        }
        return answer(data);
    }

    private static Map<String, Object> answer(Object data) {
        Map<String, Object> result = new HashMap<>();
        // Success is the text "true", not a Boolean, and the tests compare against that text.
        result.put("success", "true");
        result.put("data", data);
        return result;
    }
}
