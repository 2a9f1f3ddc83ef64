package com.ixmenex.common.form;

/**
 * Marker of a form's project-supplied listener (see ProjectManager.findDefaultFormListener).
 */
public interface DefaultFormListener {
}
