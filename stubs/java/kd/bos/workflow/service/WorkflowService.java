// Stand-in for the ERP platform's workflow service key: not the platform itself.
package kd.bos.workflow.service;

/** The key under which {@code ServiceFactory} hands out the workflow service. */
public interface WorkflowService {
}
