package com.eldabex.server.model;

/**
 * A category of information sources: the same fields as a media category, kept in its own tables.
 */
public class SourceCategory extends Category {
}
