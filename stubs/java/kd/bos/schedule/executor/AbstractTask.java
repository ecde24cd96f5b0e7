// Stand-in for the ERP platform's scheduled task: not the platform itself.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

/** A job that the scheduler runs; the host calls {@link #execute} with the job's parameters. */
public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> map);
}
