/*
 * Checked exception that carries, besides its message, the list of LoopStrategy objects in
 * conflict. The list is stored as given and can be replaced through its setter.
 */
package com.eldabex.server.handle;

import com.eldabex.server.model.LoopStrategy;

import java.util.List;

public class ConflictException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConflictException(List<LoopStrategy> ss, final String msg) {
		super(msg);
		conflictStrategy = ss;
	}

	List<LoopStrategy> conflictStrategy = null;

	public List<LoopStrategy> getConflictStrategy() {
		return conflictStrategy;
	}

	public void setConflictStrategy(List<LoopStrategy> conflictStrategy) {
		this.conflictStrategy = conflictStrategy;
	}
}
