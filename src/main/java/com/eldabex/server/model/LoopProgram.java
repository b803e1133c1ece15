package com.eldabex.server.model;

/**
 * 领域模型:轮询节目
 *
 */
public class LoopProgram extends Program {
}
