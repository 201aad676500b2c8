/*
 * Stand-in for KNIME's DataTableSpec: KNIME, the host program, is not available here.
 */
package org.knime.core.data;

/**
 * The specification of a data table.
 */
public class DataTableSpec {
}
