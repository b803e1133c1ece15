package com.eldabex.server.model;

/**
 * A built-in (system) template. It has the same properties as a customer's Template.
 */
public class SystemTemplate extends Template
{
}
