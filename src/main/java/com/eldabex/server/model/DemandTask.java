/*
 * Adds nothing to Task; only the type differs.
 */
package com.eldabex.server.model;

public class DemandTask extends Task
{
}
