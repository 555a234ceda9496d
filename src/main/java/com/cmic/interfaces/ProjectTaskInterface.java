/*
 * Callback that is handed the project list when a project-list task completes.
 */
package com.cmic.interfaces;

import com.cmic.ObjectClass.Project;

import java.util.ArrayList;

public interface ProjectTaskInterface {
    void onProjectListTaskComplete(ArrayList<Project> projectArrayList);

}
