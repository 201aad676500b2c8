/*
 * Stand-in for KNIME's CredentialsProvider: KNIME, the host program, is not available here.
 */
package org.knime.core.node.workflow;

/**
 * Gives the credentials of a workflow.
 */
public class CredentialsProvider {
}
