/*
 * Extends Task with a strategyVersion date, which stays null until it is set.
 */
package com.eldabex.server.model;

import java.util.Date;

/**
 * 领域模型:轮询任务
 */
public class LoopTask extends Task {

    protected Date strategyVersion = null;

    public Date getStrategyVersion() {
        return this.strategyVersion;
    }

    public void setStrategyVersion(Date newStrategyVersion) {
        this.strategyVersion = newStrategyVersion;
    }
}
