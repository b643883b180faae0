/*
 * Creates and deletes the no-op workflow through the REST API, using a WebClient owned by the
 * instance. createWorkflow logs in, posts the template, and takes back a name; it then polls the
 * process definition endpoint until it can read the guid. cleanupNoOpWorkflow logs in, looks the
 * workflow up by its fixed name and force-deletes it by guid. Both public methods log in
 * themselves, so either works on a fresh instance.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.workflow;

import com.zaldetra.arsys.repointinvalidcallactivities.util.ToolsUtils;
import com.zaldetra.arsys.repointinvalidcallactivities.util.WebClient;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkflowHelper {
    private static final Logger LOG = LoggerFactory.getLogger(WorkflowHelper.class);

    private static final String CREATE_WORKFLOW_PATH = "api/myit-sb/processes";
    private static final String DELETE_WORKFLOW_PATH = "api/myit-sb/services/workflow/%s";
    private static final String GET_WORKFLOW_PATH_TEMPLATE = "api/rx/application/process/processdefinition/%s";
    private static final String NO_OP_WORKFLOW_TEMPLATE_FILENAME = "resources/NoOpWorkflowTemplate.json";
    private static final String NO_OP_WORKFLOW_NAME = "myit-sb:_NoOpWorkflowForRepointingInvalidCallActivities_";
    /**
     * With a limit of 3, getWorkflow tries its GET up to four times, sleeping one second between
     * tries.
     */
    private static final int GET_WORKFLOW_MAX_RETRIES = 3;
    private static final long GET_WORKFLOW_RETRY_SLEEP_TIME = 1000L;

    private WebClient webClient;
    private String user;
    private String password;

    public WorkflowHelper(final String url,
                          final String user,
                          final String password) {
        webClient = new WebClient(url);
        this.user = user;
        this.password = password;
    }

    /**
     * The template file is posted unchanged, and the success body is taken as the new workflow's
     * name. getWorkflow looks it up by that name to get the guid returned here. A non-2xx create
     * status throws with the server's message.
     */
    public String createWorkflow() {

        String workflowDef = ToolsUtils.fromJsonFile(NO_OP_WORKFLOW_TEMPLATE_FILENAME);

        webClient.login(user, password);

        Response createResponse = webClient.request(webClient.target(CREATE_WORKFLOW_PATH), user)
                                    .post(Entity.json(workflowDef));

        if (!Status.Family.SUCCESSFUL.equals(createResponse.getStatusInfo().getFamily())) {
            String message = createResponse.readEntity(String.class);
            LOG.error("Error creating workflow: {}", message);
            throw new RuntimeException(message);
        }

        String workflowName = createResponse.readEntity(String.class);

        Response getResponse = getWorkflow(workflowName);

        Workflow workflow = ToolsUtils.toObject(getResponse.readEntity(String.class), Workflow.class);
        LOG.info("created no-op workflow with guid: {}", workflow.getGuid());
        return workflow.getGuid();
    }

    /**
     * Only 404 is retried, and any other failure stops at once. Trace: counts 1 to 3 each get 404,
     * pass the check and sleep; at count 4 the check 4 > 3 breaks. That makes four GETs and three
     * sleeps before it throws with the last response body.
     */
    private Response getWorkflow(String workflowName) {
        int count = 0;
        Response getResponse;

        do {
            count++;

            // The whole formatted path, slashes included, is URL-encoded as one string before it
            // is appended to the base URL.
            String getWorkflowPath = URLEncoder.encode(String.format(GET_WORKFLOW_PATH_TEMPLATE, workflowName), Charset.forName("UTF-8"));

            getResponse = webClient.request(webClient.target(getWorkflowPath), user).get();

            if (Status.Family.SUCCESSFUL.equals(getResponse.getStatusInfo().getFamily())) {
                return getResponse;
            }

            if(count > GET_WORKFLOW_MAX_RETRIES || getResponse.getStatus() != Status.NOT_FOUND.getStatusCode()){
                break;
            }

            LOG.warn("process {} not found, trying again after {} ms", workflowName, GET_WORKFLOW_RETRY_SLEEP_TIME);

            try {
                Thread.sleep(GET_WORKFLOW_RETRY_SLEEP_TIME);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before the method aborts, so code further up can
                // still see that the thread was interrupted.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }

        } while (true);

        String message = getResponse.readEntity(String.class);

        LOG.error("Error getting no-op workflow: {}", message);
        throw new RuntimeException(message);
    }

    public void cleanupNoOpWorkflow() {
        webClient.login(user, password);

        // The lookup uses the constant NO_OP_WORKFLOW_NAME, not a name kept from createWorkflow,
        // so cleanup works from a separate run of the program.
        String getWorkflowPath = URLEncoder.encode(String.format(GET_WORKFLOW_PATH_TEMPLATE, NO_OP_WORKFLOW_NAME), Charset.forName("UTF-8"));
        Response getResponse = webClient.request(webClient.target(getWorkflowPath), user).get();

        if(!Status.Family.SUCCESSFUL.equals(getResponse.getStatusInfo().getFamily())){
            // A missing workflow is logged and returns without error, so cleanup can be rerun
            // after the workflow is gone.
            if(getResponse.getStatusInfo().equals(Status.NOT_FOUND)){
                LOG.warn("No-Op workflow not found.");
                return;
            }

            throw new RuntimeException(getResponse.readEntity(String.class));
        }
        String workflowGuid = ToolsUtils.toObject(getResponse.readEntity(String.class), Workflow.class).getGuid();

        LOG.info("Found no-op workflow with guid: {}", workflowGuid);
        String deleteUrl = String.format(DELETE_WORKFLOW_PATH, workflowGuid);

        Response deleteResponse = webClient.request(webClient.target(deleteUrl).queryParam("force", "true"), user).delete();

        if(!Status.Family.SUCCESSFUL.equals(deleteResponse.getStatusInfo().getFamily())){
            throw new RuntimeException(deleteResponse.readEntity(String.class));
        }

        LOG.info("deleted workflow guid:" + workflowGuid);
    }
}
