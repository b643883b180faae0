/*
 * Jackson-bound holder for a process definition's name and guid that ignores other JSON
 * properties.
 */
package com.zaldetra.arsys.repointinvalidcallactivities.workflow;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Workflow {
    private String name;
    private String guid;

    public String getName(){
        return name;
    }

    public String getGuid(){
        return guid;
    }
}
